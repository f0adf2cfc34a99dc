/*
 * Decodes server packets and applies them to client state held in static lists and screens of
 * other classes: Backpack.dropList and chatList, EffectSpawner.actorList, BuffTracker,
 * GameScreen.itemGrid, the shop screen and the Reader cache. Each handler first reads an action or
 * mode byte from packet.stream() and then reads the remaining fields in a fixed order, so every
 * read must match the sender's layout or all later fields shift. Several item record layouts
 * branch on GameMidlet.clientVersion. Each handler catches and prints its own exceptions, so a
 * malformed packet ends that handler without reaching the caller. The action codes tested in
 * handleBuffUpdate come from static flags that cinitclone sets and clears zeroes.
 */
package unnamed;

import main.GameMidlet;

/**
 * All members are static, so the handlers share the flag fields at the bottom and need no
 * instance.
 */
public final class PacketHandler2 extends HudPanel {
	/** Обновляет список выпавших сущностей и флаг скрытия у совпадающих сущностей на экране. */
	public static void handleDropListUpdate(Packet packet) {
		try {
			byte action;
			// Action 21 replaces the whole drop list with a counted batch; action 22 carries
			// exactly one entry, since count stays 1, and adds it to the existing list.
			if((action = packet.stream().readByte()) == 21 || action == 22) {
				short count = 1;
				if(action == 21) {
					count = packet.stream().readShort();
					// The list is recreated only for action 21, so a 22 packet expects dropList to
					// exist from an earlier 21.
					Backpack.dropList = new ObjectList();
				}
				for(int i = 0; i < count; ++i) {
					// If readDropEntity fails it returns null, the drop.entityId access below
					// throws, and the outer catch prints it, ending the rest of the batch.
					Entity drop = readDropEntity(packet);

					Entity entity;
					int j;
					// An older entry with the same id is removed before the add below, so a resent
					// drop replaces its previous entry.
					for(j = 0; j < Backpack.dropList.size(); ++j) {
						if((entity = (Entity)Backpack.dropList.get(j)) != null && entity.entityId == drop.entityId) {
							Backpack.dropList.remove(entity);
						}
					}

					// On-screen actors sharing the drop's id are hidden while the drop is listed;
					// action 24 below reverses this.
					for(j = 0; j < EffectSpawner.actorList.size(); ++j) {
						if((entity = (Entity)EffectSpawner.actorList.get(j)) != null && entity.entityId == drop.entityId) {
							entity.hidden = true;
						}
					}

					Backpack.dropList.add(drop);
				}
			} else if(action == 24) {
				// Action 24 carries only the id: the drop is removed and matching actors are shown
				// again. Any other action reads nothing more.
				int entityId = packet.stream().readInt();

				Entity entity;
				for(int i = 0; i < Backpack.dropList.size(); ++i) {
					if((entity = (Entity)Backpack.dropList.get(i)) != null && entity.entityId == entityId) {
						Backpack.dropList.remove(entity);
					}
				}

				for(int i = 0; i < EffectSpawner.actorList.size(); ++i) {
					if((entity = (Entity)EffectSpawner.actorList.get(i)) != null && entity.entityId == entityId) {
						entity.hidden = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Field order is int id, short sprite id, UTF name, byte sub type; the result is a Character
	 * whose remaining constructor arguments are zero.
	 */
	private static Entity readDropEntity(Packet packet) {
		new Entity();

		try {
			int entityId = packet.stream().readInt();
			short spriteId = packet.stream().readShort();
			String name = packet.stream().readUTF();
			byte subType = packet.stream().readByte();
			Entity entity;
			(entity = new Character(entityId, name, (byte)0, (byte)0, 0, 0)).spriteId = spriteId;
			entity.subType = subType;
			return entity;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Добавляет бафф, меняет его иконку и длительность или помечает его истёкшим. */
	public static void handleBuffUpdate(Packet packet) {
		short buffId;
		try {
			byte action = packet.stream().readByte();
			buffId = packet.stream().readShort();
			// Action 0 creates the buff with GameScreen.lastFrameMillis as its start time and the
			// short duration read here.
			if(action == 0) {
				short iconId = packet.stream().readShort();
				short duration = packet.stream().readShort();
				GameItem buffItem;
				(buffItem = new GameItem((byte)8, buffId, buffId)).iconId = iconId;
				BuffTracker.add(buffId, buffItem, GameScreen.lastFrameMillis, duration);
			} else if(action == mapFlag) {
				GameItem buffItem;
				short iconId = packet.stream().readShort();
				short duration = packet.stream().readShort();
				// Both shorts are always read to keep the stream aligned; -1 leaves that part
				// unchanged. For example, icon 5 with duration -1 swaps the icon and keeps the
				// timer.
				if(iconId != -1) {
					(buffItem = new GameItem()).iconId = iconId;
					BuffTracker.setDrawable(buffId, buffItem);
				}

				if(duration != -1) {
					BuffTracker.updateDuration(buffId, duration);
				}
			} else if(action == loginFlag) {
				BuffTracker.markExpired(buffId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Загружает записи списка сообщений (с вложенными предметами) или удаляет группу записей. */
	public static void processInventoryUpdate(Packet packet) 
	{
		short count = 0;
		try 
		{
			byte action = packet.stream().readByte();
			// Action 0 clears the list before loading; action 1 appends to it and marks the panel
			// dirty instead.
			if(action == 0 || action == 1) 
			{
				if(action == 0) {
					Backpack.chatList.clear();
				}

				if(action == 1 && GameScreen.chatPanel != null) {
					GameScreen.chatPanel.dirty = true;
				}
				count = packet.stream().readShort();

				int offset = 0;
				byte entryKind = 0;
				for(int i = 0; i < count; ++i) {
					Packet entryPacket = packet;

					try {

						// offset is reset for each entry, so only entries without a known sender
						// pass 6.
						offset = 0;
						entryKind = entryPacket.stream().readByte();
						int senderId = 0;
						short groupId = entryPacket.stream().readShort();
						String senderName = "";
						String text = "";
						// A sender id of -1 means no name follows in the stream; the placeholder
						// name is used and the next read is the text.
						if((senderId = entryPacket.stream().readInt()) == -1) {
							offset = 6;
							senderName = Strings.unknownName;
						} else {
							senderName = entryPacket.stream().readUTF();
						}

						text = entryPacket.stream().readUTF();
						// The timestamp is made relative to the current frame start. For example,
						// 10,000 read with frameStartMillis 9,000 gives 1,000.
						long age = entryPacket.stream().readLong() - GameScreen.frameStartMillis;
						// Plain entries have no item block; kindText entries are followed by a
						// byte count and that many item records; any other kind reads nothing more
						// and appends nothing.
						if(entryKind == LineItem.kindPlain) {
							LineItem.appendEntries(groupId, Backpack.chatList, entryKind, senderId, senderName, text, age, GameScreen2.listWidth, offset, -12698050);
						} else if(entryKind == LineItem.kindText) {
							byte itemCount = entryPacket.stream().readByte();
							ObjectList attachedItems = new ObjectList();

							for(int j = 0; j < itemCount; ++j) {
								GameItem item = new GameItem();
								short itemId;
								byte itemKind;
								// Before version 8 a record is id then kind, and the id serves as
								// the icon id; from version 8 on the kind comes first and icons
								// are copied from a template.
								if(GameMidlet.clientVersion < 8) {
									itemId = entryPacket.stream().readShort();
									if((itemKind = entryPacket.stream().readByte()) == 1) {
										short quality = entryPacket.stream().readShort();
										item.type = (byte)4;
										item.quality = quality;
										item.iconId = itemId;
									} else if(itemKind == 2) {
										item.type = (byte)3;
										item.iconId = itemId;
									} else if(itemKind == 0) {
										// A currency record holds a byte currency and an int
										// amount; the formatted amount becomes the name,
										// currencies 0, 1 and 2 select icons 13, 68 and 15, and
										// any other value keeps the default icon.
										byte currency = entryPacket.stream().readByte();
										int amount = entryPacket.stream().readInt();
										item.type = (byte)5;
										item.name = MathUtil.formatNumber(amount);
										if(currency == 0) {
											item.iconId = 13;
										} else if(currency == 1) {
											item.iconId = 68;
										} else if(currency == 2) {
											item.iconId = 15;
										}
									} else if(itemKind == 3) {
										short quality = entryPacket.stream().readShort();
										item.type = (byte)6;
										item.quality = quality;
										item.iconId = itemId;
									}
								} else {
									itemKind = entryPacket.stream().readByte();
									itemId = entryPacket.stream().readShort();
									GameItem template;
									if(itemKind == 1) {
										short quality = entryPacket.stream().readShort();
										// If the template's equipped flag is set, only its icons
										// go into a plain type 4 item; otherwise a new Potion is
										// built, registered in Potion.potionList and attached
										// itself.
										if((template = Potion.getPotion(itemId)).equipped) {
											item.type = (byte)4;
											item.quality = quality;
											item.iconId = template.iconId;
											item.altIconId = template.altIconId;
										} else {
											item = new Potion(itemId, (short)0, false);
											item.quality = quality;
											Potion.potionList.add(item);
										}
									} else if(itemKind == 2) {
										item.type = (byte)3;
										if((template = ItemTemplate.getById(itemId)).equipped) {
											item.type = (byte)3;
											item.iconId = template.iconId;
											item.altIconId = template.altIconId;
										} else {
											item = new ItemTemplate((byte)3, itemId, (short)0);
											ItemTemplate.allItems.add(item);
										}
									} else if(itemKind == 0) {
										byte currency = entryPacket.stream().readByte();
										int amount = entryPacket.stream().readInt();
										item.type = (byte)5;
										item.name = MathUtil.formatNumber(amount);
										if(currency == 0) {
											item.iconId = 13;
										} else if(currency == 1) {
											item.iconId = 68;
										} else if(currency == 2) {
											item.iconId = 15;
										}
									} else if(itemKind == 3) {
										short quality = entryPacket.stream().readShort();
										// Kind 3 is looked up in GameItem.cacheC by the id's
										// decimal text, e.g. id 42 uses key "42"; on a miss the
										// quality is still consumed but the item keeps its
										// defaults.
										if((template = (PotionItem)GameItem.cacheC.get((new StringBuffer()).append(itemId).toString())) != null) {
											item.type = (byte)6;
											item.quality = quality;
											item.iconId = template.iconId;
											item.altIconId = template.altIconId;
										}
									}
								}

								attachedItems.add(item);
							}

							LineItem.appendEntriesToList(groupId, Backpack.chatList, entryKind, attachedItems, senderId, senderName, text, age, GameScreen2.listWidth, offset, -12698050);
						}

						GameScreen.chatPanel.refresh();
					} catch (Exception e) {
						// A failed entry is printed and the loop continues with the next entry,
						// reading from wherever the stream stopped.
						e.printStackTrace();
					}
				}
			} else if(action == 2) {
				// Action 2 reads a group id, removes that group through LineItem.removeGroup and
				// redraws the panel.
				short groupId = packet.stream().readShort();

				LineItem.removeGroup(Backpack.chatList, groupId);
				GameScreen.chatPanel.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Включает данные сущности из полученного массива байтов или сбрасывает их. */
	public static void handleEntityPayload(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			int entityId = packet.stream().readInt();
			byte entityType = packet.stream().readByte();
			Entity entity;
			// An unknown entity ends the handler before the rest of the payload is read.
			if((entity = Entity.findEntity(entityId, entityType)) == null) {
				return;
			}

			byte[] data;
			if(action == 0) {
				short value = packet.stream().readShort();
				byte length;
				// The length is a signed byte, so at most 127 bytes; a negative value makes the
				// allocation throw, which the catch prints.
				data = new byte[length = packet.stream().readByte()];

				for(int i = 0; i < data.length; ++i) {
					data[i] = packet.stream().readByte();
				}

				entity.applyUpdate(true, value, length, data);
			} else if(action == 1) {
				// Action 1 resets the entity's data with a null buffer and zero values.
				entity.applyUpdate(false, 0, 0, (byte[])null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Загружает список предметов в сетку предметов и обновляет её состояние. */
	public static void handleStoreUpdate(Packet packet) {
		try {
			// Counts items whose trailing byte is 0; compared with limit below to decide hasMore.
			int zeroExpireCount = 0;
			// The three header bytes are read for every mode, so setLocked at the end runs even
			// for modes with no body.
			byte mode = packet.stream().readByte();
			byte lockFlag = packet.stream().readByte();
			byte limit = packet.stream().readByte();
			if(mode == 0) {
				byte count = packet.stream().readByte();
				ObjectList items = new ObjectList();

				for(int i = 0; i < count; ++i) {
					GameItem item = new GameItem();
					short itemId;
					byte itemKind;
					// Same item record layout as the message attachments in
					// processInventoryUpdate, including the split at version 8.
					if(GameMidlet.clientVersion < 8) {
						itemId = packet.stream().readShort();
						if((itemKind = packet.stream().readByte()) == 1) {
							short quality = packet.stream().readShort();
							item.type = (byte)4;
							item.quality = quality;
							item.iconId = itemId;
						} else if(itemKind == 2) {
							item.type = (byte)3;
							item.iconId = itemId;
						} else if(itemKind == 0) {
							byte currency = packet.stream().readByte();
							int amount = packet.stream().readInt();
							item.type = (byte)5;
							item.name = MathUtil.formatNumber(amount);
							if(currency == 0) {
								item.iconId = 13;
							} else if(currency == 1) {
								item.iconId = 68;
							} else if(currency == 2) {
								item.iconId = 15;
							}
						} else if(itemKind == 3) {
							short quality = packet.stream().readShort();
							item.type = (byte)6;
							item.quality = quality;
							item.iconId = itemId;
						}
					} else {
						itemKind = packet.stream().readByte();
						itemId = packet.stream().readShort();
						if(itemKind == 1) {
							short quality = packet.stream().readShort();
							GameItem potion;
							if((potion = Potion.getPotion(itemId)).equipped) {
								item.type = (byte)4;
								item.quality = quality;
								item.iconId = potion.iconId;
								item.altIconId = potion.altIconId;
							} else {
								item = new Potion(itemId, (short)0, false);
								item.quality = quality;
								Potion.potionList.add(item);
							}
						} else if(itemKind == 2) {
							item.type = (byte)3;
							GameItem template;
							if((template = ItemTemplate.getById(itemId)).equipped) {
								item.type = (byte)3;
								item.iconId = template.iconId;
								item.altIconId = template.altIconId;
							} else {
								item = new ItemTemplate((byte)3, itemId, (short)0);
								ItemTemplate.allItems.add(item);
							}
						} else if(itemKind == 0) {
							byte currency = packet.stream().readByte();
							int amount = packet.stream().readInt();
							item.type = (byte)5;
							item.name = MathUtil.formatNumber(amount);
							if(currency == 0) {
								item.iconId = 13;
							} else if(currency == 1) {
								item.iconId = 68;
							} else if(currency == 2) {
								item.iconId = 15;
							}
						} else if(itemKind == 3) {
							short quality = packet.stream().readShort();
							PotionItem cached;
							if((cached = (PotionItem)GameItem.cacheC.get((new StringBuffer()).append(itemId).toString())) != null) {
								item.type = (byte)6;
								item.quality = quality;
								item.iconId = cached.iconId;
								item.altIconId = cached.altIconId;
							}
						}
					}

					// Only above version 8 does each record end with a byte stored in hitRate; at
					// exactly 8 neither this byte nor the paging bytes are present.
					if(GameMidlet.clientVersion > 8) {
						item.hitRate = packet.stream().readByte();
						if(item.hitRate == 0) {
							++zeroExpireCount;
						}
					}

					new StringBuffer(String.valueOf(i)).append("  it.expire = ").append(item.hitRate).append("  ").append(limit);
					items.add(item);
				}

				boolean hasMore = false;
				// Example: limit 5 with two zero bytes gives 2 < 5, so hasMore is true; with five
				// or more zero bytes it stays false.
				if(zeroExpireCount < limit) {
					hasMore = true;
				}

				byte pageIndex = 0;
				byte pageCount = 0;
				if(GameMidlet.clientVersion > 8) {
					pageIndex = packet.stream().readByte();
					pageCount = packet.stream().readByte();
				}

				GameScreen.itemGrid.setItems(items, hasMore, pageIndex, pageCount);
			} else if(mode == 1) {
				GameScreen.clearOverlayIfIdle();
			} else if(mode == 3) {
				// Mode 3 sets hitRate to 0 on the grid item at resetIndex and changes paging only
				// when limit is positive.
				GameScreen.clearOverlayIfIdle();
				byte resetIndex = packet.stream().readByte();
				byte pageIndex = packet.stream().readByte();
				byte pageCount = packet.stream().readByte();

				GameItem gridItem;
				for(int i = 0; i < ItemGridWindow.itemList.size(); ++i) {
					if((gridItem = (GameItem)ItemGridWindow.itemList.get(i)) != null && i == resetIndex) {
						gridItem.hitRate = 0;
					}
				}

				if(limit > 0) {
					GameScreen.itemGrid.setPaging(true, pageIndex, pageCount);
				}
			}

			// Any non-zero lockFlag locks the grid; the limit is passed along either way.
			boolean locked = true;
			if(lockFlag == 0) {
				locked = false;
			}

			GameScreen.itemGrid.setLocked(locked, limit);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Загружает описание зелья или список зелий для экрана магазина либо возвращает к нему. */
	public static void handleWorldUpdate(Packet packet) {
		try {
			short potionId = 0;
			byte mode;
			// Mode 0 loads one potion detail; only detailType 0 carries a body, otherwise potionId
			// stays -1 and setDetail receives a null potion.
			if((mode = packet.stream().readByte()) == 0) {
				byte detailType = packet.stream().readByte();
				ItemStack[] stacks = null;
				EffectDef[] effects = null;
				ItemStack[] bonuses = null;
				potionId = -1;
				Potion potion = null;
				if(detailType == 0) {
					potionId = packet.stream().readShort();
					byte size;
					// Each block starts with a signed byte count: stacks are a byte type and a
					// short value, effects three shorts, bonuses a byte type, a byte kind and a
					// short value.
					stacks = new ItemStack[size = packet.stream().readByte()];

					for(int i = 0; i < size; ++i) {
						byte stackType = packet.stream().readByte();
						short stackValue = packet.stream().readShort();
						stacks[i] = new ItemStack((short)stackType, stackValue);
					}

					effects = new EffectDef[size = packet.stream().readByte()];

					for(int i = 0; i < size; ++i) {
						short first = packet.stream().readShort();
						short second = packet.stream().readShort();
						short third = packet.stream().readShort();
						effects[i] = new EffectDef(first, second, third);
					}

					bonuses = new ItemStack[size = packet.stream().readByte()];

					for(int i = 0; i < size; ++i) {
						byte bonusType = packet.stream().readByte();
						byte bonusKind = packet.stream().readByte();
						short bonusValue = packet.stream().readShort();
						bonuses[i] = new ItemStack(bonusType, (short)bonusKind, bonusValue);
					}
				}

				if(potionId >= 0) {
					GameItem template;
					// An equipped template yields a Potion filled from the template's fields plus
					// a full description; otherwise a Potion is built from the id and registered
					// in Potion.potionList. In this mode the attack count is fixed at 1.
					if((template = Potion.getPotion(potionId)).equipped) {
						potion = new Potion((byte)4, potionId, (short)0);
						potion.setProperties(template.iconId, template.name, template.enchant, template.effectText, template.description, template.slotType, template.amount, template.minValue, template.cooldown, template.altIconId);
						potion.setAttackInfo((short)1, template.attackMin, template.attackMax, template.weight, (byte)0, "");
						potion.setInfoTables(stacks, effects, bonuses);
						potion.addFullDescription(template.description, stacks, effects, bonuses);
					} else {
						potion = new Potion(potionId, (short)0, false);
						potion.setAttackInfo((short)1, template.attackMin, template.attackMax, template.weight, (byte)0, "");
						potion.setInfoTables(stacks, effects, bonuses);
						Potion.potionList.add(potion);
					}
				}

				// The detail is shown only while the shop screen is current with visibleFlag 8;
				// otherwise it is dropped, though a Potion registered above stays in potionList.
				if(GameScreen.currentScene == GameScreen.shopScreen && ((GameScreen2)GameScreen.shopScreen.content).visibleFlag == 8) {
					GameScreen.shopScreen.content.setDetail(detailType, potion);
				}
			} else if(mode == 1) {
				// Mode 1 reads a header template, then a byte count of potion records, each
				// holding the three blocks above followed by a short attack count.
				ItemTemplate header = readItemTemplate(packet, false, false, false);
				ObjectList potions = new ObjectList();
				byte potionCount = packet.stream().readByte();

				for(int i = 0; i < potionCount; ++i) {
					ItemStack[] stacks = null;
					EffectDef[] effects = null;
					ItemStack[] bonuses = null;
					short id = packet.stream().readShort();
					byte size;
					stacks = new ItemStack[size = packet.stream().readByte()];

					for(int j = 0; j < size; ++j) {
						byte stackType = packet.stream().readByte();
						short stackValue = packet.stream().readShort();
						stacks[j] = new ItemStack((short)stackType, stackValue);
					}

					effects = new EffectDef[size = packet.stream().readByte()];

					for(int j = 0; j < size; ++j) {
						short first = packet.stream().readShort();
						short second = packet.stream().readShort();
						short third = packet.stream().readShort();
						effects[j] = new EffectDef(first, second, third);
					}

					bonuses = new ItemStack[size = packet.stream().readByte()];

					for(int j = 0; j < size; ++j) {
						byte bonusType = packet.stream().readByte();
						byte bonusKind = packet.stream().readByte();
						short bonusValue = packet.stream().readShort();
						bonuses[j] = new ItemStack(bonusType, (short)bonusKind, bonusValue);
					}

					short attackCount = packet.stream().readShort();
					GameItem template;
					Potion potion;
					if((template = Potion.getPotion(id)).equipped) {
						potion = new Potion((byte)4, id, (short)0);
						potion.setProperties(template.iconId, template.name, template.enchant, template.effectText, template.description, template.slotType, template.amount, template.minValue, template.cooldown, template.altIconId);
						potion.setAttackInfo(attackCount, template.attackMin, template.attackMax, template.weight, (byte)0, "");
						potion.setInfoTables(stacks, effects, bonuses);
						potion.addFullDescription(template.description, stacks, effects, bonuses);
					} else {
						potion = new Potion(id, (short)0, false);
						potion.setAttackInfo(attackCount, template.attackMin, template.attackMax, template.weight, (byte)0, "");
						potion.setInfoTables(stacks, effects, bonuses);
						Potion.potionList.add(potion);
					}

					potions.add(potion);
				}

				// The list is shown only while the shop screen is current with visibleFlag 9.
				if(GameScreen.currentScene == GameScreen.shopScreen && ((GameScreen2)GameScreen.shopScreen.content).visibleFlag == 9) {
					GameScreen.shopScreen.content.setData(header, potions);
				}
			} else if(mode == 2) {
				// Mode 2 reads nothing more: it rebuilds the shop screen list from
				// GameScreen.tempList, resets focus to 0, restores the pending selection and sets
				// camera mode 1 before refreshing.
				ObjectList list = new ObjectList((byte)0);
				GameScreen.tempList.refresh();
				list.add(GameScreen.tempList);
				GameScreen.shopScreen.setList(list);
				GameScreen.shopScreen.focusIndex = 0;
				GameScreen.shopScreen.setTarget(GameScreen.pendingSelection);
				Camera.setMode((byte)1);
				GameScreen.shopScreen.refresh();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calls GameMidlet.instance.release and prints any exception instead of passing it on.
	 */
	public static void releaseResources() {
		try {
			GameMidlet.instance.release();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Calls GameScreen.clearOverlayIfIdle and prints any exception instead of passing it on.
	 */
	public static void resetState() {
		try {
			GameScreen.clearOverlayIfIdle();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Накладывает или снимает статус сущности либо загружает данные анимации. */
	public static void handleEntityStatus(Packet packet) {
		try {
			byte mode;
			// Mode 0 applies and mode 2 removes a status, and both read the entity type before the
			// id, the reverse of handleEntityPayload; mode 1 hands the rest of the packet to 下载数据.
			if((mode = packet.stream().readByte()) == 0) {
				try {
					byte entityType = packet.stream().readByte();
					int entityId = packet.stream().readInt();
					Entity entity;
					if((entity = Entity.findEntity(entityId, entityType)) != null) {
						short statusId = packet.stream().readShort();
						// The int duration is widened to long; the level is a signed byte.
						long duration = packet.stream().readInt();
						int level = packet.stream().readByte();
						entity.applyStatus(statusId, duration, level);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(mode == 1) {
				下载数据(packet);
			} else if(mode == 2) {
				try {
					byte entityType = packet.stream().readByte();
					int entityId = packet.stream().readInt();
					Entity entity;
					if((entity = Entity.findEntity(entityId, entityType)) != null) {
						short statusId = packet.stream().readShort();
						entity.removeStatus(statusId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void 下载数据(Packet packet) {
		try {
			// The id is read unsigned, 0 to 255, and its decimal text is the key for the
			// Reader.cache lookup below.
			short animationId = (short)packet.stream().readUnsignedByte();
			byte[] data = null;

			int length;
			length = packet.stream().readShort();
			// A length of zero or less leaves data null and reads no bytes.
			if(length > 0) {
				data = new byte[length];
				packet.stream().read(data);
			}

			rankPoints target;
			// Only a cached entry not yet loaded is filled; setting loaded makes later packets for
			// the same id skip the copy, though their bytes are still consumed.
			if((target = (rankPoints)Reader.cache.get((new StringBuffer()).append(animationId).toString())) != null && !target.loaded) {
				Reader reader;
				(reader = new Reader()).load(data);
				target.offsetX = reader.offsetX;
				target.offsetY = reader.offsetY;
				target.delay = reader.delay;
				target.flags = reader.flags;
				target.frameHeight = reader.frameHeight;
				target.count = reader.count;
				target.frameWidth = reader.frameWidth;
				target.loaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static short unsetValue;
	public static byte updateFlag;
	public static byte removeFlag;
	private static byte mapFlag;
	private static byte loginFlag;

	/**
	 * handleBuffUpdate compares actions against mapFlag and loginFlag, so this must run before
	 * buff actions 1 and 2 can be recognized.
	 */
	public static void cinitclone() {
	unsetValue = -1;
	updateFlag = (byte)1;
	removeFlag = (byte)2;
	mapFlag = (byte)1;
	loginFlag = (byte)2;
	}

	/**
	 * Zeroes every flag; afterwards mapFlag and loginFlag equal 0, so handleBuffUpdate acts only
	 * on action 0, through its first branch.
	 */
	public static void clears() {
	unsetValue = (short)0;
	updateFlag = (byte)0;
	removeFlag = (byte)0;
	mapFlag = (byte)0;
	loginFlag = (byte)0;
	}
	}
