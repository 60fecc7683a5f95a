/*
 * An Actor whose only visible work is drawing one sprite-sheet frame; its delta and state-change
 * hooks are empty, and each state dispatch just tries to start an event.
 */
package app.ui;

import platform.ui.Graphics;

public final class ScenePanel extends Actor {
	@Override
	public final void update() {
		// Each update replaces vitals with a fresh zero-filled array of 0x17 ints.
		this.vitals = new int[0x17];
	}
	@Override
	public final void applyDelta(int index, boolean isSecondary) {
	}
	@Override
	public final void drawActor(Graphics graphics, int x, int y) {
		final SpriteSheet sheet = this.getSheet();
		if (sheet != null) {
			// stats[7] selects the frame, and stats[15] equal to 1 sets paintFrame's final flag.
			sheet.paintFrame(graphics, this.stats[7], this.animRange[0], x, y, this.stats[15] == 1);
		}
	}
	@Override
	public final byte[][] getFrameTable() {
		final byte[][] array = { Actor.statusIds, null };
		return array;
	}
	@Override
	public final void onStateChanged() {
	}
	@Override
	public final byte dispatchState() {
		// Always returns 0 after calling tryStartEvent(false).
		this.tryStartEvent(false);
		return 0;
	}
}
