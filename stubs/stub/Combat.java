// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fighting and what comes of it: the players' attacks (op 6) and the monsters' answers, hp falling, deaths, drops
 * on the ground and their pick-up, coins, experience and levels, a player's death and the three ways back, and the
 * NPC's quest, server list and world map (fast travel). A timer (every TICK ms) lets monsters strike, clears away
 * the killed ones and brings them back, takes away drops nobody picks up and shows revived players to the others.
 */
public final class Combat implements Area {

	// Server to client opcodes this area sends (TickManager).
	static final int ENTITY_ACTION = 41;
	static final int INTERACTION_RESULT = 43;
	static final int MAP_EFFECT = 50;
	static final int STATUS_MESSAGE = 52;
	static final int QUEST_LISTS = 55;
	static final int LEVEL_LIMITS = 62;
	static final int SERVER_MESSAGE = 63;
	static final int REGION_UPDATE = 66;
	static final int REWARD = 79;
	static final int INVENTORY = 85;

	static final long TICK = 500;
	/** How long a killed monster lies before it goes, and before it comes back. */
	static final long CORPSE_MS = 1500;
	static final long RESPAWN_MS = 10000;
	static final long MONSTER_COOLDOWN_MS = 2500;
	/** How near (pixels) a monster must be to strike, and a player to a drop to take it. */
	static final int REACH_X = 48;
	static final int REACH_Y = 48;
	static final int PICK_X = 40;
	static final int PICK_Y = 40;
	/** A drop nobody takes goes after this long. */
	static final long DROP_MS = 60000;
	/** The revive choices (BattleScreen2.onRelease 16 to 18, SYSTEM 10): wake now for gems, faint a while, go home. */
	static final int WAKE_NOW = 0;
	static final int FAINT = 1;
	static final int GO_HOME = 2;
	static final int FAINT_SECONDS = 10;
	static final int WAKE_GEMS = 2;
	/** The effect a monster's strike plays (ENTITY_ACTION skill of an actor of type 1: AttackSettings(effect)). */
	static final int MONSTER_EFFECT = 0;
	/** MAP_EFFECT drop kinds (MapEvents.readEntity): coins and potions. */
	static final int COINS = 0;
	static final int POTION = 1;

	/** The quest Bụt gives: kill QUEST_COUNT monsters of QUEST_MONSTER, for the reward. */
	static final int QUEST_ID = 1;
	static final int QUEST_MONSTER = 0;
	static final int QUEST_COUNT = 3;
	static final int QUEST_COINS = 500;
	static final int QUEST_EXP = 1000;
	/** The NPC menu options this area answers (World lists them after its own and hands them over). */
	static final String QUEST_OPTION = "Nhiệm vụ";
	static final String TRAVEL_OPTION = "Đi xa";
	/** The value of the server list's entry that opens the world map. */
	static final int WORLD_MAP = -1;
	/** The world map's code (LEVEL_LIMITS iconId, sent back with "Đi") and the crossing's length in seconds. */
	static final int WORLD_MAP_CODE = 1;
	static final int CROSSING_SECONDS = 3;

	private static final Object LOCK = new Object();
	private static final Random RANDOM = new Random();

	/** What each monster is doing: its foe and when it may strike, when it died. */
	private static final Map<Monster, Fight> FIGHTS = new HashMap<>();
	/** The drops lying on the maps. */
	private static final List<Drop> DROPS = new ArrayList<>();
	private static int dropCount;
	/** The dead players, and when they died. */
	private static final Map<Player, Long> DEAD = new HashMap<>();
	/** Each player's quest: 0 offered, 1 taken, 2 ready to hand in, 3 done; and the kills counted. */
	private static final Map<Player, int[]> QUESTS = new HashMap<>();
	/** Players revived where they fell, and when: the others there saw them die, and see them come back a second later. */
	private static final Map<Client, Long> BACK = new HashMap<>();
	/** The destinations a client was offered (server list or world map) and is on the way to. */
	private static final Map<Client, Travel> TRAVEL = new HashMap<>();

	private static final class Fight {
		Player foe;
		long nextStrike;
		long diedAt;
		boolean removed;
	}

	private static final class Drop {
		int index;
		int kind;
		int value;
		int map;
		int x;
		int y;
		long at;
	}

	private static final class Travel {
		/** The values the offer's entries carry (map numbers, or WORLD_MAP), and the code the client sends with them. */
		List<Integer> choices = new ArrayList<>();
		int code;
		/** Set once a crossing (REWARD 0) is under way: the map it ends on. */
		int crossingTo = -1;
	}

	static {
		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread thread = new Thread(r, "combat");
			thread.setDaemon(true);
			return thread;
		});
		timer.scheduleAtFixedRate(() -> {
			try {
				tick();
			} catch (RuntimeException e) {
				GameServer.log("combat: " + e);
			}
		}, TICK, TICK, TimeUnit.MILLISECONDS);
	}

	public boolean handle(Client c, int op, int request, DataInputStream in) throws IOException {
		Player p = c.player;
		if (p == null) {
			return false;
		}
		in.mark(1 << 16); // a request that turns out not to be ours is left whole for the areas after this one
		if (op == 6) { // MessageSender.sendHits: a skill and its targets
			int skill = in.readShort();
			int count = in.readByte();
			int[][] targets = new int[Math.max(count, 0)][];
			for (int i = 0; i < targets.length; i++) {
				targets[i] = new int[] { in.readByte(), in.readInt() };
			}
			synchronized (LOCK) {
				attack(c, skill, targets);
			}
			return true;
		}
		if (op == 30) { // sendRefresh: the client sees its player without hp, or dead
			synchronized (LOCK) {
				Long diedAt = DEAD.get(p);
				if (diedAt != null) {
					c.send(REGION_UPDATE, deathChoices(diedAt));
				}
			}
			return true;
		}
		if (op == GameServer.SYSTEM && request == 10) { // sendSubOption(1, choice): a revive choice
			in.readByte();
			int choice = in.readByte();
			synchronized (LOCK) {
				revive(c, choice);
			}
			return true;
		}
		if (op == GameServer.SYSTEM && request == -9) { // EventCodes.onRelease: a DIALOG button (its id, its action)
			int id = in.readShort();
			int action = in.readByte();
			if (id != QUEST_ID) {
				in.reset();
				return false;
			}
			synchronized (LOCK) {
				questAction(c, action);
			}
			return true;
		}
		if (op == GameServer.GAME && request == 13) { // sendChoice: a server list's entry, or the world map's "Đi"
			int value = in.readShort();
			int code = in.readByte();
			synchronized (LOCK) {
				if (travel(c, value, code)) {
					return true;
				}
			}
			in.reset();
			return false;
		}
		if (op == 36) { // GameScreen's sendFlag: the crossing is over (1) or skipped (2)
			in.readByte();
			Travel t;
			synchronized (LOCK) {
				t = TRAVEL.get(c);
				if (t != null && t.crossingTo >= 0) {
					TRAVEL.remove(c);
				}
			}
			if (t == null || t.crossingTo < 0) {
				in.reset();
				return false;
			}
			GameMap to = World.MAPS.get(t.crossingTo);
			World.enterMap(c, to.id, arrivalX(to), to.groundY(), p.map);
			return true;
		}
		return false;
	}

	public void left(Client c) {
		synchronized (LOCK) {
			TRAVEL.remove(c);
			BACK.remove(c);
		}
	}

	// ---- attacks ----

	/** A player's attack: each monster target loses the damage of the player's strength and the skill. */
	private static void attack(Client c, int skill, int[][] targets) {
		Player p = c.player;
		if (p.hp <= 0) {
			return;
		}
		GameMap map = World.MAPS.get(p.map);
		List<int[]> hits = new ArrayList<>();
		List<Monster> killed = new ArrayList<>();
		Monster first = null;
		for (int[] target : targets) {
			if (target[0] != World.MONSTER) {
				continue;
			}
			Monster m = monster(map, target[1]);
			if (m == null || m.hp <= 0) {
				continue;
			}
			int damage = damage(p, skill);
			m.hp = Math.max(0, m.hp - damage);
			fight(m).foe = p;
			hits.add(new int[] { World.MONSTER, m.id, damage, m.hp });
			if (first == null) {
				first = m;
			}
			if (m.hp == 0) {
				killed.add(m);
			}
		}
		// a swing that hits nothing is answered too: the client waits for its own action to come back
		GameServer.log(c + " strikes with " + skill + ": " + hits.stream().map(h -> h[1] + " -" + h[2] + " hp " + h[3])
				.collect(java.util.stream.Collectors.joining(", ")));
		int dx = first != null ? monsterX(first) - p.x : 0;
		int dy = first != null ? map.groundY() - p.y : 0;
		broadcast(p.map, ENTITY_ACTION, action(World.PLAYER, p.id, skill, hits, dx, dy));
		for (Monster m : killed) {
			killedBy(c, map, m);
		}
	}

	/** The player's strength (5 and 2 a level) and the skill's power, give or take a tenth. */
	static int damage(Player p, int skill) {
		int base = 5 + 2 * p.level + Tables.skillPower(p.classId, skill);
		return Math.max(1, base * (90 + RANDOM.nextInt(21)) / 100);
	}

	/** ENTITY_ACTION (ActionEvents.readEntityAction): the actor, its skill, each target's damage and hp left. */
	static GameServer.Fields action(int actorType, int actorId, int skill, List<int[]> hits, int dx, int dy) {
		return out -> {
			out.writeByte(actorType);
			out.writeInt(actorId);
			out.writeShort(skill);
			out.writeByte(hits.size());
			for (int[] hit : hits) {
				out.writeByte(hit[0]);
				out.writeInt(hit[1]);
				out.writeInt(hit[2]);
				out.writeInt(hit[3]);
				out.writeByte(0); // no hit effects
			}
			out.writeInt(dx);
			out.writeInt(dy);
		};
	}

	/**
	 * A monster is killed: everyone there sees it fall (INTERACTION_RESULT: the client lays it down, and a player's
	 * automatic attack on it ends), it lies a while, drops coins (and now and then a potion), the killer gains its worth.
	 */
	private static void killedBy(Client c, GameMap map, Monster m) {
		Fight f = fight(m);
		f.diedAt = System.currentTimeMillis();
		f.removed = false;
		f.foe = null;
		broadcast(map.id, INTERACTION_RESULT, out -> {
			out.writeByte(World.PLAYER);
			out.writeInt(c.player.id);
			out.writeByte(World.MONSTER);
			out.writeInt(m.id);
		});
		Tables.MonsterRow row = Tables.monster(m.type);
		drop(map, m, COINS, row.maxHp / 4 + RANDOM.nextInt(10) + 1, c.player);
		if (RANDOM.nextInt(3) == 0) {
			drop(map, m, POTION, Tables.POTION, c.player);
		}
		gainExp(c, row.maxHp);
		int[] quest = quest(c.player);
		if (quest[0] == 1 && m.type == QUEST_MONSTER && map.id == World.START_MAP) {
			quest[1]++;
			if (quest[1] >= QUEST_COUNT) {
				quest[0] = 2;
				c.sendNote(Tables.monster(QUEST_MONSTER).name + " " + QUEST_COUNT + "/" + QUEST_COUNT);
			}
			sendQuests(c);
		}
	}

	/**
	 * A drop on the ground where the monster fell (MAP_EFFECT 0: it falls from the monster), seen by everyone on the
	 * map. Monsters wander and chase on the clients, so the server takes the drop to lie where its killer stood.
	 */
	private static void drop(GameMap map, Monster m, int kind, int value, Player killer) {
		Drop d = new Drop();
		d.index = ++dropCount;
		d.kind = kind;
		d.value = value;
		d.map = map.id;
		d.x = killer.x;
		d.y = killer.y;
		d.at = System.currentTimeMillis();
		DROPS.add(d);
		broadcast(map.id, MAP_EFFECT, out -> {
			out.writeByte(0);
			out.writeShort(d.index);
			out.writeByte(d.kind);
			out.writeShort(d.value);
			if (d.kind == COINS) {
				out.writeByte(0); // the coin picture
			}
			out.writeInt(killer.id);
			out.writeByte(World.MONSTER); // it falls from the monster
			out.writeInt(m.id);
		});
	}

	/** Called by World when a player moves: it takes the drops it walks over (MAP_EFFECT 1, to its taker). */
	static void moved(Client c) {
		Player p = c.player;
		synchronized (LOCK) {
			if (p == null || p.hp <= 0) {
				return;
			}
			long now = System.currentTimeMillis();
			for (Iterator<Drop> it = DROPS.iterator(); it.hasNext();) {
				Drop d = it.next();
				if (d.map != p.map || now - d.at < 800 || Math.abs(d.x - p.x) > PICK_X || Math.abs(d.y - p.y) > PICK_Y) {
					continue;
				}
				it.remove();
				taken(d, p.id);
				GameServer.log(c + " takes drop " + d.index + (d.kind == COINS ? ": " + d.value + " coins" : ": item " + d.value));
				if (d.kind == COINS) {
					p.coins += d.value;
					sendCounters(c);
				} else {
					Items.add(p.bag, d.value, 1, 0, 0);
					Items.sendBag(c);
					c.sendNote("+1 " + Items.nameOf(d.value));
				}
			}
		}
	}

	private static void taken(Drop d, int takerId) {
		broadcast(d.map, MAP_EFFECT, out -> {
			out.writeByte(1);
			out.writeShort(d.index);
			out.writeByte(d.kind);
			out.writeInt(takerId);
		});
	}

	/** The coins, gems and deaths the HUD counts (COUNTERS 0, ItemEvents.readCounters). */
	static void sendCounters(Client c) {
		Player p = c.player;
		c.send(GameServer.COUNTERS, out -> {
			out.writeByte(0);
			out.writeInt(p.coins);
			out.writeInt(p.gems);
			out.writeInt(0);
		});
	}

	// ---- experience ----

	/** The experience a level needs to pass to the next. */
	static int expToNext(int level) {
		return 10 * level * level;
	}

	/** The experience toward the next level, in hundredths of a percent (the HUD's bar and its ".xx%"). */
	static int expPercent(Player p) {
		return (int) (p.exp * 10000L / expToNext(p.level));
	}

	/** Experience gained (STATUS_MESSAGE 0: the gain and the new total, in percent); each level passed raises the player (STATUS_MESSAGE 1, PLAYER_DATA). */
	static void gainExp(Client c, int exp) {
		Player p = c.player;
		int gain = (int) (exp * 10000L / expToNext(p.level));
		p.exp += exp;
		boolean up = false;
		while (p.exp >= expToNext(p.level)) {
			p.exp -= expToNext(p.level);
			p.level++;
			p.maxHp += 20;
			p.maxMp += 10;
			p.hp = p.maxHp;
			p.mp = p.maxMp;
			up = true;
		}
		int total = expPercent(p);
		GameServer.log(c + " gains " + exp + " exp: level " + p.level + ", " + p.exp + "/" + expToNext(p.level));
		if (up) {
			c.send(STATUS_MESSAGE, out -> {
				out.writeByte(1);
				out.writeShort(total / 100);
			});
			c.send(GameServer.PLAYER_DATA, World.playerData(p));
			sendSkills(c);
			c.sendNote("Lv." + p.level);
			return;
		}
		c.send(STATUS_MESSAGE, out -> {
			out.writeByte(0);
			out.writeByte(gain / 100);
			out.writeByte(gain % 100);
			out.writeShort(total / 100);
			out.writeShort(0);
			out.writeByte(total % 100);
		});
	}

	// ---- monsters ----

	private static void tick() {
		long now = System.currentTimeMillis();
		synchronized (LOCK) {
			for (GameMap map : World.MAPS.values()) {
				for (Monster m : map.monsters) {
					Fight f = fight(m);
					if (m.hp <= 0) {
						if (!f.removed && now - f.diedAt >= CORPSE_MS) {
							f.removed = true;
							broadcast(map.id, GameServer.ENTITY_ATTACK, out -> {
								out.writeInt(m.id);
								out.writeByte(World.MONSTER);
							});
						}
						if (now - f.diedAt >= RESPAWN_MS) {
							m.hp = m.maxHp;
							f.nextStrike = now + MONSTER_COOLDOWN_MS;
							broadcast(map.id, GameServer.CREATURE, out -> World.monster(out, m));
						}
						continue;
					}
					strike(map, m, f, now);
				}
			}
			for (Iterator<Map.Entry<Client, Long>> it = BACK.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Client, Long> back = it.next();
				if (now - back.getValue() < 1000) {
					continue;
				}
				it.remove();
				Client c = back.getKey();
				if (c.player != null) {
					byte[] came = GameServer.payload(World.spawn(c.player));
					for (Client other : World.others(c)) {
						other.send(GameServer.SPAWN, came);
					}
				}
			}
			for (Iterator<Drop> it = DROPS.iterator(); it.hasNext();) {
				Drop d = it.next();
				if (now - d.at >= DROP_MS) {
					it.remove();
					taken(d, -1);
				}
			}
		}
	}

	/**
	 * A monster strikes its foe (the last player who hit it; anyone near for a boss) once it is within reach:
	 * ENTITY_ACTION with actor 1 to everyone on the map, the player's hp falling; a player left without hp dies.
	 */
	private static void strike(GameMap map, Monster m, Fight f, long now) {
		Tables.MonsterRow row = Tables.monster(m.type);
		Client foe = null;
		for (Client c : GameServer.CLIENTS) {
			Player p = c.player;
			if (p == null || p.map != map.id || p.hp <= 0 || !near(m, map, p)) {
				continue;
			}
			if (p == f.foe || row.category == 2 && foe == null) {
				foe = c;
			}
		}
		if (foe == null || now < f.nextStrike) {
			return;
		}
		f.nextStrike = now + MONSTER_COOLDOWN_MS;
		Player p = foe.player;
		int damage = row.attack + RANDOM.nextInt(row.attack / 2 + 1);
		p.hp = Math.max(0, p.hp - damage);
		List<int[]> hits = new ArrayList<>();
		hits.add(new int[] { World.PLAYER, p.id, damage, p.hp });
		broadcast(map.id, ENTITY_ACTION, action(World.MONSTER, m.id, MONSTER_EFFECT, hits, p.x - monsterX(m), 0));
		GameServer.log(foe + " struck by " + m.id + ": -" + damage + " hp " + p.hp);
		if (p.hp == 0) {
			died(foe, m);
		}
	}

	private static boolean near(Monster m, GameMap map, Player p) {
		return Math.abs(monsterX(m) - p.x) <= REACH_X && Math.abs(map.groundY() - p.y) <= REACH_Y;
	}

	private static int monsterX(Monster m) {
		return m.tileX * World.TILE + World.TILE / 2;
	}

	private static Monster monster(GameMap map, int id) {
		for (Monster m : map.monsters) {
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	private static Fight fight(Monster m) {
		return FIGHTS.computeIfAbsent(m, k -> new Fight());
	}

	// ---- death and revive ----

	/** The player is knocked out (INTERACTION_RESULT to everyone there); its client asks (op 30) and gets the choices. */
	private static void died(Client c, Monster by) {
		Player p = c.player;
		GameServer.log(c + " knocked out by " + by.id);
		DEAD.put(p, System.currentTimeMillis());
		for (Fight f : FIGHTS.values()) {
			if (f.foe == p) {
				f.foe = null;
			}
		}
		broadcast(p.map, INTERACTION_RESULT, out -> {
			out.writeByte(World.MONSTER);
			out.writeInt(by.id);
			out.writeByte(World.PLAYER);
			out.writeInt(p.id);
		});
	}

	/** REGION_UPDATE 1: dead; the seconds of fainting left (less one) and the gems waking now costs. */
	private static GameServer.Fields deathChoices(long diedAt) {
		int left = (int) Math.max(0, FAINT_SECONDS - (System.currentTimeMillis() - diedAt) / 1000);
		return out -> {
			out.writeByte(1);
			out.writeShort(left - 1);
			out.writeShort(WAKE_GEMS);
		};
	}

	/**
	 * A revive choice: waking now costs gems, waking after fainting waits out the faint, going home takes the player
	 * to the first map. A choice that cannot be had yet leaves the player dead (its client asks again).
	 */
	private static void revive(Client c, int choice) {
		Player p = c.player;
		Long diedAt = DEAD.get(p);
		if (diedAt == null) {
			return;
		}
		if (choice == WAKE_NOW) {
			if (p.gems < WAKE_GEMS) {
				c.sendText(p.gems + "/" + WAKE_GEMS + " " + "ngọc");
				return;
			}
			p.gems -= WAKE_GEMS;
			p.hp = p.maxHp;
			sendCounters(c);
		} else if (choice == FAINT) {
			if (System.currentTimeMillis() - diedAt < FAINT_SECONDS * 1000L) {
				return;
			}
			p.hp = Math.max(1, p.maxHp / 2);
		} else if (choice == GO_HOME) {
			p.hp = p.maxHp;
		} else {
			return;
		}
		DEAD.remove(p);
		p.mp = p.maxMp;
		if (choice == GO_HOME) {
			World.enterMap(c, World.START_MAP, World.START_X, World.START_Y, p.map);
		} else {
			World.leaveMap(c); // the others drop the body (ENTITY_ATTACK, gone a few frames later); then SPAWN (tick)
			BACK.put(c, System.currentTimeMillis());
		}
		c.send(GameServer.PLAYER_DATA, World.playerData(p));
		// the monsters there hold back a moment while the player gets up
		for (Monster m : World.MAPS.get(p.map).monsters) {
			fight(m).nextStrike = Math.max(fight(m).nextStrike, System.currentTimeMillis() + 2 * MONSTER_COOLDOWN_MS);
		}
		GameServer.log(c + " revived (" + choice + ")");
	}

	// ---- the NPC: quest, server list, world map ----

	/** World hands over the NPC's options after its own three, by their labels. */
	static void npcChoice(Client c, Npc npc, String option) {
		synchronized (LOCK) {
			if (option.equals(QUEST_OPTION)) {
				questDialog(c, npc);
			} else if (option.equals(TRAVEL_OPTION)) {
				travelList(c);
			}
		}
	}

	private static int[] quest(Player p) {
		return QUESTS.computeIfAbsent(p, k -> new int[2]);
	}

	/** The quest's DIALOG (InteractEvents.handleChatMessage), by how far the player is with it; its buttons come back as SYSTEM -9. */
	private static void questDialog(Client c, Npc npc) {
		int[] q = quest(c.player);
		String target = Tables.monster(QUEST_MONSTER).name;
		String text;
		List<Object[]> buttons = new ArrayList<>();
		if (q[0] == 0) {
			text = npc.name + ": " + questTitle() + ". " + QUEST_COINS + " xu, " + QUEST_EXP + " kinh nghiệm.";
			buttons.add(new Object[] { "Nhận", 1 });
			buttons.add(new Object[] { "Để sau", 0 });
		} else if (q[0] == 1) {
			text = npc.name + ": " + target + " " + q[1] + "/" + QUEST_COUNT;
			buttons.add(new Object[] { "OK", 0 });
		} else if (q[0] == 2) {
			text = npc.name + ": " + target + " " + QUEST_COUNT + "/" + QUEST_COUNT + ". " + QUEST_COINS + " xu, " + QUEST_EXP
					+ " kinh nghiệm.";
			buttons.add(new Object[] { "Trả", 2 });
			buttons.add(new Object[] { "Để sau", 0 });
		} else {
			text = npc.name + ": " + npc.greeting;
			buttons.add(new Object[] { "OK", 0 });
		}
		c.send(GameServer.DIALOG, out -> {
			out.writeShort(QUEST_ID);
			out.writeByte(0);
			out.writeUTF(text);
			out.writeByte(buttons.size());
			for (Object[] b : buttons) {
				out.writeUTF((String) b[0]);
				out.writeByte((Integer) b[1]);
			}
		});
	}

	private static String questTitle() {
		return "Diệt " + QUEST_COUNT + " " + Tables.monster(QUEST_MONSTER).name;
	}

	/** The quest dialog's buttons: 1 takes the quest, 2 hands it in for its coins and experience. */
	private static void questAction(Client c, int action) {
		Player p = c.player;
		int[] q = quest(p);
		GameServer.log(c + ": quest button " + action + " at state " + q[0]);
		if (action == 1 && q[0] == 0) {
			q[0] = 1;
			q[1] = 0;
			sendQuests(c);
		} else if (action == 2 && q[0] == 2) {
			q[0] = 3;
			p.coins += QUEST_COINS;
			sendCounters(c);
			sendQuests(c);
			gainExp(c, QUEST_EXP);
			c.sendNote("+" + QUEST_COINS + " xu");
		}
	}

	/**
	 * The player's quest list (QUEST_LISTS 1, MapEvents.handleMapUpdate): offered (an item entry at Bụt), taken or
	 * ready (a quest entry with its count and reward), done (a help entry).
	 */
	static void sendQuests(Client c) {
		int[] q = quest(c.player);
		Npc npc = World.MAPS.get(World.START_MAP).npcs.get(0);
		String target = Tables.monster(QUEST_MONSTER).name;
		c.send(QUEST_LISTS, out -> {
			out.writeByte(1);
			out.writeShort(q[0] == 0 ? 1 : 0);
			if (q[0] == 0) {
				out.writeShort(QUEST_ID);
				out.writeUTF(questTitle());
				out.writeByte(2);
				out.writeInt(npc.netId);
				out.writeUTF(target);
				out.writeShort(World.START_MAP);
				out.writeUTF(npc.name);
			}
			out.writeShort(q[0] == 1 || q[0] == 2 ? 1 : 0);
			if (q[0] == 1 || q[0] == 2) {
				out.writeShort(QUEST_ID);
				out.writeUTF(questTitle());
				out.writeByte(2);
				out.writeByte(0);
				out.writeInt(npc.netId);
				out.writeUTF(target + " " + q[1] + "/" + QUEST_COUNT);
				out.writeUTF(target + " " + Math.min(q[1], QUEST_COUNT) + "/" + QUEST_COUNT + "\n");
				out.writeUTF(npc.name + ": " + npc.greeting);
				out.writeInt(npc.netId);
				out.writeUTF("");
				out.writeInt(QUEST_COINS); // the reward: coins, two other amounts, no potions
				out.writeShort(0);
				out.writeShort(0);
				out.writeByte(0);
				out.writeByte(0); // no equipment
				out.writeShort(World.START_MAP);
				out.writeBoolean(q[0] == 2);
				out.writeUTF(npc.name);
			}
			out.writeShort(q[0] == 3 ? 1 : 0);
			if (q[0] == 3) {
				out.writeShort(QUEST_ID);
				out.writeUTF(questTitle());
			}
		});
	}

	/** Called by World as a player comes onto a map: its skills and its quest list. */
	static void entered(Client c) {
		synchronized (LOCK) {
			sendSkills(c);
			sendQuests(c);
		}
	}

	/**
	 * The skills the player knows (INVENTORY, EventCodes.readInventory, which puts them on the quick slots): of each
	 * of its class's skill groups the highest rank its level allows; no passive skills.
	 */
	static void sendSkills(Client c) {
		Player p = c.player;
		List<Integer> known = Tables.skillsKnown(p.classId, p.level);
		c.send(INVENTORY, out -> {
			out.writeInt(0);
			out.writeInt(0);
			out.writeByte(known.size());
			for (int id : known) {
				out.writeShort(id);
			}
			out.writeByte(0);
		});
	}

	/** The server list of where the NPC sends players (SERVER_MESSAGE): the other maps a gate leads to, and the world map. */
	private static void travelList(Client c) {
		Player p = c.player;
		Travel t = new Travel();
		t.code = 0;
		List<String> names = new ArrayList<>();
		for (GameMap map : World.MAPS.values()) {
			if (map.id != p.map && arrivalX(map) >= 0) {
				t.choices.add(map.id);
				names.add(Tables.MAP_NAMES[map.id]);
			}
		}
		t.choices.add(WORLD_MAP);
		names.add("Bản đồ");
		TRAVEL.put(c, t);
		c.send(SERVER_MESSAGE, out -> {
			out.writeShort(p.level); // shown under the list as the player's level
			out.writeUTF(World.MAPS.get(World.START_MAP).npcs.get(0).name);
			out.writeByte(t.choices.size());
			for (int i = 0; i < t.choices.size(); i++) {
				out.writeUTF(names.get(i));
				out.writeShort(t.choices.get(i));
				out.writeByte(t.code);
			}
		});
	}

	/**
	 * GAME 13 after an offer: from the server list a map is gone to at once and WORLD_MAP opens the world map
	 * (LEVEL_LIMITS: the maps it may go to); from the world map ("Đi") the crossing is paid (the price the world map
	 * showed) and starts (REWARD 0), and its end (op 36) brings the player there. Not ours when nothing was offered.
	 */
	private static boolean travel(Client c, int value, int code) {
		Player p = c.player;
		Travel t = TRAVEL.get(c);
		GameServer.log(c + ": goes to " + value + " (" + code + ")" + (t == null ? ", nothing offered" : ""));
		if (t == null || t.code != code || !t.choices.contains(value)) {
			return false;
		}
		if (value == WORLD_MAP) {
			Travel map = new Travel();
			map.code = WORLD_MAP_CODE;
			for (GameMap m : World.MAPS.values()) {
				if (m.id != p.map && arrivalX(m) >= 0) {
					map.choices.add(m.id);
				}
			}
			TRAVEL.put(c, map);
			c.send(LEVEL_LIMITS, out -> {
				out.writeByte(map.choices.size());
				for (int id : map.choices) {
					out.writeShort(id);
				}
				out.writeByte(map.code);
			});
			return true;
		}
		if (code == WORLD_MAP_CODE) {
			int price = Tables.travelPrice(value);
			if (p.coins < price) {
				TRAVEL.remove(c);
				c.sendText(p.coins + "/" + price + " xu");
				return true;
			}
			p.coins -= price;
			sendCounters(c);
			t.crossingTo = value;
			c.send(REWARD, out -> {
				out.writeByte(0);
				out.writeShort(CROSSING_SECONDS);
				out.writeShort(0);
			});
			return true;
		}
		TRAVEL.remove(c);
		GameMap to = World.MAPS.get(value);
		World.enterMap(c, to.id, arrivalX(to), to.groundY(), p.map);
		return true;
	}

	/** Where a traveller arrives: where the first gate leading to the map brings players; -1 for a map no gate leads to. */
	private static int arrivalX(GameMap map) {
		for (GameMap other : World.MAPS.values()) {
			for (GameMap.Gate gate : other.gates) {
				if (gate.toMap == map.id) {
					return gate.toX;
				}
			}
		}
		return -1;
	}

	// ---- helpers ----

	/** Sends a frame to every player on a map. */
	static void broadcast(int mapId, int op, GameServer.Fields fields) {
		byte[] payload = GameServer.payload(fields);
		for (Client c : GameServer.CLIENTS) {
			if (c.player != null && c.player.map == mapId) {
				c.send(op, payload);
			}
		}
	}
}
