package game2;

/**
 * One step of a mob's movement queue, as the server sends it: the point to walk to and the way
 * to get there. EventCodes queues them in Mob.waypoints; Mob.updateWaypoints walks them in order
 * (mode becomes the mob's moveMode, 8 meaning jump straight to the point).
 */
public final class MoveStep {
	public int x;
	public int y;
	public byte mode;

	/**
	 * All three fields stay 0. Mode 0 is not the jump mode 8.
	 */
	public MoveStep() {
	}

	public MoveStep(int x, int y, byte mode) {
		this.x = x;
		this.y = y;
		this.mode = mode;
	}
}
