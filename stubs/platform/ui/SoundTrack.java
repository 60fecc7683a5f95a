package platform.ui;

/**
 * Stand-in for the port's runtime: a sound handle. The game only declares an array of them.
 */
public class SoundTrack {
}
