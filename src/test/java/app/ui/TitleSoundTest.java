/*
 * Toggles sound with title button 2 and compares snapshots of that button. Turning sound off must
 * disable SoundManager2, drop its media player and change the button's pixels. Turning it on again
 * must enable sound and create a player.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleSoundTest {
  private static Bitmap soundButton(Phone phone) throws InterruptedException {
    synchronized (GameEngine.class) {
      GameEngine.startSparkles(320); // no sparkles over the button
    }
    phone.frames(3);
    // Only the 68 by 26 area at (166, 247) is copied, so the comparison sees the button's own
    // pixels and nothing else on the title.
    return Bitmap.createBitmap(phone.screen(), 166, 247, 68, 26);
  }

  @Test
  public void soundButtonTogglesMusicAndItsIcon() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    Bitmap on = soundButton(phone);
    phone.pick(2, () -> !GameEngine.soundOn);
    assertFalse(SoundManager2.enabled);
    assertNull(SoundManager2.SoundPlayer.mediaPlayer);
    assertFalse("the icon shows sound off", on.sameAs(soundButton(phone)));

    phone.pick(2, () -> GameEngine.soundOn);
    assertTrue(SoundManager2.enabled);
    assertNotNull(SoundManager2.SoundPlayer.mediaPlayer);
  }
}
