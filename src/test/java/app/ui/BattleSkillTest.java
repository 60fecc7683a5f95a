package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J28: 技 (mode 121): a skill without the mana for it, 火球术, a revive with nobody down, 治愈术. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleSkillTest {
  @Test
  public void aFireballCostsManaAndHurts() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    Actor yunfei = BattleScene.heroUnits[0];
    Actor bandit = BattleScene.monsterUnits[0];
    BattleEnterTest.menu(phone);
    synchronized (GameEngine.class) {
      yunfei.vitals[3] = 9;
    }
    BattleEnterTest.command(phone, 1);
    BattleEnterTest.listUp(phone);
    phone.press("FIRE", () -> refused("notEnoughMana"));
    assertEquals("法力不足！", Phone.hidden(BagMenu.class, "titleText"));
    assertNull(BagMenu.pendingData);
    phone.press("FIRE", () -> !refused("notEnoughMana"));
    synchronized (GameEngine.class) {
      yunfei.vitals[3] = 10;
    }
    phone.press("FIRE", () -> BattleScene.subState == 1);
    phone.press("FIRE", () -> BattleScene.state != 5);
    assertTrue("火球术 lands", phone.until(() -> bandit.vitals[1] < bandit.vitals[2], 150));
    assertTrue("its mana is charged", phone.until(() -> yunfei.vitals[3] == 0, 150));

    // 月儿's turn: 还魂咒 (third in her list) with nobody down is refused.
    BattleEnterTest.command(phone, 1);
    BattleEnterTest.listUp(phone);
    byte[] cursor = (byte[]) Phone.hidden(BagMenu.class, "targetScroll");
    phone.press("DOWN", () -> cursor[1] * cursor[3] + cursor[0] + cursor[8] == 1);
    phone.press("DOWN", () -> cursor[1] * cursor[3] + cursor[0] + cursor[8] == 2);
    phone.press("FIRE", () -> refused("equipBlocked"));
    assertNull(BagMenu.pendingData);
    phone.press("FIRE", () -> !refused("equipBlocked"));
    phone.press("SOFT2", () -> BagMenu.state == 120);

    // 治愈术 (first in her list) on both heroes costs its 12 mana once, not once a target.
    Actor yueer = BattleScene.heroUnits[1];
    int mana = yueer.vitals[3];
    BattleEnterTest.command(phone, 1);
    BattleEnterTest.listUp(phone);
    byte[] list = (byte[]) Phone.hidden(BagMenu.class, "targetScroll");
    phone.press("UP", () -> list[1] * list[3] + list[0] + list[8] == 0);
    phone.press("FIRE", () -> BattleScene.subState == 1);
    phone.press("FIRE", () -> BattleScene.state != 5);
    assertTrue("治愈术 is charged", phone.until(() -> yueer.vitals[3] < mana, 300));
    assertEquals(mana - 12, yueer.vitals[3]);
  }

  static boolean refused(String flag) {
    try {
      return (Boolean) Phone.hidden(BagMenu.class, flag);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
