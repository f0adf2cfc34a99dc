// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The hello, the data tables, logging in ("Chơi Mới" guests and named accounts), the ID form that registers a
 * guest account, and the new-character screen.
 */
public final class Login implements Area {

	/** The client's own text for a refused password (Ids.wrongPassword). */
	static final String WRONG_PASSWORD = "Bạn nhập sai mật khẩu.";
	/**
	 * SERVER_SAVE status: 0 logged in with a character; NEW_CHARACTER: logged in, no character yet (the client
	 * opens StageScreen); MADE: the new character is made (StageScreen plays its finale, then sends SYSTEM -126 1).
	 */
	static final int NEW_CHARACTER = 1;
	static final int MADE = 2;
	/** SYSTEM -117 form code of the ID form (Hero.defaultPortrait). */
	static final int ID_FORM = 17;
	/** The new-character intro's duel (StageScreen.startFinale): the hero is mob 1, each opponent starts with 150 hp. */
	static final int STAGE_HERO = 1;
	static final int STAGE_HP = 150;

	private final Random random = new Random();
	/** The hp left of the opponents each client's hero has hit in its intro's duel, by mob id. */
	private final Map<Client, Map<Integer, Integer>> duelHp = new HashMap<>();

	public boolean handle(Client c, int op, int request, DataInputStream in) throws IOException {
		if (op == GameServer.SYSTEM) {
			switch (request) {
				case -116: // MessageSender.sendLogin: the hello
					hello(c, in);
					return true;
				case -122: // sendTextPairByKind(0, ...): "Chơi Mới", or a guest account's saved name
					playNow(c, in.readUTF(), in.readUTF());
					return true;
				case 0: // sendTextPairByKind(1, ...): a named account
					named(c, in.readUTF(), in.readUTF());
					return true;
				case -11: // sendCode, difficultySend, sendCodeValue: a data table
					dataTable(c, in);
					return true;
				case -117: // sendParams: a form
					form(c, in);
					return true;
				case -126: // away: 0, the new character's name and class; 1: its intro is over
					if (in.readByte() == 0) {
						newCharacter(c, in.readUTF(), in.readByte());
					} else if (c.account != null && c.account.player != null && c.player == null) {
						synchronized (this.duelHp) {
							this.duelHp.remove(c);
						}
						enter(c);
					}
					return true;
				case -10: // campaignLevel: the client gave up logging in
					return true;
				default:
					return false;
			}
		}
		if (op == 6 && c.player == null && c.account != null && c.account.player != null) {
			duel(c, in); // sendHits of the hero in the new character's intro
			return true;
		}
		if (op == GameServer.GAME && request == 40) { // MessageSender.sendLevel: the skill table of a class
			in.readByte();
			int classId = in.readShort();
			c.send(GameServer.DATA_BLOCK, block(3, Tables.skills(classId)));
			return true;
		}
		return false;
	}

	/** The data versions, then the two tables the client takes without asking (items and potions). */
	private void hello(Client c, DataInputStream in) throws IOException {
		in.readByte();
		in.readByte();
		in.readInt();
		String user = in.readUTF();
		in.readUTF();
		String version = in.readUTF();
		if (c.greeted) {
			return;
		}
		c.greeted = true;
		GameServer.log(c + ": hello from client " + version + (user.isEmpty() ? "" : " as " + user));
		c.send(GameServer.DATA_VERSIONS, out -> {
			for (int i = 0; i < 15; i++) {
				out.writeShort(Tables.VERSION);
			}
			out.writeShort(GameServer.DATA_FORMAT);
		});
		c.send(GameServer.DATA_BLOCK, block(0, Tables.table(0)));
		c.send(GameServer.DATA_BLOCK, block(1, Tables.table(1)));
	}

	private void dataTable(Client c, DataInputStream in) throws IOException {
		int code = in.readByte();
		if (code == 3) { // difficultySend: the skill table of a class
			c.send(GameServer.DATA_BLOCK, block(3, Tables.skills(in.readByte())));
		} else if (code == 20) { // sendCodeValue: a boss's pictures
			c.send(GameServer.DATA_BLOCK, block(20, Tables.boss(in.readShort())));
		} else if (code == 21) { // the server's clock
			long now = System.currentTimeMillis();
			c.send(GameServer.DATA_BLOCK, out -> {
				out.writeByte(21);
				out.writeLong(now);
			});
		} else if (Tables.table(code) != null) {
			c.send(GameServer.DATA_BLOCK, block(code, Tables.table(code)));
		} else {
			GameServer.log(c + ": no table " + code);
		}
	}

	static byte[] block(int code, byte[] table) {
		return GameServer.payload(out -> {
			out.writeByte(code);
			out.write(table);
		});
	}

	/** "Chơi Mới": with no name a new guest account, whose name and password go back (SERVER_ADDRESS). */
	private void playNow(Client c, String user, String password) {
		if (!user.isEmpty()) {
			// "Chơi Tiếp": a guest account goes on as a guest (the ID form is asked for on a named login)
			Account known = Account.ALL.get(user.trim().toLowerCase());
			if (known != null && known.password.equals(password)) {
				logIn(c, known);
			} else {
				c.sendText(WRONG_PASSWORD);
			}
			return;
		}
		Account account;
		synchronized (Account.ALL) {
			String name;
			do {
				name = "khach" + (1000 + this.random.nextInt(9000));
			} while (Account.ALL.containsKey(name));
			account = new Account(name, String.valueOf(100000 + this.random.nextInt(900000)), true);
			Account.ALL.put(name, account);
		}
		c.send(GameServer.SERVER_ADDRESS, out -> {
			out.writeUTF(account.name);
			out.writeUTF(account.password);
		});
		logIn(c, account);
	}

	/** A named account: refused with the client's wrong-password text unless name and password match. */
	private void named(Client c, String user, String password) {
		Account account = Account.ALL.get(user.trim().toLowerCase());
		if (account == null || !account.password.equals(password)) {
			GameServer.log(c + ": refused " + user);
			c.sendText(WRONG_PASSWORD);
			return;
		}
		if (account.guest && account.identity == null) {
			// an unregistered account asks for its ID first: the flag, then its name and password open the form
			c.formAccount = account;
			c.send(GameServer.SERVER_FLAG, out -> out.writeByte(1));
			sendCredentials(c, account);
			return;
		}
		logIn(c, account);
	}

	private static void sendCredentials(Client c, Account account) {
		c.send(GameServer.CREDENTIALS, out -> {
			out.writeUTF(account.name);
			out.writeUTF(account.password);
		});
	}

	/** The ID form (code 17): the account is registered; the client logs in with what CREDENTIALS gives it. */
	private void form(Client c, DataInputStream in) throws IOException {
		int code = in.readShort();
		String[] fields = new String[in.readByte()];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = in.readUTF();
		}
		Account account = c.account != null ? c.account : lastAsked(c);
		if (code != ID_FORM || account == null) {
			GameServer.log(c + ": form " + code + " not handled");
			return;
		}
		account.identity = fields;
		account.guest = false;
		GameServer.log(c + ": registered " + account.name);
		c.send(GameServer.SERVER_FLAG, out -> out.writeByte(0));
		sendCredentials(c, account);
	}

	/** The account whose ID form this connection was given. */
	private Account lastAsked(Client c) {
		return c.formAccount;
	}

	/** Logs the account in on this connection (dropping another connection on it) and enters the world. */
	static void logIn(Client c, Account account) {
		for (Client other : GameServer.CLIENTS) {
			if (other != c && other.account == account) {
				other.close();
			}
		}
		c.account = account;
		GameServer.log(c + ": logged in");
		if (account.player == null) {
			c.send(GameServer.SERVER_SAVE, out -> {
				out.writeBoolean(account.guest);
				out.writeByte(NEW_CHARACTER);
			});
			return;
		}
		enter(c);
	}

	/** The character, the login's save (status 0), then its map. */
	static void enter(Client c) {
		Player p = c.account.player;
		c.player = p;
		c.send(GameServer.PLAYER_DATA, World.playerData(p));
		c.send(GameServer.COUNTERS, out -> {
			out.writeByte(0);
			out.writeInt(p.coins);
			out.writeInt(0);
			out.writeInt(0);
		});
		c.send(GameServer.SERVER_SAVE, out -> {
			out.writeBoolean(c.account.guest);
			out.writeByte(0);
		});
		World.enterMap(c, p.map, p.x, p.y, -1);
		Items.entered(c);
	}

	public void left(Client c) {
		synchronized (this.duelHp) {
			this.duelHp.remove(c);
		}
	}

	/** The intro's duel: each opponent hit loses the new character's damage with that skill (ENTITY_ACTION back). */
	private void duel(Client c, DataInputStream in) throws IOException {
		int skill = in.readShort();
		int count = in.readByte();
		List<int[]> hits = new ArrayList<>();
		synchronized (this.duelHp) {
			Map<Integer, Integer> hp = this.duelHp.computeIfAbsent(c, k -> new HashMap<>());
			for (int i = 0; i < count; i++) {
				int type = in.readByte();
				int id = in.readInt();
				int damage = Combat.damage(c.account.player, skill);
				int left = Math.max(0, hp.getOrDefault(id, STAGE_HP) - damage);
				hp.put(id, left);
				hits.add(new int[] { type, id, damage, left });
			}
		}
		GameServer.log(c + ": duel, skill " + skill + " on " + hits.stream().map(h -> h[1] + " hp " + h[3]).collect(java.util.stream.Collectors.toList()));
		c.send(Combat.ENTITY_ACTION, Combat.action(World.PLAYER, STAGE_HERO, skill, hits, 0, 0));
	}

	/** The new-character screen's name and class (1 to 4): the account's character is made. */
	private void newCharacter(Client c, String name, int classId) {
		if (c.account == null || c.account.player != null) {
			return;
		}
		if (classId < 1 || classId > 4) {
			classId = 1;
		}
		c.account.player = new Player(name.trim(), classId);
		GameServer.log(c + ": new character " + name + ", class " + classId);
		c.send(GameServer.SERVER_SAVE, out -> {
			out.writeBoolean(c.account.guest);
			out.writeByte(MADE);
		});
	}
}
