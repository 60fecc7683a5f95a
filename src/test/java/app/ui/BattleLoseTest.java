/*
 * Forces a loss: every hero has 1 HP and no evasion, and the test defends turn after turn until
 * the result leaves 100. It then expects 101, the lost-battle scene (state 5), flags[8] set to 2,
 * and FIRE going on to the title (state 2).
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J33: every hero down on the first wipe (the sceneManager path): 战斗失败, the lost-battle scene, the title. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleLoseTest {
  @Test
  public void aWipeLosesTheBattle() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    BattleEnterTest.menu(phone);
    synchronized (GameEngine.class) {
      // flags[unlockSlot] is not unlockValue: checkBattleEnd asks GameEngine.sceneManager.
      GameEngine.unlockValue = 1;
      for (Actor a : BattleScene.heroUnits) {
        a.vitals[1] = 1;
        a.vitals[10] = 0; // no evading
      }
    }
    // At most ten rounds; each one defends and then waits for the next menu or for the battle to
    // end.
    for (int i = 0; i < 10 && BattleScene.result == 100; i++) {
      BattleEnterTest.command(phone, 3);
      phone.until(() -> BattleScene.state == 5 || BattleScene.result != 100, 300);
    }
    assertEquals(101, BattleScene.result);
    assertTrue("the lost-battle scene", phone.until(() -> GameEngine.state == 5, 60));
    assertEquals(2, GameEngine.flags[8]);
    // FIRE leaves the lost-battle scene for the title.
    phone.press("FIRE", () -> GameEngine.state == 2);
  }
}
