/*
 * Decodes server packets into client objects and state changes. It handles item units, buffs,
 * floating combat numbers, stat-change text, player bounds, a character list, quest lists and
 * per-unit fields. Each handler reads fields from packet.stream() in a fixed order, so every read
 * must match the wire layout exactly, because one misplaced read shifts all later fields. Results
 * go into shared statics such as EffectSpawner.player, EffectSpawner.actorList, Hero.shops,
 * ItemTemplate.allItems and Potion.potionList. Quest parsing flows from updateQuests into
 * readQuest, readActiveQuest or readCompletedQuest, and active quests also use readQuestRewards.
 */
package unnamed;

import main.GameMidlet;

public final class PacketHandler2 extends HudPanel {
	/**
	 * Subtracted from GameScreen2.listWidth when quest titles are wrapped, so a list width of 160
	 * gives a wrap width of 145.
	 */
	private int margin = 15;
	public static byte ackType;
	
	public static byte actionFlag;

	/**
	 * Builds one item from the stream, or returns null when the template id is negative or a read
	 * fails. getCoords selects the header layout: template id and x/y, or instance id and template
	 * id. parseImages adds a comma-separated icon string. hasRequiredLevels adds a details string,
	 * which is read only when GameMidlet.version is above 6.
	 */
	private static ItemTemplate readUnit(Packet packet, boolean getCoords, boolean parseImages, boolean hasRequiredLevels) {
		ItemTemplate unit = null;

		try {
			short id = -1;
			int x = 0;
			int y = 0;
			int slotLevel = 0;
			byte slot = 0;
			short templateId;

			if (getCoords) {
				templateId = packet.stream().readShort();
				x = packet.stream().readInt();
				y = packet.stream().readInt();
			} else {
				id = packet.stream().readShort();
				templateId = packet.stream().readShort();
			}

			// A negative template id means no further item fields follow, so nothing more is read
			// and unit stays null.
			if (templateId >= 0) {
				// The count is a signed byte, so a value of 128 or more reads as negative.
				// Allocating the array then throws, and the outer catch leaves unit null.
				int count = packet.stream().readByte();
				ItemStack[] tables = new ItemStack[count];

				for (int i = 0; i < count; i++) {
					byte type = packet.stream().readByte();
					short info = packet.stream().readShort();

					// The plain table entries carry only a type byte, widened to short, and a
					// short info value.
					tables[i] = new ItemStack((short) type, info);
				}
				
				count = packet.stream().readByte();
				EffectDef[] effects = new EffectDef[count];
				
				for (int i = 0; i < count; i++) {
					short t = packet.stream().readShort();
					short c = packet.stream().readShort();
					short o = packet.stream().readShort();
					effects[i] = new EffectDef(t, c, o);
				}
				
				count = packet.stream().readByte();
				ItemStack[] extra_tables = new ItemStack[count];

				for (int i = 0; i < count; i++) {
					byte type = packet.stream().readByte();
					byte stage = packet.stream().readByte();
					short info = packet.stream().readShort();

					// The extra table entries add a stage byte, so they use the three-argument
					// ItemStack form.
					extra_tables[i] = new ItemStack(type, (short) stage, info);
				}

				byte number;
				byte type;
				byte subType;
				

				// The trailer also differs by layout. The instance-id form carries an int
				// slotLevel and a trailing slot byte that the coordinate form lacks.
				if (getCoords) {
					number = packet.stream().readByte();
					type = packet.stream().readByte();
					subType = packet.stream().readByte();
				} else {
					number = packet.stream().readByte();
					slotLevel = packet.stream().readInt();
					type = packet.stream().readByte();
			    	subType = packet.stream().readByte();
					slot = packet.stream().readByte();
				}

				short[] images = null;

				if (parseImages) {
					// icons
					String data = packet.stream().readUTF();
					// Empty pieces, for example from "3,,5", are skipped and leave 0 in their slot
					// of images, so the array length always equals the piece count.
					String[] parts = MathUtil.split(data, ",", 0);
					images = new short[parts.length];

					for (int i = 0; i < parts.length; i++) {
						String s = parts[i];
						
						if (!s.equals("")) {
							images[i] = Short.parseShort(s);
						}
					}
				}

				String details = "";
				
				if (hasRequiredLevels) {
					try {
						// The details string is read only when hasRequiredLevels is set and the
						// version is above 6. A read failure is swallowed and leaves details as
						// "".
						if (GameMidlet.version > 6) details = packet.stream().readUTF();
					} catch (Exception e) {}
				}

				GameItem t = null;

				t = ItemTemplate.getById(templateId);

				// When the cached template's equipped flag is set, its display fields are copied
				// through create and a short description is built. Otherwise a bare item is
				// registered in ItemTemplate.allItems without those fields.
				if (t.equipped) {
					unit = new ItemTemplate((byte) 3, templateId, id);
					unit.create(t.iconId, t.name, t.description, t.number, t.enchant, t.rank, t.slotLevel, t.power, t.subType);
					unit.setExtra(x, y, slotLevel, number, (short) type, (short) subType, slot, details);
					unit.setInfoTables(tables, effects, extra_tables);
					unit.addShortDescription(tables, effects, extra_tables);
				} else {
					unit = new ItemTemplate((byte) 3, templateId, id);
					unit.setExtra(x, y, slotLevel, number, (short) type, (short) subType, slot, details);
					unit.setInfoTables(tables, effects, extra_tables);
					ItemTemplate.allItems.add(unit);
				}

				if (parseImages) {
					// An icon list is applied only when it has at least six entries. A shorter
					// list is parsed but discarded.
					if (images.length >= 6) {
						unit.iconsArray = images;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return unit;
	}

	/**
	 * Action 0 decodes a new status effect, with x and y of -1, and hands it to
	 * EffectSpawner.applyBuff. Action 1 looks up an existing Target2, optionally re-parents it,
	 * and marks it active. Other action values do nothing.
	 */
	public static void applyStatusUpdate(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			
			if (action == 0) {
				short id = packet.stream().readShort();
				Target2 buff = readStatusEffect(packet, id, -1, -1, true);
				
				EffectSpawner.applyBuff(buff);
			} else if (action == 1) {
				short id = packet.stream().readShort();
				byte type = packet.stream().readByte();
				int ownerId = packet.stream().readInt();
				// The type byte is converted with GameItem.toNetType before lookup, and the found
				// entity is cast to Target2.
				Target2 buff = (Target2) Entity.find(id, GameItem.toNetType(type));
				
				if (buff == null) return;
				
				// An owner id of -1 keeps the current owner. If any other id matches no kind-0
				// entity, the method returns and the effect stays inactive.
				if (ownerId != -1) {
					Entity owner = Entity.find(ownerId, (byte) 0);
					
					if (owner == null) return;
					
					buff.owner = owner;
					buff.updateOwner();
				}
				
				buff.active = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * The source byte n selects how name and icon are resolved. Value 3 uses GameItem.cacheC (type
	 * 6), 0 uses the raw number as the name (type 5), 1 uses a potion (type 4), and 2 uses an item
	 * template (type 3). Any other n yields type 0 with an empty name. Exceptions are swallowed
	 * silently and the method returns null.
	 */
	private static Target2 readStatusEffect(Packet packet, short id, int x, int y, boolean readOwner) {
		Target2 temp = null;

		try {
			byte n = packet.stream().readByte();
			short t = packet.stream().readShort();
			
			int type = 0;
			byte rank = 0;
			String name = "";
			short icon = 0;
			byte typeId = -1;
			short altIcon = 0;
			
            GameItem buff = null;
            
            if (n == 3) {
				// cacheC is keyed by the id's decimal string, so id 42 is looked up as "42".
				buff = (PotionItem) GameItem.cacheC.get(t + "");
				
				if (buff != null) {
					type = 6;
					name = buff.name;
					icon = buff.iconId;
					altIcon = buff.altIconId;
				}
			} else if (n == 0) {
				type = 5;
				name = t + "";
				
				// For numeric effects, an extra byte picks the icon. Values 0, 1 and 2 map to
				// three fixed icons, and any other value leaves the icon at 0.
				byte i = packet.stream().readByte();
				
				if (i == 0) icon = 69;
				else if (i == 1) icon = 68;
				else if (i == 2) icon = 209;
			} else if (n == 1) {
				buff = Potion.getPotion(t);
				
				if (buff.equipped) {
					type = 4;
					name = buff.name;
					icon = buff.iconId;
					altIcon = buff.altIconId;
				} else {
					// When the potion's equipped flag is not set, a placeholder potion is queued
					// in Potion.potionList. The effect keeps type 4's default of 0, so it gets an
					// empty name and icon.
					Potion allItems = new Potion(t, (short) 0, false);
                    Potion.potionList.add(allItems);
				}
			} else if (n == 2) {
				buff = ItemTemplate.getById(t);

				if (buff.equipped) {
					type = 3;
					name = buff.name;
					icon = buff.iconId;
					rank = buff.slotLevel;
					typeId = buff.subType;
					altIcon = buff.altIconId;
				} else {
					ItemTemplate allItems = new ItemTemplate((byte) 3, t, (short) 0);
                    ItemTemplate.allItems.add(allItems);
				}

				// The template's slotLevel is remapped to a rank: 2 becomes 0, 5 becomes 1, 3
				// becomes 2, and anything else becomes -1. For example, slotLevel 5 yields rank 1.
				// A template whose equipped flag is not set keeps rank 0 from the default, which
				// maps to -1.
				if (rank == 2) {
					rank = 0;
				} else if (rank == 5) {
					rank = 1;
				} else if (rank == 3) {
					rank = 2;
				} else {
					rank = -1;
				}
			}

			int equipX = 0;
			int equipY = 0;

			// The start position comes from the accessory entity identified by (accessoryId, i).
			// If none exists, it falls back to the kind-0 entity id1. If neither is found, the
			// position stays at 0,0.
			if (readOwner) {
				int id1 = packet.stream().readInt();
				byte i = packet.stream().readByte();
				int accessoryId = packet.stream().readInt();
				Entity acc = Entity.find(accessoryId, i);

				if (acc == null) {
					acc = Entity.find(id1, (byte) 0);
					
					if (acc != null) {
						equipX = acc.screenX;
						equipY = acc.screenY;
					}
				} else {
					equipX = acc.screenX;
					equipY = acc.screenY;
					
                    // An accessory of entity type 7 in state 9 also plays animation 2 when the
                    // effect appears.
                    if (i == 7 && acc.stateId == 9) {
						acc.triggerAnim(2);
					}
				}
			}

			temp = new Target2((byte) type, id, name, equipX, equipY, x, y, icon, typeId, rank, altIcon);
		} catch (Exception ex) {

		}

		return temp;
	}

	/**
	 * Every field, including oldValue and the entity key, is read before the null check. A missing
	 * entity therefore still consumes the whole record.
	 */
	public static void showFloatingValue(Packet packet) {
		try {
			byte type = packet.stream().readByte();
			int value = packet.stream().readInt();
			int oldValue = packet.stream().readInt();
			int id = packet.stream().readInt();
			byte entityType = packet.stream().readByte();
			Entity entity = Entity.find(id, entityType);

			if (entity == null) return;

			// Default color 3 is used for non-negative values, and type 1 uses 2. Negative values
			// of type 0 use 1, or 5 when the entity is flagged.
			int color = 3;

			if (type == 1) color = 2;

			String text;

			// Zero and positive values get an explicit sign, so 25 shows "+25" and 0 shows "+0".
			// Negative values such as -12 already carry their minus sign.
			if (value >= 0) {
				text = "+" + value;
			} else {
				text = value + "";

				if (type == 0) {
					color = 1;
					
					if (entity.flagged) {
						color = 5;
					}
				}

				// Only negative values play animation 3 on the entity.
				entity.triggerAnim(3);
			}

			// The text is placed half the sprite height above the entity's screen y. For example,
			// screenY 200 with spriteHeight 40 gives y 180.
			EffectSpawner.showMessage(text, entity.screenX, entity.screenY - entity.spriteHeight / 2, (byte) color);
			
			// applyEffect runs after the text is shown, and it receives the type and the previous
			// value read from the packet.
			entity.applyEffect(type, oldValue);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void showStatChange(Packet packet) {
		try {
			byte action = packet.stream().readByte();

			// Action 0 turns the player with the target coordinates and mode, then shows a signed
			// percentage. Action 1 turns the player using one short and spawns effect 154 on the
			// player.
			if (action == 0) {
                byte change = packet.stream().readByte();
                byte decimal = packet.stream().readByte();
				
				short targetX = packet.stream().readShort();
				short targetY = packet.stream().readShort();
				byte mode = packet.stream().readByte();
				EffectSpawner.player.setDirection(targetX, targetY, mode);

				String extra = Hero.formatTenths(decimal);
				// The text is the whole part followed by the formatted tenths. For example, change
				// 3 gives "+3" plus the tenths text plus "%".
				String text = (change >= 0 ? "+" : "") + change + extra + "%";

				// A change of 0 with negative tenths would otherwise print "+0", so the sign is
				// rebuilt as "-0".
				if (change == 0 && decimal < 0) {
					text = "-0" + extra + "%";
				}

				EffectSpawner.gui.showText(text);
			} else if (action == 1) {
				short playerId = packet.stream().readShort();
				// The single short is passed as the first setDirection argument, with the second
				// argument and the mode both set to 0.
				EffectSpawner.player.setDirection(playerId, (short) 0, (byte) 0);

				int x = EffectSpawner.player.screenX;
				int y = EffectSpawner.player.screenY;

                EffectSpawner.spawnEffectOn(154, x, y, EffectSpawner.player, 0, 1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void setPlayerBounds(Packet packet) {
		try {
            // All four ints are read before the null check, so the stream stays aligned even when
            // there is no player.
            int startX = packet.stream().readInt();
            int startY = packet.stream().readInt();
            int endX = packet.stream().readInt();
            int endY = packet.stream().readInt();
			
			if (EffectSpawner.player == null) return;
			
			EffectSpawner.player.boundLeft = startX;
			EffectSpawner.player.boundTop = startY;
			EffectSpawner.player.boundRight = endX;
			EffectSpawner.player.boundBottom = endY;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void loadItemList(Packet packet) {
		try {
			// The list is cleared before reading, so it holds only this packet's entries. A failed
			// read leaves it partly filled.
			ObjectList2.items.clear();

			byte count = packet.stream().readByte();

			for (int i = 0; i < count; i++) {
				int id = packet.stream().readInt();
				String name = packet.stream().readUTF();
                byte type = packet.stream().readByte();
				
				// Each entry becomes a Character with the given id, name and type, and the
				// remaining constructor values are fixed at 0.
				Entity item = new Character(id, name, type, (byte) 0, 0, 0);
				
				short buff = packet.stream().readShort();
				short buff1 = packet.stream().readShort();
				short buff2 = packet.stream().readShort();
				
				// Java evaluates arguments left to right, so the three inline readShort calls take
				// the fourth to sixth shorts. The placement order is therefore first, fourth,
				// fifth, sixth, third, second.
				item.setPlacement(buff, packet.stream().readShort(), packet.stream().readShort(), packet.stream().readShort(), buff2, buff1);
				
                ObjectList2.items.addItem(item);
			}

			// The dialog panel is reset once after the whole list is loaded.
			GameScreen.dialogPanel.reset();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Action 1 rebuilds Hero.shops from three counted sections: available, active and completed
	 * quests. Action 5 marks a quest finished, and action 6 rewrites a quest's text. Every action,
	 * including unknown ones, ends by refreshing each actor in EffectSpawner.actorList.
	 */
	public final void updateQuests(Packet packet) {
	    try {
	        ObjectList quests = new ObjectList((byte) 0);
	        byte action = packet.stream().readByte();
	        
	        if (action == 1) {
	            short n = packet.stream().readShort();
	            
	            for (int i = 0; i < n; i++) {
	                MenuEntry quest = readQuest(packet);
	                
	                // Receiving any available quest of type 10 or 21 resets Hero.hintShown.
	                if (quest.type == 10 || quest.type == 21) {
	                    Hero.hintShown = false;
	                }
	                
	                quests.add(quest);
	            }
	            
	            short s = packet.stream().readShort();
	            
	            for (int i = 0; i < s; i++) {
	                quests.add(readActiveQuest(packet));
	            }
	            
	            short f = packet.stream().readShort();
	            
	            for (int i = 0; i < f; i++) {
                    quests.add(readCompletedQuest(packet));
                }

	            // The new list replaces Hero.shops only after all three sections parse. If a read
	            // throws, the earlier list is kept.
	            Hero.shops = quests;
	            
	            GameScreen.questPanel.refresh();
	            GameScreen.clearOverlayIfIdle();
	        } else if (action == 5) {
	            short questId = packet.stream().readShort();
	            MenuEntry shop = MenuEntry.findById(questId);
	            
	            // The entry is changed only when its type equals the requested id. It is then
	            // marked state 2 and its value is reset to baseValue.
	            if (shop != null && shop.type == questId) {
	                shop.state = 2;
	                
	                if (shop.value != shop.baseValue) {
	                    shop.value = shop.baseValue;
	                }
	            }
	        } else if (action == 6) {
	            short questId = packet.stream().readShort();
	            MenuEntry shop = MenuEntry.findById(questId);
	            
	            if (shop != null) {
	                shop.text = packet.stream().readUTF();
	                shop.playerName = packet.stream().readUTF();
	                
	                // Compact entries append the player name and a level line. If TileMap.strings
	                // has no entry at stringIndex, only the name line is appended. Non-compact
	                // entries append labels and the level, and on failure their text is left
	                // unchanged.
	                if (shop.compact) {
	                    try {
	                        shop.text = shop.text + Labels.playerNameLabel + ": " + shop.playerName + "\n" + Labels.levelLabel + " " + TileMap.strings[shop.stringIndex];
	                    } catch (Exception e) {
                            shop.text = shop.text + Labels.playerNameLabel + ": " + shop.playerName;
	                    }
	                } else {
	                    try {
	                        shop.text = shop.text + Labels.playerNameLabel + " " + Labels.levelLabel + " " + TileMap.strings[shop.stringIndex];
	                    } catch (Exception e) {}
	                }
	                
	                if (shop.subItems.size() > 0) {
                        shop.text = new StringBuffer().append(shop.text).append("\n").append(Labels.extraLabel).toString();
                    }
	                
	                if (shop.text != null) {
	                    // Text is wrapped to the detail width minus 4, the same width the quest
	                    // readers use.
	                    shop.textLines = Font.defaultFont.wrap(shop.text, GameScreen2.detailWidth - 4);
	                }
	            }
	        }
	        
	        for (int i = 0; i < EffectSpawner.actorList.size(); i++) {
	            Entity other = (Entity) EffectSpawner.actorList.get(i);
	            other.refresh();
	        }
	        
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
    }
	
	/**
	 * Reads an available quest: id, title, kind, value, subtitle, level index and name. It then
	 * builds display text and sets state 0. A failure after construction returns a partly filled
	 * entry.
	 */
	private MenuEntry readQuest(Packet packet) {
        MenuEntry shop = null;

        try {
            short questId = packet.stream().readShort();
            shop = new MenuEntry(questId);
            shop.title = packet.stream().readUTF();
            shop.kind = packet.stream().readByte();
            shop.value = packet.stream().readInt();
            shop.subtitle = packet.stream().readUTF();
            short percent = packet.stream().readShort();
            shop.stringIndex = percent;
            shop.playerName = packet.stream().readUTF();
            // Values below 100000000 count as compact. For example, 99999999 is compact and
            // 100000000 is not.
            shop.compact = shop.value < 100000000;
            
            if (shop.compact) {
                try {
                    shop.text = Labels.shopNameLabel + ": " + shop.playerName + "\n" + Labels.levelLabel + " " + TileMap.strings[percent];
                } catch (Exception e) {
                    shop.text = Labels.shopNameLabel + ": " + shop.playerName;
                }
            } else {
                try {
                    // In the non-compact case, an out-of-range level index leaves shop.text unset,
                    // so the null check below skips wrapping.
                    shop.text = Labels.shopNameLabel + " " + Labels.levelLabel + " " + TileMap.strings[percent];
                } catch (Exception e) {

                }
            }
            
            shop.details = "";
            shop.expireTime = "";
            shop.lines = HudPanel.fontFor(shop.fontType, 2).wrap(shop.title, GameScreen2.listWidth - margin);
            shop.init();
            
            if (shop.text != null) {
                shop.textLines = Font.defaultFont.wrap(shop.text, GameScreen2.detailWidth - 4);
            }
            
            shop.state = 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return shop;
    }
	
    /**
     * type controls which sections are read. Below 2 reads gold, experience, a third amount and a
     * potion list. 0 or 2 and above reads an item-template list. Type 0 reads both, 1 only the
     * first and 2 only the second.
     */
    private static ObjectList readQuestRewards(Packet packet, int type) {
        ObjectList rewards = new ObjectList();
        
        try {
            if (type < 2) {
                int gold = packet.stream().readInt();
                
                // Zero amounts add no entry. Each nonzero amount becomes a synthetic item with a
                // negative id (-1, -2 or -3) and its own icon and slotLevel.
                if (gold != 0) {
                    GameItem goldStack = new GameItem((byte) 5, (short) -1, (short) 0);
                    goldStack.slotLevel = 2;
                    goldStack.iconId = 76;
                    goldStack.hidden = true;
                    goldStack.name = MathUtil.toText(gold);
                    rewards.add(goldStack);
                }
                
                short exp = packet.stream().readShort();
                
                if (exp != 0) {
                    GameItem expStack = new GameItem((byte) 5, (short) -2, (short) 0);
                    expStack.slotLevel = 5;
                    expStack.iconId = 13;
                    expStack.name = MathUtil.toText(exp);
                    rewards.add(expStack);
                }
                
                short t = packet.stream().readShort();
                
                if (t != 0) {
                    GameItem tStack = new GameItem((byte) 5, (short) -3, (short) 0);
                    tStack.slotLevel = 1;
                    tStack.iconId = 15;
                    tStack.name = MathUtil.toText(t);
                    rewards.add(tStack);
                }
                
                byte p = packet.stream().readByte();
                
                for (int i = 0; i < p; i++) {
                    short id = packet.stream().readShort();
                    short amount = packet.stream().readShort();
                    GameItem publicItem = Potion.getPotion(id);
                    
                    Potion item;
                    
                    // A potion whose template has the equipped flag set is copied with full
                    // details. Otherwise a placeholder carrying only the amount and stats is
                    // registered in Potion.potionList.
                    if (publicItem.equipped) {
                        item = new Potion((byte) 4, id, (short) 0);
                        item.configure(publicItem.iconId, publicItem.name, publicItem.enchant, publicItem.category, publicItem.description, publicItem.quality, publicItem.amount, publicItem.minValue, publicItem.cooldown, publicItem.altIconId);
                        item.setDetails(amount, publicItem.attackMin, publicItem.attackMax, publicItem.weight, (byte) 0, "");
                        item.addFullDescription(publicItem.description, null, null, null);
                    } else {
                        item = new Potion(id, (short) 0, false);
                        item.setDetails(amount, publicItem.attackMin, publicItem.attackMax, publicItem.weight, (byte) 0, "");
                        item.setInfoTables(null, null, null);
                        Potion.potionList.add(item);
                    }
                    
                    rewards.add(item);
                }
            }
            
            if (type == 0 || type >= 2) {
                byte s = packet.stream().readByte();
                
                for (int i = 0; i < s; i++) {
                    short sid = packet.stream().readShort();
                    GameItem acc = ItemTemplate.getById(sid);
                    
                    ItemTemplate accITem;
                    
                    // Rewarded items are copied from their template when its equipped flag is set.
                    // Otherwise a bare placeholder is registered in ItemTemplate.allItems.
                    if (acc.equipped) {
                        accITem = new ItemTemplate((byte) 3, sid, (short) 0);
                        accITem.create(acc.iconId, acc.name, acc.description, acc.number, acc.enchant, acc.rank, acc.slotLevel, acc.power, acc.subType);
                    } else {
                        accITem = new ItemTemplate((byte) 3, sid, (short) 0);
                        ItemTemplate.allItems.add(accITem);
                    }
                    
                    rewards.add(accITem);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        return rewards;
    }
    
    /**
     * Reads an active or finished quest, including its descriptions, base value, expiry, reward
     * lists and completion flag. It sets state 1 for active quests and 2 for finished ones.
     */
    private MenuEntry readActiveQuest(Packet packet) {
        MenuEntry quest = null;

        try {
            short questId = packet.stream().readShort();
            quest = new MenuEntry(questId);
            quest.title = packet.stream().readUTF();
            quest.kind = packet.stream().readByte();
            // One byte in this layout is read and discarded to keep the stream aligned.
            packet.stream().readByte();
            quest.value = packet.stream().readInt();
            quest.subtitle = packet.stream().readUTF();
            
            quest.text = "";
            quest.text = packet.stream().readUTF();
            quest.details = packet.stream().readUTF();
            quest.baseValue = packet.stream().readInt();
            quest.expireTime = packet.stream().readUTF();
            
            // The first list uses type 1, reading only gold, experience, the third amount and
            // potions. The second uses type 2, reading only item templates.
            quest.subItems = readQuestRewards(packet, 1);
            quest.extraItems = readQuestRewards(packet, 2);
            short playerLevel = packet.stream().readShort();
            quest.stringIndex = playerLevel;
            boolean finished = packet.stream().readBoolean();
            quest.playerName = packet.stream().readUTF();
            quest.compact = quest.value < 100000000;
            
            if (quest.compact) {
                try {
                    quest.text = quest.text + Labels.playerNameLabel + ": " + quest.playerName + "\n" + Labels.levelLabel + " " + TileMap.strings[playerLevel];
                } catch (Exception e) {
                    quest.text = quest.text + Labels.playerNameLabel + ": " + quest.playerName;
                }
            } else {
                try {
                    quest.text = quest.text + Labels.playerNameLabel + " " + Labels.levelLabel + " " + TileMap.strings[playerLevel];
                } catch (Exception e) {
                    
                }
            }
            
            // When there are rewards, the extra label is appended to the text.
            if (quest.subItems.size() > 0) {
                quest.text = quest.text + "\n" + Labels.extraLabel;
            }
            
            String title = quest.title;
            
            if (finished) {
                quest.state = 2;

                // A finished quest takes its base value, which can change compactness. The text
                // above was built from the earlier value.
                if (quest.value != quest.baseValue) quest.value = quest.baseValue;
            } else {
                quest.state = 1;
            }

            quest.lines = HudPanel.fontFor(quest.fontType, 2).wrap(title, GameScreen2.listWidth - margin);
            quest.init();

            if (quest.text != null) {
                quest.textLines = Font.defaultFont.wrap(quest.text, GameScreen2.detailWidth - 4);
            }

            // Compactness is recomputed after the base-value reset. For example, value 100000000
            // with baseValue 5 builds non-compact text but ends with compact set to true.
            quest.compact = quest.value < 100000000;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }

    /**
     * Completed quests carry only an id and a title. They get state -1 and empty text.
     */
    private MenuEntry readCompletedQuest(Packet packet) {
        MenuEntry quest = null;

        try {
            short questId = packet.stream().readShort();
            quest = new MenuEntry(questId);
            quest.title = packet.stream().readUTF();
            
            quest.lines = HudPanel.fontFor(quest.fontType, 2).wrap(quest.title, GameScreen2.listWidth - margin);
            quest.init();
            
            quest.state = -1;
            quest.text = "";
            
            if (quest.text != null)
                quest.textLines = Font.defaultFont.wrap(quest.text, GameScreen2.detailWidth - 4);
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return quest;
    }
	
	/**
	 * Action 0 applies the action type to every kind-0 actor whose id matches, not just the first
	 * one found. Actions 1 and 2 set the player's attack or defense bonus from a short.
	 */
	public static void updateUnitField(Packet packet) {
		try {
			byte action = packet.stream().readByte();
			
			if (action == 0) {
				int id = packet.stream().readInt();
				byte type = packet.stream().readByte();

				for (int i = 0; i < EffectSpawner.actorList.size(); i++) {
                    Entity s = (Entity) EffectSpawner.actorList.get(i);

					if (s.kind == 0) {
						if (s.id == id) {
							s.applyAction(type);
						}
					}
				}
			} else if (action == 1) {
				short st = packet.stream().readShort();
				EffectSpawner.player.attackBonus = st;
			} else if (action == 2) {
				short st = packet.stream().readShort();
				EffectSpawner.player.defenseBonus = st;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
