/*
 * Runs the game's title screen: a menu with three modes (main buttons, a login panel with name and
 * password fields, and a server picker grid) drawn over a small scene of four ChatList entities
 * and four Enemy icons placed on a fixed stretch of the map. onEnter reloads the world, loads the
 * backdrop for s_firstSubstage and adds those entities to World.entities. After that, update moves
 * the camera, ages and depth-sorts entities and hands out random chat lines, while drawScreen
 * paints map layers, merges entities with layer 3 by depth and then draws the widgets of the
 * current mode. Mode changes go through onCommand, which sets mode and calls refreshMenu to
 * reassign soft-key widgets and button labels. Account name, password, login type and the scene
 * entities are static, so initStatics and clears reset state that every instance shares.
 */
package game;

import game.main.GameMidlet;
import game.main.Viewport;

/**
 * Extends Camera, which supplies the leftWidget, rightWidget and thirdWidget soft-key slots that
 * refreshMenu fills for each mode.
 */
public final class MainMenu extends Camera
{
	/* Mode constants: */
	private static final int MODE_MENU = 0;
	/**
	 * MODE_LOGIN shows the bordered panel with both text fields, and MODE_SEREDIT shows the server
	 * grid that buildItemList builds.
	 */
	private static final int MODE_LOGIN = 1;
	private static final int MODE_SEREDIT = 2;
	
	/* Current screen of the menu: */
	private int mode = 0;
	
	/* Static members: */
	public static boolean ready;
	/**
	 * Typed text here takes precedence over the stored name in refreshMenu and in onCommand case
	 * 1; when it is non-empty, refreshMenu sets loginType to 1.
	 */
	public TextField nameField;
	public TextField passwordField;
	/**
	 * Stored account credentials; a call to login with an empty nameOld resets both to empty
	 * strings.
	 */
	public static String name;
	public static String password;
	/**
	 * Grows by 4 per update and stops at 20; refreshMenu sets it back to 0 on entering login mode.
	 */
	private static int s_animCounter;
	/**
	 * Keyboard cursor on the main menu: 0 is thirdWidget, 1 loginFormButton, 2 extraButton, 3
	 * serverButton; handleInput clamps it between 0 and s_maxMenuIndex.
	 */
	private static byte s_menuIndex;
	/**
	 * Sent as the first argument of sendTypedStrings; any nonzero value makes the play command log
	 * in at once without the confirmation dialog.
	 */
	public static byte loginType;
	private static byte s_maxMenuIndex;
	public static Image backgroundImg;
	public static Image tutorialImg;
	
	/* Layout of the login panel: */
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Vertical step between stacked menu buttons and between the two text fields; the constructor
	 * sets it to 24.
	 */
	private int rowSpacing;
	
	/* Menu items & widgets: */
	private MenuItem playButton;
	public MenuItem loginButton;
	private MenuItem loginFormButton;
	private MenuItem serverButton;
	private MenuItem backButton;
	private MenuItem confirmPlayButton;
	private MenuItem softPlayButton;
	private MenuItem forgotPasswordButton;
	private MenuItem extraButton;
	/**
	 * Server buttons rebuilt by buildItemList; its size bounds server navigation and decides
	 * whether server mode can open.
	 */
	private ObjectList itemList = new ObjectList();
	/**
	 * Column count of the server grid; handleInput turns selectedServer into column = index %
	 * columns and row = index / columns.
	 */
	private int columns = 2;
	
	/* Entities: */
	private static ChatList mush1;
	private static ChatList chest1;
	private static ChatList mush2;
	private static ChatList chest2;
	/**
	 * drawScreen paints only the entities that are in this array or in the four ChatList fields
	 * above; other entries of World.entities are skipped.
	 */
	private static Enemy[] chestIcons;
	/**
	 * Taken from LevelScreen.createIconFrames; element i becomes the last frame argument of
	 * chestIcons[i].
	 */
	private short[] iconFrames;
	
	/* First substage: */
	private static int s_firstSubstage;
	/**
	 * When false, login sends only the end command and shows the not-connected message, without
	 * sending credentials.
	 */
	public static boolean loggedin;
	/**
	 * Copied from Viewport.centerX in the constructor; every horizontal layout position is
	 * measured from it.
	 */
	private int centerX = 0;
	
	/* Entity drawing: */
	private long nextEventTime = 0L;
	/**
	 * Cursors of the depth merge in drawScreen, reset to 0 at the start of every frame.
	 */
	private int entityIndex;
	private int layerIndex;
	private Character emptySprite = new Character();
	private Character currSprite;
	private static ItemData currSweet;
	private static ItemData s_emptyPlatform;
	private boolean showBackground = true;
	/**
	 * Gates both the drawing of tutorialImg in drawScreen and openTutorial.
	 */
	public static boolean showTutorial;
	
	/**
	 * Runs once when the class loads: passes 76 to Static.regClass and sets the statics, so name
	 * and password are empty strings before any instance uses them.
	 */
	static
	{
		Static.regClass(76);
		initStatics();
	}
	
	/* Constructs the menu. */
	public MainMenu()
	{
		// Panel is 100 wide and centred, so panelX = centerX - 50, and each field is inset 5 px on
		// both sides, giving it a width of 90. With a field height of 20, panelHeight = 15 + 40 =
		// 55.
		centerX = Viewport.centerX;
		rowSpacing = 24;
		panelWidth = 100;
		panelHeight = 15 + 2 * TextField.fieldHeight();
		panelX = centerX - panelWidth / 2;
		panelY = Viewport.halfHeight;
		nameField = new TextField(Strings.userNameHint, panelX + 5, panelY + 7, panelWidth - 10);
		passwordField = new TextField(Strings.passwordHint, panelX + 5, panelY + rowSpacing + 7, panelWidth - 10, (byte)0);
		nameField.setTitle(Strings.userNameHint);
		passwordField.setTitle(Strings.passwordHint);
		passwordField.setInputMode(2);
		new MenuItem(Strings.gameTitle + " " + Strings.gameSubtitle, -1, this);
		// The second argument is the command index that reaches onCommand: 0 play, 1 login, 2
		// back, 3 login form, 8 extra, 4 server, 5 confirm guest play, 7 forgot password.
		// playButton and softPlayButton share 0.
		this.playButton = new MenuItem(Strings.play, 0, this);
		this.softPlayButton = new MenuItem(Strings.play, 0, this);
		this.loginButton = new MenuItem(Strings.loginLabel, 1, this);
		this.backButton = new MenuItem(Strings.ok, 2, this);
		this.loginFormButton = new MenuItem(Strings.loginPrompt, 3, this);
		this.extraButton = new MenuItem(Strings.moreLabel, 8, this);
		// Label uses the first column of the selected server's row; refreshMenu rebuilds this
		// label each time the main menu is shown.
		this.serverButton = new MenuItem(Strings.server + ": " + Game.servers[Game.selectedServer][0], 4, this);
		this.confirmPlayButton = new MenuItem(Strings.ok, 5, this);
		this.forgotPasswordButton = new MenuItem(Strings.forgotPassword, 7, this);
		// With a pointer, the link gets a 20 px area that starts one field-height in from the
		// right end of the password field, 4 px below the field's top.
		if (Game.pointerEnabled) 
		{
			/* Place the link beside the password field: */
			this.forgotPasswordButton.setBounds(passwordField.x + passwordField.width - passwordField.height, passwordField.y + 4, 20, 20, Strings.forgotPassword);
			this.forgotPasswordButton.setIcon(HudPanel.linkIcon, 2, 0, 0, 0, 1, false);
			this.forgotPasswordButton.setVisible(false);
		}
		// layoutButtons reads the labels of loginButton and serverButton, and buildItemList reads
		// centerX and panelY, so both calls must come after the assignments above.
		this.layoutButtons();
		this.buildItemList();
	}
	
	/* Enters the menu. */
	public final void onEnter()
	{
		// An exception in this outer block ends it with no output and skips super.onEnter; entity
		// creation has its own inner catch, so a failure there still lets super.onEnter run.
		try 
		{
			/* Perform world reload: */
			World.reloadWorld();
			/* Set mode: */
			this.mode = MODE_MENU;
			Utils.clearCache();
			// refreshMenu runs after the mode reset, so labels and soft keys match the main menu.
			this.refreshMenu();
			// s_firstSubstage is fixed by initStatics, so the theme and the backdrop stay the same
			// on every entry until initStatics runs again.
			int theme = GameMap.themeOf(s_firstSubstage);
			Game.mapEffects.start(29, theme, (byte)0);
			Camera.view.init(860, 120);
			Backdrop.load(s_firstSubstage, 80);
			try 
			{
				/* Create chests and mushrooms: */
				int topLeftX = 63 * GameMap.s_tileSize + GameMap.s_tileSize / 2;
				int topRightX = 65 * GameMap.s_tileSize + GameMap.s_tileSize / 2;
				int bottomLeftX = 63 * GameMap.s_tileSize + GameMap.s_tileSize / 2;
				int bottomRightX = 65 * GameMap.s_tileSize + GameMap.s_tileSize / 2;
				mush1 = new ChatList(0, -10002, (byte)1, (byte)0, (short)0, "", (byte)-1, "", null, "", null, topLeftX, 13 * GameMap.s_tileSize, false);
				mush1.setDirection(0);
				mush1.setFrames((short)0, (short)20, (short)33, (short)21, (short)19, (short)131);
				mush1.solid = false;
				mush1.action = new Action((short)0, 20);
				World.entities.add(mush1);
				// chest1 gets no setFrames or Action call, unlike the other three ChatList
				// entities.
				chest1 = new ChatList(12, -10001, (byte)2, (byte)0, (short)0, "", (byte)-1, "12,3", null, "", null, topRightX, 13 * GameMap.s_tileSize, false);
				chest1.ownerName = "";
				chest1.setDirection(2);
				World.entities.add(chest1);
				mush2 = new ChatList(2, -10004, (byte)1, (byte)0, (short)0, "", (byte)-1, "", null, "", null, bottomLeftX, 16 * GameMap.s_tileSize, false);
				mush2.setDirection(0);
				mush2.setFrames((short)322, (short)32, (short)33, (short)35, (short)31, (short)30);
				mush2.action = new Action((short)0, 50);
				World.entities.add(mush2);
				chest2 = new ChatList(3, -10005, (byte)1, (byte)0, (short)0, "", (byte)-1, "", null, "", null, bottomRightX, 16 * GameMap.s_tileSize, false);
				chest2.setDirection(2);
				chest2.setFrames((short)323, (short)38, (short)39, (short)41, (short)37, (short)36);
				chest2.action = new Action((short)2, 50);
				World.entities.add(chest2);
				/* Create chest icons: */
				chestIcons = new Enemy[4];
				this.iconFrames = LevelScreen.createIconFrames();
				chestIcons[0] = new Enemy(-10007, "", (byte)2, (byte)0, bottomLeftX - 48, 16 * GameMap.s_tileSize);
				chestIcons[0].setFrames((short)0, (short)57, (short)-1, (short)52, (short)-1, this.iconFrames[0]);
				chestIcons[0].setDirection(0);
				chestIcons[0].action = new Action((short)1, 100);
				World.entities.add(chestIcons[0]);
				chestIcons[1] = new Enemy(-10006, "", (byte)1, (byte)0, bottomLeftX - 78, 16 * GameMap.s_tileSize);
				chestIcons[1].setFrames((short)0, (short)57, (short)-1, (short)50, (short)-1, this.iconFrames[1]);
				chestIcons[1].setDirection(0);
				chestIcons[1].action = new Action((short)0, 20);
				World.entities.add(chestIcons[1]);
				chestIcons[2] = new Enemy(-10008, "", (byte)3, (byte)0, bottomRightX + 78, 16 * GameMap.s_tileSize);
				chestIcons[2].setFrames((short)0, (short)183, (short)-1, (short)59, (short)-1, this.iconFrames[2]);
				chestIcons[2].setDirection(2);
				chestIcons[2].action = new Action((short)2, 20);
				World.entities.add(chestIcons[2]);
				chestIcons[3] = new Enemy(-10009, "", (byte)4, (byte)0, bottomRightX + 48, 16 * GameMap.s_tileSize);
				chestIcons[3].setFrames((short)0, (short)183, (short)-1, (short)61, (short)-1, this.iconFrames[3]);
				chestIcons[3].setDirection(2);
				chestIcons[3].action = new Action((short)3, 100);
				World.entities.add(chestIcons[3]);
			} 
			catch(Exception e) 
			{ 
				e.printStackTrace(); 
			}
			// Called only after the scene entities are in World.entities.
			super.onEnter();
		} 
		catch(Exception r)
		{ 
		}
	}
	
	/* Login function. */
	public final void login(boolean autoLogin, String nameOld, String passOld)
	{
		// Order: prepare, send the login header, optionally send flag 21, then either end the
		// exchange when not logged in or send the credentials.
		Game.prepareLogin();
		ServerCommands.getInstance().sendLogin();
		// An empty nameOld, as the guest paths in onCommand pass, wipes the remembered account,
		// both fields and loginType.
		if (nameOld.equals("")) {
			name = "";
			password = "";
			nameField.setText("");
			passwordField.setText("");
			loginType = 0;
		}
		// Flag 21 is sent only for an automatic login while Game.sessionKey is still 0.
		if (autoLogin && Game.sessionKey == 0L) 
		{
			ServerCommands.getInstance().sendByteFlag((byte)21);
		}
		if (!loggedin) 
		{
			ServerCommands.getInstance().sendEnd();
			Game.showMessage(Strings.notConnected);
			return;
		}
		// loginType is read after the reset above, so a call with an empty nameOld always sends
		// type 0.
		ServerCommands.getInstance().sendTypedStrings(loginType, nameOld, passOld);
		Game.showMessage(Strings.loggingIn);
	}
	
	/* Builds the item list. */
	public final void buildItemList()
	{
		// Builds a two-column grid: even indexes sit left of centerX and odd ones right, with row
		// = i / 2. For i = 3, the row is 1, y = panelY + (defaultHeight + 5) and x = centerX + 5.
		// The index i is the payload that onCommand case 6 stores.
		columns = 2;
		itemList = new ObjectList();
		for(int i = 0; i < Game.servers.length; ++i)
		{
			MenuItem a = new MenuItem(Game.servers[i][0],
					  6, i, this);
			/* Height and width of buttons: */
			int itemWidth = MenuItem.defaultWidth;
			int itemHeight = MenuItem.defaultHeight;
			int x = centerX + 5;
			int y = panelY + i / 2 * (MenuItem.defaultHeight + 5);
			if (i % 2 == 0) 
				x = centerX - itemWidth - 5;
			a.setBounds(x, y, itemWidth, itemHeight, a.label);
			itemList.add(a);
		}
	}
	
	/* Positions the buttons according to the layout. */
	private void layoutButtons()
	{	
		// Width is the largest of 80, the login label width + 15 and the server label width + 15,
		// and all stacked buttons share it. loginButton and playButton take the same slot, and
		// refreshMenu assigns only one of them as thirdWidget.
		int buttonWidth = 80;
		int loginWidth = Font.menu.stringWidth(loginButton.label) + 15;
		int serverWidth = Font.menu.stringWidth(serverButton.label) + 15;
		if (loginWidth > 80)
			buttonWidth = loginWidth;
		if (serverWidth > buttonWidth)
			buttonWidth = serverWidth;
		int x = centerX - buttonWidth / 2;
		int y = panelY + 6;
		loginButton.setBounds(x, y, buttonWidth, MenuItem.defaultHeight, loginButton.label);
		playButton.setBounds(x, y, buttonWidth, MenuItem.defaultHeight, playButton.label);
		loginFormButton.setBounds(x, y + rowSpacing, buttonWidth, MenuItem.defaultHeight, loginFormButton.label);
		extraButton.setBounds(x, y + 2 * rowSpacing, buttonWidth, MenuItem.defaultHeight, extraButton.label);
		serverButton.setBounds(x, y + 3 * rowSpacing, buttonWidth, MenuItem.defaultHeight, serverButton.label);
		/* Buttons below the login panel: */
		int buttonY = y + panelHeight;
		int panelCenterX = panelX + panelWidth / 2;
		backButton.setBounds(panelCenterX + 1, buttonY, MenuItem.defaultWidth, MenuItem.defaultHeight, backButton.label);
		softPlayButton.setBounds(panelCenterX - MenuItem.defaultWidth - 1, buttonY, MenuItem.defaultWidth, MenuItem.defaultHeight, playButton.label);
	}
	
	/* Draws the canvas. */
	public final void drawScreen(Graphics2 g)
	{
		// The screen is filled before the camera translation, so the fill covers the whole
		// viewport; later drawing is offset by the camera position.
		g.setColor(-15463396);
		g.fillRect(0, 0, Viewport.width, Viewport.height);
		/* Set camera: */
		g.translate(-Camera.view.x, -Camera.view.y);
		Backdrop.paint(g);
		// Layers 0 to 2 are drawn whole behind every entity; only layer 3 is interleaved with
		// entities by depth.
		drawSlots(g, 0);
		drawSlots(g, 1);
		drawSlots(g, 2);
		Game.mapEffects.paint(g);
		Effects.back.paint(g);
		try {
			this.entityIndex = 0;
			this.layerIndex = 0;
			this.emptySprite.y = 10000;
			s_emptyPlatform.y = 10000;
			/* Merge entities and layer 3 objects by depth; the empty placeholders end each list: */
			while(entityIndex < World.entities.size()
				|| layerIndex < GameMap.layers[3].size())
			{
				// Each pass paints one item. With tile size 16, a layer object at y 200 and a
				// sprite at y 220 give 220 >= 216, so the object is drawn and the same sprite is
				// compared again on the next pass. Entities arrive in the order that sortByDepth
				// set in update.
				currSprite = emptySprite;
				currSweet = s_emptyPlatform;
				if(entityIndex < World.entities.size())
				{
					currSprite = (Character)World.entities.get(entityIndex);
				}
				if(layerIndex < GameMap.layers[3].size())
				{
					currSweet =
						 (ItemData)GameMap.layers[3].get(layerIndex);
				}
				// A null layer 3 entry skips this branch and is passed over together with the
				// current entity at the end of the pass.
				if(currSweet != null && currSprite.y >= currSweet.y + GameMap.s_tileSize)
				{
					if(currSweet.isVisible()) 
						currSweet.paint(g);
					++layerIndex;
					continue;
				}
				/* Only the menu's own entities are drawn: */
				boolean slotFound = false;
				Character menuSprite = currSprite;
				if (menuSprite == mush1 ||
				    menuSprite == chest1 ||
				    menuSprite == mush2 ||
				    menuSprite == chest2)
				{
					slotFound = true;
				} 
				else 
				{
					slotFound = getSlotFound(slotFound, menuSprite);
				}
				if (slotFound && currSprite.visible) 
				{
					currSprite.paintShadow(g);
					currSprite.paint(g);
					// needsRedraw is cleared only for entities that were actually painted.
					currSprite.needsRedraw = false;
					if (currSprite.effect != null && currSprite.effect.sprite != null) 
					{
						currSprite.effect.paint(g);
					}
					currSprite.paintTop(g);
				}
				++entityIndex;
				if (currSweet == null) {
					++layerIndex;
				}
			}
		} catch(Exception e) { 
			e.printStackTrace(); }
		Effects.front.paint(g);
		Game.paintOverlays(g);
		/* Draw background: */
		if (showBackground && backgroundImg != null)
		{
			// The pointer layout puts the image at half the half-height. For a 240 px tall
			// viewport, halfHeight is 120, so it goes at y 60 with a pointer and at 120 - 60 - 15
			// = 45 without one.
			if(Game.pointerEnabled)
				g.drawImage(backgroundImg, centerX, Viewport.halfHeight - Viewport.halfHeight / 2, 3);
			else 
				g.drawImage(backgroundImg, centerX, Viewport.halfHeight - 60 - Viewport.halfHeight / 8, 3);
		}
		// In the main menu only the login-form and extra buttons are painted in this switch; the
		// other buttons are not drawn here.
		switch(mode)
		{
			case MODE_MENU:
				/* Draw widgets: */
				this.loginFormButton.paint(g,
						loginFormButton.x,
						loginFormButton.y);
				this.extraButton.paint(g, 
						extraButton.x, 
						extraButton.y);
				break;
			case MODE_LOGIN:
				/* Ask user for name and password: */
				HudPanel.drawBorder(g, panelX, panelY, panelWidth, panelHeight);
				nameField.paint(g);
				passwordField.paint(g);
				// Without a pointer, back and play are not drawn here; refreshMenu makes them
				// soft-key widgets instead.
				if(Game.pointerEnabled){
				this.backButton.paint(g, 
							backButton.x, 
							backButton.y);
				this.softPlayButton.paint(g, 
						   softPlayButton.x, 
						   softPlayButton.y);
				}
				break;	
			case MODE_SEREDIT:
				/* Let user change the server: */
				for(int i = 0; i < itemList.size(); ++i)
				{
					MenuItem table = (MenuItem)itemList.get(i);
					table.paint(g, 
						 table.x, 
						 table.y);
				}
				break;
			default:
				break;
		}
		Game.paintOverlays(g);
		String separator = "";
		Font small = Font.small;
		String versionText = GameMidlet.gameName + separator + GameMidlet.version;
		// The version text is placed 2 px plus Game.edgeMargin() in from the right edge, 2 px from
		// the top.
		int versionX = Viewport.width - 2 - Game.edgeMargin();
		Game.edgeMargin();
		small.drawString(g, versionText, versionX, 2, 1);
		// The tutorial image is drawn at the origin after the menu and overlays, so it covers
		// them.
		if (showTutorial && tutorialImg != null) {
			g.drawImage(tutorialImg, 0, 0, 0);
		}
		/* Debug panel: */
		if (nameField.getText().equals("sttt")) 
		{
			g.setColor(-15463396);
			g.fillRect(Viewport.halfWidth - 100, Viewport.halfHeight - 60, 200, 150);
			Font.plain.drawString(g, "1: " + Game.debugStat1, Viewport.halfWidth, Viewport.halfHeight - 50, 2);
			Font.plain.drawString(g, "2: " + Game.debugStat2, Viewport.halfWidth, Viewport.halfHeight - 30, 2);
			Font.plain.drawString(g, "3: " + Game.debugStat3, Viewport.halfWidth, Viewport.halfHeight - 10, 2);
			Font.plain.drawString(g, "4: " + Game.debugStat4, Viewport.halfWidth, Viewport.halfHeight + 10, 2);
			Font.plain.drawString(g, "5: " + Game.debugStat5, Viewport.halfWidth, Viewport.halfHeight + 30, 2);
			Font.plain.drawString(g, "6: " + Game.debugStat6, Viewport.halfWidth, Viewport.halfHeight + 50, 2);
		}
		// Called last, so whatever the superclass draws lies on top of the menu.
		super.drawScreen(g);
	}

	/* Checks whether the sprite is one of the chest icons. */
	private boolean getSlotFound(boolean slotFound, Character spr)
	{
		// The incoming flag is ignored; the result is true only when spr is the same object as one
		// of the icons. A null chestIcons throws, and the catch in drawScreen then ends the merge
		// for that frame.
		slotFound = false;
		for(int i = 0; i < chestIcons.length; ++i)
		{
			if (spr == chestIcons[i])
			{
				slotFound = true;
				break;
			}
		}
		return slotFound;
	}
	
	/* Draws the visible objects of the given plane. */
	private static void drawSlots(Graphics2 g, int plane)
	{
		// Uses the static currSweet as a scratch slot; drawScreen sets it again on every pass of
		// its merge.
		for(int i = 0; i < GameMap.layers[plane].size(); ++i)
		{
			currSweet = (ItemData)GameMap.layers[plane].get(i);
			if(currSweet.isVisible()) 
				currSweet.paint(g);
		}
	}
	
	/* Main logic. */
	public final void update()
	{
		// Counts 0, 4, 8 ... up to 20; from 18 it would reach 22 and be capped back to 20.
		if (s_animCounter < 20 && (s_animCounter += 4) > 20) {
			s_animCounter = 20;
		}
		// The server highlight is set only when selectedServer is a valid index into itemList.
		if (mode == MODE_LOGIN) {
			nameField.update();
			passwordField.update();
		}
		else if (mode == MODE_SEREDIT && Game.selectedServer < itemList.size()
				 && Game.selectedServer >= 0) {
			((MenuItem)itemList.get(Game.selectedServer)).highlighted
				= true;
		}
		try
		{
			// Horizontal target is fixed at tile column 60 and vertical follows mush1. Before
			// onEnter, mush1 is null and the exception skips the rest of this block.
			Camera.view.setTarget(60 * GameMap.s_tileSize - Viewport.halfWidth,
					  mush1.y - Viewport.halfHeight);
			/* Update camera: */
			Camera.view.update();
			/* Animate sprites: */
			for(int i_20 = 0; i_20 < World.entities.size(); ++i_20)
			{
				Character sprite
					= (Character)World.entities.get(i_20);
				// A dying sprite gains one death tick per update and is flagged removed at 5; on a
				// later update the flagged entry is taken out, and --i_20 keeps the next element
				// from being skipped after the shift.
				if(sprite.dying && !sprite.removed)
				{
					sprite.deathTicks++;
					if(sprite.deathTicks >= 5)
						sprite.removed = true;
				}
				else if(sprite != null && !sprite.removed)
					sprite.update();
				else
				{
					World.entities.removeAt(i_20);
					--i_20;
				}
			}
			// Sorting after removal gives drawScreen's depth merge its entity order.
			MathUtil.sortByDepth(World.entities);
			Effects.updateAll();
			// Keeps mush2 and chest2 turned toward each other every frame.
			mush2.lookAt(chest2, 0, 15, false);
			chest2.lookAt(mush2, 15, 15, false);
			
			/* Let a random entity say a random line: */
			if (nextEventTime == 0L) {
				nextEventTime = Game.currentTime + MathUtil.randomRange(2, 5) * 1000;
				int maxMessages = MathUtil.random(4);
				int maxMessageLength = MathUtil.random(3);
				Character maxTargetSprite = new Character();
				String textToReplace = Strings.chatLines[maxMessages][maxMessageLength];
				if (maxMessages == 0) {
					maxTargetSprite = mush1;
				} else if (maxMessages == 1) {
					maxTargetSprite = chest1;
				} else if (maxMessages == 2) {
					maxTargetSprite = mush2;
				} else if (maxMessages == 3) {
					maxTargetSprite = chest2;
				}
				maxTargetSprite.chatText = textToReplace;
			}
			// Once the time passes, it resets to 0 so the next update picks a new line. For
			// example, set at 10000 with a 3 s gap, it clears at 13001.
			if (Game.currentTime - nextEventTime > 0L) {
				nextEventTime = 0L;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		/* Blink the selected entry when there is no pointer: */
		if (!Game.pointerEnabled) 
		{
			if (s_menuIndex == 0) {
				if (thirdWidget != null && Game.popup == null) 
				{
					if ((Game.frameCounter / 10) % 2 == 0) {
						thirdWidget.highlighted = true;
					} else {
						thirdWidget.highlighted = false;
					}
				}
				loginFormButton.highlighted = false;
				extraButton.highlighted = false;
				serverButton.highlighted = false;
	
			} else if (s_menuIndex == 1) {
				if (thirdWidget != null && Game.popup == null) thirdWidget.highlighted = false;
				
				if ((Game.frameCounter / 10) % 2 == 0) {
					loginFormButton.highlighted = false;
				} else {
					loginFormButton.highlighted = true;
				}
				extraButton.highlighted = false;
				serverButton.highlighted = false;
				
			} else if (s_menuIndex == 2) {
				if (thirdWidget != null && Game.popup == null) thirdWidget.highlighted = false;
				
				loginFormButton.highlighted = false;
				if ((Game.frameCounter / 10) % 2 == 0) {
					extraButton.highlighted = false;
				} else {
					extraButton.highlighted = true;
				}
				serverButton.highlighted = false;
				
			} else if (s_menuIndex == 3) {
				if (thirdWidget != null && Game.popup == null)
					thirdWidget.highlighted = false;
				loginFormButton.highlighted = false;
				extraButton.highlighted = false;
				if ((Game.frameCounter / 10) % 2 == 0) {
					serverButton.highlighted = false;
				} else {
					serverButton.highlighted = true;
				}
			}
		}
	}
	
	/* Key handling. */
	public final void handleInput()
	{
		if (mode == MODE_LOGIN)
		{
			// keyDown[2] moves focus to the name field and keyDown[8] to the password field; each
			// key is cleared after use, so one press acts once.
			if (Game.keyDown[2])
			{
				if (!nameField.isFocused()) 
				{
					nameField.focus();
					passwordField.setFocused(false);
				}
				Game.clearKey(2);
			} else if (Game.keyDown[8])
			{
				if (!passwordField.isFocused())
				{
					nameField.setFocused(false);
					passwordField.focus();
				}
				Game.clearKey(8);
			}
		} 
		else if(mode == MODE_SEREDIT)
		{
			// For selectedServer 3 with 2 columns, the column is 1 and the row is 1: key 2 moves
			// to 2, key 1 moves to 1, and key 0 does nothing because the column is already the
			// last.
			int column = Game.selectedServer % columns;
			int row = Game.selectedServer / columns;
			if (Game.isKeyPressed(2)) {
				if(column > 0)
					Game.selectedServer--;
				Game.consumeKey(2);
			} else if(Game.isKeyPressed(0))
			{
				if (column < columns - 1 && Game.selectedServer + 1 < itemList.size()) {
					Game.selectedServer++;
				}
				Game.consumeKey(0);
			}
			else if(Game.isKeyPressed(1))
			{
				if (row > 0) Game.selectedServer -= (byte)columns;
				Game.consumeKey(1);
			}
			else if(Game.isKeyPressed(3))
			{
				if (row < itemList.size() / columns - 1) Game.selectedServer += (byte)columns;
				Game.consumeKey(3);
			}
		} 
		else if (mode == MODE_MENU) 
		{
			// Key 1 moves the cursor up and key 3 down, clamped to 0 and to s_maxMenuIndex.
			if(Game.isKeyPressed(1)) 
			{
				if(--s_menuIndex < 0) 
					s_menuIndex = 0;
				Game.consumeKey(1);
			}
			else if(Game.isKeyPressed(3)) 
			{
				if(++s_menuIndex >= s_maxMenuIndex) 
					s_menuIndex = s_maxMenuIndex;
				Game.consumeKey(3);
			}
			// Fire activates the entry under s_menuIndex, then clears all keys and pointer state
			// before super.handleInput runs.
			if(Game.isFirePressed())
			{
				if (s_menuIndex == 0)
				{
					if (thirdWidget != null) 
						thirdWidget.activate();
				}
				else if (s_menuIndex == 1)
					loginFormButton.activate();
				else if (s_menuIndex == 2) 
					extraButton.activate();
				else if (s_menuIndex == 3) 
					serverButton.activate();
				
				Game.clearKeys();
				Game.clearPointer();
			}
		}
		super.handleInput();
	}
	
	/* Pointer handling. */
	public final void handlePointer()
	{
		// Only the widgets drawn in the current mode receive pointer events; the superclass
		// handler runs afterwards in every mode.
		if(mode == MODE_MENU)
		{
			this.loginFormButton.handlePointer();
			this.extraButton.handlePointer();
		}
		else if(mode == MODE_LOGIN)
		{
			nameField.handlePointer();
			passwordField.handlePointer();
			if (Game.pointerEnabled)
			{
				this.backButton.handlePointer();
				this.softPlayButton.handlePointer();
			}
		}
		else if(mode == MODE_SEREDIT)
		{
			for(int i = 0; i < itemList.size(); ++i)
				((MenuItem)itemList.get(i)).handlePointer();
		}
		super.handlePointer();
	}
	
	/* Key press action. */
	public final void keyPressed(int key)
	{
		// A raw key goes to whichever field has focus, name first, so at most one field receives
		// it; the superclass always gets it too.
		if(nameField.isFocused())
			nameField.keyPressed(key);
		else if(passwordField.isFocused())
			passwordField.keyPressed(key);
		super.keyPressed(key);
	}
	
	/* Refresh menu. */
	private void refreshMenu()
	{
		// Main menu: loginButton becomes the action key when there is a typed or stored name, and
		// playButton otherwise. A typed name sets loginType to 1.
		switch(mode)
		{
		case MODE_MENU:
			nameField.setFocused(false);
			passwordField.setFocused(false);
			if(!nameField.getText().equals(""))
			{
				loginType = 1;
				this.thirdWidget = this.loginButton;
			}
			else if(!name.equals(""))
			{
				this.thirdWidget = this.loginButton;
			}
			else
				this.thirdWidget = this.playButton;
			leftWidget = null;
			rightWidget = null;
			if (nameField.getText().length() > 0)
			{
				if (loginFormButton.label != Strings.switchAccount)
					 loginFormButton.label = Strings.switchAccount;
				String s = nameField.getText();
				// Names longer than 9 characters are cut to 9 and "..." is added, so
				// "adventurer01" shows as "adventure...".
				if (nameField.getText().length() > 9)
					s = nameField.getText().substring(0, 9) + "...";
				loginButton.label = s;
			} 
			else if (name.length() > 0)
			{
				if (loginFormButton.label != Strings.switchAccount) 
					loginFormButton.label = Strings.switchAccount;
				// With a stored name but loginType 0, the button keeps the generic login label
				// instead of showing the name.
				if (loginType == 0)
				{
					if (loginButton.label != Strings.loginLabel)
						loginButton.label = Strings.loginLabel;
				}
				else
				{
					if (loginFormButton.label != Strings.switchAccount)
						loginFormButton.label = Strings.switchAccount;
					String s_1 = name;
					if (name.length() > 9)
						s_1 = name.substring(0, 9) + "...";
					if (loginButton.label != s_1)
						loginButton.label = s_1;
				}
			}
			else if (loginFormButton.label != Strings.loginPrompt) 
				loginFormButton.label = Strings.loginPrompt;
			// The server label is rebuilt and layoutButtons runs again, because label widths
			// decide the shared button width.
			this.serverButton.label = Strings.server + ": " + Game.servers[Game.selectedServer][0];
			this.layoutButtons();
			break;
		case MODE_LOGIN:
			// Login mode focuses the name field. Without a pointer, play and back become soft
			// keys; with one they are drawn on screen, so the soft-key slots are cleared. The
			// forgot-password link is always the right widget.
			nameField.focus();
			passwordField.setFocused(false);
			if(!Game.pointerEnabled)
			{
				leftWidget = softPlayButton;
				thirdWidget = backButton;
			}
			else
			{
				leftWidget = null;
				thirdWidget = null;
				layoutButtons();
			}
			rightWidget = forgotPasswordButton;
			this.layoutButtons();
			s_animCounter = 0;
			break;
		// Server mode keeps only the back command, as thirdWidget.
		case MODE_SEREDIT:
			leftWidget = null;
			thirdWidget = backButton;
			rightWidget = null;
			break;
		default:
			break;
		}
	}
	
	/* Widget action. */
	public final void onCommand(int widgetIndex, int payload)
	{
		switch(widgetIndex)
		{
			case 0:
				// Plays at once when there is no stored or typed name, or when loginType is
				// nonzero; otherwise it asks first, and the dialog's confirmPlayButton sends
				// command 5. Both paths pass empty credentials, which clears the stored account.
				if(name.trim().length() <= 0 && nameField.getText().trim().length() <= 0 || loginType != 0)
				{
					login(true, "", "");
					break;
				}
				/* Ask before playing without the stored account: */
				ObjectList buttons = new ObjectList((byte)0);
				buttons.add(confirmPlayButton);
				Game.showDialog(Strings.confirmGuestPlay, buttons, true, false);
				break;
			case 1:
				// The stored name and password are used only when both fields are blank after
				// trimming.
				if(nameField.getText().trim().length() <= 0
						&& passwordField.getText().trim().length() <= 0)
				{
					login(true, name, password);
					break;
				}
				login(true, nameField.getText(), passwordField.getText());
				break;
			case 2:
				// Leaving server mode closes an open connection so that a later login starts
				// fresh.
				if(mode == MODE_SEREDIT && NetworkConnection.getInstance().isConnected())
					NetworkConnection.getInstance().close();
				Game.onMenuChange();
				mode = MODE_MENU;
				refreshMenu();
				break;
			case 3:
				Game.onMenuChange();
				mode = MODE_LOGIN;
				refreshMenu();
				break;
			case 4:
				Game.onMenuChange();
				// Server mode opens only when there is more than one server to choose from.
				if(itemList.size() > 1) 
				{
					mode = MODE_SEREDIT;
					refreshMenu();
				}
				break;
			case 5:
				login(true, "", "");
				break;
			case 6:
				// payload is the grid index that buildItemList gave each server button.
				Game.selectedServer = (byte)payload;
				break;
			case 7:
				// Opens a fixed account web page through the platform.
				GameMidlet.openUrl("http://account.example/matkhau");
				break;
			case 8:
				{
					ExtraScreen screen = new ExtraScreen();
					screen.init();
					Game.setScreen(screen);
				}
				break;
			case 10:
				GameMidlet.exit();
				break;
			default:
				break;
		}
		// The superclass receives every command after the local handling.
		super.onCommand(widgetIndex, payload);
	}
	
	/* Shows the tutorial popup. */
	public static void openTutorial()
	{
		// Does nothing unless showTutorial is set; otherwise it builds seven text lines, clears
		// any popup and installs the tutorial panel as Game.overlay.
		if(showTutorial)
		{
			TextField[] tests = new TextField[7];
			tests[0] = new TextField(Strings.tutorialLine1, 0);
			tests[1] = new TextField(Strings.tutorialLine2, 0);
			tests[2] = new TextField(Strings.tutorialLine3, 0);
			tests[3] = new TextField(Strings.tutorialLine4, 0);
			tests[4] = new TextField(Strings.tutorialLine5, 0);
			tests[5] = new TextField(Strings.tutorialLine6, 0);
			tests[6] = new TextField(Strings.tutorialLine7, 0);
			Game.popup = null;
			Game.overlay = Game.createPopup(tests, Strings.tutorialTitle, Avatar.icon, Strings.tutorialHeader);
		}
	}
	
	/* Inits static members. */
	public static void initStatics()
	{
		// name and password start as empty strings because refreshMenu and onCommand call methods
		// on them. s_maxMenuIndex is 2, so the keyboard cursor stops at index 2.
		ready = false;
		name = "";
		password = "";
		s_animCounter = 0;
		s_menuIndex = 0;
		loginType = 0;
		s_maxMenuIndex = 2;
		s_firstSubstage = MathUtil.random(15);
		loggedin = false;
		s_emptyPlatform = new ItemData();
		showTutorial = false;
	}
	
	/* Clears static members. */
	public static void clears()
	{
		// name and password become null here, so initStatics must run again before refreshMenu or
		// onCommand case 0 read them. The scene entities and chestIcons are also nulled, so
		// onEnter has to rebuild them.
		ready = false;
		name = null;
		password = null;
		s_animCounter = 0;
		s_menuIndex = 0;
		loginType = 0;
		s_maxMenuIndex = 0;
		backgroundImg = null;
		tutorialImg = null;
		mush1 = null;
		chest1 = null;
		mush2 = null;
		chest2 = null;
		chestIcons = null;
		s_firstSubstage = 0;
		loggedin = false;
		currSweet = null;
		s_emptyPlatform = null;
		showTutorial = false;
	}
}
