/*
 * Decodes server packets about the map: equipment records, ground drops, floating damage numbers,
 * status messages, view bounds, the stage list, the quest and menu list, and player stat changes.
 * Each handler reads fields from packet.stream() in a fixed order and writes them into shared
 * static state such as Effects.player, Effects.worldObjects, Config.questList, StageSelect.list
 * and the item registries. Every read must match the wire layout exactly, because one field too
 * many or too few shifts every later field. Handlers catch all exceptions and print them, so a
 * packet that fails partway leaves the changes already applied. handleMapUpdate and its three
 * entry readers are instance methods because the readers use pendingTimeout.
 */
package game2;

import game2.main.GameMidlet;

public final class MapEvents extends Hud {
	/**
	 * The shown code uses this only as a margin of 15 that the three entry readers subtract from
	 * ListMenu.innerWidth when they wrap a title.
	 */
	private int pendingTimeout = 15;
    public static byte lastKind;
    public static byte lastType;
    
    /**
     * Reads one equipment record. When p is true the layout starts with a template id and two
     * ints; otherwise it starts with an instance id and then a template id. Three counted lists
     * and some trailing stat bytes follow. p2 adds a comma-separated socket string and p3 adds a
     * text field. Returns null if the template id is negative or if reading fails before the item
     * is built.
     */
    static EquipItem readUnitData(Packet packet, boolean p, boolean p2, boolean p3) {
        EquipItem equipItem = null;
        try {
            // These defaults cover fields that one layout lacks: short1 stays -1 when p is true,
            // and int3 and byte1 stay 0 in that layout.
            short short1 = -1;
            int int1 = 0;
            int int2 = 0;
            int int3 = 0;
            byte byte1 = 0;

            short short2;
            if (p) {
                short2 = packet.stream().readShort();
                int1 = packet.stream().readInt();
                int2 = packet.stream().readInt();
            } else {
                short1 = packet.stream().readShort();
                short2 = packet.stream().readShort();
            }

            // A negative template id means the record ends here, so nothing more is read and the
            // method returns null.
            if (short2 >= 0) {
                // readByte is signed, so a negative count makes the array constructor throw; the
                // outer catch then returns null.
                Bonus[] array = new Bonus[packet.stream().readByte()];
                for (int n2 = 0; n2 < array.length; ++n2) {
                    byte byte2 = packet.stream().readByte();
                    short short3 = packet.stream().readShort();
                    array[n2] = new Bonus((short) byte2, short3);
                }

                Effect[] array2 = new Effect[packet.stream().readByte()];
                for (int n3 = 0; n3 < array2.length; ++n3) {
                    short short4 = packet.stream().readShort();
                    short short5 = packet.stream().readShort();
                    short short6 = packet.stream().readShort();
                    array2[n3] = new Effect(short4, short5, short6);
                }

                // Unlike the first list, entries in this second bonus list carry two bytes before
                // the short value.
                Bonus[] array3 = new Bonus[packet.stream().readByte()];
                for (int n4 = 0; n4 < array3.length; ++n4) {
                    byte byte3 = packet.stream().readByte();
                    byte byte4 = packet.stream().readByte();
                    short short7 = packet.stream().readShort();
                    array3[n4] = new Bonus(byte3, (short)byte4, short7);
                }

                byte byte5;
                byte byte6;
                byte byte7;
                
                // The p layout has three bytes here. The other layout reads a byte, int3, two
                // bytes and byte1, five fields in all.
                if (p) {
                    byte5 = packet.stream().readByte();
                    byte6 = packet.stream().readByte();
                    byte7 = packet.stream().readByte();
                } else {
                    byte5 = packet.stream().readByte();
                    int3 = packet.stream().readInt();
                    byte6 = packet.stream().readByte();
                    byte7 = packet.stream().readByte();
                    byte1 = packet.stream().readByte();
                }

                short[] sockets = null;
                if (p2) {
                    // A piece that is an empty string leaves its slot at 0. A non-numeric piece
                    // makes parseShort throw, and the outer catch then abandons the record while
                    // equipItem is still null.
                    String[] split = MathUtils.split(packet.stream().readUTF(), ",", 0);
                    sockets = new short[split.length];
                    for (int n8 = 0; n8 < split.length; ++n8) {
                        if (!split[n8].equals("")) {
                            sockets[n8] = Short.parseShort(split[n8]);
                        }
                    }
                }

                String utf = "";
                if (p3) {
                    try {
                        // The text is read only when GameMidlet.version is above 6. A failed read
                        // is swallowed and utf stays empty.
                        if (GameMidlet.version > 6) {
                            utf = packet.stream().readUTF();
                        }
                    } catch (Exception ex) {
                        // Ignore, fallback to empty string
                    }
                }

                // With a locked template, its display fields are copied into the new item and a
                // default description is built. Otherwise the item gets only stats and attachments
                // and is added to EquipItem.registry.
                InventoryItem template = EquipItem.findTemplate(short2);
                 if(template.locked) {
                                        equipItem = new EquipItem((byte) 3, short2, short1);
                        equipItem.setTemplate(template.templateId, template.name, template.description, template.requiredLevel, template.tint, template.equipSlot, template.slotIndex, template.charges, template.sourceType);
                        equipItem.setStats(int1, int2, int3, byte5, (short)byte6, (short)byte7, byte1, utf);
                        equipItem.setAttachments(array, array2, array3);
                        equipItem.addDefaultDescription(array, array2, array3);
                } else {                    equipItem = new EquipItem((byte) 3, short2, short1);
                    equipItem.setStats(int1, int2, int3, byte5, (short)byte6, (short)byte7, byte1, utf);
                    equipItem.setAttachments(array, array2, array3);
                    EquipItem.registry.add(equipItem);
                }

                // The check on p2 comes first, so the null sockets array is never read. Lists with
                // fewer than 6 entries are parsed but not attached.
                if (p2 && sockets.length >= 6) {
                    equipItem.gemSockets = sockets;
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return equipItem;
    }
    
    /**
     * Subtype 0 reads a drop id and then a full drop via readEntity, which reads its source
     * position, and adds the drop to Effects. Subtype 1 looks up an existing drop. An owner id of
     * -1 skips the pickup start. In every other case the owner mob must exist, or the method
     * returns before done is set.
     */
    public static void handleItemUpdate2(Packet packet) {
        try {
            byte readByte = packet.stream().readByte();
            if (readByte == 0) {
                Effects.addObject(readEntity(packet, packet.stream().readShort(), -1, -1, true));
            }
            else if (readByte == 1) {
                short index = packet.stream().readShort();
                byte readByte2 = packet.stream().readByte();
                int n = packet.stream().readInt();
                // The lookup result is cast to MapDrop, so a non-drop object throws
                // ClassCastException, which is caught below.
                final MapDrop effect2 = (MapDrop)Mob.findMob(index, InventoryItem.encodeType(readByte2));
                if (effect2 == null) {
                    return;
                }
                if (n != -1) {
                    final Mob mobById = Mob.findMob(n, (byte)0);
                    if (mobById == null) {
                        return;
                    }
                    effect2.owner = mobById;
                    effect2.start();
                }
                effect2.done = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Builds a MapDrop from a kind byte and a template id. Kind 3 gives display kind 6 from the
	 * potion icon cache, 0 gives 5, 1 gives potion kind 4, and 2 gives equipment kind 3. Any other
	 * kind keeps 0. Returns null on any read error.
	 */
	static MapDrop readEntity(final Packet packet, final short n2, final int n3, final int n4, final boolean b) {
        try {
        	final byte readByte = packet.stream().readByte();
        	final short short1 = packet.stream().readShort();
        	byte b2 = 0;
        	int n5 = 0;
        	int n6 = 0;
        	String name = "";
        	short n7 = 0;
        	short set = 0;
        	byte source = -1;
        	// Kind 3 reads nothing more here, and kind 0 reads one extra byte. The reads that
        	// follow depend on this.
        	if (readByte == 3) {
                final InventoryItem potionItem;
                if ((potionItem = (PotionItem) InventoryItem.iconCache.get(new StringBuffer().append(short1).toString())) != null) {
                    n6 = 6;
                    name = potionItem.name;
                    n7 = potionItem.templateId;
                    set = potionItem.secondaryTemplateId;
                }
            }
        	else if (readByte == 0) {
        		n6 = 5;
        		name = new StringBuffer().append(short1).toString();
        		final byte readByte2;
        		// The extra byte selects the icon: 0 gives 69, 1 gives 68 and 2 gives 209. Any
        		// other value leaves n7 at 0.
        		if ((readByte2 = packet.stream().readByte()) == 0) {
        			n7 = 69;
        		}
        		else if (readByte2 == 1) {
        			n7 = 68;
        		}
        		else if (readByte2 == 2) {
        			n7 = 209;
        		}
        	}
            else if (readByte == 1) {
                final InventoryItem potion;
                // For an unlocked template, a placeholder potion is registered and the drop keeps
                // display kind 0 with an empty name.
                if ((potion = Potion.getPotion(short1)).locked) {
                    n6 = 4;
                    name = potion.name;
                    n7 = potion.templateId;
                    set = potion.secondaryTemplateId;
                }
                else {
                	Potion.registry.add(new Potion(short1, (short)0, false));
                }
            }
        	else if (readByte == 2) {
        		final InventoryItem equipItem;
        		if ((equipItem = EquipItem.findTemplate(short1)).locked) {
        			n6 = 3;
        			name = equipItem.name;
        			n7 = equipItem.templateId;
        			b2 = equipItem.slotIndex;
        			source = equipItem.sourceType;
        			set = equipItem.secondaryTemplateId;
        		}
        		else {
        			EquipItem.registry.add(new EquipItem((byte)3, short1, (short)0));
                }
        		// Maps slotIndex to n5: 2 gives 0, 5 gives 1, 3 gives 2, and anything else gives
        		// -1. An unlocked template leaves b2 at 0, so n5 becomes -1. Kinds other than 2
        		// keep n5 at 0.
        		if (b2 == 2) {
            		n5 = 0;
        		}
        		else if (b2 == 5) {
            		n5 = 1;
        		}
        		else if (b2 == 3) {
            		n5 = 2;
        		}
        		else {
        			n5 = -1;
        		}
        	}
            int n8 = 0;
            int n9 = 0;
        	// The wire order here is a fallback id for a type-0 mob, a type byte, then a primary
        	// mob id. The position comes from the primary mob if it exists, otherwise from the
        	// fallback mob, otherwise it stays at (0,0).
        	if (b) {
        		final int int1 = packet.stream().readInt();
        		final byte byte2 = packet.stream().readByte();
        		final Mob mobById;
        		if ((mobById = Mob.findMob(packet.stream().readInt(), byte2)) != null) {
                    n8 = mobById.posX;
                    n9 = mobById.posY;
                    // A primary source of type 7 in state 9 is switched to animation 2.
                    if (byte2 == 7 && mobById.state == 9) {
                       mobById.setAnim(2);
                    }
        		}
        		else {
                    Mob mobById2;
                    if ((mobById2 = Mob.findMob(int1, (byte)0)) != null) {
                        n8 = mobById2.posX;
                        n9 = mobById2.posY;
        		    }
                }
        	}
            // n3 and n4 pass through unchanged; handleItemUpdate2 passes -1 for both.
            return new MapDrop((byte)n6, n2, name, n8, n9, n3, n4, n7, source, (byte)n5, set);
        }
        catch (Exception ex) {
            return null;
        }
	}

    /**
     * Reads a mode byte, an amount, a slot, and the target's id and type, then shows the amount as
     * floating text above the middle of the target. Example: mode 0 with amount -12 on an
     * unflagged mob shows "-12" in style 1.
     */
    public static void handleDamageText(final Packet packet) {
        try {
            final byte readByte = packet.stream().readByte();
            final int n = packet.stream().readInt();
            final int slot = packet.stream().readInt();
            final Mob mobById;
            // Java evaluates arguments left to right, so the target id comes before its type byte
            // on the wire. An unknown target ends the handler after the first reads.
            if ((mobById = Mob.findMob(packet.stream().readInt(), packet.stream().readByte())) == null) {
            	return;
            }
            // The default style is 3, and mode 1 gives 2 whatever the sign. Only negative amounts
            // in mode 0 change it again, to 1, or to 5 when the mob is flagged.
            int n2 = 3;
            if (readByte == 1) {
                n2 = 2;
            }

            String text;
            // Zero counts as a gain and shows "+0". Only negative amounts call setAnim(3), but
            // setTrail runs for every amount.
            if (n >= 0) {
                text = new StringBuffer("+").append(n).toString();
            }
        	else {
                text = new StringBuffer().append(n).toString();
                if (readByte == 0) {
                    n2 = 1;
                	if (mobById.flagged) {
                        n2 = 5;
                    }
                }
                mobById.setAnim(3);
            }
        	Effects.showFloatingText(text, mobById.posX, mobById.posY - mobById.height / 2, (byte)n2);
        	mobById.setTrail(readByte, slot);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Subtype 0 reads a signed change, a level, x, y and a direction, moves the player, and shows
	 * a percentage message on the HUD. Subtype 1 reads one short, moves the player to it with
	 * zeros for the rest, and attaches effect 154 to the player.
	 */
	public static void handleStatusMessage(final Packet packet) {
        try {
        	final byte readByte = packet.stream().readByte();
        	if (readByte == 0) {
        		final byte readByte2 = packet.stream().readByte();
        		final byte readByte3 = packet.stream().readByte();
        		final short short1 = packet.stream().readShort();
        		final short short2 = packet.stream().readShort();
        		final byte readByte4 = packet.stream().readByte();
                // If Effects.player is null this call throws, the catch prints it, and no message
                // is shown.
                Effects.player.setMapPosition(short1, short2, readByte4);
        		final String stringTable;
                final String str = (readByte2 >= 0) ? "+" : "";
                stringTable = Config.formatDecimal(readByte3);
                String text = new StringBuffer().append(str).append(readByte2).append(stringTable).append("%").toString();
                // A zero change with a negative level would read "+0…%", so it is rewritten as
                // "-0…%". Example: change 5 gives "+5" + formatDecimal(level) + "%".
                if (readByte2 == 0 && readByte3 < 0) {
                    text = new StringBuffer("-0").append(stringTable).append("%").toString();
                }
        		Effects.hud.setMessage(text);
        	}
        	else if (readByte == 1) {
        		final short short3 = packet.stream().readShort();
                Effects.player.setMapPosition(short3, (short)0, (byte)0);
                // The effect is placed at the player's posX and posY as they stand after the
                // position call above.
                Effects.addLinkedEffect(154, Effects.player.posX, Effects.player.posY, Effects.player, 0, 1);
        	}
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Copies four ints into the player's view rectangle, in the order left, top, right, bottom.
	 */
	public static void setViewBounds(final Packet packet) {
        try {
        	final int int1 = packet.stream().readInt();
        	final int int2 = packet.stream().readInt();
        	final int int3 = packet.stream().readInt();
        	final int int4 = packet.stream().readInt();
        	// All four ints are read before this check, so the packet is fully consumed even when
        	// no player exists.
        	if (Effects.player == null) {
        		return;
        	}
            Effects.player.viewLeft = int1;
            Effects.player.viewTop = int2;
            Effects.player.viewRight = int3;
            Effects.player.viewBottom = int4;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	public static void loadObjects(final Packet packet) {
        try {
        	// The list is cleared before reading. If reading fails partway, it keeps only the
        	// entries read so far, and stageSelect.reset is skipped.
        	StageSelect.list.clear();
        	// The count is a signed byte, so a count above 127 reads as negative and the loop does
        	// not run.
        	for (byte b = packet.stream().readByte(), n = 0; n < b; ++n) {
        		final int int1 = packet.stream().readInt();
        		final String utf = packet.stream().readUTF();
        		final byte readByte = packet.stream().readByte();
                // Only the id, name and one byte come from this part of the record; the other
                // constructor arguments are fixed at zero.
                final Config e = new Config(int1, utf, readByte, (byte)0, 0, 0);
                final short short1 = packet.stream().readShort();
                final short short2 = packet.stream().readShort();
                final short short3 = packet.stream().readShort();
                final short short4 = packet.stream().readShort();
                final short short5 = packet.stream().readShort();
                final short short6 = packet.stream().readShort();
                // The wire order (1..6) differs from the setParts parameter order, which takes
                // 1, 4, 5, 6, 3, 2.
                e.setParts(short1, short4, short5, short6, short3, short2);
                StageSelect.list.add(e);
            }
            // The reset runs only after every entry has been added.
            GameCanvas.stageSelect.reset();
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

	/**
	 * Handles subtypes 1, 5 and 6 of the quest and menu list. After any subtype, including an
	 * unknown one, every world object gets update(). An exception skips that loop.
	 */
	public final void handleMapUpdate(final Packet packet) {
        try {
            final ObjectList objectList = new ObjectList((byte) 0);
        	final byte readByte = packet.stream().readByte();
        	// Subtype 1 rebuilds the whole list from three short-counted sections: items, quests
        	// and help entries. Config.questList is replaced only after all three read without
        	// error.
        	if (readByte == 1) {
                final short n = packet.stream().readShort();
                for (int i = 0; i < n; ++i) {
                    final MenuEntry entry2;
                    // readItemEntry returns null if its first read fails. Reading itemKind on null
                    // then throws, which aborts the whole rebuild and leaves Config.questList as
                    // it was. Kinds 10 and 21 clear Config.mapLoaded.
                    if ((entry2 = readItemEntry(packet)).itemKind == 10 || entry2.itemKind == 21) {
                        Config.mapLoaded = false;
                    }

                    objectList.add(entry2);
                }
                final short short1 = packet.stream().readShort();
                for (int j = 0; j < short1; ++j) {
                    objectList.add(readQuestEntry(packet));
                }
                final short short2 = packet.stream().readShort();
                for (int k = 0; k < short2; ++k) {
                	objectList.add(readHelpEntry(packet));
                }
                Config.questList = objectList;
            	GameCanvas.questPanel.refresh();
        		GameCanvas.clearOverlayIfClosed();

        	}
        	else if (readByte == 5) {
                final short short3 = packet.stream().readShort();
                final byte b = 2;
                final MenuEntry entry3;
                // The entry is changed only if it exists and its itemKind equals the id just read.
                // It is then given state 2, the same state readQuestEntry sets when its flag is
                // true, and entryId switches to altId.
                if ((entry3 = MenuEntry.find(short3)) != null && entry3.itemKind == short3) {
                    entry3.state = b;
                    if (entry3.entryId != entry3.altId) {
                        entry3.entryId = entry3.altId;
                    }
                }
        	}
        	else if (readByte == 6) {
                final MenuEntry entry4;
                // The lookup reads the id first. The two strings are read only when the entry
                // exists, so an unknown id leaves them unread in the stream.
                if ((entry4 = MenuEntry.find(packet.stream().readShort())) != null) {
                	entry4.text = packet.stream().readUTF();
                    entry4.ownerName = packet.stream().readUTF();
                    // For cheap entries (entryId below 100000000) the text becomes the new text,
                    // the owner label, ": ", the owner name, a newline, the at label and the
                    // location name. If the location lookup throws, for example on an index
                    // outside TileMap.stringTable, the location part is dropped.
                    if (entry4.cheap) {
                        try {
                        	entry4.text = new StringBuffer().append(entry4.text).append(Ids.owner).append(": ").append(entry4.ownerName).append("\n").append(Ids.at).append(" ").append(TileMap.stringTable[entry4.iconIndex]).toString();
                        } catch (Exception ex) {
                            entry4.text = new StringBuffer().append(entry4.text).append(Ids.owner).append(": ").append(entry4.ownerName).toString();
                        }
                    }
                    else {
                        try {
                        	// Non-cheap text omits the owner name. If the location lookup fails,
                        	// the text is left as just the new text.
                        	entry4.text = new StringBuffer().append(entry4.text).append(Ids.owner).append(" ").append(Ids.at).append(" ").append(TileMap.stringTable[entry4.iconIndex]).toString();
                        } catch (Exception ex2) {}
                    }
                    if (entry4.items.size() > 0) {
                    	entry4.text = new StringBuffer().append(entry4.text).append("\n").append(Ids.sellAd).toString();
                    }
                	if (entry4.text != null) {
                		// The text is rewrapped so the cached lines match the rebuilt text, at
                		// ListMenu.contentWidth minus 4.
                		entry4.lines = Font.defaultFont.wrap(entry4.text, ListMenu.contentWidth - 4);
                	}
                }
        	}
            for (int n2 = 0; n2 < Effects.worldObjects.size(); ++n2) {
                final Mob mobAt = (Mob)Effects.worldObjects.get(n2);
                mobAt.update();
            }
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Wire order is id, title, kind, entryId, subtitle, icon index, then owner name. Returns the
     * entry as filled so far if a later read fails, or null if the id read fails.
     */
    private MenuEntry readItemEntry(final Packet packet) {
        MenuEntry menuEntryById = null;
        try {
        	final short short1 = packet.stream().readShort();
        	menuEntryById = new MenuEntry(short1);
        	menuEntryById.title = packet.stream().readUTF();
        	menuEntryById.kind = packet.stream().readByte();
        	menuEntryById.entryId = packet.stream().readInt();
        	menuEntryById.subtitle = packet.stream().readUTF();
        	menuEntryById.iconIndex = packet.stream().readShort();
        	menuEntryById.ownerName = packet.stream().readUTF();
            // Example: entryId 99999999 is cheap, while 100000000 is not.
            menuEntryById.cheap = menuEntryById.entryId < 100000000;
            if (menuEntryById.cheap) {
                try {
                	menuEntryById.text = new StringBuffer().append(Ids.owner).append(": ").append(menuEntryById.ownerName).append("\n").append(Ids.at).append(" ").append(TileMap.stringTable[menuEntryById.iconIndex]).toString();
                }
                catch (Exception ex) {
                	menuEntryById.text = new StringBuffer().append(Ids.owner).append(": ").append(menuEntryById.ownerName).toString();
                }
            }
            else {
                try {
                	menuEntryById.text = new StringBuffer().append(Ids.owner).append(" ").append(Ids.at).append(" ").append(TileMap.stringTable[menuEntryById.iconIndex]).toString();
                }
                catch (Exception ex2) {}
            }
            menuEntryById.note = "";
            menuEntryById.extraNote = "";
            // With pendingTimeout at 15 and an innerWidth of 120, titles wrap at 105.
            menuEntryById.wrappedName = Hud.getFont(menuEntryById.fontSize, 2).wrap(menuEntryById.title, ListMenu.innerWidth - pendingTimeout);
            menuEntryById.layout();
        	if (menuEntryById.text != null) {
        		menuEntryById.lines = Font.defaultFont.wrap(menuEntryById.text, ListMenu.contentWidth - 4);
        	}
            // Item entries use state 0, quest entries 1 or 2, and help entries -1.
            menuEntryById.state = 0;
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        return menuEntryById;
    }
    
    /**
     * n selects the sections to read. n below 2 reads the currency fields and then potions, and n
     * of 0 or at least 2 reads equipment. So 0 reads all of them, 1 reads currency and potions,
     * and 2 reads equipment only. Returns the items read before any error.
     */
    static ObjectList readSlots(final Packet packet, final int n) {
        ObjectList list = new ObjectList();
        try {
            if (n < 2) {
                final int int1;
                // Each currency field is always read, but it becomes a pseudo-item only when
                // nonzero. Those items use negative ids -1, -2 and -3, fixed slots and icons, and
                // the amount formatted as the name.
                if ((int1 = packet.stream().readInt()) != 0) {
                	final InventoryItem inventoryItem;
                    (inventoryItem = new InventoryItem((byte)5, (short)-1, (short)0)).slotIndex = 2;
                    inventoryItem.templateId = 76;
                    inventoryItem.hidden = true;
                    inventoryItem.name = MathUtils.formatNumber(int1);
                    list.add(inventoryItem);
                }
                final short short1;
                if ((short1 = packet.stream().readShort()) != 0) {
                	final InventoryItem inventoryItem2;
                    (inventoryItem2 = new InventoryItem((byte)5, (short)-2, (short)0)).slotIndex = 5;
                    inventoryItem2.templateId = 13;
                    inventoryItem2.name = MathUtils.formatNumber(short1);
                    list.add(inventoryItem2);
                }
                final short short2;
                if ((short2 = packet.stream().readShort()) != 0) {
                	final InventoryItem inventoryItem3;
                    (inventoryItem3 = new InventoryItem((byte)5, (short)-3, (short)0)).slotIndex = 1;
                    inventoryItem3.templateId = 15;
                    inventoryItem3.name = MathUtils.formatNumber(short2);
                    list.add(inventoryItem3);
                }
                final byte byte1 = packet.stream().readByte();
                // Each potion is a pair of shorts: a template id and the first timing argument. A
                // locked template gives a full copy; otherwise a placeholder is registered. Both
                // kinds are added to the list.
                for (int i = 0; i < byte1; ++i) {
                    final short short3 = packet.stream().readShort();
                    final short short4 = packet.stream().readShort();
                    final InventoryItem potionItem;
                    if ((potionItem = Potion.getPotion(short3)).locked) {
                    	final Potion potion;
                        (potion = new Potion((byte)4, short3, (short)0)).create(potionItem.templateId, potionItem.name, potionItem.tint, potionItem.effectText, potionItem.description, potionItem.category, potionItem.ammoCount, potionItem.maxStack, potionItem.flags, potionItem.secondaryTemplateId);
                        potion.setTimings(short4, potionItem.minDamage, potionItem.maxDamage, potionItem.price, (byte)0, "");
                        potion.addDescription(potionItem.description, null, null, null);
                    	list.add(potion);
                    }
                    else {
                        final Potion potion2;
                        (potion2 = new Potion(short3, (short)0, false)).setTimings(short4, potionItem.minDamage, potionItem.maxDamage, potionItem.price, (byte)0, "");
                        potion2.setAttachments(null, null, null);
                        Potion.registry.add(potion2);
                        list.add(potion2);
                    }
                }
            }
            if (n == 0 || n >= 2) {
                // A byte count of equipment template ids follows. An unlocked template is
                // registered as a placeholder and still added.
                for (byte byte2 = packet.stream().readByte(), b = 0; b < byte2; ++b) {
                    final short short5 = packet.stream().readShort();
                    final InventoryItem template;
                    if ((template = EquipItem.findTemplate(short5)).locked) {
                        final EquipItem equipItem;
                        (equipItem = new EquipItem((byte)3, short5, (short)0)).setTemplate(template.templateId, template.name, template.description, template.requiredLevel, template.tint, template.equipSlot, template.slotIndex, template.charges, template.sourceType);
                        list.add(equipItem);
                    }
                    else {
                        final EquipItem equipItem2 = new EquipItem((byte)3, short5, (short)0);
                        EquipItem.registry.add(equipItem2);
                        list.add(equipItem2);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Reads a quest entry: the item-entry fields plus an unused byte, long text, note, altId,
     * extra note, two slot lists, icon, a flag and owner name. The flag sets state 2 and moves
     * entryId to altId; otherwise the state is 1.
     */
    private MenuEntry readQuestEntry(final Packet packet) {
        MenuEntry menuEntryById = null;
        try {
        	final short short1 = packet.stream().readShort();
        	menuEntryById = new MenuEntry(short1);
        	menuEntryById.title = packet.stream().readUTF();
        	menuEntryById.kind = packet.stream().readByte();
        	// This byte is discarded, but it must still be read so the fields after it line up.
        	packet.stream().readByte();
        	menuEntryById.entryId = packet.stream().readInt();
        	menuEntryById.subtitle = packet.stream().readUTF();
        	menuEntryById.text = "";
        	menuEntryById.text = packet.stream().readUTF();
        	menuEntryById.note = packet.stream().readUTF();
        	menuEntryById.altId = packet.stream().readInt();
        	menuEntryById.extraNote = packet.stream().readUTF();
        	// readSlots catches its own errors and returns a partial list, so this method keeps
        	// reading from wherever the stream stopped.
        	menuEntryById.items = readSlots(packet, 1);
        	menuEntryById.extraItems = readSlots(packet, 2);
        	menuEntryById.iconIndex = packet.stream().readShort();
            // The flag is read here but applied only after the text is built, because the owner
            // name comes after it on the wire.
            final boolean boolean1 = packet.stream().readBoolean();
        	menuEntryById.ownerName = packet.stream().readUTF();
        	menuEntryById.cheap = menuEntryById.entryId < 100000000;
        	if (menuEntryById.cheap) {
        		try {
                	menuEntryById.text = new StringBuffer().append(menuEntryById.text).append(Ids.owner).append(": ").append(menuEntryById.ownerName).append("\n").append(Ids.at).append(" ").append(TileMap.stringTable[menuEntryById.iconIndex]).toString();
                }
        		catch (Exception ex) {
                	menuEntryById.text = new StringBuffer().append(menuEntryById.text).append(Ids.owner).append(": ").append(menuEntryById.ownerName).toString();
                }
            }
        	else {
        		try {
                	menuEntryById.text = new StringBuffer().append(menuEntryById.text).append(Ids.owner).append(" ").append(Ids.at).append(" ").append(TileMap.stringTable[menuEntryById.iconIndex]).toString();
                }
        		catch (Exception ex2) {}
            }
        	// The sell-ad line is added only when the first slot list (currency and potions) is
        	// non-empty.
        	if (menuEntryById.items.size() > 0) {
        		menuEntryById.text = new StringBuffer().append(menuEntryById.text).append("\n").append(Ids.sellAd).toString();
        	}
        	final String name = menuEntryById.title;
            if (boolean1) {
            	menuEntryById.state = 2;
                if (menuEntryById.entryId != menuEntryById.altId) {
                	menuEntryById.entryId = menuEntryById.altId;
                }
            }
            else {
            	menuEntryById.state = 1;
            }
            menuEntryById.wrappedName = Hud.getFont(menuEntryById.fontSize, 2).wrap(name, ListMenu.innerWidth - pendingTimeout);
            menuEntryById.layout();
        	if (menuEntryById.text != null) {
        		menuEntryById.lines = Font.defaultFont.wrap(menuEntryById.text, ListMenu.contentWidth - 4);
        	}
        	// cheap is recomputed after entryId may have become altId. The text above was built
        	// with the earlier value, so the two can differ.
        	menuEntryById.cheap = (menuEntryById.entryId < 100000000);
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        return menuEntryById;
    }

    /**
     * A help entry carries only an id and a title on the wire; it gets state -1 and empty text.
     */
    private MenuEntry readHelpEntry(final Packet packet) {
        MenuEntry menuEntryById = null;
        try {
        	menuEntryById = new MenuEntry(packet.stream().readShort());
        	menuEntryById.title = packet.stream().readUTF();
        	menuEntryById.wrappedName = Hud.getFont(menuEntryById.fontSize, 2).wrap(menuEntryById.title, ListMenu.innerWidth - pendingTimeout);
        	menuEntryById.layout();

        	menuEntryById.state = -1;
        	menuEntryById.text = "";
        	if (menuEntryById.text != null) {
        		menuEntryById.lines = Font.defaultFont.wrap(menuEntryById.text, ListMenu.contentWidth - 4);
        	}
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return menuEntryById;
    }
    
    /**
     * Subtype 0 sets the faction on every world object of mobType 0 with the given id, so
     * duplicates all change. Subtypes 1 and 2 set the player's hp and maxHp from a short. A null
     * player throws, and the catch below prints it.
     */
    public static void handleUnitAction(final Packet packet) {
        try {
        	final byte readByte = packet.stream().readByte();
            if (readByte == 0) {
            	final int int1 = packet.stream().readInt();
            	final byte readByte2 = packet.stream().readByte();
                for (int i = 0; i < Effects.worldObjects.size(); ++i) {
                    final Mob mobAt = (Mob)Effects.worldObjects.get(i);
                    if (mobAt.mobType == 0 && mobAt.mobId == int1) {
                        mobAt.setFaction(readByte2);
                    }
                }
            }
            else if (readByte == 1) {
                final short short1 = packet.stream().readShort();
                Effects.player.hp = short1;
            }
            else if (readByte == 2) {
                final short short2 = packet.stream().readShort();
                Effects.player.maxHp = short2;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
