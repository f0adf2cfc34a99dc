/*
 * Runs the game world screen: it keeps the shared list of world objects, the player, the selected
 * object and the camera, and drives them once per frame. Each update admits queued characters once
 * the map is loaded, advances or removes objects, sorts them, flags overlapping name labels, moves
 * the camera and steps battle effects, items and image-cache pruning. Each draw paints the map and
 * objects in layered passes, with three passes interleaving objects and item layer 4 by Y, and
 * finally the HUD. Soft-key actions arrive in onRelease and become server messages or screen
 * changes. Static helpers create battle actors, effects and floating text and find objects. All of
 * this state is static and is built by cinitclone when the class loads; clears sets it back to
 * null.
 */
package game2;

import game2.main.Display;

public final class Effects extends GameScreen2
{
    /**
     * Scratch reference for the object currently being considered by the three merge passes in
     * draw.
     */
    private static Mob target;
    /**
     * The object the player has targeted. It is changed through setSelectedObject, which also
     * drives the gauge and auto-attack.
     */
    public static Mob selectedObject;
    public static Config player;
    /**
     * When true, update makes the camera follow the player. When false, update pins the camera to
     * cameraX and cameraY.
     */
    public static boolean centerOnPlayer;
    public static boolean initialized;
    public static int cameraX;
    public static int cameraY;
    public static int cameraMode;
    public static ObjectList worldObjects;
    /**
     * Trade or talk partner stored by openTradeDialog; action 14 consumes it and clears it.
     */
    public Mob pendingTarget;
    /**
     * Merge cursors into worldObjects and item layer 4. They are reset at the start of each draw
     * pass.
     */
    private int objectIndex;
    private int listIndex;
    /**
     * Sentinel used once every world object has been walked: draw sets its posY to 10000, so any
     * remaining item above that depth gets consumed.
     */
    private Mob cursorObject = new Mob();
    private static ItemData currentEffect;
    /**
     * Sentinel item with posY 10000, used once item layer 4 is exhausted, so that the remaining
     * objects compare as lying before it.
     */
    private static ItemData defaultEffect;
    /**
     * Random per-frame offset applied before the camera translation in draw, while the map tag is
     * positive.
     */
    private static int shakeX;
    private static int shakeY;
    public static BattleScreen2 hud;
    public Button menuCloseButton;
    public Button menuInventoryButton;
    public Button menuPartyButton;
    public Button menuSkillsButton;
    public Button menuMapButton;
    public Button menuQuestButton;
    public Button menuChatButton;
    public Button menuHelpButton;
    public Button menuMailButton;
    public Button menuSettingsButton;
    /**
     * Amounts offered by action 9 and sent by action 5. Entries are picked by index, so their
     * order is the order of the buttons.
     */
    private short[] levelThresholds = { 100, 1000, 30000 };
    /**
     * Counts down one per update; when it reaches zero, ActionLock is released.
     */
    public static int cooldownTicks;
    private static int tickCounter;
    /**
     * tickCounter counts frames up to tickLimit, a random value from 100 to 150; when the limit is
     * passed, animFrame is rerolled.
     */
    private static int tickLimit;
    public static int animFrame;
    /**
     * Sound id that update plays while it is not -1.
     */
    public static int pendingEffectId;
    /** Frames left before centerOnPlayer is set again; GameCanvas.update counts it down. */
    public static int pendingTicks;

    static {
        Static.regClass(57);
        // Builds the world list, HUD and sentinel item; draw and update dereference them, so they
        // must exist before either runs.
        cinitclone();
    }

    public Effects()
    {
        // The second number passed to each Button is the action code later handled in onRelease,
        // e.g. the inventory field's button posts 4 (disconnect).
        int[] offsets = new int[] {
            19,
            27,
            24,
            27,
            7,
            21
        };
        // The menu button is the world's left soft key widget: it opens the game menu (MenuLayer).
        this.firstWidget = this.menuCloseButton = new Button(Ids.menu, 1, this);
        this.menuPartyButton = new Button(Ids.retry, 3, this);
        this.menuInventoryButton = new Button(Ids.exit, 4, this);
        this.menuSkillsButton = new Button(Ids.duel, 9, this);
        this.menuMapButton = new Button(Ids.inviteClan, 6, this);
        this.menuChatButton = new Button(Ids.addFriend, 7, this);
        this.menuHelpButton = new Button(Ids.shop, 8, this);
        this.menuQuestButton = new Button(Ids.applyClan, 10, this);
        this.menuMailButton = new Button(Ids.info, 12, this);
        this.menuSettingsButton = new Button(Ids.messages, 13, this);
    }

    /**
     * Lazily creates the single screen and stores it on GameCanvas.world, so later calls return
     * the same object.
     */
    public static Effects getInstance()
    {
        // If clears has run, a fresh screen is still created here, but its static state stays null
        // until cinitclone runs again.
        if (GameCanvas.world == null)
        {
            GameCanvas.world = new Effects();
        }

        return GameCanvas.world;
    }

    private void syncActivePanel()
    {
        // Without pointer events the HP bar becomes the spare widget, presumably so it can be
        // reached by keys; with touch input the slot is left as onEnter cleared it.
        if (!GameCanvas.hasPointerEvents)
        {
            spareWidget = BattleScreen2.hpBar;
        }
    }

    /**
     * Clears the three extra widget slots before the superclass enters, then restores the spare
     * slot for key-only devices.
     */
    public final void onEnter()
    {
        ((Hud)this).spareWidget = null;
        ((Hud) this).secondWidget = null;
        thirdWidget = null;
        super.onEnter();
        ActionHelper.reset();
        this.syncActivePanel();
        centerOnPlayer = true;
        GameCanvas.clearOverlayIfClosed();
        setSelectedObject(null);
        // Jumps the camera straight to the player-centred position; setPosition places it
        // directly, while the per-frame follow call in update is used afterwards.
        GameScreen2.camera.setPosition(player.posX - Display.centerX, player.posY - Display.centerY);
        // Accounts at level 5 or higher that are in login mode 0 are shown the
        // unregistered-account message each time the world is entered.
        if (player != null && player.level >= 5 && GameMenu.loginMode == 0)
        {
            GameCanvas.playerController.showMessage(Ids.unregisteredAccount, player, false);
        }
    }

    /**
     * Every action code falls through to the superclass after its own handling, so base widget
     * behaviour still runs.
     */
    public final void onRelease(int action, int index) {
        switch (action) {
            case 1: {
                MenuLayer.getMenu().onEnter();
                break;
            }
            case 2: {
                GameScreen2.menuScreen.onEnter();
                break;
            }
            // Returns to the login menu and, if a user name is already filled in, logs in again at
            // once with the stored name and password.
            case 3: {
                GameCanvas.gameMenu.onEnter();
                if (GameCanvas.gameMenu.userField.getText().length() > 0) {
                    GameCanvas.gameMenu.attemptLogin(false, GameCanvas.gameMenu.userField.getText(), GameCanvas.gameMenu.passField.getText());
                }
                break;
            }
            // Stops the player's attack before disconnecting, then shows the login menu.
            case 4: {
                if (player != null) {
                    player.resetAttack();
                }
                ServerConnection.getInstance().disconnect();
                GameCanvas.gameMenu.onEnter();
                break;
            }
            // Sent by the amount buttons built in case 9. The index selects the amount; with
            // levelThresholds {100, 1000, 30000}, index 1 sends 1000.
            case 5: {
                if (Effects.selectedObject != null) {
                    MessageSender.getInstance().sendCodeAndValue(Effects.selectedObject.mobId, (int) this.levelThresholds[index]);
                }
                break;
            }
            case 6: {
                if (Effects.selectedObject != null) {
                    MessageSender.getInstance().sendCommand((byte) 0, "", Effects.selectedObject.mobId, (byte) 0);
                }
                break;
            }
            case 7: {
                if (Effects.selectedObject != null) {
                    MessageSender.getInstance().sendNumber(Effects.selectedObject.mobId);
                    // Marks the object as a friend locally straight away, without waiting for a
                    // reply.
                    Effects.selectedObject.friend = true;
                }
                break;
            }
            case 8: {
                if (Effects.selectedObject != null) {
                    MessageSender.getInstance().sendId(Effects.selectedObject.mobId);
                    GameCanvas.clearOverlayIfClosed();
                    GameCanvas.showText(Ids.pleaseWait);
                }
                break;
            }
            case 9: {
                // Offer only the amounts the player can currently afford
                ObjectList amounts = new ObjectList((byte) 0);
                // With intelligenceStat 1500, only 100 and 1000 pass, so two buttons are offered.
                // With less than 100, none pass and the not-enough message appears.
                int count = this.levelThresholds.length;

                for (int i = 0; i < count; ++i) {
                    if (Config.intelligenceStat >= this.levelThresholds[i]) {
                        Button amountButton;
                        (amountButton = new Button(String.valueOf(this.levelThresholds[i]), 5, i, this)).setImage(Hud.scrollSprite, 1, 0, 1, 0, 0, true);
                        amounts.addElement(amountButton);
                    }
                }

                if (amounts.size() > 0) {
                    GameCanvas.overlayLayer.show(amounts, Ids.duel);
                } else {
                    GameCanvas.playerController.showMessage(Ids.notEnoughMoneyDuel, player, false);
                }
                break;
            }
            case 10: {
                if (Effects.selectedObject != null && Effects.selectedObject.entry != null) {
                    MessageSender.getInstance().sendCommand((byte) 26, "", Effects.selectedObject.entry.accountId, (byte) 0);
                }
                break;
            }
            case 11: {
                if (Effects.selectedObject != null) {
                    MessageSender.getInstance().sendEventAction((byte) 23, Effects.selectedObject.entry.accountId);
                }
                break;
            }
            case 12: {
                if (Effects.selectedObject != null) {
                    MessageSender.getInstance().sendEventAction((byte) 23, Effects.selectedObject.mobId);
                }
                break;
            }
            case 13: {
                if (Effects.selectedObject != null) {
                    openChatWindow(Effects.selectedObject.mobId, Effects.selectedObject.displayName);
                }
                break;
            }
            // Confirmation from openTradeDialog. The interaction starts only when the partner is
            // within Summon.interactRange and neither side is busy.
            case 14: {
                GameCanvas.clearOverlayIfClosed();
                if (this.pendingTarget != null) {
                    if (Mob.distance(this.pendingTarget.posX, this.pendingTarget.posY, Effects.player.posX, Effects.player.posY) < Summon.interactRange && !this.pendingTarget.isBusy() && !Effects.player.isBusy()) {
                        new StringBuffer(String.valueOf(Summon.getTemplate(this.pendingTarget.templateId).talkTime)).append(">>>time giaotiep:").append(this.thirdWidget);
                        // The duration comes from the template's talkTime: talkTime 3 gives
                        // 3*100+20 = 320.
                        Effects.player.setHealer(true, Summon.getTemplate(this.pendingTarget.templateId).talkTime * 100 + 20, this.pendingTarget);
                        this.pendingTarget.setAnim((byte) 0);
                    }

                    // The partner is dropped whether or not the interaction started, so a second
                    // confirmation does nothing.
                    this.pendingTarget = null;
                }
                break;
            }
        }

        super.onRelease(action, index);
    }

    /**
     * Shows a one-button dialog whose agree button posts action 14 and remembers the partner for
     * that action.
     */
    public final void openTradeDialog(Mob partner, String firstName, String secondName) {
        ObjectList buttons;
        (buttons = new ObjectList()).addElement(new Button(Ids.agree, 14, this));
        GameCanvas.showDialog(new StringBuffer(String.valueOf(Ids.duel)).append(" ").append(firstName).append(" ").append(Ids.with).append(" ").append(secondName).append(" ").append(Ids.emptyText).append("").toString(), buttons, true, false);
        this.pendingTarget = partner;
    }

    /**
     * Paints every active item of one TileMap item layer in list order. Inactive items are skipped
     * but stay in the list.
     */
    private static void drawEffectLayer(Canvas2 canvas, int layer)
    {
        int i = 0;

        while (true)
        {
            if (i < TileMap.itemLayers[layer].size())
            {
                currentEffect = (ItemData)TileMap.itemLayers[layer].elementAt(i);
                if (!currentEffect.isActive())
                {
                    ++i;
                    continue;
                }

                ((ItemData)currentEffect).paint(canvas);
                ++i;
                continue;
            }

            return;
        }
    }

    /**
     * With hideOthers on, only objects marked alwaysShown and those using Dialog.npcTemplate are
     * drawn. Otherwise everything is drawn.
     */
    private static boolean isDrawable(Mob mob)
    {
        if (mob.alwaysShown)
        {
            return true;
        }
        else if (player != null && player.hideOthers && mob.templateId != Dialog.npcTemplate)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Layer order, from bottom to top: background, entity layer 1, low-layer objects, item layers
     * 0 to 2, tiles, item layer 3, portals, the other objects, entity layer 0, text, effects,
     * bubbles, popups, item layer 5, then the HUD.
     */
    public final void draw(Canvas2 canvas)
    {
        try
        {
            // Clears the whole display to a solid background colour before anything is translated.
            canvas.setColor(-15463396);
            canvas.fillRect(0, 0, Display.width, Display.height);
            shakeX = 0;
            shakeY = 0;
            // While the map tag is above 100 the shake is vertical only. At 101 it is set to 0 and
            // then decremented, which ends the shake this frame. At 100 and below, X also jitters.
            if (GameCanvas.tileMap.tag > 0)
            {
                if (GameCanvas.tileMap.tag > 100)
                {
                    shakeY = MathUtils.nextNonZero(3);
                    if (GameCanvas.tileMap.tag == 101)
                    {
                        GameCanvas.tileMap.tag = 0;
                    }
                }
                else
                {
                    shakeY = MathUtils.nextNonZero(3);
                    shakeX = MathUtils.randomSigned(0, 2);
                }

                GameCanvas.tileMap.tag--;
            }

            // Shake is applied first and the camera offset second, so everything drawn after this
            // is in world coordinates plus jitter.
            canvas.translate(shakeX, shakeY);
            canvas.translate(-GameScreen2.camera.x, -GameScreen2.camera.y);
            if (!GameCanvas.tileMap.isSpecialMap())
            {
                Hud2.paintBackground(canvas);
            }

            Layers.entities.draw(canvas, (byte) 1);

            // First pass: objects flagged for the low layer, merged by depth with the item layer
            try
            {
                // The merge compares each object's Y with the item's Y plus one tile. For example,
                // with tileSize 24, an item at Y 150 goes before an object at Y 200 (200 >= 174)
                // but after one at Y 160.
                this.objectIndex = this.listIndex = 0;
                this.cursorObject.posY = 10000;
                defaultEffect.posY = 10000;

                while (this.objectIndex < worldObjects.size() || this.listIndex < TileMap.itemLayers[4].size())
                {
                    target = this.cursorObject;
                    currentEffect = defaultEffect;
                    if (this.objectIndex < worldObjects.size())
                    {
                        target = (Mob)worldObjects.elementAt(this.objectIndex);
                    }

                    if (this.listIndex < TileMap.itemLayers[4].size())
                    {
                        currentEffect = (ItemData)TileMap.itemLayers[4].elementAt(this.listIndex);
                    }

                    // This pass only advances past items; item painting happens in the second
                    // pass.
                    if (currentEffect != null && target.posY >= ((ItemData)currentEffect).posY + TileMap.tileSize)
                    {
                        currentEffect.isActive();
                        ++this.listIndex;
                        continue;
                    }

                    // Only objects flagged lowLayer are painted here, beneath the tiles, each with
                    // its shadow, body and attached effects.
                    if (target.lowLayer && isDrawable(target))
                    {
                        target.paintShadow(canvas);
                        target.draw(canvas);
                        target.paintEffects(canvas);
                    }

                    ++this.objectIndex;
                    // This branch is taken only if an item entry is null; it is skipped so the
                    // merge cannot stall on it.
                    if (currentEffect == null)
                    {
                        ++this.listIndex;
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            drawEffectLayer(canvas, 0);
            drawEffectLayer(canvas, 1);
            drawEffectLayer(canvas, 2);
            // The tile map sits between item layers 2 and 3, so layers 0 to 2 appear under tiles
            // and layer 3 over them.
            GameCanvas.tileMap.drawTiles(canvas);
            drawEffectLayer(canvas, 3);
            Layers.background.draw(canvas);
            GameCanvas.tileMap.drawPortals(canvas);
            if (BattleScreen2.backgroundLayer != null)
            {
                BattleScreen2.backgroundLayer.paint(canvas);
            }

            // Second pass: remaining objects, painting active items between them by depth
            try
            {
                // Same merge as the first pass, but here active items of layer 4 are painted at
                // their depth between the objects that are not lowLayer.
                this.objectIndex = this.listIndex = 0;
                this.cursorObject.posY = 10000;
                defaultEffect.posY = 10000;

                while (this.objectIndex < worldObjects.size() || this.listIndex < TileMap.itemLayers[4].size())
                {
                    target = this.cursorObject;
                    currentEffect = defaultEffect;
                    if (this.objectIndex < worldObjects.size())
                    {
                        target = (Mob)worldObjects.elementAt(this.objectIndex);
                    }

                    if (this.listIndex < TileMap.itemLayers[4].size())
                    {
                        currentEffect = (ItemData)TileMap.itemLayers[4].elementAt(this.listIndex);
                    }

                    if (currentEffect != null && target.posY >= ((ItemData)currentEffect).posY + TileMap.tileSize)
                    {
                        if (currentEffect.isActive())
                        {
                            ((ItemData) currentEffect).paint(canvas);
                        }

                        ++this.listIndex;
                        continue;
                    }

                    if (!target.lowLayer && isDrawable(target))
                    {
                        target.paintShadow(canvas);
                        target.draw(canvas);
                        target.paintEffects(canvas);
                    }

                    ++this.objectIndex;
                    if (currentEffect == null)
                    {
                        ++this.listIndex;
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            Layers.entities.draw(canvas, (byte) 0);
            Layers.foreground.draw(canvas);
            Layers.textLayer.draw(canvas);
            Equipment.paint(canvas);

            for (int i = 0; i < ActionPacket.effectList.size(); ++i)
            {
                ((ActionPacket)ActionPacket.effectList.elementAt(i)).render(canvas);
            }

            // Only the head of the secondary list is drawn, and it is held back while the summon
            // found by findMob(6, 7) is busy.
            if (ActionPacket.secondaryEffectList.size() > 0)
            {
                Mob summon = (Summon) Mob.findMob(6, (byte) 7);
                boolean show = true;
                if (summon != null && summon.isBusy())
                {
                    show = false;
                }

                if (show)
                {
                    ((ActionPacket)ActionPacket.secondaryEffectList.elementAt(0)).render(canvas);
                }
            }

            Layers.actorLayer.draw(canvas);

            // Third pass: speech and status bubbles above all objects
            try
            {
                // The merge repeats only to keep the same order; bubbles are painted after all
                // bodies and effects, so they are never covered by another object.
                this.objectIndex = this.listIndex = 0;
                this.cursorObject.posY = 10000;
                defaultEffect.posY = 10000;

                while (this.objectIndex < worldObjects.size() || this.listIndex < TileMap.itemLayers[4].size())
                {
                    target = this.cursorObject;
                    currentEffect = defaultEffect;
                    if (this.objectIndex < worldObjects.size())
                    {
                        target = (Mob)worldObjects.elementAt(this.objectIndex);
                    }

                    if (this.listIndex < TileMap.itemLayers[4].size())
                    {
                        currentEffect = (ItemData)TileMap.itemLayers[4].elementAt(this.listIndex);
                    }

                    if (currentEffect != null && target.posY >= ((ItemData)currentEffect).posY + TileMap.tileSize)
                    {
                        ++this.listIndex;
                        continue;
                    }

                    if (isDrawable(target))
                    {
                        if (target.speechBubble != null && target.speechBubble.textArea != null)
                        {
                            target.speechBubble.paint(canvas);
                        }

                        if (target.statusBubble != null && target.statusBubble.textArea != null)
                        {
                            target.statusBubble.paint(canvas);
                        }
                    }

                    ++this.objectIndex;
                    if (currentEffect == null)
                    {
                        ++this.listIndex;
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            // Popups, summons, item layer 5, the HUD foreground and the widgets come last, on top
            // of the world.
            GameCanvas.tileMap.drawPopups(canvas, 1);
            Summon.paintAll(canvas);
            drawEffectLayer(canvas, 5);
            Hud2.paintForeground(canvas);
            super.draw(canvas);
            hud.draw(canvas);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public final void update()
    {
        try
        {
            // Decrements only while positive, so the lock is released exactly once, on the frame
            // the count reaches zero.
            if (cooldownTicks > 0 && --cooldownTicks == 0)
            {
                ActionLock.locked = false;
            }

            // Nothing in the world advances while the map still needs loading; clearWorld sets
            // this flag.
            if (!GameCanvas.tileMap.needsLoad)
            {
                // Characters the server sent whole (GameCanvas.queueEvent) join the world here,
                // once its map is loaded; one the world already holds is not added again.
                while (GameCanvas.eventQueue.size() > 0)
                {
                    Mob queued = ((EntityEvent) GameCanvas.eventQueue.first()).mob;
                    // The head is removed before the lookup, so a duplicate is dropped rather than
                    // kept in the queue.
                    GameCanvas.eventQueue.removeAt(0);
                    if (Mob.findMob(queued.mobId, queued.mobType) == null)
                    {
                        addObject(queued);
                    }
                }

                for (int i = 0; i < worldObjects.size(); ++i)
                {
                    Mob mob;
                    // A dying object stays in the list for five updates and is then flagged
                    // removed. On the next update the final branch deletes it.
                    if ((mob = (Mob)worldObjects.elementAt(i)) != null && mob.dying && !mob.removed)
                    {
                        mob.dyingTicks++;
                        if (mob.dyingTicks >= 5)
                        {
                            mob.removed = true;
                        }
                    }
                    else if (mob != null && !mob.removed)
                    {
                        mob.update();
                        mob.updateSortKey();
                    }
                    else
                    {
                        // Null or removed entries are deleted here, and the index steps back
                        // because the later elements shift down one place.
                        worldObjects.removeElement(mob);
                        --i;
                    }
                }

                // The sort runs after the sort keys are refreshed above, and draw's depth merges
                // walk the list in this order.
                MathUtils.sort(worldObjects);
                // Every 20 frames, flag players whose name labels overlap
                if (GameCanvas.frameCounter % 20 == 0)
                {
                    for (int i = 0; i < worldObjects.size(); ++i)
                    {
                        ((Mob)worldObjects.elementAt(i)).nameOverlaps = false;
                    }

                    for (int i = 0; i < worldObjects.size(); ++i)
                    {
                        Mob first;
                        // Only types 0 and 2 that are not highlighted take part. Each pair is
                        // tested once, with j starting after i.
                        if ((first = (Mob)worldObjects.elementAt(i)) != null && !first.highlighted && (first.mobType == 0 || first.mobType == 2))
                        {
                            for (int j = i + 1; j < worldObjects.size(); ++j)
                            {
                                Mob second;
                                if ((second = (Mob)worldObjects.elementAt(j)) != null && !second.highlighted && (second.mobType == 0 || second.mobType == 2))
                                {
                                    int firstWidth = Hud.getFont(0, 2).stringWidth(first.displayName) + (first.entry != null ? Hud.getFont(0, 2).stringWidth(first.entry.name) : 0);
                                    int secondWidth = Hud.getFont(0, 2).stringWidth(second.displayName) + (second.entry != null ? Hud.getFont(0, 2).stringWidth(second.entry.name) : 0);
                                    // The test uses the wider label, counting the display name
                                    // plus the entry name. Example: widths 40+20=60 and 50 give
                                    // 60, so players 55 pixels apart and within lineHeight+5
                                    // vertically are both flagged.
                                    int maxWidth = secondWidth > firstWidth ? secondWidth : firstWidth;
                                    if (MathUtils.abs(first.posX - second.posX) < maxWidth && MathUtils.abs(first.posY - second.posY) <= GameCanvas.lineHeight + 5)
                                    {
                                        // Objects marked alwaysShown are never flagged, even when
                                        // they overlap.
                                        if (!first.alwaysShown)
                                        {
                                            first.nameOverlaps = true;
                                        }

                                        if (!second.alwaysShown)
                                        {
                                            second.nameOverlaps = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (centerOnPlayer)
                {
                    GameScreen2.camera.follow(player.posX - Display.centerX, player.posY - Display.centerY);
                }
                else
                {
                    GameScreen2.camera.setPosition(cameraX, cameraY);
                }

                GameScreen2.camera.update();
                GameCanvas.tileMap.update();
                GameCanvas.playerController.update();
                Layers.update();
                // A selected type-1 object is marked as hit every frame. Selection is dropped once
                // the object blocks actions.
                if (selectedObject != null)
                {
                    if (selectedObject.mobType == 1)
                    {
                        selectedObject.markHit();
                    }

                    if (selectedObject.isBlockedAction())
                    {
                        setSelectedObject(null);
                    }
                }
                else
                {
                    // With nothing selected, a nearby target found by the player is selected
                    // automatically each frame.
                    setSelectedObject(player.findNearbyTarget(2, (byte) -1));
                }

                hud.update();

                // Finished effects are removed in place, and the index steps back to stay on the
                // next element.
                for (int i = 0; i < ActionPacket.effectList.size(); ++i)
                {
                    ActionPacket effect;
                    (effect = (ActionPacket)ActionPacket.effectList.elementAt(i)).update();
                    if (effect.finished)
                    {
                        ActionPacket.effectList.removeElement(effect);
                        --i;
                    }
                }

                if (ActionPacket.secondaryEffectList.size() > 0)
                {
                    Mob summon = (Summon) Mob.findMob(6, (byte) 7);
                    boolean show = true;
                    // Here the summon holds the head effect only while it is busy and inside the
                    // view; draw checks only whether it is busy.
                    if (summon != null && isInView(summon.posX - summon.width / 2, summon.posY - summon.height, summon.width, summon.height) && summon.isBusy())
                    {
                        show = false;
                    }

                    if (show)
                    {
                        ActionPacket effect;
                        (effect = (ActionPacket)ActionPacket.secondaryEffectList.elementAt(0)).update();
                        if (effect.finished)
                        {
                            ActionPacket.secondaryEffectList.removeElement(effect);
                        }
                    }
                }

                Config.openDefaultMenu();
                // When controls cannot be shown, all three extra widget slots are cleared each
                // frame.
                if (BattleScreen2.canShowControls())
                {
                    this.syncActivePanel();
                }
                else
                {
                    ((Hud)this).spareWidget = null;
                    ((Hud) this).secondWidget = null;
                    thirdWidget = null;
                }

                Equipment.update();

                // Every active item in every item layer is advanced, including layers that draw
                // paints elsewhere.
                for (int i = 0; i < TileMap.itemLayers.length; ++i)
                {
                    for (int j = 0; j < TileMap.itemLayers[i].size(); ++j)
                    {
                        currentEffect = (ItemData)TileMap.itemLayers[i].elementAt(j);
                        if (currentEffect.isActive())
                        {
                            currentEffect.update();
                        }
                    }
                }

                MapObject.updateAll();
                // Release one group of cached images every 1000 frames
                int phase;
                // Within each 4000-frame cycle, frame 1000 prunes group 2, frame 2000 group 3,
                // frame 3000 group 4 and frame 3999 group 1.
                if ((phase = GameCanvas.frameCounter % 4000) == 3999)
                {
                    loadResourceSet(1);
                }
                else if (phase == 1000)
                {
                    loadResourceSet(2);
                }
                else if (phase == 2000)
                {
                    loadResourceSet(3);
                }
                else if (phase == 3000)
                {
                    loadResourceSet(4);
                }

                if (pendingEffectId != -1)
                {
                    SoundManager.play(pendingEffectId);
                }

                GameCanvas.tileMap.updatePopups();

                // After a random 100 to 150 frames, the counter restarts and animFrame is rerolled
                // to 1 or 2.
                if (++tickCounter > tickLimit)
                {
                    tickCounter = 0;
                    tickLimit = MathUtils.randomRange(100, 150);
                    MathUtils.randomRange(1, 2);
                    animFrame = MathUtils.randomRange(1, 2);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The player and the skill keys resume only when no menu is visible and the chat field of the
     * HUD exists but is not active.
     */
    public final void activate()
    {
        super.activate();
        if (player != null && !MenuLayer.visible && hud.hudPanel != null && !hud.hudPanel.isActive())
        {
            player.handleInput();
            BattleScreen2.handleSkillKeys();
        }

        hud.activate();
    }

    public final void updateWidgets()
    {
        super.updateWidgets();
        hud.updateWidgets();
    }

    /**
     * While the chat field of the HUD is active it takes the key first. The superclass gets it in every case.
     */
    public final void onTick(int event)
    {
        if (hud.hudPanel != null && hud.hudPanel.isActive())
        {
            hud.hudPanel.handleKey(event);
        }

        super.onTick(event);
    }

    /**
     * Null is ignored. A new object is also asked to refresh its flag menu when it joins.
     */
    public static void addObject(Mob mob)
    {
        if (mob != null)
        {
            worldObjects.addElement(mob);
            mob.updateFlagMenu();
        }
    }

    public static void removeObject(Mob mob)
    {
        worldObjects.removeElement(mob);
    }

    /**
     * Stops world updates until a map is loaded, then empties everything tied to the map. Only the
     * player, if present, is kept in worldObjects.
     */
    public static void clearWorld()
    {
        GameCanvas.clearOverlayIfClosed();
        GameCanvas.tileMap.needsLoad = true;
        Equipment.clear();
        GameCanvas.playerController.clear();
        Layers.reset();

        // Type-2 objects are removed first; the second loop then removes everything except the
        // player.
        for (int i = 0; i < worldObjects.size(); ++i)
        {
            Mob mob;
            if ((mob = (Mob)worldObjects.elementAt(i)).mobType == 2)
            {
                worldObjects.removeElement(mob);
                --i;
            }
        }

        for (int i = 0; i < worldObjects.size(); ++i)
        {
            Mob mob;
            if ((mob = (Mob)worldObjects.elementAt(i)) != player)
            {
                worldObjects.removeElement(mob);
                --i;
            }
        }

        if (player != null)
        {
            if (player.pet != null)
            {
                player.pet.destroy();
            }

            // The player loses attached effects and highlighting but keeps its place in the list.
            player.effects.removeAllElements();
            player.highlighted = false;
        }

        setSelectedObject(null);
        GaugeBar.instances.removeAllElements();
        GameCanvas.tileMap.popups.removeAllElements();
        GameCanvas.overlayLayer.active = false;
    }

    /**
     * Goes further than clearWorld: the player is removed from the list and set to null, and buffs
     * and potion slots are cleared.
     */
    public static void resetGame()
    {
        hud.reset();
        GameState.changed = true;
        GameCanvas.overlay = null;
        GameCanvas.dialogScreen = null;
        GameCanvas.overlayLayer.active = false;
        clearWorld();
        worldObjects.removeAllElements();
        BattleScreen2.enableControls();
        player = null;
        setSelectedObject(null);
        BuffTimer.entries.removeAllElements();
        Config.hpPotionSlot = null;
        Config.mpPotionSlot = null;
        Config.autoPotionSlot = null;
    }

    /**
     * For sound-effect types, only the first hit is applied. Otherwise each hit whose target is
     * found in targets is applied, and missing targets are skipped.
     */
    public static void dispatchAction(BattleEffect skillAnim, ObjectList targets)
    {
        if (BattleEffect.isSoundEffectType(skillAnim.pauseTicks))
        {
            Hit hit = (Hit)skillAnim.partList.elementAt(0);
            Mob first = Mob.findTarget(hit.targetId, hit.targetType, targets);
            if (first != null)
            {
                first.applyHit(skillAnim, hit.damage, hit.hpAfter);
            }
        }
        else
        {
            Mob mob;
            for (int i = 0; i < skillAnim.partList.size(); ++i)
            {
                Hit hit = (Hit)skillAnim.partList.elementAt(i);
                if ((mob = Mob.findTarget(hit.targetId, hit.targetType, targets)) != null)
                {
                    mob.applyHit(skillAnim, hit.damage, hit.hpAfter);
                }
            }
        }
    }

    /**
     * A duration of 0 or less falls back to baseDuration: duration 0 with baseDuration 30 uses 30.
     */
    public static void castSkill(AttackSettings skillEntry, Mob caster, ObjectList skillAnims)
    {
        int duration = skillEntry.duration > 0 ? skillEntry.duration : skillEntry.baseDuration;
        // Area types and skills without hits create one actor with no target. Otherwise one actor
        // is created per hit, aimed at that hit's object.
        if (ActionHelper.isAreaType(skillEntry.effectType))
        {
            dispatchMessage(new ActionHelper(-1, skillEntry.effectType, duration, caster, null, skillAnims, skillEntry.targetX, skillEntry.targetY, -1));
        }
        else if (skillAnims.size() <= 0)
        {
            dispatchMessage(new ActionHelper(-1, skillEntry.effectType, duration, caster, null, skillAnims, skillEntry.targetX, skillEntry.targetY, -1));
        }
        else
        {
            for (int i = 0; i < skillAnims.size(); ++i)
            {
                Hit hit = (Hit)skillAnims.elementAt(i);
                Mob targetMob = Mob.findMob(hit.targetId, hit.targetType);
                dispatchMessage(new ActionHelper(-1, skillEntry.effectType, duration, caster, targetMob, skillAnims, skillEntry.targetX, skillEntry.targetY, -1));
            }
        }

        // Only the player's own casts are passed on to the player, which records the skill and its
        // hits.
        if (caster == player)
        {
            player.applySkill(skillEntry, skillAnims);
        }
    }

    /**
     * Like castSkill, but the position and target id are given by the caller. Special types go to
     * Layers.addSpecial and carry actorId, and the player is not notified.
     */
    public static void castSkillAt(int actorId, AttackSettings skillEntry, Mob caster, ObjectList targets, int x, int y, int targetId)
    {
        int duration = skillEntry.duration > 0 ? skillEntry.duration : skillEntry.baseDuration;
        if (ActionHelper.isSpecialType(skillEntry.effectType))
        {
            Layers.addSpecial(new ActionHelper(actorId, skillEntry.effectType, duration, caster, null, null, x, y, targetId));
        }
        else if (targets.size() <= 0)
        {
            dispatchMessage(new ActionHelper(-1, skillEntry.effectType, duration, caster, null, targets, x, y, targetId));
        }
        else if (ActionHelper.isAreaType(skillEntry.effectType))
        {
            dispatchMessage(new ActionHelper(-1, skillEntry.effectType, duration, caster, null, targets, x, y, targetId));
        }
        else
        {
            for (int i = 0; i < targets.size(); ++i)
            {
                Hit hit = (Hit)targets.elementAt(i);
                Mob targetMob = Mob.findMob(hit.targetId, hit.targetType);
                dispatchMessage(new ActionHelper(-1, skillEntry.effectType, duration, caster, targetMob, targets, x, y, targetId));
            }
        }
    }

    /**
     * The four effect helpers differ only in which Effect2 constructor they use; each result is
     * layered by dispatchMessage.
     */
    public static void addEffect(int textureId, int startFrame, int endFrame, int targetType, int targetId)
    {
        Effect2 effect = new Effect2(textureId, startFrame, endFrame, targetType, targetId);
        dispatchMessage(effect);
    }

    public static void addTimedEffect(int textureId, int startFrame, int endFrame, int targetType, int targetId)
    {
        Effect2 effect = new Effect2(textureId, startFrame, endFrame, targetType, targetId, 0);
        dispatchMessage(effect);
    }

    public static void addLinkedEffect(int actorId, int startFrame, int endFrame, Mob source, int targetId, int targetType)
    {
        Effect2 effect = new Effect2(actorId, 0, startFrame, endFrame, source, 0, targetId, targetType);
        dispatchMessage(effect);
    }

    public static void addTargetEffect(int targetId, Mob source, int startFrame, int endFrame)
    {
        Effect2 effect = new Effect2(targetId, source, startFrame, endFrame);
        dispatchMessage(effect);
    }

    public static void showFloatingText(String text, int x, int y, byte type)
    {
        FloatingText floating = new FloatingText(text, x, y, type);
        Layers.addText(floating);
    }

    public static void showFloatingTextStyled(String text, int x, int y, Animation style)
    {
        FloatingText floating = new FloatingText(text, x, y, 4, style, 1);
        Layers.addText(floating);
    }

    /**
     * Actors with zOrder 0 go to the front layer; any other value goes to the back layer.
     */
    private static void dispatchMessage(BattleActor actor)
    {
        if (actor.zOrder == 0)
        {
            Layers.addFront(actor);
        }
        else
        {
            Layers.addBack(actor);
        }
    }

    /**
     * Returns the first type-1 object with this id, or null.
     */
    public static Mob findNpcById(int npcId)
    {
        for (int i = 0; i < worldObjects.size(); ++i)
        {
            Mob mob;
            if ((mob = (Mob)worldObjects.elementAt(i)).mobType == 1 && mob.mobId == npcId)
            {
                return mob;
            }
        }

        return null;
    }

    public static Mob findObjectByIdAndType(int objId, int objType)
    {
        // The player is matched directly from its own fields before the list is scanned.
        if (player != null && objId == player.mobId && objType == player.mobType)
        {
            return player;
        }
        else
        {
            for (int i = 0; i < worldObjects.size(); ++i)
            {
                Mob mob;
                if ((mob = (Mob)worldObjects.elementAt(i)).mobType == objType && mob.mobId == objId)
                {
                    return mob;
                }
            }

            return null;
        }
    }

    /**
     * Searches Config.itemList by type and itemId. Null entries are skipped, and null is
     * returned when nothing matches.
     */
    public static InventoryItem findItemTemplate(byte type, short subType)
    {
        for (int i = 0; i < Config.itemList.size(); ++i)
        {
            InventoryItem item;
            if ((item = (InventoryItem)Config.itemList.elementAt(i)) != null && item.type == type && item.itemId == subType)
            {
                return item;
            }
        }

        return null;
    }

    public static void loadResourceSet(int mode)
    {
        // Mode 0 does the same as mode 1. Modes 1 and 3 also touch the actor layer, clearing
        // targets or flagging reloads, and any mode above 4 only runs the collector.
        if (mode == 0 || mode == 1)
        {
            ImageCache.pruneOldImages(ImageCache.itemCache);
            ImageCache.pruneOldImages(ImageCache.weaponCache);
            ImageCache.pruneOldImages(ImageCache.armorCache);
            ImageCache.pruneOldImages(ImageCache.shieldCache);

            for (int i = 0; i < Layers.actorLayer.size(); ++i)
            {
                ((BattleActor)Layers.actorLayer.elementAt(i)).clearTarget();
            }
        }
        else if (mode == 2)
        {
            ImageCache.pruneOldImages(ImageCache.petCache);
            ImageCache.pruneOldImages(ImageCache.skillCache);
            ImageCache.pruneOldImages(ImageCache.potionCache);
        }
        else if (mode == 3)
        {
            ImageCache.pruneOldImages(ImageCache.helmetCache);
            ImageCache.pruneOldImages(ImageCache.cardCache);
            ImageCache.pruneOldImages(ImageCache.effectCache);

            for (int i = 0; i < Layers.actorLayer.size(); ++i)
            {
                ((BattleActor)Layers.actorLayer.elementAt(i)).needsReload = true;
            }
        }
        else if (mode == 4)
        {
            ImageCache.pruneOldImages(ImageCache.shopCache);
            ImageCache.pruneOldImages(ImageCache.bagCache);
            ImageCache.pruneOldImages(ImageCache.coinCache);
            ImageCache.pruneOldImages(ImageCache.scrollCache);
            ImageCache.pruneOldImages(ImageCache.gemCache);
            ImageCache.pruneOldImages(ImageCache.mountCache);
            ImageCache.pruneOldImages(ImageCache.petSkinCache);
        }

        // Asks the VM to collect right after the pruning, in every mode.
        System.gc();
    }

    /**
     * Margin widens the view sideways. Threshold extends it upward and 1.5 times that downward:
     * with camera.y 0, height 320 and threshold 40, Y from -40 to 380 counts as in view. Without a
     * camera, everything counts as in view.
     */
    public static boolean isInView(int x, int y, int margin, int threshold)
    {
        if (GameScreen2.camera != null && (x < GameScreen2.camera.x - margin || x > GameScreen2.camera.x + Display.width + margin || y < GameScreen2.camera.y - threshold || y > GameScreen2.camera.y + Display.height + threshold * 3 / 2))
        {
            return false;
        }

        return true;
    }

    /**
     * Any call turns auto-attack off first, even one that ends up changing nothing.
     */
    public static void setSelectedObject(Mob obj)
    {
        if (player != null)
        {
            player.setAutoAttack(false);
        }

        // A type-1 object the player cannot target leaves the selection as it was.
        if (obj == null || obj.mobType != 1 || player.canTargetMob(obj))
        {
            selectedObject = obj;
            if (obj != null)
            {
                if (obj.mobType == 1)
                {
                    selectedObject.markHit();
                    return;
                }

                // Type-1 objects are marked as hit. Others show a gauge when AutoPlay is off, or
                // always for type 2. Any other type under AutoPlay is selected with no gauge.
                if (!AutoPlay.enabled || obj.mobType == 2)
                {
                    GameCanvas.showGauge(selectedObject);
                    return;
                }
            }
            else
            {
                GaugeBar.reset();
            }
        }
    }

    /**
     * An existing page for requestId is reused and keeps its old title. A new page gets the title
     * and is added to Config.statusList. Either way the page is marked read.
     */
    public static void openChatWindow(int requestId, String title)
    {
        boolean created = false;
        PageRecord page = Config.findPage(requestId);

        if (page == null) {
            page = new PageRecord(requestId);
            created = true;
        }

        if (created) {
            page.name = title;
            Config.statusList.addElement(page);
        }

        page.unread = false;
        ObjectList items;
        (items = new ObjectList((byte) 0)).addElement(GameCanvas.popup2 = new Popup(title, requestId, page.lines));
        GameCanvas.popup2.setMode(3);
        GameCanvas.state2.setList(items);
        GameCanvas.state2.selectedIndex = 0;
        // Before state2 is entered, it is given the screen that was showing when it opened.
        GameCanvas.state2.gameScreen = GameCanvas.currentScreen;
        GameScreen2.setState((byte) 0);
        GameCanvas.state2.onEnter();
    }

    public static void cinitclone()
    {
        initialized = false;
        centerOnPlayer = false;
        worldObjects = new ObjectList((byte) 0);
        new ObjectList((byte) 0);
        shakeX = 0;
        shakeY = 0;

        hud = new BattleScreen2();
        new Cache();
        defaultEffect = new ItemData();
        tickCounter = 0;
        tickLimit = 0;
        animFrame = 0;
        // -1 tells update that no sound is pending.
        pendingEffectId = -1;
        AutoPlay.init();
    }

    /**
     * Drops every static reference. worldObjects, hud and defaultEffect are null afterwards, so
     * cinitclone must run again before draw or update.
     */
    public static void clears() {
        target = null;
        selectedObject = null;
        player = null;
        centerOnPlayer = false;
        initialized = false;
        cameraX = 0;
        cameraY = 0;
        cameraMode = 0;
        worldObjects = null;
        shakeX = 0;
        shakeY = 0;
        hud = null;
        currentEffect = null;
        defaultEffect = null;
        cooldownTicks = 0;
        tickCounter = 0;
        tickLimit = 0;
        animFrame = 0;
        pendingEffectId = 0;
    }
}
