package app.ui;

import ui.FontSet;
import platform.ui.Graphics;
import platform.ui.Sprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class Tools {


    public static final Random random = new Random();
    static Random inclusiveRandom = new Random();
    public static Sprite[] numberSprites0;
    public static Sprite[] numberSprites1;
    public static Sprite[] numberSprites2;
    public static Sprite[] numberSprites3;
    public static Sprite[] numberSprites4;
    public static Sprite[] numberSprites5;
    public static int digitWidth;
    public static int digitHeight;
    public static int altDigitWidth;
    public static int altDigitHeight;
    public static final String[] elementLabels = { "(\u91d1)", "(\u6728)", "(\u6c34)", "(\u706b)", "(\u571f)" };
    private static final byte[][] cycleTable = { { 1, 3, 2, 4 }, { 4, 0, 3, 2 }, { 3, 4, 1, 0 }, { 0, 2, 4, 1 }, { 2, 1, 0, 3 } };
    private static int textScroll = 0;
    private static String lastText = "";
    // Fixed-point (4096 = 1.0) lookup tables.
    private static final short[] sinCoarse = { 0, 100, 201, 302, 403, 505, 607, 710, 814, 919, 1025, 1133, 1242, 1353, 1465,
			1580, 1696, 1815, 1937, 2061, 2189, 2320, 2455, 2593, 2736, 2884, 3037, 3196, 3361, 3533, 3712, 3899, 4095 };
    private static final short[] sinFull = { 0, 100, 200, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1284, 1379,
			1474, 1567, 1659, 1751, 1841, 1930, 2018, 2105, 2191, 2275, 2358, 2439, 2519, 2598, 2675, 2750, 2824, 2896, 2966,
			3034, 3101, 3166, 3229, 3289, 3348, 3405, 3460, 3513, 3563, 3612, 3658, 3702, 3744, 3784, 3821, 3856, 3889, 3919,
			3947, 3973, 3996, 4017, 4035, 4051, 4065, 4076, 4084, 4091, 4094, 4096 };
    private static final short[] cosFull = { 4096, 4094, 4091, 4084, 4076, 4065, 4051, 4035, 4017, 3996, 3973, 3947, 3919,
			3889, 3856, 3821, 3784, 3744, 3702, 3658, 3612, 3563, 3513, 3460, 3405, 3348, 3289, 3229, 3166, 3101, 3034, 2966,
			2896, 2824, 2750, 2675, 2598, 2519, 2439, 2358, 2275, 2191, 2105, 2018, 1930, 1841, 1751, 1659, 1567, 1474, 1379,
			1284, 1189, 1092, 995, 897, 799, 700, 601, 501, 401, 301, 200, 100, 0 };

    private static int[][] stateStack = new int[8][4];
    private static int stackDepth = 0;


    // Integer square root of 83200 by Newton's method.
    public static final int sqrtInt() {
        int guess = 83200;
        while (true) {
            final int next = 83200 / guess + guess >> 1;
            if (next >= guess || next <= 0) {
                return next;
            }
            guess = next;
        }
    }

    public static final int randomBelow(final int n) {
        if (n == 0) {
            return 0;
        }
        return Math.abs(random.nextInt()) % n;
    }

    public static final int randomBetween(final int n, final int n2) {
        return randomBelow(n2 - n) + n;
    }

    public static final boolean rollPercent(final int percent) {
        return percent > 0 && (percent >= 100 || Math.abs(random.nextInt()) % 100 < percent);
    }

    // True if (x, y) lies within the box spanned by the corners (x1, y1) and (x2, y2).
    public static final boolean pointInBox(final int x, final int y, final int x1, final int y1, final int x2, final int y2) {
        return (x1 > x2 ? x <= x1 && x >= x2 : x >= x1 && x <= x2)
                && (y1 > y2 ? y <= y1 && y >= y2 : y >= y1 && y <= y2);
    }

    // Reads n2 bytes starting at n as a big-endian value, sign-extended for 1 and 2 bytes.
    public static final int bytesToInt(final byte[] array, int n, final int n2) {
        int n3 = 0;
        for (int i = n2 - 1; i >= 0; --i) {
            final int shift = n2 - i - 1 << 3;
            n3 |= 255 << shift & array[n + i] << shift;
        }
        switch (n2) {
            case 1: {
                n3 = (byte) n3;
                return n3;
            }
            case 2: {
                n3 = (short) n3;
                return n3;
            }
            default: {
                return n3;
            }
        }
    }

    public static final Sprite loadImage(final String s) {
        Sprite image = null;
        try {
            image = Sprite.createImage(String.valueOf(s) + ".png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return image;
    }

    public static final void pushState(final Graphics graphics) {
        stateStack[stackDepth][0] = graphics.getClipX();
        stateStack[stackDepth][1] = graphics.getClipY();
        stateStack[stackDepth][2] = graphics.getClipWidth();
        stateStack[stackDepth][3] = graphics.getClipHeight();
        ++stackDepth;
    }

    public static final void popState(final Graphics graphics) {
        --stackDepth;
        graphics.setClip(stateStack[stackDepth][0], stateStack[stackDepth][1], stateStack[stackDepth][2], stateStack[stackDepth][3]);
    }

    public static final void drawFrame(final Graphics graphics, final int width, final int height, final int color) {
        graphics.fillRect(0, 0, width, height, color);
    }

    public static final void drawScrollingText(final Graphics graphics, final String s, final int x, final int y, final int width, final int height) {
        pushState(graphics);
        if (s != null && s != "") {
            if (!lastText.equals(s)) {
                textScroll = 0;
                lastText = s;
            }
            graphics.setClip(x, y, width - 3, height);
            graphics.drawString(s, x - textScroll, y, 0x14);
            textScroll += 6;
            if (textScroll > FontSet.smallFont.stringWidth(s)) {
                textScroll = -width;
            }
        }
        popState(graphics);
    }

    public static final void drawOutlinedText(final Graphics graphics, final String s, final int n, int n2, final int n3, final int color, final int outlineColor) {
        final int oldColor = graphics.getColor();
        if (n3 == 0x41) {
            n2 += FontSet.textTop;
        }
        graphics.setColor(outlineColor);
        graphics.drawString(s, n - 1, n2, n3);
        graphics.drawString(s, n + 1, n2, n3);
        graphics.drawString(s, n, n2 - 1, n3);
        graphics.drawString(s, n, n2 + 1, n3);
        graphics.setColor(color);
        graphics.drawString(s, n, n2, n3);
        graphics.setColor(oldColor);
    }

    public static final void drawNumber(final Graphics graphics, final String s, final int[] array, final boolean b) {
        pushState(graphics);
        final int length = s.length();
        final int y = array[2] + array[4] / 2;
        final int n = array[1] + (array[3] - 6 - 8 * (length - 1)) / 2;
        graphics.setClip(array[1], array[2], array[3], array[4]);
        int i = 0;
        int n2 = n;
        while (i < length) {
            int char1 = s.charAt(i);
            switch (char1) {
                case '%': {
                    if (b) {
                        char1 = '\n';
                        break;
                    }
                    char1 = '\u000b';
                    break;
                }
                case '*': {
                    char1 = (b ? '\u000b' : '\u000e');
                    break;
                }
                case '+': {
                    char1 = (b ? '\f' : '\r');
                    break;
                }
                case '/': {
                    char1 = (b ? '\n' : '\f');
                    break;
                }
                case ':': {
                    char1 = (b ? '\f' : '\n');
                    break;
                }
                default: {
                    char1 -= '0';
                    break;
                }
            }
            BagMenu.drawSprites(graphics, (b ? 2816 : 2304) + char1, n2, y);
            n2 += (b ? 6 : 8);
            ++i;
        }
        popState(graphics);
    }

    public static void drawDigit(Graphics g, Sprite[] sprites, char c, int x, int y) {
        if (c != '-') {
            g.drawImage(sprites[Integer.parseInt(c + "")], x, y, 3);
        }
    }

    public static int randomIntInclusive(int a, int b)
    {
        int number = (Math.abs(inclusiveRandom.nextInt()) % ((b - a) + 1) + a);
        return number;
    }

    public static void offsetRect(short[] rect, int dX, int dY) {
        if (rect != null) {
            (rect)[0] += dX;
            (rect)[1] += dY;
            (rect)[2] += dX;
            (rect)[3] += dY;
        }
    }

    public static final void swap(short[] arr, int first, int second) {
        short tempValue = (arr)[first];
        (arr)[first] = (arr)[second];
        (arr)[second] = tempValue;
    }

    public static final boolean rectsIntersect(short[] rect1, short[] rect2) {
        boolean vr = false;
        if (rect1 != null && rect2 != null) {
            vr = (!(
                    (
                            ((rect1)[0] > (rect2)[2])
                                    || ((rect2)[0] > (rect1)[2])
                                    || ((rect1)[1] > (rect2)[3])
                                    || ((rect2)[1] > (rect1)[3]))
            ));
        }
        return vr;
    }

    public static final int[] computeOffset(int[] sprite, int[] rect) {
        int tx = rect[1] + (rect[3] / 2) - 240;
        int ty = rect[2] + (rect[4] / 2) - 160;

        int[] arrayR = new int[5];
        arrayR[1] = tx + sprite[1];
        arrayR[2] = ty + sprite[2];
        arrayR[3] = sprite[3];
        arrayR[4] = sprite[4];

        return arrayR;
    }



    public static final void writeByteArray(byte[] array, DataOutputStream dos) throws IOException {
        int n2;
        int length;
        if (array != null) {
            n2 = 0;
            length = array.length;
            dos.writeByte(length);
            while (n2 < length) {
                dos.writeByte(array[n2]);
                ++n2;
            }
        }
    }

    public static final void writeShortArray(short[] array, DataOutputStream dataOutputStream) throws IOException {
        if (array != null) {
            int n = 0;
            final int length = array.length;
            dataOutputStream.writeShort(length);
            while (n < length) {
                dataOutputStream.writeShort(array[n]);
                ++n;
            }
        }
    }

    public static final void writeIntArray(int[] array, DataOutputStream dataOutputStream) throws IOException {
        int n = 0;
        if (array != null) {
            final int length = array.length;
            dataOutputStream.writeInt(length);
            while (n < length) {
                dataOutputStream.writeInt(array[n]);
                ++n;
            }
        }
    }

    public static final byte[] readByteArray(DataInputStream inputStream) throws IOException {
        final byte[] array = new byte[inputStream.readUnsignedByte()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = inputStream.readByte();
        }
        return array;
    }

    public static final short[] readShortArray(final DataInputStream dataInputStream) throws IOException {
        int i = 0;
        final int n = dataInputStream.readShort();
        final short[] array = new short[n];
        while (i < n) {
            array[i] = dataInputStream.readShort();
            ++i;
        }
        return array;
    }

    public static final int[] readIntArray(final DataInputStream dataInputStream) throws IOException {
        int i = 0;
        final int n = dataInputStream.readInt();
        final int[] array = new int[n];
        while (i < n) {
            array[i] = dataInputStream.readInt();
            ++i;
        }
        return array;
    }

    public static final String[] splitLines(final String s) {
        int n = 0;
        final Vector vector = new Vector<String>();
        int beginIndex = 0;
        int beginIndex2 = 0;
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '#' && i != 0) {
                vector.addElement(s.substring(beginIndex2, i));
                beginIndex2 = (beginIndex = i);
            }
        }
        if (beginIndex != s.length() - 1) {
            vector.addElement(s.substring(beginIndex2, s.length()));
        }
        final String[] array = new String[vector.size()];
        while (n < array.length) {
            array[n] = (String) vector.elementAt(n);
            ++n;
        }
        return array;
    }

    // Binary search for the sinCoarse index whose value is closest to n.
    private static final int nearestSineIndex(final int n) {
        int low = 0;
        int step = 16;
        int high = 32;
        int mid = 16;
        while (step > 0) {
            step >>= 1;
            if (sinCoarse[mid] > n) {
                high = mid;
                mid -= step;
            } else {
                low = mid;
                mid += step;
            }
        }
        return (sinCoarse[high] - n >= n - sinCoarse[low]) ? low : high;
    }

    // Angle of the vector (n, n2), with 256 units per full turn.
    public static final int angleOf(final int n, final int n2) {
        final int n3 = 0;
        if (n == 0 && n2 == 0) {
            return n3;
        }
        int n4 = n3;
        final int n5 = (n < 0) ? (-n) : n;
        final int n6 = (n2 < 0) ? (-n2) : n2;
        if (n5 >= n6) {
            n4 = nearestSineIndex(n6 * 4096 / n5);
        } else {
            n4 = 0x40 - nearestSineIndex(n5 * 4096 / n6);
        }
        if (n >= 0) {
            if (n2 < 0) {
                n4 = 256 - n4;
            }
        } else if (n2 >= 0) {
            n4 = 128 - n4;
        } else {
            n4 += 128;
        }
        return n4;
    }

    // n * sin(n2), with n2 in 256 units per full turn.
    public static final int sinScaled(int n, final int n2) {
        int n3 = n2;
        if (n3 >= 128) {
            n3 = 256 - n3;
        }
        if (n3 > 64) {
            n3 = 128 - n3;
        }
        n = sinFull[n3] * n >> 12;
        if (n2 > 128) {
            n = -n;
        }
        return n;
    }

    // n * cos(n2), with n2 in 256 units per full turn.
    public static final int cosScaled(int n, final int n2) {
        int n3 = n2;
        if (n3 >= 128) {
            n3 = 256 - n3;
        }
        if (n3 > 64) {
            n3 = 128 - n3;
        }
        n = cosFull[n3] * n >> 12;
        if (n2 > 64 && n2 < 192) {
            n = -n;
        }
        return n;
    }

    // Approximate length of the vector (n, n2) without a square root.
    public static final int approxLength(int n, int n2) {
        if (n < 0) {
            n = -n;
        }
        if (n2 < 0) {
            n2 = -n2;
        }
        final int n3 = (n > n2) ? n2 : n;
        return ((n3 >> 3) + (n2 + n - (n3 >> 1) - (n3 >> 2)));
    }

    public static final void loadNumberSprites() {
        Sprite tmp;

        if (numberSprites0 == null) {
            numberSprites0 = new Sprite[10];
            tmp = loadImage("num0");
            digitWidth = (tmp.getWidth() / (numberSprites0.length));
            digitHeight = (tmp.getHeight());

            for (int i = 0; i < numberSprites0.length; i++) {
                numberSprites0[i] = Sprite.createSubImage(tmp, i * (digitWidth), (digitWidth), (digitHeight));
            }
        }

        if (numberSprites1 == null) {
            numberSprites1 = new Sprite[10];
            tmp = loadImage("num1");
            digitWidth = (tmp.getWidth() / (numberSprites1.length));
            digitHeight = (tmp.getHeight());

            for (int i = 0; i < numberSprites1.length; i++) {
                numberSprites1[i] = Sprite.createSubImage(tmp, i * (digitWidth), (digitWidth), (digitHeight));
            }
        }

        if (numberSprites2 == null) {
            numberSprites2 = new Sprite[10];
            tmp = loadImage("num2");
            altDigitWidth = (tmp.getWidth() / (numberSprites2.length));
            altDigitHeight = (tmp.getHeight());

            for (int i = 0; i < numberSprites2.length; i++) {
                numberSprites2[i] = Sprite.createSubImage(tmp, i * (altDigitWidth), (altDigitWidth), (altDigitHeight));
            }
        }
        if (numberSprites3 == null) {
            numberSprites3 = new Sprite[10];
            tmp = loadImage("num3");


            for (int i = 0; i < numberSprites3.length; i++) {
                numberSprites3[i] = Sprite.createSubImage(tmp, i * (tmp.getWidth() / (numberSprites3.length)), (tmp.getWidth() / (numberSprites3.length)), (tmp.getHeight()));
            }
        }
        if (numberSprites4 == null) {
            numberSprites4 = new Sprite[10];
            tmp = loadImage("num4");


            for (int i = 0; i < numberSprites4.length; i++) {
                numberSprites4[i] = Sprite.createSubImage(tmp, i * (tmp.getWidth() / (numberSprites4.length)), (tmp.getWidth() / (numberSprites4.length)), (tmp.getHeight()));
            }
        }
        if (numberSprites5 == null) {
            numberSprites5 = new Sprite[10];
            tmp = loadImage("num5");


            for (int i = 0; i < numberSprites5.length; i++) {
                numberSprites5[i] = Sprite.createSubImage(tmp, i * (tmp.getWidth() / (numberSprites5.length)), (tmp.getWidth() / (numberSprites5.length)), (tmp.getHeight()));
            }
        }
    }

}
