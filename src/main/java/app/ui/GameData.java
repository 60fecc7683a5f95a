/*
 * Loads the game tables from one binary asset into public static arrays, and finds which item
 * chain an item belongs to. loadGameData opens the asset through GameEngine and reads a header and
 * the name lists. It then reads the item table and links items into chains through each item's
 * next-item field. Finally it passes the same stream to the section loaders in a fixed order,
 * because the format has no offsets and each section starts where the last one ended. The arrays
 * are shared state read by GameEntry; they stay null until loadGameData runs, and a read error
 * leaves later sections at their previous values.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class GameData
{

	/**
	 * Scans itemGroups and returns the index of the first chain that contains itemId, or -1 if
	 * none does, so itemGroups must already be built. With chains {0,1,2} and {3}, itemId 2 gives
	 * 0 and itemId 7 gives -1.
	 */
	public static int indexOfGroup(final int itemId) {
		for (int i = 0; i < itemGroups.length; ++i) {
			for (int j = 0; j < itemGroups[i].length; ++j) {
				if (itemGroups[i][j] == itemId) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public static String[][] levelNames;
	public static short[][] levelStats;
	/**
	 * For each level, effectCount rows of four shorts; rows past the count stored for that level
	 * stay zero.
	 */
	public static short[][][] levelEffects;
	public static short[][] levelExtra;
	public static short[][] levelSubIds;
	public static short[][] levelArgs;
	public static String[][] buffNames;
	public static short[][] buffStats;
	public static short[][] buffSubA;
	public static short[][] buffSubB;
	public static short[][] buffSubC;
	public static String[][] extraNames;
	public static short[][] extraStats;
	public static short[][] extraArgs;
	public static short[][] extraSub;
	/**
	 * Set from the skill name count in loadGameData, not from the levels section.
	 */
	public static int levelCount;
	/**
	 * Equals the group name count and also sizes the middle dimension of levelEffects.
	 */
	public static int effectCount;
	public static int buffCount;
	public static int dataVersion;
	public static String[] groupNames;
	public static String[] equipNames;
	public static String[] skillNames;
	public static String[] statusNames;
	public static short[][] statusStats;
	public static String[][] itemTexts;
	public static short[][] itemStats;
	public static short[][] itemArgs;
	public static short[][] itemExtra;
	public static short[][] itemSpecial;
	/**
	 * Each row lists the item indexes of one chain, root first, following the itemStats[..][2]
	 * links.
	 */
	public static short[][] itemGroups;
	public static String[][] equipTexts;
	public static short[][] equipStats;
	public static short[][] equipArgs;
	public static short[][] equipExtra;
	public static String[][] weaponTexts;
	public static short[][] weaponStats;
	public static short[][] weaponArgs;
	public static short[][] weaponExtra;
	public static String[][] skillTexts;
	public static short[][] skillSubIds;
	public static short[][] skillLevels;

	public static void loadGameData() {
		// Sampled before loading so the final log line can report how much free heap the tables
		// used.
		final long freeMemory = Runtime.getRuntime().freeMemory();
		try (final DataInputStream in = GameEngine.openAsset("gamedata.bin")) {
			// The header holds one more int than its leading signed byte says; these ints must be
			// consumed so that later reads line up.
			final int[] header = new int[in.readByte() + 1];
			for (int i = 0; i < header.length; ++i) {
				header[i] = in.readInt();
			}
			GameData.dataVersion = in.readByte();
			// effectCount is read here so that loadLevels can size levelEffects later.
			GameData.groupNames = new String[GameData.effectCount = in.readByte()];
			for (int i = 0; i < GameData.effectCount; ++i) {
				GameData.groupNames[i] = in.readUTF();
			}
			GameData.equipNames = new String[in.readByte()];
			for (int i = 0; i < GameData.equipNames.length; ++i) {
				GameData.equipNames[i] = in.readUTF();
			}
			GameData.skillNames = new String[GameData.levelCount = in.readByte()];
			for (int i = 0; i < GameData.levelCount; ++i) {
				GameData.skillNames[i] = in.readUTF();
			}
			GameData.statusNames = new String[GameData.buffCount = in.readByte()];
			GameData.statusStats = new short[GameData.buffCount][4];
			for (int i = 0; i < GameData.buffCount; ++i) {
				GameData.statusNames[i] = in.readUTF();
				GameData.statusStats[i][0] = in.readShort();
				GameData.statusStats[i][1] = in.readShort();
				GameData.statusStats[i][2] = in.readShort();
				GameData.statusStats[i][3] = in.readShort();
			}
			// Counts in this format are signed bytes, so a table holds at most 127 rows; a larger
			// value reads as negative and the array allocation throws.
			final int itemCount = in.readByte();
			GameData.itemTexts = new String[itemCount][3];
			GameData.itemStats = new short[itemCount][12];
			GameData.itemArgs = new short[itemCount][];
			GameData.itemExtra = new short[itemCount][];
			GameData.itemSpecial = new short[itemCount][];
			final Vector indices = new Vector<String>();
			for (int i = 0; i < itemCount; ++i) {
				indices.addElement(String.valueOf(i));
				GameData.itemTexts[i][0] = in.readUTF();
				GameData.itemTexts[i][1] = in.readUTF();
				GameData.itemTexts[i][2] = in.readUTF();
				GameData.itemStats[i][0] = in.readShort();
				GameData.itemStats[i][1] = in.readShort();
				GameData.itemStats[i][2] = in.readShort();
				GameData.itemStats[i][3] = in.readShort();
				GameData.itemStats[i][4] = in.readShort();
				GameData.itemStats[i][5] = in.readShort();
				GameData.itemStats[i][6] = in.readShort();
				GameData.itemStats[i][7] = in.readShort();
				GameData.itemStats[i][8] = in.readShort();
				GameData.itemStats[i][9] = in.readShort();
				GameData.itemStats[i][10] = in.readShort();
				GameData.itemStats[i][11] = in.readShort();
				// The three variable parts are read in file order: counted shorts, a plain short
				// list, then pairs. Reading them in another order misaligns every later field.
				GameData.itemArgs[i] = readCountedShorts(in);
				GameData.itemSpecial[i] = readShortArray(in);
				GameData.itemExtra[i] = readShortPairs(in);
			}
			// An item starts a group unless another item names it as its next level (itemStats[..][2])
			final boolean[] isRoot = new boolean[itemCount];
			for (int i = 0; i < itemCount; ++i) {
				isRoot[i] = true;
			}
			// Starts with one group per item and loses one for each link. For example, 4 items
			// linked 0 to 1 to 2, with 3 alone, give 4 - 2 = 2 groups.
			int groupCount = itemCount;
			for (int i = 0; i < itemCount; ++i) {
				final short next = GameData.itemStats[i][2];
				if (next != -1) {
					--groupCount;
					isRoot[next] = false;
				}
			}
			GameData.itemGroups = new short[groupCount][];
			int group = 0;
			for (int i = 0; i < itemCount; ++i) {
				if (isRoot[i]) {
					final Vector<String> chain = new Vector<String>();
					chain.addElement(String.valueOf(i));
					// Follows next-item links from the root until -1, giving the chain {0,1,2} in
					// the example above.
					for (short next = GameData.itemStats[i][2]; next != -1; next = GameData.itemStats[next][2]) {
						// A repeated index means the links loop; after printing an error the walk
						// stops, so the chain ends at the last new index.
						if (chain.contains(String.valueOf(next))) {
							System.out.println(">>Error! 技能数据编辑错误，升级数据间非单一关联!请修正");
							break;
						}
						chain.addElement(String.valueOf(next));
					}
					GameData.itemGroups[group] = new short[chain.size()];
					for (int j = 0; j < chain.size(); ++j) {
						// Chain entries were kept as strings so that Vector.contains could test
						// them; here they are parsed back to shorts.
						GameData.itemGroups[group][j] = Short.parseShort((String)chain.elementAt(j));
					}
					++group;
				}
			}
			// Every member of a group shares the name and description of its first entry
			for (int i = 0; i < GameData.itemGroups.length; ++i) {
				for (int j = 1; j < GameData.itemGroups[i].length; ++j) {
					// Only texts 0 and 1 are copied; text 2 keeps each item's own value.
					GameData.itemTexts[GameData.itemGroups[i][j]][0] = GameData.itemTexts[GameData.itemGroups[i][0]][0];
					GameData.itemTexts[GameData.itemGroups[i][j]][1] = GameData.itemTexts[GameData.itemGroups[i][0]][1];
				}
			}
			// These sections must be read in exactly this order, because each loader starts where
			// the previous one stopped; loadLevels also relies on the effectCount set above.
			loadEquipment(in);
			loadWeapons(in);
			loadSkills(in);
			loadLevels(in);
			loadBuffs(in);
			loadExtras(in);
		}
		catch (Exception t) {
			t.printStackTrace();
		}
		// The drop in free memory, in KiB, using integer division.
		System.out.println("GameData Mem :" + (freeMemory - Runtime.getRuntime().freeMemory()) / 1024L + "k");
	}

	/**
	 * Reads a signed byte count and then that many shorts; a count of 3 consumes 7 bytes.
	 */
	private static short[] readShortArray(final DataInputStream dataInputStream) throws IOException {
		final byte count = dataInputStream.readByte();
		final short[] array = new short[count];
		for (int i = 0; i < count; ++i) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	/**
	 * The byte counts pairs, so a count of 3 reads six shorts; callers get a flat array with the
	 * two members of each pair next to each other.
	 */
	private static short[] readShortPairs(final DataInputStream dataInputStream) throws IOException {
		final int count = dataInputStream.readByte() * 2;
		final short[] array = new short[count];
		for (int i = 0; i < count; ++i) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	/**
	 * Same layout as readShortArray: a byte count, then shorts. Used for the first variable part
	 * of items, equipment, levels and extras.
	 */
	private static short[] readCountedShorts(final DataInputStream dataInputStream) throws IOException {
		final byte count = dataInputStream.readByte();
		final short[] array = new short[count];
		for (int i = 0; i < count; ++i) {
			array[i] = dataInputStream.readShort();
		}
		return array;
	}

	/**
	 * Reads the equipment section: for each row, three texts, nine stat shorts, counted shorts and
	 * a short list. GameEntry returns equipExtra from getArgs for kind 0.
	 */
	private static void loadEquipment(final DataInputStream in) throws IOException {
		final byte count;
		GameData.equipTexts = new String[count = in.readByte()][3];
		GameData.equipStats = new short[count][9];
		GameData.equipArgs = new short[count][];
		GameData.equipExtra = new short[count][];
		for (int i = 0; i < count; ++i) {
			GameData.equipTexts[i][0] = in.readUTF();
			GameData.equipTexts[i][1] = in.readUTF();
			GameData.equipTexts[i][2] = in.readUTF();
			GameData.equipStats[i][0] = in.readShort();
			GameData.equipStats[i][1] = in.readShort();
			GameData.equipStats[i][2] = in.readShort();
			GameData.equipStats[i][3] = in.readShort();
			GameData.equipStats[i][4] = in.readShort();
			GameData.equipStats[i][5] = in.readShort();
			GameData.equipStats[i][6] = in.readShort();
			GameData.equipStats[i][7] = in.readShort();
			GameData.equipStats[i][8] = in.readShort();
			GameData.equipArgs[i] = readCountedShorts(in);
			GameData.equipExtra[i] = readShortArray(in);
		}
	}

	/**
	 * Same shape as equipment but with eight stats, and the second list is read as pairs;
	 * GameEntry serves weaponArgs and weaponExtra for kind 1.
	 */
	private static void loadWeapons(final DataInputStream in) throws IOException {
		final byte count;
		GameData.weaponTexts = new String[count = in.readByte()][3];
		GameData.weaponStats = new short[count][8];
		GameData.weaponArgs = new short[count][];
		GameData.weaponExtra = new short[count][];
		for (int i = 0; i < count; ++i) {
			GameData.weaponTexts[i][0] = in.readUTF();
			GameData.weaponTexts[i][1] = in.readUTF();
			GameData.weaponTexts[i][2] = in.readUTF();
			GameData.weaponStats[i][0] = in.readShort();
			GameData.weaponStats[i][1] = in.readShort();
			GameData.weaponStats[i][2] = in.readShort();
			GameData.weaponStats[i][3] = in.readShort();
			GameData.weaponStats[i][4] = in.readShort();
			GameData.weaponStats[i][5] = in.readShort();
			GameData.weaponStats[i][6] = in.readShort();
			GameData.weaponStats[i][7] = in.readShort();
			GameData.weaponArgs[i] = readShortArray(in);
			GameData.weaponExtra[i] = readShortPairs(in);
		}
	}

	/**
	 * Each skill has one text, a short-counted list of sub ids that replaces the preallocated row,
	 * then a short pair count for the level list. getLearnLevel reads that list, and
	 * isAttachableTo searches the sub ids.
	 */
	private static void loadSkills(final DataInputStream in) throws IOException {
		final byte count;
		GameData.skillTexts = new String[count = in.readByte()][2];
		GameData.skillSubIds = new short[count][8];
		GameData.skillLevels = new short[count][];
		for (int i = 0; i < count; ++i) {
			GameData.skillTexts[i][0] = in.readUTF();
			final short subCount = in.readShort();
			GameData.skillSubIds[i] = new short[subCount];
			for (int j = 0; j < subCount; ++j) {
				GameData.skillSubIds[i][j] = in.readShort();
			}
			// The shift doubles the pair count, so 4 pairs give 8 shorts.
			final int levelValues = in.readShort() << 1;
			GameData.skillLevels[i] = new short[levelValues];
			for (int k = 0; k < levelValues; ++k) {
				GameData.skillLevels[i][k] = in.readShort();
			}
		}
	}

	/**
	 * For each level: two texts, fifteen stat shorts, a short count of four-short effect rows,
	 * five extra shorts, a doubled count of sub ids, then counted shorts.
	 */
	private static void loadLevels(final DataInputStream in) throws IOException {
		final byte count = in.readByte();
		GameData.levelNames = new String[count][2];
		GameData.levelStats = new short[count][15];
		// Sized by effectCount, so a level whose effect count exceeds it throws and stops the rest
		// of the load.
		GameData.levelEffects = new short[count][GameData.effectCount][4];
		GameData.levelExtra = new short[count][5];
		GameData.levelSubIds = new short[count][];
		GameData.levelArgs = new short[count][];
		for (int i = 0; i < count; ++i) {
			GameData.levelNames[i][0] = in.readUTF();
			GameData.levelNames[i][1] = in.readUTF();
			GameData.levelStats[i][0] = in.readShort();
			GameData.levelStats[i][1] = in.readShort();
			GameData.levelStats[i][2] = in.readShort();
			GameData.levelStats[i][3] = in.readShort();
			GameData.levelStats[i][4] = in.readShort();
			GameData.levelStats[i][5] = in.readShort();
			GameData.levelStats[i][6] = in.readShort();
			GameData.levelStats[i][7] = in.readShort();
			GameData.levelStats[i][8] = in.readShort();
			GameData.levelStats[i][9] = in.readShort();
			GameData.levelStats[i][10] = in.readShort();
			GameData.levelStats[i][11] = in.readShort();
			GameData.levelStats[i][12] = in.readShort();
			GameData.levelStats[i][13] = in.readShort();
			GameData.levelStats[i][14] = in.readShort();
			final short effects = in.readShort();
			for (int j = 0; j < effects; ++j) {
				GameData.levelEffects[i][j][0] = in.readShort();
				GameData.levelEffects[i][j][1] = in.readShort();
				GameData.levelEffects[i][j][2] = in.readShort();
				GameData.levelEffects[i][j][3] = in.readShort();
			}
			GameData.levelExtra[i][0] = in.readShort();
			GameData.levelExtra[i][1] = in.readShort();
			GameData.levelExtra[i][2] = in.readShort();
			GameData.levelExtra[i][3] = in.readShort();
			GameData.levelExtra[i][4] = in.readShort();
			// The stored count is in pairs, so it is doubled to get the number of shorts to read.
			final int subValues = in.readShort() << 1;
			GameData.levelSubIds[i] = new short[subValues];
			for (int k = 0; k < subValues; ++k) {
				GameData.levelSubIds[i][k] = in.readShort();
			}
			GameData.levelArgs[i] = readCountedShorts(in);
		}
	}

	/**
	 * Each buff has two texts, two stats and three short-counted lists; GameEntry.listForGroup
	 * turns lists B, C and A into entries of kinds 0, 1 and 2.
	 */
	private static void loadBuffs(final DataInputStream in) throws IOException {
		final byte count;
		GameData.buffNames = new String[count = in.readByte()][2];
		GameData.buffStats = new short[count][2];
		GameData.buffSubA = new short[count][];
		GameData.buffSubB = new short[count][];
		GameData.buffSubC = new short[count][];
		for (int i = 0; i < count; ++i) {
			GameData.buffNames[i][0] = in.readUTF();
			GameData.buffNames[i][1] = in.readUTF();
			GameData.buffStats[i][0] = in.readShort();
			GameData.buffStats[i][1] = in.readShort();
			final short countA = in.readShort();
			GameData.buffSubA[i] = new short[countA];
			for (int j = 0; j < countA; ++j) {
				GameData.buffSubA[i][j] = in.readShort();
			}
			final short countB = in.readShort();
			GameData.buffSubB[i] = new short[countB];
			for (int k = 0; k < countB; ++k) {
				GameData.buffSubB[i][k] = in.readShort();
			}
			final short countC = in.readShort();
			GameData.buffSubC[i] = new short[countC];
			for (int l = 0; l < countC; ++l) {
				GameData.buffSubC[i][l] = in.readShort();
			}
		}
	}

	/**
	 * The last section: two texts, sixteen stat shorts, counted shorts and a short list per row.
	 */
	private static void loadExtras(final DataInputStream in) throws IOException {
		final byte count;
		GameData.extraNames = new String[count = in.readByte()][2];
		GameData.extraStats = new short[count][16];
		GameData.extraArgs = new short[count][];
		GameData.extraSub = new short[count][];
		for (int i = 0; i < count; ++i) {
			GameData.extraNames[i][0] = in.readUTF();
			GameData.extraNames[i][1] = in.readUTF();
			GameData.extraStats[i][0] = in.readShort();
			GameData.extraStats[i][1] = in.readShort();
			GameData.extraStats[i][2] = in.readShort();
			GameData.extraStats[i][3] = in.readShort();
			GameData.extraStats[i][4] = in.readShort();
			GameData.extraStats[i][5] = in.readShort();
			GameData.extraStats[i][6] = in.readShort();
			GameData.extraStats[i][7] = in.readShort();
			GameData.extraStats[i][8] = in.readShort();
			GameData.extraStats[i][9] = in.readShort();
			GameData.extraStats[i][10] = in.readShort();
			GameData.extraStats[i][11] = in.readShort();
			GameData.extraStats[i][12] = in.readShort();
			GameData.extraStats[i][13] = in.readShort();
			GameData.extraStats[i][14] = in.readShort();
			GameData.extraStats[i][15] = in.readShort();
			GameData.extraArgs[i] = readCountedShorts(in);
			GameData.extraSub[i] = readShortArray(in);
		}
	}

}
