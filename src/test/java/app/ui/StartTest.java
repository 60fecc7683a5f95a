/*
 * Starts the program without a shortcut. It waits for the sound prompt, and FIRE on that prompt
 * must turn sound on. Once the engine is no longer busy, ScreenManager must show the game screen.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import platform.ui.ScreenManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StartTest {
  @Test
  public void startPassesTheIntroToTheLoadingScreen() throws Exception {
    Phone phone = new Phone();
    assertTrue("the sound prompt shows", phone.until(() -> MainMenuCanvas.menuVisible, 100));
    phone.key("FIRE");
    assertTrue(GameEngine.soundOn);
    phone.until(() -> !GameEngine.busy, 200);
    phone.frames(2);
    assertEquals(GameManager.game, ScreenManager.of(phone.activity).current());
  }
}
