package game2;

/**
 * A screen GameCanvas creates with the others when it starts (the other copies name it WorldMap and
 * BattleScreen2) and drops in clears. Nothing opens or draws it; the only use of it is Mob's (which
 * calls it mapScene): an NPC's menu choice clears its showState and menuTarget.
 */
public final class NpcScreen extends GameScreen2 {

	/** Only cleared, by Mob.onRelease when an NPC's menu choice is made; nothing reads it. */
	public boolean showState;

	/** Only cleared, by Mob.onRelease when an NPC's menu choice is made; nothing reads it. */
	public Mob menuTarget;
}
