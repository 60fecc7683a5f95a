package app.ui;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Steps shared by the role menu and shop tests. A busy machine may run the game loop less often
 * than Phone's frames pass, so these wait for the loop itself: a key goes down once the loop has
 * seen it up, comes up once the loop has read it, and one more whole frame runs after that.
 */
final class Menus {
  /** The InputState masks of Phone.KEY_NAMES. */
  private static final int[] MASKS = {1, 2, 4, 8, 262144, 65536, 131072, 16384, 32768};

  /** Phone.toField with these presses: a new game, past the start prompt, on the field. */
  static void field(Phone phone) throws Exception {
    phone.toTitle();
    press(phone, "RIGHT", "FIRE");
    phone.until(() -> GameEngine.startPromptShown, 100);
    press(phone, "SOFT2");
    assertTrue(phone.until(() -> GameEngine.state == 4, 100));
  }

  static void press(Phone phone, String... names) throws Exception {
    for (String name : names) {
      int i = Arrays.asList(Phone.KEY_NAMES).indexOf(name);
      int mask = i >= 0 ? MASKS[i] : InputState.maskForKey(name.charAt(0));
      int code = i >= 0 ? Phone.KEY_CODES[i] : KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
      phone.until(() -> !InputState.isHeld(mask), 40);
      phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      phone.until(() -> InputState.isHeld(mask) || (InputState.latestInput & mask) == 0, 40);
      phone.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      frame(phone);
    }
  }

  /** Waits for the loop to run one whole frame: it reads one queued input state a frame. */
  static void frame(Phone phone) throws Exception {
    Field head = InputState.class.getDeclaredField("historyHead");
    Field tail = InputState.class.getDeclaredField("historyTail");
    Field history = InputState.class.getDeclaredField("history");
    head.setAccessible(true);
    tail.setAccessible(true);
    history.setAccessible(true);
    synchronized (GameEngine.class) {
      int at = head.getInt(null);
      ((int[]) history.get(null))[at] = InputState.latestInput;
      head.setInt(null, (at + 1) % 6);
    }
    phone.until(() -> {
      try {
        return head.getInt(null) == tail.getInt(null);
      } catch (IllegalAccessException e) {
        throw new AssertionError(e);
      }
    }, 40);
    synchronized (GameEngine.class) {
      // the loop holds this lock while a frame runs: here that frame has ended
    }
  }

  /** The field into the role menu, down to tab n, confirmed. */
  static void openTab(Phone phone, int n) throws Exception {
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
