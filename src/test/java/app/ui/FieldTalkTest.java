package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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
public class FieldTalkTest {
  @Test
  public void fireNextToTheElderPlaysItsCutsceneAndShowsItsTextUntilFireAgain() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Actor elder = GameEngine.getActor(14);
    phone.key("FIRE");
    assertEquals("far from the elder FIRE does nothing", 4, GameEngine.state);
    FieldWalkTest.hold(phone, KeyEvent.KEYCODE_DPAD_UP, 40);
    assertSame(elder, GameEngine.selectedActor);
    phone.key("FIRE");
    assertEquals(8, GameEngine.state);
    assertEquals("年轻人，村东的妖狼又出来伤人了，你去看看吧。", GameEngine.textOf(GameEngine.currentSet));
    // The elder's key frames: up, back, and the track ends.
    assertTrue(phone.until(() -> elder.stats[9] < 104, 20));
    assertTrue(phone.until(() -> elder.animIndex < 0, 40));
    assertEquals(104, elder.stats[9]);
    phone.key("FIRE");
    assertEquals(4, GameEngine.state);
  }
}
