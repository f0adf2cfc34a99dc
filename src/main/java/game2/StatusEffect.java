package game2;

/**
 * A timed status of a Mob (a buff or a curse), as the server sends it:
 * MonsterEvents.handleEffectUpdate puts it on or renews it (action 0: its type, the time it lasts
 * and its amount) and takes it off (action 2). The Mob updates it every frame, drops it once it is
 * removable, and draws it round itself, behind its body (renderBack) or in front of it (render).
 *
 * Its picture is the effect image of its type (/eff/e_type, BattleActor.loadEffect), cut and placed
 * by the entry of Reader.rankTable keyed by the type: a status of a type not seen before puts an
 * unloaded entry there, and the server's data for that type (action 1) fills it. Read as frame data,
 * the entry's seven values are: minRank and maxRank the offset from the Mob's feet (x towards its
 * facing), bonusRank the frames each picture is held, step 1 to draw behind the Mob, cap the
 * picture height, offset the number of pictures and multiplier the picture width. Nothing is drawn
 * before the entry is loaded.
 */
public final class StatusEffect {

	public short type;

	/** The time the status has left, in milliseconds; the server renews it, update counts it down. */
	public long endTime;

	public int amount;

	/** 1 once the server has taken the status off. */
	public int dismissed;

	/** Set once the status has run out or been taken off; the Mob then drops it. */
	public boolean removable;

	private Reader frames;
	private Animation sprite;
	private long lastUpdate;
	private int tick;

	public StatusEffect(short type, long endTime, int amount) {
		this.type = type;
		this.endTime = endTime;
		this.amount = amount;
		// Starting from the creation frame means the first update subtracts only the time since
		// then.
		this.lastUpdate = GameCanvas.frameTimeMillis;
		String key = String.valueOf(type);
		// There is one Reader per type, shared by every status of that type. An entry made here
		// stays unloaded until the server's data fills it.
		if ((this.frames = (Reader) Reader.rankTable.get(key)) == null) {
			this.frames = new Reader();
			Reader.rankTable.put(key, this.frames);
		}
	}

	/** Counts the time left down, and marks the status removable once it is out or taken off. */
	public final void update() {
		// This counts by the time between frames, not by ticks: endTime 3000 with frames 50 ms
		// apart becomes 2950.
		this.endTime -= GameCanvas.frameTimeMillis - this.lastUpdate;
		this.lastUpdate = GameCanvas.frameTimeMillis;
		this.tick++;
		// Once set, removable is never cleared here. Renewal must reach the status before it runs
		// out.
		if (this.dismissed != 0 || this.endTime <= 0L) {
			this.removable = true;
		}
	}

	/** Draws the status in front of the Mob whose feet are at px, py (mounted does not move it). */
	public final void render(Canvas2 g, int px, int py, int facing, boolean mounted) {
		// Every status draws in exactly one of render and renderBack, chosen by step.
		if (this.frames.step != 1) {
			this.draw(g, px, py, facing);
		}
	}

	/** Draws the status behind the Mob whose feet are at px, py (mounted does not move it). */
	public final void renderBack(Canvas2 g, int px, int py, int facing, boolean mounted) {
		if (this.frames.step == 1) {
			this.draw(g, px, py, facing);
		}
	}

	private void draw(Canvas2 g, int px, int py, int facing) {
		Reader f = this.frames;
		// Nothing is drawn while the entry is unloaded or its picture size is 0 or less.
		if (!f.loaded || f.multiplier <= 0 || f.cap <= 0) {
			return;
		}
		// A missing image is asked for again at the next frame, as Animation does for effects.
		if (this.sprite == null || this.sprite.image == null) {
			this.sprite = new Animation(BattleActor.loadEffect(this.type), f.multiplier, f.cap);
			if (this.sprite.image == null) {
				return;
			}
		}
		// An offset of 0 or less uses every frame of the image.
		int count = f.offset > 0 ? f.offset : this.sprite.frameCount;
		// With tick 25, bonusRank 4 and count 3, the frame is 25 / 4 = 6, and 6 % 3 = 0. A
		// bonusRank of 0 counts as 1.
		int frame = count > 0 ? this.tick / (f.bonusRank > 0 ? f.bonusRank : 1) % count : 0;
		// facing 2 is the left: the picture is mirrored and its x offset turned round.
		this.sprite.draw(frame, px + (facing == 2 ? -f.minRank : f.minRank), py + f.maxRank, facing, 33, g);
	}
}
