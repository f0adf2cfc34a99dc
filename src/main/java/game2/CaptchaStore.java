package game2;

/**
 * Holds the captcha key the game keeps in the record store "key_captcha"; GameCanvas reads it at
 * start-up.
 */
public final class CaptchaStore {

	/** The saved captcha key, empty until one is loaded. */
	public static String keyCaptcha = "";
}
