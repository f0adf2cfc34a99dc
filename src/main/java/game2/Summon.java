package game2;

/**
 * An object the server places on the map for the player to work (mob category 7): Constants.3
 * creates and removes them, Config makes the idle player activate a ready one within hpMax of it,
 * and Effects draws their markers with paintAll. Working one takes its type's talk time (set by
 * the server for each object with setSpeed), during which player and object show a cast bar.
 */
public class Summon extends Mob {

	/** Half width of the square around the idle player in which it activates a ready object. */
	public static int hpMax = 30;
	/** How near two mobs must be to start working together (Effects' trade and talk). */
	public static int interactRange = 40;

	/** One object per type that has told its talk time, the type's template. */
	private static ObjectList templates = new ObjectList();

	/** Tenths of a second it takes to work an object of this type. */
	public short talkTime;

	public Summon(int id, int type, int x, int y) {
		// Category 7, with a 16 by 16 size and an empty name.
		super(id, (byte) 7, "", (byte) 0, (byte) 0, x, y, 16, 16);
		this.templateId = (short) type;
	}

	public static Summon create(int id, int type, int x, int y) {
		return new Summon(id, type, x, y);
	}

	/** Sets how long this object takes to work; it becomes the template of its type. */
	public final void setSpeed(short talkTime) {
		this.talkTime = talkTime;
		// There is at most one template per type; a later setSpeed for the same type replaces the
		// earlier one.
		for (int i = 0; i < templates.size(); i++) {
			if (((Summon) templates.get(i)).templateId == this.templateId) {
				templates.removeAt(i);
				break;
			}
		}
		templates.add(this);
	}

	/** The template of type templateId: an object of that type with its talk time (0 if none came). */
	public static Summon getTemplate(short templateId) {
		for (int i = 0; i < templates.size(); i++) {
			Summon template = (Summon) templates.get(i);
			if (template.templateId == templateId) {
				return template;
			}
		}
		// An unknown type adds a placeholder with talkTime 0, which a later setSpeed for that type
		// replaces.
		Summon template = new Summon(-1, templateId, 0, 0);
		templates.add(template);
		return template;
	}

	/** The player starts working this object, unless it is already working something. */
	public final void attack() {
		if (!Effects.player.waiting) {
			// talkTime 15 gives 15 * 100 + 20 = 1520.
			Effects.player.setHealer(true, getTemplate(this.templateId).talkTime * 100 + 20, this);
		}
	}

	/** Marks each live object the player could work now with a blinking dot above it. */
	public static void paintAll(Canvas2 g) {
		// The dots show for 4 frames, then hide for 4.
		if (Effects.player == null || GameCanvas.frameCounter / 4 % 2 != 0) {
			return;
		}
		for (int i = 0; i < Effects.worldObjects.size(); i++) {
			Object o = Effects.worldObjects.elementAt(i);
			if (o instanceof Summon) {
				Summon s = (Summon) o;
				// The range is a square, not a circle: with hpMax 30, both axes must be within 30,
				// an area 61 pixels wide.
				if (!s.dead && !s.waiting && MathUtils.abs(s.posX - Effects.player.posX) <= hpMax
						&& MathUtils.abs(s.posY - Effects.player.posY) <= hpMax) {
					g.setColor(0xFFFF00);
					// A 3 by 3 dot centred on posX, 6 pixels above the top of the object.
					g.fillRect(s.posX - 1, s.posY - s.height - 6, 3, 3);
				}
			}
		}
	}
}
