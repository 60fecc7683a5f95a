package app.ui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J26: the turn gauges fill, the heroes' turns come first, then the monsters act on their own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleTurnTest {
  @Test
  public void theMonstersActOnTheirTurns() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    Actor[] heroes = BattleScene.heroUnits;
    int full = heroes[0].vitals[1] + heroes[1].vitals[1];
    // Both heroes defend; the wolf (speed 14) and the bandit (10) then fill their gauges and attack.
    BattleEnterTest.command(phone, 3);
    BattleEnterTest.command(phone, 3);
    assertTrue("a monster's turn", phone.until(() -> BattleScene.state == 3 || BattleScene.state == 4, 200));
    assertTrue("a hero is hurt", phone.until(() -> heroes[0].vitals[1] + heroes[1].vitals[1] < full, 200));

    // Hurt to half, the wolf (AI type 1) casts its one-shot skill, entry 14 (撕咬), on a 30% roll.
    FightEnemy wolf = (FightEnemy) BattleScene.monsterUnits[1];
    boolean oneShot = false;
    synchronized (GameEngine.class) {
      wolf.vitals[1] = wolf.vitals[2] / 2;
      for (int i = 0; i < 40 && !oneShot; i++) {
        int[] action = wolf.findTarget();
        oneShot = action[0] == 1 && action[1] == 10 && action[5] == 2;
      }
    }
    assertTrue(oneShot);
  }
}
