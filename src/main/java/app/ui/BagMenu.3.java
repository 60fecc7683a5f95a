package app.ui;

import engine.gfx.Graphics;
import engine.gfx.Sprite;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;
import ui.FontSet;

public final class BagMenu {
    public static short[][] shortGrid;
    public static short[][][][] frameIndexTable;
    public static Sprite[] sprites;

    public static boolean active;
    public static byte flagByte;
    /**
     * Scroll offset for over-wide left text in drawThreeColumnText.
     */
    private static int cursorIndex;
    /**
     * Cursor bob offset, always 0 to 4.
     */
    private static int cursorFrame;

    /**
     * Scratch rect reused by drawSlot for the cursor. Only entries 1 to 4 are written.
     */
    private static int[] barWidths = new int[5];
    public static int[] colorTable;
    private static int[] currentRect;
    public static int categoryCount;

    public static void drawPanel(Graphics g, int id) {
        drawSpriteAtRect(g, id, colorTable);
    }

    // frameID 按 id / state / 帧号 各占 8 位打包
    public static void drawSprites(Graphics g, int frameID, int x, int y) {
        // Example: 0x030102 gives id 3, state 1, frame 2. Menu types such as 196609 (0x030001) use
        // the same packing.
        int id = frameID >> 16 & 0xFF;
        int state = frameID >> 8 & 0xFF;
        int frameNo = frameID >> 0 & 0xFF;

        short[] data = frameIndexTable[id][state][frameNo];
        int subCount = data.length;
        int j = 0;

        // 每个子图占三个 short：子图号、x、y
        while (j < subCount) {
            // An entry whose shortGrid row has a negative image index is skipped. It still
            // consumes all three shorts, which keeps the next entry aligned.
            int subImgIdx = j + 1;
            int layerFlag = data[j];

            short[] sub = shortGrid[layerFlag];
            if (sub[0] < 0) {
                j = subImgIdx + 2;
            } else {
                // An optional sixth value holds the transform. Shorter rows draw untransformed.
                short transform = sub.length > 5 ? sub[5] : 0;
                int xOffset = subImgIdx + 1;
                short drawX = data[subImgIdx];
                int yOffset = xOffset + 1;

                short drawY = data[xOffset];
                j = yOffset;
                if (sprites[sub[0]] == null) {
                    System.out.println("UI image=null! subImgID=" + layerFlag);
                    System.out.println("\tid=" + id + "  state=" + state + "  frameID=" + frameNo);
                }

                // drawX and drawY locate the centre of the region, so half the width and height
                // are subtracted. The null-image message above only logs, and this call is still
                // made.
                Game.drawRegion(g,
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

    private static void drawBox(Graphics g, int x, int y, int w, int h, int borderColor) {
        // The caller's colour is restored after the fill.
        int oldColor = g.getColor();
        
        g.setColor(borderColor);
        g.fillRect(x, y, w, h);
        
        g.setColor(oldColor);
    }

    private static final void drawProgressBar(Graphics g, int total, int current, int[] rect) {
        int fillColor = 0x111111;
        int borderColor = 0xa6defb;
        // The frame is inset one pixel on each side of rect.
        drawRectAt(g, new int[]{rect[0], rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2}, fillColor);
        drawFilledBox(g, rect[1] + 1, rect[2] + 1, rect[3] - 2, rect[4] - 2, borderColor);
        int innerWidth;
        int segmentH;
        int cx;

        // With no items, only the frame is drawn.
        if (total > 0) {
            cx = rect[1];
            cx += rect[3] / 2;

            int top;
            innerWidth = rect[2];
            if (total == 1) {
                top = innerWidth + 0;
            } else {
                // The marker runs from the top of the rect at current 0 to its bottom at total -
                // 1. Example: height 40, total 5, current 2 puts it 20 px down. A single item
                // stays at the top, which avoids dividing by zero.
                top = innerWidth + rect[4] * current / (total - 1);
            }

            // Three nested squares of 8, 6 and 4 px share the centre (cx, top).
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

    public static final void drawSlot(Graphics g, int menuType, Actor actor, int slotIndex, boolean isHighlighted) {
        int oldColor = g.getColor();
        int[][] frameRect = getFrameTable(menuType);
        drawPanel(g, menuType);

        if (menuType == 196608 || menuType == 196609) {
            int[] spriteRect = frameRect[3];
            computeSubRect(spriteRect, 65);
            if (slotIndex >= 0) {
                int w = spriteRect[1];
                Game.drawIcon(g, (byte) 1, slotIndex, w + spriteRect[3] / 2, spriteRect[2] + spriteRect[4] / 2, null);
            }

            drawPanel(g, menuType);
            int[] coordRect = frameRect[1];
            int actorCoord = actor.stats[21];
            // For ScenePanel actors, info[1] values 13 and 18 replace the label index.
            if (actor instanceof ScenePanel) {
                if (actor.info[1] == 13) {
                    actorCoord = 30;
                }

                if (actor.info[1] == 18) {
                    actorCoord = 59;
                }
            }

            // A negative label index leaves the label out.
            if (actorCoord >= 0) {
                int leftX = coordRect[1];
                String coordLabel = new StringBuilder(String.valueOf(Game.getLabel(actorCoord))).append(":").toString();
                TextRenderer.drawText(g, coordLabel, leftX + 3, coordRect[2] + (coordRect[4] - FontSet.smallAscent) / 2, 20, 16776960, 0);
            }

            if (isHighlighted) {
                int[] cursorRect = frameRect[2];
                int cursorX = cursorRect[1];
                int cursorY = cursorRect[2] + cursorFrame;
                // barWidths is a shared scratch rect. Zero width and height make drawSpriteAtRect
                // draw exactly at (cursorX, cursorY).
                barWidths[1] = cursorX;
                barWidths[2] = cursorY;
                barWidths[3] = 0;
                barWidths[4] = 0;
                drawSpriteAtRect(g, 517, barWidths);
                // The post-increment makes the offset cycle 0, 1, 2, 3, 4 and back to 0, one step
                // per call.
                if (cursorFrame++ > 3) {
                    cursorFrame = 0;
                }
            }
        }

        // This restores the caller's colour, since the helpers above change it.
        g.setColor(oldColor);
    }

    /**
     * Rects use [1] x, [2] y, [3] width and [4] height. The sprite is drawn centred on the rect.
     */
    public static void drawSpriteAtRect(Graphics g, int spriteID, int[] rect) {
        drawSprites(g, spriteID, rect[1] + (rect[3] >> 1), rect[2] + (rect[4] >> 1));
    }

    public static final void drawLabeledPanel(Graphics g, String titleText, String descText, String hintText) {
        drawTextPanel(g, titleText, descText, hintText, 240, 160);
    }

    private static void drawTextPanel(Graphics g, String main, String sub, String hint, int slotW, int slotH) {
        // Only the 240 x 160 slot uses the frame table 196610 layout. Any other size draws just
        // the main text at the slot position.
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

        if (FontSet.smallFont.stringWidth(leftText) < frameLeft[3]) {
            int top = frameLeft[1] + (frameLeft[3] >> 1);
            int font = frameLeft[2] + (frameLeft[4] >> 1);
            g.drawString(leftText, top, font + FontSet.textTop, 65);
        } else {
            height = drawScrollingText(g, leftText, cursorIndex, frameLeft, 17);
            // Text too wide for the frame scrolls. The offset drops 3 per call while the drawn
            // height exceeds the frame. Once the offset has moved past the whole text, it restarts
            // at the frame height.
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

    private static void drawTextInRect(Graphics g, String text, int[] rect, int align) {
        if (text != null) {
            int[] pos = computeSubRect(rect, align);
            g.drawString(text, pos[0], pos[1], align);
        }
    }

    private static void drawOptionList(Graphics g, byte[] state, String[] options) {
        int[][] panelRect = getFrameTable(66564);
        drawPanel(g, 66564);

        // Entry 0 of the frame table is the panel, so option i uses entry i + 1. There must be no
        // more options than remaining entries. state[0] is the selected option.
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
            int linesw = currentRect[3] / 2;
            TextRenderer.drawText(g, name, left +linesw, currentRect[2] + (currentRect[4] - FontSet.smallAscent) / 2, 17, g.getColor(), 0);

        }
    }

    private static void drawHighlightList(Graphics g, byte[] state, String[] labels, int[][] frames) {
        // A pager with no pages draws nothing.
        if (state[2] > 0) {
            byte rowCount = state[1];
            byte colCount = state[3];
            g.setFont(FontSet.smallFont);

            for (int i = 0; i < state[3]; ++i) {
                // Absolute index is page * pageSize + state[8] + cell. Returning instead of
                // continuing is enough, because later cells only have larger indices.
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

                g.getFont().getHeight();
                TextRenderer.drawText(g, labels[idx], frames[i][1] + frames[i][3] / 2 - 10, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 17, color, 0);
            }
        }
    }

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
                // This uses the same index rule and early return as drawHighlightList.
                int idx = rowCount * colCount + state[8] + i;
                if (idx >= computeListOffset(state)) {
                    return;
                }

                // A row is highlighted only when it is the selected cell and useAlternate is set.
                // A sprite argument of -1 skips that sprite. A colour argument of -1 keeps the
                // previous row's colour, starting from 11071986.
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
                // hands the whole frame to drawTextAt. Mode 2 reads the label as an icon number,
                // so a non-numeric label throws NumberFormatException.
                if (colorMode == 0) {
                    g.getFont().getHeight();
                    switch (alignMode) {
                        case 0:
                            TextRenderer.drawText(g, labels[idx], frames[i][1] + frames[i][3] / 2, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 17, color, 0);
                            break;
                        case 1:
                            TextRenderer.drawText(g, labels[idx], frames[i][1] + 1, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 20, color, 0);
                            break;
                        case 2:
                            TextRenderer.drawText(g, labels[idx], frames[i][1] + frames[i][3] - 1, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 24, color, 0);
                    }
                } else if (colorMode == 1) {
                    TextRenderer.drawTextAt(g, labels[idx], frames[i], true);
                } else if (colorMode == 2) {
                    Game.drawIcon(g, (byte) 2, Integer.parseInt(labels[idx]), frames[i][1] + frames[i][3] / 2, frames[i][2] + frames[i][4] / 2, null);
                }
            }

        }
    }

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

                TextRenderer.drawText(g, labels[idx], frames[i][1] + 5, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 20, color, 0);
                // The second column shows entry 2 of the row's details, 70 px from the frame's
                // left edge. details must be at least as long as labels.
                TextRenderer.drawText(g, details[idx][2], frames[i][1] + 70, frames[i][2] + (frames[i][4] - FontSet.smallAscent) / 2, 20, color, 0);
            }
        }
    }

    private static void drawRectAt(Graphics g, int[] rect, int color) {
        drawBox(g, rect[1], rect[2], rect[3], rect[4], color);
    }

    private static void drawBar(Graphics g, int[] rect, Character charData, int fieldType, int fillColor, int borderColor, int bgColor) {
        int x = rect[1];
        int y = rect[2];
        int width = rect[3];
        int height = rect[4];
        int innerWidth = 0;
        switch (fieldType) {
            case 1:
                // Fill width is value * width / maximum + 1, so an empty value still shows one
                // pixel. Example: width 60 with 25 of 100 gives 16. A zero maximum throws
                // ArithmeticException, and any other field type leaves the fill empty.
                innerWidth = charData.stats[fieldType] * width / charData.stats[2] + 1;
                break;
            case 3:
                innerWidth = charData.stats[fieldType] * width / charData.stats[4] + 1;
                break;
            case 20:
                // Field 20 is scaled against a fixed maximum of 300.
                innerWidth = charData.stats[fieldType] * width / 300 + 1;
        }

        // Order matters: background first, then fill, then the outline on top.
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        g.setColor(borderColor);
        g.fillRect(x, y, innerWidth, height);
        g.setColor(bgColor);
        g.drawRect(x, y, width, height);
    }

    private static final void drawScrollList(Graphics g, int[] state, int[][] rects, String[] iconIds, String[] labels) {
        int offset = state[5];

        for (int i = 0; i < rects.length; ++i) {
            // state[5] is the scroll offset and state[0] the selected absolute index. Rows beyond
            // iconIds keep their frame sprite but show no icon or label.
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
                Game.drawIcon(g, (byte) 2, iconId, x +cenX , y + rects[i][4] / 2, null);
                drawSprites(g, 67843, rects[i][1] + rects[i][3] / 2, rects[i][2] + rects[i][4] - 5);
                // labels needs an entry wherever iconIds has one.
                String label = labels[i + offset];
                int[] labelRect = new int[5];
                labelRect[0] = rects[i][0];
                // Label x sits half of (frame width + 6 + 8 px per character) past the frame's
                // left edge. Example: width 40 with a two-character label gives x + 31.
                labelRect[1] = rects[i][1] + (rects[i][3] + 6 + labels[i + offset].length() * 8) / 2;
                labelRect[2] = rects[i][2] + rects[i][4] - 5;
                TextRenderer.drawTextAt(g, label, labelRect, true);
            }
        }
    }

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
                Game.drawIcon(g, (byte) 2, itemType, cx, cy, null);
            }

            // labels may be null, shorter than the rows, or hold null entries.
            if (labels != null && i + frameIndex < labels.length && labels[i + frameIndex] != null) {
                TextRenderer.drawTextAt(g, labels[i + frameIndex], rects[i], true);
            }
        }

    }

    private static String titleText;
    private static String helpText;
    private static String exitText;

    private static void setTexts(String title, String help, String exit) {
        titleText = null;
        titleText = title;
        helpText = help;
        exitText = exit;
        dialogOpen = true;
        // These are the same 240 and 160 that drawLabeledPanel passes as the slot size.
        selectedIndex = 240;
        pageIndex = 160;
    }

    private static void advancePager(byte[] state, int itemCount) {
        // The position is read before initPager zeroes the cursor. It is then replayed one step at
        // a time, capped one short of computeListOffset, so the cursor cannot pass the end of the
        // new list.
        int times = cellIndex(state);
        initPager(state, itemCount, state[3], state[5], state[6]);

        for (int i = 0; i < times && i < computeListOffset(state) - 1; ++i) {
            advanceCursor(state);
        }
    }

    private static void initEmptyPager(byte[] state, int pageSize, int mode) {
        // initPager sets the mode to 1, so the requested mode has to be written after it.
        initPager(state, 0, pageSize, (byte) -1, (byte) 2);
        state[7] = (byte) mode;
    }

    /**
     * Pager layout: [0] cell on the page, [1] page, [2] page count, [3] page size, [4] cells on
     * the last page, [5] and [6] the arrow values, [7] mode, [8] extra index offset. The mode is
     * always reset to 1 here.
     */
    private static void initPager(byte[] state, int itemCount, int pageSize, byte leftArrow, byte rightArrow) {
        state[0] = 0;
        state[8] = 0;
        state[1] = 0;
        // Page count is itemCount / pageSize rounded up, kept in a byte, so it wraps past 127
        // pages. A pageSize of 0 throws ArithmeticException. Example: 23 items at 5 per page give
        // 5 pages.
        int pageCount = (byte) (itemCount / pageSize);
        if (itemCount % pageSize != 0) {
            ++pageCount;
            pageCount = (byte) pageCount;
        }

        state[2] = (byte) pageCount;
        state[3] = (byte) pageSize;
        byte remainder = (byte) (itemCount % pageSize);
        // Cells on the last page. 23 items at 5 per page leave 3, 20 items give 5 rather than 0,
        // and an empty list gives 0.
        state[4] = itemCount != 0 && itemCount % pageSize == 0 ? state[3] : remainder;
        state[5] = leftArrow;
        state[6] = rightArrow;
        state[7] = 1;
    }

    /**
     * Example: spacing 20 gives state[2] = 60, three rows of 20. The selection starts at 0 and
     * state[7] at -1.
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

    private static int[][] itemRects;

    /**
     * This builds one rect per name, each row smallAscent + 1 high, with the block centred on
     * (240, 160), and then a last rect enclosing them all. Example: 4 names with ascent 12 give a
     * 52 px block starting at y 134.
     */
    private static void buildItemRects(String[] itemNames) {
        int[] dims = new int[]{itemNames.length + 1, 5};
        itemRects = (int[][]) Array.newInstance(Integer.TYPE, dims);
        // With no names, the width stays -1 and the array holds only the enclosing box.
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
        // The box extends wideCharWidth to the left and right of the rows and smallAscent above
        // and below them.
        top -= FontSet.smallAscent;
        int boxWidth = maxNameWidth + FontSet.wideCharWidth * 2;
        height += FontSet.smallAscent * 2;
        itemRects[itemRects.length - 1][0] = -1;
        itemRects[itemRects.length - 1][1] = boxLeft;
        itemRects[itemRects.length - 1][2] = top;
        itemRects[itemRects.length - 1][3] = boxWidth;
        itemRects[itemRects.length - 1][4] = height;
    }

    public static final boolean isPointInRect(int x, int y, int[] rect) {
        return TextRenderer.inBounds(x, y,
                rect[1],
                rect[2],
                rect[1] + rect[3],
                rect[2] + rect[4]);
    }

    private static boolean containsPointer(Item item) {
        boolean found = false;
        int itemID = item.getId();
        // True when any party member has the item's id in one of the five equipment slots. Every
        // member has to be a Character.
        for (int j = 0; j < Game.partySize; ++j) {
            Character partner = (Character) Game.getMember(Game.partyIds[j]);
            if (partner.equipment[0] == itemID || partner.equipment[1] == itemID || partner.equipment[2] == itemID || partner.equipment[3] == itemID || partner.equipment[4] == itemID) {
                found = true;
                break;
            }
        }
        return found;
    }

    private static boolean hasItemPointer(Character member, Item item) {
        int itemID = item.getId();
        // This is the same five-slot test, applied to one member.
        return member.equipment[0] == itemID
                || member.equipment[1] == itemID
                || member.equipment[2] == itemID
                || member.equipment[3] == itemID
                || member.equipment[4] == itemID;
    }

    /**
     * Returns the anchor point of rect: 3 centre, 6 left middle, 10 right middle, 17 top centre,
     * 20 top left, 24 top right, 33 bottom centre, 36 bottom left, 40 bottom right, and 65 the
     * centre with FontSet.textTop added vertically. Any other value gives (0, 0).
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
     * Tables are keyed by the decimal text of the menu type, and an unknown type yields null.
     */
    public static int[][] getFrameTable(int menuType) {
        return (int[][]) frameCache.get(String.valueOf(menuType));
    }

    private static Hashtable frameCache;
    private static boolean dialogOpen;

    /**
     * Converts a Vector of String Vectors into arrays, then empties the outer Vector. The inner
     * Vectors are left as they are.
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

    private static int selectedIndex;
    private static int pageIndex;
}
