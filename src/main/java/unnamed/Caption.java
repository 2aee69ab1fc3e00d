package unnamed;

/**
 * Texto de uma linha que não recebe foco.
 */
final class Caption extends Button
{
    Caption(final BitmapFont font, final String text) {
        super(font, text);
        this.setFocusable(false);
    }
}
