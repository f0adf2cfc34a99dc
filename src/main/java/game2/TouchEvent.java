package game2;

/**
 * One sample of a moving pointer: where pointer slot pointer was (GameCanvas.touchX and touchY)
 * and when. GameCanvas.pointerMoved keeps the last four.
 */
public final class TouchEvent {

	public final byte pointer;
	public final int x;
	public final int y;
	public final long time;

	public TouchEvent(byte pointer) {
		this.pointer = pointer;
		// The position is read when the sample is made, and pointer must index touchX and touchY.
		this.x = GameCanvas.touchX[pointer];
		this.y = GameCanvas.touchY[pointer];
		this.time = System.currentTimeMillis();
	}
}
