package game2;

/**
 * One ray or bolt of a burst effect (Effect2): a line from x1, y1 to x2, y2 in thousandths of a
 * pixel that slides by dx, dy each tick, drawn as a line (twice, one pixel apart, when doubled)
 * or, for bolts, as sprite frames picked from frames once its lifetime of waiting is over.
 */
public final class Beam {
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int dx;
	public int dy;
	public boolean doubled;
	public int kind;
	public int age;
	public int lifetime;
	public Animation sprite;
	public int[] frames;

	/**
	 * Sets the line and its drift only; age, lifetime, kind, sprite and frames keep their values,
	 * so a reused beam keeps its old age.
	 */
	public final void setLine(int x1, int y1, int x2, int y2, int dx, int dy, boolean doubled) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.dx = dx;
		this.dy = dy;
		this.doubled = doubled;
	}

	/** One tick: the ray grows a tick older and both its ends move by dx, dy. */
	public final void update() {
		this.age++;
		// Both ends take the same step, so the ray keeps its length and direction as it slides.
		this.x1 += this.dx;
		this.x2 += this.dx;
		this.y1 += this.dy;
		this.y2 += this.dy;
	}
}
