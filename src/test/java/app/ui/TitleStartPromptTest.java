/*
 * Picks the first title button, which must raise the start prompt. Answering yes must start the
 * game (state 4) and leave a recorded VIEW intent for the more-games page, which the Robolectric
 * shadow keeps instead of launching.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleStartPromptTest {
  @Test
  public void yesOpensMoreGamesThenTheGameStarts() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    phone.pick(0, () -> GameEngine.startPromptShown);
    phone.press("FIRE", () -> GameEngine.state == 4);
    Intent intent = shadowOf(phone.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://more-games.example/gamecms/go/jpgd", intent.getDataString());
  }
}
