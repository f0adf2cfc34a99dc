package game2;

/**
 * An item lying on the map or flying: loot that pops out where a mob fell (MapEvents.readEntity),
 * what comes out of the pots of the pot game (Dialog), what the player throws at the battle pet
 * (Config, Pet). Its kind is the item type (3 equipment, 4 potion, 5 coins, 6 quest item), which
 * is also its mob category. It pops up with its start velocity and bounces to rest on the ground
 * (or where moveTo sends it), waits out its stun, and once someone takes it (start, or attacking
 * set with owner) it flies to that mob and is gone (dead) when it gets there.
 */
public final class MapDrop extends Mob {

	/** Pixels it flies a tick toward its taker or target point. */
	private static final int SPEED = 6;

	public short index;
	public byte source;
	public byte slotIndex;
	public short secondaryTemplateId;
	/** The picture drawn in place of the item's icon (the hotbar items thrown in a battle). */
	public Bitmap item;
	/** The mob that takes it. */
	public Mob owner;
	/** Ticks it still waits once at rest before it may be taken. */
	public int stun;
	/** Claimed: it leaves the map once it has reached its taker (at once, without one). */
	public boolean done;
	/** Dropped from a full list (the pet's): it is removed without landing. */
	public boolean expired;
	private int restY;
	private int restX = -1;

	public MapDrop(byte kind, short index, String name, int x, int y, int vx, int vy, short templateId, int source,
			byte slotIndex, short secondaryTemplateId) {
		super(index, kind, name, (byte) 0, (byte) 0, x, y, 16, 16);
		this.index = index;
		this.velX = vx;
		this.velY = vy;
		this.templateId = templateId;
		this.source = (byte) source;
		this.slotIndex = slotIndex;
		this.secondaryTemplateId = secondaryTemplateId;
		this.restY = y;
		// hp counts the bounces left before it lies still.
		this.hp = 2;
	}

	/** Sets where it comes to rest: it falls to y, drifting over to x. */
	public final void moveTo(int x, int y) {
		this.restX = x;
		this.restY = y;
	}

	/** Its taker (owner) starts pulling it in. */
	public final void start() {
		this.attacking = true;
	}

	public void update() {
		if (this.dead) {
			return;
		}
		// Claimed with no taker: it is marked dead on this tick and then removed below.
		if (this.done && !this.attacking) {
			this.dead = true;
		} else if (this.attacking) {
			if (this.owner == null) {
				this.dead = true;
			} else {
				// Each axis moves at most SPEED pixels a tick. For example, a gap of 20 closes in
				// four ticks: 6, 6, 6, 2.
				this.posX += step(this.owner.posX - this.posX);
				// It aims half its own height above the taker's position, and it is dead only once
				// both axes match exactly.
				this.posY += step(this.owner.posY - this.height / 2 - this.posY);
				if (this.posX == this.owner.posX && this.posY == this.owner.posY - this.height / 2) {
					this.dead = true;
				}
			}
		} else if (this.hp > 0) {
			// restX stays -1 until moveTo is called. After that the drop drifts toward restX by
			// step and ignores velX.
			if (this.restX >= 0) {
				this.posX += step(this.restX - this.posX);
			} else {
				this.posX += this.velX;
			}
			this.velY++;
			this.posY += this.velY;
			// It bounces only while falling. velY flips and halves, so 9 becomes -4. It lies still
			// once hp, the bounce count, reaches 0.
			if (this.posY >= this.restY && this.velY > 0) {
				this.posY = this.restY;
				this.velY = -this.velY / 2;
				this.hp--;
			}
		} else if (this.stun > 0) {
			this.stun--;
		}
		// Only claimed drops are removed here. A drop that is dead but not done stays where it was
		// put.
		if (this.dead && this.done) {
			Effects.removeObject(this);
		}
	}

	private static int step(int distance) {
		return distance > SPEED ? SPEED : distance < -SPEED ? -SPEED : distance;
	}

	public void draw(Canvas2 g) {
		if (this.dead || this.expired) {
			return;
		}
		Bitmap picture = this.item;
		if (picture == null) {
			CachedImage icon = null;
			// Potions and coins share one cache. Any other kind without an item picture draws
			// nothing.
			if (this.mobType == 4 || this.mobType == 5) {
				icon = ImageCache.loadImage((byte) 2, this.templateId, ImageCache.petCache);
			} else if (this.mobType == 3) {
				icon = ImageCache.loadImage((byte) 3, this.templateId, ImageCache.effectCache);
			} else if (this.mobType == 6) {
				icon = ImageCache.loadImage((byte) 9, this.templateId, ImageCache.gemCache);
			}
			if (icon != null) {
				picture = icon.bitmap;
			}
		}
		if (picture != null) {
			g.drawImage(picture, this.posX, this.posY, 33);
		}
	}
}
