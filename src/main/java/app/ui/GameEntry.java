/*
 * Wraps a reference into the loaded GameData tables as a small handle whose kind picks the table
 * family: 0 reads equipment rows, 1 weapon rows and 2 item rows. Its state lives in values: kind,
 * data id, a count, a packed code with or-able flag bits, and a chain index used by getChildCount.
 * Accessors switch on kind and index GameData directly, so GameData.loadGameData must have run and
 * the data id must be in range for that kind. Equality and hashing go by display name, so distinct
 * ids that share a name compare equal.
 */
package app.ui;

public final class GameEntry
{

	/**
	 * Slots: 0 kind, 1 data id, 2 count, 3 packed code and flags, 4 index into
	 * GameData.itemGroups; the constructor allocates all five as zero.
	 */
	public int[] values;
	public String remark;
	public static short[][][] groupTable;

	/**
	 * Returns null for data id -1, so callers must check; otherwise fills kind, id and the code
	 * from packCode, and leaves count and chain index at zero.
	 */
	public static final GameEntry create(final int kind, final int dataId) {
		GameEntry entry = null;
		if (dataId != -1) {
			entry = new GameEntry();
			entry.values[0] = kind;
			entry.values[1] = dataId;
			entry.values[3] = packCode(kind, dataId);
		}
		return entry;
	}

	/**
	 * Compares display names; a null argument throws.
	 */
	public static final boolean isSameName(final GameEntry first, final GameEntry second) {
		return first.getName().equals(second.getName());
	}

	/**
	 * Kind goes in the top four bits and the id from bit 16 up, leaving the low 16 bits for
	 * orFlags; kind 2 with id 5 gives 0x20050000. Ids above 4095 spill into the kind bits.
	 */
	public static final int packCode(final int kind, final int dataId) {
		return kind << 28 | dataId << 16 | 0;
	}

	/**
	 * Joins a buff's lists in the order B, C, A as kinds 0, 1 and 2, and any -1 in a list leaves a
	 * null slot. For example, lists of lengths 2, 1 and 0 give a length-3 array with the two
	 * kind-0 entries first.
	 */
	public static final GameEntry[] listForGroup(final int group) {
		final int countB = GameData.buffSubB[group].length;
		final int countC = GameData.buffSubC[group].length;
		final int countA = GameData.buffSubA[group].length;
		final GameEntry[] entries = new GameEntry[countB + countC + countA];
		int pos = 0;
		for (int i = 0; i < countB; ++i) {
			entries[pos++] = create(0, GameData.buffSubB[group][i]);
		}
		for (int j = 0; j < countC; ++j) {
			entries[pos++] = create(1, GameData.buffSubC[group][j]);
		}
		for (int k = 0; k < countA; ++k) {
			entries[pos++] = create(2, GameData.buffSubA[group][k]);
		}
		return entries;
	}

	public final int getFlags() {
		return this.values[3];
	}

	public final void addCount(final int amount) {
		this.values[2] += amount;
	}

	public final int getKind() {
		return this.values[0];
	}

	/**
	 * Sets bits without clearing any, so kind and id stay intact as long as flags use only the low
	 * 16 bits.
	 */
	public final int orFlags(final int flags) {
		this.values[3] |= flags;
		return this.values[3];
	}

	public final int getDataId() {
		return this.values[1];
	}

	/**
	 * Only kind-0 entries can match; the skill index is checked only against the upper bound, so
	 * it must not be negative.
	 */
	public final boolean isAttachableTo(final int skill) {
		if (this.values[0] == 0 && skill < GameData.skillSubIds.length) {
			for (int i = 0; i < GameData.skillSubIds[skill].length; ++i) {
				if (GameData.skillSubIds[skill][i] == this.values[1]) {
					return true;
				}
			}
		}
		return false;
	}

	public final int getCount() {
		return this.values[2];
	}

	/**
	 * Each row of skillLevels holds (skill id, level) pairs; -1 when no pair names this id.
	 */
	public final int getLearnLevel() {
		// The id is matched without checking kind, and the first matching pair across all rows
		// wins.
		for (int i = 0; i < GameData.skillLevels.length; ++i) {
			for (int j = 0; j < GameData.skillLevels[i].length; j += 2) {
				if (GameData.skillLevels[i][j] == this.values[1]) {
					return GameData.skillLevels[i][j + 1];
				}
			}
		}
		return -1;
	}

	/**
	 * Called by Character.useItem after consumeItem; using an entry changes nothing else.
	 */
	public final void onConsumed() {
	}

	/**
	 * Returns a raw stat by column. Valid indexes are 0 to 8 for equipment, 0 to 7 for weapons and
	 * 0 to 11 for items; other kinds give -1.
	 */
	public final short getValueAt(final int index) {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipStats[this.values[1]][index];
			}
			case 1: {
				return GameData.weaponStats[this.values[1]][index];
			}
			case 2: {
				return GameData.itemStats[this.values[1]][index];
			}
			default: {
				return -1;
			}
		}
	}

	public final String getName() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipTexts[this.values[1]][0];
			}
			case 1: {
				return GameData.weaponTexts[this.values[1]][0];
			}
			case 2: {
				return GameData.itemTexts[this.values[1]][0];
			}
			default: {
				return "未命名";
			}
		}
	}

	@Override
	public final boolean equals(final Object o) {
		// instanceof rejects null and other types before the name lookup.
		return o instanceof GameEntry && (this == o || this.getName().equals(((GameEntry)o).getName()));
	}

	// By name as well, so that entries equal by name fall in the same hash bucket.
	@Override
	public final int hashCode() {
		return this.getName().hashCode();
	}

	public final String getExtra() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipTexts[this.values[1]][2];
			}
			case 1: {
				return GameData.weaponTexts[this.values[1]][2];
			}
			case 2: {
				return GameData.itemTexts[this.values[1]][2];
			}
			default: {
				return "未命名";
			}
		}
	}

	public final String getDesc() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipTexts[this.values[1]][1];
			}
			case 1: {
				return GameData.weaponTexts[this.values[1]][1];
			}
			case 2: {
				return GameData.itemTexts[this.values[1]][1];
			}
			default: {
				return "无描述";
			}
		}
	}

	/**
	 * Item rows keep this value in column 6, while the other kinds use column 1.
	 */
	public final short getAttr1() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipStats[this.values[1]][1];
			}
			case 1: {
				return GameData.weaponStats[this.values[1]][1];
			}
			case 2: {
				return GameData.itemStats[this.values[1]][6];
			}
			default: {
				return -1;
			}
		}
	}

	/**
	 * Column 3 for equipment and weapons, column 1 for items.
	 */
	public final short getAttr2() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipStats[this.values[1]][3];
			}
			case 1: {
				return GameData.weaponStats[this.values[1]][3];
			}
			case 2: {
				return GameData.itemStats[this.values[1]][1];
			}
			default: {
				return -1;
			}
		}
	}

	public final short getAttr0() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipStats[this.values[1]][0];
			}
			case 1: {
				return GameData.weaponStats[this.values[1]][0];
			}
			case 2: {
				return GameData.itemStats[this.values[1]][0];
			}
			default: {
				return -1;
			}
		}
	}

	public final int getChildCount() {
		// values[4] selects the chain; with chains {0,1,2} and {3}, index 0 yields 3.
		return GameData.itemGroups[this.values[4]].length;
	}

	/**
	 * Equipment returns its second list, weapons their first and items itemSpecial; other kinds
	 * get null.
	 */
	public final short[] getArgs() {
		switch (this.values[0]) {
			case 0: {
				return GameData.equipExtra[this.values[1]];
			}
			case 1: {
				return GameData.weaponArgs[this.values[1]];
			}
			case 2: {
				return GameData.itemSpecial[this.values[1]];
			}
			default: {
				return null;
			}
		}
	}

	/**
	 * Weapons return their pair list and items return the same array as getArgs; equipment and
	 * other kinds get null.
	 */
	public final short[] getAltArgs() {
		switch (this.values[0]) {
			case 0: {
				return null;
			}
			case 1: {
				return GameData.weaponExtra[this.values[1]];
			}
			case 2: {
				return GameData.itemSpecial[this.values[1]];
			}
			default: {
				return null;
			}
		}
	}

	@Override
	public final String toString() {
		String s = null;
		switch (this.values[0]) {
			case 0: {
				s = "装备";
				break;
			}
			case 1: {
				s = "物品";
				break;
			}
			case 2: {
				s = "技能";
				break;
			}
			default: {
				s = "未知大类型";
				break;
			}
		}
		// Builds a one-line dump of the kind label, id, name and description for logs.
		return "Type=\"" + s + "\", dataID=\"" + this.values[1] + "\", name=\"" + this.getName() + "\", desc=\"" + this.getDesc() + "\"";
	}

	public GameEntry() {
		this.values = new int[5];
		this.remark = "";
	}

	static {
		// Three blocks of six rows, each row five shorts, indexed by block, then row, then column.
		GameEntry.groupTable = new short[][][] { { { 0, 47, 48, 49, 50 }, { 7, 51, 52, 53, 54 }, { 29, 55, 56, 57, 58 }, { 34, 59, 60, 61, 62 }, { 1, 63, 64, 65, 66 }, { 2, 67, 68, 69, 70 } }, { { 5, 71, 72, 73, 74 }, { 6, 75, 76, 77, 78 }, { 30, 79, 80, 81, 82 }, { 32, 83, 84, 85, 86 }, { 8, 87, 88, 89, 90 }, { 9, 91, 92, 93, 94 } }, { { 18, 95, 96, 97, 98 }, { 4, 99, 100, 101, 102 }, { 22, 103, 104, 105, 106 }, { 3, 107, 108, 109, 110 }, { 31, 111, 112, 113, 114 }, { 33, 115, 116, 117, 118 } } };
	}

}
