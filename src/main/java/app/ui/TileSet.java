/*
 * Reads one image bank from a stream and draws its modules. load fills the colourings and the
 * module table; drawFrame, getWidth and getHeight all index that table in steps of four. drawFrame
 * reads the atlas from image, which starts as colouring 0 and which applyPalette can point at
 * another bank's colouring.
 */
package app.ui;

import platform.ui.Graphics;
import platform.ui.Sprite;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * One image bank, read from "Map/<n>.mm": an atlas image in one or more colourings and the
 * modules (rects) cut from it. Layout, big-endian: byte colouring count; per colouring an int
 * length and that many PNG bytes; short module count; per module short x, y, w, h.
 */
public final class TileSet {
    /**
     * The game's flip codes 0..7 (SpriteSheet.paintFrame) as MIDP transforms: 0 none, 1 rot90,
     * 2 vertical flip, 3 rot270, 4 mirror, 5 rot180, 6 mirror after rot90, 7 mirror after rot270.
     */
    private static final int[] TRANSFORMS = {0, 5, 1, 6, 2, 3, 4, 7};
    /**
     * Every colouring decoded from the stream; only one at a time is held in image.
     */
    private Sprite[] colourings;
    private Sprite image;
    /**
     * Four shorts per module (x, y, w, h); module n starts at index n * 4.
     */
    private short[] modules;

    public static TileSet load(DataInputStream in) throws IOException {
        TileSet set = new TileSet();
        set.colourings = new Sprite[in.readByte()];
        for (int i = 0; i < set.colourings.length; i++) {
            byte[] png = new byte[in.readInt()];
            in.readFully(png);
            set.colourings[i] = Sprite.fromBytes(png, png.length);
        }
        // Drawing uses the first colouring until applyPalette chooses another.
        set.image = set.colourings[0];
        // The count is of modules, so it is shifted left by two: 3 modules give a table of 12
        // shorts.
        set.modules = new short[in.readShort() << 2];
        for (int i = 0; i < set.modules.length; i++) {
            set.modules[i] = in.readShort();
        }
        return set;
    }

    /**
     * Draws the module with its top-left corner at (x, y), turned by the flip code.
     */
    public void drawFrame(Graphics g, int module, int x, int y, int flip) {
        // For module 3, m is 12, so the rect is read from entries 12 to 15.
        int m = module << 2;
        // Anchor 20 is the MIDP TOP plus LEFT pair (16 + 4), which puts (x, y) at the top-left
        // corner.
        g.drawRegion(image, modules[m], modules[m + 1], modules[m + 2], modules[m + 3], TRANSFORMS[flip], x, y, 20);
    }

    public int getWidth(int module) {
        return modules[(module << 2) + 2];
    }

    public int getHeight(int module) {
        return modules[(module << 2) + 3];
    }

    /**
     * A bank draws with colouring paletteIndex of its base bank; the base is the bank itself
     * unless this is a variant cut of the base's atlas.
     */
    public void applyPalette(TileSet base, int paletteIndex) {
        // This bank's module rects are then cut from the base bank's colouring, so both atlases
        // need the same layout.
        image = base.colourings[paletteIndex];
    }
}
