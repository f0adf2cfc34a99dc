package game2;

import game2.main.Display;

/**
 * The list of players the server opens (EntityEvents.handleEntityList2; the other copies name the
 * screen RankScreen and ShopScreen): a title and a line of text over the players it sends (Actor
 * each, with the value of the list beside the name), the local player's own row marked. Later
 * messages update one player's value (findMember). Up and down move through the rows, a tap
 * chooses one, and the back button returns to the screen it was opened from.
 */
public final class ResultScreen extends RowScreen {

	/** Only added to, by EntityEvents (list mode 2); nothing reads it. */
	public ObjectList menu = new ObjectList();

	private ObjectList members = new ObjectList();
	private Actor me;
	private String title = "";
	private String text = "";

	public ResultScreen() {
		// The back button is the only widget this screen sets.
		this.secondWidget = new Button(Ids.back, 0, this);
	}

	/**
	 * Shows members (the local player's row is me, null when absent) under title and text;
	 * closing goes back to back. The list type and mode, the byte and the detailed flag the server
	 * sends with the list change nothing in how it is shown.
	 */
	public final void open(GameScreen2 back, byte listType, byte listMode, String title, String text, byte flag, ObjectList members, Actor me, boolean detailed) {
		// back must be set, because every release calls its onEnter.
		this.gameScreen = back;
		this.title = title;
		this.text = text;
		this.members = members;
		this.me = me;
		// Starting again at row 0 keeps the choice from pointing past the end of a shorter new
		// list.
		this.chosen = 0;
		this.onEnter();
	}

	/** The player with that id in the list shown, or null. */
	public final Mob findMember(int id) {
		// Only players in this screen's members list are searched.
		return Mob.findTarget(id, (byte) 0, this.members);
	}

	/** The player with that id has left the list shown (EntityEvents, action 10). */
	public final void remove(int id) {
		this.members.remove(this.findMember(id));
		// The choice goes back to the first row because the rows after the removed one move up.
		this.chosen = 0;
	}

	public final void onRelease(int action, int value) {
		// Any release returns to the screen this was opened from, and the action is not checked.
		this.gameScreen.onEnter();
	}

	protected final int rows() {
		return this.members.size();
	}

	/** Below the two text lines. */
	protected final int rowsTop() {
		// With a line height of 12, for example, the rows start at 32: 4 above the title, two
		// lines of 12, and 4 below.
		return 8 + 2 * Font.defaultFont.lineHeight();
	}

	/** The rank and name, and the value at the right; the local player's row in red. */
	protected final void drawRow(Canvas2 g, int i, int y) {
		Mob member = (Mob) this.members.get(i);
		Font font = member == this.me ? Font.redFont : Font.defaultFont;
		font.drawString(g, (i + 1) + ". " + member.displayName, 4, y + 1, 0);
		// The x passed is 4 pixels from the right edge, so the value is anchored at its right end.
		font.drawString(g, String.valueOf(member.value), Display.screenWidth - 4, y + 1, 1);
	}

	public final void draw(Canvas2 g) {
		g.fillRectColor(0, 0, Display.screenWidth, Display.screenHeight, -15463396);
		int lineHeight = Font.defaultFont.lineHeight();
		Font.defaultFont.drawString(g, this.title, Display.centerX, 4, 2);
		Font.defaultFont.drawString(g, this.text, Display.centerX, 4 + lineHeight, 2);
		this.drawRows(g);
		// super.draw runs last, so what it draws lies over the rows.
		super.draw(g);
	}
}
