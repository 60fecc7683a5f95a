package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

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

    Assets.context.openFileOutput(GameEngine.CONFIG_STORE, 0).close();
    phone.pick(5, () -> BagMenu.active);
    phone.press("FIRE", () -> phone.activity.isFinishing());
    assertFalse(GameEngine.hasSave(GameEngine.CONFIG_STORE));
    assertNull(GameManager.game);
  }
}
