package app.ui;

import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.util.Arrays;

/** Steps shared by the role menu and shop tests. */
final class Menus {
  /** The InputState masks of Phone.KEY_NAMES. */
  private static final int[] MASKS = {1, 2, 4, 8, 262144, 65536, 131072, 16384, 32768};

  /**
   * Presses each key once the loop has seen it up, and holds it until the loop has read it: a
   * press that Phone.key releases before the loop's next frame is lost on a busy machine.
   */
  static void press(Phone phone, String... names) throws InterruptedException {
    for (String name : names) {
      int i = Arrays.asList(Phone.KEY_NAMES).indexOf(name);
      int mask = i >= 0 ? MASKS[i] : InputState.maskForKey(name.charAt(0));
      int code = i >= 0 ? Phone.KEY_CODES[i] : KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
      phone.until(() -> !InputState.isHeld(mask), 40);
      phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      phone.until(() -> InputState.isHeld(mask) || (InputState.latestInput & mask) == 0, 40);
      phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      phone.frames(2);
    }
  }

  /** The field into the role menu, down to tab n, confirmed. */
  static void openTab(Phone phone, int n) throws InterruptedException {
    press(phone, "0");
    for (int i = 0; i < n; i++) {
      press(phone, "DOWN");
    }
    press(phone, "FIRE");
  }

  /** A BagMenu field the menu keeps to itself, such as the message it shows (titleText). */
  static Object get(String name) throws Exception {
    Field f = BagMenu.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }
}
