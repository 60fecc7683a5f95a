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
public class GameSoundTest {
  private static Bitmap soundEntry(Phone phone) {
    return Bitmap.createBitmap(phone.screen(), 162, 127, 156, 26);
  }

  @Test
  public void soundEntryTogglesMusicAndItsIcon() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    SystemMenuTest.openMenu(phone);
    Bitmap on = soundEntry(phone);
    SystemMenuTest.tapEntry(phone, 2);
    assertTrue(phone.until(() -> !GameEngine.soundOn, 20));
    assertFalse(SoundManager2.enabled);
    assertNull(SoundManager2.SoundPlayer.mediaPlayer);
    assertTrue("the icon shows sound off", phone.until(() -> !on.sameAs(soundEntry(phone)), 10));

    SystemMenuTest.tapEntry(phone, 2);
    assertTrue(phone.until(() -> GameEngine.soundOn, 20));
    assertTrue(SoundManager2.enabled);
    assertNotNull(SoundManager2.SoundPlayer.mediaPlayer);
  }
}
