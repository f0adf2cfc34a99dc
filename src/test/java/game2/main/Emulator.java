package game2.main;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import game2.GameCanvas;
import game2.ServerConnection;

/**
 * What the tests need set up: MicroEmulator's record stores kept in memory and its default device
 * with no window (as org.microemu.app.Headless makes it), for fonts, images and canvases; and the
 * game itself, made as GameMidlet makes it, with its server list pointed at loopback.
 */
public final class Emulator implements MicroEmulator, EmulatorContext {

	private final RecordStoreManager stores = new MemoryRecordStoreManager();

	private final DisplayComponent component = new NoUiDisplayComponent();

	private final InputMethod input = new J2SEInputMethod();

	private final DeviceDisplay display = new J2SEDeviceDisplay(this);

	private final FontManager fonts = new J2SEFontManager();

	/** Sets the emulator up once; record stores start empty. */
	public static synchronized void start() {
		start(0, 0);
	}

	/**
	 * As start, on a screen of that size, as the window's --resizableDevice gives it (360 by 640); 0 by 0 is the
	 * default device's screen.
	 */
	public static synchronized void start(int width, int height) {
		// The device is set once per run, so a later call with another size keeps the first
		// screen.
		if (DeviceFactory.getDevice() != null) {
			return;
		}
		Emulator emulator = new Emulator();
		emulator.stores.init(emulator);
		MIDletBridge.setMicroEmulator(emulator);
		try {
			DeviceFactory.setDevice(DeviceImpl.create(emulator, Emulator.class.getClassLoader(),
					"org/microemu/device/" + (width > 0 ? "resizable" : "default") + "/device.xml", J2SEDevice.class));
			if (width > 0) {
				((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
			}
		} catch (Exception e) {
			// Only the message is kept, not the cause.
			throw new IllegalStateException(e.toString());
		}
	}

	/** The server the game connected to at start: it sent a key of one zero byte, then nothing. */
	private static Socket quietServer;

	/** The game, made once and past its splash; the connect it then makes reaches a loopback server that stays quiet. */
	public static synchronized GameCanvas game() throws Exception {
		start();
		if (GameCanvas.instance == null) {
			// Port 0 takes any free port, and the game is pointed at it before the game is made.
			ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			serverAt(new int[] {server.getLocalPort()});
			GameCanvas game = new GameCanvas();
			// the splash shows for 50 frames, then the loading screen connects
			for (int i = 0; i <= 50; i++) {
				// The loop runs 51 frames: the 50 of the splash and the one in which the loading
				// screen connects.
				game.update();
			}
			// This blocks until the game connects; closing the listener afterwards refuses any
			// later connect.
			quietServer = server.accept();
			server.close();
			// One byte, then a four-byte length of 1, then that one key byte.
			new DataOutputStream(quietServer.getOutputStream()).write(new byte[] {40, 0, 0, 0, 1, 0});
			// This waits up to 500 × 10 ms = 5 s and then returns, connected or not.
			for (int i = 0; i < 500 && !ServerConnection.getInstance().isConnected(); i++) {
				Thread.sleep(10);
			}
		}
		return GameCanvas.instance;
	}

	/** A loopback port no one listens on. */
	public static int closedPort() throws IOException {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		// The port is free once the socket is closed, and it is returned as it was bound.
		return socket.getLocalPort();
	}

	/** Points the game's server list at those loopback ports, through the game2.server setting. */
	public static void serverAt(int[] ports) {
		StringBuffer setting = new StringBuffer();
		for (int i = 0; i < ports.length; i++) {
			// For example, ports {5000, 5001} give "localhost:5000,localhost:5001".
			setting.append(i == 0 ? "" : ",").append("localhost:").append(ports[i]);
		}
		System.setProperty("game2.server", setting.toString());
		// This reads the property just set, so it must come after it.
		GameCanvas.useServerSetting();
	}

	public RecordStoreManager getRecordStoreManager() {
		return this.stores;
	}

	public Launcher getLauncher() {
		return null;
	}

	/**
	 * Every application property is absent.
	 */
	public String getAppProperty(String key) {
		return null;
	}

	public InputStream getResourceAsStream(String name) {
		return Emulator.class.getResourceAsStream(name);
	}

	public void notifyDestroyed(MIDletContext context) {
	}

	public void destroyMIDletContext(MIDletContext context) {
	}

	public int checkPermission(String permission) {
		// 1 grants every permission.
		return 1;
	}

	public boolean platformRequest(String url) {
		return false;
	}

	public DisplayComponent getDisplayComponent() {
		return this.component;
	}

	public InputMethod getDeviceInputMethod() {
		return this.input;
	}

	public DeviceDisplay getDeviceDisplay() {
		return this.display;
	}

	public FontManager getDeviceFontManager() {
		return this.fonts;
	}
}
