/*
 * Smelts two materials on tab 4 (state 88). With 10 gold the first attempt is refused with the
 * no-money flag and nothing is paid. With 200 gold the same slots give a product and take 40 gold,
 * leaving 160, and the counts at usageCounts[20] and usageCounts[1] both become 1. A pair that
 * matches no rule is still consumed, costing 50 + 100 more and leaving both of its counts at 0.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SmeltingTest {
  @Test
  public void twoMaterialsMakeAThirdForGoldWithRefusalsForNoGoldAndNoRule() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Character leader = GameEngine.players[0];
    synchronized (GameEngine.class) {
      leader.setScore(10);
    }
    Menus.openTab(phone, 4);
    assertEquals(88, BagMenu.state);
    // 灵木枝 into slot 1, 葬花魄 into slot 2 (rule 0, cost 20 + 20), then smelt.
    Menus.press(phone, "FIRE", "FIRE", "DOWN", "FIRE", "DOWN", "FIRE", "RIGHT", "FIRE");
    assertTrue("没有足够的金钱", (Boolean) Phone.hidden(BagMenu.class, "noMoneyShown"));
    assertEquals(10, leader.getScore());
    synchronized (GameEngine.class) {
      leader.setScore(200);
    }
    Menus.press(phone, "FIRE", "RIGHT", "FIRE");
    assertTrue(phone.until(() -> "炼化成功！".equals(title()), 80));
    Menus.press(phone, "FIRE");
    assertEquals("获得材料“苍生石”。", title());
    Menus.press(phone, "FIRE");
    assertEquals(160, leader.getScore());
    assertEquals(1, Character.usageCounts[20]);
    assertEquals(1, Character.usageCounts[1]);
    // 五品陨铁 and 苍生石 have no rule: both are lost with the gold.
    Menus.press(phone, "FIRE", "DOWN", "FIRE", "UP", "FIRE", "FIRE", "RIGHT", "FIRE");
    assertTrue(phone.until(() -> "好像什么都没产生！".equals(title()), 80));
    assertEquals(0, Character.usageCounts[14] + Character.usageCounts[20]);
    assertEquals(160 - 50 - 100, leader.getScore());
  }

  /**
   * Any exception from reading the hidden field becomes an AssertionError, so a failed read fails
   * the test at that step.
   */
  private static String title() {
    try {
      return (String) Phone.hidden(BagMenu.class, "titleText");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
