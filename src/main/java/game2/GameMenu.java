/*
 * Runs the login and title screen over a small animated scene with four fighters and four flanking
 * figures, and shows one of three panels chosen by state: 0 is the main menu, 1 is the user and
 * password form, and 2 is the server grid. The constructor builds the fields and buttons, each
 * tagged with a command code. onRelease dispatches on that code, changes state and calls
 * refreshState, which reassigns the soft-key widgets and labels before layoutMenu repositions the
 * buttons. Each frame, update moves the camera, ages and removes world objects and re-sorts them,
 * while activate handles keypad navigation. draw paints the map layers, merges actors with layer-3
 * items by depth, then paints the current panel and the footer. Login data and scene actors are
 * static, so they are shared across instances; cinitclone gives them their starting values at
 * class load and clears releases them.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

public final class GameMenu extends GameScreen2 {

    /**
     * Runs once at class load: registers the class under id 76, then sets the static defaults
     * through cinitclone, which also creates the defaultEffect sentinel that draw writes to.
     */
    static
    {
        Static.regClass(76);
        cinitclone();
    }
    /**
     * Selects the panel that is drawn, updated and navigated: 0 main menu, 1 login form, 2 server
     * grid. Every change in onRelease is followed by refreshState so the soft keys and labels
     * match the new panel.
     */
    private int state = 0;
    
    public static boolean loaded;
    public MenuOption userField;
    public MenuOption passField;
    public static String savedName;
    public static String savedPassword;
    /**
     * Raised by 4 on each update up to a cap of 20, and reset to 0 whenever the login form opens.
     */
    private static int animTimer;
    /**
     * Keypad cursor for state 0: 0 is the primary button (thirdWidget), 1 optionsItem, 2 exitItem,
     * 3 levelItem. activate keeps it within 0..maxSelection.
     */
    private static byte selectedItem;
    /**
     * Passed to the server as the kind of the user/password pair. It is reset to 0 by a login with
     * an empty user and set to 1 when the main menu refreshes with text in the user field.
     * onRelease case 0 warns only while it is 0.
     */
    public static byte loginMode;
    /**
     * Highest reachable selectedItem. buildLevelButtons makes it 3 only when there is more than
     * one server, so the server row can be reached only then.
     */
    private static byte maxSelection;
    public static Bitmap background;
    public static Bitmap overlay;
    
    private int panelX;
    private int panelY;
    private int panelWidth;
    /**
     * Height of the login panel border, and the vertical offset of the OK/cancel row below the top
     * of the menu.
     */
    private int rowSpacing;
    private int lineHeight;
    
    private Button firstItem;
    public Button continueItem;
    private Button optionsItem;
    private Button levelItem;
    
    private Button okItem;
    private Button backItem;
    private Button cancelItem;
    private Button registerItem;
    private Button exitItem;
    /** The left soft key of the menu: asks Ids.quitQuestion, whose OK (10) ends the program. */
    private Button quitItem;
    
    /**
     * Holds one button per server, in serverList order, so list position equals
     * GameCanvas.serverIndex.
     */
    private ObjectList itemList = new ObjectList();
    /**
     * Column count of the server grid. activate derives row and column from serverIndex with it,
     * and buildLevelButtons lays the buttons out to match.
     */
    private int columns = 2;
    private static NpcSprite sprite0;
    private static NpcSprite sprite1;
    private static NpcSprite sprite2;
    private static NpcSprite sprite3;
    private static Config[] iconArray;
    /**
     * Four values from StageScreen.pickSprites, used as the last part of each flanking figure.
     */
    private short[] iconIndexes;
    /**
     * Drawn once at class load from MathUtils.nextInt(15). onEnter uses it for the tile type of
     * the item map and for Hud2.open.
     */
    private static int seed;
    public static boolean connected;
    private int centerX = 0;
    
    /**
     * Time of the next caption change in frame milliseconds. 0 means none is scheduled, and update
     * then schedules one.
     */
    private long nextEventTime = 0L;
    /**
     * Cursors and current items of the two-list depth merge in draw. dummyEntity stands in for an
     * exhausted actor list.
     */
    private int entityIndex;
    private int effectIndex;
    private Mob dummyEntity;
    {
        dummyEntity = new Mob();
    }
    private Mob currentEntity;
    /**
     * Shared by drawEffects and the merge in draw. defaultEffect stands in for an exhausted
     * layer-3 list.
     */
    private static ItemData currentEffect;
    private static ItemData defaultEffect;
    private boolean showBackground = true;
    public static boolean serverFlag;

    /**
     * Centres the login panel horizontally with its top at mid-screen. With panelWidth 100, panelX
     * is centerX - 50 and both fields sit 5 px inside it with width 90. The password field is
     * lineHeight (24) lower than the user field.
     */
    public GameMenu()
    {
        centerX = Display.centerX;
        lineHeight = 24;
        panelWidth = 100;
        rowSpacing = 15 + 2 * MenuOption.getFieldHeight();
        panelX = centerX - panelWidth / 2;
        panelY = Display.centerY;
        userField = new MenuOption(Ids.phoneOrEmail, panelX + 5, panelY + 7, panelWidth - 10);
        passField = new MenuOption(Ids.password, panelX + 5, panelY + lineHeight + 7, panelWidth - 10, (byte)0);
        userField.setLabel(Ids.phoneOrEmail);
        passField.setLabel(Ids.password);
        passField.setInputMode(2);
        new Button(new StringBuffer().append(GameMidlet.appName).append(" ").append(GameMidlet.clientVersion).toString(), -1, this);
        // The integer after each label is the command onRelease receives: 0 new game, 1 continue,
        // 2 back to menu, 3 login form, 8 info, 4 server grid, 5 warning OK, 7 forgot password, 9
        // quit. firstItem and cancelItem share label and command 0.
        firstItem = new Button(Ids.newGame, 0, this);
        cancelItem = new Button(Ids.newGame, 0, this);
        continueItem = new Button(Ids.continueGame, 1, this);
        okItem = new Button(Ids.ok, 2, this);
        optionsItem = new Button(Ids.hasAccount, 3, this);
        exitItem = new Button(Ids.info, 8, this);
        // Shows the server selected at construction; refreshState rebuilds this label each time
        // the main menu refreshes.
        levelItem = new Button(new StringBuffer().append(Ids.server).append(": ").append(GameCanvas.serverList[GameCanvas.serverIndex][0]).toString(), 4, this);
        backItem = new Button(Ids.ok, 5, this);
        registerItem = new Button(Ids.forgotPassword, 7, this);
        quitItem = new Button(Ids.exit, 9, this);
        // On touch devices, forgot-password becomes a 20x20 icon placed one field-height in from
        // the right end of the password field. It starts hidden.
        if (GameCanvas.hasPointerEvents)
        {
            registerItem.setBounds(passField.x + passField.width - passField.height, passField.y + 4, 20, 20, Ids.forgotPassword);
            registerItem.setImage(Hud.hpFillSprite, 2, 0, 0, 0, 1, false);
            registerItem.setVisible(false);
        }

        // layoutMenu reads button labels, so it must run after every button exists.
        // buildLevelButtons then fills the server grid and sets maxSelection from the server
        // count.
        layoutMenu();
        buildLevelButtons();
    }

    public final void onEnter()
    {
        try
        {
            // Resets the game, returns to the main menu and refreshes its widgets before the scene
            // is built, so the panel and soft keys are right on the first frame.
            Effects.resetGame();
            state = 0;
            Logger.load();
            refreshState();
            int itemCategory = TileMap.toTileType(seed);
            GameCanvas.tileMap.loadItemMap(29, itemCategory, (byte)0);
            // The camera starts at (860, 120) in world pixels; update then moves it toward its
            // follow target.
            GameScreen2.camera.setPosition(860, 120);
            Hud2.open(seed, 80);
            GameMenu self = this;
            try
            {
                // Centres of tile columns 63 and 65. For a tile size of 24, x1 = 63 * 24 + 12 =
                // 1524 and x2 = 1572. The upper pair stands on row 13 and the lower pair on row 16
                // at the same columns.
                int x1 = 63 * TileMap.tileSize + TileMap.tileSize / 2;
                int x2 = 65 * TileMap.tileSize + TileMap.tileSize / 2;
                int x3 = 63 * TileMap.tileSize + TileMap.tileSize / 2;
                int x4 = 65 * TileMap.tileSize + TileMap.tileSize / 2;
                
                // Scene actors use negative ids. update, draw and the caption logic find them
                // through these static fields, not through the ids.
                self.sprite0 = new NpcSprite(0, -10002, (byte)1, (byte)0, (short)0, "", (byte)-1, "", null, "", null, x1, 13 * TileMap.tileSize, false);
                self.sprite0.setFacing(0);
                self.sprite0.setParts((short)0, (short)20, (short)33, (short)21, (short)19, (short)131);
                self.sprite0.busyFlag = false;
                self.sprite0.attackSettings = new AttackSettings((short)0, 20);
                Effects.worldObjects.add(self.sprite0);
                // sprite1 gets no parts; its greeting is emptied.
                self.sprite1 = new NpcSprite(12, -10001, (byte)2, (byte)0, (short)0, "", (byte)-1, "12,3", null, "", null, x2, 13 * TileMap.tileSize, false);
                self.sprite1.greeting = "";
                self.sprite1.setFacing(2);
                Effects.worldObjects.add(self.sprite1);
                self.sprite2 = new NpcSprite(2, -10004, (byte)1, (byte)0, (short)0, "", (byte)-1, "", null, "", null, x3, 16 * TileMap.tileSize, false);
                self.sprite2.setFacing(0);
                self.sprite2.setParts((short)322, (short)32, (short)33, (short)35, (short)31, (short)30);
                // sprite2 and sprite3 face each other on row 16 and are the pair made to chase
                // each other in update.
                self.sprite2.attackSettings = new AttackSettings((short)0, 50);
                Effects.worldObjects.add(self.sprite2);
                self.sprite3 = new NpcSprite(3, -10005, (byte)1, (byte)0, (short)0, "", (byte)-1, "", null, "", null, x4, 16 * TileMap.tileSize, false);
                self.sprite3.setFacing(2);
                self.sprite3.setParts((short)323, (short)38, (short)39, (short)41, (short)37, (short)36);
                self.sprite3.attackSettings = new AttackSettings((short)2, 50);
                Effects.worldObjects.add(self.sprite3);
                // Four more figures flank the lower pair: 48 and 78 px left of x3, and 78 and 48
                // px right of x4. draw paints them only because they are listed in iconArray.
                self.iconArray = new Config[4];
                self.iconIndexes = StageScreen.pickSprites();
                self.iconArray[0] = new Config(-10007, "", (byte)2, (byte)0, x3 - 48, 16 * TileMap.tileSize);
                self.iconArray[0].setParts((short)0, (short)57, (short)-1, (short)52, (short)-1, self.iconIndexes[0]);
                self.iconArray[0].setFacing(0);
                self.iconArray[0].attackSettings = new AttackSettings((short)1, 100);
                Effects.worldObjects.add(self.iconArray[0]);
                self.iconArray[1] = new Config(-10006, "", (byte)1, (byte)0, x3 - 78, 16 * TileMap.tileSize);
                self.iconArray[1].setParts((short)0, (short)57, (short)-1, (short)50, (short)-1, self.iconIndexes[1]);
                self.iconArray[1].setFacing(0);
                self.iconArray[1].attackSettings = new AttackSettings((short)0, 20);
                Effects.worldObjects.add(self.iconArray[1]);
                self.iconArray[2] = new Config(-10008, "", (byte)3, (byte)0, x4 + 78, 16 * TileMap.tileSize);
                self.iconArray[2].setParts((short)0, (short)183, (short)-1, (short)59, (short)-1, self.iconIndexes[2]);
                self.iconArray[2].setFacing(2);
                self.iconArray[2].attackSettings = new AttackSettings((short)2, 20);
                Effects.worldObjects.add(self.iconArray[2]);
                self.iconArray[3] = new Config(-10009, "", (byte)4, (byte)0, x4 + 48, 16 * TileMap.tileSize);
                self.iconArray[3].setParts((short)0, (short)183, (short)-1, (short)61, (short)-1, self.iconIndexes[3]);
                self.iconArray[3].setFacing(2);
                self.iconArray[3].attackSettings = new AttackSettings((short)3, 100);
                Effects.worldObjects.add(self.iconArray[3]);
            }
            catch (Exception ex)
            {
                Exception error = ex;
                ex.printStackTrace();
            }
            super.onEnter();
        }
        catch (Exception ex)
        {
            // Any other failure ends onEnter quietly, and super.onEnter is then skipped.
            return;
        }
    }

    /**
     * Connects and sends the login opener first, then either reports a failed connection or sends
     * the credential pair with loginMode as its kind. The text shown afterwards reflects the
     * static connected flag.
     */
    public final void attemptLogin(boolean walking, String user, String pass)
    {
        GameCanvas.connect();
        MessageSender.getInstance().sendLogin();
        // An empty user means the new-game path: saved credentials and both fields are wiped and
        // loginMode goes back to 0 before the pair is sent.
        if (user.equals(""))
        {
            savedName = "";
            savedPassword = "";
            userField.setText("");
            passField.setText("");
            loginMode = 0;
        }

        // Every caller in this class passes true. Code 21 is sent only while
        // GameCanvas.startMillis is still 0.
        if (walking && GameCanvas.startMillis == 0L)
        {
            MessageSender.getInstance().sendCode((byte)21);
        }

        if (!connected)
        {
            MessageSender.getInstance().campaignLevel();
            GameCanvas.showText(Ids.connectFailed);
        }
        else
        {
            MessageSender.getInstance().sendTextPairByKind(loginMode, user, pass);
            GameCanvas.showText(Ids.loggingIn);
        }
    }

    /**
     * Lays the server buttons in two columns starting at panelY. Even indexes go left of centre
     * and odd ones right, and each row is Button.buttonHeight + 5 lower. Index 3, for example,
     * lands in row 1 at x = centerX + 5. Each button carries command 6 with its index as arg.
     */
    public final void buildLevelButtons()
    {
        columns = 2;
        itemList = new ObjectList();
        // The server item (selection 3) is shown only when there is a server to choose.
        maxSelection = (byte) (GameCanvas.serverList.length > 1 ? 3 : 2);

        for (int idx = 0; idx < GameCanvas.serverList.length; idx++)
        {
            Button item = new Button(GameCanvas.serverList[idx][0], 6, idx, this);
            int btnW = Button.buttonWidth;
            int btnH = Button.buttonHeight;
            int btnX = centerX + 5;
            int btnY = panelY + idx / 2 * (Button.buttonHeight + 5);
            if (idx % 2 == 0)
            {
                btnX = centerX - btnW - 5;
            }

            item.setBounds(btnX, btnY, btnW, btnH, item.label);
            itemList.add(item);
        }
    }

    /**
     * Makes every main-menu button as wide as the widest of 80, the continue label plus 15, and
     * the server label plus 15. Label widths 50 and 90 give 65 and 105, so the width is 105. The
     * buttons are centred on centerX and spaced lineHeight apart.
     */
    private void layoutMenu()
    {
        int minWidth = 80;
        int continueWidth = Font.defaultFont.stringWidth(continueItem.label) + 15;
        int levelWidth = Font.defaultFont.stringWidth(levelItem.label) + 15;
        if (continueWidth > 80)
        {
            minWidth = continueWidth;
        }

        if (levelWidth > minWidth)
        {
            minWidth = levelWidth;
        }

        int startX = centerX - minWidth / 2;
        int startY = panelY + 6;
        continueItem.setBounds(startX, startY, minWidth, Button.buttonHeight, continueItem.label);
        // continueItem and firstItem share the top slot; refreshState picks only one of them as
        // thirdWidget.
        firstItem.setBounds(startX, startY, minWidth, Button.buttonHeight, firstItem.label);
        optionsItem.setBounds(startX, startY + lineHeight, minWidth, Button.buttonHeight, optionsItem.label);
        exitItem.setBounds(startX, startY + 2 * lineHeight, minWidth, Button.buttonHeight, exitItem.label);
        levelItem.setBounds(startX, startY + 3 * lineHeight, minWidth, Button.buttonHeight, levelItem.label);
        // OK and cancel sit side by side at startY + rowSpacing, mirrored around the panel centre
        // with a 2 px gap between them.
        int rowY = startY + rowSpacing;
        int panelCenter = panelX + panelWidth / 2;
        okItem.setBounds(panelCenter + 1, rowY, Button.buttonWidth, Button.buttonHeight, okItem.label);
        // cancelItem is laid out with firstItem's label, which is the same text it was built with.
        cancelItem.setBounds(panelCenter - Button.buttonWidth - 1, rowY, Button.buttonWidth, Button.buttonHeight, firstItem.label);
    }

    public final void draw(Canvas2 graphics)
    {
        graphics.setColor(-15463396);
        graphics.fillRect(0, 0, Display.width, Display.height);
        // Everything up to the foreground layer is drawn in world coordinates shifted by the
        // camera. GameCanvas.resetClip later ends that shift for the menu panels.
        graphics.translate(-GameScreen2.camera.x, -GameScreen2.camera.y);
        Hud2.paintBackground(graphics);
        drawEffects(graphics, 0);
        drawEffects(graphics, 1);
        drawEffects(graphics, 2);
        GameCanvas.tileMap.drawTiles(graphics);
        Layers.background.draw(graphics);
        
        try
        {
            // Draw the scene actors and the layer-3 effects interleaved by depth
            entityIndex = 0;
            effectIndex = 0;
            // Both sentinels sit at posY 10000, so an exhausted list always loses the comparison.
            // With no actors left, dummyEntity's 10000 forces the effect branch; with no effects
            // left, defaultEffect's 10000 + tileSize forces the actor branch.
            dummyEntity.posY = '\u2710';
            defaultEffect.posY = '\u2710';

            while (entityIndex < Effects.worldObjects.size() || effectIndex < TileMap.itemLayers[3].size())
            {
                currentEntity = dummyEntity;
                currentEffect = defaultEffect;
                if (entityIndex < Effects.worldObjects.size())
                {
                    currentEntity = (Mob)Effects.worldObjects.get(entityIndex);
                }

                if (effectIndex < TileMap.itemLayers[3].size())
                {
                    currentEffect = (ItemData)TileMap.itemLayers[3].get(effectIndex);
                }

                // An item is painted first, and so appears behind, only when the current actor
                // stands at least one tile lower than it. Otherwise the actor goes first. Equal
                // counts of both lists end after every entry is consumed once.
                if (currentEffect != null && currentEntity.posY >= currentEffect.posY + TileMap.tileSize)
                {
                    if (currentEffect.isActive())
                    {
                        currentEffect.paint(graphics);
                    }

                    ++effectIndex;
                }
                else
                {
                    boolean flag = false;
                    Mob entity;
                    // Only this screen's eight actors are painted. Any other world object is
                    // skipped but still advances entityIndex, so the merge ends.
                    if ((entity = currentEntity) == sprite0 || entity == sprite1 || entity == sprite2 || entity == sprite3)
                    {
                        flag = true;
                    }
                    else
                    {
                        for (int i = 0; i < iconArray.length; i++)
                        {
                            if (entity == iconArray[i])
                            {
                                flag = true;
                                break;
                            }
                        }
                    }

                    if (flag && currentEntity.visible)
                    {
                        currentEntity.paintShadow(graphics);
                        currentEntity.draw(graphics);
                        currentEntity.needRedraw = false;
                        if (currentEntity.speechBubble != null && currentEntity.speechBubble.textArea != null)
                        {
                            currentEntity.speechBubble.paint(graphics);
                        }

                        currentEntity.paintEffects(graphics);
                    }

                    ++entityIndex;
                    // A null layer-3 entry takes the actor branch and is stepped over here, so the
                    // loop cannot stall on it.
                    if (currentEffect == null)
                    {
                        ++effectIndex;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Exception error = ex;
            ex.printStackTrace();
        }

        Layers.foreground.draw(graphics);
        GameCanvas.resetClip(graphics);
        // The title image is centred horizontally. On touch devices it is drawn at half of
        // centerY; on keypad devices at centerY - 60 - centerY/8. For a height of 400 (centerY
        // 200), that is y = 100 versus y = 115.
        if (this.showBackground && background != null)
        {
            if (GameCanvas.hasPointerEvents)
            {
                graphics.drawImage(background,centerX, Display.centerY - Display.centerY / 2,3);
            }
            else
            {
            	graphics.drawImage(background,centerX,Display.centerY -  60 - Display.centerY / 8,3);
            }
        }

        // Each panel draws only its own widgets. The server row needs at least two servers. On
        // keypad devices the form's OK and cancel are not drawn here, because refreshState puts
        // them in the soft-key slots.
        switch (state)
        {
            case 0:
            	optionsItem.draw(graphics, optionsItem.x, optionsItem.y);
            	exitItem.draw(graphics, exitItem.x, exitItem.y);
            	if (itemList.size() > 1) levelItem.draw(graphics, levelItem.x, levelItem.y);
            break;
            case 1:
            	// The border height is rowSpacing, so the touch OK/cancel row placed at that
            	// offset by layoutMenu falls at its lower edge.
            	Hud.drawBorder(graphics, panelX, panelY, panelWidth, rowSpacing);
                userField.draw(graphics);
                passField.draw(graphics);
                if (GameCanvas.hasPointerEvents)
                {
                	okItem.draw(graphics, okItem.x, okItem.y);
                	cancelItem.draw(graphics, cancelItem.x, cancelItem.y);
                }
            break;
            case 2:
                for (int i = 0; i < itemList.size(); i++)
                {
                    Button item;
                    (item = (Button)itemList.get(i)).draw(graphics, item.x, item.y);
                }
            break;
        }

        GameCanvas.resetClip(graphics);
        String suffix = "";
        Font footerFont = Font.footerFont;
        // Version footer: the app name and client version joined with an empty suffix, drawn
        // right-aligned 2 px from the right edge less GameCanvas.getDefaultIndex().
        String versionText = new StringBuffer().append(GameMidlet.appName).append(suffix).append(GameMidlet.clientVersion).toString();
        int versionX = Display.width - 2 - GameCanvas.getDefaultIndex();
        GameCanvas.getDefaultIndex();
        footerFont.drawString(graphics, versionText, versionX, 2, 1);
        // The overlay image covers the top-left corner only while serverFlag is set.
        if (serverFlag && overlay != null)
        {
            graphics.drawImage(overlay, 0, 0, 0);
        }

        // Typing "sttt" as user name shows a debug panel with internal values
        if (userField.getText().equals("sttt"))
        {
            graphics.setColor(-15463396);
            graphics.fillRect(Display.centerX - 100, Display.centerY - 60, 200, 150);
            Font.titleFont.drawString(graphics, new StringBuffer("1: ").append(GameCanvas.userName).toString(), Display.centerX, Display.centerY - 50, 2);
            Font.titleFont.drawString(graphics, "2: ", Display.centerX, Display.centerY - 30, 2);
            Font.titleFont.drawString(graphics, new StringBuffer("3: ").append(GameCanvas.chatInput).toString(), Display.centerX, Display.centerY - 10, 2);
            Font.titleFont.drawString(graphics, new StringBuffer("4: ").append(GameCanvas.nickName).toString(), Display.centerX, Display.centerY + 10, 2);
            Font.titleFont.drawString(graphics, "5: ", Display.centerX, Display.centerY + 30, 2);
            Font.titleFont.drawString(graphics, "6: ", Display.centerX, Display.centerY + 50, 2);
        }
        super.draw(graphics);
    }

    /**
     * Paints the active items of one item layer in list order. Each item passes through the static
     * currentEffect, which the merge in draw later overwrites.
     */
    private static void drawEffects(Canvas2 graphics, int layer)
    {
        for (int i = 0; i < TileMap.itemLayers[layer].size(); i++)
        {
            if ((currentEffect = (ItemData)TileMap.itemLayers[layer].get(i)).isActive())
            {
                currentEffect.paint(graphics);
            }
        }
    }

    public final void update()
    {
        // animTimer climbs 0, 4, 8 and so on up to 20. The clamp covers any start value that would
        // step past 20, such as 18 becoming 22 and then 20.
        if (animTimer < 20 && (animTimer += 4) > 20)
        {
            animTimer = 20;
        }

        if (state == 1)
        {
        	userField.update();
        	passField.update();
        }
        else if (state == 2 && GameCanvas.serverIndex < itemList.size() && GameCanvas.serverIndex >= 0)
        {
            ((Button)itemList.get(GameCanvas.serverIndex)).hovered = true;
        }
        GameMenu self = this;
        try
        {
        	// The camera's x target is fixed at tile column 60 minus half the screen width, and
        	// its y target keeps sprite0 vertically centred.
        	GameScreen2.camera.follow(60 * TileMap.tileSize - Display.centerX, sprite0.posY - Display.centerY);
        	GameScreen2.camera.update();

            Mob ent;
            // Dying objects count 5 updates and are then marked removed. Removed or null entries
            // are deleted on a later pass, and i is stepped back so the entry that shifted into
            // slot i is not skipped. Every other object updates.
            for (int i = 0; i < Effects.worldObjects.size(); i++)
            {
                if ((ent = (Mob)Effects.worldObjects.get(i)) != null && ent.dying && !ent.removed)
                {
                    ++ent.dyingTicks;
                    if (ent.dyingTicks >= 5)
                    {
                        ent.removed = true;
                    }
                }
                else if (ent == null || ent.removed)
                {
                    Effects.worldObjects.removeAt(i);
                    --i;
                }
                else
                {
                    ent.update();
                }
            }

            // The list is re-sorted every frame, because draw walks it in step with the layer-3
            // items by comparing posY.
            MathUtils.sort(Effects.worldObjects);

            Layers.update();
            // sprite2 and sprite3 chase each other, which keeps the lower pair fighting in the
            // background.
            self.sprite2.chaseAttack(sprite3, 0, 15, false);
            self.sprite3.chaseAttack(sprite2, 15, 15, false);
            if (self.nextEventTime == 0L)
            {
                // Every 2-5 seconds one of the four actors gets a random caption
                self.nextEventTime = GameCanvas.frameTimeMillis + MathUtils.randomRange(2, 5) * 1000;
                int row = MathUtils.nextInt(4);
                int col = MathUtils.nextInt(3);
                Mob target = new Mob();
                String name = Ids.battleLines[row][col];
                if (row == 0)
                {
                    target = sprite0;
                }
                else if (row == 1)
                {
                    target = sprite1;
                }
                else if (row == 2)
                {
                    target = sprite2;
                }
                else if (row == 3)
                {
                    target = sprite3;
                }

                Mob self2 = target;
                String displayName = name;
                self2.displayName = displayName;
            }

            // Once the due time has passed, the schedule is cleared, so the next update picks a
            // new caption and a new time.
            if (GameCanvas.frameTimeMillis - self.nextEventTime > 0L)
            {
                self.nextEventTime = 0L;
            }
        }
        catch (Exception ex)
        {
            Exception error = ex;
            ex.printStackTrace();
        }
        // Keypad only: the selected main-menu row blinks by flipping hovered every 10 frames,
        // since frameCounter / 10 % 2 alternates over blocks 0-9, 10-19 and so on. The primary
        // button is left alone while a dialog is open.
        if (!GameCanvas.hasPointerEvents)
        {
            if (GameMenu.selectedItem == 0)
            {
                if (this.thirdWidget != null && GameCanvas.dialogScreen == null)
                {
                    if (GameCanvas.frameCounter / 10 % 2 == 0)
                    {
                        this.thirdWidget.hovered = true;
                    }
                    else
                    {
                        this.thirdWidget.hovered = false;
                    }
                }

                optionsItem.hovered = false;
                exitItem.hovered = false;
                levelItem.hovered = false;
            }
            else if (GameMenu.selectedItem == 1)
            {
                if (this.thirdWidget != null && GameCanvas.dialogScreen == null)
                {
                    this.thirdWidget.hovered = false;
                }

                if (GameCanvas.frameCounter / 10 % 2 == 0)
                {
                    optionsItem.hovered = false;
                }
                else
                {
                    optionsItem.hovered = true;
                }

                exitItem.hovered = false;
                levelItem.hovered = false;
            }
            else if (GameMenu.selectedItem == 2)
            {
                if (this.thirdWidget != null && GameCanvas.dialogScreen == null)
                {
                    this.thirdWidget.hovered = false;
                }

                optionsItem.hovered = false;
                if (GameCanvas.frameCounter / 10 % 2 == 0)
                {
                    exitItem.hovered = false;
                }
                else
                {
                    exitItem.hovered = true;
                }

                levelItem.hovered = false;
            }
            else if (GameMenu.selectedItem == 3)
            {
                if (this.thirdWidget != null && GameCanvas.dialogScreen == null)
                {
                    this.thirdWidget.hovered = false;
                }

                optionsItem.hovered = false;
                exitItem.hovered = false;
                if (GameCanvas.frameCounter / 10 % 2 == 0)
                {
                    levelItem.hovered = false;
                }
                else
                {
                    levelItem.hovered = true;
                }
            }
        }
    }

    public final void activate()
    {
        if (state == 1)
        {
            // In the form, key 2 moves focus to the user field and key 8 to the password field.
            // The key is cleared so one press moves focus once.
            if (GameCanvas.keyHeld[2])
            {
                if (!userField.isActive())
                {
                    userField.setFocus(true);
                    passField.setFocus(false);
                }

                GameCanvas.clearKeyHeld(2);
            }
            else if (GameCanvas.keyHeld[8])
            {
                if (!passField.isActive())
                {
                    userField.setFocus(false);
                    passField.setFocus(true);
                }

                GameCanvas.clearKeyHeld(8);
            }
        }
        else
        {
            int col;
            int row;
            if (state == 2)
            {
                // The grid position comes from serverIndex: with 5 servers, index 3 is column 1,
                // row 1. Down from there needs row < (5 + 1) / 2 - 1 = 2 and 3 + 2 < 5. The second
                // test fails, so the cursor stays, because no button lies below it.
                col = GameCanvas.serverIndex % columns;
                row = GameCanvas.serverIndex / columns;
                // Direction 2 moves left and 0 moves right within a row; 1 moves up and 3 moves
                // down by one row of columns buttons. Each move is bounded by the grid edges and
                // the list size.
                if (GameCanvas.isDirectionPressed(2))
                {
                    if (col > 0)
                    {
                        --GameCanvas.serverIndex;
                    }

                    GameCanvas.clearDirectionKey(2);
                }
                else if (GameCanvas.isDirectionPressed(0))
                {
                    if (col < columns - 1 && GameCanvas.serverIndex + 1 < itemList.size())
                    {
                        ++GameCanvas.serverIndex;
                    }

                    GameCanvas.clearDirectionKey(0);
                }
                else if (GameCanvas.isDirectionPressed(1))
                {
                    if (row > 0)
                    {
                        GameCanvas.serverIndex -= (byte)columns;
                    }

                    GameCanvas.clearDirectionKey(1);
                }
                else if (GameCanvas.isDirectionPressed(3))
                {
                    if (row < (itemList.size() + columns - 1) / columns - 1 && GameCanvas.serverIndex + columns < itemList.size())
                    {
                        GameCanvas.serverIndex += (byte)columns;
                    }

                    GameCanvas.clearDirectionKey(3);
                }
            }
            else if (state == 0)
            {
                // Up and down move selectedItem within 0..maxSelection. The fire key then presses
                // the button for that index, and the keys are cleared so one press acts once.
                if (GameCanvas.isDirectionPressed(1))
                {
                    --GameMenu.selectedItem;
                    if (GameMenu.selectedItem < 0)
                    {
                        GameMenu.selectedItem = 0;
                    }

                    GameCanvas.clearDirectionKey(1);
                }
                else if (GameCanvas.isDirectionPressed(3))
                {
                    ++GameMenu.selectedItem;
                    if (GameMenu.selectedItem >= GameMenu.maxSelection)
                    {
                        GameMenu.selectedItem = GameMenu.maxSelection;
                    }

                    GameCanvas.clearDirectionKey(3);
                }

                if (GameCanvas.isAttackKeyHeld())
                {
                    if (GameMenu.selectedItem == 0)
                    {
                        if (this.thirdWidget != null)
                        {
                            this.thirdWidget.press();
                        }
                    }
                    else if (GameMenu.selectedItem == 1)
                    {
                        optionsItem.press();
                    }
                    else if (GameMenu.selectedItem == 2)
                    {
                        exitItem.press();
                    }
                    else if (GameMenu.selectedItem == 3)
                    {
                        levelItem.press();
                    }

                    GameCanvas.clearKey5And25();
                    GameCanvas.clearKey16();
                }
            }
        }

        super.activate();
    }

    /**
     * Only the widgets of the current panel get update or hover checks, matching what draw shows.
     * This includes the server row only when more than one server exists.
     */
    public final void updateWidgets()
    {
        Button item;
        if (state == 0)
        {
            optionsItem.update();
            exitItem.update();
            if (itemList.size() > 1) levelItem.update();
        }
        else if (state == 1)
        {
        	userField.checkHover();
        	passField.checkHover();
            if (GameCanvas.hasPointerEvents)
            {
            	okItem.update();
            	cancelItem.update();
            }
        }
        else if (state == 2)
        {
            for (int i = 0; i < itemList.size(); i++)
            {
                (item = (Button)itemList.get(i)).update();
            }
        }

        super.updateWidgets();
    }

    /**
     * A key goes to the focused field only, with the user field checked first, before the base
     * screen handles it.
     */
    public final void onTick(int keyCode)
    {
        if (userField.isActive())
        {
        	userField.handleKey(keyCode);
        }
        else if (passField.isActive())
        {
        	passField.handleKey(keyCode);
        }

        super.onTick(keyCode);
    }

    private void refreshState()
    {
        switch (state)
        {
            // The primary button is continueItem when the user field has text, which also sets
            // loginMode to 1, or when a saved name exists; otherwise it is firstItem. The left
            // soft key is always quitItem in the main menu.
            case 0:
            	userField.setFocus(false);
            	passField.setFocus(false);
                if (!userField.getText().equals(""))
                {
                    loginMode = 1;
                    this.thirdWidget = continueItem;
                }
                else if (!savedName.equals(""))
                {
                    this.thirdWidget = continueItem;
                }
                else
                {
                    this.thirdWidget = firstItem;
                }

                super.firstWidget = quitItem;
                this.secondWidget = null;
                if (userField.getText().length() > 0)
                {
                    if (optionsItem.label != Ids.switchAccount)
                    {
                    	optionsItem.label = Ids.switchAccount;
                    }

                    String text = userField.getText();
                    // A name longer than 9 characters is cut to its first 9 plus "...", so a
                    // 12-character name shows as 9 characters and an ellipsis.
                    if (userField.getText().length() > 9)
                    {
                        text = new StringBuffer().append(userField.getText().substring(0, 9)).append("...").toString();
                    }

                    continueItem.label = text;
                }
                else if (savedName.length() > 0)
                {
                    if (optionsItem.label != Ids.switchAccount)
                    {
                    	optionsItem.label = Ids.switchAccount;
                    }

                    if (GameMenu.loginMode == 0)
                    {
                        // These checks compare string references, so a label is reassigned unless
                        // the same object is already set.
                        if (continueItem.label != Ids.continueGame)
                        {
                            continueItem.label = Ids.continueGame;
                        }
                    }
                    else
                    {
                        if (optionsItem.label != Ids.switchAccount)
                        {
                        	optionsItem.label = Ids.switchAccount;
                        }

                        String name = savedName;
                        if (savedName.length() > 9)
                        {
                            name = new StringBuffer().append(savedName.substring(0, 9)).append("...").toString();
                        }

                        if (continueItem.label != name)
                        {
                            continueItem.label = name;
                        }
                    }
                }
                else if (optionsItem.label != Ids.hasAccount)
                {
                	optionsItem.label = Ids.hasAccount;
                }

                // The server label is rebuilt from the current serverIndex, and layoutMenu runs
                // again because the button width depends on the label widths.
                levelItem.label = new StringBuffer().append(Ids.server).append(": ").append(GameCanvas.serverList[GameCanvas.serverIndex][0]).toString();
                this.layoutMenu();
            return;
            case 1:
                userField.setFocus(true);
                passField.setFocus(false);
                // Keypad devices get cancel and OK as soft keys. Touch devices get none, because
                // draw shows those buttons inside the panel. The middle slot is the
                // forgot-password button either way.
                if (!GameCanvas.hasPointerEvents)
                {
                    super.firstWidget = cancelItem;
                    this.thirdWidget = okItem;
                }
                else
                {
                    super.firstWidget = null;
                    this.thirdWidget = null;
                    this.layoutMenu();
                }

                this.secondWidget = registerItem;
                this.layoutMenu();
                GameMenu.animTimer = 0;
            return;
            case 2:
                super.firstWidget = null;
                // In the server grid only OK is offered; it carries command 2, which returns to
                // the main menu.
                this.thirdWidget = okItem;
                this.secondWidget = null;
            break;
            default:
            break;
        }

    }

    public final void onRelease(int command, int arg)
    {
        ObjectList list;
        switch (command)
        {
            case 0:
                // With a name known and loginMode 0, a new game first asks for confirmation. The
                // warning's only button is backItem, whose command 5 performs the empty login.
                // Otherwise the empty login happens at once.
                if ((GameMenu.savedName.trim().length() > 0 || userField.getText().trim().length() > 0) && GameMenu.loginMode == 0)
                {
                    (list = new ObjectList((byte)0)).add(backItem);
                    GameCanvas.showDialog(Ids.unregisteredWarn, list, true, false);
                }
                else
                {
                    this.attemptLogin(true, "", "");
                }
            break;
            case 1:
                // Continue sends the typed credentials if either field holds non-blank text, and
                // otherwise the saved pair.
                if (userField.getText().trim().length() > 0 || passField.getText().trim().length() > 0)
                {
                    this.attemptLogin(true, userField.getText(), passField.getText());
                }
                else
                {
                    this.attemptLogin(true, savedName, savedPassword);
                }
            break;
            case 2:
                // Leaving the server grid drops an open server connection before the main menu is
                // restored.
                if (state == 2 && ServerConnection.getInstance().isConnected())
                {
                    ServerConnection.getInstance().disconnect();
                }

                GameCanvas.clearAllInput();
                state = 0;
                this.refreshState();
            break;
            case 3:
                GameCanvas.clearAllInput();
                state = 1;
                this.refreshState();
            break;
            case 4:
                GameCanvas.clearAllInput();
                // The server grid opens only when there is more than one server to choose from.
                if (itemList.size() > 1)
                {
                    state = 2;
                    this.refreshState();
                }
            break;
            case 5:
            	this.attemptLogin(true, "", "");
            break;
            case 6:
                // Command 6 comes from a server button and carries its list index as arg.
                GameCanvas.serverIndex = (byte)arg;
            break;
            case 7:
                GameMidlet.openLink("http://portal.example/matkhau");
            break;
            case 8:
                InfoScreen infoScreen;
                (infoScreen = new InfoScreen()).open();
                GameCanvas.setOverlay(infoScreen);
            break;
            case 9:
                (list = new ObjectList((byte)0)).add(new Button(Ids.ok, 10, this));
                GameCanvas.showDialog(Ids.quitQuestion, list, true, false);
            break;
            case 10:
                GameMidlet.launcher.stop();
            break;
            default:
            break;
        }

        // The base screen sees every command after this switch, including unknown ones.
        super.onRelease(command, arg);
    }

    /**
     * Acts only while serverFlag is set. It builds seven zero-mode fields for name, birth year,
     * address, ID number with its issue date and place, and phone number, then replaces any open
     * dialog with the form from GameCanvas.createHeroWithOptions.
     */
    public static void openShop()
    {
        if (GameMenu.serverFlag)
        {
            MenuOption[] menuFields;
            (menuFields = new MenuOption[7])[0] = new MenuOption(Ids.nameLabel, 0);
            menuFields[1] = new MenuOption(Ids.birthYear, 0);
            menuFields[2] = new MenuOption(Ids.addressLabel, 0);
            menuFields[3] = new MenuOption(Ids.idNumber, 0);
            menuFields[4] = new MenuOption(Ids.issueDate, 0);
            menuFields[5] = new MenuOption(Ids.issuePlace, 0);
            menuFields[6] = new MenuOption(Ids.phoneNumber, 0);
            GameCanvas.dialogScreen = null;
            GameCanvas.dialogScreen = GameCanvas.createHeroWithOptions(menuFields, Ids.unregisteredAccount, Hero.defaultPortrait, Ids.emailHint);
        }

    }

    /**
     * Sets the usable starting values. savedName and savedPassword start as empty strings, which
     * refreshState and onRelease call methods on. The defaultEffect sentinel is created here for
     * draw.
     */
    public static void cinitclone()
    {
        loaded = false;
        savedName = "";
        savedPassword = "";
        animTimer = 0;
        selectedItem = 0;
        loginMode = 0;
        maxSelection = 2;
        seed = MathUtils.nextInt(15);
        connected = false;
        defaultEffect = new ItemData();
        serverFlag = false;
    }

    /**
     * Nulls the static references and zeroes the counters. Unlike cinitclone, it leaves savedName,
     * savedPassword and defaultEffect null, so cinitclone's values are needed before this screen
     * is used again.
     */
    public static void clears()
    {
        loaded = false;
        savedName = null;
        savedPassword = null;
        animTimer = 0;
        selectedItem = 0;
        loginMode = 0;
        maxSelection = 0;
        background = null;
        overlay = null;
        sprite0 = null;
        sprite1 = null;
        sprite2 = null;
        sprite3 = null;
        iconArray = null;
        seed = 0;
        connected = false;
        currentEffect = null;
        defaultEffect = null;
        serverFlag = false;
    }
}
