package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J32: both monsters beaten: experience, gold, drops, 云飞 reaches level 2 and learns 疾风剑, back to the field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleWinTest {
  @Test
  public void victoryRewardsAndReturns() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    Character yunfei = (Character) BattleScene.heroUnits[0];
    int gold = GameEngine.players[0].getScore();
    int twigs = Character.usageCounts[1];
    BattleEnterTest.menu(phone);
    synchronized (GameEngine.class) {
      for (Actor a : BattleScene.monsterUnits) {
        a.vitals[1] = 1;
        a.vitals[10] = 0; // no evading
      }
    }
    BattleEnterTest.command(phone, 0);
    phone.press("FIRE", () -> BattleScene.state != 5);
    BattleEnterTest.command(phone, 0);
    phone.press("FIRE", () -> BattleScene.state != 5);
    assertTrue("won", phone.until(() -> BattleScene.state == 7, 100));
    assertEquals(102, BattleScene.result);
    assertEquals("level 2", 2, yunfei.vitals[16]);
    assertTrue("疾风剑 learned", yunfei.skills[3].getCount() > 0);
    assertEquals("the wolf's 灵木枝", twigs + 1, Character.usageCounts[1]);
    assertTrue("gold", GameEngine.players[0].getScore() >= gold + 20);
    for (int i = 0; i < 8 && GameEngine.state == 6; i++) {
      phone.key("FIRE");
      phone.until(() -> GameEngine.state != 6, 5);
    }
    assertEquals("back on the field", 4, GameEngine.state);
    assertEquals(1, GameEngine.flags[8]);
    assertEquals(500, GameEngine.hero.stats[8]);
    assertFalse("the wolf is gone", GameEngine.getActor(11).hasFlags(8));
  }
}
