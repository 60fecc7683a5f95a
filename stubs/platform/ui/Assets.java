package platform.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the port's runtime: the Android View that draws the shown screen at 480x320,
 * scaled to the view, and hands it keys and touches; and the static Context the runtime reads
 * assets through.
 */
public class Assets extends View {
  public static Context context;
  private static Assets view;

  public Assets(Context c) {
    super(c);
    context = c;
    view = this;
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  /** Makes sure the context is set. */
  public static void init() {
    if (context == null && view != null) {
      context = view.getContext();
    }
  }

  public static Assets current() {
    return view;
  }

  private float scale() {
    return getWidth() > 0 ? Math.min(getWidth() / 480f, getHeight() / 320f) : 1f;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Command screen = ScreenManager.shown;
    if (screen instanceof Painter) {
      canvas.save();
      canvas.scale(scale(), scale());
      ((Painter) screen).paint(new Graphics(canvas, 480, 320));
      canvas.restore();
    }
  }

  /** The phone key code for an Android key, 0 for none. */
  static int phoneKey(int keyCode) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP: return -1;
      case KeyEvent.KEYCODE_DPAD_DOWN: return -2;
      case KeyEvent.KEYCODE_DPAD_LEFT: return -3;
      case KeyEvent.KEYCODE_DPAD_RIGHT: return -4;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER: return -5;
      case KeyEvent.KEYCODE_SOFT_LEFT:
      case KeyEvent.KEYCODE_MENU: return -6;
      case KeyEvent.KEYCODE_SOFT_RIGHT:
      case KeyEvent.KEYCODE_BACK: return -7;
      case KeyEvent.KEYCODE_STAR: return '*';
      case KeyEvent.KEYCODE_POUND: return '#';
      default:
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9
            ? '0' + keyCode - KeyEvent.KEYCODE_0 : 0;
    }
  }

  private boolean key(int keyCode, boolean down) {
    int code = phoneKey(keyCode);
    Command screen = ScreenManager.shown;
    if (code == 0 || !(screen instanceof Painter)) {
      return false;
    }
    if (down) {
      ((Painter) screen).keyPressed(code);
    } else {
      ((Painter) screen).keyReleased(code);
    }
    return true;
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return key(keyCode, true) || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return key(keyCode, false) || super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    Command screen = ScreenManager.shown;
    if (screen instanceof Painter) {
      int x = (int) (e.getX() / scale());
      int y = (int) (e.getY() / scale());
      if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
        ((Painter) screen).pointerPressed(x, y);
      } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
        ((Painter) screen).pointerReleased(x, y);
      }
    }
    return true;
  }
}
