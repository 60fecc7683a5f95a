package platform.ui;

/**
 * Stand-in for the port's runtime: the MIDP Player over an android.media.MediaPlayer.
 */
public class MediaPlayer {
  private final android.media.MediaPlayer player;

  public MediaPlayer(android.media.MediaPlayer player) {
    this.player = player;
  }

  /** The media time in microseconds. */
  public long getPosition() {
    // Resolution is whole milliseconds from Android.
    return player.getCurrentPosition() * 1000L;
  }
}
