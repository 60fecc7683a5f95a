/*
 * Splits a string into display lines and paints them inside bounds, with either the shared custom
 * painter or the engine font chosen by fontId. setText ends a line at each '|' and wherever the
 * next character would push the running width past bounds.width. In paged mode it also works out
 * how many lines fit in bounds.height. paint then draws the lines as a static block, as one line
 * that slides back and forth when wider than bounds, or one page at a time. setText reads
 * singleLine, scrolling, useCustomFont, fontId and bounds, so set them first.
 */
package android.pay.core;

import platform.ui.Graphics;

public final class TextBox extends Widget {

	
	public String[] lines;		

	private String hint = "";	
	public int lineCount;						
	boolean scrolling = false;			
	boolean singleLine = false;			


	public int textWidth = 0;			
	public int pageIndex = 0;			
	public int pageCount = 0;			
	int linesPerPage;			

	public String text;					


	public boolean useCustomFont;		

	public static int pageCapacity = 15;						

	public String[] wrappedLines = null;		
	byte fontId;								
	/**
	 * Read during field initialization, before the constructor body runs, so a null shared painter
	 * switches the box onto the useWrap path.
	 */
	public Painter font = Game.painter;				

	public boolean useWrap;						

	public TextBox() {
		super();
		if (font == null)
			useWrap = true;

		bounds = new Rect();
		align = 3;
		visible = true;
		textColor = -1;
		lineCount = 0;
	}

	@Override
	public final void paint(Graphics g) {
		if (!visible)
			return;

		
		if (useWrap) { 
			Game.drawLines(g, wrappedLines, bounds, textColor, align);
			return;
		} 
		if (text == null || text == "")
			return;
		int oldColor = 0;

		int mode = align;

		// textColor, if set, replaces the painter's color until the end, where the old one is
		// restored, so no return may be added between here and there.
		if (textColor != -1) {
			oldColor = font.getColor();
			font.setColor(textColor);
		}

		if (!scrolling && !singleLine) { 
			// Stops at the first empty slot; lines holds pageCapacity entries, or more for a longer text.
			for (int i = 0; i < lines.length && lines[i] != null
					&& i <= lineCount; ++i) {
				
				if (useCustomFont) {
					if (align != 3)
						font.drawString(g, lines[i], bounds.x, bounds.y + font.getLineHeight()
								* i);
					else {
						// 居中显示
						int tw = ((bounds.width - Painter
								.stringWidth(lines[i]))  / 2);
						tw += bounds.x;

						// Centers the whole block vertically: with height 100, line height 20 and
						// lineCount 3, the first line starts 20 below bounds.y.
						int th = (bounds.height - font.getLineHeight() * lineCount)  / 2;
						th += bounds.y;

						font.drawString(g, lines[i], tw, th
								+ font.getLineHeight() * i);
					}
					
				} else { 
					int tw = Engine.charWidth(fontId) * lines[i].length();
					int th = Engine.lineHeight(fontId);

					// Mode 20 draws from the top-left of bounds. Mode 3 centers each line across
					// the width and one line height down the middle, then steps each line down by
					// its index. Any other mode draws from the screen origin, not from bounds.
					if (mode == 20) {
						tw = bounds.x;
						th = bounds.y;
					} else if (mode == 3) {
						tw = (bounds.width - tw)  / 2;
						tw += bounds.x;
						th = (bounds.height - th) / 2;
						th += bounds.y;
					} else {
						tw = 0;
						th = 0;
					}
					Engine.drawString(lines[i], fontId, tw, th
							+ Engine.lineHeight(fontId) * i, g);
				}

				
				
			}
		} else if (!scrolling && singleLine) { 
			g.setClip(bounds.x, bounds.y, bounds.width, bounds.height + 20);

			if (useCustomFont) {
				
				font.drawString(g, lines[0], bounds.x + scrollOffset, bounds.y);
			} else {
				Engine.drawString(lines[0], fontId, bounds.x + scrollOffset, bounds.y, g);
			}

			// 文字超出宽度时来回滚动
			if (textWidth > bounds.width) {
				int limit = textWidth - bounds.width;

				// The two tests reduce to scrollOffset < -limit or scrollOffset > limit, checked
				// before the step, so the offset overshoots by one step: textWidth 130 in width
				// 100 gives limit 30 and offsets between -33 and 33, moving 3 pixels per paint.
				if (bounds.x + scrollOffset < bounds.x - limit ||
						bounds.right + scrollOffset > (bounds.right + limit)) scrollDirection = -scrollDirection;
				scrollOffset += scrollDirection * 3;
			}

			g.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		} else {
			
			for (int i = pageIndex * linesPerPage, j = 0; i < (pageIndex * linesPerPage)
					+ linesPerPage && i < lines.length; ++i, ++j) {
				if (lines[i] != null && i <= lineCount) {
					if (useCustomFont)
						font.drawString(g, lines[i], bounds.x, bounds.y
								+ font.getLineHeight() * j);
					else
						Engine.drawString(lines[i], fontId, bounds.x, bounds.y
								+ Engine.lineHeight(fontId) * j, g);
				}
			}
		}

		if (textColor != -1)
			font.setColor(oldColor);
	} 


	public int scrollDirection = -1;		
	public short scrollOffset = 0;		

	/**
	 * Each call discards the previous lines and starts a fresh array of pageCapacity slots, or one
	 * slot per character of a longer text, as each character closes at most one line.
	 */
	public final void setText(String s) {
		lineCount = 0;

		this.text = s;
		lines = new String[Math.max(pageCapacity, s == null ? 0 : s.length())];

		if (useWrap) {
			wrappedLines = Game.wrapText(text, Game.textFont, Game.screenWidth - 10);
		} else {
			
			String pszStr = text;
			if (pszStr == null)
				return;
			int nLineNo = 0;
			int nBufOff = 0;
			int nWriteOff = 0; 
			int lineWidth = 0; 

			// '|' 为换行符，超出宽度时自动换行
			if (!singleLine)
				for (int i = 0; i < pszStr.length(); i++) {
					// The last character closes the final line including itself. For "ab|cd" the
					// '|' at index 2 stores "ab" and moves the start to 3, then the final 'd'
					// stores "cd", leaving lineCount 2.
					if (pszStr.charAt(i) == '|' || i == pszStr.length() - 1) {
						if (i == pszStr.length() - 1) 
						{
							nWriteOff += 1;
							lines[nLineNo] = pszStr.substring(nBufOff, nWriteOff);
							nBufOff = nWriteOff + 1;
						} else {
							lines[nLineNo] = pszStr.substring(nBufOff, nWriteOff);
							nBufOff = nWriteOff + 1;
						}
						lineCount += 1;
						lineWidth = 0;
						nLineNo++;
					} else {
						
						int curWidth;
						if (useCustomFont)
							curWidth = font.charWidth(pszStr, i);
						else
							curWidth = Engine.charWidth(fontId);

						// On overflow the pending line ends before the current character, which
						// becomes the first character of the next line and seeds its width.
						if ((lineWidth + curWidth) > bounds.width) {
							lines[nLineNo] = pszStr.substring(nBufOff, nWriteOff);
							nBufOff = nWriteOff;
							nLineNo++;
							lineCount += 1;
							lineWidth = curWidth;
						} else {
							lineWidth += curWidth;
						}
					}

					nWriteOff++;
				}
			else {
				
				lines[0] = pszStr;
				lineCount = 1;
				if (useCustomFont && font != null)
					textWidth = font.stringWidth(pszStr);
				else
					textWidth = Engine.charWidth(fontId) * pszStr.length();

				scrollDirection = -1;
				scrollOffset = 0;
			}

			// linesPerPage is the number of lines stacked before the first overflow. With
			// bounds.height 50 and line height 20 the third line overflows, giving linesPerPage 2
			// and pageCount 2.
			if (scrolling && !singleLine) {
				int page = 1;
				int nTextHeight = 0;
				int nLines = 0;
				boolean flag = false;
				for (int i = 0; i < lines.length
						&& lines[i] != null; i++) {
					if (useCustomFont) {
						if ((nTextHeight + font.getLineHeight()) > bounds.height) {
							page += 1;
							pageCount = page;
							nTextHeight = 0;
							flag = true;
						}
					} else {
						if ((nTextHeight + Engine.lineHeight(fontId)) > bounds.height) {
							page += 1;
							pageCount = page;
							nTextHeight = 0;
							flag = true;
						}
					}
					if (useCustomFont)
						nTextHeight += font.getLineHeight();
					else
						nTextHeight += Engine.lineHeight(fontId);
					if (!flag) {
						nLines++;
						linesPerPage = nLines;
					}
					if (i != lines.length - 1 && lines[i + 1] == null)
						break;
				}
			}
		}
	}
}
