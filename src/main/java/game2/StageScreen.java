/*
 * Runs a scripted two-phase story stage and the class choice inside it. update advances a nested
 * state machine (phase, then step, then subStep) once per tick, moving the scripted cast, showing
 * lines and steering the camera. draw paints tile layers and merges world sprites with layer-4
 * items by y, then paints bubbles and UI on top. Phase 0 is a short chase between the scripted
 * player and a rival. Phase 1 rebuilds the map with two guards and four options that the user
 * browses (activate, updateWidgets) and names (textBox, onRelease), then fights as a new hero in a
 * finale. Most cast members and flags live in static fields that cinitclone must set up before
 * onEnter, since draw needs sentinelEntry and buildLayout needs the pick pools.
 */
package game2;

import game2.main.Display;

public final class StageScreen extends GameScreen2 {

    /**
     * Anchor passed to every showMessage call; in phase 1 its position also fixes exitX/exitY and
     * homeX/homeY. Each buildLayout call replaces it.
     */
    private static Config hudPanel;
    /**
     * Scripted character of the story, distinct from Effects.player, the hero that startFinale
     * creates; in phase 1 it ends up attacking the guards, the options and the hero.
     */
    private static NpcSprite player;
    /**
     * Companion that the phase-0 camera follows; several script steps wait for its speechBubble to
     * become null.
     */
    private static NpcSprite helper;
    /**
     * Built only by buildLayout(1) and hidden until phase 1 step 1; both guards carry 2000 hp and
     * fall in step 4.
     */
    private static NpcSprite leftGuard;
    private static NpcSprite rightGuard;
    /**
     * The four selectable options. The array is null until buildLayout(1), so anything that
     * indexes it must run in phase 1. Options 0 and 1 stand on the left, options 2 and 3 on the
     * right.
     */
    private static Config[] options;
    /**
     * Exists only in phase 0; step 3 removes it from the world once it reaches the right edge of
     * the view.
     */
    private static Creature rival;
    /**
     * Scratch cursor of the draw merge; dummySprite stands in for it once all world objects are
     * drawn.
     */
    private Mob currentSprite;

    /**
     * When false, the camera is pinned at (0,0); onEnter sets it true, while cinitclone and clears
     * leave it false.
     */
    private static boolean cameraFollow;
    /**
     * True while the user browses options; activate and updateWidgets change selectedIndex only
     * then.
     */
    private static boolean choosing;
    /**
     * When true, draw shows only dialogText on the fill colour and skips the world.
     */
    private static boolean showingText;
    /**
     * True while the name box with the choose and back buttons is up; the start button leads from
     * browsing to it, and the back button leads out of it.
     */
    private static boolean showingMenu;
    /**
     * Set by startFinale; from then on frozen sprites still update, step 3 runs the fight and the
     * hero takes input.
     */
    private static boolean inEnding;
    /**
     * Cleared at the end of phase 1 step 6 so that its teardown runs once.
     */
    public static boolean stageRunning;
    /**
     * Tick counter for the pause in phase 0 step 1; reset to 0 when that pause ends.
     */
    private static int waitTicks;
    /**
     * Battle overlay recreated by cinitclone; update ticks it every frame, but draw shows it only
     * in the ending.
     */
    private static BattleScreen2 effects;

    private String dialogText = "";
    /**
     * Outer script level: 0 is the chase intro, 1 is the selection and finale. Both update and
     * draw read it.
     */
    private int phase;
    /**
     * Script step within the phase; each step gives subStep its own meaning, either a sub-state or
     * a tick counter.
     */
    private int step;
    private int subStep;
    /**
     * Position in the four-state banter cycle of updateGuardSpeech; only onEnter resets it.
     */
    private int guardState;
    /**
     * Stays -1 until phase 1 step 3 picks one at random; after that, activate's wrap and the touch
     * handler keep it in 0..3, and onRelease, startFinale and draw index options with it.
     */
    private int selectedIndex = -1;

    /**
     * Id 0; shown in the third widget slot while browsing, once an option is selected.
     */
    private Button startButton;
    public Button optionButton;
    public Button quitButton;
    /**
     * Name box of the menu; its lowercased text becomes the hero's name in startFinale and is sent
     * by the choose button.
     */
    public static MenuOption textBox;

    /**
     * Makes the hero's skill bar rebuild run once per skill-table request; onRelease case 1 clears
     * it when it asks for another class.
     */
    private boolean moved = false;

    /**
     * Merge cursors into worldObjects and item layer 4, reset at the start of each draw pass.
     */
    private int spriteIndex;
    private int enemyIndex;
    /**
     * Sentinel for an exhausted sprite list: draw sets its posY to 10000, so any remaining item
     * sorts before it.
     */
    private Mob dummySprite = new Mob();

    private static ItemData currentItem;
    /**
     * Sentinel for an exhausted layer 4, also given posY 10000 so any remaining sprite sorts
     * before it; draw uses it without a null check, so cinitclone must have created it.
     */
    private static ItemData sentinelEntry;

    /**
     * Point the phase-1 camera follows unless the ending overrides it; the script steps switch it
     * between the start, home and exit points.
     */
    private int targetX;
    private int targetY;

    /**
     * Fixed camera points set by buildLayout(1): exit is 20 px right of and 30 px above hudPanel,
     * home is 10 px above exit, and start is 16 px right of and 50 px below the phase-1 player.
     */
    private int homeX;
    private int homeY;
    private int startX;
    private int startY;
    private int exitX;
    private int exitY;

    /**
     * Timestamp after which a new random line may be shown; setOptionLabel and phase 1 step 5 push
     * it 3 to 5 seconds ahead.
     */
    private long nextMoveTime;
    /**
     * Option that fights the hero in the finale; it is re-selected through Effects every tick, and
     * its death ends step 3.
     */
    private Mob pendingOption;
    /**
     * Per-guard deadlines for picking a new wander spot in updateGuards; the two run
     * independently.
     */
    private long nextLeftTime;
    private long nextRightTime;
    /**
     * Deadline for replaying the selected option's animation 8 in startWander.
     */
    private long nextWanderTime;

    /**
     * Last option given a challenge line, so the same one is not picked twice in a row.
     */
    private int pendingIndex;
    /**
     * Frame ids from pickSprites, used as the sixth part of options 0 to 3.
     */
    private short[] frameIds;

    /**
     * Frame pools for the options, set in cinitclone; pool B feeds options 0 and 3, and pool A
     * feeds options 1 and 2.
     */
    private static short[] pickPoolA;
    private static short[] pickPoolB;

    /**
     * Resets the script to phase 0, step 0 with a fresh intro cast, builds the name box and the
     * three buttons, and empties every widget slot so nothing shows until step 3 fills them.
     */
    public final void onEnter() {
        super.onEnter();
        pendingOption = null;
        // Cleared before buildLayout adds the new cast, so re-entering does not keep the previous
        // run's sprites.
        Effects.worldObjects.clear();
        if (GameCanvas.playerController != null) {
            GameCanvas.playerController.clear();
        }

        stageRunning = true;
        showingText = false;
        choosing = false;
        cameraFollow = true;
        showingMenu = false;
        inEnding = false;
        Effects.setSelectedObject(null);

        GameCanvas.clearAllInput();

        phase = 0;
        subStep = 0;
        step = 0;
        guardState = 0;
        waitTicks = 0;

        // phase was set to 0 just above, so this always builds the intro cast.
        buildLayout(phase);

        // Centres the 70 px box: it spans centerX - 35 to centerX + 35 and sits 25 px above the
        // bottom edge.
        int baseX = Display.centerX - 35;

        int baseY = Display.height - 25;

        String menuName = Ids.askName;
        textBox = new MenuOption(menuName, baseX, baseY, 70);
        textBox.setText(menuName);
        if (!GameCanvas.isPaintable()) {
            textBox.checkHover();
        }

        // Their ids 0, 1 and 2 match onRelease's cases: start ends browsing, choose submits the
        // name and back returns to browsing.
        startButton = new Button(Ids.start, 0, this);
        optionButton = new Button(Ids.choose, 1, this);
        quitButton = new Button(Ids.back, 2, this);

        thirdWidget = null;
        firstWidget = null;
        secondWidget = null;
    }

    /**
     * Builds the cast for one phase, adding each object to Effects.worldObjects and marking it
     * active. Mode 0 makes the panel, player, helper and rival. Any other mode makes the panel,
     * player and helper, plus the two hidden guards and the four hidden options, and then derives
     * the camera points.
     */
    private void buildLayout(int mode) {
        if (mode == 0) {
            hudPanel = new Config(0, "", (byte) 0, (byte) 0, (26 * TileMap.tileSize + 5), (18* TileMap.tileSize - 5));
            hudPanel.setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
            Effects.worldObjects.add(hudPanel);

            // The player starts 28 tiles across and the rival 33, five tiles to its right; phase 0
            // step 0 later walks the player toward its spawnX.
            player = new NpcSprite(2, 1, (byte) 1, (byte) 0, (short) 0, Ids.npcNames[0], (byte) -1, "", null, "", null, 28 * TileMap.tileSize, 19 * TileMap.tileSize, false);
            player.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19, (short) 131);

            player.busyFlag = false;
            player.attackSettings = new AttackSettings((short) 0, 20);
            // Half the phase-1 speed of 6.
            player.moveSpeed = 3;
            Effects.worldObjects.add(player);

            helper = new NpcSprite(12, 2, (byte) 2, (byte) 0, (short) 0, Ids.npcNames[1], (byte) -1, "12,3", null, "", null, 31 * TileMap.tileSize, 15 * TileMap.tileSize, false);
            helper.setFacing(2);
            Effects.worldObjects.add(helper);

            rival = Creature.create(3, (short) 9, 33 * TileMap.tileSize, 19 * TileMap.tileSize, 5, 10, (byte) -1, (short) 1, (byte) -2);
            Effects.worldObjects.add(rival);

            hudPanel.active = true;
            player.active = true;
            helper.active = true;
            rival.active = true;
            // Mode 0 ends here, so the guards, options and camera points keep whatever they held
            // before.
            return;
        }

        hudPanel = new Config(0, "", (byte) 0, (byte) 0, (20 * TileMap.tileSize), (14* TileMap.tileSize + 10));
        hudPanel.setParts((short) -1, (short) -1, (short) -1, (short) -1, (short) -1, (short) -1);
        Effects.worldObjects.add(hudPanel);

        // Player and helper stand one tile plus 10 px apart, at 24.5 tiles minus 5 px and 25.5
        // tiles plus 5 px.
        player = new NpcSprite(0, 2, (byte) 1, (byte) 0, (short) 0, Ids.npcNames[0], (byte) -1, "", null, "", null, 24 * TileMap.tileSize + TileMap.tileSize/2 - 5, 15 * TileMap.tileSize, false);
        player.setFacing(0);
        player.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19, (short) 131);

        player.busyFlag = false;
        player.attackSettings = new AttackSettings((short) 0, 20);
        player.moveSpeed = 6;
        Effects.worldObjects.add(player);

        helper = new NpcSprite(12, 3, (byte) 2, (byte) 3, (short) 0, Ids.npcNames[1], (byte) -1, "12,3", null, "", null, 25 * TileMap.tileSize + TileMap.tileSize/2 + 5, 15 * TileMap.tileSize, false);
        helper.setFacing(2);
        Effects.worldObjects.add(helper);

        // The guards start far out and hidden, at 7.5 and 42.5 tiles; phase 1 step 1 shows them
        // and walks them in to 22.5 and 27.5 tiles.
        leftGuard = new NpcSprite(0, 4, (byte) 1, (byte) 0, (short) 0, Ids.npcNames[2], (byte) -1, "", null, "", null, 7 * TileMap.tileSize + TileMap.tileSize/2, 19 * TileMap.tileSize, false);
        leftGuard.setFacing(0);
        leftGuard.setParts((short) 322, (short) 32, (short) 33, (short) 35, (short) 31, (short) 30);

        leftGuard.visible = false;
        leftGuard.attackSettings = new AttackSettings((short) 0, 20);
        leftGuard.moveSpeed = 6;
        Effects.worldObjects.add(leftGuard);

        rightGuard = new NpcSprite(0, 5, (byte) 1, (byte) 0, (short) 0, Ids.npcNames[3], (byte) -1, "", null, "", null, 42 * TileMap.tileSize + TileMap.tileSize/2, 19 * TileMap.tileSize, false);
        rightGuard.setFacing(2);
        rightGuard.setParts((short) 323, (short) 38, (short) 39, (short) 41, (short) 37, (short) 36);
        rightGuard.visible = false;
        rightGuard.attackSettings = new AttackSettings((short) 2, 20);
        rightGuard.moveSpeed = 6;
        Effects.worldObjects.add(rightGuard);

        options = new Config[4];

        // Each pool yields two distinct frames: frames 0 and 3 come from pool B, frames 1 and 2
        // from pool A.
        this.frameIds = pickSprites();


        // Options 0 and 1 enter from the left at 1.5 and 3.5 tiles facing 0; options 2 and 3 enter
        // from the right at 46.5 and 48.5 tiles facing 2.
        options[0] = new Config(7, "", (byte) 2, (byte) 0, 1 * TileMap.tileSize + TileMap.tileSize/2, 22 * TileMap.tileSize);
        options[0].setParts((short) 0, (short) 57, (short) 49, (short) 52, (short) 56, frameIds[0]);
        options[0].setFacing(0);
        options[0].attackSettings = new AttackSettings((short) 1, 100);
        Effects.worldObjects.add(options[0]);

        options[1] = new Config(6, "", (byte) 1, (byte) 0, 3 * TileMap.tileSize + TileMap.tileSize/2, 22 * TileMap.tileSize);
        options[1].setParts((short) 0, (short) 57, (short) 49, (short) 50, (short) 56, frameIds[1]);
        options[1].setFacing(0);
        options[1].attackSettings = new AttackSettings((short) 0, 20);
        Effects.worldObjects.add(options[1]);

        options[2] = new Config(8, "", (byte) 3, (byte) 0, 46 * TileMap.tileSize + TileMap.tileSize/2, 22 * TileMap.tileSize);
        options[2].setParts((short) 0, (short) 183, (short) 178, (short) 59, (short) 182, frameIds[2]);
        options[2].setFacing(2);
        options[2].attackSettings = new AttackSettings((short) 2, 20);
        Effects.worldObjects.add(options[2]);

        options[3] = new Config(9, "", (byte) 4, (byte) 0, 48 * TileMap.tileSize + TileMap.tileSize/2, 22 * TileMap.tileSize);
        options[3].setParts((short) 0, (short) 183, (short) 178, (short) 61, (short) 182, frameIds[3]);
        options[3].setFacing(2);
        options[3].attackSettings = new AttackSettings((short) 3, 100);
        Effects.worldObjects.add(options[3]);

        // Every option starts hidden and unselected with 150 of 150 hp; the first two get tier 3
        // and the last two tier 4.
        for (int i = 0; i < options.length; i++) {
            options[i].visible = false;
            options[i].selected = false;
            Config f = options[i];
            options[i].maxHp = 150;
            f.hp = 150;
            if (i < 2) {
                options[i].tier = 3;
            } else {
                options[i].tier = 4;
            }
            options[i].active = true;
        }

        hudPanel.active = true;
        player.active = true;
        helper.active = true;
        leftGuard.active = true;
        rightGuard.active = true;

        // 2000 hp each, far above the options' 150.
        Mob f = leftGuard;
        leftGuard.maxHp = 2000;
        f.hp = 2000;
        f = rightGuard;
        rightGuard.maxHp = 2000;
        f.hp = 2000;

        // Reads the panel and player built just above, so these lines must come after their
        // construction.
        exitX = hudPanel.posX + 20;
        exitY = hudPanel.posY - 30;
        homeX = hudPanel.posX + 20;
        homeY = hudPanel.posY - 40;
        startX = player.posX + 16;
        startY = player.posY + 50;
    }

    /**
     * Handles the three buttons by id and then always forwards to super.
     */
    public final void onRelease(int a, int b) {
        switch (a) {
            case 0:
                // Start: if this screen is still current, browsing ends, storyLines[7] is shown,
                // the name box is emptied and the camera is sent home; once the controller is
                // ready, step 3 opens the menu.
                GameCanvas.clearOverlayIfClosed();
                if (GameCanvas.currentScreen == this) {
                    thirdWidget = null;
                    choosing = false;
                    GameCanvas.playerController.showMessage(Ids.storyLines[7], hudPanel, true);
                    if (textBox != null) {
                        textBox.clear();
                    }
                    targetX = homeX;
                    targetY = homeY;
                }
                break;
            case 1:
                // Choose acts only when the name is not empty. The lowercased name and the chosen
                // option's classId go to MessageSender.away. A difficulty request is sent only
                // when MessageSender.dataState differs from that classId, and moved is cleared so
                // the skill bar is rebuilt when the data arrives.
                if (textBox != null && textBox.getText().length() > 0) {
                    GameCanvas.connect();
                    if (textBox != null) {
                        textBox.focused = false;
                        MessageSender.getInstance().away(textBox.getText().toLowerCase(), options[selectedIndex].classId);
                    }
                    if (MessageSender.dataState != options[selectedIndex].classId) {
                        moved = false;
                        MessageSender.getInstance().difficultySend(options[selectedIndex].classId);
                    }
                    GameCanvas.showText(Ids.wait);
                }
                break;
            case 2:
                // Back closes the menu, returns to browsing and repeats the selected option's
                // intro.
                showingMenu = false;
                choosing = true;
                GameCanvas.playerController.showMessage(Ids.storyLines[6], hudPanel, true);
                setOptionLabel(selectedIndex, Ids.classIntros[selectedIndex], 5);
                targetX = startX;
                targetY = startY;
                break;
            default:
                break;
        }
        super.onRelease(a, b);
    }

    /**
     * Starts the ending. It empties the widget slots and creates the hero at 10 by 18 tiles, binds
     * it to the typed name and the chosen option, copies that option's classId and gives it 1000
     * of 1000 hp. The chosen option leaves the world and is marked dead, so step 5's all-dead
     * check then waits on only the other three.
     */
    public final void startFinale() {
        firstWidget = null;
        secondWidget = null;
        thirdWidget = null;
        choosing = false;
        showingMenu = false;
        inEnding = true;
        // The overlay is laid out before the hero exists.
        effects.initLayout();
        Effects.player = new Config(1, "", (byte) 0, (byte) 0, 10 * TileMap.tileSize, 18 * TileMap.tileSize);
        Mob.attach(textBox.getText().toLowerCase(), Effects.player, options[selectedIndex]);
        Effects.player.classId = options[selectedIndex].classId;
        Mob f = Effects.player;
        Effects.player.maxHp = 1000;
        f.hp = 1000;
        Effects.removeObject(options[selectedIndex]);
        options[selectedIndex].dead = true;
        Effects.worldObjects.add(Effects.player);

    }

    /**
     * Paints every active item of one item layer in list order; currentItem is shared scratch that
     * draw also reuses.
     */
    private static void drawLayer(Canvas2 canvas, int layer) {
        for (int i = 0; i < TileMap.itemLayers[layer].size(); i++) {
            currentItem = (ItemData) TileMap.itemLayers[layer].get(i);
            if (currentItem.isActive()) {
                currentItem.paint(canvas);
            }
        }
    }

    /**
     * Paints one frame. In text mode only dialogText is drawn. Otherwise the world layers are
     * drawn under the camera offset, with sprites and layer-4 items merged by y. Bubbles come in a
     * second merge above the foreground layers, followed by the ending overlay, the selection
     * arrow, the name box and super's widgets.
     */
    public final void draw(Canvas2 canvas) {
        try {
            canvas.setColor(0xFF140C1C);
            canvas.fillRect(0, 0, Display.width, Display.height);
            // The controller is unfrozen while the text screen shows and frozen on every world
            // frame.
            if (showingText) {

                Font.defaultFont.drawString(canvas, dialogText, Display.centerX, Display.centerY, 2);
                if (GameCanvas.playerController == null) {
                    return;
                }
                GameCanvas.playerController.frozen = false;
                return;
            }

            if (GameCanvas.playerController != null) {
                GameCanvas.playerController.frozen = true;
            }
            // Everything from here up to resetClip is drawn in world coordinates.
            canvas.translate(-GameScreen2.camera.x, -GameScreen2.camera.y);
            PartyList.draw(canvas);
            drawLayer(canvas, 0);
            drawLayer(canvas, 1);
            drawLayer(canvas, 2);

            GameCanvas.tileMap.drawTiles(canvas);
            GameCanvas.tileMap.drawPortals(canvas);
            drawLayer(canvas, 3);

            Layers.background.draw(canvas);

            // draw entities interleaved with layer 4 items, ordered by y
            try {
                // Merges two lists in ascending y. An item is painted before the current sprite
                // when the sprite's posY is at least one tile below the item's posY: with tileSize
                // 16, an item at 100 goes before a sprite at 120 (120 >= 116) but after one at
                // 110. The 10000 sentinels let one list drain after the other runs out. The order
                // is right only if both lists are already sorted by y.
                spriteIndex = 0;
                enemyIndex = 0;
                dummySprite.posY = 10000;
                sentinelEntry.posY = 10000;

                while ((spriteIndex < Effects.worldObjects.size()) || (enemyIndex < TileMap.itemLayers[4].size())) {
                    currentSprite = dummySprite;
                    currentItem = sentinelEntry;
                    if (spriteIndex < Effects.worldObjects.size()) {
                        currentSprite = (Mob) Effects.worldObjects.get(spriteIndex);
                    }
                    if (enemyIndex < TileMap.itemLayers[4].size()) {
                        currentItem = (ItemData) TileMap.itemLayers[4].get(enemyIndex);
                    }
                    // A null layer-4 entry falls to the sprite branch, which then steps past it.
                    if ((currentItem != null) && (currentSprite.posY >= currentItem.posY + TileMap.tileSize)) {
                        if (currentItem.isActive()) {
                            currentItem.paint(canvas);
                        }
                        enemyIndex++;
                    } else {
                        if (currentSprite.visible) {
                            currentSprite.paintShadow(canvas);
                            currentSprite.draw(canvas);
                            currentSprite.drawHealthBar(canvas);
                        }
                        spriteIndex++;
                        if (currentItem == null) {
                            enemyIndex++;
                        }
                    }
                }
            } catch (Exception ey) {
                Exception ey2 = ey;
                ey2.printStackTrace();
            }
            Layers.foreground.draw(canvas);
            Layers.textLayer.draw(canvas);

            // second pass in the same order for effects and speech bubbles
            try {
                // Same merge, but only bubbles are painted, after the foreground and text layers,
                // so speech sits above all world art.
                spriteIndex = 0;
                enemyIndex = 0;
                dummySprite.posY = 10000;
                sentinelEntry.posY = 10000;

                while ((spriteIndex < Effects.worldObjects.size()) || (enemyIndex < TileMap.itemLayers[4].size())) {
                    currentSprite = dummySprite;
                    currentItem = sentinelEntry;
                    if (spriteIndex < Effects.worldObjects.size()) {
                        currentSprite = (Mob) Effects.worldObjects.get(spriteIndex);
                    }
                    if (enemyIndex < TileMap.itemLayers[4].size()) {
                        currentItem = (ItemData) TileMap.itemLayers[4].get(enemyIndex);
                    }
                    if ((currentItem != null) && (currentSprite.posY >= currentItem.posY + TileMap.tileSize)) {
                        enemyIndex++;
                    } else {
                        if (currentSprite.speechBubble != null && currentSprite.speechBubble.textArea != null) {
                            currentSprite.speechBubble.paint(canvas);
                        }
                        if (currentSprite.statusBubble != null && currentSprite.statusBubble.textArea != null) {
                            currentSprite.statusBubble.paint(canvas);
                        }
                        spriteIndex++;
                        if (currentItem == null) {
                            enemyIndex++;
                        }
                    }
                }
            } catch (Exception ey) {
                Exception ey2 = ey;
                ey2.printStackTrace();
            }

            // The overlay is drawn only after startFinale.
            if (inEnding) {
                effects.draw(canvas);
            }
            // Arrow over the browsed option while it has no bubble. bob = frameCounter % 6 + 5, so
            // the arrow moves between 35 and 30 px above the option. The option's facing chooses
            // the other two drawRegion arguments.
            if ((choosing || showingMenu) && phase == 1 && options[selectedIndex] != null && options[selectedIndex].speechBubble == null) {
                int bob = GameCanvas.frameCounter % 6 + 5;
                int s = options[selectedIndex].facing == 0 ? 40 : 36;
                int dx = options[selectedIndex].facing == 0 ? 0 : 2;
                canvas.drawRegion(Hud.arrowImage, 0, 0, 15, 15, dx, options[selectedIndex].posX, options[selectedIndex].posY - 40 + bob, s);
            }

            GameCanvas.resetClip(canvas);
            if (showingMenu) {
                textBox.draw(canvas);
            }
            super.draw(canvas);
        } catch (Exception ey3) {
            Exception ey4 = ey3;
            ey4.printStackTrace();
        }
    }

    /**
     * Runs one tick. It updates and prunes the world objects, re-sorts them, and ticks the
     * controller, layers and effects. Then it steers the camera and advances the script for the
     * current phase and step.
     */
    public final void update() {
        try {
            Mob sprite;
            // A dying sprite is kept for 5 ticks and then flagged removed; on a later tick the
            // else branch drops it, and i is decremented so the next object is not skipped.
            for (int i = 0; i < Effects.worldObjects.size(); i++) {
                sprite = (Mob) Effects.worldObjects.get(i);
                if (sprite.dying && !sprite.removed) {
                    sprite.dyingTicks++;
                    if (sprite.dyingTicks >= 5) {
                        sprite.removed = true;
                    }
                } else if (sprite != null && !sprite.removed) {
                    // Frozen sprites stand still except during the ending.
                    if (!sprite.frozen || inEnding) {
                        sprite.update();
                    }
                    // The hero's key is one more than its y, so with an ascending sort it follows,
                    // and draws over, any sprite at the same y.
                    if (sprite == Effects.player) {
                        sprite.sortKey = sprite.posY + 1;
                    } else {
                        sprite.sortKey = sprite.posY;
                    }
                } else {
                    Effects.worldObjects.remove(i);
                    i--;
                }
            }
            MathUtils.sort(Effects.worldObjects);
            GameCanvas.playerController.tick();
            Layers.update();
            effects.update();
            // Phase 0 follows the helper, and phase 1 follows targetX/targetY. In the ending, step
            // 3 follows the hero, and from step 4 subStep 2 onward the camera follows the scripted
            // player; step 4 subStep 1 still uses the target.
            if (!cameraFollow) {
                GameScreen2.camera.setPosition(0, 0);
            } else if (phase == 0) {
                GameScreen2.camera.follow(StageScreen.helper.posX - Display.centerX, StageScreen.helper.posY - Display.centerY);
            } else if (phase == 1) {
                if (inEnding) {
                    if (step > 4 || (step == 4 && subStep > 1)) {
                        GameScreen2.camera.follow(player.posX - Display.centerX, player.posY - Display.centerY);
                    } else if (step == 3) {
                        GameScreen2.camera.follow(Effects.player.posX - Display.centerX, Effects.player.posY - Display.centerY);
                    } else {
                        GameScreen2.camera.follow(targetX - Display.centerX, targetY - Display.centerY);
                    }
                } else {
                    GameScreen2.camera.follow(targetX - Display.centerX, targetY - Display.centerY);
                }
            }
            GameScreen2.camera.update();
            GameCanvas.tileMap.update();
            // Both flags are set again every tick.
            if (hudPanel != null) {
                hudPanel.flagged = true;
            }
            if (Effects.player != null) {
                Effects.player.highlighted = true;
            }
            if (phase == 0) {
                choosing = false;
                Mob.linkTarget(player, StageScreen.helper);

                // Step 0 shows the first line once and walks the player each tick until the
                // controller is ready. Then it shows the second line and aims the player 20 px
                // short of the rival's lastX.
                if (step == 0) {
                    player.speech = null;
                    if (subStep == 0) {
                        GameCanvas.playerController.showMessage(Ids.storyLines[0], hudPanel, true);
                        subStep = 1;
                    }
                    if (subStep == 1) {
                        player.goTo(player.spawnX, 15);
                        if (GameCanvas.playerController.ready) {
                            GameCanvas.playerController.showMessage(Ids.storyLines[1], hudPanel, true);
                            player.targetX = rival.lastX - 20;
                            step = 1;
                            subStep = 0;
                        }
                    }
                } else if (step == 1) {

                    // Step 1: while the controller is ready, the player closes in. At tick 30 it
                    // says a line, and from tick 40 on, once that bubble is gone, the approach
                    // stages begin.
                    if (GameCanvas.playerController.ready) {
                        player.chase();
                        Mob.linkTarget(rival, player);

                        if (subStep == 0) {
                            waitTicks++;
                            if (waitTicks == 30) {
                                player.speechText = Ids.proposeLines[3];
                            }
                            if (waitTicks >= 40 && player.speechBubble == null) {
                                waitTicks = 0;
                                subStep = 1;
                            }
                        }
                    }

                    // The approach stages fire at 5, 3 and 2 tiles from the target. With tileSize
                    // 16 and targetX 500, advance fires past 420, subStep 3 past 452 and step 2
                    // past 468. Because the stages are checked in sequence, several can fire in
                    // one tick.
                    if (subStep == 1) {
                        if (player.posX > player.targetX - 5 * TileMap.tileSize) {
                            GameCanvas.playerController.advance();

                            Mob.linkTarget(player, rival);
                            rival.targetX = rival.lastX;
                            subStep = 2;
                        }
                    }
                    if (subStep == 2) {
                        if (player.posX > player.targetX - 3 * TileMap.tileSize) {
                            subStep = 3;
                        }
                    }
                    if (subStep == 3) {
                        if (player.posX > player.targetX - 2 * TileMap.tileSize) {
                            subStep = 0;
                            step = 2;
                        }
                    }
                } else if (step == 2) {
                    // Step 2: both sides face each other and close in, the player to within 10 px
                    // and the rival to within 5 px, then stop. On each tick the player's state is
                    // 0, a new attack starts and subStep counts it; the sixth attack moves on to
                    // step 3.
                    Mob.linkTarget(rival, player);
                    Mob.linkTarget(player, rival);

                    if (MathUtils.abs(player.posX - player.targetX) > 10) {
                        player.chase();
                    } else {
                        player.velX = 0;
                        player.busyFlag = true;
                    }
                    if (MathUtils.abs(rival.posX - rival.targetX) > 5) {
                        rival.chase();
                    } else {
                        rival.velX = 0;
                        rival.flagged = true;
                    }
                    if (player.state == 0) {
                        player.chaseAttack(rival, 0, 15, false);
                        subStep += 1;
                        if (subStep == 6) {
                            subStep = 0;
                            rival.flagged = false;
                            step = 3;
                        }
                    }
                } else if (step == 3) {
                    // Step 3: the rival runs at speed 8 to the right edge of the view and is
                    // removed. subStep then counts ticks: at 20 the player speaks, at 40 the
                    // helper speaks and a message shows, and at 100 phase 1 starts behind the
                    // full-screen dialog text.
                    rival.targetX = GameScreen2.camera.x + Display.width;
                    rival.moveSpeed = 8;
                    rival.lockFlag = true;
                    if (MathUtils.abs(rival.posX - rival.targetX) > 10) {
                        rival.chase();
                    } else {
                        Effects.removeObject(rival);
                        subStep += 1;
                        if (subStep == 20) {
                            Mob.linkTarget(StageScreen.helper, player);
                            player.speechText = Ids.proposeLines[0];
                        }
                        if (subStep == 40) {
                            StageScreen.helper.speechText = Ids.storyLines[2];
                            GameCanvas.playerController.showMessage(Ids.answerLines[0], hudPanel, true);
                        }
                        if (subStep == 100) {
                            subStep = 0;
                            phase = 1;
                            step = 0;
                            showingText = true;
                            dialogText = Ids.daysLater;
                        }
                    }
                }
            } else if (phase == 1) {

                // Re-selected every tick so the fight target stays selected; it stays null until
                // the ending.
                if (pendingOption != null) {
                    Effects.setSelectedObject(pendingOption);
                }
                if (step == 0) {
                    subStep += 1;
                    // Teardown runs at tick 20 and the layout rebuild at tick 30. If the item map
                    // is still loading at tick 30, the counter holds there until it has loaded.
                    if (subStep == 20) {
                        Effects.resetGame();
                        GameCanvas.playerController.clear();
                        TileMap.clearItemLayers();
                        GameCanvas.tileMap.loadItemMap(32, -1, (byte) 0);
                        PartyList.setSlot(10, 0);
                    }
                    if (subStep == 30 && GameCanvas.tileMap.needsLoad) {
                        subStep = 29;
                    }
                    if (subStep == 30 && !GameCanvas.tileMap.needsLoad) {
                        buildLayout(1);
                        showingText = false;
                    }
                    // About 20 ticks after the rebuild, the camera heads to the exit point and
                    // storyLines[3] shows.
                    if (subStep > 50) {
                        subStep = 0;
                        step = 1;
                        targetX = exitX;
                        targetY = exitY;
                        GameCanvas.playerController.showMessage(Ids.storyLines[3], hudPanel, true);
                    }
                } else if (step == 1) {

                    // Step 1, subStep 0: when the controller is ready, the guards and options are
                    // revealed and given walk targets. The guards' spawnX moves too, so later
                    // wander offsets centre on the new spots.
                    if (subStep == 0 && GameCanvas.playerController.ready) {
                        GameCanvas.playerController.showMessage(Ids.storyLines[4], hudPanel, true);
                        leftGuard.visible = true;
                        rightGuard.visible = true;
                        for (int i = 0; i < options.length; i++) {
                            options[i].visible = true;
                        }
                        leftGuard.targetX = 22 * TileMap.tileSize + TileMap.tileSize/2;
                        leftGuard.spawnX = leftGuard.targetX;
                        rightGuard.targetX = 27 * TileMap.tileSize + TileMap.tileSize/2;
                        rightGuard.spawnX = rightGuard.targetX;

                        ((Mob) options[0]).targetX = 19 * TileMap.tileSize + TileMap.tileSize/2;
                        ((Mob) options[1]).targetX = 21 * TileMap.tileSize + TileMap.tileSize/2;
                        ((Mob) options[2]).targetX = 28 * TileMap.tileSize + TileMap.tileSize/2;
                        ((Mob) options[3]).targetX = 30 * TileMap.tileSize + TileMap.tileSize/2;
                        subStep = 1;
                    }
                    // Everyone walks only while the controller is ready. SubSteps 1 to 5 alternate
                    // guard lines, each waiting for the previous speaker's bubble to clear, while
                    // helper and player turn between facings 2 and 0 with the speaker. SubStep 1
                    // moves on only when both guards sit exactly on their targets.
                    if (subStep > 0 && GameCanvas.playerController.ready) {
                        targetX = startX;
                        targetY = startY;
                        leftGuard.chase();
                        rightGuard.chase();
                        for (int i = 0; i < options.length; i++) {
                            options[i].chase();
                        }
                        if (subStep == 1) {
                            if (leftGuard.posX == leftGuard.targetX && rightGuard.posX == rightGuard.targetX) {
                                leftGuard.speechText = Ids.spiritLines[0];
                                StageScreen.helper.setFacing(2);
                                player.setFacing(2);
                                subStep = 2;
                            }
                        } else if (subStep == 2) {
                            if (leftGuard.speechBubble == null) {
                                rightGuard.speechText = Ids.waterLines[0];
                                StageScreen.helper.setFacing(0);
                                player.setFacing(0);
                                subStep = 3;
                            }
                        } else if (subStep == 3) {
                            if (rightGuard.speechBubble == null) {
                                leftGuard.speechText = Ids.spiritLines[1];
                                StageScreen.helper.setFacing(2);
                                player.setFacing(2);
                                subStep = 4;
                            }
                        } else if (subStep == 4) {
                            if (leftGuard.speechBubble == null) {
                                rightGuard.speechText = Ids.waterLines[1];
                                StageScreen.helper.setFacing(0);
                                player.setFacing(0);
                                subStep = 5;
                            }
                        } else if (subStep == 5) {
                            if (rightGuard.speechBubble == null) {
                                GameCanvas.playerController.showMessage(Ids.storyLines[5], hudPanel, true);
                                StageScreen.helper.setFacing(2);
                                player.setFacing(0);
                                subStep = 6;
                                targetX = homeX;
                                targetY = homeY;
                            }
                        } else if (subStep == 6) {
                            // SubStep 6: after the final message, the helper answers and step 2
                            // begins.
                            if (GameCanvas.playerController.ready) {
                                targetX = startX;
                                targetY = startY - 40;
                                StageScreen.helper.speechText = Ids.answerLines[1];
                                step = 2;
                                subStep = 0;
                            }
                        }
                    }
                } else if (step == 2) {
                    // Step 2: the banter runs every tick and subStep counts ticks; step 3 follows
                    // once at least 80 ticks have passed and the helper's bubble is gone.
                    if (subStep >= 0) {
                        updateGuardSpeech();
                        subStep++;
                        if (StageScreen.helper.speechBubble == null && subStep >= 80) {
                            targetX = homeX;
                            targetY = homeY;
                            GameCanvas.playerController.showMessage(Ids.storyLines[6], hudPanel, true);
                            subStep = 0;
                            step = 3;
                        }
                    }
                } else if (step == 3) {
                    // Step 3 holds both the choice and the fight; the guards keep sparring and
                    // talking throughout.
                    updateGuardSpeech();
                    if (!inEnding) {
                        // While browsing, the start slot is filled only once an option is
                        // selected; the menu shows choose and back instead.
                        if (choosing) {
                            if (selectedIndex >= 0) {
                                thirdWidget = startButton;
                            } else {
                                thirdWidget = null;
                            }
                            firstWidget = null;
                            secondWidget = null;

                        }
                        if (showingMenu) {
                            thirdWidget = null;
                            firstWidget = optionButton;
                            secondWidget = quitButton;

                        }

                        // Enters browsing with a random option selected and its intro shown.
                        if (subStep == 0 && GameCanvas.playerController.ready) {
                            targetX = startX;
                            targetY = startY;
                            choosing = true;
                            showingMenu = false;
                            subStep = 1;
                            // The result indexes options and classIntros, so it must fall in 0..3.
                            selectedIndex = (byte) MathUtils.nextInt(options.length);
                            setOptionLabel(selectedIndex, Ids.classIntros[selectedIndex], 5);
                        }

                        if (subStep == 1) {
                            byte pick;
                            // After start's message, when neither browsing nor the menu is active,
                            // the next ready tick opens the menu.
                            if (!choosing && !showingMenu && GameCanvas.playerController.ready) {
                                targetX = startX;
                                targetY = startY;
                                showingMenu = true;
                            }
                            // While browsing, once nextMoveTime has passed and the selected option
                            // is quiet, a random other option gets a random challenge line. A pick
                            // equal to the selected option or to the last speaker does nothing and
                            // is retried next tick, since nextMoveTime is reset only when a line
                            // is set.
                            if (choosing && !showingMenu) {
                                if (options[selectedIndex].speechBubble == null && GameCanvas.frameTimeMillis - nextMoveTime > 0) {
                                    pick = (byte) MathUtils.nextInt(options.length);
                                    int textIndex = MathUtils.nextInt(Ids.challengeLines.length);
                                    if (pick != selectedIndex && pendingIndex != pick) {
                                        pendingIndex = pick;
                                        setOptionLabel(pick, Ids.challengeLines[textIndex], 0);
                                    }
                                }
                            }
                        }
                        // Every 4 to 5 seconds the selected option replays animation 8.
                        if (GameCanvas.frameTimeMillis - nextWanderTime > 0) {
                            startWander();
                        }
                    } else if (inEnding) {
                        // The hero gets its class's skill bar only once the skill table of the
                        // chosen option's class has come. moved keeps this to a single call per
                        // lookup; onRelease case 1 resets it.
                        if (!moved && MessageSender.dataState == options[selectedIndex].classId) {
                            Effects.player.rebuildSkillBar();
                            moved = true;
                        }
                        // Recomputed on every tick of the ending.
                        Effects.player.moveSpeed = Effects.player.buildMoveTable();
                        // Of the three remaining options, two attack each other and one attacks
                        // the hero and becomes pendingOption. For selectedIndex 0, options 1 and 2
                        // fight each other and option 3 takes on the hero.
                        if (selectedIndex == 0) {
                            pendingOption = options[3];
                            options[1].chaseAttack(options[2], 30, 9, true);
                            options[2].chaseAttack(options[1], 40, 9, true);
                            options[3].chaseAttack(Effects.player, 60, 9, false);
                        } else if (selectedIndex == 1) {
                            options[0].chaseAttack(options[3], 30, 9, true);
                            pendingOption = options[2];
                            options[2].chaseAttack(Effects.player, 40, 9, false);
                            options[3].chaseAttack(options[0], 60, 9, true);
                        } else if (selectedIndex == 2) {
                            options[0].chaseAttack(options[3], 30, 9, true);
                            options[1].chaseAttack(Effects.player, 40, 9, true);
                            pendingOption = options[1];
                            options[3].chaseAttack(options[0], 60, 9, false);
                        } else if (selectedIndex == 3) {
                            options[0].chaseAttack(Effects.player, 30, 9, false);
                            options[1].chaseAttack(options[2], 40, 9, true);
                            options[2].chaseAttack(options[1], 60, 9, true);
                            pendingOption = options[0];
                        }
                        if (pendingOption != null) {
                            Effects.setSelectedObject(pendingOption);
                        }
                    }
                    // The fight ends when pendingOption's hp drops to 0 or below: it dies and step
                    // 4 starts. Before the ending it is null and this block is skipped.
                    if (pendingOption != null) {
                        if (pendingOption.hp <= 0) {
                            pendingOption.die();
                            step = 4;
                            subStep = 0;
                        } else {
                            Effects.selectedObject = pendingOption;
                        }
                    }
                } else if (step == 4) {
                    // Step 4, subStep 0: both guards are stopped and their bubbles cleared, and
                    // the helper's line is set on every tick until its bubble exists.
                    if (subStep == 0) {
                        targetX = startX;
                        targetY = startY - 40;
                        BattleScreen2.hudEnabled = false;
                        leftGuard.velX = 0;
                        if (leftGuard.speechBubble != null) {
                            leftGuard.speechBubble = null;
                        }
                        rightGuard.velX = 0;
                        if (rightGuard.speechBubble != null) {
                            rightGuard.speechBubble = null;
                        }
                        StageScreen.helper.speechText = Ids.answerLines[2];
                        if (StageScreen.helper.speechBubble != null) {
                            subStep = 1;
                        }
                    }
                    if (subStep == 1) {
                        if (StageScreen.helper.speechBubble == null) {
                            // Each guard targets a spot 10 px outward from its spawn point.
                            leftGuard.targetX = leftGuard.spawnX - 10;
                            rightGuard.targetX = rightGuard.spawnX + 10;
                            subStep = 2;
                        }
                    }
                    // The guards face each other while walking. Once both have arrived, the player
                    // gets a line and a target 10 px right of the left guard, and subStep 3
                    // follows once that bubble shows.
                    if (subStep == 2) {
                        leftGuard.chase();
                        rightGuard.chase();

                        Mob.linkTarget(leftGuard, rightGuard);
                        Mob.linkTarget(rightGuard, leftGuard);

                        if (leftGuard.posX == leftGuard.targetX && rightGuard.posX == rightGuard.targetX) {
                            player.speechText = Ids.proposeLines[1];
                            player.targetX = leftGuard.posX + 10;
                            if (player.speechBubble != null) {
                                subStep = 3;
                            }
                        }
                    }

                    // The player walks while speaking. When the bubble clears, the player is
                    // nudged 1 px down, both guards exclaim and the fight begins.
                    if (subStep == 3) {
                        if (player.speechBubble == null) {
                            player.posY += 1;
                            leftGuard.speechText = "?!?";
                            rightGuard.speechText = "?!?";
                            player.busyFlag = true;
                            player.petFlag = true;
                            subStep = 4;
                        } else {
                            player.chase();
                        }
                    }

                    // The guards keep sparring while the player attacks the left one, then the
                    // right; once both are dead, step 5 begins.
                    if (subStep >= 4) {
                        updateGuards();
                        if (!leftGuard.dead) {
                            player.chaseAttack(leftGuard, 0, 400, true);
                        } else if (!rightGuard.dead) {
                            player.chaseAttack(rightGuard, 0, 400, true);
                        } else {
                            player.posY += 1;
                            player.petFlag = true;
                            step = 5;
                            subStep = 0;
                        }
                    }
                } else if (step == 5) {
                    // Step 5: the player attacks every living option. With all four dead (the
                    // chosen one counts as dead from startFinale), the hero is attacked; after 100
                    // ticks or at 0 hp it is marked dead, and the next tick moves to step 6.
                    for (int i = 0; i < options.length; i++) {
                        if (!options[i].dead) {
                            player.chaseAttack(options[i], 0, 200, true);
                        }
                    }
                    if (options[0].dead && options[1].dead && options[2].dead && options[3].dead) {
                        if (Effects.player.dead) {
                            player.resetMove();
                            player.speechText = Ids.proposeLines[2];
                            step = 6;
                            subStep = 0;
                        } else {
                            subStep++;

                            if (subStep > 100 || Effects.player.hp <= 0) {
                                Effects.player.dead = true;
                            }
                            player.chaseAttack(Effects.player, 0, 500, true);

                            // nextMoveTime is pushed 3 to 5 s ahead on every tick below, so this
                            // line is set only on a tick that follows at least that long a gap,
                            // such as the first tick here once the earlier deadline has passed.
                            if (GameCanvas.frameTimeMillis - nextMoveTime > 0) {
                                player.speechText = Ids.proposeLines[4];
                            }
                            nextMoveTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(3000, 5000);
                        }
                    }
                } else if (step == 6) {
                    // Step 6: once the player's last line clears, a single pass returns to the
                    // text screen, clears the controller, revives and resets the hero, resets the
                    // game, re-enables controls and sends the away reset; clearing stageRunning
                    // stops a repeat.
                    subStep++;
                    GameCanvas.connect();
                    if (stageRunning && player.speechBubble == null) {
                        showingText = true;
                        GameCanvas.playerController.clear();
                        Effects.player.dead = false;
                        Effects.player.waypoints.clear();
                        Effects.player.moveSpeed = Effects.player.buildMoveTable();
                        Effects.resetGame();
                        BattleScreen2.enableControls();
                        MessageSender.getInstance().sendAwayReset();
                        stageRunning = false;
                    }
                }
            }

            // The name box is updated only while the menu is up.
            if (showingMenu && textBox != null) {
                textBox.update();
            }
        } catch (Exception ey) {
            Exception ey5 = ey;
            ey5.printStackTrace();
        }
    }

    /**
     * Each living guard picks a new target near its spawnX every 2 to 3 seconds and walks there.
     * While standing exactly on it, the guard attacks the other guard; arrival counts only on an
     * exact posX match.
     */
    private void updateGuards() {
        
        if (!leftGuard.dead) {
            if (GameCanvas.frameTimeMillis - nextLeftTime > 0) {
                leftGuard.targetX = leftGuard.spawnX + MathUtils.randomSigned(20, 32);
                nextLeftTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2000, 3000);
            }
            if (leftGuard.targetX == leftGuard.posX) {
                leftGuard.chaseAttack(rightGuard, 0, 15, false);
            } else {
                leftGuard.chase();
            }
        }
        
        if (!rightGuard.dead) {
            if (GameCanvas.frameTimeMillis - nextRightTime > 0) {
                rightGuard.targetX = rightGuard.spawnX + MathUtils.randomSigned(20, 32);
                nextRightTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2000, 3000);
            }
            if (rightGuard.targetX == rightGuard.posX) {
                rightGuard.chaseAttack(leftGuard, 15, 15, false);
            } else {
                rightGuard.chase();
            }
        }
    }

    /**
     * Drives guard wandering plus alternating banter. State 0 gives the right guard a random line,
     * state 1 waits for its bubble to clear, state 2 gives the left guard a line, and state 3
     * waits and wraps to 0. Each call advances at most one state.
     */
    private void updateGuardSpeech() {
        updateGuards();
        Mob.linkTarget(rightGuard, leftGuard);
        int pick;

        // guards take turns saying a random line
        if (guardState == 0) {
            pick = MathUtils.nextInt(Ids.winLines.length);
            rightGuard.speechText = Ids.winLines[pick];
            guardState = 1;
            return;
        }
        if (guardState == 1) {
            if (rightGuard.speechBubble == null) {
                guardState = 2;
                return;
            }
        } else if (guardState == 2) {
            pick = MathUtils.nextInt(Ids.winLines.length);
            leftGuard.speechText = Ids.winLines[pick];
            guardState = 3;
            return;
        } else if (guardState == 3 && leftGuard.speechBubble == null) {
            guardState = 0;
            return;
        }
    }

    /**
     * While browsing, direction 2 moves the selection down and direction 0 moves it up, wrapping
     * within 0..3: down from 0 goes to 3, and up from 3 goes to 0. The key is cleared so one press
     * moves once. In the ending, the hero takes input.
     */
    public final void activate() {
        super.activate();
        boolean changed = false;

        if (choosing) {
            if ((GameCanvas.isDirectionPressed(2))) {
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = 3;
                }
                changed = true;
                GameCanvas.clearDirectionKey(2);
            } else if ((GameCanvas.isDirectionPressed(0))) {
                selectedIndex++;
                if (selectedIndex > 3) {
                    selectedIndex = 0;
                }
                changed = true;
                GameCanvas.clearDirectionKey(0);
            }
        }
        if (changed) {
            refreshSelection();
        }
        if (Effects.player != null && inEnding) {
            Effects.player.handleInput();
        }
    }

    /**
     * Clears every option's bubble, restarts the wander timer and shows the new selection's intro.
     */
    private void refreshSelection() {
        for (int i = 0; i < options.length; i++) {
            if (options[i].speechBubble != null) {
                options[i].speechBubble = null;
            }
        }
        startWander();
        setOptionLabel(selectedIndex, Ids.classIntros[selectedIndex], 5);
    }

    /**
     * Besides menu hover and the effects widgets, a touch while browsing is shifted by the camera
     * into world coordinates and selects any option within 20 px; because the loop keeps going,
     * the highest such index wins.
     */
    public final void updateWidgets() {
        super.updateWidgets();
        if (textBox != null && showingMenu) {
            textBox.checkHover();
            optionButton.update();
        }
        // as in activate: the finale's end (step 6) clears the hero while inEnding stays set
        if (Effects.player != null && inEnding) {
            effects.updateWidgets();
        }
        if (choosing && (GameCanvas.pointerDown[0] || GameCanvas.pointerHeld[0])) {
            int tx = GameCanvas.touchX[0] + GameScreen2.camera.x;
            int ty = GameCanvas.touchY[0] + GameScreen2.camera.y;
            for (int i = 0; i < options.length; i++) {
                if (Mob.distance(tx, ty, options[i].posX, options[i].posY) <= 20) {
                    if (selectedIndex != i) {
                        selectedIndex = (byte) i;
                        refreshSelection();
                    }
                }
            }
        }
    }

    /**
     * Keys go to the name box first when it is active, then to super.
     */
    public final void onTick(int key) {
        if (textBox != null && textBox.isActive()) {
            textBox.handleKey(key);
        }
        super.onTick(key);
    }

    /**
     * Replays animation 8 on the selection, if any, and schedules the next replay 4 to 5 s later.
     */
    private void startWander() {
        if (selectedIndex >= 0) {
            options[selectedIndex].setAnim(8);
        }
        nextWanderTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(4000, 5000);
    }

    /**
     * Also resets nextMoveTime, which holds back the next random challenge line for 3 to 5 s.
     */
    private void setOptionLabel(int idx, String text, int time) {
        options[idx].speechText = text;
        nextMoveTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(3000, 5000);
        options[idx].setTextColor(time);
    }

    // picks two distinct frames from each pool
    public static short[] pickSprites() {
        short[] frames;
        int pick;
        int i;
        frames = new short[4];
        frames[0] = pickPoolB[MathUtils.nextInt(pickPoolB.length)];

        // Draws again up to 1000 times. With three different values per pool, each draw repeats
        // the first frame with chance 1/3, so a distinct frame is all but certain, though the two
        // frames would be equal if every draw matched. If frames[0] is 46, the draws continue
        // until 2 or 55 comes up.
        for (i = 0; i < 1000; i++) {
            pick = MathUtils.nextInt(pickPoolB.length);
            frames[3] = pickPoolB[pick];
            if (frames[3] != frames[0]) {
                break;
            }
        }

        frames[1] = pickPoolA[MathUtils.nextInt(pickPoolA.length)];

        for (i = 0; i < 1000; i++) {
            pick = MathUtils.nextInt(pickPoolA.length);
            frames[2] = pickPoolA[pick];
            if (frames[2] != frames[1]) {
                break;
            }
        }

        return frames;
    }

    static {
        // Runs cinitclone at class load so that draw and buildLayout find effects, sentinelEntry
        // and the pools.
        Static.regClass(34);
        cinitclone();
    }

    /**
     * Resets statics to their load-time state. It also recreates sentinelEntry, which draw needs
     * to be non-null.
     */
    public static void cinitclone() {
        // cameraFollow starts false, pinning the camera at (0,0) until onEnter sets it.
        cameraFollow = false;
        choosing = false;
        showingText = false;
        showingMenu = false;
        inEnding = false;
        stageRunning = false;
        waitTicks = 0;
        effects = new BattleScreen2();
        sentinelEntry = new ItemData();
        // Each pool holds three different values, which lets pickSprites find a second, distinct
        // frame.
        pickPoolA = new short[]{1, 45, 54};
        pickPoolB = new short[]{2, 46, 55};
    }

    /**
     * Nulls every static reference. onEnter then needs cinitclone first, or draw and update
     * will fail on null effects, sentinelEntry or pools.
     */
    public static void clears() {
        hudPanel = null;
        player = null;
        helper = null;
        leftGuard = null;
        rightGuard = null;
        options = null;
        rival = null;
        cameraFollow = false;
        choosing = false;
        showingText = false;
        showingMenu = false;
        inEnding = false;
        stageRunning = false;
        waitTicks = 0;
        effects = null;
        textBox = null;
        currentItem = null;
        sentinelEntry = null;
        pickPoolA = null;
        pickPoolB = null;
    }
}
