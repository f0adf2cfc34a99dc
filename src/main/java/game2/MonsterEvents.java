/*
 * Static handlers decode server packets and apply them to shared static client state: the chat or
 * message list in Config.chatList, the trade screen, mob mounts and statuses, Reader rank tables,
 * the screens held in GameCanvas.state2, and the EventCodes fields. Each handler reads its fields
 * from pk.stream() in a fixed order, so every read must match the sender's layout exactly. Item
 * records come in two layouts, chosen by GameMidlet.version. Potion and equipment templates are
 * resolved through Potion.getPotion and EquipItem.findTemplate; a template that is not locked is
 * replaced by a new object that is added to its registry. Every handler catches and prints its own
 * exceptions, so a bad packet can leave its changes partly applied.
 */
package game2;

import game2.main.GameMidlet;

/**
 * Every member is static, and none uses instance state inherited from Hud.
 */
public final class MonsterEvents extends Hud {
	/**
	 * The first byte picks the action. Type 0 clears Config.chatList and then appends entries.
	 * Type 1 appends entries and sets selected on the clan screen when that screen exists. Type 2
	 * removes one group. Any other type reads nothing further.
	 */
	public static void handleItemUpdate(Packet pk) {
		try {
			byte type;
			if ((type = pk.stream().readByte()) == 0 || type == 1) {
				if (type == 0) {
					Config.chatList.clear();
				}
				if (type == 1 && GameCanvas.clanScreen != null) {
					GameCanvas.clanScreen.selected = true;
				}
				short count = pk.stream().readShort();
				for (int i = 0; i < count; i++)
					try {
						boolean isHeader = false;
						byte payloadType = pk.stream().readByte();
						short list = pk.stream().readShort();
						int sourceId;
						String imgRef;
						// A source id of -1 marks a system entry. No image string follows it,
						// Ids.system is used instead, and the style byte becomes 6 rather than 0.
						if ((sourceId = pk.stream().readInt()) == -1) {
							isHeader = true;
							imgRef = Ids.system;
						} else {
							imgRef = pk.stream().readUTF();
						}
						String category = pk.stream().readUTF();
						// The absolute time is made relative to GameCanvas.startMillis. For
						// example, a value 5000 above startMillis is stored as 5000.
						long expireMs = pk.stream().readLong() - GameCanvas.startMillis;
						// Only header and tab payloads are added to the list. Any other kind adds
						// nothing, but layoutItems still runs.
						if (payloadType == Payload.KIND_HEADER) {
							Payload.addSimpleLines(list, Config.chatList, payloadType, sourceId, imgRef, category, expireMs,
									ListMenu.innerWidth, isHeader ? (byte) 6 : (byte) 0, -12698050);
						} else if (payloadType == Payload.KIND_TAB) {
							// The count is a signed byte, so a tab holds at most 127 items, and a
							// negative count yields none.
							byte itemCount = pk.stream().readByte();
							ObjectList items = new ObjectList();
							for (int i2 = 0; i2 < itemCount; i2++) {
								InventoryItem it = new InventoryItem();
								// older protocol versions send the template id before the kind
								if (GameMidlet.version < 8) {
									short templateId = pk.stream().readShort();
									byte kind;
									if ((kind = pk.stream().readByte()) == 1) {
										short qty = pk.stream().readShort();
										it.type = 4;
										it.quantity = qty;
										it.templateId = templateId;
									} else if (kind == 2) {
										it.type = 3;
										it.templateId = templateId;
									} else if (kind == 0) {
										byte variant = pk.stream().readByte();
										int amount = pk.stream().readInt();
										it.type = 5;
										it.name = MathUtils.formatNumber(amount);
										// A variant outside 0 to 2 leaves templateId at its
										// default.
										if (variant == 0) {
											it.templateId = 13;
										} else if (variant == 1) {
											it.templateId = 68;
										} else if (variant == 2) {
											it.templateId = 15;
										}
									} else if (kind == 3) {
										short qty = pk.stream().readShort();
										it.type = 6;
										it.quantity = qty;
										it.templateId = templateId;
									}
								} else {
									byte kind = pk.stream().readByte();
									short templateId = pk.stream().readShort();
									if (kind == 1) {
										short qty = pk.stream().readShort();
										InventoryItem pot;
										// For a locked template, the fields are copied into a
										// plain item. Otherwise a new Potion takes its place and
										// is appended to Potion.registry on every such record.
										if ((pot = Potion.getPotion(templateId)).locked) {
											it.type = 4;
											it.quantity = qty;
											it.templateId = pot.templateId;
											it.secondaryTemplateId = pot.secondaryTemplateId;
										} else {
											it = new Potion(templateId, (short) 0, false);
											it.quantity = qty;
											Potion.registry.add(it);
										}
									} else if (kind == 2) {
										it.type = 3;
										InventoryItem eq;
										if ((eq = EquipItem.findTemplate(templateId)).locked) {
											it.type = 3;
											it.templateId = eq.templateId;
											it.secondaryTemplateId = eq.secondaryTemplateId;
										} else {
											it = new EquipItem((byte) 3, templateId, (short) 0);
											EquipItem.registry.add(it);
										}
									} else if (kind == 0) {
										byte variant = pk.stream().readByte();
										int amount = pk.stream().readInt();
										it.type = 5;
										it.name = MathUtils.formatNumber(amount);
										if (variant == 0) {
											it.templateId = 13;
										} else if (variant == 1) {
											it.templateId = 68;
										} else if (variant == 2) {
											it.templateId = 15;
										}
									} else if (kind == 3) {
										short qty = pk.stream().readShort();
										PotionItem ss;
										// The icon cache is keyed by the decimal string of the id.
										// On a miss the item keeps its defaults, but the quantity
										// has already been read, so the stream stays aligned.
										if ((ss = (PotionItem) InventoryItem.iconCache.get("" + templateId)) != null) {
											it.type = 6;
											it.quantity = qty;
											it.templateId = ss.templateId;
											it.secondaryTemplateId = ss.secondaryTemplateId;
										}
									}
								}
								items.add(it);
							}
							Payload.addChildEntries(list, Config.chatList, payloadType, items, sourceId, imgRef, category,
									expireMs, ListMenu.innerWidth, isHeader ? (byte) 6 : (byte) 0, -12698050);
						}
						// The clan screen is laid out again after each entry, not once at the end
						// of the loop.
						GameCanvas.clanScreen.layoutItems();
					} catch (Exception e) {
						e.printStackTrace();
					}
			} else if (type == 2) {
				short id = pk.stream().readShort();
				Payload.removeByGroup(Config.chatList, id);
				GameCanvas.clanScreen.layoutItems();
				// the tab shown is made afresh, so a removed message's buttons go with it
				GameState.changed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a mode byte, then a mob id and mob type. When no mob matches, the method returns
	 * before reading the rest. Mode 0 mounts with the sent data, mode 1 unmounts, and other modes
	 * do nothing.
	 */
	public static void handleBlockData(Packet pk) {
		try {
			byte mode = pk.stream().readByte();
			Mob m;
			// Java evaluates the arguments left to right, so the int id is read before the type
			// byte.
			if ((m = Mob.findMob(pk.stream().readInt(), pk.stream().readByte())) == null) {
				return;
			}
			if (mode == 0) {
				short bid = pk.stream().readShort();
				byte slot = pk.stream().readByte();
				// The slot byte is also the array length. A negative value throws here, and the
				// outer catch handles it.
				byte[] d = new byte[slot];
				for (int i = 0; i < d.length; i++) {
					d[i] = pk.stream().readByte();
				}
				m.setMount(true, bid, slot, d);
			} else if (mode == 1) {
				m.setMount(false, 0, 0, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads action, screen index and item count as a header. Action 0 fills the trade screen, 1
	 * clears the overlay, and 3 also clears a slot's cost. Whatever the action, setCount runs at
	 * the end.
	 */
	public static void handleMonsterList(Packet pk) {
		try {
			// Counts the items whose cost byte is 0. That byte exists only on versions above 8.
			int itemExpCount = 0;
			byte action = pk.stream().readByte();
			byte screenIndex = pk.stream().readByte();
			byte itemCount = pk.stream().readByte();
			if (action == 0) {
				byte dt = pk.stream().readByte();
				ObjectList ls = new ObjectList();
				for (int i = 0; i < dt; i++) {
					InventoryItem it = new InventoryItem();
					// older protocol versions send the template id before the type
					if (GameMidlet.version < 8) {
						short templateId = pk.stream().readShort();
						byte type;
						if ((type = pk.stream().readByte()) == 1) {
							short qty = pk.stream().readShort();
							it.type = 4;
							it.quantity = qty;
							it.templateId = templateId;
						} else if (type == 2) {
							it.type = 3;
							it.templateId = templateId;
						} else if (type == 0) {
							byte variant = pk.stream().readByte();
							int amount = pk.stream().readInt();
							it.type = 5;
							it.name = MathUtils.formatNumber(amount);
							if (variant == 0) {
								it.templateId = 13;
							} else if (variant == 1) {
								it.templateId = 68;
							} else if (variant == 2) {
								it.templateId = 15;
							}
						} else if (type == 3) {
							short qty = pk.stream().readShort();
							it.type = 6;
							it.quantity = qty;
							it.templateId = templateId;
						}
					} else {
						byte type = pk.stream().readByte();
						short templateId = pk.stream().readShort();
						if (type == 1) {
							short qty = pk.stream().readShort();
							InventoryItem t;
							if ((t = Potion.getPotion(templateId)).locked) {
								it.type = 4;
								it.quantity = qty;
								it.templateId = t.templateId;
								it.secondaryTemplateId = t.secondaryTemplateId;
							} else {
								it = new Potion(templateId, (short) 0, false);
								it.quantity = qty;
								Potion.registry.add(it);
							}
						} else if (type == 2) {
							it.type = 3;
							InventoryItem g;
							if ((g = EquipItem.findTemplate(templateId)).locked) {
								it.type = 3;
								it.templateId = g.templateId;
								it.secondaryTemplateId = g.secondaryTemplateId;
							} else {
								it = new EquipItem((byte) 3, templateId, (short) 0);
								EquipItem.registry.add(it);
							}
						} else if (type == 0) {
							byte variant = pk.stream().readByte();
							int amount = pk.stream().readInt();
							it.type = 5;
							it.name = MathUtils.formatNumber(amount);
							if (variant == 0) {
								it.templateId = 13;
							} else if (variant == 1) {
								it.templateId = 68;
							} else if (variant == 2) {
								it.templateId = 15;
							}
						} else if (type == 3) {
							short qty = pk.stream().readShort();
							PotionItem itemstorage;
							if ((itemstorage = (PotionItem) InventoryItem.iconCache.get("" + templateId)) != null) {
								it.type = 6;
								it.quantity = qty;
								it.templateId = itemstorage.templateId;
								it.secondaryTemplateId = itemstorage.secondaryTemplateId;
							}
						}
					}
					// The test is strictly greater than 8, so version 8 uses the new item layout
					// but sends no cost byte.
					if (GameMidlet.version > 8) {
						it.manaCost = pk.stream().readByte();
						if (it.manaCost == 0) {
							itemExpCount++;
						}
					}
					new StringBuffer(String.valueOf(i)).append("  it.expire = ").append(it.manaCost)
							.append("  ").append(itemCount);
					ls.add(it);
				}
				boolean specific = false;
				// For example, an item count of 3 with one zero-cost item sets specific. On
				// versions up to 8 the counter stays 0, so specific is true whenever the count is
				// positive.
				if (itemExpCount < itemCount) {
					specific = true;
				}
				byte equipIndex = 0;
				byte slotIndex = 0;
				if (GameMidlet.version > 8) {
					equipIndex = pk.stream().readByte();
					slotIndex = pk.stream().readByte();
				}
				// The items are set before onEnter, so the screen opens with the new list.
				GameCanvas.tradeScreen.setItems(ls, specific, equipIndex, slotIndex);
				GameCanvas.tradeScreen.onEnter();
			} else if (action == 1) {
				GameCanvas.clearOverlayIfClosed();
			} else if (action == 3) {
				GameCanvas.clearOverlayIfClosed();
				byte slot = pk.stream().readByte();
				byte itemIndex = pk.stream().readByte();
				byte slotIndex = pk.stream().readByte();
				// Only the item at index slot gets its cost cleared. An out-of-range slot changes
				// nothing.
				for (int i = 0; i < TradeScreen.items.size(); i++) {
					InventoryItem item;
					if ((item = (InventoryItem) TradeScreen.items.get(i)) != null && i == slot) {
						item.manaCost = 0;
					}
				}
				// The slot state is set only when the header count is positive.
				if (itemCount > 0) {
					GameCanvas.tradeScreen.setSlotState(true, itemIndex, slotIndex);
				}
			}
			boolean wroks = true;
			// Screen index 0 passes false, and any other value passes true.
			if (screenIndex == 0) {
				wroks = false;
			}
			GameCanvas.tradeScreen.setCount(wroks, itemCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Type 0 sends one item to a DefenseScreen, type 1 sends a base unit and a list to a
	 * BoardScreen, and type 2 rebuilds the board screen. Parsing always finishes before a receiver
	 * is checked.
	 */
	public static void handleMapUpdate2(Packet pk) {
		try {
			byte type;
			if ((type = pk.stream().readByte()) == 0) {
				byte consumableType = pk.stream().readByte();
				short templateId = -1;
				Bonus[] bonuses = null;
				Effect[] effects = null;
				Bonus[] specials = null;
				// Only consumable type 0 carries a template and attachments. Otherwise templateId
				// stays -1, no item is built, and null is what gets delivered.
				if (consumableType == 0) {
					templateId = pk.stream().readShort();
					byte size = pk.stream().readByte();
					bonuses = new Bonus[size];
					for (int i = 0; i < size; i++) {
						// A bonus record is a byte and a short. An effect is three shorts. A
						// special is two bytes and a short.
						byte b1 = pk.stream().readByte();
						short b2 = pk.stream().readShort();
						bonuses[i] = new Bonus((short) b1, b2);
					}
					size = pk.stream().readByte();
					effects = new Effect[size];
					for (int i = 0; i < size; i++) {
						short b1 = pk.stream().readShort();
						short b2 = pk.stream().readShort();
						short cast = pk.stream().readShort();
						effects[i] = new Effect(b1, b2, cast);
					}
					size = pk.stream().readByte();
					specials = new Bonus[size];
					for (int i = 0; i < size; i++) {
						byte b1 = pk.stream().readByte();
						byte negative = pk.stream().readByte();
						short b2 = pk.stream().readShort();
						specials[i] = new Bonus(b1, (short) negative, b2);
					}
				}
				Potion i;
				i = null;
				if (templateId >= 0) {
					InventoryItem template;
					// A locked template is copied in full and its description extended. An
					// unlocked one becomes a new registered Potion without create or
					// addDescription. This path always uses a timing of 1.
					if ((template = Potion.getPotion(templateId)).locked) {
						i = new Potion((byte) 4, templateId, (short) 0);
						i.create(template.templateId, template.name, template.tint, template.effectText,
								template.description, template.category, template.ammoCount, template.maxStack,
								template.flags, template.secondaryTemplateId);
						i.setTimings((short) 1, template.minDamage, template.maxDamage, template.price, (byte) 0, "");
						i.setAttachments(bonuses, effects, specials);
						i.addDescription(template.description, bonuses, effects, specials);
					} else {
						i = new Potion(templateId, (short) 0, false);
						i.setTimings((short) 1, template.minDamage, template.maxDamage, template.price, (byte) 0, "");
						i.setAttachments(bonuses, effects, specials);
						Potion.registry.add(i);
					}
				}
				// The item reaches a screen only when state2 is current and its selected entry has
				// tickFlag 8. Otherwise it is dropped, though a new Potion stays registered.
				if (GameCanvas.currentScreen == GameCanvas.state2 && ((ListMenu) GameCanvas.state2.entries.get(GameCanvas.state2.selectedIndex)).tickFlag == 8) {
					((DefenseScreen) GameCanvas.state2.entries.get(GameCanvas.state2.selectedIndex)).onItemSelected(consumableType, i);
				}
			} else if (type == 1) {
				// The base unit record comes before the sub-item count, so it must be read first.
				EquipItem base = MapEvents.readUnitData(pk, false, false, false);
				ObjectList ls = new ObjectList();
				byte subCount = pk.stream().readByte();
				for (int j = 0; j < subCount; j++) {
					short templateId = pk.stream().readShort();
					byte size = pk.stream().readByte();
					Bonus[] bonuses = new Bonus[size];
					for (int i = 0; i < size; i++) {
						byte b1 = pk.stream().readByte();
						short b2 = pk.stream().readShort();
						bonuses[i] = new Bonus((short) b1, b2);
					}
					size = pk.stream().readByte();
					Effect[] effects = new Effect[size];
					for (int i = 0; i < size; i++) {
						short b1 = pk.stream().readShort();
						short b2 = pk.stream().readShort();
						short cast = pk.stream().readShort();
						effects[i] = new Effect(b1, b2, cast);
					}
					size = pk.stream().readByte();
					Bonus[] specials = new Bonus[size];
					for (int i = 0; i < size; i++) {
						byte b1 = pk.stream().readByte();
						byte negative = pk.stream().readByte();
						short b2 = pk.stream().readShort();
						specials[i] = new Bonus(b1, (short) negative, b2);
					}
					// Unlike type 0, each sub-item carries its own timing after its specials.
					short timing = pk.stream().readShort();
					InventoryItem template;
					Potion i;
					if ((template = Potion.getPotion(templateId)).locked) {
						i = new Potion((byte) 4, templateId, (short) 0);
						i.create(template.templateId, template.name, template.tint, template.effectText,
								template.description, template.category, template.ammoCount, template.maxStack,
								template.flags, template.secondaryTemplateId);
						i.setTimings(timing, template.minDamage, template.maxDamage, template.price, (byte) 0, "");
						i.setAttachments(bonuses, effects, specials);
						i.addDescription(template.description, bonuses, effects, specials);
					} else {
						i = new Potion(templateId, (short) 0, false);
						i.setTimings(timing, template.minDamage, template.maxDamage, template.price, (byte) 0, "");
						i.setAttachments(bonuses, effects, specials);
						Potion.registry.add(i);
					}
					ls.add(i);
				}
				// Delivery needs tickFlag 9 on the selected entry, and that entry is cast to
				// BoardScreen.
				if (GameCanvas.currentScreen == GameCanvas.state2 && ((ListMenu) GameCanvas.state2.entries.get(GameCanvas.state2.selectedIndex)).tickFlag == 9) {
					((BoardScreen) GameCanvas.state2.entries.get(GameCanvas.state2.selectedIndex)).onItemsSet(base, ls);
				}
			} else if (type == 2) {
				// The board is rebuilt from the inventory and shown as the only tab, with the first
				// tab selected.
				ObjectList items = new ObjectList((byte) 0);
				// The board is rebuilt before it is put into the single-entry list.
				GameCanvas.boardScreen.rebuildItems();
				items.add(GameCanvas.boardScreen);
				GameCanvas.state2.setList(items);
				GameCanvas.state2.selectedIndex = 0;
				GameCanvas.state2.gameScreen = GameCanvas.world;
				// The state is set before onEnter, so entering sees the new state.
				GameScreen2.setState((byte) 1);
				GameCanvas.state2.onEnter();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the launcher and prints any exception rather than throwing it.
	 */
	public static void flushScreen() {
		try {
			GameMidlet.launcher.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the overlay and prints any exception rather than throwing it.
	 */
	public static void resetGame() {
		try {
			GameCanvas.clearOverlayIfClosed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Action 0 adds a status to a mob, 1 fills a rank table, and 2 clears mob statuses. Each
	 * branch has its own try, and other actions are ignored.
	 */
	public static void handleEffectUpdate(Packet pk) {
		try {
			byte action;
			if ((action = pk.stream().readByte()) == 0) {
				Mob m;
				try {
					byte type = pk.stream().readByte();
					// Here the type byte is read before the id, which is the reverse of
					// handleBlockData.
					if ((m = Mob.findMob(pk.stream().readInt(), type)) != null) {
						short id = pk.stream().readShort();
						// The value arrives as an int and is widened to long.
						long value = pk.stream().readInt();
						int damageKind = (int) pk.stream().readByte();
						m.addStatus(id, value, damageKind);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action == 1) {
				try {
					// Read unsigned, so the id ranges from 0 to 255, and it is used as a decimal
					// string key.
					short templateId = (short) pk.stream().readUnsignedByte();
					int length = pk.stream().readShort();
					byte[] data = null;
					// A length of zero or less leaves data null, and null is what load receives.
					if (length > 0) {
						data = new byte[length];
						pk.stream().read(data);
					}
					Reader target;
					// Without a matching entry, the bytes are still consumed but discarded.
					if ((target = (Reader) Reader.rankTable.get("" + templateId)) != null) {
						// only the first received table is applied
						if (!target.loaded) {
							// The table is parsed into a temporary Reader and its seven fields are
							// copied, so the object stored in rankTable keeps its identity.
							Reader r = new Reader();
							r.load(data);
							target.minRank = r.minRank;
							target.maxRank = r.maxRank;
							target.bonusRank = r.bonusRank;
							target.step = r.step;
							target.cap = r.cap;
							target.offset = r.offset;
							target.multiplier = r.multiplier;
							target.loaded = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action == 2) {
				Mob m;
				try {
					byte type = pk.stream().readByte();
					if ((m = Mob.findMob(pk.stream().readInt(), type)) != null) {
						short flags = pk.stream().readShort();
						m.clearStatus(flags);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the initial values of the codes EventCodes shares with the other handlers. The delay
	 * starts at -1, unlike clears, which zeroes every field.
	 */
	public static void cinitclone() {
		EventCodes.delaySeconds = -1;
		EventCodes.lastKind = 1;
		EventCodes.lastType = 2;
		EventCodes.pendingState = 1;
		EventCodes.lastState = 2;
	}

	/**
	 * Zeroes all five EventCodes fields that cinitclone sets.
	 */
	public static void clears() {
		EventCodes.delaySeconds = 0;
		EventCodes.lastKind = 0;
		EventCodes.lastType = 0;
		EventCodes.pendingState = 0;
		EventCodes.lastState = 0;
	}
}
