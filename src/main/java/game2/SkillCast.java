package game2;

/**
 * One use of an attack or skill, from its caster on a list of targets (Hit entries). The player's
 * cast (Config.activeAction) is carried out by update: the server is told of the skill and its
 * targets, the caster plays the attack, and the skill's cooldown starts. A mob queues its attacks
 * as casts (Creature.actionQueue) and starts each from its settings and targets.
 */
public final class SkillCast {

	/**
	 * Only a Config caster reaches update here; a mob's cast never calls it.
	 */
	public Mob caster;
	/** The targets, as Hit entries. */
	public ObjectList items;
	/** What the attack does. */
	public AttackSettings result;
	/** Set once the cast is carried out or cancelled. */
	public boolean done;

	public SkillCast(Mob caster, ObjectList items, AttackSettings result) {
		this.caster = caster;
		this.items = items;
		this.result = result;
	}

	/** Carries out the player's cast, once. */
	public final void update() {
		// update acts at most once: a second call, or one after cancel, sends nothing and starts
		// no cooldown.
		if (this.done) {
			return;
		}
		this.done = true;
		MessageSender.getInstance().sendHits(this.result.baseId, this.items);
		((Config) this.caster).startSkill(this.result, this.items);
		Skill skill = this.result.source;
		// A result with no source skill starts no cooldown.
		if (skill != null) {
			Config.setSkillCooldown(skill.itemId, skill.getCooldown());
		}
	}

	public final void cancel() {
		this.done = true;
	}
}
