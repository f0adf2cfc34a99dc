package game2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import game2.main.Display;

// Packet handlers for actor actions and lists, battle targets, menus, cached data,
// player settings, tracked players and scene objects.
public final class Constants extends Hud {
	private Packet brushQueueList = null;
	public static byte lastKind;
	public static byte lastType;
	private static byte pendingState;
	private static byte lastState;

	/**
	 * Packet layout is action byte, then actor id, then a body that depends on the action. The
	 * actor is looked up with kind 0 and may be null, so every branch checks for null before
	 * touching it.
	 */
	public static void handleActorAction(Packet packet) {
		try {
			byte action = packet.buffer().readByte();
			int actorId;
			Mob actor;
			// Only a visible actor marks the game state changed. The same check runs again at the
			// end, so non-speech actions flag it twice.
			if ((actor = Mob.findMob(actorId = packet.buffer().readInt(), (byte) 0)) != null && actor.visible) {
				GameState.changed = true;
			}

			// action: 0=inventory sync, 2=prompt dialog, 3=remove item, 4=speech,
			// 5=clear speech, 8=sync activeId
			if (action == 3) {
				// The item type and amount are read before the null check, so the stream has
				// already advanced when an unknown actor causes an early return.
				byte itemType = packet.buffer().readByte();
				short amount = packet.buffer().readShort();
				byte itemSlot = InventoryItem.encodeType(itemType);
				if (actor == null) {
					return;
				}
				// A negative slot from encodeType means the type has no inventory slot, and
				// nothing is removed.
				if (itemSlot >= 0) {
					InventoryItem.removeMatching(itemSlot, amount, actor.items, (byte) -1);
				}
			} else if (action != 0) {
				if (action != 4 && action != 5) {
					if (action == 2) {
						if (actor == null) {
							return;
						}
						ObjectList menuItems = new ObjectList((byte) 0);
						Dialog dialog;
						(dialog = new Dialog(Ids.promptText, actorId)).show();
						menuItems.add(dialog);
						menuItems.add(GameCanvas.dialogBox);
						GameCanvas.dialogBox.selectedRow = -1;
						GameCanvas.listMenu.setItems(menuItems);
						GameCanvas.listMenu.scrollStep = 0;
						GameCanvas.listMenu.open(GameCanvas.mainMenu);
						GameScreen2.setMode((byte) 0);
						GameCanvas.listMenu.onEnter();
						dialog.close();
					} else if (action == 8 && actorId == Effects.player.mobId) {
						int newActiveId = packet.buffer().readInt();
						// The pending HUD is marked dirty only when the id really changes, not on
						// every sync.
						if (Config.activeId != newActiveId && GameCanvas.pendingHud != null) {
							GameCanvas.pendingHud.dirty = true;
						}
						Config.activeId = newActiveId;
						GameCanvas.refreshScreen();
					}
				} else {
					// 0 means speech was set (action 4), and 1 means speech was cleared (action
					// 5).
					int speech = 0;
					if (action == 5) {
						speech = 1;
					}
					if (actor == null) {
						return;
					}
					if (action == 4) {
						actor.setSpeech(packet.buffer().readUTF());
					} else {
						actor.setSpeech("");
					}
					if (speech == 0) {
						actor.muted = true;
						actor.facing = 1;
					} else {
						actor.muted = false;
						actor.facing = -1;
						// Clearing speech resets the scroll of a list view in tick state 7. If the
						// list menu is showing this actor, that view is also closed through its
						// main button and the confirm dialog opens.
						if (GameCanvas.currentScreen == GameCanvas.listScreen && GameCanvas.listScreen.listView.tickFlag == 7) {
							((ListMenu) GameCanvas.listScreen.listView).scrollOffset = 0;
						}
						if (GameCanvas.currentScreen == GameCanvas.listMenu && GameCanvas.listMenu.listView.tickFlag == 7
								&& ((ListMenu) GameCanvas.listMenu.listView).selectedIndex == actorId) {
							ListMenu.mainButton.activate();
							Config party = null;
							if (GameCanvas.currentScreen == GameCanvas.mainMenu && Effects.player != null) {
								party = Effects.player;
							}
							GameCanvas.playerController.openDialog(Ids.confirmText, party, false);
						}
					}
				}
			} else {
				byte count = packet.buffer().readByte();
				if (actor != null) {
					// An inventory sync replaces the whole list. Kind 2 records are equipment,
					// kind 1 are potions, and any other kind adds nothing.
					actor.items.clear();
					for (int i = 0; i < count; i++) {
						byte kind;
						if ((kind = packet.buffer().readByte()) == 2) {
							EquipItem equip;
							if ((equip = readUnitData(packet, false, false, true)) != null) {
								actor.items.add(equip);
							}
						} else {
							Potion potion;
							if (kind == 1 && (potion = readItem(packet, false, false, (byte) 3, true)) != null) {
								actor.items.add(potion);
							}
						}
					}
				}
				if (actorId == Effects.player.mobId) {
					Config.activeId = packet.buffer().readInt();
					GameCanvas.refreshScreen();
				}
			}
			// Speech changes never mark the game state changed.
			if (actor == null || action == 4 || action == 5 || !actor.visible) {
				return;
			}
			GameState.changed = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleActorList(Packet packet) {
		try {
			byte listType;
			if ((listType = packet.buffer().readByte()) == 1) {
				// subtype: 0=set target, 1=update state, 2=set type, 3=clear target
				byte subtype;
				if ((subtype = packet.buffer().readByte()) == 0) {
					short id = packet.buffer().readShort();
					String name = packet.buffer().readUTF();
					String description = packet.buffer().readUTF();
					short value = packet.buffer().readShort();
					short maxValue = packet.buffer().readShort();
					// This is a type 1 target: id, name, description, then current and maximum
					// value.
					BattleScreen2.activeTarget = new ObjectTemplate(listType, id, name, description, value, maxValue);
					return;
				}
				if (subtype == 1) {
					short hp = packet.buffer().readShort();
					short maxHp = packet.buffer().readShort();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.setState(listType, hp, maxHp);
					}
					return;
				}
				if (subtype == 2) {
					// The byte is read only to consume it. The target's type is set to the list
					// type instead.
					packet.buffer().readByte();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.type = listType;
					}
					return;
				}
				if (subtype == 3) {
					byte index = packet.buffer().readByte();
					// The clear effect is 201 for index 1, 203 for index 2, and 202 for anything
					// else. It plays at the camera position shifted by the display origin.
					int effectId = 202;
					if (index == 1) {
						effectId = 201;
					} else if (index == 2) {
						effectId = 203;
					}
					BattleScreen2.activeTarget = null;
					Effects.addTimedEffect(effectId, 1, GameScreen2.cameraPos.x + Display.originX,
							GameScreen2.cameraPos.y + Display.originY, 0);
				}
				return;
			}
			if (listType == 2) {
				// subtype: 0=set target, 1=update state, 3=clear target, 4=set attachments, 5=update stats
				byte subtype;
				if ((subtype = packet.buffer().readByte()) == 0) {
					short id = packet.buffer().readShort();
					String name = packet.buffer().readUTF();
					String description = packet.buffer().readUTF();
					int activeId = packet.buffer().readInt();
					short reward = packet.buffer().readShort();
					// One scale byte feeds both the scale field and both stat arguments.
					byte scale = packet.buffer().readByte();
					(BattleScreen2.activeTarget = new ObjectTemplate(listType, id, name, description, activeId, reward)).scale = scale;
					BattleScreen2.activeTarget.setStats(listType, scale, scale);
					return;
				}
				if (subtype == 1) {
					int s2 = packet.buffer().readInt();
					int s3 = packet.buffer().readInt();
					if (BattleScreen2.activeTarget != null) {
						BattleScreen2.activeTarget.setState(listType, s2, s3);
						if (GameCanvas.battleMenu != null) {
							GameCanvas.battleMenu.updateStats(s2, s3, BattleScreen2.activeTarget.spriteWidth);
						}
					}
					return;
				}
				if (subtype == 3) {
					byte index = packet.buffer().readByte();
					int effectId = 202;
					if (index == 1) {
						effectId = 201;
					} else if (index == 2) {
						effectId = 203;
					}
					BattleScreen2.activeTarget = null;
					Effects.addTimedEffect(effectId, 1, GameScreen2.cameraPos.x + Display.originX,
							GameScreen2.cameraPos.y + Display.originY, 0);
					return;
				}
				if (subtype == 4) {
					try {
						if (BattleScreen2.activeTarget != null) {
							// Cards are read only while a target exists. With no target, the card
							// data stays unread and the handler returns.
							byte cardCount = packet.buffer().readByte();
							BattleScreen2.activeTarget.attachments.clear();
							for (int i = 0; i < cardCount; i++) {
								int slot = packet.buffer().readInt();
								String name = packet.buffer().readUTF();
								PageRecord card = new PageRecord(slot);
								byte kind = packet.buffer().readByte();
								int amount = packet.buffer().readInt();
								short weight = packet.buffer().readShort();
								card.text = name;
								card.kind = kind;
								card.amount = amount;
								card.sortKey = weight;
								BattleScreen2.activeTarget.attachments.add(card);
							}
							// selection sort by ascending sortKey
							ObjectTemplate target;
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
							// The next hint is due five seconds after the attachments arrive.
							BattleScreen2.nextHintTime = GameCanvas.frameTimeMillis + 5000L;
						}
						return;
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
				}
				if (subtype == 5) {
					int s2 = packet.buffer().readInt();
					int s3 = packet.buffer().readInt();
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
			if ((subtype = packet.buffer().readByte()) == 0) {
				short id = packet.buffer().readShort();
				short skill = packet.buffer().readShort();
				short extra = packet.buffer().readShort();
				BattleScreen2.activeTarget = new ObjectTemplate(listType, id, skill, extra);
				return;
			}
			if (subtype != 1) {
				return;
			}
			short skill = packet.buffer().readShort();
			if (BattleScreen2.activeTarget == null) {
				return;
			}
			ObjectTemplate target;
			(target = BattleScreen2.activeTarget).type = listType;
			target.soundId = skill;
			target.createdTime = GameCanvas.frameTimeMillis;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleActorVisibility(Packet packet) {
		try {
			byte visibility = packet.buffer().readByte();
			Mob mob;
			if ((mob = Mob.findMob(packet.buffer().readInt(), packet.buffer().readByte())) == null) {
				return;
			}
			// Visibility 0 activates the mob, 1 deactivates it, and any other value is ignored.
			if (visibility == 0) {
				mob.setActive(true);
				return;
			}
			if (visibility == 1) {
				mob.setActive(false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleItemUpdate(Packet packet) {
		try {
			byte itemCategory = packet.buffer().readByte();
			// Columns are applied after showList, so they take effect on the list just shown.
			byte columns = packet.buffer().readByte();
			String label = packet.buffer().readUTF();
			byte childCount = packet.buffer().readByte();
			ObjectList children = new ObjectList();
			for (int i = 0; i < childCount; i++) {
				short id = packet.buffer().readShort();
				String text = packet.buffer().readUTF();
				Button child = new Button(text, 100, id, GameCanvas.itemMenu);
				if (itemCategory == 0) {
					// Only category 0 carries a frame byte per child, so it must be read even when
					// no icon is set.
					byte frame = packet.buffer().readByte();
					if (Hud.lockSprite != null && Hud.lockSprite.image != null) {
						child.setIcon(Hud.lockSprite, 1, frame, 0, 0, 0, true);
					} else {
						Hud.lockSprite = Hud.loadSprite("/misc/", "m_dot", 3);
					}
				}
				children.add(child);
			}
			// An empty child list leaves the item menu as it was.
			if (children.size() > 0) {
				GameCanvas.itemMenu.showList(children, label);
				GameCanvas.itemMenu.columns = (short) columns;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleEntityList(Packet packet) {
		try {
			byte cacheType = packet.buffer().readByte();
			// The rest of the packet is copied into its own stream, so each loader reads only the
			// cached payload. Failures here are dropped without a trace.
			byte[] data = new byte[packet.buffer().available()];
			packet.buffer().read(data);
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bais);
			if (cacheType == 1) {
				Potion.load(dis);
				Potion.rebuild();
				return;
			}
			if (cacheType == 0) {
				EquipItem.load(dis);
				EquipItem.rebuild();
				return;
			}
			if (cacheType == 12) {
				ExtraTable.load(dis, ExtraTable.entries);
				ExtraTable.rebuild();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Field order must match the packet exactly. Returns null if any read fails.
	 */
	private static Mob readNpc(Packet packet, boolean centered) {
		Npc npc = null;
		try {
			short firstId = packet.buffer().readShort();
			short secondId = packet.buffer().readShort();
			String name = packet.buffer().readUTF();
			short spriteId = packet.buffer().readShort();
			byte firstFlag = packet.buffer().readByte();
			byte secondFlag = packet.buffer().readByte();
			byte kind = packet.buffer().readByte();
			String greeting = packet.buffer().readUTF();
			String[] options = new String[packet.buffer().readByte()];
			for (int i = 0; i < options.length; i++) {
				options[i] = packet.buffer().readUTF();
			}
			String farewell = packet.buffer().readUTF();
			byte lineCount;
			String[] lines = new String[lineCount = packet.buffer().readByte()];
			for (int i = 0; i < lineCount; i++) {
				lines[i] = packet.buffer().readUTF();
			}
			// centred npcs are shifted by half a tile
			int offsetX = 0;
			if (centered) {
				// For example, with a tile size of 16, tile x 3 gives pixel x 48, or 56 when
				// centred.
				offsetX = TileMap.tileSize / 2;
			}
			short tileX = packet.buffer().readShort();
			short tileY = packet.buffer().readShort();
			(npc = new Npc(secondId, firstId, secondFlag, firstFlag, spriteId, name, kind, greeting, options, farewell, lines,
					tileX * TileMap.tileSize + offsetX, tileY * TileMap.tileSize, true)).initialize();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return npc;
	}

	public static void handleBattleScene(Packet packet) {
		try {
			byte action = packet.buffer().readByte();
			if (Effects.player == null) {
				return;
			}
			if (action == 0) {
				// Stat updates are handled before the scene checks and need no battle scene.
				byte statId = packet.buffer().readByte();
				int value = packet.buffer().readInt();
				int maxValue = packet.buffer().readInt();
				Effects.player.updateStat(statId, value, maxValue);
				return;
			}
			// Any action other than 0 is compared with lastKind, which ends the scene, and
			// lastType, which fills it. Other values are ignored.
			if (action != lastKind) {
				if (action == lastType && BattleScreen2.scene != null) {
					byte startSlot = packet.buffer().readByte();
					byte entryCount = packet.buffer().readByte();
					for (short slot = 0; slot < entryCount; slot++) {
						// Each entry gets a random negative offset from the 3 to 5 range, then the
						// mob id and kind that follow it.
						Effect2 effect = readEntity(packet, slot, 0, -MathUtils.randomRange(3, 5), false);
						Mob mob = Mob.findMob(packet.buffer().readInt(), packet.buffer().readByte());
						BattleScreen2.scene.setEntry(slot, effect, mob);
					}
					// Passing true to begin happens only when more than one entry arrived.
					BattleScreen2.scene.begin(startSlot, entryCount > 1);
				}
				return;
			}
			if (BattleScreen2.scene == null) {
				return;
			}
			SceneControl.end();
		} catch (Exception ex) {
		}
	}

	public static void handlePlayerStats(Packet packet) {
		try {
			if (Effects.player == null) {
				return;
			}
			byte action;
			if ((action = packet.buffer().readByte()) == 0) {
				// The point type comes before the value in the packet, even though the value is
				// stored first.
				byte pointType = packet.buffer().readByte();
				Config.pointValue = packet.buffer().readShort();
				Config.pointType = (short) pointType;
				Config.updatePoints();
				return;
			}
			if (action == 1) {
				byte first = packet.buffer().readByte();
				byte second = packet.buffer().readByte();
				Config.firstSetting = first;
				Config.secondSetting = second;
				return;
			}
			if (action == 2) {
				Config.applySetting(packet.buffer().readByte());
				return;
			}
			if (action == 3) {
				Effects.effectLevel = packet.buffer().readByte();
				return;
			}
			if (action == 4) {
				short value = packet.buffer().readShort();
				Effects.player.displayValue = value;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleServerFlag(Packet packet) {
		try {
			if (packet.buffer().readByte() == 1) {
				Options.serverFlag = true;
				return;
			}
			// Any byte other than 1 clears the flag.
			Options.serverFlag = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleReward(Packet packet) {
		try {
			// Overlays close for every reward action, including ones that are then ignored.
			GameCanvas.closeOverlays();
			byte action;
			if ((action = packet.buffer().readByte()) == 0) {
				short itemId = packet.buffer().readShort();
				short count = packet.buffer().readShort();
				Reward.itemId = itemId;
				Reward.count = count;
				Reward.receiver = Effects.player;
				// While the battle menu still has items, the reward is only flagged on the player
				// and is not shown yet.
				if (GameCanvas.battleMenu.items.size() > 0) {
					Effects.player.rewardPending = true;
				} else {
					GameCanvas.rewardScreen.onEnter();
				}
				if (GameCanvas.currentScreen != GameCanvas.mainMenu) {
					GameCanvas.mainMenu.reopen();
				}
				return;
			}
			// Action 2 refreshes the reward screen only if it is currently shown.
			if (action != 2 || GameCanvas.currentScreen != GameCanvas.rewardScreen) {
				return;
			}
			GameCanvas.rewardScreen.refresh();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleTrackedList(Packet packet) {
		try {
			// 21=replace list, 22=add one, 24=remove one
			byte action;
			// Action 21 replaces the list with a fresh one and reads a short count. Action 22 adds
			// a single entry with no count.
			if ((action = packet.buffer().readByte()) == 21 || action == 22) {
				short count = 1;
				if (action == 21) {
					count = packet.buffer().readShort();
					Config.trackedMobs = new ObjectList();
				}
				for (int i = 0; i < count; i++) {
					Mob tracked = readTrackedMob(packet);
					// An earlier entry with the same mob id is removed before the new one is
					// added, so each id appears once.
					for (int j = 0; j < Config.trackedMobs.size(); j++) {
						Mob existing;
						if ((existing = (Mob) Config.trackedMobs.get(j)) != null && existing.mobId == tracked.mobId) {
							Config.trackedMobs.remove(existing);
						}
					}
					// Mobs already on screen with this id are flagged as tracked.
					for (int j = 0; j < Effects.mobs.size(); j++) {
						Mob visible;
						if ((visible = (Mob) Effects.mobs.get(j)) != null && visible.mobId == tracked.mobId) {
							visible.tracked = true;
						}
					}
					Config.trackedMobs.add(tracked);
				}
				return;
			}
			if (action == 24) {
				int mobId = packet.buffer().readInt();
				for (int i = 0; i < Config.trackedMobs.size(); i++) {
					Mob existing;
					if ((existing = (Mob) Config.trackedMobs.get(i)) != null && existing.mobId == mobId) {
						Config.trackedMobs.remove(existing);
					}
				}
				for (int i = 0; i < Effects.mobs.size(); i++) {
					Mob visible;
					if ((visible = (Mob) Effects.mobs.get(i)) != null && visible.mobId == mobId) {
						visible.tracked = false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null if the record cannot be read.
	 */
	private static Mob readTrackedMob(Packet packet) {
		new Mob();
		try {
			int mobId = packet.buffer().readInt();
			short level = packet.buffer().readShort();
			String name = packet.buffer().readUTF();
			byte status = packet.buffer().readByte();
			Mob mob;
			(mob = new TrackedMob(mobId, name, (byte) 0, (byte) 0, 0, 0)).level = level;
			mob.status = status;
			return mob;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static void handleSceneObject(Packet packet) {
		try {
			byte action = packet.buffer().readByte();
			short objectId = packet.buffer().readShort();
			if (action == 0) {
				short iconId = packet.buffer().readShort();
				short state = packet.buffer().readShort();
				InventoryItem item;
				(item = new InventoryItem((byte) 8, objectId, objectId)).iconId = iconId;
				SceneObjects.spawn(objectId, item, GameCanvas.frameTimeMillis, state);
				return;
			}
			// An action equal to pendingState updates the object, one equal to lastState removes
			// it, and any other action is ignored.
			if (action != pendingState) {
				if (action == lastState) {
					SceneObjects.remove(objectId);
				}
				return;
			}
			short iconId = packet.buffer().readShort();
			short state = packet.buffer().readShort();
			// An icon id of -1 keeps the current icon, and a state of -1 keeps the current state.
			if (iconId != -1) {
				InventoryItem item;
				(item = new InventoryItem()).iconId = iconId;
				SceneObjects.replace(objectId, item);
			}
			if (state == -1) {
				return;
			}
			SceneObjects.setState(objectId, state);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
