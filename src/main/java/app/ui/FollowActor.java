/*
 * Zone-triggered map actor with two behaviours chosen by the constructor argument. In mode 0, the
 * hero entering the rect in stats[10..13] starts a walk that moves an anchor point diagonally
 * upward. drawActor then shifts the drawing by the anchor's offset from the actor's position until
 * the anchor leaves a bounding box. In mode 1 the actor switches between idle, walk and attack
 * while the hero stays in the zone. update records the anchor, so it must run before the first
 * draw.
 */
package app.ui;

import platform.ui.Graphics;

public final class FollowActor extends Actor {
    /**
     * Indexed [state][direction]. Only state 1 uses frame 1, and states above 8 have no row.
     */
    public static final short[][] routeTable = new short[][]{new short[4], new short[]{1, 1, 1, 1}, new short[4], new short[4], new short[4], new short[4], new short[4], new short[4], new short[4]};
    private boolean engaged = false;
    private int mode;
    private int anchorX = 0;
    private int anchorY = 0;
    private int offsetX = 0;
    private int offsetY = 0;

    public FollowActor(int mode) {
        this.mode = mode;
    }

    private boolean isInZone() {
        // Overwrites hitRect with the zone from stats[10..13] on every call.
        hitRect[0] = stats[10];
        hitRect[1] = stats[11];
        hitRect[2] = stats[12];
        hitRect[3] = stats[13];
        return Tools.pointInBox(GameEngine.hero.stats[8], GameEngine.hero.stats[9], hitRect[0], hitRect[1], hitRect[2], hitRect[3]);
    }

    @Override
    public final void update() {
        vitals = new int[23];
        stats[3] = 0;
        vitals[21] = stats[17];
        // The anchor's step per walk tick in mode 0.
        vitals[13] = 10;
        if (mode == 2 || mode == 0) {
            anchorX = stats[8];
            anchorY = stats[9];
        }
    }

    @Override
    public final void applyDelta(int index, boolean isSecondary) {
    }

    @Override
    public final void drawActor(Graphics g, int camX, int camY) {
        if (mode == 0) {
            // Passes anchor minus position plus camera, so the image moves by the anchor's offset
            // while stats[8] and stats[9] stay fixed. Right after update the offset is 0.
            super.drawActor(g, anchorX - (stats[8] - camX), anchorY - (stats[9] - camY));
        } else {
            super.drawActor(g, camX, camY);
        }
    }

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void onStateChanged() {
        super.setAnimation(routeTable[stats[3]][stats[15]]);
    }

    @Override
    public final byte dispatchState() {
        // Always returns 0, whatever the handlers do.
        if (tryStartEvent(false)) {
            return 0;
        } else {
            switch (stats[3]) {
            case 0:
            case 8:
                onIdle();
                break;
            case 1:
                onWalk();
                break;
            case 2:
                onAttack();
                break;
            case 4:
                onHurt();
                break;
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
            case 3:
            case 6:
            case 7:
            case 11:
            default:
                break;
            }
            return 0;
        }
    }

    @Override
    public final void onIdle() {
        switch (mode) {
        case 0:
            if (isInZone()) {//判断是否在范围内
                // Only the hero's horizontal side is checked; direction 0 is chosen when the
                // hero's x is greater.
                if (GameEngine.hero.stats[8] > stats[8]) {
                    setDirection((short) 0);
                } else {
                    setDirection((short) 1);
                }
                this.engaged = true;
                setState((short) 1);//转为移动
                stats[4] = 100;
            }
            break;
        case 1:
            Actor player = GameEngine.hero;
            if (isInZone()) {
                // Both branches lead to state 1, and the second holds for any Character hero.
                if (player.stats[3] == 1) {
                    setState((short) 1);
                } else if (player instanceof Character) {
                    setState((short) 1);
                }
            }
        }

    }

    @Override
    public final void onAttack() {
        switch (mode) {
        case 0:
            break;
        case 1:
            // Mode 1 stays in state 2 while the hero is in the zone.
            if (!isInZone()) {
                setState((short) 0);
            } else {
                setState((short) 2);
            }
            break;
        case 2:
        }

    }

    @Override
    public final void onWalk() {
        switch (mode) {
        case 0: {
            switch (stats[15]) {
                case 0:
                    anchorX -= vitals[13];
                    break;
                case 1:
                    anchorX += vitals[13];
                    break;
            }
            // Moves up by vitals[13]/2 + 1, which is 6 at speed 10. The box spans x-480 to x+320
            // and y-320 to y+320 around the fixed position. With direction 1, anchorX passes x+320
            // after 33 ticks, before the vertical limit at tick 54.
            anchorY -= vitals[13] / 2 + 1;
            if (!Tools.pointInBox(anchorX, anchorY, stats[8] - 480, stats[9] - 320, stats[8] + 320, stats[9] + 320)) {
                // Out of the box it clears flag 16 and goes idle; the anchor is not reset here.
                clearFlags(16);
                engaged = false;
                setState((short) 0);
            }
            break;
        }
        case 1:
            // Waits for the walk animation to end, then attacks if the hero is still in the zone.
            if (isAnimFinished()) {
                if (!isInZone()) {
                    setState((short) 0);
                } else {
                    setState((short) 2);
                }
            }
            break;
        }
    }
}
