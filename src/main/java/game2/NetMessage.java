package game2;

import java.io.IOException;

/**
 * Base of MessageSender: makes the packet a request goes out in and hands it to the connection's
 * send queue. A request is one of three kinds, told apart on the wire by the opcode (the table
 * is in TickManager): create(op) makes a packet whose opcode is op itself; startPacket(request)
 * a system request, opcode SYSTEM, and createBuffered(request) a game request, opcode GAME,
 * each with the request as the first payload byte. The three number their requests apart
 * (6 is one request made by create and another made by startPacket).
 */
public class NetMessage {
	private static final byte SYSTEM = 120;
	private static final byte GAME = 121;
	/** The request being filled, sent by send(). */
	protected Packet currentMessage;

	public static Packet create(byte opcode) {
		return new Packet(opcode);
	}

	public static Packet createBuffered(byte request) {
		return withRequest(GAME, request);
	}

	public final void startPacket(byte request) {
		this.currentMessage = withRequest(SYSTEM, request);
	}

	private static Packet withRequest(byte opcode, byte request) {
		Packet packet = new Packet(opcode);

		try {
			// The request byte goes first so requests under one opcode can be told apart. If the
			// write throws, it is logged and the packet is returned without the byte.
			packet.getOutput().writeByte(request);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return packet;
	}

	/** Queues the request for the connection's sending thread. */
	public final void send() {
		ServerConnection.getInstance().enqueue(this.currentMessage);
		// Cleared after queueing, so each startPacket is sent only once.
		this.currentMessage = null;
	}
}
