package game2;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;

/**
 * The phone's audio. GameCanvas starts it last when it is built: the tone player of MIDP's media
 * Manager is made ready then, so a sound starts at once when it is played. A phone without audio
 * leaves it null.
 */
public final class SoundManager {

	private static Player tonePlayer;

	/** The sound played last: the world asks for its sound every frame, and it plays once. */
	private static int lastSound = -1;

	/**
	 * Any failure while making the player ready leaves tonePlayer null, and play then does
	 * nothing.
	 */
	public static void startAudio() {
		try {
			Player player = Manager.createPlayer(Manager.TONE_DEVICE_LOCATOR);
			player.realize();
			player.prefetch();
			tonePlayer = player;
		} catch (Exception e) {
			tonePlayer = null;
		}
	}

	/**
	 * Plays sound id, the one the server gave the world (Effects.pendingEffectId), unless it is the
	 * one played last. A stand-in: no copy holds the game's sounds or says what an id sounds like,
	 * so each id is a short tone of its own pitch; a phone without audio plays nothing.
	 */
	public static void play(int id) {
		// tonePlayer is only checked as a sign that the phone has audio; the tone goes through
		// Manager.playTone.
		if (id == lastSound || tonePlayer == null) {
			return;
		}
		// lastSound is set before the tone is tried, so a tone that fails is not tried again for
		// the same id.
		lastSound = id;
		try {
			// The pitch spans two octaves from C4: id 30 gives C4 + 6. Each tone lasts 200 ms at
			// volume 60.
			Manager.playTone(ToneControl.C4 + id % 24, 200, 60);
		} catch (Exception e) {
		}
	}
}
