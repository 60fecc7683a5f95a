package platform.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Stand-in for the port's runtime: the MIDP Font on an android.graphics.Paint. Faces 0 system,
 * 32 monospace, 64 proportional; style bit 1 bold; sizes 8 small, 0 medium, 16 large.
 */
public class Font {
  final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  Font(int face, int style, int size) {
    // Proportional and system share one typeface, italic and underline are dropped, and bad values
    // pass where MIDP throws.
    Typeface family = face == 32 ? Typeface.MONOSPACE : Typeface.DEFAULT;
    paint.setTypeface(Typeface.create(family, (style & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL));
    paint.setTextSize(size == 8 ? 14 : size == 16 ? 20 : 16);
  }

  public static Font getFont(int face, int style, int size) {
    return new GraphicsState(face, style, size);
  }

  public int getHeight() {
    Paint.FontMetricsInt m = paint.getFontMetricsInt();
    return m.descent - m.ascent;
  }

  public int getBaselinePosition() {
    return -paint.getFontMetricsInt().ascent;
  }

  public int stringWidth(String s) {
    return Math.round(paint.measureText(s));
  }

  public int charWidth(char c) {
    return stringWidth(String.valueOf(c));
  }
}
