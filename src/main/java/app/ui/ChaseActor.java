/*
 * Drives a map actor in one of two modes chosen by the constructor. Mode 0 wanders and chases the
 * hero while the hero stands in its hit rect, and sets tickResult to 1 to start a battle on
 * contact. Mode 1 stays idle and, in onHurt, walks to a target point and drags every actor in
 * GameEngine.actorIds along with it. dispatchState picks a handler by stats[3], and onStateChanged
 * picks the animation from stats[3] and the direction stats[15]. update must run first because it
 * builds vitals, including the battle id in vitals[23].
 */
package app.ui;

public final class ChaseActor extends Actor {
    /**
     * Indexed [state][direction]. Only states 0–4 and 13 have rows, so in mode 0 onStateChanged
     * needs stats[3] to be one of those and stats[15] to be in 0–3.
     */
    private static final short[][] chaseTable = new short[][]{new short[]{0, 0, 1, 2}, new short[]{3, 3, 4, 5}, new short[]{0, 0, 1, 2}, new short[]{0, 0, 1, 2}, new short[]{3, 3, 4, 5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[]{3, 3, 4, 5}, new short[0]};
    /**
     * Mode 1 counterpart: every frame is 0 except in state 4.
     */
    private static final short[][] guardTable = new short[][]{new short[]{0, 0, 0, 0}, new short[]{0, 0, 0, 0}, new short[]{0, 0, 0, 0}, new short[]{0, 0, 0, 0}, new short[]{3, 3, 4, 5}, new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[0], new short[]{0, 0, 0, 0}, new short[0]};
    /**
     * These are static, so every instance shares one recorded position.
     */
    private static int lastGuardX = 0;
    private static int lastGuardY = 0;
    /**
     * Ticks left before a wandering actor may roll a new walk. onWalk sets it to 30 when a walk
     * pauses, and onIdle counts it down only while the hero is not visible.
     */
    private int cooldown;
    /**
     * 0 from the no-argument constructor and 1 from the byte constructor; every handler branches
     * on it.
     */
    private int mode;

    public ChaseActor() {
        this.mode = 0;
    }

    public ChaseActor(byte arg) {
        // The byte's value is not read; choosing this constructor alone gives mode 1.
        this.mode = 1;
    }

    private boolean isPlayerInRange() {
        // Tests this actor's own position against its own hit rect, not the hero's; callers use it
        // to tell whether a step has left the rect.
        short[] bounds = getHitRect();
        return Tools.pointInBox(stats[8], stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    private boolean isPlayerVisible() {
        Character player = GameEngine.hero;
        // A hero already in battle counts as not visible, so no chase starts.
        if (player.isInBattle()) {
            return false;
        }
        short[] bounds = getHitRect();
        return Tools.pointInBox(player.stats[8], player.stats[9], bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    @Override
    public final void update() {
        // Fresh 26-slot vitals on each call; slot 23 is the battle id that dispatchState reads,
        // where -1 means none.
        vitals = new int[26];
        vitals[21] = stats[16];
        vitals[13] = stats[18];
        vitals[23] = stats[17];
        vitals[24] = stats[19];
        vitals[25] = stats[20];
        setState((short) 0);
    }

    @Override
    public final void applyDelta(int index, boolean isSecondary) {}

    @Override
    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.statusIds, new byte[0]};
    }

    @Override
    public final void onStateChanged() {
        if (mode == 1) {
            super.setAnimation(guardTable[stats[3]][stats[15]]);
        } else {
            super.setAnimation(chaseTable[stats[3]][stats[15]]);
        }
    }

    @Override
    public final byte dispatchState() {
        // An event that starts takes the whole tick and returns 0 before any state handling or
        // battle check.
        if (tryStartEvent(false)) {
            return 0;
        }

        switch (stats[3]) {
        case 13:
            if (mode != 1) {
                // frameTimer counts chase ticks. On the first tick it is 1 and the actor faces the
                // hero at once; after that it turns only when an animation finishes.
                ++frameTimer;

                if (isPlayerVisible()) {
                    if (frameTimer == 1 || isAnimFinished()) {
                        setDirection(directionToward(GameEngine.hero));
                    }

                    boolean moved = moveWithCollision(stats[15]);
                    // Contact box: the kind 2 box of frame stats[7] from sheet stats[6], shifted
                    // by the actor's position so it can be compared with the hero's point.
                    short[] tileBox = GameEngine.sheets[stats[6]]
                            .copyBox((byte) 2, stats[7]);
                    Tools.offsetRect(tileBox, stats[8], stats[9]);
                    boolean inTileBox = Tools.pointInBox(GameEngine.hero.stats[8], GameEngine.hero.stats[9],
                            tileBox[0], tileBox[1], tileBox[2], tileBox[3]);

                    if (inTileBox) {
                        tickResult = 1;// 如果碰到判定就进入战斗attach
                    } else if (!isPlayerInRange() || !moved) {
                        setDirection(
                                oppositeDirection());
                    }
                    break;
                }
            }
            // Reached in mode 1 or when the hero is no longer visible, and ends the chase.
            setState((short) 0);
            break;
        default:
            super.dispatchState();
        }

        if (tickResult == 1) {// 如果碰到判定就进入战斗attach
            int battleId = vitals[23];
            // With no battle id the contact is dropped and 0 is returned. With an id, tickResult
            // stays 1 even when that actor is missing or is not a BattleScene.
            if (battleId != -1) {
                Actor actor = GameEngine.getActor(battleId);
                if (actor != null && actor instanceof BattleScene) {
                    BattleScene battle = (BattleScene) actor;
                    battle.attach();
                }
            } else {
                tickResult = 0;
            }
        }
        return tickResult;
    }

    @Override
    public final void onIdle() {
        // Mode 1 never leaves idle from here.
        if (mode != 1) {
            if (isPlayerVisible()) {
                setState((short) 13);
            } else {
                if (this.cooldown > 0) {
                    --this.cooldown;
                    return;
                }

                // About an 8 percent chance per tick to walk in a random direction 0–3.
                if (Tools.rollPercent(8)) {
                    setDirection((short) Tools.randomBelow(4));
                    setState((short) 1);
                }
            }
        }
    }

    @Override
    public final void onAttack() {
    }

    @Override
    public final void onWalk() {
        if (mode == 1) {
            setState((short) 0);
        } else {
            boolean moved = moveWithCollision(stats[15]);
            // Pauses only at an animation end, 20 percent of the time, and sets the 30-tick
            // cooldown; otherwise it switches to chase when the hero is visible.
            if (isPlayerInRange() && moved) {
                if (isAnimFinished() && Tools.rollPercent(20)) {
                    this.cooldown = 30;
                    setState((short) 0);
                } else if (isPlayerVisible()) {
                    setState((short) 13);
                }
            } else {
                // When blocked or out of the rect, it reverses and keeps walking.
                setDirection(oppositeDirection());
            }
        }

    }

    @Override
    public final void onHurt() {
        int tempX, tempY;
        byte direction;

        if (this.mode == 1) {
            // These are shared static fields, overwritten by whichever mode-1 instance runs last.
            ChaseActor.lastGuardX = this.stats[8];
            ChaseActor.lastGuardY = this.stats[9];

            // turn towards the target point
            if (this.stats[8] >= this.targetX) {
                if (this.stats[8] > this.targetX) {
                    direction = 0;
                } else if (this.stats[9] < this.targetY) {
                    direction = 3;
                } else if (this.stats[9] > this.targetY) {
                    direction = 2;
                } else {
                    direction = 1;
                }
            } else {
                direction = 1;
            }

            if (direction != this.stats[15]) {
                setDirection(direction);
            }

            // Each blocked step counts toward the limit of four below.
            if (!this.moveWithCollision(this.stats[15])) {
                ++this.moveCounter;
            }

            // snap onto the target when it has been passed
            switch (this.stats[15]) {
            case 0:
                if (this.moveX < this.targetX) {
                    this.stats[8] = this.targetX;
                }
                break;
            case 1:
                if (this.moveX > this.targetX) {
                    this.stats[8] = this.targetX;
                }
                break;
            case 2:
                if (this.moveY < this.targetY) {
                    this.stats[9] = this.targetY;
                }
                break;
            case 3:
                if (this.moveY > this.targetY) {
                    this.stats[9] = this.targetY;
                }
                break;
            default:
                break;
            }

            // Stops after four blocked steps or on exact arrival, then faces exitDirection.
            if (this.moveCounter >= 4 || this.stats[8] == this.targetX && this.stats[9] == this.targetY) {
                setState((short) 0);
                setDirection(this.exitDirection);
                // Flag 64 marks a selected actor; clearing it must go together with the decrement
                // so activeCount stays equal to the number of flagged actors.
                if (this.hasFlags(64)) {
                    this.clearFlags(64);
                    --Actor.activeCount;
                }
            }

            // Runs every tick in mode 1, also after arrival, so the listed actors follow each step
            // and record it in their trail.
            int i;
            tempX = stats[8];
            tempY = stats[9];

            // Every listed actor is moved onto this actor and cast to Character, so actorIds must
            // hold only Characters.
            for (i = 0; i < GameEngine.actorIds.length; ++i) {
                GameEngine.getActor(GameEngine.actorIds[i]).stats[8] = (short) tempX;
                GameEngine.getActor(GameEngine.actorIds[i]).stats[9] = (short) tempY;
                ((Character)GameEngine.getActor(GameEngine.actorIds[i]))
                        .recordTrail(GameEngine.getActor(GameEngine.actorIds[i]).stats[8],
                                GameEngine.getActor(GameEngine.actorIds[i]).stats[9]);
            }

        } else {
            // Mode 0 uses the base class's step toward the target.
            this.moveTowardTarget();
        }
    }
}
