package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class PoundToggleTest {
  @Test
  public void theHudCornerAndPoundToggleTheFieldModeButNotOnABlockedCell() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Character hero = GameEngine.hero;
    Actor follower = GameEngine.actors[1];
    assertEquals("the HUD's top-right panel shows", 0xFF408040, phone.screen().getPixel(440, 8));
    phone.tap(440, 8);
    assertEquals(13, hero.stats[3]);
    assertEquals(100, hero.stats[4]);
    assertFalse("the party hides", follower.hasFlags(16));
    synchronized (GameEngine.class) {
      hero.setPosition((short) 168, (short) 104);
    }
    phone.key("POUND");
    assertEquals("on the elder's cell the mode stays", 13, hero.stats[3]);
    synchronized (GameEngine.class) {
      hero.setPosition((short) 168, (short) 200);
    }
    phone.key("POUND");
    assertEquals(0, hero.stats[3]);
    assertEquals(50, hero.stats[4]);
    assertTrue(follower.hasFlags(16));
  }
}
