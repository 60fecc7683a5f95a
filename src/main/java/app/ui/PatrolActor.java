/*
 * Wandering actor confined to a box around baseX, baseY, with widths taken from vitals[23] and
 * vitals[24]. Idle ticks sometimes start a walk, and walks reverse at the box edge or an obstacle
 * and sometimes pause. The byte constructor selects the alert animation table.
 */
package app.ui;

public final class PatrolActor extends Actor {
    private static final short[][] patrolTable = new short[][]{new short[]{0, 0, 1, 2}, new short[]{0, 0, 1, 2}, new short[]{0, 0, 1, 2}, new short[]{0, 0, 1, 2}, new short[]{0, 0, 1, 2}};
    private static final short[][] alertTable = new short[][]{new short[]{0, 0, 1, 2}, new short[]{3, 3, 4, 5}, new short[]{0, 0, 1, 2}, new short[]{0, 0, 1, 2}, new short[]{3, 3, 4, 5}};
    private int pauseTimer;
    private boolean alerted = false;

    public PatrolActor() {

    }

    public PatrolActor(byte arg) {
        alerted = true;
    }

    @Override
    public final void update() {
        // Speed is 6 in vitals[13]. Both widths start at 0, so the box is the base point alone and
        // any step off it makes the actor reverse.
        this.vitals = new int[25];
        this.vitals[21] = this.stats[16];
        this.vitals[13] = 6;
        this.vitals[22] = 0;
        this.vitals[23] = 0;
        this.vitals[24] = 0;
        if (this.vitals[13] < 0) {
            this.vitals[13] = 4;
        }
        setState((short) 0);
    }

    @Override
    public final void applyDelta(int index, boolean isSecondary) {
    }

    @Override
    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.statusIds, new byte[0]};
    }

    @Override
    public final void onStateChanged() {
        if (alerted) {
            super.setAnimation(alertTable[stats[3]][stats[15]]);
        } else {
            super.setAnimation(patrolTable[stats[3]][stats[15]]);
        }
    }

    @Override
    public final byte dispatchState() {
        // Skips the tick when an event starts or the actor is inactive.
        if (tryStartEvent(false) || !active) {
            return 0;
        }
        super.dispatchState();
        {
            return tickResult;
        }
    }

    @Override
    public final void onIdle() {

        // The pause is counted down before any new walk is rolled.
        if (pauseTimer > 0) {
            pauseTimer--;
            return;
        }
        // About a 3 percent chance per idle tick.
        if (Tools.rollPercent(3)) {

            int dir;
            if ((vitals[23] == 0) && (vitals[24] != 0)) {// 如果h方向为0而v方向不为0就优先v轴移动
                dir = Tools.rollPercent(50) ? 3 : 2;
            } else if ((vitals[24] == 0) && (vitals[23] != 0)) {// -同上
                dir = Tools.rollPercent(50) ? 0 : 1;
            } else
                dir = Tools.randomBelow(4);
            setDirection((short) dir);
            setState((short) 1);
        }
    }

    @Override
    public final void onAttack() {
    }

    @Override
    public final void onWalk() {
        boolean moved = moveWithCollision(stats[15]);
        // Half the width on each side. Example: base (100, 50) with widths 40 and 0 gives x from
        // 80 to 120 and y exactly 50.
        if (!Tools.pointInBox(stats[8], stats[9],
                baseX - vitals[23] / 2,
                baseY - vitals[24] / 2,
                baseX + vitals[23] / 2,
                baseY + vitals[24] / 2)
                || !moved) {
            setDirection(oppositeDirection());
        } else if (isAnimFinished() && Tools.rollPercent(20)) {
            // Pauses for 30 idle ticks.
            pauseTimer = 30;
            setState((short) 0);
        }
    }

    @Override
    public final void onHurt() {
        moveTowardTarget();
    }
}
