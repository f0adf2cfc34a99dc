// Stand-in for the game server, which is not part of this program: just enough of it for the client to run against.
package stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** An account, kept in memory while the server runs: name, password, whether it is a guest's, its one character. */
public final class Account {

	/** Every account by name. */
	public static final Map<String, Account> ALL = new ConcurrentHashMap<>();

	public final String name;
	public String password;
	/** Made by "Chơi Mới" and not registered yet (the ID form registers it). */
	public boolean guest;
	/** What the ID form sent (SYSTEM -117 17): name, birth year, address, ID number, issue date, place, phone. */
	public String[] identity;
	/** Its character, or null until the new-character screen has made one. */
	public Player player;

	public Account(String name, String password, boolean guest) {
		this.name = name;
		this.password = password;
		this.guest = guest;
	}

	static {
		// one registered account with a character, so a named login works on a fresh server
		Account account = new Account("tester", "123456", false);
		account.player = new Player("tester", 1);
		account.player.level = 10;
		ALL.put(account.name, account);
		// a second one, for the jobs two players share (chat, friends, clans, duels)
		Account second = new Account("tester2", "123456", false);
		second.player = new Player("tester2", 2);
		ALL.put(second.name, second);
	}
}
