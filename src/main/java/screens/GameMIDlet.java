package screens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import unnamed.Banner;
import unnamed.BitmapFont;
import unnamed.ScreenStack;
import unnamed.ColorSwap;
import unnamed.DateUtil;
import unnamed.DeviceCaps;
import unnamed.ScrollMenu;
import unnamed.GameApp;
import unnamed.GameScreen;
import unnamed.IndexedImage;
import unnamed.IntroScreen;
import unnamed.RequestListener;
import unnamed.Action;
import unnamed.DotsLoadingScreen;
import unnamed.MenuButton;
import unnamed.MenuListScreen;
import unnamed.LogoSplashScreen;
import unnamed.MenuStyle;
import unnamed.MessageScreen;
import unnamed.NewsRefreshAction;
import unnamed.OpenCreditsAction;
import unnamed.OpenHelpAction;
import unnamed.OpenMenuAction;
import unnamed.PageCache;
import unnamed.CustomerRecord;
import unnamed.RankingEntry;
import unnamed.RecordEntry;
import unnamed.RankingScreen;
import unnamed.RecordSink;
import unnamed.SelectionListener;
import unnamed.SoundLoadAction;
import unnamed.SoundPlayer;
import unnamed.SplashScreen;
import unnamed.SpriteGroup;
import unnamed.Storable;
import unnamed.ToggleSwitch;
import unnamed.YieldAction;

// MIDlet principal: recursos, telas, menus e ranking
public final class GameMIDlet extends DateUtil implements RecordSink,Storable, SelectionListener, RequestListener
{
    public static StringBuffer logBuffer = new StringBuffer();

    private ScreenStack cachedScreen;

    private GameScreen pendingScreen;

    private static boolean compactMode;

    private static Action titleData;

    private static ToggleSwitch ledPattern;

    public GameMIDlet()
    {
        super(-1, 180);
        fonts = new BitmapFont[10];
        log("GameMIDlet antes");
    }

    public final static void fillKeyMap(boolean isDefault)
    {
        // Any exception leaves the key map as filled so far.
        try
        {
            // Preenche o KeyMap padrão
            DeviceCaps.initKeyMap();
            // initKeyMap runs first. The puts below add to or overwrite its entries, and a later
            // put for the same key wins.
            Hashtable keyMap = DeviceCaps.keyMap;

            // Ajusta valores para o SE
            int[][] remaps = null;

            // Fator de conversão para maiúscula <-> minúscula
            int upperCase = 32;

            // Aplica conversão otimizada (SE)
            if (isDefault)
            {
                // Both cases of each letter get the same value, either a digit character or a
                // small number. Since these go in after the default map, they replace its entries.
                remaps = new int[][] { {'q', '1'}, {'Q', '1'}, {'e', '3'}, {'E', '3'}, {'z', '7'}, {'Z', '7'}, {'c', '9'}, {'C', '9'}, {'w', 1}, {'W', 1}, {'a', 2}, {'A', 2}, {'s', 8}, {'S', 8}, {'d', 5}, {'D', 5}, {'x', 6}, {'X', 6}, {'r', '1'}, {'R', '1'}, {'y', '3'}, {'Y', '3'}, {'v', '7'}, {'V', '7'}, {'n', '9'}, {'N', '9'}, {'t', '2'}, {'T', '2'}, {'f', '4'}, {'F', '4'}, {'g', '5'}, {'G', '5'}, {'h', '6'}, {'H', '6'}, {'b', '8'}, {'B', '8'}, {'\n', 8}, {'\b', 16711683}, {'u', '*'}, {'U', '*'}, {'j', '*'}, {'J', '*'}, {'#', '*'}, {'*', '*'}, {'m', '*'}, {'M', '*'}, {'p', '*'}, {'P', '*'}, {' ', '*'}, {'$', '*'}, };
            }

            // Aplica conversão simplificada (SO)
            else
            {
                // Letras maiúsculas e minúsculas
                for (char c = 'A'; c <= 'Z'; ++c)
                {
                    keyMap.put(new Integer(c), new Integer(c));
                    // 'A' to 'Z' plus 32 gives 'a' to 'z', so both cases map to themselves.
                    keyMap.put(new Integer(c + upperCase), new Integer(c + upperCase));
                }

                // Alguns caracteres extras
                int[] extraKeys = {' ', '#', '*', '(', ')', '?', '!', ':', ';', '_', '-', '\'', '\"', '+', ',', '.', '@', '%', '$', '[', ']', '=', '&', '{', '}', '\347', '\307', };

                // The byte counter limits these arrays to 127 entries. A longer one would wrap the
                // counter and never end the loop.
                for (byte i = 0; i < extraKeys.length; i++)
                {
                    keyMap.put(new Integer(extraKeys[i]), new Integer(extraKeys[i]));
                }
            }

            // Percorre os conjuntos de teclas e substitui os valores
            if (remaps != null)
            for (byte n = 0; n < remaps.length; n++)
            {
                // remaps stays null in the simplified mode, so nothing is overridden there.
                keyMap.put(new Integer(remaps[n][0]), new Integer(remaps[n][1]));
            }
        } catch (Exception e)
        {
        }
    }

    public static final void log(String message)
    {

    }

    // Carrega recursos e dados
    protected final void loadResources()
    {
        // Cria algumas variáveis para facilitar
        int i;
        log("loadResources in\u00edcio");

        // Carrega as fontes disponíveis
        for (i = 0; i < fonts.length; i++)
        {
            // Fonte especial
            if (i != 8) fonts[i] = BitmapFont.loadFont("/font_" + i);

            // Setup das fontes
            switch (i)
            {
                // No modo compacto reutilizam a fonte 1
                case 0:
                case 7:
                    if (isCompact())
                    {
                        fonts[i] = fonts[1];

                        break;
                    }
                // Outside compact mode, fonts 0 and 7 fall through to here and get spacing 1 like
                // fonts 1–6.
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    fonts[i].setSpacing(1);

                break;
                // Fonte especial, montada sob demanda
                case 8:

                // Slot 8 stays null, and getFont builds that font on request.
                break;
                // Demais
                default:
                    // Only font 9 reaches here, with spacing -1.
                    fonts[i].setSpacing(-1);
            }

            log("FONTE " + i);
        }

        // Inicializa a gravação e o ranking
        log("database 0");
        GameApp.setDifficulty((byte) 2);
        RankingScreen.init(new int[] {
                59, 60, 61, 62
        }, this);
        log("database 1");
        // A missing or unreadable database is ignored, and loading continues.
        try
        {
            // Tenta carregar o banco de dados
            loadDatabase("N", 2);
        } catch (Exception e)
        {
        }

        // Inicializa o banco de textos
        log("database 2");
        setLanguage((byte) 2);
        log("textos");

        // Carrega os componentes visuais
        ledPattern = new ToggleSwitch();
        log("ledPattern");

        // Preenche o keymap do emulador
        fillKeyMap(true);

        // Prepara o primeiro recurso
        log("loadResources fim");
        // Runs last because changeScreen lays out ledPattern, which is created above.
        setScreen(16);
    }

    // Languages
    protected final void changeLanguage(byte phase)
    {
        log("changeLanguage in\u00edcio");

        // Always loads texts_2, whatever phase is.
        int level = 2;

        try
        {
            loadTexts(258, "/texts_" + level + ".dat");
        } catch (Exception e)
        {
        }
        log("changeLanguage fim");
    }

    // Retoma do jogo
    public final void resumeGame()
    {
        super.resumeGame();

        // Retoma a tela pendente
        if (pendingScreen != null)
        {
            // The match's prize (-1 while it runs) is passed as the reason, so showScreen records
            // it without changing screens. The match is kept, so the pause menu can resume it.
            showScreen(pendingScreen.getSelectedAmount(), false);
        }
    }

    // Criação da tela
    protected final int changeScreen(int phase)
    {
        GameMIDlet midlet = ((GameMIDlet) GameMIDlet.midlet);
        SpriteGroup next = null;
        log("changeScreen " + phase);

        int bgColor = -1, bgAlpha = -2;
        // Fitted to the current screen size on every change, so ledPattern must already exist when
        // the first screen is chosen.
        ledPattern.layout(DeviceCaps.screenWidth, DeviceCaps.screenHeight);

        // Modo de transição e configurações aplicadas ao final
        int mode = 0, vibrateSetting = -1, soundLevel = -1;
        switch (phase)
        {
            // Configurações
            case 0:
                next = new MenuListScreen(phase, new int[] {
                        (SoundPlayer.isSoundEnabled() ? 16 : 17), (47), 0, }, 25);

                ((MenuListScreen) next).selectItem(2);
                for (byte i = 0; i < 20; i++)
                {
                    ((MenuListScreen) next).update(200);
                }
                ((MenuListScreen) next).setEnabled(false);

                // Texto do volume
                setVolumeText(((MenuListScreen) next).getItem(1));
            break;

            // Splash
            case 1:
                mode = 2;
                next = new LogoSplashScreen(2, (byte) 1, "/splash/", 22, -1);

            break;

            // Intro
            case 2:
                next = new SplashScreen();
                mode = 1;

            break;

            // Cinemática
            case 3:
                next = new IntroScreen();
                mode = 2;

            break;

            // Menu
            case 4:
                // Limpa variáveis da instanciação
                if (isCompact()) pendingScreen = null;

                // Restaura o keymap do emulador para menus
                fillKeyMap(true);

                if (cachedScreen != null)
                {
                    // Releases the cached screen's resources before the menu is built and drops
                    // the reference.
                    GameApp.destroy();
                    cachedScreen = null;
                }
                next = new MenuListScreen(phase, new int[] {
                        2, 3, 53, 4, 5, 6, 7, }, -1);

            break;

            // Cenário
            case 5:
                // Reinicializa o cenário atual
                SoundPlayer.stop();
                // pendingScreen must be set here. The scene is reset, then falls through into
                // phase 6 so a replay gets the same keymap, sound and transition setup as
                // resuming.
                pendingScreen.startNewGame();

            // Jogo
            case 6:
                // Restaura o keymap
                fillKeyMap(true);

                // Recupera a tela pendente
                mode = 2;
                next = pendingScreen;

                SoundPlayer.stop();

                // In compact mode, menu button resources are released while the game runs.
                if (isCompact()) MenuButton.clearImages();

            break;

            // Volume
            case 7:
                // Cria a opção de ligar / desligar o vibrador dependendo se o aparelho o suporta
                if (SoundPlayer.isVibrationSupported()) next = new MenuListScreen(phase, new int[] {
                        (SoundPlayer.isSoundEnabled() ? 16 : 17), (47), (SoundPlayer.isVibrationEnabled() ? 19 : 18), 1, }, 3);
                else
                    next = new MenuListScreen(phase, new int[] {
                            (SoundPlayer.isSoundEnabled() ? 16 : 17), (47), 1, }, 3);

                // Texto do volume
                setVolumeText(((MenuListScreen) next).getItem(1));
            break;

            // Extras
            case 8:
                next = new MenuListScreen(phase, new int[] {
                        11, 10, 1, }, 5);

            break;

            // Mensagens com a versão
            case 9:
            case 10:
            case 52:
                // Abaixo só preenche a mensagem escolhida
                String item = null;
                // Only 9 and 10 get a body text, and 52 keeps it null. The title id is 13 + (phase
                // - 9): 9 gives 13, 10 gives 14, and 52 gives 56.
                switch (phase)
                {
                    case 9:
                        item = getString(10);

                    break;
                    case 10:
                        item = getString(11);

                    break;
                }

                // Monta a tela de mensagem
                next = new MessageScreen(8, getString(13 + (phase - 9)) + buildVersionText(), item, false, null);

            break;

            case 11:
                next = new MessageScreen(26, getString(15) + buildVersionText(), getString(5), false, null);

            break;

            case 12:
                next = new MessageScreen(4, getString(9), getString(6), true, null);

            break;

            // Pausa
            case 13:
                vibrateSetting = -1;

                // Monta a lista de configurações
                if (SoundPlayer.isVibrationSupported()) next = new MenuListScreen(phase, new int[] {
                        21, (SoundPlayer.isSoundEnabled() ? 16 : 17), (47), (SoundPlayer.isVibrationEnabled() ? 19 : 18), (28), (30), }, 8);
                else
                    next = new MenuListScreen(phase, new int[] {
                            21, (SoundPlayer.isSoundEnabled() ? 16 : 17), (47), (28), (30), }, 8);

                ((MenuListScreen) next).setEnabled(false);
                ((MenuListScreen) next).setBackIndex(0);

                // Texto do volume
                setVolumeText(((MenuListScreen) next).getItem(2));
            break;

            // Confirmação de saída para o menu
            case 14:
                // Mostra a lista de opções
                next = new MenuListScreen(phase, new int[] {
                        26, 27, }, 29);

            break;

            // Confirmação de saída
            case 15:
                // Mostra a lista de opções
                next = new MenuListScreen(phase, new int[] {
                        26, 27, }, 31);

            break;

            case 16:
                next = new DotsLoadingScreen(new SoundLoadAction(this));
                mode = 0;

            break;

            case 17:
                next = new DotsLoadingScreen(new YieldAction(this));
                mode = 0;

            break;

            case 18:
                // titleData is handed over here and is null afterwards until set again.
                next = new DotsLoadingScreen(titleData);
                titleData = null;

                mode = 0;

            break;

            // Ranking
            case 19:
                next = new MenuListScreen(phase, new int[] {
                        39, 40, }, 38);

            break;

            // Tela guardada
            case 20:
                next = cachedScreen;
                mode = 2;

            break;

            // Tela guardada
            case 21:
                next = cachedScreen;
                mode = 2;

            break;

            case 23:
                next = new DotsLoadingScreen(new OpenMenuAction(this));

                // Transição padrão
            break;

            case 24:
                next = new DotsLoadingScreen(new OpenCreditsAction(this));

                // Transição padrão
            break;

            case 25:
                next = new DotsLoadingScreen(new OpenHelpAction(this));

                // Transição padrão
            break;

            // Conta
            case 26:
                // Recarrega o mapa de teclas simplificado
                fillKeyMap(false);

                // Monta o titulo com o nome do usuário ou nenhum se não tiver definido
                CustomerRecord account = GameApp.getCurrentProfile();
                // A profile id of -1 means no account is set, and text 44 stands in for the name.
                String accountName = getString(41) + ((account.getId() == -1) ? getString(44) : account.getName());
                accountName = accountName.toUpperCase();

                // Monta a lista de opções
                next = new MenuListScreen(phase, new int[] {
                        (43), (42), 5, 1, // Voltar
                }, accountName);

            break;

            // Ranking
            case 29:

                // Carrega o banco de dados de ranking
                GameApp.show((byte) 2, "TONT", 4);
                PageCache cache = new PageCache();
                cache.load();
                RankingEntry[] pages = cache.getPagesFor(6);

                // Lista de entradas
                String[] labels = new String[pages.length + 2];
                for (short i = 0; i < pages.length; i++)
                {
                    labels[i] = pages[i].getTitle().toUpperCase();
                }
                // The list always ends with refresh (text 52) and back (text 1). handleSelect
                // treats the last two positions that way and opens phase 30 + i for entry i.
                labels[pages.length] = getString(52);
                labels[pages.length + 1] = getString(1);

                // Monta a lista
                next = new MenuListScreen(phase, labels, getString(53));

            break;

            // Entrada do ranking
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                // Recarrega o banco
                cache = new PageCache();
                cache.load();
                // Phases 30–49 cover at most 20 pages. The cache is reloaded, and the index
                // assumes getPagesFor(6) returns the same order the list was built from.
                RankingEntry selected = cache.getPagesFor(6)[phase - 30];

                // Monta a legenda com os dados
                next = new MessageScreen(29, selected.getText(), selected.getTitle().toUpperCase(), false, null);

            break;

            // Atualiza notícias
            case 51:

                next = new DotsLoadingScreen(new NewsRefreshAction(this, midlet));

                // Transição padrão
                mode = 0;

            break;

            // Menu após a partida
            case 53:
                // Limpa variáveis da instanciação
                if (isCompact()) pendingScreen = null;

                next = new MenuListScreen(phase, new int[] {
                        46, 2,
                        28, 30, }, null);

            break;
        }

        // Aplica as configurações
        if (soundLevel != -2) applySetting((byte) 0, soundLevel);
        if (vibrateSetting != -2) applySetting((byte) 2, vibrateSetting);

        // Troca a tela
        applyTransition((byte) mode);
        midlet.screenManager.setNextScreen(next);

        return phase;
    }

    private final static void applyTransition(byte mode)
    {
        GameMIDlet midlet = (GameMIDlet) GameMIDlet.midlet;
        // Mode 0 uses the LED pattern. Mode 2 uses no transition and background -1. Any other
        // mode, 1 here, uses no transition with background 0.
        switch (mode)
        {
            case 0:
                // Transição com o padrão de LED
                midlet.screenManager.setTransition(ledPattern, true);

            break;

            // Transição de imagem (sem fade)
            case 2:
                // Nenhuma imagem serve para troca de tela
                midlet.screenManager.setTransition(null, false);

                // Transicao sem cor de fundo.
                midlet.screenManager.setBackground(-1);

            break;

            // Preparação de transição
            default:
                midlet.screenManager.setTransition(null, false);

                // Transicao com cor de fundo.
                midlet.screenManager.setBackground(0);

            break;
        }
    }

    public static final Banner createSplashStyle()
    {
        return new MenuStyle((byte) 0);
    }

    public static final Banner createDefaultStyle()
    {
        return new MenuStyle((byte) 1);
    }

    // Nível do volume atual
    private final static void setVolumeText(Banner item)
    {
        ((MenuButton) item).setLabel(getString(47) + SoundPlayer.getVolume() + '%');
    }

    // Opções de áudio
    private final static void setSoundIcon(Banner item)
    {
        try
        {
            ((MenuButton) item).setLabelById(SoundPlayer.isSoundEnabled() ? 16 : 17);
        } catch (Exception e)
        {}
    }

    private final static void setVibrationIcon(Banner item)
    {
        try
        {
            ((MenuButton) item).setLabelById(SoundPlayer.isVibrationEnabled() ? 19 : 18);
        } catch (Exception e)
        {}
    }

    // Critério para reduzir recursos
    public static final boolean isCompact()
    {
        return compactMode;
    }

    // Eventos da lista de seleção
    public final void handleSelect(ScrollMenu menu, int phase, int item)
    {
        switch (phase)
        {
            case 0:
                switch (item)
                {
                    case 0:
                        SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
                        SoundPlayer.play(2);

                        // Define o ícone de som dependendo da opção
                        ((MenuButton) menu.itemAt(item)).setLabelById(SoundPlayer.isSoundEnabled() ? 16 : 17);

                    break;

                    case 1:
                        // Volume steps by 25 and wraps: 25 becomes 50, 50 becomes 75, 75 becomes
                        // 100, and 100 becomes 25. A stored 0 restarts at 25.
                        SoundPlayer.setVolume(25 + SoundPlayer.getVolume() % 100);

                        // Atualiza o texto do volume
                        setVolumeText(((MenuButton) menu.itemAt(item)));

                    break;
                    case 2:
                        setScreen(1);

                    break;
                }

            break;

            // Menu principal
            case 4:
                // Carrega o mapa de teclas do emulador para menus
                fillKeyMap(true);

                // Pula o item 4
                item = (item >= 4) ? item + 1 : item;
                // List positions from 4 onward shift by one, so the seven entries reach cases 0–3
                // and 5–7, and case 4 never occurs.
                switch (item)
                {
                    // Conta
                    case 0:
                        setScreen(26);

                    break;

                    // Volume
                    case 1:
                        setScreen(7);

                    break;

                    // Ranking
                    case 2:
                        setScreen(29);

                    break;

                    case 3:
                        setScreen(23);

                    break;

                    case 5:
                        setScreen(8);

                    break;

                    case 6:
                        setScreen(12);

                    break;

                    case 7:
                        SoundPlayer.stop();
                        exitGame();

                    break;
                }

            break;

            // Configurações
            case 7:
                // Item positions depend on whether vibration is offered, matching the two lists
                // built in phase 7.
                if (SoundPlayer.isVibrationSupported())
                switch (item)
                {
                    case 0:
                        SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
                        SoundPlayer.play(2);

                        // Define o ícone de som dependendo da opção
                        ((MenuButton) menu.itemAt(item)).setLabelById(SoundPlayer.isSoundEnabled() ? 16 : 17);

                    break;

                    case 1:
                        // Same 25-step wrap as the settings screen.
                        SoundPlayer.setVolume(25 + SoundPlayer.getVolume() % 100);

                        // Atualiza o texto do volume
                        setVolumeText(((MenuButton) menu.itemAt(item)));

                    break;

                    case 2:
                        SoundPlayer.setVibrationEnabled(!SoundPlayer.isVibrationEnabled());
                        SoundPlayer.vibrate(300);

                        // Define o ícone de vibração
                        ((MenuButton) menu.itemAt(item)).setLabelById(SoundPlayer.isVibrationEnabled() ? 19 : 18);

                    break;

                    case 3:
                        SoundPlayer.stop();
                        setScreen(4);

                    break;
                }

                else
                    switch (item)
                {
                    // Opção de som
                    case 0:
                        SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
                        SoundPlayer.play(2);

                        // Define o ícone de som dependendo da opção
                        ((MenuButton) menu.itemAt(item)).setLabelById(SoundPlayer.isSoundEnabled() ? 16 : 17);

                    break;

                    // Volume
                    case 1:
                        SoundPlayer.setVolume(25 + SoundPlayer.getVolume() % 100);

                        // Atualiza o texto do volume
                        setVolumeText(((MenuButton) menu.itemAt(item)));

                    break;

                    // Voltar
                    case 2:
                        SoundPlayer.stop();
                        setScreen(4);

                    break;
                }

            break;

            // Extras
            case 8:
                // Determina a ação
                switch (item)
                {
                    case 0:
                        setScreen(10);

                    break;

                    case 1:
                        setScreen(9);

                    break;

                    // Voltar
                    case 2:
                        setScreen(4);

                    break;
                }

            break;

            // Pausa
            case 13:
                // Separa por tipo de aparelho
                if (SoundPlayer.isVibrationSupported())
                switch (item)
                {
                    // Indices follow the six-entry pause list. The five-entry list without
                    // vibration is handled below.
                    case 0:
                        SoundPlayer.stop();

                        // Volta ao jogo
                        setScreen(6);

                    break;

                    case 1:
                        SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
                        SoundPlayer.play(2);
                        setSoundIcon(menu.itemAt(item));

                    break;

                    case 2:
                        SoundPlayer.setVolume(25 + SoundPlayer.getVolume() % 100);

                        // Atualiza o texto do volume
                        setVolumeText(menu.itemAt(item));

                    break;

                    case 3:
                        SoundPlayer.setVibrationEnabled(!SoundPlayer.isVibrationEnabled());
                        SoundPlayer.vibrate(300);

                        // Define o ícone de vibração
                        setVibrationIcon(menu.itemAt(item));

                    break;

                    case 4:
                        setScreen(14);

                    break;

                    case 5:
                        setScreen(15);

                    break;
                }

                else
                    switch (item)
                {
                    // In the five-entry pause list the vibration row is absent, so 3 and 4 are the
                    // exit choices.
                    case 0:
                        fillKeyMap(true);

                        // Volta ao jogo
                        setScreen(6);

                    break;

                    case 1:
                        SoundPlayer.setSoundEnabled(!SoundPlayer.isSoundEnabled());
                        SoundPlayer.play(2);
                        setSoundIcon(menu.itemAt(item));

                    break;

                    case 2:
                        SoundPlayer.setVolume(25 + SoundPlayer.getVolume() % 100);

                        // Atualiza o texto do volume
                        setVolumeText(menu.itemAt(item));

                    break;

                    case 3:
                        setScreen(14);

                    break;

                    case 4:
                        setScreen(15);

                    break;
                }

            break;

            // Confirmação de saída para o menu
            case 14:
                switch (item)
                {
                    case 0:
                        // Sound is stopped and freed before returning to the main menu from a
                        // match.
                        SoundPlayer.stop();
                        SoundPlayer.free();

                        // Retorna ao menu principal
                        setScreen(4);

                    break;

                    case 1:
                        setScreen(13);

                    break;
                }

            break;

            // Confirmação de saída
            case 15:
                switch (item)
                {
                    case 0:
                        SoundPlayer.stop();

                        // Sai do jogo
                        exitGame();

                    break;

                    case 1:
                        setScreen(13);

                    break;
                }

            break;

            // Conta
            case 26:
                switch (item)
                {
                    case 0:
                        // Libera a tela guardada
                        if (cachedScreen != null)
                        {
                            // As in the menu phase, resources are freed before the reference is
                            // dropped.
                            GameApp.destroy();
                            cachedScreen = null;
                        }
                        setScreen(17);

                    break;

                    case 1:
                        setScreen(24);

                    break;

                    case 2:
                        setScreen(11);

                    break;

                    case 3:
                        // Libera a tela guardada
                        if (cachedScreen != null)
                        {
                            GameApp.destroy();
                            cachedScreen = null;
                        }
                        setScreen(4);

                    break;
                }

            break;

            // Menu após a partida
            case 53:
                switch (item)
                {
                    case 0:
                        setScreen(25);

                    break;

                    case 1:
                        setScreen(5);

                    break;

                    case 2:
                        setScreen(4);

                    break;

                    case 3:
                        exitGame();

                    break;
                }

            break;

            // Menu ranking
            case 29:

                // Voltar ou Atualizar
                if (item == menu.getItemCount() - 1) setScreen(4);
                else if (item == menu.getItemCount() - 2) setScreen(51);

                // Selecionou um usuário
                else
                    setScreen(30 + item);

            break;

            // Menu ranking
            case 30:
                // Every ranking entry message returns to the ranking list.
                setScreen(29);

            break;
        }
    }

    // Destaca o item em foco
    public final void updateFocus(ScrollMenu currentMenu, int phase, int item)
    {
        try
        {
            // Exactly the item at position item is focused, and only MenuButton items change. The
            // byte counter limits this to 127 items, and an exception leaves earlier items already
            // updated.
            for (byte i = 0; i < currentMenu.getItemCount(); i++)
            {
                // Liga o efeito no item em foco
                if (currentMenu.itemAt(i) instanceof MenuButton) ((MenuButton) currentMenu.itemAt(i)).setPressed(i == item);
            }
        } catch (Exception e)
        {}
    }

    // Registra o resultado e exibe o menu após a partida
    public static final void showScreen(int reason, boolean setupScreen)
    {
        // Salva histórico de jogador
        if (reason > 0)
        {
            CustomerRecord data = GameApp.getCurrentProfile();
            try
            {
                if (data.hasServerId())
                {
                    // Reasons 50 and 100000000 each add 1 to boards 3 and 2. Every reason is then
                    // added to boards 1 and 0. Nothing is recorded for an invalid profile, a
                    // reason of 0 or below, or when a submit throws.
                    switch (reason)
                    {
                        case 50:
                            RankingScreen.saveScore(3, data.getId(), 1L);

                        break;
                        case 100000000:
                            RankingScreen.saveScore(2, data.getId(), 1L);

                        break;
                    }

                    // Adiciona o registro à planilha
                    RankingScreen.saveScore(1, data.getId(), reason);
                    RankingScreen.saveScore(0, data.getId(), reason);
                }
            } catch (Exception e)
            {}
        }

        if (setupScreen) setScreen(53);
    }

    // Troca a configuração
    public final static void applySetting(byte setting, int value)
    {
        // Passes through applySettingValue and applySettingScreen. Only setting reaches
        // DeviceCaps.apply, with a null item.
        applySettingValue(setting, value, 0);
    }

    // Troca a configuração
    public final static void applySettingValue(byte setting, int value, int listId)
    {
        applySettingScreen(setting, null, true, 0);
    }

    // Aplica a configuração
    public final static void applySettingScreen(byte setting, Banner item, boolean returnList, int listId)
    {
        DeviceCaps.getInstance().setSoftKey(setting, item);
    }

    // Formata o valor em dinheiro salvo
    public static final String formatMoney(long value)
    {
        // Money with the prefix and no explanation.
        return formatMoneyFull(value, false, true);
    }

    // Formata o valor em dinheiro salvo
    public static final String formatMoneyShort(long value, boolean withPrefix)
    {
        return formatMoneyFull(value, false, withPrefix);
    }

    // Formata o valor em dinheiro salvo
    public static final String formatMoneyFull(long value, boolean explain, boolean withPrefix)
    {
        // Formata o texto
        String centPrefix = withPrefix ? getString(54) : "";
        // Below 100 only cents exist. Plain mode prints the optional prefix, then "0,", then the
        // value in two digits, so 50 becomes "0,50" and 5 "0,05". Explain mode appends text 57 instead. Explain mode shows
        // 100000000 as text 58 alone, and 100 takes text 56 while larger values take text 55.
        String currency = "";

        // Somente centavos
        if (value < 100)
        if (explain) currency = value + getString(57);

        else
            currency = centPrefix + (value < 10 ? "0,0" : "0,") + value;

        // Formata normalmente
        else
        {
            // Mostra explicitamente o valor de um milhão
            if (explain && value == 100000000) return getString(58);

            // Quebra a string
            String currencyStr = String.valueOf(value / 100);
            // Groups the whole units from the right, putting a dot before every third digit except
            // the leading one. Cents are dropped once value reaches 100. Example: value 123456
            // gives "1234", then "1.234".
            int digits = 2;
            // Percorre os caracteres invertidos, separando os milhares com .
            for (int i = currencyStr.length() - 1; i >= 0; i--)
            {
                if (digits <= 0 && i != 0)
                {
                    digits = 2;
                    currency = "." + currencyStr.charAt(i) + currency;
                } else
                {
                    --digits;
                    currency = currencyStr.charAt(i) + currency;
                }
            }

            // Constrói o texto final
            if (explain)
            if (value == 100) return currency + getString(56);

            else
                return currency + getString(55);

            // Preço normal
            else
                currency = centPrefix + currency;
        }
        return currency;
    }

    // Retorna uma fonte disponível
    protected final BitmapFont getFont(int id)
    {
        try
        {
            switch (id)
            {
                // Carrega sob demanda
                case 4:
                    // Font 4 may have been released by releaseFont4, so it is reloaded with
                    // spacing 1 when missing.
                    if (fonts[id] == null)
                    {
                        fonts[id] = BitmapFont.loadFont("/font_" + id);
                        fonts[id].setSpacing(1);
                    }

                break;

                case 8:

                // Carrega a fonte base
                    String use = "/font_" + 1;

                // Aplica trocas de cor e carrega a fonte
                ColorSwap[] pack = new ColorSwap[] {
                        new ColorSwap(0x060A23, 0xFFFFFF), new ColorSwap(0x000000, 0xFFFFFF),
                };

                // Font 8 is font 1's image with two colours swapped to white, plus font 1's
                // spacing. It is never cached, so each call loads the files again.
                BitmapFont fnt8 = BitmapFont.loadFontData(new IndexedImage(use + ".png").withColorSwaps(pack), use + ".bin");

                // Interlinhamento da fonte
                fnt8.setSpacing(getFont(1).getSpacing());

                return fnt8;

                // Carrega uma fonte diretamente
                case 9:
                    // Font 9 is loaded fresh on every call and keeps its file defaults, unlike the
                    // -1 spacing set on fonts[9].
                    return BitmapFont.loadFont("/font_" + id);
            }

            // Any failure, including an id outside 0–9, returns null rather than throwing.
            return fonts[id];
        } catch (Exception e)
        {
            return null;
        }
    }

    // Libera a fonte 4 sob demanda
    public final static void releaseFont4()
    {
        // Outside compact mode font 4 stays loaded.
        if (isCompact()) ((GameMIDlet) midlet).fonts[4] = null;
    }

    // Monta o texto de versões
    private static final String buildVersionText()
    {
        // Busca a versão do jogo
        String version = midlet.getAppProperty("MIDlet-Version");
        // A missing MIDlet-Version property becomes an empty string, so the title still builds.
        if (version == null) version = "";

        // Mostra as versões
        return "<ALN_H>" + getString(49) + version + "\n\n";
    }

    // Quando o salvamento é criado
    public final void write(DataOutputStream sink)
    {
        // The record is exactly one byte, the language. read must consume the same layout.
        try
        {
            // Salva o número do idioma
            sink.writeByte(language);
        } catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    // Quando o registro é lido
    public final void read(DataInputStream source)
    {
        // Reads back the single language byte written by write.
        try
        {
            // Recupera o número do idioma salvo
            setLanguage(source.readByte());
        } catch (Throwable t)
        {
            throw rethrow(t);
        }
    }

    // Passa a resposta do servidor para o banco de dados
    public final void onBytes(int id, byte[] data)
    {
        try
        {
            // A parse failure returns to the menu instead of showing the ranking.
            GameApp.parseSave(data);

            // Exibe o ranking
            setScreen(29);
        } catch (Exception e)
        {
            // Volta ao menu
            setScreen(4);
        }
    }

    public final void onEvent(int id, int reason, Object player)
    {}

    /**
     * Every change notification sends the player back to the menu.
     */
    public final void onChange(int id, int type, Object value)
    {
        // Volta ao menu
        setScreen(4);
    }

    // Formata o valor do indicador
    public String formatValue(int type, long value)
    {
        switch (type)
        {
            // Types 0 and 1 are money with the prefix, and 2 and 3 are plain numbers. Other types
            // yield an empty string.
            case 0:
            // Formata uma quantidade de dinheiro
            case 1:

                return GameMIDlet.formatMoneyShort(value, true);

            case 2:
            case 3:

                return String.valueOf(value);
        }

        return "";
    }

    public final void onRecord(int id, RecordEntry row, int sort)
    {}

    // Qual indicador usar para organizar a planilha
    public final int indexOf(int id)
    {
        switch (id)
        {
            // Boards 0 and 3 sort by indicator 2, and boards 1 and 2 by indicator 4. Any other id
            // gives -1.
            case 0:
            case 3:
                return 2;

            case 1:
            case 2:
                return 4;
        }

        return -1;
    }

    static public GameScreen getPendingScreen(GameMIDlet instance)
    {
        return instance.pendingScreen;
    }

    /**
     * Static accessors for the private screen fields. Setters return the value just assigned.
     */
    static public GameScreen setPendingScreen(GameMIDlet instance, GameScreen newpendingScreen)
    {
        return instance.pendingScreen = newpendingScreen;
    }

    static public ScreenStack setCachedScreen(GameMIDlet instance, ScreenStack newcachedScreen)
    {
        return instance.cachedScreen = newcachedScreen;
    }

    public static byte getLanguageCode()
    {
        return language;
    }

    public static byte getPlatformCode()
    {
        return language;
    }

    public static byte getStoreCode()
    {
        return language;
    }

    // Relança a exceção sem exigir declaração
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast lets a checked exception leave a method that declares none. The
        // RuntimeException return type only lets callers write "throw rethrow(t)" so the compiler
        // sees the branch end. This method never returns normally.
        throw (T) thrown;
    }
}
