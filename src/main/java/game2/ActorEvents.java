/*
 * Static packet handlers that each read a leading action or type byte from packet.stream() and
 * branch on it, then read the rest of the fields in a fixed order and update shared static state.
 * That state includes the actor's item list, BattleScreen2.activeTarget, Config.killCount,
 * Config.npcList, the GameCanvas screens and BuffTimer entries. Fields are read one after another,
 * so each branch's read order must match the order the sender writes them. Every handler wraps its
 * work in a try/catch, so a short or malformed packet stops only that handler. handleEntityList
 * and handleBattleScene drop the exception silently; the others print it. readNpc and
 * readTrackedMob are helpers that build Mob objects from the stream.
 */
package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game2.main.Display;

// Packet handlers for actor actions and lists, battle targets, menus, cached data,
// player settings, tracked players and scene objects.
public final class ActorEvents extends Hud {
	private Packet brushQueueList = null;

	/**
	 * Reads the action byte, then the actor id, and looks the actor up with findMob(id, 0).
	 * GameState.changed is set here for a visible actor, and again at the end for every action
	 * except speech.
	 */
	public static void handleActorAction(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			int actorId;
			Mob actor;
			// Setting the flag at this point means a visible actor still marks the state changed
			// when a branch returns early below.
			if ((actor = Mob.findMob(actorId = packet.stream().readInt(), (byte) 0)) != null && actor.visible) {
				GameState.changed = true;
			}

			// action: 0=inventory sync, 2=prompt dialog, 3=remove item, 4=speech,
			// 5=clear speech, 8=sync activeId
			if (action == 3) {
				byte itemType = packet.stream().readByte();
				short amount = packet.stream().readShort();
				// A negative encoded slot means the type has no slot, and the removal is then
				// skipped.
				byte itemSlot = InventoryItem.encodeType(itemType);
				// The type and amount are read before this check, so the fields are consumed even
				// when the actor is unknown.
				if (actor == null) {
					return;
				}
				if (itemSlot >= 0) {
					InventoryItem.removeMatching(itemSlot, amount, actor.items, (byte) -1);
				}
			} else if (action != 0) {
				if (action != 4 && action != 5) {
					if (action == 2) {
						if (actor == null) {
							return;
						}
						// Builds a two-entry list holding a new shop screen for this actor and the
						// shared bag menu. The list is installed in state2 with the shop selected
						// at index 0 and the world set as the screen to return to.
						ObjectList menuItems = new ObjectList((byte) 0);
						ShopScreen dialog;
						(dialog = new ShopScreen(Ids.shop, actorId)).open();
						menuItems.add(dialog);
						menuItems.add(GameCanvas.bagMenu);
						GameCanvas.bagMenu.focusArea = -1;
						GameCanvas.state2.setList(menuItems);
						GameCanvas.state2.selectedIndex = 0;
						GameCanvas.state2.gameScreen = GameCanvas.world;
						GameScreen2.setState((byte) 0);
						GameCanvas.state2.onEnter();
						dialog.close();
					} else if (action == 8 && actorId == Effects.player.mobId) {
						// This int is read only for the local player's own id; for other actors
						// the handler ends without reading it.
						int newActiveId = packet.stream().readInt();
						// The shop tab is marked as holding news only when the id really changes, not on
						// every sync.
						if (Config.killCount != newActiveId && GameCanvas.shopScreen != null) {
							GameCanvas.shopScreen.selected = true;
						}
						Config.killCount = newActiveId;
						// The shop is rebuilt after killCount is stored, so it sees the new value.
						GameCanvas.initializeShop();
					}
				} else {
					// speech is 0 for action 4 and 1 for action 5. Action 4 shows the text, opens
					// the actor's shop and sets facing to 1. Action 5 shows an empty line, closes
					// the shop and sets facing to -1.
					int speech = 0;
					if (action == 5) {
						speech = 1;
					}
					if (actor == null) {
						return;
					}
					if (action == 4) {
						actor.say(packet.stream().readUTF());
					} else {
						actor.say("");
					}
					if (speech == 0) {
						actor.shopOpen = true;
						actor.facing = 1;
					} else {
						actor.shopOpen = false;
						actor.facing = -1;
						// Clearing speech resets the focus area of a list view in tick state 7. If the
						// list menu is showing this actor, that view is also closed through its
						// main button and the confirm dialog opens.
						if (GameCanvas.currentScreen == GameCanvas.mainState && ((ListMenu) GameCanvas.mainState.entries.get(GameCanvas.mainState.selectedIndex)).tickFlag == 7) {
							((ListMenu) GameCanvas.mainState.entries.get(GameCanvas.mainState.selectedIndex)).focusArea = 0;
						}
						if (GameCanvas.currentScreen == GameCanvas.state2 && ((ListMenu) GameCanvas.state2.entries.get(GameCanvas.state2.selectedIndex)).tickFlag == 7
								&& ((ShopScreen) GameCanvas.state2.entries.get(GameCanvas.state2.selectedIndex)).ownerId == actorId) {
							// The main button is pressed before the message is shown. The message
							// gets the player only if that press has returned to the world screen;
							// otherwise it gets null.
							ListMenu.mainButton.press();
							Config party = null;
							if (GameCanvas.currentScreen == GameCanvas.world && Effects.player != null) {
								party = Effects.player;
							}
							GameCanvas.playerController.showMessage(Ids.thanksLeave, party, false);
						}
					}
				}
			} else {
				// Action 0 replaces the actor's items. The list is cleared first so it mirrors the
				// packet. Each entry starts with a kind byte: 2 reads equipment, 1 reads a potion,
				// and any other kind reads nothing more. Null results are dropped.
				byte count = packet.stream().readByte();
				if (actor != null) {
					actor.items.clear();
					for (int i = 0; i < count; i++) {
						byte kind;
						if ((kind = packet.stream().readByte()) == 2) {
							EquipItem equip;
							if ((equip = MapEvents.readUnitData(packet, false, false, true)) != null) {
								actor.items.add(equip);
							}
						} else {
							Potion potion;
							if (kind == 1 && (potion = ItemEvents.readItem(packet, false, false, (byte) 3, true)) != null) {
								actor.items.add(potion);
							}
						}
					}
				}
				// After the list, the player's own sync also carries the new killCount, and the
				// shop is rebuilt from it.
				if (actorId == Effects.player.mobId) {
					Config.killCount = packet.stream().readInt();
					GameCanvas.initializeShop();
				}
			}
			// Speech actions and missing or hidden actors skip the final change flag.
			if (actor == null || action == 4 || action == 5 || !actor.visible) {
				return;
			}
			GameState.changed = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * listType (1, 2 or 3) selects the kind of battle target. Subtypes either replace
	 * BattleScreen2.activeTarget or update it. Updates are ignored when no target is set.
	 */
	public static void handleActorList(Packet packet) {
		try {
			byte listType;
			if ((listType = packet.stream().readByte()) == 1) {
				// subtype: 0=set target, 1=update state, 2=set type, 3=clear target
				byte subtype;
				if ((subtype = packet.stream().readByte()) == 0) {
					short id = packet.stream().readShort();
					String name = packet.stream().readUTF();
					String description = packet.stream().readUTF();
					short value = packet.stream().readShort();
					short maxValue = packet.stream().readShort();
					BattleScreen2.activeTarget = new ObjectTemplate(listType, id, name, description, value, maxValue);
					return;
				}
				if (subtype == 1) {
					short hp = packet.stream().readShort();
					short maxHp = packet.stream().readShort();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.setState(listType, hp, maxHp);
					}
					return;
				}
				if (subtype == 2) {
					// The byte is read and discarded to keep the stream aligned; the target's type
					// is set to listType.
					packet.stream().readByte();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.type = listType;
					}
					return;
				}
				if (subtype == 3) {
					byte index = packet.stream().readByte();
					// The clear index picks the effect: 1 gives 201, 2 gives 203, and any other
					// value (for example 0) gives 202. The effect is placed at the camera position
					// plus the display origin.
					int effectId = 202;
					if (index == 1) {
						effectId = 201;
					} else if (index == 2) {
						effectId = 203;
					}
					BattleScreen2.activeTarget = null;
					Effects.addTimedEffect(effectId, 1, GameScreen2.camera.x + Display.originX,
							GameScreen2.camera.y + Display.originY, 0);
				}
				return;
			}
			if (listType == 2) {
				// subtype: 0=set target, 1=update state, 3=clear target, 4=set attachments, 5=update stats
				byte subtype;
				if ((subtype = packet.stream().readByte()) == 0) {
					short id = packet.stream().readShort();
					String name = packet.stream().readUTF();
					String description = packet.stream().readUTF();
					int activeId = packet.stream().readInt();
					short reward = packet.stream().readShort();
					byte scale = packet.stream().readByte();
					(BattleScreen2.activeTarget = new ObjectTemplate(listType, id, name, description, activeId, reward)).scale = scale;
					BattleScreen2.activeTarget.setStats(listType, scale, scale);
					return;
				}
				if (subtype == 1) {
					int s2 = packet.stream().readInt();
					int s3 = packet.stream().readInt();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.setState(listType, s2, s3);
						if (GameCanvas.tileMap != null) {
							// The tile map scroll follows the new state values, using the target's
							// sprite width.
							GameCanvas.tileMap.updateScroll(s2, s3, BattleScreen2.activeTarget.spriteWidth);
						}
					}
					return;
				}
				if (subtype == 3) {
					byte index = packet.stream().readByte();
					int effectId = 202;
					if (index == 1) {
						effectId = 201;
					} else if (index == 2) {
						effectId = 203;
					}
					BattleScreen2.activeTarget = null;
					Effects.addTimedEffect(effectId, 1, GameScreen2.camera.x + Display.originX,
							GameScreen2.camera.y + Display.originY, 0);
					return;
				}
				if (subtype == 4) {
					try {
						if (BattleScreen2.activeTarget != null) {
							// The card count is read only when a target exists; otherwise the card
							// bytes stay unread and the handler returns.
							byte cardCount = packet.stream().readByte();
							BattleScreen2.activeTarget.attachments.clear();
							for (int i = 0; i < cardCount; i++) {
								int slot = packet.stream().readInt();
								String name = packet.stream().readUTF();
								PageRecord card = new PageRecord(slot);
								byte kind = packet.stream().readByte();
								int amount = packet.stream().readInt();
								short weight = packet.stream().readShort();
								card.name = name;
								card.kind = kind;
								card.amount = amount;
								card.sortKey = weight;
								BattleScreen2.activeTarget.attachments.add(card);
							}
							// selection sort by ascending sortKey
							ObjectTemplate target;
							// Cards are sorted by ascending sortKey. The inner loop scans from the
							// end and replaces best only on a strictly smaller key, so among tied
							// minimums the highest index wins. For example, keys [5,2,2] first
							// swap index 2 into position 0. Null cards are left out of the
							// comparison.
							int count = (target = BattleScreen2.activeTarget).attachments.size();
							for (int i = 0; i < count - 1; i++) {
								int best = i;
								for (int j = count - 1; j > i; j--) {
									PageRecord bestCard = (PageRecord) target.attachments.get(best);
									PageRecord currentCard = (PageRecord) target.attachments.get(j);
									if (bestCard != null && currentCard != null && currentCard.sortKey < bestCard.sortKey) {
										best = j;
									}
								}
								if (best != i) {
									MathUtils.swapAt(target.attachments, i, best);
								}
							}
							if (BattleScreen2.activeTarget != null && BattleScreen2.activeTarget.attachments != null) {
								Effects.hud.addList(4, BattleScreen2.activeTarget.attachments);
							}
							// The next hint is scheduled 5000 ms after the current frame time.
							BattleScreen2.nextHintTime = GameCanvas.frameTimeMillis + 5000L;
						}
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
				if (subtype == 5) {
					int s2 = packet.stream().readInt();
					int s3 = packet.stream().readInt();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.setStats(listType, s2, s3);
					}
				}
				return;
			}
			if (listType != 3) {
				return;
			}
			// subtype: 0=set target, 1=set sound
			byte subtype;
			if ((subtype = packet.stream().readByte()) == 0) {
				short id = packet.stream().readShort();
				short skill = packet.stream().readShort();
				short extra = packet.stream().readShort();
				// A type-3 target is built from its id, skill and extra shorts only.
				BattleScreen2.activeTarget = new ObjectTemplate(listType, id, skill, extra);
				return;
			}
			if (subtype != 1) {
				return;
			}
			short skill = packet.stream().readShort();
			if (BattleScreen2.activeTarget == null) {
				return;
			}
			ObjectTemplate target;
			(target = BattleScreen2.activeTarget).type = listType;
			target.spawnLevel = skill;
			target.createdTime = GameCanvas.frameTimeMillis;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The id and kind are read before the visibility is checked. Visibility 0 hides the mob, 1
	 * shows it, and any other value leaves it unchanged.
	 */
	public static void handleActorVisibility(Packet packet) {
		try {
			byte visibility = packet.stream().readByte();
			Mob mob;
			if ((mob = Mob.findMob(packet.stream().readInt(), packet.stream().readByte())) == null) {
				return;
			}
			if (visibility == 0) {
				mob.setHidden(true);
				return;
			}
			if (visibility == 1) {
				mob.setHidden(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one overlay button per child. Category-0 children carry an extra frame byte, which is
	 * read even when the sprite is missing. If lockSprite is not loaded yet, it is loaded and that
	 * child gets no image, while later children in the same packet can get it.
	 */
	public static void handleItemUpdate(Packet packet) {
		try {
			byte itemCategory = packet.stream().readByte();
			byte columns = packet.stream().readByte();
			String label = packet.stream().readUTF();
			byte childCount = packet.stream().readByte();
			ObjectList children = new ObjectList();
			for (int i = 0; i < childCount; i++) {
				short id = packet.stream().readShort();
				String text = packet.stream().readUTF();
				Button child = new Button(text, 100, id, GameCanvas.overlayLayer);
				if (itemCategory == 0) {
					byte frame = packet.stream().readByte();
					if (Hud.lockSprite != null && Hud.lockSprite.image != null) {
						child.setImage(Hud.lockSprite, 1, frame, 0, 0, 0, true);
					} else {
						Hud.lockSprite = Hud.loadSprite("/misc/", "m_dot", 3);
					}
				}
				children.add(child);
			}
			// The overlay is shown only when there is at least one child, and columns is set after
			// show.
			if (children.size() > 0) {
				GameCanvas.overlayLayer.show(children, label);
				GameCanvas.overlayLayer.columns = (short) columns;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleEntityList(Packet packet) {
		try {
			byte cacheType = packet.stream().readByte();
			// All remaining bytes are copied into an array, so each cache loader reads from its
			// own stream. Type 1 loads a potion, 0 loads equipment and 12 loads passive skills;
			// any other type is ignored.
			byte[] data = new byte[packet.stream().available()];
			packet.stream().read(data);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			if (cacheType == 1) {
				Potion.loadOne(dis);
				Potion.getBadgeIcon();
				return;
			}
			if (cacheType == 0) {
				EquipItem.load(dis);
				EquipItem.rebuild();
				return;
			}
			if (cacheType == 12) {
				Skill.readSkill(dis, Skill.passiveSkills);
				Skill.refreshLearned();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the NPC fields in wire order. The two ids and the two flags are passed to the
	 * constructor swapped. Returns null if reading fails before the sprite is built; a negative
	 * option or line count throws and also ends with null.
	 */
	static Mob readNpc(Packet packet, boolean centered) {
		NpcSprite npc = null;
		try {
			short firstId = packet.stream().readShort();
			short secondId = packet.stream().readShort();
			String name = packet.stream().readUTF();
			short spriteId = packet.stream().readShort();
			byte firstFlag = packet.stream().readByte();
			byte secondFlag = packet.stream().readByte();
			byte kind = packet.stream().readByte();
			String greeting = packet.stream().readUTF();
			String[] options = new String[packet.stream().readByte()];
			for (int i = 0; i < options.length; i++) {
				options[i] = packet.stream().readUTF();
			}
			String farewell = packet.stream().readUTF();
			byte lineCount;
			String[] lines = new String[lineCount = packet.stream().readByte()];
			for (int i = 0; i < lineCount; i++) {
				lines[i] = packet.stream().readUTF();
			}
			// centred npcs are shifted by half a tile
			int offsetX = 0;
			if (centered) {
				// For example, with a tileSize of 16 and tileX of 3, a centred NPC gets x = 3*16 +
				// 8 = 56.
				offsetX = TileMap.tileSize / 2;
			}
			short tileX = packet.stream().readShort();
			short tileY = packet.stream().readShort();
			(npc = new NpcSprite(secondId, firstId, secondFlag, firstFlag, spriteId, name, kind, greeting, options, farewell, lines,
					tileX * TileMap.tileSize + offsetX, tileY * TileMap.tileSize, true)).initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return npc;
	}

	/**
	 * The action byte is read before the player check. Action 0 opens a stat dialog,
	 * EventCodes.lastType fills the background layer, and EventCodes.lastKind closes the dialog
	 * when that layer exists.
	 */
	public static void handleBattleScene(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			if (Effects.player == null) {
				return;
			}
			if (action == 0) {
				byte statId = packet.stream().readByte();
				int value = packet.stream().readInt();
				int maxValue = packet.stream().readInt();
				Effects.player.openDialog(statId, value, maxValue);
				return;
			}
			if (action != EventCodes.lastKind) {
				if (action == EventCodes.lastType && BattleScreen2.backgroundLayer != null) {
					byte startSlot = packet.stream().readByte();
					byte entryCount = packet.stream().readByte();
					for (short slot = 0; slot < entryCount; slot++) {
						// Each entry reads an entity, placed at the negated value of
						// MathUtils.randomRange(3, 5), followed by a mob id int and kind byte.
						MapDrop effect = MapEvents.readEntity(packet, slot, 0, -MathUtils.randomRange(3, 5), false);
						Mob mob = Mob.findMob(packet.stream().readInt(), packet.stream().readByte());
						BattleScreen2.backgroundLayer.setEntry(slot, effect, mob);
					}
					// The begin flag is true only when more than one entry was sent.
					BattleScreen2.backgroundLayer.begin(startSlot, entryCount > 1);
				}
				return;
			}
			if (BattleScreen2.backgroundLayer == null) {
				return;
			}
			Dialog.close();
		} catch (Exception ex) {
		}
	}

	public static void handlePlayerStats(Packet packet) {
		try {
			if (Effects.player == null) {
				return;
			}
			byte action;
			if ((action = packet.stream().readByte()) == 0) {
				// The byte is read before the short, but the byte goes to mpRegenBase and the
				// short to hpRegenBase. resetRegen runs after both are stored.
				byte pointType = packet.stream().readByte();
				Config.hpRegenBase = packet.stream().readShort();
				Config.mpRegenBase = (short) pointType;
				Config.resetRegen();
				return;
			}
			if (action == 1) {
				byte first = packet.stream().readByte();
				byte second = packet.stream().readByte();
				Config.hpMax = first;
				Config.mpMax = second;
				return;
			}
			if (action == 2) {
				Config.setPlayerClass(packet.stream().readByte());
				return;
			}
			if (action == 3) {
				Effects.pendingEffectId = packet.stream().readByte();
				return;
			}
			if (action == 4) {
				short value = packet.stream().readShort();
				Effects.player.displayValue = value;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleServerFlag(Packet packet) {
		try {
			// A byte of 1 sets the flag; any other value clears it.
			if (packet.stream().readByte() == 1) {
				GameMenu.serverFlag = true;
				return;
			}
			GameMenu.serverFlag = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleReward(Packet packet) {
		try {
			// The overlay is cleared before any action is handled. Action 0 stores the two shorts
			// in duration and level.
			GameCanvas.clearOverlayIfClosed();
			byte action;
			if ((action = packet.stream().readByte()) == 0) {
				short itemId = packet.stream().readShort();
				short count = packet.stream().readShort();
				GameScreen.duration = itemId;
				GameScreen.level = count;
				GameScreen.player = Effects.player;
				// The world comes back first (the world map is left), so the crossing shown below stays.
				if (GameCanvas.currentScreen != GameCanvas.world) {
					GameCanvas.world.onEnter();
				}
				// On a map with boards (tileMap.popups) the player sets off for the nearest one
				// (scanning, Mob.update); elsewhere the fast travel screen shows the crossing.
				if (GameCanvas.tileMap.popups.size() > 0) {
					Effects.player.scanning = true;
				} else {
					GameCanvas.gameScreen.enter();
				}
				return;
			}
			// Action 2 finishes the crossing only while the game screen is current; other actions
			// are ignored.
			if (action != 2 || GameCanvas.currentScreen != GameCanvas.gameScreen) {
				return;
			}
			GameCanvas.gameScreen.markFinished();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleTrackedList(Packet packet) {
		try {
			// 21=replace list, 22=add one, 24=remove one
			byte action;
			// Action 21 reads a count and starts a new list; action 22 adds exactly one entry. Any
			// entry already in the list with the same mobId is removed first, and matching world
			// objects are flagged as tracked.
			if ((action = packet.stream().readByte()) == 21 || action == 22) {
				short count = 1;
				if (action == 21) {
					count = packet.stream().readShort();
					Config.npcList = new ObjectList();
				}
				for (int i = 0; i < count; i++) {
					Mob tracked = readTrackedMob(packet);
					for (int j = 0; j < Config.npcList.size(); j++) {
						Mob existing;
						if ((existing = (Mob) Config.npcList.get(j)) != null && existing.mobId == tracked.mobId) {
							Config.npcList.remove(existing);
						}
					}
					for (int j = 0; j < Effects.worldObjects.size(); j++) {
						Mob visible;
						if ((visible = (Mob) Effects.worldObjects.get(j)) != null && visible.mobId == tracked.mobId) {
							visible.tracked = true;
						}
					}
					Config.npcList.add(tracked);
				}
				return;
			}
			// Action 24 removes the id from the list and clears the tracked flag on matching world
			// objects.
			if (action == 24) {
				int mobId = packet.stream().readInt();
				for (int i = 0; i < Config.npcList.size(); i++) {
					Mob existing;
					if ((existing = (Mob) Config.npcList.get(i)) != null && existing.mobId == mobId) {
						Config.npcList.remove(existing);
					}
				}
				for (int i = 0; i < Effects.worldObjects.size(); i++) {
					Mob visible;
					if ((visible = (Mob) Effects.worldObjects.get(i)) != null && visible.mobId == mobId) {
						visible.tracked = false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static Mob readTrackedMob(Packet packet) {
		new Mob();
		try {
			int mobId = packet.stream().readInt();
			short level = packet.stream().readShort();
			String name = packet.stream().readUTF();
			byte status = packet.stream().readByte();
			Mob mob;
			(mob = new Config(mobId, name, (byte) 0, (byte) 0, 0, 0)).level = level;
			mob.stateByte = status;
			return mob;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * The action byte and object id are read for every action. Action 0 adds a buff timer whose
	 * item has type 8, the icon as its template and the current frame time as its start.
	 */
	public static void handleSceneObject(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			short objectId = packet.stream().readShort();
			if (action == 0) {
				short iconId = packet.stream().readShort();
				short state = packet.stream().readShort();
				InventoryItem item;
				(item = new InventoryItem((byte) 8, objectId, objectId)).templateId = iconId;
				BuffTimer.add(objectId, item, GameCanvas.frameTimeMillis, state);
				return;
			}
			if (action != EventCodes.pendingState) {
				if (action == EventCodes.lastState) {
					BuffTimer.expire(objectId);
				}
				return;
			}
			short iconId = packet.stream().readShort();
			short state = packet.stream().readShort();
			// Under EventCodes.pendingState, -1 for either the icon or the state leaves that part
			// of the timer unchanged.
			if (iconId != -1) {
				InventoryItem item;
				(item = new InventoryItem()).templateId = iconId;
				BuffTimer.setSource(objectId, item);
			}
			if (state == -1) {
				return;
			}
			// Only a state other than -1 reaches here and resets the timer's duration.
			BuffTimer.setDuration(objectId, state);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
