/*
 * Enters a battle, chooses attack, backs out of targeting, then chooses attack again. It moves the
 * target mark from the bandit to the wolf, confirms, and checks that only the wolf loses HP before
 * the next menu comes up.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J27: 攻 on the command menu, a target chosen (or backed out of), the hero walks up and hits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleAttackTest {
  @Test
  public void theHeroHitsTheChosenMonster() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    Actor bandit = BattleScene.monsterUnits[0];
    Actor wolf = BattleScene.monsterUnits[1];
    // The game thread runs under the GameEngine.class lock, so test writes to game state hold the
    // same lock.
    synchronized (GameEngine.class) {
      wolf.vitals[10] = 0; // no evading
    }
    BattleEnterTest.command(phone, 0);
    assertEquals("choosing a target", 1, BattleScene.subState);
    // SOFT2 backs out of target choice to the command menu (subState 0).
    phone.press("SOFT2", () -> BattleScene.subState == 0);
    BattleEnterTest.command(phone, 0);
    // The first monster is marked when targeting opens.
    assertTrue(bandit.hasIcon);
    phone.press("DOWN", () -> wolf.hasIcon);
    assertTrue("the wolf is marked", !bandit.hasIcon);
    phone.press("FIRE", () -> BattleScene.state == 6);
    // vitals[1] below vitals[2] means the wolf's HP is under its maximum.
    assertTrue("the wolf is hit", phone.until(() -> wolf.vitals[1] < wolf.vitals[2], 100));
    assertEquals(bandit.vitals[2], bandit.vitals[1]);
    // Waits for the next command menu, so the turn finishes before the test ends.
    BattleEnterTest.menu(phone);
  }
}
