/*
 * Feeds key codes and pointer events into the canvas entry points and checks GameCanvas's static
 * input queries. Input is kept in static state, so @Before clears it all; otherwise a key held in
 * one test would still read as held in the next.
 */
package game2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import game2.main.Emulator;

/** Keys and touches, as the phone hands them to the game's canvas. */
public class InputTest {

	private GameCanvas game;

	@Before
	public void game() throws Exception {
		this.game = Emulator.game();
		GameCanvas.clearAllInput();
	}

	@Test
	public void aKeyHoldsItsSlotUntilReleasedAndTheDigitsAreTheDirectionsToo() {
		// Key code -4 sets both direction 0 and held slot 6; releasing it clears both.
		this.game.leyPressed(-4);
		assertTrue(GameCanvas.isDirectionPressed(0));
		assertTrue(GameCanvas.isKeyHeld(6));
		this.game.leyReleased(-4);
		assertFalse(GameCanvas.isDirectionPressed(0));
		assertFalse(GameCanvas.isKeyHeld(6));

		this.game.leyPressed('8');
		assertTrue(GameCanvas.isDirectionPressed(3));
		assertFalse(GameCanvas.isDirectionPressed(1));
		// Pressing code 10 and releasing code -5 act on the same attack state: the press sets it
		// and the release clears it.
		this.game.leyPressed(10);
		assertTrue(GameCanvas.isAttackKeyHeld());
		this.game.leyReleased(-5);
		assertFalse(GameCanvas.isAttackKeyHeld());
		assertFalse(GameCanvas.isKeyHeld(99));

		// The '-' character holds slot 31 until it is released.
		this.game.leyPressed('-');
		assertTrue(GameCanvas.isKeyHeld(31));
		this.game.leyReleased('-');
		assertFalse(GameCanvas.isKeyHeld(31));
	}

	@Test
	public void clearingAKeysPressLeavesItHeldButDropsTheFingers() {
		this.game.leyPressed('2');
		this.game.pointerPressed(40, 40);
		// clearKeyDown leaves slot 22 held but clears the finger pressed at (40, 40), so the touch
		// query fails even though the point lies inside the area.
		GameCanvas.clearKeyDown(22);
		assertTrue(GameCanvas.isKeyHeld(22));
		assertFalse(GameCanvas.isTouchInArea(30, 30, 20, 20, 0));
		GameCanvas.clearKeyHeld(22);
		assertFalse(GameCanvas.isKeyHeld(22));
	}

	@Test
	public void aTapCountsInsideTheRectangleEdgesForOneFrameAndADragIsNoTap() {
		this.game.pointerPressed(100, 100);
		// The release at (110, 95) counts as inside the rectangle (90, 95, 20, 10): x = 90 + 20
		// sits on the right edge and y = 95 on the top edge, so the edges are included. Moving the
		// top to 96 leaves it out.
		this.game.pointerReleased(110, 95);
		assertTrue(GameCanvas.isTapInRect(90, 95, 20, 10));
		assertFalse(GameCanvas.isTapInRect(90, 96, 20, 10));
		// A single frame clears the tap.
		this.game.update();
		assertFalse(GameCanvas.isTapInRect(90, 95, 20, 10));

		this.game.pointerPressed(100, 100);
		// The finger moves 15 px before it is released, so the release counts as a drag and is no
		// tap even inside the rectangle.
		this.game.pointerMoved(100, 115);
		this.game.pointerReleased(100, 115);
		assertFalse(GameCanvas.isTapInRect(90, 90, 20, 30));
	}
}
