package game2;

/**
 * A screen of tabs: GameCanvas keeps four (the bag and character tabs, the clan tabs, the
 * messages tabs and one more) and fills each with a list of ListMenu tabs.
 */
public class GameState extends GameScreen2 {

	/** Set when something the tabs show has changed: the skills, the skill bar or a player's items. */
	public static boolean changed;

	/** The tabs, in the order they are shown. */
	public ObjectList entries = new ObjectList((byte) 0);

	/** The tab shown, an index into entries. */
	public int selectedIndex;

	/** Shows these tabs in place of the ones before. */
	public final void setList(ObjectList list) {
		this.entries = list;
		changed = true;
	}
}
