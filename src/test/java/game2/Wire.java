package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** What the server sends, for the tests: fields written in wire order, read back as a stream or a packet. */
final class Wire {

	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	/**
	 * Everything written through out collects in bytes. Each call to bytes() copies all of it, so
	 * one Wire can be read more than once.
	 */
	final DataOutputStream out = new DataOutputStream(this.bytes);

	byte[] bytes() {
		return this.bytes.toByteArray();
	}

	DataInputStream stream() {
		return new DataInputStream(new ByteArrayInputStream(bytes()));
	}

	Packet packet(int opcode) {
		// The opcode is narrowed to a byte. Values above 127 wrap, so 200 becomes -56.
		return new Packet((byte) opcode, bytes());
	}

	/** The player's own character (PLAYER_DATA), as EventCodes.readPlayerData reads it. */
	static Packet player(int id, String name, int classId) throws IOException {
		// WorldJobsTest reads level 12 back from this packet. Its id and class come from the
		// arguments.
		Wire wire = new Wire();
		DataOutputStream out = wire.out;
		out.writeInt(id);
		out.writeUTF(name);
		out.writeByte(classId);
		out.writeShort(120);
		out.writeShort(240);
		out.writeByte(0);
		for (int i = 0; i < 8; i++) {
			out.writeShort(0);
		}
		out.writeByte(0);
		for (int i = 0; i < 4; i++) {
			out.writeInt(100);
		}
		out.writeByte(5);
		out.writeShort(12);
		out.writeInt(0);
		out.writeByte(1);
		out.writeShort(1);
		out.writeShort(50);
		out.writeShort(50);
		out.writeByte(4);
		out.writeByte(4);
		return wire.packet(TickManager.PLAYER_DATA);
	}

	/** One skill group of the active skill table, with two ranks. */
	static void skillGroup(DataOutputStream out, String name, int firstRank) throws IOException {
		// Group id 110. The attack test expects 110 sent, not a rank id.
		out.writeShort(110);
		out.writeUTF(name);
		out.writeUTF("Chém một đường");
		out.writeShort(7);
		out.writeByte(2);
		out.writeByte(0);
		out.writeByte(1);
		out.writeShort(0);
		out.writeByte(2);
		for (int rank = 1; rank <= 2; rank++) {
			// Rank ids are firstRank plus 1 and plus 2, so 700 gives 701 and 702.
			out.writeShort(firstRank + rank);
			out.writeShort(rank * 10);
			out.writeShort(rank);
			out.writeShort(0);
			out.writeShort(1500);
			out.writeShort(0);
			out.writeByte(rank);
			out.writeShort(0);
			out.writeByte(1);
			out.writeShort(3);
			out.writeShort(20);
			out.writeShort(50);
			out.writeByte(1);
			out.writeByte(4);
			out.writeShort(12);
		}
	}
}
