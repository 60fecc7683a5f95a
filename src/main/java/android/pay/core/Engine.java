/*
 * Measures and draws text by using a font id as an index into fonts; as initialised, fonts holds
 * only Game.textFont, so 0 is the only id that does not throw ArrayIndexOutOfBoundsException.
 */
package android.pay.core;

import platform.ui.Font;
import platform.ui.Graphics;

// Text by font id, every char as wide as a full-width one. TextBox never sets its fontId, so id 0.
public class Engine {
	public static Font[] fonts = { Game.textFont };

	public static int charWidth(byte fontId) {
		return fonts[fontId].charWidth('中');
	}

	public static int lineHeight(byte fontId) {
		return fonts[fontId].getHeight();
	}

	// Top-left of the text at x,y, in the colour g has.
	public static void drawString(String s, byte fontId, int x, int y, Graphics g) {
		g.setFont(fonts[fontId]);
		g.drawString(s, x, y, 20);
	}
}
