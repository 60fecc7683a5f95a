package platform.ui;

import android.app.Activity;

/**
 * Stand-in for the port's runtime: the MIDP Display. There is one screen at a time; Assets draws it.
 */
public class ScreenManager {
  private static final ScreenManager display = new ScreenManager();
  static volatile Command shown;

  public static ScreenManager of(Activity midlet) {
    // The argument is ignored; one shared instance serves every caller.
    return display;
  }

  public Command current() {
    return shown;
  }

  public void show(Command screen) {
    Command old = shown;
    if (old == screen) {
      return;
    }
    if (old != null) {
      old.hideNotify();
    }
    shown = screen;
    if (screen != null) {
      screen.showNotify();
    }
    Assets view = Assets.current();
    if (view != null) {
      view.postInvalidate();
    }
  }

  /** The application left (false) or came back to (true) the foreground. */
  public void setVisible(boolean visible) {
    Command screen = shown;
    if (screen != null) {
      if (visible) {
        screen.showNotify();
      } else {
        screen.hideNotify();
      }
    }
  }
}
