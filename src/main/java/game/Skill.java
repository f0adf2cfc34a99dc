/*
 * Holds skill definitions received from the server and derives, for one character class at a time,
 * the lists the skill screens show. readSkills, loadMainSkills, loadPassiveSkills and
 * loadDefaultSkills parse server streams into the static mainSkills and passiveSkills lists. In
 * those lists one groupId covers all enchant levels of a skill, and each level has its own
 * skillId. refresh then picks the enchant-1 entries for a class, swaps in the player's own entries
 * from the SlotPanel slots, computes availability and fills activeList, typeFiveList, typeSixList
 * and unlockedList. Entries of type2 5 and 6 hang off a parent group through parentId and borrow
 * zero-valued stats from that parent. cinitclone builds all static lists and tables during class
 * initialization and clears drops them, so the static methods need cinitclone to have run since
 * the last clears.
 */
package game;

import game.main.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Fills the inherited GameItem fields (title, description, iconId, levelReq, classId, enchant,
 * skillId, loaded, displayText), and showInfo writes its lines through the inherited addLine
 * family.
 */
public final class Skill extends GameItem {

    /**
     * Shown as a rank line only when above 1. For type2 5 and 6 a zero here makes getRank use the
     * parent's value. For groupIds 110 and 210 it chooses tier 2 over tier 1.
     */
    private byte rank2;

    /**
     * Category code: 2 lets initialize derive a tier, 3 and 4 send lookups to passiveSkills, and 5
     * and 6 mark branch skills tied to a parent through parentId.
     */
    public byte type2;

    /**
     * Derived in initialize and non-zero only for type2 2; branch skills copy it from their parent
     * in refreshTier.
     */
    public byte tier;

    /**
     * Stored from the stream or copied from a template by initialize.
     */
    private byte variant;

    /**
     * Shared by all enchant levels of one skill. Lookups by group, the next-level search and the
     * slot swaps in refresh all match on it, while skillId tells the levels apart.
     */
    public short groupId;

    /**
     * Shown as an effect line when positive; loadDefaultSkills fills it with a random value.
     */
    private short effectA;

    /**
     * In tenths of a second, as showInfo and showDiff format it.
     */
    private short cooldown;

    /**
     * Also returned by createAltIcon, which falls back to the parent's value for branch skills.
     */
    private short durationS;

    /**
     * Receives the result of mapSkillIconByType for the group and class when the entry is loaded
     * from a stream.
     */
    public short baseValue;

    /**
     * Shown only when positive and different from durationS.
     */
    private short statT;

    /**
     * For type2 5 and 6 this is the groupId of the skill this one branches from; default skills
     * get 0.
     */
    public short parentId;

    /**
     * True when refresh swapped this entry in from the player's slots; setActive keeps displayText
     * in step with it.
     */
    public boolean active;

    /**
     * Set by updateAvailable from the hero's level and, for branch skills, from the parent's
     * state. It gates draw's overlay and getSubList.
     */
    public boolean available;

    /**
     * Effect entries read from the stream, each an id and an amount; readSkills clears and refills
     * the list.
     */
    private ItemList effects = new ItemList((byte) 0);

    /**
     * Modifier entries built from three shorts per stream record; showInfo and showDiff print
     * them.
     */
    private ItemList modifiers = new ItemList((byte) 0);

    /**
     * Instances waiting for their definition to be loaded. syncFromTemplates copies the definition
     * into each one and drops it from this list.
     */
    private static ItemList pendingUpdates;

    /**
     * Every non-passive definition, across every class and enchant level, found again by skillId.
     */
    public static ItemList mainSkills;

    /**
     * Definitions of type2 3 and 4, filled by loadPassiveSkills.
     */
    public static ItemList passiveSkills;

    /**
     * Built by refresh: the enchant-1 or slot entry of each group for the chosen class, excluding
     * type2 5 and 6.
     */
    public static ItemList activeList;

    /**
     * Type2 5 branch skills whose parent group is in activeList; built by refresh.
     */
    public static ItemList typeFiveList;

    /**
     * Type2 6 branch skills whose parent group is in activeList; built by refresh.
     */
    public static ItemList typeSixList;

    /**
     * Passive counterpart of activeList, built by refresh from passiveSkills and
     * SlotPanel.passiveSlots.
     */
    public static ItemList unlockedList;

    /**
     * One row per class index 0 to 4, five groupIds each. mapSkillIconByType and the isType checks
     * compare ids against these cells.
     */
    public static short[][] skillIdTable;

    /**
     * Ten further groupIds per class row, used the same way as skillIdTable.
     */
    private static short[][] skillIdTableB;

    /**
     * Same 5 by 5 shape as skillIdTable, built in cinitclone.
     */
    public static short[][] costTable;

    static {
        Static.regClass(1);
        // Building the lists and tables here means they exist as soon as the class is initialized;
        // clears undoes this.
        cinitclone();
    }

    /**
     * Sets every per-definition field and resets active and available, so syncFromTemplates can
     * reuse it to overwrite an existing instance. It leaves skillId, groupId, enchant and parentId
     * untouched, so these must already be set.
     */
    private void initialize(String name, String desc, short sprite, byte t2, short itemLvl, byte player, short baseValue,
                            short effectA, short cooldown, short durationS, byte variant, byte rank2, short statT) {
        this.title = name;
        this.description = desc;
        this.iconId = sprite;
        this.type2 = t2;
        this.levelReq = itemLvl;
        this.classId = player;
        this.baseValue = baseValue;
        this.effectA = effectA;
        this.cooldown = cooldown;
        this.durationS = durationS;
        this.variant = variant;
        this.rank2 = rank2;
        this.statT = statT;
        this.active = false;
        this.available = false;
        // The label carries " +enchant" for any positive enchant; refresh later rewrites it
        // through setActive.
        this.displayText = name + (this.enchant > 0 ? (" +" + this.enchant) : "");
        short sk = this.groupId;
        byte adv;
        // Tier comes from the group. Groups 110 and 210 (column 3 of skillIdTable rows 1 and 2)
        // give 2 when rank2 exceeds 1 and 1 otherwise. Groups 310 and 410 always give 3. Every
        // other group, and any type2 other than 2, gives 0. For example, groupId 210 with rank2 3
        // yields tier 2.
        if (this.type2 == 2) {
            if (sk == 110) {
                adv = (byte) ((rank2 > 1) ? 2 : 1);
            } else if (sk == 210) {
                adv = (byte) ((rank2 > 1) ? 2 : 1);
            } else if (sk == 310) {
                adv = 3;
            } else if (sk == 410) {
                adv = 3;
            } else {
                adv = 0;
            }
        } else {
            adv = 0;
        }
        this.tier = adv;
    }

    private Skill(short sid, short gid, String name, String desc, short sprite, byte t2, short itemLvl, byte player, short baseValue, short enchant,
                  short effectA, short cooldown, short durationS, byte variant, byte rank2, short statT, short parentId) {
        super();
        this.skillId = sid;
        this.groupId = gid;
        this.enchant = enchant;
        this.parentId = parentId;
        // groupId and enchant are assigned before this call because initialize reads groupId for
        // the tier and enchant for the label.
        initialize(name, desc, sprite, t2, itemLvl, player, baseValue, effectA, cooldown, durationS, variant, rank2, statT);
    }

    /**
     * Unlike initialize, the enchant suffix depends on active rather than on enchant being
     * positive, so after refresh only the player's own entries show their level.
     */
    private void setActive(boolean active) {
        this.active = active;
        this.displayText = this.title + (active ? (" +" + this.enchant) : "");
    }

    /**
     * Picks the image cache by t1: 4, 5 and 6 use the shared ImageCache caches, and any other
     * value gets a fresh empty Cache. Any exception is printed and null is returned, which both
     * draw methods render as a placeholder.
     */
    public static CachedImage loadIcon(byte t1, short id) {
        CachedImage ci = null;
        try {
            Cache c = new Cache();
            if (t1 == 4) {
                c = ImageCache.tier4Images;
            } else if (t1 == 5) {
                c = ImageCache.tier45Images;
            } else if (t1 == 6) {
                c = ImageCache.tier5Images;
            }
            ci = ImageCache.loadImage(t1, id, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ci;
    }

    /**
     * Reads one group record: a header shared by all its levels, then skillsCount level records,
     * each followed by its modifier and effect lists. Every level becomes a new Skill built from
     * the header plus its own fields. A read failure is printed and rethrown as a
     * RuntimeException, and the levels already added stay in the list.
     */
    public static void readSkills(DataInputStream is, ItemList list) {
        try {
            short gid = is.readShort();
            String name = is.readUTF();
            String desc = is.readUTF();
            short sprite = is.readShort();
            byte t2 = is.readByte();
            byte player = is.readByte();
            byte variant = is.readByte();
            short parentId = is.readShort();
            // skillsCount is a signed byte, so a stored value above 127 reads as negative and the
            // loop adds no levels.
            byte skillsCount = is.readByte();
            for (int j = 0; j < skillsCount; j++) {
                short sid = is.readShort();
                short itemLvl = is.readShort();
                short enchant = is.readShort();
                short effectA = is.readShort();
                short cooldown = is.readShort();
                short durationS = is.readShort();
                byte rank2 = is.readByte();
                short statT = is.readShort();
                // The icon index derived from group and class goes into baseValue, while the
                // header's sprite becomes iconId.
                short cacheEntry = mapSkillIconByType(gid, player);
                Skill s = new Skill(sid, gid, name, desc, sprite, t2, itemLvl, player, cacheEntry, enchant, effectA, cooldown, durationS, variant, rank2, statT, parentId);
                byte mCount = is.readByte();
                s.modifiers.clear();
                for (int k = 0; k < mCount; k++) {
                    short type = is.readShort();
                    short slot = is.readShort();
                    short amount = is.readShort();
                    Modifier m = new Modifier(type, slot, amount);
                    s.modifiers.add(m);
                }
                byte eCount = is.readByte();
                s.effects.clear();
                for (int k = 0; k < eCount; k++) {
                    byte i = is.readByte();
                    short a1 = is.readShort();
                    Effect e = new Effect((short) i, a1);
                    s.effects.add(e);
                }
                // With loaded set, findSkill and findMatchingSkill no longer send a request when
                // they return this entry.
                s.loaded = true;
                // a newer definition replaces an already known one
                Skill target = findSkill(s.skillId, (byte) -1, list);
                if (target != null) {
                    list.remove(target);
                }
                list.add(s);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            throw new RuntimeException(e2.toString());
        }
    }

    /**
     * With no stream it asks the server for the main list, passing the current typeCode, and
     * returns. Otherwise it reads a type byte and a count of group records, parses each record
     * into mainSkills, raises flags[3] and stores the type byte in ServerCommands.typeCode. Any
     * exception, including the one readSkills rethrows, ends parsing without setting the flag.
     */
    public static void loadMainSkills(DataInputStream is, boolean ver) {
        if (is == null) {
            ServerCommands.getInstance().sendLevel(ServerCommands.typeCode);
            return;
        }
        try {
            byte t1 = is.readByte();
            short count = is.readShort();
            for (int i = 0; i < count; i++) {
                readSkills(is, mainSkills);
            }
            ServerCommands.getInstance().flags[3] = true;
            ServerCommands.typeCode = t1;
            // The version record is written to storage only when ver is true.
            if (!ver) {
                return;
            }
            String filename = "verdataSkill";
            // typeCode was just set to t1, so the saved record is the type byte read above
            // followed by ServerCommands.countD.
            short verNumb = ServerCommands.countD;
            byte verType = ServerCommands.typeCode;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            try {
                dos.writeByte(verType);
                dos.writeShort(verNumb);
                // The record is stored under "MAIN_verdataSkill". A failure while saving is
                // printed and leaves flags[3] set.
                GameMidlet.saveRMS("MAIN_" + filename, bos.toByteArray());
                dos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Follows the same pattern as loadMainSkills, without a type byte. A null stream sends request
     * code 12. Otherwise the group records go into passiveSkills and flags[12] is set. When ver is
     * true, ServerCommands.passiveVerKey and "verdataSkill_passive" are passed to
     * Utils.markVersion.
     */
    public static void loadPassiveSkills(DataInputStream is, boolean ver) {
        if (is == null) {
            ServerCommands.getInstance().sendByteFlag((byte) 12);
            return;
        }
        try {
            short count = is.readShort();
            for (int i = 0; i < count; i++) {
                Skill.readSkills(is, passiveSkills);
            }
            ServerCommands.getInstance().flags[12] = true;
            if (!ver) {
                return;
            }
            Utils.markVersion(ServerCommands.passiveVerKey, "verdataSkill_passive");
        } catch (Exception e) {
        }
    }

    /**
     * Reads compact fallback entries: a byte count, then per entry the groupId, sprite, class,
     * skillId, cooldown and duration. All other fields get fixed values: 1, empty texts, type2 0
     * and parentId 0. effectA comes from MathUtil.randomRange(5, 20). Unlike readSkills, this
     * method does not set loaded.
     */
    public static void loadDefaultSkills(DataInputStream is, boolean ver) {
        if (is == null) {
            ServerCommands.getInstance().sendByteFlag((byte) 11);
            return;
        }
        try {
            byte count = is.readByte();
            for (int i = 0; i < count; i++) {
                // Each entry has its own try, so a failing entry is printed and the loop moves on
                // to the next count; flags[11] is still set afterward.
                try {
                    byte t2 = 0;
                    short gid = is.readShort();
                    String name = "";
                    String desc = "";
                    short sprite = is.readShort();
                    byte player = is.readByte();
                    // The body runs exactly once per entry, so each default group carries a single
                    // level.
                    for (int j = 0; j <= 0; j++) {
                        short sid = is.readShort();
                        short itemLvl = 1;
                        short effectA = (short) MathUtil.randomRange(5, 20);
                        short cooldown = is.readShort();
                        short durationS = is.readShort();
                        byte rank2 = 1;
                        short statT = 1;
                        byte variant = 1;
                        short enchant = 1;
                        short cacheEntry = mapSkillIconByType(gid, player);
                        Skill s = new Skill(sid, gid, name, desc, sprite, t2, itemLvl, player, cacheEntry, enchant, effectA, cooldown, durationS, variant, rank2, statT, (short) 0);
                        // An entry is added only when mainSkills holds no definition with that
                        // skillId. Because readSkills replaces by skillId, definitions from
                        // loadMainSkills win whichever list arrives first.
                        Skill target = findSkill(s.skillId, (byte) -1, mainSkills);
                        if (target == null) {
                            mainSkills.add(s);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ServerCommands.getInstance().flags[11] = true;
            if (!ver) {
                return;
            }
            Utils.markVersion(ServerCommands.defaultVerKey, "verdataSkill_default");
        } catch (Exception e) {
        }
    }

    /**
     * Draws centred in a size-by-size cell at px, py; size 40 at 0, 0 centres on 20, 20. The type
     * argument only selects the image cache in loadIcon. The 20 by 20 region of HudPanel.tileImage
     * is laid over icons that are unavailable and still at enchant 1. Without an image,
     * HudPanel.drawTick draws in its place.
     */
    public final void draw(Graphics2 g, byte type, int px, int py, int size) {
        CachedImage ci = loadIcon(type, iconId);
        int x = px + size / 2;
        int y = py + size / 2;
        if (ci != null && ci.image != null) {
            g.drawImage(ci.image, x, y, 3);
            if (!available && this.enchant == 1) {
                g.drawRegion(HudPanel.tileImage, 0, 0, 20, 20, 0, x, y, 3);
            }
        } else {
            HudPanel.drawTick(g, -1, x, y, 3);
        }
    }

    /**
     * Uses the same placement as draw for an arbitrary icon id, without the availability overlay.
     */
    public static void drawIcon(Graphics2 g, byte type, int px, int py, int size, short id) {
        CachedImage ci = loadIcon(type, id);
        int x = px + size / 2;
        int y = py + size / 2;
        if (ci != null && ci.image != null) {
            g.drawImage(ci.image, x, y, 3);
        } else {
            HudPanel.drawTick(g, -1, x, y, 3);
        }
    }

    /**
     * Rebuilds the inherited line list in this order: wrapped description, required level,
     * effects, modifiers, then each stat that is set. For an active entry it then looks up the
     * next enchant level of the same group and appends only what changes.
     */
    public final void showInfo(int width) {
        items.clear();
        String[] description = Fonts.wrapper.wrap(this.description, width - 2);
        for (int a = 0; a < description.length; a++) {
            addLine(description[a], (byte) 0, 0);
        }
        Skill s = this;
        if (s != null) {
            // The level line uses style 6 instead of 0 while the hero's level is below levelReq.
            addLine(Strings.levelLabel + "." + levelReq, (byte) ((World.hero.level < levelReq) ? 6 : 0), 0);
            for (int i = 0; i < s.effects.size(); i++) {
                Effect e = (Effect) s.effects.get(i);
                addItemLine(e.id, e.amount);
            }
            for (int i = 0; i < s.modifiers.size(); i++) {
                Modifier m = (Modifier) s.modifiers.get(i);
                addEffectLine(m.kind, m.amount, m.strength, width);
            }
            if (s.effectA > 0) {
                addTextLine(s.effectA, Strings.effectLabel, "");
            }
            // cooldown is in tenths: 30 prints "3s" and 25 prints "2,5s". A cooldown of zero adds
            // no line.
            String val = (s.cooldown / 10) + "s";
            if (s.cooldown > 0) {
                if ((s.cooldown % 10) > 0) {
                    val = (s.cooldown / 10) + "," + (s.cooldown % 10) + "s";
                }
                addTextLine(-1, Strings.cooldownLabel, val);
            }
            if (s.durationS > 0) {
                addTextLine(s.durationS, Strings.durationLabel, "");
            }
            // statT is skipped when it equals durationS, so equal values appear once.
            if (s.statT > 0 && s.durationS != s.statT) {
                addTextLine(s.statT, Strings.statLabel, "");
            }
            if (s.rank2 > 1) {
                addTextLine(s.rank2, Strings.rankLabel, "");
            }
        }
        if (active) {
            ItemList d1 = mainSkills;
            // Passive types 3 and 4 search passiveSkills and request missing data with code 12.
            // Other types use mainSkills and code 3, the same codes whose flags loadPassiveSkills
            // and loadMainSkills set.
            if ((type2 == 3) || (type2 == 4)) {
                d1 = passiveSkills;
            }
            // show what the next enchant level changes
            Skill ts = findMatchingSkill(this, (byte) (((type2 == 3) || (type2 == 4)) ? 12 : 3), d1);
            // A null result means no higher level of the group is known, so no header is added. A
            // level that exists but is not loaded yet has just been requested, and its current
            // values are compared.
            if (ts != null) {
                addLine(" ", (byte) 4, 0);
                addLine("[" + Strings.headerLabel + "]", (byte) 4, 0);
                showDiff(width, this, ts);
            }
        }
    }

    /**
     * Lists only what s2 changes relative to s1. An effect of s2 is shown when s1 has one with the
     * same id but a different amount, and a null slot in s1 lists every s2 effect. Modifiers
     * follow the same rule on kind, comparing amount and strength. Ids present only in s2 produce
     * no line.
     */
    private void showDiff(int width, Skill s1, Skill s2) {
        if (s2 != null) {
            if (s1.levelReq != s2.levelReq) {
                addLine(Strings.levelLabel + "." + s2.levelReq, (byte) ((World.hero.level < s2.levelReq) ? 6 : 0), 0);
            }
            for (int i = 0; i < s1.effects.size(); i++) {
                Effect e1 = (Effect) s1.effects.get(i);
                if (e1 != null) {
                    for (int k = 0; k < s2.effects.size(); k++) {
                        Effect e2 = (Effect) s2.effects.get(k);
                        if ((e1.id == e2.id) && (e1.amount != e2.amount)) {
                            addItemLine(e2.id, e2.amount);
                        }
                    }
                } else {
                    for (int k = 0; k < s2.effects.size(); k++) {
                        Effect e2 = (Effect) s2.effects.get(k);
                        addItemLine(e2.id, e2.amount);
                    }
                }
            }
            for (int i = 0; i < s1.modifiers.size(); i++) {
                Modifier m1 = (Modifier) s1.modifiers.get(i);
                if (m1 == null) {
                    for (int k = 0; k < s2.modifiers.size(); k++) {
                        Modifier m2 = (Modifier) s2.modifiers.get(k);
                        addEffectLine(m2.kind, m2.amount, m2.strength, width);
                    }
                } else {
                    for (int k = 0; k < s2.modifiers.size(); k++) {
                        Modifier m2 = (Modifier) s2.modifiers.get(k);
                        if ((m1.kind == m2.kind) && ((m1.amount != m2.amount) || (m1.strength != m2.strength))) {
                            addEffectLine(m2.kind, m2.amount, m2.strength, width);
                        }
                    }
                }
            }
            // The single-value stats are compared only when s2's type2 is not 3. A changed value
            // is shown only when the new one is positive, and rank only when it is above 1.
            if (s2.type2 != 3) {
                if ((s1.effectA != s2.effectA) && (s2.effectA > 0)) {
                    addTextLine(s2.effectA, Strings.effectLabel, "");
                }
                if ((s1.cooldown != s2.cooldown) && (s2.cooldown > 0)) {
                    // Formatted like showInfo: tenths after a comma, so 45 prints "4,5s".
                    String val = (s2.cooldown / 10) + "s";
                    if ((s2.cooldown % 10) > 0) {
                        val = (s2.cooldown / 10) + "," + (s2.cooldown % 10) + "s";
                    }
                    addTextLine(-1, Strings.cooldownLabel, val);
                }
                if ((s1.durationS != s2.durationS) && (s2.durationS > 0)) {
                    addTextLine(s2.durationS, Strings.durationLabel, "");
                }
                if ((s1.statT != s2.statT) && (s2.statT > 0)) {
                    addTextLine(s2.statT, Strings.statLabel, "");
                }
                if ((s1.rank2 != s2.rank2) && (s2.rank2 > 1)) {
                    addTextLine(s2.rank2, Strings.rankLabel, "");
                }
            }
        }
    }

    /**
     * Linear search by skillId. When type is not -1 and the entry found is not yet loaded, it also
     * sends a request for it with that type; the entry is returned either way. Any exception, such
     * as a non-Skill element or a null list, ends the search with null.
     */
    public static Skill findSkill(short skillId, byte type, ItemList list) {
        try {
            for (int a = 0; a < list.size(); a++) {
                Skill sd = (Skill) list.get(a);
                if (sd.skillId == skillId) {
                    if ((type != -1) && (!sd.loaded)) {
                        ServerCommands.getInstance().sendByteShortSeven(type, skillId);
                    }
                    return sd;
                }
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Finds the next enchant level, meaning the same groupId with enchant one higher. For an entry
     * of group 104 at enchant 2, it returns the first group-104 entry at enchant 3. Requests
     * follow the same rule as findSkill.
     */
    private static Skill findMatchingSkill(Skill s1, byte type, ItemList list) {
        try {
            for (int a = 0; a < list.size(); a++) {
                Skill si = (Skill) list.get(a);
                if ((si.groupId == s1.groupId) && (si.enchant == s1.enchant + 1)) {
                    if ((type != -1) && (!si.loaded)) {
                        ServerCommands.getInstance().sendByteShortSeven(type, si.skillId);
                    }
                    return si;
                }
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Matches on groupId and returns the first entry of that group in list order, whatever its
     * enchant.
     */
    public static Skill findById(short id, ItemList list) {
        try {
            for (int a = 0; a < list.size(); a++) {
                Skill sd = (Skill) list.get(a);
                if (sd.groupId == id) {
                    return sd;
                }
            }
            return null;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rebuilds the four display lists for class db, with class 0 entries belonging to every class.
     * activeList must be complete before the branch lists, because branch skills are kept only
     * when their parent group is in it. All lists must be built before any updateAvailable call,
     * because branch availability reads activeList and the opposite branch list.
     */
    public static void refresh(byte db) {
        activeList.clear();
        for (int a = 0; a < mainSkills.size(); a++) {
            Skill s = (Skill) mainSkills.get(a);
            // Every main entry is reset to inactive first, so only the entries swapped in below
            // carry the enchant suffix.
            s.setActive(false);
            if ((s.enchant == 1) && ((s.classId == db) || (s.classId == 0)) && ((s.type2 != 5) && (s.type2 != 6))) {
                activeList.add(s);
            }
        }
        typeFiveList.clear();
        typeSixList.clear();
        for (int a = 0; a < mainSkills.size(); a++) {
            Skill s = (Skill) mainSkills.get(a);
            // A branch skill is added once for each activeList entry whose groupId equals its
            // parentId.
            if ((s.enchant == 1) && ((s.classId == db) || (s.classId == 0))) {
                if ((s.type2 == 5) || (s.type2 == 6)) {
                    for (int i = 0; i < activeList.size(); i++) {
                        Skill a1 = (Skill) activeList.get(i);
                        if (a1.groupId == s.parentId) {
                            if (s.type2 == 5) {
                                typeFiveList.add(s);
                            } else if (s.type2 == 6) {
                                typeSixList.add(s);
                            }
                        }
                    }
                }
            }
        }
        // skills already learned replace their first-level entries
        for (int h = 0; h < SlotPanel.skillSlots.size(); h++) {
            Skill caller = (Skill) SlotPanel.skillSlots.get(h);
            // Slot entries are routed by type2: 5 and 6 go to their branch list, and all others go
            // to activeList.
            if (caller.type2 == 5) {
                for (int i = 0; i < typeFiveList.size(); i++) {
                    Skill a1 = (Skill) typeFiveList.get(i);
                    if (caller.groupId == a1.groupId) {
                        // Each swap appends the slot entry at the end of the list; the final order
                        // comes from the sortByIndex calls below.
                        typeFiveList.remove(a1);
                        caller.setActive(true);
                        typeFiveList.add(caller);
                    }
                }
            } else if (caller.type2 == 6) {
                for (int i = 0; i < typeSixList.size(); i++) {
                    Skill a1 = (Skill) typeSixList.get(i);
                    if (caller.groupId == a1.groupId) {
                        typeSixList.remove(a1);
                        caller.setActive(true);
                        typeSixList.add(caller);
                    }
                }
            } else {
                for (int i = 0; i < activeList.size(); i++) {
                    Skill a1 = (Skill) activeList.get(i);
                    if (caller.groupId == a1.groupId) {
                        activeList.remove(a1);
                        caller.setActive(true);
                        activeList.add(caller);
                    }
                }
            }
        }
        // Availability is computed after all swaps, so the branch checks see the slot entries'
        // active flags and enchant levels.
        for (int h = 0; h < activeList.size(); h++) {
            Skill s = (Skill) activeList.get(h);
            s.updateAvailable();
        }
        for (int h = 0; h < typeFiveList.size(); h++) {
            Skill s = (Skill) typeFiveList.get(h);
            s.updateAvailable();
        }
        for (int h = 0; h < typeSixList.size(); h++) {
            Skill s = (Skill) typeSixList.get(h);
            s.updateAvailable();
        }
        unlockedList.clear();
        for (int h = 0; h < passiveSkills.size(); h++) {
            Skill song = (Skill) passiveSkills.get(h);
            GameItem caller = song;
            // Passives go through the same reset, class filter and slot swap, without any branch
            // handling.
            song.setActive(false);
            if ((caller.enchant == 1) && ((caller.classId == db) || (caller.classId == 0))) {
                unlockedList.add(caller);
            }
        }
        for (int h = 0; h < SlotPanel.passiveSlots.size(); h++) {
            Skill song = (Skill) SlotPanel.passiveSlots.get(h);
            for (int i = 0; i < unlockedList.size(); i++) {
                Skill caller2 = (Skill) unlockedList.get(i);
                if (song.groupId == caller2.groupId) {
                    unlockedList.remove(caller2);
                    song.setActive(true);
                    unlockedList.add(song);
                }
            }
        }
        for (int h = 0; h < unlockedList.size(); h++) {
            Skill s = (Skill) unlockedList.get(h);
            s.updateAvailable();
        }
        sortByIndex(activeList);
        sortByIndex(unlockedList);
        sortByIndex(typeFiveList);
        sortByIndex(typeSixList);
        GameState.skillsChanged = true;
    }

    /**
     * Fixed lookup from ids 0 to 84 to icon indexes. Several ids share an index; for example, 2
     * and 44 both give 110. Any other id, negative or above 84, gives 140.
     */
    public static short mapSkillIcon(short id) {
        if (id == 0) {
            return 24;
        }
        if (id == 1) {
            return 30;
        }
        if (id == 2) {
            return 110;
        }
        if (id == 3) {
            return 32;
        }
        if (id == 4) {
            return 50;
        }
        if (id == 5) {
            return 28;
        }
        if (id == 6) {
            return 34;
        }
        if (id == 7) {
            return 36;
        }
        if (id == 8) {
            return 25;
        }
        if (id == 9) {
            return 40;
        }
        if (id == 10) {
            return 37;
        }
        if (id == 11) {
            return 38;
        }
        if (id == 12) {
            return 26;
        }
        if (id == 13) {
            return 51;
        }
        if (id == 14) {
            return 39;
        }
        if (id == 15) {
            return 33;
        }
        if (id == 16) {
            return 45;
        }
        if (id == 17) {
            return 102;
        }
        if (id == 18) {
            return 103;
        }
        if (id == 19) {
            return 32;
        }
        if (id == 20) {
            return 94;
        }
        if (id == 21) {
            return 48;
        }
        if (id == 22) {
            return 109;
        }
        if (id == 23) {
            return 105;
        }
        if (id == 24) {
            return 27;
        }
        if (id == 25) {
            return 106;
        }
        if (id == 26) {
            return 49;
        }
        if (id == 27) {
            return 111;
        }
        if (id == 28) {
            return 29;
        }
        if (id == 29) {
            return 113;
        }
        if (id == 30) {
            return 33;
        }
        if (id == 31) {
            return 114;
        }
        if (id == 32) {
            return 115;
        }
        if (id == 33) {
            return 116;
        }
        if (id == 34) {
            return 124;
        }
        if (id == 35) {
            return 47;
        }
        if (id == 36) {
            return 117;
        }
        if (id == 37) {
            return 31;
        }
        if (id == 38) {
            return 39;
        }
        if (id == 39) {
            return 47;
        }
        if (id == 40) {
            return 118;
        }
        if (id == 41) {
            return 126;
        }
        if (id == 42) {
            return 51;
        }
        if (id == 43) {
            return 51;
        }
        if (id == 44) {
            return 110;
        }
        if (id == 45) {
            return 30;
        }
        if (id == 46) {
            return 45;
        }
        if (id == 47) {
            return 38;
        }
        if (id == 48) {
            return 39;
        }
        if (id == 49) {
            return 49;
        }
        if (id == 50) {
            return 42;
        }
        if (id == 51) {
            return 48;
        }
        if (id == 52) {
            return 27;
        }
        if (id == 53) {
            return 114;
        }
        if (id == 54) {
            return 43;
        }
        if (id == 55) {
            return 39;
        }
        if (id == 56) {
            return 105;
        }
        if (id == 57) {
            return 106;
        }
        if (id == 58) {
            return 36;
        }
        if (id == 59) {
            return 116;
        }
        if (id == 60) {
            return 29;
        }
        if (id == 61) {
            return 30;
        }
        if (id == 62) {
            return 32;
        }
        if (id == 63) {
            return 104;
        }
        if (id == 64) {
            return 103;
        }
        if (id == 65) {
            return 130;
        }
        if (id == 66) {
            return 131;
        }
        if (id == 67) {
            return 132;
        }
        if (id == 68) {
            return 36;
        }
        if (id == 69) {
            return 27;
        }
        if (id == 70) {
            return 130;
        }
        if (id == 71) {
            return 45;
        }
        if (id == 72) {
            return 27;
        }
        if (id == 73) {
            return 47;
        }
        if (id == 74) {
            return 134;
        }
        if (id == 75) {
            return 103;
        }
        if (id == 76) {
            return 131;
        }
        if (id == 77) {
            return 39;
        }
        if (id == 78) {
            return 33;
        }
        if (id == 79) {
            return 29;
        }
        if (id == 80) {
            return 28;
        }
        if (id == 81) {
            return 28;
        }
        if (id == 82) {
            return 33;
        }
        if (id == 83) {
            return 130;
        }
        if (id == 84) {
            return 50;
        }
        return 140;
    }

    // maps a skill group of the given class to its icon index; unknown classes keep the id
    public static short mapSkillIconByType(short id, byte type) {
        // For classes 1 to 4 the id is tested against that class's row of skillIdTable, then of
        // skillIdTableB, and the first match decides. With class 2, id 207 is skillIdTable[2][2]
        // and gives 7, while 205 is skillIdTableB[2][2] and gives 56. An id matching neither row
        // gives the class fallback 0, 1, 2 or 3.
        if (type == 1) {
            if (id == skillIdTable[type][0]) {
                return 0;
            }
            if (id == skillIdTable[type][1]) {
                return 93;
            }
            if (id == skillIdTable[type][2]) {
                return 11;
            }
            if (id == skillIdTable[type][3]) {
                return 12;
            }
            if (id == skillIdTable[type][4]) {
                return 13;
            }
            if (id == skillIdTableB[type][0]) {
                return 83;
            }
            if (id == skillIdTableB[type][1]) {
                return 84;
            }
            if (id == skillIdTableB[type][2]) {
                return 87;
            }
            if (id == skillIdTableB[type][3]) {
                return 88;
            }
            if (id == skillIdTableB[type][4]) {
                return 85;
            }
            if (id == skillIdTableB[type][5]) {
                return 86;
            }
            if (id == skillIdTableB[type][6]) {
                return 89;
            }
            if (id == skillIdTableB[type][7]) {
                return 90;
            }
            if (id == skillIdTableB[type][8]) {
                return 91;
            }
            if (id == skillIdTableB[type][9]) {
                return 92;
            }
            return 0;
        } else if (type == 2) {
            if (id == skillIdTable[type][0]) {
                return 1;
            }
            if (id == skillIdTable[type][1]) {
                return 8;
            }
            if (id == skillIdTable[type][2]) {
                return 7;
            }
            if (id == skillIdTable[type][3]) {
                return 9;
            }
            if (id == skillIdTable[type][4]) {
                return 10;
            }
            if (id == skillIdTableB[type][0]) {
                return 52;
            }
            if (id == skillIdTableB[type][1]) {
                return 53;
            }
            if (id == skillIdTableB[type][2]) {
                return 56;
            }
            if (id == skillIdTableB[type][3]) {
                return 57;
            }
            if (id == skillIdTableB[type][4]) {
                return 54;
            }
            if (id == skillIdTableB[type][5]) {
                return 55;
            }
            if (id == skillIdTableB[type][6]) {
                return 58;
            }
            if (id == skillIdTableB[type][7]) {
                return 59;
            }
            if (id == skillIdTableB[type][8]) {
                return 60;
            }
            if (id == skillIdTableB[type][9]) {
                return 61;
            }
            return 1;
        } else if (type == 3) {
            if (id == skillIdTable[type][0]) {
                return 2;
            }
            if (id == skillIdTable[type][1]) {
                return 19;
            }
            if (id == skillIdTable[type][2]) {
                return 18;
            }
            if (id == skillIdTable[type][3]) {
                return 20;
            }
            if (id == skillIdTable[type][4]) {
                return 21;
            }
            if (id == skillIdTableB[type][0]) {
                return 62;
            }
            if (id == skillIdTableB[type][1]) {
                return 63;
            }
            if (id == skillIdTableB[type][2]) {
                return 66;
            }
            if (id == skillIdTableB[type][3]) {
                return 67;
            }
            if (id == skillIdTableB[type][4]) {
                return 64;
            }
            if (id == skillIdTableB[type][5]) {
                return 65;
            }
            if (id == skillIdTableB[type][6]) {
                return 68;
            }
            if (id == skillIdTableB[type][7]) {
                return 69;
            }
            if (id == skillIdTableB[type][8]) {
                return 70;
            }
            if (id == skillIdTableB[type][9]) {
                return 72;
            }
            return 2;
        } else if (type == 4) {
            if (id == skillIdTable[type][0]) {
                return 3;
            }
            if (id == skillIdTable[type][1]) {
                return 15;
            }
            if (id == skillIdTable[type][2]) {
                return 14;
            }
            if (id == skillIdTable[type][3]) {
                return 16;
            }
            if (id == skillIdTable[type][4]) {
                return 17;
            }
            if (id == skillIdTableB[type][0]) {
                return 73;
            }
            if (id == skillIdTableB[type][1]) {
                return 74;
            }
            if (id == skillIdTableB[type][2]) {
                return 77;
            }
            if (id == skillIdTableB[type][3]) {
                return 78;
            }
            if (id == skillIdTableB[type][4]) {
                return 75;
            }
            if (id == skillIdTableB[type][5]) {
                return 76;
            }
            if (id == skillIdTableB[type][6]) {
                return 79;
            }
            if (id == skillIdTableB[type][7]) {
                return 80;
            }
            if (id == skillIdTableB[type][8]) {
                return 81;
            }
            // Cells 8 and 9 of class 4's second row both give 81.
            if (id == skillIdTableB[type][9]) {
                return 81;
            }
            return 3;
        }
        return id;
    }

    /**
     * True for groupIds 101, 102, 301 and 302, the first cell of rows 1 and 3 in both tables; the
     * tables must be built.
     */
    public static boolean isTypeOne(short id) {
        if ((id == skillIdTable[1][0]) || (id == skillIdTableB[1][0]) || (id == skillIdTable[3][0]) || (id == skillIdTableB[3][0])) {
            return true;
        }
        return false;
    }

    /**
     * True for groupIds 204, 205 and 206.
     */
    public static boolean isTypeTwo(short id) {
        if ((id == skillIdTable[2][1]) || (id == skillIdTableB[2][2]) || (id == skillIdTableB[2][3])) {
            return true;
        }
        return false;
    }

    /**
     * True for groupIds 307, 308 and 309.
     */
    public static boolean isTypeThree(short id) {
        if ((id == skillIdTable[3][2]) || (id == skillIdTableB[3][4]) || (id == skillIdTableB[3][5])) {
            return true;
        }
        return false;
    }

    /**
     * True for groupIds 304 and 306.
     */
    public static boolean isTypeFour(short id) {
        if ((id == skillIdTable[3][1]) || (id == skillIdTableB[3][3])) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new list on each call. It is empty when the skill is unavailable or select is
     * neither 0 nor 1; otherwise it holds the entry of Selection.first or Selection.second.
     */
    public final ItemList getSubList(byte select) {
        ItemList list = new ItemList((byte) 0);
        if (available) {
            if (select == 0) {
                list.add(Selection.first.entry);
            } else if (select == 1) {
                list.add(Selection.second.entry);
            }
        }
        return list;
    }

    /**
     * Starts from the level check. A type2 5 skill then stays available only while typeSixList is
     * empty, or while its parent group is in activeList at enchant 5 or higher and no active type2
     * 6 entry shares its parentId. Type2 6 is checked the same way against typeFiveList. For
     * example, with the parent at enchant 4 and one entry in typeSixList, the skill is unavailable
     * even at a high enough level.
     */
    private void updateAvailable() {
        if (levelReq <= World.hero.level) {
            available = true;
        } else {
            available = false;
        }
        if (available) {
            if (type2 == 5) {
                for (int g = 0; g < typeSixList.size(); g++) {
                    Skill ss = (Skill) typeSixList.get(g);
                    if (ss != null) {
                        Skill s = findById(parentId, activeList);
                        if (s != null) {
                            if (s.enchant < 5) {
                                available = false;
                            }
                            // the other branch of the same parent is already taken
                            if ((parentId == ss.parentId) && (ss.active)) {
                                available = false;
                            }
                        } else {
                            available = false;
                        }
                    }
                }
            } else if (type2 == 6) {
                for (int g = 0; g < typeFiveList.size(); g++) {
                    Skill ss = (Skill) typeFiveList.get(g);
                    if (ss != null) {
                        Skill s = findById(parentId, activeList);
                        if (s != null) {
                            if (s.enchant < 5) {
                                available = false;
                            }
                            // the other branch of the same parent is already taken
                            if ((parentId == ss.parentId) && (ss.active)) {
                                available = false;
                            }
                        } else {
                            available = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * For branch skills a zero rank2 falls back to the parent's, found by groupId in
     * SlotPanel.skillSlots. The parent must be there, because the lookup result is dereferenced
     * without a check.
     */
    public final short getRank() {
        if ((type2 == 5) || (type2 == 6)) {
            if (this.rank2 != 0) {
                return this.rank2;
            }
            return findById(parentId, SlotPanel.skillSlots).rank2;
        }
        return this.rank2;
    }

    /**
     * Only a branch skill whose parent in the slots has type2 2 copies the parent's tier; type2 2
     * is the only category for which initialize can compute a non-zero tier. The return value
     * tells whether a copy happened.
     */
    public final boolean refreshTier() {
        boolean refreshed = false;
        if ((type2 == 5) || (type2 == 6)) {
            Skill s = findById(parentId, SlotPanel.skillSlots);
            if (s != null) {
                if (s.type2 == 2) {
                    refreshed = true;
                    this.tier = s.tier;
                }
            }
        }
        return refreshed;
    }

    /**
     * Returns durationS, with the same zero fallback to the slotted parent as getRank.
     */
    public final short createAltIcon() {
        if ((type2 == 5) || (type2 == 6)) {
            if (this.durationS != 0) {
                return this.durationS;
            }
            return findById(parentId, SlotPanel.skillSlots).durationS;
        }
        return this.durationS;
    }

    /**
     * Returns statT, with the same zero fallback to the slotted parent.
     */
    public final short getStatT() {
        if ((type2 == 5) || (type2 == 6)) {
            if (this.statT != 0) {
                return this.statT;
            }
            return findById(parentId, SlotPanel.skillSlots).statT;
        }
        return this.statT;
    }

    /**
     * Returns cooldown in tenths, with the same zero fallback to the slotted parent.
     */
    public final short getCooldown() {
        if ((type2 == 5) || (type2 == 6)) {
            if (this.cooldown != 0) {
                return this.cooldown;
            }
            return findById(parentId, SlotPanel.skillSlots).cooldown;
        }
        return this.cooldown;
    }

    /**
     * Returns effectA, with the same zero fallback to the slotted parent.
     */
    public final short getEffectA() {
        if ((type2 == 5) || (type2 == 6)) {
            if (this.effectA != 0) {
                return this.effectA;
            }
            return findById(parentId, SlotPanel.skillSlots).effectA;
        }
        return this.effectA;
    }

    /**
     * Returns iconId rather than baseValue. Branch skills always take the parent's iconId, with no
     * zero check.
     */
    public final short getBaseValue() {
        if ((type2 == 5) || (type2 == 6)) {
            return findById(parentId, SlotPanel.skillSlots).iconId;
        }
        return this.iconId;
    }

    /**
     * For each pending instance, finds its definition by skillId: in passiveSkills for type2 3 and
     * 4, otherwise in mainSkills. Once that definition is loaded, the instance is re-initialized
     * from it and removed from the pending list. Because initialize keeps the instance's own
     * groupId, the tier is derived from that groupId.
     */
    public static void syncFromTemplates() {
        for (int g = 0; g < pendingUpdates.size(); g++) {
            Skill inst = (Skill) pendingUpdates.get(g);
            ItemList list = mainSkills;
            if ((inst.type2 == 3) || (inst.type2 == 4)) {
                list = passiveSkills;
            }
            Skill template = findSkill(inst.skillId, (byte) -1, list);
            if (template != null) {
                if (template.loaded) {
                    inst.initialize(template.title, template.description, template.iconId, template.type2, template.levelReq, template.classId, template.baseValue, template.effectA, template.cooldown, template.durationS, template.variant, template.rank2, template.statT);
                    // g-- offsets the removal, so the element that shifts into slot g is not
                    // skipped.
                    pendingUpdates.removeAt(g--);
                }
            }
        }
    }

    /**
     * Allocates empty lists and fills the tables; calling it again discards every loaded
     * definition and derived list.
     */
    public static void cinitclone() {
        pendingUpdates = new ItemList((byte) 0);
        mainSkills = new ItemList((byte) 0);
        passiveSkills = new ItemList((byte) 0);
        activeList = new ItemList((byte) 0);
        typeFiveList = new ItemList((byte) 0);
        typeSixList = new ItemList((byte) 0);
        unlockedList = new ItemList((byte) 0);
        // Row 0 lists each class's first group, with 101 repeated at the end. Rows 1 to 4 hold
        // groups x01 to x13 in steps of 3 for class x.
        skillIdTable = new short[][]{{101, 201, 301, 401, 101}, {101, 104, 107, 110, 113}, {201, 204, 207, 210, 213}, {301, 304, 307, 310, 313}, {401, 404, 407, 410, 413}};
        // Rows 1 to 4 hold the two remaining groups in each step of 3, from x02 to x15, and row 0
        // copies row 1.
        skillIdTableB = new short[][]{{102, 103, 105, 106, 108, 109, 111, 112, 114, 115}, {102, 103, 105, 106, 108, 109, 111, 112, 114, 115}, {202, 203, 205, 206, 208, 209, 211, 212, 214, 215}, {302, 303, 305, 306, 308, 309, 311, 312, 314, 315}, {402, 403, 405, 406, 408, 409, 411, 412, 414, 415}};
        // Rows 1 to 4 start at 1000 times the row number and rise by 25 per column. Row 0 follows
        // the pattern of skillIdTable's row 0.
        costTable = new short[][]{{1000, 2000, 3000, 4000, 1000}, {1000, 1025, 1050, 1075, 1100}, {2000, 2025, 2050, 2075, 2100}, {3000, 3025, 3050, 3075, 3100}, {4000, 4025, 4050, 4075, 4100}};
    }

    /**
     * Drops every static list and table. Until cinitclone runs again, any method here that touches
     * them throws NullPointerException, including mapSkillIconByType and the isType checks.
     */
    public static void clears() {
        pendingUpdates = null;
        mainSkills = null;
        passiveSkills = null;
        activeList = null;
        typeFiveList = null;
        typeSixList = null;
        unlockedList = null;
        skillIdTable = null;
        skillIdTableB = null;
        costTable = null;
    }

}
