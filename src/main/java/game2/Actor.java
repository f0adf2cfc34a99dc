package game2;

/**
 * Another player on the map (EventCodes.readEntity), and the loading screen's actor: built as
 * the local player is, but it walks the steps the server sends (ENTITY_UPDATES) instead of
 * sending its own, at the player's speed, and animates as a player does.
 */
public class Actor extends Mob {

	public Actor(int id, String name, byte type, byte subType, int x, int y) {
		// Every actor gets the same 5 by 16 size, whatever its type.
		super(id, (byte) 0, name, (byte) 0, (byte) 0, x, y, 5, 16);
		moveSpeed = 6;
		classId = type;
		setAnim(0);
	}

	public void update() {
		super.update();
		// Steps are taken after Mob's own update, then the animation frame advances.
		updateWaypoints();
		animate();
	}

	public void draw(Canvas2 g) {
		super.draw(g);
		drawSprite(g, 0);
	}
}
