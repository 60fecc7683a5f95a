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
    phone.frames(10);
    phone.key("FIRE");
    assertEquals("法力不足！", BattleEnterTest.hidden(BagMenu.class, "titleText"));
    assertTrue((Boolean) BattleEnterTest.hidden(BagMenu.class, "notEnoughMana"));
    assertNull(BagMenu.pendingData);
    phone.key("FIRE");
    synchronized (GameEngine.class) {
      yunfei.vitals[3] = 10;
    }
    phone.key("FIRE");
    phone.key("FIRE");
    assertTrue("火球术 lands", phone.until(() -> bandit.vitals[1] < bandit.vitals[2], 150));
    assertEquals(0, yunfei.vitals[3]);

    // 月儿's turn: 还魂咒 (third in her list) with nobody down is refused.
    BattleEnterTest.command(phone, 1);
    phone.frames(10);
    phone.key("DOWN");
    phone.key("DOWN");
    phone.key("FIRE");
    assertTrue("no revive target", (Boolean) BattleEnterTest.hidden(BagMenu.class, "equipBlocked"));
    assertNull(BagMenu.pendingData);
    phone.key("FIRE");
    phone.key("SOFT2");
    BattleEnterTest.menu(phone);
  }
}
