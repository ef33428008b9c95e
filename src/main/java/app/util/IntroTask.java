/*
 * Loads the shop's app settings at startup on a background thread, publishes them into the static
 * AppConfig.settings map and the preference store, and then decides on the UI thread whether the
 * intro may continue. loadSettings posts the admin id and encoded user id to the shop domain,
 * copies each setting with its default, fills the banner slots and compares the server auth code
 * with the device's. When the settings request fails, fetchNewDomain saves a replacement domain in
 * PREF_NEW_DOMAIN. handleResult then checks the service end date and required app version, shows
 * the intro image through applyIntroImage, and reports to the activity's handler with messages 0,
 * 1, 8888 or 9999. resultCode and the static AppConfig.statusCode together steer retries: a "403"
 * outcome from fetchNewDomain starts a new task, which reads the saved domain once and clears it.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.quavalio.powerapp.pencafe.MainActivity;
import com.quavalio.powerapp.pencafe.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import util.AppConfig;
import util.AppUtils;
import util.PrefStore;

/**
 * Runs as an AsyncTask whose Boolean result is the settings outcome from loadSettings. The String
 * parameters are passed through but never read, so callers can execute it with an empty array, as
 * the retries here do.
 */
public class IntroTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Loading dialog shown in onPreExecute and dismissed at the start of handleResult once the
     * outcome is known.
     */
    private LoadingDialog progressDialog;
    private Activity activity;
    /**
     * Set only in handleResult: true as soon as settings are present and result is true, even if
     * the end-date dialog follows; false on an update prompt or on any failure path. isSuccess
     * returns it.
     */
    private boolean success;
    /**
     * The status this task was started for; loadSettings only does work when it equals
     * AppConfig.statusCode. The task also overwrites it with outcome codes, which handleResult
     * reads back: "403" for a replacement domain found, "9999" for a failed attempt and "8888" for
     * an auth-code mismatch.
     */
    private String resultCode;
    /**
     * Target of the intro image, and passed on unchanged to any retry task.
     */
    private ImageView imageView;

    /**
     * Receives the outcome as empty messages: 1 and 0 on the normal path, 9999 on failure and 8888
     * on an auth-code mismatch.
     */
    private MainActivity.ActiveHandler resultHandler;

    /**
     * Static, so it is shared by every instance and outlives each task; the auth-code check sets
     * it to "9999".
     */
    private static String lastCode = "0";

    /**
     * Re-serialized intro image array from loadSettings. It is null when the shop is free, when
     * the key is absent or when parsing failed, and applyIntroImage then falls back to the
     * INTRO_ANDROID image.
     */
    private String randomImageJson = null;

    /**
     * Only keeps references, and nothing runs until execute. resultCode must equal the current
     * AppConfig.statusCode for loadSettings to send any request.
     */
    public IntroTask(Activity activity, ImageView imageView, MainActivity.ActiveHandler resultHandler, String
            resultCode) {
        this.activity = activity;
        this.imageView = imageView;
        this.resultHandler = resultHandler;
        this.resultCode = resultCode;
    }

    /**
     * Empties a directory tree by recursion, deleting files but leaving every directory in place.
     * Passing null targets the activity's cache directory. If listFiles returns null, or any step
     * throws, the catch ends the loop at that level silently, so the remaining entries there stay.
     */
    private void clearCacheDir(File dir) {

        // 디렉터리가 null이면 캐시디렉터리로 설정
        if (dir == null) {
            dir = this.activity.getCacheDir();
        }

        // 디렉터리가 null이면 리턴
        if (dir == null) {
            return;
        }

        // 임시 디렉터리 파일
        File children[] = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++) {

                // Subdirectories are emptied by the recursive call, but the subdirectory itself is
                // never deleted, since delete is only called on files.
                if (children[i].isDirectory()) {
                    // 자식 디렉터리가 존재한다면 재귀적으로 호출하여 삭제를 시전한다.
                    clearCacheDir(children[i]);
                    AppUtils.log(AppUtils.LogLevel.INFO, "children :" + children[i]);
                } else {
                    AppUtils.log(AppUtils.LogLevel.INFO, "children :" + children[i]);
                    children[i].delete();
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Asks the domain lookup service for a replacement shop domain after the settings request
     * failed. The httpClient and lastResponse parameters are not used. On success it sets result
     * to true and resultCode to "403", which makes handleResult start a new task against the new
     * domain.
     */
    private void fetchNewDomain(ApiClient httpClient, String lastResponse, PrefStore pref) {
        // The lookup uses its own client and parameter list and posts only the admin id under the
        // name id.
        final ApiClient httpClientTemp = new ApiClient();
        final List<NameValuePair> nameValuesTemp = new ArrayList<NameValuePair>();
        nameValuesTemp.add(new BasicNameValuePair("id", AppConfig.adminId));

        // Uses the same request mode 2 as the settings call in loadSettings.
        String dnsResponse = httpClientTemp.request(AppConfig.domainLookupUrl, 2, nameValuesTemp);

        // The reply is taken as a bare domain or URL only when it is non-empty, contains no
        // "<html" and matches Patterns.WEB_URL as a whole. Anything else, including null from a
        // failed request, yields "9999".
        if (dnsResponse!= null && dnsResponse.length() != 0 && !dnsResponse.contains("<html") && Patterns.WEB_URL
                .matcher
                        (dnsResponse).matches()) {
            // result true together with resultCode "403" is the signal that handleResult turns
            // into a new task; this run itself does not reload the settings.
            this.result = true;
            this.resultCode = "403";
            String scheme = AppConfig.domain != null && AppConfig.domain.startsWith("http://") ? "http://"
                    : "https://";
            AppConfig.domain = URLUtil.isNetworkUrl(dnsResponse) ? dnsResponse : scheme + dnsResponse;
            if (!AppConfig.domain.endsWith("/")) {
                AppConfig.domain += "/";
            }
            // Saved so that the retry task picks it up in loadSettings, which applies it once and
            // clears the key.
            pref.putString("PREF_NEW_DOMAIN", AppConfig.domain);
        } else {
            this.resultCode = "9999";
            this.result = false;
        }
    }

    /**
     * Shows the intro image in imageView. It picks a random entry from randomImageJson when that
     * holds a non-empty array, and otherwise the INTRO_ANDROID URL from AppConfig.settings,
     * recording the choice in PREF_INTRO_RANDOM_IMG (null for the default). It must run after
     * loadSettings has filled AppConfig.settings. On the default paths it also calls
     * AppUtils.continueIntro.
     */
    private void applyIntroImage(PrefStore pref) {
        String prefIntroTime = pref.getString("PREF_INTRO_TIME", null);

        // An intro time of "0", saved by loadSettings, skips the image entirely. A missing
        // preference (null) does not skip it.
        if (prefIntroTime != null && prefIntroTime.equals("0")) return;

        // Stamps the static MainActivity.lastBackPressTime2 with the current time before any image
        // is shown.
        MainActivity.lastBackPressTime2 = System.currentTimeMillis();

        if (randomImageJson == null) {
            pref.putString("PREF_INTRO_RANDOM_IMG", null);
            ImageLoader.getInstance().displayImage(AppConfig.settings.get
                            (AppConfig.INTRO_ANDROID),
                    imageView,
                    AppUtils.getDisplayOptions());
            AppUtils.continueIntro(this.activity);
        } else {
            try {
                // Malformed array text drops into the JSONException handler below, which shows the
                // default image.
                JSONArray jsonArray = new JSONArray(randomImageJson);

                final int length = jsonArray.length();
                // An empty array is handled exactly like having no array.
                if (length == 0) {
                    pref.putString("PREF_INTRO_RANDOM_IMG", null);
                    ImageLoader.getInstance().displayImage(AppConfig.settings.get
                                    (AppConfig.INTRO_ANDROID),
                            imageView,
                            AppUtils.getDisplayOptions());
                    AppUtils.continueIntro(this.activity);
                } else {
                    // PREF_INTRO_RANDOM_IMGARRAY is replaced only when nothing is stored or the
                    // stored array is shorter. For example, stored 3 with new 5 is replaced, while
                    // stored 5 with new 3 is kept. A stored value that fails to parse also lands
                    // in the JSONException handler.
                    String preRandomImageJson = pref.getString("PREF_INTRO_RANDOM_IMGARRAY", null);
                    if (preRandomImageJson != null) {
                        JSONArray imageJsonArray = new JSONArray(preRandomImageJson);

                        int imgLength = imageJsonArray.length();

                        if (imgLength < length) {
                            pref.putString("PREF_INTRO_RANDOM_IMGARRAY", jsonArray.toString());
                        }
                    } else {
                        pref.putString("PREF_INTRO_RANDOM_IMGARRAY", jsonArray.toString());
                    }

                    // nextInt(length) yields 0 to length - 1. With length 4, for example, the
                    // index is one of 0, 1, 2 or 3, which is always inside randomImageUrl.
                    final Random ran = new Random();
                    //0부터 배열사이즈까지의 랜덤 함 인덱스 추출
                    final int index = ran.nextInt(length);

                    // Every entry is copied before choosing, so any JSONException from getString
                    // is raised before the chosen URL is written to the preferences.
                    String[] randomImageUrl = new String[length];
                    for (int i = 0; i < length; i++) {
                        randomImageUrl[i] = jsonArray.getString(i);
                    }

                    try {
                        // 일어나서는 안되겠으나...혹시 랜덤함수가 잘못되어....인덱스가 문제되면 디폴트로...
                        pref.putString("PREF_INTRO_RANDOM_IMG", randomImageUrl[index]);
                        ImageLoader.getInstance().displayImage
                                (randomImageUrl[index], imageView, AppUtils.getDisplayOptions());
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                        pref.putString("PREF_INTRO_RANDOM_IMG", null);
                        ImageLoader.getInstance().displayImage(AppConfig.settings.get
                                        (AppConfig.INTRO_ANDROID),
                                imageView,
                                AppUtils.getDisplayOptions());
                        AppUtils.continueIntro(this.activity);

                    }
                }
            } catch (JSONException e) {
                // 인트로용 랜덤이미지 파싱 실패했으니 디폴트렌더링...

                e.printStackTrace();

                pref.putString("PREF_INTRO_RANDOM_IMG", null);

                ImageLoader.getInstance().displayImage(AppConfig.settings.get
                                (AppConfig.INTRO_ANDROID),
                        imageView,
                        AppUtils.getDisplayOptions());

                AppUtils.continueIntro(this.activity);

            }
        }
    }

    /**
     * Outcome shared by loadSettings and fetchNewDomain within one run. loadSettings resets it to
     * false first and returns it at the end.
     */
    private Boolean result;

    /**
     * Runs on the background thread. It fetches the settings JSON from AppConfig.domain, maps it
     * into AppConfig.settings and the preference store, and returns result. A run whose resultCode
     * differs from AppConfig.statusCode does nothing and returns false. Missing required keys
     * throw inside the try and are handled like a failed request: a first attempt looks up a new
     * domain, and a retry ends with "9999".
     */
    protected Boolean loadSettings(String... params) {
        result = false;

        if (resultCode.equals(AppConfig.statusCode)) {
            final ApiClient httpClient = new ApiClient();

            // AppUtils.init is called with the activity before any request or logging below.
            AppUtils.init(activity);

            String response = null;

            final PrefStore pref = new PrefStore(this.activity);

            // A domain saved by fetchNewDomain marks this run as a retry. newDomain stays non-null
            // for the rest of the method and switches failure handling from domain lookup to a
            // final "9999".
            String newDomain = pref.getString("PREF_NEW_DOMAIN", null);

            // A saved value containing "<html" is discarded, and the run proceeds as a first
            // attempt on the current domain.
            if (newDomain != null && newDomain.contains("<html")) {
                pref.putString("PREF_NEW_DOMAIN", null);
                newDomain = null;
            }

            // URLUtil.isValidUrl gates adoption, but the key is cleared either way, so a saved
            // domain is used for at most one run. If the value is invalid, the request still goes
            // to the current AppConfig.domain while the run is treated as a retry.
            if (newDomain != null) {
                if (URLUtil.isValidUrl(newDomain)) {
                    AppConfig.domain = newDomain;
                }
                pref.putString("PREF_NEW_DOMAIN", null);
            }

            String url = AppConfig.domain + "/list/API/powerapp_info.html";

            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<" + url);

            // The request body carries admin_id, the fixed type get_setting_data and user_id.
            final List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
            nameValues.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
            nameValues.add(new BasicNameValuePair("type", "get_setting_data"));
            PrefStore prefStore = new PrefStore(this.activity);
            String userId = prefStore.getString("PREF_USER_ID", "");

            if (userId == null || userId.length() == 0) {
                userId = "";
            }
            // The stored user id is sent Base64-encoded without line breaks. For example, "abc"
            // goes as "YWJj", and a missing id sends an empty value.
            nameValues.add(new BasicNameValuePair("user_id", Base64.encodeToString(userId.getBytes(), Base64.NO_WRAP)));

            // A null response means the request failed, and it leads to the no-response branch at
            // the end of this method.
            response = httpClient.request(url, 2, nameValues);

            AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> member <<<<<<" + response);

            if (response != null) {
                try {
                    JSONObject settingJsonData = new JSONObject(response);
                    // Boolean.valueOf is true only for "true" in any letter case; "1", "Y" or
                    // "false" all give false. handleResult treats false as failure, even though
                    // the settings below are still stored.
                    result = Boolean.valueOf(settingJsonData.getString("result"));

                    JSONObject dataJson = settingJsonData.getJSONObject("data");

                    if (dataJson != null) {

                        // Keys are written with their quotes so that indexOf matches the key form
                        // in the raw text, such as the quoted home_path, rather than the bare
                        // word.
                        String[] custom_menu = {"\"back_path\"", "\"forward_path\"", "\"delivery_path\"",
                                "\"invite_path\"",
                                "\"review_path\"", "\"push_path\"", "\"menu_path\"", "\"home_path\"", "\"mypage_path\"",
                                "\"basket_path\"",
                                "\"refresh_path\"", "\"custom_menu_1_path\"", "\"custom_menu_2_path\"",
                                "\"custom_menu_3_path\"",
                                "\"custom_menu_4_path\"", "\"custom_menu_5_path\"", "\"custom_menu_6_path\"",
                                "\"custom_menu_7_path\"",
                                "\"custom_menu_8_path\"", "\"custom_menu_9_path\"", "\"custom_menu_10_path\"",
                                "\"category_path\"", "\"scrap_path\""};

                        // 응답 원문에서 각 경로 키가 나타나는 위치를 저장
                        Map<String, Integer> keymap = new HashMap<String, Integer>();

                        // Stores each found key's character offset in the raw response, which the
                        // parsed JSONObject does not expose. Keys absent from the text are left
                        // out of the map instead of being stored as -1. For example, in a response
                        // starting {"data":{"back_path", back_path maps to 9.
                        for (int i = 0; i < custom_menu.length; i++) {
                            int keyresult = response.indexOf(custom_menu[i]);
                            if (keyresult > -1) {
                                keymap.put(custom_menu[i], keyresult);
                            }

                        }
                        AppState.getInstance().setParams(keymap);

                        // These getString reads have no default. If any one of these keys is
                        // missing, getString throws, and the whole load falls into the catch below
                        // before AppConfig.settings is replaced.
                        String useBarcode = dataJson.getString("use_barcode");
                        String useSimpleReview = dataJson.getString("use_simple_review");
                        String pushColor = dataJson.getString("push_color");
                        String introAndroid = dataJson.getString("intro_android");
                        String pushBenefit = dataJson.getString("push_benefit");
                        String pushReceiveDay = dataJson.getString("push_receive_day");
                        String invitationBenefit = dataJson.getString("invitation_benefit");
                        String usePopup = dataJson.getString("use_popup");
                        String popupImage = dataJson.getString("popup_image");
                        String popupLink = dataJson.getString("popup_link");
                        String isInvitation = dataJson.getString("is_invitation");
                        String server = dataJson.getString("server");
                        String isJoin = dataJson.getString("is_join");
                        String back_path = dataJson.getString("back_path");
                        String forward_path = dataJson.getString("forward_path");
                        String delivery_path = dataJson.getString("delivery_path");
                        String invite_path = dataJson.getString("invite_path");
                        String review_path = dataJson.getString("review_path");
                        String push_path = dataJson.getString("push_path");
                        String menu_path = dataJson.getString("menu_path");
                        String password_rule = dataJson.getString("password_rule");
                        String update_date = dataJson.getString("update_date");
                        String home_path = dataJson.getString("home_path");
                        String category_path = dataJson.getString("category_path");
                        String mypage_path = dataJson.getString("mypage_path");
                        String basket_path = dataJson.getString("basket_path");
                        String use_back_btn = dataJson.getString("use_back_btn");
                        String use_forward_btn = dataJson.getString("use_forward_btn");
                        String use_home_btn = dataJson.getString("use_home_btn");
                        String use_category_btn = dataJson.getString("use_category_btn");
                        String use_mypage_btn = dataJson.getString("use_mypage_btn");
                        String use_basket_btn = dataJson.getString("use_basket_btn");
                        String use_delivery_btn = dataJson.getString("use_delivery_btn");
                        String use_invite_btn = dataJson.getString("use_invite_btn");
                        String use_review_btn = dataJson.getString("use_review_btn");
                        String use_push_btn = dataJson.getString("use_push_btn");
                        String use_menu_btn = dataJson.getString("use_menu_btn");
                        String enddate = dataJson.getString("enddate");
                        String auth_type = dataJson.getString("auth_type");
                        String menu_color = dataJson.getString("menu_color");
                        String shopname = dataJson.getString("shopname");
                        // effectSupport is false only when not_effect_slide is present and true.
                        // An absent or false value gives true.
                        boolean effectSupport = !dataJson.has("not_effect_slide") || !dataJson.getBoolean
                                ("not_effect_slide");

                        // has() is used here instead of isNull, so an explicit JSON null is handed
                        // to getString rather than taking the "N" default.
                        String mWithoutImg = dataJson.has("use_limit_noimg") ? dataJson.getString("use_limit_noimg")
                                : "N";

                        String mUseScrapBtnValue = !dataJson.isNull(AppConfig.USE_SCRAP_BTN) ? dataJson
                                .getString("use_scrap_btn") : null;

                        String mScrapPathValue = !dataJson.isNull(AppConfig.SCRAP_PATH) ? dataJson.getString
                                ("scrap_path") : null;

                        // isNull covers both a missing key and a JSON null. The optional settings
                        // from here on therefore fall back to the default after the colon instead
                        // of throwing.
                        String introSepImgValue = dataJson.isNull(AppConfig.INTRO_SEP_IMG) ? "" : dataJson.getString
                                (AppConfig.INTRO_SEP_IMG);
                        String introMustDownImgValue = dataJson.isNull(AppConfig.INTRO_MUST_DOWN_IMG) ? "" : dataJson.getString
                                (AppConfig.INTRO_MUST_DOWN_IMG);

                        // A missing android_version defaults to "1.0.0", which is the value
                        // handleResult passes to AppUtils.needsUpdate.
                        String androidVersion = dataJson.isNull("android_version") ? "1.0.0" : dataJson.getString
                                ("android_version");
                        String freeShop = dataJson.isNull("free_shop") ? "false" : dataJson.getString
                                ("free_shop");

                        // Defaults to true; the value is stored later as the text "true" or
                        // "false".
                        boolean isNoticeDisplay = dataJson.isNull(AppConfig.NOTICE_DISPLAY) ? true : dataJson.getBoolean
                                (AppConfig.NOTICE_DISPLAY);

                        String isInvitationPath = !dataJson.isNull("use_invitation") ? dataJson.getString
                                ("use_invitation") : "";

                        String use_notice = dataJson.isNull(AppConfig.USE_NOTICE) ? "YES" : dataJson.getString
                                (AppConfig.USE_NOTICE);

                        String useNoticePopup = !dataJson.isNull(AppConfig.USE_NOTICE_POPUP) ? dataJson.getString(AppConfig.USE_NOTICE_POPUP) :
                                "Y";

                        String useBannerAutoSlide = !dataJson.isNull(AppConfig.USE_BANNER_AUTO_SLIDE) ? dataJson.getString
                                (AppConfig
                                        .USE_BANNER_AUTO_SLIDE) : "false";

                        String useBannerItem0 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_0) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_0) :
                                "false";
                        String useBannerItem1 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_1) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_1) :
                                "false";
                        String useBannerItem2 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_2) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_2) :
                                "false";
                        String useBannerItem3 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_3) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_3) :
                                "false";
                        String useBannerItem4 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_4) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_4) :
                                "false";
                        String useBannerItem5 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_5) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_5) :
                                "false";
                        String useBannerItem6 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_6) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_6) :
                                "false";
                        String useBannerItem7 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_7) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_7) :
                                "false";
                        String useBannerItem8 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_8) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_8) :
                                "false";
                        String useBannerItem9 = !dataJson.isNull(AppConfig.USE_BANNER_ITEM_9) ? dataJson.getString(AppConfig.USE_BANNER_ITEM_9) :
                                "false";

                        JSONObject bannerJson = !dataJson.isNull(AppConfig.BANNER_DATA) ? dataJson.getJSONObject
                                (AppConfig
                                        .BANNER_DATA) :
                                null;

                        // 툴팁 보여줄 메뉴
                        String bottomMenuDisplay = !dataJson.isNull(AppConfig.BOTTOM_MENU_DISPLAY) ? dataJson.getString(AppConfig.BOTTOM_MENU_DISPLAY)
                                : "Y";

                        String promotionComment = !dataJson.isNull(AppConfig.PROMOTION_COMMENT) ? dataJson.getString(AppConfig.PROMOTION_COMMENT) :
                                "false";

                        String introTime;

                        // A server intro time is also saved to PREF_INTRO_TIME, which
                        // applyIntroImage checks for "0". When the value is absent, settings get
                        // "2", but the preference keeps whatever it held before.
                        if (!dataJson.isNull(AppConfig.INTRO_TIME)) {
                            introTime = dataJson.getString(AppConfig.INTRO_TIME);
                            prefStore.putString("PREF_INTRO_TIME", introTime);
                        } else {
                            introTime = "2";
                        }

                        String introVideo = "DISAPPEAR";

                        if (!dataJson.isNull(AppConfig.INTRO_VIDEO)) {
                            introVideo = dataJson.getString(AppConfig.INTRO_VIDEO);
                        }

                        // The start-page and tab bar image objects, like the keyword array below,
                        // are stored later as JSON text, and only when they are present.
                        JSONObject useStartPageJson = !dataJson.isNull(AppConfig.USE_START_PAGE) ? dataJson.getJSONObject
                                (AppConfig.USE_START_PAGE) : null;

                        // PREF_TOOLTIP is reset whenever the bottom-menu display setting changes.
                        // For example, a stored "Y" (also the default when nothing is stored) with
                        // a new "N" clears it, while equal values leave it alone. The new value is
                        // saved right after, so the reset happens once per change.
                        if (!prefStore.getString("PREF_BOTTOM_DISPLAY", "Y").equals(bottomMenuDisplay)) {
                            prefStore.putBoolean("PREF_TOOLTIP", false);
                        }

                        prefStore.putString("PREF_BOTTOM_DISPLAY", bottomMenuDisplay);

                        // Banner slots 0 to 9 are filled from BANNER_DATA in the same way. Only
                        // slots whose USE_BANNER_ITEM flag is exactly "true" reach setItem, and no
                        // slot is set when BANNER_DATA is absent.
                        BannerList bannerList = BannerList.getInstance();

                        // Each slot gets a fresh item, and imagePath, url_type and viewerValue are
                        // cleared with it, so a slot that lacks a key leaves that value null.
                        BannerList.BannerItem item = bannerList.createItem();

                        if (bannerJson != null) {

                            String imagePath = null;
                            String url_type = null;
                            String viewerValue = null;

                            // Image path and link type come from the banner object, but the viewer
                            // value comes from the top-level data object. setItem runs for an
                            // enabled slot even without an image, storing an item whose url, link
                            // and target were never assigned.
                            if (useBannerItem0.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_0)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_0);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_0)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_0);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_0)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_0);
                                }

                                // An empty image path counts as no image, so the link and target
                                // read for the slot are dropped with it.
                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(0, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem1.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_1)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_1);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_1)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_1);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_1)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_1);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(1, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem2.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_2)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_2);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_2)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_2);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_2)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_2);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(2, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem3.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_3)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_3);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_3)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_3);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_3)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_3);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(3, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem4.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_4)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_4);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_4)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_4);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_4)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_4);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(4, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem5.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_5)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_5);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_5)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_5);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_5)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_5);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(5, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem6.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_6)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_6);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_6)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_6);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_6)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_6);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(6, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem7.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_7)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_7);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_7)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_7);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_7)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_7);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(7, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem8.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_8)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_8);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_8)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_8);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_8)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_8);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(8, item);
                            }

                            item = bannerList.createItem();
                            imagePath = url_type = viewerValue = null;

                            if (useBannerItem9.equals("true")) {
                                if (!bannerJson.isNull(AppConfig.BANNER_IMAGE_9)) {
                                    imagePath = bannerJson.getString(AppConfig.BANNER_IMAGE_9);
                                }

                                if (!bannerJson.isNull(AppConfig.BANNER_URL_TYPE_9)) {
                                    url_type = bannerJson.getString(AppConfig.BANNER_URL_TYPE_9);
                                }

                                if (!dataJson.isNull(AppConfig.BANNER_VIEWER_9)) {
                                    viewerValue = dataJson.getString(AppConfig.BANNER_VIEWER_9);
                                }

                                if (imagePath != null && imagePath.length() > 0) {
                                    item.url = imagePath;
                                    item.link = url_type;
                                    item.target = viewerValue;
                                }
                                bannerList.setItem(9, item);
                            }
                        }

                        // Settings read after the banners follow the same optional pattern: the
                        // value after the colon is what the app sees when the key is missing or
                        // null.
                        String mIntroTotalScreen = dataJson.isNull(AppConfig.INTRO_TOTAL_SCREEN) ? "N" : dataJson.getString
                                (AppConfig.INTRO_TOTAL_SCREEN);
                        String mIntroStartTop = dataJson.isNull(AppConfig.INTRO_START_TOP) ? "N" : dataJson.getString
                                (AppConfig.INTRO_START_TOP);

                        String mUseAlim = dataJson.isNull(AppConfig.USE_ALIM) ? "N" : dataJson.getString
                                (AppConfig.USE_ALIM);

                        String alimOnUseYN = !dataJson.isNull(AppConfig.ALIM_ON_USE_YN) ? dataJson.getString(AppConfig.ALIM_ON_USE_YN) : "";

                        String wishcartImage = !dataJson.isNull(AppConfig.WISHCART_IMAGE) ?
                                dataJson.getString(AppConfig.WISHCART_IMAGE) : "false";
                        String autoslideBottom = !dataJson.isNull(AppConfig.AUTOSLIDE_BOTTOM) ?
                                dataJson.getString(AppConfig.AUTOSLIDE_BOTTOM) : "false";
                        String simpleLoginImage = !dataJson.isNull(AppConfig.SIMPLE_LOGIN_IMAGE) ?
                                dataJson.getString(AppConfig.SIMPLE_LOGIN_IMAGE) : "false";

                        String autoLoginValue = !dataJson.isNull(AppConfig.AUTO_LOGIN) ? dataJson.getString(AppConfig.AUTO_LOGIN) :
                                "false";

                        String customizeValue = !dataJson.isNull(AppConfig.CUSTOMIZE)
                                ? dataJson.getString(AppConfig.CUSTOMIZE)
                                : "false";

                        String tabBarTypeSE = !dataJson.isNull(AppConfig.TAB_BAR_TYPE_SE) ? dataJson.getString(AppConfig.TAB_BAR_TYPE_SE) : "N";

                        // Without a server value, new_detail_type becomes "logapp1" for the eleven
                        // listed admin ids and null for every other shop.
                        String newDetailType = !dataJson.isNull(AppConfig.NEW_DETAIL_TYPE)
                                ? dataJson.getString(AppConfig.NEW_DETAIL_TYPE)
                                : AppConfig.adminId.equals("shopuser01") ||
                                AppConfig.adminId.equals("shopuser02") ||
                                AppConfig.adminId.equals("shopuser03") ||
                                AppConfig.adminId.equals("shopuser04") ||
                                AppConfig.adminId.equals("shopuser05") ||
                                AppConfig.adminId.equals("shopuser06") ||
                                AppConfig.adminId.equals("shopuser07") ||
                                AppConfig.adminId.equals("shopuser08") ||
                                AppConfig.adminId.equals("shopuser09") ||
                                AppConfig.adminId.equals("shopuser10") ||
                                AppConfig.adminId.equals("shopuser11") ? "logapp1" : null;

                        String webType = !dataJson.isNull(AppConfig.WEB_TYPE) ? dataJson.getString(AppConfig.WEB_TYPE) : "DEFAULT";

                        String isUsableHelp = !dataJson.isNull(AppConfig.USABLE_HELP) ? dataJson.getString(AppConfig.USABLE_HELP) : "Y";

                        String sizeType = !dataJson.isNull(AppConfig.SIZE_TYPE) ? dataJson.getString(AppConfig.SIZE_TYPE) : "HALF";

                        String cateType = !dataJson.isNull(AppConfig.CATE_TYPE) ? dataJson.getString(AppConfig.CATE_TYPE) :
                                "shop_category";

                        String privacyPolicyType = !dataJson.isNull(AppConfig.PRIVACY_POLICY_TYPE) ? dataJson.getString
                                (AppConfig.PRIVACY_POLICY_TYPE) : "N";

                        // The CHECK_AUTH_CODE value is kept as webStartPage, and the device auth
                        // code is compared with it below. It defaults to the empty string, which
                        // skips that comparison.
                        String webStartPage = !dataJson.isNull(AppConfig.CHECK_AUTH_CODE) ? dataJson.getString(AppConfig.CHECK_AUTH_CODE) : "";

                        String introThemePage = !dataJson.isNull(AppConfig.INTRO_THEME_PAGE) ? dataJson.getString(AppConfig.INTRO_THEME_PAGE) :
                                null;

                        String alimUseYn = !dataJson.isNull(AppConfig.ALIM_USE_YN) ? dataJson.getString(AppConfig.ALIM_USE_YN) : null;

                        String useReview = !dataJson.isNull(AppConfig.USE_REVIEW) ? dataJson.getString(AppConfig.USE_REVIEW) : null;

                        String reflectionWidthIntro = !dataJson.isNull(AppConfig.REFLECTION_WIDTH_INTRO) ? dataJson.getString(AppConfig
                                .REFLECTION_WIDTH_INTRO) : null;
                        String reflectionWidthTheme = !dataJson.isNull(AppConfig.REFLECTION_WIDTH_THEME) ? dataJson.getString(AppConfig
                                .REFLECTION_WIDTH_THEME) : null;
                        String reflectionWidthHead = !dataJson.isNull(AppConfig.REFLECTION_WIDTH_HEAD) ? dataJson.getString(AppConfig
                                .REFLECTION_WIDTH_HEAD) : null;

                        JSONObject tabbarSetImageJson = !dataJson.isNull(AppConfig.TABBAR_SET_IMAGE)
                                ? dataJson.getJSONObject(AppConfig.TABBAR_SET_IMAGE)
                                : null;


                        String subFontType = !dataJson.isNull(AppConfig.SUB_FONT_TYPE)
                                ? dataJson.getString(AppConfig.SUB_FONT_TYPE)
                                : null;

                        String mainfontType = !dataJson.isNull(AppConfig.MAIN_FONT_TYPE)
                                ? dataJson.getString(AppConfig.MAIN_FONT_TYPE)
                                : null;

                        String hmallShareYn = !dataJson.isNull(AppConfig.HMALL_SHARE_YN)
                                ? dataJson.getString(AppConfig.HMALL_SHARE_YN)
                                : null;

                        // Read as an array, so a non-array value throws and sends the load to the
                        // catch below.
                        JSONArray hmallShareKeywordJson = !dataJson.isNull(AppConfig.HMALL_SHARE_KEYWORD)
                                ? dataJson.getJSONArray(AppConfig.HMALL_SHARE_KEYWORD)
                                : null;

                        String listFanding = !dataJson.isNull(AppConfig.LIST_FANDING)
                                ? dataJson.getString(AppConfig.LIST_FANDING)
                                : null;

                        String tabBarType = !dataJson.isNull(AppConfig.TAB_BAR_TYPE)
                                ? dataJson.getString(AppConfig.TAB_BAR_TYPE)
                                : null;

                        String headerTextStyle = !dataJson.isNull(AppConfig.HEADER_TEXT_STYLE)
                                ? dataJson.getString(AppConfig.HEADER_TEXT_STYLE)
                                : null;

                        String headerDesignType = !dataJson.isNull(AppConfig.HEADER_DESIGN_TYPE)
                                ? dataJson.getString(AppConfig.HEADER_DESIGN_TYPE)
                                : null;

                        String textHeaderStyle = !dataJson.isNull(AppConfig.TEXT_HEADER_STYLE)
                                ? dataJson.getString(AppConfig.TEXT_HEADER_STYLE)
                                : "kr";

                        String version = !dataJson.isNull(AppConfig.VERSION)
                                ? dataJson.getString(AppConfig.VERSION)
                                : "";

                        String shopToken = !dataJson.isNull(AppConfig.SHOP_TOKEN)
                                ? dataJson.getString(AppConfig.SHOP_TOKEN)
                                : "";

                        // A new map replaces AppConfig.settings as a whole, so no key from an
                        // earlier load survives. Several entries put below may be null, and get
                        // then returns null for them.
                        AppConfig.settings = new HashMap<String, String>();

                        AppConfig.settings.put(AppConfig.USE_BARCODE,
                                useBarcode);
                        AppConfig.settings.put(AppConfig.USE_SIMPLE_REVIEW,
                                useSimpleReview);
                        AppConfig.settings.put(AppConfig.PUSH_COLOR,
                                pushColor);
                        AppConfig.settings.put(AppConfig.PUSH_RECEIVE_DAY,
                                pushReceiveDay);
                        AppConfig.settings.put(AppConfig.USE_POPUP, usePopup);
                        AppConfig.settings.put(AppConfig.POPUP_IMAGE, popupImage);
                        AppConfig.settings.put(AppConfig.POPUP_LINK, popupLink);


                        AppConfig.settings.put(AppConfig.INTRO_ANDROID, introAndroid);

                        AppConfig.settings.put(AppConfig.PUSH_BENEFIT,
                                pushBenefit);
                        AppConfig.settings.put(AppConfig.INVITATION_BENEFIT,
                                invitationBenefit);
                        AppConfig.settings.put(AppConfig.IS_INVITATION,
                                isInvitation);
                        AppConfig.settings.put(AppConfig.SERVER, server);
                        AppConfig.settings.put(AppConfig.IS_JOIN,
                                isJoin);
                        AppConfig.settings.put(AppConfig.BACK_PATH,
                                back_path);
                        AppConfig.settings.put(AppConfig.FORWARD_PATH,
                                forward_path);
                        AppConfig.settings.put(AppConfig.DELIVERY_PATH,
                                delivery_path);
                        AppConfig.settings.put(AppConfig.INVITE_PATH,
                                invite_path);
                        AppConfig.settings.put(AppConfig.REVIEW_PATH, review_path);
                        AppConfig.settings.put(AppConfig.PUSH_PATH, push_path);
                        AppConfig.settings.put(AppConfig.MENU_PATH, menu_path);
                        AppConfig.settings.put(AppConfig.PASSWORD_RULE, password_rule);
                        AppConfig.settings.put(AppConfig.UPDATE_DATE, update_date);
                        AppConfig.settings.put(AppConfig.HOME_PATH, home_path);
                        AppConfig.settings.put(AppConfig.CATEGORY_PATH, category_path);
                        AppConfig.settings.put(AppConfig.MYPAGE_PATH, mypage_path);
                        AppConfig.settings.put(AppConfig.BASKET_PATH, basket_path);
                        AppConfig.settings.put(AppConfig.USE_BACK_BTN,
                                use_back_btn);
                        AppConfig.settings.put(AppConfig.USE_FORWARD_BTN, use_forward_btn);
                        AppConfig.settings.put(AppConfig.USE_HOME_BTN, use_home_btn);
                        AppConfig.settings.put(AppConfig.USE_CATEGORY_BTN,
                                use_category_btn);
                        AppConfig.settings.put(AppConfig.USE_MYPAGE_BTN, use_mypage_btn);
                        AppConfig.settings.put(AppConfig.USE_BASKET_BTN, use_basket_btn);
                        AppConfig.settings.put(AppConfig.USE_DELIVERY_BTN, use_delivery_btn);
                        AppConfig.settings.put(AppConfig.USE_INVITE_BTN, use_invite_btn);
                        AppConfig.settings.put(AppConfig.USE_REVIEW_BTN, use_review_btn);
                        AppConfig.settings.put(AppConfig.USE_PUSH_BTN, use_push_btn);
                        AppConfig.settings.put(AppConfig.USE_MENU_BTN, use_menu_btn);
                        AppConfig.settings.put(AppConfig.END_DATE,
                                enddate);
                        AppConfig.settings.put(AppConfig.AUTH_TYPE,
                                auth_type);

                        AppConfig.settings.put(AppConfig.MENU_COLOR,
                                menu_color);
                        AppConfig.settings.put(AppConfig.SHOP_NAME,
                                shopname);
                        AppConfig.settings.put(AppConfig.ANDROID_VERSION,
                                androidVersion);
                        AppConfig.settings.put(AppConfig.FREE_SHOP,
                                freeShop);
                        AppConfig.settings.put(AppConfig.NOTICE_DISPLAY,
                                String.valueOf(isNoticeDisplay));

                        AppConfig.settings.put(AppConfig.USE_INVITATION,
                                isInvitationPath);

                        AppConfig.settings.put(AppConfig.USE_NOTICE_POPUP,
                                useNoticePopup);
                        AppConfig.settings.put(AppConfig.USE_NOTICE,
                                use_notice);

                        AppConfig.settings.put(AppConfig.USE_BANNER_AUTO_SLIDE,
                                useBannerAutoSlide);

                        AppConfig.settings.put(AppConfig.INTRO_SEP_IMG,
                                introSepImgValue);
                        AppConfig.settings.put(AppConfig.INTRO_MUST_DOWN_IMG,
                                introMustDownImgValue);


                        AppConfig.settings.put(AppConfig.INTRO_TOTAL_SCREEN,
                                mIntroTotalScreen);
                        AppConfig.settings.put(AppConfig.INTRO_START_TOP,
                                mIntroStartTop);
                        AppConfig.settings.put(AppConfig.USE_ALIM,
                                mUseAlim);
                        AppConfig.settings.put(AppConfig.BOTTOM_MENU_DISPLAY,
                                bottomMenuDisplay);
                        AppConfig.settings.put(AppConfig.USE_SCRAP_BTN,
                                mUseScrapBtnValue);
                        AppConfig.settings.put(AppConfig.SCRAP_PATH,
                                mScrapPathValue);


                        AppConfig.settings.put(AppConfig.ALIM_ON_USE_YN,
                                alimOnUseYN);
                        AppConfig.settings.put(AppConfig.WISHCART_IMAGE,
                                wishcartImage);
                        AppConfig.settings.put(AppConfig.AUTOSLIDE_BOTTOM,
                                autoslideBottom);
                        AppConfig.settings.put(AppConfig.SIMPLE_LOGIN_IMAGE,
                                simpleLoginImage);
                        AppConfig.settings.put(AppConfig.AUTO_LOGIN,
                                autoLoginValue);
                        AppConfig.settings.put(AppConfig.CUSTOMIZE,
                                customizeValue);
                        AppConfig.settings.put(AppConfig.TAB_BAR_TYPE_SE,
                                tabBarTypeSE);
                        AppConfig.settings.put(AppConfig.NEW_DETAIL_TYPE,
                                newDetailType);
                        AppConfig.settings.put(AppConfig.WEB_TYPE,
                                webType);
                        AppConfig.settings.put(AppConfig.USABLE_HELP,
                                isUsableHelp);
                        AppConfig.settings.put(AppConfig.SIZE_TYPE,
                                sizeType);
                        AppConfig.settings.put(AppConfig.CATE_TYPE,
                                cateType);
                        AppConfig.settings.put(AppConfig.PRIVACY_POLICY_TYPE,
                                privacyPolicyType);

                        AppConfig.settings.put(AppConfig.CHECK_AUTH_CODE,
                                webStartPage);
                        AppConfig.settings.put(AppConfig.PROMOTION_COMMENT,
                                promotionComment);
                        AppConfig.settings.put(AppConfig.INTRO_TIME,
                                introTime);
                        AppConfig.settings.put(AppConfig.INTRO_VIDEO,
                                introVideo);

                        AppConfig.settings.put(AppConfig.INTRO_THEME_PAGE,
                                introThemePage);

                        pref.putString("ALIM_ON_USEYN", introThemePage);

                        AppConfig.settings.put(AppConfig.ALIM_USE_YN,
                                alimUseYn);
                        // 알림설정 팝업, 공유(SNS), 파워폴더, 회원가입 등 나머지 설정: key, value when missing
                        String[][] moreSettings = {{AppConfig.pendingAnimation, "0"}, {AppConfig.pendingMessageB, "0"},
                                {AppConfig.touchStartX, ""}, {AppConfig.touchStartY, ""},
                                {AppConfig.menuKakaoLink, "false"}, {AppConfig.kakaoLinkKey, ""},
                                {AppConfig.menuKakaoStory, "false"}, {AppConfig.menuFacebook, "false"},
                                {AppConfig.menuTwitter, "false"}, {AppConfig.instagramEnabledKey, "false"},
                                {AppConfig.callbackText, "NO"}, {AppConfig.refreshFlag, "false"},
                                {AppConfig.KEY_USE_DRAWER, "false"}, {AppConfig.keyHistoryTarget, null},
                                {AppConfig.alarmHourSetting, null}, {AppConfig.folderEnabled, null},
                                {AppConfig.FOLDER_MENU_LIST, null}, {AppConfig.FOLDER_MENU_COLOR, null},
                                {AppConfig.FOLDER_MENU_OPACITY, null}, {AppConfig.buttonVisible, null},
                                {AppConfig.disableLongPress, null}, {AppConfig.hiddenRowFlag, null},
                                {AppConfig.flagB, null}, {AppConfig.gaFlagKey, null}, {AppConfig.keyNotiLogUrl, null}};
                        // optString returns the second column when a key is absent. Keys listed
                        // with "0" or "false" therefore get that text, and those listed with null
                        // stay null when missing.
                        for (String[] setting : moreSettings) {
                            AppConfig.settings.put(setting[0], dataJson.optString(setting[0], setting[1]));
                        }
                        AppConfig.settings.put(AppConfig.USE_REVIEW,
                                useReview);
                        AppConfig.settings.put(AppConfig.REFLECTION_WIDTH_INTRO,
                                reflectionWidthIntro);
                        AppConfig.settings.put(AppConfig.REFLECTION_WIDTH_THEME,
                                reflectionWidthTheme);
                        AppConfig.settings.put(AppConfig.REFLECTION_WIDTH_HEAD,
                                reflectionWidthHead);

                        AppConfig.settings.put(AppConfig.EFFECT_SUPPORT,
                                Boolean.toString(effectSupport));

                        AppConfig.settings.put(AppConfig.USE_LIMIT_NOIMG, mWithoutImg);

                        // Only the exact string "false" counts as a paid shop; "true", "N" or any
                        // other value is handled as a free shop below.
                        boolean notFreeShop = freeShop.equals("false");

                        // Random intro images are read only for paid shops. For free shops
                        // randomImageJson stays null, and applyIntroImage shows the default image.
                        if (notFreeShop && !dataJson.isNull(AppConfig.INTRO_RANDOM_IMAGES)) {
                            String introImage = dataJson.getString(AppConfig.INTRO_RANDOM_IMAGES);

                            if (introImage != null) {
                                try {
                                    // The text is parsed and serialized again, so only valid array
                                    // text reaches applyIntroImage; a parse error leaves the field
                                    // null.
                                    randomImageJson = new JSONArray(introImage).toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (useStartPageJson != null) {
                            AppConfig.settings.put(AppConfig.USE_START_PAGE,
                                    useStartPageJson.toString());
                        }

                        if (tabbarSetImageJson != null) {
                            AppConfig.settings.put(AppConfig.TABBAR_SET_IMAGE,
                                    tabbarSetImageJson.toString());
                        }

                        AppConfig.settings.put(AppConfig.SUB_FONT_TYPE,
                                subFontType);
                        AppConfig.settings.put(AppConfig.MAIN_FONT_TYPE,
                                mainfontType);
                        AppConfig.settings.put(AppConfig.HMALL_SHARE_YN,
                                hmallShareYn);

                        if (hmallShareKeywordJson != null) {
                            AppConfig.settings.put(AppConfig.HMALL_SHARE_KEYWORD,
                                    hmallShareKeywordJson.toString());
                        }

                        AppConfig.settings.put(AppConfig.LIST_FANDING,
                                listFanding);
                        AppConfig.settings.put(AppConfig.TAB_BAR_TYPE,
                                tabBarType);

                        // 무료 쇼핑몰은 헤더 스타일을 기본값으로 고정
                        String headerTextStyleValue = !notFreeShop ? "basic" : headerTextStyle;
                        AppConfig.settings.put(AppConfig.HEADER_TEXT_STYLE,
                                headerTextStyleValue);

                        // Free shops always get header design "N" and keep textHeaderStyle as
                        // read. For paid shops, a design of "N" forces the text header style back
                        // to "kr"; for example, a server value of "en" with design "N" is stored
                        // as "kr".
                        if (!notFreeShop) {
                            headerDesignType = "N";
                        } else if (headerDesignType != null && headerDesignType.equals("N")) {
                            textHeaderStyle = "kr";
                        }

                        AppConfig.settings.put(AppConfig.HEADER_DESIGN_TYPE,
                                headerDesignType);
                        AppConfig.settings.put(AppConfig.TEXT_HEADER_STYLE,
                                textHeaderStyle);
                        AppConfig.settings.put(AppConfig.VERSION,
                                version);
                        AppConfig.settings.put(AppConfig.SHOP_TOKEN,
                                shopToken);

                        // The device auth code and the server value are both logged only as "****"
                        // or null, so neither value reaches the log.
                        String deviceuuid = AppUtils.getAuthCode(this.activity);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "mGetAuthCode : " + (deviceuuid != null ? "****" : null));

                        AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.CHECKAUTHCODE : " + (AppConfig.settings.get
                                (AppConfig
                                        .CHECK_AUTH_CODE) != null ? "****" : null));

                        // The auth check runs only when the device has a code. An empty server
                        // value is only logged, a matching one continues with result as parsed,
                        // and a mismatch turns the run into a terminal failure.
                        if (deviceuuid != null) {
                            if (webStartPage.isEmpty()) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "인증키가 비어있음.");
                            } else if (!deviceuuid.equals(AppConfig.settings.get
                                    (AppConfig.CHECK_AUTH_CODE))) {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "인증키에 문제가 있음!");

                                // statusCode "403" with resultCode "8888" makes handleResult send
                                // 8888 to the handler without starting a retry. Any saved domain
                                // is dropped as well.
                                AppConfig.statusCode = "403";
                                this.resultCode = "8888";
                                this.result = false;

                                lastCode = "9999";
                                pref.putString("PREF_NEW_DOMAIN", null);

                            } else {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "인증키와 동일함.");
                            }
                        }
                    }


                } catch (Exception e) {
                    // Here a failed retry is final: statusCode becomes "403" and resultCode
                    // "9999", which handleResult reports as message 9999.
                    if (newDomain != null) {
                        AppConfig.statusCode = "403";
                        resultCode = "9999";
                        this.result = false;
                        pref.putString("PREF_NEW_DOMAIN", null);
                    }

                    e.printStackTrace();

                    // As with no response: unusable settings from a saved domain end the retries,
                    // from the default domain they start the lookup.
                    if (newDomain == null) {
                        fetchNewDomain(httpClient, response, pref);
                    }
                }
            } else {
                // With no response, resultCode can only be "403" here when AppConfig.statusCode is
                // already "403", and that run ends with "9999".
                if (resultCode.equals("403")) {
                    this.resultCode = "9999";
                    this.result = false;
                } else {
                    // The rest follows the same split as the catch above: a retry ends with
                    // "9999", and a first attempt looks up a new domain.
                    if (newDomain != null) {
                        AppConfig.statusCode = "403";
                        resultCode = "9999";
                        this.result = false;
                        pref.putString("PREF_NEW_DOMAIN", null);
                    } else {
                        fetchNewDomain(httpClient, response, pref);
                    }
                }
            }
        } else {
            // A task started for a status other than the current AppConfig.statusCode returns
            // false without sending any request.
            this.result = false;
        }

        return result;
    }

    /**
     * Meaningful only after handleResult has run on the UI thread; before that it returns false.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * Runs on the AsyncTask worker thread, so the network requests and JSON parsing in
     * loadSettings stay off the UI thread.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        return loadSettings(params);
    }

    /**
     * Runs on the UI thread with the result of loadSettings. When resultCode still matches
     * AppConfig.statusCode and result is true, it checks the end date and app version and
     * continues the intro. A match with a false result either retries or reports 9999. A changed
     * resultCode is read as an outcome code: "403" starts a retry, and "9999" or "8888" is
     * reported to the handler.
     */
    protected void handleResult(Boolean result) {

        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        if (this.resultCode.equals(AppConfig.statusCode)) {
            if (AppConfig.settings != null && result) {
                success = true;

                // Builds today's date as an eight-digit yyyyMMdd string, to compare with END_DATE
                // once its dashes are removed. Calendar.MONTH is zero-based, so month 2 becomes
                // "03", and day 5 becomes "05" through the zero padding.
                Calendar calnow = Calendar.getInstance();
                int year = calnow.get(Calendar.YEAR);
                int month = calnow.get(Calendar.MONTH);
                int day = calnow.get(Calendar.DATE);

                String ms = String.valueOf(month + 1);

                String ds = String.valueOf(day);

                if (( month + 1 ) < 10) {
                    ms = "0" + ms;
                }

                if ((day) < 10) {
                    ds = "0" + ds;
                }

                long dateResult = AppUtils.compareDates(String.valueOf(year) + ms + ds, AppConfig.settings.get
                        (AppConfig
                                .END_DATE).replace("-",
                        ""));

                // A negative result from AppUtils.compareDates locks the app behind a dialog
                // telling the user that service use is restricted and to contact the shop's
                // customer center. No handler message is sent in that case.
                if (dateResult < 0L) {
                    View.OnClickListener rightListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // Only the right button is handled: it dismisses the dialog through
                            // AppUtils and finishes the activity.
                            if (id == R.id.btnRight) {
                                AppUtils.dismissDialog();
                                ( (Activity) IntroTask.this.activity ).finish();
                            }
                        }
                    };

                    Dialog dialog = null;
                    dialog = AppUtils.createDialog(activity, "어플 서비스 이용에 제한이 있습니다.\n쇼핑몰 " +
                            "고객센터로 문의 주세요.", rightListener, true);

                    dialog.show();
                } else {
                    // Reads the installed versionName, also kept in AppConfig.appVersionName, to
                    // compare with the server's android_version.
                    PackageManager manager = activity.getPackageManager();

                    PackageInfo info = null;

                    try {
                        info = manager
                                .getPackageInfo(activity.getPackageName(), 0);
                        AppConfig.appVersionName = info.versionName;

                        // When AppUtils.needsUpdate reports an update, success goes back to false
                        // and the handler gets no message. The dialog's right button opens the
                        // app's market details page and finishes the activity.
                        if (AppUtils.needsUpdate(AppConfig.appVersionName, AppConfig.settings.get
                                (AppConfig.ANDROID_VERSION))) {
                            success = false;

                            View.OnClickListener rightListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int id = v.getId();
                                    if (id == R.id.btnRight) {
                                        AppUtils.dismissDialog();
                                        Intent intent = new Intent("android.intent.action.VIEW");
                                        intent.setData(Uri.parse("market://details?id=" + IntroTask.this.activity.getPackageName()));
                                        IntroTask.this.activity.startActivity(intent);
                                        IntroTask.this.activity.finish();
                                    }
                                }
                            };

                            String str = this.activity.getString(R.string.str_update_app);

                            Dialog dialog = null;

                            dialog = AppUtils.createDialog(activity, str, rightListener,
                                    true);

                            dialog.show();
                        } else {
                            // Message 1 is sent before the intro image is handled. Message 0
                            // follows only on the path where the images are unchanged.
                            resultHandler.sendEmptyMessage(1);

                            PrefStore pref = new PrefStore(this.activity);

                            String mAutoLogin = "";
                            String prefupdateDate = pref.getString("PREF_IMGUPLOADDATE_VALUE", "");

                            // PREF_IMGUPLOADDATE_VALUE holds the UPDATE_DATE of the last image
                            // refresh. Matching values mean the cached images are current, so the
                            // intro image is shown directly.
                            if (prefupdateDate.equals(AppConfig.settings.get
                                    (AppConfig
                                            .UPDATE_DATE))) {
                                applyIntroImage(pref);

                                mAutoLogin = pref.getString("PREF_AUTOLOGIN_VALUE", "");

                                AppUtils.log(AppUtils.LogLevel.ERROR, "mAutoLogin :" + mAutoLogin);

                                resultHandler.sendEmptyMessage(0);

                            } else {
                                // Otherwise the cached INTRO_ANDROID image is evicted from both
                                // the memory and the disk cache before applyIntroImage runs. The
                                // default intro image is therefore fetched again instead of being
                                // served from the cache.
                                MemoryCacheUtils.removeFromCache
                                        (AppConfig.settings.get
                                                        (AppConfig.INTRO_ANDROID),
                                                ImageLoader.getInstance().getMemoryCache());
                                DiskCacheUtils.removeFromCache(AppConfig.settings.get
                                                (AppConfig.INTRO_ANDROID),
                                        ImageLoader.getInstance().getDiskCache());

                                AppUtils.continueIntro(this.activity);
                                applyIntroImage(pref);

                                // The cache directory is then emptied through clearCacheDir, which
                                // deletes files only.
                                clearCacheDir(null);

                                // The new update date is stored only after the refresh has begun,
                                // so the next launch with the same date takes the direct path
                                // above.
                                pref.putString("PREF_IMGUPLOADDATE_VALUE", AppConfig.settings.get
                                        (AppConfig
                                                .UPDATE_DATE));

                                // ImageDownloadTask gets the same handler; this branch itself
                                // sends no message 0.
                                new ImageDownloadTask(this.activity, resultHandler).execute();
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A matching status with a false result is retried with a new task when
                // AppConfig.responseCode is 403. Otherwise the handler gets 9999.
                if (AppConfig.responseCode == 403) {
                    new IntroTask(this.activity, this.imageView, resultHandler, AppConfig.statusCode)
                            .execute(new String[0]);
                } else {
                    success = false;

                    resultHandler.sendEmptyMessage(9999);
                }

            }
        } else {
            // resultCode no longer matches, so it carries an outcome code. A "403" from
            // fetchNewDomain while statusCode is still "0" starts a retry with resultCode "0", and
            // that retry reads the saved domain.
            if (AppConfig.statusCode.equals("0") && this.resultCode.equals("403")) {
                new IntroTask(this.activity, this.imageView, resultHandler, AppConfig.statusCode)
                        .execute(new String[0]);
            }

            this.success = false;

            // These two checks report the terminal outcomes set in loadSettings: 9999 for a failed
            // attempt after statusCode became "403", and 8888 for an auth-code mismatch.
            if (AppConfig.statusCode.equals("403")&&this.resultCode.equals("9999")) {
                resultHandler.sendEmptyMessage(9999);
            }

            if (AppConfig.statusCode.equals("403")&&this.resultCode.equals("8888")) {

                resultHandler.sendEmptyMessage(8888);
            }
        }

        this.isSuccess();
    }

    /**
     * Called on the UI thread with the value from doInBackground, and hands everything to
     * handleResult.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        // Any dialog still held from an earlier call on this instance is dismissed first, so the
        // task holds only one loading dialog at a time.
        this.progressDialog = LoadingDialog.show(activity,
                "", "", true,
                false,
                null);
    }

}
