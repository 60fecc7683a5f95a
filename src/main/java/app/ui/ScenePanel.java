package app.ui;

import platform.ui.Graphics;

public final class ScenePanel extends Actor {
	@Override
	public final void update() {
		// Each update replaces vitals with a new zeroed array of 23 entries.
		this.vitals = new int[0x17];
	}
	@Override
	public final void applyDelta(int n, boolean b) {
	}
	@Override
	public final void drawActor(Graphics graphics, int n, int n2) {
		final SpriteSheet animation2 = this.getAnimation2();
		if (animation2 != null) {
			animation2.paintFrame(graphics, this.stats[7], this.animRange[0], n, n2, this.stats[15] == 1);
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
		// Always returns 0 after calling tryRetreat(false).
		this.tryRetreat(false);
		return 0;
	}
}
