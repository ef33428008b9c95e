/*
 * Keeps the app's shared configuration as static members: fixed shop addresses and push
 * identifiers, a few run-time values such as domain and statusCode, the settings map loaded from
 * the shop server, and string constants naming entries in that map and in the preferences. Many
 * constants are extra names for an earlier one and hold the identical string, so either name
 * reaches the same entry. Callers reach settings directly or through values and its aliases, which
 * forward each call to whatever map settings holds at that moment. Nothing here loads or validates
 * data.
 */
package util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Static settings holder shared by the whole app. IntroTask fills settings from the shop
 * server's JSON; the key constants below are the JSON keys and preference keys the callers
 * read with.
 */
public class AppConfig {

    // 쇼핑몰 정보
    public static final String shopId = "pencafe";
    /**
     * Each of the four aliases of shopId is a compile-time constant, so Java copies its value into
     * every caller at build time. Changing shopId changes all of them, but only in callers
     * compiled after the change.
     */
    public static final String adminId = shopId;
    public static final String admin_id = shopId;
    public static final String shopCode = shopId;
    public static final String domainId = shopId;
    public static final boolean use_admin_id = true;
    public static final boolean isAdmin = false;
    public static final boolean legacyAdmin = false;
    public static final boolean testMode = false;
    public static final boolean secureDomain = false;
    public static final boolean tabletMode = false;
    public static final boolean hideCode = false;

    // 쇼핑몰 주소. IntroTask replaces domain when the domain lookup gives a new one; the
    // other names hold the address the app starts with.
    public static final String baseUrl = "http://pencafe.shop-platform.example/";
    /**
     * Unlike every other address here, domain is not final and so not a compile-time constant.
     * Callers read its current value at run time, while baseUrl and the final names below are
     * fixed into callers when they are built.
     */
    public static String domain = baseUrl;
    public static final String SHOP_URL = baseUrl;
    public static final String domainUrl = baseUrl;
    public static final String appUrl = baseUrl;
    public static final String serverUrl = baseUrl;
    public static final String apiBaseUrl = baseUrl;
    public static final String shopUrl = baseUrl;
    // The same shop over https
    public static final String altBaseUrl = "https://pencafe.shop-platform.example/";
    // 도메인 조회 (admin id -> current shop domain)
    public static final String domainLookupUrl = "http://domain.shop-platform.example/list/API/powerapp_domain.html";
    /**
     * A relative path rather than a full address. loginPath is the same constant, so a change here
     * moves both.
     */
    public static final String LOGIN_URL = "login.html";
    public static final String loginPath = LOGIN_URL;
    public static final String popupPath = "m/powerapp_popup.html";
    /**
     * The id query parameter is the same package name that prefixes notiReceiveAction.
     */
    public static final String playStoreUrl = "https://play.google.com/store/apps/details?id=com.quavalio.powerapp.pencafe";

    // 푸시
    public static final String senderId = "123456789012";
    public static final String gcmSenderId = senderId;
    public static final boolean useCommonNotiAction = false;
    /**
     * useReceivedAction is initialised from useCommonNotiAction, so both are false and, as
     * compile-time constants, are fixed into callers at build time.
     */
    public static final boolean useReceivedAction = useCommonNotiAction;
    public static final String notiReceiveAction = "com.quavalio.powerapp.pencafe.noti.RECEIVED";
    public static final String notiReceivedAction = notiReceiveAction;
    /**
     * notiReceivedAction and notificationAction hold the same action string as notiReceiveAction,
     * so a sender and a receiver that use different names still match.
     */
    public static final String notificationAction = notiReceiveAction;

    // 광고/통계
    public static final String pixelId = "";
    public static final String fbPixelId = pixelId;
    public static final String adId = "";
    public static final String userAgentSuffix = "makeshopapp";

    // Status of the settings load: "0" before it, "403" after a failed try (IntroTask)
    public static String statusCode = "0";
    /**
     * An int kept separately from the string statusCode above. This class never changes either
     * after start-up, so any new value comes from callers.
     */
    public static int responseCode = 0;
    public static String appVersionName = "";
    public static String userAgent = "";
    public static boolean initValue = false;
    public static boolean appInForeground = false;
    // Version on the Play Store page, "" until VersionCheckTask has read it
    public static String flagG = "";
    // Set when the store version is newer than the installed one
    public static boolean updateAvailable = false;

    /**
     * The shop settings from the server. IntroTask puts a new map here on every load.
     */
    public static HashMap<String, String> settings = new HashMap<String, String>();

    // Other names the callers use for the same settings map. Each one reads and writes
    // whatever map settings holds at the time, so they stay the same after IntroTask replaces it.
    public static final HashMap<String, String> values = new SettingsAlias();
    /**
     * configMap, configValues and settingsMap refer to the very same SettingsAlias object as
     * values, not to copies. A put through any of them lands in the current settings map and is
     * seen through all the others.
     */
    public static final HashMap<String, String> configMap = values;
    public static final HashMap<String, String> configValues = values;
    public static final HashMap<String, String> settingsMap = values;

    // Keys of the settings JSON that IntroTask reads; most are kept in settings under the same
    // key. Other names callers use for the same key stand right after it.
    public static final String ALIM_ON_USE_YN = "alim_on_use_yn";
    /**
     * keyAlimInfoValue is the settings key alim_on_use_yn. It is not the preference key
     * PREF_ALIM_INFO_VALUE that AlarmDialogTask writes through PrefStore, so reading one never
     * gives the other.
     */
    public static final String keyAlimInfoValue = ALIM_ON_USE_YN;
    public static final String ALIM_USE_YN = "alim_use_yn";
    public static final String flagJ = ALIM_USE_YN;
    public static final String ANDROID_VERSION = "android_version";
    public static final String SHOP_NAME = "shopname";
    public static final String APP_NAME = SHOP_NAME;
    public static final String KEY_SHOP_NAME = SHOP_NAME;
    public static final String appNameKey = SHOP_NAME;
    /**
     * logoIcon is one of six names for shopname. AlarmDialogTask fills the shop-name slot of its
     * agreement notice with values.get(logoIcon), so it gets the shop name, not an icon.
     */
    public static final String logoIcon = SHOP_NAME;
    public static final String nameKey = SHOP_NAME;
    public static final String AUTH_TYPE = "auth_type";
    public static final String AUTOSLIDE_BOTTOM = "autoslide_bottom";
    /**
     * fullscreenContainer reads autoslide_bottom, which is a different entry from
     * use_banner_auto_slide further down.
     */
    public static final String fullscreenContainer = AUTOSLIDE_BOTTOM;
    public static final String AUTO_LOGIN = "auto_login";
    public static final String BACK_PATH = "back_path";
    public static final String BANNER_DATA = "banner_data";
    /**
     * Banner settings come in ten slots, 0 to 9. The entries banner_image_n, banner_url_type_n,
     * banner_viewer_n and use_banner_item_n share the suffix n. For example, slot 3 is
     * banner_image_3, banner_url_type_3, banner_viewer_3 and use_banner_item_3.
     */
    public static final String BANNER_IMAGE_0 = "banner_image_0";
    public static final String BANNER_IMAGE_1 = "banner_image_1";
    public static final String BANNER_IMAGE_2 = "banner_image_2";
    public static final String BANNER_IMAGE_3 = "banner_image_3";
    public static final String BANNER_IMAGE_4 = "banner_image_4";
    public static final String BANNER_IMAGE_5 = "banner_image_5";
    public static final String BANNER_IMAGE_6 = "banner_image_6";
    public static final String BANNER_IMAGE_7 = "banner_image_7";
    public static final String BANNER_IMAGE_8 = "banner_image_8";
    public static final String BANNER_IMAGE_9 = "banner_image_9";
    public static final String BANNER_URL_TYPE_0 = "banner_url_type_0";
    public static final String BANNER_URL_TYPE_1 = "banner_url_type_1";
    public static final String BANNER_URL_TYPE_2 = "banner_url_type_2";
    public static final String BANNER_URL_TYPE_3 = "banner_url_type_3";
    public static final String BANNER_URL_TYPE_4 = "banner_url_type_4";
    public static final String BANNER_URL_TYPE_5 = "banner_url_type_5";
    public static final String BANNER_URL_TYPE_6 = "banner_url_type_6";
    public static final String BANNER_URL_TYPE_7 = "banner_url_type_7";
    public static final String BANNER_URL_TYPE_8 = "banner_url_type_8";
    public static final String BANNER_URL_TYPE_9 = "banner_url_type_9";
    public static final String BANNER_VIEWER_0 = "banner_viewer_0";
    public static final String BANNER_VIEWER_1 = "banner_viewer_1";
    public static final String BANNER_VIEWER_2 = "banner_viewer_2";
    public static final String BANNER_VIEWER_3 = "banner_viewer_3";
    public static final String BANNER_VIEWER_4 = "banner_viewer_4";
    public static final String BANNER_VIEWER_5 = "banner_viewer_5";
    public static final String BANNER_VIEWER_6 = "banner_viewer_6";
    public static final String BANNER_VIEWER_7 = "banner_viewer_7";
    public static final String BANNER_VIEWER_8 = "banner_viewer_8";
    public static final String BANNER_VIEWER_9 = "banner_viewer_9";
    public static final String BASKET_PATH = "basket_path";
    public static final String BOTTOM_MENU_DISPLAY = "bottom_menu_display";
    public static final String keyMenuVisible = BOTTOM_MENU_DISPLAY;
    public static final String CATEGORY_PATH = "category_path";
    public static final String CATE_TYPE = "cate_type";
    public static final String KEY_CATEGORY = CATE_TYPE;
    public static final String CHECK_AUTH_CODE = "check_auth_code";
    public static final String CUSTOMIZE = "customize";
    public static final String keyLoginCheck = CUSTOMIZE;
    public static final String DELIVERY_PATH = "delivery_path";
    public static final String EFFECT_SUPPORT = "effect_support";
    public static final String END_DATE = "enddate";
    public static final String FORWARD_PATH = "forward_path";
    public static final String FREE_SHOP = "free_shop";
    public static final String secondarySetting = FREE_SHOP;
    public static final String HEADER_DESIGN_TYPE = "header_design_type";
    /**
     * localeOverrideKey reads header_design_type, and localeDefaultFlag below reads
     * notice_display. Both are plain aliases, so the value is whatever those settings entries
     * hold.
     */
    public static final String localeOverrideKey = HEADER_DESIGN_TYPE;
    public static final String HEADER_TEXT_STYLE = "header_text_style";
    public static final String headerF = HEADER_TEXT_STYLE;
    public static final String HMALL_SHARE_KEYWORD = "hmall_share_keyword";
    public static final String HMALL_SHARE_YN = "hmall_share_yn";
    public static final String HOME_PATH = "home_path";
    public static final String INTRO_ANDROID = "intro_android";
    public static final String launchImageKey = INTRO_ANDROID;
    public static final String INTRO_MUST_DOWN_IMG = "intro_must_down_img";
    public static final String INTRO_RANDOM_IMAGES = "intro_random_images";
    public static final String INTRO_SEP_IMG = "intro_sep_img";
    public static final String INTRO_START_TOP = "intro_start_top";
    public static final String INTRO_THEME_PAGE = "intro_theme_page";
    public static final String INTRO_TIME = "intro_time";
    /**
     * Every value in settings is a String. A caller that uses intro_time through keyDelayMs as a
     * number has to parse it itself and must handle a missing or non-numeric entry.
     */
    public static final String keyDelayMs = INTRO_TIME;
    public static final String INTRO_TOTAL_SCREEN = "intro_total_screen";
    public static final String INTRO_VIDEO = "intro_video";
    public static final String keyAnimType = INTRO_VIDEO;
    public static final String INVITATION_BENEFIT = "invitation_benefit";
    public static final String inviteUserInfoKey = INVITATION_BENEFIT;
    public static final String INVITE_PATH = "invite_path";
    public static final String IS_INVITATION = "is_invitation";
    public static final String inviteEnabledFlag = IS_INVITATION;
    public static final String IS_JOIN = "is_join";
    public static final String KEY_MEMBER_USE = IS_JOIN;
    public static final String primaryValue = IS_JOIN;
    public static final String WEB_TYPE = "web_type";
    public static final String KEY_DESIGN_TYPE = WEB_TYPE;
    public static final String appTheme = WEB_TYPE;
    /**
     * Four names for web_type: KEY_DESIGN_TYPE, appTheme and pendingText read the same entry, so a
     * value written under one is read under all of them.
     */
    public static final String pendingText = WEB_TYPE;
    public static final String SERVER = "server";
    public static final String KEY_SHOP_SUBDOMAIN = SERVER;
    public static final String domainKey = SERVER;
    public static final String hostKey = SERVER;
    /**
     * Five names for the server entry of settings. This is a settings key and is kept separately
     * from the domain field above, which holds a full address.
     */
    public static final String shopDomainKey = SERVER;
    public static final String USABLE_HELP = "usable_help";
    public static final String KEY_SHOW_USER_INFO = USABLE_HELP;
    public static final String flagC = USABLE_HELP;
    public static final String LIST_FANDING = "list_fanding";
    public static final String MAIN_FONT_TYPE = "main_font_type";
    public static final String MENU_COLOR = "menu_color";
    public static final String backgroundColor = MENU_COLOR;
    public static final String MENU_PATH = "menu_path";
    public static final String MYPAGE_PATH = "mypage_path";
    public static final String NEW_DETAIL_TYPE = "new_detail_type";
    public static final String NOTICE_DISPLAY = "notice_display";
    public static final String localeDefaultFlag = NOTICE_DISPLAY;
    public static final String PASSWORD_RULE = "password_rule";
    public static final String POPUP_IMAGE = "popup_image";
    public static final String POPUP_LINK = "popup_link";
    public static final String linkUrlKey = POPUP_LINK;
    public static final String PRIVACY_POLICY_TYPE = "privacy_policy_type";
    public static final String PROMOTION_COMMENT = "promotion_comment";
    /**
     * alimOnKey reads promotion_comment, not any of the alim_on_ keys listed further down.
     */
    public static final String alimOnKey = PROMOTION_COMMENT;
    public static final String PUSH_BENEFIT = "push_benefit";
    public static final String keyLoginRedirect = PUSH_BENEFIT;
    /**
     * keyLoginRedirect and pushLoginCheckKey both read push_benefit, so the two names cannot hold
     * different values.
     */
    public static final String pushLoginCheckKey = PUSH_BENEFIT;
    public static final String PUSH_COLOR = "push_color";
    public static final String PUSH_PATH = "push_path";
    public static final String PUSH_RECEIVE_DAY = "push_receive_day";
    public static final String REFLECTION_WIDTH_HEAD = "reflection_width_head";
    public static final String REFLECTION_WIDTH_INTRO = "reflection_width_intro";
    public static final String REFLECTION_WIDTH_THEME = "reflection_width_theme";
    public static final String REVIEW_PATH = "review_path";
    public static final String SCRAP_PATH = "scrap_path";
    public static final String SHOP_TOKEN = "shop_token";
    public static final String SIMPLE_LOGIN_IMAGE = "simple_login_image";
    public static final String SIZE_TYPE = "size_type";
    public static final String appHeaderStyle = SIZE_TYPE;
    public static final String SUB_FONT_TYPE = "sub_font_type";
    public static final String TABBAR_SET_IMAGE = "tabbar_set_image";
    public static final String TAB_BAR_TYPE = "tab_bar_type";
    public static final String iconSizeSetting = TAB_BAR_TYPE;
    public static final String menuSize = TAB_BAR_TYPE;
    public static final String TAB_BAR_TYPE_SE = "tab_bar_type_se";
    public static final String folderSizeSetting = TAB_BAR_TYPE_SE;
    public static final String TEXT_HEADER_STYLE = "text_header_style";
    public static final String UPDATE_DATE = "update_date";
    public static final String USE_ALIM = "use_alim";
    /**
     * keyAlimValue is the settings key use_alim. It is not the preference PREF_ALIM_VALUE that
     * AlarmDialogTask stores.
     */
    public static final String keyAlimValue = USE_ALIM;
    /**
     * Each use_…_btn key from here down to use_scrap_btn shares its stem with a …_path key above,
     * such as use_home_btn and home_path. The use_refresh_btn key behind refreshFlag, further
     * down, has no matching path key.
     */
    public static final String USE_BACK_BTN = "use_back_btn";
    public static final String backPathFlag = USE_BACK_BTN;
    public static final String USE_BANNER_AUTO_SLIDE = "use_banner_auto_slide";
    public static final String USE_BANNER_ITEM_0 = "use_banner_item_0";
    public static final String USE_BANNER_ITEM_1 = "use_banner_item_1";
    public static final String USE_BANNER_ITEM_2 = "use_banner_item_2";
    public static final String USE_BANNER_ITEM_3 = "use_banner_item_3";
    public static final String USE_BANNER_ITEM_4 = "use_banner_item_4";
    public static final String USE_BANNER_ITEM_5 = "use_banner_item_5";
    public static final String USE_BANNER_ITEM_6 = "use_banner_item_6";
    public static final String USE_BANNER_ITEM_7 = "use_banner_item_7";
    public static final String USE_BANNER_ITEM_8 = "use_banner_item_8";
    public static final String USE_BANNER_ITEM_9 = "use_banner_item_9";
    public static final String USE_BARCODE = "use_barcode";
    public static final String codeEnabled = USE_BARCODE;
    /**
     * codeEnabled and loginVisible both read use_barcode, so a write through either name changes
     * what the other reads.
     */
    public static final String loginVisible = USE_BARCODE;
    public static final String USE_BASKET_BTN = "use_basket_btn";
    public static final String basketFlag = USE_BASKET_BTN;
    public static final String USE_CATEGORY_BTN = "use_category_btn";
    public static final String categoryFlag = USE_CATEGORY_BTN;
    public static final String USE_DELIVERY_BTN = "use_delivery_btn";
    public static final String deliveryPathFlag = USE_DELIVERY_BTN;
    public static final String USE_FORWARD_BTN = "use_forward_btn";
    public static final String forwardPathFlag = USE_FORWARD_BTN;
    public static final String USE_HOME_BTN = "use_home_btn";
    public static final String homeFlag = USE_HOME_BTN;
    public static final String USE_INVITATION = "use_invitation";
    public static final String USE_INVITE_BTN = "use_invite_btn";
    public static final String invitePathFlag = USE_INVITE_BTN;
    public static final String USE_LIMIT_NOIMG = "use_limit_noimg";
    public static final String footerHidden = USE_LIMIT_NOIMG;
    public static final String USE_MENU_BTN = "use_menu_btn";
    public static final String menuFlag = USE_MENU_BTN;
    public static final String USE_MYPAGE_BTN = "use_mypage_btn";
    public static final String mypageFlag = USE_MYPAGE_BTN;
    public static final String USE_NOTICE = "use_notice";
    public static final String dailyPopupKey = USE_NOTICE;
    /**
     * dailyPopupKey and noticeEnabled both read use_notice. use_notice_popup on the next line is a
     * separate entry.
     */
    public static final String noticeEnabled = USE_NOTICE;
    public static final String USE_NOTICE_POPUP = "use_notice_popup";
    public static final String USE_POPUP = "use_popup";
    public static final String exitPopupKey = USE_POPUP;
    public static final String USE_PUSH_BTN = "use_push_btn";
    public static final String pushFlag = USE_PUSH_BTN;
    public static final String USE_REVIEW = "use_review";
    public static final String USE_REVIEW_BTN = "use_review_btn";
    public static final String reviewFlag = USE_REVIEW_BTN;
    public static final String USE_SCRAP_BTN = "use_scrap_btn";
    public static final String scrapFlag = USE_SCRAP_BTN;
    /**
     * use_simple_review, use_review and use_review_btn are three separate entries. reviewMode is
     * only another name for use_simple_review.
     */
    public static final String USE_SIMPLE_REVIEW = "use_simple_review";
    public static final String reviewMode = USE_SIMPLE_REVIEW;
    public static final String USE_START_PAGE = "use_start_page";
    public static final String VERSION = "version";
    public static final String WISHCART_IMAGE = "wishcart_image";
    public static final String menuWishlist = WISHCART_IMAGE;

    // Keys of further settings the screens read from settings (IntroTask stores them in one loop)
    public static final String FOLDER_MENU_COLOR = "folder_menu_color";
    /**
     * The JSON key is custom_menu, which differs from the constant's name. MENU_KEY and
     * customItemsJson read the same entry, and each item inside it uses the custom_name,
     * custom_url and custom_position keys below.
     */
    public static final String FOLDER_MENU_LIST = "custom_menu";
    public static final String MENU_KEY = FOLDER_MENU_LIST;
    public static final String customItemsJson = FOLDER_MENU_LIST;
    public static final String FOLDER_MENU_OPACITY = "folder_menu_opacity";
    public static final String KEY_USE_DRAWER = "use_drawer";
    public static final String keyDrawerLock = KEY_USE_DRAWER;
    public static final String alarmHourSetting = "use_power_folder";
    /**
     * use_power_folder here and power_folder further down are two different entries. Swapping
     * powerFolderEnabledKey and powerFolderKey reads the wrong setting.
     */
    public static final String powerFolderEnabledKey = alarmHourSetting;
    public static final String buttonVisible = "button_display";
    public static final String callbackText = "use_app_join";
    public static final String disableLongPress = "disable_long_press";
    public static final String facebookEnabledKey = "use_facebook";
    public static final String menuFacebook = facebookEnabledKey;
    public static final String flagB = "use_order_complete";
    public static final String folderEnabled = "power_folder";
    public static final String powerFolderKey = folderEnabled;
    public static final String gaFlagKey = "use_ga";
    public static final String hiddenRowFlag = "hidden_row";
    public static final String instagramEnabledKey = "use_instagram";
    public static final String kakaoLinkKey = "kakao_app_key";
    public static final String sendAppKey = kakaoLinkKey;
    public static final String kakaoStoryEnabledKey = "use_kakaostory";
    public static final String menuKakaoStory = kakaoStoryEnabledKey;
    public static final String keyHistoryTarget = "push_open_type";
    public static final String keyMainTarget = keyHistoryTarget;
    /**
     * keyHistoryTarget, keyMainTarget and openTypeKey all read push_open_type.
     */
    public static final String openTypeKey = keyHistoryTarget;
    public static final String keyNotiLogUrl = "noti_log_url";
    public static final String menuKakaoLink = "use_kakaolink";
    public static final String sendEnabledKey = menuKakaoLink;
    public static final String menuTwitter = "use_twitter";
    public static final String twitterEnabledKey = menuTwitter;
    public static final String pendingAnimation = "alim_on_period";
    public static final String pendingMessageB = "alim_on_time";
    public static final String refreshFlag = "use_refresh_btn";
    /**
     * Despite their names, touchStartX and touchStartY read alim_on_coupon_num and
     * alim_on_event_page_url, the alim-on campaign's coupon and event page entries.
     * pendingAnimation and pendingMessageB above read alim_on_period and alim_on_time.
     */
    public static final String touchStartX = "alim_on_coupon_num";
    public static final String touchStartY = "alim_on_event_page_url";

    // Keys inside the custom menu items
    public static final String MENU_CODE = "custom_name";
    public static final String MENU_URL = "custom_url";
    public static final String MENU_POSITION_KEY = "custom_position";

    // custom_name of each custom menu item
    public static final String customItemName1 = "sns";
    /**
     * The first six names are fixed words. From customItemName7 on, the value is "custom_" plus
     * the number minus six. For example, customItemName10 is "custom_4" and customItemName20 is
     * "custom_14".
     */
    public static final String customItemName2 = "delivery";
    public static final String customItemName3 = "tel";
    public static final String customItemName4 = "product";
    public static final String customItemName5 = "cartfree";
    public static final String customItemName6 = "bookmark";
    public static final String customItemName7 = "custom_1";
    public static final String customItemName8 = "custom_2";
    public static final String customItemName9 = "custom_3";
    public static final String customItemName10 = "custom_4";
    public static final String customItemName11 = "custom_5";
    public static final String customItemName12 = "custom_6";
    public static final String customItemName13 = "custom_7";
    public static final String customItemName14 = "custom_8";
    public static final String customItemName15 = "custom_9";
    public static final String customItemName16 = "custom_10";
    public static final String customItemName17 = "custom_11";
    public static final String customItemName18 = "custom_12";
    public static final String customItemName19 = "custom_13";
    public static final String customItemName20 = "custom_14";

    // Preference keys of the downloaded image file names
    public static final String FOLDER_CLOSE_ICON = "PREF_FOLDER_CLOSE_ICON";
    /**
     * urlCloseKey, and folderNameKey and urlOpenKey below, are preference keys for the folder icon
     * files, not settings keys.
     */
    public static final String urlCloseKey = FOLDER_CLOSE_ICON;
    public static final String FOLDER_OPEN_ICON = "PREF_FOLDER_OPEN_ICON";
    public static final String folderNameKey = FOLDER_OPEN_ICON;
    public static final String urlOpenKey = FOLDER_OPEN_ICON;
    public static final String ICON_BOOKMARK = "PREF_ICON_BOOKMARK";
    /**
     * Each customItemImageKeyN names the icon for customItemNameN. For example, customItemName10
     * is custom_4 and customItemImageKey10 is ICON_CUSTOM_4, "PREF_ICON_CUSTOM_4". Likewise
     * customItemImageKey6 pairs with customItemName6, bookmark.
     */
    public static final String customItemImageKey6 = ICON_BOOKMARK;
    public static final String ICON_CARTFREE = "PREF_ICON_CARTFREE";
    public static final String customItemImageKey5 = ICON_CARTFREE;
    public static final String ICON_CUSTOM_1 = "PREF_ICON_CUSTOM_1";
    public static final String customItemImageKey7 = ICON_CUSTOM_1;
    public static final String ICON_CUSTOM_10 = "PREF_ICON_CUSTOM_10";
    /**
     * Text order puts ICON_CUSTOM_10 to _14 before ICON_CUSTOM_2. The number inside each key, not
     * its place in the list, links it to its customItemName.
     */
    public static final String customItemImageKey16 = ICON_CUSTOM_10;
    public static final String ICON_CUSTOM_11 = "PREF_ICON_CUSTOM_11";
    public static final String customItemImageKey17 = ICON_CUSTOM_11;
    public static final String ICON_CUSTOM_12 = "PREF_ICON_CUSTOM_12";
    public static final String customItemImageKey18 = ICON_CUSTOM_12;
    public static final String ICON_CUSTOM_13 = "PREF_ICON_CUSTOM_13";
    public static final String customItemImageKey19 = ICON_CUSTOM_13;
    public static final String ICON_CUSTOM_14 = "PREF_ICON_CUSTOM_14";
    public static final String customItemImageKey20 = ICON_CUSTOM_14;
    public static final String ICON_CUSTOM_2 = "PREF_ICON_CUSTOM_2";
    public static final String customItemImageKey8 = ICON_CUSTOM_2;
    public static final String ICON_CUSTOM_3 = "PREF_ICON_CUSTOM_3";
    public static final String customItemImageKey9 = ICON_CUSTOM_3;
    public static final String ICON_CUSTOM_4 = "PREF_ICON_CUSTOM_4";
    public static final String customItemImageKey10 = ICON_CUSTOM_4;
    public static final String ICON_CUSTOM_5 = "PREF_ICON_CUSTOM_5";
    public static final String customItemImageKey11 = ICON_CUSTOM_5;
    public static final String ICON_CUSTOM_6 = "PREF_ICON_CUSTOM_6";
    public static final String customItemImageKey12 = ICON_CUSTOM_6;
    public static final String ICON_CUSTOM_7 = "PREF_ICON_CUSTOM_7";
    public static final String customItemImageKey13 = ICON_CUSTOM_7;
    public static final String ICON_CUSTOM_8 = "PREF_ICON_CUSTOM_8";
    public static final String customItemImageKey14 = ICON_CUSTOM_8;
    public static final String ICON_CUSTOM_9 = "PREF_ICON_CUSTOM_9";
    public static final String customItemImageKey15 = ICON_CUSTOM_9;
    public static final String ICON_DELIVERY = "PREF_ICON_DELIVERY";
    public static final String customItemImageKey2 = ICON_DELIVERY;
    public static final String ICON_PRODUCT = "PREF_ICON_PRODUCT";
    public static final String customItemImageKey4 = ICON_PRODUCT;
    public static final String ICON_SNS = "PREF_ICON_SNS";
    public static final String customItemImageKey1 = ICON_SNS;
    public static final String ICON_TEL = "PREF_ICON_TEL";
    public static final String customItemImageKey3 = ICON_TEL;
    public static final String customMenuName1 = "PREF_CUSTOM_MENU_1";
    /**
     * menuImageN is customMenuName(N+1): menuImage0 is PREF_CUSTOM_MENU_1 and menuImage9 is
     * PREF_CUSTOM_MENU_10. Index from 0 with menuImage and from 1 with customMenuName.
     */
    public static final String menuImage0 = customMenuName1;
    public static final String customMenuName10 = "PREF_CUSTOM_MENU_10";
    /**
     * customMenuName10 sits second only because the list is in text order. PREF_CUSTOM_MENU_10 is
     * still the tenth entry.
     */
    public static final String menuImage9 = customMenuName10;
    public static final String customMenuName2 = "PREF_CUSTOM_MENU_2";
    public static final String menuImage1 = customMenuName2;
    public static final String customMenuName3 = "PREF_CUSTOM_MENU_3";
    public static final String menuImage2 = customMenuName3;
    public static final String customMenuName4 = "PREF_CUSTOM_MENU_4";
    public static final String menuImage3 = customMenuName4;
    public static final String customMenuName5 = "PREF_CUSTOM_MENU_5";
    public static final String menuImage4 = customMenuName5;
    public static final String customMenuName6 = "PREF_CUSTOM_MENU_6";
    public static final String menuImage5 = customMenuName6;
    public static final String customMenuName7 = "PREF_CUSTOM_MENU_7";
    public static final String menuImage6 = customMenuName7;
    public static final String customMenuName8 = "PREF_CUSTOM_MENU_8";
    public static final String menuImage7 = customMenuName8;
    public static final String customMenuName9 = "PREF_CUSTOM_MENU_9";
    public static final String menuImage8 = customMenuName9;

    /**
     * A HashMap whose overridden lookups and writes go to the current settings map instead of its
     * own table. It reads the static field on every call rather than keeping a reference. That is
     * what lets values and its aliases see a new map as soon as IntroTask assigns one to settings.
     */
    private static class SettingsAlias extends HashMap<String, String> {
        /**
         * Looks the key up in whichever map settings points at right now. A missing key gives
         * null, as with any HashMap.
         */
        @Override
        public String get(Object key) {
            return settings.get(key);
        }

        /**
         * Writes into the current settings map and returns that map's previous value for the key,
         * or null if it had none.
         */
        @Override
        public String put(String key, String value) {
            return settings.put(key, value);
        }

        /**
         * True when the current settings map has the key, even if the value stored under it is
         * null. get cannot tell those two cases apart.
         */
        @Override
        public boolean containsKey(Object key) {
            return settings.containsKey(key);
        }

        /**
         * Removes from the current settings map and returns the removed value, or null.
         */
        @Override
        public String remove(Object key) {
            return settings.remove(key);
        }

        /**
         * Counts the entries of the current settings map, so the result can change after each load
         * replaces it.
         */
        @Override
        public int size() {
            return settings.size();
        }

        /**
         * True until something is put into settings, since settings starts as a new empty HashMap.
         */
        @Override
        public boolean isEmpty() {
            return settings.isEmpty();
        }

        /**
         * The returned set is a view of the map settings holds now. A view kept across a later
         * replacement of settings still reads the old map.
         */
        @Override
        public Set<String> keySet() {
            return settings.keySet();
        }

        /**
         * Inside this class values() is the Map method of the settings map, not the static field
         * AppConfig.values. The result is a live view of the current map's values.
         */
        @Override
        public Collection<String> values() {
            return settings.values();
        }

        /**
         * Entries come from the current map, so setValue on one of them writes straight into that
         * settings map. As with keySet, a kept view stays bound to the map it came from.
         */
        @Override
        public Set<Map.Entry<String, String>> entrySet() {
            return settings.entrySet();
        }
    }
}
