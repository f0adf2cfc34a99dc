/*
 * Runs a timed crossing scene: a board carrying the player and a few copied passengers drifts
 * right across animated water while a countdown runs. enter lays out the water rows and picks
 * passengers. update moves the board by elapsed time and sends flag 1 through MessageSender once
 * time runs out. markFinished switches to the finished state, which speeds the board off screen.
 * Images are static and loaded lazily by the first draw that finds them missing, so they appear
 * one frame later and persist until clearStatics; duration is in seconds.
 */
package game2;

import game2.main.Display;

public final class GameScreen extends GameScreen2 {

	public static Config player;

	public static int duration;

	public static int level;

	public static Animation boardImage;

	public static Animation boardFrame;

	private static Animation slotTile;

	private static Animation iconImage;

	private int barX;

	private int barY;

	private int stepDistance;

	private String timerText = "";

	private int frameCounter;

	private int bobOffset;

	private int rowY;

	private int rowCount;

	private int rowsPerLine;

	private boolean finished;

	private Button titleText;

	private long nextSpeak;

	private long lastTick;

	private ObjectList members = new ObjectList((byte) 0);

	private long startTime;

	private long endTime;

	private int minSeconds = 2;

	/**
	 * Draw offsets from the board origin: entry 3 is the player's seat, and each passenger uses
	 * the entry matching its index in members.
	 */
	private int[][] slotOffsets = { { 10, -10 }, { -10, -10 }, { -30, -10 }, { 35, -17 } };

	static {
		Static.regClass(43);
		initStatics();
	}

	public final void enter() {
		if (GameScreen.player != null) {
			GameScreen.player.facing = MathUtils.nextInt(10) % 2 == 0 ? 0 : 2;
		}
		this.finished = false;
		GameCanvas.tileMap.loadItemMap(29, -1, (byte) 0);
		super.camera.setPosition(0, 60);
		Hud2.open(18, 80);
		// Milliseconds per pixel of travel, so the board covers the screen width over the whole
		// duration: 60 s on a 240 px screen gives 250 ms per pixel.
		this.stepDistance = GameScreen.duration * 1000 / Display.screenWidth;
		this.rowsPerLine = 4;
		this.rowY = Display.screenHeight - this.rowsPerLine * TileMap.tileSize;
		// The column count rounds up so a partial tile covers the right edge: 240/16 gives 15,
		// while 250/16 gives 15 plus 1.
		this.rowCount = Display.screenWidth / TileMap.tileSize + (Display.screenWidth % TileMap.tileSize > 0 ? 1 : 0);
		this.barX = 0;
		this.barY = this.rowY + 10;
		String title = Ids.fastTravel;
		if (GameScreen.level > 0) {
			title = new StringBuffer().append(Ids.fastTravel).append(" ").append(GameScreen.level).append(" ").append(Ids.timesSuffix).toString();
		}
		this.titleText = new Button(title, 1, this);
		super.thirdWidget = this.titleText;
		this.fillSlots(Effects.worldObjects);
		this.onEnter();
		// The first speech comes 10 to 16 seconds after entering. startTime and lastTick share one
		// clock reading, so the timer and the travel start together.
		this.nextSpeak = System.currentTimeMillis() + MathUtils.randomRange(10000, 16000);
		this.startTime = this.lastTick = System.currentTimeMillis();
		this.endTime = System.currentTimeMillis() + GameScreen.duration * 1000;
	}

	// copies a few eligible mobs onto the board as passengers
	private void fillSlots(ObjectList slots) {
		if (slots.size() > 0) {
			int count;
			// The count is capped at one less than the list size, so 3 world objects yield at most
			// 2 passengers and a single object yields none.
			if ((count = MathUtils.randomRange(2, 4)) > slots.size() - 1) {
				count = slots.size() - 1;
			}
			this.members = new ObjectList();
			for (int index = 0; index < slots.size(); index++) {
				if (this.members.size() < count) {
					Mob mob;
					// Only non-null, non-local mobs of mobType 0 qualify; the loop keeps scanning
					// past ineligible entries until count is reached.
					if ((mob = (Mob) slots.get(index)) != null && !mob.local && mob.mobType == 0) {
						Mob actor;
						(actor = new Actor(-10017, "", (byte) 0, (byte) 0, 0, 0)).setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
						Mob.attach("", actor, mob);
						actor.facing = MathUtils.nextInt(10) % 2 == 0 ? 0 : 2;
						actor.visible = false;
						this.members.add(actor);
					}
				}
			}
		}
	}

	public final void draw(Canvas2 graphics) {
		graphics.translate(-super.camera.x, -super.camera.y);
		Hud2.paintBackground(graphics);
		GameCanvas.resetClip(graphics);
		if (!this.finished) {
			Font.defaultFont.drawString(graphics, this.timerText, Display.screenCenterX, Display.screenCenterY, 2);
		}
		if (GameScreen.slotTile != null && GameScreen.slotTile.image != null) {
			for (int column = 0; column < this.rowCount; column++) {
				// Water frames alternate every 4 ticks: frames 0 and 1 for the top row, and 2 and
				// 3 for the rows below it.
				GameScreen.slotTile.drawFrame(this.frameCounter / 4 % 2 == 0 ? 0 : 1, 0 + column * TileMap.tileSize, this.rowY, 0, graphics);
				for (int row = 0; row < this.rowsPerLine - 1; row++) {
					GameScreen.slotTile.drawFrame(this.frameCounter / 4 % 2 == 0 ? 2 : 3, 0 + column * TileMap.tileSize, this.rowY + (row + 1) * TileMap.tileSize, 0, graphics);
				}
			}
		} else {
			GameScreen.slotTile = new Animation(TileMap.loadWaterImage(6), 16, 16);
		}
		if (GameScreen.boardImage != null && GameScreen.boardImage.image != null) {
			int boardY = this.barY + this.bobOffset;
			// Board frame 0 is drawn before the riders and frame 1 after them, so the riders sit
			// between the two board layers.
			GameScreen.boardImage.draw(0, this.barX, boardY, 0, 33, graphics);
			if (GameScreen.boardFrame != null && GameScreen.boardFrame.image != null) {
				// The frame sprite sits 37 px above the board and cycles on the global frame
				// counter every 3 ticks.
				GameScreen.boardFrame.draw(GameCanvas.frameCounter / 3 % GameScreen.boardFrame.frameCount, this.barX, boardY - 37, 0, 33, graphics);
			} else {
				GameScreen.boardFrame = Hud.loadSprite("/misc/", "boad1", 2);
			}
			if (GameScreen.player != null) {
				GameScreen.player.drawSprite(graphics, this.barX + this.slotOffsets[3][0], boardY + this.slotOffsets[3][1], GameScreen.player.facing, false, false);
				if (GameScreen.player.pet != null && GameScreen.player.pet.image != null) {
					GameScreen.player.pet.draw(graphics);
				}
			}
			for (int index = 0; index < this.members.size(); index++) {
				Mob mob;
				if ((mob = (Mob) this.members.get(index)) != null) {
					mob.drawSprite(graphics, this.barX + this.slotOffsets[index][0], boardY + this.slotOffsets[index][1], mob.facing, false, false);
				}
			}
			GameScreen.boardImage.draw(1, this.barX, boardY, 0, 33, graphics);
		} else {
			GameScreen.boardImage = Hud.loadSprite("/misc/", "boad", 2);
		}
		if (GameScreen.iconImage != null && GameScreen.iconImage.image != null) {
			for (int index = 0; index < 4; index++) {
				int frame = this.frameCounter / 4 % GameScreen.iconImage.frameCount;
				if (this.finished) {
					frame = this.frameCounter / 3 % GameScreen.iconImage.frameCount;
				}
				// Four icon copies are drawn side by side, starting 40 px left of the board, and
				// cycle faster once finished.
				GameScreen.iconImage.draw(frame, this.barX - 40 + index * GameScreen.iconImage.width, this.barY + 9, 0, 33, graphics);
			}
		} else {
			GameScreen.iconImage = new Animation(TileMap.loadSongImage(6), 24, 24);
		}
		Effects.hud.drawStats(graphics, Font.smallFont);
		super.draw(graphics);
	}

	public final void onRelease(int eventType, int row) {
		switch (eventType) {
			case 0:
				return;
			case 1:
				// The button sends flag 2 only while more than minSeconds remain. With 2500 ms
				// left, the truncated value is 2, which is not above 2, so nothing is sent.
				if ((int) ((this.endTime - System.currentTimeMillis()) / 1000L) > this.minSeconds) {
					MessageSender.getInstance().sendFlag((byte) 2);
					if (GameCanvas.overlay == null) {
						GameCanvas.showMessage(Ids.pleaseWait);
					}
				}
				break;
		}
	}

	public final void update() {
		this.frameCounter++;
		this.timerText = MathUtils.formatRemaining(this.startTime, GameScreen.duration, false);
		int secondsRemaining;
		if ((secondsRemaining = (int) ((this.endTime - System.currentTimeMillis()) / 1000L)) < this.minSeconds) {
			// The button is removed in the last seconds, which matches the check in onRelease.
			super.thirdWidget = null;
		}
		// advance the board by the steps elapsed since the last move
		int elapsed;
		if ((elapsed = (int) (System.currentTimeMillis() - this.lastTick)) >= this.stepDistance) {
			int steps = elapsed / this.stepDistance;
			// Example at 250 ms per pixel: 740 ms elapsed gives 2 steps and a remainder 10 ms
			// short of a third, so it stays 2. 748 ms is only 2 ms short, within 3, so it becomes
			// 3 steps. Any leftover time is dropped when lastTick is reset.
			if (MathUtils.abs(elapsed - steps * this.stepDistance - this.stepDistance) < 3) {
				steps++;
			}
			this.barX += steps;
			this.lastTick = System.currentTimeMillis();
		}
		// For 5 out of every 12 ticks, the board and the player are drawn 1 px lower, giving a
		// bob.
		if (this.frameCounter % 12 < 5) {
			this.bobOffset = 1;
		} else {
			this.bobOffset = 0;
		}
		l1: {
			// Once finished, the board moves 2 px more per tick, and the timeout check is skipped
			// until it passes 10 px from the right edge.
			if (this.finished) {
				this.barX += 2;
				if (this.barX <= Display.screenWidth - 10) {
					break l1;
				}
			}
			int secondsLeft = secondsRemaining;
			GameScreen self = this;
			// Integer division truncates toward zero, so secondsLeft stays 0 until a full second
			// past endTime. With the 4000 ms extension, flag 1 is sent again about every 5 s for
			// as long as this point is reached.
			if (secondsLeft < 0) {
				if (GameCanvas.overlay == null) {
					GameCanvas.showMessage(Ids.pleaseWait);
				}
				self.endTime = System.currentTimeMillis() + 4000L;
				MessageSender.getInstance().sendFlag((byte) 1);
			}
		}
		if (GameScreen.player != null) {
			GameScreen.player.update();
			// The player is placed 10 px below the seat offset that draw uses for its sprite.
			GameScreen.player.setPosition(this.barX + this.slotOffsets[3][0], this.barY + this.bobOffset + this.slotOffsets[3][1] + 10);
			// Speech happens only without a pet: while travelling, an attack cry every 10 to 16 s;
			// after finishing, a short cry every 2 to 3 s.
			if (System.currentTimeMillis() - this.nextSpeak > 0L && GameScreen.player.pet == null) {
				if (!this.finished) {
					int line = MathUtils.nextInt(Ids.attackCries.length);
					GameScreen.player.speechText = Ids.attackCries[line];
					this.nextSpeak = System.currentTimeMillis() + MathUtils.randomRange(10000, 16000);
				} else {
					int line = MathUtils.nextInt(Ids.shortCries.length);
					GameScreen.player.speechText = Ids.shortCries[line];
					this.nextSpeak = System.currentTimeMillis() + MathUtils.randomRange(2000, 3000);
				}
			}
		}
		for (int index = 0; index < this.members.size(); index++) {
			Mob member;
			if ((member = (Mob) this.members.get(index)) != null) {
				member.update();
			}
		}
		super.update();
	}

	public final void onEnter() {
		super.onEnter();
	}

	public final void markFinished() {
		this.finished = true;
		super.thirdWidget = null;
		// Setting endTime and nextSpeak to the current frame time makes the countdown read as
		// expired and lets a short cry fire on the next update.
		this.endTime = GameCanvas.frameTimeMillis;
		this.nextSpeak = GameCanvas.frameTimeMillis;
	}

	public static void initStatics() {
	}

	/**
	 * Dropping the shared images makes the next draw load them again; player, duration and level
	 * are cleared too.
	 */
	public static void clearStatics() {
		GameScreen.player = null;
		GameScreen.duration = 0;
		GameScreen.level = 0;
		GameScreen.boardImage = null;
		GameScreen.boardFrame = null;
		GameScreen.slotTile = null;
		GameScreen.iconImage = null;
	}
}
