/*
 * Turns server packets into client game data: bulk definition tables, a popup entry list, stat
 * counters and the inventory, skill and trade lists. readDataBlock picks a loader from its first
 * byte and gives it the rest of the packet, and the other readers consume fields strictly in wire
 * order. applyState is the main path for lists: it calls readItem, readCharacter, readQuestItem
 * and MapEvents.readUnitData for each record and stores the results in the list that selectList
 * picks for the subject. Because every reader pulls from the same packet stream, each conditional
 * read must match the layout the server sent, or every later field is misread.
 */
package game2;

import game2.main.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

// Reads data blocks, entry lists, counters and item lists from server packets and applies them to the game state.
public final class ItemEvents extends Hud {

    /**
     * The first byte selects which definition table the rest of the packet holds. Each loading
     * case copies every remaining byte into its own array and parses it from a separate stream, so
     * a loader cannot read past its block. Logger.log runs only after a load succeeds. A failed
     * load is printed and the method returns, and selector values not listed here are ignored.
     */
    public static void readDataBlock(Packet pk) {
        try {
            switch (pk.stream().readByte()) {
                case 0:
                    try {
                        // available() gives the number of unread bytes after the selector, and
                        // that sets the size of the buffer the loader parses.
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        EquipItem.load(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataItem");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 1:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        Potion.loadPotions(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataPotion");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 2:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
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
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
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
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        Flags.load(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataMon");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                // Selector 5 returns right away, leaving any payload unread.
                case 5:
                    return;

                case 6:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        PotionItem.load(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataQuestItem");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 7:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        CharData.loadParts(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "charPart");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 8:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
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
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        ObjQuestLoader.load(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "dataObjQuest");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 10:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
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
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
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
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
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
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        CharData.loadImages(new DataInputStream(new ByteArrayInputStream(b)), true);
                        Logger.log(b, "datacharImage");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                case 14:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        MessageSender.loadData(new DataInputStream(new ByteArrayInputStream(b)),
                                true);
                        Logger.log(b, "datamisc");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                // This loader is the only one here called without the extra true argument.
                case 20:
                    try {
                        byte[] b = new byte[pk.stream().available()];
                        pk.stream().read(b);
                        Boss.loadBossData(new DataInputStream(new ByteArrayInputStream(b)));
                        Logger.log(b, "databoss");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;

                // Sets the start time so that startMillis plus frameTimeMillis equals the server's
                // long. For example, a server value of 10000 with frameTimeMillis 2500 gives
                // startMillis 7500.
                case 21:
                    GameCanvas.startMillis = pk.stream().readLong() - GameCanvas.frameTimeMillis;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a screen position, a title and a byte count of entries, each entry being a label and a
     * type byte, and then one style byte. It shows them as buttons in the overlay layer. A count
     * of zero or below makes an empty list but still reads the style byte and shows the overlay.
     */
    public static void readEntryList(Packet pk) {
        try {
            short x = pk.stream().readShort();
            short y = pk.stream().readShort();
            String str = pk.stream().readUTF();
            byte num = pk.stream().readByte();
            ObjectList objects = new ObjectList((byte) 0);
            for (int j = 0; j < num; ++j) {
                String str2 = pk.stream().readUTF();
                byte type = pk.stream().readByte();
                // The type byte is passed to the constructor and also stored as the button's
                // variant, so later code can tell the buttons apart.
                Button button = new Button(str2, 100, type, GameCanvas.overlayLayer);
                button.variant = type;
                objects.add(button);
            }
            byte style = pk.stream().readByte();
            // Any nonzero style byte turns on the last flag of show().
            GameCanvas.overlayLayer.show(objects, str, x, y, (byte) 2, true, style != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The wire layout depends on the mode. Mode 1 sends two ints that become honor and experience
     * points. Any other mode sends three ints, setting intelligence, dexterity and the death count
     * in that order.
     */
    public static void readCounters(Packet pk) {
        try {
            byte mode = pk.stream().readByte();
            int cur = pk.stream().readInt();
            int max = pk.stream().readInt();
            if (mode == 1) {
                Config.honor = cur;
                Config.expPoints = max;
            } else {
                Config.intelligenceStat = cur;
                Config.dexterityStat = max;
                Config.deaths = pk.stream().readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first byte picks the operation. 0 rebuilds the whole list for the subject, 1 inserts or
     * replaces one record, and 2 removes records by id. The subject decides both which list is
     * touched and which optional sections are on the wire, as listed in the branches below. Each
     * path that reaches the end sets GameState.changed. The early returns on an unreadable record
     * skip that flag.
     */
    public final void applyState(Packet pk, byte subject) {
        try {
            byte p1 = pk.stream().readByte();
            // Full refresh layout: current and max ints, then a deaths int for subject 0 only,
            // then the sections below. For subject 1 the two ints go to honor and experience. For
            // the other subjects they go to intelligence and dexterity, and every subject except 4
            // also sends a byte-counted character list for effectList.
            if (p1 == 0) {
                int cur = pk.stream().readInt();
                int max = pk.stream().readInt();
                if (subject != 1) {
                    if (subject == 0) {
                        Config.deaths = pk.stream().readInt();
                    }
                    Config.intelligenceStat = cur;
                    Config.dexterityStat = max;
                    // The loop index is passed as readCharacter's offset, so each character's
                    // bonus slot comes from its position in the list.
                    if (subject != 4) {
                        byte npc = pk.stream().readByte();
                        Config.effectList.clear();
                        for (int i = 0; i < npc; ++i) {
                            EquipItem hint = readCharacter(pk, i, true, true);
                            Config.effectList.add(hint);
                        }
                    }
                } else {
                    Config.honor = cur;
                    Config.expPoints = max;
                }
                // The target list is cleared before reading, so any records that fail to parse are
                // simply missing afterwards rather than left over from the old list.
                selectList(subject).clear();
                // Three short-counted sections follow in a fixed order: skill records, then
                // equipment records, then quest items. Subject 4 has no quest item section.
                // Records that read as null still use up their bytes but are not added.
                short num = pk.stream().readShort();
                for (int i = 0; i < num; ++i) {
                    Potion skill = readItem(pk, false, false, subject, true);
                    if (skill != null) {
                        selectList(subject).add(skill);
                        if (subject == 0) {
                            // For the player's own list (subject 0), each skill is also passed to
                            // rebindPotion.
                            Config.rebindPotion(skill);
                        }
                    }
                }
                short num2 = pk.stream().readShort();
                for (int i = 0; i < num2; ++i) {
                    EquipItem equip = MapEvents.readUnitData(pk, false, false, true);
                    if (equip != null) {
                        selectList(subject).add(equip);
                    }
                }
                if (subject != 4) {
                    short num3 = pk.stream().readShort();
                    for (int i = 0; i < num3; ++i) {
                        PotionItem punch = readQuestItem(pk);
                        if (punch != null) {
                            selectList(subject).add(punch);
                        }
                    }
                }
                // Only subjects other than 1 and 4 send the trailing byte-counted party list, and
                // it replaces Config.partyList.
                if (subject != 1 && subject != 4) {
                    byte count = pk.stream().readByte();
                    Config.partyList.clear();
                    for (int i = 0; i < count; ++i) {
                        EquipItem hint = readCharacter(pk, i, true, true);
                        Config.partyList.add(hint);
                    }
                }
            } else {
                // Single update: a type byte picks skill (1), equipment (2) or quest item (3). A
                // record with the same identity replaces the old one at its index, so list order
                // is kept. Otherwise it is added at the end. An unknown type byte reads nothing
                // more.
                if (p1 == 1) {
                    byte type = pk.stream().readByte();
                    InventoryItem it;
                    if (type == 1) {
                        Potion item = null;
                        // The last argument is true here, so readItem also discards the extra byte
                        // that follows the record in an update.
                        item = readItem(pk, false, true, subject, true);
                        if (item == null) {
                            return;
                        }
                        // Skills are matched by type 4 together with item id and serial. Equipment
                        // below is matched by serial alone under type 3, and quest items by type
                        // 6, id and serial.
                        it = InventoryItem.findItem((byte) 4, item.itemId, item.serial, selectList(subject));
                        if (it == null) {
                            selectList(subject).add(item);
                        } else {
                            selectList(subject).replace(item, selectList(subject).indexOf(it));
                        }
                        if (subject == 0) {
                            Config.rebindPotion(item);
                        }
                    } else if (type == 2) {
                        EquipItem equip2 = null;
                        equip2 = MapEvents.readUnitData(pk, false, false, true);
                        if (equip2 == null) {
                            return;
                        }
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
                    // Removal layout: a raw type byte, an id short and one ignored byte.
                    // encodeType turns the raw type into the internal type, and a negative result
                    // means there is nothing to remove.
                    byte typea = pk.stream().readByte();
                    short id = pk.stream().readShort();
                    pk.stream().readByte();
                    byte type2 = InventoryItem.encodeType(typea);
                    if (type2 >= 0) {
                        InventoryItem.removeMatching(type2, id, selectList(subject), subject);
                    }
                }
            }
            // Rebuilding the screen has its own try block, so if building the UI fails,
            // GameState.changed is still set for the list data that was already applied.
            try {
                if (subject == 4 && p1 == 0) {
                    // A full subject 4 refresh rebuilds a two-tab screen, the trade items (layout 4)
                    // first and the backpack (layout 5) second, and resets the selection to the first tab.
                    ObjectList top = new ObjectList((byte) 0);
                    // Each menu is reset before it is added and given its layout, so old contents
                    // and selection from a previous trade do not remain.
                    GameCanvas.chestMenu.reset();
                    top.add(GameCanvas.chestMenu);
                    GameCanvas.chestMenu.layout = 4;
                    GameCanvas.bagMenu.reset();
                    top.add(GameCanvas.bagMenu);
                    GameCanvas.bagMenu.layout = 5;
                    GameCanvas.state2.setList(top);
                    GameCanvas.state2.selectedIndex = 0;
                    GameCanvas.state2.gameScreen = GameCanvas.world;
                    // The screen state is set before onEnter runs, and the first tab is activated
                    // last, once the list and selected index are in place.
                    GameScreen2.setState((byte) 0);
                    GameCanvas.state2.onEnter();
                    if (GameCanvas.chestMenu != null) {
                        GameCanvas.chestMenu.activate();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameState.changed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subject 1 maps to monsterList, subject 4 to spriteList, and every other value, including 0
     * and 3, to itemList. applyState calls this again at each use instead of caching it, and
     * always gets the same list for a given subject.
     */
    static ObjectList selectList(byte subject) {
        if (subject == 1) {
            return Config.monsterList;
        }
        if (subject == 4) {
            return Config.spriteList;
        }
        return Config.itemList;
    }

    /**
     * Reads serial, item id and quantity as three shorts, then copies the rest of the fields from
     * the cached template into a new type 6 item. All three shorts are consumed even when no
     * template exists, so the stream stays aligned and the method returns null.
     */
    private static PotionItem readQuestItem(Packet pk) {
        PotionItem result = null;
        try {
            short id = pk.stream().readShort();
            short itemid = pk.stream().readShort();
            short quan = pk.stream().readShort();
            // The cache key is the item id written in decimal. For example, item id 57 looks up
            // "57".
            String key = "" + itemid;
            PotionItem struct;
            if ((struct = (PotionItem) InventoryItem.iconCache.get(key)) == null) {
                return null;
            }
            (result = new PotionItem((byte) 6, itemid, id)).initGem(struct.templateId, struct.name, struct.tint,
                    struct.effectText, struct.description, struct.category, quan, struct.minDamage,
                    struct.maxDamage);
            // The template's description is also added as wrapped text, for display.
            result.addWrappedText(struct.description);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The wire layout depends on active. An active record has id short, xp int and level int.
     * Otherwise there is a position short, id short, cooldown short and a skill type byte, and
     * subject 3 sends no type byte and uses 0 instead. A negative id ends the record there and
     * returns null. The position defaults to -1 for active records.
     */
    static Potion readItem(Packet pk, boolean active, boolean last, byte subject, boolean gui) {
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
                id = pk.stream().readShort();
                xp = pk.stream().readInt();
                level = pk.stream().readInt();
            } else {
                x = pk.stream().readShort();
                id = pk.stream().readShort();
                cooldown = pk.stream().readShort();
                if (subject == 3) {
                    skillType = 0;
                } else {
                    skillType = pk.stream().readByte();
                }
            }
            // Three counted arrays follow. Bonuses take a byte and a short each, effects take
            // three shorts each, and unlock bonuses take two bytes and a short each. For example,
            // a bonus count of 2 uses 6 bytes. Negative counts throw, and the exception is caught
            // below with a null result.
            if (id >= 0) {
                byte anum = pk.stream().readByte();
                Bonus[] bonText = new Bonus[anum];
                for (int i = 0; i < anum; ++i) {
                    byte target = pk.stream().readByte();
                    short bonus = pk.stream().readShort();
                    Bonus bon = new Bonus((short) target, bonus);
                    bonText[i] = bon;
                }
                byte skillCount = pk.stream().readByte();
                Effect[] eff = new Effect[skillCount];
                for (int i = 0; i < skillCount; ++i) {
                    short linger = pk.stream().readShort();
                    short xs = pk.stream().readShort();
                    short id2 = pk.stream().readShort();
                    eff[i] = new Effect(linger, xs, id2);
                }
                byte buffCount = pk.stream().readByte();
                Bonus[] unlockBonus = new Bonus[buffCount];
                for (int i = 0; i < buffCount; ++i) {
                    byte tmark = pk.stream().readByte();
                    byte op = pk.stream().readByte();
                    short calc = pk.stream().readShort();
                    Bonus a = new Bonus(tmark, (short) op, calc);
                    unlockBonus[i] = a;
                }
                // Only non-active records carry the trailing index int. The extra byte flagged by
                // last comes after it.
                if (!active) {
                    index = pk.stream().readInt();
                }
                if (last) {
                    pk.stream().readByte();
                }
                String unlocked = "";
                // The unlock text is read only when gui is set and the client version is above 6.
                // If that read fails, the text stays empty and the exception is dropped, so the
                // rest of the record still builds.
                if (gui) {
                    try {
                        if (GameMidlet.version > 6) {
                            unlocked = pk.stream().readUTF();
                        }
                    } catch (Exception ex) {
                    }
                }
                InventoryItem proto = Potion.getPotion(id);
                spell = null;
                // When the template's locked flag is set, the skill is built as a full type 4 item
                // with the template's fields and its description. Otherwise only the id, timings
                // and attachments are set, and the skill is added to Potion.registry.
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
                // For the player's own list, any quick slot holding an item with the same type and
                // id is pointed at the new object. The battle button at the same index is then
                // rebound, so both show the fresh data, and the skill is marked updated.
                if (subject == 0) {
                    InventoryItem last2 = spell;
                    for (int i = 0; i < Config.quickSlots.length; ++i) {
                        if (Config.quickSlots[i].item != null && ((InventoryItem) Config.quickSlots[i].item).type == last2.type
                                && Config.quickSlots[i].item.itemId == last2.itemId) {
                            Config.quickSlots[i].setItem(last2);
                            BattleScreen2.skillButtons[i].setSlot(Config.quickSlots[i]);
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

    /**
     * Reads one equipment character record: an id short (negative ends the record with only 2
     * bytes read, returning null), three counted attachment arrays, four single-byte stats, and an
     * optional alias string. offset is used as the item's position argument and, through the
     * mapping below, as its bonus slot.
     */
    static EquipItem readCharacter(Packet pk, int offset, boolean fromServer, boolean extended) {
        EquipItem equip = null;
        try {
            short objId;
            if ((objId = pk.stream().readShort()) < 0) {
                return null;
            }
            byte anum = pk.stream().readByte();
            Bonus[] bonText = new Bonus[anum];
            for (int i = 0; i < anum; ++i) {
                byte target = pk.stream().readByte();
                short bonus = pk.stream().readShort();
                Bonus bon = new Bonus((short) target, bonus);
                bonText[i] = bon;
            }
            byte skillCount = pk.stream().readByte();
            Effect[] eff = new Effect[skillCount];
            // The three effect shorts are passed to Effect in the order they are read.
            for (int i = 0; i < skillCount; ++i) {
                short id = pk.stream().readShort();
                short lingering = pk.stream().readShort();
                short xs = pk.stream().readShort();
                eff[i] = new Effect(id, lingering, xs);
            }
            byte buffCount = pk.stream().readByte();
            Bonus[] unlockBonus = new Bonus[buffCount];
            for (int i = 0; i < buffCount; ++i) {
                byte tmark = pk.stream().readByte();
                byte op = pk.stream().readByte();
                short calc = pk.stream().readShort();
                Bonus a = new Bonus(tmark, (short) op, calc);
                unlockBonus[i] = a;
            }
            byte slot = pk.stream().readByte();
            byte amount = pk.stream().readByte();
            byte unlock2 = pk.stream().readByte();
            byte statCount = pk.stream().readByte();
            String slotAlias = "";
            // Like the unlock text in readItem, the alias is read only when extended is set and
            // the version is above 6. A failure is printed and the alias stays empty.
            if (extended) {
                try {
                    if (GameMidlet.version > 6) {
                        slotAlias = pk.stream().readUTF();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            InventoryItem proto = EquipItem.findTemplate(objId);
            equip = null;
            // When the template's locked flag is set, the item takes its template fields, combat
            // values and default description. Otherwise it gets zero damage and price and is added
            // to EquipItem.registry.
            if (proto.locked) {
                (equip = new EquipItem((byte) 3, objId, (short) offset)).setTemplate(proto.templateId, proto.name, proto.description,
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
            // Maps position to slot value. Offsets 0, 1, 2 and 3 become 2, 1, 3 and 0, offsets 4
            // through 7 keep their value, and anything else becomes -1. For example, the fourth
            // character in a list (offset 3) gets slot 0.
            equip.bonus = (short) ((offset == 0) ? 2 : ((offset == 1) ? 1 : ((offset == 2) ? 3 : ((offset == 3) ? 0 : ((offset == 4) ? 4 : ((offset == 5) ? 5 : ((offset == 6) ? 6
                    : ((offset == 7) ? 7 : -1))))))));
            // Only records read with fromServer, whose template source type is 2, and only while
            // the player and its hint state exist, copy the template's slot index into that hint
            // state.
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
