/*
 * Builds and sends outgoing network messages, and tracks which of 15 server data parts have
 * arrived. Most methods follow one pattern: pick an opcode with beginMessage or by assigning
 * NetMessage.create or createAlt to message, write fields to message.stream() in a fixed order,
 * then call endMessage. One shared instance, created lazily by getInstance and dropped by clears,
 * holds the flags array that markFlagOrSend, loadServerData and updateProgress read and set.
 * loadServerData parses a server payload into static tables of TileMap, Minimap and BattleScreen.
 * updateProgress re-requests missing parts and turns the flags into a completion percentage.
 */
package unnamed;

import java.io.DataInputStream;

import main.GameMidlet;

/**
 * Senders assign into the inherited message field, so each send replaces whatever message the
 * previous call left there.
 */
public final class MessageSender extends NetMessage {
   /**
    * One entry per data part index; a false entry means that part is still missing. markFlagOrSend
    * sets 0 and 1 directly, and loadServerData sets 14 after a successful parse.
    */
   public boolean[] flags;
   /**
    * Set to -1 when the class is initialised, through cinitclone, and to 0 by clears.
    */
   public static byte dataState;
   /**
    * This and the other numbered version fields are all reset to 0 by clears.
    */
   public static short dataVersion1;
   public static short dataVersion2;
   public static short dataVersion3;
   public static short dataVersion4;
   public static short dataVersion5;
   public static short dataVersion6;
   public static short dataVersion7;
   public static short dataVersion8;
   public static short dataVersion9;
   public static short dataVersion10;
   public static short dataVersion11;
   public static short dataVersion12;
   public static short dataVersion13;
   /**
    * Saved under the "verdatamisc" key by loadServerData when its saveVersion argument is true,
    * and reset to 0 by clears.
    */
   public static short miscDataVersion;
   /**
    * Created on the first getInstance call and set back to null by clears, so the next getInstance
    * builds a fresh object with all 15 flags false.
    */
   private static MessageSender instance;

   static {
      // regClass(70) runs before cinitclone, so dataState is -1 by the time any static method can
      // run.
      Static.regClass(70);
      cinitclone();
   }

   public MessageSender() {
      // All 15 entries start false, so a new instance treats every data part as missing until
      // marked.
      this.flags = new boolean[15];
      new ObjectList();
   }

   /**
    * A null stream counts as no data, so part 14 is requested from the server instead. Otherwise
    * the sections are read strictly in this order: a short count and that many UTF strings, a
    * short count and ints, a short count and blocking shorts, a short count and hazard shorts,
    * then a byte count and ints. Each section replaces its target array. For example, a stream
    * starting with count 2 and the strings "a" and "b" fills TileMap.strings with exactly those
    * two entries.
    */
   public static void loadServerData(DataInputStream dataInputStream, boolean saveVersion) {
      if(dataInputStream == null) {
         // 14 is neither 0 nor 1, so markFlagOrSend sends a -11 request carrying 14 and does not
         // mark the flag.
         getInstance().markFlagOrSend((byte)14);
      } else {
         try {
            // A negative count makes the array allocation throw, which jumps to the outer catch
            // and leaves flags[14] false. updateProgress will then ask for the part again.
            short stringCount = dataInputStream.readShort();
            TileMap.strings = new String[stringCount];

            int levelCount;
            for(int index = 0; index < stringCount; ++index) {
               TileMap.strings[index] = dataInputStream.readUTF();
            }

            levelCount = (short)dataInputStream.readShort();
            Minimap.levels = new int[levelCount];

            int idCount;
            for(idCount = 0; idCount < levelCount; ++idCount) {
               Minimap.levels[idCount] = dataInputStream.readInt();
            }

            idCount = (short)dataInputStream.readShort();
            TileMap.blockingIds = new short[idCount];

            for(int index = 0; index < idCount; ++index) {
               TileMap.blockingIds[index] = dataInputStream.readShort();
            }

            idCount = (short)dataInputStream.readShort();
            TileMap.hazardIds = new short[idCount];

            int itemIndex;
            for(int index = 0; index < idCount; ++index) {
               TileMap.hazardIds[index] = dataInputStream.readShort();
            }

            // This inner try lets the item-name section fail without blocking what follows, so
            // flag 14 is still set and the version still saved when this last section is short or
            // malformed.
            try {
               // The count is a signed byte. A wire value of 200 reads as -56, the allocation
               // throws, and BattleScreen.itemNames keeps its previous array.
               int itemCount = (byte)dataInputStream.readByte();
               BattleScreen.itemNames = new String[itemCount];

               for(itemIndex = 0; itemIndex < itemCount; ++itemIndex) {
                  // Each int is stored as its decimal text; for example, 42 becomes "42".
                  BattleScreen.itemNames[itemIndex] = "" + dataInputStream.readInt();
               }
            } catch (Exception e) {
               ;
            }

            // Reached only after the four earlier sections parsed without an exception, so a
            // partial parse never marks part 14 as arrived.
            getInstance().flags[14] = true;
            if(saveVersion) {
               SaveManager.save(miscDataVersion, "verdatamisc");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * The lazy creation means every static caller, and the instance methods that index
    * getInstance().flags, share a single flags array.
    */
   public static MessageSender getInstance() {
      if(instance == null) {
         instance = new MessageSender();
      }

      return instance;
   }

   /**
    * Runs once per frame. The percentage it stores in playerList.percent counts arrived parts out
    * of 15.
    */
   public final void updateProgress() {
      // every 1000 frames, request again whatever has not arrived yet
      if(GameScreen.frameCounter % 1000 == 0) {
         // Frame 0 also passes the modulo test. Indexes 0 and 1 are marked locally by
         // markFlagOrSend instead of being sent, so after the first pass at most 13 parts can
         // still be outstanding.
         for(byte index = 0; index < this.flags.length; ++index) {
            if(!this.flags[index]) {
               getInstance().markFlagOrSend(index);
            }
         }
      }

      // Counts after the resend pass, so indexes 0 and 1 just marked in that pass already count as
      // present.
      int missing = 0;

      for(byte index = 0; index < this.flags.length; ++index) {
         if(!this.flags[index]) {
            ++missing;
         }
      }

      if(missing == 0) {
         playerList.percent = 100;
      } else {
         // Integer division rounds down. With 3 of 15 missing, (12 * 100) / 15 = 80; with 1
         // missing, 1400 / 15 = 93, so 100 appears only through the branch above.
         playerList.percent = (this.flags.length - missing) * 100 / getInstance().flags.length;
      }

   }

   /**
    * Opcode -116 carries the protocol version byte, a zero byte, a zero int, and then three UTF
    * strings. As in the other senders with a try block, an exception while writing is caught and
    * dropped, and endMessage is still reached.
    */
   public final void sendHandshake() {
      this.beginMessage((byte)-116);

      try {
         this.message.stream().writeByte((byte)Graphics2.protocolVersion);
         this.message.stream().writeByte(0);
         this.message.stream().writeInt(0);
         this.message.stream().writeUTF(GameScreen.pendingText);
         this.message.stream().writeUTF(GameScreen.statusText);
         this.message.stream().writeUTF(GameMidlet.gameVersion);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Mode 0 selects opcode -122 and any other mode selects opcode 0. The two-UTF payload is the
    * same in both cases.
    */
   public final void sendTwoStrings(byte mode, String first, String second) {
      if(mode == 0) {
         this.beginMessage((byte)-122);
      } else {
         this.beginMessage((byte)0);
      }

      try {
         this.message.stream().writeUTF(first);
         this.message.stream().writeUTF(second);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Same two-UTF payload as sendTwoStrings, under opcode 6.
    */
   public final void sendStringPair(String first, String second) {
      this.beginMessage((byte)6);

      try {
         this.message.stream().writeUTF(first);
         this.message.stream().writeUTF(second);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -126 is shared with sendToggleOn. The leading byte tells them apart: 0 here, followed
    * by a name and a byte; 1 there, with nothing after it.
    */
   public final void sendNamedByte(String name, byte value) {
      this.beginMessage((byte)-126);

      try {
         this.message.stream().writeByte(0);
         this.message.stream().writeUTF(name);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendToggleOn() {
      this.beginMessage((byte)-126);

      try {
         this.message.stream().writeByte(1);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Built with NetMessage.create rather than beginMessage. The payload is two shorts and one
    * byte, in parameter order.
    */
   public final void sendShortPairByte(short first, short second, byte value) {
      try {
         this.message = NetMessage.create((byte)3);
         this.message.stream().writeShort(first);
         this.message.stream().writeShort(second);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode 5 from NetMessage.create with no payload.
    */
   public final void sendReset() {
      try {
         this.message = NetMessage.create((byte)5);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -119 is shared with sendByteString. Whatever follows the type byte, a short here or a
    * UTF string there, is not marked in the message, so a type value implies one layout.
    */
   public final void sendByteShort(byte type, short value) {
      this.beginMessage((byte)-119);

      try {
         this.message.stream().writeByte(type);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendByteString(byte type, String text) {
      this.beginMessage((byte)-119);

      try {
         this.message.stream().writeByte(type);
         this.message.stream().writeUTF(text);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The count is the list size cast to a byte. A size of 130 becomes -126 and the loop writes no
    * entries, while 256 becomes 0. Each entry adds a byte targetType and an int targetId.
    */
   public final void sendItemList(short id, ObjectList attacks) {
      try {
         byte count = (byte)attacks.size();
         this.message = NetMessage.create((byte)6);
         this.message.stream().writeShort(id);
         this.message.stream().writeByte(count);

         for(int index = 0; index < count; ++index) {
            // An element that is not an Attack throws a ClassCastException. It is caught below,
            // and endMessage still runs with the entries written so far.
            Attack attack = (Attack)attacks.get(index);
            this.message.stream().writeByte(attack.targetType);
            this.message.stream().writeInt(attack.targetId);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * A single code byte under NetMessage.create(23).
    */
   public final void sendByteCode(byte code) {
      try {
         this.message = NetMessage.create((byte)23);
         this.message.stream().writeByte(code);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Mode 1 picks createAlt(29) and any other mode picks createAlt(2). Sub-byte 2 here separates
    * this layout from the sub-byte 3 layouts of sendModeTargetShort and sendModeShort, which
    * choose their opcode the same way.
    */
   public final void sendByteByteShort(byte mode, byte netType, short value) {
      try {
         if(mode == 1) {
            this.message = NetMessage.createAlt((byte)29);
         } else {
            this.message = NetMessage.createAlt((byte)2);
         }

         this.message.stream().writeByte(2);
         // The caller's netType goes through GameItem.fromNetType before writing, so the message
         // carries the converted value, not the argument.
         byte itemType = GameItem.fromNetType(netType);
         this.message.stream().writeByte(itemType);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(4) is shared by three senders. After the type byte, 0 then 2 means a short follows
    * (this method), 0 then 1 means a short and an int follow (sendByteShortInt), and 1 means a
    * converted item type, a short and an int follow (sendByteByteShortInt).
    */
   public final void sendSelectShort(byte type, short value) {
      try {
         this.message = NetMessage.createAlt((byte)4);
         this.message.stream().writeByte(type);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(2);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendByteShortInt(byte type, short value, int amount) {
      try {
         this.message = NetMessage.createAlt((byte)4);
         this.message.stream().writeByte(type);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(1);
         this.message.stream().writeShort(value);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendByteByteShortInt(byte type, byte netType, short value, int amount) {
      try {
         this.message = NetMessage.createAlt((byte)4);
         this.message.stream().writeByte(type);
         this.message.stream().writeByte(1);
         byte itemType = GameItem.fromNetType(netType);
         this.message.stream().writeByte(itemType);
         this.message.stream().writeShort(value);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode choice as in sendByteByteShort. The payload is 3, 0, then the converted item type and
    * the short. sendModeShort writes a literal 1 where this method writes the item type.
    */
   public final void sendModeTargetShort(byte mode, byte netType, short value) {
      try {
         if(mode == 1) {
            this.message = NetMessage.createAlt((byte)29);
         } else {
            this.message = NetMessage.createAlt((byte)2);
         }

         this.message.stream().writeByte(3);
         this.message.stream().writeByte(0);
         byte itemType = GameItem.fromNetType(netType);
         this.message.stream().writeByte(itemType);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendModeShort(byte mode, short value) {
      try {
         if(mode == 1) {
            this.message = NetMessage.createAlt((byte)29);
         } else {
            this.message = NetMessage.createAlt((byte)2);
         }

         this.message.stream().writeByte(3);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(1);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Always createAlt(2), with no mode argument. The bytes 3 and 1 precede the value;
    * sendModeTwoByte uses 3 and 2.
    */
   public final void sendModeOneByte(byte value) {
      try {
         this.message = NetMessage.createAlt((byte)2);
         this.message.stream().writeByte(3);
         this.message.stream().writeByte(1);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendModeTwoByte(byte value) {
      try {
         this.message = NetMessage.createAlt((byte)2);
         this.message.stream().writeByte(3);
         this.message.stream().writeByte(2);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * An id short and an amount int under createAlt(21).
    */
   public final void sendShortInt(short id, int amount) {
      try {
         this.message = NetMessage.createAlt((byte)21);
         this.message.stream().writeShort(id);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The wire order differs from the parameter order: type goes first, then id, then value.
    */
   public final void sendShortByteByte(short id, byte value, byte type) {
      try {
         this.message = NetMessage.createAlt((byte)20);
         this.message.stream().writeByte(type);
         this.message.stream().writeShort(id);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The text first goes to BattleScreen2.handleAdminCommand. A new opcode 7 message is built only
    * when that returns false; endMessage runs in both cases. Type 3 also writes recordText and
    * updates the hero's local status list before sending.
    */
   public final void sendRecordUpdate(String text, byte type, String recordText, int recordId) {
      try {
         if(!BattleScreen2.handleAdminCommand(text)) {
            this.message = NetMessage.create((byte)7);
            this.message.stream().writeUTF(text);
            this.message.stream().writeByte(type);
            if(type == 3) {
               this.message.stream().writeUTF(recordText);
               int statusId = recordId;
               int sourceId = EffectSpawner.source.sourceId;
               String sourceName = EffectSpawner.source.sourceName;
               byte heroState = Hero.state;
               // Milliseconds between the frame start and the last frame timestamps, passed to
               // StatusBuilder.build.
               long elapsed = GameScreen.lastFrameMillis - GameScreen.frameStartMillis;
               boolean created = false;
               // An existing status with this id is updated in place. Only a newly created one is
               // appended below, so the list never gets two statuses from one call and an updated
               // status keeps its position.
               Status status = Hero.findStatus(statusId);
               if(status == null) {
                  status = new Status(statusId);
                  created = true;
               }

               status.text = recordText;
               // The old status.value is passed in as the last argument, so build can derive the
               // new value from the previous one.
               status.value = StatusBuilder.build(sourceId, sourceName, text, heroState, elapsed, GameScreen2.listWidth, status.value);
               if(created) {
                  Hero.statuses.add(status);
               }

               // The panel is switched only when one is active; otherwise the status change is
               // stored without touching any panel.
               if(GameScreen.activePanel != null) {
                  GameScreen.activePanel.setPanelMode(3);
               }
            }
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(11) is shared by three senders, and none of them writes a tag byte. After the two
    * shorts they differ only in the tail: nothing here, a byte in sendShortPairByteB, an int in
    * sendShortPairInt.
    */
   public final void sendShortPair(short first, short second) {
      try {
         this.message = NetMessage.createAlt((byte)11);
         this.message.stream().writeShort(first);
         this.message.stream().writeShort(second);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendShortPairByteB(short first, short second, byte value) {
      try {
         this.message = NetMessage.createAlt((byte)11);
         this.message.stream().writeShort(first);
         this.message.stream().writeShort(second);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendShortPairInt(short first, short second, int amount) {
      try {
         this.message = NetMessage.createAlt((byte)11);
         this.message.stream().writeShort(first);
         this.message.stream().writeShort(second);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -10 with an empty body.
    */
   public final void sendEnd() {
      this.beginMessage((byte)-10);
      this.endMessage();
   }

   /**
    * Indexes 0 and 1 never reach the server; they are just marked as present on the shared
    * instance. Any other index sends a -11 request and leaves its flag false until something else
    * sets it, such as loadServerData for 14, so updateProgress keeps asking until then.
    */
   public final void markFlagOrSend(byte index) {
      if(index != 1 && index != 0) {
         this.beginMessage((byte)-11);

         try {
            this.message.stream().writeByte(index);
         } catch (Exception e) {
            ;
         }

         this.endMessage();
      } else {
         getInstance().flags[index] = true;
      }

   }

   /**
    * Shares opcode -11 with markFlagOrSend and adds sub-byte 3 plus a level. Levels of 1 or lower
    * are sent as 1: 0 or -5 sends 1, and 4 sends 4.
    */
   public final void sendLevel(byte level) {
      this.beginMessage((byte)-11);

      try {
         this.message.stream().writeByte(3);
         if(level <= 1) {
            this.message.stream().writeByte(1);
         } else {
            this.message.stream().writeByte(level);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -11 again, with sub-byte 20 followed by a short.
    */
   public final void sendShort(short value) {
      this.beginMessage((byte)-11);

      try {
         this.message.stream().writeByte(20);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Zero byte then a short, under NetMessage.create(12).
    */
   public final void sendShortB(short value) {
      try {
         this.message = NetMessage.create((byte)12);
         this.message.stream().writeByte(0);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(8) carries a type byte and a short; sendByteShortE writes the same layout under
    * createAlt(17).
    */
   public final void sendByteShortD(byte type, short value) {
      try {
         this.message = NetMessage.createAlt((byte)8);
         this.message.stream().writeByte(type);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendByteShortE(byte type, short value) {
      try {
         this.message = NetMessage.createAlt((byte)17);
         this.message.stream().writeByte(type);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Uses NetMessage.create(25), while sendIntShort, sendShortC and sendShortD use createAlt(25);
    * the two factories are called separately with the same number.
    */
   public final void sendByteF(byte value) {
      try {
         this.message = NetMessage.create((byte)25);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * A single int under opcode -12.
    */
   public final void sendInt(int value) {
      this.beginMessage((byte)-12);

      try {
         this.message.stream().writeInt(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(25) family with a leading 0, where the second byte selects the tail: 0 means an int
    * and a short, 1 (sendShortC) and 2 (sendShortD) mean a single short.
    */
   public final void sendIntShort(int amount, short value) {
      try {
         this.message = NetMessage.createAlt((byte)25);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(0);
         this.message.stream().writeInt(amount);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendShortC(short value) {
      try {
         this.message = NetMessage.createAlt((byte)25);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(1);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendShortD(short value) {
      try {
         this.message = NetMessage.createAlt((byte)25);
         this.message.stream().writeByte(0);
         this.message.stream().writeByte(2);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Id short then a value byte under createAlt(13).
    */
   public final void sendShortByte(short id, byte value) {
      try {
         this.message = NetMessage.createAlt((byte)13);
         this.message.stream().writeShort(id);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -117 carries the id, then the array length as one byte, then each string in array
    * order. A null array throws before the length is written.
    */
   public final void sendStringArray(short id, String[] texts) {
      this.beginMessage((byte)-117);

      try {
         this.message.stream().writeShort(id);
         this.message.stream().writeByte(texts.length);

         for(int index = 0; index < texts.length; ++index) {
            this.message.stream().writeUTF(texts[index]);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The int type parameter is written through writeByte, so it occupies a single byte slot,
    * followed by the amount int.
    */
   public final void sendIntPair(int type, int amount) {
      try {
         this.message = NetMessage.create((byte)28);
         this.message.stream().writeByte(type);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode 30 from NetMessage.create with no payload; sendRequestG uses createAlt(30), also
    * empty.
    */
   public final void sendRefresh() {
      try {
         this.message = NetMessage.create((byte)30);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Id short then value byte under opcode -9.
    */
   public final void sendShortByteB(short id, byte value) {
      this.beginMessage((byte)-9);

      try {
         this.message.stream().writeShort(id);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * One value byte under createAlt(14).
    */
   public final void sendByteG(byte value) {
      try {
         this.message = NetMessage.createAlt((byte)14);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendRequestG() {
      try {
         this.message = NetMessage.createAlt((byte)30);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Two shorts under createAlt(31).
    */
   public final void sendShortPairB(short first, short second) {
      try {
         this.message = NetMessage.createAlt((byte)31);
         this.message.stream().writeShort(first);
         this.message.stream().writeShort(second);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * One int under createAlt(33).
    */
   public final void sendIntB(int value) {
      try {
         this.message = NetMessage.createAlt((byte)33);
         this.message.stream().writeInt(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(34) family keyed by its first byte: 1 means int, item type and short; 2 means int;
    * 3 means item type and short (this method); 4 means UTF; 5, 6 and 8 have no body; 7 means
    * short and int; 9 means two shorts and an int.
    */
   public final void sendByteShortF(byte netType, short value) {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(3);
         byte itemType = GameItem.fromNetType(netType);
         this.message.stream().writeByte(itemType);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendString(String text) {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(4);
         this.message.stream().writeUTF(text);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendCommandH() {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(5);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendCommandI() {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(6);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendIntByteShort(int amount, byte netType, short value) {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(1);
         this.message.stream().writeInt(amount);
         byte itemType = GameItem.fromNetType(netType);
         this.message.stream().writeByte(itemType);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendShortIntB(short id, int amount) {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(7);
         this.message.stream().writeShort(id);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendShortShortInt(short first, short second, int amount) {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(9);
         this.message.stream().writeShort(first);
         this.message.stream().writeShort(second);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendIntC(int amount) {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(2);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendCommandJ() {
      try {
         this.message = NetMessage.createAlt((byte)34);
         this.message.stream().writeByte(8);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * intA is narrowed to a byte. intB is left out when modeId is 2, and byteC is left out when it
    * equals -1. For example, modeId 2 with byteC -1 sends just two bytes, the same layout
    * sendByteByte writes under createAlt(32).
    */
   public final void sendByteIntIntByte(byte modeId, int intA, int intB, byte byteC) {
      try {
         this.message = NetMessage.createAlt((byte)32);
         this.message.stream().writeByte(modeId);
         this.message.stream().writeByte((byte)intA);
         if(modeId != 2) {
            this.message.stream().writeInt(intB);
         }

         if(byteC != -1) {
            this.message.stream().writeByte(byteC);
         }
      } catch (Exception e) {
        ;
      }

      this.endMessage();
   }

   /**
    * The name type decides the body: 17 or 21 sends the name; 22 sends byteB, plus intA only when
    * byteB is 0; 14 sends intA then byteB; 26 or 0 sends intA; 1 or 2 sends byteB then intA. Any
    * other value sends the type byte alone.
    */
   public final void sendByteStringIntByte(byte nameType, String name, int intA, byte byteB) {
      try {
         this.message = NetMessage.createAlt((byte)28);
         this.message.stream().writeByte(nameType);
         if(nameType == 17 || nameType == 21) {
            this.message.stream().writeUTF(name);
         }

         if(nameType == 22) {
            this.message.stream().writeByte(byteB);
            if(byteB == 0) {
               this.message.stream().writeInt(intA);
            }
         }

         if(nameType == 14) {
            this.message.stream().writeInt(intA);
            this.message.stream().writeByte(byteB);
         }

         if(nameType == 26 || nameType == 0) {
            this.message.stream().writeInt(intA);
         }

         if(nameType == 1 || nameType == 2) {
            this.message.stream().writeByte(byteB);
            this.message.stream().writeInt(intA);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Type byte then amount int under NetMessage.create(2).
    */
   public final void sendByteInt(byte type, int amount) {
      try {
         this.message = NetMessage.create((byte)2);
         this.message.stream().writeByte(type);
         this.message.stream().writeInt(amount);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The int is cast to short before writing, keeping only its low 16 bits: 70000 becomes 4464,
    * and 40000 becomes -25536.
    */
   public final void sendIntD(int value) {
      try {
         this.message = NetMessage.create((byte)34);
         this.message.stream().writeShort((short)value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   public final void sendByteByte(byte first, byte second) {
      try {
         this.message = NetMessage.createAlt((byte)32);
         this.message.stream().writeByte(first);
         this.message.stream().writeByte(second);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(36) carries the mode, the item type converted by GameItem.fromNetType, and a short.
    */
   public final void sendByteByteShortC(byte modeId, byte targetType, short value) {
      try {
         this.message = NetMessage.createAlt((byte)36);
         this.message.stream().writeByte(modeId);
         byte targetId = GameItem.fromNetType(targetType);
         this.message.stream().writeByte(targetId);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Type byte then short under opcode 7 via beginMessage, unlike sendRecordUpdate, which uses
    * NetMessage.create(7).
    */
   public final void sendByteShortG(byte type, short value) {
      this.beginMessage((byte)7);

      try {
         this.message.stream().writeByte(type);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -120 with sub-byte 6, then id and value.
    */
   public final void sendShortByteC(short id, byte value) {
      this.beginMessage((byte)-120);

      try {
         this.message.stream().writeByte(6);
         this.message.stream().writeShort(id);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The value byte follows only when the code differs from EventCodes.NONE, so the NONE code
    * produces a one-byte body.
    */
   public final void sendByteByteB(byte code, byte value) {
      try {
         this.message = NetMessage.create((byte)35);
         this.message.stream().writeByte(code);
         if(code != EventCodes.NONE) {
            this.message.stream().writeByte(value);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode -118 with the seven strings written in parameter order.
    */
   public final void sendSevenStrings(String text1, String text2, String text3, String text4, String text5, String text6, String text7) {
      this.beginMessage((byte)-118);

      try {
         this.message.stream().writeUTF(text1);
         this.message.stream().writeUTF(text2);
         this.message.stream().writeUTF(text3);
         this.message.stream().writeUTF(text4);
         this.message.stream().writeUTF(text5);
         this.message.stream().writeUTF(text6);
         this.message.stream().writeUTF(text7);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * One value byte under NetMessage.create(36).
    */
   public final void sendByteH(byte value) {
      try {
         this.message = NetMessage.create((byte)36);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * The int follows only for mode 23 or 24; every other mode sends the mode byte alone.
    */
   public final void sendByteIntB(byte modeId, int intA) {
      try {
         this.message = NetMessage.createAlt((byte)37);
         this.message.stream().writeByte(modeId);
         if(modeId == 23 || modeId == 24) {
            this.message.stream().writeInt(intA);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Byte 1 under NetMessage.create(37), a different factory call from sendByteIntB's
    * createAlt(37).
    */
   public final void sendCommandK() {
      try {
         this.message = NetMessage.create((byte)37);
         this.message.stream().writeByte(1);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * createAlt(41) with no payload.
    */
   public final void sendCommandL() {
      try {
         this.message = NetMessage.createAlt((byte)41);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * StatusBuilder.kind is read at send time, so the byte sent is whatever that static field holds
    * at that moment.
    */
   public final void sendShortE(short value) {
      try {
         this.message = NetMessage.createAlt((byte)40);
         this.message.stream().writeByte(StatusBuilder.kind);
         this.message.stream().writeShort(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * One value byte under opcode -112.
    */
   public final void sendByteI(byte value) {
      this.beginMessage((byte)-112);

      try {
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Mode 0 writes the list size as a count byte, then an id and key short pair for each non-null
    * element; null elements are skipped. Mode 1 writes only the first element's pair, and only if
    * it is non-null. Any other mode sends the mode byte alone.
    */
   public final void sendByteItems(byte mode, ObjectList items) {
      this.beginMessage((byte)-111);

      try {
         this.message.stream().writeByte(mode);
         GameItem item;
         if(mode == 0) {
            this.message.stream().writeByte(items.size());

            for(int index = 0; index < items.size(); ++index) {
               if((item = (GameItem)items.get(index)) != null) {
                  this.message.stream().writeShort(item.itemId);
                  this.message.stream().writeShort(item.itemKey);
               }
            }
         } else if(mode == 1 && (item = (GameItem)items.get(0)) != null) {
            this.message.stream().writeShort(item.itemId);
            this.message.stream().writeShort(item.itemKey);
         }
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Fixed bytes 2 and 4 under createAlt(35).
    */
   public final void sendCommandM() {
      try {
         this.message = NetMessage.createAlt((byte)35);
         this.message.stream().writeByte(2);
         this.message.stream().writeByte(4);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Opcode 8 carries GameMidlet.platformId and platformName, in that order.
    */
   public final void sendNames() {
      this.beginMessage((byte)8);

      try {
         this.message.stream().writeUTF(GameMidlet.platformId);
         this.message.stream().writeUTF(GameMidlet.platformName);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * A fixed 1 byte is followed by the short value handed to writeByte, so the value gets a single
    * byte slot.
    */
   public final void sendShortF(short value) {
      this.beginMessage((byte)10);

      try {
         this.message.stream().writeByte(1);
         this.message.stream().writeByte(value);
      } catch (Exception e) {
         ;
      }

      this.endMessage();
   }

   /**
    * Invoked from the static initialiser; the -1 it leaves differs from the 0 that clears sets.
    */
   public static void cinitclone() {
      dataState = -1;
   }

   /**
    * Unlike class initialisation, this sets dataState to 0 and does not call regClass. Nulling
    * instance discards the flags, so all 15 parts count as missing again on the next getInstance.
    */
   public static void clears() {
      dataState = 0;
      dataVersion1 = 0;
      dataVersion2 = 0;
      dataVersion3 = 0;
      dataVersion4 = 0;
      dataVersion5 = 0;
      dataVersion6 = 0;
      dataVersion7 = 0;
      dataVersion8 = 0;
      dataVersion9 = 0;
      dataVersion10 = 0;
      dataVersion11 = 0;
      dataVersion12 = 0;
      dataVersion13 = 0;
      miscDataVersion = 0;
      instance = null;
   }

}
