package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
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
  /** Presses key until done holds: a press the loop missed under load is pressed again. */
  static void press(Phone phone, String key, BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 3 && !done.getAsBoolean(); i++) {
      phone.key(key);
      phone.until(done, 10);
    }
    assertTrue(key, done.getAsBoolean());
  }

  /** Moves the title cursor to entry and confirms it until done holds. */
  static void pick(Phone phone, int entry, BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 12 && BagMenu.cursorState[0] != entry; i++) {
      phone.key("RIGHT");
    }
    press(phone, "FIRE", done);
  }

  /** A new game from the title: the start prompt's no begins play. */
  static void toField(Phone phone) throws InterruptedException {
    phone.toTitle();
    pick(phone, 0, () -> GameEngine.startPromptShown);
    press(phone, "SOFT2", () -> GameEngine.state == 4);
  }

  @Test
  public void newGameAsksBeforeItDeletesASave() throws Exception {
    Phone phone = new Phone();
    // Without a save a new game starts at once.
    toField(phone);
    int startX = GameEngine.hero.stats[8];
    synchronized (GameEngine.class) {
      GameEngine.hero.stats[8] += 48;
      GameEngine.writeSave(GameEngine.GAME_STORE);
      GameEngine.noSave = false;
      GameEngine.setScene((byte) 2);
    }
    pick(phone, 0, () -> BagMenu.deleteSaveOpen);
    press(phone, "SOFT2", () -> !BagMenu.deleteSaveOpen);
    assertEquals(2, GameEngine.state);
    assertTrue(Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length() > 0);

    pick(phone, 0, () -> BagMenu.deleteSaveOpen);
    press(phone, "FIRE", () -> GameEngine.state == 4);
    assertEquals(startX, GameEngine.hero.stats[8]);
    assertEquals(0, Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length());
    assertTrue("a deleted save can't be continued", GameEngine.noSave);
  }
}
