/*
 * Builds the client's outgoing network messages and tracks which of fifteen startup data blocks
 * have arrived. One shared instance holds the received-block flags. getInstance creates it on
 * first use, and clears discards it. loadData fills static tables in other classes from one block
 * and marks block 14 received, while updateProgress re-requests missing blocks on every thousandth
 * frame and publishes a loading percentage. Each sender starts a message either with beginMessage
 * and a header byte or by assigning this.message from NetMessage.create or createAlt, writes its
 * fields in a fixed order, and ends with finishMessage, so field order and any skipped fields
 * decide the bytes sent.
 */
package game;

import game.main.GameMidlet;

import java.io.DataInputStream;

/**
 * Keeps the message under construction in the inherited message field, so an instance builds one
 * message at a time and every sender overwrites that field before writing.
 */
public final class ServerCommands extends NetMessage {
    /**
     * One entry per startup data block, indexed 0 to 14, where true means the block is in hand;
     * loadData and sendByteFlag set entries and updateProgress counts the false ones.
     */
    public boolean[] flags;
    /**
     * Set to -1 by the static initializer through cinitclone, but clears resets it to 0 rather
     * than -1.
     */
    public static byte typeCode;
    public static short lastCode;
    /**
     * Of these counters only countM is read in this class, as the first argument to Logger.log
     * when loadData succeeds; clears zeroes all of them.
     */
    public static short countA;
    public static short countB;
    public static short countC;
    public static short countD;
    public static short countE;
    public static short countF;
    public static short countG;
    public static short countH;
    public static short countI;
    public static short countJ;
    public static short countK;
    public static short countL;
    public static short countM;
    /**
     * Shared instance behind getInstance; after clears sets it to null, the next call creates a
     * new instance whose flags are all false.
     */
    private static ServerCommands instance;

    public ServerCommands() {
        // Fifteen slots match block numbers 0 to 14, and all start false, so a new instance
        // reports every block as missing.
        this.flags = new boolean[15];
        new ItemList();
    }

    static {
        // Runs once when the class loads, passing 70 to Static.regClass and then setting typeCode
        // to -1 through cinitclone.
        Static.regClass(70);
        cinitclone();
    }

    /**
     * Reads one data block in this order: four tables, each a short count followed by that many
     * entries (UTF strings, ints, shorts, shorts), then a byte count of ints that are stored as
     * their decimal text. On success it marks block 14 received and, if logLoaded is set, logs
     * countM with a fixed tag.
     */
    public static void loadData(DataInputStream dataInputStream, boolean logLoaded) {
        // A null stream means the block is not available, so block 14 is requested instead and no
        // table is touched.
        if (dataInputStream == null) {
            getInstance().sendByteFlag((byte) 14);
            return;
        }
        try {
            // A byte index is enough for the last list because its length is read as a single
            // byte.
            byte b = 0;
            // Each table is replaced by a new array before it is filled; if a read fails partway,
            // the new array stays assigned with its remaining entries null or zero, and the outer
            // catch skips setting the flag.
            GameMap.strings = new String[dataInputStream.readShort()];
            for (int i = 0; i < GameMap.strings.length; i++) {
                GameMap.strings[i] = dataInputStream.readUTF();
            }
            MinimapPanel.costs = new int[dataInputStream.readShort()];
            for (int i2 = 0; i2 < MinimapPanel.costs.length; i2++) {
                MinimapPanel.costs[i2] = dataInputStream.readInt();
            }
            GameMap.blockingTiles = new short[dataInputStream.readShort()];
            for (int i3 = 0; i3 < GameMap.blockingTiles.length; i3++) {
                GameMap.blockingTiles[i3] = dataInputStream.readShort();
            }
            GameMap.hazardTiles = new short[dataInputStream.readShort()];
            for (int i4 = 0; i4 < GameMap.hazardTiles.length; i4++) {
                GameMap.hazardTiles[i4] = dataInputStream.readShort();
            }
            // The trailing list has its own catch, so a short or bad read here still lets block 14
            // be marked received; a negative count byte throws when the array is created, leaving
            // the previous unitNames array in place.
            try {
                BattleScreen.unitNames = new String[dataInputStream.readByte()];
                while (b < BattleScreen.unitNames.length) {
                    // Each int is kept as its decimal text, so 42 is stored as "42".
                    BattleScreen.unitNames[b] = new StringBuffer().append(dataInputStream.readInt()).toString();
                    b = (byte) (b + 1);
                }
            } catch (Exception unused) {
            }
            // Reached only when all four main tables were read without an exception.
            getInstance().flags[14] = true;
            if (logLoaded) {
                Logger.log(countM, "verdatamisc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the shared instance lazily, both on first use and after clears has dropped it.
     */
    public static ServerCommands getInstance() {
        if (instance == null) {
            instance = new ServerCommands();
        }
        return instance;
    }

    /**
     * Meant to be called each frame. When GameScreen.frameCounter is a multiple of 1000, including
     * 0, it re-sends a request for every missing block. On every call it recomputes the loading
     * percentage into BattleScreen2.targetScore.
     */
    public final void updateProgress() {
        // Periodically re-request every data block that has not arrived yet
        if (GameScreen.frameCounter % 1000 == 0) {
            for (byte b = 0; b < this.flags.length; b = (byte) (b + 1)) {
                if (!this.flags[b]) {
                    // For blocks 0 and 1 this only sets the flag, so they stop counting as missing
                    // after the first pass.
                    getInstance().sendByteFlag(b);
                }
            }
        }
        // A byte counter is enough because at most fifteen flags can be false.
        byte missingFlags = 0;
        for (byte b2 = 0; b2 < this.flags.length; b2 = (byte) (b2 + 1)) {
            if (!this.flags[b2]) {
                missingFlags = (byte) (missingFlags + 1);
            }
        }
        // Loading progress as a percentage of received blocks
        if (missingFlags == 0) {
            BattleScreen2.targetScore = 100;
        } else {
            // Integer percentage of received blocks, rounded down: with 15 flags and 3 missing,
            // (12 * 100) / 15 = 80; with 1 missing, 1400 / 15 = 93.
            BattleScreen2.targetScore = ((this.flags.length - ((int) missingFlags)) * 100) / getInstance().flags.length;
        }
    }

    /**
     * Header -116 carries the protocol version byte, a zero byte and a zero int, then the login
     * name, password and client version as UTF strings in that order.
     */
    public final void sendLogin() {
        beginMessage((byte) -116);
        try {
            this.message.getStream().writeByte(Graphics2.protocolVersion);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeInt(0);
            this.message.getStream().writeUTF(GameScreen.loginName);
            this.message.getStream().writeUTF(GameScreen.loginPassword);
            this.message.getStream().writeUTF(GameMidlet.clientVersion);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * The header is -122 when b is 0 and 0 for any other value; the body is the two strings in
     * argument order either way.
     */
    public final void sendTypedStrings(byte b, String str, String str2) {
        if (b == 0) {
            beginMessage((byte) -122);
        } else {
            beginMessage((byte) 0);
        }
        try {
            this.message.getStream().writeUTF(str);
            this.message.getStream().writeUTF(str2);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendStringPair(String str, String str2) {
        beginMessage((byte) 6);
        try {
            this.message.getStream().writeUTF(str);
            this.message.getStream().writeUTF(str2);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Shares header -126 with sendToggle; the leading byte 0 here, against 1 there, tells the two
     * layouts apart.
     */
    public final void sendNameByte(String str, byte b) {
        beginMessage((byte) -126);
        try {
            this.message.getStream().writeByte(0);
            this.message.getStream().writeUTF(str);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Same header as sendNameByte, but the body is only the selector byte 1, with no name or byte
     * after it.
     */
    public final void sendToggle() {
        beginMessage((byte) -126);
        try {
            this.message.getStream().writeByte(1);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Builds type 3 through NetMessage.create instead of beginMessage: two shorts, then a byte.
     */
    public final void sendShortsAndByte(short s, short s2, byte b) {
        try {
            this.message = NetMessage.create((byte) 3);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeShort(s2);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        // As in every sender here, finishMessage sits outside the try, so it still runs after a
        // failed write, with whatever was written up to that point.
        finishMessage();
    }

    /**
     * Type 5 with an empty body.
     */
    public final void sendReset() {
        try {
            this.message = NetMessage.create((byte) 5);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -119 carries a leading byte followed by a short; sendByteString uses the same header
     * with a UTF string in place of the short.
     */
    public final void sendByteShort(byte b, short s) {
        beginMessage((byte) -119);
        try {
            this.message.getStream().writeByte(b);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteString(byte b, String str) {
        beginMessage((byte) -119);
        try {
            this.message.getStream().writeByte(b);
            this.message.getStream().writeUTF(str);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 6 holds a short, an entry count, then a type byte and an int amount for each entry.
     * Every list element must be a Hit, or the cast throws and the remaining entries are not
     * written.
     */
    public final void sendItemList(short s, ItemList itemList) {
        try {
            // The count is narrowed to a byte, so a list of 200 gives -56 and the loop then writes
            // no entries; lists of up to 127 are written whole.
            byte size = (byte) itemList.size();
            this.message = NetMessage.create((byte) 6);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeByte(size);
            for (int i = 0; i < size; i++) {
                Hit hit = (Hit) itemList.get(i);
                this.message.getStream().writeByte(hit.type);
                this.message.getStream().writeInt(hit.amount);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteCommand(byte b) {
        try {
            this.message = NetMessage.create((byte) 23);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Uses type 29 when b is 1 and type 2 otherwise; the body is a fixed marker 2, the slot passed
     * through GameItem.encodeSlot, then a short.
     */
    public final void sendTargetedCommand(byte b, byte b2, short s) {
        try {
            if (b == 1) {
                this.message = NetMessage.createAlt((byte) 29);
            } else {
                this.message = NetMessage.createAlt((byte) 2);
            }
            this.message.getStream().writeByte(2);
            this.message.getStream().writeByte(GameItem.encodeSlot(b2));
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 4 from createAlt holds the given byte, a zero byte, selector 2 and a short.
     * sendByteShortInt keeps this prefix with selector 1 and adds an int, while
     * sendCommandBytesIntValue puts 1 in the second byte and an encoded slot in the third.
     */
    public final void sendCommandShort(byte b, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 4);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(2);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteShortInt(byte b, short s, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 4);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(1);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendCommandBytesIntValue(byte b, byte b2, short s, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 4);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeByte(1);
            this.message.getStream().writeByte(GameItem.encodeSlot(b2));
            this.message.getStream().writeShort(s);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Chooses type 29 or 2 as sendTargetedCommand does, but the body begins with marker 3 and a
     * zero byte before the encoded slot and the short; sendCommandOneShort writes a literal 1
     * where the slot goes.
     */
    public final void sendCommandTargetShort(byte b, byte b2, short s) {
        try {
            if (b == 1) {
                this.message = NetMessage.createAlt((byte) 29);
            } else {
                this.message = NetMessage.createAlt((byte) 2);
            }
            this.message.getStream().writeByte(3);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(GameItem.encodeSlot(b2));
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendCommandOneShort(byte b, short s) {
        try {
            if (b == 1) {
                this.message = NetMessage.createAlt((byte) 29);
            } else {
                this.message = NetMessage.createAlt((byte) 2);
            }
            this.message.getStream().writeByte(3);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(1);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 2 with marker 3 and sub-selector 1; sendModeTwo differs only in using sub-selector 2.
     */
    public final void sendModeOne(byte b) {
        try {
            this.message = NetMessage.createAlt((byte) 2);
            this.message.getStream().writeByte(3);
            this.message.getStream().writeByte(1);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendModeTwo(byte b) {
        try {
            this.message = NetMessage.createAlt((byte) 2);
            this.message.getStream().writeByte(3);
            this.message.getStream().writeByte(2);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortInt(short s, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 21);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * The fields go out in a different order from the parameters: b2 first, then s, then b.
     */
    public final void sendShortBytes(short s, byte b, byte b2) {
        try {
            this.message = NetMessage.createAlt((byte) 20);
            this.message.getStream().writeByte(b2);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Sends type 7 with a name and an action byte, unless GameScreen3.checkCheatCommand returns
     * true for the name, in which case no new message is built. For action 3 it also writes str2
     * and updates the matching skill record in PlayerSkills.
     */
    public final void sendNamedAction(String str, byte b, String str2, int i) {
        try {
            if (!GameScreen3.checkCheatCommand(str)) {
                this.message = NetMessage.create((byte) 7);
                this.message.getStream().writeUTF(str);
                this.message.getStream().writeByte(b);
                if (b == 3) {
                    this.message.getStream().writeUTF(str2);
                    int recordId = i;
                    int heroId = GameWorld.hero.id;
                    String heroName = GameWorld.hero.name;
                    byte playerMode = PlayerSkills.playerMode;
                    // Time between GameScreen.startTime and the last frame, passed into the
                    // rebuilt record.
                    long elapsed = GameScreen.lastFrameTime - GameScreen.startTime;
                    // Looks up the record by id i. If none exists, a new one is made, and it joins
                    // skillTemplates only after its name and state are set.
                    SkillRecord findSkillRecord = PlayerSkills.findSkillRecord(recordId);
                    boolean isNew = false;
                    if (findSkillRecord == null) {
                        findSkillRecord = new SkillRecord(recordId);
                        isNew = true;
                    }
                    findSkillRecord.name = str2;
                    // RecordFactory.buildRecord gets the hero id and name, the action name, the
                    // player mode, the elapsed time, MenuPanel.contentWidth and the previous
                    // state, and its result replaces that state.
                    findSkillRecord.state = RecordFactory.buildRecord(heroId, heroName, str, playerMode, elapsed, MenuPanel.contentWidth, findSkillRecord.state);
                    if (isNew) {
                        PlayerSkills.skillTemplates.add(findSkillRecord);
                    }
                    // Passes key code 3 to the current screen, when one exists, after the record
                    // is updated.
                    if (GameScreen.currentScreen != null) {
                        GameScreen.currentScreen.onKey(3);
                    }
                }
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Three type-11 senders share this two-short prefix and differ only in what follows: nothing
     * here, a byte in sendShortPairByte, an int in sendShortPairInt.
     */
    public final void sendShortPair(short s, short s2) {
        try {
            this.message = NetMessage.createAlt((byte) 11);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeShort(s2);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortPairByte(short s, short s2, byte b) {
        try {
            this.message = NetMessage.createAlt((byte) 11);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeShort(s2);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortPairInt(short s, short s2, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 11);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeShort(s2);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -10 with no body.
     */
    public final void sendEnd() {
        beginMessage((byte) -10);
        finishMessage();
    }

    /**
     * Requests a data block by its number under header -11.
     */
    public final void sendByteFlag(byte b) {
        // Blocks 0 and 1 are not requested from the server, only marked as received
        if (b == 1 || b == 0) {
            getInstance().flags[b] = true;
            return;
        }
        beginMessage((byte) -11);
        try {
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Uses header -11, as block requests do, with selector 3 and the level raised to at least 1: 0
     * or -5 is sent as 1, and 4 is sent as 4.
     */
    public final void sendLevel(byte b) {
        beginMessage((byte) -11);
        try {
            this.message.getStream().writeByte(3);
            if (b <= 1) {
                this.message.getStream().writeByte(1);
            } else {
                this.message.getStream().writeByte(b);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -11 again, with selector 20 followed by a short.
     */
    public final void sendShortCode(short s) {
        beginMessage((byte) -11);
        try {
            this.message.getStream().writeByte(20);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendRequestShort(short s) {
        try {
            this.message = NetMessage.create((byte) 12);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendTypeShort(byte b, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 8);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendKindShort(byte b, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 17);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 25 from create writes a zero byte and then b. The three createAlt type-25 senders below
     * also start with a zero byte, followed by selector 0, 1 or 2: 0 carries an int and a short,
     * and 1 or 2 carries one short.
     */
    public final void sendZeroByte(byte b) {
        try {
            this.message = NetMessage.create((byte) 25);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -12 with a single int; sendInt2 sends an int under createAlt type 33 instead.
     */
    public final void sendInt(int i) {
        beginMessage((byte) -12);
        try {
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendIntShort(int i, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 25);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeInt(i);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortMode1(short s) {
        try {
            this.message = NetMessage.createAlt((byte) 25);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(1);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortMode2(short s) {
        try {
            this.message = NetMessage.createAlt((byte) 25);
            this.message.getStream().writeByte(0);
            this.message.getStream().writeByte(2);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortByte(short s, byte b) {
        try {
            this.message = NetMessage.createAlt((byte) 13);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -117 carries a short, the string count as a single byte, and then each string in
     * array order.
     */
    public final void sendStringArray(short s, String[] strArr) {
        beginMessage((byte) -117);
        try {
            this.message.getStream().writeShort(s);
            this.message.getStream().writeByte(strArr.length);
            for (int i = 0; i < strArr.length; i++) {
                this.message.getStream().writeUTF(strArr[i]);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * The first argument is an int but is written with writeByte, so it takes one byte; i2 follows
     * as a full int.
     */
    public final void sendIntPair(int i, int i2) {
        try {
            this.message = NetMessage.create((byte) 28);
            this.message.getStream().writeByte(i);
            this.message.getStream().writeInt(i2);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 30 from create with no body; sendRequestRefresh sends the same number through
     * createAlt.
     */
    public final void sendRequestThirty() {
        try {
            this.message = NetMessage.create((byte) 30);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteShortB(short s, byte b) {
        beginMessage((byte) -9);
        try {
            this.message.getStream().writeShort(s);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteOnly(byte b) {
        try {
            this.message = NetMessage.createAlt((byte) 14);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendRequestRefresh() {
        try {
            this.message = NetMessage.createAlt((byte) 30);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortPairB(short s, short s2) {
        try {
            this.message = NetMessage.createAlt((byte) 31);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeShort(s2);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendInt2(int i) {
        try {
            this.message = NetMessage.createAlt((byte) 33);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 34 from createAlt picks its layout by the first byte: 1 has an int, slot and short; 2
     * an int; 3 a slot and short; 4 a string; 5, 6 and 8 nothing more; 7 a short and int; 9 two
     * shorts and an int.
     */
    public final void sendByteShort2(byte b, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(3);
            this.message.getStream().writeByte(GameItem.encodeSlot(b));
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendStringOnly(String str) {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(4);
            this.message.getStream().writeUTF(str);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendSubOne() {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(5);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendSubTwo() {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(6);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendIntByteShort(int i, byte b, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(1);
            this.message.getStream().writeInt(i);
            this.message.getStream().writeByte(GameItem.encodeSlot(b));
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortInt2(short s, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(7);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendShortShortInt(short s, short s2, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(9);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeShort(s2);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendSubInt(int i) {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(2);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendSubFour() {
        try {
            this.message = NetMessage.createAlt((byte) 34);
            this.message.getStream().writeByte(8);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 32 holds b, then i narrowed to a byte (300 becomes 44), then i2 unless b is 2, then b2
     * unless it is -1, so -1 means there is no trailing byte.
     */
    public final void sendOptionalValues(byte b, int i, int i2, byte b2) {
        try {
            this.message = NetMessage.createAlt((byte) 32);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeByte((byte) i);
            if (b != 2) {
                this.message.getStream().writeInt(i2);
            }
            if (b2 != -1) {
                this.message.getStream().writeByte(b2);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 28 from createAlt always starts with b, and the rest depends on b: 17 and 21 add the
     * string; 22 adds b2 and, only when b2 is 0, the int; 14 adds the int then b2; 26 and 0 add
     * the int; 1 and 2 add b2 then the int. Any other b sends the type byte alone.
     */
    public final void sendTypedPayload(byte b, String str, int i, byte b2) {
        try {
            this.message = NetMessage.createAlt((byte) 28);
            this.message.getStream().writeByte(b);
            if (b == 17 || b == 21) {
                this.message.getStream().writeUTF(str);
            }
            if (b == 22) {
                this.message.getStream().writeByte(b2);
                if (b2 == 0) {
                    this.message.getStream().writeInt(i);
                }
            }
            if (b == 14) {
                this.message.getStream().writeInt(i);
                this.message.getStream().writeByte(b2);
            }
            if (b == 26 || b == 0) {
                this.message.getStream().writeInt(i);
            }
            if (b == 1 || b == 2) {
                this.message.getStream().writeByte(b2);
                this.message.getStream().writeInt(i);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteInt(byte b, int i) {
        try {
            this.message = NetMessage.create((byte) 2);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeInt(i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * The int is narrowed to a short before writing, so 70000 becomes 4464 and 40000 becomes
     * -25536.
     */
    public final void sendShortOfInt(int i) {
        try {
            this.message = NetMessage.create((byte) 34);
            this.message.getStream().writeShort((short) i);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteBytes(byte b, byte b2) {
        try {
            this.message = NetMessage.createAlt((byte) 32);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeByte(b2);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 36 from createAlt: the leading byte as given, then the encoded slot and a short.
     */
    public final void sendTargetedByteShort(byte b, byte b2, short s) {
        try {
            this.message = NetMessage.createAlt((byte) 36);
            this.message.getStream().writeByte(b);
            this.message.getStream().writeByte(GameItem.encodeSlot(b2));
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteShortSeven(byte b, short s) {
        beginMessage((byte) 7);
        try {
            this.message.getStream().writeByte(b);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -120 with a fixed leading 6, then the short and the byte.
     */
    public final void sendShortByteSix(short s, byte b) {
        beginMessage((byte) -120);
        try {
            this.message.getStream().writeByte(6);
            this.message.getStream().writeShort(s);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * b2 is left out when b equals EventCodes.skipCode, so the body is then a single byte.
     */
    public final void sendByteByteAlt(byte b, byte b2) {
        try {
            this.message = NetMessage.create((byte) 35);
            this.message.getStream().writeByte(b);
            if (b != EventCodes.skipCode) {
                this.message.getStream().writeByte(b2);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendSevenStrings(String str, String str2, String str3, String str4, String str5, String str6, String str7) {
        beginMessage((byte) -118);
        try {
            this.message.getStream().writeUTF(str);
            this.message.getStream().writeUTF(str2);
            this.message.getStream().writeUTF(str3);
            this.message.getStream().writeUTF(str4);
            this.message.getStream().writeUTF(str5);
            this.message.getStream().writeUTF(str6);
            this.message.getStream().writeUTF(str7);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteThirtySix(byte b) {
        try {
            this.message = NetMessage.create((byte) 36);
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * The int follows only when b is 23 or 24; any other value sends b alone.
     */
    public final void sendByteIntTwo(byte b, int i) {
        try {
            this.message = NetMessage.createAlt((byte) 37);
            this.message.getStream().writeByte(b);
            if (b == 23 || b == 24) {
                this.message.getStream().writeInt(i);
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendSubFourAlt() {
        try {
            this.message = NetMessage.create((byte) 37);
            this.message.getStream().writeByte(1);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendRequestForty1() {
        try {
            this.message = NetMessage.createAlt((byte) 41);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Leads with RecordFactory.actionCode as it stands at call time, not with a parameter, then
     * the short.
     */
    public final void sendShortForty(short s) {
        try {
            this.message = NetMessage.createAlt((byte) 40);
            this.message.getStream().writeByte(RecordFactory.actionCode);
            this.message.getStream().writeShort(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    public final void sendByteTwelve(byte b) {
        beginMessage((byte) -112);
        try {
            this.message.getStream().writeByte(b);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Header -111 with mode b. Mode 0 writes itemList.size() as a count, then the id and code
     * shorts of each non-null GameItem; a null element is counted but writes nothing. Mode 1
     * writes only the first element's pair, or nothing if it is null, and any other mode sends b
     * alone.
     */
    public final void sendListItems(byte b, ItemList itemList) {
        beginMessage((byte) -111);
        try {
            this.message.getStream().writeByte(b);
            if (b == 0) {
                this.message.getStream().writeByte(itemList.size());
                for (int i = 0; i < itemList.size(); i++) {
                    GameItem gameItem = (GameItem) itemList.get(i);
                    if (gameItem != null) {
                        this.message.getStream().writeShort(gameItem.itemId);
                        this.message.getStream().writeShort(gameItem.code);
                    }
                }
            } else {
                GameItem gameItem2;
                if (b == 1 && (gameItem2 = (GameItem) itemList.get(0)) != null) {
                    this.message.getStream().writeShort(gameItem2.itemId);
                    this.message.getStream().writeShort(gameItem2.code);
                }
            }
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Type 35 from createAlt with the fixed body 2, 4; sendByteByteAlt builds type 35 through
     * create instead.
     */
    public final void sendTwoFour() {
        try {
            this.message = NetMessage.createAlt((byte) 35);
            this.message.getStream().writeByte(2);
            this.message.getStream().writeByte(4);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Sends GameMidlet.serverUrl and then serverName under header 8.
     */
    public final void sendNames() {
        beginMessage((byte) 8);
        try {
            this.message.getStream().writeUTF(GameMidlet.serverUrl);
            this.message.getStream().writeUTF(GameMidlet.serverName);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Writes selector 1, then passes s to writeByte, so it is written as a single byte.
     */
    public final void sendShortOne(short s) {
        beginMessage((byte) 10);
        try {
            this.message.getStream().writeByte(1);
            this.message.getStream().writeByte(s);
        } catch (Exception unused) {
        }
        finishMessage();
    }

    /**
     * Restores the value that the static initializer gives typeCode; clears sets 0 instead.
     */
    public static void cinitclone() {
        typeCode = (byte) -1;
    }

    /**
     * Zeroes every static counter and drops the shared instance, which discards the received-block
     * flags; the next getInstance call starts again with all fifteen blocks missing.
     */
    public static void clears() {
        typeCode = (byte) 0;
        lastCode = (short) 0;
        countA = (short) 0;
        countB = (short) 0;
        countC = (short) 0;
        countD = (short) 0;
        countE = (short) 0;
        countF = (short) 0;
        countG = (short) 0;
        countH = (short) 0;
        countI = (short) 0;
        countJ = (short) 0;
        countK = (short) 0;
        countL = (short) 0;
        countM = (short) 0;
        instance = null;
    }
}
