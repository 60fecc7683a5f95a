package app.ui;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q test -Dtest=Play -Dkeys="wait:40 shot FIRE wait:20 shot".
 * Starts the launcher Activity and plays the tokens in order: a key name (UP DOWN LEFT RIGHT FIRE
 * SOFT1 SOFT2 0-9 STAR POUND), tap:X,Y, wait:N (N game frames), shot (target/play/NNN.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
  @Test
  public void play() throws Exception {
    Phone phone = new Phone();
    int shots = 0;
    for (String token : System.getProperty("keys", "wait:40 shot").trim().split("\\s+")) {
      if (token.startsWith("wait:")) {
        phone.frames(Integer.parseInt(token.substring(5)));
      } else if (token.startsWith("tap:")) {
        String[] xy = token.substring(4).split(",");
        phone.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
      } else if (token.equals("shot")) {
        File file = new File(String.format("target/play/%03d.png", ++shots));
        phone.shot(file);
        System.out.println(file.getPath());
      } else {
        phone.key(token);
      }
    }
  }
}
