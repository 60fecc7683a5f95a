/*
 * Buys in the shop that one back from the field opens (state 107). The leader starts with 200
 * gold. Each purchase needs UP to raise the quantity before confirming, so the first confirm at
 * quantity 0 buys nothing. The wooden sword leaves 200 - 50 = 150. Two potions at 20 leave 150 -
 * 40 = 110 and raise the stack to 5. The iron sword at 300 is refused with the gold warning.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ShopTest {
  @Test
  public void buyASwordAndTwoPotionsWithGoldButNotWhatCostsMoreThanThePartyHas() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Character leader = GameEngine.players[0];
    GameEntry potion = Character.findItem(String.valueOf(GameEntry.packCode(1, 33)));
    Menus.press(phone, "SOFT2");
    assertEquals(107, BagMenu.state);
    Menus.press(phone, "FIRE", "FIRE");                     // 木剑 (50), a quantity of 0 buys nothing
    assertEquals(200, leader.getScore());
    Menus.press(phone, "UP", "FIRE");
    assertEquals(150, leader.getScore());
    assertEquals(3, Character.bagItems.size());
    Menus.press(phone, "RIGHT", "RIGHT", "RIGHT", "RIGHT", "FIRE", "UP", "UP", "FIRE");   // 金疮药 (20) x2
    assertEquals(110, leader.getScore());
    assertEquals(5, potion.getCount());
    Menus.press(phone, "LEFT", "LEFT", "FIRE", "UP", "FIRE");                            // 铁剑 (300)
    assertTrue("金币不足！", (Boolean) Phone.hidden(BagMenu.class, "craftWarning"));
    assertEquals(110, leader.getScore());
    Menus.press(phone, "SOFT2");
    // The first back only clears the warning; two more backs are needed to leave the menu for the
    // field.
    assertFalse((Boolean) Phone.hidden(BagMenu.class, "craftWarning"));
    Menus.press(phone, "SOFT2", "SOFT2");
    assertEquals(0, GameEngine.menuOpen);
    assertEquals(4, GameEngine.state);
  }
}
