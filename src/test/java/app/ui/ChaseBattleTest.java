package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class ChaseBattleTest {
  @Test
  public void theWolfChasesTheHeroInItsZoneAndItsTouchStartsBattle30() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Actor wolf = GameEngine.getActor(11);
    phone.frames(20);
    assertEquals("the hero is far: no chase", 4, GameEngine.state);
    synchronized (GameEngine.class) {
      GameEngine.hero.setPosition((short) 450, (short) 380);
    }
    assertTrue("the wolf notices the hero", phone.until(() -> wolf.stats[3] == 13, 10));
    assertTrue(phone.until(() -> GameEngine.state == 6, 60));
    assertSame(GameEngine.getActor(30), BattleScene.currentScene);
  }
}
