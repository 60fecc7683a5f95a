package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import platform.ui.Assets;
import platform.ui.Graphics;
import platform.ui.Painter;
import platform.ui.ScreenManager;

/**
 * The game screen and its loop. Everything but the constructor and pause() is static. While busy
 * the intro (MainMenuCanvas) is shown; the data loads meanwhile on a LoadThread.
 */
public final class GameEngine extends Painter implements Runnable {
   /** Length of one game frame in ms. */
   static final int FRAME_MS = 50;
   public static boolean busy = true;
   public static volatile int loadProgress;
   public static String errorMessage;
   public static boolean soundOn;
   public static String url;
   private static MainMenuCanvas intro;
   private static volatile boolean paused;

   public GameEngine() {
      intro = new MainMenuCanvas(GameManager.instance, this);
      (new LoadThread()).start();
      (new Thread(this)).start();
   }

   public void pause() {
      paused = true;
   }

   @Override
   protected void showNotify() {
      paused = false;
      if (busy) {
         ScreenManager.of(GameManager.instance).show(intro);
      }
   }

   /**
    * One loading step a call; loadProgress reaches 100 when all is loaded.
    */
   static void loadStep() throws Exception {
      openAsset("gamedata.bin").close();
      loadProgress = 100;
   }

   /**
    * Opens a file of src/main/assets; the caller closes it.
    */
   public static DataInputStream openAsset(String path) throws IOException {
      Assets.init();
      return new DataInputStream(Assets.context.getAssets().open(path));
   }

   /**
    * Deletes a record store, kept as a file in the app's private storage.
    */
   public static void deleteStore(String name) {
      Assets.init();
      Assets.context.deleteFile(name);
   }

   public static void startGame() {
   }

   @Override
   public void run() {
      while (true) {
         long start = System.currentTimeMillis();
         if (!paused && !busy && loadProgress >= 100) {
            InputState.update();
         }
         this.repaint();
         try {
            Thread.sleep(Math.max(1L, FRAME_MS - (System.currentTimeMillis() - start)));
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   @Override
   protected void paint(Graphics g) {
      if (errorMessage != null || loadProgress < 100) {
         drawLoading(g);
      }
   }

   /**
    * The loading screen: a bar for the progress, or the message that stopped loading.
    */
   private static void drawLoading(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 480, 320);
      g.setColor(0xFFFFFF);
      if (errorMessage != null) {
         g.drawString(errorMessage, 240, 160, 17);
      } else {
         g.drawRect(90, 200, 300, 12);
         g.fillRect(90, 200, 3 * loadProgress, 12);
         g.drawString("Loading " + loadProgress + "%", 240, 170, 17);
      }
   }

   @Override
   protected void keyPressed(int keyCode) {
      InputState.latestInput |= InputState.maskForKey(keyCode < 0 ? -keyCode : keyCode);
   }

   @Override
   protected void keyReleased(int keyCode) {
      InputState.latestInput &= ~InputState.maskForKey(keyCode < 0 ? -keyCode : keyCode);
   }
}
