/*
 * Hosts the app's main WebView screen and holds the helpers it uses. It builds a device-derived
 * app key, opens the image gallery for uploads, and reads the stored alarm-popup state. It chooses
 * a browser package that supports Custom Tabs for a URL, maps menu keys to icon files saved in app
 * storage, handles back navigation inside the WebView, and finds menu entries in the JSON menu
 * config. The WebView and the application context sit in static fields, so the static helpers
 * depend on them being set first.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.CryptoUtil;
import app.util.LoaderState;
import app.util.ParamList;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields hold views and page state shared across the activity's callbacks; the two static
 * fields outlive any single instance of it.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    // views
    private ProgressBar progressBar;
    private TextView headerTitle;
    private LinearLayout headerRow;
    /**
     * Static, so code without a reference to this activity can reach the WebView; handleBackPress
     * navigates through it.
     */
    public static WebView webView;        // main webview
    /**
     * getAlimOnState is static and builds its PrefStore from this field, so it needs the field
     * assigned before it is called.
     */
    private static Context appContext;   // app-wide context
    private DrawerLayout drawerLayout;   // side drawer
    private LinearLayout headerLayout2;
    private FrameLayout contentFrame;
    private LinearLayout bottomBar;
    private ImageView alarmImage;
    private TextView alimTitle;
    private TextView statusText;
    private TextView badgeView;
    private String lastUrl;
    private LinearLayout alimLayout2;
    private LinearLayout headerLayout ;
    private TextView counterView;
    private ImageView rightIcon;
    private LinearLayout alarmLayout;
    private LinearLayout menuLayout;
    private TextView menuTitle;
    private Dialog dialog = null;
    /**
     * Preference key under which an AlarmPopupState name is stored; getAlimOnState reads it with
     * DEFAULT as the fallback.
     */
    private static final String ALIM_ON_ALERTPOPUP_STATE = "ALIM_ON_ALERTPOPUP_STATE";
    /**
     * Service action a browser exposes when it supports Custom Tabs; findCustomTabsPackage probes
     * each browser package with it.
     */
    private static final String ACTION_CUSTOM_TABS_CONNECTION =
            "android.support.customtabs.action.CustomTabsService";
    private boolean hasError;

    private String confirmMessage = null;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private String targetUrl;

    private String downloadUrl;

    /**
     * Request code that marks the gallery pick started by openImagePicker, so its result can be
     * told apart from other activity results.
     */
    private static final int PICK_IMAGE_REQUEST = 10002;
    private final Handler handler;
    // file upload
    private ValueCallback uploadCallback;
    private ParamList photoUploader;
    private String alarmData;


    /**
     * openImagePicker moves this from INIT to GALLY and leaves any other value untouched.
     */
    private PageState launchState;

    public enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE

    }
    public enum AlarmPopupState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * valueOf needs the exact, case-sensitive constant name. For example, "ALIM_ON_MAINTAIN"
         * gives ALIM_ON_MAINTAIN, but "alim_on_maintain" throws and falls back to DEFAULT. A null
         * input also throws and is caught, so this never returns null.
         */
        public static AlarmPopupState parse(String s) {
            try {
                return valueOf(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return DEFAULT;
        }
    }


    private boolean fromJoin;

    private int retryCount;
    private int displayMode;

    private boolean isFullscreen;
    private boolean isLoading;
    private boolean isConfirmShowing;
    private AppState dialogHelper;

    private View.OnClickListener menuClickListener;
    private int currentPage;
    private String alarmHourKey;
    private ValueCallback filePathCallback;
    private Uri cameraImageUri;

    private ValueCallback fileUploadCallback;

    private JsResult pendingJsResult;
    private String deepLink;

    private LoaderState dailyPopup;
    private Dialog alertDialog;
    private String homeUrl;

    private float touchStartX;
    private float touchStartY;


    private ImageView img_pager_tab2;


    private LinearLayout paintLayout;


    /**
     * If encryption throws any of the caught exceptions, the key stays empty. The method then
     * returns "" with no prefix, so callers must handle an empty key.
     */
    private String getAppKey() {
        String key = "";
        try {
            key = CryptoUtil.encrypt(AppUtils.getDeviceInfo(this), "YOUR_ENCRYPTION_KEY");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }
        // The prefix is added only to a real result, so an encryption failure does not produce the
        // bare string "PowerApp_".
        if (!key.isEmpty()) { key = "PowerApp_" + key; }
        // Strips every line break, including any inside the encrypted text, so the key is returned
        // as one line.
        key = key.replace("\n", "");
        return key;
    }
    /**
     * Opens the system picker filtered to images. The chosen item comes back as an activity result
     * tagged with PICK_IMAGE_REQUEST.
     */
    private void openImagePicker() {
        //갤러리 열기
        if (launchState == PageState.INIT ) {
            launchState = PageState.GALLY;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_IMAGE_REQUEST);


    }

    /**
     * When nothing is stored, the default "DEFAULT" string parses back to DEFAULT. An unrecognised
     * stored name also gives DEFAULT.
     */
    public static AlarmPopupState getAlimOnState() {
        String alimInfoValue = new PrefStore(appContext).getString(ALIM_ON_ALERTPOPUP_STATE, AlarmPopupState.DEFAULT.toString());
        return AlarmPopupState.parse(alimInfoValue);
    }

    /**
     * Returns null when no browser for the URL supports Custom Tabs. If exactly one does, that one
     * is used. If several do, the default browser is chosen when it is among them and no app
     * claims this URL's specific host and path; otherwise the first listed Chrome variant found is
     * used, or null if there is none.
     */
    public static String findCustomTabsPackage(Context context, String url) {
        PackageManager pm = context.getPackageManager();

        // Step 1: 기본 브라우저 패키지 파악
        Intent openUriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity can return null when nothing handles the URL, so the default package
        // stays null and the later default-browser branch is skipped.
        ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(openUriIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultViewHandlerInfo != null) {
            defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
        }

        // Step 2: Custom Tabs 지원 패키지 나열
        List<ResolveInfo> resolvedActivityList =
                pm.queryIntentActivities(openUriIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        // A package counts as supporting Custom Tabs only if it also resolves a service for the
        // Custom Tabs action.
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent2 = new Intent();
            serviceIntent2.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent2.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent2, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Step 3: 최종 선택
        String packageName = null;

        if (packagesSupportingCustomTabs.isEmpty()) {
            packageName = null; // CCT 미지원
        } else if (packagesSupportingCustomTabs.size() == 1) {
            packageName = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && !hasSpecializedHandler(context, openUriIntent)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            // 기본 브라우저가 CCT 후보에 있고, 특수 처리기 없음 → 그대로 사용
            packageName = defaultViewHandlerPackageName;
        } else {
            // Chrome 계열 패키지를 순서대로 선택, 없으면 null
            final String PREFERRED_BROWSERS[] = {
                    "com.android.chrome",
                    "com.chrome.beta",
                    "com.chrome.dev",
                    "com.google.android.apps.chrome",
            };
            // The array order sets priority: the stable Chrome package wins over beta and dev when
            // several are installed.
            for (String pref : PREFERRED_BROWSERS) {
                if (packagesSupportingCustomTabs.contains(pref)) {
                    packageName = pref;
                    break;
                }
            }
        }

        return packageName;
    }

    /**
     * Returns true when any activity handling the intent declares a filter with both data
     * authorities and data paths, meaning an app is registered for specific URLs and not just
     * generic browsing. GET_RESOLVED_FILTER is required, because resolveInfo.filter is only filled
     * in with that flag. A RuntimeException is logged and the method returns false.
     */
    private static boolean hasSpecializedHandler(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers =
                    pm.queryIntentActivities(
                            intent,
                            PackageManager.GET_RESOLVED_FILTER);
            if (handlers.size() == 0) {
                return false;
            }
            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null) {
                    continue;
                }
                if (filter.countDataAuthorities() == 0 ||
                        filter.countDataPaths() == 0) {
                    continue;
                }
                if (resolveInfo.activityInfo == null) {
                    continue;
                }
                return true;
            }
        } catch (RuntimeException e) {
            AppUtils.log(
                    AppUtils.LogLevel.ERROR,
                    "Runtime exception while getting specialized handlers");
        }
        return false;
    }

    /**
     * Maps a menu key to its icon name stored in preferences, then builds a path under the app's
     * files directory with ".png" appended. For example, "tel" with a stored name "t1" gives
     * filesDir + "/t1.png". An unknown key or a missing preference returns null; keyValue must not
     * be null.
     */
    private String getMenuIconPath(String keyValue) {
        final String gif = ".png";
        PrefStore pref = new PrefStore(this);
        String icon = null;

        if (keyValue.equals("sns")) {
            icon = pref.getString(AppConfig.ICON_SNS, null);
        } else if (keyValue.equals("delivery")) {
            icon = pref.getString(AppConfig.ICON_DELIVERY, null);
        } else if (keyValue.equals("tel")) {
            icon = pref.getString(AppConfig.ICON_TEL, null);
        } else if (keyValue.equals("product")) {
            icon = pref.getString(AppConfig.ICON_PRODUCT, null);
        } else if (keyValue.equals("cartfree")) {
            icon = pref.getString(AppConfig.ICON_CARTFREE, null);
        } else if (keyValue.equals("bookmark")) {
            icon = pref.getString(AppConfig.ICON_BOOKMARK, null);
        } else if (keyValue.equals("custom_1")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_1, null);
        } else if (keyValue.equals("custom_2")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_2, null);
        } else if (keyValue.equals("custom_3")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_3, null);
        } else if (keyValue.equals("custom_4")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_4, null);
        } else if (keyValue.equals("custom_5")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_5, null);
        } else if (keyValue.equals("custom_6")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_6, null);
        } else if (keyValue.equals("custom_7")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_7, null);
        } else if (keyValue.equals("custom_8")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_8, null);
        } else if (keyValue.equals("custom_9")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_9, null);
        } else if (keyValue.equals("custom_10")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_10, null);
        } else if (keyValue.equals("custom_11")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_11, null);
        } else if (keyValue.equals("custom_12")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_12, null);
        } else if (keyValue.equals("custom_13")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_13, null);
        } else if (keyValue.equals("custom_14")) {
            icon = pref.getString(AppConfig.ICON_CUSTOM_14, null);
        }

        if (icon == null) return null;
        return getFilesDir() + "/" + icon + gif;
    }

    /**
     * Steps back through WebView history when there is any. Otherwise it only shows a toast and
     * does not close the activity.
     */
    private void handleBackPress() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        else{
            Toast.makeText(this, AppUtils.getString(appContext, R.string.msg_back_press_dup), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The caller's index is zero-based, while the stored position is a one-based string, so index
     * 0 matches the item whose position is "1". The first match is returned. A missing menu, bad
     * JSON or a non-numeric position throws, which stops the search and returns null.
     */
    private JSONObject findMenuItem(int index) {
        try {
            String menuStr = (String) AppConfig.configMap.get(AppConfig.MENU_KEY);
            JSONArray menuArr = new JSONArray(menuStr);
            int len = menuArr.length();
            for (int i=0; i< len; i++) {
                JSONObject item = menuArr.getJSONObject(i);
                int pos = Integer.parseInt(item.getString(AppConfig.MENU_POSITION_KEY));
                if (index+1 == pos) {
                    return item;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
