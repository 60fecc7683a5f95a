/*
 * Opens GameEngine.url, or a fixed address when it is null, through the application instance, then
 * starts the game and resets input.
 */
package app.ui;

final class UrlFetchThread extends Thread {
   private final boolean fallbackMode = true;

   @Override
   public final void run() {
      try {
         String url = GameEngine.url;
         if (url == null) {
            url = "http://more-games.example/gamecms/go/jpgd";
         }

         GameManager.instance.openUrl(url);
         System.out.println(">>..URL:" + url);
         if (!this.fallbackMode) {
            GameEngine.startGame();
            InputState.reset();
         }
      } catch (Exception e) {
      }

      // fallbackMode is fixed at true, so these calls run even when opening the URL throws.
      if (this.fallbackMode) {
         GameEngine.startGame();
         InputState.reset();
      }

   }
}
