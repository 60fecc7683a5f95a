/*
 * Calls GameEngine.loadStep repeatedly until loadProgress reaches 100, and stores any exception's
 * message in errorMessage.
 */
package app.ui;

final class LoadThread extends Thread {
   @Override
   public final void run() {
      try {
         while(GameEngine.loadProgress < 100) {
            GameEngine.loadStep();
         }

      } catch (Exception e) {
         GameEngine.errorMessage = e.getMessage();
      }
   }
}
