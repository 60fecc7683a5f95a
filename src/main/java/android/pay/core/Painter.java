/*
 * Draws and measures text in Game.textFont with a stored colour. drawString sets that colour on
 * the Graphics on every call, so it overrides whatever the Graphics held, and color is 0 until
 * setColor is called.
 */
package android.pay.core;

import platform.ui.Graphics;

// Text painter in Game.textFont with its own colour (TextBox's custom-font path).
public class Painter {
	int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	// Top-left of the text at x,y.
	public void drawString(Graphics g, String s, int x, int y) {
		g.setColor(color);
		g.setFont(Game.textFont);
		g.drawString(s, x, y, 20);
	}

	public int getLineHeight() {
		return Game.textFont.getHeight();
	}

	public int charWidth(String s, int index) {
		return Game.textFont.charWidth(s.charAt(index));
	}

	public static int stringWidth(String s) {
		return Game.textFont.stringWidth(s);
	}
}
