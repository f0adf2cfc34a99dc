/*
 * Decodes incoming server packets and applies them to shared static game state. The packets cover
 * attacks, forced positions, deaths, per-entity value changes, bonus lists, chat and notices, a
 * buy-style battle menu, and data-table version checks. Each static reader takes a Packet and
 * reads fields from its stream in a fixed order. It then looks up the affected Mob with
 * Mob.findMob by id and type and updates that mob, the Hud in Effects.hud, or GameCanvas screens.
 * Field order must match the sender exactly, because each read depends on the earlier reads having
 * consumed the right number of bytes. Stream failures are caught inside each reader and printed,
 * and the rest of that packet is dropped without rethrowing.
 */
package game2;

import game2.main.GameMidlet;
import java.io.IOException;

/**
 * Every method shown is static and works on Effects.hud and other shared state, not on an instance
 * of this class.
 */
public final class ActionEvents extends Hud {
    private int pendingTimeout = 15;
    public static byte lastType;
    /**
     * Layout: actor type, actor id, skill id, target count, then one block per target, then an
     * offset pair. Each target block holds a type, an id, a damage pair and an effect list. One
     * Hit is built per target and the list goes to attacker.applyAttack with the chosen
     * AttackSettings. When the attacker is unknown, or the target count is zero or less, the
     * remaining bytes are left unread and nothing is applied.
     */
    public static void readEntityAction(Packet packet) {
        try {
            byte actorType = packet.stream().readByte();
            Mob attacker;
            if ((attacker = Mob.findMob(packet.stream().readInt(), actorType)) != null) {
                short skillId = packet.stream().readShort();
                byte targetCount;
                if ((targetCount = packet.stream().readByte()) > 0) {
                    // Hits are added in the order they are read, and applyAttack receives them in
                    // that order.
                    ObjectList hits = new ObjectList((byte) 0);
                    byte lastTargetType = 0;
                    for (int i = 0; i < targetCount; i++) {
                        byte targetType;
                        lastTargetType = targetType = packet.stream().readByte();
                        int targetId = packet.stream().readInt();
                        // The Hit is built before the target lookup, so targets the client does
                        // not know are still passed to applyAttack with their damage.
                        Hit hit = new Hit(targetId, targetType);
                        int hitX = packet.stream().readInt();
                        int hitY = packet.stream().readInt();
                        Mob target;
                        if ((target = Mob.findMob(targetId, targetType)) != null) {
                            // A known target gets hitY through setTrail with mode 0 as soon as it
                            // is read, before the attack itself is applied.
                            target.setTrail((byte) 0, hitY);
                            // Targets join the HUD's mob list only when the attacker is visible.
                            if (attacker.visible) {
                                Effects.hud.addMob(target);
                            }
                        }
                        if (actorType == 0 && targetType == 0 && targetType == 7) {
                            int extra = packet.stream().readInt();
                            if (target != null) {
                                target.mp = extra;
                            }
                        }
                        byte effectCount;
                        // Each effect entry starts with one byte stored in hit.values. A value of
                        // -1 means a nested battle effect follows. Any other value is kept as is
                        // and leaves that slot of hit.effects null.
                        if ((effectCount = packet.stream().readByte()) > 0) {
                            hit.values = new int[effectCount];
                            hit.effects = new BattleEffect[effectCount];
                            for (int j = 0; j < effectCount; j++) {
                                hit.values[j] = packet.stream().readByte();
                                if (hit.values[j] == -1) {
                                    short effectId = packet.stream().readShort();
                                    byte subCount;
                                    // A nested effect with zero or fewer sub-hits ends the whole
                                    // handler, so the hits collected so far are never applied.
                                    if ((subCount = packet.stream().readByte()) <= 0) {
                                        return;
                                    }
                                    ObjectList subHits = new ObjectList((byte) 0);
                                    // effectX and effectY start at -1 and hold the position from
                                    // the last sub-hit whose flag byte is positive. For example,
                                    // flags 1 then 0 keep the first sub-hit's position.
                                    short effectX = -1;
                                    short effectY = -1;
                                    for (int k = 0; k < subCount; k++) {
                                        byte subType = packet.stream().readByte();
                                        int subId = packet.stream().readInt();
                                        int subX = packet.stream().readInt();
                                        int subY = packet.stream().readInt();
                                        int subExtra = -1;
                                        // Only sub-targets of type 0 carry this extra int.
                                        if (subType == 0) subExtra = packet.stream().readInt();
                                        if (packet.stream().readByte() > 0) {
                                            effectX = packet.stream().readShort();
                                            effectY = packet.stream().readShort();
                                        }
                                        Hit subHit;
                                        (subHit = new Hit(subId, subType)).setDamage(subX, subY);
                                        subHits.add(subHit);
                                        Mob subTarget;
                                        // -1 stands for no value sent, so mp is only overwritten
                                        // for type 0 sub-targets that exist locally.
                                        if ((subTarget = Mob.findMob(subId, subType)) != null && subExtra != -1)
                                            subTarget.mp = subExtra;
                                    }
                                    // The nested effect takes the attacker as its source, no
                                    // target mob and -1 for its short argument. Each sub-hit
                                    // carries its own damage pair.
                                    BattleEffect effect = new BattleEffect(effectId, attacker, null, (short) -1, subHits, effectX, effectY);
                                    hit.effects[j] = effect;
                                }
                            }
                        }
                        hit.killOnly = false;
                        // The outer damage pair is set only after the whole effect list is read,
                        // because the effect entries sit between the position read and this call
                        // in the stream.
                        hit.setDamage(hitX, hitY);
                        hits.add(hit);
                    }
                    // The offset pair follows all target blocks and is always read to finish the
                    // packet, even when the attacker type does not use it.
                    int offsetX = packet.stream().readInt();
                    int offsetY = packet.stream().readInt();
                    // For a mob type 1 attacker, the type of the last target read picks the
                    // settings. The per-type settings are used only when that target is type 7 and
                    // the attacker's level is 85 or more, e.g. level 84 falls back to the
                    // skill-only settings. Other attackers look the skill group up in the active
                    // skills table, and only they get the packet's offsets.
                    if (hits.size() != 0) {
                        new AttackSettings((short) attacker.mobType, skillId);
                        AttackSettings settings;
                        if (attacker.mobType == 1) {
                            if (lastTargetType != 7) {
                                settings = new AttackSettings(skillId);
                            } else if (attacker.level < 85) {
                                settings = new AttackSettings(skillId);
                            } else {
                                settings = new AttackSettings((short) attacker.mobType, skillId);
                            }
                        } else {
                            (settings = new AttackSettings((short) -1, Skill.findByGroup(skillId, Skill.activeSkills))).targetX = offsetX;
                            settings.targetY = offsetY;
                        }
                        attacker.applyAttack(settings, hits);
                    }
                    return;
                }
            }
            return;
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Reads a mob id and a position and looks the mob up as type 0 only. The mob's path is cleared
     * and it is placed at that position. For the visible, unfrozen mob, its spawn and last
     * positions are also reset.
     */
    public static void readEntityPosition(Packet packet) {
        try {
            int actorId = packet.stream().readInt();
            short x = packet.stream().readShort();
            short y = packet.stream().readShort();
            Mob mob;
            if ((mob = Mob.findMob(actorId, (byte) 0)) == null) return;
            // Skipped only when the mob is both visible and dead. A hidden dead mob is still
            // moved.
            if (!mob.visible || !mob.dead) {
                // The queued path and movement state are cleared first, so leftover waypoints
                // cannot carry the mob away from the server's position.
                mob.waypoints.clear();
                mob.resetMove();
                mob.posX = x;
                mob.posY = y;
                if (mob.visible && !mob.frozen) {
                    mob.spawnX = (x);
                    mob.spawnY = (y);
                    mob.lastX = (x);
                    mob.lastY = (y);
                    // The pending-move flag is cleared, and Effects.player.lastMoveTime is set 500
                    // ms past the current frame. For example, frame time 10000 gives 10500.
                    Config.movePending = false;
                    Effects.player.lastMoveTime = GameCanvas.frameTimeMillis + 500L;
                }
                return;
            }
            return;
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Reads a source and a target, each as a type byte plus an id. The source may be unknown, but
     * an unknown target ends the handler. The target is killed unless it is already dead, and a
     * refresh and a knockout message follow only under the conditions below.
     */
    public static void readInteractionResult(Packet packet) {
        try {
            byte sourceType = packet.stream().readByte();
            Mob source = Mob.findMob(packet.stream().readInt(), sourceType);
            byte targetType = packet.stream().readByte();
            Mob target;
            if ((target = Mob.findMob(packet.stream().readInt(), targetType)) == null) return;
            // Waypoints are cleared even for a target that is already dead, while die() runs at
            // most once.
            target.waypoints.clear();
            if (!target.dead)
                target.die();
            // While the tile map still needs loading, or for a hidden target, only the death
            // itself is applied.
            if (GameCanvas.tileMap.needsLoad || !target.visible) return;
            MessageSender.getInstance().sendRefresh();
            // The message is shown with a 2000 ms hint deadline. The default text deadFaint is
            // replaced by the source's display name plus knockedOut when the source is known and
            // not type 1.
            BattleScreen2.lastHintTime = GameCanvas.frameTimeMillis + 2000L;
            BattleScreen2.lastMessage = Ids.deadFaint;
            if (source == null || sourceType == 1) return;
            BattleScreen2.lastMessage = new StringBuffer().append(source.displayName).append(" ").append(Ids.knockedOut).toString();
            return;
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Reads a type, an id and an int value. For an unknown mob it requests the entity from the
     * server and applies nothing. For a known mob the value goes to setFacing, or is queued while
     * the mob is busy.
     */
    public static void readEntityValueUpdate(Packet packet) {
        try {
            byte actorType = packet.stream().readByte();
            int actorId = packet.stream().readInt();
            int value = packet.stream().readInt();
            Mob mob;
            if ((mob = Mob.findMob(actorId, actorType)) == null) {
                // Type 1 entities are requested by id alone through sendShortId. All other types
                // send both type and id through sendButton.
                if (actorType == 1) {
                    MessageSender.getInstance().sendShortId(actorId);
                    return;
                }
                MessageSender.getInstance().sendButton(actorType, actorId);
                return;
            }
            if (mob.visible) {
                if (!mob.isBusy()) mob.setFacing(value);
                else {
                    mob.queuedY = value;
                    mob.hasPending = true;
                }
                // Only for a visible mob is the hint flag cleared, a new 2000 ms hint deadline set
                // and a closed overlay cleared.
                BattleScreen2.hintShown = false;
                BattleScreen2.lastHintTime = GameCanvas.frameTimeMillis + 2000L;
                GameCanvas.clearOverlayIfClosed();
            } else {
                mob.setFacing(value);
            }
            return;
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Both target lists are cleared before reading, so each packet replaces the whole bonus set.
     * Each entry is a type byte, a value short and two more shorts.
     */
    public static void readInventoryUpdate(Packet packet) {
        try {
            Mob.addedEntities.clear();
            InventoryScreen.resetItems();
            byte count = packet.stream().readByte();
            for (int i = 0; i < count; i++) {
                byte bonusType = packet.stream().readByte();
                short bonusValue = packet.stream().readShort();
                // These two shorts are read and discarded only to keep the stream aligned with the
                // next entry.
                packet.stream().readShort();
                packet.stream().readShort();
                Bonus bonus = new Bonus((short) bonusType, bonusValue, (byte) 0);
                // On a screen that is not small, types InventoryScreen recognises replace its item
                // slots. Every other entry goes to Mob.addedEntities.
                if (!GameCanvas.smallScreen && InventoryScreen.isItemId(bonusType))
                    InventoryScreen.replaceItem(bonus);
                else Mob.addedEntities.add(bonus);
            }
            // Items are sorted once, after all entries are placed.
            InventoryScreen.sortItems();
            return;
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Reads a kind byte and a text and routes the text by kind. Kinds 5 and 6 read further fields,
     * and kinds above 6 are dropped after the text.
     */
    public static void readChatMessage(Packet packet) {
        try {
            byte kind = packet.stream().readByte();
            String text = packet.stream().readUTF();
            // Kind 0 shows a dialog with a single OK button.
            if (kind == 0) {
                ObjectList buttons = new ObjectList();
                buttons.add(new Button(Ids.ok, 0, GameCanvas.constantsHolder));
                GameCanvas.showDialog(text, buttons, false, false);
                return;
            }
            if (kind == 1) {
                GameCanvas.clearOverlayIfClosed();
                // Kind 1 attaches the message to the player only when the world screen is current
                // and a player exists. Otherwise null is passed.
                Config player = null;
                if (GameCanvas.currentScreen != GameCanvas.world || Effects.player == null) player = null;
                else player = Effects.player;
                GameCanvas.playerController.showMessage(text, player, false);
                return;
            }
            if (kind == 2) {
                // Kind 2 adds each line to the HUD chat separately. The same text, with its
                // newlines removed, goes once into Config.chatList under the system title with the
                // current frame time, and the clan screen is then laid out again.
                String[] lines = Font.split(text, "\n");
                for (int i = 0; i < lines.length; i++) {
                    Effects.hud.addChatMessage(lines[i], "", 0, -1);
                }
                String title = Ids.system;
                String joined = Font.replace(text, "\n", "");
                long time = GameCanvas.frameTimeMillis;
                Payload.addSimpleLines((short) -1, Config.chatList, Payload.KIND_HEADER, -1, title, joined, time, ListMenu.innerWidth, 6, -12698050);
                GameCanvas.clanScreen.layoutItems();
                return;
            }
            if (kind == 3) {
                // Kind 3 removes a chat entry matching the text, and kind 4 adds it as a HUD
                // notice.
                Effects.hud.removeChat(text);
                return;
            }
            if (kind == 4) {
                Effects.hud.addNotice(text);
                return;
            }
            if (kind == 5) {
                short choiceId = packet.stream().readShort();
                // Kind 5 reads a choice id and a button mode. Mode 0 reuses the game menu's
                // continue item, and any other mode uses a new default Button.
                byte buttonMode = packet.stream().readByte();
                Button button = new Button();
                if (buttonMode == 0) button = GameCanvas.gameMenu.continueItem;
                GameCanvas.showTimedMessage(text, choiceId, button);
                return;
            }
            if (kind != 6) return;
            // Kind 6 reads a short id and opens the item menu for it in mode 3 with the text.
            GameCanvas.showItemMenu(packet.stream().readShort(), (byte) 3, text);
            return;
        } catch (IOException e) {
            IOException caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Kind 0 sets a mob's speech, kind 1 handles a broadcast message and kind 3 handles a
     * conversation message. Every other kind returns after reading the kind byte. Kinds 1 and 3
     * each have their own catch, so a failure there ends only that branch.
     */
    public static void readChatEvent(Packet packet) {
        try {
            byte kind;
            if ((kind = packet.stream().readByte()) == 0) {
                byte actorType = packet.stream().readByte();
                int actorId = packet.stream().readInt();
                String speech = packet.stream().readUTF();
                Mob mob;
                if ((mob = Mob.findMob(actorId, actorType)) != null) {
                    mob.speech = speech;
                }
                return;
            }
            if (kind == 1) {
                Packet source = packet;
                try {
                    int senderId = source.stream().readInt();
                    String senderName = source.stream().readUTF();
                    String message = source.stream().readUTF();
                    byte chatType = source.stream().readByte();
                    // The sent time becomes relative to GameCanvas.startMillis. For example,
                    // 1,005,000 sent with a start of 1,000,000 gives 5,000.
                    long time = source.stream().readLong() - GameCanvas.startMillis;
                    PageRecord record;
                    (record = new PageRecord(senderId)).name = senderName;
                    Payload.addPopupLines(record, senderId, senderName, message, chatType, time, ListMenu.innerWidth);
                    GameCanvas.worldNewsScreen.selected = true;
                    // Hud.toSlot turns the chat type into the colour argument. The last argument
                    // is 1 for broadcasts here and 2 for conversations below.
                    int color = Hud.toSlot(chatType);
                    Effects.hud.addChatMessage(senderName, new StringBuffer(": ").append(message).toString(), color, 1);
                    return;
                } catch (Exception e) {
                    Exception caught = e;
                    e.printStackTrace();
                    return;
                }
            }
            if (kind != 3) {
                return;
            }
            Packet source = packet;
            try {
                int partnerId = source.stream().readInt();
                String partnerName = source.stream().readUTF();
                int senderId = source.stream().readInt();
                String senderName = source.stream().readUTF();
                String message = source.stream().readUTF();
                byte chatType = source.stream().readByte();
                long time = source.stream().readLong() - GameCanvas.startMillis;
                // Conversations are keyed by the partner id, so lines from either side go into one
                // record. The sender fields describe who wrote this line.
                PageRecord record = Config.findPage(partnerId);
                int created = 0;
                if (record == null) {
                    record = new PageRecord(partnerId);
                    created = 1;
                }
                record.name = partnerName;
                // buildLines receives the record's current lines, and its result replaces them.
                record.lines = Payload.buildLines(senderId, senderName, message, chatType, time, ListMenu.innerWidth, record.lines);
                record.unread = true;
                // A new record goes to the front of statusList. An existing one is swapped for a
                // copy with the same name, lines and unread flag and moved to the front, so the
                // latest conversation always comes first.
                if (created != 0) Config.statusList.insert(record, 0);
                else {
                    PageRecord moved;
                    (moved = new PageRecord(partnerId)).name = record.name;
                    moved.lines = record.lines;
                    moved.unread = true;
                    Config.statusList.remove(record);
                    Config.statusList.insert(moved, 0);
                }
                // The box screen and popup2 may be null and are only updated when present.
                if (GameCanvas.boxScreen != null) {
                    GameCanvas.boxScreen.selected = true;
                    GameCanvas.boxScreen.layoutItems();
                }
                if (GameCanvas.popup2 != null) GameCanvas.popup2.setMode(3);
                int color = Hud.toSlot(chatType);
                Effects.hud.addChatMessage(senderName, new StringBuffer(": ").append(message).toString(), color, 2);
                return;
            } catch (Exception e) {
                Exception caught = e;
                e.printStackTrace();
            }
            return;
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Reads a menu id, a menu type, a title, an item count and a layout byte, then one block per
     * item. Each block is decoded by menu type, followed by a minimum and maximum int and, for a
     * decoded item, an hp kind byte. The hp kind is followed by an hp int when it is non-negative.
     * The items are shown in a BattleMenu next to the chest or bag panel.
     */
    public static void readBattleStart(Packet packet) {
        try {
            short menuId = (short) packet.stream().readShort();
            byte menuType = (byte) packet.stream().readByte();
            String title = packet.stream().readUTF();
            short itemCount = (short) packet.stream().readShort();
            byte layout = (byte) packet.stream().readByte();
            ObjectList items = new ObjectList((byte) 0);
            for (int i = 0; i < itemCount; i++) {
                // Types 2 and 4 use readUnitData with only the first flag set, type 5 also sets
                // the second flag, and every other type uses ItemEvents.readItem with mode 2.
                if (menuType == 2 || menuType == 4) {
                    InventoryItem item;
                    item = MapEvents.readUnitData(packet, true, false, false);
                    int minValue = packet.stream().readInt();
                    int maxValue = packet.stream().readInt();
                    if (item != null) {
                        // Minimum and maximum lines are added only when the item's values are
                        // positive. The hp line below also gets maxValue.
                        if (item.minDamage > 0) item.addTitledLines((byte) -10, String.valueOf(item.minDamage), (byte) 5, (byte) 0, minValue);
                        if (item.maxDamage > 0) item.addTitledLines((byte) -10, String.valueOf(item.maxDamage), (byte) 1, (byte) 1, maxValue);
                        byte hpKind;
                        // A negative hp kind means no hp int follows, and the later check then
                        // uses whatever hitPoints the item reader set.
                        if ((hpKind = packet.stream().readByte()) >= 0) item.hitPoints = packet.stream().readInt();
                        if (item.hitPoints > 0) item.addTitledLines((byte) -10, String.valueOf(item.hitPoints), (byte) 0, hpKind, maxValue);
                        items.add(item);
                    }
                } else if (menuType == 5) {
                    InventoryItem item;
                    item = MapEvents.readUnitData(packet, true, true, false);
                    int minValue = packet.stream().readInt();
                    int maxValue = packet.stream().readInt();
                    if (item != null) {
                        if (item.minDamage > 0) item.addTitledLines((byte) -10, String.valueOf(item.minDamage), (byte) 5, (byte) 0, minValue);
                        if (item.maxDamage > 0) item.addTitledLines((byte) -10, String.valueOf(item.maxDamage), (byte) 1, (byte) 1, maxValue);
                        byte hpKind;
                        if ((hpKind = packet.stream().readByte()) >= 0) item.hitPoints = packet.stream().readInt();
                        if (item.hitPoints > 0) item.addTitledLines((byte) -10, String.valueOf(item.hitPoints), (byte) 0, hpKind, maxValue);
                        items.add(item);
                    }
                } else {
                    InventoryItem item;
                    item = ItemEvents.readItem(packet, true, false, (byte) 2, false);
                    int minValue = packet.stream().readInt();
                    int maxValue = packet.stream().readInt();
                    if (item != null) {
                        if (item.minDamage > 0) item.addTitledLines((byte) -10, String.valueOf(item.minDamage), (byte) 5, (byte) 0, minValue);
                        if (item.maxDamage > 0) item.addTitledLines((byte) -10, String.valueOf(item.maxDamage), (byte) 1, (byte) 1, maxValue);
                        byte hpKind;
                        if ((hpKind = packet.stream().readByte()) >= 0) item.hitPoints = packet.stream().readInt();
                        if (item.hitPoints > 0) item.addTitledLines((byte) -10, String.valueOf(item.hitPoints), (byte) 0, hpKind, maxValue);
                        // Only items decoded by readItem carry a trailing quantity short.
                        item.quantity = (short) packet.stream().readShort();
                        items.add(item);
                    }
                }
            }
            ObjectList panels = new ObjectList((byte) 0);
            BattleMenu menu;
            menu = new BattleMenu(title, items, menuType, menuId);
            // All five shared buttons are labelled Ids.buy but carry action ids 2, 3, 5, 6 and 7.
            // They are bound to the new menu and replaced on every call.
            BattleMenu.primaryButton = new Button(Ids.buy, 2, menu);
            BattleMenu.secondaryButton = new Button(Ids.buy, 3, menu);
            BattleMenu.toggleButton = new Button(Ids.buy, 5, menu);
            BattleMenu.closeButton = new Button(Ids.buy, 6, menu);
            BattleMenu.helpButton = new Button(Ids.buy, 7, menu);
            panels.add(menu);
            // Layout 1 pairs the menu with the chest panel and sets the bag layout to 1. Any other
            // layout pairs it with the bag itself and sets the bag layout to 2.
            if (layout == 1) {
                panels.add(GameCanvas.chestMenu);
                GameCanvas.bagMenu.layout = 1;
            } else {
                panels.add(GameCanvas.bagMenu);
                GameCanvas.bagMenu.layout = 2;
            }
            // state2 gets the panel list, selects the menu at index 0 and returns to the world
            // screen. Its mode takes the packet's layout, onEnter runs, and the menu is reset only
            // after that.
            GameCanvas.state2.setList(panels);
            GameCanvas.state2.selectedIndex = 0;
            GameCanvas.state2.gameScreen = GameCanvas.world;
            GameScreen2.setState((byte) 0);
            GameCanvas.state2.mode = layout;
            GameCanvas.state2.onEnter();
            menu.reset();
            return;
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
            return;
        }
    }
    /**
     * Reads fifteen version shorts in a fixed order, then an optional trailing one. Each is
     * compared with the matching MessageSender field, and a mismatch stores the new version and
     * sends that table's request code. The codes sent are 0, 1, 2, 4 and 6 through 14, and the
     * skill table is requested through sendLevel instead. A matching version loads the stored text
     * of that table with false as the second argument.
     */
    public static void readDataVersionSync(Packet packet) {
        try {
            // each table is requested again when its version changed, otherwise loaded from local storage
            short itemVersion;
            if ((itemVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion1) {
                MessageSender.dataVersion1 = (short) itemVersion;
                MessageSender.getInstance().sendCode((byte) 0);
            } else EquipItem.load(Logger.text("dataItem"), false);
            short potionVersion;
            if ((potionVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion2) {
                MessageSender.dataVersion2 = (short) potionVersion;
                MessageSender.getInstance().sendCode((byte) 1);
            } else Potion.loadPotions(Logger.text("dataPotion"), false);
            short attributeVersion;
            if ((attributeVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion3) {
                MessageSender.dataVersion3 = (short) attributeVersion;
                MessageSender.getInstance().sendCode((byte) 2);
            } else InventoryItem.loadItemDefs(Logger.text("dataNameAttribute"), false);
            short skillVersion;
            // The skill table is requested through the level request, with the player's class, or
            // 2 before a player exists.
            if ((skillVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion4) {
                MessageSender.dataVersion4 = (short) skillVersion;
                if (Effects.player != null)
                    MessageSender.getInstance().sendLevel(Effects.player.classId);
                else MessageSender.getInstance().sendLevel((byte) 2);
            } else Skill.readActiveSkills(Logger.text("dataSkill"), false);
            short monsterVersion;
            if ((monsterVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion5) {
                MessageSender.dataVersion5 = (short) monsterVersion;
                MessageSender.getInstance().sendCode((byte) 4);
            } else Flags.load(Logger.text("dataMon"), false);
            // The sixth short is read and discarded, and checklist slot 5 is marked true whatever
            // its value, since no request is sent for it.
            packet.stream().readShort();
            MessageSender.getInstance().checklist[5] = true;
            short questItemVersion;
            if ((questItemVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion6) {
                MessageSender.dataVersion6 = (short) questItemVersion;
                MessageSender.getInstance().sendCode((byte) 6);
            } else PotionItem.load(Logger.text("dataQuestItem"), false);
            short charPartVersion;
            if ((charPartVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion7) {
                MessageSender.dataVersion7 = (short) charPartVersion;
                MessageSender.getInstance().sendCode((byte) 7);
            } else CharData.loadParts(Logger.text("charPart"), false);
            short mapVersion;
            if ((mapVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion8) {
                MessageSender.dataVersion8 = (short) mapVersion;
                MessageSender.getInstance().sendCode((byte) 8);
            } else TileMap.loadItemTable(Logger.text("tablemap"), false);
            short objQuestVersion;
            if ((objQuestVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion9) {
                MessageSender.dataVersion9 = (short) objQuestVersion;
                MessageSender.getInstance().sendCode((byte) 9);
            } else ObjQuestLoader.load(Logger.text("dataObjQuest"), false);
            short effectVersion;
            if ((effectVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion10) {
                MessageSender.dataVersion10 = (short) effectVersion;
                MessageSender.getInstance().sendCode((byte) 10);
            } else InventoryItem.loadEffectDefs(Logger.text("dataEff"), false);
            short defaultSkillVersion;
            if ((defaultSkillVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion11) {
                MessageSender.dataVersion11 = (short) defaultSkillVersion;
                MessageSender.getInstance().sendCode((byte) 11);
            } else Skill.readDefaultSkills(Logger.text("dataSkill_default"), false);
            short passiveSkillVersion;
            if ((passiveSkillVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion12) {
                MessageSender.dataVersion12 = (short) passiveSkillVersion;
                MessageSender.getInstance().sendCode((byte) 12);
            } else Skill.readPassiveSkills(Logger.text("dataSkill_passive"), false);
            short charImageVersion;
            if ((charImageVersion = (short) packet.stream().readShort()) != MessageSender.dataVersion13) {
                MessageSender.dataVersion13 = (short) charImageVersion;
                MessageSender.getInstance().sendCode((byte) 13);
            } else CharData.loadImages(Logger.text("datacharImage"), false);
            short miscVersion;
            if ((miscVersion = (short) packet.stream().readShort()) != MessageSender.serverVersion) {
                MessageSender.serverVersion = (short) miscVersion;
                MessageSender.getInstance().sendCode((byte) 14);
            } else MessageSender.loadData(Logger.text("datamisc"), false);
            // The connection is marked ready; on the login screen login starts at once. A typed
            // name takes precedence over the saved name and password.
            GameMenu.connected = true;
            if (GameCanvas.currentScreen == GameCanvas.gameMenu) {
                GameCanvas.clearOverlayIfClosed();
                if (GameCanvas.gameMenu.userField.getText().length() > 0)
                    GameCanvas.gameMenu.attemptLogin(false, GameCanvas.gameMenu.userField.getText(), GameCanvas.gameMenu.passField.getText());
                else GameCanvas.gameMenu.attemptLogin(false, GameMenu.savedName, GameMenu.savedPassword);
            }
            // pendingFlush is set whether or not the login screen was current.
            BattleScreen.pendingFlush = true;
            // The trailing data version (GameMidlet.version) is optional: it is reset to 0 first, so a packet that
            // ends before it leaves 0, and the failed read is ignored.
            GameMidlet.version = 0;
            try {
                GameMidlet.version = packet.stream().readShort();
            } catch (Exception ignored) {
            }
            // The overlay is cleared again after the optional trailing read, whether or not that
            // read succeeded.
            GameCanvas.clearOverlayIfClosed();
            return;
        } catch (Exception e) {
            Exception caught = e;
            e.printStackTrace();
            return;
        }
    }

}
