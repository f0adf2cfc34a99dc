package game2;

/**
 * The members of the player's party that are marked on the map: one player id per slot (0 for an
 * empty slot). update frees the slots of members no longer on the map; draw, in world
 * coordinates, puts a small marker above each member's head.
 */
public final class PartyList {

	private static final int SLOTS = 12;
	private static int[] members = new int[SLOTS];
	private static int tick;

	/** Puts player id in slot; 0 empties it. */
	public static void setSlot(int slot, int id) {
		// slot must be 0 to 11; any other value throws ArrayIndexOutOfBoundsException.
		members[slot] = id;
	}

	public static void update() {
		tick++;
		for (int i = 0; i < SLOTS; i++) {
			// Members are looked up as type 0 mobs; one not found frees its slot.
			if (members[i] != 0 && Mob.findMob(members[i], (byte) 0) == null) {
				members[i] = 0;
			}
		}
	}

	public static void draw(Canvas2 g) {
		for (int i = 0; i < SLOTS; i++) {
			Mob member;
			if (members[i] != 0 && (member = Mob.findMob(members[i], (byte) 0)) != null) {
				// tick / 4 % 2 moves the marker up and down by one pixel every four updates.
				int top = member.posY - member.height - 8 - tick / 4 % 2;
				g.setColor(0x40FF40);
				// Rows 5, 3 and 1 pixels wide, centred on posX, form a downward arrow.
				g.fillRect(member.posX - 2, top, 5, 2);
				g.fillRect(member.posX - 1, top + 2, 3, 1);
				g.fillRect(member.posX, top + 3, 1, 1);
			}
		}
	}
}
