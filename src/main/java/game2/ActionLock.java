package game2;

/**
 * Whether the player's actions are locked for a while; the world releases the lock when its
 * cooldown (Effects.cooldownTicks) runs out. refreshDelay is set to 10 once the clan's member
 * list has been read (EntityEvents); the client does not read it back.
 */
public final class ActionLock {

	/**
	 * A single static flag, so one lock is shared by the whole client.
	 */
	public static boolean locked;

	public static int refreshDelay;
}
