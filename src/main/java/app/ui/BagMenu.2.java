package app.ui;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;
import platform.gfx.Graphics;
import platform.gfx.Sprite;
import ui.FontSet;

/**
 * Static state and drawing for the bag, shop, stats, credits and title screens. All fields are
 * shared between these screens.
 */
public final class BagMenu {


    public static Sprite[] sprites;
    public static Sprite[] iconSprites;
    private static int animStep, animTimer;
    private static Hashtable frameCache;

    public static boolean hasSavedGame;
    private static int creditsScrollY;
    public static short[][] shortGrid;
    public static short[][][][] frameIndexTable;
    private static String[] itemCounts, itemDescriptions;
    private static String[][] materialRows;
    private static String[] materialNames, materialDescs, materialValues;
    private static boolean inStore;
    private static boolean equipBlocked;
    private static String[][] hintTable;
    private static String[] hintTitles, hintBodies, hintFooters;
    private static String[] labelNames;
    public static String[][] menuLabels;
    public static String[] labels;
    private static String[][] craftRows;
    private static GameEntry[] craftItems;
    private static GameEntry currentEntry;
    private static boolean failShown;
    private static boolean hasHelmet;
    private static boolean confirming;
    private static boolean dialogOpen;
    private static boolean crafting;
    private static boolean craftWarning;
    private static final String[] menuTexts;


    public static int state, counter, hotkeyPage;
    public static boolean active;
    public static boolean inFirstPrompt;
    public static boolean deleteSaveOpen;
    public static boolean clickPending;
    public static boolean finished;

    public static byte[] cursorState;
    public static boolean autoAdvance;
    public static int[] counts;
    public static int[][] buttonLayout, costTable, attrTable;

    private static int cursorX=0;
    /**
     * Screen codes that drawScreen draws, from index 0 up to lastIndex.
     */
    private static int[] gridCells;
    private static int lastIndex;
    private static int[] currentRect;
    private static int panelY;
    public static byte[] flagBytes;
    public static byte[] categoryBytes;
    public static byte[] activeTab;
    public static byte[] cursorOptions;
    public static byte[] bufI, bufL;
    private static byte[] bufR, bufY;
    private static int[] bufG;
    public static int errorCode;
    private static byte[] cellBytes;

    /**
     * Parses the base-10 number before the first space, so "12 x" gives 12. A non-numeric prefix
     * gives 0.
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
     * A zero in fields[2] yields 0. Otherwise the result is (fields[2]-1)*fields[3]+fields[4]; for
     * example 3, 5, 2 give 12. drawScreen draws detail text only when this is above 0.
     */
    private static int computeListOffset(byte[] fields) {
        return fields[2] == 0 ? 0 : (fields[2] - 1) * fields[3] + fields[4];
    }

    // Moves the cursor held in listEdit with the direction keys and scrolls its window;
    // returns -1 or -2 when one of the two action keys is pressed, else 0.
    private static final int handleMenuInput(int[] listEdit) {
        int index = listEdit[0];
        if (InputState.isTapped(1)) {
            index -= listEdit[4];
            // Any move sets animStep to 60, which restarts the scrolling description drawn with
            // animStep.
            animStep = 60;
            // Clearing input after each handled key makes one tap move exactly one step.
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

        // Moves past either end are cancelled, not clamped, so the old index is kept. Inside the
        // range, leaving the visible window [listEdit[5], listEdit[5]+listEdit[2]-1] shifts its
        // start by listEdit[4].
        if (index < listEdit[5]) {
            if (index < 0) {
                index = listEdit[0];
            } else {
                listEdit[5] -= listEdit[4];
            }
        } else if (index > listEdit[5] + listEdit[2] - 1) {
            if (index > listEdit[1] - 1) {
                index = listEdit[0];
            } else {
                listEdit[5] += listEdit[4];
            }
        }
        listEdit[0] = index;
        int ret;
        // selectButtonAt injects 327680 on a touch hit, so a touch reaches the same -1 result as
        // the key.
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
     * Each non-empty line must hold '#', a number, '.', then text. Returns the text of the last
     * line whose number is at most level, so "#1.a" and "#5.b" with level 3 give "a". Returns null
     * when no line qualifies.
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
        try {
            // Format: a row count, then rows of shorts, each with its length first. A four-level
            // table follows, with every level also length-prefixed.
            DataInputStream dis = GameEngine.openResource("uidata_n73.bin");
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

        // This runs even when reading failed above, since the exception is only logged. -1 in
        // every gridCells slot matches no case in drawScreen, so nothing is drawn.
        counter = BagMenu.state = hotkeyPage = -1;
        for (int i = gridCells.length - 1; i >= 0; i--) {
            gridCells[i] = -1;
        }

        frameCache = new Hashtable();
        Hashtable table = new Hashtable();
        for (int i = 0; i < shortGrid.length; i++) {
            if (shortGrid[i][0] < 0) {
                table.put(String.valueOf(i), shortGrid[i]);
            }
        }
        // With no sprite-backed rows the cache stays empty, but the state and gridCells resets
        // above have already happened.
        if (table.size() == 0) {
            return;
        }

        for (int p = 0; p < frameIndexTable.length; p++) {
            for (int t = 0; t < frameIndexTable[p].length; t++) {
                for (int z = 0; z < frameIndexTable[p][t].length; z++) {
                    final Vector vector = new Vector();
                    // Each entry is a (row, x, y) triple. A list shorter than three values still
                    // has its first value checked.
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
                            // s[4] and s[5] are width and height. The stored x, y mark the centre,
                            // so x=0 with w=40 becomes 0-20+240 = 220.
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
                    if (vector.size() == 0) {
                        continue;
                    }
                    int i, temp, spDatas[][] = new int[vector.size()][5];
                    for (i = 0, temp = 0; temp < spDatas.length; i++, temp++) {
                        spDatas[temp] = (int[]) vector.elementAt(i);
                    }
                    // The key packs p, t and z into one int, so p=1, t=6, z=0 is stored under
                    // "67072", the decimal form of 0x10600. t and z must stay below 256 or two
                    // entries share a key.
                    int anim = p << 16 | t << 8 | z;
                    frameCache.put(String.valueOf(anim), spDatas);
                }
            }
        }
    }

    /**
     * Maps a touch point to a button in frame table 0x80000 and fires the same action key as a key
     * press.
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
            // Each miss clears the cursor, so it ends at -1 when no rectangle holds the point. An
            // empty table leaves both fields unchanged.
            clickPending = false;
            cursorState[0] = (byte) -1;
        }
    }


    private static Fighter currentHero;

    public static void setPlayer(Fighter fighter) {
        currentHero = fighter;
    }

    // Draws str clipped to (x, y, w, h), breaking lines at '&' and where a line would get
    // wider than w. Text taller than h is shifted down by dcW.
    public static int drawWrappedText(Graphics g, String str, int dcW,
                                      int x, int y, int w,
                                      int h, int align) {
        int width = 0;
        int begin = 0, end = 0;
        String str2 = null;
        int goY = y;
        int lastDrawY = 0;
        // The first pass only measures. It breaks lines exactly as the drawing pass does, so
        // lastDrawY ends one step (font height + 1) per line below y.
        int maxRows = g.getFont().getHeight();
        for (int i = 0; i < str.length(); i++) {
            width += g.getFont().charWidth(str.charAt(i));
            if (str.charAt(i) == '&') {
                // The '&' itself is never drawn; the line ends on the character before it.
                end = i - 1;
                str2 = str.substring(begin, end + 1);
                width = 0;
                begin = i + 1;
            } else {
                if (width > w) {
                    // Stepping back one character makes the character that overflowed start the
                    // next line instead of being dropped.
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
                Tools.saveClip(g);

                g.setClip((x), (y), w, h);
                // Text that fits is drawn in place. Only when its measured height exceeds h is it
                // shifted by dcW: for example, 4 lines of a 15-pixel font need 64 > 50.
                if (lastDrawY - y <= h) {
                    // Only alignments 17 and 20 draw anything. With any other value the lines are
                    // measured but not drawn.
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

                drawY += maxRows2 + 1;
                Tools.restoreClip(g);
                str2 = null;
                totalH = drawY;
            }
        }
        // Returns the drawn height, one font height plus 1 per line: 3 lines of a 16-pixel font
        // give 51.
        return totalH - y;
    }

    /**
     * Frame rects are laid out as [sprite id, x, y, width, height], as built in loadUiData.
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
     * Draws each screen code in gridCells[0..lastIndex] in order, so later entries paint over
     * earlier ones. Codes with no case, such as -1, draw nothing.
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
                    drawCategoryPanel(g);
                    break;
                case 106:
                    int fomX[][] = getFrameTable(0x10600);
                    drawPanel(g, 0x10600);
                    int rect[][] = new int[3][];
                    System.arraycopy(fomX, 1, rect, 0, rect.length);
                    drawDoubleLabelList(g, bufI, labels, rect, menuLabels);
                    drawProgressBar(g, computeListOffset(bufI), cellIndex(bufI), fomX[4]);
                    currentRect = fomX[5];
                    if (menuLabels.length > 0) {
                        g.setColor(0xffffff);
                        int totalY = drawTextInRect(g, menuLabels[cellIndex(bufI)][1], animStep, currentRect, 20);
                        // Long text waits until animTimer drops below zero, then climbs 2 pixels
                        // per frame. Once it has scrolled past its full height, it restarts from
                        // the bottom of the rect.
                        if (totalY > currentRect[4] && animTimer-- < 0) {
                            animStep-=2;
                        }

                        if (-animStep > totalY) {
                            animStep = currentRect[4];
                        }
                    } else {
                        g.setColor(0xffffff);
                        drawLabelInRect(g, "空", currentRect, 65);
                    }

                    break;
                case 101:
                    fomX = getFrameTable(0x10100);
                    drawPanel(g, 0x10100);
                    for (int j = 0; j < 7; j++) {
                        currentRect = fomX[j + 2];
                        // The highlighted tab is categoryBytes[0] counted from cursorX. Its
                        // overlay goes over the normal background, and the tab icon 0x10103+j is
                        // drawn on top.
                        if (j == categoryBytes[0] - cursorX) {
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
                    // Frames 2-4 hold the slot portraits and 5-7 the second image at spReaId+256,
                    // so this layout has room for three party members.
                    for (int j = 0; j < GameEngine.partySize; ++j) {
                        final Fighter me = (Fighter) GameEngine.getActor(
                                GameEngine.partyIds[j]);

                        final int spReaId = GameEngine.portraitSprites[me.stats[0]];
                        currentRect = fomX[2 + j];
                        if (activeTab[0] == j) {
                            drawSpriteAtRect(g, 0x807, currentRect);
                        } else {
                            drawSpriteAtRect(g, 0x808, currentRect);
                        }
                        drawSpriteAtRect(g, spReaId, fomX[2 + j]);
                        drawSpriteAtRect(g, spReaId + 256, fomX[5 + j]);

                    }

                    // Stats come from the hero given to setPlayer, which must be called before
                    // this screen is drawn.
                    final Fighter me = currentHero;
                    currentRect = fomX[8];
                    Tools.drawNumber(g, "" + me.vitals[16], currentRect, false);
                    currentRect = fomX[9];
                    Tools.drawNumber(g, "" + GameEngine.players[0].getGold(), currentRect, false);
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
                    g.drawImage(GameEngine.aboutBackground, 240, 160, 3);
                    g.drawImage(GameEngine.aboutTitle, 243, 20, 3);
                    g.drawImage(GameEngine.aboutBack, 450, 290, 3);
                    final String text = "游戏名称:修仙斩魔录-续篇 &游戏类型:回合制角色扮演类&星辰示例工作室&游戏版本:1.1.1&免责声明:本游戏的版权归星辰示例工作室所有,游戏中的文字.图片等内容均为游戏版权所有者的个人态度或立场.&客服电话:000-00000000&客服邮箱:support@studio.example";
                    g.setColor(0xffffff);
                    // Credits scroll up 3 pixels per frame and restart at counts[4] once past
                    // their full height. Here counts is read as a frame rect.
                    int H = drawTextInRect(g, text, creditsScrollY -= 3, counts, 17);
                    if (-creditsScrollY > H) {
                        creditsScrollY = counts[4];
                    }
                }

                break;

                case 0:
                    int cs[][] = getFrameTable(0x80000);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 480, 320);
                    if (GameEngine.moreGamesShown) {
                        MainMenuCanvas.drawMoreGame(g);
                    } else {
                        drawPanel(g, 0x80000);

                        for (int j = 0; j < cs.length; ++j) {
                            currentRect = cs[j];
                            // Button 2 is the sound toggle. Four sprites cover selected or not,
                            // crossed with sound on or off.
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
                                // The other buttons use 0x80008+j when selected and 0x80001+j
                                // otherwise.
                                drawSpriteAtRect(g, 0x80009 - 1 + j, currentRect);
                            } else {
                                drawSpriteAtRect(g, 0x80002 - 1 + j, currentRect);
                            }

                        }
                        GameEngine.paintOverlay(g);
                        getFrameTable(0x80000);
                        // While a tip is open, the cursor is cleared every frame so no button
                        // draws as selected.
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
                    drawStats(g);

                    int[][] ho = getFrameTable(0x10b00);
                    drawPanel(g, 0x10b00);
                    drawPagedList(g, bufY, hintTitles, buttonLayout, 0x10b01, 0x10b02, 0, 0xffffff, 0, 0, true);

                    drawPagedList(g, bufY, hintBodies, costTable, -1, -1, -1, -1, 0, 1, false);
                    drawPagedList(g, bufY, hintFooters, attrTable, 0x10b03, 0x10b04, -1, -1, 0, 2, true);
                    currentRect = ho[14];
                    drawProgressBar(g, computeListOffset(bufY), cellIndex(bufY), currentRect);
                    // Translating by the negative current offset returns the origin to 0,0 before
                    // panelY shifts the hint text sideways.
                    g.translate(-g.getTranslateX(), -g.getTranslateY());

                    g.translate(panelY, 0);
                    currentRect = ho[1];
                    if (computeListOffset(bufY) > 0) {
                        g.setColor(0xffffff);
                        drawWrappedText(g, hintTable[cellIndex(bufY)][2], 0x0, currentRect[1] + 2, currentRect[2] + 2, currentRect[3] - 4, currentRect[4] - 4, 20);
                    }
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    if (equipBlocked) {
                        drawLabeledPanel(g, "当前没有可复活的对象", "确定", null);
                    }
                    // Sets a full-screen clip for the layers drawn after this one.
                    g.setClip(0, 0, 512, 352);
                    break;
                case 121:
                    drawStats(g);

                    ho = getFrameTable(0x10b00);
                    drawPanel(g, 0x10b00);

                    drawHighlightList(g, bufR, materialNames, buttonLayout);

                    drawPagedList(g, bufR, materialDescs, attrTable, 0x10b03, 0x10b04, -1, -1, 0,
                            2, true);

                    drawPagedList(g, bufR, materialValues, costTable, -1, -1, -1, -1, 2, 1,
                            false);
                    currentRect = ho[14];
                    drawProgressBar(g, computeListOffset(bufR), cellIndex(bufR), currentRect);
                    currentRect = ho[1];
                    if (computeListOffset(bufR) > 0) {
                        g.setColor(0xffffff);
                        int aX = drawWrappedText(g, materialRows[cellIndex(bufR)][2], errorCode,
                                currentRect[1] + 2, currentRect[2] + 2, currentRect[3] - 4,
                                currentRect[4] - 4, 20);
                        // errorCode is the scroll offset here. It moves one pixel per frame and
                        // resets to currentRect[2]-100 once the text has passed its height.
                        if (--errorCode <= -aX) {
                            errorCode = currentRect[2] - 100;
                        }
                    }
                    g.translate(-g.getTranslateX(), -g.getTranslateY());
                    if (inStore) {
                        drawTip(g);
                    }
                    if (equipBlocked) {
                        drawLabeledPanel(g, "当前没有可以复活的对象", "确定", null);
                    }
                    g.setClip(0, 0, 512, 352);
                    break;
                case 108:
                    drawMainMenu(g);
                    break;




                case 107: {

                    fomX = getFrameTable(0x10900);
                    drawPanel(g, 0x10900);
                    currentRect = fomX[22];
                    Tools.drawNumber(g,
                            String.valueOf(GameEngine.players[0].getGold()),
                            currentRect, false);
                    rect = new int[15][];
                    System.arraycopy(fomX, 2, rect, 0, rect.length);
                    drawGridList(g, bufG, rect, itemDescriptions, itemCounts);
                    // Both values are divided by bufG[4], which must be non-zero; for example,
                    // bufG[0]=7 and bufG[4]=5 give 1.
                    int pageCount = bufG[0] / bufG[4];
                    int currentPage = (bufG[1] / bufG[4]);
                    drawProgressBar(g, currentPage, pageCount, fomX[19]);
                    currentRect = fomX[1];
                    {
                        int totalDis = 0;
                        g.setColor(0xffffff);
                        GameEntry item = null;
                        if (craftItems.length > 0) {
                            // craftItems is indexed by bufG[0] but bounded by
                            // itemDescriptions.length, so the two arrays must stay the same
                            // length.
                            if (bufG[0] < itemDescriptions.length) {
                                item = craftItems[bufG[0]];
                            }

                        }
                        if (item != null) {
                            totalDis = drawTextInRect(g, (String.valueOf(item.getName())
                                            + '&' + item.getDescription()),
                                    animStep,
                                    currentRect, 20);
                            // The name and description scroll one pixel per frame and restart at
                            // the rect height once fully past.
                            --animStep;
                            if (-animStep > totalDis) {
                                animStep = currentRect[4];
                            }
                        } else {
                            g.setColor(0xffffff);
                            drawLabelInRect(g, "空", currentRect, 65);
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
                    drawScrollList(g, bufL, labelNames, rect);
                    drawProgressBar(g, computeListOffset(bufL), cellIndex(bufL), fomX[6]);
                    if (finished) {
                        // The item list draws only after finished is set and a row is selected.
                        if (cellIndex(bufL) >= 0) {
                            drawItemList(g, cellIndex(bufL));
                            fomX = getFrameTable(0x10800);
                        }
                    }

                    break;

                }



                case 120:
                    drawStats(g);

                    break;


                case 123: {
                    drawUnitPanels(g);
                    fomX = getFrameTable(0x20102);
                    int[] colors = new int[]{
                            0x93852, 0xa5ffff, 0x435be1,};
                    rect = new int[4][];
                    System.arraycopy(fomX, 1, rect, 0, rect.length);

                    System.out.println("商店的列表还没有实现！");

                    int[] iconRect = fomX[5];
                    // The last row gets sprite 0x204, every other row 0x205.
                    if (cellIndex(cellBytes) == craftRows.length - 1) {
                        drawSpriteAtRect(g, 0x204, iconRect);
                    } else {
                        drawSpriteAtRect(g, 0x205, iconRect);
                    }



                    int[] textRect = fomX[6];
                    // With no rows there is no description to scroll.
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
}
