package game2.main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet the phone starts. It also serves the game's resources from the jar and keeps the
 * small records the game saves, one record store per name.
 */
public class GameMidlet extends MIDlet {

	/** The running MIDlet. */
	public static GameMidlet launcher;

	/** The data version the server sent at login; handlers read the optional fields by it. */
	public static int version;

	/** The client's version, sent with the login. */
	public static String clientVersion = "1.0.0";

	/** The game's name, as the jar's descriptor gives it (shown with clientVersion on the login screen). */
	public static String appName = "";

	public static String deviceName = "";

	public static String deviceInfo = "";

	/** True on phones with little heap: optional map layers and labels are not loaded. */
	public static boolean lowMemory;

	/** True where effects that only decorate are not drawn. */
	public static boolean skipEffects;

	/** True while the phone has paused the MIDlet. */
	public static boolean paused;

	private Display canvas;

	public GameMidlet() {
		launcher = this;
		// Below 2 * 1024 * 1024 = 2097152 bytes of heap counts as low memory. This turns off the
		// decorating effects too.
		lowMemory = Runtime.getRuntime().totalMemory() < 2 * 1024 * 1024;
		skipEffects = lowMemory;
		String platform = System.getProperty("microedition.platform");
		deviceName = platform == null ? "" : platform;
		String profiles = System.getProperty("microedition.profiles");
		String configuration = System.getProperty("microedition.configuration");
		// trim drops the joining space when one property is missing. With both missing, deviceInfo
		// is "".
		deviceInfo = new StringBuffer().append(profiles == null ? "" : profiles).append(' ')
				.append(configuration == null ? "" : configuration).toString().trim();
		// Descriptor values replace the defaults only where the descriptor has them.
		String name = getAppProperty("MIDlet-Name");
		if (name != null) {
			appName = name;
		}
		String appVersion = getAppProperty("MIDlet-Version");
		if (appVersion != null) {
			clientVersion = appVersion;
		}
	}

	protected void startApp() {
		paused = false;
		// startApp comes again after every pause. The canvas and its loop are built only the first
		// time, so a resume never starts a second loop.
		if (this.canvas == null) {
			this.canvas = new game2.GameCanvas();
			javax.microedition.lcdui.Display.getDisplay(this).setCurrent(this.canvas);
			this.canvas.start();
		}
	}

	protected void pauseApp() {
		paused = true;
	}

	protected void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			// Only stops the loop. Leaving the program is stop()'s notifyDestroyed.
			this.canvas.stop();
		}
	}

	/** Ends the program. */
	public void stop() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Opens a resource of the jar by its path, or gives null where there is none. */
	public static DataInputStream openResource(String path) {
		InputStream in = GameMidlet.class.getResourceAsStream(path);
		return in == null ? null : new DataInputStream(in);
	}

	/** Hands a link to the phone, which opens it in its browser. */
	public static void openLink(String url) {
		try {
			// A refused or failed request is only printed. The game carries on.
			launcher.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Replaces the record store of that name with one record holding data. */
	public static void saveRMS(String name, byte[] data) {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			// Record ids in a store start at 1, so record 1 is the one the first save added. Every
			// later save overwrites it.
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(store);
		}
	}

	/** The record saved under that name, or null where nothing was saved. */
	public static byte[] loadRMS(String name) {
		RecordStore store = null;
		try {
			// With false a missing store is not created. The exception it throws gives null.
			store = RecordStore.openRecordStore(name, false);
			// The record is read before the finally closes the store.
			return store.getNumRecords() > 0 ? store.getRecord(1) : null;
		} catch (Exception e) {
			return null;
		} finally {
			close(store);
		}
	}

	/** Saves the shorts one after the other, two bytes each. */
	public static void saveRmsWithShortArr(String name, short[] values) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			// Each short becomes two bytes, high byte first: 258 is saved as 1, 2. An empty array
			// saves a record of no bytes.
			for (int i = 0; i < values.length; i++) {
				out.writeShort(values[i]);
			}
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Saves even after an IOException, with whatever was written before it.
		saveRMS(name, bytes.toByteArray());
	}

	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}
}
