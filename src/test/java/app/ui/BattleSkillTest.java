package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J28: 技 (mode 121): a skill without the mana for it, a revive with nobody down, then 火球术. */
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
    assertEquals(0, yunfei.vitals[3]);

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
  }

  static boolean refused(String flag) {
    try {
      return (Boolean) Phone.hidden(BagMenu.class, flag);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
