/*
 * Holds the shared screen size and text font, and turns a string into drawable lines. wrapText
 * splits on '|' and then breaks each part by measured width; drawLines stacks the lines one font
 * height apart, optionally centring the block and each line.
 */
package android.pay.core;

import java.util.ArrayList;

import platform.ui.Font;
import platform.ui.Graphics;

// 付费界面的公用数据: screen size, text font, line wrapping and drawing.
public class Game {
	// Null: a TextBox wraps its text with textFont and draws it through drawLines.
	public static Painter painter;
	public static Font textFont = Font.getFont(0, 0, 0);
	public static int screenWidth = 480, screenHeight = 320;

	// Lines top-left in bounds (align 20) or centred as a block (align 3); textColor, if not
	// -1, is the colour.
	public static void drawLines(Graphics g, String[] lines, Rect bounds, int textColor, int align) {
		if (lines == null)
			return;
		int h = textFont.getHeight();
		int y = bounds.y;
		// Worked example: height 270, line height 20 and 3 lines give an offset of (270 - 60) / 2
		// = 105; a block taller than bounds gives a negative offset and starts above bounds.y.
		if (align == 3)
			y += (bounds.height - h * lines.length) / 2;
		if (textColor != -1)
			g.setColor(textColor);
		g.setFont(textFont);
		for (int i = 0; i < lines.length; i++) {
			int x = bounds.x;
			if (align == 3)
				x += (bounds.width - textFont.stringWidth(lines[i])) / 2;
			g.drawString(lines[i], x, y + h * i, 20);
		}
	}

	// '|' breaks a line; a line wider than maxWidth breaks before the char that overflows it.
	public static String[] wrapText(String text, Font font, int maxWidth) {
		ArrayList<String> lines = new ArrayList<String>();
		for (String part : text.split("\\|", -1)) {
			int start = 0;
			for (int i = start + 1; i <= part.length(); i++) {
				// The i - 1 > start test keeps at least one char per line, so a lone char wider
				// than maxWidth still moves on; if "ab" fits and "abc" does not, "ab" is added and
				// start moves to c.
				if (i - 1 > start && font.stringWidth(part.substring(start, i)) > maxWidth) {
					lines.add(part.substring(start, i - 1));
					start = i - 1;
				}
			}
			lines.add(part.substring(start));
		}
		return lines.toArray(new String[0]);
	}
}
