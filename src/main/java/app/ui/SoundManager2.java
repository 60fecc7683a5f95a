/*
 * Static front for one shared SoundManager. start and shutdown switch its music and effects flags,
 * playSound forwards only while enabled is true, and the stop methods release the current media
 * player. start replays the track id stored by setCurrentTrack.
 */
package app.ui;

import platform.ui.SoundTrack;

public final class SoundManager2 {
    public static boolean enabled;
    private static SoundTrack[] sounds;
    static SoundManager SoundPlayer = new SoundManager();
    private static SoundManager2[] instances;
    private static String currentTrack = "";

    public static void start() {
        enabled = true;
        SoundPlayer.musicOn = true;
        SoundPlayer.effectsOn = true;
        SoundPlayer.playSound(SoundPlayer.currentMusicId);
    }

    public static void setCurrentTrack(int trackId) {
        // Stores the music track id that getCurrentTrack returns and start() replays.
        SoundPlayer.currentMusicId = trackId;
    }

    public static void playSound(int trackIndex) {
        // Nothing plays between stopAll and the next start.
        if(enabled && SoundPlayer != null){
            SoundPlayer.playSound(trackIndex);
        }
    }

    public static int getCurrentTrack() {
        return SoundPlayer.currentMusicId;
    }

    public static SoundManager2 getSound(int index) {
        return sounds != null && index >= 0 && index < sounds.length ? instances[index] : null;
    }

    public static void stopAll() {
        enabled = false;
        stopTrack();
    }

    public static void stopTrack() {
        if (SoundPlayer != null) {
            if (SoundPlayer.mediaPlayer != null) {
                SoundPlayer.mediaPlayer.stop();
                // Released and set to null, so later calls and shutdown skip it.
                SoundPlayer.mediaPlayer.release();
                SoundPlayer.mediaPlayer = null;
            }
        }
    }

    public static void shutdown() {
        // Unlike stopAll, this also turns off musicOn and effectsOn but leaves enabled as it was.
        SoundPlayer.musicOn = false;
        if (SoundPlayer.mediaPlayer != null) {
            SoundPlayer.mediaPlayer.stop();
            SoundPlayer.mediaPlayer.release();
            SoundPlayer.mediaPlayer = null;
        }
        SoundPlayer.effectsOn = false;
    }

    
}
