/*
 * A party character actor that handles walking, leader-following, battle movement and animation
 * selection, and also holds the inventory, material-usage and crafting tables that all characters
 * share. update() rebuilds vitals from the GameData tables for the type in stats[14], grants
 * starting equipment and supplies, and fills six skill slots; applyDelta() and processExperience()
 * then grow stats level by level. Each tick dispatchState() reads input or copies a leader's
 * trail, and the on* handlers choose the next state, with animations looked up in actionTable.
 * Items live in two static Hashtables keyed by the string form of an entry's flags, and both count
 * toward one cap of 500.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class Character extends Actor {
   /**
    * Position saved when state 9 is entered; onSkill puts the unit back here when its animation
    * ends.
    */
   public int startX;
   public int startY;
   /**
    * End point that onSpecial clamps toward while stepping.
    */
   public int moveTargetX;
   public int moveTargetY;
   /**
    * Per-tick offsets that onSpecial adds to the position, computed in setState.
    */
   public int stepX;
   public int stepY;
   /**
    * Ticks left in the current onSpecial move; the move also ends early when the target is
    * reached.
    */
   public int stepsLeft;
   /**
    * Snapshot written by saveState and read back by restoreState.
    */
   private short savedX;
   private short savedY;
   private short savedSprite;
   /**
    * Values 0 to 3 are directions and 100 means no input, both set by dispatchState; the handlers
    * also react to 10.
    */
   private short pendingAction;
   private short savedState;
   private short savedDirection;
   /**
    * Unit whose positionHistory this unit copies in dispatchState while flag 16384 is set.
    */
   public Character leader;
   /**
    * Five slots holding the bag keys of equipped items, with -1 for empty; equipSkill and unequip
    * index it by the item's getAttr2().
    */
   public int[] equipSlots = new int[5];
   public short[] slotLevels = new short[6];
   public short[] slotBonuses = new short[6];
   public boolean hidden;
   public boolean invincible;
   public int selectedSkill = -1;
   /**
    * Per-slot counters that buildUpgradeMessage checks against 10, 25, 45 and 70 and then sets
    * back to zero.
    */
   public short[] upgradeLevels = new short[6];
   /**
    * Per-slot cooldowns; canUseSkill refuses a slot whose value is not zero.
    */
   public int[] cooldowns = new int[10];
   /**
    * Up to six (x, y, direction) triples of recent moves, oldest first; historyCount counts the
    * shorts in use and always moves in steps of three.
    */
   public short[] positionHistory = new short[18];
   public int historyCount = 0;
   /**
    * Six slots built by update; a slot stays null when its group id is -1 or is missing from
    * GameData.itemGroups.
    */
   public GameEntry[] skills;
   /**
    * When false, onSpecial ends in state 6 instead of state 9 and sets this back to true; setState
    * clears it for the partner in a retreat.
    */
   private boolean stayHome = true;
   public Character partner = null;
   /**
    * Indexed first by state, then by variant * 4 + direction, giving the animation id that
    * setAnimation receives.
    */
   public static final short[][] actionTable;
   /**
    * Holds entries added by addItem, which have their own counts and are equipped through
    * equipSlots.
    */
   public static Hashtable bagItems;
   /**
    * Holds stackable entries added by storeItem; for each one, values[2] holds how many are held.
    */
   public static Hashtable equippedItems;
   public static Vector unlockedIds;
   /**
    * Material names whose indexes also select entries in usageCounts and unlockFlags.
    */
   public static final String[] itemNames;
   public static final int[] maxStacks;
   public static byte[] unlockFlags;
   public static short[] usageCounts;
   /**
    * Each rule holds five int lists: two ingredient lists, then the three output lists that
    * findRecipeRule returns, where -1 marks an empty output.
    */
   public static final int[][][] recipeRules;
   /**
    * ORed into the flags of each entry that addItem accepts, so every bag entry gets its own key;
    * it advances only when an add succeeds.
    */
   public static short nextItemId;

   // Cubic polynomial in the level; coefficients are scaled by 100.
   private static final short computeStat(int level, short[] coeffs) {
      // Integer division drops the fraction. Example: coeffs {0, 0, 500, 1000} at level 3 give
      // (1500 + 1000) / 100 = 25. The cast to short keeps only the low 16 bits of a result above
      // 32767.
      return (short)((coeffs[0] * level * level * level + coeffs[1] * level * level + coeffs[2] * level + coeffs[3]) / 100);
   }

   @Override
   public final byte[][] getFrameTable() {
      return null;
   }

   @Override
   public final void onStateChanged() {
      // State 6 uses row 1 when the unit is critical, state 9 uses the alert level and state 10
      // uses the alert timer; every other state uses row 0.
      byte variant = 0;
      switch(this.stats[3]) {
      case 0:
      default:
         break;
      case 6:
         if(this.isCritical()) {
            variant = 1;
         }
         break;
      case 9:
         variant = this.alertLevel;
         break;
      case 10:
         variant = this.alertTimer;
      }

      // Example: state 9, alertLevel 2 and direction 3 give index 2 * 4 + 3 = 11, which is 6 in
      // actionTable[9].
      super.setAnimation(actionTable[this.stats[3]][(variant << 2) + this.stats[15]]);
   }

   @Override
   public final void onIdle() {
      // A direction turns the unit and switches to state 1, 10 switches to state 9, and any other
      // value, 100 included, leaves the unit idle.
      switch(this.pendingAction) {
      case 0:
      case 1:
      case 2:
      case 3:
         // Turns only when the direction differs, so holding the same key does not call
         // setDirection again.
         if(this.stats[15] != this.pendingAction) {
            this.setDirection(this.pendingAction);
         }

         this.setState((short)1);
         break;
      case 10:
         this.setState((short)9);
      }

   }

   @Override
   public final void onWalk() {
      switch(this.pendingAction) {
      case 0:
      case 1:
      case 2:
      case 3:
         if(this.stats[15] != this.pendingAction) {
            this.setDirection(this.pendingAction);
         }

         short oldX = this.stats[8];
         short oldY = this.stats[9];
         // The trail gains an entry only when moveWithCollision actually changed the position.
         this.moveWithCollision(this.pendingAction);
         this.recordTrail(oldX, oldY);
         break;
      case 10:
         this.setState((short)9);
         break;
      // With no key held the unit goes back to state 0.
      case 100:
         this.setState((short)0);
      }

   }

   @Override
   public final void onSpecial() {
      // x is clamped from below only, while the y clamp follows the sign of stepY, so an overshoot
      // ends exactly on the target.
      this.stats[8] += this.stepX;
      this.stats[9] += this.stepY;
      if(this.stats[8] < this.moveTargetX) {
         this.stats[8] = (short)this.moveTargetX;
      }

      if(this.stepY >= 0) {
         if(this.stats[9] > this.moveTargetY) {
            this.stats[9] = (short)this.moveTargetY;
         }
      } else if(this.stats[9] < this.moveTargetY) {
         this.stats[9] = (short)this.moveTargetY;
      }

      --this.stepsLeft;
      // Calling super.setState here skips this class's setState, so finishing in state 9 does not
      // work out a new path.
      if(this.stepsLeft <= 0 || this.stats[8] == this.moveTargetX && this.stats[9] == this.moveTargetY) {
         if(this.stayHome) {
            super.setState((short)9);
         } else {
            super.setState((short)6);
            this.stayHome = true;
         }
      }

   }

   @Override
   public final void onAttack() {
      this.onIdle();
   }

   @Override
   public final void onDeath() {
      // Waits for the animation to finish before it switches to state 6.
      if(this.isAnimFinished()) {
         this.setState((short)6);
      }

   }

   @Override
   public final void onSkill() {
      // The partner is reset only in a three-hero battle, in which setState may have moved it as
      // well.
      if(this.isAnimFinished()) {
         if(BattleScene.heroUnits.length == 3 && this.partner != null) {
            this.partner.stats[8] = (short)this.partner.startX;
            this.partner.stats[9] = (short)this.partner.startY;
         }

         this.stats[8] = (short)this.startX;
         this.stats[9] = (short)this.startY;
         // Both units go back to the positions recorded when state 9 was entered, and this unit is
         // paused.
         this.paused = true;
         this.setState((short)6);
      }

   }

   @Override
   public final void onCast() {
      // The sound call runs on every call, before the animation check.
      BattleScene.playUnitSound(this);
      if(this.isAnimFinished()) {
         this.setState((short)6);
      }

   }

   @Override
   public final void onRecover() {
      if(this.isAnimFinished()) {
         // Once the animation ends, the scene's current state is copied into spareState, flags 8
         // and 512 are cleared and flag 256 is set.
         BattleScene.spareState = BattleScene.state;
         this.clearFlags(8);
         this.clearFlags(512);
         this.setFlags(256);
         this.setAnimRangeFull();
      }

   }

   @Override
   public final void onHurt() {
      short oldX = this.stats[8];
      short oldY = this.stats[9];
      // The trail is recorded only if moveTowardTarget actually moved the unit.
      this.moveTowardTarget();
      this.recordTrail(oldX, oldY);
   }

   public final void saveState() {
      this.savedState = this.stats[3];
      this.savedSprite = this.stats[6];
      this.savedX = this.stats[8];
      this.savedY = this.stats[9];
      this.savedDirection = this.stats[15];
      // Flag 1024 makes dispatchState skip input and leader-following until restoreState clears
      // it.
      this.setFlags(1024);
   }

   public final void restoreState() {
      // The sprite is written straight to stats[6], while state, position and direction go through
      // their setters.
      this.stats[6] = this.savedSprite;
      this.setState(this.savedState);
      this.setPosition(this.savedX, this.savedY);
      this.setDirection(this.savedDirection);
      this.clearFlags(1024);
   }

   /**
    * vitals[24] holds gathered experience and vitals[11] the cost of one level. Each pass spends
    * one level's cost and raises the level by one until it reaches the cap in vitals[27], adding
    * one to vitals[28] for each raise. Because applyDelta recomputes vitals[11], each level can
    * change the next cost. The method returns the last level reached, or -1 when the experience is
    * below the cost. Example: 250 experience and a fixed cost of 100 give two level-ups with 50
    * left.
    */
   public final int processExperience() {
      short level = -1;

      while(this.vitals[24] >= this.vitals[11]) {
         this.vitals[24] -= this.vitals[11];
         level = (short)this.vitals[16];
         if(level < this.vitals[27]) {
            ++level;
            ++this.vitals[28];
         }

         this.applyDelta(level, false);
      }

      return level;
   }

   /**
    * State 13 is the mode that tapping key 32768 toggles in dispatchState.
    */
   public final boolean isFieldMode() {
      return this.stats[3] == 13;
   }

   // Flag 1024 is held from saveState to restoreState, which BattleScene calls around a battle.
   public final boolean isInBattle() {
      return this.hasFlags(1024);
   }

   public final String getLevelName() {
      // stats[14] is the type index into the GameData level tables.
      short type = this.stats[14];
      return GameData.levelNames[type][0];
   }

   @Override
   public final void update() {
      short type = this.stats[14];
      // Builds a new vitals array, so anything set before is lost.
      this.vitals = new int[29];
      this.vitals[21] = this.stats[16];
      // stats[1] values 1 and 2 override the leader id taken from stats[16].
      if(this.stats[1] == 1) {
         this.vitals[21] = 1;
      }

      if(this.stats[1] == 2) {
         this.vitals[21] = 2;
      }

      GameEngine.setLeader(this.vitals[21]);
      this.vitals[13] = 6;
      this.setScore(200);
      // Uses -1 when the type has no level arguments.
      this.vitals[17] = GameData.levelArgs[type].length > 0?GameData.levelArgs[type][0]:-1;
      this.vitals[23] = this.stats[17];
      this.vitals[24] = 0;
      // vitals[25] to vitals[27] come from levelStats columns 0 to 2; vitals[27] is the level cap
      // that processExperience respects.
      this.vitals[25] = GameData.levelStats[type][0];
      this.vitals[26] = GameData.levelStats[type][1];
      this.vitals[27] = GameData.levelStats[type][2];
      // Passing true adds the full polynomial value for the starting level instead of a one-level
      // difference.
      this.applyDelta(this.vitals[26], true);
      // Slots are cleared first so that equipSkill finds nothing old to unequip.
      this.equipSlots[0] = -1;
      this.equipSlots[1] = -1;
      this.equipSlots[2] = -1;
      this.equipSlots[3] = -1;
      this.equipSlots[4] = -1;
      GameEntry item1 = GameEntry.create(0, GameData.levelExtra[type][0]);
      GameEntry item2 = GameEntry.create(0, GameData.levelExtra[type][1]);
      GameEntry item3 = GameEntry.create(0, GameData.levelExtra[type][2]);
      GameEntry item4 = GameEntry.create(0, GameData.levelExtra[type][3]);
      GameEntry item5 = GameEntry.create(0, GameData.levelExtra[type][4]);
      // GameEntry.create can return null, in which case that starting item is skipped; each item
      // that is created goes into the bag and is then equipped.
      if(item1 != null) {
         addItem(item1);
         this.equipSkill(item1);
      }

      if(item2 != null) {
         addItem(item2);
         this.equipSkill(item2);
      }

      if(item3 != null) {
         addItem(item3);
         this.equipSkill(item3);
      }

      if(item4 != null) {
         addItem(item4);
         this.equipSkill(item4);
      }

      if(item5 != null) {
         addItem(item5);
         this.equipSkill(item5);
      }

      // levelSubIds holds (id, count) pairs. One entry is made for each id and stored count times,
      // so its stack grows by that count; for example, {7, 3} adds three.
      for(int index = 0; index < GameData.levelSubIds[type].length; index += 2) {
         GameEntry supply = GameEntry.create(1, GameData.levelSubIds[type][index]);

         for(int copy = 0; copy < GameData.levelSubIds[type][index + 1]; ++copy) {
            storeItem(supply);
         }
      }

      // Columns 3, 5, ..., 13 of levelStats hold six (group id, starting advances) pairs, one for
      // each skill slot.
      this.skills = new GameEntry[6];
      int slot = 0;

      for(int column = 3; column <= 13; column += 2) {
         if(GameData.levelStats[type][column] != -1) {
            short groupId = GameData.levelStats[type][column];
            boolean found = false;

            // Only ids that appear as the first element of some itemGroups row become skills.
            for(int group = 0; group < GameData.itemGroups.length; ++group) {
               if(GameData.itemGroups[group][0] == groupId) {
                  found = true;
                  break;
               }
            }

            if(found) {
               int groupIndex = GameData.indexOfGroup(GameData.levelStats[type][column]);
               this.skills[slot] = GameEntry.create(2, GameData.levelStats[type][column]);
               // values[4] keeps the group's index, which advanceSkill and downgradeSkill use to
               // look up the group again.
               this.skills[slot].values[4] = groupIndex;

               for(int step = 0; step < GameData.levelStats[type][column + 1]; ++step) {
                  this.advanceSkill(slot);
               }
            }
         }

         // slot advances for every column, including skipped ones, so slot k always matches column
         // 3 + 2k.
         ++slot;
      }

      this.setState((short)0);
   }

   @Override
   public final void applyDelta(int level, boolean initial) {
      // Only stats 0 to 11 change, and only those whose four coefficients are not all zero. A
      // level-up adds the difference between this level's and the previous level's polynomial
      // values, so bonuses from equipment stay in place. Example: coeffs {0, 0, 500, 1000} at
      // level 4 add 30 - 25 = 5.
      this.vitals[16] = (short)level;

      for(int stat = 0; stat <= 11; ++stat) {
         short[] coeffs = GameData.levelEffects[this.stats[14]][stat];
         boolean hasCoeffs = !(coeffs[0] == 0 && coeffs[1] == 0 && coeffs[2] == 0 && coeffs[3] == 0);

         if(hasCoeffs) {
            int previous = this.vitals[stat];
            this.vitals[stat] = (short)(computeStat(level, coeffs) - (initial?0:computeStat(level - 1, coeffs))) + previous;
         }
      }

      // Current values 1 and 3 are refilled to their maximums in 2 and 4.
      this.vitals[1] = this.vitals[2];
      this.vitals[3] = this.vitals[4];
   }

   @Override
   public final void setState(short state) {
      // Entering state 9 saves the start position and, in each of the three cases below, works out
      // a stepped path and enters state 8 instead. Any other case keeps state 9.
      if(state == 9) {
         this.startX = this.stats[8];
         this.startY = this.stats[9];
         // The tile width of the state-9 animation for direction 0 at the current alert level
         // decides which kind of path is used.
         if(GameEngine.sheets[this.vitals[23]].getTileWidth(actionTable[9][this.alertLevel << 2]) == 1) {
            // The x step is fixed at -15. stepsLeft is how many such steps span the x gap (at
            // least one, so a gap under 15 is one step), and stepY spreads the y gap over them.
            // Example: a target 90 to the left and 30 down gives 6 steps of (-15, 5). Division
            // drops any remainder, and onSpecial also stops when stepsLeft runs out.
            this.stepsLeft = Math.max(1, Math.abs((this.moveTargetX - this.stats[8]) / -15));
            this.stepX = -15;
            this.stepY = (this.moveTargetY - this.stats[9]) / this.stepsLeft;
            state = 8;
         } else {
            Character other;
            // In a three-hero retreat, hero 1 becomes the partner and the two units swap places:
            // each unit aims at the other's current position. reorderHeroes is set only when this
            // unit is not hero 1.
            if(BattleScene.inRetreat && BattleScene.heroUnits.length == 3) {
               other = (Character)BattleScene.heroUnits[1];
               if(this != other) {
                  BattleScene.reorderHeroes = true;
               }

               this.partner = other;
               this.partner.moveTargetX = this.stats[8];
               this.partner.moveTargetY = this.stats[9];
               // Both units move -15 in y per tick. Each gets an x step sized so its x gap closes
               // in that many ticks (at least one), and the partner aims at this unit's current
               // position.
               this.stepsLeft = Math.max(1, Math.abs((this.partner.stats[9] - this.stats[9]) / -15));
               this.stepY = -15;
               this.stepX = (this.partner.stats[8] - this.stats[8]) / this.stepsLeft;
               this.partner.stepsLeft = Math.max(1, Math.abs((this.stats[9] - this.partner.stats[9]) / -15));
               this.partner.stepY = -15;
               this.partner.stepX = (this.stats[8] - this.partner.stats[8]) / this.partner.stepsLeft;
               this.partner.stayHome = false;
               this.partner.startX = this.partner.stats[8];
               this.partner.startY = this.partner.stats[9];
               this.partner.setState((short)8);
               BattleScene.inRetreat = false;
               state = 8;
            } else if(BattleScene.heroUnits.length == 2) {
               // Example: a target 60 up and 30 right gives |-60 / -15| = 4 steps, with stepX = 30
               // / 4 = 7, the remainder being dropped.
               this.stepsLeft = Math.max(1, Math.abs((this.moveTargetY - this.stats[9]) / -15));
               this.stepY = -15;
               this.stepX = (this.moveTargetX - this.stats[8]) / this.stepsLeft;
               state = 8;
            }
         }
      }

      super.setState(state);
   }

   private boolean unequip(int id) {
      int stat = 0;
      GameEntry item = (GameEntry)bagItems.get(String.valueOf(id));
      byte slot;
      // Item types 0 to 4 map to the equipment slot with the same number.
      switch(item.getAttr2()) {
      case 0:
         slot = 0;
         break;
      case 1:
         slot = 1;
         break;
      case 2:
         slot = 2;
         break;
      case 3:
         slot = 3;
         break;
      case 4:
         slot = 4;
         break;
      default:
         slot = -1;
      }

      this.equipSlots[slot] = -1;
      short[] mods = item.getArgs();

      // Removes every nonzero modifier that equipSkill added, then clamps; the method always
      // reports true.
      for(; stat < mods.length; ++stat) {
         if(mods[stat] != 0) {
            this.vitals[stat] -= mods[stat];
         }
      }

      this.clampVitals();
      return true;
   }

   // Records the new position in the trail that followers walk along.
   public final boolean recordTrail(int oldX, int oldY) {
      boolean moved = false;
      if(oldX != this.stats[8] || oldY != this.stats[9]) {
         // When all six triples are full, the oldest triple is dropped by shifting the rest left
         // by three. After seven moves, the entries hold moves 2 to 7.
         if(this.historyCount >= this.positionHistory.length) {
            System.arraycopy(this.positionHistory, 3, this.positionHistory, 0, this.positionHistory.length - 3);
            this.historyCount -= 3;
         }

         this.positionHistory[this.historyCount++] = this.stats[8];
         this.positionHistory[this.historyCount++] = this.stats[9];
         // The direction is stored with the position so that a follower can face the same way.
         this.positionHistory[this.historyCount++] = this.stats[15];
         moved = true;
      }

      return moved;
   }

   /**
    * Raises the skill by one level and switches values[1] to the group's entry for that level,
    * with levels counted from 1. Returns -1 for an empty slot or a skill already at its child
    * count, and otherwise the new count.
    */
   public final int advanceSkill(int slot) {
      int count = -1;
      GameEntry skill = this.skills[slot];
      if(skill != null) {
         if(skill.getCount() >= skill.getChildCount()) {
            return -1;
         }

         ++skill.values[2];
         short[] group = GameData.itemGroups[skill.values[4]];
         skill.values[1] = group[skill.values[2] - 1];
         count = skill.getCount();
      }

      return count;
   }

   public final boolean downgradeSkill(int slot) {
      int stat = 0;
      GameEntry skill = this.skills[slot];
      // A skill at level 1 or below is left as it is and the method returns false.
      if(skill.values[2] > 1) {
         --skill.values[2];
         // For kind 2 the args are read before and after the switch, and the difference for stats
         // 0 to 11 is added to vitals; other kinds only change values[1].
         if(skill.getKind() == 2) {
            short[] before = skill.getArgs();
            skill.values[1] = GameData.itemGroups[skill.values[4]][skill.values[2] - 1];
            short[] after = skill.getArgs();

            for(int index = 0; index < after.length; ++index) {
               after[index] -= before[index];
            }

            for(; stat <= 11; ++stat) {
               this.vitals[stat] += after[stat];
            }
         } else {
            skill.values[1] = GameData.itemGroups[skill.values[4]][skill.values[2] - 1];
         }

         // stat doubles as the result flag once the loop has finished.
         stat = 1;
      }

      return stat != 0;
   }

   public final boolean equipSkill(GameEntry entry) {
      byte slot = 2;
      boolean equipped = false;
      int id = entry.getFlags();
      GameEntry item = (GameEntry)bagItems.get(String.valueOf(id));
      // The item's value 2 is the minimum level, compared with the level in vitals[16]; at a lower
      // level nothing changes and false is returned.
      if(this.vitals[16] >= item.getValueAt(2)) {
         switch(item.getAttr2()) {
         case 0:
            slot = 0;
            break;
         case 1:
            slot = 1;
            break;
         case 2:
            // Type 2 keeps the starting slot 2.
            break;
         case 3:
            slot = 3;
            break;
         case 4:
            slot = 4;
            break;
         default:
            slot = -1;
         }

         // The item already in the slot is unequipped first, so its modifiers are removed before
         // the new ones are added.
         if(this.equipSlots[slot] != -1) {
            this.unequip(this.equipSlots[slot]);
         }

         this.equipSlots[slot] = id;
         short[] mods = item.getArgs();

         for(int stat = 0; stat < mods.length; ++stat) {
            if(mods[stat] != 0) {
               this.vitals[stat] += mods[stat];
            }
         }

         this.clampVitals();
         equipped = true;
      }

      return equipped;
   }

   // Equipment counts once each, stacked items by their count; kind 4 is not counted.
   private static int countAllItems() {
      int total = bagItems.size();
      short stacked = 0;

      int count;
      // A negative stack size counts as zero; the running sum is kept in a short.
      for(Enumeration keys = equippedItems.keys(); keys.hasMoreElements(); stacked = (short)(stacked + count)) {
         String key = (String)keys.nextElement();
         GameEntry entry = (GameEntry)equippedItems.get(key);
         if(entry.getKind() != 4) {
            count = entry.values[2];
            if(count < 0) {
               count = 0;
            }
         } else {
            count = 0;
         }
      }

      return total + stacked;
   }

   public static GameEntry findItem(String key) {
      // The bag is searched first, then the stacked items.
      GameEntry entry = (GameEntry)bagItems.get(key);
      if(entry == null) {
         entry = (GameEntry)equippedItems.get(key);
      }

      return entry;
   }

   public static final void unlock(int id) {
      // An id is added only once.
      if(!unlockedIds.contains(String.valueOf(id))) {
         unlockedIds.addElement(String.valueOf(id));
      }

   }

   public static void consumeItem(GameEntry entry, int amount) {
      entry.addCount(-amount);
      // When the count reaches zero or less, kind 0 is removed from the bag and kind 1 from the
      // stacked items; other kinds stay in place.
      if(entry.getCount() <= 0) {
         if(entry.getKind() == 0) {
            bagItems.remove(String.valueOf(entry.getFlags()));
         } else if(entry.getKind() == 1) {
            equippedItems.remove(String.valueOf(entry.getFlags()));
         }
      }

   }

   public static boolean addItem(GameEntry entry) {
      boolean added = true;
      // The check is a strict greater-than, so an add made when the total is exactly 500 still
      // succeeds.
      if(countAllItems() > 500) {
         added = false;
      } else {
         entry.addCount(1);
         // The key is the string of whatever orFlags returns for the current nextItemId.
         bagItems.put(String.valueOf(entry.orFlags(nextItemId)), entry);
         ++nextItemId;
      }

      return added;
   }

   public static boolean useItem(Actor target, int id, int amount, boolean immediate) {
      GameEntry entry = (GameEntry)equippedItems.get(String.valueOf(id));
      // With fewer than amount held, nothing changes and false is returned.
      if(entry.getCount() >= amount) {
         short[] mods = entry.getArgs();
         target.applyStatMods(entry.getValueAt(6), mods);
         short[] effects = entry.getAltArgs();

         // Effects come in (status id, mode) pairs. Mode 1 applies the status and shows its name
         // only on a 30% roll; any other mode removes the status and shows its name with a prefix.
         for(int index = 0; index < effects.length; index += 2) {
            if(effects[index + 1] == 1) {
               if(target.applyEffect(effects[index]) && Tools.rollPercent(30)) {
                  target.addFloatingText(0, "" + GameData.statusNames[effects[index]]);
               }
            } else if(target.removeEffect(effects[index])) {
               target.addFloatingText(0, "\u51cf" + GameData.statusNames[effects[index]]);
            }
         }

         // Value 2 of 5 or 6 revives the target before applying the change. Otherwise the
         // restorative flag is true only for values 0, 1 and 4.
         if(entry.getValueAt(2) != 5 && entry.getValueAt(2) != 6) {
            boolean restorative = true;
            if(entry.getValueAt(2) != 0 && entry.getValueAt(2) != 1 && entry.getValueAt(2) != 4) {
               restorative = false;
            }

            target.applyVitalsChange(mods, restorative, true, immediate);
         } else {
            target.revive();
            target.applyVitalsChange(mods, true, false, immediate);
            target.addFloatingText(0, "\u590d\u6d3b");
         }

         // The entry's count is reduced after its effects are applied, and the entry may leave the
         // table here.
         consumeItem(entry, amount);
         entry.onConsumed();
         return true;
      }

      return false;
   }

   public static void incrementUsageByName(String name) {
      // Every index whose name matches is counted.
      for(int index = 0; index < itemNames.length; ++index) {
         if(name.equals(itemNames[index])) {
            incrementUsage(index);
         }
      }

   }

   public static boolean reduceItem(GameEntry entry, int amount) {
      int id = entry.getFlags();
      GameEntry stored = (GameEntry)equippedItems.get(String.valueOf(id));
      // The stored stack, not the entry passed in, is reduced; at zero or below it is removed. The
      // method always reports true.
      int remaining = stored.values[2] - amount;
      if(remaining > 0) {
         stored.values[2] = (short)remaining;
      } else {
         equippedItems.remove(String.valueOf(id));
      }

      return true;
   }

   // Finds the rule whose two ingredient lists contain both items, in either order.
   public static int[][] findRecipeRule(int first, int second) {
      for(int rule = 0; rule < recipeRules.length; ++rule) {
         boolean firstMatches = false;
         for(int index = 0; index < recipeRules[rule][0].length; ++index) {
            if(first == recipeRules[rule][0][index]) {
               firstMatches = true;
               break;
            }
         }

         boolean secondMatches = false;
         for(int index = 0; index < recipeRules[rule][1].length; ++index) {
            if(second == recipeRules[rule][1][index]) {
               secondMatches = true;
               break;
            }
         }

         // If the items do not match in the given order, the rule is tested again with the two
         // items swapped.
         if(!firstMatches || !secondMatches) {
            secondMatches = false;
            for(int index = 0; index < recipeRules[rule][0].length; ++index) {
               if(second == recipeRules[rule][0][index]) {
                  secondMatches = true;
                  break;
               }
            }

            firstMatches = false;
            for(int index = 0; index < recipeRules[rule][1].length; ++index) {
               if(first == recipeRules[rule][1][index]) {
                  firstMatches = true;
                  break;
               }
            }
         }

         // The first matching rule in array order wins. Example: (2, 1) fails rule 0, {1}/{2}, in
         // the given order but matches when swapped, giving {{20}, {-1}, {-1}}.
         if(firstMatches && secondMatches) {
            Vector parts = new Vector();
            Vector products = new Vector();
            Vector upgrades = new Vector();
            Vector results = new Vector();

            int index;
            for(index = 0; index < recipeRules[rule][2].length; ++index) {
               products.addElement(String.valueOf(recipeRules[rule][2][index]));
            }

            parts.addElement(products);

            for(index = 0; index < recipeRules[rule][3].length; ++index) {
               upgrades.addElement(String.valueOf(recipeRules[rule][3][index]));
            }

            parts.addElement(upgrades);

            for(index = 0; index < recipeRules[rule][4].length; ++index) {
               results.addElement(String.valueOf(recipeRules[rule][4][index]));
            }

            parts.addElement(results);
            // The result has three rows copied from rule lists 2, 3 and 4; the ingredient lists
            // are left out.
            int[][] output = new int[parts.size()][];

            for(int row = 0; row < output.length; ++row) {
               Vector part = (Vector)parts.elementAt(row);
               output[row] = new int[part.size()];

               for(index = 0; index < output[row].length; ++index) {
                  output[row][index] = Integer.parseInt((String)part.elementAt(index));
               }
            }

            return output;
         }
      }

      // Returns null when no rule matches.
      return null;
   }

   public static boolean storeItem(GameEntry entry) {
      boolean stored = true;
      // Kind 1 entries named after a material are neither stored nor counted; only the usage
      // count for their name goes up.
      if(entry != null && entry.getKind() == 1 && java.util.Arrays.asList(itemNames).contains(entry.getName())) {
         incrementUsageByName(entry.getName());
      } else if(countAllItems() > 500) {
         stored = false;
      } else {
         Enumeration keys = equippedItems.keys();

         String key;
         GameEntry existing;
         // Any stacked entry with the same name receives the increase instead, and the entry
         // passed in is dropped; only when none exists is the entry itself counted up and stored
         // under its flags.
         do {
            if(!keys.hasMoreElements()) {
               ++entry.values[2];
               equippedItems.put(String.valueOf(entry.getFlags()), entry);
               return true;
            }

            key = (String)keys.nextElement();
            existing = (GameEntry)equippedItems.get(key);
         } while(!GameEntry.isSameName(existing, entry));

         ++existing.values[2];
      }

      return stored;
   }

   public static void incrementUsage(int index) {
      ++usageCounts[index];
      // Any use also marks the material as unlocked.
      unlockFlags[index] = 1;
   }

   public static void decrementUsage(int index) {
      // Counts stop at zero, and the unlock flag stays set.
      if(usageCounts[index] > 0) {
         --usageCounts[index];
      }

   }

   public final boolean unequipItem(GameEntry entry) {
      return this.unequip(entry.getFlags());
   }

   public final String buildUpgradeMessage() {
      String message = new String();
      // The group comes from GameEngine.groupIndex for the id in stats[0] and selects the row of
      // GameEntry.groupTable.
      short group = GameEngine.groupIndex[this.stats[0]];

      int slot;
      for(slot = 0; slot < this.upgradeLevels.length; ++slot) {
         // Only the exact counts 10, 25, 45 and 70 promote a skill to table levels 1 to 4; each
         // promotion adds one line ending in '&' and replaces the skill's values[1].
         if(this.upgradeLevels[slot] == 10) {
            if(slot < this.skills.length) {
               message = message + "[" + this.getLevelName() + "]：" + this.skills[slot].getName() + " 升至等级二&";
               this.skills[slot].values[1] = GameEntry.groupTable[group][slot][1];
            }
         } else if(this.upgradeLevels[slot] == 25) {
            if(slot < this.skills.length) {
               message = message + "[" + this.getLevelName() + "]：" + this.skills[slot].getName() + " 升至等级三&";
               this.skills[slot].values[1] = GameEntry.groupTable[group][slot][2];
            }
         } else if(this.upgradeLevels[slot] == 45) {
            if(slot < this.skills.length) {
               message = message + "[" + this.getLevelName() + "]：" + this.skills[slot].getName() + " 升至等级四&";
               this.skills[slot].values[1] = GameEntry.groupTable[group][slot][3];
            }
         } else if(this.upgradeLevels[slot] == 70 && slot < this.skills.length) {
            message = message + "[" + this.getLevelName() + "]：" + this.skills[slot].getName() + " 升至顶级&";
            this.skills[slot].values[1] = GameEntry.groupTable[group][slot][4];
         }
      }

      // All counters go back to zero whether or not a promotion happened.
      for(slot = 0; slot < this.upgradeLevels.length; ++slot) {
         this.upgradeLevels[slot] = 0;
      }

      return message;
   }

   public final boolean canUseSkill(int slot) {
      boolean usable = true;
      GameEntry skill = this.skills[slot];
      // The slot must hold a skill with a count above zero and no running cooldown.
      if(skill != null && skill.getCount() > 0 && this.cooldowns[slot] == 0) {
         if(skill.getValueAt(9) >= 0) {
            if(this.vitals[3] < skill.getValueAt(9)) {
               usable = false;
            }
         } else if(this.vitals[3] < -skill.getValueAt(9) * this.vitals[4] / 100) {
            usable = false;
         }
      } else {
         usable = false;
      }

      return usable;
   }

   public final boolean applyItem(GameEntry entry) {
      // Uses one of the stacked entry on this character and applies it immediately.
      return useItem(this, entry.getFlags(), 1, true);
   }

   @Override
   public final byte dispatchState() {
      // Input and following are skipped while saveState's flag 1024 is set.
      if(!this.hasFlags(1024)) {
         // Flag 8192 marks a unit driven by keys. Keys 1, 2, 4 and 8 map to directions 2, 3, 0 and
         // 1, in that order of priority, and 100 means nothing is held.
         if(this.hasFlags(8192)) {
            this.pendingAction = 100;
            if(InputState.isHeld(1)) {
               this.pendingAction = 2;
            } else if(InputState.isHeld(2)) {
               this.pendingAction = 3;
            } else if(InputState.isHeld(4)) {
               this.pendingAction = 0;
            } else if(InputState.isHeld(8)) {
               this.pendingAction = 1;
            } else if(InputState.isTapped(32768)) {
               // Tapping key 32768 toggles state 13. Entering it sets stats[4] to 100 and clears
               // flag 16 on the other party members; leaving it, which works only on an unblocked
               // tile, sets stats[4] to 50, refreshes the party and sets flag 16 again.
               if(this.stats[3] != 13) {
                  this.stats[4] = 100;

                  // The first party entry is skipped.
                  for(int member = 1; member < GameEngine.partySize; ++member) {
                     GameEngine.getActor(GameEngine.partyIds[member]).clearFlags(16);
                  }

                  this.setState((short)13);
               } else if(!GameEngine.tileMap.isBlocked(this.stats[8], this.stats[9])) {
                  this.stats[4] = 50;
                  GameEngine.refreshParty();

                  for(int member = 1; member < GameEngine.partySize; ++member) {
                     GameEngine.getActor(GameEngine.partyIds[member]).setFlags(16);
                  }

                  this.setState((short)0);
               }
            }
         } else if(this.hasFlags(16384)) {
            this.pendingAction = 100;
            if(this.leader != null) {
               short oldX = this.stats[8];
               short oldY = this.stats[9];
               // Reads entry 0, the oldest triple, so this unit trails the unit in leader by up
               // to six moves. With an empty trail it takes that unit's current position.
               if(this.leader.historyCount > 0) {
                  this.stats[8] = this.leader.positionHistory[0];
                  this.stats[9] = this.leader.positionHistory[1];
                  this.setDirection(this.leader.positionHistory[2]);
               } else {
                  this.stats[8] = this.leader.stats[8];
                  this.stats[9] = this.leader.stats[9];
                  this.setDirection(this.leader.stats[15]);
               }

               // The walk or stand animation is chosen by whether the copy moved the unit, and it
               // is set only when it differs, so a running animation is not restarted each tick.
               if(this.recordTrail(oldX, oldY)) {
                  short animation = actionTable[1][this.stats[15]];
                  if(this.stats[7] != animation) {
                     this.setAnimation(animation);
                  }
               } else {
                  short animation = actionTable[0][this.stats[15]];
                  if(this.stats[7] != animation) {
                     this.setAnimation(animation);
                  }
               }
            }
         } else {
            this.pendingAction = 100;
         }
      }

      this.resetStates();
      // In state 13 the key direction is applied here and the case falls through to return without
      // calling super.dispatchState; every other state is handled by the superclass.
      switch(this.stats[3]) {
      case 13:
         switch(this.pendingAction) {
         case 0:
         case 1:
         case 2:
         case 3:
            if(this.stats[15] != this.pendingAction) {
               this.setDirection(this.pendingAction);
            }

            short oldX = this.stats[8];
            short oldY = this.stats[9];
            this.moveWithCollision(this.pendingAction);
            this.recordTrail(oldX, oldY);
         default:
            return this.tickResult;
         }
      default:
         super.dispatchState();
      }

      return this.tickResult;
   }

   static {
      // Rows are states; row 6 holds two variants and row 9 holds seven, each made of four
      // directions.
      short[][] table = new short[14][];
      table[0] = new short[]{0, 0, 1, 2};
      table[1] = new short[]{3, 3, 4, 5};
      table[2] = new short[]{0, 0, 1, 2};
      table[3] = new short[]{0, 0, 1, 2};
      table[4] = new short[]{3, 3, 4, 5};
      table[5] = new short[4];
      table[6] = new short[8];
      table[7] = new short[4];
      table[8] = new short[]{11, 11, 11, 11};
      table[9] = new short[]{1, 1, 1, 1, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7, 8, 8, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10};
      table[10] = new short[]{2, 2, 2, 2};
      table[11] = new short[4];
      table[12] = new short[]{4, 4, 4, 4};
      table[13] = new short[]{4, 4, 4, 4};
      actionTable = table;
      bagItems = new Hashtable();
      equippedItems = new Hashtable();
      unlockedIds = new Vector();
      // The names are indexed 0 to 32, the same indexes that recipeRules and the usage arrays use.
      String[] names = new String[33];
      names[0] = "妖兽皮";
      names[1] = "灵木枝";
      names[2] = "葬花魄";
      names[3] = "地妖鳞";
      names[4] = "精甲残片";
      names[5] = "凝魂晶";
      names[6] = "落目";
      names[7] = "斗风";
      names[8] = "冥水";
      names[9] = "玄火";
      names[10] = "离土";
      names[11] = "邪念石";
      names[12] = "善念石";
      names[13] = "灵符";
      names[14] = "五品陨铁";
      names[15] = "四品陨铁";
      names[16] = "三品陨铁";
      names[17] = "二品陨铁";
      names[18] = "一品陨铁";
      names[19] = "仙兽涎";
      names[20] = "苍生石";
      names[21] = "邪晶";
      names[22] = "无念无想";
      names[23] = "天地神石";
      names[24] = "紫幽金";
      names[25] = "厉魂石";
      names[26] = "邪刹玉";
      names[27] = "蚀魄液";
      names[28] = "浊凝血";
      names[29] = "赤火琉璃";
      names[30] = "天光石";
      names[31] = "天暗石";
      names[32] = "混沌石";
      itemNames = names;
      // 35 entries, two more than itemNames.
      int[] stacks = new int[35];
      stacks[0] = 20;
      stacks[1] = 20;
      stacks[2] = 20;
      stacks[3] = 20;
      stacks[4] = 20;
      stacks[5] = 20;
      stacks[6] = 20;
      stacks[7] = 20;
      stacks[8] = 20;
      stacks[9] = 20;
      stacks[10] = 20;
      stacks[11] = 50;
      stacks[12] = 50;
      stacks[13] = 50;
      stacks[14] = 50;
      stacks[15] = 50;
      stacks[16] = 50;
      stacks[17] = 50;
      stacks[18] = 50;
      stacks[19] = 100;
      stacks[20] = 100;
      stacks[21] = 100;
      stacks[22] = 100;
      stacks[23] = 100;
      stacks[24] = 100;
      stacks[25] = 100;
      stacks[26] = 100;
      stacks[27] = 100;
      stacks[28] = 100;
      stacks[29] = 100;
      stacks[30] = 100;
      stacks[31] = 100;
      stacks[32] = 100;
      stacks[33] = 100;
      stacks[34] = 20;
      maxStacks = stacks;
      int[][][] rules = new int[72][][];
      // Rules 0 to 11 fill output list 2, rules 12 to 35 fill list 3 and rules 36 to 71 fill list
      // 4.
      rules[0] = new int[][]{{1}, {2}, {20}, {-1}, {-1}};
      rules[1] = new int[][]{{3}, {5}, {21}, {-1}, {-1}};
      rules[2] = new int[][]{{11}, {12}, {22}, {-1}, {-1}};
      rules[3] = new int[][]{{1}, {3}, {24}, {-1}, {-1}};
      rules[4] = new int[][]{{2}, {5}, {25}, {-1}, {-1}};
      rules[5] = new int[][]{{11}, {5}, {26}, {-1}, {-1}};
      rules[6] = new int[][]{{19}, {4}, {27}, {-1}, {-1}};
      rules[7] = new int[][]{{19}, {6}, {28}, {-1}, {-1}};
      rules[8] = new int[][]{{12}, {4}, {29}, {-1}, {-1}};
      rules[9] = new int[][]{{7}, {9}, {30}, {-1}, {-1}};
      rules[10] = new int[][]{{8}, {10}, {31}, {-1}, {-1}};
      rules[11] = new int[][]{{30}, {31}, {32}, {-1}, {-1}};
      rules[12] = new int[][]{{14}, {1}, {-1}, {1}, {-1}};
      rules[13] = new int[][]{{15}, {4}, {-1}, {2}, {-1}};
      rules[14] = new int[][]{{16}, {20}, {-1}, {3}, {-1}};
      rules[15] = new int[][]{{17}, {21}, {-1}, {4}, {-1}};
      rules[16] = new int[][]{{18}, {22}, {-1}, {5}, {-1}};
      rules[17] = new int[][]{{23}, {32}, {-1}, {6}, {-1}};
      rules[18] = new int[][]{{14}, {2}, {-1}, {8}, {-1}};
      rules[19] = new int[][]{{15}, {0}, {-1}, {9}, {-1}};
      rules[20] = new int[][]{{16}, {24}, {-1}, {10}, {-1}};
      rules[21] = new int[][]{{17}, {25}, {-1}, {11}, {-1}};
      rules[22] = new int[][]{{18}, {26}, {-1}, {12}, {-1}};
      rules[23] = new int[][]{{23}, {30}, {-1}, {13}, {-1}};
      rules[24] = new int[][]{{16}, {27}, {-1}, {17}, {-1}};
      rules[25] = new int[][]{{17}, {28}, {-1}, {18}, {-1}};
      rules[26] = new int[][]{{18}, {29}, {-1}, {19}, {-1}};
      rules[27] = new int[][]{{23}, {31}, {-1}, {20}, {-1}};
      rules[28] = new int[][]{{18}, {30}, {-1}, {26}, {-1}};
      rules[29] = new int[][]{{18}, {31}, {-1}, {50}, {-1}};
      rules[30] = new int[][]{{17}, {30}, {-1}, {32}, {-1}};
      rules[31] = new int[][]{{17}, {31}, {-1}, {56}, {-1}};
      rules[32] = new int[][]{{16}, {30}, {-1}, {38}, {-1}};
      rules[33] = new int[][]{{16}, {31}, {-1}, {62}, {-1}};
      rules[34] = new int[][]{{15}, {30}, {-1}, {44}, {-1}};
      rules[35] = new int[][]{{15}, {31}, {-1}, {68}, {-1}};
      rules[36] = new int[][]{{13}, {2}, {-1}, {-1}, {24}};
      rules[37] = new int[][]{{13}, {3}, {-1}, {-1}, {25}};
      rules[38] = new int[][]{{13}, {1}, {-1}, {-1}, {19}};
      rules[39] = new int[][]{{13}, {4}, {-1}, {-1}, {23}};
      rules[40] = new int[][]{{13}, {0}, {-1}, {-1}, {22}};
      rules[41] = new int[][]{{13}, {11}, {-1}, {-1}, {28}};
      rules[42] = new int[][]{{13}, {12}, {-1}, {-1}, {34}};
      rules[43] = new int[][]{{13}, {5}, {-1}, {-1}, {30}};
      rules[44] = new int[][]{{13}, {19}, {-1}, {-1}, {33}};
      rules[45] = new int[][]{{13}, {6}, {-1}, {-1}, {31}};
      rules[46] = new int[][]{{13}, {10}, {-1}, {-1}, {36}};
      rules[47] = new int[][]{{13}, {8}, {-1}, {-1}, {37}};
      rules[48] = new int[][]{{13}, {7}, {-1}, {-1}, {29}};
      rules[49] = new int[][]{{13}, {9}, {-1}, {-1}, {38}};
      // An ingredient list can hold several ids, any one of which matches.
      rules[50] = new int[][]{{0}, {1, 2, 3, 4}, {-1}, {-1}, {0}};
      rules[51] = new int[][]{{0}, {5, 6, 19}, {-1}, {-1}, {54}};
      rules[52] = new int[][]{{0}, {11, 12}, {-1}, {-1}, {55}};
      rules[53] = new int[][]{{1}, {1, 4}, {-1}, {-1}, {4}};
      rules[54] = new int[][]{{1}, {5, 6, 19}, {-1}, {-1}, {5}};
      rules[55] = new int[][]{{1}, {11, 12}, {-1}, {-1}, {6}};
      rules[56] = new int[][]{{2}, {0, 3}, {-1}, {-1}, {7}};
      rules[57] = new int[][]{{3}, {0, 4}, {-1}, {-1}, {9}};
      rules[58] = new int[][]{{4}, {0, 2}, {-1}, {-1}, {8}};
      rules[59] = new int[][]{{19}, {11, 12}, {-1}, {-1}, {20}};
      rules[60] = new int[][]{{1}, {20, 21}, {-1}, {-1}, {11}};
      rules[61] = new int[][]{{2}, {24, 25}, {-1}, {-1}, {12}};
      rules[62] = new int[][]{{3}, {27, 28}, {-1}, {-1}, {2}};
      rules[63] = new int[][]{{5}, {20, 22}, {-1}, {-1}, {21}};
      rules[64] = new int[][]{{19}, {24, 25, 26}, {-1}, {-1}, {13}};
      rules[65] = new int[][]{{6}, {22, 29}, {-1}, {-1}, {27}};
      rules[66] = new int[][]{{20}, {24, 25, 26}, {-1}, {-1}, {52}};
      rules[67] = new int[][]{{22}, {27, 28, 29}, {-1}, {-1}, {51}};
      rules[68] = new int[][]{{12}, {32}, {-1}, {-1}, {70}};
      rules[69] = new int[][]{{11}, {32}, {-1}, {-1}, {69}};
      rules[70] = new int[][]{{19}, {20}, {-1}, {-1}, {26}};
      rules[71] = new int[][]{{26}, {29}, {-1}, {-1}, {39}};
      recipeRules = rules;
      // Sized from itemNames so every index incrementUsageByName passes fits.
      usageCounts = new short[itemNames.length];
      unlockFlags = new byte[itemNames.length];
   }
}
