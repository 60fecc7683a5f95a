/*
 * Application entry point that creates one shared GameEngine on the first start, shows it,
 * forwards pauses to it and, on destroy, deletes a record store and clears both static references.
 */
package app.ui;

import mr.midlet.gujianxia.mm.BaseMidlet;
import platform.ui.ScreenManager;

public class GameManager extends BaseMidlet {
   public static GameManager instance;
   public static GameEngine game;


   public GameManager() {
      instance = this;
      EngineInfo.printVersion();
   }

   @Override
   public final void start() {
      if (game == null) {
         game = new GameEngine();
      }

      ScreenManager.of(instance).show(game);
   }

   @Override
   public final void pauseGame() {
      if (game != null) {
         game.pause();
      }

   }

   @Override
   public final void destroy() {
      GameEngine.deleteStore("RMS_CONFIG_DREAM_NEW");
      instance.notifyDestroyed();
      instance = null;
      game = null;
   }
}
