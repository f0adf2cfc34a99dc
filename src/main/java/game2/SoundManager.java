package game2;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The phone's audio. GameCanvas starts it last when it is built: the tone player of MIDP's media
 * Manager is made ready then, so a sound starts at once when it is played. A phone without audio
 * leaves it null.
 */
public final class SoundManager {

	private static Player tonePlayer;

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
}
