/*
 * Keeps the game's skill catalogue as Skill entries, one entry per level of each skill group.
 * Stream readers fill the active and passive catalogues, and reloadSkills builds the per-slot
 * equipped, summon, ultimate and passive lists from level-1 entries, swapping in the owned ranks
 * held in Config.skillList and Config.playerList. Each entry can draw its icon and build wrapped
 * description lines, including a diff against the next level. All state lives in static lists and
 * tables that cinitclone creates and clears releases, so the readers must fill the catalogues
 * before reloadSkills or the lookups run. The learned and available flags only change when
 * reloadSkills runs.
 */
package game2;

import game2.main.GameMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Builds on InventoryItem, reusing its itemId, name, description, tint, templateId, requiredLevel,
 * equipSlot, label, locked and text-line helpers. Here tint serves as the entry's level within its
 * group.
 */
public final class Skill extends InventoryItem {
    /**
     * Holds entries that refreshLearned overwrites from the matching locked catalogue entry and
     * then drops.
     */
    private static ObjectList allSkills;
    /**
     * Catalogue of non-passive entries, keyed by itemId. readSkill replaces an entry with the same
     * itemId, while readDefaultSkills keeps the existing one.
     */
    public static ObjectList activeSkills;
    public static ObjectList passiveSkills;

    /**
     * These four lists are derived views that reloadSkills clears and rebuilds for one equip slot.
     */
    public static ObjectList equippedSkills;
    public static ObjectList summonSkills;
    public static ObjectList ultimateSkills;
    public static ObjectList equippedPassives;

    /**
     * Rows 1 to 4 are indexed by equip slot and hold five group ids each, while variantIdTable
     * rows hold ten. Row 0 is not read by mapIconForType.
     */
    public static short[][] skillIdTable;
    private static short[][] variantIdTable;
    /**
     * In rows 1 to 4, each value is the row times 1000 plus 25 per column; for example, [2][3] is
     * 2075.
     */
    public static short[][] skillCostTable;

    static {
        // Registers the class and then builds the static lists, so every list exists before any
        // reader or lookup runs.
        Static.regClass(1);
        cinitclone();
    }

    /**
     * A rank above 1 is shown as the target count. For type3 5 and 6, a rank of 0 falls back to
     * the parent's rank.
     */
    private byte rank;
    /**
     * Selects the list and behaviour: 3 and 4 are read as passive, 5 entries go to summonSkills, 6
     * entries go to ultimateSkills, and 2 lets initFields derive subType.
     */
    public byte type3;
    public byte subType;
    private byte tier;

    /**
     * Shared by all levels of one skill, while tint tells the levels apart. reloadSkills and
     * findByGroup match on this value.
     */
    public short groupId;
    private short bonusA;
    /**
     * Counts tenths of a second; buildDescription prints 25 as "2,5s".
     */
    private short cooldown;
    private short bonusB;
    public short damage;
    private short bonusC;
    /**
     * Group id of the equipped skill that a type3 5 or 6 entry depends on for availability and for
     * its inherited stats.
     */
    public short parentId;
    /**
     * Only setLearned and initFields write learned, and updateAvailability recomputes available.
     */
    public boolean learned;
    public boolean available;
    private ObjectList bonuses;
    private ObjectList effects;

    private Skill(short sId, short sId_g, String name, String desc, short cost, byte type3, short reqLevel, byte eqSlot, short dmg, short sId_t, short bonusA, short cd, short bonusB, byte tier, byte rank, short bonusC, short sId_par) {
        // Both lists are created before initFields runs, so readSkill can clear and fill them at
        // once.
        this.bonuses = new ObjectList((byte) 0);
        this.effects = new ObjectList((byte) 0);
        // tint and groupId must be assigned before initFields, because the label uses tint and
        // subType uses groupId.
        this.itemId = sId;
        this.groupId = sId_g;
        this.tint = sId_t;
        this.parentId = sId_par;
        this.initFields(name, desc, cost, type3, reqLevel, eqSlot, dmg, bonusA, cd, bonusB, tier, rank, bonusC);
    }

    /**
     * Resets learned and available to false on every call, including the re-initialisation done by
     * refreshLearned. The cost argument is stored in templateId.
     */
    private void initFields(String name, String desc, short cost, byte type3, short itemLevel, byte eqSlot, short damage, short bonusA, short cooldown, short bonusB, byte tier, byte rank, short bonusC) {
        this.name = name;
        this.description = desc;
        this.templateId = cost;
        this.type3 = type3;
        this.requiredLevel = itemLevel;
        this.equipSlot = eqSlot;
        this.damage = damage;
        this.bonusA = bonusA;
        this.cooldown = cooldown;
        this.bonusB = bonusB;
        this.tier = tier;
        this.rank = rank;
        this.bonusC = bonusC;
        this.learned = false;
        this.available = false;
        // The level suffix appears whenever tint is positive; tint 3 yields name + " +3".
        this.label = name + (this.tint > 0 ? " +" + this.tint : "");
        // Only type3 2 gets a subType. Groups 110 and 210 give 2 when rank is above 1 and 1
        // otherwise, groups 310 and 410 give 3, and anything else gives 0.
        byte newSubType = 0;
        short group = this.groupId;
        if (this.type3 == 2) {
            if (group == (short) 110) {
                newSubType = (byte) (rank > 1 ? 2 : 1);
            } else if (group == (short) 210) {
                newSubType = (byte) (rank > 1 ? 2 : 1);
            } else if (group == (short) 310) {
                newSubType = 3;
            } else if (group == (short) 410) {
                newSubType = 3;
            }
        }
        this.subType = newSubType;
    }

    /**
     * Unlike initFields, the suffix here depends on learned rather than tint, so an unlearned
     * entry shows its bare name.
     */
    private void setLearned(boolean learned) {
        this.learned = learned;
        this.label = this.name + (learned ? " +" + this.tint : "");
    }

    /**
     * Picks the weapon, armor or shield cache for invType 4, 5 or 6, and a fresh Cache for any
     * other type. It returns null if loading throws.
     */
    public static CachedImage loadIcon(byte invType, short sid) {
        CachedImage image = null;
        try {
            Cache cache = new Cache();
            if (invType == 4) {
                cache = ImageCache.weaponCache;
            } else if (invType == 5) {
                cache = ImageCache.armorCache;
            } else if (invType == 6) {
                cache = ImageCache.shieldCache;
            }

            image = ImageCache.loadImage(invType, sid, cache);
        } catch (Exception e) {
            Exception e2 = e;
            e2.printStackTrace();
        }
        return image;
    }

    /**
     * Reads one group record into list. The header holds a short group id, two UTF strings, a
     * short cost, bytes for type3, eqSlot and tier, and a short parentId. A byte count of levels
     * follows, and each level carries its own stats, effects and bonuses.
     */
    public static void readSkill(DataInputStream dis, ObjectList list) {
        try {
            short skillID = dis.readShort();
            String name = dis.readUTF();
            String desc = dis.readUTF();
            short cost = dis.readShort();
            byte type3 = dis.readByte();
            byte eqSlot = dis.readByte();
            byte tier = dis.readByte();
            short parentId = dis.readShort();

            // The counts are read as signed bytes, so a value above 127 becomes negative and its
            // loop runs zero times.
            int count2 = dis.readByte();
            for (int j = 0; j < count2; ++j) {
                short itemId = dis.readShort();
                short requiredLevel = dis.readShort();
                short sId_t = dis.readShort();
                short bonusA = dis.readShort();
                short cooldown = dis.readShort();
                short bonusB = dis.readShort();
                byte rank = dis.readByte();
                short bonusC = dis.readShort();

                // The icon code is derived from the group id and equip slot and stored in the
                // damage field.
                short icon = mapIconForType(skillID, eqSlot);

                // By constructor position, itemId comes from the level, groupId from the header,
                // and tint from sId_t.
                Skill skill = new Skill(itemId, skillID, name, desc, cost, type3, requiredLevel, eqSlot, icon, sId_t, bonusA, cooldown, bonusB, tier, rank, bonusC, parentId);
                int count3 = dis.readByte();
                // Each effect is read as three shorts: type, magnitude and duration.
                skill.effects.clear();
                for (int h = 0; h < count3; ++h) {
                    short type = dis.readShort();
                    short magnitude = dis.readShort();
                    short duration = dis.readShort();
                    Effect effect = new Effect(type, magnitude, duration);
                    skill.effects.add(effect);
                }
                // Each bonus is read as a byte id and a short value.
                skill.bonuses.clear();
                int count4 = dis.readByte();
                for (int i = 0; i < count4; ++i) {
                    byte type = dis.readByte();
                    short magnitude = dis.readShort();
                    Bonus bonus = new Bonus((short) type, magnitude);
                    skill.bonuses.add(bonus);
                }
                // Locked marks the entry as loaded from the stream, which stops findSkill and
                // findPreviousRank from sending a request for it and lets refreshLearned copy it.
                skill.locked = true;
                // Passing -1 makes the lookup send nothing. Any older entry with the same itemId
                // is dropped, so a reload replaces stats instead of duplicating them.
                Skill old = findSkill(skill.itemId, (byte) -1, list);
                if (old != null) {
                    list.remove(old);
                }
                list.add(skill);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a null stream, it asks MessageSender to send the current dataState and returns without
     * reading.
     */
    public static void readActiveSkills(DataInputStream dis, boolean saveFlag) {
        if (dis == null) {
            MessageSender.getInstance().sendLevel(MessageSender.dataState);
            return;
        }
        try {
            // The stage byte precedes the short record count, and it only becomes dataState after
            // every record has been read.
            byte nextStage = dis.readByte();

            int count = dis.readShort();
            for (int i = 0; i < count; ++i) {
                readSkill(dis, activeSkills);
            }
            // Checklist index 3 and the new stage are set only after the loop, so a read failure
            // leaves both unchanged.
            MessageSender.getInstance().checklist[3] = true;
            MessageSender.dataState = nextStage;
            if (!saveFlag) {
                return;
            }

            // The saved record is 3 bytes, the stage just applied followed by the short
            // MessageSender.dataVersion4, stored under "MAIN_verdataSkill". DataOutputStream writes
            // straight through to the byte array, so toByteArray already holds both values before
            // close.
            String prefix = "verdataSkill";
            short checkList = MessageSender.dataVersion4;
            byte stage = MessageSender.dataState;
            ByteArrayOutputStream bStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(bStream);
            try {
                dataStream.writeByte(stage);
                dataStream.writeShort(checkList);
                GameMidlet.saveRMS(new StringBuffer("MAIN_").append(prefix).toString(), bStream.toByteArray());
                dataStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as readActiveSkills but without a stage byte. A null stream sends code 12 instead.
     */
    public static void readPassiveSkills(DataInputStream dis, boolean save) {
        if (dis == null) {
            MessageSender.getInstance().sendCode((byte) 12);
            return;
        }
        try {
            // The short record count feeds readSkill, which replaces any passive entry with the
            // same itemId.
            int count = dis.readShort();
            for (int i = 0; i < count; ++i) {
                readSkill(dis, passiveSkills);
            }
            // Index 12 matches the code sent for a null stream.
            MessageSender.getInstance().checklist[12] = true;
            if (!save) {
                return;
            }

            String label = "verdataSkill_passive";
            Logger.log(MessageSender.dataVersion12, label);
        } catch (Exception e) {
        }
    }

    /**
     * Reads compact records with no name or description. A null stream sends code 11, and success
     * sets checklist index 11.
     */
    public static void readDefaultSkills(DataInputStream dis, boolean save) {
        if (dis == null) {
            MessageSender.getInstance().sendCode((byte) 11);
            return;
        }
        try {
            // The record count is a signed byte.
            int count = dis.readByte();
            for (int i = 0; i < count; ++i) {
                // A per-record try lets one failed record be printed while the loop moves on to
                // the next.
                try {
                    short skillID = dis.readShort();
                    String name = "";
                    String desc = "";
                    short cost = dis.readShort();
                    byte eqSlot = dis.readByte();
                    // Runs exactly once, so each record yields one level.
                    for (int j = 0; j <= 0; ++j) {
                        short id = dis.readShort();
                        // The random value becomes bonusA by constructor position, aRate becomes
                        // cooldown, and the short read as tier becomes bonusB.
                        short dmg = (short) MathUtils.randomRange(5, 20);
                        short aRate = dis.readShort();
                        short tier = dis.readShort();

                        short icon = mapIconForType(skillID, eqSlot);

                        // Fixed values give level 1, tint 1, tier 1, rank 1, bonusC 1 and parent
                        // 0, so every default entry is a level-1 placeholder that reloadSkills can
                        // pick up.
                        Skill skill = new Skill(id, skillID, name, desc, cost, (byte) 0, (short) 1, eqSlot, icon, (short) 1, dmg, aRate, tier, (byte) 1, (byte) 1, (short) 1, (short) 0);
                        // Unlike readSkill, an existing entry with the same itemId is kept and the
                        // new one is discarded.
                        Skill old = findSkill(skill.itemId, (byte) -1, activeSkills);
                        if (old != null) {
                            continue;
                        }
                        activeSkills.add(skill);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            MessageSender.getInstance().checklist[11] = true;
            if (!save) {
                return;
            }

            String label = "verdataSkill_default";
            Logger.log(MessageSender.dataVersion11, label);
        } catch (Exception e) {
        }
    }

    public final void drawIcon(Canvas2 g, byte invType, int x, int y, int size) {
        // The icon is looked up by this entry's templateId, not by its itemId.
        CachedImage image = Skill.loadIcon(invType, this.templateId);
        // Both draws are centred on the middle of the size-by-size cell; with x 10 and size 24, x2
        // is 22.
        int x2 = x + size / 2;
        int y2 = y + size / 2;
        if (image != null && image.bitmap != null) {
            g.drawImage(image.bitmap, x2, y2, 3);
            // The 20x20 cursor region overlays only an unavailable entry of tint 1.
            if (!this.available && this.tint == 1) {
                g.drawRegion(Hud.cursorImage, 0, 0, 20, 20, 0, x2, y2, 3);
            }
        } else {
            // A gem takes the icon's place when no image or bitmap loaded.
            Hud.drawGem(g, -1, x2, y2, 3);
        }
    }

    /**
     * Same placement as drawIcon but keyed by a caller-supplied id, and with no availability
     * overlay.
     */
    public static void drawIconStatic(Canvas2 g, byte invType, int x, int y, int size, short skillID) {
        CachedImage image = Skill.loadIcon(invType, skillID);
        int x2 = x + size / 2;
        int y2 = y + size / 2;
        if (image != null && image.bitmap != null) {
            g.drawImage(image.bitmap, x2, y2, 3);
        } else {
            Hud.drawGem(g, -1, x2, y2, 3);
        }
    }

    /**
     * Rebuilds textLines from scratch. It adds the wrapped description, the level line, bonuses,
     * effects, the numeric stats and, for a learned entry, the changes at the next level.
     */
    public final void buildDescription(int width) {
        super.textLines.clear();
        // Two pixels of the width are held back when wrapping.
        String[] lines = Font.defaultFont.wrap(this.description, width - 2);
        for (int i = 0; i < lines.length; ++i) {
            super.addLine(lines[i], (byte) 0, 0);
        }
        Skill skill = this;
        if (skill != null) {
            byte c0 = 0;
            // Colour 6 marks a requiredLevel above the player's level.
            if (Effects.player.level < skill.requiredLevel) {
                c0 = 6;
            }
            // Produces a line such as levelShort + ".12".
            super.addLine(new StringBuffer().append(Ids.levelShort).append(".").append(skill.requiredLevel).toString(), c0, 0);

            for (int i = 0; i < skill.bonuses.size(); ++i) {
                Bonus bonus = (Bonus) skill.bonuses.get(i);

                super.addItemMessage(bonus.id, bonus.value);
            }
            for (int i = 0; i < skill.effects.size(); ++i) {
                Effect ef = (Effect) skill.effects.get(i);

                super.addEffectMessage(ef.id, ef.value, ef.duration, width);
            }


            // Each numeric stat prints only when positive.
            if (skill.bonusA > 0) {
                super.addLabeledLine(skill.bonusA, Ids.mpCost, "");
            }
            // Cooldown is in tenths: 30 gives "3s", and 25 gives "2,5s" because the remainder 5 is
            // appended after a comma.
            String secs = new StringBuffer().append(skill.cooldown / 10).append("s").toString();
            if (skill.cooldown > 0) {
                if (skill.cooldown % 10 > 0) {
                    secs = new StringBuffer().append(skill.cooldown / 10).append(",").append(skill.cooldown % 10).append("s").toString();
                }
                super.addLabeledLine(-1, Ids.cooldownTime, secs);
            }
            if (skill.bonusB > 0) {
                super.addLabeledLine(skill.bonusB, Ids.castRange, "");
            }
            // bonusC is left out when it equals bonusB, so one range line covers both.
            if (skill.bonusC > 0 && skill.bonusB != skill.bonusC) {
                super.addLabeledLine(skill.bonusC, Ids.damageRange, "");
            }
            if (skill.rank > 1) {
                super.addLabeledLine(skill.rank, Ids.targetCount, "");
            }
        }
        // Only learned entries look for the next level, using tint + 1 within the same group.
        if (this.learned) {
            // Passes code 12 for passive types 3 and 4 and 3 otherwise, matching the checklist
            // indices set by the passive and active readers. An unlocked match triggers a request.
            byte type = this.type3 == 3 || this.type3 == 4 ? (byte) 12 : 3;
            ObjectList list = this.type3 == 3 || this.type3 == 4 ? passiveSkills : activeSkills;
            Skill previous = Skill.findPreviousRank(this, type, list);
            if (previous != null) {
                super.addLine(" ", (byte) 4, 0);
                super.addLine(new StringBuffer("[").append(Ids.nextLevel).append("]").toString(), (byte) 4, 0);
                this.appendDiff(width, this, previous);
            }
        }
    }

    /**
     * Prints only what the upgrade changes relative to current: a different required level,
     * changed bonus and effect values, and, unless the upgrade is type3 3, the numeric stats that
     * differ and are positive.
     */
    private void appendDiff(int width, Skill current, Skill upgrade) {
        Skill skill = current;
        if (upgrade != null) {
            if (skill.requiredLevel != upgrade.requiredLevel) {
                byte c1 = 0;
                if (Effects.player.level < upgrade.requiredLevel) {
                    c1 = 6;
                }
                super.addLine(new StringBuffer().append(Ids.levelShort).append(".").append(upgrade.requiredLevel).toString(), c1, 0);
            }

            // For each current bonus, it prints the upgrade bonus with the same id and a different
            // value. A bonus id that current lacks is never printed, and with no current bonuses
            // nothing is printed.
            for (int i = 0; i < skill.bonuses.size(); ++i) {
                Bonus b1 = (Bonus) skill.bonuses.get(i);
                if (b1 != null) {
                    for (int j = 0; j < upgrade.bonuses.size(); ++j) {
                        Bonus b2 = (Bonus) upgrade.bonuses.get(j);
                        if (b1.id != b2.id || b1.value == b2.value) continue;
                        super.addItemMessage(b2.id, b2.value);
                    }
                    continue;
                }
                for (int j = 0; j < upgrade.bonuses.size(); ++j) {
                    Bonus b2 = (Bonus) upgrade.bonuses.get(j);
                    super.addItemMessage(b2.id, b2.value);
                }
            }
            // Effects follow the bonus rule, but a change in duration alone is also enough to
            // print.
            for (int i = 0; i < skill.effects.size(); ++i) {
                Effect e1 = (Effect) skill.effects.get(i);
                if (e1 == null) {
                    for (int j = 0; j < upgrade.effects.size(); ++j) {
                        Effect e2 = (Effect) upgrade.effects.get(j);
                        super.addEffectMessage(e2.id, e2.value, e2.duration, width);
                    }
                    continue;
                }
                for (int j = 0; j < upgrade.effects.size(); ++j) {
                    Effect e2 = (Effect) upgrade.effects.get(j);
                    // An effect prints when its type matches and either its value or its
                    // duration changed.
                    if (e1.id != e2.id || e1.value == e2.value && e1.duration == e2.duration) continue;
                    super.addEffectMessage(e2.id, e2.value, e2.duration, width);
                }
            }
            if (upgrade.type3 != 3) {
                if (skill.bonusA != upgrade.bonusA && upgrade.bonusA > 0) {
                    super.addLabeledLine(upgrade.bonusA, Ids.mpCost, "");
                }
                // The cooldown is formatted as in buildDescription; 15 gives "1,5s".
                if (skill.cooldown != upgrade.cooldown && upgrade.cooldown > 0) {
                    String secs = new StringBuffer().append(upgrade.cooldown / 10).append("s").toString();
                    if (upgrade.cooldown % 10 > 0) {
                        secs = new StringBuffer().append(upgrade.cooldown / 10).append(",").append(upgrade.cooldown % 10).append("s").toString();
                    }
                    super.addLabeledLine(-1, Ids.cooldownTime, secs);
                }
                if (skill.bonusB != upgrade.bonusB && upgrade.bonusB > 0) {
                    super.addLabeledLine(upgrade.bonusB, Ids.castRange, "");
                }
                if (skill.bonusC != upgrade.bonusC && upgrade.bonusC > 0) {
                    super.addLabeledLine(upgrade.bonusC, Ids.damageRange, "");
                }
                // The target count prints only when rank changed and the upgrade's rank is above
                // 1.
                if (skill.rank != upgrade.rank && upgrade.rank > 1) {
                    super.addLabeledLine(upgrade.rank, Ids.targetCount, "");
                }
            }
        }
    }

    /**
     * Returns the first entry with a matching itemId, or null. Any exception, including a null
     * list, also yields null.
     */
    public static Skill findSkill(short sId, byte sType, ObjectList list) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                Skill s = (Skill) list.get(i);
                if (s.itemId != sId) continue;
                // With sType other than -1, a match that is not locked makes MessageSender request
                // it with sType and the id.
                if (sType != -1 && !s.locked) {
                    MessageSender.getInstance().questListSend(sType, sId);
                }
                return s;
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Looks up the entry of the same group whose level is one above the given skill's.
    private static Skill findPreviousRank(Skill skill, byte sType, ObjectList list) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                Skill s = (Skill) list.get(i);
                // The match needs the same group and a tint one higher; a skill at tint 2 finds
                // the tint-3 entry.
                if (s.groupId != skill.groupId || s.tint != skill.tint + 1) continue;
                // Sends the same request as findSkill for an unlocked match.
                if (sType != -1 && !s.locked) {
                    MessageSender.getInstance().questListSend(sType, s.itemId);
                }
                return s;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the first entry with groupId g, or null, and sends no request.
     */
    public static Skill findByGroup(short g, ObjectList list) {
        try {
            for (int i = 0; i < list.size(); ++i) {
                Skill s = (Skill) list.get(i);
                if (s.groupId != g) continue;
                return s;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Rebuilds the per-slot lists in order: equipped actives, summons and ultimates, owned-rank
     * replacement, availability, passives, then sorting. Summon and ultimate entries need
     * equippedSkills to be built first, because they are kept only under an equipped parent.
     */
    public static void reloadSkills(byte slot) {
        Skill skill;
        int n;
        equippedSkills.clear();
        for (n = 0; n < activeSkills.size(); ++n) {
            skill = (Skill) activeSkills.get(n);
            // Resetting learned on the whole catalogue restores the bare labels before owned ranks
            // are marked again.
            skill.setLearned(false);
            // Only tint-1 entries for this slot or slot 0 qualify, and type3 5 and 6 are left for
            // the next pass.
            if (skill.tint != 1 || skill.equipSlot != slot && skill.equipSlot != 0) continue;
            if (skill.type3 == 5 || skill.type3 == 6) continue;
            equippedSkills.add(skill);
        }
        summonSkills.clear();
        ultimateSkills.clear();
        for (n = 0; n < activeSkills.size(); ++n) {
            skill = (Skill) activeSkills.get(n);
            if (skill.tint != 1 || skill.equipSlot != slot && skill.equipSlot != 0) continue;
            if (skill.type3 != 5 && skill.type3 != 6) continue;
            // A summon or ultimate is added once for each equipped entry whose groupId equals its
            // parentId; with no such parent it is left out.
            for (int i = 0; i < equippedSkills.size(); ++i) {
                Skill es = (Skill) equippedSkills.get(i);
                if (es.groupId != skill.parentId) continue;
                if (skill.type3 == 5) {
                    summonSkills.add(skill);
                    continue;
                }
                if (skill.type3 != 6) continue;
                ultimateSkills.add(skill);
            }
        }
        // An entry in Config.skillList replaces the placeholder of the same group and is marked
        // learned, so each list ends up holding the rank actually owned. A skillList entry whose
        // group has no placeholder is not added. Every element of skillList is cast to Skill.
        for (n = 0; n < Config.skillList.size(); ++n) {
            skill = (Skill) Config.skillList.get(n);
            if (skill.type3 == 5) {
                for (int i = 0; i < summonSkills.size(); ++i) {
                    Skill es = (Skill) summonSkills.get(i);
                    if (skill.groupId != es.groupId) continue;
                    summonSkills.remove(es);
                    skill.setLearned(true);
                    summonSkills.add(skill);
                }
                continue;
            }
            if (skill.type3 == 6) {
                for (int i = 0; i < ultimateSkills.size(); ++i) {
                    Skill es = (Skill) ultimateSkills.get(i);
                    if (skill.groupId != es.groupId) continue;
                    ultimateSkills.remove(es);
                    skill.setLearned(true);
                    ultimateSkills.add(skill);
                }
                continue;
            }
            for (int i = 0; i < equippedSkills.size(); ++i) {
                Skill es = (Skill) equippedSkills.get(i);
                if (skill.groupId != es.groupId) continue;
                equippedSkills.remove(es);
                skill.setLearned(true);
                equippedSkills.add(skill);
            }
        }
        // Availability runs after all replacements, because updateAvailability reads learned flags
        // and the summon and ultimate lists.
        for (n = 0; n < equippedSkills.size(); ++n) {
            skill = (Skill) equippedSkills.get(n);
            skill.updateAvailability();
        }
        for (n = 0; n < summonSkills.size(); ++n) {
            skill = (Skill) summonSkills.get(n);
            skill.updateAvailability();
        }
        for (n = 0; n < ultimateSkills.size(); ++n) {
            skill = (Skill) ultimateSkills.get(n);
            skill.updateAvailability();
        }
        // Passives use the same slot filter but have no type3 exclusion and no parent check.
        equippedPassives.clear();
        for (n = 0; n < passiveSkills.size(); ++n) {
            skill = (Skill) passiveSkills.get(n);
            skill.setLearned(false);
            if (skill.tint != 1 || skill.equipSlot != slot && skill.equipSlot != 0) continue;
            equippedPassives.add(skill);
        }
        // Passives get the same replacement from Config.playerList, and every element of that list
        // is cast to Skill.
        for (n = 0; n < Config.playerList.size(); ++n) {
            skill = (Skill) Config.playerList.get(n);
            for (int i = 0; i < equippedPassives.size(); ++i) {
                Skill es = (Skill) equippedPassives.get(i);
                if (skill.groupId != es.groupId) continue;
                equippedPassives.remove(es);
                skill.setLearned(true);
                equippedPassives.add(skill);
            }
        }
        for (n = 0; n < equippedPassives.size(); ++n) {
            skill = (Skill) equippedPassives.get(n);
            skill.updateAvailability();
        }
        // Sorting by itemId gives each list a stable order regardless of the replacement order
        // above.
        InventoryItem.sortByItemId(equippedSkills);
        InventoryItem.sortByItemId(equippedPassives);
        InventoryItem.sortByItemId(summonSkills);
        InventoryItem.sortByItemId(ultimateSkills);
        // Flags the game state as changed once the lists are rebuilt.
        GameState.changed = true;
    }

    /**
     * A fixed lookup from id to a short code. Several ids share a result, for example 3 and 19
     * both give 32, and any id outside 0 to 84 gives 140.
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
        return (short) 140;
    }

    /**
     * For equip slots 1 to 4, it compares id with that slot's row of skillIdTable and then
     * variantIdTable, and returns a fixed code for the first match. An unmatched id gets a
     * per-slot default, and any other slot returns id unchanged.
     */
    public static short mapIconForType(short id, byte type) {
        if (type == 1) {
            // With type 2 and id 210, the match is skillIdTable[2][3], so the result is 9.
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
            if (id == variantIdTable[type][0]) {
                return 83;
            }
            if (id == variantIdTable[type][1]) {
                return 84;
            }
            if (id == variantIdTable[type][2]) {
                return 87;
            }
            if (id == variantIdTable[type][3]) {
                return 88;
            }
            if (id == variantIdTable[type][4]) {
                return 85;
            }
            if (id == variantIdTable[type][5]) {
                return 86;
            }
            if (id == variantIdTable[type][6]) {
                return 89;
            }
            if (id == variantIdTable[type][7]) {
                return 90;
            }
            if (id == variantIdTable[type][8]) {
                return 91;
            }
            if (id == variantIdTable[type][9]) {
                return 92;
            }
            return (short) 0;
        }
        if (type == 2) {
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
            if (id == variantIdTable[type][0]) {
                return 52;
            }
            if (id == variantIdTable[type][1]) {
                return 53;
            }
            if (id == variantIdTable[type][2]) {
                return 56;
            }
            if (id == variantIdTable[type][3]) {
                return 57;
            }
            if (id == variantIdTable[type][4]) {
                return 54;
            }
            if (id == variantIdTable[type][5]) {
                return 55;
            }
            if (id == variantIdTable[type][6]) {
                return 58;
            }
            if (id == variantIdTable[type][7]) {
                return 59;
            }
            if (id == variantIdTable[type][8]) {
                return 60;
            }
            if (id == variantIdTable[type][9]) {
                return 61;
            }
            return (short) 1;
        }
        if (type == 3) {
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
            if (id == variantIdTable[type][0]) {
                return 62;
            }
            if (id == variantIdTable[type][1]) {
                return 63;
            }
            if (id == variantIdTable[type][2]) {
                return 66;
            }
            if (id == variantIdTable[type][3]) {
                return 67;
            }
            if (id == variantIdTable[type][4]) {
                return 64;
            }
            if (id == variantIdTable[type][5]) {
                return 65;
            }
            if (id == variantIdTable[type][6]) {
                return 68;
            }
            if (id == variantIdTable[type][7]) {
                return 69;
            }
            if (id == variantIdTable[type][8]) {
                return 70;
            }
            if (id == variantIdTable[type][9]) {
                return 72;
            }
            return (short) 2;
        }
        if (type == 4) {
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
            if (id == variantIdTable[type][0]) {
                return 73;
            }
            if (id == variantIdTable[type][1]) {
                return 74;
            }
            if (id == variantIdTable[type][2]) {
                return 77;
            }
            if (id == variantIdTable[type][3]) {
                return 78;
            }
            if (id == variantIdTable[type][4]) {
                return 75;
            }
            if (id == variantIdTable[type][5]) {
                return 76;
            }
            if (id == variantIdTable[type][6]) {
                return 79;
            }
            if (id == variantIdTable[type][7]) {
                return 80;
            }
            if (id == variantIdTable[type][8]) {
                return 81;
            }
            if (id == variantIdTable[type][9]) {
                return 81;
            }
            return (short) 3;
        }
        // Slots outside 1 to 4 pass the id straight through, so the result equals the group id.
        return id;
    }

    /**
     * With the tables from cinitclone, this is true for 101, 102, 301 and 302. It throws after
     * clears because the tables are null.
     */
    public static boolean isLeadSkill(short skillId) {
        return skillId == skillIdTable[1][0] || skillId == variantIdTable[1][0] || skillId == skillIdTable[3][0] || skillId == variantIdTable[3][0];
    }

    /**
     * With the current tables, this matches 204, 205 and 206.
     */
    public static boolean isKeyTwo(short skillId) {
        return skillId == skillIdTable[2][1] || skillId == variantIdTable[2][2] || skillId == variantIdTable[2][3];
    }

    /**
     * With the current tables, this matches 307, 308 and 309.
     */
    public static boolean isKeyThree(short skillId) {
        return skillId == skillIdTable[3][2] || skillId == variantIdTable[3][4] || skillId == variantIdTable[3][5];
    }

    /**
     * With the current tables, this matches 304 and 306.
     */
    public static boolean isKeyFour(short skillId) {
        return skillId == skillIdTable[3][1] || skillId == variantIdTable[3][3];
    }

    /**
     * Returns a new list each call. It holds one action button only for a learned entry with
     * classSubType 0 or 1, and is empty otherwise.
     */
    public final ObjectList getSubItems(byte classSubType) {
        ObjectList subItems = new ObjectList((byte) 0);
        if (this.learned) {
            if (classSubType == 0) {
                subItems.add(GameCanvas.skillMenu.actionButton);
            } else if (classSubType == 1) {
                subItems.add(GameCanvas.passiveMenu.actionButton);
            }
        }
        return subItems;
    }

    /**
     * The level check alone decides for most types. For type3 5 and 6, the check then loops over
     * the opposite list and clears the flag when the parent group has no equipped entry, when that
     * entry's tint is below 5, or when an entry with the same parent is learned.
     */
    private void updateAvailability() {
        if (this.requiredLevel <= Effects.player.level) {
            this.available = true;
        } else {
            this.available = false;
        }
        if (!this.available) return;
        // The parent checks run only inside the loop, so with an empty ultimateSkills list a
        // summon stays available on level alone; type 6 mirrors this with summonSkills.
        if (this.type3 == 5) {
            for (int i = 0; i < ultimateSkills.size(); ++i) {
                Skill s = (Skill) ultimateSkills.get(i);
                if (s == null) continue;
                Skill es = Skill.findByGroup(this.parentId, equippedSkills);
                if (es == null || es.tint < 5 || this.parentId == s.parentId && s.learned) {
                    this.available = false;
                }
            }
        } else if (this.type3 == 6) {
            for (int i = 0; i < summonSkills.size(); ++i) {
                Skill s = (Skill) summonSkills.get(i);
                if (s == null) continue;
                Skill es = Skill.findByGroup(this.parentId, equippedSkills);
                if (es == null || es.tint < 5 || this.parentId == s.parentId && s.learned) {
                    this.available = false;
                }
            }
        }
    }

    /**
     * Other types always return their own rank.
     */
    public final short getMaxRank() {
        if (this.type3 == 5 || this.type3 == 6) {
            if (this.rank != 0) {
                return (short) this.rank;
            }
            // For summons and ultimates, a rank of zero means the parent's rank is used. The
            // parentId group must then have an entry in Config.skillList, because the result of
            // findByGroup is used without a null check.
            return (short) Skill.findByGroup(this.parentId, Config.skillList).rank;
        }
        return (short) this.rank;
    }

    /**
     * Uses the same zero-means-inherit rule as getMaxRank, applied to bonusB, and needs the parent
     * entry in Config.skillList.
     */
    public final short getBadgeIcon() {
        if (this.type3 == 5 || this.type3 == 6) {
            if (this.bonusB != 0) {
                return this.bonusB;
            }
            return Skill.findByGroup(this.parentId, Config.skillList).bonusB;
        }
        return this.bonusB;
    }

    /**
     * Uses the same inherit rule for bonusC.
     */
    public final short getBonusC() {
        if (this.type3 == 5 || this.type3 == 6) {
            if (this.bonusC != 0) {
                return this.bonusC;
            }
            return Skill.findByGroup(this.parentId, Config.skillList).bonusC;
        }
        return this.bonusC;
    }

    /**
     * Uses the same inherit rule for cooldown, still in tenths of a second.
     */
    public final short getCooldown() {
        if (this.type3 == 5 || this.type3 == 6) {
            if (this.cooldown != 0) {
                return this.cooldown;
            }
            return Skill.findByGroup(this.parentId, Config.skillList).cooldown;
        }
        return this.cooldown;
    }

    /**
     * Uses the same inherit rule for bonusA.
     */
    public final short getBonusA() {
        if (this.type3 == 5 || this.type3 == 6) {
            if (this.bonusA != 0) {
                return this.bonusA;
            }
            return Skill.findByGroup(this.parentId, Config.skillList).bonusA;
        }
        return this.bonusA;
    }

    /**
     * templateId holds the cost read from the stream, so this returns either the entry's own cost
     * or its parent's.
     */
    public final short getBaseCost() {
        if (this.type3 == 5 || this.type3 == 6) {
            // Type3 5 and 6 never use their own icon id here and always return the parent's.
            return Skill.findByGroup(this.parentId, Config.skillList).templateId;
        }
        return this.templateId;
    }

    /**
     * Copies subType from the parent found in Config.skillList only when that parent has type3 2,
     * and returns whether a copy happened. A missing parent is handled and returns false.
     */
    public final boolean inheritSubType() {
        boolean updated = false;
        if (this.type3 != 5 && this.type3 != 6) {
            return updated;
        }
        Skill parent = Skill.findByGroup(this.parentId, Config.skillList);
        if (parent != null && parent.type3 == 2) {
            updated = true;
            this.subType = parent.subType;
        }
        return updated;
    }

    /**
     * Replaces each allSkills entry's fields with those of the locked catalogue entry sharing its
     * itemId. Entries without a locked match stay in allSkills.
     */
    public static void refreshLearned() {
        for (int i = 0; i < allSkills.size(); ++i) {
            Skill skill = (Skill) allSkills.get(i);
            ObjectList list = skill.type3 != 3 && skill.type3 != 4 ? activeSkills : passiveSkills;
            Skill old = Skill.findSkill(skill.itemId, (byte) -1, list);
            if (old == null || !old.locked) continue;
            // initFields keeps this entry's own tint, groupId and parentId and resets learned and
            // available.
            skill.initFields(old.name, old.description, old.templateId, old.type3, old.requiredLevel, old.equipSlot, old.damage, old.bonusA, old.cooldown, old.bonusB, old.tier, old.rank, old.bonusC);
            allSkills.removeAt(i);
            // Stepping back keeps the element that moved into index i after removeAt from being
            // skipped.
            --i;
        }
    }

    // Creates the static lists and lookup tables; clears() releases them again.
    public static void cinitclone() {
        // Each list starts empty; a second call discards everything loaded so far.
        allSkills = new ObjectList((byte) 0);
        activeSkills = new ObjectList((byte) 0);
        passiveSkills = new ObjectList((byte) 0);
        equippedSkills = new ObjectList((byte) 0);
        summonSkills = new ObjectList((byte) 0);
        ultimateSkills = new ObjectList((byte) 0);
        equippedPassives = new ObjectList((byte) 0);
        // Rows 1 to 4 step by 3 from a base of 100 times the row plus 1; row 3 is 301, 304, 307,
        // 310 and 313.
        skillIdTable = new short[][]{{101, 201, 301, 401, 101}, {101, 104, 107, 110, 113}, {201, 204, 207, 210, 213}, {301, 304, 307, 310, 313}, {401, 404, 407, 410, 413}};
        // Each variant row fills the ids between those steps; row 2 runs 202, 203, 205, 206 and so
        // on up to 215.
        variantIdTable = new short[][]{{102, 103, 105, 106, 108, 109, 111, 112, 114, 115}, {102, 103, 105, 106, 108, 109, 111, 112, 114, 115}, {202, 203, 205, 206, 208, 209, 211, 212, 214, 215}, {302, 303, 305, 306, 308, 309, 311, 312, 314, 315}, {402, 403, 405, 406, 408, 409, 411, 412, 414, 415}};
        skillCostTable = new short[][]{{1000, 2000, 3000, 4000, 1000}, {1000, 1025, 1050, 1075, 1100}, {2000, 2025, 2050, 2075, 2100}, {3000, 3025, 3050, 3075, 3100}, {4000, 4025, 4050, 4075, 4100}};
    }

    /**
     * Until cinitclone runs again, methods that touch these fields without a try block, such as
     * reloadSkills and the isKey checks, throw NullPointerException, while the find methods return
     * null.
     */
    public static void clears() {
        allSkills = null;
        activeSkills = null;
        passiveSkills = null;
        equippedSkills = null;
        summonSkills = null;
        ultimateSkills = null;
        equippedPassives = null;
        skillIdTable = null;
        variantIdTable = null;
        skillCostTable = null;
    }
}
