/*
 * Decodes server packets for login, credentials, player and character data, inventory skills,
 * spawns, movement, map changes and image payloads, and writes the results into shared static game
 * state such as EffectSpawner.player, Hero, GameScreen and MenuScreen2. Each handler reads fields
 * from packet.input() in a fixed order, so the read sequence is the wire layout and must match the
 * server byte for byte. The inventory packet is the one case held on the instance: queueOrHandle
 * defers it until MessageSender.byteState equals the player's stateId, and resetTimers applies it
 * later. Handlers wrap their reads in try/catch and only print the stack trace, so a short packet
 * stops partway and keeps whatever was already assigned.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import main.GameCanvasBase;
import main.GameMidlet;

/**
 * Extends HudPanel so it can receive pointer input through onPointerDown; every packet handler
 * except the deferred inventory path is static and works only on global state.
 */
public final class PacketHandler2 extends HudPanel
{
    // inventory packet held back until the server confirms the player's state
    private Packet currentMessage = null;
    private int margin = 15;
    /**
     * Sent as the first argument of sendShortByteB when action 0 is chosen in onPointerDown.
     */
    private static short sequenceNumber;
    public static byte ackType;
    public static byte actionFlag;
    private static byte mapFlag;
    private static byte loginFlag;
    
    /**
     * Only action 0 is handled; it sends sequenceNumber with n2 narrowed to a byte, so values
     * above 127 wrap negative, then closes the current menu. Other actions are ignored.
     */
    public final void onPointerDown(final int n, final int n2) {
        switch (n) {
            case 0: {
                MessageSender.getInstance().sendShortByteB(PacketHandler2.sequenceNumber, (byte)n2);
                MenuScreen.clearCurrent();
                break;
            }
        }
    }
    
    /**
     * Layout: boolean then byte. A true boolean sets loginMode 0 and false sets 1; the mode is
     * saved with the credentials. A byte of 0 moves to the overlay scene, clears the world only
     * when another scene was showing, opens HUD item 31 and plays sound 0.
     */
    public static void handleLoginReply(final Packet packet) {
        try {
            final boolean boolean1 = packet.input().readBoolean();
            final byte byte1 = packet.input().readByte();
            if (boolean1) {
                MenuScreen2.loginMode = 0;
            }
            else {
                MenuScreen2.loginMode = 1;
            }
            // A non-empty user field saves what was typed; an empty one falls back to savedUser
            // and savedPass, which handleCredentials and handleAccountLogin fill from packets.
            if (!GameScreen.loginScreen.userField.getText().equals("")) {
                SaveManager.saveCredentials(GameScreen.loginScreen.userField.getText(), GameScreen.loginScreen.passField.getText(), MenuScreen2.loginMode);
            }
            else {
                SaveManager.saveCredentials(MenuScreen2.savedUser, MenuScreen2.savedPass, MenuScreen2.loginMode);
            }
            // Own try so that a failed RMS write of the server index does not stop the scene
            // switch that follows.
            try {
                GameMidlet.saveRMS("MAIN_IndexServer", new byte[] { GameScreen.serverIndex });
            }
            catch (Exception ex2) {
                final Exception ex = ex2;
                ex2.printStackTrace();
            }
            if (byte1 == 0) {
                if (GameScreen.currentScene != GameScreen.overlayPanel) {
                    EffectSpawner.clearWorld();
                }
                GameScreen.sceneManager.setScene(GameScreen.overlayPanel);
                GameScreen.hudPanel.showItem(31, -1, (byte)0);
                Sound.play(0, 0);
            }
        }
        catch (Exception ex3) {
            final Exception ex = ex3;
            ex3.printStackTrace();
        }
    }
    
    /**
     * Layout: two UTF strings, user then password. Always forces loginMode to 1 before saving. If
     * the second read fails, savedUser is already replaced but nothing is saved.
     */
    public static void handleCredentials(final Packet packet) {
        try {
            MenuScreen2.savedUser = packet.input().readUTF();
            MenuScreen2.savedPass = packet.input().readUTF();
            MenuScreen2.loginMode = 1;
            SaveManager.saveCredentials(MenuScreen2.savedUser, MenuScreen2.savedPass, MenuScreen2.loginMode);
        }
        catch (Exception ex2) {
            final Exception ex = ex2;
            ex2.printStackTrace();
        }
    }
    
    /**
     * Layout: int id, UTF name, byte, byte, short, short, byte state, short level, six shorts, int
     * maxHp, int hp. Returns null when a read fails before the constructor runs. After that point
     * a failure still returns the constructed entity, but its later fields are left unset.
     */
    private static Entity readCharacter(final Packet packet) {
        Entity entity = null;
        try {
            final int int1 = packet.input().readInt();
            final String utf = packet.input().readUTF();
            final byte byte1 = packet.input().readByte();
            final byte byte2 = packet.input().readByte();
            final short short1 = packet.input().readShort();
            final short short2 = packet.input().readShort();
            final byte byte3 = packet.input().readByte();
            final short short3 = packet.input().readShort();
            // The state byte and level are read before construction but applied after, because the
            // wire puts them ahead of the attribute shorts.
            entity = new CharacterEntity(int1, utf, byte1, byte2, short1, short2);
            final short short4 = packet.input().readShort();
            final short short5 = packet.input().readShort();
            final short short6 = packet.input().readShort();
            final short short7 = packet.input().readShort();
            final short short8 = packet.input().readShort();
            final short short9 = packet.input().readShort();
            final int int2 = packet.input().readInt();
            final int int3 = packet.input().readInt();
            // Wire order is short4 through short9, but the arguments are passed as 4, 7, 8, 9, 6,
            // 5. handlePlayerData passes its six attribute shorts in the same pattern (3, 6, 7, 8,
            // 5, 4), so both layouts must change together.
            entity.setAttributes(short4, short7, short8, short9, short6, short5);
            entity.setState(byte3);
            entity.level = short3;
            entity.maxHp = int2;
            entity.hp = int3;
            entity.refresh();
            entity.finishInit();
        }
        catch (Exception ex2) {
            final Exception ex = ex2;
            ex2.printStackTrace();
        }
        return entity;
    }
    
    /**
     * Creates a placeholder Hero when none exists, so a first player-data packet fills it in place
     * and repeat packets update the same object. It then applies a fixed layout, restores auto-use
     * slots from RMS and rebuilds the mail panels.
     */
    public static void handlePlayerData(final Packet packet) {
        try {
            if (EffectSpawner.player == null) {
                EffectSpawner.player = new Hero(0, "unname", (byte)0, (byte)0, 0, 0);
            }
            final int int1 = packet.input().readInt();
            final String utf = packet.input().readUTF();
            final byte byte1 = packet.input().readByte();
            final short short1 = packet.input().readShort();
            final short short2 = packet.input().readShort();
            final byte byte2 = packet.input().readByte();
            final short short3 = packet.input().readShort();
            final short short4 = packet.input().readShort();
            final short short5 = packet.input().readShort();
            final short short6 = packet.input().readShort();
            final short short7 = packet.input().readShort();
            final short short8 = packet.input().readShort();
            final short short9 = packet.input().readShort();
            final short short10 = packet.input().readShort();
            final byte byte3 = packet.input().readByte();
            final int int2 = packet.input().readInt();
            final int int3 = packet.input().readInt();
            final int int4 = packet.input().readInt();
            final int int5 = packet.input().readInt();
            final byte byte4 = packet.input().readByte();
            final short short11 = packet.input().readShort();
            // An int in the layout that is read and discarded, kept so that the fields after it
            // line up.
            packet.input().readInt();
            final byte byte5 = packet.input().readByte();
            final short short12 = packet.input().readShort();
            final short short13 = packet.input().readShort();
            final short short14 = packet.input().readShort();
            final byte byte6 = packet.input().readByte();
            final byte byte7 = packet.input().readByte();
            // The last two fields are optional: if the stream ends first, speedValue stays 0 and
            // the mode defaults to 1, so shorter packets still apply.
            short short15 = 0;
            try {
                short15 = packet.input().readShort();
            }
            catch (Exception ex) {}
            byte byte8 = 1;
            try {
                byte8 = packet.input().readByte();
            }
            catch (Exception ex2) {}
            EffectSpawner.player.id = int1;
            EffectSpawner.player.name = utf;
            EffectSpawner.player.stateId = byte1;
            // The spawn position is copied into the position, start and tile fields alike, so the
            // hero starts with no movement pending.
            EffectSpawner.player.posX = short1;
            EffectSpawner.player.posY = short2;
            EffectSpawner.player.startX = short1;
            EffectSpawner.player.startY = short2;
            ((Entity)EffectSpawner.player).tileX = short1;
            EffectSpawner.player.tileY = short2;
            EffectSpawner.player.refresh();
            ((Entity)EffectSpawner.player).direction = byte2;
            // Same argument reshuffle as readCharacter's setAttributes call; the order here is 3,
            // 6, 7, 8, 5, 4 against the wire order 3 through 8.
            EffectSpawner.player.setAttributes(short3, short6, short7, short8, short5, short4);
            EffectSpawner.player.setMove(short9, short10, byte3);
            EffectSpawner.player.setVitals(int2, int3, int4, int5);
            EffectSpawner.player.setState(byte4);
            EffectSpawner.player.level = short11;
            Hero.speedBase = short12;
            // The byte is widened to a short. resetSpeed runs after both speedBase and speedOffset
            // are set, so it sees the new pair.
            Hero.speedOffset = (short)byte5;
            Hero.resetSpeed();
            EffectSpawner.player.hpCurrent = short13;
            EffectSpawner.player.hpMax = short14;
            EffectSpawner.player.pendingFlag = 0;
            Hero.baseSpeed = byte6;
            Hero.maxSpeed = byte7;
            EffectSpawner.player.speedValue = short15;
            Hero.setMode(byte8);
            // Kind 0 is the player's kind here. The player is spawned only when no entity with
            // this id is registered, so a repeat packet does not add it twice.
            if (Entity.findEntity(int1, (byte)0) == null) {
                EffectSpawner.spawnActor(EffectSpawner.player);
            }
            SaveManager.flush();
            // restore the saved auto-use item slots
            final byte[] array;
            // The RMS record is read only when at least one slot is still empty. It holds three
            // shorts, the HP, MP and pet item ids in that order, and -1 means no item. The
            // assignment sits inside the condition, so the load is skipped whenever all three
            // slots are filled.
            if ((Hero.hpPotion == null || Hero.mpPotion == null || Hero.petItem == null)
                    && (array = GameMidlet.loadRMS("PLAYER_AUTO_HPMP")) != null) {
                try {
                    final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
                    final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    final short short16 = dataInputStream.readShort();
                    final short short17 = dataInputStream.readShort();
                    final short short18 = dataInputStream.readShort();
                    if (Hero.hpPotion == null && short16 != -1) {
                        final GameItem potion = Potion.getPotion(short16);
                        Potion potion2;
                        // When the catalog entry is equipped, a separate type-4 Potion is built by
                        // copying its fields. Otherwise a fresh Potion is made and appended to
                        // potionList. Only this HP branch also calls setValues and
                        // addFullDescription; the MP and pet branches copy just the init fields.
                        if (potion.equipped) {
                            potion2 = new Potion((byte)4, short16, (short)0);
                            potion2.init(potion.iconId, potion.name, potion.enchant, potion.effectText, potion.description, potion.slotType, potion.amount, potion.minValue, potion.cooldown, potion.altIconId);
                            potion2.setValues((short)0, potion.attackMin, potion.attackMax, potion.bonusValue, (byte)0, "");
                            potion2.addFullDescription(potion.description, null, null, null);
                        }
                        else {
                            potion2 = new Potion(short16, (short)0, false);
                            Potion.potionList.add(potion2);
                        }
                        Hero.hpPotion = potion2;
                        // Registers the slot with the current frame time and -1 as the last
                        // argument, the same call shape used for the MP and pet slots below.
                        BuffTracker.add(BuffTracker.hpSlot, Hero.hpPotion, GameScreen.lastFrameMillis, -1);
                        potion2.showLevel = true;
                    }
                    if (Hero.mpPotion == null && short17 != -1) {
                        final GameItem potion3 = Potion.getPotion(short17);
                        GameItem potion4;
                        if (potion3.equipped) {
                            potion4 = new Potion((byte)4, short17, (short)0);
                            ((Potion)potion4).init(potion3.iconId, potion3.name, potion3.enchant, potion3.effectText, potion3.description, potion3.slotType, potion3.amount, potion3.minValue, potion3.cooldown, potion3.altIconId);
                        }
                        else {
                            potion4 = new Potion(short17, (short)0, false);
                            Potion.potionList.add(potion4);
                        }
                        Hero.mpPotion = potion4;
                        BuffTracker.add(BuffTracker.mpSlot, Hero.mpPotion, GameScreen.lastFrameMillis, -1);
                        potion4.showLevel = true;
                    }
                    if (Hero.petItem == null && short18 != -1) {
                        final GameItem potion5 = Potion.getPotion(short18);
                        GameItem potion6;
                        if (potion5.equipped) {
                            potion6 = new Potion((byte)4, short18, (short)0);
                            ((Potion)potion6).init(potion5.iconId, potion5.name, potion5.enchant, potion5.effectText, potion5.description, potion5.slotType, potion5.amount, potion5.minValue, potion5.cooldown, potion5.altIconId);
                        }
                        else {
                            potion6 = new Potion(short18, (short)0, false);
                            Potion.potionList.add(potion6);
                        }
                        Hero.petItem = potion6;
                        BuffTracker.add(BuffTracker.petSlot, Hero.petItem, GameScreen.lastFrameMillis, -1);
                        potion6.showLevel = true;
                    }
                }
                catch (IOException ex3) {
                    final IOException ex = ex3;
                    ex3.printStackTrace();
                }
            }
            GameScreen.buildMailPanels();
        }
        catch (Exception ex4) {
            final Exception ex = ex4;
            ex4.printStackTrace();
        }
    }
    
    /**
     * Applies the held inventory packet only once the player exists and MessageSender.byteState
     * equals the player's stateId. It then clears the field, so the packet is applied at most
     * once.
     */
    public final void resetTimers() {
        if (EffectSpawner.player != null && this.currentMessage != null && MessageSender.byteState == EffectSpawner.player.stateId) {
            readInventory(this.currentMessage);
            this.currentMessage = null;
        }
    }
    
    /**
     * With no player, the packet is dropped. On a state mismatch it requests the player's stateId
     * and holds the packet, replacing any packet held earlier, so only the latest one waits. When
     * the states match, the packet is applied at once.
     */
    public final void queueOrHandle(final Packet currentMessage) {
        if (EffectSpawner.player != null) {
            if (MessageSender.byteState != EffectSpawner.player.stateId) {
                MessageSender.getInstance().sendLevel(EffectSpawner.player.stateId);
                this.currentMessage = currentMessage;
                return;
            }
            readInventory(currentMessage);
        }
    }
    
    /**
     * Layout: int gold, int crystals, a byte count of type-3 skill ids looked up in normalSkills,
     * then a byte count of type-12 ids looked up in passiveSkills and stored in Hero.items. The
     * counts are signed bytes, so a count above 127 reads as negative and its loop is skipped.
     * Both lists are sorted by level before any slot assignment.
     */
    private static void readInventory(final Packet packet) {
        try {
            final int int1 = packet.input().readInt();
            final int int2 = packet.input().readInt();
            Hero.gold = int1;
            Hero.crystals = int2;
            if (Hero.skills.size() > 0) {
                Hero.skills.clear();
            }
            for (int byte1 = packet.input().readByte(), i = 0; i < byte1; ++i) {
                final Skill skill = Skill.findSkill(packet.input().readShort(), (byte)3, Skill.normalSkills);
                Hero.skills.add(skill);
            }
            if (Hero.items.size() > 0) {
                Hero.items.clear();
            }
            for (int byte2 = packet.input().readByte(), j = 0; j < byte2; ++j) {
                final Skill skill2 = Skill.findSkill(packet.input().readShort(), (byte)12, Skill.passiveSkills);
                Hero.items.add(skill2);
            }
            GameItem.sortByLevel(Hero.skills);
            GameItem.sortByLevel(Hero.items);
            // Skills are refreshed for the current stateId and all slots emptied before the loop
            // below reassigns them, so no stale slot survives.
            Skill.refreshSkills(EffectSpawner.player.stateId);
            Hero.unslotSkills();
            for (int k = 0; k < Hero.skills.size(); ++k) {
                final Skill skill4 = (Skill)Hero.skills.get(k);
                // Only skill types 1 and 2 get a quick-slot command. A type 5 or 6 skill whose
                // groupId equals this skill's iconId2 replaces the command, and the last such
                // match in list order wins. The original skill is then attached with setSkill,
                // whichever command was chosen.
                if (skill4.skillType == 1 || skill4.skillType == 2) {
                    Command command = Command.fromSkill(skill4);
                    if (command != null) {
                        for (int l = 0; l < Hero.skills.size(); ++l) {
                            final Skill skill5;
                            if ((skill5 = (Skill)Hero.skills.get(l)).skillType == 5 || skill5.skillType == 6) {
                                if (skill4.iconId2 == skill5.groupId) {
                                    command = Command.fromSkill(skill5);
                                }
                            }
                        }
                        command.setSkill(skill4);
                        Hero.assignSlot(QuickSlot.skillSlot, command, null);
                    }
                }
            }
            // Resets the entry count to the full length of the entries array after the skill list
            // is rebuilt.
            BattleScreen2.entryCount = BattleScreen2.entries.length;
        }
        catch (Exception ex2) {
            final Exception ex = ex2;
            ex2.printStackTrace();
        }
    }
    
    /**
     * A leading byte of 2 decodes a sprite and any other value a character; a null result ends
     * processing. The trailing awake byte is read only for entities not yet registered, so the
     * wire layout differs between new and known entities.
     */
    public static void handleSpawn(final Packet packet) {
        try {
            final byte byte1 = packet.input().readByte();
            Entity entity;
            if (byte1 == 2) {
                entity = (SpriteEntity)readSprite(packet, false);
            }
            else {
                entity = (CharacterEntity)readCharacter(packet);
            }
            if (entity == null) {
                return;
            }
            if (Entity.findEntity(((Entity)entity).id, ((Entity)entity).kind) == null) {
                // Awake value 1 marks the entity awake, adds it and sends a notice. Any other
                // value adds it quietly with effect 140 and removes it if its hp is already 0 or
                // below.
                if (packet.input().readByte() == 1) {
                    ((Entity)entity).awake = true;
                    addEntity((Entity)entity);
                    notifyEntity(((Entity)entity).id, currentContext(), (byte)1);
                }
                else {
                    addEntity((Entity)entity);
                    EffectSpawner.spawnEffect(140, ((Entity)entity).posX, ((Entity)entity).posY, 0, 0);
                    if (((Entity)entity).hp <= 0) {
                        ((Entity)entity).remove();
                    }
                }
            }
            else {
                // For an entity already registered, the decoded copy is never added; it only
                // places effect 140 at its position, and remove is called on that copy.
                EffectSpawner.spawnEffect(140, ((Entity)entity).posX, ((Entity)entity).posY, 0, 0);
                if (((Entity)entity).hp <= 0) {
                    ((Entity)entity).remove();
                }
            }
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    /**
     * Layout: short id, short, tile x, tile y, int, int, byte, then an optional short and byte.
     * Returns without spawning when an NPC with this id exists. With b true, x gains half a tile:
     * tile (3, 5) maps to 3*T + T/2 and 5*T, where T is TILE_SIZE.
     */
    public static void handleItemDrop(final Packet packet, final boolean b) {
        try {
            int n = 0;
            if (b) {
                n = TileMap.TILE_SIZE / 2;
            }
            final short short1;
            if (EffectSpawner.findNpcById(short1 = packet.input().readShort()) != null) {
                return;
            }
            final short short2 = packet.input().readShort();
            final short short3 = packet.input().readShort();
            final short short4 = packet.input().readShort();
            final int int1 = packet.input().readInt();
            final int int2 = packet.input().readInt();
            final byte byte1 = packet.input().readByte();
            // The optional tail defaults to 0 and -2. If the short reads but the byte does not,
            // the short keeps its read value and the byte stays -2.
            short n2 = 0;
            byte b4 = -2;
            try {
                n2 = packet.input().readShort();
                b4 = packet.input().readByte();
            }
            catch (Exception ex2) {}
            EffectSpawner.spawnActor(Enemy.create(short1, short2, short3 * TileMap.TILE_SIZE + n, short4 * TileMap.TILE_SIZE, int1, int2, byte1, n2, b4));
        }
        catch (Exception ex3) {
            final Exception ex = ex3;
            ex3.printStackTrace();
        }
    }
    
    /**
     * Loops over records until the stream is empty; each record is byte kind, int id, short tile
     * x, short tile y and a byte. An unknown entity triggers a request to the server, using
     * sendIntD for kind 1 and sendByteInt otherwise. The player's own records are skipped.
     */
    public static void handleMoveUpdate(final Packet packet) {
        try {
            while (packet.input().available() > 0) {
                final byte byte1 = packet.input().readByte();
                final int int1 = packet.input().readInt();
                final short short1 = packet.input().readShort();
                final short short2 = packet.input().readShort();
                final byte byte2 = packet.input().readByte();
                final Entity entity;
                if ((entity = Entity.findEntity(int1, byte1)) == null) {
                    if (byte1 != 1) {
                        MessageSender.getInstance().sendByteInt(byte1, int1);
                    }
                    else {
                        MessageSender.getInstance().sendIntD(int1);
                    }
                }
                else if (!entity.dead) {
                    if (entity != EffectSpawner.player) {
                        // Kind-1 entities snap their tile and start coordinates and are flagged as
                        // moved. All other entities only queue the step below.
                        if (entity.kind == 1) {
                            entity.moved = true;
                            entity.tileX = short1;
                            entity.startX = short1;
                            entity.tileY = short2;
                            entity.startY = short2;
                        }
                        entity.effectInfo = new Effect2(short1, short2, byte2);
                        entity.effectQueue.add(entity.effectInfo);
                        continue;
                    }
                    continue;
                }
                else {
                    // Reaching a dead entity ends the whole handler, so every record after it in
                    // the packet is dropped.
                    return;
                }
            }
        }
        catch (Exception ex2) {
            final Exception ex = ex2;
            ex2.printStackTrace();
        }
    }
    
    /**
     * Layout: int id, then an optional kind byte that defaults to 0, the kind used for the player.
     * Unknown or dead entities are ignored; otherwise effect 140 plays at the entity's position
     * and its hit flag is set.
     */
    public static void handleEffect(final Packet packet) {
        try {
            byte byte1 = 0;
            final int int1 = packet.input().readInt();
            try {
                byte1 = packet.input().readByte();
            }
            catch (Exception ex) {}
            final Entity entity;
            if ((entity = Entity.findEntity(int1, byte1)) == null || entity.dead) {
                return;
            }
            EffectSpawner.spawnEffect(140, entity.posX, entity.posY, 0, 0);
            entity.hitFlag = true;
        }
        catch (Exception ex2) {
            final Exception ex = ex2;
            ex2.printStackTrace();
        }
    }
    
    public static void handleMapChange(final Packet packet) {
        try {
            // The previous map id is kept before it is overwritten. Near the end, a larger new id
            // sets BattleScreen3.mapId to 0 and any other id sets it to 1.
            final int mapId = GameScreen.hudPanel.mapId;
            // The world is cleared and the menu scene shown before decoding, so nothing from the
            // old map remains while the new one loads.
            EffectSpawner.clearWorld();
            GameScreen.sceneManager.setScene(GameScreen.menuScene);
            final short short1 = packet.input().readShort();
            GameScreen.hudPanel.mapId = short1;
            GameScreen.hudPanel.mapName = TileMap.getString(short1);
            final byte byte1 = packet.input().readByte();
            GameScreen.hudPanel.mapLayer = byte1;
            // This byte is both the sound played at 80 and the key passed to getItemClass for the
            // spawner roll.
            final byte byte2 = packet.input().readByte();
            final int int1 = packet.input().readInt();
            byte[] array = null;
            // Each blob has an int length prefix. A length above the remaining bytes throws, which
            // avoids a huge allocation. A length of 0 or less leaves the array null, and that null
            // is what loadTiles receives.
            if (int1 > 0) {
                if (int1 > packet.input().available()) {
                    throw new IOException("map data length " + int1);
                }
                array = new byte[int1];
                packet.input().read(array);
            }
            final int int2 = packet.input().readInt();
            byte[] array2 = null;
            if (int2 > 0) {
                if (int2 > packet.input().available()) {
                    throw new IOException("tile data length " + int2);
                }
                array2 = new byte[int2];
                packet.input().read(array2);
            }
            TileMap.itemList.clear();
            final byte byte3 = packet.input().readByte();
            byte byte4 = 0;
            // Each record is UTF text, short id, short value and byte flag. If any record has flag
            // 1, byte4 becomes 1 and is passed to loadTiles with the map data.
            for (int i = 0; i < byte3; ++i) {
                final Enemy2 enemy2;
                (enemy2 = new Enemy2()).text = packet.input().readUTF();
                enemy2.id = packet.input().readShort();
                enemy2.value = packet.input().readShort();
                enemy2.flag = packet.input().readByte();
                if (enemy2.flag == 1) {
                    byte4 = enemy2.flag;
                }
                TileMap.itemList.add(enemy2);
            }
            final short short2 = packet.input().readShort();
            final short short3 = packet.input().readShort();
            // The camera is offset by half the view so that the spawn point sits at the screen
            // centre. A returning pet is moved with the player.
            Camera.viewport.setPosition(short2 - GameCanvasBase.viewHalfW, short3 - GameCanvasBase.viewHalfH);
            if (EffectSpawner.player != null) {
                EffectSpawner.player.posX = short2;
                EffectSpawner.player.posY = short3;
                if (EffectSpawner.player.isReturning && EffectSpawner.player.pet != null) {
                    EffectSpawner.player.pet.posX = EffectSpawner.player.posX;
                    EffectSpawner.player.pet.posY = EffectSpawner.player.posY;
                }
            }
            // The tile blob loads before the map blob, and rebuild runs only after both.
            GameScreen.hudPanel.loadTiles(array2);
            GameScreen.hudPanel.loadTiles(array, byte4);
            GameScreen.hudPanel.rebuild();
            Sound.play(byte2, 80);
            HudManager.spawners.clear();
            byte byte5;
            // A spawner is added only when the game is not busy, randomInt(5) is below 3, and the
            // resulting item class is 0 or more; a -1 from either step skips it.
            if (!GameMidlet.busy && (byte5 = ((MathUtil.randomInt(5) < 3) ? TileMap.getItemClass(byte2) : -1)) >= 0) {
                final SpawnerList spawners = HudManager.spawners;
                MathUtil.randomInt(5);
                spawners.add(new Spawner());
            }
            // Three counted lists follow in a fixed order: characters, enemies decoded through
            // handleItemDrop with the half-tile offset, then sprites. Characters with hp of 0 or
            // below are removed right after being added.
            for (byte b2 = packet.input().readByte(), b3 = 0; b3 < b2; ++b3) {
                final Entity entity;
                addEntity((Entity)(entity = (CharacterEntity)readCharacter(packet)));
                if (entity.hp <= 0) {
                    entity.remove();
                }
            }
            for (byte b4 = packet.input().readByte(), b5 = 0; b5 < b4; ++b5) {
                handleItemDrop(packet, true);
            }
            for (byte b6 = packet.input().readByte(), b7 = 0; b7 < b6; ++b7) {
                addEntity((SpriteEntity)readSprite(packet, true));
            }
            if (EffectSpawner.player != null) {
                if (EffectSpawner.player.awake) {
                    int mapId2 = 1;
                    if (short1 > mapId) {
                        mapId2 = 0;
                    }
                    BattleScreen3.mapId = (byte)mapId2;
                    BattleScreen3.autoFight = true;
                }
            }
            EffectSpawner.player.refresh();
            final Packet packet2 = packet;
            // Boss records sit in their own try, so a failure here still lets the timer and
            // spawner steps run. Each record is byte action, short skill, byte slot, byte kind,
            // int id, int, int and short. The loop stops at the first id that is not registered.
            try {
                for (byte byte6 = packet2.input().readByte(), b8 = 0; b8 < byte6; ++b8) {
                    final byte byte7 = packet2.input().readByte();
                    final short short4 = packet2.input().readShort();
                    final byte byte8 = packet2.input().readByte();
                    final byte byte9 = packet2.input().readByte();
                    final int int3 = packet2.input().readInt();
                    final int int4 = packet2.input().readInt();
                    final int int5 = packet2.input().readInt();
                    final short short5 = packet2.input().readShort();
                    final Boss boss;
                    if ((boss = (Boss)Entity.findEntity(int3, byte9)) == null) {
                        break;
                    }
                    Target.applyHit((short)byte8, short4, boss, int4, int5, short5);
                    if (boss != null) {
                        boss.startSkill(short4, int4, short5);
                    }
                    // Action 1 starts a charge and clears the target in that slot. Action 2 lets
                    // the boss act and reactivates the effect matched by skill and slot, resetting
                    // it for special actions.
                    if (byte7 == 1) {
                        if (boss != null) {
                            boss.startCharge();
                        }
                        Target.clearTarget((short)byte8);
                    }
                    else if (byte7 == 2) {
                        if (boss != null) {
                            boss.canAct = true;
                        }
                        final Effect effect;
                        if ((effect = HudManager.findEffect(short4, byte8)) != null) {
                            effect.isFinished = false;
                            effect.isActive = true;
                            if (Utils.isSpecialAction(short4)) {
                                effect.reset();
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                final Exception ex2 = ex;
                ex.printStackTrace();
            }
            MapTransition.counter = 0;
            if (GameScreen.hudPanel != null) {
                // When the active target has kind 2 and its targetId equals the new map id, the
                // HUD timer is reduced by 500.
                if (BattleScreen2.activeTarget != null) {
                    if (BattleScreen2.activeTarget.kind == 2) {
                        if (BattleScreen2.activeTarget.targetId == short1) {
                            GameScreen.hudPanel.setTimer(GameScreen.hudPanel.timer - 500);
                        }
                    }
                }
            }
            // An optional trailing byte: a value of 0 or more, while not busy, replaces the
            // spawners with a single new one. A missing byte is caught here and only printed.
            try {
                if (packet.input().readByte() >= 0 && !GameMidlet.busy) {
                    HudManager.spawners.clear();
                    final SpawnerList spawners2 = HudManager.spawners;
                    MathUtil.randomInt(5);
                    spawners2.add(new Spawner());
                }
            }
            catch (Exception ex3) {
                final Exception ex4 = ex3;
                ex3.printStackTrace();
            }
        }
        catch (Exception ex5) {
            final Exception ex2 = ex5;
            ex5.printStackTrace();
        }
    }
    
    /**
     * A byte of 1, or a player in a dialog, leaves things unchanged. Otherwise the retry label is
     * shown and a reset is sent.
     */
    public static void handleReturnToTown(final Packet packet) {
        try {
            if (packet.input().readByte() == 1 || EffectSpawner.player.inDialog) {
                return;
            }
            GameScreen.showLabel(Labels.retryLabel);
            MessageSender.getInstance().sendReset();
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    public static void handleScript(final Packet packet) {
        try {
            final byte byte1;
            // Types 14, 12, 11, 8 and 30 to 33 carry a UTF name and are cached by type and name.
            // Every other type carries a short id that is converted to a global id. In both cases
            // the image bytes are whatever remains in the packet.
            if ((byte1 = packet.input().readByte()) == 14 || byte1 == 12 || byte1 == 11 || byte1 == 8 || byte1 == 30 || byte1 == 31 || byte1 == 32 || byte1 == 33) {
                try {
                    final String utf = packet.input().readUTF();
                    final byte[] array = new byte[packet.input().available()];
                    packet.input().read(array);
                    ImageCache.isEnabled();
                    ImageCache.cacheImage(byte1, ImageCodec.fromBytes(array), utf);
                }
                catch (Exception ex2) {
                    final Exception ex = ex2;
                    ex2.printStackTrace();
                }
            }
            else {
                final short short1 = packet.input().readShort();
                final byte[] array2 = new byte[packet.input().available()];
                packet.input().read(array2);
                final short globalId = ImageCache.toGlobalId(byte1, short1);
                ImageCache.isEnabled();
                ImageCache.cacheImageById(ImageCodec.fromBytes(array2), globalId);
            }
        }
        catch (Exception ex3) {
            final Exception ex = ex3;
            ex3.printStackTrace();
        }
    }
    
    public static void resetUi() {
        try {
            GameScreen.clearOverlayIfIdle();
            GameScreen.overlayPanel.reset();
        }
        catch (Exception ex) {
            final Exception ex2 = ex;
            ex.printStackTrace();
        }
    }
    
    /**
     * Spawns only when no entity with the same id and kind exists, so duplicates are dropped
     * without notice. Callers still hold the decoded instance either way.
     */
    private static void addEntity(final Entity entity) {
        if (Entity.findEntity(entity.id, entity.kind) == null) {
            EffectSpawner.spawnActor(entity);
        }
    }
    
    /**
     * Layout: two UTF strings. Unlike handleCredentials, this neither saves them nor changes
     * loginMode. It rebuilds the menu bar while the overlay is showing, and otherwise starts a
     * login with these values.
     */
    public static void handleAccountLogin(final Packet packet) {
        try {
            final String utf = packet.input().readUTF();
            final String utf2 = packet.input().readUTF();
            MenuScreen2.savedUser = utf;
            MenuScreen2.savedPass = utf2;
            if (MenuScreen2.showOverlay) {
                MenuScreen2.buildMenuBar();
            }
            else {
                GameScreen.loginScreen.attemptLogin(true, utf, utf2);
            }
        }
        catch (IOException ex2) {
            final IOException ex = ex2;
            ex2.printStackTrace();
        }
    }
    
    static {
        // Runs once when the class loads, before any handler is called.
        Static.regClass(87);
        initStatics();
    }
}
