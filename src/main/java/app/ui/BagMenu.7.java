package app.ui;

import engine.graphics.Graphics;
import engine.graphics.Sprite;
import java.util.Enumeration;
import java.util.Vector;
import ui.FontSet;

public final class BagMenu {
	private static final String[] heroKeys;
	public static final String[] categoryTitles;

	private static int[] gridCells;
	public static int state;
	public static int hotkeyPage;
	private static int lastIndex;
	private static int cursorX = 0;
	public static boolean optionMenuOpen;
	public static boolean subMenuOpen;
	public static boolean tipOpen;
	public static boolean noticeOpen;
	public static byte[] currentTileBytes;
	public static byte flagByte;
	public static byte itemSlot;
	public static byte[] currentFrames;
	private static int animStep;
	private static int animTimer;
	private static int[] currentRect;
	public static Sprite[] sprites;
	public static int counter;
	private static boolean battleMode;
	private static boolean bagOpen;
	private static int[] bagScrollState;
	private static int[][] bagCellRects;
	private static short[] bagItemIds;
	private static Item activePanel;
	private static String titleText;
	private static String helpText;
	private static String exitText;
	private static int selectedIndex;
	private static int pageIndex;
	public static boolean inHelp;

	private static byte[] actionCursor;
	private static int categoryIndex;
	private static String[] actionLabels;
	public static int[] counts;
	private static final short[] iconIds;
	private static boolean hasSavedGame;
	private static String[] itemLabels;
	private static Character currentHero;
	private static boolean dialogOpen;
	private static boolean confirmed;
	private static String confirmText;
	public static byte[] activeTab;
	private static byte[] itemCursor;
	private static int[] listScrollState;
	private static int creditsScrollY;
	public static Vector[] itemLists;
	public static Vector[][] itemListsByTab;
	private static short[][] categoryIcons;
	private static String[][] categoryNames;
	private static Vector[] categoryItems;
	public static byte[] colorBytes;
	public static byte[][] byteRows;
	public static byte[][][] byteGrid;
	
	private static final void drawHelpText(Graphics g) {
	    g.drawImage(Game.helpPanelImage, 240, 160, 3);
	    g.drawImage(Game.helpTitleImage, 243, 20, 3);
	    g.drawImage(Game.helpCornerImage, 450, 290, 3);
	    g.setColor(16777215);
	    // The text moves 3 pixels left every frame. '&' separates the lines of the text, and the
	    // item descriptions below use the same separator.
	    int textWidth = drawScrollingText(g, "菜单中各选项均可实现触摸功能&游戏中点击主角周围：移动主角&点击屏幕右上角：使用聚灵石收妖&点击屏幕右边 属性 ：查看属性菜单&点击屏幕左下角 系统 ：调出游戏菜单&点击屏幕右下角 商店 ：进入商店&对话屏中，点击屏幕任意位置进行对话", creditsScrollY -= 3, counts, 20);
	    // restart the scroll once the text has fully left the area
	    if (-creditsScrollY > textWidth) {
	        creditsScrollY = counts[4];
	    }
	}
	
	public static final int[][] layoutFor(int id) { return getFrameTable(id); }
	
	// pager: [0] = cursor, [1] = entry count, [2] = 0 for vertical, 1 for horizontal; returns -1 on confirm, -2 on back
	private static int pollDirection(byte[] pager) {
		int result = 0;
		if (pager[1] > 0) {
			if (pager[2] == 0 && Input.isPressed(4) || pager[2] == 1 && Input.isPressed(1)) {
				// For a horizontal pager, cursorX becomes 0 when moving left from any entry up to
				// pager[1] - 6. It becomes 1 when moving left from entry 0, which wraps to the
				// last entry. With 6 or fewer entries, both tests pass at entry 0, and the later
				// one wins.
				if (pager[0] <= pager[1] - 6 && pager[2] == 1 && Input.isPressed(1)) cursorX = 0;
				if (pager[0] == 0 && pager[2] == 1 && Input.isPressed(1)) cursorX = 1;
				pager[0] = --pager[0] < 0 ? (byte)(pager[1] - 1) : pager[0];
				// Entry 2 is never selectable while Game.menuMode is 2. The cursor steps over it
				// in the direction of travel.
				if (pager[0] == 2 && Game.menuMode == 2) pager[0]--;
			}
			if (pager[2] == 0 && Input.isPressed(8) || pager[2] == 1 && Input.isPressed(2)) {
				// Moving right from either of the last two entries sets cursorX to 1. Moving right
				// from the last entry then overrides that with 0, because it wraps to entry 0.
				if (pager[0] >= pager[1] - 2 && pager[2] == 1 && Input.isPressed(2)) cursorX = 1;
				if (pager[0] == pager[1] - 1 && pager[2] == 1 && Input.isPressed(2)) cursorX = 0;
				pager[0] = ++pager[0] > pager[1] - 1 ? (byte)0 : pager[0];
				if (pager[0] == 2 && Game.menuMode == 2) pager[0]++;
			}
		}
		// Confirm is tested first, so it wins if confirm and back are both pressed. Any other
		// frame returns 0.
		if (Input.isPressed(327680)) { result = -1; } else if (Input.isPressed(655360)) result = -2;
		return result;
	}
	
	// returns to the previous page on the page stack
	public static void popPage() {
		// The page being left is kept in hotkeyPage.
		hotkeyPage = state;
		// An empty stack gives state -1. lastIndex is clamped at -1 so repeated pops cannot drive
		// it further negative.
		if (--lastIndex >= 0) {
			state = gridCells[lastIndex];
		} else {
			state = -1;
			if (lastIndex < -1) lastIndex = -1;
		}
	}

	private static void drawTip(Graphics g) {
		drawMessageBox(g, titleText, helpText, exitText, selectedIndex, pageIndex);
	}
	
	public static void touchPage() { int state1 = state; }
	
	
	
	private static void drawBagPanel(Graphics g) {
		int[][] rects = getFrameTable(66304);
		if (itemListsByTab[flagByte][itemSlot].size() > 0) {
			String key = (String) itemListsByTab[flagByte][itemSlot].elementAt(currentTileBytes[0]);
			Character.bagItems.get(key);
		}
		drawPanel(g, 66304);
		currentRect = rects[13];
		int[][] rects1 = getFrameTable(66304);
		for (int index = 0; index < Game.partySize; index++) {
			Character hero = (Character)Game.getActor(Game.partyKeys[index]);
			short iconId = Game.heroIconIds[hero.stats[0]];
			currentRect = rects1[index];
			if (activeTab[0] == index) {
				drawSpriteAtRect(g, 2055, currentRect);
				int[] rects2 = computeSubRect(rects1[12], 65);
				if (hero != null) {
					Painter painter = hero.getAnimation2();
					if (painter != null) painter.draw(g, 5, iconIds, rects2[0], rects2[1] + 10);
				}
			} else {
				drawSpriteAtRect(g, 2056, currentRect);
			}
			// Each hero has two icons. The second uses the id plus 256 and is drawn three rects
			// further on, in rects 3 to 5.
			drawSpriteAtRect(g, (int)iconId + 0, rects1[index]);
			drawSpriteAtRect(g, (int)iconId + 256, rects1[index + 3]);
		}
		// colorBytes[1] is the number of equipment slots shown. colorBytes[0] is the highlighted
		// one.
		for (int index = 0; index < colorBytes[1]; index++) {
			currentRect = rects1[index + 6];
			if (index == colorBytes[0]) {
				drawSpriteAtRect(g, 66307, currentRect);
			} else {
				drawSpriteAtRect(g, 66306, currentRect);
			}
			int index2 = -1;
			// Only slots 0 to 4 map to equipSlots. Further slots get a frame but no item icon.
			switch(index) {
			case 0:
				index2 = 0;
				break;
			case 1:
				index2 = 1;
				break;
			case 2:
				index2 = 2;
				break;
			case 3:
				index2 = 3;
				break;
			case 4:
				index2 = 4;
				break;
			default:
				break;
			}
			if(index2 != -1) {
				String[] keys = new String[1];
				keys[0] = String.valueOf(currentHero.equipSlots[index2]);
				Item item = (Item) Character.bagItems.get(keys[0]);
				if (item != null) {
					Game.drawIcon(g, (byte)2, item.getAttr0(), currentRect[1] + (currentRect[3] >> 1), currentRect[2] + (currentRect[4] >> 1), null);
				}
			}
		}
		currentRect = rects1[11];
		g.setColor(16777215);
		Item panelItem;
		if (bagOpen) {
			panelItem = activePanel;
		} else {
			// A negative equipSlots value means the slot is empty, and the panel then shows "空".
			int equipped = currentHero.equipSlots[itemSlot];
			if (equipped >= 0) {
				panelItem = (Item) Character.bagItems.get(String.valueOf(equipped));
			} else {
				panelItem = null;
			}
		}
		if (panelItem != null) {
			int textWidth = drawScrollingText(g, (new StringBuilder()).append(panelItem.getName()).append((char) 38).append(panelItem.getDesc()).toString(), animStep, currentRect, 20);
			// The text scrolls only when it is wider than currentRect[4]. It starts only after
			// animTimer has counted down below zero. handleInput sets animTimer to 10, which gives
			// 11 frames of rest before the first step.
			if (textWidth > currentRect[4] && animTimer-- < 0) {
				animStep -= 3;
			}
			if (-animStep > textWidth) {
				animStep = currentRect[3];
			}
		} else {
			g.setColor(16777215);
			drawTextInRect(g, "空", currentRect, 65);
		}
		if (bagOpen) {
			int[][] rects2 = getFrameTable(66305);
			drawPanel(g, 66305);
			drawScrollShortList(g, bagScrollState, bagCellRects, bagItemIds, null);
			// Cursor and total are divided by bagScrollState[4] to give the page of the cursor and
			// the page count for the progress bar.
			int index = bagScrollState[0] / bagScrollState[4];
			drawProgressBar(g, bagScrollState[1] / bagScrollState[4], index, rects2[12]);
			if (panelItem != null) {
				int[] rects3 = getFrameTable(66305)[17];
				drawScrollingText(g, (new StringBuilder()).append(panelItem.getName()).append((char) 38).append(panelItem.getDesc()).toString(), 0, rects3, 20);
			}
			if (battleMode) {
				drawTip(g);
			}
		}
		if (dialogOpen) {
			drawTip(g);
		}
	}

	private static final void resetHelpScroll() {
		creditsScrollY = counts[4];
	}

	private static final void drawStoragePanel(Graphics g) {
		Item item = null;
		// The grid can hold more cells than there are items. A cursor past the end of the list
		// leaves item null.
		if (categoryItems[categoryIndex].size() > 0 && listScrollState[0] < categoryItems[categoryIndex].size()) {
			item = Character.findItem((String) categoryItems[categoryIndex].elementAt(listScrollState[0]));
		}
		int[][] rects = getFrameTable(66560);
		drawPanel(g, 66560);
		for (int index = 4; index <= 18; index++) {
			currentRect = rects[index];
			drawSpriteAtRect(g, 66562, currentRect);
		}
		currentRect = rects[1];
		TextDrawer.drawInRect(g, String.valueOf(Game.players[0].getMoney()), currentRect, false);
		int[][] cells = { rects[4], rects[5], rects[6], rects[7], rects[8], rects[9], rects[10], rects[11], rects[12],
				rects[13], rects[14], rects[15], rects[16], rects[17], rects[18] };
		currentRect = rects[21];
		drawScrollShortList(g, listScrollState, cells, categoryIcons[categoryIndex], categoryNames[categoryIndex]);
		int index = listScrollState[0] / listScrollState[4];
		drawProgressBar(g, listScrollState[1] / listScrollState[4], index, rects[21]);
		currentRect = rects[2];
		g.setColor(16777215);
		if (item != null) {
			int textWidth = drawScrollingText(g, (new StringBuilder()).append(item.getName()).append((char) 38).append(item.getInfo()).toString(), animStep,
					new int[] { currentRect[0], currentRect[1], currentRect[2] + 5, currentRect[3], currentRect[4] }, 20);
			// Unlike the other panels, this text scrolls 2 pixels every frame with no start delay.
			if (-(animStep -= 2) > textWidth) {
				animStep = currentRect[3];
			}
		} else {
			g.setColor(16777215);
			drawTextInRect(g, "空", currentRect, 65);
		}
		currentRect = rects[24];
		String title = categoryTitles[categoryIndex];
		int left = currentRect[1];
		// The title is centred horizontally in rect 24 and vertically by FontSet.height.
		int centerX = currentRect[3] / 2 + left;
		int top = currentRect[2];
		TextDrawer.drawString(g, title, centerX, (currentRect[4] - FontSet.height) / 2 + top, 17, 16777215, 0);
		// Overlays are drawn in this order, so later ones cover earlier ones. The notice tip is
		// always on top.
		if (optionMenuOpen) {
			drawOptionMenu(g, actionCursor, actionLabels);
		}
		if (subMenuOpen) {
			drawSubMenu(g, itemCursor, itemLabels);
		}
		if (dialogOpen) {
			drawTip(g);
		}
		if (tipOpen) {
			drawTip(g);
		}
		if (confirmed) {
			getFrameTable(66561);
			int[] textRect = getFrameTable(196610)[0];
			int[] leftRect = getFrameTable(196610)[1];
			int[] rightRect = getFrameTable(196610)[2];
			drawConfirmDialog(g, confirmText, "确定", null, textRect, leftRect, rightRect);
		}
		if (noticeOpen) {
			drawTip(g);
		}
	}

	// sorts the bag items into per-hero, per-slot lists; items the hero has equipped come first
	private static final void buildItemLists() {
		// There is one bucket per hero for each of the five equipment slots. itemListsByTab must
		// not have more rows than Game.partySize, or the copy below indexes past the buckets.
		Vector[] buckets = new Vector[Game.partySize];
		Vector[] buckets1 = new Vector[Game.partySize];
		Vector[] buckets2 = new Vector[Game.partySize];
		Vector[] buckets3 = new Vector[Game.partySize];
		Vector[] buckets4 = new Vector[Game.partySize];
		for (int index = 0; index < buckets.length; index++) {
			buckets[index] = new Vector();
		}
		for (int index = 0; index < buckets1.length; index++) {
			buckets1[index] = new Vector();
		}
		for (int index = 0; index < buckets2.length; index++) {
			buckets2[index] = new Vector();
		}
		for (int index = 0; index < buckets3.length; index++) {
			buckets3[index] = new Vector();
		}
		for (int index = 0; index < buckets4.length; index++) {
			buckets4[index] = new Vector();
		}
		Enumeration keys = Character.bagItems.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Item item = (Item) Character.bagItems.get(key);
			for (int index = 0; index < Game.partySize; index++) {
				Character hero = (Character)Game.getActor(Game.partyKeys[index]);
				// An item is listed for a hero only if canUse accepts the hero's vitals[25]. If
				// containsPointer holds for the item, the hero must also pass hasItemPointer.
				if (item.canUse(hero.vitals[25]) && (!containsPointer(item) || hasItemPointer(hero, item))) {
					// getAttr2 picks the slot list. Values other than 0 to 4 leave the item out of
					// every list.
					switch (item.getAttr2()) {
					case 0:
						// The item that matches the hero's equipped value goes to the front. All
						// others keep the enumeration order of bagItems.
						if (hero.equipSlots[0] == item.getFlags()) {
							buckets[index].insertElementAt(key, 0);
							break;
						} else {
							buckets[index].addElement(key);
							break;
						}
					case 1:
						if (hero.equipSlots[1] == item.getFlags()) {
							buckets1[index].insertElementAt(key, 0);
							break;
						} else {
							buckets1[index].addElement(key);
							break;
						}
					case 2:
						if (hero.equipSlots[2] == item.getFlags()) {
							buckets2[index].insertElementAt(key, 0);
							break;
						} else {
							buckets2[index].addElement(key);
							break;
						}
					case 3:
						if (hero.equipSlots[3] == item.getFlags()) {
							buckets3[index].insertElementAt(key, 0);
							break;
						} else {
							buckets3[index].addElement(key);
							break;
						}
					case 4:
						if (hero.equipSlots[4] == item.getFlags()) {
							buckets4[index].insertElementAt(key, 0);
							break;
						} else {
							buckets4[index].addElement(key);
							break;
						}
					default:
						break;
					}
				}
			}
		}
		for (int index = 0; index < itemListsByTab.length; index++) {
			for (int index2 = 0; index2 < itemListsByTab[index].length; index2++) {
				switch (index2) {
				case 0:
					itemListsByTab[index][index2] = buckets[index];
					break;
				case 1:
					itemListsByTab[index][index2] = buckets1[index];
					break;
				case 2:
					itemListsByTab[index][index2] = buckets2[index];
					break;
				case 3:
					itemListsByTab[index][index2] = buckets3[index];
					break;
				case 4:
					itemListsByTab[index][index2] = buckets4[index];
					break;
				// Tab columns past 4 keep their previous lists.
				default:
					break;
				}
			}
		}
	}
	
	private static final void drawItemPanel(Graphics g) {
		Item item = null;
		int[][] rects = getFrameTable(66816);
		drawPanel(g, 66816);
		for (int index = 0; index < Game.partySize; index++) {
			Character hero = (Character)Game.getActor(Game.partyKeys[index]);
			int iconId = Game.heroIconIds[hero.stats[0]];
			currentRect = rects[index + 1];
			if (activeTab[0] == index) {
				drawSpriteAtRect(g, 2055, currentRect);
			} else {
				drawSpriteAtRect(g, 2056, currentRect);
			}
			drawSpriteAtRect(g, iconId + 0, rects[index + 1]);
			iconId += 256;
			drawSpriteAtRect(g, iconId, rects[index + 4]);
		}
		Vector slots = itemLists[activeTab[0]];
		// Six slot rects, 7 to 12, are drawn. Each list entry is a skills index stored as a
		// string.
		for (int index = 0; index < 6; index++) {
			currentRect = rects[index + 7];
			if (index < slots.size()) {
				if (currentFrames[0] == index) {
					drawSpriteAtRect(g, 66817, currentRect);
				}
				Item item2 = currentHero.skills[Integer.parseInt((String)slots.elementAt(index))];
				int[] rects1 = computeSubRect(currentRect, 3);
				Game.drawIcon(g, (byte)2, item2.getAttr0(), rects1[0], rects1[1], null);
			}
		}
		currentRect = rects[0];
		g.setColor(16777215);
		if (slots.size() > 0) {
			item = currentHero.skills[Integer.parseInt((String)slots.elementAt(currentFrames[0]))];
		}
		if (item != null) {
			// A count of 0 shows "not learned" (未习得); any other count shows "learned" (已习得).
			String learned = item.getCount() == 0 ? "未习得" : "已习得";
			String learnedSuffix = (new StringBuilder()).append(learned).append("&").toString();
			int textWidth = drawScrollingText(g, (new StringBuilder()).append(item.getName()).append((char) 38).append(learnedSuffix).append(item.getDesc()).toString(), animStep, currentRect, 20);
			if (textWidth > currentRect[4] && animTimer-- < 0) {
				animStep -= 3;
			}
			if (-animStep > textWidth) {
				// This panel restarts the scroll from currentRect[4], while the others restart
				// from currentRect[3].
				animStep = currentRect[4];
			}
		} else {
			drawTextInRect(g, "空", currentRect, 65);
		}
	}

	private static void handleInput() {
		// An open message dialog takes all input first. The bag list comes next, and the slot grid
		// comes last.
		if (dialogOpen) {
			if (Input.isPressed(327680)) { dialogOpen = false; }
		} else if (bagOpen) {
			// battleMode here means the "equipped" message is showing. Confirming it closes both
			// the message and the bag list.
			if (battleMode) {
				if (Input.isPressed(327680)) {
					Input.reset();
					battleMode = false;
					bagOpen = false;
				}
			} else {
				if (Input.isPressed(655360)) {
					Input.reset();
					bagOpen = false;
				}
				if (Input.isPressed(1) || Input.isPressed(2) || Input.isPressed(4) || Input.isPressed(8)) {
					animTimer = 10;
					animStep = 0;
				}
				int hit = handleMenuInput(bagScrollState);
				Item item;
				// The list has at least 24 cells, so the cursor can sit past the last item.
				// activePanel is then null, and confirm is ignored.
				if (bagScrollState[0] < itemListsByTab[flagByte][itemSlot].size()) {
					String key = (String) itemListsByTab[flagByte][itemSlot].elementAt(bagScrollState[0]);
					item = (Item) Character.bagItems.get(key);
				} else item = null;
				activePanel = item;
				if (hit == -1 && bagScrollState[0] < itemListsByTab[flagByte][itemSlot].size()) {
					int itemId = item.getFlags();
					// number of party members that already wear this item
					int count = 0;
					for (int index = 0; index < Game.partySize; index++) {
						Character hero = (Character)Game.getActor(Game.partyKeys[index]);
						if (hero.equipSlots[0] == itemId || hero.equipSlots[1] == itemId || hero.equipSlots[2] == itemId || hero.equipSlots[3] == itemId || hero.equipSlots[4] == itemId) {
							count++;
						}
					}
					// A free copy is left, so the item is equipped. When every owned copy is
					// already worn, confirm unequips the item from the current hero instead.
					if (count < item.getCount()) {
						if (currentHero.equip(item)) {
							battleMode = true;
							setTexts("装备" + item.getName() + "！", "确定", null);
							dialogOpen = false;
							return;
						}
						// Reaching here means equip refused. The message quotes getValueAt(2) as
						// the level needed.
						setTexts("等级不足，" + (int)item.getValueAt(2) + "级才可装备！", "确定", null);
						return;
					}
					currentHero.unequip(item);
					setTexts("卸下" + item.getName() + "！", "确定", null);
					return;
				}
			}
		} else {
			if (activeTab[1] > 0) {
				if (Input.isPressed(16)) {
					Input.reset();
					// Key 16 cycles through the party and wraps to hero 0.
					activeTab[0] = ++activeTab[0] > (activeTab[1] - 1) ? (byte)0 : activeTab[0];
				}
				currentHero = (Character)Game.getActor(Game.partyKeys[activeTab[0]]);
				flagByte = activeTab[0];
				// Each hero has their own slot row, but the selected slot index carries over when
				// switching heroes.
				byte savedTabIdx = colorBytes[0];
				colorBytes = byteRows[flagByte];
				colorBytes[0] = savedTabIdx;
				// Switching heroes also resets every slot list cursor of the new hero to 0.
				for (int index = 0; index < byteGrid[flagByte].length; index++) {
					byteGrid[flagByte][index][0] = 0;
				}
			}
			if (colorBytes[1] > 0) {
				// The tests run in sequence, so the first one can feed the second. With 5 slots,
				// key 4 maps 4→0, 3→2 and 2→1, and key 8 maps 0→4, 1→2 and 2→3.
				if (Input.isPressed(4)) {
					if (colorBytes[0] == colorBytes[1] - 1) colorBytes[0] = 0;
					if (colorBytes[0] == 3 || colorBytes[0] == 2) colorBytes[0]--;
				}
				if (Input.isPressed(8)) {
					if (colorBytes[0] == 0) colorBytes[0] = 4;
					if (colorBytes[0] == 1 || colorBytes[0] == 2) colorBytes[0]++;
				}
				// Key 1 maps 3→4 and 1→0. Key 2 maps 4→3 and 0→1. Slot 2 is left unchanged by both
				// keys.
				if (Input.isPressed(1)) {
					if (colorBytes[0] == 3) colorBytes[0] = 4;
					if (colorBytes[0] == 1) colorBytes[0] = 0;
				}
				if (Input.isPressed(2)) {
					if (colorBytes[0] == 4) colorBytes[0] = 3;
					if (colorBytes[0] == 0) colorBytes[0] = 1;
				}
			}
			if (!Input.isPressed(327680) && !Input.isPressed(655360)) { }
			// Any direction key reselects the slot, resets its list cursor and restarts the
			// description scroll.
			if (Input.isPressed(1) || Input.isPressed(2) || Input.isPressed(4) || Input.isPressed(8)) {
				Input.reset();
				itemSlot = colorBytes[0];
				currentTileBytes = byteGrid[flagByte][itemSlot];
				currentTileBytes[0] = 0;
				animTimer = 10;
				animStep = 0;
			}
			if (Input.isPressed(327680)) {
				Input.reset();
				if (itemListsByTab[flagByte][itemSlot].size() > 0) {
					buildItemLists();
					// at least 24 cells, otherwise rounded up to full rows of 6
					int index = 24;
					if (itemListsByTab[flagByte][itemSlot].size() > 24) {
						// For example, 25 items give (25 / 6 + 1) * 6 = 30 cells. 30 items give 36
						// cells, because an exact multiple still gains a row.
						index = (itemListsByTab[flagByte][itemSlot].size() / 6 + 1) * 6;
					}
					initRect(bagScrollState, index, 4);
					bagItemIds = new short[itemListsByTab[flagByte][itemSlot].size()];
					for (int index2 = 0; index2 < bagItemIds.length; index2++) {
						bagItemIds[index2] = -1;
					}
					Enumeration keys = itemListsByTab[flagByte][itemSlot].elements();
					int index2 = 0;
					while (keys.hasMoreElements()) {
						String key = (String) keys.nextElement();
						Item item = (Item) Character.bagItems.get(key);
						bagItemIds[index2] = item.getAttr0();
						index2++;
					}
					bagOpen = true;
					String key = (String) itemListsByTab[flagByte][itemSlot].elementAt(bagScrollState[0]);
					activePanel = (Item) Character.bagItems.get(key);
				} else {
					setTexts("没有可用的装备！", "确定", null);
				}
			} else if (Input.isPressed(655360)) {
				popPage();
				// Back pops the page stack before switching to mode 101.
				setMode(101);
			}
		}
	}

}
