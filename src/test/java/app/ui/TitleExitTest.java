/*
 * Picks button 5 on the title to reach the exit prompt. Declining must keep the activity running.
 * Confirming, after a config file has been written, must finish the activity, delete that file,
 * clear GameManager.game and end the single game loop thread. A fresh Phone must then run exactly
 * one loop, so no thread survives from the earlier start.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import platform.ui.Assets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class TitleExitTest {
  @Test
  public void exitAsksThenEndsTheProgram() throws Exception {
    Phone phone = new Phone();
    phone.toTitle();
    // 是否退出游戏
    phone.pick(5, () -> BagMenu.active);
    phone.press("SOFT2", () -> !BagMenu.active);
    assertFalse(phone.activity.isFinishing());

    // An empty config file is created so the test can see that confirming the exit deletes it.
    Assets.context.openFileOutput(GameEngine.CONFIG_STORE, 0).close();
    phone.pick(5, () -> BagMenu.active);
    List<Thread> loops = loops();
    assertEquals(1, loops.size());
    phone.press("FIRE", () -> phone.activity.isFinishing());
    assertFalse(GameEngine.hasSave(GameEngine.CONFIG_STORE));
    assertNull(GameManager.game);
    // The loop that was running ends; a later start runs exactly one.
    loops.get(0).join(2000);
    assertFalse(loops.get(0).isAlive());
    new Phone().frames(5);
    assertEquals(1, loops().size());
  }

  /** The threads inside GameEngine.run(), the game's loop. */
  private static List<Thread> loops() {
    // A thread counts as a loop when any frame of its current stack is GameEngine.run, so each
    // running loop is found whatever it is calling at that moment.
    return Thread.getAllStackTraces().keySet().stream()
        .filter(t -> t.isAlive() && Arrays.stream(t.getStackTrace()).anyMatch(f ->
            f.getClassName().equals(GameEngine.class.getName()) && f.getMethodName().equals("run")))
        .collect(Collectors.toList());
  }
}
