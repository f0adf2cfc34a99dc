/*
 * Drives the client through start, connection, login, character making, server choice and leaving,
 * against stub.GameServer run on a loopback port inside this JVM. Frames are pumped by until()
 * with short sleeps so that socket traffic can arrive between them, and messages are read from the
 * MessageBox overlay. Every test starts and ends disconnected with the overlay and dialog cleared,
 * so that static screen state does not leak between tests.
 */
package game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import game2.main.Emulator;
import game2.main.GameMidlet;

/** The start and the login, from the splash to the world, against the stand-in server (stubs/) as the peer. */
public class StartTest {

	/**
	 * The port is static so one server thread serves every test in the class; 0 means that thread
	 * has not been started yet.
	 */
	private static int port;

	private GameCanvas game;

	@Before
	public void standIn() throws Exception {
		this.game = Emulator.game();
		if (port == 0) {
			// Binding to port 0 picks a free port, which is closed again and handed to the server.
			ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
			port = free.getLocalPort();
			free.close();
			Thread server = new Thread(() -> {
				try {
					stub.GameServer.main(new String[] {String.valueOf(port)});
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// As a daemon, the server thread does not keep the JVM alive after the tests.
			server.setDaemon(true);
			server.start();
			// The 200 ms give the server time to bind before the first connect.
			Thread.sleep(200);
		}
		ServerConnection.getInstance().disconnect();
		// Only one server is listed, so index 0 points at it.
		Emulator.serverAt(new int[] {port});
		GameCanvas.serverIndex = 0;
		GameCanvas.overlay = null;
		GameCanvas.dialogScreen = null;
	}

	@After
	public void close() {
		ServerConnection.getInstance().disconnect();
		GameCanvas.overlay = null;
		GameCanvas.dialogScreen = null;
	}

	/** Runs frames until the condition holds, at most five seconds. */
	private void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 1000 frames, 5 ms apart; it returns without failing, so callers assert on their
		// own afterwards.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			this.game.update();
			Thread.sleep(5);
		}
	}

	/** The login menu after the loading screen has connected to the stand-in and checked the data. */
	private void atTheMenu(String name, String password) throws InterruptedException {
		// Entering battleScreen starts the connection: the first wait is for the connection, the
		// second for the menu that follows.
		GameCanvas.battleScreen.onEnter((GameScreen2) null);
		until(() -> GameMenu.connected);
		until(() -> GameCanvas.currentScreen == GameCanvas.gameMenu);
		GameCanvas.gameMenu.userField.setText(name);
		GameCanvas.gameMenu.passField.setText(password);
		// the account form's OK
		GameCanvas.gameMenu.onRelease(2, 0);
	}

	private static String shown() {
		String[] lines = ((MessageBox) GameCanvas.overlay).lines;
		// A box with no lines gives "" so comparisons with it do not throw.
		return lines.length == 0 ? "" : lines[0];
	}

	@Test
	public void theGameStartsOnItsSplashThenChecksItsDataAndOpensTheMenu() throws Exception {
		this.game = new GameCanvas();
		// A fresh GameCanvas begins on the splash, then moves to battleScreen and then to
		// gameMenu.
		assertTrue(GameCanvas.currentScreen instanceof SplashScreen);
		until(() -> GameCanvas.currentScreen == GameCanvas.battleScreen);
		until(() -> GameCanvas.currentScreen == GameCanvas.gameMenu);
		assertSame(GameCanvas.gameMenu, GameCanvas.currentScreen);
		assertTrue(GameMenu.connected);
	}

	@Test
	public void playNowOnTheFirstPressMakesAGuestWhoseCharacterIsStillToBeMade() throws Exception {
		atTheMenu("", "");
		// savedName is cleared so that button 0 creates a guest.
		GameMenu.savedName = "";
		GameCanvas.gameMenu.onRelease(0, 0);
		assertEquals(Ids.loggingIn, shown());
		until(() -> GameCanvas.currentScreen == GameCanvas.stageScreen);
		assertSame(GameCanvas.stageScreen, GameCanvas.currentScreen);
		// The server fills in and saves the guest's name once the account is made.
		assertTrue(GameMenu.savedName.length() > 0);
	}

	@Test
	public void aWrongPasswordIsToldOnTheMenuAndTheRightOneEntersTheWorld() throws Exception {
		atTheMenu("tester", "sai");
		GameCanvas.gameMenu.onRelease(1, 0);
		// This waits for the overlay to show anything other than the logging-in text.
		until(() -> GameCanvas.overlay != null && !Ids.loggingIn.equals(shown()));
		assertEquals(Ids.wrongPassword, shown());
		assertSame(GameCanvas.gameMenu, GameCanvas.currentScreen);

		GameCanvas.overlay = null;
		// The second login uses the password this server accepts for tester.
		GameCanvas.gameMenu.passField.setText("123456");
		GameCanvas.gameMenu.onRelease(1, 0);
		until(() -> GameCanvas.currentScreen == GameCanvas.world);
		assertSame(GameCanvas.world, GameCanvas.currentScreen);
		assertEquals("tester", Effects.player.displayName);
	}

	@Test
	public void continueAfterARestartLogsTheSavedAccountIn() throws Exception {
		// Logger.save writes the account before the new GameCanvas loads it into continueItem.
		Logger.save("tester", "123456", (byte) 1);
		this.game = new GameCanvas();
		until(() -> GameCanvas.currentScreen == GameCanvas.gameMenu);
		assertEquals("tester", GameCanvas.gameMenu.continueItem.label);
		GameCanvas.gameMenu.continueItem.press();
		until(() -> GameCanvas.currentScreen == GameCanvas.world);
		assertSame(GameCanvas.world, GameCanvas.currentScreen);
	}

	@Test
	public void theIdFormTheServerOpensSendsItsFieldsAndCloses() throws Exception {
		// a guest account, made with play now, then logged in by its name
		atTheMenu("", "");
		GameMenu.savedName = "";
		GameCanvas.gameMenu.onRelease(0, 0);
		until(() -> GameCanvas.currentScreen == GameCanvas.stageScreen);
		// The guest's saved name and password are kept so the account can log in again after the
		// disconnect.
		String guest = GameMenu.savedName;
		String password = GameMenu.savedPassword;
		ServerConnection.getInstance().disconnect();
		atTheMenu(guest, password);
		GameCanvas.gameMenu.onRelease(1, 0);
		until(() -> GameCanvas.dialogScreen != null);
		assertTrue(GameCanvas.dialogScreen instanceof Hero);
		Hero form = (Hero) GameCanvas.dialogScreen;
		// Button 17 sends the form and sets dialogScreen to null on the spot.
		form.onRelease(17, 0);
		assertNull(GameCanvas.dialogScreen);
		// registered, the server hands the account back and the client logs in with it
		until(() -> GameCanvas.currentScreen == GameCanvas.stageScreen);
		assertSame(GameCanvas.stageScreen, GameCanvas.currentScreen);
	}

	@Test
	public void theServerPickedOnTheMenuIsTheOneLoggedInTo() throws Exception {
		ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		try {
			// The second entry is this socket, which only receives a connection if index 1 is
			// picked.
			Emulator.serverAt(new int[] {port, other.getLocalPort()});
			GameCanvas.gameMenu.buildLevelButtons();
			GameCanvas.gameMenu.onEnter();
			for (int i = 0; i < 3; i++) {
				// Three -2 presses and then -5, each with a frame, open the server picker.
				this.game.leyPressed(-2);
				this.game.update();
				this.game.leyReleased(-2);
			}
			this.game.leyPressed(-5);
			this.game.update();
			this.game.leyReleased(-5);
			// the picker is open: the right arrow picks the next server
			this.game.leyPressed(-4);
			this.game.update();
			this.game.leyReleased(-4);
			assertEquals(1, GameCanvas.serverIndex);
			GameCanvas.gameMenu.onRelease(2, 0);
			GameCanvas.gameMenu.onRelease(1, 0);
			other.setSoTimeout(5000);
			// accept throws after five seconds if the login connected anywhere else.
			Socket accepted = other.accept();
			accepted.close();
		} finally {
			other.close();
		}
	}

	@Test
	public void leavingTheWorldGoesBackToTheMenuAndContinueComesBackIn() throws Exception {
		atTheMenu("tester", "123456");
		GameCanvas.gameMenu.onRelease(1, 0);
		until(() -> GameCanvas.currentScreen == GameCanvas.world);
		// Button 4 of the world drops the connection and shows the menu.
		GameCanvas.world.onRelease(4, 0);
		assertSame(GameCanvas.gameMenu, GameCanvas.currentScreen);
		assertFalse(ServerConnection.getInstance().isConnected());
		// Button 1 logs in again from the menu.
		GameCanvas.gameMenu.onRelease(1, 0);
		until(() -> GameCanvas.currentScreen == GameCanvas.world);
		assertSame(GameCanvas.world, GameCanvas.currentScreen);
	}

	@Test
	public void infoShowsTheGamesNameAndVersion() {
		GameCanvas.gameMenu.onRelease(8, 0);
		assertTrue(GameCanvas.overlay instanceof InfoScreen);
		// The first line of the info box ends with clientVersion.
		assertTrue(shown().endsWith(GameMidlet.clientVersion));
	}
}
