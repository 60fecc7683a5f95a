/*
 * Checks escape in both battle modes. escapeOnLuckyRolls moves to 逃, seeds the game's random
 * source and confirms. With vitals[24] set to 1 the battle goes on (result 100). With it at 0 the
 * result is 103, the field returns (state 4) and flags[8] becomes 2.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J31: 逃 never works in a battle of mode 1; in mode 0 it works on a lucky roll, back to the field. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleEscapeTest {
  /** 逃 on the menu with the game's dice set so that the next twelve 30% rolls all succeed. */
  static void escapeOnLuckyRolls(Phone phone) throws Exception {
    BattleEnterTest.menu(phone);
    byte[] cursor = (byte[]) Phone.hidden(BagMenu.class, "actionBytes");
    // 逃 is index 4, the last of the five commands.
    phone.press("LEFT", () -> cursor[0] == 4);
    synchronized (GameEngine.class) {
      // The seed is set just before confirming, so the escape roll is the next value drawn.
      Tools.random.setSeed(3117744);
    }
    phone.press("FIRE", () -> BagMenu.state != 120);
  }

  @Test
  public void escapeLeavesTheBattleUnlessForbidden() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    synchronized (GameEngine.class) {
      // Puts the battle in mode 1, where escape is forbidden.
      BattleScene.currentScene.vitals[24] = 1;
    }
    // The same seeded rolls are used here, so only the mode decides the outcome.
    escapeOnLuckyRolls(phone);
    assertEquals("逃跑失败", 100, BattleScene.result);
    synchronized (GameEngine.class) {
      BattleScene.currentScene.vitals[24] = 0;
    }
    escapeOnLuckyRolls(phone);
    assertEquals("逃跑成功", 103, BattleScene.result);
    assertTrue("back on the field", phone.until(() -> GameEngine.state == 4, 100));
    assertEquals(2, GameEngine.flags[8]);
  }
}
