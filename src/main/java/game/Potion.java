/*
 * Describes consumable items of type 4 whose data comes from the server, and builds their menus,
 * icons and use behaviour. getPotion returns the registryB entry for an id, or registers a bare
 * placeholder and sends the server a request. readPotions and readSingle parse records from a
 * stream, build configured potions through create, and store them in registryB marked loaded.
 * createAltIcon copies loaded data into potions waiting in the potions list. Static checks on the
 * effect type code decide naming, tier, menu entries and what onUse does.
 */
package game;

import java.io.DataInputStream;

public final class Potion extends GameItem {

    public Potion(short id, short altId, boolean stackable) {
        this.type = 4;
        this.id = id;
        // iconIndex holds altId, which onUse later sends with the use command.
        this.iconIndex = altId;
        this.stackOnly = stackable;
    }

    public Potion(byte kind, short id, short altId) {
        super((byte) 4, id, altId);
        this.imageData = null;
    }

    public final void configure(short spriteId, String name, short hcost, String desc, String desc2, byte effectType, int duration, short targetType, int magnitude, short altSpriteId) {
        this.spriteId = spriteId;
        this.name = name;
        this.level = hcost;
        this.effectText = desc;
        this.description = desc2;
        this.effectType = effectType;
        this.duration = duration;
        this.flags = targetType;
        this.amplifier = magnitude;
        this.sortOrder = altSpriteId;
        // With name Tonic and level 3 this gives Tonic +3; a level of 0 or below gives just Tonic.
        this.displayName = name + (this.level > 0 ? " +" + this.level : "");

        // Effect types 11 to 14 always drop the level suffix.
        if(needsTarget(this.effectType))
            this.displayName = name;

        // Types 1 and 5 get tier 6, types 2 and 6 get tier 4, and other types keep their current
        // tier.
        if(getTypeName(this.effectType))
            this.tier = 6;
        else if(isNegative(this.effectType))
            this.tier = 4;

        // Records only the first potion with effect type 30 and id 126; the name stays until
        // cinitclone or clears reset it.
        if(lastPotionName.equals("") && isTimed(effectType) && id == 126)
            lastPotionName = name;
    }

    public final void setCounters(short type, int power, int currentHealth, int maxHealth, byte aval, String count) {
        this.quantity = type;
        this.power2 = power;
        this.cooldown = currentHealth;
        this.weight2 = maxHealth;
        this.category = aval;
        // canUse is true only for category 0, and getSubList needs it before offering trade.
        if(category == 0)
            this.canUse = true;
        else
            this.canUse = false;

        this.tooltip = count;
    }

    /**
     * In both readers, the stream's sprite short becomes spriteId, the trailing byte becomes
     * level, and the optional short becomes sortOrder.
     */
    private static Potion create(short oxygen, short spriteId, String name, short hcost, String desc, String desc2, byte effectType, int duration, short targetType, int magnitude, short altSpriteId) {
        Potion potion;
        (potion = new Potion((byte) 4, oxygen, (short) 0)).configure(spriteId, name, hcost, desc, desc2, effectType, duration, targetType, magnitude, altSpriteId);
        return potion;
    }

    private Potion(short id) {
        this.type = 4;
        this.id = id;
    }

    /**
     * The first request for an id stores a placeholder, so later calls return the same object and
     * only one request is sent. The readers later replace the registry entry with a new loaded
     * object rather than filling this one.
     */
    public static Potion getPotion(short id) {
        Potion potion;
        if((potion = (Potion) registryB.get(String.valueOf(id))) == null) {
            potion = new Potion(id);
            registryB.put(String.valueOf(id), potion);
            ServerCommands.getInstance().sendByteShortSeven((byte) 1, id);
        }
        return potion;
    }

    /**
     * Mode 0 builds the full item menu, 1 gives select and drop, 2 select, 3 confirm, 4 buy and 5
     * choose; any other mode gives an empty list.
     */
    public final ItemList getSubList(byte mode) {
        ItemList list = new ItemList((byte)0);
        if(mode == 0) {
            // Use is offered only when the StatEffect for this id reports ready.
            if(StatEffect.forItem(this.id).isReady())
                list.add(GameScreen.itemCommands.use);

            // Types other than 1, 2, 5, 6 and 26 offer trade, but only to a hero of level 10 or
            // more who is not restricted, and only when canUse is set. Those five types instead
            // get an auto toggle chosen by isBeneficial.
            if(!getTypeName(this.effectType) && !isNegative(this.effectType) && !isSpecialType(this.effectType)) {
                if(GameScreen2.hero.level >= 10 && this.canUse && !GameScreen2.hero.restricted)
                    list.add(GameScreen.itemCommands.trade);
            } else {
                if(!this.isBeneficial)
                    list.add(GameScreen.itemCommands.autoOn);
                else
                    list.add(GameScreen.itemCommands.autoOff);

                // Types 1, 2, 5 and 6 get a pin toggle chosen by isStackable; type 26 gets cancel
                // while the hero's special effect is active, plus the same trade rule.
                if(!isSpecialType(this.effectType)) {
                    if(!this.isStackable)
                        list.add(GameScreen.itemCommands.pinOn);
                    else
                        list.add(GameScreen.itemCommands.pinOff);
                } else {
                    if(GameScreen2.hero.specialActive)
                        list.add(GameScreen.itemCommands.cancelEffect);

                    if(GameScreen2.hero.level >= 10 && this.canUse && !GameScreen2.hero.restricted)
                        list.add(GameScreen.itemCommands.trade);
                }
            }

            // Apply-to appears for types 11 to 14 when the hero is not restricted, and details
            // always comes last.
            if(!GameScreen2.hero.restricted && needsTarget(this.effectType))
                list.add(GameScreen.itemCommands.applyTo);

            list.add(GameScreen.itemCommands.details);
        } else if(mode == 2) {
            list.add(GameScreen.itemCommands.select);
        } else if(mode == 1) {
            list.add(GameScreen.itemCommands.select);
            list.add(GameScreen.itemCommands.drop);
        } else if(mode == 3) {
            list.add(AltCommands.confirm);
        } else if(mode == 4) {
            list.add(GameScreen.storeCommands.buy);
        } else if(mode == 5) {
            list.add(GameScreen.itemCommands.choose);
        }

        return list;
    }

    public final ItemList getSubItemType(byte mode) {
        ItemList list = new ItemList((byte)0);
        // Mode 3 takes its back command from AltCommands; every other mode uses BaseCommands.
        if(mode == 3)
            list.add(AltCommands.back);
        else
            list.add(BaseCommands.back);
        return list;
    }

    public final void drawFull(Graphics2 g, int x, int y, int size, boolean selected, boolean showExtras) {
        super.drawFull(g, x, y, size, selected, showExtras);
        // Orbits are drawn inside a one-pixel inset: a box of size 16 at x gets a 14-pixel area at
        // x + 1.
        if(this.isBeneficial)
            GameItem.drawOrbits(x + 1, y + 1, size - 2, 2, 0, g);

    }

    public final CachedImage createIcon() {
        CachedImage icon = null;

        try {
            // Without imageData the icon loads from the icon pack by spriteId; any failure is
            // printed, and null is returned.
            if(this.imageData == null)
                icon = ResourceLoader.loadImage((byte) 2, this.spriteId, ResourceLoader.iconPack);
            else
                icon = new CachedImage(this.imageData);
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }

        return icon;
    }

    public static void readPotions(DataInputStream inputStream, boolean saveVersion) {
        // A null stream sends a request with flag 1 and returns without parsing.
        if(inputStream == null) {
            ServerCommands.getInstance().sendByteFlag((byte) 1);
            return;
        }
        try {
            // Layout: a record count, then per record an id short, three UTF strings, a sprite
            // short, a type byte, a duration int, a target short and a magnitude int. Then comes
            // an extra short for types 11 to 14, and one byte.
            short i = inputStream.readShort();

            for(int j = 0; j < i; ++j) {
                short id = inputStream.readShort();
                String name = inputStream.readUTF();
                String desc = inputStream.readUTF();
                String desc2 = inputStream.readUTF();
                short altSpriteId = inputStream.readShort();
                byte effectType = inputStream.readByte();
                int duration = inputStream.readInt();
                short targetType = inputStream.readShort();
                int magnitude = inputStream.readInt();
                short hpcost = -1;
                byte mpcost = 0;
                // the last fields are optional; a failed read keeps the defaults
                try {
                    if (needsTarget(effectType))
                        hpcost = inputStream.readShort();

                    mpcost = inputStream.readByte();
                } catch (Exception ignored) {
                }
                Potion potion;
                (potion = create(id, altSpriteId, name, (short) mpcost, desc, desc2, effectType, duration, targetType, magnitude, hpcost)).loaded = true;
                registryB.put(String.valueOf(id), potion);
            }

            // Reached only after every record parses; an earlier exception is swallowed, and the
            // records read before it stay registered.
            ServerCommands.getInstance().flags[1] = true;
            if (!saveVersion)
                return;
            // The version is logged only when saveVersion is true.
            Logger.log(ServerCommands.countB, "verdataPotion");
        } catch (Exception ignored) {
        }
    }

    /**
     * Like the predicates below, this only compares the effect type code with fixed values.
     */
    public static boolean getTypeName(byte effectType) {
        boolean result = false;
        if(effectType == 1 || effectType == 5)
            result = true;

        return result;
    }

    public static boolean isNegative(byte effectType) {
        boolean result = false;
        if(effectType == 2 || effectType == 6)
            result = true;

        return result;
    }

    public static boolean isSpecialType(byte effectType) {
        boolean result = false;
        if(effectType == 26)
            result = true;

        return result;
    }

    public static boolean needsTarget(byte effectType) {
        boolean result = false;
        if(effectType == 14 || effectType == 11 || effectType == 12 || effectType == 13)
            result = true;

        return result;
    }

    public static boolean isSticky(byte effectType) {
        boolean result = false;
        if(effectType == 29)
            result = true;

        return result;
    }

    public static boolean isTimed(byte effectType) {
        boolean result = false;
        if(effectType == 30)
            result = true;

        return result;
    }

    public final void onUse(byte command) {
        Player player2;
        if(needsTarget(this.effectType)) {
            new ItemList();
            ItemList matches;
            // With no matching targets, a message is shown and no picker opens.
            if((matches = this.collectMatches()).size() <= 0) {
                String message = Strings.noTargets;
                // The message is tied to the hero only while the play screen is showing.
                player2 = null;
                if(GameScreen.screen == GameScreen.playScreen)
                    if(GameScreen2.hero != null)
                        player2 = GameScreen2.hero;

                GameScreen.messageBox.show(message, player2, false);
                return;
            }

            GameScreen.targetPicker.open(GameScreen.screen, this, Strings.chooseTarget, matches);
        } else {
            player2 = null;
            if(GameScreen.screen == GameScreen.playScreen) {
                if(GameScreen2.hero != null)
                    player2 = GameScreen2.hero;
            }

            // While the hero's state is 4, potions of types 1, 2, 5 and 6 do nothing; every other
            // type goes through the checks below.
            if(((Character) GameScreen2.hero).state != 4 || !getTypeName(this.effectType) && !isNegative(this.effectType)) {
                if (!StatEffect.forItem(this.id).isReady())
                    return;

                // The full-health check applies to types 1 and 5, and the mana check below applies
                // to types 2 and 6.
                if (getTypeName(this.effectType) && GameScreen2.hero.hp == GameScreen2.hero.maxHp) {
                    GameScreen.messageBox.show(Strings.hpFull, player2, false);
                    return;
                }

                if (isNegative(this.effectType) && GameScreen2.hero.mp == GameScreen2.hero.maxMp) {
                    GameScreen.messageBox.show(Strings.mpFull, player2, false);
                    return;
                }

                if (isSpecialType(this.effectType) && GameScreen2.hero.specialActive) {
                    GameScreen.messageBox.show(Strings.effectActive, player2, false);
                    return;
                }

                if (this.quantity <= 0) {
                    GameScreen.messageBox.show(Strings.noneLeft, player2, false);
                } else {
                    // The count is 1, or 8 for beneficial potions. It is stored through
                    // Player.setTimedValue before the command goes out with iconIndex.
                    this.targetCount = 1;
                    if (this.isBeneficial)
                        this.targetCount = 8;

                    Player.setTimedValue(this.id, this.targetCount);
                    ServerCommands.getInstance().sendCommandOneShort(command, this.iconIndex);
                }
            }
        }
    }

    public static void createAltIcon() {
        for (int i = 0; i < potions.size(); ++i) {
            Potion potion = (Potion) potions.get(i);
            GameItem nPotion;
            // Only potions whose registry entry has loaded are filled, refreshed, removed and
            // passed to Player; the rest wait for a later call.
            if((nPotion = (Potion) registryB.get(String.valueOf(potion.id))).loaded) {
                potion.configure(nPotion.spriteId, nPotion.name, nPotion.level, nPotion.effectText, nPotion.description, nPotion.effectType, nPotion.duration, nPotion.flags, nPotion.amplifier, nPotion.sortOrder);
                potion.setRequirements(potion.reqItems, potion.reqEffects, potion.consumes);
                potion.describeFull(potion.description, potion.reqItems, potion.reqEffects, potion.consumes);
                potions.removeAt(i);
                Player.updatePotion(potion);
                // Stepping back keeps the loop from skipping the potion that shifts into index i.
                --i;
            }
        }
    }

    /**
     * Reads one record in the same layout without a count, then closes the stream; unlike
     * readPotions, it sets no server flag.
     */
    public static void readSingle(DataInputStream inputStream) {
        try {
            short id = inputStream.readShort();

            String name = inputStream.readUTF();
            String desc = inputStream.readUTF();
            String desc2 = inputStream.readUTF();
            short altSpriteId = inputStream.readShort();
            byte effectType = inputStream.readByte();
            int duration = inputStream.readInt();
            short targetType = inputStream.readShort();
            int magnitude = inputStream.readInt();
            short hpcost = -1;
            byte mpcost = 0;

            // the last fields are optional; a failed read keeps the defaults
            try {
                if (needsTarget(effectType))
                    hpcost = inputStream.readShort();

                mpcost = inputStream.readByte();
            } catch (Exception ignored) {
            }
            Potion potion;
            (potion = create(id, altSpriteId, name, (short) mpcost, desc, desc2, effectType, duration, targetType, magnitude, hpcost)).loaded = true;
            registryB.put(String.valueOf(id), potion);
            inputStream.close();
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }
    }

    /**
     * Potions waiting for loaded data; createAltIcon drains this list.
     */
    public static ItemList potions;

    static {
        Static.regClass(86);
        cinitclone();
    }

    public static String lastPotionName;

    public static void cinitclone() {
        potions = new ItemList((byte) 0);
        lastPotionName = "";
    }

    public static void clears() {
        // After clears, configure fails on the null lastPotionName until cinitclone runs again.
        potions = null;
        lastPotionName = null;
    }
}
