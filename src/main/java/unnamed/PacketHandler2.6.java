/*
 * Decodes several kinds of server packets and applies them to client state: the local player's
 * social data (profiles, members, items), entity health and buffs, enemy threat, skill effects,
 * dialogs and newly spawned characters. Each handler reads fields from packet.stream() in a fixed
 * order, and every read moves the stream forward, so the order of reads must match the packet
 * layout exactly. Results are written into shared static state on EffectSpawner, GameScreen, Hero
 * and ConnectionState, or queued through GameScreen.queueAction. Each handler catches its own
 * exceptions and prints them, so a malformed packet stops only that handler. Several sub-kinds
 * that need the player's data send a request with code 20 instead when that data is absent.
 */
package unnamed;

final public class PacketHandler2 extends HudPanel {
    public static byte actionFlag;

    /**
     * Reads one sub-kind byte and dispatches on it; any sub-kind not matched below is ignored once
     * that byte has been read. Kinds 0, 1 and 10 are handled directly, and the rest run inside a
     * nested try so their failures are printed there.
     */
    public final void handleServerUpdate(Packet packet) {
        try {
            byte b = packet.stream().readByte();
            if (b == 0) {
                // Kind 0 layout: a short and then a UTF string, shown as a message of type 1.
                GameScreen.showMessage(packet.stream().readShort(), (byte) 1, packet.stream().readUTF());
            } else if (b == 1) {
                GameScreen.messageBox.setResult((byte) 1);
            } else if (b == 10) {
                // Kind 10 clears the data of the actor with the given id. The handler then stops
                // early if the actor is missing or inactive, or if the play screen is not the
                // current scene.
                Entity entityById = EffectSpawner.findActorById(packet.stream().readInt(), 0);
                if (entityById == null) {
                    return;
                }
                entityById.data = null;
                if (!entityById.active) {
                    return;
                }
                if (GameScreen.currentScene != GameScreen.playScreen) {
                    return;
                }
                GameScreen.playScreen.panel.add(GameScreen.playScreen.panel);
            } else {
                Packet packet2 = packet;
                try {
                    if (b == 3) {
                        // Kind 3 layout: short, actor id, two UTF strings, a mode byte, then a
                        // second byte. The mode byte is stored on the data, while the second byte
                        // goes to the EntryData constructor.
                        short readShort = packet2.stream().readShort();
                        int readInt = packet2.stream().readInt();
                        String readUTF = packet2.stream().readUTF();
                        String readUTF2 = packet2.stream().readUTF();
                        byte readByte = packet2.stream().readByte();
                        byte readByte2 = packet2.stream().readByte();
                        Entity entity6;
                        if ((entity6 = EffectSpawner.findActorById(readInt, 0)) != null) {
                            entity6.data = new EntryData(readShort, readUTF, readUTF2, readByte2);
                            entity6.data.mode = readByte;
                            // When the updated actor is the local player (names compare equal),
                            // Hero.state takes the new mode and the social panels are rebuilt. If
                            // the player has no profiles yet, a request with code 15 is sent.
                            if (entity6.name.compareTo(EffectSpawner.player.name) == 0) {
                                Hero.state = readByte;
                                GameScreen.buildSocialPanels();
                                if (EffectSpawner.player.data.profiles.size() <= 0) {
                                    MessageSender.getInstance().sendByteStringIntByte((byte) 15, "", 0, (byte) 0);
                                }
                            }
                        }
                    } else if (b == 14) {
                        // Needs the player's data: if it is missing, the handler sends a request
                        // with code 20 and leaves the rest of the packet unread.
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        int readInt2 = packet2.stream().readInt();
                        byte readByte3 = packet2.stream().readByte();
                        ProfileEntry profileEntry;
                        if ((profileEntry = EntryData.findProfile(readInt2)) != null) {
                            // A mode of -1 removes the profile from the player's list; any other
                            // value becomes its new mode.
                            if (readByte3 == -1) {
                                EffectSpawner.player.data.profiles.remove(profileEntry);
                            } else {
                                profileEntry.mode = readByte3;
                                profileEntry.name.compareTo(EffectSpawner.player.name);
                            }
                        }
                        Entity entity7;
                        // Also copies the mode onto a live entity of kind 0 with the same id, if
                        // one exists and has data.
                        if ((entity7 = Entity.findEntity(readInt2, (byte) 0)) != null && entity7.data != null) {
                            entity7.data.mode = readByte3;
                        }
                        // refresh is followed by refreshHud after every profile change, here and
                        // in kinds 16 and 23.
                        EffectSpawner.player.data.refresh();
                        EffectSpawner.player.data.refreshHud();
                    } else if (b == 15) {
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        // Kind 15 layout: name, level short, exp int, gold int, hp short, maxHp
                        // short, mp int. All of them are copied into the player's data, and the
                        // name label is updated.
                        String readUTF3 = packet2.stream().readUTF();
                        short readShort2 = packet2.stream().readShort();
                        int readInt3 = packet2.stream().readInt();
                        int readInt4 = packet2.stream().readInt();
                        short b2 = packet2.stream().readShort();
                        short readShort3 = packet2.stream().readShort();
                        int readInt5 = packet2.stream().readInt();
                        EffectSpawner.player.data.name = readUTF3;
                        EffectSpawner.player.data.level = readShort2;
                        EffectSpawner.player.data.exp = readInt3;
                        EffectSpawner.player.data.gold = readInt4;
                        EffectSpawner.player.data.hp = b2;
                        EffectSpawner.player.data.maxHp = readShort3;
                        EffectSpawner.player.data.mp = readInt5;
                        GameScreen.nameLabel.setText(readUTF3);
                    } else if (b == 21) {
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        // Kind 21 changes only the name, in the player's data and in the name
                        // label.
                        String readUTF4 = packet2.stream().readUTF();
                        EffectSpawner.player.data.name = readUTF4;
                        GameScreen.nameLabel.setText(readUTF4);
                    } else if (b == 16) {
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        // Kind 16 replaces the profile list: the list is cleared first, and then a
                        // byte count of entries follows.
                        if (EffectSpawner.player.data.profiles != null) {
                            EffectSpawner.player.data.profiles.clear();
                        }
                        byte readByte4 = packet2.stream().readByte();
                        for (int i = 0; i < readByte4; ++i) {
                            Packet packet3 = packet2;
                            // Each entry has its own try, so a failing entry is printed and the
                            // loop goes on to the next count.
                            try {
                                int readInt6 = packet3.stream().readInt();
                                String readUTF5 = packet3.stream().readUTF();
                                ProfileEntry profileEntry2;
                                // b3 records whether the id was unknown, so a new entry is added
                                // to the list once, after it has been filled.
                                boolean b3 = (profileEntry2 = EntryData.findProfile(readInt6)) == null;
                                if (b3) {
                                    profileEntry2 = new ProfileEntry(readInt6);
                                }
                                short readShort4 = packet3.stream().readShort();
                                byte readByte5 = packet3.stream().readByte();
                                int readInt7 = packet3.stream().readInt();
                                // This int is read and discarded, which keeps the following fields
                                // aligned.
                                packet3.stream().readInt();
                                profileEntry2.update(readUTF5, readShort4, readByte5, readInt7);
                                final short readShort5 = packet3.stream().readShort();
                                final short readShort6 = packet3.stream().readShort();
                                final short readShort7 = packet3.stream().readShort();
                                final short readShort8 = packet3.stream().readShort();
                                // Arguments are evaluated left to right, so the inline reads take
                                // the fifth and sixth shorts. If the six shorts on the wire are
                                // 10,20,30,40,50,60, updateStats receives (10,50,40,60,30,20).
                                profileEntry2.updateStats(readShort5, packet3.stream().readShort(), readShort8, packet3.stream().readShort(), readShort7, readShort6);
                                if (b3) {
                                    EffectSpawner.player.data.profiles.add(profileEntry2);
                                }
                                EffectSpawner.player.data.refresh();
                                EffectSpawner.player.data.refreshHud();
                                // The potion panel count follows the profile list size after each
                                // entry.
                                if (GameScreen.potionPanel != null) {
                                    GameScreen.potionPanel.setCount(EffectSpawner.player.data.profiles.size());
                                }
                                // If this entry is the local player by name, its mode byte becomes
                                // Hero.state.
                                if (readUTF5.compareTo(EffectSpawner.player.name) == 0) {
                                    Hero.state = readByte5;
                                }
                            } catch (Exception ex3) {
                                ex3.printStackTrace();
                            }
                        }
                        // Set to 10 after the whole list has been processed.
                        ConnectionState.timeout = 10;
                    } else if (b == 18 || b == 19) {
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        // Kind 18 replaces the member list, while kind 19 appends to it and marks
                        // the chat panel dirty.
                        if (b == 18) {
                            EffectSpawner.player.data.members.clear();
                        }
                        if (b == 19 && GameScreen.chatPanel != null) {
                            GameScreen.chatPanel.dirty = true;
                        }
                        // Each entry is read as: int, two UTF strings, a byte, and a long
                        // timestamp. The timestamp is made relative by subtracting
                        // frameStartMillis.
                        final short readShort7 = packet2.stream().readShort();
                        for (int j = 0; j < readShort7; ++j) {
                            Packet packet4 = packet2;
                            try {
                                final int readInt8 = packet4.stream().readInt();
                                String readUTF6 = packet4.stream().readUTF();
                                final String readUTF7 = packet4.stream().readUTF();
                                final byte readByte5 = packet4.stream().readByte();
                                final long n = packet4.stream().readLong() - GameScreen.frameStartMillis;
                                LineItem.addEntries(readInt8, readUTF6, readUTF7, readByte5, n, GameScreen2.listWidth);
                                GameScreen.chatPanel.setKind(2);
                                try {
                                    // A notification shows only when the entry is less than ten
                                    // whole seconds old, using integer division. With
                                    // lastFrameMillis 50000 and n 45000 the age is 5, so it shows;
                                    // with n 30000 the age is 20, so it does not.
                                    if ((GameScreen.lastFrameMillis - n) / 1000L < 10L) {
                                        // The notification text is "[displayName] sender" followed
                                        // by ": message".
                                        final StringBuffer sb = new StringBuffer("[");
                                        sb.append(EffectSpawner.player.data.displayName).append("] ");
                                        sb.append(readUTF6);
                                        EffectSpawner.gui.addMessage(sb.toString(), new StringBuffer(": ").append(readUTF7).toString(), 1, 3);
                                    }
                                } catch (Exception ignore) {
                                    // a failed notification does not stop the list update
                                }
                            } catch (Exception ex4) {
                                ex4.printStackTrace();
                            }
                        }
                    } else if (b == 23) {
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        // Kind 23 layout: profile id, new value, then one ignored int. The update
                        // keeps the profile's name, group and mode and changes only the last
                        // field.
                        final int readInt9 = packet2.stream().readInt();
                        final int readInt10 = packet2.stream().readInt();
                        packet2.stream().readInt();
                        final ProfileEntry profile2;
                        if ((profile2 = EntryData.findProfile(readInt9)) == null) {
                            return;
                        }
                        profile2.update(profile2.name, profile2.group, profile2.mode, readInt10);
                        EffectSpawner.player.data.refresh();
                        EffectSpawner.player.data.refreshHud();
                    } else if (b == 24 || b == 25) {
                        if (EffectSpawner.player.data == null) {
                            MessageSender.getInstance().sendByteStringIntByte((byte) 20, "", 0, (byte) 0);
                            return;
                        }
                        // Kind 24 replaces the item list, while kind 25 appends to it and marks
                        // the entry list dirty.
                        if (b == 24) {
                            EffectSpawner.player.data.items.clear();
                        }
                        if (b == 25 && GameScreen.entryList != null) {
                            GameScreen.entryList.dirty = true;
                        }
                        final short readShort8 = packet2.stream().readShort();
                        for (int k = 0; k < readShort8; ++k) {
                            Packet packet5 = packet2;
                            try {
                                int n2 = 0;
                                final byte readByte6 = packet5.stream().readByte();
                                final short readShort9 = packet5.stream().readShort();
                                final int readInt11 = packet5.stream().readInt();
                                String readUTF8;
                                // An id of -1 means no sender string follows: Labels.cn is used in
                                // its place, and n2 becomes 6 instead of 0.
                                if (readInt11 == -1) {
                                    n2 = 6;
                                    readUTF8 = Labels.cn;
                                } else {
                                    readUTF8 = packet5.stream().readUTF();
                                }
                                final String readUTF9 = packet5.stream().readUTF();
                                final long n7 = packet5.stream().readLong() - GameScreen.frameStartMillis;
                                // Link entries carry an extra profile id. If that profile is
                                // unknown, six stat shorts follow, using the same argument
                                // reordering as kind 16. The new profile is passed along without
                                // being added to the player's profile list.
                                if (readByte6 == LineItem.kindLink) {
                                    final int readInt12 = packet5.stream().readInt();
                                    ProfileEntry profileEntry3;
                                    if ((profileEntry3 = EntryData.findProfile(readInt12)) == null) {
                                        profileEntry3 = new ProfileEntry(readInt12);
                                        final short readShort10 = packet5.stream().readShort();
                                        final short readShort11 = packet5.stream().readShort();
                                        final short readShort12 = packet5.stream().readShort();
                                        final short readShort13 = packet5.stream().readShort();
                                        profileEntry3.updateStats(readShort10, packet5.stream().readShort(), readShort13, packet5.stream().readShort(), readShort12, readShort11);
                                    }
                                    LineItem.appendEntriesToPanel(readShort9, EffectSpawner.player.data.items, readByte6, profileEntry3, readInt11, readUTF8, readUTF9, n7, GameScreen2.listWidth, n2, -12698050);
                                } else if (readByte6 == LineItem.kindPlain) {
                                    LineItem.appendEntries(readShort9, EffectSpawner.player.data.items, readByte6, readInt11, readUTF8, readUTF9, n7, GameScreen2.listWidth, n2, -12698050);
                                }
                                GameScreen.entryList.refresh();
                            } catch (Exception ex5) {
                                ex5.printStackTrace();
                            }
                        }
                    } else if (b == 32) {
                        // Kind 32 stores two ints, rank points and then draws. It does not check
                        // the player's data.
                        final int rankPoints = packet2.stream().readInt();
                        Hero.rankPoints = rankPoints;
                        Hero.draws = packet2.stream().readInt();
                    } else if (b == 27) {
                        // Kind 27 removes the group with the given short from the item list.
                        LineItem.removeGroup(EffectSpawner.player.data.items, packet2.stream().readShort());
                        GameScreen.entryList.refresh();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex6) {
            ex6.printStackTrace();
        }
    }

    /**
     * Reads a UTF string, then a reward list starting at index 0. Both are shown with the local
     * player through the HUD manager.
     */
    public static void handleMessage(Packet packet2) {
        try {
            final String utf = packet2.stream().readUTF();
            GameScreen.hudManager.showPlayerList(EffectSpawner.player, utf, readQuestRewards(packet2, 0));
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Sub-kind 0 sets the player's hp, 1 applies a buff to an actor, and 2 clears it; any other
     * value is ignored.
     */
    public static void handleMovementState(Packet packet) {
        try {
            byte b = packet.stream().readByte();
            if (b == 0) {
                short value;
                // The value is capped at maxHp: with maxHp 500, a packet value of 620 stores 500.
                if ((value = packet.stream().readShort()) > EffectSpawner.player.maxHp) {
                    value = EffectSpawner.player.maxHp;
                }
                EffectSpawner.player.hp = value;
            } else if (b == 1) {
                int readInt = packet.stream().readInt();
                short readShort = packet.stream().readShort();
                Entity entityById;
                if ((entityById = EffectSpawner.findActorById(readInt, 0)) != null) {
                    // A buff restores full hp. The duration is in steps of 100 ms, so a duration
                    // of 30 expires 3000 ms after lastFrameMillis.
                    entityById.hp = entityById.maxHp;
                    entityById.buffed = true;
                    entityById.duration = readShort;
                    entityById.expireTime = GameScreen.lastFrameMillis + readShort * 100;
                }
            } else if (b == 2) {
                Entity entityById2;
                if ((entityById2 = EffectSpawner.findActorById(packet.stream().readInt(), 0)) == null) {
                    return;
                }
                // Clearing a buff also sets hp and shield to zero.
                entityById2.buffed = false;
                entityById2.hp = 0;
                entityById2.shield = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSessionName(Packet packet2) {
        try {
            // Stores the string for later use; it is not shown here.
            GameScreen.pendingChat = packet2.stream().readUTF();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * The first int names an enemy whose threat is reset to 0, and -1 means there is none. Next
     * comes a byte count of (id, threat byte) pairs, each applied to the enemy of kind 1 with that
     * id.
     */
    public static void handleStatusUpdate(Packet packet2) {
        try {
            int n;
            Enemy enemy;
            if ((n = packet2.stream().readInt()) != -1) {
                if ((enemy = (Enemy) Entity.findEntity(n, (byte) 1)) != null) {
                    enemy.threat = 0;
                    enemy.refreshStatus();
                }
            }
            byte b;
            // n is reused as the loop counter once the first id has been handled.
            for (b = packet2.stream().readByte(), n = 0; n < b; ++n) {
                Enemy enemy2;
                final int readInt = packet2.stream().readInt();
                final byte readByte = packet2.stream().readByte();
                if ((enemy2 = (Enemy) Entity.findEntity(readInt, (byte) 1)) != null) {
                    enemy2.threat = readByte;
                    enemy2.refreshStatus();
                }
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Header: phase byte, skill short, slot byte, kind byte. When the kind is -1 no id follows,
     * and the lookup uses -1. The entity found is cast to Boss.
     */
    public static void handleSpellEffect(Packet packet2) {
        try {
            byte b = packet2.stream().readByte();
            short readShort = packet2.stream().readShort();
            byte readByte = packet2.stream().readByte();
            byte readByte2 = packet2.stream().readByte();
            int readInt = -1;
            if (readByte2 != -1) {
                readInt = packet2.stream().readInt();
            }
            Boss boss = (Boss) Entity.findEntity(readInt, readByte2);
            // Phase 0 reads two ints and a short, then starts the target effect. It also starts
            // the skill on the boss, if one was found.
            if (b == 0) {
                final int readInt2 = packet2.stream().readInt();
                final int readInt3 = packet2.stream().readInt();
                final short readShort2 = packet2.stream().readShort();
                Target.start((short) readByte, readShort, boss, readInt2, readInt3, readShort2);
                if (boss != null) {
                    boss.startSkill(readShort, readInt2, readShort2);
                }
            } else if (b == 1) {
                // Phase 1 starts the boss's charge and stops the target effect for this slot.
                if (boss != null) {
                    boss.startCharge();
                }
                Target.stop((short) readByte);
            } else {
                if (b != 2) {
                    return;
                }
                if (boss != null) {
                    boss.canAct = true;
                }
                // Phase 2 reads a byte count of hits. Each hit is: kind, id, two ints, a hit-count
                // byte, and that many bytes.
                byte byte1 = packet2.stream().readByte();
                ObjectList list = new ObjectList((byte) 0);
                Entity entity = null;
                for (int n4 = 0; n4 < byte1; ++n4) {
                    byte readByte3 = packet2.stream().readByte();
                    int readInt3 = packet2.stream().readInt();
                    Attack attack = new Attack(readInt3, readByte3);
                    int readInt4 = packet2.stream().readInt();
                    int readInt5 = packet2.stream().readInt();
                    Entity target;
                    if ((target = Entity.findEntity(readInt3, readByte3)) != null) {
                        target.setHealth((byte) 0, readInt5);
                        // Only the first hit sets currentTarget, and only if its entity is found;
                        // later hits never replace it.
                        if (n4 == 0) {
                            entity = target;
                        }
                    }
                    final byte byte2 = packet2.stream().readByte();
                    attack.hitValues = new int[byte2];
                    for (int i = 0; i < byte2; ++i) {
                        // The bytes are sign-extended into the int array.
                        attack.hitValues[i] = packet2.stream().readByte();
                    }
                    attack.setDamage(readInt4, readInt5);
                    list.add(attack);
                }
                Effect effect2;
                // Without a matching effect, the hits just read are dropped.
                if ((effect2 = HudManager.findEffect(readShort, readByte)) == null) {
                    return;
                }
                // Segments are replaced only when at least one hit arrived; the effect is marked
                // active either way.
                if (list.size() > 0) {
                    effect2.segments = list;
                    effect2.currentTarget = entity;
                    effect2.isFinished = false;
                }
                effect2.isActive = true;
                if (!Utils.isSpecialAction(readShort)) {
                    return;
                }
                effect2.reset();
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public static void handleDialogClose(Packet packet2) {
        try {
            // Acts only when the byte is 1 and the dialog screen is the current scene.
            if (packet2.stream().readByte() != 1 || GameScreen.currentScene != GameScreen.dialogScreen) {
                return;
            }
            GameScreen.dialogScreen.onUpdate();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public final void spawnEntity(Packet packet2) {
        try {
            new Entity();
            final int readInt = packet2.stream().readInt();
            final String utf = packet2.stream().readUTF();
            // The third field is x and the fourth is y; the shorts then follow as level, hp, mp,
            // armor, strength, agility, vitality.
            final int n = packet2.stream().readInt();
            final int readInt2 = packet2.stream().readInt();
            final short level = packet2.stream().readShort();
            final short hp = packet2.stream().readShort();
            final short mp = packet2.stream().readShort();
            final short armor = packet2.stream().readShort();
            final short strength = packet2.stream().readShort();
            final short agility = packet2.stream().readShort();
            final short vitality = packet2.stream().readShort();
            final short readShort3 = packet2.stream().readShort();
            String s = "";
            // A negative short means no UTF string follows and no EntryData is attached. Otherwise
            // the string is used as both names, with mode 6.
            if (readShort3 >= 0) {
                s = packet2.stream().readUTF();
            }
            final byte readByte = packet2.stream().readByte();
            final ObjectList list = new ObjectList();
            // Two skill lists follow, each prefixed by a byte count and read through
            // readSkillEntry.
            for (int i = 0; i < readByte; ++i) {
                list.add(readSkillEntry(packet2, i, false, false));
            }
            final ObjectList list2 = new ObjectList();
            final byte readByte2 = packet2.stream().readByte();
            for (int i = 0; i < readByte2; ++i) {
                list2.add(readSkillEntry(packet2, i, false, false));
            }
            Entity entity2;
            (entity2 = new Character(readInt, utf, (byte) 0, (byte) 0, 0, 0)).level = level;
            entity2.posY = readInt2;
            entity2.posX = n;
            // setStats takes the stats in a different order from the wire: hp, strength, agility,
            // vitality, armor, mp.
            entity2.setStats(hp, strength, agility, vitality, armor, mp);
            if (readShort3 >= 0) {
                entity2.data = new EntryData(readShort3, s, s, (byte) 6);
            }
            // The character is not added directly; it is queued as an EventAction together with
            // both skill lists.
            GameScreen.queueAction(new EventAction(entity2, list, list2));
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }
}
