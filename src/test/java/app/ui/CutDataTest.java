package app.ui;

import static org.junit.Assert.assertEquals;

import android.content.res.AssetManager;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowArscAssetManager14;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi", shadows = CutDataTest.CutMap.class)
public class CutDataTest {
  /** The phone's storage with the first map's file cut to half its length. */
  @Implements(AssetManager.class)
  public static class CutMap extends ShadowArscAssetManager14 {
    @RealObject AssetManager real;

    @Implementation
    protected InputStream open(String name) throws IOException {
      InputStream in = real.open(name, AssetManager.ACCESS_STREAMING);
      if (!name.equals("Map/0.m")) {
        return in;
      }
      byte[] data = in.readAllBytes();
      return new ByteArrayInputStream(Arrays.copyOf(data, data.length / 2));
    }
  }

  @Test
  public void aCutMapStopsLoadingWithItsMessage() throws Exception {
    Phone phone = new Phone();
    phone.until(() -> MainMenuCanvas.menuVisible, 100);
    phone.key("FIRE");
    phone.until(() -> !GameEngine.busy, 200);
    phone.frames(5);
    assertEquals("Map/0.m", GameEngine.errorMessage);
    assertEquals(0, GameEngine.state);
  }
}
