/*
 * Stationary actor that only starts events. update fills vitals and sets state 0, the table holds
 * frame 0 for states 0–4, and dispatchState does nothing beyond tryStartEvent.
 */
package app.ui;

public final class IdleActor extends Actor {
    private static final short[][] table = new short[][]{new short[4], new short[4], new short[4], new short[4],
            new short[4]};

    @Override
    public final void update() {
        vitals = new int[23];
        // Copied from stats[16]; it is the only value set in the fresh 23-slot array.
        vitals[21] = stats[16];
        setState((short) 0);
    }

    @Override
    public final void applyDelta(int idx, boolean on) {
    }

    @Override
    public final byte[][] getFrameTable() {
        return new byte[][]{Actor.statusIds, new byte[0]};
    }

    @Override
    public final void onStateChanged() {
        super.setAnimation(table[stats[3]][stats[15]]);
    }

    @Override
    public final byte dispatchState() {
        // tryStartEvent runs for its side effects; the result is 0 either way.
        if (tryStartEvent(false)) {
            return 0;
        } else {
            return 0;
        }
    }
}
