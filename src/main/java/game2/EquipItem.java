package unnamed;

import java.io.DataInputStream;

public final class ItemTemplate extends GameItem {

    public static ObjectList allItems;

    /**
     * The type is always 3, whatever byte is passed as the first argument.
     */
    public ItemTemplate(final byte b, final short n, final short n2) {
        super((byte) 3, n, n2);
    }

    private ItemTemplate(final short n) {
        super.type = 3;
        super.itemId = n;
    }

    /**
     * On a cache miss an empty placeholder is cached and returned right away, and a request for
     * its data is sent. Later calls with the same id get the same object, filled in when the data
     * arrives.
     */
    public static ItemTemplate getById(final short n) {
        ItemTemplate itemTemplate;
        if ((itemTemplate = (ItemTemplate) GameItem.cacheA.get(n + "")) == null) {
            itemTemplate = new ItemTemplate(n);
            GameItem.cacheA.put(n + "", itemTemplate);
            MessageSender.getInstance().sendByteShortG((byte) 0, n);
        }
        return itemTemplate;
    }

    public final void setBaseFields(final short n, final String s, final String s2, final short n2, final short n3, final byte b, final byte b2, final short n4, final byte b3) {
        super.iconId = n;
        super.name = s;
        super.description = s2;
        super.number = n2;
        super.enchant = n3;
        super.rank = b;
        super.slotLevel = b2;
        super.power = n4;
        super.subType = b3;
        // The tooltip is the name, with " +enchant" added only when enchant is positive, for
        // example "Sword +3".
        super.tooltip = s + ((super.enchant > 0) ? (" +" + super.enchant) : "");
    }

    public final void setExtra(final int attackMin, final int attackMax, final int weight, final byte count, final short currentCount, final short maxCount, final byte category, final String notes) {
        super.attackMin = attackMin;
        super.attackMax = attackMax;
        super.weight = weight;
        super.count = count;
        super.currentCount = currentCount;
        super.maxCount = maxCount;
        super.category = category;
        // A category of 0 marks the item hidden. createEntries uses this flag for the sell option.
        if (category == 0) {
            super.hidden = true;
        } else {
            super.hidden = false;
        }
        super.notes = notes;
    }

    private static ItemTemplate create(final short n, final String s, final short n2, final String s2, final short n3, final byte b, final byte b2, final short n4, final byte b3) {
        final ItemTemplate itemTemplate;
        (itemTemplate = new ItemTemplate((byte) 3, n, (short) 0)).setBaseFields(n2, s, s2, n3, (short) 0, b, b2, n4, b3);
        return itemTemplate;
    }

    public final Sprite getIcon() {
        Sprite sprite = null;
        try {
            if (super.owner == null) {
                sprite = ImageCache.getMonsterImage((byte) 3, super.iconId, ImageCache.level3Images);
            } else {
                sprite = new Sprite(super.owner);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return sprite;
    }

    public final ObjectList createEntries(final byte b) {
        final ObjectList list = new ObjectList((byte) 0);
        if (b == 0) {
            list.addAll(GameScreen.primaryActions.equip);
            // Sell is offered only from level 10, for hidden items, to non-members.
            if (EffectSpawner.player.level >= 10 && super.hidden && !EffectSpawner.player.isMember) {
                list.addAll(GameScreen.primaryActions.sell);
            }
            list.addAll(GameScreen.primaryActions.drop);
        } else if (b == 2) {
            list.addAll(GameScreen.primaryActions.use);
        } else if (b == 1) {
            list.addAll(GameScreen.shopActions.use);
            list.addAll(GameScreen.shopActions.equip);
        } else if (b == 3) {
            list.addAll(ActionSets.equip);
        } else if (b == 4) {
            list.addAll(GameScreen.tradeActions.trade);
        } else if (b == 5) {
            list.addAll(GameScreen.primaryActions.inspect);
        }
        return list;
    }

    public final ObjectList getSubList(final int n) {
        final ObjectList list = new ObjectList((byte) 0);
        // Ids under 8 get equip actions except 2 and 3, which get nothing. Ids of 8 and above get
        // drop.
        if (n < 8) {
            if (n != 3 && n != 2) {
                list.addAll(GameScreen.secondaryActions.equip);
            }
        } else {
            list.addAll(GameScreen.secondaryActions.drop);
        }
        return list;
    }

    public final ObjectList getBySlot(final byte b) {
        final ObjectList list = new ObjectList((byte) 0);
        // Ranks 5 and 6 take precedence over the slot argument and sub-type checks below.
        if (super.rank >= 5 && super.rank <= 6) {
            if (super.subType == 5) {
                list.addAll(DefaultActions.stack);
            } else {
                list.addAll(DefaultActions.single);
            }
        } else if (b == 3) {
            list.addAll(ActionSets.drop);
        } else if (super.subType == 2) {
            list.addAll(DefaultActions.paired);
        } else {
            list.addAll(DefaultActions.equip);
        }
        return list;
    }

    public final void draw(final Graphics2 graphics2, final int n, final int n2, final int n3, final boolean b, final boolean b2) {
        super.draw(graphics2, n, n2, n3, b, b2);
    }

    public static void loadList(final DataInputStream dataInputStream, final boolean b) {
        // A null stream means there is no data; it sends a flag request instead of parsing.
        if (dataInputStream == null) {
            MessageSender.getInstance().markFlagOrSend((byte) 0);
            return;
        }
        try {
            final short short1 = dataInputStream.readShort();
            // The count prefix is a signed short, so a negative count reads no entries.
            for (int i = 0; i < short1; ++i) {
                // fields arrive in this order on the stream; description and number come last
                final short id = dataInputStream.readShort();
                final String name = dataInputStream.readUTF();
                final short iconId = dataInputStream.readShort();
                final byte rank = dataInputStream.readByte();
                final byte slotLevel = dataInputStream.readByte();
                final short power = dataInputStream.readShort();
                final byte subType = dataInputStream.readByte();
                final ItemTemplate template;
                (template = create(id, name, iconId, dataInputStream.readUTF(), dataInputStream.readShort(), rank, slotLevel, power, subType)).equipped = true;
                GameItem.cacheA.put(id + "", template);
            }
            // The loaded flag is set only after every entry parsed. Saving happens only when b is
            // set.
            MessageSender.getInstance().flags[0] = true;
            if (b) {
                SaveManager.saveRecord(MessageSender.shortB, "verdataItem");
                return;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void getAltIcon() {
        for (int i = 0; i < ItemTemplate.allItems.size(); ++i) {
            final ItemTemplate itemTemplate = (ItemTemplate) ItemTemplate.allItems.get(i);
            final ItemTemplate itemTemplate2;
            // Only items whose cached template is filled in get copied. The others stay in
            // allItems for a later pass.
            if (!(itemTemplate2 = (ItemTemplate) GameItem.cacheA.get(itemTemplate.itemId + "")).equipped) {
                continue;
            }
            itemTemplate.setBaseFields(itemTemplate2.iconId, itemTemplate2.name, itemTemplate2.description, itemTemplate2.number, itemTemplate2.enchant, itemTemplate2.rank, itemTemplate2.slotLevel, itemTemplate2.power, itemTemplate2.subType);
            itemTemplate.setBaseFields(itemTemplate2.iconId, itemTemplate2.name, itemTemplate2.description, itemTemplate2.number, itemTemplate2.enchant, itemTemplate2.rank, itemTemplate2.slotLevel, itemTemplate2.power, itemTemplate2.subType);
            itemTemplate.setInfoTables(itemTemplate.primaryInfos, itemTemplate.effects, itemTemplate.extraInfos);
            itemTemplate.addShortDescription(itemTemplate.primaryInfos, itemTemplate.effects, itemTemplate.extraInfos);
            // The index is stepped back after removal so the element that shifted into slot i is
            // not skipped.
            ItemTemplate.allItems.removeAt(i);
            --i;
        }
    }

    public static void loadEntry(final DataInputStream dataInputStream) {
        try {
            final short id = dataInputStream.readShort();
            final String name = dataInputStream.readUTF();
            final short iconId = dataInputStream.readShort();
            final byte rank = dataInputStream.readByte();
            final byte slotLevel = dataInputStream.readByte();
            final short power = dataInputStream.readShort();
            final byte subType = dataInputStream.readByte();
            final ItemTemplate template;
            (template = create(id, name, iconId, dataInputStream.readUTF(), dataInputStream.readShort(), rank, slotLevel, power, subType)).equipped = true;
            GameItem.cacheA.put(id + "", template);
            // This method closes the stream it was given, so the caller must not read from it
            // again.
            dataInputStream.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        Static.regClass(12);
        cinitclone();
    }

    public static void cinitclone() {
        ItemTemplate.allItems = new ObjectList((byte) 0);
    }

    public static void clears() {
        ItemTemplate.allItems = null;
    }
}
