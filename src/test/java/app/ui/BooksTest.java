package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
public class BooksTest {
  @Test
  public void theElderGivesBooksThatAreListedAndConfirmOpensAndClosesTheText() throws Exception {
    Phone phone = new Phone();
    phone.toField();
    Menus.talkToElder(phone);
    Menus.openTab(phone, 6);
    assertEquals(110, BagMenu.state);
    assertArrayEquals(new String[] {"【华佗手记·上】", "【华佗手记·中】"}, (String[]) Phone.hidden(BagMenu.class, "labelNames"));
    Menus.press(phone, "DOWN", "FIRE");
    assertTrue(BagMenu.bookOpen);
    assertEquals(1, BagMenu.bookCursor[0]);
    Menus.press(phone, "FIRE");
    assertFalse(BagMenu.bookOpen);
  }
}
