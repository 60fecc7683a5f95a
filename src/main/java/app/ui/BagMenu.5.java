package app.ui;

import engine.gfx.Sprite;
import java.util.Vector;
import ui.FontSet;

/**
 * Holds all menu state in static fields. update() dispatches on state, one mode number per page,
 * and every page change goes through popPage then setMode.
 */
public final class BagMenu {
    public static boolean actionMenuOpen;
    public static boolean choosingHero;
    public static boolean shopConfirm;
    public static boolean levelUpShown;
    /**
     * Per-hero pages, indexed by the selected hero index in heroBytes[0].
     */
    public static byte[][] compressedPages;
    /**
     * Laid out like the other cursor arrays: byte 0 is the selection and byte 1 the entry count.
     */
    public static byte[] currentFrames;
    public static String[] labels;
    public static int[] selectedRows;
    public static int counter;
    public static int[][] slotTable;
    public static Sprite[] sprites;
    private static int animStep;
    private static int animTimer;
    private static String[] actionLabels;
    private static byte[] actionCodes;
    private static String[] targetLabels;
    /**
     * One vector per category holding item names, which are resolved through Character.findItem.
     */
    private static Vector[] categoryItems;
    public static Sprite[] iconSprites;
    private static Character currentHero;
    private static boolean finished;
    private static int blinkTimer;
    private static boolean dialogOpen;
    private static boolean confirmed;
    private static boolean confirmReturnMenu;
    private static int categoryIndex;
    private static boolean itemInfoShown;
    private static String itemInfoText;
    private static String itemInfoTitle;
    private static int cooldown;
    private static int level;
    private static boolean pendingConfirm;
    private static boolean confirming;
    private static boolean showList;
    public static int progress;
    public static int state;
    public static int count;
    public static boolean active;
    public static boolean inFirstPrompt;
    public static boolean deleteSaveOpen;
    public static boolean visited;
    public static Vector[][] pageItems;
    public static byte[] currentTileBytes;
    public static final int[] colorTable;
    private static String[][] texts;
    private static final String[] heroKeys;
    public static byte[] cursorState;
    public static boolean menuOpen;
    public static int[] values;
    public static byte[] categoryBytes;
    public static int categoryCount;
    /**
     * Byte 0 is the selected hero and byte 1 the hero count.
     */
    public static byte[] heroBytes;
    private static byte[] actionCursor;
    private static byte[] targetCursor;
    private static int[] itemCursor;
    public static byte[] infoCursor;
    public static int selectedSlot;
    public static byte[] pixelBytes;
    public static String[] chapterNames;
    public static boolean resultShown;
    public static byte[] tabCursor;
    private static byte[] systemCursor;
    private static byte[] partyCursor;

    public static void markVisited(int slot) {
        // Slots outside the chapter list are ignored. pixelBytes must be at least as long as
        // chapterNames.
        if (slot >= chapterNames.length || slot < 0) {
            return;
        }

        selectedSlot %= 12;
        pixelBytes[slot] = 1;
    }

    public static void update() {
        // shared as a loop index and, in the system menu, as the new sound flag
        int idx = 0;
        stateSwitch:
        switch (state) {
          case 0:
            // While either first-page prompt is up, none of the main-menu input below runs.
            if (!inFirstPrompt && !deleteSaveOpen) {
                Game.updateMenu();
                // exit-game prompt is showing
                if (active) {
                    if (Input.isTapped(327680)) {
                        Game.dialogShown = false;
                        Game.closeDialog();
                        break;
                    }
                    if (Input.isTapped(655360)) {
                        active = false;
                        dialogOpen = false;
                    }
                    break;
                }
                // Effects spawn only while the game reports active. The countdown reloads with 30
                // plus randomBelow(30), so spawns never come closer than 30 updates apart.
                if (Game.isActive() && --blinkTimer <= 0) {
                    blinkTimer = Tools.randomBelow(30) + 30;
                    Game.spawnEffect(Tools.randomBelow(3) + 1, 2, FontSet.screenSize);
                }
                switch (pollDirection(cursorState)) {
                  case -1:
                    SoundManager2.playSound(25);
                    switch (cursorState[0]) {
                      case 0:
                        // A new game with an existing save and noSave cleared first asks to delete
                        // the save. In every other case a new game starts at once.
                        if (Game.saveFlags()[1]) {
                            if (!Game.noSave) {
                                setTexts("是否删除存档?", "确定", "返回");
                                dialogOpen = false;
                                deleteSaveOpen = true;
                                break;
                            }
                            popPage();
                            Game.newGame();
                            break;
                        }
                        popPage();
                        Game.newGame();
                        break;
                      case 1:
                        // Loading needs both the save flag and noSave cleared. Otherwise the
                        // no-save message opens under inFirstPrompt.
                        if (Game.saveFlags()[1]) {
                            if (!Game.noSave) {
                                Game.load("RMS_GAME_DREAM_NEW");
                                popPage();
                                SoundManager2.stopTrack();
                                int slot = Game.lastSlot;
                                Game.startGame();
                                break;
                            }
                            setTexts("没有有效的存档", null, "返回");
                            dialogOpen = false;
                            inFirstPrompt = true;
                            break;
                        }
                        setTexts("没有有效的存档", null, "返回");
                        dialogOpen = false;
                        inFirstPrompt = true;
                        break;
                      case 2:
                        {
                            // Turning sound off disables and stops the sound manager. Turning it
                            // on restarts it and plays with the current volume.
                            boolean enabled = !Game.soundOn;
                            Game.soundOn = enabled;
                            if (!enabled) {
                                SoundManager2.enabled = false;
                                SoundManager2.stopAll();
                            } else {
                                SoundManager2.start();
                                Game.sceneId = 8;
                                SoundManager2.playSound(SoundManager2.getVolume());
                            }
                            // The cursor is parked at -1 after the toggle, with input cleared in
                            // the same frame.
                            cursorState[0] = -1;
                            Input.reset();
                            break;
                        }
                      case 3:
                        popPage();
                        setMode(1);
                        break;
                      case 4:
                        popPage();
                        setMode(3);
                        break;
                      case 5:
                        active = true;
                        setTexts("是否退出游戏", "确定", "返回");
                        break;
                      default:
                        break;
                    }
                    break;
                  default:
                    break;
                }
            }
            break;
          case 88:
            updateRefine();
            break;
          case 120:
            switch (pollDirection(partyCursor)) {
              case -1:
                switch (partyCursor[0]) {
                  case 0:
                    selectedRows = Party.leftSlots;
                    popPage();
                    break;
                  case 1:
                    Party.active = true;
                    Party.refresh();
                    popPage();
                    setMode(121);
                    break;
                  case 2:
                    Party.active = true;
                    Party.refresh();
                    popPage();
                    setMode(122);
                    break;
                  case 3:
                    selectedRows = Party.rightSlots;
                    popPage();
                    break;
                  case 4:
                    selectedRows = Party.centerSlots;
                    popPage();
                    break;
                }
                break;
            }
            break;
          case 121:
            updateMaterials();
            break;
          case 122:
            updateSkills();
            break;
          case 123:
            updateRecipes();
            break;
          case 110:
            // While the result is shown, only its dismissal is read.
            if (resultShown) {
                if (Input.isTapped(327680)) {
                    resultShown = false;
                    Input.reset();
                }
                break;
            }
            if (Input.isTapped(1) || Input.isTapped(2)) {
                animTimer = 10;
                animStep = 0;
                advanceCursor(tabCursor);
                Input.reset();
            }
            switch (stepCursor(tabCursor)) {
              case -2:
                Input.reset();
                popPage();
                setMode(101);
                break;
              case -1:
                resultShown = true;
                level = 80;
                cooldown = 1000;
                Input.reset();
                break;
            }
            break;
          case 101:
            switch (pollDirection(categoryBytes)) {
              // Leaving this menu writes the current volume back only when sound is on, then marks
              // quitting before changing scene.
              case -2:
                Input.reset();
                popPage();
                if (Game.soundOn) {
                    Game.setVolume(SoundManager2.getVolume());
                }
                Game.quitting = true;
                Game.setScene((byte) 4);
                break;
              case -1:
                SoundManager2.playSound(27);
                Input.reset();
                popPage();
                // Every menu switch pops the current page before setting the next mode.
                switch (categoryBytes[0]) {
                  case 0:
                    setMode(102);
                    break;
                  case 1:
                    setMode(104);
                    break;
                  case 2:
                    setMode(103);
                    break;
                  case 3:
                    setMode(105);
                    break;
                  case 4:
                    setMode(88);
                    break;
                  case 5:
                    setMode(106);
                    break;
                  case 6:
                    setMode(110);
                    break;
                }
                break;
            }
            break;
          case 102:
            int p102 = pollDirection(heroBytes);
            // The shown hero is reloaded every frame from the current index, so it always follows
            // the cursor.
            currentHero = (Character) Game.load(Game.heroNames[heroBytes[0]]);
            switch (p102) {
              case -2:
                popPage();
                setMode(101);
                break;
            }
            if (heroBytes[1] > 0 && Input.isTapped(16)) {
                Input.reset();
                // Byte 1 holds the hero count and byte 0 the selected hero. Moving past the last
                // hero wraps to 0; with 3 heroes, 2 goes to 0.
                heroBytes[0] = (byte)(++heroBytes[0] > heroBytes[1] -
                        1 ? 0 : heroBytes[0]);
            }
            break;
          case 104:
            handleInput();
            break;
          case 103:
            // The overlays of this page are checked in a fixed order: dialog, level-up, item info,
            // sale confirmation, hero choice, action popup, then the item list. The first one that
            // is set takes all input for the frame and blocks those after it, so reordering these
            // checks changes which layer answers a key.
            if (dialogOpen) {
                if (Input.isTapped(327680)) {
                    dialogOpen = false;
                }
                break;
            }
            if (levelUpShown) {
                if (Input.isTapped(327680)) {
                    levelUpShown = false;
                    Input.reset();
                }
                break;
            }
            if (itemInfoShown) {
                if (Input.isTapped(327680)) {
                    Input.reset();
                    itemInfoShown = false;
                }
                break;
            }
            // confirming the sale of the selected item
            if (shopConfirm) {
                if (Input.isTapped(327680)) {
                    Input.reset();
                    // The count is read before the item is consumed or reduced. The heal therefore
                    // uses the value from before the sale, with integer division: a count of 10
                    // heals 2, and any count below 4 heals 0.
                    Item item = Character.findItem((String) categoryItems[categoryIndex].elementAt(itemCursor[0]));
                    short count = item.getCount();
                    if (item.getStackMode() == 0) {
                        Character.consumeItem(item, 1);
                    } else if (item.getStackMode() == 1) {
                        Character.reduceItem(item, 1);
                    }
                    Game.party[0].heal(count / 4);
                    shopConfirm = false;
                    buildItemLists();
                    break;
                }
                if (Input.isTapped(655360)) {
                    Input.reset();
                    shopConfirm = false;
                }
                break;
            }
            // choosing the hero to equip or use the selected item on
            if (choosingHero) {
                Item item = Character.findItem((String) categoryItems[categoryIndex].elementAt(itemCursor[0]));
                int dir = pollDirection(targetCursor);
                if (dir == -1) {
                    Character hero = (Character) Game.load(Game.heroNames[targetCursor[0]]);
                    // Stack mode 0 goes down the equip path and needs the hero's class value
                    // (vitals[25]) to match. Mode 1 is usable only when getAttr2 is 0 or 3.
                    if (item.getStackMode() == 0) {
                        if (item.isAttachableTo(hero.vitals[25])) {
                            if (hero.equipSkill(item)) {
                                setTexts("成功穿上装备！", "确定", null);
                            } else {
                                setTexts("等级不够，" + (int) item.getValueAt(2) + "等级可穿", "确定", null);
                            }
                        } else {
                            choosingHero = false;
                            setTexts("职业不匹配！", "确定", null);
                        }
                    } else if (item.getStackMode() == 1
                                && (item.getAttr2() == 0 || item.getAttr2() == 3)) {
                        // The level is captured before the item is applied. Comparing it after
                        // processExperience is what detects a level-up and shows its message.
                        int oldLevel = hero.vitals[16];
                        // Use is refused while a stat is at its cap and the item's matching
                        // argument would restore it. If both caps apply, the first check wins.
                        if (hero.vitals[1] >= hero.vitals[2] && item.getArgs()[1] != 0) {
                            setTexts("气血值已满", "确定", null);
                        } else if (hero.vitals[3] >= hero.vitals[4] && item.getArgs()[3] != 0) {
                            setTexts("法力值已满", "确定", null);
                        } else {
                            hero.useItemOn(item);
                            int newLevel = hero.processExperience();
                            if (newLevel > oldLevel) {
                                levelUpShown = true;
                                setTexts(
                                new StringBuilder()
                                        .append(hero.getLevelName())
                                        .append("升至")
                                        .append(hero.vitals[16])
                                        .append("级")
                                        .toString(),
                                "确定", null);
                                dialogOpen = false;
                            }
                            buildItemLists();
                        }
                    }
                    choosingHero = false;
                    buildItemLists();
                    break;
                }
                if (dir == -2) {
                    choosingHero = false;
                }
                break;
            }
            // the action popup for the selected item is open
            if (actionMenuOpen) {
                actionSwitch:
                switch (pollDirection(actionCursor)) {
                  case -2:
                    break;
                  case -1:
                    {
                        Item item = Character.findItem((String) categoryItems[categoryIndex].elementAt(itemCursor[0]));
                        // Action codes are built next to their labels below. Codes 0 and 2 open
                        // the hero choice, 1 raises the sale prompt, 3 unequips the item from
                        // whichever hero holds it, and 4 only closes the popup.
                        switch (actionCodes[actionCursor[0]]) {
                          case 0:
                          case 2:
                            {
                                choosingHero = true;
                                actionMenuOpen = false;
                                Vector names = new Vector<>();
                                for (int h = 0; h < Game.heroCount; h++) {
                                    Game.load(Game.heroNames[h]);
                                    names.addElement("使  用");
                                }
                                targetLabels = new String[names.size()];
                                for (; idx < names.size(); idx++) {
                                    targetLabels[idx] = (String) names.elementAt(idx);
                                }
                                resetCursor(targetCursor, targetLabels.length, 1);
                                break;
                            }
                          case 1:
                            shopConfirm = true;
                            setTexts("确定卖出？", "是", "否");
                            dialogOpen = false;
                            break actionSwitch;
                          case 3:
                            for (int h = 0; h < Game.heroCount; h++) {
                                Character hero = (Character) Game.load(Game.heroNames[h]);
                                if (hasItemPointer(hero, item)) {
                                    hero.unequip(item);
                                    break;
                                }
                            }
                            actionMenuOpen = false;
                            break;
                          case 4:
                            actionMenuOpen = false;
                            break;
                          default:
                            break;
                        }
                        // Every confirmed action leaves the whole update here, so each action code
                        // closes the popup itself or opens the next layer. Only cancel and the
                        // sale code (1) fall through to the line below and close the popup. With
                        // no input the update also exits and the popup stays open.
                        break stateSwitch;
                    }
                  default:
                    break stateSwitch;
                }
                // Reached only after cancel or after the sale prompt has been raised. The popup
                // closes while the sale confirmation stays up.
                actionMenuOpen = false;
                break;
            }
            if (Input.anyKey()) {
                animStep = 0;
            }
            if (Input.isTapped(32768)) {
                Input.reset();
                // Category paging wraps both ways. Each change restarts the animation with a
                // 10-tick timer.
                if (++categoryIndex >= categoryItems.length) {
                    categoryIndex = 0;
                }
                animTimer = 10;
                animStep = 0;
            }
            if (Input.isTapped(16384)) {
                Input.reset();
                if (--categoryIndex < 0) {
                    categoryIndex = categoryItems.length - 1;
                }
                animTimer = 10;
                animStep = 0;
            }
            if (Input.isTapped(1) || Input.isTapped(2) || Input.isTapped(4) || Input.isTapped(8)) {
                animTimer = 10;
                animStep = 0;
            }
            switch (handleMenuInput(itemCursor)) {
              case -2:
                popPage();
                setMode(101);
                break;
              case -1:
                // An empty category opens nothing. A cursor past the end of the list gives a null
                // item and also opens nothing.
                if (categoryItems[categoryIndex].size() > 0) {
                    Item item;
                    if (itemCursor[0] < categoryItems[categoryIndex].size()) {
                        item = Character.findItem((String) categoryItems[categoryIndex].elementAt(itemCursor[0]));
                    } else {
                        item = null;
                    }
                    if (item != null && (item.getStackMode() == 0 || item.getStackMode() == 1)) {
                        Vector names = new Vector<>();
                        Vector codes = new Vector<>();
                        if (item.getStackMode() == 0) {
                            if (containsPointer(item)) {
                                Character owner = null;
                                for (int h = 0; h < Game.heroCount; h++) {
                                    owner = (Character) Game.load(Game.heroNames[h]);
                                    if (hasItemPointer(owner, item)) {
                                        break;
                                    }
                                }
                                names.addElement("卸下[" + owner.getName() + "]");
                                codes.addElement(new Byte((byte) 3));
                                names.addElement("返回");
                                codes.addElement(new Byte((byte) 4));
                            } else {
                                names.addElement("穿上");
                                codes.addElement(new Byte((byte) 2));
                                names.addElement("卖出");
                                codes.addElement(new Byte((byte) 1));
                                names.addElement("返回");
                                codes.addElement(new Byte((byte) 4));
                            }
                        } else if (item.getStackMode() == 1) {
                            // Mode 1 items whose getAttr2 is neither 0 nor 3 get no action popup.
                            // Value 2 shows a message and 4 shows the item's name and description;
                            // any other value does nothing.
                            if (item.getAttr2() != 0 && item.getAttr2() != 3) {
                                if (item.getAttr2() == 2) {
                                    setTexts("战斗中物品，当前无法使用", "确定", null);
                                } else if (item.getAttr2() == 4) {
                                    itemInfoShown = true;
                                    itemInfoTitle = item.getName();
                                    itemInfoText = item.getDescription();
                                }
                            } else {
                                names.addElement("使用");
                                codes.addElement(new Byte((byte) 0));
                                names.addElement("卖出");
                                codes.addElement(new Byte((byte) 1));
                                names.addElement("返回");
                                codes.addElement(new Byte((byte) 4));
                            }
                        }
                        // A popup is built only when at least one label was added. The label and
                        // code arrays share indices, so actionCodes[i] is the action for
                        // actionLabels[i].
                        if (names.size() > 0) {
                            actionLabels = new String[names.size()];
                            actionCodes = new byte[codes.size()];
                            for (; idx < actionLabels.length; idx++) {
                                actionLabels[idx] = (String) names.elementAt(idx);
                                actionCodes[idx] = (Byte) codes.elementAt(idx);
                            }
                            resetCursor(actionCursor, actionLabels.length, 1);
                            buildItemRects(actionLabels);
                            actionMenuOpen = true;
                        }
                    }
                }
                break;
              default:
                break;
            }
            break;
          case 105:
            if (Input.isTapped(4) || Input.isTapped(8)) {
                // The frame page is switched only on masks 4 and 8, using the hero index from
                // before this frame's mask-16 step.
                currentFrames = compressedPages[heroBytes[0]];
            }

            if (heroBytes[1] > 0 && Input.isTapped(16)) {
                Input.reset();
                heroBytes[0] = (byte)(++heroBytes[0] > heroBytes[1] -
                    1 ? 0 : heroBytes[0]);
            }
            // Loaded after the index change so the same frame shows the newly selected hero.
            currentHero = (Character) Game.load(Game.heroNames[heroBytes[0]]);

            byte[] p2 = currentFrames;
            // The first byte is the selected index and the second is the entry count. A count of 0
            // leaves the index untouched.
            if (p2[1] > 0) {
                if (Input.isTapped(4)) {
                    // Horizontal moves wrap at both ends: from 0 to count-1, and from count-1 to
                    // 0.
                    p2[0] = (byte) (--p2[0] < 0 ? p2[1] - 1 : p2[0]);
                }
                if (Input.isTapped(8)) {
                    p2[0] = (byte) (++p2[0] > p2[1] - 1 ? 0 : p2[0]);
                }
                // Vertical moves jump by 3 entries. When the jump would leave the range, the move
                // goes 3 the other way instead. Example with 10 entries: from 8, a tap on mask 2
                // cannot reach 11, so it goes to 5.
                if (Input.isTapped(1) && p2[0] - 3 >= 0) {
                    p2[0] = (byte) (p2[0] - 3);
                } else if (Input.isTapped(1) && p2[0] + 3 < p2[1]) {
                    p2[0] = (byte) (p2[0] + 3);
                }
                if (Input.isTapped(2) && p2[0] + 3 <= p2[1] - 1) {
                    p2[0] = (byte) (p2[0] + 3);
                } else if (Input.isTapped(2) && p2[0] - 3 >= 0) {
                    p2[0] = (byte) (p2[0] - 3);
                }
            }

            int p1 = 0;
            if (Input.isTapped(327680)) {
                p1 = -1;
            } else if (Input.isTapped(655360)) {
                p1 = -2;
            }

            if (Input.isTapped(1) || Input.isTapped(2) || Input.isTapped(4)
                    || Input.isTapped(8)) {
                animTimer = 10;
                animStep = 0;
            }
            switch (p1) {
              case -2:
                popPage();
                setMode(101);
                break;
            }
            break;
          case 106:
            int p106 = stepCursor(infoCursor);
            // The tab animation restarts only when there is more than one label to move between.
            if ((Input.isTapped(1) || Input.isTapped(2)) && labels.length > 1) {
              animTimer = 10;
              animStep = 0;
            }
            switch (p106) {
              case -2:
                animTimer = 10;
                animStep = 0;
                popPage();
                setMode(101);
                break;
            }
            break;
          case 1:
          case 3:
            if (Input.isTapped(131072) || Input.isTapped(524288)) {
                popPage();
                setMode(0);
            }
            break;
          case 107:
            updateCraft();
            break;
          case 108:
            // The system menu also stacks its layers: message dialog, then the return-to-menu
            // confirmation, then the leave confirmation, and only then the option list.
            if (dialogOpen) {
              if (Input.isTapped(327680)) {
                dialogOpen = false;
              }
            } else if (confirmReturnMenu) {
              // Cancelling the return drops the three images loaded when it was chosen.
              if (Input.isTapped(655360)) {
                Game.backImage = null;
                Game.bzImage = null;
                Game.menuBackImage = null;
                confirmReturnMenu = false;
              }
            } else if (confirmed) {
              // Accepting pops the page, closes the menu and switches to scene 2, then clears the
              // flag.
              if (Input.isTapped(327680)) {
                popPage();
                menuOpen = false;
                Game.setScene((byte) 2);
                confirmed = false;
              } else if (Input.isTapped(655360)) {
                confirmed = false;
              }
            } else {
                switch (pollDirection(systemCursor)) {
                  case -2:
                    popPage();
                    if (Game.soundOn) {
                      Game.setVolume(SoundManager2.getVolume());
                    }
                    Game.quitting = true;
                    Game.setScene((byte) 4);
                    break;
                  case -1:
                    SoundManager2.playSound(27);
                    switch (systemCursor[0]) {
                      case 0:
                        popPage();
                        if (Game.soundOn) {
                          Game.setVolume(SoundManager2.getVolume());
                        }
                        Game.setScene((byte) 4);
                        break;
                      case 1:
                        // Writing happens only when the save already exists. Otherwise the failure
                        // message is shown and nothing is written.
                        if (Game.hasSave("RMS_GAME_DREAM_NEW")) {
                          Game.noSave = false;
                          Game.writeSave("RMS_GAME_DREAM_NEW");
                          setTexts("保存成功", "确定", null);
                        } else {
                          setTexts("保存失败", "确定", null);
                        }
                        break;
                      case 2:
                        boolean soundOn = !Game.soundOn;
                        Game.soundOn = soundOn;
                        if (soundOn) {
                          SoundManager2.start();
                        } else {
                          SoundManager2.stopAll();
                        }
                        SoundManager2.playSound(25);
                        break;
                      case 3:
                        // The images are loaded before the confirmation flag is set, so the
                        // confirmation layer has them ready.
                        Game.backImage = Tools.loadImage("bg");
                        Game.bzImage = Tools.loadImage("bz");
                        Game.menuBackImage = Tools.loadImage("menuback");
                        confirmReturnMenu = true;
                        resetScroll();
                        break;
                      case 4:
                        confirmed = true;
                        break;
                    }
                }
            }
            break;
          default:
            break;
        }
    }
}
