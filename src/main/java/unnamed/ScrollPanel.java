package unnamed;

/**
 * Etapa de imagens do carregamento inicial. As imagens do jogo são carregadas no primeiro uso
 * (MenuButton, BorderFrame), então não há nada a carregar antes.
 */
public final class ScrollPanel
{
    public static final void loadImages() {
    }
}
