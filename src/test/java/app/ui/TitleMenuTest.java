/*
 * Lets loading finish and checks that it ends on the title without error: errorMessage must be
 * null, loadProgress 100, the engine in state 2 and BagMenu in state 0. A pixel of the first
 * button must differ from a background pixel, which shows the buttons were drawn.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleMenuTest {
  @Test
  public void loadingEndsOnTheTitleMenuWithItsButtons() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    assertNull(GameEngine.errorMessage);
    assertEquals(100, GameEngine.loadProgress);
    assertEquals(2, GameEngine.state);
    assertEquals(0, BagMenu.state);
    Bitmap screen = phone.screen();
    // The first button stands out from the background at the bottom left.
    assertNotEquals(screen.getPixel(240, 200), screen.getPixel(40, 262));
  }
}
