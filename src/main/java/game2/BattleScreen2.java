package game;

import game.main.Viewport;

public final class Controls extends HudPanel {

    public TextField hud;

    public static AnimatedSprite sharedSprite;

    public static Lane camera;

    public ItemList chatBuffer = new ItemList((byte) 0);

    public static int cheatLevel;

    public static boolean cheatMode;

    private static MenuItem showUiItem;

    private static MenuItem testSkillItem;

    private static MenuItem sysoutItem;

    private static MenuItem showIdItem;

    private static PanelRenderer mainPanel;

    private String chatText = "";

    private long chatUntil;

    private byte chatFade;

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

    public static AnimatedSprite[] buttonIcons;
    public static AnimatedSprite[] buttonIconsFocus;

    public static boolean autoAttack;
    public static boolean autoTarget;
    private static boolean showSkillBar;
    private static boolean toggleState;
    public static boolean panelOpen;
    public static boolean touchEnabled;
    public static boolean skillsEnabled;
    private static boolean showMinimap;
    private static boolean hudVisible;

    public static boolean showTargetButton;

    public static MenuItem buttonHp;
    public static MenuItem buttonSkill;
    public static MenuItem buttonMenu;
    public static MenuItem minimapButton;
    private static MenuItem chatButton;
    private static MenuItem expButton;

    public static ActionButton attackButton;
    private static ActionButton jumpButton;
    private static ActionButton potionButton;
    private static ActionButton elixirButton;
    private static ActionButton itemButton;
    private static ActionButton toggleButton;
    private static ActionButton targetButton;

    public static int[][] buttonPositions;

    private static byte skillMode;

    public static ActionButton[] skillButtons;
    public static ActionButton[] skillSlots;

    private int minimapX;
    private int minimapY;
    private int minimapSize;
    private int minimapMargin;

    private static boolean alertActive;

    public byte elixirIndex = -1;

    private int activePointerA;
    private int activePointerB;
    private int skillGap = 0;
    public static int slotCount;
    private int visibleSlots = 3;
    public static int skillSlotCount;

    public static String[] hotkeyLabels;

    private static Character targetNpc;
    private static long targetUntil;

    private int targetBarX;
    private int targetBarBaseX;
    private int popupX;
    private int popupY;

    public static int spareA;
    public static int spareB;

    private boolean chatVisible;
    private ItemList chatQueue = new ItemList((byte) 0);
    private ItemList chatQueueWhisper = new ItemList((byte) 0);
    private int chatTopY = Viewport.height + 5;
    private int chatTextX;
    private int chatTextWidth;
    private int chatTargetY;
    private int chatType;
    private long chatExpire;
    private Font chatFont = Font.defaultFont;
    private String chatTextLeft = "";
    private String chatTextRight = "";
    private CacheEntry chatIcon;

    private String[] notifyLines;
    private int notifyX;
    private int notifyY;
    private int notifyAlign;
    private static boolean notifyVisible;
    private long notifyUntil;

    private String tipText = "";
    private int tipX;
    private int tipTop;
    private int tipOffsetY;
    private int tipSpeed;
    private boolean tipVisible;
    private long tipUntil;
    private Font tipFont = Font.smallFont;

    private ItemList tipQueue = new ItemList((byte) 0);

    public static String lastMessage;
    public static long nextMessageTime;
    public static boolean inputLocked;

    private ScrollPhysics statBarHp = new ScrollPhysics();
    private Layout statBarHpBg = new Layout();
    private ScrollPhysics statBarMp = new ScrollPhysics();
    private Layout statBarMpBg = new Layout();
    private ScrollPhysics statBarSp = new ScrollPhysics();
    private Layout statBarSpBg = new Layout();
    private ScrollPhysics expBar = new ScrollPhysics();
    private Layout expBarBg = new Layout();

    private boolean ready = false;

    private int barX;
    private int barY;
    private int barWidth;
    private int barHeight;
    public static UnitInfo partyInvite;

    private int expandHeight = 0;
    private int maxHeight = 0;

    public static long nextPopupTime;

    static {
        Static.regClass(84);
        cinitclone();
    }

    public final void tick() {
        super.tick();
        if (chatVisible) {
            // Whenever the bar is not at its target row it moves one pixel per tick, and any text
            // in the slot is dropped while it moves.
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
                // An empty left text means the slot is free. The plain queue is always served
                // before the second queue.
                if (chatTextLeft.equals("")) {
                    if (chatQueue.size() > 0) {
                        Bubble bubble = (Bubble) chatQueue.get(0);
                        chatFont = HudPanel.getFont(bubble.fontId, 0);
                        chatType = bubble.kind;
                        chatTextLeft = bubble.text;
                        chatQueue.removeAt(0);
                        // New text starts 5 px past the right edge and scrolls in from there.
                        chatTextX = Viewport.width + 5;
                        // The extra 20 px reserves room for the icon that paint draws before the
                        // text of every kind other than -1. Keep it in step with the +20 offset
                        // used when drawing.
                        chatTextWidth = chatFont.textWidth(chatTextLeft) + (chatType != -1 ? 20 : 0);
                    } else if (chatQueueWhisper.size() > 0) {
                        Bubble bubble = (Bubble) chatQueueWhisper.get(0);
                        chatFont = HudPanel.getFont(bubble.fontId, 0);
                        chatType = bubble.kind;
                        chatTextLeft = bubble.text;
                        chatTextRight = bubble.subText;
                        chatQueueWhisper.removeAt(0);
                        chatTextX = Viewport.width + 5;
                        chatTextWidth = chatFont.textWidth(chatTextLeft + chatTextRight) + (chatType != -1 ? 20 : 0);
                    }
                }

                if (!chatTextLeft.equals("")) {
                    // Stop position for the scrolling text: 10 px from the left, or, if the text
                    // is wider than the screen minus 10, far enough left that its right end rests
                    // 5 px inside the right edge. Example: screen 240 and text 300 give 240-5-300
                    // = -65.
                    int j = 10;
                    if (chatTextWidth > Viewport.width - 10) {
                        j = Viewport.width - 5 - chatTextWidth;
                    }
                    if (chatTextX > j) {
                        chatTextX -= 2;
                        // While the text is still scrolling in, the hold deadline is kept 500 ms
                        // ahead, so the text pauses for 500 ms after it stops. Kind 1 does not
                        // refresh the deadline here.
                        if (chatType != 1) {
                            chatExpire = GameScreen.lastFrameTime + 500L;
                        }
                    } else if (chatTextX <= j && GameScreen.lastFrameTime - chatExpire > 0L) {
                        // After the hold, the text leaves at 4 px per tick. Once it is fully off
                        // the left edge the slot is cleared for the next queued message.
                        if (chatTextX + chatTextWidth > 0) {
                            chatTextX -= 4;
                        } else {
                            chatTextLeft = "";
                            chatTextRight = "";
                            // With both queues drained, the target is moved below the screen so
                            // the bar slides away on the following ticks.
                            if (chatQueue.size() <= 0 && chatQueueWhisper.size() <= 0) {
                                chatTargetY = Viewport.height + 5;
                            }
                        }
                    }
                }
            }
        }
        if (tipVisible) {
            // A new tip is only taken when the current one has finished, so tips show one at a
            // time in arrival order.
            if (tipQueue.size() > 0 && tipText.equals("")) {
                tipText = (String) tipQueue.get(0);
                tipQueue.removeAt(0);
                tipX = Viewport.panelWidth;
                // The tip rests 50 px above the content area but never higher than y = 15. The
                // offset of -tipTop puts its first frame at screen row 0, so it drops down from
                // the top.
                tipTop = MenuPanel.contentY - 50;
                if (tipTop < 15) {
                    tipTop = 15;
                }
                tipOffsetY = -tipTop;
                // Falling speed starts at 1 and grows by one every second frame, which gives an
                // accelerating drop.
                tipSpeed = 1;
                tipUntil = GameScreen.lastFrameTime + 2000L;
            }
            if (!tipText.equals("")) {
                if (GameScreen.lastFrameTime - tipUntil > 0L) {
                    // After the hold, the speed decreases every second frame, so the tip rises
                    // back up with acceleration. It is discarded once it is more than 40 px above
                    // its rest row.
                    if (tipTop + tipOffsetY < -40) {
                        tipText = "";
                        // The tip layer switches off only when no more tips are waiting.
                        if (tipQueue.size() <= 0) {
                            tipVisible = false;
                        }
                    } else {
                        if (GameScreen.frameCounter % 2 == 0) {
                            tipSpeed--;
                        }
                        tipOffsetY += tipSpeed;
                    }
                } else {
                    if (tipOffsetY != 0 && GameScreen.frameCounter % 2 == 0) {
                        tipSpeed++;
                    }
                    // Landing clamps the offset to 0 and stops the motion. While still falling,
                    // the 2 s hold keeps being restarted, so the hold counts from the moment of
                    // landing.
                    if (tipOffsetY + tipSpeed >= 0) {
                        tipOffsetY = 0;
                        tipSpeed = 0;
                    } else {
                        tipUntil = GameScreen.lastFrameTime + 2000L;
                        tipOffsetY += tipSpeed;
                    }
                }
            }
        }

        if (partyInvite != null) {
            if (isProgressEvent()) {
                // The displayed progress moves halfway towards the real value on each tick and
                // snaps once it is within 2. Example: value 100 and shown 0 go 50, 75, 87, 93, 96,
                // 98, then 100.
                partyInvite.shownValue = (short) ((partyInvite.value + partyInvite.shownValue) / 2);
                if (MathUtil.abs(partyInvite.shownValue - partyInvite.value) <= 2) {
                    partyInvite.shownValue = partyInvite.value;
                }
            }
            if (GameScreen.socialPanel.visible && isPartyInvited()) {
                expBar.handleInput();
            }
        }

        if (LevelScreen.levelDone) {
            showMinimap = false;
        } else {
            showMinimap = true;
            if (GameScreen2.hero != null && GameScreen2.hero.dead) {
                touchEnabled = false;
            }
        }
        // Asks the server to respawn the hero when it has no HP or lies dead and visible. Requests
        // are spaced at least 500 ms apart by nextMessageTime.
        if (GameScreen.screen != GameScreen.titleScreen && !GameScreen.playerState.isLoading() && GameScreen2.hero != null
                && (!GameScreen2.hero.dead && GameScreen2.hero.hp <= 0 || GameScreen2.hero.dead && !GameScreen2.hero.hidden && !GameScreen2.hero.reviving)
                && (!inputLocked || GameScreen.popup == null) && GameScreen.lastFrameTime - nextMessageTime > 0L) {
            Network.getInstance().requestRespawn();
            nextMessageTime = GameScreen.lastFrameTime + 500L;
        }
        if (GameScreen2.hero != null && !GameScreen2.hero.usingItem) {
            MessageBox.setLines(GameScreen.message.lines);
            ActionBar.resetTimers();
        }
        // displayed counters ease towards their real values
        Player.displayGold = (Player.gold + Player.displayGold) / 2;
        Player.displayGems = (Player.gems + Player.displayGems) / 2;
        Player.displayPoints = (Player.points + Player.displayPoints) / 2;
        if (MathUtil.abs(Player.displayGems - Player.gems) <= 2) {
            Player.displayGems = Player.gems;
        }
        if (MathUtil.abs(Player.displayGold - Player.gold) <= 2) {
            Player.displayGold = Player.gold;
        }
        if (MathUtil.abs(Player.displayPoints - Player.points) <= 2) {
            Player.displayPoints = Player.points;
        }
        Player.displayEventGold = (Player.eventGold + Player.displayEventGold) / 2;
        Player.displayEventGems = (Player.eventGems + Player.displayEventGems) / 2;
        if (MathUtil.abs(Player.displayEventGems - Player.eventGems) <= 2) {
            Player.displayEventGems = Player.eventGems;
        }
        if (MathUtil.abs(Player.displayEventGold - Player.eventGold) <= 2) {
            Player.displayEventGold = Player.eventGold;
        }
        if (targetNpc != null) {
            if (targetNpc.dead) {
                // A dead target loses 150 ms from its display timer on every tick, so its bar
                // disappears much sooner than the normal 4 s.
                targetUntil -= 150L;
            }
            if (GameScreen.lastFrameTime - targetUntil > 0L) {
                targetNpc = null;
            } else {
                // The target bar eases halfway to its rest position on each tick and snaps when
                // less than 2 px away.
                targetBarX = (targetBarBaseX + targetBarX) / 2;
                if (MathUtil.abs(targetBarX - targetBarBaseX) < 2) {
                    targetBarX = targetBarBaseX;
                }
            }
        }
        if (partyInvite != null && isPartyInvited()) {
            expBar.update();
            expBarBg.update(expBar.offset, expBar.maxOffset);
        }
        // The alert arrow on the minimap shows while any edge alert is active or a rare alert is
        // not yet ready.
        boolean flag = false;
        if (GameScreen.alertLeft != null && GameScreen.alertRight != null && (GameScreen.alertLeft.active || GameScreen.alertRight.active)) {
            flag = true;
        }
        if (GameScreen.alertTop != null && GameScreen.alertTop.active) {
            flag = true;
        }
        if (GameScreen.alertBottom != null && GameScreen.alertBottom.active) {
            flag = true;
        }
        if (GameScreen.rareAlert != null && !GameScreen.rareAlert.ready) {
            flag = true;
        }
        alertActive = flag;
        if (GameScreen.screen != GameScreen.titleScreen && GameScreen.screen != GameScreen.loginScreen && GameScreen2.hero != null) {
            // The target button is offered only for a selected target the hero is not hostile to,
            // and only while the hero is neither casting nor using an item.
            if (!GameScreen2.hero.casting && !GameScreen2.hero.usingItem && GameScreen2.selectedTarget != null && !GameScreen2.hero.isHostileTo(GameScreen2.selectedTarget)) {
                showTargetButton = true;
            } else {
                showTargetButton = false;
            }
        }
        if (camera != null) {
            camera.update();
        }
        if (GameScreen2.hero != null && GameScreen2.hero.skillCaster != null && GameScreen2.hero.skillCaster.isReady()) {
            if (partyInvite.kind == 1) {
                // Inside this fixed map rectangle the hero faces automatically. Outside it,
                // automatic facing is switched off.
                if (GameScreen2.hero.posX > 600 && GameScreen2.hero.posX < 980 && GameScreen2.hero.posY > 110 && GameScreen2.hero.posY < 330) {
                    GameScreen2.hero.autoFace = true;
                    return;
                }
                GameScreen2.hero.autoFace = false;
                return;
            }
        }
    }

    public final void handleClick() {
        super.handleClick();
    }

    /**
     * Handles touch input each frame. It first settles the skill-bar mode, then walks every
     * pointer to handle move and target taps and button presses, and ends with the minimap, the
     * exp button and the chat ticker.
     */
    public final void handleDrag() {
        super.handleDrag();
        if (GameScreen2.hero.hidden) {
            return;
        }
        if (!skillsEnabled) {
            showSkillBar = false;
        } else {
            GameScreen2.hero.updateSkillState();
            // Mode 2 means auto attack plus auto target, mode 1 means the second skill page
            // toggled on, and mode 0 means the first page.
            if (autoAttack && autoTarget) {
                skillMode = 2;
            } else if (toggleState) {
                skillMode = 1;
            } else {
                skillMode = 0;
            }
            // With three or fewer learned skills there is no second page, so the toggle and mode
            // are forced back to page 0.
            if (SkillSlot.learnedCount <= 3) {
                showSkillBar = false;
                toggleState = false;
                skillMode = 0;
            } else {
                showSkillBar = true;
            }
            // Mode 1 switches both auto flags off. Mode 2 forces both on and hides the skill bar.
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
            // count never exceeds slotCount.
            if (GameScreen.isCompact()) {
                visibleSlots = SkillSlot.learnedCount;
            } else {
                visibleSlots = 3;
            }
            if (visibleSlots > slotCount) {
                visibleSlots = slotCount;
            }
        }
        if (!GameScreen.touchEnabled) {
            return;
        }
        if (touchEnabled) {
            if (GameScreen.isCompact()) {
                buttonSize = 10;
            }
            // Every pointer index is checked on every frame, so several fingers can press
            // different buttons at once.
            for (int pointer = 0; pointer < GameScreen.touchDown.length; pointer++) {
                // a touch outside every control area moves the hero or picks a target
                if ((!GameScreen.isCompact()
                        ? (panelOpen
                                ? !GameScreen.isTouchInsidePad(mainPanel.leftX - mainPanel.radius, mainPanel.leftY - mainPanel.radius, 2 * mainPanel.radius, 2 * mainPanel.radius, pointer)
                                : !GameScreen.isTouchInside(attackX - 30, toggleY - 15, 3 * buttonSize + 60, 4 * buttonHeight + 30 + 20, pointer))
                                && !GameScreen.isTouchInside(buttonPositions[0][0] - 60 - buttonSize, buttonPositions[1][1] - 15, 4 * buttonSize + 60, 4 * buttonHeight + 30, pointer)
                        : !GameScreen.isTouchInside(0, buttonPositions[1][1] - 15, Viewport.width, 4 * buttonHeight + 30, pointer))
                        && !GameScreen.isTouchInside(0, Viewport.height - 20, Viewport.width, 20, pointer)
                        && !GameScreen.isTouchInside(0, 0, 20, minimapButton.y + 40, pointer)
                        && !GameScreen.isTouchInside(0, 0, 100, 30, pointer)
                        && !GameScreen.isTouchInside(0, 0, Viewport.width, minimapSize + 5, pointer)
                        && GameScreen.touchActive[pointer]
                        && !GameScreen2.hero.isBusy()) {
                    // Converts screen touch coordinates to world coordinates using the camera
                    // offset.
                    int k3 = GameScreen.touchX[pointer] + Camera.offset.x;
                    int l3 = GameScreen.touchY[pointer] + Camera.offset.y;
                    GameScreen2.addParticle(146, k3, l3, 0, 0);
                    Character character = null;
                    ItemList vector = new ItemList();
                    for (int i4 = 0; i4 < GameScreen2.entities.size(); i4++) {
                        Character sprite;
                        if ((sprite = (Character) GameScreen2.entities.get(i4)) != null && !sprite.isEngaged() && !sprite.isPlayerType() && sprite != GameScreen2.hero) {
                            // The tap box reaches from the sprite's feet up past its body, and
                            // grows for each extra label, rank icon or effect row drawn above it.
                            int k4 = sprite.height + sprite.spriteOffsetY + 15;
                            if (sprite.type == 0) {
                                k4 += 15;
                            }
                            if (sprite.labelFlag) {
                                k4 += 18;
                            }
                            if ((sprite.rankIcon >= 0 || sprite.effectCount > 0) && sprite.clan != null && sprite.clan.rank < 3) {
                                k4 += 10;
                            }
                            if (sprite.rankIcon >= 0) {
                                k4 += 19;
                            }
                            if (sprite.effectCount > 0) {
                                k4 += 19;
                            }
                            // A sprite is hit when the tap lies within 8 px of its x and inside
                            // that vertical box above its feet.
                            if (k3 >= sprite.posX - 8 && k3 <= sprite.posX + 8 && l3 <= sprite.posY && l3 >= sprite.posY - k4) {
                                vector.add(sprite);
                            }
                        }
                    }

                    if (vector.size() > 0) {
                        // Among overlapping sprites, the one with the highest sprite index wins.
                        // The running best starts at 0, so a sprite whose index is 0 or less is
                        // never chosen.
                        int j4 = 0;
                        for (int l4 = 0; l4 < vector.size(); l4++) {
                            Character sprite2;
                            int k5;
                            if ((sprite2 = (Character) vector.get(l4)) != null && (k5 = Player.getSpriteIndex(sprite2)) > j4) {
                                character = sprite2;
                                j4 = k5;
                            }
                        }
                    }
                    if (character != null) {
                        int j5 = MathUtil.abs(GameScreen2.hero.posX - character.posX);
                        int l5 = MathUtil.abs(GameScreen2.hero.posY - character.posY);
                        // The range of the hero's main skill for the current facing decides the
                        // action: inside it, the tap selects the target, and tapping the selected
                        // target again calls onRender on it. Outside it, the hero walks to the
                        // tapped point.
                        short range = Skill.findSkill(Skill.costTable[GameScreen2.hero.facing][0], (byte) 3, Skill.mainSkills).range();
                        boolean flag = j5 < range && l5 < range;
                        if (flag && GameScreen2.hero != null && !GameScreen2.hero.usingItem) {
                            if (GameScreen2.selectedTarget != character) {
                                GameScreen2.selectTarget(character);
                            } else {
                                GameScreen2.selectedTarget.onRender();
                            }
                        } else {
                            GameScreen2.hero.onTouchDown(k3, l3);
                        }
                    } else {
                        GameScreen2.hero.onTouchDown(k3, l3);
                    }
                }
                if (panelOpen) {
                    mainPanel.update();
                }
                // Buttons track the pointer that pressed them. A pointer that slides off releases
                // a button only when it is the same pointer that last pressed it.
                if (GameScreen.touchDown[pointer] || GameScreen.touchHeld[pointer]) {
                    if (!panelOpen) {
                        // Each hit area is padded 15 px left and right and 5 px above. The attack
                        // and jump areas get 20 px more below.
                        if (GameScreen.isTouchInside(attackX - 15, attackY - 5, buttonSize + 30, buttonHeight + 10 + 20, pointer)) {
                            activePointerA = pointer;
                            attackButton.pressed = true;
                            GameScreen2.hero.attack();
                        } else if (pointer == activePointerA) {
                            attackButton.pressed = false;
                        }
                        if (GameScreen.isTouchInside(jumpX - 15, jumpY - 5, buttonSize + 30, buttonHeight + 10 + 20, pointer)) {
                            activePointerA = pointer;
                            jumpButton.pressed = true;
                            GameScreen2.hero.jump();
                        } else if (pointer == activePointerA) {
                            jumpButton.pressed = false;
                        }
                    }
                    if (showTargetButton) {
                        if (GameScreen.isTouchInside(targetX - 15, targetY - 5, buttonSize + 30, buttonHeight + 10 + 20, pointer)) {
                            activePointerB = pointer;
                            targetButton.pressed = true;
                        } else if (pointer == activePointerB) {
                            targetButton.pressed = false;
                        }
                    }
                    if (showSkillBar) {
                        // The toggle flips page state once per press. Consuming the touch keeps a
                        // held finger from flipping it again on the next frame.
                        if (GameScreen.isTouchInside(toggleX - 15, toggleY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                            activePointerA = pointer;
                            toggleState = !toggleState;
                            GameScreen.consumeTouch(pointer);
                            toggleButton.pressed = true;
                        } else if (pointer == activePointerA) {
                            toggleButton.pressed = false;
                        }
                    }
                    if (skillsEnabled) {
                        if (!GameScreen2.hero.casting && !GameScreen2.hero.usingItem) {
                            if (skillMode == 0) {
                                if (autoTarget) {
                                    if (GameScreen.isTouchInside(potionX - 15, potionY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        activePointerB = pointer;
                                        potionButton.pressed = true;
                                        GameScreen2.hero.usePotion();
                                    } else if (pointer == activePointerB) {
                                        potionButton.pressed = false;
                                    }
                                } else if (GameScreen.isTouchInside(elixirX - 15, elixirY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    elixirButton.pressed = true;
                                    // Records which pointer pressed the elixir button.
                                    elixirIndex = (byte) pointer;
                                    GameScreen2.hero.usePotion();
                                } else if (pointer == activePointerB) {
                                    elixirButton.pressed = false;
                                }
                                // Only up to three first-page slots are live, fewer when slotCount
                                // is below 3.
                                int shown = 3;
                                if (slotCount < 3) {
                                    shown = slotCount;
                                }
                                for (int slot = 0; slot < shown; slot++) {
                                    if (GameScreen.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        activePointerB = pointer;
                                        // While auto attack is on, slot 0 doubles as the item
                                        // button.
                                        if (slot == 0) {
                                            if (autoAttack) {
                                                GameScreen2.hero.useItem();
                                                itemButton.pressed = true;
                                            } else {
                                                skillButtons[slot].pressed = true;
                                            }
                                        } else {
                                            skillButtons[slot].pressed = true;
                                        }
                                        SkillSlot skillSlot;
                                        // Pressing an active, non-passive skill with no target
                                        // selected picks one automatically first.
                                        if (GameScreen2.selectedTarget == null && (skillSlot = Player.skillBar[slot]).skill != null && !skillSlot.skill.passive) {
                                            GameScreen2.hero.autoSelectTarget();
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
                                // The second page covers skill bar slots 3 and up.
                                for (int slot = 3; slot < Player.skillBar.length; slot++) {
                                    if (GameScreen.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        activePointerB = pointer;
                                        SkillSlot skillSlot;
                                        if (GameScreen2.selectedTarget == null && (skillSlot = Player.skillBar[slot]).skill != null && !skillSlot.skill.passive) {
                                            GameScreen2.hero.autoSelectTarget();
                                        }
                                        skillButtons[slot].pressed = true;
                                    } else if (pointer == activePointerB) {
                                        skillButtons[slot].pressed = false;
                                    }
                                }
                            } else if (skillMode == 2) {
                                if (GameScreen.isTouchInside(potionX - 15, potionY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    potionButton.pressed = true;
                                    GameScreen2.hero.usePotion();
                                } else if (pointer == activePointerB) {
                                    potionButton.pressed = false;
                                }
                                if (GameScreen.isTouchInside(itemX - 15, itemY - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    itemButton.pressed = true;
                                    GameScreen2.hero.useItem();
                                } else if (pointer == activePointerB) {
                                    itemButton.pressed = false;
                                }
                            }
                        } else {
                            // While the hero is casting or using an item, the six quick slots
                            // replace the skill bar.
                            for (int slot = 0; slot < skillSlotCount; slot++) {
                                if (GameScreen.isTouchInside(skillSlots[slot].x - 15, skillSlots[slot].y - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                    activePointerB = pointer;
                                    skillSlots[slot].pressed = true;
                                } else if (pointer == activePointerB) {
                                    skillSlots[slot].pressed = false;
                                }
                            }
                        }
                    }
                }
                // On release, skills on pages 0 and 1 and the target button fire only when the
                // releasing pointer is the one that pressed them and it is still over the button.
                if (GameScreen.touchReleased[pointer]) {
                    if (pointer == activePointerA) {
                        if (!panelOpen) {
                            attackButton.pressed = false;
                            jumpButton.pressed = false;
                        }
                        if (showSkillBar) {
                            toggleButton.pressed = false;
                        }
                    }
                    if (showTargetButton && GameScreen.isTouchInside(targetButton.x - 15, targetButton.y - 5, buttonSize + 30, buttonHeight + 10, pointer) && pointer == activePointerB) {
                        GameScreen2.hero.useSkill(10);
                        targetButton.pressed = false;
                    }
                    if (skillsEnabled) {
                        if (!GameScreen2.hero.casting && !GameScreen2.hero.usingItem) {
                            if (skillMode != 0) {
                                if (skillMode == 1) {
                                    if (pointer == activePointerB) {
                                        for (int slot = 3; slot < Player.skillBar.length; slot++) {
                                            if (GameScreen.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                                SkillSlot skillSlot;
                                                if (GameScreen2.selectedTarget == null && (skillSlot = Player.skillBar[slot]).skill != null
                                                        && !skillSlot.skill.passive) {
                                                    GameScreen2.hero.autoSelectTarget();
                                                }
                                                GameScreen2.hero.useSkill(slot);
                                            }
                                            skillButtons[slot].pressed = false;
                                        }
                                    }
                                } else if (skillMode == 2) {
                                    if (GameScreen.isTouchInside(potionX - 15, potionY - 5, buttonSize + 30, buttonHeight + 10, pointer) && pointer == activePointerB) {
                                        potionButton.pressed = false;
                                    }
                                    if (GameScreen.isTouchInside(itemX - 15, itemY - 5, buttonSize + 30, buttonHeight + 10, pointer) && pointer == activePointerB) {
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
                                if (slotCount < 3) {
                                    shown = slotCount;
                                }
                                for (int slot = 0; slot < shown; slot++) {
                                    if (GameScreen.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonSize + 30, buttonHeight + 10, pointer)) {
                                        SkillSlot skillSlot;
                                        if (GameScreen2.selectedTarget == null && (skillSlot = Player.skillBar[slot]).skill != null && !skillSlot.skill.passive) {
                                            GameScreen2.hero.autoSelectTarget();
                                        }
                                        // Over a slot, only the pointer that pressed it may fire
                                        // it. Other pointers skip to the next slot.
                                        if (pointer != activePointerB) {
                                            continue;
                                        }
                                        if (slot == 0) {
                                            if (autoAttack) {
                                                itemButton.pressed = false;
                                                continue;
                                            }
                                            GameScreen2.hero.useSkill(slot);
                                        } else {
                                            GameScreen2.hero.useSkill(slot);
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
                                    // Releasing over a slot without returning early clears its
                                    // pressed look.
                                    skillButtons[slot].pressed = false;
                                }
                            }
                        } else {
                            for (int slot = 0; slot < skillSlotCount; slot++) {
                                if (GameScreen.isTouchInside(skillSlots[slot].x - 15, skillSlots[slot].y - 5, buttonSize + 30, buttonHeight + 10, pointer)
                                        && pointer == activePointerB) {
                                    GameScreen2.hero.useSlot(slot);
                                    skillSlots[slot].pressed = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (showMinimap) {
            minimapButton.update();
        }
        if (GameScreen2.hero.energy >= GameScreen2.hero.gaugeMax) {
            expButton.update();
        }
        // Any exception raised while checking the ticker tap is swallowed, so a tap there can
        // never abort input handling.
        try {
            if (!chatVisible) {
                return;
            }
            // tapping the chat ticker opens the matching chat tab
            int left = jumpButton.x + 40;
            int width;
            if ((width = targetButton.x - 10 - left) < 0) {
                width = 1;
            }
            if (!GameScreen.isTouchInside(left, Viewport.height - 12, width, 12, 0)) {
                return;
            }
            // Kind 1 opens chat tab 1, kind 2 chat tab 0, kind 3 the event screen on tab 2, and
            // kind -1 chat tab 2. Other kinds do nothing.
            if (chatType == 1) {
                GameScreen.chatScreen.tab = 1;
                GameScreen.chatScreen.open(GameScreen.gameScreen);
                return;
            }
            if (chatType == 2) {
                GameScreen.chatScreen.tab = 0;
                GameScreen.chatScreen.open(GameScreen.gameScreen);
                return;
            }
            if (chatType == 3) {
                GameScreen.eventScreen.tab = 2;
                GameScreen.eventScreen.open(GameScreen.gameScreen);
                return;
            }
            if (chatType != -1) {
                return;
            }
            GameScreen.chatScreen.tab = 2;
            GameScreen.chatScreen.open(GameScreen.gameScreen);
        } catch (Exception ex) {
        }
    }

    /**
     * Returns true only for the exact text "/devmenu", after opening the admin menu. Each item
     * there reports action 50 with its index as the value.
     */
    public static boolean checkCheatCommand(String text) {

        if (text.compareTo("/devmenu") == 0) {
            ItemList menuItem = new ItemList();
            showUiItem = new MenuItem("Show UI", 50, 0, GameScreen2.controls);
            menuItem.add(showUiItem);
            testSkillItem = new MenuItem("Test Skill", 50, 1, GameScreen2.controls);
            menuItem.add(testSkillItem);
            sysoutItem = new MenuItem("Sysout", 50, 2, GameScreen2.controls);
            menuItem.add(sysoutItem);
            showIdItem = new MenuItem("Show ID", 50, 3, GameScreen2.controls);
            menuItem.add(showIdItem);
            GameScreen.listMenu.open(menuItem, "Admin Cheat");
            return true;
        }

        return false;
    }

    /**
     * Draws the whole HUD in layers: the status frame, the event bars, the touch buttons, the
     * minimap, the right-hand info area, then the notice, chat ticker and tip on top. Cheat mode
     * hides everything. A hidden hero hides everything after the flush.
     */
    public final void paint(Graphics2 g) {
        if (cheatMode)
            return;
        GameScreen.flushGraphics(g);
        if (GameScreen2.hero != null && GameScreen2.hero.hidden)
            return;
        // The HUD starts to the right of the social panel when that panel is open.
        int i = GameScreen.socialPanel.visible ? GameScreen.socialPanel.x + GameScreen.socialPanel.width : GameScreen.getHudOffset();
        if (hudVisible) {
            GameScreen.getHudOffset();
            int j = i;
            int gauge = 0;
            g.setColor(-2982612);
            g.fillRect(i + 1, 1, 27, 17);
            if (GameScreen2.hero != null) {
                if (GameScreen2.hero.cooldownActive) {
                    g.setColor(-1685698);
                    // The gauge is scaled to a 17 px tall column and clamped to 0..17.
                    if ((gauge = MathUtil.abs((int) ((GameScreen2.hero.castEndTime - GameScreen.lastFrameTime) / 1000L)) * 17 / (GameScreen2.hero.castDuration / 10)) <= 0)
                        gauge = 0;
                    else if (gauge > 17)
                        gauge = 17;
                } else {
                    if (GameScreen2.hero.gauge >= GameScreen2.hero.gaugeMax) {
                        // A full gauge blinks, spending 7 of every 15 frames in the highlight
                        // colour.
                        if (GameScreen.frameCounter % 15 < 7)
                            g.setColor(-1685698);
                        else
                            g.setColor(-2436002);
                    } else {
                        g.setColor(-2436002);
                    }
                    // Example: gauge 50 of 100 gives 50*17/100 = 8 px.
                    if ((gauge = GameScreen2.hero.gauge * 17 / GameScreen2.hero.gaugeMax) <= 0)
                        gauge = 0;
                    else if (gauge > 17)
                        gauge = 17;
                }
            }
            g.fillRect(i + 1, 18 - gauge, 27, gauge);
            g.setColor(-13990400);
            g.fillRect(i + 10, 21, 48, 9);
            if (GameScreen2.hero.bonus > 0) {
                int l9;
                // The bonus bar is 48 px wide for 100. Any positive bonus shows at least 1 px.
                if ((l9 = GameScreen2.hero.bonus * 48 / 100) <= 0)
                    l9 = 1;
                else if (l9 > 48)
                    l9 = 48;
                g.setColor(-8329666);
                g.fillRect(i + 10, 21, l9, 9);
            }
            int k = 0;
            int j2 = Image.widthOf(HudPanel.barFill.handle);
            // The fill image holds two rows, HP on top and MP below, so each bar is half the image
            // high.
            int k2 = Image.heightOf(HudPanel.barFill.handle) / 2;
            g.drawImage(HudPanel.hudFrame, i, 0, 0);
            if (GameScreen2.hero.hpBuffer > 0) {
                if (GameScreen2.hero.hpMax > 0)
                    k = GameScreen2.hero.hpBuffer * j2 / GameScreen2.hero.hpMax;
                // A positive buffer is always drawn at least 1 px wide.
                if (k <= 0)
                    k = 1;
                else if (k > j2)
                    k = j2;
                g.drawRegion(HudPanel.barBuffer, 0, 0, k, k2, 0, i + 29, 3, 0);
                int k3;
                if ((k3 = GameScreen2.hero.hp * j2 / GameScreen2.hero.hpMax) <= 0)
                    k3 = 1;
                else if (k3 > j2)
                    k3 = j2;
                g.drawRegion(HudPanel.barFill, 0, 0, k3, k2, 0, i + 29, 3, 0);
            }
            if (GameScreen2.hero.mpBuffer > 0) {
                int j3;
                if ((j3 = GameScreen2.hero.mpBuffer * j2 / GameScreen2.hero.mpMax) <= 0)
                    j3 = 1;
                else if (j3 > j2)
                    j3 = j2;
                g.drawRegion(HudPanel.barBuffer, 0, k2, j3, k2, 0, i + 29, k2 + 6, 0);
                int l3;
                if ((l3 = GameScreen2.hero.mp * j2 / GameScreen2.hero.mpMax) <= 0)
                    l3 = 1;
                else if (l3 > j2)
                    l3 = j2;
                g.drawRegion(HudPanel.barFill, 0, k2, l3, k2, 0, i + 29, k2 + 6, 0);
            }
            Font.whiteFont.drawText(g, "" + GameScreen2.hero.hp, i + 15, 2, 2);
            Font.whiteFont.drawText(g, "" + GameScreen2.hero.mp, i + 15, 10, 2);
            String luck = Player.formatDecimal(GameScreen2.hero.luck);
            Font font = Font.whiteFont;
            Font font1 = Font.whiteFont;
            Font font2 = Font.whiteFont;
            String s = "Lv." + GameScreen2.hero.level;
            String s1 = "+" + GameScreen2.hero.bonus;
            String s2 = luck + "%";
            // A negative bonus turns the bonus and luck text red. A zero bonus with negative luck
            // does the same and adds a minus sign.
            if (GameScreen2.hero.bonus < 0) {
                font2 = Font.redFont;
                font1 = Font.redFont;
                s1 = "" + GameScreen2.hero.bonus;
            } else if (GameScreen2.hero.bonus == 0) {
                if (GameScreen2.hero.luck < 0) {
                    font2 = Font.redFont;
                    font1 = Font.redFont;
                    s1 = "-" + GameScreen2.hero.bonus;
                }
            } else if (GameScreen2.hero.luck < 0)
                font1 = Font.redFont;
            font2.drawStatRow(g, s, font, s2, font1, s1, i + 34, 22);
            int k7 = i + 65;
            Font statusFont = Font.whiteFont;
            // The status text slides 10 px leftwards over its first 10 frames and shows for 2 s.
            // After that, the potion and combo icons take its place.
            if (GameScreen.lastFrameTime - chatUntil <= 0L) {
                if (chatFade > 0)
                    chatFade--;
                else
                    chatFade = 0;
                statusFont.drawText(g, chatText, k7 + chatFade, 22, 0);
            } else {
                if (Player.potionCooldown > 0) {
                    // The icons alternate frames, spending 10 of every 17 frames on one frame.
                    int j5 = GameScreen.frameCounter % 17 > 10 ? 0 : 1;
                    HudPanel.statusIcons.drawFrame(j5, k7, 21, 0, g);
                }
                if (Player.comboCount > 0) {
                    int k5 = GameScreen.frameCounter % 17 > 10 ? 2 : 3;
                    HudPanel.statusIcons.drawFrame(k5, k7 + 11, 21, 0, g);
                }
            }
            for (int i5 = 0; i5 < GameScreen2.hero.hudEntries.size(); i5++) {
                Bubble d = (Bubble) GameScreen2.hero.hudEntries.get(i5);
                int l5 = j + 10 + i5 * (HudPanel.buffIcons.frameWidth + 1);
                int i6 = 20 + HudPanel.buffIcons.frameHeight;
                HudPanel.buffIcons.drawFrame(d.iconId, l5, i6, 0, g);
                HudPanel.buffGlow.drawFrame(GameScreen.frameCounter / 4 % HudPanel.buffGlow.frameCount, l5, i6, 0, g);
            }

            if (GameScreen.socialPanel.visible) {
                String s3 = Strings.zoneLabel + " " + GameScreen.playerState.level +
                        " - " + GameScreen.playerState.name;
                // Without a name, the label falls back to the level alone, or to nothing when the
                // level is negative.
                if (GameScreen.playerState.name == null || GameScreen.playerState.name.equals("")) {
                    if (GameScreen.playerState.level >= 0)
                        s3 = Strings.zoneLabel + " " + GameScreen.playerState.level;
                    else
                        s3 = "";
                }
                if (GameScreen.gameScreen.overlay == null) {
                    int j6 = Font.numberFont.textWidth(s3) + 4 + 10;
                    int k6 = Font.numberFont.lineHeight() + 4;
                    j += 5;
                    // The zone box sits above the chat ticker when the ticker is shown.
                    int l6 = Viewport.height - k6 - (chatVisible ? chatFont.lineHeight() + 2 : 0) - 4;
                    HudPanel.drawBox(g, j, l6, j6, k6, -1, 0, 0);
                    Font.bodyFont.drawText(g, s3, j + j6 / 2, l6 + 4, 2);
                }
            }
            StatusRow.draw(g, HudPanel.hudFrame.width() + 3 + i, GameScreen.getHudOffset());
        }
        int i6 = Viewport.panelWidth;
        if (GameScreen.wideMode)
            i6 = 100;
        paintSkillButtons(g, i + Viewport.width / 2, GameScreen.getHudOffset(), i6);
        paintSkillNames(g, i + Viewport.panelWidth - 50, GameScreen.getHudOffset(), 100);
        if (canShowHud() && touchEnabled) {
            paintPlaceholders(g);
            if ((!GameScreen.isCompact() || GameScreen.screen != GameScreen.gameScreen) && !GameScreen.isCompact()) {
                if (panelOpen) {
                    PanelRenderer q = mainPanel;
                    if (PanelRenderer.leftImage != null)
                        g.drawImage(PanelRenderer.leftImage, q.leftX, q.leftY, 3);
                    if (PanelRenderer.rightImage != null)
                        g.drawImage(PanelRenderer.rightImage, q.rightX, q.rightY, 3);
                } else {
                    attackButton.draw(g);
                    jumpButton.draw(g);
                }
                if (skillMode != 2 && showSkillBar && !GameScreen2.hero.casting && !GameScreen2.hero.usingItem)
                    toggleButton.draw(g);
            }
            if (showTargetButton) {
                targetButton.draw(g);
                int i10 = GameScreen.isCompact() ? 22 : -8;
                if (!GameScreen.touchEnabled)
                    Font.labelFont.drawText(g, "0", targetButton.x + targetButton.width / 2, targetButton.y + i10, 2);
            }
        }
        drawSkillHotkeys(g);
        if (canShowHud() && showMinimap) {
            minimapButton.draw(g, minimapButton.x, minimapButton.y, 1);
            if (alertActive) {
                if (GameScreen.touchEnabled)
                    HudPanel.alertArrow.drawFrameEx(GameScreen.frameCounter / 6 % HudPanel.alertArrow.frameCount, minimapButton.x + Sprites.icon.frameWidth - 2, minimapButton.y + Sprites.icon.frameHeight / 2, 0, 17, g);
                else
                    HudPanel.alertArrow.drawFrameEx(GameScreen.frameCounter / 6 % HudPanel.alertArrow.frameCount, 50, Viewport.height - 15, 0, 17, g);
            }
        }
        if (!isPartyInvited()) {
            if (notifyVisible)
                paintNotice(g);
            else if (GameScreen.screen == GameScreen.gameScreen && GameScreen2.hero != null && !GameScreen2.hero.usingItem) {
                if (GameScreen.message.lines.size() > 0) {
                    MessageBox.draw(g, GameScreen.message.lines);
                    if (GameScreen.playerState.isOnline())
                        drawPlayerInfo(g, 20);
                } else if (ActionBar.instances.size() > 0) {
                    ActionBar.paintAll(g);
                    if (GameScreen.playerState.isOnline())
                        drawPlayerInfo(g, 20);
                } else if (GameScreen.playerState.isOnline()) {
                    drawPlayerInfo(g, 0);
                } else if (targetNpc != null) {
                    if (targetNpc != null && GameScreen.screen == GameScreen.gameScreen) {
                        GameScreen.getHudOffset();
                        int k14 = HudPanel.targetBar.frameWidth;
                        int j2 = targetBarX - k14 - GameScreen.getHudOffset();
                        int i3 = HudPanel.targetBar.frameHeight;
                        int j4 = i3 + 10;
                        HudPanel.targetBar.drawFrameEx(1, j2, j4, 0, 0, g);
                        if (targetNpc.hpBuffer > 0) {
                            int l12;
                            // The target HP fill is never narrower than 5 px.
                            if ((l12 = targetNpc.hpBuffer * k14 / targetNpc.hpMax) <= 5)
                                l12 = 5;
                            else if (l12 > k14)
                                l12 = k14;
                            int k4 = targetNpc.hpBuffer * 100 / targetNpc.hpMax;
                            g.setClip(j2 + k14 - l12, j4, l12, i3);
                            boolean flag2 = true;
                            // Below 30% HP the fill blinks.
                            if (k4 < 30) {
                                if (GameScreen.frameCounter % 17 < 10)
                                    flag2 = true;
                                else
                                    flag2 = false;
                            }
                            if (flag2)
                                HudPanel.targetBar.drawFrameEx(0, j2, j4, 0, 0, g);
                            GameScreen.flushGraphics(g);
                        }
                        int k3 = targetBarX;
                        int j14 = 1;
                        // A name that fits the bar is centred on it. A longer name is anchored at
                        // targetBarX.
                        if (HudPanel.getFont(targetNpc.nameFontId(), 0).textWidth(targetNpc.name) < HudPanel.targetBar.frameWidth) {
                            k3 = j2 + HudPanel.targetBar.frameWidth / 2;
                            j14 = 2;
                        }
                        HudPanel.getFont(targetNpc.nameFontId(), 0).drawTextWith(g, targetNpc.name, k3, 2, j14, Font.hintFont);
                        drawTargetLabel(g, targetNpc, targetBarX - 2, 22);
                    }
                } else {
                    drawStats(g, Font.whiteFont);
                }
            } else {
                drawStats(g, Font.whiteFont);
            }
        }
        if (notifyVisible)
            paintNotice(g);
        if (chatVisible) {
            g.setColor(-15463396);
            int k10 = chatTopY;
            int l12 = Viewport.width;
            GameScreen.getHudOffset();
            g.fillRect(0, k10, l12, 14);
            chatFont.drawText(g, chatTextLeft, chatTextX + (chatType != -1 ? 20 : 0), chatTopY + 1, 0);
            if (chatType != -1) {
                if (chatType == 1) {
                    if (chatIcon != null && chatIcon.image != null)
                        g.drawImage(chatIcon.image, chatTextX, chatTopY + 1, 0);
                    else
                        chatIcon = ImageCache.loadImage((byte) 2, (short) 90, ImageCache.tier2Images);
                }
                if (chatType == 2 && HudPanel.images != null)
                    g.drawRegion(HudPanel.images[16], 0, 0, 14, 16, 0, chatTextX, chatTopY - 1, 0);
                int l13 = chatFont.textWidth(chatTextLeft);
                HudPanel.getFont(0, 0).drawText(g, chatTextRight, chatTextX + (chatType != -1 ? 20 : 0) +
                        l13, chatTopY + 1, 0);
            }
        }
        if (tipVisible)
            tipFont.drawText(g, tipText, tipX, tipTop + tipOffsetY, 2);
    }

    /**
     * Shows a short status text for 2 s and starts its 10-frame slide-in.
     */
    public final void showStatusText(String chatText) {
        this.chatText = chatText;
        chatUntil = GameScreen.lastFrameTime + 2000L;
        chatFade = 10;
    }

    public final void initLayout() {
        hud = new TextField();
        buttonSize = 21;
        buttonHeight = 21;
        // Icon slot 0 is never loaded. Buttons use slots 1 and 2 only.
        for (int i = 1; i < buttonIcons.length; i++) {
            buttonIcons[i] = new AnimatedSprite(Image.load("/interface/btn_icon/btn_" + i + ".png"), 21, 21);
            buttonIconsFocus[i] = new AnimatedSprite(Image.load("/interface/btn_icon/btn_focus_" + i + ".png"), 21, 21);
        }
        initSkillButtons();
        // The target button sits two button widths left of slot 0. The wide layout places the
        // remaining buttons relative to the skill positions.
        targetX = buttonPositions[0][0] - 2 * buttonSize;
        targetY = buttonPositions[0][1];
        if (!GameScreen.isCompact()) {
            targetX = buttonPositions[0][0] - 2 * buttonSize;
            targetY = buttonPositions[0][1];
            attackX = buttonSize;
            attackY = buttonPositions[0][1];
            jumpX = attackX + 2 * buttonSize;
            jumpY = attackY;
            toggleX = attackX + buttonSize;
            toggleY = buttonPositions[1][1];
            elixirX = buttonPositions[5][0];
            elixirY = buttonPositions[5][1];
            potionX = elixirX;
            potionY = elixirY;
            itemX = buttonPositions[0][0];
            itemY = buttonPositions[0][1];
        }
        attackButton = new ActionButton(attackX, attackY, (byte) 0, buttonIcons[1], buttonIconsFocus[1], true);
        jumpButton = new ActionButton(jumpX, jumpY, (byte) 1, buttonIcons[1], buttonIconsFocus[1], true);
        toggleButton = new ActionButton(toggleX, toggleY, (byte) 2, buttonIcons[1], buttonIconsFocus[1], true);
        potionButton = new ActionButton(potionX, potionY, (byte) 3, buttonIcons[1], buttonIconsFocus[1], true);
        elixirButton = new ActionButton(elixirX, elixirY, (byte) 4, buttonIcons[1], buttonIconsFocus[1], true);
        itemButton = new ActionButton(itemX, itemY, (byte) 0, buttonIcons[2], buttonIconsFocus[2], true);
        // Must run after initSkillButtons, because the button positions come from buttonPositions.
        layoutTargetButton();
        buttonMenu = new MenuItem(Strings.menuLabel, 4, this);
        buttonHp = new MenuItem(Strings.hpLabel, 5, this);
        buttonSkill = new MenuItem(Strings.skillLabel, 12, this);
        minimapButton = new MenuItem(Strings.mapLabel, 11, this);
        expButton = new MenuItem(Strings.expLabel, 15, this);
        new MenuItem(Strings.infoLabel, 13, this);
        chatButton = new MenuItem(Strings.chatLabel, 14, this);
        minimapSize = 21;
        minimapMargin = 2;
        minimapX = Viewport.width - minimapSize - minimapMargin;
        minimapY = 1;
        chatButton.setBounds(minimapX + minimapMargin, minimapY, minimapSize, minimapSize, buttonIcons[1], buttonIconsFocus[1]);
        GameScreen.socialPanel.layout();
        // The minimap icon hangs just below the HUD frame.
        if (GameScreen.touchEnabled) {
            int iconY = Image.heightOf(HudPanel.hudFrame.handle) + Sprites.icon.frameHeight / 2 + 5;
            minimapButton.setIcon(GameScreen.getHudOffset(), iconY, "", Sprites.icon);
            expButton.setArea(0, 1, 30, 20, expButton.icon);
        }
        setPanelMode(panelOpen);
    }

    public final void layoutTargetButton() {
        if (GameScreen.isCompact()) {
            // In compact layout the target button sits one button left of the last learned skill
            // in the row.
            targetX = Viewport.width - 5 - SkillSlot.learnedCount * (buttonSize + skillGap) - buttonSize;
            targetButton = new ActionButton(targetX, targetY, (byte) 4, buttonIcons[2], buttonIconsFocus[2], true);
            return;
        }
        targetButton = new ActionButton(targetX, targetY, (byte) 4, buttonIcons[2], buttonIconsFocus[2], true);
    }

    /**
     * Creates fresh skill and quick-slot arrays and places the buttons. The wide layout uses two
     * columns. The compact layout uses a single row from right to left and also builds the chat
     * field and the list scroll areas.
     */
    private void initSkillButtons() {
        skillSlotCount = 6;
        Player.skillBar = new SkillSlot[buttonPositions.length];
        for (int i = 0; i < Player.skillBar.length; i++) {
            Player.skillBar[i] = new SkillSlot();
        }
        Player.slotBar = new SkillSlot[skillSlotCount];
        for (int i = 0; i < Player.slotBar.length; i++) {
            Player.slotBar[i] = new SkillSlot();
        }
        if (!GameScreen.isCompact()) {
            // Example at 320x240 with 21 px buttons: leftX 236, rightX 278, topY 172, bottomY 204.
            // Slots 1 and 3, 2 and 4, and 0 and 6 share positions, because only one page is shown
            // at a time.
            int leftX = Viewport.width - buttonHeight - 3 * buttonSize;
            int bottomY = Viewport.height - buttonHeight - buttonHeight / 2 - 5;
            int rightX = Viewport.width - buttonHeight - buttonSize;
            int topY = Viewport.height - buttonHeight - 2 * buttonHeight - 5;
            buttonPositions[0][0] = leftX;
            buttonPositions[0][1] = bottomY;
            buttonPositions[1][0] = leftX;
            buttonPositions[1][1] = topY;
            buttonPositions[2][0] = rightX;
            buttonPositions[2][1] = topY;
            buttonPositions[3][0] = leftX;
            buttonPositions[3][1] = topY;
            buttonPositions[4][0] = rightX;
            buttonPositions[4][1] = topY;
            buttonPositions[5][0] = rightX;
            buttonPositions[5][1] = bottomY;
            buttonPositions[6][0] = leftX;
            buttonPositions[6][1] = bottomY;
            skillButtons = new ActionButton[buttonPositions.length];
            for (int i = 0; i < skillButtons.length; i++) {
                skillButtons[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
            }
            skillSlots = new ActionButton[skillSlotCount];
            for (int i = 0; i < skillSlots.length; i++) {
                // Quick slots 4 and 5 sit two buttons left of slot 0, and quick slot 3 takes slot
                // 5's place. The rest reuse skill positions.
                int sideX = buttonPositions[0][0] - 2 * buttonSize;
                if (i == 5) {
                    skillSlots[i] = new ActionButton(sideX, buttonPositions[1][1], (byte) 0, null, null, true);
                } else if (i == 4) {
                    skillSlots[i] = new ActionButton(sideX, buttonPositions[0][1], (byte) 0, null, null, true);
                } else if (i == 3) {
                    skillSlots[i] = new ActionButton(buttonPositions[5][0], buttonPositions[5][1], (byte) 0, null, null, true);
                } else {
                    skillSlots[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
                }
            }
            return;
        }
        skillGap = 14;
        int right = Viewport.width - 5;
        int rowY = Viewport.height - buttonHeight - skillGap;
        skillButtons = new ActionButton[buttonPositions.length];
        for (int i = 0; i < skillButtons.length; i++) {
            // The compact row steps left by button size plus gap. Example: with width 320, slot 0
            // is at x 294, slot 1 at x 259, and so on.
            buttonPositions[i][0] = right - i * (buttonSize + skillGap) - buttonSize;
            buttonPositions[i][1] = rowY;
            skillButtons[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
        }
        skillSlots = new ActionButton[skillSlotCount];
        for (int i = 0; i < skillSlots.length; i++) {
            buttonPositions[i][0] = right - i * (buttonSize + skillGap) - buttonSize;
            buttonPositions[i][1] = rowY;
            skillSlots[i] = new ActionButton(buttonPositions[i][0], buttonPositions[i][1], (byte) 0, null, null, true);
        }
        int fieldX = right - 10;
        int fieldY = rowY;
        int fieldWidth = fieldX;
        // The chat field is capped at Viewport.maxWidth.
        if (fieldX > Viewport.maxWidth) {
            fieldWidth = Viewport.maxWidth;
        }
        hud = new TextField();
        hud.placeholder = Strings.chatHint;
        hud.focused = false;
        hud.width = fieldWidth;
        hud.x = 2;
        hud.y = fieldY;
        hud.setFocus(false);
        hud.setMaxLength(70);
        hud.setText(Strings.chatHint);
        chatX = hud.x + hud.width + 2;
        chatY = hud.y;
        new ActionButton(chatX, chatY, (byte) 2, buttonIcons[1], buttonIconsFocus[1], false);
        barWidth = hud.width - 4;
        barHeight = Viewport.height / 3;
        barX = hud.x + 2;
        // The list areas sit directly above the chat field and take a third of the screen height.
        barY = hud.y - barHeight;
        statBarHp = new ScrollPhysics(barX, barY, barWidth, barHeight, 0);
        statBarHpBg.set(barX + barWidth, barY, barHeight, -8948105);
        statBarMp = new ScrollPhysics(barX, barY, barWidth, barHeight, 0);
        statBarMpBg.set(barX + barWidth, barY, barHeight, -8948105);
        statBarSp = new ScrollPhysics(barX, barY, barWidth, barHeight, 0);
        statBarSpBg.set(barX + barWidth, barY, barHeight, -8948105);
        expBar = new ScrollPhysics(barX, barY, barWidth, barHeight, 0);
        expBarBg.set(barX + barWidth, barY, barHeight, -8948105);
    }

    private void paintPlaceholders(Graphics2 g) {
        if (skillsEnabled && !GameScreen2.hero.casting && !GameScreen2.hero.usingItem) {
            if (!GameScreen.isCompact()) {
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
                    // The second page draws slots 3 up to slotCount.
                    for (int i = 3; i < slotCount; i++) {
                        skillButtons[i].draw(g);
                    }
                    return;
                }
                if (skillMode == 2) {
                    itemButton.draw(g);
                    potionButton.draw(g);
                    return;
                }
            } else {
                for (int i = 0; i < visibleSlots; i++) {
                    // Without touch, the slot selected by cheatLevel gets a 2 px highlight frame.
                    if (!GameScreen.touchEnabled && cheatLevel == i) {
                        g.setColor(-855308);
                        g.fillRect(skillButtons[i].x - 2, skillButtons[i].y - 2, skillButtons[i].width + 4, skillButtons[i].height + 4);
                    }
                    skillButtons[i].draw(g);
                    int labelOffset = GameScreen.isCompact() ? 22 : -8;
                    String label = String.valueOf(i + 1);
                    Font labelFont = Font.hotkeyFont;
                    // Without touch, keypad labels replace the slot numbers where a label exists.
                    if (!GameScreen.touchEnabled && i < hotkeyLabels.length) {
                        label = hotkeyLabels[i];
                        labelFont = Font.labelFont;
                    }
                    labelFont.drawText(g, label, skillButtons[i].x + skillButtons[i].width / 2, skillButtons[i].y + labelOffset, 2);
                }
            }
        }
    }

    private static void drawSkillHotkeys(Graphics2 g) {
        if (skillsEnabled && (GameScreen2.hero.casting || GameScreen2.hero.usingItem)) {
            for (int i = 0; i < skillSlotCount; i++) {
                if (!GameScreen.touchEnabled && cheatLevel == i) {
                    g.setColor(-855308);
                    g.fillRect(skillSlots[i].x - 2, skillSlots[i].y - 2, skillSlots[i].width + 4, skillSlots[i].height + 4);
                }
                skillSlots[i].draw(g);
                int labelOffset = GameScreen.isCompact() ? 22 : -8;
                String label = String.valueOf(i + 1);
                Font labelFont = Font.hotkeyFont;
                if (!GameScreen.touchEnabled) {
                    if (i < hotkeyLabels.length) {
                        label = hotkeyLabels[i];
                    }
                    labelFont = Font.labelFont;
                }
                labelFont.drawText(g, label, skillSlots[i].x + skillSlots[i].width / 2, skillSlots[i].y + labelOffset, 2);
            }
        }
    }

    /**
     * Fire uses the selected slot on key devices and slot 0 on touch devices. The other keys map
     * to quick slots 1 to 5. Only the first matching key acts.
     */
    public static void useSkillSlotKey() {
        if (skillsEnabled && (GameScreen2.hero.casting || GameScreen2.hero.usingItem)) {
            if (GameScreen.isFirePressed()) {
                if (!GameScreen.touchEnabled) {
                    GameScreen2.hero.useSlot(cheatLevel);
                    return;
                }
                GameScreen2.hero.useSlot(0);
                return;
            }
            if (GameScreen.keyPressed[21]) {
                GameScreen2.hero.useSlot(1);
                return;
            }
            if (GameScreen.keyPressed[23]) {
                GameScreen2.hero.useSlot(2);
                return;
            }
            if (GameScreen.keyPressed[29]) {
                GameScreen2.hero.useSlot(3);
                return;
            }
            if (GameScreen.keyPressed[27]) {
                GameScreen2.hero.useSlot(4);
                return;
            }
            if (GameScreen.keyPressed[10]) {
                GameScreen2.hero.useSlot(5);
            }
        }
    }

    /**
     * Draws the current target's HP bar at the top right: end caps, tiled middle, then the buffer
     * and current fills clipped from the right, then name, marker, numbers and effects. Dead or
     * HP-hidden targets are skipped.
     */
    private static void drawPlayerInfo(Graphics2 g, int offsetY) {
        Character target;
        if ((target = Character.getCurrentTarget()) != null) {
            if (GameScreen.screen != GameScreen.gameScreen) {
                return;
            }
            if (target.dead) {
                return;
            }
            if (target.isHpHidden()) {
                return;
            }
            int trackWidth;
            // The track is at most 100 px wide.
            if ((trackWidth = Viewport.panelWidth) > 100) {
                trackWidth = 100;
            }
            int trackY = offsetY + 2 + GameScreen.getHudOffset();
            int trackX = Viewport.width - trackWidth - 5 - GameScreen.getHudOffset();
            int partHeight = HudPanel.hpBarParts.frameHeight;
            int partWidth = HudPanel.hpBarParts.frameWidth;
            HudPanel.hpBarParts.drawFrameEx(0, trackX, trackY, 2, 0, g);
            HudPanel.hpBarParts.drawFrameEx(0, trackX + trackWidth - partWidth, trackY, 0, 0, g);
            // Counts the middle tiles between the two end caps, plus one more for any leftover
            // width. Example: a 100 px track with 8 px parts gives 100/8-2 = 10, and the 4 px
            // remainder adds an 11th.
            int parts = trackWidth / partWidth - 2;
            if (trackWidth % HudPanel.hpBarParts.frameWidth != 0) {
                parts++;
            }
            for (int part = 0; part < parts; part++) {
                int partX = trackX + 10 + part * partWidth;
                if (part == parts - 1) {
                    // The last middle tile is pinned against the right cap, so a partial remainder
                    // is covered by overlap rather than left as a gap.
                    partX = trackX + trackWidth - (partWidth << 1);
                }
                HudPanel.hpBarParts.drawFrameEx(1, partX, trackY, 0, 0, g);
            }
            if (target.hpBuffer > 0) {
                int fill;
                // The buffer fill is never narrower than 5 px, so a nearly empty bar stays
                // visible. The clip below is anchored at the right edge, so the bar drains towards
                // the right.
                if ((fill = target.hpBuffer * trackWidth / target.hpMax) <= 5) {
                    fill = 5;
                } else if (fill > trackWidth) {
                    fill = trackWidth;
                }
                g.setClip(trackX + trackWidth - fill, trackY, fill, partHeight);
                HudPanel.hpBufferParts.drawFrameEx(0, trackX, trackY, 2, 0, g);
                HudPanel.hpBufferParts.drawFrameEx(0, trackX + trackWidth - partWidth, trackY, 0, 0, g);
                for (int part = 0; part < parts; part++) {
                    int partX = trackX + 10 + part * partWidth;
                    if (part == parts - 1) {
                        partX = trackX + trackWidth - (partWidth << 1);
                    }
                    HudPanel.hpBufferParts.drawFrameEx(1, partX, trackY, 0, 0, g);
                }
                GameScreen.flushGraphics(g);
            }
            int fill;
            // Same scaling for current HP. Example: hp 30 of 120 on a 100 px track gives 25 px.
            if ((fill = target.hp * trackWidth / target.hpMax) <= 5) {
                fill = 5;
            } else if (fill > trackWidth) {
                fill = trackWidth;
            }
            g.setClip(trackX + trackWidth - fill, trackY, fill, partHeight);
            HudPanel.hpBarParts.drawFrameEx(2, trackX, trackY, 2, 0, g);
            HudPanel.hpBarParts.drawFrameEx(2, trackX + trackWidth - partWidth, trackY, 0, 0, g);
            for (int part = 0; part < parts; part++) {
                int partX = trackX + 10 + part * partWidth;
                if (part == parts - 1) {
                    partX = trackX + trackWidth - (partWidth << 1);
                }
                HudPanel.hpBarParts.drawFrameEx(3, partX, trackY, 0, 0, g);
            }
            GameScreen.flushGraphics(g);
            HudPanel.getFont(target.nameFontId(), 0).drawTextWith(g, target.name, trackX + trackWidth, trackY + partHeight + 1, 1, Font.hintFont);
            HudPanel.targetMarker.drawFrame(0, trackX - HudPanel.targetMarker.frameWidth + 3, trackY - 1, 0, g);
            Font.whiteFont.drawText(g, target.hp + "/" + target.hpMax, trackX + trackWidth - 2, trackY + 2, 1);
            drawTargetLabel(g, target, trackX + trackWidth, trackY + partHeight + 12);
        }
    }

    /**
     * Shows a target bar for 4 s. The same id again only refreshes the timer and resets the
     * position.
     */
    public final void setTarget(Character target) {
        boolean isNew = true;
        if (targetNpc != null && target.id == targetNpc.id) {
            isNew = false;
        }
        targetNpc = target;
        targetUntil = GameScreen.lastFrameTime + 4000L;
        targetBarBaseX = Viewport.width - 10;
        if (isNew) {
            // a new target slides in from the right edge
            if (HudPanel.getFont(targetNpc.nameFont, 0).textWidth(targetNpc.name) < HudPanel.targetBar.frameWidth) {
                targetBarX = targetBarBaseX + HudPanel.targetBar.frameWidth;
                return;
            }
            targetBarX = targetBarBaseX + HudPanel.getFont(targetNpc.nameFont, 0).textWidth(targetNpc.name);
            return;
        }
        targetBarX = targetBarBaseX;
    }

    private static void drawTargetLabel(Graphics2 g, Character target, int x, int y) {
        if (target != null) {
            EffectList effects;
            if ((effects = Effects.find(target.id)) != null && effects.entries.size() > 0) {
                int step = HudPanel.effectIcons.frameWidth + 1;
                // Effect icons are laid out leftwards from x. The level text then shifts left past
                // them.
                for (int i = effects.entries.size() - 1; i >= 0; i--) {
                    Bubble effect = (Bubble) effects.entries.get(i);
                    HudPanel.effectIcons.drawFrame(effect.iconId, x - (i + 1) * step, y + 3, 0, g);
                }
                x = x - step * effects.entries.size() - 2;
            }
            if (target.level > 0) {
                HudPanel.getFont(target.nameFontId(), 0)
                        .drawTextWith(g, Strings.levelLabel + "." + target.level, x, y, 1, Font.hintFont);
            }
        }
    }

    public final void drawStats(Graphics2 g, Font font) {
        if (GameScreen.screen != GameScreen.titleScreen && GameScreen.screen != GameScreen.loginScreen) {
            int first = Player.displayGold;
            int second = Player.displayGems;
            int third = Player.displayPoints;
            boolean eventMode = false;
            // Event screens show event currencies and hide the third row. The value -1 marks that
            // row as absent.
            if (GameScreen.screen == GameScreen.eventScreen || GameScreen.screen.mode == 1) {
                eventMode = true;
            }
            if (eventMode) {
                first = Player.displayEventGold;
                second = Player.displayEventGems;
                third = -1;
            }
            // Each row's width is the text width of that string plus 14. The box takes the widest
            // row and grows from 25 to 32 px tall for three rows.
            int firstWidth = 14 + font.textWidth(HudPanel.currencyIcons.frameWidth + " " + first + " ");
            int secondWidth = 14 + font.textWidth(HudPanel.currencyIcons.frameWidth + " " + second + " ");
            int boxWidth = firstWidth > secondWidth ? firstWidth : secondWidth;
            int boxHeight = 25;
            if (third >= 0) {
                int thirdWidth;
                if ((thirdWidth = 14 + font.textWidth(HudPanel.currencyIcons.frameWidth + " " + third + " ")) > boxWidth) {
                    boxWidth = thirdWidth;
                }
                boxHeight = 32;
            }
            GameScreen.getHudOffset();
            popupY = 0;
            popupX = Viewport.width - boxWidth - popupY - GameScreen.getHudOffset();
            int firstY = popupY + 3;
            int secondY = popupY + boxHeight - HudPanel.currencyIcons.frameHeight - 3;
            int thirdY = 0;
            if (third >= 0) {
                firstY = popupY + 3;
                secondY = popupY + 12;
                thirdY = popupY + boxHeight - HudPanel.currencyIcons.frameHeight - 3;
            }
            // The background panel is drawn only on screens other than the game screen.
            if (GameScreen.screen != GameScreen.gameScreen) {
                HudPanel.drawPanel(g, 0, popupX, popupY, boxWidth, boxHeight);
            }
            HudPanel.currencyIcons.drawFrame(0, popupX + 7, firstY, 0, g);
            HudPanel.currencyIcons.drawFrame(1, popupX + 7, secondY, 0, g);
            if (third >= 0) {
                HudPanel.currencyIcons.drawFrame(2, popupX + 7, thirdY, 0, g);
            }
            int textX = popupX + 7 + HudPanel.currencyIcons.frameWidth;
            font.drawText(g, "" + first, textX, firstY, 0);
            font.drawText(g, "" + second, textX, secondY, 0);
            if (third >= 0) {
                font.drawText(g, "" + third, textX, thirdY, 0);
            }
        }
    }

    public final void onMenuAction(int action, int value) {
        switch (action) {
            case 0:
                GameScreen2.hero.autoPlay = !GameScreen2.hero.autoPlay;
                break;
            case 3:
                GameScreen.shopView.page = 0;
                GameScreen.shopScreen.open(GameScreen.gameScreen);
                break;
            case 4:
                GameScreen.showLoading(Strings.loadingText);
                Network.getInstance().requestList((byte) 0);
                GameScreen.hideMenu();
                break;
            case 5:
                GameScreen.showLoading(Strings.loadingText);
                Network.getInstance().requestList((byte) 1);
                GameScreen.hideMenu();
                break;
            case 6: {
                ItemList items = new ItemList((byte) 0);
                // Each title uses three frames. The hero's current title is left out, and a remove
                // entry is added only when a title is set.
                int titleCount = HudPanel.titleIcons.frameCount / 3;
                for (int title = 0; title < titleCount; title++) {
                    if (GameScreen2.hero.titleId != title) {
                        MenuItem item;
                        (item = new MenuItem("", 7, title, this)).setSprite(HudPanel.titleIcons, 3, title * 3, 1, 0, 0, true);
                        items.add(item);
                    }
                }
                if (GameScreen2.hero.titleId != -1) {
                    items.add(new MenuItem(Strings.removeLabel, 7, -1, this));
                }
                GameScreen.listMenu.open(items, Strings.titleMenuLabel);
                break;
            }
            case 7:
                Network.getInstance().setTitle((byte) value);
                GameScreen.menu.visible = false;
                break;
            case 8:
                GameScreen.menu.visible = false;
                break;
            case 11:
                GameScreen.socialPanel.toggle();
                break;
            case 12:
                GameScreen.showLoading(Strings.loadingText);
                Network.getInstance().requestList((byte) 2);
                GameScreen.hideMenu();
                break;
            case 13:
                if (GameScreen2.selectedTarget != null) {
                    GameScreen2.selectedTarget.inspect();
                }
                break;
            case 14:
                if (GameScreen2.hero != null) {
                    GameScreen2.hero.openChat();
                }
                break;
            case 15:
                Network.getInstance().requestExp();
                break;
            case 50:
                switch (value) {
                    case 0:
                        cheatMode = !cheatMode;
                        break;
                    case 1:
                        GameScreen2.hero.testSkill = !GameScreen2.hero.testSkill;
                        break;
                    case 2:
                        GameScreen.debugLog = !GameScreen.debugLog;
                        break;
                    case 3:
                        Character.showIds = !Character.showIds;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // The base handler always runs after the local handling.
        super.onMenuAction(action, value);
    }

    public static void showAll() {
        hudVisible = true;
        touchEnabled = true;
        skillsEnabled = true;
    }

    /**
     * The HUD is hidden behind popups, menus, dialogs, open input boxes, transitions, and the map
     * and loading screens.
     */
    public static boolean canShowHud() {
        boolean visible = true;
        if (GameScreen.popup != null) {
            visible = false;
        } else if (GameScreen.menu.visible) {
            visible = false;
        } else if (GameScreen.dialog != null) {
            visible = false;
        }
        if (GameScreen.isTransitioning()) {
            visible = false;
        }
        if (GameScreen.screen == GameScreen.mapScreen) {
            visible = false;
        }
        if (GameScreen.screen == GameScreen.loadingScreen) {
            visible = false;
        }
        if (InputBox.open) {
            visible = false;
        }
        return visible;
    }

    /**
     * Queues a ticker message. It moves the ticker target to just above the bottom edge and makes
     * the ticker visible.
     */
    public final void addChatMessage(String text, String subText, int fontId, int kind) {
        Bubble bubble;
        (bubble = new Bubble()).fontId = fontId;
        bubble.kind = (byte) kind;
        bubble.text = text;
        bubble.subText = subText;
        chatTargetY = Viewport.height - 14 - GameScreen.getHudOffset();
        if (kind != -1) {
            if (kind == 2) {
                // At most 16 messages are kept. The oldest is dropped first.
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
            if (chatQueue.size() > 15) {
                chatQueue.removeAt(0);
            }
            chatQueue.add(bubble);
        }
        chatVisible = true;
    }

    public final void showNotice(String text) {
        // A multi-line notice is placed near panelWidth. A single line is placed at the right edge
        // with the other alignment.
        notifyLines = Font.defaultFont.splitLines(text, Viewport.panelWidth);
        if (notifyLines.length > 1) {
            notifyX = Viewport.panelWidth - 5 - GameScreen.getHudOffset();
            notifyAlign = 0;
        } else {
            notifyX = Viewport.width - 5 - GameScreen.getHudOffset();
            notifyAlign = 1;
        }
        GameScreen.getHudOffset();
        notifyY = 2;
        notifyVisible = true;
        notifyUntil = GameScreen.lastFrameTime + 2000L;
    }

    private void paintNotice(Graphics2 g) {
        // The notice expires 2 s after showNotice, checked while painting.
        if (GameScreen.lastFrameTime - notifyUntil > 0L) {
            notifyVisible = false;
            notifyLines = null;
            return;
        }
        if (notifyLines != null) {
            for (int i = 0; i < notifyLines.length; i++) {
                Font.defaultFont.drawTextWith(g, notifyLines[i], notifyX, notifyY + i * GameScreen.lineSpacing, notifyAlign, Font.hintFont);
            }
        }
    }

    public final void showTip(String text) {
        // At most 11 tips wait. The oldest is dropped first.
        if (tipQueue.size() > 10) {
            tipQueue.removeAt(0);
        }
        tipFont = HudPanel.getFont(6, 1);
        tipQueue.add(text);
        tipVisible = true;
    }

    public final void clearMessages() {
        notifyLines = null;
        chatTextLeft = "";
        tipText = "";
        notifyVisible = false;
        tipVisible = false;
        chatVisible = false;
        tipQueue.clear();
        chatQueue.clear();
        chatQueueWhisper.clear();
        partyInvite = null;
    }

    /**
     * True for kinds 1 and 2 during an event. Kind 3 is the progress event.
     */
    private static boolean isPartyInvited() {
        if (GameScreen.playerState.inEvent()) {
            if (partyInvite.kind == 1) {
                return true;
            }
            if (partyInvite.kind == 2) {
                return true;
            }
        }
        return false;
    }

    private static boolean isProgressEvent() {
        if (GameScreen.playerState.inEvent() && partyInvite.kind == 3) {
            return true;
        }
        return false;
    }

    private static void paintSkillButtons(Graphics2 g, int centerX, int top, int width) {
        if (partyInvite != null) {
            // The event bar is at least the badge plus four parts wide and is kept between the HUD
            // frame and the right edge.
            if (width < HudPanel.eventBadge.frameWidth + (HudPanel.eventBarParts.frameWidth << 2)) {
                width = HudPanel.eventBadge.frameWidth + (HudPanel.eventBarParts.frameWidth << 2);
            }
            if (centerX > Viewport.width - width / 2 - 5) {
                centerX = Viewport.width - width / 2 - 5;
            }
            if (centerX < HudPanel.hudFrame.width() + width / 2 + 2) {
                centerX = HudPanel.hudFrame.width() + width / 2 + 2;
            }
            int partHeight = HudPanel.eventBarParts.frameHeight;
            int nameY = top + partHeight + 5;
            if (isPartyInvited()) {
                int partWidth = HudPanel.eventBarParts.frameWidth;
                int badgeWidth = HudPanel.eventBadge.frameWidth;
                // Each side bar spans half the width minus half the badge. The left side fills
                // from the badge outwards to the left, and the right side fills from the badge to
                // the right.
                int halfWidth = width / 2 - badgeWidth / 2;
                int leftX = centerX - width / 2;
                int rightX = centerX + badgeWidth / 2;
                int trackY = top + 3;
                int span;
                int parts = (span = halfWidth - partWidth) / partWidth;
                if (span % partWidth > 0) {
                    parts++;
                }
                for (int part = 0; part < parts; part++) {
                    if (part < parts - 1) {
                        HudPanel.eventBarParts.drawFrame(1, leftX + partWidth + part * partWidth, trackY, 0, g);
                    } else {
                        HudPanel.eventBarParts.drawFrame(1, leftX + span, trackY, 0, g);
                    }
                    if (part < parts - 1) {
                        HudPanel.eventBarParts.drawFrame(1, rightX + part * partWidth, trackY, 0, g);
                    } else {
                        HudPanel.eventBarParts.drawFrame(1, rightX + span - partWidth, trackY, 0, g);
                    }
                }
                HudPanel.eventBarParts.drawFrame(0, leftX, trackY, 2, g);
                HudPanel.eventBarParts.drawFrame(0, rightX + span, trackY, 0, g);
                if (partyInvite.leftScore > 0) {
                    int capFrame = 2;
                    int midFrame = 3;
                    // Colour 4 uses frames 4 and 5 instead of 2 and 3.
                    if (partyInvite.leftColor == 4) {
                        capFrame = 4;
                        midFrame = 5;
                    }
                    int fill;
                    // Scores are scaled to the half width and clamped to 0..halfWidth.
                    if ((fill = partyInvite.leftScore * halfWidth / partyInvite.maxScore) < 0) {
                        fill = 0;
                    }
                    if (fill > halfWidth) {
                        fill = halfWidth;
                    }
                    g.setClip(leftX + halfWidth - fill, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            HudPanel.eventBarParts.drawFrame(midFrame, leftX + partWidth + part * partWidth, trackY, 0, g);
                        } else {
                            HudPanel.eventBarParts.drawFrame(midFrame, leftX + span, trackY, 0, g);
                        }
                    }
                    HudPanel.eventBarParts.drawFrame(capFrame, leftX, trackY, 2, g);
                    GameScreen.flushGraphics(g);
                }
                if (partyInvite.rightScore > 0) {
                    int capFrame = 2;
                    int midFrame = 3;
                    if (partyInvite.rightColor == 4) {
                        capFrame = 4;
                        midFrame = 5;
                    }
                    int fill;
                    if ((fill = partyInvite.rightScore * halfWidth / partyInvite.maxScore) < 0) {
                        fill = 0;
                    }
                    if (fill > halfWidth) {
                        fill = halfWidth;
                    }
                    g.setClip(rightX, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            HudPanel.eventBarParts.drawFrame(midFrame, rightX + part * partWidth, trackY, 0, g);
                        } else {
                            HudPanel.eventBarParts.drawFrame(midFrame, rightX + span - partWidth, trackY, 0, g);
                        }
                    }
                    HudPanel.eventBarParts.drawFrame(capFrame, rightX + span, trackY, 0, g);
                    GameScreen.flushGraphics(g);
                }
                HudPanel.eventBadge.drawFrameEx(0, centerX - badgeWidth / 2, top, 0, 0, g);
                String timeText = MathUtil.formatTime(partyInvite.timeLeft, partyInvite.value, true);
                Font.tinyFont.drawText(g, timeText, centerX - 1, top + HudPanel.eventBadge.frameHeight / 2 - Font.tinyFont.lineHeight() / 2, 2);
                if (partyInvite.kind != 2) {
                    HudPanel.getFont(partyInvite.leftColor, 1).drawTextWith(g, partyInvite.leftName, centerX - HudPanel.versusIcon.width(), nameY, 1, Font.shadowFont);
                    HudPanel.getFont(partyInvite.rightColor, 1).drawTextWith(g, partyInvite.rightName, centerX + HudPanel.versusIcon.width(), nameY, 0, Font.shadowFont);
                }
                int scoreY = top + partHeight / 2 - 1;
                Font.tinyFont.drawText(g, "" + partyInvite.leftScore, leftX + halfWidth / 2, scoreY, 2);
                Font.tinyFont.drawText(g, "" + partyInvite.rightScore, rightX + halfWidth / 2, scoreY, 2);
                g.drawImage(HudPanel.versusIcon, centerX, top + HudPanel.eventBadge.frameHeight + 2, 3);
                if (partyInvite.kind == 2) {
                    drawLives(g, partyInvite.lifeCount, partyInvite.leftColor, partyInvite.leftLives, centerX - 20, partyInvite.rightColor, partyInvite.rightLives, centerX + 20, nameY + 10);
                }
            }
            if (partyInvite.kind == 2) {
                GameScreen2.controls.drawRanking(g, centerX, nameY + 17);
            }
        }
    }

    private static void paintSkillNames(Graphics2 g, int x, int top, int width) {
        if (partyInvite != null) {
            if (100 < HudPanel.eventBadge.frameWidth + (HudPanel.eventBarParts.frameWidth << 2)) {
                width = HudPanel.eventBadge.frameWidth + (HudPanel.eventBarParts.frameWidth << 2);
            }
            if (x > Viewport.width - width / 2 - 5) {
                x = Viewport.width - width / 2 - 5;
            }
            if (x < HudPanel.hudFrame.width() + width / 2 + 2) {
                x = HudPanel.hudFrame.width() + width / 2 + 2;
            }
            int partHeight = HudPanel.eventBarParts.frameHeight;
            if (isProgressEvent()) {
                int partWidth = HudPanel.eventBarParts.frameWidth;
                int badgeWidth = HudPanel.eventBadge.frameWidth;
                // The progress track runs right of the badge. The real value is drawn first and
                // the eased value over it.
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
                        HudPanel.eventBarParts.drawFrame(1, trackX + part * partWidth, trackY, 0, g);
                    } else {
                        HudPanel.eventBarParts.drawFrame(1, trackX + span - partWidth, trackY, 0, g);
                    }
                }
                HudPanel.eventBarParts.drawFrame(0, trackX + span, trackY, 0, g);
                if (partyInvite.value > 0) {
                    int fill;
                    if ((fill = partyInvite.value * trackLength / partyInvite.maxValue) < 0) {
                        fill = 0;
                    }
                    if (fill > trackLength) {
                        fill = trackLength;
                    }
                    g.setClip(trackX, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            HudPanel.eventBarParts.drawFrame(5, trackX + part * partWidth, trackY, 0, g);
                        } else {
                            HudPanel.eventBarParts.drawFrame(5, trackX + span - partWidth, trackY, 0, g);
                        }
                    }
                    HudPanel.eventBarParts.drawFrame(4, trackX + span, trackY, 0, g);
                    GameScreen.flushGraphics(g);
                }
                if (partyInvite.shownValue > 0) {
                    int fill;
                    if ((fill = partyInvite.shownValue * trackLength / partyInvite.maxValue) < 0) {
                        fill = 0;
                    }
                    if (fill > trackLength) {
                        fill = trackLength;
                    }
                    g.setClip(trackX, trackY, fill, partHeight);
                    for (int part = 0; part < parts; part++) {
                        if (part < parts - 1) {
                            HudPanel.eventBarParts.drawFrame(3, trackX + part * partWidth, trackY, 0, g);
                        } else {
                            HudPanel.eventBarParts.drawFrame(3, trackX + span - partWidth, trackY, 0, g);
                        }
                    }
                    HudPanel.eventBarParts.drawFrame(2, trackX + span, trackY, 0, g);
                    GameScreen.flushGraphics(g);
                }
                HudPanel.eventBadge.drawFrameEx(0, x, top, 0, 0, g);
                String timeText = MathUtil.formatTime(partyInvite.timeLeft, partyInvite.value, true);
                Font.tinyFont.drawText(g, timeText, x + HudPanel.eventBadge.frameWidth / 2, top + HudPanel.eventBadge.frameHeight / 2 - Font.tinyFont.lineHeight() / 2, 2);
            }
        }
    }

    private static void drawLives(Graphics2 g, int count, int leftColor, int leftLives, int leftX, int rightColor, int rightLives, int rightX, int y) {
        Image lifeImage;
        if ((lifeImage = HudPanel.loadImage("/interface/", "i_charlife")) != null) {
            // The life image holds three frames stacked vertically: empty, colour 6, and any other
            // colour. Lives are laid out outwards from the centre.
            int frameHeight = lifeImage.height() / 3;
            for (int life = 0; life < count; life++) {
                int frame = 0;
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

    private void drawRanking(Graphics2 g, int x, int y) {
        if (GameScreen.socialPanel.visible) {
            if (expandHeight < 20) {
                expandHeight = 20;
            }
            x -= 100;
            // The scroll area is repositioned only when x changes.
            if (expBar.x != x) {
                ScrollPhysics scroll = expBar;
                int height = expandHeight;
                scroll.x = x;
                scroll.y = y;
                scroll.width = 200;
                scroll.height = height;
                expBarBg.set(x + 200 - 2, y + 1, expandHeight, -8948105);
            }
            HudPanel.drawBox(g, x, y, 200, expandHeight, -1, 0, 0);
            int headerY = y + 10;
            int rankX = x + 5 + 7;
            int nameX = x + 100 - 10;
            int scoreX = x + 200 - 7 - 10;
            HudPanel.rankIcon.drawFrameEx(1, rankX, headerY - 1, 0, 3, g);
            g.drawRegion(HudPanel.images[5], 0, 16, 14, 16, 0, nameX, headerY, 3);
            HudPanel.scoreIcon.drawFrameEx(1, scoreX, headerY, 0, 3, g);
            g.setColor(-12311500);
            g.fillRect(x, y + 19, 200, 1);
            g.setClip(x, y + 20, 200, expandHeight - 20);
            // Rows are shifted by the scroll offset inside the clip below the 20 px header.
            g.translate(0, -expBar.offset);
            for (int row = 0; row < partyInvite.rankings.size(); row++) {
                RankEntry entry;
                if ((entry = (RankEntry) partyInvite.rankings.get(row)) != null) {
                    Font font = HudPanel.getFont(entry.fontId, 0);
                    int rowY;
                    int textY = (rowY = y + row * (font.lineHeight() + 5) + 20) + 2;
                    // Every even row gets a band, brighter when highlighted.
                    if (row % 2 == 0) {
                        if (entry.highlighted) {
                            g.setColor(-6924746);
                        } else {
                            g.setColor(-12502207);
                        }
                        g.fillRect(x, rowY, 200, font.lineHeight() + 5);
                    }
                    font.drawText(g, "" + entry.rank, rankX, textY, 2);
                    font.drawText(g, entry.name, nameX, textY, 2);
                    font.drawText(g, "" + entry.score, x + 200 - 7, textY, 1);
                }
            }
            GameScreen.flushGraphics(g);
            if (expBar.maxOffset > 0) {
                expBarBg.paint(g);
            }
            // The ranking is re-requested at most every 5 s.
            if (GameScreen2.hero != null && GameScreen2.hero.skillCaster != null && GameScreen2.hero.skillCaster.isReady() && partyInvite.kind == 2 && GameScreen.lastFrameTime - nextPopupTime > 0L) {
                Network.getInstance().requestRanking();
                nextPopupTime = GameScreen.lastFrameTime + 5000L;
            }
        }
    }

    /**
     * The open panel puts the toggle two buttons left of the target button. Closed, it goes back
     * beside the attack button.
     */
    public static void setPanelMode(boolean open) {
        if (open) {
            toggleX = targetX - 2 * buttonSize;
            toggleY = targetY;
            toggleButton = new ActionButton(toggleX, toggleY, (byte) 2, buttonIcons[1], buttonIconsFocus[1], true);
            return;
        }
        toggleX = attackX + buttonSize;
        toggleY = buttonPositions[1][1];
        toggleButton = new ActionButton(toggleX, toggleY, (byte) 2, buttonIcons[1], buttonIconsFocus[1], true);
    }

    public final void updateScroll(int kind, ItemList list) {
        if (list != null) {
            if (kind == 4) {
                // Each list row is the line height plus 5 px.
                int contentHeight = list.size() * (HudPanel.getFont(0, 0).lineHeight() + 5);
                if (GameScreen.isCompact()) {
                    int maxScroll = contentHeight - GameScreen2.controls.barHeight;
                    GameScreen2.controls.statBarSp.setMaxOffset(maxScroll);
                }
                if (partyInvite != null && partyInvite.rankings != null) {
                    Font font = HudPanel.getFont(0, 0);
                    // Height covers every ranking row plus the header, limited to the screen minus
                    // 70 px but never below two rows.
                    expandHeight = partyInvite.rankings.size() * (font.lineHeight() + 5) + 20;
                    maxHeight = Viewport.height - 70;
                    if (maxHeight < 2 * (font.lineHeight() + 5) + 20) {
                        maxHeight = 2 * (font.lineHeight() + 5) + 20;
                    }
                    if (expandHeight > maxHeight) {
                        expandHeight = maxHeight;
                    }
                }
                // Maximum scroll is the content height plus the header minus the visible height.
                int maxScroll = contentHeight + 20 - expandHeight;
                GameScreen2.controls.expBar.setMaxOffset(maxScroll);
                return;
            }
            if (GameScreen.isCompact()) {
                int maxScroll = ListMetrics.contentHeight(list.size(), list) - GameScreen2.controls.barHeight;
                if (kind == 2) {
                    GameScreen2.controls.statBarHp.setMaxOffset(maxScroll);
                } else if (kind == 1) {
                    GameScreen2.controls.statBarMp.setMaxOffset(maxScroll);
                }
                Controls controls;
                // Until ready is set, the HP list scrolls to the end of the chat buffer.
                if (!(controls = GameScreen2.controls).ready) {
                    ItemList buffer = controls.chatBuffer;
                    controls.statBarHp.scrollTo(ListMetrics.contentHeight(buffer.size(), buffer));
                }
            }
        }
    }

    /**
     * Static defaults, also run from the static initializer. Seven positions match the seven
     * hotkey labels.
     */
    public static void cinitclone() {
        cheatLevel = 0;
        cheatMode = false;
        mainPanel = new PanelRenderer();
        buttonIcons = new AnimatedSprite[3];
        buttonIconsFocus = new AnimatedSprite[3];
        autoAttack = true;
        autoTarget = true;
        showSkillBar = true;
        toggleState = false;
        panelOpen = false;
        touchEnabled = true;
        skillsEnabled = true;
        showMinimap = true;
        hudVisible = true;
        showTargetButton = false;
        buttonPositions = new int[7][2];
        skillMode = 0;
        alertActive = false;
        slotCount = 0;
        skillSlotCount = 0;
        hotkeyLabels = new String[]{"5", "1", "3", "9", "7", "*", "#"};
        targetNpc = null;
        lastMessage = "";
    }

    /**
     * Resets every static back to zero or null. initLayout and cinitclone must run again before
     * use.
     */
    public static void clears() {
        sharedSprite = null;
        camera = null;
        cheatLevel = 0;
        cheatMode = false;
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
        buttonIconsFocus = null;
        autoAttack = false;
        autoTarget = false;
        showSkillBar = false;
        toggleState = false;
        panelOpen = false;
        touchEnabled = false;
        skillsEnabled = false;
        showMinimap = false;
        hudVisible = false;
        showTargetButton = false;
        buttonHp = null;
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
        buttonPositions = null;
        skillMode = 0;
        skillButtons = null;
        skillSlots = null;
        alertActive = false;
        slotCount = 0;
        skillSlotCount = 0;
        hotkeyLabels = null;
        targetNpc = null;
        targetUntil = 0L;
        spareA = 0;
        spareB = 0;
        notifyVisible = false;
        lastMessage = null;
        nextMessageTime = 0L;
        inputLocked = false;
        partyInvite = null;
        nextPopupTime = 0L;
    }
}
