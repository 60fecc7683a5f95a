/*
 * Deletes the game store before saving and expects the save to fail. The pixel at (100, 200) must
 * change from its field colour as the failure prompt appears. Afterwards no save may exist and
 * noSave must still be true.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class SaveFailTest {
  @Test
  public void withoutTheStoreSavingFailsAndWritesNothing() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    synchronized (GameEngine.class) {
      GameEngine.deleteStore(GameEngine.GAME_STORE);
    }
    SystemMenuTest.openMenu(phone);
    int field = phone.screen().getPixel(100, 200);
    SystemMenuTest.tapEntry(phone, 1);
    assertTrue("保存失败 shows", phone.until(() -> phone.screen().getPixel(100, 200) != field, 20));
    assertFalse(GameEngine.hasSave(GameEngine.GAME_STORE));
    assertTrue(GameEngine.noSave);
  }
}
