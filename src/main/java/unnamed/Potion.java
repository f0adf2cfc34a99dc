/*
 * Defines potion-type items (type 4) whose definitions come from binary data and are cached in
 * GameItem.cacheB under the decimal string of their id. getPotion returns the cached item, or
 * caches a bare placeholder and asks the server for its data. loadPotions and loadOne read
 * records, build full items with create and mark them with equipped set, and refreshPotions copies
 * such complete definitions into the potions waiting in potionList. createEntries and getBySlot
 * build menu action lists, and onTick carries out a use after checks on the player; the static
 * predicates sort slot type codes into the groups these methods branch on.
 */
package unnamed;

import java.io.DataInputStream;

public final class Potion extends GameItem {

    public static ObjectList potionList;
    public static String selectedName;

    static {
        Static.regClass(86);
        cinitclone();
    }

    /**
     * Sets fields directly on top of the superclass no-argument constructor.
     */
    public Potion(short itemId, short itemKey, boolean compact) {
        super.type = (byte) 4;
        this.itemId = itemId;
        this.itemKey = itemKey;
        this.compact = compact;
    }

    /**
     * Passes type 4 to the superclass whatever the type argument is, and clears owner so getIcon
     * loads the icon from ImageCache.
     */
    public Potion(byte type, short itemId, short itemKey) {
        super((byte) 4, itemId, itemKey);
        this.owner = null;
    }

    public final void setProperties(short iconId, String name, short enchant, String effectText, String description,
            byte slotType, int amount, short minValue, int cooldown, short altIconId) {
        this.iconId = iconId;
        this.name = name;
        this.enchant = enchant;
        this.effectText = effectText;
        this.description = description;
        this.slotType = slotType;
        this.amount = amount;
        this.minValue = minValue;
        this.cooldown = cooldown;
        this.altIconId = altIconId;
        // The tooltip is the name plus the enchant when it is positive, e.g. name Tonic with
        // enchant 3 gives Tonic +3; stackable types keep the bare name below.
        this.tooltip = name + (this.enchant > 0 ? new StringBuffer(" +").append(this.enchant).toString() : "");
        if (isStackable(this.slotType)) {
            this.tooltip = name;
        }
        // Slot types 1 and 5 get slotLevel 6, types 2 and 6 get 4; any other type leaves slotLevel
        // unchanged.
        if (getKindName(this.slotType)) {
            this.slotLevel = (byte) 6;
        } else if (isTypeTwo(this.slotType)) {
            this.slotLevel = (byte) 4;
        }
        // Records the name only while selectedName is still empty, so the first slot type 30 item
        // with id 126 to pass through here wins.
        if (Potion.selectedName.equals("") && isTypeFive(slotType) && itemId == 126) {
            Potion.selectedName = name;
        }
    }

    public final void setStats(short quality, int attackMin, int attackMax, int weight, byte category, String notes) {
        this.quality = quality;
        this.attackMin = attackMin;
        this.attackMax = attackMax;
        this.weight = weight;
        this.category = category;
        // hidden is true exactly when category is 0; createEntries requires it before offering a
        // sell entry.
        if (category == 0) {
            hidden = true;
        } else {
            hidden = false;
        }
        this.notes = notes;
    }

    private static Potion create(short id, short iconId, String name, short enchant, String effectText,
            String description, byte slotType, int amount, short minValue, int cooldown, short altIconId) {
        // Items built from data have item key 0 and type 4.
        Potion p = new Potion((byte) 4, id, (short) 0);
        p.setProperties(iconId, name, enchant, effectText, description, slotType, amount, minValue, cooldown, altIconId);
        return p;
    }

    /**
     * Bare placeholder with only type and id set, used until loaded data is put in the cache under
     * the same key.
     */
    private Potion(short itemId) {
        super.type = (byte) 4;
        this.itemId = itemId;
    }

    public static Potion getPotion(short itemId) {
        Potion p;
        // Cache keys are the id as decimal text, e.g. id 57 gives 57, the same form loadPotions
        // and loadOne use.
        if ((p = (Potion) cacheB.get(new StringBuffer().append(itemId).toString())) == null) {
            // placeholder until the server sends the full data
            p = new Potion(itemId);
            // Caching the placeholder before the request means later calls for the same id find it
            // and send no second request.
            cacheB.put(new StringBuffer().append(itemId).toString(), p);
            MessageSender.getInstance().sendByteShortG((byte) 1, itemId);
        }
        return p;
    }

    /**
     * Page 0 builds the full inventory menu; pages 1 to 5 give fixed navigation entries, and any
     * other value yields an empty list. On page 0, for example, a slot type 14 item with its
     * cooldown ready, held by a level 5 player out of combat, gets use, discard and info, since
     * the level is too low for sell.
     */
    public final ObjectList createEntries(byte pageType) {
        ObjectList actions = new ObjectList((byte) 0);
        if (pageType == 0) {
            if (Cooldown.forItem(itemId).isReady()) {
                actions.add(GameScreen.actions.useEntry);
            }
            // Types other than 1, 5, 2, 6 and 26 can only be offered for sale; the others get
            // unequip when showLevel is false and equip when it is true.
            if (!getKindName(slotType) && !isTypeTwo(slotType) && !isTypeThree(slotType)) {
                if (EffectSpawner.player.level >= 10 && hidden && !EffectSpawner.player.inCombat) {
                    actions.add(GameScreen.actions.sellEntry);
                }
            } else {
                if (!showLevel) {
                    actions.add(GameScreen.actions.unequipEntry);
                } else {
                    actions.add(GameScreen.actions.equipEntry);
                }
                // Types 1, 5, 2 and 6 get upgrade or upgraded according to the updated flag; type
                // 26 gets repair while the player has a charm, plus the same sell check.
                if (!isTypeThree(slotType)) {
                    if (!updated) {
                        actions.add(GameScreen.actions.upgradeEntry);
                    } else {
                        actions.add(GameScreen.actions.upgradedEntry);
                    }
                } else {
                    if (EffectSpawner.player.hasCharm) {
                        actions.add(GameScreen.actions.repairEntry);
                    }
                    if (EffectSpawner.player.level >= 10 && hidden && !EffectSpawner.player.inCombat) {
                        actions.add(GameScreen.actions.sellEntry);
                    }
                }
            }
            if (!EffectSpawner.player.inCombat && isStackable(slotType)) {
                actions.add(GameScreen.actions.discardEntry);
            }
            actions.add(GameScreen.actions.infoEntry);
        } else if (pageType == 2) {
            actions.add(GameScreen.actions.backEntry);
        } else if (pageType == 1) {
            actions.add(GameScreen.actions.backEntry);
            actions.add(GameScreen.actions.closeEntry);
        } else if (pageType == 3) {
            actions.add(ActionSets.closeSlotAction);
        } else if (pageType == 4) {
            actions.add(GameScreen.shopActions.shopEntry);
        } else if (pageType == 5) {
            actions.add(GameScreen.actions.cancelEntry);
        }
        return actions;
    }

    /**
     * Slot 3 gives the close-all action; every other slot gives cancel.
     */
    public final ObjectList getBySlot(byte slotId) {
        ObjectList actions = new ObjectList((byte) 0);
        if (slotId == 3) {
            actions.add(ActionSets.closeAllAction);
        } else {
            actions.add(DefaultActions.cancelAction);
        }
        return actions;
    }

    public final void draw(Graphics2 g, int x, int y, int w, boolean border, boolean bg) {
        super.draw(g, x, y, w, border, bg);
        if (showLevel) {
            // The ring is inset one pixel on each side of the item square.
            GameItem.drawRing(x + 1, y + 1, w - 2, 2, 0, g);
        }
    }

    /**
     * Items without an owner load their icon by iconId from the image cache; an exception during
     * loading is printed and null is returned.
     */
    public final CachedImage getIcon() {
        CachedImage img = null;
        try {
            if (owner == null) {
                img = ImageCache.getMonsterImage((byte) 2, iconId, ImageCache.level2Images);
            } else {
                img = new CachedImage(owner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * A null stream asks MessageSender to handle flag 1 and stops. Otherwise the stream starts
     * with a short count followed by that many records; any exception ends the load quietly,
     * keeping the records already cached but leaving flags[1] unset.
     */
    public static void loadPotions(DataInputStream di, boolean reload) {
        if (di == null) {
            MessageSender.getInstance().markFlagOrSend((byte) 1);
            return;
        }
        try {
            for (short count = di.readShort(); count > 0; count--) {
                short id = di.readShort();
                String name = di.readUTF();
                String effectText = di.readUTF();
                String description = di.readUTF();
                short iconId = di.readShort();
                byte slotType = di.readByte();
                int amount = di.readInt();
                short minValue = di.readShort();
                int cooldown = di.readInt();
                // Defaults used when the optional trailing fields are absent.
                short altIconId = -1;
                byte enchant = 0;
                // trailing fields are optional in older data
                try {
                    // Stackable records carry an extra alternate icon short before the enchant
                    // byte.
                    if (isStackable(slotType)) {
                        altIconId = di.readShort();
                    }
                    enchant = di.readByte();
                } catch (Exception e) {
                }
                Potion p = create(id, iconId, name, (short) enchant, effectText, description, slotType, amount,
                        minValue, cooldown, altIconId);
                // The equipped flag tells refreshPotions that this cache entry holds a complete
                // definition.
                p.equipped = true;
                GameItem.cacheB.put(new StringBuffer().append(id).toString(), p);
            }
            // Set only after every record was read, at the same index 1 used by the null-stream
            // path; the version is saved only for a reload.
            MessageSender.getInstance().flags[1] = true;
            if (!reload) {
                return;
            }
            SaveManager.saveVersion(MessageSender.shortC, "verdataPotion");
        } catch (Exception e) {
        }
    }

    /**
     * True for slot types 1 and 5, which get slotLevel 6 and an ammo check in onTick.
     */
    public static boolean getKindName(byte slotType) {
        boolean result = false;
        if (slotType == 1 || slotType == 5) {
            result = true;
        }
        return result;
    }

    /**
     * True for slot types 2 and 6, which get slotLevel 4 and a charges check in onTick.
     */
    public static boolean isTypeTwo(byte slotType) {
        boolean result = false;
        if (slotType == 2 || slotType == 6) {
            result = true;
        }
        return result;
    }

    /**
     * True only for slot type 26, the group tied to the player's charm.
     */
    public static boolean isTypeThree(byte slotType) {
        boolean result = false;
        if (slotType == 26) {
            result = true;
        }
        return result;
    }

    /**
     * True for slot types 11 to 14, which are used on a chosen target and can be discarded.
     */
    public static boolean isStackable(byte slotType) {
        boolean result = false;
        if (slotType == 14 || slotType == 11 || slotType == 12 || slotType == 13) {
            result = true;
        }
        return result;
    }

    /**
     * True only for slot type 29.
     */
    public static boolean isTypeFour(byte slotType) {
        boolean result = false;
        if (slotType == 29) {
            result = true;
        }
        return result;
    }

    /**
     * True only for slot type 30, checked when setting selectedName.
     */
    public static boolean isTypeFive(byte slotType) {
        boolean result = false;
        if (slotType == 30) {
            result = true;
        }
        return result;
    }

    /**
     * The action byte is forwarded as the message mode. Stackable items open a target selector, or
     * show an empty-list message when there are no targets. Other items stop without a message
     * when the player's state is 4 and the type is 1, 5, 2 or 6, or when the cooldown is not
     * ready; then full ammo, full charges, an existing charm and quality of 0 or less each show a
     * message instead of sending the use.
     */
    public final void onTick(byte action) {
        if (isStackable(slotType)) {
            ObjectList targets = new ObjectList();
            if ((targets = getTargetsForSlot()).size() > 0) {
                GameScreen.selector.open(GameScreen.currentScene, this, Labels.chooseTargetText, targets);
            } else {
                String message = Labels.emptyListText;
                Hero hero = null;
                // The message is tied to the player only in the default scene.
                if (GameScreen.currentScene == GameScreen.defaultScene && EffectSpawner.player != null) {
                    hero = EffectSpawner.player;
                }
                GameScreen.hudManager.showMessage(message, hero, false);
            }
        } else {
            Hero hero = null;
            if (GameScreen.currentScene == GameScreen.defaultScene && EffectSpawner.player != null) {
                hero = EffectSpawner.player;
            }
            if (((Entity) EffectSpawner.player).state == 4
                    && (getKindName(slotType) || isTypeTwo(slotType))) {
                return;
            }
            if (!Cooldown.forItem(itemId).isReady()) {
                return;
            }
            if (getKindName(slotType) && EffectSpawner.player.ammo == EffectSpawner.player.maxAmmo) {
                GameScreen.hudManager.showMessage(Labels.fullAmmoText, hero, false);
            } else if (isTypeTwo(slotType) && EffectSpawner.player.charges == EffectSpawner.player.maxCharges) {
                GameScreen.hudManager.showMessage(Labels.fullChargesText, hero, false);
            } else if (isTypeThree(slotType) && EffectSpawner.player.hasCharm) {
                GameScreen.hudManager.showMessage(Labels.hasCharmText, hero, false);
            } else if (quality <= 0) {
                GameScreen.hudManager.showMessage(Labels.noSlotText, hero, false);
            } else {
                // The use timer is 1, or 8 when showLevel is set, and is recorded per item id
                // before the request goes out.
                this.useTimer = 1;
                if (showLevel) {
                    this.useTimer = 8;
                }
                Hero.setItemTimer(itemId, this.useTimer);
                MessageSender.getInstance().sendModeShort(action, itemKey);
            }
        }
    }

    /**
     * Expects a cache entry for every listed id, as getPotion puts one there. Potions whose cached
     * definition is complete get its properties, rebuilt info tables and description, then leave
     * the list and go to Hero.unequipBuff; the rest wait for a later call.
     */
    public static void refreshPotions() {
        Potion p;
        GameItem td;
        for (int j = 0; j < potionList.size(); j++) {
            p = (Potion) potionList.get(j);
            td = (Potion) GameItem.cacheB.get(new StringBuffer().append(p.itemId).toString());
            if (td.equipped) {
                p.setProperties(td.iconId, td.name, td.enchant, td.effectText, td.description, td.slotType,
                        td.amount, td.minValue, td.cooldown, td.altIconId);
                p.setInfoTables(p.primaryInfos, p.effects, p.extraInfos);
                p.addFullDescription(p.description, p.primaryInfos, p.effects, p.extraInfos);
                potionList.removeAt(j);
                Hero.unequipBuff(p);
                // Steps back so the loop rechecks this index, which now holds the next potion.
                j--;
            }
        }
    }

    /**
     * Reads one record in the loadPotions layout without a count, caches it and closes the stream;
     * it neither sets flags[1] nor saves a version.
     */
    public static void loadOne(DataInputStream dis) {
        try {
            short id = dis.readShort();
            String name = dis.readUTF();
            String effectText = dis.readUTF();
            String description = dis.readUTF();
            short iconId = dis.readShort();
            byte slotType = dis.readByte();
            int amount = dis.readInt();
            short minValue = dis.readShort();
            int cooldown = dis.readInt();
            short altIconId = -1;
            byte enchant = 0;
            try {
                if (isStackable(slotType)) {
                    altIconId = dis.readShort();
                }
                enchant = dis.readByte();
            } catch (Exception e) {
            }
            Potion p = create(id, iconId, name, (short) enchant, effectText, description, slotType, amount, minValue,
                    cooldown, altIconId);
            p.equipped = true;
            GameItem.cacheB.put(new StringBuffer().append(id).toString(), p);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cinitclone() {
        potionList = new ObjectList((byte) 0);
        selectedName = "";
    }

    public static void clears() {
        potionList = null;
        selectedName = null;
    }
}
