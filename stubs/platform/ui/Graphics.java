package platform.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Stand-in for the port's runtime (outside code that can't be had): the MIDP Graphics, drawing on
 * an android.graphics.Canvas. Colours are 0xRRGGBB, anchors use the MIDP values (HCENTER 1,
 * VCENTER 2, LEFT 4, RIGHT 8, TOP 16, BOTTOM 32, BASELINE 64; 0 is TOP|LEFT), translate adds up.
 */
public class Graphics {
  private final Canvas canvas;
  private final Paint paint = new Paint();
  private final int width;
  private final int height;
  private final int base;
  private int color;
  private GraphicsState font = (GraphicsState) Font.getFont(0, 0, 0);
  private int tx, ty, clipX, clipY, clipW, clipH;

  public Graphics(Canvas canvas, int width, int height) {
    this.canvas = canvas;
    this.width = width;
    this.height = height;
    this.base = canvas.save();
    setClip(0, 0, width, height);
  }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  public void setColor(int rgb) { color = rgb & 0xFFFFFF; }

  public int getColor() { return color; }

  public void setFont(Font f) { font = (GraphicsState) f; }

  public GraphicsState getFont() { return font; }

  /** The saved state is the current font, given back later to setFont. */
  public GraphicsState saveState() { return font; }

  public void translate(int dx, int dy) { tx += dx; ty += dy; }

  public int getTranslateX() { return tx; }

  public int getTranslateY() { return ty; }

  /** Replaces the clip; the rectangle is in translated coordinates, as in MIDP. */
  public void setClip(int x, int y, int w, int h) {
    // The stored clip is not shifted by later translate calls, unlike MIDP, whose getClipX and
    // getClipY report it relative to the current origin.
    clipX = x; clipY = y; clipW = w; clipH = h;
    canvas.restoreToCount(base);
    canvas.save();
    canvas.clipRect(x + tx, y + ty, x + tx + w, y + ty + h);
  }

  public int getClipX() { return clipX; }

  public int getClipY() { return clipY; }

  public int getClipWidth() { return clipW; }

  public int getClipHeight() { return clipH; }

  private Paint fill(int argb) {
    paint.reset();
    paint.setColor(argb);
    return paint;
  }

  public void fillRect(int x, int y, int w, int h) {
    canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, fill(0xFF000000 | color));
  }

  /** Blends an ARGB colour over the area; the current colour stays. */
  public void fillRect(int x, int y, int w, int h, int argb) {
    canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, fill(argb));
  }

  public void drawRect(int x, int y, int w, int h) {
    Paint p = fill(0xFF000000 | color);
    p.setStyle(Paint.Style.STROKE);
    canvas.drawRect(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f, p);
  }

  public void drawLine(int x1, int y1, int x2, int y2) {
    canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, fill(0xFF000000 | color));
  }

  public void drawString(String s, int x, int y, int anchor) {
    Paint p = font.paint;
    p.setColor(0xFF000000 | color);
    int w = font.stringWidth(s);
    if ((anchor & 1) != 0) {
      x -= w / 2;
    } else if ((anchor & 8) != 0) {
      x -= w;
    }
    Paint.FontMetricsInt m = p.getFontMetricsInt();
    // A VCENTER anchor is treated as TOP here, where MIDP's drawString rejects it with
    // IllegalArgumentException.
    if ((anchor & 64) == 0) {
      y += (anchor & 32) != 0 ? -m.descent : -m.ascent;
    }
    canvas.drawText(s, x + tx, y + ty, p);
  }

  public void drawImage(Sprite img, int x, int y, int anchor) {
    drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
  }

  /** Same as drawImage. */
  public void drawSprite(Sprite img, int x, int y, int anchor) {
    drawImage(img, x, y, anchor);
  }

  /**
   * Draws a region of an image with a MIDP transform (0 none, 1 mirror+rot180, 2 mirror, 3 rot180,
   * 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90), anchored by its transformed size.
   */
  public void drawRegion(Sprite img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
    boolean swap = transform >= 4;
    int dw = swap ? h : w;
    int dh = swap ? w : h;
    if ((anchor & 1) != 0) {
      x -= dw / 2;
    } else if ((anchor & 8) != 0) {
      x -= dw;
    }
    if ((anchor & 2) != 0) {
      y -= dh / 2;
    } else if ((anchor & 32) != 0) {
      y -= dh;
    }
    float[][] forms = {
        {1, 0, 0, 0, 1, 0}, {1, 0, 0, 0, -1, h}, {-1, 0, w, 0, 1, 0}, {-1, 0, w, 0, -1, h},
        {0, 1, 0, 1, 0, 0}, {0, -1, h, 1, 0, 0}, {0, 1, 0, -1, 0, w}, {0, -1, h, -1, 0, w}};
    // The & 7 folds bad transforms onto valid ones, and the source region is not checked against
    // the image, where MIDP's drawRegion throws IllegalArgumentException for both.
    float[] f = forms[transform & 7];
    Matrix m = new Matrix();
    m.setValues(new float[] {f[0], f[1], f[2], f[3], f[4], f[5], 0, 0, 1});
    m.postTranslate(x + tx, y + ty);
    canvas.save();
    canvas.concat(m);
    paint.reset();
    Bitmap bm = img.bitmap;
    canvas.drawBitmap(bm, new Rect(sx, sy, sx + w, sy + h), new Rect(0, 0, w, h), paint);
    canvas.restore();
  }
}
