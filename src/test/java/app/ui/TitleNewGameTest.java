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
  static void pick(Phone phone, int entry) throws InterruptedException {
    for (int i = 0; i < 12 && BagMenu.cursorState[0] != entry; i++) {
      phone.key("RIGHT");
    }
    phone.key("FIRE");
  }

  @Test
  public void newGameAsksBeforeItDeletesASave() throws Exception {
    Phone phone = new Phone();
    // Without a save a new game starts at once; the start prompt's no begins play.
    phone.toField();
    assertEquals(4, GameEngine.state);
    int startX = GameEngine.hero.stats[8];
    synchronized (GameEngine.class) {
      GameEngine.hero.stats[8] += 48;
      GameEngine.writeSave(GameEngine.GAME_STORE);
      GameEngine.noSave = false;
      GameEngine.setScene((byte) 2);
    }
    pick(phone, 0);
    assertTrue(phone.until(() -> BagMenu.deleteSaveOpen, 20));
    phone.key("SOFT2");
    assertTrue(phone.until(() -> !BagMenu.deleteSaveOpen, 20));
    assertEquals(2, GameEngine.state);
    assertTrue(Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length() > 0);

    pick(phone, 0);
    assertTrue(phone.until(() -> BagMenu.deleteSaveOpen, 20));
    phone.key("FIRE");
    assertTrue(phone.until(() -> GameEngine.state == 4, 40));
    assertEquals(startX, GameEngine.hero.stats[8]);
    assertEquals(0, Assets.context.getFileStreamPath(GameEngine.GAME_STORE).length());
    assertTrue("a deleted save can't be continued", GameEngine.noSave);
  }
}
