/*
 * Holds the client's shared state in static fields and drives it. The static initializer sets up
 * the input arrays and the server list. The constructor then fills the Ids labels, loads images,
 * builds the screens and tab lists, and reads saved settings and data versions. Each update
 * advances the frame timers, logs in once per new connection and hands input to the topmost layer,
 * from overlay down to the current screen, whose own update runs every frame. PAINT draws in a
 * similar order, then the player's view in camera space. Key and pointer callbacks only set flag
 * arrays that other code polls and clears.
 */
package game2;

import game2.main.Display;
import game2.main.GameMidlet;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

/**
 * Most members are static and the constructor stores itself in instance, so other classes read
 * input flags, layers and menus through the class without holding an object.
 */
public final class GameCanvas extends Display {

    public static String userName;
    public static String password;
    public static String chatInput;
    public static String nickName;
    public static String serverAddress;
    public static String sessionToken;
    /**
     * Pixel step between stacked debug lines in PAINT; cinitclone sets it to 12.
     */
    public static int lineHeight;
    /**
     * While above zero, PAINT covers the whole screen with one fixed colour and each update lowers
     * it by a tenth of the screen height, so the cover lasts about ten frames per screen height of
     * value.
     */
    private static int flashTimer;
    public static int menuTop;
    /**
     * The constructor marks smallScreen when the display is narrower than this; cinitclone sets it
     * to 240.
     */
    public static int widthThreshold;
    public static int heightThreshold;
    /**
     * Filled by the constructor from the inherited hasPointerEvents(); isPaintable and
     * initializeLabels branch on it.
     */
    public static boolean hasPointerEvents;
    /**
     * Decides whether the equipment panel gets its own tab in mainState when initializeResources
     * builds the tab list.
     */
    public static boolean smallScreen;
    public static int pendingCount;
    public static String statusText;
    public static String statusDetail;
    /**
     * Row of serverList used by connect; loaded from the first byte of the "MAIN_IndexServer"
     * record and clamped to the list's last row before use.
     */
    public static byte serverIndex;
    /**
     * Each row holds a display name in column 0 and the host in column 1; serverPorts holds the
     * port for the same row index.
     */
    public static String[][] serverList;
    /**
     * Ports by the same index as serverList rows; useServerSetting rebuilds both arrays together
     * so the indexes stay paired.
     */
    private static int[] serverPorts;
    /**
     * Current pointer position per slot; the pointer callbacks here write only slot 0, and the
     * rectangle tests read it.
     */
    public static int[] touchX;
    public static int[] touchY;
    /**
     * Where the current press began, kept so pointerMoved can tell a drag from a tap by distance.
     */
    private static int[] pressStartX;
    private static int[] pressStartY;
    /**
     * Set only on press, so it keeps the press point while touchX and touchY follow the finger.
     */
    public static int[] lastTouchX;
    public static int[] lastTouchY;
    /**
     * Ring of four entries filled by pointerMoved, with touchIndex picking the slot.
     */
    private static TouchEvent[] touchEvents;
    /**
     * Counts updates and wraps to 0 after 9999; update uses it to refresh frameTimeMillis every
     * fifth frame.
     */
    public static int frameCounter;
    /**
     * A clock reading refreshed only on frames whose counter is a multiple of 5, so readers get a
     * value up to four frames old.
     */
    public static long frameTimeMillis;
    public static long startMillis;
    /**
     * 55 key slots; leyPressed sets a slot's keyDown and keyHeld together and leyReleased clears
     * both, while the clear helpers reset them separately.
     */
    public static boolean[] keyDown;
    /**
     * No code here sets these; clearAllInput resets them with the rest of the input state.
     */
    private static boolean[] keyPressedFlags;
    /**
     * The array the polling helpers test (isAttackKeyHeld, isDirectionPressed, isKeyHeld); the
     * clearKey and clearDirectionKey helpers reset single slots to consume a press.
     */
    public static boolean[] keyHeld;
    /**
     * True from pointerPressed until pointerReleased for that slot.
     */
    public static boolean[] pointerDown;
    /**
     * Despite its name it becomes true on release and stays set until a clear helper resets it;
     * isTouchInArea accepts either this or pointerDown.
     */
    public static boolean[] pointerHeld;
    /**
     * Set on release when the press did not become a drag; update clears every slot after the
     * screens have run, so a tap is seen for one update.
     */
    public static boolean[] tapped;
    /**
     * Raised by pointerMoved once the finger strays 15 pixels or more on either axis from the
     * press point, and reset on press and release.
     */
    public static boolean[] dragged;
    /**
     * Set on release and cleared at the end of each update, like tapped, but set even after a
     * drag.
     */
    public static boolean[] touchStarted;
    /**
     * One wrapper reused every paint; PAINT swaps in the Graphics it receives before any drawing.
     */
    private Canvas2 screenGraphics = new Canvas2();
    public static GameCanvas instance;
    /**
     * The base screen; update calls its update every frame even while an overlay, dialog or menu
     * takes the input.
     */
    public static GameScreen2 currentScreen;
    public static Effects world;
    public static GameMenu gameMenu;
    public static StageScreen stageScreen;
    public static NpcScreen npcScreen;
    public static BattleScreen battleScreen;
    public static TileMap tileMap;
    public static TileMap mapLayer2;
    public static TileMap mapLayer3;
    /**
     * The scenes Mob tells apart from the world (in them it walks, jumps, dies and shows its name
     * differently, and in the arena and the raid it walks on mapLayer2 and mapLayer3). No copy holds
     * these screens and nothing opens them, so they stay null.
     */
    public static GameScreen2 SCENE_TOWN;
    public static GameScreen2 SCENE_ARENA;
    public static GameScreen2 SCENE_RAID;
    public static GameScreen2 SCENE_MAP;
    public static ChatScreen chatScreen;
    public static ScreenHost screenHost;
    public static StageSelect stageSelect;
    public static GameScreen gameScreen;
    /**
     * Holds the bag, info, skill, passive and quest tabs; initializeShop later appends the shop
     * tab to the same list.
     */
    public static GameState mainState;
    public static GameState state2;
    public static GameState stateTrade;
    public static GameState stateMenu;
    public static ItemMenu2 bagMenu;
    public static ItemMenu2 storageMenu;
    public static ItemMenu2 chestMenu;
    public static InventoryScreen inventoryScreen;
    private static EquipPanel equipPanel;
    public static SelectionMenu skillMenu;
    public static SelectionMenu passiveMenu;
    public static QuestPanel questPanel;
    public static ShopScreen shopScreen;
    public static PlayerInfoScreen playerInfoScreen;
    public static MembersScreen membersScreen;
    public static Popup popup;
    public static HistoryScreen historyScreen;
    public static WorldNewsScreen worldNewsScreen;
    public static Popup popup2;
    public static BoxScreen boxScreen;
    public static ClanScreen clanScreen;
    public static DefenseScreen defenseScreen;
    public static BoardScreen boardScreen;
    public static TradeScreen tradeScreen;
    public static ResultScreen resultScreen;
    public static MinimapScreen minimapScreen;
    /**
     * Sits between overlay and dialogScreen when update chooses a layer for input; when its active
     * flag is set it also blocks canOpenMenu.
     */
    public static Overlay overlayLayer;
    public static Overlay overlayLayer2;
    /**
     * Only tested, by the HUD (BattleScreen2: the minimap button's alert mark shows while one is
     * active); no copy shows what sets them, so they stay null.
     */
    public static Overlay alertLeft;
    public static Overlay alertRight;
    public static Overlay alertTop;
    public static Overlay alertBottom;
    public static ProfilePanel profilePanel;
    /**
     * Topmost layer: when non-null it gets key presses and the per-frame input update before all
     * others, and the show helpers replace it with each new dialog.
     */
    public static Screen overlay;
    /**
     * Gets input only when no overlay is set (and, in update, the overlay layer is not active);
     * PAINT draws it over the current screen but under any overlay.
     */
    public static Screen dialogScreen;
    public static EventCodes constantsHolder;
    public static PlayerController playerController;
    public static FrameCounter frameTimer;
    public static String pendingText;
    /**
     * Points at the most recently created ItemMenu; initializeLabels sets a first one, and the
     * showItemMenu and showTarget helpers replace it.
     */
    public static ItemMenu messageBox;
    /**
     * Lines drawn in the bottom right corner by PAINT, the first at the bottom and each later one
     * a line higher.
     */
    private static ObjectList debugLines;
    public static boolean debugEnabled;
    /** Characters the server sent whole, waiting for the world to take them in (Effects.update). */
    public static ObjectList eventQueue;
    /**
     * True at start and whenever the connection is down, so update sends the login once on the
     * first connected frame of each new connection.
     */
    private boolean loginPending = true;
    /**
     * Last slot written in touchEvents; pointerMoved advances it before writing, so the slots fill
     * in the order 1, 2, 3, 0, 1 and so on.
     */
    private static int touchIndex;

    public GameCanvas() {
        // instance is set before the init helpers run, and the labels must exist before
        // initializeResources, because resources use Ids titles for tabs and buttons and read the
        // smallScreen flag that initializeLabels sets.
        statusDetail = "";
        instance = this;
        statusText = "";
        pendingCount = 0;
        MenuOption.reset();
        hasPointerEvents = hasPointerEvents();
        initializeLabels();
        initializeResources();
        loadServerIndex();
        loadCaptchaKey();
        // gameMenu only exists after initializeResources, so this call has to come after it.
        gameMenu.buildLevelButtons();

        // The stored version of each cached data set is copied into MessageSender for later
        // requests; the skill entry is read through readAlt and the others through read.
        MessageSender.dataVersion1 = Versions.read("verdataItem");
        MessageSender.dataVersion2 = Versions.read("verdataPotion");
        MessageSender.dataVersion3 = Versions.read("verdataNameAttribute");
        MessageSender.dataVersion4 = Versions.readAlt("verdataSkill");
        MessageSender.dataVersion5 = Versions.read("verdataMon");
        MessageSender.dataVersion6 = Versions.read("verdataQuestItem");
        MessageSender.dataVersion7 = Versions.read("vercharPart");
        MessageSender.dataVersion8 = Versions.read("vertablemap");
        MessageSender.dataVersion9 = Versions.read("verdataObjQuest");
        MessageSender.dataVersion10 = Versions.read("verdataEff");
        MessageSender.dataVersion11 = Versions.read("verdataSkill_default");
        MessageSender.dataVersion12 = Versions.read("verdataSkill_passive");
        MessageSender.dataVersion13 = Versions.read("verdatacharImage");
        MessageSender.serverVersion = Versions.read("verdatamisc");

        Hero.reset();

        // Audio starts last, after every screen and resource it might need is in place.
        SoundManager.startAudio();
    }

    /**
     * Returns false only when pointer events exist and MenuOption.debugOn is off; a device without
     * pointer events, or one with debug on, gets true.
     */
    public static boolean isPaintable() {
        if (hasPointerEvents && !MenuOption.debugOn) {
            return false;
        }
        return true;
    }

    /**
     * Fixed to false, so any offline branch that tests this never runs.
     */
    public static boolean isOfflineMode() {
        return false;
    }

    /**
     * True when the current screen is one of the four tabbed GameState screens (mainState, state2,
     * stateTrade or stateMenu), whichever tab is showing.
     */
    public static boolean isInShopScreen() {
        if (currentScreen != mainState
                && currentScreen != state2
                && currentScreen != stateTrade
                && currentScreen != stateMenu) {
            return false;
        }
        return true;
    }

    public static int getDefaultIndex() {
        return 0;
    }

    /**
     * Reports MenuOption.debugOn directly, so sound counts as enabled exactly when that flag is
     * on.
     */
    public static boolean isSoundEnabled() {
        return MenuOption.debugOn;
    }

    /**
     * Sets every user-facing string in Ids, then fonts, the first messageBox and the smallScreen
     * flag; it has to run before any screen is built, because the screens read these labels.
     */
    private static void initializeLabels() {
        Ids.timesSuffix = "lần.";
        Ids.rewardPrompt = "Bạn có muốn nhận quà bù không? Bạn sẽ tốn mỗi lần 3 ngọc.\nTối đa bạn chỉ nhận được";
        Ids.receiveAgain = "Nhận lại";
        Ids.expired = "Hết hạn";
        Ids.leaveFrom = "ra khỏi";
        Ids.gemInlay = "đá khảm";
        Ids.bagFull = "Hành trang của ngươi đã đầy";
        Ids.usingMount = "Mi đang dùng thú cưỡi";
        Ids.itemsUsedUp = "Mi đã dùng hết vật phẩm";
        Ids.wantBuy = "Mi có muốn mua";
        Ids.withPrice = "với giá";
        Ids.wantOpen = "Mi có muốn mở";
        // Rows of two strings each, kept as given for the screens that list them.
        Ids.priceTable = new String[][]{
            {"25", "22.000đ"},
            {"150", "109.000đ"},
            {"350", "219.000đ"},
            {"800", "449.000đ"},
            {"2500", "1.099.000đ"}};
        Ids.notEnoughGem = "Mi không có đủ ngọc";
        Ids.has = "có";
        Ids.hasNot = "không có";
        Ids.successRate = "tỉ lệ thành công";
        Ids.with = "với";
        Ids.down = "Xuống";
        Ids.split = "Tách";
        Ids.upgrade = "Nâng Cấp";
        Ids.loginGift = "Quà đăng nhập";
        Ids.open = "Mở";
        Ids.messages = "Tin nhắn";
        Ids.friends = "Bạn bè";
        Ids.unfriend = "Hủy kết bạn";
        Ids.addFriend = "Kết bạn";
        Ids.itemInfoHints = new String[]{
            "Chọn vật phẩm để hiện thông tin",
            "Chọn kỹ năng để hiện thông tin",
            "Chọn nhiệm vụ để hiện thông tin"};
        // Two arrays of lines spoken in two scripted scenes, one line per step.
        Ids.dialogLines = new String[][]{
            {"Hôm nay là ngày lành tháng tốt\n"
                + "mọi người tề tụ bên đây để tham gia lễ cưới của Sơn Tinh và Mỵ Nương.\n"
                + "Chúc mừng Vua Hùng có con rễ hiền.",
                "Ta đã có chồng rồi, ahihi",
                "Ặc ặc!",
                "Con rể chuẩn bị tiếp nhận nỗi khổ của ta bấy lâu nay nhé, haha!",
                "Sơn Tinh sẽ chịu khổ rồi đây!",
                "Haha!",
                "Aaaaaa!\nHãy đợi đấy!\nTa sẽ trả thù!",
                "Haha..!",
                "Hihi..!",
                "Vui quá, vui quá!"},
            {"Cám ơn mọi người đã đến gặp chúng ta.\n"
                + "Trong sau cuộc thi kén rễ vừa rồi Thủy Tinh đã có hành động quá lỗ mãng\n"
                + "ta thay mặt Thủy Tinh và thần dân Thủy Thần xin lỗi mọi người.\n"
                + "Trước là xin lỗi mọi người, sau là xin mọi người giúp đỡ chúng tôi.",
                "Có một thế lực bóng tối xuất hiện ở biển sâu đang phá hoại mọi thứ\n"
                + "những nơi chúng đi qua sẽ không còn lại gì.\n"
                + "Làng Thủy Thần của chúng ta không thể chống đỡ nổi nữa rồi\n"
                + "mong mọi người giúp sức.",
                "Thật ra, ta và Mỵ Nương đều được Long Thần báo mộng\n"
                + "nhờ chúng ta giúp sức cho ngài ấy và thần dân Thủy Thần.\n"
                + "Ngài cho chúng ta biết rằng thế lực bóng tối đang tấn công ngài ấy và trứng thần.\n"
                + "Trong giấc mộng Long Thần, Rùa Thần đang chống lại thế lực bóng tối\n"
                + "và không thể nào bảo vệ được trứng thần, dòng dõi Long thần cuối cùng.",
                "Chuyện này hết sức nghiêm trọng\n"
                + "ta và thần dân Sơn Thần sẽ chung tay giúp đỡ mọi người chống lại thế lực này.\n"
                + "Ngoài ra, cha vợ ta còn phái Tướng quân và binh lính của người đến trợ giúp cho mọi người.",
                "Đối diện với một thế lực siêu nhiên như vậy\n"
                + "chúng ta cũng chỉ biết cố gắng thôi.",
                "Vấn đề này chúng ta phải bàn tính thật kỹ mới được.\n"
                + "Bây giờ ta sẽ chia nhau hành động\n"
                + "một nhóm sẽ đi tiếp nhận trứng Long Thần để bảo vệ\n"
                + "một nhóm sẽ xem xét xung quanh để tìm hiểu về thế lực này.\n"
                + "Từ thời khắc này chúng ta sẽ kề vai chiến đấu với nhau…!",
                "Mọi người chuẩn bị hành trang và làm theo kế hoạch của My Nương nào.",
                "Ta cũng đi thôi!",
                "Vâng!"}
        };
        Ids.fastTravel = "Đi nhanh";
        Ids.attackCries = new String[]{"Tiến lên anh em!", "Dô dô dô!", "Lâu dữ ta!"};
        Ids.shortCries = new String[]{"Hahaha!", "Nhanh quá!"};
        Ids.nameLabel = "Tên";
        Ids.birthYear = "Năm sinh";
        Ids.addressLabel = "Địa chỉ";
        Ids.idNumber = "Số CMND";
        Ids.issueDate = "Ngày cấp: ngày/tháng/năm";
        Ids.issuePlace = "Nơi cấp";
        Ids.phoneNumber = "Số điện thoại";
        Ids.emptyText = "";
        Ids.crowCaw = "Quạ quạ quạ!";
        Ids.notEnoughMoneyDuel = "Mi không đủ tiền để thách đấu người ta.";
        Ids.game = "trò chơi";
        Ids.reducedTo = "Giảm còn";
        Ids.storeIn = "Cất vào";
        Ids.takeOut = "Lấy ra";
        Ids.putIn = "Bỏ vào";
        Ids.unregisteredAccount = "Tài khoản của mi hiện chưa đăng ký!";
        Ids.emailHint = "*Xin nhập Email hoặc Số Di Động của bạn chính xác, để khi quên mật khẩu còn lấy lại được.";
        Ids.reward = "Phần thưởng";
        Ids.at = "Tại";
        Ids.wantChase = "Mi có muốn đuổi";
        Ids.wantYield = "Mi có muốn nhường chức?";
        Ids.chase = "Đuổi";
        Ids.demote = "Giáng Chức";
        Ids.yield = "Nhường";
        Ids.promote = "Phong chức";
        Ids.lockNotice = "Lưu ý: Đồ khóa khi vứt sẽ biến mất!";
        Ids.targetSuffixes = new String[]{"", "đối với người", "đối với quái"};
        Ids.zone = "Khu";
        Ids.teleportMessages = new String[]{
            "Ta không thể đưa mi tới",
            "Hãy chọn nơi khác",
            "Mi đang ở đây",
            "Mi có muốn tới",
            "với giá"};
        Ids.beggarLines = new String[]{
            "Ta đói quá!\nLàm ơn làm phước bố thí cho ta vài xu đi!",
            "Ta sắp chết đói rồi!",
            "Lạy ông đi qua bà đi lại, xin bố thí cho con vài xu!",
            "Xin hãy thương tình giúp đỡ lão già này với!"};
        Ids.numbersOnly = "Chỉ được nhập số";
        Ids.system = "Hệ thống";
        Ids.owner = "Chủ";
        Ids.notEnoughCoinDonate = "Không đủ xu để cống hiến";
        Ids.notEnoughGemDonate = "Không đủ ngọc để cống hiến";
        Ids.donateHint = "Nhập giá muốn cống hiến \n(Tối đa một ngày chỉ được 9999 xu)";
        Ids.changeSlogan = "Thay đổi khẩu hiệu";
        Ids.slogan = "Khẩu hiệu";
        Ids.donate = "Cống hiến";
        Ids.change = "Đổi";
        Ids.minutesAgo = "phút trước";
        Ids.hoursAgo = "giờ";
        Ids.daysAgo = "ngày trước";
        Ids.weekAgo = "1 tuần trước";
        Ids.chief = "Tộc trưởng";
        Ids.deputy = "Tộc Phó";
        Ids.elder = "Trưởng lão";
        Ids.warrior = "Chiến sĩ";
        Ids.consign = "Ký gửi";
        Ids.autoAdPrompt = "Nhập câu rao tự động";
        Ids.adText = "Lời rao";
        Ids.priceRange = "100-99.999.999";
        Ids.enterSellPrice = "Nhập giá bán";
        Ids.shop = "Cửa hàng";
        Ids.noItemToSell = "Mi không có vật phẩm để rao bán!";
        Ids.noSellingItems = "Chưa có vật phẩm rao bán.";
        Ids.shopClosed = "Người ta dẹp cửa hàng rồi!";
        Ids.shopSayings = new String[]{
            "Xít ra, chỗ người ta buôn bán!",
            "Đi chỗ khác chơi!",
            "Mua gì ấy!",
            "Cản trở quá đấy!",
            "Xê ra nào!"};
        Ids.clanFund = "Quỹ bộ tộc";
        Ids.stopSelling = "Ngưng bán";
        Ids.withdraw = "Lấy ra";
        Ids.receiveCoin = "Nhận xu";
        Ids.sellAd = "Rao bán";
        Ids.noFittingEquip = "Mi không có trang bị phù hợp để khảm.";
        Ids.inlay = "Khảm";
        Ids.customize = "Tùy chỉnh";
        Ids.settings = "Cài đặt";
        Ids.sound = "Âm thanh";
        Ids.auto = "Tự động";
        // Labels of the option screen, one per setting in display order; code elsewhere may tie
        // each index to a setting, so keep the order when editing.
        Ids.optionLabels = new String[]{
            "Không nhặt đồ xanh",
            "Máu tự dùng",
            "N.lượng tự dùng",
            "Bật nhạc nền",
            "Bật tiếng động",
            "Hiện nón",
            "Cấu hình thấp",
            "Phím điều hướng",
            "Màn hình lớn"};
        Ids.cost = "Tốn";
        Ids.gemPoints = "điểm khảm";
        Ids.info = "Thông tin";
        Ids.buyWith = "Mi muốn mua bằng?";
        Ids.hairNotice = "Lưu ý: Tóc cũ sẽ mất và thay thế bằng tóc mới!";
        Ids.usageNotice = "Lưu ý: Sau khi sử dụng đồ sẽ bị khóa, không thể giao dich được!";
        Ids.abandonNotice = "Lưu ý: Sau khi hủy nhiệm vụ sẽ mất toàn bộ tiến độ nhiệm vụ!";
        Ids.sellAll = "Bán hết";
        Ids.questItems = "Đồ nhiệm vụ";
        Ids.anger = "Nộ";
        Ids.tribe = "Bộ Tộc";
        Ids.loadingData = "Đang tải dữ liệu";
        Ids.start = "Bắt đầu";
        Ids.wait = "Xin chờ";
        Ids.forgotPassword = "Quên m.khẩu";
        Ids.checkingData = "Đang kiểm tra dữ liệu trò chơi.";
        Ids.daysLater = "Mấy ngày sau...!";
        Ids.storyLines = new String[]{
            "Vua Hùng thứ 18 có một người con gái tên Mỵ Nương",
            "Người xinh đẹp như hoa, tính nết hiền dịu...!",
            "hả!?!",
            "Nhà vua muốn kén cho nàng một người chồng thật xứng đáng.",
            "Một hôm có hai chàng trai đến, xin ra mắt nhà vua để cầu hôn.",
            "Một người là chúa của miền non cao, còn một người là chúa của vùng nước thẳm.",
            "Còn ngươi, ngươi ở phe nào?",
            "Ngươi tên là gì?"
        };
        Ids.proposeLines = new String[]{
            "Phụ Vương ơi, con muốn lấy chồng!!!",
            "Thắng được ta đi rồi hãy tính.",
            "Các ngươi hãy đánh thắng ta rồi mới tính tiếp...!",
            "Ta là Mỵ Nương đây, chưa thấy ai xinh đẹp như ta à!",
            "Chạy đâu cho thoát\nhahaha",
            " Cứu cứu!"
        };
        Ids.answerLines = new String[]{
            "hả!?!",
            "Cả hai đều xứng đáng làm rể ta cả cả.",
            "Tất cả dừng tay."
        };
        Ids.spiritLines = new String[]{
            "Ta là Sơn Tinh, quê ở Ba Vì.",
            "Ta chỉ tay vô đâu thì chỗ đó mọc lên hàng dãy núi.",
            "",
            "",
            ""};
        Ids.waterLines = new String[]{"Còn ta Thủy Tinh, ở tận biển Đông.", "Ta còn kinh hơn, gọi gió, gió đến, hò mưa, mưa tới."};
        Ids.classIntros = new String[]{"Ta là Cung Thủ", "Ta là Thợ Săn", "Ta là Kiếm Sĩ", "Ta là Pháp Sư"};
        Ids.challengeLines = new String[]{"Chọn ta nè", "Ta ta", "Chọn ta đi"};
        Ids.winLines = new String[]{"Ta giỏi hơn!", "Ta mới giỏi hơn!", "Ngươi chịu thua đi!", "Biết điều thì hãy đầu hàng đi!"};
        Ids.battleLines = new String[][]{
            {"Đánh đấm gì yếu xìu dậy!", "Anh Sơn cố lên!", "Thủy ơi, cố lên!"},
            {"Ai thắng ta gả Mỵ Nương cho!\nKhỏi cần kiếm voi gà gì hết!", "Hai đứa cố lên!", "Lẹ lẹ đi!"},
            {"Tao tới trước!", "Đầu hàng đi!", "Mày thua chắc rồi!", "Mày dẫn Nương về thủy cung để nó chết ngộp à!"},
            {"Tao mới tới trước!", "Mày thua đi, Nương là của tao!", "Tao dâng nước ngập hết làng mày giờ!", "Mày lì quá, chịu thua đi"}
        };
        Ids.monk = "Bụt";
        Ids.applyClan = "Xin vào bộ tộc";
        Ids.inviteClan = "Mời vào bộ tộc";
        Ids.bagTitle = "Hành trang";
        Ids.storage = "Kho";
        Ids.clanChest = "Rương bộ tộc";
        Ids.equipment = "Trang bị";
        Ids.infoTab = "Thông tin";
        Ids.skills = "Kỹ năng";
        Ids.innate = "Nội tại";
        Ids.members = "Thành viên";
        Ids.message = "Tin nhắn";
        Ids.history = "Lịch sử";
        Ids.worldNews = "Tin thế giới";
        Ids.unbindKey = "Hủy gán phím";
        Ids.bindKey = "Gán phím";
        Ids.refuseFood = "Ta không ăn cái này...";
        Ids.thanksLeave = "Cảm ơn, ta đi đây!";
        Ids.ghostSpeech = "Hù !!!\nTa là ma đây, giả vờ hoảng sợ ta đi...\nĐói quá... Ngươi có gì cho ta ăn không?\nNè, ngươi có trái tim không vậy?\nMau cho ta ăn đi...\nPhải chọn đúng khẩu phần đó nha!";
        Ids.off = "tắt";
        Ids.on = "bật";
        Ids.useSelf = "Tự dùng";
        Ids.goHomeSleep = "Về làng\nđi ngủ";
        Ids.wakeUp = "Tỉnh dậy";
        Ids.wakeNow = "Tỉnh liền";
        Ids.faint = "Xỉu 1 lát";
        Ids.hpFull = "Mi đang đầy máu";
        Ids.energyFull = "Mi đang đầy năng lượng";
        Ids.connectFailed = "Không thể kết nối với máy chủ. Vui lòng kiểm tra lại mạng di động và kết nối lại.";
        Ids.receiveAt = "Nhận ở";
        Ids.returnItem = "Trả";
        Ids.nextLevel = "Cấp tiếp theo";
        Ids.inTime = "trong";
        Ids.deadFaint = "Hết máu, xỉu rồi...";
        Ids.knockedOut = "đã đánh mi xỉu rồi!";
        Ids.unregisteredWarn = "Tài khoản của bạn hiện chưa đăng ký, nếu chơi mới sẽ mất nhân vật hiện tại.\n Bạn có muốn tiếp tục chơi mới không?";
        Ids.invalidPhone = "Số di động không hợp lệ. Xin nhập theo mẫu 0912345678 hoặc 84918765432";
        Ids.invalidEmail = "Email không hợp lệ. Xin nhập theo mẫu tencuaban@yahoo.com hoặc tencuaban@gmail.com";
        Ids.wrongPassword = "Bạn nhập sai mật khẩu.";
        Ids.missingContact = "Bạn chưa nhập email hoặc số di động.";
        Ids.missingPassword = "Bạn chưa nhập mật khẩu.";
        Ids.register = "Đăng ký";
        Ids.done = "Xong";
        Ids.mainMenuItems = new String[]{
            "Đăng ký",
            "Hành trang",
            "Kỹ năng",
            "Nội tại",
            "Nhiệm vụ",
            "Chat",
            "Thoát",
            "Cài đặt",
            "Bộ tộc",
            "Bạn bè",
            "Thường",
            "Tin nhắn",
            "Sáo Thần",
            "Nhận quà",
            "Nạp ngọc"
        };
        Ids.refuse = "Từ chối";
        Ids.duel = "Thách đấu";
        Ids.buy = "Mua";
        Ids.sell = "Bán";
        Ids.items = "Vật phẩm";
        Ids.notExist = "không tồn tại";
        Ids.changeFlag = "Đổi cờ";
        Ids.quest = "Nhiệm vụ";
        Ids.cancel = "Hủy";
        Ids.loggingIn = "Đang đăng nhập.";
        Ids.dataFailed = "Lấy dữ liệu thất bại vui lòng thử lại.";
        Ids.next = "Tiếp";
        Ids.prev = "Trước";
        Ids.receive = "Nhận";
        Ids.pay = "Trả";
        Ids.pleaseWait = "Vui lòng chờ.";
        Ids.npcShort = "Nv";
        Ids.main = "Chính";
        Ids.achievement = "Thành tựu";
        Ids.repeat = "Lặp";
        Ids.canReceive = "có thể nhận";
        Ids.lock = "Khóa";
        Ids.levelShort = "Lv";
        Ids.classFilters = new String[]{"Tất cả", "Thợ Săn", "Cung Thủ", "Kiếm Sĩ", "Pháp Sư", "Trai", "Gái"};
        Ids.gemUnit = "ngọc";
        Ids.coinUnit = "xu";
        Ids.quantity = "số lượng";
        Ids.quantityLabel = "Số lượng";
        Ids.mpCost = "MP hao tổn";
        Ids.castRange = "Phạm vi thi triển";
        Ids.damageRange = "Phạm vi sát thương";
        Ids.targetCount = "Số mục tiêu";
        Ids.cooldownTime = "Thời gian hồi";
        String[] skillTypes = {"COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA", "Sub", "Sub"};
        Ids.retry = "Thử lại";
        Ids.disconnected = "Mất kết nối...!";
        Ids.unequip = "Tháo";
        Ids.fashion = "Thời Trang";
        Ids.addPoints = "Cộng Điểm";
        Ids.buyShort = "Mua";
        Ids.sellShort = "Bán";
        Ids.use = "Sử dụng";
        Ids.wear = "Mặc";
        Ids.discard = "Vứt bỏ";
        // Map names by map index; the order should follow the map numbering other code uses.
        Ids.mapNames = new String[]{
            "Làng Sơn Thần",
            "Núi Sơn Thần",
            "Núi Sơn Thần 2",
            "Khu rừng hoang sơ",
            "Bãi đất trống",
            "Làng Thủy Thần",
            "Thủy Cung",
            "Thủy Cung 2",
            "Con tàu ma",
            "Rạn san hô",
            "Vương quốc Rồng",
            "Thành Mặt Trời",
            "Vùng đất Chăm Pa",
            "Vùng đất Chăm Pa 2",
            "Núi quái vật",
            "Nghĩa địa linh hồn",
            "Vịnh quái thú",
            "Vịnh quái thú 2",
            "Hang phù thủy",
            "Làng Đại Thụ",
            "Mộ rồng",
            "Tháp trời",
            "Đỉnh sấm chớp",
            "Chiến trường thây ma",
            "Vực âm phủ",
            "Núi lửa",
            "Đền Long Vương",
            "Đại sảnh",
            "Đấu trường"};
        Ids.npcNames = new String[]{"Mỵ Nương", "Vua Hùng", "Sơn Tinh", "Thủy Tinh", "Ốc sên", "Xa phu", "Bụt"};
        Ids.choose = "Chọn";
        Ids.day = "Ngày";
        Ids.go = "Đi";
        Ids.back = "Trở về";
        Ids.cancelShort = "Hủy";
        Ids.quitQuestion = "Bạn muốn thoát khỏi trò chơi?";
        Ids.exit = "Thoát";
        Ids.ok = "Ok";
        Ids.server = "Máy chủ";
        Ids.close = "Đóng";
        Ids.price = "Giá";
        Ids.messageLabel = "Tin nhắn";
        Ids.worldMessageCost = "Tin thế giới (1 ngọc)";
        Ids.clanMessage = "Tin nhắn bộ tộc";
        Ids.delete = "Xóa";
        Ids.askName = "Tên mi là?";
        Ids.phoneOrEmail = "SĐT/Email";
        Ids.password = "Mật khẩu";
        Ids.retypePassword = "Nhập lại mật khẩu";
        Ids.menu = "Menu";
        Ids.select = "Chọn";
        Ids.deselect = "Bỏ chọn";
        Ids.finish = "Xong";
        Ids.agree = "Đồng ý";
        Ids.no = "Không";
        Ids.newGame = "Chơi Mới";
        Ids.continueGame = "Chơi Tiếp";
        Ids.hasAccount = "Có Tài Khoản";
        Ids.switchAccount = "Đổi Tài Khoản";

        // Fonts are set up before any menu, since ItemMenu and later screens may measure or draw
        // text.
        Font.init();
        messageBox = new ItemMenu();
        // Subtraction form of screenWidth < widthThreshold: with the threshold at 240, a
        // 176-pixel-wide screen gives -64 and becomes small, while 240 gives 0 and does not.
        if (Display.screenWidth - widthThreshold < 0) {
            smallScreen = true;
        }
        if (hasPointerEvents) {
            new ObjectList((byte) 0);
        }
    }

    /**
     * Loads the image tables the screens draw from, then builds every screen, state and tab list;
     * screens are created after the images so their constructors can use them, and Versions is
     * loaded last.
     */
    private static void initializeResources() {
        MathUtils.buildTanTable();
        ImageCache.initStatics();
        // The board animations are loaded only if still null, so repeated calls keep the existing
        // frames.
        if (GameScreen.boardImage == null) {
            GameScreen.boardImage = new Animation(Bitmap.load("/misc/boad.png"), 116, 87);
        }
        if (GameScreen.boardFrame == null) {
            GameScreen.boardFrame = new Animation(Bitmap.load("/misc/boad1.png"), 35, 35);
        }
        AnalogIcons.analogIcon1 = Bitmap.load("/interface/btn_icon_hd/analog1.png");
        AnalogIcons.analogIcon2 = Bitmap.load("/interface/btn_icon_hd/analog2.png");
        Hud.doorSprite = new Animation(Bitmap.load("/interface/i_noti.png"), 8, 13);
        Hud.lockSprite = new Animation(Bitmap.load("/misc/m_dot.png"), 7, 7);
        Hud.glossImage = Bitmap.load("/interface/i_vs.png");
        Hud.flagSprite = new Animation(Bitmap.load("/interface/i_pve_bar_0.png"), 6, 15);
        Hud.keySprite = new Animation(Bitmap.load("/interface/i_pve_bar_1.png"), 34, 21);
        Hud.trophySprite = new Animation(Bitmap.load("/interface/i_corner.png"), 6, 6);
        Hud.shadowImage = Bitmap.load("/interface/i_corner_main.png");
        Hud.cornerImage = Bitmap.load("/interface/i_corner_bg.png");
        Hud.logoImage = Bitmap.load("/interface/iconnpc_board.png");
        Hud.rankBadgeSprite = new Animation(Bitmap.load("/interface/i_rank.png"), 14, 14);
        Hud.markerSprite = new Animation(Bitmap.load("/interface/i_smallarrow.png"), 5, 6);
        Hud.symbolSprite = new Animation(Bitmap.load("/interface/i_auraicon.png"), 12, 12);
        Hud.letterSprite = new Animation(Bitmap.load("/interface/i_resist.png"), 7, 8);
        Hud.digitSprite = new Animation(Bitmap.load("/interface/i_plus.png"), 10, 10);
        Hud.ribbonSprite = new Animation(Bitmap.load("/interface/iconnpc.png"), 23, 18);
        Hud.dotSprite = new Animation(Bitmap.load("/interface/i_hoatdongpoint.png"), 19, 17);
        Hud.pipSprite = new Animation(Bitmap.load("/interface/i_skull.png"), 13, 13);
        Hud.crownSprite = new Animation(Bitmap.load("/interface/i_hp_boss_1.png"), 10, 10);
        Hud.medalSprite = new Animation(Bitmap.load("/interface/i_hp_mon.png"), 60, 7);
        Hud.arrowSprite = new Animation(Bitmap.load("/interface/i_hp_boss.png"), 10, 10);
        Hud.arrowImage = Bitmap.load("/misc/item_bound.png");
        Hud.starSprite = new Animation(Bitmap.load("/misc/star_icon.png"), 9, 9);
        Hud.coinSprite = new Animation(Bitmap.load("/interface/i_delayskill2.png"), 32, 32);
        Hud.heartSprite = new Animation(Bitmap.load("/interface/i_delayskill3.png"), 24, 24);
        DropIcons.dropIcon = new Animation(Bitmap.load("/misc/m_item_drop.png"), 16, 10);
        Hud.hpBarSprite = new Animation(Bitmap.load("/interface/i_iconpk.png"), 12, 12);
        Hud.iconSprite = new Animation(Bitmap.load("/interface/i_quest.png"), 23, 18);
        ListMenu.closeTabSprite = new Animation(Bitmap.load("/interface/i_close_tab.png"), 24, 24);
        SelectionMenu.markerImage = Bitmap.load("/interface/i_skill_dot.png");
        Hud.scrollSprite = new Animation(Bitmap.load("/interface/i_money_tab.png"), 8, 8);
        ActionPacket.spriteSpirit = new Animation(Bitmap.load("/misc/m_thuxaphu_chimthan.png"), 47, 38);
        ActionPacket.spriteImpact = new Animation(Bitmap.load("/misc/m_thuxaphu_tt.png"), 107, 44);
        ActionPacket.spriteMain = new Animation(Bitmap.load("/misc/m_thuxaphu.png"), 42, 42);
        ActionPacket.spriteFront = new Animation(Bitmap.load("/misc/m_thuxaphu_truoc.png"), 42, 42);
        ActionPacket.windSprite = Bitmap.load("/misc/m_thuxaphu_gio.png");
        Hud.barEndSprite = new Animation(Bitmap.load("/interface/btn_cmd_0.png"), 10, 10);
        Hud.altBarEndSprite = new Animation(Bitmap.load("/interface/btn_cmd_1.png"), 10, 10);
        Hud.borderSprite = new Animation(Bitmap.load("/interface/btn_cmd_1_0.png"), 10, 10);
        Hud.altBorderSprite = new Animation(Bitmap.load("/interface/btn_cmd_1_1.png"), 10, 10);
        Hud.cursorImage = Bitmap.load("/interface/i_delayskill.png");
        Hud.tileImage = Bitmap.load("/interface/i_delayskill4.png");
        Hud.gemSprite = new Animation(Bitmap.load("/interface/i_loadimg.png"), 16, 16);
        Hud.backgroundImage = Bitmap.load("/interface/i_hp_bar_0.png");
        Hud.emblemImage = Bitmap.load("/interface/i_hp_bar_1.png");
        Hud.bannerImage = Bitmap.load("/interface/i_hp_bar_2.png");
        Hud.panelCornerSprite = new Animation(Bitmap.load("/interface/tf_0.png"), 4, 8);
        Hud.panelEdgeSprite = new Animation(Bitmap.load("/interface/tf_1.png"), 4, 8);
        BattleScreen2.placeholderImage = new Animation(Bitmap.load("/interface/i_close.png"), 18, 16);
        Hud.hpFillSprite = new Animation(Bitmap.load("/interface/i_fgpass.png"), 14, 14);
        GameMenu.background = Bitmap.load("/interface/i_logo.png");
        Bitmap.load("/interface/select_hand.png");
        // Loads one popup image per slot by index, for example slot 2 from
        // "/interface/chatpopup2.png"; the array's length sets how many files are read.
        for (int i = 0; i < ChatPopup.popupImages.length; i++) {
            ChatPopup.popupImages[i] = Bitmap.load(new StringBuffer("/interface/chatpopup").append(i).append(".png").toString());
        }
        GameMenu.overlay = Bitmap.load("/interface/i_plus12.png");
        // Same pattern for the tab images: slot i is read from "/interface/tab_i.png".
        for (int i = 0; i < Hud.sprites.length; i++) {
            Hud.sprites[i] = Bitmap.load(new StringBuffer("/interface/tab_").append(i).append(".png").toString());
        }
        MinimapScreen.pointerImage = new Animation(Bitmap.load("/minimap/minimap_pointer.png"), 6, 6);
        Hud.badgeImage = Bitmap.load("/interface/select.png");
        Hud.frameImage = Bitmap.load("/interface/select_rec.png");
        // The button icon paths are built from this folder name, so all three icons come from one
        // folder.
        String folder = "btn_icon";
        ButtonIcons.normalIcon = Bitmap.load(new StringBuffer("/interface/").append(folder).append("/btn_0.png").toString());
        ButtonIcons.focusIcon = Bitmap.load(new StringBuffer("/interface/").append(folder).append("/btn_focus_0.png").toString());
        ButtonIcons.cooldownIcon = Bitmap.load(new StringBuffer("/interface/").append(folder).append("/btn_cooldown_0.png").toString());
        // The HUD is reset and laid out after its sprites are loaded above.
        Effects.hud.reset();
        Effects.hud.initLayout();
        TileMap.portalSprite = new Animation(Bitmap.load("/misc/m_portal.png"), 26, 27);
        TileMap.focusIconSprite = new Animation(Bitmap.load("/interface/btn_icon/btn_focus_1.png"), 21, 21);
        Mob.chopSprite = new Animation(Bitmap.load("/misc/m_chopmat.png"), 7, 3);
        MapObject.loadIcons();
        GameScreen2.camera = new Camera();
        new Camera();
        // World, menu, maps and states are built in this order; the three TileMap objects are
        // separate layers, with mapLayer2 and mapLayer3 serving the scenes that use extra layers.
        constantsHolder = new EventCodes();
        world = new Effects();
        gameMenu = new GameMenu();
        tileMap = new TileMap();
        mapLayer3 = new TileMap();
        mapLayer2 = new TileMap();
        stageScreen = new StageScreen();
        npcScreen = new NpcScreen();
        mainState = new GameState();
        state2 = new GameState();
        stateTrade = new GameState();
        stateMenu = new GameState();
        minimapScreen = new MinimapScreen();
        battleScreen = new BattleScreen();
        new Ticker();
        chatScreen = new ChatScreen();
        screenHost = new ScreenHost();
        stageSelect = new StageSelect();
        gameScreen = new GameScreen();
        tradeScreen = new TradeScreen();
        resultScreen = new ResultScreen();
        new SplashScreen().onEnter();
        // mainState is built again here, replacing the instance made above, and the tabs built
        // below attach to this new one.
        mainState = new GameState();
        ObjectList entries = new ObjectList((byte) 0);
        bagMenu = new ItemMenu2(Ids.bagTitle, Config.itemList, (byte) 0);
        bagMenu.createButtons();
        entries.add(bagMenu);
        // On a small screen the equipment panel becomes its own tab before the info tab; otherwise
        // the info tab follows the bag directly.
        if (smallScreen) {
            equipPanel = new EquipPanel(Ids.equipment);
            equipPanel.primaryButton = new Button(Ids.fashion, 4, equipPanel);
            entries.add(equipPanel);
            inventoryScreen = new InventoryScreen(Ids.infoTab);
            inventoryScreen.createButtons();
            entries.add(inventoryScreen);
        } else {
            inventoryScreen = new InventoryScreen(Ids.infoTab);
            inventoryScreen.createButtons();
            entries.add(inventoryScreen);
        }
        // The skill tab gets the equipped, summon and ultimate skill lists; the passive tab below
        // gets only the equipped passives, with null for the other two.
        skillMenu = new SelectionMenu(Ids.skills, Skill.equippedSkills, Skill.summonSkills, Skill.ultimateSkills, (byte) 0);
        entries.add(skillMenu);
        passiveMenu = new SelectionMenu(Ids.innate, Skill.equippedPassives, null, null, (byte) 1);
        entries.add(passiveMenu);
        questPanel = new QuestPanel(Ids.quest);
        entries.add(questPanel);
        // The upgrade and board screens are built with their buttons but not added to any tab list
        // here; the numbers passed to each Button are the action codes the owning screen handles.
        defenseScreen = new DefenseScreen(Ids.upgrade);
        DefenseScreen.fullIcon = new Button(Ids.upgrade, 2, defenseScreen);
        DefenseScreen.spawnIcon = new Button(Ids.putIn, 3, defenseScreen);
        DefenseScreen.guardIcon = new Button(Ids.putIn, 4, defenseScreen);
        DefenseScreen.trapIcon = new Button(Ids.putIn, 5, defenseScreen);
        DefenseScreen.backIcon = new Button(Ids.takeOut, 6, defenseScreen);
        new Button(Ids.upgrade, 7, defenseScreen);
        boardScreen = new BoardScreen(Ids.split, Config.itemList);
        BoardScreen.useIcon = new Button(Ids.putIn, 2, boardScreen);
        BoardScreen.placeIcon = new Button(Ids.split, 3, boardScreen);
        BoardScreen.swapIcon = new Button(Ids.next, 4, boardScreen);
        // Tab order in mainState is therefore bag, optional equipment, info, skills, passives and
        // quests.
        mainState.setList(entries);
        storageMenu = new ItemMenu2(Ids.clanChest, Config.monsterList, (byte) 1);
        storageMenu.createButtons();
        chestMenu = new ItemMenu2(Ids.storage, Config.spriteList, (byte) 4);
        chestMenu.createButtons();
        new Versions();
        Versions.prepare();
        Versions.load();
    }

    /**
     * Reads the first byte of the saved record into serverIndex; a missing record leaves it at 0,
     * and an empty record or any other error is caught and printed, leaving the current value.
     */
    private static void loadServerIndex() {
        try {
            byte[] data;
            if ((data = GameMidlet.loadRMS("MAIN_IndexServer")) != null) {
                serverIndex = data[0];
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Decodes the saved captcha key as UTF-8; with no record the key stays as it was, and a
     * decoding failure is printed and also leaves it unchanged.
     */
    private static void loadCaptchaKey() {
        byte[] data = GameMidlet.loadRMS("key_captcha");
        if (data != null) {
            try {
                CaptchaStore.keyCaptcha = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Builds the player info, members, message and history tabs into stateTrade; it reads
     * Effects.player.entry, so it is skipped entirely while no player exists and any earlier tabs
     * stay in place.
     */
    public static void initializeMenus() {
        ObjectList points = new ObjectList((byte) 0);
        if (Effects.player != null) {
            playerInfoScreen = new PlayerInfoScreen(Effects.player.entry);
            playerInfoScreen.btnEnter = new Button(Ids.donate, 2, playerInfoScreen);
            playerInfoScreen.btnBack = new Button(Ids.coinUnit, 3, playerInfoScreen);
            playerInfoScreen.btnRetry = new Button(new StringBuffer("1 ").append(Ids.gemUnit).toString(), 4, playerInfoScreen);
            playerInfoScreen.btnClose = new Button(Ids.slogan, 5, playerInfoScreen);
            points.add(playerInfoScreen);
            membersScreen = new MembersScreen(Ids.members, Effects.player.entry.pages);
            new Button(Ids.yield, 2, membersScreen);
            membersScreen.promoteTab = new Button(Ids.promote, 3, membersScreen);
            membersScreen.deputyTab = new Button(Ids.deputy, 4, membersScreen);
            membersScreen.elderTab = new Button(Ids.elder, 5, membersScreen);
            membersScreen.warriorTab = new Button(Ids.demote, 6, membersScreen);
            membersScreen.yieldTab = new Button(Ids.chase, 7, membersScreen);
            membersScreen.infoTab = new Button(Ids.info, 10, membersScreen);
            membersScreen.messageTab = new Button(Ids.messages, 11, membersScreen);
            points.add(membersScreen);
            popup = new Popup(Ids.message, Effects.player.entry.messages);
            points.add(popup);
            historyScreen = new HistoryScreen(Ids.history, Effects.player.entry.entries);
            historyScreen.confirmButton = new Button(Ids.agree, 2, historyScreen);
            historyScreen.cancelButton = new Button(Ids.no, 3, historyScreen);
            historyScreen.infoButton = new Button(Ids.info, 4, historyScreen);
            new Button(Ids.info, 5, historyScreen);
            points.add(historyScreen);
            // setList gets a fresh list each call, so calling this again replaces the previous
            // tabs instead of adding to them.
            stateTrade.setList(points);
        }
    }

    /**
     * Builds the message box, world news and system tabs into stateMenu, again only when a player
     * exists; each call replaces the previous list.
     */
    public static void initializeClan() {
        ObjectList entries = new ObjectList((byte) 0);
        if (Effects.player != null) {
            boxScreen = new BoxScreen(Ids.messages, Config.statusList);
            boxScreen.btnInfo = new Button(Ids.info, 2, boxScreen);
            boxScreen.btnMessage = new Button(Ids.messages, 3, boxScreen);
            entries.add(boxScreen);
            worldNewsScreen = new WorldNewsScreen(Ids.worldNews, Effects.hud.entries);
            worldNewsScreen.btnInfo = new Button(Ids.info, 2, worldNewsScreen);
            worldNewsScreen.btnMessage = new Button(Ids.messages, 3, worldNewsScreen);
            entries.add(worldNewsScreen);
            clanScreen = new ClanScreen(Ids.system, Config.chatList);
            clanScreen.receiveButton = new Button(Ids.receive, 2, clanScreen);
            entries.add(clanScreen);
            stateMenu.setList(entries);
        }
    }

    /**
     * Adds the shop tab to mainState once the player is level 10 or higher and has either a kill
     * count above zero or at least one item. It reads Effects.player.level before any null test,
     * so it must only be called once a player is set.
     */
    public static void initializeShop() {
        if (Effects.player.level >= 10) {
            if (Config.killCount > 0 || Effects.player != null && Effects.player.items.size() > 0) {
                // entries is the same list as mainState.entries, so tabs whose tickFlag is 7 are
                // dropped from the live list, the new shop is appended to it, and setList is
                // handed that same list.
                ObjectList entries = mainState.entries;
                for (int index = 0; index < mainState.entries.size(); index++) {
                    ListMenu entry;
                    if ((entry = (ListMenu) mainState.entries.get(index)) != null
                            && entry.tickFlag == 7) {
                        mainState.entries.remove(entry);
                    }
                }
                // Without a player the shop is opened with id -1.
                int playerId = -1;
                if (Effects.player != null) {
                    playerId = Effects.player.mobId;
                }
                shopScreen = new ShopScreen(Ids.shop, playerId);
                shopScreen.open();
                entries.add(shopScreen);
                mainState.setList(entries);
            }
        }
    }

    /**
     * Draws the current screen, then the dialog, then only the first present of overlay, active
     * overlay layer and visible menu; then the player controller's view in camera space, the flash
     * cover and the debug lines. Any exception ends the frame quietly.
     */
    public final void PAINT(Graphics graphics) {
        try {
            this.screenGraphics.graphics = graphics;
            currentScreen.draw(this.screenGraphics);
            if (dialogScreen != null) {
                dialogScreen.draw(this.screenGraphics);
            }
            if (overlay != null) {
                overlay.draw(this.screenGraphics);
            } else if (overlayLayer.active) {
                overlayLayer.drawOverlay(this.screenGraphics);
            } else if (MenuLayer.visible) {
                MenuLayer.getMenu().draw(this.screenGraphics);
            }
            Canvas2 canvas;
            PlayerController controller = playerController;
            canvas = this.screenGraphics;
            // The view is drawn in world coordinates, so the camera offset is applied first;
            // canvas and screenGraphics are the same object, so both resetClip calls undo this on
            // one canvas.
            canvas.translate(-GameScreen2.camera.x, -GameScreen2.camera.y);
            // The view, its pet (only when the pet has an image) and its effects are drawn only
            // while the controller is both enabled and visible.
            if (controller.enabled && controller.visible) {
                controller.view.paintShadow(canvas);
                controller.view.draw(canvas);
                if (controller.view.pet != null && controller.view.pet.image != null) {
                    controller.view.pet.draw(canvas);
                }
                controller.view.paintEffects(canvas);
            }
            resetClip(canvas);
            resetClip(this.screenGraphics);
            if (flashTimer > 0) {
                this.screenGraphics.setColor(-15463396);
                this.screenGraphics.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
            }
            for (int index = 0; index < debugLines.size(); index++) {
                String text = (String) debugLines.get(index);
                Font.outlineFont.drawString(this.screenGraphics, text, Display.screenWidth, Display.screenHeight - lineHeight - index * lineHeight, 1);
                Font.defaultFont.drawString(this.screenGraphics, text, Display.screenWidth - 1, Display.screenHeight - lineHeight - index * lineHeight - 1, 1);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Runs once per frame. It advances the timers, keeps the login in step with the connection and
     * runs the network tick, then gives input to the topmost layer and updates the current screen.
     * One-frame touch flags are cleared last, after every screen has had a chance to read them.
     */
    public final void update() {
        // Pre-increment then test: from 9999 the counter becomes 10000, which exceeds the limit
        // and resets to 0.
        if (++frameCounter > 9999) {
            frameCounter = 0;
        }
        if (frameCounter % 5 == 0) {
            frameTimeMillis = System.currentTimeMillis();
        }
        if (flashTimer > 0) {
            // With a 320-pixel-high screen the timer drops by 32 per frame, so a value of 320
            // clears in ten frames; it may end below zero, which PAINT treats as off.
            flashTimer -= Display.screenHeight / 10;
        }
        // A dropped connection re-arms loginPending, so the next successful connect sends one new
        // login.
        if (ServerConnection.getInstance().isConnected()) {
            if (loginPending) {
                MessageSender.getInstance().sendLogin();
                loginPending = false;
            }
        } else {
            loginPending = true;
        }
        constantsHolder.resetTimer();
        TickManager.getInstance().tick();
        // Only one layer handles input per frame, chosen in order overlay, active overlay layer,
        // dialog, visible menu and finally the current screen. The key path in leyPressed skips
        // the overlay layer.
        if (overlay != null) {
            overlay.update();
        } else if (overlayLayer.active) {
            overlayLayer.tick();
            overlayLayer.layout();
        } else if (dialogScreen != null) {
            dialogScreen.update();
        } else if (MenuLayer.visible) {
            MenuLayer.getMenu().activate();
            MenuLayer.getMenu().updateWidgets();
        } else {
            currentScreen.activate();
            currentScreen.updateWidgets();
        }
        // Called whatever layer has the input, so the world behind a dialog or menu keeps running.
        currentScreen.update();
        // pendingTicks counts down once per frame. centerOnPlayer is raised only on the frame that
        // reaches zero. A value of zero or less does nothing.
        if (Effects.pendingTicks > 0 && --Effects.pendingTicks == 0) {
            Effects.centerOnPlayer = true;
        }
        // Clearing here, after all screen updates, gives every reader in this frame the same view
        // of a release, and a release is never seen twice.
        for (int index = 0; index < touchStarted.length; index++) {
            touchStarted[index] = false;
        }
        for (int index = 0; index < tapped.length; index++) {
            tapped[index] = false;
        }
        // The controller and party list update after the flags are cleared, so they do not see
        // this frame's tap or release flags.
        playerController.update();
        PartyList.update();
    }

    public static void setOverlayLayer(Overlay layer) {
        overlayLayer = layer;
    }

    /**
     * Subtracting the current translation brings the origin back to the screen corner, whatever
     * offset earlier drawing left; the clip then covers the whole screen.
     */
    public static void resetClip(Canvas2 graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(0, 0);
        graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
    }

    /**
     * Like resetClip, but ends by applying the camera offset so later drawing uses world
     * coordinates.
     */
    public static void resetClipToCamera(Canvas2 graphics) {
        graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
        graphics.translate(0, 0);
        graphics.setClip(0, 0, Display.screenWidth, Display.screenHeight);
        graphics.translate(-GameScreen2.camera.x, -GameScreen2.camera.y);
    }

    /**
     * The key goes first to the topmost handler (overlay, dialog, menu, else the current screen)
     * and is then recorded in keyHeld and keyDown. Codes not listed only reach the handler.
     */
    public final void leyPressed(int keyCode) {
        if (overlay != null) {
            overlay.onTick(keyCode);
        } else if (dialogScreen != null) {
            dialogScreen.onTick(keyCode);
        } else if (MenuLayer.visible) {
            MenuLayer.getMenu().onTick(keyCode);
        } else {
            currentScreen.onTick(keyCode);
        }
        // Device key codes map to slots in the key state arrays.
        switch (keyCode) {
            // Each case sets a slot in both arrays; -5 and 10 share slot 5, which isAttackKeyHeld
            // tests together with slot 25.
            case -26:
                keyHeld[19] = true;
                keyDown[19] = true;
                return;
            case -7:
                keyHeld[13] = true;
                keyDown[13] = true;
                return;
            case -6:
                keyHeld[12] = true;
                keyDown[12] = true;
                return;
            case -5:
            case 10:
                keyHeld[5] = true;
                keyDown[5] = true;
                return;
            case -4:
                keyHeld[6] = true;
                keyDown[6] = true;
                return;
            case -3:
                keyHeld[4] = true;
                keyDown[4] = true;
                return;
            case -2:
                keyHeld[8] = true;
                keyDown[8] = true;
                return;
            case -1:
                keyHeld[2] = true;
                keyDown[2] = true;
                return;
            case 8:
                keyHeld[16] = true;
                keyDown[16] = true;
                return;
            case 32:
                keyHeld[21] = true;
                keyDown[21] = true;
                break;
            case 35:
                keyHeld[11] = true;
                keyDown[11] = true;
                return;
            case 42:
                keyHeld[10] = true;
                keyDown[10] = true;
                return;
            case 45:
                keyHeld[31] = true;
                keyDown[31] = true;
                return;
            // Digit codes 48 to 57 map to slots 20 to 29 by subtracting 28; for example code 53
            // lands in slot 25, and code 50 in slot 22, one of the slots isDirectionPressed reads.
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
                keyHeld[keyCode - 28] = true;
                keyDown[keyCode - 28] = true;
                return;
            case 97:
                keyHeld[18] = true;
                keyDown[18] = true;
                return;
            case 100:
                keyHeld[17] = true;
                keyDown[17] = true;
                return;
            case 113:
                keyHeld[30] = true;
                keyDown[30] = true;
                return;
            case 115:
                keyHeld[14] = true;
                keyDown[14] = true;
                return;
            case 119:
                keyHeld[15] = true;
                keyDown[15] = true;
                return;
            default:
                break;
        }
    }

    /**
     * Mirrors leyPressed slot for slot, clearing both arrays, but does not pass the release to any
     * screen.
     */
    public final void leyReleased(int keyCode) {
        switch (keyCode) {
            case -26:
                keyHeld[19] = false;
                keyDown[19] = false;
                return;
            case -7:
                keyHeld[13] = false;
                keyDown[13] = false;
                return;
            case -6:
                keyHeld[12] = false;
                keyDown[12] = false;
                return;
            case -5:
            case 10:
                keyHeld[5] = false;
                keyDown[5] = false;
                return;
            case -4:
                keyHeld[6] = false;
                keyDown[6] = false;
                return;
            case -3:
                keyHeld[4] = false;
                keyDown[4] = false;
                return;
            case -2:
                keyHeld[8] = false;
                keyDown[8] = false;
                return;
            case -1:
                keyHeld[2] = false;
                keyDown[2] = false;
                return;
            case 8:
                keyHeld[16] = false;
                keyDown[16] = false;
                return;
            case 32:
                keyHeld[21] = false;
                keyDown[21] = false;
                break;
            case 35:
                keyHeld[11] = false;
                keyDown[11] = false;
                return;
            case 42:
                keyHeld[10] = false;
                keyDown[10] = false;
                return;
            case 45:
                keyHeld[31] = false;
                keyDown[31] = false;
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
                keyHeld[keyCode - 28] = false;
                keyDown[keyCode - 28] = false;
                return;
            case 97:
                keyHeld[18] = false;
                keyDown[18] = false;
                return;
            case 100:
                keyHeld[17] = false;
                keyDown[17] = false;
                return;
            case 113:
                keyHeld[30] = false;
                keyDown[30] = false;
                return;
            case 115:
                keyHeld[14] = false;
                keyDown[14] = false;
                return;
            case 119:
                keyHeld[15] = false;
                keyDown[15] = false;
                return;
            default:
                break;
        }
    }

    /**
     * Clears one pointer slot; a negative index is ignored, and the index must be below the
     * pointer arrays' length of 2.
     */
    public static void clearKeyState(int index) {
        if (index >= 0) {
            pointerHeld[index] = false;
            pointerDown[index] = false;
            dragged[index] = false;
            touchStarted[index] = false;
        }
    }

    /**
     * Also resets every slot of pointerHeld and pointerDown, so consuming keys this way drops any
     * press in progress too.
     */
    public static void clearAllKeyDown() {
        for (int index = 0; index < pointerHeld.length; index++) {
            pointerHeld[index] = false;
            pointerDown[index] = false;
        }
        for (int index = 0; index < keyDown.length; index++) {
            keyDown[index] = false;
        }
    }

    /**
     * Clears all pointer slots but only the one key slot in keyDown; keyHeld for that key is left
     * as it is.
     */
    public static void clearKeyDown(int key) {
        for (int index = 0; index < pointerHeld.length; index++) {
            pointerHeld[index] = false;
            pointerDown[index] = false;
        }
        keyDown[key] = false;
    }

    /**
     * Resets every keyHeld slot plus pointerHeld and pointerDown, leaving keyDown untouched.
     */
    public static void clearAllKeyHeld() {
        for (int index = 0; index < pointerHeld.length; index++) {
            pointerHeld[index] = false;
            pointerDown[index] = false;
        }
        for (int index = 0; index < keyHeld.length; index++) {
            keyHeld[index] = false;
        }
    }

    /**
     * Clears all pointer slots and one keyHeld slot, leaving that key's keyDown set.
     */
    public static void clearKeyHeld(int key) {
        for (int index = 0; index < pointerHeld.length; index++) {
            pointerHeld[index] = false;
            pointerDown[index] = false;
        }
        keyHeld[key] = false;
    }

    /**
     * Resets every input array this class keeps, including keyPressedFlags and the one-frame touch
     * flags that the other helpers leave alone.
     */
    public static void clearAllInput() {
        clearAllKeyHeld();
        clearAllKeyDown();
        for (int index = 0; index < pointerHeld.length; index++) {
            pointerHeld[index] = false;
            pointerDown[index] = false;
        }
        for (int index = 0; index < keyPressedFlags.length; index++) {
            keyPressedFlags[index] = false;
        }
        for (int index = 0; index < pointerHeld.length; index++) {
            pointerDown[index] = false;
            tapped[index] = false;
            dragged[index] = false;
            touchStarted[index] = false;
        }
    }

    /**
     * Does nothing while already connected. Otherwise it points network events at the TickManager
     * and connects to the chosen row's host and port.
     */
    public static void connect() {
        if (!ServerConnection.getInstance().isConnected()) {
            // A new connection is ready for login only once its data versions have come.
            GameMenu.connected = false;
            ServerConnection.setListener(TickManager.getInstance());
            // Keeps the saved index within the list: with a one-row list a saved index of 3
            // becomes 0. An index below zero is not handled here.
            if (serverIndex > serverList.length - 1) {
                serverIndex = (byte) (serverList.length - 1);
            }
            // Column 1 of the row is the host; the port comes from serverPorts at the same index.
            String host = serverList[serverIndex][1];
            int port = serverPorts[serverIndex];
            ServerConnection.getInstance().connect(host, port);
            pendingText = "";
        }
    }

    /**
     * The setting game2.server ("host:port", several joined by commas) puts those servers, each
     * named by its address, before the last server of the list.
     */
    public static void useServerSetting() {
        String setting = System.getProperty("game2.server");
        if (setting == null || setting.length() == 0) {
            return;
        }
        // For "a:1,b:2" this yields rows {"a:1","a"} and {"b:2","b"} with ports 1 and 2, then the
        // old last row with its port. An entry without ':' or with a non-numeric port throws here,
        // and the exception is not caught.
        String[] servers = Font.split(setting, ",");
        String[][] list = new String[servers.length + 1][];
        int[] ports = new int[servers.length + 1];
        for (int i = 0; i < servers.length; i++) {
            int colon = servers[i].indexOf(':');
            list[i] = new String[]{servers[i], servers[i].substring(0, colon)};
            ports[i] = Integer.parseInt(servers[i].substring(colon + 1));
        }
        // The previous last row and its port are carried over, so the list always keeps one entry
        // from before the setting.
        list[servers.length] = serverList[serverList.length - 1];
        ports[servers.length] = serverPorts[serverList.length - 1];
        serverList = list;
        serverPorts = ports;
    }

    /**
     * Epoch seconds cut to int by a plain cast.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Counts only while the slot is pressed or flagged held after release, then applies the
     * rectangle test.
     */
    public static boolean isTouchInArea(int x, int y, int width, int height, int index) {
        if (!pointerDown[index] && !pointerHeld[index]) {
            return false;
        }
        return isTouchInRect(x, y, width, height, index);
    }

    /**
     * Only slot 0's tap flag is checked, so it holds for one update after a release that was not a
     * drag.
     */
    public static boolean isTapInRect(int x, int y, int width, int height) {
        if (!tapped[0]) {
            return false;
        }
        return isTouchInRect(x, y, width, height, 0);
    }

    /**
     * Both edges count: with x 10 and width 20, touchX from 10 to 30 inclusive is inside, which is
     * width plus one pixels.
     */
    public static boolean isTouchInRect(int x, int y, int width, int height, int index) {
        if (touchX[index] < x || touchX[index] > x + width) {
            return false;
        }
        if (touchY[index] >= y && touchY[index] <= y + height) {
            return true;
        }
        return false;
    }

    public static boolean isKey16Held() {
        return keyHeld[16];
    }

    /**
     * True when slot 5 (codes -5 or 10) or slot 25 (digit 5) is held.
     */
    public static boolean isAttackKeyHeld() {
        if (!keyHeld[5] && !keyHeld[25]) {
            return false;
        }
        return true;
    }

    /**
     * Each direction accepts two slots: 0 reads slots 6 and 26 (code -4 or digit 6), 1 reads 2 and
     * 22 (code -1 or digit 2), 2 reads 4 and 24 (code -3 or digit 4), and 3 reads 8 and 28 (code
     * -2 or digit 8). Any other value gives false.
     */
    public static boolean isDirectionPressed(int direction) {
        switch (direction) {
            case 0:
                if (!keyHeld[6] && !keyHeld[26]) {
                    break;
                }
                return true;
            case 1:
                if (!keyHeld[2] && !keyHeld[22]) {
                    break;
                }
                return true;
            case 2:
                if (!keyHeld[4] && !keyHeld[24]) {
                    break;
                }
                return true;
            case 3:
                if (!keyHeld[8] && !keyHeld[28]) {
                    break;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public static void clearKey16() {
        keyHeld[16] = false;
    }

    /**
     * Consumes the attack press in both of the slots isAttackKeyHeld reads.
     */
    public static void clearKey5And25() {
        keyHeld[5] = false;
        keyHeld[25] = false;
    }

    /**
     * Clears the same slot pairs that isDirectionPressed reads for each direction; other values do
     * nothing.
     */
    public static void clearDirectionKey(int direction) {
        switch (direction) {
            case 0:
                keyHeld[6] = false;
                keyHeld[26] = false;
                break;
            case 1:
                keyHeld[2] = false;
                keyHeld[22] = false;
                return;
            case 2:
                keyHeld[4] = false;
                keyHeld[24] = false;
                return;
            case 3:
                keyHeld[8] = false;
                keyHeld[28] = false;
                return;
            default:
                break;
        }
    }

    /**
     * The loop only matches when index is a valid slot, so an index outside 0 to 54 returns false
     * instead of throwing; a slot counts if it is in keyHeld or keyDown.
     */
    public static boolean isKeyHeld(int index) {
        for (int checkIndex = 0; checkIndex < keyHeld.length; checkIndex++) {
            if (checkIndex == index && (keyHeld[checkIndex] || keyDown[checkIndex])) {
                return true;
            }
        }
        return false;
    }

    /** Holds a character the server sent whole until the world takes it in (Effects.update). */
    public static void queueEvent(EntityEvent event) {
        eventQueue.add(event);
    }

    public static void setOverlay(Screen overlayScreen) {
        overlay = overlayScreen;
    }

    /**
     * Binds a new gauge to the mob. If the list already holds two or more, the last one is removed
     * first, so starting from two the first stays and the newest replaces the second.
     */
    public static void showGauge(Mob mob) {
        GaugeBar hungerBar = new GaugeBar();
        hungerBar.bind(mob);
        if (GaugeBar.instances.size() > 1) {
            GaugeBar.instances.removeAt(GaugeBar.instances.size() - 1);
        }
        GaugeBar.instances.add(hungerBar);
    }

    /**
     * The new menu becomes messageBox and is also appended to the shared menus queue.
     */
    public static void showItemMenu(short itemId, byte itemType, String title) {
        ItemMenu menu;
        (menu = new ItemMenu()).initWithKind(itemId, itemType, title);
        messageBox = menu;
        menu.menus.add(menu);
    }

    /**
     * The new box replaces any current overlay, so an open dialog is dropped without being closed.
     */
    public static void showTimedMessage(String message, int duration, Button button) {
        MessageBox timedMessage = new MessageBox();
        timedMessage.showChoices(message, duration, button, false);
        overlay = timedMessage;
    }

    /**
     * keepAlive is stored as keepOpen, which clearOverlayIfClosed checks before removing the
     * overlay.
     */
    public static void showDialog(String title, ObjectList entries, boolean immediate, boolean keepAlive) {
        MessageBox dialog;
        (dialog = new MessageBox()).showItems(title, entries, immediate);
        dialog.keepOpen = keepAlive;
        overlay = dialog;
    }

    /**
     * Always immediate and kept open; the second string is placed in the box's title field after
     * showItems has run.
     */
    public static void showTitledDialog(String title, String content, ObjectList entries) {
        MessageBox dialog;
        (dialog = new MessageBox()).showItems(title, entries, true);
        dialog.title = content;
        dialog.keepOpen = true;
        overlay = dialog;
    }

    /**
     * A plain message: no entries, immediate, and removable by clearOverlayIfClosed.
     */
    public static void showMessage(String title) {
        showDialog(title, new ObjectList((byte) 0), true, false);
    }

    public static void showText(String title) {
        MessageBox dialog = new MessageBox();
        dialog.showText(title, false);
        overlay = dialog;
    }

    public static void showPrompt(String title, InventoryItem item, int amount, byte type) {
        MessageBox dialog = new MessageBox();
        dialog.showPrompt(title, item, amount, type);
        overlay = dialog;
    }

    /**
     * Like showItemMenu but queued on subMenus; the three helpers below follow the same pattern
     * with other setups.
     */
    public static void showTargetMenu(String title, InventoryItem item, int amount, byte type) {
        ItemMenu menu;
        (menu = new ItemMenu()).initWithTarget(title, item, amount, type);
        messageBox = menu;
        menu.subMenus.add(menu);
    }

    public static void showTargetList(String title, InventoryItem item, short subIndex, ObjectList entries) {
        ItemMenu menu;
        (menu = new ItemMenu()).initWithTargetList(title, item, subIndex, entries);
        messageBox = menu;
        menu.subMenus.add(menu);
    }

    public static void showChoiceMenu(String title, ObjectList subEntries, ObjectList entries) {
        ItemMenu menu;
        (menu = new ItemMenu()).initWithChoices(title, subEntries, entries);
        messageBox = menu;
        menu.subMenus.add(menu);
    }

    public static void showListMessage(String title, ObjectList entries) {
        MessageBox dialog = new MessageBox();
        dialog.showMenu(title, entries);
        overlay = dialog;
    }

    /**
     * These three helpers build a Hero with one of its init overloads and return it without
     * showing it.
     */
    public static Hero createHeroWithText(String prompt, Button button, boolean immediate, String minimum, int maximum) {
        Hero hero = new Hero();
        hero.init(prompt, button, immediate, minimum, maximum);
        return hero;
    }

    public static Hero createHeroWithOptions(MenuOption[] options, String title, Button button, String costLabel) {
        Hero hero = new Hero();
        hero.init(options, title, button, costLabel);
        return hero;
    }

    public static Hero createHeroFromData(String[] names, short[] codes, byte[] kinds, String title, short level, String price) {
        Hero hero = new Hero();
        hero.init(names, codes, kinds, title, level, price);
        return hero;
    }

    /**
     * Does nothing while BattleScreen2.hintShown is set. Otherwise an overlay without keepOpen is
     * removed, and dialogScreen is cleared whether or not the overlay stays.
     */
    public static void clearOverlayIfClosed() {
        if (!BattleScreen2.hintShown) {
            if (overlay != null && !overlay.keepOpen) {
                overlay = null;
            }
            dialogScreen = null;
        }
    }

    /**
     * A menu may open only when no overlay, no dialog and no active overlay layer is present.
     */
    public static boolean canOpenMenu() {
        if (!overlayLayer.active && overlay == null && dialogScreen == null) {
            return true;
        }
        return false;
    }

    /**
     * A move cancels any pending tap and updates the position. Drag starts at 15 pixels on either
     * axis: from a press at (100,100), a move to (110,114) is not a drag, but (100,115) is, and it
     * stays a drag until the next press or release.
     */
    public final void pointerMoved(int x, int y) {
        tapped[0] = false;
        touchX[0] = x;
        touchY[0] = y;
        if (!dragged[0] && (Math.abs(touchX[0] - pressStartX[0]) >= 15 || Math.abs(touchY[0] - pressStartY[0]) >= 15)) {
            dragged[0] = true;
        }
        // Advance before writing: from 3 the index wraps to 0, so only the last four moves are
        // kept.
        if (++touchIndex > 3) {
            touchIndex = 0;
        }
        touchEvents[touchIndex] = new TouchEvent((byte) 0);
    }

    /**
     * A new press resets the flags from the last gesture and stores the start point for the drag
     * test and lastTouchX and lastTouchY.
     */
    public final void pointerPressed(int x, int y) {
        pointerDown[0] = true;
        pointerHeld[0] = false;
        dragged[0] = false;
        tapped[0] = false;
        pressStartX[0] = x;
        pressStartY[0] = y;
        lastTouchX[0] = x;
        lastTouchY[0] = y;
        touchX[0] = x;
        touchY[0] = y;
    }

    /**
     * Release turns the gesture into flags for the next update: a tap if it never became a drag,
     * plus the held and started flags that update and the clear helpers later reset.
     */
    public final void pointerReleased(int x, int y) {
        if (!dragged[0]) {
            tapped[0] = true;
        }
        pointerDown[0] = false;
        pointerHeld[0] = true;
        dragged[0] = false;
        touchStarted[0] = true;
        touchX[0] = x;
        touchY[0] = y;
    }

    /**
     * Uses the disconnect text as the header unless pendingText is longer than 10 characters, in
     * which case that text is shown once and cleared. Outside gameMenu a party button comes before
     * the exit button.
     */
    public static void openMainMenu() {
        String menuHeader = Ids.disconnected;
        if (pendingText != null && pendingText.length() > 10) {
            menuHeader = pendingText;
            pendingText = "";
        }
        ObjectList entries = new ObjectList((byte) 0);
        if (currentScreen != gameMenu) {
            entries.add(world.menuPartyButton);
        }
        entries.add(new Button(Ids.exit, 0));
        showDialog(menuHeader, entries, false, false);
    }

    /**
     * Sets default values for every static; the static block runs it when the class loads, so the
     * arrays exist before the constructor or any input callback. serverList and serverPorts must
     * be set before useServerSetting, which copies their last entries.
     */
    public static void cinitclone() {
        userName = "";
        password = "";
        chatInput = "";
        nickName = "";
        serverAddress = "";
        sessionToken = "";
        lineHeight = 12;
        flashTimer = 0;
        menuTop = 21;
        widthThreshold = 240;
        heightThreshold = 160;
        smallScreen = false;
        pendingCount = 0;
        statusText = "";
        statusDetail = "";
        serverIndex = 0;
        serverList = new String[][]{
            {"STPT", "play.example"}
        };
        serverPorts = new int[]{19187, 19187};
        useServerSetting();
        touchX = new int[2];
        touchY = new int[2];
        pressStartX = new int[2];
        pressStartY = new int[2];
        lastTouchX = new int[2];
        lastTouchY = new int[2];
        touchEvents = new TouchEvent[4];
        frameTimeMillis = 0L;
        startMillis = 0L;
        // All three key arrays have 55 slots, enough for the highest slot leyPressed writes (31);
        // the pointer arrays have two slots each.
        keyDown = new boolean[55];
        keyPressedFlags = new boolean[55];
        keyHeld = new boolean[55];
        pointerDown = new boolean[2];
        pointerHeld = new boolean[2];
        tapped = new boolean[2];
        dragged = new boolean[2];
        touchStarted = new boolean[2];
        overlayLayer = new Overlay();
        overlayLayer2 = new Overlay();
        profilePanel = new ProfilePanel();
        new Ids();
        playerController = new PlayerController();
        frameTimer = new FrameCounter();
        pendingText = "";
        debugLines = new ObjectList();
        debugEnabled = false;
        eventQueue = new ObjectList();
        touchIndex = 0;
    }

    /**
     * Sets the statics back to null or zero; once this runs, cinitclone and the constructor must
     * set them up again before any frame, paint or input callback, since those read the arrays and
     * screens directly.
     */
    public static void clears() {
        userName = null;
        password = null;
        chatInput = null;
        nickName = null;
        serverAddress = null;
        sessionToken = null;
        lineHeight = 0;
        flashTimer = 0;
        menuTop = 0;
        widthThreshold = 0;
        heightThreshold = 0;
        hasPointerEvents = false;
        smallScreen = false;
        pendingCount = 0;
        statusText = null;
        statusDetail = null;
        serverIndex = 0;
        serverList = null;
        serverPorts = null;
        touchX = null;
        touchY = null;
        pressStartX = null;
        pressStartY = null;
        lastTouchX = null;
        lastTouchY = null;
        touchEvents = null;
        frameCounter = 0;
        frameTimeMillis = 0L;
        startMillis = 0L;
        keyDown = null;
        keyPressedFlags = null;
        keyHeld = null;
        pointerDown = null;
        pointerHeld = null;
        tapped = null;
        dragged = null;
        touchStarted = null;
        instance = null;
        currentScreen = null;
        world = null;
        gameMenu = null;
        stageScreen = null;
        npcScreen = null;
        battleScreen = null;
        tileMap = null;
        mapLayer2 = null;
        mapLayer3 = null;
        chatScreen = null;
        screenHost = null;
        stageSelect = null;
        gameScreen = null;
        mainState = null;
        state2 = null;
        stateTrade = null;
        stateMenu = null;
        bagMenu = null;
        storageMenu = null;
        chestMenu = null;
        inventoryScreen = null;
        equipPanel = null;
        skillMenu = null;
        passiveMenu = null;
        questPanel = null;
        shopScreen = null;
        playerInfoScreen = null;
        membersScreen = null;
        popup = null;
        historyScreen = null;
        worldNewsScreen = null;
        popup2 = null;
        boxScreen = null;
        clanScreen = null;
        defenseScreen = null;
        boardScreen = null;
        tradeScreen = null;
        resultScreen = null;
        minimapScreen = null;
        overlayLayer = null;
        overlayLayer2 = null;
        profilePanel = null;
        overlay = null;
        dialogScreen = null;
        constantsHolder = null;
        playerController = null;
        frameTimer = null;
        pendingText = null;
        messageBox = null;
        debugLines = null;
        debugEnabled = false;
        eventQueue = null;
        touchIndex = 0;
    }

    static {
        // cinitclone runs here, at class load, after the regClass call.
        Static.regClass(45);
        cinitclone();
    }
}
