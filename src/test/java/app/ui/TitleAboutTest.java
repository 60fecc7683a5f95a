/*
 * From the title, button 4 must open the about page (BagMenu state 3). A back must return to
 * BagMenu state 0 with the engine in state 2, the title.
 */
package app.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleAboutTest {
  @Test
  public void aboutOpensAndBackReturnsToTheTitle() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    phone.pick(4, () -> BagMenu.state == 3);
    phone.press("SOFT2", () -> BagMenu.state == 0 && GameEngine.state == 2);
  }
}
