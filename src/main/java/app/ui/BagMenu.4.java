package app.ui;

import java.io.DataInputStream;
import java.util.Vector;
import platform.ui.Graphics;
import platform.ui.Sprite;
import ui.FontSet;

/**
 * Static state and drawing for the bag menu screens. The byte[] cursors share one layout, as
 * stepCursor, advanceCursor and drawScrollList read it. [0] is the row on the page, [1] is the
 * page, [3] is rows per page and [8] is a scroll offset that stays 0 or negative. [2] must be
 * positive for the cursor to move.
 */
public final class BagMenu {

    public static byte[][] compressedPages;
    public static Vector[] itemLists;
    public static byte[] currentFrames;
    public static int[] results;
    public static Sprite[] sprites;
    private static int[] bagScrollState;
    private static int[][] bagCellRects;
    private static int animStep;
    private static int animTimer;
    private static final int ANIM_STEPS = 10;
    private static Character currentHero;
    private static boolean hasSavedGame;
    private static int redrawCount;
    private static int creditsScrollY;
    private static int categoryIndex;
    private static String[] labelNames;
    private static String[][] itemNames;
    private static int cooldown;
    private static int level;
    public static int hotkeyPage;
    public static int state;
    public static int gameLoops;
    public static boolean isOpen;
    public static byte[][] byteRows;
    public static byte[][][] byteGrid;
    public static Vector[][] itemListsByTab;
    public static byte[] colorBytes;
    public static byte[] currentTileBytes;
    public static byte flagByte;
    public static byte itemSlot;
    private static int albumPage = 0;
    private static int[] stateStack;
    private static int lastIndex;
    private static int[] currentRect;
    public static byte[] cursorState;
    public static boolean refreshPending;
    public static int[] counts;
    public static byte[] albumCursor;
    public static int pendingCount;
    public static byte[] activeTab;
    private static String[] fileNames;
    private static int[] tempRects;
    private static byte[] pickCursor;
    private static byte[] actionBytes;
    public static int errorCode;

    // Moves the list cursor on key input; returns -1 or -2 when one of the two leave keys is pressed.
    private static int stepCursor(byte[] state) {
        // Only the first matching key is handled per call. Both movement keys restart animStep and
        // animTimer and clear errorCode.
        if (InputState.isTapped(2)) {
            animTimer = ANIM_STEPS;
            animStep = 0;
            errorCode = 0;
            advanceCursor(state);

        } else if (InputState.isTapped(1)) {
            animTimer = ANIM_STEPS;
            animStep = 0;
            errorCode = 0;

            // Cursors whose state[2] is 0 or less ignore backward moves.
            if (state[2] > 0) {
                state[0]--;

                // Stepping back before the first cell wraps to the end, on page state[2] - 1.
                if (cellIndex(state) < 0) {
                    state[1] = (byte) (state[2] - 1);

                    // When state[2] is 1, state[1] has just become 0, which equals state[2] - 1,
                    // so the row count comes from state[4].
                    if (state[2] == 1) {
                        int lastColumn;
                        byte rowCount;

                        if (state[1]
                                == state[2] - 1) {
                            rowCount = state[4];

                        } else {
                            rowCount = state[3];
                        }

                        lastColumn =
                                rowCount - 1;
                        state[0] = (byte) lastColumn;
                        state[8] = 0;

                    } else {
                        state[0] = (byte) (state[3] - 1);
                        // Puts the cursor on the last row and picks the offset so that rows * page
                        // + offset + row equals the list bound minus one. That is the same sum
                        // drawScrollList uses. Example: 4 rows, page 2 and bound 10 give row 3 and
                        // offset 10 - 1 - 8 - 3 = -2, so the flat index is 8 - 2 + 3 = 9.
                        state[8] = (byte) (computeListOffset(state) - 1 - state[3] * state[1] - state[0]);
                    }

                } else if (state[0] < 0) {
                    // Moving above the top row keeps the row at 0 and scrolls by lowering the
                    // offset. Once the offset reaches minus the page height, the same position is
                    // rewritten as the previous page with offset 0. Example: 4 rows, page 1,
                    // offset -4 is flat index 0, the same as page 0, offset 0.
                    state[0]++;
                    state[8]--;

                    if (state[8] <= -state[3]) {
                        state[1]--;
                        state[8] =
                                0;
                    }
                }
            }

        } else if (InputState.isTapped(327680)) {
            return -1;

        } else if (InputState.isTapped(655360)) {
            return -2;
        }

        return 0;
    }

    /**
     * Layout of ui_res.bin: a short giving the sprite array size, a short entry count, then for
     * each entry a short slot index, an int length and that many bytes. Slots that are not listed
     * stay null. Any exception ends loading and prints a message, and sprites read up to that
     * point are kept.
     */
    public static void loadPictures() {
        try {
            DataInputStream stream = GameEngine.openStream("ui_res.bin");
            BagMenu.sprites = new Sprite[stream.readShort()];
            short count = stream.readShort();
            int i = 0;
            do {
                if (i >= count) break;
                short index = stream.readShort();
                byte[] data = new byte[stream.readInt()];
                stream.read(data);
                BagMenu.sprites[index] = Sprite.fromBytes(data, data.length);
                ++i;
            } while (true);
            stream.close();
        }
        catch (Exception e) {
            System.out.println("readPicInfo()");
        }
    }

    /**
     * stateStack[0..lastIndex] is a history of modes. Entering a mode already in the history
     * truncates back to it. A new mode is pushed, and the old state becomes hotkeyPage. The
     * per-mode setup below runs in both cases, so returning to a mode initialises it again.
     */
    public static void setMode(int mode) {
        boolean found;
        int index = 0;
        do {
            if (index > BagMenu.lastIndex) {
                found = false;
                break;
            }
            if (BagMenu.stateStack[index] != mode) {
                ++index;
                continue;
            }
            BagMenu.lastIndex = index;
            BagMenu.state = BagMenu.stateStack[BagMenu.lastIndex];
            if (BagMenu.lastIndex > 0) {
                BagMenu.hotkeyPage = BagMenu.stateStack[BagMenu.lastIndex - 1];
                found = true;
                break;
            }
            // At the bottom of the history there is no previous mode, so hotkeyPage is -1.
            BagMenu.hotkeyPage = -1;
            found = true;
            break;
        } while (true);
        if (!found) {
            BagMenu.hotkeyPage = BagMenu.state;
            BagMenu.state = mode;
            // Pushing past the length of stateStack throws ArrayIndexOutOfBoundsException.
            BagMenu.stateStack[++BagMenu.lastIndex] = BagMenu.state;
        }
        switch (BagMenu.state) {
            case 0: {
                BagMenu.cursorState[0] = -1;
                BagMenu.hasSavedGame = true;
                BagMenu.redrawCount = 0;
                GameEngine.prepareScreen(320);
                break;
            }
            case 1: {
                BagMenu.resetScroll();
                break;
            }
            case 88: {
                BagMenu.reset();
                break;
            }
            case 3: {
                BagMenu.creditsScrollY = BagMenu.counts[4];
                break;
            }
            case 101: {
                BagMenu.albumCursor[0] = 0;
                BagMenu.albumPage = 0;
                break;
            }
            case 104: {
                int[][] frames = BagMenu.getFrameTable(66305);
                // Stores references to the first 12 rows of frame table 66305, so that table must
                // hold at least 12 rows.
                BagMenu.bagCellRects = new int[12][];
                int cell = 0;
                while (cell <= 11) {
                    BagMenu.bagCellRects[cell] = frames[cell];
                    ++cell;
                }
                BagMenu.animStep = 0;
                BagMenu.byteRows = null;
                BagMenu.byteGrid = null;
                BagMenu.itemListsByTab = null;
                BagMenu.resetCursor(BagMenu.activeTab, GameEngine.partySize, 0);
                BagMenu.byteRows = new byte[GameEngine.partySize][3];
                int row = 0;
                while (row < BagMenu.byteRows.length) {
                    BagMenu.resetCursor(BagMenu.byteRows[row], BagMenu.fileNames.length, 1);
                    ++row;
                }
                BagMenu.byteGrid = new byte[GameEngine.partySize][BagMenu.fileNames.length][3];
                BagMenu.itemListsByTab = new Vector[GameEngine.partySize][BagMenu.fileNames.length];
                BagMenu.bagScrollState = new int[8];
                // This has to run before the loop below, which calls size() on every cell of the
                // freshly allocated itemListsByTab. A new Vector array starts with all elements
                // null.
                BagMenu.buildItemLists();
                for (int tab = 0; tab < BagMenu.byteGrid.length; tab++) {
                    for (int category = 0; category < BagMenu.byteGrid[tab].length; category++) {
                        BagMenu.resetCursor(BagMenu.byteGrid[tab][category], BagMenu.itemListsByTab[tab][category].size(), 0);
                    }
                }
                BagMenu.flagByte = 0;
                BagMenu.itemSlot = 0;
                BagMenu.currentHero = (Character) GameEngine.findActor(GameEngine.partyIds[BagMenu.flagByte]);
                BagMenu.activeTab[0] = BagMenu.flagByte;
                // colorBytes and currentTileBytes are the same arrays as the selected entries of
                // byteRows and byteGrid. Writes through them change those tables.
                BagMenu.colorBytes = BagMenu.byteRows[BagMenu.flagByte];
                BagMenu.colorBytes[0] = 0;
                BagMenu.currentTileBytes = BagMenu.byteGrid[BagMenu.flagByte][BagMenu.itemSlot];
                BagMenu.currentTileBytes[0] = 0;
                break;
            }
            case 102: {
                BagMenu.resetCursor(BagMenu.activeTab, GameEngine.partySize, 0);
                break;
            }
            case 103: {
                BagMenu.categoryIndex = 0;
                BagMenu.animStep = 0;
                BagMenu.buildCategories();
                break;
            }
            case 105: {
                BagMenu.animStep = 0;
                BagMenu.itemLists = new Vector[GameEngine.partySize];
                BagMenu.compressedPages = new byte[GameEngine.partySize][3];
                int tab = 0;
                while (tab < GameEngine.partySize) {
                    BagMenu.itemLists[tab] = new Vector();
                    Character unit = (Character) GameEngine.findActor(GameEngine.partyIds[tab]);
                    int filled = 0;
                    int slot = 0;
                    // Each tab lists the indices of its non-null slots as strings, and its cursor
                    // is sized by that count.
                    while (slot < unit.slots.length) {
                        if (unit.slots[slot] != null) {
                            ++filled;
                            BagMenu.itemLists[tab].addElement(String.valueOf(slot));
                        }
                        ++slot;
                    }
                    BagMenu.resetCursor(BagMenu.compressedPages[tab], filled, 1);
                    ++tab;
                }
                BagMenu.resetCursor(BagMenu.activeTab, GameEngine.partySize, 0);
                BagMenu.activeTab[0] = 0;
                // currentFrames is the same array as the first tab's cursor.
                BagMenu.currentFrames = BagMenu.compressedPages[BagMenu.activeTab[0]];
                BagMenu.currentHero = (Character) GameEngine.findActor(GameEngine.partyIds[BagMenu.activeTab[0]]);
                break;
            }
            case 106: {
                BagMenu.loadInventory();
                break;
            }
            case 108: {
                BagMenu.pickCursor[0] = 0;
                break;
            }
            case 107: {
                // Falls back to the first actor when no hero has been set.
                if (BagMenu.currentHero == null) {
                    BagMenu.currentHero = GameEngine.actors[0];
                }
                BagMenu.tempRects[0] = 0;
                BagMenu.animStep = 0;
                BagMenu.loadItemList2();
                break;
            }
            case 110: {
                BagMenu.buildUnlocked();
                break;
            }
            case 123: {
                BagMenu.loadRecipeList();
                break;
            }
            case 122: {
                BagMenu.loadSkillList();
                break;
            }
            case 121: {
                BagMenu.loadMaterialList();
                break;
            }
            case 120: {
                BagMenu.results = null;
                BagMenu.actionBytes[0] = 0;
                break;
            }
            default:
                break;
        }
    }

    public static void setCurrentUnit(Character unit) {
        BagMenu.currentHero = unit;
    }

    /**
     * In frame table 131329, member i uses rows i, i + 3, i + 6 and i + 9. A partySize above 3
     * would read rows that belong to another member.
     */
    public static final void drawUnitPanels(Graphics g) {
        int[][] panelFrames = BagMenu.getFrameTable(131328);
        BagMenu.drawPanel(g, 131328);
        int[] origin = panelFrames[1];
        int[][] unitFrames = BagMenu.getFrameTable(131329);
        int index = 0;
        while (index < GameEngine.partySize) {
            Character unit = (Character) GameEngine.findActor(GameEngine.partyIds[index]);
            short spriteId = unit.spriteIds[1];
            int[] rect = Tools.computeOffset(unitFrames[index + 0], origin);
            BagMenu.drawSpriteAtRect(g, 2056, rect);
            BagMenu.drawSpriteAtRect(g, spriteId + 0, rect);
            BagMenu.drawBar(g, Tools.computeOffset(unitFrames[index + 3], origin), unit, 1, 16484488, 16711680, 4064259);
            BagMenu.drawBar(g, Tools.computeOffset(unitFrames[index + 6], origin), unit, 3, 5169916, 255, 152674);
            BagMenu.drawBar(g, Tools.computeOffset(unitFrames[index + 9], origin), unit, 20, 7273567, 16777215, 1013508);
            ++index;
        }
    }

    private static void drawItemList(Graphics g, int page) {
        int offsetY = 0;
        int[][] frames = BagMenu.getFrameTable(67585);
        BagMenu.drawPanel(g, 67585);
        BagMenu.currentRect = frames[1];
        if (BagMenu.itemNames.length > 0 && BagMenu.labelNames.length > 0 && BagMenu.itemNames[page].length > 0 && BagMenu.itemNames[page] != null) {
            offsetY = 0;
            for (int line = 0; line < BagMenu.itemNames[page].length; line++) {
                if (BagMenu.itemNames[page][line] != null) {
                    int textWidth = BagMenu.itemNames[page][line].length() * FontSet.wideCharWidth;
                    if (textWidth > BagMenu.currentRect[3] - BagMenu.currentRect[1]) {
                        // text too wide: scroll it through the clipped area
                        if (BagMenu.cooldown == 1000) {
                            BagMenu.cooldown = BagMenu.currentRect[3];
                        }
                        g.setClip(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                        BagMenu.drawTextInRect(g, BagMenu.itemNames[page][line], new int[]{BagMenu.currentRect[0], BagMenu.cooldown / 4, BagMenu.currentRect[2] + offsetY, BagMenu.currentRect[3], BagMenu.currentRect[4]}, 20);
                        if (BagMenu.level > 0) {
                            --BagMenu.level;
                        } else {
                            --BagMenu.cooldown;
                        }
                        // Restarts once x is at or below the left edge minus textWidth minus 20,
                        // that is, after the whole text plus a 20-pixel gap has passed.
                        if (BagMenu.cooldown / 4 <= BagMenu.currentRect[1] - textWidth - 20) {
                            BagMenu.cooldown = BagMenu.currentRect[3];
                        }
                    } else {
                        BagMenu.drawTextInRect(g, BagMenu.itemNames[page][line], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1], BagMenu.currentRect[2] + offsetY, BagMenu.currentRect[3], BagMenu.currentRect[4]}, 17);
                    }
                    // Only non-null lines take a 16-pixel row, so null entries leave no gap.
                    offsetY += 16;
                }
            }
        }
        // offsetY is still 0 when no line was drawn, so the placeholder text is centred in the
        // rect.
        if (offsetY == 0) {
            BagMenu.drawTextInRect(g, "\u7a7a", BagMenu.currentRect, 65);
        }
    }

    /**
     * Draws an outline only, in the given colour, and then restores the previous colour. Passing
     * width - 1 and height - 1 makes the outline cover exactly width by height pixels.
     */
    private static void drawFilledBox(Graphics g, int x, int y, int width, int height, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(oldColor);
    }

    /**
     * The layout follows options.length. Lengths 1, 2 and 3 each use their own frame table, and
     * any other length draws nothing. The one-option layout shows only the first party member and
     * ignores cursor.
     */
    private static void drawSelectionPanel(Graphics g, byte[] cursor, String[] options) {
        int[] hpTextRect = new int[5];
        int[] hpBarRect = new int[5];
        int[] hpEmptyRect = new int[5];
        int[] mpTextRect = new int[5];
        int[] mpBarRect = new int[5];
        int[] mpEmptyRect = new int[5];
        switch (options.length) {
            case 1: {
                int[][] frames = BagMenu.getFrameTable(66566);
                BagMenu.drawPanel(g, 66566);
                Character unit = (Character) GameEngine.findActor(GameEngine.partyIds[0]);
                BagMenu.currentRect = frames[0];
                BagMenu.drawSpriteAtRect(g, 2055, BagMenu.currentRect);
                BagMenu.drawSpriteAtRect(g, 0, BagMenu.currentRect);
                BagMenu.currentRect = frames[1];
                Tools.drawNumber(g, unit.stats[1] + "/" + unit.stats[2], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                BagMenu.currentRect = frames[4];
                g.setColor(16449536);
                g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                BagMenu.currentRect = frames[6];
                // The full bar is painted first, then black covers the part beyond current/max.
                // Example: 30/120 on a 60-pixel bar leaves 15 pixels coloured. stats[2] and
                // stats[4] must be nonzero.
                int hpWidth = unit.stats[1] * BagMenu.currentRect[3] / unit.stats[2];
                g.setColor(0);
                g.fillRect(BagMenu.currentRect[1] + hpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - hpWidth, BagMenu.currentRect[4]);
                BagMenu.currentRect = frames[2];
                Tools.drawNumber(g, unit.stats[3] + "/" + unit.stats[4], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                BagMenu.currentRect = frames[5];
                g.setColor(255);
                g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                BagMenu.currentRect = frames[7];
                int mpWidth = unit.stats[3] * BagMenu.currentRect[3] / unit.stats[4];
                g.setColor(0);
                g.fillRect(BagMenu.currentRect[1] + mpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - mpWidth, BagMenu.currentRect[4]);
                BagMenu.currentRect = frames[3];
                g.setColor(15001352);
                String label = options[0];
                int left = BagMenu.currentRect[1];
                int centerX = BagMenu.currentRect[3] / 2 + left;
                int top = BagMenu.currentRect[2];
                Tools.drawOutlinedText(g, label, centerX, (BagMenu.currentRect[4] - FontSet.smallAscent) / 2 + top, 17, g.getColor(), 0);
                break;
            }
            case 2: {
                int[][] frames = BagMenu.getFrameTable(66567);
                BagMenu.drawPanel(g, 66567);
                for (int index = 0; index < GameEngine.partySize; index++) {
                    Character unit = (Character) GameEngine.findActor(GameEngine.partyIds[index]);
                    int spriteId = unit.spriteIds[1];
                    BagMenu.currentRect = frames[index];
                    if (BagMenu.activeTab[0] == index) {
                        BagMenu.drawSpriteAtRect(g, 2055, BagMenu.currentRect);
                    } else {
                        BagMenu.drawSpriteAtRect(g, 2056, BagMenu.currentRect);
                    }
                    BagMenu.drawSpriteAtRect(g, spriteId + 0, BagMenu.currentRect);
                    // Only members 0 and 1 have rects in this table. A later member would reuse
                    // the previous member's rects.
                    switch (index) {
                        case 0:
                            hpTextRect = frames[8];
                            hpBarRect = frames[2];
                            hpEmptyRect = frames[9];
                            mpTextRect = frames[10];
                            mpBarRect = frames[3];
                            mpEmptyRect = frames[11];
                            break;
                        case 1:
                            hpTextRect = frames[12];
                            hpBarRect = frames[4];
                            hpEmptyRect = frames[13];
                            mpTextRect = frames[14];
                            mpBarRect = frames[5];
                            mpEmptyRect = frames[15];
                            break;
                        default:
                            break;
                    }
                    BagMenu.currentRect = hpTextRect;
                    Tools.drawNumber(g, unit.stats[1] + "/" + unit.stats[2], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = hpBarRect;
                    g.setColor(16449536);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = hpEmptyRect;
                    int hpWidth = unit.stats[1] * BagMenu.currentRect[3] / unit.stats[2];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + hpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - hpWidth, BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpTextRect;
                    Tools.drawNumber(g, unit.stats[3] + "/" + unit.stats[4], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = mpBarRect;
                    g.setColor(255);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpEmptyRect;
                    int mpWidth = unit.stats[3] * BagMenu.currentRect[3] / unit.stats[4];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + mpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - mpWidth, BagMenu.currentRect[4]);
                }
                for (int option = 0; option < options.length; option++) {
                    // Option rects start at frame 6 in this table and at frame 9 in the
                    // three-member table.
                    BagMenu.currentRect = frames[option + 6];
                    if (cursor[0] == option) {
                        BagMenu.drawSpriteAtRect(g, 66565, BagMenu.currentRect);
                        g.setColor(15001352);
                    } else {
                        g.setColor(11071986);
                    }
                    String label = options[option];
                    int left = BagMenu.currentRect[1];
                    int centerX = BagMenu.currentRect[3] / 2 + left;
                    int top = BagMenu.currentRect[2];
                    Tools.drawOutlinedText(g, label, centerX, (BagMenu.currentRect[4] - FontSet.smallAscent) / 2 + top, 17, g.getColor(), 0);
                }
                break;
            }
            case 3: {
                int[][] frames = BagMenu.getFrameTable(66568);
                BagMenu.drawPanel(g, 66568);
                for (int index = 0; index < GameEngine.partySize; index++) {
                    Character unit = (Character) GameEngine.findActor(GameEngine.partyIds[index]);
                    int spriteId = unit.spriteIds[1];
                    BagMenu.currentRect = frames[index];
                    if (BagMenu.activeTab[0] == index) {
                        BagMenu.drawSpriteAtRect(g, 2055, BagMenu.currentRect);
                    } else {
                        BagMenu.drawSpriteAtRect(g, 2056, BagMenu.currentRect);
                    }
                    BagMenu.drawSpriteAtRect(g, spriteId + 0, BagMenu.currentRect);
                    switch (index) {
                        case 0:
                            hpTextRect = frames[12];
                            hpBarRect = frames[3];
                            hpEmptyRect = frames[13];
                            mpTextRect = frames[16];
                            mpBarRect = frames[4];
                            mpEmptyRect = frames[14];
                            break;
                        case 1:
                            hpTextRect = frames[15];
                            hpBarRect = frames[5];
                            hpEmptyRect = frames[17];
                            mpTextRect = frames[18];
                            mpBarRect = frames[6];
                            mpEmptyRect = frames[19];
                            break;
                        case 2:
                            hpTextRect = frames[20];
                            hpBarRect = frames[7];
                            hpEmptyRect = frames[21];
                            mpTextRect = frames[22];
                            mpBarRect = frames[8];
                            mpEmptyRect = frames[23];
                            break;
                        default:
                            break;
                    }
                    BagMenu.currentRect = hpTextRect;
                    Tools.drawNumber(g, unit.stats[1] + "/" + unit.stats[2], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = hpBarRect;
                    g.setColor(16449536);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = hpEmptyRect;
                    int hpWidth = unit.stats[1] * BagMenu.currentRect[3] / unit.stats[2];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + hpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - hpWidth, BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpTextRect;
                    Tools.drawNumber(g, unit.stats[3] + "/" + unit.stats[4], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = mpBarRect;
                    g.setColor(255);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpEmptyRect;
                    int mpWidth = unit.stats[3] * BagMenu.currentRect[3] / unit.stats[4];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + mpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - mpWidth, BagMenu.currentRect[4]);
                }
                for (int option = 0; option < options.length; option++) {
                    BagMenu.currentRect = frames[option + 9];
                    if (cursor[0] == option) {
                        BagMenu.drawSpriteAtRect(g, 66565, BagMenu.currentRect);
                        g.setColor(15001352);
                    } else {
                        g.setColor(11071986);
                    }
                    String label = options[option];
                    int left = BagMenu.currentRect[1];
                    int centerX = BagMenu.currentRect[3] / 2 + left;
                    int top = BagMenu.currentRect[2];
                    Tools.drawOutlinedText(g, label, centerX, (BagMenu.currentRect[4] - FontSet.smallAscent) / 2 + top, 17, g.getColor(), 0);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Draws one page. Row r shows labels[rows * page + offset + r], and drawing stops at the first
     * index at or past the list bound. rects needs cursor[3] entries. Nothing is drawn when
     * cursor[2] is 0 or less.
     */
    private static void drawScrollList(Graphics g, byte[] cursor, String[] labels, int[][] rects) {
        if (cursor[2] > 0) {
            byte page = cursor[1];
            byte rowsPerPage = cursor[3];
            g.setColor(FontSet.smallFont);
            for (int row = 0; row < cursor[3]; row++) {
                int index = rowsPerPage * page + cursor[8] + row;
                if (index >= BagMenu.computeListOffset(cursor)) {
                    return;
                }
                int color;
                // The selected row's colour is passed straight to drawOutlinedText, and g's colour
                // is left unchanged for it.
                if (row == cursor[0]) {
                    BagMenu.drawSpriteAtRect(g, 67586, rects[row]);
                    color = 15001352;
                } else {
                    g.setColor(11071986);
                    color = 11071986;
                }
                String label = labels[index];
                int left = rects[row][1];
                int centerX = rects[row][3] / 2 + left;
                int top = rects[row][2];
                Tools.drawOutlinedText(g, label, centerX, (rects[row][4] - FontSet.smallAscent) / 2 + top, 17, color, 0);
            }
        }
    }

    /**
     * Type 0 draws white top and left edges and black right and bottom edges. Type 1 swaps the
     * colours and draws the right edge one pixel further in. Any other type draws nothing.
     */
    private static void drawBevel(Graphics g, int[] rect, int type) {
        if (type == 0) {
            g.setColor(16777215);
            g.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
            g.drawLine(rect[1], rect[2], rect[1] + rect[3], rect[2]);
            g.setColor(0);
            g.drawLine(rect[1] + rect[3], rect[2], rect[1] + rect[3], rect[2] + rect[4]);
            g.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3], rect[2] + rect[4]);
        } else if (type == 1) {
            g.setColor(0);
            g.drawLine(rect[1], rect[2], rect[1], rect[2] + rect[4]);
            g.drawLine(rect[1], rect[2], rect[1] + rect[3] - 1, rect[2]);
            g.setColor(16777215);
            g.drawLine(rect[1] + rect[3] - 1, rect[2], rect[1] + rect[3] - 1, rect[2] + rect[4]);
            g.drawLine(rect[1], rect[2] + rect[4], rect[1] + rect[3] - 1, rect[2] + rect[4]);
        }
    }

    /**
     * Tap selection. Tapping the row that is already selected sends key 327680, the key stepCursor
     * reports as -1. Tapping any other row only moves the cursor. Rows past the end of the list
     * are ignored, and so is a null cursor.
     */
    private static void selectIndex(byte[] cursor, int index) {
        if (cursor != null && cursor[3] * cursor[1] + cursor[8] + index < BagMenu.computeListOffset(cursor)) {
            if (cursor[0] == index) {
                GameEngine.sendKey(327680);
            } else {
                cursor[0] = (byte) index;
            }
        }
    }

    /**
     * Writes only bytes 0 to 2, so rows per page in [3] and the offset in [8] keep their values.
     * size is cast to byte, so sizes above 127 wrap to negative values (200 becomes -56).
     */
    private static void resetCursor(byte[] cursor, int size, int mode) {
        cursor[0] = 0;
        cursor[1] = (byte) size;
        cursor[2] = (byte) mode;
    }

    /**
     * Same rule as selectIndex, applied to an int row: a second tap on the current row sends key
     * 327680. Otherwise the row moves and the animation counters restart.
     */
    private static final void setRowOffset(int[] row, int offset) {
        if (row[0] == row[5] + offset) {
            GameEngine.sendKey(327680);
        } else {
            row[0] = row[5] + offset;
            BagMenu.animTimer = BagMenu.ANIM_STEPS;
            BagMenu.animStep = 0;
        }
    }

    /**
     * Returns true when the point is in any of the first four rects. When rects overlap, frame 1
     * wins, then 2, then 3, then 0, and only one key is sent.
     */
    public static boolean hitTestPanels(int x, int y) {
        boolean result = false;
        int[][] frames = BagMenu.getFrameTable(131077);
        if (BagMenu.isPointInRect(x, y, frames[1])
                || BagMenu.isPointInRect(x, y, frames[0])
                || BagMenu.isPointInRect(x, y, frames[2])
                || BagMenu.isPointInRect(x, y, frames[3])) {
            result = true;
            if (BagMenu.isPointInRect(x, y, frames[1])) {
                GameEngine.sendKey(65536);
            } else if (BagMenu.isPointInRect(x, y, frames[2])) {
                GameEngine.sendKey(32768);
            } else if (BagMenu.isPointInRect(x, y, frames[3])) {
                GameEngine.sendKey(131072);
            } else if (BagMenu.isPointInRect(x, y, frames[0])) {
                GameEngine.sendKey(16);
            }
        }
        return result;
    }

    /**
     * Always returns 0. Cursors whose [2] is 0 or less are left unchanged.
     */
    private static final int advanceCursor(byte[] cursor) {
        if (cursor[2] > 0) {
            ++cursor[0];
            // Stepping past the last item wraps to the first item of the first page.
            if (BagMenu.cellIndex(cursor) > BagMenu.computeListOffset(cursor) - 1) {
                cursor[0] = 0;
                cursor[1] = 0;
                cursor[8] = 0;
            } else if (cursor[0] > cursor[3] - 1) {
                cursor[0] = (byte) (cursor[3] - 1);
                ++cursor[8];
                if (cursor[8] > 0) {
                    ++cursor[1];
                    cursor[8] = (byte) (-cursor[3] + 1);
                }
            }
        }
        return 0;
    }

}
