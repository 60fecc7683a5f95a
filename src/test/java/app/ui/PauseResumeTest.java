package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PauseResumeTest {
  @Test
  public void pauseStopsTheIntroUntilTouchedAndTheGameUntilResumed() throws Exception {
    Phone phone = new Phone();
    Instrumentation os = new Instrumentation();
    assertTrue(phone.until(() -> MainMenuCanvas.menuVisible, 100));
    phone.key("FIRE");
    os.callActivityOnPause(phone.activity);
    os.callActivityOnResume(phone.activity);
    assertTrue(MainMenuCanvas.waitingForTouch);
    phone.frames(2);
    Bitmap screen = phone.screen();
    int red = 0;
    for (int i = 0; i < 240 * 40; i++) {
      red += screen.getPixel(120 + i % 240, 160 + i / 240) == Color.RED ? 1 : 0;
    }
    assertTrue("请触摸屏幕继续", red > 0);
    phone.press("FIRE", () -> !MainMenuCanvas.waitingForTouch);
    assertTrue(phone.until(() -> GameEngine.state == 2, 400));

    os.callActivityOnPause(phone.activity);
    phone.key("RIGHT");
    assertEquals(-1, BagMenu.cursorState[0]);
    os.callActivityOnResume(phone.activity);
    phone.press("RIGHT", () -> BagMenu.cursorState[0] == 0);
    assertNotNull("the title's music plays again", SoundManager2.SoundPlayer.mediaPlayer);
  }
}
