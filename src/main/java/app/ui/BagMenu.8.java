package app.ui;

import ui.FontSet;
import platform.ui.Graphics;
import platform.ui.Sprite;
import java.util.Enumeration;
import java.util.Vector;

// Drawing and list-building code for the smelting, main menu, quest list, status and purchase screens.
// The layout, drawing and pager helpers called below are declared in other parts of this class.
public final class BagMenu {

	public static boolean active;
	public static String[][] menuLabels;
	public static String[] labels;
	public static int[] colIndexes;
	public static int count;
	public static Sprite[] sprites;
	private static short[][] categoryIcons;
	private static String[][] categoryNames;
	private static Vector[] categoryItems;
	private static Fighter currentHero;
	private static boolean dialogOpen;
	/** 显示主菜单确认对话框 */
	private static boolean confirmReturnMenu;
	private static boolean inTutorial;
	/** 主标签列表 */
	private static String[] labelNames;
	private static String[][] itemNames;
	private static int cooldown;
	private static int level;
	private static boolean hasWeapon;
	private static boolean hasArmor;
	private static boolean failShown;
	private static boolean hasHelmet;
	private static boolean hasRing;
	private static boolean confirming;
	private static String[] itemNames2;
	private static String[] itemPrices;
	private static int[] itemIndexes;
	private static int questIndex;
	private static int[] npcStates;
	private static int mapHeight;
	private static GameEntry craftItem;
	private static int count2;
	public static int counter;
	public static int hotkeyPage;
	public static boolean inBattle;
	public static boolean clickPending;
	public static final int[] colorTable;
	private static int[] currentRect;
	public static boolean confirmed;
	public static int[] counts;
	public static byte[] stateBytes;
	public static byte[] questPager;
	public static byte[] pixelBytes;
	public static String[][] lockedRows;
	public static String[] chapterNames;
	public static boolean finished;
	public static byte[] chapterPager;
	private static byte[] itemPager;
	private static int blinkFrame;
	private static int actionCount;
	private static final String[] menuLabels2;
	private static byte[] menuCursor;
	private static final String[] actionNames;
	private static byte[] statsCursor;

	private static final void buildCategories() {
		Vector allItems = new Vector();
		Vector kind0Items = new Vector();
		Vector kind1Items = new Vector();
		Vector kind2Items = new Vector();
		Vector kind3Items = new Vector();
		Vector kind4Items = new Vector();
		Vector equippedGear = new Vector();
		Vector equippedKind4 = new Vector();
		Enumeration bagKeys = Fighter.bagItems.keys();

		GameEntry entry;
		short kind;
		while(bagKeys.hasMoreElements()) {
			String key = (String)bagKeys.nextElement();
			entry = (GameEntry)Fighter.bagItems.get(key);
			kind = entry.getAttr2();
			// Bag entries for which containsPointer holds are left out of every category. Equipped
			// entries below are never filtered.
			if(!containsPointer(entry)) {
				allItems.addElement(key);
				switch(kind) {
				case 0:
					kind0Items.addElement(key);
					break;
				case 1:
					kind1Items.addElement(key);
					break;
				case 2:
					kind2Items.addElement(key);
					break;
				case 3:
					kind3Items.addElement(key);
					break;
				case 4:
					kind4Items.addElement(key);
				}
			}
		}

		Enumeration equippedKeys = Fighter.equippedItems.keys();

		while(equippedKeys.hasMoreElements()) {
			String key = (String)equippedKeys.nextElement();
			allItems.addElement(key);
			kind = ((GameEntry)Fighter.equippedItems.get(key)).getAttr2();
			if(kind == 0 || kind == 3 || kind == 2) {
				equippedGear.addElement(key);
			} else if(kind == 4) {
				equippedKind4.addElement(key);
			}
		}

		// The array order fixes the category index: 0 all, 1 to 5 bag kinds 0 to 4, 6 equipped
		// kinds 0, 2 and 3, 7 equipped kind 4. Bag items of any other kind appear only in category
		// 0.
		categoryItems = new Vector[]{allItems, kind0Items, kind1Items, kind2Items, kind3Items, kind4Items, equippedGear, equippedKind4};
		categoryIcons = new short[categoryItems.length][];
		categoryNames = new String[categoryItems.length][];

		for(int category = 0; category < categoryItems.length; ++category) {
			Vector keys = categoryItems[category];
			categoryIcons[category] = new short[keys.size()];
			categoryNames[category] = new String[keys.size()];

			for(int i = 0; i < keys.size(); ++i) {
				// Every key, equipped ones included, must resolve through findItem, or the next
				// line throws NullPointerException.
				entry = Fighter.findItem((String)keys.elementAt(i));
				categoryIcons[category][i] = entry.getAttr0();
				// Kind 1 entries get a stack label such as "*3". A null name means no label.
				if(entry.getKind() == 1) {
					categoryNames[category][i] = "*" + entry.getCount();
				} else {
					categoryNames[category][i] = null;
				}
			}
		}

	}

	private static void drawShop(Graphics g) {
		int[][] layout = layoutFor(67328);
		BagMenu.drawPanel(g, 67328);
		BagMenu.currentRect = layout[12];
		Tools.drawNumber(g, new StringBuilder(String.valueOf(GameEngine.party[0].getScore())).toString(), BagMenu.currentRect, false);

		for (int slot = 0; slot <= 1; ++slot) {
			BagMenu.currentRect = layout[slot];
			// The slot frame shows only while the item list is not focused (hasRing) and no
			// confirmation is pending.
			if (!BagMenu.confirming && !BagMenu.hasRing && BagMenu.questIndex == slot) {
				drawSpriteAtRect(g, 67330, BagMenu.currentRect);
			}

			// A negative slot value means the slot is empty; reset sets both slots to -1.
			if (BagMenu.npcStates[slot] >= 0) {
				Tools.drawOutlinedText(g, Fighter.itemNames[BagMenu.npcStates[slot]], BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
			} else {
				Tools.drawOutlinedText(g, "空", BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
			}
		}

		BagMenu.currentRect = layout[2];
		if (BagMenu.confirming) {
			BagMenu.drawBevel(g, BagMenu.currentRect, 1);
			int[] rect = BagMenu.currentRect;
			// actionCount cycles through 0 to 3 on every frame, so the confirm box switches color
			// every two frames.
			switch (BagMenu.actionCount) {
				case 0, 1 -> BagMenu.drawFilledBox(g, rect[1] - 2, rect[2] - 1, rect[3] + 2, rect[4] + 4, 15001352);
				case 2, 3 -> BagMenu.drawFilledBox(g, rect[1] - 2, rect[2] - 1, rect[3] + 2, rect[4] + 4, 16711680);
			}

			++BagMenu.actionCount;
			if (BagMenu.actionCount == 4) {
				BagMenu.actionCount = 0;
			}

			drawSpriteAtRect(g, 67331, BagMenu.currentRect);
		} else {
			BagMenu.drawBevel(g, BagMenu.currentRect, 0);
		}

		BagMenu.currentRect = layout[3];
		Tools.drawOutlinedText(g, "耗金钱:", BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
		BagMenu.currentRect = layout[4];
		int cost = 0;
		// The cost is the sum of maxStacks for the filled slots. For example, entries of 10 and 20
		// give 30, and empty slots add nothing.
		if (BagMenu.npcStates[0] != -1) {
			cost += Fighter.maxStacks[BagMenu.npcStates[0]];
		}

		if (BagMenu.npcStates[1] != -1) {
			cost += Fighter.maxStacks[BagMenu.npcStates[1]];
		}

		Tools.drawNumber(g, new StringBuilder(String.valueOf(cost)).toString(), BagMenu.currentRect, false);
		int[][] rows = {layout[5], layout[6], layout[7], layout[8]};
		boolean highlight = BagMenu.hasRing;
		if (BagMenu.itemPager[2] >= 0) {
			byte page = BagMenu.itemPager[1];
			byte rowsPerPage = BagMenu.itemPager[3];
			g.setFont(FontSet.smallFont);

			for (int row = 0; row < BagMenu.itemPager[3]; ++row) {
				// Rows are addressed as rowsPerPage * page + itemPager[8] + row; with 4 rows per
				// page, page 2, offset 0 and row 1, that is 9. Only four row rects exist, so
				// itemPager[3] must not exceed 4.
				int itemIndex = rowsPerPage * page + BagMenu.itemPager[8] + row;
				// computeListOffset(itemPager) serves here as the end of the list, so a short last
				// page stops early.
				if (itemIndex >= computeListOffset(BagMenu.itemPager)) {
					break;
				}

				int color = 11071986;
				if (row == BagMenu.itemPager[0] && highlight) {
					drawSpriteAtRect(g, 67330, rows[row]);
					color = 15001352;
				} else {
					g.setColor(11071986);
				}

				String name = itemNames2[itemIndex];
				Tools.drawOutlinedText(g, name, rows[row][1] + 5, rows[row][2] + (rows[row][4] - FontSet.smallAscent) / 2, 20, color, 0);
				Tools.drawNumber(g, itemPrices[itemIndex], new int[]{rows[row][0], rows[row][1] + 40, rows[row][2], rows[row][3], rows[row][4]}, true);
			}

			BagMenu.currentRect = layout[9];

			drawProgressBar(g, computeListOffset(BagMenu.itemPager), BagMenu.cellIndex(BagMenu.itemPager), BagMenu.currentRect);

			BagMenu.currentRect = layout[11];

			// The smaller of the two slot indexes is matched against column 0 of a rule and the
			// larger against column 1, so swapping the slots finds the same rule. The loops never
			// break, so when several rules match, the last one wins.
			if (BagMenu.npcStates.length >= 2 && BagMenu.npcStates[0] >= 0 && BagMenu.npcStates[1] >= 0) {
				int recipe = -1;
				if (BagMenu.npcStates[0] <= BagMenu.npcStates[1]) {
					for (int rule = 0; rule < Fighter.recipeRules.length; ++rule) {
						for (int left = 0; left < Fighter.recipeRules[rule][0].length; ++left) {
							if (Fighter.recipeRules[rule][0][left] == BagMenu.npcStates[0]) {
								for (int right = 0; right < Fighter.recipeRules[rule][1].length; ++right) {
									if (Fighter.recipeRules[rule][1][right] == BagMenu.npcStates[1]) {
										recipe = rule;
									}
								}
							}
						}
					}
				} else {
					for (int rule = 0; rule < Fighter.recipeRules.length; ++rule) {
						for (int right = 0; right < Fighter.recipeRules[rule][1].length; ++right) {
							if (Fighter.recipeRules[rule][1][right] == BagMenu.npcStates[0]) {
								for (int left = 0; left < Fighter.recipeRules[rule][0].length; ++left) {
									if (Fighter.recipeRules[rule][0][left] == BagMenu.npcStates[1]) {
										recipe = rule;
									}
								}
							}
						}
					}
				}

				if (recipe != -1) {
					// Columns 3 and 4 hold entry ids, where -1 means the rule gives none of that
					// kind.
					if (Fighter.recipeRules[recipe][3][0] != -1) {
						GameEntry.create(0, Fighter.recipeRules[recipe][3][0]);
					}

					if (Fighter.recipeRules[recipe][4][0] != -1) {
						GameEntry.create(1, Fighter.recipeRules[recipe][4][0]);
					}
				}
			}

			if (BagMenu.blinkFrame >= 2) {
				g.setFont(FontSet.mediumFont);
			} else {
				g.setFont(FontSet.smallFont);
			}

			++BagMenu.blinkFrame;
			if (BagMenu.blinkFrame == 4) {
				BagMenu.blinkFrame = 0;
			}

			g.setFont(FontSet.smallFont);
			// The overlays are drawn in this order, so a later one covers an earlier one. The
			// progress overlay comes first and the money warning last.
			if (BagMenu.hasWeapon) {
				drawRectAt(g, FontSet.screenSize, 16580045);
				drawScrollers(g);
				int[][] progressLayout = layoutFor(67329);
				drawRectAt(g, progressLayout[0], 7121108);
				drawBevel(g, progressLayout[0], 0);
				BagMenu.currentRect = progressLayout[1];
				Tools.drawOutlinedText(g, "熔炼中", BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + (BagMenu.currentRect[4] - FontSet.smallAscent) / 2, 17, 16777215, 0);
				BagMenu.currentRect = progressLayout[2];
				drawRectAt(g, BagMenu.currentRect, 0);
				// mapHeight runs from 0 to 50. Multiplying before dividing keeps precision: a 200
				// px bar at 25 gives 100 px.
				int barWidth = BagMenu.currentRect[3] * BagMenu.mapHeight / 50;
				drawBox(g, BagMenu.currentRect[1], BagMenu.currentRect[2], barWidth, BagMenu.currentRect[4], 16776960);
			}

			if (BagMenu.failShown) {
				drawRectAt(g, FontSet.screenSize, 16580045);
				drawScrollers(g);
				drawTip(g);
			}

			if (BagMenu.hasArmor) {
				drawRectAt(g, FontSet.screenSize, 16580045);
				drawScrollers(g);
				drawTip(g);
			}

			if (BagMenu.hasHelmet) {
				drawLabeledPanel(g, "没有足够的金钱", "确定", null);
			}

		}
	}

	private static final void drawMainMenu(Graphics g) {
		int[][] layout = layoutFor(65536);
		drawPanel(g, 65536);

		for (int i = 0; i < menuLabels2.length; ++i) {
			BagMenu.currentRect = layout[i];
			if (i == BagMenu.menuCursor[0]) {
				drawSpriteAtRect(g, 65537, BagMenu.currentRect);
			} else {
				drawSpriteAtRect(g, 65538, BagMenu.currentRect);
			}

			// Entry 2's icon depends on compactView. Every other entry uses 65539 + i, so entry 3
			// uses 65542.
			if (i == 2) {
				if (GameEngine.compactView) {
					drawSpriteAtRect(g, 65541, BagMenu.currentRect);
				} else {
					drawSpriteAtRect(g, 65544, BagMenu.currentRect);
				}
			} else {
				drawSpriteAtRect(g, 65539 + i, BagMenu.currentRect);
			}
		}

		if (dialogOpen) {
			drawTip(g);
		}

		if (confirmReturnMenu) {
			drawLabeledPanel(g, "是否返回主菜单？", "是", "否");
		}

		// The tutorial is drawn last, over the background, so it covers the menu and any dialog.
		if (inTutorial) {
			GameEngine.drawBackground(g, 0);
			drawHelpText(g);
		}

	}

	private static final void loadInventory() {
		Vector rows = new Vector();
		Vector titles = new Vector();

		int i;
		int unitId;
		for (i = 0; i < Fighter.unlockedIds.size(); ++i) {
			// A non-numeric id throws NumberFormatException.
			unitId = Integer.parseInt((String) Fighter.unlockedIds.elementAt(i));
			if (GameEngine.unitStates[unitId] == 0) {
				// 候选列表：使用数组偶数位索引
				titles.addElement(GameEngine.unitLabels[unitId << 1]);
				Vector row = new Vector();
				row.addElement(String.valueOf(i) + " " + GameEngine.unitLabels[unitId << 1]);
				String description = " " + findTextForLevel(GameEngine.unitLabels[(unitId << 1) + 1], GameEngine.unitCounts[unitId]);
				row.addElement(description);
				String status = "";
				if (GameEngine.unitCounts[unitId] == 1) {
					status = status + "";
				} else if (GameEngine.unitCounts[unitId] > 1 && GameEngine.unitCounts[unitId] <= 99) {
					status = status + "";
				} else if (GameEngine.unitCounts[unitId] == 100) {
					// Only a count of exactly 100 gets a status. sortRows then moves these
					// completed rows after all the others.
					status = status + "完成";
				} else {
					short[] unitCounts = GameEngine.unitCounts;
				}

				row.addElement(status);
				rows.addElement(row);
			}

		}

		BagMenu.menuLabels = toStringArrays(rows);
		BagMenu.labels = new String[titles.size()];

		for (i = 0; i < BagMenu.labels.length; ++i) {
			BagMenu.labels[i] = (String) titles.elementAt(i);
		}

		// labels and menuLabels must stay index-aligned; sortRows reorders both in step.
		sortRows();
		advancePager(BagMenu.questPager, BagMenu.labels.length);
	}

	private static final void drawStats(Graphics g) {
		int[][] layout = layoutFor(68096);
		drawPanel(g, 68096);
		int barWidth;

		Tools.drawNumber(g, new StringBuilder(String.valueOf(currentHero.vitals[1])).append("/").append(currentHero.vitals[2]).toString(), layout[8], true);
		Tools.drawNumber(g, new StringBuilder(String.valueOf(currentHero.vitals[3])).append("/").append(currentHero.vitals[4]).toString(), layout[10], true);

		// A black copy offset by one pixel is drawn first as a shadow under each bar.
		drawBox(g, layout[9][1] + 1, layout[9][2] + 1, layout[9][3], layout[9][4], 0);
		drawBox(g, layout[11][1] + 1, layout[11][2] + 1, layout[11][3], layout[11][4], 0);
		// The bar width is current * width / max, so 30 of 120 on an 80 px bar gives 20 px. A max
		// of 0 would throw ArithmeticException.
		barWidth = currentHero.vitals[1] * layout[9][3] / currentHero.vitals[2];
		drawBox(g, layout[9][1], layout[9][2], barWidth, layout[9][4], 15805997);
		barWidth = currentHero.vitals[3] * layout[11][3] / currentHero.vitals[4];
		drawBox(g, layout[11][1], layout[11][2], barWidth, layout[11][4], 5169916);

		drawSpriteAtRect(g, 2055, layout[7]);
		drawSpriteAtRect(g, GameEngine.statIcons[currentHero.stats[0]] + 0, layout[7]);
		for (int i = 0; i < actionNames.length; ++i) {
			BagMenu.currentRect = layout[i + 2];
			if (i == BagMenu.statsCursor[0]) {
				drawSprites(g, 2560 + i, BagMenu.currentRect[1] + BagMenu.currentRect[3] / 2, BagMenu.currentRect[2] + BagMenu.currentRect[4] / 2);
			} else {
				drawSpriteAtRect(g, 2560 + i, layout[i + 2]);
			}
		}

	}

	/** 将空行排在有内容的行之前 */
	private static void sortRows() {
		String[][] sortedRows = new String[menuLabels.length][];
		String[] sortedLabels = new String[labels.length];
		int next = 0;
		int i;
		for (i = 0; i < menuLabels.length; ++i) {
			if (menuLabels[i][2].equals("")) {
				sortedRows[next] = new String[menuLabels[i].length];
				sortedLabels[next] = labels[i];
				sortedRows[next] = menuLabels[i];
				++next;
			}
		}
		for (i = 0; i < menuLabels.length; ++i) {
			if (!menuLabels[i][2].equals("")) {
				sortedRows[next] = new String[menuLabels[i].length];
				sortedLabels[next] = labels[i];
				sortedRows[next] = menuLabels[i];
				++next;
			}
		}
		labels = sortedLabels;
		menuLabels = sortedRows;
	}

	private static void drawScrollers(Graphics g) {
		for (int i = 0; i < colIndexes.length; ++i) {
			g.setColor(16744803);
			// Each band moves up 2 px per call. Once it is more than count pixels above the top,
			// it wraps to FontSet.screenSize[4].
			g.fillRect(0, colIndexes[i], 480, count);
			colIndexes[i] -= 2;
			if (colIndexes[i] < -count) {
				colIndexes[i] = FontSet.screenSize[4];
			}
		}

	}

	private static final void buildUnlocked() {
		level = 50;
		cooldown = 1000;
		finished = false;
		int unlocked = 0;

		int i;
		int next;
		// Chapter i counts as unlocked when pixelBytes[i] > 0. pixelBytes, chapterNames and
		// lockedRows are indexed by the same chapter number.
		for (i = 0; i < pixelBytes.length; ++i) {
			if (pixelBytes[i] > 0) {
				++unlocked;
			}
		}

		labelNames = new String[unlocked];
		next = 0;

		for (i = 0; i < chapterNames.length; ++i) {
			if (pixelBytes[i] > 0) {
				labelNames[next] = chapterNames[i];
				++next;
			}
		}

		// labelNames and itemNames are filled in the same chapter order, so entry k of each refers
		// to the same chapter.
		itemNames = new String[labelNames.length][];
		next = 0;

		for (i = 0; i < lockedRows.length; ++i) {
			if (pixelBytes[i] > 0) {
				itemNames[next] = new String[lockedRows[i].length];
				itemNames[next] = lockedRows[i];
				++next;
			}
		}

		advancePager(chapterPager, labelNames.length);
	}

	private static void drawPurchase(Graphics g) {
		int[][] layout = layoutFor(131331);
		BagMenu.drawPanel(g, 131331);
		GameEntry item = BagMenu.craftItem;
		int[] titleRect = layout[1];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, "购买", titleRect, 20);
		BagMenu.drawTextInRect(g, item.getName(), titleRect, 24);
		int[] unitRect = layout[2];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, "个", unitRect, 24);
		int[] totalRect = layout[3];
		g.setColor(16777215);
		// The total is amount times the unit price, so 3 at 50 is 150.
		BagMenu.drawTextInRect(g, "总价:" + (BagMenu.count2 * item.getAttr1()), totalRect, 20);
		int[] ownedRect = layout[4];
		g.setColor(16777215);
		// The owned count is looked up with the item's flags as the bag key. It shows 0 when the
		// item is not held.
		GameEntry owned = Fighter.findItem(String.valueOf(item.getFlags()));
		BagMenu.drawTextInRect(g, "现有:" + (owned != null ? owned.getCount() : 0), ownedRect, 20);
		int[] amountRect = layout[5];
		BagMenu.drawTextInRect(g, String.valueOf(BagMenu.count2), amountRect, 20);
		int[] increaseRect = layout[7];
		if (BagMenu.count2 < 0) {
			;
		} else {
			BagMenu.drawSpriteAtRect(g, 516, increaseRect);
		}

		int[] decreaseRect = layout[8];
		// The decrease arrow appears only above 0, and the increase arrow from 0 up.
		if (BagMenu.count2 <= 0) {
			;
		} else {
			BagMenu.drawSpriteAtRect(g, 517, decreaseRect);
		}

		int[] scoreRect = layout[6];
		g.setColor(16777215);
		BagMenu.drawTextInRect(g, String.valueOf(GameEngine.party[0].getScore()), scoreRect, 17);

	}

	private static void reset() {
		BagMenu.hasWeapon = false;
		BagMenu.hasRing = false;
		BagMenu.confirming = false;
		BagMenu.currentHero = GameEngine.party[0];
		loadItemList();
		// The slot array is allocated once and reused, then both slots are cleared to empty.
		if (BagMenu.npcStates == null) {
			BagMenu.npcStates = new int[2];
		}

		for(int i = 0; i < BagMenu.npcStates.length; ++i) {
			BagMenu.npcStates[i] = -1;
		}

	}

	/** 枚举已解锁装备并填充各显示数组 */
	private static void loadItemList() {
		Vector names = new Vector();
		Vector amounts = new Vector();
		Vector indexes = new Vector();

		for(int i = 0; i < Fighter.unlockFlags.length; ++i) {
			// An item is listed only if it is unlocked and its usage count is positive.
			if(Fighter.unlockFlags[i] > 0 && Fighter.usageCounts[i] > 0) {
				names.addElement(Fighter.itemNames[i]);
				amounts.addElement("*" + (int) Fighter.usageCounts[i]);
				indexes.addElement(String.valueOf(i));
			}
		}

		// The three arrays run in parallel: itemIndexes maps a list row back to its Fighter index.
		BagMenu.itemNames2 = new String[names.size()];
		BagMenu.itemPrices = new String[amounts.size()];
		BagMenu.itemIndexes = new int[amounts.size()];

		for(int i = 0; i < BagMenu.itemNames2.length; ++i) {
			BagMenu.itemNames2[i] = (String)names.elementAt(i);
			BagMenu.itemPrices[i] = (String)amounts.elementAt(i);
			BagMenu.itemIndexes[i] = Integer.parseInt((String)indexes.elementAt(i));
		}

		advancePager(BagMenu.itemPager, BagMenu.itemNames2.length);
	}

}
