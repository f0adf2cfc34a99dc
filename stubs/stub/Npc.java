// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

/** An NPC on a map: its numbers, name, look, greeting, menu options and place (tiles). */
public final class Npc {

	/** Its mob id (the client's Mob.findMob(id, 2)). */
	public final int id;
	/** Its number on the server, which the client sends back with a menu choice. */
	public final int netId;
	public final String name;
	public final int look;
	public final String greeting;
	public final String[] options;
	public final int tileX;
	public final int tileY;

	public Npc(int id, int netId, String name, int look, String greeting, String[] options, int tileX, int tileY) {
		this.id = id;
		this.netId = netId;
		this.name = name;
		this.look = look;
		this.greeting = greeting;
		this.options = options;
		this.tileX = tileX;
		this.tileY = tileY;
	}
}
