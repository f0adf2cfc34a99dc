package game2;

/**
 * A panel GameCanvas.cinitclone creates beside the overlay layers (the other copies name it
 * EmptyScreen and Notifier) and clears drops. Nothing in the game hands it anything or calls it, so
 * it has no members.
 */
public final class ProfilePanel {
}
