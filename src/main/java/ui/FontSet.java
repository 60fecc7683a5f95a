/*
 * Creates three platform fonts at class load and derives from each a height-minus-one value and
 * the width of one wide character, next to menu and help labels; screenSize gets 480 and 320 at
 * indices 3 and 4, the rest staying 0.
 */
package ui;

import platform.ui.Font;

public final class FontSet {
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font mediumFont = Font.getFont(0, 1, 0);
    public static final Font largeFont = Font.getFont(64, 1, 16);
    public static final int[] screenSize = new int[5];
    public static final int smallAscent = smallFont.getHeight() - 1;
    public static final int wideCharWidth;
    public static final String[] labels =
        { "初入江湖", "再征沙场", "关于", "帮助", "卸甲归田" };
    public static final int mediumAscent = mediumFont.getHeight() - 1;
    public static final int mediumWideWidth;
    public static final String[] hints =
        { "主菜单操作：", "方向键：移动选项", "左软键：确定", "右软键：返回", "游戏操作：",
            "2,4,6,8键及方向键：", "四方向移动", "5键：攻击和对话", "左软键：游戏菜单" };
    public static final int largeAscent = largeFont.getHeight() - 1;
    public static final int largeWideWidth;
    public static final int textTop;
    private static final int baseline;

    static {
        screenSize[3] = 480;
        screenSize[4] = 320;

        wideCharWidth = smallFont.stringWidth("宽");
        baseline = smallFont.getBaselinePosition();
        // Static initializers run in source order, so smallAscent is already set here; baseline 14
        // and smallAscent 15 give 14 - 7 = 7.
        textTop = baseline - (smallAscent >> 1);
        mediumWideWidth = mediumFont.stringWidth("宽");
        largeWideWidth = largeFont.stringWidth("宽");
    }
}
