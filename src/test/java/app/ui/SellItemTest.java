/*
 * Sells from the bag tab of the role menu. The potion stack is set to 8, one entry is taken out of
 * equippedItems and a sword is added. Selling one potion is refused once at the confirm prompt and
 * then accepted, paying 8 / 4, which is 2 in integer division. Selling the only sword must drop it
 * from bagItems and leave category list 1 empty.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SellItemTest {
  @Test
  public void sellingAfterYesPaysAQuarterOfTheStackAndTheLastSwordLeavesTheBag() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    GameEntry potion = Character.findItem(String.valueOf(GameEntry.packCode(1, 33)));
    GameEntry sword = GameEntry.create(0, 5);
    synchronized (GameEngine.class) {
      Character.equippedItems.remove(String.valueOf(GameEntry.packCode(1, 34)));
      potion.values[2] = 8;
      Character.addItem(sword);
    }
    int gold = GameEngine.players[0].getScore();
    Menus.openTab(phone, 2);
    Menus.press(phone, "STAR", "STAR", "FIRE", "DOWN", "FIRE");   // 道具: 金疮药, 卖出
    assertEquals("确定卖出？", Phone.hidden(BagMenu.class, "titleText"));
    Menus.press(phone, "SOFT2");
    assertEquals("否 keeps it", 8, potion.getCount());
    // This round of presses accepts the sale, so the count must fall by one, from 8 to 7.
    Menus.press(phone, "FIRE", "DOWN", "FIRE", "FIRE");
    assertEquals(7, potion.getCount());
    assertEquals(gold + 8 / 4, GameEngine.players[0].getScore());

    Menus.press(phone, "POUND", "POUND", "POUND", "FIRE", "DOWN", "FIRE", "FIRE");   // 武器: 铁剑
    assertFalse(Character.bagItems.containsKey(String.valueOf(sword.getFlags())));
    assertEquals(0, ((java.util.Vector) ((java.util.Vector[]) Phone.hidden(BagMenu.class, "categoryItems"))[1]).size());
  }
}
