/*
 * Exercises the system menu that SOFT1 opens on the field (menuOpen 108), and holds the openMenu
 * and tapEntry helpers that the save tests reuse. Help opens, and confirm there leaves the game as
 * it was; a back returns to the menu. Continue closes the menu. Return to the title first asks,
 * then on FIRE shows the title, and the field's media player must be released.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SystemMenuTest {
  static void openMenu(Phone phone) throws InterruptedException {
    phone.press("SOFT1", () -> GameEngine.menuOpen == 108);
    phone.frames(3);
  }

  /** Touches entry i: 继续游戏, 保存游戏, 声音, 帮助, 返回主菜单. */
  static void tapEntry(Phone phone, int i) throws InterruptedException {
    // Entries sit at x 240 and y 60 + 40 * i, so entry 0 is touched at y 60 and entry 4 at y 220.
    phone.tap(240, 60 + 40 * i);
  }

  @Test
  public void helpContinueAndReturnToTheTitle() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    openMenu(phone);
    tapEntry(phone, 3);
    assertTrue(phone.until(() -> GameEngine.backImage != null, 20));
    // The help page asks nothing: confirm leaves the game where it is.
    phone.key("FIRE");
    assertEquals(4, GameEngine.state);
    phone.press("SOFT2", () -> GameEngine.backImage == null);
    assertEquals(108, GameEngine.menuOpen);

    tapEntry(phone, 0);
    assertTrue(phone.until(() -> GameEngine.menuOpen == 0, 20));
    assertEquals(4, GameEngine.state);

    openMenu(phone);
    tapEntry(phone, 4);
    phone.frames(2);
    assertEquals("是否返回主菜单？ waits", 108, GameEngine.menuOpen);
    MediaPlayer field = SoundManager2.SoundPlayer.mediaPlayer;
    phone.press("FIRE", () -> GameEngine.state == 2);
    assertEquals(0, BagMenu.state);
    assertEquals("the title's music releases the field's", ShadowMediaPlayer.State.END, shadowOf(field).getState());
  }
}
