package game2;

/**
 * One target of an attack or effect: which mob is hit (its id and type), the damage done and the
 * hp it is left with, the extra hit effects the server sent for it (a type per slot; type -1
 * carries a prepared effect in the same slot of effects), and how far applying it has come.
 */
public final class Hit {
	public int targetId;
	public byte targetType;
	public int damage;
	/** The target's hp once the hit has landed. */
	public int hpAfter;
	/** The hit effect types, one per slot. */
	public int[] values = new int[0];
	/** The prepared effect of each slot whose type is -1, else null. */
	public BattleEffect[] effects = new BattleEffect[0];
	/** Set once the hit has been applied to its target. */
	public boolean finished;
	/** Set once the hit effects have been played. */
	public boolean effectsApplied;
	/** A hit that kills its target outright, whatever hp it has left. */
	public boolean killOnly;
	/** How many of its parts have been applied (see apply). */
	private int partsApplied;

	public Hit(int targetId, int targetType) {
		this.targetId = targetId;
		// The type is stored as a byte, so a value outside -128 to 127 wraps (200 becomes -56).
		// find must be given the wrapped value.
		this.targetType = (byte) targetType;
	}

	public final void setDamage(int damage, int hpAfter) {
		this.damage = damage;
		this.hpAfter = hpAfter;
	}

	/**
	 * Counts one application of this hit, whose damage is dealt in count equal parts (1 when it
	 * lands whole); once all count parts have landed the hit is finished and is not applied again.
	 */
	public final void apply(int count) {
		// The count is not stored, so each call may pass a different one and the test uses the
		// count given now.
		this.partsApplied++;
		// With count 3 the third call finishes the hit. A count of 0 or less finishes it on the
		// first call.
		if (this.partsApplied >= count) {
			this.finished = true;
		}
	}

	/** The entry of hits for the mob with this id and type, or null when none is listed. */
	public static Hit find(ObjectList hits, int targetId, byte targetType) {
		// The first matching entry wins, so a later entry with the same id and type is never
		// returned.
		for (int i = 0; i < hits.size(); i++) {
			Hit hit = (Hit) hits.get(i);
			if (hit.targetId == targetId && hit.targetType == targetType) {
				return hit;
			}
		}
		return null;
	}

	/** The mob hit by entry index of hits, or null when it is not on the map. */
	public static Mob mobAt(ObjectList hits, int index) {
		Hit hit = (Hit) hits.get(index);
		return Mob.findMob(hit.targetId, hit.targetType);
	}
}
