/*
 * Checks that a new game asks before removing an existing save. With no save, the field is reached
 * at once. The test then adds 48 to the hero's stats[8], writes a save, clears noSave and switches
 * to scene 2 before picking on the title. Declining the delete prompt keeps the store file.
 * Confirming starts the field at the original x, empties the store file and sets noSave again.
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
public class TitleNewGameTest {
  @Test
  public void newGameAsksBeforeItDeletesASave() throws Exception {
    Phone phone = new Phone();
    // Without a save a new game starts at once.
    phone.toField();
    int startX = GameEngine.hero.stats[8];
    synchronized (GameEngine.class) {
      GameEngine.hero.stats[8] += 48;
      GameEngine.writeSave(GameEngine.GAME_STORE);
      GameEngine.noSave = false;
      GameEngine.setScene((byte) 2);
    }
    phone.pick(0, () -> BagMenu.deleteSaveOpen);
    phone.press("SOFT2", () -> !BagMenu.deleteSaveOpen);
    assertEquals(2, GameEngine.state);
    assertTrue(Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length() > 0);

    phone.pick(0, () -> BagMenu.deleteSaveOpen);
    phone.press("FIRE", () -> GameEngine.state == 4);
    assertEquals(startX, GameEngine.hero.stats[8]);
    assertEquals(0, Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length());
    assertTrue("a deleted save can't be continued", GameEngine.noSave);
  }
}
