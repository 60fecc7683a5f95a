/*
 * Base visible component holding alignment, bounds, margins, text colour and visibility; its paint
 * draws nothing, so subclasses such as TextBox override it.
 */
package android.pay.core;

import platform.ui.Graphics;

// 可视组件类
public class Widget {
  public int align;                    // 对齐方式
  public Rect bounds;                  // 实际位置
  public short marginLeft, marginTop, marginRight;

  public int textColor = -1;
  public boolean dirty = false;
  public boolean visible;              // 是否可见

  public Widget() {
    marginTop = marginLeft = marginRight = 0;
    bounds = new Rect();
    visible = true;
    align = 3;
  }
  public void paint(Graphics g) {
  }
}
