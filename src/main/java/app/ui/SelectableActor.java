/*
 * Actor that makes itself the game's selected actor, outside battle, when it has been marked or
 * when the hero's stats[8], stats[9] point falls inside its hit rectangle.
 */
package app.ui;

public final class SelectableActor extends Actor {
    private boolean selected;

    @Override
    public final void update() {
    }

    @Override
    public final void applyDelta(int index, boolean isSecondary) {
    }

    @Override
    public final byte[][] getFrameTable() {
        return (new byte[][]{statusIds, new byte[0]});
    }

    @Override
    public final void onStateChanged() {
    }

    @Override
    public final byte dispatchState() {
        Character fighter = GameEngine.hero;

        // Does nothing during battle or while this actor is already the selected one; every path
        // returns 0.
        if (GameEngine.selectedActor != this && !fighter.isInBattle()) {
            short[] bounds = getHitRect();

            if (selected
                    || Tools.pointInBox(fighter.stats[8], fighter.stats[9],
                    bounds[0], bounds[1], bounds[2], bounds[3])) {
                // The previously selected actor is reset (animIndex -1, flag 256 set, flags 8 and
                // 16 cleared) before the selection moves here.
                if (GameEngine.selectedActor != null
                        && GameEngine.selectedActor != this) {
                    GameEngine.selectedActor.animIndex = -1;
                    GameEngine.selectedActor.setFlags(256);
                    GameEngine.selectedActor.clearFlags(8);
                    GameEngine.selectedActor.clearFlags(16);
                }

                GameEngine.selectedRange = GameEngine.indexOfActor(stats[1]);
                GameEngine.selectedStat = stats[1];
                GameEngine.selectedActor = this;

                return 0;
            }
        }

        return 0;
    }

    /**
     * Nothing here clears this flag, so afterwards every dispatch outside battle reselects this
     * actor when another one holds the selection.
     */
    public final void markSelected() {
        selected = true;
    }
}
