package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class FieldWalkTest {
  /** Holds a key down for n frames. */
  static void hold(Phone phone, int code, int n) throws InterruptedException {
    phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    phone.frames(n);
    phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    phone.frames(2);
  }

  @Test
  public void theLeaderWalksUntilTheElderAndTheWallStopIt() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Character hero = GameEngine.hero;
    Actor follower = GameEngine.actors[1];
    assertEquals(248, hero.stats[9]);
    // Up the path: the elder (168,104) stands in the way, one cell above where the hero stops.
    hold(phone, KeyEvent.KEYCODE_DPAD_UP, 40);
    assertEquals(168, hero.stats[8]);
    assertEquals(116, hero.stats[9]);
    assertTrue("the follower trails behind", follower.stats[9] > hero.stats[9] && follower.stats[9] < 160);
    assertEquals("the camera stops at the map's top", 0, GameEngine.mapOffsetY);
    // Left ('4'): the wall on the map's edge column (x < 16) stops it.
    hold(phone, KeyEvent.KEYCODE_4, 40);
    assertEquals(18, hero.stats[8]);
    assertEquals(0, GameEngine.mapOffsetX);
    assertEquals(116, hero.stats[9]);
  }
}
