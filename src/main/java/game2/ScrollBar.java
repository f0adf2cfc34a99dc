/*
 * Tracks a scroll offset between 0 and maxOffset, driven by pointer 0 dragging inside a rectangle.
 * update handles vertical drags. updateSecondary runs the same logic on the x coordinate, without
 * the maxOffset check and the final clamp. applyMomentum spends fling velocity and eases
 * currentOffset toward targetOffset while no drag is active. During a drag both offsets follow the
 * finger. A three-entry history of pointer positions sets the flick speed at release, and a short,
 * still touch counts as a tap that stops motion.
 */
package game2;

public final class ScrollBar
{
    /**
     * Touch rectangle; a drag starts only when the pointer comes down inside it.
     */
    public int x, y, width, height;
    /**
     * targetOffset is the intended position and currentOffset the displayed one. maxOffset is
     * never below 0.
     */
    public int targetOffset, currentOffset, maxOffset;
    /**
     * True from a touch-down inside the rectangle until the release is handled.
     */
    public boolean active;
    /**
     * Gap to the target times 4, which is a quarter of the gap in the 1/16 units of the easing
     * accumulator.
     */
    private int easeDelta;
    /**
     * applyMomentum keeps the easing's sub-pixel remainder (0..15) here; the touch code never
     * writes it.
     */
    private int lastTouchY;
    /**
     * Fling speed in hundredths of a pixel per applyMomentum call.
     */
    private int velocity;
    /**
     * Set at touch-down when a fling was still running. A touch that catches a fling is neither a
     * tap nor a new flick.
     */
    private boolean wasMoving;

    public ScrollBar()
    {
    }

    /**
     * A negative maximum counts as 0. Offsets above the new maximum are pulled down to it; smaller
     * values are kept.
     */
    public final void setMaxOffset(int v)
    {
        if (v < 0) {
            v = 0;
        }
        this.maxOffset = v;
        if (this.currentOffset > this.maxOffset) {
            this.currentOffset = this.maxOffset;
        }
        if (this.targetOffset > this.maxOffset) {
            this.targetOffset = this.maxOffset;
        }
    }

    public ScrollBar(int sx, int sy, int sw, int sh, int max)
    {
        this.x = sx;
        this.y = sy;
        this.width = sw;
        this.height = sh;
        this.maxOffset = max;
        if (this.maxOffset < 0) {
            this.maxOffset = 0;
        }
    }

    public final void update()
    {
        // Nothing scrolls when maxOffset is 0.
        if (this.maxOffset > 0) {
            if (GameCanvas.pointerDown[0]) {
                if (!this.active && GameCanvas.isTouchInArea(this.x, this.y, this.width, this.height, 0)) {
                    // Filling the history with the touch-down y makes the first frame's movement
                    // 0. touchSampleTime keeps that y for the tap test.
                    for (int i = 0; i < this.touchSampleY.length; i++)
                        this.touchSampleY[i] = GameCanvas.touchY[0];
                    this.touchSampleTime = GameCanvas.touchY[0];
                    this.active = true;
                    this.wasMoving = this.velocity != 0;
                    this.velocity = 0;
                } else if (this.active) {
                    int dy = 0;
                    this.touchPhase++;
                    // After more than 5 frames with the finger still at its touch-down y and no
                    // fling caught, touchSampleTime becomes -1000. Its distance from any pointer y
                    // is then at least 20, so the release cannot count as a tap.
                    if (this.touchPhase > 5 && this.touchSampleTime == GameCanvas.touchY[0] && !this.wasMoving)
                        this.touchSampleTime = -1000;

                    // Movement since the last frame. Any movement sets touchVelocity to -1, which
                    // the release logic treats as a moved touch.
                    if ((dy = GameCanvas.touchY[0] - this.touchSampleY[0]) != 0) {
                        if (this.touchVelocity != -1)
                            this.touchVelocity = -1;
                    }
                    // Shifts the history so index 0 holds the newest position.
                    for (int j = this.touchSampleY.length - 1; j > 0; j--)
                        this.touchSampleY[j] = this.touchSampleY[j - 1];

                    this.touchSampleY[0] = GameCanvas.touchY[0];
                    // The target follows the finger clamped to the range. The current offset moves
                    // by the full step inside the range and by half a step outside it.
                    this.targetOffset -= dy;
                    if (this.targetOffset < 0) {
                        this.targetOffset = 0;
                    }
                    if (this.targetOffset > this.maxOffset) {
                        this.targetOffset = this.maxOffset;
                    }
                    if (this.currentOffset >= 0 && this.currentOffset <= this.maxOffset)
                        this.currentOffset -= dy;
                    else
                        this.currentOffset -= dy / 2;
                }
            }
            // When touchStarted[0] is set during a drag, the drag ends here and the flag is
            // consumed.
            if (GameCanvas.touchStarted[0] && this.active) {
                int dy = GameCanvas.touchY[0] - this.touchSampleY[0];
                GameCanvas.touchStarted[0] = false;
                // A tap needs less than 20 px of movement since the last frame, less than 20 px
                // from the touch-down point, no fling caught, and the tapped flag. It stops motion
                // where the offset is.
                if (MathUtils.abs(dy) < 20 && MathUtils.abs(GameCanvas.touchY[0] - this.touchSampleTime) < 20
                        && !this.wasMoving && GameCanvas.tapped[0]) {
                    this.velocity = 0;
                    this.targetOffset = this.currentOffset;
                    this.touchSampleTime = -1000;
                    this.touchPhase = 0;
                } else if (this.touchVelocity == -1 || this.touchPhase <= 5) {
                    if (this.touchVelocity == -1 && !this.wasMoving) {
                        // An offset left outside the range gets the nearest bound as its target
                        // instead of a flick.
                        if (this.currentOffset < 0) {
                            this.targetOffset = 0;
                        } else if (this.currentOffset > this.maxOffset) {
                            this.targetOffset = this.maxOffset;
                        } else {
                            // The three frame deltas telescope to touchY - touchSampleY[2]. For
                            // example, with a history of 100, 94, 88 and the pointer at 104, the
                            // sum is 16, which clamps to 10 and gives a velocity of -1000: 10 px
                            // per call against the finger. Sums between -10 and 10 become 0, so
                            // only fast drags fling.
                            dy = GameCanvas.touchY[0] - this.touchSampleY[0] + this.touchSampleY[0]
                                    - this.touchSampleY[1] + this.touchSampleY[1] - this.touchSampleY[2];
                            if (dy > 10) {
                                dy = 10;
                            } else if (dy < -10) {
                                dy = -10;
                            } else {
                                dy = 0;
                            }
                            this.velocity = -dy * 100;
                        }
                    }
                } else {
                    this.touchPhase = 0;
                }
                this.active = false;
                this.touchPhase = 0;
                GameCanvas.touchStarted[0] = false;
            }
            // After each update the displayed offset is kept within 0..maxOffset.
            if (this.currentOffset <= 0) {
                this.currentOffset = 0;
            }
            if (this.currentOffset >= this.maxOffset) {
                this.currentOffset = this.maxOffset;
            }
        }
    }

    /**
     * Mirrors update on the x axis; the y-named history holds x positions here. It neither checks
     * maxOffset nor clamps currentOffset at the end, so the current offset can stay outside the
     * range until applyMomentum eases it back.
     */
    public final void updateSecondary()
    {
        if (GameCanvas.pointerDown[0]) {
            if (!this.active && GameCanvas.isTouchInArea(this.x, this.y, this.width, this.height, 0)) {
                for (int i = 0; i < this.touchSampleY.length; i++) {
                    this.touchSampleY[i] = GameCanvas.touchX[0];
                }
                this.touchSampleTime = GameCanvas.touchX[0];
                this.active = true;
                this.wasMoving = this.velocity != 0;
                this.velocity = 0;
            } else if (this.active) {
                int dx = 0;
                this.touchPhase++;
                if (this.touchPhase > 5 && this.touchSampleTime == GameCanvas.touchX[0] && !this.wasMoving) {
                    this.touchSampleTime = -1000;
                }
                if ((dx = GameCanvas.touchX[0] - this.touchSampleY[0]) != 0) {
                    if (this.touchVelocity != -1) {
                        this.touchVelocity = -1;
                    }
                }
                for (int j = this.touchSampleY.length - 1; j > 0; j--) {
                    this.touchSampleY[j] = this.touchSampleY[j - 1];
                }
                this.touchSampleY[0] = GameCanvas.touchX[0];
                this.targetOffset -= dx;
                if (this.targetOffset < 0) {
                    this.targetOffset = 0;
                }
                if (this.targetOffset > this.maxOffset) {
                    this.targetOffset = this.maxOffset;
                }
                // Outside the range the offset moves only half the finger's distance.
                if (this.currentOffset < 0 || this.currentOffset > this.maxOffset) {
                    this.currentOffset -= dx / 2;
                } else {
                    this.currentOffset -= dx;
                }
            }
        }
        if (GameCanvas.touchStarted[0] && this.active) {
            int dx = GameCanvas.touchX[0] - this.touchSampleY[0];
            GameCanvas.touchStarted[0] = false;
            if (MathUtils.abs(dx) < 20 && MathUtils.abs(GameCanvas.touchX[0] - this.touchSampleTime) < 20
                    && !this.wasMoving && GameCanvas.tapped[0]) {
                this.velocity = 0;
                this.targetOffset = this.currentOffset;
                this.touchSampleTime = -1000;
                this.touchPhase = 0;
            } else if (this.touchVelocity == -1 || this.touchPhase <= 5) {
                if (this.touchVelocity == -1 && !this.wasMoving) {
                    if (this.currentOffset < 0) {
                        this.targetOffset = 0;
                    } else if (this.currentOffset > this.maxOffset) {
                        this.targetOffset = this.maxOffset;
                    } else {
                        // As in update, the sum reduces to touchX - touchSampleY[2], and only a
                        // sum beyond ±10 starts a fling of ±1000.
                        dx = GameCanvas.touchX[0] - this.touchSampleY[0] + this.touchSampleY[0] - this.touchSampleY[1]
                                + this.touchSampleY[1] - this.touchSampleY[2];
                        if (dx > 10) {
                            dx = 10;
                        } else if (dx < -10) {
                            dx = -10;
                        } else {
                            dx = 0;
                        }
                        this.velocity = -dx * 100;
                    }
                }
            } else {
                this.touchPhase = 0;
            }
            this.active = false;
            this.touchPhase = 0;
            GameCanvas.touchStarted[0] = false;
        }
    }

    public final void applyMomentum()
    {
        // A fling moves the target by velocity/100 per call and decays by 9/10. Starting from
        // 1000, the steps are 10, 9, 8, 7 and so on, until the speed falls below 100 and is
        // zeroed. While the target is in range the current offset jumps to it; at a bound, the
        // easing below carries the current offset there.
        if (this.velocity != 0 && !this.active) {
            this.targetOffset += this.velocity / 100;
            if (this.targetOffset < 0) {
                this.targetOffset = 0;
            } else if (this.targetOffset > this.maxOffset) {
                this.targetOffset = this.maxOffset;
            } else {
                this.currentOffset = this.targetOffset;
            }
            this.velocity = this.velocity * 9 / 10;
            if (this.velocity < 100 && this.velocity > -100) {
                this.velocity = 0;
            }
        }
        // Easing runs only when no drag is active, so it never fights the finger.
        if (this.currentOffset != this.targetOffset && !this.active) {
            // ease toward the target, carrying the fractional remainder in 1/16 steps
            this.easeDelta = this.targetOffset - this.currentOffset << 2;
            this.lastTouchY += this.easeDelta;
            // Moves a quarter of the gap per call and keeps the remainder. A gap of 40 gives
            // 160/16 = 10 px with nothing left over. A gap of -3 gives -12, which shifts to -1 px
            // and leaves 4. The arithmetic shift rounds down, so the remainder stays in 0..15.
            this.currentOffset += this.lastTouchY >> 4;
            this.lastTouchY &= 0xf;
        }
    }

    /**
     * Clamps the requested offset to 0..maxOffset. Only the target changes, and applyMomentum
     * eases the current offset toward it.
     */
    public final void setTargetOffset(int v)
    {
        if (v < 0) {
            v = 0;
        }
        if (v > this.maxOffset) {
            v = this.maxOffset;
        }
        this.targetOffset = v;
    }

    /**
     * Last three pointer positions, newest first. They are y values in update and x values in
     * updateSecondary.
     */
    private int[] touchSampleY = new int[3];
    private int touchVelocity;
    /**
     * Frames since the drag began, reset when it ends.
     */
    private int touchPhase;
    /**
     * Pointer coordinate at touch-down, or -1000 once the touch can no longer be a tap.
     */
    private int touchSampleTime;
}
