/*
 * Keeps a shared static list of timed effect entries, each holding an effect id, start time,
 * duration, text label, expiry flag and an optional item whose icon is drawn. add appends entries,
 * and expire, setSource and setDuration change every entry with a matching effect id. drawEntries
 * draws the list in 16 by 16 cells and removes finished entries in the same pass. clears nulls the
 * list, so any call that touches it needs cinitclone to run first.
 */
package game2;

public final class BuffTimer {
	
	static {
		Static.regClass(88);
		cinitclone();
	}
	public static short slotThreeId;
	public static short slotTwoId;
	public static short slotOneId;
	public static ObjectList entries;
	private static int cellWidth;
	private static int cellHeight;
	private short effectId;
	private long startTime;
	private int duration;
	private String label;
	/**
	 * Set by expire; the entry stays in the list until the next drawEntries pass removes it.
	 */
	private boolean expired;
	private InventoryItem source;

	public static void add(short effectId, InventoryItem source, long startTime, int duration) {
		BuffTimer timer;
		(timer = new BuffTimer()).effectId = effectId;
		timer.startTime = startTime;
		timer.duration = duration;
		timer.label = "";
		timer.source = source;
		timer.expired = false;
		entries.add(timer);
	}

	public static void expire(short effectId) {
		for(int index = 0; index < entries.size(); ++index) {
			BuffTimer timer = null;
			if((timer = (BuffTimer)entries.get(index)) != null && timer.effectId == effectId) {
				timer.expired = true;
			}
		}

	}

	public static void setSource(short effectId, InventoryItem source) {
		for(int index = 0; index < entries.size(); ++index) {
			BuffTimer timer = null;
			if((timer = (BuffTimer)entries.get(index)) != null && timer.effectId == effectId) {
				timer.source = source;
			}
		}

	}

	public static void setDuration(short effectId, int duration) {
		for(int index = 0; index < entries.size(); ++index) {
			BuffTimer timer = null;
			if((timer = (BuffTimer)entries.get(index)) != null && timer.effectId == effectId) {
				timer.duration = duration;
				// Restarts the countdown from the current frame time, so the new duration counts
				// from now and not from the original start.
				timer.startTime = GameCanvas.frameTimeMillis;
			}
		}

	}

	public static void drawEntries(Canvas2 canvas, int x, int y) {
		if(entries.size() > 0) {
			for(int index = 0; index < entries.size(); ++index) {
				BuffTimer timer = (BuffTimer)entries.get(index);
				if(timer.duration != -1) {
					timer.label = MathUtils.formatRemaining(timer.startTime, timer.duration, false);
				}

				boolean remove = false;
				if(timer.expired) {
					remove = true;
				}

				// a duration of -1 means the entry never runs out
				if(timer.duration != -1 && !timer.label.equals("") || timer.duration == -1) {
					// Position uses the current list index, so later cells shift left after a
					// removal; with x = 10, index 2 lands at 10 + 2 * 17 = 44.
					int cellX = x + index * (cellWidth + 1);
					canvas.setColor(-8948105);
					canvas.fillRect(cellX, y, cellWidth, cellHeight);
					if(timer.source != null) {
						timer.source.draw(canvas, cellX, y, cellWidth, true, true);
					}

					if(!timer.label.equals("")) {
						Font.defaultFont.drawString(canvas, timer.label, cellX + cellWidth / 2, y + cellHeight, 2);
					}
				} else {
					remove = true;
				}

				if(remove) {
					entries.remove(timer);
					// Steps back so the entry that slid into this index is not skipped.
					--index;
				}
			}
		}

	}

	public static void cinitclone() {
		slotThreeId = -3;
		slotTwoId = -2;
		slotOneId = -1;
		entries = new ObjectList((byte)0);
		cellWidth = 16;
		cellHeight = 16;
	}

	public static void clears() {
		slotThreeId = 0;
		slotTwoId = 0;
		slotOneId = 0;
		entries = null;
		cellWidth = 0;
		cellHeight = 0;
	}
}
