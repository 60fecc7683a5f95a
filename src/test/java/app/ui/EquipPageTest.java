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
public class EquipPageTest {
  @Test
  public void takeOffAndPutOnTheSwordRefuseTheIronSwordBelowLevelFiveAndAnEmptySlot() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Character hero = GameEngine.players[0];
    int sword = hero.equipSlots[0];
    int attack = hero.vitals[5];
    synchronized (GameEngine.class) {
      Character.addItem(GameEntry.create(0, 5));   // 铁剑, level 5
    }
    Menus.openTab(phone, 1);
    assertEquals(104, BagMenu.state);
    Menus.press(phone, "FIRE", "FIRE");             // the weapon list, the worn 木剑 first
    assertEquals("卸下木剑！", Phone.hidden(BagMenu.class, "titleText"));
    assertEquals(-1, hero.equipSlots[0]);
    assertEquals(attack - 5, hero.vitals[5]);
    Menus.press(phone, "FIRE", "FIRE");
    assertEquals("装备木剑！", Phone.hidden(BagMenu.class, "titleText"));
    assertEquals(sword, hero.equipSlots[0]);
    assertEquals("the armour stays on", "布衣", Character.findItem(String.valueOf(hero.equipSlots[1])).getName());
    assertEquals(attack, hero.vitals[5]);
    Menus.press(phone, "FIRE", "FIRE", "RIGHT", "FIRE");
    assertEquals("等级不足，5级才可装备！", Phone.hidden(BagMenu.class, "titleText"));
    assertEquals(sword, hero.equipSlots[0]);
    Menus.press(phone, "FIRE", "SOFT2", "DOWN", "RIGHT", "FIRE");
    assertEquals("没有可用的装备！", Phone.hidden(BagMenu.class, "titleText"));
    // Back on the weapon slot, 木剑 taken off and the list closed, the swords leave the bag.
    Menus.press(phone, "FIRE", "LEFT", "UP", "FIRE", "FIRE", "FIRE", "SOFT2");
    assertEquals("卸下木剑！", Phone.hidden(BagMenu.class, "titleText"));
    synchronized (GameEngine.class) {
      Character.bagItems.values().removeIf(e -> ((GameEntry) e).getAttr2() == 0);
    }
    Menus.press(phone, "FIRE");
    assertEquals("没有可用的装备！", Phone.hidden(BagMenu.class, "titleText"));
  }
}
