// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The world: two maps joined by a gate, an NPC with a menu, a few monsters, and every player on a map seen
 * by the others (SPAWN when one comes, ENTITY_UPDATES as it walks, ENTITY_ATTACK when it goes).
 */
public final class World implements Area {

	/** TileMap.tileSize. */
	public static final int TILE = 16;
	public static final int START_MAP = 1;
	public static final Map<Integer, GameMap> MAPS = new HashMap<>();
	public static final int START_X;
	public static final int START_Y;
	/** Kinds of mob the client tells apart (Mob.mobType): players, monsters, NPCs. */
	static final int PLAYER = 0;
	static final int MONSTER = 1;

	static {
		GameMap one = new GameMap(1, 60, 20, 0);
		GameMap two = new GameMap(2, 50, 20, 1);
		one.gates.add(new GameMap.Gate(Tables.MAP_NAMES[2], 57 * TILE, one.groundY(), 2, 5 * TILE, two.groundY()));
		two.gates.add(new GameMap.Gate(Tables.MAP_NAMES[1], 2 * TILE, two.groundY(), 1, 54 * TILE, one.groundY()));
		one.npcs.add(new Npc(1, 1, "Bụt", 0, "Con cần gì?", new String[] { "Nói chuyện", "Hồi phục", "Đi " + Tables.MAP_NAMES[2],
				Combat.QUEST_OPTION, Combat.TRAVEL_OPTION },
				12, 18));
		one.monsters.add(new Monster(101, 0, 22, 17));
		one.monsters.add(new Monster(102, 1, 40, 15));
		two.monsters.add(new Monster(201, 2, 15, 17));
		two.monsters.add(new Monster(202, 3, 35, 17));
		MAPS.put(one.id, one);
		MAPS.put(two.id, two);
		START_X = 6 * TILE;
		START_Y = one.groundY();
	}

	public boolean handle(Client c, int op, int request, DataInputStream in) throws IOException {
		Player p = c.player;
		if (op == 3 && p != null) { // MessageSender.sendPoint: where the player is
			moved(c, in.readShort(), in.readShort(), in.readByte());
			return true;
		}
		if (op == 2 && p != null) { // sendButton: a mob the client does not know
			int kind = in.readByte();
			int id = in.readInt();
			if (kind == PLAYER) {
				for (Client other : GameServer.CLIENTS) {
					if (other.player != null && other.player.id == id && other.player.map == p.map) {
						c.send(GameServer.SPAWN, spawn(other.player));
					}
				}
			} else if (kind == MONSTER) {
				sendMonster(c, id);
			}
			return true;
		}
		if (op == 34 && p != null) { // sendShortId: a monster the client does not know
			sendMonster(c, in.readShort());
			return true;
		}
		if (op == GameServer.SYSTEM && request == -119) { // sendOptionValue / sendOptionText: a picture it lacks
			picture(c, in);
			return true;
		}
		if (op == GameServer.GAME && request == 20 && p != null) { // sendGridCell: an NPC's menu choice
			in.readByte();
			int netId = in.readShort();
			npcChoice(c, netId, in.readByte());
			return true;
		}
		return false;
	}

	public void left(Client c) {
		if (c.player != null) {
			leaveMap(c);
			c.player = null;
		}
	}

	private void moved(Client c, int x, int y, int dir) {
		Player p = c.player;
		p.x = x;
		p.y = y;
		p.facing = dir;
		GameMap map = MAPS.get(p.map);
		for (GameMap.Gate gate : map.gates) {
			if (Math.abs(x - gate.x) <= TILE && Math.abs(y - gate.y) <= 2 * TILE) {
				enterMap(c, gate.toMap, gate.toX, gate.toY, map.id);
				return;
			}
		}
		byte[] step = GameServer.payload(out -> {
			out.writeByte(PLAYER);
			out.writeInt(p.id);
			out.writeShort(x);
			out.writeShort(y);
			out.writeByte(dir);
		});
		for (Client other : others(c)) {
			other.send(GameServer.ENTITY_UPDATES, step);
		}
		Combat.moved(c);
	}

	/** The players on the same map as c's, c left out. */
	static Iterable<Client> others(Client c) {
		java.util.List<Client> list = new java.util.ArrayList<>();
		for (Client other : GameServer.CLIENTS) {
			if (other != c && other.player != null && c.player != null && other.player.map == c.player.map) {
				list.add(other);
			}
		}
		return list;
	}

	/** Takes the player off its map: the others there see it go. */
	static void leaveMap(Client c) {
		byte[] gone = GameServer.payload(out -> {
			out.writeInt(c.player.id);
			out.writeByte(PLAYER);
		});
		for (Client other : others(c)) {
			other.send(GameServer.ENTITY_ATTACK, gone);
		}
	}

	/** Puts the player on a map (MAP_STATE with the players, monsters and NPCs there); the others see it come. */
	static void enterMap(Client c, int mapId, int x, int y, int from) {
		Player p = c.player;
		leaveMap(c);
		GameMap map = MAPS.get(mapId);
		p.map = mapId;
		p.x = x;
		p.y = y;
		java.util.List<Player> there = new java.util.ArrayList<>();
		for (Client other : others(c)) {
			there.add(other.player);
		}
		c.send(GameServer.MAP_STATE, out -> {
			out.writeShort(map.id);
			out.writeByte(from);
			out.writeByte(0);
			out.writeInt(3 + map.tiles.length);
			out.writeByte(map.width);
			out.writeByte(map.height);
			out.writeByte(map.tileset);
			out.write(map.tiles);
			out.writeInt(4); // the map's objects (TileMap.loadMapBytes): none, no labels
			out.writeShort(0);
			out.writeShort(0);
			out.writeByte(map.gates.size());
			for (GameMap.Gate gate : map.gates) {
				out.writeUTF(gate.label);
				out.writeShort(gate.x);
				out.writeShort(gate.y);
				out.writeByte(0);
			}
			out.writeShort(x);
			out.writeShort(y);
			out.writeByte(there.size());
			for (Player other : there) {
				entity(out, other);
			}
			out.writeByte((int) map.monsters.stream().filter(m -> m.hp > 0).count()); // the living ones
			for (Monster m : map.monsters) {
				if (m.hp > 0) monster(out, m);
			}
			out.writeByte(map.npcs.size());
			for (Npc npc : map.npcs) {
				out.writeShort(npc.id);
				out.writeShort(npc.netId);
				out.writeUTF(npc.name);
				out.writeShort(npc.look);
				out.writeByte(0);
				out.writeByte(0);
				out.writeByte(0);
				out.writeUTF(npc.greeting);
				out.writeByte(npc.options.length);
				for (String option : npc.options) {
					out.writeUTF(option);
				}
				out.writeUTF("");
				out.writeByte(0);
				out.writeShort(npc.tileX);
				out.writeShort(npc.tileY);
			}
			out.writeByte(0); // no boss attacks under way
			out.writeByte(-1); // keep the map's own decorations
		});
		byte[] came = GameServer.payload(spawn(p));
		for (Client other : others(c)) {
			other.send(GameServer.SPAWN, came);
		}
		GameServer.log(c + " on map " + mapId);
		Social.entered(c);
		Combat.entered(c);
	}

	/** A player as another sees it come (SPAWN, EventCodes.readSpawn): kind, the entity, not a summoning. */
	static GameServer.Fields spawn(Player p) {
		return out -> {
			out.writeByte(PLAYER);
			entity(out, p);
			out.writeByte(0);
		};
	}

	/** A player as EventCodes.readEntity reads it. */
	static void entity(java.io.DataOutputStream out, Player p) throws IOException {
		out.writeInt(p.id);
		out.writeUTF(p.name);
		out.writeByte(p.classId);
		out.writeByte(0);
		out.writeShort(p.x);
		out.writeShort(p.y);
		out.writeByte(0);
		out.writeShort(p.level);
		parts(out, p);
		out.writeInt(p.maxHp);
		out.writeInt(p.hp);
	}

	/** The look in the order both readers take it: head, hat, back, leg, body, weapon. */
	private static void parts(java.io.DataOutputStream out, Player p) throws IOException {
		short[] look = p.parts;
		out.writeShort(look[0]);
		out.writeShort(look[5]);
		out.writeShort(look[4]);
		out.writeShort(look[1]);
		out.writeShort(look[2]);
		out.writeShort(look[3]);
	}

	/** A monster as EventCodes.readEntityState reads it (its trailing attack and aura always present). */
	static void monster(java.io.DataOutputStream out, Monster m) throws IOException {
		out.writeShort(m.id);
		out.writeShort(m.type);
		out.writeShort(m.tileX);
		out.writeShort(m.tileY);
		out.writeInt(m.hp);
		out.writeInt(m.maxHp);
		out.writeByte(0);
		out.writeShort(0);
		out.writeByte(-2);
	}

	private static void sendMonster(Client c, int id) {
		for (Monster m : MAPS.get(c.player.map).monsters) {
			if (m.id == id) {
				c.send(GameServer.CREATURE, out -> monster(out, m));
			}
		}
	}

	/** The player's own character (PLAYER_DATA, EventCodes.readPlayerData). */
	static GameServer.Fields playerData(Player p) {
		return out -> {
			out.writeInt(p.id);
			out.writeUTF(p.name);
			out.writeByte(p.classId);
			out.writeShort(p.x);
			out.writeShort(p.y);
			out.writeByte(p.facing);
			parts(out, p);
			out.writeShort(Combat.expPercent(p) / 100); // experience toward the next level: percent, 0, hundredths
			out.writeShort(0);
			out.writeByte(Combat.expPercent(p) % 100);
			out.writeInt(p.hp);
			out.writeInt(p.maxHp);
			out.writeInt(p.mp);
			out.writeInt(p.maxMp);
			out.writeByte(0);
			out.writeShort(p.level);
			out.writeInt(0);
			out.writeByte(1); // mp and hp regeneration
			out.writeShort(1);
			out.writeShort(0); // the HUD gauge: value and its maximum (never 0: BattleScreen2.draw divides by it)
			out.writeShort(100);
			out.writeByte(20); // bag places
			out.writeByte(20);
			out.writeShort(0);
			out.writeByte(1);
		};
	}

	/**
	 * A picture the client lacks (ImageCache.loadImage by number, loadNamedImage by name: types 8, 11, 12, 14 and
	 * 30 to 33), answered with a plain square (COMMAND, EventCodes.readCommand), so it stops asking; an effect strip
	 * (kind 12, BattleActor.loadEffect) with a blank one as large as the frames Animation cuts from it (ActionHelper.unitStats:
	 * up to 106 wide, 320 down).
	 */
	private static void picture(Client c, DataInputStream in) throws IOException {
		int kind = in.readByte();
		boolean named = kind == 8 || kind == 11 || kind == 12 || kind == 14 || kind >= 30 && kind <= 33;
		String name = named ? in.readUTF() : null;
		int id = named ? 0 : in.readShort();
		byte[] png = kind == 12 ? Tables.picture(106, 320, new java.awt.Color(0, 0, 0, 0)) : Tables.picture(16, 16, new java.awt.Color(120, 120, 140));
		c.send(GameServer.COMMAND, out -> {
			out.writeByte(kind);
			if (named) {
				out.writeUTF(name);
			} else {
				out.writeShort(id);
			}
			out.write(png);
		});
	}

	/** An NPC's menu: talk, heal, or the way to the second map. */
	private void npcChoice(Client c, int netId, int option) {
		Player p = c.player;
		for (Npc npc : MAPS.get(p.map).npcs) {
			if (npc.netId != netId) {
				continue;
			}
			if (option == 0) {
				c.sendText(npc.name + ": " + p.name + ", " + npc.greeting);
			} else if (option == 1) {
				p.hp = p.maxHp;
				p.mp = p.maxMp;
				c.send(56, out -> { // UNIT_ACTION 1: the player's hp
					out.writeByte(1);
					out.writeShort(p.hp);
				});
				c.sendNote(npc.name + ": " + p.hp + "/" + p.maxHp + " HP");
			} else if (option == 2) {
				GameMap.Gate gate = MAPS.get(p.map).gates.get(0);
				enterMap(c, gate.toMap, gate.toX, gate.toY, p.map);
			} else if (option < npc.options.length) {
				Combat.npcChoice(c, npc, npc.options[option]);
			}
		}
	}
}
