package game2;

/**
 * A non-player character on the map (mob category 2): the server's NPCs, and the guides and
 * guards the tutorial and menu scenes place themselves. Besides what every mob has, it keeps its
 * kind, its greeting and menu options (which Mob.talk offers), its farewell, and the lines it
 * says now and then while it stands about.
 */
public class NpcSprite extends Mob {

	public byte kind;
	public String farewell;
	/** What it says every 10 to 20 seconds, in turn; null or empty for a silent NPC. */
	public String[] lines;
	private int nextLine;
	private long nextLineTime;

	/**
	 * netId is the NPC's number on the server, id its mob id; look is its picture number (kept as
	 * templateId). options may be null for an NPC without a menu. enabled tells whether it is
	 * active from the start.
	 */
	public NpcSprite(int netId, int id, byte tier, byte subType, short look, String name, byte kind, String greeting,
			String[] options, String farewell, String[] lines, int x, int y, boolean enabled) {
		super(id, (byte) 2, name, tier, subType, x, y, 5, 16);
		this.netId = netId;
		this.templateId = look;
		this.kind = kind;
		this.greeting = greeting;
		// A null options array becomes an empty array, so menuOptions is never null.
		this.menuOptions = options != null ? options : new String[0];
		this.farewell = farewell;
		this.lines = lines;
		this.active = enabled;
	}

	/** Puts the NPC in its place in the drawing order and starts the clock of its first line. */
	public final void initialize() {
		updateSortKey();
		// The first line comes 10 to 20 seconds after initialize.
		this.nextLineTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(10000, 20000);
	}

	/** Drawn as a character is, by its parts, with its name. */
	public void draw(Canvas2 g) {
		super.draw(g);
		// Drawn after super.draw, so the sprite appears over what the base class draws.
		drawSprite(g, 0);
	}

	public void update() {
		super.update();
		animate();
		if (this.lines != null && this.lines.length > 0 && GameCanvas.frameTimeMillis - this.nextLineTime > 0L) {
			// The next time is set before the line is said. Each line waits 10 to 20 seconds after
			// the previous one.
			this.nextLineTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(10000, 20000);
			say(this.lines[this.nextLine]);
			// Wraps to 0, so the lines repeat in order. With 3 lines the order is 0, 1, 2, 0.
			this.nextLine = (this.nextLine + 1) % this.lines.length;
		}
	}
}
