// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** A character: its class (1 to 4), level, hp/mp, coins, bag, and where it stands. */
public final class Player {

	private static final AtomicInteger IDS = new AtomicInteger(1000);

	public final int id = IDS.incrementAndGet();
	public final String name;
	public final int classId;
	public int level = 1;
	/** Experience gained toward the next level (Combat.expToNext). */
	public int exp;
	public int hp;
	public int maxHp;
	public int mp;
	public int maxMp;
	public int coins = 1000;
	/** The bag: {item id, count} pairs (item ids of Tables: equipment, potions, gems, quest items). */
	public final List<int[]> bag = new ArrayList<>();
	/** Gems (the second money, Ids.gemUnit). */
	public int gems = 20;
	/** Worn equipment by slot (the item's kind in the table): bag entries (Items), null where nothing is worn. */
	public final int[][] worn = new int[8][];
	/** The warehouse the NPC keeps: entries as in the bag. */
	public final List<int[]> warehouse = new ArrayList<>();
	/** Its look: head, leg, body, weapon, back, hat part numbers (CharData parts). */
	public final short[] parts;

	public int map = World.START_MAP;
	public int x = World.START_X;
	public int y = World.START_Y;
	public int facing;

	public Player(String name, int classId) {
		this.name = name;
		this.classId = classId;
		this.maxHp = 100 + 20 * classId;
		this.hp = this.maxHp;
		this.maxMp = 50 + 10 * classId;
		this.mp = this.maxMp;
		this.parts = new short[] { 0, 4, 5, (short) (5 + classId), 3, 1 };
		this.bag.add(new int[] { Tables.POTION, 5 });
		this.bag.add(new int[] { Tables.SWORD, 1 });
	}
}
