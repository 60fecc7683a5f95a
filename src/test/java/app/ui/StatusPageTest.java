/*
 * Opens the status tab (state 102) on the first hero. Each press of 0 moves to the next hero and
 * sets activeTab[0] to that hero's index. A press past the second hero comes back to the first, so
 * the index runs 0, 1, 0.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class StatusPageTest {
  @Test
  public void statusShowsEachHeroInTurnAndWrapsToTheFirst() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Menus.openTab(phone, 0);
    assertEquals(102, BagMenu.state);
    assertSame(GameEngine.players[0], Phone.hidden(BagMenu.class, "currentHero"));
    Menus.press(phone, "0");
    assertEquals(1, BagMenu.activeTab[0]);
    assertSame(GameEngine.players[1], Phone.hidden(BagMenu.class, "currentHero"));
    Menus.press(phone, "0");
    assertSame("past the last hero comes the first", GameEngine.players[0], Phone.hidden(BagMenu.class, "currentHero"));
  }
}
