/*
 * Runs a side-scrolling battle screen. The constructor loads character part data and images,
 * preferring a saved copy and falling back to a bundled resource. enter builds a player and eight
 * chasing enemies placed in evenly spaced slots to the player's right. Each tick updates server
 * messaging and a capped idle counter, then follows one of three modes picked by the static flags
 * inBattle and fightMode: a slot battle where enemies step left and respawn at the right edge, a
 * sprite-based fight animation, or a waiting state that eases a percentage toward totalWaves.
 * paint draws the same three modes, and static state is allocated by cinitclone and wiped by
 * clears.
 */
package unnamed;

import java.io.DataInputStream;

import main.GameCanvasBase;
import main.GameMidlet;

public final class BattleScreen3 extends Camera {
    public static byte mapId;
    /**
     * Serves as the player's id and as the base for enemy ids, so slots 0 to 7 get ids -999 to
     * -992 and names such as "mon:-999".
     */
    private int baseId = -999;
    /**
     * Per-enemy index into enemySlots that sets the column where the enemy is drawn; it starts at
     * the enemy's own index, steps down toward 0, and jumps to the last slot when the enemy is
     * defeated.
     */
    private int[] slotIndex;
    /**
     * Per-enemy tick counters; when one reaches idleLimit / 2 (22 with the default limit), that
     * enemy moves one slot left.
     */
    private int[] slotTimers;
    /**
     * A non-null value makes tick take the in-battle branch; it is set from the argument passed to
     * enter.
     */
    private Camera prevScreen;
    /**
     * Prompt position, fixed at construction to the screen centre and 30 px above the bottom;
     * onTap treats a 30 px band around labelY as the tap area.
     */
    private int labelX;
    private int labelY;
    /**
     * Fixed horizontal camera position worked out in enter; tick moves the view only vertically.
     */
    private int cameraX;
    private static byte enterCount = 0;
    private int turnTicks = 0;
    /**
     * Saturating counter held at idleLimit, so once it reaches 44 every >= idleLimit check stays
     * true until something sets it back to 0.
     */
    private int idleTicks = 0;
    private int idleLimit = 44;
    private static Character player;
    private static Enemy[] enemies;
    /**
     * Row per slot, with [0] the x and [1] the y position.
     */
    private static int[][] enemySlots;
    private static boolean stopMusic = false;
    public static boolean resumeMusic = false;
    public static boolean autoFight = false;
    private static boolean fightMode = false;
    private static boolean retreatReady = false;
    private static boolean inBattle = false;
    private long enterTime;
    private int frameIndex;
    /**
     * Vertical offset added when drawing the back and front sprites: 0, 5 or 14 depending on the
     * animation frame.
     */
    private int attackFrame;
    private int animTicks;
    /**
     * Number of ticks to wait before the back sprite animation starts; it starts at 0, so the
     * first animation begins with no wait.
     */
    private int nextRoll;
    /**
     * Target percentage for the waiting display; waveProgress is the value actually shown and
     * eases toward it.
     */
    public static int totalWaves = 0;
    private static int waveProgress = 0;

    public BattleScreen3() {
        this.slotIndex = new int[8];
        this.slotTimers = new int[8];
        try {
            // Parts and images are only loaded while CharParts.parts is null, so later
            // constructions reuse what is already loaded.
            Loader.init();
            if (CharParts.parts == null) {
                DataInputStream stream;
                int available;
                // A saved "charPart" stream takes priority; otherwise the bundled resource is read
                // using available() as its length, and any failure there is swallowed.
                if ((stream = SaveManager.readStream("charPart")) != null) {
                    CharParts.loadParts(stream, false);
                } else {
                    try {
                        available = (stream = GameMidlet.openResource("/chardata/Sttt_PART_part")).available();
                        CharParts.loadParts(stream, available);
                    } catch (Exception e) {
                    }
                }

                // Images follow the same order: the saved stream first, then the bundled resource.
                if ((stream = SaveManager.readStream("datacharImage")) != null) {
                    CharParts.loadImages(stream, false);
                } else {
                    try {
                        available = (stream = GameMidlet.openResource("/chardata/Sttt_PART_image")).available();
                        CharParts.loadImages(stream, available);
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaces the shared view with a new Camera2 and resets the map to its default before the
        // label position is fixed.
        view = new Camera2();
        GameScreen.map.loadDefaultMap();
        this.labelX = GameCanvasBase.centerX;
        this.labelY = GameCanvasBase.screenHeight - 30;
    }

    /**
     * Spreads the slots across one screen width, starting 16 px right of the player, all at the
     * player's y; with width 240 and 8 slots, slot k sits at player.x + 16 + 30k. This must run
     * after player is assigned.
     */
    private static void layoutSlots() {
        for (int slot = 0; slot < enemySlots.length; ++slot) {
            enemySlots[slot][0] = player.x + 16 + slot * GameCanvasBase.screenWidth / enemySlots.length;
            enemySlots[slot][1] = player.y;
        }
    }

    public final void enter(Camera previous) {
        ++enterCount;
        GameScreen.clearOverlayIfIdle();
        // Asset group 1 is loaded at the start of entry and group 2 only after all actors exist.
        super.enter(previous);
        EffectSpawner.loadAssetGroup(1);
        this.enterTime = GameScreen.lastFrameMillis;
        GameScreen.audio.reset();
        HudManager.resetTimers();
        this.prevScreen = previous;
        // With no previous screen, the return target comes from GameScreen.previousScreen and a
        // server connection is started, and tick then uses its non-battle branches.
        if (previous == null) {
            returnScreen = GameScreen.previousScreen;
            GameScreen.connectToServer();
        }

        this.idleTicks = 0;
        retreatReady = false;
        BattleScreen3 screen = this;
        (player = new Character(this.baseId, new StringBuffer("pl:").append(this.baseId).toString(), (byte) 0, (byte) 0, 25 * TileMap.TILE_SIZE, 16 * TileMap.TILE_SIZE)).setFrames((short) 0, (short) 4, (short) 5, (short) 6, (short) 3, (short) 1);
        player.command = new Command((short) 0, 25);
        EffectSpawner.spawnActor(player);
        // When a spawner player exists, it is linked and refreshed, and then the start position is
        // written again, including the render position, so the player still begins at the same
        // spot.
        if (EffectSpawner.player != null) {
            Entity.link("", player, EffectSpawner.player);
            player.refresh();
            player.x = 25 * TileMap.TILE_SIZE;
            player.y = 16 * TileMap.TILE_SIZE;
            player.renderX = player.x;
            player.renderY = player.y;
            // The spawner player's weapon picks the command: 4 gives (3, 100), 3 gives (2, 25), 2
            // gives (1, 100), and anything else gives (0, 25).
            if (EffectSpawner.player.weapon == 4) {
                player.command = new Command((short) 3, 100);
            } else if (EffectSpawner.player.weapon == 3) {
                player.command = new Command((short) 2, 25);
            } else if (EffectSpawner.player.weapon == 2) {
                player.command = new Command((short) 1, 100);
            } else {
                player.command = new Command((short) 0, 25);
            }

            player.engaged = EffectSpawner.player.engaged;
        }

        player.visible = true;
        layoutSlots();

        // Enemy type equals the slot number and variant 1, except slot 6 (type 10, variant 6) and
        // slots 4 and 7 (variant 6); each enemy starts at its own slot position.
        for (short slot = 0; slot < enemies.length; ++slot) {
            short typeId = slot;
            int variant = 1;
            if (slot == 6) {
                typeId = 10;
                variant = 6;
            }

            if (slot == 4 || slot == 7) {
                variant = 6;
            }

            enemies[slot] = new Chaser(typeId, (short) (screen.baseId + slot), (byte) 0, (byte) variant, new StringBuffer("mon:").append(screen.baseId + slot).toString(), enemySlots[slot][0], enemySlots[slot][1], 10, 10, (short) 5, (short) 1, (byte) -1);
            enemies[slot].setState(2);
            ((Entity) enemies[slot]).moveMode = 4;
            enemies[slot].hitHeight = enemies[slot].hitWidth = 10;
            EffectSpawner.spawnActor(enemies[slot]);
            screen.slotIndex[slot] = slot;
            enemies[slot].visible = true;
        }

        // Centres the screen on the point halfway between the player and slot 1; with player.x
        // 400, width 240 and centerX 120, slot 1 is at 446, so cameraX is 400 + 23 - 120 = 303.
        this.cameraX = player.x + MathUtil.abs(player.x - enemySlots[1][0]) / 2 - GameCanvasBase.centerX;
        view.setBounds(GameScreen.map.viewX, GameCanvasBase.screenHeight, this.cameraX, player.y - GameCanvasBase.centerY);
        // An attacking spawner player starts fight mode; any other spawner player starts
        // auto-fight. With no spawner player only autoFight is set, and fightMode keeps its
        // previous value.
        if (EffectSpawner.player != null) {
            if (EffectSpawner.player.attacking) {
                this.turnTicks = 0;
                fightMode = true;
                autoFight = false;
            } else {
                fightMode = false;
                autoFight = true;
                player.setAnim(0);
            }
        } else {
            autoFight = true;
        }

        this.idleTicks = 0;
        EffectSpawner.loadAssetGroup(2);
    }

    /**
     * Removes the player and every non-null enemy from the spawner and resets the return screen's
     * timers. Resetting idleTicks means another automatic end in tick needs a further idleLimit
     * ticks.
     */
    private void endBattle() {
        HudManager.resetTimers();
        EffectSpawner.removeActor(player);

        for (short slot = 0; slot < enemies.length; ++slot) {
            if (enemies[slot] != null) {
                EffectSpawner.removeActor(enemies[slot]);
            }
        }

        returnScreen.resetTimers();
        if (returnScreen == GameScreen.townScreen) {
            TileMap.pauseBriefly();
        }

        this.idleTicks = 0;
    }

    public final void leave() {
        super.leave();
        // With the attack key held, the battle ends only if retreatReady is set, but the key is
        // released either way.
        if (GameScreen.isAttackHeld()) {
            if (retreatReady) {
                this.endBattle();
            }

            GameScreen.releaseAttackKey();
        }

    }

    public final void onTap() {
        super.onTap();
        // Counts a release inside a full-width band 30 px tall centred on the prompt, and only
        // while retreat is ready.
        if (GameScreen.isTouchInRect(0, this.labelY - 15, GameCanvasBase.screenWidth, 30) && GameScreen.touchReleased[0] && retreatReady) {
            this.endBattle();
        }

    }

    public final void tick() {
        super.tick();
        // While connected, a pending stopMusic sends the end message once, and resumeMusic sends
        // progress on every tick. While disconnected, stopMusic is armed so the end message goes
        // out on the first connected tick.
        if (ServerConnection.getInstance().isConnected()) {
            if (stopMusic) {
                MessageSender.getInstance().sendEnd();
                stopMusic = false;
            }

            if (resumeMusic) {
                MessageSender.getInstance().updateProgress();
            }
        } else {
            stopMusic = true;
            resumeMusic = false;
        }

        ++this.idleTicks;
        if (this.idleTicks > this.idleLimit) {
            this.idleTicks = this.idleLimit;
        }

        if (this.prevScreen != null) {
            inBattle = true;
            // Auto-fight ends the battle once input is idle and the counter has reached its cap,
            // and also sends action 1 for mapId when the spawner player is attacking.
            if (autoFight && !GameScreen.input.busy && this.idleTicks >= this.idleLimit) {
                this.endBattle();
                if (EffectSpawner.player != null && EffectSpawner.player.attacking) {
                    PacketHandler2.applyEntityAction(EffectSpawner.player.serverId, mapId, (byte) 1);
                }
            }

            // Integer seconds since entry must exceed 15, so at least 16000 ms; groups 3 and 4 are
            // requested again on every tick while this holds.
            if (FrameTimer.counter.fps() <= 20 || (GameScreen.lastFrameMillis - this.enterTime) / 1000L > 15L) {
                EffectSpawner.loadAssetGroup(3);
                EffectSpawner.loadAssetGroup(4);
            }
        } else if (MenuScreen2.loaded && this.idleTicks >= this.idleLimit) {
            this.endBattle();
            retreatReady = true;
            inBattle = true;
        } else {
            retreatReady = false;
            inBattle = false;
        }

        short slot;
        if (!fightMode) {
            if (player != null) {
                player.update();
            }

            if (inBattle) {
                for (slot = 0; slot < enemies.length; ++slot) {
                    if (enemies[slot] != null) {
                        ++this.slotTimers[slot];
                        // Reaching the half-limit moves the enemy one slot left, clamped at 0, and
                        // resets its timer; on that tick the enemy is not updated.
                        if (this.slotTimers[slot] >= this.idleLimit / 2) {
                            --this.slotIndex[slot];
                            if (this.slotIndex[slot] < 0) {
                                this.slotIndex[slot] = 0;
                            }

                            this.slotTimers[slot] = 0;
                        } else {
                            if (this.slotIndex[slot] != -1) {
                                enemies[slot].renderX = enemySlots[this.slotIndex[slot]][0];
                            }

                            enemies[slot].update();
                            // The player attacks any enemy within its command range, unless the
                            // enemy is already engaged.
                            if (MathUtil.abs(player.x - enemies[slot].x) <= player.command.range) {
                                if (!enemies[slot].engaged) {
                                    player.attack(enemies[slot], 0, 20, true);
                                }

                                player.refresh();
                            }

                            // A defeated enemy re-enters from the right edge into the last slot
                            if (!enemies[slot].active) {
                                // The respawn goes to the last slot, 50 px inside the right edge
                                // and 10 px above the slot's y. All other timers are set to the
                                // half-limit, so each of those enemies steps one slot left on its
                                // next check.
                                this.slotIndex[slot] = this.slotIndex.length - 1;
                                enemies[slot].x = view.x + GameCanvasBase.screenWidth - 50;
                                enemies[slot].y = enemySlots[this.slotIndex[slot]][1] - 10;
                                enemies[slot].renderX = enemySlots[this.slotIndex[slot]][0];
                                enemies[slot].onActivate(10);

                                for (int other = 0; other < enemies.length; ++other) {
                                    if (other != slot) {
                                        this.slotTimers[other] = this.idleLimit / 2;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (waveProgress < totalWaves) {
                // Ease the shown progress halfway towards the target each tick
                if (MathUtil.abs((waveProgress = (waveProgress + totalWaves) / 2) - totalWaves) < 2) {
                    waveProgress = totalWaves;
                }

                // MenuScreen2.loaded is only changed inside this easing branch, so it keeps its
                // last value once the progress reaches the target.
                if (waveProgress >= 100) {
                    MenuScreen2.loaded = true;
                } else {
                    MenuScreen2.loaded = false;
                }
            }
        }

        if (inBattle && fightMode) {
            if (GameScreen.input.isReady()) {
                // With input ready, the frame cycles 0 to 3, changing every 3 ticks, so turnTicks
                // 0 to 2 give frame 0 and 12 gives frame 0 again.
                this.frameIndex = this.turnTicks / 3 % 4;
            } else {
                // Otherwise frame 0 is held for nextRoll ticks, then the back sprite runs one
                // frame per 3 animTicks. For example, with frameCount 3, animTicks 1 to 8 give
                // frames 0,0,1,1,1,2,2,2, and at 9 a new wait is rolled.
                if (this.nextRoll > 10) {
                    this.nextRoll = MathUtil.randomBetween(5, 10);
                }

                if (this.turnTicks < this.nextRoll) {
                    this.frameIndex = 0;
                    this.attackFrame = 0;
                } else {
                    boolean animating = false;
                    if (FollowController.backSprite != null && FollowController.backSprite.frames != null) {
                        ++this.animTicks;
                        if (this.animTicks / 3 < FollowController.backSprite.frameCount) {
                            this.frameIndex = this.animTicks / 3 % FollowController.backSprite.frameCount;
                            if (this.frameIndex == 0) {
                                this.attackFrame = 0;
                            } else if (this.frameIndex == 1) {
                                this.attackFrame = 5;
                            } else {
                                this.attackFrame = 14;
                            }

                            animating = true;
                        }
                    }

                    // The timers are also reset when the back sprite is not loaded yet; paint
                    // loads it lazily.
                    if (!animating) {
                        this.nextRoll = MathUtil.randomBetween(5, 10);
                        this.animTicks = 0;
                        this.turnTicks = 0;
                    }
                }
            }

            ++this.turnTicks;
        }

        // While waiting, each living enemy is sent toward a rest point 10 px left of the view and
        // is reset and updated on every tick.
        if (!inBattle) {
            for (slot = 0; slot < enemies.length; ++slot) {
                if (enemies[slot] != null && !enemies[slot].isDead()) {
                    ((Entity) enemies[slot]).moveMode = 2;
                    ((Entity) enemies[slot]).restX = view.x - 10;
                    enemies[slot].reset();
                    enemies[slot].update();
                }
            }
        }

        // The camera x stays fixed while its y follows the player.
        view.moveTo(this.cameraX, player.y - GameCanvasBase.centerY);
        view.apply();
        HudManager.update();
    }

    /**
     * Lifts the player 2 px on frames 1 and 2 of the swing.
     */
    private int getSwingOffset() {
        int offset = 0;
        if (this.frameIndex == 1) {
            offset = -2;
        } else if (this.frameIndex == 2) {
            offset = -2;
        }

        return offset;
    }

    /**
     * Gives a small hop arc of 0, -1, -2, -1 px over frames 0 to 3.
     */
    private int getJumpOffset() {
        int offset = 0;
        if (this.frameIndex == 1) {
            offset = -1;
        } else if (this.frameIndex == 2) {
            offset = -2;
        } else if (this.frameIndex == 3) {
            offset = -1;
        }

        return offset;
    }

    public final void paint(Graphics2 g) {
        super.paint(g);
        g.setColor(-15463396);
        g.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
        short slot;
        if (inBattle) {
            if (fightMode) {
                if (player != null) {
                    // Fight drawing uses screen coordinates without translating. Each sprite is
                    // loaded on the first paint that finds it missing, so it is drawn from the
                    // next paint onward.
                    if (GameScreen.input.isReady()) {
                        if (player.engaged) {
                            player.layer = 9;
                            // The player sits 12 px toward its facing side and 27 px above centre,
                            // plus the hop offset.
                            player.x = GameCanvasBase.centerX + (player.facing == 0 ? 12 : -12);
                            player.y = GameCanvasBase.centerY - 27 + this.getJumpOffset();
                        } else {
                            player.x = GameCanvasBase.centerX + (player.facing == 0 ? 12 : -12);
                            player.y = GameCanvasBase.centerY - 27 + this.getJumpOffset();
                        }

                        if (FollowController.bodySprite != null && FollowController.bodySprite.frames != null) {
                            FollowController.bodySprite.draw(this.frameIndex, GameCanvasBase.centerX, GameCanvasBase.centerY, player.facing, 33, g);
                        } else {
                            FollowController.bodySprite = HudPanel.loadFrames("/misc/", "m_thuxaphu_tt", 4);
                        }

                        player.draw(g, -1);
                    } else {
                        // The draw order is back sprite, player, wind image (only when not
                        // engaged), then front sprite, which puts the player between the two
                        // layers.
                        if (player.engaged) {
                            player.layer = 9;
                            player.x = GameCanvasBase.centerX;
                            player.y = GameCanvasBase.centerY + this.getSwingOffset() + 10;
                        } else {
                            player.x = GameCanvasBase.centerX + (player.facing == 0 ? 6 : -6);
                            player.y = GameCanvasBase.centerY + 34 + this.getSwingOffset() - 5;
                        }

                        if (FollowController.backSprite != null && FollowController.backSprite.frames != null) {
                            FollowController.backSprite.draw(this.frameIndex, GameCanvasBase.centerX, GameCanvasBase.centerY + this.attackFrame, player.facing, 33, g);
                        } else {
                            FollowController.backSprite = HudPanel.loadFrames("/misc/", "m_thuxaphu", 3);
                        }

                        player.draw(g, -1);
                        if (!player.engaged) {
                            if (FollowController.windSprite != null) {
                                g.drawImage(FollowController.windSprite, player.x, player.y + 5, 33);
                            } else {
                                FollowController.windSprite = HudPanel.loadImage("/misc/", "m_thuxaphu_gio");
                            }
                        }

                        if (FollowController.frontSprite != null && FollowController.frontSprite.frames != null) {
                            FollowController.frontSprite.draw(this.frameIndex, GameCanvasBase.centerX, GameCanvasBase.centerY + this.attackFrame, player.facing, 33, g);
                        } else {
                            FollowController.frontSprite = HudPanel.loadFrames("/misc/", "m_thuxaphu_truoc", 1);
                        }
                    }
                }
            } else {
                // The slot battle is drawn in world coordinates offset by the view: background,
                // player, enemies, then foreground.
                g.translate(-view.x, -view.y);
                HudManager.background.draw(g);
                if (player != null) {
                    player.draw(g, -1);
                }

                for (slot = 0; slot < enemies.length; ++slot) {
                    if (enemies[slot] != null) {
                        enemies[slot].draw(g);
                    }
                }

                HudManager.foreground.draw(g);
                GameScreen.draw(g);
            }
        } else {
            g.translate(-view.x, -view.y);

            for (slot = 0; slot < enemies.length; ++slot) {
                if (enemies[slot] != null && !enemies[slot].isDead()) {
                    // Enemies that scrolled off the left edge are queued behind the previous one on the right
                    if (enemies[slot].x < view.x) {
                        if (slot != 0) {
                            if (enemies[slot - 1].x + 48 >= view.x + GameCanvasBase.screenWidth) {
                                enemies[slot].x = enemies[slot - 1].x + 48;
                            } else {
                                enemies[slot].x = view.x + GameCanvasBase.screenWidth;
                            }
                        } else if (enemies[enemies.length - 1].x + 48 >= view.x + GameCanvasBase.screenWidth) {
                            enemies[0].x = enemies[enemies.length - 1].x + 48;
                        } else {
                            enemies[0].x = view.x + GameCanvasBase.screenWidth;
                        }
                    }

                    enemies[slot].draw(g);
                }
            }

            GameScreen.draw(g);
            // The percentage is shown only when there is a nonzero target.
            if (totalWaves > 0) {
                Font.normal.drawString(g, new StringBuffer().append(waveProgress).append("%").toString(), GameCanvasBase.centerX, GameCanvasBase.centerY + 19, 2);
            }
        }

        // The waiting prompt overrides the choice between the retreat and defend prompts.
        String label = retreatReady ? Labels.retreatPrompt : Labels.defendPrompt;
        if (!inBattle) {
            label = Labels.waitPrompt;
        }

        // The prompt is skipped on one frame in every 35, which makes it blink.
        if (GameScreen.frameCounter % 35 != 0) {
            Font.normal.drawString(g, label, this.labelX, this.labelY, 2);
        }

        GameScreen.draw(g);
    }

    /**
     * Allocates the 8 enemy and slot arrays that enter indexes, and starts with stopMusic armed
     * and retreatReady true. After clears, this must run again before enter.
     */
    public static void cinitclone() {
        enemies = new Enemy[8];
        int slotCount = 8;
        enemySlots = new int[8][2];
        enterCount = 0;
        stopMusic = true;
        resumeMusic = false;
        retreatReady = true;
        inBattle = false;
    }

    /**
     * Drops the actors and arrays and sets every static flag and counter back to its default.
     */
    public static void clears() {
        player = null;
        enemies = null;
        enemySlots = null;
        enterCount = 0;
        stopMusic = false;
        resumeMusic = false;
        autoFight = false;
        fightMode = false;
        retreatReady = false;
        inBattle = false;
        mapId = 0;
        totalWaves = 0;
        waveProgress = 0;
    }

    static {
        // Registers the class with Static under 75 and prepares the static state when the class
        // loads.
        Static.regClass(75);
        cinitclone();
    }
}
