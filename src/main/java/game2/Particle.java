package game2;

/**
 * A small moving thing with a position and a velocity: the pieces of effects (sparks, drops,
 * shards, the points of a lightning path), the ticker messages and the boards over portals, the
 * slots of the lane game, the markers over a mob, the timed heals. Each user keeps what it needs
 * in the fields below; positions are in pixels or, for the effects that say so, in thousandths
 * of a pixel.
 */
public final class Particle {

	// Where it is and how it moves.
	public int x;
	public int y;
	/** Velocity: added to x and y by each update and drift. */
	public int vx;
	public int vy;
	public int targetX;
	public int targetY;
	public int homeX;
	public int homeY;
	public int restX;
	public int offX;
	public int offY;
	public int offsetY;
	public int angle;
	public int moveAngle;
	public int heading;
	public int speed;
	public int stepX;
	public int stepY;
	public int step;
	public int scale;
	public int facing;
	public int side;
	public int reach;

	// Its time.
	/** Ticks it has lived: update adds one. */
	public int age;
	public int life;
	public int lifetime;
	public int elapsed;
	public int delay;
	public int delayTicks;
	public int startDelay;
	public int wait;
	public int tick;
	public int tickCount;
	public int timer;
	public int markTick;
	public int rotateStep;
	public int segmentCount;

	// How it looks.
	public Animation sprite;
	public Animation animSprite;
	public int frame;
	public int frameOffset;
	public int weaponFrame;
	public int currentStep;
	public int totalSteps;
	public int interpolate;
	public int phase;
	public int pulse;
	public int variant;
	public int index2;
	public int kind;
	public int slot;
	public int trigger;
	public int visibleFlag;
	public int fontId;
	public String text;
	public String subText;

	// What it is doing.
	public boolean active;
	public boolean visible;
	public boolean moving;
	public boolean lit;
	public boolean focused;
	public boolean fading;
	public boolean expired;
	public boolean done;
	public boolean fromRight;
	public boolean stopped;
	public boolean reached;
	public Mob targetMob;
	public MapDrop target;
	public Mob action;

	// A timed heal (Config): remaining is spent every tickInterval over duration, until expireAt.
	public int effectId;
	public int remaining;
	public int decayRate;
	public int duration;
	public int tickInterval;
	public long nextTick;
	public long expireAt;

	/**
	 * Every field starts at 0, false or null; each user sets only what it reads.
	 */
	public Particle() {
	}

	public Particle(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Particle(int x, int y, int angle) {
		this.x = x;
		this.y = y;
		this.angle = angle;
	}

	/** One tick: a tick older, and moved by its velocity. */
	public final void update() {
		// Only update ages the particle; drift and moveTo leave age unchanged.
		this.age++;
		this.x += this.vx;
		this.y += this.vy;
	}

	/** Moved by its velocity, without ageing. */
	public final void drift() {
		this.x += this.vx;
		this.y += this.vy;
	}

	/**
	 * One step toward x, y at its velocity; an axis less than one step away snaps onto the point
	 * and stops.
	 */
	public final void moveTo(int x, int y) {
		// The axis snaps once it is less than one step away: x 10, target 13, vx 5 gives 3 < 5, so
		// x becomes 13 and vx 0. The sign of vx is not corrected here, and with vx 0 the axis
		// stays where it is.
		if (MathUtils.abs(this.x - x) < MathUtils.abs(this.vx)) {
			this.x = x;
			this.vx = 0;
		} else {
			this.x += this.vx;
		}
		// The axes are handled separately, so one can stop while the other keeps moving.
		if (MathUtils.abs(this.y - y) < MathUtils.abs(this.vy)) {
			this.y = y;
			this.vy = 0;
		} else {
			this.y += this.vy;
		}
	}
}
