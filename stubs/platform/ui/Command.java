package platform.ui;

/**
 * Stand-in for the port's runtime: a screen that ScreenManager can show (MIDP Displayable).
 */
public abstract class Command {
  protected void hideNotify() {
  }

  protected void showNotify() {
  }
}
