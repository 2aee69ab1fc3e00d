package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Base do MIDlet e fachada estática do jogo: ciclo de vida e laço de quadros, troca de telas pelo
 * id, tabela de textos, fontes, registros (RecordStore) e datas.
 */
public abstract class DateUtil extends MIDlet {
    protected static DateUtil midlet;
    protected static byte language;
    /** Id of the screen last chosen, as changeScreen returns it. */
    protected static int screenId;
    /** Tabela de textos do jogo. */
    private static String[] texts;

    protected BitmapFont[] fonts;
    protected ScreenManager screenManager;

    private final int frameTime;
    private final int maxDelta;
    /** Registro do próprio MIDlet, gravado ao sair. */
    private String databaseName;
    private int databaseId;

    /**
     * @param frameTime Duração mínima de um quadro em ms (-1: sem espera).
     * @param maxDelta Maior passo de tempo passado a update, em ms.
     */
    protected DateUtil(int frameTime, int maxDelta) {
        midlet = this;
        this.frameTime = frameTime;
        this.maxDelta = maxDelta;
    }

    /** Carrega os recursos e escolhe a primeira tela. */
    protected abstract void loadResources();

    /** Monta e mostra a tela id. */
    protected abstract int changeScreen(int id);

    protected abstract void changeLanguage(byte language);

    protected abstract BitmapFont getFont(int id);

    protected void startApp() {
        if (screenManager == null) {
            screenManager = new ScreenManager(frameTime, maxDelta);
            Display.getDisplay(this).setCurrent(screenManager);
            DeviceCaps.setScreenSize(screenManager.getWidth(), screenManager.getHeight());
            loadResources();
            screenManager.start();
        } else {
            resumeGame();
        }
    }

    protected void pauseApp() {
        screenManager.hideNotify();
        screenManager.stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (screenManager != null) {
            screenManager.stop();
        }
        if (databaseName != null) {
            saveRecord(databaseName, databaseId, (Storable) this);
        }
    }

    /** Volta de uma pausa: reinicia o laço e avisa a tela atual. */
    public void resumeGame() {
        screenManager.start();
        screenManager.showNotify();
    }

    public static final void exitGame() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public static final void setScreen(int id) {
        screenId = midlet.changeScreen(id);
    }

    public static final void setLanguage(byte language) {
        DateUtil.language = language;
        midlet.changeLanguage(language);
    }

    public static final String getString(int id) {
        return texts[id];
    }

    protected static final void loadTexts(int count, String path) {
        texts = new String[count];
        loadStrings(texts, path);
    }

    /**
     * Fills strings in order from a UTF-8 text resource, one entry per line; a backslash followed
     * by n stands for a line break. Entries past the end of the file stay null.
     */
    public static final void loadStrings(String[] strings, String path) {
        final InputStream in = DateUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException(path);
        }
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            final String text = new String(bytes.toByteArray(), "UTF-8");
            int start = 0;
            for (int i = 0; i < strings.length && start < text.length(); ++i) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                final StringBuffer entry = new StringBuffer();
                for (int c = start; c < end; ++c) {
                    final char ch = text.charAt(c);
                    if (ch == '\\' && c + 1 < end && text.charAt(c + 1) == 'n') {
                        entry.append('\n');
                        ++c;
                    } else if (ch != '\r') {
                        entry.append(ch);
                    }
                }
                strings[i] = entry.toString();
                start = end + 1;
            }
        } catch (IOException e) {
            throw new RuntimeException(path);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    public static final BitmapFont getFontById(int id) {
        return midlet.getFont(id);
    }

    /** Reads a resource through a Storable; a missing resource is thrown on unchecked. */
    public static final void load(String path, Storable storable) {
        final InputStream in = DateUtil.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException(path);
        }
        try {
            storable.read(new DataInputStream(in));
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /** Frees memory after loading or disposing resources. */
    public static final void trim() {
        System.gc();
    }

    /** Opens (or creates) the store and adds empty records until it holds records. */
    public static final void initStore(String name, int records) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            while (store.getNumRecords() < records) {
                store.addRecord(null, 0, 0);
            }
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            close(store);
        }
    }

    /** Reads record id (from 1) into storable; an empty or missing record is thrown on. */
    public static final void loadRecord(String name, int id, Storable storable) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            storable.read(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))));
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            close(store);
        }
    }

    public static final void saveRecord(String name, int id, Storable storable) {
        RecordStore store = null;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            storable.write(new DataOutputStream(bytes));
            final byte[] data = bytes.toByteArray();
            store = RecordStore.openRecordStore(name, true);
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            close(store);
        }
    }

    private static final void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /** Reads the MIDlet's own record (this is its Storable); it is written back on exit. */
    protected final void loadDatabase(String name, int id) {
        databaseName = name;
        databaseId = id;
        initStore(name, id);
        loadRecord(name, id, (Storable) this);
    }

    /** @return Midnight of the given day, in ms. */
    public static final long toDate(int day, int month, int year) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(0));
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    /** @return 0 for a valid date, 1 for a bad day, 2 for a bad month. */
    public static final int validateDate(int day, int month, int year) {
        if (month < 1 || month > 12) {
            return 2;
        }
        int days = 31;
        if (month == 2) {
            days = (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) ? 29 : 28;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            days = 30;
        }
        return (day < 1 || day > days) ? 1 : 0;
    }

    /**
     * Formats a date by a pattern such as "dd/mm/yyyy": each run of d, m or y (either case) gives
     * the day, month or year padded to the run's length (a shorter run of y, the last two
     * digits); other characters are copied.
     */
    public static final String formatDate(long time, String pattern) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0, run; i < pattern.length(); i += run) {
            final char c = Character.toLowerCase(pattern.charAt(i));
            run = 1;
            while (i + run < pattern.length() && Character.toLowerCase(pattern.charAt(i + run)) == c) {
                ++run;
            }
            int value;
            switch (c) {
                case 'd':
                    value = calendar.get(Calendar.DAY_OF_MONTH);
                    break;
                case 'm':
                    value = calendar.get(Calendar.MONTH) + 1;
                    break;
                case 'y':
                    value = calendar.get(Calendar.YEAR);
                    if (run < 4) {
                        value %= 100;
                    }
                    break;
                default:
                    buffer.append(pattern.substring(i, i + run));
                    continue;
            }
            final String digits = String.valueOf(value);
            for (int k = digits.length(); k < run; ++k) {
                buffer.append('0');
            }
            buffer.append(digits);
        }
        return buffer.toString();
    }

    /** Opens url in the platform browser; leaves the game when the platform needs it and exit is set. */
    public static final void openUrl(String url, boolean exit) {
        try {
            if (midlet.platformRequest(url) && exit) {
                exitGame();
            }
        } catch (ConnectionNotFoundException e) {
        }
    }

    public static final String getClientId() {
        final String platform = System.getProperty("microedition.platform");
        return platform != null ? platform : "";
    }

    /** @return The application version; stored update stubs below it are dropped. */
    public static final String getMinimumStubKey() {
        final String version = midlet.getAppProperty("MIDlet-Version");
        return version != null ? version : "";
    }
}
