package app.ui;
import java.util.Hashtable;
import java.util.Vector;

import platform.graphics.Sprite;

/**
 * All state is static, so one bag menu is shared per loaded class. Fields without an initializer
 * start as false, 0 or null until something assigns them.
 */
public final class BagMenu {
    public static boolean dirty;
    public static boolean enabled;
    public static boolean active;
    public static boolean finished;
    public static byte[][] compressedPages;
    public static Vector[] itemLists;
    public static byte[] activeTab;
    public static String[][] menuLabels;
    public static String[] chapterNames;
    public static int[] pageIndexes;
    public static int[] rowOrder;
    public static int selectedSlot;
    public static int[][] attrTable;
    public static int[][] buttonLayout;
    public static Sprite[] iconImages;
    private static String titleText;
    private static String helpText;
    private static String exitText;
    private static int tabCount;
    private static int categoryIndex;
    private static int itemsPerPage;
    private static int[] bagScrollState;
    private static int[][] bagCellRects;
    private static short[] bagItemIds;
    private static Item activePanel;
    private static int selectedIndex;
    private static int pageIndex;
    private static int animStep;
    private static boolean inTutorial;
    private static boolean confirmReturnMenu;
    private static String[] itemLabels;
    private static byte[] actionCodes;
    private static String[] actionLabels;
    private static int[][] itemRects;
    private static short[][] categoryIcons;
    private static String[][] categoryNames;
    private static Vector[] categoryItems;
    public static int[][] costTable;
    public static Sprite[] sprites;
    private static Hashtable frameCache;
    private static Hero currentHero;
    private static boolean hasSavedGame;
    private static int redrawCount;
    private static int blinkTimer;
    private static int creditsScrollY;
    private static boolean needsRedraw;
    public static short[][] frameIds;
    private static String[][] materialRows;
    private static String[] materialNames;
    private static String[] materialDescs;
    private static String[] materialValues;
    private static boolean inHelp;
    private static boolean inStore;
    private static String[][] hintTable;
    private static String[] hintTitles;
    private static String[] hintBodies;
    private static String[] hintFooters;
    private static boolean equipBlocked;
    private static boolean crafting;
    private static String[][] craftRows;
    private static String[] craftNames;
    private static String[] craftDescs;
    private static String[] craftValues;
    private static boolean needsRedrawAlt;
    private static int level;
    private static boolean hasBook;
    private static String confirmText;
    private static String confirmText2;
    private static String[] labelNames;
    private static String[][] itemNames;
    private static int hotkeyPage;
    private static int cooldown;
    private static boolean hasWeapon;
    private static boolean hasArmor;
    private static boolean failShown;
    private static boolean hasHelmet;
    private static boolean hasRing;
    private static boolean confirming;
    private static boolean confirmed;
    private static String[] shopItemNames;
    private static String[] itemPrices;
    private static int[] itemIndexes;
    private static int questIndex;
    private static int[] npcStates;
    private static int[][] eventTable;
    private static String[] mapNames;
    private static int mapWidth;
    private static int mapHeight;
    public static short[][][][] frameIndexTable;
    private static boolean craftWarning;
    private static int panelY;
    private static int battleRound;
    private static int enemyCount;
    private static int allyCount;
    private static boolean inBattle;
    private static String[][] shopRows;
    private static Item[] craftItems;
    private static Item craftItem;
    private static boolean battleStarted;
    private static int messageCount;
    private static boolean closeAfterSlide;
    public static int state;
    public static int counter;
    public static int errorCode;
    public static boolean inFirstPrompt;
    public static boolean deleteSaveOpen;
    public static boolean clickPending;
    public static boolean paused;
    public static byte[][] byteGrid;
    public static byte[][][] layerBytes;
    public static Vector[][] itemListsByTab;
    public static byte[] colorBytes;
    public static byte[] currentTileBytes;
    public static byte flagByte;
    public static byte itemSlot;
    private static int cursorX = 0;
    /**
     * Declaration initializers run in textual order before the static block, so this value is set
     * by the time the block runs. Reading Engine.FontSet here initializes that class first if it
     * has not been already.
     */
    private static final int maxRows = Engine.FontSet.wideCharWidth * 3;
    private static int[] rowHeights = new int[5];
    private static int[] colWidths = new int[5];
    private static final int[] fixedSizes = new int[5];
    /**
     * 16777215 is 0xFFFFFF, which is white in 24-bit RGB.
     */
    private static int whiteColor = 16777215;
    /**
     * 16711680 is 0xFF0000, which is red in 24-bit RGB.
     */
    private static int redColor = 16711680;
    private static int[] barWidths = new int[5];
    /**
     * Declared final with no initializer, so the static block below must assign it exactly once.
     * The same holds for every other final array declared without a value here.
     */
    public static final int[] screenBounds;
    private static int[] gridCells;
    private static int lastIndex;
    private static int[] currentRect;
    private static String[][] itemTable;
    private static final String[] characterNames;
    private static byte[] characterCursor;
    private static final String[] mainMenuItems;
    public static byte[] cursorState;
    public static boolean autoAdvance;
    private static int focusIndex;
    public static int[] panelBounds;
    public static final String[] roleMenuItems;
    public static byte[] roleMenuCursor;
    public static int categoryCount;
    public static byte[] currentFrames;
    private static String[] fileNames;
    public static byte[] listScroll;
    private static byte[] actionCursor;
    private static byte[] confirmCursor;
    private static int[] slideAnim;
    public static final String[] categoryTitles;
    public static byte[] itemGridCursor;
    public static int bookIndex;
    public static byte[] bookFlags;
    public static String[][] recipes;
    public static String[] bookNames;
    public static boolean bookOpen;
    public static byte[] bookCursor;
    private static byte[] recipeCursor;
    private static int blinkFrame;
    private static int actionCount;
    private static byte[] skillCursor;
    private static int[] menuSlide;
    private static final String[] pauseMenuItems;
    private static byte[] pauseMenuCursor;
    private static final String[] actionNames;
    private static byte[] actionBytes;
    private static byte[] targetScroll;
    public static int targetIndex;
    private static byte[] enemyScroll;
    public static final int[] leftIndex;
    public static final int[] colOrder;
    public static final int[] bottomIndex;
    private static byte[] cellBytes;
    private static final short[] iconIds;
    public static final String[] systemNames;

    static {
        // x, y, (unused), width, height of the screen area
        int[] bounds = new int[5];
        // Indexes 0 to 2 keep their default 0, so the area starts at the origin and covers 480 by
        // 320.
        bounds[3] = 480;
        bounds[4] = 320;
        screenBounds = bounds;
        gridCells = new int[15];
        // Starts at -1, below every valid array index.
        lastIndex = -1;
        currentRect = new int[5];
        itemTable = new String[][]{{"\u540d\u79f0", "\u4ef7\u683c", "\u6570\u91cf"},
                {"\u540d\u79f0", "\u719f\u7ec3\u5ea6", "\u6d88\u8017MP"}};
        characterNames = new String[]{"xx", "yy"};
        characterCursor = new byte[3];
        // Each cursor array must exist before it is passed in, so it is always created first,
        // either in its own statement or inside the argument. Moving a call above the array's
        // creation would pass null.
        initMenuCursor(characterCursor, characterNames.length, 0);
        mainMenuItems = new String[]{"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u58f0\u97f3", "\u5e2e\u52a9",
                "\u5173\u4e8e", "\u9000\u51fa"};
        initMenuCursor(cursorState = new byte[3], mainMenuItems.length, 0);
        autoAdvance = true;
        focusIndex = 0;
        panelBounds = new int[]{-1, 40, 50, 420, 260};
        roleMenuItems = new String[]{"\u5c5e   \u6027", "\u88c5   \u5907", "\u7269   \u54c1", "\u6280   \u80fd",
                "\u70bc   \u5316", "\u4efb   \u52a1", "\u4e66   \u7c4d"};
        initMenuCursor(roleMenuCursor = new byte[3], roleMenuItems.length, 1);
        // Three, the same as the length of currentFrames and of systemNames.
        categoryCount = 3;
        currentFrames = new byte[3];
        // Assigns the same array object as Assets.texts, not a copy, so a change made through
        // either name shows in both.
        fileNames = Assets.texts;
        // Scroll and grid cursors are 10-byte arrays, menu cursors are 3-byte arrays and slide
        // animations are 8-int arrays. A new cursor should use the size of its kind.
        initScrollCursor(listScroll = new byte[10], 15, 4);
        actionCursor = new byte[3];
        // Starts with an item count of zero. confirmCursor below is set up the same way.
        initMenuCursor(actionCursor, 0, 1);
        confirmCursor = new byte[3];
        initMenuCursor(confirmCursor, 0, 1);
        slideAnim = new int[8];
        initSlideAnimation(slideAnim, 120, 5);
        categoryTitles = new String[]{"\u5168\u90e8", "\u6b66\u5668", "\u9632\u5177", "\u978b\u5b50", "\u5934\u51a0", "\u6212\u6307",
                "\u9053\u5177", "\u91cd\u8981\u7269\u54c1"};
        initGridCursor(itemGridCursor = new byte[10], 0, 3, (byte) -1, (byte) 2);
        bookIndex = 0;
        bookFlags = new byte[12];
        // Twelve groups, the same count as the twelve bookNames and the twelve bytes of bookFlags;
        // keep the three counts equal when adding or removing a group. Every entry has the shape
        // "a+b=c", and the part after '+' may hold several pieces separated by '|'.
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
        bookNames = new String[]{"\u3010\u534e\u4f57\u624b\u8bb0\u00b7\u4e0a\u3011",
                "\u3010\u534e\u4f57\u624b\u8bb0\u00b7\u4e2d\u3011", "\u3010\u534e\u4f57\u624b\u8bb0\u00b7\u4e0b\u3011",
                "\u3010\u94f8\u7532\u5929\u4e66\u00b7\u4e0a\u3011", "\u3010\u94f8\u7532\u5929\u4e66\u00b7\u4e0b\u3011",
                "\u3010\u7384\u4e66\u00b7\u6b66\u5377\u3011", "\u3010\u7384\u4e66\u00b7\u62a4\u5377\u3011",
                "\u3010\u9053\u7b26\u6b8b\u5377\u00b7\u4e0a\u3011", "\u3010\u9053\u7b26\u6b8b\u5377\u00b7\u4e2d\u3011",
                "\u3010\u9053\u7b26\u6b8b\u5377\u00b7\u4e0b\u3011", "\u3010\u7075\u5e7b\u8c31\u00b7\u4e0a\u5377\u3011",
                "\u3010\u7075\u5e7b\u8c31\u00b7\u4e0b\u5377\u3011"};
        bookOpen = false;
        // This grid cursor has twelve bytes, where the other grid and scroll cursors have ten.
        initGridCursor(bookCursor = new byte[12], 0, 5, (byte) -1, (byte) 2);
        recipeCursor = new byte[10];
        initGridCursor(recipeCursor, 0, 4, (byte) -1, (byte) 1);
        blinkFrame = 0;
        actionCount = 0;
        skillCursor = new byte[10];
        initGridCursor(skillCursor, 0, 6, (byte) -1, (byte) 2);
        menuSlide = new int[8];
        initSlideAnimation(menuSlide, 60, 5);
        pauseMenuItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u58f0\u97f3", "\u5e2e\u52a9",
                "\u8fd4\u56de\u4e3b\u83dc\u5355"};
        pauseMenuCursor = new byte[3];
        initMenuCursor(pauseMenuCursor, pauseMenuItems.length, 1);
        actionNames = new String[]{"\u653b", "\u6280", "\u7269", "\u9632", "\u9003"};
        actionBytes = new byte[3];
        initMenuCursor(actionBytes, actionNames.length, 0);
        targetScroll = new byte[10];
        initScrollCursor(targetScroll, 4, 2);
        targetIndex = 0;
        enemyScroll = new byte[10];
        initScrollCursor(enemyScroll, 4, 2);
        // Three disjoint runs of four consecutive values: 2 to 5, 6 to 9 and 10 to 13. All of them
        // lie within 0 to 14, the index range of the 15-slot gridCells.
        leftIndex = new int[]{6, 7, 8, 9};
        colOrder = new int[]{10, 11, 12, 13};
        bottomIndex = new int[]{2, 3, 4, 5};
        cellBytes = new byte[10];
        initGridCursor(cellBytes, 0, 4, (byte) -1, (byte) 2);
        // Two entries, both 0 until something sets them.
        iconIds = new short[2];
        systemNames = new String[]{"\u7cfb\u7edf", "\u5546\u5e97", "\u5c5e\u6027"};
    }
}
