package platform.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the port's runtime: the MIDP Image, an android.graphics.Bitmap. Named images are
 * read from the app's assets (src/main/assets), a leading "/" dropped.
 */
public class Sprite {
  final Bitmap bitmap;

  Sprite(Bitmap bitmap) {
    this.bitmap = bitmap;
  }

  public static Sprite createImage(String name) throws IOException {
    Assets.init();
    try (InputStream in = Assets.context.getAssets().open(name.startsWith("/") ? name.substring(1) : name)) {
      Bitmap bm = BitmapFactory.decodeStream(in);
      if (bm == null) {
        throw new IOException("not an image: " + name);
      }
      return new Sprite(bm);
    }
  }

  public static Sprite load(String path) throws IOException {
    return createImage(path);
  }

  /** A mutable image, white at first as in MIDP. */
  public static Sprite create(int w, int h) {
    Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    bm.eraseColor(0xFFFFFFFF);
    return new Sprite(bm);
  }

  /** The strip of src from x, w wide and h high, from the top. */
  public static Sprite createSubImage(Sprite src, int x, int w, int h) {
    return new Sprite(Bitmap.createBitmap(src.bitmap, x, 0, w, h));
  }

  public static Sprite fromBytes(byte[] data, int length) {
    Bitmap bm = BitmapFactory.decodeByteArray(data, 0, length);
    if (bm == null) {
      throw new IllegalArgumentException("not an image");
    }
    return new Sprite(bm);
  }

  public int getWidth() { return bitmap.getWidth(); }

  public int getHeight() { return bitmap.getHeight(); }

  public Graphics getGraphics() {
    return new Graphics(new Canvas(bitmap), getWidth(), getHeight());
  }
}
