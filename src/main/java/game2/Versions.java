package game2;

import game2.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The versions of the data tables the client keeps in the record store, one record "MAIN_" + name
 * each, as Logger.log writes them. GameCanvas loads them at start-up and hands each to
 * MessageSender, which compares them with the versions the server sends.
 */
public final class Versions {

	/** The version records the client keeps, by name. */
	private static final String[] NAMES = {"verdataItem", "verdataPotion", "verdataNameAttribute", "verdataSkill",
			"verdataMon", "verdataQuestItem", "vercharPart", "vertablemap", "verdataObjQuest", "verdataEff",
			"verdataSkill_default", "verdataSkill_passive", "verdatacharImage", "verdatamisc"};

	/** The stored record of each version loaded, by name. */
	private static Hashtable records;

	/** Empties the table of loaded versions. */
	public static void prepare() {
		records = new Hashtable();
	}

	/** Reads every version record there is into the table. */
	public static void load() {
		// load needs prepare to have run first, since it puts into records without a null check.
		for (int i = 0; i < NAMES.length; i++) {
			// Records are keyed "MAIN_" plus the name, as in MAIN_verdataItem.
			byte[] data = GameMidlet.loadRMS(new StringBuffer("MAIN_").append(NAMES[i]).toString());
			if (data != null) {
				records.put(NAMES[i], data);
			}
		}
	}

	/**
	 * The version saved under name, or -1 where none was saved, so that any version the server
	 * sends differs from it and the table is requested.
	 */
	public static short read(String name) {
		DataInputStream in = open(name);
		if (in == null) {
			return -1;
		}
		try {
			// Only the first two bytes are read, high byte first. A shorter record gives -1.
			return in.readShort();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * For the skill table, whose record holds the loading stage (a byte) before the version: puts
	 * the stage back into MessageSender.dataState and gives the version, or -1 where none was saved.
	 */
	public static short readAlt(String name) {
		DataInputStream in = open(name);
		if (in == null) {
			return -1;
		}
		try {
			byte stage = in.readByte();
			short version = in.readShort();
			// dataState is set only after both reads succeed, so a short record leaves it as it
			// was.
			MessageSender.dataState = stage;
			return version;
		} catch (Exception e) {
			return -1;
		}
	}

	private static DataInputStream open(String name) {
		// With no table prepared, every name counts as unsaved.
		byte[] data = records == null ? null : (byte[]) records.get(name);
		return data == null ? null : new DataInputStream(new ByteArrayInputStream(data));
	}
}
