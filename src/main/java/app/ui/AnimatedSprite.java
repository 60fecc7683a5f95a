/*
 * Plays one animation from the shared GameEngine.sheets table, letting the sheet advance and query
 * a two-slot frameState. drawAndAdvance steps and paints only on the sprite's own layer, and
 * counts repeats down on each completion.
 */
package app.ui;

import platform.ui.Graphics;

public final class AnimatedSprite {
   /**
    * Slot 0 is the frame that is painted and queried; canPlay and isBlocked also require slot 1 to
    * be zero.
    */
   public short[] frameState = new short[2];
   short setIndex = 0;
   short frameNumber = 0;
   int baseX = -100;
   int baseY = -100;
   int drawLayer = 0;
   int offsetX = 0;
   int offsetY = 0;
   boolean fixedPosition;
   /**
    * Defaults to 1. drawAndAdvance returns true when a completion drops it to exactly 0, so a
    * starting value of 0 or less keeps it returning false.
    */
   public int repeatCount;
   Actor owner;

   public AnimatedSprite(short setIndex, short frameNumber, int baseX, int baseY, int drawLayer, Actor owner) {
      this.setIndex = setIndex;
      this.frameNumber = frameNumber;
      this.frameState[1] = 0;
      this.frameState[0] = 0;
      this.baseX = baseX;
      this.baseY = baseY;
      this.offsetX = 0;
      this.offsetY = 0;
      this.fixedPosition = false;
      this.repeatCount = 1;
      this.drawLayer = drawLayer;
      this.owner = owner;
   }

   public final boolean hasCompleted() {
      return GameEngine.sheets[this.setIndex].isAtFrame(this.frameNumber, this.frameState);
   }

   public final boolean drawAndAdvance(Graphics g, int x, int y, int layer) {
      if (this.drawLayer == layer) {
         GameEngine.sheets[this.setIndex].advanceFrame(this.frameNumber, this.frameState);

         try {
            // Fixed sprites draw at their map position minus the scroll; others draw at the
            // caller's x/y plus the offset, e.g. x 50 with offsetX 3 gives 53. Paint errors are
            // printed and then skipped.
            GameEngine.sheets[this.setIndex].paintFrame(g, this.frameNumber, this.frameState[0], this.fixedPosition ? this.baseX - GameEngine.mapOffsetX : x + this.offsetX, this.fixedPosition ? this.baseY - GameEngine.mapOffsetY : y + this.offsetY, false);
         } catch (Exception e) {
            e.printStackTrace();
         }

         if (this.hasCompleted()) {
            --this.repeatCount;
            if (this.repeatCount == 0) {
               return true;
            }
         }
      }

      return false;
   }

   public final boolean canPlay() {
      boolean flagged = GameEngine.sheets[this.setIndex].hasFrameFlag(this.frameNumber, this.frameState[0]);
      return this.frameState[1] == 0 && flagged;
   }

   public final boolean isBlocked() {
      int nibble = GameEngine.sheets[this.setIndex].getTopNibble(this.frameNumber, this.frameState[0]);
      return this.frameState[1] == 0 && nibble != 0;
   }

   public final int getScriptId() {
      return GameEngine.sheets[this.setIndex].getPaletteIndex(this.frameNumber, this.frameState[0]);
   }
}
