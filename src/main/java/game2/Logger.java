package game2;

import game2.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The client's saved data: the login (record "MAIN_user_pass") and the data tables the server
 * sends with their versions (records "MAIN_" + name). Tables and versions are held back while the
 * login runs and written out by reset once the player is in the world.
 */
public final class Logger {

	/** Records logged and not yet written, by name. */
	private static Hashtable pending = new Hashtable();

	/** Saves the login: user name, password and login mode. */
	public static void save(String name, String password, byte mode) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeUTF(name);
			out.writeUTF(password);
			// load reads the name, the password and then the mode, so both methods must keep this
			// field order or older saves read wrong.
			out.writeByte(mode);
			out.close();
			GameMidlet.saveRMS("MAIN_user_pass", bytes.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Puts the saved login into GameMenu; without one, GameMenu keeps what it has. */
	public static void load() {
		byte[] data = GameMidlet.loadRMS("MAIN_user_pass");
		if (data == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			GameMenu.savedName = in.readUTF();
			GameMenu.savedPassword = in.readUTF();
			// A record that ends early throws here, and the fields read before the failure stay
			// set in GameMenu.
			GameMenu.loginMode = in.readByte();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Keeps the version of a data table, to be saved under name. */
	public static void log(short version, String name) {
		// Two bytes, high byte first. For example, version 258 is stored as {1, 2}. Only the low
		// 16 bits are kept.
		log(new byte[] {(byte) (version >> 8), (byte) version}, name);
	}

	/** Keeps the bytes of a data table as received, to be saved under name. */
	public static void log(byte[] data, String name) {
		// A later log under the same name replaces the earlier one before reset writes it.
		pending.put(name, data);
	}

	/** Writes every record kept since the last call and forgets them. */
	public static void reset() {
		Enumeration names = pending.keys();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			GameMidlet.saveRMS(new StringBuffer("MAIN_").append(name).toString(), (byte[]) pending.get(name));
		}
		// Clearing happens only after the loop, so no kept record is dropped before it is written.
		pending.clear();
	}

	/** The data saved under name, as a stream, or null where none was saved. */
	public static DataInputStream text(String name) {
		// Kept records are checked first, so a table logged during the login is readable before
		// reset writes it.
		byte[] data = (byte[]) pending.get(name);
		if (data == null) {
			data = GameMidlet.loadRMS(new StringBuffer("MAIN_").append(name).toString());
		}
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}
}
