package game2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * One message of the server connection: an opcode byte and its payload. A packet the server
 * sent is read field by field, in wire order, through stream(); a packet the client sends is
 * filled through getOutput() (see NetMessage) and written by ServerConnection from getPayload().
 */
public final class Packet {
	public byte opcode;
	private byte[] payload;
	private ByteArrayOutputStream written;
	private DataOutputStream output;
	private DataInputStream input;

	/** An outgoing packet, empty until its fields are written through getOutput(). */
	public Packet(byte opcode) {
		// For an outgoing packet payload stays null and input is never set, so stream() returns
		// null.
		this.opcode = opcode;
		this.written = new ByteArrayOutputStream();
		this.output = new DataOutputStream(this.written);
	}

	/** A packet read from the server. */
	public Packet(byte opcode, byte[] payload) {
		this.opcode = opcode;
		this.payload = payload;
		// For an incoming packet output is null, so getOutput() returns null.
		this.input = new DataInputStream(new ByteArrayInputStream(payload));
	}

	/** Reads the payload; every handler reading this packet shares its position. */
	public final DataInputStream stream() {
		return this.input;
	}

	public final DataOutputStream getOutput() {
		return this.output;
	}

	/** The payload: the bytes written so far, or those the server sent. */
	public final byte[] getPayload() {
		// Only outgoing packets set written, so its presence decides the source; toByteArray makes
		// a new copy on each call.
		if (this.written != null) {
			return this.written.toByteArray();
		}

		return this.payload;
	}
}
