package game2;

import game2.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Reads data blocks, entry lists, counters and item lists from server packets and applies them to the game state.
public final class EventCodes extends Hud {

    public static void readDataBlock(Packet pk) {
        try {
            // The first byte picks which table the rest of the packet holds. Codes not listed
            // here, including 15 to 19, are ignored.
            switch (pk.getStream().readByte()) {
                case 0:
                    try {
                        // Each table case copies every byte left in the packet into its own
                        // stream. The loader then can't read past this packet, and the bytes can
                        // be logged exactly as received.
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        EquipItem.loadData(new DataInputStream(new ByteArrayInputStream(b)), true);
                        // The log call comes after the load, so a load that throws returns early
                        // and logs nothing.
                        Logger.log(b, "dataItem");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 1:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        Potion.loadPotions(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataPotion");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 2:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        InventoryItem.loadItemDefs(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "dataNameAttribute");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 3:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        Skill.readActiveSkills(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "dataSkill");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 4:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        Flags.loadData(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataMon");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 5:
                    // Code 5 carries no payload that is used here.
                    return;

                case 6:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        PotionItem.loadData(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataQuestItem");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 7:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        CharData.loadData(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "charPart");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 8:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        TileMap.loadItemTable(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "tablemap");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 9:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        ObjQuestLoader.load(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataObjQuest");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 10:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        InventoryItem.loadEffectDefs(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "dataEff");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 11:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        Skill.readDefaultSkills(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "dataSkill_default");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 12:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        Skill.readPassiveSkills(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "dataSkill_passive");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 13:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        CharData.loadImages(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "datacharImage");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 14:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        MessageSender.loadData(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "datamisc");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 20:
                    try {
                        byte[] b = new byte[pk.getStream().available()];
                        pk.getStream().read(b);
                        // This is the only loader called without the boolean flag the other tables
                        // pass.
                        Boss.loadBossData(new DataInputStream(new ByteArrayInputStream(b)));
                        Logger.log(b, "databoss");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 21:
                    // The offset is server time minus the current local frame time. For example,
                    // 10,000 received at frame time 9,200 stores 800.
                    GameCanvas.timeOffset = pk.getStream().readLong() - GameCanvas.frameTimeMillis;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wire order is x, y, title, entry count, then a label and a type byte for each entry, then a
     * style byte. The count is a signed byte, so a value above 127 reads as negative and no
     * entries are added.
     */
    public static void readEntryList(Packet pk) {
        try {
            short x = pk.getStream().readShort();
            short y = pk.getStream().readShort();
            String str = pk.getStream().readUTF();
            byte num = pk.getStream().readByte();
            ObjectList objects = new ObjectList((byte) 0);
            for (int j = 0; j < num; ++j) {
                String str2 = pk.getStream().readUTF();
                byte type = pk.getStream().readByte();
                Button button = new Button(str2);
                button.type = type;
                objects.add(button);
            }
            byte style = pk.getStream().readByte();
            // Any non-zero style byte turns the final flag on.
            GameCanvas.chatQueue.show(objects, str, x, y, (byte) 2, true, style != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 packets carry two ints. Every other mode carries a third int, so this branch decides
     * how much of the stream is consumed.
     */
    public static void readCounters(Packet pk) {
        try {
            byte mode = pk.getStream().readByte();
            int cur = pk.getStream().readInt();
            int max = pk.getStream().readInt();
            if (mode == 1) {
                Config.primaryValue = cur;
                Config.secondaryValue = max;
            } else {
                Config.baseValue = cur;
                Config.bonusValue = max;
                Config.extraValue = pk.getStream().readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * p1 0 replaces a whole list, p1 1 inserts or replaces one entry, and p1 2 removes one.
     * Subject picks the target list through selectList, and also decides which optional sections
     * the stream contains. The reads must follow exactly that layout or every later field is
     * misread.
     */
    public final void applyState(Packet pk, byte subject) {
        try {
            byte p1 = pk.getStream().readByte();
            if (p1 == 0) {
                int cur = pk.getStream().readInt();
                int max = pk.getStream().readInt();
                // Subject 1 stores its counters in the primary pair and has no npc section.
                if (subject != 1) {
                    if (subject == 0) {
                        // Only subject 0 sends a third int, and it comes after cur and max.
                        Config.extraValue = pk.getStream().readInt();
                    }
                    Config.baseValue = cur;
                    Config.bonusValue = max;
                    // Subject 4 sends no npc list. Every other non-1 subject sends a byte count
                    // and then that many character records.
                    if (subject != 4) {
                        byte npc = pk.getStream().readByte();
                        Config.npcs.clear();
                        for (int i = 0; i < npc; ++i) {
                            EquipItem hint = readCharacter(pk, i, true, true);
                            Config.npcs.add(hint);
                        }
                    }
                } else {
                    Config.primaryValue = cur;
                    Config.secondaryValue = max;
                }
                // The target list is cleared before refilling, so entries the server no longer
                // sends are dropped.
                selectList(subject).clear();
                short num = pk.getStream().readShort();
                for (int i = 0; i < num; ++i) {
                    // A null result is skipped. For a negative id, readItem has still consumed its
                    // header, so the next record stays aligned.
                    Potion skill = readItem(pk, false, false, subject, true);
                    if (skill != null) {
                        selectList(subject).add(skill);
                        if (subject == 0) {
                            Config.register(skill);
                        }
                    }
                }
                short num2 = pk.getStream().readShort();
                for (int i = 0; i < num2; ++i) {
                    EquipItem equip = readUnitData(pk, false, false, true);
                    if (equip != null) {
                        selectList(subject).add(equip);
                    }
                }
                // Subject 4 sends no quest-item section.
                if (subject != 4) {
                    short num3 = pk.getStream().readShort();
                    for (int i = 0; i < num3; ++i) {
                        PotionItem punch = readQuestItem(pk);
                        if (punch != null) {
                            selectList(subject).add(punch);
                        }
                    }
                }
                // Only subjects other than 1 and 4 send the trailing effects list.
                if (subject != 1 && subject != 4) {
                    byte count = pk.getStream().readByte();
                    Config.effects.clear();
                    for (int i = 0; i < count; ++i) {
                        EquipItem hint = readCharacter(pk, i, true, true);
                        Config.effects.add(hint);
                    }
                }
            } else {
                if (p1 == 1) {
                    byte type = pk.getStream().readByte();
                    InventoryItem it;
                    // Type 1 is a Potion matched by item id and serial. Types 2 and 3 follow the
                    // same pattern with their own categories: 3 for equipment and 6 for quest
                    // items.
                    if (type == 1) {
                        Potion item = null;
                        item = readItem(pk, false, true, subject, true);
                        if (item == null) {
                            // This early return, like the ones for types 2 and 3, also skips the
                            // redraw flag set at the end.
                            return;
                        }
                        it = InventoryItem.findItem((byte) 4, item.itemId, item.serial, selectList(subject));
                        if (it == null) {
                            selectList(subject).add(item);
                        } else {
                            // An existing entry is replaced at its own index, so list order and
                            // any selection position stay put.
                            selectList(subject).replace(item, selectList(subject).indexOf(it));
                        }
                        if (subject == 0) {
                            Config.register(item);
                        }
                    } else if (type == 2) {
                        EquipItem equip2 = null;
                        equip2 = readUnitData(pk, false, false, true);
                        if (equip2 == null) {
                            return;
                        }
                        // Equipment is matched by serial alone.
                        it = (EquipItem) InventoryItem.findItemBySerial((byte) 3, equip2.serial, selectList(subject));
                        if (it == null) {
                            selectList(subject).add(equip2);
                        } else {
                            selectList(subject).replace(equip2, selectList(subject).indexOf(it));
                        }
                    } else if (type == 3) {
                        PotionItem punch2 = null;
                        punch2 = readQuestItem(pk);
                        if (punch2 == null) {
                            return;
                        }
                        it = InventoryItem.findItem((byte) 6, punch2.itemId, punch2.serial, selectList(subject));
                        if (it == null) {
                            selectList(subject).add(punch2);
                        } else {
                            selectList(subject).replace(punch2, selectList(subject).indexOf(it));
                        }
                    }
                } else if (p1 == 2) {
                    byte typea = pk.getStream().readByte();
                    short id = pk.getStream().readShort();
                    // This byte is read only to keep the stream aligned, and its value is unused.
                    pk.getStream().readByte();
                    byte type2 = InventoryItem.encodeType(typea);
                    // A negative encoded type means nothing is removed.
                    if (type2 >= 0) {
                        InventoryItem.removeMatching(type2, id, selectList(subject), subject);
                    }
                }
            }
            // The menu rebuild has its own try, so a failure here still lets needsRedraw be set.
            try {
                if (subject == 4 && p1 == 0) {
                    // A full subject 4 refresh rebuilds a two-entry menu, item button first and
                    // attack bar second, and resets the selection to the first entry.
                    ObjectList top = new ObjectList((byte) 0);
                    GameCanvas.itemButton.refresh();
                    top.add(GameCanvas.itemButton);
                    GameCanvas.itemButton.state = 4;
                    GameCanvas.attackBarFill.refresh();
                    top.add(GameCanvas.attackBarFill);
                    GameCanvas.attackBarFill.state = 5;
                    GameCanvas.defendButton.setItems(top);
                    GameCanvas.defendButton.selectionMarker = 0;
                    GameCanvas.defendButton.setIcons(GameCanvas.buttonIcons);
                    GameScreen2.setState((byte) 0);
                    GameCanvas.defendButton.layout();
                    if (GameCanvas.itemButton != null) {
                        GameCanvas.itemButton.activate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameState.needsRedraw = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subject 1 maps to party and subject 4 to debuffs. Every other value, including 0 and 3, maps
     * to buffs.
     */
    private static ObjectList selectList(byte subject) {
        if (subject == 1) {
            return Config.party;
        }
        if (subject == 4) {
            return Config.debuffs;
        }
        return Config.buffs;
    }

    /**
     * The three shorts are id, item id and quantity. If no template is cached for the item id,
     * null is returned after all three are read, so the stream stays aligned.
     */
    private static PotionItem readQuestItem(Packet pk) {
        PotionItem result = null;
        try {
            short id = pk.getStream().readShort();
            short itemid = pk.getStream().readShort();
            short quan = pk.getStream().readShort();
            String key = "" + itemid;
            PotionItem struct;
            if ((struct = (PotionItem) InventoryItem.iconCache.get(key)) == null) {
                return null;
            }
            (result = new PotionItem((byte) 6, itemid, id)).init(struct.templateId, struct.name, struct.tint,
                    struct.effectText, struct.description, struct.category, quan, struct.minDamage,
                    struct.maxDamage);
            result.addWrappedText(struct.description);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Active records start with id, xp and level. Other records start with slot x, id, cooldown
     * and a skill type byte. Subject 3 sends no type byte and always uses type 0.
     */
    private static Potion readItem(Packet pk, boolean active, boolean last, byte subject, boolean gui) {
        Potion spell = null;
        try {
            short x = -1;
            short cooldown = 0;
            int xp = 0;
            int level = 0;
            int index = 0;
            byte skillType = 1;
            short id;
            if (active) {
                id = pk.getStream().readShort();
                xp = pk.getStream().readInt();
                level = pk.getStream().readInt();
            } else {
                x = pk.getStream().readShort();
                id = pk.getStream().readShort();
                cooldown = pk.getStream().readShort();
                if (subject == 3) {
                    skillType = 0;
                } else {
                    skillType = pk.getStream().readByte();
                }
            }
            // A negative id means no body follows, and the method returns null.
            if (id >= 0) {
                byte anum = pk.getStream().readByte();
                // A negative count byte makes the array allocation throw. That exception is caught
                // below and null is returned.
                Bonus[] bonText = new Bonus[anum];
                for (int i = 0; i < anum; ++i) {
                    byte target = pk.getStream().readByte();
                    short bonus = pk.getStream().readShort();
                    Bonus bon = new Bonus((short) target, bonus);
                    bonText[i] = bon;
                }
                byte skillCount = pk.getStream().readByte();
                Effect[] eff = new Effect[skillCount];
                for (int i = 0; i < skillCount; ++i) {
                    short linger = pk.getStream().readShort();
                    short xs = pk.getStream().readShort();
                    short id2 = pk.getStream().readShort();
                    // The three shorts are passed to Effect in the order they arrive.
                    eff[i] = new Effect(linger, xs, id2);
                }
                byte buffCount = pk.getStream().readByte();
                Bonus[] unlockBonus = new Bonus[buffCount];
                for (int i = 0; i < buffCount; ++i) {
                    byte tmark = pk.getStream().readByte();
                    byte op = pk.getStream().readByte();
                    short calc = pk.getStream().readShort();
                    Bonus a = new Bonus(tmark, (short) op, calc);
                    unlockBonus[i] = a;
                }
                if (!active) {
                    // The int index is present only for non-active records.
                    index = pk.getStream().readInt();
                }
                if (last) {
                    // When last is set, one extra byte follows and is discarded.
                    pk.getStream().readByte();
                }
                String unlocked = "";
                if (gui) {
                    try {
                        // The unlock text exists only when gui is set and the version is above 6.
                        // If reading it fails, the text stays empty and parsing continues.
                        if (GameMidlet.version > 6) {
                            unlocked = pk.getStream().readUTF();
                        }
                    } catch (Exception ex) {
                    }
                }
                InventoryItem proto = Potion.getPotion(id);
                spell = null;
                // A locked template gives a fully described Potion. Otherwise a bare Potion is
                // built and added to Potion.registry.
                if (proto.locked) {
                    (spell = new Potion((byte) 4, id, x)).create(proto.templateId, proto.name, proto.tint,
                            proto.effectText, proto.description, proto.category, proto.ammoCount, proto.maxStack,
                            proto.flags, proto.secondaryTemplateId);
                    spell.setTimings(cooldown, xp, level, index, skillType, unlocked);
                    spell.unique = active;
                    spell.setAttachments(bonText, eff, unlockBonus);
                    spell.addDescription(proto.description, bonText, eff, unlockBonus);
                } else {
                    (spell = new Potion(id, x, active)).setTimings(cooldown, xp, level, index, skillType, unlocked);
                    spell.setAttachments(bonText, eff, unlockBonus);
                    Potion.registry.add(spell);
                }
                // For subject 0, every skill slot that holds an item of the same type and id is
                // pointed at the new object, and its battle button is rebound to it.
                if (subject == 0) {
                    InventoryItem last2 = spell;
                    for (int i = 0; i < Config.skillSlots.length; ++i) {
                        if (Config.skillSlots[i].item != null && ((InventoryItem) Config.skillSlots[i].item).type == last2.type
                                && Config.skillSlots[i].item.itemId == last2.itemId) {
                            Config.skillSlots[i].setItem(last2);
                            BattleScreen2.skillButtons[i].bind(Config.skillSlots[i]);
                            last2.isUpdated = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spell;
    }

    private static EquipItem readCharacter(Packet pk, int offset, boolean fromServer, boolean extended) {
        EquipItem equip = null;
        try {
            short objId;
            // A negative object id ends the record after two bytes and returns null.
            if ((objId = pk.getStream().readShort()) < 0) {
                return null;
            }
            byte anum = pk.getStream().readByte();
            Bonus[] bonText = new Bonus[anum];
            for (int i = 0; i < anum; ++i) {
                byte target = pk.getStream().readByte();
                short bonus = pk.getStream().readShort();
                Bonus bon = new Bonus((short) target, bonus);
                bonText[i] = bon;
            }
            byte skillCount = pk.getStream().readByte();
            Effect[] eff = new Effect[skillCount];
            for (int i = 0; i < skillCount; ++i) {
                short id = pk.getStream().readShort();
                short lingering = pk.getStream().readShort();
                short xs = pk.getStream().readShort();
                eff[i] = new Effect(id, lingering, xs);
            }
            byte buffCount = pk.getStream().readByte();
            Bonus[] unlockBonus = new Bonus[buffCount];
            for (int i = 0; i < buffCount; ++i) {
                byte tmark = pk.getStream().readByte();
                byte op = pk.getStream().readByte();
                short calc = pk.getStream().readShort();
                Bonus a = new Bonus(tmark, (short) op, calc);
                unlockBonus[i] = a;
            }
            // These four bytes are always present, whatever the template state.
            byte slot = pk.getStream().readByte();
            byte amount = pk.getStream().readByte();
            byte unlock2 = pk.getStream().readByte();
            byte statCount = pk.getStream().readByte();
            String slotAlias = "";
            // The slot alias is read only when extended is set and the version is above 6. A
            // failed read leaves it empty.
            if (extended) {
                try {
                    if (GameMidlet.version > 6) {
                        slotAlias = pk.getStream().readUTF();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            InventoryItem proto = EquipItem.getItem(objId);
            equip = null;
            // An unlocked template gives a bare EquipItem that is added to EquipItem.registry.
            if (proto.locked) {
                (equip = new EquipItem((byte) 3, objId, (short) offset)).init(proto.templateId, proto.name, proto.description,
                        proto.requiredLevel, proto.tint, proto.equipSlot, proto.slotIndex, proto.charges,
                        proto.sourceType);
                equip.setStats(proto.minDamage, proto.maxDamage, proto.price, slot, (short) amount, (short) unlock2, statCount, slotAlias);
                equip.setAttachments(bonText, eff, unlockBonus);
                equip.addDefaultDescription(bonText, eff, unlockBonus);
            } else {
                (equip = new EquipItem((byte) 3, objId, (short) offset)).setStats(0, 0, 0, slot, (short) amount, (short) unlock2, statCount, slotAlias);
                equip.setAttachments(bonText, eff, unlockBonus);
                EquipItem.registry.add(equip);
            }
            // List position maps to bonus as 0→2, 1→1, 2→3, 3→0, and 4 to 7 stay the same. Any
            // other position gives -1. For example, the fourth record, at offset 3, gets bonus 0.
            equip.bonus = (short) ((offset == 0) ? 2 : ((offset == 1) ? 1 : ((offset == 2) ? 3 : ((offset == 3) ? 0 : ((offset == 4) ? 4 : ((offset == 5) ? 5 : ((offset == 6) ? 6
                    : ((offset == 7) ? 7 : -1))))))));
            // The template slot index is copied to the player's hint state only when fromServer is
            // set, the template's sourceType is 2, and both the player and its hint state exist.
            if (fromServer && proto.sourceType == 2 && Effects.player != null) {
                if (Effects.player.hintState != null) {
                    byte index = proto.slotIndex;
                    Effects.player.hintState.slotIndex = index;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return equip;
    }

}
