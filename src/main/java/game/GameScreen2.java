/*
 * Runs the in-world game screen as a single shared instance: it holds the character list, the
 * hero, the selected target and the camera, and it drives them each frame. update() advances
 * characters, overlays, map entities and timers while the scene is not frozen, then keeps the
 * camera and target selection in step. render() paints the world back to front: ground, characters
 * merged by depth with layer-4 map entities, the map layers, overlays, speech and labels, then
 * weather and the HUD. Menu buttons send numeric callbacks into handleAction(), which works on the
 * selected target through network calls. resetWorld() and reloadWorld() clear this shared static
 * state between maps or sessions.
 */
package game;

import game.main.Viewport;

public final class GameScreen2 extends Camera {
	//================== CAMERA & DATA ==================
	private static Character currentEntity;
	public static Character selectedTarget;
	public static Backpack hero;
	public static boolean followHero;
	public static boolean worldPaused;
	public static int cameraTargetX;
	public static int cameraTargetY;
	public static int cameraMode;
	/**
	 * Amount choices offered by callback 9 and sent by callback 5, which indexes this array with
	 * its arg, so that arg must be 0, 1 or 2. The largest, 30000, still fits a short, whose limit
	 * is 32767.
	 */
	private short[] amountOptions = new short[] {100,1000,30000};
	/**
	 * Character named in the last promptInteraction() dialog, used and then cleared when that
	 * dialog's accept button fires callback 14.
	 */
	private Character pendingTarget;
	/**
	 * End-of-list marker for the render merges: its posY is set to 10000 before each pass, so
	 * remaining layer-4 entities sort ahead of it once every character has been drawn.
	 */
	private Character defaultEntity = new Character();
	/**
	 * Frame countdown: update() disables ScreenFlash on the frame it reaches 0, and does nothing
	 * while it is 0.
	 */
	public static int cooldownTimer;
	private static int randomTick;
	private static int randomInterval;
	/**
	 * Rerolled to 1 or 2 by update() each time randomTick passes randomInterval.
	 */
	public static int randomPick;
	/**
	 * Id that update() passes to GameScreen.audio.play on every frame while it is not -1.
	 */
	public static int scheduledId;

	static {
		// Runs once when the class loads; cinitclone() builds the entity list, HUD and sentinel
		// effect before any instance exists.
		Static.regClass(57);
		cinitclone();
	}

	/**
	 * Creates the screen on first call and keeps it in GameScreen.gameScreen2, so every later call
	 * returns that same object.
	 */
	public static GameScreen2 getInstance() {
		if (GameScreen.gameScreen2 == null) {
			GameScreen.gameScreen2 = new GameScreen2();
		}
		return GameScreen.gameScreen2;
	}

	//================== HUD & LIFECYCLE STATE ==================
	public final void resetState() {
		// Drops cursor, overlay and active item before super.resetState(), then closes menus and
		// puts the pointer cursor back. The camera snap below reads hero's position, so hero must
		// be set before this runs.
		cursor=null;
		overlay=null;
		this.activeItem=null;
		super.resetState();
		Menus.closeAll();
		updateCursor();
		followHero = true;
		GameScreen.clearOverlay();
		selectTarget(null);
		Camera.cameraInstance.setPosition(hero.posX-Viewport.offsetX, hero.posY-Viewport.offsetY);

		// The level hint is shown only when the hero is level 5 or higher and Session.loginMode is
		// 0.
		if(GameScreen2.hero!=null && GameScreen2.hero.level>=5 && Session.loginMode == 0)
			GameScreen.notices.show(Strings.levelHint, GameScreen2.hero,false);

	}

	/**
	 * The second MenuItem argument is the callback number handleAction() receives when the button
	 * is used. For example, attackButton sends 1, which opens the ActionPanel, and guildButton
	 * sends 9, which opens the amount list.
	 */
	public GameScreen2() {	
		int[] offsets =  new int[] {19,27,24,27,7,21};
		attackButton = new MenuItem(Strings.attackLabel, 1, this);
		skillButton = new MenuItem(Strings.skillLabel,3, this);
		itemButton = new MenuItem(Strings.itemLabel, 4, this);	
				
		guildButton = new MenuItem(Strings.guildLabel,9, this);
		mailButton = new MenuItem(Strings.mailLabel, 6, this);
		rankButton = new MenuItem(Strings.rankLabel, 7, this);
		questButton = new MenuItem(Strings.questLabel, 8, this);
		friendButton = new MenuItem(Strings.friendLabel, 10, this);
		chatButton = new MenuItem(Strings.chatLabel, 12, this);
		shopButton = new MenuItem(Strings.shopLabel, 13, this);		
	}
	private void updateCursor() {
		// With the pointer disabled, the guild cursor is shown; with it enabled, the current
		// cursor is left as it is.
		if (!GameScreen.pointerEnabled)
			cursor=Controls.guildCursor;
	}
	public MenuItem attackButton;
	public MenuItem itemButton;
	public MenuItem skillButton;
	public MenuItem guildButton;
	public MenuItem mailButton;
	public MenuItem friendButton;
	public MenuItem rankButton;
	public MenuItem questButton;
	public MenuItem chatButton;
	public MenuItem shopButton;
	/**
	 * Dispatches on the callback number from a MenuItem. Cases that act on a target first check
	 * selectedTarget and do nothing when it is null. After any case, and also for unknown numbers,
	 * the call always goes on to super.handleAction so the base class can react too.
	 */
	public final void handleAction(int callback, int arg) {
		switch (callback) {
		case 1:
			ActionPanel.getInstance().open();
			break;
		case 2:
			((Camera)null).popupMenu.open();
			break;
		case 3:
			GameScreen.hud.hide();
			// The HUD form is submitted only when its first field has text; an empty first field
			// just hides it.
			if (GameScreen.hud.firstField.getText().length() > 0) {
				GameScreen.hud.submit(false,GameScreen.hud.firstField.getText(),
						GameScreen.hud.secondField.getText()); 
			}
			break;		
		case 4:
			// Clears the hero's pending action and flushes the connection before the HUD closes.
			if(GameScreen2.hero!=null)
				GameScreen2.hero.clearAction();
			NetworkConnection.getInstance().flush();
			GameScreen.hud.hide();
			break;
		case 5:
			// arg is the index stored in the item by case 9. With gold 5000, only 100 and 1000 are
			// listed, and picking 1000 arrives here as arg 1.
			if(selectedTarget!=null)
				Network.getInstance().sendAmount(selectedTarget.id, amountOptions[arg]);
			break;
		case 6:
			if(selectedTarget!=null)
				Network.getInstance().sendMessage((byte) 0,"",
						(selectedTarget).id,(byte)0);
			break;
		case 7:
			if(selectedTarget!=null)
				Network.getInstance().sendRequest((selectedTarget).id);
			break;
		case 8:
			if(selectedTarget!=null)
				Network.getInstance().sendCancel((selectedTarget).id);
			// Dialogs close and the notice appears even when no target was selected.
			GameScreen.closeDialogs();
			GameScreen.showMessage(Strings.actionNotice);
			break;
		case 9:		
			// Lists only the amounts the player can afford and counts them in c. With gold 50,
			// nothing qualifies and the not-enough-gold notice is shown instead of the popup.
			int c=0;			
			ItemList list = new ItemList((byte) 0);
			for (int i = 0, l=amountOptions.length; i < l; i++) {
				if(Backpack.gold >= amountOptions[i]){
					MenuItem item = new MenuItem(String.valueOf(amountOptions[i]), 5, i, this);
					item.setIcon(Assets.arrowDown, 1, 0, 1, 0, 0, true);
					list.add(item);c++;
				}
			}
			if(c>0)
				GameScreen.popup.open(list, Strings.guildLabel);
			else
				GameScreen.notices.show(Strings.notEnoughGold, GameScreen2.hero,false);
			break;
		case 10:
			if(selectedTarget!=null && selectedTarget.clan!=null)
			Network.getInstance().sendMessage((byte) 26,"",
					(selectedTarget).clan.id,(byte)0);
			break;
		case 11:
			if(selectedTarget!=null && selectedTarget.clan!=null)
			Network.getInstance().sendCommand((byte) 23, (selectedTarget).clan.id);
			break;
		case 12:
			if(selectedTarget!=null)
			Network.getInstance().sendCommand((byte) 23, (selectedTarget).id);
			break;
		case 13:
			if(selectedTarget!=null)
			addParticleEntity((selectedTarget).id, (selectedTarget).name);
			break;
		case 14:
			GameScreen.closeDialogs();
			// Talking starts only when the pending character is within Summon.talkRange, compared
			// against the squared distance, and neither side is busy. The talk length is the
			// summon's duration times 100 plus 20, so a duration of 3 gives 320. The pending
			// character is cleared whether or not the talk starts.
			if(pendingTarget!=null){
				if(Character.distanceSq(pendingTarget.posX, pendingTarget.posY, hero.posX, hero.posY)<Summon.talkRange)
				if( ! pendingTarget.busy && !hero.busy)
				{
					new StringBuffer(String.valueOf(Summon.getInfo(pendingTarget.typeId).duration)).append(">>>time giaotiep:").append(super.activeItem);
					hero.beginTalk(true,Summon.getInfo(pendingTarget.typeId).duration*100+20,pendingTarget);
					pendingTarget.setMode((byte)0);
				}
				pendingTarget=null;
			}
			break;
		default:
			break;
		}
		super.handleAction(callback, arg);
	}
	
	/**
	 * Shows a dialog reading prefix, his, middle text, verb and suffix, with one space between
	 * each part, and a single accept item that fires callback 14. It then records the character
	 * that callback should act on.
	 */
	public final void promptInteraction(Character other, String his, String verb) {
		ItemList options = new ItemList();
		options.add(new MenuItem(Strings.acceptLabel, 14, this));
		
		GameScreen.showDialog(new StringBuffer().append(Strings.promptPrefix).append(
				" ").append(his).append(" ").append(Strings.promptMiddle).append(" ")
				.append(verb).append(" ").append(Strings.promptSuffix).toString(), options, true,false);
		this.pendingTarget = other;
	}

	/**
	 * Paints the active entities of one GameMap layer in list order. It reuses the static
	 * currentEffect as its cursor, so it must not run inside one of the merge passes.
	 */
	private static void drawLayer(Graphics2 g, int layer) {
		for (int i = 0; i < GameMap.entities[layer].size(); i++) {
			if ((currentEffect = (Entity) GameMap.entities[layer].get(i)).isActive()) {
				currentEffect.paint(g);
			}
		}
	}

	/**
	 * Characters flagged important are always drawn. When the hero has hideOthers set, every other
	 * character is hidden unless its typeId equals Pet.typeId.
	 */
	private static boolean isVisible(Character npc) {
		if (npc.important) {
			return true;
		}
		if (hero != null && hero.hideOthers && npc.typeId != Pet.typeId) {
			return false;
		}
		return true;
	}

	/**
	 * Any exception while painting is printed and the rest of that frame is skipped. The camera
	 * and shake translations are applied once here and apply to everything drawn after them.
	 */
	public final void render(Graphics2 g) {
	try {
		g.setColor(-15463396);
		g.fillRect(0, 0, Viewport.width, Viewport.height);
	
			shakeX = 0;
			shakeY = 0;
			// A shakeTicks value above 100 gives vertical jitter only and ends the shake when it
			// counts down to 101. Values from 1 to 100 jitter both axes, counting down one per
			// frame.
			if (GameScreen.scene.shakeTicks > 0) {
				if (GameScreen.scene.shakeTicks > 100) {
					shakeY = MathUtil.randomOffset(3);
					if (GameScreen.scene.shakeTicks == 100 + 1)
						GameScreen.scene.shakeTicks = 0;
				} else {
					shakeY = MathUtil.randomOffset(3);
					shakeX = MathUtil.randomRange(0, 2);
				}
				GameScreen.scene.shakeTicks--;
			}
			g.translate(shakeX, shakeY);//for shake
			g.translate(-Camera.cameraInstance.x, -Camera.cameraInstance.y);
			if(!GameScreen.scene.hidesWeather())
			Weather.paintBack(g);
			
			Layers.ground.paint(g,(byte)1);
			// entities and layer-4 effects are walked together in y order
			drawActors: {
			try {
				entityIndex = 0;effectIndex=0;

				// Resetting both sentinels to 10000 keeps the comparison working once either list
				// is used up. An effect at y 150 is taken before a character at y 200 whenever
				// tileSize is at most 50, because 200 >= 150 + tileSize.
				defaultEntity.posY = 10000;
				defaultEffect.posY= 10000;
				while (true) {
					if ((entityIndex >= entities.size())
							&& effectIndex >= GameMap.entities[4]
									.size())
						break drawActors;
					currentEntity = defaultEntity;
					currentEffect = defaultEffect;
					if(entityIndex<entities.size())
						currentEntity = (Character) entities
								.get(entityIndex);
					if(effectIndex<GameMap.entities[4]
									.size())
						currentEffect = (Entity)GameMap.entities[4]
								.get(effectIndex);
					if (currentEffect != null
								&& currentEntity.posY >= currentEffect.posY
										+ GameMap.tileSize) {
							currentEffect.isActive();
							effectIndex++;
						} else {
						// This first pass draws only characters flagged underLayer, so they appear
						// beneath map layers 0 to 3. Those layers and the scene's middle and over
						// passes are painted next.
						if(currentEntity.underLayer){
							if(isVisible(currentEntity)){
							currentEntity.paintBelow(g);
							currentEntity.paint(g);
							currentEntity.paintAbove(g);
							}
						}
						entityIndex++;
						// A null slot in the layer-4 list does not satisfy the effect branch, so
						// its index is stepped here to keep the loop moving past it.
						if(currentEffect==null)
							effectIndex++;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}

			drawLayer(g,0);
			drawLayer(g,1);
			drawLayer(g,2);
			GameScreen.scene.paintMiddle(g);
			drawLayer(g,3);
			Layers.middle.paint(g);
			GameScreen.scene.paintOver(g);
			if (Controls.pointerLayer != null)
				Controls.pointerLayer.render(g);
			
			drawActors: {
			try {
				entityIndex = 0;effectIndex=0;

				defaultEntity.posY = 10000;
				defaultEffect.posY= 10000;
				while (true) {
					if ((entityIndex >= entities.size())
							&& effectIndex >= GameMap.entities[4]
									.size())
						break drawActors;
					currentEntity = defaultEntity;
					currentEffect = defaultEffect;
					if(entityIndex<entities.size())
						currentEntity = (Character) entities
								.get(entityIndex);
					if(effectIndex<GameMap.entities[4]
									.size())
						currentEffect = (Entity)GameMap.entities[4]
								.get(effectIndex);
					if (currentEffect != null
								&& currentEntity.posY >= currentEffect.posY
										+ GameMap.tileSize) {
							if(currentEffect.isActive())
								currentEffect.paint(g);
							effectIndex++;
						} else {
						// The second pass draws the remaining characters, interleaved by depth
						// with active layer-4 entities, above the map layers.
						if(!currentEntity.underLayer){
							if(isVisible(currentEntity)){
							currentEntity.paintBelow(g);
							currentEntity.paint(g);
							currentEntity.paintAbove(g);
							}
						}
						entityIndex++;
						if(currentEffect==null)
							effectIndex++;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}
			
			Layers.ground.paint(g,(byte)0);
			Layers.upper.paint(g);
			Layers.top.paint(g);
			Particles.paint(g);
			
			for(int i1 = 0; i1 < Overlay.active.size();i1++)
				((Overlay)(Overlay.active.get(i1))).paint(g);
			// Only the head of the queued overlays is painted, and it is held back while the
			// summon found by type 6, kind 7 is active.
			if(Overlay.queued.size()>0){

				Character summon = (Summon)Character.findByType( 6,(byte) 7);
				boolean visible = true;
				if(summon!=null && summon.active)
					visible = false;
				
				if(visible)
					((Overlay)(Overlay.queued.get(0))).paint(g);
			}

			Layers.effects.paint(g);
			drawActors: {
			try {
				entityIndex = 0;effectIndex=0;
				defaultEntity.posY = 10000;
				defaultEffect.posY= 10000;
				while (true) {
					if ((entityIndex >= entities.size())
							&& effectIndex >= GameMap.entities[4]
									.size())
						break drawActors;
					currentEntity = defaultEntity;
					currentEffect = defaultEffect;
					if(entityIndex<entities.size())
						currentEntity = (Character) entities
								.get(entityIndex);
					if(effectIndex<GameMap.entities[4]
									.size()){
						currentEffect = (Entity)GameMap.entities[4]
								.get(effectIndex);
					}
					// The third pass draws speech bubbles and name labels on top of the effects
					// layer. Layer-4 entities are only stepped past so the characters are visited
					// in the same merged order as before.
					if (currentEffect != null
								&& currentEntity.posY >= currentEffect.posY
										+ GameMap.tileSize) {
						effectIndex++;

					} else {
					if(isVisible(currentEntity)){	
						if (currentEntity.bubble != null
								&& currentEntity.bubble.content != null)
							currentEntity.bubble.paint(g);
						if (currentEntity.label != null
								&& currentEntity.label.content != null)
							currentEntity.label.paint(g);
					}
					entityIndex++;
					if(currentEffect==null)
						effectIndex++;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			}
			// The last passes go on top of everything drawn so far: scene pass 1, summons, map
			// layer 5, foreground weather, the base camera drawing and finally the HUD.
			GameScreen.scene.paintPass(g,1);
			Summon.paintAll(g);
			drawLayer(g,5);
			Weather.paintFront(g);
			super.render(g);
			
			hud.render(g);
	
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	}

	/**
	 * Does nothing while the scene is frozen, apart from the flash countdown. Any exception is
	 * printed and ends this frame's update early.
	 */
	public final void update() {
		try {
			if (cooldownTimer > 0 && --cooldownTimer == 0) {
				ScreenFlash.enabled = false;
			}
			if (!GameScreen.scene.frozen) {
				for (int i = 0; i < entities.size(); i++) {
					Character npc;
					// A dying character gets 5 more frames: deathTicks reaches 5 and removed is
					// set, and the next frame's pass drops it from the list. The i-- keeps the
					// following character from being skipped.
					if ((npc = (Character) entities.get(i)) != null && npc.dying && !npc.removed) {
						npc.deathTicks++;
						if (npc.deathTicks >= 5) {
							npc.removed = true;
						}
					} else if (npc != null && !npc.removed) {
						npc.update();
						npc.postUpdate();
					} else {
						entities.remove(npc);
						i--;
					}
				}
				// The render merges compare characters with layer-4 entities by posY, so the list
				// is re-sorted after movement.
				MathUtil.sortByDepth(entities);
				// every 20 frames, flag characters whose name labels overlap
				if (GameScreen.frameCount % 20 == 0) {
					for (int i = 0; i < entities.size(); i++) {
						((Character) entities.get(i)).overlapping = false;
					}
					for (int i = 0; i < entities.size(); i++) {
						Character first;
						// Only visible characters of kind 0 or 2 take part. Each label width is
						// the name width plus the clan name width in font (0, 2), and a pair
						// overlaps when their x distance is under the wider label and their y
						// distance is at most fontHeight + 5. With widths 40 and 60, characters 50
						// apart in x overlap. Important characters are never flagged.
						if ((first = (Character) entities.get(i)) != null && !first.hidden && (first.kind == 0 || first.kind == 2)) {
							for (int j = i + 1; j < entities.size(); j++) {
								Character second;
								if ((second = (Character) entities.get(j)) != null && !second.hidden && (second.kind == 0 || second.kind == 2)) {
									int firstWidth = Assets.getFont(0, 2).stringWidth(first.name)
											+ (first.clan != null ? Assets.getFont(0, 2).stringWidth(first.clan.name) : 0);
									int secondWidth = Assets.getFont(0, 2).stringWidth(second.name)
											+ (second.clan != null ? Assets.getFont(0, 2).stringWidth(second.clan.name) : 0);
									int widest = firstWidth;
									if (secondWidth > firstWidth) {
										widest = secondWidth;
									}
									if (MathUtil.abs(first.posX - second.posX) < widest && MathUtil.abs(first.posY - second.posY) <= GameScreen.fontHeight + 5) {
										if (!first.important) {
											first.overlapping = true;
										}
										if (!second.important) {
											second.overlapping = true;
										}
									}
								}
							}
						}
					}
				}
				// Following the hero eases the camera toward the hero, less the viewport offset.
				// Otherwise the camera jumps to cameraTargetX and cameraTargetY.
				if (followHero) {
					Camera.cameraInstance.moveTowards(hero.posX - Viewport.offsetX, hero.posY - Viewport.offsetY);
				} else {
					Camera.cameraInstance.setPosition(cameraTargetX, cameraTargetY);
				}
				Camera.cameraInstance.refresh();
				GameScreen.scene.update();
				GameScreen.notices.update();
				Layers.update();
				// An NPC target (kind 1) has its info refreshed every frame and is dropped once it
				// is gone. With no target, the nearest candidate from hero.findNearest is
				// selected, so hero must be set while the scene runs.
				if (selectedTarget != null) {
					if (selectedTarget.kind == 1) {
						selectedTarget.refreshInfo();
					}
					if (selectedTarget.isGone()) {
						selectTarget(null);
					}
				} else {
					selectTarget(hero.findNearest(2, (byte) -1));
				}
				hud.update();
				// Finished overlays are removed in the same loop; i-- keeps the index on the
				// element that slid into the removed slot.
				for (int i = 0; i < Overlay.active.size(); i++) {
					Overlay overlayItem;
					(overlayItem = (Overlay) Overlay.active.get(i)).update();
					if (overlayItem.finished) {
						Overlay.active.remove(overlayItem);
						i--;
					}
				}
				if (Overlay.queued.size() > 0) {
					// The queued overlay advances only while the summon is not both on screen and
					// active. This is stricter than render(), which checks only active.
					Character summon = (Summon) Character.findByType(6, (byte) 7);
					boolean visible = true;
					if (summon != null && isOnScreen(summon.posX - summon.width / 2, summon.posY - summon.height, summon.width, summon.height) && summon.active) {
						visible = false;
					}
					if (visible) {
						Overlay overlayItem;
						(overlayItem = (Overlay) Overlay.queued.get(0)).update();
						if (overlayItem.finished) {
							Overlay.queued.remove(overlayItem);
						}
					}
				}
				Backpack.tickAll();
				// When the cursor is disabled, cursor, overlay and active item are all cleared
				// each frame instead of being refreshed.
				if (Controls.cursorEnabled()) {
					updateCursor();
				} else {
					cursor = null;
					overlay = null;
					this.activeItem = null;
				}
				Particles.update();
				for (int i = 0; i < GameMap.entities.length; i++) {
					for (int j = 0; j < GameMap.entities[i].size(); j++) {
						if ((currentEffect = (Entity) GameMap.entities[i].get(j)).isActive()) {
							currentEffect.update();
						}
					}
				}
				Timers.tick();
				// image groups are released in turn over a 4000-frame cycle
				int period;
				// Each of the four image groups is purged once every 4000 frames, at frames 1000,
				// 2000, 3000 and 3999 of the cycle.
				if ((period = GameScreen.frameCount % 4000) == 3999) {
					loadAssets(1);
				} else if (period == 1000) {
					loadAssets(2);
				} else if (period == 2000) {
					loadAssets(3);
				} else if (period == 3000) {
					loadAssets(4);
				}
				if (scheduledId != -1) {
					GameScreen.audio.play(scheduledId);
				}
				GameScreen.scene.lateUpdate();
				// Every 100 to 150 frames, as chosen by MathUtil.randomInt, the tick resets and
				// randomPick is redrawn.
				if (++randomTick > randomInterval) {
					randomTick = 0;
					randomInterval = MathUtil.randomInt(100, 150);
					MathUtil.randomInt(1, 2);
					randomPick = MathUtil.randomInt(1, 2);
				}
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * Movement keys reach the hero only when the action panel is closed and no HUD text field is
	 * active. The HUD always gets the key.
	 */
	public final void onKeyPressed() {
		super.onKeyPressed();
		if (hero != null && !ActionPanel.visible && (hud.textInput == null || !hud.textInput.isActive())) {
			hero.handleInput();
			Controls.syncInput();
		}
		hud.onKeyPressed();
	}

	public final void onKeyReleased() {
		super.onKeyReleased();
		hud.onKeyReleased();
	}

	/**
	 * An active text field receives the typed key before the base class handles it.
	 */
	public final void onKeyTyped(int key) {
		if (hud.textInput != null && hud.textInput.isActive()) {
			hud.textInput.type(key);
		}
		super.onKeyTyped(key);
	}

	public static ItemList entities;
	private static int shakeX;
	private static int shakeY;
	public static Controls hud;

	private static Entity currentEffect;
	private static Entity defaultEffect;

	/**
	 * Adds the character to the entity list and notifies it.
	 * @param npc
	 */
	public static void addEntity(Character npc) {
		// Null is ignored. onAdded() runs only after the character is in the list.
		if(npc!=null){
			entities.add(npc);
			npc.onAdded();
		}
		
	}
	public static void removeEntity(Character obj) {
		entities.remove(obj);
	}
	/**
	 * Full teardown: resetWorld() runs first, while hero is still set so its companion and effects
	 * can be reset. Then the list is emptied completely, hero is nulled and stored backpack data
	 * and history are dropped. A new hero has to be set and added before the scene runs again.
	 */
	public static void reloadWorld(){
		hud.clear(); 
		GameScreen.loader.dirty = true;
		GameScreen.mapData = null;
		GameScreen.mapPreview = null;
		GameScreen.popup.visible = false;
		
		resetWorld();
		entities.clear();
		Controls.reset();
		{
		hero = null;
		selectTarget(null);
		}
		History.entries.clear();
		Backpack.inventoryData = null;
		Backpack.equipData = null;
		Backpack.shopData = null;	
	}
	/**
	 * Freezes the scene so update() stops, then clears particles, notices and layers. The two
	 * loops first remove kind 2 characters and then every character except the hero, so afterwards
	 * the list holds at most the hero.
	 */
	public static void resetWorld(){
		GameScreen.closeDialogs();
		GameScreen.scene.frozen = true;
		Particles.clear();
		GameScreen.notices.clear();
		
		Layers.clear();
		for (int i1 = 0; i1 < entities.size(); i1++) {
			Character obj1 = (Character)entities
					.get(i1);
			if (obj1.kind == 2){
				entities.remove(obj1);
				i1--;
			continue;
			}
		}
		for (int i2 = 0; i2 < entities.size(); i2++) {
			Character obj2 = (Character) entities
					.get(i2);
			if(obj2!=hero){
				entities.remove(obj2);
				i2--;
			}
		}
		
		if(hero!=null){
			if(hero.companion!=null)
				hero.companion.reset();
			hero.effectList.clear();
			hero.hidden = false;
		}
		selectTarget(null);
		ActionBar.slots.clear();
		GameScreen.scene.markers.clear();
		GameScreen.popup.visible = false;
		
	}
	
	public static void dispatchEvent(SpellEffect obj, ItemList spawnables) {
		// Area effects apply only the first hit, other effects every hit; a hit whose character
		// cannot be resolved is skipped.
		if (SpellEffect.isAreaEffect(obj.type)) {
			// An area effect reads hits.get(0), so its hit list must not be empty.
			Hit 
			hit = (Hit) obj.hits
					.get(0);
			Character actor = Character.resolve(hit.kind, hit.targetId, spawnables);
			if (actor != null)
				actor.applyEffect(obj, hit.amount, hit.status);
			return;
		}
		for (int i1 = 0; i1 < obj.hits
				.size(); i1++) {
			Hit hit = (Hit) obj.hits
					.get(i1);
					Character actor1 = Character.resolve(hit.kind,
							hit.targetId, spawnables);
			if (actor1 != null)
				actor1.applyEffect(obj, hit.amount, hit.status);
		}

	}
	public static void spawnEvents(Action obj, Character actor,
		ItemList spawnables) {
		// A duration of zero or less falls back to baseDuration.
		int obje=0;
		if((obje = obj.duration)<=0)
			obje = obj.baseDuration;
		// Self-targeted effects, or actions with no hits, create one helper with a null target.
		// Otherwise one helper is made per hit, aimed at the character Character.find returns.
		// Only the hero's actions are recorded.
		if(ActionHelper.isSelfTarget(obj.effectId)){
			routeMessage(new ActionHelper(-1 ,obj.effectId,obje,actor,null, spawnables, obj.offsetX, obj.offsetY, -1));
		} else if(spawnables.size()<=0){
			routeMessage(new ActionHelper(-1 ,obj.effectId,obje,actor,null, spawnables, obj.offsetX, obj.offsetY, -1));
		} else {
			for(int i=0;i<spawnables.size();i++){
				Hit hit = (Hit) spawnables.get(i);
				Character char1 = Character.find(hit.kind, hit.targetId);
				routeMessage(new ActionHelper(-1 ,obj.effectId,obje,actor,char1, spawnables, obj.offsetX, obj.offsetY, -1));
			}
		}
		if(actor==hero)
			Character.recordAction(obj, spawnables);
	}
	/**
	 * Instant effects go straight to Layers.addInstant and are the only path that keeps
	 * entireSkillID; every other path passes -1. An empty hit list or a self-targeted effect gives
	 * a single untargeted helper. Otherwise there is one helper per hit.
	 */
	public static void emitEffectAt(int entireSkillID,Action obj,
			Character actor, 
			ItemList actorz,										int obTMPDS,
				int obje0,
				int recorDds){									
		int obje=0;
		if((obje = obj.duration)<=0)
			obje = obj.baseDuration;

		if(ActionHelper.isInstant(obj.effectId)){

			Layers.addInstant(new ActionHelper(entireSkillID ,obj.effectId,obje,actor,null, null, obTMPDS	, obje0	,recorDds));
			return;
		}
		if(actorz.size()<=0){
			routeMessage(new ActionHelper(-1 ,obj.effectId,obje,actor,null, actorz, obTMPDS	, obje0	,recorDds));
			return;
		}
		if(ActionHelper.isSelfTarget(obj.effectId)){
			routeMessage(new ActionHelper(-1 ,obj.effectId,obje,actor,null, actorz, obTMPDS	, obje0	,recorDds));
			return;
		}
		
		for(int i=0;i<actorz.size();i++){
			Hit	hit = (Hit) (actorz).get(i);
			Character char1 =  Character.find(hit.kind,hit.targetId);
			routeMessage(new ActionHelper(-1 ,obj.effectId,obje,actor,char1, actorz, obTMPDS	, obje0	,recorDds));
		}
	}
	private int effectIndex;
	private int entityIndex;
	/**
	 * The addParticle helpers build a GameObject from their arguments and route it by layer
	 * through routeMessage().
	 */
	public static void addParticle(int j, int k, int l, int x,int y) {
		routeMessage(new GameObject(j, k, l, x, y));
	}
	public static void addParticleNoFlag(int j, int k, int l, int x,int y) {
		routeMessage(new GameObject(j, k, l, x, y,0));
	}
	public static void addParticleOn(int j, int k, int l, Character npcTarget, int h, int k1) {
		routeMessage(new GameObject(j, 0, k, l, npcTarget, 0, h, k1));
	}
	public static void addParticleAt(int gameItem,
			Character npcTarget, int count, int flag) {
		routeMessage(new GameObject(
				gameItem, npcTarget, count, flag));
	}
	public static void showText(String text,int x, int y,byte color) {
		
		Layers.addText(new TextPopup(text, x, y, color));
	}
	public static void showTextStyled(String text, int x, int y,
			AnimatedSprite img) {
		Layers.addText(new TextPopup(text, x, y, 4, img, 1));
	}
	
	/**
	 * Effects on layer 0 go to the back list and every other layer goes to the front list.
	 */
	private static void routeMessage(Effect obj) {
			if(obj.layer==0)
				Layers.addBack(obj);
			else
				Layers.addFront(obj);

	}
	//==================== QUERIES ====================
	public static Character findNpcById(int id) {
		// Only kind 1 characters match; the first with the id is returned, or null.
		for (int i = 0; i < entities.size(); i++) {
			Character a1 =  (Character) entities
					.get(i);
			if (a1.kind == 1 && a1.id == id) {
				return a1;
			}
		}
		return null;
	}

	public static Character findEntity(int ID, int type) {
		// The hero is checked first, so it is found even when it is not in the entity list. After
		// that, the first character with matching kind and id is returned.
		if (GameScreen2.hero != null && ID == hero.id && type == ((Character) hero).kind) {
			return hero;
		}
		for (int i = 0; i < entities.size(); i++) {
			Character entity1 = 
					 ((Character) entities
					.get(i));
			if (entity1.kind == type) {
				if (entity1.id == ID) {
					return entity1;
				}
			}
		}
		return null;
	}
	public static GameItem findItem(byte key, short type){
		// Null slots in the backpack are skipped. The first item whose category and itemId both
		// match is returned.
		for (int i = 0; i < Backpack.items.size(); i++) {
			GameItem item;
			if((item= (GameItem) Backpack.items.get(i))==null)
				continue;
			
			if ( item.category == key && item.itemId == (int)type){
				return item;
			}
			
		}
		return null;
		
	}
	public static void loadAssets(int period) {
		// only the first matching group is released
		 if(period==0||period==1){
		        ImageCache.purgeOldImages(ImageCache.tileImages);
		        ImageCache.purgeOldImages(ImageCache.objectImages);
		        ImageCache.purgeOldImages(ImageCache.decorImages);
		        ImageCache.purgeOldImages(ImageCache.backgroundImages);
		        for (int i = 0; i < Layers.effects.size(); i++){
					((Effect)Layers.effects.get(i)).releaseImages();
				}
		    }
		    else if(period==0||period==2){
		    	ImageCache.purgeOldImages(ImageCache.npcImages);
		        ImageCache.purgeOldImages(ImageCache.monsterImages);
		        ImageCache.purgeOldImages(ImageCache.itemImages);
		    }
		    else if(period==0||period==3){
		    	ImageCache.purgeOldImages(ImageCache.effectImages);
		    	ImageCache.purgeOldImages(ImageCache.skillImages);
		        ImageCache.purgeOldImages(ImageCache.iconImages);
				for (int i = 0; i < Layers.effects.size(); i++){
					((Effect)Layers.effects.get(i)).needsReload = true;
				}
		    }
		    else if(period==0||period==4){
		        ImageCache.purgeOldImages(ImageCache.frameImages);
		        ImageCache.purgeOldImages(ImageCache.buttonImages);
		        ImageCache.purgeOldImages(ImageCache.portraitImages);
		        ImageCache.purgeOldImages(ImageCache.floaterImages);
		        ImageCache.purgeOldImages(ImageCache.hairImages);
		        ImageCache.purgeOldImages(ImageCache.weaponImages);
		        ImageCache.purgeOldImages(ImageCache.armorImages);
		    }
		    System.gc();
	}

	public static boolean isOnScreen(int x, int y, int width, int height) {
		// With no camera, everything counts as on screen. The margin is one width on each side,
		// one height above and one and a half heights below. With camera y 0, a Viewport.height of
		// 320 and a height of 40, y values up to 380 pass.
		if (Camera.cameraInstance != null && (x < Camera.cameraInstance.x - width || x > Camera.cameraInstance.x + Viewport.width + width
				|| y < Camera.cameraInstance.y - height || y > Camera.cameraInstance.y + Viewport.height + height * 3 / 2)) {
			return false;
		}
		return true;
	}

	public static void selectTarget(Character target) {
		// The hero is unlocked on every call, even when the new target is rejected.
		if (hero != null) {
			hero.setLocked(false);
		}
		// An NPC (kind 1) is taken only when the hero can target it; a rejected NPC leaves the
		// previous selection in place. A selected NPC refreshes its info. Other targets show their
		// info unless quiet mode is on, though kind 2 always shows. Clearing the selection
		// refreshes the ActionBar.
		if (target == null || target.kind != 1 || hero.canTarget(target)) {
			selectedTarget = target;
			if (target != null) {
				if (target.kind == 1) {
					selectedTarget.refreshInfo();
					return;
				}
				if (!Options.quietMode || target.kind == 2) {
					GameScreen.showInfo(selectedTarget);
					return;
				}
			} else {
				ActionBar.refresh();
			}
		}
	}

	/**
	 * Finds or creates the conversation for the id, giving a new one the passed name as its title,
	 * and marks it read. It then replaces the tab bar with a single chat tab over its messages and
	 * switches to view 0.
	 */
	public static void addParticleEntity(int id, String name) {
		Conversation conversation = Backpack.findConversation(id);
		boolean created = false;
		if (conversation == null) {
			conversation = new Conversation(id);
			created = true;
		}
		if (created) {
			conversation.title = name;
			Backpack.conversations.add(conversation);
		}
		conversation.unread = false;
		ItemList tabs = new ItemList((byte) 0);
		(GameScreen.currentTab = new ChatTab(name, id, conversation.messages)).setStyle(3);
		tabs.add(GameScreen.currentTab);
		GameScreen.tabBar.setItems(tabs);
		GameScreen.tabBar.selectedIndex = 0;
		GameScreen.tabBar.setArea(GameScreen.tabArea);
		Camera.switchView((byte) 0);
		GameScreen.tabBar.layout();
	}

	/**
	 * Sets up the static state at class load: followHero starts false until resetState() sets it,
	 * and scheduledId starts at -1 so no sound plays.
	 */
	public static void cinitclone() {
		followHero = false;
		worldPaused = false;
		entities = new ItemList((byte) 0);
		new ItemList((byte) 0);
		shakeX = 0;
		shakeY = 0;
		hud = new Controls();
		new ItemCache();
		defaultEffect = new Entity();
		randomTick = 0;
		randomInterval = 0;
		randomPick = 0;
		scheduledId = -1;
		Options.init();
	}

	/**
	 * Nulls entities, hud, hero and defaultEffect, so any method here that touches them needs
	 * cinitclone() to run again first.
	 */
	public static void clears() {
		currentEntity = null;
		selectedTarget = null;
		hero = null;
		followHero = false;
		worldPaused = false;
		cameraTargetX = 0;
		cameraTargetY = 0;
		cameraMode = 0;
		entities = null;
		shakeX = 0;
		shakeY = 0;
		hud = null;
		currentEffect = null;
		defaultEffect = null;
		cooldownTimer = 0;
		randomTick = 0;
		randomInterval = 0;
		randomPick = 0;
		scheduledId = 0;
	}
}
