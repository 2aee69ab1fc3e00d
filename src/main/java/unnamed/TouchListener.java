package unnamed;

/**
 * Type of the canvas slot that receives the screen notifications (see DeviceCaps).
 */
public interface TouchListener extends ScreenLifecycle {
}
