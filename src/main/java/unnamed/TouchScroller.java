/*
 * Tracks one-axis touch scrolling with flings: updateVertical or updateHorizontal reads the first
 * touch each frame, and settle runs the fling and easing. position is the scroll target, kept in
 * [0, range]. anchor follows the finger during a drag and is eased toward position afterwards. A
 * touch that starts inside the bounds rectangle begins tracking. Its release is either a tap,
 * which snaps position to anchor, or a fling, which sets velocity from the last three samples.
 */
package unnamed;

public final class TouchScroller {
	public int boundsWidth;
	public int boundsHeight;
	public int boundsX;
	public int boundsY;
	/**
	 * Largest scroll value; the constructor and setRange keep it at 0 or above.
	 */
	public int range;
	public int anchor;
	public int position;
	/**
	 * Last three touch coordinates on the active axis, newest at index 0.
	 */
	private int[] history = new int[3];
	public boolean tracking;
	/**
	 * Coordinate where the touch began. It becomes -1000 after a tap or once the finger rests
	 * there more than 5 frames, so that release no longer counts as a tap.
	 */
	private int refValue;
	private int frameCount;
	/**
	 * Becomes -1 on the first frame the finger moves and no other value is ever assigned. A
	 * release can fling only while it is -1.
	 */
	private int lockState;
	/**
	 * Fling speed in hundredths of a unit per settle call.
	 */
	private int velocity;
	/**
	 * Whether a fling was still running when the touch began. Such a touch only stops the fling
	 * and is neither a tap nor a new fling.
	 */
	private boolean wasFlung;
	/**
	 * Low 4 bits carried between settle's easing steps.
	 */
	private int momentum;
	private int force;

    public TouchScroller() {
        super();
    }

    public TouchScroller(int x, int y, int width, int height, int max) {
        super();
        this.boundsX = x;
        this.boundsY = y;
        this.boundsWidth = width;
        this.boundsHeight = height;
        this.range = max;
        if (this.range < 0) {
            this.range = 0;
        }
    }

    public final void updateVertical() {
        int offset;
        // A scroller with no range ignores touches.
        if (this.range <= 0) {
            return;
        }
        if (GameScreen.touchPressed[0]) {
            // A new touch inside the bounds fills history with its start coordinate, so later
            // deltas and the fling sum measure from it.
            if (!this.tracking && GameScreen.isTouchInRect(this.boundsX, this.boundsY, this.boundsWidth, this.boundsHeight, 0)) {
                for (int idx = 0; idx < this.history.length; ++idx) {
                    this.history[idx] = GameScreen.touchY[0];
                }
                this.refValue = GameScreen.touchY[0];
                this.tracking = true;
                this.wasFlung = this.velocity != 0;
                this.velocity = 0;
            } else if (this.tracking) {
                ++this.frameCount;
                if (this.frameCount > 5 && this.refValue == GameScreen.touchY[0] && !this.wasFlung) {
                    this.refValue = -1000;
                }
                // offset is the movement since the last frame, and position moves against it. For
                // example, a finger moving 8 down lowers position by 8, clamped to [0, range].
                if ((offset = GameScreen.touchY[0] - this.history[0]) != 0 && this.lockState != -1) {
                    this.lockState = -1;
                }
                for (int idx = this.history.length - 1; idx > 0; --idx) {
                    this.history[idx] = this.history[idx - 1];
                }
                this.history[0] = GameScreen.touchY[0];
                this.position -= offset;
                if (this.position < 0) {
                    this.position = 0;
                }
                if (this.position > this.range) {
                    this.position = this.range;
                }
                if (this.anchor < 0 || this.anchor > this.range) {
                    offset /= 2;
                }
                this.anchor -= offset;
            }
        }
        // On release, a tap needs movement under GRID_SIZE both in the last frame and since the
        // start, no running fling, and touchReleased. A tap snaps position to anchor.
        if (GameScreen.touchTapped[0] && this.tracking) {
            int velocitySum = GameScreen.touchY[0] - this.history[0];
            GameScreen.touchTapped[0] = false;
            if (MathUtil.abs(velocitySum) < TouchScroller.GRID_SIZE && MathUtil.abs(GameScreen.touchY[0] - this.refValue) < TouchScroller.GRID_SIZE && !this.wasFlung && GameScreen.touchReleased[0]) {
                this.velocity = 0;
                this.position = this.anchor;
                this.refValue = -1000;
                this.frameCount = 0;
            } else if (this.lockState == -1 || this.frameCount <= 5) {
                if (this.lockState == -1 && !this.wasFlung) {
                    // An anchor outside the range pulls position to that end instead of flinging.
                    if (this.anchor < 0) {
                        this.position = 0;
                    } else if (this.anchor > this.range) {
                        this.position = this.range;
                    } else {
                        // velocitySum becomes the current coordinate minus history[2], the travel
                        // over the last three samples. Above 10 gives velocity -1000, below -10
                        // gives 1000, otherwise 0. For example, 180 to 200 is 20, giving -1000.
                        this.velocity = -(!((velocitySum += this.history[0] - this.history[1] + (this.history[1] - this.history[2])) > TouchScroller.MAX_POS_VELO) ? (velocitySum < TouchScroller.MAX_NEG_VELO ? -10 : 0) : 10) * 100;
                    }
                }
            }
            this.tracking = false;
            this.frameCount = 0;
            GameScreen.touchTapped[0] = false;
        }
        // The anchor is clamped to [0, range] after every vertical update.
        if (this.anchor <= 0) {
            this.anchor = 0;
        }
        if (this.anchor >= this.range) {
            this.anchor = this.range;
        }
    }

    /**
     * Mirrors updateVertical on the x axis, but has no range guard and no final anchor clamp.
     */
    public final void updateHorizontal() {
        int offset;
        if (GameScreen.touchPressed[0]) {
            if (!this.tracking && GameScreen.isTouchInRect(this.boundsX, this.boundsY, this.boundsWidth, this.boundsHeight, 0)) {
                for (int idx = 0; idx < this.history.length; ++idx) {
                    this.history[idx] = GameScreen.touchX[0];
                }
                this.refValue = GameScreen.touchX[0];
                this.tracking = true;
                this.wasFlung = this.velocity != 0;
                this.velocity = 0;
            } else if (this.tracking) {
                ++this.frameCount;
                if (this.frameCount > 5 && this.refValue == GameScreen.touchX[0] && !this.wasFlung) {
                    this.refValue = -1000;
                }
                if ((offset = GameScreen.touchX[0] - this.history[0]) != 0 && this.lockState != -1) {
                    this.lockState = -1;
                }
                for (int idx = this.history.length - 1; idx > 0; --idx) {
                    this.history[idx] = this.history[idx - 1];
                }
                this.history[0] = GameScreen.touchX[0];
                this.position -= offset;
                if (this.position < 0) {
                    this.position = 0;
                }
                if (this.position > this.range) {
                    this.position = this.range;
                }
                // Since anchor is not clamped here, dragging past an end moves it at half rate
                // outside [0, range].
                if (this.anchor < 0 || this.anchor > this.range) {
                    offset /= 2;
                }
                this.anchor -= offset;
            }
        }
        if (GameScreen.touchTapped[0] && this.tracking) {
            int velocitySum = GameScreen.touchX[0] - this.history[0];
            GameScreen.touchTapped[0] = false;
            if (MathUtil.abs(velocitySum) < TouchScroller.GRID_SIZE && MathUtil.abs(GameScreen.touchX[0] - this.refValue) < TouchScroller.GRID_SIZE && !this.wasFlung && GameScreen.touchReleased[0]) {
                this.velocity = 0;
                this.position = this.anchor;
                this.refValue = -1000;
                this.frameCount = 0;
            } else if (this.lockState == -1 || this.frameCount <= 5) {
                if (this.lockState == -1 && !this.wasFlung) {
                    if (this.anchor < 0) {
                        this.position = 0;
                    } else if (this.anchor > this.range) {
                        this.position = this.range;
                    } else {
                        this.velocity = -(!((velocitySum += this.history[0] - this.history[1] + (this.history[1] - this.history[2])) > TouchScroller.MAX_POS_VELO) ? (velocitySum < TouchScroller.MAX_NEG_VELO ? -10 : 0) : 10) * 100;
                    }
                }
            }
            this.tracking = false;
            this.frameCount = 0;
            GameScreen.touchTapped[0] = false;
        }
    }

    public final void settle() {
        if (this.velocity != 0 && !this.tracking) {
            // Position moves by velocity/100 and anchor follows while inside the range. Velocity
            // keeps 9/10 per call and stops below 100 in size, so 1000 gives steps of 10, 9, 8, 7,
            // 6, 5, 5, 4 and so on.
            this.position += this.velocity / 100;
            if (this.position < 0) {
                this.position = 0;
            } else if (this.position > this.range) {
                this.position = this.range;
            } else {
                this.anchor = this.position;
            }
            this.velocity = this.velocity * 9 / 10;
            if (this.velocity < 100 && this.velocity > -100) {
                this.velocity = 0;
            }
        }
        // Eases anchor toward position in 1/16 steps, keeping the fractional remainder.
        if (this.anchor != this.position && !this.tracking) {
            // The gap times 4 is added to the 4-bit remainder, so anchor moves about a quarter of
            // the gap per call. For example, gap 10 with remainder 0 gives 40, a step of 2 and a
            // remainder of 8.
            int delta = this.position - this.anchor << 2;
            this.force = delta;
            this.momentum += delta;
            this.anchor += this.momentum >> 4;
            this.momentum &= 0xF;
        }
    }

    /**
     * A negative maximum becomes 0. anchor and position are only pulled down, never raised.
     */
    public final void setRange(int maxValue) {
        this.range = maxValue < 0 ? 0 : maxValue;
        if (this.anchor > this.range) {
            this.anchor = this.range;
        }
        if (this.position > this.range) {
            this.position = this.range;
        }
    }

    /**
     * Only position changes; settle then eases anchor toward it while not tracking.
     */
    public final void setPosition(int scrollPos) {
        if (scrollPos < 0) {
            scrollPos = 0;
        }
        if (scrollPos > this.range) {
            scrollPos = this.range;
        }
        this.position = scrollPos;
    }

    /**
     * Tap tolerance, applied both to the last frame's movement and to the distance from the start
     * point.
     */
    private static final int GRID_SIZE = 20;
    /**
     * Travel over the last three samples needed to start a fling in either direction.
     */
    private static final int MAX_POS_VELO = 10;
    private static final int MAX_NEG_VELO = -10;
}
