/*
 * Drives the item list in battle. stack finds a bag entry by name. pick opens 物, moves to the
 * named row and confirms. The test checks that a potion on a full-HP hero is refused with no count
 * change, that it heals a hurt hero and is used up, and that 还魂丹 is refused with nobody down.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J29: 物 (mode 122): 金疮药 on a hero at full HP is refused, on a hurt one it heals; 还魂丹 needs a hero down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleItemTest {
  /**
   * Returns the first equippedItems entry with that name, or null if none matches.
   */
  static GameEntry stack(String name) {
    for (Object e : Character.equippedItems.values()) {
      if (((GameEntry) e).getName().equals(name)) {
        return (GameEntry) e;
      }
    }
    return null;
  }

  /** Opens the item list, moves the cursor (it keeps its row between turns) to the named item, confirms. */
  static void pick(Phone phone, String name) throws Exception {
    BattleEnterTest.command(phone, 2);
    BattleEnterTest.listUp(phone);
    String[] titles = (String[]) Phone.hidden(BagMenu.class, "hintTitles");
    byte[] cursor = (byte[]) Phone.hidden(BagMenu.class, "enemyScroll");
    // The row under the cursor is cursor[1] * cursor[3] + cursor[0] + cursor[8]; with 1, 4, 2 and
    // 0 it is row 6. The loop stops after titles.length presses, even if the name is never
    // reached.
    for (int i = 0; i < titles.length && !titles[cursor[1] * cursor[3] + cursor[0] + cursor[8]].equals(name); i++) {
      int row = cursor[1] * cursor[3] + cursor[0] + cursor[8];
      // Each press waits until the row index changes.
      phone.press("DOWN", () -> cursor[1] * cursor[3] + cursor[0] + cursor[8] != row);
    }
    // The wait also ends on a refusal, since a refused item keeps the list in mode 122.
    phone.press("FIRE", () -> BagMenu.state != 122 || BattleSkillTest.refused("equipBlocked"));
  }

  @Test
  public void aPotionHealsOnlyAHurtHero() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    Actor yunfei = BattleScene.heroUnits[0];
    GameEntry potions = stack("金疮药");
    assertEquals("the starting potions are in the bag", 3, potions.getCount());
    pick(phone, "金疮药");
    // This FIRE picks the target hero.
    phone.press("FIRE", () -> BattleScene.state != 5);
    assertTrue(phone.until(() -> BattleScene.state == 11, 60));
    // Event type 1 goes with the 气血值已满 notice.
    assertEquals("气血值已满", 1, Phone.hidden(BattleScene.class, "battleEventType"));
    phone.press("FIRE", () -> BattleScene.state != 11);
    assertEquals(3, potions.getCount());

    synchronized (GameEngine.class) {
      // 50 HP, so a heal to 100 shows the potion restored 50.
      yunfei.vitals[1] = 50;
    }
    pick(phone, "金疮药");
    phone.press("FIRE", () -> BattleScene.state != 5);
    assertTrue("healed by 50", phone.until(() -> yunfei.vitals[1] == 100 && potions.getCount() == 2, 100));

    // 月儿's turn: 还魂丹 with nobody down is refused.
    synchronized (GameEngine.class) {
      // The entry is added inside the lock, like the other writes to game state.
      Character.storeItem(GameEntry.create(1, 35));
    }
    pick(phone, "还魂丹");
    assertTrue("no revive target", (Boolean) Phone.hidden(BagMenu.class, "equipBlocked"));
    // A refused pick queues no item use.
    assertNull(BagMenu.pendingData);
  }
}
