package platform.ui;

/**
 * Stand-in for the port's runtime: the MIDP Canvas. Assets draws the shown one at 480x320 and
 * hands it keys as phone codes (-1..-7 for up, down, left, right, fire and the soft keys, '0'..'9',
 * '*', '#') and touches in screen coordinates.
 */
public abstract class Painter extends Command {
  protected abstract void paint(Graphics g);

  protected void keyPressed(int keyCode) {
  }

  protected void keyReleased(int keyCode) {
  }

  protected void pointerPressed(int x, int y) {
  }

  protected void pointerReleased(int x, int y) {
  }

  public int getWidth() {
    // Fixed size here, where MIDP Canvas reports the real display area.
    return 480;
  }

  public int getHeight() {
    return 320;
  }

  public void repaint() {
    Assets view = Assets.current();
    if (view != null && ScreenManager.shown == this) {
      view.postInvalidate();
    }
  }
}
