package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleHelpTest {
  @Test
  public void helpOpensAndBackReturnsToTheTitle() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    TitleNewGameTest.pick(phone, 3);
    assertTrue(phone.until(() -> BagMenu.state == 1, 20));
    phone.key("SOFT2");
    assertTrue(phone.until(() -> BagMenu.state == 0 && GameEngine.state == 2, 20));
  }
}
