// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntConsumer;

/**
 * Players among themselves: world chat, private messages (kept for a partner who is away), player info,
 * friends, rankings, clans (made, joined by request or invitation, ordered, chatted in, donated to), the
 * system tab's gifts, duel offers, and the mini-games the village chief offers: the event map with its
 * ranking, smashing pots and the picture challenge. Everything is kept while the server runs.
 * It comes first of the world's areas in GameServer.AREAS: it takes the chief's menu choices (GAME 20) before
 * World, a member's order (GAME 28 14) before the Items area's split of the same layout, and hands back every
 * frame it does not take, unread.
 */
public final class Social implements Area {

	// Server to client (game2.TickManager).
	static final int SERVER_TEXT = 46;
	static final int CHAT_EVENT = 47;
	static final int DIALOG = 68;
	static final int SESSION_STATE = 69;
	static final int ACTOR_LIST = 72;
	static final int BATTLE_SCENE = 76;
	static final int ENTRY_LIST = 95;
	static final int COUNTERS = 96;
	static final int ENTITY_PACKET = 102;
	static final int ENTITY_LIST_2 = 110;
	static final int CHAT_LIST = 111;

	/** game2.Payload kinds: a block of lines, a player's request, a block bringing items. */
	static final int KIND_HEADER = 1;
	static final int KIND_PAGE = 2;
	static final int KIND_TAB = 5;

	/** sendChat channels. */
	static final int WORLD = 1;
	static final int CLAN = 2;
	static final int PRIVATE = 3;

	/** Clan roles (ServerEntry.motion): chief, deputy, elder, warrior. */
	static final int CHIEF = 0;
	static final int WARRIOR = 3;
	static final int MAX_MEMBERS = 20;
	/** What a gem given to the clan counts for, in coins. */
	static final int GEM_COINS = 100;

	/** The event map (the name the map table gives map 0) and how long a round of its event lasts. */
	static final int EVENT_MAP = 0;
	static final int EVENT_SECONDS = 600;

	/** The classes' names (1 to 4), as the client's class filter names them. */
	static final String[] CLASS_NAMES = { "", "Thợ Săn", "Cung Thủ", "Kiếm Sĩ", "Pháp Sư" };

	/** The village chief, beside where players start: the NPC whose menu leads to the lists, the clan and the games. */
	static final int CHIEF_NET_ID = 2;
	static final String[] CHIEF_OPTIONS = { "Bạn bè", "Xếp hạng", "Bộ tộc", "Đấu trường", "Đập niêu", "Đoán hình" };

	/** Choices of the server's popups (ENTRY_LIST), answered with op 12. */
	static final int RANK_LEVEL = 1;
	static final int RANK_COINS = 2;
	static final int CLAN_MAKE = 3;
	static final int CLAN_LIST = 4;
	static final int CLAN_MEMBERS = 5;
	static final int CLAN_LEAVE = 6;

	/** Every clan made in this run. */
	static final List<Clan> CLANS = new ArrayList<>();
	/** Whom each player has befriended. */
	static final Map<Player, Set<Player>> FRIENDS = new ConcurrentHashMap<>();
	/** Private messages (CHAT_EVENT payloads) waiting for a partner who was away. */
	static final Map<Player, List<byte[]>> MAILBOX = new ConcurrentHashMap<>();
	/** Gifts waiting in each player's system tab, until received. */
	static final Map<Player, List<Gift>> GIFTS = new ConcurrentHashMap<>();
	/** Seconds each player has spent on the event map. */
	static final Map<Player, Integer> EVENT_SCORES = new ConcurrentHashMap<>();
	static final Map<Client, Session> SESSIONS = new ConcurrentHashMap<>();
	static final AtomicInteger IDS = new AtomicInteger(1);
	static final AtomicInteger GIFT_GROUPS = new AtomicInteger();
	static final long STARTED = System.currentTimeMillis();
	static final Random RANDOM = new Random();
	static final Object LOCK = new Object();

	static {
		GameMap one = World.MAPS.get(World.START_MAP);
		GameMap event = new GameMap(EVENT_MAP, 40, 20, 0);
		event.gates.add(new GameMap.Gate(Tables.MAP_NAMES[World.START_MAP], 2 * World.TILE, event.groundY(), World.START_MAP,
				World.START_X, World.START_Y));
		World.MAPS.put(EVENT_MAP, event);
		one.npcs.add(new Npc(2, CHIEF_NET_ID, "Trưởng làng", 0, "Ta lo việc của làng.", CHIEF_OPTIONS, 4, 18));
	}

	/** What the server keeps of one connection: its open questions and popups, and its games. */
	static final class Session {
		final Map<Integer, IntConsumer> questions = new ConcurrentHashMap<>();
		final Set<Integer> choices = ConcurrentHashMap.newKeySet();
		/** The coins in each pot of the pot game under way, null when none is. */
		int[] pots;
		/** The place of the matching picture in the picture challenge under way, -1 when none is. */
		int picture = -1;
		/** When the last ranking request came from the event map (ms), 0 when off it. */
		long onEvent;
		int map = -1;
		boolean welcomed;
		/** The clan marks of the map are due: they go with the first position the client sends there. */
		boolean marksDue;
	}

	/** A clan. */
	static final class Clan {
		final short id;
		final String name;
		final String tag;
		String slogan = "";
		short level = 1;
		int funds;
		int exp;
		/** Members and their roles, in the order they came. */
		final Map<Player, Integer> roles = new LinkedHashMap<>();
		final Map<Player, Integer> donated = new HashMap<>();
		final List<Line> messages = new ArrayList<>();
		/** Its history: what happened (from == null) and the requests to join (request set). */
		final List<Line> history = new ArrayList<>();

		Clan(short id, String name, String tag) {
			this.id = id;
			this.name = name;
			this.tag = tag;
		}

		int capacity() {
			return 1000 * this.level;
		}
	}

	/** A clan message, or a line of its history. */
	static final class Line {
		final int id = IDS.incrementAndGet() & 0x7fff;
		final Player from;
		final String text;
		final long time = System.currentTimeMillis();
		final boolean request;

		Line(Player from, String text, boolean request) {
			this.from = from;
			this.text = text;
			this.request = request;
		}
	}

	/** Coins waiting in the system tab. */
	static final class Gift {
		/** Its group (a byte on the way back): 1 to 100, clear of the Items area's mail (120). */
		final int group = 1 + GIFT_GROUPS.getAndIncrement() % 100;
		final String text;
		final int coins;
		final long time = System.currentTimeMillis();

		Gift(String text, int coins) {
			this.text = text;
			this.coins = coins;
		}
	}

	public boolean handle(Client c, int op, int request, DataInputStream in) throws IOException {
		Player p = c.player;
		if (p == null) {
			return false;
		}
		in.mark(1 << 16);
		if (op == GameServer.GAME && request == 20) { // the chief's way to the event map: World puts the player there
			in.readByte();
			int netId = in.readShort();
			if (netId == CHIEF_NET_ID && in.readByte() == 3) {
				World.enterMap(c, EVENT_MAP, 6 * World.TILE, World.MAPS.get(EVENT_MAP).groundY(), p.map);
				return true;
			}
			in.reset();
		}
		boolean taken;
		synchronized (LOCK) { // the clients' threads share the clans, friends and mail (never held while World moves a player)
			taken = take(c, session(c), op, request, in);
		}
		if (!taken) {
			in.reset();
		} else {
			GameServer.log(c + ": op " + op + (op == GameServer.SYSTEM || op == GameServer.GAME ? " request " + request : ""));
		}
		return taken;
	}

	private boolean take(Client c, Session s, int op, int request, DataInputStream in) throws IOException {
		if (op == 3 && s.marksDue) { // the first position from a map: the client has its player there now
			s.marksDue = false;
			marks(c);
			return false;
		}
		boolean taken = false;
		if (op == 7) { // MessageSender.sendChat
			String text = in.readUTF();
			int channel = in.readByte();
			chat(c, text, channel, channel == PRIVATE ? in.readUTF() : "");
			taken = true;
		} else if (op == GameServer.GAME && request == 20) { // sendGridCell: an NPC's menu choice
			in.readByte();
			int netId = in.readShort();
			int option = in.readByte();
			if (netId == CHIEF_NET_ID) {
				chief(c, option);
				taken = true;
			}
		} else if (op == 12) { // progressEntrySend: a popup's choice
			in.readByte();
			int choice = in.readShort();
			if (s.choices.remove(choice)) {
				choose(c, choice);
				taken = true;
			}
		} else if (op == GameServer.SYSTEM && request == -9) { // sendPick: the answer to a question
			int question = in.readShort();
			int answer = in.readByte();
			IntConsumer then = s.questions.remove(question);
			if (then != null) {
				then.accept(answer);
				taken = true;
			}
		} else if (op == GameServer.GAME && request == 37) { // sendEventAction: 23 a player's info, 24 a request refused
			int code = in.readByte();
			int id = code == 23 || code == 24 ? in.readInt() : 0;
			taken = code == 23 ? info(c, id) : code == 24 && refuse(c, id);
		} else if (op == GameServer.GAME && request == 33) { // sendNumber: befriend
			befriend(c, in.readInt());
			taken = true;
		} else if (op == GameServer.GAME && request == 28) { // sendCommand: the clan's commands
			taken = command(c, in.readByte(), in);
		} else if (op == 28) { // sendCodeAndValue: a duel offered (the low byte of the player's id, the stake)
			duel(c, in.readByte() & 255, in.readInt());
			taken = true;
		} else if (op == 23) { // sendSelection: 3, the friends list (the game menu's "Bạn bè")
			if (in.readByte() == 3) {
				friends(c);
				taken = true;
			}
		} else if (op == 25) { // sendQuery: receive the gift of a system message
			in.readByte();
			taken = receive(c, in.readByte());
		} else if (op == 37) { // sendEventJoin: the event map's ranking, every 5 s
			ranking(c);
			taken = true;
		} else if (op == GameServer.GAME && request == 32 && s.picture >= 0) { // sendButtonPair(0, slot): the picture thrown
			if (in.readByte() == 0) {
				pick(c, in.readByte());
				taken = true;
			}
		} else if (op == 35) { // sendToggle: a pot smashed (code 2, the pot), or the game closed
			int code = in.readByte();
			if (code == 2 && s.pots != null) {
				smash(c, in.readByte());
				taken = true;
			}
		}
		return taken;
	}

	public void left(Client c) {
		synchronized (LOCK) {
			SESSIONS.remove(c);
		}
	}

	static Session session(Client c) {
		return SESSIONS.computeIfAbsent(c, k -> new Session());
	}

	/** World calls this when c's player is put on a map: clan marks both ways, the event, and what waited. */
	static void entered(Client c) {
		synchronized (LOCK) {
			enteredLocked(c);
		}
	}

	private static void enteredLocked(Client c) {
		Player p = c.player;
		Session s = session(c);
		int from = s.map;
		s.map = p.map;
		marks(c);
		s.marksDue = true; // and again once the client shows its player there (after a login the first ones can come too early)
		if (p.map == EVENT_MAP) {
			c.send(ACTOR_LIST, out -> {
				out.writeByte(2);
				out.writeByte(0);
				out.writeShort(EVENT_MAP);
				out.writeUTF(Tables.MAP_NAMES[EVENT_MAP]);
				out.writeUTF("Ở lại lâu nhất");
				out.writeInt(EVENT_SECONDS);
				out.writeShort(EVENT_SECONDS - (int) ((System.currentTimeMillis() - STARTED) / 1000 % EVENT_SECONDS));
				out.writeByte(1);
			});
			s.onEvent = System.currentTimeMillis();
			ranking(c);
		} else if (from == EVENT_MAP) {
			s.onEvent = 0;
			c.send(ACTOR_LIST, out -> {
				out.writeByte(2);
				out.writeByte(3);
				out.writeByte(0);
			});
		}
		if (!s.welcomed) {
			s.welcomed = true;
			List<byte[]> waiting = MAILBOX.remove(p);
			if (waiting != null) {
				for (byte[] message : waiting) {
					c.send(CHAT_EVENT, message);
				}
			}
			List<Gift> gifts = GIFTS.get(p);
			if (gifts != null && !gifts.isEmpty()) {
				c.send(CHAT_LIST, gifts(1, gifts));
			}
		}
	}

	// ---- chat ----

	private void chat(Client c, String text, int channel, String partnerName) {
		Player p = c.player;
		long now = System.currentTimeMillis();
		if (channel == WORLD) {
			byte[] line = GameServer.payload(out -> {
				out.writeByte(1);
				out.writeInt(p.id);
				out.writeUTF(p.name);
				out.writeUTF(text);
				out.writeByte(role(p));
				out.writeLong(now);
			});
			for (Client other : GameServer.CLIENTS) {
				if (other.player != null) {
					other.send(CHAT_EVENT, line);
				}
			}
			GameServer.log(c + " to the world: " + text);
		} else if (channel == PRIVATE) {
			Player partner = byName(partnerName);
			if (partner == null || partner == p) {
				c.sendText(partnerName + " không tồn tại");
				return;
			}
			byte[] line = GameServer.payload(out -> {
				out.writeByte(3);
				out.writeInt(p.id);
				out.writeUTF(p.name);
				out.writeInt(p.id);
				out.writeUTF(p.name);
				out.writeUTF(text);
				out.writeByte(role(p));
				out.writeLong(now);
			});
			Client there = online(partner);
			if (there != null) {
				there.send(CHAT_EVENT, line);
			} else {
				MAILBOX.computeIfAbsent(partner, k -> new ArrayList<>()).add(line);
				c.sendNote(partner.name + " vắng mặt, sẽ nhận khi vào game");
			}
			GameServer.log(c + " to " + partner.name + ": " + text);
		} else if (channel == CLAN) {
			Clan clan = clanOf(p);
			if (clan == null) {
				return;
			}
			Line message = new Line(p, text, false);
			clan.messages.add(message);
			toMembers(clan, ENTITY_PACKET, messages(19, java.util.Collections.singletonList(message)));
		}
	}

	// ---- the village chief and his popups ----

	/** The chief's menu (option 3, the event map, is taken before the lock: see handle). */
	private void chief(Client c, int option) {
		Player p = c.player;
		switch (option) {
			case 0: // friends
				friends(c);
				break;
			case 1: // rankings: which one
				popup(c, CHIEF_OPTIONS[1], new String[] { "Cấp độ", "Xu" }, new int[] { RANK_LEVEL, RANK_COINS });
				break;
			case 2: // the clan
				if (clanOf(p) == null) {
					popup(c, CHIEF_OPTIONS[2], new String[] { "Lập bộ tộc", "Các bộ tộc" }, new int[] { CLAN_MAKE, CLAN_LIST });
				} else {
					popup(c, clanOf(p).name, new String[] { "Các bộ tộc", "Thành viên", "Rời bộ tộc" },
							new int[] { CLAN_LIST, CLAN_MEMBERS, CLAN_LEAVE });
				}
				break;
			case 4: // smash a pot: three pots, each with its coins
				Session s = session(c);
				s.pots = new int[3];
				for (int i = 0; i < s.pots.length; i++) {
					s.pots[i] = 10 * (1 + RANDOM.nextInt(10));
				}
				c.send(BATTLE_SCENE, out -> {
					out.writeByte(0);
					out.writeByte(s.pots.length);
					out.writeInt(-1);
					out.writeInt(-1);
				});
				break;
			case 5: // the picture challenge
				picture(c);
				break;
			default:
				break;
		}
	}

	/** A popup of choices (ENTRY_LIST) in the middle of the screen; op 12 brings the one chosen. */
	private static void popup(Client c, String title, String[] labels, int[] ids) {
		Session s = session(c);
		for (int id : ids) {
			s.choices.add(id);
		}
		c.send(ENTRY_LIST, out -> {
			out.writeShort(-1);
			out.writeShort(-1);
			out.writeUTF(title);
			out.writeByte(labels.length);
			for (int i = 0; i < labels.length; i++) {
				out.writeUTF(labels[i]);
				out.writeByte(ids[i]);
			}
			out.writeByte(0);
		});
	}

	private void choose(Client c, int choice) {
		Player p = c.player;
		switch (choice) {
			case RANK_LEVEL:
			case RANK_COINS:
				rankings(c, choice);
				break;
			case CLAN_MAKE:
				makeClan(c);
				break;
			case CLAN_LIST:
				clans(c);
				break;
			case CLAN_MEMBERS:
				members(c, clanOf(p));
				break;
			case CLAN_LEAVE:
				leave(clanOf(p), p, p.name + " đã rời bộ tộc");
				break;
			default:
				break;
		}
	}

	// ---- players, friends, rankings ----

	/** Player info: a message box with its name, level, class, clan, and whether it is playing. */
	private boolean info(Client c, int id) {
		Player other = byId(id);
		if (other == null) {
			return false;
		}
		Clan clan = clanOf(other);
		String detail = "Lv." + other.level + ", " + CLASS_NAMES[other.classId]
				+ (clan != null ? "\n" + clan.name + " [" + clan.tag + "]" : "")
				+ "\n" + (online(other) != null ? "Đang chơi" : "Vắng mặt");
		c.sendText(other.name + "\n" + detail);
		GameServer.log(c + " asks about " + other.name);
		return true;
	}

	private void befriend(Client c, int id) {
		Player p = c.player;
		Player other = byId(id);
		if (other == null || other == p) {
			return;
		}
		FRIENDS.computeIfAbsent(p, k -> ConcurrentHashMap.newKeySet()).add(other);
		c.sendNote("Đã kết bạn với " + other.name);
		Client there = online(other);
		if (there != null) {
			system(there, p.name + " đã kết bạn với bạn.");
		}
	}

	/** The friends list (ENTITY_LIST_2 type 2, mode 0): each friend, online (1) or not (0). */
	private void friends(Client c) {
		List<Player> list = new ArrayList<>(FRIENDS.getOrDefault(c.player, java.util.Collections.emptySet()));
		c.send(ENTITY_LIST_2, out -> {
			out.writeByte(2);
			out.writeByte(0);
			out.writeUTF(CHIEF_OPTIONS[0]);
			out.writeUTF(list.size() + " người");
			out.writeUTF("");
			out.writeByte(0);
			out.writeShort(list.size());
			out.writeByte(0);
			for (Player f : list) {
				Clan clan = clanOf(f);
				out.writeInt(f.id);
				out.writeUTF(f.name);
				out.writeUTF(clan != null ? clan.tag : "");
				out.writeUTF("");
				out.writeByte(online(f) != null ? 1 : 0);
			}
		});
	}

	/** A ranking of every character (ENTITY_LIST_2 type 1): by level or by coins, highest first. */
	private void rankings(Client c, int by) {
		List<Player> all = new ArrayList<>();
		for (Account account : Account.ALL.values()) {
			if (account.player != null) {
				all.add(account.player);
			}
		}
		all.sort((a, b) -> by == RANK_LEVEL ? b.level - a.level : b.coins - a.coins);
		List<Player> top = all.subList(0, Math.min(10, all.size()));
		c.send(ENTITY_LIST_2, out -> {
			out.writeByte(1);
			out.writeUTF(CHIEF_OPTIONS[1]);
			out.writeUTF(by == RANK_LEVEL ? "Cấp độ" : "Xu");
			out.writeUTF("");
			out.writeByte(0);
			out.writeShort(top.size());
			out.writeByte(0);
			for (Player q : top) {
				Clan clan = clanOf(q);
				out.writeInt(q.id);
				out.writeUTF(q.name);
				out.writeUTF(clan != null ? clan.tag : "");
				out.writeUTF("");
				out.writeShort(Math.min(by == RANK_LEVEL ? q.level : q.coins, Short.MAX_VALUE));
			}
		});
	}

	// ---- duels ----

	private void duel(Client c, int lowId, int stake) {
		Player p = c.player;
		Player rival = null;
		for (Client other : World.others(c)) {
			if ((other.player.id & 255) == lowId) {
				rival = other.player;
			}
		}
		if (rival == null || p.coins < stake) {
			return;
		}
		Player them = rival;
		Client there = online(them);
		ask(there, p.name + " thách đấu " + stake + " xu", answer -> {
			if (answer != 1) {
				c.sendText(them.name + " từ chối thách đấu");
			} else if (them.coins < stake || p.coins < stake) {
				c.sendText(them.name + " không đủ xu");
			} else {
				c.sendNote("Thách đấu với " + them.name + ": " + stake + " xu");
				there.sendNote("Thách đấu với " + p.name + ": " + stake + " xu");
			}
		});
	}

	/** A question with two answers (DIALOG, window 1); sendPick brings the answer (1 yes, 0 no). */
	private static void ask(Client c, String text, IntConsumer then) {
		int id = 1000 + IDS.incrementAndGet() % 30000;
		session(c).questions.put(id, then);
		c.send(DIALOG, out -> {
			out.writeShort(id);
			out.writeByte(1);
			out.writeUTF(text);
			out.writeByte(2);
			out.writeUTF("Đồng ý");
			out.writeByte(1);
			out.writeUTF("Từ chối");
			out.writeByte(0);
		});
	}

	// ---- the system tab ----

	/** A line in the system tab (SERVER_TEXT kind 2). */
	static void system(Client c, String text) {
		c.send(SERVER_TEXT, out -> {
			out.writeByte(2);
			out.writeUTF(text);
		});
	}

	/** A gift the player receives from the system tab. */
	static void gift(Player p, String text, int coins) {
		Gift gift = new Gift(text, coins);
		GIFTS.computeIfAbsent(p, k -> new ArrayList<>()).add(gift);
		Client c = online(p);
		if (c != null) {
			c.send(CHAT_LIST, gifts(1, java.util.Collections.singletonList(gift)));
		}
	}

	/** CHAT_LIST type 1: blocks bringing coins, added to the system tab. */
	private static GameServer.Fields gifts(int type, List<Gift> gifts) {
		return out -> {
			out.writeByte(type);
			out.writeShort(gifts.size());
			for (Gift gift : gifts) {
				out.writeByte(KIND_TAB);
				out.writeShort(gift.group);
				out.writeInt(-1);
				out.writeUTF(gift.text);
				out.writeLong(gift.time);
				out.writeByte(1);
				out.writeByte(0); // coins: kind 0, template, variant, amount
				out.writeShort(0);
				out.writeByte(0);
				out.writeInt(gift.coins);
			}
		};
	}

	private boolean receive(Client c, int group) {
		Player p = c.player;
		List<Gift> gifts = GIFTS.getOrDefault(p, java.util.Collections.emptyList());
		for (Gift gift : gifts) {
			if (gift.group == group) {
				gifts.remove(gift);
				p.coins += gift.coins;
				coins(c);
				c.send(CHAT_LIST, out -> {
					out.writeByte(2);
					out.writeShort(group);
				});
				c.sendNote("+" + gift.coins + " xu");
				return true;
			}
		}
		return false;
	}

	static void coins(Client c) {
		c.send(COUNTERS, out -> {
			out.writeByte(0);
			out.writeInt(c.player.coins);
			out.writeInt(c.player.gems);
			out.writeInt(0);
		});
	}

	// ---- clans ----

	static Clan clanOf(Player p) {
		synchronized (CLANS) {
			for (Clan clan : CLANS) {
				if (clan.roles.containsKey(p)) {
					return clan;
				}
			}
		}
		return null;
	}

	static int role(Player p) {
		Clan clan = clanOf(p);
		return clan == null ? 0 : clan.roles.get(p);
	}

	/** The clan mark of a player (ENTITY_PACKET 3): the clan, the player, its role. */
	static GameServer.Fields entry(Clan clan, Player p) {
		return out -> {
			out.writeByte(3);
			out.writeShort(clan.id);
			out.writeInt(p.id);
			out.writeUTF(clan.name);
			out.writeUTF(clan.tag);
			out.writeByte(clan.roles.get(p));
			out.writeByte(0);
		};
	}

	/** The clan's figures (ENTITY_PACKET 15): slogan, level, funds, members, its progress to the next level. */
	static GameServer.Fields figures(Clan clan) {
		return out -> {
			out.writeByte(15);
			out.writeUTF(clan.slogan);
			out.writeShort(clan.level);
			out.writeInt(clan.funds);
			out.writeInt(clan.capacity());
			out.writeShort(clan.roles.size());
			out.writeShort(MAX_MEMBERS);
			out.writeInt(clan.exp);
		};
	}

	/** The members (ENTITY_PACKET 16): each with level, role, donation and look. */
	static GameServer.Fields memberList(Clan clan) {
		return out -> {
			out.writeByte(16);
			out.writeByte(clan.roles.size());
			for (Map.Entry<Player, Integer> member : clan.roles.entrySet()) {
				Player m = member.getKey();
				out.writeInt(m.id);
				out.writeUTF(m.name);
				out.writeShort(m.level);
				out.writeByte(member.getValue());
				out.writeInt(clan.donated.getOrDefault(m, 0));
				out.writeInt(0);
				parts(out, m);
			}
		};
	}

	/** Clan messages (ENTITY_PACKET 18: all of them, 19: new ones). */
	static GameServer.Fields messages(int action, List<Line> lines) {
		return out -> {
			out.writeByte(action);
			out.writeShort(lines.size());
			for (Line line : lines) {
				out.writeInt(line.from.id);
				out.writeUTF(line.from.name);
				out.writeUTF(line.text);
				out.writeByte(0);
				out.writeLong(line.time);
			}
		};
	}

	/** History lines (ENTITY_PACKET 24: all of them, 25: new ones); a request carries the player. */
	static GameServer.Fields history(Clan clan, int action, List<Line> lines) {
		return out -> {
			out.writeByte(action);
			out.writeShort(lines.size());
			for (Line line : lines) {
				out.writeByte(line.request ? KIND_PAGE : KIND_HEADER);
				out.writeShort(line.id);
				out.writeInt(line.from != null ? line.from.id : -1);
				if (line.from != null) {
					out.writeUTF(line.from.name);
				}
				out.writeUTF(line.text);
				out.writeLong(line.time);
				if (line.request) {
					out.writeInt(line.from.id);
					if (!clan.roles.containsKey(line.from)) {
						parts(out, line.from);
					}
				}
			}
		};
	}

	/** A member's role changed, or -1: it left (ENTITY_PACKET 14). */
	static GameServer.Fields roleChange(Player p, int role) {
		return out -> {
			out.writeByte(14);
			out.writeInt(p.id);
			out.writeByte(role);
		};
	}

	static void toMembers(Clan clan, int op, GameServer.Fields fields) {
		byte[] payload = GameServer.payload(fields);
		for (Client c : GameServer.CLIENTS) {
			if (c.player != null && clan.roles.containsKey(c.player)) {
				c.send(op, payload);
			}
		}
	}

	/** Everything of the clan for a member's screen. */
	static void clanScreen(Client c, Clan clan) {
		c.send(ENTITY_PACKET, figures(clan));
		c.send(ENTITY_PACKET, memberList(clan));
		c.send(ENTITY_PACKET, messages(18, clan.messages));
		c.send(ENTITY_PACKET, history(clan, 24, clan.history));
	}

	private boolean command(Client c, int code, DataInputStream in) throws IOException {
		Player p = c.player;
		Clan clan = clanOf(p);
		switch (code) {
			case 0: { // invite a player, or take in one who asked
				Player other = byId(in.readInt());
				if (clan == null || other == null || clanOf(other) != null || clan.roles.get(p) > 2) {
					return true;
				}
				Line asked = request(clan, other);
				if (asked != null) {
					join(clan, other, asked);
				} else if (online(other) != null) {
					ask(online(other), p.name + " mời bạn vào bộ tộc " + clan.name, answer -> {
						if (answer == 1 && clanOf(other) == null) {
							join(clan, other, null);
						} else if (answer != 1) {
							c.sendText(other.name + " từ chối vào bộ tộc");
						}
					});
				}
				return true;
			}
			case 14: { // a member's order (MembersScreen): the member, its new role (1 to 3; 4 puts it out)
				Player member = byId(in.readInt());
				int role = in.readByte();
				if (clan == null || member == null || clanOf(member) != clan) {
					return false; // the same layout is the Items area's split of a stack
				}
				order(c, member, role);
				return true;
			}
			case 15: // the clan's screen opens
			case 20: // the client knows no clan of its player
				if (clan != null) {
					if (code == 20) {
						c.send(ENTITY_PACKET, entry(clan, p));
					}
					clanScreen(c, clan);
				}
				return true;
			case 21: { // the slogan
				String slogan = in.readUTF();
				if (clan != null && clan.roles.get(p) <= 1) {
					clan.slogan = slogan;
					toMembers(clan, ENTITY_PACKET, out -> {
						out.writeByte(21);
						out.writeUTF(slogan);
					});
				}
				return true;
			}
			case 22: { // a donation: coins (0, the amount) or a gem (2)
				int kind = in.readByte();
				int amount = kind == 0 ? in.readInt() : 0;
				if (clan == null) {
					return true;
				}
				if (kind == 2 && p.gems > 0) { // a gem counts as GEM_COINS coins
					p.gems--;
					amount = GEM_COINS;
				} else if (kind != 0 || amount <= 0 || amount > p.coins) {
					c.sendText("Không đủ để góp");
					return true;
				} else {
					p.coins -= amount;
				}
				coins(c);
				clan.funds += amount;
				clan.exp += amount;
				clan.donated.merge(p, amount, Integer::sum);
				while (clan.exp >= clan.capacity()) {
					clan.exp -= clan.capacity();
					clan.level++;
				}
				history(clan, new Line(null, p.name + " góp " + (kind == 2 ? "1 ngọc" : amount + " xu"), false));
				toMembers(clan, ENTITY_PACKET, figures(clan));
				toMembers(clan, ENTITY_PACKET, memberList(clan));
				return true;
			}
			case 26: { // ask to join a clan
				int clanId = in.readInt();
				Clan wanted = null;
				synchronized (CLANS) {
					for (Clan each : CLANS) {
						if (each.id == (short) clanId) {
							wanted = each;
						}
					}
				}
				if (wanted == null || clan != null) {
					return true;
				}
				if (request(wanted, p) == null) {
					history(wanted, new Line(p, p.name + " xin vào bộ tộc", true));
				}
				c.sendNote("Đã xin vào " + wanted.name);
				return true;
			}
			default:
				return false;
		}
	}

	/** Adds a line to the clan's history and shows it to the members. */
	static void history(Clan clan, Line line) {
		clan.history.add(line);
		toMembers(clan, ENTITY_PACKET, history(clan, 25, java.util.Collections.singletonList(line)));
	}

	/** The open request of p to join the clan, or null. */
	static Line request(Clan clan, Player p) {
		for (Line line : clan.history) {
			if (line.request && line.from == p) {
				return line;
			}
		}
		return null;
	}

	/** Takes the request off the history (ENTITY_PACKET 27: the line's group). */
	static void drop(Clan clan, Line asked) {
		clan.history.remove(asked);
		toMembers(clan, ENTITY_PACKET, out -> {
			out.writeByte(27);
			out.writeShort(asked.id);
		});
	}

	private boolean refuse(Client c, int id) {
		Clan clan = clanOf(c.player);
		Player other = byId(id);
		Line asked = clan == null || other == null ? null : request(clan, other);
		if (asked == null) {
			return false;
		}
		drop(clan, asked);
		Client there = online(other);
		if (there != null) {
			there.sendText(clan.name + " từ chối bạn");
		}
		return true;
	}

	private void makeClan(Client c) {
		Player p = c.player;
		if (clanOf(p) != null) {
			return;
		}
		Clan clan;
		synchronized (CLANS) {
			String tag = p.name.length() > 3 ? p.name.substring(0, 3) : p.name;
			clan = new Clan((short) (CLANS.size() + 1), "Bộ tộc " + p.name, tag.toUpperCase());
			clan.roles.put(p, CHIEF);
			CLANS.add(clan);
		}
		clan.history.add(new Line(null, p.name + " lập bộ tộc", false));
		mark(c, clan, p);
		system(c, "Bạn đã lập " + clan.name);
	}

	/** The clan marks on c's map: its player's, shown to all there, and the others', shown to it. */
	static void marks(Client c) {
		Clan mine = clanOf(c.player);
		if (mine != null) {
			mark(c, mine, c.player);
		}
		for (Client other : World.others(c)) {
			Clan theirs = clanOf(other.player);
			if (theirs != null) {
				c.send(ENTITY_PACKET, entry(theirs, other.player));
			}
		}
	}

	/** Shows the player's clan mark to itself and to the players on its map. */
	static void mark(Client c, Clan clan, Player p) {
		byte[] mark = GameServer.payload(entry(clan, p));
		c.send(ENTITY_PACKET, mark);
		for (Client other : World.others(c)) {
			other.send(ENTITY_PACKET, mark);
		}
	}

	static void join(Clan clan, Player p, Line asked) {
		if (asked != null) {
			drop(clan, asked);
		}
		if (clan.roles.size() >= MAX_MEMBERS) {
			return;
		}
		clan.roles.put(p, WARRIOR);
		Client c = online(p);
		if (c != null) { // its mark first: what follows is for a member the client knows
			mark(c, clan, p);
			system(c, "Bạn đã vào " + clan.name);
		}
		history(clan, new Line(null, p.name + " vào bộ tộc", false));
		toMembers(clan, ENTITY_PACKET, memberList(clan));
		toMembers(clan, ENTITY_PACKET, figures(clan));
	}

	/** The player leaves the clan (or is put out): the members' lists and everyone's marks forget it. */
	static void leave(Clan clan, Player p, String why) {
		if (clan == null || !clan.roles.containsKey(p)) {
			return;
		}
		toMembers(clan, ENTITY_PACKET, roleChange(p, -1));
		clan.roles.remove(p);
		if (clan.roles.isEmpty()) {
			synchronized (CLANS) {
				CLANS.remove(clan);
			}
		} else {
			if (!clan.roles.containsValue(CHIEF)) {
				clan.roles.put(clan.roles.keySet().iterator().next(), CHIEF);
			}
			history(clan, new Line(null, why, false));
			toMembers(clan, ENTITY_PACKET, memberList(clan));
			toMembers(clan, ENTITY_PACKET, figures(clan));
		}
		byte[] gone = GameServer.payload(out -> {
			out.writeByte(10);
			out.writeInt(p.id);
		});
		for (Client c : GameServer.CLIENTS) {
			if (c.player != null) {
				c.send(ENTITY_PACKET, gone);
			}
		}
	}

	/** Sets a member's role; the members see it (ENTITY_PACKET 14). A role past WARRIOR puts it out. */
	static void order(Client c, Player member, int role) {
		Clan clan = clanOf(c.player);
		if (clan == null || clanOf(member) != clan || member == c.player || clan.roles.get(c.player) > 1) {
			return;
		}
		if (role > WARRIOR) {
			leave(clan, member, member.name + " bị đuổi khỏi bộ tộc");
			return;
		}
		if (role == CHIEF) {
			clan.roles.put(c.player, WARRIOR);
			toMembers(clan, ENTITY_PACKET, roleChange(c.player, WARRIOR));
		}
		clan.roles.put(member, role);
		toMembers(clan, ENTITY_PACKET, roleChange(member, role));
		toMembers(clan, ENTITY_PACKET, memberList(clan)); // the member's own client takes its role from the list
		history(clan, new Line(null, member.name + ": " + new String[] { "Tộc Trưởng", "Tộc Phó", "Trưởng Lão", "Chiến Binh" }[role], false));
	}

	/** The clans (ENTITY_LIST_2 type 6): name, tag, slogan, level, members. */
	private void clans(Client c) {
		List<Clan> all;
		synchronized (CLANS) {
			all = new ArrayList<>(CLANS);
		}
		c.send(ENTITY_LIST_2, out -> {
			out.writeByte(6);
			out.writeUTF(CHIEF_OPTIONS[2]);
			out.writeUTF(all.size() + "");
			out.writeUTF("");
			out.writeByte(0);
			out.writeShort(all.size());
			out.writeByte(0);
			for (Clan clan : all) {
				out.writeInt(clan.id);
				out.writeUTF(clan.name);
				out.writeUTF(clan.tag);
				out.writeUTF(clan.slogan);
				out.writeInt(clan.level);
				out.writeShort(clan.roles.size());
			}
		});
	}

	/** A clan's members (ENTITY_LIST_2 type 3): role, donation, level. */
	private void members(Client c, Clan clan) {
		if (clan == null) {
			return;
		}
		c.send(ENTITY_LIST_2, out -> {
			out.writeByte(3);
			out.writeUTF(clan.name);
			out.writeUTF(clan.slogan);
			out.writeUTF("");
			out.writeByte(0);
			out.writeShort(clan.roles.size());
			out.writeByte(0);
			for (Map.Entry<Player, Integer> member : clan.roles.entrySet()) {
				Player m = member.getKey();
				out.writeInt(m.id);
				out.writeUTF(m.name);
				out.writeUTF(clan.tag);
				out.writeUTF("");
				out.writeByte(member.getValue());
				out.writeInt(m.level);
				out.writeByte(0);
				out.writeShort(clan.donated.getOrDefault(m, 0));
			}
		});
	}

	// ---- the event map, the pots, the picture challenge ----

	/** The event map's ranking (ACTOR_LIST 2, 4): the players by the seconds they have stayed there. */
	private static void ranking(Client c) {
		Session s = session(c);
		Player p = c.player;
		if (p.map != EVENT_MAP) {
			return;
		}
		long now = System.currentTimeMillis();
		if (s.onEvent > 0) {
			EVENT_SCORES.merge(p, (int) Math.min(10, (now - s.onEvent) / 1000), Integer::sum);
		}
		s.onEvent = now;
		EVENT_SCORES.putIfAbsent(p, 0);
		List<Map.Entry<Player, Integer>> rows = new ArrayList<>(EVENT_SCORES.entrySet());
		rows.sort((a, b) -> b.getValue() - a.getValue());
		c.send(ACTOR_LIST, out -> {
			out.writeByte(2);
			out.writeByte(4);
			out.writeByte(rows.size());
			for (int i = 0; i < rows.size(); i++) {
				out.writeInt(i + 1);
				out.writeUTF(rows.get(i).getKey().name);
				out.writeByte(rows.get(i).getKey() == p ? 1 : 0);
				out.writeInt(rows.get(i).getValue());
				out.writeShort(i);
			}
		});
	}

	/** A pot smashed: every pot shows what it held (BATTLE_SCENE 2), the smashed one's coins are the player's. */
	private void smash(Client c, int pot) {
		Session s = session(c);
		int[] pots = s.pots;
		s.pots = null;
		if (pot < 0 || pot >= pots.length) {
			return; // the game's close button
		}
		Player p = c.player;
		p.coins += pots[pot];
		c.send(BATTLE_SCENE, out -> {
			out.writeByte(2);
			out.writeByte(pot);
			out.writeByte(pots.length);
			for (int coins : pots) {
				out.writeByte(0); // coins: kind 0, amount, variant
				out.writeShort(coins);
				out.writeByte(0);
				out.writeInt(p.id);
				out.writeByte(0);
			}
		});
		coins(c);
		c.sendNote("+" + pots[pot] + " xu");
	}

	static final java.awt.Color[] COLOURS = { new java.awt.Color(200, 60, 60), new java.awt.Color(60, 160, 60),
			new java.awt.Color(60, 90, 200), new java.awt.Color(220, 200, 60) };

	/** The picture challenge (SESSION_STATE 0): a picture, then four to throw, one of them its colour. */
	private void picture(Client c) {
		Session s = session(c);
		s.picture = RANDOM.nextInt(COLOURS.length);
		byte[] shown = Tables.picture(24, 72, COLOURS[s.picture]);
		c.send(SESSION_STATE, out -> {
			out.writeByte(0);
			out.writeShort(shown.length);
			out.write(shown);
			for (java.awt.Color colour : COLOURS) {
				byte[] choice = Tables.picture(16, 16, colour);
				out.writeShort(choice.length);
				out.write(choice);
			}
		});
	}

	/** The picture thrown: the matching one ends the challenge with a gift; another hurts the player. */
	static void pick(Client c, int index) {
		Session s = session(c);
		if (s.picture < 0) {
			return;
		}
		Player p = c.player;
		if (index == s.picture) {
			s.picture = -1;
			c.send(SESSION_STATE, out -> out.writeByte(2));
			gift(p, "Đoán hình đúng", 50);
		} else {
			int damage = Math.min(10, p.hp - 1);
			p.hp -= damage;
			c.send(SESSION_STATE, out -> {
				out.writeByte(1);
				out.writeInt(damage);
			});
		}
	}

	// ---- helpers ----

	static Client online(Player p) {
		for (Client c : GameServer.CLIENTS) {
			if (c.player == p) {
				return c;
			}
		}
		return null;
	}

	static Player byId(int id) {
		for (Account account : Account.ALL.values()) {
			if (account.player != null && account.player.id == id) {
				return account.player;
			}
		}
		return null;
	}

	static Player byName(String name) {
		for (Account account : Account.ALL.values()) {
			if (account.player != null && account.player.name.equalsIgnoreCase(name.trim())) {
				return account.player;
			}
		}
		return null;
	}

	/** The look as a clan member's record reads it: head, hat, back, body, leg, weapon. */
	static void parts(DataOutputStream out, Player p) throws IOException {
		short[] look = p.parts;
		out.writeShort(look[0]);
		out.writeShort(look[5]);
		out.writeShort(look[4]);
		out.writeShort(look[2]);
		out.writeShort(look[1]);
		out.writeShort(look[3]);
	}
}
