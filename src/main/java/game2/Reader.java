package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * One entry of a data table the server sends an entry at a time (MonsterEvents.handleEffectUpdate,
 * action 1): seven values keyed in rankTable by the entry's id as a decimal string. An entry put
 * in the table unloaded is filled once, the first time its data arrives: the data is read into a
 * fresh Reader and its values are copied into the entry, which is then marked loaded.
 *
 * The data: seven shorts, minRank, maxRank, bonusRank, step, cap, offset and multiplier, in that
 * order.
 */
public final class Reader {

	/** The entries by decimal id. */
	public static Hashtable rankTable = new Hashtable();

	public short minRank;
	public short maxRank;
	public short bonusRank;
	public short step;
	public short cap;
	public short offset;
	public short multiplier;
	/** Set once the entry's data has been applied. */
	public boolean loaded;

	/** Reads the seven values from the entry's data; data that is short or null throws. */
	public final void load(byte[] data) throws IOException {
		// The reads must keep this order, because moving one would shift every field after it.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// A short array throws EOFException partway through, and the fields read before that keep
		// their new values.
		this.minRank = in.readShort();
		this.maxRank = in.readShort();
		this.bonusRank = in.readShort();
		this.step = in.readShort();
		this.cap = in.readShort();
		this.offset = in.readShort();
		this.multiplier = in.readShort();
		in.close();
	}
}
