/*
 * Builds the client's outgoing network messages and tracks which startup data sets have arrived.
 * Each send method gets a message through startPacket, create or createBuffered, writes its fields
 * in a fixed order to currentMessage.getOutput(), and then calls send(). Write errors are
 * swallowed, so send() still runs when a body is incomplete. The shared instance from getInstance
 * owns a fifteen-entry checklist: sendCode requests an entry, loadData marks entry 14 once its
 * tables are read, and updateLoadProgress re-requests missing entries and turns the count into a
 * percentage. clears() drops the instance and zeroes the static version fields.
 */
package game2;

import game2.main.GameMidlet;

import java.io.DataInputStream;

public final class MessageSender extends NetMessage {
	
	/**
	 * One flag per data code 0 to 14. A false entry means that code's data has not been received
	 * yet, and updateLoadProgress will ask for it again.
	 */
	public boolean[] checklist;

	// -------------------------------------------------------------------------
	// Data loader: reads the misc data tables sent by the server; a null
	// stream requests them again
	// -------------------------------------------------------------------------

	public static void loadData(DataInputStream in, boolean loaded) {
		// A null stream means there is no data to read, so code 14 is requested and the existing
		// tables are left unchanged.
		if (in == null) {
			MessageSender.getInstance().sendCode((byte) 14);
			return;
		}

		try {
			// Each table is a count followed by that many entries, read in this exact order:
			// strings, ints, two short tables, then the unit names. A negative count throws when
			// the array is created, and the outer catch handles it.
			short maxI = in.readShort();
			TileMap.stringTable = new String[maxI];
			for (int i = 0; i < TileMap.stringTable.length; i++) {
				TileMap.stringTable[i] = in.readUTF();
			}

			maxI = in.readShort();
			MinimapScreen.levelValues = new int[maxI];
			for (int i = 0; i < MinimapScreen.levelValues.length; i++) {
				MinimapScreen.levelValues[i] = in.readInt();
			}

			maxI = in.readShort();
			TileMap.specialItemIds = new short[maxI];
			for (int i = 0; i < TileMap.specialItemIds.length; i++) {
				TileMap.specialItemIds[i] = in.readShort();
			}

			maxI = in.readShort();
			TileMap.triggerItemIds = new short[maxI];
			for (int i = 0; i < TileMap.triggerItemIds.length; i++) {
				TileMap.triggerItemIds[i] = in.readShort();
			}

			// The unit-name table has its own try. If it is absent or cut short, the four earlier
			// tables stay in place and entry 14 is still marked.
			try {
				byte maxI2 = in.readByte();
				DefenseScreen.unitNames = new String[maxI2];
				for (int i = 0; i < DefenseScreen.unitNames.length; i++) {
					// Each name arrives as an int and is stored as its decimal text, so 1205
					// becomes "1205".
					DefenseScreen.unitNames[i] = new StringBuffer().append(in.readInt()).toString();
				}
			} catch (Exception e) {
				// missing unit names are not fatal
			}

			// Reached only when the four main tables were read without error. If any of them
			// failed, entry 14 stays false and updateLoadProgress requests it again.
			MessageSender.getInstance().checklist[(byte) 14] = true;

			// The server version is logged only when the caller passes loaded as true.
			if (loaded) {
				Logger.log(serverVersion, "verdatamisc");
			}

		} catch (Exception e) {
			// Errors are printed and not rethrown, so a partial read leaves whichever tables were
			// already replaced.
			e.printStackTrace();
		}
	}


{
		// Fifteen flags, all false at construction, indexed by data code 0 through 14.
		checklist = new boolean[15];
	}

	public MessageSender() {
		new ObjectList();
	}
	
	/**
	 * Creates the shared instance on first use. After clears() sets it to null, the next call
	 * builds a fresh one with an all-false checklist.
	 */
	public static MessageSender getInstance() {
		if (instance == null) {
			instance = new MessageSender();
		}
		return instance;
	}
	
	/**
	 * Meant to be called repeatedly. The resend step fires only on frames whose counter is a
	 * multiple of 1000, including frame 0.
	 */
	public final void updateLoadProgress() {
		if (GameCanvas.frameCounter % 1000 == 0) {
			for (byte i = 0; i < this.checklist.length; i++) {
				if (!this.checklist[i]) {
					// sendCode marks codes 0 and 1 directly, so the first pass clears them without
					// sending any request.
					getInstance().sendCode(i);
				}
			}
		}
		// j counts the entries still missing.
		int j = 0;
		for (byte i2 = 0; i2 < this.checklist.length; i2++) {
			if (!this.checklist[i2]) {
				j++;
			}
		}
		// Progress is the share of received entries as a whole percentage, rounded down. With 15
		// entries and 3 missing, (12 * 100) / 15 = 80; with 1 missing, 1400 / 15 = 93. The j == 0
		// branch gives 100, which is also what the formula gives.
		if (j == 0) {
			BattleScreen.spawnTarget = 100;
		} else {
			BattleScreen.spawnTarget = ((this.checklist.length - j) * 100) / getInstance().checklist.length;
		}
	}
	
	/**
	 * Login layout, in order: protocol version byte, a zero byte, a zero int, then user name,
	 * password and client version as UTF strings.
	 */
	public final void sendLogin() {
		startPacket((byte) -116);
		try {
			currentMessage.getOutput().writeByte(Canvas2.protocolVersion);
			currentMessage.getOutput().writeByte(0);
			currentMessage.getOutput().writeInt(0);
			currentMessage.getOutput().writeUTF(GameCanvas.userName);
			currentMessage.getOutput().writeUTF(GameCanvas.password);
			currentMessage.getOutput().writeUTF(GameMidlet.clientVersion);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * kind 0 selects command -122 and every other kind selects command 0. Both carry the same two
	 * strings.
	 */
	public final void sendTextPairByKind(byte kind, String text, String value) {
		if (kind == 0) {
			startPacket((byte) -122);
		} else {
			startPacket((byte) 0);
		}
		try {
			currentMessage.getOutput().writeUTF(text);
			currentMessage.getOutput().writeUTF(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendTextPair(String text, String value) {
		startPacket((byte) 6);
		try {
			currentMessage.getOutput().writeUTF(text);
			currentMessage.getOutput().writeUTF(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Command -126 is shared with sendAwayReset. A leading 0 here is followed by the text and the
	 * value, while the leading 1 there carries nothing more.
	 */
	public final void away(String text, byte value) {
		startPacket((byte) -126);
		try {
			currentMessage.getOutput().writeByte(0);
			currentMessage.getOutput().writeUTF(text);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendAwayReset() {
		startPacket((byte) -126);
		try {
			currentMessage.getOutput().writeByte(1);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Uses create rather than startPacket. The body is two shorts followed by one byte.
	 */
	public final void sendPoint(short x, short y, byte value) {
		try {
			currentMessage = create((byte) 3);
			currentMessage.getOutput().writeShort(x);
			currentMessage.getOutput().writeShort(y);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendLink() {
		try {
			currentMessage = create((byte) 5);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * sendOptionValue and sendOptionText share command -119 and differ only in the field after the
	 * leading byte: a short here, a UTF string there.
	 */
	public final void sendOptionValue(byte kind, short value) {
		startPacket((byte) -119);
		try {
			currentMessage.getOutput().writeByte(kind);
			currentMessage.getOutput().writeShort(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendOptionText(byte code, String text) {
		startPacket((byte) -119);
		try {
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeUTF(text);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendHits(short select, ObjectList items) {
		try {
			// The entry count is the list size cut to a byte, and the loop writes exactly that
			// many target-type and target-id pairs. Lists of up to 127 items therefore match the
			// header; a longer list gives a negative count and writes no pairs.
			byte count = (byte) items.size();
			currentMessage = create((byte) 6);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeByte(count);
			for (int i = 0; i < count; i++) {
				Hit hit = (Hit) items.get(i);
				currentMessage.getOutput().writeByte(hit.targetType);
				currentMessage.getOutput().writeInt(hit.targetId);
			}
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSelection(byte code) {
		try {
			currentMessage = create((byte) 23);
			currentMessage.getOutput().writeByte(code);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * buffered 1 selects command 29 and any other value selects command 2. Sub-code 2 starts this
	 * layout; the drop methods below use sub-code 3 on the same two commands.
	 */
	public final void sendItemOrder(byte buffered, byte action, short extra) {
		try {
			if (buffered == 1) {
				currentMessage = createBuffered((byte) 29);
			} else {
				currentMessage = createBuffered((byte) 2);
			}
			currentMessage.getOutput().writeByte((byte) 2);
			byte orderCode = InventoryItem.decodeType(action);
			currentMessage.getOutput().writeByte(orderCode);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Command 4 layout shared by the three slot methods, in order: the code; a flag byte (0 for
	 * request and value, 1 for item); a kind byte (2 for request, 1 for value, or the decoded type
	 * for an item); the extra short; and a trailing int for value and item.
	 */
	public final void sendSlotRequest(byte code, short extra) {
		try {
			currentMessage = createBuffered((byte) 4);
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte((byte) 2);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSlotValue(byte code, short extra, int value) {
		try {
			currentMessage = createBuffered((byte) 4);
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte((byte) 1);
			currentMessage.getOutput().writeShort(extra);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSlotItem(byte code, byte action, short extra, int value) {
		try {
			currentMessage = createBuffered((byte) 4);
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeByte((byte) 1);
			byte orderCode = InventoryItem.decodeType(action);
			currentMessage.getOutput().writeByte(orderCode);
			currentMessage.getOutput().writeShort(extra);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Under sub-code 3 the next byte picks the form. 0 is followed by a kind byte and the extra
	 * short (the decoded type here, constant 1 in sendSlotDrop), 1 by a value byte, and 2 by an
	 * option byte. sendDropValue and sendDropOption always use command 2.
	 */
	public final void sendItemDrop(byte action, byte target, short extra) {
		try {
			if (action == 1) {
				currentMessage = createBuffered((byte) 29);
			} else {
				currentMessage = createBuffered((byte) 2);
			}
			currentMessage.getOutput().writeByte((byte) 3);
			currentMessage.getOutput().writeByte((byte) 0);
			byte orderCode = InventoryItem.decodeType(target);
			currentMessage.getOutput().writeByte(orderCode);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSlotDrop(byte action, short extra) {
		try {
			if (action == 1) {
				currentMessage = createBuffered((byte) 29);
			} else {
				currentMessage = createBuffered((byte) 2);
			}
			currentMessage.getOutput().writeByte((byte) 3);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte((byte) 1);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendDropValue(byte value) {
		try {
			currentMessage = createBuffered((byte) 2);
			currentMessage.getOutput().writeByte((byte) 3);
			currentMessage.getOutput().writeByte((byte) 1);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendDropOption(byte value) {
		try {
			currentMessage = createBuffered((byte) 2);
			currentMessage.getOutput().writeByte((byte) 3);
			currentMessage.getOutput().writeByte((byte) 2);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendAmount(short select, int value) {
		try {
			currentMessage = createBuffered((byte) 21);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * The fields go out as y, then select, then x, which is not the parameter order.
	 */
	public final void sendGridCell(short select, byte x, byte y) {
		try {
			currentMessage = createBuffered((byte) 20);
			currentMessage.getOutput().writeByte(y);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeByte(x);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Text that BattleScreen2.enableAdminCheats accepts is not written as a chat message.
	 */
	public final void sendChat(String text, byte value, String extra, int select) {
		try {
			if (!BattleScreen2.enableAdminCheats(text)) {
				currentMessage = create((byte) 7);
				currentMessage.getOutput().writeUTF(text);
				currentMessage.getOutput().writeByte(value);
				// Only value 3 carries the extra text. It also updates or creates the page record
				// keyed by select, and the record is added to Config.statusList only when it was newly
				// created.
				if (value == 3) {
					currentMessage.getOutput().writeUTF(extra);
					int select2 = select;
					int mobId = Effects.player.mobId;
					String name = Effects.player.displayName;
					byte mode = Config.lastMode;
					// elapsed is the current frame time minus the start time. buildLines receives
					// it together with the record's existing lines, and its result replaces those
					// lines.
					long elapsed = GameCanvas.frameTimeMillis - GameCanvas.startMillis;
					PageRecord pageEntry = Config.findPage(select2);
					boolean newRecord = false;
					if (pageEntry == null) {
						pageEntry = new PageRecord(select2);
						newRecord = true;
					}
					pageEntry.name = extra;
					pageEntry.lines = Payload.buildLines(mobId, name, text, mode, elapsed, ListMenu.innerWidth, pageEntry.lines);
					if (newRecord) {
						Config.statusList.add(pageEntry);
					}
					// Right after the record changes, the current screen is ticked with value 3,
					// but only when a screen exists.
					if (GameCanvas.currentScreen != null) {
						GameCanvas.currentScreen.onTick(3);
					}
				}
			}
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * The three command-11 methods write the same select and x shorts and differ only in the
	 * trailing field: none, a byte, or an int.
	 */
	public final void sendPair(short select, short x) {
		try {
			currentMessage = createBuffered((byte) 11);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeShort(x);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendPairWithByte(short select, short x, byte extra) {
		try {
			currentMessage = createBuffered((byte) 11);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeShort(x);
			currentMessage.getOutput().writeByte(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendPairWithInt(short select, short x, int value) {
		try {
			currentMessage = createBuffered((byte) 11);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeShort(x);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void campaignLevel() {
		startPacket((byte) -10);
		send();
	}
	
	public final void sendCode(byte code) {
		// codes 0 and 1 need no request and are marked as loaded directly
		if (code == 1 || code == 0) {
			MessageSender.getInstance().checklist[code] = true;
			return;
		}
		// Every other code is requested with command -11 followed by the code byte. Its checklist
		// entry is set only when the data arrives, as loadData does for 14.
		startPacket((byte) -11);
		try {
			currentMessage.getOutput().writeByte(code);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Uses the command -11 request path with sub-code 3. Levels of 1 or less are sent as 1, so 0
	 * or -2 become 1, while 3 stays 3.
	 */
	public final void difficultySend(byte level) {
		startPacket((byte) -11);
		try {
			currentMessage.getOutput().writeByte((byte) 3);
			if (level <= 1) {
				currentMessage.getOutput().writeByte((byte) 1);
			} else {
				currentMessage.getOutput().writeByte(level);
			}
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Same command -11 as sendCode, here with sub-code 20 followed by the select short.
	 */
	public final void sendCodeValue(short select) {
		startPacket((byte) -11);
		try {
			currentMessage.getOutput().writeByte((byte) 20);
			currentMessage.getOutput().writeShort(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void progressEntrySend(short select) {
		try {
			currentMessage = create((byte) 12);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeShort(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendEntry(byte code, short extra) {
		try {
			currentMessage = createBuffered((byte) 8);
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendEntryUpdate(byte code, short extra) {
		try {
			currentMessage = createBuffered((byte) 17);
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Command 25 from create carries 0 and a value byte. The createBuffered variants below write 0
	 * and then a sub-code: 0 for an int plus a short, 1 or 2 for a single short.
	 */
	public final void sendQuery(byte value) {
		try {
			currentMessage = create((byte) 25);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendId(int select) {
		startPacket((byte) -12);
		try {
			currentMessage.getOutput().writeInt(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendQueryItem(int select, short x) {
		try {
			currentMessage = createBuffered((byte) 25);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeInt(select);
			currentMessage.getOutput().writeShort(x);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendQueryShort(short select) {
		try {
			currentMessage = createBuffered((byte) 25);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte((byte) 1);
			currentMessage.getOutput().writeShort(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendQueryRemove(short select) {
		try {
			currentMessage = createBuffered((byte) 25);
			currentMessage.getOutput().writeByte((byte) 0);
			currentMessage.getOutput().writeByte((byte) 2);
			currentMessage.getOutput().writeShort(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendChoice(short select, byte value) {
		try {
			currentMessage = createBuffered((byte) 13);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * The parameter count goes out as one byte ahead of the strings. A null array throws on its
	 * length after the select short is written, and the exception is swallowed.
	 */
	public final void sendParams(short select, String[] params) {
		startPacket((byte) -117);
		try {
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeByte(params.length);
			for (int i = 0; i < params.length; i++) {
				currentMessage.getOutput().writeUTF(params[i]);
			}
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendCodeAndValue(int code, int value) {
		try {
			currentMessage = create((byte) 28);
			currentMessage.getOutput().writeByte(code);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendRefresh() {
		try {
			currentMessage = create((byte) 30);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendPick(short select, byte value) {
		startPacket((byte) -9);
		try {
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMode(byte code) {
		try {
			currentMessage = createBuffered((byte) 14);
			currentMessage.getOutput().writeByte(code);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * The same empty command 30 as sendRefresh, but built with createBuffered instead of create.
	 */
	public final void sendBufferedRefresh() {
		try {
			currentMessage = createBuffered((byte) 30);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendRange(short select, short x) {
		try {
			currentMessage = createBuffered((byte) 31);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeShort(x);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendNumber(int value) {
		try {
			currentMessage = createBuffered((byte) 33);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Command 34 is shared by the market methods, and the first byte is the sub-code.
	 * sendMarketOffer uses 1, sendMarketCancel 2, sendMarketItem 3, sendMarketSearch 4,
	 * sendMarketList 5, fansub 6, sendMarketPrice 7, sendMarketClose 8 and sendMarketTrade 9, each
	 * followed by its own fields.
	 */
	public final void sendMarketItem(byte value, short select) {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 3);
			byte orderCode = InventoryItem.decodeType(value);
			currentMessage.getOutput().writeByte(orderCode);
			currentMessage.getOutput().writeShort(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketSearch(String select) {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 4);
			currentMessage.getOutput().writeUTF(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketList() {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 5);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void fansub() {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 6);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketOffer(int code, byte action, short extra) {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 1);
			currentMessage.getOutput().writeInt(code);
			byte orderCode = InventoryItem.decodeType(action);
			currentMessage.getOutput().writeByte(orderCode);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketPrice(short select, int x) {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 7);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeInt(x);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketTrade(short select, short x, int value) {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 9);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeShort(x);
			currentMessage.getOutput().writeInt(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketCancel(int select) {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 2);
			currentMessage.getOutput().writeInt(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendMarketClose() {
		try {
			currentMessage = createBuffered((byte) 34);
			currentMessage.getOutput().writeByte((byte) 8);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Only the low eight bits of select are written, so 300 goes out as 44. Action 2 leaves out
	 * the int value, and subAction -1 means no trailing byte.
	 */
	public final void sendAction(byte action, int select, int value, byte subAction) {
		try {
			currentMessage = createBuffered((byte) 32);
			currentMessage.getOutput().writeByte(action);
			currentMessage.getOutput().writeByte((byte) select);
			if (action != 2) {
				currentMessage.getOutput().writeInt(value);
			}
			if (subAction != -1) {
				currentMessage.getOutput().writeByte(subAction);
			}
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Each code fixes its own layout after the code byte. 17 and 21 add the text; 22 adds value
	 * and, only when value is 0, select; 14 adds select then value; 26 and 0 add select; 1 and 2
	 * add value then select. Any other code sends the code byte alone.
	 */
	public final void sendCommand(byte code, String text, int select, byte value) {
		try {
			currentMessage = createBuffered((byte) 28);
			currentMessage.getOutput().writeByte(code);
			if (code == 17 || code == 21) {
				currentMessage.getOutput().writeUTF(text);
			}
			if (code == 22) {
				currentMessage.getOutput().writeByte(value);
				if (value == 0) {
					currentMessage.getOutput().writeInt(select);
				}
			}
			if (code == 14) {
				currentMessage.getOutput().writeInt(select);
				currentMessage.getOutput().writeByte(value);
			}
			if (code == 26 || code == 0) {
				currentMessage.getOutput().writeInt(select);
			}
			if (code == 1 || code == 2) {
				currentMessage.getOutput().writeByte(value);
				currentMessage.getOutput().writeInt(select);
			}
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendButton(byte button, int selection) {
		try {
			currentMessage = NetMessage.create((byte) 2);
			currentMessage.getOutput().writeByte(button);
			currentMessage.getOutput().writeInt(selection);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * select is cut to a short, so values outside -32768 to 32767 wrap; for example, 70000 becomes
	 * 4464.
	 */
	public final void sendShortId(int select) {
		try {
			currentMessage = NetMessage.create((byte) 34);
			currentMessage.getOutput().writeShort((short) select);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Shares buffered command 32 with sendAction but always writes exactly two bytes.
	 */
	public final void sendButtonPair(byte button, byte selection) {
		try {
			currentMessage = createBuffered((byte) 32);
			currentMessage.getOutput().writeByte(button);
			currentMessage.getOutput().writeByte(selection);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendItemCode(byte code, byte value, short extra) {
		try {
			currentMessage = createBuffered((byte) 36);
			currentMessage.getOutput().writeByte(code);
			byte orderCode = InventoryItem.decodeType(value);
			currentMessage.getOutput().writeByte(orderCode);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void questListSend(byte select, short extra) {
		startPacket((byte) 7);
		try {
			currentMessage.getOutput().writeByte(select);
			currentMessage.getOutput().writeShort(extra);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSetting(short select, byte value) {
		startPacket((byte) -120);
		try {
			currentMessage.getOutput().writeByte((byte) 6);
			currentMessage.getOutput().writeShort(select);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendToggle(byte code, byte extra) {
		try {
			currentMessage = create((byte) 35);
			currentMessage.getOutput().writeByte(code);
			// The extra byte is written only when code differs from EventCodes.lastKind.
			if (code != EventCodes.lastKind) {
				currentMessage.getOutput().writeByte(extra);
			}
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSeven(String text, String rank, String intel, String atk, String def, String crit, String hp) {
		startPacket((byte) -118);
		try {
			currentMessage.getOutput().writeUTF(text);
			currentMessage.getOutput().writeUTF(rank);
			currentMessage.getOutput().writeUTF(intel);
			currentMessage.getOutput().writeUTF(atk);
			currentMessage.getOutput().writeUTF(def);
			currentMessage.getOutput().writeUTF(crit);
			currentMessage.getOutput().writeUTF(hp);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendFlag(byte value) {
		try {
			// Built with create, whereas sendItemCode builds command 36 with createBuffered and
			// writes three fields.
			currentMessage = create((byte) 36);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * The selection int follows only for codes 23 and 24. sendEventJoin instead uses create for
	 * command 37 with the fixed code 1.
	 */
	public final void sendEventAction(byte code, int selection) {
		try {
			currentMessage = createBuffered((byte) 37);
			currentMessage.getOutput().writeByte(code);
			if (code == 23 || code == 24) {
				currentMessage.getOutput().writeInt(selection);
			}
		} catch (Exception e) {
		}
		send();
	}
		
	public final void sendEventJoin() {
		try {
			currentMessage = create((byte) 37);
			currentMessage.getOutput().writeByte((byte) 1);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void zone() {
		try {
			currentMessage = createBuffered((byte) 41);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendLevel(short select) {
		try {
			currentMessage = createBuffered((byte) 40);
			currentMessage.getOutput().writeByte(Payload.KIND_HEADER);
			currentMessage.getOutput().writeShort(select);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendState(byte value) {
		startPacket((byte) -112);
		try {
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Code 0 writes the list size and then an id and serial pair for each non-null item. Code 1
	 * sends only the first item's pair and skips it when that item is null. Any other code sends
	 * the code byte alone.
	 */
	public final void sendItems(byte code, ObjectList list) {
		startPacket((byte) -111);
		try {
			currentMessage.getOutput().writeByte(code);
			if (code == 0) {
				currentMessage.getOutput().writeByte(list.size());
				for (int i = 0; i < list.size(); i++) {
					InventoryItem sentState = (InventoryItem) list.get(i);
					if (sentState != null) {
						currentMessage.getOutput().writeShort(sentState.itemId);
						currentMessage.getOutput().writeShort(sentState.serial);
					}
				}
			} else if (code == 1) {
				InventoryItem sentState2 = (InventoryItem) list.get(0);
				if (sentState2 != null) {
					currentMessage.getOutput().writeShort(sentState2.itemId);
					currentMessage.getOutput().writeShort(sentState2.serial);
				}
			}
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Buffered command 35 with the fixed pair 2 and 4, unlike sendToggle, which uses create and a
	 * code chosen by the caller.
	 */
	public final void sendToggleReset() {
		try {
			currentMessage = createBuffered((byte) 35);
			currentMessage.getOutput().writeByte((byte) 2);
			currentMessage.getOutput().writeByte((byte) 4);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * Sends the device name and then the device info string, both from GameMidlet.
	 */
	public final void sendDeviceInfo() {
		startPacket((byte) 8);
		try {
			currentMessage.getOutput().writeUTF(GameMidlet.deviceName);
			currentMessage.getOutput().writeUTF(GameMidlet.deviceInfo);
		} catch (Exception e) {
		}
		send();
	}
	
	public final void sendSubOption(short value) {
		startPacket((byte) 10);
		try {
			currentMessage.getOutput().writeByte((byte) 1);
			currentMessage.getOutput().writeByte(value);
		} catch (Exception e) {
		}
		send();
	}
	
	/**
	 * dataState starts at -1 from the static initializer, but clears() resets it to 0, so the two
	 * starting points differ.
	 */
	public static byte dataState;
	/**
	 * The thirteen dataVersion fields are only zeroed within this class. serverVersion is also the
	 * value that loadData logs.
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
	public static short serverVersion;
	/**
	 * The shared instance behind getInstance; clears() resets it to null.
	 */
	private static MessageSender instance;
	
	static {
		// Passes 70 to Static.regClass and then sets the initial dataState through cinitclone.
		Static.regClass(70);
		cinitclone();
	}

	public static void cinitclone() {
		dataState = (byte) -1;
	}
	
	/**
	 * Returns every static field to zero and drops the shared instance, so the checklist and load
	 * progress start over on the next getInstance call.
	 */
	public static void clears() {
		MessageSender.dataState = (byte) 0;
		MessageSender.dataVersion1 = (short) 0;
		MessageSender.dataVersion2 = (short) 0;
		MessageSender.dataVersion3 = (short) 0;
		MessageSender.dataVersion4 = (short) 0;
		MessageSender.dataVersion5 = (short) 0;
		MessageSender.dataVersion6 = (short) 0;
		MessageSender.dataVersion7 = (short) 0;
		MessageSender.dataVersion8 = (short) 0;
		MessageSender.dataVersion9 = (short) 0;
		MessageSender.dataVersion10 = (short) 0;
		MessageSender.dataVersion11 = (short) 0;
		MessageSender.dataVersion12 = (short) 0;
		MessageSender.dataVersion13 = (short) 0;
		MessageSender.serverVersion = (short) 0;
		instance = null;
	}
}
