/*
 * Checks that a spawner brings a beaten wolf back to where it started. The spawner's counter
 * vitals[27] stays 0 while the wolf is present. The test clears flag 24, moves the wolf to (600,
 * 300) and sets the counter to 1190, 10 below the period in vitals[29]. The wolf's flag 16 must be
 * off after three frames and back within 20. The wolf must then stand at (520, 360) again, and the
 * counter must reset to 0.
 */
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
public class SpawnRespawnTest {
  @Test
  public void aBeatenWolfComesBackWhereItStartedAfterTheSpawnersMinute() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Actor wolf = GameEngine.getActor(11);
    Actor spawner = GameEngine.getActor(15);
    assertEquals("one minute of 50 ms ticks", 1200, spawner.vitals[29]);
    phone.frames(5);
    assertEquals("no count while the wolf is there", 0, spawner.vitals[27]);
    synchronized (GameEngine.class) {
      // Beaten, as GameEngine.releaseContact leaves it; the minute nearly over.
      wolf.clearFlags(24);
      wolf.setPosition((short) 600, (short) 300);
      spawner.vitals[27] = 1190;
    }
    phone.frames(3);
    assertFalse(wolf.hasFlags(16));
    assertTrue(phone.until(() -> wolf.hasFlags(16), 20));
    assertEquals(520, wolf.stats[8]);
    assertEquals(360, wolf.stats[9]);
    assertEquals(0, spawner.vitals[27]);
  }
}
