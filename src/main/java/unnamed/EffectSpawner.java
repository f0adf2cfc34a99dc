/*
 * Runs the world screen as one shared instance that is created lazily and stored in
 * GameScreen.spawner. Most of its state is static: the actor list, the player, the selection,
 * camera-follow settings and shake offsets, which other classes read and write directly. Each
 * frame, update ticks actors, prunes removed ones, moves the camera, keeps the selection, advances
 * follow controllers and map items, and releases image caches on a schedule. render paints the
 * background, the map layers and three depth-merged passes over actors and layer-4 items, then the
 * HUD. The static initializer runs cinitclone, which must finish before render or update because
 * both dereference actorList, gui and sentinelItem.
 */
package unnamed;

/**
 * Only one instance is kept, through getInstance; the menu buttons route their action codes back
 * to this object's handleAction.
 */
final public class EffectSpawner extends Camera {
    static {
        Static.regClass(57);
        // Runs when the class is initialized, so actorList, gui and sentinelItem exist before any
        // instance is built.
        cinitclone();
    }
    /**
     * Amounts offered by the trade popup. Case 9 of handleAction lists only the amounts the
     * player's gold covers, and case 5 sends amountOptions[param], where param is the index stored
     * in the chosen MenuItem. With 5000 gold, only 100 and 1000 are offered, as indices 0 and 1.
     */
    private short[] amountOptions = {100, 1000, 30000};
    /**
     * Set by requestChat and read once by action 14, which clears it whether or not the chat is
     * accepted.
     */
    private Entity chatTarget;
    /**
     * Cursor into actorList during a depth-merge pass in render; reset to 0 at the start of each
     * pass.
     */
    private int actorIndex;
    /**
     * Cursor into MapLayers.layers[4] during the same merge passes.
     */
    private int layerIndex;
    /**
     * Actor examined at the current merge step; it is sentinelActor once the actor list is used
     * up.
     */
    private static Entity currentActor;
    /**
     * Changed through selectTarget; actions 5 to 13 act on it and do nothing when it is null.
     */
    public static Entity selectedActor;
    /**
     * Dereferenced without a null check in update (camera follow and auto-selection), so those
     * paths need it set whenever the world is not loading.
     */
    public static Hero player;
    /**
     * When true, update moves the camera toward the player each frame; when false, the camera is
     * snapped to cameraX and cameraY.
     */
    public static boolean followPlayer;
    public static boolean reloadPending;
    /**
     * Fixed camera position used by update while followPlayer is false.
     */
    public static int cameraX;
    public static int cameraY;
    public static int tickCount;
    /**
     * Every world entity. The render merge compares list heads, so actors and layer-4 items
     * interleave by y only as far as each list is in ascending y order.
     */
    public static ObjectList actorList;
    
    /**
     * Screen-shake offsets, recomputed at the start of every render from worldState.shakeTicks.
     */
    private static int shakeX;
    private static int shakeY;
    /**
     * Drawn last in render so it sits above the world, and also updated and given input each
     * frame.
     */
    public static BattleScreen2 gui;
    /**
     * Each button stores the action code that handleAction switches on; the button numbers do not
     * follow the code order, for example commandButton3 carries code 4 (logout).
     */
    public MenuItem commandButton1;
    public MenuItem commandButton3;
    public MenuItem commandButton2;
    public MenuItem commandButton4;
    public MenuItem commandButton5;    
    public MenuItem commandButton6;    
    public MenuItem commandButton7;
    public MenuItem commandButton8;
    public MenuItem commandButton9;
    public MenuItem commandButton10;
    
    // Placeholder actor used to drain the item layer once the actor list is exhausted
    private Entity sentinelActor = new Entity();
    /**
     * Shared scratch slot written by drawLayer, the merge passes and the item loop in update; it
     * holds no value between those uses.
     */
    private static ItemData currentItem;
    /**
     * Placeholder item with y set to 10000, used when layer 4 runs out so the remaining actors
     * compare as in front of it.
     */
    private static ItemData sentinelItem;

    public EffectSpawner() {
        int[] actionOrder = new int[]{19, 27, 24, 27, 7, 21};
        // Codes given here: 1 move, 3 dialog submit, 4 logout, 9 trade popup, 6 request, 7 invite,
        // 8 remove, 10 tag request, 12 command, 13 profile.
        this.commandButton1 = new MenuItem(Labels.moveLabel, 1, this);
        this.commandButton2 = new MenuItem(Labels.dialogLabel, 3, this);
        this.commandButton3 = new MenuItem(Labels.logoutLabel, 4, this);
        this.commandButton4 = new MenuItem(Labels.tradeLabel, 9, this);
        this.commandButton5 = new MenuItem(Labels.requestLabel, 6, this);
        this.commandButton7 = new MenuItem(Labels.inviteLabel, 7, this);
        this.commandButton8 = new MenuItem(Labels.removeLabel, 8, this);
        this.commandButton6 = new MenuItem(Labels.tagRequestLabel, 10, this);
        this.commandButton9 = new MenuItem(Labels.commandLabel, 12, this);
        this.commandButton10 = new MenuItem(Labels.profileLabel, 13, this);
    }
    /**
     * Lazy accessor: the first call builds the instance and stores it in GameScreen.spawner, and
     * later calls return that stored object.
     */
    public static EffectSpawner getInstance() {
    	if (GameScreen.spawner == null)
    		GameScreen.spawner = new EffectSpawner();
        return GameScreen.spawner;
    }

    /**
     * Resets the screen for a fresh world: widgets are cleared, the base and utility state are
     * reset, camera follow is turned back on, the selection is dropped and the camera is placed on
     * the player.
     */
    public final void resetWorld() {
        // The three widgets are nulled before super.resetWorld runs; applyDefaultCursor may set
        // the cursor again just after.
        this.cursor = this.secondWidget = this.thirdWidget = null;
        super.resetWorld();
        Utils.resetState();
        this.applyDefaultCursor();
        followPlayer = true;
        GameScreen.resetView();
        // Passing null also hides the item tooltip through selectTarget's else branch.
        EffectSpawner.selectTarget(null);
        if (EffectSpawner.player != null)
            Camera.view.snapTo(EffectSpawner.player.x - main.ScreenInfo.offsetX, EffectSpawner.player.y - main.ScreenInfo.offsetY);
        // The level hint is shown only for players at level 5 or above and only while
        // Options.levelHintFlag is 0.
        if (player != null && player.level >= 5 && Options.levelHintFlag == 0) {
            GameScreen.hudManager.show(Labels.levelHint, player, false);
        }
    }

    /**
     * Sets the default cursor only when GameScreen reports no pointer device; otherwise the cursor
     * keeps whatever value it had, which may be null after resetWorld.
     */
    private void applyDefaultCursor() {
        if (!GameScreen.hasPointer)
            this.cursor = BattleScreen2.defaultCursor;
        
    }
    /**
     * Dispatches menu action codes. After the switch every code, handled or not, is also passed to
     * Camera's handleAction.
     */
    public final void handleAction(int actionCode, int param) {
    	switch (actionCode) {
        case 14:
            GameScreen.clearOverlayIfIdle();
            if (this.chatTarget != null) {
                // The chat starts only if the target is within Summon.talkRange of the player and
                // neither side is inactive; otherwise the request is dropped silently.
                if (Entity.distance(this.chatTarget.x, this.chatTarget.y, EffectSpawner.player.x, EffectSpawner.player.y) < Summon.talkRange && !this.chatTarget.inactive && !EffectSpawner.player.inactive) {
                	new StringBuffer(String.valueOf(Summon.lookup(this.chatTarget.skillId).duration)).append(">>>time giaotiep:").append(super.thirdWidget);
                    // The attack time is the skill's duration times 100 plus 20; a duration of 3
                    // gives 320.
                    EffectSpawner.player.attackTarget(true, Summon.lookup(this.chatTarget.skillId).duration*100+20, this.chatTarget);
                    this.chatTarget.respond((byte)0);
                }
                // Cleared even when the range or activity checks fail, so a repeated accept does
                // nothing.
                this.chatTarget = null;
            }
            break;
        case 1:
            MovePending.getInstance().start();
            break;
        case 2:
            Camera.activePanel.close();
            break;
        case 3:
            GameScreen.dialogs.hide();
            // The dialog is hidden in every case, but it submits only when the first field holds
            // text.
            if (GameScreen.dialogs.firstField.getText().length()>0)
                GameScreen.dialogs.submit(false, GameScreen.dialogs.firstField.getText(), GameScreen.dialogs.secondField.getText());
            break;
        case 4:
            // The player is prepared for logout before the connection is closed, and only when a
            // player exists.
            if (EffectSpawner.player != null)
                EffectSpawner.player.prepareLogout();
            ServerConnection.getInstance().disconnect();
            GameScreen.dialogs.hide();
            break;
        case 5:
            if (EffectSpawner.selectedActor != null)
                MessageSender.getInstance().sendAmount(EffectSpawner.selectedActor.id, this.amountOptions[param]);
            break;
        case 6:
            if (EffectSpawner.selectedActor != null)
                MessageSender.getInstance().sendRequest((byte)0, "", EffectSpawner.selectedActor.id, (byte)0);
            break;
        case 7:
            if (EffectSpawner.selectedActor != null)
                MessageSender.getInstance().sendInvite(EffectSpawner.selectedActor.id);
            break;
        case 8:
            if (EffectSpawner.selectedActor != null)
                MessageSender.getInstance().sendRemove(EffectSpawner.selectedActor.id);
            // The overlay is cleared and the removed message shown even when no actor is selected.
            GameScreen.clearOverlayIfIdle();
            GameScreen.showMessage(Labels.removedMessage);
            break;
        case 9:
            // Builds the trade popup from the amounts the player can afford; each entry carries
            // action code 5 and its index.
            ObjectList tradeItems = new ObjectList((byte)0);
            int length = this.amountOptions.length;

            for (int i = 0; i < length; ++i) {
                if (Hero.gold >= this.amountOptions[i]) {
                    MenuItem menuItem = new MenuItem(String.valueOf(this.amountOptions[i]), 5, i, this);
                    menuItem.setStyle(HudPanel.scrollFrames, 1, 0, 1, 0, 0, true);
                    tradeItems.add(menuItem);
                }
            }

            // If no amount is affordable, a not-enough-gold hint is shown instead of an empty
            // popup.
            if (tradeItems.size() > 0)
                GameScreen.menuPopup.open(tradeItems, Labels.tradeLabel);
            else
                GameScreen.hudManager.show(Labels.notEnoughGold, player, false);
            break;
        case 10:
            // Sends request type 26 with the selected actor's name-tag id, and only when the actor
            // has a name tag.
            if ((EffectSpawner.selectedActor != null) && (EffectSpawner.selectedActor.nameTag != null))
                MessageSender.getInstance().sendRequest((byte)26, "", EffectSpawner.selectedActor.nameTag.tagId, (byte)0);
            break;
        case 11:
            if (EffectSpawner.selectedActor != null)
                MessageSender.getInstance().sendCommand((byte)23, EffectSpawner.selectedActor.nameTag.tagId);
            break;
        case 12:
            if (EffectSpawner.selectedActor != null)
                MessageSender.getInstance().sendCommand((byte)23, EffectSpawner.selectedActor.id);
            break;
        case 13:
            if (EffectSpawner.selectedActor != null)
                EffectSpawner.showNamedDialog(EffectSpawner.selectedActor.id, EffectSpawner.selectedActor.name);
            break;
        default:
            break;
    }
        
        super.handleAction(actionCode, param);
    }
	/**
	 * Shows an accept dialog built from the two names and the chat labels, then remembers the
	 * target, so accepting reaches action 14 with chatTarget set.
	 */
	public final void requestChat(Entity target, String firstName, String secondName) {
		ObjectList actions = new ObjectList();
		actions.add(new MenuItem(Labels.acceptLabel, 14, this));
		GameScreen.showDialog(Labels.chatPrefix + " " + firstName + " " + Labels.chatMiddle
				+ " " + secondName + " " + Labels.chatSuffix, actions, true, false);
		this.chatTarget = target;
	}
    /**
     * Draws the active items of one map layer in list order; inactive items are skipped, not
     * removed.
     */
    private static void drawLayer(GameGraphics g, int layer) {
        for (int i = 0; i < MapLayers.layers[layer].size(); ++i) {
        	currentItem = (ItemData) MapLayers.layers[layer].get(i);
			if (currentItem.isActive()) {
				currentItem.draw(g);
			}
        }
    }
    /**
     * Pinned actors are always shown. When the player has restrictedView, other actors show only
     * if their skillId equals FilterState.allowedSkill. With no player, every actor is shown.
     */
    private static boolean isActorVisible(Entity actor) {
        if (actor.pinned) {
            return true;
        }
        if (player != null && player.restrictedView && actor.skillId != FilterState.allowedSkill) {
            return false;
        }
        return true;
    }
	/**
	 * Paints a frame back to front; every later draw covers earlier ones, so the order of calls
	 * below decides what overlaps what.
	 */
	public final void render(GameGraphics g) {
		try {
			// Clears the whole screen to a solid colour first, so nothing from the previous frame
			// shows through.
			g.setColor(-15463396);
			g.fillRect(0, 0, main.ScreenInfo.width, main.ScreenInfo.height);
			EffectSpawner.shakeX = 0;
			EffectSpawner.shakeY = 0;
			// Values above 100 shake only vertically, and 1 to 100 shake on both axes. From 103,
			// frames 103 and 102 shake; at 101 the counter is set to 0 and decremented to -1,
			// which the > 0 test treats as stopped.
			if (GameScreen.worldState.shakeTicks > 0) {
				if (GameScreen.worldState.shakeTicks > 100) {
					EffectSpawner.shakeY = MathUtil.random(3);
					if (GameScreen.worldState.shakeTicks == 101) {
						GameScreen.worldState.shakeTicks = 0;
					}
				} else {
					EffectSpawner.shakeY = MathUtil.random(3);
					EffectSpawner.shakeX = MathUtil.randomRange(0, 2);
				}
				GameScreen.worldState.shakeTicks--;
			}
			// The shake offset and the negative camera origin are applied before any world
			// drawing, so the calls below use world coordinates.
			g.translate(EffectSpawner.shakeX, EffectSpawner.shakeY);
			g.translate(-Camera.view.left, -Camera.view.top);
			// Background scenery is skipped when the world state reports that it covers the
			// background itself.
			if (!GameScreen.worldState.coversBackground()) {
				Scenery.drawBackground(g);
			}
			// The ground layer is drawn in two parts: part 1 here below the actors, and part 0
			// after the actor passes.
			HudManager.groundLayer.draw(g, (byte)1);
			// Actors and layer-4 items are merged by depth; this pass draws the actors kept behind
			try {
				// First merge pass: walks actors and layer-4 items together like a merge of two
				// lists. An item is taken first when the actor's y is at least item.y plus
				// depthOffset; with actor y 200, item y 150 and offset 20, 200 >= 170, so the item
				// advances first. This pass draws only actors flagged behindLayer and skips the
				// items.
				this.actorIndex = 0;
				this.layerIndex = 0;
				// Sentinels are reset to y 10000 on each pass. An exhausted actor list then sorts
				// after the remaining items, and an exhausted item list lets the remaining actors
				// through.
				this.sentinelActor.y = 10000;
				EffectSpawner.sentinelItem.y = 10000;
				while (actorIndex < EffectSpawner.actorList.size()
						|| layerIndex < MapLayers.layers[4].size()) {
					currentActor = this.sentinelActor;
					EffectSpawner.currentItem = EffectSpawner.sentinelItem;
					if (actorIndex < EffectSpawner.actorList.size()) {
						currentActor = (Entity) EffectSpawner.actorList.get(actorIndex);
					}
					if (layerIndex < MapLayers.layers[4].size()) {
						EffectSpawner.currentItem = (ItemData) MapLayers.layers[4]
								.get(layerIndex);
					}
					if (EffectSpawner.currentItem != null
							&& currentActor.y >= EffectSpawner.currentItem.y + MapLayers.depthOffset) {
						// The item is not drawn here; the second pass draws active layer-4 items.
						EffectSpawner.currentItem.isActive();
						layerIndex++;
						continue;
					}
					if (currentActor.behindLayer && EffectSpawner.isActorVisible(currentActor)) {
						currentActor.drawShadow(g);
						currentActor.draw(g);
						currentActor.drawOverlay(g);
					}
					actorIndex++;
					// A null layer entry is passed over together with the actor, so null slots do
					// not stall the loop.
					if (EffectSpawner.currentItem == null) {
						layerIndex++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Layers 0 to 2, the world base, layer 3, the HUD back layer, the world top and the
			// battle screen are drawn in this order, each over the previous.
			EffectSpawner.drawLayer(g, 0);
			EffectSpawner.drawLayer(g, 1);
			EffectSpawner.drawLayer(g, 2);
			GameScreen.worldState.drawBase(g);
			EffectSpawner.drawLayer(g, 3);
			HudManager.backLayer.draw(g);
			GameScreen.worldState.drawTop(g);
			if (BattleScreen2.battleScreen != null) {
				BattleScreen2.battleScreen.draw(g);
			}
			// Second merge pass: draws active layer-4 items and actors that are not behindLayer,
			// interleaved by depth so an actor lower on screen covers items above it.
			try {
				this.actorIndex = 0;
				this.layerIndex = 0;
				this.sentinelActor.y = 10000;
				EffectSpawner.sentinelItem.y = 10000;
				while (actorIndex < EffectSpawner.actorList.size()
						|| layerIndex < MapLayers.layers[4].size()) {
					currentActor = this.sentinelActor;
					EffectSpawner.currentItem = EffectSpawner.sentinelItem;
					if (actorIndex < EffectSpawner.actorList.size()) {
						currentActor = (Entity) EffectSpawner.actorList.get(actorIndex);
					}
					if (layerIndex < MapLayers.layers[4].size()) {
						EffectSpawner.currentItem = (ItemData) MapLayers.layers[4]
								.get(layerIndex);
					}
					if (EffectSpawner.currentItem != null
							&& currentActor.y >= EffectSpawner.currentItem.y + MapLayers.depthOffset) {
						if (EffectSpawner.currentItem.isActive()) {
							EffectSpawner.currentItem.draw(g);
						}
						layerIndex++;
						continue;
					}
					if (!currentActor.behindLayer && isActorVisible(currentActor)) {
						currentActor.drawShadow(g);
						currentActor.draw(g);
						currentActor.drawOverlay(g);
					}
					actorIndex++;
					if (EffectSpawner.currentItem == null) {
						layerIndex++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			HudManager.groundLayer.draw(g, (byte)0);
			HudManager.frontLayer.draw(g);
			HudManager.topLayer.draw(g);
			Target.draw(g);
			// Every controller in primaryQueue is drawn, but only the head of backupQueue, and
			// only while the summon found by findFirst(6, 7) is absent or not busy.
			for (int l = 0; l < FollowController.primaryQueue.size(); ++l) {
				((FollowController) FollowController.primaryQueue.get(l))
						.draw(g);
			}
			if (FollowController.backupQueue.size() > 0) {
				Object actor2 = (Summon) Entity
						.findFirst(6, (byte)7);
				boolean b = true;
				if (actor2 != null && ((Entity) actor2).busy) {
					b = false;
				}
				if (b) {
					((FollowController) FollowController.backupQueue.get(0))
							.draw(g);
				}
			}
			HudManager.textEffects.draw(g);
			// Third merge pass: draws actor name labels after all sprites so names stay on top;
			// items are only stepped past, and a label draws only when it has content.
			try {
				this.actorIndex = 0;
				this.layerIndex = 0;
				this.sentinelActor.y = 10000;
				EffectSpawner.sentinelItem.y = 10000;
				while (actorIndex < EffectSpawner.actorList.size()
						|| layerIndex < MapLayers.layers[4].size()) {
					currentActor = this.sentinelActor;
					EffectSpawner.currentItem = EffectSpawner.sentinelItem;
					if (actorIndex < EffectSpawner.actorList.size()) {
						currentActor = (Entity) EffectSpawner.actorList.get(actorIndex);
					}
					if (layerIndex < MapLayers.layers[4].size()) {
						EffectSpawner.currentItem = (ItemData) MapLayers.layers[4]
								.get(layerIndex);
					}
					if (EffectSpawner.currentItem != null
							&& currentActor.y >= EffectSpawner.currentItem.y + MapLayers.depthOffset) {
						layerIndex++;
						continue;
					}
					if (EffectSpawner.isActorVisible(currentActor)) {
                    	if (currentActor.primaryLabel != null) {
                    		if (currentActor.primaryLabel.content != null)
                    			currentActor.primaryLabel.draw(g);
                    	}
                    	if (currentActor.secondaryLabel != null){
                    		if (currentActor.secondaryLabel.content != null)
                    			currentActor.secondaryLabel.draw(g);
                    	}
        			}
					actorIndex++;
					if (EffectSpawner.currentItem == null) {
						layerIndex++;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Final order: world layer 1, all summons, map layer 5, foreground scenery, Camera's
			// own render, then the gui on top of everything.
			GameScreen.worldState.drawLayer(g, 1);
			Summon.drawAll(g);
			EffectSpawner.drawLayer(g, 5);
			Scenery.drawForeground(g);
			super.render(g);
			EffectSpawner.gui.draw(g);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}
    /**
     * Advances one frame of world logic; almost everything is skipped while worldState.loading is
     * true.
     */
    public final void update() {
        try {
            // Counts down each frame; ConnectionState.enable is cleared only on the step from 1 to
            // 0.
            if (EffectSpawner.flashTimer > 0) {
                --EffectSpawner.flashTimer;
                if (EffectSpawner.flashTimer == 0)
                    ConnectionState.enable = false;
            }
            // resetGame sets loading to true, which freezes actor, camera and HUD updates until
            // the flag is cleared again.
            if (!GameScreen.worldState.loading) {
                for (int i = 0; i < EffectSpawner.actorList.size(); ++i) {
                    Entity actor = (Entity)EffectSpawner.actorList.get(i);
                    // A dying actor is not updated; after its fifth counted frame it is flagged
                    // removed, and a later update drops it through the last branch.
                    if (((actor.dying) && (!actor.removed))) {
                        actor.deathTicks++;
                        if (actor.deathTicks >= 5)
                        actor.removed = true;
                    }
                    else if ((actor != null) && (!actor.removed)) {
                        actor.update();
                        actor.tickState();
                    }
                    else {
                        EffectSpawner.actorList.remove(actor);
                        // Steps back so the element that shifts into slot i is not skipped.
                        --i;

                    }
                }
                
                MathUtil.compact(EffectSpawner.actorList);
                
                // Every 20 frames, flag actors whose name labels overlap
                if (GameScreen.frameCounter % 20 == 0)
                {
                    // Every 20 frames all overlap flags are cleared and recomputed pairwise, only
                    // for visible actors of type 0 or 2.
                    for (int i = 0; i < EffectSpawner.actorList.size(); i++)
                        ((Entity) EffectSpawner.actorList.get(i)).overlapped = false;
                    for (int i = 0; i < EffectSpawner.actorList.size(); i++)
                    {
                        Entity a1 = (Entity) EffectSpawner.actorList.get(i);
                        if ((a1 == null) || (a1.hidden) || (a1.type != 0
                                && a1.type != 2))
                            continue;
                        for (int j = i + 1; j < EffectSpawner.actorList.size(); j++)
                        {
                            Entity a2 = (Entity) EffectSpawner.actorList.get(j);
                            if ((a2 == null) || (a2.hidden) || (a2.type != 0
                                    && a2.type != 2))
                                continue;
                            // The test width is the wider of the two labels (name plus tag text).
                            // Names of 40 and 20 pixels give 60 against a second label of 50, so
                            // width is 60; an x gap of 30 and a y gap within lineHeight plus 5
                            // then mark both actors.
                            int w     = HudPanel.fontFor(0, 2).stringWidth(a1.name);
                            int rw    = (a1.nameTag != null) ? HudPanel.fontFor(0, 2).stringWidth(a1.nameTag.text) : 0;
                            int width = w + rw;
                            int num10 = HudPanel.fontFor(0, 2).stringWidth(a2.name);
                            int num12 = (a2.nameTag != null) ? HudPanel.fontFor(0, 2).stringWidth(a2.nameTag.text) : 0;
                            width = (num10 + num12 > width) ? (num10 + num12) : width;
                            if ((MathUtil.abs(a1.x - a2.x) < width) && (MathUtil.abs(a1.y - a2.y) <= GameScreen.lineHeight + 5))
                            {
                                // Pinned actors are never flagged, even when they overlap.
                                if (!a1.pinned)
                                    a1.overlapped = true;
                                if (!a2.pinned)
                                    a2.overlapped = true;
                            }
                        }
                    }
                }
                if (EffectSpawner.followPlayer)
                    Camera.view.moveTo(EffectSpawner.player.x - main.ScreenInfo.offsetX, EffectSpawner.player.y - main.ScreenInfo.offsetY);
                else
                    Camera.view.snapTo(EffectSpawner.cameraX, EffectSpawner.cameraY);
                Camera.view.update();
                GameScreen.worldState.update();
                GameScreen.hudManager.update();
                HudManager.update();
                // A type 1 selection gets onSelected every frame and is dropped when
                // shouldDeselect says so. With no selection, the nearest actor found by
                // player.findNearest(2, -1) is selected.
                if (EffectSpawner.selectedActor != null)
                {
                    if (EffectSpawner.selectedActor.type == 1)
                        EffectSpawner.selectedActor.onSelected();
                    if (EffectSpawner.selectedActor.shouldDeselect())
                        EffectSpawner.selectTarget(null);
                }
                else
                    EffectSpawner.selectTarget(EffectSpawner.player.findNearest(2, (byte)-1));
                
                EffectSpawner.gui.update();
                // Finished primary controllers are removed in place, with --i keeping the scan
                // aligned.
                for (int i = 0; i < FollowController.primaryQueue.size(); ++i)
                {
                    FollowController handler = (FollowController)FollowController.primaryQueue.get(i);
                    handler.update();
                    if (handler.finished)
                    {
                        FollowController.primaryQueue.remove(handler);
                        --i;
                    }
                }
                
                // Only the head of backupQueue advances. It pauses while the summon from
                // findFirst(6, 7) is on screen and busy, and is removed once finished.
                if (FollowController.backupQueue.size() > 0)
                {
                    Summon summon = (Summon)Entity.findFirst(6, (byte)7);
                    boolean flag = true;
                    if (summon != null && isVisible(summon.x - summon.width / 2, summon.y - summon.height, summon.width, summon.height) && summon.busy)
                    {
                        flag = false;
                    }
                    if (flag)
                    {
                        FollowController handler = (FollowController)FollowController.backupQueue.get(0);
                        handler.update();
                        if (handler.finished)
                            FollowController.backupQueue.remove(handler);
                    }
                }
                Hero.showHint();
                if (BattleScreen2.showsCursor())
                    this.applyDefaultCursor();
                else
                    this.cursor = this.secondWidget = this.thirdWidget = null;
                Target.update();
                // Updates the active items of every map layer.
                for (int j = 0; j < MapLayers.layers.length; ++j)
                {
                    for (int i = 0; i < MapLayers.layers[j].size(); ++i)
                    {
                        EffectSpawner.currentItem = (ItemData)MapLayers.layers[j].get(i);
                        if (EffectSpawner.currentItem.isActive())
                            EffectSpawner.currentItem.update();
                    }
                }
                
                MapObject.updateAll();

                // Frees one cache group at a fixed point in each 4000-frame cycle: group 1 at
                // 3999, group 2 at 1000, group 3 at 2000 and group 4 at 3000.
                int frameMdl = GameScreen.frameCounter % 4000;
                if (frameMdl == 3999)
                    EffectSpawner.clear(1);
                else if (frameMdl == 1000)
                    EffectSpawner.clear(2);
                else if (frameMdl == 2000)
                    EffectSpawner.clear(3);
                else if (frameMdl == 3000)
                    EffectSpawner.clear(4);
                // -1 means no pending focus; any other value refocuses the item panel on that
                // index every frame.
                if (EffectSpawner.pendingIndex    != -1)
                    GameScreen.itemPanel.focus(EffectSpawner.pendingIndex);
                GameScreen.worldState.postUpdate();
                // With nextRandomThreshold starting at 0, the first frame already passes the test.
                // After that the counter restarts and a new threshold between 100 and 150 and a
                // new randomOffset of 1 or 2 are chosen.
                EffectSpawner.randomTimerCount++;
                if (EffectSpawner.randomTimerCount > EffectSpawner.nextRandomThreshold)
                {
                    EffectSpawner.randomTimerCount    = 0;
                    EffectSpawner.nextRandomThreshold = MathUtil.randomBetween(100, 150);
                    MathUtil.randomBetween(1, 2);
                    EffectSpawner.randomOffset  = MathUtil.randomBetween(1, 2);
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Camera's input handling runs first. The player then acts only when no move is pending and
     * the gui's input exists but is not focused. The gui handles input last.
     */
    public final void handleInput() {
        super.handleInput();
        if (EffectSpawner.player != null && !MovePending.active && EffectSpawner.gui.focusedInput != null && !EffectSpawner.gui.focusedInput.isFocused()) {
            EffectSpawner.player.onAction();
            BattleScreen2.refresh();
        }
        EffectSpawner.gui.handleInput();
    }

    public final void handleInputEnd() {
        super.handleInputEnd();
        EffectSpawner.gui.handleInputEnd();
    }

    /**
     * A focused gui input gets the key first, and Camera still receives it afterwards.
     */
    public final void keyPressed(int keyCode) {
        if (EffectSpawner.gui.focusedInput != null && EffectSpawner.gui.focusedInput.isFocused()) {
            EffectSpawner.gui.focusedInput.keyPressed(keyCode);
        }
        super.keyPressed(keyCode);
    }

    /**
     * Null actors are ignored. onSpawn runs after the actor is already in the list.
     */
    public static void spawnActor(Entity actor) {
        if (actor != null) {
            actorList.add(actor);
            actor.onSpawn();
        }
    }

    public static void removeActor(Entity actor) {
        actorList.remove(actor);
    }

	/**
	 * Clears the world for a reload and sets loading so update stops. Type 2 actors are removed
	 * first, then every actor other than the player, so at most the player remains in the list.
	 */
	public static void resetGame() {
		GameScreen.clearOverlayIfIdle();
		GameScreen.worldState.loading = true;
		Target.reset();
		GameScreen.hudManager.reset();
		HudManager.reset();
		for (int i = 0; i < actorList.size(); i++) {
			Entity a1 = (Entity) actorList.get(i);
			if (a1.type == 2) {
				actorList.remove(a1);
				i--;
			}
		}
		for (int i = 0; i < actorList.size(); i++) {
			Entity a1 = (Entity) actorList.get(i);
			if (a1 != player) {
				actorList.remove(a1);
				i--;
			}
		}
		// The player survives the reset, so its shadow, queued actions and hidden flag are reset
		// here instead.
		if (player != null) {
			if (player.shadow != null) {
				player.shadow.reset();
			}
			player.pendingActions.clear();
			player.hidden = false;
		}
		EffectSpawner.selectTarget(null);
		ItemTooltip.entries.clear();
		GameScreen.worldState.fallbackPool.clear();
		GameScreen.menuPopup.visible = false;
	}
    /**
     * Full teardown. resetGame runs while player is still set, so its shadow and actions are reset
     * before the list is emptied and the player is dropped.
     */
    public static void resetAll() {
        EffectSpawner.gui.clear();
        GameScreen.statusBar.needsRedraw = true;
        GameScreen.activeDialog = null;
        GameScreen.activeOverlay = null;
        GameScreen.menuPopup.visible = false;
        EffectSpawner.resetGame();
        EffectSpawner.actorList.clear();
        BattleScreen2.reset();
        EffectSpawner.player = null;
        EffectSpawner.selectTarget(null);
        BuffTracker.entries.clear();
        Hero.hpPotion = null;
        Hero.mpPotion = null;
        Hero.petItem = null;
    }

    /**
     * For group spells only the first Attack in targets is applied; otherwise each Attack is
     * resolved against hitResults. Targets that cannot be found are skipped.
     */
    public static void applyHit(SpellEffect hitEffect, ObjectList hitResults) {
        if (SpellEffect.isGroupSpell(hitEffect.kind)) {
            Attack attack = (Attack)hitEffect.targets.get(0);
            Entity target = Entity.findTarget(attack.targetId, attack.targetType, hitResults);
            if (target != null)
                target.hitTarget(hitEffect, attack.damage, attack.hitType);
        }
        else {
            for (int i = 0; i < hitEffect.targets.size(); ++i) {
                Attack attack = (Attack)hitEffect.targets.get(i);
                Entity target = Entity.findTarget(attack.targetId, attack.targetType, hitResults);
                if (target != null)
                    target.hitTarget(hitEffect, attack.damage, attack.hitType);
            }
        }
    }

    /**
     * Damage falls back to fallbackDamage when baseDamage is 0 or less; base 0 with fallback 40
     * gives 40.
     */
    public static void applySkill(Command skill, Entity owner, ObjectList targets) {
        int damage = skill.baseDamage;
        if (damage <= 0)
            damage = skill.fallbackDamage;
        SkillEffect fx = null;
        // Multi-target effects, and calls with no targets, produce one effect with no single
        // target; otherwise one effect is made per Attack.
        if (SkillEffect.isMultiTarget(skill.effectType)) {
            fx = new SkillEffect(-1, skill.effectType, damage, owner, null, targets, skill.param1, skill.param2, -1);
            EffectSpawner.addScreenObject(fx);
        }
        else if (targets.size() <= 0) {
            fx = new SkillEffect(-1, skill.effectType, damage, owner, null, targets, skill.param1, skill.param2, -1);
            EffectSpawner.addScreenObject(fx);
        }
        else {
            for (int i = 0; i < targets.size(); ++i) {
                Entity target;
                Attack attack = (Attack)targets.get(i);
                // findById may return null, and the effect is created with that target either way.
                target = Entity.findById(attack.targetId, attack.targetType);
                fx = new SkillEffect(-1, skill.effectType, damage, owner, target, targets, skill.param1, skill.param2, -1);
                EffectSpawner.addScreenObject(fx);
            }
        }
        // Only the player's own skills also go to Entity.applyCommand.
        if (owner == EffectSpawner.player)
            Entity.applyCommand(skill, targets);
    }

    /**
     * Same as applySkill but positioned by x, y and zOffset instead of the skill's param1 and
     * param2. Passive effects are handed to HudManager.addPassive with the given index and skip
     * the rest, including the damage targets.
     */
    public static void applySkillAt(int index, Command skill, Entity owner, ObjectList targets, int x, int y, int zOffset) {
        Entity target = null;
        SkillEffect fx = null;
        int damage = skill.baseDamage;
        if (damage <= 0)
            damage = skill.fallbackDamage;
        if (SkillEffect.isPassive(skill.effectType)) {
            fx = new SkillEffect(index, skill.effectType, damage, owner, null, null, x, y, zOffset);
            HudManager.addPassive(fx);
            return;
        }
        // The empty-target case is tested before multi-target here, the reverse of applySkill;
        // both cases build the same single effect.
        if (targets.size() <= 0) {
            fx = new SkillEffect(-1, skill.effectType, damage, owner, null, targets, x, y, zOffset);
            EffectSpawner.addScreenObject(fx);
        }
        else if (SkillEffect.isMultiTarget(skill.effectType)) {
            fx = new SkillEffect(-1, skill.effectType, damage, owner, null, targets, x, y, zOffset);
            EffectSpawner.addScreenObject(fx);
        }
        else {
            for (int i = 0; i < targets.size(); ++i) {
                Attack attack = (Attack)targets.get(i);
                target = Entity.findById(attack.targetId, attack.targetType);
                fx = new SkillEffect(-1, skill.effectType, damage, owner, target, targets, x, y, zOffset);
                EffectSpawner.addScreenObject(fx);
            }
        }
    }
    /**
     * The four spawn helpers differ only in which SpriteEffect constructor they call; each result
     * goes through addScreenObject.
     */
    public static void spawnEffect(int frameIndex, int direction, int duration, int animationIndex, int speedFrame) {
        EffectSpawner.addScreenObject(new SpriteEffect(frameIndex, direction, duration, animationIndex, speedFrame));
    }

    public static void spawnEffectPersistent(int frameIndex, int direction, int duration, int animationIndex, int speedFrame) {
        EffectSpawner.addScreenObject(new SpriteEffect(frameIndex, direction, duration, animationIndex, speedFrame, 0));
    }

    public static void spawnEffectOn(int frameIndex, int direction, int duration, Entity targetActor, int animationIndex, int speedFrame) {
        EffectSpawner.addScreenObject(new SpriteEffect(frameIndex, 0, direction, duration, targetActor, 0, animationIndex, speedFrame));
    }

    public static void spawnEffectAt(int frameIndex, Entity modifier, int direction, int duration) {
        EffectSpawner.addScreenObject(new SpriteEffect(frameIndex, modifier, direction, duration));
    }

    /**
     * Queues floating text with the given style on HudManager's text list.
     */
    public static void showMessage(String text, int baseX, int baseY, byte style) {
        Effect effect = new Effect(text, baseX, baseY, style);
        HudManager.addText(effect);
    }

    public static void showMessageOf(String text, int baseX, int baseY, Sprite sprite) {
        // Uses style 4 with a sprite attached.
        Effect effect = new Effect(text, baseX, baseY, 4, sprite, 1);
        HudManager.addText(effect);
    }

    /**
     * Objects on layer 0 go to HudManager.addBack and every other layer to addFront.
     */
    private static void addScreenObject(ScreenObject link) {
        if (link.layer == 0)
            HudManager.addBack(link);
        else
            HudManager.addFront(link);
    }

    /**
     * Returns the first type 1 entity with this id, or null.
     */
    public static Entity findNpcById(int id) {
        for (int i = 0; i < EffectSpawner.actorList.size(); ++i) {
            Entity entity = (Entity)EffectSpawner.actorList.get(i);
            if (entity.type == 1 && entity.id == id)
                return entity;
        }
        return null;
    }

    /**
     * Checks the player first, so the player is found even when it is not in actorList.
     */
    public static Entity findActorById(int id, int type) {
        if ((EffectSpawner.player != null) && (id == EffectSpawner.player.id) && (type == EffectSpawner.player.type))
            return EffectSpawner.player;
        for (int i = 0; i < EffectSpawner.actorList.size(); ++i) {
            Entity entity = (Entity)EffectSpawner.actorList.get(i);
            if (entity.type == type && entity.id == id)
                return entity;
        }
        return null;
    }

    /**
     * Returns the first non-null entry in Hero.effects whose category and itemId both match, or
     * null.
     */
    public static GameItem findItemByKey(byte key, short primaryKey) {
        for (int i = 0; i < Hero.effects.size(); ++i) {
        	GameItem itemData = (GameItem)Hero.effects.get(i);
            if (itemData == null)
                continue;
            if (itemData.category == key && itemData.itemId == primaryKey)
                return itemData;
        }
        return null;
    }

    /**
     * The tests are chained with else, so mode 0 takes only the first branch and acts like mode 1.
     * Modes outside 0 to 4 release nothing, and System.gc runs in every case.
     */
    public static void clear(int mode) {
        if (mode == 0 || mode == 1) {
            ImageCache.release(ImageCache.effects);
            ImageCache.release(ImageCache.hits);
            ImageCache.release(ImageCache.buffs);
            ImageCache.release(ImageCache.icons);
            // Text effects are released in mode 1; mode 3 only marks them dirty.
            for (int i = 0; i < HudManager.textEffects.size(); i++)
                ((ScreenObject)HudManager.textEffects.get(i)).release();
        }
        else if (mode == 0 || mode == 2) {
            ImageCache.release(ImageCache.npcs);
            ImageCache.release(ImageCache.monsters);
            ImageCache.release(ImageCache.items);
        }
        else if (mode == 0 || mode == 3) {
            ImageCache.release(ImageCache.maps);
            ImageCache.release(ImageCache.objects);
            ImageCache.release(ImageCache.tiles);
            for (int i = 0; i < HudManager.textEffects.size(); i++)
                ((ScreenObject)HudManager.textEffects.get(i)).dirty = true;
        }
        else if (mode == 0 || mode == 4) {
            ImageCache.release(ImageCache.interfaces);
            ImageCache.release(ImageCache.faces);
            ImageCache.release(ImageCache.pets);
            ImageCache.release(ImageCache.mounts);
            ImageCache.release(ImageCache.wings);
            ImageCache.release(ImageCache.weapons);
            ImageCache.release(ImageCache.armors);
        }
        System.gc();
    }

    /**
     * The box counts as visible when it falls inside the screen grown by its own size, with 1.5
     * times its height allowed below. With width 40, left 100 and a screen 240 wide, x from 60 to
     * 380 passes. With no camera view it always counts as visible.
     */
    public static boolean isVisible(int x, int y, int width, int height) {
        if (Camera.view != null && ((x < Camera.view.left - width) || (x > Camera.view.left + main.ScreenInfo.width + width) || 
                  (y < Camera.view.top - height) || (y > Camera.view.top + main.ScreenInfo.height + height * 3 / 2)))
            return false;
        return true;
    }

    /**
     * Clears the player's selecting flag first. A type 1 target that player.canSelect refuses
     * leaves the old selection unchanged; that case needs player to be set.
     */
    public static void selectTarget(Entity newSelection) {
        if (EffectSpawner.player != null)
            EffectSpawner.player.setSelecting(false);
        if ((newSelection != null) && (newSelection.type == 1) && (!EffectSpawner.player.canSelect(newSelection)))
            return;
        EffectSpawner.selectedActor = newSelection;
        if ((newSelection != null)) {
            // Type 1 gets onSelected. Under touch config, non-type-2 targets stay selected without
            // pushing a screen; otherwise the selection is pushed as a screen.
            if (newSelection.type == 1)
                EffectSpawner.selectedActor.onSelected();
            else if ((TouchConfig.enabled) && (newSelection.type != 2))
                return;
            else
                GameScreen.pushScreen(EffectSpawner.selectedActor);
        }
        else
            ItemTooltip.hide();
    }

	/**
	 * Finds or creates the profile entry for id; only a new entry gets the name and is added to
	 * Hero.slotList. A one-entry list panel is then shown with that entry selected.
	 */
	public static void showNamedDialog(int id, String name) {
		ProfileEntry status = Hero.findStatus(id);
		boolean isNew = false;
		if (status == null) {
			status = new ProfileEntry(id);
			isNew = true;
		}
		if (isNew) {
			status.name = name;
			Hero.slotList.add(status);
		}
		status.highlighted = false;
		ObjectList list = new ObjectList((byte) 0);
		GameScreen.currentEntry = new Minion(name, id, status.status);
		GameScreen.currentEntry.setMode(3);
		list.add(GameScreen.currentEntry);
		GameScreen.listPanel.setItems(list);
		GameScreen.listPanel.selectedIndex = 0;
		GameScreen.listPanel.setStyle(GameScreen.defaultStyle);
		Camera.refresh((byte) 0);
		GameScreen.listPanel.show();
	}
	/**
	 * Static setup run from the class initializer. pendingIndex starts at -1 so update focuses
	 * nothing.
	 */
	public static void cinitclone(){
		EffectSpawner.followPlayer = false;
		EffectSpawner.reloadPending = false;
		EffectSpawner.actorList=new ObjectList((byte) 0);
		new ObjectList((byte) 0);
        EffectSpawner.shakeX = 0;
        EffectSpawner.shakeY = 0;
        EffectSpawner.gui = new BattleScreen2();
        new Defaults();
        EffectSpawner.sentinelItem = new ItemData();
        EffectSpawner.randomTimerCount    = 0;
        EffectSpawner.nextRandomThreshold = 0;
        EffectSpawner.randomOffset        = 0;
        EffectSpawner.pendingIndex        = -1;
        TouchConfig.init();
	}
	
	/**
	 * Drops all static state. actorList, gui and sentinelItem become null, and render and update
	 * dereference them, so cinitclone has to run again before either is used.
	 */
	public static void clears(){
    	EffectSpawner.currentActor = null;
    	EffectSpawner.selectedActor = null;
    	EffectSpawner.player = null;
    	EffectSpawner.followPlayer = false;
    	EffectSpawner.reloadPending = false;
    	EffectSpawner.cameraX = 0;
    	EffectSpawner.cameraY = 0;
    	EffectSpawner.tickCount = 0;
    	EffectSpawner.actorList = null;
        EffectSpawner.shakeX = 0;
        EffectSpawner.shakeY = 0;
        EffectSpawner.gui = null;
        EffectSpawner.currentItem = null;
        EffectSpawner.sentinelItem = null;
        EffectSpawner.flashTimer    = 0;
        EffectSpawner.randomTimerCount    = 0;
        EffectSpawner.nextRandomThreshold = 0;
        EffectSpawner.randomOffset        = 0;
        EffectSpawner.pendingIndex        = 0;
    }
    
    /**
     * These fields have no initializers, so the values cinitclone assigns from the static block
     * above are kept; an initializer here would run after that block and overwrite them.
     */
    public static int flashTimer;
    private static int randomTimerCount;
    private static int nextRandomThreshold;
    public static int randomOffset;
    public static int pendingIndex;
}
