package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sons do jogo: um player por recurso (o índice é o id do som), um canal só (tocar um som para o
 * anterior), vibração e as opções de som, volume e vibração, gravadas no record store dado em
 * loadSounds. Nenhuma falha de som chega a quem chama.
 */
public final class SoundPlayer implements Storable
{
    private static String[] resources;
    private static Player[] players;
    private static Player current;
    private static String store;
    private static int recordId;
    private static boolean soundEnabled = true;
    // percentual de 0 a 100
    private static int volume = 100;
    private static boolean vibrationEnabled = true;

    private SoundPlayer() {
    }

    /**
     * Reads the saved options first, then creates the players; the array index is the sound id.
     */
    public static final void loadSounds(final String store, final int recordId, final String[] resources) {
        SoundPlayer.store = store;
        SoundPlayer.recordId = recordId;
        try {
            DateUtil.loadRecord(store, recordId, new SoundPlayer());
        }
        catch (Exception e) {}
        SoundPlayer.resources = resources;
        players = new Player[resources.length];
        preload();
    }

    /**
     * Creates and prefetches every player not yet loaded, or closed since (a player may close
     * itself at the end of its media). Does nothing before loadSounds.
     */
    public static final void preload() {
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                getPlayer(i);
            }
        }
    }

    private static final Player getPlayer(final int id) {
        try {
            if (players[id] == null || players[id].getState() == Player.CLOSED) {
                players[id] = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(resources[id]), "audio/midi");
                players[id].prefetch();
            }
        }
        catch (Throwable t) {}
        return players[id];
    }

    public static final void play(final int id) {
        play(id, 1);
    }

    /**
     * Stops the current sound and plays this one from its start; -1 loops forever.
     */
    public static final void play(final int id, final int loopCount) {
        if (soundEnabled && players != null) {
            stop();
            try {
                current = getPlayer(id);
                current.setLoopCount(loopCount);
                current.setMediaTime(0);
                ((VolumeControl) current.getControl("VolumeControl")).setLevel(volume);
                current.start();
            }
            catch (Throwable t) {}
        }
    }

    public static final boolean isPlaying() {
        return soundEnabled && current != null && current.getState() == Player.STARTED;
    }

    public static final void stop() {
        try {
            if (current != null && current.getState() == Player.STARTED) {
                current.stop();
            }
        }
        catch (Throwable t) {}
    }

    /**
     * Closes every player; the next play or preload creates it again.
     */
    public static final void free() {
        if (players != null) {
            for (int i = 0; i < players.length; ++i) {
                try {
                    if (players[i] != null) {
                        players[i].close();
                    }
                }
                catch (Throwable t) {}
                players[i] = null;
            }
        }
        current = null;
    }

    public static final boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static final void setSoundEnabled(final boolean enabled) {
        if (!enabled) {
            stop();
        }
        soundEnabled = enabled;
        save();
    }

    public static final int getVolume() {
        return volume;
    }

    public static final void setVolume(final int volume) {
        SoundPlayer.volume = volume;
        try {
            ((VolumeControl) current.getControl("VolumeControl")).setLevel(volume);
        }
        catch (Throwable t) {}
        save();
    }

    /**
     * MIDP 2.0: vibrate(0) returns false when the device has no vibrator.
     */
    public static final boolean isVibrationSupported() {
        try {
            return Display.getDisplay(DateUtil.midlet).vibrate(0);
        }
        catch (Throwable t) {
            return false;
        }
    }

    public static final boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static final void setVibrationEnabled(final boolean enabled) {
        vibrationEnabled = enabled;
        save();
    }

    public static final void vibrate(final int duration) {
        if (vibrationEnabled) {
            try {
                Display.getDisplay(DateUtil.midlet).vibrate(duration);
            }
            catch (Throwable t) {}
        }
    }

    // Save failures are ignored; the options stay as set for this session.
    private static final void save() {
        try {
            DateUtil.saveRecord(store, recordId, new SoundPlayer());
        }
        catch (Exception e) {}
    }

    public final void write(final DataOutputStream output) throws IOException {
        output.writeBoolean(soundEnabled);
        output.writeByte(volume);
        output.writeBoolean(vibrationEnabled);
    }

    /**
     * A record that cannot be read (an empty one at first) keeps the defaults.
     */
    public final void read(final DataInputStream input) {
        try {
            soundEnabled = input.readBoolean();
            volume = input.readByte();
            vibrationEnabled = input.readBoolean();
        }
        catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
