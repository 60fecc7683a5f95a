package app.ui;

import platform.gfx.Graphics;
import platform.gfx.Sprite;

/**
 * Handles touch input and painting for the bag menu pages, choosing the layout from currentPage.
 */
public final class BagMenu {

    public static boolean tabSelectOpen;
    public static boolean partyPageOpen;
    public static boolean dirty;
    public static boolean inHelp;
    public static byte[][] compressedPages;
    public static byte[] currentFrames;
    public static int count;
    public static Sprite[] sprites;
    private static int[] bagScrollState;
    private static int animStep;
    private static int animTimer;
    private static boolean bagOpen;
    private static boolean battleMode;
    public static Sprite[] iconImages;
    private static Character currentHero;
    private static boolean hasSavedGame;
    private static boolean dialogOpen;
    private static boolean confirmReturnMenu;
    private static boolean inTutorial;
    private static boolean inStore;
    private static boolean equipBlocked;
    private static boolean inBattle;
    private static boolean hasArmor;
    private static boolean failShown;
    private static boolean hasHelmet;
    private static boolean hasRing;
    private static boolean confirming;
    private static int questIndex;
    private static Item craftItem;
    private static boolean crafting;
    private static boolean craftWarning;
    public static int hotkeyPage;
    public static int currentPage;
    public static int state;
    public static boolean active;
    public static boolean inFirstPrompt;
    public static boolean deleteSaveOpen;
    public static boolean touched;
    public static byte[][][] byteGrid;
    public static byte[] colorBytes;
    public static byte[] currentTileBytes;
    public static byte flagByte;
    public static byte itemSlot;
    /**
     * Added to the visible row index to give the absolute list entry.
     */
    private static int listOffset = 0;
    private static int[] currentRect;
    private static final String[] labels;
    /**
     * Arrays passed to selectOption follow one layout: [0] holds the selected index and [1] holds
     * the number of entries.
     */
    public static byte[] cursorState;
    public static byte[] listCursor;
    public static byte[] activeTab;
    private static byte[] tabCursor;
    private static byte[] partyCursor;
    private static int[] gridCursor;
    public static byte[] optionCursor;
    public static boolean finished;
    public static byte[] levelCursor;
    private static byte[] heroCursor;
    private static int[] skillCursor;
    private static byte[] settingCursor;
    private static byte[] modeCursor;
    private static byte[] equipCursor;
    public static int errorCode;
    private static byte[] slotCursor;

    // ==================== 9. 触屏处理 ====================
    // 按当前页面分发触屏点击
    public static void onTouch(int x, int y) {
        switch (currentPage) {
            case 0: {
                int[][] arr = getFrameTable(524288);
                if (active)
                    handleDialogTouch(x, y);
                else if (inFirstPrompt) {
                    if (isPointInRect(x, y, getFrameTable(196610)[2]))
                        inFirstPrompt = false;
                } else if (deleteSaveOpen) {
                    int[] yesRect = getFrameTable(196610)[1];
                    int[] noRect = getFrameTable(196610)[2];
                    // The prompt flag is cleared first. confirmReturnMenu is true only while the
                    // record store is deleted.
                    if (isPointInRect(x, y, yesRect)) {
                        deleteSaveOpen = false;
                        GameEngine.confirmReturnMenu = true;
                        GameEngine.deleteRecordStore("RMS_GAME_DREAM_NEW");
                        GameEngine.confirmReturnMenu = false;
                        InputState.reset();
                        popPage();
                        GameEngine.restartGame();
                        // Returns at once so that nothing else in this handler runs after the game
                        // restarts.
                        return;
                    }
                    if (isPointInRect(x, y, noRect))
                        deleteSaveOpen = false;
                } else if (GameEngine.startPromptShown) {
                    // Taps left of x = 240 take the first choice, and taps at or right of it take
                    // the second.
                    if (x < 240) {
                        popPage();
                        MainMenuCanvas.startLoader();
                    } else {
                        GameEngine.startOption = false;
                        GameEngine.confirmStartOption();
                    }
                } else {
                    // There is no break, so if rects overlap the last matching entry wins. touched
                    // records that a menu item was hit.
                    for (int i = 0; i < arr.length; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            touched = true;
                            cursorState[0] = (byte) i;
                        }
                    }
                }
                break;
            }
            case 1: {
                // Rects are laid out as {unused, x, y, width, height}, so this one is a 50 by 50
                // square at x 430, y 270.
                int[] res = new int[] { 0, 430, 270, 50, 50 };
                if (isPointInRect(x, y, res))
                    GameEngine.pressKey(131072);
                break;
            }
            case 3: {
                int[] res = new int[] { 0, 430, 270, 50, 50 };
                if (isPointInRect(x, y, res))
                    GameEngine.pressKey(131072);
                break;
            }
            case 88: {
                int[][] arr = getFrameTable(67328);
                // The flags are checked in a fixed order: hasHelmet, hasArmor, failShown, hasRing,
                // then confirming. Only the first flag that is set handles the tap.
                if (hasHelmet)
                    handleDialogTouch(x, y);
                else if (hasArmor)
                    GameEngine.pressKey(327680);
                else if (failShown)
                    GameEngine.pressKey(327680);
                else if (hasRing) {
                    if (isPointInRect(x, y, arr[0])) {
                        hasRing = false;
                        questIndex = 0;
                    } else if (isPointInRect(x, y, arr[1])) {
                        hasRing = false;
                        questIndex = 1;
                    } else if (isPointInRect(x, y, arr[2])) {
                        hasRing = false;
                        confirming = true;
                    } else if (isPointInRect(x, y, arr[13]))
                        GameEngine.pressKey(1);
                    else if (isPointInRect(x, y, arr[14]))
                        GameEngine.pressKey(2);
                    else if (isPointInRect(x, y, arr[16]))
                        GameEngine.pressKey(655360);
                    else {
                        // Rects 5 to 8 map to hero cursor entries 0 to 3.
                        for (int i = 5; i <= 8; i++) {
                            if (isPointInRect(x, y, arr[i])) {
                                selectIndex(heroCursor, i - 5);
                                break;
                            }
                        }
                    }
                } else if (confirming) {
                    if (isPointInRect(x, y, arr[2]))
                        GameEngine.pressKey(327680);
                    else if (isPointInRect(x, y, arr[0])) {
                        confirming = false;
                        questIndex = 0;
                    } else if (isPointInRect(x, y, arr[1])) {
                        confirming = false;
                        questIndex = 1;
                    }
                } else {
                    // The first tap on an entry selects it. A second tap on the already selected
                    // entry confirms it.
                    if (isPointInRect(x, y, arr[0])) {
                        if (questIndex == 0) {
                            GameEngine.pressKey(327680);
                        } else {
                            questIndex = 0;
                        }
                    } else if (isPointInRect(x, y, arr[1])) {
                        if (questIndex == 1) {
                            GameEngine.pressKey(327680);
                        } else {
                            questIndex = 1;
                        }
                    } else if (isPointInRect(x, y, arr[2])) {
                        confirming = true;
                    } else if (isPointInRect(x, y, arr[16])) {
                        GameEngine.pressKey(655360);
                    } else if (isPointInRect(x, y, arr[15])) {
                        hasRing = true;
                    }
                }
                break;
            }
            case 101: {
                int[][] arr = getFrameTable(65792);
                if (isPointInRect(x, y, arr[0]))
                    GameEngine.pressKey(65536);
                else if (isPointInRect(x, y, arr[1]))
                    GameEngine.pressKey(131072);
                else {
                    for (int i = 2; i <= 8; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            int index = i - 2;
                            // The visible row is checked against the count in listCursor[1] before
                            // listOffset is added. The stored value is the absolute entry, so row
                            // 3 with offset 10 stores 13.
                            if (index >= 0 && index < listCursor[1]) {
                                GameEngine.pressKey(327680);
                                listCursor[0] = (byte) (index + listOffset);
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 102: {
                int[][] arr = getFrameTable(66048);
                // These are separate ifs, not else-ifs, so every rect is tested. Tab 1, 2 or 3 is
                // only reachable when the tab count in activeTab[1] is at least that number.
                if (isPointInRect(x, y, arr[1]))
                    GameEngine.pressKey(131072);
                if (isPointInRect(x, y, arr[2])) {
                    if (activeTab[1] > 0)
                        activeTab[0] = 0;
                }
                if (isPointInRect(x, y, arr[3])) {
                    if (activeTab[1] >= 2)
                        activeTab[0] = 1;
                }
                if (isPointInRect(x, y, arr[4])) {
                    if (activeTab[1] >= 3)
                        activeTab[0] = 2;
                }
                break;
            }
            case 103: {
                if (dialogOpen)
                    handleDialogTouch(x, y);
                else if (inHelp)
                    handleDialogTouch(x, y);
                else if (inBattle)
                    handleDialogTouch(x, y);
                else if (dirty)
                    handleDialogTouch(x, y);
                else if (partyPageOpen) {
                    // 按队伍人数使用不同的布局
                    if (GameEngine.partySize == 1) {
                        int[][] arr = getFrameTable(66566);
                        if (isPointInRect(x, y, arr[8]))
                            GameEngine.pressKey(655360);
                        else if (isPointInRect(x, y, arr[3]))
                            GameEngine.pressKey(327680);
                    } else if (GameEngine.partySize == 2) {
                        int[][] arr = getFrameTable(66567);
                        if (isPointInRect(x, y, arr[16]))
                            GameEngine.pressKey(655360);
                        else {
                            for (int i = 6; i <= 7; i++) {
                                if (isPointInRect(x, y, arr[i])) {
                                    // Rects 6 and 7 map to party entries 0 and 1. In the
                                    // three-member table, rects 9 to 11 map to entries 0 to 2.
                                    selectOption(partyCursor, i - 6);
                                    break;
                                }
                            }
                        }
                    } else if (GameEngine.partySize == 3) {
                        int[][] arr = getFrameTable(66568);
                        if (isPointInRect(x, y, arr[24]))
                            GameEngine.pressKey(655360);
                        else {
                            for (int i = 9; i <= 11; i++) {
                                if (isPointInRect(x, y, arr[i])) {
                                    selectOption(partyCursor, i - 9);
                                    break;
                                }
                            }
                        }
                    }
                } else if (tabSelectOpen) {
                    int[][] arr = getFrameTable(66564);
                    for (int i = 1; i <= 3; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectOption(tabCursor, i - 1);
                            break;
                        }
                    }
                } else {
                    int[][] arr = getFrameTable(66560);
                    if (isPointInRect(x, y, arr[3]))
                        GameEngine.pressKey(131072);
                    else if (isPointInRect(x, y, arr[19]))
                        GameEngine.pressKey(1);
                    else if (isPointInRect(x, y, arr[20]))
                        GameEngine.pressKey(2);
                    else if (isPointInRect(x, y, arr[22])) {
                        // Paging resets gridCursor[0], so the cursor starts on the first entry of
                        // the new page.
                        GameEngine.pressKey(16384);
                        gridCursor[0] = 0;
                    } else if (isPointInRect(x, y, arr[23])) {
                        GameEngine.pressKey(32768);
                        gridCursor[0] = 0;
                    } else {
                        // Rects 4 to 18 map to grid rows 0 to 14.
                        for (int i = 4; i <= 18; i++) {
                            if (isPointInRect(x, y, arr[i])) {
                                setRowOffset(gridCursor, i - 4);
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 104: {
                int[][] arr = getFrameTable(66304);
                if (dialogOpen) {
                    handleDialogTouch(x, y);
                    break;
                }
                // The open bag uses two tables. Back is tested on arr[14] of 66304, and every
                // other control comes from 66305. The break keeps the tab handling below from
                // running while the bag is open.
                if (bagOpen) {
                    if (battleMode) {
                        handleDialogTouch(x, y);
                    } else {
                        if (isPointInRect(x, y, arr[14])) {
                            GameEngine.pressKey(655360);
                        } else {
                            arr = getFrameTable(66305);
                            if (isPointInRect(x, y, arr[13])) {
                                GameEngine.pressKey(1);
                            } else if (isPointInRect(x, y, arr[14])) {
                                GameEngine.pressKey(2);
                            } else if (isPointInRect(x, y, arr[16])) {
                                GameEngine.pressKey(655360);
                            } else {
                                for (int i = 0; i <= 11; i++) {
                                    if (isPointInRect(x, y, arr[i])) {
                                        setRowOffset(bagScrollState, i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                if (isPointInRect(x, y, arr[15])) {
                    GameEngine.pressKey(65536);
                } else if (!isPointInRect(x, y, arr[14])) {
                    for (int i = 6; i <= 10; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            // This code runs even when selectOption rejects the index. itemSlot
                            // then keeps the previous slot, and that slot's tile is reset.
                            selectOption(colorBytes, i - 6);
                            itemSlot = colorBytes[0];
                            currentTileBytes = byteGrid[flagByte][itemSlot];
                            // Resetting the tile's first byte, animTimer to 10 and animStep to 0
                            // restarts the selection animation from its first frame.
                            currentTileBytes[0] = 0;
                            animTimer = 10;
                            animStep = 0;
                            break;
                        }
                    }
                } else {
                    GameEngine.pressKey(131072);
                }
                // Tab switching is tested after, and independently of, the slot and key handling
                // above, so one tap can do both.
                if (isPointInRect(x, y, arr[0])) {
                    if (activeTab[1] > 0)
                        activeTab[0] = 0;
                } else if (isPointInRect(x, y, arr[1])) {
                    if (activeTab[1] >= 2)
                        activeTab[0] = 1;
                } else if (isPointInRect(x, y, arr[2]) && activeTab[1] >= 3) {
                    activeTab[0] = 2;
                }
                break;
            }
            case 105: {
                int[][] arr = getFrameTable(66816);

                // This first pass changes the tab directly, without a key press, when the tab
                // count allows it.
                if (isPointInRect(x, y, arr[1])) {
                    if (activeTab[1] > 0)
                        activeTab[0] = 0;
                } else if (isPointInRect(x, y, arr[2])) {
                    if (activeTab[1] >= 2)
                        activeTab[0] = 1;
                } else if (isPointInRect(x, y, arr[3]) && activeTab[1] >= 3) {
                    activeTab[0] = 2;
                }

                // 选择标签
                for (int i = 1; i <= 3; i++) {
                    if (isPointInRect(x, y, arr[i])) {
                        selectOption(activeTab, i - 1);
                        currentFrames = compressedPages[activeTab[0]];
                        currentHero = (Character) GameEngine.getCharacter(GameEngine.partyIds[activeTab[0]]);
                        break;
                    }
                }

                // This loop has to run after the tab loop so that it selects within the frames of
                // the tab that was just chosen.
                for (int i = 7; i <= 12; i++) {
                    if (isPointInRect(x, y, arr[i])) {
                        selectOption(currentFrames, i - 7);
                        animTimer = 10;
                        animStep = 0;
                        break;
                    }
                }

                if (isPointInRect(x, y, arr[13]))
                    GameEngine.pressKey(131072);

                break;
            }
            case 106: {
                int[][] arr = getFrameTable(67072);
                if (isPointInRect(x, y, arr[8]))
                    GameEngine.pressKey(131072);
                else if (isPointInRect(x, y, arr[6]))
                    GameEngine.pressKey(1);
                else if (isPointInRect(x, y, arr[7]))
                    GameEngine.pressKey(2);
                else {
                    for (int i = 1; i <= 3; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            animTimer = 10;
                            animStep = 0;
                            selectIndex(optionCursor, i - 1);
                            break;
                        }
                    }
                }
                break;
            }
            case 107: {
                if (craftWarning) {
                    int[] yesRect = getFrameTable(196610)[1];
                    int[] noRect = getFrameTable(196610)[2];
                    if (isPointInRect(x, y, yesRect))
                        GameEngine.pressKey(65536);
                    else if (isPointInRect(x, y, noRect))
                        GameEngine.pressKey(131072);
                } else if (crafting) {
                    int[][] arr = getFrameTable(131331);
                    if (isPointInRect(x, y, arr[9]))
                        GameEngine.pressKey(65536);
                    else if (isPointInRect(x, y, arr[10]))
                        GameEngine.pressKey(131072);
                    else if (isPointInRect(x, y, arr[7]))
                        GameEngine.pressKey(1);
                    else if (isPointInRect(x, y, arr[8]))
                        GameEngine.pressKey(2);
                } else {
                    int[][] arr = getFrameTable(67840);
                    if (isPointInRect(x, y, arr[21]))
                        GameEngine.pressKey(65536);
                    else if (isPointInRect(x, y, arr[20]))
                        GameEngine.pressKey(131072);
                    else if (isPointInRect(x, y, arr[17]))
                        GameEngine.pressKey(1);
                    else if (isPointInRect(x, y, arr[18]))
                        GameEngine.pressKey(2);
                    else {
                        // Rects 2 to 16 map to skill rows 0 to 14. animStep is reset so the
                        // animation of the new row starts at its first frame.
                        for (int i = 2; i <= 16; i++) {
                            if (isPointInRect(x, y, arr[i])) {
                                setRowOffset(skillCursor, i - 2);
                                animStep = 0;
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 108: {
                int[][] arr = getFrameTable(65536);
                // Back is tested before and apart from the dialog state, so a tap here can send
                // the back key and still be handled by the branch below.
                if (isPointInRect(x, y, arr[6]))
                    GameEngine.pressKey(131072);
                if (dialogOpen)
                    handleDialogTouch(x, y);
                else if (inTutorial) {
                    int[] downRect = new int[] { 0, 430, 270, 50, 50 };
                    if (isPointInRect(x, y, downRect))
                        GameEngine.pressKey(131072);
                } else if (confirmReturnMenu)
                    handleDialogTouch(x, y);
                else {
                    for (int i = 0; i <= 4; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectOption(settingCursor, i);
                            break;
                        }
                    }
                }
                break;
            }
            case 110: {
                int[][] arr = getFrameTable(0x00010800);
                // On the finished screen only the exit rect, entry 2 of table 0x00010801,
                // responds.
                if (finished) {
                    int[] exitRect = getFrameTable(0x00010801)[2];
                    if (isPointInRect(x, y, exitRect))
                        GameEngine.pressKey(327680);
                } else if (isPointInRect(x, y, arr[10]))
                    GameEngine.pressKey(131072);
                else if (isPointInRect(x, y, arr[7]))
                    GameEngine.pressKey(1);
                else if (isPointInRect(x, y, arr[8]))
                    GameEngine.pressKey(2);
                else {
                    for (int i = 1; i <= 5; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            animTimer = 10;
                            animStep = 0;
                            selectIndex(levelCursor, i - 1);
                            break;
                        }
                    }
                }
                break;
            }
            case 120: {
                int[][] arr = getFrameTable(68096);
                for (int i = 2; i <= 6; i++) {
                    if (isPointInRect(x, y, arr[i])) {
                        selectOption(modeCursor, i - 2);
                        break;
                    }
                }
                break;
            }
            case 121: {
                int[][] arr = getFrameTable(68352);
                if (inStore) {
                    handleDialogTouch(x, y);
                } else if (equipBlocked) {
                    handleDialogTouch(x, y);
                } else if (isPointInRect(x, y, arr[17])) {
                    GameEngine.pressKey(655360);
                } else if (isPointInRect(x, y, arr[15])) {
                    GameEngine.pressKey(1);
                } else if (isPointInRect(x, y, arr[16])) {
                    GameEngine.pressKey(2);
                } else {
                    // Both loops run, so rects 6 to 9 and rects 2 to 5 select the same equip
                    // entries 0 to 3. Any selection clears errorCode.
                    for (int i = 6; i <= 9; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectIndex(equipCursor, i - 6);
                            errorCode = 0;
                            break;
                        }
                    }
                    for (int i = 2; i <= 5; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectIndex(equipCursor, i - 2);
                            errorCode = 0;
                            break;
                        }
                    }
                }
                break;
            }
            case 122: {
                int[][] arr = getFrameTable(68352);
                if (equipBlocked) {
                    handleDialogTouch(x, y);
                } else if (isPointInRect(x, y, arr[17])) {
                    GameEngine.pressKey(655360);
                } else if (isPointInRect(x, y, arr[15])) {
                    GameEngine.pressKey(1);
                } else if (isPointInRect(x, y, arr[16])) {
                    GameEngine.pressKey(2);
                } else {
                    // Only rects 6 to 9 select here, mapped to slot entries 0 to 3.
                    for (int i = 6; i <= 9; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectIndex(slotCursor, i - 6);
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Cursor arrays keep the selected index in [0] and the entry count in [1]. An index outside
     * 0..count-1 is ignored, and the key press is sent only after a valid selection.
     */
    private static void selectOption(byte[] arr, int idx) {
        if (idx >= 0 && idx < arr[1]) {
            arr[0] = (byte) idx;
            GameEngine.pressKey(327680);
        }
    }

    /**
     * Combines arr[1] * arr[3] with arr[0] and arr[8]. For example 2 * 5 + 3 + 0 = 13.
     */
    private static int cellIndex(byte[] arr) {
        return arr[1] * arr[3] + arr[0] + arr[8];
    }

    public static void redraw() {
        setMode(hotkeyPage);
    }

    // 对话框的确定/取消按钮
    private static void handleDialogTouch(int x, int y) {
        int[] confirm = getFrameTable(196610)[1];
        int[] cancel = getFrameTable(196610)[2];
        if (isPointInRect(x, y, confirm))
            GameEngine.pressKey(65536);
        else if (isPointInRect(x, y, cancel))
            GameEngine.pressKey(131072);
    }

    // ==================== 10. 绘制 ====================
    public static void paint(Graphics g) {
        // The icons are loaded once, on the first paint. The loop starts at 1 because the files
        // are named icon1 to icon3.
        if (iconImages == null) {
            iconImages = new Sprite[3];
            for (int i = 1; i <= iconImages.length; i++)
                iconImages[i - 1] = Tools.loadImage("icon" + i);
        }
        int[][] frameTable = getFrameTable(131077);
        currentRect = frameTable[0];
        g.setColor(0);
        for (int i = 1; i < 4; i++) {
            currentRect = frameTable[i];
            // The icon's x is the rect centre (x + width / 2). Its y is lowered by half the space
            // the small font leaves: a rect at y 100 and height 30 with ascent 12 gives 109.
            g.drawImage(iconImages[i - 1], currentRect[1] + currentRect[3] / 2,
                    currentRect[2] + (currentRect[4] - Engine.FontSet.smallAscent) / 2, 3);
        }
        currentRect = frameTable[0];
        drawPanel(g, 131077);
        // Each hero owns five consecutive frames starting at 6: portrait at 5i+6, HP text +7, HP
        // bar +8, MP text +9, MP bar +10. The second hero (i = 1) uses frames 11 to 15.
        for (int i = 0; i < GameEngine.partySize; i++) {
            int[][] frames = getFrameTable(131077);
            Character hero = (Character) GameEngine.getCharacter(GameEngine.partyIds[i]);

            // 血量 + 法力文字
            Tools.drawNumber(g, new StringBuilder(String.valueOf(hero.stats[1])).append("/").append(hero.stats[2]).toString(), frames[5 * i + 7], true);
            Tools.drawNumber(g, new StringBuilder(String.valueOf(hero.stats[3])).append("/").append(hero.stats[4]).toString(), frames[5 * i + 9], true);

            // 血条 + 法力条
            drawBox(g, frames[5 * i + 8][1] + 1, frames[5 * i + 8][2] + 1, frames[5 * i + 8][3], frames[5 * i + 8][4], 0);
            drawBox(g, frames[5 * i + 10][1] + 1, frames[5 * i + 10][2] + 1, frames[5 * i + 10][3],
                    frames[5 * i + 10][4], 0);
            // Multiplying before dividing keeps the fraction: 45 HP of 120 on a 60-pixel bar gives
            // 2700 / 120 = 22 pixels. The maximum in stats[2] must be nonzero, or the integer
            // division throws ArithmeticException.
            int hpLen = hero.stats[1] * frames[5 * i + 8][3] / hero.stats[2];
            drawBox(g, frames[5 * i + 8][1], frames[5 * i + 8][2], hpLen, frames[5 * i + 8][4], 15805997);
            // Same scaling for mana, so stats[4] must also be nonzero.
            int mpLen = hero.stats[3] * frames[5 * i + 10][3] / hero.stats[4];
            drawBox(g, frames[5 * i + 10][1], frames[5 * i + 10][2], mpLen, frames[5 * i + 10][4], 5169916);

            // 头像（英雄框 + 头像）
            drawSpriteAtRect(g, 2055, frames[5 * i + 6]);
            // The portrait is drawn after frame sprite 2055 so that it sits on top of the hero
            // frame.
            drawSpriteAtRect(g, GameEngine.portraitIds[hero.attributes[0]] + 0, frames[5 * i + 6]);
        }
    }
}
