/*
 * Builds and caches equipment item templates of type 3, keyed in InventoryItem.itemCache by the
 * decimal string of their id. findTemplate returns the cached template, or on a miss stores a bare
 * placeholder and sends a request for that id through MessageSender. Both load methods read full
 * template records from a stream and store them marked locked. rebuild copies the locked cached
 * data onto each item held in registry and then drops it from registry. getSubItems, getSubItem
 * and getAttachments choose which menu buttons go with an item in a given context.
 */
package game2;

import java.io.DataInputStream;

public final class EquipItem extends InventoryItem {

    /**
     * Items waiting for rebuild to refresh them from the cache; cinitclone creates it as an empty
     * list and clears sets it to null.
     */
    public static ObjectList registry;

    /**
     * The byte argument is ignored and the type is always 3.
     */
    public EquipItem(final byte b, final short n, final short n2) {
        super((byte) 3, n, n2);
    }

    /**
     * Placeholder with only type and id set; every other field keeps its default until setTemplate
     * fills it.
     */
    private EquipItem(final short n) {
        super.type = 3;
        super.itemId = n;
    }

    public static EquipItem findTemplate(final short n) {
        EquipItem itemTemplate;
        // The key is the id as text, so id 57 uses "57", the same key both load methods write.
        if ((itemTemplate = (EquipItem) InventoryItem.itemCache.get(n + "")) == null) {
            // The placeholder is cached before the request goes out, so a second call for the same
            // id returns the same object and sends no second request.
            itemTemplate = new EquipItem(n);
            InventoryItem.itemCache.put(n + "", itemTemplate);
            MessageSender.getInstance().questListSend((byte) 0, n);
        }
        return itemTemplate;
    }

    /**
     * Copies the template fields and derives the label: name "Sword" with tint 3 gives "Sword +3",
     * while a tint of 0 or below leaves just "Sword".
     */
    public final void setTemplate(final short n, final String s, final String s2, final short n2, final short n3, final byte b, final byte b2, final short n4, final byte b3) {
        super.templateId = n;
        super.name = s;
        super.description = s2;
        super.requiredLevel = n2;
        super.tint = n3;
        super.equipSlot = b;
        super.slotIndex = b2;
        super.charges = n4;
        super.sourceType = b3;
        super.label = s + ((super.tint > 0) ? (" +" + super.tint) : "");
    }

    /**
     * The last three counters are stored in repeatCount, experience and maxExperience, and hidden
     * is true exactly when category is 0.
     */
    public final void setStats(final int minDamage, final int attackMax, final int price, final byte count, final short currentCount, final short maxCount, final byte category, final String extraNote) {
        super.minDamage = minDamage;
        super.maxDamage = attackMax;
        super.price = price;
        super.repeatCount = count;
        super.experience = currentCount;
        super.maxExperience = maxCount;
        super.category = category;
        if (category == 0) {
            super.hidden = true;
        } else {
            super.hidden = false;
        }
        super.extraNote = extraNote;
    }

    /**
     * The argument order differs from setTemplate: the second argument is the name and the third
     * is the templateId. Tint is fixed at 0 and the constructor's last short is 0.
     */
    private static EquipItem create(final short n, final String s, final short n2, final String s2, final short n3, final byte b, final byte b2, final short n4, final byte b3) {
        final EquipItem itemTemplate;
        (itemTemplate = new EquipItem((byte) 3, n, (short) 0)).setTemplate(n2, s, s2, n3, (short) 0, b, b2, n4, b3);
        return itemTemplate;
    }

    /**
     * With no source, the image is loaded by templateId from the effect cache; otherwise source is
     * wrapped. Any exception is printed and null is returned.
     */
    public final CachedImage getIcon() {
        CachedImage sprite = null;
        try {
            if (super.source == null) {
                sprite = ImageCache.loadImage((byte) 3, super.templateId, ImageCache.effectCache);
            } else {
                sprite = new CachedImage(super.source);
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return sprite;
    }

    /**
     * The byte selects the menu context; any value other than 0 to 5 yields an empty list.
     */
    public final ObjectList getSubItems(final byte b) {
        final ObjectList list = new ObjectList((byte) 0);
        if (b == 0) {
            list.add(GameCanvas.bagMenu.buttonInspect);
            // Drop is offered only from level 10, for hidden items, to non-members.
            if (Effects.player.level >= 10 && super.hidden && !Effects.player.restricted) {
                list.add(GameCanvas.bagMenu.buttonEquip);
            }
        } else if (b == 2) {
            list.add(GameCanvas.bagMenu.buttonUse);
        } else if (b == 1) {
            list.add(GameCanvas.storageMenu.buttonUse);
            list.add(GameCanvas.storageMenu.buttonInspect);
        } else if (b == 3) {
            list.add(GameCanvas.bagMenu.buttonInspect);
        } else if (b == 4) {
            list.add(GameCanvas.chestMenu.buttonEquip);
        } else if (b == 5) {
            list.add(GameCanvas.bagMenu.buttonAttack);
        }
        return list;
    }

    /**
     * Below 8, each index except 2 and 3 gets the primary button; 8 and above get the secondary
     * one. For example, 5 gives primary, 3 gives an empty list and 9 gives secondary.
     */
    public final ObjectList getSubItem(final int n) {
        final ObjectList list = new ObjectList((byte) 0);
        if (n < 8) {
            if (n != 3 && n != 2) {
                list.add(GameCanvas.inventoryScreen.primaryButton);
            }
        } else {
            list.add(GameCanvas.inventoryScreen.secondaryButton);
        }
        return list;
    }

    /**
     * An equip slot of 5 or 6 is checked first and overrides the context byte, so such items never
     * get drop, swap or inspect. Each path adds exactly one button.
     */
    public final ObjectList getAttachments(final byte b) {
        final ObjectList list = new ObjectList((byte) 0);
        if (super.equipSlot >= 5 && super.equipSlot <= 6) {
            if (super.sourceType == 5) {
                list.add(GameCanvas.bagMenu.buttonEquip);
            } else {
                list.add(GameCanvas.bagMenu.buttonUse);
            }
        } else if (b == 3) {
            list.add(GameCanvas.bagMenu.buttonDrop);
        } else if (super.sourceType == 2) {
            list.add(GameCanvas.bagMenu.buttonSwap);
        } else {
            list.add(GameCanvas.bagMenu.buttonInspect);
        }
        return list;
    }

    public final void draw(final Canvas2 graphics2, final int n, final int n2, final int n3, final boolean b, final boolean b2) {
        super.draw(graphics2, n, n2, n3, b, b2);
    }

    public static void load(final DataInputStream dataInputStream, final boolean b) {
        // A null stream only sends code 0 and reads nothing.
        if (dataInputStream == null) {
            MessageSender.getInstance().sendCode((byte) 0);
            return;
        }
        try {
            // The record count comes first as a short, followed by that many records.
            final short short1 = dataInputStream.readShort();
            for (int i = 0; i < short1; ++i) {
                // fields arrive in this order on the stream; description and number come last
                final short id = dataInputStream.readShort();
                final String name = dataInputStream.readUTF();
                final short templateId = dataInputStream.readShort();
                final byte rank = dataInputStream.readByte();
                final byte slotLevel = dataInputStream.readByte();
                final short power = dataInputStream.readShort();
                final byte subType = dataInputStream.readByte();
                final EquipItem template;
                (template = create(id, name, templateId, dataInputStream.readUTF(), dataInputStream.readShort(), rank, slotLevel, power, subType)).locked = true;
                InventoryItem.itemCache.put(id + "", template);
            }
            // The flag is set only after every record has been read; if reading throws partway
            // through, earlier records stay cached and the flag stays unset.
            MessageSender.getInstance().checklist[0] = true;
            if (b) {
                Logger.log(MessageSender.dataVersion1, "verdataItem");
                return;
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An item whose cached entry is not yet locked stays in registry for a later call.
     */
    public static void rebuild() {
        for (int i = 0; i < EquipItem.registry.size(); ++i) {
            final EquipItem itemTemplate = (EquipItem) EquipItem.registry.get(i);
            final EquipItem itemTemplate2;
            if (!(itemTemplate2 = (EquipItem) InventoryItem.itemCache.get(itemTemplate.itemId + "")).locked) {
                continue;
            }
            itemTemplate.setTemplate(itemTemplate2.templateId, itemTemplate2.name, itemTemplate2.description, itemTemplate2.requiredLevel, itemTemplate2.tint, itemTemplate2.equipSlot, itemTemplate2.slotIndex, itemTemplate2.charges, itemTemplate2.sourceType);
            itemTemplate.setTemplate(itemTemplate2.templateId, itemTemplate2.name, itemTemplate2.description, itemTemplate2.requiredLevel, itemTemplate2.tint, itemTemplate2.equipSlot, itemTemplate2.slotIndex, itemTemplate2.charges, itemTemplate2.sourceType);
            // After the template fields change, these two calls are given the item's own attached
            // lists.
            itemTemplate.setAttachments(itemTemplate.attachedItems, itemTemplate.attachedEffects, itemTemplate.bonusItems);
            itemTemplate.addDefaultDescription(itemTemplate.attachedItems, itemTemplate.attachedEffects, itemTemplate.bonusItems);
            EquipItem.registry.removeAt(i);
            // Stepping i back after removeAt keeps the shifted element from being skipped:
            // removing index 2 of 5 moves the old index 3 into slot 2, and the loop visits 2
            // again.
            --i;
        }
    }

    /**
     * Reads a single record with the same layout as one record of the list form, with no count
     * before it. It closes the stream after reading and does not set the checklist flag.
     */
    public static void load(final DataInputStream dataInputStream) {
        try {
            final short id = dataInputStream.readShort();
            final String name = dataInputStream.readUTF();
            final short templateId = dataInputStream.readShort();
            final byte rank = dataInputStream.readByte();
            final byte slotLevel = dataInputStream.readByte();
            final short power = dataInputStream.readShort();
            final byte subType = dataInputStream.readByte();
            final EquipItem template;
            (template = create(id, name, templateId, dataInputStream.readUTF(), dataInputStream.readShort(), rank, slotLevel, power, subType)).locked = true;
            InventoryItem.itemCache.put(id + "", template);
            dataInputStream.close();
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    static {
        // Class loading registers id 12 and creates an empty registry. After clears, cinitclone
        // must run again before rebuild can use registry.
        Static.regClass(12);
        cinitclone();
    }

    public static void cinitclone() {
        EquipItem.registry = new ObjectList((byte) 0);
    }

    public static void clears() {
        EquipItem.registry = null;
    }
}
