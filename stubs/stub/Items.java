// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The bag and the economy: each player's bag, worn equipment, coins, gems and warehouse (Player), its goods on
 * sale in the player shop and its mail. Answers the client's item requests (opcodes.txt, "Client to server") with
 * STATE_0 / STATE_4 (the bag, the warehouse), INVENTORY_BONUS (the stats), MENU_ACTION (a confirm bar),
 * ITEM_MENU (an NPC's shop), MAP_UPDATE (gem upgrade, gem split), ACTOR_ACTION (player shops), CHAT_LIST and
 * MONSTER_LIST (mail and its gift window).
 * A bag entry is an int[] {item id, count, serial, locked, gems}; an entry of two ints ({item id, count}, as
 * Player makes them) gets its serial the first time the bag is sent.
 */
public final class Items implements Area {

	// Server to client (TickManager).
	static final int INVENTORY_BONUS = 45;
	static final int ITEM_MENU = 48;
	static final int DAMAGE_TEXT = 51;
	static final int MENU_ACTION = 57;
	static final int ACTOR_ACTION = 71;
	static final int STATE_0 = 97;
	static final int STATE_4 = 101;
	static final int CHAT_LIST = 111;
	static final int MONSTER_LIST = 113;
	static final int MAP_UPDATE = 114;
	static final int DATA_ENTRY = 116;

	/** Fields of a bag entry. */
	static final int ID = 0;
	static final int COUNT = 1;
	static final int SERIAL = 2;
	static final int LOCKED = 3;
	static final int GEMS = 4;

	/** Item kinds on the wire (InventoryItem.decodeType): a potion-table item, equipment, a quest item. */
	static final int POTION_KIND = 1;
	static final int EQUIP_KIND = 2;
	static final int QUEST_KIND = 3;

	/** Attribute ids of the attribute table (Tables.attributes): strength, critical, defence. */
	static final int STRENGTH = 0;
	static final int DEFENCE = 2;

	/** Gems taking the gems out of a piece costs (BoardScreen asks "... 2 ngọc?"). */
	static final int GEM_SPLIT_COST = 2;
	/** Places in the bag (PLAYER_DATA tells the client 20). */
	static final int BAG_PLACES = 20;
	/** Sockets of a piece of equipment. */
	static final int SOCKETS = 3;
	/** The NPC shop: its menu id and type (the buy button whose id is the type, BattleMenu). */
	static final int SHOP_MENU = 1;
	static final int SHOP_TYPE = 3;
	/** The shop's goods: item id, price in coins, price in gems. */
	static final int[][] GOODS = { { Tables.POTION, 20, 0 }, { Tables.MANA, 20, 0 }, { Tables.GEM, 0, 5 } };

	/** The NPC who keeps the shop, the warehouse, the gem splitting and one's own shop, and its menu options. */
	static final Npc MERCHANT = new Npc(3, 3, "Lão Tiều", 0, "Ta có hàng tốt.", new String[] { "Cửa hàng", "Kho", "Tách đá", "Ký gửi" }, 9, 18);

	private static final AtomicInteger SERIALS = new AtomicInteger();
	private static final Random RANDOM = new Random();

	/** What each player has on sale (entries with their price in LOCKED's place: {id, count, serial, price, gems}). */
	static final Map<Player, List<int[]>> SHOPS = new ConcurrentHashMap<>();
	/** Coins each player's shop has taken and not handed over yet. */
	static final Map<Player, Integer> EARNED = new ConcurrentHashMap<>();
	/** Each player's mail: gifts not received yet. */
	static final Map<Player, List<Mail>> MAIL = new ConcurrentHashMap<>();
	/** The group of the gift message (a byte on the way back; Social's coin gifts count up from 1). */
	static final int MAIL_GROUP = 120;

	/** A system message bringing a gift. */
	static final class Mail {
		final short group;
		final String text;
		/** {item id, count}; item id -1 is coins. */
		final List<int[]> gifts = new ArrayList<>();

		Mail(int group, String text) {
			this.group = (short) group;
			this.text = text;
		}
	}

	/** What the server last opened on a connection, and what it asked it to confirm. */
	static final class Session {
		/** The merchant's shop is open beside the bag (until another NPC choice or the HUD's tabs). */
		boolean shop;
		/** The mail whose gift window is open. */
		Mail opened;
		/** The confirm bar's question: serial, count, sell (1) or drop (0). */
		int[] pending;
	}

	static final Map<Client, Session> SESSIONS = new ConcurrentHashMap<>();

	static {
		World.MAPS.get(World.START_MAP).npcs.add(MERCHANT);
	}

	static Session session(Client c) {
		return SESSIONS.computeIfAbsent(c, k -> new Session());
	}

	public void left(Client c) {
		SESSIONS.remove(c);
		if (c.player != null && SHOPS.containsKey(c.player)) {
			closeShop(c, c.player);
		}
	}

	public boolean handle(Client c, int op, int request, DataInputStream in) throws IOException {
		Player p = c.player;
		if (p == null) {
			return false;
		}
		in.mark(1 << 16);
		boolean taken = take(c, p, op, request, in);
		if (!taken) {
			in.reset();
		}
		return taken;
	}

	private boolean take(Client c, Player p, int op, int request, DataInputStream in) throws IOException {
		if (op == GameServer.GAME) {
			switch (request) {
				case 2: // sendItemOrder, sendItemDrop, sendSlotDrop, sendDropValue, sendDropOption
				case 29: // the same, from the clan chest
					return bagAction(c, p, in);
				case 4: // sendSlotRequest, sendSlotValue (a count), sendSlotItem (a confirmed action)
					return slotAction(c, p, in);
				case 11: // sendPair, sendPairWithByte: buy an item of a shop
					return buyByPair(c, p, in);
				case 20: // sendGridCell: an NPC's menu choice
					return npcChoice(c, p, in);
				case 28: // sendCommand: the bag's split dialogs, 1 (the quantity form) and 14 (the amount prompt)
					return command(c, p, in);
				case 31: // sendRange: inlay a gem (the gem, the equipment)
					inlay(c, p, in.readShort(), in.readShort());
					return true;
				case 34: // sendMarket*: the player shop
					return market(c, p, in);
				case 36: // sendItemCode: 0 lock, 1 unlock
					lock(c, p, in.readByte(), in.readByte(), in.readShort());
					return true;
				default:
					return false;
			}
		}
		if (op == GameServer.SYSTEM) {
			switch (request) {
				case -111: // sendItems: the items of an upgrade or of a gem split
					return upgradeOrSplit(c, p, in);
				case -112: // sendState: the gift window's buttons
					return giftWindow(c, p, in.readByte());
				case 7: // questListSend: the template of an item the client lacks (0 equipment, 1 the potion table)
					return template(c, in.readByte(), in.readShort());
				case -12: // sendId: another player's shop
					openShopOf(c, in.readInt());
					return true;
				default:
					return false;
			}
		}
		if (op == 23) { // sendSelection: the HUD opens the bag (0) or the info tab (1); it waits for the answer
			int tab = in.readByte();
			if (tab != 0 && tab != 1) {
				return false;
			}
			Session s = session(c);
			s.shop = false; // the HUD's tabs replace the NPC's screen
			sendBag(c);
			sendStats(c);
			int used = ofKind(p.bag, POTION_KIND).size() + ofKind(p.bag, EQUIP_KIND).size() + ofKind(p.bag, QUEST_KIND).size();
			c.sendNote("Hành trang: " + used + "/" + BAG_PLACES);
			return true;
		}
		if (op == 25) { // sendQuery: "Nhận" on a system message bringing items (Social has the coin gifts)
			in.readByte();
			return openMail(c, p, in.readByte());
		}
		return false;
	}

	// ---- what a player sees when it comes into the world

	/** After the login: the bag, the stats, the mail, and the shops open on the map. */
	static void entered(Client c) {
		Player p = c.player;
		sendBag(c);
		sendStats(c);
		MAIL.computeIfAbsent(p, k -> {
			List<Mail> list = new ArrayList<>();
			Mail gift = new Mail(MAIL_GROUP, "Quà tặng của Bụt cho " + p.name);
			gift.gifts.add(new int[] { Tables.GEM, 4 });
			gift.gifts.add(new int[] { Tables.MANA, 3 });
			gift.gifts.add(new int[] { -1, 100 });
			list.add(gift);
			return list;
		});
		sendMail(c, p);
		for (Client other : World.others(c)) {
			if (SHOPS.containsKey(other.player)) {
				sendGoods(c, other.player);
				sign(c, other.player);
			}
		}
		if (SHOPS.containsKey(p)) {
			sendGoods(c, p);
		}
	}

	// ---- the bag on the wire

	static boolean isEquipment(int id) {
		return id == Tables.SWORD;
	}

	static boolean isQuest(int id) {
		return id == Tables.LETTER;
	}

	static boolean isGem(int id) {
		return id == Tables.GEM || id == Tables.GEM2;
	}

	static int kindOf(int id) {
		return isEquipment(id) ? EQUIP_KIND : isQuest(id) ? QUEST_KIND : POTION_KIND;
	}

	static String nameOf(int id) {
		switch (id) {
			case Tables.SWORD: return "Kiếm gỗ";
			case Tables.POTION: return "Bình máu";
			case Tables.GEM: return "Đá khảm";
			case Tables.MANA: return "Bình năng lượng";
			case Tables.GEM2: return "Đá khảm cấp 2";
			case Tables.LETTER: return "Thư của Bụt";
			default: return "#" + id;
		}
	}

	/** What the game pays for one (and a shop asks, GOODS aside). */
	static int priceOf(int id) {
		switch (id) {
			case Tables.SWORD: return 50;
			case Tables.GEM: return 10;
			case Tables.GEM2: return 40;
			case Tables.LETTER: return 0;
			default: return 10;
		}
	}

	/** The strength a gem set in equipment adds. */
	static int gemPower(int id) {
		return id == Tables.GEM2 ? 12 : 5;
	}

	/** The entry with its serial: a {id, count} pair from elsewhere is widened. */
	static int[] full(List<int[]> list, int i) {
		int[] e = list.get(i);
		if (e.length < 5) {
			int[] wide = { e[0], e.length > 1 ? e[1] : 1, SERIALS.incrementAndGet() & 0x7fff, 0, 0 };
			list.set(i, wide);
			e = wide;
		}
		return e;
	}

	static int[] newEntry(int id, int count) {
		return new int[] { id, count, SERIALS.incrementAndGet() & 0x7fff, 0, 0 };
	}

	/** The entry of this kind and serial (the client may narrow the serial to a byte: byteOnly). */
	static int[] find(List<int[]> list, int kind, int serial, boolean byteOnly) {
		for (int i = 0; i < list.size(); i++) {
			int[] e = full(list, i);
			boolean same = byteOnly ? (byte) e[SERIAL] == (byte) serial : e[SERIAL] == serial;
			if (same && (kind < 0 || kindOf(e[ID]) == kind)) {
				return e;
			}
		}
		return null;
	}

	/** Puts count of an item in a list, on a stack of the same item when it stacks. */
	static int[] add(List<int[]> list, int id, int count, int locked, int gems) {
		if (!isEquipment(id)) {
			for (int i = 0; i < list.size(); i++) {
				int[] e = full(list, i);
				if (e[ID] == id && e[LOCKED] == locked) {
					e[COUNT] += count;
					return e;
				}
			}
		}
		int[] e = newEntry(id, count);
		e[LOCKED] = locked;
		e[GEMS] = gems;
		list.add(e);
		return e;
	}

	/** The attributes of an entry: equipment's strength with its gems, a gem's strength. */
	static int[][] bonuses(int[] e) {
		if (isEquipment(e[ID])) {
			return new int[][] { { STRENGTH, 10 + gemsPower(e) }, { DEFENCE, 2 } };
		}
		if (isGem(e[ID])) {
			return new int[][] { { STRENGTH, gemPower(e[ID]) } };
		}
		return new int[0][];
	}

	/** The strength of the gems set in a piece of equipment: GEMS counts them, the upgraded ones above 100. */
	static int gemsPower(int[] e) {
		return e[GEMS] % 100 * gemPower(Tables.GEM) + e[GEMS] / 100 * gemPower(Tables.GEM2);
	}

	static int gemCount(int[] e) {
		return e[GEMS] % 100 + e[GEMS] / 100;
	}

	static void writeBonuses(DataOutputStream out, int[] e) throws IOException {
		int[][] b = bonuses(e);
		out.writeByte(b.length);
		for (int[] one : b) {
			out.writeByte(one[0]);
			out.writeShort(one[1]);
		}
	}

	/** A potion-table item as ItemEvents.readItem reads it (not active; subject 3 has no tradable byte). */
	static void writePotion(DataOutputStream out, int[] e, boolean last, boolean tradableByte, int price) throws IOException {
		out.writeShort(e[SERIAL]);
		out.writeShort(e[ID]);
		out.writeShort(e[COUNT]);
		if (tradableByte) {
			out.writeByte(e[LOCKED]); // 0: tradable (the client's hidden)
		}
		writeBonuses(out, e);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(price);
		if (last) {
			out.writeByte(0);
		}
		out.writeUTF("");
	}

	/** Equipment as MapEvents.readUnitData(packet, false, false, true) reads it. */
	static void writeEquip(DataOutputStream out, int[] e, int price) throws IOException {
		out.writeShort(e[SERIAL]);
		out.writeShort(e[ID]);
		writeBonuses(out, e);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeInt(price);
		out.writeByte(gemCount(e)); // gems set (InventoryItem.experience)
		out.writeByte(SOCKETS);
		out.writeByte(e[LOCKED]);
		out.writeUTF("");
	}

	/** A worn piece as ItemEvents.readCharacter reads it; a missing one is an id of -1. */
	static void writeWorn(DataOutputStream out, int[] e) throws IOException {
		if (e == null) {
			out.writeShort(-1);
			return;
		}
		out.writeShort(e[ID]);
		writeBonuses(out, e);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(0);
		out.writeByte(gemCount(e));
		out.writeByte(SOCKETS);
		out.writeByte(e[LOCKED]);
		out.writeUTF("");
	}

	static void writeQuest(DataOutputStream out, int[] e) throws IOException {
		out.writeShort(e[SERIAL]);
		out.writeShort(e[ID]);
		out.writeShort(e[COUNT]);
	}

	static List<int[]> ofKind(List<int[]> list, int kind) {
		List<int[]> some = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			int[] e = full(list, i);
			if (kindOf(e[ID]) == kind && e[COUNT] > 0) {
				some.add(e);
			}
		}
		return some;
	}

	/** The whole bag (STATE_0, p1 0, subject 0): coins, gems, the worn pieces, the bag, no fashion set. */
	static void sendBag(Client c) {
		Player p = c.player;
		p.bag.removeIf(e -> e.length > 1 && e[1] <= 0);
		List<int[]> potions = ofKind(p.bag, POTION_KIND);
		List<int[]> equipment = ofKind(p.bag, EQUIP_KIND);
		List<int[]> quest = ofKind(p.bag, QUEST_KIND);
		c.send(STATE_0, out -> {
			out.writeByte(0);
			out.writeInt(p.coins);
			out.writeInt(p.gems);
			out.writeInt(0);
			out.writeByte(p.worn.length);
			for (int[] e : p.worn) {
				writeWorn(out, e);
			}
			out.writeShort(potions.size());
			for (int[] e : potions) {
				writePotion(out, e, false, true, priceOf(e[ID]));
			}
			out.writeShort(equipment.size());
			for (int[] e : equipment) {
				writeEquip(out, e, priceOf(e[ID]));
			}
			out.writeShort(quest.size());
			for (int[] e : quest) {
				writeQuest(out, e);
			}
			out.writeByte(0);
		});
	}

	/** The warehouse (STATE_4, p1 0): the client opens it as a tab beside the clan chest. */
	static void sendWarehouse(Client c) {
		Player p = c.player;
		p.warehouse.removeIf(e -> e.length > 1 && e[1] <= 0);
		List<int[]> potions = ofKind(p.warehouse, POTION_KIND);
		List<int[]> equipment = ofKind(p.warehouse, EQUIP_KIND);
		Session s = session(c);
		s.shop = false;
		c.send(STATE_4, out -> {
			out.writeByte(0);
			out.writeInt(p.coins);
			out.writeInt(p.gems);
			out.writeShort(potions.size());
			for (int[] e : potions) {
				writePotion(out, e, false, true, priceOf(e[ID]));
			}
			out.writeShort(equipment.size());
			for (int[] e : equipment) {
				writeEquip(out, e, priceOf(e[ID]));
			}
		});
	}

	/** One warehouse entry changed (STATE_4 p1 1) or gone (p1 2). */
	static void sendWarehouseEntry(Client c, int[] e) {
		int kind = kindOf(e[ID]);
		c.send(STATE_4, out -> {
			if (e[COUNT] <= 0) {
				out.writeByte(2);
				out.writeByte(kind);
				out.writeShort(e[SERIAL]);
				out.writeByte(0);
				return;
			}
			out.writeByte(1);
			out.writeByte(kind);
			if (kind == POTION_KIND) {
				writePotion(out, e, true, true, priceOf(e[ID]));
			} else {
				writeEquip(out, e, priceOf(e[ID]));
			}
		});
	}

	/** The stats the info tab lists (INVENTORY_BONUS): the level's, and what the worn pieces add. */
	static void sendStats(Client c) {
		Player p = c.player;
		int[] stats = { 5 + 2 * p.level, 1, 3 + p.level };
		for (int[] e : p.worn) {
			if (e != null) {
				for (int[] b : bonuses(e)) {
					stats[b[0]] += b[1];
				}
			}
		}
		c.send(INVENTORY_BONUS, out -> {
			out.writeByte(stats.length);
			for (int i = 0; i < stats.length; i++) {
				out.writeByte(i);
				out.writeShort(stats[i]);
				out.writeShort(0);
				out.writeShort(0);
			}
		});
	}

	/** DATA_ENTRY: the whole equipment table (EquipItem.load), or one row of the potion table (Potion.loadOne). */
	private boolean template(Client c, int table, int id) {
		if (table == 0) {
			c.send(DATA_ENTRY, Login.block(0, Tables.table(0)));
			return true;
		}
		if (table != 1 || isEquipment(id) || isQuest(id) || nameOf(id).startsWith("#")) {
			return false;
		}
		c.send(DATA_ENTRY, out -> {
			out.writeByte(1);
			switch (id) {
				case Tables.POTION: Tables.potion(out, id, nameOf(id), "Hồi 50 HP", "Dùng khi bị thương", 1, 1, 0); break;
				case Tables.GEM: Tables.potion(out, id, nameOf(id), "Tăng sức mạnh", "Khảm vào trang bị", 2, 14, 0); break;
				case Tables.MANA: Tables.potion(out, id, nameOf(id), "Hồi 30 MP", "Dùng khi hết năng lượng", 3, 2, 0); break;
				default: Tables.potion(out, id, nameOf(id), "Tăng sức mạnh nhiều", "Khảm vào trang bị", 4, 14, 0); break;
			}
		});
		return true;
	}

	// ---- use, wear, take off

	/**
	 * GAME 2: 2 wear (kind, serial); 3 0 use (kind, serial), or sell it beside the shop; 3 1 / 3 2 take off the worn
	 * piece (its slot).
	 */
	private boolean bagAction(Client c, Player p, DataInputStream in) throws IOException {
		int what = in.readByte();
		if (what == 2) {
			in.readByte();
			wear(c, p, in.readShort());
			return true;
		}
		if (what != 3) {
			return false;
		}
		int sub = in.readByte();
		if (sub == 0) {
			int kind = in.readByte();
			int serial = in.readShort();
			int[] e = find(p.bag, kind, serial, false);
			if (session(c).shop && e != null) {
				offer(c, e, e[COUNT], true); // the bag beside the shop (layout 2): its button sells
			} else if (kind == EQUIP_KIND) {
				wear(c, p, serial);
			} else {
				use(c, p, serial);
			}
		} else {
			takeOff(c, p, in.readByte());
		}
		return true;
	}

	/** Drinks a potion: hp or mp up (DAMAGE_TEXT shows it and sets it), one fewer in the bag. */
	static void use(Client c, Player p, int serial) {
		int[] e = find(p.bag, POTION_KIND, serial, false);
		if (e == null || e[COUNT] <= 0) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		boolean hp = e[ID] == Tables.POTION;
		if (!hp && e[ID] != Tables.MANA) {
			c.sendNote(nameOf(e[ID]) + ": không dùng được.");
			return;
		}
		e[COUNT]--;
		int gain;
		int now;
		if (hp) {
			now = Math.min(p.maxHp, p.hp + 50);
			gain = now - p.hp;
			p.hp = now;
		} else {
			now = Math.min(p.maxMp, p.mp + 30);
			gain = now - p.mp;
			p.mp = now;
		}
		int kind = hp ? 0 : 1;
		c.send(DAMAGE_TEXT, out -> {
			out.writeByte(kind);
			out.writeInt(gain);
			out.writeInt(now);
			out.writeInt(p.id);
			out.writeByte(World.PLAYER);
		});
		if (e[COUNT] > 0) {
			sendBag(c);
		} else { // the stack is used up: its removal (STATE_0 p1 2), which also empties the HUD's slot
			p.bag.remove(e);
			c.send(STATE_0, out -> {
				out.writeByte(2);
				out.writeByte(POTION_KIND);
				out.writeShort(e[SERIAL]);
				out.writeByte(0);
			});
		}
		GameServer.log(c + ": used " + nameOf(e[ID]) + ", " + (hp ? "hp " : "mp ") + now + ", " + e[COUNT] + " left");
	}

	/** Wears a piece from the bag in its slot (the table's kind); what was there goes back to the bag. */
	static void wear(Client c, Player p, int serial) {
		int[] e = find(p.bag, EQUIP_KIND, serial, false);
		if (e == null) {
			c.sendNote("Không có trang bị này.");
			return;
		}
		int slot = 0; // the sword's kind in the item table (Tables.items)
		p.bag.remove(e);
		if (p.worn[slot] != null) {
			p.bag.add(p.worn[slot]);
		}
		p.worn[slot] = e;
		sendBag(c);
		sendStats(c);
		c.sendNote("Mặc " + nameOf(e[ID]));
		GameServer.log(c + ": wears " + nameOf(e[ID]));
	}

	static void takeOff(Client c, Player p, int slot) {
		if (slot < 0 || slot >= p.worn.length || p.worn[slot] == null) {
			c.sendNote("Không có trang bị này.");
			return;
		}
		int[] e = p.worn[slot];
		p.worn[slot] = null;
		p.bag.add(e);
		sendBag(c);
		sendStats(c);
		c.sendNote("Tháo " + nameOf(e[ID]));
		GameServer.log(c + ": takes off " + nameOf(e[ID]));
	}

	// ---- drop, sell, split, the warehouse, the NPC shop

	/**
	 * GAME 4: code (the list: 0 the bag, 4 the warehouse, a shop's type), then 0 with a kind and serial (and a
	 * count for a stack): drop it (the bag, asked first) or take it out (the warehouse); or 1 with a kind, serial
	 * and value: what a confirm bar agreed to.
	 */
	private boolean slotAction(Client c, Player p, DataInputStream in) throws IOException {
		int code = in.readByte();
		int confirmed = in.readByte();
		int kind = in.readByte();
		int serial = in.readShort();
		if (confirmed == 0) {
			int count = kind == POTION_KIND ? in.readInt() : -1;
			if (code == 4) {
				takeOut(c, p, serial, count);
			} else if (code == 0) {
				fromBag(c, p, serial, count);
			} else {
				return false;
			}
			return true;
		}
		if (code == 0) {
			confirm(c, p, kind, serial);
		} else {
			return false;
		}
		return true;
	}

	/** count of a bag entry (-1: a piece, or all of a stack of one). */
	private static int countOf(int[] e, int count) {
		return count <= 0 || count > e[COUNT] ? e[COUNT] : count;
	}

	/** The bag's "Vứt bỏ" button (layout 0): asks to drop count of an item (MENU_ACTION, a confirm bar). */
	private void fromBag(Client c, Player p, int serial, int count) {
		int[] e = find(p.bag, -1, serial, false);
		if (e == null) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		offer(c, e, countOf(e, count), false);
	}

	/** Asks the client to confirm a sale or a drop of n of a bag entry; the answer comes as GAME 4 (0, 1, ...). */
	private static void offer(Client c, int[] e, int n, boolean sell) {
		if (sell && e[LOCKED] != 0) {
			c.sendNote(nameOf(e[ID]) + " đã khóa.");
			return;
		}
		session(c).pending = new int[] { e[SERIAL], n, sell ? 1 : 0 };
		int kind = kindOf(e[ID]);
		int price = n * priceOf(e[ID]);
		String text = sell ? "Bán " + n + " " + nameOf(e[ID]) + " giá " + price + " xu?" : "Vứt bỏ " + n + " " + nameOf(e[ID]) + "?";
		c.send(MENU_ACTION, out -> {
			out.writeByte(0);
			out.writeByte(kind);
			out.writeShort(e[SERIAL]);
			if (kind == POTION_KIND) {
				out.writeInt(price);
			}
			out.writeUTF(text);
		});
	}

	/** n of a bag entry go into the warehouse. */
	private static void putIn(Client c, Player p, int[] e, int n) {
		if (e[LOCKED] != 0) {
			c.sendNote(nameOf(e[ID]) + " đã khóa.");
			return;
		}
		n = countOf(e, n);
		e[COUNT] -= n;
		int[] kept = add(p.warehouse, e[ID], n, e[LOCKED], e[GEMS]);
		if (isEquipment(e[ID])) {
			kept[SERIAL] = e[SERIAL];
		}
		sendBag(c);
		sendWarehouseEntry(c, kept);
		c.sendNote("Cất " + n + " " + nameOf(e[ID]) + " vào kho");
		GameServer.log(c + ": put " + n + " " + nameOf(e[ID]) + " in the warehouse");
	}

	/** The confirm bar's agree: the sale or the drop it asked about. */
	private void confirm(Client c, Player p, int kind, int serial) {
		Session s = session(c);
		int[] asked = s.pending;
		s.pending = null;
		int[] e = find(p.bag, kind, serial, false);
		if (asked == null || e == null || asked[0] != serial) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		int n = Math.min(asked[1], e[COUNT]);
		e[COUNT] -= n;
		if (asked[2] == 1) {
			p.coins += n * priceOf(e[ID]);
			c.sendNote("Bán " + n + " " + nameOf(e[ID]) + " được " + n * priceOf(e[ID]) + " xu");
		} else {
			c.sendNote("Vứt bỏ " + n + " " + nameOf(e[ID]));
		}
		sendBag(c);
		GameServer.log(c + ": " + (asked[2] == 1 ? "sold " : "dropped ") + n + " " + nameOf(e[ID]) + ", coins " + p.coins);
	}

	/** Takes count of a warehouse entry (all of it: -1) back to the bag. */
	private void takeOut(Client c, Player p, int serial, int count) {
		int[] e = find(p.warehouse, -1, serial, false);
		if (e == null) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		int n = countOf(e, count);
		e[COUNT] -= n;
		int[] back = add(p.bag, e[ID], n, e[LOCKED], e[GEMS]);
		if (isEquipment(e[ID])) {
			back[SERIAL] = e[SERIAL];
		}
		sendBag(c);
		sendWarehouseEntry(c, e);
		c.sendNote("Lấy " + n + " " + nameOf(e[ID]) + " ra khỏi kho");
		GameServer.log(c + ": took " + n + " " + nameOf(e[ID]) + " out of the warehouse");
	}

	/**
	 * GAME 28, the bag's quantity form (1: byte serial, int count) and amount prompt (14: int count, byte serial): the
	 * bag's "Cất vào" buttons (11, 14) put count in the warehouse.
	 */
	private boolean command(Client c, Player p, DataInputStream in) throws IOException {
		int code = in.readByte();
		int serial;
		int count;
		if (code == 1) {
			serial = in.readByte();
			count = in.readInt();
		} else if (code == 14) {
			count = in.readInt();
			serial = in.readByte();
		} else {
			return false;
		}
		int[] e = find(p.bag, -1, serial, true);
		if (e == null) {
			c.sendNote("Không có vật phẩm này.");
		} else {
			putIn(c, p, e, count);
		}
		return true;
	}

	/** GAME 11: the shop's menu id, the item id, and (sendPairWithByte) 12 for coins or 11 for gems. */
	private boolean buyByPair(Client c, Player p, DataInputStream in) throws IOException {
		int menu = in.readShort();
		int id = in.readShort();
		int with = in.available() > 0 ? in.readByte() : -1;
		if (menu != SHOP_MENU) {
			return false;
		}
		int[] goods = null;
		for (int[] g : GOODS) {
			if (g[0] == id) {
				goods = g;
			}
		}
		buy(c, p, goods, with == 11 ? 1 : with == 12 ? 0 : -1);
		return true;
	}

	/** Buys one of the goods: with coins (0), gems (1), or whichever it is priced in (-1). */
	private static void buy(Client c, Player p, int[] goods, int with) {
		if (goods == null) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		boolean gems = with == 1 || with == -1 && goods[1] == 0;
		int price = gems ? goods[2] : goods[1];
		if (price <= 0) {
			c.sendNote(nameOf(goods[0]) + " không bán bằng " + (gems ? "ngọc" : "xu"));
			return;
		}
		if ((gems ? p.gems : p.coins) < price) {
			c.sendNote("Không đủ " + (gems ? "ngọc" : "xu"));
			return;
		}
		if (gems) {
			p.gems -= price;
		} else {
			p.coins -= price;
		}
		add(p.bag, goods[0], 1, 0, 0);
		sendBag(c);
		c.sendNote("Mua " + nameOf(goods[0]) + " giá " + price + (gems ? " ngọc" : " xu"));
		GameServer.log(c + ": bought " + nameOf(goods[0]) + " for " + price + (gems ? " gems" : " coins"));
	}

	/** The shop (ITEM_MENU, a type other than 2, 4 and 5: potion-table items, active records). */
	static void sendShop(Client c) {
		Session s = session(c);
		s.shop = true;
		c.send(ITEM_MENU, out -> {
			out.writeShort(SHOP_MENU);
			out.writeByte(SHOP_TYPE);
			out.writeUTF(MERCHANT.options[0]);
			out.writeShort(GOODS.length);
			out.writeByte(0);
			for (int[] g : GOODS) {
				out.writeShort(g[0]);
				out.writeInt(g[1]); // the price in coins (minDamage)
				out.writeInt(g[2]); // the price in gems (maxDamage)
				out.writeByte(isGem(g[0]) ? 1 : 0);
				if (isGem(g[0])) {
					out.writeByte(STRENGTH);
					out.writeShort(gemPower(g[0]));
				}
				out.writeByte(0);
				out.writeByte(0);
				out.writeInt(0);
				out.writeInt(0);
				out.writeByte(-1);
				out.writeShort(99);
			}
		});
	}

	/** The merchant's menu: the shop, the warehouse, gem splitting, one's own shop; another NPC's choices go to World. */
	private boolean npcChoice(Client c, Player p, DataInputStream in) throws IOException {
		in.readByte();
		int netId = in.readShort();
		int option = in.readByte();
		Session s = session(c);
		s.shop = false;
		if (netId != MERCHANT.netId || p.map != World.START_MAP) {
			return false;
		}
		if (option == 0) {
			sendShop(c);
		} else if (option == 1) {
			sendWarehouse(c);
		} else if (option == 2) {
			c.send(MAP_UPDATE, out -> out.writeByte(2));
		} else if (option == 3 && p.level < 10) {
			c.sendNote("Cần cấp 10 để ký gửi.");
		} else if (option == 3) {
			// The player's own shop beside the bag (ACTOR_ACTION 2 with its own id): its goods and takings first.
			sendGoods(c, p);
			c.send(ACTOR_ACTION, out -> {
				out.writeByte(2);
				out.writeInt(p.id);
			});
		}
		return true;
	}

	// ---- lock, inlay, upgrade, split gems

	private void lock(Client c, Player p, int code, int kind, int serial) {
		int[] e = find(p.bag, kind, serial, false);
		if (e == null) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		e[LOCKED] = code == 0 ? 1 : 0;
		sendBag(c);
		c.sendNote((code == 0 ? "Khóa " : "Mở khóa ") + nameOf(e[ID]));
		GameServer.log(c + ": " + (code == 0 ? "locked " : "unlocked ") + nameOf(e[ID]));
	}

	/** Sets one gem in a piece of equipment (in the bag, or worn) with a free socket. */
	private void inlay(Client c, Player p, int gemSerial, int equipSerial) {
		int[] gem = find(p.bag, POTION_KIND, gemSerial, false);
		int[] piece = find(p.bag, EQUIP_KIND, equipSerial, false);
		if (piece == null && equipSerial >= 0 && equipSerial < p.worn.length) {
			piece = p.worn[equipSerial];
		}
		if (gem == null || !isGem(gem[ID]) || gem[COUNT] <= 0 || piece == null) {
			c.sendNote("Không khảm được.");
			return;
		}
		if (gemCount(piece) >= SOCKETS) {
			c.sendNote(nameOf(piece[ID]) + " đã đủ đá.");
			return;
		}
		gem[COUNT]--;
		piece[GEMS] += gem[ID] == Tables.GEM2 ? 100 : 1;
		sendBag(c);
		sendStats(c);
		c.sendNote("Khảm " + nameOf(gem[ID]) + " vào " + nameOf(piece[ID]) + ": " + gemCount(piece) + "/" + SOCKETS);
		GameServer.log(c + ": inlaid " + nameOf(gem[ID]) + " in " + nameOf(piece[ID]));
	}

	/** SYSTEM -111 0: the items of an upgrade (gems, DefenseScreen) or the piece whose gems come out (BoardScreen). */
	private boolean upgradeOrSplit(Client c, Player p, DataInputStream in) throws IOException {
		int code = in.readByte();
		if (code != 0) {
			return false;
		}
		int n = in.readByte();
		List<int[]> chosen = new ArrayList<>();
		for (int i = 0; i < n && in.available() >= 4; i++) {
			int id = in.readShort();
			int serial = in.readShort();
			chosen.add(new int[] { id, serial });
		}
		if (chosen.size() == 1 && isEquipment(chosen.get(0)[0])) {
			splitGems(c, p, chosen.get(0)[1]);
		} else {
			upgrade(c, p, chosen);
		}
		return true;
	}

	/**
	 * Takes the gems out of a piece for GEM_SPLIT_COST gems (the board's question names the price): they go to the
	 * bag, and the board shows the piece and them (MAP_UPDATE 1).
	 */
	private void splitGems(Client c, Player p, int serial) {
		int[] piece = find(p.bag, EQUIP_KIND, serial, false);
		if (piece == null || gemCount(piece) == 0) {
			c.sendNote("Không có đá để tách.");
			return;
		}
		if (p.gems < GEM_SPLIT_COST) {
			c.sendNote("Không đủ ngọc");
			return;
		}
		p.gems -= GEM_SPLIT_COST;
		int small = piece[GEMS] % 100;
		int big = piece[GEMS] / 100;
		piece[GEMS] = 0;
		if (small > 0) {
			add(p.bag, Tables.GEM, small, 0, 0);
		}
		if (big > 0) {
			add(p.bag, Tables.GEM2, big, 0, 0);
		}
		c.send(MAP_UPDATE, out -> {
			out.writeByte(1);
			out.writeShort(piece[SERIAL]);
			out.writeShort(piece[ID]);
			writeBonuses(out, piece);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(0);
			out.writeInt(priceOf(piece[ID]));
			out.writeByte(0);
			out.writeByte(SOCKETS);
			out.writeByte(piece[LOCKED]);
			out.writeByte((small > 0 ? 1 : 0) + (big > 0 ? 1 : 0));
			int[][] out2 = { { Tables.GEM, small }, { Tables.GEM2, big } };
			for (int[] g : out2) {
				if (g[1] > 0) {
					out.writeShort(g[0]);
					out.writeByte(1);
					out.writeByte(STRENGTH);
					out.writeShort(gemPower(g[0]));
					out.writeByte(0);
					out.writeByte(0);
					out.writeShort(g[1]);
				}
			}
		});
		sendBag(c);
		GameServer.log(c + ": split " + small + "+" + big + " gems out of " + nameOf(piece[ID]));
	}

	/**
	 * Gems of one kind (up to four, 20% each) make one of the next kind: on success the new gem goes to the bag,
	 * and MAP_UPDATE 0 tells the upgrade screen (0 and the gem's id; 1 on failure). The gems are used up either way.
	 */
	private void upgrade(Client c, Player p, List<int[]> chosen) {
		List<int[]> gems = new ArrayList<>();
		for (int[] one : chosen) {
			int[] e = find(p.bag, POTION_KIND, one[1], false);
			if (e == null || e[ID] != Tables.GEM) {
				c.sendNote("Không nâng cấp được " + nameOf(one[0]) + ".");
				return;
			}
			gems.add(e);
		}
		if (gems.isEmpty()) {
			return;
		}
		for (int[] e : gems) {
			if (e[COUNT] <= 0) {
				c.sendNote("Không đủ " + nameOf(e[ID]));
				return;
			}
			e[COUNT]--;
		}
		int chance = 20 * Math.min(4, gems.size());
		boolean made = RANDOM.nextInt(100) < chance;
		if (made) {
			add(p.bag, Tables.GEM2, 1, 0, 0);
		}
		c.send(MAP_UPDATE, out -> {
			out.writeByte(0);
			out.writeByte(made ? 0 : 1);
			if (made) {
				out.writeShort(Tables.GEM2);
				out.writeByte(1);
				out.writeByte(STRENGTH);
				out.writeShort(gemPower(Tables.GEM2));
				out.writeByte(0);
				out.writeByte(0);
			}
		});
		sendBag(c);
		c.sendNote(made ? "Nâng cấp thành công: " + nameOf(Tables.GEM2) : "Nâng cấp thất bại");
		GameServer.log(c + ": upgrade of " + gems.size() + " gems at " + chance + "%: " + (made ? "made" : "failed"));
	}

	// ---- mail

	/** The system messages with their gifts (CHAT_LIST 1, each a tab entry from the system). */
	static void sendMail(Client c, Player p) {
		List<Mail> list = MAIL.getOrDefault(p, new ArrayList<>());
		long now = System.currentTimeMillis();
		if (list.isEmpty()) {
			return;
		}
		c.send(CHAT_LIST, out -> {
			out.writeByte(1); // added to the system tab, beside Social's gifts
			out.writeShort(list.size());
			for (Mail m : list) {
				out.writeByte(5); // Payload.KIND_TAB
				out.writeShort(m.group);
				out.writeInt(-1); // from the system
				out.writeUTF(m.text);
				out.writeLong(now);
				out.writeByte(m.gifts.size());
				for (int[] g : m.gifts) {
					writeGift(out, g);
				}
			}
		});
	}

	/** A gift as the mail and the gift window read it (kind, template, count or amount). */
	static void writeGift(DataOutputStream out, int[] g) throws IOException {
		if (g[0] < 0) {
			out.writeByte(0);
			out.writeShort(0);
			out.writeByte(0); // coins
			out.writeInt(g[1]);
			return;
		}
		int kind = kindOf(g[0]);
		out.writeByte(kind);
		out.writeShort(g[0]);
		if (kind != EQUIP_KIND) {
			out.writeShort(g[1]);
		}
	}

	/** "Nhận": the gift window (MONSTER_LIST 0) with the message's gifts, none taken yet. */
	private boolean openMail(Client c, Player p, int group) {
		Mail mail = null;
		for (Mail m : MAIL.getOrDefault(p, new ArrayList<>())) {
			if ((byte) m.group == (byte) group) {
				mail = m;
			}
		}
		if (mail == null) {
			return false;
		}
		session(c).opened = mail;
		Mail m = mail;
		c.send(MONSTER_LIST, out -> {
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(0);
			out.writeByte(m.gifts.size());
			for (int[] g : m.gifts) {
				writeGift(out, g);
				out.writeByte(1);
			}
			out.writeByte(0);
			out.writeByte(0);
		});
		GameServer.log(c + ": opened the gift of message " + m.group);
		return true;
	}

	/** The gift window's open button (2): the gifts go to the bag, the message goes, the window shows them taken. */
	private boolean giftWindow(Client c, Player p, int state) {
		if (state != 2 && state != 3) {
			return false;
		}
		Session s = session(c);
		Mail m = s.opened;
		if (m == null || state != 2) {
			c.sendNote("Không có quà.");
			return true;
		}
		s.opened = null;
		MAIL.getOrDefault(p, new ArrayList<>()).remove(m);
		for (int[] g : m.gifts) {
			if (g[0] < 0) {
				p.coins += g[1];
			} else {
				add(p.bag, g[0], g[1], 0, 0);
			}
		}
		c.send(MONSTER_LIST, out -> {
			out.writeByte(1);
			out.writeByte(1);
			out.writeByte(m.gifts.size());
		});
		c.send(CHAT_LIST, out -> {
			out.writeByte(2);
			out.writeShort(m.group);
		});
		sendBag(c);
		c.sendNote("Nhận quà: " + m.text);
		GameServer.log(c + ": received the gift of message " + m.group);
		return true;
	}

	// ---- the player shop

	/**
	 * GAME 34: 1 put up (price, kind, serial); 2 stop selling (serial); 6 take the coins taken;
	 * 9 buy (serial, count, price).
	 */
	private boolean market(Client c, Player p, DataInputStream in) throws IOException {
		int what = in.readByte();
		switch (what) {
			case 1: {
				int price = in.readInt();
				int kind = in.readByte();
				consign(c, p, kind, in.readShort(), price);
				return true;
			}
			case 2:
				stopSelling(c, p, in.readInt());
				return true;
			case 6:
				takeCoins(c, p);
				return true;
			case 9: {
				int serial = in.readShort();
				int count = in.readShort();
				buyFromPlayer(c, p, serial, count, in.readInt());
				return true;
			}
			default:
				GameServer.log(c + ": market request " + what + " not handled");
				return true;
		}
	}

	/** A player's goods (ACTOR_ACTION 0): equipment and potion-table records; its own client also gets the coins taken. */
	static void sendGoods(Client to, Player seller) {
		List<int[]> goods = SHOPS.getOrDefault(seller, new ArrayList<>());
		boolean own = to.player == seller;
		to.send(ACTOR_ACTION, out -> {
			out.writeByte(0);
			out.writeInt(seller.id);
			out.writeByte(goods.size());
			for (int[] g : goods) {
				int[] e = { g[ID], g[COUNT], g[SERIAL], 0, g[GEMS] };
				if (isEquipment(g[ID])) {
					out.writeByte(EQUIP_KIND);
					writeEquip(out, e, g[LOCKED]);
				} else {
					out.writeByte(POTION_KIND);
					writePotion(out, e, false, false, g[LOCKED]);
				}
			}
			if (own) {
				out.writeInt(EARNED.getOrDefault(seller, 0));
			}
		});
	}

	/** The shop's sign over the seller (ACTOR_ACTION 4): others can open the shop from its menu. */
	static void sign(Client to, Player seller) {
		to.send(ACTOR_ACTION, out -> {
			out.writeByte(4);
			out.writeInt(seller.id);
			out.writeUTF("Ký gửi: " + seller.name);
		});
	}

	/** Tells the seller and everyone on its map what it has on sale now. */
	static void showGoods(Client c, Player seller) {
		sendGoods(c, seller);
		for (Client other : World.others(c)) {
			sendGoods(other, seller);
		}
	}

	private void consign(Client c, Player p, int kind, int serial, int price) {
		int[] e = find(p.bag, kind, serial, false);
		if (e == null) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		if (e[LOCKED] != 0) {
			c.sendNote(nameOf(e[ID]) + " đã khóa.");
			return;
		}
		if (price <= 0) {
			c.sendNote("Nhập giá bán");
			return;
		}
		p.bag.remove(e);
		boolean opening = !SHOPS.containsKey(p);
		List<int[]> goods = SHOPS.computeIfAbsent(p, k -> new ArrayList<>());
		goods.add(new int[] { e[ID], e[COUNT], e[SERIAL], price, e[GEMS] });
		sendBag(c);
		showGoods(c, p);
		if (opening) {
			for (Client other : World.others(c)) {
				sign(other, p);
			}
		}
		c.sendNote("Ký gửi " + nameOf(e[ID]) + " giá " + price + " xu");
		GameServer.log(c + ": put up " + e[COUNT] + " " + nameOf(e[ID]) + " at " + price);
	}

	private void stopSelling(Client c, Player p, int serial) {
		List<int[]> goods = SHOPS.getOrDefault(p, new ArrayList<>());
		int[] g = null;
		for (int[] one : goods) {
			if (one[SERIAL] == serial) {
				g = one;
			}
		}
		if (g == null) {
			c.sendNote("Không có vật phẩm này.");
			return;
		}
		goods.remove(g);
		int[] back = { g[ID], g[COUNT], g[SERIAL], 0, g[GEMS] };
		p.bag.add(back);
		removed(c, p, g);
		sendBag(c);
		c.sendNote("Ngưng bán " + nameOf(g[ID]));
		GameServer.log(c + ": stopped selling " + nameOf(g[ID]));
	}

	/** One of a seller's goods is gone (ACTOR_ACTION 3), for everyone who sees the seller. */
	private static void removed(Client sellerClient, Player seller, int[] g) {
		byte[] gone = GameServer.payload(out -> {
			out.writeByte(3);
			out.writeInt(seller.id);
			out.writeByte(kindOf(g[ID]));
			out.writeShort(g[SERIAL]);
		});
		if (sellerClient != null) {
			sellerClient.send(ACTOR_ACTION, gone);
			for (Client other : World.others(sellerClient)) {
				other.send(ACTOR_ACTION, gone);
			}
		}
	}

	/** Hands over the coins the shop took (ACTOR_ACTION 8 with none left). */
	private void takeCoins(Client c, Player p) {
		int coins = EARNED.getOrDefault(p, 0);
		if (coins <= 0) {
			c.sendNote("Không có xu.");
			return;
		}
		EARNED.put(p, 0);
		p.coins += coins;
		c.send(ACTOR_ACTION, out -> {
			out.writeByte(8);
			out.writeInt(p.id);
			out.writeInt(0);
		});
		sendBag(c);
		c.sendNote("Nhận " + coins + " xu");
		GameServer.log(c + ": took " + coins + " coins from the shop");
	}

	/** Closes a player's shop: its goods go back to its bag, the sign comes down (ACTOR_ACTION 5). */
	private static void closeShop(Client c, Player p) {
		List<int[]> goods = SHOPS.remove(p);
		if (goods == null) {
			return;
		}
		for (int[] g : goods) {
			p.bag.add(new int[] { g[ID], g[COUNT], g[SERIAL], 0, g[GEMS] });
		}
		byte[] down = GameServer.payload(out -> {
			out.writeByte(5);
			out.writeInt(p.id);
		});
		for (Client other : World.others(c)) {
			other.send(ACTOR_ACTION, down);
			sendGoods(other, p);
		}
		if (c.player != null) {
			sendGoods(c, p);
			sendBag(c);
		}
	}

	/** "Cửa hàng" on another player (sendId): its goods, then its shop beside the bag (ACTOR_ACTION 2). */
	private void openShopOf(Client c, int sellerId) {
		for (Client other : World.others(c)) {
			if (other.player.id == sellerId) {
				sendGoods(c, other.player);
				c.send(ACTOR_ACTION, out -> {
					out.writeByte(2);
					out.writeInt(sellerId);
				});
				GameServer.log(c + ": opened the shop of " + other.player.name);
				return;
			}
		}
		c.sendNote("Không có cửa hàng.");
	}

	/** Buys goods of the player shop that has them: coins to the seller's takings, the goods to the bag. */
	private void buyFromPlayer(Client c, Player p, int serial, int count, int price) {
		for (Client other : World.others(c)) {
			Player seller = other.player;
			for (int[] g : SHOPS.getOrDefault(seller, new ArrayList<>())) {
				if (g[SERIAL] != serial) {
					continue;
				}
				if (p.coins < g[LOCKED]) {
					c.sendNote("Không đủ xu");
					return;
				}
				p.coins -= g[LOCKED];
				EARNED.merge(seller, g[LOCKED], Integer::sum);
				SHOPS.get(seller).remove(g);
				int[] bought = newEntry(g[ID], g[COUNT]);
				bought[GEMS] = g[GEMS];
				p.bag.add(bought);
				removed(other, seller, g);
				other.send(ACTOR_ACTION, out -> {
					out.writeByte(8);
					out.writeInt(seller.id);
					out.writeInt(EARNED.get(seller));
				});
				other.sendNote(p.name + " mua " + nameOf(g[ID]) + " giá " + g[LOCKED] + " xu");
				sendBag(c);
				c.sendNote("Mua " + nameOf(g[ID]) + " giá " + g[LOCKED] + " xu");
				GameServer.log(c + ": bought " + nameOf(g[ID]) + " from " + seller.name + " for " + g[LOCKED]);
				return;
			}
		}
		c.sendNote("Không có vật phẩm này.");
	}
}
