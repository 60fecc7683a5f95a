/*
 * On a title with no save, button 1 must raise the first prompt. A back must close it and leave
 * the engine on the title in state 2.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleContinueTest {
  @Test
  public void continueWithoutASaveSaysSoAndBackCloses() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    // 没有有效的存档
    phone.pick(1, () -> BagMenu.inFirstPrompt);
    phone.press("SOFT2", () -> !BagMenu.inFirstPrompt);
    assertEquals(2, GameEngine.state);
  }
}
