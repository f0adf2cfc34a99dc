/*
 * Decodes server packets and applies them to shared static game state: Effects' world objects and
 * player, GameCanvas screens and dialogs, GameScreen2's camera and BattleScreen2's key bindings.
 * Each handler reads its fields from p.stream() in a fixed wire order, and most look up the
 * affected mob through Mob.findMob by id and type, returning quietly when none is found.
 * Exceptions are caught inside each handler and printed, so a malformed packet stops only that
 * handler and never reaches the caller. handleRandomInteract feeds handleInteract, and
 * handleSessionState uses the two block readers, one of which starts a ReaderThread that a later
 * pet hit interrupts.
 */
package game2;

import game2.main.Display;

// Handlers that read incoming server packets and update the world, menus, chat and effects.
public final class InteractEvents extends Hud {
    private int retryLimit = 15;
    public static byte lastKind;
    public static byte lastType;
    private static byte pendingState;

    /**
     * Looks up an inventory item by encoded type, id and the list chosen by kind, then shows it
     * either as a prompt (small screens) or as a target menu.
     */
    public static void handleMenuAction(Packet p) {
        try {
            GameCanvas.clearOverlayIfClosed();
            byte kind = p.stream().readByte();
            byte sub = p.stream().readByte();
            short id = p.stream().readShort();
            int price = 0;
            // The price is on the wire only when sub is 1; for any other sub the price stays 0 and
            // the next field is the text.
            if (sub == 1) price = p.stream().readInt();
            String text = p.stream().readUTF();
            InventoryItem item = InventoryItem.findItemBySerial(InventoryItem.encodeType(sub),
                    id, ItemEvents.selectList(kind));
            // On small screens a missing item still gives feedback as a "not exist" message, while
            // on larger screens a missing item is ignored with no message.
            if (GameCanvas.smallScreen) {
                if (item != null) {
                    GameCanvas.showPrompt(text, item, price, kind);
                } else {
                    GameCanvas.showMessage(Ids.items + " " + Ids.notExist);
                }
                return;
            }
            if (item == null) return;
            GameCanvas.showTargetMenu(text, item, price, kind);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both leading bytes are always read, but only kind 0 is acted on; modes other than 0, 1, 3
     * and 4 read nothing further and do nothing.
     */
    public static void handleSoundEffect(Packet p) {
        try {
            byte kind = p.stream().readByte();
            byte mode = p.stream().readByte();
            if (kind != 0) return;
            if (mode == 0) {
                short animId = p.stream().readShort();
                // The item menu is always opened with a count of 0; no count is read from the
                // packet.
                byte count = 0;
                String loop = p.stream().readUTF();
                GameCanvas.showItemMenu(animId, count, loop);
            } else if (mode == 1) {
                GameCanvas.messageBox.closeKind((byte) 0);
            } else if (mode == 3) {
                byte resIdx = p.stream().readByte();
                // The effect is placed relative to the camera, one tile to the right and a third
                // of the view height down.
                Effects.addLinkedEffect(147,
                        GameScreen2.camera.x + Display.tileWidth,
                        GameScreen2.camera.y + (Display.viewHeight / 3),
                        null, 0, resIdx);
            } else if (mode == 4) {
                byte sub = p.stream().readByte();
                // Maps the sub byte to an animation: 1 gives 201, 2 gives 203, and any other
                // value, such as 0 or 5, falls back to 202.
                int animKey = sub == 1 ? 201 : sub == 2 ? 203 : 202;
                // Clearing the battle target before starting the timed effect keeps the effect
                // from being tied to a stale target.
                BattleScreen2.activeTarget = null;
                Effects.addTimedEffect(animKey, 1,
                        GameScreen2.camera.x + Display.tileWidth,
                        GameScreen2.camera.y + Display.tileHeight, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleKeepAlive(Packet p) {
        try {
            // The value is read and discarded.
            p.stream().readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 1 carries only a new state short; any other mode carries six shorts that replace the
     * mob's state, hp, position, speed and last step together.
     */
    public static void handleEntityUpdate(Packet p) {
        try {
            byte mode = p.stream().readByte();
            int id = p.stream().readInt();
            Mob mob = Mob.findMob(id,(byte)0);
            // The mob is looked up with type 0, so only mobs of that type receive these updates.
            if (mob == null) return;
            if (mode == 1) {
                mob.state = p.stream().readShort();
            } else {
                short stateId = p.stream().readShort();
                short lastStep = p.stream().readShort();
                short speed = p.stream().readShort();
                short hp = p.stream().readShort();
                short x = p.stream().readShort();
                short y = p.stream().readShort();
                // The wire order is stateId, lastStep, speed, hp, x, y, but setParts takes
                // stateId, hp, x, y, speed, lastStep, so reordering either side silently swaps
                // fields.
                mob.setParts(stateId, hp, x, y, speed, lastStep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sub-mode 0 sets a mob's level from the packet; sub-mode 1 builds a list of hits and
     * dispatches them as one battle effect; other sub-modes read nothing more.
     */
    public static void handleEntityAttach(Packet p) {
        try {
            byte subMode = p.stream().readByte();
            byte kind;
            int id;
            short speed, x, y;
            Mob mob;
            if (subMode == 0) {
                kind = p.stream().readByte();
                id = p.stream().readInt();
                speed = p.stream().readShort();
                mob = Mob.findMob(id, kind);
                if (mob == null) return;
                mob.setLevel(speed);
            } else if (subMode == 1) {
                kind = p.stream().readByte();
                id = p.stream().readInt();
                speed = p.stream().readShort();
                mob = Mob.findMob(id, kind);
                if (mob == null) return;
                byte count = p.stream().readByte();
                // A zero or negative hit count ends the handler without dispatching any effect.
                if (count <= 0) return;
                ObjectList hits = new ObjectList((byte) 0);
                // x and y start at -1 and each hit that carries a position overwrites them, so the
                // last positioned hit wins: a first hit at (5, 7) and a second without a position
                // leave (5, 7).
                x = -1;
                y = -1;
                for (int i = 0; i < count; i++) {
                    byte effectType = p.stream().readByte();
                    int targetId = p.stream().readInt();
                    int effectNo = p.stream().readInt();
                    int damage = p.stream().readInt();
                    // The status number is on the wire only for effect type 0; -1 marks it absent
                    // and leaves mp unchanged.
                    int statusNo = -1;
                    if (effectType == 0) statusNo = p.stream().readInt();
                    if (p.stream().readByte() > 0) {
                        x = p.stream().readShort();
                        y = p.stream().readShort();
                    }
                    Hit resEffect = new Hit(targetId, effectType);
                    resEffect.setDamage(effectNo, damage);
                    hits.add(resEffect);
                    // The hit's effect type doubles as the mob type when looking up the target
                    // whose mp is updated.
                    Mob tMob = Mob.findMob(targetId, effectType);
                    if (tMob != null && statusNo != -1) {
                        tMob.mp = statusNo;
                    }
                }
                // The acting mob's short, read as speed, is passed as the first argument of the
                // battle effect, which is dispatched into the shared world object list.
                Effects.dispatchAction(new BattleEffect(speed, mob, null, (short) -1, hits, x, y),
                        Effects.worldObjects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the minimap's restricted level list with count shorts, then sets the icon id and
     * re-enters the minimap screen so it picks up both.
     */
    public static void handleItemCounts(Packet p) {
        try {
            byte count = p.stream().readByte();
            // A negative count throws before the assignment, so the old array stays and the error
            // is only printed.
            MinimapScreen.restrictedLevels = new short[count];
            for (int i = 0; i < count; i++) {
                MinimapScreen.restrictedLevels[i] = p.stream().readShort();
            }
            GameCanvas.minimapScreen.iconId = p.stream().readByte();
            GameCanvas.minimapScreen.onEnter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each option arrives as a label, a short value and a flag byte, kept in three parallel arrays
     * of equal length that are handed together to the dialog builder.
     */
    public static void handleServerMessage(Packet p) {
        try {
            short id = p.stream().readShort();
            String text = p.stream().readUTF();
            byte count = p.stream().readByte();
            String[] opts = new String[count];
            short[] vals = new short[count];
            byte[] flags = new byte[count];
            for (int i = 0; i < opts.length; i++) {
                opts[i] = p.stream().readUTF();
                vals[i] = p.stream().readShort();
                flags[i] = p.stream().readByte();
            }
            GameCanvas.dialogScreen = GameCanvas.createHeroFromData(opts, vals, flags, text, id, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 0 adds a list of summoned objects, mode 1 removes a type-7 mob by id, and mode 2 marks
     * one dead.
     */
    public static void handleEntityList(Packet p) {
        try {
            byte mode = p.stream().readByte();
            if (mode == 0) {
                byte count = p.stream().readByte();
                for (int i = 0; i < count; i++) {
                    int id = p.stream().readInt();
                    int type = p.stream().readInt();
                    short tx = p.stream().readShort();
                    short ty = p.stream().readShort();
                    // Tile coordinates become pixels at the tile's horizontal centre and top edge;
                    // with a tile size of 24, tile (3, 2) gives (84, 48).
                    Summon obj = Summon.create(id, type,
                            tx * TileMap.tileSize + (TileMap.tileSize / 2),
                            ty * TileMap.tileSize);
                    // The object is added to the world before its remaining fields are read, so a
                    // read failure later in the entry leaves it in the world with default values.
                    Effects.addObject(obj);
                    boolean flag = p.stream().readByte() == 1;
                    String name = p.stream().readUTF();
                    // An empty name keeps the object's existing display name.
                    if (!name.equals("")) obj.displayName = name;
                    if (flag) {
                        byte mobType = obj.mobType;
                        int mobId = obj.mobId;
                        // The inner try keeps a failure while queuing the highlight effect from
                        // aborting the rest of the list.
                        try {
                            // When the flagged object is the local player (type 0, same id), the
                            // camera is re-centred, input cleared and a cooldown of 500 set before
                            // the effect is queued.
                            if (mobType == 0 && Effects.player.mobId == mobId) {
                                GameCanvas.clearAllInput();
                                GameScreen2.camera.follow(
                                        Effects.player.posX - Display.tileWidth,
                                        Effects.player.posY - Display.tileHeight);
                                Effects.cooldownTicks = 500;
                                Effects.getInstance().pendingTarget = null;
                                ActionPacket.addSecondaryEffect(new ActionPacket((byte) 2,
                                        (byte) 0, Effects.player, (byte) 1));
                            } else {
                                Mob mob = Effects.findObjectByIdAndType(mobId, mobType);
                                if (mob != null) {
                                    ActionPacket.addSecondaryEffect(new ActionPacket((byte) 2,
                                            (byte) 0, mob, (byte) 1));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    short state = p.stream().readShort();
                    obj.setAnim(state);
                    // Speed and the dead flag are read in their own try blocks, so a failure on
                    // either is dropped silently and the loop goes on with the next entry.
                    try {
                        short speed = p.stream().readShort();
                        obj.setSpeed(speed);
                    } catch (Exception e2) {}
                    try {
                        obj.dead = p.stream().readByte() != 0;
                    } catch (Exception e2) {}
                }
            } else if (mode == 1) {
                // Removal and the death mark in modes 1 and 2 both look mobs up with type 7.
                int id = p.stream().readInt();
                Mob mob = Mob.findMob(id, (byte) 7);
                if (mob != null) Effects.removeObject(mob);
            } else if (mode == 2) {
                int id = p.stream().readInt();
                Mob mob = Mob.findMob(id, (byte) 7);
                if (mob == null) return;
                mob.dead = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a target id and calls handleInteract with a 0-or-1 kind from randomBit and action 0.
     */
    public static void handleRandomInteract(Packet p) {
        try {
            handleInteract(p.stream().readInt(), randomBit(), (byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only 0 or 1, depending on whether MathUtils.abs(10) is even.
     */
    static byte randomBit() {
        return (byte) (MathUtils.abs(10) % 2 == 0 ? 1 : 0);
    }

    /**
     * Queues an ActionPacket for the player when the id is the player's own, and otherwise for a
     * type-0 world object with that id.
     */
    public static void handleInteract(int id, byte kind, byte action) {
        try {
            // The effect type (1 while the map reports a solid item) is taken before the lookup,
            // even when no target is found.
            byte pendingAction = ActionPacket.getMapLoadedFlag();
            Actor mob;
            // For the player the camera is re-centred one tile up and left, input is cleared, a
            // 500-tick cooldown set and the pending target dropped before the effect is queued.
            if (Effects.player.mobId == id) {
                GameCanvas.clearAllInput();
                GameScreen2.camera.follow(Effects.player.posX - Display.tileWidth,
                        Effects.player.posY - Display.tileHeight);
                Effects.cooldownTicks = 500;
                Effects.getInstance().pendingTarget = null;
                ActionPacket.addEffect(new ActionPacket(pendingAction, kind,
                        Effects.player, action));
                // Action 0 on the player also marks the client state ready.
                if (action == 0) ClientState.ready = true;
            } else {
                // A found object that is not an Actor makes the cast throw, and the handler only
                // prints the error.
                mob = (Actor) Effects.findObjectByIdAndType(id, 0);
                if (mob == null) return;
                ActionPacket.addEffect(new ActionPacket(pendingAction, kind, mob, action));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A nonzero first byte kills the player if still alive and offers up to three revive options
     * in a dialog; a zero byte revives a dead player's animation with setAnim(-1).
     */
    public static void handleRegionUpdate(Packet p) {
        try {
            if (p.stream().readByte() != 0) {
                if (!Effects.player.dead) Effects.player.die();
                // One is added to the wire value, so a wire -1 becomes 0 and still shows the faint
                // option, while a wire -2 becomes -1 and hides it.
                short relationMsg = (short) (p.stream().readShort() + 1);
                short rankMsg = p.stream().readShort();
                ObjectList opts = new ObjectList((byte) 0);
                // A negative rank hides the wake-now option; otherwise its label shows the rank
                // with the gem unit and its variant is set to the same value.
                if (rankMsg >= 0) {
                    BattleScreen2.keyLeftBinding.label = Ids.wakeNow + "\n(" + rankMsg + " " + Ids.gemUnit + ")";
                    BattleScreen2.keyLeftBinding.variant = rankMsg;
                    BattleScreen2.keyLeftBinding.reset();
                    opts.add(BattleScreen2.keyLeftBinding);
                }
                if (relationMsg >= 0) {
                    BattleScreen2.keyRightBinding.label = Ids.faint;
                    BattleScreen2.keyRightBinding.setLabel(relationMsg,
                            Ids.wakeUp);
                    opts.add(BattleScreen2.keyRightBinding);
                }
                // The third option is left out on map 58.
                if (GameCanvas.tileMap != null && GameCanvas.tileMap.mapIndex != 58) {
                    BattleScreen2.keyUpBinding.reset();
                    opts.add(BattleScreen2.keyUpBinding);
                }
                // The dialog uses the last battle message as its text, and hintShown is set
                // afterwards so later code knows the revive dialog was shown.
                GameCanvas.showDialog(BattleScreen2.lastMessage, opts, false,
                        false);
                BattleScreen2.hintShown = true;
            } else if (Effects.player.dead) {
                Effects.player.setAnim(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each entry carries a type-2 mob id followed by its option strings.
     */
    public static void handleOptionLists(Packet p) {
        try {
            short count = p.stream().readShort();
            for (int i = 0; i < count; i++) {
                Mob mob = Mob.findMob(p.stream().readInt(), (byte) 2);
                byte optCount = p.stream().readByte();
                String[] opts = new String[optCount];
                for (int j = 0; j < opts.length; j++)
                    opts[j] = p.stream().readUTF();
                // The options are read even when no mob matches, which keeps the stream aligned
                // for the next entry.
                if (mob != null) {
                    mob.menuOptions = opts;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other handlers this one is an instance method; it stores the delay first and then
     * shows either a titled dialog or a button dialog depending on the window byte.
     */
    public final void handleChatMessage(Packet p) {
        try {
            EventCodes.delaySeconds = p.stream().readShort();
            byte window = p.stream().readByte();
            String text = p.stream().readUTF();
            // Window 3 has a detail string instead of buttons and shows a titled dialog with a
            // single OK button with id 10.
            if (window == 3) {
                String detail = p.stream().readUTF();
                ObjectList inv = new ObjectList();
                inv.add(new Button(Ids.ok, 10));
                GameCanvas.showTitledDialog(text, detail, inv);
                return;
            }
            if (window == 3) return;
            ObjectList opts = new ObjectList();
            byte count = p.stream().readByte();
            for (int i = 0; i < count; i++) {
                String label = p.stream().readUTF();
                byte action = p.stream().readByte();
                // The buttons report back to the shared EventCodes instance, whose onRelease
                // sends the stored delay with the chosen action.
                opts.add(new Button(label, 0, action, GameCanvas.constantsHolder));
            }
            // Window 0 shows the dialog with both flags true; windows 1 and 2 pass false as the
            // first flag, and any other window value reads the buttons but shows nothing.
            if (window == 0)
                GameCanvas.showDialog(text, opts, true, true);
            else if (window == 1) {
                GameCanvas.showDialog(text, opts, false, true);
                // Window 1 also clears input and stops the player's movement, if a player exists.
                GameCanvas.clearAllInput();
                if (Effects.player == null) return;
                Effects.player.resetMove();
            } else if (window == 2) {
                GameCanvas.showDialog(text, opts, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads length bytes one at a time, decodes them into a bitmap and starts a ReaderThread on
     * the same raw bytes; on any exception it returns null or the bitmap already decoded.
     */
    private static Bitmap readDecodedBlock(Packet p, short length) {
        byte[] data;
        Bitmap bmp = null;
        try {
            data = new byte[length];
            for (short i = 0; i < length; i++) data[i] = p.stream().readByte();
            bmp = Bitmap.decode(data);
            new ReaderThread(data).start();
        } catch (Exception e) {}
        return bmp;
    }

    /**
     * Same read and decode as readDecodedBlock without starting a thread; a negative length or
     * failed read yields null.
     */
    private static Bitmap readPlainBlock(Packet p, short length) {
        Bitmap bmp = null;
        try {
            byte[] data = new byte[length];
            for (short i = 0; i < length; i++) data[i] = p.stream().readByte();
            bmp = Bitmap.decode(data);
        } catch (Exception e) {}
        return bmp;
    }

    /**
     * State 0 starts a battle from one decoded block plus four plain blocks, state 2 ends the
     * battle, and state 1 applies a hit to the player through the pet.
     */
    public static void handleSessionState(Packet p) {
        try {
            GameCanvas.clearAllInput();
            // Pet.nextTime is pushed 2000 ms past the current frame time, and state 1 pushes it
            // further to 5000 ms.
            Pet.nextTime = GameCanvas.frameTimeMillis + 2000L;
            byte state = p.stream().readByte();
            if (state == 0) {
                try {
                    short len = p.stream().readShort();
                    Bitmap base = readDecodedBlock(p, len);
                    ObjectList others = new ObjectList();
                    int count = 4;
                    for (int i = 0; i < count; i++) {
                        len = p.stream().readShort();
                        others.add(readPlainBlock(p, len));
                    }
                    // All five blocks are read before the player check, so the whole packet is
                    // consumed even when there is no player.
                    if (Effects.player == null) return;
                    Effects.player.startBattle(base, others);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (state == 2) {
                if (Effects.player == null) return;
                Effects.player.endBattle();
            } else if (state == 1) {
                Pet.nextTime = GameCanvas.frameTimeMillis + 5000L;
                int dmg = p.stream().readInt();
                if (Effects.player == null) return;
                if (Effects.player.pet == null) return;
                // A ReaderThread still running from a state-0 block is interrupted and marked
                // stopped before the hit is applied.
                if (ReaderThread.thread.isAlive() || ReaderThread.running) {
                    ReaderThread.thread.interrupt();
                    ReaderThread.running = false;
                }
                Mob owner = Effects.player;
                Pet pet = Effects.player.pet;
                BattleScreen2.skillPanelEnabled = false;
                // The pet's queued input is dropped and the skill panel disabled before the hit
                // plays.
                pet.inputQueue.clear();
                if (owner == null) return;
                ObjectList hit = new ObjectList();
                byte kind = owner.mobType;
                int id = owner.mobId;
                Hit resEffect = new Hit(id, kind);
                owner.markHit();
                // The hit records the damage and the hp left after it: with hp 100 and damage 30
                // the second value is 70.
                resEffect.setDamage(dmg, owner.hp - dmg);
                hit.add(resEffect);
                AttackSettings action = new AttackSettings((short) 0);
                // Effect 48 is the fixed attack played for this hit on the pet.
                action.effectType = 48;
                pet.useSkill(action, hit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a mob by kind and id and sets its mode from the effect type and value.
     */
    public static void handleCreatureEffect(Packet p) {
        try {
            byte kind = p.stream().readByte();
            int id = p.stream().readInt();
            byte effectType = p.stream().readByte();
            short effectValue = p.stream().readShort();
            // A found mob that is not a Creature makes the cast throw, and the error is only
            // printed.
            Creature creature = (Creature) Mob.findMob(id, kind);
            if (creature == null) return;
            creature.setMode(effectType, effectValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
