package game2;

/**
 * The effects the screens draw at fixed depths of the world, each layer a list of BattleActors:
 * background behind the world's objects, foreground in front of them, textLayer for the floating
 * texts, actorLayer for the skill actors, and entities for the ambient spawners of a map, which are
 * drawn twice, once behind the objects (pass 1) and once in front (pass 0). update advances every
 * actor once a frame and drops the finished ones.
 */
public final class Layers {

	public static Layers entities;
	public static Layers background;
	public static Layers foreground;
	public static Layers textLayer;
	public static Layers actorLayer;

	private final ObjectList actors = new ObjectList((byte) 0);

	static {
		entities = new Layers();
		background = new Layers();
		foreground = new Layers();
		textLayer = new Layers();
		actorLayer = new Layers();
	}

	public final int size() {
		return this.actors.size();
	}

	public final Object elementAt(int index) {
		return this.actors.elementAt(index);
	}

	public final void add(BattleActor actor) {
		this.actors.add(actor);
	}

	public final void clear() {
		this.actors.clear();
	}

	public final void draw(Canvas2 g) {
		// Actors render in list order, so a later one paints over an earlier one.
		for (int i = 0; i < this.actors.size(); i++) {
			((BattleActor) this.actors.elementAt(i)).render(g);
		}
	}

	/** Draws the part of each actor that belongs to pass: 1 behind the objects, 0 in front. */
	public final void draw(Canvas2 g, byte pass) {
		for (int i = 0; i < this.actors.size(); i++) {
			((BattleActor) this.actors.elementAt(i)).renderLayer(g, pass);
		}
	}

	// Advances every actor; one that has finished (isWaiting) leaves the layer.
	private void advance() {
		// size() is read on every pass, so an actor added while the layers advance also advances
		// in the same call.
		for (int i = 0; i < this.actors.size(); i++) {
			BattleActor actor = (BattleActor) this.actors.elementAt(i);
			actor.advance();
			if (actor.isWaiting) {
				// Stepping i back after the removal makes the loop revisit this index, which now
				// holds the next actor; without it that actor would miss a frame.
				this.actors.removeAt(i);
				i--;
			}
		}
	}

	/** Effects without depth go in front of the world's objects. */
	public static void addFront(BattleActor actor) {
		foreground.add(actor);
	}

	/** Effects with a depth go behind the world's objects. */
	public static void addBack(BattleActor actor) {
		background.add(actor);
	}

	public static void addText(BattleActor text) {
		textLayer.add(text);
	}

	public static void addSpecial(BattleActor actor) {
		actorLayer.add(actor);
	}

	/**
	 * The skill actor of the given effect type started by the given caster slot (the code it was
	 * made with), or null.
	 */
	public static BattleActor findEffect(short effectType, byte slot) {
		// Only actorLayer is searched, and the first match in list order is returned.
		for (int i = 0; i < actorLayer.size(); i++) {
			BattleActor actor = (BattleActor) actorLayer.elementAt(i);
			if (actor.pauseTicks == effectType && actor.pauseCode == slot) {
				return actor;
			}
		}
		return null;
	}

	public static void update() {
		entities.advance();
		background.advance();
		foreground.advance();
		textLayer.advance();
		actorLayer.advance();
	}

	/** Empties every layer, when a map or a battle starts. */
	public static void reset() {
		entities.clear();
		background.clear();
		foreground.clear();
		textLayer.clear();
		actorLayer.clear();
	}
}
