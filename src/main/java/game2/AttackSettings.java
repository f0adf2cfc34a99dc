package game2;

/**
 * What one attack or skill use does: the effect it plays (which is also the attack animation
 * AnimationPlayer shows), how long the effect lasts and where it is aimed, and, for the player's
 * skills, which skill it is, what it costs and whether its slot may use it. A mob or NPC keeps
 * one as its current attack; the player's quick slots keep one per skill.
 */
public final class AttackSettings {

	/** The effect (and attack animation) the attack plays. */
	public short effectType;
	/** How long the effect lasts; 0 or less takes baseDuration. */
	public int duration;
	public int baseDuration;
	/** Where the effect is aimed, relative to the caster. */
	public int targetX;
	public int targetY;

	// Set from the player's skill by setSkill.
	/** The skill's id (Skill.itemId). */
	public short skillId;
	/** The skill's group. */
	public short baseId;
	/** The group the skill derives from, -1 for none. */
	public short parentId;
	/** The mana the skill costs. */
	public short cost;
	/** Whether the skill is learned, so that its slot may cast it. */
	public boolean isUsable;
	/** The order of the quick slot it sits in. */
	public short position;

	/** The skill it was set from, or null. */
	Skill source;

	/** An attack playing effect type for param ticks (mobs' and NPCs' attacks). */
	public AttackSettings(short type, int param) {
		this.effectType = type;
		this.duration = param;
	}

	/** The attack with effect effectType and the effect's own duration. */
	public AttackSettings(short effectType) {
		// baseDuration is 0 here, so this attack has 0 as its fallback duration.
		this(effectType, 0);
	}

	/**
	 * The attack of skill; a duration above 0 replaces the skill's own, -1 keeps it. The skill's
	 * effect is its group, lasting as long as the skill's damage range.
	 */
	public AttackSettings(short duration, Skill skill) {
		// The skill's group becomes the effect type, so effectType and baseId match after this
		// constructor.
		this(skill.groupId, duration);
		this.baseDuration = skill.getBonusC();
		// The skill's fields are copied at this moment. A skill learned later leaves isUsable
		// false until setSkill runs again.
		setSkill(skill);
	}

	/** The settings of a skill the player casts, null for none. */
	public static AttackSettings fromSkill(Skill skill) {
		if (skill == null) {
			return null;
		}
		return new AttackSettings((short) -1, skill);
	}

	/** Binds the settings to skill: its id, groups, mana cost and whether it is learned. */
	public final void setSkill(Skill skill) {
		this.source = skill;
		this.skillId = skill.itemId;
		this.baseId = skill.groupId;
		this.parentId = skill.parentId;
		this.cost = skill.getBonusA();
		this.isUsable = skill.learned;
	}
}
