/*
 * Runs a scripted scene with two stages, driven one tick at a time by update through the counters
 * stage, subStage and stepCounter. Stage 0 is an intro where playerSprite and dragBar trade
 * approaches until dragBar runs off the right edge of the view. A message screen then shows while
 * the map is rebuilt for stage 1. Stage 1 brings in four card entities; the user picks one with
 * direction keys, touch or the menu, and once spawnPlayer sets finalPhase that card becomes the
 * player in a fight. render draws the map layers and then merges the y-sorted entity list with
 * layer-4 tiles, and update keeps that list sorted. Most state is static and shared through
 * EffectSpawner.entities, so reset must run before update or render, because it builds the level
 * and the dialog.
 */
package unnamed;

public final class PlayScene extends Swipe
{
  /**
   * Anchor entity for every HUD label. It is built with all frames set to -1, and in level 1 its
   * position fixes the startX/startY and homeX/homeY camera points.
   */
  private static Creature startButton;

  /**
   * Text drawn alone in the centre of the screen while showingMessage is true; the end of stage 0
   * sets it to Labels.finalText.
   */
  private String message;

  /**
   * playerSprite and guideSprite are built in both levels; targetSprite and partnerSprite are
   * built only by the level-1 branch of buildLevel.
   */
  private static chatList playerSprite;
  private static chatList guideSprite;
  private static chatList targetSprite;
  private static chatList partnerSprite;
  /**
   * Four selectable entities, built only for level 1; selectedIndex indexes into this array.
   */
  private static Creature[] cardButtons;
  /**
   * Built only for level 0, where it is the entity playerSprite approaches and then drives off
   * screen.
   */
  private static Enemy dragBar;

  /**
   * Cursor of the entity side in render's y-ordered merge loops.
   */
  private Entity objectList;

  private static boolean cameraFollow;
  private static boolean selecting;
  private static boolean showingMessage;
  private static boolean menuOpen;
  private static boolean finalPhase;
  /**
   * reset sets this true. subStage 6 runs its teardown only while it is true and then clears it,
   * so the teardown runs once per reset.
   */
  public static boolean levelComplete;

  /**
   * 0 is the intro, 1 the main level; update and the camera code branch on it first.
   */
  private int stage;
  private int subStage;
  /**
   * Stays -1 until stage 1 subStage 3 picks a random card. After that it stays in 0..3, and
   * handleInput wraps it at both ends.
   */
  private int selectedIndex;
  /**
   * Per-subStage step or tick counter; every subStage change resets it to 0.
   */
  private int stepCounter;
  /**
   * Four-state dialogue loop used by updateAi: 0 and 2 assign a line, and 1 and 3 wait for the
   * speaker's effect to clear.
   */
  private int moveState;

  private MenuItem menuItemA;
  public MenuItem menuItemB;
  public MenuItem menuItemC;
  /**
   * Text input. Its lower-cased text is sent to the server in handleAction and passed to
   * Entity.setupSelection in spawnPlayer.
   */
  public static MenuOption dialog;

  /**
   * Counts the ticks of the first pause in stage 0 subStage 1.
   */
  private static int waitCounter;
  /**
   * Makes sure startDecay is called only once per server reply. handleAction clears it whenever it
   * sends a new level request.
   */
  private boolean hasMoved;
  private int listIndex;
  private int spriteIndex;
  private Entity sentinelA;
  /**
   * Static scratch cursor shared by renderLayer and both merge loops, so it always holds the last
   * item looked at.
   */
  private static ItemData scanTarget;
  private static ItemData sentinelB;

  /**
   * cameraX/cameraY is the point the view follows in stage 1 outside the final-phase special
   * cases. The other pairs are fixed points it is switched between.
   */
  private int cameraX;
  private int cameraY;
  private int homeX;
  private int homeY;
  private int goalX;
  private int goalY;
  private int startX;
  private int startY;
  /**
   * Time after which a new idle line may be given to a card. setCardLabel pushes it 3 to 5 s
   * ahead.
   */
  private long nextEventTime;
  /**
   * Updated on every tick but drawn, and given hover updates, only while finalPhase is true.
   */
  private static Controls effectsLayer;
  /**
   * In the final phase, the card sent at the player. When its hp reaches 0, subStage 3 ends.
   */
  private Entity hoverTarget;
  /**
   * Deadline for picking a new targetSprite x in updateTargets; nextTargetJitter plays the same
   * role for partnerSprite.
   */
  private long nextPartnerJitter;
  private long nextTargetJitter;
  /**
   * Time of the next hop of the selected card; scheduleShake pushes it 4 to 5 s ahead.
   */
  private long nextShakeTime;
  /**
   * Card that gave the last idle line, so the same card is never picked twice in a row.
   */
  private int lastRandomIndex;
  /**
   * Four ids from pickIds, used as the last frame argument of each card in order.
   */
  private short[] cardIds;
  /**
   * Pool for cards 1 and 2; idPoolB feeds cards 0 and 3. Both pools are filled by cinitclone.
   */
  private static short[] idPoolA;
  private static short[] idPoolB;

  static
  {
    // Registers the class and then sets the static defaults through cinitclone, before any
    // instance exists.
    Static.regClass(34);
    cinitclone();
  }

  public PlayScene()
  {
    message = "";
    // -1 means no card is chosen yet; subStage 3 of stage 1 replaces it.
    selectedIndex = -1;
    hasMoved = false;
    // Made once per instance and reused as the merge sentinel in every frame.
    sentinelA = new Entity();
  }

  /**
   * Restarts the scene at stage 0. It clears the shared entity list before buildLevel adds the
   * level-0 entities, so no entity from a previous run stays behind.
   */
  public void reset()
  {
    super.reset();
    hoverTarget = null;
    EffectSpawner.entities.clear();
    // hudManager can still be null here, so it is hidden only when it exists.
    if(GameScreen.hudManager != null)
    {
      GameScreen.hudManager.hide();
    }
    // Arms the one-time teardown in stage 1 subStage 6.
    levelComplete = true;
    showingMessage = false;
    selecting = false;
    // Lets update move the view; cinitclone and clears leave this false, which pins the view at
    // the origin.
    cameraFollow = true;
    menuOpen = false;
    finalPhase = false;
    EffectSpawner.setFocus(null);
    GameScreen.resetAllInput();
    stage = 0;
    subStage = 0;
    stepCounter = 0;
    moveState = 0;
    waitCounter = 0;
    // stage was just set to 0, so this always builds the intro level.
    buildLevel(this.stage);
    String title = Labels.dialogTitle;
    // x is anchorX - 35 with a width of 70, so the dialog sits centred on anchorX, 25 px above the
    // bottom of the screen.
    PlayScene.dialog = new MenuOption(title, main.canvas.anchorX - 35, main.canvas.screenHeight - 25, 70);
    dialog.setTitle(title);
    // The dialog is shown right away only when the HUD cannot be shown.
    if(!GameScreen.canShowHud())
    {
      dialog.show();
    }
    // These three items are numbered 0, 1 and 2, the same values handleAction switches on.
    menuItemA = new MenuItem(Labels.startLabel, 0, this);
    menuItemB = new MenuItem(Labels.menuLabel, 1, this);
    menuItemC = new MenuItem(Labels.backLabel, 2, this);
    // No widget is shown until stage 1 subStage 3 assigns them.
    thirdWidget = null;
    firstWidget = null;
    secondWidget = null;
  }

  /**
   * Level 0 builds startButton, playerSprite, guideSprite and dragBar. Any other value builds the
   * stage-1 cast: the three sprites, targetSprite, partnerSprite and four cards. Positions are
   * given in tiles times TileMap.tileSize.
   */
  private void buildLevel(int level)
  {
    if(level == 0)
    {
      startButton = new Creature(0, "", (byte)0, (byte)0, 26 * TileMap.tileSize + 5, 18 * TileMap.tileSize - 5);
      startButton.setFrames((short)-1, (short)-1, (short)-1, (short)-1, (short)-1, (short)-1);
      EffectSpawner.entities.add(startButton);
      playerSprite = new chatList(2, 1, (byte)1, (byte)0, (short)0, Labels.cardNames[0], (byte)-1, "", null, "", null, 28 * TileMap.tileSize, 19 * TileMap.tileSize, false);
      playerSprite.setFrames((short)0, (short)20, (short)33, (short)21, (short)19, (short)131);
      playerSprite.pendingMove = false;
      // Gives the sprite the same kind of PointerEvent that level 1 gives it.
      playerSprite.pointerEvent = new PointerEvent((short)0, 20);
      ((Entity)playerSprite).speed = 3;
      EffectSpawner.entities.add(playerSprite);
      guideSprite = new chatList(12, 2, (byte)2, (byte)0, (short)0, Labels.cardNames[1], (byte)-1, "12,3", null, "", null, 31 * TileMap.tileSize, 15 * TileMap.tileSize, false);
      guideSprite.setAnim(2);
      EffectSpawner.entities.add(guideSprite);
      dragBar = Enemy.create(3, (short)9, 33 * TileMap.tileSize, 19 * TileMap.tileSize, 5, 10, (byte)-1, (short)1, (byte)-2);
      EffectSpawner.entities.add(dragBar);
      // Every level-0 entity starts locked.
      startButton.locked = true;
      playerSprite.locked = true;
      guideSprite.locked = true;
      dragBar.locked = true;
    }
    else
    {
      // The level-1 cast is rebuilt from scratch. It overwrites the static references that level 0
      // left, since stage 1 subStage 0 has already cleared the entities.
      startButton = new Creature(0, "", (byte)0, (byte)0, 20 * TileMap.tileSize, 14 * TileMap.tileSize + 10);
      startButton.setFrames((short)-1, (short)-1, (short)-1, (short)-1, (short)-1, (short)-1);
      EffectSpawner.entities.add(startButton);
      playerSprite = new chatList(0, 2, (byte)1, (byte)0, (short)0, Labels.cardNames[0], (byte)-1, "", null, "", null, 24 * TileMap.tileSize + TileMap.tileSize / 2 - 5, 15 * TileMap.tileSize, false);
      playerSprite.setAnim(0);
      playerSprite.setFrames((short)0, (short)20, (short)33, (short)21, (short)19, (short)131);
      playerSprite.pendingMove = false;
      playerSprite.pointerEvent = new PointerEvent((short)0, 20);
      ((Entity)playerSprite).speed = 6;
      EffectSpawner.entities.add(playerSprite);
      guideSprite = new chatList(12, 3, (byte)2, (byte)3, (short)0, Labels.cardNames[1], (byte)-1, "12,3", null, "", null, 25 * TileMap.tileSize + TileMap.tileSize / 2 + 5, 15 * TileMap.tileSize, false);
      guideSprite.setAnim(2);
      EffectSpawner.entities.add(guideSprite);
      targetSprite = new chatList(0, 4, (byte)1, (byte)0, (short)0, Labels.cardNames[2], (byte)-1, "", null, "", null, 7 * TileMap.tileSize + TileMap.tileSize / 2, 19 * TileMap.tileSize, false);
      targetSprite.setAnim(0);
      targetSprite.setFrames((short)322, (short)32, (short)33, (short)35, (short)31, (short)30);
      // targetSprite and partnerSprite start hidden off to the sides; subStage 1 reveals them and
      // walks them in.
      targetSprite.visible = false;
      targetSprite.pointerEvent = new PointerEvent((short)0, 20);
      ((Entity)targetSprite).speed = 6;
      EffectSpawner.entities.add(targetSprite);
      partnerSprite = new chatList(0, 5, (byte)1, (byte)0, (short)0, Labels.cardNames[3], (byte)-1, "", null, "", null, 42 * TileMap.tileSize + TileMap.tileSize / 2, 19 * TileMap.tileSize, false);
      partnerSprite.setAnim(2);
      partnerSprite.setFrames((short)323, (short)38, (short)39, (short)41, (short)37, (short)36);
      partnerSprite.visible = false;
      partnerSprite.pointerEvent = new PointerEvent((short)2, 20);
      ((Entity)partnerSprite).speed = 6;
      EffectSpawner.entities.add(partnerSprite);
      cardButtons = new Creature[4];
      // Draws the four ids before any card is built, because each card takes its id as its last
      // frame value.
      cardIds = pickIds();
      cardButtons[0] = new Creature(7, "", (byte)2, (byte)0, 1 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
      cardButtons[0].setFrames((short)0, (short)57, (short)49, (short)52, (short)56, cardIds[0]);
      cardButtons[0].setAnim(0);
      cardButtons[0].pointerEvent = new PointerEvent((short)1, 100);
      EffectSpawner.entities.add(cardButtons[0]);
      cardButtons[1] = new Creature(6, "", (byte)1, (byte)0, 3 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
      cardButtons[1].setFrames((short)0, (short)57, (short)49, (short)50, (short)56, cardIds[1]);
      cardButtons[1].setAnim(0);
      cardButtons[1].pointerEvent = new PointerEvent((short)0, 20);
      EffectSpawner.entities.add(cardButtons[1]);
      cardButtons[2] = new Creature(8, "", (byte)3, (byte)0, 46 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
      cardButtons[2].setFrames((short)0, (short)183, (short)178, (short)59, (short)182, cardIds[2]);
      cardButtons[2].setAnim(2);
      cardButtons[2].pointerEvent = new PointerEvent((short)2, 20);
      EffectSpawner.entities.add(cardButtons[2]);
      cardButtons[3] = new Creature(9, "", (byte)4, (byte)0, 48 * TileMap.tileSize + TileMap.tileSize / 2, 22 * TileMap.tileSize);
      cardButtons[3].setFrames((short)0, (short)183, (short)178, (short)61, (short)182, cardIds[3]);
      cardButtons[3].setAnim(2);
      cardButtons[3].pointerEvent = new PointerEvent((short)3, 100);
      EffectSpawner.entities.add(cardButtons[3]);
      // All four cards start hidden with 150 hp. Cards 0 and 1 get rank 3, cards 2 and 3 rank 4,
      // and every card is locked.
      for(int idx = 0; idx < cardButtons.length; idx++)
      {
        cardButtons[idx].visible = false;
        cardButtons[idx].flipped = false;
        cardButtons[idx].maxHp = 150;
        cardButtons[idx].hp = 150;
        if(idx < 2)
        {
          cardButtons[idx].rank = 3;
        }
        else
        {
          cardButtons[idx].rank = 4;
        }
        cardButtons[idx].locked = true;
      }
      startButton.locked = true;
      playerSprite.locked = true;
      guideSprite.locked = true;
      targetSprite.locked = true;
      partnerSprite.locked = true;
      // These two get 2000 hp each, far above the 150 of each card.
      targetSprite.maxHp = 2000;
      targetSprite.hp = 2000;
      partnerSprite.maxHp = 2000;
      partnerSprite.hp = 2000;
      // startX and homeX are both 20 px right of startButton; startY is 30 px above it and homeY
      // 40 px above it. goalX/goalY is 16 px right of and 50 px below playerSprite's starting
      // spot.
      startX = startButton.x + 20;
      startY = startButton.y - 30;
      homeX = startButton.x + 20;
      homeY = startButton.y - 40;
      goalX = playerSprite.x + 16;
      goalY = playerSprite.y + 50;
    }
  }

  /**
   * Handles the three menu actions and always passes them on to super afterwards. Cases 1 and 2
   * index cardButtons with selectedIndex, so they need a card to be chosen first.
   */
  public void handleAction(int action, int value)
  {
    switch(action)
    {
      case 0:
        // Case 0 closes selection and the dialog, shows HUD message 7 and moves the view to the
        // home point. The subStage 3 tick then sees that neither selecting nor menuOpen is set and
        // opens the menu.
        GameScreen.clearOverlayIfIdle();
        if(GameScreen.currentScene == this)
        {
          thirdWidget = null;
          selecting = false;
          GameScreen.hudManager.showLabel(Labels.hudMessages[7], startButton, true);
          if(dialog != null)
          {
            dialog.close();
          }
          cameraX = homeX;
          cameraY = homeY;
        }
        break;
      case 1:
        // Acts only when the dialog holds some text. It sends the lower-cased text together with
        // the selected card's id.
        if(dialog != null && dialog.getText().length() > 0)
        {
          GameScreen.connectToServer();
          if(dialog != null)
          {
            dialog.changed = false;
            MessageSender.getInstance().sendStringPair(dialog.getText().toLowerCase(), cardButtons[selectedIndex].id);
          }
          // If the server's byteState does not yet match the chosen id, a level request is sent
          // and hasMoved is cleared. That lets the final phase call startDecay again once the
          // reply matches.
          if(MessageSender.byteState != cardButtons[selectedIndex].id)
          {
            hasMoved = false;
            MessageSender.getInstance().sendLevel(cardButtons[selectedIndex].id);
          }
          GameScreen.showNotice(Labels.errorText);
        }
        break;
      // Back out of the menu: selection resumes, the selected card's label is shown again and the
      // view returns to the goal point.
      case 2:
        menuOpen = false;
        selecting = true;
        GameScreen.hudManager.showLabel(Labels.hudMessages[6], startButton, true);
        setCardLabel(selectedIndex, Labels.cardLabels[selectedIndex], 5);
        cameraX = goalX;
        cameraY = goalY;
    }
    super.handleAction(action, value);
  }

  /**
   * Turns the chosen card into the player and starts the final phase. It needs dialog and a valid
   * selectedIndex. The card is handed to EffectSpawner.addEntity and marked defeated, so it
   * already counts as beaten when subStage 5 checks all four cards.
   */
  public void spawnPlayer()
  {
    // Clearing the widgets removes the menu buttons, which subStage 3 no longer sets once
    // finalPhase is true.
    firstWidget = null;
    secondWidget = null;
    thirdWidget = null;
    selecting = false;
    menuOpen = false;
    finalPhase = true;
    // Created at tile (10, 18) with 1000 hp, and given the chosen card's id.
    EffectSpawner.player = new Backpack(1, "", (byte)0, (byte)0, 10 * TileMap.tileSize, 18 * TileMap.tileSize);
    Entity.setupSelection(dialog.getText().toLowerCase(), EffectSpawner.player, cardButtons[selectedIndex]);
    EffectSpawner.player.id = cardButtons[selectedIndex].id;
    EffectSpawner.player.maxHp = 1000;
    EffectSpawner.player.hp = 1000;
    EffectSpawner.addEntity(cardButtons[selectedIndex]);
    cardButtons[selectedIndex].defeated = true;
    // Adding the player to the shared list is what makes update tick it and render draw it.
    EffectSpawner.entities.add(EffectSpawner.player);
  }

  /**
   * Draws the visible items of one TileMap layer in list order. It uses the static scanTarget as
   * its cursor, so that field ends up holding the last item of the layer.
   */
  private static void renderLayer(Graphics2 g, int layer)
  {
    for(int idx = 0; idx < TileMap.itemLayers[layer].size(); idx++)
    {
      scanTarget = (ItemData)TileMap.itemLayers[layer].get(idx);
      if(scanTarget.isVisible())
      {
        scanTarget.draw(g);
      }
    }
  }

  /**
   * While showingMessage is false, draws the world back to front and then the HUD. While it is
   * true, draws only the message text. Exceptions are printed and not thrown on.
   */
  public void render(Graphics2 g)
  {
    try
    {
      g.setColor(-15463396);
      g.fillRect(0, 0, main.canvas.screenWidth, main.canvas.screenHeight);
      if(!showingMessage)
      {
        if(GameScreen.hudManager != null)
        {
          GameScreen.hudManager.suppressed = true;
        }
        // Shifts the canvas by the negative view offset, so everything drawn from here on uses
        // world coordinates.
        g.translate(-Swipe.viewPos.x, -Swipe.viewPos.y);
        // Order of drawing: party, item layers 0 to 2, the map and its overlay, layer 3, the
        // background, and then the y-merged entities and layer-4 tiles.
        Party.drawParty(g);
        renderLayer(g, 0);
        renderLayer(g, 1);
        renderLayer(g, 2);
        GameScreen.mapScene.draw(g);
        GameScreen.mapScene.renderOverlay(g);
        renderLayer(g, 3);
        Layers.background.draw(g);
        try
        {
          // Entities and layer-4 tiles are drawn interleaved, ordered by y.
          listIndex = 0;
          spriteIndex = 0;
          sentinelA.y = 10000;
          sentinelB.y = 10000;
          while(listIndex < EffectSpawner.entities.size() || spriteIndex < TileMap.itemLayers[4].size())
          {
            objectList = sentinelA;
            scanTarget = sentinelB;
            if(listIndex < EffectSpawner.entities.size())
            {
              objectList = (Entity)EffectSpawner.entities.get(listIndex);
            }
            if(spriteIndex < TileMap.itemLayers[4].size())
            {
              scanTarget = (ItemData)TileMap.itemLayers[4].get(spriteIndex);
            }
            // An entity is drawn first unless its y is at or beyond the tile's y plus one tile.
            // For example, with tileSize 16, an entity at y 100 against a tile at y 80 gives 100
            // >= 96, so the tile is drawn first and the next tile is compared on the next pass.
            if(!(scanTarget != null && objectList.y >= scanTarget.y + TileMap.tileSize))
            {
              if(objectList.visible)
              {
                objectList.drawShadow(g);
                objectList.draw(g);
                objectList.drawEffects(g);
              }
              listIndex++;
              // A null tile only happens if the layer holds a null entry. Both cursors then
              // advance, so the loop still ends.
              if(scanTarget == null)
              {
                spriteIndex++;
              }
            }
            else
            {
              if(scanTarget.isVisible())
              {
                scanTarget.draw(g);
              }
              spriteIndex++;
              continue;
            }
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
        Layers.foreground.draw(g);
        Layers.overlay.draw(g);
        // A second merge with the same ordering that draws only each entity's effect and
        // secondEffect. This puts them above the foreground and overlay layers drawn just before.
        try
        {
          listIndex = 0;
          spriteIndex = 0;
          sentinelA.y = 10000;
          sentinelB.y = 10000;
          while(listIndex < EffectSpawner.entities.size() || spriteIndex < TileMap.itemLayers[4].size())
          {
            objectList = sentinelA;
            scanTarget = sentinelB;
            if(listIndex < EffectSpawner.entities.size())
            {
              objectList = (Entity)EffectSpawner.entities.get(listIndex);
            }
            if(spriteIndex < TileMap.itemLayers[4].size())
            {
              scanTarget = (ItemData)TileMap.itemLayers[4].get(spriteIndex);
            }
            if(scanTarget == null || objectList.y < scanTarget.y + TileMap.tileSize)
            {
              if(objectList.effect != null && objectList.effect.sprite != null)
              {
                objectList.effect.draw(g);
              }
              if(objectList.secondEffect != null && objectList.secondEffect.sprite != null)
              {
                objectList.secondEffect.draw(g);
              }
              listIndex++;
              if(scanTarget == null)
              {
                spriteIndex++;
              }
              continue;
            }
            spriteIndex++;
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
        // effectsLayer is drawn only in the final phase, even though update advances it on every
        // tick.
        if(finalPhase)
        {
          effectsLayer.draw(g);
        }
        // While the user is picking in stage 1, a bobbing marker is drawn above the selected card
        // unless that card has an effect showing. bob is frameCounter % 6 + 5, so it runs from 5
        // to 10; at frameCounter 13 it is 6 and the marker sits 34 px above the card. Width and
        // frame depend on which way the card faces.
        if((selecting || menuOpen) && stage == 1 && cardButtons[selectedIndex] != null && cardButtons[selectedIndex].effect == null)
        {
          int bob = GameScreen.frameCounter % 6 + 5;
          int width = cardButtons[selectedIndex].facing == 0 ? 40 : 36;
          int frame = cardButtons[selectedIndex].facing == 0 ? 0 : 2;
          g.drawImage(pipSprite, 0, 0, 15, 15, frame, cardButtons[selectedIndex].x, cardButtons[selectedIndex].y - 40 + bob, width);
        }
        GameScreen.draw(g);
        // The dialog is drawn last, above the HUD, and only while the menu is open.
        if(menuOpen)
        {
          dialog.draw(g);
        }
        super.render(g);
      }
      else
      {
        // Centred on the canvas anchor. The HUD is set back to not suppressed only on this message
        // path.
        Fonts.font.drawText(g, message, main.canvas.anchorX, main.canvas.anchorY, 2);
        if(GameScreen.hudManager == null)
        {
          return;
        }
        GameScreen.hudManager.suppressed = false;
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Advances one tick: prunes and updates entities, sorts them by y, moves the camera and then
   * runs the script step chosen by stage and subStage. Any exception is printed and the rest of
   * the tick is skipped.
   */
  public void update()
  {
    try
    {
      for(int idx = 0; idx < EffectSpawner.entities.size(); idx++)
      {
        Entity entity;
        // A dying entity lasts 5 more ticks before it is marked dead; it is removed on a later
        // pass.
        if((entity = (Entity)EffectSpawner.entities.get(idx)).dying && !entity.dead)
        {
          entity.ticks++;
          if(entity.ticks >= 5)
          {
            entity.dead = true;
          }
        }
        else if(entity != null && !entity.dead)
        {
          // Entities with lockedMovement set are still ticked once the final phase begins.
          if(!entity.lockedMovement || finalPhase)
          {
            entity.update();
          }
          // The player's depth is one more than its y, so it sorts after any other entity at the
          // same y.
          if(entity == EffectSpawner.player)
          {
            entity.depth = entity.y + 1;
          }
          else
          {
            entity.depth = entity.y;
          }
        }
        else
        {
          // Dead entries are removed, and idx steps back so the entry that moves into this slot is
          // not skipped.
          EffectSpawner.entities.remove(idx);
          idx--;
        }
      }
      // render's merge loops depend on this y order.
      MathUtil.sortByY(EffectSpawner.entities);
      GameScreen.hudManager.refresh();
      Layers.update();
      effectsLayer.update();
      // The view target is centred on an entity or point by subtracting the canvas anchor. In the
      // final phase it follows playerSprite once subStage 4 is past step 1, the player during
      // subStage 3, and cameraX/cameraY otherwise.
      if(!cameraFollow)
      {
        Swipe.viewPos.set(0, 0);
      }
      else if(stage == 0)
      {
        Swipe.viewPos.follow(guideSprite.x - main.canvas.anchorX, guideSprite.y - main.canvas.anchorY);
      }
      else if(stage == 1)
      {
        if(finalPhase)
        {
          if(subStage > 4 || subStage == 4 && stepCounter > 1)
          {
            Swipe.viewPos.follow(playerSprite.x - main.canvas.anchorX, playerSprite.y - main.canvas.anchorY);
          }
          else if(subStage == 3)
          {
            Swipe.viewPos.follow(EffectSpawner.player.x - main.canvas.anchorX, EffectSpawner.player.y - main.canvas.anchorY);
          }
          else
          {
            Swipe.viewPos.follow(cameraX - main.canvas.anchorX, cameraY - main.canvas.anchorY);
          }
        }
        else
        {
          Swipe.viewPos.follow(cameraX - main.canvas.anchorX, cameraY - main.canvas.anchorY);
        }
      }
      Swipe.viewPos.clamp();
      GameScreen.mapScene.updateAnim();
      if(startButton != null)
      {
        startButton.visibleFlag = true;
      }
      if(EffectSpawner.player != null)
      {
        EffectSpawner.player.highlighted = true;
      }
      // Stage 0 script. Each tick, guideSprite first turns toward playerSprite through
      // Entity.follow.
      if(stage == 0)
      {
        menuOpen = false;
        Entity.follow(playerSprite, guideSprite);
        if(subStage == 0)
        {
          playerSprite.pendingTarget = null;
          // The first HUD label is shown only once, because stepCounter moves to 1 right away.
          if(stepCounter == 0)
          {
            GameScreen.hudManager.showLabel(Labels.hudMessages[0], startButton, true);
            stepCounter = 1;
          }
          if(stepCounter == 1)
          {
            // playerSprite walks toward its homeX until the HUD reports ready. The next label then
            // goes up and the walk target is set 20 px short of dragBar's home.
            playerSprite.moveToX(playerSprite.homeX, 15);
            if(GameScreen.hudManager.ready)
            {
              GameScreen.hudManager.showLabel(Labels.hudMessages[1], startButton, true);
              ((Entity)playerSprite).targetX = dragBar.homeX - 20;
              subStage = 1;
              stepCounter = 0;
            }
          }
        }
        else if(subStage == 1)
        {
          // Moves only while the HUD is ready. The line goes out at waitCounter 30, and from 40
          // on, as soon as the speech effect has cleared, the pause ends.
          if(GameScreen.hudManager.ready)
          {
            playerSprite.moveToTarget();
            Entity.follow(dragBar, playerSprite);
            if(stepCounter == 0)
            {
              waitCounter++;
              if(waitCounter == 30)
              {
                playerSprite.text = Labels.playerLines[3];
              }
              if(waitCounter >= 40 && playerSprite.effect == null)
              {
                waitCounter = 0;
                stepCounter = 1;
              }
            }
          }
          // These distance checks run whether or not the HUD is ready. The steps close in on
          // targetX at 5, 3 and 2 tiles away. At step 1 the HUD advances and dragBar is sent back
          // to its home.
          if(stepCounter == 1 && playerSprite.x > ((Entity)playerSprite).targetX - 5 * TileMap.tileSize)
          {
            GameScreen.hudManager.advance();
            Entity.follow(playerSprite, dragBar);
            ((Entity)dragBar).targetX = dragBar.homeX;
            stepCounter = 2;
          }
          if(stepCounter == 2 && playerSprite.x > ((Entity)playerSprite).targetX - 3 * TileMap.tileSize)
          {
            stepCounter = 3;
          }
          if(stepCounter == 3 && playerSprite.x > ((Entity)playerSprite).targetX - 2 * TileMap.tileSize)
          {
            stepCounter = 0;
            subStage = 2;
          }
        }
        else if(subStage == 2)
        {
          Entity.follow(dragBar, playerSprite);
          Entity.follow(playerSprite, dragBar);
          if(MathUtil.abs(playerSprite.x - ((Entity)playerSprite).targetX) > 10)
          {
            playerSprite.moveToTarget();
          }
          else
          {
            playerSprite.waitTicks = 0;
            playerSprite.pendingMove = true;
          }
          if(MathUtil.abs(dragBar.x - ((Entity)dragBar).targetX) > 5)
          {
            dragBar.moveToTarget();
          }
          else
          {
            dragBar.waitTicks = 0;
            dragBar.visibleFlag = true;
          }
          if(((Entity)playerSprite).cooldown == 0)
          {
            playerSprite.moveTo(dragBar, 0, 15, false);
            stepCounter++;
            if(stepCounter == 6)
            {
              stepCounter = 0;
              dragBar.visibleFlag = false;
              subStage = 3;
            }
          }
        }
        else if(subStage == 3)
        {
          ((Entity)dragBar).targetX = Swipe.viewPos.x + main.canvas.screenWidth;
          ((Entity)dragBar).speed = 8;
          dragBar.fleeing = true;
          if(MathUtil.abs(dragBar.x - ((Entity)dragBar).targetX) > 10)
          {
            dragBar.moveToTarget();
          }
          else
          {
            // Once dragBar is at the edge, it is handed to EffectSpawner.addEntity on every tick
            // while the counter runs. Ticks 20 and 40 give lines, and tick 100 switches to stage 1
            // behind the message screen.
            EffectSpawner.addEntity(dragBar);
            stepCounter++;
            if(stepCounter == 20)
            {
              Entity.follow(guideSprite, playerSprite);
              playerSprite.text = Labels.playerLines[0];
            }
            if(stepCounter == 40)
            {
              guideSprite.text = Labels.hudMessages[2];
              GameScreen.hudManager.showLabel(Labels.sfxTexts[0], startButton, true);
            }
            if(stepCounter == 100)
            {
              stepCounter = 0;
              stage = 1;
              subStage = 0;
              showingMessage = true;
              message = Labels.finalText;
            }
          }
        }
      }
      else if(stage == 1)
      {
        // Keeps the spawner's focus on the card that opposes the player, if one is set.
        if(hoverTarget != null)
        {
          EffectSpawner.setFocus(hoverTarget);
        }
        if(subStage == 0)
        {
          stepCounter++;
          // Tick 20 tears down the intro map, tick 30 waits until the map is no longer busy and then
          // builds level 1, and after tick 50 the intro of stage 1 starts.
          if(stepCounter == 20)
          {
            EffectSpawner.clearAll();
            GameScreen.hudManager.hide();
            TileMap.clearItemLayers();
            GameScreen.mapScene.handleKey(32, -1, (byte)0);
            Party.select(10, 0);
          }
          if(stepCounter == 30 && !GameScreen.mapScene.busy)
          {
            buildLevel(1);
            showingMessage = false;
          }
          else if(stepCounter == 30)
          {
            // Holding the counter at 29 means tick 30 is retried until the map is no longer busy.
            // The tick-20 teardown cannot run again, because the counter never goes back to 20.
            stepCounter--;
          }
          if(stepCounter > 50)
          {
            stepCounter = 0;
            subStage = 1;
            cameraX = startX;
            cameraY = startY;
            GameScreen.hudManager.showLabel(Labels.hudMessages[3], startButton, true);
          }
        }
        else if(subStage == 1)
        {
          if(stepCounter == 0 && GameScreen.hudManager.ready)
          {
            GameScreen.hudManager.showLabel(Labels.hudMessages[4], startButton, true);
            targetSprite.visible = true;
            partnerSprite.visible = true;
            for(int idx = 0; idx < cardButtons.length; idx++)
            {
              cardButtons[idx].visible = true;
            }
            ((Entity)targetSprite).targetX = 22 * TileMap.tileSize + TileMap.tileSize / 2;
            targetSprite.homeX = ((Entity)targetSprite).targetX;
            ((Entity)partnerSprite).targetX = 27 * TileMap.tileSize + TileMap.tileSize / 2;
            partnerSprite.homeX = ((Entity)partnerSprite).targetX;
            ((Entity)cardButtons[0]).targetX = 19 * TileMap.tileSize + TileMap.tileSize / 2;
            ((Entity)cardButtons[1]).targetX = 21 * TileMap.tileSize + TileMap.tileSize / 2;
            ((Entity)cardButtons[2]).targetX = 28 * TileMap.tileSize + TileMap.tileSize / 2;
            ((Entity)cardButtons[3]).targetX = 30 * TileMap.tileSize + TileMap.tileSize / 2;
            stepCounter = 1;
          }
          // Steps 1 to 5 alternate lines between targetSprite and partnerSprite. Each step waits
          // until the previous speaker's effect is null, and guideSprite and playerSprite switch
          // between anims 2 and 0 as they go.
          if(stepCounter > 0 && GameScreen.hudManager.ready)
          {
            cameraX = goalX;
            cameraY = goalY;
            targetSprite.moveToTarget();
            partnerSprite.moveToTarget();
            for(int idx = 0; idx < cardButtons.length; idx++)
            {
              cardButtons[idx].moveToTarget();
            }
            if(stepCounter == 1)
            {
              // Exact equality is needed, so this step waits until moveToTarget brings both
              // sprites right onto their targets.
              if(targetSprite.x == ((Entity)targetSprite).targetX && partnerSprite.x == ((Entity)partnerSprite).targetX)
              {
                targetSprite.text = Labels.enemyLines[0];
                guideSprite.setAnim(2);
                playerSprite.setAnim(2);
                stepCounter = 2;
              }
            }
            else if(stepCounter == 2)
            {
              if(targetSprite.effect == null)
              {
                partnerSprite.text = Labels.partnerLines[0];
                guideSprite.setAnim(0);
                playerSprite.setAnim(0);
                stepCounter = 3;
              }
            }
            else if(stepCounter == 3)
            {
              if(partnerSprite.effect == null)
              {
                targetSprite.text = Labels.enemyLines[1];
                guideSprite.setAnim(2);
                playerSprite.setAnim(2);
                stepCounter = 4;
              }
            }
            else if(stepCounter == 4)
            {
              if(targetSprite.effect == null)
              {
                partnerSprite.text = Labels.partnerLines[1];
                guideSprite.setAnim(0);
                playerSprite.setAnim(0);
                stepCounter = 5;
              }
            }
            else if(stepCounter == 5)
            {
              if(partnerSprite.effect == null)
              {
                GameScreen.hudManager.showLabel(Labels.hudMessages[5], startButton, true);
                guideSprite.setAnim(2);
                playerSprite.setAnim(0);
                stepCounter = 6;
                cameraX = homeX;
                cameraY = homeY;
              }
            }
            else if(stepCounter == 6)
            {
              // Step 6 waits for the HUD and then hands over to the updateAi dialogue loop.
              if(GameScreen.hudManager.ready)
              {
                cameraX = goalX;
                cameraY = goalY - 40;
                guideSprite.text = Labels.sfxTexts[1];
                subStage = 2;
                stepCounter = 0;
              }
            }
          }
        }
        else if(subStage == 2)
        {
          if(stepCounter >= 0)
          {
            updateAi();
            stepCounter++;
            // The dialogue runs for at least 80 ticks, and it ends only once guideSprite's effect
            // has cleared.
            if(guideSprite.effect == null && stepCounter >= 80)
            {
              cameraX = homeX;
              cameraY = homeY;
              GameScreen.hudManager.showLabel(Labels.hudMessages[6], startButton, true);
              stepCounter = 0;
              subStage = 3;
            }
          }
        }
        else if(subStage == 3)
        {
          updateAi();
          if(!finalPhase)
          {
            // The accept widget is shown only once a card is selected. While the menu is open, the
            // other two items replace it.
            if(selecting)
            {
              if(selectedIndex >= 0)
              {
                thirdWidget = menuItemA;
              }
              else
              {
                thirdWidget = null;
              }
              firstWidget = null;
              secondWidget = null;
            }
            if(menuOpen)
            {
              thirdWidget = null;
              firstWidget = menuItemB;
              secondWidget = menuItemC;
            }
            // The first ready tick starts selection on a random card in 0..3.
            if(stepCounter == 0 && GameScreen.hudManager.ready)
            {
              cameraX = goalX;
              cameraY = goalY;
              selecting = true;
              menuOpen = false;
              stepCounter = 1;
              selectedIndex = (byte)MathUtil.randomIndex(cardButtons.length);
              setCardLabel(selectedIndex, Labels.cardLabels[selectedIndex], 5);
            }
            if(stepCounter == 1)
            {
              // After handleAction case 0 clears selecting, this opens the menu as soon as the HUD
              // is ready.
              if(!selecting && !menuOpen && GameScreen.hudManager.ready)
              {
                cameraX = goalX;
                cameraY = goalY;
                menuOpen = true;
              }
              // Idle chatter: once nextEventTime has passed, a random other card gets a random
              // idle line. A draw that hits the selected card or the last speaker simply gives no
              // line on that tick.
              if(selecting && !menuOpen && cardButtons[selectedIndex].effect == null && GameScreen.currentTime - nextEventTime > 0L)
              {
                byte candidate = (byte)MathUtil.randomIndex(cardButtons.length);
                int lineIndex = MathUtil.randomIndex(Labels.idleLines.length);
                if(candidate != selectedIndex && lastRandomIndex != candidate)
                {
                  lastRandomIndex = candidate;
                  setCardLabel(candidate, Labels.idleLines[lineIndex], 0);
                }
              }
            }
            // Makes the selected card hop every 4 to 5 s.
            if(GameScreen.currentTime - nextShakeTime > 0L)
            {
              scheduleShake();
            }
          }
          else if(finalPhase)
          {
            // startDecay is called once, and only after the server's byteState matches the chosen
            // card's id.
            if(!hasMoved && MessageSender.byteState == cardButtons[selectedIndex].id)
            {
              EffectSpawner.player.startDecay();
              hasMoved = true;
            }
            ((Entity)EffectSpawner.player).speed = EffectSpawner.player.getSpeed();
            // For each choice, one of the other three cards is sent at the player and becomes
            // hoverTarget, while the remaining two are paired off. For example, with selectedIndex
            // 0, card 3 chases the player and cards 1 and 2 move on each other.
            if(selectedIndex == 0)
            {
              hoverTarget = cardButtons[3];
              cardButtons[1].moveTo(cardButtons[2], 30, 9, true);
              cardButtons[2].moveTo(cardButtons[1], 40, 9, true);
              cardButtons[3].moveTo(EffectSpawner.player, 60, 9, false);
            }
            else if(selectedIndex == 1)
            {
              cardButtons[0].moveTo(cardButtons[3], 30, 9, true);
              hoverTarget = cardButtons[2];
              cardButtons[2].moveTo(EffectSpawner.player, 40, 9, false);
              cardButtons[3].moveTo(cardButtons[0], 60, 9, true);
            }
            else if(selectedIndex == 2)
            {
              cardButtons[0].moveTo(cardButtons[3], 30, 9, true);
              cardButtons[1].moveTo(EffectSpawner.player, 40, 9, true);
              hoverTarget = cardButtons[1];
              cardButtons[3].moveTo(cardButtons[0], 60, 9, false);
            }
            else if(selectedIndex == 3)
            {
              cardButtons[0].moveTo(EffectSpawner.player, 30, 9, false);
              cardButtons[1].moveTo(cardButtons[2], 40, 9, true);
              cardButtons[2].moveTo(cardButtons[1], 60, 9, true);
              hoverTarget = cardButtons[0];
            }
            if(hoverTarget != null)
            {
              EffectSpawner.setFocus(hoverTarget);
            }
          }
          // When the opposing card's hp reaches 0 it is finished, and the script moves on to
          // subStage 4.
          if(hoverTarget != null)
          {
            if(hoverTarget.hp <= 0)
            {
              hoverTarget.finish();
              subStage = 4;
              stepCounter = 0;
            }
            else
            {
              EffectSpawner.focusTarget = hoverTarget;
            }
          }
        }
        else if(subStage == 4)
        {
          // Step 0 repeats on every tick until guideSprite's line produces an effect. Only then
          // does step 1 wait for that effect to clear.
          if(stepCounter == 0)
          {
            cameraX = goalX;
            cameraY = goalY - 40;
            Controls.blocked = false;
            targetSprite.waitTicks = 0;
            if(targetSprite.effect != null)
            {
              targetSprite.effect = null;
            }
            partnerSprite.waitTicks = 0;
            if(partnerSprite.effect != null)
            {
              partnerSprite.effect = null;
            }
            guideSprite.text = Labels.sfxTexts[2];
            if(guideSprite.effect != null)
            {
              stepCounter = 1;
            }
          }
          // The two sprites step 10 px apart from their homes, targetSprite to the left and
          // partnerSprite to the right.
          if(stepCounter == 1 && guideSprite.effect == null)
          {
            ((Entity)targetSprite).targetX = targetSprite.homeX - 10;
            ((Entity)partnerSprite).targetX = partnerSprite.homeX + 10;
            stepCounter = 2;
          }
          if(stepCounter == 2)
          {
            targetSprite.moveToTarget();
            partnerSprite.moveToTarget();
            Entity.follow(targetSprite, partnerSprite);
            Entity.follow(partnerSprite, targetSprite);
            // Once both are exactly in place, playerSprite speaks and aims 10 px right of
            // targetSprite. Step 3 begins when that line's effect exists.
            if(targetSprite.x == ((Entity)targetSprite).targetX && partnerSprite.x == ((Entity)partnerSprite).targetX)
            {
              playerSprite.text = Labels.playerLines[1];
              ((Entity)playerSprite).targetX = targetSprite.x + 10;
              if(playerSprite.effect != null)
              {
                stepCounter = 3;
              }
            }
          }
          if(stepCounter == 3)
          {
            // While the line shows, playerSprite walks. When it ends, the sprite moves down 1 px,
            // both others react and pursuit is switched on.
            if(playerSprite.effect == null)
            {
              playerSprite.y++;
              targetSprite.text = "?!?";
              partnerSprite.text = "?!?";
              playerSprite.pendingMove = true;
              playerSprite.lookAhead = true;
              stepCounter = 4;
            }
            else
            {
              playerSprite.moveToTarget();
            }
          }
          // From step 4 on, the two sprites keep shifting around their homes while playerSprite
          // goes after targetSprite, then partnerSprite. When both are defeated, the script moves
          // to subStage 5.
          if(stepCounter >= 4)
          {
            updateTargets();
            if(!targetSprite.defeated)
            {
              playerSprite.moveTo(targetSprite, 0, 400, true);
            }
            else if(!partnerSprite.defeated)
            {
              playerSprite.moveTo(partnerSprite, 0, 400, true);
            }
            else
            {
              playerSprite.y++;
              playerSprite.lookAhead = true;
              subStage = 5;
              stepCounter = 0;
            }
          }
        }
        else
        {
          if(subStage == 5)
          {
            // moveTo is called on every card not yet defeated, in index order, on every tick.
            for(int idx = 0; idx < cardButtons.length; idx++)
            {
              if(!cardButtons[idx].defeated)
              {
                playerSprite.moveTo(cardButtons[idx], 0, 200, true);
              }
            }
            if(cardButtons[0].defeated && cardButtons[1].defeated && cardButtons[2].defeated && cardButtons[3].defeated)
            {
              // Once all four cards are down, a defeated player ends the fight. Otherwise the
              // player is marked defeated after 100 ticks or when its hp reaches 0, and
              // playerSprite closes in on it.
              if(EffectSpawner.player.defeated)
              {
                playerSprite.resetPosition();
                playerSprite.text = Labels.playerLines[2];
                subStage = 6;
                stepCounter = 0;
              }
              else
              {
                stepCounter++;
                if(stepCounter > 100 || EffectSpawner.player.hp <= 0)
                {
                  EffectSpawner.player.defeated = true;
                }
                playerSprite.moveTo(EffectSpawner.player, 0, 500, true);
                if(GameScreen.currentTime - nextEventTime > 0L)
                {
                  playerSprite.text = Labels.playerLines[4];
                }
                // nextEventTime is pushed 3 to 5 s ahead on every tick of this branch.
                nextEventTime = GameScreen.currentTime + MathUtil.randomRange(3000, 5000);
              }
            }
          }
          else if(subStage == 6)
          {
            // Polls the server connection on every tick. The teardown runs when levelComplete is
            // set and playerSprite's last line has cleared: the message screen goes up, the
            // player's state and all entities are cleared, controls are reset and a toggle is
            // sent.
            stepCounter++;
            GameScreen.connectToServer();
            if(levelComplete && playerSprite.effect == null)
            {
              showingMessage = true;
              GameScreen.hudManager.hide();
              EffectSpawner.player.defeated = false;
              EffectSpawner.player.inventory.clear();
              ((Entity)EffectSpawner.player).speed = EffectSpawner.player.getSpeed();
              EffectSpawner.clearAll();
              Controls.reset();
              MessageSender.getInstance().sendToggleOn();
              // Clearing the flag keeps the teardown from running a second time.
              levelComplete = false;
            }
          }
        }
      }
      // The dialog is ticked only while the menu is open.
      if(menuOpen && dialog != null)
      {
        dialog.update();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Each of targetSprite and partnerSprite, while not defeated, gets a new target between 20 and
   * 32 px right of its homeX every 2 to 3 s. It walks there and then moves on the other sprite.
   * For example, a homeX of 360 gives a target in 380..392.
   */
  private void updateTargets()
  {
    if(!targetSprite.defeated)
    {
      if(GameScreen.currentTime - nextPartnerJitter > 0L)
      {
        ((Entity)targetSprite).targetX = targetSprite.homeX + MathUtil.randomBetween(20, 32);
        nextPartnerJitter = GameScreen.currentTime + MathUtil.randomRange(2000, 3000);
      }
      if(((Entity)targetSprite).targetX == targetSprite.x)
      {
        targetSprite.moveTo(partnerSprite, 0, 15, false);
      }
      else
      {
        targetSprite.moveToTarget();
      }
    }
    if(!partnerSprite.defeated)
    {
      if(GameScreen.currentTime - nextTargetJitter > 0L)
      {
        ((Entity)partnerSprite).targetX = partnerSprite.homeX + MathUtil.randomBetween(20, 32);
        nextTargetJitter = GameScreen.currentTime + MathUtil.randomRange(2000, 3000);
      }
      if(((Entity)partnerSprite).targetX == partnerSprite.x)
      {
        partnerSprite.moveTo(targetSprite, 15, 15, false);
      }
      else
      {
        partnerSprite.moveToTarget();
      }
    }
  }

  /**
   * Runs the jitter, turns partnerSprite toward targetSprite and advances the two-speaker loop.
   * Random lines alternate between the two, and each waits until its speaker's effect is null
   * before the other speaks.
   */
  private void updateAi()
  {
    updateTargets();
    Entity.face(partnerSprite, targetSprite);
    if(moveState == 0)
    {
      int lineIndex = MathUtil.randomIndex(Labels.dialogLines.length);
      partnerSprite.text = Labels.dialogLines[lineIndex];
      moveState = 1;
    }
    else if(moveState == 1)
    {
      if(partnerSprite.effect == null)
      {
        moveState = 2;
      }
    }
    else if(moveState == 2)
    {
      int lineIndex = MathUtil.randomIndex(Labels.dialogLines.length);
      targetSprite.text = Labels.dialogLines[lineIndex];
      moveState = 3;
    }
    else if(moveState == 3)
    {
      if(targetSprite.effect == null)
      {
        moveState = 0;
      }
    }
  }

  /**
   * While selecting, direction 2 moves the selection down and direction 0 moves it up, wrapping
   * within 0..3. For example, 0 goes to 3 and 3 goes to 0. The key is released so that one press
   * moves one step.
   */
  public void handleInput()
  {
    super.handleInput();
    boolean changed = false;
    if(selecting)
    {
      if(GameScreen.isDirectionHeld(2))
      {
        selectedIndex--;
        if(selectedIndex < 0)
        {
          selectedIndex = 3;
        }
        changed = true;
        GameScreen.releaseDirectionKey(2);
      }
      else if(GameScreen.isDirectionHeld(0))
      {
        selectedIndex++;
        if(selectedIndex > 3)
        {
          selectedIndex = 0;
        }
        changed = true;
        GameScreen.releaseDirectionKey(0);
      }
    }
    if(changed)
    {
      refreshCards();
    }
    // Once the final phase is on, input is passed to the player entity.
    if(EffectSpawner.player != null && finalPhase)
    {
      EffectSpawner.player.handleInput();
    }
  }

  /**
   * Clears the effect of every card so the old label disappears, makes the newly selected card hop
   * and shows its label.
   */
  private void refreshCards()
  {
    for(int idx = 0; idx < cardButtons.length; idx++)
    {
      if(cardButtons[idx].effect != null)
      {
        cardButtons[idx].effect = null;
      }
    }
    scheduleShake();
    setCardLabel(selectedIndex, Labels.cardLabels[selectedIndex], 5);
  }

  /**
   * Keeps the dialog shown and menuItemB hidden while the menu is open. While selecting, a touch
   * within 20 px of a card selects it. The touch is turned into world coordinates by adding the
   * view offset.
   */
  public void updateHover()
  {
    super.updateHover();
    if(dialog != null && menuOpen)
    {
      dialog.show();
      menuItemB.hide();
    }
    if(finalPhase)
    {
      effectsLayer.updateHover();
    }
    if(selecting && (GameScreen.touchPressed[0] || GameScreen.touchDragged[0]))
    {
      int worldX = GameScreen.touchX[0] + Swipe.viewPos.x;
      int worldY = GameScreen.touchY[0] + Swipe.viewPos.y;
      for(int idx = 0; idx < cardButtons.length; idx++)
      {
        // If more than one card is within reach, each one is selected in turn, so the highest
        // index wins.
        if(Entity.distance(worldX, worldY, cardButtons[idx].x, cardButtons[idx].y) <= 20 && selectedIndex != idx)
        {
          selectedIndex = (byte)idx;
          refreshCards();
        }
      }
    }
  }

  public void handleWheel(int amount)
  {
    // Wheel input scrolls the dialog only while it is open, and it always goes on to super as
    // well.
    if(dialog != null && dialog.isOpen())
    {
      dialog.scroll(amount);
    }
    super.handleWheel(amount);
  }

  /**
   * Makes the selected card hop 8, if any card is selected, and sets the next hop for 4 to 5 s
   * later.
   */
  private void scheduleShake()
  {
    if(selectedIndex >= 0)
    {
      cardButtons[selectedIndex].hop(8);
    }
    nextShakeTime = GameScreen.currentTime + MathUtil.randomRange(4000, 5000);
  }

  private void setCardLabel(int index, String text, int pose)
  {
    cardButtons[index].text = text;
    nextEventTime = GameScreen.currentTime + MathUtil.randomRange(3000, 5000);
    cardButtons[index].setPose(pose);
  }

  /**
   * Fills cards 0 and 3 from idPoolB and cards 1 and 2 from idPoolA, redrawing the second card of
   * each pair until it differs from the first. Each pool holds three different values, so a match
   * within 1000 tries is almost certain; if none comes, the last draw is kept. For example, ids[0]
   * = 46 leaves 2 or 55 for ids[3].
   */
  public static short[] pickIds()
  {
    short[] ids;
    (ids = new short[4])[0] = idPoolB[MathUtil.randomIndex(idPoolB.length)];
    for(int attempt = 0; attempt < 1000; attempt++)
    {
      int pick = MathUtil.randomIndex(idPoolB.length);
      ids[3] = idPoolB[pick];
      if(ids[3] != ids[0])
      {
        break;
      }
    }
    ids[1] = idPoolA[MathUtil.randomIndex(idPoolA.length)];
    for(int attempt = 0; attempt < 1000; attempt++)
    {
      int pick = MathUtil.randomIndex(idPoolA.length);
      ids[2] = idPoolA[pick];
      if(ids[2] != ids[1])
      {
        break;
      }
    }
    return ids;
  }

  /**
   * Sets the default values of the static state and builds the shared effectsLayer, sentinelB and
   * both id pools.
   */
  public static void cinitclone()
  {
    cameraFollow = false;
    selecting = false;
    showingMessage = false;
    menuOpen = false;
    finalPhase = false;
    levelComplete = false;
    waitCounter = 0;
    effectsLayer = new Controls();
    sentinelB = new ItemData();
    idPoolA = new short[]{1, 45, 54};
    idPoolB = new short[]{2, 46, 55};
  }

  /**
   * Nulls every static reference. cinitclone must run again before pickIds, render or update can
   * use the pools, sentinelB or effectsLayer.
   */
  public static void clears()
  {
    startButton = null;
    playerSprite = null;
    guideSprite = null;
    targetSprite = null;
    partnerSprite = null;
    cardButtons = null;
    dragBar = null;
    cameraFollow = false;
    selecting = false;
    showingMessage = false;
    menuOpen = false;
    finalPhase = false;
    levelComplete = false;
    waitCounter = 0;
    effectsLayer = null;
    dialog = null;
    scanTarget = null;
    sentinelB = null;
    idPoolA = null;
    idPoolB = null;
  }
}
