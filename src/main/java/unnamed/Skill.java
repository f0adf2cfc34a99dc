/*
 * Holds skill definitions parsed from binary streams in shared static lists, and rebuilds
 * rank-filtered display lists from them with the hero's own skills merged in. The three load
 * methods loop readSkills (or a reduced inline parser) over a count, then set a MessageSender flag
 * and may save a version record. refreshSkills must run after loading and after Hero.skills and
 * Hero.items are filled: it rebuilds four derived lists, recomputes each entry's locked flag
 * through updateAvailability, and sorts them. Tooltips are built on demand from a skill's stats,
 * plus a diff against the next enchant level when the skill is active. cinitclone must have run
 * before any list or id table is read, and clears nulls them all.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import main.GameMidlet;

/**
 * One loaded level of a skill: every level read from one block shares iconId2, name, type and
 * rank, and levels differ by itemId and enchant, which is how findUpgrade finds the next level.
 */
public final class Skill extends GameItem {

    public byte skillType;
    /**
     * Derived in setData from iconId2 and bonusCount for skillType 2 only, otherwise 0;
     * updateVariant may overwrite it with a base skill's value.
     */
    public byte variant;
    private byte unlockLevel;
    public short iconId2;
    private short manaCost;
    private short cooldown2;
    private short range;
    public short power3;
    private short maxRange;
    public short groupId;
    /**
     * Set by refreshSkills on the hero's own copies placed into the derived lists; it also decides
     * whether the tooltip name carries the enchant suffix and whether drawTooltip shows the
     * upgrade section.
     */
    public boolean active;
    /**
     * Recomputed by updateAvailability; drawIcon draws its overlay only when this is false, and
     * createEntries returns an entry only when it is true.
     */
    public boolean locked;
    /**
     * ItemStack entries (itemId, amount) read per level and shown through addInfoLine.
     */
    private ObjectList effects2 = new ObjectList((byte) 0);
    /**
     * EffectDef entries (id, amount, level) read per level and shown through addEffectLine.
     */
    private ObjectList modifiers = new ObjectList((byte) 0);
    /**
     * Every non-passive definition, keyed by itemId: readSkills replaces an entry with the same
     * itemId, while loadDefaultData only adds ids that are absent.
     */
    public static ObjectList normalSkills;
    /**
     * Skills whose skillType is 3 or 4 are looked up here by drawTooltip and syncSkills instead of
     * in normalSkills.
     */
    public static ObjectList passiveSkills;
    /**
     * Rebuilt by refreshSkills from enchant-1 normal skills of the current rank (or rank 0) that
     * are neither type 5 nor type 6.
     */
    public static ObjectList activeList;
    /**
     * Type 5 skills whose groupId equals the iconId2 of an activeList entry, rebuilt by
     * refreshSkills.
     */
    public static ObjectList equipList;
    /**
     * Type 6 skills chosen the same way as equipList.
     */
    public static ObjectList upgradeList;
    /**
     * Enchant-1 passive skills of the current rank (or rank 0), with the hero's own items swapped
     * in.
     */
    public static ObjectList availableList;
    /**
     * Skills still waiting for a loaded definition; syncSkills fills them in and removes them.
     */
    private static ObjectList pendingSkills;
    /**
     * Rows are indexed by rank in mapIdForType and the isTier methods, so at least five rows must
     * exist.
     */
    public static short[][] idTable;
    private static short[][] idTableAlt;
    public static short[][] levelStats;
    /**
     * Shown in tooltips only when above 1; getPower falls back to the base skill's value when this
     * is 0 for types 5 and 6.
     */
    private byte bonusCount;

    /**
     * Only readSkills and loadDefaultData create skills.
     */
    private Skill(short itemId, short iconId2, String name, String description, short iconId, byte skillType,
                  short number, byte rank, short power3, short enchant, short manaCost, short cooldown2, short range,
                  byte unlockLevel, byte bonusCount, short maxRange, short groupId) {
        // These four fields are set before setData because setData reads enchant for the tooltip
        // and iconId2 for the variant, and it never assigns them itself.
        this.itemId = itemId;
        this.iconId2 = iconId2;
        super.enchant = enchant;
        this.groupId = groupId;
        this.setData(name, description, iconId, skillType, number, rank, power3, manaCost, cooldown2, range, unlockLevel, bonusCount, maxRange);
    }

    /**
     * Shared by the constructor and syncSkills, so it writes only the fields a later definition
     * may change; itemId, iconId2, enchant, groupId, effects and modifiers stay as they are. It
     * resets active and locked to false every time.
     */
    private void setData(String name, String description, short iconId, byte skillType, short number, byte rank, short power3, short manaCost, short cooldown2, short range, byte unlockLevel, byte bonusCount, short maxRange) {
        this.name = name;
        this.description = description;
        this.iconId = iconId;
        this.skillType = skillType;
        this.number = number;
        this.rank = rank;
        this.power3 = power3;
        this.manaCost = manaCost;
        this.cooldown2 = cooldown2;
        this.range = range;
        this.unlockLevel = unlockLevel;
        this.bonusCount = bonusCount;
        this.maxRange = maxRange;
        this.active = false;
        this.locked = false;
        // Example: name "Fire" with enchant 2 gives "Fire +2"; with enchant 0 or below the tooltip
        // is just the name.
        this.tooltip = name + ((super.enchant > 0) ? new StringBuffer(" +").append(super.enchant).toString() : "");
        final short iconId2 = this.iconId2;
        byte variant;
        // Only type 2 gets a variant. Example: iconId2 210 with bonusCount 3 gives 2, with
        // bonusCount 1 gives 1; iconId2 310 or 410 always give 3; anything else gives 0.
        if (this.skillType == 2) {
            if (iconId2 == 110) {
                variant = (byte)((bonusCount > 1) ? 2 : 1);
            }
            else if (iconId2 == 210) {
                variant = (byte)((bonusCount > 1) ? 2 : 1);
            }
            else if (iconId2 == 310) {
                variant = 3;
            }
            else if (iconId2 == 410) {
                variant = 3;
            }
            else {
                variant = 0;
            }
        }
        else {
            variant = 0;
        }
        this.variant = variant;
    }

    /**
     * Unlike setData, the suffix here depends on active rather than on enchant being positive, so
     * an active skill with enchant 0 shows "Name +0" and refreshSkills' setActive(false) strips
     * the suffix.
     */
    private void setActive(final boolean active) {
        this.active = active;
        this.tooltip = this.name + (active ? new StringBuffer(" +").append(super.enchant).toString() : "");
    }

    /**
     * Categories 4, 5 and 6 use dedicated image caches and any other category a fresh Defaults. A
     * thrown exception is printed and null returned, which the draw methods handle by drawing an
     * indicator.
     */
    public static Sprite createIcon(final byte category, final short id) {
        Sprite monsterImage = null;
        try {
            Defaults cache = new Defaults();
            if (category == 4) {
                cache = ImageCache.level4Images;
            }
            else if (category == 5) {
                cache = ImageCache.level45Images;
            }
            else if (category == 6) {
                cache = ImageCache.level5Images;
            }
            monsterImage = ImageCache.getMonsterImage(category, id, cache);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return monsterImage;
    }

    /**
     * Reads one definition block: a shared header (iconId2, name, description, iconId, skillType,
     * rank, unlockLevel, groupId), then a byte count of levels. Each level holds itemId, number,
     * enchant, manaCost, cooldown, range, bonusCount and maxRange, then a byte count of modifier
     * triples and a byte count of (byte, short) effect pairs. If reading fails partway, the
     * exception is printed, levels already added stay in the list, and the rest of the block is
     * not read.
     */
    public static void readSkills(final DataInputStream dataInputStream, final ObjectList list) {
        try {
            final short iconId2 = dataInputStream.readShort();
            final String name = dataInputStream.readUTF();
            final String description = dataInputStream.readUTF();
            final short iconId = dataInputStream.readShort();
            final byte skillType = dataInputStream.readByte();
            final byte rank = dataInputStream.readByte();
            final byte unlockLevel = dataInputStream.readByte();
            final short groupId = dataInputStream.readShort();
            // The count is a signed byte, so a value of 128 or more reads back negative and the
            // loop reads no levels.
            for (byte levelCount = dataInputStream.readByte(), i = 0; i < levelCount; ++i) {
                final short itemId = dataInputStream.readShort();
                final short number = dataInputStream.readShort();
                final short enchant = dataInputStream.readShort();
                final short manaCost = dataInputStream.readShort();
                final short cooldown = dataInputStream.readShort();
                final short range = dataInputStream.readShort();
                final byte bonusCount = dataInputStream.readByte();
                final short maxRange = dataInputStream.readShort();
                // power3 comes from mapIdForType(iconId2, rank), so idTable and idTableAlt must
                // already be built by cinitclone.
                final Skill skill = new Skill(itemId, iconId2, name, description, iconId, skillType, number, rank, mapIdForType(iconId2, rank), enchant, manaCost, cooldown, range, unlockLevel, bonusCount, maxRange, groupId);
                final byte modifierCount = dataInputStream.readByte();
                skill.modifiers.clear();
                for (byte j = 0; j < modifierCount; ++j) {
                    skill.modifiers.add(new EffectDef(dataInputStream.readShort(), dataInputStream.readShort(), dataInputStream.readShort()));
                }
                skill.effects2.clear();
                for (byte effectCount = dataInputStream.readByte(), j = 0; j < effectCount; ++j) {
                    skill.effects2.add(new ItemStack(dataInputStream.readByte(), dataInputStream.readShort()));
                }
                // Marks a definition read from a full block. The find methods call sendByteShortG
                // only for entries where this is false, and syncSkills copies only from entries
                // where it is true.
                skill.equipped = true;
                // a newer definition replaces an already loaded skill with the same id
                Skill existing;
                if ((existing = findSkill(skill.itemId, (byte)(-1), list)) != null) {
                    list.remove(existing);
                }
                list.add(skill);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With a null stream it only calls sendLevel with the current byteState and parses nothing.
     * Otherwise it reads a version byte, then a short count of blocks for normalSkills, sets flag
     * 3 and stores the version. Any exception in the outer block is swallowed, so a failed read
     * leaves flag 3 and byteState unchanged.
     */
    public static void loadSaveData(final DataInputStream dataInputStream, final boolean save) {
        if (dataInputStream == null) {
            final MessageSender instance = MessageSender.getInstance();
            instance.sendLevel(instance.byteState);
        }
        else {
            try {
                final byte version = dataInputStream.readByte();
                for (short count = dataInputStream.readShort(), i = 0; i < count; ++i) {
                    readSkills(dataInputStream, Skill.normalSkills);
                }
                MessageSender.getInstance().flags[3] = true;
                // Stored only after every block parsed, so the version written below is the one
                // just read.
                MessageSender.byteState = version;
                if (save) {
                    final String key = "verdataSkill";
                    final short shortE = MessageSender.shortE;
                    final byte byteState = MessageSender.byteState;
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    final DataOutputStream dataOutputStream = new DataOutputStream(out);
                    try {
                        // The saved record is the version byte followed by shortE, stored under
                        // the key "MAIN_verdataSkill".
                        dataOutputStream.writeByte(byteState);
                        dataOutputStream.writeShort(shortE);
                        GameMidlet.saveRMS(new StringBuffer("MAIN_").append(key).toString(), out.toByteArray());
                        dataOutputStream.close();
                    }
                    catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                }
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Same flow as loadSaveData but for passiveSkills: there is no leading version byte, it sets
     * flag 12, and it saves shortL through SaveManager.
     */
    public static void loadPassiveData(final DataInputStream dataInputStream, final boolean save) {
        if (dataInputStream == null) {
            MessageSender.getInstance().markFlagOrSend((byte)12);
        }
        else {
            try {
                for (short count = dataInputStream.readShort(), i = 0; i < count; ++i) {
                    readSkills(dataInputStream, Skill.passiveSkills);
                }
                MessageSender.getInstance().flags[12] = true;
                if (save) {
                    SaveManager.save(MessageSender.shortL, "verdataSkill_passive");
                }
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Reads a byte count of reduced entries (iconId2, iconId, rank, itemId, cooldown, range) and
     * fills the remaining stats with fixed values. Empty name and description, type 0, number 1,
     * enchant 1, unlock level 1, bonus count 1, max range 1 and group 0 are used, and mana cost
     * comes from MathUtil.randomInt(5, 20). On success it sets flag 11 and may save shortK.
     */
    public static void loadDefaultData(final DataInputStream dataInputStream, final boolean save) {
        if (dataInputStream == null) {
            MessageSender.getInstance().markFlagOrSend((byte)11);
        }
        else {
            try {
                for (byte count = dataInputStream.readByte(), i = 0; i < count; ++i) {
                    // Each entry has its own try block, so a failure is printed and the loop moves
                    // on to the next count instead of aborting all entries.
                    try {
                        final short iconId2 = dataInputStream.readShort();
                        final String name = "";
                        final String description = "";
                        final short iconId = dataInputStream.readShort();
                        final byte rank = dataInputStream.readByte();
                        final byte lastIndex = 0;
                        // lastIndex is 0, so exactly one level is read per entry.
                        for (byte j = 0; j <= lastIndex; ++j) {
                            final short itemId = dataInputStream.readShort();
                            final short manaCost = (short)MathUtil.randomInt(5, 20);
                            final short cooldown = dataInputStream.readShort();
                            final short range = dataInputStream.readShort();
                            final Skill skill = new Skill(itemId, iconId2, name, description, iconId, (byte)0, (short)1, rank, mapIdForType(iconId2, rank), (short)1, manaCost, cooldown, range, (byte)1, (byte)1, (short)1, (short)0);
                            // An entry whose itemId already exists is dropped, so definitions from
                            // readSkills take precedence whichever loads first.
                            if (findSkill(skill.itemId, (byte)(-1), Skill.normalSkills) == null) {
                                Skill.normalSkills.add(skill);
                            }
                        }
                    }
                    catch (Exception ex) {
                    	ex.printStackTrace();
                    }
                }
                MessageSender.getInstance().flags[11] = true;
                if (save) {
                    SaveManager.save(MessageSender.shortK, "verdataSkill_default");
                }
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Draws the icon centred in a square of the given size. Example: x 10 with size 32 gives
     * centre x 26. When locked is false and enchant is 1 it also draws a 20x20 region of
     * HudPanel.cursorImage at the same centre.
     */
    public final void drawIcon(final Graphics2 graphics2, final byte category, final int x, final int y, final int size) {
        final Sprite image = createIcon(category, this.iconId);
        final int centerX = x + size / 2;
        final int centerY = y + size / 2;
        if (image != null && image.image != null) {
            graphics2.drawImage(image.image, centerX, centerY, 3);
            if (!this.locked && super.enchant == 1) {
                graphics2.drawRegion(HudPanel.cursorImage, 0, 0, 20, 20, 0, centerX, centerY, 3);
            }
        }
        else {
            // A missing sprite or image falls back to drawIndicator at the same centre.
            HudPanel.drawIndicator(graphics2, -1, centerX, centerY, 3);
        }
    }

    /**
     * Same centring and fallback as drawIcon, but for any icon id and without the overlay.
     */
    public static void drawIconAt(final Graphics2 graphics2, final byte category, final int x, final int y, final int size, final short id) {
        final Sprite image = createIcon(category, id);
        final int centerX = x + size / 2;
        final int centerY = y + size / 2;
        if (image != null && image.image != null) {
            graphics2.drawImage(image.image, centerX, centerY, 3);
        }
        else {
            HudPanel.drawIndicator(graphics2, -1, centerX, centerY, 3);
        }
    }

    /**
     * Rebuilds entries from scratch: the description wrapped to width minus 2, the level line,
     * effects, modifiers, then mana, cooldown, range, max range and bonus count lines. For an
     * active skill it then appends the next level's differences.
     */
    public final void drawTooltip(final int width) {
        final Skill skill = this;
        final GameItem gameItem = this;
        this.entries.clear();
        for (final String line : TextLayout.textWrapper.wrap(this.description, width - 2)) {
            this.addTextLine(line, (byte)0, 0);
        }
        if (this != null) {
            // Colour 6 is used when the player's level is below the skill's number, otherwise 0.
            this.addTextLine(new StringBuffer().append(Labels.levelLabel).append(".").append(this.number).toString(), (byte)((EffectSpawner.player.playerLevel < this.number) ? 6 : 0), 0);
            for (int i = 0; i < skill.effects2.size(); ++i) {
                final ItemStack itemStack = (ItemStack)skill.effects2.get(i);
                gameItem.addInfoLine(itemStack.itemId, itemStack.amount);
            }
            for (int j = 0; j < skill.modifiers.size(); ++j) {
                final EffectDef effectDef = (EffectDef)skill.modifiers.get(j);
                gameItem.addEffectLine(effectDef.effectId, effectDef.effectAmount, effectDef.effectLevel, width);
            }
            if (skill.manaCost > 0) {
                gameItem.addLine(skill.manaCost, Labels.manaCostLabel, "");
            }
            // cooldown is stored in tenths of a second
            String str = new StringBuffer().append(skill.cooldown2 / 10).append("s").toString();
            // Example: cooldown2 25 gives "2,5s", 30 gives "3s", and 0 adds no line.
            if (skill.cooldown2 > 0) {
                if (skill.cooldown2 % 10 > 0) {
                    str = new StringBuffer().append(skill.cooldown2 / 10).append(",").append(skill.cooldown2 % 10).append("s").toString();
                }
                gameItem.addLine(-1, Labels.cooldownLabel, str);
            }
            if (skill.range > 0) {
                gameItem.addLine(skill.range, Labels.rangeLabel, "");
            }
            // Max range is shown only when it differs from range.
            if (skill.maxRange > 0 && skill.range != skill.maxRange) {
                gameItem.addLine(skill.maxRange, Labels.maxRangeLabel, "");
            }
            if (skill.bonusCount > 1) {
                gameItem.addLine(skill.bonusCount, Labels.bonusCountLabel, "");
            }
        }
        if (this.active) {
            // Types 3 and 4 search passiveSkills; the request codes passed below, 3 and 12, are
            // the same numbers as the flags set by loadSaveData and loadPassiveData.
            final ObjectList list = (this.skillType != 3 && this.skillType != 4) ? Skill.normalSkills : Skill.passiveSkills;
            final Skill upgrade;
            // The upgrade is the entry in the list with the same iconId2 and enchant one higher;
            // no such entry means no upgrade section.
            if ((upgrade = findUpgrade(this, (byte)((this.skillType != 3 && this.skillType != 4) ? 3 : 12), list)) != null) {
                this.addTextLine(" ", (byte)4, 0);
                this.addTextLine("[" + Labels.upgradeLabel + "]", (byte)4, 0);
                this.drawDiff(width, this, upgrade);
            }
        }
    }

    // adds tooltip lines for the values that change from the current to the next skill level
    private void drawDiff(final int width, final Skill current, final Skill next) {
        final Skill owner = this;
        if (next == null) {
            return;
        }
        // The level line is added only when the level number changes between the two.
        if (current.number != next.number) {
            owner.addTextLine(new StringBuffer().append(Labels.levelLabel).append(".").append(next.number).toString(), (byte)((EffectSpawner.player.playerLevel < next.number) ? 6 : 0), 0);
        }
        // For each current effect, only next-level effects with the same itemId and a different
        // amount are listed. A null current entry lists every next effect instead. Effects that
        // appear only in the next level, with no matching itemId, are not listed.
        for (int i = 0; i < current.effects2.size(); ++i) {
            final ItemStack itemStack;
            if ((itemStack = (ItemStack)current.effects2.get(i)) != null) {
                for (int j = 0; j < next.effects2.size(); ++j) {
                    final ItemStack nextStack = (ItemStack)next.effects2.get(j);
                    if (itemStack.itemId == nextStack.itemId && itemStack.amount != nextStack.amount) {
                        owner.addInfoLine(nextStack.itemId, nextStack.amount);
                    }
                }
            }
            else {
                for (int k = 0; k < next.effects2.size(); ++k) {
                    final ItemStack nextStack = (ItemStack)next.effects2.get(k);
                    owner.addInfoLine(nextStack.itemId, nextStack.amount);
                }
            }
        }
        // Modifiers follow the same pattern, but a change in either amount or level counts as a
        // difference.
        for (int l = 0; l < current.modifiers.size(); ++l) {
            final EffectDef effectDef;
            if ((effectDef = (EffectDef)current.modifiers.get(l)) == null) {
                for (int j = 0; j < next.modifiers.size(); ++j) {
                    final EffectDef nextDef = (EffectDef)next.modifiers.get(j);
                    owner.addEffectLine(nextDef.effectId, nextDef.effectAmount, nextDef.effectLevel, width);
                }
            }
            else {
                for (int j = 0; j < next.modifiers.size(); ++j) {
                    final EffectDef nextDef = (EffectDef)next.modifiers.get(j);
                    if (effectDef.effectId == nextDef.effectId && (effectDef.effectAmount != nextDef.effectAmount || effectDef.effectLevel != nextDef.effectLevel)) {
                        owner.addEffectLine(nextDef.effectId, nextDef.effectAmount, nextDef.effectLevel, width);
                    }
                }
            }
        }
        // All stat lines are skipped when the next level is type 3. Type 4 still shows them, each
        // only when its value changes and is above its threshold.
        if (next.skillType != 3) {
            if (current.manaCost != next.manaCost && next.manaCost > 0) {
                owner.addLine(next.manaCost, Labels.manaCostLabel, "");
            }
            if (current.cooldown2 != next.cooldown2 && next.cooldown2 > 0) {
                String str = new StringBuffer().append(next.cooldown2 / 10).append("s").toString();
                if (next.cooldown2 % 10 > 0) {
                    str = new StringBuffer().append(next.cooldown2 / 10).append(",").append(next.cooldown2 % 10).append("s").toString();
                }
                owner.addLine(-1, Labels.cooldownLabel, str);
            }
            if (current.range != next.range && next.range > 0) {
                owner.addLine(next.range, Labels.rangeLabel, "");
            }
            if (current.maxRange != next.maxRange && next.maxRange > 0) {
                owner.addLine(next.maxRange, Labels.maxRangeLabel, "");
            }
            if (current.bonusCount != next.bonusCount && next.bonusCount > 1) {
                owner.addLine(next.bonusCount, Labels.bonusCountLabel, "");
            }
        }
    }

    /**
     * Linear scan returning the first entry with the given itemId, or null. A requestCode of -1
     * never sends. Otherwise sendByteShortG is called for an entry that is not equipped, and that
     * entry is still returned. Any exception, such as a null list, is swallowed and gives null.
     */
    public static Skill findSkill(final short itemId, final byte requestCode, final ObjectList list) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                final Skill skill;
                if ((skill = (Skill)list.get(i)).itemId == itemId) {
                    if (requestCode != -1 && !skill.equipped) {
                        MessageSender.getInstance().sendByteShortG(requestCode, itemId);
                    }
                    return skill;
                }
            }
        }
        catch (Exception ex) {}
        return null;
    }

    /**
     * Returns the first entry sharing iconId2 with the given skill whose enchant is exactly one
     * higher, with the same request and exception behaviour as findSkill.
     */
    private static Skill findUpgrade(final Skill skill, final byte requestCode, final ObjectList list) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                final Skill candidate;
                if ((candidate = (Skill)list.get(i)).iconId2 == skill.iconId2 && candidate.enchant == skill.enchant + 1) {
                    if (requestCode != -1 && !candidate.equipped) {
                        MessageSender.getInstance().sendByteShortG(requestCode, candidate.itemId);
                    }
                    return candidate;
                }
            }
        }
        catch (Exception ex) {}
        return null;
    }

    /**
     * Matches on iconId2, not itemId, and returns the first match, so a list holding several
     * levels of one skill yields whichever level comes first.
     */
    public static Skill findById(final short id, final ObjectList list) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                final Skill skill;
                if ((skill = (Skill)list.get(i)).iconId2 == id) {
                    return skill;
                }
            }
        }
        catch (Exception ex) {}
        return null;
    }

    // rebuilds the skill lists for the given rank, replacing entries with the hero's own skills
    public static void refreshSkills(final byte rank) {
        // First pass: every normal skill loses its active flag and enchant suffix, and enchant-1
        // skills of this rank or rank 0 (rank 0 matches every rank) go into activeList.
        Skill.activeList.clear();
        for (int i = 0; i < Skill.normalSkills.size(); ++i) {
            final Skill skill;
            (skill = (Skill)Skill.normalSkills.get(i)).setActive(false);
            if (skill.enchant == 1 && (skill.rank == rank || skill.rank == 0) && skill.skillType != 5 && skill.skillType != 6) {
                Skill.activeList.add(skill);
            }
        }
        Skill.equipList.clear();
        Skill.upgradeList.clear();
        // Second pass runs after activeList is complete because types 5 and 6 are kept only when
        // their groupId equals some activeList entry's iconId2. A skill is added once for each
        // activeList entry that matches.
        for (int j = 0; j < Skill.normalSkills.size(); ++j) {
            final Skill skill;
            if ((skill = (Skill)Skill.normalSkills.get(j)).enchant == 1 && (skill.rank == rank || skill.rank == 0) && (skill.skillType == 5 || skill.skillType == 6)) {
                for (int k = 0; k < Skill.activeList.size(); ++k) {
                    if (((Skill)Skill.activeList.get(k)).iconId2 == skill.groupId) {
                        if (skill.skillType == 5) {
                            Skill.equipList.add(skill);
                        }
                        else if (skill.skillType == 6) {
                            Skill.upgradeList.add(skill);
                        }
                    }
                }
            }
        }
        // The hero's owned skills replace the listed entry with the same iconId2 and are marked
        // active. The replacement goes to the end of the list, and sortByLevel sets the final
        // order.
        for (int l = 0; l < Hero.skills.size(); ++l) {
            final Skill owned;
            if ((owned = (Skill)Hero.skills.get(l)).skillType == 5) {
                for (int n = 0; n < Skill.equipList.size(); ++n) {
                    final Skill listed;
                    if (owned.iconId2 == (listed = (Skill)Skill.equipList.get(n)).iconId2) {
                        Skill.equipList.remove(listed);
                        owned.setActive(true);
                        Skill.equipList.add(owned);
                    }
                }
            }
            else if (owned.skillType == 6) {
                for (int n = 0; n < Skill.upgradeList.size(); ++n) {
                    final Skill listed;
                    if (owned.iconId2 == (listed = (Skill)Skill.upgradeList.get(n)).iconId2) {
                        Skill.upgradeList.remove(listed);
                        owned.setActive(true);
                        Skill.upgradeList.add(owned);
                    }
                }
            }
            else {
                for (int n = 0; n < Skill.activeList.size(); ++n) {
                    final Skill listed;
                    if (owned.iconId2 == (listed = (Skill)Skill.activeList.get(n)).iconId2) {
                        Skill.activeList.remove(listed);
                        owned.setActive(true);
                        Skill.activeList.add(owned);
                    }
                }
            }
        }
        // Availability runs only after all three lists are final, because updateAvailability for
        // type 5 and 6 entries reads upgradeList, equipList and activeList.
        for (int n = 0; n < Skill.activeList.size(); ++n) {
            ((Skill)Skill.activeList.get(n)).updateAvailability();
        }
        for (int n = 0; n < Skill.equipList.size(); ++n) {
            ((Skill)Skill.equipList.get(n)).updateAvailability();
        }
        for (int n = 0; n < Skill.upgradeList.size(); ++n) {
            ((Skill)Skill.upgradeList.get(n)).updateAvailability();
        }
        Skill.availableList.clear();
        // Passive skills are reset and filtered the same way, and Hero.items supplies the owned
        // replacements, cast to Skill.
        for (int n = 0; n < Skill.passiveSkills.size(); ++n) {
            final Skill skill;
            (skill = (Skill)Skill.passiveSkills.get(n)).setActive(false);
            if (skill.enchant == 1 && (skill.rank == rank || skill.rank == 0)) {
                Skill.availableList.add(skill);
            }
        }
        for (int n = 0; n < Hero.items.size(); ++n) {
            final Skill owned = (Skill)Hero.items.get(n);
            for (int m = 0; m < Skill.availableList.size(); ++m) {
                final Skill listed;
                if (owned.iconId2 == (listed = (Skill)Skill.availableList.get(m)).iconId2) {
                    Skill.availableList.remove(listed);
                    owned.setActive(true);
                    Skill.availableList.add(owned);
                }
            }
        }
        for (int n = 0; n < Skill.availableList.size(); ++n) {
            ((Skill)Skill.availableList.get(n)).updateAvailability();
        }
        // Sorting runs last so that entries moved to the end by the swaps are ordered with the
        // others.
        GameItem.sortByLevel(Skill.activeList);
        GameItem.sortByLevel(Skill.availableList);
        GameItem.sortByLevel(Skill.equipList);
        GameItem.sortByLevel(Skill.upgradeList);
        // Raises GameState.skillsDirty after every rebuild.
        GameState.skillsDirty = true;
    }

    /**
     * Fixed lookup from ids 0 to 84; several ids share a result. Example: id 2 gives 110, and any
     * id outside 0 to 84, such as 85 or a negative id, gives 140.
     */
    public static short iconForId(final short id) {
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

    /**
     * For ranks 1 to 4 it checks id against the five entries of idTable[rank], then the ten of
     * idTableAlt[rank], in order, and returns the first match's code. With no match it returns the
     * same code as the row's first entry. Example: rank 2 and id 210 matches idTable[2][3] and
     * gives 9. Any other rank, including 0, returns id unchanged. readSkills and loadDefaultData
     * use the result as power3.
     */
    public static short mapIdForType(final short id, final byte rank) {
        if (rank == 1) {
            if (id == Skill.idTable[rank][0]) {
                return 0;
            }
            if (id == Skill.idTable[rank][1]) {
                return 93;
            }
            if (id == Skill.idTable[rank][2]) {
                return 11;
            }
            if (id == Skill.idTable[rank][3]) {
                return 12;
            }
            if (id == Skill.idTable[rank][4]) {
                return 13;
            }
            if (id == Skill.idTableAlt[rank][0]) {
                return 83;
            }
            if (id == Skill.idTableAlt[rank][1]) {
                return 84;
            }
            if (id == Skill.idTableAlt[rank][2]) {
                return 87;
            }
            if (id == Skill.idTableAlt[rank][3]) {
                return 88;
            }
            if (id == Skill.idTableAlt[rank][4]) {
                return 85;
            }
            if (id == Skill.idTableAlt[rank][5]) {
                return 86;
            }
            if (id == Skill.idTableAlt[rank][6]) {
                return 89;
            }
            if (id == Skill.idTableAlt[rank][7]) {
                return 90;
            }
            if (id == Skill.idTableAlt[rank][8]) {
                return 91;
            }
            if (id == Skill.idTableAlt[rank][9]) {
                return 92;
            }
            return 0;
        }
        else if (rank == 2) {
            if (id == Skill.idTable[rank][0]) {
                return 1;
            }
            if (id == Skill.idTable[rank][1]) {
                return 8;
            }
            if (id == Skill.idTable[rank][2]) {
                return 7;
            }
            if (id == Skill.idTable[rank][3]) {
                return 9;
            }
            if (id == Skill.idTable[rank][4]) {
                return 10;
            }
            if (id == Skill.idTableAlt[rank][0]) {
                return 52;
            }
            if (id == Skill.idTableAlt[rank][1]) {
                return 53;
            }
            if (id == Skill.idTableAlt[rank][2]) {
                return 56;
            }
            if (id == Skill.idTableAlt[rank][3]) {
                return 57;
            }
            if (id == Skill.idTableAlt[rank][4]) {
                return 54;
            }
            if (id == Skill.idTableAlt[rank][5]) {
                return 55;
            }
            if (id == Skill.idTableAlt[rank][6]) {
                return 58;
            }
            if (id == Skill.idTableAlt[rank][7]) {
                return 59;
            }
            if (id == Skill.idTableAlt[rank][8]) {
                return 60;
            }
            if (id == Skill.idTableAlt[rank][9]) {
                return 61;
            }
            return 1;
        }
        else if (rank == 3) {
            if (id == Skill.idTable[rank][0]) {
                return 2;
            }
            if (id == Skill.idTable[rank][1]) {
                return 19;
            }
            if (id == Skill.idTable[rank][2]) {
                return 18;
            }
            if (id == Skill.idTable[rank][3]) {
                return 20;
            }
            if (id == Skill.idTable[rank][4]) {
                return 21;
            }
            if (id == Skill.idTableAlt[rank][0]) {
                return 62;
            }
            if (id == Skill.idTableAlt[rank][1]) {
                return 63;
            }
            if (id == Skill.idTableAlt[rank][2]) {
                return 66;
            }
            if (id == Skill.idTableAlt[rank][3]) {
                return 67;
            }
            if (id == Skill.idTableAlt[rank][4]) {
                return 64;
            }
            if (id == Skill.idTableAlt[rank][5]) {
                return 65;
            }
            if (id == Skill.idTableAlt[rank][6]) {
                return 68;
            }
            if (id == Skill.idTableAlt[rank][7]) {
                return 69;
            }
            if (id == Skill.idTableAlt[rank][8]) {
                return 70;
            }
            if (id == Skill.idTableAlt[rank][9]) {
                return 72;
            }
            return 2;
        }
        else {
            if (rank == 4) {
                if (id == Skill.idTable[rank][0]) {
                    return 3;
                }
                if (id == Skill.idTable[rank][1]) {
                    return 15;
                }
                if (id == Skill.idTable[rank][2]) {
                    return 14;
                }
                if (id == Skill.idTable[rank][3]) {
                    return 16;
                }
                if (id == Skill.idTable[rank][4]) {
                    return 17;
                }
                if (id == Skill.idTableAlt[rank][0]) {
                    return 73;
                }
                if (id == Skill.idTableAlt[rank][1]) {
                    return 74;
                }
                if (id == Skill.idTableAlt[rank][2]) {
                    return 77;
                }
                if (id == Skill.idTableAlt[rank][3]) {
                    return 78;
                }
                if (id == Skill.idTableAlt[rank][4]) {
                    return 75;
                }
                if (id == Skill.idTableAlt[rank][5]) {
                    return 76;
                }
                if (id == Skill.idTableAlt[rank][6]) {
                    return 79;
                }
                if (id == Skill.idTableAlt[rank][7]) {
                    return 80;
                }
                if (id == Skill.idTableAlt[rank][8]) {
                    return 81;
                }
                if (id == Skill.idTableAlt[rank][9]) {
                    return 81;
                }
                return 3;
            }
            return id;
        }
    }

    /**
     * True when id equals one of four fixed cells of the id tables, for example 101, which is
     * idTable[1][0].
     */
    public static boolean isTierOneKey(final short id) {
        return id == Skill.idTable[1][0] || id == Skill.idTableAlt[1][0] || id == Skill.idTable[3][0] || id == Skill.idTableAlt[3][0];
    }

    /**
     * True when id equals one of three fixed cells in the rank 2 rows.
     */
    public static boolean isTierTwoKey(final short id) {
        return id == Skill.idTable[2][1] || id == Skill.idTableAlt[2][2] || id == Skill.idTableAlt[2][3];
    }

    /**
     * True when id equals one of three fixed cells in the rank 3 rows.
     */
    public static boolean isTierThreeKey(final short id) {
        return id == Skill.idTable[3][2] || id == Skill.idTableAlt[3][4] || id == Skill.idTableAlt[3][5];
    }

    /**
     * True when id equals one of two fixed cells in the rank 3 rows.
     */
    public static boolean isTierFourKey(final short id) {
        return id == Skill.idTable[3][1] || id == Skill.idTableAlt[3][3];
    }

    /**
     * Returns a new list that holds the chosen hero's equipList object itself as its single
     * element, not its contents. The list is empty when locked is false or heroIndex is neither 0
     * nor 1.
     */
    public final ObjectList createEntries(final byte heroIndex) {
        final ObjectList list = new ObjectList((byte) 0);
        if (this.locked) {
            if (heroIndex == 0) {
                list.add(GameScreen.mainHero.equipList);
            }
            else if (heroIndex == 1) {
                list.add(GameScreen.altHero.equipList);
            }
        }
        return list;
    }

    private void updateAvailability() {
        // locked starts true when the skill's number is at or below the player's level. Example:
        // number 10 with player level 12 gives true, with level 8 gives false.
        if (this.number <= EffectSpawner.player.playerLevel) {
            this.locked = true;
        }
        else {
            this.locked = false;
        }
        // Types 5 and 6 can then be cleared again by scanning the other list, upgradeList for 5
        // and equipList for 6; an empty list leaves them locked.
        if (this.locked) {
            if (this.skillType == 5) {
                for (int i = 0; i < Skill.upgradeList.size(); ++i) {
                    final Skill other;
                    if ((other = (Skill)Skill.upgradeList.get(i)) != null) {
                        final GameItem base;
                        // The base is the activeList entry whose iconId2 equals groupId. With no
                        // base, any non-null entry clears locked. With a base whose enchant is
                        // below 5, locked is cleared. With a base at enchant 5 or above, locked is
                        // cleared only by an active entry in the other list that has the same
                        // groupId.
                        if ((base = findById(this.groupId, Skill.activeList)) != null) {
                            if (base.enchant < 5) {
                                this.locked = false;
                            }
                            if (this.groupId != other.groupId || !other.active) {
                                continue;
                            }
                        }
                        this.locked = false;
                    }
                }
            }
            else if (this.skillType == 6) {
                for (int j = 0; j < Skill.equipList.size(); ++j) {
                    final Skill other;
                    if ((other = (Skill)Skill.equipList.get(j)) != null) {
                        final GameItem base;
                        if ((base = findById(this.groupId, Skill.activeList)) != null) {
                            if (base.enchant < 5) {
                                this.locked = false;
                            }
                            if (this.groupId != other.groupId || !other.active) {
                                continue;
                            }
                        }
                        this.locked = false;
                    }
                }
            }
        }
    }

    /**
     * Types 5 and 6 use their own value when it is non-zero and otherwise the base skill's value
     * from Hero.skills, found by groupId; every other type returns its own value. The next four
     * getters follow the same rule.
     */
    public final short getPower() {
        if (this.skillType != 5 && this.skillType != 6) {
            return (short)this.bonusCount;
        }
        if (this.bonusCount != 0) {
            return (short)this.bonusCount;
        }
        return (short)findById(this.groupId, Hero.skills).bonusCount;
    }

    /**
     * Returns range, with the type 5 and 6 fallback described for getPower.
     */
    public final short getAltIcon() {
        if (this.skillType != 5 && this.skillType != 6) {
            return this.range;
        }
        if (this.range != 0) {
            return this.range;
        }
        return findById(this.groupId, Hero.skills).range;
    }

    public final short getMaxRange() {
        if (this.skillType != 5 && this.skillType != 6) {
            return this.maxRange;
        }
        if (this.maxRange != 0) {
            return this.maxRange;
        }
        return findById(this.groupId, Hero.skills).maxRange;
    }

    public final short getCooldown() {
        if (this.skillType != 5 && this.skillType != 6) {
            return this.cooldown2;
        }
        if (this.cooldown2 != 0) {
            return this.cooldown2;
        }
        return findById(this.groupId, Hero.skills).cooldown2;
    }

    public final short getManaCost() {
        if (this.skillType != 5 && this.skillType != 6) {
            return this.manaCost;
        }
        if (this.manaCost != 0) {
            return this.manaCost;
        }
        return findById(this.groupId, Hero.skills).manaCost;
    }

    /**
     * Returns iconId; types 5 and 6 always take it from the base skill, with no zero check.
     */
    public final short getLevel() {
        if (this.skillType != 5 && this.skillType != 6) {
            return this.iconId;
        }
        return findById(this.groupId, Hero.skills).iconId;
    }

    /**
     * For types 5 and 6 whose base skill in Hero.skills is type 2, copies the base's variant and
     * returns true; otherwise leaves variant alone and returns false.
     */
    public final boolean updateVariant() {
        boolean variant = false;
        if (this.skillType == 5 || this.skillType == 6) {
            final Skill base;
            if ((base = findById(this.groupId, Hero.skills)) != null && base.skillType == 2) {
                variant = true;
                this.variant = base.variant;
            }
        }
        return variant;
    }

    // copies loaded definitions into pending skills and drops them from the pending list
    public static void syncSkills() {
        for (int i = 0; i < Skill.pendingSkills.size(); ++i) {
            final Skill skill;
            // The pending skill's own type picks the list to search, as in drawTooltip.
            final ObjectList list = ((skill = (Skill)Skill.pendingSkills.get(i)).skillType != 3 && skill.skillType != 4) ? Skill.normalSkills : Skill.passiveSkills;
            final Skill loaded;
            if ((loaded = findSkill(skill.itemId, (byte)(-1), list)) != null && loaded.equipped) {
                // setData also resets the pending skill's active and locked flags to false.
                skill.setData(loaded.name, loaded.description, loaded.iconId, loaded.skillType, loaded.number, loaded.rank, loaded.power3, loaded.manaCost, loaded.cooldown2, loaded.range, loaded.unlockLevel, loaded.bonusCount, loaded.maxRange);
                // After removeAt the next entry shifts into index i, so the decrement keeps it
                // from being skipped. Entries without an equipped match stay pending for a later
                // call.
                Skill.pendingSkills.removeAt(i);
                --i;
            }
        }
    }

    static {
        Static.regClass(1);
        // Running cinitclone from the static initializer means the lists and id tables exist as
        // soon as the class loads.
        cinitclone();
    }
    
    /**
     * Creates fresh empty lists and rebuilds the id tables, discarding any loaded skills; it is
     * the way to restore state after clears.
     */
    public static void cinitclone() {
        Skill.normalSkills = new ObjectList((byte) 0);
        Skill.passiveSkills = new ObjectList((byte) 0);
        Skill.activeList = new ObjectList((byte) 0);
        Skill.equipList = new ObjectList((byte) 0);
        Skill.upgradeList = new ObjectList((byte) 0);
        Skill.availableList = new ObjectList((byte) 0);
        Skill.pendingSkills = new ObjectList((byte) 0);
        Skill.idTable = new short[][] { { 101, 201, 301, 401, 101 }, { 101, 104, 107, 110, 113 }, { 201, 204, 207, 210, 213 }, { 301, 304, 307, 310, 313 }, { 401, 404, 407, 410, 413 } };
        Skill.idTableAlt = new short[][] { { 102, 103, 105, 106, 108, 109, 111, 112, 114, 115 }, { 102, 103, 105, 106, 108, 109, 111, 112, 114, 115 }, { 202, 203, 205, 206, 208, 209, 211, 212, 214, 215 }, { 302, 303, 305, 306, 308, 309, 311, 312, 314, 315 }, { 402, 403, 405, 406, 408, 409, 411, 412, 414, 415 } };
        Skill.levelStats = new short[][] { { 1000, 2000, 3000, 4000, 1000 }, { 1000, 1025, 1050, 1075, 1100 }, { 2000, 2025, 2050, 2075, 2100 }, { 3000, 3025, 3050, 3075, 3100 }, { 4000, 4025, 4050, 4075, 4100 } };
    }
    
    /**
     * After this, methods that read the lists or tables directly throw NullPointerException until
     * cinitclone runs again. The find methods still return null because they catch the exception.
     */
    public static void clears() {
        Skill.normalSkills = null;
        Skill.passiveSkills = null;
        Skill.activeList = null;
        Skill.equipList = null;
        Skill.upgradeList = null;
        Skill.availableList = null;
        Skill.pendingSkills = null;
        Skill.idTable = null;
        Skill.idTableAlt = null;
        Skill.levelStats = null;
    }
}
