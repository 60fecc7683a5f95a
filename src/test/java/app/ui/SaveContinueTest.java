/*
 * Saves once from the system menu and continues that save from the title. The test moves the hero,
 * sets gold, a second hero's vital and a flag, adds an item and records these values, then saves
 * through entry 1. Afterwards it undoes every change, so the values seen after continuing can only
 * come from the store file.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import platform.ui.Assets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SaveContinueTest {
  @Test
  public void aFirstSaveIsContinuedFromTheTitle() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    synchronized (GameEngine.class) {
      GameEngine.hero.stats[8] += 48;
      GameEngine.players[0].setScore(1234);
      GameEngine.players[1].vitals[1] = 7;
      Character.addItem(GameEntry.create(2, 0));
      GameEngine.flags[7] = 5;
    }
    int x = GameEngine.hero.stats[8];
    int y = GameEngine.hero.stats[9];
    int items = Character.bagItems.size();
    SystemMenuTest.openMenu(phone);
    SystemMenuTest.tapEntry(phone, 1);
    assertTrue("保存成功", phone.until(() -> !GameEngine.noSave, 20));
    assertTrue(Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length() > 0);
    phone.frames(3);
    // The pixel at (100, 200) is read while the save prompt is up; tapping its confirm must change
    // that pixel, which shows the prompt has closed.
    int box = phone.screen().getPixel(100, 200);
    phone.tap(160, 210); // 确定
    assertTrue(phone.until(() -> phone.screen().getPixel(100, 200) != box, 20));
    synchronized (GameEngine.class) {
      GameEngine.hero.stats[8] -= 48;
      GameEngine.players[0].setScore(0);
      GameEngine.players[1].vitals[1] = 95;
      Character.bagItems.clear();
      GameEngine.flags[7] = 0;
    }

    SystemMenuTest.tapEntry(phone, 4);
    phone.frames(2);
    // Entry 4 and FIRE lead back to the title (state 2), where button 1 continues the save and
    // must bring the game to state 4 again.
    phone.press("FIRE", () -> GameEngine.state == 2);
    phone.pick(1, () -> GameEngine.state == 4);
    assertEquals(x, GameEngine.hero.stats[8]);
    assertEquals(y, GameEngine.hero.stats[9]);
    assertEquals(1234, GameEngine.players[0].getScore());
    assertEquals(7, GameEngine.players[1].vitals[1]);
    assertEquals(items, Character.bagItems.size());
    assertEquals(5, GameEngine.flags[7]);
  }
}
