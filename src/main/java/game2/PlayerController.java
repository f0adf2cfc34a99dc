package game2;

/**
 * Shows one short message at a time in the speech bubble of an actor: the hints and refusals of
 * the world and the menus (bag full, not enough money, the level-up hint), the server's notices,
 * a message with a row of item icons, and the tutorial's dialog lines, which the stage waits on
 * through ready. GameCanvas draws view, the player who speaks, over every screen while enabled and
 * visible, so a hint given while a menu covers the world is still seen.
 */
public final class PlayerController {

	/** A message is showing. */
	public boolean enabled;

	/** view is drawn over the current screen. */
	public boolean visible;

	/** No message is waiting to be read: the tutorial shows its next line only then. */
	public boolean ready = true;

	/** Set while the current screen draws the world itself, so view is not drawn again over it. */
	public boolean frozen;

	/** The player who speaks the message, drawn by GameCanvas in world coordinates. */
	public Config view;

	/** The actor whose bubble holds the message. */
	private Mob speaker;

	/** A dialog line is read at the stage's pace: it ends after holdFrames calls of tick. */
	private boolean hold;
	private int holdFrames;

	/** A plain message ends at this GameCanvas.frameTimeMillis time. */
	private long hideTime;

	/**
	 * Shows text in the bubble of speaker; without a speaker the local player says it. A held
	 * message (the tutorial's lines) stays until the stage has ticked long enough to read it or
	 * advance ends it; any other one goes after three seconds.
	 */
	public final void showMessage(String text, Mob speaker, boolean hold) {
		// With no speaker and no local player nothing is shown, and ready keeps its old value.
		if (!start(speaker, hold, text.length())) {
			return;
		}
		this.speaker.speechText = text;
	}

	/**
	 * Shows text with a row of item icons, such as the rewards the server names, in the bubble of
	 * player.
	 */
	public final void setPlayerMenu(Config player, String text, ObjectList items) {
		if (!start(player, false, text.length())) {
			return;
		}
		this.speaker.showLabel(text, items, 0);
	}

	private boolean start(Mob who, boolean held, int length) {
		if (who == null) {
			who = Effects.player;
		}
		if (who == null) {
			return false;
		}
		speaker = who;
		// A speaker that is not a Config still gets the text, but view becomes null, so visible
		// stays false.
		if (who instanceof Config) {
			view = (Config) who;
		} else {
			view = null;
		}
		hold = held;
		// About fifteen characters a second, and never under two seconds at 20 frames a second.
		holdFrames = length * 4 / 3;
		if (holdFrames < 40) {
			holdFrames = 40;
		}
		// Set for held messages too, but update ignores it while hold is set.
		hideTime = GameCanvas.frameTimeMillis + 3000L;
		enabled = true;
		ready = false;
		// visible is right in the same frame the message starts.
		update();
		return true;
	}

	/** Ends a plain message when its time is up, and decides whether view is drawn. */
	public final void update() {
		// The message ends once the frame time reaches hideTime.
		if (enabled && !hold && GameCanvas.frameTimeMillis - hideTime >= 0L) {
			advance();
		}
		visible = enabled && view != null && !frozen;
	}

	/** Counts a held message's reading time in frames of the stage that shows it. */
	public final void tick() {
		// Counts down only while a held message shows; a plain message never uses holdFrames.
		if (enabled && hold && --holdFrames <= 0) {
			advance();
		}
	}

	/** Ends the current message now, so the next one can follow. */
	public final void advance() {
		enabled = false;
		visible = false;
		ready = true;
	}

	/** Drops the message and the actors it was given, when their world is cleared. */
	public final void clear() {
		advance();
		// The cleared world's actors are no longer referenced from here.
		speaker = null;
		view = null;
		frozen = false;
	}
}
