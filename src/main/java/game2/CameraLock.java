package game2;

/**
 * Whether a carrying effect of the player (a mount, a ride) holds the camera; ActionPacket lets it
 * go, and hands the camera back to the player, whenever such an effect finishes.
 */
public final class CameraLock {

	/**
	 * Shared by every screen; false until a carrying effect holds the camera.
	 */
	public static boolean held;
}
