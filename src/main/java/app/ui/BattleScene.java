/*
 * Runs a turn-based battle as a static state machine. changeState does the exit and entry work for
 * each state, updateBattle advances the current state once per tick, and paintScene draws it.
 * While no turn delay runs, every standing unit fills a gauge each tick and acts when it reaches
 * 300. Heroes choose actions through BagMenu and then keys or touch, and monsters choose through
 * findTarget; tryAttack or tryItem applies the action when the actor's animation reaches its hit
 * moment. All battle state sits in static fields shared by these methods, and currentScene
 * supplies the battle's settings in vitals[23..35], which update copies from stats. Bullets,
 * effects and frame scripts run alongside in states 2 to 7, and a battle ends with the results
 * screen, cleanup in state 8 and a scene change chosen by the battle mode.
 */
package app.ui;

import java.util.Vector;
import platform.ui.Graphics;
import platform.ui.GraphicsState;
import platform.ui.Sprite;
import ui.FontSet;

/**
 * Extends Actor only to carry one battle's settings. drawActor, applyDelta, onStateChanged and
 * dispatchState are empty, and attach must set currentScene before resetBattle, since most static
 * methods read currentScene.vitals.
 */
public final class BattleScene extends Actor {
    /**
     * Index in heroUnits or monsterUnits of the chosen single target, parsed from candidateIds; -1
     * while none is chosen. paintScene compares it with its loop index to decide where the acting
     * unit is drawn.
     */
    private static int targetSlot;
    /**
     * Position of the highlighted entry in candidates, not a unit index; it wraps at both ends
     * when the player cycles targets.
     */
    private static int selectedIndex;
    private static Actor selectedTarget;
    /**
     * Spawn positions filled from buildLayouts: [side][party size - 1] holds x, y pairs, with side
     * 0 for heroes and side 1 for monsters.
     */
    public static short[][][] spawnLayouts;
    /**
     * Action being carried out, laid out like the preset arrays below; it is null outside target
     * choice and the acting states, and leaving state 6 clears it.
     */
    private static int[] actionData;
    /**
     * Units whose entry animation has finished during state 1; state 2 starts once it holds as
     * many units as allUnits.
     */
    private static Vector aliveUnits;
    // state entered once the title banner has left the screen
    private static byte bannerNextState;
    /**
     * Banner positions for state 9: titleX moves right from -20 and titleLine2X moves left from
     * 500, as updateBattle steps them.
     */
    private static int titleX;
    private static int titleLine2X;
    private static int titleTargetY;
    /**
     * Hold counter for banner phase 1, set to 10 when both lines have arrived.
     */
    private static int titleTimer;
    private static int titlePhase;
    private static String titleLine1;
    private static String titleLine2;
    private static Sprite duizhanImage;
    private static boolean bannerStarted;
    private static Sprite backImage;
    private static Sprite bishaImage;
    /**
     * Horizontal offset of the result text in state 7. It goes negative while a long page scrolls
     * and is set back to 0 on each new page.
     */
    private static int scrollX;
    /**
     * Page of resultLines shown in state 7; reaching its size ends the results screen.
     */
    private static int pageIndex;
    /**
     * Effects on the caster and on the last affected target. updateBattle runs their frame scripts
     * each tick, and a blocked, playing attackEffect also counts as the hit moment.
     */
    private static AnimatedSprite attackEffect;
    private static AnimatedSprite targetEffect;
    /**
     * Target mode of the current action, copied from actionData[2]. Modes 0, 2, 4 and 5 act on one
     * candidate, while 1, 3 and 6 act on every candidate; -1 while no action is set.
     */
    private static int actionMode;
    /**
     * Monsters first, then heroes, as buildUnitLists fills it; drawUnits draws in this order, so
     * heroes overlap monsters.
     */
    public static Actor[] allUnits;
    /**
     * 500 slots, each null or an array of 30 ints, filled by runFrameScript.
     */
    private static int[][] bullets;
    /**
     * Unit each bullet slot follows when its field 14 is not -1; runFrameScript sets it to null
     * whenever it fills a slot.
     */
    private static Actor[] bulletTargets;
    public static Actor[] monsterUnits;
    public static Actor[] heroUnits;
    /**
     * Battle outcome: 100 while both sides stand, 101 when no hero stands, 102 when no monster
     * stands, 103 after a successful escape.
     */
    public static int result;
    /**
     * State that the last changeState left.
     */
    public static byte prevState2;
    /**
     * Current state. Only changeState assigns it, after its exit and entry work.
     */
    public static byte state;
    /**
     * State being entered; changeState sets it before the entry work and copies it into state at
     * the end.
     */
    public static byte nextState;
    public static byte spareState;
    public static BattleScene currentScene;
    /**
     * Flag index that state 8 sets to 1 after a win or to 2 after a loss; resetBattle sets it to
     * -1, meaning none.
     */
    public static int pendingAction;
    public static Sprite backgroundImage;
    public static Sprite foregroundImage;
    public static Sprite numberImage;
    /**
     * Set by checkBattleEnd once a side has no standing unit; it stops gauges from filling.
     */
    public static boolean battleOver;
    /**
     * Step of a hero's turn in state 5: 0 while choosing in BagMenu, 1 while choosing a target.
     */
    public static int subState;
    private static int[] animIds;
    // index of the unit currently acting, in heroUnits or monsterUnits
    private static int currentHeroIndex;
    public static boolean reorderHeroes = false;
    // 0: ticks in state, 1: turn delay, 2: escape failed message, 3/4: bobbing offset and direction
    private static int[] timers = new int[10];
    /**
     * Units the current action will affect, rebuilt for each action. candidateIds holds each
     * unit's index in its side's array as a string at the same position, so the two lists must
     * always change together.
     */
    private static Vector candidates = new Vector();
    private static Vector candidateIds = new Vector();
    // preset actions: type, index, target mode, caster effect, target effect, skill slot
    public static final int[] ATTACK_ACTION = {0, -1, 2, -1, -1, 0};
    public static final int[] DEFEND_ACTION = {3, -1, -1, -1, -1, 0};
    public static final int[] ESCAPE_ACTION = {4, -1, -1, -1, -1, 0};
    /**
     * Track that was playing when the battle began, restored in state 8.
     */
    private static int lastMusic = -1;
    private static int introCount = 0;
    private static int spareCounter = 0;
    public static boolean ready = false;
    /**
     * True while the current action came from the player's menu, false during a monster's turn.
     */
    private static boolean playerAction = false;
    /**
     * Rectangle as x, y, width, height; paintScene centers an icon in it, at 390 + 72 / 2 = 426
     * and 124 + 72 / 2 = 160.
     */
    public static short[] barRect = {390, 124, 72, 72};
    /**
     * Set when a hero using a skill moves to hero 1's spot in a three-hero party, and cleared when
     * the party has two heroes.
     */
    public static boolean inRetreat = false;
    private static int spareIndex = 0;
    /**
     * Pages of the results screen. killLines, expLines and learnLines gather the lines that each
     * page is joined from.
     */
    private static Vector resultLines = new Vector();
    private static Vector killLines = new Vector();
    private static Vector expLines = new Vector();
    private static Vector learnLines = new Vector();
    private static String tempText = new String();
    private static short[] shortBuffer1 = new short[4];
    /**
     * Frame state handed to advanceFrame and copied back into bullet fields 19 and 20.
     */
    private static short[] shortBuffer2 = new short[2];
    /**
     * Message shown in state 11: 1 when the target's vitals[1] has reached vitals[2], 2 for
     * vitals[3] against vitals[4], 3 and 4 the same for the whole party, 5 when none of a cure's
     * effects was present; 0 when no message is shown.
     */
    private static int battleEventType = 0;
    private static Character eventUnit = null;

    /**
     * Sets flags[8] to 1 after a win and to 2 otherwise. On a win it also grants experience, gold,
     * loot and skills, and builds the result pages that state 7 shows.
     */
    private static void buildResults() {
        if (result == 102) {
            GameEngine.flags[8] = 1;
        } else {
            GameEngine.flags[8] = 2;
        }
        if (result == 102) {
            resultLines.removeAllElements();
            killLines.removeAllElements();
            expLines.removeAllElements();
            learnLines.removeAllElements();
            // Parallel lists of loot name and count, with the count kept as a string.
            Vector lootNames = new Vector();
            Vector lootCounts = new Vector();
            int goldEarned = 0;
            int expEarned = 0;
            for (int wi = 0; wi < monsterUnits.length; wi++) {
                Actor enemy = monsterUnits[wi];
                // Experience counts every enemy, while gold and loot need the drop roll, a percent
                // chance taken from extraStats[...][7].
                expEarned = enemy.vitals[11] + expEarned;
                if (Tools.rollPercent(GameData.extraStats[enemy.stats[14]][7])) {
                    // For example, two enemies worth 30 and 20 gold, where only the first roll
                    // succeeds, give 30 gold.
                    goldEarned = enemy.getScore() + goldEarned;
                    short rewardId = GameData.extraStats[enemy.stats[14]][8];
                    // -1 means no first reward. A first reward goes through addItem and always
                    // gets a line of its own, even when its name repeats.
                    if (rewardId != -1) {
                        GameEntry reward = GameEntry.create(0, rewardId);
                        Character.addItem(reward);
                        lootNames.addElement(reward.getName());
                        lootCounts.addElement(String.valueOf(1));
                    }
                    short rewardId2 = GameData.extraStats[enemy.stats[14]][9];
                    // A second reward goes through storeItem and is merged by name: a second copy
                    // replaces the count string at the same index, turning X1 into X2.
                    if (rewardId2 != -1) {
                        GameEntry reward = GameEntry.create(1, rewardId2);
                        Character.storeItem(reward);
                        if (!lootNames.contains(reward.getName())) {
                            lootNames.addElement(reward.getName());
                            lootCounts.addElement(String.valueOf(1));
                        } else {
                            int idx = lootNames.indexOf(reward.getName());
                            int count = Integer.parseInt((String) lootCounts.elementAt(idx)) + 1;
                            lootCounts.removeElementAt(idx);
                            lootCounts.insertElementAt(String.valueOf(count), idx);
                        }
                    }
                }
            }
            for (int i = 0; i < lootNames.size(); i++) {
                killLines.addElement(lootNames.elementAt(i) + " X" + lootCounts.elementAt(i));
            }
            // Gold goes to players[0], and the gold line is added even when the total is 0.
            GameEngine.players[0].addScore(goldEarned);
            killLines.addElement("\u5f97\u5230\u91d1\u94b1 " + goldEarned);
            for (int hi = 0; hi < heroUnits.length; hi++) {
                Character unit = (Character) heroUnits[hi];
                // Every hero gets the full total rather than a share: enemies worth 30 and 20
                // experience give each hero 50.
                unit.vitals[24] += expEarned;
                expLines.addElement("[" + unit.getLevelName() + "]\u5f97\u7ecf\u9a8c" + expEarned);
                // processExperience returns -1 when the unit gained no level; any other value is
                // the number shown in the level line.
                int n = unit.processExperience();
                // invincible is set when a hero confirms a skill in state 5. With hidden also set,
                // the upgrade message becomes the first page and both flags are cleared, so the
                // message appears once.
                if (unit.hidden && unit.invincible) {
                    if ((tempText = unit.buildUpgradeMessage()) != null) {
                        resultLines.addElement(tempText);
                    }
                    unit.hidden = false;
                    unit.invincible = false;
                }
                if (n != -1) {
                    expLines.addElement("[" + unit.getLevelName() + "]\u5347\u81f3" + n + "\u7ea7");
                }
                for (int ki = 0; ki < unit.skills.length; ki++) {
                    // A skill is learned when its learn level is set (not -1), it is still at
                    // level 0, and vitals[16], read after processExperience, has reached that learn
                    // level.
                    if (unit.skills[ki] != null && unit.skills[ki].getLearnLevel() != -1 && unit.skills[ki].getCount() == 0 && unit.skills[ki].getLearnLevel() <= unit.vitals[16]) {
                        learnLines.addElement("[" + unit.getLevelName() + "]\u4e60\u5f97\u201c" + unit.skills[ki].getName() + "\u201d");
                        // advanceSkill moves the skill off count 0, so the next battle does not
                        // report the same skill again.
                        unit.advanceSkill(ki);
                    }
                }
            }
            // Pages keep a fixed order: upgrade messages, then loot and gold, then experience,
            // then learned skills. Each group is a single page whose lines each end with &, and an
            // empty group adds no page.
            pageIndex = 0;
            if (killLines.size() > 0) {
                String msg = "";
                for (int si = 0; si < killLines.size(); si++) {
                    msg = msg + (String) killLines.elementAt(si) + "&";
                }
                resultLines.addElement(msg);
            }
            if (expLines.size() > 0) {
                String msg = "";
                for (int si = 0; si < expLines.size(); si++) {
                    msg = msg + (String) expLines.elementAt(si) + "&";
                }
                resultLines.addElement(msg);
            }
            if (learnLines.size() > 0) {
                String msg = "";
                for (int li = 0; li < learnLines.size(); li++) {
                    msg = msg + (String) learnLines.elementAt(li) + "&";
                }
                resultLines.addElement(msg);
            }
        }
        // Clears input on every outcome, so the key press that ended the battle does not also turn
        // the first page.
        InputState.reset();
    }

    /**
     * Builds the caster effect from action[3] when target is null, or the target effect from
     * action[4] otherwise. The sprite goes into the owner's first free effect slot at the owner's
     * position and facing. It returns null when GameEngine.animSet is -1, the index is -1 or every
     * slot is taken.
     */
    private static AnimatedSprite createEffect(Actor unit, int[] action, Actor target) {
        Actor effectOwner;
        int animationIndex;
        short effectSet = GameEngine.animSet;
        if (effectSet == -1) {
            return null;
        }
        if (target == null) {
            animationIndex = action[3];
            effectOwner = unit;
        } else {
            animationIndex = action[4];
            effectOwner = target;
        }
        if (animationIndex == -1) {
            return null;
        }
        AnimatedSprite sprite = null;
        short animationId = (short) animationIndex;
        short x = effectOwner.stats[8];
        short y = effectOwner.stats[9];
        short direction = effectOwner.stats[4];
        for (int i = 0; i < effectOwner.effectSlots.length; ++i) {
            if (effectOwner.effectSlots[i] != null) continue;
            effectOwner.effectSlots[i] = new AnimatedSprite(effectSet, animationId, x, y, direction, effectOwner);
            sprite = effectOwner.effectSlots[i];
            break;
        }
        return sprite;
    }

    /**
     * Makes this scene the one the static battle code reads; it must run before resetBattle.
     */
    public final void attach() {
        currentScene = this;
    }

    /**
     * Does the exit work for the old state and then the entry work for the new one. timers[0]
     * restarts at 0, so the first updateBattle tick in the new state sees 1, which state 6 relies
     * on to apply items once.
     */
    public static final void changeState(byte newState) {
        timers[0] = 0;
        switch (prevState2 = state) {
            // Leaving state 6 drops the action, the highlight and the candidates, so later states
            // must not read them.
            case 6: {
                actionData = null;
                selectedIndex = 0;
                selectedTarget = null;
                candidates.removeAllElements();
                break;
            }
            case 11: {
                eventUnit = null;
                break;
            }
        }
        nextState = newState;
        switch (newState) {
            case 0: {
                introCount = 0;
                // vitals[23] picks the backdrop: -1 draws the tile map around the scene's
                // position, -2 loads a random image numbered 0 to 2, and any other value loads
                // that image number.
                if (currentScene.vitals[23] != -1) {
                    int bg = currentScene.vitals[23];
                    backgroundImage = Tools.loadImage("BFBack_" + (bg == -2 ? Tools.randomBelow(3) : bg));
                } else {
                    // The viewport is offset by half of a 480 by 320 screen: a scene at (600, 400)
                    // gives a viewport origin of (360, 240).
                    int cmx = currentScene.stats[8] - 240;
                    int cmy = currentScene.stats[9] - 160;
                    GameEngine.tileMap.updateViewport(cmx, cmy, true);
                }
                numberImage = Tools.loadImage("number");
                // Order matters here: resetUnitStates walks allUnits, which buildUnitLists
                // creates.
                animIds = buildUnitLists();
                resetUnitStates();
                GameEngine.startFade(1, 1500);
                // Saved so that state 8 can restore the track afterwards; track 5 only plays while
                // flags[24] is not negative.
                lastMusic = SoundManager2.getCurrentTrack();
                if (GameEngine.flags[24] >= 0) {
                    GameEngine.playTrack(5);
                }
                break;
            }
            case 1: {
                resetUnitStates();
                break;
            }
            case 3: {
                // A monster turn starts without an action; state 3 asks the monster's findTarget
                // for one on the next tick.
                actionMode = -1;
                actionData = null;
                monsterUnits[currentHeroIndex].setState((short) 6);
                break;
            }
            case 4: {
                attackEffect = null;
                targetEffect = null;
                Actor currentUnit = monsterUnits[currentHeroIndex];
                // For types 0 and 1 the action's skill slot goes into alertLevel, with type 1
                // shifted up by one, before the caster enters state 9.
                attackEffect = createEffect(currentUnit, actionData, null);
                switch (actionData[0]) {
                    case 0: {
                        currentUnit.alertLevel = (byte) actionData[5];
                        currentUnit.setState((short) 9);
                        break;
                    }
                    case 1: {
                        currentUnit.alertLevel = (byte) (actionData[5] + 1);
                        currentUnit.setState((short) 9);
                        break;
                    }
                }
                break;
            }
            case 5: {
                // A hero turn resets the selection and marks the acting hero, then opens the
                // battle menu for that hero in mode 120.
                onActionChange(0);
                BagMenu.setCurrentUnit((Character) heroUnits[currentHeroIndex]);
                BagMenu.setMode(120);
                break;
            }
            case 6: {
                attackEffect = null;
                targetEffect = null;
                Actor currentUnit = heroUnits[currentHeroIndex];
                attackEffect = createEffect(currentUnit, actionData, null);
                switch (actionData[0]) {
                    case 0: {
                        // A single-target basic attack sends the hero to 15 pixels right of the
                        // target, and paintScene then draws the hero over that target.
                        if (actionMode == 2 && selectedTarget != null) {
                            ((Character) currentUnit).moveTargetX = selectedTarget.stats[8] + 15;
                            ((Character) currentUnit).moveTargetY = selectedTarget.stats[9];
                        }
                        currentUnit.alertLevel = (byte) actionData[5];
                        currentUnit.setState((short) 9);
                        break;
                    }
                    case 1: {
                        // For a skill in a three-hero party, the caster moves to hero 1's spot
                        // unless it is hero 1 or hero 1 has flag 256. With two heroes it moves to
                        // their midpoint, so x 300 and 360 give 330.
                        if (heroUnits.length == 3 && currentUnit != heroUnits[1] && !heroUnits[1].hasFlags(256)) {
                            inRetreat = true;
                            ((Character) currentUnit).moveTargetX = heroUnits[1].stats[8];
                            ((Character) currentUnit).moveTargetY = heroUnits[1].stats[9];
                        }
                        if (heroUnits.length == 2) {
                            inRetreat = false;
                            ((Character) currentUnit).moveTargetX = (heroUnits[1].stats[8] + heroUnits[0].stats[8]) / 2;
                            ((Character) currentUnit).moveTargetY = (heroUnits[1].stats[9] + heroUnits[0].stats[9]) / 2;
                        }
                        currentUnit.alertLevel = (byte) (actionData[5] + 1);
                        currentUnit.setState((short) 9);
                        break;
                    }
                }
                break;
            }
            case 7: {
                // Results are built once, on entering state 7; later ticks only turn pages.
                buildResults();
                break;
            }
            case 8: {
                // Entering state 8 ends the battle effects before updateBattle cleans up the
                // units.
                GameEngine.endBattleEffects();
                break;
            }
        }
        state = nextState;
    }

    public static final void setPendingAction(int index) {
        pendingAction = index;
    }

    // selects the candidate under the touch point, a second touch on it confirms
    public static void selectTargetAt(int x1, int y1) {
        for (int i = 0; i < candidates.size(); ++i) {
            Actor unit = (Actor) candidates.elementAt(i);
            short[] bbox = GameEngine.sheets[unit.stats[6]].copyBox((byte) 1, unit.stats[7]);
            if ((bbox[0] != 0 || bbox[0] != bbox[2]) && unit.stats[15] == 1) {
                short mirror = (short) (bbox[0] + bbox[2]);
                if (mirror < 0) {
                    mirror = (short) (-mirror);
                }
                bbox[0] = (short) (bbox[0] + mirror);
                bbox[2] = (short) (mirror + bbox[2]);
            }
            Tools.offsetRect(bbox, unit.stats[8], unit.stats[9]);
            if (!Tools.pointInBox(x1, y1, bbox[0], bbox[1], bbox[2], bbox[3])) continue;
            // A touch on another candidate moves the highlight, keeping selectedIndex, targetSlot
            // and selectedTarget in step; a touch on the highlighted one sends key code 327680
            // through pressKey.
            if (selectedIndex != i) {
                ((Actor) candidates.elementAt(selectedIndex)).hasIcon = false;
                selectedIndex = i;
                targetSlot = Integer.parseInt((String) candidateIds.elementAt(selectedIndex));
                selectedTarget = (Actor) candidates.elementAt(selectedIndex);
                selectedTarget.hasIcon = true;
            } else {
                GameEngine.pressKey(327680);
            }
            break;
        }
    }

    /**
     * Plays the sound named by the high nibble of the unit's current frame: nibble h gives sound 6
     * + h - 1, so 2 plays sound 7, while 0 plays nothing. Only Character and FightEnemy units are
     * checked.
     */
    public static void playUnitSound(Actor unit) {
        int frameIndex;
        if (unit instanceof Character) {
            int frameCount = GameEngine.sheets[unit.stats[6]].getHighNibble(unit.stats[7], unit.animRange[0]);
            if (frameCount != 0) {
                frameIndex = 6 + frameCount - 1;
            } else {
                frameIndex = -1;
            }
        } else if (unit instanceof FightEnemy) {
            int frameCount = GameEngine.sheets[unit.stats[6]].getHighNibble(unit.stats[7], unit.animRange[0]);
            if (frameCount != 0) {
                frameIndex = 6 + frameCount - 1;
            } else {
                frameIndex = -1;
            }
        } else {
            frameIndex = -1;
        }
        if (frameIndex >= 0) {
            SoundManager2.playSound(frameIndex);
        }
    }

    /**
     * Draws the battle for the current state. Most states draw backdrop, units and bullets through
     * paintUnits and then the unit panels; the acting states 4 and 6 draw the units themselves, so
     * the acting unit can appear at its target.
     */
    public static void paintScene(Graphics d) {
        switch (state) {
            case 0: {
                paintUnits(d);
                BagMenu.drawUnitPanels(d);
                GameEngine.drawFade(d);
                break;
            }
            case 1: {
                BagMenu.drawUnitPanels(d);
                break;
            }
            case 2: {
                paintUnits(d);
                BagMenu.drawUnitPanels(d);
                break;
            }
            case 3: {
                BagMenu.drawUnitPanels(d);
                break;
            }
            case 4: {
                drawBattleBackground(d, GameEngine.viewOffset[0], GameEngine.viewOffset[1]);
                // viewMode 1 draws the fade under the units and viewMode 0 draws it over them;
                // paintUnits follows the same rule.
                if (GameEngine.viewMode == 1) {
                    GameEngine.drawFade(d);
                }
                for (int i = 0; i < monsterUnits.length; ++i) {
                    Actor unit = monsterUnits[i];
                    // Only units with flag 16 are drawn, in every state.
                    if (!unit.hasFlags(16)) continue;
                    // The acting monster is drawn at its own place only for a type 1 action, 20
                    // pixels to the right. For a basic attack it is drawn over the heroes it hits
                    // instead.
                    if (currentHeroIndex == i) {
                        if (actionData[0] != 0 && actionData[0] == 1) {
                            unit.drawActor(d, unit.stats[8] + 20, unit.stats[9]);
                        }
                    } else {
                        unit.drawActor(d, unit.stats[8], unit.stats[9]);
                    }
                }
                for (int i = 0; i < heroUnits.length; ++i) {
                    Actor unit = heroUnits[i];
                    if (!unit.hasFlags(16)) continue;
                    unit.drawActor(d, unit.stats[8], unit.stats[9]);
                    if (actionData[0] != 0) continue;
                    switch (actionMode) {
                        case 2: {
                            if (targetSlot != i) break;
                            // Drawn right after the target hero, at that hero's position, so it
                            // appears on top of it.
                            monsterUnits[currentHeroIndex].drawActor(d, unit.stats[8], unit.stats[9]);
                            break;
                        }
                        case 3: {
                            // In mode 3 the monster is drawn once over every standing hero.
                            if (unit.hasFlags(512) || unit.hasFlags(256) || !unit.hasFlags(8)) break;
                            monsterUnits[currentHeroIndex].drawActor(d, unit.stats[8], unit.stats[9]);
                            break;
                        }
                    }
                }
                paintBullets(d);
                if (GameEngine.viewMode == 0) {
                    GameEngine.drawFade(d);
                }
                BagMenu.drawUnitPanels(d);
                break;
            }
            case 5: {
                paintUnits(d);
                BagMenu.drawUnitPanels(d);
                if (subState == 0) {
                    BagMenu.drawScreen(d);
                } else if (subState == 1) {
                    ready = false;
                }
                if (state == 5 && subState == 1) {
                    // Icon images are loaded on first use and kept for later frames.
                    if (backImage == null) {
                        backImage = Tools.loadImage("back");
                    }
                    d.drawSprite(backImage, 240, 232, 3);
                }
                // This icon shows while the menu is open and GameEngine.cleared is not set.
                if (state == 5 && subState == 0 && !GameEngine.cleared) {
                    if (bishaImage == null) {
                        bishaImage = Tools.loadImage("bisha");
                    }
                    d.drawSprite(bishaImage, barRect[0] + (barRect[2] >> 1), barRect[1] + (barRect[3] >> 1), 3);
                }
                break;
            }
            case 6: {
                drawBattleBackground(d, GameEngine.viewOffset[0], GameEngine.viewOffset[1]);
                if (GameEngine.viewMode == 1) {
                    GameEngine.drawFade(d);
                }
                for (int i = 0; i < monsterUnits.length; ++i) {
                    Actor unit = monsterUnits[i];
                    if (!unit.hasFlags(16)) continue;
                    unit.drawActor(d, unit.stats[8], unit.stats[9]);
                    if (actionData[0] != 0) continue;
                    switch (actionMode) {
                        case 2: {
                            if (targetSlot != i) break;
                            // In mode 2 the hero, already moved next to the target in changeState,
                            // is drawn at its own position right after that monster, so it
                            // overlaps it; the hero loop below skips the acting hero for basic
                            // attacks.
                            heroUnits[currentHeroIndex].drawActor(d, heroUnits[currentHeroIndex].stats[8], heroUnits[currentHeroIndex].stats[9]);
                            break;
                        }
                        case 3: {
                            if (unit.hasFlags(512) || unit.hasFlags(256) || !unit.hasFlags(8)) break;
                            // In mode 3 the acting hero is drawn at each standing monster's
                            // position in turn.
                            heroUnits[currentHeroIndex].drawActor(d, unit.stats[8], unit.stats[9]);
                            break;
                        }
                    }
                }
                // With reorderHeroes set and three heroes, they are drawn in the order 1, 0, 2, so
                // heroes 0 and 2 overlap hero 1. reorderHeroes lasts a single frame.
                if (reorderHeroes && heroUnits.length == 3) {
                    int[] indices = new int[3];
                    indices[0] = 1;
                    indices[2] = 2;
                    for (int i = 0; i < indices.length; ++i) {
                        Actor unit = heroUnits[indices[i]];
                        if (!unit.hasFlags(16)) continue;
                        if (currentHeroIndex == indices[i]) {
                            if (actionData[0] == 0) continue;
                        }
                        unit.drawActor(d, unit.stats[8], unit.stats[9]);
                    }
                    reorderHeroes = false;
                } else {
                    for (int i = 0; i < heroUnits.length; ++i) {
                        Actor unit = heroUnits[i];
                        if (!unit.hasFlags(16)) continue;
                        if (currentHeroIndex == i) {
                            if (actionData[0] == 0) continue;
                        }
                        unit.drawActor(d, unit.stats[8], unit.stats[9]);
                    }
                }
                paintBullets(d);
                if (GameEngine.viewMode == 0) {
                    GameEngine.drawFade(d);
                }
                BagMenu.drawUnitPanels(d);
                break;
            }
            case 7: {
                drawBattleBackground(d, 0, 0);
                BagMenu.drawUnitPanels(d);
                Tools.drawFrame(d, 480, 320, Integer.MIN_VALUE);
                drawUnits(d, 0, 0);
                // Results 101 and 103 show a fixed panel, and 102 shows the current page of
                // resultLines.
                switch (result) {
                    case 101: {
                        d.setColor(0xFFFFFF);
                        BagMenu.drawLabeledPanel(d, "\u6218\u6597\u5931\u8d25", null, null);
                        break;
                    }
                    case 102: {
                        if (resultLines.size() <= 0 || pageIndex >= resultLines.size()) break;
                        String str = (String) resultLines.elementAt(pageIndex);
                        int[] rect1 = BagMenu.layoutFor(196611)[0];
                        BagMenu.drawPanel(d, 196611);
                        d.setColor(0xFFFFFF);
                        // The text is drawn at scrollX + 3. While the returned value exceeds
                        // rect1[4] it moves 3 pixels left per frame, and once -scrollX passes that
                        // value it restarts at rect1[4]; a value of 100 with rect1[4] 80 scrolls
                        // down to -102 and then jumps to 80.
                        int ret = BagMenu.drawTextInRect(d, str, scrollX + 3, rect1, 17);
                        if (ret > rect1[4]) {
                            scrollX = scrollX - 3;
                        }
                        if (-scrollX <= ret) break;
                        scrollX = rect1[4];
                        break;
                    }
                    case 103: {
                        d.setColor(0xFFFFFF);
                        BagMenu.drawLabeledPanel(d, "\u9003\u8dd1\u6210\u529f", null, null);
                        break;
                    }
                }
                break;
            }
            case 8: {
                drawBattleBackground(d, 0, 0);
                BagMenu.drawUnitPanels(d);
                GameEngine.drawFade(d);
                break;
            }
            case 9: {
                paintUnits(d);
                BagMenu.drawUnitPanels(d);
                int[][] fftw = BagMenu.getFrameTable(131332);
                if (duizhanImage == null) {
                    duizhanImage = Tools.loadImage("duizhan");
                }
                d.drawSprite(duizhanImage, fftw[0][1] + fftw[0][3] / 2, fftw[0][2] + fftw[0][4] / 2, 3);
                // The font is saved and restored, so later drawing keeps its own font.
                GraphicsState savedFont = d.saveState();
                d.setFont(FontSet.mediumFont);
                Tools.drawOutlinedText(d, titleLine1, titleX, fftw[0][2] + fftw[0][4] / 2 - 7, 33, 0xFFFF00, 0);
                Tools.drawOutlinedText(d, titleLine2, titleLine2X, fftw[0][2] + fftw[0][4] / 2 + 7, 17, 0xFFFFFF, 0);
                d.setFont(savedFont);
                break;
            }
            case 11: {
                String name = "";
                // Messages 1, 2 and 5 begin with eventUnit's name, while 3 and 4 cover the whole
                // party.
                if (eventUnit != null) {
                    name = eventUnit.getNameText() + ":";
                }
                switch (battleEventType) {
                    case 1:
                        BagMenu.drawLabeledPanel(d, name + "\u6c14\u8840\u503c\u5df2\u6ee1", "\u786e\u5b9a", null);
                        break;
                    case 2:
                        BagMenu.drawLabeledPanel(d, name + "\u6cd5\u529b\u503c\u5df2\u6ee1", "\u786e\u5b9a", null);
                        break;
                    case 3:
                        BagMenu.drawLabeledPanel(d, "\u5168\u4f53\u6c14\u8840\u503c\u5df2\u6ee1", "\u786e\u5b9a", null);
                        break;
                    case 4:
                        BagMenu.drawLabeledPanel(d, "\u5168\u4f53\u6cd5\u529b\u503c\u5df2\u6ee1", "\u786e\u5b9a", null);
                        break;
                    case 5:
                        BagMenu.drawLabeledPanel(d, name + "\u5f53\u524d\u6ca1\u6709\u4e2d\u6bd2", "\u786e\u5b9a", null);
                        break;
                }
                break;
            }
        }
        // The panel in state 2 counts timers[2] down by one per frame while it is shown.
        if (state == 2 && timers[2] > 0) {
            timers[2]--;
            d.setColor(0xFFFFFF);
            BagMenu.drawLabeledPanel(d, "\u9003\u8dd1\u5931\u8d25", "\u786e\u5b9a", null);
        }
    }

    /**
     * Moves timers[3] one step per call toward the sign of timers[4] and turns back once it passes
     * 3 or -3. From 0 and 0 it runs 0, -1, ..., -4, then up to 4 and down again, and the sprite
     * textId + 3072 is drawn that far below y.
     */
    public static void drawBobbingSprite(Graphics d, int x, int y, int textId) {
        timers[3] = (timers[4] > 0 ? 1 : -1) + timers[3];
        if (timers[3] > 3) {
            timers[4]--;
        } else if (timers[3] < -3) {
            timers[4]++;
        }
        BagMenu.drawSprites(d, textId + 3072, x, timers[3] + y);
    }

    /**
     * Sets up the state 9 banner. Callers then call changeState(9), and phase 3 of the banner
     * enters afterState.
     */
    private static void startDialog(String name, String content, byte afterState) {
        bannerStarted = true;
        titleX = -20;
        titleLine2X = 500;
        titleTargetY = 525;
        titlePhase = 0;
        titleLine1 = name;
        titleLine2 = content;
        bannerNextState = afterState;
    }

    /**
     * Stores a direction in field 22. For direction mode 4, 8 or 16 in field 13 it also becomes
     * the bullet's animation in field 2, and mode 4 halves it first, so direction 6 gives
     * animation 3. Negative values change nothing.
     */
    private static void setBulletDirection(int[] data, short value) {
        if (value < 0) {
            return;
        }
        data[22] = value;
        switch (data[13]) {
            case 4: {
                value = (short) (value / 2);
            }
            case 16: {
                data[2] = value;
                break;
            }
            case 8: {
                data[2] = value;
            }
        }
    }

    /**
     * Applies one action of u to target and reports whether a target effect should be shown. Type
     * 0 is a basic attack and type 1 a skill from the GameData tables indexed by arr[1]. Any other
     * type changes nothing and returns true.
     */
    private static boolean tryAttack(Actor u, Actor target, int[] arr) {
        switch (arr[0]) {
            case 0: {
                // Immune targets, with flag 2048, take nothing and get no effect; after that a
                // vitals[10] percent roll lets the target dodge.
                if (target.hasFlags(2048)) return false;
                if (Tools.rollPercent(target.vitals[10])) {
                    target.addFloatingText(0, "\u95ea\u907f");
                    return false;
                }
                // vitals[9] is the crit chance. A crit doubles the attack before applyDamage
                // weighs it against the target's vitals[6], so attack 40 becomes 80, and the
                // number is drawn in style 1.
                int critRate = u.vitals[9];
                int damage = u.vitals[5];
                int defense = target.vitals[6];
                boolean toCrit;
                if (Tools.rollPercent(critRate)) {
                    damage *= 2;
                    toCrit = true;
                } else {
                    toCrit = false;
                }
                int dmg2 = target.applyDamage(damage, defense);
                // No number is shown when applyDamage reports 0.
                if (dmg2 != 0) {
                    if (toCrit) {
                        target.addDamageText(dmg2, (byte) 1, target.stats[8], target.stats[9]);
                    } else {
                        target.addDamageText(dmg2, (byte) 0, target.stats[8], target.stats[9]);
                    }
                }
                // A defeated target enters state 12 and any other target enters state 10.
                if (target.isDefeated()) {
                    target.setState((short) 12);
                    break;
                }
                target.setState((short) 10);
                break;
            }
            case 1: {
                short[] skill = GameData.itemStats[arr[1]];
                short[] power = GameData.itemSpecial[arr[1]];
                int targets = arr[2];
                // Stat modifiers and listed effects are applied before the target mode is checked,
                // so they also reach immune targets in modes 2 and 3.
                target.applyStatMods(skill[7], power);
                short[] eidArr = GameData.itemExtra[arr[1]];
                // itemExtra lists pairs of (effect id, mode): +1 applies the effect with
                // chance skill[10], and -1 removes it.
                for (int i = 0; i < eidArr.length; i += 2) {
                    if (eidArr[i + 1] == 1) {
                        if (Tools.rollPercent(skill[10]) && target.applyEffect(eidArr[i])) {
                            target.addFloatingText(0, "" + GameData.statusNames[eidArr[i]]);
                        }
                    } else if (eidArr[i + 1] == -1 && target.removeEffect(eidArr[i])) {
                        target.addFloatingText(0, "\u51cf" + GameData.statusNames[eidArr[i]]);
                    }
                }
                // Modes 0, 1 and 4 act on the user's side, 2 and 3 deal damage, and 5 and 6
                // revive.
                switch (targets) {
                    case 0:
                    case 1:
                    case 4: {
                        target.applyVitalsChange(power, true, true, true);
                        break;
                    }
                    case 2:
                    case 3: {
                        if (target.hasFlags(2048)) return false;
                        int dmg;
                        boolean yellow;
                        // A negative power[1] is a direct HP loss with no crit, defense or dodge,
                        // and the number shown is its size, so -30 shows 30.
                        if (power[1] < 0) {
                            short hpLoss = power[1];
                            if (hpLoss == 0) {
                                hpLoss = -1;
                            }
                            target.changeHp(hpLoss);
                            dmg = -hpLoss;
                            yellow = false;
                        } else {
                            int df;
                            int attack;
                            // Otherwise power[1] adds to vitals[5] against vitals[6], or power[3]
                            // adds to vitals[7] against vitals[8]; power[1] 20 with vitals[5] 35
                            // gives 55, or 110 on a crit. With neither set, 0 is passed against 0.
                            if (power[1] > 0) {
                                attack = power[1] + u.vitals[5];
                                df = target.vitals[6];
                            } else if (power[3] > 0) {
                                attack = power[3] + u.vitals[7];
                                df = target.vitals[8];
                            } else {
                                df = 0;
                                attack = 0;
                            }
                            if (Tools.rollPercent(u.vitals[9])) {
                                attack *= 2;
                                yellow = true;
                            } else {
                                yellow = false;
                            }
                            dmg = target.applyDamage(attack, df);
                        }
                        if (dmg != 0) {
                            if (yellow) {
                                target.addDamageText(dmg, (byte) 1, target.stats[8], target.stats[9]);
                            } else {
                                target.addDamageText(dmg, (byte) 0, target.stats[8], target.stats[9]);
                            }
                        }
                        if (target.isDefeated()) {
                            target.setState((short) 12);
                            break;
                        }
                        target.setState((short) 10);
                        break;
                    }
                    case 5:
                    case 6: {
                        // Fallen targets are revived before the restore is applied, and the text
                        // is shown even if they were standing.
                        target.revive();
                        target.applyVitalsChange(power, true, false, true);
                        target.addFloatingText(0, "\u590d\u6d3b");
                        break;
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Uses item data[1] on target. useItem's last argument is false only for modes 2 and 3, the
     * modes that act on the other side. The target's state is set from whether it is defeated,
     * whatever useItem returns, and useItem's result decides whether the caller shows an effect.
     */
    private static boolean tryItem(Actor target, int[] data, int n) {
        boolean a = Character.useItem(target, data[1], n, data[2] != 2 && data[2] != 3);
        if (target.isDefeated()) {
            target.setState((short) 12);
        } else {
            target.setState((short) 6);
        }
        return a;
    }

    /**
     * Switches the step of a hero's turn. Step 0 returns to the menu with the acting hero marked
     * and no target; step 1 starts target choice with the first candidate marked for single modes,
     * or every candidate for group modes.
     */
    private static void onActionChange(int n) {
        switch (n) {
            case 0: {
                clearSelection();
                heroUnits[currentHeroIndex].hasIcon = true;
                targetSlot = -1;
                selectedTarget = null;
                actionData = null;
                actionMode = -1;
                break;
            }
            case 1: {
                heroUnits[currentHeroIndex].hasIcon = false;
                selectedIndex = 0;
                switch (actionMode) {
                    case 0:
                    case 2:
                    case 4:
                    case 5: {
                        // selectedIndex 0 must be a valid entry, so candidates has to be filled
                        // before step 1.
                        targetSlot = Integer.parseInt((String) candidateIds.elementAt(selectedIndex));
                        selectedTarget = (Actor) candidates.elementAt(selectedIndex);
                        selectedTarget.hasIcon = true;
                        break;
                    }
                    case 1:
                    case 3:
                    case 6: {
                        for (int i = 0; i < candidates.size(); ++i) {
                            ((Actor) candidates.elementAt(i)).hasIcon = true;
                        }
                        break;
                    }
                }
                break;
            }
        }
        subState = n;
    }

    // a touch on the message box confirms it
    public static void confirmMessageAt(int x, int y) {
        // Acts only while a message is shown and the point lies in the box given by 95, 145, 195,
        // 245.
        if (battleEventType > 0 && Tools.pointInBox(x, y, 95, 145, 195, 245)) {
            GameEngine.pressKey(327680);
        }
    }

    // runs a frame script: ids 10 to 15 are screen effects, other positive ids spawn a bullet group
    private static void runFrameScript(int id, int x, int y) {
        switch (id) {
            case 10:
                // Fades 12 to 15 set flags[34] to 0 or 1 and start with direction -1 or 1; ids 12
                // and 13 use duration 1, while 14 and 15 use 1000.
                GameEngine.startShake(3, 600);
                break;
            case 11:
                GameEngine.setFadeMode(0);
                GameEngine.clearFade();
                break;
            case 12:
                GameEngine.setFadeMode(1);
                GameEngine.flags[34] = 0;
                GameEngine.startFade(-1, 1);
                break;
            case 13:
                GameEngine.setFadeMode(1);
                GameEngine.flags[34] = 1;
                GameEngine.startFade(1, 1);
                break;
            case 14:
                GameEngine.setFadeMode(1);
                GameEngine.flags[34] = 0;
                GameEngine.startFade(-1, 1000);
                break;
            case 15:
                GameEngine.setFadeMode(1);
                GameEngine.flags[34] = 1;
                GameEngine.startFade(1, 1000);
                break;
            default:
                if (id > 0) {
                    int group = id - 1;
                    // Ids 10 to 15 never reach this branch, so groups 9 to 14 of
                    // MapData.bulletScripts cannot be spawned from here. Id 0 and negative ids do
                    // nothing.
                    if (group < MapData.bulletScripts.length && group >= 0) {
                        short[][][] scripts = MapData.bulletScripts;
                        // Each script row becomes a 30-int bullet. Fields 0 to 8 and 11 to 13 are
                        // copied, 28 and 29 keep the raw position codes, and 9 and 10 get the
                        // resolved position.
                        int[][] arrs = new int[scripts[group].length][30];
                        for (int i = 0; i < arrs.length; i++) {
                            arrs[i][0] = scripts[group][i][0];
                            arrs[i][1] = scripts[group][i][1];
                            arrs[i][2] = scripts[group][i][2];
                            arrs[i][3] = scripts[group][i][3];
                            arrs[i][4] = scripts[group][i][4];
                            arrs[i][5] = scripts[group][i][5];
                            arrs[i][6] = scripts[group][i][6];
                            arrs[i][7] = scripts[group][i][7];
                            arrs[i][8] = scripts[group][i][8];
                            arrs[i][28] = scripts[group][i][9];
                            arrs[i][29] = scripts[group][i][10];
                            // -1: screen edge, -2: random on screen, else relative to the caster
                            if (scripts[group][i][9] == -1) {
                                arrs[i][9] = GameEngine.mapOffsetX + 480;
                            } else if (scripts[group][i][9] == -2) {
                                arrs[i][9] = GameEngine.mapOffsetX + Tools.randomBelow(480);
                            } else {
                                arrs[i][9] = scripts[group][i][9] + x;
                            }
                            if (scripts[group][i][10] == -1) {
                                arrs[i][10] = GameEngine.mapOffsetY + 320;
                            } else if (scripts[group][i][10] == -2) {
                                arrs[i][10] = GameEngine.mapOffsetY + Tools.randomBelow(320);
                            } else {
                                arrs[i][10] = scripts[group][i][10] + y;
                            }
                            arrs[i][11] = scripts[group][i][11];
                            arrs[i][12] = scripts[group][i][12];
                            arrs[i][13] = scripts[group][i][13];
                            // New bullets follow no unit, have field 15 at 1 and start with frame
                            // state, velocity and end flag at 0.
                            arrs[i][14] = -1;
                            arrs[i][15] = 1;
                            arrs[i][16] = -1;
                            arrs[i][17] = 0;
                            arrs[i][18] = 0;
                            arrs[i][19] = 0;
                            arrs[i][20] = 0;
                            arrs[i][21] = 0;
                            setBulletDirection(arrs[i], (short) -1);
                            arrs[i][23] = 0;
                            switch (arrs[i][0]) {
                                case 0: {
                                    // Type 0 moves in a straight line: speed and angle in fields 5
                                    // and 4 give the velocity through cosScaled and sinScaled, and
                                    // a speed of 0 leaves it still.
                                    int speed = arrs[i][5];
                                    int angle = arrs[i][4];
                                    int[] velocity = new int[2];
                                    if (speed == 0) {
                                        velocity[1] = 0;
                                        velocity[0] = 0;
                                    } else {
                                        velocity[0] = Tools.cosScaled(speed, angle);
                                        velocity[1] = Tools.sinScaled(speed, angle);
                                    }
                                    int[] bullet = arrs[i];
                                    int heading = arrs[i][4];
                                    // nearest of the eight directions, -1 if none is close enough
                                    int direction = 8;
                                    int diff;
                                    do {
                                        if (direction <= 0) {
                                            direction = -1;
                                            break;
                                        }
                                        direction--;
                                        // Angles use 256 units per turn, so a gap over 128 is
                                        // measured the other way: a gap of 240 counts as 16, which
                                        // still matches.
                                        diff = Math.abs(Actor.stepOffsets[direction] - heading);
                                        if (diff > 128) {
                                            diff = 256 - diff;
                                        }
                                    } while (diff > 16);
                                    setBulletDirection(bullet, (short) direction);
                                    arrs[i][17] = velocity[0];
                                    arrs[i][18] = velocity[1];
                                    break;
                                }
                            }
                        }
                        // Rows go into the first free slots of the 500, and rows left over once
                        // every slot is used are dropped.
                        int n19 = 0;
                        for (int oid = 0; oid < bullets.length && n19 < arrs.length; ++oid) {
                            if (bullets[oid] != null) continue;
                            bullets[oid] = new int[arrs[n19].length];
                            bulletTargets[oid] = null;
                            for (int n20 = 0; n20 < arrs[n19].length; ++n20) {
                                bullets[oid][n20] = arrs[n19][n20];
                            }
                            ++n19;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Draws the backdrop, units and bullets at the view offsets, with the fade under or over the
     * units depending on viewMode.
     */
    private static void paintUnits(Graphics d) {
        int n = GameEngine.viewOffset[0];
        int n2 = GameEngine.viewOffset[1];
        drawBattleBackground(d, n, n2);
        if (GameEngine.viewMode == 1) {
            GameEngine.drawFade(d);
        }
        drawUnits(d, n, n2);
        paintBullets(d);
        if (GameEngine.viewMode == 0) {
            GameEngine.drawFade(d);
        }
    }

    /**
     * Draws background 0 and, when the scene uses the tile map, the map from the scene's position
     * minus a 480 by 320 screen plus the offsets. A scene at (600, 400) with zero offsets draws
     * from (120, 80), and values below 0 are clamped to 0. A frame in color 0x50000000 then covers
     * the map.
     */
    private static void drawBattleBackground(Graphics d, int n, int n2) {
        GameEngine.drawBackground(d, 0);
        if (currentScene.vitals[23] == -1) {
            int n3 = n + (currentScene.stats[8] - 480);
            int n4 = currentScene.stats[9] - 320 + n2;
            if (n3 <= 0) {
                n3 = 0;
            }
            if (n4 <= 0) {
                n4 = 0;
            }
            GameEngine.tileMap.updateViewport(n3, n4, false);
            GameEngine.tileMap.render(d, n3, n4, false);
            Tools.drawFrame(d, 480, 320, 0x50000000);
        }
    }

    /**
     * Starts a battle for currentScene: it clears the end flag, the pending flag and every timer,
     * allocates the 500 bullet slots if releaseResources dropped them or none exist yet, and
     * enters state 0. It does nothing when no scene is attached.
     */
    public static void resetBattle() {
        if (currentScene != null) {
            battleOver = false;
            pendingAction = -1;
            for (int i = 0; i < timers.length; ++i) {
                timers[i] = 0;
            }
            if (bullets == null) {
                bullets = new int[500][];
                bulletTargets = new Actor[500];
            }
            changeState((byte) 0);
        }
    }

    /**
     * Draws each live bullet whose field 12 is not negative: sheet from field 1, animation from
     * field 2, frame from field 19, at the position in fields 9 and 10. A missing sheet is logged
     * and skipped.
     */
    private static void paintBullets(Graphics d) {
        if (bullets != null) {
            for (int i = 0; i < bullets.length; ++i) {
                int n;
                if (bullets[i] == null || bullets[i][12] < 0 || (n = bullets[i][1]) < 0 || n > GameEngine.sheets.length) continue;
                SpriteSheet swf = GameEngine.sheets[n];
                if (swf == null) {
                    System.out.println(">>drawBullet(): Cant paint! maybe you don't set \"Pack Anim?\" to \"No\"!! Or you dont select this animation into this scene! Or has error in load animation");
                    continue;
                }
                swf.paintFrame(d, bullets[i][2], bullets[i][19], bullets[i][9], bullets[i][10], false);
            }
        }
    }

    /**
     * Draws units with flag 16, shifted by the given offsets, in allUnits order.
     */
    private static void drawUnits(Graphics g, int xOff, int yOff) {
        for (int i = 0; i < allUnits.length; ++i) {
            if (!allUnits[i].hasFlags(16)) continue;
            allUnits[i].drawActor(g, allUnits[i].stats[8] + xOff, allUnits[i].stats[9] + yOff);
        }
    }

    /**
     * Drops every reference the battle holds, including the scene; resetBattle allocates the
     * bullet arrays again for the next battle.
     */
    public static void releaseResources() {
        allUnits = null;
        monsterUnits = null;
        heroUnits = null;
        currentScene = null;
        backgroundImage = null;
        foregroundImage = null;
        numberImage = null;
        selectedTarget = null;
        candidates.removeAllElements();
        candidateIds.removeAllElements();
        attackEffect = null;
        targetEffect = null;
        actionData = null;
        bullets = null;
        bulletTargets = null;
    }

    /**
     * Draws units and panels straight onto the screen's graphics, outside paintScene.
     */
    public static void repaintFrame() {
        Graphics d = GameEngine.screen.graphics();
        paintUnits(d);
        BagMenu.drawUnitPanels(d);
    }

    // unit positions per party size, taken from the centers of the layout frames
    public static short[][][] buildLayouts() {
        // Two sides by four party sizes by four x, y pairs. Frame tables 262144 to 262147 give the
        // hero layouts and 262148 to 262151 the monster layouts. Each position is a frame's
        // center, so x 100 with width 40 gives 120.
        short[][][] arrarrs = new short[2][4][8];
        int n2 = 0;
        for (int i = 0; i < arrarrs[0].length; ++i) {
            int[][] arrarrayList = BagMenu.getFrameTable(262144 + n2);
            for (int j = 0; j < arrarrayList.length; ++j) {
                arrarrs[0][i][j * 2] = (short) (arrarrayList[j][1] + arrarrayList[j][3] / 2);
                arrarrs[0][i][j * 2 + 1] = (short) (arrarrayList[j][2] + arrarrayList[j][4] / 2);
            }
            ++n2;
        }
        for (int i = 0; i < arrarrs[1].length; ++i) {
            int[][] arrarrayList = BagMenu.getFrameTable(262144 + n2);
            for (int j = 0; j < arrarrayList.length; ++j) {
                arrarrs[1][i][j * 2] = (short) (arrarrayList[j][1] + arrarrayList[j][3] / 2);
                arrarrs[1][i][j * 2 + 1] = (short) (arrarrayList[j][2] + arrarrayList[j][4] / 2);
            }
            ++n2;
        }
        return arrarrs;
    }

    /**
     * Advances the current state by one tick and then, in states 2 to 7, moves bullets and runs
     * frame scripts. timers[0] counts the ticks since the last changeState.
     */
    public static void updateBattle() {
        ++timers[0];
        update:
        switch (state) {
            case 0:
                // Leaves the intro once the engine reports ready and no menu is open.
                if (GameEngine.checkReady() && GameEngine.menuOpen == 0) {
                    changeState((byte) 1);
                }
                break;
            case 1:
                for (int i = 0; i < allUnits.length; ++i) {
                    Actor unit = allUnits[i];
                    if (!unit.hasFlags(8)) continue;
                    unit.applyAnimRange();
                    unit.dispatchState();
                    // A unit counts once its entry animation has finished, and it is counted only
                    // once.
                    if (!unit.isAnimFinished() || aliveUnits.contains(unit)) continue;
                    aliveUnits.addElement(unit);
                }
                if (aliveUnits.size() != allUnits.length) break;
                changeState((byte) 2);
                break;
            case 2:
                // A scene event takes the whole tick, and gauges do not fill while it runs.
                if (currentScene.tryStartEvent(true)) break;
                if (timers[1] > 0) {
                    --timers[1];
                }
                for (int i = 0; i < heroUnits.length; ++i) {
                    Actor unit = heroUnits[i];
                    if (unit.hasFlags(8)) {
                        unit.applyAnimRange();
                        unit.dispatchState();
                        if (!unit.hasFlags(512) && !unit.hasFlags(256)) {
                            // Each tick without a turn delay adds vitals[0] to vitals[20], and
                            // reaching 300 gives a turn, so a unit adding 12 acts on the 25th
                            // tick. Heroes are checked first, and the first unit to fill ends the
                            // tick, so one unit at most starts acting per tick.
                            if (timers[1] == 0 && !battleOver) {
                                unit.vitals[20] = unit.vitals[20] + unit.vitals[0];
                                if (unit.vitals[20] >= 300) {
                                    unit.vitals[20] = 0;
                                    currentHeroIndex = i;
                                    unit.setState((short) 6);
                                    changeState((byte) 5);
                                    break update;
                                }
                            }
                            // Effect and modifier timers run only for standing units, and not on
                            // the tick a unit gains its turn.
                            unit.tickEffects();
                            unit.tickTimedMods();
                        }
                    }
                }
                // Checked after each side's pass, so a finished battle enters state 7 in the same
                // tick.
                if (checkBattleEnd()) {
                    changeState((byte) 7);
                    break;
                }
                for (int i = 0; i < monsterUnits.length; ++i) {
                    Actor unit = monsterUnits[i];
                    if (unit.hasFlags(8)) {
                        unit.applyAnimRange();
                        unit.dispatchState();
                        if (!unit.hasFlags(512) && !unit.hasFlags(256)) {
                            if (timers[1] == 0 && !battleOver) {
                                unit.vitals[20] = unit.vitals[20] + unit.vitals[0];
                                if (unit.vitals[20] >= 300) {
                                    unit.vitals[20] = 0;
                                    currentHeroIndex = i;
                                    unit.setState((short) 6);
                                    changeState((byte) 3);
                                    break update;
                                }
                            }
                            unit.tickEffects();
                            unit.tickTimedMods();
                        }
                    }
                }
                if (checkBattleEnd()) {
                    changeState((byte) 7);
                }
                break;
            case 3: {
                Actor actor = monsterUnits[currentHeroIndex];
                playerAction = false;
                // findTarget returning null hands control back to state 2 without using the turn's
                // action.
                if ((actionData = ((FightEnemy) actor).findTarget()) != null) {
                    switch (actionData[0]) {
                        case 0:
                        case 1: {
                            actionMode = actionData[2];
                            candidates.removeAllElements();
                            candidateIds.removeAllElements();
                            // From the monster's side, modes 0 and 1 are its own side, 2 and 3 the
                            // heroes, 4 itself, and 5 and 6 its fallen allies. With no fallen
                            // ally, 5 and 6 fall back to its standing allies.
                            switch (actionMode) {
                                case 0:
                                case 1: {
                                    for (int i = 0; i < monsterUnits.length; ++i) {
                                        Actor unit = monsterUnits[i];
                                        if (unit.hasFlags(512)) continue;
                                        if (unit.hasFlags(256)) continue;
                                        if (!unit.hasFlags(8)) continue;
                                        candidates.addElement(unit);
                                        candidateIds.addElement(String.valueOf(i));
                                    }
                                    break;
                                }
                                case 2:
                                case 3: {
                                    for (int i = 0; i < heroUnits.length; ++i) {
                                        Actor u = heroUnits[i];
                                        if (u.hasFlags(512)) continue;
                                        if (u.hasFlags(256)) continue;
                                        if (!u.hasFlags(8)) continue;
                                        candidates.addElement(u);
                                        candidateIds.addElement(String.valueOf(i));
                                    }
                                    break;
                                }
                                case 4: {
                                    candidates.addElement(actor);
                                    candidateIds.addElement(String.valueOf(currentHeroIndex));
                                    break;
                                }
                                case 5:
                                case 6: {
                                    for (int i = 0; i < monsterUnits.length; ++i) {
                                        Actor unit = monsterUnits[i];
                                        if (!unit.hasFlags(512) && !unit.hasFlags(256)) continue;
                                        candidates.addElement(unit);
                                        candidateIds.addElement(String.valueOf(i));
                                    }
                                    if (candidates.size() != 0) break;
                                    for (int i = 0; i < monsterUnits.length; ++i) {
                                        Actor unit = monsterUnits[i];
                                        if (unit.hasFlags(512)) continue;
                                        if (unit.hasFlags(256)) continue;
                                        if (!unit.hasFlags(8)) continue;
                                        candidates.addElement(unit);
                                        candidateIds.addElement(String.valueOf(i));
                                    }
                                    break;
                                }
                            }
                            selectedIndex = 0;
                            targetSlot = -1;
                            selectedTarget = null;
                            switch (actionMode) {
                                case 0:
                                case 2:
                                case 4:
                                case 5: {
                                    // Monsters pick a single target at random.
                                    selectedIndex = Tools.randomBelow(candidates.size());
                                    targetSlot = Integer.parseInt((String) candidateIds.elementAt(selectedIndex));
                                    selectedTarget = (Actor) candidates.elementAt(selectedIndex);
                                    break;
                                }
                            }
                            switch (actionData[0]) {
                                case 0: {
                                    changeState((byte) 4);
                                    break;
                                }
                                // A skill shows a banner with the monster's description and the
                                // skill text before state 4.
                                case 1: {
                                    String item = GameData.itemTexts[actionData[1]][0];
                                    if (actor instanceof FightEnemy) {
                                        startDialog(((FightEnemy) actor).getDescription(), item, (byte) 4);
                                    }
                                    changeState((byte) 9);
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            actor.setState((short) 11);
                            actor.removeTimedMod((short) 0, (short) 6);
                            // Defend replaces any earlier bonus of this kind with half of
                            // vitals[6], the value tryAttack uses as defense, rounded down, so 37
                            // gives 18.
                            actor.addTimedMod((short) 6, (short) (actor.vitals[6] * 50 / 100), (short) 100);
                            startDialog(actor.getNameText(), "\u9632\u5fa1", (byte) 2);
                            changeState((byte) 9);
                            break;
                        }
                    }
                    break;
                }
                changeState((byte) 2);
                break;
            }
            case 4: {
                updateUnitsPhase();
                Actor u = monsterUnits[currentHeroIndex];
                // The hit moment is either the caster effect playing while blocked, or the
                // caster's own hit frame.
                boolean au = attackEffect != null && attackEffect.canPlay() && attackEffect.isBlocked();
                boolean frameHit = u.isFrameReady() && u.isFrameHit();
                if (au || frameHit) {
                    switch (actionMode) {
                        case 0:
                        case 2:
                        case 4:
                        case 5: {
                            // A sound plays only when the acting index is 0 to 2.
                            switch (currentHeroIndex) {
                                case 0: {
                                    playUnitSound(u);
                                    break;
                                }
                                case 1: {
                                    playUnitSound(u);
                                    break;
                                }
                                case 2: {
                                    playUnitSound(u);
                                    break;
                                }
                            }
                            // isFrameTriggered decides whether this hit applies the action.
                            // Otherwise targets only show the effect and the hurt state 10.
                            if (u.isFrameTriggered()) {
                                if (tryAttack(u, selectedTarget, actionData)) {
                                    targetEffect = createEffect(u, actionData, selectedTarget);
                                }
                                break;
                            }
                            targetEffect = createEffect(u, actionData, selectedTarget);
                            if (selectedTarget instanceof Character) {
                                selectedTarget.setState((short) 10);
                                break;
                            }
                            if (!(selectedTarget instanceof FightEnemy)) break;
                            selectedTarget.setState((short) 10);
                            break;
                        }
                        case 1:
                        case 3:
                        case 6: {
                            switch (currentHeroIndex) {
                                case 0: {
                                    playUnitSound(u);
                                    break;
                                }
                                case 1: {
                                    playUnitSound(u);
                                    break;
                                }
                                case 2: {
                                    playUnitSound(u);
                                    break;
                                }
                            }
                            if (u.isFrameTriggered()) {
                                for (int i = 0; i < candidates.size(); ++i) {
                                    Actor candidate = (Actor) candidates.elementAt(i);
                                    if (!tryAttack(u, candidate, actionData)) continue;
                                    targetEffect = createEffect(u, actionData, candidate);
                                }
                                break;
                            }
                            for (int i = 0; i < candidates.size(); ++i) {
                                Actor candidate = (Actor) candidates.elementAt(i);
                                targetEffect = createEffect(u, actionData, candidate);
                                if (candidate instanceof Character) {
                                    candidate.setState((short) 10);
                                    continue;
                                }
                                if (!(candidate instanceof FightEnemy)) continue;
                                candidate.setState((short) 10);
                            }
                            break;
                        }
                    }
                }
                // The turn ends once every standing hero's effects are done and the monster's
                // animation has finished.
                boolean effectsDone = true;
                for (int i = 0; i < heroUnits.length; ++i) {
                    Character ugl = (Character) heroUnits[i];
                    if (ugl == null) continue;
                    if (ugl.hasFlags(256)) continue;
                    if (ugl.hasFlags(512)) continue;
                    for (int j = 0; j < ugl.effectSlots.length; ++j) {
                        if (ugl.effectSlots[j] == null || ugl.effectSlots[j].hasCompleted()) continue;
                        effectsDone = false;
                        break;
                    }
                }
                if (effectsDone && u.isAnimFinished()) {
                    // Five ticks of turn delay before gauges fill again.
                    timers[1] = 5;
                    if (actionData[0] == 1) {
                        short[] skill = GameData.itemStats[actionData[1]];
                        // MP cost: a positive skill[9] is a flat cost, and otherwise it is a
                        // percentage of vitals[4], so -10 with vitals[4] 250 charges 25.
                        if (skill[9] > 0) {
                            u.changeMp(-skill[9]);
                        } else {
                            u.changeMp(skill[9] * u.vitals[4] / 100);
                        }
                    }
                    changeState((byte) 2);
                }
                break;
            }
            case 5:
                updateUnitsPhase();
                switch (subState) {
                    case 0: {
                        BagMenu.update();
                        // pendingData stays null until the player picks something in the menu.
                        if (BagMenu.pendingData == null) break;
                        actionData = BagMenu.pendingData;
                        playerAction = true;
                        switch (actionData[0]) {
                            case 0:
                            case 1:
                            case 2: {
                                actionMode = actionData[2];
                                candidates.removeAllElements();
                                candidateIds.removeAllElements();
                                // From a hero's side, modes 0 and 1 are the heroes, 2 and 3 the
                                // monsters, 4 the hero itself, and 5 and 6 fallen heroes.
                                switch (actionMode) {
                                    case 0:
                                    case 1: {
                                        for (int i = 0; i < heroUnits.length; ++i) {
                                            Actor unit = heroUnits[i];
                                            if (unit.hasFlags(512)) continue;
                                            if (unit.hasFlags(256)) continue;
                                            if (!unit.hasFlags(8)) continue;
                                            candidates.addElement(unit);
                                            candidateIds.addElement(String.valueOf(i));
                                        }
                                        break;
                                    }
                                    case 2:
                                    case 3: {
                                        for (int i = 0; i < monsterUnits.length; ++i) {
                                            Actor unit = monsterUnits[i];
                                            if (unit.hasFlags(512)) continue;
                                            if (unit.hasFlags(256)) continue;
                                            if (!unit.hasFlags(8)) continue;
                                            candidates.addElement(unit);
                                            candidateIds.addElement(String.valueOf(i));
                                        }
                                        break;
                                    }
                                    case 4: {
                                        candidates.addElement(heroUnits[currentHeroIndex]);
                                        candidateIds.addElement(String.valueOf(currentHeroIndex));
                                        break;
                                    }
                                    case 5:
                                    case 6: {
                                        for (int i = 0; i < heroUnits.length; ++i) {
                                            Actor unit = heroUnits[i];
                                            if (!unit.hasFlags(512) && !unit.hasFlags(256)) continue;
                                            candidates.addElement(unit);
                                            candidateIds.addElement(String.valueOf(i));
                                        }
                                        break;
                                    }
                                }
                                onActionChange(1);
                                break;
                            }
                            case 3: {
                                Actor u2 = heroUnits[currentHeroIndex];
                                u2.removeTimedMod((short) 0, (short) 6);
                                u2.addTimedMod((short) 6, (short) (u2.vitals[6] * 50 / 100), (short) 100);
                                u2.hasIcon = false;
                                startDialog(u2.getNameText(), "\u9632\u5fa1", (byte) 2);
                                changeState((byte) 9);
                                break;
                            }
                            case 4: {
                                // Escape is refused in battle modes 1, 2 and 3 and otherwise
                                // succeeds on a 30 percent roll. Success sets result 103 and ends
                                // through state 7, while failure returns to state 2 after the
                                // banner.
                                if (currentScene.vitals[24] != 2 && currentScene.vitals[24] != 3 && currentScene.vitals[24] != 1 && Tools.rollPercent(30)) {
                                    result = 103;
                                    startDialog(heroUnits[currentHeroIndex].getNameText(), "\u9003\u8dd1\u6210\u529f", (byte) 7);
                                    changeState((byte) 9);
                                } else {
                                    changeState((byte) 2);
                                    startDialog(heroUnits[currentHeroIndex].getNameText(), "\u9003\u8dd1\u5931\u8d25", (byte) 2);
                                    changeState((byte) 9);
                                }
                                heroUnits[currentHeroIndex].hasIcon = false;
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        // Cancel returns to the menu by entering state 5 again.
                        if (InputState.isTapped(655360)) {
                            changeState((byte) 5);
                            InputState.reset();
                            break;
                        }
                        switch (actionMode) {
                            case 0:
                            case 2:
                            case 4:
                            case 5: {
                                // Keys 2 and 1 move the highlight forward and back with
                                // wraparound: from the last of three candidates, forward goes to
                                // index 0.
                                if (InputState.isTapped(2)) {
                                    ((Actor) candidates.elementAt(selectedIndex)).hasIcon = false;
                                    ++selectedIndex;
                                    if (selectedIndex >= candidateIds.size()) {
                                        selectedIndex = 0;
                                    }
                                    targetSlot = Integer.parseInt((String) candidateIds.elementAt(selectedIndex));
                                    selectedTarget = (Actor) candidates.elementAt(selectedIndex);
                                    selectedTarget.hasIcon = true;
                                    break;
                                }
                                if (!InputState.isTapped(1)) break;
                                ((Actor) candidates.elementAt(selectedIndex)).hasIcon = false;
                                --selectedIndex;
                                if (selectedIndex < 0) {
                                    selectedIndex = candidateIds.size() - 1;
                                }
                                targetSlot = Integer.parseInt((String) candidateIds.elementAt(selectedIndex));
                                selectedTarget = (Actor) candidates.elementAt(selectedIndex);
                                selectedTarget.hasIcon = true;
                                break;
                            }
                            case 1:
                            case 3:
                            case 6: {
                                for (int i = 0; i < candidates.size(); ++i) {
                                    ((Actor) candidates.elementAt(i)).hasIcon = true;
                                }
                                break;
                            }
                        }
                        // A basic attack goes straight to state 6, while a skill or an item first
                        // shows its name in the banner.
                        if (InputState.isTapped(262144)) {
                            clearSelection();
                            switch (actionData[0]) {
                                case 0: {
                                    changeState((byte) 6);
                                    break;
                                }
                                case 1: {
                                    String skillName = ((Character) heroUnits[currentHeroIndex]).skills[actionData[5]].getName();
                                    // The invincible flag set below marks the hero for the upgrade
                                    // check in buildResults, and the level of the selected slot
                                    // rises with each use.
                                    startDialog(heroUnits[currentHeroIndex].getNameText(), skillName, (byte) 6);
                                    ((Character) heroUnits[currentHeroIndex]).invincible = true;
                                    if (((Character) heroUnits[currentHeroIndex]).selectedSkill != -1) {
                                        ++((Character) heroUnits[currentHeroIndex]).slotLevels[((Character) heroUnits[currentHeroIndex]).selectedSkill];
                                    }
                                    changeState((byte) 9);
                                    break;
                                }
                                case 2: {
                                    String item = Character.findItem(String.valueOf(actionData[1])).getName();
                                    startDialog(heroUnits[currentHeroIndex].getNameText(), item, (byte) 6);
                                    changeState((byte) 9);
                                    break;
                                }
                            }
                            break;
                        }
                        if (!InputState.isTapped(655360)) break;
                        onActionChange(0);
                        BagMenu.redraw();
                        break;
                    }
                }
                break;
            case 6: {
                updateUnitsPhase();
                Actor u = heroUnits[currentHeroIndex];
                // Types 0 and 1 resolve on the hit moment as in a monster turn. Type 2 is an item,
                // checked and applied on the first tick only.
                switch (actionData[0]) {
                    case 0:
                    case 1: {
                        switch (currentHeroIndex) {
                            case 0: {
                                playUnitSound(u);
                                break;
                            }
                            case 1: {
                                playUnitSound(u);
                                break;
                            }
                            case 2: {
                                playUnitSound(u);
                                break;
                            }
                        }
                        boolean au = attackEffect != null && attackEffect.canPlay() && attackEffect.isBlocked();
                        boolean frameHit = u.isFrameReady() && u.isFrameHit();
                        if (!au && !frameHit) break;
                        switch (actionMode) {
                            case 0:
                            case 2:
                            case 4:
                            case 5: {
                                // Mode 2 also plays the frame sound of the chosen target.
                                if (actionMode == 2) {
                                    playUnitSound(selectedTarget);
                                }
                                if (u.isFrameTriggered()) {
                                    if (tryAttack(u, selectedTarget, actionData)) {
                                        targetEffect = createEffect(u, actionData, selectedTarget);
                                    }
                                    break;
                                }
                                targetEffect = createEffect(u, actionData, selectedTarget);
                                if (selectedTarget instanceof Character) {
                                    selectedTarget.setState((short) 10);
                                    break;
                                }
                                if (!(selectedTarget instanceof FightEnemy)) break;
                                selectedTarget.setState((short) 10);
                                break;
                            }
                            case 1:
                            case 3:
                            case 6: {
                                if (actionMode == 3) {
                                    playUnitSound(selectedTarget);
                                }
                                if (u.isFrameTriggered()) {
                                    for (int i = 0; i < candidates.size(); ++i) {
                                        Actor candi = (Actor) candidates.elementAt(i);
                                        if (!tryAttack(u, candi, actionData)) continue;
                                        targetEffect = createEffect(u, actionData, candi);
                                    }
                                    break;
                                }
                                for (int i = 0; i < candidates.size(); ++i) {
                                    Actor candi = (Actor) candidates.elementAt(i);
                                    targetEffect = createEffect(u, actionData, candi);
                                    if (candi instanceof Character) {
                                        candi.setState((short) 10);
                                        continue;
                                    }
                                    if (!(candi instanceof FightEnemy)) continue;
                                    candi.setState((short) 10);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        Character u2 = (Character) selectedTarget;
                        GameEntry t = Character.findItem(String.valueOf(actionData[1]));
                        // getValueAt(2) selects the item kind: 0 and 4 act on one unit, and 1 acts
                        // on the whole party.
                        switch (t.getValueAt(2)) {
                            case 0:
                            case 4: {
                                // items with a cure list only work while one of those effects is present
                                if (t.getAltArgs().length > 2) {
                                    short[] arrh = t.getAltArgs();
                                    boolean cured = false;
                                    for (int i = 0; i < arrh.length; i += 2) {
                                        if (u2.removeEffect(arrh[i])) {
                                            u2.applyEffect(arrh[i]);
                                            cured = true;
                                            break;
                                        }
                                    }
                                    if (!cured) {
                                        eventUnit = u2;
                                        battleEventType = 5;
                                        changeState((byte) 11);
                                        break update;
                                    }
                                    break;
                                }
                                // Items that restore vitals[1] are refused when it has reached
                                // vitals[2], and likewise for vitals[3] and vitals[4]; the message
                                // in state 11 replaces the use.
                                if (u2.vitals[1] >= u2.vitals[2] && t.getArgs()[1] != 0) {
                                    battleEventType = 1;
                                    eventUnit = u2;
                                    changeState((byte) 11);
                                    break update;
                                }
                                if (u2.vitals[3] >= u2.vitals[4] && t.getArgs()[3] != 0) {
                                    battleEventType = 2;
                                    eventUnit = u2;
                                    changeState((byte) 11);
                                    break update;
                                }
                                break;
                            }
                            case 1: {
                                int fullMp = 0;
                                int fullHp = 0;
                                // A member counts toward fullHp first, so one with both values
                                // full is not counted toward fullMp.
                                for (int i = 0; i < GameEngine.partySize; ++i) {
                                    Character u3 = (Character) GameEngine.getActor(GameEngine.partyIds[i]);
                                    if (u3.vitals[1] >= u3.vitals[2] && t.getArgs()[1] != 0) {
                                        ++fullHp;
                                    } else if (u3.vitals[3] >= u3.vitals[4] && t.getArgs()[3] != 0) {
                                        ++fullMp;
                                    }
                                }
                                if (fullHp == GameEngine.partySize) {
                                    eventUnit = u2;
                                    battleEventType = 3;
                                    changeState((byte) 11);
                                    break update;
                                }
                                if (fullMp == GameEngine.partySize) {
                                    battleEventType = 4;
                                    eventUnit = u2;
                                    changeState((byte) 11);
                                    break update;
                                }
                                break;
                            }
                        }
                        // The item applies once, on the first tick of state 6, and only when no
                        // message was raised.
                        if (battleEventType != 0 || timers[0] != 1) break;
                        switch (actionMode) {
                            case 0:
                            case 2:
                            case 4:
                            case 5: {
                                if (!tryItem(selectedTarget, actionData, 1)) break;
                                targetEffect = createEffect(u, actionData, selectedTarget);
                                break;
                            }
                            case 1:
                            case 3:
                            case 6: {
                                for (int i = 0; i < candidates.size(); ++i) {
                                    Actor candi = (Actor) candidates.elementAt(i);
                                    // Group items pass 1 as useItem's count argument only for the
                                    // last candidate and 0 for the others.
                                    if (!tryItem(candi, actionData, i == candidates.size() - 1 ? 1 : 0)) continue;
                                    targetEffect = createEffect(u, actionData, candi);
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // The turn ends once every standing monster's effects are done; for attacks and
                // skills the hero must also have set paused.
                boolean bl = true;
                for (int i = 0; i < monsterUnits.length; ++i) {
                    FightEnemy mob = (FightEnemy) monsterUnits[i];
                    if (mob == null) continue;
                    if (mob.hasFlags(512)) continue;
                    if (mob.hasFlags(256)) continue;
                    for (int j = 0; j < mob.effectSlots.length; ++j) {
                        if (mob.effectSlots[j] == null || mob.effectSlots[j].hasCompleted()) continue;
                        bl = false;
                        break;
                    }
                }
                boolean finished;
                if (actionData[0] != 0 && actionData[0] != 1) {
                    finished = bl;
                } else {
                    finished = bl && u.paused;
                }
                if (finished) {
                    u.paused = false;
                    timers[1] = 5;
                    // A skill's MP is charged once, here, as at the end of a monster's turn.
                    if (actionData[0] == 1) {
                        short[] skill = GameData.itemStats[actionData[1]];
                        u.changeMp(skill[9] > 0 ? -skill[9] : skill[9] * u.vitals[4] / 100);
                    }
                    changeState((byte) 2);
                }
                break;
            }
            case 7:
                updateUnitsPhase();
                // On a win with pages, confirm turns the page. After the last page, state 8 starts
                // and the flag named by the scene's vitals[35] is increased.
                if (result == 102 && resultLines.size() > 0) {
                    if (InputState.isTapped(327680)) {
                        InputState.reset();
                        ++pageIndex;
                        scrollX = 0;
                        if (pageIndex >= resultLines.size()) {
                            changeState((byte) 8);
                            if (currentScene.vitals[35] != -1) {
                                GameEngine.flags[currentScene.vitals[35]]++;
                            }
                        }
                    }
                    break;
                }
                // timers[0] also rises at the top of each tick, so it grows by 2 per tick, and
                // state 8 starts on the 11th tick.
                if (timers[0]++ > 20) {
                    changeState((byte) 8);
                }
                break;
            case 8: {
                GameEngine.releaseContact();
                // Restores each hero's saved state and clears its effects, modifiers and effect
                // slots. Battle mode 2 also removes the immunity that buildUnitLists gave.
                for (int n3 = 0; n3 < heroUnits.length; ++n3) {
                    Character ugl = (Character) heroUnits[n3];
                    ugl.restoreState();
                    ugl.removeAllEffects();
                    ugl.clearTimedMods();
                    for (int n5 = ugl.effectSlots.length - 1; n5 >= 0; --n5) {
                        ugl.effectSlots[n5] = null;
                    }
                    switch (currentScene.vitals[24]) {
                        case 2: {
                            ugl.clearFlags(2048);
                            break;
                        }
                    }
                }
                GameEngine.reloadMap();
                GameEngine.tileMap.updateViewport(GameEngine.mapOffsetX, GameEngine.mapOffsetY, true);
                // The outcome is recorded in that flag: 1 for a win, 2 for a loss.
                if (pendingAction != -1) {
                    switch (result) {
                        case 101: {
                            GameEngine.flags[pendingAction] = 2;
                            break;
                        }
                        case 102: {
                            GameEngine.flags[pendingAction] = 1;
                            break;
                        }
                    }
                }
                // After a win or an escape, heroes with flag 256 get their vitals reset, and an
                // escape also hides every monster.
                switch (result) {
                    case 102: {
                        for (int n3 = 0; n3 < heroUnits.length; ++n3) {
                            Character ugl = (Character) heroUnits[n3];
                            if (ugl.hasFlags(256)) {
                                ugl.resetVitals();
                            }
                        }
                        break;
                    }
                    case 103: {
                        for (int n3 = 0; n3 < heroUnits.length; ++n3) {
                            Character ugl = (Character) heroUnits[n3];
                            if (ugl.hasFlags(256)) {
                                ugl.resetVitals();
                            }
                        }
                        for (int n3 = 0; n3 < monsterUnits.length; ++n3) {
                            FightEnemy mob = (FightEnemy) monsterUnits[n3];
                            mob.clearFlags(8);
                            mob.clearFlags(16);
                        }
                        break;
                    }
                }
                // vitals[24] picks where to go. Mode 0 returns to scene 4, or to scene 5 on a
                // loss; mode 1 restarts into scene 8 unless lost; modes 2 and 3 always restart
                // into scene 8, and mode 3 resets every hero first.
                switch (currentScene.vitals[24]) {
                    case 0: {
                        switch (result) {
                            case 100:
                            case 102:
                            case 103: {
                                GameEngine.playTrack(lastMusic);
                                GameEngine.setScene((byte) 4);
                                break;
                            }
                            case 101: {
                                GameEngine.setScene((byte) 5);
                                break;
                            }
                        }
                        break;
                    }
                    case 1: {
                        switch (result) {
                            case 100:
                            case 102:
                            case 103: {
                                GameEngine.playTrack(lastMusic);
                                GameEngine.restart();
                                GameEngine.setScene((byte) 8);
                                break;
                            }
                            case 101: {
                                GameEngine.setScene((byte) 5);
                                break;
                            }
                        }
                        break;
                    }
                    case 2: {
                        GameEngine.playTrack(lastMusic);
                        GameEngine.restart();
                        GameEngine.setScene((byte) 8);
                        break;
                    }
                    case 3: {
                        for (int n3 = 0; n3 < heroUnits.length; ++n3) {
                            ((Character) heroUnits[n3]).resetVitals();
                        }
                        for (int n3 = 0; n3 < monsterUnits.length; ++n3) {
                            FightEnemy mob = (FightEnemy) monsterUnits[n3];
                            mob.clearFlags(8);
                            mob.clearFlags(16);
                        }
                        GameEngine.playTrack(lastMusic);
                        GameEngine.restart();
                        GameEngine.setScene((byte) 8);
                        break;
                    }
                }
                break;
            }
            case 9:
                switch (titlePhase) {
                    case 0: {
                        // In phase 0, titleX reaches 204 and titleLine2X 272, in 8 ticks each.
                        // Phase 1 holds for 10 ticks. Phase 2 moves them to 500 and -20 in 10
                        // ticks each. titleTargetY must also reach its clamp before the phase
                        // changes.
                        if ((titleX = titleX + 30) > 204) {
                            titleX = 204;
                        }
                        if ((titleLine2X = titleLine2X - 30) < 272) {
                            titleLine2X = 272;
                        }
                        if ((titleTargetY = titleTargetY - 60) < 90) {
                            titleTargetY = 90;
                        }
                        if (titleX != 204 || titleLine2X != 272 || titleTargetY != 90) break;
                        titleTimer = 10;
                        titlePhase = 1;
                        break;
                    }
                    case 1: {
                        if (titleTimer > 0) {
                            --titleTimer;
                        }
                        if (titleTimer != 0) break;
                        titlePhase = 2;
                        break;
                    }
                    case 2: {
                        if ((titleX = titleX + 30) > 500) {
                            titleX = 500;
                        }
                        if ((titleLine2X = titleLine2X - 30) < -20) {
                            titleLine2X = -20;
                        }
                        if ((titleTargetY = titleTargetY - 30) < -45) {
                            titleTargetY = -45;
                        }
                        if (titleX != 500 || titleLine2X != -20 || titleTargetY != -45) break;
                        titlePhase = 3;
                        break;
                    }
                    case 3: {
                        // Phase 3 lasts one tick and enters the state chosen in startDialog, so
                        // the whole banner takes about 29 ticks.
                        changeState(bannerNextState);
                        break;
                    }
                }
                break;
            case 11: {
                // Confirming a message returns to the hero's menu, so the turn is not used up.
                if (battleEventType > 0 && InputState.isTapped(327680)) {
                    battleEventType = 0;
                    changeState((byte) 5);
                }
                break;
            }
        }
        // Bullets, effects and frame scripts run only in states 2 to 7. An exception here ends
        // this part for the tick and is ignored.
        if (state == 2 || state == 3 || state == 4 || state == 5 || state == 6 || state == 7) {
            try {
                if (bullets != null) {
                    for (int i = 0; i < bullets.length; ++i) {
                        if (bullets[i] != null) {
                            int b = bullets[i][1];
                            if (b != -1) {
                                SpriteSheet sa = GameEngine.sheets[b];
                                if (sa != null) {
                                    short s = (short) bullets[i][2];
                                    int[] arrn = bullets[i];
                                    shortBuffer2[0] = (short) arrn[19];
                                    shortBuffer2[1] = (short) arrn[20];
                                    sa.advanceFrame(s, shortBuffer2);
                                    arrn[19] = shortBuffer2[0];
                                    arrn[20] = shortBuffer2[1];
                                }
                            }
                            // A bullet ends when field 21 is 1 and its frame state is back to 0,
                            // when field 12 has counted down to 1, or, without bit 0x10 in field
                            // 11, when its animation wraps to frame 0.
                            if (bullets[i][21] == 1 && bullets[i][19] == 0 && bullets[i][20] == 0) {
                                bullets[i] = null;
                            } else if (bullets[i][12] == 1) {
                                bullets[i] = null;
                            } else if ((bullets[i][11] & 0x10) == 0 && bullets[i][19] == 0 && bullets[i][20] == 0) {
                                bullets[i] = null;
                            }
                        }
                        if (bullets[i] == null) continue;
                        // A bullet that follows a unit keeps the offset in fields 28 and 29 from
                        // that unit.
                        if (bullets[i][14] != -1 && bulletTargets[i] != null) {
                            bullets[i][9] = bulletTargets[i].stats[8] + bullets[i][28];
                            bullets[i][10] = bulletTargets[i].stats[9] + bullets[i][29];
                        }
                        // Type 0 adds the acceleration in fields 7 and 8 to the velocity, then the
                        // velocity to the position: velocity 2 with acceleration 1 moves 3 and
                        // then 4.
                        if (bullets[i][12] >= 0 && bullets[i][21] != 1) {
                            switch (bullets[i][0]) {
                                case 0: {
                                    bullets[i][17] = bullets[i][17] + bullets[i][7];
                                    bullets[i][18] = bullets[i][18] + bullets[i][8];
                                    bullets[i][9] = bullets[i][9] + bullets[i][17];
                                    bullets[i][10] = bullets[i][10] + bullets[i][18];
                                    break;
                                }
                            }
                        }
                        // A negative field 12 is a delay that counts up to 0, and during it the
                        // bullet is neither moved nor drawn. A value above 1 is a lifetime: 3
                        // gives two moving ticks, and the bullet is gone on the third.
                        if (bullets[i][12] < 0) {
                            bullets[i][12]++;
                        }
                        if (bullets[i][12] > 1) {
                            bullets[i][12]--;
                        }
                    }
                }
                // Each effect runs its frame's script at the effect's base position.
                if (attackEffect != null && attackEffect.canPlay()) {
                    runFrameScript(attackEffect.getScriptId(), attackEffect.baseX, attackEffect.baseY);
                }
                if (targetEffect != null && targetEffect.canPlay()) {
                    runFrameScript(targetEffect.getScriptId(), targetEffect.baseX, targetEffect.baseY);
                }
                if (allUnits != null) {
                    for (int n24 = 0; n24 < allUnits.length; ++n24) {
                        Actor u2 = allUnits[n24];
                        if (!u2.hasFlags(8) || !u2.isFrameReady()) continue;
                        // Each active unit on a ready frame runs the script in that frame's top
                        // nibble at its own position.
                        int scriptId = GameEngine.sheets[u2.stats[6]].getTopNibble(u2.stats[7], u2.animRange[0]);
                        short uframe_x = u2.stats[8];
                        short uframe_y = u2.stats[9];
                        runFrameScript(scriptId, uframe_x, uframe_y);
                    }
                }
            } catch (Exception ugl) {
            }
        }
    }

    /**
     * Checks whether either side has no unit left standing and sets the result.
     */
    private static boolean checkBattleEnd() {
        int n2 = 0;
        for (int i = 0; i < heroUnits.length; ++i) {
            if (!heroUnits[i].hasFlags(512) && !heroUnits[i].hasFlags(256)) {
                n2++;
            }
        }
        int n = 0;
        for (int i = 0; i < monsterUnits.length; ++i) {
            if (!monsterUnits[i].hasFlags(512) && !monsterUnits[i].hasFlags(256)) {
                n++;
            }
        }
        // Units with flag 512 or 256 do not count as standing.
        if (n2 == 0 || n == 0) {
            battleOver = true;
        }
        // With no hero standing, result becomes 101 when GameEngine.cleared is set or when the
        // unlock flag holds unlockValue, and that flag is then cleared. Otherwise the scene
        // manager enters state 1 and result keeps its value.
        if (n2 == 0) {
            if (GameEngine.cleared) {
                result = 101;
            } else if (GameEngine.flags[GameEngine.unlockSlot] == GameEngine.unlockValue) {
                result = 101;
                GameEngine.flags[GameEngine.unlockSlot] = 0;
            } else if (result != 101) {
                GameEngine.sceneManager.changeState((byte) 1);
            }
        } else if (n == 0) {
            result = 102;
        } else {
            result = 100;
        }
        // Any result but 100 ends the battle, so a result left at 100 in that last case keeps it
        // going.
        return result != 100;
    }

    // places both sides and returns the animation ids they use
    private static int[] buildUnitLists() {
        Vector vector2 = new Vector();
        Vector vector = new Vector();
        for (int i2 = 0; i2 < GameEngine.partySize; ++i2) {
            Character ugl = (Character) GameEngine.getActor(GameEngine.partyIds[i2]);
            if (ugl == null) continue;
            // Only party members with flag 8 fight. Each one's state is saved for state 8, it
            // faces direction 0, its gauge is cleared, and it uses the battle sheet from
            // vitals[23].
            if (!ugl.hasFlags(8)) continue;
            vector.addElement(ugl);
            ugl.saveState();
            ugl.setDirection((short) 0);
            ugl.setState((short) 5);
            ugl.vitals[20] = 0;
            ugl.stats[6] = (short) ugl.vitals[23];
            switch (currentScene.vitals[24]) {
                case 2: {
                    ugl.setFlags(2048);
                    break;
                }
            }
        }
        heroUnits = new Actor[vector.size()];
        int i2 = 0;
        int n3 = 0;
        int n4 = 0;
        while (i2 < vector.size()) {
            Actor u = (Actor) vector.elementAt(i2);
            // Positions come from spawnLayouts[side][count - 1], two shorts per unit, so with two
            // heroes the second takes entries 2 and 3.
            short posX = spawnLayouts[0][vector.size() - 1][n3++];
            u.setPosition(posX, spawnLayouts[0][vector.size() - 1][n3++]);
            heroUnits[n4++] = u;
            ++i2;
        }
        for (int i3 = 0; i3 < heroUnits.length; ++i3) {
            // The keys collect each hero's stats[17] and each monster's stats[6] once each, as
            // strings, and become the returned ids.
            String key = String.valueOf(((Character) heroUnits[i3]).stats[17]);
            if (vector2.contains(key)) continue;
            vector2.addElement(key);
        }
        Vector vector3 = currentScene.buildTargetList();
        monsterUnits = new Actor[vector3.size()];
        int i4 = 0;
        int n5 = 0;
        int n6 = 0;
        while (i4 < vector3.size()) {
            Actor u = (Actor) vector3.elementAt(i4);
            short posX = spawnLayouts[1][vector3.size() - 1][n5++];
            u.setPosition(posX, spawnLayouts[1][vector3.size() - 1][n5++]);
            monsterUnits[n6++] = u;
            ++i4;
        }
        for (int i5 = 0; i5 < monsterUnits.length; ++i5) {
            String key = String.valueOf(monsterUnits[i5].stats[6]);
            if (vector2.contains(key)) continue;
            vector2.addElement(key);
        }
        allUnits = new Actor[heroUnits.length + monsterUnits.length];
        int n7 = 0;
        // Monsters go in first, so drawUnits draws heroes on top.
        for (int i6 = 0; i6 < monsterUnits.length; ++i6) {
            allUnits[n7++] = monsterUnits[i6];
        }
        for (int i3 = 0; i3 < heroUnits.length; ++i3) {
            allUnits[n7++] = heroUnits[i3];
        }
        int[] arrn = new int[vector2.size()];
        for (int i3 = 0; i3 < vector2.size(); ++i3) {
            arrn[i3] = Integer.parseInt((String) vector2.elementAt(i3));
        }
        return arrn;
    }

    /**
     * Steps the animation and state of every unit with flag 8, which the acting and result states
     * need each tick.
     */
    private static void updateUnitsPhase() {
        for (int i = 0; i < allUnits.length; ++i) {
            Actor u = allUnits[i];
            if (!u.hasFlags(8)) continue;
            u.applyAnimRange();
            u.dispatchState();
        }
    }

    /**
     * Empties aliveUnits and puts every unit in state 5, so state 1 waits for all entry animations
     * again.
     */
    private static void resetUnitStates() {
        if (aliveUnits == null) {
            aliveUnits = new Vector();
        }
        aliveUnits.removeAllElements();
        for (int n = 0; n < allUnits.length; ++n) {
            allUnits[n].setState((short) 5);
        }
    }

    /**
     * Clears target markers: the chosen target in single modes, or every candidate in group modes.
     */
    private static void clearSelection() {
        switch (actionMode) {
            case 0:
            case 2:
            case 4:
            case 5: {
                if (selectedTarget == null) break;
                selectedTarget.hasIcon = false;
                break;
            }
            case 1:
            case 3:
            case 6: {
                for (int i = 0; i < candidates.size(); ++i) {
                    ((Actor) candidates.elementAt(i)).hasIcon = false;
                }
                break;
            }
        }
    }

    /**
     * Rebuilds vitals as 36 ints and copies stats[16..28] into vitals[23..35], the settings the
     * rest of the class reads: 23 backdrop, 24 battle mode, 25 random group flag, 26 to 33 unit
     * and animation pairs, 34 id mapping, and 35 the flag counted after the result pages.
     */
    @Override
    public final void update() {
        vitals = new int[36];
        vitals[23] = stats[16];
        vitals[24] = stats[17];
        vitals[25] = stats[18];
        vitals[26] = stats[19];
        vitals[27] = stats[20];
        vitals[28] = stats[21];
        vitals[29] = stats[22];
        vitals[30] = stats[23];
        vitals[31] = stats[24];
        vitals[32] = stats[25];
        vitals[33] = stats[26];
        vitals[34] = stats[27];
        vitals[35] = stats[28];
    }

    @Override
    public final void applyDelta(int n, boolean bl) {
    }

    @Override
    public final void drawActor(Graphics d, int n, int n2) {
    }

    /**
     * Creates the enemy group from the unit/animation pairs in vitals[26..33];
     * vitals[25] == 0 picks a random count in random order.
     */
    public final Vector buildTargetList() {
        Vector vector = new Vector();
        Vector vector2 = new Vector();
        for (int i = 26; i <= 32; i += 2) {
            // -1 marks an empty pair, so with only the pairs at 26 and 28 set, n is 2.
            if (vitals[i] == -1) continue;
            vector.addElement(String.valueOf(vitals[i]));
            vector2.addElement(String.valueOf(vitals[i + 1]));
        }
        int n = vector.size();
        if (n == 0) {
            // It returns null when no pair is set.
            return null;
        }
        if (vitals[25] == 0) {
            // Random mode takes 1 to n units, each drawn at random from the pairs still left, so
            // no pair is used twice; otherwise every pair is taken in order.
            n = Tools.randomBelow(n) + 1;
        }
        Vector vector4 = new Vector();
        while (n > 0) {
            int i = vitals[25] == 0 ? Tools.randomBelow(vector.size()) : 0;
            int unitId = Integer.parseInt((String) vector.elementAt(i));
            int animId = Integer.parseInt((String) vector2.elementAt(i));
            vector.removeElementAt(i);
            vector2.removeElementAt(i);
            // With vitals[34] set to 1, the listed id indexes GameEngine.unitIds; otherwise it
            // goes to getActor as it is.
            Actor u = vitals[34] == 1 ? GameEngine.getActor(GameEngine.unitIds[unitId]) : GameEngine.getActor(unitId);
            if (u != null) {
                vector4.addElement(u);
                u.setDirection((short) 0);
                u.setState((short) 5);
                u.applyDelta(animId, false);
                u.vitals[20] = 0;
                // Each enemy starts revived with vitals[1] and vitals[3] set to vitals[2] and
                // vitals[4], and battle mode 3 makes it immune through flag 2048.
                u.revive();
                u.vitals[1] = u.vitals[2];
                u.vitals[3] = u.vitals[4];
                switch (currentScene.vitals[24]) {
                    case 3: {
                        u.setFlags(2048);
                        break;
                    }
                }
            }
            --n;
        }
        return vector4;
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void onStateChanged() {
    }

    @Override
    public final byte dispatchState() {
        return 0;
    }
}
