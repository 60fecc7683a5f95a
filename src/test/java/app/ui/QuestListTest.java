/*
 * Checks the quest page of the role menu: one quest is marked done directly and another is begun
 * by talking to the elder. Tab 5 must then show both labels with the begun quest first. Each row
 * holds a name with a number in front, an indented progress line and a status text, and DOWN must
 * move the grid cursor to the second row.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class QuestListTest {
  @Test
  public void theElderGivesAQuestAndTheListShowsOpenOnesFirstWithTheTextOfTheirProgress() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    synchronized (GameEngine.class) {
      Character.unlock(1);                 // 寻药, done: no event of the scene gives it
      GameEngine.unitCounts[1] = 100;
    }
    Menus.talkToElder(phone);              // 除妖, begun
    Menus.openTab(phone, 5);
    assertEquals(106, BagMenu.state);
    assertArrayEquals(new String[] {"除妖", "寻药"}, BagMenu.labels);
    assertArrayEquals(new String[] {"1 除妖", " 去村东打败妖狼", ""}, BagMenu.menuLabels[0]);
    assertArrayEquals(new String[] {"0 寻药", " 已把金疮药交给老者", "完成"}, BagMenu.menuLabels[1]);
    Menus.press(phone, "DOWN");
    assertEquals(1, BagMenu.itemGridCursor[0]);
  }
}
