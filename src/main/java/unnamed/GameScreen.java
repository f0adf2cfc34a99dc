/*
 * Acts as the game's main canvas and the central store of shared UI state. The constructor fills
 * the shared text table, loads interface images, builds the scenes and tab windows, and restores
 * the saved server index, captcha key and data versions. Each frame, updateFrame advances timers
 * and the network queue, then gives update and input to exactly one of dialog, panel layer,
 * sub-dialog, modal layer or current camera view, in that priority. PAINT then draws the camera
 * view with the layers above it. Key and pointer callbacks only record state in static arrays,
 * which screens poll through the isXxx helpers and reset through the release and clear helpers;
 * cinitclone sets the static defaults and clears drops them.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

import lib.Canvas;

import main.GameMidlet;
import main.GameCanvasBase;

/**
 * Nearly all state is static so any screen can read it without a reference; instance is set to the
 * most recently constructed canvas.
 */
public final class GameScreen extends GameCanvasBase {

    public static String serverName;
    public static String inputBufferText;
    public static String promptText;
    public static String hintText;
    public static String clanText;
    public static String questText;

    /**
     * Row height in pixels used to stack the overlay lines in PAINT; cinitclone sets it to 12.
     */
    public static int fontHeight;
    /**
     * While positive, PAINT covers the whole screen with a solid fill; updateFrame lowers it by a
     * tenth of the screen height per frame, and cinitclone and clears reset it to 0.
     */
    private static int shakeTimer;
    public static int rowHeight;
    /**
     * Compared against the screen width in the constructor to decide showIntro; cinitclone sets it
     * to 240.
     */
    public static int screenCenterY;
    public static int screenWidthHalf;
    /**
     * Set from the platform's pointer support in the constructor; canUseKeys uses it together with
     * MenuOption.keyMode.
     */
    public static boolean hasPointer;
    /**
     * Set in the constructor when the screen width is below screenCenterY; when true, the
     * equipment board tab is added to the main tab set.
     */
    public static boolean showIntro;
    public static int menuIndex;
    public static String pendingText;
    public static String statusText;
    /**
     * Index into serverList and serverPorts. It is restored from the first byte of the
     * MAIN_IndexServer record and clamped to the last row in connect.
     */
    public static byte serverIndex;

    /**
     * Server rows; connect reads column 1 of the selected row as the host name.
     */
    public static String[][] serverList;
    /**
     * Ports matched to serverList rows by the same index.
     */
    private static int[] serverPorts;

    /**
     * Latest pointer position per pointer slot; the pointer callbacks in this class write only
     * slot 0.
     */
    public static int[] touchX;
    public static int[] touchY;
    /**
     * Position at press time, used as the origin for the 15-pixel drag threshold in
     * onPointerDragged.
     */
    private static int[] touchStartX;
    private static int[] touchStartY;
    /**
     * Also set to the press position by onPointerPressed; nothing here updates it after that.
     */
    public static int[] lastTouchX;
    public static int[] lastTouchY;

    /**
     * Ring of four slots for drag events, written at touchEventIndex.
     */
    private static TouchEvent[] touchEvents;
    /**
     * Frame count that wraps back to 0 once it passes 9999.
     */
    public static int frameCounter;
    /**
     * Wall-clock time sampled by updateFrame once every five frames.
     */
    public static long lastFrameMillis;
    public static long frameStartMillis;

    /**
     * Indexed by the key slots assigned in leyPressed. The key callbacks set and clear keyHeld and
     * keyHeldLong together, but the clear helpers reset them separately, so the two can differ.
     */
    public static boolean[] keyHeldLong;
    private static boolean[] keyReleasedFlags;
    public static boolean[] keyHeld;

    /**
     * True from a pointer press until its release or a clear helper.
     */
    public static boolean[] touchPressed;
    /**
     * Set by onPointerReleased, not by the press, and cleared again by the clear helpers.
     */
    public static boolean[] touchDown;
    /**
     * Set by a release that was not a drag; updateFrame clears it at the end of the frame.
     */
    public static boolean[] touchReleased;
    public static boolean[] touchDragged;
    /**
     * Set by every release; updateFrame clears it at the end of the frame.
     */
    public static boolean[] touchTapped;

    /**
     * Reused every frame; PAINT points it at the platform Graphics before drawing anything.
     */
    private Graphics2 painter = new Graphics2();

    public static GameScreen instance;
    /**
     * The scene or screen that gets update, input and the base paint when no dialog or layer takes
     * over.
     */
    public static Camera cameraView;
    public static World worldScene;
    public static spriteList spriteListScene;
    public static PlayScene playScene;
    public static BattleScreen2 battleScene2;
    public static ScreenSwitcher screenSwitcher;
    public static TileConfig itemTooltipScene;
    public static TileConfig tileConfigB;
    public static TileConfig tileConfigA;
    public static IntroScreen introScreen;
    public static ServerScreen serverScreen;
    public static LoginScreen loginScreen;
    public static UiSprites uiSprites;
    public static GameState gameState;
    public static GameState gameStateB;
    public static GameState gameStateC;
    public static GameState gameStateD;
    public static ItemMenuScreen itemMenuScreen;
    public static ItemMenuScreen clanChestMenu;
    public static ItemMenuScreen storageMenu;
    public static ItemGridScreen2 itemGridScreen2;
    private static BoardScreen boardScreen;
    public static ItemGridScreen itemGridScreen;
    public static ItemGridScreen itemGridScreenB;
    public static QuestTab questTab;
    public static ActionSets actionSets;
    public static ClanInfoTab clanInfoTab;
    public static ClanMemberTab clanMemberTab;
    public static ClanMessageTab clanMessageTab;
    public static ClanHistoryTab clanHistoryTab;
    public static WorldChatTab worldChatTab;
    public static ClanMessageTab clanMessageTabB;
    public static PrivateMessageTab privateMessageTab;
    public static SystemMessageTab systemMessageTab;
    public static BattleScreen battleScreen;
    public static SplitPanel splitPanel;
    public static ItemGridWindow itemGridWindow;
    public static ShopScreen shopScreen;
    public static Minimap minimap;
    public static PanelLayer panelLayer;
    public static PanelLayer panelLayerB;
    public static Notifier notifier;
    /**
     * Topmost screen. While it is set, it takes updates and key presses ahead of everything else,
     * and closeDialogs keeps it if it is persistent.
     */
    public static BaseScreen dialog;
    /**
     * Second-level screen. It is painted below dialog and updated only when neither dialog nor the
     * panel layer is active.
     */
    public static BaseScreen subDialog;
    public static Ticker ticker;
    public static Cutscene cutscene;
    public static Tutorial tutorial;
    public static String disconnectMessage;
    public static ItemPopup itemPopup;
    /**
     * Text lines drawn over everything in the bottom-right corner each frame.
     */
    private static ObjectList overlayLines;
    public static boolean suspended;
    /**
     * True until a frame sees the session connected, so MessageSender.onConnected runs once per
     * connection and runs again after a disconnect.
     */
    private boolean awaitingConnect = true;
    /**
     * Write position in touchEvents; it cycles through 0 to 3.
     */
    private static int touchEventIndex;

    static {
        // Runs before any instance exists, so the defaults from cinitclone (input arrays, panel
        // layers, cutscene, overlay list) are ready when the constructor and frame methods use
        // them.
        Static.regClass(45);
        cinitclone();
    }

    /**
     * Builds the client state in one pass: text table, fonts, images, scenes, the main tab set,
     * saved settings and data versions. The steps are ordered because later ones read what earlier
     * ones set. For example, the tab constructors read Labels and the Backpack lists, and the
     * getVersion calls need VersionStore opened and loaded first.
     */
    public GameScreen() {
        instance = this;
        statusText = "";
        pendingText = "";
        menuIndex = 0;
        MenuOption.init();
        // Queried once here; canUseKeys later combines it with MenuOption.keyMode.
        hasPointer = ((Canvas) this).hasPointerEvents();

        // Fills the shared Labels table with the interface strings. The dialogs, menus and tabs
        // built further down read these fields, for example Labels.inventory and Labels.equipment,
        // so this block must run before them.
        Labels.timesSuffix = "lần.";
        Labels.compensationPrompt = "Bạn có muốn nhận quà bù không? Bạn sẽ tốn mỗi lần 3 ngọc.\nTối đa bạn chỉ nhận được";
        Labels.receiveAgain = "Nhận lại";
        Labels.expired = "Hết hạn";
        Labels.outOf = "ra khỏi";
        Labels.socketStone = "đá khảm";
        Labels.inventoryFull = "Hành trang của ngươi đã đầy";
        Labels.ridingMount = "Mi đang dùng thú cưỡi";
        Labels.itemsUsedUp = "Mi đã dùng hết vật phẩm";
        Labels.askBuy = "Mi có muốn mua";
        Labels.atPrice = "với giá";
        Labels.askOpen = "Mi có muốn mở";
        // Each row pairs an amount string with a display price string.
        Labels.gemPackages = (new String[][]{
                {"25", "22.000đ"}, {"150", "109.000đ"}, {"350", "219.000đ"}, {"800", "449.000đ"},
                {"2500", "1.099.000đ"}
        });
        Labels.notEnoughGems = "Mi không có đủ ngọc";
        Labels.hasText = "có";
        Labels.hasNotText = "không có";
        Labels.successRate = "tỉ lệ thành công";
        Labels.withText = "với";
        Labels.downText = "Xuống";
        Labels.split = "Tách";
        Labels.upgrade = "Nâng Cấp";
        Labels.loginGift = "Quà đăng nhập";
        Labels.openText = "Mở";
        Labels.message = "Tin nhắn";
        Labels.friends = "Bạn bè";
        Labels.unfriend = "Hủy kết bạn";
        Labels.addFriend = "Kết bạn";
        Labels.selectHints = (new String[]{
                "Chọn vật phẩm để hiện thông tin", "Chọn kỹ năng để hiện thông tin",
                "Chọn nhiệm vụ để hiện thông tin"
        });
        // Two separate sequences of dialogue lines; the outer index selects the sequence.
        Labels.weddingDialogs = (new String[][]{
                {
                        "Hôm nay là ngày lành tháng tốt\nmọi người tề tụ bên đây để tham gia lễ "
                        + "cưới của Sơn Tinh và Mỵ Nương.\nChúc mừng Vua Hùng có con rễ hiền.",
                        "Ta đã có chồng rồi, ahihi", "Ặc ặc!",
                        "Con rể chuẩn bị tiếp nhận nỗi khổ của ta bấy lâu nay nhé, haha!",
                        "Sơn Tinh sẽ chịu khổ rồi đây!", "Haha!",
                        "Aaaaaa!\nHãy đợi đấy!\nTa sẽ trả thù!", "Haha..!", "Hihi..!",
                        "Vui quá, vui quá!"
                },
                {
                        "Cám ơn mọi người đã đến gặp chúng ta.\nTrong sau cuộc thi kén rễ vừa rồi "
                        + "Thủy Tinh đã có hành động quá lỗ mãng" + "\nta thay mặt Thủy Tinh và thần "
                        + "dân Thủy Thần xin lỗi mọi người.\nTrước là xin lỗi mọi người, sau là xin"
                        + " mọi người giúp đỡ chúng tôi.",
                        "Có một thế lực bóng tối xuất hiện ở biển sâu đang phá hoại mọi thứ"
                        + "\nnhững nơi chúng đi qua sẽ không còn lại gì."
                        + "\nLàng Thủy Thần của chúng ta không thể chống đỡ nổi nữa rồi"
                        + "\nmong mọi người giúp sức.",
                        "Thật ra, ta và Mỵ Nương đều được Long Thần báo mộng"
                        + "\nnhờ chúng ta giúp sức cho ngài ấy và thần dân Thủy Thần."
                        + "\nNgài cho chúng ta biết rằng thế lực bóng tối đang tấn công ngài ấy và trứng thần."
                        + "\nTrong giấc mộng Long Thần, Rùa Thần đang chống lại thế lực bóng tối"
                        + "\nvà không thể nào bảo vệ được trứng thần, dòng dõi Long thần cuối cùng.",
                        "Chuyện này hết sức nghiêm trọng"
                        + "\nta và thần dân Sơn Thần sẽ chung tay giúp đỡ mọi người chống lại thế lực này."
                        + "\nNgoài ra, cha vợ ta còn phái Tướng quân và binh lính của người đến trợ giúp cho mọi người.",
                        "Đối diện với một thế lực siêu nhiên như vậy" + "\nchúng ta cũng chỉ biết cố gắng thôi.",
                        "Vấn đề này chúng ta phải bàn tính thật kỹ mới được.\nBây giờ ta sẽ chia nhau "
                        + "hành động\nmột nhóm sẽ đi tiếp nhận trứng Long Thần để bảo vệ\nmột nhóm "
                        + "sẽ xem xét xung quanh để tìm hiểu về thế lực này.\nTừ thời khắc này chúng"
                        + " ta sẽ kề vai chiến đấu với nhau…!",
                        "Mọi người chuẩn bị hành trang và làm theo kế hoạch của My Nương nào.", "Ta cũng đi thôi!", "Vâng!"
                }
        });
        Labels.goFast = "Đi nhanh";
        Labels.soldierShouts = (new String[]{
                "Tiến lên anh em!", "Dô dô dô!", "Lâu dữ ta!"
        });
        Labels.laughShouts = (new String[]{
                "Hahaha!", "Nhanh quá!"
        });
        Labels.nameField = "Tên";
        Labels.birthYear = "Năm sinh";
        Labels.address = "Địa chỉ";
        Labels.idCardNumber = "Số CMND";
        Labels.issueDate = "Ngày cấp: ngày/tháng/năm";
        Labels.issuePlace = "Nơi cấp";
        Labels.phoneNumber = "Số điện thoại";
        Labels.blankField = "";
        Labels.crowCry = "Quạ quạ quạ!";
        Labels.notEnoughMoneyToChallenge = "Mi không đủ tiền để thách đấu người ta.";
        Labels.gameWord = "trò chơi";
        Labels.reducedTo = "Giảm còn";
        Labels.storeIn = "Cất vào";
        Labels.takeOut = "Lấy ra";
        Labels.putIn = "Bỏ vào";
        Labels.accountNotRegistered = "Tài khoản của mi hiện chưa đăng ký!";
        Labels.registerHint = "*Xin nhập Email hoặc Số Di Động của bạn chính xác, để khi quên mật khẩu còn lấy lại được.";
        Labels.reward = "Phần thưởng";
        Labels.atPlace = "Tại";
        Labels.askKick = "Mi có muốn đuổi";
        Labels.askTransferLeader = "Mi có muốn nhường chức?";
        Labels.kick = "Đuổi";
        Labels.demote = "Giáng Chức";
        Labels.transfer = "Nhường";
        Labels.promote = "Phong chức";
        Labels.lockedItemDropWarning = "Lưu ý: Đồ khóa khi vứt sẽ biến mất!";
        Labels.targetTypes = (new String[]{
                "", "đối với người", "đối với quái"
        });
        Labels.zone = "Khu";
        Labels.travelTexts = (new String[]{
                "Ta không thể đưa mi tới", "Hãy chọn nơi khác", "Mi đang ở đây", "Mi có muốn tới",
                "với giá"
        });
        Labels.beggarTexts = (new String[]{
                "Ta đói quá!\nLàm ơn làm phước bố thí cho ta vài xu đi!", "Ta sắp chết đói rồi!",
                "Lạy ông đi qua bà đi lại, xin bố thí cho con vài xu!",
                "Xin hãy thương tình giúp đỡ lão già này với!"
        });
        Labels.numbersOnly = "Chỉ được nhập số";
        Labels.system = "Hệ thống";
        Labels.owner = "Chủ";
        Labels.notEnoughCoinsToDonate = "Không đủ xu để cống hiến";
        Labels.notEnoughGemsToDonate = "Không đủ ngọc để cống hiến";
        Labels.donatePrompt = "Nhập giá muốn cống hiến \n(Tối đa một ngày chỉ được 9999 xu)";
        Labels.changeSlogan = "Thay đổi khẩu hiệu";
        Labels.slogan = "Khẩu hiệu";
        Labels.donate = "Cống hiến";
        Labels.exchange = "Đổi";
        Labels.minutesAgo = "phút trước";
        Labels.hours = "giờ";
        Labels.daysAgo = "ngày trước";
        Labels.weekAgo = "1 tuần trước";
        Labels.clanChief = "Tộc trưởng";
        Labels.clanDeputy = "Tộc Phó";
        Labels.clanElder = "Trưởng lão";
        Labels.clanWarrior = "Chiến sĩ";
        Labels.consign = "Ký gửi";
        Labels.autoAdPrompt = "Nhập câu rao tự động";
        Labels.adText = "Lời rao";
        Labels.priceRange = "100-99.999.999";
        Labels.enterSellPrice = "Nhập giá bán";
        Labels.shop = "Cửa hàng";
        Labels.noItemsToSell = "Mi không có vật phẩm để rao bán!";
        Labels.noItemsListed = "Chưa có vật phẩm rao bán.";
        Labels.shopClosed = "Người ta dẹp cửa hàng rồi!";
        Labels.merchantShouts = (new String[]{
                "Xít ra, chỗ người ta buôn bán!", "Đi chỗ khác chơi!", "Mua gì ấy!",
                "Cản trở quá đấy!", "Xê ra nào!"
        });
        Labels.clanFund = "Quỹ bộ tộc";
        Labels.stopSelling = "Ngưng bán";
        Labels.takeOutShort = "Lấy ra";
        Labels.receiveCoins = "Nhận xu";
        Labels.advertise = "Rao bán";
        Labels.noSocketableGear = "Mi không có trang bị phù hợp để khảm.";
        Labels.socket = "Khảm";
        Labels.customize = "Tùy chỉnh";
        Labels.settings = "Cài đặt";
        Labels.sound = "Âm thanh";
        Labels.auto = "Tự động";
        Labels.settingOptions = (new String[]{
                "Không nhặt đồ xanh", "Máu tự dùng", "N.lượng tự dùng", "Bật nhạc nền",
                "Bật tiếng động", "Hiện nón", "Cấu hình thấp", "Phím điều hướng", "Màn hình lớn"
        });
        Labels.cost = "Tốn";
        Labels.socketPoints = "điểm khảm";
        Labels.info = "Thông tin";
        Labels.askBuyWith = "Mi muốn mua bằng?";
        Labels.hairWarning = "Lưu ý: Tóc cũ sẽ mất và thay thế bằng tóc mới!";
        Labels.bindWarning = "Lưu ý: Sau khi sử dụng đồ sẽ bị khóa, không thể giao dich được!";
        Labels.cancelQuestWarning = "Lưu ý: Sau khi hủy nhiệm vụ sẽ mất toàn bộ tiến độ nhiệm vụ!";
        Labels.sellAll = "Bán hết";
        Labels.questItems = "Đồ nhiệm vụ";
        Labels.rage = "Nộ";
        Labels.clan = "Bộ Tộc";
        Labels.loadingData = "Đang tải dữ liệu";
        Labels.start = "Bắt đầu";
        Labels.pleaseWait = "Xin chờ";
        Labels.forgotPassword = "Quên m.khẩu";
        Labels.checkingData = "Đang kiểm tra dữ liệu trò chơi.";
        Labels.daysLater = "Mấy ngày sau...!";
        Labels.introTexts = (new String[]{
                "Vua Hùng thứ 18 có một người con gái tên Mỵ Nương",
                "Người xinh đẹp như hoa, tính nết hiền dịu...!", "hả!?!",
                "Nhà vua muốn kén cho nàng một người chồng thật xứng đáng.",
                "Một hôm có hai chàng trai đến, xin ra mắt nhà vua để cầu hôn.",
                "Một người là chúa của miền non cao, còn một người là chúa của vùng nước thẳm.",
                "Còn ngươi, ngươi ở phe nào?", "Ngươi tên là gì?"
        });
        Labels.princessTexts = (new String[]{
                "Phụ Vương ơi, con muốn lấy chồng!!!", "Thắng được ta đi rồi hãy tính.",
                "Các ngươi hãy đánh thắng ta rồi mới tính tiếp...!",
                "Ta là Mỵ Nương đây, chưa thấy ai xinh đẹp như ta à!",
                "Chạy đâu cho thoát\nhahaha", " Cứu cứu!"
        });
        Labels.kingTexts = (new String[]{
                "hả!?!", "Cả hai đều xứng đáng làm rể ta cả cả.", "Tất cả dừng tay."
        });
        Labels.sonTinhTexts = (new String[]{
                "Ta là Sơn Tinh, quê ở Ba Vì.",
                "Ta chỉ tay vô đâu thì chỗ đó mọc lên hàng dãy núi.", "", "", ""
        });
        Labels.thuyTinhTexts = (new String[]{
                "Còn ta Thủy Tinh, ở tận biển Đông.",
                "Ta còn kinh hơn, gọi gió, gió đến, hò mưa, mưa tới."
        });
        Labels.classIntroTexts = (new String[]{
                "Ta là Cung Thủ", "Ta là Thợ Săn", "Ta là Kiếm Sĩ", "Ta là Pháp Sư"
        });
        Labels.pickMeTexts = (new String[]{
                "Chọn ta nè", "Ta ta", "Chọn ta đi"
        });
        Labels.rivalTexts = (new String[]{
                "Ta giỏi hơn!", "Ta mới giỏi hơn!", "Ngươi chịu thua đi!", "Biết điều thì hãy đầu hàng đi!"
        });
        // Four groups of shout lines; the outer index selects the group.
        Labels.duelTexts = (new String[][]{
                {
                        "Đánh đấm gì yếu xìu dậy!", "Anh Sơn cố lên!", "Thủy ơi, cố lên!"
                },
                {
                        "Ai thắng ta gả Mỵ Nương cho!\nKhỏi cần kiếm voi gà gì hết!",
                        "Hai đứa cố lên!", "Lẹ lẹ đi!"
                },
                {
                        "Tao tới trước!", "Đầu hàng đi!", "Mày thua chắc rồi!",
                        "Mày dẫn Nương về thủy cung để nó chết ngộp à!"
                },
                {
                        "Tao mới tới trước!", "Mày thua đi, Nương là của tao!",
                        "Tao dâng nước ngập hết làng mày giờ!",
                        "Mày lì quá, chịu thua đi"
                }
        });
        Labels.fairy = "Bụt";
        Labels.askJoinClan = "Xin vào bộ tộc";
        Labels.inviteToClan = "Mời vào bộ tộc";
        Labels.inventory = "Hành trang";
        Labels.storage = "Kho";
        Labels.clanChest = "Rương bộ tộc";
        Labels.equipment = "Trang bị";
        Labels.infoTab = "Thông tin";
        Labels.skills = "Kỹ năng";
        Labels.passives = "Nội tại";
        Labels.members = "Thành viên";
        Labels.messages = "Tin nhắn";
        Labels.history = "Lịch sử";
        Labels.worldChat = "Tin thế giới";
        Labels.unbindKey = "Hủy gán phím";
        Labels.bindKey = "Gán phím";
        Labels.ghostRefuse = "Ta không ăn cái này...";
        Labels.ghostThanks = "Cảm ơn, ta đi đây!";
        Labels.ghostRequest = "Hù !!!\nTa là ma đây, giả vờ hoảng sợ ta đi..."
                    + "\nĐói quá... Ngươi có gì cho ta ăn không?"
                    + "\nNè, ngươi có trái tim không vậy?"
                    + "\nMau cho ta ăn đi...\nPhải chọn đúng khẩu phần đó nha!";
        Labels.off = "tắt";
        Labels.on = "bật";
        Labels.autoUse = "Tự dùng";
        Labels.goHomeSleep = "Về làng\nđi ngủ";
        Labels.wakeUp = "Tỉnh dậy";
        Labels.wakeNow = "Tỉnh liền";
        Labels.faint = "Xỉu 1 lát";
        Labels.fullHp = "Mi đang đầy máu";
        Labels.fullMp = "Mi đang đầy năng lượng";
        Labels.cannotConnect = "Không thể kết nối với máy chủ. Vui lòng kiểm tra lại mạng di động và kết nối lại.";
        Labels.receiveAt = "Nhận ở";
        Labels.returnText = "Trả";
        Labels.nextLevel = "Cấp tiếp theo";
        Labels.within = "trong";
        Labels.outOfHp = "Hết máu, xỉu rồi...";
        Labels.knockedYouOut = "đã đánh mi xỉu rồi!";
        Labels.unregisteredNewGameWarning = "Tài khoản của bạn hiện chưa đăng ký, nếu chơi mới sẽ mất nhân vật hiện tại.\n Bạn có muốn tiếp tục chơi mới không?";
        Labels.invalidPhone = "Số di động không hợp lệ. Xin nhập theo mẫu 0912345678 hoặc 84918765432";
        Labels.invalidEmail = "Email không hợp lệ. Xin nhập theo mẫu tencuaban@yahoo.com hoặc tencuaban@gmail.com";
        Labels.wrongPassword = "Bạn nhập sai mật khẩu.";
        Labels.missingAccount = "Bạn chưa nhập email hoặc số di động.";
        Labels.missingPassword = "Bạn chưa nhập mật khẩu.";
        Labels.register = "Đăng ký";
        Labels.done = "Xong";
        // Menu captions indexed by position, so the order of entries matters to any code that
        // picks them by index.
        Labels.menuItems = (new String[]{
                "Đăng ký", "Hành trang", "Kỹ năng", "Nội tại", "Nhiệm vụ", "Chat", "Thoát",
                "Cài đặt", "Bộ tộc", "Bạn bè", "Thưởng", "Tin nhắn", "Sáo Thần", "Nhận quà",
                "Nạp ngọc"
        });
        Labels.decline = "Từ chối";
        Labels.challenge = "Thách đấu";
        Labels.buy = "Mua";
        Labels.sell = "Bán";
        Labels.item = "Vật phẩm";
        Labels.notExist = "không tồn tại";
        Labels.changeFlag = "Đổi cờ";
        Labels.quest = "Nhiệm vụ";
        Labels.cancel = "Hủy";
        Labels.loggingIn = "Đang đăng nhập.";
        Labels.loadFailed = "Lấy dữ liệu thất bại vui lòng thử lại.";
        Labels.next = "Tiếp";
        Labels.previous = "Trước";
        Labels.receive = "Nhận";
        Labels.returnQuest = "Trả";
        Labels.pleaseWaitDot = "Vui lòng chờ.";
        Labels.questShort = "Nv";
        Labels.mainQuest = "Chính";
        Labels.achievement = "Thành tựu";
        Labels.repeatQuest = "Lặp";
        Labels.canReceive = "có thể nhận";
        Labels.locked = "Khóa";
        Labels.levelShort = "Lv";
        Labels.classFilters = (new String[]{
                "Tất cả", "Thợ Săn", "Cung Thủ", "Kiếm Sĩ", "Pháp Sư", "Trai", "Gái"
        });
        Labels.gem = "ngọc";
        Labels.coin = "xu";
        Labels.quantityLower = "số lượng";
        Labels.quantity = "Số lượng";
        Labels.mpCost = "MP hao tổn";
        Labels.castRange = "Phạm vi thi triển";
        Labels.damageRange = "Phạm vi sát thương";
        Labels.targetCount = "Số mục tiêu";
        Labels.cooldown = "Thời gian hồi";
        String[] skillTypes = {
                "COMMON", "ATTACK", "BUFF", "PASSIVE", "AURA", "Sub", "Sub"
        };
        Labels.retry = "Thử lại";
        Labels.lostConnection = "Mất kết nối...!";
        Labels.unequip = "Tháo";
        Labels.fashion = "Thời Trang";
        Labels.addPoints = "Cộng Điểm";
        Labels.buyCommand = "Mua";
        Labels.sellCommand = "Bán";
        Labels.use = "Sử dụng";
        Labels.wear = "Mặc";
        Labels.discard = "Vứt bỏ";
        // Map names indexed by position, so inserting or reordering entries shifts every later
        // index.
        Labels.mapNames = (new String[]{
                "Làng Sơn Thần", "Núi Sơn Thần", "Núi Sơn Thần 2", "Khu rừng hoang sơ",
                "Bãi đất trống", "Làng Thủy Thần", "Thủy Cung", "Thủy Cung 2", "Con tàu ma",
                "Rạn san hô", "Vương quốc Rồng", "Thành Mặt Trời", "Vùng đất Chăm Pa",
                "Vùng đất Chăm Pa 2", "Núi quái vật", "Nghĩa địa linh hồn", "Vịnh quái thú",
                "Vịnh quái thú 2", "Hang phù thủy", "Làng Đại Thụ", "Mộ rồng", "Tháp trời",
                "Đỉnh sấm chớp", "Chiến trường thây ma", "Vực âm phủ", "Núi lửa", "Đền Long Vương",
                "Đại sảnh", "Đấu trường"
        });
        Labels.npcNames = (new String[]{
                "Mỵ Nương", "Vua Hùng", "Sơn Tinh", "Thủy Tinh", "Ốc sên", "Xa phu", "Bụt"
        });
        Labels.choose = "Chọn";
        Labels.day = "Ngày";
        Labels.go = "Đi";
        Labels.back = "Trở về";
        Labels.cancelShort = "Hủy";
        Labels.exitConfirm = "Bạn muốn thoát khỏi trò chơi?";
        Labels.exit = "Thoát";
        Labels.ok = "Ok";
        Labels.server = "Máy chủ";
        Labels.close = "Đóng";
        Labels.price = "Giá";
        Labels.chatMessage = "Tin nhắn";
        Labels.worldChatCost = "Tin thế giới (1 ngọc)";
        Labels.clanMessage = "Tin nhắn bộ tộc";
        Labels.delete = "Xóa";
        Labels.askName = "Tên mi là?";
        Labels.accountField = "SĐT/Email";
        Labels.password = "Mật khẩu";
        Labels.retypePassword = "Nhập lại mật khẩu";
        Labels.menu = "Menu";
        Labels.select = "Chọn";
        Labels.deselect = "Bỏ chọn";
        Labels.doneShort = "Xong";
        Labels.agree = "Đồng ý";
        Labels.no = "Không";
        Labels.newGame = "Chơi Mới";
        Labels.continueGame = "Chơi Tiếp";
        Labels.haveAccount = "Có Tài Khoản";
        Labels.changeAccount = "Đổi Tài Khoản";
        // Fonts are loaded after the text table and before any screen that draws text is created.
        Font.loadFonts();
        // Default popup, so itemPopup is not null before the first showNotice or showItem call.
        itemPopup = new ItemPopup();
        // With the default screenCenterY of 240, a screen 176 pixels wide gives 176 - 240 < 0 and
        // sets showIntro, while a screen 320 wide leaves it false.
        if (GameCanvasBase.screenWidth - screenCenterY < 0) {
            showIntro = true;
        }
        if (hasPointer) {
            new ObjectList((byte) 0);
        }
        MathUtil.init();
        Preloader.load();
        // The board sprites are created only when missing, so constructing the canvas again reuses
        // the existing ones.
        if (UiSprites.board == null) {
            UiSprites.board = new Sprite(Image.load("/misc/boad.png"), 116, 87);
        }
        if (UiSprites.boardSmall == null) {
            UiSprites.boardSmall = new Sprite(Image.load("/misc/boad1.png"), 35, 35);
        }
        // Each image below is loaded once into a static field of another class, and those classes
        // read it from there.
        AnalogPad.baseImage = Image.load("/interface/btn_icon_hd/analog1.png");
        AnalogPad.knobImage = Image.load("/interface/btn_icon_hd/analog2.png");
        HudPanel.noticeIcon = new Sprite(Image.load("/interface/i_noti.png"), 8, 13);
        HudPanel.dotSprite = new Sprite(Image.load("/misc/m_dot.png"), 7, 7);
        HudPanel.versusImage = Image.load("/interface/i_vs.png");
        HudPanel.pveBar0 = new Sprite(Image.load("/interface/i_pve_bar_0.png"), 6, 15);
        HudPanel.pveBar1 = new Sprite(Image.load("/interface/i_pve_bar_1.png"), 34, 21);
        HudPanel.cornerSprite = new Sprite(Image.load("/interface/i_corner.png"), 6, 6);
        HudPanel.cornerMain = Image.load("/interface/i_corner_main.png");
        HudPanel.cornerBackground = Image.load("/interface/i_corner_bg.png");
        HudPanel.npcBoard = Image.load("/interface/iconnpc_board.png");
        HudPanel.rankIcon = new Sprite(Image.load("/interface/i_rank.png"), 14, 14);
        HudPanel.smallArrow = new Sprite(Image.load("/interface/i_smallarrow.png"), 5, 6);
        HudPanel.auraIcon = new Sprite(Image.load("/interface/i_auraicon.png"), 12, 12);
        HudPanel.resistIcon = new Sprite(Image.load("/interface/i_resist.png"), 7, 8);
        HudPanel.plusIcon = new Sprite(Image.load("/interface/i_plus.png"), 10, 10);
        HudPanel.npcIcon = new Sprite(Image.load("/interface/iconnpc.png"), 23, 18);
        HudPanel.activityPointIcon = new Sprite(Image.load("/interface/i_hoatdongpoint.png"), 19, 17);
        HudPanel.skullIcon = new Sprite(Image.load("/interface/i_skull.png"), 13, 13);
        HudPanel.bossHp1 = new Sprite(Image.load("/interface/i_hp_boss_1.png"), 10, 10);
        HudPanel.monsterHp = new Sprite(Image.load("/interface/i_hp_mon.png"), 60, 7);
        HudPanel.bossHp = new Sprite(Image.load("/interface/i_hp_boss.png"), 10, 10);
        HudPanel.itemBound = Image.load("/misc/item_bound.png");
        HudPanel.starIcon = new Sprite(Image.load("/misc/star_icon.png"), 9, 9);
        HudPanel.skillDelay2 = new Sprite(Image.load("/interface/i_delayskill2.png"), 32, 32);
        HudPanel.skillDelay3 = new Sprite(Image.load("/interface/i_delayskill3.png"), 24, 24);
        Game.itemDropSprite = new Sprite(Image.load("/misc/m_item_drop.png"), 16, 10);
        HudPanel.pkIcon = new Sprite(Image.load("/interface/i_iconpk.png"), 12, 12);
        HudPanel.questIcon = new Sprite(Image.load("/interface/i_quest.png"), 23, 18);
        Config.closeTabSprite = new Sprite(Image.load("/interface/i_close_tab.png"), 24, 24);
        ItemGridScreen.skillDotImage = Image.load("/interface/i_skill_dot.png");
        HudPanel.moneyTab = new Sprite(Image.load("/interface/i_money_tab.png"), 8, 8);
        Carriage.birdSprite = new Sprite(Image.load("/misc/m_thuxaphu_chimthan.png"), 47, 38);
        Carriage.titleSprite = new Sprite(Image.load("/misc/m_thuxaphu_tt.png"), 107, 44);
        Carriage.carriageSprite = new Sprite(Image.load("/misc/m_thuxaphu.png"), 42, 42);
        Carriage.carriageFrontSprite = new Sprite(Image.load("/misc/m_thuxaphu_truoc.png"), 42, 42);
        Carriage.windImage = Image.load("/misc/m_thuxaphu_gio.png");
        HudPanel.commandButton0 = new Sprite(Image.load("/interface/btn_cmd_0.png"), 10, 10);
        HudPanel.commandButton1 = new Sprite(Image.load("/interface/btn_cmd_1.png"), 10, 10);
        HudPanel.commandButton10 = new Sprite(Image.load("/interface/btn_cmd_1_0.png"), 10, 10);
        HudPanel.commandButton11 = new Sprite(Image.load("/interface/btn_cmd_1_1.png"), 10, 10);
        HudPanel.skillDelay = Image.load("/interface/i_delayskill.png");
        HudPanel.skillDelay4 = Image.load("/interface/i_delayskill4.png");
        HudPanel.loadingIcon = new Sprite(Image.load("/interface/i_loadimg.png"), 16, 16);
        HudPanel.hpBar0 = Image.load("/interface/i_hp_bar_0.png");
        HudPanel.hpBar1 = Image.load("/interface/i_hp_bar_1.png");
        HudPanel.hpBar2 = Image.load("/interface/i_hp_bar_2.png");
        HudPanel.textField0 = new Sprite(Image.load("/interface/tf_0.png"), 4, 8);
        HudPanel.textField1 = new Sprite(Image.load("/interface/tf_1.png"), 4, 8);
        Controls.closeSprite = new Sprite(Image.load("/interface/i_close.png"), 18, 16);
        HudPanel.forgotPasswordIcon = new Sprite(Image.load("/interface/i_fgpass.png"), 14, 14);
        spriteList.logoImage = Image.load("/interface/i_logo.png");
        Image.load("/interface/select_hand.png");

        // Loads one file per existing array slot, named by index. An array of length 3 loads
        // chatpopup0.png through chatpopup2.png, so the array length fixes how many files must
        // exist.
        for (int i = 0; i < ChatBubble.popupImages.length; i++) {
            ChatBubble.popupImages[i] = Image.load((new StringBuffer("/interface/chatpopup")).append(i)
                                                                                .append(".png")
                                                                                .toString());
        }

        spriteList.plus12Image = Image.load("/interface/i_plus12.png");

        // Same numbered pattern for the tab images: tab_0.png up to one less than the array
        // length.
        for (int i = 0; i < HudPanel.tabImages.length; i++) {
            HudPanel.tabImages[i] = Image.load(
                    (new StringBuffer("/interface/tab_")).append(i).append(".png").toString());
        }

        Minimap.pointerSprite = new Sprite(Image.load("/minimap/minimap_pointer.png"), 6, 6);
        HudPanel.selectImage = Image.load("/interface/select.png");
        HudPanel.selectRectImage = Image.load("/interface/select_rec.png");
        // With iconFolder set to btn_icon, the three paths below resolve to
        // /interface/btn_icon/btn_0.png and its btn_focus_0 and btn_cooldown_0 variants.
        String iconFolder = "btn_icon";
        ItemState.buttonImage = Image.load((new StringBuffer("/interface/")).append(iconFolder)
                                                                .append("/btn_0.png")
                                                                .toString());
        ItemState.buttonFocusImage = Image.load((new StringBuffer("/interface/")).append(iconFolder)
                                                                 .append("/btn_focus_0.png")
                                                                 .toString());
        ItemState.buttonCooldownImage = Image.load((new StringBuffer("/interface/")).append(iconFolder)
                                                                 .append("/btn_cooldown_0.png")
                                                                 .toString());
        // The chat log is reset before buildMessageTabs can hand its worldMessages list to a tab.
        World.chatLog.reset();
        TileConfig.portalSprite = new Sprite(Image.load("/misc/m_portal.png"), 26, 27);
        TileConfig.focusButtonSprite = new Sprite(Image.load("/interface/btn_icon/btn_focus_1.png"), 21, 21);
        Entity.blinkSprite = new Sprite(Image.load("/misc/m_chopmat.png"), 7, 3);
        AnimationLoader.load();
        // Camera.offset must exist before PAINT and resetClipToCamera read its x and y.
        Camera.offset = new Position();
        new Position();
        // The scene and screen objects are created here and kept in the static fields, so any
        // class can switch cameraView to them.
        ticker = new Ticker();
        worldScene = new World();
        spriteListScene = new spriteList();
        itemTooltipScene = new TileConfig();
        tileConfigA = new TileConfig();
        tileConfigB = new TileConfig();
        playScene = new PlayScene();
        battleScene2 = new BattleScreen2();
        gameState = new GameState();
        gameStateB = new GameState();
        gameStateC = new GameState();
        gameStateD = new GameState();
        minimap = new Minimap();
        screenSwitcher = new ScreenSwitcher();
        new EffectManager();
        introScreen = new IntroScreen();
        serverScreen = new ServerScreen();
        loginScreen = new LoginScreen();
        uiSprites = new UiSprites();
        itemGridWindow = new ItemGridWindow();
        shopScreen = new ShopScreen();
        new ItemManager();
        gameState = new GameState();
        // The main tab set is built in display order: inventory, the optional equipment board,
        // info, skills, passives and quest. The upgrade and split windows get their commands but
        // are not added to this set.
        ObjectList tabs = new ObjectList((byte) 0);
        (itemMenuScreen = new ItemMenuScreen(Labels.inventory, Backpack.items, (byte) 0)).refresh();
        tabs.addElement(itemMenuScreen);

        // Both branches add the info tab; only the showIntro branch adds the equipment board, with
        // its fashion command, ahead of it.
        if (showIntro) {
            BoardScreen board = new BoardScreen(Labels.equipment);
            boardScreen = board;
            board.fashionCommand = new MenuItem(Labels.fashion, 4, board);
            tabs.addElement(boardScreen);
            itemGridScreen2 = new ItemGridScreen2(Labels.infoTab);
            itemGridScreen2.prepare();
            tabs.addElement(itemGridScreen2);
        } else {
            itemGridScreen2 = new ItemGridScreen2(Labels.infoTab);
            itemGridScreen2.prepare();
            tabs.addElement(itemGridScreen2);
        }

        // The skills tab takes the skill list, icons and levels with type byte 0; the passives tab
        // takes only the passive list, null for both arrays, and type byte 1.
        itemGridScreen = new ItemGridScreen(Labels.skills, Skill.skillList, Skill.skillIcons, Skill.skillLevels, (byte) 0);
        tabs.addElement(itemGridScreen);
        itemGridScreenB = new ItemGridScreen(Labels.passives, Skill.passiveList, null, null, (byte) 1);
        tabs.addElement(itemGridScreenB);
        questTab = new QuestTab(Labels.quest);
        tabs.addElement(questTab);
        // Each MenuItem gets a label, a numeric id and the screen that owns it. Within
        // BattleScreen the ids run 2 to 7, and within SplitPanel 2 to 4.
        BattleScreen upgradeScreen = battleScreen = new BattleScreen(Labels.upgrade);
        BattleScreen.upgradeCommand = new MenuItem(Labels.upgrade, 2, upgradeScreen);
        BattleScreen.putInCommand = new MenuItem(Labels.putIn, 3, upgradeScreen);
        BattleScreen.putInCommand2 = new MenuItem(Labels.putIn, 4, upgradeScreen);
        BattleScreen.putInCommand3 = new MenuItem(Labels.putIn, 5, upgradeScreen);
        BattleScreen.takeOutCommand = new MenuItem(Labels.takeOut, 6, upgradeScreen);
        new MenuItem(Labels.upgrade, 7, upgradeScreen);
        SplitPanel split = splitPanel = new SplitPanel(Labels.split, Backpack.items);
        SplitPanel.putInCommand = new MenuItem(Labels.putIn, 2, split);
        SplitPanel.splitCommand = new MenuItem(Labels.split, 3, split);
        SplitPanel.nextCommand = new MenuItem(Labels.next, 4, split);
        // setTabs is called once the list is complete, so the tab set is installed in full.
        gameState.setTabs(tabs);
        (clanChestMenu = new ItemMenuScreen(Labels.clanChest, Backpack.clanChestItems, (byte) 1)).refresh();
        (storageMenu = new ItemMenuScreen(Labels.storage, Backpack.storageItems, (byte) 4)).refresh();
        // VersionStore is opened and loaded here and read by the getVersion calls below, so those
        // calls must stay after this point.
        new VersionStore();
        VersionStore.open();
        VersionStore.load();

        // A missing record leaves serverIndex at its default 0; a read error is printed and
        // ignored so startup continues.
        try {
            byte[] data;

            if ((data = GameMidlet.loadRMS("MAIN_IndexServer")) != null) {
                serverIndex = data[0];
            }
        } catch (Exception e) {
            Exception error = e;
            e.printStackTrace();
        }

        byte[] data;

        // The stored bytes are decoded as UTF-8; if that encoding is unavailable, Captcha.key
        // keeps its previous value.
        if ((data = GameMidlet.loadRMS("key_captcha")) != null) {
            try {
                Captcha.key = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                UnsupportedEncodingException error = e;
                e.printStackTrace();
            }
        }

        spriteListScene.prepare();
        // The cached data versions are copied into MessageSender fields; the skill versions come
        // as a group through getVersions.
        MessageSender.itemVersion = VersionStore.getVersion("verdataItem");
        MessageSender.potionVersion = VersionStore.getVersion("verdataPotion");
        MessageSender.attributeNameVersion = VersionStore.getVersion("verdataNameAttribute");
        MessageSender.skillVersions = VersionStore.getVersions("verdataSkill");
        MessageSender.monsterVersion = VersionStore.getVersion("verdataMon");
        MessageSender.questItemVersion = VersionStore.getVersion("verdataQuestItem");
        MessageSender.charPartVersion = VersionStore.getVersion("vercharPart");
        MessageSender.mapTableVersion = VersionStore.getVersion("vertablemap");
        MessageSender.questObjectVersion = VersionStore.getVersion("verdataObjQuest");
        MessageSender.effectVersion = VersionStore.getVersion("verdataEff");
        MessageSender.defaultSkillVersion = VersionStore.getVersion("verdataSkill_default");
        MessageSender.passiveSkillVersion = VersionStore.getVersion("verdataSkill_passive");
        MessageSender.charImageVersion = VersionStore.getVersion("verdatacharImage");
        MessageSender.miscVersion = VersionStore.getVersion("verdatamisc");
        // Last steps: profile setup, then the screen switcher opens with a null camera, then the
        // saved settings are applied over the screens built above.
        Profile.init();
        screenSwitcher.open((Camera) null);
        Settings.apply();
    }

    /**
     * Rebuilds the tab set of gameStateC from the player's clan: info, members, messages and
     * history. Without a player, nothing is built and gameStateC keeps its previous tabs. Each
     * call creates new tab objects and replaces the static references to them.
     */
    public static void buildClanTabs() {
        ObjectList tabs = new ObjectList((byte) 0);

        if (World.player != null) {
            ClanInfoTab infoTab = clanInfoTab = new ClanInfoTab(World.player.clan);
            ClanInfoTab.donateCommand = new MenuItem(Labels.donate, 2, infoTab);
            ClanInfoTab.coinCommand = new MenuItem(Labels.coin, 3, infoTab);
            // The gem command label is built as "1 " followed by the gem word.
            ClanInfoTab.gemCommand = new MenuItem((new StringBuffer("1 ")).append(Labels.gem).toString(), 4, infoTab);
            ClanInfoTab.sloganCommand = new MenuItem(Labels.slogan, 5, infoTab);
            tabs.addElement(clanInfoTab);
            ClanMemberTab memberTab = clanMemberTab = new ClanMemberTab(Labels.members, World.player.clan.members);
            new MenuItem(Labels.transfer, 2, memberTab);
            // The member commands use ids 2 to 7 plus 10 and 11, all attached to the member tab.
            ClanMemberTab.promoteCommand = new MenuItem(Labels.promote, 3, memberTab);
            ClanMemberTab.deputyCommand = new MenuItem(Labels.clanDeputy, 4, memberTab);
            ClanMemberTab.elderCommand = new MenuItem(Labels.clanElder, 5, memberTab);
            ClanMemberTab.demoteCommand = new MenuItem(Labels.demote, 6, memberTab);
            ClanMemberTab.kickCommand = new MenuItem(Labels.kick, 7, memberTab);
            ClanMemberTab.infoCommand = new MenuItem(Labels.info, 10, memberTab);
            ClanMemberTab.messageCommand = new MenuItem(Labels.message, 11, memberTab);
            tabs.addElement(clanMemberTab);
            clanMessageTab = new ClanMessageTab(Labels.messages, World.player.clan.messages);
            tabs.addElement(clanMessageTab);
            ClanHistoryTab historyTab = new ClanHistoryTab(Labels.history, World.player.clan.history);
            clanHistoryTab = historyTab;
            // The history tab is also held through its OptionListTab type, and the decline and
            // info commands are assigned through that reference.
            OptionListTab optionTab = historyTab;
            historyTab.acceptCommand = new MenuItem(Labels.agree, 2, optionTab);
            optionTab.declineCommand = new MenuItem(Labels.no, 3, optionTab);
            optionTab.infoCommand = new MenuItem(Labels.info, 4, optionTab);
            new MenuItem(Labels.info, 5, optionTab);
            tabs.addElement(clanHistoryTab);
            gameStateC.setTabs(tabs);
        }
    }

    /**
     * Rebuilds the tab set of gameStateD with private, world-chat and system message tabs. Without
     * a player, nothing changes.
     */
    public static void buildMessageTabs() {
        ObjectList tabs = new ObjectList((byte) 0);

        if (World.player != null) {
            PrivateMessageTab privateTab = privateMessageTab = new PrivateMessageTab(Labels.message, Backpack.privateMessages);
            PrivateMessageTab.infoCommand = new MenuItem(Labels.info, 2, privateTab);
            PrivateMessageTab.messageCommand = new MenuItem(Labels.message, 3, privateTab);
            tabs.addElement(privateMessageTab);
            WorldChatTab chatTab = new WorldChatTab(Labels.worldChat, World.chatLog.worldMessages);
            worldChatTab = chatTab;
            // The world chat tab is also held as a MessageListTab, and its message command is
            // assigned through that reference.
            MessageListTab listTab = chatTab;
            chatTab.infoCommand = new MenuItem(Labels.info, 2, listTab);
            listTab.messageCommand = new MenuItem(Labels.message, 3, listTab);
            tabs.addElement(worldChatTab);
            SystemMessageTab systemTab = new SystemMessageTab(Labels.system, Backpack.systemMessages);
            systemMessageTab = systemTab;
            systemTab.receiveCommand = new MenuItem(Labels.receive, 2, systemTab);
            tabs.addElement(systemMessageTab);
            gameStateD.setTabs(tabs);
        }
    }

    /**
     * Adds or replaces the shop tab in the main tab set. For example, a level 12 player with
     * sellingCount 0 and two shop items gets the tab, while a level 9 player gets nothing.
     */
    public static void addShopTab() {
        // Nothing is added without a player. The tab is added only
        // from level 10 on, and only with items on sale or in the shop.
        if (World.player != null && World.player.level >= 10 && (Backpack.sellingCount > 0
                                      || World.player != null && World.player.shopItems.size() > 0)) {
            // tabs is the same list object as gameState.tabs, so the removals below and the
            // addElement afterwards act on the list that setTabs receives.
            ObjectList tabs = gameState.tabs;

            for (int i = 0; i < gameState.tabs.size(); i++) {
                Config tab;

                // tab type 7 is the shop tab; drop any old one before re-adding it
                if ((tab = (Config) gameState.tabs.elementAt(i)) != null && tab.tabType == 7) {
                    gameState.tabs.removeElement(tab);
                }
            }

            // Stays -1 only when there is no player; the outer condition already requires one.
            int ownerId = -1;

            if (World.player != null) {
                ownerId = World.player.id;
            }

            (actionSets = new ActionSets(Labels.shop, ownerId)).refresh();
            tabs.addElement(actionSets);
            gameState.setTabs(tabs);
        }
    }

    /**
     * Draws one frame in layers. First the camera view, then the sub-dialog, then one of dialog,
     * panel layer or modal layer, then the cutscene actor in camera space, then the screen fill
     * and overlay text in screen space. Any exception ends the frame silently, leaving whatever
     * was already drawn.
     */
    public final void PAINT(final Graphics graphics) {
        try {
            // The wrapper must point at this frame's Graphics before any draw call.
            painter.graphics = graphics;
            cameraView.paint(painter);
            if (subDialog != null) {
                subDialog.paint(painter);
            }
            if (dialog != null) {
                dialog.paint(painter);
            } else if (panelLayer.showing) {
                panelLayer.paint(painter);
            } else if (ModalLayer.active) {
                ModalLayer.getInstance().paint(painter);
            }
            Graphics2 canvas = painter;
            Cutscene scene = cutscene;
            // canvas and painter are the same object; this shift moves drawing into world
            // coordinates for the cutscene actor.
            canvas.translate(-Camera.offset.x, -Camera.offset.y);

            // The actor is drawn back layer, body, pet when it has an image, then front layer, so
            // the front layer covers the pet.
            if (scene.active && scene.visible) {
                scene.actor.paintBack(canvas);
                scene.actor.paint(canvas);
                if (scene.actor.pet != null && scene.actor.pet.image != null) {
                    scene.actor.pet.paint(canvas);
                }
                scene.actor.paintFront(canvas);
            }
            // Both calls act on the same painter; they undo the camera shift so the fill and
            // overlay text below use screen coordinates.
            resetClip(canvas);
            resetClip(painter);

            if (shakeTimer > 0) {
                painter.setColor(-15463396);
                painter.fillRect(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
            }
            int i = 0;

            // overlay lines are drawn right-aligned from the bottom edge upwards, with a shadow
            while (i < overlayLines.size()) {
                String line = (String) overlayLines.elementAt(i);
                Font.shadow.drawString(painter, line, GameCanvasBase.screenWidth,
                        GameCanvasBase.screenHeight - fontHeight - i * fontHeight, 1);
                Font.normal.drawString(painter, line, GameCanvasBase.screenWidth - 1,
                        GameCanvasBase.screenHeight - fontHeight - i * fontHeight - 1, 1);
                i++;
            }
        } catch (Exception e) { }
    }

    /**
     * Advances one frame. It updates counters and the connection state, processes the ticker and
     * queued server messages, gives update and input to one screen by priority, then runs effects,
     * the countdown and one-frame input resets, and finally the cutscene and scheduler.
     */
    public final void updateFrame() {
        // Pre-increment then wrap: 9999 becomes 10000, which is reset to 0, so the counter stays
        // within 0 to 9999.
        if (++frameCounter > 9999) {
            frameCounter = 0;
        }
        // The clock is sampled on frames 0, 5, 10 and so on, not on every frame.
        if (frameCounter % 5 == 0) {
            lastFrameMillis = System.currentTimeMillis();
        }
        // At screen height 320 the step is 32, so a value of 100 falls to 68, 36, 4 and then below
        // zero, after which PAINT stops the fill.
        if (shakeTimer > 0) {
            shakeTimer -= GameCanvasBase.screenHeight / 10;
        }
        // Detects the edge from disconnected to connected: onConnected runs on the first connected
        // frame, and the flag is set again whenever the session drops.
        if ((Session.getInstance().isConnected())) {
            if (awaitingConnect) {
                MessageSender.getInstance().onConnected();
                awaitingConnect = false;
            }
        } else {
            awaitingConnect = true;
        }

        // Queued server messages are handled before the screen update, so a dialog opened by a
        // handler gets its first update in this same frame.
        ticker.update();
        MessageHandler.getInstance().processQueue();

        // Exactly one branch runs, in priority order: dialog, panel layer, sub-dialog, modal
        // layer, then camera view. The panel layer reads input before updating, while the modal
        // layer and camera view update first.
        if (dialog != null) {
            dialog.update();
        } else {
            if (panelLayer.showing) {
                panelLayer.updateInput();
                panelLayer.update();
            } else {
                if (subDialog != null) {
                    subDialog.update();
                } else if (ModalLayer.active) {
                    ModalLayer.getInstance().update();
                    ModalLayer.getInstance().updateInput();
                } else {
                    cameraView.update();
                    cameraView.updateInput();
                }
            }
        }

        // Runs every frame, even while a dialog or layer has taken over updates.
        cameraView.updateEffects();

        // A countdown of 1 drops to 0 here and sets countdownDone; a value of 0 or below is left
        // untouched.
        if (World.countdown > 0 && --World.countdown == 0) {
            World.countdownDone = true;
        }

        // One-frame flags are cleared after all screens have had this frame to read them, so a
        // release is seen for a single update.
        for (int i = 0; i < touchTapped.length; i++) {
            touchTapped[i] = false;
        }

        for (int i = 0; i < touchReleased.length; i++) {
            touchReleased[i] = false;
        }

        cutscene.update();
        Scheduler.tick();
    }

    public static void setPanelLayer(final PanelLayer layer) {
        panelLayer = layer;
    }

    /**
     * Moves back by the current translation to return the origin to 0,0, then clips to the full
     * screen.
     */
    public static void resetClip(final Graphics2 canvas) {
        canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
        canvas.translate(0, 0);
        canvas.setClip(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
    }

    /**
     * Same reset as resetClip, followed by the camera shift so later drawing uses world
     * coordinates.
     */
    public static void resetClipToCamera(final Graphics2 canvas) {
        canvas.translate(-canvas.getTranslateX(), -canvas.getTranslateY());
        canvas.translate(0, 0);
        canvas.setClip(0, 0, GameCanvasBase.screenWidth, GameCanvasBase.screenHeight);
        canvas.translate(-Camera.offset.x, -Camera.offset.y);
    }

    // Maps device key codes to slots in keyHeld / keyHeldLong
    public final void leyPressed(final int keyCode) {
        // The key first goes to the topmost of dialog, sub-dialog, modal layer or camera view; the
        // panel layer is not part of this chain.
        if (dialog != null) {
            dialog.keyPressed(keyCode);
        } else if (subDialog != null) {
            subDialog.keyPressed(keyCode);
        } else if ((ModalLayer.active)) {
            ModalLayer.getInstance().keyPressed(keyCode);
        } else {
            cameraView.keyPressed(keyCode);
        }
        // The key is then recorded in its slot. Key codes 10 and -5 share slot 5, and the digit
        // '7' (code 55) lands in slot 27.
        switch (keyCode) {
            case -26:
                keyHeld[19] = true;
                keyHeldLong[19] = true;
                return;

            case -7:
                keyHeld[13] = true;
                keyHeldLong[13] = true;
                return;

            case -6:
                keyHeld[12] = true;
                keyHeldLong[12] = true;
                return;

            case 10:
            case -5:
                keyHeld[5] = true;
                keyHeldLong[5] = true;
                return;

            case -4:
                keyHeld[6] = true;
                keyHeldLong[6] = true;
                return;

            case -3:
                keyHeld[4] = true;
                keyHeldLong[4] = true;
                return;

            case -2:
                keyHeld[8] = true;
                keyHeldLong[8] = true;
                return;

            case -1:
                keyHeld[2] = true;
                keyHeldLong[2] = true;
                return;

            case 8:
                keyHeld[16] = true;
                keyHeldLong[16] = true;
                return;

            case 32:
                keyHeld[21] = true;
                keyHeldLong[21] = true;
                break;

            case 35:
                keyHeld[11] = true;
                keyHeldLong[11] = true;
                return;

            case 42:
                keyHeld[10] = true;
                keyHeldLong[10] = true;
                return;

            case 45:
                keyHeld[31] = true;
                keyHeldLong[31] = true;
                return;

            // Digit codes 48 to 57 map to slots 20 to 29 by subtracting 28, which is why the
            // direction and fire checks also test slots 22, 24, 25, 26 and 28.
            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                keyHeld[keyCode - 28] = true;
                keyHeldLong[keyCode - 28] = true;
                return;

            case 97:
                keyHeld[18] = true;
                keyHeldLong[18] = true;
                return;

            case 100:
                keyHeld[17] = true;
                keyHeldLong[17] = true;
                return;

            case 113:
                keyHeld[30] = true;
                keyHeldLong[30] = true;
                return;

            case 115:
                keyHeld[14] = true;
                keyHeldLong[14] = true;
                return;

            case 119:
                keyHeld[15] = true;
                keyHeldLong[15] = true;
                return;

            default:
                break;
        }
    }

    /**
     * Clears the slots that leyPressed sets for the same key codes; unlike a press, a release is
     * not forwarded to any screen.
     */
    public final void leyReleased(final int keyCode) {
        switch (keyCode) {
            case -26:
                keyHeld[19] = false;
                keyHeldLong[19] = false;
                return;

            case -7:
                keyHeld[13] = false;
                keyHeldLong[13] = false;
                return;

            case -6:
                keyHeld[12] = false;
                keyHeldLong[12] = false;
                return;

            case 10:
            case -5:
                keyHeld[5] = false;
                keyHeldLong[5] = false;
                return;

            case -4:
                keyHeld[6] = false;
                keyHeldLong[6] = false;
                return;

            case -3:
                keyHeld[4] = false;
                keyHeldLong[4] = false;
                return;

            case -2:
                keyHeld[8] = false;
                keyHeldLong[8] = false;
                return;

            case -1:
                keyHeld[2] = false;
                keyHeldLong[2] = false;
                return;

            case 8:
                keyHeld[16] = false;
                keyHeldLong[16] = false;
                return;

            case 32:
                keyHeld[21] = false;
                keyHeldLong[21] = false;
                break;

            case 35:
                keyHeld[11] = false;
                keyHeldLong[11] = false;
                return;

            case 42:
                keyHeld[10] = false;
                keyHeldLong[10] = false;
                return;

            case 48: // '0'
            case 49: // '1'
            case 50: // '2'
            case 51: // '3'
            case 52: // '4'
            case 53: // '5'
            case 54: // '6'
            case 55: // '7'
            case 56: // '8'
            case 57: // '9'
                keyHeld[keyCode - 28] = false;
                keyHeldLong[keyCode - 28] = false;
                return;

            case 97:
                keyHeld[18] = false;
                keyHeldLong[18] = false;
                return;

            case 100:
                keyHeld[17] = false;
                keyHeldLong[17] = false;
                return;

            case 113:
                keyHeld[30] = false;
                keyHeldLong[30] = false;
                return;

            case 115:
                keyHeld[14] = false;
                keyHeldLong[14] = false;
                return;

            case 119:
                keyHeld[15] = false;
                keyHeldLong[15] = false;
                return;

            default:
                break;
        }
    }

    /**
     * A negative pointer index is ignored; touchReleased is left alone because updateFrame clears
     * it.
     */
    public static void clearTouch(final int pointer) {
        if (pointer >= 0) {
            touchDown[pointer] = false;
            touchPressed[pointer] = false;
            touchDragged[pointer] = false;
            touchTapped[pointer] = false;
        }
    }

    /**
     * Clears press state for all pointers and the keyHeldLong flags, but leaves keyHeld untouched.
     */
    public static void clearTouchState() {
        for (int i = 0; i < touchDown.length; i++) {
            touchDown[i] = false;
            touchPressed[i] = false;
        }

        for (int i = 0; i < keyHeldLong.length; i++) {
            keyHeldLong[i] = false;
        }
    }

    /**
     * Clears press state for all pointers and a single keyHeldLong slot; key must be between 0 and
     * 54.
     */
    public static void releaseKey(final int key) {
        for (int i = 0; i < touchDown.length; i++) {
            touchDown[i] = false;
            touchPressed[i] = false;
        }
        keyHeldLong[key] = false;
    }

    /**
     * Clears press state for all pointers and every keyHeld slot, leaving keyHeldLong untouched.
     */
    public static void clearHeldKeys() {
        for (int i = 0; i < touchDown.length; i++) {
            touchDown[i] = false;
            touchPressed[i] = false;
        }

        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
    }

    /**
     * Clears press state for all pointers and a single keyHeld slot; key must be between 0 and 54.
     */
    public static void clearHeldKey(final int key) {
        for (int i = 0; i < touchDown.length; i++) {
            touchDown[i] = false;
            touchPressed[i] = false;
        }
        keyHeld[key] = false;
    }

    /**
     * Resets all key flags and all touch flags, including the one-frame release and tap flags, so
     * no input carries into the next frame.
     */
    public static void resetInput() {
        clearHeldKeys();
        clearTouchState();

        for (int i = 0; i < touchDown.length; i++) {
            touchDown[i] = false;
            touchPressed[i] = false;
        }

        for (int i = 0; i < keyReleasedFlags.length; i++) {
            keyReleasedFlags[i] = false;
        }

        for (int i = 0; i < touchDown.length; i++) {
            touchPressed[i] = false;
            touchReleased[i] = false;
            touchDragged[i] = false;
            touchTapped[i] = false;
        }
    }

    /**
     * Does nothing while connected. Otherwise it installs MessageHandler as the session handler,
     * clamps serverIndex, and connects to the host in column 1 of that row and the port at the
     * same index.
     */
    public static void connect() {
        if (!(Session.getInstance().isConnected())) {
            Session.setHandler(MessageHandler.getInstance());

            // A saved index past the end of the list is pulled back to the last row; with one row,
            // a stored 3 becomes 0.
            if (serverIndex > serverList.length - 1) {
                serverIndex = (byte) (serverList.length - 1);
            }
            String serverHost = serverList[serverIndex][1];
            int serverPort = serverPorts[serverIndex];
            Session.getInstance().connect(serverHost, serverPort);
            // Cleared on each connect attempt so showDisconnectDialog does not show a message from
            // an earlier session.
            disconnectMessage = "";
        }
    }

    /**
     * Seconds since the epoch, truncated from the millisecond clock and cast to int.
     */
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Only counts while the pointer is pressed or marked down; the rectangle test itself is
     * inclusive on all edges.
     */
    public static boolean isPointerIn(final int x, final int y, final int width, final int height, final int pointer) {
        if (touchPressed[pointer] || touchDown[pointer]) {
            return isPointInRect(x, y, width, height, pointer);
        }
        return false;
    }

    /**
     * Uses the release flag of pointer 0, so a release after a drag of 15 pixels or more never
     * counts as a tap.
     */
    public static boolean isTapIn(final int x, final int y, final int width, final int height) {
        if (touchReleased[0]) {
            return isPointInRect(x, y, width, height, 0);
        }
        return false;
    }

    /**
     * Edges are inclusive: with x 10 and width 20, touch x values 10 to 30 pass, so 21 columns
     * match.
     */
    public static boolean isPointInRect(final int x, final int y, final int width, final int height, final int pointer) {
        if (touchX[pointer] >= x) {
            if ((touchX[pointer] <= x + width && touchY[pointer] >= y)) {
                if (touchY[pointer] <= y + height) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isClearPressed() {
        return keyHeld[16];
    }

    /**
     * True for the slot-5 select keys (codes 10 and -5) or for the digit '5' in slot 25.
     */
    public static boolean isFirePressed() {
        if (!keyHeld[5]) {
            if (!keyHeld[25]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each direction accepts a navigation slot or a digit slot: 0 checks 6 or '6', 1 checks 2 or
     * '2', 2 checks 4 or '4', and 3 checks 8 or '8'. Any other value returns false.
     */
    public static boolean isDirectionPressed(final int direction) {
        switch (direction) {
            case 0:
                if (!keyHeld[6]) {
                    if (!keyHeld[26]) {
                        break;
                    }
                }
                return true;

            case 2:
                if (!keyHeld[4]) {
                    if (!keyHeld[24]) {
                        break;
                    }
                }
                return true;

            case 3:
                if (!keyHeld[8]) {
                    if (!keyHeld[28]) {
                        break;
                    }
                }
                return true;

            case 1:
                if (!keyHeld[2]) {
                    if (!keyHeld[22]) {
                        break;
                    }
                }
                return true;
        }

        return false;
    }

    public static void releaseClear() {
        keyHeld[16] = false;
    }

    /**
     * Clears both fire slots so the press is handled once until the key is pressed again.
     */
    public static void releaseFire() {
        keyHeld[5] = false;
        keyHeld[25] = false;
    }

    /**
     * Clears the same pair of slots that isDirectionPressed tests for that direction.
     */
    public static void releaseDirection(final int direction) {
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
        }
    }

    /**
     * Same result as keyHeld[key] || keyHeldLong[key], except that a key outside 0 to 54 returns
     * false instead of throwing.
     */
    public static boolean isKeyDown(final int key) {
        for (int i = 0; i < keyHeld.length; i++) {
            if ((i == key)) {
                if (keyHeld[i] || keyHeldLong[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setDialog(final BaseScreen screen) {
        dialog = screen;
    }

    /**
     * The tooltip queue is kept short: with two entries the last is replaced, with one entry the
     * new tooltip is added, so the queue ends at two.
     */
    public static void showEntityTooltip(final Entity entity) {
        ItemTooltip tooltip;
        (tooltip = new ItemTooltip()).setEntity(entity);

        if (ItemTooltip.queue.size() > 1) {
            ItemTooltip.queue.removeElementAt(ItemTooltip.queue.size() - 1);
        }
        ItemTooltip.queue.addElement(tooltip);
    }

    /**
     * The new popup becomes itemPopup and is appended to its noticeList; earlier notices stay in
     * that list.
     */
    public static void showNotice(final short id, final byte type, final String text) {
        ItemPopup popup;
        (popup = new ItemPopup()).setupNotice(id, type, text);
        itemPopup = popup;
        popup.noticeList.addElement(popup);
    }

    public static void showTimedDialog(final String text, final int value, final MenuItem command) {
        MenuScreen screen;
        (screen = new MenuScreen()).setupWithCommand(text, value, command, false);
        dialog = screen;
    }

    /**
     * Replaces dialog outright. persistent makes closeDialogs keep the dialog, and closable is
     * passed through to MenuScreen setup.
     */
    public static void showDialog(final String text, final ObjectList commands, final boolean closable, final boolean persistent) {
        MenuScreen screen = new MenuScreen();
        BaseScreen base = screen;
        screen.setupWithCommands(text, commands, closable);
        base.persistent = persistent;
        dialog = base;
    }

    /**
     * Always closable and persistent, with the extra detail text stored on the screen.
     */
    public static void showDetailDialog(final String text, final String detail, final ObjectList commands) {
        MenuScreen screen;
        (screen = new MenuScreen()).setupWithCommands(text, commands, true);
        screen.detailText = detail;
        ((BaseScreen) screen).persistent = true;
        dialog = screen;
    }

    /**
     * Plain message with no commands, closable and not persistent.
     */
    public static void showMessage(final String text) {
        showDialog(text, new ObjectList((byte) 0), true, false);
    }

    public static void showInfo(final String text) {
        MenuScreen screen;
        (screen = new MenuScreen()).setupMessage(text, false);
        dialog = screen;
    }

    public static void showItemDialog(final String text, final GameItem item, final int value, final byte type) {
        MenuScreen screen;
        (screen = new MenuScreen()).setupItem(text, item, value, type);
        dialog = screen;
    }

    /**
     * Same pattern as showNotice but appended to itemList, so item popups and notices go into
     * separate lists.
     */
    public static void showItemPopup(final String text, final GameItem item, final int value, final byte type) {
        ItemPopup popup;
        (popup = new ItemPopup()).setupItem(text, item, value, type);
        itemPopup = popup;
        popup.itemList.addElement(popup);
    }

    public static void showItemCommandPopup(final String text, final GameItem item, final short value,
                         final ObjectList commands) {
        ItemPopup popup;
        (popup = new ItemPopup()).setupItemCommands(text, item, value, commands);
        itemPopup = popup;
        popup.itemList.addElement(popup);
    }

    public static void showListPopup(final String text, final ObjectList entries, final ObjectList commands) {
        ItemPopup popup;
        (popup = new ItemPopup()).setupList(text, entries, commands);
        itemPopup = popup;
        popup.itemList.addElement(popup);
    }

    public static void showListDialog(final String text, final ObjectList commands) {
        MenuScreen screen;
        (screen = new MenuScreen()).setupList(text, commands);
        dialog = screen;
    }

    /**
     * These factory methods only configure and return a Profile; nothing here shows it or assigns
     * it to dialog.
     */
    public static Profile createInput(final String title, final MenuItem command, final boolean numeric, final String text,
                            final int maxLength) {
        Profile profile;
        (profile = new Profile()).setupInput(title, command, numeric, text, maxLength);
        return profile;
    }

    public static Profile createOptionInput(final MenuOption[] options, final String title, final MenuItem command,
                            final String text) {
        Profile profile;
        (profile = new Profile()).setupOptions(options, title, command, text);
        return profile;
    }

    public static Profile createListInput(final String[] names, final short[] ids, final byte[] types, final String title,
                            final short value, final String text) {
        Profile profile;
        (profile = new Profile()).setupList(names, ids, types, title, value, text);
        return profile;
    }

    /**
     * Does nothing while Controls.locked is set. Otherwise a non-persistent dialog is dropped and
     * the sub-dialog is always dropped.
     */
    public static void closeDialogs() {
        if (!(Controls.locked)) {
            if (dialog != null) {
                if (!((BaseScreen) dialog).persistent) {
                    dialog = null;
                }
            }
            subDialog = null;
        }
    }

    /**
     * True only when the panel layer is hidden and both dialog and subDialog are null; the modal
     * layer is not checked.
     */
    public static boolean isIdle() {
        if (!panelLayer.showing) {
            if (dialog == null) {
                if (subDialog == null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the release flag so a release after dragging is not treated as a tap unless a later
     * press resets it.
     */
    public final void onPointerDragged(final int x, final int y) {
        touchReleased[0] = false;

        touchX[0] = x;
        touchY[0] = y;

        // a move of 15 pixels or more from the press point counts as a drag
        if (!touchDragged[0]) {
            if (MathUtil.abs(touchX[0] - touchStartX[0]) >= 15
                || MathUtil.abs(touchY[0] - touchStartY[0]) >= 15) {
                touchDragged[0] = true;
            }
        }

        // The index is pre-incremented, so it runs 1, 2, 3, 0, 1, and the first drag after startup
        // writes slot 1.
        if (++touchEventIndex > 3) {
            touchEventIndex = 0;
        }
        touchEvents[touchEventIndex] = new TouchEvent((byte) 0);
    }

    /**
     * Starts a fresh gesture: the press position becomes the drag origin and the last and current
     * positions, and the down, drag and release flags are cleared.
     */
    public final void onPointerPressed(final int x, final int y) {
        touchPressed[0] = true;
        touchDown[0] = false;
        touchDragged[0] = false;
        touchReleased[0] = false;
        touchStartX[0] = x;
        touchStartY[0] = y;
        lastTouchX[0] = x;
        lastTouchY[0] = y;
        touchX[0] = x;
        touchY[0] = y;
    }

    /**
     * touchReleased is set only if the gesture never crossed the drag threshold. touchDragged is
     * then reset, so the drag state is gone after this call.
     */
    public final void onPointerReleased(final int x, final int y) {
        if (!touchDragged[0]) {
            touchReleased[0] = true;
        }
        touchPressed[0] = false;
        touchDown[0] = true;
        touchDragged[0] = false;
        touchTapped[0] = true;
        touchX[0] = x;
        touchY[0] = y;
    }

    /**
     * Shows a non-closable, non-persistent dialog with retry and exit commands, or exit alone.
     */
    public static void showDisconnectDialog() {
        String text = Labels.lostConnection;

        // A stored message is used only when it is longer than 10 characters, and it is cleared
        // once used; a shorter one falls back to Labels.lostConnection.
        if ((disconnectMessage != null && disconnectMessage.length() > 10)) {
            text = disconnectMessage;
            disconnectMessage = "";
        }
        ObjectList commands = new ObjectList((byte) 0);
        // The retry command is left out while the camera view is spriteListScene.
        if (cameraView != spriteListScene) {
            commands.addElement(worldScene.retryCommand);
        }
        commands.addElement(new MenuItem(Labels.exit, 0));
        showDialog(text, commands, false, false);
    }

    public static boolean isKeypadMode() {
        return MenuOption.keyMode;
    }

    /**
     * Returns false only when the device has a pointer and keypad mode is off; without a pointer,
     * keys are always usable.
     */
    public static boolean canUseKeys() {
        if ((hasPointer)) {
            if (!MenuOption.keyMode) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTestMode() {
        return false;
    }

    /**
     * True when the camera view is one of the four GameState tab sets: the main, B, clan or
     * message set.
     */
    public static boolean isOnMainTabs() {
        if (cameraView != gameState) {
            if (cameraView != gameStateB) {
                if (cameraView != gameStateC) {
                    if (cameraView != gameStateD) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static int getTopOffset() {
        return 0;
    }

    /**
     * Sets the static defaults, including fresh arrays of 2 pointer slots and 55 key slots, both
     * panel layers, the notifier, cutscene, tutorial and overlay list, so the constructor and
     * frame methods find them non-null.
     */
    public static void cinitclone() {
        serverName = "";
        inputBufferText = "";
        promptText = "";
        hintText = "";
        clanText = "";
        questText = "";
        fontHeight = 12;
        shakeTimer = 0;
        rowHeight = 21;
        screenCenterY = 240;
        screenWidthHalf = 160;
        showIntro = false;
        menuIndex = 0;
        pendingText = "";
        statusText = "";
        serverIndex = 0;
        serverList = (new String[][]{
                {"STPT", "server.example"}
        });
        serverPorts = (new int[]{19187, 19187});
        touchX = new int[2];
        touchY = new int[2];
        touchStartX = new int[2];
        touchStartY = new int[2];
        lastTouchX = new int[2];
        lastTouchY = new int[2];
        touchEvents = new TouchEvent[4];
        lastFrameMillis = 0L;
        frameStartMillis = 0L;
        // 55 slots cover every index set by the key callbacks, the highest being 31.
        keyHeldLong = new boolean[55];
        keyReleasedFlags = new boolean[55];
        keyHeld = new boolean[55];
        touchPressed = new boolean[2];
        touchDown = new boolean[2];
        touchReleased = new boolean[2];
        touchDragged = new boolean[2];
        touchTapped = new boolean[2];
        // The panel layers are created here, ahead of the constructor, because updateFrame and
        // PAINT read panelLayer.showing without a null check.
        panelLayer = new PanelLayer();
        panelLayerB = new PanelLayer();
        notifier = new Notifier();
        new Labels();
        cutscene = new Cutscene();
        tutorial = new Tutorial();
        disconnectMessage = "";
        overlayLines = new ObjectList();
        suspended = false;
        touchEventIndex = 0;
    }

    /**
     * Drops every static reference and array and zeroes the counters. After this, cinitclone must
     * run again before any input or frame method is used, or they will fail on the null arrays.
     */
    public static void clears() {
        serverName = null;
        inputBufferText = null;
        promptText = null;
        hintText = null;
        clanText = null;
        questText = null;
        fontHeight = 0;
        shakeTimer = 0;
        rowHeight = 0;
        screenCenterY = 0;
        screenWidthHalf = 0;
        hasPointer = false;
        showIntro = false;
        menuIndex = 0;
        pendingText = null;
        statusText = null;
        serverIndex = 0;
        serverList = null;
        serverPorts = null;
        touchX = null;
        touchY = null;
        touchStartX = null;
        touchStartY = null;
        lastTouchX = null;
        lastTouchY = null;
        touchEvents = null;
        frameCounter = 0;
        lastFrameMillis = 0L;
        frameStartMillis = 0L;
        keyHeldLong = null;
        keyReleasedFlags = null;
        keyHeld = null;
        touchPressed = null;
        touchDown = null;
        touchReleased = null;
        touchDragged = null;
        touchTapped = null;
        instance = null;
        cameraView = null;
        worldScene = null;
        spriteListScene = null;
        playScene = null;
        battleScene2 = null;
        screenSwitcher = null;
        itemTooltipScene = null;
        tileConfigB = null;
        tileConfigA = null;
        introScreen = null;
        serverScreen = null;
        loginScreen = null;
        uiSprites = null;
        gameState = null;
        gameStateB = null;
        gameStateC = null;
        gameStateD = null;
        itemMenuScreen = null;
        clanChestMenu = null;
        storageMenu = null;
        itemGridScreen2 = null;
        boardScreen = null;
        itemGridScreen = null;
        itemGridScreenB = null;
        questTab = null;
        actionSets = null;
        clanInfoTab = null;
        clanMemberTab = null;
        clanMessageTab = null;
        clanHistoryTab = null;
        worldChatTab = null;
        clanMessageTabB = null;
        privateMessageTab = null;
        systemMessageTab = null;
        battleScreen = null;
        splitPanel = null;
        itemGridWindow = null;
        shopScreen = null;
        minimap = null;
        panelLayer = null;
        panelLayerB = null;
        notifier = null;
        dialog = null;
        subDialog = null;
        ticker = null;
        cutscene = null;
        tutorial = null;
        disconnectMessage = null;
        itemPopup = null;
        overlayLines = null;
        suspended = false;
        touchEventIndex = 0;
    }
}
