/*
 * Tracks one scroll axis driven by the first touch point. A drag that starts inside the x, y,
 * width, height rectangle moves current and target directly, and a quick release starts a fling.
 * applyMomentum then carries target and eases current toward it. Call updateVertical or
 * updateHorizontal each frame for input, then applyMomentum; target is kept in 0..range
 * throughout.
 */
package game;

public final class ScrollPhysics {
	 
	public boolean active;
	 
	/**
	 * Frames the current touch has been held; after 5, a release at the starting point is no
	 * longer a tap.
	 */
	private int idleTicks;
	private int lastSample;
	/**
	 * Fling speed in hundredths of a pixel per frame.
	 */
	private int velocity;
	private int delta;
	/**
	 * Easing remainder carried between frames, in sixteenths of a pixel.
	 */
	private int momentum;
	public int width, height, x, y;
	public int target;
	/**
	 * Becomes -1 once a touch moves.
	 */
	private int axis;
	public int current;
	public int range;
	/**
	 * Last three touch samples, newest first; their span gives the fling speed.
	 */
	private int[] history = new int[3];
	private boolean wasFling;

	public ScrollPhysics() {
	}

	/**
	 * A negative range becomes 0, and current and target are pulled down into the new range.
	 */
	public void setRange(int range) {
		if ((this.range = range) < 0) {
			this.range = 0;
		}

		if (current > this.range) {
			current = this.range;
		}

		if (target > this.range) {
			target = this.range;
		}
	}

	public ScrollPhysics(int x, int y, int width, int height, int range) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.range = range;
		if (this.range < 0) {
			this.range = 0;
		}

	}

	public final void updateVertical() {

		if (range > 0) {
			if (GameScreen.touchDown[0]) {
				if ( (!active) && GameScreen.hitTest(x, y, width, height, 0)) {
					for (int i = 0; i < history.length; i++) {
						history[i] = GameScreen.touchY[0];
					}

					lastSample = GameScreen.touchY[0];
					active = true;
					// A touch that lands during a fling only stops it; wasFling keeps that release
					// from counting as a tap or starting a new fling.
					wasFling = velocity != 0;
					velocity = 0;
				} else {
					if (active) {
						int delta;
						if ((delta = GameScreen.touchY[0] - history[0]) != 0
								&& (axis != -1)) {
							axis = -1;
						}

						idleTicks++;
						if (ScrollPhysics.this.idleTicks > 5
								&& lastSample == GameScreen.touchY[0]
								&& !wasFling) {
							// Holding still at the start point for more than 5 frames moves
							// lastSample far away, so the release fails the 20 px tap test.
							lastSample = -1000;
						}

						for (int i = history.length - 1; i > 0; i--) {
							history[i] = history[i - 1];
						}

						history[0] = GameScreen.touchY[0];
						target -= delta;

						if (target < 0) {
							target = 0;
						}

						if (target > range) {
							target = range;
						}

						// Movement is halved while current is outside 0..range.
						if (current < 0 || current > range) {
							delta /= 2;
						}
						current -= delta;
					}
				}
			}

			if (GameScreen.touchEnded[0] && active) {

				int delta = GameScreen.touchY[0] - history[0];
				GameScreen.touchEnded[0] = false;
				if (MathUtil.abs(delta) < 20
						&& MathUtil.abs(GameScreen.touchY[0] - lastSample) < 20
						&& (!wasFling) && (GameScreen.tapAllowed[0])) {
					velocity = 0;
					target = current;
					lastSample = -1000;
					idleTicks = 0;

				} else if (axis != -1 && idleTicks > 5) {
					idleTicks = 0;
				} else if (axis != -1 || wasFling) {

				} else if (current < 0) {
					target = 0;
				} else if (current > range) {
					target = range;
				} else {
					// The sum equals touchY - history[2], the travel over the last samples. Beyond
					// ±10 it flings at ±10, so a 15 px swipe down gives velocity -1000; slower
					// releases do not fling.
					int velY = GameScreen.touchY[0]
							- history[0]
							+ (history[0] - history[1])
							+ (history[1] - history[2]);

					if (velY > 10) {
						velY = 10;
					} else if (velY < -10) {
						velY = -10;
					} else {
						velY = 0;
					}
					velocity = -velY * 100;
				}
				active = false;
				idleTicks = 0;
				GameScreen.touchEnded[0] = false;
			}
			if (current <= 0) {
				current = 0;
			}
			if (current >= range) {
				current = range;
			}

		}

	}

	/**
	 * Same as updateVertical on the X axis, except that it runs even when range is 0 and leaves
	 * current unclamped.
	 */
	public final void updateHorizontal() {
		if (GameScreen.touchDown[0]) {
			if ( (!active) && GameScreen.hitTest(x, y, width, height, 0)) {
				for (int i = 0; i < history.length; i++) {
					history[i] = GameScreen.touchX[0];
				}

				lastSample = GameScreen.touchX[0];
				active = true;
				wasFling = velocity != 0;
				velocity = 0;
			} else {
				if (active) {
					int delta;
					if ((delta = GameScreen.touchX[0] - history[0]) != 0
							&& axis != -1) {
						axis = -1;
					}

					if (++idleTicks > 5 && lastSample == GameScreen.touchX[0]
							&& !wasFling) {
						lastSample = -1000;
					}

					for (int i = history.length - 1; i > 0; i--) {
						history[i] = history[i - 1];
					}

					history[0] = GameScreen.touchX[0];
					target -= delta;
					if (target < 0) {
						target = 0;
					}

					if (target > range) {
						target = range;
					}

					if (current < 0 || current > range) {
						delta /= 2;
					}
					current -= delta;
				}
			}
		}

		if (GameScreen.touchEnded[0] && active) {

			int delta = GameScreen.touchX[0] - history[0];
			GameScreen.touchEnded[0] = false;
			if (MathUtil.abs(delta) < 20
					&& MathUtil.abs(GameScreen.touchX[0] - lastSample) < 20
					&& (!wasFling) && (GameScreen.tapAllowed[0])) {
				velocity = 0;
				target = current;
				lastSample = -1000;
				idleTicks = 0;

			} else if (axis != -1 && idleTicks > 5) {
				idleTicks = 0;
			} else if (axis != -1 || wasFling) {

			} else if (current < 0) {
				target = 0;
			} else if (current > range) {
				target = range;
			} else {
				int velX = GameScreen.touchX[0] - history[0]
						+ (history[0] - history[1]) + (history[1] - history[2]);

				if (velX > 10) {
					velX = 10;
				} else if (velX < -10) {
					velX = -10;
				} else {
					velX = 0;
				}
				velocity = -velX * 100;
			}
			active = false;
			idleTicks = 0;
			GameScreen.touchEnded[0] = false;
		}
	}

	/**
	 * A fling moves target by velocity/100 each frame and decays by 9/10 (1000, 900, 810 and so
	 * on) until under 100. Inside the range current jumps with target; at an edge target stops and
	 * the easing below takes over.
	 */
	public final void applyMomentum() {
		if (velocity != 0 && !active) {
			target += velocity / 100;
			if (target < 0) {
				target = 0;
			} else if (target > range) {
				target = range;

			} else {
				current = target;
			}

			velocity = velocity * 9 / 10;
			if (velocity < 100 && velocity > -100) {
				velocity = 0;
			}
		}

		// ease current toward target, keeping the fractional remainder in 1/16 steps
		if (current != target && !active) {
			// Example: target 100, current 0 gives momentum 400, a step of 25 and nothing left
			// over; the 75 gap then gives 300, a step of 18 and a remainder of 12.
			delta = target - current << 2;
			momentum += delta;
			current += momentum >> 4;
			momentum &= 15;
		}
	}

	/**
	 * Clamps the requested target to 0..range; applyMomentum then eases current toward it.
	 */
	public final void setTarget(int target) {
		if (target < 0) {
			target = 0;
		}

		if (target > range) {
			target = range;
		}
		this.target = target;
	}
}
