package game2;

/**
 * The creature the player faces in a server-run battle (Config.startBattle): a picture the
 * server sends, shown at a point of the screen with a health bar. The player throws hotbar items
 * at it (MapDrops in skillList), and the server makes it strike back (useSkill). Nothing it does
 * happens before nextTime, which each battle message pushes ahead.
 */
public final class Pet {

	/** Until this time (GameCanvas.frameTimeMillis) the pet holds still. */
	public static long nextTime;

	public int id;
	public int x;
	public int y;
	public boolean dead;
	public Bitmap image;
	/** How many frames are stacked in image. */
	private int frameCount = 1;
	private String caption = "";
	private int tick;
	public HealthBar healthBar;
	public int hpMax;
	/** The items thrown at it, flying or landed. */
	public ObjectList skillList = new ObjectList();
	/** Its strikes still to play, each a list of Hits. */
	public ObjectList inputQueue = new ObjectList();

	public Pet(int id, int x, int y, Bitmap image) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.hpMax = 100;
		this.healthBar = new HealthBar(this.hpMax);
		this.image = image;
		// With no image, draw skips the picture, the health bar and the caption; thrown items are
		// still drawn.
		if (image != null) {
			setAnim("", image, 3);
		}
	}

	/** Shows image, cut into frames frames stacked from top to bottom, under caption. */
	public final void setAnim(String caption, Bitmap image, int frames) {
		this.caption = caption;
		this.image = image;
		this.frameCount = frames;
	}

	/** Drops everything thrown at it and every strike still to play. */
	public final void destroy() {
		this.skillList.clear();
		this.inputQueue.clear();
	}

	/** Queues a strike of skill on the targets of hits. */
	public final void useSkill(AttackSettings skill, ObjectList hits) {
		// Only hits is kept: each entry of inputQueue is one strike's list of Hits.
		this.inputQueue.add(hits);
	}

	public final void update() {
		this.tick++;
		// Thrown items fly to the pet's feet; one that comes to rest there hurts it a tenth of its
		// health and is dropped.
		for (int i = 0; i < this.skillList.size(); i++) {
			MapDrop drop = (MapDrop) this.skillList.get(i);
			if (drop.expired) {
				this.skillList.removeAt(i);
				// Stepping back after removeAt keeps the element that slides into i from being
				// skipped.
				i--;
				continue;
			}
			drop.moveTo(this.x, this.y);
			drop.update();
			// A landed drop is only marked here; the next update removes it.
			if (drop.hp == 0) {
				drop.expired = true;
				if (this.healthBar != null) {
					// Each landing takes hpMax / 10: with hpMax 100 that is 10, so ten landings
					// empty the bar.
					this.healthBar.setValue(this.healthBar.value - this.hpMax / 10);
				}
			}
		}
		// Thrown items keep flying while the pet is dead or waiting; only strikes and the turn
		// wait.
		if (this.dead || GameCanvas.frameTimeMillis < nextTime) {
			return;
		}
		// Past nextTime with no strike to play, the player's turn: the hotbar throws again.
		if (this.inputQueue.size() == 0) {
			// Set again on every update while no strike is queued.
			BattleScreen2.skillPanelEnabled = true;
			return;
		}
		// One strike a turn: each target takes its damage and is left with the hp the server gave.
		ObjectList hits = (ObjectList) this.inputQueue.get(0);
		// Taken off the queue before it is applied, so each strike plays once.
		this.inputQueue.removeAt(0);
		for (int i = 0; i < hits.size(); i++) {
			Hit hit = (Hit) hits.get(i);
			Mob target = Mob.findMob(hit.targetId, hit.targetType);
			if (target != null) {
				// hp is set to the server's value, not reduced by damage, so the shown number and
				// the new hp do not depend on each other.
				target.hp = hit.hpAfter;
				Layers.addText(new FloatingText(String.valueOf(hit.damage), target.posX, target.posY - target.height, (byte) 1));
			}
		}
	}

	public final void draw(Canvas2 g) {
		if (this.dead) {
			return;
		}
		if (this.image != null) {
			// Frame height is the image height divided by frameCount, so frames must be at least
			// 1: an image 96 tall with 3 frames gives frames of 32, each shown for 4 ticks.
			int height = this.image.height() / this.frameCount;
			g.drawRegion(this.image, 0, this.tick / 4 % this.frameCount * height, this.image.width(), height, 0, this.x,
					this.y, 33);
			if (this.healthBar != null) {
				this.healthBar.draw(g, this.x - 20, this.y + 2, 40);
			}
			Hud.getFont(0, 2).drawString(g, this.caption, this.x, this.y - height - 12, 2);
		}
		for (int i = 0; i < this.skillList.size(); i++) {
			((MapDrop) this.skillList.get(i)).draw(g);
		}
	}
}
