/*
 * Keeps a bitmask of held inputs and works out per-frame edges from it. update takes the next
 * state from a six-slot ring queue, or from latestInput when the queue is empty, and compares it
 * with the previous state to find newly pressed and released bits. isHeld, isTapped and
 * anyNewPress read those masks, so they reflect the most recent update call, and reset clears
 * everything. maskForKey maps key codes to the bits these masks use.
 */
package app.ui;

public final class InputState {
  public static int latestInput;
  private static int currentState;
  private static int pressedMask;
  private static int releasedMask;
  private static int doubleTapMask;
  private static int pendingTapMask;
  private static int framesSinceTap;
  private static int historyHead;
  private static int historyTail;
  private static int[] history = new int[6];

  public static void reset() {
    currentState = 0;
    pressedMask = 0;
    releasedMask = 0;
    doubleTapMask = 0;
    pendingTapMask = 0;
    framesSinceTap = 0;
    latestInput = 0;
    for (int i = 0; i < 6; i++) {
      history[i] = 0;
    }
    historyTail = 0;
    historyHead = 0;
  }

  public static boolean isHeld(int mask) {
    return (currentState & mask) != 0;
  }

  public static void update() {
    int newState;
    // Pull queued input or fall back to latest state
    if (historyHead == historyTail) {
      // With nothing queued, the state is whatever latestInput holds, so a key that stays down
      // keeps showing as held.
      newState = latestInput;
    } else {
      newState = history[historyTail];
      historyTail = (historyTail + 1) % 6;
    }
    // Calculate rising and falling edges
    pressedMask = ~currentState & newState;
    // pressedMask keeps bits that went from 0 to 1 and releasedMask keeps bits that went from 1 to
    // 0. For example, old 0b0110 and new 0b0011 give pressed 0b0001 and released 0b0100.
    releasedMask = currentState & ~newState;
    currentState = newState;
    // Double-tap tracking
    framesSinceTap++;
    if (pressedMask != 0) {
      // A second press of exactly the same bits within five updates of the first marks a double
      // tap and clears the pending tap, so a third press starts a new pair.
      if (pendingTapMask != 0 && framesSinceTap < 6 && pendingTapMask == pressedMask) {
        doubleTapMask = pressedMask;
        pendingTapMask = 0;
      } else {
        framesSinceTap = 0;
        doubleTapMask = 0;
        pendingTapMask = pressedMask;
      }
    } else if (doubleTapMask != 0) {
      doubleTapMask = 0;
    }
  }

  public static boolean isTapped(int mask) {
    // A mask of 0 asks whether nothing was newly pressed this update; any other mask is true if
    // any of its bits was newly pressed.
    return (mask == 0 && pressedMask == 0) || (pressedMask & mask) != 0;
  }

  /**
   * Several codes share a bit, e.g. 2 and 56 both give 2. Unlisted codes give 0.
   */
  public static int maskForKey(int keyCode) {
    int mask;
    switch (keyCode) {
      case 2:
      case 56:
        mask = 2;
        break;
      case 4:
      case 54:
        mask = 8;
        break;
      case 48:
        mask = 16;
        break;
      case 49:
        mask = 32;
        break;
      case 42:
        mask = 16384;
        break;
      case 35:
        mask = 32768;
        break;
      case 55:
        mask = 2048;
        break;
      case 51:
        mask = 128;
        break;
      case 3:
      case 52:
        mask = 4;
        break;
      case 5:
      case 53:
        mask = 262144;
        break;
      case 1:
      case 50:
        mask = 1;
        break;
      case 6:
        mask = 65536;
        break;
      case 7:
        mask = 131072;
        break;
      case 11:
        mask = 524288;
        break;
      case 57:
        mask = 8192;
        break;
      default:
        mask = 0;
    }
    return mask;
  }

  public static boolean anyNewPress() {
    return pressedMask != 0;
  }
}
