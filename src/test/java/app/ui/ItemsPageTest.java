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
public class ItemsPageTest {
  @Test
  public void useAPotionEquipAStaffShowAKeyItemAndTheRefusals() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Character hero = GameEngine.players[0];
    GameEntry potion = Character.findItem(String.valueOf(GameEntry.packCode(1, 33)));
    GameEntry staff = GameEntry.create(0, 7);
    synchronized (GameEngine.class) {
      Character.equippedItems.remove(String.valueOf(GameEntry.packCode(1, 34)));   // 回气丹 aside
      Character.addItem(staff);
      Character.addItem(GameEntry.create(0, 6));                                  // 铁甲, level 5
      Character.storeItem(GameEntry.create(1, 38));                               // 村长令牌
    }
    Menus.openTab(phone, 2);
    assertEquals(103, BagMenu.state);
    Menus.press(phone, "STAR", "STAR");                     // 道具: the 金疮药 alone
    Menus.press(phone, "FIRE", "FIRE", "FIRE");             // 使用 on hero 1
    assertEquals("气血值已满", Phone.hidden(BagMenu.class, "titleText"));
    synchronized (GameEngine.class) {
      hero.vitals[1] = 20;
    }
    Menus.press(phone, "FIRE", "FIRE", "FIRE", "FIRE");
    assertEquals(70, hero.vitals[1]);
    assertEquals(2, potion.getCount());

    Menus.press(phone, "POUND", "POUND", "POUND");          // 武器: the 法杖
    Menus.press(phone, "FIRE", "FIRE", "FIRE");             // 穿上 on hero 1
    assertEquals("职业不匹配！", Phone.hidden(BagMenu.class, "titleText"));
    Menus.press(phone, "FIRE", "FIRE", "FIRE", "DOWN", "FIRE");
    assertEquals("成功穿上装备！", Phone.hidden(BagMenu.class, "titleText"));
    assertEquals(staff.getFlags(), GameEngine.players[1].equipSlots[0]);

    Menus.press(phone, "FIRE", "POUND", "FIRE", "FIRE", "FIRE");  // 防具: 铁甲 on hero 1
    assertEquals("等级不够，5等级可穿", Phone.hidden(BagMenu.class, "titleText"));
    Menus.press(phone, "FIRE", "STAR", "STAR", "STAR", "FIRE");   // 重要物品: its info
    assertTrue((Boolean) Phone.hidden(BagMenu.class, "itemInfoShown"));
  }
}
