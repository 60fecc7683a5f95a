package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
    TitleNewGameTest.pick(phone, 0);
    assertTrue(phone.until(() -> GameEngine.startPromptShown, 20));
    phone.key("FIRE");
    assertTrue(phone.until(() -> GameEngine.state == 4, 40));
    Intent intent = shadowOf(phone.activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://more-games.example/gamecms/go/jpgd", intent.getDataString());
  }
}
