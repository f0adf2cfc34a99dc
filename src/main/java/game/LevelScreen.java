/*
 * Runs a scripted two-stage tutorial level on top of a camera screen. In stage 0 the hero chases
 * and repeatedly approaches a rope mob. Stage 1 reloads the map and brings in a guard, a rival and
 * four tiles; the player picks a tile and submits a name, the tile is swapped for a
 * player-controlled hero, and a fight plays out before the network is told the level is complete.
 * enter resets state and builds stage 0. update advances the script each frame from the stage,
 * phase and step counters, draw composites the scene, and the input handlers change the selection
 * or forward button commands. Much of the state lives in static fields that cinitclone and clears
 * reset, and setupStage must run before update or draw touch the entities it creates.
 */
package game;

import game.main.Viewport;

public final class LevelScreen extends Camera
{
	// World entities
	private static Enemy cursor;
	/**
	 * The scripted partner character, distinct from World.hero, which is the player-controlled
	 * actor built in handlePointer.
	 */
	private static chatList hero;
	private static chatList helper;
	private static chatList guard;
	private static chatList rival;
	/**
	 * Four selectable enemies created only by setupStage(1). Indices 0 and 1 start on the left
	 * with gangType 3, and 2 and 3 start on the right with gangType 4. selected indexes into this
	 * array.
	 */
	private static Enemy[] tiles;
	private static Mob rope;

	// Flow flags
	private static boolean paused;
	/**
	 * True while the player cycles through tiles before confirming one.
	 */
	private static boolean choosing;
	/**
	 * When true, draw shows only the centered message and skips the world entirely.
	 */
	private static boolean showingText;
	/**
	 * True while the name box and the submit and return buttons are shown.
	 */
	private static boolean promptVisible;
	/**
	 * Set by handlePointer once the player's actor exists. It lets frozen actors tick, draws the
	 * control overlay and forwards input to World.hero.
	 */
	private static boolean bonusActive;
	/**
	 * Set true by enter. Phase 6 tears down only while it is true and then clears it, so the
	 * teardown runs once.
	 */
	public static boolean levelDone;
	/**
	 * Frame counter for the hero's bubble timing in stage 0, phase 1.
	 */
	private static int counter;

	// HUD + controls
	private static Controls overlay;
	public static MenuOption textBox;
	/**
	 * Text drawn centered while showingText is true.
	 */
	private String message = "";
	/**
	 * Script position: stage is 0 or 1, phase is the scene within a stage, and step is the
	 * sub-state or frame count within a phase.
	 */
	private int stage;
	private int phase;
	private int step;
	/**
	 * Drives updateRival's four-state taunt exchange.
	 */
	private int walkStep;
	/**
	 * Index into tiles. It stays -1 until stage 1, phase 3 picks a random tile, and handleInput
	 * keeps it within 0 to 3.
	 */
	private int selected = -1;
	private Button firstButton;
	public Button secondButton;
	public Button thirdButton;

	// Script flags
	private boolean reachedTarget = false;
	/**
	 * Merge cursors for draw. spriteIndex walks World.entities and partnerIndex walks tile layer
	 * 4.
	 */
	private int spriteIndex;
	private int partnerIndex;
	/**
	 * Sentinel actor that draw parks at posY 10000 once the entity list is exhausted.
	 */
	private Actor dummySprite = new Actor();
	private static ItemData currentFx;
	/**
	 * Sentinel item that draw parks at posY 10000 once layer 4 is exhausted. It is created in
	 * cinitclone.
	 */
	private static ItemData dummyFx;

	// Camera anchors
	private int camX;
	private int camY;
	private int restX;
	private int restY;
	private int startX;
	private int startY;
	private int exitX;
	private int exitY;

	// Timers + slot memory
	private long nextSpawnTime;
	/**
	 * The tile the player must defeat, chosen in phase 3 as the one opposite the selected tile.
	 */
	private Actor focus;
	/**
	 * Each timestamp ends one period: guardBobUntil and rivalBobUntil are their pacing periods,
	 * and hopUntil is the wait until the selected tile's next hop.
	 */
	private long guardBobUntil;
	private long rivalBobUntil;
	private long hopUntil;
	/**
	 * Last tile that chattered, so the same tile never chatters twice in a row. Because it starts
	 * at 0, tile 0 is skipped for the first idle line.
	 */
	private int lastSpawn;
	/**
	 * Final sprite ids for tiles 0 to 3, drawn by pickIds from the two static pools.
	 */
	private short[] shuffledIds;
	private static short[] primaryIds;
	private static short[] secondaryIds;
	private Actor currentSprite;


	/**
	 * Resets the screen and starts stage 0. It clears entities and dialog, zeroes the script
	 * counters, builds the stage 0 cast, and creates the name box and the three buttons.
	 */
	public final void enter()
	{
		super.enter();
		focus = null;
		World.entities.clear();

		if(Game.dialogPanel != null)
			Game.dialogPanel.clear();

		levelDone = true;
		showingText = false;
		choosing = false;
		// With paused true, update follows the script's camera targets instead of jumping to the
		// origin.
		paused = true;
		promptVisible = false;
		bonusActive = false;
		World.selectTarget(null);

		Game.establishConnection();
		stage = 0;
		step =	0;
		phase = 0;
		walkStep =	0;
		counter = 0;
		setupStage(stage);

		// Name input box near the bottom of the screen.
		int x = Viewport.centerX - 35;
		int y = Viewport.height - 25;
		String hint = Strings.nameInputText;
		textBox = new MenuOption(hint, x, y, 70);
		textBox.setText(hint);

		// Offline play hides the name box, which is otherwise used to submit a name to the server.
		if(!Game.isOnline())
			textBox.hide();

		// Action buttons for choosing a tile and submitting the name.
		firstButton = new Button(Strings.chooseLabel, 0, this);
		secondButton = new Button(Strings.submitLabel, 1, this);
		thirdButton = new Button(Strings.returnLabel, 2, this);
		// No inherited buttons are shown until phase 3 assigns them.
		activeButton = null;
		leftButton = null;
		rightButton = null;
	}

	// Build the sprites and anchor positions for the active stage.
	private void setupStage(int s)
	{
		if(s == 0)
		{
			cursor = new Enemy(0, "", (byte)0, (byte)0, 26 * TileConfig.tileSize + 5, 18 * TileConfig.tileSize - 5);
			cursor.setSpriteIds((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
			World.entities.add(cursor);

			hero = new chatList(2, 1, (byte)1, (byte)0, (short) 0, Strings.npcNames[0], (byte) -1, "", null, "", null, 28 * TileConfig.tileSize, 19 * TileConfig.tileSize, false);
			hero.setSpriteIds((short) 0, (short)20, (short)33, (short)21, (short)19, (short)131);
			hero.canWalk = false;
			hero.clickEvent = new PointerEvent((short)0, 20);
			hero.speed = 3;
			World.entities.add(hero);

			helper = new chatList(12, 2, (byte)2, (byte)0, (short) 0, Strings.npcNames[1], (byte) -1, "12,3", null, "", null, 31 * TileConfig.tileSize, 15 * TileConfig.tileSize, false);
			helper.setDirection(2);
			World.entities.add(helper);

			rope = Mob.create(3, (short)9, 33 * TileConfig.tileSize, 19 * TileConfig.tileSize, 5, 10, (byte) -1, (short) 1, (byte) -2);
			World.entities.add(rope);

			cursor.animated = true;
			hero.animated = true;
			helper.animated = true;
			rope.animated = true;
			// Stage 0 never creates the guard, rival or tiles, so those fields keep whatever they
			// held before.
			return;
		}

		cursor = new Enemy(0, "", (byte)0, (byte)0, 20 * TileConfig.tileSize, 14 * TileConfig.tileSize + 10);
		cursor.setSpriteIds((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
		World.entities.add(cursor);

		hero = new chatList(0, 2, (byte)1, (byte)0, (short) 0, Strings.npcNames[0], (byte) -1, "", null, "", null, 24 * TileConfig.tileSize + TileConfig.tileSize / 2 - 5, 15 * TileConfig.tileSize, false);
		hero.setDirection(0);
		hero.setSpriteIds((short) 0, (short)20, (short)33, (short)21, (short)19, (short)131);
		hero.canWalk = false;
		hero.clickEvent = new PointerEvent((short)0, 20);
		hero.speed = 6;
		World.entities.add(hero);

		helper = new chatList(12, 3, (byte)2, (byte)3, (short) 0, Strings.npcNames[1], (byte) -1, "12,3", null, "", null, 25 * TileConfig.tileSize + TileConfig.tileSize / 2 + 5, 15 * TileConfig.tileSize, false);
		helper.setDirection(2);
		World.entities.add(helper);

		guard = new chatList(0, 4, (byte)1, (byte)0, (short) 0, Strings.npcNames[2], (byte) -1, "", null, "", null, 7 * TileConfig.tileSize + TileConfig.tileSize / 2, 19 * TileConfig.tileSize, false);
		guard.setDirection(0);
		guard.setSpriteIds((short)322, (short)32, (short)33, (short)35, (short)31, (short)30);
		// The guard and rival stay hidden until phase 1, step 0 of stage 1 reveals them along with
		// the tiles.
		guard.visible = false;
		guard.clickEvent = new PointerEvent((short)0, 20);
		guard.speed = 6;
		World.entities.add(guard);

		rival = new chatList(0, 5, (byte)1, (byte)0, (short) 0, Strings.npcNames[3], (byte) -1, "", null, "", null, 42 * TileConfig.tileSize + TileConfig.tileSize / 2, 19 * TileConfig.tileSize, false);
		rival.setDirection(2);
		rival.setSpriteIds((short)323, (short)38, (short)39, (short)41, (short)37, (short)36);
		rival.visible = false;
		rival.clickEvent = new PointerEvent((short)2, 20);
		rival.speed = 6;
		World.entities.add(rival);

		tiles = new Enemy[4];
		// Must run before the tiles are built, because each tile's last sprite id comes from the
		// shuffled slots.
		shuffledIds = pickIds();

		tiles[0] = new Enemy(7, "", (byte)2, (byte)0, 1 * TileConfig.tileSize + TileConfig.tileSize / 2, 22 * TileConfig.tileSize);
		tiles[0].setSpriteIds((short) 0, (short)57, (short)49, (short)52, (short)56, shuffledIds[0]);
		tiles[0].setDirection(0);
		tiles[0].clickEvent = new PointerEvent((short)1, 100);
		World.entities.add(tiles[0]);

		tiles[1] = new Enemy(6, "", (byte)1, (byte)0, 3 * TileConfig.tileSize + TileConfig.tileSize / 2, 22 * TileConfig.tileSize);
		tiles[1].setSpriteIds((short) 0, (short)57, (short)49, (short)50, (short)56, shuffledIds[1]);
		tiles[1].setDirection(0);
		tiles[1].clickEvent = new PointerEvent((short)0, 20);
		World.entities.add(tiles[1]);

		tiles[2] = new Enemy(8, "", (byte)3, (byte)0, 46 * TileConfig.tileSize + TileConfig.tileSize / 2, 22 * TileConfig.tileSize);
		tiles[2].setSpriteIds((short) 0, (short)183, (short)178, (short)59, (short)182, shuffledIds[2]);
		tiles[2].setDirection(2);
		tiles[2].clickEvent = new PointerEvent((short)2, 20);
		World.entities.add(tiles[2]);

		tiles[3] = new Enemy(9, "", (byte)4, (byte)0, 48 * TileConfig.tileSize + TileConfig.tileSize / 2, 22 * TileConfig.tileSize);
		tiles[3].setSpriteIds((short) 0, (short)183, (short)178, (short)61, (short)182, shuffledIds[3]);
		tiles[3].setDirection(2);
		tiles[3].clickEvent = new PointerEvent((short)3, 100);
		World.entities.add(tiles[3]);

		// Every tile starts hidden and non-solid with 150 hp, and is team 3 on the left or team 4
		// on the right.
		for(int i = 0; i < tiles.length; i++)
		{
			tiles[i].visible = false;
			tiles[i].solid = false;
			tiles[i].maxHp = tiles[i].hp = 150;

			if(i < 2) tiles[i].gangType = 3;
			else
			tiles[i].gangType = 4;

			tiles[i].animated = true;
		}

		cursor.animated = true;
		hero.animated = true;
		helper.animated = true;
		guard.animated = true;
		rival.animated = true;
		guard.maxHp = guard.hp = 2000;
		rival.maxHp = rival.hp = 2000;

		// Anchors are derived after the cursor and hero are placed. Exit and rest are 20 pixels
		// right of the cursor and 30 and 40 pixels above it; start is 16 pixels right of the hero
		// and 50 below.
		exitX = cursor.posX + 20;
		exitY = cursor.posY - 30;
		restX = cursor.posX + 20;
		restY = cursor.posY - 40;
		startX = hero.posX + 16;
		startY = hero.posY + 50;
	}

	/**
	 * Handles the three buttons by the ids given at construction, then always passes the command
	 * to the base class, including for unknown ids.
	 */
	public final void onCommand(int buttonId, int option)
	{
		switch(buttonId)
		{
			case 0:  // first button: confirm the chosen tile
				Game.clearOverlay();

				// The confirm path runs only while this screen is current.
				if(Game.screen == this)
				{
					activeButton = null;
					// Ending choosing without showing the prompt lets phase 3, step 1 raise
					// promptVisible once the caption finishes.
					choosing = false;
					Game.dialogPanel.showCaption(Strings.tutorialLines[7], cursor, true);

					if(textBox != null)
						textBox.clear();

					camX = restX;
					camY = restY;
				}
				break;

			case 1:	// second button: submit the entered name
				// An empty name does nothing. This path relies on selected being a valid index,
				// which phase 3 sets before the prompt appears.
				if(textBox != null && textBox.getText().length() > 0)
				{
					Game.connectServer();

					if(textBox != null)
					{
						textBox.open = false;
						Network.getInstance().sendStringPair(textBox.getText().toLowerCase(), tiles[selected].facing);
					}

					// When the network's type code differs from the tile's facing, reachedTarget
					// is cleared and the facing is sent. Phase 3 enables control once the two
					// match.
					if(Network.typeCode != tiles[selected].facing)
					{
						reachedTarget = false;
						Network.getInstance().sendName(tiles[selected].facing);
					}

					Game.showNotice(Strings.sendingText);
				}
				break;

			case 2:	// third button: back to choosing
				promptVisible = false;
				choosing = true;
				Game.dialogPanel.showCaption(Strings.tutorialLines[6], cursor, true);

				// Restores the selected tile's own line with frame alignment 5, as when it was
				// first selected.
				setLabel(selected, Strings.tileLines[selected], 5);
				camX = startX;
				camY = startY;
				break;

			default:
				break;
		}
		super.onCommand(buttonId, option);
	}

	// Replaces the chosen tile with the player-controlled character.
	public final void handlePointer()
	{
		leftButton = null;
		rightButton = null;
		activeButton = null;
		choosing = false;
		promptVisible = false;
		bonusActive = true;

		World.hero = new Backpack(1, "", (byte)0, (byte)0, 10 * TileConfig.tileSize, 18 * TileConfig.tileSize);
		Actor.bindRecord(textBox.getText().toLowerCase(), World.hero, tiles[selected]);
		World.hero.facing = tiles[selected].facing;
		World.hero.maxHp = World.hero.hp = 1000;
		World.removeEntity(tiles[selected]);
		tiles[selected].dead = true;
		World.entities.add(World.hero);
	}

	// Draws every visible ItemData on the given tile layer.
	private static void drawLayer(Graphics2 g, int layerIndex)
	{
		for(int i = 0; i < TileConfig.layers[layerIndex].size(); i++)
		{
			currentFx = (ItemData)TileConfig.layers[layerIndex].get(i);

			if(currentFx.isVisible())
				currentFx.draw(g);
		}
	}

	// Composites the world, layers, HUD and overlays onto the screen.
	public final void draw(Graphics2 g)
	{
		try
		{
			// The fill clears the whole viewport before anything else is drawn.
			g.setColor(-15463396);
			g.fillRect(0, 0, Viewport.width, Viewport.height);

			if(!showingText)
			{
				if(Game.dialogPanel != null)
					Game.dialogPanel.hidden = true;

				// Translating by the negative camera position lets everything after this draw in
				// world coordinates.
				g.translate(-Camera.position.x, -Camera.position.y);
				partyList.draw(g);

				drawLayer(g, 0);
				drawLayer(g, 1);
				drawLayer(g, 2);
				Game.miniMap.draw(g);
				Game.miniMap.drawFooter(g);
				drawLayer(g, 3);
				SceneLayers.back.draw(g);

				// Merges the entity list with layer 4 items by Y. An item is drawn first when the
				// current sprite's posY is at least the item's posY plus one tile; with 16-pixel
				// tiles, a sprite at 200 and an item at 180 give 200 >= 196, so the item goes
				// first. The sentinels at 10000 make the exhausted list always lose, so the other
				// list drains.
				try
				{
					spriteIndex = 0;
					partnerIndex = 0;
					dummySprite.posY = 10000;
					dummyFx.posY = 10000;

					while(spriteIndex < World.entities.size() || partnerIndex < TileConfig.layers[4].size())
					{
						currentSprite = dummySprite;
						currentFx = dummyFx;

						if(spriteIndex < World.entities.size())
							currentSprite = (Actor)World.entities.get(spriteIndex);

						if(partnerIndex < TileConfig.layers[4].size())
							currentFx = (ItemData)TileConfig.layers[4].get(partnerIndex);

						if(currentFx != null && currentSprite.posY  >= currentFx.posY + TileConfig.tileSize)
						{
							if(currentFx.isVisible())
								currentFx.draw(g);

							partnerIndex++;
						}
						else
						{
							if(currentSprite.visible)
							{
								currentSprite.draw(g);
								currentSprite.drawShadow(g);
								currentSprite.drawOverlay(g);
							}

							spriteIndex++;

							// A null item never passes the draw test, so it is skipped together
							// with the sprite.
							if(currentFx == null)
								partnerIndex++;
						}
					}
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}

				SceneLayers.front.draw(g);
				SceneLayers.top.draw(g);

				// Repeats the same merge but draws only bubble and name labels. This puts all text
				// above the front and top scenery and above every sprite; items are only stepped
				// over.
				try
				{
					spriteIndex = 0;
					partnerIndex = 0;
					dummySprite.posY = 10000;
					dummyFx.posY = 10000;

					while(spriteIndex < World.entities.size() || partnerIndex < TileConfig.layers[4].size())
					{
						currentSprite = dummySprite;
						currentFx = dummyFx;

						if(spriteIndex < World.entities.size())
							currentSprite = (Actor)World.entities.get(spriteIndex);

						if(partnerIndex < TileConfig.layers[4].size())
							currentFx = (ItemData)TileConfig.layers[4].get(partnerIndex);

						if(currentFx != null && currentSprite.posY  >= currentFx.posY + TileConfig.tileSize)
						{
							partnerIndex++;
						}
						else
						{
							if(currentSprite.bubbleLabel != null && currentSprite.bubbleLabel.sprite != null)
								currentSprite.bubbleLabel.draw(g);

							if(currentSprite.nameLabel != null && currentSprite.nameLabel.sprite != null)
								currentSprite.nameLabel.draw(g);

							spriteIndex++;

							if(currentFx == null)
								partnerIndex++;
						}
					}
				}
				catch(Exception err)
				{
					err.printStackTrace();
				}

				if(bonusActive)
					overlay.draw(g);

				// Bobbing marker above the selected tile while choosing or prompting. frameCounter
				// % 6 + 5 ranges from 5 to 10, so the marker sits 35 to 30 pixels above the tile.
				// It uses other anchor and transform values while the tile moves vertically.
				if((choosing || promptVisible) && stage == 1 && tiles[selected] != null && tiles[selected].bubbleLabel == null)
				{
					int bounce = Game.frameCounter % 6 + 5;
					int anchor = tiles[selected].velY == 0 ? 40 : 36;
					int transform = tiles[selected].velY == 0 ? 0 : 2;
					g.drawImage(Assets.frameImage, 0, 0, 15, 15, transform, tiles[selected].posX, tiles[selected].posY - 40 + bounce, anchor);
				}

				Game.draw(g);

				if(promptVisible)
					textBox.draw(g);

				super.draw(g);
			}
			else
			{
				// Text mode also unhides the dialog panel, which the world mode hides.
				Font.renderer.drawCentered(g, message, Viewport.centerX, Viewport.centerY, 2);

				if(Game.dialogPanel != null)
					Game.dialogPanel.hidden = false;
			}
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}

	// Main loop step: tick entities, advance script phases, update camera.
	public final void update()
	{
		try
		{
			for(int i = 0; i < World.entities.size(); i++)
			{
				Actor anActor;

				// A fading actor counts ticks and is marked removed at 5. The next pass through
				// the loop then deletes it.
				if((anActor = (Actor)World.entities.get(i)) != null && anActor.fading && !anActor.removed)
				{
					anActor.fadeTicks++;

					if(anActor.fadeTicks >= 5)
						anActor.removed = true;
				}
				else
				{
					if(anActor != null && !anActor.removed)
					{
						// Frozen actors stay still until the player's actor exists.
						if(!anActor.frozen || bonusActive)
							anActor.tick();

						// The player's actor gets a labelY one greater than its posY, while all
						// others use posY.
						if(anActor == World.hero)
							anActor.labelY = anActor.posY + 1;
						else
							anActor.labelY = anActor.posY;
					}
					else
					{
						// Removed or null entries are deleted in place, and i-- keeps the next
						// entry from being skipped.
						World.entities.removeAt(i);
						i--;
					}
				}
			}

			// Sorted here each frame before draw walks the list in order.
			MathUtil.sortEntities(World.entities);
			Game.dialogPanel.refresh();
			SceneLayers.tick();
			overlay.tick();

			// The follow target is the anchor minus the viewport center, so the anchor ends up
			// centered. In stage 1, once bonusActive is set, phase 3 tracks the player's actor and
			// phase 4 from step 2 onward tracks the hero.
			if(!paused)
			{
				Camera.position.jumpTo(0, 0);
			}
			else if(stage == 0)
			{
				Camera.position.follow(helper.posX - Viewport.centerX, helper.posY - Viewport.centerY);
			}
			else if(stage == 1)
			{
				if(bonusActive)
				{
					if(phase > 4 || phase == 4 && step > 1)
					{
						Camera.position.follow(hero.posX - Viewport.centerX, hero.posY - Viewport.centerY);
					}
					else if(phase == 3)
					{
						Camera.position.follow(World.hero.posX - Viewport.centerX, World.hero.posY - Viewport.centerY);
					}
					else
					{
						Camera.position.follow(camX - Viewport.centerX, camY - Viewport.centerY);
					}
				}
				else
				{
					Camera.position.follow(camX - Viewport.centerX, camY - Viewport.centerY);
				}
			}

			Camera.position.apply();
			Game.miniMap.refresh();

			if(cursor != null)
				cursor.selectedFlag = true;

			if(World.hero != null)
				World.hero.hoverFlag = true;

			if(stage == 0)
			{
				promptVisible = false;
				Actor.chase(hero, helper);

				if(phase == 0)
				{
					hero.route = null;

					// Phase 0 shows the first caption once, then walks the hero until the caption
					// is dismissed, and aims the hero 20 pixels short of the rope.
					if(step == 0)
					{
						Game.dialogPanel.showCaption(Strings.tutorialLines[0], cursor, true);
						step = 1;
					}

					if(step == 1)
					{
						hero.walkTo(hero.homeX, 15);

						if(Game.dialogPanel.ready)
						{
							Game.dialogPanel.showCaption(Strings.tutorialLines[1], cursor, true);
							hero.targetX = rope.homeX - 20;
							phase = 1;
							step = 0;
						}
					}
				}
				else if(phase == 1)
				{
					// The hero moves only while the dialog is ready. At 30 frames it speaks, and
					// once 40 frames have passed and the bubble is gone, step 1 begins.
					if(Game.dialogPanel.ready)
					{
						hero.moveTowardTarget();
						Actor.chase(rope, hero);

						if(step == 0)
						{
							if(++counter == 30)
								hero.speechBubble = Strings.heroLines[3];

							if(counter >= 40 && hero.bubbleLabel == null)
							{
								counter = 0;
								step = 1;
							}
						}
					}

					// Each later step triggers at a closer distance: 5 tiles, then 3, then 2. With
					// a targetX of 500 and 16-pixel tiles, that is posX above 420, 452 and 468.
					if(step == 1 && hero.posX > hero.targetX - 5 * TileConfig.tileSize)
					{
						Game.dialogPanel.close();
						Actor.chase(hero, rope);
						rope.targetX = rope.homeX;
						step = 2;
					}

					if(step == 2 && hero.posX > hero.targetX - 3 * TileConfig.tileSize)
						step = 3;

					if(step == 3 && hero.posX > hero.targetX - 2 * TileConfig.tileSize)
					{
						step = 0;
						phase = 2;
					}
				}
				else if(phase == 2)
				{
					Actor.chase(rope, hero);
					Actor.chase(hero, rope);

					if(MathUtil.abs(hero.posX - hero.targetX) > 10)
					{
						hero.moveTowardTarget();
					}
					else
					{
						hero.velX = 0;
						hero.canWalk = true;
					}

					if(MathUtil.abs(rope.posX - rope.targetX) > 5)
					{
						rope.moveTowardTarget();
					}
					else
					{
						rope.velX = 0;
						rope.selectedFlag = true;
					}

					// Each time the hero's cooldown reaches 0 it approaches the rope again and
					// step counts it; after 6 such approaches the rope is released in phase 3.
					if(hero.cooldown == 0)
					{
						hero.approach(rope, 0, 15, false);
						step++;

						if(step == 6)
						{
							step = 0;
							rope.selectedFlag = false;
							phase = 3;
						}
					}
				}
				else if(phase == 3)
				{
					// Send the rope off the right edge of the screen.
					rope.targetX = Camera.position.x + Viewport.width;
					rope.speed = 8;
					rope.exiting = true;

					// Once the rope reaches the right edge it is removed, and step then counts
					// frames: the hero speaks at 20, the helper at 40, and at 100 stage 1 starts
					// in text mode with the loading message.
					if(MathUtil.abs(rope.posX - rope.targetX) > 10)
					{
						rope.moveTowardTarget();
					}
					else
					{
						World.removeEntity(rope);
						step++;

						if(step == 20)
						{
							Actor.chase(helper, hero);
							hero.speechBubble = Strings.heroLines[0];
						}

						if(step == 40)
						{
							helper.speechBubble = Strings.tutorialLines[2];
							Game.dialogPanel.showCaption(Strings.helperLines[0], cursor, true);
						}

						if(step == 100)
						{
							step = 0;
							stage = 1;
							phase = 0;
							showingText = true;
							message = Strings.loadingText;
						}
					}
				}
			}
			else if(stage == 1)
			{
				if(focus != null)
					World.selectTarget(focus);

				if(phase == 0)
				{
					// Step counts frames. At 20 the world and map are reloaded, at 30 stage 1 is
					// built once the map is ready, and past 50 phase 1 starts at the exit anchor.
					step++;

					if(step == 20)
					{
						World.reset();
						Game.dialogPanel.clear();
						TileConfig.reload();
						Game.miniMap.loadArea(32, -1, (byte)0);
						partyList.load(10, 0);
					}

					// While the mini map is still busy, step is held at 30 so setupStage(1) runs
					// once loading finishes.
					if(step == 30 && Game.miniMap.busy)
						step--;

					if(step == 30 && !Game.miniMap.busy)
					{
						setupStage(1);
						showingText = false;
					}

					if(step > 50)
					{
						step = 0;
						phase = 1;
						camX = exitX;
						camY = exitY;
						Game.dialogPanel.showCaption(Strings.tutorialLines[3], cursor, true);
					}
				}
				else if(phase == 1)
				{
					// Step 0 waits for the caption, reveals the cast and sets their walk-in
					// targets. Everyone moves only while the dialog is ready.
					if(step == 0 && Game.dialogPanel.ready)
					{
						Game.dialogPanel.showCaption(Strings.tutorialLines[4], cursor, true);
						guard.visible = true;
						rival.visible = true;

						for(int i = 0; i < tiles.length; i++)
							tiles[i].visible = true;

						guard.targetX = 22 * TileConfig.tileSize + TileConfig.tileSize / 2;
						guard.homeX = guard.targetX;
						rival.targetX = 27 * TileConfig.tileSize + TileConfig.tileSize / 2;
						rival.homeX = rival.targetX;
						tiles[0].targetX = 19 * TileConfig.tileSize + TileConfig.tileSize / 2;
						tiles[1].targetX = 21 * TileConfig.tileSize + TileConfig.tileSize / 2;
						tiles[2].targetX = 28 * TileConfig.tileSize + TileConfig.tileSize / 2;
						tiles[3].targetX = 30 * TileConfig.tileSize + TileConfig.tileSize / 2;
						step = 1;
					}

					if(step > 0 && Game.dialogPanel.ready)
					{
						camX = startX;
						camY = startY;
						guard.moveTowardTarget();
						rival.moveTowardTarget();

						for(int i = 0; i < tiles.length; i++)
							tiles[i].moveTowardTarget();

						// The taunts alternate between guard and rival. Each waits until the
						// previous speaker's bubble is gone, and the helper and hero turn toward
						// the current speaker.
						if(step == 1)
						{
							if(guard.posX == guard.targetX && rival.posX == rival.targetX)
							{
								guard.speechBubble = Strings.guardTaunts[0];
								helper.setDirection(2);
								hero.setDirection(2);
								step = 2;
							}
						}
						else if(step == 2)
						{
							if(guard.bubbleLabel == null)
							{
								rival.speechBubble = Strings.rivalTaunts[0];
								helper.setDirection(0);
								hero.setDirection(0);
								step = 3;
							}
						}
						else if(step == 3)
						{
							if(rival.bubbleLabel == null)
							{
								guard.speechBubble = Strings.guardTaunts[1];
								helper.setDirection(2);
								hero.setDirection(2);
								step = 4;
							}
						}
						else if(step == 4)
						{
							if(guard.bubbleLabel == null)
							{
								rival.speechBubble = Strings.rivalTaunts[1];
								helper.setDirection(0);
								hero.setDirection(0);
								step = 5;
							}
						}
						else if(step == 5)
						{
							if(rival.bubbleLabel == null)
							{
								Game.dialogPanel.showCaption(Strings.tutorialLines[5], cursor, true);
								helper.setDirection(2);
								hero.setDirection(0);
								step = 6;
								camX = restX;
								camY = restY;
							}
						}
						else if(step == 6 && Game.dialogPanel.ready)
						{
							camX = startX;
							camY = startY - 40;
							helper.speechBubble = Strings.helperLines[1];
							phase = 2;
							step = 0;
						}
					}
				}
				else if(phase == 2)
				{
					// Step counts frames while the guard and rival pace and banter. After at least
					// 80 frames, once the helper's bubble is gone, tile selection begins.
					if(step >= 0)
					{
						updateRival();
						step++;

						if(helper.bubbleLabel == null && step >= 80)
						{
							camX = restX;
							camY = restY;
							Game.dialogPanel.showCaption(Strings.tutorialLines[6], cursor, true);
							step = 0;
							phase = 3;
						}
					}
				}
				else if(phase == 3)
				{
					updateRival();

					if(!bonusActive)
					{
						// The buttons follow the mode: confirm appears while choosing with a valid
						// selection, and submit and return appear while prompting.
						if(choosing)
						{
							if(selected >= 0)
								activeButton = firstButton;
							else
								activeButton = null;

							leftButton = null;
							rightButton = null;
						}

						if(promptVisible)
						{
							activeButton = null;
							leftButton = secondButton;
							rightButton = thirdButton;
						}

						// Selection starts on a random tile, whose line is shown.
						if(step == 0 && Game.dialogPanel.ready)
						{
							camX = startX;
							camY = startY;
							choosing = true;
							promptVisible = false;
							step = 1;
							selected = (byte)MathUtil.randomIndex(tiles.length);
							setLabel(selected, Strings.tileLines[selected], 5);
						}

						if(step == 1)
						{
							// After confirm clears choosing, the prompt appears once the confirm
							// caption has been dismissed.
							if(!choosing && !promptVisible && Game.dialogPanel.ready)
							{
								camX = startX;
								camY = startY;
								promptVisible = true;
							}

							// Let another tile chatter while the selected one is quiet.
							if(choosing && !promptVisible && tiles[selected].bubbleLabel == null && Game.lastFrameTime - nextSpawnTime > 0L)
							{
								byte pick = (byte)MathUtil.randomIndex(tiles.length);
								int line = MathUtil.randomIndex(Strings.tileIdleLines.length);

								if(pick != selected && lastSpawn != pick)
								{
									lastSpawn = pick;
									setLabel(pick, Strings.tileIdleLines[line], 0);
								}
							}
						}

						// When the hop timer expires, the selected tile hops and the next hop is
						// scheduled.
						if(Game.lastFrameTime - hopUntil > 0L)
							resetHop();
					}
					else if(bonusActive)
					{
						// Control is enabled only once, when the network type code matches the
						// chosen tile's facing.
						if(!reachedTarget && Network.typeCode == tiles[selected].facing)
						{
							World.hero.enableControl();
							reachedTarget = true;
						}

						World.hero.speed = World.hero.defaultSpeed();

						// The focus, the tile that chases the player, is always 3 - selected, so
						// selecting 1 makes tile 2 the focus. The remaining two tiles are paired
						// against each other.
						if(selected == 0)
						{
							focus = tiles[3];
							tiles[1].approach(tiles[2], 30, 9, true);
							tiles[2].approach(tiles[1], 40, 9, true);
							tiles[3].approach(World.hero, 60, 9, false);
						}
						else if(selected == 1)
						{
							tiles[0].approach(tiles[3], 30, 9, true);
							focus = tiles[2];
							tiles[2].approach(World.hero, 40, 9, false);
							tiles[3].approach(tiles[0], 60, 9, true);
						}
						else if(selected == 2)
						{
							tiles[0].approach(tiles[3], 30, 9, true);
							tiles[1].approach(World.hero, 40, 9, true);
							focus = tiles[1];
							tiles[3].approach(tiles[0], 60, 9, false);
						}
						else if(selected == 3)
						{
							tiles[0].approach(World.hero, 30, 9, false);
							tiles[1].approach(tiles[2], 40, 9, true);
							tiles[2].approach(tiles[1], 60, 9, true);
							focus = tiles[0];
						}

						if(focus != null)
							World.selectTarget(focus);
					}

					// Defeating the focus starts phase 4. Until then the focus is set as the
					// attack target every frame.
					if(focus != null)
					{
						if(focus.hp <= 0)
						{
							focus.die();
							phase = 4;
							step = 0;
						}
						else
						{
							World.attackTarget = focus;
						}
					}
				}
				else if(phase == 4)
				{
					// Step 0 freezes the controls, stops and silences the guard and rival, and
					// keeps setting the helper's line until a bubble exists.
					if(step == 0)
					{
						camX = startX;
						camY = startY - 40;
						Controls.enabled = false;
						guard.velX = 0;

						if(guard.bubbleLabel != null)
							guard.bubbleLabel = null;

						rival.velX = 0;

						if(rival.bubbleLabel != null)
							rival.bubbleLabel = null;

						helper.speechBubble = Strings.helperLines[2];

						if(helper.bubbleLabel != null)
							step = 1;
					}

					// Once the helper finishes, the guard and rival step 10 pixels apart from
					// their homes.
					if(step == 1 && helper.bubbleLabel == null)
					{
						guard.targetX = guard.homeX - 10;
						rival.targetX = rival.homeX + 10;
						step = 2;
					}

					if(step == 2)
					{
						guard.moveTowardTarget();
						rival.moveTowardTarget();
						Actor.chase(guard, rival);
						Actor.chase(rival, guard);

						// When both arrive, the hero speaks and aims just past the guard. Step 3
						// waits until that bubble actually appears.
						if(guard.posX == guard.targetX && rival.posX == rival.targetX)
						{
							hero.speechBubble = Strings.heroLines[1];
							hero.targetX = guard.posX + 10;

							if(hero.bubbleLabel != null)
								step = 3;
						}
					}

					if(step == 3)
					{
						// The hero walks while speaking. When the bubble ends, both rivals react
						// and the hero is freed to walk.
						if(hero.bubbleLabel == null)
						{
							hero.posY++;
							guard.speechBubble = "?!?";
							rival.speechBubble = "?!?";
							hero.canWalk = true;
							hero.moved = true;
							step = 4;
						}
						else
						{
							hero.moveTowardTarget();
						}
					}

					// The hero fights the guard first, then the rival. Once both are dead, phase 5
					// starts.
					if(step >= 4)
					{
						updateGuards();

						if(!guard.dead)
						{
							hero.approach(guard, 0, 400, true);
						}
						else if(!rival.dead)
						{
							hero.approach(rival, 0, 400, true);
						}
						else
						{
							hero.posY++;
							hero.moved = true;
							phase = 5;
							step = 0;
						}
					}
				}
				else if(phase == 5)
				{
					for(int i = 0; i < tiles.length; i++)
					{
						if(!tiles[i].dead)
							hero.approach(tiles[i], 0, 200, true);
					}

					// Once all four tiles are dead, the hero turns on the player's actor. That
					// actor is marked dead after 100 frames or when its hp reaches 0, which moves
					// the script to phase 6.
					if(tiles[0].dead && tiles[1].dead && tiles[2].dead && tiles[3].dead)
					{
						if(World.hero.dead)
						{
							hero.stopAction();
							hero.speechBubble = Strings.heroLines[2];
							phase = 6;
							step = 0;
						}
						else
						{
							step++;

							if(step > 100 || World.hero.hp <= 0)
								World.hero.dead = true;

							hero.approach(World.hero, 0, 500, true);

							if(Game.lastFrameTime - nextSpawnTime > 0L)
								hero.speechBubble = Strings.heroLines[4];

							// After the check, nextSpawnTime is pushed 3 to 5 seconds ahead on
							// every frame.
							nextSpawnTime = Game.lastFrameTime + MathUtil.randomRange(3000, 5000);
						}
					}
				}
				else if(phase == 6)
				{
					step++;
					Game.connectServer();

					// Teardown runs only while levelDone is set and the hero's last line has
					// cleared. Clearing levelDone stops it from repeating.
					if(levelDone && hero.bubbleLabel == null)
					{
						showingText = true;
						Game.dialogPanel.clear();
						World.hero.dead = false;
						World.hero.statusList.reset();
						World.hero.speed = World.hero.defaultSpeed();
						World.reset();
						Controls.restore();
						Network.getInstance().complete();
						levelDone = false;
					}
				}
			}

			// The text box is updated only while the prompt is shown.
			if(!promptVisible || textBox == null)
				return;

			textBox.update();
		}
		catch(Exception err)
		{
			err.printStackTrace();
		}
	}

	// Guard and rival pace around their posts and spar when they arrive.
	private void updateGuards()
	{
		if(!guard.dead)
		{
			if(Game.lastFrameTime - guardBobUntil > 0L)
			{
				guard.targetX = guard.homeX + MathUtil.randomBetween(20, 32);
				guardBobUntil = Game.lastFrameTime + MathUtil.randomRange(2000, 3000);
			}

			if(guard.targetX == guard.posX)
				guard.approach(rival, 0, 15, false);
			else
				guard.moveTowardTarget();
		}

		if(!rival.dead)
		{
			if(Game.lastFrameTime - rivalBobUntil > 0L)
			{
				rival.targetX = rival.homeX + MathUtil.randomBetween(20, 32);
				rivalBobUntil = Game.lastFrameTime + MathUtil.randomRange(2000, 3000);
			}

			if(rival.targetX == rival.posX)
				rival.approach(guard, 15, 15, false);
			else
				rival.moveTowardTarget();
		}
	}

	/**
	 * Paces both fighters, then alternates random lines between them. The rival speaks, then the
	 * guard after the rival's bubble clears, and the cycle repeats once the guard's bubble clears.
	 */
	private void updateRival()
	{
		updateGuards();

		Actor.chaseMutual(rival, guard);

		if(walkStep == 0)
		{
			int l = MathUtil.randomIndex(Strings.guardLines.length);
			rival.speechBubble = Strings.guardLines[l];
			walkStep = 1;
		}
		else if(walkStep == 1)
		{
			if(rival.bubbleLabel == null)
				walkStep = 2;
		}
		else if(walkStep == 2)
		{
			int l = MathUtil.randomIndex(Strings.guardLines.length);
			guard.speechBubble = Strings.guardLines[l];
			walkStep = 3;
		}
		else if(walkStep == 3 && guard.bubbleLabel == null)
		{
			walkStep = 0;
		}
	}

	/**
	 * While choosing, key 2 moves the selection back and key 0 moves it forward, wrapping within 0
	 * to 3; from 0, key 2 gives -1, which wraps to 3. Consuming the key limits each press to one
	 * move, and l makes rechooseTile run only when the selection changed.
	 */
	public final void handleInput()
	{
		super.handleInput();
		int l = 0;

		if(choosing)
		{
			if(Game.isKeyDown(2))
			{
				selected--;

				if(selected < 0)
				{
					selected = 3;
				}

				l = 1;
				Game.consumeKey(2);
			}
			else if(Game.isKeyDown(0))
			{
				selected++;

				if(selected > 3)
				{
					selected = 0;
				}

				l = 1;
				Game.consumeKey(0);
			}
		}

		if(l != 0)
			rechooseTile();

		// The player's actor reads input only after handlePointer has set bonusActive.
		if(World.hero != null && bonusActive)
			World.hero.handleInput();
	}

	// Clear tile bubbles and show the newly selected tile's line.
	private void rechooseTile()
	{
		for(int i = 0; i < tiles.length; i++)
		{
			if(tiles[i].bubbleLabel != null)
				tiles[i].bubbleLabel = null;
		}

		resetHop();
		setLabel(selected, Strings.tileLines[selected], 5);
	}

	/**
	 * Any drag while the prompt is up hides the name box and resets the submit button.
	 */
	public final void handleDrag()
	{
		super.handleDrag();

		if(textBox != null && promptVisible)
		{
			textBox.hide();
			secondButton.reset();
		}

		if(bonusActive)
			overlay.handleDrag();

		// The touch point is converted to world coordinates by adding the camera offset. A
		// different tile within 20 pixels becomes selected; when several qualify, the last one
		// checked wins.
		if(choosing && (Game.touchDown[0] || Game.touchHeld[0]))
		{
			int x = Game.touchX[0] + Camera.position.x;
			int y = Game.touchY[0] + Camera.position.y;

			for(int i = 0; i < tiles.length; i++)
				if(Actor.distanceBetween(x, y, tiles[i].posX, tiles[i].posY) <= 20 && selected != i)
				{
					selected = (byte)i;
					rechooseTile();
				}
		}
	}

	/**
	 * Wheel deltas are passed to the text box as key presses whenever it is shown.
	 */
	public final void onWheel(int delta)
	{
		if(textBox != null && textBox.isShown())
			textBox.onKeyPress(delta);

		super.onWheel(delta);
	}

	// Make the selected tile hop and schedule the next hop.
	private void resetHop()
	{
		// With no selection, only the timer is rescheduled.
		if(selected >= 0)
			tiles[selected].hop(8);

		hopUntil = Game.lastFrameTime + MathUtil.randomRange(4000, 5000);
	}

	/**
	 * Shows a bubble on one tile with the given frame alignment and delays the next idle chatter
	 * by 3 to 5 seconds.
	 */
	private void setLabel(int idx, String label, int frameIdx)
	{
		tiles[idx].speechBubble = label;
		nextSpawnTime = Game.lastFrameTime + MathUtil.randomRange(3000, 5000);
		tiles[idx].setFrameAlignment(frameIdx);
	}

	// Hand out the four tile sprites; slots 0 and 3 come from one pool, 1 and 2 from the other, each pair different when possible.
	public static short[] pickIds()
	{
		short[] ids;
		(ids = new short[4])[0] = secondaryIds[MathUtil.randomIndex(secondaryIds.length)];

		// Retries are capped at 1000, so a pool holding a single value ends with a duplicate
		// instead of looping forever. For example, if slot 0 gets 46 from the secondary pool,
		// retries continue until slot 3 gets 2 or 55.
		for(int i = 0; i < 1000; i++)
		{
			int j = MathUtil.randomIndex(secondaryIds.length);
			ids[3] = secondaryIds[j];

			if(ids[3] != ids[0])
				break;
		}

		ids[1] = primaryIds[MathUtil.randomIndex(primaryIds.length)];

		for(int i = 0; i < 1000; i++)
		{
			int j = MathUtil.randomIndex(primaryIds.length);
			ids[2] = primaryIds[j];

			if(ids[2] != ids[1])
				break;
		}

		return ids;
	}

	/**
	 * Sets static defaults and creates the overlay, the draw sentinel and the two sprite pools.
	 * paused starts false here but is set true by enter.
	 */
	public static void cinitclone()
	{
		paused = false;
		choosing = false;
		showingText = false;
		promptVisible = false;
		bonusActive = false;
		levelDone = false;
		counter = 0;
		overlay = new Controls();
		dummyFx = new ItemData();
		primaryIds = new short[] {1, 45, 54};
		secondaryIds = new short[] {2, 46, 55};
	}

	/**
	 * Drops every static reference. update and draw dereference overlay and dummyFx, so cinitclone
	 * must run again before they are used.
	 */
	public static void clears()
	{
		cursor = null;
		hero = null;
		helper = null;
		guard = null;
		rival = null;
		tiles = null;
		rope = null;
		paused = false;
		choosing = false;
		showingText = false;
		promptVisible = false;
		bonusActive = false;
		levelDone = false;
		counter = 0;
		overlay = null;
		textBox = null;
		currentFx = null;
		dummyFx = null;
		primaryIds = null;
		secondaryIds = null;
	}

	static
	{
		// Registers the class and then sets the static defaults when the class loads.
		Static.regClass(34);
		cinitclone();
	}
}
