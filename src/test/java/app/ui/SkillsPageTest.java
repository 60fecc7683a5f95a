/*
 * Opens the skills tab (state 105), where the first hero lists six skills and RIGHT then DOWN
 * moves currentFrames[0] to 4. Pressing 0 switches to the second hero, and the array
 * compressedPages[1] becomes currentFrames. One RIGHT there leaves it at 1, so each hero keeps a
 * cursor of its own.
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
public class SkillsPageTest {
  @Test
  public void skillsListEachHerosSkillsAndTheCursorMoves() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Menus.openTab(phone, 3);
    assertEquals(105, BagMenu.state);
    assertEquals(6, BagMenu.itemLists[0].size());
    Menus.press(phone, "RIGHT", "DOWN");
    assertEquals(4, BagMenu.currentFrames[0]);
    Menus.press(phone, "0", "RIGHT");
    assertSame(GameEngine.players[1], Phone.hidden(BagMenu.class, "currentHero"));
    assertSame(BagMenu.compressedPages[1], BagMenu.currentFrames);
    assertEquals(1, BagMenu.currentFrames[0]);
  }
}
