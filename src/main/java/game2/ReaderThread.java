package game2;

/**
 * A stand-in: InteractEvents hands it the bytes of the picture challenge's picture
 * (readDecodedBlock), but no copy shows what the reader did with them; the only hint
 * (CaptchaStore.keyCaptcha, read by nothing) points to an outside answering service, which is not
 * rebuilt. It keeps the bytes, marks running while its thread runs, and ends. InteractEvents stops
 * it when session state 1 arrives.
 */
public final class ReaderThread implements Runnable {

	/** The thread of the reader started last; a thread never started until then. */
	public static Thread thread = new Thread();

	/** Set while a reader's thread runs. */
	public static boolean running;

	private byte[] data;

	public ReaderThread(byte[] data) {
		this.data = data;
	}

	public final void start() {
		// Each start replaces thread, so only the reader started last can be reached through it.
		thread = new Thread(this);
		thread.start();
	}

	public final void run() {
		running = true;
		// Nothing reads the picture here (see above), so the thread ends at once.
		running = false;
	}
}
