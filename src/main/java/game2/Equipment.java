package game2;

/**
 * The attacks bosses have announced, one per slot: which attack, by which boss, aimed at which
 * point, and for how much. The boss-state message equips a slot when a boss starts an attack and
 * unequips it when the attack has gone off; meanwhile the aimed-at point is marked on the map.
 */
public final class Equipment {

	private static ObjectList entries = new ObjectList();

	public short slot;
	public short attackId;
	public Boss boss;
	public int x;
	public int y;
	public short power;
	public int age;

	private Equipment(short slot, short attackId, Boss boss, int x, int y, short power) {
		this.slot = slot;
		this.attackId = attackId;
		this.boss = boss;
		this.x = x;
		this.y = y;
		this.power = power;
	}

	/** Announces boss's attack attackId at x, y for power, in slot (replacing what was there). */
	public static void equip(short slot, short attackId, Boss boss, int x, int y, short power) {
		// Clearing the slot first keeps at most one attack per slot.
		unequip(slot);
		entries.add(new Equipment(slot, attackId, boss, x, y, power));
	}

	public static void unequip(short slot) {
		for (int i = 0; i < entries.size(); i++) {
			if (((Equipment) entries.get(i)).slot == slot) {
				entries.removeAt(i);
				return;
			}
		}
	}

	/** Ages every announced attack; one whose boss has died is dropped. */
	public static void update() {
		for (int i = 0; i < entries.size(); i++) {
			Equipment entry = (Equipment) entries.get(i);
			entry.age++;
			if (entry.boss == null || entry.boss.dead) {
				entries.removeAt(i);
				// Steps back so the entry shifted into i is not skipped.
				i--;
			}
		}
	}

	/** Marks each aimed-at point with a blinking cross. */
	public static void paint(Canvas2 g) {
		for (int i = 0; i < entries.size(); i++) {
			Equipment entry = (Equipment) entries.get(i);
			// Shown 3 ticks, hidden 3: ages 0 to 2 draw, 3 to 5 do not.
			if (entry.age / 3 % 2 == 0) {
				g.setColor(0xFF3030);
				// An 11 by 3 bar and a 3 by 11 bar, both centred on the point.
				g.fillRect(entry.x - 5, entry.y - 1, 11, 3);
				g.fillRect(entry.x - 1, entry.y - 5, 3, 11);
			}
		}
	}

	public static void clear() {
		entries.clear();
	}
}
