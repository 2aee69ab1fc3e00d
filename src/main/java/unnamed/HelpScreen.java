package unnamed;

/**
 * Tópicos de ajuda abertos pela tela de perfil: a mesma lista da tela 106, voltando à 115.
 */
final class HelpScreen extends OptionMenu
{
    HelpScreen() {
        super(null, new int[] { 43, 44, 45, 46, 47, 2 }, 5, 115);
    }
}
