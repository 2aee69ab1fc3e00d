package unnamed;

/**
 * The job a DotsLoadingScreen runs on its LoaderThread once the screen is shown. It ends by stopping
 * the loading animation and going to the next screen.
 */
public interface Action {

    public void perform(DotsLoadingScreen loading);
}
