/*
 * Runs the startup screens on a worker thread: a splash of three half-second ticks, a menu that
 * waits for a key choice, then an intro animation, after which the pending command is shown and
 * the images are dropped. The worker and the input and paint callbacks communicate only through
 * static flags (showingSplash, menuVisible, animating, waitingForTouch) and frameIndex, and paint
 * chooses what to draw from those flags. Hiding the canvas sets waitingForTouch, which freezes the
 * tick and frame counters until a touch or one of the listed keys clears it. wideMode selects the
 * table-driven intro over a plain one-image-per-second sequence.
 */
package app.ui;

import mr.midlet.gujianxia.mm.BaseMidlet;
import platform.ui.MediaPlayer;
import platform.ui.Assets;
import platform.ui.Command;
import platform.ui.Font;
import platform.ui.Graphics;
import platform.ui.Painter;
import platform.ui.ScreenManager;
import platform.ui.Sprite;

public final class MainMenuCanvas extends Painter implements Runnable {
   private Sprite footerImage;
   private Sprite backgroundImage;
   private Sprite titleImage;
   private Sprite[] frameImages;
   private Sprite menuBanner;
   private Sprite bottomImage;
   private Sprite itemImage;
   private Sprite labelImage;
   /**
    * offsetX and offsetY place the title image in the menu; itemSpacing is the gap between item
    * cells.
    */
   private int offsetX;
   private int offsetY;
   private int itemSpacing;
   private int frameOffsetY;
   private int frameOffsetX;
   private volatile Thread worker;
   private BaseMidlet host;
   private Command pendingCommand;
   private static Sprite moreGameImage;
   /**
    * Set by run once the splash ends and cleared by a menu key; while it is true, the worker
    * repaints every 200 ms.
    */
   public static boolean menuVisible = false;
   /**
    * Selects the table-driven intro, and frameImages[2] instead of titleImage in the menu.
    */
   public static boolean wideMode;
   private static int screenWidth;
   private static int screenHeight;
   private static MediaPlayer mediaPlayer;
   public static boolean musicOn = false;
   private static boolean animating = false;
   private static boolean showingSplash = true;
   public static boolean loading = false;
   public static boolean showItems = true;
   public static boolean waitingForTouch = false;
   private static boolean started = false;
   /**
    * Minimum spacing between wide-mode intro frames.
    */
   private static int frameDelayMs = 40;
   static long playPosition = 0L;
   /**
    * Static and shared by the worker and paint: a frameTable row in wide mode, otherwise an index
    * into frameImages.
    */
   private static int frameIndex = 0;
   /**
    * Item cells at or past this index are drawn from the right half of itemImage.
    */
   private int selectedIndex;
   long lastFrameTime;
   /**
    * The x position of each of the three slots in a frameTable row.
    */
   int[] slotX;
   /**
    * Compared against a slot's offset entry when that slot's image code is 5.
    */
   int[] slotTypes;
   // Each row: three (image, offset) pairs, then the frame delay in ms at index 6.
   int[][] frameTable;

   /**
    * Loads the splash, prompt and intro images and starts the worker; when it ends, next is shown.
    */
   public MainMenuCanvas(BaseMidlet host, Command next) {
      this.host = host;
      this.pendingCommand = next;
      // The screen size is fixed at 480x320 here instead of being read from the device.
      screenWidth = 480;
      screenHeight = 320;
      // A failed load skips the remaining assignments, leaving those image fields null.
      try {
         this.menuBanner = Sprite.createImage("menuBanner.png");
         this.titleImage = Sprite.createImage("title.png");
         this.itemImage = Sprite.createImage("item.png");
         this.bottomImage = Sprite.createImage("bottom.png");
         this.frameImages = new Sprite[]{Sprite.createImage("frame0.png"), Sprite.createImage("frame1.png"), Sprite.createImage("frame2.png")};
      } catch (Exception e) {
      }

      this.offsetX = 40;
      this.offsetY = 190;
      this.itemSpacing = 8;
      this.worker = new Thread(this);
      this.worker.start();
   }

   /**
    * Starts a UrlFetchThread, which opens a URL and then starts the game.
    */
   public static void startLoader() {
      (new UrlFetchThread()).start();
   }

   private synchronized void stopWorker() {
      if (this.worker != null) {
         this.worker = null;
      }

   }

   /**
    * Clears the 480x320 area and draws the image at the screen centre (240,160) with anchor 3. The
    * image is cached in a static field after the first successful load; a failed load leaves it
    * null, so the next call tries again.
    */
   public static void drawMoreGame(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 480, 320);
      if (moreGameImage == null) {
         try {
            moreGameImage = Sprite.load("/bin/gplus/moreGame.png");
         } catch (Exception e) {
         }
      }

      g.drawSprite(moreGameImage, 240, 160, 3);
   }

   private static void pausePlayback() {
      if (musicOn && wideMode) {
         try {
            if (mediaPlayer != null) {
               Thread.yield();
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Precondition: frameImages must be non-null. Called only after the next screen has been shown.
    */
   private void releaseResources() {
      this.menuBanner = null;
      this.bottomImage = null;
      this.itemImage = null;
      this.backgroundImage = null;

      for(int index = 0; index < this.frameImages.length; ++index) {
         this.frameImages[index] = null;
      }

      this.frameImages = null;
      this.labelImage = null;
      this.footerImage = null;
      this.titleImage = null;
      if (mediaPlayer != null) {
         try {
            mediaPlayer = null;
         } catch (Exception e) {
         }
      }

   }

   /**
    * Requests a redraw through the current Assets instance, so it can be called from the worker
    * thread; with no current instance it prints a message instead.
    */
   private static void repaintCanvas() {
      Assets canvas = Assets.current();
      if (canvas != null) {
         canvas.postInvalidate();
      } else {
         System.out.println("illegal call of Canvas.repaint(), canvas has no display, call setCurrent()");
      }
   }

   @Override
   public final void paint(Graphics g) {
      // Reused: a slot's x position in the intro, and the y position of the item row in the menu.
      int pos;
      // Priority order: the touch prompt first, then the intro or a blank screen, and otherwise
      // the menu screen, which the splash also uses.
      if (waitingForTouch) {
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16711680);
         g.setFont(Font.getFont(32, 1, 0));
         // Draws a fixed prompt string in red (16711680 is 0xFF0000), centred horizontally at
         // mid-screen.
         g.drawString("\u8bf7\u89e6\u6478\u5c4f\u5e55\u7ee7\u7eed", screenWidth / 2, screenHeight / 2, 17);
      } else if (!showingSplash && !menuVisible) {
         if (animating) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if (wideMode) {
               if (wideMode) {
                  g.drawSprite(this.backgroundImage, 0, 0, 0);
                  int[] shift = null;

                  // Each slot reads an image code at slot*2 and an offset at slot*2+1; -1 leaves
                  // the slot empty, and codes 3 and 4 reuse the x of slot 0 and slot 2.
                  for(int slot = 0; slot < 3; ++slot) {
                     if (this.frameTable[frameIndex][slot * 2] != -1) {
                        pos = this.slotX[slot];
                        if (this.frameTable[frameIndex][slot * 2] == 3) {
                           pos = this.slotX[0];
                        } else if (this.frameTable[frameIndex][slot * 2] == 4) {
                           pos = this.slotX[2];
                        }

                        // Code 5 chooses what to draw by matching the offset entry against
                        // slotTypes; shift moves slots 1 and 2 one pixel left.
                        if (this.frameTable[frameIndex][slot * 2] == 5) {
                           shift = new int[]{0, -1, -1};
                           if (this.frameTable[frameIndex][slot * 2 + 1] == this.slotTypes[0]) {
                              g.drawSprite(this.labelImage, pos + shift[slot], this.frameOffsetX + 73, 17);
                           } else if (this.frameTable[frameIndex][slot * 2 + 1] == this.slotTypes[1]) {
                              g.drawSprite(this.frameImages[this.frameTable[frameIndex][slot * 2]], pos, 100 + this.frameOffsetY, 3);
                           } else if (this.frameTable[frameIndex][slot * 2 + 1] == this.slotTypes[2]) {
                              g.drawSprite(this.footerImage, pos + shift[slot], this.frameOffsetX + 72, 17);
                           }
                        } else {
                           // The offset entry is added to a base y of 100 plus frameOffsetY, e.g.
                           // code 1 with offset 12 and frameOffsetY 0 draws frameImages[1] at y
                           // 112.
                           g.drawSprite(this.frameImages[this.frameTable[frameIndex][slot * 2]], pos, 100 + this.frameTable[frameIndex][slot * 2 + 1] + this.frameOffsetY, 3);
                        }
                     }
                  }
               }
            } else {
               // Because >> binds looser than -, this is (screenWidth - width) / 2, e.g. a
               // 200-pixel-wide image on 480 gives x 140.
               g.drawSprite(this.frameImages[frameIndex], screenWidth - this.frameImages[frameIndex].getWidth() >> 1, screenHeight - this.frameImages[frameIndex].getHeight() >> 1, 20);
            }
         } else {
            g.setColor(0);
            // With no stage active, this clears by the graphics size instead of the fixed screen
            // size.
            g.fillRect(0, 0, g.getWidth(), g.getHeight());
         }
      } else {
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         // Parsed as (screenHeight / 2 - height) >> 1, which places the banner in the upper half,
         // e.g. a 100-pixel banner gives (160 - 100) / 2 = 30.
         g.drawSprite(this.menuBanner, screenWidth - this.menuBanner.getWidth() >> 1, screenHeight / 2 - this.menuBanner.getHeight() >> 1, 20);
         if (showItems) {
            g.drawSprite(wideMode ? this.frameImages[2] : this.titleImage, this.offsetX, this.offsetY, 20);
            // Centres the item row vertically on the title image, e.g. a 60-pixel title, a
            // 40-pixel item and offsetY 190 give 190 + 10 = 200.
            pos = this.offsetY + ((wideMode ? this.frameImages[2].getHeight() : this.titleImage.getHeight()) - this.itemImage.getHeight() >> 1);

            // itemImage holds two states side by side; each of the five cells shows one half
            // through a clip, placed after the title with itemSpacing between cells.
            for(int item = 0; item < 5; ++item) {
               int itemX = (wideMode ? this.frameImages[2].getWidth() : this.titleImage.getWidth()) + this.offsetX + this.itemSpacing;
               itemX += (this.itemImage.getWidth() >> 1) * item + this.itemSpacing * item;
               // Cells at or past selectedIndex shift the image left by half its width, so the
               // clip shows the right half.
               int clipShift = item >= this.selectedIndex ? this.itemImage.getWidth() >> 1 : 0;
               g.setClip(itemX, pos, this.itemImage.getWidth() >> 1, this.itemImage.getHeight());
               g.drawSprite(this.itemImage, itemX - clipShift, pos + 0, 20);
               // Restores the full clip so later drawing is not cut to the last cell.
               g.setClip(0, 0, screenWidth, screenHeight);
            }
         } else {
            g.drawSprite(wideMode ? this.frameImages[2] : this.titleImage, screenWidth / 2, this.offsetY, 17);
         }

         g.drawSprite(this.bottomImage, 0, screenHeight - this.bottomImage.getHeight(), 20);
      }
   }

   @Override
   protected final void pointerPressed(int x, int y) {
      if (menuVisible) {
         // In the menu, touches in the bottom-left or bottom-right 23x33 corners act as keys -6
         // and -7.
         if (x < 23 && y > screenHeight - 33) {
            this.keyPressed(-6);
         } else if (x > screenWidth - 23 && y > screenHeight - 33) {
            this.keyPressed(-7);
         }
      }

      // Any touch inside the screen clears the touch prompt.
      if (waitingForTouch && x >= 0 && x <= screenWidth && y >= 0 && y <= screenHeight) {
         pausePlayback();
         waitingForTouch = false;
      }

   }

   @Override
   public final void keyPressed(int keyCode) {
      if (waitingForTouch) {
         if (keyCode == -5 || keyCode == -20 || keyCode == 20 || keyCode == 53) {
            pausePlayback();
            waitingForTouch = false;
         }
      } else if (menuVisible) {
         // Codes -6, -5, -21, 53 and 21 pick the first choice (soundOn true, musicOn equal to
         // wideMode); -7, -22 and 22 pick the second (soundOn false, musicOn only when not wide).
         // Both end the menu and start the intro; other keys are ignored.
         if (keyCode != -6 && keyCode != -5 && keyCode != -21 && keyCode != 53 && keyCode != 21) {
            if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
               musicOn = !wideMode;
               animating = true;
               menuVisible = false;
               GameEngine.soundOn = false;
               InputState.reset();
            }
         } else {
            musicOn = wideMode;
            animating = true;
            menuVisible = false;
            GameEngine.soundOn = true;
            InputState.reset();
         }
      }

   }

   @Override
   public final void hideNotify() {
      // Only a hide that happens while no prompt is showing saves the player position and raises
      // the prompt, so repeated hides do not overwrite it.
      if (!waitingForTouch) {
         if (musicOn && wideMode) {
            try {
               if (mediaPlayer != null) {
                  if (playPosition > 0L) {
                     playPosition = 0L;
                  }

                  playPosition = mediaPlayer.getPosition();
               }
            } catch (Exception e) {
            }
         }

         waitingForTouch = true;
      }

   }

   @Override
   public final void showNotify() {
   }

   @Override
   public final void run() {
      // Splash, then the menu, then the intro animation; the thread ends when the animation finishes.
      try {
         // Counts half-second splash steps; steps taken while the touch prompt is up are not
         // counted.
         int ticks = 0;

         while(true) {
            if (showingSplash) {
               repaintCanvas();
               Thread.sleep(500L);
               if (!waitingForTouch) {
                  ++ticks;
               }

               // After the third counted tick, the splash ends and the menu appears in the same
               // step.
               showingSplash = ticks < 3;
               menuVisible = !showingSplash;
            } else {
               // Waits for keyPressed to clear menuVisible.
               while(menuVisible) {
                  repaintCanvas();
                  Thread.sleep(200L);
               }

               while(animating) {
                  if (!started) {
                     started = true;
                  }

                  if (wideMode) {
                     if (frameIndex == 0) {
                        pausePlayback();
                     }

                     repaintCanvas();
                     // Each row sleeps for its own delay at index 6 before moving on.
                     Thread.sleep(this.frameTable[frameIndex][6]);
                     // While the prompt is up, frameIndex holds still, so the same frame is
                     // repainted.
                     if (!waitingForTouch) {
                        ++frameIndex;
                     }

                     // elapsed includes the row's own sleep, so padding applies only when the row
                     // delay is under frameDelayMs, e.g. a 25 ms row waits about 15 ms more.
                     if (this.lastFrameTime != 0L) {
                        long elapsed = System.currentTimeMillis() - this.lastFrameTime;
                        if (elapsed < frameDelayMs) {
                           Thread.sleep(frameDelayMs - elapsed);
                        }
                     }

                     this.lastFrameTime = System.currentTimeMillis();
                     if (frameIndex >= this.frameTable.length) {
                        animating = false;
                     }
                  } else {
                     repaintCanvas();
                     // The plain intro shows one image per second until every frameImages entry
                     // has been shown.
                     Thread.sleep(1000L);
                     if (!waitingForTouch) {
                        ++frameIndex;
                     }

                     if (frameIndex >= this.frameImages.length) {
                        animating = false;
                     }
                  }
               }

               // Leaves the outer loop once the animation ends.
               break;
            }
         }
      } catch (Exception e) {
      } finally {
         // Runs on normal exit and after any exception: it clears the busy and loading flags, and
         // when a next command exists, shows it before freeing the images.
         this.stopWorker();
         GameEngine.busy = false;
         loading = false;
         if (this.pendingCommand != null) {
            ScreenManager screens = ScreenManager.of(this.host);
            screens.show(this.pendingCommand);
            this.releaseResources();
         }

      }

   }
}
