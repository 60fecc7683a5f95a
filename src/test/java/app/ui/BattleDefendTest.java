/*
 * Checks that defend multiplies the hero's vitals[6] by 3/2 and that the boost does not stack.
 * After the first defend, the test waits for 云飞's next turn (state 5) and defends again, expecting
 * the same value.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** J30: 防 raises the hero's defence by half for 100 ticks; defending again does not stack. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class BattleDefendTest {
  @Test
  public void defendRaisesDefenceOnce() throws Exception {
    Phone phone = BattleEnterTest.enterBattle();
    Actor yunfei = BattleScene.heroUnits[0];
    int defence = yunfei.vitals[6];
    BattleEnterTest.command(phone, 3);
    assertEquals("the 防御 banner", 9, BattleScene.state);
    // With a defence of 40 this expects 60; the integer division rounds down, so 41 gives 61.
    assertEquals(defence * 3 / 2, yunfei.vitals[6]);
    // This choice is made on the next hero's menu; the wait after it runs until 云飞's next turn.
    BattleEnterTest.command(phone, 3);
    assertTrue("云飞's next turn", phone.until(() -> BattleScene.state == 5, 400));
    BattleEnterTest.command(phone, 3);
    assertEquals("not stacked", defence * 3 / 2, yunfei.vitals[6]);
  }
}
