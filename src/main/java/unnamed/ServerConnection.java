/*
 * Manages one shared server connection, created by cinitclone, that exchanges framed packets over
 * a byte stream. connect starts a worker thread running ConnectTask with this connection, and the
 * static package-level helpers let other classes reach the private transport, output stream,
 * queue, writer, reset and cipher. Outgoing frames are a type byte, a two-byte length and the
 * payload; readPacket reads an incoming frame's four-byte length and payload after the caller has
 * read its type byte. While encrypted is set, every byte passes through an XOR with cipherKey at
 * separate read and write positions, so both ends must process bytes in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

public final class ServerConnection {

    private static ServerConnection instance;
    private DataOutputStream output;
    public DataInputStream input;
    public static PacketHandler messageHandler;
    private Transport transport;
    public boolean connected;
    public boolean connecting;
    /**
     * Built with this connection; its packet vector is emptied on each connect.
     */
    private final PacketQueue queue = new PacketQueue(this);
    private Thread workerThread;
    public Thread monitorThread;
    private int bytesSent;
    public int bytesReceived;
    boolean encrypted;
    public byte[] cipherKey = null;
    /**
     * Positions into cipherKey for each direction; each advances by one per byte, and reset puts
     * both back to 0.
     */
    private byte readKeyIndex;
    private byte writeKeyIndex;
    long timestamp;
    public static boolean initialized;
    private static ObjectList pending;
    public static int sessionCount;
    int sequence;

    static {
        Static.regClass(89);
        cinitclone();
    }

    public static ServerConnection getInstance() {
        return instance;
    }

    public final boolean isConnected() {
        return this.connected;
    }

    public static void setMessageHandler(PacketHandler handler) {
        messageHandler = handler;
    }

    /**
     * Does nothing while already connected or connecting; otherwise drops queued packets, turns
     * encryption off and runs the connect task on a new thread.
     */
    public final void connect(String address, int port) {
        if (!this.connected && !this.connecting) {
            if (this.queue.packets != null) {
                this.queue.packets.removeAllElements();
            }
            this.encrypted = false;
            this.transport = null;
            this.workerThread = new Thread(new ConnectTask(this, address, port));
            this.workerThread.start();
        }
    }

    /**
     * Hands the packet to the static messageHandler instead of the socket, so setMessageHandler
     * must have run first.
     */
    public static void send(Packet packet) {
        GameScreen.isPaused();
        messageHandler.handle(packet);
    }

    public final void queuePacket(Packet packet) {
        this.queue.packets.addElement(packet);
    }

    /**
     * Synchronized so frames from different threads cannot interleave and the write position
     * advances in frame order. For example, type 7 with a 3-byte payload, unencrypted, writes 7,
     * then 0 and 3, then the three bytes; a null payload writes a length of 0.
     */
    private synchronized void writePacket(Packet packet) {
        byte[] data = packet.getPayload();
        try {
            if (this.encrypted) {
                byte encodedType = this.encryptByte(packet.type);
                this.output.writeByte(encodedType);
            } else {
                this.output.writeByte(packet.type);
            }
            if (data != null) {
                int length = data.length;
                if (this.encrypted) {
                    byte hi = this.encryptByte((byte) (length >> 8));
                    this.output.writeByte(hi);
                    byte lo = this.encryptByte((byte) length);
                    this.output.writeByte(lo);
                } else {
                    this.output.writeShort(length);
                }
                if (this.encrypted) {
                    // Payload bytes are encrypted after the type and length bytes, so the key
                    // position runs on through the whole frame.
                    for (int i = 0; i < data.length; i++) {
                        data[i] = this.encryptByte(data[i]);
                    }
                }
                this.output.write(data);
                this.bytesSent += 5 + data.length;
            } else {
                if (this.encrypted) {
                    this.output.writeByte(this.encryptByte((byte) 0));
                    this.output.writeByte(this.encryptByte((byte) 0));
                } else {
                    this.output.writeShort(0);
                }
                this.bytesSent += 5;
            }
            this.output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // XOR with the key, cycling the read-side index
    private byte decryptByte(byte b) {
        byte[] s = cipherKey;
        byte i = this.readKeyIndex;
        this.readKeyIndex = (byte) (i + 1);
        b = ((byte) (b & 0xff ^ s[i] & 0xff));
        // Wraps the position once it reaches the key length; a 4-byte key is used at positions 0,
        // 1, 2, 3, 0 and so on.
        if (this.readKeyIndex >= cipherKey.length) {
            this.readKeyIndex %= cipherKey.length;
        }
        return b;
    }

    // XOR with the key, cycling the write-side index
    private byte encryptByte(byte b) {
        byte[] s = cipherKey;
        byte i = this.writeKeyIndex;
        this.writeKeyIndex = (byte) (i + 1);
        b = ((byte) (b & 0xff ^ s[i] & 0xff));
        if (this.writeKeyIndex >= cipherKey.length) {
            this.writeKeyIndex %= cipherKey.length;
        }
        return b;
    }

    public final void disconnect() {
        reset();
    }

    /**
     * Clears the key and positions first, so a new session starts at key position 0, then closes
     * the transport and streams and interrupts a live worker thread.
     */
    private void reset() {
        this.cipherKey = null;
        this.readKeyIndex = 0;
        this.writeKeyIndex = 0;
        try {
            this.connected = false;
            this.connecting = false;
            if (this.transport != null) {
                this.transport.close();
                this.transport = null;
            }
            if (this.output != null) {
                this.output.close();
                this.output = null;
            }
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            this.monitorThread = null;
            if (this.workerThread != null && this.workerThread.isAlive()) {
                this.workerThread.interrupt();
                this.workerThread = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static package-level accessors give other classes in the package the private state and
     * methods of a given connection.
     */
    static Transport getTransport(ServerConnection c) {
        return c.transport;
    }

    static void setTransport(ServerConnection c, Transport t) {
        c.transport = t;
    }

    static void setOutput(ServerConnection c, DataOutputStream o) {
        c.output = o;
    }

    static PacketQueue getQueue(ServerConnection c) {
        return c.queue;
    }

    static void writeTo(ServerConnection c, Packet p) {
        c.writePacket(p);
    }

    static void resetConnection(ServerConnection c) {
        c.reset();
    }

    static byte decryptFor(ServerConnection c, byte b) {
        return c.decryptByte(b);
    }

    /**
     * The caller reads the frame's type byte and passes it in. Length bytes 0, 0, 1, 4 give 260.
     */
    static Packet readPacket(ServerConnection c, byte typeByte) throws IOException {
        ServerConnection self = c;
        // payload length: four big-endian bytes, each passed through the cipher when encryption is active
        int length = ((self.encrypted ? self.decryptByte(self.input.readByte()) : self.input.readByte()) & 255) << 24
                | ((self.encrypted ? self.decryptByte(self.input.readByte()) : self.input.readByte()) & 255) << 16
                | ((self.encrypted ? self.decryptByte(self.input.readByte()) : self.input.readByte()) & 255) << 8
                | (self.encrypted ? self.decryptByte(self.input.readByte()) : self.input.readByte()) & 255;
        // A first length byte of 128 or more makes the int negative, and such a frame is rejected.
        if (length < 0) {
            throw new IOException("Invalid packet length: " + length);
        }
        // the buffer grows as data arrives, so memory follows what was actually received
        byte[] payload = new byte[Math.min(length, 8192)];
        int result = 0;
        int totalRead = 0;
        // Stops at end of stream (-1) or once length bytes are in; a short stream leads to the
        // EOFException below.
        while (result != -1 && totalRead < length) {
            if (totalRead == payload.length) {
                // Doubles the buffer until it is over half the length, then jumps to the exact
                // length: for 20000 bytes, 8192 grows to 16384 and then to 20000.
                int newSize = payload.length > length / 2 ? length : payload.length * 2;
                byte[] grown = new byte[newSize];
                System.arraycopy(payload, 0, grown, 0, totalRead);
                payload = grown;
            }
            if ((result = self.input.read(payload, totalRead, payload.length - totalRead)) > 0) {
                totalRead += result;
                self.bytesReceived += totalRead + 5;
                int total = instance.bytesReceived + instance.bytesSent;
                int totalKb = total / 1024;
                int totalRem = total % 1024;
                new StringBuffer(String.valueOf(totalKb)).append(".").append(totalRem / 102).append("Kb");
            }
        }
        if (totalRead < length) {
            throw new EOFException();
        }
        // Decrypted only after the full payload arrives, continuing the read position from where
        // the length bytes left it.
        if (self.encrypted) {
            for (int i = 0; i < payload.length; i++) {
                payload[i] = self.decryptByte(payload[i]);
            }
        }
        return new Packet(typeByte, payload);
    }

    public static void cinitclone() {
        instance = new ServerConnection();
        pending = new ObjectList((byte) 0);
        sessionCount = 0;
    }

    public static void clears() {
        instance = null;
        messageHandler = null;
        initialized = false;
        pending = null;
        sessionCount = 0;
    }
}
