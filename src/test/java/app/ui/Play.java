package app.ui;

import android.app.Instrumentation;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: mvn -q test -Dtest=Play -Dkeys="wait:40 shot FIRE wait:20 shot".
 * Starts the launcher Activity and plays the tokens in order: a key name (UP DOWN LEFT RIGHT FIRE
 * SOFT1 SOFT2 0-9 STAR POUND), tap:X,Y, wait:N (N game frames), pause and resume (the Activity),
 * shot (target/play/NNN.png).
 * The app's private files (the saves) are kept in target/play/files from one run to the next.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
public class Play {
  @Test
  public void play() throws Exception {
    File kept = new File("target/play/files");
    File files = RuntimeEnvironment.getApplication().getFilesDir();
    copy(kept, files);
    Phone phone = new Phone();
    int shots = 0;
    for (String token : System.getProperty("keys", "wait:40 shot").trim().split("\\s+")) {
      if (token.startsWith("wait:")) {
        phone.frames(Integer.parseInt(token.substring(5)));
      } else if (token.startsWith("tap:")) {
        String[] xy = token.substring(4).split(",");
        phone.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
      } else if (token.equals("pause")) {
        new Instrumentation().callActivityOnPause(phone.activity);
      } else if (token.equals("resume")) {
        new Instrumentation().callActivityOnResume(phone.activity);
      } else if (token.equals("shot")) {
        File file = new File(String.format("target/play/%03d.png", ++shots));
        phone.shot(file);
        System.out.println(file.getPath());
      } else {
        phone.key(token);
      }
    }
    copy(files, kept);
  }

  private static void copy(File from, File to) throws Exception {
    File[] names = from.listFiles();
    to.mkdirs();
    for (int i = 0; names != null && i < names.length; i++) {
      Files.copy(names[i].toPath(), new File(to, names[i].getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }
}
