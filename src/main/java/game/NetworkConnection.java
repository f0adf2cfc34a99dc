/*
 * Holds one shared connection that writes framed packets to a data stream and reads framed packets
 * back, optionally XOR-ciphering every byte with a key array. connect clears the send queue and
 * starts a worker thread running ConnectTask. Outgoing packets wait in the SendQueue and are
 * written by writePacket. Separate incoming and outgoing key positions keep each direction in step
 * with its peer. closeAll drops the key and resets both positions, so a key must be set again
 * before ciphered traffic resumes.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NetworkConnection {
    private static NetworkConnection instance;
    private DataOutputStream out;
    public DataInputStream in;
    public static PacketHandler loginHandler;
    private LinkChannel pending;
    public boolean connected;
    public boolean ready;
    /**
     * The queue is built with this connection, and connect empties its waiting packets before each
     * new attempt.
     */
    private final SendQueue queue = new SendQueue(this);
    private Thread worker;
    public Thread socket;
    private int written;
    public int received;
    /**
     * connect sets this to false. While it is false, writePacket sends the command and length
     * unencoded, and readPacket leaves the payload undecoded.
     */
    boolean useCipher;
    public byte[] key = null;
    private byte keyIndexIn;
    private byte keyIndexOut;
    long lastTime;
    public static boolean debug;
    private static ItemList pool;
    public static int counter;
    int retries;

    static {
        Static.regClass(89);
        cinitclone();
    }

    public static NetworkConnection getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public static void setHandler(PacketHandler handler) {
        loginHandler = handler;
    }

    public final void connect(String host, int port) {
        // Does nothing while connected or ready is set, so a fresh attempt needs reset first,
        // which clears both flags.
        if (!this.connected && !this.ready) {
            SendQueue pendingQueue;
            if ((pendingQueue = this.queue).packets != null)
                pendingQueue.packets.removeAllElements();

            this.useCipher = false;
            this.pending = null;
            this.worker = new Thread(new ConnectTask(this, host, port));
            this.worker.start();
        }
    }

    /**
     * Does not touch the stream: it records activity and hands the packet to the handler from
     * setHandler, which must be set first.
     */
    public static void send(Packet packet) {
        GameScreen.markActivity();
        loginHandler.handle(packet);
    }

    public final void enqueue(Packet packet) {
        this.queue.packets.addElement(packet);
    }

    /**
     * Frame: one command byte, a two-byte big-endian length, then the payload; a 300-byte payload
     * gives length bytes 0x01 and 0x2C. With the cipher on, bytes are encoded in exactly the order
     * they are written, because each call advances the outgoing key position and the peer must
     * decode the same sequence.
     */
    private synchronized void writePacket(Packet packet) {
        byte[] data = packet.getData();

        try {
            int length;
            byte encoded;
            if (this.useCipher) {
                encoded = this.encodeByte(packet.command);
                this.out.writeByte(encoded);
            } else {
                this.out.writeByte(packet.command);
            }

            if (data != null) {
                length = data.length;
                if (this.useCipher) {
                    encoded = this.encodeByte((byte) (length >> 8));
                    this.out.writeByte(encoded);
                    encoded = this.encodeByte((byte) length);
                    this.out.writeByte(encoded);
                } else {
                    this.out.writeShort(length);
                }

                if (this.useCipher) {
                    for (int i = 0; i < data.length; ++i)
                        data[i] = this.encodeByte(data[i]);
                }

                this.out.write(data);
                this.written += 5 + data.length;
            } else {
                // A packet without data still sends a zero length, and encoding it keeps the key
                // position aligned with the peer.
                if (this.useCipher) {
                    this.out.writeByte(this.encodeByte((byte) 0));
                    this.out.writeByte(this.encodeByte((byte) 0));
                } else {
                    this.out.writeShort(0);
                }
                this.written += 5;
            }

            this.out.flush();
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
        }
    }

    // XOR with the key, advancing the incoming key position
    private byte decodeByte(byte value) {
        byte[] keyBytes = this.key;
        byte index = this.keyIndexIn;
        this.keyIndexIn = (byte) (index + 1);
        value = (byte) (keyBytes[index] & 0xff ^ value & 0xff);
        // After the last key byte the position wraps: with a three-byte key, positions run 0, 1,
        // 2, 0.
        if (this.keyIndexIn >= this.key.length)
            this.keyIndexIn %= this.key.length;

        return value;
    }

    // XOR with the key, advancing the outgoing key position
    private byte encodeByte(byte value) {
        byte[] keyBytes = this.key;
        byte index = this.keyIndexOut;
        this.keyIndexOut = (byte) (index + 1);
        value = (byte) (keyBytes[index] & 0xff ^ value & 0xff);
        // Same wrap rule as decodeByte, but on the outgoing position, so reads and writes never
        // disturb each other.
        if (this.keyIndexOut >= this.key.length)
            this.keyIndexOut %= this.key.length;

        return value;
    }

    public final void reset() {
        this.closeAll();
    }

    /**
     * Flags are cleared before the streams are closed. All steps share one try block, so an
     * exception from an earlier close leaves later fields unchanged.
     */
    private void closeAll() {
        this.key = null;
        this.keyIndexIn = 0;
        this.keyIndexOut = 0;

        try {
            this.connected = false;
            this.ready = false;
            if (this.pending != null) {
                this.pending.close();
                this.pending = null;
            }

            if (this.out != null) {
                this.out.close();
                this.out = null;
            }

            if (this.in != null) {
                this.in.close();
                this.in = null;
            }

            this.socket = null;
            // The worker is interrupted and dropped only while still alive; a finished worker
            // stays referenced until connect replaces it.
            if (this.worker != null && this.worker.isAlive()) {
                this.worker.interrupt();
                this.worker = null;
            }

            System.gc();
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }
    }

    /**
     * These static accessors let other classes in the package reach a given connection's private
     * channel, stream, queue, write, read, decode and close.
     */
    static LinkChannel getPending(NetworkConnection connection) {
        return connection.pending;
    }

    static void setPending(NetworkConnection connection, LinkChannel pending) {
        connection.pending = pending;
    }

    static void setOutput(NetworkConnection connection, DataOutputStream out) {
        connection.out = out;
    }

    static SendQueue getQueue(NetworkConnection connection) {
        return connection.queue;
    }

    static void flushPacket(NetworkConnection connection, Packet packet) {
        connection.writePacket(packet);
    }

    static void close(NetworkConnection connection) {
        connection.closeAll();
    }

    static byte decode(NetworkConnection connection, byte value) {
        return connection.decodeByte(value);
    }

    /**
     * Called after the command byte has been read; returns the rest of the frame as a Packet.
     * Decoded length bytes 0, 0, 1, 0 give a length of 256.
     */
    static Packet readPacket(NetworkConnection connection, byte command) throws IOException {
        // the payload length comes as four encoded bytes, high byte first
        int length = ((connection.decodeByte(connection.in.readByte()) & 255) << 24)
                | ((connection.decodeByte(connection.in.readByte()) & 255) << 16)
                | ((connection.decodeByte(connection.in.readByte()) & 255) << 8)
                | (connection.decodeByte(connection.in.readByte()) & 255);
        // A first decoded byte of 0x80 or more sets the sign bit; for example, 0x80, 0, 0, 0 gives
        // -2147483648, and the frame is refused.
        if (length < 0)
            throw new IOException("Invalid packet length: " + length);

        // the payload is collected as it arrives rather than allocated from the header up front
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
        // Chunks hold at most 8192 bytes; with length 0 the loop below never runs, and the payload
        // is empty.
        byte[] chunk = new byte[Math.min(length, 8192)];
        int count = 0;
        int offset = 0;

        // Stops once length bytes have arrived or read returns -1 at end of stream, in which case
        // the shorter payload is returned.
        while(count != -1 && offset < length) {
            count = connection.in.read(chunk, 0, Math.min(chunk.length, length - offset));
            if (count > 0) {
                buffer.write(chunk, 0, count);
                offset += count;
                connection.received += offset + 5;
                int total = instance.received + instance.written;
                // traffic text in Kb; built but never shown
                new StringBuffer(String.valueOf(total / 1024)).append(".").append(total % 1024 / 102).append("Kb");
            }
        }

        byte[] data = buffer.toByteArray();

        if (connection.useCipher) {
            // Payload decoding continues the incoming key position right after the four length
            // bytes.
            for(int i = 0; i < data.length; ++i)
                data[i] = connection.decodeByte(data[i]);
        }

        return new Packet(command, data);

    }

    public static void cinitclone() {
        // The single shared connection returned by getInstance; clears sets it back to null.
        instance = new NetworkConnection();
        pool = new ItemList((byte)0);
        counter = 0;
    }

    public static void clears() {
        instance = null;
        loginHandler = null;
        debug = false;
        pool = null;
        counter = 0;
    }
}
