/*
 * Runs a scripted battle scene as a Camera screen. The constructor loads character part and image
 * data if none is loaded yet. onEnter builds a player-side Enemy and eight BattleMob monsters at
 * evenly spaced spawn points and adds them to World. update() then drives session messages, an
 * idle counter, monster lane stepping and engagement, a score count-up and a demo animation.
 * render() draws the centred demo sprites, the camera-translated scene, or scrolling monsters with
 * a percentage. Most state is static: cinitclone() must have allocated monsters and spawnPoints
 * before onEnter indexes them, and clears() nulls them again.
 */
package game;

import game.main.GameMidlet;
import game.main.Viewport;

public final class BattleScreen2 extends Camera
{
	/**
	 * Id of the player entity and base for monster ids: monster i gets baseId + i, so the ids run
	 * -999 to -992 and the names are "pl:-999", "mon:-998" and so on.
	 */
	private int baseId = -999;

	private static Enemy player;

	private static Mob[] monsters;

	private static int[][] spawnPoints;

	/**
	 * Per monster, the index into spawnPoints whose x the monster is snapped to; onEnter starts
	 * each monster on its own index.
	 */
	private int[] monsterLanes = new int[8];

	/**
	 * Per monster tick count; when it reaches idleLimit / 2 the monster's lane steps down by one.
	 */
	private int[] monsterTimers = new int[8];

	private Camera previousScreen;

	private int titleX;

	private int titleY;

	private int idleTicks;

	private static byte entryCount;

	private long enterTime;

	private int cameraX;

	/**
	 * idleTicks is clamped at this value, so checks against it stay true once reached; half of it
	 * (22) is the lane-step period.
	 */
	private int idleLimit = 44;

	private static boolean pausePending;

	public static boolean pauseRequested;

	public static boolean canControl;

	private static boolean demoMode;

	private static boolean spawnDone;

	private static boolean active;

	public static byte saveSlot;

	private int frameCounter = 0;

	private int animTick;

	private int animFrame;

	private int offsetY;

	private int nextRandomThreshold;

	public static int targetScore;

	private static int displayScore;
	static
	{
		Static.regClass(75);
		cinitclone();
	}

	/**
	 * Spreads the spawn points over one screen width to the right of the player, all at the
	 * player's height. For width 240 and 8 points, point i gets x = posX + 16 + i * 30, because i
	 * * width is computed before the division.
	 */
	private static void layoutSpawns()
	{
		for (int i = 0; i < spawnPoints.length; i++)
		{
			spawnPoints[i][0] = player.posX + 16 + i * Viewport.width / spawnPoints.length;
			spawnPoints[i][1] = player.posY;
		}
	}

	/**
	 * Part and image data load only while Cooldown.charParts is null. A stream from
	 * Logger.openResource is preferred; otherwise the bundled resource is read, using available()
	 * as its size. Errors in either fallback are ignored, and other errors are printed.
	 */
	public BattleScreen2()
	{
		try
		{
			accumMp.init();
			if (Cooldown.charParts == null)
			{
				java.io.DataInputStream in;
				if ((in = Logger.openResource("charPart")) != null)
				{
					Cooldown.loadParts(in, false);
				}
				else
				{
					try
					{
						java.io.DataInputStream in2;
						in = in2 = GameMidlet.readResource("/chardata/Sttt_PART_part");
						int size = in2.available();
						Cooldown.loadPartsSized(in, size);
					}
					catch (Exception e)
					{
					}
				}
				java.io.DataInputStream imageIn;
				if ((imageIn = Logger.openResource("datacharImage")) != null)
				{
					Cooldown.loadImages(imageIn, false);
				}
				else
				{
					try
					{
						java.io.DataInputStream in3;
						imageIn = in3 = GameMidlet.readResource("/chardata/Sttt_PART_image");
						int size = in3.available();
						Cooldown.loadImagesSized(imageIn, size);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		Camera.view = new Cameraview();
		Game.hudPanel.reset();
		// The status label is centred horizontally, 30 pixels above the bottom edge.
		titleX = Viewport.centerX;
		titleY = Viewport.height - 30;
	}

	/**
	 * Enters the scene with World in phase 1 during setup and phase 2 once every entity is placed.
	 */
	public final void onEnter(Camera pe)
	{
		entryCount++;
		Game.releaseAllKeys();
		super.onEnter(pe);
		World.setPhase(1);
		enterTime = Game.lastFrameTime;
		Game.effects.clear();
		EffectLayer.clear();
		previousScreen = pe;
		// With no previous screen, the default screen becomes the return target and a server
		// connection is started.
		if (pe == null)
		{
			screen = Game.defaultScreen;
			Game.connectServer();
		}
		idleTicks = 0;
		spawnDone = false;
		BattleScreen2 barChart = this;
		// The player starts at tile (25, 16), converted to pixels with the tile size.
		player = new Enemy(baseId, "pl:" + baseId, (byte) 0, (byte) 0, 25 * TileConfig.tileSize, 16 * TileConfig.tileSize);
		player.setStats((short) 0, (short) 4, (short) 5, (short) 6, (short) 3, (short) 1);
		player.weapon = new PointerEvent((short) 0, 25);
		World.addEntity(player);
		// With a hero present, the hero is attached to the player, then movement stops and the
		// position is set again. The draw coordinates are copied so the sprite starts exactly at
		// its logical spot.
		if (World.hero != null)
		{
			Actor.attach("", player, World.hero);
			player.stopMoving();
			player.posX = 25 * TileConfig.tileSize;
			player.posY = 16 * TileConfig.tileSize;
			player.drawX = player.posX;
			player.drawY = player.posY;
			// Hero tier picks the weapon; any tier other than 2, 3 or 4 keeps the default weapon.
			if (World.hero.tier == 4)
			{
				player.weapon = new PointerEvent((short) 3, 100);
			}
			else if (World.hero.tier == 3)
			{
				player.weapon = new PointerEvent((short) 2, 25);
			}
			else if (World.hero.tier == 2)
			{
				player.weapon = new PointerEvent((short) 1, 100);
			}
			else
			{
				player.weapon = new PointerEvent((short) 0, 25);
			}
			player.dead = World.hero.dead;
		}
		player.frozen = true;
		layoutSpawns();
		for (short i = 0; i < monsters.length; i++)
		{
			// Monster i normally uses type i with variant 1; index 6 uses type 10 with variant 6,
			// and indices 4 and 7 use variant 6.
			short typeId = i;
			int variant = 1;
			if (i == 6)
			{
				typeId = 10;
				variant = 6;
			}
			if (i == 4 || i == 7)
			{
				variant = 6;
			}
			monsters[i] = new BattleMob(typeId, (short) (barChart.baseId + i), (byte) 0, (byte) variant, "mon:" + (barChart.baseId + i), spawnPoints[i][0], spawnPoints[i][1], 10, 10, (short) 5, (short) 1, (byte) -1);
			monsters[i].setDirection(2);
			((Actor) monsters[i]).speed = 4;
			Actor booster = monsters[i];
			monsters[i].hitWidth = 10;
			booster.hitHeight = 10;
			World.addEntity(monsters[i]);
			barChart.monsterLanes[i] = i;
			monsters[i].frozen = true;
		}
		// Centres the view between the player and spawn point 1. With the player at x 400, a width
		// of 240 and centerX 120, point 1 is at 446, so cameraX = 400 + 23 - 120 = 303.
		cameraX = player.posX + MathUtil.abs(player.posX - spawnPoints[1][0]) / 2 - Viewport.centerX;
		view.setBackground(Game.hudPanel.spareWidget, Viewport.height, cameraX, player.posY - Viewport.centerY);
		// A hidden hero switches to demo mode without control, a visible hero gets control in
		// player mode 0, and with no hero control is granted and demoMode keeps its previous
		// value.
		if (World.hero != null)
		{
			if (World.hero.hidden)
			{
				frameCounter = 0;
				demoMode = true;
				canControl = false;
			}
			else
			{
				demoMode = false;
				canControl = true;
				player.setMode(0);
			}
		}
		else
		{
			canControl = true;
		}
		idleTicks = 0;
		World.setPhase(2);
	}

	/**
	 * Takes the player and every non-null monster out of World, resets the return screen (and
	 * TileConfig when that screen is the title screen), and restarts the idle count.
	 */
	private void releaseEntities()
	{
		EffectLayer.clear();
		World.removeEntity(player);
		for (short i = 0; i < monsters.length; i++)
		{
			if (monsters[i] != null)
			{
				World.removeEntity(monsters[i]);
			}
		}
		screen.reset();
		if (screen == Game.titleScreen)
		{
			TileConfig.reset();
		}
		idleTicks = 0;
	}

	/**
	 * Entities are released only when the game is ready and the spawn step has finished.
	 */
	public final void onLeave()
	{
		super.onLeave();
		if (Game.isReady())
		{
			if (spawnDone)
			{
				releaseEntities();
			}
			Game.endFrame();
		}
	}

	/**
	 * A press inside a 30-pixel band centred on the label row releases the entities once spawning
	 * is done.
	 */
	public final void onPause()
	{
		super.onPause();
		if (Game.hitTest(0, titleY - 15, Viewport.width, 30) && Game.pressed[0] && spawnDone)
		{
			releaseEntities();
		}
	}

	public final void update()
	{
		super.update();
		// While disconnected, an end message is marked as pending and progress updates stop; after
		// reconnecting, the end message is sent exactly once.
		if (Network.getInstance().isConnected())
		{
			if (pausePending)
			{
				SessionManager.getInstance().sendEnd();
				pausePending = false;
			}
			if (pauseRequested)
			{
				SessionManager.getInstance().updateProgress();
			}
		}
		else
		{
			pausePending = true;
			pauseRequested = false;
		}
		idleTicks++;
		if (idleTicks > idleLimit)
		{
			idleTicks = idleLimit;
		}
		// Coming from another screen keeps the scene active. Phases 3 and 4 are entered when the
		// frame rate drops to 20 or below, or when more than 15 seconds (lastFrameTime is in
		// milliseconds) have passed since entry.
		if (previousScreen != null)
		{
			active = true;
			if (canControl && !Game.popup.visible && idleTicks >= idleLimit)
			{
				releaseEntities();
				if (World.hero != null && World.hero.hidden)
				{
					EventCodes.notify(World.hero.id, saveSlot, (byte) 1);
				}
			}
			if (FrameRate.instance.current() <= 20 || (Game.lastFrameTime - enterTime) / 1000 > 15L)
			{
				World.setPhase(3);
				World.setPhase(4);
			}
		}
		else if (MainMenu.ready && idleTicks >= idleLimit)
		{
			releaseEntities();
			spawnDone = true;
			active = true;
		}
		else
		{
			spawnDone = false;
			active = false;
		}
		if (!demoMode)
		{
			if (player != null)
			{
				player.tick();
			}
			if (active)
			{
				for (short i = 0; i < monsters.length; i++)
				{
					if (monsters[i] != null)
					{
						monsterTimers[i]++;
						// On the step tick the monster only moves one lane down (clamped at 0) and
						// skips movement and combat for that tick.
						if (monsterTimers[i] >= idleLimit / 2)
						{
							monsterLanes[i]--;
							if (monsterLanes[i] < 0)
							{
								monsterLanes[i] = 0;
							}
							monsterTimers[i] = 0;
						}
						else
						{
							if (monsterLanes[i] != -1)
							{
								monsters[i].drawX = spawnPoints[monsterLanes[i]][0];
							}
							monsters[i].tick();
							// The player engages a living monster within horizontal weapon range
							// and stops moving whenever any monster is that close.
							if (MathUtil.abs(player.posX - monsters[i].posX) <= player.weapon.range)
							{
								if (!monsters[i].dead)
								{
									player.engage(monsters[i], 0, 20, true);
								}
								player.stopMoving();
							}
							// a monster that left its place comes back on the last lane at the right edge
							if (!monsters[i].inPlace)
							{
								monsterLanes[i] = monsterLanes.length - 1;
								monsters[i].posX = Camera.view.x + Viewport.width - 50;
								monsters[i].posY = spawnPoints[monsterLanes[i]][1] - 10;
								monsters[i].drawX = spawnPoints[monsterLanes[i]][0];
								monsters[i].onRevive(10);
								// Setting every other timer to idleLimit / 2 makes each of those
								// monsters step a lane on its next tick, since the increment
								// reaches 23, which is at least 22.
								for (short other = 0; other < monsters.length; other++)
								{
									if (other != i)
									{
										monsterTimers[other] = idleLimit / 2;
									}
								}
							}
						}
					}
				}
			}
			else if (displayScore < targetScore)
			{
				displayScore = (displayScore + targetScore) / 2;
				if (MathUtil.abs(displayScore - targetScore) < 2)
				{
					displayScore = targetScore;
				}
				if (displayScore >= 100)
				{
					MainMenu.ready = true;
				}
				else
				{
					MainMenu.ready = false;
				}
			}
		}
		if (active && demoMode)
		{
			// During a popup the demo frame cycles 0 to 3, changing every 3 ticks.
			if (Game.popup.isActive())
			{
				animFrame = frameCounter / 3 % 4;
			}
			else
			{
				boolean playing = true;
				if (nextRandomThreshold > 10)
				{
					nextRandomThreshold = MathUtil.randomRange(5, 10);
				}
				// The demo figure rests for a random number of ticks, then plays the sprite once
				// at 3 ticks per frame, lifting by 0, 5 or 14 pixels. When the sprite is missing
				// or the play ends, a new wait is drawn and the counters restart.
				if (frameCounter < nextRandomThreshold)
				{
					offsetY = animFrame = 0;
				}
				else
				{
					if (MiscSprites.thuxaphu == null || MiscSprites.thuxaphu.image == null)
					{
						playing = false;
					}
					else
					{
						animTick++;
						if (animTick / 3 < MiscSprites.thuxaphu.frameCount)
						{
							animFrame = animTick / 3 % MiscSprites.thuxaphu.frameCount;
							offsetY = animFrame == 0 ? 0 : (animFrame == 1 ? 5 : 14);
						}
						else
						{
							playing = false;
						}
					}
					if (!playing)
					{
						nextRandomThreshold = MathUtil.randomRange(5, 10);
						animTick = 0;
						frameCounter = 0;
					}
				}
			}
			frameCounter++;
		}
		// While inactive, each monster that is not engaged walks at speed 2 toward a point just
		// left of the view.
		if (!active)
		{
			for (short i = 0; i < monsters.length; i++)
			{
				if (monsters[i] != null && !monsters[i].isEngaged())
				{
					((Actor) monsters[i]).speed = 2;
					((Actor) monsters[i]).targetX = Camera.view.x - 10;
					monsters[i].moveTowardTarget();
					monsters[i].tick();
				}
			}
		}
		// The camera keeps the fixed x from onEnter and follows the player vertically.
		Camera.view.setOffset(cameraX, player.posY - Viewport.centerY);
		Camera.view.apply();
		EffectLayer.update();
	}

	/**
	 * Lift in pixels for demo frames 1 and 2; any other frame gives 0.
	 */
	private int getBobOffset()
	{
		int offset = 0;
		if (animFrame == 1)
		{
			offset = -2;
		}
		else if (animFrame == 2)
		{
			offset = -2;
		}
		return offset;
	}

	/**
	 * Vertical sway for the popup pose: frames 0 to 3 give 0, -1, -2, -1.
	 */
	private int getAnimOffset()
	{
		int offset = 0;
		if (animFrame == 1)
		{
			offset = -1;
		}
		else if (animFrame == 2)
		{
			offset = -2;
		}
		else if (animFrame == 3)
		{
			offset = -1;
		}
		return offset;
	}

	public final void render(Graphics2 g)
	{
		super.render(g);
		g.clear(-15463396);
		g.fillRect(0, 0, Viewport.width, Viewport.height);
		if (active)
		{
			if (demoMode)
			{
				// Missing sprites are loaded here and drawn from the next frame on, so the first
				// frame after loading shows none.
				if (player != null)
				{
					if (Game.popup.isActive())
					{
						if (player.dead)
						{
							player.frameIndex = 9;
							// The player sits 12 pixels right of centre when its animFrame is 0,
							// otherwise 12 pixels left.
							player.posX = Viewport.centerX + (player.animFrame == 0 ? 12 : -12);
							player.posY = Viewport.centerY - 27 + getAnimOffset();
						}
						else
						{
							player.posX = Viewport.centerX + (player.animFrame == 0 ? 12 : -12);
							player.posY = Viewport.centerY - 27 + getAnimOffset();
						}
						if (MiscSprites.thuxaphuTt == null || MiscSprites.thuxaphuTt.image == null)
						{
							MiscSprites.thuxaphuTt = Assets.loadSprite("/misc/", "m_thuxaphu_tt", 4);
						}
						else
						{
							MiscSprites.thuxaphuTt.draw(animFrame, Viewport.centerX, Viewport.centerY, player.animFrame, 33, g);
						}
						player.drawSprite(g, -1);
					}
					else
					{
						if (player.dead)
						{
							player.frameIndex = 9;
							player.posX = Viewport.centerX;
							player.posY = Viewport.centerY + getBobOffset() + 10;
						}
						else
						{
							player.posX = Viewport.centerX + (player.animFrame == 0 ? 6 : -6);
							player.posY = Viewport.centerY + 34 + getBobOffset() - 5;
						}
						if (MiscSprites.thuxaphu == null || MiscSprites.thuxaphu.image == null)
						{
							MiscSprites.thuxaphu = Assets.loadSprite("/misc/", "m_thuxaphu", 3);
						}
						else
						{
							MiscSprites.thuxaphu.draw(animFrame, Viewport.centerX, Viewport.centerY + offsetY, player.animFrame, 33, g);
						}
						player.drawSprite(g, -1);
						if (!player.dead)
						{
							if (MiscSprites.thuxaphuGio == null)
							{
								MiscSprites.thuxaphuGio = Assets.loadImage("/misc/", "m_thuxaphu_gio");
							}
							else
							{
								g.drawImage(MiscSprites.thuxaphuGio, player.posX, player.posY + 5, 33);
							}
						}
						if (MiscSprites.thuxaphuTruoc == null || MiscSprites.thuxaphuTruoc.image == null)
						{
							MiscSprites.thuxaphuTruoc = Assets.loadSprite("/misc/", "m_thuxaphu_truoc", 1);
						}
						else
						{
							MiscSprites.thuxaphuTruoc.draw(animFrame, Viewport.centerX, Viewport.centerY + offsetY, player.animFrame, 33, g);
						}
					}
				}
			}
			else
			{
				// The normal scene draws in world coordinates: back effects, the player, the
				// monsters, then foreground effects.
				g.translate(-Camera.view.x, -Camera.view.y);
				EffectLayer.back.draw(g);
				if (player != null)
				{
					player.drawSprite(g, -1);
				}
				for (short i = 0; i < monsters.length; i++)
				{
					if (monsters[i] != null)
					{
						monsters[i].render(g);
					}
				}
				EffectLayer.foreground.draw(g);
				Game.draw(g);
			}
		}
		else
		{
			g.translate(-Camera.view.x, -Camera.view.y);
			for (short i = 0; i < monsters.length; i++)
			{
				if (monsters[i] != null && !monsters[i].isEngaged())
				{
					// A monster that scrolled past the left edge is moved 48 pixels behind the
					// previous monster (monster 0 follows the last) if that one is already past
					// the right edge; otherwise it goes to the right edge. With view x 100, width
					// 240 and the previous monster at 350, it lands at 398.
					if (monsters[i].posX < Camera.view.x)
					{
						if (i != 0)
						{
							if (monsters[i - 1].posX + 48 >= Camera.view.x + Viewport.width)
							{
								monsters[i].posX = monsters[i - 1].posX + 48;
							}
							else
							{
								monsters[i].posX = Camera.view.x + Viewport.width;
							}
						}
						else if (monsters[monsters.length - 1].posX + 48 >= Camera.view.x + Viewport.width)
						{
							monsters[0].posX = monsters[monsters.length - 1].posX + 48;
						}
						else
						{
							monsters[0].posX = Camera.view.x + Viewport.width;
						}
					}
					monsters[i].render(g);
				}
			}
			Game.draw(g);
			if (targetScore > 0)
			{
				Font.defaultFont.drawString(g, (new StringBuffer()).append(displayScore).append("%").toString(), Viewport.centerX, Viewport.centerY + 19, 2);
			}
		}
		// The inactive label overrides the spawn-state label.
		String label = spawnDone ? Strings.spawnDoneText : Strings.spawnWaitText;
		if (!active)
		{
			label = Strings.spawnActiveText;
		}
		// The label blinks: it is skipped on one frame in every 35.
		if (Game.frameCounter % 35 != 0)
		{
			Font.defaultFont.drawString(g, label, titleX, titleY, 2);
		}
		Game.draw(g);
	}

	/**
	 * Allocates the eight monster slots and spawn points and sets the start flags. pausePending
	 * starts true, so the first connected update sends an end message.
	 */
	public static void cinitclone()
	{
		monsters = new Mob[8];
		int size = 8;
		spawnPoints = new int[8][2];
		entryCount = 0;
		pausePending = true;
		pauseRequested = false;
		spawnDone = true;
		active = false;
	}

	/**
	 * Drops both arrays and resets every static flag and score; cinitclone() must run again before
	 * the next onEnter.
	 */
	public static void clears()
	{
		player = null;
		monsters = null;
		spawnPoints = null;
		entryCount = 0;
		pausePending = false;
		pauseRequested = false;
		canControl = false;
		demoMode = false;
		spawnDone = false;
		active = false;
		saveSlot = 0;
		targetScore = 0;
		displayScore = 0;
	}
}
