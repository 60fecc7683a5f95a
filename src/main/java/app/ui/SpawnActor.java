/*
 * Configuration actor: update copies stats 15–34 in order into vitals 23–44 and clears flag 16. It
 * draws nothing, has no animation and does no per-tick work.
 */
package app.ui;

public final class SpawnActor extends Actor {
    @Override
    public final void update() {
        vitals = new int[46];
        vitals[23] = stats[15];
        vitals[24] = stats[16];
        vitals[25] = stats[17];
        vitals[26] = stats[18];
        // Slots 27 and 36 start at 0 rather than taking a stat.
        vitals[27] = 0;
        vitals[28] = stats[19];
        // The stat is multiplied by 60000, divided by the tick length in ms and truncated to
        // short; for example, 2 with a 50 ms tick gives 2400.
        vitals[29] =
                (short) ((stats[20] * 60000) / GameEngine.tickIntervalMs);
        vitals[30] = stats[21];
        vitals[31] = stats[22];
        vitals[32] = stats[23];
        vitals[33] = stats[24];
        vitals[34] = stats[25];
        vitals[35] = stats[26];
        vitals[36] = 0;
        vitals[37] = stats[27];
        vitals[38] =
                (short) ((stats[28] * 60000) / GameEngine.tickIntervalMs);
        vitals[39] = stats[29];
        vitals[40] = stats[30];
        vitals[41] = stats[31];
        vitals[42] = stats[32];
        vitals[43] = stats[33];
        vitals[44] = stats[34];

        clearFlags(16);
    }

    @Override
    public final void applyDelta(int index, boolean isSecondary) {}

    @Override
    public final byte[][] getFrameTable() {
        return null;
    }

    @Override
    public final void onStateChanged() {}

    @Override
    public final byte dispatchState() {
        return 0;
    }
}
