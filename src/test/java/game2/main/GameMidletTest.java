package game2.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameMidletTest {

	@BeforeClass
	public static void recordStores() {
		Emulator.start();
	}

	@Test
	public void aSavedRecordReadsBackAndASecondSaveReplacesIt() {
		assertNull(GameMidlet.loadRMS("never_saved"));
		GameMidlet.saveRMS("MAIN_IndexServer", new byte[] { 2 });
		GameMidlet.saveRMS("MAIN_IndexServer", new byte[] { 3, 4 });
		assertArrayEquals(new byte[] { 3, 4 }, GameMidlet.loadRMS("MAIN_IndexServer"));
	}

	@Test
	public void shortsAreSavedTwoBytesEachHighByteFirst() {
		GameMidlet.saveRmsWithShortArr("PLAYER_AUTO_HPMP", new short[] { -1, 258 });
		assertArrayEquals(new byte[] { -1, -1, 1, 2 }, GameMidlet.loadRMS("PLAYER_AUTO_HPMP"));
	}
}
