/*
 * Decodes server packets into client state: static data tables, a text menu, hero counters and the
 * hero's item lists. readDataRecord picks a table by its leading type byte, passes the rest of the
 * packet to that table's loader, and then stores the same bytes through SaveManager. loadState
 * rebuilds, updates or removes entries in one of three Hero lists chosen by selectList. It builds
 * those entries with readEntity, readSkillEntry, readQuestItem and readUnit, each of which pulls
 * its fields straight from the packet stream. Every reader consumes fields in a fixed order from
 * that shared stream, so changing one read shifts every field after it. Failures are printed and
 * swallowed, so callers never receive an exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import main.GameMidlet;

// ============================================================
// 服务器数据包处理
// ============================================================
public final class PacketHandler2 extends HudPanel {

    // ============================================================
    // 按type字节分发：type0=道具表 1=药水表 2=属性表 3=技能表
    //   4=怪物表 6=任务物品 7=部件 8=地图 9=任务
    //   10=效果 11=默认技能 12=被动技能 13=图片 14=杂项 20=boss 21=时间
    // ============================================================
    public static void readDataRecord(Packet p) {
        try {
            // The type byte is consumed first. For a type with no case here, such as 5 or 15,
            // nothing else is read and the method returns quietly.
            switch (p.stream().readByte()) {
                case 0:
                    try {
                        // available() is what remains after the type byte. The rest of the packet
                        // is copied into arr so the same bytes can feed the parser and then be
                        // stored unchanged.
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        // Parsing runs on a separate stream over arr. A read past the end of arr
                        // throws EOFException from that stream and does not touch the packet
                        // stream.
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        ItemTemplate.loadList(bin, true);
                        // Saving comes after parsing, so bytes that fail to parse are never
                        // stored, because the catch prints and returns before this line. Every
                        // case from 0 to 20 follows this copy, parse, save pattern, each with its
                        // own loader and save key.
                        SaveManager.save(arr, "dataItem");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 1:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        Potion.loadPotions(bin, true);
                        SaveManager.save(arr, "dataPotion");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 2:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        GameItem.readInfoTable(bin, true);
                        SaveManager.save(arr, "dataNameAttribute");
                        // Breaking inside the try has the same effect as the break placed after
                        // the try in the neighbouring cases.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 3:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        Skill.loadSaveData(bin, true);
                        SaveManager.save(arr, "dataSkill");
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                case 4:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        BossData.load(bin, true);
                        SaveManager.save(arr, "dataMon");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                // Type 5 consumes nothing beyond the type byte and stores nothing.
                case 5:
                    break;
                case 6:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        PotionItem.load(bin, true);
                        SaveManager.save(arr, "dataQuestItem");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 7:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        CharParts.load(bin, true);
                        SaveManager.save(arr, "charPart");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 8:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        TileMap.loadItemTable(bin, true);
                        SaveManager.save(arr, "tablemap");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 9:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        // ObjQuest
                        ObjQuestLoader.load(bin, true);
                        SaveManager.save(arr, "dataObjQuest");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 10:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        GameItem.readEffectTable(bin, true);
                        SaveManager.save(arr, "dataEff");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 11:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        Skill.loadDefaultData(bin, true);
                        SaveManager.save(arr, "dataSkill_default");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 12:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        Skill.loadPassiveData(bin, true);
                        SaveManager.save(arr, "dataSkill_passive");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 13:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        CharParts.loadImage(bin, true);
                        SaveManager.save(arr, "datacharImage");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 14:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        MessageSender.loadServerData(bin, true);
                        SaveManager.save(arr, "datamisc");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    break;
                case 20:
                    try {
                        int len = p.stream().available();
                        byte[] arr = new byte[len];
                        p.stream().read(arr);
                        DataInputStream bin = new DataInputStream(new ByteArrayInputStream(arr));
                        // This loader is the only one here called without the second boolean
                        // argument.
                        Boss.loadFromStream(bin);
                        SaveManager.save(arr, "databoss");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break;
                case 21:
                    // Type 21 carries a single long and stores nothing. Subtracting
                    // GameScreen.lastFrameMillis gives frameStartMillis; for example, 10000
                    // received with lastFrameMillis 2500 yields 7500.
                    long sv = p.stream().readLong();
                    GameScreen.frameStartMillis = sv - GameScreen.lastFrameMillis;
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============================================================
    // 文本菜单显示(readTextList)
    // ============================================================
    public static void readTextList(Packet p) {
        try {
            // The fields arrive as x, y, title, entry count, the entries and a closing flag.
            // Reading them in any other order would misread everything after the change.
            short px = p.stream().readShort();
            short py = p.stream().readShort();
            String title = p.stream().readUTF();
            // The count is a signed byte, so a value above 127 arrives negative, the loop never
            // runs and the menu is shown empty.
            byte count = p.stream().readByte();
            ObjectList list = new ObjectList((byte) 0);
            for (int i = 0; i < count; i++) {
                String label = p.stream().readUTF();
                byte val = p.stream().readByte();
                // Each entry is a UTF label followed by one byte, which is kept on the item's
                // value field.
                MenuItem item = new MenuItem(label);
                item.value = val;
                list.add(item);
            }
            // Any non-zero byte sets the last argument of show to true.
            byte best = p.stream().readByte();
            GameScreen.menuDialog.show(list, title, px, py, (byte) 2, true, best != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============================================================
    // 玩家状态/排名(readPlayerPosition)
    // ============================================================
    public static void readPlayerPosition(Packet p) {
        try {
            // Type 1 carries rank points and draws. Any other type carries deaths and kills plus a
            // third int for rage, so those packets are four bytes longer.
            byte type = p.stream().readByte();
            int val1 = p.stream().readInt();
            int val2 = p.stream().readInt();
            if (type == 1) {
                Hero.rankPoints = val1;
                Hero.draws = val2;
            } else {
                Hero.deaths = val1;
                Hero.kills = val2;
                Hero.rage = p.stream().readInt();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============================================================
    // 物品列表加载(readList)
    // ============================================================
    public final void loadState(Packet p, byte category) {
        try {
            // 子操作 0=全量替换,1=单条增加或替换,2=移除
            byte sub = p.stream().readByte();
            if (sub == 0) {
                // 全量重建
                int killsOrRage = p.stream().readInt();
                int secondVal = p.stream().readInt();
                if (category == 1) {
                    Hero.rankPoints = killsOrRage;
                    Hero.draws = secondVal;
                } else {
                    // Only category 0 has a rage int, read right after the two leading ints and
                    // before the NPC block.
                    if (category == 0) {
                        Hero.rage = p.stream().readInt();
                    }
                    Hero.deaths = killsOrRage;
                    Hero.kills = secondVal;
                    // Category 4 has no NPC block. For the others, a signed byte count is read and
                    // Hero.npcs is emptied and refilled through readSkillEntry, with the loop
                    // index as the slot.
                    if (category != 4) {
                        byte n = p.stream().readByte();
                        Hero.npcs.clear();
                        for (int i = 0; i < n; i++) {
                            ItemTemplate npc = readSkillEntry(p, i, true, true);
                            Hero.npcs.add(npc);
                        }
                    }
                }
                // The target list is cleared only after the header and NPC block have been read.
                // If a read fails after this point, the list is left holding only the records read
                // so far.
                selectList(category).clear();
                // Three counted blocks follow: readEntity records, readUnit records, then quest
                // items. A record whose reader returns null is left out of the list.
                short partCount = p.stream().readShort();
                for (int i = 0; i < partCount; i++) {
                    Potion part = readEntity(p, false, false, category, true);
                    if (part != null) {
                        selectList(category).add(part);
                        // For the effects list of category 0, every accepted entry is also passed
                        // to Hero.unequipBuff.
                        if (category == 0) {
                            Hero.unequipBuff(part);
                        }
                    }
                }
                short it = p.stream().readShort();
                for (int i = 0; i < it; i++) {
                    GameItem item = readUnit(p, false, false, true);
                    if (item != null) {
                        selectList(category).add(item);
                    }
                }
                // Category 4 carries no quest item block.
                if (category != 4) {
                    short over = p.stream().readShort();
                    for (int i = 0; i < over; i++) {
                        PotionItem roughItem = readQuestItem(p);
                        if (roughItem != null) {
                            selectList(category).add(roughItem);
                        }
                    }
                }
                // Portals are sent for every category except 1 and 4, and Hero.portals is replaced
                // wholesale, the same way as Hero.npcs.
                if (category != 1 && category != 4) {
                    byte vol = p.stream().readByte();
                    Hero.portals.clear();
                    for (int i = 0; i < vol; i++) {
                        ItemTemplate teleport = readSkillEntry(p, i, true, true);
                        Hero.portals.add(teleport);
                    }
                }
            } else if (sub == 1) {
                // 单条
                byte kind = p.stream().readByte();
                if (kind == 1) {
                    // autoEvict is true only on this single-record path, so only here does
                    // readEntity consume the extra byte after the info tables.
                    GameItem entry = readEntity(p, false, true, category, true);
                    // Returning early here also skips setting GameState.stateLoaded.
                    if (entry == null) {
                        return;
                    }
                    // An entry that GameItem.findMatch pairs with this one by itemId and itemKey
                    // is overwritten at its index. Otherwise the new entry is appended.
                    GameItem match = GameItem.findMatch((byte) 4, entry.itemId, entry.itemKey, selectList(category));
                    if (match == null) {
                        selectList(category).add(entry);
                    } else {
                        selectList(category).set(entry, selectList(category).indexOf(match));
                    }
                    if (category == 0) {
                        Hero.unequipBuff(entry);
                    }
                } else if (kind == 2) {
                    GameItem unit = readUnit(p, false, false, true);
                    if (unit == null) {
                        return;
                    }
                    // Units are matched through findByType on itemKey alone, and the result is
                    // cast to ItemTemplate before its index is looked up.
                    ItemTemplate match = (ItemTemplate) GameItem.findByType((byte) 3, unit.itemKey, selectList(category));
                    if (match == null) {
                        selectList(category).add(unit);
                    } else {
                        selectList(category).set(unit, selectList(category).indexOf(match));
                    }
                } else if (kind == 3) {
                    GameItem questItem = readQuestItem(p);
                    if (questItem == null) {
                        return;
                    }
                    // Quest items use the same replace-or-append rule, matched under type 6.
                    GameItem overflow2 = GameItem.findMatch((byte) 6, questItem.itemId, questItem.itemKey, selectList(category));
                    if (overflow2 == null) {
                        selectList(category).add(questItem);
                    } else {
                        selectList(category).set(questItem, selectList(category).indexOf(overflow2));
                    }
                }
            } else if (sub == 2) {
                // 移除
                byte toType = p.stream().readByte();
                // A removal carries a type byte, a short id and one byte that is read and
                // discarded. GameItem.toNetType converts the type, and a negative result removes
                // nothing.
                short identifier = p.stream().readShort();
                p.stream().readByte();
                byte t = GameItem.toNetType(toType);
                if (t >= 0) {
                    GameItem.removeMatching(t, identifier, selectList(category), category);
                }
            }
            // This block has its own try, so a failure here is printed and GameState.stateLoaded
            // is still set afterwards.
            try {
                // Only a full rebuild of category 4 resets the primary and secondary items and
                // gives them slot indexes 4 and 5. It then adds them and the spare item to
                // GameScreen.menuList, sets camera mode 0 and clears menuList again.
                if (category == 4 && sub == 0) {
                    ObjectList act = new ObjectList((byte) 0);
                    GameScreen.primaryItem.reset();
                    act.add(GameScreen.primaryItem);
                    GameScreen.primaryItem.slotIndex = 4;
                    GameScreen.secondaryItem.reset();
                    act.add(GameScreen.secondaryItem);
                    GameScreen.secondaryItem.slotIndex = 5;
                    GameScreen.menuList.add(act);
                    GameScreen.menuList.selectedIndex = 0;
                    GameScreen.menuList.add(GameScreen.spareItem);
                    Camera.setMode((byte) 0);
                    GameScreen.menuList.clear();
                    if (GameScreen.primaryItem != null) {
                        GameScreen.primaryItem.update();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached for every sub value, including unknown ones, unless an early return or an
            // exception happened first.
            GameState.stateLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static ObjectList selectList(byte category) {
        // Category 1 maps to Hero.heroes and 4 to Hero.pickups. Every other value, including 0 and
        // 3, maps to Hero.effects.
        if (category == 1) {
            return Hero.heroes;
        }
        if (category == 4) {
            return Hero.pickups;
        }
        return Hero.effects;
    }

    // ============================================================
    // 按模板id从缓存取模板，生成任务物品
    // ============================================================
    private static PotionItem readQuestItem(Packet p) {
        PotionItem r = null;
        try {
            // All three shorts are read before the template lookup. A missing template therefore
            // returns null with the stream already positioned at the next record.
            short amt = p.stream().readShort();
            short tplId = p.stream().readShort();
            short keys = p.stream().readShort();
            // Templates are keyed by the decimal string of their id, so id 42 is found under "42".
            // If the cached object is another type, the cast throws, the exception is caught and
            // null is returned.
            GameItem tpl = (PotionItem) GameItem.cacheC.get(String.valueOf(tplId));
            if (tpl == null) {
                return null;
            }
            // The amount comes from the packet. In setBase, every argument except keys is copied
            // from the template.
            r = new PotionItem((byte) 6, tplId, amt);
            r.setBase(tpl.iconId, tpl.name, tpl.enchant, tpl.effectText, tpl.description,
                    tpl.slotType, keys, tpl.attackMin, tpl.attackMax);
            r.setDescription(tpl.description);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    // ============================================================
    // 读取一条药水记录
    // ============================================================
    private static Potion readEntity(Packet p, boolean skipId, boolean autoEvict, byte category, boolean readTag) {
        Potion r = null;
        try {
            // 初始化默认字段
            short slotValue = -1;
            short castLevel = 0;
            int cooldownSec = 0;
            int tillBarrier = 0;
            int cbGID = 0;
            byte itemArmed = 1;
            short templateId;
            // With skipId the header is a short id, an int cooldownSec and an int tillBarrier.
            // Otherwise it is a short slot, a short id, a short castLevel and, except for category
            // 3, an armed byte; category 3 gets 0 without a read.
            if (skipId) {
                templateId = p.stream().readShort();
                cooldownSec = p.stream().readInt();
                tillBarrier = p.stream().readInt();
            } else {
                slotValue = p.stream().readShort();
                templateId = p.stream().readShort();
                castLevel = p.stream().readShort();
                if (category == 3) {
                    itemArmed = 0;
                } else {
                    itemArmed = p.stream().readByte();
                }
            }
            // A negative template id ends the record after its header: nothing more is read and
            // null is returned.
            if (templateId >= 0) {
                byte statCount;
                // Three tables follow, each prefixed by a signed byte count. Stats are a byte id
                // plus a short value, effects are three shorts, and the effect table is two bytes
                // plus a short. For example, a stat count of 2 consumes 1 + 2*3 = 7 bytes; a
                // negative count throws, is caught and yields null.
                ItemStack[] stats = new ItemStack[statCount = p.stream().readByte()];
                for (int m = 0; m < statCount; m++) {
                    byte statId = p.stream().readByte();
                    short statValue = p.stream().readShort();
                    stats[m] = new ItemStack((short) statId, statValue);
                }
                byte effectCount;
                EffectDef[] effectDefs = new EffectDef[effectCount = p.stream().readByte()];
                for (int m = 0; m < effectCount; m++) {
                    short sId = p.stream().readShort();
                    short dur = p.stream().readShort();
                    short vsz = p.stream().readShort();
                    effectDefs[m] = new EffectDef(sId, dur, vsz);
                }
                byte tableCount;
                ItemStack[] effectTable = new ItemStack[tableCount = p.stream().readByte()];
                for (int m = 0; m < tableCount; m++) {
                    byte effType = p.stream().readByte();
                    byte effArg = p.stream().readByte();
                    short effVal = p.stream().readShort();
                    effectTable[m] = new ItemStack(effType, (short) effArg, effVal);
                }
                // The int stored as cbGID is present only in the full layout.
                if (!skipId) {
                    cbGID = p.stream().readInt();
                }
                if (autoEvict) {
                    // 跳过一个字节
                    p.stream().readByte();
                }
                String displayName = "";
                // The name is read only when readTag is set and GameMidlet.clientVersion exceeds
                // 6. Any failure is ignored silently and the name stays empty.
                if (readTag) {
                    try {
                        if (GameMidlet.clientVersion > 6) {
                            displayName = p.stream().readUTF();
                        }
                    } catch (Exception ex) {
                    }
                }
                // The template from Potion.getPotion decides the shape. When its equipped flag is
                // set, a complete type 4 Potion is built from the template's base fields and full
                // description. Otherwise a bare Potion is built and appended to Potion.potionList.
                GameItem pr = Potion.getPotion(templateId);
                r = null;
                if (pr.equipped) {
                    r = new Potion((byte) 4, templateId, slotValue);
                    r.setBase(pr.iconId, pr.name, pr.enchant, pr.effectText, pr.description, pr.slotType, pr.amount, pr.minValue, pr.cooldown, pr.altIconId);
                    r.setExtra(castLevel, cooldownSec, tillBarrier, cbGID, itemArmed, displayName);
                    // compact records whether this entry came from the short header layout.
                    r.compact = skipId;
                    r.setInfoTables(stats, effectDefs, effectTable);
                    r.addFullDescription(pr.description, stats, effectDefs, effectTable);
                } else {
                    r = new Potion(templateId, slotValue, skipId);
                    r.setExtra(castLevel, cooldownSec, tillBarrier, cbGID, itemArmed, displayName);
                    r.setInfoTables(stats, effectDefs, effectTable);
                    Potion.potionList.add(r);
                }
                // 如果该类型药水是快捷栏当前绑定的 → 替换为最新实例
                if (category == 0) {
                    GameItem swap = r;
                    for (int k = 0; k < Hero.skillSlots.length; k++) {
                        if (Hero.skillSlots[k].item != null && ((GameItem) Hero.skillSlots[k].item).type == swap.type
                                && Hero.skillSlots[k].item.itemId == swap.itemId) {
                            Hero.skillSlots[k].assign(swap);
                            SlotBar.slotPanels[k].bind(Hero.skillSlots[k]);
                            swap.updated = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    // ============================================================
    // 读取一条技能/宠物表记录
    // ============================================================
    private static ItemTemplate readSkillEntry(Packet p, int slot, boolean autoEvict, boolean readTag) {
        ItemTemplate r = null;
        try {
            // The layout is a short template id and, when that id is non-negative, the same three
            // counted tables as readEntity, four single bytes and an optional name. A negative id
            // reads nothing more and returns null.
            short templateId = p.stream().readShort();
            if (templateId >= 0) {
                byte statCount;
                ItemStack[] stats = new ItemStack[statCount = p.stream().readByte()];
                for (int m = 0; m < statCount; m++) {
                    byte statId = p.stream().readByte();
                    short statValue = p.stream().readShort();
                    stats[m] = new ItemStack((short) statId, statValue);
                }
                byte effectCount;
                EffectDef[] effectDefs = new EffectDef[effectCount = p.stream().readByte()];
                for (int m = 0; m < effectCount; m++) {
                    short sId = p.stream().readShort();
                    short dur = p.stream().readShort();
                    short vsz = p.stream().readShort();
                    effectDefs[m] = new EffectDef(sId, dur, vsz);
                }
                byte tableCount;
                ItemStack[] effectTable = new ItemStack[tableCount = p.stream().readByte()];
                for (int m = 0; m < tableCount; m++) {
                    byte effType = p.stream().readByte();
                    byte effArg = p.stream().readByte();
                    short effVal = p.stream().readShort();
                    effectTable[m] = new ItemStack(effType, (short) effArg, effVal);
                }
                // The four bytes go to setExtra. The level and value bytes are widened to short; a
                // byte above 127 arrives negative and stays negative.
                byte extraType = p.stream().readByte();
                byte extraLevel = p.stream().readByte();
                byte extraValue = p.stream().readByte();
                byte extraFlag = p.stream().readByte();
                String displayName = "";
                if (readTag) {
                    try {
                        // Unlike readEntity, a failed name read here is printed. The name still
                        // stays empty.
                        if (GameMidlet.clientVersion > 6) {
                            displayName = p.stream().readUTF();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The template from ItemTemplate.getById decides the shape. With equipped set, the
                // entry copies the base, attack and weight fields. Otherwise those fields are zero
                // and the entry is appended to ItemTemplate.allItems.
                GameItem mp = ItemTemplate.getById(templateId);
                r = null;
                if (mp.equipped) {
                    r = new ItemTemplate((byte) 3, templateId, (short) slot);
                    r.setBase(mp.iconId, mp.name, mp.description, mp.number, mp.enchant, mp.rank, mp.slotLevel, mp.power, mp.subType);
                    r.setExtra(mp.attackMin, mp.attackMax, mp.weight, extraType, (short) extraLevel, (short) extraValue, extraFlag, displayName);
                    r.setInfoTables(stats, effectDefs, effectTable);
                    r.addShortDescription(stats, effectDefs, effectTable);
                } else {
                    r = new ItemTemplate((byte) 3, templateId, (short) slot);
                    r.setExtra(0, 0, 0, extraType, (short) extraLevel, (short) extraValue, extraFlag, displayName);
                    r.setInfoTables(stats, effectDefs, effectTable);
                    ItemTemplate.allItems.add(r);
                }
                // 槽位序号换算
                r.resistance = (short) (slot == 0 ? 2 : (slot == 1 ? 1 : (slot == 2 ? 3 : (slot == 3 ? 0 : (slot == 4 ? 4 : (slot == 5 ? 5 : (slot == 6 ? 6 : (slot == 7 ? 7 : -1))))))));
                // This runs only when autoEvict is set, the template's subType is 2, and
                // EffectSpawner.player and its equipment both exist. The template's slotLevel is
                // then copied onto that equipment.
                if (autoEvict && mp.subType == 2 && EffectSpawner.player != null && EffectSpawner.player.equipment != null) {
                    byte subType = mp.slotLevel;
                    EffectSpawner.player.equipment.slotLevel = subType;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }
}
