/*
 * Actor that does nothing when updated, has no frame table, and deactivates itself whenever its
 * state is dispatched, returning 0.
 */
package app.ui;

public final class NullActor extends Actor {
	@Override
	public final void update() {
	}

	@Override
	public final void applyDelta(int value, boolean flag) {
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
		setActive(false);
		return 0;
	}
}
