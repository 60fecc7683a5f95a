/*
 * Walks every tab of the role menu in turn. From each page, one back must lead to the role menu
 * (state 101) and a second back must lead out to the field, leaving menuOpen at 0 and the engine
 * in state 4.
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
public class RoleMenuTest {
  @Test
  public void zeroOpensTheRoleMenuWhoseTabsOpenTheirPagesAndBackLeavesToTheField() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    // The index is the tab number, so openTab(phone, 4) must reach 88 and openTab(phone, 6) must
    // reach 110; reordering the array breaks that pairing.
    int[] pages = {102, 104, 103, 105, 88, 106, 110};
    for (int tab = 0; tab < pages.length; tab++) {
      Menus.openTab(phone, tab);
      assertEquals(pages[tab], BagMenu.state);
      Menus.press(phone, "SOFT2");
      phone.frames(1);
      assertEquals("back from a page is the role menu", 101, BagMenu.state);
      Menus.press(phone, "SOFT2");
      assertEquals("back from the role menu is the field", 0, GameEngine.menuOpen);
      assertEquals(4, GameEngine.state);
    }
  }
}
