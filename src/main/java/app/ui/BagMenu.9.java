package app.ui;
import java.util.Enumeration;
import java.util.Vector;
import platform.graphics.Sprite;
import ui.Engine;

public final class BagMenu {
   /**
    * Holds the choice returned to battle, or null when none was made.
    */
   public static int[] pendingResultPlaceholder;
   public static int[] colIndexes;
   public static int count;
   public static int[][] buttonLayout;
   public static int[][] costTable;
   public static Sprite[] sprites;
   private static int animStep;
   private static int animTimer;
   public static int[][] attrTable;
   private static Fighter currentHero;
   private static boolean dialogOpen;
   private static String[][] groupLabels;
   private static String[] classNames;
   private static String[] itemCounts;
   private static String[] itemDescriptions;
   private static String[][] materialRows;
   private static String[] materialNames;
   private static String[] materialDescs;
   private static String[] materialValues;
   private static boolean notEnoughMana;
   private static boolean equipBlocked;
   private static String[][] hintTable;
   private static String[] hintTitles;
   private static String[] hintBodies;
   private static String[] hintFooters;
   private static boolean needsRedraw;
   private static boolean hasWeapon;
   private static boolean hasArmor;
   private static boolean hasRing;
   private static boolean hasHelmet;
   private static boolean pickingMaterial;
   private static boolean confirming;
   private static boolean hasBook;
   private static int[] itemIndexes;
   private static int questIndex;
   /**
    * Holds the two refine slots, each a material id or -1 when empty.
    */
   private static int[] npcStates;
   private static int[][] eventTable;
   private static String[] mapNames;
   private static int mapWidth;
   private static int mapHeight;
   private static boolean inBattle2;
   private static int battleRound;
   private static int enemyCount;
   private static int allyCount;
   private static int panelY;
   private static boolean closeAfterSlide;
   private static String[][] craftRows;
   private static Item[] craftItems;
   private static Item craftItem;
   private static boolean crafting;
   /**
    * Holds the quantity being bought, kept between 0 and 99.
    */
   private static int count2;
   private static boolean craftWarning;
   public static int categoryCount;
   public static boolean active;
   public static byte[][][] byteGrid;
   public static Vector[][] itemListsByTab;
   public static byte[] colorBytes;
   public static byte[] currentTileBytes;
   public static byte flagByte;
   public static int pageIndex;
   public static byte[] activeTab;
   private static byte[] bufP;
   private static byte[] moveBytes;
   private static int[] bufG;
   private static byte[] bufR;
   public static int errorCode;
   private static byte[] bufY;
   public static final int[] leftIndex;
   public static final int[] colOrder;
   public static final int[] bottomIndex;
   private static byte[] cellBytes;

   /**
    * This runs one refine state per frame. The flags are checked in this order, so a dialog flag
    * that is set hides the slot controls below it.
    */
   private static void updateRefine() {
      if (hasHelmet) {
         if (InputState.isTapped(327680) || InputState.isTapped(655360)) {
            hasHelmet = false;
            InputState.reset();
         }

      } else if (hasBook) {
         // Leaving returns any material still held in a slot to the inventory. -1 marks an empty
         // slot.
         if (npcStates[0] >= 0) {
            Fighter.incrementUsage(npcStates[0]);
         }

         if (npcStates[1] >= 0) {
            Fighter.incrementUsage(npcStates[1]);
         }

         hasBook = false;
         popPage();
         setMode(101);
      } else if (hasWeapon) {
         ++mapHeight;
         // Refinement resolves on the 51st frame after confirming. The cost is taken whether or
         // not anything is produced, and both slots are emptied without returning their materials.
         if (mapHeight > 50) {
            int cost = Fighter.maxStacks[npcStates[0]] + Fighter.maxStacks[npcStates[1]];
            GameEngine.players[0].addScore(-cost);
            if ((eventTable = Fighter.directionFromDelta(npcStates[0], npcStates[1])) != null) {
               hasArmor = true;
               mapWidth = 0;
               Vector lines = new Vector();
               lines.addElement("炼化成功！");

               // Group 0 of the result grid returns materials, group 1 creates equipment with
               // Item.create(0, id), and group 2 creates items with Item.create(1, id). An id of
               // -1 is an unused cell.
               for(int group = 0; group < eventTable.length; ++group) {
                  for(int slot = 0; slot < eventTable[group].length; ++slot) {
                     int id = eventTable[group][slot];
                     if (id != -1) {
                        Item created;
                        switch(group) {
                        case 0:
                           Fighter.incrementUsage(id);
                           lines.addElement("获得材料“" + Fighter.itemNames[id] + "”。");
                           break;
                        case 1:
                           created = Item.create(0, id);
                           Fighter.addItem(created);
                           lines.addElement("获得装备“" + created.getName() + "”。");
                           break;
                        case 2:
                           created = Item.create(1, id);
                           Fighter.storeItem(created);
                           lines.addElement("获得物品“" + created.getName() + "”。");
                           break;
                        default:
                           break;
                        }
                     }
                  }
               }

               // Each message is shown in its own dialog, with mapWidth as the index. The hasArmor
               // branch steps through them on each tap.
               mapNames = new String[lines.size()];

               for(int i = 0; i < lines.size(); ++i) {
                  mapNames[i] = String.valueOf(lines.elementAt(i));
               }

               setTexts(mapNames[mapWidth], "确定", (String)null);
            } else {
               hasRing = true;
               setTexts("好像什么都没产生！", "确定", (String)null);
               dialogOpen = false;
            }

            npcStates[0] = -1;
            npcStates[1] = -1;
            hasWeapon = false;
            loadItemList();
         }
      } else if (hasArmor) {
         if (InputState.isTapped(262144)) {
            ++mapWidth;
            if (mapWidth >= mapNames.length) {
               hasArmor = false;
            } else {
               setTexts(mapNames[mapWidth], "确定", (String)null);
               dialogOpen = false;
            }

            InputState.reset();
         }
      } else if (hasRing) {
         if (InputState.isTapped(327680)) {
            hasRing = false;
            InputState.reset();
         }
      } else if (pickingMaterial) {
         if (InputState.isTapped(655360)) {
            InputState.reset();
            pickingMaterial = false;
         }

         if (InputState.isTapped(327680)) {
            InputState.reset();
            // A material can be placed only if the list is non-empty and the chosen slot holds no
            // id above 0. Placing it takes one unit out of the inventory until it is removed or
            // consumed.
            if (computeListOffset(bufP) > 0 && npcStates[questIndex] <= 0) {
               npcStates[questIndex] = itemIndexes[cellIndex(bufP)];
               Fighter.decrementUsage(npcStates[questIndex]);
               pickingMaterial = false;
               loadItemList();
            }
         }

         stepCursor(bufP);
      } else if (confirming) {
         if (InputState.isTapped(327680)) {
            // Nothing happens unless both slots are filled. Example: maxStacks of 40 and 60 needs
            // a score of at least 100, otherwise the hasHelmet message is shown.
            if (npcStates[0] != -1 && npcStates[1] != -1) {
               int cost = Fighter.maxStacks[npcStates[0]] + Fighter.maxStacks[npcStates[1]];
               if (GameEngine.players[0].getScore() < cost) {
                  hasHelmet = true;
                  confirming = false;
               } else {
                  hasWeapon = true;
                  confirming = false;
                  // The slot columns are rebuilt and the frame counter starts from 0 before the
                  // hasWeapon branch begins counting.
                  initSlots();
                  mapHeight = 0;
               }
            }

            InputState.reset();
         } else if (InputState.isTapped(4)) {
            confirming = false;
            InputState.reset();
         } else if (InputState.isTapped(655360)) {
            confirming = false;
            hasBook = true;
            InputState.reset();
         }
      } else if (InputState.isTapped(8)) {
         InputState.reset();
         confirming = true;
      } else if (InputState.isTapped(1)) {
         InputState.reset();
         // questIndex wraps between the two slots, 0 and 1.
         --questIndex;
         if (questIndex < 0) {
            questIndex = 1;
         }
      } else if (InputState.isTapped(2)) {
         InputState.reset();
         ++questIndex;
         if (questIndex >= 2) {
            questIndex = 0;
         }
      } else if (InputState.isTapped(327680)) {
         InputState.reset();
         // Confirming on a filled slot gives its material back and empties the slot. On an empty
         // slot it opens the picker, but only when there is something to pick.
         if (npcStates[questIndex] >= 0) {
            int material = npcStates[questIndex];
            npcStates[questIndex] = -1;
            Fighter.incrementUsage(material);
            loadItemList();
         } else if (computeListOffset(bufP) > 0) {
            pickingMaterial = true;
         }
      } else if (InputState.isTapped(655360)) {
         hasBook = true;
         InputState.reset();
      }
   }

   private static void loadItemList2() {
      Vector rows = new Vector();
      craftItems = Item.listForGroup(GameEngine.shopGroup);

      for(int i = 0; i < craftItems.length; ++i) {
         Item item = craftItems[i];
         Vector row = new Vector();
         row.addElement(String.valueOf(item.getId()) + " " + item.getName());
         row.addElement(" " + String.valueOf(item.getPrice()));
         row.addElement(" " + item.getDescription());
         row.addElement(" " + (int)item.getIcon());
         rows.addElement(row);
      }

      groupLabels = toStringArrays(rows);
      classNames = new String[groupLabels.length];
      itemCounts = new String[groupLabels.length];
      itemDescriptions = new String[groupLabels.length];

      for(int i = 0; i < classNames.length; ++i) {
         // Each cell is prefixed before the first space, so substring drops it. "12 Iron Sword"
         // becomes "Iron Sword" and " 120" becomes "120". itemDescriptions is filled from column
         // 3, the icon.
         int start = groupLabels[i][0].indexOf(" ") + 1;
         int end = groupLabels[i][0].length();
         classNames[i] = groupLabels[i][0].substring(start, end);
         start = groupLabels[i][1].indexOf(" ") + 1;
         end = groupLabels[i][1].length();
         itemCounts[i] = groupLabels[i][1].substring(start, end);
         start = groupLabels[i][3].indexOf(" ") + 1;
         end = groupLabels[i][3].length();
         itemDescriptions[i] = groupLabels[i][3].substring(start, end);
      }

      advancePager(moveBytes, groupLabels.length);
   }

   private static final void updateCraft() {
      if (craftWarning) {
         if (InputState.isTapped(327680)) {
            // Confirming the warning sends a billing request only when a billing object is
            // present. Either key closes the warning.
            if (GameEngine.billing != null) {
               GameEngine.billing.request((byte)2);
            }

            craftWarning = false;
         } else if (InputState.isTapped(655360)) {
            craftWarning = false;
         }
      } else if (crafting) {
         if (InputState.isTapped(1)) {
            ++count2;
            if (count2 > 99) {
               count2 = 99;
            }
         } else if (InputState.isTapped(2)) {
            --count2;
            if (count2 < 0) {
               count2 = 0;
            }
         } else if (InputState.isTapped(327680) && count2 > 0) {
            // Example: a price of 150 with count2 of 3 costs 450. Type 0 creates a new item per
            // unit, while type 1 stores the same craftItem count2 times.
            int total = craftItem.getPrice() * count2;
            if (total <= GameEngine.players[0].getScore()) {
               GameEngine.players[0].addScore(-total);

               for(int i = 0; i < count2; ++i) {
                  if (craftItem.getType() == 0) {
                     Fighter.addItem(Item.create(craftItem.getType(), craftItem.getIndex()));
                  } else if (craftItem.getType() == 1) {
                     Fighter.storeItem(craftItem);
                  }
               }

               crafting = false;
            } else {
               craftWarning = true;
            }
         } else if (InputState.isTapped(655360)) {
            crafting = false;
         }
      } else {
         // Directional taps restart the highlight animation from frame 0, with a 10-frame timer.
         if (InputState.isTapped(1) || InputState.isTapped(2) || InputState.isTapped(4) || InputState.isTapped(8)) {
            animTimer = 10;
            animStep = 0;
         }

         int action = stepGridCursor(bufG);
         if (InputState.anyNewPress()) {
            animStep = 0;
         }

         switch(action) {
         case -2:
            popPage();
            // Going back returns to state 8 if that was the current state, and to state 4 in every
            // other case.
            if (GameEngine.state == 8) {
               GameEngine.setState((byte)8);
            } else {
               GameEngine.setState((byte)4);
            }
            break;
         case -1:
            // The selection is ignored when the list is empty or the cursor lies past the last
            // row.
            if (groupLabels.length > 0 && bufG[0] < itemDescriptions.length) {
               count2 = 0;
               crafting = true;
               craftItem = craftItems[bufG[0]];
               break;
            }
            // Input is reset only after a handled back or select. Other cursor results leave it
            // for the rest of the frame.
            return;
         default:
            return;
         }

         InputState.reset();
      }
   }

   private static void initSlots() {
      colIndexes = new int[8];
      // Example: screenSize[4] of 190 gives count 15, so colIndexes becomes 0, 30, 60 ... 210.
      count = (Engine.screenSize[4] + 50) / 16;

      for(int i = 0; i < colIndexes.length; ++i) {
         colIndexes[i] = i * 2 * count;
      }

   }

   private static final void loadMaterialList() {
      int[][] layout = layoutFor(68352);

      // The panel starts off screen, left by the width in layout[0][3] and 480 down. battleRound
      // and enemyCount keep those start values as the slide-out targets.
      allyCount = -layout[0][3];
      battleRound = allyCount;
      enemyCount = 480;
      panelY = 480;
      pendingResultPlaceholder = null;
      byte[] cursor = bufR;
      cursor[1] = 0;
      cursor[8] = 0;
      cursor[0] = 0;
      Vector rows = new Vector();
      Item[] skills = currentHero.skills;

      for(int i = 0; i < skills.length; ++i) {
         Item skill = skills[i];
         if (skill != null && skill.getCount() > 0) {
            Vector row = new Vector();
            // Only skills with a count above 0 are listed. The array index goes in front of the
            // name so a selection maps back to the array.
            row.addElement(String.valueOf(i) + " " + skill.getName());
            row.addElement(" " + (int)skill.getAttr(9));
            row.addElement(" " + skill.getDescription());
            row.addElement(String.valueOf(skill.getIcon()));
            rows.addElement(row);
         }
      }

      materialRows = toStringArrays(rows);
      materialNames = new String[materialRows.length];
      materialDescs = new String[materialRows.length];
      materialValues = new String[materialRows.length];

      for(int i = 0; i < materialNames.length; ++i) {
         int space = materialRows[i][0].indexOf(" ");
         int end = materialRows[i][0].length();
         materialNames[i] = materialRows[i][0].substring(space + 1, end);
         materialDescs[i] = materialRows[i][3];
         space = materialRows[i][1].indexOf(" ");
         end = materialRows[i][1].length();
         int value = Integer.parseInt(materialRows[i][1].substring(space + 1, end));
         // negative values are a percentage of the hero's vital
         if (value < 0) {
            // Example: -20 with vitals[4] of 350 shows 70.
            materialValues[i] = String.valueOf(-value * currentHero.vitals[4] / 100);
         } else {
            materialValues[i] = String.valueOf(value);
         }
      }

      advancePager(bufR, materialRows.length);
      buttonLayout = new int[leftIndex.length][];

      // These rows are shared references into layout, not copies.
      for(int i = 0; i < buttonLayout.length; ++i) {
         buttonLayout[i] = layout[leftIndex[i]];
      }

      costTable = new int[colOrder.length][];

      for(int i = 0; i < costTable.length; ++i) {
         costTable[i] = layout[colOrder[i]];
      }

      attrTable = new int[bottomIndex.length][];

      for(int i = 0; i < attrTable.length; ++i) {
         attrTable[i] = layout[bottomIndex[i]];
      }

      needsRedraw = true;
      inBattle2 = false;
   }

   private static final void updateMaterials() {
      if (needsRedraw) {
         // The slide-in moves 40 per frame horizontally and 56 vertically, clamped at 0. From 480
         // the vertical part takes 9 frames.
         allyCount += 40;
         panelY -= 56;
         if (allyCount > 0) {
            allyCount = 0;
         }

         if (panelY < 0) {
            panelY = 0;
         }

         if (allyCount == 0 && panelY == 0) {
            needsRedraw = false;
         }
      } else if (inBattle2) {
         // The slide-out runs in reverse back to the stored start offsets. The page closes only
         // when both have been reached, and it also switches to mode 120 if closeAfterSlide is
         // set.
         allyCount -= 40;
         panelY += 56;
         if (allyCount < battleRound) {
            allyCount = battleRound;
         }

         if (panelY > enemyCount) {
            panelY = enemyCount;
         }

         if (allyCount == battleRound && panelY == enemyCount) {
            inBattle2 = false;
            if (closeAfterSlide) {
               popPage();
               setMode(120);
            } else {
               popPage();
            }
         }
      } else if (notEnoughMana) {
         if (InputState.isTapped(327680)) {
            notEnoughMana = false;
            InputState.reset();
         }
      } else if (equipBlocked) {
         if (InputState.isTapped(327680)) {
            equipBlocked = false;
            InputState.reset();
         }
      } else {
         switch(stepCursor(bufR)) {
         case -2:
            // Backing out clears errorCode and sets BattleScene.ready to false along with closing
            // the page.
            errorCode = 0;
            popPage();
            setMode(120);
            BattleScene.ready = false;
            break;
         case -1:
            errorCode = 0;
            if (materialRows.length > 0) {
               int row = cellIndex(bufR);
               // Column 0 starts with the index into currentHero.skills, not the row number,
               // because skills with a count of 0 were left out of the list.
               short skillIndex = (short)parseLeadingInt(materialRows[row][0]);
               if (currentHero.canUseSkill(skillIndex)) {
                  Item skill = currentHero.skills[skillIndex];
                  // Skills with attr 3 equal to 5 or 6 need at least one hero unit carrying flag
                  // 512 or 256. With none, the equipBlocked message is shown and nothing is
                  // chosen.
                  if (skill.getAttr(3) == 5 || skill.getAttr(3) == 6) {
                     int downedCount = 0;

                     for(int i = 0; i < BattleScene.heroUnits.length; ++i) {
                        Actor unit = BattleScene.heroUnits[i];
                        if (unit.hasFlags(512) || unit.hasFlags(256)) {
                           ++downedCount;
                        }
                     }

                     if (downedCount <= 0) {
                        equipBlocked = true;
                     }
                  }

                  if (!equipBlocked) {
                     Fighter hero = currentHero;
                     short power;
                     if (hero != null) {
                        short group = GameEngine.classTable[hero.stats[0]];
                        short[][] table = Item.groupTable[group];
                        short level = hero.slotLevels[skillIndex];
                        // each level tier uses its own column; reaching the next tier upgrades the skill
                        if (level >= 0 && level < 10) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 10) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              // Example: with slotLevels 9 this use yields power
                              // table[skillIndex][0], and values[1] is raised to column 1 for the
                              // next use. Tiers are 0-9, 10-24, 25-44, 45-69 and 70 and up, using
                              // columns 0 to 4. A negative level gives power 0.
                              hero.skills[skillIndex].values[1] = table[skillIndex][1];
                           }
                           power = table[skillIndex][0];
                        } else if (10 <= level && level < 25) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 25) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][2];
                           }
                           power = table[skillIndex][1];
                        } else if (25 <= level && level < 45) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 45) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][3];
                           }
                           power = table[skillIndex][2];
                        } else if (45 <= level && level < 70) {
                           hero.selectedSkill = skillIndex;
                           if (hero.slotLevels[skillIndex] + 1 == 70) {
                              hero.hidden = true;
                              hero.upgradeLevels[skillIndex] = (short)(hero.slotLevels[skillIndex] + 1);
                              hero.skills[skillIndex].values[1] = table[skillIndex][4];
                           }
                           power = table[skillIndex][3];
                        } else if (level >= 70) {
                           hero.selectedSkill = skillIndex;
                           power = table[skillIndex][4];
                        } else {
                           power = 0;
                        }
                     } else {
                        power = 0;
                     }

                     // The result is {kind, power, attr3, attr4, attr5, skillIndex}. Kind 1 marks
                     // a skill, and updateSkills produces kind 2 for an item. It stays null if the
                     // page is left without a choice.
                     pendingResultPlaceholder = new int[]{1, power, skill.getAttr(3), skill.getAttr(4), skill.getAttr(5), skillIndex};
                     popPage();
                  }
                  break;
               }

               // This is reached when canUseSkill refuses the skill.
               notEnoughMana = true;
               setTexts("法力不足！", "确定", (String)null);
               dialogOpen = false;
            }
            break;
         default:
            break;
         }
      }
   }

   private static final void loadSkillList() {
      int[][] layout = layoutFor(68352);
      allyCount = -layout[0][3];
      battleRound = allyCount;
      enemyCount = 480;
      panelY = 480;
      pendingResultPlaceholder = null;
      Vector usableRows = new Vector();
      Vector otherRows = new Vector();
      Enumeration keys = Fighter.equippedItems.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         Item entry = (Item)Fighter.equippedItems.get(key);
         Vector row = new Vector();
         // The row carries the map key so the selection can look the entry up again. Only
         // categories 0 and 2 are listed.
         row.addElement(key + " " + entry.getName());
         row.addElement(" " + String.valueOf(entry.getCount()));
         row.addElement(" " + entry.getDescription());
         row.addElement(String.valueOf(entry.getIcon()));
         short category = entry.getCategory();
         if (category == 0 || category == 2) {
            usableRows.addElement(row);
         } else if (category == 4) {
            otherRows.addElement(row);
         }
      }

      hintTable = toStringArrays(usableRows);
      hintTitles = new String[hintTable.length];
      hintBodies = new String[hintTable.length];
      hintFooters = new String[hintTable.length];

      for(int i = 0; i < hintTitles.length; ++i) {
         int space = hintTable[i][0].indexOf(" ");
         int end = hintTable[i][0].length();
         hintTitles[i] = hintTable[i][0].substring(space + 1, end);
         space = hintTable[i][1].indexOf(" ");
         end = hintTable[i][1].length();
         // The count is shown with a leading "*", for example "*3".
         hintBodies[i] = "*" + hintTable[i][1].substring(space + 1, end);
         hintFooters[i] = hintTable[i][3];
      }

      advancePager(bufY, hintTable.length);
      buttonLayout = new int[leftIndex.length][];

      for(int i = 0; i < buttonLayout.length; ++i) {
         buttonLayout[i] = layout[leftIndex[i]];
      }

      costTable = new int[colOrder.length][];

      for(int i = 0; i < costTable.length; ++i) {
         costTable[i] = layout[colOrder[i]];
      }

      attrTable = new int[bottomIndex.length][];

      for(int i = 0; i < attrTable.length; ++i) {
         attrTable[i] = layout[bottomIndex[i]];
      }

      needsRedraw = true;
      inBattle2 = false;
   }

   private static final void updateSkills() {
      if (needsRedraw) {
         allyCount += 40;
         panelY -= 56;
         if (allyCount > 0) {
            allyCount = 0;
         }

         if (panelY < 0) {
            panelY = 0;
         }

         if (allyCount == 0 && panelY == 0) {
            needsRedraw = false;
         }
      } else if (inBattle2) {
         allyCount -= 40;
         panelY += 56;
         if (allyCount < battleRound) {
            allyCount = battleRound;
         }

         if (panelY > enemyCount) {
            panelY = enemyCount;
         }

         if (allyCount == battleRound && panelY == enemyCount) {
            inBattle2 = false;
            if (closeAfterSlide) {
               popPage();
               setMode(120);
            } else {
               popPage();
            }
         }
      } else if (equipBlocked) {
         if (InputState.isTapped(327680)) {
            InputState.reset();
            equipBlocked = false;
         }
      } else {
         switch(stepCursor(bufY)) {
         case -2:
            popPage();
            setMode(120);
            break;
         case -1:
            if (hintTable.length > 0) {
               int row = cellIndex(bufY);
               Item entry = (Item)Fighter.equippedItems.get(String.valueOf(parseLeadingInt(hintTable[row][0])));
               // For items the target rule reads attr 2, where skills read attr 3.
               if (entry.getAttr(2) == 5 || entry.getAttr(2) == 6) {
                  int downedCount = 0;

                  for(int i = 0; i < BattleScene.heroUnits.length; ++i) {
                     Actor unit = BattleScene.heroUnits[i];
                     if (unit.hasFlags(512) || unit.hasFlags(256)) {
                        ++downedCount;
                     }
                  }

                  if (downedCount <= 0) {
                     equipBlocked = true;
                  }
               }

               if (!equipBlocked) {
                  int[] result = new int[]{2, entry.getId(), entry.getAttr(2), entry.getAttr(4), entry.getAttr(5), 0};
                  pendingResultPlaceholder = result;
                  popPage();
               }
            }
            break;
         default:
            break;
         }
      }
   }

   private static void loadRecipeList() {
      Vector rows = new Vector();
      craftItems = Item.listForGroup(0);

      for(int i = 0; i < craftItems.length; ++i) {
         Item item = craftItems[i];
         Vector row = new Vector();
         row.addElement(String.valueOf(item.getId()) + " " + item.getName());
         row.addElement(" " + String.valueOf(item.getPrice()));
         row.addElement(" " + item.getDescription());
         rows.addElement(row);
      }

      craftRows = toStringArrays(rows);
      advancePager(cellBytes, craftRows.length);
   }

   private static final void updateRecipes() {
      if (craftWarning) {
         if (InputState.isTapped(327680)) {
            // Confirming this warning adds 10000 to the score and makes no purchase.
            GameEngine.players[0].addScore(10000);
            craftWarning = false;
         } else if (InputState.isTapped(655360)) {
            craftWarning = false;
         }
      } else if (crafting) {
         // In this list tap 2 raises the quantity and tap 1 lowers it. The quantity stays between
         // 0 and 99.
         if (InputState.isTapped(2)) {
            ++count2;
            if (count2 > 99) {
               count2 = 99;
            }
         } else if (InputState.isTapped(1)) {
            --count2;
            if (count2 < 0) {
               count2 = 0;
            }
         } else if (InputState.isTapped(327680) && count2 > 0) {
            int total = craftItem.getPrice() * count2;
            if (total <= GameEngine.players[0].getScore()) {
               GameEngine.players[0].addScore(-total);

               for(int i = 0; i < count2; ++i) {
                  if (craftItem.getType() == 0) {
                     Fighter.addItem(Item.create(craftItem.getType(), craftItem.getIndex()));
                  } else if (craftItem.getType() == 1) {
                     Fighter.storeItem(craftItem);
                  }
               }

               crafting = false;
            } else {
               craftWarning = true;
            }
         } else if (InputState.isTapped(655360)) {
            crafting = false;
         }
      } else {
         switch(stepCursor(cellBytes)) {
         case -2:
            popPage();
            setMode(120);
            break;
         case -1:
            if (craftRows.length > 0) {
               count2 = 0;
               crafting = true;
               craftItem = craftItems[cellIndex(cellBytes)];
            }
            break;
         default:
            break;
         }
      }
   }
}
