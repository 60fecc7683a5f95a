/*
 * Loads a packed sprite description from a stream and draws animation frames by assembling pieces
 * from the shared static TileSet arrays. Each animation id owns, from tileOffsets, a run of
 * two-short frame records in tileData. The first short of each record holds a region index in bits
 * 0-9 and a tick duration in bits 10-14. The paint entry points go through paintWithPalette, which
 * fills activeIndices per slot, and then paintFrame, which draws each layer of the region.
 * spriteSheets or spriteSheetsAlt must be set before painting.
 */
package app.ui;

import platform.ui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteSheet {


    public boolean useSpriteSheetsAlt = false;

    /**
     * Shared buffers returned by copyBox; each call with the same kind overwrites the earlier
     * result, for all instances.
     */
    private static short[] scratchA = new short[4];
    private static short[] scratchB = new short[4];
    public static TileSet[] spriteSheets = null; // 精灵图片数据组
    public static TileSet[] spriteSheetsAlt = null; // 精灵图片数据组
    public short spriteCount; // 精灵个数
    private short[] baseIndices;
    /**
     * Sheet index per slot, read by paintFrame; starts as a copy of baseIndices and is rewritten
     * by each paintWithPalette call.
     */
    private short[] activeIndices;
    private short[] defaultIndices;
    private short[][] pieceIndices;
    private short[][] pieceAltIndices;
    private short paletteCount;
    private int[] paletteEntries;
    private short regionCount;
    private byte[] regionInfo;
    private byte[] regionFlags;
    private short[] regionStarts;
    private short layerCount;
    private int[] layerEntries;
    public short tileCount;
    private byte[] tileAttrs;
    public byte[] tileFlags;
    public short[] tileOffsets;
    private short frameDataCount;
    public short[] tileData;
    private short firstBoxCount;
    private short secondBoxCount;
    private short[] firstBoxes;
    private short[] secondBoxes;
    private short extraCount;
    private byte[] extraData;


    public static SpriteSheet readFrom(DataInputStream dataStream)
            throws IOException {
        SpriteSheet data = new SpriteSheet();

        // Every table is read in exactly this order with no markers, so the reads must match the
        // data layout one to one; a negative count throws NegativeArraySizeException.
        data.spriteCount = dataStream.readShort(); // 精灵个数

        data.baseIndices = new short[data.spriteCount];
        data.activeIndices = new short[data.spriteCount];
        data.pieceIndices = new short[data.spriteCount][];
        data.pieceAltIndices = new short[data.spriteCount][];

        for (int i = 0; i < data.spriteCount; i++) {
            data.baseIndices[i] = dataStream.readShort();
            data.activeIndices[i] = data.baseIndices[i];
        }

        for (int i = 0; i < data.spriteCount; i++) {
            short tmp = dataStream.readShort();
            data.pieceIndices[i] = new short[tmp];
            for (int j = 0; j < tmp; j++) {
                data.pieceIndices[i][j] = dataStream.readShort();
            }
        }

        for (int i = 0; i < data.spriteCount; i++) {
            // This per-sprite count is a single signed byte, unlike the short counts around it.
            byte tmp = dataStream.readByte();
            data.pieceAltIndices[i] = new short[tmp];
            for (int j = 0; j < tmp; j++) {
                data.pieceAltIndices[i][j] = dataStream.readShort();
            }
        }

        data.paletteCount = dataStream.readShort();
        data.paletteEntries = new int[data.paletteCount];
        for (int i = 0; i < data.paletteCount; i++)
            data.paletteEntries[i] = dataStream.readInt();

        data.regionCount = dataStream.readShort();
        // Two bytes per region: an index into firstBoxes and one into secondBoxes, used by
        // copyBox.
        data.regionInfo = new byte[data.regionCount << 1];
        dataStream.readFully(data.regionInfo);
        data.regionFlags = new byte[data.regionCount];
        dataStream.readFully(data.regionFlags);

        // Holds one more start than there are regions; region r's layer entries start at
        // regionStarts[r], and paintFrame draws regionFlags[r] of them.
        data.regionStarts = new short[data.regionCount + 1];
        for (int i = 0; i < data.regionStarts.length; i++)
            data.regionStarts[i] = dataStream.readShort();

        data.layerCount = dataStream.readShort();
        data.layerEntries = new int[data.layerCount];
        for (int i = 0; i < data.layerCount; i++)
            data.layerEntries[i] = dataStream.readInt();

        data.tileCount = dataStream.readShort();
        data.tileAttrs = new byte[data.tileCount];
        dataStream.readFully(data.tileAttrs);
        data.tileFlags = new byte[data.tileCount];
        dataStream.readFully(data.tileFlags);

        // tileOffsets[id] is the position in tileData where that id's frame records start.
        data.tileOffsets = new short[data.tileCount + 1];
        for (int i = 0; i < data.tileOffsets.length; i++)
            data.tileOffsets[i] = dataStream.readShort();

        data.frameDataCount = dataStream.readShort();
        data.tileData = new short[data.frameDataCount << 1];
        for (int i = 0; i < data.tileData.length; i++)
            data.tileData[i] = dataStream.readShort();

        data.firstBoxCount = dataStream.readShort();
        data.secondBoxCount = dataStream.readShort();
        data.firstBoxes = new short[data.firstBoxCount << 2];
        data.secondBoxes = new short[data.secondBoxCount << 2];

        for (int i = 0; i < data.firstBoxes.length; i++)
            data.firstBoxes[i] = dataStream.readShort();
        for (int i = 0; i < data.secondBoxes.length; i++)
            data.secondBoxes[i] = dataStream.readShort();

        data.extraCount = dataStream.readShort();
        data.extraData = new byte[data.extraCount * 5];
        dataStream.readFully(data.extraData);

        // A new instance has no defaultIndices, so this always yields all zeros: every slot uses
        // its base sheet with palette index 0.
        if (data.defaultIndices == null)
            data.defaultIndices = new short[data.spriteCount];
        short[] tmp = new short[data.spriteCount];
        System.arraycopy(data.defaultIndices, 0, tmp, 0, data.spriteCount);

        // 返回该精灵结构体的指针
        return data;
    }


    public static void setSpriteSheets(TileSet[] tiles) {
        spriteSheets = tiles;
    }

    public static TileSet[] getSpriteSheets() {
        return spriteSheets;
    }

    public static void setSpriteSheetsAlt(TileSet[] tiles) {
        spriteSheetsAlt = tiles;
    }

    public final int getTileWidth(int tileId) {
        // Bits 8-11 of the second short of the id's first frame record: a value of 0x0350 gives 3.
        int j = tileData[tileOffsets[tileId] + 1];
        return (j & 0xf00) >> 8;
    }

    public final void paintTile(Graphics g, int tileId, int x, int y) {
        paintWithPalette(g, tileId, 30, x, y, defaultIndices);
    }


    public final void paintFrame(Graphics g, int spriteId, int frameId, int x,
                                 int y, boolean flipX) {
        int tileOff = tileOffsets[spriteId];
        // Bits 0-9 of the frame record's first short pick the region whose layers are drawn.
        int frame = tileData[tileOff + (frameId << 1)] & 0x3ff;

        for (int i = 0; i < regionFlags[frame]; i++) {
            int entryIdx = regionStarts[frame] + i;
            // 位域：28-30 翻转，18-27 图块，9-17 x偏移，0-8 y偏移（带符号）
            int entry = layerEntries[entryIdx];
            int piece = (entry >> 18) & 0x3ff;
            int dx = (entry >> 9) & 0x1ff;
            // Sign-extends the 9-bit field: a raw 0x1FE has bit 8 set and becomes -2, so offsets
            // span -256 to 255.
            dx = (dx & 0x100) != 0 ? (dx | 0xfffffe00) : dx;
            int dy = entry & 0x1ff;
            dy = (dy & 0x100) != 0 ? (dy | 0xfffffe00) : dy;
            int flip = (entry >> 28) & 7;
            // Each palette entry packs a base sheet id in its high 16 bits and a frame within that
            // sheet in the low 16.
            int pieceRef = paletteEntries[piece];
            int baseId = (pieceRef >> 16) & 0xffff;
            int sheetFrame = pieceRef & 0xffff;

            int slot = 0;
            // Every referenced base id must appear in baseIndices; otherwise slot is spriteCount
            // and the lookup below throws.
            for (slot = 0; slot < spriteCount; slot++) {
                if (baseIndices[slot] == baseId) break;
            }
            TileSet sheet = (useSpriteSheetsAlt ? spriteSheetsAlt[activeIndices[slot]]
                    : spriteSheets[activeIndices[slot]]);

            // 水平镜像时换算翻转方式
            if (flipX) {
                // Mirroring swaps flips 0 and 4 and flips 2 and 5, and turns 1 into 6 and 3 into
                // 7; other values pass through.
                if (flip == 0)
                    flip = 4;
                else if (flip == 4)
                    flip = 0;
                else if (flip == 2)
                    flip = 5;
                else if (flip == 5)
                    flip = 2;
                else if (flip == 1)
                    flip = 6;
                else if (flip == 3)
                    flip = 7;

				// Reflects the offset about x and shifts it by the piece's extent so it lands on
				// the other side: dx 5 with width 12 becomes -17. When the resulting flip is 6 or
				// 7, the height is used in place of the width.
				if (flip != 6 && flip != 7)
					dx = -dx - sheet.getWidth(sheetFrame);
				else
					dx = -dx - sheet.getHeight(sheetFrame);
			}
            sheet.drawFrame(g, sheetFrame, dx + x, dy + y, flip);
        }
    }

    public final void paintSprite(Graphics g, int spriteId, short[] state) {
        // Always draws at 240,160; the null palette argument is replaced by defaultIndices.
        paintWithPalette(g, spriteId, state[0],
                240, 160, null);
    }

    public final void paintAnimated(Graphics g, int spriteId, short[] state, int x, int y) {
        paintWithPalette(g, spriteId, state[0], x, y, defaultIndices);
        advanceFrame((short) spriteId, state);
    }

    public final void advanceFrame(short spriteId, short[] state) {
        state[1]++;
        // state[0] is the frame and state[1] the tick within it. With two frames of durations 2
        // and 3, successive calls give (0,1), (1,0), (1,1), (1,2) and back to (0,0). A duration of
        // 0 advances on every call.
        if (state[1] >= ((tileData[tileOffsets[spriteId] + (state[0] << 1)] >> 10) & 0x1f)) {
            state[1] = 0;
            state[0]++;

            if (state[0] >= tileFlags[spriteId]) state[0] = 0;
        }
    }

    public final boolean hasFrameFlag(int spriteId, int frameIndex) {
        int i = tileData[tileOffsets[spriteId] + ((frameIndex << 1) + 1)];
        return (i != 0);
    }

    public final boolean isAtFrame(int spriteId, short[] frameData) {
        int itemCount = tileFlags[spriteId];
        int nTotalFrames = 0;

        for (int i = 0; i < itemCount; i++) {
            nTotalFrames += (tileData[tileOffsets[spriteId] + (i << 1)] >> 10) & 0x1f;
        }

        int index = 0;
        for (int j = 0; j < frameData[0]; j++) {
            index += (tileData[tileOffsets[spriteId] + (j << 1)] >> 10) & 0x1f;
        }

        // True only on the very last tick of the whole animation: with durations 2 and 3 the total
        // is 5, and state (1,2) gives 2 + 2 = 4.
        return (index + frameData[1] == nTotalFrames - 1);
    }

    public final int getFrameCount(int spriteId) {
        return tileFlags[spriteId];
    }

    public final int getPaletteIndex(int tileId, int index) {
        // Bits 0-3 of the second short; the neighbouring getters read bits 4-7 and 12-15, and
        // masking before the shift keeps each in 0-15 despite sign extension.
        return tileData[tileOffsets[tileId] + ((index << 1) + 1)] & 0xf;
    }

    public final int getHighNibble(int tileId, int index) {
        return (tileData[tileOffsets[tileId] + ((index << 1) + 1)] & 0xf0) >> 4;
    }

    public final int getTopNibble(int tileId, int index) {
        return (tileData[tileOffsets[tileId] + ((index << 1) + 1)] & 0xf000) >> 12;
    }

    public final int getDuration(int tileId, int index) {
        return (tileData[tileOffsets[tileId] + (index << 1)] >> 10) & 0x1f;
    }

    public final short[] copyBox(byte p, int tileId) {
        short[] res;
        int base = tileData[tileOffsets[tileId] + 0];
        // Only the id's first frame record chooses the region. Its two regionInfo bytes, read
        // unsigned, index firstBoxes for kind 1 and secondBoxes for kind 2, and any other kind
        // yields null. A byte of 3 copies shorts 12-15.
        int index = base & 0x3ff;

        switch (p) {
            case 1:
                int min = (regionInfo[index << 1] & 0xff) << 2;
                System.arraycopy(firstBoxes, min, scratchB, 0, 4);
                res = scratchB;
                break;
            case 2:
                int max = (regionInfo[(index << 1) + 1] & 0xff) << 2;
                System.arraycopy(secondBoxes, max, scratchA, 0, 4);
                res = scratchA;
                break;
            default:
                res = null;
        }

        return res;
    }

    public final void markUsed(long[] used) {
        for (int i = 0; i < baseIndices.length; i++) {
            // Sets one bit per base and alternate sheet index in a bitmap of 64-bit words: index
            // 70 sets bit 6 of used[1]. used must be long enough for the largest index.
            used[baseIndices[i] / 64] |= 1L << (baseIndices[i] % 64);
            for (int j = 0; j < pieceAltIndices[i].length; j++)
                used[pieceAltIndices[i][j] / 64] |= 1L << (pieceAltIndices[i][j] % 64);
        }
    }

    private void paintWithPalette(Graphics g, int tileId, int frameId,
                                  int x, int y, short[] alt) {
        if (alt == null)
            alt = defaultIndices;

        for (int i = 0; i < spriteCount; i++) {
            // The high byte picks the sheet: 0 keeps the base one, and n uses the slot's alternate
            // n-1. The low byte is the palette index applied from the base sheet, so 0x0203
            // selects alternate 1 with palette 3.
            int type = (alt[i] >> 8) & 0xff;
            int index = alt[i] & 0xff;
            activeIndices[i] = (type == 0) ? baseIndices[i] : pieceAltIndices[i][type - 1];

            if (useSpriteSheetsAlt)
                spriteSheetsAlt[activeIndices[i]].applyPalette(spriteSheetsAlt[baseIndices[i]], index);
             else
                spriteSheets[activeIndices[i]].applyPalette(spriteSheets[baseIndices[i]], index);
        }

        paintFrame(g, tileId, frameId, x, y, false);
    }

    public final void release() {
        // Index arrays, tileOffsets and counts stay in place, but any later paint or frame query
        // reaches a null table and throws NullPointerException.
        paletteEntries = null;
        regionInfo = null;
        regionFlags = null;
        layerEntries = null;
        tileAttrs = null;
        tileFlags = null;
        tileData = null;
        firstBoxes = null;
        secondBoxes = null;
        extraData = null;
    }
}
