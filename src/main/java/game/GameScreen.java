/*
 * Acts as the game's single drawing surface and frame driver: the constructor fills the shared
 * Strings table, loads images, builds every screen and menu, restores cached settings and starts
 * the preloader. Static fields hold the one set of screens, layers and input flags that the rest
 * of the game reads, so most methods here are static helpers over that shared state. Key and
 * pointer callbacks only record flags; update() passes input to the topmost layer, ticks the
 * network and the current screen, then clears the one-frame pointer flags, while PAINT draws the
 * screen, any overlay, one top layer, the HUD and the message log. The static block runs
 * cinitclone() to allocate the input arrays and defaults, and clears() nulls every static
 * reference again.
 */
package game;

import game.main.GameMidlet;
import game.main.Viewport;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor stores the one instance in instance and fills most of the static screen fields;
 * openSocialScreens, openMessageScreens and addShopTab fill the rest later, once a hero exists.
 */
public final class GameScreen extends Viewport {
    /**
     * While positive, PAINT covers the whole screen with one solid color and update() lowers it by
     * height/10 per frame; on a 320-pixel-high screen that is 32 per frame, so a value of 96 lasts
     * three frames.
     */
    private static int flashTimer;
    /**
     * Latest pointer position per pointer slot; the pointer callbacks write only slot 0, and
     * isTouchIn tests these coordinates against a rectangle.
     */
    public static int[] touchX;
    public static int[] touchY;
    /**
     * One flag per key slot, 55 slots in all; leyPressed sets it and leyReleased clears it, and
     * clearKey or clearAllKeyHeld clear it without a release event.
     */
    public static boolean[] keyHeld;
    /**
     * Allocated, cleared by resetInput and nulled by clears; no other code here reads or sets it.
     */
    private static boolean[] keyPending;
    /**
     * Set and cleared together with keyHeld by the key callbacks, but the release* helpers clear
     * only this array, so a handler can consume a press while keyHeld still reports the key as
     * down until it is physically released.
     */
    public static boolean[] keyDown;
    /**
     * True from a pointer release until the next press or a clear; isTouchInRect accepts a touch
     * when this or pointerDown is set.
     */
    public static boolean[] pointerUp;
    /**
     * True while the pointer is pressed; set by onPointerPressed and cleared by release or any of
     * the clear helpers.
     */
    public static boolean[] pointerDown;
    /**
     * Set on release only when the press did not drag 15 pixels or more, and cleared at the end of
     * every update(), so screens see a tap during exactly one update.
     */
    public static boolean[] pointerTapped;
    /**
     * Set on every pointer release and, like pointerTapped, cleared at the end of each update(),
     * so it also lasts one update.
     */
    public static boolean[] pointerReleased;
    /**
     * Becomes true once a drag passes 15 pixels from the press point on either axis; it suppresses
     * the tap and is reset on both press and release.
     */
    public static boolean[] pointerMoved;
    /**
     * Counts updates and wraps from 10000 back to 0, so it stays in 0..9999; update() uses it to
     * refresh lastFrameTime on every fifth frame.
     */
    public static int frameCounter;

    /**
     * Set by the constructor and nulled by clears(); it is the only GameScreen instance this code
     * creates.
     */
    public static GameScreen instance;
    public static GameScreen2 gameScreen2;
    public static MainMenu mainMenu;
    public static LevelScreen levelScreen;
    public static WorldMap worldMap;
    public static BattleScreen2 battleScreen2;
    /**
     * Three separate map objects created by the constructor; nothing here chooses between them.
     */
    public static GameMap mapA;
    public static GameMap mapB;
    public static GameMap mapC;
    public static QuestScreen questScreen;
    public static ShopScreen shopScreen;
    public static Tutorial tutorial;
    public static CountdownScreen countdownScreen;

    /**
     * The four base screens that isInMainScreen recognises; the constructor gives stateA the
     * character menus, openSocialScreens fills stateC and openMessageScreens fills stateD.
     */
    public static GameState stateA;
    public static GameState stateB;
    public static GameState stateC;
    public static GameState stateD;

    /**
     * Three item lists built in the constructor, each over a different PlayerData collection and
     * each given its buttons by initButtons() right after construction.
     */
    public static CommandMenu bagMenu;
    public static CommandMenu craftMenu;
    public static CommandMenu warehouseMenu;
    public static GridMenuScreen gridMenu;
    /**
     * Only created when lowMemory is true, so it stays null on wider screens.
     */
    private static TitledMenu tabMenu;

    /**
     * Two selection panels: one over the skill arrays with mode 0, the other over passive data
     * with no level or hotkey arrays and mode 1.
     */
    public static SelectionScreen skillSelect;
    public static SelectionScreen itemSelect;
    public static TaskScreen taskScreen;

    /**
     * Rebuilt by addShopTab each time its conditions hold, replacing any earlier shop entry in
     * stateA.
     */
    public static ShopMenu shopMenu;
    public static PlayerInfoScreen playerInfo;
    public static PartyScreen partyScreen;
    public static LabelPanel chatScreen;
    public static GuildBase guildScreen;
    public static FriendScreen friendScreen;
    public static LabelPanel chatScreen2;
    public static MailScreen mailScreen;
    public static WorldScreen worldScreen;
    public static BattleScreen battleScreen;
    public static InventoryScreen inventoryScreen;
    public static HelpScreen helpScreen;
    public static RankScreen rankScreen;

    public static Minimap minimap;
    /**
     * While visible, it receives input in update() and is drawn by PAINT, except when a popup
     * exists; key events from leyPressed never reach it.
     */
    public static MenuHolder menuPanel;
    public static MenuHolder menuPanel2;
    public static EmptyScreen emptyScreen;
    /**
     * Topmost layer: it gets ticks and key events before any other layer, and while set, PAINT
     * draws it instead of the menu panel or modal layer. Each MenuDialog helper below replaces it
     * rather than stacking.
     */
    public static Screen2 popupScreen;
    /**
     * Drawn above the base screen every frame; it is ticked only when no popup exists and the menu
     * panel is hidden, and clearOverlay removes it.
     */
    public static Screen2 overlay;
    /**
     * Ticked once per update() before the packet handler runs.
     */
    public static EventCodes notifications;
    /**
     * Drawn by PAINT in camera space when both its enabled and visible flags are set, and updated
     * after input on every frame.
     */
    public static HudHolder hudHolder;
    public static CheatScreen cheatScreen;
    /**
     * The box most recently built by one of the message helpers; each helper also queues the box
     * on one of its lists.
     */
    public static MessageBox messageBox;
    /**
     * Text lines drawn by PAINT at the bottom of the screen, entry 0 lowest and each later entry
     * one fontHeight higher.
     */
    private static ItemList messageLog;
    public static boolean debugEnabled;
    /**
     * Write position in the four-slot touchSamples ring; it cycles 0, 1, 2, 3, 0 as drag events
     * arrive.
     */
    private static int touchIndex;

    public static String accountName;
    public static String priceLabel;
    public static String chatText;
    public static String worldText;
    public static String passwordText;
    public static String emailText;
    /**
     * Used as the line height of the message log; cinitclone sets it to 12.
     */
    public static int fontHeight;
    public static int barHeight;
    /**
     * Screens narrower than this set lowMemory in the constructor; cinitclone sets it to 240 and
     * the height to 160.
     */
    public static int minWidth;
    public static int minHeight;
    /**
     * Set when the screen width is below minWidth; it makes the constructor add the extra
     * equipment tab to stateA.
     */
    public static boolean lowMemory;
    /**
     * Read from hasPointerEvents() at construction; when true, canAcceptInput returns false unless
     * a text field has focus.
     */
    public static boolean pointerEnabled;
    public static int statusCode;
    public static String titleText;
    public static String loginHint;
    /**
     * One wrapper reused for every paint; PAINT rebinds its g field to whatever Graphics the
     * platform passes in before drawing anything.
     */
    private Graphics2 graphics = new Graphics2();
    /**
     * Row of serverList and serverPorts used by connect; loaded from the record store in the
     * constructor and clamped by connect to the last row.
     */
    public static byte serverIndex;
    /**
     * Each row holds two strings; connect reads column 1 of the selected row as the host name.
     */
    public static String[][] serverList;
    /**
     * Indexed by serverIndex in parallel with serverList to pick the port for connect.
     */
    private static int[] serverPorts;
    /**
     * Press position per pointer slot; onPointerDragged measures the 15-pixel drag threshold from
     * here.
     */
    private static int[] touchStartX;
    private static int[] touchStartY;
    /**
     * Written only by onPointerPressed, so it keeps the last press point after drags and releases
     * move touchX and touchY.
     */
    public static int[] lastPressX;
    public static int[] lastPressY;
    /**
     * Ring of the four most recent drag samples, written at touchIndex.
     */
    private static TouchSample[] touchSamples;
    /**
     * Refreshed only when frameCounter is a multiple of 5, so it can lag the real clock by up to
     * four frames.
     */
    public static long lastFrameTime;
    public static long lastMillis;
    /**
     * Base screen: PAINT draws it first and update() calls its update() every frame even while
     * another layer has the input.
     */
    public static BaseScreen screen;
    /**
     * A disconnect text that showConnectionLost shows instead of the default when it is longer
     * than 10 characters; connect resets it to empty.
     */
    public static String pendingMessage;
    /**
     * True until a login is sent on a live connection; update() sets it back to true whenever the
     * connection is down, so each reconnect sends one login.
     */
    private boolean firstFrame = true;

    static {
        // Runs once when the class loads, before any instance exists, so the input arrays,
        // defaults and holder objects from cinitclone are ready for the constructor and the
        // callbacks.
        Static.regClass(45);
        cinitclone();
    }

    /**
     * Builds the whole client in a fixed order: text table, fonts, images, screens, cached
     * settings, version stamps, then the preloader last.
     */
    public GameScreen() {
        instance = this;
        loginHint = "";
        titleText = "";
        statusCode = 0;
        InputField.reset();
        // Checked once here; the flag is not updated later even if the device changes.
        pointerEnabled = hasPointerEvents();
        // Fills the shared Strings table before Fonts.load and before any screen is constructed,
        // so every screen built below finds these texts already set.
        Strings.timesSuffix = "l\u1ea7n.";
        Strings.compensationPrompt = "B\u1ea1n c\u00f3 mu\u1ed1n nh\u1eadn qu\u00e0 b\u00f9 kh\u00f4ng? B\u1ea1n s\u1ebd t\u1ed1n m\u1ed7i l\u1ea7n 3 ng\u1ecdc.\nT\u1ed1i \u0111a b\u1ea1n ch\u1ec9 nh\u1eadn \u0111\u01b0\u1ee3c";
        Strings.reclaimLabel = "Nh\u1eadn l\u1ea1i";
        Strings.expired = "H\u1ebft h\u1ea1n";
        Strings.leaveFrom = "ra kh\u1ecfi";
        Strings.gemSocket = "\u0111\u00e1 kh\u1ea3m";
        Strings.bagFull = "H\u00e0nh trang c\u1ee7a ng\u01b0\u01a1i \u0111\u00e3 \u0111\u1ea7y";
        Strings.usingMount = "Mi \u0111ang d\u00f9ng th\u00fa c\u01b0\u1ee1i";
        Strings.consumedAll = "Mi \u0111\u00e3 d\u00f9ng h\u1ebft v\u1eadt ph\u1ea9m";
        Strings.wantBuy = "Mi c\u00f3 mu\u1ed1n mua";
        Strings.withPrice = "v\u1edbi gi\u00e1";
        Strings.wantOpen = "Mi c\u00f3 mu\u1ed1n m\u1edf";
        // Each row holds two display strings read as a pair; the table has five rows.
        Strings.priceTable = new String[][]{{"25", "22.000\u0111"}, {"150", "109.000\u0111"}, {"350", "219.000\u0111"},
                {"800", "449.000\u0111"}, {"2500", "1.099.000\u0111"}};
        Strings.notEnoughGems = "Mi kh\u00f4ng c\u00f3 \u0111\u1ee7 ng\u1ecdc";
        Strings.hasLabel = "c\u00f3";
        Strings.notHasLabel = "kh\u00f4ng c\u00f3";
        Strings.successRate = "t\u1ec9 l\u1ec7 th\u00e0nh c\u00f4ng";
        Strings.withLabel = "v\u1edbi";
        Strings.dropLabel = "Xu\u1ed1ng";
        Strings.splitLabel = "T\u00e1ch";
        Strings.upgradeLabel = "N\u00e2ng C\u1ea5p";
        Strings.loginGift = "Qu\u00e0 \u0111\u0103ng nh\u1eadp";
        Strings.openLabel = "M\u1edf";
        Strings.messageLabel = "Tin nh\u1eafn";
        Strings.friendsLabel = "B\u1ea1n b\u00e8";
        Strings.unfriendLabel = "H\u1ee7y k\u1ebft b\u1ea1n";
        Strings.friendLabel = "K\u1ebft b\u1ea1n";
        Strings.infoHints = new String[]{"Ch\u1ecdn v\u1eadt ph\u1ea9m \u0111\u1ec3 hi\u1ec7n th\u00f4ng tin",
                "Ch\u1ecdn k\u1ef9 n\u0103ng \u0111\u1ec3 hi\u1ec7n th\u00f4ng tin",
                "Ch\u1ecdn nhi\u1ec7m v\u1ee5 \u0111\u1ec3 hi\u1ec7n th\u00f4ng tin"};
        // Indexed as [group][line]; the first group has ten lines and the second eight.
        Strings.npcDialogs = new String[][]{{"H\u00f4m nay l\u00e0 ng\u00e0y l\u00e0nh th\u00e1ng t\u1ed1t\nm\u1ecdi ng\u01b0\u1eddi t\u1ec1 t\u1ee5 b\u00ean \u0111\u00e2y \u0111\u1ec3 tham gia l\u1ec5 c\u01b0\u1edbi c\u1ee7a S\u01a1n Tinh v\u00e0 M\u1ef5 N\u01b0\u01a1ng.\nCh\u00fac m\u1eebng Vua H\u00f9ng c\u00f3 con r\u1ec5 hi\u1ec1n.",
                "Ta \u0111\u00e3 c\u00f3 ch\u1ed3ng r\u1ed3i, ahihi", "\u1eb6c \u1eb7c!",
                "Con r\u1ec3 chu\u1ea9n b\u1ecb ti\u1ebfp nh\u1eadn n\u1ed7i kh\u1ed5 c\u1ee7a ta b\u1ea5y l\u00e2u nay nh\u00e9, haha!",
                "S\u01a1n Tinh s\u1ebd ch\u1ecbu kh\u1ed5 r\u1ed3i \u0111\u00e2y!", "Haha!",
                "Aaaaaa!\nH\u00e3y \u0111\u1ee3i \u0111\u1ea5y!\nTa s\u1ebd tr\u1ea3 th\u00f9!", "Haha..!", "Hihi..!",
                "Vui qu\u00e1, vui qu\u00e1!"},
                {"C\u00e1m \u01a1n m\u1ecdi ng\u01b0\u1eddi \u0111\u00e3 \u0111\u1ebfn g\u1eb7p ch\u00fang ta.\nTrong sau cu\u1ed9c thi k\u00e9n r\u1ec5 v\u1eeba r\u1ed3i Th\u1ee7y Tinh \u0111\u00e3 c\u00f3 h\u00e0nh \u0111\u1ed9ng qu\u00e1 l\u1ed7 m\u00e3ng\nta thay m\u1eb7t Th\u1ee7y Tinh v\u00e0 th\u1ea7n d\u00e2n Th\u1ee7y Th\u1ea7n xin l\u1ed7i m\u1ecdi ng\u01b0\u1eddi.\nTr\u01b0\u1edbc l\u00e0 xin l\u1ed7i m\u1ecdi ng\u01b0\u1eddi, sau l\u00e0 xin m\u1ecdi ng\u01b0\u1eddi gi\u00fap \u0111\u1ee1 ch\u00fang t\u00f4i.",
                "C\u00f3 m\u1ed9t th\u1ebf l\u1ef1c b\u00f3ng t\u1ed1i xu\u1ea5t hi\u1ec7n \u1edf bi\u1ec3n s\u00e2u \u0111ang ph\u00e1 ho\u1ea1i m\u1ecdi th\u1ee9\nnh\u1eefng n\u01a1i ch\u00fang \u0111i qua s\u1ebd kh\u00f4ng c\u00f2n l\u1ea1i g\u00ec.\nL\u00e0ng Th\u1ee7y Th\u1ea7n c\u1ee7a ch\u00fang ta kh\u00f4ng th\u1ec3 ch\u1ed1ng \u0111\u1ee1 n\u1ed5i n\u1eefa r\u1ed3i\nmong m\u1ecdi ng\u01b0\u1eddi gi\u00fap s\u1ee9c.",
                "Th\u1eadt ra, ta v\u00e0 M\u1ef5 N\u01b0\u01a1ng \u0111\u1ec1u \u0111\u01b0\u1ee3c Long Th\u1ea7n b\u00e1o m\u1ed9ng\nnh\u1edd ch\u00fang ta gi\u00fap s\u1ee9c cho ng\u00e0i \u1ea5y v\u00e0 th\u1ea7n d\u00e2n Th\u1ee7y Th\u1ea7n.\nNg\u00e0i cho ch\u00fang ta bi\u1ebft r\u1eb1ng th\u1ebf l\u1ef1c b\u00f3ng t\u1ed1i \u0111ang t\u1ea5n c\u00f4ng ng\u00e0i \u1ea5y v\u00e0 tr\u1ee9ng th\u1ea7n.\nTrong gi\u1ea5c m\u1ed9ng Long Th\u1ea7n, R\u00f9a Th\u1ea7n \u0111ang ch\u1ed1ng l\u1ea1i th\u1ebf l\u1ef1c b\u00f3ng t\u1ed1i\nv\u00e0 kh\u00f4ng th\u1ec3 n\u00e0o b\u1ea3o v\u1ec7 \u0111\u01b0\u1ee3c tr\u1ee9ng th\u1ea7n, d\u00f2ng d\u00f5i Long th\u1ea7n cu\u1ed1i c\u00f9ng.",
                "Chuy\u1ec7n n\u00e0y h\u1ebft s\u1ee9c nghi\u00eam tr\u1ecdng\nta v\u00e0 th\u1ea7n d\u00e2n S\u01a1n Th\u1ea7n s\u1ebd chung tay gi\u00fap \u0111\u1ee1 m\u1ecdi ng\u01b0\u1eddi ch\u1ed1ng l\u1ea1i th\u1ebf l\u1ef1c n\u00e0y.\nNgo\u00e0i ra, cha v\u1ee3 ta c\u00f2n ph\u00e1i T\u01b0\u1edbng qu\u00e2n v\u00e0 binh l\u00ednh c\u1ee7a ng\u01b0\u1eddi \u0111\u1ebfn tr\u1ee3 gi\u00fap cho m\u1ecdi ng\u01b0\u1eddi.",
                "\u0110\u1ed1i di\u1ec7n v\u1edbi m\u1ed9t th\u1ebf l\u1ef1c si\u00eau nhi\u00ean nh\u01b0 v\u1eady\nch\u00fang ta c\u0169ng ch\u1ec9 bi\u1ebft c\u1ed1 g\u1eafng th\u00f4i.",
                "V\u1ea5n \u0111\u1ec1 n\u00e0y ch\u00fang ta ph\u1ea3i b\u00e0n t\u00ednh th\u1eadt k\u1ef9 m\u1edbi \u0111\u01b0\u1ee3c.\nB\u00e2y gi\u1edd ta s\u1ebd chia nhau h\u00e0nh \u0111\u1ed9ng\nm\u1ed9t nh\u00f3m s\u1ebd \u0111i ti\u1ebfp nh\u1eadn tr\u1ee9ng Long Th\u1ea7n \u0111\u1ec3 b\u1ea3o v\u1ec7\nm\u1ed9t nh\u00f3m s\u1ebd xem x\u00e9t xung quanh \u0111\u1ec3 t\u00ecm hi\u1ec3u v\u1ec1 th\u1ebf l\u1ef1c n\u00e0y.\nT\u1eeb th\u1eddi kh\u1eafc n\u00e0y ch\u00fang ta s\u1ebd k\u1ec1 vai chi\u1ebfn \u0111\u1ea5u v\u1edbi nhau\u2026!",
                "M\u1ecdi ng\u01b0\u1eddi chu\u1ea9n b\u1ecb h\u00e0nh trang v\u00e0 l\u00e0m theo k\u1ebf ho\u1ea1ch c\u1ee7a My N\u01b0\u01a1ng n\u00e0o.",
                "Ta c\u0169ng \u0111i th\u00f4i!", "V\u00e2ng!"}};
        Strings.goLabel = "\u0110i nhanh";
        Strings.goTexts = new String[]{"Ti\u1ebfn l\u00ean anh em!", "D\u00f4 d\u00f4 d\u00f4!", "L\u00e2u d\u1eef ta!"};
        Strings.laughTexts = new String[]{"Hahaha!", "Nhanh qu\u00e1!"};
        Strings.nameLabel = "T\u00ean";
        Strings.birthLabel = "N\u0103m sinh";
        Strings.addressLabel = "\u0110\u1ecba ch\u1ec9";
        Strings.idNumberLabel = "S\u1ed1 CMND";
        Strings.issueDateLabel = "Ng\u00e0y c\u1ea5p: ng\u00e0y/th\u00e1ng/n\u0103m";
        Strings.issuePlaceLabel = "N\u01a1i c\u1ea5p";
        Strings.phoneLabel = "S\u1ed1 \u0111i\u1ec7n tho\u1ea1i";
        Strings.emptyText = "";
        Strings.quaText = "Qu\u1ea1 qu\u1ea1 qu\u1ea1!";
        Strings.noMoneyText = "Mi kh\u00f4ng \u0111\u1ee7 ti\u1ec1n \u0111\u1ec3 th\u00e1ch \u0111\u1ea5u ng\u01b0\u1eddi ta.";
        Strings.gameLabel = "tr\u00f2 ch\u01a1i";
        Strings.reduceLabel = "Gi\u1ea3m c\u00f2n";
        Strings.putIn = "C\u1ea5t v\u00e0o";
        Strings.takeOut = "L\u1ea5y ra";
        Strings.putDown = "B\u1ecf v\u00e0o";
        Strings.notRegistered = "T\u00e0i kho\u1ea3n c\u1ee7a mi hi\u1ec7n ch\u01b0a \u0111\u0103ng k\u00fd!";
        Strings.emailHint = "*Xin nh\u1eadp Email ho\u1eb7c S\u1ed1 Di \u0110\u1ed9ng c\u1ee7a b\u1ea1n ch\u00ednh x\u00e1c, \u0111\u1ec3 khi qu\u00ean m\u1eadt kh\u1ea9u c\u00f2n l\u1ea5y l\u1ea1i \u0111\u01b0\u1ee3c.";
        Strings.rewardLabel = "Ph\u1ea7n th\u01b0\u1edfng";
        Strings.atLabel = "T\u1ea1i";
        Strings.wantSwap = "Mi c\u00f3 mu\u1ed1n \u0111u\u1ed5i";
        Strings.wantYield = "Mi c\u00f3 mu\u1ed1n nh\u01b0\u1eddng ch\u1ee9c?";
        Strings.swapLabel = "\u0110u\u1ed5i";
        Strings.titleLabel = "Gi\u00e1ng Ch\u1ee9c";
        Strings.yieldLabel = "Nh\u01b0\u1eddng";
        Strings.rankLabel = "Phong ch\u1ee9c";
        Strings.lockWarning = "L\u01b0u \u00fd: \u0110\u1ed3 kh\u00f3a khi v\u1ee9t s\u1ebd bi\u1ebfn m\u1ea5t!";
        // Indexed by target kind; entry 0 is the empty string, so that kind adds no suffix.
        Strings.targetSuffixes = new String[]{"", "\u0111\u1ed1i v\u1edbi ng\u01b0\u1eddi", "\u0111\u1ed1i v\u1edbi qu\u00e1i"};
        Strings.zoneLabel = "Khu";
        Strings.moveTexts = new String[]{"Ta kh\u00f4ng th\u1ec3 \u0111\u01b0a mi t\u1edbi",
                "H\u00e3y ch\u1ecdn n\u01a1i kh\u00e1c", "Mi \u0111ang \u1edf \u0111\u00e2y",
                "Mi c\u00f3 mu\u1ed1n t\u1edbi", "v\u1edbi gi\u00e1"};
        Strings.beggarTexts = new String[]{"Ta \u0111\u00f3i qu\u00e1!\nL\u00e0m \u01a1n l\u00e0m ph\u01b0\u1edbc b\u1ed1 th\u00ed cho ta v\u00e0i xu \u0111i!",
                "Ta s\u1eafp ch\u1ebft \u0111\u00f3i r\u1ed3i!",
                "L\u1ea1y \u00f4ng \u0111i qua b\u00e0 \u0111i l\u1ea1i, xin b\u1ed1 th\u00ed cho con v\u00e0i xu!",
                "Xin h\u00e3y th\u01b0\u01a1ng t\u00ecnh gi\u00fap \u0111\u1ee1 l\u00e3o gi\u00e0 n\u00e0y v\u1edbi!"};
        Strings.numbersOnly = "Ch\u1ec9 \u0111\u01b0\u1ee3c nh\u1eadp s\u1ed1";
        Strings.systemLabel = "H\u1ec7 th\u1ed1ng";
        Strings.ownerLabel = "Ch\u1ee7";
        Strings.noCoinDonate = "Kh\u00f4ng \u0111\u1ee7 xu \u0111\u1ec3 c\u1ed1ng hi\u1ebfn";
        Strings.noGemDonate = "Kh\u00f4ng \u0111\u1ee7 ng\u1ecdc \u0111\u1ec3 c\u1ed1ng hi\u1ebfn";
        Strings.donateHint = "Nh\u1eadp gi\u00e1 mu\u1ed1n c\u1ed1ng hi\u1ebfn \n(T\u1ed1i \u0111a m\u1ed9t ng\u00e0y ch\u1ec9 \u0111\u01b0\u1ee3c 9999 xu)";
        Strings.changeBadge = "Thay \u0111\u1ed5i kh\u1ea9u hi\u1ec7u";
        Strings.badgeLabel = "Kh\u1ea9u hi\u1ec7u";
        Strings.donateLabel = "C\u1ed1ng hi\u1ebfn";
        Strings.changeLabel = "\u0110\u1ed5i";
        Strings.minutesAgo = "ph\u00fat tr\u01b0\u1edbc";
        Strings.hoursLabel = "gi\u1edd";
        Strings.daysAgo = "ng\u00e0y tr\u01b0\u1edbc";
        Strings.weekAgo = "1 tu\u1ea7n tr\u01b0\u1edbc";
        Strings.leaderLabel = "T\u1ed9c tr\u01b0\u1edfng";
        Strings.deputyLabel = "T\u1ed9c Ph\u00f3";
        Strings.elderLabel = "Tr\u01b0\u1edfng l\u00e3o";
        Strings.warriorLabel = "Chi\u1ebfn s\u0129";
        Strings.sendLabel = "K\u00fd g\u1eedi";
        Strings.autoAdHint = "Nh\u1eadp c\u00e2u rao t\u1ef1 \u0111\u1ed9ng";
        Strings.adLabel = "L\u1eddi rao";
        Strings.priceRange = "100-99.999.999";
        Strings.enterPrice = "Nh\u1eadp gi\u00e1 b\u00e1n";
        Strings.shopLabel = "C\u1eeda h\u00e0ng";
        Strings.noSellItems = "Mi kh\u00f4ng c\u00f3 v\u1eadt ph\u1ea9m \u0111\u1ec3 rao b\u00e1n!";
        Strings.noAdItems = "Ch\u01b0a c\u00f3 v\u1eadt ph\u1ea9m rao b\u00e1n.";
        Strings.shopClosed = "Ng\u01b0\u1eddi ta d\u1eb9p c\u1eeda h\u00e0ng r\u1ed3i!";
        Strings.shopTexts = new String[]{"X\u00edt ra, ch\u1ed7 ng\u01b0\u1eddi ta bu\u00f4n b\u00e1n!",
                "\u0110i ch\u1ed7 kh\u00e1c ch\u01a1i!", "Mua g\u00ec \u1ea5y!",
                "C\u1ea3n tr\u1edf qu\u00e1 \u0111\u1ea5y!", "X\u00ea ra n\u00e0o!"};
        Strings.tribeOfficer = "Qu\u1ef9 b\u1ed9 t\u1ed9c";
        Strings.stallLabel = "Ng\u01b0ng b\u00e1n";
        Strings.takeLabel = "L\u1ea5y ra";
        Strings.receiveXu = "Nh\u1eadn xu";
        Strings.adLabel2 = "Rao b\u00e1n";
        Strings.noGearCheck = "Mi kh\u00f4ng c\u00f3 trang b\u1ecb ph\u00f9 h\u1ee3p \u0111\u1ec3 kh\u1ea3m.";
        Strings.checkLabel = "Kh\u1ea3m";
        Strings.customize = "T\u00f9y ch\u1ec9nh";
        Strings.settingsLabel = "C\u00e0i \u0111\u1eb7t";
        Strings.soundLabel = "\u00c2m thanh";
        Strings.autoLabel = "T\u1ef1 \u0111\u1ed9ng";
        // Nine option labels, one per setting row.
        Strings.optionLabels = new String[]{"Kh\u00f4ng nh\u1eb7t \u0111\u1ed3 xanh", "M\u00e1u t\u1ef1 d\u00f9ng",
                "N.l\u01b0\u1ee3ng t\u1ef1 d\u00f9ng", "B\u1eadt nh\u1ea1c n\u1ec1n",
                "B\u1eadt ti\u1ebfng \u0111\u1ed9ng", "Hi\u1ec7n n\u00f3n", "C\u1ea5u h\u00ecnh th\u1ea5p",
                "Ph\u00edm \u0111i\u1ec1u h\u01b0\u1edbng", "M\u00e0n h\u00ecnh l\u1edbn"};
        Strings.coinLabel = "T\u1ed1n";
        Strings.checkPoints = "\u0111i\u1ec3m kh\u1ea3m";
        Strings.infoLabel = "Th\u00f4ng tin";
        Strings.buyWithQ = "Mi mu\u1ed1n mua b\u1eb1ng?";
        Strings.hairWarning = "L\u01b0u \u00fd: T\u00f3c c\u0169 s\u1ebd m\u1ea5t v\u00e0 thay th\u1ebf b\u1eb1ng t\u00f3c m\u1edbi!";
        Strings.useWarning = "L\u01b0u \u00fd: Sau khi s\u1eed d\u1ee5ng \u0111\u1ed3 s\u1ebd b\u1ecb kh\u00f3a, kh\u00f4ng th\u1ec3 giao dich \u0111\u01b0\u1ee3c!";
        Strings.questWarning = "L\u01b0u \u00fd: Sau khi h\u1ee7y nhi\u1ec7m v\u1ee5 s\u1ebd m\u1ea5t to\u00e0n b\u1ed9 ti\u1ebfn \u0111\u1ed9 nhi\u1ec7m v\u1ee5!";
        Strings.sellAll = "B\u00e1n h\u1ebft";
        Strings.questItems = "\u0110\u1ed3 nhi\u1ec7m v\u1ee5";
        Strings.innerLabel = "N\u1ed9";
        Strings.tribeBox = "B\u1ed9 T\u1ed9c";
        Strings.loadingData = "\u0110ang t\u1ea3i d\u1eef li\u1ec7u";
        Strings.startLabel = "B\u1eaft \u0111\u1ea7u";
        Strings.waitLabel = "Xin ch\u1edd";
        Strings.forgotPw = "Qu\u00ean m.kh\u1ea9u";
        Strings.checkingData = "\u0110ang ki\u1ec3m tra d\u1eef li\u1ec7u tr\u00f2 ch\u01a1i.";
        Strings.manyDays = "M\u1ea5y ng\u00e0y sau...!";
        Strings.storyLines = new String[]{"Vua H\u00f9ng th\u1ee9 18 c\u00f3 m\u1ed9t ng\u01b0\u1eddi con g\u00e1i t\u00ean M\u1ef5 N\u01b0\u01a1ng",
                "Ng\u01b0\u1eddi xinh \u0111\u1eb9p nh\u01b0 hoa, t\u00ednh n\u1ebft hi\u1ec1n d\u1ecbu...!",
                "h\u1ea3!?!",
                "Nh\u00e0 vua mu\u1ed1n k\u00e9n cho n\u00e0ng m\u1ed9t ng\u01b0\u1eddi ch\u1ed3ng th\u1eadt x\u1ee9ng \u0111\u00e1ng.",
                "M\u1ed9t h\u00f4m c\u00f3 hai ch\u00e0ng trai \u0111\u1ebfn, xin ra m\u1eaft nh\u00e0 vua \u0111\u1ec3 c\u1ea7u h\u00f4n.",
                "M\u1ed9t ng\u01b0\u1eddi l\u00e0 ch\u00faa c\u1ee7a mi\u1ec1n non cao, c\u00f2n m\u1ed9t ng\u01b0\u1eddi l\u00e0 ch\u00faa c\u1ee7a v\u00f9ng n\u01b0\u1edbc th\u1eb3m.",
                "C\u00f2n ng\u01b0\u01a1i, ng\u01b0\u01a1i \u1edf phe n\u00e0o?",
                "Ng\u01b0\u01a1i t\u00ean l\u00e0 g\u00ec?"};
        Strings.princeLines = new String[]{"Ph\u1ee5 V\u01b0\u01a1ng \u01a1i, con mu\u1ed1n l\u1ea5y ch\u1ed3ng!!!",
                "Th\u1eafng \u0111\u01b0\u1ee3c ta \u0111i r\u1ed3i h\u00e3y t\u00ednh.",
                "C\u00e1c ng\u01b0\u01a1i h\u00e3y \u0111\u00e1nh th\u1eafng ta r\u1ed3i m\u1edbi t\u00ednh ti\u1ebfp...!",
                "Ta l\u00e0 M\u1ef5 N\u01b0\u01a1ng \u0111\u00e2y, ch\u01b0a th\u1ea5y ai xinh \u0111\u1eb9p nh\u01b0 ta \u00e0!",
                "Ch\u1ea1y \u0111\u00e2u cho tho\u00e1t\nhahaha", " C\u1ee9u c\u1ee9u!"};
        Strings.choiceLines = new String[]{"h\u1ea3!?!",
                "C\u1ea3 hai \u0111\u1ec1u x\u1ee9ng \u0111\u00e1ng l\u00e0m r\u1ec3 ta c\u1ea3 c\u1ea3.",
                "T\u1ea5t c\u1ea3 d\u1eebng tay."};
        Strings.sonTinhLines = new String[]{"Ta l\u00e0 S\u01a1n Tinh, qu\u00ea \u1edf Ba V\u00ec.",
                "Ta ch\u1ec9 tay v\u00f4 \u0111\u00e2u th\u00ec ch\u1ed7 \u0111\u00f3 m\u1ecdc l\u00ean h\u00e0ng d\u00e3y n\u00fai.",
                "", "", ""};
        Strings.thuyTinhLines = new String[]{"C\u00f2n ta Th\u1ee7y Tinh, \u1edf t\u1eadn bi\u1ec3n \u0110\u00f4ng.",
                "Ta c\u00f2n kinh h\u01a1n, g\u1ecdi gi\u00f3, gi\u00f3 \u0111\u1ebfn, h\u00f2 m\u01b0a, m\u01b0a t\u1edbi."};
        Strings.weaponLines = new String[]{"Ta l\u00e0 Cung Th\u1ee7", "Ta l\u00e0 Th\u1ee3 S\u0103n", "Ta l\u00e0 Ki\u1ebfm S\u0129",
                "Ta l\u00e0 Ph\u00e1p S\u01b0"};
        Strings.pickLines = new String[]{"Ch\u1ecdn ta n\u00e8", "Ta ta", "Ch\u1ecdn ta \u0111i"};
        Strings.fightLines = new String[]{"Ta gi\u1ecfi h\u01a1n!", "Ta m\u1edbi gi\u1ecfi h\u01a1n!",
                "Ng\u01b0\u01a1i ch\u1ecbu thua \u0111i!",
                "Bi\u1ebft \u0111i\u1ec1u th\u00ec h\u00e3y \u0111\u1ea7u h\u00e0ng \u0111i!"};
        Strings.fightDialogs = new String[][]{{"\u0110\u00e1nh \u0111\u1ea5m g\u00ec y\u1ebfu x\u00ecu d\u1eady!",
                "Anh S\u01a1n c\u1ed1 l\u00ean!", "Th\u1ee7y \u01a1i, c\u1ed1 l\u00ean!"},
                {"Ai th\u1eafng ta g\u1ea3 M\u1ef5 N\u01b0\u01a1ng cho!\nKh\u1ecfi c\u1ea7n ki\u1ebfm voi g\u00e0 g\u00ec h\u1ebft!",
                "Hai \u0111\u1ee9a c\u1ed1 l\u00ean!", "L\u1eb9 l\u1eb9 \u0111i!"},
                {"Tao t\u1edbi tr\u01b0\u1edbc!", "\u0110\u1ea7u h\u00e0ng \u0111i!",
                "M\u00e0y thua ch\u1eafc r\u1ed3i!",
                "M\u00e0y d\u1eabn N\u01b0\u01a1ng v\u1ec1 th\u1ee7y cung \u0111\u1ec3 n\u00f3 ch\u1ebft ng\u1ed9p \u00e0!"},
                {"Tao m\u1edbi t\u1edbi tr\u01b0\u1edbc!",
                "M\u00e0y thua \u0111i, N\u01b0\u01a1ng l\u00e0 c\u1ee7a tao!",
                "Tao d\u00e2ng n\u01b0\u1edbc ng\u1eadp h\u1ebft l\u00e0ng m\u00e0y gi\u1edd!",
                "M\u00e0y l\u00ec qu\u00e1, ch\u1ecbu thua \u0111i"}};
        Strings.buddhaLabel = "B\u1ee5t";
        Strings.joinTribe = "Xin v\u00e0o b\u1ed9 t\u1ed9c";
        Strings.inviteTribe = "M\u1eddi v\u00e0o b\u1ed9 t\u1ed9c";
        Strings.inventoryLabel = "H\u00e0nh trang";
        Strings.storeLabel = "Kho";
        Strings.tribeChest = "R\u01b0\u01a1ng b\u1ed9 t\u1ed9c";
        Strings.equipLabel = "Trang b\u1ecb";
        Strings.infoLabel2 = "Th\u00f4ng tin";
        Strings.skillLabel = "K\u1ef9 n\u0103ng";
        Strings.innerLabel2 = "N\u1ed9i t\u1ea1i";
        Strings.memberLabel = "Th\u00e0nh vi\u00ean";
        Strings.messageLabel2 = "Tin nh\u1eafn";
        Strings.historyLabel = "L\u1ecbch s\u1eed";
        Strings.worldNews = "Tin th\u1ebf gi\u1edbi";
        Strings.unbindKeys = "H\u1ee7y g\u00e1n ph\u00edm";
        Strings.bindKeys = "G\u00e1n ph\u00edm";
        Strings.noEatA = "Ta kh\u00f4ng \u0103n c\u00e1i n\u00e0y...";
        Strings.thanksLeave = "C\u1ea3m \u01a1n, ta \u0111i \u0111\u00e2y!";
        Strings.ghostSpeech = "H\u00f9 !!!\nTa l\u00e0 ma \u0111\u00e2y, gi\u1ea3 v\u1edd ho\u1ea3ng s\u1ee3 ta \u0111i...\n\u0110\u00f3i qu\u00e1... Ng\u01b0\u01a1i c\u00f3 g\u00ec cho ta \u0103n kh\u00f4ng?\nN\u00e8, ng\u01b0\u01a1i c\u00f3 tr\u00e1i tim kh\u00f4ng v\u1eady?\nMau cho ta \u0103n \u0111i...\nPh\u1ea3i ch\u1ecdn \u0111\u00fang kh\u1ea9u ph\u1ea7n \u0111\u00f3 nha!";
        Strings.offLabel = "t\u1eaft";
        Strings.onLabel = "b\u1eadt";
        Strings.useLabel = "T\u1ef1 d\u00f9ng";
        Strings.goHomeSleep = "V\u1ec1 l\u00e0ng\n\u0111i ng\u1ee7";
        Strings.wakeLabel = "T\u1ec9nh d\u1eady";
        Strings.wakeNow = "T\u1ec9nh li\u1ec1n";
        Strings.stunOneSec = "X\u1ec9u 1 l\u00e1t";
        Strings.hpFull = "Mi \u0111ang \u0111\u1ea7y m\u00e1u";
        Strings.energyFull = "Mi \u0111ang \u0111\u1ea7y n\u0103ng l\u01b0\u1ee3ng";
        Strings.networkError = "Kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i v\u1edbi m\u00e1y ch\u1ee7. Vui l\u00f2ng ki\u1ec3m tra l\u1ea1i m\u1ea1ng di \u0111\u1ed9ng v\u00e0 k\u1ebft n\u1ed1i l\u1ea1i.";
        Strings.receiveAt = "Nh\u1eadn \u1edf";
        Strings.returnLabel = "Tr\u1ea3";
        Strings.nextLevel = "C\u1ea5p ti\u1ebfp theo";
        Strings.inLabel = "trong";
        Strings.deadMsg = "H\u1ebft m\u00e1u, x\u1ec9u r\u1ed3i...";
        Strings.killedMsg = "\u0111\u00e3 \u0111\u00e1nh mi x\u1ec9u r\u1ed3i!";
        Strings.guestWarning = "T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n hi\u1ec7n ch\u01b0a \u0111\u0103ng k\u00fd, n\u1ebfu ch\u01a1i m\u1edbi s\u1ebd m\u1ea5t nh\u00e2n v\u1eadt hi\u1ec7n t\u1ea1i.\n B\u1ea1n c\u00f3 mu\u1ed1n ti\u1ebfp t\u1ee5c ch\u01a1i m\u1edbi kh\u00f4ng?";
        Strings.phoneInvalid = "S\u1ed1 di \u0111\u1ed9ng kh\u00f4ng h\u1ee3p l\u1ec7. Xin nh\u1eadp theo m\u1eabu 0912345678 ho\u1eb7c 84918765432";
        Strings.emailInvalid = "Email kh\u00f4ng h\u1ee3p l\u1ec7. Xin nh\u1eadp theo m\u1eabu tencuaban@yahoo.com ho\u1eb7c tencuaban@gmail.com";
        Strings.wrongPassword = "B\u1ea1n nh\u1eadp sai m\u1eadt kh\u1ea9u.";
        Strings.noEmailOrPhone = "B\u1ea1n ch\u01b0a nh\u1eadp email ho\u1eb7c s\u1ed1 di \u0111\u1ed9ng.";
        Strings.noPassword = "B\u1ea1n ch\u01b0a nh\u1eadp m\u1eadt kh\u1ea9u.";
        Strings.registerLabel = "\u0110\u0103ng k\u00fd";
        Strings.doneLabel = "Xong";
        // Fifteen labels for the main menu entries, read by position.
        Strings.menuItems = new String[]{"\u0110\u0103ng k\u00fd", "H\u00e0nh trang", "K\u1ef9 n\u0103ng", "N\u1ed9i t\u1ea1i",
                "Nhi\u1ec7m v\u1ee5", "Chat", "Tho\u00e1t", "C\u00e0i \u0111\u1eb7t", "B\u1ed9 t\u1ed9c",
                "B\u1ea1n b\u00e8", "Th\u01b0\u1eddng", "Tin nh\u1eafn", "S\u00e1o Th\u1ea7n", "Nh\u1eadn qu\u00e0",
                "N\u1ea1p ng\u1ecdc"};
        Strings.refuseLabel = "T\u1eeb ch\u1ed1i";
        Strings.challengeLabel = "Th\u00e1ch \u0111\u1ea5u";
        Strings.buyLabel = "Mua";
        Strings.sellLabel = "B\u00e1n";
        Strings.itemsLabel = "V\u1eadt ph\u1ea9m";
        Strings.notExistLabel = "kh\u00f4ng t\u1ed3n t\u1ea1i";
        Strings.swapSlot = "\u0110\u1ed5i c\u1edd";
        Strings.questLabel = "Nhi\u1ec7m v\u1ee5";
        Strings.cancelLabel = "H\u1ee7y";
        Strings.loggingIn = "\u0110ang \u0111\u0103ng nh\u1eadp.";
        Strings.fetchFailed = "L\u1ea5y d\u1eef li\u1ec7u th\u1ea5t b\u1ea1i vui l\u00f2ng th\u1eed l\u1ea1i.";
        Strings.nextLabel = "Ti\u1ebfp";
        Strings.prevLabel = "Tr\u01b0\u1edbc";
        Strings.receiveLabel = "Nh\u1eadn";
        Strings.payLabel = "Tr\u1ea3";
        Strings.waitPlease = "Vui l\u00f2ng ch\u1edd.";
        Strings.nvLabel = "Nv";
        Strings.mainLabel = "Ch\u00ednh";
        Strings.achievementLabel = "Th\u00e0nh t\u1ef1u";
        Strings.loopLabel = "L\u1eb7p";
        Strings.canReceive = "c\u00f3 th\u1ec3 nh\u1eadn";
        Strings.lockLabel = "Kh\u00f3a";
        Strings.lvLabel = "Lv";
        Strings.classNames = new String[]{"T\u1ea5t c\u1ea3", "Th\u1ee3 S\u0103n", "Cung Th\u1ee7", "Ki\u1ebfm S\u0129",
                "Ph\u00e1p S\u01b0", "Trai", "G\u00e1i"};
        Strings.gemLabel = "ng\u1ecdc";
        Strings.xuLabel = "xu";
        Strings.quantityLower = "s\u1ed1 l\u01b0\u1ee3ng";
        Strings.quantityLabel = "S\u1ed1 l\u01b0\u1ee3ng";
        Strings.mpCost = "MP hao t\u1ed5n";
        Strings.rangeLabel = "Ph\u1ea1m vi thi tri\u1ec3n";
        Strings.damageRange = "Ph\u1ea1m vi s\u00e1t th\u01b0\u01a1ng";
        Strings.targetCount = "S\u1ed1 m\u1ee5c ti\u00eau";
        Strings.cooldownLabel = "Th\u1eddi gian h\u1ed3i";
        String[] names = {"COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA", "Sub", "Sub"};
        Strings.retryLabel = "Th\u1eed l\u1ea1i";
        Strings.disconnectedMsg = "M\u1ea5t k\u1ebft n\u1ed1i...!";
        Strings.unequipLabel = "Th\u00e1o";
        Strings.fashionLabel = "Th\u1eddi Trang";
        Strings.addPointsLabel = "C\u1ed9ng \u0110i\u1ec3m";
        Strings.buyShort = "Mua";
        Strings.sellShort = "B\u00e1n";
        Strings.useLabel2 = "S\u1eed d\u1ee5ng";
        Strings.equipLabel2 = "M\u1eb7c";
        Strings.dropLabel2 = "V\u1ee9t b\u1ecf";
        // Map names read by position; the array has 29 entries.
        Strings.mapNames = new String[]{"L\u00e0ng S\u01a1n Th\u1ea7n", "N\u00fai S\u01a1n Th\u1ea7n",
                "N\u00fai S\u01a1n Th\u1ea7n 2", "Khu r\u1eebng hoang s\u01a1", "B\u00e3i \u0111\u1ea5t tr\u1ed1ng",
                "L\u00e0ng Th\u1ee7y Th\u1ea7n", "Th\u1ee7y Cung", "Th\u1ee7y Cung 2", "Con t\u00e0u ma",
                "R\u1ea1n san h\u00f4", "V\u01b0\u01a1ng qu\u1ed1c R\u1ed3ng", "Th\u00e0nh M\u1eb7t Tr\u1eddi",
                "V\u00f9ng \u0111\u1ea5t Ch\u0103m Pa", "V\u00f9ng \u0111\u1ea5t Ch\u0103m Pa 2",
                "N\u00fai qu\u00e1i v\u1eadt", "Ngh\u0129a \u0111\u1ecba linh h\u1ed3n", "V\u1ecbnh qu\u00e1i th\u00fa",
                "V\u1ecbnh qu\u00e1i th\u00fa 2", "Hang ph\u00f9 th\u1ee7y", "L\u00e0ng \u0110\u1ea1i Th\u1ee5",
                "M\u1ed9 r\u1ed3ng", "Th\u00e1p tr\u1eddi", "\u0110\u1ec9nh s\u1ea5m ch\u1edbp",
                "Chi\u1ebfn tr\u01b0\u1eddng th\u00e2y ma", "V\u1ef1c \u00e2m ph\u1ee7", "N\u00fai l\u1eeda",
                "\u0110\u1ec1n Long V\u01b0\u01a1ng", "\u0110\u1ea1i s\u1ea3nh", "\u0110\u1ea5u tr\u01b0\u1eddng"};
        Strings.characterNames = new String[]{"M\u1ef5 N\u01b0\u01a1ng", "Vua H\u00f9ng", "S\u01a1n Tinh", "Th\u1ee7y Tinh",
                "\u1ed0c s\u00ean", "Xa phu", "B\u1ee5t"};
        Strings.chooseLabel = "Ch\u1ecdn";
        Strings.dayLabel = "Ng\u00e0y";
        Strings.goLabel2 = "\u0110i";
        Strings.backLabel = "Tr\u1edf v\u1ec1";
        Strings.cancelLabel2 = "H\u1ee7y";
        Strings.exitQuestion = "B\u1ea1n mu\u1ed1n tho\u00e1t kh\u1ecfi tr\u00f2 ch\u01a1i?";
        Strings.exitLabel = "Tho\u00e1t";
        Strings.okLabel = "Ok";
        Strings.serverLabel = "M\u00e1y ch\u1ee7";
        Strings.closeLabel = "\u0110\u00f3ng";
        Strings.priceLabel2 = "Gi\u00e1";
        Strings.messageLabel3 = "Tin nh\u1eafn";
        Strings.worldMsgLabel = "Tin th\u1ebf gi\u1edbi (1 ng\u1ecdc)";
        Strings.tribeMsgLabel = "Tin nh\u1eafn b\u1ed9 t\u1ed9c";
        Strings.deleteLabel = "X\u00f3a";
        Strings.whatNameQ = "T\u00ean mi l\u00e0?";
        Strings.phoneOrEmail = "S\u0110T/Email";
        Strings.passwordLabel = "M\u1eadt kh\u1ea9u";
        Strings.retypePassword = "Nh\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u";
        Strings.menuLabel = "Menu";
        Strings.chooseLabel2 = "Ch\u1ecdn";
        Strings.unselectLabel = "B\u1ecf ch\u1ecdn";
        Strings.doneLabel2 = "Xong";
        Strings.agreeLabel = "\u0110\u1ed3ng \u00fd";
        Strings.noLabel = "Kh\u00f4ng";
        Strings.newPlayLabel = "Ch\u01a1i M\u1edbi";
        Strings.continueLabel = "Ch\u01a1i Ti\u1ebfp";
        Strings.hasAccountLabel = "C\u00f3 T\u00e0i Kho\u1ea3n";
        Strings.switchAccountLabel = "\u0110\u1ed5i T\u00e0i Kho\u1ea3n";
        // Fonts are loaded before the first MessageBox is built.
        Fonts.load();
        messageBox = new MessageBox();
        // Equivalent to width < minWidth: a 176-pixel-wide screen sets lowMemory, a 240-pixel one
        // does not.
        if (width - minWidth < 0) {
            lowMemory = true;
        }
        if (pointerEnabled) {
            new ItemList((byte) 0);
        }
        GameMath.init();
        Audio.init();
        // These two sprites are loaded only while still null, so a second construction reuses
        // them; the images below are reloaded every time.
        if (CountdownScreen.boardFrame == null) {
            CountdownScreen.boardFrame = new AnimatedSprite(ImageLoader.load("/misc/boad.png"), 116, 87);
        }
        if (CountdownScreen.boardTop == null) {
            CountdownScreen.boardTop = new AnimatedSprite(ImageLoader.load("/misc/boad1.png"), 35, 35);
        }
        // AnimatedSprite is built from an image and two numbers per frame sheet; the same pattern
        // repeats for each HUD, map and dialog sprite that follows.
        AnalogPad.baseImage = ImageLoader.load("/interface/btn_icon_hd/analog1.png");
        AnalogPad.knobImage = ImageLoader.load("/interface/btn_icon_hd/analog2.png");
        HudPanel.potionSprite = new AnimatedSprite(ImageLoader.load("/interface/i_noti.png"), 8, 13);
        HudPanel.swordSprite = new AnimatedSprite(ImageLoader.load("/misc/m_dot.png"), 7, 7);
        HudPanel.plateImage = ImageLoader.load("/interface/i_vs.png");
        HudPanel.crownSprite = new AnimatedSprite(ImageLoader.load("/interface/i_pve_bar_0.png"), 6, 15);
        HudPanel.shieldSprite = new AnimatedSprite(ImageLoader.load("/interface/i_pve_bar_1.png"), 34, 21);
        HudPanel.starSprite = new AnimatedSprite(ImageLoader.load("/interface/i_corner.png"), 6, 6);
        HudPanel.badgeImage = ImageLoader.load("/interface/i_corner_main.png");
        HudPanel.slotImage = ImageLoader.load("/interface/i_corner_bg.png");
        HudPanel.pointerImage = ImageLoader.load("/interface/iconnpc_board.png");
        HudPanel.rankSprite = new AnimatedSprite(ImageLoader.load("/interface/i_rank.png"), 14, 14);
        HudPanel.lockSprite = new AnimatedSprite(ImageLoader.load("/interface/i_smallarrow.png"), 5, 6);
        HudPanel.tabSprite = new AnimatedSprite(ImageLoader.load("/interface/i_auraicon.png"), 12, 12);
        HudPanel.silverSprite = new AnimatedSprite(ImageLoader.load("/interface/i_resist.png"), 7, 8);
        HudPanel.goldSprite = new AnimatedSprite(ImageLoader.load("/interface/i_plus.png"), 10, 10);
        HudPanel.ribbonSprite = new AnimatedSprite(ImageLoader.load("/interface/iconnpc.png"), 23, 18);
        HudPanel.checkSprite = new AnimatedSprite(ImageLoader.load("/interface/i_hoatdongpoint.png"), 19, 17);
        HudPanel.arrowSprite = new AnimatedSprite(ImageLoader.load("/interface/i_skull.png"), 13, 13);
        HudPanel.iconSprite = new AnimatedSprite(ImageLoader.load("/interface/i_hp_boss_1.png"), 10, 10);
        HudPanel.cardSprite = new AnimatedSprite(ImageLoader.load("/interface/i_hp_mon.png"), 60, 7);
        HudPanel.disabledSprite = new AnimatedSprite(ImageLoader.load("/interface/i_hp_boss.png"), 10, 10);
        HudPanel.barImage = ImageLoader.load("/misc/item_bound.png");
        HudPanel.pressedSprite = new AnimatedSprite(ImageLoader.load("/misc/star_icon.png"), 9, 9);
        HudPanel.thumbSprite = new AnimatedSprite(ImageLoader.load("/interface/i_delayskill2.png"), 32, 32);
        HudPanel.hoverSprite = new AnimatedSprite(ImageLoader.load("/interface/i_delayskill3.png"), 24, 24);
        Drops.itemDropSprite = new AnimatedSprite(ImageLoader.load("/misc/m_item_drop.png"), 16, 10);
        HudPanel.buttonSprite = new AnimatedSprite(ImageLoader.load("/interface/i_iconpk.png"), 12, 12);
        HudPanel.trackSprite = new AnimatedSprite(ImageLoader.load("/interface/i_quest.png"), 23, 18);
        MenuPanel.closeTabSprite = new AnimatedSprite(ImageLoader.load("/interface/i_close_tab.png"), 24, 24);
        SelectionScreen.skillDotImage = ImageLoader.load("/interface/i_skill_dot.png");
        HudPanel.frameImage = new AnimatedSprite(ImageLoader.load("/interface/i_money_tab.png"), 8, 8);
        XaPhuSprites.divineBirdSprite = new AnimatedSprite(ImageLoader.load("/misc/m_thuxaphu_chimthan.png"), 47, 38);
        XaPhuSprites.infoSprite = new AnimatedSprite(ImageLoader.load("/misc/m_thuxaphu_tt.png"), 107, 44);
        XaPhuSprites.coachmanSprite = new AnimatedSprite(ImageLoader.load("/misc/m_thuxaphu.png"), 42, 42);
        XaPhuSprites.frontSprite = new AnimatedSprite(ImageLoader.load("/misc/m_thuxaphu_truoc.png"), 42, 42);
        XaPhuSprites.windImage = ImageLoader.load("/misc/m_thuxaphu_gio.png");
        HudPanel.cmdButtonSprite = new AnimatedSprite(ImageLoader.load("/interface/btn_cmd_0.png"), 10, 10);
        HudPanel.cmdButtonActiveSprite = new AnimatedSprite(ImageLoader.load("/interface/btn_cmd_1.png"), 10, 10);
        HudPanel.cmdButtonAltSprite = new AnimatedSprite(ImageLoader.load("/interface/btn_cmd_1_0.png"), 10, 10);
        HudPanel.cmdButtonAltActiveSprite = new AnimatedSprite(ImageLoader.load("/interface/btn_cmd_1_1.png"), 10, 10);
        HudPanel.delaySkillImage = ImageLoader.load("/interface/i_delayskill.png");
        HudPanel.delaySkillLargeImage = ImageLoader.load("/interface/i_delayskill4.png");
        HudPanel.loadingSprite = new AnimatedSprite(ImageLoader.load("/interface/i_loadimg.png"), 16, 16);
        HudPanel.hpBarBackImage = ImageLoader.load("/interface/i_hp_bar_0.png");
        HudPanel.hpBarImage = ImageLoader.load("/interface/i_hp_bar_1.png");
        HudPanel.hpBarFrontImage = ImageLoader.load("/interface/i_hp_bar_2.png");
        HudPanel.textFieldLeftSprite = new AnimatedSprite(ImageLoader.load("/interface/tf_0.png"), 4, 8);
        HudPanel.textFieldRightSprite = new AnimatedSprite(ImageLoader.load("/interface/tf_1.png"), 4, 8);
        Controls.closeSprite = new AnimatedSprite(ImageLoader.load("/interface/i_close.png"), 18, 16);
        HudPanel.forgotPasswordSprite = new AnimatedSprite(ImageLoader.load("/interface/i_fgpass.png"), 14, 14);
        MainMenu.logoImage = ImageLoader.load("/interface/i_logo.png");
        ImageLoader.load("/interface/select_hand.png");
        // Fills every slot of ChatPopup.popupImages from numbered files; slot 2, for example,
        // loads "/interface/chatpopup2.png". The file count follows the array length.
        for (int i1 = 0; i1 < ChatPopup.popupImages.length; i1++) {
            ChatPopup.popupImages[i1] = ImageLoader.load(new StringBuffer("/interface/chatpopup").append(i1).append(".png").toString());
        }
        MainMenu.plusImage = ImageLoader.load("/interface/i_plus12.png");
        // Same numbered loading for the tab images: slot 0 reads "/interface/tab_0.png".
        for (int i1 = 0; i1 < HudPanel.tabImages.length; i1++) {
            HudPanel.tabImages[i1] = ImageLoader.load(new StringBuffer("/interface/tab_").append(i1).append(".png").toString());
        }
        Minimap.pointerSprite = new AnimatedSprite(ImageLoader.load("/minimap/minimap_pointer.png"), 6, 6);
        HudPanel.selectImage = ImageLoader.load("/interface/select.png");
        HudPanel.selectRectImage = ImageLoader.load("/interface/select_rec.png");
        // Builds paths such as "/interface/btn_icon/btn_0.png" from this folder name.
        String iconDir = "btn_icon";
        ButtonIcons.buttonImage = ImageLoader.load(new StringBuffer("/interface/").append(iconDir).append("/btn_0.png").toString());
        ButtonIcons.focusImage = ImageLoader.load(new StringBuffer("/interface/").append(iconDir).append("/btn_focus_0.png").toString());
        ButtonIcons.cooldownImage = ImageLoader.load(new StringBuffer("/interface/").append(iconDir).append("/btn_cooldown_0.png").toString());
        // The chat box is reset before GameScreen2 is instantiated, through its static field.
        GameScreen2.chatBox.reset();
        GameMap.portalSprite = new AnimatedSprite(ImageLoader.load("/misc/m_portal.png"), 26, 27);
        GameMap.focusSprite = new AnimatedSprite(ImageLoader.load("/interface/btn_icon/btn_focus_1.png"), 21, 21);
        Actor.chopSprite = new AnimatedSprite(ImageLoader.load("/misc/m_chopmat.png"), 7, 3);
        ItemData.loadIcons();
        // Sets the shared camera that PAINT and resetClipWithOffset translate by; it must exist
        // before the first frame is drawn.
        BaseScreen.camera = new CameraBounds();
        new CameraBounds();
        // Created before the screens; update() ticks it every frame.
        notifications = new EventCodes();
        gameScreen2 = new GameScreen2();
        mainMenu = new MainMenu();
        mapA = new GameMap();
        mapC = new GameMap();
        mapB = new GameMap();
        levelScreen = new LevelScreen();
        worldMap = new WorldMap();
        stateA = new GameState();
        stateB = new GameState();
        stateC = new GameState();
        stateD = new GameState();
        minimap = new Minimap();
        battleScreen2 = new BattleScreen2();
        new StatusPanel();
        questScreen = new QuestScreen();
        shopScreen = new ShopScreen();
        tutorial = new Tutorial();
        countdownScreen = new CountdownScreen();
        helpScreen = new HelpScreen();
        rankScreen = new RankScreen();
        new SplashScreen();
        stateA = new GameState();
        // Collects the tabs of stateA in display order: bag, optional equipment tab, info grid,
        // skills, passives, quests.
        ItemList list = new ItemList((byte) 0);

        // The bag menu is bound to PlayerData.bagItems with mode 0 and gets its buttons before it
        // is listed.
        bagMenu = new CommandMenu(Strings.inventoryLabel, PlayerData.bagItems, (byte) 0);
        bagMenu.initButtons();
        list.add(bagMenu);
        // the equipment tab is only added on narrow screens
        if (lowMemory) {
            TitledMenu tabs = new TitledMenu(Strings.equipLabel);
            tabMenu = tabs;
            tabs.fashionButton = new MenuItem(Strings.fashionLabel, 4, tabs);
            list.add(tabMenu);
            // Both branches create the info grid the same way; only the equipment tab before it
            // differs.
            gridMenu = new GridMenuScreen(Strings.infoLabel2);
            gridMenu.createButtons();
            list.add(gridMenu);
        } else {
            gridMenu = new GridMenuScreen(Strings.infoLabel2);
            gridMenu.createButtons();
            list.add(gridMenu);
        }
        // Skill panel over the skill data, levels and hotkeys; the passive panel next receives
        // null for the last two arrays.
        skillSelect = new SelectionScreen(Strings.skillLabel, Skill.skillData, Skill.skillLevels, Skill.skillHotkeys, (byte) 0);
        list.add(skillSelect);
        itemSelect = new SelectionScreen(Strings.innerLabel2, Skill.passiveData, null, null, (byte) 1);
        list.add(itemSelect);
        taskScreen = new TaskScreen(Strings.questLabel);
        list.add(taskScreen);
        // The upgrade screen and its buttons are created and kept in static fields but not added
        // to the stateA list.
        BattleScreen upgrade = battleScreen = new BattleScreen(Strings.upgradeLabel);
        // Each MenuItem is built with a label, a number and the owning screen; within one owner
        // the numbers used here run upward from 2.
        BattleScreen.upgradeButton = new MenuItem(Strings.upgradeLabel, 2, upgrade);
        BattleScreen.putInButton = new MenuItem(Strings.putDown, 3, upgrade);
        BattleScreen.putInSecondButton = new MenuItem(Strings.putDown, 4, upgrade);
        BattleScreen.putInThirdButton = new MenuItem(Strings.putDown, 5, upgrade);
        BattleScreen.takeOutButton = new MenuItem(Strings.takeOut, 6, upgrade);
        new MenuItem(Strings.upgradeLabel, 7, upgrade);
        // Same pattern for the split screen over the bag items; it too stays out of the stateA
        // list.
        InventoryScreen inv = inventoryScreen = new InventoryScreen(Strings.splitLabel, PlayerData.bagItems);
        InventoryScreen.putInButton = new MenuItem(Strings.putDown, 2, inv);
        InventoryScreen.splitButton = new MenuItem(Strings.splitLabel, 3, inv);
        InventoryScreen.nextButton = new MenuItem(Strings.nextLabel, 4, inv);
        // Hands the finished tab list to stateA only after every tab has been added.
        stateA.setItems(list);
        // Clan chest and store lists use modes 1 and 4 and are kept only in static fields.
        craftMenu = new CommandMenu(Strings.tribeChest, PlayerData.clanChestItems, (byte) 1);
        craftMenu.initButtons();
        warehouseMenu = new CommandMenu(Strings.storeLabel, PlayerData.storeItems, (byte) 4);
        warehouseMenu.initButtons();
        // The cache is created, initialised and loaded before it is read below for the version
        // stamps.
        new Cache();
        Cache.init();
        Cache.load();
        // The saved server choice is the first byte of the record; if the record is missing or
        // reading fails, serverIndex keeps the 0 set by cinitclone.
        try {
            byte[] serverData;
            if ((serverData = GameMidlet.loadRMS("MAIN_IndexServer")) != null) {
                serverIndex = serverData[0];
            }
        } catch (Exception e1) {
            Exception e2 = e1;
            e1.printStackTrace();
        }
        // A saved key is decoded as UTF-8; if the record is absent or the encoding is unsupported,
        // the stored key is left as it was.
        byte[] captchaData = GameMidlet.loadRMS("key_captcha");
        if (captchaData != null) {
            try {
                CaptchaStore.captchaKey = new String(captchaData, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                UnsupportedEncodingException e2 = e1;
                e1.printStackTrace();
            }
        }
        // Built after the saved server index has been read.
        mainMenu.buildItemList();
        // Loads each cached data version stamp into ServerCommands; the skill entry uses
        // readValues, the others a single readValue.
        ServerCommands.itemVersion = Cache.readValue("verdataItem");
        ServerCommands.potionVersion = Cache.readValue("verdataPotion");
        ServerCommands.attributeNameVersion = Cache.readValue("verdataNameAttribute");
        ServerCommands.skillVersion = Cache.readValues("verdataSkill");
        ServerCommands.monsterVersion = Cache.readValue("verdataMon");
        ServerCommands.questItemVersion = Cache.readValue("verdataQuestItem");
        ServerCommands.charPartVersion = Cache.readValue("vercharPart");
        ServerCommands.mapTableVersion = Cache.readValue("vertablemap");
        ServerCommands.questObjectVersion = Cache.readValue("verdataObjQuest");
        ServerCommands.effectVersion = Cache.readValue("verdataEff");
        ServerCommands.defaultSkillVersion = Cache.readValue("verdataSkill_default");
        ServerCommands.passiveSkillVersion = Cache.readValue("verdataSkill_passive");
        ServerCommands.charImageVersion = Cache.readValue("verdatacharImage");
        ServerCommands.miscVersion = Cache.readValue("verdatamisc");
        // Last steps: the avatar state is reset, the second battle screen is initialised with no
        // parent screen, and the preloader starts only after everything above is in place.
        Avatar.reset();
        battleScreen2.init((BaseScreen) null);
        Preloader.start();
    }

    /**
     * Builds the four clan panels from the hero's clan data and installs them as stateC's list;
     * with no hero, nothing changes and stateC keeps its previous items.
     */
    public static void openSocialScreens() {
        ItemList list = new ItemList((byte) 0);
        if (GameScreen2.hero != null) {
            PlayerInfoScreen info = playerInfo = new PlayerInfoScreen(GameScreen2.hero.clan);
            // The player info panel gets four buttons numbered 2 to 5.
            PlayerInfoScreen.donateButton = new MenuItem(Strings.donateLabel, 2, info);
            PlayerInfoScreen.coinButton = new MenuItem(Strings.xuLabel, 3, info);
            PlayerInfoScreen.gemButton = new MenuItem("1 " + Strings.gemLabel, 4, info);
            PlayerInfoScreen.sloganButton = new MenuItem(Strings.badgeLabel, 5, info);
            list.add(playerInfo);
            // The member panel is bound to the clan member list and gets buttons numbered 2 to 7,
            // then 10 and 11.
            PartyScreen party = partyScreen = new PartyScreen(Strings.memberLabel, GameScreen2.hero.clan.members);
            new MenuItem(Strings.yieldLabel, 2, party);
            PartyScreen.promoteButton = new MenuItem(Strings.rankLabel, 3, party);
            PartyScreen.deputyButton = new MenuItem(Strings.deputyLabel, 4, party);
            PartyScreen.elderButton = new MenuItem(Strings.elderLabel, 5, party);
            PartyScreen.demoteButton = new MenuItem(Strings.titleLabel, 6, party);
            PartyScreen.kickButton = new MenuItem(Strings.swapLabel, 7, party);
            PartyScreen.infoButton = new MenuItem(Strings.infoLabel, 10, party);
            PartyScreen.messageButton = new MenuItem(Strings.messageLabel, 11, party);
            list.add(partyScreen);
            chatScreen = new LabelPanel(Strings.messageLabel2, GameScreen2.hero.clan.messages);
            list.add(chatScreen);
            // The history panel is reached through its ListPanel type to set the reject and info
            // buttons.
            GuildBase guild = new GuildBase(Strings.historyLabel, GameScreen2.hero.clan.history);
            guildScreen = guild;
            ListPanel panel = guild;
            guild.acceptButton = new MenuItem(Strings.agreeLabel, 2, panel);
            panel.rejectButton = new MenuItem(Strings.noLabel, 3, panel);
            panel.infoButton = new MenuItem(Strings.infoLabel, 4, panel);
            new MenuItem(Strings.infoLabel, 5, panel);
            list.add(guildScreen);
            // Replaces stateC's list only after all four panels are added.
            stateC.setItems(list);
        }
    }

    /**
     * Builds the mail, world news and system message panels and installs them as stateD's list;
     * with no hero it does nothing.
     */
    public static void openMessageScreens() {
        ItemList list = new ItemList((byte) 0);
        if (GameScreen2.hero != null) {
            MailScreen mail = mailScreen = new MailScreen(Strings.messageLabel, PlayerData.messages);
            MailScreen.infoButton = new MenuItem(Strings.infoLabel, 2, mail);
            MailScreen.messageButton = new MenuItem(Strings.messageLabel, 3, mail);
            list.add(mailScreen);
            // The world news panel reads the chat box's world message list rather than a
            // PlayerData collection.
            FriendScreen friends = new FriendScreen(Strings.worldNews, GameScreen2.chatBox.worldMessages);
            friendScreen = friends;
            MessagePanel friendPanel = friends;
            friends.infoButton = new MenuItem(Strings.infoLabel, 2, friendPanel);
            friendPanel.messageButton = new MenuItem(Strings.messageLabel, 3, friendPanel);
            list.add(friendScreen);
            WorldScreen world = new WorldScreen(Strings.systemLabel, PlayerData.systemMessages);
            worldScreen = world;
            world.doneButton = new MenuItem(Strings.receiveLabel, 2, world);
            list.add(worldScreen);
            stateD.setItems(list);
        }
    }

    /**
     * Adds or replaces the shop tab in stateA. Requires GameScreen2.hero to be non-null, since its
     * level is read first. Runs only at level 10 or above and when hasteTicks is positive or the
     * hero's stackUnused list is not empty; level 9, for example, never gets the tab.
     */
    public static void addShopTab() {
        if (GameScreen2.hero.level >= 10 && (PlayerData.hasteTicks > 0 || GameScreen2.hero != null && GameScreen2.hero.stackUnused.size() > 0)) {
            // entries is the same list object as stateA.entries, so the removals below and the add
            // after them act on one list.
            ItemList entries = stateA.entries;
            for (int i1 = 0; i1 < stateA.entries.size(); i1++) {
                MenuPanel entry;
                // Entries of type 7 are removed so that repeated calls do not leave more than one
                // shop tab behind.
                if ((entry = (MenuPanel) stateA.entries.elementAt(i1)) != null && entry.type == 7) {
                    stateA.entries.remove(entry);
                }
            }
            // The shop is keyed by the hero id, or -1 when no hero is set.
            int heroId = -1;
            if (GameScreen2.hero != null) {
                heroId = GameScreen2.hero.id;
            }
            shopMenu = new ShopMenu(Strings.shopLabel, heroId);
            shopMenu.populate();
            entries.add(shopMenu);
            // Passing the list back to setItems lets stateA pick up the new tab.
            stateA.setItems(entries);
        }
    }

    /**
     * Draws one frame in layers: base screen, overlay, then at most one of popup, visible menu
     * panel or modal layer, in that priority, then the HUD in camera space, a full-screen flash
     * and the message log. Any exception ends the frame silently.
     */
    public final void PAINT(Graphics graphics) {
        try {
            // Rebinds the reused wrapper to this frame's Graphics before any layer draws.
            this.graphics.g = graphics;
            screen.draw(this.graphics);
            if (overlay != null) {
                overlay.draw(this.graphics);
            }
            if (popupScreen != null) {
                popupScreen.draw(this.graphics);
            } else if (menuPanel.visible) {
                menuPanel.paint(this.graphics);
            } else if (ModalLayer.active) {
                ModalLayer.getScreen().draw(this.graphics);
            }
            Graphics2 g2 = this.graphics;
            HudHolder hud = hudHolder;
            // The HUD is drawn shifted by the negative camera position, so it moves with the map
            // rather than the screen.
            g2.translate(-BaseScreen.camera.x, -BaseScreen.camera.y);
            if (hud.enabled && hud.visible) {
                // The HUD panel draws its back, body, optional attachment and front in that order;
                // the attachment is skipped when it or its content is null.
                hud.panel.drawBack(g2);
                hud.panel.draw(g2);
                if (hud.panel.attachment != null && hud.panel.attachment.content != null) {
                    hud.panel.attachment.draw(g2);
                }
                hud.panel.drawFront(g2);
            }
            // Returns the origin to 0,0 and the clip to the full screen so the flash and the log
            // are drawn in screen coordinates.
            resetClip(g2);
            resetClip(this.graphics);
            if (flashTimer > 0) {
                this.graphics.setColor(-15463396);
                this.graphics.fillRect(0, 0, width, height);
            }
            for (int i1 = 0; i1 < messageLog.size(); i1++) {
                String line = (String) messageLog.elementAt(i1);
                // Each line is drawn twice: the shadow font at the reference point, then the text
                // font one pixel left and up.
                Fonts.shadowFont.drawString(this.graphics, line, width, height - fontHeight - i1 * fontHeight, 1);
                Fonts.textFont.drawString(this.graphics, line, width - 1, height - fontHeight - i1 * fontHeight - 1, 1);
            }
            return;
        } catch (Exception e1) {
            return;
        }
    }

    /**
     * Advances one game tick: counters and timers, one login per connection, network packets,
     * input for the topmost layer, the base screen update, then the one-frame pointer flags are
     * cleared.
     */
    public final void update() {
        // Example: after 9999 the pre-increment gives 10000, which resets to 0.
        if (++frameCounter > 9999) {
            frameCounter = 0;
        }
        if (frameCounter % 5 == 0) {
            lastFrameTime = System.currentTimeMillis();
        }
        // Lowers the flash by a tenth of the screen height per frame.
        if (flashTimer > 0) {
            flashTimer -= height / 10;
        }
        // send the login once per established connection
        if (Connection.getInstance().isConnected()) {
            if (firstFrame) {
                ServerCommands.getInstance().sendLogin();
                firstFrame = false;
            }
        } else {
            firstFrame = true;
        }
        // Notifications and incoming packets are processed before input, so this frame's handlers
        // see their results.
        notifications.tick();
        PacketHandler.getInstance().update();
        // Only one layer gets input per tick, in the order popup, visible menu panel, overlay,
        // modal layer, base screen; the popup and overlay get onTick instead of the input calls.
        if (popupScreen != null) {
            popupScreen.onTick();
        } else if (menuPanel.visible) {
            menuPanel.handleInput();
            menuPanel.handlePointer();
        } else if (overlay != null) {
            overlay.onTick();
        } else if (ModalLayer.active) {
            ModalLayer.getScreen().handleInput();
            ModalLayer.getScreen().handlePointer();
        } else {
            screen.handleInput();
            screen.handlePointer();
        }
        // The base screen updates every tick even when another layer took the input.
        screen.update();
        // A positive countdown is decreased once per tick and turns on hero following when it
        // reaches zero; a value of 3 sets followHero on the third tick.
        if (GameScreen2.lastTick > 0 && --GameScreen2.lastTick == 0) {
            GameScreen2.followHero = true;
        }
        // Clearing these after all handlers ran keeps a release or tap visible for exactly one
        // tick.
        for (int i1 = 0; i1 < pointerReleased.length; i1++) {
            pointerReleased[i1] = false;
        }
        for (int i1 = 0; i1 < pointerTapped.length; i1++) {
            pointerTapped[i1] = false;
        }
        // The HUD and party update after input and the screen update.
        hudHolder.update();
        Party.update();
    }

    /**
     * Replaces the panel that update() and PAINT consult; it must not be null, since both read its
     * visible flag.
     */
    public static void setMenuPanel(MenuHolder menu) {
        menuPanel = menu;
    }

    /**
     * Undoes any translation by moving by the negative of the current offset, then sets the clip
     * to the full screen.
     */
    public static void resetClip(Graphics2 g2) {
        g2.translate(-g2.getTranslateX(), -g2.getTranslateY());
        g2.translate(0, 0);
        g2.setClip(0, 0, width, height);
    }

    /**
     * Same reset as resetClip, then applies the negative camera position so drawing that follows
     * uses map coordinates.
     */
    public static void resetClipWithOffset(Graphics2 g2) {
        g2.translate(-g2.getTranslateX(), -g2.getTranslateY());
        g2.translate(0, 0);
        g2.setClip(0, 0, width, height);
        g2.translate(-BaseScreen.camera.x, -BaseScreen.camera.y);
    }

    /**
     * First passes the raw key to the topmost of popup, overlay, modal layer or base screen; the
     * menu panel is not part of this chain. Then it sets keyDown and keyHeld for the matching
     * slot; unlisted codes set no flag.
     */
    public final void leyPressed(int key) {
        if (popupScreen != null) {
            popupScreen.onEvent(key);
        } else if (overlay != null) {
            overlay.onEvent(key);
        } else if (ModalLayer.active) {
            ModalLayer.getScreen().onKey(key);
        } else {
            screen.onKey(key);
        }
        // map raw key codes to key slots
        switch (key) {
            case -26:
                keyDown[19] = true;
                keyHeld[19] = true;
                return;
            case -7:
                keyDown[13] = true;
                keyHeld[13] = true;
                return;
            case -6:
                keyDown[12] = true;
                keyHeld[12] = true;
                return;
            case -5:
            // Key code 10, the newline character, shares slot 5 with -5, so isMoveHeld reports
            // either one.
            case 10:
                keyDown[5] = true;
                keyHeld[5] = true;
                return;
            case -4:
                keyDown[6] = true;
                keyHeld[6] = true;
                return;
            case -3:
                keyDown[4] = true;
                keyHeld[4] = true;
                return;
            case -2:
                keyDown[8] = true;
                keyHeld[8] = true;
                return;
            case -1:
                keyDown[2] = true;
                keyHeld[2] = true;
                return;
            case 8:
                keyDown[16] = true;
                keyHeld[16] = true;
                return;
            // The space character sets slot 21; its break leaves the switch just as the returns
            // do.
            case 32:
                keyDown[21] = true;
                keyHeld[21] = true;
                break;
            // '#' (35) and '*' (42) map to slots 11 and 10.
            case 35:
                keyDown[11] = true;
                keyHeld[11] = true;
                return;
            case 42:
                keyDown[10] = true;
                keyHeld[10] = true;
                return;
            case 45:
                keyDown[31] = true;
                keyHeld[31] = true;
                return;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // The digit characters '0' to '9' (48 to 57) map to slots 20 to 29; pressing '5'
                // (53) sets slot 25, which isMoveHeld checks.
                keyDown[key - 28] = true;
                keyHeld[key - 28] = true;
                return;
            // Letters 'a', 'd', 'q', 's' and 'w' map to slots 18, 17, 30, 14 and 15.
            case 97:
                keyDown[18] = true;
                keyHeld[18] = true;
                return;
            case 100:
                keyDown[17] = true;
                keyHeld[17] = true;
                return;
            case 113:
                keyDown[30] = true;
                keyHeld[30] = true;
                return;
            case 115:
                keyDown[14] = true;
                keyHeld[14] = true;
                return;
            case 119:
                keyDown[15] = true;
                keyHeld[15] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Mirrors leyPressed slot for slot, clearing both flags; unlike leyPressed it does not forward
     * the key to any layer.
     */
    public final void leyReleased(int key) {
        switch (key) {
            case -26:
                keyDown[19] = false;
                keyHeld[19] = false;
                return;
            case -7:
                keyDown[13] = false;
                keyHeld[13] = false;
                return;
            case -6:
                keyDown[12] = false;
                keyHeld[12] = false;
                return;
            case -5:
            case 10:
                keyDown[5] = false;
                keyHeld[5] = false;
                return;
            case -4:
                keyDown[6] = false;
                keyHeld[6] = false;
                return;
            case -3:
                keyDown[4] = false;
                keyHeld[4] = false;
                return;
            case -2:
                keyDown[8] = false;
                keyHeld[8] = false;
                return;
            case -1:
                keyDown[2] = false;
                keyHeld[2] = false;
                return;
            case 8:
                keyDown[16] = false;
                keyHeld[16] = false;
                return;
            case 32:
                keyDown[21] = false;
                keyHeld[21] = false;
                break;
            case 35:
                keyDown[11] = false;
                keyHeld[11] = false;
                return;
            case 42:
                keyDown[10] = false;
                keyHeld[10] = false;
                return;
            case 45:
                keyDown[31] = false;
                keyHeld[31] = false;
                return;
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                keyDown[key - 28] = false;
                keyHeld[key - 28] = false;
                return;
            case 97:
                keyDown[18] = false;
                keyHeld[18] = false;
                return;
            case 100:
                keyDown[17] = false;
                keyHeld[17] = false;
                return;
            case 113:
                keyDown[30] = false;
                keyHeld[30] = false;
                return;
            case 115:
                keyDown[14] = false;
                keyHeld[14] = false;
                return;
            case 119:
                keyDown[15] = false;
                keyHeld[15] = false;
                return;
            default:
                break;
        }
    }

    /**
     * Clears the press, release, drag and one-frame release flags of one pointer slot; a negative
     * index is ignored, and the arrays hold two slots.
     */
    public static void releasePointer(int index) {
        if (index >= 0) {
            pointerUp[index] = false;
            pointerDown[index] = false;
            pointerMoved[index] = false;
            pointerReleased[index] = false;
        }
    }

    /**
     * Clears the press and release flags of every pointer slot and every held-key flag, but leaves
     * keyDown untouched.
     */
    public static void clearAllKeyHeld() {
        for (int i1 = 0; i1 < pointerUp.length; i1++) {
            pointerUp[i1] = false;
            pointerDown[i1] = false;
        }
        for (int i1 = 0; i1 < keyHeld.length; i1++) {
            keyHeld[i1] = false;
        }
    }

    /**
     * Clears all pointer press and release flags and one keyHeld slot; the index must be within
     * the 55 key slots.
     */
    public static void clearKey(int index) {
        for (int i2 = 0; i2 < pointerUp.length; i2++) {
            pointerUp[i2] = false;
            pointerDown[i2] = false;
        }
        keyHeld[index] = false;
    }

    /**
     * Clears all pointer press and release flags and every keyDown slot, leaving keyHeld as it is.
     */
    public static void clearAllKeyDown() {
        for (int i1 = 0; i1 < pointerUp.length; i1++) {
            pointerUp[i1] = false;
            pointerDown[i1] = false;
        }
        for (int i1 = 0; i1 < keyDown.length; i1++) {
            keyDown[i1] = false;
        }
    }

    /**
     * Clears all pointer press and release flags and one keyDown slot; the index must be within
     * the 55 key slots.
     */
    public static void clearKeyDown(int index) {
        for (int i2 = 0; i2 < pointerUp.length; i2++) {
            pointerUp[i2] = false;
            pointerDown[i2] = false;
        }
        keyDown[index] = false;
    }

    /**
     * Resets all key and pointer state at once: keyDown, keyHeld, keyPending and every pointer
     * flag including taps, drags and releases.
     */
    public static void resetInput() {
        clearAllKeyDown();
        clearAllKeyHeld();
        for (int i1 = 0; i1 < pointerUp.length; i1++) {
            pointerUp[i1] = false;
            pointerDown[i1] = false;
        }
        for (int i1 = 0; i1 < keyPending.length; i1++) {
            keyPending[i1] = false;
        }
        for (int i1 = 0; i1 < pointerUp.length; i1++) {
            pointerDown[i1] = false;
            pointerTapped[i1] = false;
            pointerMoved[i1] = false;
            pointerReleased[i1] = false;
        }
    }

    /**
     * Opens a connection only when none is live: it installs the packet handler, clamps
     * serverIndex to the last server row, then connects to that row's host and port. With one row,
     * a saved index of 3 becomes 0.
     */
    public static void connect() {
        if (!Connection.getInstance().isConnected()) {
            Connection.setHandler(PacketHandler.getInstance());
            if (serverIndex > serverList.length - 1) {
                serverIndex = (byte) (serverList.length - 1);
            }
            String host = serverList[serverIndex][1];
            int port = serverPorts[serverIndex];
            Connection.getInstance().connect(host, port);
            // Clears any old disconnect text so showConnectionLost does not show it after this
            // attempt.
            pendingMessage = "";
        }
    }

    /**
     * Whole seconds since the epoch, truncated to int.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * True only when slot index is pressed or just released and its position lies in the
     * rectangle.
     */
    public static boolean isTouchInRect(int x, int y, int w, int h, int index) {
        if (!pointerDown[index] && !pointerUp[index]) {
            return false;
        }
        return isTouchIn(x, y, w, h, index);
    }

    /**
     * Like isTouchInRect for slot 0, but only during the tick after a tap, that is, a release
     * without a 15-pixel drag.
     */
    public static boolean isTouchAt(int x, int y, int w, int h) {
        if (!pointerTapped[0]) {
            return false;
        }
        return isTouchIn(x, y, w, h, 0);
    }

    /**
     * Both edges are inclusive: a rectangle at x 10 with w 20 accepts touchX from 10 through 30,
     * 21 pixels.
     */
    public static boolean isTouchIn(int x, int y, int w, int h, int index) {
        if (touchX[index] >= x && touchX[index] <= x + w && touchY[index] >= y && touchY[index] <= y + h) {
            return true;
        }
        return false;
    }

    /**
     * Reads slot 16, which leyPressed sets for key code 8.
     */
    public static boolean isFireHeld() {
        return keyDown[16];
    }

    /**
     * True for slot 5 (codes -5 or 10) or slot 25 (the '5' key).
     */
    public static boolean isMoveHeld() {
        if (!keyDown[5] && !keyDown[25]) {
            return false;
        }
        return true;
    }

    /**
     * Each direction accepts a negative key code or a digit key: 0 checks slots 6 and 26 ('6'), 1
     * checks 2 and 22 ('2'), 2 checks 4 and 24 ('4'), 3 checks 8 and 28 ('8'). Other values return
     * false.
     */
    public static boolean isDirectionHeld(int dir) {
        switch (dir) {
            case 0:
                if (!keyDown[6] && !keyDown[26]) {
                    break;
                }
                return true;
            case 1:
                if (!keyDown[2] && !keyDown[22]) {
                    break;
                }
                return true;
            case 2:
                if (!keyDown[4] && !keyDown[24]) {
                    break;
                }
                return true;
            case 3:
                if (!keyDown[8] && !keyDown[28]) {
                    break;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Clears only keyDown, so keyHeld still shows the key until its release.
     */
    public static void releaseFire() {
        keyDown[16] = false;
    }

    public static void releaseMove() {
        keyDown[5] = false;
        keyDown[25] = false;
    }

    /**
     * Clears both slots of one direction, using the same pairs as isDirectionHeld; other values do
     * nothing.
     */
    public static void releaseDirection(int dir) {
        switch (dir) {
            case 0:
                keyDown[6] = false;
                keyDown[26] = false;
                break;
            case 1:
                keyDown[2] = false;
                keyDown[22] = false;
                return;
            case 2:
                keyDown[4] = false;
                keyDown[24] = false;
                return;
            case 3:
                keyDown[8] = false;
                keyDown[28] = false;
                return;
            default:
                break;
        }
    }

    /**
     * The loop only matches index key, so any key outside 0..54 returns false instead of throwing.
     * isKeyHeld(25) is true after pressing '5'.
     */
    public static boolean isKeyHeld(int key) {
        for (int i2 = 0; i2 < keyDown.length; i2++) {
            if (i2 == key && (keyDown[i2] || keyHeld[i2])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the popup directly; null removes it.
     */
    public static void setPopup(Screen2 popup) {
        popupScreen = popup;
    }

    /**
     * If two or more bars are listed, the last one is dropped before the new bar is appended, so
     * with two bars the newest takes the second place.
     */
    public static void showActionBar(Actor target) {
        ActionBar bar;
        (bar = new ActionBar()).setTarget(target);
        if (ActionBar.instances.size() > 1) {
            ActionBar.instances.removeAt(ActionBar.instances.size() - 1);
        }
        ActionBar.instances.add(bar);
    }

    /**
     * Builds a coded message box, makes it the current messageBox and queues it on its
     * messageQueue.
     */
    public static void showMessageBox(short code, byte type, String text) {
        MessageBox box;
        (box = new MessageBox()).setup(code, type, text);
        messageBox = box;
        box.messageQueue.add(box);
    }

    /**
     * Shows a timed MenuDialog as the popup, replacing any popup already shown.
     */
    public static void showTimedMessage(String text, int time, MenuItem item) {
        MenuDialog dialog;
        (dialog = new MenuDialog()).showTimedMessage(text, time, item, false);
        popupScreen = dialog;
    }

    /**
     * Shows a list dialog as the popup; autoClose goes to the dialog and cancellable decides
     * whether clearOverlay keeps it.
     */
    public static void showListDialog(String text, ItemList items, boolean autoClose, boolean cancellable) {
        MenuDialog dialog = new MenuDialog();
        Screen2 screen2 = dialog;
        dialog.showList(text, items, autoClose);
        screen2.cancellable = cancellable;
        popupScreen = screen2;
    }

    /**
     * Always cancellable, so clearOverlay leaves it in place; the title is set after the list is
     * filled.
     */
    public static void showTitledDialog(String text, String title, ItemList items) {
        MenuDialog dialog;
        (dialog = new MenuDialog()).showList(text, items, true);
        dialog.title = title;
        dialog.cancellable = true;
        popupScreen = dialog;
    }

    /**
     * A message with an empty item list that auto-closes and is not cancellable.
     */
    public static void showText(String text) {
        showListDialog(text, new ItemList((byte) 0), true, false);
    }

    /**
     * Plain text dialog shown as the popup, replacing any current one.
     */
    public static void showTextDialog(String text) {
        MenuDialog dialog;
        (dialog = new MenuDialog()).showText(text, false);
        popupScreen = dialog;
    }

    /**
     * Confirmation as a MenuDialog popup; showConfirmMessage below uses a MessageBox instead.
     */
    public static void showConfirmDialog(String text, MenuOwner menu, int time, byte type) {
        MenuDialog dialog;
        (dialog = new MenuDialog()).showConfirm(text, menu, time, type);
        popupScreen = dialog;
    }

    /**
     * Builds a confirmation MessageBox and queues it on pendingList rather than messageQueue.
     */
    public static void showConfirmMessage(String text, MenuOwner menu, int time, byte type) {
        MessageBox box;
        (box = new MessageBox()).setup(text, menu, time, type);
        messageBox = box;
        box.pendingList.add(box);
    }

    /**
     * Message box with an owner, a code and an item list, queued on pendingList.
     */
    public static void showMessageWithList(String text, MenuOwner menu, short code, ItemList items) {
        MessageBox box;
        (box = new MessageBox()).setup(text, menu, code, items);
        messageBox = box;
        box.pendingList.add(box);
    }

    /**
     * Message box with two item lists, queued on pendingList.
     */
    public static void showMessageLists(String text, ItemList first, ItemList second) {
        MessageBox box;
        (box = new MessageBox()).setup(text, first, second);
        messageBox = box;
        box.pendingList.add(box);
    }

    /**
     * Choice dialog shown as the popup, replacing any current one.
     */
    public static void showChoiceDialog(String text, ItemList items) {
        MenuDialog dialog;
        (dialog = new MenuDialog()).showChoices(text, items);
        popupScreen = dialog;
    }

    /**
     * The three createAvatar overloads only build an Avatar, pass the arguments to the matching
     * init and return it; none of them shows it.
     */
    public static Avatar createAvatar(String text, MenuItem item, boolean flag, String label, int time) {
        Avatar avatar;
        (avatar = new Avatar()).init(text, item, flag, label, time);
        return avatar;
    }

    public static Avatar createAvatar(InputField[] fields, String text, MenuItem item, String label) {
        Avatar avatar;
        (avatar = new Avatar()).init(fields, text, item, label);
        return avatar;
    }

    public static Avatar createAvatar(String[] names, short[] codes, byte[] types, String text, short code, String label) {
        Avatar avatar;
        (avatar = new Avatar()).init(names, codes, types, text, code, label);
        return avatar;
    }

    /**
     * Does nothing while Controls.locked is set. Otherwise a popup is removed only if it is not
     * cancellable, and the overlay is always removed.
     */
    public static void clearOverlay() {
        if (!Controls.locked) {
            if (popupScreen != null && !popupScreen.cancellable) {
                popupScreen = null;
            }
            overlay = null;
        }
    }

    /**
     * True only when the menu panel is hidden and neither a popup nor an overlay is set.
     */
    public static boolean canShowMenu() {
        if (!menuPanel.visible && popupScreen == null && overlay == null) {
            return true;
        }
        return false;
    }

    /**
     * Tracks a drag on slot 0: any drag cancels a pending tap, and once the pointer moves 15
     * pixels or more from the press point on either axis the drag is marked. From a press at
     * (100,100), a move to (110,114) stays a tap candidate and (100,115) marks the drag.
     */
    public final void onPointerDragged(int x, int y) {
        pointerTapped[0] = false;
        touchX[0] = x;
        touchY[0] = y;
        // a drag of 15 pixels or more cancels the tap
        if (!pointerMoved[0] && (GameMath.abs(touchX[0] - touchStartX[0]) >= 15 || GameMath.abs(touchY[0] - touchStartY[0]) >= 15)) {
            pointerMoved[0] = true;
        }
        // Advances the ring index through 0..3 before writing, so the fifth drag event overwrites
        // the oldest sample.
        if (++touchIndex > 3) {
            touchIndex = 0;
        }
        touchSamples[touchIndex] = new TouchSample((byte) 0);
    }

    /**
     * Starts a new press on slot 0: clears the drag, tap and release state and records the press
     * point as the start, the last press and the current position.
     */
    public final void onPointerPressed(int x, int y) {
        pointerDown[0] = true;
        pointerUp[0] = false;
        pointerMoved[0] = false;
        pointerTapped[0] = false;
        touchStartX[0] = x;
        touchStartY[0] = y;
        lastPressX[0] = x;
        lastPressY[0] = y;
        touchX[0] = x;
        touchY[0] = y;
    }

    /**
     * Decides the tap before clearing pointerMoved; reversing these steps would turn every
     * release, drags included, into a tap.
     */
    public final void onPointerReleased(int x, int y) {
        if (!pointerMoved[0]) {
            pointerTapped[0] = true;
        }
        pointerDown[0] = false;
        pointerUp[0] = true;
        pointerMoved[0] = false;
        pointerReleased[0] = true;
        touchX[0] = x;
        touchY[0] = y;
    }

    /**
     * Shows a non-cancellable, non-auto-closing dialog with the disconnect text. A pending message
     * longer than 10 characters replaces the default and is then cleared; a 5-character one is
     * ignored.
     */
    public static void showConnectionLost() {
        String text = Strings.disconnectedMsg;
        if (pendingMessage != null && pendingMessage.length() > 10) {
            text = pendingMessage;
            pendingMessage = "";
        }
        ItemList items = new ItemList((byte) 0);
        // Outside the main menu, the game screen's menuCode item is offered before the exit item,
        // whose number is 0.
        if (screen != mainMenu) {
            items.add(gameScreen2.menuCode);
        }
        items.add(new MenuItem(Strings.exitLabel, 0));
        showListDialog(text, items, false, false);
    }

    public static boolean isTextInputFocused() {
        return InputField.focused;
    }

    /**
     * False only on a pointer device with no text field in focus; key-only devices always accept
     * input.
     */
    public static boolean canAcceptInput() {
        if (pointerEnabled && !InputField.focused) {
            return false;
        }
        return true;
    }

    public static boolean isPaused() {
        return false;
    }

    /**
     * True while the base screen is one of the four GameState screens.
     */
    public static boolean isInMainScreen() {
        if (screen != stateA && screen != stateB && screen != stateC && screen != stateD) {
            return false;
        }
        return true;
    }

    public static int getDefaultMode() {
        return 0;
    }

    /**
     * Sets every static default and allocates the input arrays: 55 key slots, 2 pointer slots and
     * a 4-slot drag ring, plus the menu holders, HUD holder and an empty message log. The static
     * block calls it before any instance is built.
     */
    public static void cinitclone() {
        accountName = "";
        priceLabel = "";
        chatText = "";
        worldText = "";
        passwordText = "";
        emailText = "";
        fontHeight = 12;
        flashTimer = 0;
        barHeight = 21;
        minWidth = 240;
        minHeight = 160;
        lowMemory = false;
        statusCode = 0;
        titleText = "";
        loginHint = "";
        serverIndex = 0;
        // One server row; serverPorts is indexed in parallel by serverIndex.
        serverList = new String[][]{{"STPT", "game.server.example"}};
        serverPorts = new int[]{19187, 19187};
        touchX = new int[2];
        touchY = new int[2];
        touchStartX = new int[2];
        touchStartY = new int[2];
        lastPressX = new int[2];
        lastPressY = new int[2];
        touchSamples = new TouchSample[4];
        lastFrameTime = 0L;
        lastMillis = 0L;
        keyHeld = new boolean[55];
        keyPending = new boolean[55];
        keyDown = new boolean[55];
        pointerDown = new boolean[2];
        pointerUp = new boolean[2];
        pointerTapped = new boolean[2];
        pointerMoved = new boolean[2];
        pointerReleased = new boolean[2];
        menuPanel = new MenuHolder();
        menuPanel2 = new MenuHolder();
        emptyScreen = new EmptyScreen();
        new Strings();
        hudHolder = new HudHolder();
        cheatScreen = new CheatScreen();
        pendingMessage = "";
        messageLog = new ItemList();
        debugEnabled = false;
        touchIndex = 0;
    }

    /**
     * Nulls or zeroes every static field, including the input arrays and screens; after it, the
     * input helpers and callbacks throw NullPointerException until cinitclone runs again.
     */
    public static void clears() {
        accountName = null;
        priceLabel = null;
        chatText = null;
        worldText = null;
        passwordText = null;
        emailText = null;
        fontHeight = 0;
        flashTimer = 0;
        barHeight = 0;
        minWidth = 0;
        minHeight = 0;
        pointerEnabled = false;
        lowMemory = false;
        statusCode = 0;
        titleText = null;
        loginHint = null;
        serverIndex = 0;
        serverList = null;
        serverPorts = null;
        touchX = null;
        touchY = null;
        touchStartX = null;
        touchStartY = null;
        lastPressX = null;
        lastPressY = null;
        touchSamples = null;
        frameCounter = 0;
        lastFrameTime = 0L;
        lastMillis = 0L;
        keyHeld = null;
        keyPending = null;
        keyDown = null;
        pointerDown = null;
        pointerUp = null;
        pointerTapped = null;
        pointerMoved = null;
        pointerReleased = null;
        instance = null;
        screen = null;
        gameScreen2 = null;
        mainMenu = null;
        levelScreen = null;
        worldMap = null;
        battleScreen2 = null;
        mapA = null;
        mapB = null;
        mapC = null;
        questScreen = null;
        shopScreen = null;
        tutorial = null;
        countdownScreen = null;
        stateA = null;
        stateB = null;
        stateC = null;
        stateD = null;
        bagMenu = null;
        craftMenu = null;
        warehouseMenu = null;
        gridMenu = null;
        tabMenu = null;
        skillSelect = null;
        itemSelect = null;
        taskScreen = null;
        shopMenu = null;
        playerInfo = null;
        partyScreen = null;
        chatScreen = null;
        guildScreen = null;
        friendScreen = null;
        chatScreen2 = null;
        mailScreen = null;
        worldScreen = null;
        battleScreen = null;
        inventoryScreen = null;
        helpScreen = null;
        rankScreen = null;
        minimap = null;
        menuPanel = null;
        menuPanel2 = null;
        emptyScreen = null;
        popupScreen = null;
        overlay = null;
        notifications = null;
        hudHolder = null;
        cheatScreen = null;
        pendingMessage = null;
        messageBox = null;
        messageLog = null;
        debugEnabled = false;
        touchIndex = 0;
    }
}
