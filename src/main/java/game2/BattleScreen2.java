/*
 * Runs the HUD of the in-world screen. The per-frame update advances its timed animations (the
 * chat ticker, the tip banner, the target panel, eased counters and event bars) and asks the
 * server for a respawn when needed. updateWidgets turns touches into hero movement, target picks
 * and button presses, and draw paints gauges, bars, buttons and panels from the same static and
 * instance state. Touch handling has two phases: a pointer down or held marks a button pressed,
 * and some buttons act right then, while the rest act only on a tap by the pointer that owns the
 * press. initLayout must run before any of this, because it fills skillSlotPositions through
 * initSkillButtons and then builds every button from those coordinates;
 * GameCanvas.isSoundEnabled() chooses between one right-to-left skill row and a two-cluster
 * layout. Static helpers such as addList and paintSkillButtons reach the live instance through
 * Effects.hud.
 */
package game2;

import game2.main.Display;

public final class BattleScreen2 extends Hud {

    /**
     * The chat input line; activate sends its text and draw shows it. initLayout creates it, and
     * in the single-row layout initSkillButtons replaces it with one placed on the skill row.
     */
    public MenuOption hudPanel;

    public static Animation placeholderImage;

    /**
     * When set, update calls its update once per frame; clears drops it.
     */
    public static Dialog backgroundLayer;

    /**
     * While ready is false, addList sets statBarHp's target offset to the height of these entries
     * as measured by Payload.heightBefore.
     */
    public ObjectList entries = new ObjectList((byte) 0);

    /**
     * Index of the slot chosen on devices without pointer events: paintPlaceholders and
     * drawSkillHotkeys frame that slot, and handleSkillKeys fires that hotbar slot on the attack
     * key.
     */
    public static int mode;

    /**
     * When true, draw returns at once and paints nothing; the debug menu (action 50, value 0)
     * flips it.
     */
    public static boolean hidden;

    /**
     * The four debug menu entries made by enableAdminCheats; each sends action 50 with values 0 to
     * 3 to onRelease.
     */
    private static Button showUiItem;

    private static Button testSkillItem;

    private static Button sysoutItem;

    private static Button showIdItem;

    /**
     * The analog pad used while panelOpen: its leftX, leftY and radius bound the area touch
     * movement ignores, and draw paints its two icons at its left and right centres.
     */
    private static AnalogIcons mainPanel;

    /**
     * Status text that setMessage shows beside the level row; chatUntil ends the 2000 ms display,
     * and chatFade is the remaining right offset in pixels, which draw lowers by one each frame.
     */
    private String chatText = "";

    private long chatUntil;

    private byte chatFade;

    /**
     * Button coordinates that initLayout sets in the two-cluster layout (isSoundEnabled false); in
     * the single-row layout they keep their earlier values. buttonSize and buttonHeight start at
     * 21, and updateWidgets lowers buttonSize to 10 in the single-row layout, which shrinks every
     * hit box computed afterwards.
     */
    private static int toggleX;
    private static int toggleY;
    private static int potionX;
    private static int potionY;
    private static int elixirX;
    private static int elixirY;
    private static int itemX;
    private static int itemY;
    private static int attackX;
    private static int attackY;
    private static int jumpX;
    private static int jumpY;
    private static int targetX;
    private static int targetY;
    private static int chatX;
    private static int chatY;
    private static int buttonSize;
    private static int buttonHeight;

    /**
     * Plain and focused button images; cinitclone makes arrays of three and initLayout loads
     * indexes 1 and 2 from btn_1 and btn_2.
     */
    public static Animation[] buttonIcons;
    public static Animation[] buttonFocusIcons;

    /**
     * When both are true, updateWidgets puts the skill panel in mode 2 (automatic), where the
     * attack slot becomes the auto-cast button and the potion button stays visible.
     */
    public static boolean autoAttack;
    public static boolean autoTarget;
    /**
     * Whether the page-toggle button shows; updateWidgets recomputes it each frame from
     * skillPanelEnabled, QuickSlot.count and skillMode.
     */
    private static boolean showSkillBar;
    /**
     * Flipped by the toggle button; while autoAttack and autoTarget are not both set it selects
     * skill page 1 (slots 3 and up).
     */
    private static boolean toggleState;
    /**
     * Swaps the attack and jump buttons for the analog pad, both for drawing and for the touch
     * area that movement ignores; setPanelMode moves the toggle button to match.
     */
    public static boolean panelOpen;
    /**
     * update clears it while the player is dead and sets it again once alive; while false,
     * updateWidgets skips all touch handling and draw skips the controls.
     */
    public static boolean touchEnabled;
    public static boolean skillPanelEnabled;
    private static boolean showMinimap;
    public static boolean hudEnabled;

    public static boolean showTargetButton;

    /** Set by Config.updateLadderState while a ladder tile is above or below the player. */
    public static boolean ladderAbove;
    public static boolean ladderBelow;

    /** The size of the last item menu drawn, as ItemMenu.draw publishes it. */
    public static int menuWidth;
    public static int menuHeight;

    /** Set by Mob.reset when the local player is brought back. */
    public static boolean pendingRefresh;

    public static Button hpBar;
    public static Button buttonSkill;
    public static Button buttonMenu;
    public static Button minimapButton;
    private static Button chatButton;
    private static Button expButton;

    public static ButtonIcons attackButton;
    private static ButtonIcons jumpButton;
    private static ButtonIcons potionButton;
    private static ButtonIcons elixirButton;
    private static ButtonIcons itemButton;
    private static ButtonIcons toggleButton;
    private static ButtonIcons targetButton;

    /**
     * Seven [x, y] pairs, one per quick slot, filled by initSkillButtons; every skill, potion,
     * item and target button position is derived from them.
     */
    public static int[][] skillSlotPositions;

    /**
     * 0 = first skill page, 1 = second page (slots 3 up), 2 = automatic; updateWidgets derives it
     * every frame.
     */
    private static byte skillMode;

    public static ButtonIcons[] skillButtons;
    public static ButtonIcons[] secondarySkillButtons;

    private int minimapX;
    private int minimapY;
    private int minimapSize;
    private int minimapMargin;

    /**
     * Set by update when any alert arrow is active or the player controller is not ready; draw
     * then animates the door sprite beside the minimap icon.
     */
    private static boolean alertActive;

    /**
     * Pointer index that last pressed the elixir button; -1 until then.
     */
    public byte elixirIndex = -1;

    /**
     * The pointer that owns the current press in each button group: A for attack, jump and toggle,
     * B for target, potion, elixir and skill slots. A pointer that leaves a box clears that
     * group's press only if it is the owner, and tap actions fire only for the owner.
     */
    private int activePointerA;
    private int activePointerB;
    /**
     * Spacing between skill buttons in the single-row layout; 0 until initSkillButtons sets 14,
     * and refresh uses it to place the target button.
     */
    private int skillGap = 0;
    /**
     * Upper limit on the skill slots shown and hit-tested on the first page, and on the
     * second-page slots drawn.
     */
    public static int availableSkills;
    /**
     * How many first-page slot buttons paintPlaceholders draws: QuickSlot.count in the single-row
     * layout, otherwise 3, in both cases capped at availableSkills.
     */
    private int visibleSlots = 3;
    /**
     * Number of hotbar buttons used in battle or events; initSkillButtons sets it to 6.
     */
    public static int secondarySkillCount;

    /**
     * Labels drawn under skill buttons on devices without pointer events, by slot index; seven
     * entries from cinitclone.
     */
    public static String[] hotkeyLabels;

    /**
     * The mob shown in the top-right target panel and when its display ends; addMob sets both with
     * a 4000 ms window.
     */
    private static Mob targetNpc;
    private static long targetUntil;

    /**
     * targetBarX is the panel's right edge as drawn, which update moves halfway to targetBarBaseX
     * each frame, so a new target slides in from the right.
     */
    private int targetBarX;
    private int targetBarBaseX;
    private int popupX;
    private int popupY;

    public static int spareA;
    public static int spareB;

    /**
     * Chat ticker state: the bar is visible while chatVisible, sits at chatTopY and moves toward
     * chatTargetY; the shown line starts at chatTextX and is chatTextWidth wide, and chatExpire is
     * the time from which it may scroll away.
     */
    private boolean chatVisible;
    /**
     * Lines of kind -1 wait here and are shown before those in chatQueueWhisper; addChatMessage
     * keeps each queue at 16 or fewer.
     */
    private ObjectList chatQueue = new ObjectList((byte) 0);
    private ObjectList chatQueueWhisper = new ObjectList((byte) 0);
    /**
     * Starts 5 px below the screen so the bar is hidden until addChatMessage raises chatTargetY.
     */
    private int chatTopY = Display.height + 5;
    private int chatTextX;
    private int chatTextWidth;
    private int chatTargetY;
    private int chatType;
    private long chatExpire;
    private Font chatFont = Font.defaultFont;
    private String chatTextLeft = "";
    private String chatTextRight = "";
    private CachedImage chatIcon;

    /**
     * A notice from addNotice: wrapped lines, position, alignment passed to drawTextWith, and an
     * end time 2000 ms after it was set; paintNotice drops it once that passes.
     */
    private String[] notifyLines;
    private int notifyX;
    private int notifyY;
    private int notifyAlign;
    private static boolean notifyVisible;
    private long notifyUntil;

    /**
     * Tip banner: tipTop is the resting y, tipOffsetY the offset from it (negative while above),
     * tipSpeed the per-frame step and tipUntil the time the rise begins.
     */
    private String tipText = "";
    private int tipX;
    private int tipTop;
    private int tipOffsetY;
    private int tipSpeed;
    private boolean tipVisible;
    private long tipUntil;
    private Font tipFont = Font.smallFont;

    /**
     * Tip texts waiting for the banner; removeChat adds to it and keeps it at 11 or fewer.
     */
    private ObjectList tipQueue = new ObjectList((byte) 0);

    public static String lastMessage;
    /**
     * The sound a jump plays (Config, through SoundManager.play). No copy sets it, so every jump
     * plays sound 0.
     */
    public int jumpSound;
    /**
     * The options of the death dialog (InteractEvents.handleRegionUpdate): wake now for gems, faint
     * a while, go home to sleep. Each tells the server its choice (onRelease 16 to 18) and closes
     * the dialog; the respawn request of update goes on.
     */
    public static Button keyLeftBinding;
    public static Button keyRightBinding;
    public static Button keyUpBinding;
    /**
     * Holds the earliest time of the next respawn request rather than the time of the last one.
     */
    public static long lastHintTime;
    /**
     * Cleared in update whenever the player is alive; while set, respawn requests also wait until
     * GameCanvas.overlay is null.
     */
    public static boolean hintShown;

    /**
     * Scroll bars with their tracks; initSkillButtons places all four pairs above the chat field
     * in the single-row layout, and addList sets their maximum offsets. drawRanking moves expBar
     * and expBarBg onto the ranking box.
     */
    private ScrollBar statBarHp = new ScrollBar();
    private ScrollTrack statBarHpBg = new ScrollTrack();
    private ScrollBar statBarMp = new ScrollBar();
    private ScrollTrack statBarMpBg = new ScrollTrack();
    private ScrollBar statBarSp = new ScrollBar();
    private ScrollTrack statBarSpBg = new ScrollTrack();
    private ScrollBar expBar = new ScrollBar();
    private ScrollTrack expBarBg = new ScrollTrack();

    /**
     * While false, addList resets statBarHp's target offset to the height of entries on each call.
     */
    private boolean ready = false;

    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    /**
     * The current event shown at the top of the screen. At the target map, type 1 or 2 is a
     * two-sided match (paintSkillButtons, drawRanking) and type 3 a progress event
     * (paintSkillNames); reset clears it.
     */
    public static ObjectTemplate activeTarget;

    /**
     * Height of the ranking box: header (20) plus one row per attachment, capped at maxHeight by
     * addList; drawRanking raises it to at least 20.
     */
    private int expandHeight = 0;
    private int maxHeight = 0;

    /**
     * The time after which drawRanking may send the next event-join request; each request pushes
     * it 5000 ms ahead.
     */
    public static long nextHintTime;

    static {
        // Registers the class with id 84, then sets the static defaults; both run once, when the
        // class loads.
        Static.regClass(84);
        cinitclone();
    }

    /**
     * Called once per frame. Every animation here moves by whole pixels or halves per call, so
     * speeds depend on the frame rate and not on elapsed time, except where
     * GameCanvas.frameTimeMillis is compared.
     */
    public final void update() {
        super.update();
        // The bar first climbs one pixel per frame to chatTargetY, and lines only scroll while it
        // rests there. A target below the bar means both queues ran dry; the bar takes one step
        // down and chatVisible turns false, which ends this block until addChatMessage sets it
        // again.
        if (chatVisible) {
            if (chatTopY > chatTargetY) {
                chatTopY--;
                chatTextLeft = "";
                chatTextRight = "";
            } else if (chatTopY < chatTargetY) {
                chatTopY++;
                chatTextLeft = "";
                chatTextRight = "";
                chatVisible = false;
            } else {
                // An empty chatTextLeft means no line is on screen: chatQueue is served before
                // chatQueueWhisper, and the new line starts 5 px past the right edge. Non -1 kinds
                // add 20 px to the width for the icon that draw puts in front.
                if (chatTextLeft.equals("")) {
                    if (chatQueue.size() > 0) {
                        Particle bubble = (Particle) chatQueue.get(0);
                        chatFont = Hud.getFont(bubble.fontId, 0);
                        chatType = bubble.kind;
                        chatTextLeft = bubble.text;
                        chatQueue.removeAt(0);
                        chatTextX = Display.width + 5;
                        chatTextWidth = chatFont.stringWidth(chatTextLeft) + (chatType != -1 ? 20 : 0);
                    } else if (chatQueueWhisper.size() > 0) {
                        Particle bubble = (Particle) chatQueueWhisper.get(0);
                        chatFont = Hud.getFont(bubble.fontId, 0);
                        chatType = bubble.kind;
                        chatTextLeft = bubble.text;
                        chatTextRight = bubble.subText;
                        chatQueueWhisper.removeAt(0);
                        chatTextX = Display.width + 5;
                        chatTextWidth = chatFont.stringWidth(chatTextLeft + chatTextRight) + (chatType != -1 ? 20 : 0);
                    }
                }

                if (!chatTextLeft.equals("")) {
                    // j is where the line stops: 10 px from the left, or, for a line wider than
                    // the screen less 10, far enough left that its end stops 5 px inside the right
                    // edge. Example: width 240 and a 300 px line give j = 240 - 5 - 300 = -65.
                    int j = 10;
                    if (chatTextWidth > Display.width - 10) {
                        j = Display.width - 5 - chatTextWidth;
                    }
                    // The line enters at 2 px per frame. For every kind but 1, chatExpire is
                    // pushed 500 ms ahead on each step, so the line holds for 500 ms after it
                    // stops; a kind-1 line keeps the chatExpire it had.
                    if (chatTextX > j) {
                        chatTextX -= 2;
                        if (chatType != 1) {
                            chatExpire = GameCanvas.frameTimeMillis + 500L;
                        }
                    } else if (chatTextX <= j && GameCanvas.frameTimeMillis - chatExpire > 0L) {
                        if (chatTextX + chatTextWidth > 0) {
                            chatTextX -= 4;
                        } else {
                            chatTextLeft = "";
                            chatTextRight = "";
                            if (chatQueue.size() <= 0 && chatQueueWhisper.size() <= 0) {
                                chatTargetY = Display.height + 5;
                            }
                        }
                    }
                }
            }
        }
        // The tip banner drops from the top edge, holds, then rises out. The next text is taken
        // only when none is showing, and its resting top is 50 px above ListMenu.topY but not
        // above y = 15.
        if (tipVisible) {
            if (tipQueue.size() > 0 && tipText.equals("")) {
                tipText = (String) tipQueue.get(0);
                tipQueue.removeAt(0);
                tipX = Display.centerX;
                tipTop = ListMenu.topY - 50;
                if (tipTop < 15) {
                    tipTop = 15;
                }
                // Starting the offset at -tipTop puts the text at y = 0 on its first frame;
                // tipUntil is set 2000 ms ahead and keeps moving while the text falls.
                tipOffsetY = -tipTop;
                tipSpeed = 1;
                tipUntil = GameCanvas.frameTimeMillis + 2000L;
            }
            if (!tipText.equals("")) {
                // Once tipUntil has passed the banner rises: tipSpeed drops by one every second
                // frame, so it accelerates upward, and the text is dropped when it is more than 40
                // px above the screen; tipVisible stays set while more tips wait.
                if (GameCanvas.frameTimeMillis - tipUntil > 0L) {
                    if (tipTop + tipOffsetY < -40) {
                        tipText = "";
                        if (tipQueue.size() <= 0) {
                            tipVisible = false;
                        }
                    } else {
                        if (GameCanvas.frameCounter % 2 == 0) {
                            tipSpeed--;
                        }
                        tipOffsetY += tipSpeed;
                    }
                } else {
                    // Falling: the speed grows by one every second frame; the step that would
                    // reach or pass the resting line lands exactly on it and stops, and each frame
                    // still falling moves tipUntil so the 2 s hold counts from landing.
                    if (tipOffsetY != 0 && GameCanvas.frameCounter % 2 == 0) {
                        tipSpeed++;
                    }
                    if (tipOffsetY + tipSpeed >= 0) {
                        tipOffsetY = 0;
                        tipSpeed = 0;
                    } else {
                        tipUntil = GameCanvas.frameTimeMillis + 2000L;
                        tipOffsetY += tipSpeed;
                    }
                }
            }
        }

        if (activeTarget != null) {
            if (isProgressEvent()) {
                // In a progress event, rarity eases toward spawnLevel and snaps when within 2, so
                // paintSkillNames shows the second layer catching up. Example: rarity 10,
                // spawnLevel 30 gives 20, 25, 27, 28, then 30.
                activeTarget.rarity = (short) ((activeTarget.spawnLevel + activeTarget.rarity) / 2);
                if (MathUtils.abs(activeTarget.rarity - activeTarget.spawnLevel) <= 2) {
                    activeTarget.rarity = activeTarget.spawnLevel;
                }
            }
            // The ranking list takes scroll input only while the profile panel is open, which is
            // also when drawRanking shows it.
            if (GameCanvas.profilePanel.visible && isPartyInvited()) {
                expBar.update();
            }
        }

        // A running stage hides the minimap and leaves touchEnabled as it was.
        if (StageScreen.stageRunning) {
            showMinimap = false;
        } else {
            showMinimap = true;
            if (Effects.player != null && Effects.player.dead) {
                touchEnabled = false;
            } else {
                // alive again: touch comes back, and the death dialog no longer holds the overlays
                touchEnabled = true;
                hintShown = false;
            }
        }
        // Asks the server to respawn the hero when it has no HP or lies dead and visible. Requests
        // are spaced at least 500 ms apart by lastHintTime.
        if (GameCanvas.currentScreen != GameCanvas.gameMenu && !GameCanvas.tileMap.needsLoad && Effects.player != null
                && (!Effects.player.dead && Effects.player.hp <= 0 || Effects.player.dead && !Effects.player.highlighted && !Effects.player.pendingRevive)
                && (!hintShown || GameCanvas.overlay == null) && GameCanvas.frameTimeMillis - lastHintTime > 0L) {
            MessageSender.getInstance().sendRefresh();
            // With hintShown set, the condition above also waits until GameCanvas.overlay is null
            // before the next request.
            lastHintTime = GameCanvas.frameTimeMillis + 500L;
        }
        // Item menus are pruned and the gauge timer reset only outside events; draw shows those
        // menus under the same condition.
        if (Effects.player != null && !Effects.player.eventActive) {
            ItemMenu.updateAndPrune(GameCanvas.messageBox.menus);
            GaugeBar.resetTimer();
        }
        // displayed counters ease towards their real values
        Config.displayGold = (Config.intelligenceStat + Config.displayGold) / 2;
        Config.displayGems = (Config.dexterityStat + Config.displayGems) / 2;
        Config.displayPoints = (Config.deaths + Config.displayPoints) / 2;
        // Integer halving can stall one short when a value rises (shown 99, real 100 gives 199 / 2
        // = 99), so each counter snaps once within 2. Example: 0 toward 100 shows 50, 75, 87, 93,
        // 96, 98, then 100.
        if (MathUtils.abs(Config.displayGems - Config.dexterityStat) <= 2) {
            Config.displayGems = Config.dexterityStat;
        }
        if (MathUtils.abs(Config.displayGold - Config.intelligenceStat) <= 2) {
            Config.displayGold = Config.intelligenceStat;
        }
        if (MathUtils.abs(Config.displayPoints - Config.deaths) <= 2) {
            Config.displayPoints = Config.deaths;
        }
        Config.displayEventGold = (Config.honor + Config.displayEventGold) / 2;
        Config.displayEventGems = (Config.expPoints + Config.displayEventGems) / 2;
        if (MathUtils.abs(Config.displayEventGems - Config.expPoints) <= 2) {
            Config.displayEventGems = Config.expPoints;
        }
        if (MathUtils.abs(Config.displayEventGold - Config.honor) <= 2) {
            Config.displayEventGold = Config.honor;
        }
        // A dead target has its window cut by 150 ms every frame, so its panel leaves sooner.
        // While it stays, the panel's edge halves its distance to targetBarBaseX each frame and
        // snaps once closer than 2 px.
        if (targetNpc != null) {
            if (targetNpc.dead) {
                targetUntil -= 150L;
            }
            if (GameCanvas.frameTimeMillis - targetUntil > 0L) {
                targetNpc = null;
            } else {
                targetBarX = (targetBarBaseX + targetBarX) / 2;
                if (MathUtils.abs(targetBarX - targetBarBaseX) < 2) {
                    targetBarX = targetBarBaseX;
                }
            }
        }
        if (activeTarget != null && isPartyInvited()) {
            expBar.applyMomentum();
            expBarBg.update(expBar.currentOffset, expBar.maxOffset);
        }
        // Any active side, top or bottom alert, or a player controller that is not ready, sets
        // alertActive for this frame; each reference is null-checked first.
        boolean flag = false;
        if (GameCanvas.alertLeft != null && GameCanvas.alertRight != null && (GameCanvas.alertLeft.active || GameCanvas.alertRight.active)) {
            flag = true;
        }
        if (GameCanvas.alertTop != null && GameCanvas.alertTop.active) {
            flag = true;
        }
        if (GameCanvas.alertBottom != null && GameCanvas.alertBottom.active) {
            flag = true;
        }
        if (GameCanvas.playerController != null && !GameCanvas.playerController.ready) {
            flag = true;
        }
        alertActive = flag;
        // Kept as it was while the game menu or the battle screen is current. Otherwise the target
        // button shows only outside battle and events, when an object is selected that
        // canTargetMob rejects.
        if (GameCanvas.currentScreen != GameCanvas.gameMenu && GameCanvas.currentScreen != GameCanvas.battleScreen && Effects.player != null) {
            if (!Effects.player.battleActive && !Effects.player.eventActive && Effects.selectedObject != null && !Effects.player.canTargetMob(Effects.selectedObject)) {
                showTargetButton = true;
            } else {
                showTargetButton = false;
            }
        }
        if (backgroundLayer != null) {
            backgroundLayer.update();
        }
        // In a type 1 event at the target map, autoFace is on only while the hero is strictly
        // inside x 600 to 980 and y 110 to 330; this reads activeTarget.type, so activeTarget is
        // expected to be set whenever isAtTarget holds.
        if (Effects.player != null && Effects.player.tileMap != null && Effects.player.tileMap.isAtTarget()) {
            if (activeTarget.type == 1) {
                if (Effects.player.posX > 600 && Effects.player.posX < 980 && Effects.player.posY > 110 && Effects.player.posY < 330) {
                    Effects.player.autoFace = true;
                    return;
                }
                Effects.player.autoFace = false;
                return;
            }
        }
    }

    public final void activate() {
        super.activate();
        // Key '-' opens the chat line; fire sends what it holds to the world (channel 1) and closes it.
        if (hudPanel.isActive() && GameCanvas.keyHeld[5]) {
            GameCanvas.clearKeyHeld(5);
            // An empty line is not sent, but the field is still cleared and loses focus.
            if (hudPanel.getText().length() > 0)
                MessageSender.getInstance().sendChat(hudPanel.getText(), (byte) 1, "", 0);
            hudPanel.clear();
            hudPanel.setFocus(false);
        } else if (GameCanvas.keyHeld[31]) {
            GameCanvas.clearKeyHeld(31);
            hudPanel.setFocus(true);
        }
    }

    /**
     * Reads button and touch input once per frame after the base class. Buttons that the early
     * returns below skip keep the pressed state they had.
     */
    public final void updateWidgets() {
        super.updateWidgets();
        // Nothing is handled while the player is highlighted, matching draw, which also returns
        // early on that flag.
        if (Effects.player.highlighted) {
            return;
        }
        if (!skillPanelEnabled) {
            showSkillBar = false;
        } else {
            Effects.player.updateLadderState();
            // Both auto flags give mode 2, else toggleState gives mode 1, else mode 0; three or
            // fewer quick slots force mode 0 and hide the toggle. With the defaults from
            // cinitclone (both auto flags true) and more than three slots, the panel starts in
            // mode 2 with the toggle hidden.
            if (autoAttack && autoTarget) {
                skillMode = 2;
            } else if (toggleState) {
                skillMode = 1;
            } else {
                skillMode = 0;
            }
            if (QuickSlot.count <= 3) {
                showSkillBar = false;
                toggleState = false;
                skillMode = 0;
            } else {
                showSkillBar = true;
            }
            // Entering page 1 clears both auto flags, so after toggling back the panel returns to
            // mode 0 rather than 2; mode 2 re-asserts both flags and hides the toggle.
            if (skillMode != 0) {
                if (skillMode == 1) {
                    autoAttack = false;
                    autoTarget = false;
                } else {
                    autoAttack = true;
                    autoTarget = true;
                    showSkillBar = false;
                }
            }
            // Compact layout shows every learned skill. Otherwise three are shown. Either way the
            // count never exceeds availableSkills.
            if (GameCanvas.isSoundEnabled()) {
                visibleSlots = QuickSlot.count;
            } else {
                visibleSlots = 3;
            }
            if (visibleSlots > availableSkills) {
                visibleSlots = availableSkills;
            }
        }
        // The chat and menu buttons and the chat field's hover update even without pointer events;
        // everything after the next check needs a pointer device.
        chatButton.update();
        buttonMenu.update();
        hudPanel.checkHover();
        if (!GameCanvas.hasPointerEvents) {
            return;
        }
        if (touchEnabled) {
            // In the single-row layout buttonSize becomes 10, a static change that also sizes
            // later hit boxes and layout calls.
            if (GameCanvas.isSoundEnabled()) {
                buttonSize = 10;
            }
            // Each pointer goes through three stages per frame: a fresh touch outside the controls
            // moves or targets, a down or held pointer marks presses, and a tap fires tap actions.
            for (int pointer = 0; pointer < GameCanvas.pointerDown.length; pointer++) {
                // a touch outside every control area moves the hero or picks a target
                if ((!GameCanvas.isSoundEnabled()
                        ? (panelOpen
                                ? !GameCanvas.isTouchInRect(mainPanel.leftX - mainPanel.radius, mainPanel.leftY - mainPanel.radius, 2 * mainPanel.radius, 2 * mainPanel.radius, pointer)
                                : !GameCanvas.isTouchInRect(attackX - 30, toggleY - 15, 3 * buttonSize + 60, 4 * buttonHeight + 30 + 20, pointer))
                                && !GameCanvas.isTouchInRect(skillSlotPositions[0][0] - 60 - buttonSize, skillSlotPositions[1][1] - 15, 4 * buttonSize + 60, 4 * buttonHeight + 30, pointer)
                        : !GameCanvas.isTouchInRect(0, skillSlotPositions[1][1] - 15, Display.width, 4 * buttonHeight + 30, pointer))
                        && !GameCanvas.isTouchInRect(0, Display.height - 20, Display.width, 20, pointer)
                        && !GameCanvas.isTouchInRect(0, 0, 20, minimapButton.y + 40, pointer)
                        && !GameCanvas.isTouchInRect(0, 0, 100, 30, pointer)
                        && !GameCanvas.isTouchInRect(0, 0, Display.width, minimapSize + 5, pointer)
                        && GameCanvas.touchStarted[pointer]
                        && !Effects.player.isBusy()) {
                    // Screen touches become world coordinates by adding the camera offset, and
                    // effect 146 is spawned at that point.
                    int k3 = GameCanvas.touchX[pointer] + GameScreen2.camera.x;
                    int l3 = GameCanvas.touchY[pointer] + GameScreen2.camera.y;
                    Effects.addEffect(146, k3, l3, 0, 0);
                    Mob character = null;
                    ObjectList vector = new ObjectList();
                    // Candidates are visible, non-vehicle mobs other than the player whose hit box
                    // holds the point: 8 px either side of posX, reaching k4 px up from posY.
                    for (int i4 = 0; i4 < Effects.worldObjects.size(); i4++) {
                        Mob sprite;
                        if ((sprite = (Mob) Effects.worldObjects.get(i4)) != null && !sprite.isInvisible() && !sprite.isVehicle() && sprite != Effects.player) {
                            // k4 grows with what is drawn above the mob. Example: height 30,
                            // heightOffset 0, mobType 0 and a title give 30 + 15 + 15 + 18 = 78
                            // px.
                            int k4 = sprite.height + sprite.heightOffset + 15;
                            if (sprite.mobType == 0) {
                                k4 += 15;
                            }
                            if (sprite.hasTitle) {
                                k4 += 18;
                            }
                            if ((sprite.rank >= 0 || sprite.badgeNumber > 0) && sprite.entry != null && sprite.entry.motion < 3) {
                                k4 += 10;
                            }
                            if (sprite.rank >= 0) {
                                k4 += 19;
                            }
                            if (sprite.badgeNumber > 0) {
                                k4 += 19;
                            }
                            if (k3 >= sprite.posX - 8 && k3 <= sprite.posX + 8 && l3 <= sprite.posY && l3 >= sprite.posY - k4) {
                                vector.add(sprite);
                            }
                        }
                    }

                    // The candidate with the highest Config.slotKind wins; a later one needs a
                    // strictly higher value, and candidates whose value is 0 or less are never
                    // chosen, so such a tap moves the hero.
                    if (vector.size() > 0) {
                        int j4 = 0;
                        for (int l4 = 0; l4 < vector.size(); l4++) {
                            Mob sprite2;
                            int k5;
                            if ((sprite2 = (Mob) vector.get(l4)) != null && (k5 = Config.slotKind(sprite2)) > j4) {
                                character = sprite2;
                                j4 = k5;
                            }
                        }
                    }
                    if (character != null) {
                        int j5 = MathUtils.abs(Effects.player.posX - character.posX);
                        int l5 = MathUtils.abs(Effects.player.posY - character.posY);
                        // The getCooldown() value of the class's first skill-cost entry serves
                        // here as the reach: the target must be closer than it on both axes, or
                        // the hero walks to the point.
                        short range = Skill.findSkill(Skill.skillCostTable[Effects.player.classId][0], (byte) 3, Skill.activeSkills).getCooldown();
                        boolean flag = j5 < range && l5 < range;
                        if (flag && Effects.player != null && !Effects.player.eventActive) {
                            // The first tap selects the mob; a tap on the mob already selected
                            // runs its slot action 0.
                            if (Effects.selectedObject != character) {
                                Effects.setSelectedObject(character);
                            } else {
                                Effects.selectedObject.onSlotAction(0);
                            }
                        } else {
                            Effects.player.moveTo(k3, l3);
                        }
                    } else {
                        Effects.player.moveTo(k3, l3);
                    }
                }
                if (panelOpen) {
                    mainPanel.update();
                }
                // Press phase. Hit boxes reach 15 px either side and 5 px above a button; attack,
                // jump and target also get 20 px more below. Example: with 21 px buttons the
                // attack box is 51 x 51 from (attackX - 15, attackY - 5).
                if (GameCanvas.pointerDown[pointer] || GameCanvas.pointerHeld[pointer]) {
                    if (!panelOpen) {
                        // Attack and jump act on every frame the pointer stays down or held in
                        // their box, not only once.
                        if (GameCanvas.isTouchInRect(attackX - 15, attackY - 5, buttonSize + 30, buttonHeight + 10 + 20, pointer)) {
                            activePointerA = pointer;
                            attackButton.pressed = true;
                            Effects.player.useSlot(0);
                        } else if (pointer == activePointerA) {
                            attackButton.pressed = false;
                        }
                        if (GameCanvas.isTouchInRect(jumpX - 15, jumpY - 5, buttonSize + 30, buttonHeight + 10 + 20, pointer)) {
                            activePointerA = pointer;
                            jumpButton.pressed = true;
                            Effects.player.moveUp();
                        } else if (pointer == activePointerA) {
                            jumpButton.pressed = false;
                        }
                    }
                    // Pressing only highlights the target button; its action (useSlot(10)) waits
                    // for the tap.
                    if (showTargetButton) {
                        if (GameCanvas.isTouchInRect(targetX - 15, targetY - 5, buttonSize + 30, buttonHeight + 10 + 20, pointer)) {
                            activePointerB = pointer;
                            targetButton.pressed = true;
                        } else if (pointer == activePointerB) {
                            targetButton.pressed = false;
                        }
                    }
                    if (showSkillBar) {
                        // The flip runs on every frame this block sees the pointer down or held in
                        // the box, followed by clearKeyState(pointer), as after the potion and
                        // elixir uses.
                        if (GameCanvas.isTouchInRect(toggleX - 15, toggleY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                            activePointerA = pointer;
                            toggleState = !toggleState;
                            GameCanvas.clearKeyState(pointer);
                            toggleButton.pressed = true;
                        } else if (pointer == activePointerA) {
                            toggleButton.pressed = false;
                        }
                    }
                    // In battle or events only the hotbar buttons respond; otherwise skillMode
                    // picks which buttons are live.
                    if (skillPanelEnabled) {
                        if (!Effects.player.battleActive && !Effects.player.eventActive) {
                            if (skillMode == 0) {
                                // Page 0 offers the potion button when autoTarget is set and the
                                // elixir button otherwise; in the two-cluster layout both sit on
                                // slot 5. Either one uses a potion as soon as it is pressed.
                                if (autoTarget) {
                                    if (GameCanvas.isTouchInRect(potionX - 15, potionY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        activePointerB = pointer;
                                        potionButton.pressed = true;
                                        Effects.player.usePotion();
                                        GameCanvas.clearKeyState(pointer);
                                    } else if (pointer == activePointerB) {
                                        potionButton.pressed = false;
                                    }
                                } else if (GameCanvas.isTouchInRect(elixirX - 15, elixirY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    elixirButton.pressed = true;
                                    elixirIndex = (byte) pointer;
                                    Effects.player.usePotion();
                                    GameCanvas.clearKeyState(pointer);
                                } else if (pointer == activePointerB) {
                                    elixirButton.pressed = false;
                                }
                                // Only up to three first-page slots are live, fewer when availableSkills
                                // is below 3.
                                int shown = 3;
                                if (availableSkills < 3) {
                                    shown = availableSkills;
                                }
                                for (int slot = 0; slot < shown; slot++) {
                                    if (GameCanvas.isTouchInRect(skillSlotPositions[slot][0] - 15, skillSlotPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        activePointerB = pointer;
                                        // With autoAttack, slot 0 is the auto-cast button: it
                                        // casts on the press and lights itemButton. Other slots
                                        // only light up here and are used on the tap.
                                        if (slot == 0) {
                                            if (autoAttack) {
                                                Effects.player.autoCastSkill();
                                                itemButton.pressed = true;
                                            } else {
                                                skillButtons[slot].pressed = true;
                                            }
                                        } else {
                                            skillButtons[slot].pressed = true;
                                        }
                                        // With nothing selected and a usable skill in the slot,
                                        // updateTarget runs first so the skill has a target.
                                        QuickSlot skillSlot;
                                        if (Effects.selectedObject == null && (skillSlot = Config.quickSlots[slot]).skill != null && skillSlot.skill.isUsable) {
                                            Effects.player.updateTarget();
                                        }
                                    } else if (pointer == activePointerB) {
                                        if (slot == 0) {
                                            if (autoAttack) {
                                                itemButton.pressed = false;
                                            } else {
                                                skillButtons[slot].pressed = false;
                                            }
                                        } else {
                                            skillButtons[slot].pressed = false;
                                        }
                                    }
                                }
                            } else if (skillMode == 1) {
                                for (int slot = 3; slot < Config.quickSlots.length; slot++) {
                                    if (GameCanvas.isTouchInRect(skillSlotPositions[slot][0] - 15, skillSlotPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        activePointerB = pointer;
                                        QuickSlot skillSlot;
                                        if (Effects.selectedObject == null && (skillSlot = Config.quickSlots[slot]).skill != null && skillSlot.skill.isUsable) {
                                            Effects.player.updateTarget();
                                        }
                                        skillButtons[slot].pressed = true;
                                    } else if (pointer == activePointerB) {
                                        skillButtons[slot].pressed = false;
                                    }
                                }
                            } else if (skillMode == 2) {
                                if (GameCanvas.isTouchInRect(potionX - 15, potionY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    potionButton.pressed = true;
                                    Effects.player.usePotion();
                                    GameCanvas.clearKeyState(pointer);
                                } else if (pointer == activePointerB) {
                                    potionButton.pressed = false;
                                }
                                if (GameCanvas.isTouchInRect(itemX - 15, itemY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    itemButton.pressed = true;
                                    Effects.player.autoCastSkill();
                                } else if (pointer == activePointerB) {
                                    itemButton.pressed = false;
                                }
                            }
                        } else {
                            for (int slot = 0; slot < secondarySkillCount; slot++) {
                                if (GameCanvas.isTouchInRect(secondarySkillButtons[slot].x - 15, secondarySkillButtons[slot].y - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    secondarySkillButtons[slot].pressed = true;
                                } else if (pointer == activePointerB) {
                                    secondarySkillButtons[slot].pressed = false;
                                }
                            }
                        }
                    }
                }
                // Tap phase. The owner of group A releases the attack, jump and toggle highlights
                // even if its tap lands elsewhere.
                if (GameCanvas.tapped[pointer]) {
                    if (pointer == activePointerA) {
                        if (!panelOpen) {
                            attackButton.pressed = false;
                            jumpButton.pressed = false;
                        }
                        if (showSkillBar) {
                            toggleButton.pressed = false;
                        }
                    }
                    // The target action fires only when the tap is inside the box and the same
                    // pointer made the press.
                    if (showTargetButton && GameCanvas.isTouchInRect(targetButton.x - 15, targetButton.y - 5, buttonSize + 30, buttonHeight + 10, pointer) && pointer == activePointerB) {
                        Effects.player.useSlot(10);
                        targetButton.pressed = false;
                    }
                    if (skillPanelEnabled) {
                        if (!Effects.player.battleActive && !Effects.player.eventActive) {
                            if (skillMode != 0) {
                                if (skillMode == 1) {
                                    // On page 1 the owner's tap clears every page-1 highlight and
                                    // uses the slot under the tap.
                                    if (pointer == activePointerB) {
                                        for (int slot = 3; slot < Config.quickSlots.length; slot++) {
                                            if (GameCanvas.isTouchInRect(skillSlotPositions[slot][0] - 15, skillSlotPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                                QuickSlot skillSlot;
                                                if (Effects.selectedObject == null && (skillSlot = Config.quickSlots[slot]).skill != null
                                                        && skillSlot.skill.isUsable) {
                                                    Effects.player.updateTarget();
                                                }
                                                Effects.player.useSlot(slot);
                                            }
                                            skillButtons[slot].pressed = false;
                                        }
                                    }
                                } else if (skillMode == 2) {
                                    if (GameCanvas.isTouchInRect(potionX - 15, potionY - 5, buttonSize + 30, buttonHeight + 10, pointer) && pointer == activePointerB) {
                                        potionButton.pressed = false;
                                    }
                                    if (GameCanvas.isTouchInRect(itemX - 15, itemY - 5, buttonSize + 30, buttonHeight + 10, pointer) && pointer == activePointerB) {
                                        itemButton.pressed = false;
                                    }
                                }
                            } else {
                                if (autoTarget) {
                                    if (pointer == activePointerB) {
                                        potionButton.pressed = false;
                                    }
                                } else if (pointer == activePointerB) {
                                    elixirButton.pressed = false;
                                }
                                int shown = 3;
                                if (availableSkills < 3) {
                                    shown = availableSkills;
                                }
                                for (int slot = 0; slot < shown; slot++) {
                                    if (GameCanvas.isTouchInRect(skillSlotPositions[slot][0] - 15, skillSlotPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        QuickSlot skillSlot;
                                        if (Effects.selectedObject == null && (skillSlot = Config.quickSlots[slot]).skill != null && skillSlot.skill.isUsable) {
                                            Effects.player.updateTarget();
                                        }
                                        // updateTarget above runs for any pointer over the slot;
                                        // only the owner goes on to use the skill. Slot 0 with
                                        // autoAttack already cast on the press, so the tap only
                                        // clears itemButton.
                                        if (pointer != activePointerB) {
                                            continue;
                                        }
                                        if (slot == 0) {
                                            if (autoAttack) {
                                                itemButton.pressed = false;
                                                continue;
                                            }
                                            Effects.player.useSlot(slot);
                                        } else {
                                            Effects.player.useSlot(slot);
                                        }
                                    } else {
                                        if (pointer != activePointerB) {
                                            continue;
                                        }
                                        if (slot == 0) {
                                            if (autoAttack) {
                                                itemButton.pressed = false;
                                                continue;
                                            }
                                            skillButtons[slot].pressed = false;
                                            continue;
                                        }
                                    }
                                    // Reached after a use on any slot, and after an owner's tap
                                    // outside slots 1 and 2, so the slot's highlight is cleared in
                                    // both cases.
                                    skillButtons[slot].pressed = false;
                                }
                            }
                        } else {
                            // In battle or events the owner's tap on a hotbar button uses it;
                            // highlights of other buttons stay as they are.
                            for (int slot = 0; slot < secondarySkillCount; slot++) {
                                if (GameCanvas.isTouchInRect(secondarySkillButtons[slot].x - 15, secondarySkillButtons[slot].y - 5, buttonSize + 30, buttonHeight + 10, pointer)
                                        && pointer == activePointerB) {
                                    Effects.player.useHotbar(slot);
                                    secondarySkillButtons[slot].pressed = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        // The minimap button only reacts while shown; expButton only once goalX has reached edgeX.
        if (showMinimap) {
            minimapButton.update();
        }
        if (Effects.player.goalX >= Effects.player.edgeX) {
            expButton.update();
        }
        try {
            if (!chatVisible) {
                return;
            }
            // tapping the chat ticker opens the matching chat tab
            int left = jumpButton.x + 40;
            int width;
            // The ticker's tap strip is the bottom 12 px from 40 px right of the jump button to 10
            // px left of the target button, at least 1 px wide; only pointer 0 is tested, and any
            // exception raised in this block is caught and dropped.
            if ((width = targetButton.x - 10 - left) < 0) {
                width = 1;
            }
            if (!GameCanvas.isTouchInRect(left, Display.height - 12, width, 12, 0)) {
                return;
            }
            openChatTab();
        } catch (Exception ex) {
        }
    }

    /**
     * The tab of the line the ticker shows, for its tap and the game menu's messages entry; with no
     * line shown, the private messages tab.
     */
    public final void openChatTab() {
        if (!chatVisible) {
            Effects.player.openChat();
            return;
        }
        // Each line kind maps to a tab: kind 1 to tab 1 and kind 2 to tab 0 of stateMenu, kind 3
        // to tab 2 of stateTrade, and kind -1 to tab 2 of stateMenu.
        if (chatType == 1) {
            GameCanvas.stateMenu.selectedIndex = 1;
            GameCanvas.stateMenu.open(GameCanvas.world);
            return;
        }
        if (chatType == 2) {
            GameCanvas.stateMenu.selectedIndex = 0;
            GameCanvas.stateMenu.open(GameCanvas.world);
            return;
        }
        if (chatType == 3) {
            GameCanvas.stateTrade.selectedIndex = 2;
            GameCanvas.stateTrade.open(GameCanvas.world);
            return;
        }
        // A line of any other kind opens nothing.
        if (chatType != -1) {
            return;
        }
        GameCanvas.stateMenu.selectedIndex = 2;
        GameCanvas.stateMenu.open(GameCanvas.world);
    }

    /**
     * Returns true and shows a four-entry debug menu when the text is exactly "/devmenu"; any
     * other text returns false and changes nothing. The entries send action 50 with values 0 to 3,
     * which onRelease turns into toggles of hidden, the player's testSkill,
     * GameCanvas.debugEnabled and Mob.debugIds.
     */
    public static boolean enableAdminCheats(String text) {

        if (text.compareTo("/devmenu") == 0) {
            ObjectList menuItem = new ObjectList();
            showUiItem = new Button("Show UI", 50, 0, Effects.hud);
            menuItem.add(showUiItem);
            testSkillItem = new Button("Test Skill", 50, 1, Effects.hud);
            menuItem.add(testSkillItem);
            sysoutItem = new Button("Sysout", 50, 2, Effects.hud);
            menuItem.add(sysoutItem);
            showIdItem = new Button("Show ID", 50, 3, Effects.hud);
            menuItem.add(showIdItem);
            GameCanvas.overlayLayer.show(menuItem, "Admin Cheat");
            return true;
        }

        return false;
    }

    public final void draw(Canvas2 g) {
        // A hidden HUD skips even the clip reset; a highlighted player gets only the reset.
        if (hidden)
            return;
        GameCanvas.resetClip(g);
        if (Effects.player != null && Effects.player.highlighted)
            return;
        // Left edge of the player block: just right of the profile panel while it is visible,
        // otherwise GameCanvas.getDefaultIndex().
        int i = GameCanvas.profilePanel.visible ? GameCanvas.profilePanel.x + GameCanvas.profilePanel.width : GameCanvas.getDefaultIndex();
        if (hudEnabled) {
            GameCanvas.getDefaultIndex();
            int j = i;
            // A 27 x 17 box whose fill rises from the bottom (y = 18 - gauge); gauge is clamped to
            // 0..17.
            int gauge = 0;
            g.setColor(-2982612);
            g.fillRect(i + 1, 1, 27, 17);
            if (Effects.player != null) {
                if (Effects.player.waiting) {
                    g.setColor(-1685698);
                    // While casting, the fill is the absolute remaining time in whole seconds
                    // times 17 over castDuration / 10. Example: castDuration 100 and 5 s left give
                    // 5 * 17 / 10 = 8 px.
                    if ((gauge = MathUtils.abs((int) ((Effects.player.castEndTime - GameCanvas.frameTimeMillis) / 1000L)) * 17 / (Effects.player.castDuration / 10)) <= 0)
                        gauge = 0;
                    else if (gauge > 17)
                        gauge = 17;
                } else {
                    // Otherwise the fill tracks hudBarX out of edgeX, and a full gauge blinks,
                    // using the first colour on 7 of every 15 frames. Example: hudBarX 50 and
                    // edgeX 100 give 850 / 100 = 8 px.
                    if (Effects.player.hudBarX >= Effects.player.edgeX) {
                        if (GameCanvas.frameCounter % 15 < 7)
                            g.setColor(-1685698);
                        else
                            g.setColor(-2436002);
                    } else {
                        g.setColor(-2436002);
                    }
                    if ((gauge = Effects.player.hudBarX * 17 / Effects.player.edgeX) <= 0)
                        gauge = 0;
                    else if (gauge > 17)
                        gauge = 17;
                }
            }
            g.fillRect(i + 1, 18 - gauge, 27, gauge);
            g.setColor(-13990400);
            // A 48 x 9 bar filled by mapX percent, between 1 and 48 px. Example: mapX 25 gives 25
            // * 48 / 100 = 12 px.
            g.fillRect(i + 10, 21, 48, 9);
            if (Effects.player.mapX > 0) {
                int l9;
                if ((l9 = Effects.player.mapX * 48 / 100) <= 0)
                    l9 = 1;
                else if (l9 > 48)
                    l9 = 48;
                g.setColor(-8329666);
                g.fillRect(i + 10, 21, l9, 9);
            }
            int k = 0;
            // The HP bar uses the upper half of the bar images and the MP bar the lower half; j2
            // is the full bar width and k2 the height of a half.
            int j2 = Bitmap.widthOf(Hud.bannerImage.source);
            int k2 = Bitmap.heightOf(Hud.bannerImage.source) / 2;
            g.drawImage(Hud.backgroundImage, i, 0, 0);
            // Each bar draws two layers: emblemImage sized by the shown value (hpShown, mpShown)
            // and bannerImage sized by the current value, each at least 1 px and at most j2.
            // Example: width 80, maxHp 200, hp 50 gives 20 px.
            if (Effects.player.hpShown > 0) {
                if (Effects.player.maxHp > 0)
                    k = Effects.player.hpShown * j2 / Effects.player.maxHp;
                if (k <= 0)
                    k = 1;
                else if (k > j2)
                    k = j2;
                g.drawRegion(Hud.emblemImage, 0, 0, k, k2, 0, i + 29, 3, 0);
                int k3;
                if ((k3 = Effects.player.hp * j2 / Effects.player.maxHp) <= 0)
                    k3 = 1;
                else if (k3 > j2)
                    k3 = j2;
                g.drawRegion(Hud.bannerImage, 0, 0, k3, k2, 0, i + 29, 3, 0);
            }
            if (Effects.player.mpShown > 0) {
                int j3;
                if ((j3 = Effects.player.mpShown * j2 / Effects.player.maxMp) <= 0)
                    j3 = 1;
                else if (j3 > j2)
                    j3 = j2;
                g.drawRegion(Hud.emblemImage, 0, k2, j3, k2, 0, i + 29, k2 + 6, 0);
                int l3;
                if ((l3 = Effects.player.mp * j2 / Effects.player.maxMp) <= 0)
                    l3 = 1;
                else if (l3 > j2)
                    l3 = j2;
                g.drawRegion(Hud.bannerImage, 0, k2, l3, k2, 0, i + 29, k2 + 6, 0);
            }
            Font.whiteFont.drawString(g, "" + Effects.player.hp, i + 15, 2, 2);
            Font.whiteFont.drawString(g, "" + Effects.player.mp, i + 15, 10, 2);
            // The level row: a value of mapX below 0 turns font1 and font2 red and drops the plus
            // sign; a zero mapX with a negative mapLayer does the same and shows "-0"; a positive
            // mapX with a negative mapLayer turns only font1 red.
            String luck = Config.formatDecimal(Effects.player.mapLayer);
            Font font = Font.whiteFont;
            Font font1 = Font.whiteFont;
            Font font2 = Font.whiteFont;
            String s = "Lv." + Effects.player.level;
            String s1 = "+" + Effects.player.mapX;
            String s2 = luck + "%";
            if (Effects.player.mapX < 0) {
                font2 = Font.redFont;
                font1 = Font.redFont;
                s1 = "" + Effects.player.mapX;
            } else if (Effects.player.mapX == 0) {
                if (Effects.player.mapLayer < 0) {
                    font2 = Font.redFont;
                    font1 = Font.redFont;
                    s1 = "-" + Effects.player.mapX;
                }
            } else if (Effects.player.mapLayer < 0)
                font1 = Font.redFont;
            font2.drawStatRow(g, s, font, s2, font1, s1, i + 34, 22);
            int k7 = i + 65;
            Font statusFont = Font.whiteFont;
            // For 2000 ms after setMessage the status text is drawn at k7 + chatFade, sliding 10
            // px left at one pixel per frame; after that the slot shows the potion-cooldown and
            // combo icons instead.
            if (GameCanvas.frameTimeMillis - chatUntil <= 0L) {
                if (chatFade > 0)
                    chatFade--;
                else
                    chatFade = 0;
                statusFont.drawString(g, chatText, k7 + chatFade, 22, 0);
            } else {
                if (Config.potionCooldown > 0) {
                    // Each icon switches frame with frameCounter % 17: 11 of every 17 frames use
                    // the second frame (1 or 3), the other 6 the first.
                    int j5 = GameCanvas.frameCounter % 17 > 10 ? 0 : 1;
                    Hud.hpBarSprite.drawFrame(j5, k7, 21, 0, g);
                }
                if (Config.comboCount > 0) {
                    int k5 = GameCanvas.frameCounter % 17 > 10 ? 2 : 3;
                    Hud.hpBarSprite.drawFrame(k5, k7 + 11, 21, 0, g);
                }
            }
            // One symbol per pending buff, each symbol width plus 1 px apart, with a heart frame
            // that advances every 4 frames drawn over it.
            for (int i5 = 0; i5 < Effects.player.pendingBuffs.size(); i5++) {
                Particle d = (Particle) Effects.player.pendingBuffs.get(i5);
                int l5 = j + 10 + i5 * (Hud.symbolSprite.width + 1);
                int i6 = 20 + Hud.symbolSprite.height;
                Hud.symbolSprite.drawFrame(d.kind, l5, i6, 0, g);
                Hud.heartSprite.drawFrame(GameCanvas.frameCounter / 4 % Hud.heartSprite.frameCount, l5, i6, 0, g);
            }

            if (GameCanvas.profilePanel.visible) {
                String s3 = Ids.zone + " " + GameCanvas.tileMap.prevMapIndex +
                        " - " + GameCanvas.tileMap.label;
                // Without a label the box shows just the zone and index, and with a negative
                // prevMapIndex an empty string.
                if (GameCanvas.tileMap.label == null || GameCanvas.tileMap.label.equals("")) {
                    if (GameCanvas.tileMap.prevMapIndex >= 0)
                        s3 = Ids.zone + " " + GameCanvas.tileMap.prevMapIndex;
                    else
                        s3 = "";
                }
                if (GameCanvas.overlay == null) {
                    int j6 = Font.defaultFont.stringWidth(s3) + 4 + 10;
                    int k6 = Font.defaultFont.lineHeight() + 4;
                    j += 5;
                    // The zone box sits 4 px above the bottom, or above the chat ticker while it
                    // is visible.
                    int l6 = Display.height - k6 - (chatVisible ? chatFont.lineHeight() + 2 : 0) - 4;
                    Hud.drawFancyBorder(g, j, l6, j6, k6, -1, 0, 0);
                    Font.defaultFont.drawString(g, s3, j + j6 / 2, l6 + 4, 2);
                }
            }
            BuffTimer.drawEntries(g, Hud.backgroundImage.width() + 3 + i, GameCanvas.getDefaultIndex());
        }
        int i6 = Display.centerX;
        // Width handed to paintSkillButtons: half the screen, or 100 on small screens;
        // paintSkillButtons widens it further if the header needs more.
        if (GameCanvas.smallScreen)
            i6 = 100;
        paintSkillButtons(g, i + Display.width / 2, GameCanvas.getDefaultIndex(), i6);
        paintSkillNames(g, i + Display.centerX - 50, GameCanvas.getDefaultIndex(), 100);
        if (canShowControls() && touchEnabled) {
            paintPlaceholders(g);
            // The condition reduces to !isSoundEnabled(), so the attack, jump and toggle controls
            // and the analog pad appear only in the two-cluster layout.
            if ((!GameCanvas.isSoundEnabled() || GameCanvas.currentScreen != GameCanvas.world) && !GameCanvas.isSoundEnabled()) {
                if (panelOpen) {
                    AnalogIcons q = mainPanel;
                    if (AnalogIcons.analogIcon1 != null)
                        g.drawImage(AnalogIcons.analogIcon1, q.leftX, q.leftY, 3);
                    if (AnalogIcons.analogIcon2 != null)
                        g.drawImage(AnalogIcons.analogIcon2, q.rightX, q.rightY, 3);
                } else {
                    attackButton.draw(g);
                    jumpButton.draw(g);
                }
                // The toggle shows outside mode 2 and outside battle and events, and only while
                // showSkillBar is set.
                if (skillMode != 2 && showSkillBar && !Effects.player.battleActive && !Effects.player.eventActive)
                    toggleButton.draw(g);
            }
            if (showTargetButton) {
                targetButton.draw(g);
                // Devices without pointer events get a "0" label on the target button: 22 px down
                // in the single-row layout, 8 px up otherwise.
                int i10 = GameCanvas.isSoundEnabled() ? 22 : -8;
                if (!GameCanvas.hasPointerEvents)
                    Font.labelFont.drawString(g, "0", targetButton.x + targetButton.width / 2, targetButton.y + i10, 2);
            }
        }
        // Drawn even when canShowControls is false; drawSkillHotkeys itself decides whether to
        // paint.
        drawSkillHotkeys(g);
        if (canShowControls() && showMinimap) {
            minimapButton.draw(g, minimapButton.x, minimapButton.y, 1);
            // With touch, the alert animation sits beside the minimap icon; without it, at a fixed
            // spot 50 px from the left and 15 px above the bottom.
            if (alertActive) {
                if (GameCanvas.hasPointerEvents)
                    Hud.doorSprite.draw(GameCanvas.frameCounter / 6 % Hud.doorSprite.frameCount, minimapButton.x + Hud.iconSprite.width - 2, minimapButton.y + Hud.iconSprite.height / 2, 0, 17, g);
                else
                    Hud.doorSprite.draw(GameCanvas.frameCounter / 6 % Hud.doorSprite.frameCount, 50, Display.height - 15, 0, 17, g);
            }
        }
        // One panel takes the top-right corner in world, outside events: item menus, then gauge
        // bars, then the pet bar, then the target panel, then the stat counters. The pet bar moves
        // 20 px down when stacked under menus or gauges.
        if (!isPartyInvited()) {
            if (notifyVisible)
                paintNotice(g);
            else if (GameCanvas.currentScreen == GameCanvas.world && Effects.player != null && !Effects.player.eventActive) {
                if (GameCanvas.messageBox.menus.size() > 0) {
                    ItemMenu.drawFirst(g, GameCanvas.messageBox.menus);
                    if (GameCanvas.tileMap.isTriggerItem())
                        drawPlayerInfo(g, 20);
                } else if (GaugeBar.instances.size() > 0) {
                    GaugeBar.drawAll(g);
                    if (GameCanvas.tileMap.isTriggerItem())
                        drawPlayerInfo(g, 20);
                } else if (GameCanvas.tileMap.isTriggerItem()) {
                    drawPlayerInfo(g, 0);
                } else if (targetNpc != null) {
                    if (targetNpc != null && GameCanvas.currentScreen == GameCanvas.world) {
                        GameCanvas.getDefaultIndex();
                        int k14 = Hud.medalSprite.width;
                        // The panel's right edge is targetBarX; frame 1 of the medal sprite is the
                        // empty frame and frame 0, clipped from the right, the health fill.
                        int j2 = targetBarX - k14 - GameCanvas.getDefaultIndex();
                        int i3 = Hud.medalSprite.height;
                        int j4 = i3 + 10;
                        Hud.medalSprite.draw(1, j2, j4, 0, 0, g);
                        if (targetNpc.hpShown > 0) {
                            int l12;
                            // The fill is at least 5 px, and below 30 % health it is shown on 10
                            // of every 17 frames. Example: hpShown 20 of maxHp 100 is 20 %, so it
                            // blinks.
                            if ((l12 = targetNpc.hpShown * k14 / targetNpc.maxHp) <= 5)
                                l12 = 5;
                            else if (l12 > k14)
                                l12 = k14;
                            int k4 = targetNpc.hpShown * 100 / targetNpc.maxHp;
                            g.setClip(j2 + k14 - l12, j4, l12, i3);
                            boolean flag2 = true;
                            if (k4 < 30) {
                                if (GameCanvas.frameCounter % 17 < 10)
                                    flag2 = true;
                                else
                                    flag2 = false;
                            }
                            if (flag2)
                                Hud.medalSprite.draw(0, j2, j4, 0, 0, g);
                            GameCanvas.resetClip(g);
                        }
                        int k3 = targetBarX;
                        int j14 = 1;
                        // A name narrower than the medal goes at the medal's centre with anchor 2;
                        // a wider one stays at targetBarX with anchor 1.
                        if (Hud.getFont(targetNpc.relationKind(), 0).stringWidth(targetNpc.displayName) < Hud.medalSprite.width) {
                            k3 = j2 + Hud.medalSprite.width / 2;
                            j14 = 2;
                        }
                        Hud.getFont(targetNpc.relationKind(), 0).drawTextWith(g, targetNpc.displayName, k3, 2, j14, Font.hintFont);
                        drawTargetLabel(g, targetNpc, targetBarX - 2, 22);
                    }
                } else {
                    drawStats(g, Font.whiteFont);
                }
            } else {
                drawStats(g, Font.whiteFont);
            }
        }
        // The chat field is drawn while active, and always in the single-row layout.
        if (hudPanel.isActive() || GameCanvas.isSoundEnabled())
            hudPanel.draw(g);
        chatButton.draw(g, chatButton.x, chatButton.y);
        buttonMenu.draw(g, buttonMenu.x, buttonMenu.y);
        if (notifyVisible)
            paintNotice(g);
        if (chatVisible) {
            // A 14 px strip across the screen at chatTopY; lines of a kind other than -1 leave 20
            // px at their start for an icon.
            g.setColor(-15463396);
            int k10 = chatTopY;
            int l12 = Display.width;
            GameCanvas.getDefaultIndex();
            g.fillRect(0, k10, l12, 14);
            chatFont.drawString(g, chatTextLeft, chatTextX + (chatType != -1 ? 20 : 0), chatTopY + 1, 0);
            if (chatType != -1) {
                // Kind 1 loads its icon from the pet cache on the first frames; until the bitmap
                // is there nothing is drawn in its place.
                if (chatType == 1) {
                    if (chatIcon != null && chatIcon.bitmap != null)
                        g.drawImage(chatIcon.bitmap, chatTextX, chatTopY + 1, 0);
                    else
                        chatIcon = ImageCache.loadImage((byte) 2, (short) 90, ImageCache.petCache);
                }
                if (chatType == 2 && Hud.sprites != null)
                    g.drawRegion(Hud.sprites[16], 0, 0, 14, 16, 0, chatTextX, chatTopY - 1, 0);
                int l13 = chatFont.stringWidth(chatTextLeft);
                // The second part (subText) follows the first part in font 0; lines of kind -1
                // show only their first part.
                Hud.getFont(0, 0).drawString(g, chatTextRight, chatTextX + (chatType != -1 ? 20 : 0) +
                        l13, chatTopY + 1, 0);
            }
        }
        if (tipVisible)
            tipFont.drawString(g, tipText, tipX, tipTop + tipOffsetY, 2);
    }

    /**
     * Shows a status line beside the level row for 2000 ms; draw slides it in from 10 px to the
     * right, one pixel per frame.
     */
    public final void setMessage(String chatText) {
        this.chatText = chatText;
        chatUntil = GameCanvas.frameTimeMillis + 2000L;
        chatFade = 10;
    }

    /**
     * Builds the whole control layout. The order matters: the images must be loaded before the
     * buttons, skill positions before the buttons derived from them, and setPanelMode last, since
     * it replaces the toggle button made here.
     */
    public final void initLayout() {
        hudPanel = new MenuOption(Ids.message, 2, Display.height - 14 - MenuOption.getFieldHeight(), Display.width / 2);
        hudPanel.setMaxLength(70);
        buttonSize = 21;
        buttonHeight = 21;
        // Loads btn_1 and btn_2 (and their focus versions) as 21 x 21 frames into indexes 1 and 2;
        // index 0 is not loaded here.
        for (int i = 1; i < buttonIcons.length; i++) {
            buttonIcons[i] = new Animation(Bitmap.load("/interface/btn_icon/btn_" + i + ".png"), 21, 21);
            buttonFocusIcons[i] = new Animation(Bitmap.load("/interface/btn_icon/btn_focus_" + i + ".png"), 21, 21);
        }
        initSkillButtons();
        targetX = skillSlotPositions[0][0] - 2 * buttonSize;
        targetY = skillSlotPositions[0][1];
        // Two-cluster layout: attack and jump sit two button widths apart on slot 0's row, with
        // the toggle between them one row up. Potion and elixir share slot 5, item shares slot 0,
        // and target sits two widths left of slot 0. Example on 240 x 320: slot 0 is (156, 284),
        // so attack is at x 21, jump at 63, toggle at 42 and target at 114.
        if (!GameCanvas.isSoundEnabled()) {
            targetX = skillSlotPositions[0][0] - 2 * buttonSize;
            targetY = skillSlotPositions[0][1];
            attackX = buttonSize;
            attackY = skillSlotPositions[0][1];
            jumpX = attackX + 2 * buttonSize;
            jumpY = attackY;
            toggleX = attackX + buttonSize;
            toggleY = skillSlotPositions[1][1];
            elixirX = skillSlotPositions[5][0];
            elixirY = skillSlotPositions[5][1];
            potionX = elixirX;
            potionY = elixirY;
            itemX = skillSlotPositions[0][0];
            itemY = skillSlotPositions[0][1];
        }
        attackButton = new ButtonIcons(attackX, attackY, (byte) 0, buttonIcons[1], buttonFocusIcons[1], true);
        jumpButton = new ButtonIcons(jumpX, jumpY, (byte) 1, buttonIcons[1], buttonFocusIcons[1], true);
        toggleButton = new ButtonIcons(toggleX, toggleY, (byte) 2, buttonIcons[1], buttonFocusIcons[1], true);
        potionButton = new ButtonIcons(potionX, potionY, (byte) 3, buttonIcons[1], buttonFocusIcons[1], true);
        elixirButton = new ButtonIcons(elixirX, elixirY, (byte) 4, buttonIcons[1], buttonFocusIcons[1], true);
        itemButton = new ButtonIcons(itemX, itemY, (byte) 0, buttonIcons[2], buttonFocusIcons[2], true);
        // Must run after initSkillButtons, because the button positions come from skillSlotPositions.
        refresh();
        // Each button's code is the action onRelease receives: 4 opens the main state, 5 the
        // inventory, 12 the skill menu, 11 toggles the profile panel, 15 sends a buffered refresh,
        // 13 opens the selected object's menu and 14 the chat.
        buttonMenu = new Button(Ids.menu, 4, this);
        hpBar = new Button(Ids.infoTab, 5, this);
        buttonSkill = new Button(Ids.skills, 12, this);
        minimapButton = new Button(Ids.zone, 11, this);
        expButton = new Button(Ids.anger, 15, this);
        new Button(Ids.info, 13, this);
        chatButton = new Button(Ids.messageLabel, 14, this);
        keyLeftBinding = new Button(Ids.wakeNow, 16, this);
        keyRightBinding = new Button(Ids.faint, 17, this);
        keyUpBinding = new Button(Ids.goHomeSleep, 18, this);
        // The chat button fills the top-right 21 px square and the menu button sits just left of
        // it. Example: width 240 gives minimapX 217, chat at x 219 and menu at 196.
        minimapSize = 21;
        minimapMargin = 2;
        minimapX = Display.width - minimapSize - minimapMargin;
        minimapY = 1;
        chatButton.setBounds(minimapX + minimapMargin, minimapY, minimapSize, minimapSize, buttonIcons[1], buttonFocusIcons[1]);
        buttonMenu.setBounds(minimapX - minimapSize, minimapY, minimapSize, minimapSize, buttonIcons[2], buttonFocusIcons[2]);
        GameCanvas.profilePanel.layout();
        // With touch the minimap icon goes below the player block, and the exp button answers in a
        // 30 x 20 area at the top left.
        if (GameCanvas.hasPointerEvents) {
            int iconY = Bitmap.heightOf(Hud.backgroundImage.source) + Hud.iconSprite.height / 2 + 5;
            minimapButton.setIcon(GameCanvas.getDefaultIndex(), iconY, "", Hud.iconSprite);
            expButton.setArea(0, 1, 30, 20, expButton.icon);
        }
        setPanelMode(panelOpen);
    }

    /**
     * Re-creates the target button; in the single-row layout it moves to one gap plus one width
     * left of the last used slot. Example: width 320, four slots, size 21, gap 14 give 320 - 5 - 4
     * * 35 - 21 = 154.
     */
    public final void refresh() {
        if (GameCanvas.isSoundEnabled()) {
            targetX = Display.width - 5 - QuickSlot.count * (buttonSize + skillGap) - buttonSize;
            targetButton = new ButtonIcons(targetX, targetY, (byte) 4, buttonIcons[2], buttonFocusIcons[2], true);
            return;
        }
        targetButton = new ButtonIcons(targetX, targetY, (byte) 4, buttonIcons[2], buttonFocusIcons[2], true);
    }

    private void initSkillButtons() {
        secondarySkillCount = 6;
        // One quick slot per skill position (seven) and six hotbar slots, all replaced with fresh
        // empty QuickSlots.
        Config.quickSlots = new QuickSlot[skillSlotPositions.length];
        for (int i = 0; i < Config.quickSlots.length; i++) {
            Config.quickSlots[i] = new QuickSlot();
        }
        Config.hotbarSlots = new QuickSlot[secondarySkillCount];
        for (int i = 0; i < Config.hotbarSlots.length; i++) {
            Config.hotbarSlots[i] = new QuickSlot();
        }
        if (!GameCanvas.isSoundEnabled()) {
            // Two-cluster positions form a block at the bottom right: leftX and rightX are two
            // button widths apart, bottomY is one row and a half above the bottom and topY two
            // rows above it. Slots 1 and 3, 2 and 4, and 0 and 6 share a place, since only one
            // page is live at a time.
            int leftX = Display.width - buttonHeight - 3 * buttonSize;
            int bottomY = Display.height - buttonHeight - buttonHeight / 2 - 5;
            int rightX = Display.width - buttonHeight - buttonSize;
            int topY = Display.height - buttonHeight - 2 * buttonHeight - 5;
            skillSlotPositions[0][0] = leftX;
            skillSlotPositions[0][1] = bottomY;
            skillSlotPositions[1][0] = leftX;
            skillSlotPositions[1][1] = topY;
            skillSlotPositions[2][0] = rightX;
            skillSlotPositions[2][1] = topY;
            skillSlotPositions[3][0] = leftX;
            skillSlotPositions[3][1] = topY;
            skillSlotPositions[4][0] = rightX;
            skillSlotPositions[4][1] = topY;
            skillSlotPositions[5][0] = rightX;
            skillSlotPositions[5][1] = bottomY;
            skillSlotPositions[6][0] = leftX;
            skillSlotPositions[6][1] = bottomY;
            skillButtons = new ButtonIcons[skillSlotPositions.length];
            for (int i = 0; i < skillButtons.length; i++) {
                skillButtons[i] = new ButtonIcons(skillSlotPositions[i][0], skillSlotPositions[i][1], (byte) 0, null, null, true);
            }
            // Hotbar buttons 0 to 2 reuse slots 0 to 2, button 3 reuses slot 5, and buttons 4 and
            // 5 form a column two widths left of slot 0.
            secondarySkillButtons = new ButtonIcons[secondarySkillCount];
            for (int i = 0; i < secondarySkillButtons.length; i++) {
                int sideX = skillSlotPositions[0][0] - 2 * buttonSize;
                if (i == 5) {
                    secondarySkillButtons[i] = new ButtonIcons(sideX, skillSlotPositions[1][1], (byte) 0, null, null, true);
                } else if (i == 4) {
                    secondarySkillButtons[i] = new ButtonIcons(sideX, skillSlotPositions[0][1], (byte) 0, null, null, true);
                } else if (i == 3) {
                    secondarySkillButtons[i] = new ButtonIcons(skillSlotPositions[5][0], skillSlotPositions[5][1], (byte) 0, null, null, true);
                } else {
                    secondarySkillButtons[i] = new ButtonIcons(skillSlotPositions[i][0], skillSlotPositions[i][1], (byte) 0, null, null, true);
                }
            }
            return;
        }
        // Single-row layout: slot i sits i steps of buttonSize + 14 left of the right edge less 5,
        // on a row 14 px above the bottom row of buttons; the hotbar loop writes the same values
        // into positions 0 to 5.
        skillGap = 14;
        int right = Display.width - 5;
        int rowY = Display.height - buttonHeight - skillGap;
        skillButtons = new ButtonIcons[skillSlotPositions.length];
        for (int i = 0; i < skillButtons.length; i++) {
            skillSlotPositions[i][0] = right - i * (buttonSize + skillGap) - buttonSize;
            skillSlotPositions[i][1] = rowY;
            skillButtons[i] = new ButtonIcons(skillSlotPositions[i][0], skillSlotPositions[i][1], (byte) 0, null, null, true);
        }
        secondarySkillButtons = new ButtonIcons[secondarySkillCount];
        for (int i = 0; i < secondarySkillButtons.length; i++) {
            skillSlotPositions[i][0] = right - i * (buttonSize + skillGap) - buttonSize;
            skillSlotPositions[i][1] = rowY;
            secondarySkillButtons[i] = new ButtonIcons(skillSlotPositions[i][0], skillSlotPositions[i][1], (byte) 0, null, null, true);
        }
        // The chat field runs from x 2 to 10 px short of the row's right end, capped at
        // Display.maxWidth, on the skill row.
        int fieldX = right - 10;
        int fieldY = rowY;
        int fieldWidth = fieldX;
        if (fieldX > Display.maxWidth) {
            fieldWidth = Display.maxWidth;
        }
        hudPanel = new MenuOption();
        hudPanel.placeholder = Ids.message;
        hudPanel.focused = false;
        hudPanel.width = fieldWidth;
        hudPanel.x = 2;
        hudPanel.y = fieldY;
        hudPanel.setFocus(false);
        hudPanel.setMaxLength(70);
        hudPanel.setText(Ids.message);
        chatX = hudPanel.x + hudPanel.width + 2;
        chatY = hudPanel.y;
        new ButtonIcons(chatX, chatY, (byte) 2, buttonIcons[1], buttonFocusIcons[1], false);
        // Each scroll bar covers a box a third of the screen high, directly above the chat field
        // and 4 px narrower, with its track on the right edge.
        barWidth = hudPanel.width - 4;
        barHeight = Display.height / 3;
        barX = hudPanel.x + 2;
        barY = hudPanel.y - barHeight;
        statBarHp = new ScrollBar(barX, barY, barWidth, barHeight, 0);
        statBarHpBg.set(barX + barWidth, barY, barHeight, -8948105);
        statBarMp = new ScrollBar(barX, barY, barWidth, barHeight, 0);
        statBarMpBg.set(barX + barWidth, barY, barHeight, -8948105);
        statBarSp = new ScrollBar(barX, barY, barWidth, barHeight, 0);
        statBarSpBg.set(barX + barWidth, barY, barHeight, -8948105);
        expBar = new ScrollBar(barX, barY, barWidth, barHeight, 0);
        expBarBg.set(barX + barWidth, barY, barHeight, -8948105);
    }

    /**
     * Draws the skill buttons that updateWidgets hit-tests, under the same checks for skill panel,
     * battle, events and mode.
     */
    private void paintPlaceholders(Canvas2 g) {
        if (skillPanelEnabled && !Effects.player.battleActive && !Effects.player.eventActive) {
            if (!GameCanvas.isSoundEnabled()) {
                // Page 0 in the two-cluster layout: visibleSlots is at most 3 there; slot 0 shows
                // the auto-cast button when autoAttack is set, followed by the potion or elixir
                // button picked by autoTarget.
                if (skillMode == 0) {
                    for (int i = 0; i < visibleSlots; i++) {
                        if (i == 0) {
                            if (autoAttack) {
                                itemButton.draw(g);
                            } else {
                                skillButtons[i].draw(g);
                            }
                        } else {
                            skillButtons[i].draw(g);
                        }
                    }
                    if (autoTarget) {
                        potionButton.draw(g);
                        return;
                    }
                    elixirButton.draw(g);
                    return;
                }
                if (skillMode == 1) {
                    // The second page draws slots 3 up to availableSkills.
                    for (int i = 3; i < availableSkills; i++) {
                        skillButtons[i].draw(g);
                    }
                    return;
                }
                // Automatic mode shows only the auto-cast and potion buttons.
                if (skillMode == 2) {
                    itemButton.draw(g);
                    potionButton.draw(g);
                    return;
                }
            } else {
                // Single-row layout: the slots are numbered from 1, or use hotkeyLabels on devices
                // without pointer events.
                for (int i = 0; i < visibleSlots; i++) {
                    // Without touch, the slot selected by mode gets a 2 px highlight frame.
                    if (!GameCanvas.hasPointerEvents && mode == i) {
                        g.setColor(-855308);
                        g.fillRect(skillButtons[i].x - 2, skillButtons[i].y - 2, skillButtons[i].width + 4, skillButtons[i].height + 4);
                    }
                    skillButtons[i].draw(g);
                    // This branch runs only when isSoundEnabled() is true, so the label always
                    // sits 22 px down.
                    int labelOffset = GameCanvas.isSoundEnabled() ? 22 : -8;
                    String label = String.valueOf(i + 1);
                    Font labelFont = Font.hotkeyFont;
                    if (!GameCanvas.hasPointerEvents && i < hotkeyLabels.length) {
                        label = hotkeyLabels[i];
                        labelFont = Font.labelFont;
                    }
                    labelFont.drawString(g, label, skillButtons[i].x + skillButtons[i].width / 2, skillButtons[i].y + labelOffset, 2);
                }
            }
        }
    }

    /**
     * In battle or events draws all hotbar buttons with their labels; devices without pointer
     * events also get a frame on the slot chosen by mode.
     */
    private static void drawSkillHotkeys(Canvas2 g) {
        if (skillPanelEnabled && (Effects.player.battleActive || Effects.player.eventActive)) {
            for (int i = 0; i < secondarySkillCount; i++) {
                if (!GameCanvas.hasPointerEvents && mode == i) {
                    g.setColor(-855308);
                    g.fillRect(secondarySkillButtons[i].x - 2, secondarySkillButtons[i].y - 2, secondarySkillButtons[i].width + 4, secondarySkillButtons[i].height + 4);
                }
                secondarySkillButtons[i].draw(g);
                int labelOffset = GameCanvas.isSoundEnabled() ? 22 : -8;
                String label = String.valueOf(i + 1);
                Font labelFont = Font.hotkeyFont;
                if (!GameCanvas.hasPointerEvents) {
                    if (i < hotkeyLabels.length) {
                        label = hotkeyLabels[i];
                    }
                    labelFont = Font.labelFont;
                }
                labelFont.drawString(g, label, secondarySkillButtons[i].x + secondarySkillButtons[i].width / 2, secondarySkillButtons[i].y + labelOffset, 2);
            }
        }
    }

    /**
     * Battle and event key input: the attack key fires hotbar slot mode on devices without pointer
     * events and slot 0 otherwise, and five other keys fire slots 1 to 5. Only the first key found
     * is handled per call.
     */
    public static void handleSkillKeys() {
        if (skillPanelEnabled && (Effects.player.battleActive || Effects.player.eventActive)) {
            if (GameCanvas.isAttackKeyHeld()) {
                if (!GameCanvas.hasPointerEvents) {
                    Effects.player.useHotbar(mode);
                    return;
                }
                Effects.player.useHotbar(0);
                return;
            }
            if (GameCanvas.keyHeld[21]) {
                Effects.player.useHotbar(1);
                return;
            }
            if (GameCanvas.keyHeld[23]) {
                Effects.player.useHotbar(2);
                return;
            }
            if (GameCanvas.keyHeld[29]) {
                Effects.player.useHotbar(3);
                return;
            }
            if (GameCanvas.keyHeld[27]) {
                Effects.player.useHotbar(4);
                return;
            }
            if (GameCanvas.keyHeld[10]) {
                Effects.player.useHotbar(5);
            }
        }
    }

    /**
     * Draws the pet's health bar at the top right: a track of sprite caps and middle parts, a
     * trailing layer for hpShown and a layer for current hp, then name, pip, hp numbers and level
     * label.
     */
    private static void drawPlayerInfo(Canvas2 g, int offsetY) {
        Mob target;
        if ((target = Mob.findPet()) != null) {
            // Nothing is drawn off the world screen, or for a dead or invisible pet.
            if (GameCanvas.currentScreen != GameCanvas.world) {
                return;
            }
            if (target.dead) {
                return;
            }
            if (target.isInvisible()) {
                return;
            }
            int trackWidth;
            // The track is half the screen wide, at most 100 px, and ends 5 px from the right
            // edge.
            if ((trackWidth = Display.centerX) > 100) {
                trackWidth = 100;
            }
            int trackY = offsetY + 2 + GameCanvas.getDefaultIndex();
            int trackX = Display.width - trackWidth - 5 - GameCanvas.getDefaultIndex();
            int partHeight = Hud.arrowSprite.height;
            int partWidth = Hud.arrowSprite.width;
            Hud.arrowSprite.draw(0, trackX, trackY, 2, 0, g);
            Hud.arrowSprite.draw(0, trackX + trackWidth - partWidth, trackY, 0, 0, g);
            // Middle parts fill the gap between the caps, rounded up, and the last one is placed
            // flush against the right cap. Example: width 100 and part width 16 give 100 / 16 - 2
            // = 4, plus one for the remainder, so 5 parts.
            int parts = trackWidth / partWidth - 2;
            if (trackWidth % Hud.arrowSprite.width != 0) {
                parts++;
            }
            for (int part = 0; part < parts; part++) {
                int partX = trackX + 10 + part * partWidth;
                if (part == parts - 1) {
                    partX = trackX + trackWidth - (partWidth << 1);
                }
                Hud.arrowSprite.draw(1, partX, trackY, 0, 0, g);
            }
            // Both fills grow from the right end and are at least 5 px; the trailing hpShown layer
            // goes under the current hp layer.
            if (target.hpShown > 0) {
                int fill;
                if ((fill = target.hpShown * trackWidth / target.maxHp) <= 5) {
                    fill = 5;
                } else if (fill > trackWidth) {
                    fill = trackWidth;
                }
                g.setClip(trackX + trackWidth - fill, trackY, fill, partHeight);
                Hud.crownSprite.draw(0, trackX, trackY, 2, 0, g);
                Hud.crownSprite.draw(0, trackX + trackWidth - partWidth, trackY, 0, 0, g);
                for (int part = 0; part < parts; part++) {
                    int partX = trackX + 10 + part * partWidth;
                    if (part == parts - 1) {
                        partX = trackX + trackWidth - (partWidth << 1);
                    }
                    Hud.crownSprite.draw(1, partX, trackY, 0, 0, g);
                }
                GameCanvas.resetClip(g);
            }
            int fill;
            if ((fill = target.hp * trackWidth / target.maxHp) <= 5) {
                fill = 5;
            } else if (fill > trackWidth) {
                fill = trackWidth;
            }
            g.setClip(trackX + trackWidth - fill, trackY, fill, partHeight);
            Hud.arrowSprite.draw(2, trackX, trackY, 2, 0, g);
            Hud.arrowSprite.draw(2, trackX + trackWidth - partWidth, trackY, 0, 0, g);
            for (int part = 0; part < parts; part++) {
                int partX = trackX + 10 + part * partWidth;
                if (part == parts - 1) {
                    partX = trackX + trackWidth - (partWidth << 1);
                }
                Hud.arrowSprite.draw(3, partX, trackY, 0, 0, g);
            }
            GameCanvas.resetClip(g);
            Hud.getFont(target.relationKind(), 0).drawTextWith(g, target.displayName, trackX + trackWidth, trackY + partHeight + 1, 1, Font.hintFont);
            Hud.pipSprite.drawFrame(0, trackX - Hud.pipSprite.width + 3, trackY - 1, 0, g);
            Font.whiteFont.drawString(g, target.hp + "/" + target.maxHp, trackX + trackWidth - 2, trackY + 2, 1);
            drawTargetLabel(g, target, trackX + trackWidth, trackY + partHeight + 12);
        }
    }

    /**
     * Points the target panel at a mob for 4000 ms. The same mobId keeps the panel where it rests;
     * a new mob starts it off the right edge by the name width, or by the medal width for shorter
     * names, and update slides it in.
     */
    public final void addMob(Mob target) {
        boolean isNew = true;
        if (targetNpc != null && target.mobId == targetNpc.mobId) {
            isNew = false;
        }
        targetNpc = target;
        targetUntil = GameCanvas.frameTimeMillis + 4000L;
        targetBarBaseX = Display.width - 10;
        if (isNew) {
            // a new target slides in from the right edge
            if (Hud.getFont(targetNpc.relationKind(), 0).stringWidth(targetNpc.displayName) < Hud.medalSprite.width) {
                targetBarX = targetBarBaseX + Hud.medalSprite.width;
                return;
            }
            targetBarX = targetBarBaseX + Hud.getFont(targetNpc.relationKind(), 0).stringWidth(targetNpc.displayName);
            return;
        }
        targetBarX = targetBarBaseX;
    }

    /**
     * Draws pending hit digits right to left ending at x, then the "Lv." text just left of them,
     * if the level is above 0.
     */
    private static void drawTargetLabel(Canvas2 g, Mob target, int x, int y) {
        if (target != null) {
            ObjectList effects;
            if ((effects = target.pendingHits) != null && effects.size() > 0) {
                int step = Hud.digitSprite.width + 1;
                // Digit i goes i + 1 steps left of x, and the level text then starts 2 px past the
                // last digit. Example: 3 hits and a digit step of 8 put digits at x - 8, x - 16
                // and x - 24 and the text at x - 26.
                for (int i = effects.size() - 1; i >= 0; i--) {
                    Particle effect = (Particle) effects.get(i);
                    Hud.digitSprite.drawFrame(effect.kind, x - (i + 1) * step, y + 3, 0, g);
                }
                x = x - step * effects.size() - 2;
            }
            if (target.level > 0) {
                Hud.getFont(target.relationKind(), 0)
                        .drawTextWith(g, Ids.levelShort + "." + target.level, x, y, 1, Font.hintFont);
            }
        }
    }

    /**
     * Draws the currency counters in a box at the top right, using the eased display values that
     * update maintains.
     */
    public final void drawStats(Canvas2 g, Font font) {
        if (GameCanvas.currentScreen != GameCanvas.gameMenu && GameCanvas.currentScreen != GameCanvas.battleScreen) {
            int first = Config.displayGold;
            int second = Config.displayGems;
            int third = Config.displayPoints;
            boolean eventMode = false;
            // The trade screen and any screen in mode 1 show the two event counters and no third
            // row.
            if (GameCanvas.currentScreen == GameCanvas.stateTrade || GameCanvas.currentScreen.mode == 1) {
                eventMode = true;
            }
            if (eventMode) {
                first = Config.displayEventGold;
                second = Config.displayEventGems;
                third = -1;
            }
            // Each width is 14 plus the width of the text made from the scroll sprite's width, a
            // space, the value and a space; the box takes the widest.
            int firstWidth = 14 + font.stringWidth(Hud.scrollSprite.width + " " + first + " ");
            int secondWidth = 14 + font.stringWidth(Hud.scrollSprite.width + " " + second + " ");
            int boxWidth = firstWidth > secondWidth ? firstWidth : secondWidth;
            int boxHeight = 25;
            // A third counter makes the box 32 px tall instead of 25; its rows sit at 3, 12 and
            // the bottom, while two rows use 3 and the bottom.
            if (third >= 0) {
                int thirdWidth;
                if ((thirdWidth = 14 + font.stringWidth(Hud.scrollSprite.width + " " + third + " ")) > boxWidth) {
                    boxWidth = thirdWidth;
                }
                boxHeight = 32;
            }
            GameCanvas.getDefaultIndex();
            popupY = 0;
            popupX = Display.width - boxWidth - popupY - GameCanvas.getDefaultIndex();
            int firstY = popupY + 3;
            int secondY = popupY + boxHeight - Hud.scrollSprite.height - 3;
            int thirdY = 0;
            if (third >= 0) {
                firstY = popupY + 3;
                secondY = popupY + 12;
                thirdY = popupY + boxHeight - Hud.scrollSprite.height - 3;
            }
            // The box background is drawn only off the world screen.
            if (GameCanvas.currentScreen != GameCanvas.world) {
                Hud.drawBar(g, 0, popupX, popupY, boxWidth, boxHeight);
            }
            Hud.scrollSprite.drawFrame(0, popupX + 7, firstY, 0, g);
            Hud.scrollSprite.drawFrame(1, popupX + 7, secondY, 0, g);
            if (third >= 0) {
                Hud.scrollSprite.drawFrame(2, popupX + 7, thirdY, 0, g);
            }
            int textX = popupX + 7 + Hud.scrollSprite.width;
            font.drawString(g, "" + first, textX, firstY, 0);
            font.drawString(g, "" + second, textX, secondY, 0);
            if (third >= 0) {
                font.drawString(g, "" + third, textX, thirdY, 0);
            }
        }
    }

    /**
     * Runs the action of the released button, then always passes it to the base class.
     */
    public final void onRelease(int action, int value) {
        switch (action) {
            case 0:
                AutoPlay.enabled = !AutoPlay.enabled;
                break;
            case 3:
                GameCanvas.screenHost.page = 0;
                GameCanvas.screenHost.onEnter(GameCanvas.world);
                break;
            case 4:
                GameCanvas.showText(Ids.loadingData);
                MessageSender.getInstance().sendSelection((byte) 0);
                GameCanvas.overlayLayer.close();
                GameCanvas.mainState.selectedIndex = 0;
                GameCanvas.mainState.open(GameCanvas.world);
                break;
            case 5:
                GameCanvas.showText(Ids.loadingData);
                MessageSender.getInstance().sendSelection((byte) 1);
                GameCanvas.overlayLayer.close();
                GameCanvas.mainState.selectedIndex = GameCanvas.mainState.entries.indexOf(GameCanvas.inventoryScreen);
                GameCanvas.mainState.open(GameCanvas.world);
                break;
            // Title picker: each title takes three frames of the ribbon sprite, so the count is
            // frameCount / 3. The current title is left out, and a deselect entry (value -1)
            // appears while one is set; picking one reaches case 7.
            case 6: {
                ObjectList items = new ObjectList((byte) 0);
                int titleCount = Hud.ribbonSprite.frameCount / 3;
                for (int title = 0; title < titleCount; title++) {
                    if (Effects.player.titleId != title) {
                        Button item;
                        (item = new Button("", 7, title, this)).setImage(Hud.ribbonSprite, 3, title * 3, 1, 0, 0, true);
                        items.add(item);
                    }
                }
                if (Effects.player.titleId != -1) {
                    items.add(new Button(Ids.deselect, 7, -1, this));
                }
                GameCanvas.overlayLayer.show(items, Ids.achievement);
                break;
            }
            case 7:
                MessageSender.getInstance().sendMode((byte) value);
                GameCanvas.overlayLayer.active = false;
                break;
            case 8:
                GameCanvas.overlayLayer.active = false;
                break;
            case 11:
                GameCanvas.profilePanel.toggle();
                break;
            case 12:
                GameCanvas.showText(Ids.loadingData);
                MessageSender.getInstance().sendSelection((byte) 2);
                GameCanvas.overlayLayer.close();
                GameCanvas.mainState.selectedIndex = GameCanvas.mainState.entries.indexOf(GameCanvas.skillMenu);
                GameCanvas.mainState.open(GameCanvas.world);
                break;
            case 13:
                if (Effects.selectedObject != null) {
                    Effects.selectedObject.openMenu();
                }
                break;
            case 14:
                if (Effects.player != null) {
                    Effects.player.openChat();
                }
                break;
            case 15:
                MessageSender.getInstance().sendBufferedRefresh();
                break;
            case 16:
            case 17:
            case 18:
                // The death dialog's choices: wake now (0), wake after fainting (1), go home (2).
                MessageSender.getInstance().sendSubOption((short) (action - 16));
                MessageBox.clearPending();
                break;
            // Debug toggles from the menu that enableAdminCheats builds.
            case 50:
                switch (value) {
                    case 0:
                        hidden = !hidden;
                        break;
                    case 1:
                        Effects.player.testSkill = !Effects.player.testSkill;
                        break;
                    case 2:
                        GameCanvas.debugEnabled = !GameCanvas.debugEnabled;
                        break;
                    case 3:
                        Mob.debugIds = !Mob.debugIds;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        super.onRelease(action, value);
    }

    public static void enableControls() {
        hudEnabled = true;
        touchEnabled = true;
        skillPanelEnabled = true;
    }

    /**
     * Controls hide under an overlay, an active overlay layer, a dialog, an open gate, the minimap
     * or battle screen, or a lockout.
     */
    public static boolean canShowControls() {
        boolean visible = true;
        if (GameCanvas.overlay != null) {
            visible = false;
        } else if (GameCanvas.overlayLayer.active) {
            visible = false;
        } else if (GameCanvas.dialogScreen != null) {
            visible = false;
        }
        if (Gate.open) {
            visible = false;
        }
        if (GameCanvas.currentScreen == GameCanvas.minimapScreen) {
            visible = false;
        }
        if (GameCanvas.currentScreen == GameCanvas.battleScreen) {
            visible = false;
        }
        if (Lockout.locked) {
            visible = false;
        }
        return visible;
    }

    /**
     * Queues a ticker line and shows the bar; update slides the bar up because chatTargetY becomes
     * 14 px above the bottom.
     */
    public final void addChatMessage(String text, String subText, int fontId, int kind) {
        Particle bubble;
        (bubble = new Particle()).fontId = fontId;
        bubble.kind = (byte) kind;
        bubble.text = text;
        bubble.subText = subText;
        chatTargetY = Display.height - 14 - GameCanvas.getDefaultIndex();
        // Kind -1 goes to chatQueue and every other kind, including 2, to chatQueueWhisper.
        if (kind != -1) {
            if (kind == 2) {
                if (chatQueueWhisper.size() > 15) {
                    chatQueueWhisper.removeAt(0);
                }
                chatQueueWhisper.add(bubble);
            } else {
                if (chatQueueWhisper.size() > 15) {
                    chatQueueWhisper.removeAt(0);
                }
                chatQueueWhisper.add(bubble);
            }
        } else {
            // Dropping the oldest line once a queue holds more than 15 keeps it at 16 or fewer.
            if (chatQueue.size() > 15) {
                chatQueue.removeAt(0);
            }
            chatQueue.add(bubble);
        }
        chatVisible = true;
    }

    /**
     * Shows a notice for 2000 ms: text wrapped to half the screen width. Several lines go at the
     * screen centre with alignment 0, a single line at the right edge with alignment 1.
     */
    public final void addNotice(String text) {
        notifyLines = Font.defaultFont.wrap(text, Display.centerX);
        if (notifyLines.length > 1) {
            notifyX = Display.centerX - 5 - GameCanvas.getDefaultIndex();
            notifyAlign = 0;
        } else {
            notifyX = Display.width - 5 - GameCanvas.getDefaultIndex();
            notifyAlign = 1;
        }
        GameCanvas.getDefaultIndex();
        notifyY = 2;
        notifyVisible = true;
        notifyUntil = GameCanvas.frameTimeMillis + 2000L;
    }

    private void paintNotice(Canvas2 g) {
        // The notice expires 2 s after addNotice, checked while painting.
        if (GameCanvas.frameTimeMillis - notifyUntil > 0L) {
            notifyVisible = false;
            notifyLines = null;
            return;
        }
        // Lines go one GameCanvas.lineHeight apart from y = 2.
        if (notifyLines != null) {
            for (int i = 0; i < notifyLines.length; i++) {
                Font.defaultFont.drawTextWith(g, notifyLines[i], notifyX, notifyY + i * GameCanvas.lineHeight, notifyAlign, Font.hintFont);
            }
        }
    }

    /**
     * Queues a line for the tip banner in the font returned by Hud.getFont(6, 1); the queue is
     * kept at 11 or fewer by dropping the oldest.
     */
    public final void removeChat(String text) {
        if (tipQueue.size() > 10) {
            tipQueue.removeAt(0);
        }
        tipFont = Hud.getFont(6, 1);
        tipQueue.add(text);
        tipVisible = true;
    }

    /**
     * Empties the ticker, tip and notice queues and flags and drops the active event; chatTopY
     * stays where it is.
     */
    public final void reset() {
        notifyLines = null;
        chatTextLeft = "";
        tipText = "";
        notifyVisible = false;
        tipVisible = false;
        chatVisible = false;
        tipQueue.clear();
        chatQueue.clear();
        chatQueueWhisper.clear();
        activeTarget = null;
    }

    /**
     * True at the target map for event types 1 and 2; activeTarget.type is read whenever
     * isAtTarget holds.
     */
    private static boolean isPartyInvited() {
        if (GameCanvas.tileMap.isAtTarget()) {
            if (activeTarget.type == 1) {
                return true;
            }
            if (activeTarget.type == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True at the target map for event type 3, the progress event.
     */
    private static boolean isProgressEvent() {
        if (GameCanvas.tileMap.isAtTarget() && activeTarget.type == 3) {
            return true;
        }
        return false;
    }

    /**
     * Draws the two-sided event header: a key badge in the middle with the remaining time, a half
     * track each side filled by that side's score, and for type 2 the lives and the ranking box.
     */
    private static void paintSkillButtons(Canvas2 g, int centerX, int top, int width) {
        if (activeTarget != null) {
            // The width is at least the badge plus four track parts, and the centre is clamped so
            // the header fits between the player block and the right edge minus 5.
            if (width < Hud.keySprite.width + (Hud.flagSprite.width << 2)) {
                width = Hud.keySprite.width + (Hud.flagSprite.width << 2);
            }
            if (centerX > Display.width - width / 2 - 5) {
                centerX = Display.width - width / 2 - 5;
            }
            if (centerX < Hud.backgroundImage.width() + width / 2 + 2) {
                centerX = Hud.backgroundImage.width() + width / 2 + 2;
            }
            int partHeight = Hud.flagSprite.height;
            int nameY = top + partHeight + 5;
            if (isPartyInvited()) {
                int partWidth = Hud.flagSprite.width;
                int badgeWidth = Hud.keySprite.width;
                // Each half track is half the width less half the badge; leftX is the left end and
                // rightX starts just right of the badge.
                int halfWidth = width / 2 - badgeWidth / 2;
                int leftX = centerX - width / 2;
                int rightX = centerX + badgeWidth / 2;
                int trackY = top + 3;
                int span;
                // span is the half track without its cap; the part count rounds span / partWidth
                // up. Example: halfWidth 60 and part width 16 give span 44 and 3 parts.
                int parts = (span = halfWidth - partWidth) / partWidth;
                if (span % partWidth > 0) {
                    parts++;
                }
                for (int part = 0; part < parts; part++) {
                    if (part < parts - 1) {
                        Hud.flagSprite.drawFrame(1, leftX + partWidth + part * partWidth, trackY, 0, g);
                    } else {
                        Hud.flagSprite.drawFrame(1, leftX + span, trackY, 0, g);
                    }
                    if (part < parts - 1) {
                        Hud.flagSprite.drawFrame(1, rightX + part * partWidth, trackY, 0, g);
                    } else {
                        Hud.flagSprite.drawFrame(1, rightX + span - partWidth, trackY, 0, g);
                    }
                }
                Hud.flagSprite.drawFrame(0, leftX, trackY, 2, g);
                Hud.flagSprite.drawFrame(0, rightX + span, trackY, 0, g);
                // The left score fills from the badge outward, clipped to spawnX / range of the
                // half. Frames 4 and 5 replace 2 and 3 when the side's colour value equals 4.
                // Example: halfWidth 60, range 10, spawnX 4 gives 24 px.
                if (activeTarget.spawnX > 0) {
                    int capFrame = 2;
                    int midFrame = 3;
                    if (activeTarget.spriteWidth == 4) {
                        capFrame = 4;
                        midFrame = 5;
                    }
                    int fill;
                    if ((fill = activeTarget.spawnX * halfWidth / activeTarget.range) < 0) {
                        fill = 0;
                    }
                    if (fill > halfWidth) {
                        fill = halfWidth;
                    }
                    g.setClip(leftX + halfWidth - fill, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            Hud.flagSprite.drawFrame(midFrame, leftX + partWidth + part * partWidth, trackY, 0, g);
                        } else {
                            Hud.flagSprite.drawFrame(midFrame, leftX + span, trackY, 0, g);
                        }
                    }
                    Hud.flagSprite.drawFrame(capFrame, leftX, trackY, 2, g);
                    GameCanvas.resetClip(g);
                }
                // The right score fills from the badge toward the right end, with the right side's
                // colour value chosen through activeTarget.height.
                if (activeTarget.spawnY > 0) {
                    int capFrame = 2;
                    int midFrame = 3;
                    if (activeTarget.height == 4) {
                        capFrame = 4;
                        midFrame = 5;
                    }
                    int fill;
                    if ((fill = activeTarget.spawnY * halfWidth / activeTarget.range) < 0) {
                        fill = 0;
                    }
                    if (fill > halfWidth) {
                        fill = halfWidth;
                    }
                    g.setClip(rightX, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            Hud.flagSprite.drawFrame(midFrame, rightX + part * partWidth, trackY, 0, g);
                        } else {
                            Hud.flagSprite.drawFrame(midFrame, rightX + span - partWidth, trackY, 0, g);
                        }
                    }
                    Hud.flagSprite.drawFrame(capFrame, rightX + span, trackY, 0, g);
                    GameCanvas.resetClip(g);
                }
                Hud.keySprite.draw(0, centerX - badgeWidth / 2, top, 0, 0, g);
                String timeText = MathUtils.formatRemaining(activeTarget.createdTime, activeTarget.spawnLevel, true);
                Font.tinyFont.drawString(g, timeText, centerX - 1, top + Hud.keySprite.height / 2 - Font.tinyFont.lineHeight() / 2, 2);
                // Type 2 shows lives instead of side names.
                if (activeTarget.type != 2) {
                    Hud.getFont(activeTarget.spriteWidth, 1).drawTextWith(g, activeTarget.name, centerX - Hud.glossImage.width(), nameY, 1, Font.shadowFont);
                    Hud.getFont(activeTarget.height, 1).drawTextWith(g, activeTarget.description, centerX + Hud.glossImage.width(), nameY, 0, Font.shadowFont);
                }
                int scoreY = top + partHeight / 2 - 1;
                Font.tinyFont.drawString(g, "" + activeTarget.spawnX, leftX + halfWidth / 2, scoreY, 2);
                Font.tinyFont.drawString(g, "" + activeTarget.spawnY, rightX + halfWidth / 2, scoreY, 2);
                g.drawImage(Hud.glossImage, centerX, top + Hud.keySprite.height + 2, 3);
                if (activeTarget.type == 2) {
                    drawLives(g, activeTarget.scale, activeTarget.spriteWidth, activeTarget.skillLevel, centerX - 20, activeTarget.height, activeTarget.skillPower, centerX + 20, nameY + 10);
                }
            }
            // The ranking box is drawn for type 2 even away from the target map; drawRanking
            // itself needs the profile panel open.
            if (activeTarget.type == 2) {
                Effects.hud.drawRanking(g, centerX, nameY + 17);
            }
        }
    }

    /**
     * Draws the progress event header: the key badge with the remaining time at x, and to its
     * right one track with two fill layers out of count, spawnLevel behind and the eased rarity
     * over it.
     */
    private static void paintSkillNames(Canvas2 g, int x, int top, int width) {
        if (activeTarget != null) {
            // The test is against 100, the width draw passes, and raises it to at least the badge
            // plus four track parts.
            if (100 < Hud.keySprite.width + (Hud.flagSprite.width << 2)) {
                width = Hud.keySprite.width + (Hud.flagSprite.width << 2);
            }
            if (x > Display.width - width / 2 - 5) {
                x = Display.width - width / 2 - 5;
            }
            if (x < Hud.backgroundImage.width() + width / 2 + 2) {
                x = Hud.backgroundImage.width() + width / 2 + 2;
            }
            int partHeight = Hud.flagSprite.height;
            if (isProgressEvent()) {
                int partWidth = Hud.flagSprite.width;
                int badgeWidth = Hud.keySprite.width;
                // The track is width minus the badge, starting right after the badge, and fills
                // from its left.
                int trackLength = width - badgeWidth;
                int trackX = badgeWidth + x;
                int trackY = top + 3;
                int span;
                int parts = (span = trackLength - partWidth) / partWidth;
                if (span % partWidth > 0) {
                    parts++;
                }
                for (int part = 0; part < parts; part++) {
                    if (part < parts - 1) {
                        Hud.flagSprite.drawFrame(1, trackX + part * partWidth, trackY, 0, g);
                    } else {
                        Hud.flagSprite.drawFrame(1, trackX + span - partWidth, trackY, 0, g);
                    }
                }
                Hud.flagSprite.drawFrame(0, trackX + span, trackY, 0, g);
                if (activeTarget.spawnLevel > 0) {
                    int fill;
                    if ((fill = activeTarget.spawnLevel * trackLength / activeTarget.count) < 0) {
                        fill = 0;
                    }
                    if (fill > trackLength) {
                        fill = trackLength;
                    }
                    g.setClip(trackX, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            Hud.flagSprite.drawFrame(5, trackX + part * partWidth, trackY, 0, g);
                        } else {
                            Hud.flagSprite.drawFrame(5, trackX + span - partWidth, trackY, 0, g);
                        }
                    }
                    Hud.flagSprite.drawFrame(4, trackX + span, trackY, 0, g);
                    GameCanvas.resetClip(g);
                }
                if (activeTarget.rarity > 0) {
                    int fill;
                    if ((fill = activeTarget.rarity * trackLength / activeTarget.count) < 0) {
                        fill = 0;
                    }
                    if (fill > trackLength) {
                        fill = trackLength;
                    }
                    g.setClip(trackX, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            Hud.flagSprite.drawFrame(3, trackX + part * partWidth, trackY, 0, g);
                        } else {
                            Hud.flagSprite.drawFrame(3, trackX + span - partWidth, trackY, 0, g);
                        }
                    }
                    Hud.flagSprite.drawFrame(2, trackX + span, trackY, 0, g);
                    GameCanvas.resetClip(g);
                }
                Hud.keySprite.draw(0, x, top, 0, 0, g);
                String timeText = MathUtils.formatRemaining(activeTarget.createdTime, activeTarget.spawnLevel, true);
                Font.tinyFont.drawString(g, timeText, x + Hud.keySprite.width / 2, top + Hud.keySprite.height / 2 - Font.tinyFont.lineHeight() / 2, 2);
            }
        }
    }

    /**
     * Draws two rows of count life icons from the three-frame i_charlife image, the image being
     * loaded on every call. The left row grows leftward and the right row rightward, one frame
     * height apart.
     */
    private static void drawLives(Canvas2 g, int count, int leftColor, int leftLives, int leftX, int rightColor, int rightLives, int rightX, int y) {
        Bitmap lifeImage;
        if ((lifeImage = Hud.loadImage("/interface/", "i_charlife")) != null) {
            int frameHeight = lifeImage.height() / 3;
            for (int life = 0; life < count; life++) {
                int frame = 0;
                // Icons below a side's lives count use frame 1 when its colour value is 6 and
                // frame 2 otherwise; the rest use frame 0.
                if (life < leftLives) {
                    if (leftColor == 6) {
                        frame = 1;
                    } else {
                        frame = 2;
                    }
                }
                g.drawRegion(lifeImage, 0, frame * frameHeight, lifeImage.width(), frameHeight, 0, leftX - life * frameHeight, y, 33);
            }
            for (int life = 0; life < count; life++) {
                int frame = 0;
                if (life < rightLives) {
                    if (rightColor == 6) {
                        frame = 1;
                    } else {
                        frame = 2;
                    }
                }
                g.drawRegion(lifeImage, 0, frame * frameHeight, lifeImage.width(), frameHeight, 0, rightX + life * frameHeight, y, 33);
            }
        }
    }

    /**
     * Draws the scrolling ranking list under the event header while the profile panel is open, and
     * requests an event join every 5 s at a type 2 target.
     */
    private void drawRanking(Canvas2 g, int x, int y) {
        if (GameCanvas.profilePanel.visible) {
            if (expandHeight < 20) {
                expandHeight = 20;
            }
            x -= 100;
            // The 200 px box is centred on x, and the scroll bar and track follow it only when x
            // changes.
            if (expBar.x != x) {
                ScrollBar scroll = expBar;
                int height = expandHeight;
                scroll.x = x;
                scroll.y = y;
                scroll.width = 200;
                scroll.height = height;
                expBarBg.set(x + 200 - 2, y + 1, expandHeight, -8948105);
            }
            Hud.drawFancyBorder(g, x, y, 200, expandHeight, -1, 0, 0);
            int headerY = y + 10;
            int rankX = x + 5 + 7;
            int nameX = x + 100 - 10;
            int scoreX = x + 200 - 7 - 10;
            Hud.rankBadgeSprite.draw(1, rankX, headerY - 1, 0, 3, g);
            g.drawRegion(Hud.sprites[5], 0, 16, 14, 16, 0, nameX, headerY, 3);
            Hud.starSprite.draw(1, scoreX, headerY, 0, 3, g);
            g.setColor(-12311500);
            g.fillRect(x, y + 19, 200, 1);
            // Rows are clipped below the 20 px header and shifted up by the scroll offset; each
            // row is a line height plus 5 px tall.
            g.setClip(x, y + 20, 200, expandHeight - 20);
            g.translate(0, -expBar.currentOffset);
            for (int row = 0; row < activeTarget.attachments.size(); row++) {
                PageRecord entry;
                if ((entry = (PageRecord) activeTarget.attachments.get(row)) != null) {
                    Font font = Hud.getFont(entry.kind, 0);
                    int rowY;
                    int textY = (rowY = y + row * (font.lineHeight() + 5) + 20) + 2;
                    // Even rows get a shaded band, in another colour for the highlighted entry;
                    // odd rows stay unshaded.
                    if (row % 2 == 0) {
                        if (entry.highlighted) {
                            g.setColor(-6924746);
                        } else {
                            g.setColor(-12502207);
                        }
                        g.fillRect(x, rowY, 200, font.lineHeight() + 5);
                    }
                    font.drawString(g, "" + entry.id, rankX, textY, 2);
                    font.drawString(g, entry.name, nameX, textY, 2);
                    font.drawString(g, "" + entry.amount, x + 200 - 7, textY, 1);
                }
            }
            GameCanvas.resetClip(g);
            // The track shows only when the list is longer than the box.
            if (expBar.maxOffset > 0) {
                expBarBg.paint(g);
            }
            if (Effects.player != null && Effects.player.tileMap != null && Effects.player.tileMap.isAtTarget() && activeTarget.type == 2 && GameCanvas.frameTimeMillis - nextHintTime > 0L) {
                MessageSender.getInstance().sendEventJoin();
                nextHintTime = GameCanvas.frameTimeMillis + 5000L;
            }
        }
    }

    /**
     * Re-creates the toggle button: with the pad open, two widths left of the target button;
     * closed, between attack and jump one row up.
     */
    public static void setPanelMode(boolean open) {
        if (open) {
            toggleX = targetX - 2 * buttonSize;
            toggleY = targetY;
            toggleButton = new ButtonIcons(toggleX, toggleY, (byte) 2, buttonIcons[1], buttonFocusIcons[1], true);
            return;
        }
        toggleX = attackX + buttonSize;
        toggleY = skillSlotPositions[1][1];
        toggleButton = new ButtonIcons(toggleX, toggleY, (byte) 2, buttonIcons[1], buttonFocusIcons[1], true);
    }

    /**
     * Sets scroll limits after a list arrives; kind 4 is the ranking list and the rest feed the
     * single-row stat bars. It works on Effects.hud's bars, and on this instance's expandHeight.
     */
    public final void addList(int kind, ObjectList list) {
        if (list != null) {
            if (kind == 4) {
                int innerHeight = list.size() * (Hud.getFont(0, 0).lineHeight() + 5);
                if (GameCanvas.isSoundEnabled()) {
                    int maxScroll = innerHeight - Effects.hud.barHeight;
                    Effects.hud.statBarSp.setMaxOffset(maxScroll);
                }
                if (activeTarget != null && activeTarget.attachments != null) {
                    Font font = Hud.getFont(0, 0);
                    // The box height is the header plus the rows, capped at the screen height
                    // minus 70 but never below two rows plus the header.
                    expandHeight = activeTarget.attachments.size() * (font.lineHeight() + 5) + 20;
                    maxHeight = Display.height - 70;
                    if (maxHeight < 2 * (font.lineHeight() + 5) + 20) {
                        maxHeight = 2 * (font.lineHeight() + 5) + 20;
                    }
                    if (expandHeight > maxHeight) {
                        expandHeight = maxHeight;
                    }
                }
                // Scroll range is the list plus header minus the box height. Example: 25 rows of
                // 17 px (425) with a 250 px cap give 445 - 250 = 195; 10 rows fit (190) and give
                // 0, so no track shows.
                int maxScroll = innerHeight + 20 - expandHeight;
                Effects.hud.expBar.setMaxOffset(maxScroll);
                return;
            }
            // Kind 2 sets the HP bar limit and kind 1 the MP bar limit; any other kind only
            // reaches the target offset step.
            if (GameCanvas.isSoundEnabled()) {
                int maxScroll = Payload.heightBefore(list.size(), list) - Effects.hud.barHeight;
                if (kind == 2) {
                    Effects.hud.statBarHp.setMaxOffset(maxScroll);
                } else if (kind == 1) {
                    Effects.hud.statBarMp.setMaxOffset(maxScroll);
                }
                BattleScreen2 controls;
                if (!(controls = Effects.hud).ready) {
                    ObjectList buffer = controls.entries;
                    controls.statBarHp.setTargetOffset(Payload.heightBefore(buffer.size(), buffer));
                }
            }
        }
    }

    /**
     * Static defaults run from the static block: both auto modes on, every panel shown, seven slot
     * positions and the hotkey labels.
     */
    public static void cinitclone() {
        mode = 0;
        hidden = false;
        mainPanel = new AnalogIcons();
        buttonIcons = new Animation[3];
        buttonFocusIcons = new Animation[3];
        autoAttack = true;
        autoTarget = true;
        showSkillBar = true;
        toggleState = false;
        panelOpen = false;
        touchEnabled = true;
        skillPanelEnabled = true;
        showMinimap = true;
        hudEnabled = true;
        showTargetButton = false;
        skillSlotPositions = new int[7][2];
        skillMode = 0;
        alertActive = false;
        availableSkills = 0;
        secondarySkillCount = 0;
        hotkeyLabels = new String[]{"5", "1", "3", "9", "7", "*", "#"};
        targetNpc = null;
        lastMessage = "";
    }

    /**
     * Zeroes and nulls the statics, which leaves skillSlotPositions and the button arrays null;
     * cinitclone and initLayout must run again before the HUD is drawn or updated.
     */
    public static void clears() {
        placeholderImage = null;
        backgroundLayer = null;
        mode = 0;
        hidden = false;
        showUiItem = null;
        testSkillItem = null;
        sysoutItem = null;
        showIdItem = null;
        mainPanel = null;
        toggleX = 0;
        toggleY = 0;
        potionX = 0;
        potionY = 0;
        elixirX = 0;
        elixirY = 0;
        itemX = 0;
        itemY = 0;
        attackX = 0;
        attackY = 0;
        jumpX = 0;
        jumpY = 0;
        targetX = 0;
        targetY = 0;
        chatX = 0;
        chatY = 0;
        buttonSize = 0;
        buttonHeight = 0;
        buttonIcons = null;
        buttonFocusIcons = null;
        autoAttack = false;
        autoTarget = false;
        showSkillBar = false;
        toggleState = false;
        panelOpen = false;
        touchEnabled = false;
        skillPanelEnabled = false;
        showMinimap = false;
        hudEnabled = false;
        showTargetButton = false;
        hpBar = null;
        buttonSkill = null;
        buttonMenu = null;
        minimapButton = null;
        chatButton = null;
        expButton = null;
        attackButton = null;
        jumpButton = null;
        potionButton = null;
        elixirButton = null;
        itemButton = null;
        toggleButton = null;
        targetButton = null;
        skillSlotPositions = null;
        skillMode = 0;
        skillButtons = null;
        secondarySkillButtons = null;
        alertActive = false;
        availableSkills = 0;
        secondarySkillCount = 0;
        hotkeyLabels = null;
        targetNpc = null;
        targetUntil = 0L;
        spareA = 0;
        spareB = 0;
        notifyVisible = false;
        lastMessage = null;
        lastHintTime = 0L;
        hintShown = false;
        activeTarget = null;
        nextHintTime = 0L;
    }
}
