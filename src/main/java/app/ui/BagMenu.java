/*
 * Runs the game's menu screens as one block of static state: the title menu, help and about pages,
 * the role menu and its attribute, equipment, storage, skill, smelting, quest and book pages, the
 * pause menu, the shop, and the battle command, skill, item and recipe lists. loadUiData and
 * loadPictures must run first, because they fill shortGrid, frameIndexTable, sprites and
 * frameCache, and the draw and touch code reads its rects through getFrameTable. setMode pushes a
 * mode onto the gridCells history, or rewinds to it, and then runs that mode's setup. After that,
 * update() routes key input by state, onTouch turns taps into cursor moves or synthetic key
 * presses, and drawScreen paints every mode in the history from the bottom up. Cursors live in
 * small byte or int arrays whose slots have fixed meanings, and each screen's update, touch and
 * draw code shares them.
 */
package app.ui;

import java.io.DataInputStream;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import platform.ui.Graphics;
import platform.ui.Sprite;
import ui.FontSet;

/**
 * Every member is static, so the class holds one shared menu session. Fields filled by one mode's
 * setup keep their values until another setup or handler overwrites them, and the draw code
 * assumes the setup of its mode has already run.
 */
public final class BagMenu {
    public static boolean enabled;
    /**
     * True while the exit-game prompt of the title menu is showing. update sets it when button 5
     * is confirmed and clears it on the back key. While it is set, onTouch sends taps to the
     * dialog buttons.
     */
    public static boolean active;
    /**
     * Per-hero pages, indexed by the selected hero index in activeTab[0].
     */
    public static byte[][] compressedPages;
    /**
     * One Vector per hero for mode 105, built in setMode. Each holds the skill slot numbers, as
     * decimal strings, of the entries in that hero's skills array that are not null. drawItemPanel
     * parses them back to index currentHero.skills.
     */
    public static Vector[] itemLists;
    /**
     * Three-byte cursor over party members: [0] is the selected hero, [1] the number of heroes and
     * [2] the movement mode that pollDirection reads. Many pages reset it to the party size and
     * read [0] to pick currentHero.
     */
    public static byte[] activeTab;
    /**
     * Quest rows built by loadInventory. [0] is the list position followed by the title, [1] the
     * text findTextForLevel chose and [2] a status that is either empty or a fixed completion
     * text. sortRows reorders these rows together with labels.
     */
    public static String[][] menuLabels;
    public static int[] pageIndexes;
    public static int[] rowOrder;
    public static int selectedSlot;
    /**
     * Four rects of layout 68352 picked through bottomIndex. The battle skill and item lists draw
     * their icon column into them.
     */
    public static int[][] attrTable;
    /**
     * Four rects of layout 68352 picked through leftIndex. They hold the name column of the battle
     * lists, and onTouch also maps taps on cells 6 to 9 to list rows.
     */
    public static int[][] buttonLayout;
    /**
     * Three HUD images loaded once, on the first paint call, from the images named icon1 to icon3.
     * They are drawn in rects 1 to 3 of layout 131077.
     */
    public static Sprite[] iconImages;
    /**
     * Texts of the shared prompt that drawTip shows: titleText is the message, helpText the label
     * on the confirm rect and exitText the label on the cancel rect. A null label is simply not
     * drawn.
     */
    private static String titleText;
    private static String helpText;
    private static String exitText;
    private static int tabCount;
    /**
     * Selected storage category. It indexes categoryItems, categoryIcons, categoryNames and
     * categoryTitles, which all have eight entries. Keys 32768 and 16384 step it with wrap-around.
     */
    private static int categoryIndex;
    private static int itemsPerPage;
    /**
     * Scroll state of the equipment item grid in the initRect layout, set when the grid opens. It
     * is sized to at least 24 cells, in rows of 4 with 12 visible.
     */
    private static int[] bagScrollState;
    /**
     * The twelve cell rects of layout 66305, copied in setMode(104). There is one rect for each
     * visible cell of bagScrollState.
     */
    private static int[][] bagCellRects;
    /**
     * Icon number of each key in the opened equipment list, in list order. Every entry starts at
     * -1 and is then overwritten with that item's getAttr0.
     */
    private static short[] bagItemIds;
    /**
     * Item under the grid cursor while the equipment grid is open. It is null when the cursor
     * rests on an empty cell, and drawBagPanel then describes nothing.
     */
    private static GameEntry activePanel;
    private static int selectedIndex;
    public static int pageIndex;
    /**
     * Vertical offset of the scrolling description text. The draw code lowers it each frame and
     * resets it once the text has scrolled its full height. Cursor moves set it to 0
     * (handleMenuInput sets 60) so that a new description starts unscrolled.
     */
    private static int animStep;
    /**
     * True while the pause menu's help page is showing. It is set after the three help images are
     * loaded and cleared on the back key, which also drops the images.
     */
    private static boolean inTutorial;
	/** 显示主菜单确认对话框 */
    private static boolean confirmReturnMenu;
    /**
     * Action codes, in the same order as actionLabels, for the storage item popup. In update,
     * codes 0 and 2 open the hero choice, 1 opens the sale prompt, 3 unequips the item from
     * whoever wears it and 4 only closes the popup.
     */
    private static byte[] actionCodes;
    private static String[] actionLabels;
    /**
     * Rects from buildItemRects: one row per popup label, then a last rect that encloses them all.
     */
    private static int[][] itemRects;
    private static short[][] categoryIcons;
    private static String[][] categoryNames;
    /**
     * Bag keys per storage category, rebuilt by buildCategories. categoryIcons and categoryNames
     * hold one icon number and one optional count label for each key, in the same order.
     */
    private static Vector[] categoryItems;
    /**
     * Four rects of layout 68352 picked through colOrder. The battle lists draw their number
     * column into them through Tools.drawNumber.
     */
    public static int[][] costTable;
    /**
     * Sheet images addressed by the first value of an image row in shortGrid. loadPictures fills
     * the slots the resource file lists and leaves the rest null.
     */
    public static Sprite[] sprites;
    /**
     * Maps the decimal text of a packed frame id to that frame's marker rects, each given as id,
     * x, y, width and height. loadUiData builds it and getFrameTable reads it.
     */
    private static Hashtable frameCache;
    /**
     * Hero that the current page shows or acts on. Several setups and key handlers reassign it, so
     * it always refers to the most recently chosen hero rather than a fixed one.
     */
    private static Character currentHero;
    public static boolean hasSavedGame;
    private static int redrawCount;
    /**
     * Frames until the title menu spawns its next random effect. It is refilled with
     * Tools.randomBelow(30) plus 30 each time it runs out.
     */
    private static int blinkTimer;
    /**
     * Scroll offset shared by the help and about texts. Each drawn frame lowers it by 3, and it
     * restarts at panelBounds[4] once the text has scrolled its full height.
     */
    private static int creditsScrollY;
    /**
     * True while the battle list panels slide in. updateMaterials and updateSkills clear it once
     * both slide offsets have reached 0.
     */
    private static boolean needsRedraw;
    public static short[][] frameIds;
    /**
     * Rows of the battle skill list built by loadMaterialList. [0] is the skill index followed by
     * the name, [1] the cost value, [2] the description and [3] the icon number.
     */
    private static String[][] materialRows;
    /**
     * Columns split from materialRows. materialNames holds the names, materialDescs the icon
     * numbers as text (drawn as icons) and materialValues the resolved cost numbers.
     */
    private static String[] materialNames;
    private static String[] materialDescs;
    private static String[] materialValues;
    /**
     * Rows of the battle item list built by loadSkillList. [0] is the equippedItems key followed
     * by the name, [1] the count, [2] the description and [3] the icon number.
     */
    private static String[][] hintTable;
    /**
     * Columns split from hintTable: the names, the counts with a '*' in front, and the icon
     * numbers.
     */
    private static String[] hintTitles;
    private static String[] hintBodies;
    private static String[] hintFooters;
    /**
     * Set when a skill or item whose effect value is 5 or 6 is chosen but no hero unit has flag
     * 512 or 256. Its message then holds the battle list until it is confirmed.
     */
    private static boolean equipBlocked;
    /**
     * True while the buy-count dialog is open, in the shop (mode 107) or in the recipe list (mode
     * 123).
     */
    private static boolean crafting;
    /**
     * Rows of the recipe list built by loadRecipeList: [0] flags and name, [1] price and [2]
     * description.
     */
    private static String[][] craftRows;
    private static String[] craftNames;
    private static String[] craftDescs;
    private static String[] craftValues;
    private static boolean needsRedrawAlt;
    /**
     * Frames to wait before the marquee of wide book lines starts to move. It is set to 80 when a
     * book opens and to 50 by buildUnlocked, and drawItemList counts it down.
     */
    private static int level;
    /**
     * Set when the smelting page is left. On the next update, updateRefine returns both slotted
     * materials to stock and goes back to the role menu.
     */
    private static boolean leavingSmelt;
    /**
     * Name and description, joined by '&', of the item shown in the storage info popup.
     */
    private static String confirmText;
    private static String confirmText2;
	/** 主标签列表 */
    private static String[] labelNames;
    /**
     * Recipe lines of each unlocked book, kept parallel to labelNames. drawItemList draws one row
     * per line of the chosen book.
     */
    private static String[][] itemNames;
    /**
     * Mode that was current before the last setMode push or popPage, or -1. redraw() re-enters it.
     */
    public static int hotkeyPage;
    /**
     * Marquee position of wide book lines, in quarter pixels. The value 1000 means the marquee has
     * not started, and the first wide line then replaces it with the rect width.
     */
    private static int cooldown;
    /**
     * True while the smelting progress overlay runs. updateRefine counts smeltFrame up on every
     * update until the smelt finishes.
     */
    private static boolean smelting;
    /**
     * True while the messages of a successful smelt are being stepped through, one per tap.
     */
    private static boolean resultShown;
    /**
     * True while the message shown after a pair with no recipe is displayed.
     */
    private static boolean failShown;
    /**
     * True while the message saying the score is too low for the smelt is displayed.
     */
    private static boolean noMoneyShown;
    /**
     * True while the smelting material list has focus and a confirm puts the selected material
     * into the current slot.
     */
    private static boolean pickingMaterial;
    /**
     * True while the smelt button is armed. A confirm then starts the smelt, provided both slots
     * are filled and the score covers the cost.
     */
    private static boolean confirming;
    private static String[] shopItemNames;
    /**
     * Despite its name, holds '*' followed by each listed material's usage count, in the same
     * order as smeltNames.
     */
    private static String[] itemPrices;
    /**
     * Character material index of each row of the smelting list, in the same order as smeltNames.
     */
    private static int[] itemIndexes;
    /**
     * Selected material slot on the smelting page, 0 or 1. It indexes npcStates.
     */
    private static int questIndex;
    /**
     * The two material slots of the smelting page. Each holds a Character material index, or -1
     * when the slot is empty.
     */
    private static int[] npcStates;
    /**
     * Result grid of the last successful smelt, as returned by Character.findRecipeRule.
     * updateRefine walks it group by group.
     */
    private static int[][] recipeResult;
    /**
     * One message per result of the last successful smelt. resultIndex points at the message on
     * screen.
     */
    private static String[] resultLines;
    private static int resultIndex;
    /**
     * Frame counter of the smelt overlay, running from 0 to 50. drawShop turns it into the width
     * of the progress bar.
     */
    private static int smeltFrame;
    /**
     * Frame data from uidata_n73.bin, indexed [id][state][frame]. Each entry holds triples of
     * shortGrid row, x and y, and drawSprites unpacks a packed frame id into these three indexes.
     */
    public static short[][][][] frameIndexTable;
    /**
     * Message shown when a buy total is more than the score. In the shop its confirm calls the
     * billing request if one is present.
     */
    private static boolean craftWarning;
    /**
     * Horizontal offset of the battle list panels. It starts at 480 and slides down to 0, and case
     * 122 of drawScreen translates by it.
     */
    private static int panelY;
    /**
     * Starting value of allyCount, which the slide-out returns to.
     */
    private static int battleRound;
    /**
     * Value panelY slides back to when the battle lists leave, 480.
     */
    private static int enemyCount;
    /**
     * Second slide offset of the battle lists. It moves from minus the width of rect 0 up to 0, 40
     * pixels per frame.
     */
    private static int allyCount;
    private static String[][] shopRows;
    /**
     * Items of the current shop group, or of group 0 in the recipe list, in list order. The cursor
     * index picks craftItem from it.
     */
    private static GameEntry[] craftItems;
    /**
     * Item whose amount the open buy dialog is choosing.
     */
    private static GameEntry craftItem;
    private static boolean battleStarted;
    private static int messageCount;
    /**
     * When the slide-out of a battle list ends, true goes back to the battle command menu (mode
     * 120) instead of only popping the page.
     */
    private static boolean closeAfterSlide;
    /**
     * Current mode, the top of the gridCells history, or -1 when the history is empty. update,
     * onTouch and setMode all switch on it.
     */
    public static int state;
    public static int counter;
    /**
     * Despite its name, the scroll offset of the description in the battle skill list. It drops
     * one pixel per frame, and several cursor paths reset it to 0.
     */
    public static int errorCode;
    /**
     * True while the title menu shows the message that there is no valid save. Only its cancel
     * rect closes it.
     */
    public static boolean inFirstPrompt;
    /**
     * True while the title menu asks whether to delete the save before a new game. Its confirm
     * rect deletes the store and restarts.
     */
    public static boolean deleteSaveOpen;
    public static boolean clickPending;
    public static boolean paused;
    /**
     * Item cursors per hero and per equipment slot, created in setMode(104). [0] of each is reset
     * to 0 when the hero or the slot changes.
     */
    public static byte[][][] byteGrid;
    public static byte[][][] layerBytes;
    /**
     * Bag keys per hero and per slot, filled by buildItemLists. An item the hero wears in that
     * slot is listed first.
     */
    public static Vector[][] itemListsByTab;
    /**
     * Slot cursor of the hero shown on the equipment page. It is always one of the byteRows rows:
     * [0] is the selected slot and [1] the slot count.
     */
    public static byte[] colorBytes;
    /**
     * Item cursor for the current hero and slot, taken from byteGrid.
     */
    public static byte[] currentTileBytes;
    /**
     * Index of the hero shown on the equipment page. handleInput keeps it equal to activeTab[0].
     */
    public static byte flagByte;
    /**
     * Selected equipment slot. It is copied from colorBytes[0] whenever a slot is chosen and
     * indexes byteGrid, itemListsByTab and currentHero.equipSlots.
     */
    public static byte itemSlot;
    /**
     * Either 0 or 1. pollDirection sets it when a mode-1 cursor gets near an end or wraps past it,
     * and case 101 of drawScreen highlights the tab at roleMenuCursor[0] minus this value.
     */
    private static int cursorX = 0;
    /**
     * Declaration initializers run in textual order before the static block, so this value is set
     * by the time the block runs. Reading FontSet here initializes that class first if it
     * has not been already.
     */
    private static final int maxRows = FontSet.wideCharWidth * 3;
    private static int[] rowHeights = new int[5];
    private static int[] colWidths = new int[5];
    private static final int[] fixedSizes = new int[5];
    private static int whiteColor = 16777215;
    private static int redColor = 16711680;
    /**
     * Scratch rect that drawSlot reuses to place its cursor sprite. Only slots 1 to 4 are written,
     * and the width and height are set to 0 so the sprite is centred on the point.
     */
    private static int[] barWidths = new int[5];
    /**
     * Full-screen rect that drawPanel passes to drawSpriteAtRect. Its centre, 240 by 160, matches
     * the offset loadUiData adds to every cached rect.
     */
    public static final int[] screenBounds;
    /**
     * Mode history with room for 15 entries. Only indexes 0 to lastIndex count, and loadUiData
     * fills every slot with -1.
     */
    private static int[] gridCells;
    /**
     * Index of the top entry of gridCells, or -1 when the history is empty.
     */
    private static int lastIndex;
    /**
     * Scratch reference to the rect being drawn. Almost every draw method reassigns it, so its
     * value only holds until the next assignment.
     */
    private static int[] currentRect;
    private static String[][] itemTable;
    private static final String[] characterNames;
    private static final String[] mainMenuItems;
    /**
     * Title menu cursor: [0] is the highlighted button, or -1 when none is highlighted, [1] the
     * button count and [2] the movement mode.
     */
    public static byte[] cursorState;
    public static boolean autoAdvance;
    private static int focusIndex;
    /**
     * Text rect of the help and about pages, given as id, x, y, width and height. Its height, [4],
     * is also where their scroll starts.
     */
    public static int[] panelBounds;
    public static final String[] roleMenuItems;
    /**
     * Cursor of the role menu. Mode 1 makes pollDirection move it with keys 1 and 2 and update
     * cursorX.
     */
    public static byte[] roleMenuCursor;
    public static int categoryCount;
    /**
     * Skill cursor of the current hero in mode 105, always one of the compressedPages rows. [0] is
     * the selected cell and [1] the number of skills.
     */
    public static byte[] currentFrames;
    /**
     * The number of entries in this array sets how many equipment slots each hero has in
     * setMode(104).
     */
    private static String[] fileNames;
    /**
     * Pager that loadShopList sizes to the shop rows, with 15 per page.
     */
    public static byte[] listScroll;
    /**
     * Cursor of the storage action popup, sized to the popup's labels each time the popup opens.
     */
    private static byte[] actionCursor;
    /**
     * Cursor of the storage hero choice, sized to targetLabels, which has one entry per party
     * member.
     */
    private static byte[] confirmCursor;
    /**
     * Scroll state of the storage grid in the initRect layout. [0] is the selected key index
     * within the current category.
     */
    private static int[] slideAnim;
    public static final String[] categoryTitles;
    /**
     * Pager of the quest list, with three rows per page.
     */
    public static byte[] itemGridCursor;
    public static int bookIndex;
    /**
     * One flag per book. markVisited sets an entry to 1, and buildUnlocked lists every book whose
     * flag is positive.
     */
    public static byte[] bookFlags;
    /**
     * Recipe lines per book: twelve rows, kept parallel to bookNames and bookFlags.
     */
    public static String[][] recipes;
    public static String[] bookNames;
    /**
     * True while the chosen book's recipe lines are open over the book list.
     */
    public static boolean bookOpen;
    /**
     * Pager of the book list, with five rows per page to match rows 1 to 5 of layout 0x10800.
     */
    public static byte[] bookCursor;
    /**
     * Pager of the smelting material list, with four rows per page to match rows 5 to 8 of layout
     * 67328.
     */
    private static byte[] recipeCursor;
    private static int blinkFrame;
    /**
     * Counter from 0 to 3 that alternates the border colour of the armed smelt button every two
     * frames.
     */
    private static int actionCount;
    private static byte[] skillCursor;
    /**
     * Scroll state of the shop grid in the initRect layout: 60 cells in rows of 5, with 15
     * visible.
     */
    private static int[] menuSlide;
    private static final String[] pauseMenuItems;
    /**
     * Cursor of the pause menu over its five entries.
     */
    private static byte[] pauseMenuCursor;
    private static final String[] actionNames;
    /**
     * Cursor of the battle command menu over the five actionNames.
     */
    private static byte[] actionBytes;
    /**
     * Pager of the battle skill list (mode 121), with four rows per page.
     */
    private static byte[] targetScroll;
    public static int targetIndex;
    /**
     * Pager of the battle item list (mode 122), with four rows per page.
     */
    private static byte[] enemyScroll;
    /**
     * Indexes in layout 68352 of the four name cells. colOrder gives the four value cells and
     * bottomIndex the four icon cells, and the list loaders copy these rects into buttonLayout,
     * costTable and attrTable.
     */
    public static final int[] leftIndex;
    public static final int[] colOrder;
    public static final int[] bottomIndex;
    /**
     * Pager of the recipe list (mode 123), with four rows per page.
     */
    private static byte[] cellBytes;
    /**
     * Argument passed to the hero sheet's paintAnimated in drawBagPanel. The static block only
     * allocates it with two entries.
     */
    private static final short[] iconIds;
    public static final String[] systemNames;
    public static Sprite[] iconSprites;
    /**
     * Delay in frames before a description starts to scroll. Input handlers set it to 10, and the
     * draw code counts it down and scrolls only once it is below 0.
     */
    private static int animTimer;
    /**
     * Rows read from uidata_n73.bin. A row with a non-negative first value names a sheet image and
     * a source region. A negative first value marks a layout rect, whose width and height sit at
     * [4] and [5].
     */
    public static short[][] shortGrid;
    /**
     * Price text of each shop row, taken from getAttr1. It is drawn as the number label under each
     * cell.
     */
    private static String[] itemCounts;
    /**
     * Despite its name, the icon number of each shop row as text. drawScrollList parses it as an
     * integer.
     */
    private static String[] itemDescriptions;
    /**
     * Quest titles, kept in the same order as menuLabels.
     */
    public static String[] labels;
    private static GameEntry currentEntry;
    /**
     * Flag of the generic message drawn by drawTip. setTexts sets it, and many callers clear it
     * again at once so that only their own flag shows the text.
     */
    private static boolean dialogOpen;
    private static String[] menuTexts;
    public static byte[] flagBytes;
    public static byte[] cursorOptions;

    /**
     * Scroll offset of wrapped dialog text in drawThreeColumnText. It drops 3 pixels per frame and
     * restarts at the rect height.
     */
    private static int cursorIndex;
    /**
     * Bob offset of the slot cursor in drawSlot, cycling from 0 to 4.
     */
    private static int cursorFrame;

    private static final int ANIM_STEPS = 10;
    public static int gameLoops;
    public static boolean isOpen;
    /**
     * One slot cursor per hero for the equipment page, each sized by fileNames.length.
     */
    public static byte[][] byteRows;
    public static boolean refreshPending;
    public static int pendingCount;

    /**
     * On the storage page, update and onTouch test dialogOpen, levelUpShown, itemInfoShown,
     * shopConfirm, choosingHero and actionMenuOpen in that order, and the first flag that is set
     * takes the input.
     */
    public static boolean actionMenuOpen;
    public static boolean choosingHero;
    public static boolean shopConfirm;
    public static boolean levelUpShown;
    public static int[][] slotTable;
    /**
     * One label per party member for the hero choice, filled when the action popup picks a code of
     * 0 or 2.
     */
    private static String[] targetLabels;
    /**
     * True while the storage page shows the name and description of an item whose getAttr2 is 4.
     */
    private static boolean itemInfoShown;
    private static boolean pendingConfirm;
    private static boolean showList;
    public static int progress;
    public static int count;
    public static boolean visited;
    public static Vector[][] pageItems;
    private static String[][] texts;
    private static String[] heroKeys;
    public static boolean menuOpen;
    public static int[] values;

    /**
     * True while the item grid of the equipment page is open over the slots.
     */
    private static boolean bagOpen;
    /**
     * True while the equip message shows over the item grid. Confirming it closes the message and
     * the grid together.
     */
    private static boolean battleMode;
    public static boolean touched;

    /**
     * Y positions of the eight moving stripes that drawScrollers draws behind the smelting
     * overlays.
     */
    public static int[] colIndexes;
    /**
     * Names of the listed smelting materials, kept parallel to itemPrices and itemIndexes.
     */
    private static String[] smeltNames;
    /**
     * Amount chosen in the buy dialog. The handlers keep it between 0 and 99.
     */
    private static int buyCount;
    public static byte[] stateBytes;

    /**
     * Battle action chosen by the menus: one of the BattleScene action arrays, a skill tuple
     * starting with 1 or an item tuple starting with 2. It is null until a choice is made.
     */
    public static int[] pendingData;
    /**
     * Shop rows built by loadShopList: flags and name, price, description and icon number, each
     * part after a space.
     */
    private static String[][] groupLabels;
    /**
     * Shop item names, cut from the first column of groupLabels after its first space.
     */
    private static String[] classNames;
    /**
     * True while the message saying the hero cannot use the chosen skill shows over the battle
     * skill list.
     */
    private static boolean notEnoughMana;
    /**
     * True while the battle list panels slide back out before the page is popped.
     */
    private static boolean slidingOut;


    static {
        // x, y, (unused), width, height of the screen area
        int[] bounds = new int[5];
        bounds[3] = 480;
        bounds[4] = 320;
        screenBounds = bounds;
        // Fifteen slots, so the mode history can hold at most fifteen modes.
        gridCells = new int[15];
        lastIndex = -1;
        currentRect = new int[5];
        itemTable = new String[][]{{"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"},
                {"\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP"}};
        // Until setMode sizes activeTab to the party, its count is the two entries of this array.
        characterNames = new String[]{"xx", "yy"};
        activeTab = new byte[3];
        resetCursor(activeTab, characterNames.length, 0);
        mainMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3", "\u5e2e\u52a9",
                "\u5173\u4e8e", "\u9000\u51fa"};
        // The title menu cursor starts over six entries in mode 0, so pollDirection moves it with
        // keys 4 and 8.
        resetCursor(cursorState = new byte[3], mainMenuItems.length, 0);
        autoAdvance = true;
        focusIndex = 0;
        // Only [1] to [4] are read as a rect. [4], 260, is where the help and about scroll starts.
        panelBounds = new int[]{-1, 40, 50, 420, 260};
        roleMenuItems = new String[]{"\u5c5e   \u6027", "\u88c5   \u5907", "\u7269   \u54c1", "\u6280   \u80fd",
                "\u70bc   \u5316", "\u4efb   \u52a1", "\u4e66   \u7c4d"};
        resetCursor(roleMenuCursor = new byte[3], roleMenuItems.length, 1);
        categoryCount = 3;
        currentFrames = new byte[3];
        // Assigns the same array object as GameData.equipNames, not a copy, so a change made through
        // either name shows in both.
        fileNames = GameData.equipNames;
        // Zero items for now, 15 per page, with mode 4 stored in [7].
        initEmptyPager(listScroll = new byte[10], 15, 4);
        actionCursor = new byte[3];
        // Zero options until the storage popup is built, mode 1.
        resetCursor(actionCursor, 0, 1);
        confirmCursor = new byte[3];
        resetCursor(confirmCursor, 0, 1);
        slideAnim = new int[8];
        // 120 cells in rows of 5 with 15 visible, one for each of cells 4 to 18 in layout 66560.
        initRect(slideAnim, 120, 5);
        categoryTitles = new String[]{"\u5168\u90e8", "\u6b66\u5668", "\u9632\u5177", "\u978b\u5b50", "\u5934\u51a0", "\u6212\u6307",
                "\u9053\u5177", "\u91cd\u8981\u7269\u54c1"};
        // Three rows per page, matching rows 1 to 3 of the quest layouts 0x10600 and 67072.
        initPager(itemGridCursor = new byte[10], 0, 3, (byte) -1, (byte) 2);
        bookIndex = 0;
        bookFlags = new byte[12];
        // Twelve rows, one per book, each a list of lines that drawItemList shows when that book
        // opens.
        recipes = new String[][]{{"\u5996\u517d\u6bdb\u76ae+\u51d5\u6028\u82b1|\u5e72\u6db8\u5c38\u9aa8|\u5343\u5e74\u523a=\u56de\u547d\u8349",
                "\u5996\u517d\u6bdb\u76ae+\u7eff\u620e\u6839|\u96f7\u6676|\u51a5\u6c34=\u6d3b\u8840\u6563",
                "\u5996\u517d\u6bdb\u76ae+\u7eff\u620e\u6839|\u51d5\u6028\u82b1=\u91d1\u75ae\u836f",
                "\u51d5\u6028\u82b1+\u7eff\u620e\u6839=\u56de\u6c14\u4e39",
                "\u51d5\u6028\u82b1+\u96f7\u6676|\u5343\u5e74\u523a=\u884c\u6c14\u6563",
                "\u51d5\u6028\u82b1+\u5e72\u6db8\u5c38\u9aa8=\u89e3\u6bd2\u8349",
                "\u7384\u706b+\u5e72\u6db8\u5c38\u9aa8|\u7cbe\u7532\u6b8b\u7247=\u70bd\u7130\u4e39",
                "\u5343\u5e74\u523a+\u5996\u517d\u6bdb\u76ae|\u846c\u82b1\u9b42|\u5e72\u6db8\u5c38\u9aa8=\u5e7d\u8150\u6c34"},
                {"\u98ce\u6cea+\u90aa\u5ff5\u77f3|\u5584\u5ff5\u77f3=\u6e05\u5fc3\u4e39",
                "\u5e72\u6db8\u5c38\u9aa8+\u90aa\u5ff5\u77f3|\u5584\u5ff5\u77f3=\u91d1\u75ae\u836f",
                "\u98ce\u6cea+\u51dd\u51b0\u7802|\u9b54\u85e4\u6839\u8840=\u91d1\u7075\u4e39",
                "\u5e72\u6db8\u5c38\u9aa8+\u5929\u9896\u77f3|\u82b1\u8bed\u77f3=\u518d\u9020\u4e39",
                "\u51d5\u6028\u82b1+\u82b1\u8bed\u77f3=\u5c0f\u8fd8\u4e39",
                "\u51d5\u6028\u82b1+\u5929\u9896\u77f3|\u8574\u6c34\u77f3=\u5927\u8fd8\u4e39",
                "\u5e72\u6db8\u5c38\u9aa8+\u5929\u9896\u77f3|\u8574\u6c34\u77f3=\u7eed\u547d\u4e39"},
                {"\u51d5\u6028\u82b1+\u7d2b\u5e7d\u91d1|\u5389\u9b42\u77f3=\u9f99\u6d8e\u9999",
                "\u5e72\u6db8\u5c38\u9aa8+\u7d2b\u5e7d\u91d1|\u5389\u9b42\u77f3=\u7075\u8840\u51dd\u96fe",
                "\u9cb2\u9cde+\u8574\u6c34\u77f3|\u8d64\u706b\u7409\u7483=\u4e5d\u82b1\u7389\u9732",
                "\u5389\u9b42\u77f3+\u9b54\u85e4\u6839\u8840=\u771f\u706b\u795e\u4e39",
                "\u9cb2\u9cde+\u7d2b\u5e7d\u91d1|\u5389\u9b42\u77f3|\u5929\u5730\u795e\u77f3=\u70c8\u9633\u4e39",
                "\u82b1\u8bed\u77f3+\u51dd\u51b0\u7802|\u9b54\u85e4\u6839\u8840|\u7384\u94c1\u7802=\u7384\u9634\u4e39",
                "\u5584\u5ff5\u77f3+\u706b\u87fe\u77f3=\u7075\u547d\u4ed9\u4e39",
                "\u82b1\u8bed\u77f3+\u706b\u87fe\u77f3=\u7384\u4ed9\u795e\u9732",
                "\u5e72\u6db8\u5c38\u9aa8+\u5929\u9896\u77f3|\u8574\u6c34\u77f3=\u7eed\u547d\u4e39",
                "\u82b1\u8bed\u77f3+\u706b\u87fe\u77f3=\u771f\u706b\u795e\u4e39"},
                {"\u4e94\u54c1\u9668\u94c1+\u94c1\u6b8b\u7247=\u8fc5\u98ce\u5200",
                "\u56db\u54c1\u9668\u94c1+\u5343\u5e74\u523a=\u90aa\u5149\u5200",
                "\u4e09\u54c1\u9668\u94c1+\u9cb2\u9cde=\u88c2\u7a7a\u5200",
                "\u56db\u54c1\u9668\u94c1+\u5929\u5730\u795e\u77f3=\u5e7d\u9b42\u523a",
                "\u56db\u54c1\u9668\u94c1+\u7384\u94c1\u7802=\u5e7b\u6708\u97ad"},
                {"\u4e8c\u54c1\u9668\u94c1+\u82b1\u8bed\u77f3=\u4fee\u7f57\u65a9",
                "\u4e8c\u54c1\u9668\u94c1+\u5389\u9b42\u77f3=\u7384\u7f57\u523a",
                "\u4e8c\u54c1\u9668\u94c1+\u9b54\u85e4\u6839\u8840=\u51e4\u7ffc\u97ad",
                "\u4e00\u54c1\u9668\u94c1+\u8574\u6c34\u77f3=\u8ba1\u90fd\u7f57\u777a",
                "\u4e00\u54c1\u9668\u94c1+\u7384\u94c1\u7802=\u5e7d\u9f99\u78a7\u543b",
                "\u4e00\u54c1\u9668\u94c1+\u8d64\u706b\u7409\u7483=\u6e21\u52ab\u5e7d\u83b2"},
                {"\u5929\u5730\u795e\u77f3+\u706b\u87fe\u77f3=\u5929\u65a9\u4e00\u65ad",
                "\u5929\u5730\u795e\u77f3+\u8840\u7389\u9ad3=\u65ad\u5149\u788e\u5f71",
                "\u5929\u5730\u795e\u77f3+\u5929\u5149\u77f3=\u516b\u8352\u5bc2\u706d",
                "\u56db\u54c1\u9668\u94c1+\u8840\u7389\u9ad3=\u5c01\u9b54\u795e\u5370",
                "\u56db\u54c1\u9668\u94c1+\u5929\u5149\u77f3=\u5343\u9b42\u5239\u7389"},
                {"\u4e00\u54c1\u9668\u94c1+\u8840\u7389\u9ad3=\u7834\u519b\u795e\u94e0",
                "\u4e00\u54c1\u9668\u94c1+\u5929\u5149\u77f3=\u4e5d\u7384\u7687\u8863",
                "\u4e8c\u54c1\u9668\u94c1+\u8840\u7389\u9ad3=\u5929\u5c0a\u51a0",
                "\u4e8c\u54c1\u9668\u94c1+\u5929\u5149\u77f3=\u8574\u865a\u795e\u7c2a",
                "\u4e09\u54c1\u9668\u94c1+\u8840\u7389\u9ad3=\u96f7\u795e\u8fc5\u70c8",
                "\u4e09\u54c1\u9668\u94c1+\u5929\u5149\u77f3=\u7d2b\u8587\u6218\u9774"},
                {"\u51a5\u6c34+\u7075\u7b26=\u88c2\u51b0\u7b26", "\u96f7\u6676+\u7075\u7b26=\u77ac\u5149\u7b26",
                "\u6d4a\u6c14+\u7075\u7b26=\u6b7b\u79fd\u7b26", "\u98ce\u6cea+\u7075\u7b26=\u706d\u9b44\u7b26",
                "\u5e72\u6db8\u5c38\u9aa8+\u7075\u7b26=\u5316\u9b42\u7b26"},
                {"\u6d6e\u91d1+\u7075\u7b26=\u5343\u5149\u5e7b\u7b26",
                "\u8574\u6c34\u77f3+\u7075\u7b26=\u5e7d\u8840\u7b26",
                "\u5389\u9b42\u77f3+\u7075\u7b26=\u566c\u706d\u51b0\u7b26",
                "\u79bb\u571f+\u7075\u7b26=\u8d64\u70bc\u795e\u7b26", "\u71c3\u6728+\u7075\u7b26=\u6781\u4e50\u7b26"},
                {"\u706b\u87fe\u77f3+\u7075\u7b26=\u5929\u5578\u72c2\u96f7\u7b26",
                "\u82b1\u8bed\u77f3+\u7075\u7b26=\u98ce\u96ea\u5929\u4e0b\u7b26",
                "\u9b54\u85e4\u6839\u8840+\u7075\u7b26=\u51a5\u72f1\u4e71\u5996\u7b26",
                "\u5929\u5149\u77f3+\u7075\u7b26=\u4e09\u6627\u771f\u706b\u7b26"},
                {"\u5e72\u6db8\u5c38\u9aa8+\u98ce\u6cea=\u9cb2\u9cde",
                "\u94c1\u6b8b\u7247+\u7eff\u620e\u6839=\u5929\u9896\u77f3",
                "\u9cb2\u9cde+\u51dd\u9b42\u6676=\u82b1\u8bed\u77f3",
                "\u5996\u517d\u6bdb\u76ae+\u51a5\u6c34=\u8574\u6c34\u77f3",
                "\u94c1\u6b8b\u7247+\u5e72\u6db8\u5c38\u9aa8=\u7d2b\u5e7d\u91d1",
                "\u51d5\u6028\u82b1+\u5e72\u6db8\u5c38\u9aa8=\u5389\u9b42\u77f3",
                "\u79bb\u571f+\u94c1\u6b8b\u7247=\u7384\u94c1\u7802"},
                {"\u9cb2\u9cde+\u51a5\u6c34=\u51dd\u51b0\u7802", "\u9cb2\u9cde+\u6d4a\u6c14=\u9b54\u85e4\u6839\u8840",
                "\u9cb2\u9cde+\u79bb\u571f=\u8d64\u706b\u7409\u7483", "\u7384\u706b+\u79bb\u571f=\u8840\u7389\u9ad3",
                "\u6d6e\u91d1+\u7384\u706b=\u5929\u5149\u77f3",
                "\u8840\u7389\u9ad3+\u5929\u5149\u77f3=\u706b\u87fe\u77f3"}};
        // Twelve book titles. buildUnlocked copies those whose bookFlags entry is positive.
        bookNames = new String[]{"\u3010\u534e\u4f57\u624b\u8bb0\u00b7\u4e0a\u3011",
                "\u3010\u534e\u4f57\u624b\u8bb0\u00b7\u4e2d\u3011", "\u3010\u534e\u4f57\u624b\u8bb0\u00b7\u4e0b\u3011",
                "\u3010\u94f8\u7532\u5929\u4e66\u00b7\u4e0a\u3011", "\u3010\u94f8\u7532\u5929\u4e66\u00b7\u4e0b\u3011",
                "\u3010\u7384\u4e66\u00b7\u6b66\u5377\u3011", "\u3010\u7384\u4e66\u00b7\u62a4\u5377\u3011",
                "\u3010\u9053\u7b26\u6b8b\u5377\u00b7\u4e0a\u3011", "\u3010\u9053\u7b26\u6b8b\u5377\u00b7\u4e2d\u3011",
                "\u3010\u9053\u7b26\u6b8b\u5377\u00b7\u4e0b\u3011", "\u3010\u7075\u5e7b\u8c31\u00b7\u4e0a\u5377\u3011",
                "\u3010\u7075\u5e7b\u8c31\u00b7\u4e0b\u5377\u3011"};
        bookOpen = false;
        // Five rows per page, matching rows 1 to 5 of layout 0x10800.
        initPager(bookCursor = new byte[12], 0, 5, (byte) -1, (byte) 2);
        recipeCursor = new byte[10];
        // Four rows per page, matching rows 5 to 8 of layout 67328.
        initPager(recipeCursor, 0, 4, (byte) -1, (byte) 1);
        blinkFrame = 0;
        actionCount = 0;
        skillCursor = new byte[10];
        initPager(skillCursor, 0, 6, (byte) -1, (byte) 2);
        menuSlide = new int[8];
        // 60 cells in rows of 5 with 15 visible, matching the fifteen cells 2 to 16 of the shop
        // layout.
        initRect(menuSlide, 60, 5);
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u58f0\u97f3", "\u5e2e\u52a9",
                "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        pauseMenuCursor = new byte[3];
        // Mode 1, so pollDirection moves the pause menu with keys 1 and 2.
        resetCursor(pauseMenuCursor, pauseMenuItems.length, 1);
        actionNames = new String[]{"\u653b", "\u6280", "\u7269", "\u9632", "\u9003"};
        actionBytes = new byte[3];
        // Mode 0, so pollDirection moves the battle commands with keys 4 and 8.
        resetCursor(actionBytes, actionNames.length, 0);
        targetScroll = new byte[10];
        // Empty pagers of four rows for the two battle lists. Their loaders size them when the
        // lists open.
        initEmptyPager(targetScroll, 4, 2);
        targetIndex = 0;
        enemyScroll = new byte[10];
        initEmptyPager(enemyScroll, 4, 2);
        // Indexes 6 to 9, 10 to 13 and 2 to 5 of layout 68352: the name, value and icon cells of
        // the four rows on a page.
        leftIndex = new int[]{6, 7, 8, 9};
        colOrder = new int[]{10, 11, 12, 13};
        bottomIndex = new int[]{2, 3, 4, 5};
        cellBytes = new byte[10];
        // Four rows per page for the recipe list.
        initPager(cellBytes, 0, 4, (byte) -1, (byte) 2);
        iconIds = new short[2];
        systemNames = new String[]{"\u7cfb\u7edf", "\u5546\u5e97", "\u5c5e\u6027"};
    }


    /**
     * Reads the decimal number before the first space, as in a row key like "12 name". A
     * non-numeric prefix prints a stack trace and yields 0. A string with no space makes substring
     * throw StringIndexOutOfBoundsException, which is not caught here.
     */
    private static int parseLeadingInt(String s) {
        int ret = 0;
        try {
            ret = Integer.parseInt(s.substring(0, s.indexOf(" ")), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Returns the total number of items a pager holds: the full pages times the page size, plus
     * the count on the last page. For 10 items in pages of 4 there are 3 pages and the last holds
     * 2, so (3-1)*4+2 gives 10. An empty pager gives 0.
     */
    private static int computeListOffset(byte[] fields) {
        return fields[2] == 0 ? 0 : (fields[2] - 1) * fields[3] + fields[4];
    }

    // Moves the cursor held in listEdit with the direction keys and scrolls its window;
    // returns -1 or -2 when one of the two action keys is pressed, else 0.
    private static final int handleMenuInput(int[] listEdit) {
        // Keys 1 and 2 move a whole row of listEdit[4] cells and keys 4 and 8 move one cell. Each
        // move sets animStep to 60 and resets the input.
        int index = listEdit[0];
        if (InputState.isTapped(1)) {
            index -= listEdit[4];
            animStep = 60;
            InputState.reset();
        } else if (InputState.isTapped(2)) {
            index += listEdit[4];
            animStep = 60;
            InputState.reset();
        } else if (InputState.isTapped(4)) {
            index -= 1;
            animStep = 60;
            InputState.reset();
        } else if (InputState.isTapped(8)) {
            index += 1;
            animStep = 60;
            InputState.reset();
        }

        // Window check: [5] is the first visible cell and [2] the number of visible cells. A move
        // above the window scrolls it up a row, and a move before cell 0 is undone. With rows of 5
        // and 15 visible, cursor 14 moving to 15 shifts [5] from 0 to 5.
        if (index < listEdit[5]) {
            if (index < 0) {
                index = listEdit[0];
            } else {
                listEdit[5] -= listEdit[4];
            }
        } else if (index > listEdit[5] + listEdit[2] - 1) {
            // A move past the last cell, listEdit[1] - 1, is undone rather than wrapped, so the
            // cursor stays on the last cell.
            if (index > listEdit[1] - 1) {
                index = listEdit[0];
            } else {
                listEdit[5] += listEdit[4];
            }
        }
        listEdit[0] = index;
        int ret;
        // The confirm and back masks are tested after the move keys, so a frame that has both
        // still moves the cursor and then reports the action.
        if (InputState.isTapped(327680)) {
            ret = -1;
            InputState.reset();
        } else if (InputState.isTapped(655360)) {
            ret = -2;
            InputState.reset();
        } else {
            ret = 0;
        }
        return ret;
    }

    /**
     * Each line has the form "#key.text". The text of the last line whose key is at most level
     * wins, so later lines override earlier ones. With lines #1.A and #50.B, level 60 gives B,
     * level 10 gives A and level 0 gives null. A key that is not a number throws
     * NumberFormatException.
     */
    private static String findTextForLevel(String line, int level) {
        String keyLevel = null;
        final String splitLines[] = Tools.splitLines(line);
        for (int j = 0; j < splitLines.length; j++) {
            if (splitLines[j].length() > 0) {
                int beginIndex = splitLines[j].indexOf('#');
                int endIndex = splitLines[j].indexOf('.');
                int levelKey = Integer.parseInt(splitLines[j].substring(beginIndex + 1, endIndex));
                if (levelKey <= level) {
                    keyLevel = splitLines[j].substring(endIndex + 1, splitLines[j].length());
                }
            }
        }
        return keyLevel;
    }

    // Reads the layout tables and caches, for every layout entry, the frames whose
    // shortGrid row is sprite-backed (negative first value).
    public static void loadUiData() {
        // File layout: a count of shortGrid rows, each a length followed by that many shorts, then
        // the four-level frameIndexTable with a length before each level. DataInputStream reads
        // every value as a big-endian short.
        try {
            DataInputStream dis = GameEngine.openAsset("uidata_n73.bin");
            shortGrid = new short[dis.readShort()][];
            for (int i = 0; i < shortGrid.length; i++) {
                shortGrid[i] = new short[dis.readShort()];
                for (int j = 0; j < shortGrid[i].length; j++) {
                    shortGrid[i][j] = dis.readShort();
                }
            }
            frameIndexTable = new short[dis.readShort()][][][];
            for (int i = 0; i < frameIndexTable.length; i++) {
                frameIndexTable[i] = new short[dis.readShort()][][];
                for (int j = 0; j < frameIndexTable[i].length; j++) {
                    frameIndexTable[i][j] = new short[dis.readShort()][];
                    for (int k = 0; k < frameIndexTable[i][j].length; k++) {
                        frameIndexTable[i][j][k] = new short[dis.readShort()];
                        for (int l = 0; l < frameIndexTable[i][j][k].length; l++) {
                            frameIndexTable[i][j][k][l] = dis.readShort();
                        }
                    }
                }
            }
            dis.close();
        } catch (Exception e) {
            System.out.println("readDataInfo()");
        }

        // Clears the mode history: there is no current or previous mode, and all fifteen gridCells
        // slots become -1.
        counter = BagMenu.state = hotkeyPage = -1;
        for (int i = gridCells.length - 1; i >= 0; i--) {
            gridCells[i] = -1;
        }

        frameCache = new Hashtable();
        // Collects only marker rows, whose first value is negative. Their positions in the frames
        // become layout and touch rects rather than drawn images.
        Hashtable table = new Hashtable();
        for (int i = 0; i < shortGrid.length; i++) {
            if (shortGrid[i][0] < 0) {
                table.put(String.valueOf(i), shortGrid[i]);
            }
        }
        // With no marker rows, frameCache stays empty and every getFrameTable call returns null.
        if (table.size() == 0) {
            return;
        }

        for (int p = 0; p < frameIndexTable.length; p++) {
            for (int t = 0; t < frameIndexTable[p].length; t++) {
                for (int z = 0; z < frameIndexTable[p][t].length; z++) {
                    final Vector vector = new Vector();
                    // Frame data comes in triples of row, x and y, so the part count is the length
                    // divided by 3.
                    int lenght = frameIndexTable[p][t][z].length / 3;
                    if (lenght == 0) {
                        lenght = 1;
                    }

                    for (int j = 0; j < lenght; ++j) {
                        int temp = frameIndexTable[p][t][z][j * 3];
                        final String string = String.valueOf(temp);
                        if (table.containsKey(string)) {
                            final short s[] = (short[]) table.get(string);
                            short s0 = s[0];
                            // Marker rows keep their width and height at [4] and [5], not at [3]
                            // and [4] as image rows do.
                            short w = s[4],
                                    h = s[5];

                            // sprite id, x, y (centred on 240, 160), width, height
                            int[] ir = new int[]{
                                    s0,
                                    frameIndexTable[p][t][z][j * 3 + 1] - (w >> 1) + 240,
                                    frameIndexTable[p][t][z][j * 3 + 2] - (h >> 1) + 160, 
                                    w, h};
                            vector.addElement(ir);
                        }
                    }
                    // A frame with no marker parts gets no entry, so getFrameTable returns null
                    // for it.
                    if (vector.size() == 0) {
                        continue;
                    }
                    int i, temp, spDatas[][] = new int[vector.size()][5];
                    for (i = 0, temp = 0; temp < spDatas.length; i++, temp++) {
                        spDatas[temp] = (int[]) vector.elementAt(i);
                    }
                    // The key packs the three indexes 8 bits each, the same packing drawSprites
                    // decodes. p=1, t=6 and z=0 give 0x10600.
                    int anim = p << 16 | t << 8 | z;
                    frameCache.put(String.valueOf(anim), spDatas);
                }
            }
        }
    }

    /**
     * Maps a tap on the title menu to a button. A hit selects that button and presses the confirm
     * mask, so update() then acts on it. A missed rect sets cursorState[0] to -1, and a later hit
     * overwrites that. With no hit at all, the value ends at -1.
     */
    public static void selectButtonAt(int x, int y) {
        int[][] map = getFrameTable(0x80000);
        for (int i = 0; i < map.length; ++i) {
            if (isPointInRect(x, y, map[i])) {
                cursorState[0] = (byte) i;
                GameEngine.pressKey(327680);
                clickPending = false;
                break;
            }
            clickPending = false;
            cursorState[0] = -1;
        }
    }

    public static void setPlayer(Character fighter) {
        currentHero = fighter;
    }

    // Draws str clipped to (x, y, w, h), breaking lines at '&' and where a line would get
    // wider than w. Text taller than h is shifted down by dcW.
    public static int drawWrappedText(Graphics g, String str, int dcW,
                                      int x, int y, int w,
                                      int h, int align) {
        // Two passes use the same breaking rules. The first only measures, leaving lastDrawY one
        // line height plus one pixel past the last line, so lastDrawY minus the start y is the
        // block height. The second pass draws.
        int width = 0;
        int begin = 0, end = 0;
        String str2 = null;
        int goY = y;
        int lastDrawY = 0;
        int maxRows = g.getFont().getHeight();
        for (int i = 0; i < str.length(); i++) {
            width += g.getFont().charWidth(str.charAt(i));
            // '&' ends a line and is itself dropped, and the next line starts after it.
            if (str.charAt(i) == '&') {
                end = i - 1;
                str2 = str.substring(begin, end + 1);
                width = 0;
                begin = i + 1;
            } else {
                // On overflow the index steps back so the character that did not fit starts the
                // next line. w must be at least as wide as the widest character, or the loop keeps
                // stepping back onto the same character.
                if (width > w) {
                    i--;
                    end = i;
                    str2 = str.substring(begin, end + 1);
                    width = 0;
                    begin = i + 1;
                } else if (i == str.length() - 1) {
                    end = i;
                    str2 = str.substring(begin, end + 1);
                    width = 0;
                }
            }
            if (str2 != null) {
                lastDrawY = y + maxRows + 1;
                y = lastDrawY;
                str2 = null;
            }
        }
        width = 0;
        begin = end = 0;
        str2 = null;
        int maxRows2 = g.getFont().getHeight();
        y = goY;
        int drawX = 0, totalH = 0, drawY = y;
        for (int i = 0; i < str.length(); i++) {
            width += g.getFont().charWidth(str.charAt(i));
            if (str.charAt(i) == '&') {
                end = i - 1;
                str2 = str.substring(begin, end + 1);
                width = 0;
                begin = i + 1;
            } else {
                if (width > w) {
                    i--;
                    end = i;
                    str2 = str.substring(begin, end + 1);
                    width = 0;
                    begin = i + 1;
                } else if (i == str.length() - 1) {
                    end = i;
                    str2 = str.substring(begin, end + 1);
                    width = 0;
                }
            }
            if (str2 != null) {
                Tools.pushState(g);

                g.setClip((x), (y), w, h);
                // Text whose block fits in h is drawn in place. Taller text is drawn shifted by
                // dcW, which callers lower each frame to scroll it through the clip.
                if (lastDrawY - y <= h) {
                    // Only anchors 17 and 20 draw. Any other align value skips the line but still
                    // advances drawY.
                    switch (align) {
                        case 17:
                            drawX = w / 2 + x;
                            g.drawString(str2, drawX, drawY, align);
                            break;
                        case 20:
                            drawX = x;
                            g.drawString(str2, drawX, drawY, align);
                            break;
                    }
                } else {
                    switch (align) {
                        case 17:
                            drawX = w / 2 + x;
                            g.drawString(str2, drawX, drawY + dcW, align);
                            break;
                        case 20:
                            drawX = x;
                            g.drawString(str2, drawX, drawY + dcW, align);
                            break;
                    }
                }

                // Each line takes the font height plus one pixel.
                drawY += maxRows2 + 1;
                Tools.popState(g);
                str2 = null;
                totalH = drawY;
            }
        }
        // Returns the block height, the number of lines times the font height plus one: 3 lines at
        // height 12 give 39. An empty string draws nothing and returns minus the start y.
        return totalH - y;
    }

    /**
     * Unpacks a rect given as id, x, y, width and height, and returns the block height from
     * drawWrappedText. Callers compare that height with their scroll offset to restart the scroll.
     */
    public static int drawTextInRect(Graphics g, String text,
                                     int dcW, int[] frame, int alignment) {
        int x = frame[1];
        int y = frame[2];
        int width = frame[3];
        int height = frame[4];
        return drawWrappedText(g, text, dcW, x, y, width, height,
                alignment);
    }


    /**
     * Draws every mode in the history from gridCells[0] to gridCells[lastIndex], so a mode pushed
     * on top is painted over the ones beneath. Pages that replace each other through popPage and
     * setMode leave only one entry.
     */
    public static void drawScreen(Graphics g) {
        for (int i = 0; i <= lastIndex; i++) {
            switch (gridCells[i]) {
                case 88:
                    drawShop(g);
                    break;
                case 104:
                    drawBagPanel(g);
                    break;
                case 105:
                    drawItemPanel(g);
                    break;
                case 1:
                    drawHelpText(g);
                    break;
                case 103:
                    drawStoragePanel(g);
                    break;
                case 106:
                    int fomX[][] = getFrameTable(0x10600);
                    drawPanel(g, 0x10600);
                    // Rects 1 to 3 of the quest layout are the three visible rows.
                    int rect[][] = new int[3][];
                    System.arraycopy(fomX, 1, rect, 0, rect.length);
                    drawTwoColumnList(g, itemGridCursor, labels, rect, menuLabels);
                    // The bar gets the item count as its total and the absolute index as its
                    // position.
                    drawProgressBar(g, computeListOffset(itemGridCursor), cellIndex(itemGridCursor), fomX[4]);
                    currentRect = fomX[5];
                    if (menuLabels.length > 0) {
                        g.setColor(0xffffff);
                        // Scrolling starts only when the text is taller than the rect and
                        // animTimer has counted below 0. It then moves 2 pixels per frame and
                        // restarts at the rect height once the text has passed.
                        int totalY = drawTextInRect(g, menuLabels[cellIndex(itemGridCursor)][1], animStep, currentRect, 20);
                        if (totalY > currentRect[4] && animTimer-- < 0) {
                            animStep-=2;
                        }

                        if (-animStep > totalY) {
                            animStep = currentRect[4];
                        }
                    } else {
                        // With no quests, a placeholder text is centred in the description rect.
                        g.setColor(0xffffff);
                        drawTextInRect(g, "空", currentRect, 65);
                    }

                    break;
                case 101:
                    fomX = getFrameTable(0x10100);
                    drawPanel(g, 0x10100);
                    // Rects 2 to 8 are the seven role menu tabs. Every tab gets background sprite
                    // 0x10102, and the highlighted tab also gets overlay 0x10101.
                    for (int j = 0; j < 7; j++) {
                        currentRect = fomX[j + 2];
                        // The highlighted tab is roleMenuCursor[0] counted from cursorX. Its
                        // overlay goes over the normal background, and the tab icon 0x10103+j is
                        // drawn on top.
                        if (j == roleMenuCursor[0] - cursorX) {
                            drawSpriteAtRect(g, 0x10102, currentRect);
                            drawSpriteAtRect(g, 0x10101, currentRect);
                        } else {
                            drawSpriteAtRect(g, 0x10102, currentRect);
                        }
                        drawSpriteAtRect(g, 0x10103 + j, currentRect);
                    }
                    break;
                case 102:
                    fomX = getFrameTable(0x10200);
                    drawPanel(g, 0x10200);
                    // activeTab[0] decides which hero frame gets sprite 0x807 rather than 0x808.
                    // The portrait id comes from portraitIds through stats[0], and the second
                    // picture is that id plus 256.
                    for (int j = 0; j < GameEngine.partySize; ++j) {
                        final Character me = (Character) GameEngine.getActor(
                                GameEngine.partyIds[j]);

                        final int spReaId = GameEngine.portraitIds[me.stats[0]];
                        currentRect = fomX[2 + j];
                        if (activeTab[0] == j) {
                            drawSpriteAtRect(g, 0x807, currentRect);
                        } else {
                            drawSpriteAtRect(g, 0x808, currentRect);
                        }
                        drawSpriteAtRect(g, spReaId, fomX[2 + j]);
                        drawSpriteAtRect(g, spReaId + 256, fomX[5 + j]);

                    }

                    // Rects 8 to 17 show fixed vitals slots of currentHero and the score.
                    // vitals[16] is the value update treats as the level, and pairs such as 1/2
                    // and 3/4 are drawn as current over maximum.
                    final Character me = currentHero;
                    currentRect = fomX[8];
                    Tools.drawNumber(g, "" + me.vitals[16], currentRect, false);
                    currentRect = fomX[9];
                    Tools.drawNumber(g, "" + GameEngine.players[0].getScore(), currentRect, false);
                    currentRect = fomX[10];
                    Tools.drawNumber(g, "" + me.vitals[24] + "/" + me.vitals[11], currentRect, false);

                    currentRect = fomX[11];
                    Tools.drawNumber(g, "" + me.vitals[1] + "/" + me.vitals[2], currentRect, false);
                    currentRect = fomX[12];
                    Tools.drawNumber(g, "" + me.vitals[3] + "/" + me.vitals[4], currentRect, false);

                    currentRect = fomX[13];
                    Tools.drawNumber(g, "" + me.vitals[5], currentRect, false);
                    currentRect = fomX[14];
                    Tools.drawNumber(g, "" + me.vitals[6], currentRect, false);
                    currentRect = fomX[15];
                    Tools.drawNumber(g, "" + me.vitals[0], currentRect, false);
                    currentRect = fomX[16];
                    Tools.drawNumber(g, "" + me.vitals[10], currentRect, false);
                    currentRect = fomX[17];
                    Tools.drawNumber(g, "" + me.vitals[9], currentRect, false);

                    break;

                case 3: {
                    // The about page draws its background, title and back images centred on fixed
                    // points, then scrolls the credits.
                    g.drawImage(GameEngine.aboutBackground, 240, 160, 3);
                    g.drawImage(GameEngine.aboutTitle, 243, 20, 3);
                    g.drawImage(GameEngine.aboutBack, 450, 290, 3);
                    final String text = "游戏名称:修仙斩魔录-续篇 &游戏类型:回合制角色扮演类&星辰示例工作室&游戏版本:1.1.1&免责声明:本游戏的版权归星辰示例工作室所有,游戏中的文字.图片等内容均为游戏版权所有者的个人态度或立场.&客服电话:000-00000000&客服邮箱:support@studio.example";
                    g.setColor(0xffffff);
                    // Credits scroll up 3 pixels per frame and restart at panelBounds[4] once past
                    // their full height. Here panelBounds is read as a frame rect.
                    int textHeight = drawTextInRect(g, text, creditsScrollY -= 3, panelBounds, 17);
                    if (-creditsScrollY > textHeight) {
                        creditsScrollY = panelBounds[4];
                    }
                }

                break;

                case 0:
                    // Title menu: a white screen, then either the more-games view or the menu
                    // panel with its buttons.
                    int cs[][] = getFrameTable(0x80000);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 480, 320);
                    if (GameEngine.moreGamesShown) {
                        MainMenuCanvas.drawMoreGame(g);
                    } else {
                        drawPanel(g, 0x80000);

                        // Button j uses sprite 0x80008+j when highlighted and 0x80001+j otherwise,
                        // so a highlighted j=3 draws 0x8000b. The sound button, j=2, instead picks
                        // one of four sprites from the highlight and GameEngine.soundOn.
                        for (int j = 0; j < cs.length; ++j) {
                            currentRect = cs[j];
                            if (j == 2) {
                                currentRect = cs[2];
                                if (cursorState[0] == 2) {
                                    if (GameEngine.soundOn) {
                                        drawSpriteAtRect(g, 0x8000a, currentRect);
                                    } else {
                                        drawSpriteAtRect(g, 0x8000e, currentRect);
                                    }

                                } else {
                                    if (GameEngine.soundOn) {
                                        drawSpriteAtRect(g, 0x80003, currentRect);
                                    } else {
                                        drawSpriteAtRect(g, 0x80007, currentRect);
                                    }
                                }
                                continue;
                            }
                            if (cursorState[0] == j) {
                                drawSpriteAtRect(g, 0x80009 - 1 + j, currentRect);
                            } else {
                                drawSpriteAtRect(g, 0x80002 - 1 + j, currentRect);
                            }

                        }
                        GameEngine.paintSparkles(g);
                        // Each open prompt clears the highlight, so no button looks selected under
                        // it, and then draws the shared prompt.
                        if (active) {
                            cursorState[0] = -1;
                            drawTip(g);
                        }
                        if (inFirstPrompt) {
                            cursorState[0] = -1;
                            drawTip(g);
                        } else if (deleteSaveOpen) {
                            cursorState[0] = -1;
                            drawTip(g);
                        }
                    }
                    break;
                case 122:
                    // Battle item list: the command panel beneath, then the list panel with three
                    // columns (titles with sprites, counts through drawNumber, icons) and a bar.
                    drawStats(g);

                    int[][] ho = getFrameTable(0x10b00);
                    drawPanel(g, 0x10b00);
                    drawPagedList(g, enemyScroll, hintTitles, buttonLayout, 0x10b01, 0x10b02, 0, 0xffffff, 0, 0, true);

                    drawPagedList(g, enemyScroll, hintBodies, costTable, -1, -1, -1, -1, 0, 1, false);
                    drawPagedList(g, enemyScroll, hintFooters, attrTable, 0x10b03, 0x10b04, -1, -1, 0, 2, true);
                    currentRect = ho[14];
                    drawProgressBar(g, computeListOffset(enemyScroll), cellIndex(enemyScroll), currentRect);
                    // The translation is cleared and then set to panelY, so only the description
                    // slides. It is cleared again before the message and clip reset.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());

                    g.translate(panelY, 0);
                    currentRect = ho[1];
                    // computeListOffset gives the item count, so the description is drawn only
                    // when the list has items.
                    if (computeListOffset(enemyScroll) > 0) {
                        g.setColor(0xffffff);
                        drawWrappedText(g, hintTable[cellIndex(enemyScroll)][2], 0x0, currentRect[1] + 2, currentRect[2] + 2, currentRect[3] - 4, currentRect[4] - 4, 20);
                    }
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    if (equipBlocked) {
                        drawLabeledPanel(g, "当前没有可复活的对象", "确定", null);
                    }
                    g.setClip(0, 0, 512, 352);
                    break;
                case 121:
                    drawStats(g);

                    ho = getFrameTable(0x10b00);
                    drawPanel(g, 0x10b00);

                    // Battle skill list: names in buttonLayout, icons in attrTable and costs
                    // right-aligned in costTable. The selected row is highlighted in the first two
                    // columns only.
                    drawHighlightList(g, targetScroll, materialNames, buttonLayout);

                    drawPagedList(g, targetScroll, materialDescs, attrTable, 0x10b03, 0x10b04, -1, -1, 0,
                            2, true);

                    drawPagedList(g, targetScroll, materialValues, costTable, -1, -1, -1, -1, 2, 1,
                            false);
                    currentRect = ho[14];
                    drawProgressBar(g, computeListOffset(targetScroll), cellIndex(targetScroll), currentRect);
                    currentRect = ho[1];
                    if (computeListOffset(targetScroll) > 0) {
                        g.setColor(0xffffff);
                        // errorCode scrolls the description one pixel per frame. Once the text has
                        // moved its full height, it restarts at currentRect[2] - 100.
                        int textHeight = drawWrappedText(g, materialRows[cellIndex(targetScroll)][2], errorCode,
                                currentRect[1] + 2, currentRect[2] + 2, currentRect[3] - 4,
                                currentRect[4] - 4, 20);
                        if (--errorCode <= -textHeight) {
                            errorCode = currentRect[2] - 100;
                        }
                    }
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    if (notEnoughMana) {
                        drawTip(g);
                    }
                    if (equipBlocked) {
                        drawLabeledPanel(g, "当前没有可以复活的对象", "确定", null);
                    }
                    // The clip is set larger than the 480 by 320 screen, so later drawing is not
                    // cut by the clips set while drawing lists.
                    g.setClip(0, 0, 512, 352);
                    break;
                case 108:
                    drawMainMenu(g);
                    break;


                // Shop page: the score, a grid of fifteen cells from rects 2 to 16, a bar, the
                // selected item's text, and the buy and warning overlays.
                case 107: {

                    fomX = getFrameTable(0x10900);
                    drawPanel(g, 0x10900);
                    currentRect = fomX[22];
                    Tools.drawNumber(g,
                            String.valueOf(GameEngine.players[0].getScore()),
                            currentRect, false);
                    rect = new int[15][];
                    System.arraycopy(fomX, 2, rect, 0, rect.length);
                    // Icons come from itemDescriptions and the labels under them from itemCounts,
                    // which hold the prices.
                    drawScrollList(g, menuSlide, rect, itemDescriptions, itemCounts);
                    // Both values are divided by menuSlide[4], which must be non-zero; for example,
                    // menuSlide[0]=7 and menuSlide[4]=5 give 1.
                    int pageCount = menuSlide[0] / menuSlide[4];
                    int currentPage = (menuSlide[1] / menuSlide[4]);
                    drawProgressBar(g, currentPage, pageCount, fomX[19]);
                    currentRect = fomX[1];
                    {
                        int totalDis = 0;
                        g.setColor(0xffffff);
                        GameEntry item = null;
                        if (craftItems.length > 0) {
                            // craftItems is indexed by menuSlide[0] but bounded by
                            // itemDescriptions.length, so the two arrays must stay the same
                            // length.
                            if (menuSlide[0] < itemDescriptions.length) {
                                item = craftItems[menuSlide[0]];
                            }

                        }
                        if (item != null) {
                            totalDis = drawTextInRect(g, (String.valueOf(item.getName())
                                            + '&' + item.getDesc()),
                                    animStep,
                                    currentRect, 20);
                            // This description scrolls one pixel every frame with no delay and
                            // restarts at the rect height.
                            --animStep;
                            if (-animStep > totalDis) {
                                animStep = currentRect[4];
                            }
                        } else {
                            g.setColor(0xffffff);
                            drawTextInRect(g, "空", currentRect, 65);
                        }
                    }

                    if (crafting) {
                        drawPurchase(g);
                    }
                    if (craftWarning) {
                        drawTextPanel(g, "金币不足！", "充值","返回", 240, 160);

                    }
                    break;
                }

                case 110: {
                    fomX = getFrameTable(0x10800);
                    drawPanel(g, 0x10800);
                    rect = new int[5][];
                    System.arraycopy(fomX, 1, rect, 0, rect.length);
                    // Book list: rows 1 to 5 hold the unlocked titles and rect 6 the bar.
                    drawScrollList(g, bookCursor, labelNames, rect);
                    drawProgressBar(g, computeListOffset(bookCursor), cellIndex(bookCursor), fomX[6]);
                    if (bookOpen) {
                        // The item list draws only after bookOpen is set and a row is selected.
                        if (cellIndex(bookCursor) >= 0) {
                            drawItemList(g, cellIndex(bookCursor));
                        }
                    }

                    break;

                }


                case 120:
                    drawStats(g);

                    break;


                case 123: {
                    // Recipe list: the party panels and the recipe layout 0x20102, a marker sprite
                    // and the description of the selected row.
                    drawUnitPanels(g);
                    fomX = getFrameTable(0x20102);
                    int[] colors = new int[]{
                            0x93852, 0xa5ffff, 0x435be1,};
                    rect = new int[4][];
                    System.arraycopy(fomX, 1, rect, 0, rect.length);

                    System.out.println("商店的列表还没有实现！");

                    int[] iconRect = fomX[5];
                    // Sprite 0x204 marks that the last row is selected, and 0x205 any other row.
                    if (cellIndex(cellBytes) == craftRows.length - 1) {
                        drawSpriteAtRect(g, 0x204, iconRect);
                    } else {
                        drawSpriteAtRect(g, 0x205, iconRect);
                    }


                    int[] textRect = fomX[6];
                    // The description of the selected row, craftRows[i][2], goes to
                    // Tools.drawScrollingText with rect 6's position and width.
                    if (craftRows.length > 0) {
                        String text = craftRows[cellIndex(cellBytes)][2];
                        g.setColor(0xffffff);
                        Tools.drawScrollingText(g, text, textRect[1], textRect[2],
                                textRect[3], FontSet.smallAscent);
                    }
                    if (crafting) {

                        drawPurchase(g);

                    }

                    if (craftWarning) {
                        drawTextPanel(g, "是否要购买金币?", "是","否", 240, 160);

                    }
                    break;
                }

            }
        }
    }


    /**
     * Draws a whole layout frame centred on the screen. loadUiData offsets its rects by the same
     * 240, 160 centre, so the rects from getFrameTable(id) line up with what this draws.
     */
    public static void drawPanel(Graphics g, int id) {
        drawSpriteAtRect(g, id, screenBounds);
    }

    // frameID 按 id / state / 帧号 各占 8 位打包
    public static void drawSprites(Graphics g, int frameID, int x, int y) {
        int id = frameID >> 16 & 0xFF;
        int state = frameID >> 8 & 0xFF;
        int frameNo = frameID >> 0 & 0xFF;

        // The packed fields index frameIndexTable directly, so an id outside the loaded data
        // throws ArrayIndexOutOfBoundsException.
        short[] data = frameIndexTable[id][state][frameNo];
        int subCount = data.length;
        int j = 0;

        // 每个子图占三个 short：子图号、x、y
        while (j < subCount) {
            int subImgIdx = j + 1;
            int layerFlag = data[j];

            short[] sub = shortGrid[layerFlag];
            // Marker rows are layout only: the triple is skipped and nothing is drawn.
            if (sub[0] < 0) {
                j = subImgIdx + 2;
            } else {
                // Image rows hold the sheet index, source x, y, width and height, and an optional
                // transform at [5]. The part is centred on x+drawX, y+drawY.
                short transform = sub.length > 5 ? sub[5] : 0;
                int xOffset = subImgIdx + 1;
                short drawX = data[subImgIdx];
                int yOffset = xOffset + 1;

                short drawY = data[xOffset];
                j = yOffset;
                // A missing sheet is only reported, and the draw call still runs with null.
                if (sprites[sub[0]] == null) {
                    System.out.println("UI image=null! subImgID=" + layerFlag);
                    System.out.println("\tid=" + id + "  state=" + state + "  frameID=" + frameNo);
                }

                GameEngine.drawRegion(g,
                        sprites[sub[0]],
                        sub[1],
                        sub[2],
                        sub[3],
                        sub[4],
                        x + drawX - (sub[3] >> 1),
                        y + drawY - (sub[4] >> 1),
                        transform);
            }
        }
    }

    /**
     * Despite the parameter name, fills the rect in that colour and then restores the previous
     * colour.
     */
    private static void drawBox(Graphics g, int x, int y, int w, int h, int borderColor) {
        int oldColor = g.getColor();
        
        g.setColor(borderColor);
        g.fillRect(x, y, w, h);
        
        g.setColor(oldColor);
    }

    /**
     * Vertical scroll indicator in a rect: a dark track inset by one pixel, a light outline and,
     * when total is positive, a knob centred at rect[2] + rect[4] * current / (total - 1). With
     * total 24, current 7 and height 92, the knob sits 28 pixels down. A total of 1 keeps it at
     * the top.
     */
    private static final void drawProgressBar(Graphics g, int total, int current, int[] rect) {
        int fillColor = 0x111111;
        int borderColor = 0xa6defb;
        // drawRectAt fills the inset track, and drawFilledBox then outlines the same area.
        drawRectAt(g, new int[]{rect[0], rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2}, fillColor);
        drawFilledBox(g, rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2, borderColor);
        int innerWidth;
        int segmentH;
        int cx;

        if (total > 0) {
            cx = rect[1];
            cx += rect[3] / 2;

            int top;
            innerWidth = rect[2];
            if (total == 1) {
                top = innerWidth + 0;
            } else {
                // current must stay between 0 and total - 1, or the knob is drawn outside the
                // rect.
                top = innerWidth + rect[4] * current / (total - 1);
            }

            g.setColor(11071986);
            g.fillRect(cx - 4, top - 4, 8, 8);
            g.setColor(3865086);
            g.fillRect(cx - 3, top - 3, 6, 6);
            g.setColor(16777215);
            segmentH = cx - 2;
            innerWidth = top - 2;
            g.fillRect(segmentH, innerWidth, 4, 4);
        }
    }

    /**
     * Draws a slot panel. Only menu types 196608 and 196609 go further: an item icon centred in
     * rect 3 when slotIndex is non-negative, the panel again, a label read through
     * GameEngine.textOf with a colon after it, and the bobbing cursor sprite 517 when highlighted.
     */
    public static final void drawSlot(Graphics g, int menuType, Actor actor, int slotIndex, boolean isHighlighted) {
        int oldColor = g.getColor();
        int[][] frameRect = getFrameTable(menuType);
        drawPanel(g, menuType);

        if (menuType == 196608 || menuType == 196609) {
            int[] spriteRect = frameRect[3];
            if (slotIndex >= 0) {
                int w = spriteRect[1];
                GameEngine.drawIcon(g, (byte) 1, slotIndex, w + spriteRect[3] / 2, spriteRect[2] + spriteRect[4] / 2, null);
            }

            // The panel is drawn a second time after the icon, so its parts lie over the icon.
            drawPanel(g, menuType);
            int[] coordRect = frameRect[1];
            int actorCoord = actor.vitals[21];
            // For ScenePanel actors, stats[1] values 13 and 18 replace the label index.
            if (actor instanceof ScenePanel) {
                if (actor.stats[1] == 13) {
                    actorCoord = 30;
                }

                if (actor.stats[1] == 18) {
                    actorCoord = 59;
                }
            }

            // A negative label index draws no label.
            if (actorCoord >= 0) {
                int leftX = coordRect[1];
                String coordLabel = new StringBuilder(String.valueOf(GameEngine.textOf(actorCoord))).append(":").toString();
                Tools.drawOutlinedText(g, coordLabel, leftX + 3, coordRect[2] + (coordRect[4] - FontSet.smallAscent) / 2, 20, 16776960, 0);
            }

            if (isHighlighted) {
                int[] cursorRect = frameRect[2];
                // This local cursorX shadows the field of the same name.
                int cursorX = cursorRect[1];
                int cursorY = cursorRect[2] + cursorFrame;
                barWidths[1] = cursorX;
                barWidths[2] = cursorY;
                barWidths[3] = 0;
                barWidths[4] = 0;
                drawSpriteAtRect(g, 517, barWidths);
                // After the offset is used it goes up by one, and past 4 it resets, so the offsets
                // cycle 0, 1, 2, 3, 4.
                if (cursorFrame++ > 3) {
                    cursorFrame = 0;
                }
            }
        }

        g.setColor(oldColor);
    }

    /**
     * Centres the frame on the rect: x + width/2 and y + height/2.
     */
    public static void drawSpriteAtRect(Graphics g, int spriteID, int[] rect) {
        drawSprites(g, spriteID, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    public static final void drawLabeledPanel(Graphics g, String titleText, String descText, String hintText) {
        drawTextPanel(g, titleText, descText, hintText, 240, 160);
    }

    /**
     * Only the position 240, 160 uses the dialog layout 196610, with rect 0 for the message, 1 for
     * the confirm label and 2 for the cancel label. Any other position draws just the main text,
     * with no buttons. setTexts stores 240 and 160, so drawTip reaches the first branch unless
     * those fields change.
     */
    private static void drawTextPanel(Graphics g, String main, String sub, String hint, int slotW, int slotH) {
        if (slotW == 240 && slotH == 160) {
            drawThreeColumnText(g, main, sub, hint, getFrameTable(196610)[0], getFrameTable(196610)[1], getFrameTable(196610)[2]);
        } else {
            g.setColor(16777215);
            g.drawString(main, slotW, FontSet.textTop + slotH, 65);
        }
    }

    public static final void drawThreeColumnText(Graphics g, String leftText, String rightText, String bottomText, int[] frameLeft, int[] frameRight, int[] frameBottom) {
        drawPanel(g, 196610);
        g.setColor(16777215);
        int height;

        // The width test uses FontSet.smallFont whatever font g holds. A message that fits is
        // drawn on one centred line, and a longer one is wrapped and scrolled through cursorIndex.
        if (FontSet.smallFont.stringWidth(leftText) < frameLeft[3]) {
            int top = frameLeft[1] + (frameLeft[3] >> 1);
            int font = frameLeft[2] + (frameLeft[4] >> 1);
            g.drawString(leftText, top, font + FontSet.textTop, 65);
        } else {
            height = drawTextInRect(g, leftText, cursorIndex, frameLeft, 17);
            if (height > frameLeft[4]) {
                cursorIndex -= 3;
            }

            if (-cursorIndex > height) {
                cursorIndex = frameLeft[4];
            }
        }

        if (rightText != null) {
            height = frameRight[1] + (frameRight[3] >> 1);
            int rightY = frameRight[2] + (frameRight[4] >> 1);
            g.drawString(rightText, height, rightY + FontSet.textTop, 65);
        }

        if (bottomText != null) {
            height = frameBottom[1] + (frameBottom[3] >> 1);
            int bottomY = frameBottom[2] + (frameBottom[4] >> 1);
            g.drawString(bottomText, height, bottomY + FontSet.textTop, 65);
        }
    }

    /**
     * Draws one line at the point computeSubRect derives for align, and draws nothing for null
     * text. An align value without a case in computeSubRect draws at 0, 0.
     */
    private static void drawTextInRect(Graphics g, String text, int[] rect, int align) {
        if (text != null) {
            int[] pos = computeSubRect(rect, align);
            g.drawString(text, pos[0], pos[1], align);
        }
    }

    /**
     * Popup list of layout 66564: option i sits in rect i+1, and the selected option gets sprite
     * 66565 and the highlight colour.
     */
    private static void drawOptionList(Graphics g, byte[] state, String[] options) {
        int[][] panelRect = getFrameTable(66564);
        drawPanel(g, 66564);

        for (int i = 0; i < options.length; ++i) {
            currentRect = panelRect[i + 1];
            if (state[0] == i) {
                drawSpriteAtRect(g, 66565, currentRect);
                g.setColor(15001352);
            } else {
                g.setColor(11071986);
            }

            String name = options[i];
            int left = currentRect[1];
            int halfWidth = currentRect[3] / 2;
            Tools.drawOutlinedText(g, name, left +halfWidth, currentRect[2] + (currentRect[4] - FontSet.smallAscent) / 2, 17, g.getColor(), 0);

        }
    }

    /**
     * Draws one page of a pager's labels into frames. Row i shows item page * pageSize + state[8]
     * + i, and drawing stops at the item count. rowCount here is the page and colCount the page
     * size. The cursor row gets sprite 68353 and the rest 68354.
     */
    private static void drawHighlightList(Graphics g, byte[] state, String[] labels, int[][] frames) {
        if (state[2] > 0) {
            byte rowCount = state[1];
            byte colCount = state[3];
            g.setFont(FontSet.smallFont);

            for (int i = 0; i < state[3]; ++i) {
                int idx = rowCount * colCount + state[8] + i;
                if (idx >= computeListOffset(state)) {
                    return;
                }

                int color;
                if (i == state[0]) {
                    drawSpriteAtRect(g, 68353, frames[i]);
                    g.setColor(15001352);
                    color = 15001352;
                } else {
                    drawSpriteAtRect(g, 68354, frames[i]);
                    g.setColor(11071986);
                    color = 11071986;
                }

                Tools.drawOutlinedText(g, labels[idx], frames[i][1] + frames[i][3] / 2 - 10, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 17, color, 0);
            }
        }
    }

    /**
     * Uses the same row addressing as drawHighlightList. A sprite or colour given as -1 is
     * skipped, and then color keeps its previous value, starting at 11071986. The highlighted look
     * applies only when useAlternate is true, so false draws every row plain.
     */
    private static void drawPagedList(Graphics g, byte[] state, String[] labels, int[][] frames,
                                      int highlightSprite, int normalSprite,
                                      int highlightColor, int normalColor,
                                      int alignMode, int colorMode, boolean useAlternate) {
        if (state[2] > 0) {
            byte rowCount = state[1];
            byte colCount = state[3];
            int color = 11071986;
            g.setFont(FontSet.smallFont);

            for (int i = 0; i < state[3]; ++i) {
                int idx = rowCount * colCount + state[8] + i;
                if (idx >= computeListOffset(state)) {
                    return;
                }

                if (i == state[0] && useAlternate) {
                    if (highlightSprite != -1) {
                        drawSpriteAtRect(g, highlightSprite, frames[i]);
                    }

                    if (highlightColor != -1) {
                        g.setColor(15001352);
                        color = 15001352;
                    }
                } else {
                    if (normalSprite != -1) {
                        drawSpriteAtRect(g, normalSprite, frames[i]);
                    }

                    if (normalColor != -1) {
                        g.setColor(11071986);
                        color = 11071986;
                    }
                }

                // colorMode 0 draws the text centred, left or right according to alignMode. Mode 1
                // hands the whole frame to drawNumber. Mode 2 reads the label as an icon number,
                // so a non-numeric label throws NumberFormatException.
                if (colorMode == 0) {
                    switch (alignMode) {
                        case 0:
                            Tools.drawOutlinedText(g, labels[idx], frames[i][1] + frames[i][3] / 2, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 17, color, 0);
                            break;
                        case 1:
                            Tools.drawOutlinedText(g, labels[idx], frames[i][1] + 1, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 20, color, 0);
                            break;
                        case 2:
                            Tools.drawOutlinedText(g, labels[idx], frames[i][1] + frames[i][3] - 1, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 24, color, 0);
                    }
                } else if (colorMode == 1) {
                    Tools.drawNumber(g, labels[idx], frames[i], true);
                } else if (colorMode == 2) {
                    GameEngine.drawIcon(g, (byte) 2, Integer.parseInt(labels[idx]), frames[i][1] + frames[i][3] / 2, frames[i][2] + frames[i][4] / 2, null);
                }
            }

        }
    }

    /**
     * Draws quest rows: the title 5 pixels in and the status from details[idx][2] 70 pixels in.
     * details must be at least as long as labels, which loadInventory and sortRows keep parallel.
     */
    private static void drawTwoColumnList(Graphics g, byte[] state, String[] labels, int[][] frames, String[][] details) {
        if (state[2] > 0) {
            byte rowCount = state[1];
            byte colCount = state[3];
            g.setFont(FontSet.smallFont);

            for (int i = 0; i < state[3]; ++i) {
                int idx = rowCount * colCount + state[8] + i;
                if (idx >= computeListOffset(state)) {
                    return;
                }

                int color;
                if (i == state[0]) {
                    drawSpriteAtRect(g, 67073, frames[i]);
                    color = 15001352;
                } else {
                    color = 11071986;
                }

                Tools.drawOutlinedText(g, labels[idx], frames[i][1] + 5, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 20, color, 0);
                Tools.drawOutlinedText(g, details[idx][2], frames[i][1] + 70, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 20, color, 0);
            }
        }
    }

    private static void drawRectAt(Graphics g, int[] rect, int color) {
        drawBox(g, rect[1], rect[2], rect[3], rect[4], color);
    }

    /**
     * Draws a stat bar: the whole rect in fillColor, a part value*width/max + 1 wide in
     * borderColor, then an outline in bgColor. Field 1 uses vitals[2] as the maximum, field 3 uses
     * vitals[4] and field 20 a fixed 300, so 150 of 300 on a 60-pixel bar fills 31. Any other
     * field leaves the part 0 wide.
     */
    private static void drawBar(Graphics g, int[] rect, Character charData, int fieldType, int fillColor, int borderColor, int bgColor) {
        int x = rect[1];
        int y = rect[2];
        int width = rect[3];
        int height = rect[4];
        int innerWidth = 0;
        switch (fieldType) {
            case 1:
                innerWidth = charData.vitals[fieldType] * width / charData.vitals[2] + 1;
                break;
            case 3:
                innerWidth = charData.vitals[fieldType] * width / charData.vitals[4] + 1;
                break;
            case 20:
                innerWidth = charData.vitals[fieldType] * width / 300 + 1;
        }

        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        g.fillRect(x, y, innerWidth, height);
        g.setColor(bgColor);
        g.drawRect(x, y, width, height);
    }

    /**
     * Draws a grid window of rects.length cells starting at cell state[5]. The cell equal to
     * state[0] gets sprite 67841 and the others 67842. A cell past iconIds, or with a negative
     * icon, shows no icon and no label. labels must be at least as long as iconIds.
     */
    private static final void drawScrollList(Graphics g, int[] state, int[][] rects, String[] iconIds, String[] labels) {
        int offset = state[5];

        for (int i = 0; i < rects.length; ++i) {
            if (i + offset == state[0]) {
                drawSpriteAtRect(g, 67841, rects[i]);
            } else {
                drawSpriteAtRect(g, 67842, rects[i]);
            }

            int iconId = -1;
            if (i + offset < iconIds.length) {
                iconId = Integer.parseInt(iconIds[i + offset]);
            }

            if (iconId >= 0) {
                int x = rects[i][1];
                int cenX = rects[i][3] / 2;
                int y = rects[i][2];
                GameEngine.drawIcon(g, (byte) 2, iconId, x +cenX , y + rects[i][4] / 2, null);
                drawSprites(g, 67843, rects[i][1] + rects[i][3] / 2, rects[i][2] + rects[i][4] - 5);
                String label = labels[i + offset];
                int[] labelRect = new int[5];
                labelRect[0] = rects[i][0];
                // The label x moves right of the cell's left edge by (width + 6 + 8 per character)
                // / 2, so a 40-pixel cell with a 2-character label gives 31.
                labelRect[1] = rects[i][1] + (rects[i][3] + 6 + labels[i + offset].length() * 8) / 2;
                labelRect[2] = rects[i][2] + rects[i][4] - 5;
                labelRect[3] = rects[i][3];
                labelRect[4] = rects[i][4];
                Tools.drawNumber(g, label, labelRect, true);
            }
        }
    }

    /**
     * Like drawScrollList, but reads the icons from a short array and draws only the cursor sprite
     * 66563. A label is drawn only when labels is not null and has a non-null entry, and
     * categoryNames holds null for items without a count.
     */
    private static final void drawScrollShortList(Graphics g, int[] state, int[][] rects, short[] itemTypes, String[] labels) {
        int frameIndex = state[5];

        for (int i = 0; i < rects.length; ++i) {
            if (i + frameIndex == state[0]) {
                drawSpriteAtRect(g, 66563, rects[i]);
            }

            int itemType = -1;
            if (i + frameIndex < itemTypes.length) {
                itemType = itemTypes[i + frameIndex];
            }

            if (itemType >= 0) {
                int cx = rects[i][1] + rects[i][3] / 2;
                int cy = rects[i][2] + rects[i][4] / 2;
                GameEngine.drawIcon(g, (byte) 2, itemType, cx, cy, null);
            }

            if (labels != null && i + frameIndex < labels.length && labels[i + frameIndex] != null) {
                Tools.drawNumber(g, labels[i + frameIndex], rects[i], true);
            }
        }

    }

    /**
     * Stores the prompt texts and sets dialogOpen. The position 240, 160 goes into selectedIndex
     * and pageIndex, which drawTip passes on to drawTextPanel.
     */
    private static void setTexts(String title, String help, String exit) {
        titleText = title;
        helpText = help;
        exitText = exit;
        dialogOpen = true;
        selectedIndex = 240;
        pageIndex = 160;
    }

    /**
     * Rebuilds a pager for a new item count, then steps the cursor forward to the old absolute
     * index, stopping at the new last item. If the cursor was on item 6 and the list shrinks to 4
     * items, it ends on item 3. The page size and the two byte arguments are kept, and [7] goes
     * back to 1.
     */
    private static void advancePager(byte[] state, int itemCount) {
        int times = cellIndex(state);
        initPager(state, itemCount, state[3], state[5], state[6]);

        for (int i = 0; i < times && i < computeListOffset(state) - 1; ++i) {
            advanceCursor(state);
        }
    }

    /**
     * Builds a pager with no items and the given page size, then stores mode in [7] in place of
     * the default 1.
     */
    private static void initEmptyPager(byte[] state, int pageSize, int mode) {
        initPager(state, 0, pageSize, (byte) -1, (byte) 2);
        state[7] = (byte) mode;
    }

    /**
     * Pager slots: [0] cursor row on the page, [1] page, [2] page count, [3] page size, [4] items
     * on the last page, [5] and [6] the two byte arguments, [7] mode and [8] the row shift used
     * while scrolling. For 10 items in pages of 4 there are 3 pages and the last holds 2. Values
     * are stored as bytes, so counts above 127 wrap.
     */
    private static void initPager(byte[] state, int itemCount, int pageSize, byte leftArrow, byte rightArrow) {
        state[0] = 0;
        state[8] = 0;
        state[1] = 0;
        int pageCount = (byte) (itemCount / pageSize);
        if (itemCount % pageSize != 0) {
            ++pageCount;
            pageCount = (byte) pageCount;
        }

        state[2] = (byte) pageCount;
        state[3] = (byte) pageSize;
        byte remainder = (byte) (itemCount % pageSize);
        // A count that divides evenly gets a full last page. Zero items give 0 pages and 0 on the
        // last page.
        state[4] = itemCount != 0 && itemCount % pageSize == 0 ? state[3] : remainder;
        state[5] = leftArrow;
        state[6] = rightArrow;
        state[7] = 1;
    }

    /**
     * Sets up an int[8] grid state: [0] selected cell, [1] cell count, [2] visible cells
     * (spacing*3), [3] 3, [4] cells per row, [5] first visible cell, [6] 0 and [7] -1. initRect(x,
     * 60, 5) gives 60 cells in rows of 5 with 15 visible.
     */
    private static final void initRect(int[] state, int defaultValue, int spacing) {
        state[0] = 0;
        state[1] = defaultValue;
        state[3] = 3;
        state[4] = spacing;
        state[2] = spacing * 3;
        state[5] = 0;
        state[6] = 0;
        state[7] = -1;
    }

    /**
     * Lays out a centred column of popup rows, one per name, each as wide as the widest name and
     * smallAscent+1 high. With 3 names and smallAscent 12, the rows are 13 high, the block 39, and
     * the first row starts at 160 - 19 = 141.
     */
    private static void buildItemRects(String[] itemNames) {
        int[] dims = new int[]{itemNames.length + 1, 5};
        itemRects = (int[][]) Array.newInstance(Integer.TYPE, dims);
        int maxNameWidth = -1;

        for (int i = 0; i < itemNames.length; ++i) {
            int nameW = FontSet.smallFont.stringWidth(itemNames[i]);
            if (nameW > maxNameWidth) {
                maxNameWidth = nameW;
            }
        }

        int count = itemNames.length;
        int height = (FontSet.smallAscent + 1) * count;
        int left = 240 - maxNameWidth / 2;
        int top = 160 - height / 2;

        for (int row = 0; row < itemNames.length; ++row) {
            itemRects[row][0] = -1;
            itemRects[row][1] = left;
            itemRects[row][2] = top + (FontSet.smallAscent + 1) * row;
            itemRects[row][3] = maxNameWidth;
            itemRects[row][4] = FontSet.smallAscent + 1;
        }

        // 最后一项为包围所有条目的外框
        int boxLeft = left - FontSet.wideCharWidth;
        top -= FontSet.smallAscent;
        int boxWidth = maxNameWidth + FontSet.wideCharWidth * 2;
        height += FontSet.smallAscent * 2;
        itemRects[itemRects.length - 1][0] = -1;
        itemRects[itemRects.length - 1][1] = boxLeft;
        itemRects[itemRects.length - 1][2] = top;
        itemRects[itemRects.length - 1][3] = boxWidth;
        itemRects[itemRects.length - 1][4] = height;
    }

    /**
     * Passes the rect's left, top, right and bottom edges to Tools.pointInBox. That method decides
     * whether the edges count as inside.
     */
    public static final boolean isPointInRect(int x, int y, int[] rect) {
        return Tools.pointInBox(x, y,
                rect[1],
                rect[2],
                rect[1] + rect[3],
                rect[2] + rect[4]);
    }

    /**
     * True when any party member wears the item, that is, when its getFlags value is in one of
     * that member's five equipSlots.
     */
    private static boolean containsPointer(GameEntry item) {
        boolean found = false;
        int itemID = item.getFlags();
        for (int j = 0; j < GameEngine.partySize; ++j) {
            Character partner = (Character) GameEngine.getActor(GameEngine.partyIds[j]);
            if (partner.equipSlots[0] == itemID || partner.equipSlots[1] == itemID || partner.equipSlots[2] == itemID || partner.equipSlots[3] == itemID || partner.equipSlots[4] == itemID) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * True when this member has the item's getFlags value in one of the five equipSlots.
     */
    private static boolean hasItemPointer(Character member, GameEntry item) {
        int itemID = item.getFlags();
        return member.equipSlots[0] == itemID
                || member.equipSlots[1] == itemID
                || member.equipSlots[2] == itemID
                || member.equipSlots[3] == itemID
                || member.equipSlots[4] == itemID;
    }

    /**
     * Returns the anchor point of a rect for an align code: 3 centre, 6 left middle, 10 right
     * middle, 17 top centre, 20 top left, 24 top right, 33 bottom centre, 36 bottom left, 40
     * bottom right, and 65 the centre moved down by FontSet.textTop. Any other code returns 0, 0.
     */
    private static int[] computeSubRect(int[] rect, int dir) {
        int[] out = new int[2];
        switch (dir) {
            case 3:
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2] + (rect[4] >> 1);
                break;
            case 6:
                out[0] = rect[1];
                out[1] = rect[2] + (rect[4] >> 1);
                break;
            case 10:
                out[0] = rect[1] + rect[3];
                out[1] = rect[2] + (rect[4] >> 1);
                break;
            case 17:
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2];
                break;
            case 20:
                out[0] = rect[1];
                out[1] = rect[2];
                break;
            case 24:
                out[0] = rect[1] + rect[3];
                out[1] = rect[2];
                break;
            case 33:
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2] + rect[4];
                break;
            case 36:
                out[0] = rect[1];
                out[1] = rect[2] + rect[4];
                break;
            case 40:
                out[0] = rect[1] + rect[3];
                out[1] = rect[2] + rect[4];
                break;
            case 65:
                out[0] = rect[1] + (rect[3] >> 1);
                out[1] = rect[2] + (rect[4] >> 1) + FontSet.textTop;
        }

        return out;
    }

    /**
     * Looks up frameCache by the decimal text of the packed id. An id with no marker parts, or any
     * lookup before loadUiData runs, gives null.
     */
    public static int[][] getFrameTable(int menuType) {
        return (int[][]) frameCache.get(String.valueOf(menuType));
    }

    /**
     * Copies a Vector of Vectors of Strings into a String[][] and then empties the outer vector,
     * so the caller's rows Vector cannot be used again.
     */
    private static String[][] toStringArrays(Vector v) {
        String[][] array = new String[v.size()][];

        for (int k = 0; k < array.length; k++) {
            Vector sub = (Vector) v.elementAt(k);
            String[] subArray = new String[sub.size()];
            for (int s = 0; s < subArray.length; s++) {
                subArray[s] = (String) sub.elementAt(s);
            }

            array[k] = subArray;
        }

        v.removeAllElements();
        return array;
    }


    // Moves the list cursor on key input; returns -1 or -2 when one of the two leave keys is pressed.
    private static int stepCursor(byte[] state) {
        // Each move resets animTimer, animStep and errorCode, so the next description waits, then
        // starts scrolling from the top.
        if (InputState.isTapped(2)) {
            animTimer = ANIM_STEPS;
            animStep = 0;
            errorCode = 0;
            advanceCursor(state);

        } else if (InputState.isTapped(1)) {
            animTimer = ANIM_STEPS;
            animStep = 0;
            errorCode = 0;

            // Moving back from item 0 wraps to the last item. On the last page the cursor goes to
            // the last row, and [8] becomes the negative shift that makes cellIndex the last
            // index: for 10 items in pages of 4, page 2, row 3 and shift -2 give 9.
            if (state[2] > 0) {
                state[0]--;

                if (cellIndex(state) < 0) {
                    state[1] = (byte) (state[2] - 1);

                    // With a single page there is no shift: the cursor goes to the last row of
                    // that page.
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
                        state[8] = (byte) (computeListOffset(state) - 1 - state[3] * state[1] - state[0]);
                    }

                } else if (state[0] < 0) {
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
     * Reads ui_res.bin: the sprite array size, an entry count, then for each entry a slot index, a
     * byte length and the image bytes. Slots the file does not list stay null. A read error is
     * only printed, and whatever was loaded so far is kept.
     */
    public static void loadPictures() {
        try {
            DataInputStream stream = GameEngine.openAsset("ui_res.bin");
            BagMenu.sprites = new Sprite[stream.readShort()];
            short count = stream.readShort();
            int i = 0;
            do {
                if (i >= count) break;
                short index = stream.readShort();
                byte[] data = new byte[stream.readInt()];
                stream.readFully(data);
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
     * gridCells[0..lastIndex] is a history of modes. Entering a mode already in the history
     * truncates back to it. A new mode is pushed, and the old state becomes hotkeyPage. The
     * per-mode setup below runs in both cases, so returning to a mode initialises it again.
     */
    public static void setMode(int mode) {
        boolean found;
        int index = 0;
        // Searches the live part of the history for the mode. A match makes it the top, with the
        // entry below it, or -1, as hotkeyPage.
        do {
            if (index > BagMenu.lastIndex) {
                found = false;
                break;
            }
            if (BagMenu.gridCells[index] != mode) {
                ++index;
                continue;
            }
            BagMenu.lastIndex = index;
            BagMenu.state = BagMenu.gridCells[BagMenu.lastIndex];
            if (BagMenu.lastIndex > 0) {
                BagMenu.hotkeyPage = BagMenu.gridCells[BagMenu.lastIndex - 1];
                found = true;
                break;
            }
            BagMenu.hotkeyPage = -1;
            found = true;
            break;
        } while (true);
        if (!found) {
            BagMenu.hotkeyPage = BagMenu.state;
            BagMenu.state = mode;
            // Pushing past the length of gridCells throws ArrayIndexOutOfBoundsException.
            BagMenu.gridCells[++BagMenu.lastIndex] = BagMenu.state;
        }
        switch (BagMenu.state) {
            case 0: {
                // Title menu: no button highlighted, and the sparkle effect started.
                BagMenu.cursorState[0] = -1;
                BagMenu.hasSavedGame = true;
                BagMenu.redrawCount = 0;
                GameEngine.startSparkles(320);
                break;
            }
            case 1: {
                BagMenu.resetHelpScroll();
                break;
            }
            case 88: {
                BagMenu.reset();
                break;
            }
            case 3: {
                BagMenu.creditsScrollY = BagMenu.panelBounds[4];
                break;
            }
            case 101: {
                BagMenu.roleMenuCursor[0] = 0;
                BagMenu.cursorX = 0;
                break;
            }
            case 104: {
                // Equipment page: copies the twelve grid cell rects, clears the old per-hero
                // arrays and rebuilds them for the current party size and slot count.
                int[][] frames = BagMenu.getFrameTable(66305);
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
                // There is one slot cursor per hero, sized by fileNames.length. After
                // buildItemLists, there is also one item cursor per hero and slot, sized by that
                // list.
                BagMenu.byteRows = new byte[GameEngine.partySize][3];
                int row = 0;
                while (row < BagMenu.byteRows.length) {
                    BagMenu.resetCursor(BagMenu.byteRows[row], BagMenu.fileNames.length, 1);
                    ++row;
                }
                BagMenu.byteGrid = new byte[GameEngine.partySize][BagMenu.fileNames.length][3];
                BagMenu.itemListsByTab = new Vector[GameEngine.partySize][BagMenu.fileNames.length];
                BagMenu.bagScrollState = new int[8];
                BagMenu.buildItemLists();
                for (int tab = 0; tab < BagMenu.byteGrid.length; tab++) {
                    for (int category = 0; category < BagMenu.byteGrid[tab].length; category++) {
                        BagMenu.resetCursor(BagMenu.byteGrid[tab][category], BagMenu.itemListsByTab[tab][category].size(), 0);
                    }
                }
                // The page opens on hero 0 and slot 0, with both cursors at their first entry.
                BagMenu.flagByte = 0;
                BagMenu.itemSlot = 0;
                BagMenu.currentHero = (Character) GameEngine.getActor(GameEngine.partyIds[BagMenu.flagByte]);
                BagMenu.activeTab[0] = BagMenu.flagByte;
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
                // Skills page: for each hero, lists the indexes of the skills that are not null
                // and sizes that hero's cursor by their count, then opens on hero 0.
                BagMenu.animStep = 0;
                BagMenu.itemLists = new Vector[GameEngine.partySize];
                BagMenu.compressedPages = new byte[GameEngine.partySize][3];
                int tab = 0;
                while (tab < GameEngine.partySize) {
                    BagMenu.itemLists[tab] = new Vector();
                    Character unit = (Character) GameEngine.getActor(GameEngine.partyIds[tab]);
                    int filled = 0;
                    int slot = 0;
                    while (slot < unit.skills.length) {
                        if (unit.skills[slot] != null) {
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
                BagMenu.currentFrames = BagMenu.compressedPages[BagMenu.activeTab[0]];
                BagMenu.currentHero = (Character) GameEngine.getActor(GameEngine.partyIds[BagMenu.activeTab[0]]);
                break;
            }
            case 106: {
                BagMenu.loadInventory();
                break;
            }
            case 108: {
                BagMenu.pauseMenuCursor[0] = 0;
                break;
            }
            case 107: {
                // The shop needs a hero, and falls back to actors[0] when none is set.
                if (BagMenu.currentHero == null) {
                    BagMenu.currentHero = (Character) GameEngine.actors[0];
                }
                BagMenu.menuSlide[0] = 0;
                BagMenu.animStep = 0;
                BagMenu.loadShopList();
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
                // Battle command menu: clears the previous choice and puts the cursor on the first
                // command.
                BagMenu.pendingData = null;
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
     * Draws the party panels. The rects of layout 131329 are offset from rect 1 of layout 131328
     * through Tools.computeOffset. Row index gives a hero's portrait, index+3 the bar scaled by
     * vitals[2], index+6 the one scaled by vitals[4], and index+9 the one scaled by 300.
     */
    public static final void drawUnitPanels(Graphics g) {
        int[][] panelFrames = BagMenu.getFrameTable(131328);
        BagMenu.drawPanel(g, 131328);
        int[] origin = panelFrames[1];
        int[][] unitFrames = BagMenu.getFrameTable(131329);
        int index = 0;
        while (index < GameEngine.partySize) {
            Character unit = (Character) GameEngine.getActor(GameEngine.partyIds[index]);
            short spriteId = GameEngine.portraitIds[unit.stats[0]];
            int[] rect = Tools.computeOffset(unitFrames[index + 0], origin);
            BagMenu.drawSpriteAtRect(g, 2056, rect);
            BagMenu.drawSpriteAtRect(g, spriteId + 0, rect);
            BagMenu.drawBar(g, Tools.computeOffset(unitFrames[index + 3], origin), unit, 1, 16484488, 16711680, 4064259);
            BagMenu.drawBar(g, Tools.computeOffset(unitFrames[index + 6], origin), unit, 3, 5169916, 255, 152674);
            BagMenu.drawBar(g, Tools.computeOffset(unitFrames[index + 9], origin), unit, 20, 7273567, 16777215, 1013508);
            ++index;
        }
    }

    /**
     * Shows the recipe lines of the chosen book, 16 pixels apart. A line wider than the rect,
     * estimated as its character count times FontSet.wideCharWidth, scrolls left as a marquee, and
     * the rest are centred. When nothing is drawn, a placeholder text is centred instead.
     */
    private static void drawItemList(Graphics g, int page) {
        int offsetY = 0;
        int[][] frames = BagMenu.getFrameTable(67585);
        BagMenu.drawPanel(g, 67585);
        BagMenu.currentRect = frames[1];
        if (BagMenu.itemNames.length > 0 && BagMenu.labelNames.length > 0 && BagMenu.itemNames[page] != null && BagMenu.itemNames[page].length > 0) {
            offsetY = 0;
            for (int line = 0; line < BagMenu.itemNames[page].length; line++) {
                if (BagMenu.itemNames[page][line] != null) {
                    int textWidth = BagMenu.itemNames[page][line].length() * FontSet.wideCharWidth;
                    if (textWidth > BagMenu.currentRect[3]) {
                        // text too wide: scroll it through the clipped area
                        if (BagMenu.cooldown == 1000) {
                            BagMenu.cooldown = BagMenu.currentRect[3];
                        }
                        Tools.pushState(g);
                        g.setClip(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                        BagMenu.drawTextInRect(g, BagMenu.itemNames[page][line], new int[]{BagMenu.currentRect[0], BagMenu.cooldown / 4, BagMenu.currentRect[2] + offsetY, BagMenu.currentRect[3], BagMenu.currentRect[4]}, 20);
                        Tools.popState(g);
                        // Each wide line drawn takes one step: the start delay in level is counted
                        // down first, then cooldown drops by one quarter pixel.
                        if (BagMenu.level > 0) {
                            --BagMenu.level;
                        } else {
                            --BagMenu.cooldown;
                        }
                        // Once the line has moved its full width plus 20 pixels past the left
                        // edge, the marquee restarts.
                        if (BagMenu.cooldown / 4 <= BagMenu.currentRect[1] - textWidth - 20) {
                            BagMenu.cooldown = BagMenu.currentRect[3];
                        }
                    } else {
                        BagMenu.drawTextInRect(g, BagMenu.itemNames[page][line], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1], BagMenu.currentRect[2] + offsetY, BagMenu.currentRect[3], BagMenu.currentRect[4]}, 17);
                    }
                    offsetY += 16;
                }
            }
        }
        if (offsetY == 0) {
            BagMenu.drawTextInRect(g, "\u7a7a", BagMenu.currentRect, 65);
        }
    }

    /**
     * Despite its name, outlines the rect one pixel inside its width and height, then restores the
     * colour.
     */
    private static void drawFilledBox(Graphics g, int x, int y, int width, int height, int color) {
        int oldColor = g.getColor();
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(oldColor);
    }

    /**
     * Draws the hero choice popup, with the layout picked by the number of options, which update
     * sets to the party size: 66566 for one, 66567 for two, 66568 for three. Each hero shows a
     * portrait and two value pairs with bars. The option rects are 3, 6 to 7 and 9 to 11, matching
     * onTouch. Any other count draws nothing.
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
                // The single-hero layout always reads party member 0.
                Character unit = (Character) GameEngine.getActor(GameEngine.partyIds[0]);
                BagMenu.currentRect = frames[0];
                BagMenu.drawSpriteAtRect(g, 2055, BagMenu.currentRect);
                BagMenu.drawSpriteAtRect(g, GameEngine.portraitIds[unit.stats[0]], BagMenu.currentRect);
                BagMenu.currentRect = frames[1];
                Tools.drawNumber(g, unit.vitals[1] + "/" + unit.vitals[2], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                BagMenu.currentRect = frames[4];
                g.setColor(16449536);
                g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                // The full bar is painted first, then black covers the part beyond current/max.
                BagMenu.currentRect = frames[6];
                // The full bar is painted first, then black covers the part beyond current/max.
                // Example: 30/120 on a 60-pixel bar leaves 15 pixels coloured. vitals[2] and
                // vitals[4] must be nonzero.
                int hpWidth = unit.vitals[1] * BagMenu.currentRect[3] / unit.vitals[2];
                g.setColor(0);
                g.fillRect(BagMenu.currentRect[1] + hpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - hpWidth, BagMenu.currentRect[4]);
                BagMenu.currentRect = frames[2];
                Tools.drawNumber(g, unit.vitals[3] + "/" + unit.vitals[4], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                BagMenu.currentRect = frames[5];
                g.setColor(255);
                g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                BagMenu.currentRect = frames[7];
                int mpWidth = unit.vitals[3] * BagMenu.currentRect[3] / unit.vitals[4];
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
                    Character unit = (Character) GameEngine.getActor(GameEngine.partyIds[index]);
                    int spriteId = GameEngine.portraitIds[unit.stats[0]];
                    BagMenu.currentRect = frames[index];
                    if (BagMenu.activeTab[0] == index) {
                        BagMenu.drawSpriteAtRect(g, 2055, BagMenu.currentRect);
                    } else {
                        BagMenu.drawSpriteAtRect(g, 2056, BagMenu.currentRect);
                    }
                    BagMenu.drawSpriteAtRect(g, spriteId + 0, BagMenu.currentRect);
                    // Each party index uses its own set of text and bar rects. With the layout for
                    // two, a third hero keeps the rects from the previous pass.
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
                    Tools.drawNumber(g, unit.vitals[1] + "/" + unit.vitals[2], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = hpBarRect;
                    g.setColor(16449536);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = hpEmptyRect;
                    int hpWidth = unit.vitals[1] * BagMenu.currentRect[3] / unit.vitals[2];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + hpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - hpWidth, BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpTextRect;
                    Tools.drawNumber(g, unit.vitals[3] + "/" + unit.vitals[4], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = mpBarRect;
                    g.setColor(255);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpEmptyRect;
                    int mpWidth = unit.vitals[3] * BagMenu.currentRect[3] / unit.vitals[4];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + mpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - mpWidth, BagMenu.currentRect[4]);
                }
                for (int option = 0; option < options.length; option++) {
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
                    Character unit = (Character) GameEngine.getActor(GameEngine.partyIds[index]);
                    int spriteId = GameEngine.portraitIds[unit.stats[0]];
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
                    Tools.drawNumber(g, unit.vitals[1] + "/" + unit.vitals[2], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = hpBarRect;
                    g.setColor(16449536);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = hpEmptyRect;
                    int hpWidth = unit.vitals[1] * BagMenu.currentRect[3] / unit.vitals[2];
                    g.setColor(0);
                    g.fillRect(BagMenu.currentRect[1] + hpWidth, BagMenu.currentRect[2], BagMenu.currentRect[3] - hpWidth, BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpTextRect;
                    Tools.drawNumber(g, unit.vitals[3] + "/" + unit.vitals[4], new int[]{BagMenu.currentRect[0], BagMenu.currentRect[1] + 12, BagMenu.currentRect[2] - 2, BagMenu.currentRect[3], BagMenu.currentRect[4]}, true);
                    BagMenu.currentRect = mpBarRect;
                    g.setColor(255);
                    g.fillRect(BagMenu.currentRect[1], BagMenu.currentRect[2], BagMenu.currentRect[3], BagMenu.currentRect[4]);
                    BagMenu.currentRect = mpEmptyRect;
                    int mpWidth = unit.vitals[3] * BagMenu.currentRect[3] / unit.vitals[4];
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
     * Uses the same paging as drawHighlightList. The cursor row gets sprite 67586 and the
     * highlight colour.
     */
    private static void drawScrollList(Graphics g, byte[] cursor, String[] labels, int[][] rects) {
        if (cursor[2] > 0) {
            byte page = cursor[1];
            byte rowsPerPage = cursor[3];
            g.setFont(FontSet.smallFont);
            for (int row = 0; row < cursor[3]; row++) {
                int index = rowsPerPage * page + cursor[8] + row;
                if (index >= BagMenu.computeListOffset(cursor)) {
                    return;
                }
                int color;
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
     * Type 0 draws the left and top edges white and the right and bottom edges black. Type 1 swaps
     * the colours and pulls the right edge in by one pixel. Any other type draws nothing.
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
     * Touch selection for a pager. A tap on a row that has an item moves the cursor there, and a
     * second tap on the same row presses the confirm mask. Rows past the item count, and a null
     * cursor, are ignored.
     */
    private static void selectIndex(byte[] cursor, int index) {
        if (cursor != null && cursor[3] * cursor[1] + cursor[8] + index < BagMenu.computeListOffset(cursor)) {
            if (cursor[0] == index) {
                GameEngine.pressKey(327680);
            } else {
                cursor[0] = (byte) index;
            }
        }
    }

    /**
     * Three-byte cursor: [0] selection, [1] count and [2] mode as read by pollDirection. The
     * values are cast to byte, so counts above 127 wrap.
     */
    private static void resetCursor(byte[] cursor, int size, int mode) {
        cursor[0] = 0;
        cursor[1] = (byte) size;
        cursor[2] = (byte) mode;
    }

    /**
     * Grid counterpart of selectIndex. offset is relative to the first visible cell, [5]. A tap on
     * the selected cell presses confirm, and any other tap selects it and restarts the description
     * delay.
     */
    private static final void setRowOffset(int[] row, int offset) {
        if (row[0] == row[5] + offset) {
            GameEngine.pressKey(327680);
        } else {
            row[0] = row[5] + offset;
            BagMenu.animTimer = BagMenu.ANIM_STEPS;
            BagMenu.animStep = 0;
        }
    }

    /**
     * Hit test for the four HUD rects of layout 131077. Rect 1 presses 65536, rect 2 presses
     * 32768, rect 3 presses 131072 and rect 0 presses 16, in that priority. Returns whether any
     * rect was hit.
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
                GameEngine.pressKey(65536);
            } else if (BagMenu.isPointInRect(x, y, frames[2])) {
                GameEngine.pressKey(32768);
            } else if (BagMenu.isPointInRect(x, y, frames[3])) {
                GameEngine.pressKey(131072);
            } else if (BagMenu.isPointInRect(x, y, frames[0])) {
                GameEngine.pressKey(16);
            }
        }
        return result;
    }

    /**
     * Moves a pager one item forward. Past the last item it wraps to item 0 of page 0. Past the
     * last row it stays there and scrolls by one through [8], and once [8] turns positive the page
     * advances and [8] becomes -(pageSize - 1). With pages of 4, from item 3 this gives page 1,
     * row 3, shift -3: item 4. An empty pager is unchanged, and the result is always 0.
     */
    private static final int advanceCursor(byte[] cursor) {
        if (cursor[2] > 0) {
            ++cursor[0];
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


    public static void markVisited(int slot) {
        // Slots outside the chapter list are ignored. bookFlags must be at least as long as
        // bookNames.
        if (slot >= bookNames.length || slot < 0) {
            return;
        }

        selectedSlot %= 12;
        bookFlags[slot] = 1;
    }

    /**
     * Handles one frame of input for the current mode. Each case reads the keys of its own cursor
     * and layers, and overlay flags are checked before the page's own cursor, so an open prompt
     * takes all of the input.
     */
    public static void update() {
        // shared as a loop index and, in the system menu, as the new sound flag
        int idx = 0;
        stateSwitch:
        switch (state) {
          case 0:
            // Sparkles, effects and button input run only while neither save prompt is open.
            if (!inFirstPrompt && !deleteSaveOpen) {
                GameEngine.updateSparkles();
                // exit-game prompt is showing
                if (active) {
                    if (InputState.isTapped(327680)) {
                        GameEngine.dialogShown = false;
                        GameEngine.exitGame();
                        break;
                    }
                    if (InputState.isTapped(655360)) {
                        active = false;
                        dialogOpen = false;
                    }
                    break;
                }
                if (GameEngine.sparklesActive() && --blinkTimer <= 0) {
                    blinkTimer = Tools.randomBelow(30) + 30;
                    GameEngine.spawnEffect(Tools.randomBelow(3) + 1, 2, FontSet.screenSize);
                }
                // A confirm acts on the highlighted button. With no highlight, cursorState[0] is
                // -1, which matches no case.
                switch (pollDirection(cursorState)) {
                  case -1:
                    SoundManager2.playSound(25);
                    switch (cursorState[0]) {
                      case 0:
                        // New game: if a save exists and GameEngine.noSave is false, the player is
                        // asked first whether to delete it. Otherwise popPage drops the title from
                        // the history and the game starts at once.
                        if (GameEngine.saveFlags()[1]) {
                            if (!GameEngine.noSave) {
                                setTexts("是否删除存档?", "确定", "返回");
                                dialogOpen = false;
                                deleteSaveOpen = true;
                                break;
                            }
                            popPage();
                            GameEngine.newGame();
                            break;
                        }
                        popPage();
                        GameEngine.newGame();
                        break;
                      case 1:
                        // Continue loads the save only when it exists and noSave is false.
                        // Otherwise the no-save message opens under inFirstPrompt.
                        if (GameEngine.saveFlags()[1]) {
                            if (!GameEngine.noSave) {
                                GameEngine.load("RMS_GAME_DREAM_NEW");
                                popPage();
                                SoundManager2.stopTrack();
                                GameEngine.startGame();
                                break;
                            }
                            setTexts("没有有效的存档", null, "返回");
                            dialogOpen = false;
                            inFirstPrompt = true;
                            break;
                        }
                        setTexts("没有有效的存档", null, "返回");
                        dialogOpen = false;
                        inFirstPrompt = true;
                        break;
                      case 2:
                        {
                            // Turning sound on also sets sceneId to 8 and plays the current track.
                            // Turning it off disables SoundManager2 and stops everything. The
                            // highlight is cleared afterwards.
                            boolean enabled = !GameEngine.soundOn;
                            GameEngine.soundOn = enabled;
                            if (!enabled) {
                                SoundManager2.enabled = false;
                                SoundManager2.stopAll();
                            } else {
                                SoundManager2.start();
                                GameEngine.sceneId = 8;
                                SoundManager2.playSound(SoundManager2.getCurrentTrack());
                            }
                            cursorState[0] = -1;
                            InputState.reset();
                            break;
                        }
                      case 3:
                        // Help and about replace the title mode in the history, so their back keys
                        // set mode 0 again.
                        popPage();
                        setMode(1);
                        break;
                      case 4:
                        popPage();
                        setMode(3);
                        break;
                      case 5:
                        // active makes later frames, and onTouch, go to the exit prompt handling
                        // above.
                        active = true;
                        setTexts("是否退出游戏", "确定", "返回");
                        break;
                      default:
                        break;
                    }
                    break;
                  default:
                    break;
                }
            } else if (InputState.isTapped(327680) || InputState.isTapped(655360)) {
                // A prompt's keys touch its buttons: confirm the yes rect, back the no rect.
                int[] button = getFrameTable(196610)[InputState.isTapped(327680) ? 1 : 2];
                onTouch(button[1], button[2]);
            }
            break;
          case 88:
            updateRefine();
            break;
          case 120:
            // Confirming attack, defend or escape stores the matching BattleScene action in
            // pendingData and closes the menu. Skill and item set BattleScene.ready, repaint and
            // replace this mode with 121 or 122.
            switch (pollDirection(actionBytes)) {
              case -1:
                switch (actionBytes[0]) {
                  case 0:
                    pendingData = BattleScene.ATTACK_ACTION;
                    popPage();
                    break;
                  case 1:
                    BattleScene.ready = true;
                    BattleScene.repaintFrame();
                    popPage();
                    setMode(121);
                    break;
                  case 2:
                    BattleScene.ready = true;
                    BattleScene.repaintFrame();
                    popPage();
                    setMode(122);
                    break;
                  case 3:
                    pendingData = BattleScene.DEFEND_ACTION;
                    popPage();
                    break;
                  case 4:
                    pendingData = BattleScene.ESCAPE_ACTION;
                    popPage();
                    break;
                }
                break;
            }
            break;
          case 121:
            updateMaterials();
            break;
          case 122:
            updateSkills();
            break;
          case 123:
            updateRecipes();
            break;
          case 110:
            // While a book is open, only the confirm mask closes it.
            if (bookOpen) {
                if (InputState.isTapped(327680)) {
                    bookOpen = false;
                    InputState.reset();
                }
                break;
            }
            // Key 1 and key 2 both call advanceCursor here, and the input is then reset before
            // stepCursor reads it.
            if (InputState.isTapped(1) || InputState.isTapped(2)) {
                animTimer = 10;
                animStep = 0;
                advanceCursor(bookCursor);
                InputState.reset();
            }
            // Back returns to the role menu. Confirm opens the book with an 80-frame marquee delay
            // and a fresh marquee position.
            switch (stepCursor(bookCursor)) {
              case -2:
                InputState.reset();
                popPage();
                setMode(101);
                break;
              case -1:
                bookOpen = true;
                level = 80;
                cooldown = 1000;
                InputState.reset();
                break;
            }
            break;
          case 101:
            // Back leaves the menus entirely: the page is popped, the track restarts when sound is
            // on, GameEngine.quitting is set and scene 4 starts. Confirm replaces this mode with
            // the chosen page, so each page's back key sets 101 again.
            switch (pollDirection(roleMenuCursor)) {
              case -2:
                InputState.reset();
                popPage();
                if (GameEngine.soundOn) {
                    GameEngine.playTrack(SoundManager2.getCurrentTrack());
                }
                GameEngine.quitting = true;
                GameEngine.setScene((byte) 4);
                break;
              case -1:
                SoundManager2.playSound(27);
                InputState.reset();
                popPage();
                switch (roleMenuCursor[0]) {
                  case 0:
                    setMode(102);
                    break;
                  case 1:
                    setMode(104);
                    break;
                  case 2:
                    setMode(103);
                    break;
                  case 3:
                    setMode(105);
                    break;
                  case 4:
                    setMode(88);
                    break;
                  case 5:
                    setMode(106);
                    break;
                  case 6:
                    setMode(110);
                    break;
                }
                break;
            }
            break;
          case 102:
            // currentHero follows the tab every frame, even when nothing was pressed.
            int tabAction = pollDirection(activeTab);
            currentHero = (Character) GameEngine.getActor(GameEngine.partyIds[activeTab[0]]);
            switch (tabAction) {
              case -2:
                popPage();
                setMode(101);
                break;
            }
            // Key 16 cycles the heroes. The increment comes before the compare, so with 3 heroes,
            // 2 becomes 3, which is past 2, and wraps to 0.
            if (activeTab[1] > 0 && InputState.isTapped(16)) {
                InputState.reset();
                activeTab[0] = (byte)(++activeTab[0] > activeTab[1] -
                        1 ? 0 : activeTab[0]);
            }
            break;
          case 104:
            handleInput();
            break;
          case 103:
            if (dialogOpen) {
                if (InputState.isTapped(327680)) {
                    dialogOpen = false;
                }
                break;
            }
            if (levelUpShown) {
                if (InputState.isTapped(327680)) {
                    levelUpShown = false;
                    InputState.reset();
                }
                break;
            }
            if (itemInfoShown) {
                if (InputState.isTapped(327680)) {
                    InputState.reset();
                    itemInfoShown = false;
                }
                break;
            }
            // confirming the sale of the selected item
            if (shopConfirm) {
                if (InputState.isTapped(327680)) {
                    InputState.reset();
                    // The count is read before the item is consumed or reduced. The sale money
                    // therefore uses the value from before the sale, with integer division: a count
                    // of 10 pays 2, and any count below 4 pays 0.
                    GameEntry item = Character.findItem((String) categoryItems[categoryIndex].elementAt(slideAnim[0]));
                    // The sale pays a quarter of the count read before the item is consumed or
                    // reduced.
                    int count = item.getCount();
                    if (item.getKind() == 0) {
                        Character.consumeItem(item, 1);
                    } else if (item.getKind() == 1) {
                        Character.reduceItem(item, 1);
                    }
                    GameEngine.players[0].addScore(count / 4);
                    shopConfirm = false;
                    buildCategories();
                    break;
                }
                if (InputState.isTapped(655360)) {
                    InputState.reset();
                    shopConfirm = false;
                }
                break;
            }
            // choosing the hero to equip or use the selected item on
            if (choosingHero) {
                // The hero choice acts on the item under the storage cursor, read again from
                // categoryItems on every frame.
                GameEntry item = Character.findItem((String) categoryItems[categoryIndex].elementAt(slideAnim[0]));
                int dir = pollDirection(confirmCursor);
                if (dir == -1) {
                    Character hero = (Character) GameEngine.getActor(GameEngine.partyIds[confirmCursor[0]]);
                    // Equipment (kind 0) must pass isAttachableTo with the hero's vitals[25], then
                    // equipSkill. When equipSkill refuses, the message quotes getValueAt(2) as the
                    // level needed.
                    if (item.getKind() == 0) {
                        if (item.isAttachableTo(hero.vitals[25])) {
                            if (hero.equipSkill(item)) {
                                setTexts("成功穿上装备！", "确定", null);
                            } else {
                                setTexts("等级不够，" + (int) item.getValueAt(2) + "等级可穿", "确定", null);
                            }
                        } else {
                            choosingHero = false;
                            setTexts("职业不匹配！", "确定", null);
                        }
                    } else if (item.getKind() == 1
                                && (item.getAttr2() == 0 || item.getAttr2() == 3)) {
                        int oldLevel = hero.vitals[16];
                        if (hero.vitals[1] >= hero.vitals[2] && item.getArgs()[1] != 0) {
                            setTexts("气血值已满", "确定", null);
                        } else if (hero.vitals[3] >= hero.vitals[4] && item.getArgs()[3] != 0) {
                            setTexts("法力值已满", "确定", null);
                        } else {
                            hero.applyItem(item);
                            // processExperience returns the level after the item is applied. A
                            // rise shows the level-up text under levelUpShown instead of
                            // dialogOpen.
                            int newLevel = hero.processExperience();
                            if (newLevel > oldLevel) {
                                levelUpShown = true;
                                setTexts(
                                new StringBuilder()
                                        .append(hero.getLevelName())
                                        .append("升至")
                                        .append(hero.vitals[16])
                                        .append("级")
                                        .toString(),
                                "确定", null);
                                dialogOpen = false;
                            }
                            buildCategories();
                        }
                    }
                    choosingHero = false;
                    buildCategories();
                    break;
                }
                if (dir == -2) {
                    choosingHero = false;
                }
                break;
            }
            // the action popup for the selected item is open
            if (actionMenuOpen) {
                actionSwitch:
                switch (pollDirection(actionCursor)) {
                  // Back breaks only out of this inner switch, so the popup closes below.
                  case -2:
                    break;
                  case -1:
                    {
                        GameEntry item = Character.findItem((String) categoryItems[categoryIndex].elementAt(slideAnim[0]));
                        switch (actionCodes[actionCursor[0]]) {
                          case 0:
                          case 2:
                            {
                                choosingHero = true;
                                actionMenuOpen = false;
                                // One identical label per party member, so confirmCursor counts
                                // the heroes.
                                Vector names = new Vector<>();
                                for (int h = 0; h < GameEngine.partySize; h++) {
                                    GameEngine.getActor(GameEngine.partyIds[h]);
                                    names.addElement("使  用");
                                }
                                targetLabels = new String[names.size()];
                                for (; idx < names.size(); idx++) {
                                    targetLabels[idx] = (String) names.elementAt(idx);
                                }
                                resetCursor(confirmCursor, targetLabels.length, 1);
                                break;
                            }
                          case 1:
                            shopConfirm = true;
                            setTexts("确定卖出？", "是", "否");
                            dialogOpen = false;
                            // The sale prompt leaves only the inner switch, so the popup also
                            // closes below while shopConfirm takes over.
                            break actionSwitch;
                          case 3:
                            for (int h = 0; h < GameEngine.partySize; h++) {
                                Character hero = (Character) GameEngine.getActor(GameEngine.partyIds[h]);
                                if (hasItemPointer(hero, item)) {
                                    hero.unequipItem(item);
                                    break;
                                }
                            }
                            actionMenuOpen = false;
                            break;
                          case 4:
                            actionMenuOpen = false;
                            break;
                          default:
                            break;
                        }
                        // The other codes leave through stateSwitch after closing the popup
                        // themselves, where they need to.
                        break stateSwitch;
                    }
                  default:
                    // With neither confirm nor back, the popup stays open.
                    break stateSwitch;
                }
                actionMenuOpen = false;
                break;
            }
            if (InputState.anyNewPress()) {
                animStep = 0;
            }
            // Keys 32768 and 16384 step the category with wrap-around over the eight lists.
            if (InputState.isTapped(32768)) {
                InputState.reset();
                if (++categoryIndex >= categoryItems.length) {
                    categoryIndex = 0;
                }
                animTimer = 10;
                animStep = 0;
            }
            if (InputState.isTapped(16384)) {
                InputState.reset();
                if (--categoryIndex < 0) {
                    categoryIndex = categoryItems.length - 1;
                }
                animTimer = 10;
                animStep = 0;
            }
            if (InputState.isTapped(1) || InputState.isTapped(2) || InputState.isTapped(4) || InputState.isTapped(8)) {
                animTimer = 10;
                animStep = 0;
            }
            // The grid always has 120 cells, so the cursor can rest past the end of a category.
            // The confirm path below and drawStoragePanel check it against the category size.
            switch (handleMenuInput(slideAnim)) {
              case -2:
                popPage();
                setMode(101);
                break;
              case -1:
                if (categoryItems[categoryIndex].size() > 0) {
                    GameEntry item;
                    if (slideAnim[0] < categoryItems[categoryIndex].size()) {
                        item = Character.findItem((String) categoryItems[categoryIndex].elementAt(slideAnim[0]));
                    } else {
                        item = null;
                    }
                    if (item != null && (item.getKind() == 0 || item.getKind() == 1)) {
                        Vector names = new Vector<>();
                        Vector codes = new Vector<>();
                        // Worn equipment offers only unequip and back. Equipment that nobody wears
                        // offers equip, sell and back.
                        if (item.getKind() == 0) {
                            if (containsPointer(item)) {
                                Character owner = null;
                                for (int h = 0; h < GameEngine.partySize; h++) {
                                    owner = (Character) GameEngine.getActor(GameEngine.partyIds[h]);
                                    if (hasItemPointer(owner, item)) {
                                        break;
                                    }
                                }
                                // containsPointer held, so the loop stops on the hero who wears
                                // the item and owner is not null.
                                names.addElement("卸下[" + owner.getLevelName() + "]");
                                codes.addElement(new Byte((byte) 3));
                                names.addElement("返回");
                                codes.addElement(new Byte((byte) 4));
                            } else {
                                names.addElement("穿上");
                                codes.addElement(new Byte((byte) 2));
                                names.addElement("卖出");
                                codes.addElement(new Byte((byte) 1));
                                names.addElement("返回");
                                codes.addElement(new Byte((byte) 4));
                            }
                        } else if (item.getKind() == 1) {
                            // Kind 1 items with getAttr2 2 only show a message, and those with 4
                            // open the info popup. Neither builds a popup, so names stays empty.
                            if (item.getAttr2() != 0 && item.getAttr2() != 3) {
                                if (item.getAttr2() == 2) {
                                    setTexts("战斗中物品，当前无法使用", "确定", null);
                                } else if (item.getAttr2() == 4) {
                                    itemInfoShown = true;
                                    confirmText = item.getName() + "&" + item.getDesc();
                                }
                            } else {
                                names.addElement("使用");
                                codes.addElement(new Byte((byte) 0));
                                names.addElement("卖出");
                                codes.addElement(new Byte((byte) 1));
                                names.addElement("返回");
                                codes.addElement(new Byte((byte) 4));
                            }
                        }
                        if (names.size() > 0) {
                            actionLabels = new String[names.size()];
                            actionCodes = new byte[codes.size()];
                            // idx starts at 0 on each update call, and only one of the two filling
                            // loops runs in a frame.
                            for (; idx < actionLabels.length; idx++) {
                                actionLabels[idx] = (String) names.elementAt(idx);
                                actionCodes[idx] = (Byte) codes.elementAt(idx);
                            }
                            resetCursor(actionCursor, actionLabels.length, 1);
                            buildItemRects(actionLabels);
                            actionMenuOpen = true;
                        }
                    }
                }
                break;
              default:
                break;
            }
            break;
          case 105:
            // Skills page: keys 4 and 8 take the current hero's cursor. Key 16 cycles heroes, and
            // currentHero follows activeTab every frame.
            if (InputState.isTapped(4) || InputState.isTapped(8)) {
                currentFrames = compressedPages[activeTab[0]];
            }

            if (activeTab[1] > 0 && InputState.isTapped(16)) {
                InputState.reset();
                activeTab[0] = (byte)(++activeTab[0] > activeTab[1] -
                    1 ? 0 : activeTab[0]);
            }
            currentHero = (Character) GameEngine.getActor(GameEngine.partyIds[activeTab[0]]);

            byte[] cursor = currentFrames;
            if (cursor[1] > 0) {
                if (InputState.isTapped(4)) {
                    cursor[0] = (byte) (--cursor[0] < 0 ? cursor[1] - 1 : cursor[0]);
                }
                if (InputState.isTapped(8)) {
                    cursor[0] = (byte) (++cursor[0] > cursor[1] - 1 ? 0 : cursor[0]);
                }
                // Keys 1 and 2 move three cells, a row of the six-cell grid. Where that would
                // leave the list they move three the other way instead, so key 1 at cell 1 of 6
                // goes to 4.
                if (InputState.isTapped(1) && cursor[0] - 3 >= 0) {
                    cursor[0] = (byte) (cursor[0] - 3);
                } else if (InputState.isTapped(1) && cursor[0] + 3 < cursor[1]) {
                    cursor[0] = (byte) (cursor[0] + 3);
                }
                if (InputState.isTapped(2) && cursor[0] + 3 <= cursor[1] - 1) {
                    cursor[0] = (byte) (cursor[0] + 3);
                } else if (InputState.isTapped(2) && cursor[0] - 3 >= 0) {
                    cursor[0] = (byte) (cursor[0] - 3);
                }
            }

            int action = 0;
            if (InputState.isTapped(327680)) {
                action = -1;
            } else if (InputState.isTapped(655360)) {
                action = -2;
            }

            if (InputState.isTapped(1) || InputState.isTapped(2) || InputState.isTapped(4)
                    || InputState.isTapped(8)) {
                animTimer = 10;
                animStep = 0;
            }
            switch (action) {
              case -2:
                popPage();
                setMode(101);
                break;
            }
            break;
          case 106:
            // Quest list: stepCursor moves and scrolls the rows, and a move in a list with more
            // than one entry restarts the description delay.
            int listAction = stepCursor(itemGridCursor);
            if ((InputState.isTapped(1) || InputState.isTapped(2)) && labels.length > 1) {
              animTimer = 10;
              animStep = 0;
            }
            switch (listAction) {
              case -2:
                animTimer = 10;
                animStep = 0;
                popPage();
                setMode(101);
                break;
            }
            break;
          case 1:
          case 3:
            // Help and about go back to the title on key 131072 or 524288, the two bits of the
            // back mask.
            if (InputState.isTapped(131072) || InputState.isTapped(524288)) {
                popPage();
                setMode(0);
            }
            break;
          case 107:
            updateCraft();
            break;
          case 108:
            // The system menu also stacks its layers: message dialog, then the help page, then
            // the return-to-menu confirmation, and only then the option list.
            if (dialogOpen) {
              if (InputState.isTapped(327680)) {
                dialogOpen = false;
              }
            } else if (inTutorial) {
              // Leaving the help page drops the three images loaded when it was chosen.
              if (InputState.isTapped(655360)) {
                GameEngine.backImage = null;
                GameEngine.bzImage = null;
                GameEngine.menuBackImage = null;
                inTutorial = false;
              }
            } else if (confirmReturnMenu) {
              if (InputState.isTapped(327680)) {
                popPage();
                menuOpen = false;
                GameEngine.setScene((byte) 2);
                confirmReturnMenu = false;
              } else if (InputState.isTapped(655360)) {
                confirmReturnMenu = false;
              }
            } else {
                switch (pollDirection(pauseMenuCursor)) {
                  case -2:
                    popPage();
                    if (GameEngine.soundOn) {
                      GameEngine.playTrack(SoundManager2.getCurrentTrack());
                    }
                    GameEngine.quitting = true;
                    GameEngine.setScene((byte) 4);
                    break;
                  case -1:
                    SoundManager2.playSound(27);
                    switch (pauseMenuCursor[0]) {
                      case 0:
                        popPage();
                        if (GameEngine.soundOn) {
                          GameEngine.playTrack(SoundManager2.getCurrentTrack());
                        }
                        GameEngine.setScene((byte) 4);
                        break;
                      case 1:
                        // Saving writes only when GameEngine.hasSave reports the store. Otherwise
                        // the failure message shows.
                        if (GameEngine.hasSave("RMS_GAME_DREAM_NEW")) {
                          GameEngine.noSave = false;
                          GameEngine.writeSave("RMS_GAME_DREAM_NEW");
                          setTexts("保存成功", "确定", null);
                        } else {
                          setTexts("保存失败", "确定", null);
                        }
                        break;
                      case 2:
                        boolean soundOn = !GameEngine.soundOn;
                        GameEngine.soundOn = soundOn;
                        if (soundOn) {
                          SoundManager2.start();
                        } else {
                          SoundManager2.stopAll();
                        }
                        SoundManager2.playSound(25);
                        break;
                      case 3:
                        // The images are loaded before the help flag is set, so the help
                        // layer has them ready.
                        GameEngine.backImage = Tools.loadImage("bg");
                        GameEngine.bzImage = Tools.loadImage("bz");
                        GameEngine.menuBackImage = Tools.loadImage("menuback");
                        inTutorial = true;
                        resetHelpScroll();
                        break;
                      case 4:
                        confirmReturnMenu = true;
                        break;
                    }
                }
            }
            break;
          default:
            break;
        }
    }

    /**
    * Handles touch input and painting for the bag menu pages, choosing the layout from state.
    */

    // ==================== 9. 触屏处理 ====================
    // 按当前页面分发触屏点击
    public static void onTouch(int x, int y) {
        switch (state) {
            case 0: {
                // Title layout 524288. Its rects are the menu buttons that the final else tests.
                int[][] arr = getFrameTable(524288);
                if (active)
                    handleDialogTouch(x, y);
                else if (inFirstPrompt) {
                    // The no-save message closes only from its cancel rect.
                    if (isPointInRect(x, y, getFrameTable(196610)[2]))
                        inFirstPrompt = false;
                } else if (deleteSaveOpen) {
                    int[] yesRect = getFrameTable(196610)[1];
                    int[] noRect = getFrameTable(196610)[2];
                    if (isPointInRect(x, y, yesRect)) {
                        deleteSaveOpen = false;
                        GameEngine.confirmReturnMenu = true;
                        GameEngine.deleteStore("RMS_GAME_DREAM_NEW");
                        GameEngine.confirmReturnMenu = false;
                        InputState.reset();
                        popPage();
                        GameEngine.restartGame();
                        return;
                    }
                    if (isPointInRect(x, y, noRect))
                        deleteSaveOpen = false;
                } else if (GameEngine.startPromptShown) {
                    // The start prompt splits the screen at x = 240: the left half starts the
                    // loader and the right half answers the start option.
                    if (x < 240) {
                        popPage();
                        MainMenuCanvas.startLoader();
                    } else {
                        GameEngine.startOption = false;
                        GameEngine.confirmStartOption();
                    }
                } else {
                    // A tap on a button only highlights it and sets touched. The confirm comes
                    // later, through selectButtonAt or a key.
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
                // Fixed 50 by 50 back button at 430, 270. It presses 131072, one of the keys cases
                // 1 and 3 of update accept.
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
                // The flags are checked in a fixed order: noMoneyShown, resultShown, failShown,
                // pickingMaterial, then confirming. Only the first flag that is set handles the tap.
                if (noMoneyShown)
                    handleDialogTouch(x, y);
                else if (resultShown)
                    GameEngine.pressKey(327680);
                else if (failShown)
                    GameEngine.pressKey(327680);
                else if (pickingMaterial) {
                    // While picking a material, a tap on slot rect 0 or 1 chooses that slot and
                    // rect 2 arms the smelt. Rects 13, 14 and 16 press the move and back keys.
                    if (isPointInRect(x, y, arr[0])) {
                        pickingMaterial = false;
                        questIndex = 0;
                    } else if (isPointInRect(x, y, arr[1])) {
                        pickingMaterial = false;
                        questIndex = 1;
                    } else if (isPointInRect(x, y, arr[2])) {
                        pickingMaterial = false;
                        confirming = true;
                    } else if (isPointInRect(x, y, arr[13]))
                        GameEngine.pressKey(1);
                    else if (isPointInRect(x, y, arr[14]))
                        GameEngine.pressKey(2);
                    else if (isPointInRect(x, y, arr[16]))
                        GameEngine.pressKey(655360);
                    else {
                        // Rects 5 to 8 are the four material rows that drawShop draws. A tap
                        // selects a row, and a second tap confirms it.
                        for (int i = 5; i <= 8; i++) {
                            if (isPointInRect(x, y, arr[i])) {
                                selectIndex(recipeCursor, i - 5);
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
                    // A tap on the slot already selected presses confirm, and a tap on the other
                    // slot selects it. Rect 15 opens the material list.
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
                        pickingMaterial = true;
                    }
                }
                break;
            }
            case 101: {
                int[][] arr = getFrameTable(65792);
                // Rect 0 presses 65536, a bit of the confirm mask, and rect 1 presses back.
                if (isPointInRect(x, y, arr[0]))
                    GameEngine.pressKey(65536);
                else if (isPointInRect(x, y, arr[1]))
                    GameEngine.pressKey(131072);
                else {
                    for (int i = 2; i <= 8; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            int index = i - 2;
                            // The visible row is checked against the count in roleMenuCursor[1] before
                            // cursorX is added. The stored value is the absolute entry, so row
                            // 3 with offset 10 stores 13.
                            if (index >= 0 && index < roleMenuCursor[1]) {
                                GameEngine.pressKey(327680);
                                roleMenuCursor[0] = (byte) (index + cursorX);
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 102: {
                // Rect 1 presses back, and rects 2 to 4 select heroes 0 to 2 when the party has
                // that many. The tests are independent ifs, so overlapping rects could each act.
                int[][] arr = getFrameTable(66048);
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
                else if (levelUpShown)
                    handleDialogTouch(x, y);
                else if (itemInfoShown)
                    handleDialogTouch(x, y);
                else if (shopConfirm)
                    handleDialogTouch(x, y);
                else if (choosingHero) {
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
                            // Option rects 6 to 7 and 9 to 11 match the ones drawSelectionPanel
                            // draws, and selectOption confirms at once.
                            for (int i = 6; i <= 7; i++) {
                                if (isPointInRect(x, y, arr[i])) {
                                    selectOption(confirmCursor, i - 6);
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
                                    selectOption(confirmCursor, i - 9);
                                    break;
                                }
                            }
                        }
                    }
                } else if (actionMenuOpen) {
                    // The popup has up to three options, in rects 1 to 3. selectOption ignores any
                    // rect beyond the option count.
                    int[][] arr = getFrameTable(66564);
                    for (int i = 1; i <= 3; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectOption(actionCursor, i - 1);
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
                        // Paging resets slideAnim[0], so the cursor starts on the first entry of
                        // the new page.
                        GameEngine.pressKey(16384);
                        slideAnim[0] = 0;
                    } else if (isPointInRect(x, y, arr[23])) {
                        GameEngine.pressKey(32768);
                        slideAnim[0] = 0;
                    } else {
                        // The fifteen grid cells 4 to 18 map to offsets from the first visible
                        // cell.
                        for (int i = 4; i <= 18; i++) {
                            if (isPointInRect(x, y, arr[i])) {
                                setRowOffset(slideAnim, i - 4);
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
                // While the item grid is open, the equip message takes taps as dialog buttons.
                // Otherwise rect 14 of layout 66304 presses back, and the grid's own rects come
                // from layout 66305.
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
                                // Bag cells 0 to 11 map to offsets from the first visible grid
                                // cell.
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
                // With the grid closed, rect 15 confirms the slot and rect 14 presses back. Rects
                // 6 to 10 choose a slot, reset its item cursor and restart the description delay.
                if (isPointInRect(x, y, arr[15])) {
                    GameEngine.pressKey(65536);
                } else if (!isPointInRect(x, y, arr[14])) {
                    for (int i = 6; i <= 10; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectOption(colorBytes, i - 6);
                            itemSlot = colorBytes[0];
                            currentTileBytes = byteGrid[flagByte][itemSlot];
                            currentTileBytes[0] = 0;
                            animTimer = 10;
                            animStep = 0;
                            break;
                        }
                    }
                } else {
                    GameEngine.pressKey(131072);
                }
                // Rects 0 to 2 choose heroes 0 to 2 when the party has that many.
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
                        currentHero = (Character) GameEngine.getActor(GameEngine.partyIds[activeTab[0]]);
                        break;
                    }
                }

                // Rects 7 to 12 are the six skill cells. selectOption ignores cells past the
                // hero's skill count.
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
                // Rect 8 presses back and rects 6 and 7 the move keys. Rows 1 to 3 select a quest
                // and restart its description.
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
                            selectIndex(itemGridCursor, i - 1);
                            break;
                        }
                    }
                }
                break;
            }
            case 107: {
                // The shop's tap rects depend on the layer: the warning uses the dialog rects, the
                // buy dialog uses layout 131331 and the grid uses layout 67840.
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
                        for (int i = 2; i <= 16; i++) {
                            if (isPointInRect(x, y, arr[i])) {
                                setRowOffset(menuSlide, i - 2);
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
                // Rect 6 presses back before the layers are checked, so it also fires under a
                // prompt.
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
                            selectOption(pauseMenuCursor, i);
                            break;
                        }
                    }
                }
                break;
            }
            case 110: {
                int[][] arr = getFrameTable(0x00010800);
                // While bookOpen only the exit rect, entry 2 of table 0x00010801,
                // responds.
                if (bookOpen) {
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
                            selectIndex(bookCursor, i - 1);
                            break;
                        }
                    }
                }
                break;
            }
            case 120: {
                // Rects 2 to 6 are the five battle commands, and selectOption confirms at once.
                int[][] arr = getFrameTable(68096);
                for (int i = 2; i <= 6; i++) {
                    if (isPointInRect(x, y, arr[i])) {
                        selectOption(actionBytes, i - 2);
                        break;
                    }
                }
                break;
            }
            case 121: {
                int[][] arr = getFrameTable(68352);
                if (notEnoughMana) {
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
                    // Both the name cells 6 to 9 and the icon cells 2 to 5 select the row.
                    // errorCode is reset, so the description starts over.
                    for (int i = 6; i <= 9; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectIndex(targetScroll, i - 6);
                            errorCode = 0;
                            break;
                        }
                    }
                    for (int i = 2; i <= 5; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectIndex(targetScroll, i - 2);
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
                    for (int i = 6; i <= 9; i++) {
                        if (isPointInRect(x, y, arr[i])) {
                            selectIndex(enemyScroll, i - 6);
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
     * Touch selection that confirms at once: within the cursor's count, it sets the cursor and
     * presses the confirm mask.
     */
    private static void selectOption(byte[] arr, int idx) {
        if (idx >= 0 && idx < arr[1]) {
            arr[0] = (byte) idx;
            GameEngine.pressKey(327680);
        }
    }

    /**
     * Absolute item index of a pager: page * pageSize + row + shift. With pages of 4, page 1, row
     * 3 and shift -3 give 4.
     */
    private static int cellIndex(byte[] arr) {
        return arr[1] * arr[3] + arr[0] + arr[8];
    }

    /**
     * Re-enters the mode saved in hotkeyPage. setMode finds it in the history if it is there,
     * drops everything above it and runs its setup again.
     */
    public static void redraw() {
        setMode(hotkeyPage);
    }

    // 对话框的确定/取消按钮
    private static void handleDialogTouch(int x, int y) {
        // 65536 and 131072 are bits of the confirm mask 327680 and the back mask 655360 that
        // update tests.
        int[] confirm = getFrameTable(196610)[1];
        int[] cancel = getFrameTable(196610)[2];
        if (isPointInRect(x, y, confirm))
            GameEngine.pressKey(65536);
        else if (isPointInRect(x, y, cancel))
            GameEngine.pressKey(131072);
    }

    // ==================== 10. 绘制 ====================
    public static void paint(Graphics g) {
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
            // The icons in rects 1 to 3 are centred horizontally and placed vertically by
            // FontSet.smallAscent.
            g.drawImage(iconImages[i - 1], currentRect[1] + currentRect[3] / 2,
                    currentRect[2] + (currentRect[4] - FontSet.smallAscent) / 2, 3);
        }
        currentRect = frameTable[0];
        drawPanel(g, 131077);
        for (int i = 0; i < GameEngine.partySize; i++) {
            int[][] frames = getFrameTable(131077);
            Character hero = (Character) GameEngine.getActor(GameEngine.partyIds[i]);

            // 血量 + 法力文字
            Tools.drawNumber(g, new StringBuilder(String.valueOf(hero.vitals[1])).append("/").append(hero.vitals[2]).toString(), frames[5 * i + 7], true);
            Tools.drawNumber(g, new StringBuilder(String.valueOf(hero.vitals[3])).append("/").append(hero.vitals[4]).toString(), frames[5 * i + 9], true);

            // 血条 + 法力条
            drawBox(g, frames[5 * i + 8][1] + 1, frames[5 * i + 8][2] + 1, frames[5 * i + 8][3], frames[5 * i + 8][4], 0);
            drawBox(g, frames[5 * i + 10][1] + 1, frames[5 * i + 10][2] + 1, frames[5 * i + 10][3],
                    frames[5 * i + 10][4], 0);
            // Multiplying before dividing keeps the fraction: 45 HP of 120 on a 60-pixel bar gives
            // 2700 / 120 = 22 pixels. The maximum in vitals[2] must be nonzero, or the integer
            // division throws ArithmeticException.
            int hpLen = hero.vitals[1] * frames[5 * i + 8][3] / hero.vitals[2];
            drawBox(g, frames[5 * i + 8][1], frames[5 * i + 8][2], hpLen, frames[5 * i + 8][4], 15805997);
            // Same scaling for mana, so vitals[4] must also be nonzero.
            int mpLen = hero.vitals[3] * frames[5 * i + 10][3] / hero.vitals[4];
            drawBox(g, frames[5 * i + 10][1], frames[5 * i + 10][2], mpLen, frames[5 * i + 10][4], 5169916);

            // 头像（英雄框 + 头像）
            drawSpriteAtRect(g, 2055, frames[5 * i + 6]);
            drawSpriteAtRect(g, GameEngine.portraitIds[hero.stats[0]] + 0, frames[5 * i + 6]);
        }
    }

	
	private static final void drawHelpText(Graphics g) {
	    g.drawImage(GameEngine.aboutBackground, 240, 160, 3);
	    g.drawImage(GameEngine.aboutTitle, 243, 20, 3);
	    g.drawImage(GameEngine.aboutBack, 450, 290, 3);
	    g.setColor(16777215);
	    // The help text scrolls by the same 3 pixels per frame as the about page and shares
	    // creditsScrollY with it.
	    int textWidth = drawTextInRect(g, "菜单中各选项均可实现触摸功能&游戏中点击主角周围：移动主角&点击屏幕右上角：使用聚灵石收妖&点击屏幕右边 属性 ：查看属性菜单&点击屏幕左下角 系统 ：调出游戏菜单&点击屏幕右下角 商店 ：进入商店&对话屏中，点击屏幕任意位置进行对话", creditsScrollY -= 3, panelBounds, 20);
	    // restart the scroll once the text has fully left the area
	    if (-creditsScrollY > textWidth) {
	        creditsScrollY = panelBounds[4];
	    }
	}
	
	/**
	 * Same as getFrameTable. The smelting, pause, quest, battle and shop code use this name.
	 */
	public static final int[][] layoutFor(int id) { return getFrameTable(id); }
	
	// pager: [0] = cursor, [1] = entry count, [2] = 0 for vertical, 1 for horizontal; returns -1 on confirm, -2 on back
	private static int pollDirection(byte[] pager) {
		int result = 0;
		if (pager[1] > 0) {
			if (pager[2] == 0 && InputState.isTapped(4) || pager[2] == 1 && InputState.isTapped(1)) {
				// For mode 1, key 1 sets cursorX to 0 while the cursor is at most count - 6, and
				// to 1 when the cursor is at 0 and about to wrap to the end.
				if (pager[0] <= pager[1] - 6 && pager[2] == 1 && InputState.isTapped(1)) cursorX = 0;
				if (pager[0] == 0 && pager[2] == 1 && InputState.isTapped(1)) cursorX = 1;
				pager[0] = --pager[0] < 0 ? (byte)(pager[1] - 1) : pager[0];
				// Entry 2 is never selectable while GameEngine.menuMode is 2. The cursor steps over it
				// in the direction of travel.
				if (pager[0] == 2 && GameEngine.menuMode == 2) pager[0]--;
			}
			if (pager[2] == 0 && InputState.isTapped(8) || pager[2] == 1 && InputState.isTapped(2)) {
				// Key 2 sets cursorX to 1 once the cursor is within the last two entries, and to 0
				// when it is on the last entry and wraps to 0.
				if (pager[0] >= pager[1] - 2 && pager[2] == 1 && InputState.isTapped(2)) cursorX = 1;
				if (pager[0] == pager[1] - 1 && pager[2] == 1 && InputState.isTapped(2)) cursorX = 0;
				pager[0] = ++pager[0] > pager[1] - 1 ? (byte)0 : pager[0];
				if (pager[0] == 2 && GameEngine.menuMode == 2) pager[0]++;
			}
		}
		// The confirm and back masks are tested after any move, and the cursor has already
		// changed.
		if (InputState.isTapped(327680)) { result = -1; } else if (InputState.isTapped(655360)) result = -2;
		return result;
	}
	
	// returns to the previous page on the page stack
	public static void popPage() {
		// The mode being left goes into hotkeyPage so that redraw() can return to it. An empty
		// history leaves state at -1 and lastIndex never below -1.
		hotkeyPage = state;
		if (--lastIndex >= 0) {
			state = gridCells[lastIndex];
		} else {
			state = -1;
			if (lastIndex < -1) lastIndex = -1;
		}
	}

	private static void drawTip(Graphics g) {
		drawTextPanel(g, titleText, helpText, exitText, selectedIndex, pageIndex);
	}
	
	
	
	/**
	 * Equipment page: the hero frames, the slot icons of currentHero and the selected item's
	 * scrolling text. While the grid is open, it adds the grid, its bar and the grid item's text,
	 * with the equip message on top.
	 */
	private static void drawBagPanel(Graphics g) {
		int[][] rects = getFrameTable(66304);
		if (itemListsByTab[flagByte][itemSlot].size() > 0) {
			String key = (String) itemListsByTab[flagByte][itemSlot].elementAt(currentTileBytes[0]);
			Character.bagItems.get(key);
		}
		drawPanel(g, 66304);
		currentRect = rects[13];
		int[][] rects1 = getFrameTable(66304);
		for (int index = 0; index < GameEngine.partySize; index++) {
			Character hero = (Character)GameEngine.getActor(GameEngine.partyIds[index]);
			short iconId = GameEngine.portraitIds[hero.stats[0]];
			currentRect = rects1[index];
			// Only the selected hero gets the highlight frame and its sheet animation, drawn 10
			// pixels below the anchor of rect 12.
			if (activeTab[0] == index) {
				drawSpriteAtRect(g, 2055, currentRect);
				int[] rects2 = computeSubRect(rects1[12], 65);
				if (hero != null) {
					SpriteSheet painter = hero.getSheet();
					if (painter != null) painter.paintAnimated(g, 5, iconIds, rects2[0], rects2[1] + 10);
				}
			} else {
				drawSpriteAtRect(g, 2056, currentRect);
			}
			drawSpriteAtRect(g, (int)iconId + 0, rects1[index]);
			drawSpriteAtRect(g, (int)iconId + 256, rects1[index + 3]);
		}
		// One cell per slot in rects 6 onward. A slot whose equipSlots value has no entry in
		// bagItems shows no icon.
		for (int index = 0; index < colorBytes[1]; index++) {
			currentRect = rects1[index + 6];
			if (index == colorBytes[0]) {
				drawSpriteAtRect(g, 66307, currentRect);
			} else {
				drawSpriteAtRect(g, 66306, currentRect);
			}
			int index2 = -1;
			switch(index) {
			case 0:
				index2 = 0;
				break;
			case 1:
				index2 = 1;
				break;
			case 2:
				index2 = 2;
				break;
			case 3:
				index2 = 3;
				break;
			case 4:
				index2 = 4;
				break;
			default:
				break;
			}
			if(index2 != -1) {
				String[] keys = new String[1];
				keys[0] = String.valueOf(currentHero.equipSlots[index2]);
				GameEntry item = (GameEntry) Character.bagItems.get(keys[0]);
				if (item != null) {
					GameEngine.drawIcon(g, (byte)2, item.getAttr0(), currentRect[1] + (currentRect[3] >> 1), currentRect[2] + (currentRect[4] >> 1), null);
				}
			}
		}
		currentRect = rects1[11];
		g.setColor(16777215);
		GameEntry panelItem;
		// With the grid open, the text describes the grid item. Otherwise it describes the item
		// worn in the selected slot, and a negative slot value means nothing is worn there.
		if (bagOpen) {
			panelItem = activePanel;
		} else {
			int equipped = currentHero.equipSlots[itemSlot];
			if (equipped >= 0) {
				panelItem = (GameEntry) Character.bagItems.get(String.valueOf(equipped));
			} else {
				panelItem = null;
			}
		}
		if (panelItem != null) {
			int textWidth = drawTextInRect(g, (new StringBuilder()).append(panelItem.getName()).append('&').append(panelItem.getDesc()).toString(), animStep, currentRect, 20);
			if (textWidth > currentRect[4] && animTimer-- < 0) {
				animStep -= 3;
			}
			// Here the scroll restarts at the rect width, currentRect[3], rather than its height.
			if (-animStep > textWidth) {
				animStep = currentRect[3];
			}
		} else {
			g.setColor(16777215);
			drawTextInRect(g, "空", currentRect, 65);
		}
		if (bagOpen) {
			int[][] rects2 = getFrameTable(66305);
			drawPanel(g, 66305);
			drawScrollShortList(g, bagScrollState, bagCellRects, bagItemIds, null);
			// The bar counts rows: the total is [1]/[4] and the position is [0]/[4].
			int index = bagScrollState[0] / bagScrollState[4];
			drawProgressBar(g, bagScrollState[1] / bagScrollState[4], index, rects2[12]);
			if (panelItem != null) {
				int[] rects3 = getFrameTable(66305)[17];
				drawTextInRect(g, (new StringBuilder()).append(panelItem.getName()).append('&').append(panelItem.getDesc()).toString(), 0, rects3, 20);
			}
			if (battleMode) {
				drawTip(g);
			}
		}
		if (dialogOpen) {
			drawTip(g);
		}
	}

	private static final void resetHelpScroll() {
		creditsScrollY = panelBounds[4];
	}

	/**
	 * Storage page: the score, fifteen cell frames, the icons and count labels of the current
	 * category, a bar, the selected item's text and the category title, then whichever layers are
	 * open.
	 */
	private static final void drawStoragePanel(Graphics g) {
		GameEntry item = null;
		// The item is looked up only when the cursor lies within the current category.
		if (categoryItems[categoryIndex].size() > 0 && slideAnim[0] < categoryItems[categoryIndex].size()) {
			item = Character.findItem((String) categoryItems[categoryIndex].elementAt(slideAnim[0]));
		}
		int[][] rects = getFrameTable(66560);
		drawPanel(g, 66560);
		for (int index = 4; index <= 18; index++) {
			currentRect = rects[index];
			drawSpriteAtRect(g, 66562, currentRect);
		}
		currentRect = rects[1];
		Tools.drawNumber(g, String.valueOf(GameEngine.players[0].getScore()), currentRect, false);
		int[][] cells = { rects[4], rects[5], rects[6], rects[7], rects[8], rects[9], rects[10], rects[11], rects[12],
				rects[13], rects[14], rects[15], rects[16], rects[17], rects[18] };
		currentRect = rects[21];
		drawScrollShortList(g, slideAnim, cells, categoryIcons[categoryIndex], categoryNames[categoryIndex]);
		int index = slideAnim[0] / slideAnim[4];
		drawProgressBar(g, slideAnim[1] / slideAnim[4], index, rects[21]);
		currentRect = rects[2];
		g.setColor(16777215);
		if (item != null) {
			int textWidth = drawTextInRect(g, (new StringBuilder()).append(item.getName()).append('&').append(item.getExtra()).toString(), animStep,
					new int[] { currentRect[0], currentRect[1], currentRect[2] + 5, currentRect[3], currentRect[4] }, 20);
			// This text scrolls 2 pixels per frame with no delay and restarts at the rect width.
			if (-(animStep -= 2) > textWidth) {
				animStep = currentRect[3];
			}
		} else {
			g.setColor(16777215);
			drawTextInRect(g, "空", currentRect, 65);
		}
		currentRect = rects[24];
		String title = categoryTitles[categoryIndex];
		int left = currentRect[1];
		// The title is centred horizontally in rect 24 and vertically by FontSet.smallAscent.
		int centerX = currentRect[3] / 2 + left;
		int top = currentRect[2];
		Tools.drawOutlinedText(g, title, centerX, (currentRect[4] - FontSet.smallAscent) / 2 + top, 17, 16777215, 0);
		if (actionMenuOpen) {
			drawOptionList(g, actionCursor, actionLabels);
		}
		if (choosingHero) {
			drawSelectionPanel(g, confirmCursor, targetLabels);
		}
		if (dialogOpen) {
			drawTip(g);
		}
		if (levelUpShown) {
			drawTip(g);
		}
		if (itemInfoShown) {
			int[] textRect = getFrameTable(196610)[0];
			int[] leftRect = getFrameTable(196610)[1];
			int[] rightRect = getFrameTable(196610)[2];
			drawThreeColumnText(g, confirmText, "确定", null, textRect, leftRect, rightRect);
		}
		if (shopConfirm) {
			drawTip(g);
		}
	}

	// sorts the bag items into per-hero, per-slot lists; items the hero has equipped come first
	private static final void buildItemLists() {
		// There is one bucket per hero for each of the five equipment slots. itemListsByTab must
		// not have more rows than GameEngine.partySize, or the copy below indexes past the buckets.
		Vector[] buckets = new Vector[GameEngine.partySize];
		Vector[] buckets1 = new Vector[GameEngine.partySize];
		Vector[] buckets2 = new Vector[GameEngine.partySize];
		Vector[] buckets3 = new Vector[GameEngine.partySize];
		Vector[] buckets4 = new Vector[GameEngine.partySize];
		for (int index = 0; index < buckets.length; index++) {
			buckets[index] = new Vector();
		}
		for (int index = 0; index < buckets1.length; index++) {
			buckets1[index] = new Vector();
		}
		for (int index = 0; index < buckets2.length; index++) {
			buckets2[index] = new Vector();
		}
		for (int index = 0; index < buckets3.length; index++) {
			buckets3[index] = new Vector();
		}
		for (int index = 0; index < buckets4.length; index++) {
			buckets4[index] = new Vector();
		}
		// Each bag key is checked against every hero, so one item can appear in several heroes'
		// lists.
		Enumeration keys = Character.bagItems.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			GameEntry item = (GameEntry) Character.bagItems.get(key);
			for (int index = 0; index < GameEngine.partySize; index++) {
				Character hero = (Character)GameEngine.getActor(GameEngine.partyIds[index]);
				// An item is listed for a hero only if isAttachableTo accepts the hero's vitals[25]. If
				// containsPointer holds for the item, the hero must also pass hasItemPointer.
				if (item.isAttachableTo(hero.vitals[25]) && (!containsPointer(item) || hasItemPointer(hero, item))) {
					// getAttr2 picks the slot list, 0 to 4. An item this hero wears in that slot
					// is inserted at the front, and any other value puts the item in no list.
					switch (item.getAttr2()) {
					case 0:
						if (hero.equipSlots[0] == item.getFlags()) {
							buckets[index].insertElementAt(key, 0);
							break;
						} else {
							buckets[index].addElement(key);
							break;
						}
					case 1:
						if (hero.equipSlots[1] == item.getFlags()) {
							buckets1[index].insertElementAt(key, 0);
							break;
						} else {
							buckets1[index].addElement(key);
							break;
						}
					case 2:
						if (hero.equipSlots[2] == item.getFlags()) {
							buckets2[index].insertElementAt(key, 0);
							break;
						} else {
							buckets2[index].addElement(key);
							break;
						}
					case 3:
						if (hero.equipSlots[3] == item.getFlags()) {
							buckets3[index].insertElementAt(key, 0);
							break;
						} else {
							buckets3[index].addElement(key);
							break;
						}
					case 4:
						if (hero.equipSlots[4] == item.getFlags()) {
							buckets4[index].insertElementAt(key, 0);
							break;
						} else {
							buckets4[index].addElement(key);
							break;
						}
					default:
						break;
					}
				}
			}
		}
		// Slot lists 0 to 4 of each hero are copied into itemListsByTab.
		for (int index = 0; index < itemListsByTab.length; index++) {
			for (int index2 = 0; index2 < itemListsByTab[index].length; index2++) {
				switch (index2) {
				case 0:
					itemListsByTab[index][index2] = buckets[index];
					break;
				case 1:
					itemListsByTab[index][index2] = buckets1[index];
					break;
				case 2:
					itemListsByTab[index][index2] = buckets2[index];
					break;
				case 3:
					itemListsByTab[index][index2] = buckets3[index];
					break;
				case 4:
					itemListsByTab[index][index2] = buckets4[index];
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Skills page: the hero frames, up to six skill icons of the current hero and the selected
	 * skill's text. getCount() of 0 picks one status text and any other count the other.
	 */
	private static final void drawItemPanel(Graphics g) {
		GameEntry item = null;
		int[][] rects = getFrameTable(66816);
		drawPanel(g, 66816);
		for (int index = 0; index < GameEngine.partySize; index++) {
			Character hero = (Character)GameEngine.getActor(GameEngine.partyIds[index]);
			int iconId = GameEngine.portraitIds[hero.stats[0]];
			currentRect = rects[index + 1];
			if (activeTab[0] == index) {
				drawSpriteAtRect(g, 2055, currentRect);
			} else {
				drawSpriteAtRect(g, 2056, currentRect);
			}
			drawSpriteAtRect(g, iconId + 0, rects[index + 1]);
			iconId += 256;
			drawSpriteAtRect(g, iconId, rects[index + 4]);
		}
		Vector slots = itemLists[activeTab[0]];
		for (int index = 0; index < 6; index++) {
			currentRect = rects[index + 7];
			if (index < slots.size()) {
				if (currentFrames[0] == index) {
					drawSpriteAtRect(g, 66817, currentRect);
				}
				GameEntry skill = currentHero.skills[Integer.parseInt((String)slots.elementAt(index))];
				int[] rects1 = computeSubRect(currentRect, 3);
				GameEngine.drawIcon(g, (byte)2, skill.getAttr0(), rects1[0], rects1[1], null);
			}
		}
		currentRect = rects[0];
		g.setColor(16777215);
		if (slots.size() > 0) {
			// currentFrames[0] must be below the number of listed skills, which the key and touch
			// handlers keep it to.
			item = currentHero.skills[Integer.parseInt((String)slots.elementAt(currentFrames[0]))];
		}
		if (item != null) {
			String learned = item.getCount() == 0 ? "未习得" : "已习得";
			String learnedSuffix = (new StringBuilder()).append(learned).append("&").toString();
			int textWidth = drawTextInRect(g, (new StringBuilder()).append(item.getName()).append('&').append(learnedSuffix).append(item.getDesc()).toString(), animStep, currentRect, 20);
			if (textWidth > currentRect[4] && animTimer-- < 0) {
				animStep -= 3;
			}
			if (-animStep > textWidth) {
				animStep = currentRect[4];
			}
		} else {
			drawTextInRect(g, "空", currentRect, 65);
		}
	}

	/**
	 * Equipment page input, in layers: the message first, then the open grid (with its equip
	 * message), then the slot view.
	 */
	private static void handleInput() {
		if (dialogOpen) {
			if (InputState.isTapped(327680)) { dialogOpen = false; }
		} else if (bagOpen) {
			if (battleMode) {
				if (InputState.isTapped(327680)) {
					InputState.reset();
					battleMode = false;
					bagOpen = false;
				}
			} else {
				if (InputState.isTapped(655360)) {
					InputState.reset();
					bagOpen = false;
				}
				if (InputState.isTapped(1) || InputState.isTapped(2) || InputState.isTapped(4) || InputState.isTapped(8)) {
					animTimer = 10;
					animStep = 0;
				}
				// Grid movement goes through handleMenuInput, and the item under the cursor
				// becomes activePanel, or null on an empty cell.
				int hit = handleMenuInput(bagScrollState);
				GameEntry item;
				if (bagScrollState[0] < itemListsByTab[flagByte][itemSlot].size()) {
					String key = (String) itemListsByTab[flagByte][itemSlot].elementAt(bagScrollState[0]);
					item = (GameEntry) Character.bagItems.get(key);
				} else item = null;
				activePanel = item;
				if (hit == -1 && bagScrollState[0] < itemListsByTab[flagByte][itemSlot].size()) {
					int itemId = item.getFlags();
					// number of party members that already wear this item
					int count = 0;
					for (int index = 0; index < GameEngine.partySize; index++) {
						Character hero = (Character)GameEngine.getActor(GameEngine.partyIds[index]);
						if (hero.equipSlots[0] == itemId || hero.equipSlots[1] == itemId || hero.equipSlots[2] == itemId || hero.equipSlots[3] == itemId || hero.equipSlots[4] == itemId) {
							count++;
						}
					}
					// Fewer wearers than owned copies means a copy is free, so the current hero
					// tries to equip it: with 2 copies and 1 worn, it equips. Otherwise the
					// current hero unequips it. A successful equip opens battleMode, whose confirm
					// also closes the grid.
					if (count < item.getCount()) {
						if (currentHero.equipSkill(item)) {
							battleMode = true;
							setTexts("装备" + item.getName() + "！", "确定", null);
							dialogOpen = false;
							return;
						}
						setTexts("等级不足，" + (int)item.getValueAt(2) + "级才可装备！", "确定", null);
						return;
					}
					currentHero.unequipItem(item);
					setTexts("卸下" + item.getName() + "！", "确定", null);
					return;
				}
			}
		} else {
			// Key 16 cycles heroes. The slot choice carries over to the new hero, and all of that
			// hero's item cursors go back to 0.
			if (activeTab[1] > 0) {
				if (InputState.isTapped(16)) {
					InputState.reset();
					activeTab[0] = ++activeTab[0] > (activeTab[1] - 1) ? (byte)0 : activeTab[0];
				}
				currentHero = (Character)GameEngine.getActor(GameEngine.partyIds[activeTab[0]]);
				flagByte = activeTab[0];
				byte savedTabIdx = colorBytes[0];
				colorBytes = byteRows[flagByte];
				colorBytes[0] = savedTabIdx;
				for (int index = 0; index < byteGrid[flagByte].length; index++) {
					byteGrid[flagByte][index][0] = 0;
				}
			}
			// With five slots the moves form a fixed map: key 4 takes 4 to 0, 3 to 2 and 2 to 1;
			// key 8 takes 0 to 4, 1 to 2 and 2 to 3; key 1 takes 3 to 4 and 1 to 0; key 2 takes 4
			// to 3 and 0 to 1. All other pairs stay put.
			if (colorBytes[1] > 0) {
				if (InputState.isTapped(4)) {
					if (colorBytes[0] == colorBytes[1] - 1) colorBytes[0] = 0;
					if (colorBytes[0] == 3 || colorBytes[0] == 2) colorBytes[0]--;
				}
				if (InputState.isTapped(8)) {
					if (colorBytes[0] == 0) colorBytes[0] = 4;
					if (colorBytes[0] == 1 || colorBytes[0] == 2) colorBytes[0]++;
				}
				if (InputState.isTapped(1)) {
					if (colorBytes[0] == 3) colorBytes[0] = 4;
					if (colorBytes[0] == 1) colorBytes[0] = 0;
				}
				if (InputState.isTapped(2)) {
					if (colorBytes[0] == 4) colorBytes[0] = 3;
					if (colorBytes[0] == 0) colorBytes[0] = 1;
				}
			}
			if (InputState.isTapped(1) || InputState.isTapped(2) || InputState.isTapped(4) || InputState.isTapped(8)) {
				InputState.reset();
				itemSlot = colorBytes[0];
				currentTileBytes = byteGrid[flagByte][itemSlot];
				currentTileBytes[0] = 0;
				animTimer = 10;
				animStep = 0;
			}
			if (InputState.isTapped(327680)) {
				InputState.reset();
				// The lists are rebuilt on confirm, so the grid reflects equips made since the
				// page opened.
				buildItemLists();
				if (itemListsByTab[flagByte][itemSlot].size() > 0) {
					// at least 24 cells, otherwise rounded up to full rows of 6
					int index = 24;
					if (itemListsByTab[flagByte][itemSlot].size() > 24) {
						index = (itemListsByTab[flagByte][itemSlot].size() / 6 + 1) * 6;
					}
					// Rows of 4 with 12 visible match the twelve bagCellRects. A list of 30 keys
					// gives (30/6+1)*6 = 36 cells.
					initRect(bagScrollState, index, 4);
					bagItemIds = new short[itemListsByTab[flagByte][itemSlot].size()];
					for (int index2 = 0; index2 < bagItemIds.length; index2++) {
						bagItemIds[index2] = -1;
					}
					Enumeration keys = itemListsByTab[flagByte][itemSlot].elements();
					int index2 = 0;
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						GameEntry item = (GameEntry) Character.bagItems.get(key);
						bagItemIds[index2] = item.getAttr0();
						index2++;
					}
					bagOpen = true;
					String key = (String) itemListsByTab[flagByte][itemSlot].elementAt(bagScrollState[0]);
					activePanel = (GameEntry) Character.bagItems.get(key);
				} else {
					// An empty list shows a message instead of opening the grid.
					setTexts("没有可用的装备！", "确定", null);
				}
			} else if (InputState.isTapped(655360)) {
				popPage();
				setMode(101);
			}
		}
	}

    // Drawing and list-building code for the smelting, main menu, quest list, status and purchase screens.
    // The layout, drawing and pager helpers called below are declared in other parts of this class.

	private static final void buildCategories() {
		Vector allItems = new Vector();
		Vector kind0Items = new Vector();
		Vector kind1Items = new Vector();
		Vector kind2Items = new Vector();
		Vector kind3Items = new Vector();
		Vector kind4Items = new Vector();
		Vector equippedGear = new Vector();
		Vector equippedKind4 = new Vector();
		Enumeration bagKeys = Character.bagItems.keys();

		GameEntry entry;
		short kind;
		while(bagKeys.hasMoreElements()) {
			String key = (String)bagKeys.nextElement();
			entry = (GameEntry)Character.bagItems.get(key);
			kind = entry.getAttr2();
			if(!containsPointer(entry)) {
				allItems.addElement(key);
				switch(kind) {
				case 0:
					kind0Items.addElement(key);
					break;
				case 1:
					kind1Items.addElement(key);
					break;
				case 2:
					kind2Items.addElement(key);
					break;
				case 3:
					kind3Items.addElement(key);
					break;
				case 4:
					kind4Items.addElement(key);
				}
			}
		}

		Enumeration equippedKeys = Character.equippedItems.keys();

		while(equippedKeys.hasMoreElements()) {
			String key = (String)equippedKeys.nextElement();
			allItems.addElement(key);
			kind = ((GameEntry)Character.equippedItems.get(key)).getAttr2();
			if(kind == 0 || kind == 3 || kind == 2) {
				equippedGear.addElement(key);
			} else if(kind == 4) {
				equippedKind4.addElement(key);
			}
		}

		categoryItems = new Vector[]{allItems, kind0Items, kind1Items, kind2Items, kind3Items, kind4Items, equippedGear, equippedKind4};
		categoryIcons = new short[categoryItems.length][];
		categoryNames = new String[categoryItems.length][];

		for(int category = 0; category < categoryItems.length; ++category) {
			Vector keys = categoryItems[category];
			categoryIcons[category] = new short[keys.size()];
			categoryNames[category] = new String[keys.size()];

			for(int i = 0; i < keys.size(); ++i) {
				entry = Character.findItem((String)keys.elementAt(i));
				categoryIcons[category][i] = entry.getAttr0();
				if(entry.getKind() == 1) {
					categoryNames[category][i] = "*" + entry.getCount();
				} else {
					categoryNames[category][i] = null;
				}
			}
		}

	}

	/**
	 * Smelting page: the score, the two material slots, the cost, the smelt button, the material
	 * list with its bar, then the smelt, failure, result and no-money overlays.
	 */
	private static void drawShop(Graphics g) {
		int[][] layout = layoutFor(67328);
		BagMenu.drawPanel(g, 67328);
		BagMenu.currentRect = layout[12];
		Tools.drawNumber(g, new StringBuilder(String.valueOf(GameEngine.players[0].getScore())).toString(), BagMenu.currentRect, false);

		for (int slot = 0; slot <= 1; ++slot) {
			BagMenu.currentRect = layout[slot];
			// The slot frame shows only while the item list is not focused (pickingMaterial) and no
			// confirmation is pending.
			if (!BagMenu.confirming && !BagMenu.pickingMaterial && BagMenu.questIndex == slot) {
				drawSpriteAtRect(g, 67330, BagMenu.currentRect);
			}

			if (BagMenu.npcStates[slot] >= 0) {
				Tools.drawOutlinedText(g, Character.itemNames[BagMenu.npcStates[slot]], BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
			} else {
				Tools.drawOutlinedText(g, "空", BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
			}
		}

		BagMenu.currentRect = layout[2];
		if (BagMenu.confirming) {
			BagMenu.drawBevel(g, BagMenu.currentRect, 1);
			int[] rect = BagMenu.currentRect;
			switch (BagMenu.actionCount) {
				case 0, 1 -> BagMenu.drawFilledBox(g, rect[1] - 2, rect[2] - 1, rect[3] + 2, rect[4] + 4, 15001352);
				case 2, 3 -> BagMenu.drawFilledBox(g, rect[1] - 2, rect[2] - 1, rect[3] + 2, rect[4] + 4, 16711680);
			}

			++BagMenu.actionCount;
			if (BagMenu.actionCount == 4) {
				BagMenu.actionCount = 0;
			}

			drawSpriteAtRect(g, 67331, BagMenu.currentRect);
		} else {
			BagMenu.drawBevel(g, BagMenu.currentRect, 0);
		}

		BagMenu.currentRect = layout[3];
		Tools.drawOutlinedText(g, "耗金钱:", BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
		BagMenu.currentRect = layout[4];
		// The cost is the sum of maxStacks over the filled slots. Empty slots add nothing.
		int cost = 0;
		if (BagMenu.npcStates[0] != -1) {
			cost += Character.maxStacks[BagMenu.npcStates[0]];
		}

		if (BagMenu.npcStates[1] != -1) {
			cost += Character.maxStacks[BagMenu.npcStates[1]];
		}

		Tools.drawNumber(g, new StringBuilder(String.valueOf(cost)).toString(), BagMenu.currentRect, false);
		int[][] rows = {layout[5], layout[6], layout[7], layout[8]};
		boolean highlight = BagMenu.pickingMaterial;
		if (BagMenu.recipeCursor[2] >= 0) {
			byte page = BagMenu.recipeCursor[1];
			byte rowsPerPage = BagMenu.recipeCursor[3];
			g.setFont(FontSet.smallFont);

			// Each row shows the material name 5 pixels in and its '*count' text 40 pixels further
			// right.
			for (int row = 0; row < BagMenu.recipeCursor[3]; ++row) {
				// Rows are addressed as rowsPerPage * page + recipeCursor[8] + row; with 4 rows per
				// page, page 2, offset 0 and row 1, that is 9. Only four row rects exist, so
				// recipeCursor[3] must not exceed 4.
				int itemIndex = rowsPerPage * page + BagMenu.recipeCursor[8] + row;
				// computeListOffset(recipeCursor) serves here as the end of the list, so a short last
				// page stops early.
				if (itemIndex >= computeListOffset(BagMenu.recipeCursor)) {
					break;
				}

				int color = 11071986;
				if (row == BagMenu.recipeCursor[0] && highlight) {
					drawSpriteAtRect(g, 67330, rows[row]);
					color = 15001352;
				} else {
					g.setColor(11071986);
				}

				String name = smeltNames[itemIndex];
				Tools.drawOutlinedText(g, name, rows[row][1] + 5, rows[row][2] + (rows[row][4] - FontSet.smallAscent) / 2, 20, color, 0);
				Tools.drawNumber(g, itemPrices[itemIndex], new int[]{rows[row][0], rows[row][1] + 40, rows[row][2], rows[row][3], rows[row][4]}, true);
			}

			BagMenu.currentRect = layout[9];

			drawProgressBar(g, computeListOffset(BagMenu.recipeCursor), BagMenu.cellIndex(BagMenu.recipeCursor), BagMenu.currentRect);

			BagMenu.currentRect = layout[11];

			// Looks for a rule that takes the smaller of the two material indexes from list 0 and
			// the larger from list 1. The last rule that matches wins.
			if (BagMenu.npcStates.length >= 2 && BagMenu.npcStates[0] >= 0 && BagMenu.npcStates[1] >= 0) {
				int recipe = -1;
				if (BagMenu.npcStates[0] <= BagMenu.npcStates[1]) {
					for (int rule = 0; rule < Character.recipeRules.length; ++rule) {
						for (int left = 0; left < Character.recipeRules[rule][0].length; ++left) {
							if (Character.recipeRules[rule][0][left] == BagMenu.npcStates[0]) {
								for (int right = 0; right < Character.recipeRules[rule][1].length; ++right) {
									if (Character.recipeRules[rule][1][right] == BagMenu.npcStates[1]) {
										recipe = rule;
									}
								}
							}
						}
					}
				} else {
					for (int rule = 0; rule < Character.recipeRules.length; ++rule) {
						for (int right = 0; right < Character.recipeRules[rule][1].length; ++right) {
							if (Character.recipeRules[rule][1][right] == BagMenu.npcStates[0]) {
								for (int left = 0; left < Character.recipeRules[rule][0].length; ++left) {
									if (Character.recipeRules[rule][0][left] == BagMenu.npcStates[1]) {
										recipe = rule;
									}
								}
							}
						}
					}
				}

				if (recipe != -1) {
					if (Character.recipeRules[recipe][3][0] != -1) {
						GameEntry.create(0, Character.recipeRules[recipe][3][0]);
					}

					if (Character.recipeRules[recipe][4][0] != -1) {
						GameEntry.create(1, Character.recipeRules[recipe][4][0]);
					}
				}
			}

			if (BagMenu.blinkFrame >= 2) {
				g.setFont(FontSet.mediumFont);
			} else {
				g.setFont(FontSet.smallFont);
			}

			++BagMenu.blinkFrame;
			if (BagMenu.blinkFrame == 4) {
				BagMenu.blinkFrame = 0;
			}

			g.setFont(FontSet.smallFont);
			// The smelting overlay fills the screen, draws the moving stripes and a bar that is
			// smeltFrame/50 of its rect.
			if (BagMenu.smelting) {
				drawRectAt(g, FontSet.screenSize, 16580045);
				drawScrollers(g);
				int[][] progressLayout = layoutFor(67329);
				drawRectAt(g, progressLayout[0], 7121108);
				drawBevel(g, progressLayout[0], 0);
				BagMenu.currentRect = progressLayout[1];
				Tools.drawOutlinedText(g, "熔炼中", BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
				BagMenu.currentRect = progressLayout[2];
				drawRectAt(g, BagMenu.currentRect, 0);
				// smeltFrame runs from 0 to 50. Multiplying before dividing keeps precision: a 200
				// px bar at 25 gives 100 px.
				int barWidth = BagMenu.currentRect[3] * BagMenu.smeltFrame / 50;
				drawBox(g, BagMenu.currentRect[1], BagMenu.currentRect[2], barWidth, BagMenu.currentRect[4], 16776960);
			}

			if (BagMenu.failShown) {
				drawRectAt(g, FontSet.screenSize, 16580045);
				drawScrollers(g);
				drawTip(g);
			}

			if (BagMenu.resultShown) {
				drawRectAt(g, FontSet.screenSize, 16580045);
				drawScrollers(g);
				drawTip(g);
			}

			if (BagMenu.noMoneyShown) {
				drawLabeledPanel(g, "没有足够的金钱", "确定", null);
			}

		}
	}

	/**
	 * Pause menu: five buttons, with cursor sprite 65537 on the selected one and 65538 on the
	 * rest. Entry i shows icon 65539+i, except entry 2, whose icon is 65541 or 65544 depending on
	 * GameEngine.compactView. The message, return prompt and help page are drawn over it.
	 */
	private static final void drawMainMenu(Graphics g) {
		int[][] layout = layoutFor(65536);
		drawPanel(g, 65536);

		for (int i = 0; i < pauseMenuItems.length; ++i) {
			BagMenu.currentRect = layout[i];
			if (i == BagMenu.pauseMenuCursor[0]) {
				drawSpriteAtRect(g, 65537, BagMenu.currentRect);
			} else {
				drawSpriteAtRect(g, 65538, BagMenu.currentRect);
			}

			if (i == 2) {
				if (GameEngine.compactView) {
					drawSpriteAtRect(g, 65541, BagMenu.currentRect);
				} else {
					drawSpriteAtRect(g, 65544, BagMenu.currentRect);
				}
			} else {
				drawSpriteAtRect(g, 65539 + i, BagMenu.currentRect);
			}
		}

		if (dialogOpen) {
			drawTip(g);
		}

		if (confirmReturnMenu) {
			drawLabeledPanel(g, "是否返回主菜单？", "是", "否");
		}

		if (inTutorial) {
			GameEngine.drawBackground(g, 0);
			drawHelpText(g);
		}

	}

	/**
	 * Builds the quest list from Character.unlockedIds. Each id whose unitStates entry is 0 adds
	 * its title, from unitLabels at 2*id, and a row whose text findTextForLevel chooses from
	 * unitLabels at 2*id+1 using unitCounts.
	 */
	private static final void loadInventory() {
		Vector rows = new Vector();
		Vector titles = new Vector();

		int i;
		int unitId;
		for (i = 0; i < Character.unlockedIds.size(); ++i) {
			unitId = Integer.parseInt((String) Character.unlockedIds.elementAt(i));
			if (GameEngine.unitStates[unitId] == 0) {
				// 候选列表：使用数组偶数位索引
				titles.addElement(GameEngine.unitLabels[unitId << 1]);
				Vector row = new Vector();
				// The row key is the position in unlockedIds, not the id itself.
				row.addElement(String.valueOf(i) + " " + GameEngine.unitLabels[unitId << 1]);
				String description = " " + findTextForLevel(GameEngine.unitLabels[(unitId << 1) + 1], GameEngine.unitCounts[unitId]);
				row.addElement(description);
				String status = "";
				// Only a count of exactly 100 gives a non-empty status, so sortRows lists every
				// other entry first.
				if (GameEngine.unitCounts[unitId] == 1) {
					status = status + "";
				} else if (GameEngine.unitCounts[unitId] > 1 && GameEngine.unitCounts[unitId] <= 99) {
					status = status + "";
				} else if (GameEngine.unitCounts[unitId] == 100) {
					status = status + "完成";
				}

				row.addElement(status);
				rows.addElement(row);
			}

		}

		BagMenu.menuLabels = toStringArrays(rows);
		BagMenu.labels = new String[titles.size()];

		for (i = 0; i < BagMenu.labels.length; ++i) {
			BagMenu.labels[i] = (String) titles.elementAt(i);
		}

		sortRows();
		// advancePager keeps the cursor on the same absolute row, limited to the new count.
		advancePager(BagMenu.itemGridCursor, BagMenu.labels.length);
	}

	/**
	 * Battle command panel: the current hero's two value pairs with bars, the portrait, and the
	 * five command icons 2560+i in rects 2 to 6.
	 */
	private static final void drawStats(Graphics g) {
		int[][] layout = layoutFor(68096);
		drawPanel(g, 68096);
		int barWidth;

		Tools.drawNumber(g, new StringBuilder(String.valueOf(currentHero.vitals[1])).append("/").append(currentHero.vitals[2]).toString(), layout[8], true);
		Tools.drawNumber(g, new StringBuilder(String.valueOf(currentHero.vitals[3])).append("/").append(currentHero.vitals[4]).toString(), layout[10], true);

		drawBox(g, layout[9][1] + 1, layout[9][2] + 1, layout[9][3], layout[9][4], 0);
		drawBox(g, layout[11][1] + 1, layout[11][2] + 1, layout[11][3], layout[11][4], 0);
		barWidth = currentHero.vitals[1] * layout[9][3] / currentHero.vitals[2];
		drawBox(g, layout[9][1], layout[9][2], barWidth, layout[9][4], 15805997);
		barWidth = currentHero.vitals[3] * layout[11][3] / currentHero.vitals[4];
		drawBox(g, layout[11][1], layout[11][2], barWidth, layout[11][4], 5169916);

		drawSpriteAtRect(g, 2055, layout[7]);
		drawSpriteAtRect(g, GameEngine.portraitIds[currentHero.stats[0]] + 0, layout[7]);
		for (int i = 0; i < actionNames.length; ++i) {
			BagMenu.currentRect = layout[i + 2];
			if (i == BagMenu.actionBytes[0]) {
				drawSprites(g, 2560 + i, BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + BagMenu.currentRect[4] / 2);
			} else {
				drawSpriteAtRect(g, 2560 + i, layout[i + 2]);
			}
		}

	}

	/** 将空行排在有内容的行之前 */
	private static void sortRows() {
		String[][] sortedRows = new String[menuLabels.length][];
		String[] sortedLabels = new String[labels.length];
		int next = 0;
		int i;
		// Two passes keep the original order within the empty-status rows and within the rest, and
		// labels moves with its rows.
		for (i = 0; i < menuLabels.length; ++i) {
			if (menuLabels[i][2].equals("")) {
				sortedRows[next] = new String[menuLabels[i].length];
				sortedLabels[next] = labels[i];
				sortedRows[next] = menuLabels[i];
				++next;
			}
		}
		for (i = 0; i < menuLabels.length; ++i) {
			if (!menuLabels[i][2].equals("")) {
				sortedRows[next] = new String[menuLabels[i].length];
				sortedLabels[next] = labels[i];
				sortedRows[next] = menuLabels[i];
				++next;
			}
		}
		labels = sortedLabels;
		menuLabels = sortedRows;
	}

	/**
	 * Eight bands, each 'count' pixels high, move up 2 pixels per frame and re-enter at the screen
	 * bottom once they are fully above the top. initSlots must run first.
	 */
	private static void drawScrollers(Graphics g) {
		for (int i = 0; i < colIndexes.length; ++i) {
			g.setColor(16744803);
			g.fillRect(0, colIndexes[i], 480, count);
			colIndexes[i] -= 2;
			if (colIndexes[i] < -count) {
				colIndexes[i] = FontSet.screenSize[4];
			}
		}

	}

	private static final void buildUnlocked() {
		// Resets the book marquee to a 50-frame delay and a fresh position, and closes any open
		// book.
		level = 50;
		cooldown = 1000;
		bookOpen = false;
		int unlocked = 0;

		int i;
		int next;
		// Chapter i counts as unlocked when bookFlags[i] > 0. bookFlags, bookNames and
		// recipes are indexed by the same chapter number.
		for (i = 0; i < bookFlags.length; ++i) {
			if (bookFlags[i] > 0) {
				++unlocked;
			}
		}

		labelNames = new String[unlocked];
		next = 0;

		for (i = 0; i < bookNames.length; ++i) {
			if (bookFlags[i] > 0) {
				labelNames[next] = bookNames[i];
				++next;
			}
		}

		itemNames = new String[labelNames.length][];
		next = 0;

		for (i = 0; i < recipes.length; ++i) {
			if (bookFlags[i] > 0) {
				itemNames[next] = recipes[i];
				++next;
			}
		}

		// The book pager keeps its absolute row, limited to the new number of unlocked books.
		advancePager(bookCursor, labelNames.length);
	}

	/**
	 * Buy dialog of layout 131331: the item name, the total of buyCount times getAttr1 (2 at 80
	 * gives 160), the count owned through findItem on the item's flags (0 when none), the amount
	 * and the score. The decrease sprite 517 shows only above 0.
	 */
	private static void drawPurchase(Graphics g) {
		int[][] layout = layoutFor(131331);
		BagMenu.drawPanel(g, 131331);
		GameEntry item = BagMenu.craftItem;
		int[] titleRect = layout[1];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, "购买", titleRect, 20);
		BagMenu.drawTextInRect(g, item.getName(), titleRect, 24);
		int[] unitRect = layout[2];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, "个", unitRect, 24);
		int[] totalRect = layout[3];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, "总价:" + (BagMenu.buyCount * item.getAttr1()), totalRect, 20);
		int[] ownedRect = layout[4];
		g.setColor(16777215);
		GameEntry owned = Character.findItem(String.valueOf(item.getFlags()));
		BagMenu.drawTextInRect(g, "现有:" + (owned != null ? owned.getCount() : 0), ownedRect, 20);
		int[] amountRect = layout[5];
		BagMenu.drawTextInRect(g, String.valueOf(BagMenu.buyCount), amountRect, 20);
		int[] increaseRect = layout[7];
		if (BagMenu.buyCount < 0) {
			;
		} else {
			BagMenu.drawSpriteAtRect(g, 516, increaseRect);
		}

		int[] decreaseRect = layout[8];
		if (BagMenu.buyCount <= 0) {
			;
		} else {
			BagMenu.drawSpriteAtRect(g, 517, decreaseRect);
		}

		int[] scoreRect = layout[6];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, String.valueOf(GameEngine.players[0].getScore()), scoreRect, 17);

	}

	/**
	 * Opens the smelting page with no overlay, the first player as hero, a fresh material list and
	 * both slots empty.
	 */
	private static void reset() {
		BagMenu.smelting = false;
		BagMenu.pickingMaterial = false;
		BagMenu.confirming = false;
		BagMenu.currentHero = GameEngine.players[0];
		loadItemList();
		if (BagMenu.npcStates == null) {
			BagMenu.npcStates = new int[2];
		}

		for(int i = 0; i < BagMenu.npcStates.length; ++i) {
			BagMenu.npcStates[i] = -1;
		}

	}

	/** 枚举已解锁装备并填充各显示数组 */
	private static void loadItemList() {
		Vector names = new Vector();
		Vector amounts = new Vector();
		Vector indexes = new Vector();

		// Only unlocked materials with a positive usage count are listed. A material whose last
		// unit sits in a slot drops out of the list until it is returned.
		for(int i = 0; i < Character.unlockFlags.length; ++i) {
			if(Character.unlockFlags[i] > 0 && Character.usageCounts[i] > 0) {
				names.addElement(Character.itemNames[i]);
				amounts.addElement("*" + Character.usageCounts[i]);
				indexes.addElement(String.valueOf(i));
			}
		}

		// The three arrays run in parallel: itemIndexes maps a list row back to its Character index.
		BagMenu.smeltNames = new String[names.size()];
		BagMenu.itemPrices = new String[amounts.size()];
		BagMenu.itemIndexes = new int[amounts.size()];

		for(int i = 0; i < BagMenu.smeltNames.length; ++i) {
			BagMenu.smeltNames[i] = (String)names.elementAt(i);
			BagMenu.itemPrices[i] = (String)amounts.elementAt(i);
			BagMenu.itemIndexes[i] = Integer.parseInt((String)indexes.elementAt(i));
		}

		advancePager(BagMenu.recipeCursor, BagMenu.smeltNames.length);
	}


   /**
    * Smelting page state machine, one branch per frame in this order: the no-money message,
    * leaving, smelting progress, result messages, the failure message, the material picker, the
    * confirmation, then the page's own keys.
    */
   private static void updateRefine() {
      if (noMoneyShown) {
         if (InputState.isTapped(327680) || InputState.isTapped(655360)) {
            noMoneyShown = false;
            InputState.reset();
         }

      } else if (leavingSmelt) {
         // Leaving returns the materials in both slots to stock before going back to the role
         // menu.
         if (npcStates[0] >= 0) {
            Character.incrementUsage(npcStates[0]);
         }

         if (npcStates[1] >= 0) {
            Character.incrementUsage(npcStates[1]);
         }

         leavingSmelt = false;
         popPage();
         setMode(101);
      } else if (smelting) {
         // The smelt runs until smeltFrame passes 50, then charges the sum of the two maxStacks
         // values and asks Character.findRecipeRule for a result.
         ++smeltFrame;
         if (smeltFrame > 50) {
            int cost = Character.maxStacks[npcStates[0]] + Character.maxStacks[npcStates[1]];
            GameEngine.players[0].addScore(-cost);
            if ((recipeResult = Character.findRecipeRule(npcStates[0], npcStates[1])) != null) {
               resultShown = true;
               resultIndex = 0;
               Vector lines = new Vector();
               lines.addElement("炼化成功！");

               // Group 0 of the result grid returns materials, group 1 creates equipment with
               // GameEntry.create(0, id), and group 2 creates items with GameEntry.create(1, id).
               // An id of -1 is an unused cell.
               for(int group = 0; group < recipeResult.length; ++group) {
                  for(int slot = 0; slot < recipeResult[group].length; ++slot) {
                     int id = recipeResult[group][slot];
                     if (id != -1) {
                        GameEntry created;
                        switch(group) {
                        case 0:
                           Character.incrementUsage(id);
                           lines.addElement("获得材料“" + Character.itemNames[id] + "”。");
                           break;
                        case 1:
                           created = GameEntry.create(0, id);
                           Character.addItem(created);
                           lines.addElement("获得装备“" + created.getName() + "”。");
                           break;
                        case 2:
                           created = GameEntry.create(1, id);
                           Character.storeItem(created);
                           lines.addElement("获得物品“" + created.getName() + "”。");
                           break;
                        default:
                           break;
                        }
                     }
                  }
               }

               // Each message is shown in its own dialog, with resultIndex as the index. The
               // resultShown branch steps through them on each tap.
               resultLines = new String[lines.size()];

               for(int i = 0; i < lines.size(); ++i) {
                  resultLines[i] = String.valueOf(lines.elementAt(i));
               }

               setTexts(resultLines[resultIndex], "确定", null);
            } else {
               failShown = true;
               setTexts("好像什么都没产生！", "确定", (String)null);
               dialogOpen = false;
            }

            // Both slots are emptied whatever the outcome, since the materials were taken from
            // stock when they were slotted.
            npcStates[0] = -1;
            npcStates[1] = -1;
            smelting = false;
            loadItemList();
         }
      } else if (resultShown) {
         // 262144 is a bit of the confirm mask 327680. Each tap shows the next message until all
         // have been seen.
         if (InputState.isTapped(262144)) {
            ++resultIndex;
            if (resultIndex >= resultLines.length) {
               resultShown = false;
            } else {
               setTexts(resultLines[resultIndex], "确定", null);
               dialogOpen = false;
            }

            InputState.reset();
         }
      } else if (failShown) {
         if (InputState.isTapped(327680)) {
            failShown = false;
            InputState.reset();
         }
      } else if (pickingMaterial) {
         if (InputState.isTapped(655360)) {
            InputState.reset();
            pickingMaterial = false;
         }

         if (InputState.isTapped(327680)) {
            InputState.reset();
            // A confirm puts the selected material into the current slot, takes one unit from
            // stock and reloads the list, which changes its counts.
            if (computeListOffset(recipeCursor) > 0 && npcStates[questIndex] <= 0) {
               npcStates[questIndex] = itemIndexes[cellIndex(recipeCursor)];
               Character.decrementUsage(npcStates[questIndex]);
               pickingMaterial = false;
               loadItemList();
            }
         }

         stepCursor(recipeCursor);
      } else if (confirming) {
         if (InputState.isTapped(327680)) {
            // Nothing happens unless both slots are filled. Example: maxStacks of 40 and 60 needs
            // a score of at least 100, otherwise the noMoneyShown message is shown.
            if (npcStates[0] != -1 && npcStates[1] != -1) {
               int cost = Character.maxStacks[npcStates[0]] + Character.maxStacks[npcStates[1]];
               if (GameEngine.players[0].getScore() < cost) {
                  noMoneyShown = true;
                  confirming = false;
               } else {
                  smelting = true;
                  confirming = false;
                  // The slot columns are rebuilt and the frame counter starts from 0 before the
                  // smelting branch begins counting.
                  initSlots();
                  smeltFrame = 0;
               }
            }

            InputState.reset();
         } else if (InputState.isTapped(4)) {
            confirming = false;
            InputState.reset();
         } else if (InputState.isTapped(655360)) {
            confirming = false;
            leavingSmelt = true;
            InputState.reset();
         }
      } else if (InputState.isTapped(8)) {
         InputState.reset();
         confirming = true;
      } else if (InputState.isTapped(1)) {
         InputState.reset();
         --questIndex;
         if (questIndex < 0) {
            questIndex = 1;
         }
      } else if (InputState.isTapped(2)) {
         InputState.reset();
         ++questIndex;
         if (questIndex >= 2) {
            questIndex = 0;
         }
      } else if (InputState.isTapped(327680)) {
         InputState.reset();
         if (npcStates[questIndex] >= 0) {
            int material = npcStates[questIndex];
            npcStates[questIndex] = -1;
            Character.incrementUsage(material);
            loadItemList();
         } else if (computeListOffset(recipeCursor) > 0) {
            pickingMaterial = true;
         }
      } else if (InputState.isTapped(655360)) {
         leavingSmelt = true;
         InputState.reset();
      }
   }

   /**
    * Builds the shop list of GameEngine.shopGroup. Each row holds flags and name, price,
    * description and icon, each after a space. The parts after the first space become classNames,
    * itemCounts (the prices) and itemDescriptions (the icon numbers).
    */
   private static void loadShopList() {
      Vector rows = new Vector();
      craftItems = GameEntry.listForGroup(GameEngine.shopGroup);

      for(int i = 0; i < craftItems.length; ++i) {
         GameEntry item = craftItems[i];
         Vector row = new Vector();
         row.addElement(String.valueOf(item.getFlags()) + " " + item.getName());
         row.addElement(" " + String.valueOf(item.getAttr1()));
         row.addElement(" " + item.getDesc());
         row.addElement(" " + item.getAttr0());
         rows.addElement(row);
      }

      groupLabels = toStringArrays(rows);
      classNames = new String[groupLabels.length];
      itemCounts = new String[groupLabels.length];
      itemDescriptions = new String[groupLabels.length];

      for(int i = 0; i < classNames.length; ++i) {
         int start = groupLabels[i][0].indexOf(" ") + 1;
         int end = groupLabels[i][0].length();
         classNames[i] = groupLabels[i][0].substring(start, end);
         start = groupLabels[i][1].indexOf(" ") + 1;
         end = groupLabels[i][1].length();
         itemCounts[i] = groupLabels[i][1].substring(start, end);
         start = groupLabels[i][3].indexOf(" ") + 1;
         end = groupLabels[i][3].length();
         itemDescriptions[i] = groupLabels[i][3].substring(start, end);
      }

      advancePager(listScroll, groupLabels.length);
   }

   /**
    * Shop state machine: the money warning first, then the buy dialog, then the grid.
    */
   private static final void updateCraft() {
      if (craftWarning) {
         if (InputState.isTapped(327680)) {
            if (GameEngine.billing != null) {
               GameEngine.billing.request((byte)2);
            }

            craftWarning = false;
         } else if (InputState.isTapped(655360)) {
            craftWarning = false;
         }
      } else if (crafting) {
         // Key 1 raises the amount and key 2 lowers it, clamped to 0 to 99. A confirm needs at
         // least 1.
         if (InputState.isTapped(1)) {
            ++buyCount;
            if (buyCount > 99) {
               buyCount = 99;
            }
         } else if (InputState.isTapped(2)) {
            --buyCount;
            if (buyCount < 0) {
               buyCount = 0;
            }
         } else if (InputState.isTapped(327680) && buyCount > 0) {
            // Example: a price of 150 with buyCount of 3 costs 450. Type 0 creates a new item per
            // unit, while type 1 stores the same craftItem buyCount times.
            int total = craftItem.getAttr1() * buyCount;
            if (total <= GameEngine.players[0].getScore()) {
               GameEngine.players[0].addScore(-total);

               for(int i = 0; i < buyCount; ++i) {
                  if (craftItem.getKind() == 0) {
                     Character.addItem(GameEntry.create(craftItem.getKind(), craftItem.getDataId()));
                  } else if (craftItem.getKind() == 1) {
                     Character.storeItem(craftItem);
                  }
               }

               crafting = false;
            } else {
               // A total above the score opens the warning and keeps the buy dialog open beneath
               // it.
               craftWarning = true;
            }
         } else if (InputState.isTapped(655360)) {
            crafting = false;
         }
      } else {
         if (InputState.isTapped(1) || InputState.isTapped(2) || InputState.isTapped(4) || InputState.isTapped(8)) {
            animTimer = 10;
            animStep = 0;
         }

         int action = handleMenuInput(menuSlide);
         if (InputState.anyNewPress()) {
            animStep = 0;
         }

         // Back leaves the shop for scene 8 when GameEngine.state is 8, and for scene 4 otherwise.
         switch(action) {
         case -2:
            popPage();
            if (GameEngine.state == 8) {
               GameEngine.setScene((byte)8);
            } else {
               GameEngine.setScene((byte)4);
            }
            break;
         case -1:
            // The grid has 60 cells, so confirm opens the buy dialog only when the cursor is on a
            // listed item.
            if (groupLabels.length > 0 && menuSlide[0] < itemDescriptions.length) {
               buyCount = 0;
               crafting = true;
               craftItem = craftItems[menuSlide[0]];
               break;
            }
            // Only back and a valid confirm reach the input reset below.
            return;
         default:
            return;
         }

         InputState.reset();
      }
   }

   /**
    * Sets up the stripes for drawScrollers: count is (screen height + 50) / 16, and stripe i
    * starts at i * 2 * count. With a screen height of 320, count is 23 and the stripes start 46
    * apart.
    */
   private static void initSlots() {
      colIndexes = new int[8];
      count = (FontSet.screenSize[4] + 50) / 16;

      for(int i = 0; i < colIndexes.length; ++i) {
         colIndexes[i] = i * 2 * count;
      }

   }

   /**
    * Opens the battle skill list: places both panels off screen, clears pendingData and the
    * cursor, lists the skills with a positive count, and copies three column rect sets from layout
    * 68352.
    */
   private static final void loadMaterialList() {
      int[][] layout = layoutFor(68352);

      allyCount = -layout[0][3];
      battleRound = allyCount;
      enemyCount = 480;
      panelY = 480;
      pendingData = null;
      byte[] cursor = targetScroll;
      cursor[1] = 0;
      cursor[8] = 0;
      cursor[0] = 0;
      Vector rows = new Vector();
      GameEntry[] skills = currentHero.skills;

      for(int i = 0; i < skills.length; ++i) {
         GameEntry skill = skills[i];
         if (skill != null && skill.getCount() > 0) {
            Vector row = new Vector();
            row.addElement(String.valueOf(i) + " " + skill.getName());
            row.addElement(" " + skill.getValueAt(9));
            row.addElement(" " + skill.getDesc());
            row.addElement(String.valueOf(skill.getAttr0()));
            rows.addElement(row);
         }
      }

      materialRows = toStringArrays(rows);
      materialNames = new String[materialRows.length];
      materialDescs = new String[materialRows.length];
      materialValues = new String[materialRows.length];

      for(int i = 0; i < materialNames.length; ++i) {
         int space = materialRows[i][0].indexOf(" ");
         int end = materialRows[i][0].length();
         materialNames[i] = materialRows[i][0].substring(space + 1, end);
         materialDescs[i] = materialRows[i][3];
         space = materialRows[i][1].indexOf(" ");
         end = materialRows[i][1].length();
         // A cost such as -20 with vitals[4] of 150 shows 30. Text that is not a number throws
         // NumberFormatException.
         int value = Integer.parseInt(materialRows[i][1].substring(space + 1, end));
         // negative values are a percentage of the hero's vital
         if (value < 0) {
            materialValues[i] = String.valueOf(-value * currentHero.vitals[4] / 100);
         } else {
            materialValues[i] = String.valueOf(value);
         }
      }

      advancePager(targetScroll, materialRows.length);
      buttonLayout = new int[leftIndex.length][];

      for(int i = 0; i < buttonLayout.length; ++i) {
         buttonLayout[i] = layout[leftIndex[i]];
      }

      costTable = new int[colOrder.length][];

      for(int i = 0; i < costTable.length; ++i) {
         costTable[i] = layout[colOrder[i]];
      }

      attrTable = new int[bottomIndex.length][];

      for(int i = 0; i < attrTable.length; ++i) {
         attrTable[i] = layout[bottomIndex[i]];
      }

      needsRedraw = true;
      slidingOut = false;
   }

   /**
    * Slides the panels in (allyCount +40 and panelY -56 per frame, both clamped at 0), or back out
    * to their start values before popping. After that it handles the two messages, and only then
    * the list.
    */
   private static final void updateMaterials() {
      if (needsRedraw) {
         allyCount += 40;
         panelY -= 56;
         if (allyCount > 0) {
            allyCount = 0;
         }

         if (panelY < 0) {
            panelY = 0;
         }

         if (allyCount == 0 && panelY == 0) {
            needsRedraw = false;
         }
      } else if (slidingOut) {
         allyCount -= 40;
         panelY += 56;
         if (allyCount < battleRound) {
            allyCount = battleRound;
         }

         if (panelY > enemyCount) {
            panelY = enemyCount;
         }

         // The slide-out ends only when both offsets are back at their start values.
         if (allyCount == battleRound && panelY == enemyCount) {
            slidingOut = false;
            if (closeAfterSlide) {
               popPage();
               setMode(120);
            } else {
               popPage();
            }
         }
      } else if (notEnoughMana) {
         if (InputState.isTapped(327680)) {
            notEnoughMana = false;
            InputState.reset();
         }
      } else if (equipBlocked) {
         if (InputState.isTapped(327680)) {
            equipBlocked = false;
            InputState.reset();
         }
      } else {
         // Back returns to the command menu and clears BattleScene.ready.
         switch(stepCursor(targetScroll)) {
         case -2:
            errorCode = 0;
            popPage();
            setMode(120);
            BattleScene.ready = false;
            break;
         case -1:
            errorCode = 0;
            if (materialRows.length > 0) {
               int row = cellIndex(targetScroll);
               // The skill index comes from the row key, the number before the first space.
               short skillIndex = (short)parseLeadingInt(materialRows[row][0]);
               if (currentHero.canUseSkill(skillIndex)) {
                  GameEntry skill = currentHero.skills[skillIndex];
                  // Effect values 5 and 6 need at least one hero unit flagged 512 or 256.
                  // Otherwise equipBlocked shows its message and no action is stored.
                  if (skill.getValueAt(3) == 5 || skill.getValueAt(3) == 6) {
                     int downedCount = 0;

                     for(int i = 0; i < BattleScene.heroUnits.length; ++i) {
                        Actor unit = BattleScene.heroUnits[i];
                        if (unit.hasFlags(512) || unit.hasFlags(256)) {
                           ++downedCount;
                        }
                     }

                     if (downedCount <= 0) {
                        equipBlocked = true;
                     }
                  }

                  if (!equipBlocked) {
                     Character hero = currentHero;
                     short power;
                     if (hero != null) {
                        short group = GameEngine.groupIndex[hero.stats[0]];
                        short[][] table = GameEntry.groupTable[group];
                        // Tiers: levels below 10 use column 0, 10 to 24 column 1, 25 to 44 column
                        // 2, 45 to 69 column 3, and 70 and up column 4. At level 24, power comes
                        // from column 1, and because 24+1 is 25, values[1] of the skill takes
                        // column 2 and hero.hidden is set.
                        short level = hero.slotLevels[skillIndex];
                        // each level tier uses its own column; reaching the next tier upgrades the skill
                        if (level >= 0 && level < 10) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 10) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][1];
                           }
                           power = table[skillIndex][0];
                        } else if (10 <= level && level < 25) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 25) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][2];
                           }
                           power = table[skillIndex][1];
                        } else if (25 <= level && level < 45) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 45) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][3];
                           }
                           power = table[skillIndex][2];
                        } else if (45 <= level && level < 70) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 70) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][4];
                           }
                           power = table[skillIndex][3];
                        } else if (level >= 70) {
                           hero.selectedSkill = skillIndex;
                           power = table[skillIndex][4];
                        } else {
                           power = 0;
                        }
                     } else {
                        power = 0;
                     }

                     // The skill tuple: 1, power, values 3 to 5 of the skill, and the skill index.
                     // Popping the page returns to the battle.
                     pendingData = new int[]{1, power, skill.getValueAt(3), skill.getValueAt(4), skill.getValueAt(5), skillIndex};
                     popPage();
                  }
                  break;
               }

               // When canUseSkill refuses, the notEnoughMana message shows and the list stays
               // open.
               notEnoughMana = true;
               setTexts("法力不足！", "确定", (String)null);
               dialogOpen = false;
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Opens the battle item list from Character.equippedItems. Only entries whose getAttr2 is 0 or
    * 2 are listed. The panels start off screen, as in loadMaterialList.
    */
   private static final void loadSkillList() {
      int[][] layout = layoutFor(68352);
      allyCount = -layout[0][3];
      battleRound = allyCount;
      enemyCount = 480;
      panelY = 480;
      pendingData = null;
      Vector usableRows = new Vector();
      Vector otherRows = new Vector();
      Enumeration keys = Character.equippedItems.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         GameEntry entry = (GameEntry)Character.equippedItems.get(key);
         Vector row = new Vector();
         row.addElement(key + " " + entry.getName());
         row.addElement(" " + String.valueOf(entry.getCount()));
         row.addElement(" " + entry.getDesc());
         row.addElement(String.valueOf(entry.getAttr0()));
         short category = entry.getAttr2();
         if (category == 0 || category == 2) {
            usableRows.addElement(row);
         } else if (category == 4) {
            otherRows.addElement(row);
         }
      }

      hintTable = toStringArrays(usableRows);
      hintTitles = new String[hintTable.length];
      hintBodies = new String[hintTable.length];
      hintFooters = new String[hintTable.length];

      for(int i = 0; i < hintTitles.length; ++i) {
         int space = hintTable[i][0].indexOf(" ");
         int end = hintTable[i][0].length();
         hintTitles[i] = hintTable[i][0].substring(space + 1, end);
         space = hintTable[i][1].indexOf(" ");
         end = hintTable[i][1].length();
         hintBodies[i] = "*" + hintTable[i][1].substring(space + 1, end);
         hintFooters[i] = hintTable[i][3];
      }

      advancePager(enemyScroll, hintTable.length);
      buttonLayout = new int[leftIndex.length][];

      for(int i = 0; i < buttonLayout.length; ++i) {
         buttonLayout[i] = layout[leftIndex[i]];
      }

      costTable = new int[colOrder.length][];

      for(int i = 0; i < costTable.length; ++i) {
         costTable[i] = layout[colOrder[i]];
      }

      attrTable = new int[bottomIndex.length][];

      for(int i = 0; i < attrTable.length; ++i) {
         attrTable[i] = layout[bottomIndex[i]];
      }

      needsRedraw = true;
      slidingOut = false;
   }

   private static final void updateSkills() {
      if (needsRedraw) {
         allyCount += 40;
         panelY -= 56;
         if (allyCount > 0) {
            allyCount = 0;
         }

         if (panelY < 0) {
            panelY = 0;
         }

         if (allyCount == 0 && panelY == 0) {
            needsRedraw = false;
         }
      } else if (slidingOut) {
         allyCount -= 40;
         panelY += 56;
         if (allyCount < battleRound) {
            allyCount = battleRound;
         }

         if (panelY > enemyCount) {
            panelY = enemyCount;
         }

         if (allyCount == battleRound && panelY == enemyCount) {
            slidingOut = false;
            if (closeAfterSlide) {
               popPage();
               setMode(120);
            } else {
               popPage();
            }
         }
      } else if (equipBlocked) {
         if (InputState.isTapped(327680)) {
            InputState.reset();
            equipBlocked = false;
         }
      } else {
         switch(stepCursor(enemyScroll)) {
         case -2:
            popPage();
            setMode(120);
            break;
         case -1:
            if (hintTable.length > 0) {
               int row = cellIndex(enemyScroll);
               // The row key is the equippedItems key, parsed back from the text before the first
               // space.
               GameEntry entry = (GameEntry)Character.equippedItems.get(String.valueOf(parseLeadingInt(hintTable[row][0])));
               if (entry.getValueAt(2) == 5 || entry.getValueAt(2) == 6) {
                  int downedCount = 0;

                  for(int i = 0; i < BattleScene.heroUnits.length; ++i) {
                     Actor unit = BattleScene.heroUnits[i];
                     if (unit.hasFlags(512) || unit.hasFlags(256)) {
                        ++downedCount;
                     }
                  }

                  if (downedCount <= 0) {
                     equipBlocked = true;
                  }
               }

               if (!equipBlocked) {
                  // The item tuple: 2, the item's flags, values 2, 4 and 5, and 0.
                  int[] result = new int[]{2, entry.getFlags(), entry.getValueAt(2), entry.getValueAt(4), entry.getValueAt(5), 0};
                  pendingData = result;
                  popPage();
               }
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Builds the recipe list from item group 0. Each row holds flags and name, price and
    * description, and cellBytes is sized to the rows.
    */
   private static void loadRecipeList() {
      Vector rows = new Vector();
      craftItems = GameEntry.listForGroup(0);

      for(int i = 0; i < craftItems.length; ++i) {
         GameEntry item = craftItems[i];
         Vector row = new Vector();
         row.addElement(String.valueOf(item.getFlags()) + " " + item.getName());
         row.addElement(" " + String.valueOf(item.getAttr1()));
         row.addElement(" " + item.getDesc());
         rows.addElement(row);
      }

      craftRows = toStringArrays(rows);
      advancePager(cellBytes, craftRows.length);
   }

   /**
    * Recipe list state machine: the money warning, then the buy dialog, then the list. Here key 2
    * raises buyCount and key 1 lowers it, and back returns to the battle command menu (mode 120).
    */
   private static final void updateRecipes() {
      if (craftWarning) {
         if (InputState.isTapped(327680)) {
            GameEngine.players[0].addScore(10000);
            craftWarning = false;
         } else if (InputState.isTapped(655360)) {
            craftWarning = false;
         }
      } else if (crafting) {
         if (InputState.isTapped(2)) {
            ++buyCount;
            if (buyCount > 99) {
               buyCount = 99;
            }
         } else if (InputState.isTapped(1)) {
            --buyCount;
            if (buyCount < 0) {
               buyCount = 0;
            }
         } else if (InputState.isTapped(327680) && buyCount > 0) {
            int total = craftItem.getAttr1() * buyCount;
            if (total <= GameEngine.players[0].getScore()) {
               GameEngine.players[0].addScore(-total);

               for(int i = 0; i < buyCount; ++i) {
                  if (craftItem.getKind() == 0) {
                     Character.addItem(GameEntry.create(craftItem.getKind(), craftItem.getDataId()));
                  } else if (craftItem.getKind() == 1) {
                     Character.storeItem(craftItem);
                  }
               }

               crafting = false;
            } else {
               craftWarning = true;
            }
         } else if (InputState.isTapped(655360)) {
            crafting = false;
         }
      } else {
         // Confirm opens the buy dialog for the row under the cursor, provided the list has rows.
         switch(stepCursor(cellBytes)) {
         case -2:
            popPage();
            setMode(120);
            break;
         case -1:
            if (craftRows.length > 0) {
               buyCount = 0;
               crafting = true;
               craftItem = craftItems[cellIndex(cellBytes)];
            }
            break;
         default:
            break;
         }
      }
   }
}
