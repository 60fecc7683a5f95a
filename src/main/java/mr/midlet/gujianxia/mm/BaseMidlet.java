/*
 * Hosts the game on Android: the activity makes the screen view its content and then starts the
 * game. It pauses the game and hides the screen when the activity pauses, and shows the screen
 * again on resume.
 */
package mr.midlet.gujianxia.mm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import platform.ui.Assets;
import platform.ui.ScreenManager;

/**
 * The MIDlet on Android: shows the screen view, starts the game, and passes pause and exit on.
 */
public abstract class BaseMidlet extends Activity {

   @Override
   protected void onCreate(Bundle state) {
      super.onCreate(state);
      Assets view = new Assets(this);
      this.setContentView(view);
      // Focus is requested so that key events reach the view.
      view.requestFocus();
      // start runs only after the view is in place, so the game has a screen to draw on.
      this.start();
   }

   @Override
   protected void onPause() {
      super.onPause();
      this.pauseGame();
      // The game is paused before the screen is hidden.
      ScreenManager.of(this).setVisible(false);
   }

   @Override
   protected void onResume() {
      super.onResume();
      ScreenManager.of(this).setVisible(true);
   }

   /**
    * Empty hooks that subclasses override.
    */
   public void start() {
   }

   public void pauseGame() {
   }

   public void destroy() {
   }

   public final void notifyDestroyed() {
      this.finish();
   }

   public boolean openUrl(String url) {
      this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      // true is returned whenever startActivity returns without throwing.
      return true;
   }
}
