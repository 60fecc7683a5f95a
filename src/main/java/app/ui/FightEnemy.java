/*
 * Battle enemy whose numbers come from GameData tables indexed by its data id, stats[14]. update
 * fills vitals from those tables, findTarget picks this turn's action as an item row, and the
 * names come from extraNames. Each tick, dispatchState runs only the death, skill, cast and
 * recover handlers; the first three return to state 6 once their animation ends. onStateChanged
 * looks up the animation by state and direction, adding a variant row for states 6, 9 and 10.
 */
package app.ui;

import java.util.Hashtable;

public final class FightEnemy extends Actor {
    /**
     * Keyed by the state number as a string; the index is direction + variant*4. Example: state 9
     * with alertLevel 2 and direction 1 gives index 9, which is frame 6. Only states 5–12 have
     * entries, so for any other state get returns null.
     */
    private static Hashtable<String, short[]> frameTable = new Hashtable<>();
    
    /**
     * The fight type last read by findTarget; nothing else in this class writes it.
     */
    private short fightType;
    /**
     * Cleared once an HP-threshold action has been returned.
     */
    private boolean attackReady;

    // animation frames per state, four directions per row
    static {
        frameTable.put(String.valueOf(5), new short[]{0, 0, 0, 0});
        frameTable.put(String.valueOf(6), new short[]{0, 0, 0, 0, 3, 3, 3, 3});
        frameTable.put(String.valueOf(7), new short[]{0, 0, 0, 0});
        frameTable.put(String.valueOf(8), new short[]{0, 0, 0, 0});
        frameTable.put(String.valueOf(9), new short[]{1, 1, 1, 1, 5, 5, 5, 5, 6, 6, 6, 6, 7, 7, 7, 7});
        frameTable.put(String.valueOf(10), new short[]{2, 2, 2, 2});
        frameTable.put(String.valueOf(11), new short[]{0, 0, 0, 0});
        frameTable.put(String.valueOf(12), new short[]{4, 4, 4, 4});
    }

    public FightEnemy() {
        attackReady = true;
    }

    @Override
    public final void update() {
        short dataId = stats[14];
        if (dataId == -1) {
            System.out.println("Fihgt Enemy initProperty ERROR! DataID = -1, actorID =" + stats[1] + ", plz set DATAID");
        }
        short[] baseStats = GameData.extraSub[dataId];
    
    
        vitals = new int[23];
        // vitals starts all zero, so the adding copies entries 0–11 of the base stats.
        for (int i = 0; i <= 11 ; i++) {
            vitals[i] += baseStats[i];
        }
        vitals[13] = 4;
        // From the extraStats row, entry 0 goes into vitals[16], entry 1 is the fight type used by
        // findTarget, and entry 2 is the score.
        setScore(GameData.extraStats[dataId][2]);
        vitals[16] = GameData.extraStats[dataId][0];
        // The first extra argument, or -1 when the row has none.
        vitals[17] =
                GameData.extraArgs[dataId].length > 0 ? GameData.extraArgs[dataId][0]
                        : -1;
        vitals[19] = 0;
        vitals[20] = 0;
    }

    @Override
    public final void applyDelta(int index, boolean isSecondary) {
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void onStateChanged() {
        byte variant = 0;
        switch (stats[3]) {
        default:
            break;
        case 6:
            // State 6 uses the second row of four when isCritical holds.
            if (isCritical()) {
                variant = 1;
            }
            break;
        case 9:
            variant = alertLevel;
            break;
        case 10:
            variant = alertTimer;
            break;
        }
        super.setAnimation(
                frameTable.get(String.valueOf(stats[3]))[stats[15] + (variant << 2)]);
    }

    @Override
    public final byte dispatchState() {
        // There is no tryStartEvent here, unlike the map actors. States other than 5, 9, 10 and 12
        // do nothing, and tickResult is returned unchanged.
        switch (stats[3]) {
        case 5:
            onDeath();
            break;
        case 9:
            onSkill();
            break;
        case 10:
            onCast();
            break;
        case 12:
            onRecover();
            break;
        default:
            break;
        }
        return tickResult;
    }

    @Override
    public final void onSpecial() {
    }

    @Override
    public final String getNameText() {
        return getTitle();
    }

    public final String getTitle() {
        short dataId = stats[14];
        return GameData.extraNames[dataId][0];
    }

    public final String getDescription() {
        short dataId = stats[14];
        return GameData.extraNames[dataId][1];
    }

    /**
     * Returns {1, item id, itemStats[3], itemStats[4], itemStats[5], slot}, where slot 0, 1 and 2
     * come from entries 10, 12 and 14. Returns null when the data id is -1, and the shared
     * BattleScene.ATTACK_ACTION when nothing is chosen. attackReady is set only in the constructor, so
     * each instance gets at most one HP-threshold result.
     */
    public final int[] findTarget() {
        short dataId = stats[14];
        // vitals[1] is compared against vitals[2] using integer division. Example: a vitals[2] of
        // 103 gives a fifth of 20 and a half of 51.
        short hp = (short) vitals[1];
        if (dataId != -1) {
            short[] enemyStats = GameData.extraStats[dataId];
            fightType = GameData.extraStats[dataId][1];
            switch (fightType) {
            // Types 3 and 4 differ only in their threshold, a fifth or a half of vitals[2]; both
            // use entry 14 in slot 2.
            case 3:
                if (hp <= vitals[2] / 5 && attackReady) {
                    attackReady = false;
                    return new int[]{1, enemyStats[14],
                            GameData.itemStats[enemyStats[14]][3],
                            GameData.itemStats[enemyStats[14]][4],
                            GameData.itemStats[enemyStats[14]][5],
                            2
                    };
                }
                break;
            case 4:
                if (hp <= vitals[2] / 2 && attackReady) {
                    attackReady = false;
                    return new int[]{1, enemyStats[14],
                            GameData.itemStats[enemyStats[14]][3],
                            GameData.itemStats[enemyStats[14]][4],
                            GameData.itemStats[enemyStats[14]][5],
                            2
                    };
                }
                break;
            case 5:
                // Between a fifth and a half it uses entry 12 in slot 1, and at or below a fifth
                // it uses entry 14 in slot 2. After either one fires, later turns fall through to
                // the drop loop.
                if (hp > vitals[2] / 5 && hp <= vitals[2] / 2) {
                    if (attackReady) {
                        attackReady = false;
                        return new int[]{1, enemyStats[12],
                                GameData.itemStats[enemyStats[12]][3],
                                GameData.itemStats[enemyStats[12]][4],
                                GameData.itemStats[enemyStats[12]][5],
                                1
                        };
                    }
                } else if (hp <= vitals[2] / 5 && attackReady) {
                    attackReady = false;
                    return new int[]{1, enemyStats[14],
                            GameData.itemStats[enemyStats[14]][3],
                            GameData.itemStats[enemyStats[14]][4],
                            GameData.itemStats[enemyStats[14]][5],
                            2
                    };
                }
                break;
            case 2:
                if (hp <= vitals[2] / 2) {
                    // Two separate 50 percent rolls: entry 12 with chance 1/2, otherwise entry 14
                    // with 1/4 overall.
                    if (Tools.rollPercent(50) && attackReady) {
                        attackReady = false;
                        return new int[]{1, enemyStats[12],
                                GameData.itemStats[enemyStats[12]][3],
                                GameData.itemStats[enemyStats[12]][4],
                                GameData.itemStats[enemyStats[12]][5],
                                1
                        };
                    } else if (Tools.rollPercent(50) && attackReady) {
                        attackReady = false;
                        return new int[]{1, enemyStats[14],
                                GameData.itemStats[enemyStats[14]][3],
                                GameData.itemStats[enemyStats[14]][4],
                                GameData.itemStats[enemyStats[14]][5],
                                2
                        };
                    }
                }
                break;
            case 0:
                break;
            case 1:
                // A 30 percent chance once at or below half.
                if (hp <= vitals[2] / 2 && Tools.rollPercent(30) && attackReady) {
                    attackReady = false;
                    return new int[]{1, enemyStats[14],
                            GameData.itemStats[enemyStats[14]][3],
                            GameData.itemStats[enemyStats[14]][4],
                            GameData.itemStats[enemyStats[14]][5],
                            2
                    };
                }
                break;
            default:
                break;
            }
            // item id / drop chance pairs at 10, 12 and 14
            for (int iIndex = 10; iIndex <= 14; iIndex += 2) {
                short sid = enemyStats[iIndex];
                if (sid != -1) {
                    if (Tools.rollPercent(enemyStats[iIndex + 1])) {
                        return new int[]{1,
                                sid, GameData.itemStats[sid][3],
                                GameData.itemStats[sid][4],
                                GameData.itemStats[sid][5],
                                (iIndex - 10) / 2};
                    }
                }
            }
            return BattleScene.ATTACK_ACTION;
        }
        return null;
    }

    @Override
    public final void onDeath() {
        // Holds the state until the animation ends, then moves to state 6; onSkill and onCast do
        // the same.
        if (!isAnimFinished()) {
            return;
        }
        setState((short) 6);
    }

    @Override
    public final void onSkill() {
        if (!isAnimFinished()) {
            return;
        }
        setState((short) 6);
    }

    @Override
    public final void onCast() {
        if (!isAnimFinished()) {
            return;
        }
        setState((short) 6);
    }

    @Override
    public final void onRecover() {
        if (!isAnimFinished()) {
            return;
        }
        // Stays in state 12: it clears flags 8 and 512, sets flag 256 and resets the animation
        // range.
        clearFlags(8);
        clearFlags(512);
        setFlags(256);
        setAnimRangeFull();
    }
}
