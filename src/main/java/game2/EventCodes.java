/*
 * Decodes server packets for login, the player, other entities, map loading, spawns, movement and
 * image downloads, and writes each field into shared static state in GameCanvas, Effects, Config,
 * GameMenu and TileMap. Every handler reads fields from packet.stream() in a fixed order that must
 * match the sender's layout. Most handlers print any exception, so a malformed packet keeps
 * whatever state was written before the failure. An EventCodes instance also holds one deferred
 * skill packet: deferPacket stores it while MessageSender.dataState differs from the player's
 * classId, and resetTimer applies it once they match.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class EventCodes extends Hud {
	/**
	 * Skill packet held by deferPacket until MessageSender.dataState equals the player's classId;
	 * resetTimer applies it and sets this back to null.
	 */
	private Packet pendingPacket = null;
	private int pendingTimeout = 15;
	/**
	 * Sent as the first argument of sendPick when code 0 is released; it is not assigned in this
	 * class.
	 */
	static short delaySeconds;
	public static byte lastKind;
	public static byte lastType;
	static byte pendingState;
	static byte lastState;

	static {
		Static.regClass(87);
		MonsterEvents.cinitclone();
	}

	/**
	 * Only code 0 acts: it sends delaySeconds with value narrowed to a byte, so 300 is sent as 44,
	 * then clears the pending message box. Other codes are ignored.
	 */
	public final void onRelease(int code, int value) {
		switch (code) {
			case 0:
				MessageSender.getInstance().sendPick(delaySeconds, (byte) value);
				MessageBox.clearPending();
				break;
			default:
				break;
		}
	}

	public static void applyServerSave(Packet packet) {
		try {
			// The login flag maps true to loginMode 0 and false to 1.
			boolean loginFlag = packet.stream().readBoolean();
			byte status = packet.stream().readByte();
			if (loginFlag) {
				GameMenu.loginMode = 0;
			} else {
				GameMenu.loginMode = 1;
			}

			// Typed credentials win; the saved name and password are used only when the user field
			// is empty.
			if (!GameCanvas.gameMenu.userField.getText().equals("")) {
				Logger.save(GameCanvas.gameMenu.userField.getText(), GameCanvas.gameMenu.passField.getText(), GameMenu.loginMode);
			} else {
				Logger.save(GameMenu.savedName, GameMenu.savedPassword, GameMenu.loginMode);
			}

			try {
				// Stores the server index as a one-byte record; a storage failure is printed and
				// login carries on.
				GameMidlet.saveRMS("MAIN_IndexServer", new byte[] { GameCanvas.serverIndex });
			} catch (Exception error) {
				Exception copy = error;
				error.printStackTrace();
			}

			// Status 1: the account has no character yet; 2: the new character was made.
			if (status != 0) {
				GameCanvas.clearOverlayIfClosed();
				if (status == 1) GameCanvas.stageScreen.onEnter(); else GameCanvas.stageScreen.startFinale();
				return;
			}

			// The world is cleared only when arriving from another screen; if the world screen is
			// already current, its objects are not cleared.
			if (GameCanvas.currentScreen != GameCanvas.world) {
				Effects.clearWorld();
			}

			GameCanvas.world.onEnter();
			GameCanvas.tileMap.loadItemMap(31, -1, (byte) 0);
			Hud2.open(0, 0);
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	/**
	 * Reads two UTF strings into the saved name and password and persists them with loginMode 1,
	 * the same mode a false flag gives in applyServerSave.
	 */
	public static void readServerAddress(Packet packet) {
		try {
			GameMenu.savedName = packet.stream().readUTF();
			GameMenu.savedPassword = packet.stream().readUTF();
			GameMenu.loginMode = 1;
			Logger.save(GameMenu.savedName, GameMenu.savedPassword, GameMenu.loginMode);
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	/**
	 * Layout: int id, UTF name, two kind bytes, x and y shorts, a level byte, a short stored in
	 * level, six part shorts, then two ints for maxHp and hp. A failure before the Actor is built
	 * returns null; a later failure returns a partly filled actor.
	 */
	private static Mob readEntity(Packet packet) {
		Mob mob = null;

		try {
			int id = packet.stream().readInt();
			String name = packet.stream().readUTF();
			byte kindA = packet.stream().readByte();
			byte kindB = packet.stream().readByte();
			short x = packet.stream().readShort();
			short y = packet.stream().readShort();
			byte level = packet.stream().readByte();
			short maxHealth = packet.stream().readShort();
			mob = new Actor(id, name, kindA, kindB, x, y);
			short stat3 = packet.stream().readShort();
			short stat2 = packet.stream().readShort();
			short stat5 = packet.stream().readShort();
			short stat4 = packet.stream().readShort();
			short stat6 = packet.stream().readShort();
			short stat7 = packet.stream().readShort();
			int shield = packet.stream().readInt();
			int health = packet.stream().readInt();
			// The parts are read as 3, 2, 5, 4, 6, 7 but passed as 3, 4, 6, 7, 5, 2; keep both
			// orders in step with setParts.
			mob.setParts(stat3, stat4, stat6, stat7, stat5, stat2);
			// level is assigned after setLevel, so any value setLevel wrote to that field is
			// replaced by the short read after the level byte.
			mob.setLevel(level);
			mob.level = maxHealth;
			mob.maxHp = shield;
			mob.hp = health;
			mob.resetMove();
			mob.updateFlagMenu();
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}

		return mob;
	}

	public static void readPlayerData(Packet packet) {
		try {
			// A placeholder player is made on the first call so the fields below have an object to
			// go into; later calls update that same object.
			if (Effects.player == null) {
				Effects.player = new Config(0, "unname", (byte) 0, (byte) 0, 0, 0);
			}

			int id = packet.stream().readInt();
			String name = packet.stream().readUTF();
			byte kind = packet.stream().readByte();
			short x = packet.stream().readShort();
			short y = packet.stream().readShort();
			byte facing = packet.stream().readByte();
			short stat2 = packet.stream().readShort();
			short stat3 = packet.stream().readShort();
			short stat4 = packet.stream().readShort();
			short stat5 = packet.stream().readShort();
			short stat6 = packet.stream().readShort();
			short stat7 = packet.stream().readShort();
			short stat8 = packet.stream().readShort();
			short stat9 = packet.stream().readShort();
			byte flagA = packet.stream().readByte();
			int box1 = packet.stream().readInt();
			int box2 = packet.stream().readInt();
			int box3 = packet.stream().readInt();
			int box4 = packet.stream().readInt();
			byte vit = packet.stream().readByte();
			short maxHp = packet.stream().readShort();
			// An int in the layout that is read and dropped to keep the stream aligned.
			packet.stream().readInt();
			byte stanceValue = packet.stream().readByte();
			short bonus = packet.stream().readShort();
			short statAux = packet.stream().readShort();
			short statAux2 = packet.stream().readShort();
			byte maxHealthByte = packet.stream().readByte();
			byte maxManaByte = packet.stream().readByte();
			short bonusLevel = 0;

			// bonusLevel and stance are optional trailers; if the packet ends early they keep 0
			// and 1.
			try {
				bonusLevel = packet.stream().readShort();
			} catch (Exception ignored) {
			}

			byte stance = 1;

			try {
				stance = packet.stream().readByte();
			} catch (Exception ignored) {
			}

			// Current, last and spawn coordinates all take the received point before resetMove
			// runs.
			Effects.player.mobId = id;
			Effects.player.displayName = name;
			Effects.player.classId = kind;
			Effects.player.posX = x;
			Effects.player.posY = y;
			Effects.player.lastX = x;
			Effects.player.lastY = y;
			((Mob) Effects.player).spawnX = x;
			Effects.player.spawnY = y;
			Effects.player.resetMove();
			((Mob) Effects.player).facing = facing;
			// The argument order differs from the read order (stat2, stat5, stat6, stat7, stat4,
			// stat3). Keep this mapping in step with setParts.
			Effects.player.setParts(stat2, stat5, stat6, stat7, stat4, stat3);
			Effects.player.setMapPosition(stat8, stat9, flagA);
			Effects.player.setHp(box1, box2, box3, box4);
			Effects.player.setLevel(vit);
			Effects.player.level = maxHp;
			// The short read after stanceValue goes to hpRegenBase while stanceValue itself goes
			// to mpRegenBase; resetRegen runs only after both are set.
			Config.hpRegenBase = bonus;
			Config.mpRegenBase = stanceValue;
			Config.resetRegen();
			Effects.player.goalX = statAux;
			Effects.player.edgeX = statAux2;
			Effects.player.resetCounter = 0;
			Config.hpMax = maxHealthByte;
			Config.mpMax = maxManaByte;
			Effects.player.bonusLevel = bonusLevel;
			Config.setPlayerClass(stance);
			// The player is added to the world list only when no type-0 mob with this id exists,
			// so a repeated packet does not add it twice.
			if (Mob.findMob(id, (byte) 0) == null) {
				Effects.addObject(Effects.player);
			}

			Logger.reset();
			byte[] bs1;
			// The slots are restored from the PLAYER_AUTO_HPMP record only when at least one is
			// empty. The record holds three shorts in the order hp, mp, extra, and -1 means that
			// slot was not set.
			if ((Config.hpPotionSlot == null || Config.mpPotionSlot == null || Config.autoPotionSlot == null)
				&& (bs1 = GameMidlet.loadRMS("PLAYER_AUTO_HPMP")) != null) {
				try {
					ByteArrayInputStream byteStream = new ByteArrayInputStream(bs1);
					DataInputStream dataStream;
					short healthId = (dataStream = new DataInputStream(byteStream)).readShort();
					short manaId = dataStream.readShort();
					short extraId = dataStream.readShort();
					if (Config.hpPotionSlot == null && healthId != -1) {
						InventoryItem template;
						Potion potion;
						// A locked template is copied into a new kind-4 Potion; otherwise a plain
						// Potion is built and added to Potion.registry.
						if ((template = Potion.getPotion(healthId)).locked) {
							(potion = new Potion((byte) 4, healthId, (short) 0)).create(template.templateId, template.name, template.tint, template.effectText, template.description, template.category, template.ammoCount, template.maxStack, template.flags, template.secondaryTemplateId);
							// Only the hp slot copies timings and a description; the mp and extra
							// branches call create alone.
							potion.setTimings((short) 0, template.minDamage, template.maxDamage, template.price, (byte) 0, "");
							potion.addDescription(template.description, null, null, null);
						} else {
							potion = new Potion(healthId, (short) 0, false);
							Potion.registry.add(potion);
						}

						Config.hpPotionSlot = potion;
						// Each restored slot is registered with BuffTimer under its own slot id,
						// from the current frame time.
						BuffTimer.add(BuffTimer.slotOneId, Config.hpPotionSlot, GameCanvas.frameTimeMillis, -1);
						potion.showBadge = true;
					}

					if (Config.mpPotionSlot == null && manaId != -1) {
						InventoryItem template;
						InventoryItem item;
						if ((template = Potion.getPotion(manaId)).locked) {
							Potion created = new Potion((byte) 4, manaId, (short) 0);
							item = created;
							created.create(template.templateId, template.name, template.tint, template.effectText, template.description, template.category, template.ammoCount, template.maxStack, template.flags, template.secondaryTemplateId);
						} else {
							item = new Potion(manaId, (short) 0, false);
							Potion.registry.add(item);
						}

						Config.mpPotionSlot = item;
						BuffTimer.add(BuffTimer.slotTwoId, Config.mpPotionSlot, GameCanvas.frameTimeMillis, -1);
						item.showBadge = true;
					}

					if (Config.autoPotionSlot == null && extraId != -1) {
						InventoryItem template;
						InventoryItem item;
						if ((template = Potion.getPotion(extraId)).locked) {
							Potion created = new Potion((byte) 4, extraId, (short) 0);
							item = created;
							created.create(template.templateId, template.name, template.tint, template.effectText, template.description, template.category, template.ammoCount, template.maxStack, template.flags, template.secondaryTemplateId);
						} else {
							item = new Potion(extraId, (short) 0, false);
							Potion.registry.add(item);
						}

						Config.autoPotionSlot = item;
						BuffTimer.add(BuffTimer.slotThreeId, Config.autoPotionSlot, GameCanvas.frameTimeMillis, -1);
						item.showBadge = true;
					}
				} catch (IOException error) {
					IOException copy = error;
					error.printStackTrace();
				}
			}

			GameCanvas.initializeClan();
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}

	}

	/**
	 * Does nothing while no packet is pending, there is no player, or dataState still differs from
	 * classId.
	 */
	public final void resetTimer() {
		if (Effects.player != null) {
			if (this.pendingPacket != null) {
				if (MessageSender.dataState == Effects.player.classId) {
					readInventory(this.pendingPacket);
					this.pendingPacket = null;
				}
			}
		}
	}

	/**
	 * With a mismatched state it calls sendLevel and keeps the packet, replacing any packet kept
	 * earlier; with a matching state it reads the packet at once. Without a player the packet is
	 * dropped.
	 */
	public final void deferPacket(final Packet packet) {
		if (Effects.player != null) {
			if (MessageSender.dataState != Effects.player.classId) {
				MessageSender.getInstance().sendLevel(Effects.player.classId);
				this.pendingPacket = packet;
			} else {
				readInventory(packet);
			}
		}
	}

	/**
	 * Layout: two ints for the agility and vitality stats, a byte count of active skill ids, then
	 * a byte count of passive skill ids; every id is a short.
	 */
	private static void readInventory(final Packet packet) {
		try {
			int healthRegenValue = packet.stream().readInt();
			int manaRegenValue = packet.stream().readInt();
			Config.agilityStat = healthRegenValue;
			Config.vitalityStat = manaRegenValue;
			if (Config.skillList.size() > 0) {
				Config.skillList.clear();
			}

			// Counts are signed bytes, so a count above 127 reads as negative and its loop reads
			// nothing.
			byte skillCount = packet.stream().readByte();

			for (int i = 0; i < skillCount; ++i) {
				Skill skill = Skill.findSkill(packet.stream().readShort(), (byte) 3, Skill.activeSkills);
				Config.skillList.add(skill);
			}

			if (Config.playerList.size() > 0) {
				Config.playerList.clear();
			}

			byte itemCount = packet.stream().readByte();

			for (int i = 0; i < itemCount; ++i) {
				Skill skill = Skill.findSkill(packet.stream().readShort(), (byte) 12, Skill.passiveSkills);
				Config.playerList.add(skill);
			}

			// Both lists are sorted before reloadSkills and before the quick slots are rebuilt.
			InventoryItem.sortByItemId(Config.skillList);
			InventoryItem.sortByItemId(Config.playerList);
			Skill.reloadSkills(Effects.player.classId);
			Config.clearSkillSlots();

			// For each type3 1 or 2 skill with settings, the inner loop looks for a type3 5 or 6
			// skill whose parentId equals its groupId. The last match supplies the settings, but
			// setSkill still binds the outer skill.
			for (int i = 0; i < Config.skillList.size(); ++i) {
				Skill skill;
				AttackSettings settings;
				if (((skill = (Skill) Config.skillList.get(i)).type3 == 1 || skill.type3 == 2)
					&& (settings = AttackSettings.fromSkill(skill)) != null) {
					for (int j = 0; j < Config.skillList.size(); ++j) {
						Skill other;
						if (((other = (Skill) Config.skillList.get(j)).type3 == 5 || other.type3 == 6)
							&& skill.groupId == other.parentId) {
							settings = AttackSettings.fromSkill(other);
						}
					}

					settings.setSkill(skill);
					Config.assignSlot(QuickSlot.count, settings, null);
				}
			}

			BattleScreen2.availableSkills = BattleScreen2.skillSlotPositions.length;
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	/**
	 * A kind byte of 2 selects the NPC layout read by ActorEvents; any other value uses
	 * readEntity. A null result stops here.
	 */
	public static void readSpawn(final Packet packet) {
		try {
			Mob mob;
			byte kind;
			if ((kind = packet.stream().readByte()) == 2) {
				mob = (NpcSprite) ActorEvents.readNpc(packet, false);
			} else {
				mob = (Actor) readEntity(packet);
			}

			if (mob == null) {
				return;
			}

			// For a new mob, a following byte of 1 marks it spawned, adds it and starts an
			// interaction with no effect shown. Otherwise it is added with effect 140 and dies at
			// once if hp is zero or less. A known mob skips that byte and gets only the effect and
			// hp check on the newly read object.
			if (Mob.findMob(((Mob) mob).mobId, ((Mob) mob).mobType) == null) {
				if (packet.stream().readByte() == 1) {
					((Mob) mob).spawned = true;
					addEntity((Mob) mob);
					InteractEvents.handleInteract(((Mob) mob).mobId, InteractEvents.randomBit(), (byte) 1);
					return;
				}

				addEntity((Mob) mob);
				Effects.addEffect(140, ((Mob) mob).posX, ((Mob) mob).posY, 0, 0);
				if (((Mob) mob).hp <= 0) {
					((Mob) mob).die();
					return;
				}
			} else {
				Effects.addEffect(140, ((Mob) mob).posX, ((Mob) mob).posY, 0, 0);
				if (((Mob) mob).hp <= 0) {
					((Mob) mob).die();
					return;
				}
			}
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void readEntityState(final Packet packet, final boolean flag) {
		try {
			int offset = 0;
			// With flag set, x is shifted by half a tile, for example +12 pixels when tileSize is
			// 24; y gets no shift.
			if (flag) {
				offset = TileMap.tileSize / 2;
			}

			short id;
			// When an NPC with this id already exists, the method returns before reading the
			// entry's remaining fields.
			if (Effects.findNpcById(id = packet.stream().readShort()) != null) {
				return;
			}

			short kind = packet.stream().readShort();
			short tileX = packet.stream().readShort();
			short tileY = packet.stream().readShort();
			int hp = packet.stream().readInt();
			int maxHp = packet.stream().readInt();
			byte dir = packet.stream().readByte();
			short extra = 0;
			byte extraByte = -2;

			// extra and extraByte are optional trailers defaulting to 0 and -2; if only the short
			// is present, extraByte stays -2.
			try {
				extra = packet.stream().readShort();
				extraByte = packet.stream().readByte();
			} catch (Exception ignored) {
			}

			// Tile coordinates become pixels by multiplying by tileSize before the offset is
			// added.
			Effects.addObject(Creature.create(id, kind, tileX * TileMap.tileSize + offset, tileY * TileMap.tileSize, hp, maxHp, dir, extra, extraByte));
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void readEntityUpdates(final Packet packet) {
		try {
			// Each entry is a kind byte, an int id, x and y shorts and a flags byte, read until
			// the stream is empty.
			while (packet.stream().available() > 0) {
				byte mobKind = packet.stream().readByte();
				int mobId = packet.stream().readInt();
				short x = packet.stream().readShort();
				short y = packet.stream().readShort();
				byte flags = packet.stream().readByte();
				Mob mob;
				// Unknown mobs are requested from the server: type 1 through sendShortId, other
				// types through sendButton.
				if ((mob = Mob.findMob(mobId, mobKind)) == null) {
					if (mobKind == 1) {
						MessageSender.getInstance().sendShortId(mobId);
					} else {
						MessageSender.getInstance().sendButton(mobKind, mobId);
					}
				} else {
					// A removed mob ends the whole method, so later entries are not read.
					if (mob.removed) {
						return;
					}

					// The local player ignores these updates; type-1 mobs are also pinned, with
					// spawn and last positions set to the point.
					if (mob != Effects.player) {
						if (mob.mobType == 1) {
							mob.fixedPosition = true;
							mob.spawnX = x;
							mob.lastX = x;
							mob.spawnY = y;
							mob.lastY = y;
						}

						mob.currentWaypoint = new MoveStep(x, y, flags);
						mob.waypoints.add(mob.currentWaypoint);
					}
				}
			}
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void handleEntityAttack(final Packet packet) {
		try {
			byte kind = 0;
			int id = packet.stream().readInt();

			try {
				kind = packet.stream().readByte();
			} catch (Exception ignored) {
			}

			Mob mob;
			if ((mob = Mob.findMob(id, kind)) == null || mob.removed) {
				return;
			}

			Effects.addEffect(140, mob.posX, mob.posY, 0, 0);
			mob.dying = true;
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void readMapState(final Packet packet) {
		try {
			// Kept before the world is cleared so the zone choice below can compare the old and
			// new map indexes.
			final int previousMapIndex = GameCanvas.tileMap.mapIndex;
			Effects.clearWorld();
			GameCanvas.battleScreen.onEnter(GameCanvas.world);
			short mapIndex = packet.stream().readShort();
			GameCanvas.tileMap.mapIndex = mapIndex;
			GameCanvas.tileMap.label = TileMap.getString(mapIndex);
			byte prevMap = packet.stream().readByte();
			GameCanvas.tileMap.prevMapIndex = prevMap;
			byte mapFlag = packet.stream().readByte();
			// Each blob length is checked against the bytes left, so a bad length throws and the
			// outer catch abandons the rest of the load; a zero or negative length leaves the
			// array null.
			int mapBytesLength = packet.stream().readInt();
			byte[] mapBytes = null;
			if (mapBytesLength > 0) {
				if (mapBytesLength > packet.stream().available()) {
					throw new IOException("map data length exceeds packet size");
				}
				mapBytes = new byte[mapBytesLength];
				packet.stream().read(mapBytes);
			}

			int itemBytesLength = packet.stream().readInt();
			byte[] itemBytes = null;
			if (itemBytesLength > 0) {
				if (itemBytesLength > packet.stream().available()) {
					throw new IOException("item data length exceeds packet size");
				}
				itemBytes = new byte[itemBytesLength];
				packet.stream().read(itemBytes);
			}

			TileMap.itemList.clear();
			byte bubbleCount = packet.stream().readByte();
			byte hasFlag = 0;

			// hasFlag becomes 1 when any bubble has kind 1, and loadMap receives it.
			for (int i = 0; i < bubbleCount; ++i) {
				Particle bubble = new Particle();
				bubble.text = packet.stream().readUTF();
				bubble.x = packet.stream().readShort();
				bubble.y = packet.stream().readShort();
				bubble.kind = packet.stream().readByte();

				if (bubble.kind == 1) {
					hasFlag = (byte) bubble.kind;
				}

				TileMap.itemList.add(bubble);
			}

			short playerX = packet.stream().readShort();
			short playerY = packet.stream().readShort();
			// The camera is placed so the player's point sits at the display origin.
			GameScreen2.camera.setPosition(playerX - Display.originX, playerY - Display.originY);
			if (Effects.player != null) {
				Effects.player.posX = playerX;
				Effects.player.posY = playerY;
				if (Effects.player.attacking && Effects.player.pet != null) {
					Effects.player.pet.x = Effects.player.posX;
					Effects.player.pet.y = Effects.player.posY;
				}
			}

			GameCanvas.tileMap.loadMap(mapBytes, hasFlag);
			GameCanvas.tileMap.loadMapBytes(itemBytes);
			GameCanvas.tileMap.createPopups();
			Hud2.open(mapFlag, 80);
			Layers.entities.clear();
			byte spawnCode;
			// A spawner is added only when not paused, a nextInt(5) draw is below 3, and
			// getItemKind(mapFlag) is not negative.
			if (!GameMidlet.paused && (spawnCode = MathUtils.nextInt(5) < 3 ? TileMap.getItemKind(mapFlag) : -1) >= 0) {
				// the drawn value is not used
				MathUtils.nextInt(5);
				Layers.entities.add(new Spawner());
			}

			Mob mob;
			byte addCount = packet.stream().readByte();

			for (int i = 0; i < addCount; ++i) {
				addEntity(mob = (Actor) readEntity(packet));
				if (mob.hp <= 0) {
					mob.die();
				}
			}

			byte stateCount = packet.stream().readByte();

			for (int i = 0; i < stateCount; ++i) {
				readEntityState(packet, true);
			}

			byte defCount = packet.stream().readByte();

			for (int i = 0; i < defCount; ++i) {
				addEntity((NpcSprite) ActorEvents.readNpc(packet, true));
			}
			// zoneId is 0 when moving to a higher map index and 1 otherwise; from map 12 to 15
			// gives 0, from 15 to 12 or staying on 12 gives 1.
			if (Effects.player != null && Effects.player.spawned) {
				int value = 1;
				if (mapIndex > previousMapIndex) {
					value = 0;
				}
				BattleScreen.zoneId = (byte) value;
				BattleScreen.autoExit = true;
			}
			if (Effects.player != null) {
				Effects.player.resetMove();
			}
			Packet statePacket = packet;
			// Boss entries are optional: any read or cast failure here is printed and the load
			// continues below. An entry whose mob is not found ends the loop.
			try {
				byte bossCount = statePacket.stream().readByte();

				for (int i = 0; i < bossCount; ++i) {
					byte action = statePacket.stream().readByte();
					short effectId = statePacket.stream().readShort();
					byte slot = statePacket.stream().readByte();
					byte mobKind = statePacket.stream().readByte();
					int mobId = statePacket.stream().readInt();
					int arg1 = statePacket.stream().readInt();
					int arg2 = statePacket.stream().readInt();
					short arg3 = statePacket.stream().readShort();
					Boss boss;
					if ((boss = (Boss) Mob.findMob(mobId, mobKind)) == null) {
						break;
					}

					Equipment.equip((short) slot, effectId, boss, arg1, arg2, arg3);
					if (boss != null) {
						boss.startAttack(effectId, arg1, arg3);
					}

					// Action 1 starts the second phase and unequips the slot; action 2 lets the
					// boss move and reopens the matching effect actor, clearing its target for
					// mounted types.
					if (action == 1) {
						if (boss != null) {
							boss.startSecondPhase();
						}

						Equipment.unequip((short) slot);
					} else if (action == 2) {
						if (boss != null) {
							boss.canMove = true;
						}

						BattleActor actor;
						if ((actor = Layers.findEffect(effectId, slot)) != null) {
							actor.isFinished = false;
							actor.isFlagged = true;
							if (ActionHelper.isMountedType(effectId)) {
								actor.clearTarget();
							}
						}
					}
				}
			} catch (Exception error) {
				Exception copy = error;
				error.printStackTrace();
			}
			BattleCounter.count = 0;
			// For a type-2 active target on this map, scrolling resets to 500 pixels above the
			// map's bottom.
			if (GameCanvas.tileMap != null && BattleScreen2.activeTarget != null && BattleScreen2.activeTarget.type == 2 && BattleScreen2.activeTarget.mapId == mapIndex) {
				GameCanvas.tileMap.resetScroll(GameCanvas.tileMap.pixelHeight - 500);
			}

			try {
				// A final byte: a negative or missing value skips it; otherwise, when not paused,
				// any spawner added earlier is replaced by a new one.
				if (packet.stream().readByte() < 0) {
					return;
				}

				if (GameMidlet.paused) {
					return;
				}

				Layers.entities.clear();
				MathUtils.nextInt(5);
				Layers.entities.add(new Spawner());
			} catch (Exception error) {
				Exception copy = error;
				error.printStackTrace();
			}
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void handleFlagRequest(final Packet packet) {
		try {
			// A first byte of 1 or an active player event skips the prompt; otherwise the
			// change-flag text is shown and sendLink is sent.
			if (packet.stream().readByte() == 1) {
				return;
			}

			if (Effects.player.eventActive) {
				return;
			}

			GameCanvas.showText(Ids.changeFlag);
			MessageSender.getInstance().sendLink();
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void readCommand(final Packet packet) {
		try {
			byte kind;
			// Kinds 8, 11, 12, 14 and 30 to 33 carry a UTF name and are stored by name; other
			// kinds carry a short id, combined with the kind into a cache code. In both cases
			// every remaining byte is image data.
			if ((kind = packet.stream().readByte()) != 14 && kind != 12 && kind != 11 && kind != 8 && kind != 30 && kind != 31 && kind != 32 && kind != 33) {
				short id = packet.stream().readShort();
				byte[] data = new byte[packet.stream().available()];
				packet.stream().read(data);
				short code = ImageCache.toCode(kind, id);
				ImageCache.isReady();
				ImageCache.storeByCode(Bitmap.decode(data), code);
			} else {
				try {
					String name = packet.stream().readUTF();
					byte[] data = new byte[packet.stream().available()];
					packet.stream().read(data);
					ImageCache.isReady();
					ImageCache.storeImage(kind, Bitmap.decode(data), name);
				} catch (Exception error) {
					Exception copy = error;
					error.printStackTrace();
				}
			}
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	public static void refreshWorld() {
		try {
			GameCanvas.clearOverlayIfClosed();
			GameCanvas.world.onEnter();
		} catch (Exception error) {
			Exception copy = error;
			error.printStackTrace();
		}
	}

	/**
	 * Adds only when no mob with the same id and type exists; a duplicate is dropped and the
	 * existing object stays.
	 */
	private static void addEntity(Mob mob) {
		if (Mob.findMob(mob.mobId, mob.mobType) == null) {
			Effects.addObject(mob);
		}
	}

	public static void readCredentials(Packet packet) {
		try {
			String name = packet.stream().readUTF();
			String password = packet.stream().readUTF();
			GameMenu.savedName = name;
			GameMenu.savedPassword = password;

			// With serverFlag set the shop opens; otherwise login is attempted with the received
			// name and password. Only IOException is caught here, so other exceptions reach the
			// caller.
			if (GameMenu.serverFlag) {
				GameMenu.openShop();
			} else {
				GameCanvas.gameMenu.attemptLogin(true, name, password);
			}

		} catch (IOException error) {
			IOException copy = error;
			error.printStackTrace();
		}
	}
}
