// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

/** A monster on a map: its number, its template in the monster table, hp and place (tiles). */
public final class Monster {

	public final int id;
	public final int type;
	public int hp;
	public final int maxHp;
	public int tileX;
	public int tileY;

	public Monster(int id, int type, int tileX, int tileY) {
		this.id = id;
		this.type = type;
		this.maxHp = Tables.monster(type).maxHp;
		this.hp = this.maxHp;
		this.tileX = tileX;
		this.tileY = tileY;
	}
}
