package game2.main;

import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

/** What MicroEmulator needs set up for the tests: record stores kept in memory. */
public final class Emulator implements MicroEmulator {

	private final RecordStoreManager stores = new MemoryRecordStoreManager();

	public static void start() {
		Emulator emulator = new Emulator();
		emulator.stores.init(emulator);
		MIDletBridge.setMicroEmulator(emulator);
	}

	public RecordStoreManager getRecordStoreManager() {
		return this.stores;
	}

	public Launcher getLauncher() {
		return null;
	}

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
		return 1;
	}

	public boolean platformRequest(String url) {
		return false;
	}
}
