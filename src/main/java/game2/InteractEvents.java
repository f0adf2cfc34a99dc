package game2;

import game2.main.Display;

// Handlers that read incoming server packets and update the world, menus, chat and effects.
public final class Constants extends Hud {
    private int retryLimit = 15;
    private static short delaySeconds;
    public static byte lastKind;
    public static byte lastType;
    private static byte pendingState;

    /**
     * Every handler catches and logs its own exceptions, so a malformed packet never reaches the
     * caller.
     */
    public static void handleMenuAction(Packet p) {
        try {
            GameCanvas.clearOverlayIfClosed();
            byte kind = p.input().readByte();
            byte sub = p.input().readByte();
            short id = p.input().readShort();
            int price = 0;
            // The price field is present only for sub type 1, so this read must stay conditional
            // to keep the UTF text aligned.
            if (sub == 1) price = p.input().readInt();
            String text = p.input().readUTF();
            InventoryItem item = InventoryItem.findItemBySerial(InventoryItem.encodeType(sub),
                    id, selectList(kind));
            // With a dialog open a missing item gets an error message; otherwise a missing item is
            // dropped silently.
            if (GameCanvas.dialogOpen) {
                if (item != null) {
                    GameCanvas.showItemDialog(text, item, price, kind);
                } else {
                    GameCanvas.showMessage(Strings.errorPrefix + " " + Strings.errorText);
                }
                return;
            }
            if (item == null) return;
            GameCanvas.showItemRequest(text, item, price, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleSoundEffect(Packet p) {
        try {
            byte kind = p.input().readByte();
            byte mode = p.input().readByte();
            // Only kind 0 is handled; other kinds return after the first two bytes.
            if (kind != 0) return;
            if (mode == 0) {
                short animId = p.input().readShort();
                byte count = 0;
                String loop = p.input().readUTF();
                GameCanvas.openWindow(animId, count, loop);
            } else if (mode == 1) {
                GameCanvas.messageBox.close((byte) 0);
            } else if (mode == 3) {
                byte resIdx = p.input().readByte();
                Effects.addLinkedEffect(147,
                        GameScreen2.cameraOffset.x + Display.tileWidth,
                        GameScreen2.cameraOffset.y + (Display.viewHeight / 3),
                        null, 0, resIdx);
            } else if (mode == 4) {
                byte sub = p.input().readByte();
                // Sub type 1 selects effect 201, 2 selects 203 and anything else 202.
                int animKey = sub == 1 ? 201 : sub == 2 ? 203 : 202;
                // The active battle target is cleared before the effect starts.
                BattleScreen2.activeTarget = null;
                Effects.addTimedEffect(animKey, 1,
                        GameScreen2.cameraOffset.x + Display.tileWidth,
                        GameScreen2.cameraOffset.y + Display.tileHeight, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleKeepAlive(Packet p) {
        try {
            // The value is read and discarded.
            p.input().readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleEntityUpdate(Packet p) {
        try {
            byte mode = p.input().readByte();
            int id = p.input().readInt();
            Mob mob = Mob.findById(id,(byte)0);
            // When the mob is unknown the rest of the update is left unread, which is harmless
            // only because each handler reads its own packet.
            if (mob == null) return;
            if (mode == 1) {
                mob.state = p.input().readShort();
            } else {
                short stateId = p.input().readShort();
                short lastStep = p.input().readShort();
                short speed = p.input().readShort();
                short hp = p.input().readShort();
                short x = p.input().readShort();
                short y = p.input().readShort();
                // The wire order is stateId, lastStep, speed, hp, x, y, but applyUpdate takes
                // stateId, hp, x, y, speed, lastStep, so reordering either side silently swaps
                // fields.
                mob.applyUpdate(stateId, hp, x, y, speed, lastStep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleEntityAttach(Packet p) {
        try {
            byte subMode = p.input().readByte();
            byte kind;
            int id;
            short speed, x, y;
            Mob mob;
            if (subMode == 0) {
                kind = p.input().readByte();
                id = p.input().readInt();
                speed = p.input().readShort();
                mob = Mob.findById(id, kind);
                if (mob == null) return;
                mob.setStatus(speed);
            } else if (subMode == 1) {
                kind = p.input().readByte();
                id = p.input().readInt();
                speed = p.input().readShort();
                mob = Mob.findById(id, kind);
                if (mob == null) return;
                byte count = p.input().readByte();
                // An empty or negative hit list dispatches nothing.
                if (count <= 0) return;
                ObjectList hits = new ObjectList((byte) 0);
                // -1 means no position; an entry whose flag byte is positive overwrites it, so the
                // last positioned entry wins.
                x = -1;
                y = -1;
                for (int i = 0; i < count; i++) {
                    byte effectType = p.input().readByte();
                    int targetId = p.input().readInt();
                    int effectNo = p.input().readInt();
                    int damage = p.input().readInt();
                    // The status number is on the wire only for effect type 0; -1 marks it absent
                    // and leaves linkId unchanged.
                    int statusNo = -1;
                    if (effectType == 0) statusNo = p.input().readInt();
                    if (p.input().readByte() > 0) {
                        x = p.input().readShort();
                        y = p.input().readShort();
                    }
                    Hit resEffect = new Hit(targetId, effectType);
                    resEffect.setOffset(effectNo, damage);
                    hits.add(resEffect);
                    // The effect type doubles as the target's kind for the lookup.
                    Mob tMob = Mob.findById(targetId, effectType);
                    if (tMob != null && statusNo != -1) {
                        tMob.linkId = statusNo;
                    }
                }
                Effects.dispatchAction(new BattleEffect(speed, mob, null, (short) -1, hits, x, y),
                        Effects.worldObjects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleItemCounts(Packet p) {
        try {
            byte count = p.input().readByte();
            // The list is replaced, not merged; a negative count throws here and the minimap keeps
            // its previous state.
            MinimapScreen.restrictedLevels = new short[count];
            for (int i = 0; i < count; i++) {
                MinimapScreen.restrictedLevels[i] = p.input().readShort();
            }
            GameCanvas.minimap.iconId = p.input().readByte();
            GameCanvas.minimap.onEnter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleServerMessage(Packet p) {
        try {
            short id = p.input().readShort();
            String text = p.input().readUTF();
            byte count = p.input().readByte();
            // The three arrays stay parallel: index i holds the label, value and flag of one
            // option.
            String[] opts = new String[count];
            short[] vals = new short[count];
            byte[] flags = new byte[count];
            for (int i = 0; i < opts.length; i++) {
                opts[i] = p.input().readUTF();
                vals[i] = p.input().readShort();
                flags[i] = p.input().readByte();
            }
            GameCanvas.noticeLines = GameCanvas.buildOptions(opts, vals, flags, text, id, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleEntityList(Packet p) {
        try {
            byte mode = p.input().readByte();
            if (mode == 0) {
                byte count = p.input().readByte();
                for (int i = 0; i < count; i++) {
                    int id = p.input().readInt();
                    int type = p.input().readInt();
                    short tx = p.input().readShort();
                    short ty = p.input().readShort();
                    Summon obj = Summon.create(id, type,
                            tx * TileMap.tileSize + (TileMap.tileSize / 2),
                            ty * TileMap.tileSize);
                    // The object is added before its remaining fields are read, so a later read
                    // failure leaves it in the world with defaults.
                    Effects.addObject(obj);
                    boolean flag = p.input().readByte() == 1;
                    String name = p.input().readUTF();
                    // An empty name keeps the object's existing display name.
                    if (!name.equals("")) obj.displayName = name;
                    if (flag) {
                        byte mobType = obj.mobType;
                        int mobId = obj.mobId;
                        // A failure while recentring or queueing is contained here so the
                        // remaining fields of this entry are still read.
                        try {
                            // For the local player the camera is recentred, the cooldown restarted
                            // and the click target cleared before the action is queued.
                            if (mobType == 0 && Effects.player.mobId == mobId) {
                                GameCanvas.pendingMove.reset();
                                GameScreen2.cameraOffset.moveTo(
                                        Effects.player.posX - Display.tileWidth,
                                        Effects.player.posY - Display.tileHeight);
                                Effects.cooldownTicks = 500;
                                Effects.getInstance().clickTarget = null;
                                ActionPacket.queue(new ActionPacket((byte) 2,
                                        (byte) 0, Effects.player, (byte) 1));
                            } else {
                                Mob mob = Effects.findObjectByIdAndType(mobId, mobType);
                                if (mob != null) {
                                    ActionPacket.queue(new ActionPacket((byte) 2,
                                            (byte) 0, mob, (byte) 1));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    short state = p.input().readShort();
                    obj.setState(state);
                    // Speed and the dead flag are optional trailing fields; if they cannot be read
                    // the object keeps its previous values.
                    try {
                        short speed = p.input().readShort();
                        obj.setSpeed(speed);
                    } catch (Exception e2) {}
                    try {
                        obj.dead = p.input().readByte() != 0;
                    } catch (Exception e2) {}
                }
            } else if (mode == 1) {
                int id = p.input().readInt();
                // Removal and death apply only to kind 7 objects.
                Mob mob = Mob.findById(id, (byte) 7);
                if (mob != null) Effects.removeObject(mob);
            } else if (mode == 2) {
                int id = p.input().readInt();
                Mob mob = Mob.findById(id, (byte) 7);
                if (mob == null) return;
                mob.dead = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleRandomInteract(Packet p) {
        try {
            handleInteract(p.input().readInt(), randomBit(), (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte randomBit() {
        return (byte) (MathUtils.abs(10) % 2 == 0 ? 1 : 0);
    }

    public static void handleInteract(int id, byte kind, byte action) {
        try {
            // The sequence number is taken before the lookup, so it is consumed even when no
            // target is found.
            byte pendingAction = ActionPacket.nextSequence();
            Actor mob;
            if (Effects.player.mobId == id) {
                GameCanvas.pendingMove.reset();
                GameScreen2.cameraOffset.moveTo(Effects.player.posX - Display.tileWidth,
                        Effects.player.posY - Display.tileHeight);
                Effects.cooldownTicks = 500;
                Effects.getInstance().clickTarget = null;
                ActionPacket.send(new ActionPacket(pendingAction, kind,
                        Effects.player, action));
                // Only an action of 0 on the player marks the client ready.
                if (action == 0) ClientState.ready = true;
            } else {
                mob = (Actor) Effects.findObjectByIdAndType(id, 0);
                if (mob == null) return;
                ActionPacket.send(new ActionPacket(pendingAction, kind, mob, action));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleRegionUpdate(Packet p) {
        try {
            if (p.input().readByte() != 0) {
                // die runs only once, even if several of these packets arrive.
                if (!Effects.player.dead) Effects.player.die();
                // One is added to the wire value, so -1 becomes 0 and still shows the right
                // option; only -2 or lower hides it.
                short relationMsg = (short) (p.input().readShort() + 1);
                short rankMsg = p.input().readShort();
                ObjectList opts = new ObjectList((byte) 0);
                if (rankMsg >= 0) {
                    BattleScreen2.keyLeftBinding.text = Strings.rankTitle + "\n(" + rankMsg + " " + Strings.levelSuffix + ")";
                    BattleScreen2.keyLeftBinding.setValue(rankMsg);
                    BattleScreen2.keyLeftBinding.refresh();
                    opts.add(BattleScreen2.keyLeftBinding);
                }
                if (relationMsg >= 0) {
                    BattleScreen2.keyRightBinding.text = Strings.rightLabel;
                    BattleScreen2.keyRightBinding.setLabel(relationMsg,
                            Strings.rightHint);
                    opts.add(BattleScreen2.keyRightBinding);
                }
                // The third option is left out when the current target has kind 58.
                if (GameCanvas.currentTarget != null && GameCanvas.currentTarget.kind != 58) {
                    BattleScreen2.keyUpBinding.refresh();
                    opts.add(BattleScreen2.keyUpBinding);
                }
                GameCanvas.showMenu(BattleScreen2.lastMessage, opts, false,
                        false);
                BattleScreen2.hintShown = true;
            } else if (Effects.player.dead) {
                Effects.player.setAnimation(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleOptionLists(Packet p) {
        try {
            short count = p.input().readShort();
            for (int i = 0; i < count; i++) {
                Mob mob = Mob.findById(p.input().readInt(), (byte) 2);
                byte optCount;
                if (mob != null) {
                    optCount = p.input().readByte();
                    String[] opts = new String[optCount];
                    for (int j = 0; j < opts.length; j++)
                        opts[j] = p.input().readUTF();
                    mob.options = opts;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleChatMessage(Packet p) {
        try {
            // The delay is stored for every window type before the type is checked.
            delaySeconds = p.input().readShort();
            byte window = p.input().readByte();
            String text = p.input().readUTF();
            // Window 3 carries a detail string instead of an option list and always shows a single
            // OK button.
            if (window == 3) {
                String detail = p.input().readUTF();
                ObjectList inv = new ObjectList();
                inv.add(new Button(Strings.okText, 10));
                GameCanvas.showDialog(text, detail, inv);
                return;
            }
            if (window == 3) return;
            ObjectList opts = new ObjectList();
            byte count = p.input().readByte();
            for (int i = 0; i < count; i++) {
                String label = p.input().readUTF();
                byte action = p.input().readByte();
                // The buttons report back to this instance, which is why this handler is not
                // static.
                opts.add(new Button(label, 0, action, this));
            }
            // Window types other than 0, 1 and 2 have their options read but nothing is shown.
            if (window == 0)
                GameCanvas.showMenu(text, opts, true, true);
            else if (window == 1) {
                GameCanvas.showMenu(text, opts, false, true);
                GameCanvas.resetInput();
                // Input is reset even without a player; only stopping the player needs one.
                if (Effects.player == null) return;
                Effects.player.stopAt();
            } else if (window == 2) {
                GameCanvas.showMenu(text, opts, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Bitmap readDecodedBlock(Packet p, short length) {
        byte[] data;
        Bitmap bmp = null;
        try {
            // A negative length throws here and returns null without consuming the block's bytes.
            data = new byte[length];
            for (short i = 0; i < length; i++) data[i] = p.input().readByte();
            bmp = Bitmap.decode(data);
            // The same byte array is handed to a background reader after decoding.
            new ReaderThread(data).start();
        } catch (Exception e) {}
        return bmp;
    }

    private static Bitmap readPlainBlock(Packet p, short length) {
        Bitmap bmp = null;
        try {
            byte[] data = new byte[length];
            for (short i = 0; i < length; i++) data[i] = p.input().readByte();
            bmp = Bitmap.decode(data);
        } catch (Exception e) {}
        return bmp;
    }

    public static void handleSessionState(Packet p) {
        try {
            GameCanvas.resetInput();
            // Every session state pushes the pet's next time 2 seconds ahead; state 1 extends it
            // to 5 seconds.
            Pet.nextTime = GameCanvas.frameTimeMillis + 2000L;
            byte state = p.input().readByte();
            if (state == 0) {
                try {
                    short len = p.input().readShort();
                    Bitmap base = readDecodedBlock(p, len);
                    ObjectList others = new ObjectList();
                    // State 0 always carries one decoded base block followed by exactly four plain
                    // blocks, each prefixed by its own length.
                    int count = 4;
                    for (int i = 0; i < count; i++) {
                        len = p.input().readShort();
                        others.add(readPlainBlock(p, len));
                    }
                    // The null check comes after all blocks are read so the packet is fully
                    // consumed either way.
                    if (Effects.player == null) return;
                    Effects.player.setFrames(base, others);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == 2) {
                if (Effects.player == null) return;
                Effects.player.reset();
            } else if (state == 1) {
                Pet.nextTime = GameCanvas.frameTimeMillis + 5000L;
                int dmg = p.input().readInt();
                if (Effects.player == null) return;
                if (Effects.player.pet == null) return;
                // Any decoding thread started by readDecodedBlock is stopped before the pet skill
                // plays.
                if (ReaderThread.thread.isAlive() || ReaderThread.running) {
                    ReaderThread.thread.interrupt();
                    ReaderThread.running = false;
                }
                Mob owner = Effects.player;
                Pet pet = Effects.player.pet;
                BattleScreen2.skillPanelEnabled = false;
                pet.inputQueue.reset();
                if (owner == null) return;
                ObjectList hit = new ObjectList();
                byte kind = owner.mobType;
                int id = owner.mobId;
                Hit resEffect = new Hit(id, kind);
                owner.markActive();
                // The offset pair is damage and remaining hp, e.g. hp 120 and damage 30 give 30
                // and 90.
                resEffect.setOffset(dmg, owner.hp - dmg);
                hit.add(resEffect);
                Skill action = new Skill((short) 0);
                // Slot 48 is the fixed slot used to play this hit on the pet.
                action.slot = 48;
                pet.useSkill(action, hit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleCreatureEffect(Packet p) {
        try {
            byte kind = p.input().readByte();
            int id = p.input().readInt();
            byte effectType = p.input().readByte();
            short effectValue = p.input().readShort();
            // If the found mob is not a Creature the cast throws and the outer catch logs it.
            Creature creature = (Creature) Mob.findById(id, kind);
            if (creature == null) return;
            creature.applyEffect(effectType, effectValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
