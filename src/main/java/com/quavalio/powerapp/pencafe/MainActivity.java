/*
 * Hosts the app's main screen around a shared WebView and keeps the state of its menus,
 * notification settings and back navigation. Back presses walk the WebView history to the nearest
 * entry that checkLoginState accepts, or else need a second press inside a two-second window to close
 * the activity. The notification controls write switch states and picked times to PrefStore.
 * Turning a setting off goes through a confirmation dialog, which updates preferences, visible
 * layouts and the server in a fixed order. Many static helpers take the activity as an argument
 * and read or write its private fields, so nested and anonymous listeners share one set of
 * activity state.
 */
package com.quavalio.powerapp.pencafe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import analytics.AnalyticsInterface;
import app.bookmark.BookMarkDialog;
import app.payload.ParsedPayload;
import app.payload.PayloadNode;
import app.payload.PayloadParser;
import app.util.ActivityState;
import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import app.util.ApiClient;
import app.util.AppState;
import app.util.AppWebView;
import app.util.BannerList;
import app.util.CryptoUtil;
import app.util.FontProvider;
import app.util.IntroTask;
import app.util.LoaderState;
import app.util.LoadingDialog;
import app.util.MediaScanner;
import app.util.MessageDialog;
import app.util.ParamList;
import app.util.PopupHelper;
import app.util.SecureRequestTask;
import app.util.UserNameTask;
import app.util.WebViewConfigurator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import location.LocationChecker;
import location.LocationReceiver;
import push.PushInfo;
import util.AlarmDialogTask;
import util.AlarmOffDialog;
import util.AppConfig;
import util.AppController;
import util.AppUtils;
import util.FileChooserHelper;
import util.PrefStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 *
 * @brief 메인 페이지
 * @file MainActivity.java
 * The type Main activity.
 *
 * Suppresses lint warnings about calls to APIs newer than the minimum SDK for the whole class, so
 * such calls are not flagged here.
 * Most fields hold views and page state shared across the activity's callbacks; the two static
 * fields outlive any single instance of it.
 * Lint warnings about API levels are suppressed for the whole class; the activity itself is the
 * click and touch listener for almost every view bound in buildMenu.
 * NewApi lint warnings are suppressed for the whole class, so version guards such as the SDK_INT
 * test around POST_NOTIFICATIONS have to be kept by hand.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    // Stages a page can be in; the activity starts at NONE through the pageState field.
    public enum PageState {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    // Reacts to every broadcast it is registered for in the same way, refreshing the badge with
    // both flags set and ignoring the intent's contents.
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.refreshBadge(true, true);
        }
    }

    // Static fields are shared by every instance of the activity and can be reached from other
    // classes without an instance.
    /**
     * The listener, dialog, message and showing flag are kept together as static fields so the
     * alert built in openCallUrl can be reached and closed from outside this instance.
     */
    /**
     * Static so the anonymous guide-dialog listeners created in onClick can be stored here and
     * reached outside this instance; it is replaced each time a guide dialog is built.
     */
    public static View.OnClickListener dialogClickListener;
    /**
     * getAlimOnState is static and builds its PrefStore from this field, so it needs the field
     * assigned before it is called.
     */
	/**
	 * Shared by static and instance code (saveAlertState, showPushNotification, the dialog
	 * builders); it must be assigned before any of them runs.
	 */
    /**
     * Static, so it is shared by all instances; refreshMainScreen resolves its button and version
     * strings through it with AppUtils.getString.
     */
    /**
     * Read through getAppContext() by the listeners below to look up string resources and display
     * metrics.
     */
    /**
     * Used for resource strings and as the owner context of the guide and language dialogs, and
     * read back through getAppContext inside the language listener.
     */
    /**
     * Static, so every instance of the activity shares one context reference.
     */
    private static Context appContext;
    // Being static, this reference keeps the WebView reachable until it is reassigned, and
    // navigateBack works on whatever view it holds.
    /**
     * Static so anonymous listeners and other classes can reach the current page without holding
     * the activity; every menu action reads or loads URLs through it.
     */
    /**
     * Static, so code without a reference to this activity can reach the WebView; handleBackPress
     * navigates through it.
     */
    /**
     * Public and static: popup clicks and the mypage fallback call loadUrl on it, and setUserAgent
     * edits its settings, so it must be assigned before any of these run.
     */
    /**
     * Static and reassigned on every setupViews call; the listeners read this field rather than a
     * captured local, so they always act on the most recently assigned WebView.
     */
    /**
     * Static so the daily-popup listener and the 10000 branch can load a URL without an activity
     * reference.
     */
    /**
     * Static and shared: every navigation case in onClick loads into, reloads, or reads the
     * address of this one view.
     */
    // Global UI Parameter
	/**
	 * Static so the handlers and delayed runnables below can load pages into the same view the
	 * activity shows.
	 */
    /**
     * Public and static; the client callbacks use this field rather than their view parameter for
     * scrollTo, stopLoading and the login-state script.
     */
	/**
	 * This is the static target that UploadResultHandler uses for both evaluateScript and loadUrl,
	 * so it must be assigned before an upload message arrives.
	 */
    public static WebView webView;
    public static long lastResumeTime;
    public static long lastToastTime;
    /**
     * Set true just before the guide dialog is shown and reset to false only by that dialog's own
     * click listener.
     */
    public static boolean dialogShowing;
    public static Dialog sharedDialog;
	/**
	 * These are static so the anonymous listener in showAlertDialog, and other classes, reach the
	 * current alert through the class; only one such alert is tracked across all instances.
	 */
    public static String dialogMessage;
    public static JsResult globalJsResult;

    private LinearLayout headerLayout;
    private String baseUrl;
    private DrawerLayout drawerLayout;
    private LinearLayout footerLayout;
    private ImageView badgeIcon;
    private ImageView menuIcon;
    private LinearLayout bottomMenuLayout;
    private LinearLayout topMenuLayout;
    private ImageView backIcon;
    private EditText codeEditText;
    private FrameLayout overlayLayout;
    private ImageView rightIcon;
    private EditText searchEditText;
    /**
     * Holds the last CODE_128 bitmap made from the stored user id; it is left null when encoding
     * throws.
     */
    /**
     * Holds the bitmap last encoded from the user id; it is replaced on each refresh that has
     * barcodes enabled.
     */
    private Bitmap barcodeBitmap;
    private LinearLayout alimSettingLayout;
    private LinearLayout leftLayout;
    private ImageView alarmIcon;
    private LinearLayout centerLayout;
    private LinearLayout settingLayout;
    private LinearLayout rightLayout;
    private LinearLayout noticeLayout;
    private LinearLayout homeMenuLayout;
    private TextView counterView;
    // 아이콘 사이즈
    private int iconSizePx;
    private LinearLayout categoryLayout;
    private AppWebView cacheHolder;
    private LinearLayout searchLayout;
    private AppWebView overlayWebView;
    private LinearLayout cartLayout;
    private ImageView barcodeImage;
    /**
     * Filled from the window's display metrics in pixels, and only when the folder button is set
     * up.
     */
    private int screenWidth;
    private LinearLayout myPageLayout;
    private LinearLayout codeLayout;
    /**
     * Receives the URI array for request code 10004 and is nulled after one delivery so it is
     * answered only once.
     */
    private ValueCallback filePathCallback;
    private FrameLayout webContainer;
    /**
     * Target URI for a camera capture; it is deleted when the capture is cancelled or when the
     * result carries its own data string.
     */
    private Uri cameraImageUri;
    private LinearLayout contentLayout;
    // views
    private ProgressBar progressBar;
    private TextView titleView;
    private LoaderState dailyPopup;
    // 스크롤 이벤트
    private float touchStartX;
    private TextView subtitleView;
    private LinearLayout alimTimeLayout;
    /**
     * The touchStartX and touchStartY locals in onPageFinished and handleMessage shadow these
     * fields and read AppConfig.configMap instead.
     */
    private float touchStartY;
    private TextView linkText;
    private boolean menuVisible;
    private LinearLayout tabLayout;
    private boolean ready;
    private LinearLayout toolbarLayout;
    private ActivityState activityState;
    private LinearLayout managerLayout;
    private LinearLayout eventLayout;
    private String categoryUrl;
    private LinearLayout couponLayout;
    private LinearLayout barcodeLayout;
    private TextView alimTitle;
    private ImageView alarmImage;
    private TextView statusText;
    private TextView alarmTextView;
    private TextView cancelText;
    private PopupHelper dialogHelper;
    private TextView confirmText;
    private AlarmOffDialog alarmOffDialog;
    private LinearLayout alarmInfoLayout;
    private View.OnClickListener clickListener;
    private TextView versionText;
    private LinearLayout popupLayout;
    private ImageView centerIcon;
    private LinearLayout scanLayout;
    private String alimValue;
    private AppState loginManager;
    /**
     * Same "Y"/"N" rule as alarmValue, stored under PREF_ALIM_INFO_VALUE; both flags are always
     * sent together to AlarmSettingSyncTask.
     */
    private String alimInfoValue;
    private String deepLink;
    private LinearLayout buttonLayout;
    private LinearLayout loadingLayout;
    private TextView barcodeText;
    private TextView barcodeNumberText;
    private String currentUrl;
    private LinearLayout rowLayout;
    private String lastUrl;
    private ArrayList historyItems;
    /**
     * Raw list of String tokens such as "home", "push" or "custom_3". buildMenu only appends to
     * it and never clears it, so a second call would add duplicate tokens and duplicate cells.
     */
    private ArrayList itemList = new ArrayList();
    private String category;
    // file upload
    /**
     * Receives a single URI for request code 10001 and is nulled after delivery.
     */
    private ValueCallback uploadCallback;
    private TextView timeText;
    private LinearLayout emptyLayout;
    private String mainUrl;
    private String secureKey;
    private String keyword;
	/**
	 * Registered in onResume for the push-badge action; a broadcast shows both badge views.
	 */
    private NetworkReceiver networkReceiver;
    private WebView contentWebView;
    /**
     * URL to load once connectivity returns; when it is null, the 400 branch reloads the current
     * page instead.
     */
    private String cachedValue = null;
    private boolean loadingError = false;
    /**
     * Null until setLanguageDialog stores a dialog.
     */
    /**
     * Built on the first language tap and then reused, so the listener captured at that first
     * build stays in effect for the life of this activity.
     */
    // Global Parameter
    private Dialog dialog = null;
    // Window in milliseconds for a second back press to close the activity; navigateBack compares
    // the gap between presses against it, inclusive.
    private final long exitInterval = 2000L;
    // Starts at zero, so the first back press gives a gap equal to the current clock time, far
    // above 2000, and only shows the toast.
    private long lastBackPressTime = 0L;
    // The no-argument Handler binds to the looper of the thread that constructs the activity.
    private final Handler handler = new Handler();
    private ArrayList paramList = new ArrayList<>();
    private String cachedVersion = null;
    boolean slideMenuEnabled = false;
    private boolean pageLoaded = false;
    private String authCode = "";
    private final int clickInterval = 500;
    private boolean alarmChecked = false;
    // Starts at NONE, the first PageState constant.
    private PageState pageState = PageState.NONE;
    /**
     * Rewritten on every refresh to "Y" or "N", and forced to "N" when both saved times are empty.
     */
    /**
     * "N" hides managerLayout; any other value shows it, both in the manager toggle and whenever a
     * notice flag is switched on.
     */
    private String managerValue = null;
    /**
     * "Y" or "N" as read from PREF_ALIM_VALUE; together with alimInfoValue it decides whether the
     * switch and manager rows are shown.
     */
    /**
     * Holds "Y" or "N"; onClick turns it from "N" to "Y" and stores it under PREF_ALIM_VALUE, and
     * any other value leads to showAlarmOffDialog instead.
     */
    private String alarmValue = null;
    private String autoLoginValue = null;
    private String title = null;
    private String imgUrl = null;
    private String mode = null;
    private boolean alertEnabled = true;
    private boolean alarmEnabled = true;
    private String deepLinkUrl = null;
    private boolean fromMarket = false;
    private boolean autoLogin = false;
    private int retryCount = 0;
    private boolean fullscreen = false;
    private int pageIndex = 0;
    private boolean fromJoin = false;
    private int currentPage = 0;
    private boolean launchWithExternalBrowser = false;
    private boolean paused = false;
    private boolean notifying = false;
    private boolean confirmShowing = false;
    private Animation slideAnimation = null;
    private String notiClick = null;
    private int loadCount = 0;
    private boolean loadingPage = false;
    private boolean alimInitialized = false;
    private boolean cacheCleared = false;
    private boolean eventShown = false;
    private Dialog alimDialog = null;
    private String confirmMessage = null;
    private JsResult pendingJsResult = null;
    private View.OnClickListener confirmClickListener = null;
    private String localeCode = null;
    String cameraFilePath = null;
    GeolocationPermissions.Callback geoCallback = null;

    // Registered while the activity is being constructed, as the activity result API requires
    // registration before the activity is started; the permission-to-grant map is handed to
    // onPermissionResult.
	/**
	 * Requests several permissions in one call; the geolocation prompt launches it with fine and
	 * coarse location, so it must be non-null by the time a page asks.
	 */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {

        onPermissionResult(result);

    });

    // Maps each known switch id to its own boolean preference key and stores the new checked
    // state. Ids not listed are ignored, and each change opens a fresh PrefStore.
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            PrefStore pref = new PrefStore(MainActivity.this);

            if (id == R.id.alarm_switch) {
                pref.putBoolean("PREF_LED_VALUE", isChecked);
            } else if (id == R.id.alarm_switch2) {
                pref.putBoolean("PREF_VIBRATION_VALUE", isChecked);
            } else if (id == R.id.alarm_switch3) {
                pref.putBoolean("PREF_SOUND_VALUE", isChecked);
            } else if (id == R.id.alarm_switch4) {
                pref.putBoolean("PREF_SCREEN_VALUE", isChecked);
            }
        }
    };

    private boolean alimOverrideChecked = false;

    private boolean alimInfoOverrideChecked = false;

    // Passes the picked hour and minute to invokeSetTimeText under slot "1"; the second listener uses
    // slot "2", so one method serves both pickers.
    private TimePickerDialog.OnTimeSetListener firstTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            MainActivity.invokeSetTimeText(MainActivity.this, "1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener secondTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            MainActivity.invokeSetTimeText(MainActivity.this, "2", hourOfDay, minute);
        }
    };

    // Receives a string value and only logs it at debug level; nothing else reads the value.
    private ValueCallback mValueCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            AppUtils.log(AppUtils.LogLevel.DEBUG, "mValueCallback onReceiveValue : " + value);
        }
    };

    boolean permissionRequested = false;

    // Like the other static getters and setters below, this adds no logic; it exists so code
    // outside the instance's own methods can reach a private field or method through an explicit
    // activity argument.
    static String getSecureKey(MainActivity activity) {
        return activity.secureKey;
    }

    static void setAlimInitialized(MainActivity activity, boolean alimInitialized) {
        activity.alimInitialized = alimInitialized;
    }

    static void callSetupViews(MainActivity activity) {
        activity.setupViews();
    }

    // CookieManager.flush writes cookies held in memory to persistent storage, so they remain
    // after the process ends.
    private void flushCookies() {
        CookieManager.getInstance().flush();
    }

    static ImageView getAlarmImage(MainActivity activity) {
        return activity.alarmImage;
    }

    static void setLoadingPage(MainActivity activity, boolean loadingPage) {
        activity.loadingPage = loadingPage;
    }

    static void callUpdateAlimVisibility(MainActivity activity, boolean enabled) {
        activity.updateAlimVisibility(enabled);
    }

    // Goes back to the nearest earlier history entry accepted by checkLoginState;
    // without one, a second back press within the interval closes the activity.
    private void navigateBack() {
            // copyBackForwardList returns a snapshot of the history, so the indices below refer to
            // that snapshot and not to later navigation.
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            int currentIndex = webBackForwardList.getCurrentIndex();

            AppUtils.LogLevel level = AppUtils.LogLevel.ERROR;
            AppUtils.log(level, "currentIndex is : " + currentIndex);
            AppUtils.log(level, "webBackForwardList size is : " + webBackForwardList.getSize());

            // -1 means no accepted entry was found. It is also the value when the scan below is
            // skipped.
            int findBackNum = -1;
            // The scan runs only when at least two entries lie behind the current one. It goes
            // from the nearest older entry down to index 0 and stops at the first URL checkLoginState
            // accepts.
            if (currentIndex > 1) {
                for (int i = currentIndex - 1; i > -1; i--) {
                    if (checkLoginState(webBackForwardList.getItemAtIndex(i).getUrl())) {
                        findBackNum = i;
                        break;
                    }
                }
            }

            // With exactly one older entry, that entry decides alone: a normal goBack if it is
            // accepted, otherwise the double-press exit logic.
            if (currentIndex == 1) {
                webBackForwardList.getItemAtIndex(1).getUrl();
                    if (checkLoginState(webBackForwardList.getItemAtIndex(0).getUrl())) {
                        webView.goBack();
                    } else {
                        long currentTime = System.currentTimeMillis();
                        long gapTime = currentTime - lastBackPressTime;
                        // A negative gap, for example after the clock was set back, counts as a
                        // first press. Example: a press at 10000 stores 10000 and shows the toast;
                        // a press at 11500 gives a gap of 1500, at most 2000, so the activity
                        // finishes.
                        if (0L <= gapTime && exitInterval >= gapTime) {
                            finish();
                        } else {
                            lastBackPressTime = currentTime;
                            Toast.makeText(this, AppUtils.getString(appContext, R.string.back_msg), Toast.LENGTH_SHORT).show();
                        }
                    }

            } else {

                // Reached when index 0 is current or when no older entry was accepted; both cases
                // fall to the double-press exit logic.
                if (findBackNum == -1 ) {
                    long currentTime = System.currentTimeMillis();
                    long gapTime = currentTime - lastBackPressTime;
                    if (0L <= gapTime && exitInterval >= gapTime) {
                        finish();
                    } else {
                        lastBackPressTime = currentTime;
                        Toast.makeText(this, AppUtils.getString(appContext, R.string.back_msg), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // The offset is negative because the target lies behind the current entry.
                    // Example: current index 4 with index 2 accepted gives -2, which skips over
                    // entry 3.
                    int goBackNum = findBackNum - currentIndex;
                    AppUtils.log(AppUtils.LogLevel.ERROR, "goBackOrForward : " + goBackNum);
                    webView.goBackOrForward(goBackNum);
                }
            }
    }

    static LinearLayout getAlarmInfoLayout(MainActivity activity) {
        return activity.alarmInfoLayout;
    }

    static void setAlarmChecked(MainActivity activity, boolean alarmChecked) {
        activity.alarmChecked = alarmChecked;
    }

    static void callShowDailyPopup(MainActivity activity) {
        activity.showDailyPopup();
    }

    static String getDeepLink(MainActivity activity) {
        return activity.deepLink;
    }

    // alarmValue is the field the drawer's first switch (onClick) reads
    static void setAlimValue(MainActivity activity, String alimValue) {
        activity.alarmValue = alimValue;
    }

    static void callInitAlimFlow(MainActivity activity) {
        activity.initAlimFlow();
    }

    // The notification rows setupViews shows and hides together: the manager row, the time row and the
    // row of alert switches (getAlimSettingLayout, getAlarmLayout, getAlimTimeLayout; getBottomMenu too).
    static LinearLayout getAlimSettingLayout(MainActivity activity) {
        return activity.alarmInfoLayout;
    }

    static void setAlimInfoValue(MainActivity activity, String alimInfoValue) {
        activity.alimInfoValue = alimInfoValue;
    }

    static void callFlushCookies(MainActivity activity) {
        activity.flushCookies();
    }

    static String getKeyword(MainActivity activity) {
        return activity.keyword;
    }

    static void setCacheHolder(MainActivity activity, AppWebView cacheHolder) {
        activity.cacheHolder = cacheHolder;
    }

    static void callNavigateBack(MainActivity activity) {
        activity.navigateBack();
    }

    static LinearLayout getAlimTimeLayout(MainActivity activity) {
        return activity.alarmLayout;
    }

    static void setOverlayWebView(MainActivity activity, AppWebView overlayWebView) {
        activity.overlayWebView = overlayWebView;
    }

    static Context getAppContext() {
        return appContext;
    }

    static String getAuthCode(MainActivity activity) {
        return activity.authCode;
    }

    static void setDailyPopup(MainActivity activity, LoaderState dailyPopup) {
        activity.dailyPopup = dailyPopup;
    }

    // Asks to turn off one of the two notification settings; on confirm the
    // preference is cleared, the server is updated and a notice is shown.
    private void showAlarmOffDialog(String dateText, boolean forAlim) {
        (alarmOffDialog = new AlarmOffDialog(this, forAlim, new AlarmOffDialog.Listener() {
            @Override
            public void onConfirm() {
                PrefStore pref = new PrefStore(MainActivity.this);
                // The format adds a newline and two placeholders to a resource string. At the end
                // of onConfirm they are filled with the configured app name and dateText, giving
                // text followed by "name (date)".
                String messageFormat = AppUtils.getString(MainActivity.getAppContext(), R.string.str_alim_off_message) + "\n%s (%s)";
                // Only the chosen setting is forced to N in both the field and the preference. The
                // other field is reloaded from preferences, defaulting to N, so both fields match
                // stored state before the checks below.
                if (forAlim) {
                    MainActivity.getAlarmImage(MainActivity.this).setImageResource(R.drawable.off);
                    MainActivity.setAlimValue(MainActivity.this, "N");
                    pref.putString("PREF_ALIM_VALUE", "N");
                    MainActivity.setAlimInfoValue(MainActivity.this, pref.getString("PREF_ALIM_INFO_VALUE", "N"));
                } else {
                    MainActivity.getRightIcon(MainActivity.this).setImageResource(R.drawable.off);
                    MainActivity.setAlimInfoValue(MainActivity.this, "N");
                    pref.putString("PREF_ALIM_INFO_VALUE", "N");
                    MainActivity.setAlimValue(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N"));
                }
                // Only when both values compared here equal N are the three notification layouts
                // hidden and updateAlimVisibility called with false.
                if (MainActivity.getCouponCode(MainActivity.this).equals("N") && MainActivity.getEventPageUrl(MainActivity.this).equals("N")) {
                    MainActivity.getAlarmLayout(MainActivity.this).setVisibility(View.GONE);
                    MainActivity.getAlimSettingLayout(MainActivity.this).setVisibility(View.GONE);
                    MainActivity.getAlimTimeLayout(MainActivity.this).setVisibility(View.GONE);
                    MainActivity.callUpdateAlimVisibility(MainActivity.this, false);
                }
                // The server-side setting sync runs only for a logged-in user. It is started
                // without waiting; AsyncTask runs it before the task below.
                if (AppState.getInstance().isLoggedIn()) {
                    View view = MainActivity.this.findViewById(R.id.header_container);
                    AsyncTask task = new AlarmSettingSyncTask(MainActivity.this, false, view);
                    task.execute(new String[]{MainActivity.getCouponCode(MainActivity.this),
                            MainActivity.getEventPageUrl(MainActivity.this)});
                }
                MainActivity activity = MainActivity.this;
                // Runs whether or not the user is logged in. It is also started without waiting.
                new AlarmSyncTask(activity, MainActivity.getCouponCode(activity)).execute(new Void[0]);
                String message = String.format(messageFormat, AppConfig.values.get(AppConfig.APP_NAME), dateText);
                AppUtils.showMessage(MainActivity.this, message);
                // Popup-related preferences are reset last, after the message has been shown.
                MainActivity.this.resetAlimPopupPrefs();
            }
        })).show();
    }

    static ProgressBar getProgressBar(MainActivity activity) {
        return activity.progressBar;
    }

    static void setBarcodeImage(MainActivity activity, ImageView barcodeImage) {
        activity.barcodeImage = barcodeImage;
    }

    // Both listeners are kept in fields. clickListener dismisses the object returned by
    // getSettingsStore, and the helper's action calls openDrawer(5) on the object returned by getDrawerLayout.
    private void showSideMenuDialog() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.getSettingsStore(MainActivity.this).dismiss();
            }
        };

        this.dialogHelper = new PopupHelper(this, clickListener, new PopupHelper.Listener() {
            @Override
            public void onAction() {
                MainActivity.getDrawerLayout(MainActivity.this).openDrawer(Gravity.RIGHT);
            }
        });

        // The helper is stored in dialogHelper before it is shown, so other code can reach the
        // open popup through that field.
        dialogHelper.show();

    }

    static String getCurrentUrl(MainActivity activity) {
        return activity.currentUrl;
    }

    static void setCategory(MainActivity activity, String category) {
        activity.category = category;
    }

    /*
     * Hosts the main WebView screen and a folder-style quick menu that can be laid over it.
     * folderIconMenu(true) locks the WebView against touches, builds a grid of icon cells from the
     * JSON item list in AppConfig.values, and routes each tap by the item's code to a bookmark dialog,
     * the dialer, a share chooser, another activity or a WebView load. folderIconMenu(false) restores
     * a pass-through touch listener that drives the notice-image slide animations from scroll changes.
     * The WebView and the alert-dialog state are static, so listeners and other classes reach them
     * without an instance. Package-level static getters and setters expose private fields to code
     * outside the instance. Login gating is done by redirecting the WebView to the shop's login page
     * with a return_url.
     */
	/**
	 * These four statics are written together in UploadResultHandler's failure branch;
	 * dialogShowing becomes true when dialog2 is shown and false again when its OK button is
	 * pressed.
	 */
    public static Dialog dialog2;
    private String pushKey;
    private LinearLayout alimLayout;
    private EditText managerStartEdit;
    private FrameLayout eventFrame;
    private TextView noticeText;
    private AppWebView popupWebview;
    private ImageView noticeImage;
    private int eventLength;
    private LinearLayout menuLayout;
    private FrameLayout mainLayout;
    private LinearLayout navLayout;
    private TextView alimTextView;
    private boolean hasError;
    private boolean hasInternetBlank;
    /**
     * Its height is fixed in setupViews from the menuSize setting: 40, 50 or 60 dp.
     */
    private LinearLayout bottomLayout;
    private TextView badgeView;
    private TextView rightText;
    private TextView leftText;
    private AppController appController;
    private LinearLayout alimNavLayout;
    private String pendingUrl;
    private LinearLayout leftLayout2;
    private TextView titleText;
    private TextView headerTitle;
    /**
     * While this is false, refreshMainScreen returns right after applying the locale, so none of
     * the view fields are touched.
     */
    /**
     * Exposed to other classes only through isPageReady.
     */
    private boolean isReady;
    private String pushUrl;
    private String versionUpdateUrl;
    private String urlPushTitle;
    /**
     * True while the folder menu is open, set together with the touch-swallowing WebView listener
     * and cleared when the menu closes.
     */
    private boolean clickLocked;
    /**
     * In portrait this is overwritten with the width of one cell (width / 5); a later landscape
     * opening divides the landscape width by it to get the column count.
     */
    private int badgeCount;
    /**
     * Read only in landscape when badgeCount is still 0, that is, when the menu has not yet been
     * opened in portrait.
     */
    private int displayMode;
    private boolean isTouchLocked;
    private boolean isSlideOpen;
    private boolean isSlideClose;
    private boolean isPopupVisible;
    private boolean alarmTrigger;
    private boolean hasNotice;
    // 팝업메시지창
    private Dialog alertDialog;
    private JsResult jsResult;
    private String adminNoticeSubject;
    private String adminNoticeContent;
	/**
	 * Origin and callback from the latest geolocation prompt, held here until the permission
	 * request returns; a newer prompt overwrites both.
	 */
    String geoOrigin;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean hideFlag;

    // Opens the floating folder menu built from the configured item list, or closes it again.
    private void folderIconMenu(boolean show) {
        // Opening first swaps the folder icon to its "close" image and then locks the page before
        // any menu view exists, so taps cannot reach the page while the grid is being built.
        if (show) {
            PrefStore localPrefStore = new PrefStore(this);
            // The icon file name comes from PrefStore under FOLDER_CLOSE_ICON and is looked up as
            // a .png in the app's files directory; the resource id is passed along as the default.
            String iconPath = this.getFilesDir() + "/" + localPrefStore.getString(AppConfig.FOLDER_CLOSE_ICON, "FOLDER_TYPE_URL_CLOSE_PATH") + ".png";
            loadImageOrDefault(alarmIcon, iconPath, R.drawable.powerapp_folder_close);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning true consumes every touch, so the page underneath neither scrolls
                    // nor receives taps while the menu is open.
                    return true;
                }
            });

            webView.setOnClickListener(null);
            webView.setOnLongClickListener(null);
            clickLocked = true;
            this.getWindowManager().getDefaultDisplay().getSize(new Point());
            // The pixel width from the display metrics sizes every cell and the padding; the Point
            // filled on the line above is not read.
            DisplayMetrics outMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;

            // With no menu JSON the method returns before any menu view is built, and the touch
            // lock set above stays in place.
            String json = (String) AppConfig.values.get(AppConfig.FOLDER_MENU_LIST);
            if (json == null || json.isEmpty()) {
                return;
            }

            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                int orientation = getResources().getConfiguration().orientation;
                int h;

                // Portrait always uses 5 columns and records the cell width in badgeCount; for a
                // 1080-pixel width that is 1080 / 5 = 216. In landscape, a 2160-pixel width with
                // badgeCount 216 gives 2160 / 216 = 10 columns.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    badgeCount = width / 5;
                    h = 5;
                } else {
                    if (badgeCount == 0)
                        h = width / (displayMode / 5);
                    else
                        h = width / badgeCount;
                }

                // One row if everything fits; otherwise an exact multiple gives length / h rows
                // and anything else rounds up. Example: 7 items, 5 columns: 7 > 5, 7 % 5 = 2, so 7
                // / 5 + 1 = 2 rows.
                int rowCount = (length <= h) ? 1 : 5 < length && length % h == 0 ? length / h : length / h + 1;
                // Landscape always gets at least two rows, so a one-row landscape grid keeps the
                // same height as a two-row one.
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (rowCount == 1)
                        rowCount = rowCount + 1;
                }

                // Cell width b and a scale f measured against 200 pixels; cell height is f * 300 -
                // 57. Example: width 1080, h 5 gives b = 216, f = 1.08, and a height of
                // (int)(324.0) - 57 = 267.
                int b = width / h;
                float f = (float) b / 200;
                int menuMarginsButton = (int) (f * 300.0F) - 57;
                // Color is stored without a leading '#' and opacity as a float string; a missing
                // or malformed value throws below and lands in the outer catch, so the menu is
                // never made visible.
                String color = (String) AppConfig.values.get(AppConfig.FOLDER_MENU_COLOR);
                String backgroundImageOpacity = (String) AppConfig.values.get(AppConfig.FOLDER_MENU_OPACITY);
                LinearLayout layout = new LinearLayout(appContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                float topLeftRadius = 45f;
                float topRightRadius = 45f;
                float bottomRightRadius = 45f;
                float bottomLeftRadius = 45f;
                float radius2 = 75f;
                // Outer radii come in x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded by 45 pixels and the bottom
                // corners stay square.
                float[] radii = {
                        topLeftRadius,
                        topRightRadius,
                        bottomRightRadius,
                        bottomLeftRadius,
                        0,
                        0,
                        0,
                        0
                };

                float[] radii2 = {
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2
                };


                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(params);
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));

                // Only this layer gets the configured fill color, anti-aliasing and fill style;
                // the first layer keeps its default paint and sits beneath it in the
                // LayerDrawable.
                ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, radii2));
                Paint paint = drawable.getPaint();
                paint.setColor(Color.parseColor("#" + color));
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                Drawable[] layers = new Drawable[] {
                        shapeDrawable,
                        drawable
                };

                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // Clearing the frame first keeps repeated openings from stacking backgrounds and
                // grids on top of each other.
                eventFrame.removeAllViews();
                LinearLayout eventFrameLayout = new LinearLayout(appContext);
                eventFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                eventFrameLayout.setBackground(layerDrawable);
                // The alpha applies only to the background layer; the icon grid is added to
                // eventFrame as a separate child and keeps full opacity.
                eventFrameLayout.setAlpha(Float.parseFloat(backgroundImageOpacity));
                eventFrame.addView(eventFrameLayout);

                // i is the running item index across all rows and columns, so cell (row j, column
                // k) shows item j * h + k.
                int i = 0;

                for (int j = 0; j < rowCount; ++j) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setBackgroundColor(Color.parseColor("#00000000"));

                    for (int k = 0; k < h; ++k) {
                        LinearLayout layout4 = new LinearLayout(this);
                        layout4.setLayoutParams(new LinearLayout.LayoutParams(b, menuMarginsButton));
                        layout4.setOrientation(LinearLayout.VERTICAL);
                        layout4.setGravity(Gravity.CENTER);
                        layout4.setBackgroundColor(Color.parseColor("#00000000"));
                        // Padding is 1/25 of the width, halved in landscape or on density 2.0
                        // screens. Example: 1080 / 25 = 43, or 21 at density 2.0.
                        int paddings = width / 25;
                        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                            paddings /= 2;
                        } else if (getResources().getDisplayMetrics().density == 2.0) {
                            paddings /= 2;
                        }

                        layout4.setPadding(paddings, paddings, paddings, paddings);
                        ImageView imageView = new ImageView(this);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Cells past the last item still get an ImageView with a transparent
                        // background, so the final row keeps the same column widths as full rows.
                        if (length <= i) {
                            imageView.setBackgroundColor(Color.parseColor("#00000000"));
                        } else {
                            // getString throws when MENU_CODE or MENU_URL is missing; that
                            // exception leaves the loop through the outer catch, so the remaining
                            // cells and the visibility change never happen.
                            JSONObject object = findMenuItem(i);
                            String code = object.getString(AppConfig.MENU_CODE);
                            String menuIconPath = getMenuIconPath(code);
                            final String telto = object.getString(AppConfig.MENU_URL);
                            try {
                                loadImageOrDefault(imageView, menuIconPath, R.drawable.sample2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            // The item code travels on the view's tag, and the click handler below
                            // branches on that tag.
                            imageView.setTag(code);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    callFolderIconMenu(MainActivity.this, false);
                                    String tag = (String) clickedView.getTag();
                                    if (tag.equals("bookmark")) {
                                        // Bookmarking chains two scripts: og:title first, then
                                        // og:image inside the first callback, so the title is
                                        // stored before the dialog reads it back.
                                        webView.evaluateJavascript(
                                                "(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:title') { return metas[i].getAttribute('content'); }} })();",
                                                new ValueCallback<String>() {

                                                    @Override
                                                    public void onReceiveValue(String value) {
                                                        // evaluateJavascript hands back a JSON-encoded
                                                        // result, so a string arrives wrapped in quotes and
                                                        // a missing meta gives the text "null"; the
                                                        // substring strips the first and last characters,
                                                        // e.g. "\"Cafe\"" becomes Cafe. Without a title, the
                                                        // WebView's own page title is used.
                                                        if (value != null && !value.isEmpty() && !value.equals("null")) {
                                                            setLastPushKey(MainActivity.this, value);
                                                            setLastPushKey(MainActivity.this, getLastPushKey(MainActivity.this).substring(1, getLastPushKey(MainActivity.this).length() - 1));
                                                        } else {
                                                            setLastPushKey(MainActivity.this, webView.getTitle());
                                                        }

                                                        webView.evaluateJavascript(
                                                                "(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:image') { return metas[i].getAttribute('content'); }} })();",
                                                                new ValueCallback<String>() {

                                                            @Override
                                                            public void onReceiveValue(String value2) {

                                                                // The URL is read when the image callback runs,
                                                                // after both scripts have returned.
                                                                String locationHref = webView.getUrl(); //*Current URL

                                                                String imageURL = value2;
                                                                if (imageURL != null && !imageURL.isEmpty()) {
                                                                    // Removes every double quote from the JSON-encoded
                                                                    // image result; a null or empty result becomes a
                                                                    // null image URL.
                                                                    imageURL = value2.replace("\"", "");
                                                                } else {
                                                                    imageURL = null;
                                                                }
                                                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                                View bookmarkView = inflater.inflate(R.layout.bookmarkdialogview, null);
                                                                BookMarkDialog bookmark = new BookMarkDialog(MainActivity.this, bookmarkView);
                                                                bookmark.setBookmark(-1, getLastPushKey(MainActivity.this), locationHref, imageURL, true);
                                                                bookmark.show();
                                                            }
                                                        });
                                                    }
                                                });
                                    } else if (tag.equals("tel")) {
                                        // For "tel" items the MENU_URL value holds the number;
                                        // ACTION_DIAL only opens the dialer pre-filled and needs
                                        // no call permission.
                                        String telNumber = telto;
                                        MainActivity.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + telNumber)));

                                    } else if (tag.equals("product")) {
                                        new ProductListTask().execute(new String[0]);

                                    } else if (tag.equals("delivery")) {
                                        // Delivery opens DeliveryActivity only when AppState
                                        // reports initialized; otherwise it shows the login-needed
                                        // toast and loads the login page with the current page as
                                        // return_url. In both cases the page type is reset to
                                        // NONE.
                                        if (AppState.getInstance().isInitialized()) {
                                            Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                                            MainActivity.this.startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, AppUtils.getResString(MainActivity.getAppContext(), R.string.str_need_login_delivery),
                                                    Toast.LENGTH_LONG).show();
                                            String encodedUrl = "";

                                            try {
                                                // If encoding throws, encodedUrl stays empty and the
                                                // login page gets an empty return_url.
                                                encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
                                        }
                                        getAppState(MainActivity.this).setPageType(AppState.PageType.NONE);

                                    } else if (tag.equals("cartfree")) {
                                        callFolderIconMenu(MainActivity.this, false);
                                        // For "cartfree", MENU_URL is a path relative to the
                                        // shop's m/ directory.
                                        webView.loadUrl(AppConfig.SHOP_URL + "m/" + telto);

                                    } else if (tag.equals("sns")) {
                                        String pageUrl = webView.getUrl();
                                        String shareUrl = pageUrl != null && pageUrl.startsWith("http://") ? pageUrl.replaceFirst("http://", "https://") : pageUrl;
                                        Intent sendIntent = new Intent("android.intent.action.SEND");
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra("android.intent.extra.TEXT", shareUrl);
                                        Intent chooser = Intent.createChooser(sendIntent, "\ud37c\uac00\uae30");
                                        MainActivity.this.startActivity(chooser);
                                    } else if (tag.startsWith("custom")) {
                                        String customPath = telto;
                                        webView.loadUrl(AppConfig.SHOP_URL + "m/" + customPath);
                                    }

                                }
                            });
                        }
                        layout4.addView(imageView);
                        linearLayout.addView(layout4);
                        ++i;
                    }

                    layout.addView(linearLayout);
                }

                // Portrait adds the grid directly. In landscape, more than two rows go into a
                // ScrollView two row-steps tall, e.g. f = 1.08 gives (int)(324.0) * 2 = 648
                // pixels.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    eventFrame.addView(layout);

                } else {
                    if (rowCount > 2) {
                        ScrollView scrollView = new ScrollView(appContext);
                        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (f * 300.0F) * 2));
                        scrollView.addView(layout);
                        eventFrame.addView(scrollView);
                    } else {
                        eventFrame.addView(layout);
                    }
                }
                // The menu container becomes visible only after the whole grid has been built
                // without an exception.
                alimLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            PrefStore localPrefStore = new PrefStore(this);
            // Closing mirrors opening: the folder icon swaps back to the "open" image named under
            // FOLDER_OPEN_ICON.
            String iconPath = this.getFilesDir() + "/" + localPrefStore.getString(AppConfig.FOLDER_OPEN_ICON, "FOLDER_TYPE_URL_OPEN_PATH") + ".png";
            loadImageOrDefault(alarmIcon, iconPath, R.drawable.powerapp_folder_open);

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    // While the alarm state is checked, any touch hides the notice image and
                    // passes through to the page.
                    if (isAlarmChecked(MainActivity.this)) {
                        if (MainActivity.getNoticeImage(MainActivity.this) != null) {
                            MainActivity.getNoticeImage(MainActivity.this).setVisibility(View.GONE);
                        }
                        return false;
                    } else {
                        if (isWebErrorShown(MainActivity.this)) {

                            // Scroll positions are recorded on press and release, stored through
                            // setTouchStartX and setTouchStartY respectively. Example: press at
                            // scrollY 100, release at 340 gives val 240, so the notice slides
                            // down; the reverse gives -240 and it slides up.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                setTouchStartX(MainActivity.this, webView.getScrollY());
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                setTouchStartY(MainActivity.this, webView.getScrollY());
                                float val = getTouchStartY(MainActivity.this) - getTouchStartX(MainActivity.this);
                                if (val > 0.0f) {
                                    // Each direction has its own guard, isSlideOpen for sliding
                                    // down and isSlideClosed for sliding up; setFillAfter keeps the
                                    // image at the animation's end position.
                                    if (!isSlideOpen(MainActivity.this)) {
                                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.basic_anim_slide_down);
                                        setSlideOpen(MainActivity.this, true);
                                        setSlideClosed(MainActivity.this, false);

                                        anim.setFillAfter(true);
                                        getNoticeImage(MainActivity.this).startAnimation(anim);
                                    }
                                } else if (val < 0.0f) {
                                    if (!isSlideClosed(MainActivity.this)) {
                                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.basic_anim_slide_up);
                                        setSlideClosed(MainActivity.this, true);
                                        setSlideOpen(MainActivity.this, false);

                                        anim.setFillAfter(true);
                                        getNoticeImage(MainActivity.this).startAnimation(anim);
                                    }
                                }
                            }
                        }
                        // Returning false leaves the event to the WebView, so normal scrolling and
                        // taps keep working while the menu is closed.
                        return false;
                    }
                }
            });
            clickLocked = false;
            alimLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Static accessors such as this one let other classes in the package read or write this
     * activity's private fields through an instance they hold.
     */
    static EditText getManagerStartEdit(MainActivity activity) {
        return activity.managerStartEdit;
    }

    /**
     * Gate read by updateAlarmIcons: while false that method returns without touching the loader
     * or the icons.
     */
    static void setReady(MainActivity activity, boolean ready) {
        activity.isReady = ready;
    }

    /**
     * With alim disabled, a static alert is shown whose listener only reacts to the cancel button,
     * closing it and clearing dialogShowing. With alim enabled, BlankActivity receives the current
     * URL as return_url and the shop path as call_url.
     */
    private void openCallUrl(String callUrl) {
        if (!AppUtils.isAlimEnabled(this)) {
            dialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (clickedView.getId() == R.id.btnRight) {
                        AppUtils.closeDialog();
                        dialogShowing = false;
                    }
                }
            };
            dialogMessage = AppUtils.getResString(appContext, R.string.str_alim_default_message);
            dialog2 = AppUtils.createAlertDialog(appContext, dialogMessage, dialogClickListener, true);
            dialogShowing = true;
            dialog2.show();
            return;
        }

        Intent intent = new Intent(this, BlankActivity.class);
        intent.putExtra("return_url", webView.getUrl());
        intent.putExtra("call_url", AppConfig.SHOP_URL + "/m/" + callUrl);
        startActivity(intent);
    }

    static LinearLayout getLeftLayout(MainActivity activity) {
        return activity.leftLayout;
    }

    /**
     * Stores the page-error flag for code that reads it later.
     */
    static void setHasError(MainActivity activity, boolean error) {
        activity.hasError = error;
    }

    private boolean checkLoginState(String url) {
        AppState.getInstance().isInitialized();
        return true;
    }

    static LinearLayout getCategoryLayout(MainActivity activity) {
        return activity.categoryLayout;
    }

    static void setInternetBlank(MainActivity activity, boolean blank) {
        activity.hasInternetBlank = blank;
    }

    /**
     * Prefers the WebView's live URL and falls back to the saved currentUrl; when both are null it
     * reports false, so an unknown page counts as the login page.
     */
    private boolean isNotLoginUrl() {
        String url = webView.getUrl();
        if (url != null) {
            return !url.contains(AppConfig.LOGIN_URL);
        }
        String savedUrl = this.currentUrl;
        if (savedUrl != null) {
            return !savedUrl.contains(AppConfig.LOGIN_URL);
        }
        return false;
    }

    static TextView getLeftText(MainActivity activity) {
        return activity.leftText;
    }

    static void setDeepLink(MainActivity activity, String link) {
        activity.deepLink = link;
    }

    // The consent button row, shown with the alerts when the shop's setting says so (as in initAlimFlow).
    static LinearLayout getBottomLayout(MainActivity activity) {
        return activity.alimLayout2;
    }

    static void setLastUrl(MainActivity activity, String url) {
        activity.lastUrl = url;
    }

    /**
     * Nothing happens before setReady(true). Once ready, an initialized AppState starts
     * UserInfoTask with a loading dialog, and the three icons are refreshed from preferences
     * regardless.
     */
    private void updateAlarmIcons(String url) {
        if (!isReady) return;
        if (AppState.getInstance().isInitialized()) {
            LoadingDialog loadingDialog = LoadingDialog.show(this, "", "", true, false, null);
            new UserInfoTask(this, loadingDialog, url).start();
        }

        PrefStore prefStore = new PrefStore(this);
        // Each preference must be exactly "Y" to show the on image; a missing key defaults to "N"
        // and shows off.
        if (prefStore.getString("PREF_ALIM_VALUE", "N").equals("Y")) {
            alarmImage.setImageResource(R.drawable.on);
        } else {
            alarmImage.setImageResource(R.drawable.off);
        }

        if (prefStore.getString("PREF_ALIM_INFO_VALUE", "N").equals("Y")) {
            rightIcon.setImageResource(R.drawable.on);
        } else {
            rightIcon.setImageResource(R.drawable.off);
        }

        if (prefStore.getString("PREF_MANAGER_VALUE", "N").equals("Y")) {
            centerIcon.setImageResource(R.drawable.on);
        } else {
            centerIcon.setImageResource(R.drawable.off);
        }
    }

    static TextView getBadgeView(MainActivity activity) {
        return activity.badgeView;
    }

    /**
     * Stores a URL for later loading; nothing in this class reads it back.
     */
    static void setPendingUrl(MainActivity activity, String url) {
        activity.pendingUrl = url;
    }

    /**
     * With auto-login set to "Y", the failed URL is reloaded, or when it is null SessionEventHandler
     * receives message 1. Otherwise login is forced without a retry.
     */
    private void handleLoginRequired(String errorUrl, AppState.PageType errorType) {
        PrefStore prefStore = new PrefStore(this);
        String encodedUrl = "";
        if (prefStore.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
            if (errorUrl != null) webView.loadUrl(errorUrl);
            else new SessionEventHandler().sendEmptyMessage(1);
        } else {
            String errorMsg;
            // For the four gated page types a type-specific message is chosen and the login page
            // is loaded with the current page as return_url; any other type produces no message.
            if (errorType.equals(AppState.PageType.DELIVERY)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_delivery);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else if (errorType.equals(AppState.PageType.INVITE)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_invite);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else if (errorType.equals(AppState.PageType.REVIEW)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_review);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else if (errorType.equals(AppState.PageType.QNA)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_qna);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else {
                errorMsg = null;
            }
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }

            // The page type is reset only on this non-auto-login path; the auto-login branch
            // leaves it as it was.
            loginManager.setPageType(AppState.PageType.NONE);
            if (errorMsg != null)
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();

            // The plain login load is only for the other page types; the four gated types have
            // already loaded it with the current page as return_url.
            if (errorMsg == null)
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html");
        }
    }

    /**
     * Returns the hideFlag field as is.
     */
    static boolean isDrawerBusy(MainActivity activity) {
        return activity.hideFlag;
    }

    static TextView getAlimTextView(MainActivity activity) {
        return activity.alimTextView;
    }

    /**
     * Stores the given LoaderState in the dailyPopup field.
     */
    static void setWebClient(MainActivity activity, LoaderState client) {
        activity.dailyPopup = client;
    }

    /*
     * Hosts the app's main WebView screen and holds the helpers it uses. It builds a device-derived
     * app key, opens the image gallery for uploads, and reads the stored alarm-popup state. It chooses
     * a browser package that supports Custom Tabs for a URL, maps menu keys to icon files saved in app
     * storage, handles back navigation inside the WebView, and finds menu entries in the JSON menu
     * config. The WebView and the application context sit in static fields, so the static helpers
     * depend on them being set first.
     */
    private LinearLayout headerRow;
    private LinearLayout headerLayout2;
    private FrameLayout contentFrame;
    private LinearLayout bottomBar;
    private LinearLayout alimLayout2;
    private LinearLayout alarmLayout;
    private TextView menuTitle;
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
    /**
     * One listener shared by the four alarm check boxes. It must be assigned before buildMenu, or
     * the boxes receive a null listener.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = switchListener;
    private String targetUrl;

    private String downloadUrl;

    /**
     * Request code that marks the gallery pick started by openImagePicker, so its result can be
     * told apart from other activity results.
     */
    private static final int PICK_IMAGE_REQUEST = 10002;
    private ParamList uploadParams;
    private String alarmData;

    private boolean isFullscreen;
    private boolean isLoading;
    private boolean isConfirmShowing;

    private View.OnClickListener menuClickListener;
    private String alarmHourKey;

    private ValueCallback fileUploadCallback;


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
        if (launchState == UploadStep.INIT ) {
            launchState = UploadStep.GALLY;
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
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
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

    /*
     * Builds the main screen's bottom menu bar and binds the other panels of the layout. buildMenu
     * walks the keys of the given path map and keeps only those whose flags in AppConfig.settings are
     * on; custom slots are kept only when BannerList has an entry. The kept tokens go into itemList,
     * with an optional folder placeholder inserted at the middle. Each token then becomes a weighted
     * cell holding an icon, and a badge goes on the push cell, or on the more cell when there is no
     * push cell. The same loop binds the side views, restores alarm and manager preferences, and draws
     * the user id as a CODE_128 barcode. Afterwards a floating folder button may be sized and
     * anchored, and its clicks toggle a state through callFolderIconMenu.
     */
    private ImageView folderIcon;
    private EditText editText;
    private LinearLayout bottomItemOne;
    /**
     * Looked up lazily in setupViews only when still null, then given a background drawable that
     * depends on the header color setting.
     */
    private LinearLayout bottomItemTwo;
    private LinearLayout bottomItemThree;
    /**
     * Kept as a field because the folder icon lives in a CoordinatorLayout and needs an anchor id,
     * which plain LinearLayout params cannot carry.
     */
    private CoordinatorLayout.LayoutParams folderLayoutParams;
    private LinearLayout hiddenRowK;
    private TextView mainButtonText;
    private LinearLayout searchItem;
    private LinearLayout leftStateIcon;
    private ImageView iconView;
    private TextView footerText;
    private LoaderState loaderState;
    private PopupHelper popupHelper;
    private TextView badgeText;
    private LinearLayout bottomBarLayout;
    private AppState appState;
    private LinearLayout codeContainer;
    private TextView alarmInfoTextView;
    /**
     * Set to true only when the folder size setting is "SS"; it is never reset here.
     */
    private boolean bottomMarginMode;
    private boolean isPaused;
    private View.OnClickListener folderClickListener;
    private boolean isRefreshing;
    /**
     * Becomes true when itemList holds a "push" token and decides whether the badge goes on push
     * or on more; buildMenu never sets it back to false.
     */
    boolean eventChecked;

    /**
     * managerValue is always rewritten to exactly "Y" or "N" by buildMenu; the alarm values keep
     * whatever string the preferences hold, defaulting to "N".
     */
    private String alimInfoValue2;

    /**
     * Appends tokens in the order the keys come back from AppUtils.keysOf, so map order is the
     * left-to-right order of the cells. isBarotalk forces a light grey background on every cell
     * and drops custom slots whose banner target is "barotalk". Every setting read with a cast and
     * equals must be present: a missing one throws NullPointerException.
     */
    private void buildMenu(Map pathMap, boolean isBarotalk) {
        // Read once and reused for both the placeholder insertion and the folder button setup, so
        // the empty slot and the floating icon appear together.
        alarmHourKey = (String) AppConfig.settings.get(AppConfig.alarmHourSetting);
        PrefStore prefs = new PrefStore(this);
        List keys = AppUtils.keysOf(pathMap);
        for (int i=0;i<keys.size();i++) {
            // Each key must be a String; any other key type throws ClassCastException on this
            // cast.
            String key=(String) keys.get(i);
            // 디버깅용 로그
            AppUtils.log(AppUtils.LogLevel.ERROR,key+"///"+pathMap.get(key));
            // 설정에 따라 하단 메뉴 항목을 리스트에 추가
            if ( key.equals( "\"back_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.backPathFlag)).equals("true")) {
                    itemList.add("back");
                }
            }else if( key.equals( "\"forward_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.forwardPathFlag)).equals("true")) {
                    // The token is spelled "forword" here. The icon check below and the drawable
                    // name lookup both use this exact text, so all three spellings must stay
                    // identical.
                    itemList.add("forword");
                }
            }else if( key.equals( "\"delivery_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.deliveryPathFlag)).equals("true")) {
                    // The delivery key produces the token "search", which later loads the delivery
                    // icon rather than a search icon.
                    itemList.add("search");
                }
            }else if( key.equals( "\"invite_path\"" ) ) {
                // Invite needs two separate flags to both read "true" before a cell is added.
                if( ((String) AppConfig.settings.get(AppConfig.invitePathFlag)).equals("true")
                 && ((String) AppConfig.settings.get(AppConfig.inviteEnabledFlag)).equals("true")) {
                    itemList.add("invite");
                }
            }else if( key.equals( "\"review_path\"" ) ) {
                // Review is gated on reviewMode equal to "YES", not "true", plus a separate
                // reviewFlag equal to "true"; the same reviewMode also controls contentLayout
                // further down.
                if( ((String) AppConfig.settings.get(AppConfig.reviewMode)).equals("YES")
                 && ((String) AppConfig.settings.get(AppConfig.reviewFlag)).equals("true")) {
                    itemList.add("review");
                }
            }else if( key.equals( "\"push_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.pushFlag)).equals("true")) {
                    itemList.add("push");
                }
            }else if( key.equals( "\"menu_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.menuFlag)).equals("true")) {
                     itemList.add("more");
                }
            }else if( key.equals( "\"home_path\"" ) ) {
                if(((String) AppConfig.settings.get(AppConfig.homeFlag)).equals("true")) {
                    itemList.add("home");
                }
            }else if( key.equals( "\"mypage_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.mypageFlag)).equals("true")) {
                    itemList.add("my");
                }
            }else if( key.equals( "\"basket_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.basketFlag)).equals("true")) {
                    itemList.add( "basket" );
                }
            }else if( key.equals( "\"refresh_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.refreshFlag)).equals("true")) {
                    itemList.add( "refresh" );
                }
            }else if( key.equals( "\"custom_menu_1_path\"" ) ) {
                // Custom slot n reads banner index n-1, so custom_menu_1_path uses index 0. A null
                // banner means no cell. With isBarotalk set, a banner targeting "barotalk" is
                // skipped by continue, which just moves on to the next key.
                BannerList.BannerItem custom = BannerList.getInstance().getItem(0);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_1" );
                }
            }else if( key.equals( "\"custom_menu_2_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(1);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_2" );
                }
            }else if( key.equals( "\"custom_menu_3_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(2);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_3" );
                }
            }else if( key.equals( "\"custom_menu_4_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(3);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_4" );
                }
            }else if( key.equals( "\"custom_menu_5_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(4);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_5" );
                }
            }else if( key.equals( "\"custom_menu_6_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(5);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_6" );
                }
            }else if( key.equals( "\"custom_menu_7_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(6);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_7" );
                }
            }else if( key.equals( "\"custom_menu_8_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(7);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_8" );
                }
            }else if( key.equals( "\"custom_menu_9_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(8);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_9" );
                }
            }else if( key.equals( "\"custom_menu_10_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(9);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_10" );
                }
            }else if( key.equals( "\"category_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.categoryFlag)).equals("true")) {
                    itemList.add( "category" );
                }
            }else if( key.equals( "\"scrap_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.scrapFlag)).equals("true")) {
                    itemList.add( "scrap" );
                }
            }
        }
        String powerFolder = alarmHourKey;
        // The placeholder takes the middle index by integer division. With four tokens it goes in
        // at index 2, giving two cells on each side. With five tokens it also goes in at index 2,
        // leaving two cells on the left and three on the right. The floating folder icon is meant
        // to sit over this slot.
        if( powerFolder != null && powerFolder.equals("Y")) {
            int listIndex = itemList.size();
            // 중간 위치에 빈 폴더 아이템 삽입
            itemList.add( listIndex / 2, "powerFolder_empty" );

        }
        // 하단바에 푸시 추가될때
        int len = itemList.size();
        // The scan stops at the first "push" token. Because eventChecked is only ever set here and
        // not cleared, a true value from an earlier call survives even if push is no longer in the
        // list.
        for( int j = 0; j < len; j++ ) {
           String listItem = (String) itemList.get(j);
            if (listItem.equals("push")) {
                eventChecked = true;
                break;
            }
        }
        // 배경색 컨트롤
        bottomLayout = (LinearLayout) findViewById(R.id.llay_Bottom);
        // One params object is shared by all cells and their inner wrappers. Weight 1 with
        // MATCH_PARENT width makes N cells split the bar width equally; for example, five cells
        // get a fifth each.
        LinearLayout.LayoutParams lp_bottomItem = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        LinearLayout.LayoutParams lp_bottombtn = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        lp_bottomItem.weight = 1.0f;
        String iconSize = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
        if (iconSize != null && iconSize.equals("basic")) {
        } else if (iconSize != null && iconSize.equals("middle")) {
        } else if (iconSize != null && iconSize.equals("high")) {
        }
        // The icon box is a fixed 40dp square whatever the icon size setting holds; at density 3.0
        // that is 120 pixels.
        lp_bottombtn.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        lp_bottombtn.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        // Saves the pixel size of the square icon box for later use.
        iconSizePx = lp_bottombtn.height; // width/height 동일 가정
        // One pass per token builds a cell. Every view lookup, listener binding and preference
        // restore that follows sits inside this loop, so it repeats once per cell with the same
        // result. If itemList is empty, none of those side views are bound or configured.
        for( int i = 0; i < itemList.size(); i++ ) {
            ImageView imageview = new ImageView(this);
            LinearLayout itemOne = new LinearLayout(this);
            LinearLayout lytTemp = new LinearLayout(this);
            itemOne.setLayoutParams( lp_bottomItem );
            lytTemp.setLayoutParams( lp_bottomItem );
            // The backgroundColor setting must be non-null, and when it is non-empty it must be a
            // valid hex colour without the leading '#'; otherwise Color.parseColor throws
            // IllegalArgumentException. An empty value falls back to white, and isBarotalk
            // overrides both cases with light grey.
            if (!((String) AppConfig.settings.get(AppConfig.backgroundColor)).isEmpty()) {
                // 배경색 설정 되었을때
                if (isBarotalk) {
                    itemOne.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    itemOne.setBackgroundColor(Color.parseColor("#" + (String) AppConfig.settings.get(AppConfig.backgroundColor)));
                }
            } else {
                if (isBarotalk) {
                    itemOne.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    itemOne.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            lytTemp.setGravity(Gravity.CENTER);
            // The cell's view id is the drawable resource id whose name equals the token.
            // getIdentifier returns 0 when no drawable with that name exists.
            itemOne.setId(getResources().getIdentifier( (String)itemList.get(i), "drawable", getPackageName() ));
            itemOne.setOnClickListener( this );
            // 아이콘 쓰기
            if( ((String)itemList.get(i)).equals("back") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_back.png",R.drawable.powerapp_back);
            }
            if( ((String)itemList.get(i)).equals("forword") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_forward.png",R.drawable.powerapp_forward);
            }
            if( ((String)itemList.get(i)).equals("home") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_home.png",R.drawable.powerapp_home);
            }
            if( ((String)itemList.get(i)).equals("category") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_category.png",R.drawable.powerapp_category);
            }
            if( ((String)itemList.get(i)).equals("basket") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_basket.png",R.drawable.powerapp_basket);
            }
            if( ((String)itemList.get(i)).equals("search") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_delivery.png",R.drawable.powerapp_delivery);
            }
            if( ((String)itemList.get(i)).equals("my") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_mypage.png",R.drawable.powerapp_mypage);
            }
            if( ((String)itemList.get(i)).equals("invite" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_invite.png",R.drawable.powerapp_invite);
            }
            if( ((String)itemList.get(i)).equals( "review" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_review.png",R.drawable.powerapp_review);
            }
            if( ((String)itemList.get(i)).equals( "push" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_push.png",R.drawable.powerapp_push);
            }
            if( ((String)itemList.get(i)).equals( "more" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_menu.png",R.drawable.powerapp_menu);
            }
            if( ((String)itemList.get(i)).equals( "custom_1" ) ) {
                // Custom icons take their file name from PrefStore under the slot's name key,
                // falling back to a fixed default; the file read is that name followed by ".png".
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName1,"powerapp_custom_menu_1")+".png",R.drawable.powerapp_custom_menu_1);
            }
            if( ((String)itemList.get(i)).equals( "custom_2" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName2,"powerapp_custom_menu_2")+".png",R.drawable.powerapp_custom_menu_2);
            }
            if( ((String)itemList.get(i)).equals( "custom_3" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName3,"powerapp_custom_menu_3")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_4" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName4,"powerapp_custom_menu_4")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_5" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName5,"powerapp_custom_menu_5")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_6" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName6,"powerapp_custom_menu_6")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_7" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName7,"powerapp_custom_menu_7")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_8" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName8,"powerapp_custom_menu_8")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_9" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName9,"powerapp_custom_menu_9")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_10" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName10,"powerapp_custom_menu_10")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "refresh" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_refresh.png",R.drawable.powerapp_refresh);
            }
            if( ((String)itemList.get(i)).equals( "scrap" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_scrap.png",R.drawable.powerapp_scrap);
            }
            if( ((String)itemList.get(i)).equals( "powerFolder_empty" ) ) {
                // The placeholder passes resource 0 as its fallback, unlike every other token.
                loadImageOrDefault(imageview,getFilesDir() + "/" + "test" + ".png",0);
            }
            // 사이즈 조절은 위에서 일괄 처리
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageview.setLayoutParams( lp_bottombtn );
            // Example: for [home, push, more], eventChecked is true, so push gets the badge
            // wrapper and more is plain. For [home, more], eventChecked is false, so more gets the
            // badge. All other tokens always get the plain wrapper.
            if( ((String)itemList.get(i)).equals( "push" ) || ((String)itemList.get(i)).equals( "more" ) ) {
                // 뱃지는 푸시가 있으면 푸시, 없으면 더보기 아이콘에 붙인다
                if ((eventChecked && ((String) itemList.get(i)).equals("push"))
                        || (!eventChecked && ((String) itemList.get(i)).equals("more"))) {
                    itemOne.addView(wrapWithBadge(lytTemp, imageview));
                } else {
                    lytTemp.addView(imageview);
                    itemOne.addView(lytTemp);
                }
            } else {
                lytTemp.addView(imageview);
                itemOne.addView(lytTemp);
            }
            // The finished cell is appended to the bar, so cells appear in list order.
            bottomLayout.addView(itemOne);
            bottomItemOne = (LinearLayout) findViewById(R.id.llay_1);
            bottomItemTwo= (LinearLayout) findViewById(R.id.llay_2);
            bottomItemThree = (LinearLayout) findViewById(R.id.llay_3);
            hiddenRowK = (LinearLayout) findViewById(R.id.llay_4);

            // The constant is compared from the left, so a missing hiddenRowFlag reads as not
            // "true" and shows the row instead of throwing.
            if ("true".equals(AppConfig.settings.get(AppConfig.hiddenRowFlag))) {
                hiddenRowK.setVisibility(View.GONE);
            } else {
                hiddenRowK.setVisibility(View.VISIBLE);
            }

            managerLayout = (LinearLayout) findViewById(R.id.llay_5);
            managerStartEdit = (EditText) findViewById( R.id.edit_otheropen );
            editText = (EditText) findViewById( R.id.edit_managercode );
            leftLayout = (LinearLayout) findViewById(R.id.llay_6);
            buttonLayout = (LinearLayout) findViewById(R.id.llay_7);
            contentLayout = (LinearLayout) findViewById(R.id.llay_8);
            noticeLayout = (LinearLayout) findViewById(R.id.llay_9);
            categoryLayout = (LinearLayout) findViewById(R.id.llay_10);
            titleView = (TextView) findViewById(R.id.user_name);
            subtitleView = (TextView) findViewById(R.id.user_id);
            alarmImage = (ImageView) findViewById(R.id.v_alarmImage);
            rightIcon = (ImageView) findViewById(R.id.right_icon);
            centerIcon = (ImageView) findViewById(R.id.center_icon);
            barcodeLayout = (LinearLayout) findViewById(R.id.llay_listItems);
            iconView = (ImageView) findViewById(R.id.right_icon2);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 128);
                }
            });
            scanLayout = (LinearLayout) findViewById(R.id.llay_Scan);
            searchItem = (LinearLayout) findViewById(R.id.search_item);
            // These header, footer and navigation views all route their clicks to this activity's
            // onClick.
            searchItem.setOnClickListener(this);
            contentFrame = (FrameLayout) findViewById(R.id.content_frame);
            bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar);
            bottomBarLayout.setOnClickListener(this);
            statusText = (TextView) findViewById(R.id.status_text);
            alimTitle = (TextView) findViewById(R.id.alim_title);
            headerTitle = (TextView) findViewById(R.id.header_title);
            headerLayout = (LinearLayout) findViewById(R.id.llay_Header);
            bottomBar = (LinearLayout) findViewById(R.id.llay_Bottom2);
            bottomBar.setOnClickListener(this);
            navLayout = (LinearLayout) findViewById(R.id.nav_layout);
            navLayout.setOnClickListener( this );
            tabLayout = (LinearLayout) findViewById(R.id.llay_point);
            tabLayout.setOnClickListener( this );
            couponLayout = (LinearLayout) findViewById(R.id.llay_coupon);
            couponLayout.setOnClickListener( this );
            sideMenuLayout = (LinearLayout) findViewById(R.id.side_menu_layout);
            noticeImage = (ImageView) findViewById(R.id.notice_image);
            headerLayout2 = (LinearLayout) findViewById(R.id.header_layout);
            headerLayout2.setOnClickListener( this );
            leftStateIcon = (LinearLayout) findViewById(R.id.left_state_icon);
            leftStateIcon.setOnClickListener(this);
            counterView = (TextView) findViewById(R.id.counter_view);
            alarmTextView = (TextView) findViewById(R.id.alarm_text);
            badgeView = (TextView) findViewById(R.id.reserve_text);
            badgeText = (TextView) findViewById(R.id.badge_text);
            bottomMenuLayout = (LinearLayout) findViewById(R.id.llay_top2);
            cancelText= (TextView) findViewById(R.id.x_btn);
            cancelText.setOnClickListener(this);
            // A footerHidden value of "NOT" hides barcodeLayout; any other value leaves the
            // layout's default visibility unchanged.
            if(((String) AppConfig.settings.get(AppConfig.footerHidden)).equals("NOT")) {
                barcodeLayout.setVisibility(View.GONE);
            }
            mainButtonText = (TextView) findViewById(R.id.status_code);
            alarmInfoLayout = (LinearLayout) findViewById(R.id.llay_alimInfo);
            menuLayout = (LinearLayout) findViewById(R.id.llay_listItems_1);
            alimLayout2 = (LinearLayout) findViewById(R.id.llay_33);
            if(((String) AppConfig.settings.get(AppConfig.reviewMode)).equals("YES")) {
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
            // This icon is always hidden here, whatever the settings hold.
            alarmIcon = (ImageView) findViewById(R.id.bottom_lytItem_2);
            alarmIcon.setVisibility( View.GONE );
            alarmLayout = (LinearLayout) findViewById(R.id.llay_alarmSetting);
            // All four alarm preferences default to true when never stored.
            boolean ledValue = prefs.getBoolean("PREF_LED_VALUE", true);
            boolean vibrationValue = prefs.getBoolean("PREF_VIBRATION_VALUE", true);
            boolean soundValue = prefs.getBoolean("PREF_SOUND_VALUE", true);
            boolean infoValue = prefs.getBoolean("PREF_SCREEN_VALUE", true);

            CheckBox switch1 = (CheckBox) findViewById(R.id.alarm_switch);
            CheckBox switch2 = (CheckBox) findViewById(R.id.alarm_switch2);
            CheckBox switch3 = (CheckBox) findViewById(R.id.alarm_switch3);
            CheckBox switch4 = (CheckBox) findViewById(R.id.alarm_switch4);
            // The saved states are applied before the shared listener is attached, so the first
            // restore fires no callback. On later loop passes setChecked is given the same value
            // again, and CompoundButton only notifies on an actual change.
            switch4.setChecked(infoValue);
            switch1.setChecked((ledValue));
            switch2.setChecked(vibrationValue);
            switch3.setChecked(soundValue);
            switch1.setOnCheckedChangeListener( checkChangeListener );
            switch2.setOnCheckedChangeListener( checkChangeListener );
            switch3.setOnCheckedChangeListener( checkChangeListener );
            switch4.setOnCheckedChangeListener( checkChangeListener );
            menuLayout.setOnClickListener(this);
            bottomItemOne.setOnClickListener(this);
            if(bottomItemTwo !=null) {
                bottomItemTwo.setOnClickListener(this);
            }
            bottomItemThree.setOnClickListener(this);
            hiddenRowK.setOnClickListener(this);
            managerLayout.setOnClickListener(this);
            alarmInfoLayout.setOnClickListener(this);
            leftLayout.setOnClickListener(this);
            buttonLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            noticeLayout.setOnClickListener( this );
            categoryLayout.setOnClickListener(this);
            barcodeLayout.setOnClickListener(this);
            alimLayout2.setOnClickListener(this);
            managerStartEdit.setOnTouchListener(this);
            editText.setOnTouchListener( this );
            scanLayout.setOnClickListener( this );
            barcodeImage = (ImageView) findViewById(R.id.barcode_image);
            codeContainer = (LinearLayout) findViewById(R.id.barcode_box);
            codeLayout = (LinearLayout) findViewById(R.id.code_layout);
            barcodeText = (TextView) findViewById(R.id.code_text);
            footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
            footerText = (TextView) findViewById(R.id.footer_text);
            // The footer credit line is rendered from HTML so the product name shows in bold.
            footerText.setText(Html.fromHtml("Serviced by <b>PowerApp.</b> opensource license."));
            footerText.setOnClickListener(this);
            String loginVisibleDisplay = (String) AppConfig.settings.get(AppConfig.loginVisible);
            footerLayout.setOnClickListener(this);
            // loginVisible must be present or this throws NullPointerException. Only "YES" shows
            // the barcode area with the stored user id as text; any other value hides it.
            if( !(loginVisibleDisplay).equals("YES") ) {
                codeContainer.setVisibility( View.GONE );
                barcodeText.setVisibility( View.GONE );
                codeLayout.setVisibility(View.GONE);
            } else {
                codeContainer.setVisibility( View.VISIBLE );
                codeLayout.setVisibility(View.VISIBLE);
                barcodeText.setVisibility( View.VISIBLE );
                String loadedKey = prefs.getString("PREF_USER_ID", "");
                barcodeText.setText(loadedKey);
            }
            View footerHiddenLayout = (LinearLayout) findViewById(R.id.footer_button_set);
            // This runs after the login check and overrides codeLayout. Tablet mode always hides
            // it and shows the footer. Phone mode makes it visible even when login display is off,
            // and the check for non-Latin letters below can hide it again.
            if (AppConfig.tabletMode) {
                codeLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                footerHiddenLayout.setVisibility(View.GONE);
                footerHiddenLayout.setOnClickListener(this);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                footerHiddenLayout.setVisibility(View.GONE);
            }
            alarmValue = prefs.getString("PREF_ALIM_VALUE", "N");
            alimInfoValue = prefs.getString("PREF_ALIM_INFO_VALUE", "N");
            // The alarm panels show when either alarm preference is exactly "Y"; they hide when
            // both are anything else.
            if (!alarmValue.equals("Y")&&!alimInfoValue.equals("Y")) {
                alarmLayout.setVisibility(View.GONE);
                managerLayout.setVisibility(View.GONE);
                alarmInfoLayout.setVisibility(View.GONE);
            } else {
                alarmLayout.setVisibility(View.VISIBLE);
                managerLayout.setVisibility(View.VISIBLE);
                alarmInfoLayout.setVisibility(View.VISIBLE);
            }
            managerValue = prefs.getString("PREF_MANAGER_VALUE", "N");
            String alimStart = prefs.getString("PREF_MANAGER_START_VALUE", "");
            String alimEnd = prefs.getString("PREF_MANAGER_END_VALUE", "");
            // When the manager preference is "Y", its start and end texts are restored, but the
            // manager panel still hides if both alarm values are "N". Any other value resets the
            // preference value to "N", hides the panel and clears both fields.
            if (managerValue.equals("Y")) {
                managerValue = "Y";
                if (alarmValue.equals("N")&& alimInfoValue.equals("N")) {
                    managerLayout.setVisibility(View.GONE);
                } else {
                    managerLayout.setVisibility(View.VISIBLE);
                }

                managerStartEdit.setText(alimStart);
                editText.setText(alimEnd);
            } else {
                managerValue = "N";
                managerLayout.setVisibility(View.GONE);
                managerStartEdit.setText("");
                editText.setText("");
            }
            codeContainer.setOnClickListener(this);
            PrefStore prefs2 = new PrefStore(this);
            String loadedKey = prefs2.getString("PREF_USER_ID", "");
            // 아이디에 한글 등 기타 문자가 있으면 바코드를 숨긴다
            boolean containsOtherLetters = false;
            // Character.getType reports OTHER_LETTER for scripts without case, such as Hangul
            // syllables, while Latin letters and digits fall in other categories. For example,
            // "abc123" passes and any id containing Hangul is flagged. An empty id never enters
            // the loop and is not flagged.
            for (int k = 0; k < loadedKey.length(); k++) {
                char c = loadedKey.charAt(k);
                int type = Character.getType(c);
                if (type == Character.OTHER_LETTER) {
                    containsOtherLetters = true;
                    break;
                }
            }

            if (containsOtherLetters) {
                codeContainer.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                // Writing "NO" into the shared settings makes later readers, including the login
                // check on this loop's next pass, treat the barcode as hidden.
                AppConfig.settings.put(AppConfig.loginVisible, "NO");
            }
            barcodeBitmap = null;
            try {
                // The id is drawn as a 400 by 100 CODE_128 bitmap and stretched with FIT_XY to
                // fill the image view. If encoding throws WriterException, barcodeBitmap stays
                // null and the image view keeps its earlier content.
                barcodeBitmap = AppUtils.encodeBarcode( loadedKey, BarcodeFormat.CODE_128, 400, 100 );
                barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                barcodeImage.setImageBitmap(barcodeBitmap);
            } catch ( WriterException e ) {
                e.printStackTrace();
            }
            String buttonLayoutDisplay = (String) AppConfig.settings.get(AppConfig.buttonVisible);

            // Only "Y" makes the button row visible; any other value leaves the layout's own
            // default in place.
            if( buttonLayoutDisplay != null && buttonLayoutDisplay.equals("Y") ) {
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
        boolean isBottomRequired = true; // 기본적으로 true로 설정
        // The bottom display preference defaults to "Y", so only an explicit "N" suppresses the
        // folder button.
        String noBottom = new PrefStore(this).getString("PREF_BOTTOM_DISPLAY","Y");
        if (noBottom.equals("N")) {
            isBottomRequired = false;
        }
        // The folder button is set up only when the bottom display is allowed and the same key
        // that inserted the placeholder slot is "Y".
        if( isBottomRequired && alarmHourKey != null && alarmHourKey.equals("Y") ) {
            alimLayout = (LinearLayout) findViewById(R.id.fab_container3);
            eventFrame = (FrameLayout) findViewById(R.id.fab_container2);
            folderIcon = (ImageView) findViewById(R.id.place_lytItem_2);
            final String powerFolderUrl = (String) AppConfig.settings.get(AppConfig.folderEnabled);
            // A null or empty folderEnabled setting skips the whole folder setup, leaving
            // folderIcon without an image, params or listener.
            if( powerFolderUrl != null && !powerFolderUrl.isEmpty() ) {
                // The folder image file name comes from PrefStore under the folder name key, with
                // a fixed default, followed by ".png".
                String powerFolderImagePath = getFilesDir() + "/" + prefs.getString(AppConfig.folderNameKey,"FOLDER_TYPE_URL_OPEN_PATH") + ".png";
                loadImageOrDefault(folderIcon, powerFolderImagePath, R.drawable.powerapp_power_folder);
                //folderIcon은 CoordinatorLayout.LayoutParams라 다른 레이아웃과 다르니 주의할것
                folderLayoutParams = new CoordinatorLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Display display = getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                // screenWidth takes the width in pixels from the display metrics.
                screenWidth = metrics.widthPixels;
                //최소 마진 , 아이콘 기본 사이즈
                String powerFolderImageSize = (String) AppConfig.settings.get(AppConfig.folderSizeSetting);
                float density = getResources().getDisplayMetrics().density;
                // The base folder size is 68.5dp, truncated to pixels; at density 2.0 that is 137
                // pixels square.
                folderLayoutParams.width = folderLayoutParams.height = (int) (68.5 * density);
                // folderSizeSetting must be present or equals throws NullPointerException. For "B"
                // and "SS" the bottom margin comes from getDensityScaledSize, which is passed
                // false for "middle" and true for "high"; the "basic" or missing icon size keeps
                // the default margin of 0.
                if( powerFolderImageSize.equals("B") ) {
                    final String iconSize2 = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
                    if( iconSize2 != null ) {
                        if( iconSize2.equals("middle") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(false);
                        }else if( iconSize2.equals("high") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(true);
                        }
                    }
                } else if( powerFolderImageSize.equals("S") ) {
                    final String iconSize2 = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
                    if( iconSize2 != null ) {
                        if( iconSize2.equals("middle") ) {
                            // For "S" the margins 12 and 25 are raw pixels with no density
                            // scaling.
                            folderLayoutParams.bottomMargin = 12;
                        }else if( iconSize2.equals("high") ) {
                            folderLayoutParams.bottomMargin = 25;
                        }
                    }
                    //Small
                    folderLayoutParams.width = (int) (folderLayoutParams.width / 1.5);
                    folderLayoutParams.height =  (int) (folderLayoutParams.height / 1.5);
                } else if( powerFolderImageSize.equals("SS") ) {
                    final String iconSize2 = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
                    if( iconSize2 != null ) {
                        if( iconSize2.equals("middle") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(false);
                        }else if( iconSize2.equals("high") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(true);
                        }
                    }
                    // "SS" keeps the full 68.5dp size and only raises bottomMarginMode.
                    bottomMarginMode = true;
                }
                // Anchoring to fab_anchor places the icon relative to that view inside the
                // CoordinatorLayout rather than by a fixed position.
                folderLayoutParams.setAnchorId(R.id.fab_anchor);
                folderLayoutParams.anchorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                folderIcon.setLayoutParams(folderLayoutParams);
                folderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * 파워 폴더 처리
                         */
                        if (getBottomLayout2(MainActivity.this).getVisibility() == View.VISIBLE) {
                            callFolderIconMenu(MainActivity.this, false);
                        } else {
                            callFolderIconMenu(MainActivity.this, true);
                        }
                    }
                });
            }
        }
    }

    /*
     * Runs the app's main WebView screen and holds its state. JavaScript alert and confirm prompts
     * appear as custom dialogs that complete a pending JsResult. A registration-alarm popup is gated
     * by a stored date and an AlarmPopupState kept in preferences. A coupon or event URL saved by that
     * flow becomes a stored message and a system notification. Many package-private static accessors
     * read or write private fields so other classes in the package can reach this activity's state.
     * The static appContext must be assigned before saveAlertState, showPushNotification or the dialog
     * builders run, because they use it instead of the instance.
     */
	private long startTime;
	public static JsResult pendingJsResult2;
	private int requestCode;
	// The pickers onTouch opens hand the picked time to the listeners that write the start and end fields
	private TimePickerDialog.OnTimeSetListener timeSetListener = firstTimeSetListener;
	private TimePickerDialog.OnTimeSetListener endTimeListener = secondTimeSetListener;
    /**
     * Set through setNeedsReload after a page fails to load, and cleared in the request-code-400
     * branch once the page is reloaded.
     */
	private boolean isLoadingError = false;
	private WebView webView2;
	/**
	 * Set when a notification should clear the badge; onResume resets it and hides the badge once.
	 */
	private boolean isNotifying;
	private boolean historyShown;


	private LoadingDialog loadingDialog;
	private LinearLayout badgeContainer;
	private String currentUrl2;
	private String pendingValue;
	private LinearLayout footerLayout2;
	private LinearLayout headerLayoutInner;

	/**
	 * The static accessors below take the activity as a parameter and read or write its private
	 * fields for other classes; some names differ from the field they touch, so check the body
	 * before relying on the name.
	 */
	static boolean getHasError(MainActivity activity) {
		return activity.hasError;
	}

	static JsResult getJsResult(MainActivity activity) {
		return activity.pendingJsResult;
	}

	static void setParamList(MainActivity activity, ArrayList items) {
		activity.paramList = items;
	}

	/**
	 * Returns true when no valid-day preference exists, or when that day has come (today or
	 * earlier) and the state is ALIM_ON_NEVER_SHOW; every other stored date returns false.
	 */
	private boolean shouldShowAlarmPopup() {
		Calendar now = Calendar.getInstance();
		PrefStore prefs = new PrefStore(this);
		String validDate = prefs.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);

		if (validDate != null) {
			// Expects the stored value to start with a year-month-day token before the first
			// space. Only that token is split on "-", so any time part is ignored. Calendar.MONTH
			// is zero-based, which is why the month test adds 1.
			String[] dateParts = validDate.split(" ")[0].split("-");

			// 1. 날짜가 오늘(또는 지난 날)이고 다시 보지 않기 상태인 경우
			if (Integer.valueOf(dateParts[0]) * 10000 + Integer.valueOf(dateParts[1]) * 100 + Integer.valueOf(dateParts[2])
					<= now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) &&
					getAlimOnState() == AlarmPopupState.ALIM_ON_NEVER_SHOW) {

				// Resetting the state first makes the result one-shot. Trace: the stored day is
				// today or past and the state is NEVER_SHOW, so this returns true. A second call
				// finds the state DEFAULT, fails the first test and the second (the day is not
				// greater), and returns false.
				saveAlertState(AlarmPopupState.DEFAULT);

				return true;
			}

			// 2. 같은 달의 이후 날짜인 경우 상태 초기화
			if (Integer.valueOf(dateParts[0]) == now.get(Calendar.YEAR) &&
					Integer.valueOf(dateParts[1]) == now.get(Calendar.MONTH) + 1 &&
					Integer.valueOf(dateParts[2]) > now.get(Calendar.DAY_OF_MONTH)) {

				// A later day in the current month clears the state but still falls through to
				// return false.
				saveAlertState(AlarmPopupState.DEFAULT);
			}

			return false;
		}

		// With no stored date, the popup is always allowed.
		return true;
	}

	static boolean isAlarmEnabled(MainActivity activity) {
		return activity.alarmEnabled;
	}

	static int getCurrentPage(MainActivity activity) {
		return activity.currentPage;
	}

	static void setRetryCount(MainActivity activity, int value) {
		activity.retryCount = value;
	}

	/**
	 * Runs three checks in order and skips the rest once one succeeds: start "su", look for a
	 * test-keys build tag, then look for known su binaries and packages.
	 */
	private boolean isDeviceRooted() {
		boolean rooted = false;

		try {
			// exec throws when the command cannot be started. A successful start alone counts as
			// rooted, and the spawned process is never inspected.
			Runtime.getRuntime().exec("su");
			rooted = true;
		} catch (Exception e) {
		}

		if (!rooted) {
			String tags = Build.TAGS;
			if (tags != null && tags.contains("test-keys")) {
				rooted = true;
			}
		}

		if (!rooted) {
			// Concatenating with "" gives the directory's path string; each candidate path is
			// checked both as-is and with this prefix.
			String externalStorage = "" + Environment.getExternalStorageDirectory();
			String[] paths = new String[] { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
					"/data/local/bin/su", "/data/data/com.noshufou.android.su", "/system/sd/xbin/su",
					"/system/bin/failsafe/su", "/data/local/su", "/system/app/SuperUser.apk", "/data/app/com.android.rooting.apk" };

			for (String path : paths) {
				if ((new File(path)).exists() || (new File(externalStorage + path)).exists()) {
					rooted = true;
					break;
				}
			}
		}
		return rooted;
	}

	static boolean isWebErrorShown(MainActivity activity) {
		return activity.isLoadingError;
	}

	static ImageView getAlarmIcon(MainActivity activity) {
		return activity.alarmIcon;
	}

	static void setPendingItems(MainActivity activity, ArrayList items) {
		activity.historyItems = items;
	}

	/**
	 * The first permission granted opens the location dialog and ends the method. If none is
	 * granted, or the map is empty, the loop finishes and only the toast is shown.
	 */
	private void onPermissionResult(Map<String, Boolean> results) {
		for (String permission : results.keySet()) {
			if (!results.get(permission)) {
				continue;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("위치사용을 허용 하시겠습니까?");
			builder.setPositiveButton("허용", new ConfirmClickListener(this));
			builder.setNegativeButton("거부", new DeclineClickListener(this));
			builder.show();
			return; // 허용된 경우 처리 끝
		}

		// 모두 거부된 경우
		AppUtils.showToast(this, "설정>위치 권한을 직접 허용해 주세요.");
	}

	static boolean isHideFlag(MainActivity activity) {
		return activity.hideFlag;
	}

	/**
	 * Writes alimInfoValue, which getEventPageUrl reads back.
	 */
	static void setEventPageUrl(MainActivity activity, String value) {
		activity.alimInfoValue = value;
	}

	/**
	 * Places the given image inside parent, and parent inside a weighted FrameLayout. A badge
	 * layer holding the new_alarm image is stacked over it, initialised with visibility 8.
	 */
	private FrameLayout wrapWithBadge(LinearLayout parent, ImageView imageView) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1.0F;
		FrameLayout wrapper = new FrameLayout(this);
		wrapper.setLayoutParams(params);
		parent.addView(imageView);
		wrapper.addView(parent);

		// The field is replaced on every call, so only the badge from the most recent wrapper
		// stays reachable through badgeContainer.
		this.badgeContainer = new LinearLayout(this);
		LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		badgeParams.weight = 1.0F;
		badgeContainer.setGravity(53);
		badgeContainer.setLayoutParams(badgeParams);
		badgeContainer.setVisibility(View.GONE);

		ImageView badgeImageView = new ImageView(this);
		badgeImageView.setImageResource(R.drawable.new_alarm);
		badgeImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		badgeContainer.addView(badgeImageView);
		wrapper.addView(badgeContainer);
		long time = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(time));
		cal.setTimeInMillis(time);
		return wrapper;
	}

	static boolean isAutoLogin(MainActivity activity) {
		return activity.autoLogin;
	}

	static String getMode(MainActivity activity) {
		return activity.mode;
	}

	/**
	 * Stores the pending language code in localeCode.
	 */
	static void setLocaleCode(MainActivity activity, String value) {
		activity.localeCode = value;
	}

	/**
	 * Keeps the WebView and sets isLoadingError before leaving, so code running after the error
	 * screen can find the stopped view. Request code 400 is what the result handling must match.
	 */
	private void showNetworkError(WebView webView) {
		this.webView2 = webView;
		webView.stopLoading();
		this.isLoadingError = true;

		Intent networkErrorIntent = new Intent(this, NetworkErrorActivity.class);
		startActivityForResult(networkErrorIntent, 400);
	}

	static boolean getIsNotifying(MainActivity activity) {
		return activity.isNotifying;
	}

	static ArrayList getParamList(MainActivity activity) {
		return activity.paramList;
	}

	/**
	 * Stores into currentUrl; getLastPushKey reads the same field.
	 */
	static void setLastPushKey(MainActivity activity, String value) {
		activity.currentUrl = value;
	}

	/**
	 * Acts only when a non-empty coupon or event URL is stored. The message is saved and the state
	 * set to ALIM_ON_EVENT_COMPLETE before the noSound check, so a silent call still records the
	 * event and shows nothing.
	 */
	private void showPushNotification(boolean noSound) {
		PrefStore store = new PrefStore(appContext);
		String coupon = store.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null);
		String eventUrl = store.getString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);

		if ((coupon != null && !coupon.isEmpty()) || (eventUrl != null && !eventUrl.isEmpty())) {
			String title = AppUtils.getResString(appContext, R.string.app_name);
			String message = AppUtils.getResString(appContext, R.string.alarmpopup_alert_register_message);

			// The endsWith test keeps the suffix from being appended twice when the stored coupon
			// already carries it.
			if (coupon != null && !coupon.endsWith("|makepowerapp")) {
				coupon = coupon + "|makepowerapp";
			}

			GCMIntentService.saveMessage(appContext, message, "", title, coupon, eventUrl, "Y", "Y", "N");
			saveAlertState(AlarmPopupState.ALIM_ON_EVENT_COMPLETE);

			// noSound skips only the system notification; the saved message and state change above
			// still happen.
			if (noSound) return;

			// 푸시 알림 옵션
			GCMIntentService.NotificationOptions options = new GCMIntentService.NotificationOptions();
			options.ledEnabled = store.getBoolean("PREF_LED_VALUE", true);
			options.vibrateEnabled = store.getBoolean("PREF_VIBRATION_VALUE", true);
			options.soundEnabled = store.getBoolean("PREF_SOUND_VALUE", true);
			options.screenWakeEnabled = store.getBoolean("PREF_SCREEN_VALUE", true);

			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// 💡 Intent 세팅
			Intent intent = new Intent(appContext, NotificationReceiveActivity.class);
			intent.setAction(AppConfig.useCommonNotiAction ? "com.quavalio.powerapp.noti.RECEIVED" : AppConfig.notiReceiveAction);
			intent.putExtra("push_key", coupon);

			// ✅ PendingIntent 구성 (Android 12 이상 대응)
			PendingIntent pending;
			// From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
			// added. FLAG_CANCEL_CURRENT with request code 0 replaces any earlier intent built
			// here.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
				pending = PendingIntent.getActivity(appContext, 0, intent,
						PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pending = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			}

			// ✅ 채널 ID 구성
			int channelIndex = 1;
			String channel_name = getString(R.string.app_name);
			String channel_id = getString(R.string.app_name) + "_" + channelIndex;
			String channel_descr = getString(R.string.app_name);

			// ✅ 알림 채널 등록
			NotificationChannel channel;
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// A channel is created only once. Android fixes a channel's vibration settings after
			// creation, so a later change to PREF_VIBRATION_VALUE does not affect an existing
			// channel.
			if (notificationManager.getNotificationChannel(channel_id) == null) {
				channel = new NotificationChannel(channel_id, channel_name, NotificationManager.IMPORTANCE_HIGH);
				if (options.vibrateEnabled) {
					channel.enableVibration(true);
					channel.setVibrationPattern(new long[]{100, 1000});
				} else {
					channel.enableVibration(false);
				}
				channel.setDescription(channel_descr);
				notificationManager.createNotificationChannel(channel);
			}

			// ✅ Notification 생성 및 설정
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel_id);

			if (options.ledEnabled) {
				builder.setLights(0xFFFF4500, 2000, 5000);
			}

			if (options.screenWakeEnabled) {
				PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
				// The wake lock is taken only when the screen is off. The 3000 ms timeout releases
				// it with no explicit release call.
				if (!pm.isInteractive()) {
					PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "powerapp:notificationLock");
					wl.acquire(3000);
				}
			}

			builder.setContentTitle(title)
					.setSmallIcon(R.drawable.noti_small_icon)
					.setContentText(message)
					.setAutoCancel(true)
					.setContentIntent(pending)
					.setTicker(message)
					.setVibrate(new long[]{100, 1000});

			builder.setSmallIcon(R.drawable.noti_small_icon);
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_noti_new_icon));
			builder.setColor(Color.parseColor("#7A7A7A"));

			// ✅ 최종 Notification 발송
			notificationManager.notify(100, builder.build());
		}
	}

	static boolean getIsFullscreen(MainActivity activity) {
		return activity.isFullscreen;
	}

	static int getRetryCount(MainActivity activity) {
		return activity.retryCount;
	}

	static void setTouchStartY(MainActivity activity, float value) {
		activity.touchStartY = value;
	}

	/**
	 * Builds the alert through AppUtils with the static dialogMessage and shows it. The static
	 * pendingJsResult2 must be set beforehand, or the button closes the dialog without completing
	 * any JavaScript result.
	 */
	private void showAlertDialog() {
		dialogShowing = true;
		dialogClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the view with this id is handled; clicks on other views leave the dialog
				// open and dialogShowing true.
				if (v.getId() == R.id.btnRight) {
					JsResult result = MainActivity.pendingJsResult2;
					if (result != null) {
						result.confirm();
					}
					AppUtils.dismissAlertDialog();
					MainActivity.dialogShowing = false;
				}
			}
		};
		dialog2 = AppUtils.createAlertDialog(appContext, dialogMessage, dialogClickListener, alertEnabled);
		dialogShowing = true;
		dialog2.show();
	}

	static boolean isBottomMarginMode(MainActivity activity) {
		return activity.bottomMarginMode;
	}

	static ArrayList getPendingItems(MainActivity activity) {
		return activity.historyItems;
	}

	static void setTouchStartX(MainActivity activity, float value) {
		activity.touchStartX = value;
	}

	/**
	 * Confirms or cancels the pending JavaScript result depending on the button pressed. Both
	 * paths close the dialog through AppUtils and call setNotificationsChecked with false.
	 */
	private void showConfirmDialog() {
		isConfirmShowing = true;
		confirmClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Cancel leads to JsResult.cancel and OK to confirm; any other id does nothing, so
				// the page stays blocked until one of the two is pressed.
				if (id != R.id.btnLeft) {
					if (id == R.id.btnRight) {
						if (getJsResult(MainActivity.this) != null) {
							getJsResult(MainActivity.this).confirm();
						}
						AppUtils.dismissConfirmDialog();
						setNotificationsChecked(MainActivity.this, false);
					}
				} else {
					if (getJsResult(MainActivity.this) != null) {
						getJsResult(MainActivity.this).cancel();
					}
					AppUtils.dismissConfirmDialog();
					setNotificationsChecked(MainActivity.this, false);
				}
			}
		};
		alertDialog = AppUtils.createConfirmDialog(appContext, confirmMessage, confirmClickListener, alertEnabled);
		isConfirmShowing = true;
		alertDialog.show();
	}

	// The member panel's coupon row (llay_coupon).
	static LinearLayout getBottomBarLayout(MainActivity activity) {
		return activity.couponLayout;
	}

	static String getEventPageUrl(MainActivity activity) {
		return activity.alimInfoValue;
	}

	/**
	 * Calls showSideMenuDialog.
	 */
	static void callShowSideMenuDialog(MainActivity activity) {
		activity.showSideMenuDialog();
	}

	/**
	 * Resolves PrefStore from the static appContext, so it works without an instance but requires
	 * that context to be set; parse reads the stored name back.
	 */
	public static void saveAlertState(AlarmPopupState state) {
		PrefStore store = new PrefStore(appContext);
		store.putString("ALIM_ON_ALERTPOPUP_STATE", state.toString());
	}

	static String getAlarmValue(MainActivity activity) {
		return activity.alarmValue;
	}

	static String getLastPushKey(MainActivity activity) {
		return activity.currentUrl;
	}

	/**
	 * Forwards the flag to folderIconMenu.
	 */
	static void callFolderIconMenu(MainActivity activity, boolean value) {
		activity.folderIconMenu(value);
	}

	static String getManagerValue(MainActivity activity) {
		return activity.managerValue;
	}

	static float getTouchStartY(MainActivity activity) {
		return activity.touchStartY;
	}

	static boolean checkNotLoginUrl(MainActivity activity) {
		return activity.isNotLoginUrl();
	}

	/**
	 * Appends the Facebook pixel id, the app key and a fixed build marker to the existing user
	 * agent. Ending with that marker means the agent was already extended, which keeps repeated
	 * calls from stacking the suffix.
	 */
	private void appendUserAgent(AppWebView webView) {
		String currentUserAgent = webView.getSettings().getUserAgentString();

		String fbPixelId = "FBPixel_" + AppConfig.fbPixelId;
		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + webView.getSettings().getUserAgentString());

		String versionInfo = ";powerapp_build_20160615; makeshopapp";

		// Any other suffix, including one added by the page or another wrapper, defeats this check
		// and leads to a second append.
		if (currentUserAgent.endsWith(versionInfo)) {
			AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());
			return;
		}

		// The result takes the form original;FBPixel_<id>;<appKey> followed by the marker, which
		// itself begins with ";".
		String customUserAgent = currentUserAgent + ";" + fbPixelId + ";" + getAppKey() + versionInfo;

		webView.getSettings().setUserAgentString(customUserAgent);
		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
	}

	static float getTouchStartX(MainActivity activity) {
		return activity.touchStartX;
	}

	/**
	 * Passes the value to updateAlarmIcons; nothing is displayed directly here.
	 */
	static void callUpdateAlarmIcons(MainActivity activity, String value) {
		activity.updateAlarmIcons(value);
	}

    /*
     * Runs the main screen: a shared WebView surrounded by native header, side, barcode,
     * notification-switch and version views. refreshMainScreen first applies the saved locale. Once
     * isReady is true, it picks which panels show from AppState's login state and the flags in
     * AppConfig.values, draws a CODE_128 barcode of the saved user id, and fills the switch,
     * time-range and version rows from PrefStore. The many static helpers that take a MainActivity
     * give same-package code access to this activity's private fields and private methods. The static
     * webView is the single page target used here and by the recent-items popup.
     */
    public static long lastPauseTime;
    private LinearLayout alimContainer;
    private String orderUrl;
    private String mypageUrl;
    private String pageUrl;
    private String deferredUrl;
    /**
     * Holds one UploadStep value, written through setLaunchState.
     */
    /**
     * openImagePicker moves this from INIT to GALLY and leaves any other value untouched.
     */
    /**
     * Upload step shared by the image-result branch and the reset at the end of onActivityResult.
     */
    private UploadStep launchState;
    private String fileObjName;
    private boolean firstLoad;
    private boolean fromBackground;

    /**
     * Ordered steps of an upload flow, from NONE through COMPLETE.
     */
    public enum UploadStep {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    /**
     * 화면 설정 갱신(refresh)
     */
    private void refreshMainScreen() {

        // 다국어설정
        applyLocale();

        // The locale is applied even when not ready, so strings resolved later come out in the
        // saved language.
        if (!isReady) return;

        // 로그인 여부 확인
        PrefStore pref = new PrefStore(this);
        // Logged-out layout: the barcode parts and the left panel are hidden and the menu is
        // shown.
        if (!AppState.getInstance().isInitialized()) {
            codeContainer.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            barcodeText.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);

            // Deferred by 20 ms through a new Handler on the calling thread's looper, so these
            // visibility changes run after the rest of this method has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    getHeaderLayout(MainActivity.this).setVisibility(View.GONE);

                    // flagC "Y" shows the side layout and the fullscreen container; any other
                    // value hides both and shows the notice layout if it exists.
                    if (AppConfig.values.get(AppConfig.flagC).equals("Y")) {
                        getSideLayout(MainActivity.this).setVisibility(View.VISIBLE);
                        getFullscreenContainer(MainActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        getFullscreenContainer(MainActivity.this).setVisibility(View.GONE);
                        getSideLayout(MainActivity.this).setVisibility(View.GONE);

                        if (getNoticeLayout(MainActivity.this) != null)
                            getNoticeLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    }
                }
            }, 20);
        } else {

            // Read once and reused below for the barcode text and the encoded bitmap; it is an
            // empty string when no id was saved.
            String userId = pref.getString("PREF_USER_ID", "");

            // Logged-in layout, also deferred by 20 ms; the runnable captures pref, which is never
            // reassigned.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getAlimContainer(MainActivity.this).setVisibility(View.GONE);
                    getSideLayout(MainActivity.this).setVisibility(View.GONE);

                    //set main header layout visibility
                    if (AppConfig.values.get(AppConfig.flagC).equals("Y")) {
                        getFullscreenContainer(MainActivity.this).setVisibility(View.VISIBLE);
                        getHeaderLayout(MainActivity.this).setVisibility(View.VISIBLE);
                        // The header shows the saved name, with the id in parentheses below it: id
                        // "abc" is shown as "(abc)".
                        getTitleView(MainActivity.this).setText("" + pref.getString("PREF_USER_NAME", ""));
                        getSubtitleView(MainActivity.this).setText("(" + pref.getString("PREF_USER_ID", "") + ")");
                    } else {
                        getFullscreenContainer(MainActivity.this).setVisibility(View.GONE);
                        getHeaderLayout(MainActivity.this).setVisibility(View.GONE);

                        if (getNoticeLayout(MainActivity.this) != null)
                            getNoticeLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    }

                    getLeftLayout(MainActivity.this).setVisibility(View.VISIBLE);
                }
            }, 20);


            // The scan writes "NO" into the shared AppConfig.values map, so once an id with such a
            // letter is seen, the barcode stays off on later refreshes as well.
            if (AppConfig.values.get(AppConfig.codeEnabled).equals("YES")) {

                // Hide the barcode when the user ID contains letters such as Hangul (Character.OTHER_LETTER)
                for (int i = 0; i < userId.length(); i++) {
                    int charType = Character.getType(userId.charAt(i));
                    // Example: for "ab가" the third character has type 5, so the panels are hidden
                    // and the loop stops; "ab12" has no such character and keeps the barcode.
                    if (charType == Character.OTHER_LETTER) {
                        codeContainer.setVisibility(View.GONE);
                        barcodeText.setVisibility(View.GONE);
                        codeLayout.setVisibility(View.GONE);
                        AppConfig.values.put(AppConfig.codeEnabled, "NO");
                        break;
                    }
                }
            }

            // Reads the flag again, so a "NO" just written by the scan takes effect in this same
            // pass.
            if (!AppConfig.values.get(AppConfig.codeEnabled).equals("YES")) {
                codeContainer.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);

            } else {
                codeContainer.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                barcodeText.setVisibility(View.VISIBLE);
                barcodeText.setText(userId);
                barcodeImage.setVisibility(View.VISIBLE          );

                //loading barcode image
                try {
                    // Encoded at 400x100 and stretched by FIT_XY to fill the view whatever its
                    // aspect ratio; if encoding fails, the trace is printed and the view keeps its
                    // earlier image.
                    barcodeBitmap = AppUtils.createBarcode(userId, BarcodeFormat.CODE_128, 400, 100);
                    barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    barcodeImage.setImageBitmap(barcodeBitmap);

                } catch (WriterException barcodeException) {
                    barcodeException.printStackTrace();
                }
            }
            // Hide the barcode when configured
            if(AppConfig.hideCode == true)
                codeLayout.setVisibility(View.GONE);
        }

        // Both default to "N", so with nothing saved the switch rows start hidden.
        alarmValue = pref.getString("PREF_ALIM_VALUE", "N");
        alimInfoValue = pref.getString("PREF_ALIM_INFO_VALUE", "N");
        // If either switch is on, all three rows are shown and each switch that is "Y" gets the on
        // image.
        if(alarmValue.equals("Y") || alimInfoValue.equals("Y")) {
            if(alarmValue.equals("Y")) {
                alarmImage.setImageResource(R.drawable.btn_on);
            }
            if(alimInfoValue.equals("Y")) {
                rightIcon.setImageResource(R.drawable.btn_on);
            }

            managerLayout.setVisibility(View.VISIBLE);
            alarmInfoLayout.setVisibility(View.VISIBLE);
            alarmLayout.setVisibility(View.VISIBLE);
        } else {
            if(alarmValue.equals("Y")) {
                alarmImage.setImageResource(R.drawable.btn_off);
            }
            if(alimInfoValue.equals("Y")) {
                rightIcon.setImageResource(R.drawable.btn_off);
            }
            managerLayout.setVisibility(View.GONE);
            alarmInfoLayout.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
        }

        managerValue = pref.getString("PREF_MANAGER_VALUE", "N");
        String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
        String managerEnd = pref.getString("PREF_MANAGER_END_VALUE","");
        // Any stored value other than "Y" counts as off. Even when on, the manager row shows only
        // if at least one switch is on.
        if(managerValue.equals("Y")) {
            managerValue = "Y";
            if (alarmValue.equals("N") && alimInfoValue.equals("N")) {
                managerLayout.setVisibility(View.GONE);
            } else {
                managerLayout.setVisibility(View.VISIBLE);
            }
            managerStartEdit.setText(managerStart);
            editText.setText(managerEnd);
        } else {
            managerValue = "N";
            managerLayout.setVisibility(View.GONE);
            managerStartEdit.setText("");
            editText.setText("");
        }

        // When both saved times are empty, manager mode is switched off and "N" is saved,
        // overriding the branch above.
        if((managerStart == null || managerStart.length() == 0)
                && (managerEnd == null || managerEnd.length() == 0)) {
            managerValue = "N";
            managerLayout.setVisibility(View.GONE);
            pref.putString("PREF_MANAGER_VALUE", "N");
        }

            // localeDefaultFlag "false" always gives first_after_setting; otherwise noticeEnabled
            // "YES" picks intro_notice and any other value first_after_setting.
            if (AppConfig.values.get(AppConfig.localeDefaultFlag).equals("false")) {
                mainButtonText.setText(AppUtils.getString(appContext, R.string.first_after_setting));
            } else {
                if (AppConfig.values.get(AppConfig.noticeEnabled).equals("YES")) {
                    mainButtonText.setText(AppUtils.getString(appContext, R.string.intro_notice));
                } else {
                    mainButtonText.setText(AppUtils.getString(appContext, R.string.first_after_setting));
                }
            }

        /** 버전정보 추가 **/
        footerLayout2 = (LinearLayout) findViewById(R.id.footer_layout2);
        // The footer is looked up again on every refresh, and this activity is registered as its
        // click listener each time, replacing any earlier listener.
        AppUtils.log(AppUtils.LogLevel.ERROR, "mVersionInfo_btn :" + footerLayout2);

        footerLayout2.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.versionTitle);
        linkText = (TextView)findViewById(R.id.versionLink);

        // On Android 13 and above without notification permission, both switches are saved as "N".
        // alarmValue and alimInfoValue were read earlier, so the rows reflect this only on the
        // next refresh.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                pref.putString("PREF_ALIM_VALUE", "N");
                pref.putString("PREF_ALIM_INFO_VALUE", "N");
            }
        }

        String storeText = AppUtils.getString(appContext, R.string.version_text);
        // The title is the version_text string, a space, then flagG.
        titleText.setText(storeText + " "+ AppConfig.flagG);
        AppUtils.log(AppUtils.LogLevel.ERROR, "==>STOREVERSION :" + AppConfig.flagG);

        // Three cases: empty flagG shows lastest; a non-empty flagG with updateAvailable shows
        // intro_updateGo in bold red (249,118,118); otherwise new_updated.
        if(AppConfig.flagG.isEmpty()) {
            linkText.setText(AppUtils.getString(appContext, R.string.lastest));
        } else if(AppConfig.updateAvailable && !AppConfig.flagG.isEmpty()) {
            linkText.setText(AppUtils.getString(appContext, R.string.intro_updateGo));
            linkText.setTextColor(Color.rgb(249, 118, 118));
            linkText.setPaintFlags(linkText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
        } else {
            linkText.setText(AppUtils.getString(appContext, R.string.new_updated));
        }
        /** 버전정보 추가 **/
    }

    static AppWebView getSideMenu(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.overlayWebView;
    }

    /**
     * Stores the flag in hideFlag; the barcode hiding in refreshMainScreen reads
     * AppConfig.hideCode instead.
     */
    static void setBarcodeVisible(com.quavalio.powerapp.pencafe.MainActivity mainActivity, boolean hideFlag) {
        mainActivity.hideFlag=hideFlag;
    }

    /**
     * Delegates to openImagePicker.
     */
    static void callOpenImagePicker(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        mainActivity.openImagePicker();
    }

    /**
     * Pads both parts to two digits: (9,5) gives "09:05" and (14,30) gives "14:30". Type "1"
     * writes the start field; any other type writes the end field.
     */
    private void setTimeText(String type, int hourOfDay, int minute) {
        String hour = "", min = "";
        if(String.valueOf(hourOfDay).length() == 1){
            hour = "0"+String.valueOf(hourOfDay);
        }else{
            hour = String.valueOf(hourOfDay);
        }

        if(String.valueOf(minute).length() == 1){
            min = "0"+String.valueOf(minute);
        }else{
            min = String.valueOf(minute);
        }
        if(type.equals("1"))
            managerStartEdit.setText(hour+ ":" + min);
        else
            editText.setText(hour+ ":" + min);
    }

    static AppWebView getRightMenu(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.cacheHolder;
    }

    /**
     * Package-level setter for launchState.
     */
    static void setLaunchState(com.quavalio.powerapp.pencafe.MainActivity mainActivity, UploadStep uploadStep) {
        mainActivity.launchState = uploadStep;
    }

    /**
     * Passes the map and the useRaw flag unchanged to buildMenu.
     */
    static void callBuildMenu(com.quavalio.powerapp.pencafe.MainActivity mainActivity, Map map, boolean useRaw) {

        mainActivity.buildMenu(map, useRaw);
    }

    /**
     * Uses the saved locale code, or "kr" if none is saved. secondarySetting "true" or
     * localeOverrideKey "N" also forces "kr", but those checks run only when AppConfig.values
     * exists and holds secondarySetting.
     */
    private void applyLocale() {

        PrefStore pref = new PrefStore(this);
        localeCode = pref.getString("PREF_SAVED_LOCALE", null);
        if (localeCode == null) {
            localeCode = "kr";
        }
        if (AppConfig.values != null && AppConfig.values.get(AppConfig.secondarySetting) != null) {
            if (AppConfig.values.get(AppConfig.secondarySetting).equals("true")) {
                localeCode = "kr";
            }
            String localeFlag = (String) AppConfig.values.get(AppConfig.localeOverrideKey);
            if (localeFlag != null && localeFlag.equals("N")) {
                localeCode = "kr";
            }
        }

        // The new Configuration carries only the locale and is applied to this activity's
        // Resources with null display metrics.
        Locale locale = new Locale(localeCode);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, null);
    }

    /**
     * Returns bottomItemTwo, which refreshMainScreen null-checks before showing it.
     */
    static LinearLayout getNoticeLayout(MainActivity activity) {
        return activity.bottomItemTwo;
    }

    /**
     * Stores the string in authCode.
     */
    static void setCartUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.authCode = s;
    }

    /**
     * Returns the result of shouldShowAlarmPopup.
     */
    static boolean callShouldShowAlarmPopup(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.shouldShowAlarmPopup();
    }

    /**
     * Shows drawableRes when the file is missing or when BitmapFactory returns null because it
     * cannot decode it.
     */
    private void loadImageOrDefault(ImageView imageView, String filePath, int drawableRes) {
        File file = new File(filePath);

        if (!file.exists()) {
            imageView.setImageResource(drawableRes);
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            imageView.setImageResource(drawableRes);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    static PopupHelper getSettingsStore(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.dialogHelper;
    }

    /**
     * Stores the string in fileObjName.
     */
    static void setSearchUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.fileObjName = s;
    }

    /**
     * Returns the result of isDeviceRooted.
     */
    static boolean callIsDeviceRooted(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.isDeviceRooted();
    }

    /**
     * Shows up to six items in a grid popup, or opens the mypage list when there are none.
     */
    private void showRecentItemsDialog() {
        // Posted to a new Handler, so the popup is built on a later turn of the calling thread's
        // message loop.
        new Handler().post(new Runnable() {
            @SuppressLint("CutPasteId")
            @Override
            public void run() {
                // A null or empty pending list skips the popup and opens the mypage list in
                // webView instead.
                if (MainActivity.this.getPendingItems(com.quavalio.powerapp.pencafe.MainActivity.this) != null && !MainActivity.this.getPendingItems(com.quavalio.powerapp.pencafe.MainActivity.this).isEmpty()) {
                    Typeface tf=FontProvider.getTypeface(MainActivity.this.getAppContext(), FontProvider.FontStyle.TITLE_FONT);

                    final Dialog popup = new Dialog(MainActivity.this.getAppContext());
                    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // No title and a transparent window background, so only the inflated layout is
                    // drawn.
                    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") final View layoutView = inflater.inflate(R.layout.recently_dialog, null);
                    final LinearLayout gridLayout = (LinearLayout) layoutView.findViewById(R.id.grid_layout);
                    TextView r = (TextView) layoutView.findViewById(R.id.title);
                    r.setTypeface(tf);

                    TextView cancel = (TextView) layoutView.findViewById(R.id.close_text);

                    // Tapping either the title or the close text dismisses the popup.
                    r.setOnClickListener(new android.view.View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 popup.dismiss();
                                             }
                                         }
                    );
                    cancel.setOnClickListener(new android.view.View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {

                                                      popup.dismiss();
                                                  }
                                              }
                    );
                    popup.setContentView(layoutView);
                    WindowManager wm = (WindowManager) MainActivity.this.getApplicationContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = popup.getWindow().getAttributes();
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Width is 95% of getDisplayMode's value, truncated: 1080 gives 1026.
                    int width = (int) (MainActivity.this.getDisplayMode(com.quavalio.powerapp.pencafe.MainActivity.this) * 0.95);  //Display 사이즈의 95%
                    layoutParams.width = width;
                    popup.getWindow().setAttributes(layoutParams);
                    // Three or fewer items use one row and four or more use two, so at most six
                    // cells are shown whatever the list length.
                    int page_size = 1;
                    if (MainActivity.this.getPendingItems(com.quavalio.powerapp.pencafe.MainActivity.this).size() > 3) {
                        // 아이템이 4개 이상일 때는 레이아웃을 2줄로 만듦
                        page_size = 2;
                    }
                    // The shared page counter is reset before the rows are queued. Every cell
                    // advances it, so row one reads entries 0 to 2 and row two reads entries 3 to
                    // 5.
                    MainActivity.this.setCurrentPage(com.quavalio.powerapp.pencafe.MainActivity.this, 0);

                    for(int i = 0; i < page_size; i++) {
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout linearroot = new LinearLayout(MainActivity.this.getAppContext());
                        linearroot.setOrientation(LinearLayout.HORIZONTAL);
                        if (i != 0) {
                            layoutParams2.topMargin = 10;
                        }
                        linearroot.setLayoutParams(layoutParams2);

                        // Cells are built in gridLayout.post so the grid has been measured and
                        // getWidth is no longer zero; the row runnables run in the order they were
                        // posted.
                        gridLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int gridWidth = gridLayout.getWidth();
                                // Square cells a third of the grid wide: a 900 px grid gives 300
                                // px squares, and any remainder pixels are left empty.
                                int itemWidth = gridWidth / 3;

                                for(int i = 0; i < 3; i++) {
                                    ImageView imageView = new ImageView(MainActivity.this.getAppContext());
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                    try {
                                        // A null image entry leaves a transparent cell with no
                                        // click handler; the counter still advances, so later
                                        // cells stay matched to their entries.
                                        if (MainActivity.this.getParamList(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this)) == null) {
                                            imageView.setBackgroundColor(Color.TRANSPARENT);
                                        } else {
                                            String itemUrl = (String) MainActivity.this.getPendingItems(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this));
                                            // Image and link are relative paths prefixed with
                                            // baseUrl, taken from the notifications list and the
                                            // pending list at the same index.
                                            String imageUrl = AppConfig.baseUrl + (String) MainActivity.this.getParamList(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this));
                                            GlideDrawableImageViewTarget imageTarget = new GlideDrawableImageViewTarget(imageView);
                                            Glide.with(MainActivity.this.getAppContext()).load(imageUrl).into(imageTarget);
                                            // The full link is kept in the tag because the counter
                                            // has moved on by the time the cell is tapped.
                                            imageView.setTag(AppConfig.baseUrl + (String) MainActivity.this.getPendingItems(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this)));
                                            imageView.setOnClickListener(new android.view.View.OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    popup.dismiss();

                                                    MainActivity.webView.loadUrl(arg0.getTag().toString());
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Any exception while reading an entry, such as an index
                                        // past the end when there are fewer than six items, leaves
                                        // that cell transparent.
                                        imageView.setBackgroundColor(Color.TRANSPARENT);
                                        e.printStackTrace();
                                    }

                                    linearroot.addView(imageView);
                                    // Runs even after an exception, so every cell in the grid
                                    // consumes exactly one index.
                                    MainActivity.this.setCurrentPage(com.quavalio.powerapp.pencafe.MainActivity.this, MainActivity.this.getCurrentPage(MainActivity.this) + 1);
                                }
                                gridLayout.addView(linearroot);
                            }
                        });
                    }
                    popup.show();
                } else {
                    // Relative path appended to baseUrl.
                    String mypageUrl = AppConfig.baseUrl + "m/mypage.html?mypage_type=myseegoods";
                    MainActivity.webView.loadUrl(mypageUrl);
                }
            }
        });
    }

    /**
     * Returns autoLoginValue.
     */
    static String getBaseUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.autoLoginValue;
    }
    /**
     * Stores the string in hostUrl (the upload's "host").
     */
    static void setLoginUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.hostUrl = s;
    }

    /**
     * Hands the given WebView to showNetworkError.
     */
    static void callShowNetworkError(com.quavalio.powerapp.pencafe.MainActivity mainActivity, WebView webView) {

        mainActivity.showNetworkError(webView);
    }
    /**
     * FrameLayout 최상단에 progresssBar 추가
     */

    private void addProgressBar(FrameLayout layout) {
        // Height in raw pixels, since LayoutParams sizes are pixels rather than dp.
        int progressBarHeight = 5;
        AppUtils.log(AppUtils.LogLevel.ERROR, "progressBarHeight : " + progressBarHeight);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // creazione del layout
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressBarHeight);
        layoutParams.gravity = Gravity.TOP;
        // setto un drawable al progressbar

        Resources res = getResources();
        // Max is 100, so progress values act as percentages; being added last, the bar draws over
        // the children added to the FrameLayout before it.
        Drawable progressDrawable = res.getDrawable(R.drawable.progress);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setLayoutParams(layoutParams);
        // fissare il livello massimo
        progressBar.setMax(100);
        // aggiunta della progress bar nel layout
        layout.addView(progressBar);
    }

    /**
     * Returns the end-time field, which setTimeText writes for any type other than "1".
     */
    static EditText getEndTimeInput(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.editText;
    }

    /**
     * Stores the string in mode.
     */
    static void setMypageUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.mode = s;
    }

    /**
     * Passes the flag to showPushNotification.
     */
    static void callShowPushNotification(com.quavalio.powerapp.pencafe.MainActivity mainActivity, boolean b) {
        mainActivity.showPushNotification(b);
    }


    /**
     * Returns deferredUrl.
     */
    static String getDeferredUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.deferredUrl;
    }


    /**
     * Stores the string in itemNo (the upload's "no").
     */
    static void setCategoryUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.itemNo = s;
    }

    static void callShowAlertDialog(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {

        mainActivity.showAlertDialog();
    }

    /**
     * Saves the moment seven days from now as "yyyy-MM-dd HH:mm:ss" under
     * ALIM_ON_ALERTPOPUP_VALIDDAY; Calendar.add rolls over months and years, so the 28th of a
     * month lands in the following month.
     */
    private void scheduleAlarmPopup() {

        Calendar newCal = Calendar.getInstance();
        newCal.add(Calendar.DAY_OF_MONTH, 7);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String validDay = dateFormat.format(newCal.getTime());
        PrefStore prefs = new PrefStore(this);
        prefs.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", validDay);
    }


    /**
     * Returns uploadParams.
     */
    static ParamList getPopupView(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.uploadParams;
    }

    /**
     * Stores the string in userNo (the upload's "user_no").
     */
    static void setOrderUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.userNo = s;
    }

    static void callShowConfirmDialog(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {

        mainActivity.showConfirmDialog();
    }

    private void setUserAgent() {

        String existingUserAgent = webView.getSettings().getUserAgentString();
        // The agent gains the pixel id, the app key and a fixed suffix, joined by semicolons.
        String pixelId = "FBPixel_" + AppConfig.pixelId;


        AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + webView.getSettings().getUserAgentString());

        // The suffix check means a second call finds the suffix already present and only logs, so
        // the agent string does not grow with each call.
        if (existingUserAgent.endsWith(";powerapp_build_20160615; makeshopapp")) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());
        } else {
            webView.getSettings().setUserAgentString(existingUserAgent + ";" + pixelId + ";" + getAppKey() + ";powerapp_build_20160615; makeshopapp");
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
        }
    }

    static ImageView getMenuIcon(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.menuIcon;
    }

    /**
     * Replaces the stored dialog; the earlier one is not dismissed here.
     */
    static void setLanguageDialog(com.quavalio.powerapp.pencafe.MainActivity mainActivity, Dialog dialog) {
        mainActivity.dialog=dialog;
    }

    /**
     * Delegates to appendUserAgent with the given AppWebView.
     */
    static void callAppendUserAgent(com.quavalio.powerapp.pencafe.MainActivity mainActivity, AppWebView webView) {

        mainActivity.appendUserAgent(webView);
    }

    /*
     * Builds the main screen of a WebView-based app. setupViews picks the header and theme layouts
     * from AppConfig values, recolors the header and quick-menu bars from a JSON header setting, sizes
     * the bottom menu, and attaches touch and layout listeners to the WebView. setWebViewSettings
     * enables JavaScript and storage, sends page downloads to the system DownloadManager, registers
     * two JavaScript bridges, and offers a save/copy/open menu when an image is long-pressed. The
     * WebView sits in a static field that the anonymous listeners reach as MainActivity.webView, so
     * setupViews must assign it before setWebViewSettings runs. Package-private static accessors that
     * take a MainActivity argument let nested and outside classes read or write private state such as
     * keyboardOpen and isReady.
     */
    private ActivityState chromeClient;
    private String redirectUrl;
    private long delayMillis;
    private String pushMessage;
    private boolean quickMenuShowing;
    private String pushTitle;
    /**
     * Set to true unconditionally at the end of the layout part of setupViews.
     */
    private boolean appAddQuickMenu;
    private boolean launched;
    /**
     * Written by the global layout listener through setKeyboardOpen on every layout pass, so it
     * tracks whether the soft keyboard currently covers the screen.
     */
    private boolean keyboardOpen;
    ActivityResultLauncher<String[]> resultLauncher;

    /**
     * Synchronized on the activity, so two calls cannot interleave their inflations and lookups.
     * Steps run in a fixed order: inflate the header, theme and one more layout into their
     * containers; recolor the header when the theme is not DEFAULT; assign webView and configure
     * it; size the bottom menu; lock the drawer; then attach the touch and layout listeners, which
     * depend on the views found earlier.
     */
    private synchronized void setupViews() {
        // Value 2 is SCREEN_ORIENTATION_USER, so rotation follows the user's system setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        // Chooses among three header layouts: HALF with a non-DEFAULT theme, HALF with the DEFAULT
        // theme, or any other style. appHeaderStyle and appTheme must both be present in
        // AppConfig.values, because equals is called on them directly and a missing value throws
        // NullPointerException.
        if (((String) AppConfig.values.get(AppConfig.appHeaderStyle)).equals("HALF") && !((String) AppConfig.values.get(AppConfig.appTheme)).equals("DEFAULT")) {
            View.inflate(this, R.layout.main_header_half_color, (ViewGroup) findViewById(R.id.header_container));
        } else if (((String) AppConfig.values.get(AppConfig.appHeaderStyle)).equals("HALF")) {
            View.inflate(this, R.layout.main_header_half, (ViewGroup) findViewById(R.id.header_container));
        } else {
            View.inflate(this, R.layout.main_header_full, (ViewGroup) findViewById(R.id.header_container));
        }
        getWindow().setFlags(4, 4);
        // Any theme value other than WHITE, GRAY or BLACK, including DEFAULT, gets the last
        // layout. The root it returns is used below to find the header views.
        String appTheme = (String) AppConfig.values.get(AppConfig.appTheme);
        View appThemeLayout;
        if (appTheme.equals("WHITE")) {
            appThemeLayout = View.inflate(this, R.layout.main_theme_white, (ViewGroup) findViewById(R.id.theme_container));
        } else if (appTheme.equals("GRAY")) {
            appThemeLayout = View.inflate(this, R.layout.main_theme_gray, (ViewGroup) findViewById(R.id.theme_container));
        } else if (appTheme.equals("BLACK")) {
            appThemeLayout = View.inflate(this, R.layout.main_theme_black, (ViewGroup) findViewById(R.id.theme_container));
        } else {
            appThemeLayout = View.inflate(this, R.layout.main_theme_default, (ViewGroup) findViewById(R.id.theme_container));
        }
        View.inflate(this, R.layout.main_bottom_line, (ViewGroup) findViewById(R.id.bottom_line_container));
        // Header recoloring applies only to non-DEFAULT themes and only when a headerF JSON string
        // is configured. Without one, the inflated layouts keep their own colors.
        if (!appTheme.equals("DEFAULT")) {
            String appHeaderSetting = (String) AppConfig.values.get(AppConfig.headerF);
            if (appHeaderSetting != null) {
                try {
                    JSONObject jsonObject = new JSONObject(appHeaderSetting);
                    // A missing color or align key makes getString throw JSONException. The catch
                    // below only logs it, so the header keeps its default look.
                    String appFirstColorValue = jsonObject.getString("color");
                    String appFirstLineValue = jsonObject.getString("align");
                    if (!(appFirstColorValue == null || appFirstLineValue == null)) {
                        // Converts 16 dp to pixels, rounding to the nearest pixel. For example,
                        // density 2.0 gives 32 + 0.5 = 32.5, which truncates to 32. It is used
                        // only as left padding when align is LEFT.
                        int px = (int) ((16.0f * getResources().getDisplayMetrics().density) + 0.5f);
                        // These views are searched inside the inflated theme root, not the whole
                        // window. There is no null check, so every theme layout must contain all
                        // of these ids.
                        RelativeLayout topLayout = (RelativeLayout) appThemeLayout.findViewById(R.id.topLayout);
                        LinearLayout topLayout2 = (LinearLayout) appThemeLayout.findViewById(R.id.topLayout2);
                        ImageView topImage = (ImageView) appThemeLayout.findViewById(R.id.topImage);
                        TextView topTitle = (TextView) appThemeLayout.findViewById(R.id.topTitle);
                        View topLine = appThemeLayout.findViewById(R.id.topLine);
                        LinearLayout topLayoutQuick = (LinearLayout) appThemeLayout.findViewById(R.id.topLayoutQuick);
                        ImageView topImageQuick = (ImageView) appThemeLayout.findViewById(R.id.topImageQuick);
                        TextView topTitleQuick = (TextView) appThemeLayout.findViewById(R.id.topTitleQuick);
                        View topLineQuick = appThemeLayout.findViewById(R.id.topLineQuick);
                        LinearLayout bottomLayoutQuick = (LinearLayout) appThemeLayout.findViewById(R.id.bottomLayoutQuick);
                        ImageView bottomImageQuick = (ImageView) appThemeLayout.findViewById(R.id.bottomImageQuick);
                        TextView bottomTitleQuick = (TextView) appThemeLayout.findViewById(R.id.bottomTitleQuick);
                        View bottomLineQuick = appThemeLayout.findViewById(R.id.bottomLineQuick);
                        // Unlike the views above, this one is searched across the whole activity
                        // and cached in the field for later calls.
                        if (bottomItemTwo == null) {
                            bottomItemTwo = (LinearLayout) findViewById(R.id.llay_2);
                        }
                        // Each branch paints the header, the quick-menu top bar and the quick-menu
                        // bottom bar the same way. Colors are ARGB, so "#dd000000" is black with
                        // alpha 0xdd. A color value other than BLACK, WHITE or GRAY leaves all
                        // colors unchanged.
                        if (appFirstColorValue.equals("BLACK")) {
                            topLayout.setBackgroundColor(Color.parseColor("#dd000000"));
                            topImage.setImageResource(R.drawable.top_logo_dark);
                            topTitle.setTextColor(Color.parseColor("#ffffff"));
                            topLine.setBackgroundColor(Color.parseColor("#444444"));
                            bottomItemTwo.setBackgroundResource(R.drawable.menu_btn_dark);
                            topLayoutQuick.setBackgroundColor(Color.parseColor("#dd000000"));
                            topImageQuick.setImageResource(R.drawable.quick_top_dark);
                            topTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            topLineQuick.setBackgroundColor(Color.parseColor("#444444"));
                            bottomLayoutQuick.setBackgroundColor(Color.parseColor("#dd000000"));
                            bottomImageQuick.setImageResource(R.drawable.quick_bottom_dark);
                            bottomTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            bottomLineQuick.setBackgroundColor(Color.parseColor("#444444"));
                        } else if (appFirstColorValue.equals("WHITE")) {
                            topLayout.setBackgroundColor(Color.parseColor("#eeffffff"));
                            topImage.setImageResource(R.drawable.top_logo_white);
                            topTitle.setTextColor(Color.parseColor("#555555"));
                            topLine.setBackgroundColor(Color.parseColor("#D1D1D1"));
                            bottomItemTwo.setBackgroundResource(R.drawable.menu_btn_white);
                            topLayoutQuick.setBackgroundColor(Color.parseColor("#eeffffff"));
                            topImageQuick.setImageResource(R.drawable.quick_top_white);
                            topTitleQuick.setTextColor(Color.parseColor("#555555"));
                            topLineQuick.setBackgroundColor(Color.parseColor("#D1D1D1"));
                            bottomLayoutQuick.setBackgroundColor(Color.parseColor("#eeffffff"));
                            bottomImageQuick.setImageResource(R.drawable.quick_bottom_white);
                            bottomTitleQuick.setTextColor(Color.parseColor("#555555"));
                            bottomLineQuick.setBackgroundColor(Color.parseColor("#D1D1D1"));
                        } else if (appFirstColorValue.equals("GRAY")) {
                            topLayout.setBackgroundColor(Color.parseColor("#EE737373"));
                            topImage.setImageResource(R.drawable.top_logo_dark);
                            topTitle.setTextColor(Color.parseColor("#ffffff"));
                            topLine.setBackgroundColor(Color.parseColor("#999999"));
                            bottomItemTwo.setBackgroundResource(R.drawable.menu_btn_dark);
                            topLayoutQuick.setBackgroundColor(Color.parseColor("#EE737373"));
                            topImageQuick.setImageResource(R.drawable.quick_top_dark);
                            topTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            topLineQuick.setBackgroundColor(Color.parseColor("#999999"));
                            bottomLayoutQuick.setBackgroundColor(Color.parseColor("#EE737373"));
                            bottomImageQuick.setImageResource(R.drawable.quick_bottom_dark);
                            bottomTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            bottomLineQuick.setBackgroundColor(Color.parseColor("#999999"));
                        }
                        // Gravity 17 is CENTER. Gravity 19 is CENTER_VERTICAL (16) plus LEFT (3),
                        // and it gets the 16 dp left inset computed above. Any other align value
                        // keeps each layout's own gravity.
                        if (appFirstLineValue.equals("CENTER")) {
                            topLayout2.setGravity(Gravity.CENTER);
                            topLayoutQuick.setGravity(Gravity.CENTER);
                            bottomLayoutQuick.setGravity(Gravity.CENTER);
                        } else if (appFirstLineValue.equals("LEFT")) {
                            topLayout2.setGravity(19);
                            topLayout2.setPadding(px, 0, 0, 0);
                            topLayoutQuick.setGravity(19);
                            topLayoutQuick.setPadding(px, 0, 0, 0);
                            bottomLayoutQuick.setGravity(19);
                            bottomLayoutQuick.setPadding(px, 0, 0, 0);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Must be assigned before setWebViewSettings and setUserAgent, because setWebViewSettings
        // works through this static field.
        webView = (WebView) findViewById(R.id.webView);
        setWebViewSettings();
        setUserAgent();
        bottomLayout = (LinearLayout) findViewById(R.id.llay_Bottom);
        // The bar's container, which the layout listener below shows and hides from the first
        // layout pass on (buildMenu runs only once the icons are downloaded)
        headerLayout2 = (LinearLayout) findViewById(R.id.header_layout);
        // menuSize maps null or basic to 40, middle to 50 and high to 60. Unknown values also stay
        // at 40. The value is in dp, so middle on a 3.0-density screen gives 150 px.
        String appMenuSizeValue = (String) AppConfig.values.get(AppConfig.menuSize);
        int menuHeight = 40;
        if (!(appMenuSizeValue == null || appMenuSizeValue.equals("basic"))) {
            if (appMenuSizeValue.equals("middle")) {
                menuHeight = 50;
            } else if (appMenuSizeValue.equals("high")) {
                menuHeight = 60;
            }
        }
        // Both dimensions start as MATCH_PARENT (-1). Only the height is then replaced, so the bar
        // keeps full width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) menuHeight, getResources().getDisplayMetrics());
        bottomLayout.setLayoutParams(params);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Mode 1 is LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be opened by a swipe and opens
        // only when code opens it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        appAddQuickMenu = true;
        // Slides the quick menu according to the scroll direction of each touch gesture
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every path returns false, so the WebView still handles the touch itself
                // (scrolling, clicks); this listener only watches the gesture. In the touchable
                // state it just hides the notice image.
                if (MainActivity.isAlarmChecked(MainActivity.this)) {
                    if (MainActivity.getNoticeImage(MainActivity.this) != null) {
                        MainActivity.getNoticeImage(MainActivity.this).setVisibility(View.GONE);
                    }
                    return false;
                }
                if (MainActivity.isWebErrorShown(MainActivity.this)) {
                    int action = event.getAction();
                    // Action 0 is ACTION_DOWN and 1 is ACTION_UP. The scroll offset at press time
                    // is compared with the offset at release. For example, down at 100 and up at
                    // 400 gives Y = 300, a downward scroll; Y = 0, as in a plain tap, starts no
                    // animation.
                    if (action == MotionEvent.ACTION_DOWN) {
                        MainActivity.setTouchStartX(MainActivity.this, (float) MainActivity.webView.getScrollY());
                    } else if (action == MotionEvent.ACTION_UP) {
                        MainActivity.setTouchStartY(MainActivity.this, (float) MainActivity.webView.getScrollY());
                        float Y = MainActivity.getTouchStartY(MainActivity.this) - MainActivity.getTouchStartX(MainActivity.this);
                        // The scrolledDown and scrolledUp flags are each set when their own
                        // animation runs and cleared by the opposite one. So two downward swipes
                        // in a row animate only once, until an upward swipe resets the state.
                        if (0.0f < Y && !MainActivity.isSlideOpen(MainActivity.this)) {
                            // Picks one of three animation resources using the same menuSize value
                            // that sized the bottom bar.
                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down_basic);
                            String appMenuSizeValue = (String) AppConfig.values.get(AppConfig.menuSize);
                            if (appMenuSizeValue != null) {
                                if (appMenuSizeValue.equals("middle")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down_middle);
                                } else if (appMenuSizeValue.equals("high")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down_high);
                                }
                            }
                            int density = MainActivity.getAppContext().getResources().getDisplayMetrics().densityDpi;
                            if (appMenuSizeValue != null) {
                                if (appMenuSizeValue.equals("middle")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down_middle);
                                } else if (appMenuSizeValue.equals("high")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_down_high);
                                }
                            }
                            MainActivity.setSlideOpen(MainActivity.this, true);
                            MainActivity.setSlideClosed(MainActivity.this, false);
                            // Fill-after keeps the view at the animation's end position instead of
                            // snapping back when the animation finishes.
                            animation.setFillAfter(true);
                            MainActivity.getNoticeImage(MainActivity.this).startAnimation(animation);
                        } else if (Y < 0.0f && !MainActivity.isSlideClosed(MainActivity.this)) {
                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_up_basic);
                            int density2 = MainActivity.getAppContext().getResources().getDisplayMetrics().densityDpi;
                            String appMenuSizeValue = (String) AppConfig.values.get(AppConfig.menuSize);
                            if (appMenuSizeValue != null) {
                                if (appMenuSizeValue.equals("middle")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_up_middle);
                                } else if (appMenuSizeValue.equals("high")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_up_high);
                                }
                            }
                            MainActivity.setSlideClosed(MainActivity.this, true);
                            MainActivity.setSlideOpen(MainActivity.this, false);
                            animation.setFillAfter(true);
                            MainActivity.getNoticeImage(MainActivity.this).startAnimation(animation);
                        }
                    }
                }
                return false;
            }
        });
        // Runs on every layout pass of the view tree, including the resize caused by showing or
        // hiding the soft keyboard.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // r receives the visible part of the window. screenHeight minus r.bottom is the
                // height covered at the bottom. For example, a root height of 2000 with r.bottom
                // at 1200 gives 800, which is more than 300 and so counts as open.
                Rect r = new Rect();
                MainActivity.webView.getWindowVisibleDisplayFrame(r);
                int screenHeight = MainActivity.webView.getRootView().getHeight();
                // The soft keyboard counts as open when it covers more than 15% of the screen
                if (((double) (screenHeight - r.bottom)) > ((double) screenHeight) * 0.15d) {
                    MainActivity.setKeyboardOpen(MainActivity.this, true);
                    if (MainActivity.getNoticeImage(MainActivity.this) != null) {
                        // Clears any running or held slide animation before hiding the notice
                        // image, so no animation stays attached to the hidden view.
                        MainActivity.getNoticeImage(MainActivity.this).clearAnimation();
                        Animation ani = MainActivity.getNoticeImage(MainActivity.this).getAnimation();
                        if (ani != null) {
                            ani.cancel();
                        }
                        MainActivity.getNoticeImage(MainActivity.this).setVisibility(View.GONE);
                    }
                    // The header layout returned by getHeaderLayout2 is hidden for as long as the
                    // keyboard is open.
                    MainActivity.getHeaderLayout2(MainActivity.this).setVisibility(View.GONE);
                    return;
                }
                // Once the keyboard is closed, the notice image comes back first. The
                // PREF_BOTTOM_DISPLAY preference (default Y) then decides the header layout: N
                // returns early and leaves it as it was, so after a keyboard close it stays
                // hidden; G hides it; any other value shows it.
                MainActivity.setKeyboardOpen(MainActivity.this, false);
                if (MainActivity.getNoticeImage(MainActivity.this) != null) {
                    MainActivity.getNoticeImage(MainActivity.this).setVisibility(View.VISIBLE);
                }
                // A new PrefStore is built on each layout pass, so a changed preference takes
                // effect on the next layout.
                PrefStore sharedPreferences = new PrefStore(MainActivity.this);
                if (sharedPreferences.getValue("PREF_BOTTOM_DISPLAY", "Y").equals("N")) {
                    return;
                }
                if (sharedPreferences.getValue("PREF_BOTTOM_DISPLAY", "Y").equals("G")) {
                    MainActivity.getHeaderLayout2(MainActivity.this).setVisibility(View.GONE);
                } else {
                    MainActivity.getHeaderLayout2(MainActivity.this).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Static accessors like this one reach private members through an explicit activity argument,
     * which is how anonymous listeners and other classes in the package read or change this
     * activity's state.
     */
    static String getAlimInfoValue2(MainActivity activity) {
        return activity.alimInfoValue2;
    }

    static void setQuickMenuShowing(MainActivity activity, boolean showing) {
        activity.quickMenuShowing = showing;
    }

    /**
     * Forwards to the private refreshMainScreen so code outside this class can trigger it.
     */
    static void callRefreshMainScreen(MainActivity activity) {
        activity.refreshMainScreen();
    }

    /**
     * Requires webView to be assigned already. Plain settings come first, then the download
     * listener, then WebViewConfigurator, the JavaScript bridges and the long-press menu. The
     * WebViewClient and WebChromeClient are installed last.
     */
    private void setWebViewSettings() {
        AppUtils.LogLevel logLevel = AppUtils.LogLevel.ERROR;
        AppUtils.log(logLevel, "++setWebViewSetting++");
        // This static call applies to every WebView in the process, not only this one.
        WebView.setWebContentsDebuggingEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Value -1 is LOAD_DEFAULT, so the normal HTTP cache rules decide between the cache and
        // the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setAllowFileAccess(true);
        // File access stays on, but pages loaded from file URLs cannot read other file URLs or
        // content from any other origin.
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // On API 32 and below, a missing WRITE_EXTERNAL_STORAGE permission is requested
                // with request code 1, and this download is dropped. The user has to start it
                // again after granting, because the request is not retried here.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && MainActivity.this.getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    MainActivity.this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    return;
                }
                String str = "";
                // Only spaces are percent-encoded, so the URL parses as one Uri for both the
                // resolver task and the request.
                String downloadUrl2 = url.replace(" ", "%20");
                AsyncTask resolveTask = new FileNameResolveTask();
                String[] strArr = new String[1];
                strArr[0] = downloadUrl2;
                resolveTask.execute(strArr);
                try {
                    // get() blocks the calling thread until FileNameResolveTask finishes. If it is
                    // interrupted, fails or is cancelled, the error is printed and str keeps its
                    // initial value.
                    str = (String) resolveTask.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e2) {
                    e2.printStackTrace();
                } catch (CancellationException e3) {
                    e3.printStackTrace();
                }
                // When the task gave no usable name, falls back to URLUtil.guessFileName, which
                // builds one from the Content-Disposition header, the URL and the MIME type.
                if (str == null || str.hashCode() == 0) {
                    str = URLUtil.guessFileName(downloadUrl2, contentDisposition, mimeType);
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl2));
                request.setMimeType(mimeType);
                // The WebView's cookies and user agent are copied onto the request, so the
                // DownloadManager's separate HTTP request carries the same session as the page.
                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(downloadUrl2));
                request.addRequestHeader("User-Agent", userAgent);
                request.setDescription("Downloading File");
                request.setTitle(str);
                request.allowScanningByMediaScanner();
                // Value 1 is VISIBILITY_VISIBLE_NOTIFY_COMPLETED: a notification shows during the
                // download and stays after it completes. The file goes to the public Downloads
                // directory under the name chosen above.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, str);
                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService("download");
                if (dm != null) {
                    dm.enqueue(request);
                }
                // Toast length 1 is LENGTH_LONG.
                Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.str_112), Toast.LENGTH_LONG).show();
            }
        });
        // Fixes the text scale at 100% regardless of the system font-size setting.
        webView.getSettings().setTextZoom(100);
        // Runs after the settings above, so any setting it changes on this WebView replaces the
        // value set here.
        new WebViewConfigurator(this).configure(webView);
        CookieManager.getInstance();
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The Runnable is called directly with run(), not posted, so it executes right away on the
        // current thread.
        new Runnable() {
            @Override
            public void run() {
                MainActivity.webView.getSettings().setDisplayZoomControls(false);
            }
        }.run();
        // Page scripts reach these objects as window.android and window.AnalyticsWebInterface.
        // Those names are what the page's JavaScript must use.
        webView.addJavascriptInterface(new JsInterface(), "android");
        webView.addJavascriptInterface(new AnalyticsInterface(this), "AnalyticsWebInterface");
        // Returns false even after showing the dialog, so the WebView's own long-press handling
        // still runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A disableLongPress value of y or Y, in any case, turns the menu off entirely.
                String disableAppPressForValue = (String) AppConfig.values.get(AppConfig.disableLongPress);
                if (disableAppPressForValue != null && disableAppPressForValue.equalsIgnoreCase("y")) {
                    return false;
                }
                final WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                AppUtils.log(AppUtils.LogLevel.ERROR, "getExtra = " + result.getExtra() + "\t\t Type=" + result.getType());
                // Only hit types 5 (IMAGE_TYPE) and 8 (SRC_IMAGE_ANCHOR_TYPE), an image alone or
                // inside a link, open the menu. result.getExtra() is used as the URL for all three
                // actions.
                if (result.getType() != WebView.HitTestResult.IMAGE_TYPE) {
                    if (result.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        return false;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(AppUtils.getStringRes(MainActivity.getAppContext(), R.string.longpress_title));
                // The items are added in a fixed order that the click handler relies on by index:
                // 0 saves the image, 1 copies the URL to the clipboard, and any other index opens
                // the URL with an ACTION_VIEW intent.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.select_dialog_item);
                adapter.add(AppUtils.getStringRes(MainActivity.getAppContext(), R.string.longpress_save_image));
                adapter.add(AppUtils.getStringRes(MainActivity.getAppContext(), R.string.longpress_copy_link));
                adapter.add(AppUtils.getStringRes(MainActivity.getAppContext(), R.string.longpress_open_browser));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "id :" + which + ", name : " + adapter.getItem(which));
                        if (which == 0) {
                            // API 29 and below hand the URL to ImageDownloadTask. Newer versions
                            // enqueue a DownloadManager request instead.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                                new ImageDownloadTask().execute(new String[]{result.getExtra()});
                                return;
                            }
                            String ImgFileName;
                            Date now = new Date();
                            // The file name is the current time as yyyyMMdd_HHmmss plus ".jpeg",
                            // so two saves within the same second get the same name.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(formatter.format(now));
                            stringBuilder.append(".jpeg");
                            ImgFileName = stringBuilder.toString();
                            String imgFullPath = result.getExtra();
                            try {
                                // The Request constructor rejects URIs that are not http or https,
                                // for example inline data URLs. The catch below then only logs,
                                // and nothing is enqueued or shown.
                                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgFullPath));
                                request.setMimeType("image/*");
                                request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(imgFullPath));
                                request.addRequestHeader("User-Agent", MainActivity.webView.getSettings().getUserAgentString());
                                request.setDescription("Downloading File");
                                request.setTitle(ImgFileName);
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ImgFileName);
                                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService("download");
                                if (dm != null) {
                                    dm.enqueue(request);
                                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(R.string.str_112), Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (which == 1) {
                            ((ClipboardManager) MainActivity.this.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("label", result.getExtra()));
                            // Confirms the copy with a short toast (length 0 is LENGTH_SHORT).
                            Toast.makeText(MainActivity.this, AppUtils.getStringRes(MainActivity.getAppContext(), R.string.str_link_copied), Toast.LENGTH_SHORT).show();
                        } else {
                            // Hands the image URL to whichever app handles ACTION_VIEW for it.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(result.getExtra()));
                            MainActivity.this.startActivity(intent);
                        }
                    }
                });
                builder.show();
                return false;
            }
        });
        // Installed last, after every other setting and listener on this WebView.
        webView.setWebViewClient(new UrlOverrideClient());
        webView.setWebChromeClient(new ChildWindowChromeClient(this, this));
        AppUtils.log(logLevel, "--setWebViewSetting--");
    }

    /**
     * Returns the isReady flag. This class shows no code that sets it, so its value depends on
     * code elsewhere.
     */
    static boolean isPageReady(MainActivity activity) {
        return activity.isReady;
    }

    /**
     * Called from the global layout listener in setupViews on each layout pass, with true while
     * the keyboard covers the screen.
     */
    static void setKeyboardOpen(MainActivity activity, boolean open) {
        activity.keyboardOpen = open;
    }

    /*
     * Main screen activity that hosts the web content and coordinates the notification-consent and
     * alarm-prompt flows. Results from launched screens arrive in onActivityResult. Each request code
     * is dispatched to its own branch: camera and file picks go back to pending WebView callbacks, a
     * picked image is downsampled, compressed and uploaded, and network-error, notification-setting
     * and alarm-prompt screens update preferences or reload the page. The upload step, pending
     * callbacks, camera URI and cached URL are kept in fields between launching a screen and handling
     * its result. Static helpers let other classes read and set this private state on a given
     * instance.
     */

    private String mKey;

    private String hostUrl;
    private String userNo;
    private String itemNo;

    private FileChooserHelper photoUploader;

    /**
     * The view becomes visible only when show is true and the alimOnKey setting equals "true";
     * every other case hides it.
     */
    private void updateAlimVisibility(boolean show) {
        if (show) {// "알림 설정" 버튼 활성화 로직
            if (AppConfig.settings.get(AppConfig.alimOnKey).equals("true")) {
                alimLayout2.setVisibility(View.VISIBLE);
            } else {
                alimLayout2.setVisibility(View.GONE);
            }
        } else {//비활성화 로직
            alimLayout2.setVisibility(View.GONE);
        }
    }

    /***
     * 하루 한 번 보여주는 팝업 다이얼로그
     * 설정값이 YES이고 저장된 날짜가 오늘 날짜와 다를 때만 보여준다
     */
    private void showDailyPopup() {
        // Builds the current day as a key of the year followed by a two-digit month and day; for
        // example, month 3 and day 7 append "03" and "07".
        PrefStore prefStore = new PrefStore(this);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOp = (calendar.get(Calendar.MONTH) + 1); //0~11 이므로 1을 더해준다.
        int dayOp= calendar.get(Calendar.DAY_OF_MONTH);
        String month;
        String day;
        if (monthOp < 10) {
            month = "0" + String.valueOf(monthOp);
        } else {
            month = String.valueOf(monthOp);
        }
        if (dayOp < 10) {
            day = "0" + String.valueOf(dayOp);
        } else {
            day = String.valueOf(dayOp);
        }
        String sharedValue = String.valueOf(year)+month+day;
        String dailyPopupYN;
        
        // If reading the setting throws NullPointerException, no popup is shown.
        try {
            dailyPopupYN = (String) AppConfig.settings.get(AppConfig.dailyPopupKey);
        } catch (NullPointerException e) {
            return;
        }
        
        String value = prefStore.getString("PREF_CHECKONEDAY_VALUE", ""); //마지막으로 확인한 날짜
        
        // The popup is shown only when the setting is exactly "YES" and the stored day is empty or
        // differs from today's key.
        if (dailyPopupYN.equals("YES")) {
            if (value.isEmpty() || !sharedValue.equals(value)) {
                dailyPopup = new LoaderState(this, new LoaderState.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // Resets the web client first; a result of "Y" then loads the configured
                        // link URL with the PowerApp header.
                        MainActivity.setWebClient(MainActivity.this, null);

                        if(result.equals("Y")) {
                            String webDialogURL = (String) AppConfig.settings.get(AppConfig.linkUrlKey);
                            Map<String, String> headers = new HashMap<>();
                            headers.put("PowerApp", "PowerApp");
                            MainActivity.webView.loadUrl(webDialogURL, headers);
                        }
                    }
                });
                dailyPopup.show();
            }
        }
    }

    /**
     * Returns mKey, the "mkey" value sent along with the secure login.
     */
    public static String getMKey(MainActivity mainActivity) {
        return mainActivity.mKey;
    }

    /**
     * 웹 오류일 경우 다시 로딩처리를 위해 사용
     */
    public static void setNeedsReload(MainActivity mainActivity, boolean b) {
        mainActivity.isLoadingError = b;
    }

    public static LinearLayout getAlimContainer(MainActivity mainActivity) {
        return mainActivity.menuLayout;
    }

    public static void setNotificationsChecked(MainActivity mainActivity, boolean b){
        mainActivity.isConfirmShowing = b;
    }

    public UploadStep getScreenMode() {
        return launchState;
    }

    public void setScreenMode(UploadStep launchState) {
        this.launchState = launchState;
    }

    //화면 밀도에 맞춘 크기
    public int getDensityScaledSize(boolean isSearchButton){
        // Uses integer division, so the density factor is truncated: 480 dpi gives 3 (27 or 60
        // pixels), while 240 dpi gives 1 (9 or 20), not 1.5.
        int appDpi = appContext.getResources().getDisplayMetrics().densityDpi;

        if(!isSearchButton){
            return 9 * (appDpi / 160);
        }else{
            return 20 * (appDpi / 160);
        }
    }

    /**
     * Puts the prompt back in DEFAULT and stores null for the event page URL and valid-day
     * preferences.
     */
    public void resetAlimPopupPrefs() {
        saveAlertState(AlarmPopupState.DEFAULT);
        PrefStore store = new PrefStore(this);
        store.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
        store.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (data != null) {
                String loginYn = data.getStringExtra("linkYn");
                // When extras are present, a linkYn of "Y" loads the configured link URL with the
                // PowerApp header.
                if (loginYn.equals("Y")) {
                    String webDialogURL = (String) AppConfig.settings.get(AppConfig.linkUrlKey);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("PowerApp", "PowerApp");
                    webView.loadUrl(webDialogURL, headers);
                }
            }
        } else if (requestCode == 10004) { //카메라촬영
            Uri[] results = null;
            // On success, a data string in the result takes priority and the prepared camera URI
            // is deleted; with no result intent, or one without a data string, the camera is taken
            // to have written into cameraImageUri.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getDataString() != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    if (cameraImageUri != null) {
                        AppUtils.deleteUri(appContext, cameraImageUri);
                    }
                } else {
                    if (cameraImageUri != null) {
                        results = new Uri[]{cameraImageUri};
                    }
                }
            } else {
                if (cameraImageUri != null) {
                    AppUtils.deleteUri(appContext, cameraImageUri);
                }
                cameraImageUri = null;
            }
            // Null is also delivered, so a waiting page always gets an answer (with none waiting,
            // as after the activity was re-created, nothing is sent); the return skips the
            // upload-step reset at the end of the method.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(results);
            }
            filePathCallback = null;
            return;
        } else if (requestCode == 10001) { //일반파일
            // Without a pending callback there is nothing to answer, so the result is dropped.
            if (uploadCallback == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == PICK_IMAGE_REQUEST) { //이미지파일, 결과 처리
            if (data != null) {
                Uri uri = data.getData();
                try {
                    AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, which is one
                    // sixteenth of the pixels.
                    options.inSampleSize = 4;
                    Bitmap originalBm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

                    // 사진의 회전 정보를 확인한다
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

                    // Stays -1 unless exactly one orientation row is returned, and -1 also takes
                    // the rotation path below because it is not 0.
                    int degree = -1;
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        degree = cursor.getInt(0);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "orientation :" + degree);
                    }

                    if (degree != 0) {
                        Cursor cur = getContentResolver().query(uri, null, null, null, null);
                        String imgPath;
                        cur.moveToFirst();
                        imgPath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));

                        // Replaces the downsampled bitmap with one rotated from the file at the
                        // media path.
                        originalBm = AppUtils.rotateBitmap(imgPath, degree);
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The upload uses JPEG bytes at quality 80.
                    originalBm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    byte[] byteArray = stream.toByteArray();

                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    Cursor cursor2 = getContentResolver().query(uri, null, null, null, null);

                    cursor2.moveToFirst();
                    String imagePath = cursor2.getString(cursor2.getColumnIndex(MediaStore.MediaColumns.DATA));

                    UploadResultHandler resultHandler = new UploadResultHandler();
                    // Only the first image after entering GALLY builds a new uploader with the
                    // stored upload parameters and moves to SETTING; later results reuse the
                    // existing photoUploader.
                    if(launchState == UploadStep.GALLY){
                        photoUploader = new FileChooserHelper(this);
                        launchState = UploadStep.SETTING;

                        photoUploader.setParam("isBaroTalk", "true");
                        photoUploader.setParam("host", hostUrl);
                        photoUploader.setParam("fileobj_name", fileObjName);
                        photoUploader.setParam("mode", mode);
                        photoUploader.setParam("auth_code", authCode);
                        photoUploader.setParam("user_no", userNo);
                        photoUploader.setParam("no", itemNo);
                    }

                    photoUploader.upload(byteArray, imagePath, resultHandler);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    boolean isNotiSettingY = bundle.getBoolean("isNotiSettingY");
                    // Waits 500 ms, then opens the right drawer unless isDrawerOpen says it is open.
                    // After another 500 ms it clicks the push-setting and agreement views in that
                    // order.
                    if (isNotiSettingY) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT)) {
                                    getDrawerLayout(MainActivity.this).openDrawer(Gravity.RIGHT);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LinearLayout pushSetting = findViewById(R.id.slidingPushSetting);
                                            pushSetting.performClick();
                                            LinearLayout wrapAgreeTw = findViewById(R.id.wrapAgreeTw);
                                            wrapAgreeTw.performClick();
                                        }
                                    }, 500);

                                }
                            }
                        }, 500);
                    }
                }
            }
        } else if (requestCode == 400) {
            // While still offline, the error screen is relaunched with the same code 400, so this
            // branch repeats until a connection exists.
            if (!AppUtils.isOnline(this)) {
                Intent intent = new Intent(this, NetworkErrorActivity.class);
                startActivityForResult(intent, 400);
            } else {
                if (cachedValue != null) {
                    webView2.loadUrl(cachedValue);
                } else {
                    webView2.reload();
                }
                // Clears both the error flag and the cached URL so a later failure starts fresh.
                isLoadingError = false;
                cachedValue = null;
            }
        } else if (requestCode == 30005) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    String message = bundle.getString("end");
                    // Finishes this activity when the "end" extra ends with "Y".
                    if (message.endsWith("Y")) {
                        finish();
                    }
                }
            }
        } else if (requestCode == 6666 && resultCode == RESULT_OK) {
            PrefStore prefStore = new PrefStore(this);
            boolean isCloseAlimOnAlertPopup = data.getBooleanExtra("isCloseAlimOnAlertPopup", false);
            boolean isNeverNonShowAlimOnAlertPopup = data.getBooleanExtra("isNeverNonShowAlimOnAlertPopup", false);

            boolean isShowPushAgreeDialog = data.getBooleanExtra("isShowPushAgreeDialog", false);
            // Each close increments the stored count. On the third close (stored 2 becomes 3), the
            // state is set to ALIM_ON_EVENT_END and returns before the count is saved and before
            // anything is rescheduled.
            if (isCloseAlimOnAlertPopup) {

                int closeCount = prefStore.getInt("ALIM_ON_CLOSE_COUNT", 0);
                closeCount++;
                if (closeCount == 3) {
                    saveAlertState(AlarmPopupState.ALIM_ON_EVENT_END);
                    return;
                }
                saveAlertState(AlarmPopupState.ALIM_ON_NEVER_SHOW);
                scheduleAlarmPopup();
                prefStore.putInt("ALIM_ON_CLOSE_COUNT", closeCount);
                return;
            } else if (isNeverNonShowAlimOnAlertPopup) {
                saveAlertState(AlarmPopupState.ALIM_ON_EVENT_COMPLETE);
                return;
            } else if (isShowPushAgreeDialog) {
                // Clears the agree-dialog flag, which lets initAlimFlow reach the consent dialog.
                prefStore.putBoolean("PREF_AGREE_DIALOG", false);
                initAlimFlow();
            } else {
                // Any other result counts as a plain dismissal: the state is set to
                // ALIM_ON_NEVER_SHOW and the prompt is scheduled again, without changing the close
                // count.
                saveAlertState(AlarmPopupState.ALIM_ON_NEVER_SHOW);
                scheduleAlarmPopup();
            }
        }
        // The reset runs only for branches that fall through; the 10002 branch normally moves
        // GALLY to SETTING before this point.
        if (launchState == UploadStep.GALLY) {
            launchState = UploadStep.NONE;//초기화
        }
    }

    /**
     * Lets other classes reach the private setTimeText on a given activity instance.
     */
    static void invokeSetTimeText(MainActivity mainActivity, String type, int hourOfDay, int minute) {
        mainActivity.setTimeText(type, hourOfDay, minute);
    }

    static void invokeShowRecentItemsDialog(MainActivity mainActivity) {
        mainActivity.showRecentItemsDialog();
    }

    static void invokeAddProgressBar(MainActivity mainActivity, FrameLayout layout) {
        mainActivity.addProgressBar(layout);
    }

    /**
     * Decides between showing the consent dialog and syncing stored alarm settings. Both
     * preferences default to "N".
     */
    private void initAlimFlow() {
        PrefStore prefStore = new PrefStore(this);
        // Inflates the dialog layout into alimContainer; it is passed to AlarmDialogTask only when
        // the consent dialog is shown.
        View alimLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.powerapp_alim_dialog, findViewById(R.id.alimContainer));
        View alimPopLayout = findViewById(R.id.alimStatusLayout);
        alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
        alimInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE", "N");

        // Below API 33, syncing happens when the agree dialog was flagged or either value is not
        // "N"; otherwise the consent dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (prefStore.getBoolean("PREF_AGREE_DIALOG", false) || !Objects.equals(alimValue, "N") || !Objects.equals(alimInfoValue, "N")) {

                if (AppState.getInstance().isInitialized()) {
                    AlarmSettingSyncTask task = new AlarmSettingSyncTask(this, false, alimPopLayout);
                    // execute() queues on AsyncTask's serial executor, so the sync task below
                    // starts only after this one completes, without blocking this thread.
                    task.execute(alimValue, alimInfoValue);
                }

                AlarmSyncTask receiveSuccessTask = new AlarmSyncTask(this, alimValue);
                receiveSuccessTask.execute();

                // The consent button is shown only if either value is "Y" and the alimOnKey
                // setting is "true".
                if (alimValue.equals("Y") || alimInfoValue.equals("Y")) {//알림이 Y면 알림동의버튼 보여짐
                    if (AppConfig.settings.get(AppConfig.alimOnKey).equals("true")) {//앱설정으로 버튼 처리
                        alimLayout2.setVisibility(View.VISIBLE);
                    } else {
                        alimLayout2.setVisibility(View.GONE);
                    }
                } else {
                    alimLayout2.setVisibility(View.GONE);
                }
            } else {
                UiUpdateHandler uiUpdateHandler = new UiUpdateHandler();
                new AlarmDialogTask(this, alimLayout, uiUpdateHandler, alimPopLayout).show();
            }
        } else {
            // On API 33 and above, the dialog appears only when the agree flag is false,
            // notification permission is granted and both values are "N"; every other case takes
            // the sync path.
            if (!prefStore.getBoolean("PREF_AGREE_DIALOG", false) && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && Objects.equals(alimValue, "N") && Objects.equals(alimInfoValue, "N")) {
                UiUpdateHandler uiUpdateHandler = new UiUpdateHandler();
                new AlarmDialogTask(this, alimLayout, uiUpdateHandler, alimPopLayout).show();
            } else {
                if (AppState.getInstance().isInitialized()) {
                    AlarmSettingSyncTask task = new AlarmSettingSyncTask(this, false, alimPopLayout);
                    task.execute(alimValue, alimInfoValue);
                }
                AlarmSyncTask receiveSuccessTask = new AlarmSyncTask(this, alimValue);
                receiveSuccessTask.execute();

                // Same visibility rule as the path below API 33.
                if (alimValue.equals("Y") || alimInfoValue.equals("Y")) {
                    if (AppConfig.settings.get(AppConfig.alimOnKey).equals("true")) {//앱설정으로 버튼 처리
                        alimLayout2.setVisibility(View.VISIBLE);
                    } else {
                        alimLayout2.setVisibility(View.GONE);
                    }
                } else {
                    alimLayout2.setVisibility(View.GONE);
                }
            }
        }
    }

    /*
     * Routes every tap on the main screen's views and its right-hand drawer to one action, chosen by
     * the tapped view's resource id. Most taps load a page under AppConfig.appUrl into the shared
     * static webView, move through its history, or open another activity. Pages that need a signed-in
     * user first record a page type on the AppState singleton, then either call
     * handleLoginRequired or run a script in the page, depending on isNotLoginUrl. The notice toggles
     * keep "Y"/"N" flags in fields, mirror them into PrefStore, change layout visibility, and start
     * AlarmSettingSyncTask and AlarmSyncTask. A language dialog, created once and reused, saves the chosen code
     * and restarts the app.
     */
    public static Dialog popupDialog;
    private String dialogTitle;

    /**
     * Runs on the main thread for every registered view; one switch on the view id picks the
     * action, and returning early skips it entirely.
     */
    @Override
    public void onClick(View view) {

        // While clickLocked is set, every tap is ignored, including back, reload and drawer
        // toggles.
        if (clickLocked) return;

        // Computed once per tap; in the login-gated cases a true result goes to
        // handleLoginRequired and a false one to the page script checkPowerappLoginState.
        boolean isCheckURL = isNotLoginUrl();
        // Created per tap and captured by the language listener below; since that dialog is built
        // only once, the listener keeps the PrefStore from the first language tap.
        PrefStore preferences = new PrefStore(this);

        // Pattern "yyyy.MM.dd" with Locale.KOREA gives a four-digit year, two-digit month and
        // two-digit day joined by dots; it fills the second placeholder of the notice toasts and
        // is passed to showAlarmOffDialog.
        String date = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());

        BannerList menu = BannerList.getInstance();
        // A new handler per tap; the cases that send message 1 set the AppState page type
        // first, so that type is already recorded before the message is sent.
        Handler handler = new SessionEventHandler();

        // The case labels are resource ids; a bottom-bar cell carries the id of the drawable named
        // like its token.
        switch (view.getId()) {
            case R.drawable.back:
                // Back handling is delegated to handleBackPress, which decides between web history
                // and leaving the screen.
                handleBackPress();
                break;

            case R.drawable.basket:
                webView.loadUrl(AppConfig.appUrl + "m/basket.html");
                break;

            case R.drawable.bottom_unavailable:
                // Shows a fixed resource string for a long toast; no navigation happens.
                Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.str_menu_not_supported), Toast.LENGTH_LONG).show();
                break;

            case R.drawable.category:
                webView.loadUrl(AppConfig.appUrl + "m/category.html");
                break;

            // The three menu-slot cases differ only in the index given to getItem (0, 1, 2); a
            // slot with no item does nothing.
            case R.drawable.custom_1: {
                BannerList.BannerItem item = menu.getItem(0);
                if (item != null) {
                    // An exact link match is handed to openCallUrl and stops there; a partial
                    // match is not enough for this branch.
                    if (item.link != null && item.link.equals("baro.html")) {
                        openCallUrl(item.link);
                        break;
                    }
                    // Contained rather than exact match, so any link that includes this name gets
                    // the return parameter.
                    if (item.link != null && item.link.contains("barotalk_user_link.html")) {
                        try {
                            // The current address is URL-encoded with UTF-8 so it survives as one
                            // query value; for example ':' becomes %3A and '/' becomes %2F, so
                            // after returning the page can read it back whole.
                            webView.loadUrl(AppConfig.appUrl + "/m/" + item.link + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                            // the link stays unopened when the current address cannot be encoded
                        }
                        break;
                    }
                    // Any other link is loaded as given under the /m/ path, with no return
                    // parameter.
                    webView.loadUrl(AppConfig.appUrl + "/m/" + item.link);
                }
                break;
            }

            case R.drawable.custom_2: {
                // Same handling as slot 0, for the second menu item.
                BannerList.BannerItem item = menu.getItem(1);
                if (item != null) {
                    if (item.link != null && item.link.equals("baro.html")) {
                        openCallUrl(item.link);
                        break;
                    }
                    if (item.link != null && item.link.contains("barotalk_user_link.html")) {
                        try {
                            webView.loadUrl(AppConfig.appUrl + "/m/" + item.link + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                            // the link stays unopened when the current address cannot be encoded
                        }
                        break;
                    }
                    webView.loadUrl(AppConfig.appUrl + "/m/" + item.link);
                }
                break;
            }

            case R.drawable.custom_3: {
                // Same handling as slot 0, for the third menu item.
                BannerList.BannerItem item = menu.getItem(2);
                if (item != null) {
                    if (item.link != null && item.link.equals("baro.html")) {
                        openCallUrl(item.link);
                        break;
                    }
                    if (item.link != null && item.link.contains("barotalk_user_link.html")) {
                        try {
                            webView.loadUrl(AppConfig.appUrl + "/m/" + item.link + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                            // the link stays unopened when the current address cannot be encoded
                        }
                        break;
                    }
                    webView.loadUrl(AppConfig.appUrl + "/m/" + item.link);
                }
                break;
            }

            case R.drawable.forword:
                // Moves forward only if the web history has a forward entry; otherwise a short
                // toast tells the user instead of doing nothing silently.
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, R.string.str_no_next_page), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.drawable.home:
                webView.loadUrl(AppConfig.appUrl + "m/");
                break;

            case R.drawable.invite:
                // The page type is recorded before the login check, so it is already set whichever
                // path runs next, handleLoginRequired or the page script.
                AppState.getInstance().setBookmarkDialog(AppState.PageType.INVITE);
                if (isCheckURL) {
                    handleLoginRequired(null, AppState.PageType.INVITE);
                } else {
                    // The script's result is delivered to fileUploadCallback as passed to
                    // evaluateJavascript.
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.drawable.more:
                AppState.getInstance().setBookmarkDialog(AppState.PageType.MORE);
                // Message 1 is sent right after the type is stored, so the handler sees MORE as
                // the current page type.
                handler.sendEmptyMessage(1);
                break;

            case R.drawable.my:
                webView.loadUrl(AppConfig.appUrl + "m/mypage.html");
                break;

            case R.drawable.push:
                AppState.getInstance().setBookmarkDialog(AppState.PageType.PUSH);
                handler.sendEmptyMessage(1);
                // Called with both flags false after the push request is queued; the drawer's push
                // case makes the same call, but before setting the type.
                refreshBadge(false, false);
                break;

            case R.drawable.refresh:
                webView.reload();
                break;

            case R.drawable.review:
                AppState.getInstance().setBookmarkDialog(AppState.PageType.REVIEW);
                if (isCheckURL) {
                    // Unlike most gated cases, a target address is passed, so handleLoginRequired
                    // is given the page to open for REVIEW.
                    handleLoginRequired(AppConfig.appUrl + "m/simple_review.html", AppState.PageType.REVIEW);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.drawable.scrap:
                // Copies the web view's current address, with a resource string as the clipboard
                // label.
                AppUtils.copyToClipboard(MainActivity.this, webView.getUrl(), getString(R.string.str_scrap_copied));
                break;

            case R.drawable.search:
                AppState.getInstance().setBookmarkDialog(AppState.PageType.DELIVERY);
                if (isCheckURL) {
                    handleLoginRequired(null, AppState.PageType.DELIVERY);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.id.barcode_box: {
                Intent resize = new Intent(MainActivity.this, ResizeBacode.class);
                // The bitmap is attached as an intent extra under "bitmap" for ResizeBacode to
                // read.
                resize.putExtra("bitmap", barcodeBitmap);
                startActivity(resize);
                break;
            }

            // Switches the first notice flag on; when it is already on, showAlarmOffDialog is shown
            // with true so the dialog can handle it.
            case R.id.llay_1:

                // Android 13 and later need the notification permission first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {

                        // Resource text followed by a new line and "%s (%s)": the shop name from
                        // AppConfig fills the first slot, today's date the second.
                        final String alarmMessage = AppUtils.getResString(appContext, R.string.str_alim_on_message) + "\n%s " + "(%s)";

                        if (alarmValue.equals("N")) {

                            // Icon, visibility and the stored flag all change before the tasks
                            // start, so the screen already shows the "on" state while they run.
                            alarmImage.setImageResource(R.drawable.on);
                            updateAlimVisibility(true);

                            alarmValue = "Y";
                            // Saved right away so the flag outlives this activity.
                            preferences.putString("PREF_ALIM_VALUE", alarmValue);

                            // The manager section appears with the notices only if the manager
                            // flag is not "N".
                            if (managerValue.equals("N")) {
                                managerLayout.setVisibility(View.GONE);
                            } else {
                                managerLayout.setVisibility(View.VISIBLE);
                            }

                            alarmLayout.setVisibility(View.VISIBLE);
                            alarmInfoLayout.setVisibility(View.VISIBLE);
                            // The resource task runs only once AppState reports it is
                            // initialized; otherwise only the local state and AlarmSyncTask are
                            // updated.
                            if (AppState.getInstance().isInitialized()) {
                                View alertView = this.findViewById(R.id.header_container);
                                AlarmSettingSyncTask resourceLoadTask = new AlarmSettingSyncTask(this, false, alertView);
                                // AsyncTask's serial executor runs it before AlarmSyncTask below,
                                // without holding up the toggle.
                                resourceLoadTask.execute(alarmValue, alimInfoValue);

                            }

                            // Started without waiting, given the updated first flag.
                            new AlarmSyncTask(this, alarmValue).execute();

                            // Example: for a shop named S the toast reads the resource text, then
                            // "S (" followed by today's formatted date and ")" on a new line.
                            AppUtils.showToast(MainActivity.this, String.format(alarmMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));
                        } else {
                            showAlarmOffDialog(date, true);
                        }

                    } else {
                        // permission denied: open the app's settings page
                        alarmImage.setImageResource(R.drawable.off);
                        AppUtils.showToast(MainActivity.this, AppUtils.getResString(MainActivity.appContext, R.string.str_noti_permission_required));

                        // The data URI from Uri.fromParts has the form "package:" plus this app's
                        // package name, so the settings screen opens on this app's own details.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }

                } else {

                    // Same message format as the permission branch above.
                    final String alarmMessage = AppUtils.getResString(appContext, R.string.str_alim_on_message) + "\n%s " + "(%s)";
                    if (alarmValue.equals("N")) {
                        alarmImage.setImageResource(R.drawable.on);
                        updateAlimVisibility(true);

                        alarmValue = "Y";
                        preferences.putString("PREF_ALIM_VALUE", alarmValue);

                        if (managerValue.equals("N")) {
                            managerLayout.setVisibility(View.GONE);
                        } else {
                            managerLayout.setVisibility(View.VISIBLE);
                        }

                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmInfoLayout.setVisibility(View.VISIBLE);

                        if (AppState.getInstance().isInitialized()) {
                            View alertView = this.findViewById(R.id.header_container);
                            AlarmSettingSyncTask resourceLoadTask = new AlarmSettingSyncTask(this, false, alertView);
                            resourceLoadTask.execute(alarmValue, alimInfoValue);

                        }

                        new AlarmSyncTask(this, alarmValue).execute();
                        AppUtils.showToast(MainActivity.this, String.format(alarmMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));
                    } else {
                        showAlarmOffDialog(date, true);
                    }
                }

                break;

            // Mirrors the first notice toggle for the second flag: it uses rightIcon, stores under
            // PREF_ALIM_INFO_VALUE, and calls showAlarmOffDialog with false when already on.
            case R.id.llay_3:

                // Android 13 and later need the notification permission first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {

                        // Same two-placeholder format: shop name, then date.
                        final String alimInfoValueMessage = AppUtils.getResString(appContext, R.string.str_alim_on_message) + "\n%s " + "(%s)";
                        if (alimInfoValue.equals("N")) {

                            rightIcon.setImageResource(R.drawable.on);
                            updateAlimVisibility(true);

                            alimInfoValue = "Y";
                            // Saved before the tasks start, so a later read of
                            // PREF_ALIM_INFO_VALUE sees "Y".
                            preferences.putString("PREF_ALIM_INFO_VALUE", alimInfoValue);

                            if (managerValue.equals("N")) {
                                managerLayout.setVisibility(View.GONE);
                            } else {
                                managerLayout.setVisibility(View.VISIBLE);
                            }

                            alarmLayout.setVisibility(View.VISIBLE);
                            alarmInfoLayout.setVisibility(View.VISIBLE);
                            if (AppState.getInstance().isInitialized()) {
                                View alertView = this.findViewById(R.id.header_container);
                                AlarmSettingSyncTask resourceLoadTask = new AlarmSettingSyncTask(this, false, alertView);
                                // Both flags are sent in the same order as in the first
                                // toggle, first flag then second.
                                resourceLoadTask.execute(alarmValue, alimInfoValue);

                            }

                            new AlarmSyncTask(this, alarmValue).execute();

                            AppUtils.showToast(MainActivity.this, String.format(alimInfoValueMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));

                        } else {

                            // false tells showAlarmOffDialog that the second flag, not the first, was
                            // tapped while already on.
                            showAlarmOffDialog(date, false);

                        }

                    } else {
                        // permission denied: open the app's settings page
                        rightIcon.setImageResource(R.drawable.off);
                        AppUtils.showToast(MainActivity.this, AppUtils.getResString(MainActivity.appContext, R.string.str_noti_permission_required));

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }

                } else {
                    // Pre-33 path for the second flag, identical in order to the branch above.
                    final String alimInfoValueMessage = AppUtils.getResString(appContext, R.string.str_alim_on_message) + "\n%s " + "(%s)";

                    if (alimInfoValue.equals("N")) {
                        rightIcon.setImageResource(R.drawable.on);
                        updateAlimVisibility(true);

                        alimInfoValue = "Y";
                        preferences.putString("PREF_ALIM_INFO_VALUE", alimInfoValue);

                        if (managerValue.equals("N")) {
                            managerLayout.setVisibility(View.GONE);
                        } else {
                            managerLayout.setVisibility(View.VISIBLE);
                        }

                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmInfoLayout.setVisibility(View.VISIBLE);

                        if (AppState.getInstance().isInitialized()) {
                            View alertView = this.findViewById(R.id.header_container);
                            AlarmSettingSyncTask resourceLoadTask = new AlarmSettingSyncTask(this, false, alertView);
                            resourceLoadTask.execute(alarmValue, alimInfoValue);

                        }

                        new AlarmSyncTask(this, alarmValue).execute();

                        AppUtils.showToast(MainActivity.this, String.format(alimInfoValueMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));

                    } else {
                        showAlarmOffDialog(date, false);
                    }
                }

                break;

            case R.id.search_item:
                // Whether closeDrawer or openDrawer runs depends on what isDrawerOpen returns;
                // the same three-call pattern toggles the drawer in every drawer case.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // The keyword screen opens whatever isDrawerOpen returned.
                startActivity(new Intent(MainActivity.this, KeywordActivity.class));
                break;

            case R.id.llay_alimInfo:
                // Flips the manager flag; turning it on also restores the saved start and end
                // texts into the two edit fields, each defaulting to an empty string.
                if (managerValue.equals("N")) {
                    if (((String) AppConfig.configMap.get(AppConfig.KEY_DESIGN_TYPE)).equals("DEFAULT")) {
                        centerIcon.setImageResource(R.drawable.on);
                    } else {
                        centerIcon.setImageResource(R.drawable.on);
                    }
                    managerValue = "Y";
                    preferences.putString("PREF_MANAGER_VALUE", managerValue);
                    // Stored values are only read here, when the section is shown; turning it off
                    // hides the layout but leaves both texts saved.
                    String startText = preferences.getString("PREF_MANAGER_START_VALUE", "");
                    String endText = preferences.getString("PREF_MANAGER_END_VALUE", "");
                    managerLayout.setVisibility(View.VISIBLE);
                    managerStartEdit.setText(startText);
                    editText.setText(endText);
                } else {
                    if (((String) AppConfig.configMap.get(AppConfig.KEY_DESIGN_TYPE)).equals("DEFAULT")) {
                        centerIcon.setImageResource(R.drawable.off);
                    } else {
                        centerIcon.setImageResource(R.drawable.off);
                    }
                    managerValue = "N";
                    preferences.putString("PREF_MANAGER_VALUE", managerValue);
                    managerLayout.setVisibility(View.GONE);
                }

                break;

            case R.id.llay_listItems_1:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // When the config says member use is "false", a guide dialog is shown instead of
                // the login page, and return leaves onClick without loading anything.
                if (((String) AppConfig.configMap.get(AppConfig.KEY_MEMBER_USE)).equals("false")) {
                    dialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the view with this id dismisses the dialog and clears
                            // dialogShowing; other taps inside it are ignored.
                            if (v.getId() == R.id.btnRight) {
                                AppUtils.dismissDialog();
                                MainActivity.dialogShowing = false;
                            }
                        }
                    };
                    dialogMessage = getString(R.string.regist_request);
                    // Stored in static fields so the open guide dialog and its message can be
                    // reached outside this method.
                    popupDialog = AppUtils.createGuideDialog(appContext, dialogMessage, dialogClickListener, true);
                    dialogShowing = true;
                    popupDialog.show();
                    return;
                }
                // Reached only when member use is not "false".
                webView.loadUrl(AppConfig.appUrl + "m/login.html");
                break;

            case R.id.llay_4:
                // Same gated flow as the other delivery case: page type first, then the login
                // check.
                AppState.getInstance().setBookmarkDialog(AppState.PageType.DELIVERY);
                if (isCheckURL) {
                    handleLoginRequired(null, AppState.PageType.DELIVERY);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.id.llay_7:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // Loads a product list filtered by the xcode query value after the drawer toggle.
                webView.loadUrl(AppConfig.appUrl + "/m/product_list.html?xcode=050");
                break;

            case R.id.llay_listItems:
                // Same gated flow as the other invite case.
                AppState.getInstance().setBookmarkDialog(AppState.PageType.INVITE);
                if (isCheckURL) {
                    handleLoginRequired(null, AppState.PageType.INVITE);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.id.bottom_bar:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // Same member-use gate as the login case, but a permitted tap opens the
                // join-contract page.
                if (((String) AppConfig.configMap.get(AppConfig.KEY_MEMBER_USE)).equals("false")) {
                    dialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btnRight) {
                                AppUtils.dismissDialog();
                                MainActivity.dialogShowing = false;
                            }
                        }
                    };
                    dialogMessage = getString(R.string.regist_request);
                    popupDialog = AppUtils.createGuideDialog(appContext, dialogMessage, dialogClickListener, true);
                    dialogShowing = true;
                    popupDialog.show();
                    return;
                }
                webView.loadUrl(AppConfig.appUrl + "m/join_contract.html");
                break;

            // Opens the language dialog; its listener edits a pending code, read with
            // getLocaleCode and written with setLocaleCode, and only the confirm id saves that
            // code and restarts the app.
            case R.id.llay_10: {

                final View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // remember the language in use before the first change in this dialog
                        if (getDeepLink(MainActivity.this) == null) {
                            setDeepLink(MainActivity.this, getLocaleCode(MainActivity.this));
                        }

                        switch (v.getId()) {
                            case R.id.dialog_lang_confirm: {
                                // save the chosen language and restart the app with it
                                preferences.putString("PREF_SAVED_LOCALE", getLocaleCode(MainActivity.this));
                                ((MainActivity) MainActivity.getAppContext()).finishAffinity();
                                // CLEAR_TASK together with NEW_TASK starts IntroActivity as the
                                // root of a fresh task, and System.exit(0) then ends the process
                                // after the intent has been sent.
                                Intent restart = new Intent(MainActivity.this, IntroActivity.class);
                                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainActivity.this.startActivity(restart);
                                System.exit(0);
                                break;
                            }
                            case R.id.dialog_lang_cn:
                            case R.id.dialog_lang_cn_radio:
                                // Tapping the language that is already pending returns at once, so
                                // selectLanguage is not called again; the en, jp and kr cases
                                // follow the same rule.
                                if (getLocaleCode(MainActivity.this).equals("cn")) {
                                    return;
                                }
                                // The pending code changes here but nothing is saved until
                                // confirm; selectLanguage then marks it in the dialog.
                                setLocaleCode(MainActivity.this, "cn");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getLocaleCode(MainActivity.this));
                                break;
                            case R.id.dialog_lang_cancel:
                                // cancel: go back to the language in use before the dialog
                                if (getDeepLink(MainActivity.this) != null) {
                                    setLocaleCode(MainActivity.this, getDeepLink(MainActivity.this));
                                    setDeepLink(MainActivity.this, null);
                                }

                                // The dialog is dismissed and the stored reference is cleared
                                // through setLanguageDialog.
                                getLanguageDialog(MainActivity.this).dismiss();
                                setLanguageDialog(MainActivity.this, null);
                                break;
                            case R.id.dialog_lang_en:
                            case R.id.dialog_lang_en_radio:
                                if (getLocaleCode(MainActivity.this).equals("en")) {
                                    return;
                                }
                                setLocaleCode(MainActivity.this, "en");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getLocaleCode(MainActivity.this));
                                break;
                            case R.id.dialog_lang_jp:
                            case R.id.dialog_lang_jp_radio:
                                if (getLocaleCode(MainActivity.this).equals("jp")) {
                                    return;
                                }
                                setLocaleCode(MainActivity.this, "jp");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getLocaleCode(MainActivity.this));
                                break;
                            case R.id.dialog_lang_kr:
                            case R.id.dialog_lang_kr_radio:
                                if (getLocaleCode(MainActivity.this).equals("kr")) {
                                    return;
                                }
                                setLocaleCode(MainActivity.this, "kr");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getLocaleCode(MainActivity.this));
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Created once; later taps only show the same instance again.
                if (dialog == null) {
                    dialog = AppUtils.createLanguageDialog(appContext, cancelListener);
                }
                dialog.show();

                // After showing, the dialog's selection is set to localeCode so it starts on the
                // current language.
                AppUtils.selectLanguage(appContext, this.localeCode);

                break;
            }

            case R.id.llay_9:
                // Same push request as the toolbar case, but from the drawer: the badge is
                // refreshed first, the drawer is toggled, and then message 1 is sent.
                refreshBadge(false, false);
                AppState.getInstance().setBookmarkDialog(AppState.PageType.PUSH);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                handler.sendEmptyMessage(1);
                break;

            case R.id.llay_Scan:
                AppState.getInstance().setBookmarkDialog(AppState.PageType.QNA);
                if (isCheckURL) {
                    // Passes the one-to-one question write page as the target for
                    // handleLoginRequired.
                    handleLoginRequired(AppConfig.appUrl + "m/mypage.html?mypage_type=mym2mwrite", AppState.PageType.QNA);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.id.llay_8:
                AppState.getInstance().setBookmarkDialog(AppState.PageType.REVIEW);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // The drawer is toggled before the login check, unlike the toolbar review case.
                if (isCheckURL) {
                    handleLoginRequired(null, AppState.PageType.REVIEW);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case R.id.left_state_icon:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // Loads the join page with no member-use gate, unlike the join-contract case.
                webView.loadUrl(AppConfig.appUrl + "m/join_us.html");
                break;

            case R.id.footer_layout2: {
                // Skips only when updateAvailable is false and the store version (flagG) is not empty;
                // in every other case it opens the store details page for this package.
                if (!AppConfig.updateAvailable && !AppConfig.flagG.isEmpty()) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI carries this app's package name as the id value.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            }

            case R.id.x_btn:
            case R.id.llay_2:
                // These two ids only toggle the drawer and take no other action.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;

            case R.id.footer_text:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                // Posting with a 100 ms delay lets the drawer toggle start before
                // OpenSourceActivity is opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent opensource = new Intent(MainActivity.this, OpenSourceActivity.class);
                        MainActivity.this.startActivity(opensource);
                    }
                }, 100L);
                break;

            // The drawer account-shortcut cases load their page and then call closeDrawer for the right
            // edge directly, without the isDrawerOpen check.
            case R.id.llay_coupon:
                webView.loadUrl(AppConfig.appUrl + "/m/coupon_list.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.nav_layout:
                webView.loadUrl(AppConfig.appUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.llay_6:
                webView.loadUrl(AppConfig.appUrl + "m/mypage.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.llay_point:
                webView.loadUrl(AppConfig.appUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            case R.id.llay_Bottom2:
                webView.loadUrl(AppConfig.appUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;

            // Any id not listed is ignored.
            default:
                break;
        }
    }

    private int screenMode;
    boolean deferredLoaded;
    private boolean isMenuVisible;
    private boolean cacheStale;
    private UploadStep uploadStep;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                alertEnabled = true;
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                alertEnabled = false;
                break;
            }
        }
        if (clickLocked) {
            folderIconMenu(true);
        }
        if (dialogShowing) {
            showAlertDialog();
        }
        if (isConfirmShowing) {
            showConfirmDialog();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = MainActivity.this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayMode = metrics.widthPixels;
        networkReceiver = new NetworkReceiver();
        isReady = false;
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onCreate++");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        PrefStore pref = new PrefStore(this);
        String autoLogin = pref.getString("PREF_AUTOLOGIN_VALUE", "");
        loginManager = AppState.getInstance();
        loginManager.setCallback(new SessionEventHandler());

        if (autoLogin.equals("Y")) {
            AppState.getInstance().setInitialized(true);
        } else if (autoLogin.equals("")) {
            AppState.getInstance().setInitialized(false);
        } else {
            AppState.getInstance().setInitialized(false);
        }

        FrameLayout introContainer = findViewById(R.id.intro_layout);
        menuIcon = new ImageView(this);
        menuIcon.setScaleType(ImageView.ScaleType.CENTER_CROP); // 비율을 유지하며 채우기
        menuIcon.setBackgroundColor(Color.BLACK); // 배경 검은색 처리
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        menuIcon.setLayoutParams(params);
        introContainer.addView(menuIcon); // 부모 컨테이너에 추가
        Intent intent = getIntent();
        secureKey = intent.getStringExtra("msecurekey");
        mKey = intent.getStringExtra("mkey");
        autoLoginValue = intent.getStringExtra("direct_link");
        keyword = intent.getStringExtra("keywordParam");
        notiClick = intent.getStringExtra("noticlick");
        deferredUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
        AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + notiClick);



        AppUtils.initialize(getApplicationContext());
        AppUtils.logTagged(AppUtils.LogLevel.ERROR, "ImageLoader", AppConfig.baseUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png");

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);

        ActiveHandler activeHandler = new ActiveHandler();
        boolean isSuccess = false;
        IntroTask introTask = new IntroTask(this, menuIcon, activeHandler, AppConfig.statusCode);
        try {
            isSuccess = (Boolean) introTask.execute(new String[0]).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        applyLocale();
        if (AppConfig.flagG.isEmpty()) {
            new MainActivity.VersionCheckTask().execute(new String[]{AppConfig.playStoreUrl});
        }

        AppUtils.log(AppUtils.LogLevel.ERROR, "isSuccess : " + isSuccess);
        boolean isRooted = isDeviceRooted();
        AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + isRooted);
        if (isRooted) {
            dialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.btnRight) {
                        AppUtils.hideLoading();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.baseUrl + "m/"));
                        intent.setPackage("com.android.chrome");
                        startActivity(intent);
                        MainActivity.this.finish();
                        dialogShowing = false;
                    }
                }
            };
            dialogMessage = AppUtils.getText(appContext, R.string.alert_message_1);
            dialog2 = AppUtils.createDialog(appContext, dialogMessage, dialogClickListener, true);

            dialogShowing = true;
            dialog2.show();
        }
        if (AppConfig.shopId.equals("demostore1")) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setCurrentScreen(this, "메인", null);
        }


        AppUtils.log(AppUtils.LogLevel.ERROR, "--onCreate--");
    }

    @Override
    public void onDestroy() {
        AppUtils.log(AppUtils.LogLevel.ERROR, "onDestroy ++");




        AppUtils.log(AppUtils.LogLevel.ERROR, "++onDestroy preference reset++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "--onDestroy preference reset--");


        if (!AppConfig.statusCode.equals("403")) {
            try {
                flushCookies();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
        AppUtils.log(AppUtils.LogLevel.ERROR, "onDestroy --");
        unregisterReceiver(networkReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // 1. 오버레이 웹뷰가 켜져 있을 때
            if (isMenuVisible && isLoading) {
                if (cacheHolder != null) {
                    if (cacheHolder.canGoBack()) {
                        cacheHolder.goBack();
                    } else {
                        isLoading = false;
                        cacheHolder.reset();
                    }
                }
                return false;
            }

            // 2. 웹뷰 메뉴가 켜져 있을 때
            if (isMenuVisible) {
                if (overlayWebView != null) {
                    if (overlayWebView.canGoBack()) {
                        overlayWebView.goBack();
                    } else {
                        isMenuVisible = false;
                        overlayWebView.reset();
                    }
                }
                return false;
            }

            // 3. 드로어 레이아웃이 없을 때 (기본 뒤로가기)
            if (drawerLayout == null) {
                finish();
                return false;
            }

            // 4. 드로어가 열려 있을 때 닫기
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {

                if (clickLocked) {
                    folderIconMenu(false);
                    return false;

                }

                // 5. 웹뷰 내 '뒤로가기' 처리
                if (webView.canGoBack()) {
                    navigateBack();

                } else {

                    // 6. 더블클릭 '종료' 확인 팝업 처리
                    long currentTime = System.currentTimeMillis();
                    long intervalTime = currentTime - lastBackPressTime;
                    long THRESHOLD_TIME = 2000L;
                    if (0 <= intervalTime && intervalTime <= THRESHOLD_TIME) {
                        HashMap<String, String> settings = AppConfig.settingsMap;
                        String exitPopupFlag = settings.get(AppConfig.exitPopupKey);
                        boolean isUsingPopup = exitPopupFlag.equals("Y");

                        if (isUsingPopup) {
                            Intent in2 = new Intent(MainActivity.this, PopupActivity.class);
                            startActivityForResult(in2, 30005);
                        } else {
                            // 기본 종료 로직
                            finish();
                        }
                    } else {
                        lastBackPressTime = currentTime;
                        HashMap<String, String> settings = AppConfig.settingsMap;
                        String exitPopupFlag = settings.get(AppConfig.exitPopupKey);
                        boolean isUsingPopup = exitPopupFlag.equals("N");

                        if (isUsingPopup) {
                            Context dialogContext = MainActivity.appContext;
                            String msg = AppUtils.getText(dialogContext, R.string.intro_finish_notice_text);
                            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;
            }
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        return false;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "main onNewIntent()");
        super.onNewIntent(intent);
        isNotifying = true;


        // Deferred deep link from a relaunch
        if(intent != null) {
            String deferredUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
            if(deferredUrl != null && !this.deferredLoaded) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isShopUrl(deferredUrl)) {
                            webView.loadUrl(deferredUrl);
                            deferredLoaded = true;
                        }
                    }
                }, 2000);
            }
        }
        if (intent != null && intent.getBooleanExtra("status", false)) {
            autoLoginValue = intent.getStringExtra("direct_link");
            keyword = intent.getStringExtra("keywordParam");
            if (autoLoginValue == null || autoLoginValue.isEmpty() || autoLoginValue.equals("Y")) {
                if (autoLoginValue != null && !autoLoginValue.isEmpty()) {
                    boolean isSecond = ((String) AppConfig.settingsMap.get(AppConfig.secondarySetting)).equals("true");
                    String openType = (String) AppConfig.settingsMap.get(AppConfig.openTypeKey);
                    if (!isSecond && openType != null && openType.equals("HISTORY")) {
                        Intent in2 = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(in2, REQUEST_CODE);
                        return;
                    }

                    if (AppConfig.shopId.equals("demostore2")) {
                        Intent in2 = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(in2, REQUEST_CODE);
                    } else if (!isSecond && (AppConfig.shopId.equals("demostore3") || AppConfig.shopId.equals("demostore4") || AppConfig.shopId.equals("demostore5"))) {
                        Intent in2 = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(in2, REQUEST_CODE);
                    } else {
                        if (intent.getStringExtra("noticlick") != null && autoLoginValue.equals("Y")) {
                            try {
                               AppUtils.flushPrefs(MainActivity.this);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                        AppState loginManager = AppState.getInstance();
                        PushInfo pushInfo = AppUtils.getPushInfo(MainActivity.this);

                        if (pushInfo != null) {
                            PushBenefitTask benefitTask = new PushBenefitTask(MainActivity.this, pushInfo.deliveryKey);

                            boolean benefitChecked = false;
                            try {
                                benefitChecked = (Boolean) benefitTask.execute(new Void[0]).get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                            if (benefitChecked) {
                                if (pushInfo.isBenefit()) {
                                    if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                        int databaseId = pushInfo.pushId;
                                        SecureRequestTask secureRequest = new SecureRequestTask(MainActivity.this, databaseId);
                                        secureRequest.setPath(pushInfo.linkUrl);
                                        secureRequest.setWebView(webView);
                                        secureRequest.execute(new String[]{pushInfo.deliveryKey});
                                    } else {
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(in, REQUEST_CODE);
                                        }, 1000);
                                    }
                                } else {
                                    if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                        if (!pushInfo.linkUrl.startsWith("http"))
                                            pushInfo.linkUrl = AppConfig.baseUrl + "m/" + pushInfo.linkUrl;

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Snackbar.make(MainActivity.this.findViewById(R.id.webView), AppUtils.getText(MainActivity.getAppContext(), R.string.push_alarm_move_to_description), Snackbar.LENGTH_LONG).show();
                                                else AppUtils.showToast(MainActivity.this, AppUtils.getText(MainActivity.getAppContext(), R.string.push_alarm_move_to_description));
                                                webView.loadUrl(pushInfo.linkUrl);
                                            }
                                        }, 2000);
                                    } else {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (AppConfig.settingsMap.get(AppConfig.pushLoginCheckKey).equals("N")) {
                                                    Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(in, REQUEST_CODE);
                                                } else {
                                                    setBarcodeVisible(MainActivity.this, true);
                                                    String script = "javascript:checkPowerappLoginState();";
                                                    AppUtils.evaluateScript(webView, script, getValueCallback(MainActivity.this));
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            } else {
                                if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                    if (!pushInfo.linkUrl.startsWith("http")) {
                                        pushInfo.linkUrl = AppConfig.baseUrl + "m/" + pushInfo.linkUrl;
                                    }
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            webView.loadUrl(pushInfo.linkUrl);
                                        }
                                    }, 2000);
                                } else {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!pushInfo.isBenefit()) {
                                                if (AppConfig.settingsMap.get(AppConfig.pushLoginCheckKey).equals("N")) {
                                                    Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(in, REQUEST_CODE);
                                                } else {
                                                    setBarcodeVisible(MainActivity.this, true);
                                                    String script = "javascript:checkPowerappLoginState();";
                                                    AppUtils.evaluateScript(webView, script, getValueCallback(MainActivity.this));
                                                }
                                            } else {
                                                Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                startActivityForResult(in, REQUEST_CODE);
                                            }
                                        }
                                    }, 1000);
                                }
                            }


                        }
                    }
                } else {
                    String webUrl = webView.getUrl();
                    if (keyword != null && !keyword.isEmpty()) {
                        String newUrl = webUrl + (webUrl.contains("?") ? "&" : "?") + keyword;
                        webView.loadUrl(newUrl);
                    }
                }
            } else if (autoLoginValue != null && autoLoginValue.startsWith("/m/")) {
                String newUrl = AppConfig.baseUrl + autoLoginValue;
                if (keyword != null && !keyword.isEmpty()) {
                    newUrl = newUrl + (newUrl.contains("?") ? "&" : "?") + keyword;
                }
                webView.loadUrl(newUrl);
            } else {
                String webUrl = webView.getUrl();
                if (keyword != null && !keyword.isEmpty()) {
                    String newUrl = webUrl + (webUrl.contains("?") ? "&" : "?") + keyword;
                    webView.loadUrl(newUrl);
                }
            }
        }

        if (intent != null && intent.getScheme() != null && intent.getScheme().length() > 0
                && intent.getScheme().equals(String.format("mk-%s", AppConfig.shopId))) {

            AppUtils.log(AppUtils.LogLevel.ERROR, "Scheme  : " + intent.getScheme());
            AppUtils.log(AppUtils.LogLevel.ERROR, "Data  : " + intent.getDataString());

            String intentUrl = null;
            String resultKey = null;

            Uri uri = intent.getData();

            intentUrl = uri.getQueryParameter("url");
            resultKey = uri.getQueryParameter("approval_key");

            AppUtils.log(AppUtils.LogLevel.ERROR, "url : " + intentUrl);

            if (intentUrl != null) {
                String finalIntentUrl = intentUrl;
                setIntent(null);
                if (isShopUrl(finalIntentUrl)) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            webView.loadUrl(finalIntentUrl);
                        }
                    }, 1000);
                }

            } else {
                if (resultKey != null && resultKey.equals("Cancel3001")) {
                    setIntent(null);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            webView.loadUrl(AppConfig.baseUrl + "/m/basket.html");
                        }
                    }, 1000);
                } else {
                    String deeplink = intent.getDataString();
                    AppUtils.log(AppUtils.LogLevel.ERROR, "Data : " + deeplink);

                    int startIndex = deeplink.indexOf("http://");
                    if (startIndex == -1) {
                        startIndex = 0;
                    }

                    String idx = deeplink.substring(startIndex, deeplink.length());
                    String finalIdx = idx;

                    setIntent(null);
                    if (isShopUrl(finalIdx)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                webView.loadUrl(finalIdx);
                            }
                        }, 1000);
                    }
                }
            }
        }
    }

    private static boolean isShopUrl(String url) {
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(AppConfig.baseUrl);
        String scheme = target.getScheme();
        String host = target.getHost();
        return scheme != null
                && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && host != null && host.equalsIgnoreCase(base.getHost());
    }

    @Override
    protected void onPause() {
        try {
            flushCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
        if (overlayWebView != null) {
            overlayWebView.onPause();
        }
        if (cacheHolder != null) {
            cacheHolder.onPause();
        }

        try {
            AppUtils.flushPrefs(this);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        AppConfig.appInForeground = false;

        HashMap<String, String> settingsMap = AppConfig.settingsMap;
        if (settingsMap != null) {
            settingsMap.get(AppConfig.gaFlagKey);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 128: {
                boolean granted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
                PrefStore prefStore = new PrefStore(this);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                Date currentTime = new Date();
                String dTime = formatter.format(currentTime);

                String text;
                if (granted) {
                    LocationChecker checker = LocationChecker.getInstance();

                    try {
                        if (checker.isLocationEnabled(this)) {
                            text = AppUtils.getText(appContext, R.string.push_alert_location) + "\n%s (%s)";
                            String iconKey = (String) AppConfig.settingsMap.get(AppConfig.pendingText);
                            if (iconKey.equals("DEFAULT")) {
                                iconView.setImageResource(R.drawable.plus);
                            } else {
                                iconView.setImageResource(R.drawable.plus);
                            }

                            lastUrl = "Y";
                            prefStore.putString("PREF_LOCATION_VALUE", "Y");
                            text = String.format(text, AppConfig.settingsMap.get(AppConfig.logoIcon), dTime);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Snackbar.make(this.findViewById(R.id.webView), text, Snackbar.LENGTH_LONG).show();
                            else AppUtils.showToast(this, text);
                        } else {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivityForResult(intent, 10005);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    text = AppUtils.getText(appContext, R.string.push_alert_location_disable) + "\n%s (%s)";
                    String disableKey = (String) AppConfig.settingsMap.get(AppConfig.pendingText);
                    if (disableKey.equals("DEFAULT")) {
                        iconView.setImageResource(R.drawable.signpost);
                    } else {
                        iconView.setImageResource(R.drawable.signpost);
                    }

                    lastUrl = "N";
                    prefStore.putString("PREF_LOCATION_VALUE", "N");
                    Intent in = new Intent(this, LocationReceiver.class);
                    PendingIntent pI;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pI = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {
                        pI = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    AlarmManager aM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    aM.cancel(pI);

                    LocationChecker checker = LocationChecker.getInstance();
                    checker.stopUpdates(this);
                    text = String.format(text, AppConfig.settingsMap.get(AppConfig.logoIcon), dTime);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Snackbar.make(this.findViewById(R.id.webView), text, Snackbar.LENGTH_LONG).show();
                    else AppUtils.showToast(this, text);
                }

                prefStore.putBoolean("PREF_LOCATION_DIALOG", true);
                break;
            }
        }
    }

    /*
     * Hosts the shop's main web screen and reacts to app-wide state changes delivered as handler
     * messages. onResume registers a receiver for push-badge broadcasts, installs a UiUpdateHandler as
     * the AppState listener, and resumes the web views. SessionEventHandler turns a pending page type
     * stored in AppState into drawer actions, delayed page loads, a share intent, or other activities,
     * and then clears it. refreshBadge shows or hides the badge views and, when hiding, may report the
     * stored push log key through NotificationReceiveActivity.PushStatsTask. The shared AppState singleton
     * and preferences carry state between these paths.
     */
	private String cookieValue;

	@Override
	public void onResume() {
		// Applies the locale before the receiver and listener are set up, so any UI refreshed
		// afterward uses it.
		applyLocale();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavalio.powerapp.pencafe.pushbadge");
		registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);

		AppUtils.log(AppUtils.LogLevel.ERROR, "onResume ++ ");
		UiUpdateHandler handler = new UiUpdateHandler();
		// A new UiUpdateHandler replaces the previous AppState listener on every resume.
		AppState.getInstance().setListener(handler);
		super.onResume();
		if (webView != null) {
			webView.onResume();
			boolean state = AppState.getInstance().isPushEnabled();
			if (webView != null && webView.getUrl() != null) {
				// When the push flag is set, the current URL is stored as the coupon code and the
				// login page opens. A later message with what == 3 reloads that stored URL, so the
				// user comes back to the same page. The flag is then cleared so this happens only
				// once.
				if (state) {
					AppState.getInstance().setCouponCode(webView.getUrl());
					webView.loadUrl(AppConfig.baseUrl + "m/login.html");
					AppState.getInstance().setPushEnabled(false);
				}
			}
		}
		if (overlayWebView != null) {
			overlayWebView.onResume();
		}
		if (cacheHolder != null) {
			cacheHolder.onResume();
		}

		// Calls refreshBadge(false, false), which hides both badge views and cancels notification
		// 100.
		if (isNotifying) {
			isNotifying = false;
			refreshBadge(false, false);
		}

		AppUtils.log(AppUtils.LogLevel.ERROR, "onResume -- ");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		AppUtils.log(AppUtils.LogLevel.ERROR, "++onSaveInstanceState++");
		super.onSaveInstanceState(bundle);
		AppUtils.log(AppUtils.LogLevel.ERROR, "--onSaveInstanceState--");
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

			case R.id.edit_otheropen:
				// Acts only on ACTION_UP, so one tap opens a single picker instead of one per
				// touch event.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					final Calendar c = Calendar.getInstance();
					// Starts at the current hour and minute in 24-hour format; the chosen time
					// goes to timeSetListener.
					TimePickerDialog mTimePicker1 = new TimePickerDialog(this, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
					mTimePicker1.show();
				}
				break;
			case R.id.edit_managercode:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					final Calendar c = Calendar.getInstance();
					TimePickerDialog mTimePicker2 = new TimePickerDialog(this, endTimeListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
					mTimePicker2.show();
				}
				break;

		}
		// Returning false leaves the touch unconsumed, so the view's normal handling still runs.
		return false;
	}


	/**
	 *
	 * @brief 세션상태관리
	 */

	public class SessionEventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 handles a pending page type. If arg1 == 1, the session is marked
			// initialized first, so the login checks below already see it.
			if(msg.what == 1){
				if (msg.arg1 == 1)
					AppState.getInstance().setInitialized(true);
				AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler ++ ");
				AppState appState = AppState.getInstance();

				AppState.PageType pageType = appState.getBookmarkDialog();
				// A null page type is treated as NONE, and NONE matches no case. Every other case
				// resets the type to NONE so the request runs only once.
				pageType = (pageType == null) ?  AppState.PageType.NONE : pageType;
				String returnUrl = "";
				switch (pageType) {
					case REVIEW:
						if (MainActivity.getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).closeDrawer(Gravity.RIGHT);

						if (AppState.getInstance().isInitialized()) {
							Handler handler =  new Handler();
							// Waits 2000 ms before loading the review page.
							handler.postDelayed(new Runnable() {
								public void run() {
									webView.loadUrl(AppConfig.baseUrl +  "m/simple_review.html");
								}
							}, 2000);

						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.str_need_login_review), Toast.LENGTH_LONG).show();
							try {
								// Encodes the current URL as return_url. If encoding fails,
								// returnUrl stays "" and login opens with an empty return_url.
								returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							webView.loadUrl(AppConfig.baseUrl +  "m/login.html?return_url=" + returnUrl);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case PUSH:
						if (MainActivity.getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).closeDrawer(Gravity.RIGHT);
						// Any configured value other than "N" asks the page for its login state
						// through JavaScript; the result arrives at the value callback while the
						// pending flag is set. "N" opens the push history screen directly with
						// request code 1000.
						if (!((String)AppConfig.values.get(AppConfig.pushLoginCheckKey)).equals("N")) {
							MainActivity.setBarcodeVisible(MainActivity.this, true);
							AppUtils.runJavascript(webView, "javascript:checkPowerappLoginState();", MainActivity.getValueCallback(MainActivity.this));
						}else {
							Intent pushHistoryIntent = new Intent(MainActivity.this, PushHistoryActivity.class);
							startActivityForResult(pushHistoryIntent, REQUEST_CODE);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case QNA:
						if (MainActivity.getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).closeDrawer(Gravity.RIGHT);
						if (AppState.getInstance().isInitialized()) {
							Handler handler =  new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									webView.loadUrl(AppConfig.baseUrl +  "m/mypage.html?mypage_type=mym2mwrite");
								}
							}, 2000);
						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.str_need_login_qna), Toast.LENGTH_LONG).show();
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);

						break;

					case MORE:
						if (MainActivity.getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT)){
							MainActivity.getDrawerLayout(MainActivity.this).closeDrawer(Gravity.RIGHT);
						}else {
							// Closes the right drawer if it is open; otherwise opens it only after
							// the page has finished loading.
							if (MainActivity.isPageReady(MainActivity.this))
								MainActivity.getDrawerLayout(MainActivity.this).openDrawer(Gravity.RIGHT);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case INVITE:
						if (MainActivity.getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).closeDrawer(Gravity.RIGHT);
						if (AppState.getInstance().isInitialized()) {

							Intent inviteShare;
							PrefStore pref = new PrefStore(MainActivity.this);
							String user_id = pref.getString("PREF_USER_ID", "");
							String user_name = pref.getString("PREF_USER_NAME", "");
							String shareBody;
							// When no name is stored, a UserNameTask fetches it by user ID. get()
							// waits for its result before the share text is built; on interruption
							// or failure the name keeps its prior value.
							if (user_name == null || user_name.length() == 0) {

								UserNameTask login = new UserNameTask(MainActivity.this, user_id);
								try {
									user_name = login.execute().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}

							}

							MainActivity.setInviteOption(MainActivity.this, (String) AppConfig.values.get(AppConfig.inviteUserInfoKey));
							String userInfo = "";
							// Boolean.parseBoolean is true only for "true" in any case; null or
							// other values leave userInfo empty. When true, userInfo holds the
							// name and ID if a name exists, otherwise only the ID.
							if (Boolean.parseBoolean(MainActivity.getInviteOption(MainActivity.this))) {
								if (user_name != null && user_name.length() != 0) {
									userInfo = String.format(AppUtils.getString(MainActivity.getAppContext(), R.string.invite_recommender) + " %s"
											+ AppUtils.getString(MainActivity.getAppContext(), R.string.invite_id) + ":%s\n", user_name, user_id);

								} else {
									userInfo = String.format(AppUtils.getString(MainActivity.getAppContext(), R.string.invite_recommender_id) + ":%s\n", user_id);

								}
							}

							String titleStr = (String) AppConfig.values.get(AppConfig.appNameKey);
							String title =  titleStr + " " + AppUtils.getString(MainActivity.getAppContext(), R.string.invite_message_suffix) +"\n";
							String content = AppConfig.baseUrl  +               "m/app.html";
							// The share text is the title line, then the optional user line, then
							// the app page URL under AppConfig.baseUrl.
							shareBody = title + userInfo + content;
							inviteShare = new Intent();
							inviteShare.setAction(Intent.ACTION_SEND);
							inviteShare.putExtra(Intent.EXTRA_TEXT, shareBody);
							inviteShare.setType("text/plain");
							inviteShare.putExtra(Intent.EXTRA_TITLE, getResources().getText(R.string.invite_share_title));
							startActivity(inviteShare);
						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.str_need_login_invite), Toast.LENGTH_LONG).show();
							try {
								returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							webView.loadUrl(AppConfig.baseUrl +  "m/login.html?return_url=" + returnUrl);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case DELIVERY:
						if (MainActivity.getDrawerLayout(MainActivity.this).isDrawerOpen(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).closeDrawer(Gravity.RIGHT);
						if (AppState.getInstance().isInitialized()) {
							Intent deliveryIntent = new Intent(MainActivity.this, DeliveryActivity.class);
							startActivity(deliveryIntent);
						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.str_need_login_delivery), Toast.LENGTH_LONG).show();
							try {
								returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							webView.loadUrl(AppConfig.baseUrl +  "m/login.html?return_url=" + returnUrl);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler -- ");
			}else if(msg.what == 2){
				//backbutton
				Handler handler =  new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						String backUrl = AppState.getInstance().getDeliveryCode();
						if(backUrl == null || backUrl.length() == 0 ){
							if (webView.canGoBack())
								MainActivity.callNavigateBack(MainActivity.this);
						}else{
							AppUtils.log(AppUtils.LogLevel.ERROR, "backurl : " + backUrl);
							webView.loadUrl(backUrl);
						}
					}
				}, 2000);
			}else if(msg.what == 3){
				if (msg.arg1 == 1)
					AppState.getInstance().setInitialized(true);
				Handler handler =  new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						String couponCode = AppState.getInstance().getCouponCode();
						if(couponCode == null || couponCode.length() == 0)
							couponCode = AppConfig.baseUrl +  "m/main.html";
						webView.loadUrl(couponCode);
					}
				}, 2000);
			}
		}
	}


	/**
	 * show controls the badge container and alimOn controls the badge icon. If either is false,
	 * notification 100 is cancelled. Stats are then sent only when the stored badge count is above
	 * 0, a push log key exists, and either alim preference is "Y". For example, refreshBadge(true,
	 * false) hides only the icon but still cancels and may report.
	 */
	public void refreshBadge(boolean show, boolean alimOn) {

		int badgeVisible = show ? View.VISIBLE : View.GONE;
		int iconVisible  = alimOn ? View.VISIBLE : View.GONE;
		if (badgeContainer != null) {
			badgeContainer.setVisibility(badgeVisible);
		}
		if (badgeIcon != null) {
			badgeIcon.setVisibility(iconVisible);
		}

		if (!show || !alimOn) {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(100);

			PrefStore pref = new PrefStore(this);
			int badgeCount = pref.getInt(
					"PREF_BADGE_COUNT", 0);
			if (badgeCount > 0) {
				NotificationReceiveActivity.PushStatsTask mTask = new NotificationReceiveActivity.PushStatsTask();
				String pushLogKey = pref.getString(
						"PREF_BADGE_PUSH_LOG", "");
				String alimValue = pref.getString(
						"PREF_ALIM_VALUE", "N");
				String alimInfoValue = pref.getString(
						"PREF_ALIM_INFO_VALUE", "N");
				if (pushLogKey != null && pushLogKey.length() != 0) {
					if (alimValue.equals("Y") || alimInfoValue.equals("Y")) {
						PrefStore prefNewUser = new PrefStore(this);
						// Stores the push log key and the current time as a one-time key before
						// the stats task runs.
						prefNewUser.putString(
								"PREF_ONETIME_RKEY_VALUE", pushLogKey);
						prefNewUser.putString(
								"PREF__ONETIME__RKEY_INPUT_TIME",
								AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

						mTask.setParams(pushLogKey, getApplicationContext());

						String statUrl = "http://push.vendor.example/api/daily_push_stats2.html";
						mTask.execute(statUrl);
					}
				}
			}
		}
	}

    private static final int REQUEST_CODE = 1000;
    private LinearLayout mHeaderLayout;
    private ImageView mPowerIcon;
    private LinearLayout mMenuLayout;
    private EditText mInputEditText;
    private LinearLayout mFooterLayout;
    private TextView mMainButton;
    private LinearLayout mMainLayout;
    private LinearLayout mAlarmLayout;
    private LinearLayout mSettingLayout;
    private LinearLayout mManagerLayout;
    private LinearLayout mTimeLayout;
    private String mCurrentUrl;
    private ImageView mHeaderIcon;
    private TextView mTitle_text;
    private View.OnClickListener mListener;
    private ImageView mIcon;
    private String mAlarmValue;
    private AppState appManager;
    private TextView mSubTitle_text;
    private LinearLayout mBottomLayout;
    private ArrayList mItemList;
    private String mSettingsUrl;
    private LinearLayout mTopLayout;
    private long mStartTime;
    private ArrayList mHistoryItems;
    private String mLocaleCode;
    private String mLocationValue;
    private int menuItemCount;
    private PageState mLaunchState;
    private String mTargetUrl;
    private boolean mIsNotifying;
    private boolean mAlertEnabled;
    private boolean mLocationGranted;
    private int mCount;
    private int mReloadCount;
    private boolean mIsFirstLaunch;
    private boolean mIsLayoutReady;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;

    public class ActiveHandler extends Handler {
		private boolean active = false;

		/**
		 * Returns the handler's active flag, which starts false and has no setter here.
		 */
		static boolean isActive(ActiveHandler handler) {
			return handler.active;
		}

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                if (!isDialogShowing(MainActivity.this)) {
                    callSetupViews(MainActivity.this);
                }
                boolean isLoginCheckEnabled = AppConfig.configValues.get(AppConfig.keyLoginCheck).equals("true");
                AppState manager = AppState.getInstance();
                Map headers = manager.getParams();
                callBuildMenu(MainActivity.this, headers, isLoginCheckEnabled);

                if (AppConfig.configValues.get(AppConfig.keyMenuVisible).equals("Y")) {
                    getHeaderLayout2(MainActivity.this).setVisibility(View.VISIBLE);
                } else if (AppConfig.configValues.get(AppConfig.keyMenuVisible).equals("N")) {
                    getHeaderLayout2(MainActivity.this).setVisibility(View.GONE);
                } else {
                    getHeaderLayout2(MainActivity.this).setVisibility(View.GONE);

                    final PrefStore prefs = new PrefStore(MainActivity.this);
                    if (!prefs.getBoolean("PREF_TOOLTIP", false)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                callShowSideMenuDialog(MainActivity.this);
                                prefs.putBoolean("PREF_TOOLTIP", true);
                            }
                        }, 2000);
                    }
                }
                // 타이머 작동
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "" + getMenuIcon(MainActivity.this));
                        if (getMenuIcon(MainActivity.this) == null) {
                        } else {
                            getDrawerLayout(MainActivity.this).setDrawerListener(new DrawerLayout.DrawerListener() {
                                private ArrayList slideOffsets = new ArrayList<Float>();

                                @Override
                                public void onDrawerStateChanged(int newState) {

                                }

                                @Override
                                public void onDrawerSlide(View drawerView, float slideOffset) {
                                    slideOffsets.add(slideOffset);
                                    // 세 번의 슬라이드 값으로 여는 방향인지 판단
                                    if (slideOffsets.size() == 3) {
                                        if (!((Float) slideOffsets.get(0) > (Float) slideOffsets.get(2))) {
                                            callRefreshMainScreen(MainActivity.this);
                                            // 로케이션 기능 가용여부 확인
                                            LocationChecker locationChecker = LocationChecker.getInstance();
                                            try {
                                                // 기능이 작동하지 않을경우 실행
                                                if (!locationChecker.isLocationEnabled(MainActivity.this)) {
                                                    // 알람창 아이콘 OFF 흐림
                                                    getAlarmIcon(MainActivity.this).setImageResource(R.mipmap.main_header_power_off);

                                                    setLastUrl(MainActivity.this, "N");

                                                    new PrefStore(MainActivity.this).putString("PREF_LOCATION_VALUE", "N");

                                                    Intent intent = new Intent(MainActivity.this, LocationReceiver.class);
                                                    PendingIntent pendingIntent = null;
                                                    // 31버전 이상 플래그 추가
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                        pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                                    } else {
                                                        pendingIntent = PendingIntent.getActivity(MainActivity.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                    }
                                                    AlarmManager alarmManager = (AlarmManager) MainActivity.this.getSystemService(ALARM_SERVICE);
                                                    alarmManager.cancel(pendingIntent);
                                                    locationChecker.start(MainActivity.this);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (!isPaused(MainActivity.this)) {
                                                boolean popup = isQuickMenuShowing(MainActivity.this);
                                                setQuickMenuShowing(MainActivity.this, true);
                                                if (!popup) {
                                                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
                                                }
                                            }
                                        }
                                        slideOffsets.clear();
                                    }
                                }

                                @Override
                                public void onDrawerOpened(View drawerView) {
                                    setQuickMenuShowing(MainActivity.this, false);
                                }

                                @Override
                                public void onDrawerClosed(View drawerView) {
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    setQuickMenuShowing(MainActivity.this, false);
                                    if (getManagerValue(MainActivity.this).equals("Y")) {
                                        if (getManagerStartEdit(MainActivity.this).getText().toString().isEmpty()) {
                                            prefs.putString("PREF_MANAGER_START_VALUE", "");
                                        } else {
                                            prefs.putString("PREF_MANAGER_START_VALUE", getManagerStartEdit(MainActivity.this).getText().toString());
                                        }
                                        if (getEndTimeInput(MainActivity.this).getText().toString().isEmpty()) {
                                            prefs.putString("PREF_MANAGER_END_VALUE", "");
                                        } else {
                                            prefs.putString("PREF_MANAGER_END_VALUE", getEndTimeInput(MainActivity.this).getText().toString());
                                        }
                                    }
                                }
                            });
                            final FrameLayout frame = (FrameLayout) findViewById(R.id.frame);
                            final Animation anim2 = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a1_down);
                            anim2.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    setReady(MainActivity.this, true);
                                    frame.removeView(getMenuIcon(MainActivity.this));
                                    setUploadCallback(MainActivity.this, null);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (ActiveHandler.isActive(ActiveHandler.this))
                                        return;
                                    // 드로어 잠금 설정
                                    if ("true".equals(AppConfig.configValues.get(AppConfig.keyDrawerLock))) {
                                        getDrawerLayout(MainActivity.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    }
                                    String configAlimValue = AppConfig.configValues.get(AppConfig.keyAlimValue);
                                    String configAlimInfoValue = AppConfig.configValues.get(AppConfig.keyAlimInfoValue);
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    if (configAlimValue.isEmpty() || configAlimInfoValue.isEmpty()) {
                                        View v = findViewById(R.id.layout);
                                        AlarmSettingSyncTask task = new AlarmSettingSyncTask(MainActivity.this, false, v);
                                        task.execute(configAlimValue, configAlimInfoValue);

                                    } else {
                                        if (configAlimValue.equals("Y") || configAlimValue.equals("N"))
                                            prefs.putString("PREF_ALIM_VALUE", configAlimValue);
                                        if (configAlimInfoValue.equals("Y") || configAlimInfoValue.equals("N"))
                                            prefs.putString("PREF_ALIM_INFO_VALUE", configAlimInfoValue);
                                    }
                                    invokeAddProgressBar(MainActivity.this, frame);

                                    // webView가 보이게
                                    webView.setVisibility(View.VISIBLE);

                                    callShowDailyPopup(MainActivity.this);

                                    callInitAlimFlow(MainActivity.this);
                                }
                            });
                            lastResumeTime = System.currentTimeMillis();
                            // 메인페이지와 웹뷰의 애니메이션 호출
                            Animation anim;

                            String valueCMain = AppConfig.configValues.get(AppConfig.keyDelayMs);
                            if (valueCMain != null) {
                                if (!valueCMain.equals("")) {
                                    int i = Integer.parseInt(valueCMain);
                                }
                            }
                            anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_in);
                            final WebView pageView = webView;
                            if (!AppConfig.configValues.get(AppConfig.keyLoginCheck).equals("true")) {
                                String value = AppConfig.configValues.get(AppConfig.keyAnimType);
                                if (value != null) {
                                    if (value.equals("SLIDE_UP")) {
                                        anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_slide_up_in);
                                    } else if (value.equals("SLIDE_DOWN")) {
                                        anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_slide_down_in);
                                    } else if (value.equals("SLIDE_LEFT")) {
                                        anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_slide_left_in);
                                    } else if (value.equals("SLIDE_RIGHT")) {
                                        anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_slide_right_in);
                                    } else if (value.equals("EXPAND")) {
                                        anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_expand_in);
                                    } else if (value.equals("REDUCE")) {
                                        anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_reduce_in);
                                    }
                                }
                            }
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    AppState manager = AppState.getInstance();
                                    boolean flag = false;
                                    if (getBaseUrl(MainActivity.this) == null || !getBaseUrl(MainActivity.this).startsWith("/m/")) {
                                        if (getBaseUrl(MainActivity.this) != null && getBaseUrl(MainActivity.this).equals("Y")) {
                                            boolean isLoginCheckEnabled = AppConfig.configValues.get(AppConfig.keyLoginCheck).equals("true");
                                            String mainTarget = AppConfig.configValues.get(AppConfig.keyHistoryTarget);
                                            if (!isLoginCheckEnabled && mainTarget != null && mainTarget.equals("HISTORY")) {
                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                startActivityForResult(intent, REQUEST_CODE);
                                                return;
                                            } else {
                                                if (AppConfig.shopCode.equals("odeshop")) {
                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                } else if (!isLoginCheckEnabled && (AppConfig.shopCode.equals("curiouswiz") || AppConfig.shopCode.equals("wground") || AppConfig.shopCode.equals("tivamall"))) {
                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                } else {
                                                    final PushInfo pinfo = AppUtils.getPushInfo(MainActivity.this);
                                                    if (pinfo != null) {
                                                        if (pinfo.deliveryKey != null && pinfo.deliveryKey.length() > 0) {
                                                            if (pinfo.title != null && pinfo.body != null) {

                                                                if (pinfo.deliveryKey.equals("00")) {
                                                                    if (manager.isInitialized()) {
                                                                        new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                startActivityForResult(intent, REQUEST_CODE);
                                                                            }
                                                                        }, 1000);
                                                                    } else {
                                                                        manager.setBookmarkDialog(AppState.PageType.PUSH);
                                                                        manager.getCallback().sendEmptyMessage(1);
                                                                    }
                                                                } else {
                                                                    boolean isOperateAvailable = false;
                                                                    PushBenefitTask pbTask = MainActivity.this.new PushBenefitTask(MainActivity.this, pinfo.deliveryKey);
                                                                    try {
                                                                        isOperateAvailable = (Boolean) pbTask.execute().get();
                                                                    } catch (InterruptedException e) {
                                                                        e.printStackTrace();
                                                                    } catch (ExecutionException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    if (isOperateAvailable) {
                                                                        if (manager.isInitialized()) {
                                                                            if (pinfo.linkUrl != null && pinfo.linkUrl.length() > 0) {
                                                                                SecureRequestTask task = new SecureRequestTask(MainActivity.this, pinfo.pushId);
                                                                                task.setPath(pinfo.linkUrl);
                                                                                task.setWebView(webView);
                                                                                task.execute(pinfo.deliveryKey);
                                                                            } else {
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                        startActivityForResult(intent, REQUEST_CODE);
                                                                                    }
                                                                                }, 1000);
                                                                            }
                                                                        } else {
                                                                            if (pinfo.linkUrl != null && pinfo.linkUrl.length() > 0) {
                                                                                if (!pinfo.linkUrl.startsWith("http")) {
                                                                                    pinfo.linkUrl = AppConfig.domainUrl + "m/" + pinfo.linkUrl;
                                                                                }
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                                                                            Snackbar.make(findViewById(R.id.layout), "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)", Snackbar.LENGTH_LONG).show();
                                                                                        else
                                                                                            AppUtils.showToast(MainActivity.this, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
                                                                                        webView.loadUrl(pinfo.linkUrl);
                                                                                    }
                                                                                }, 2000);
                                                                            } else {
                                                                                new Handler().postDelayed(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        AppState manager = AppState.getInstance();
                                                                                        if (!manager.isInitialized()) {
                                                                                            String value = AppConfig.configValues.get(AppConfig.keyLoginRedirect);
                                                                                            if (value.equals("N")) {
                                                                                                Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                                startActivityForResult(intent, REQUEST_CODE);
                                                                                            } else {
                                                                                                setBarcodeVisible(MainActivity.this, true);
                                                                                                AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
                                                                                            }
                                                                                        } else {
                                                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                            startActivityForResult(intent, REQUEST_CODE);
                                                                                        }
                                                                                    }
                                                                                }, 1000);
                                                                            }
                                                                        }
                                                                    } else {
                                                                        if (pinfo.linkUrl != null && pinfo.linkUrl.length() > 0) {
                                                                            if (!pinfo.linkUrl.startsWith("http")) {
                                                                                pinfo.linkUrl = AppConfig.domainUrl + "m/" + pinfo.linkUrl;
                                                                            }
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    webView.loadUrl(pinfo.linkUrl);
                                                                                }
                                                                            }, 2000);
                                                                        } else {
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    AppState manager = AppState.getInstance();
                                                                                    if (!manager.isInitialized()) {
                                                                                        String value = AppConfig.configValues.get(AppConfig.keyLoginRedirect);
                                                                                        if (value.equals("N")) {
                                                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                            startActivityForResult(intent, REQUEST_CODE);
                                                                                        } else {
                                                                                            setBarcodeVisible(MainActivity.this, true);
                                                                                            AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
                                                                                        }
                                                                                    } else {
                                                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                        startActivityForResult(intent, REQUEST_CODE);
                                                                                    }
                                                                                }
                                                                            }, 1000);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    flag = true;
                                                }
                                            }
                                        }
                                    }
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    int count = prefs.getInt("PREF_BADGE_COUNT", 0);
                                    if (!(count > 0 && !flag))
                                        return;
                                    boolean mIsLoginCheckEnabled = AppConfig.configValues.get(AppConfig.keyLoginCheck).equals("true");
                                    String mMainTarget = AppConfig.configValues.get(AppConfig.keyMainTarget);
                                    if (!mIsLoginCheckEnabled && mMainTarget != null && mMainTarget.equals("MAIN")) {
                                        refreshBadge(true, true);
                                    } else {
                                        PushInfo pinfo2 = AppUtils.getPushInfo(MainActivity.this);
                                        PrefStore prefs2 = new PrefStore(MainActivity.this);
                                        // With no stored push there is no delivery to count: "00" skips the stats
                                        String value = pinfo2 == null ? "00" : pinfo2.deliveryKey.replace("|makepowerapp", "");
                                        boolean isLocationValue = value.equals("location");

                                        String pushValue = prefs.getString("PREF_ALIM_VALUE", "N");
                                        String infoValue = prefs.getString("PREF_ALIM_INFO_VALUE", "N");
                                        boolean sendStats = true;
                                        if (value.equals("00") || isLocationValue || (!pushValue.equals("Y")) && (!infoValue.equals("Y")))
                                            sendStats = false;
                                        else if (Integer.parseInt(value) <= -2)
                                            sendStats = false;
                                        if (sendStats) {
                                            prefs2.putString("PREF_ONETIME_RKEY_VALUE", pinfo2.deliveryKey.replace("|makepowerapp", ""));
                                            prefs2.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                                            NotificationReceiveActivity.PushStatsTask task = new NotificationReceiveActivity.PushStatsTask();
                                            task.setParams(pinfo2.deliveryKey.replace("|makepowerapp", ""), MainActivity.this.getApplicationContext());
                                            AppUtils.log(AppUtils.LogLevel.INFO, "delieveryKey :" + pinfo2.deliveryKey.replace("|makepowerapp", ""));
                                            task.execute("http://pushapp.push-host.example/api/daily_push_stats2.html");
                                        }
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppState manager = AppState.getInstance();
                                                if (!manager.isInitialized()) {
                                                    String value = AppConfig.configValues.get(AppConfig.keyLoginRedirect);
                                                    if (value.equals("N")) {
                                                        Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                        startActivityForResult(intent, REQUEST_CODE);
                                                    } else {
                                                        setBarcodeVisible(MainActivity.this, true);
                                                        AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
                                                    }
                                                } else {
                                                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(intent, REQUEST_CODE);
                                                }
                                            }
                                        }, 1000);
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    frame.startAnimation(anim2);
                                    if (getAlimOnState() != AlarmPopupState.ALIM_ON_MAINTAIN) return;

                                    if(!GCMIntentService.isWithinDayHours()){
                                        return;
                                    }
                                    PrefStore prefs = new PrefStore(getAppContext());
                                    Calendar calendar = Calendar.getInstance();
                                    // 저장된 유효일시가 지났는지 확인
                                    String savedDateTime = prefs.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
                                    if(savedDateTime != null){
                                        String[] dateTime = savedDateTime.split(" ");
                                        String[] date = dateTime[0].split("-");
                                        String[] time = dateTime[1].split(":");
                                        if(Integer.valueOf(date[0]) == calendar.get(Calendar.YEAR) && Integer.valueOf(date[1]) == calendar.get(Calendar.MONTH)+1 && Integer.valueOf(date[2]) <= calendar.get(Calendar.DAY_OF_MONTH)){
                                            if(Integer.valueOf(time[0]) <= calendar.get(Calendar.HOUR_OF_DAY)){
                                                callShowPushNotification(MainActivity.this, false);
                                            }
                                        }
                                    }else {
                                        saveAlertState(AlarmPopupState.DEFAULT);
                                    }
                                }
                            });
                            frame.startAnimation(anim);
                        }
                    }
                    // A missing or empty intro time waits the 2 seconds that IntroTask uses when
                    // the shop sends none.
                }, (TextUtils.isEmpty(AppConfig.configValues.get(AppConfig.keyDelayMs)) ? 2 : Integer.parseInt(AppConfig.configValues.get(AppConfig.keyDelayMs))) * 1000);
            } else if (msg.what == 1) {
                AppUtils.log(AppUtils.LogLevel.INFO, "logUrl :" + AppConfig.configValues.get(AppConfig.keyNotiLogUrl));
                if (AppConfig.configValues.get(AppConfig.keyNotiLogUrl) != null) {
                    AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + getNotiClick(MainActivity.this));
                    if (getNotiClick(MainActivity.this) != null) {
                        try {
                            AppUtils.checkNotiTime(MainActivity.this);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!isDialogShowing(MainActivity.this)) {
                    callSetupViews(MainActivity.this);
                }
                String url;
                if (AppConfig.secureDomain) {
                    url = "https://secure.mall-host.example/m/"
                            + "member.html?type=login&msecure_key="
                            + getSecureKey(MainActivity.this) + "&mkey=" + getMKey(MainActivity.this) + "&auto_login=Y";
                } else {
                    url = AppConfig.domainUrl + "m/"
                            + "member.html?type=login&msecure_key="
                            + getSecureKey(MainActivity.this) + "&mkey=" + getMKey(MainActivity.this) + "&auto_login=Y";
                }
                if (getKeyword(MainActivity.this) != null) {
                    url += "&" + getKeyword(MainActivity.this);
                }

                if (getSecureKey(MainActivity.this) == null || getSecureKey(MainActivity.this).isEmpty()) {
                    url = AppConfig.domainUrl + "m/";
                    if (getKeyword(MainActivity.this) != null) {
                        url += "?" + getKeyword(MainActivity.this);
                    }
                }
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("PowerApp", "PowerApp");
                webView.loadUrl(url, headers);

                if (getBaseUrl(MainActivity.this) != null) {
                    if (getBaseUrl(MainActivity.this).startsWith("/m/")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.DOMAIN+mDirectLink is " + AppConfig.domainUrl + getBaseUrl(MainActivity.this));
                                webView.loadUrl(AppConfig.domainUrl + getBaseUrl(MainActivity.this), headers);
                            }
                        }, 2000);
                    }
                }
                if (!deferredLoaded) {
                    if (getDeferredUrl(MainActivity.this) != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isShopUrl(getDeferredUrl(MainActivity.this))) {
                                    webView.loadUrl(getDeferredUrl(MainActivity.this));
                                    deferredLoaded = true;
                                }
                            }
                        }, 2000);
                    }
                }

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(url, "refurl=powerapp");
                callFlushCookies(MainActivity.this);

                AppState appManager = getAppState(MainActivity.this);

                appManager.setWebView(webView);

                boolean isRooted = callIsDeviceRooted(MainActivity.this);
                AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + isRooted);
                if (isRooted) {
                    dialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.btnRight) {
                                AppUtils.clearSession();

                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse(AppConfig.domainUrl + "m/"));

                                intent.setPackage("com.android.chrome");
                                startActivity(intent);

                                finish();
                                dialogShowing = false;
                            }
                        }
                    };
                    dialogMessage = AppUtils.getString(getAppContext(), R.string.dialog_root_message);
                    dialog2 = AppUtils.createDialog(getAppContext(), dialogMessage, dialogClickListener, true);
                    dialogShowing = true;
                    dialog2.show();
                }

            } else if (msg.what == 9999) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(AppConfig.domainUrl));
                        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo != null) {
                            if (resolveInfo.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                                intent.setPackage("com.android.chrome");
                                getAppContext().startActivity(intent);
                            } else {
                                getAppContext().startActivity(intent);
                            }
                        } else {
                            finish();
                        }

                    }
                });
            } else if (msg.what == 8888) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(AppConfig.domainUrl));
                        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveInfo != null) {
                            if (resolveInfo.activityInfo.name.equals("com.android.internal.app.ResolverActivity")) {
                                intent.setPackage("com.android.chrome");
                                getAppContext().startActivity(intent);
                            } else {
                                getAppContext().startActivity(intent);
                            }
                        } else {
                            finish();
                        }

                    }
                });
            }
        }

    }

    private int mIconSizePx;
    private FrameLayout titleFrame;
    private LinearLayout sideMenuLayout;
    private String mLastUrl;
    private View.OnClickListener mClickListener;
    private long mBackPressTime;
    private Handler mHandler;
    private String mLoginUrl;
    private String mSearchUrl;
    private String mMypageUrl;
    private String mCartUrl;
    private String mOrderUrl;
    private String mCategoryUrl;
    private boolean mIsAutoLogin;
    private boolean mHasNotice;
    private boolean mIsAlertSwitchEnabled;
    private TimePickerDialog.OnTimeSetListener startTimeListener;
    private ValueCallback mFilePathCallback;

    /**
     * 웹 페이지에서 호출하는 JavaScript 브리지.
     */
    public class JsInterface {
        @JavascriptInterface
        public void getRequestUrl(String memberUrl, String guestUrl) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl ++");

            if (memberUrl != null && memberUrl.length() > 0) {
                memberUrl = URLDecoder.decode(memberUrl);
                if (!memberUrl.startsWith("http://") && !memberUrl.startsWith("https://")) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl.startsWith(http:// or http://) == false");
                    memberUrl = AppConfig.baseUrl + memberUrl;
                }
            }

            if (guestUrl != null && guestUrl.length() > 0) {
                guestUrl = URLDecoder.decode(guestUrl);
                if (!guestUrl.startsWith("http://") && !guestUrl.startsWith("https://")) {
                    guestUrl = AppConfig.baseUrl + guestUrl;
                }
            }

            AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + memberUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "guestUrl : " + guestUrl);

            AppState appState = AppState.getInstance();
            appState.setCurrentGuestLoginURL(guestUrl);
            appState.setCurrentMemberLoginURL(memberUrl);
            AppUtils.log(AppUtils.LogLevel.ERROR, "getRequestUrl --");
        }

        @JavascriptInterface
        public void powerappLogin(String powerApp_memberid, String powerApp_membername) {
            AppState appState = AppState.getInstance();
            appState.setInitialized(true);

            PrefStore prefStore = new PrefStore(MainActivity.this);
            String savedMemberId = prefStore.getString("PREF_USER_ID", "");
            String savedMemberName = prefStore.getString("PREF_USER_NAME", "");

            // 암호화된 회원 정보 (아이디 , 회원이름) 복호화
            try {
                powerApp_memberid = CryptoUtil.decrypt(powerApp_memberid,"DECRYPTION_KEY_PLACEHOLDER");
                powerApp_membername = CryptoUtil.decrypt(powerApp_membername,"DECRYPTION_KEY_PLACEHOLDER");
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


            if (powerApp_memberid != null && !powerApp_memberid.equals(savedMemberId)) {
                prefStore.putString("PREF_USER_ID", powerApp_memberid);
            }

            if (powerApp_membername != null && !powerApp_membername.equals(savedMemberName)) {
                prefStore.putString("PREF_USER_NAME", powerApp_membername);
            }

            // 로그인 시 회원정보 출력
            runOnUiThread(new Runnable() {
                public void run() {
                    if(AppConfig.values.get(AppConfig.flagC).equals("Y")) {
                        MainActivity.getTitleView(MainActivity.this).setText("" + prefStore.getString("PREF_USER_NAME", ""));
                        MainActivity.getSubtitleView(MainActivity.this).setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");
                    }
                }
            });

            prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
            // 알람서비스 설정상태값 변수
            String token_alim = prefStore.getString("PREF_ALIM_VALUE", "N");
            // 마이이모저모 알림 값
            String token_alim2 = prefStore.getString("PREF_ALIM_INFO_VALUE", "N");

            if (AppState.getInstance().isInitialized()) {
                View view = findViewById(R.id.drawer_layout);
                boolean dailySyncCheck = false;
                AsyncTask asyncAlimSett = new AlarmSettingSyncTask(MainActivity.this, dailySyncCheck, view);
                try {
                    asyncAlimSett.execute(new String[]{token_alim, token_alim2}).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }

            AsyncTask asyncAlim = new AlarmSyncTask(MainActivity.this, token_alim);
            asyncAlim.execute(new Void[0]);
        }

        @JavascriptInterface
        public void powerappLogout() {
            MainActivity.getHandler(MainActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout ++");
                    AppState appState = AppState.getInstance();

                    if (appState.isInitialized()) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "is Login");
                        // Shared Preferences에서 아이디와 이름 초기화
                        PrefStore prefStore = new PrefStore(MainActivity.this);
                        prefStore.putString("PREF_USER_ID", "");
                        prefStore.putString("PREF_USER_NAME", "");

                        if (prefStore.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
                            prefStore.putString("PREF_AUTOLOGIN_VALUE", "");
                        }
                        MainActivity.callFlushCookies(MainActivity.this);
                    }
                    AppState.getInstance().setInitialized(false);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout --");
                }
            });
        }

        @JavascriptInterface
        public void powerappLogout(String _mLogoutYN, String _mReturnUrl) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 check :" + _mLogoutYN);
            AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 returnUrl :" + _mReturnUrl);

            if (!_mReturnUrl.startsWith("http://") && !_mReturnUrl.startsWith("https://")) {
                _mReturnUrl = AppConfig.baseUrl + _mReturnUrl;
            }

            final String check = _mLogoutYN;
            final String targetUrl = _mReturnUrl;

            MainActivity.getHandler(MainActivity.this).post(new Runnable() {
                @JavascriptInterface
                public void powerappAgree(String agree) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappAgree ++" + agree);
                }

                @Override
                public void run() {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 ++");

                    if (check.equals("Y")) {
                        AppState appState = AppState.getInstance();
                        if (appState.isInitialized()) {
                            // Shared Preferences에서 아이디와 이름 초기화
                            PrefStore prefStore = new PrefStore(MainActivity.this);
                            prefStore.putString("PREF_USER_ID", "");
                            prefStore.putString("PREF_USER_NAME", "");

                            if (prefStore.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
                                prefStore.putString("PREF_AUTOLOGIN_VALUE", "");
                            }
                            MainActivity.callFlushCookies(MainActivity.this);
                        }
                        AppState.getInstance().setInitialized(false);

                        Handler delayHandler = new Handler();
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(targetUrl);
                            }

                        }, 1000);
                    }

                    AppUtils.log(AppUtils.LogLevel.ERROR, "powerappLogout2 --");
                }
            });
        }

        @JavascriptInterface
        public void outbrowser(String url) {
            if (null == url || "".equals(url)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        /**
         * 저장된 등록 키와 기기 키를 웹 페이지의 return_powerapp_add_data 로 전달한다.
         */
        @JavascriptInterface
        public void powerappPushRkey() {

            String deviceKey = AppUtils.getDeviceKey(MainActivity.this);
            String mKey;
            try {
                mKey = AppUtils.getRKey(MainActivity.this);
            } catch (ParseException e) {
                e.printStackTrace();
                mKey = null;
            }

            if (mKey == null && deviceKey != null && deviceKey.equals("")) {
                return; // 값이 없으므로 JS 로 넘길 필요가 없다.
            }

            final String script = "javascript:return_powerapp_add_data('" + (mKey == null ? "" : mKey) + "' , '" + deviceKey + "');";

            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.evaluateJavascript(webView, script, MainActivity.getValueCallback(MainActivity.this));
                    }
                });
            }
        }

        @JavascriptInterface
        public void powerapp_check_usim() {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (!AppUtils.isUsimAvailable(MainActivity.this)) {
                        AppUtils.evaluateJavascript(webView, "javascript:return_powerapp_check_usim('N');", MainActivity.getValueCallback(MainActivity.this));
                    } else {
                        AppUtils.evaluateJavascript(webView, "javascript:return_powerapp_check_usim('Y');", MainActivity.getValueCallback(MainActivity.this));
                    }

                }
            });

        }

        @JavascriptInterface
        public void processContent(final String price, final String variable, final String addr) {
            runOnUiThread(new Runnable() {
                public void run() {
                    String mKey;
                    try {
                        mKey = AppUtils.getRKey(MainActivity.this);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        mKey = "";
                    }
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get price :" + price);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get value :" + MainActivity.getPendingValue(MainActivity.this));
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get mKey :" + mKey);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get var :" + variable);
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get addr :" + addr);

                    if (!mKey.isEmpty()) {
                        PrefStore prefStore = new PrefStore(MainActivity.this);
                        String saveTime = prefStore.getString("PREF__ONETIME__RKEY_INPUT_TIME", ""); // 키 저장된 날짜 가져오기
                    }

                }
            });
        }

        @JavascriptInterface
        public void getRequestUrl(String memberUrl) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "memberUrl : " + memberUrl);
        }

        @JavascriptInterface
        public void basket_call(String msg) {
            if (msg == null || msg.isEmpty()) {
                return;
            }


            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat dayTime = new SimpleDateFormat("yyyy-MM-dd");
            String lastTime = dayTime.format(date).toString();

            PrefStore prefStore = new PrefStore(MainActivity.this);
            String savedDate = prefStore.getString("PREF_MANTOMANPUSH_DATE", null);

            if (savedDate == null || Integer.parseInt(savedDate.replace("-", "")) < Integer.parseInt(lastTime.replace("-", ""))) {
                byte[] jsonStrByte = Base64.decode(Base64.decode(Base64.decode(msg, Base64.DEFAULT), Base64.DEFAULT), Base64.DEFAULT);

                try {
                    String jsonStr = new String(jsonStrByte, "EUC-KR");
                    jsonStr = URLDecoder.decode(jsonStr, "EUC-KR");

                    ParsedPayload parsedPayload = PayloadParser.parse(jsonStr);

                    if (parsedPayload != null) {
                        PayloadNode parserNode = parsedPayload.getRoot();

                        if (parserNode != null) {
                            PayloadNode childNode = parserNode.child("step");
                            if(childNode != null) {
                                String value = parserNode.value("step");
                                if(value != null && value.equals("B")) {
                                    new BasketInfoTask(MainActivity.this, AppUtils.getUuid(MainActivity.this), AppConfig.domainId, msg, "N").execute(new Void[0]);
                                    prefStore.putString("PREF_MANTOMANPUSH_DATE", lastTime);
                                }
                            } else {
                                String catCheck;

                                String cXname = parserNode.value("cXname"); // 대분류
                                String cMname = parserNode.value("cMname"); // 중분류
                                String cSname = parserNode.value("cSname"); // 소분류

                                if(cXname != null && !cXname.isEmpty()) {
                                    if(cMname != null && !cMname.isEmpty()) {
                                        if(cSname == null || cSname.isEmpty()) {
                                            catCheck = cMname;
                                        } else {
                                            catCheck = cSname;
                                        }
                                    } else {
                                        catCheck = cXname;
                                    }
                                } else {
                                    catCheck = null;
                                }

                                if(catCheck != null) {
                                    String savedCategory = prefStore.getString("PREF_MANTOMANPUSH_CNAME", null);
                                    if(savedCategory != null && catCheck.equals(savedCategory)) {
                                        new BasketInfoTask(MainActivity.this, AppUtils.getUuid(MainActivity.this), AppConfig.domainId, msg, "N").execute(new Void[0]);
                                        prefStore.putString("PREF_MANTOMANPUSH_DATE", lastTime);
                                    }
                                    prefStore.putString("PREF_MANTOMANPUSH_CNAME", catCheck);
                                }
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void powerappLogin(String mid, String mnm, String push_agree, String is_join) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ powerappLogin() push_agree = " + push_agree + ", is_join = " + is_join);
            AppState appState = AppState.getInstance();
            appState.setInitialized(true);

            PrefStore prefStore = new PrefStore(MainActivity.this);
            String savedMemberId = prefStore.getString("PREF_USER_ID", "");
            String savedMemberName = prefStore.getString("PREF_USER_NAME", "");

            try {
                mid = CryptoUtil.decrypt(mid,"DECRYPTION_KEY_PLACEHOLDER");
                mnm = CryptoUtil.decrypt(mnm,"DECRYPTION_KEY_PLACEHOLDER");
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

            if (mid != null && !mid.equals(savedMemberId)) {
                prefStore.putString("PREF_USER_ID", mid);
            }

            if (mnm != null && !mnm.equals(savedMemberName)) {
                prefStore.putString("PREF_USER_NAME", mnm);
            }

            prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");

            if (AppState.getInstance().isInitialized()) {
                if(push_agree != null) {
                    String msg;

                    if (push_agree.equals("Y")) {
                        msg = AppUtils.getStringRes(MainActivity.getAppContext(), R.string.setpush);
                        prefStore.putString("PREF_ALIM_VALUE", "Y");
                        prefStore.putString("PREF_ALIM_INFO_VALUE", "Y");
                    } else {
                        msg = AppUtils.getStringRes(MainActivity.getAppContext(), R.string.delpush);
                        prefStore.putString("PREF_ALIM_VALUE", "N");
                        prefStore.putString("PREF_ALIM_INFO_VALUE", "N");
                    }

                    String todayDate = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
                    msg = String.format(msg, AppConfig.values.get(AppConfig.logoIcon), todayDate);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Snackbar.make(findViewById(R.id.drawer_layout), msg, Snackbar.LENGTH_LONG).show();
                    } else {
                        AppUtils.showToast(MainActivity.this, msg);
                    }
                }

                String pushToken = prefStore.getString("PREF_ALIM_VALUE", "N");
                prefStore.getString("PREF_ALIM_INFO_VALUE", "N");
                AsyncTask asyncAlim = new AlarmSyncTask(MainActivity.this, pushToken);
                asyncAlim.execute(new Void[0]);
            }
        }

        @JavascriptInterface
        public void barotalkUpload(String login, String search, String mypage, String cart, String order, String category) {
            MainActivity.setLaunchState(MainActivity.this, UploadStep.INIT);

            try {
                MainActivity.setLoginUrl(MainActivity.this, URLDecoder.decode(login, "EUC-KR"));
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            MainActivity.setSearchUrl(MainActivity.this, search);
            MainActivity.setMypageUrl(MainActivity.this, mypage);
            MainActivity.setCartUrl(MainActivity.this, cart);
            MainActivity.setOrderUrl(MainActivity.this, order);
            MainActivity.setCategoryUrl(MainActivity.this, category);

            MainActivity.callOpenImagePicker(MainActivity.this);
        }


        @JavascriptInterface
        public void checkPowerappLoginState(String _Login, String Loginkey) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState Login :" + _Login);
            AppUtils.log(AppUtils.LogLevel.ERROR, "checkPowerappLoginState LoginKey :" + Loginkey);

            final String loginYN = _Login;
            final String key = Loginkey;

            PrefStore loginPrefStore = new PrefStore(MainActivity.this);

            if (loginYN.equals("N")) {
                AppUtils.log(AppUtils.LogLevel.ERROR, loginYN);
                AppState.getInstance().setInitialized(false);
                loginPrefStore.putString("PREF_AUTOLOGIN_VALUE", "N");
            } else {
                AppState.getInstance().setInitialized(true);
                loginPrefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
            }

            if (MainActivity.isDrawerBusy(MainActivity.this)) {
                MainActivity.setBarcodeVisible(MainActivity.this, false);

                if (!loginYN.equals("N")) {
                    Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(MainActivity.this, AppUtils.getStringRes(MainActivity.getAppContext(), R.string.fail_load_agreement), Toast.LENGTH_SHORT).show();
                            String currentUrl = "";
                            try {
                                currentUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                            } catch(UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            webView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + currentUrl);
                        }
                    });
                }
                MainActivity.getAppState(MainActivity.this).setBookmarkDialog(AppState.PageType.NONE);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        SessionEventHandler sessionEventHandler = new SessionEventHandler();
                        sessionEventHandler.sendEmptyMessage(1);

                        MainActivity.callOpenImagePicker(MainActivity.this);

                        MainActivity.callUpdateAlarmIcons(MainActivity.this, key);
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWindow() {
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.evaluateJavascript(MainActivity.getSideMenu(MainActivity.this), "javascript:window.close();", MainActivity.getValueCallback(MainActivity.this));
                }
            });
        }

        @JavascriptInterface
        public void simpleReg() {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++simpleReg++");
        }

        @JavascriptInterface
        public void showHTML(String html) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "++showHTML++");
        }
    }


    private class VersionCheckTask extends AsyncTask<String, Void, String> {
        private String mPackageUrl;
        private String mPlayStoreUrl = "https://play.google.com/store/apps/details?id=";
        private String mAppVersion;
        private String mStoreVersion;

        @Override
        protected String doInBackground(String... params) {

            // 스토어 페이지의 버전 정보와 설치된 앱 버전 비교
            try {

                mPackageUrl = mPlayStoreUrl + getPackageName();

                //최신 버전정보 ver
                Elements version = Jsoup.connect(mPackageUrl).get().select(".htlgb");
                mAppVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
                String ver = version.get(6).text();
                mStoreVersion = ver;

                if(mStoreVersion != null){

                    AppConfig.flagG = mStoreVersion;

                    mStoreVersion = mStoreVersion.replace(".","");
                    mAppVersion = mAppVersion.replace(".","");
                    AppUtils.log(AppUtils.LogLevel.ERROR,"storeVersion :"+mStoreVersion);
                    AppUtils.log(AppUtils.LogLevel.ERROR,"mAppVersion :"+mAppVersion);
                    if(Integer.parseInt(mAppVersion) < Integer.parseInt(mStoreVersion)) {
                        AppConfig.updateAvailable = true;
                    }
                }
                return version.get(6).text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


	private String version_name;
	private ValueCallback valueCallback;


    /**
     * UrlOverrideClient Url 연동 관리자
     */
	private class UrlOverrideClient extends WebViewClient {

		private Intent parseBrowsableIntent(String url) throws URISyntaxException {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			return intent;
		}
    	
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
        	if(isWebErrorShown(MainActivity.this)) {
        		return false;
        	}
  
        	
        	if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
				setCurrentUrl(MainActivity.this, url);
				callShowNetworkError(MainActivity.this, view);
				return false;
			}
			setNeedsReload(MainActivity.this, false);
			AppUtils.log(AppUtils.LogLevel.DEBUG,"shouldOverrideUrlLoading : "+url);

			if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) {

				view.stopLoading();
				
				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;

			}else if(url.startsWith("naversearchapp://addshortcut") ){
				Intent marketIntent2 = null;
				
				try {
					marketIntent2 = parseBrowsableIntent(url);
					startActivity(marketIntent2);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;
				
			}
			else if (url.startsWith("intent:bandapp")) {

				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {					
					e.printStackTrace();
					return true;
				}
				return true;

			}else if (url.contains("about:blank")) {		
					return false;
			}else if (url.contains("app.html")){
	        	Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.app_reregist), Toast.LENGTH_LONG).show();
	        	return true;
			}
			else if (url.contains("facebook.com/dialog/oauth")) {

                CustomTabsServiceConnection faceconn = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {

                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        CustomTabColorSchemeParams defaultParam = new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(Color.BLACK)
                                .setNavigationBarColor(Color.BLACK)
                                .build();
                        builder.setDefaultColorSchemeParams(defaultParam);
                        builder.setShareState(CustomTabsIntent.SHARE_STATE_ON);

                        CustomTabsIntent customTabsIntent = builder.build();
                        String packageName = findCustomTabsPackage(MainActivity.this, url);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "packageName :" + packageName);
                        if (packageName == null) {
                            view.loadUrl(url);
                        } else {

                            customTabsIntent.intent.setPackage(packageName);

                            Bundle bd = new Bundle();
                            bd.putString("app", "powerapp");

                            customTabsIntent.intent.putExtra("com.android.browser.headers", bd);
                            client.warmup(0L);
                            customTabsIntent.launchUrl(MainActivity.this,  Uri.parse(url));
                        }

                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
                // Without a Custom Tabs browser there is no service to bind: the page opens in the web view
                if (findCustomTabsPackage(MainActivity.this, url) == null) {
                    view.loadUrl(url);
                } else {
                    CustomTabsClient.bindCustomTabsService(getAppContext(), findCustomTabsPackage(MainActivity.this, url), faceconn);
                }

                return true;

            } else if (url.contains("powerapp://powerappReg")) {

					if(AppConfig.configValues.get(AppConfig.primaryValue).equals("false")){

						dialogClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                switch (v.getId()) {
                                    case R.id.btnRight:
                                        AppUtils.dismissDialog();
                                        dialogShowing = false;
                                        break;
                                }
                            }
                        };

						dialogMessage = getString(R.string.regist_request);
						dialog2 = AppUtils.createDialog(
								getAppContext(), // 현재 화면의 제어권자
								dialogMessage, // 다이얼로그 메시지
								dialogClickListener, // 버튼 클릭시 반응
								true // 버튼이 한개인지 두개인지 여부
						);

						dialogShowing = true;
						dialog2.show();
					}else {

						if (AppConfig.configValues.get(AppConfig.callbackText).equals("YES")) {
							AppState.getInstance().setActivity(MainActivity.this);
							String loadUrl = AppConfig.baseUrl+ "m/powerapp_join.html";
							Intent intent = new Intent(MainActivity.this, CommonWebView.class);
							intent.putExtra("isAd", false);
							intent.putExtra("mUrl", loadUrl);
							intent.putExtra("isJoin", true);
							intent.putExtra("mTitle", getString(R.string.join_contract_agree));
							startActivity(intent);
							webView.goBack();
						}else{
							webView.loadUrl(AppConfig.baseUrl+ "m/join_contract.html");

						}
                }

                    return true;
            

			} else if (url.contains("powerapp://login")) {
				
				PrefStore prefStore = new PrefStore(MainActivity.this);

				String u_id;
				String u_name;
				String u_user_id = null;
				String u_user_name = null;

				Uri loginValue;
				loginValue = Uri.parse(url);
				
				final String secure = loginValue.getQueryParameter("msecure_key");
				setSecureKey(MainActivity.this, secure);
				
				final String main = loginValue.getQueryParameter("mkey");
				setMKey(MainActivity.this, main);
			
				String sns_login_type = loginValue.getQueryParameter("sns_login_type");
				
				final String returnUrl = loginValue.getQueryParameter("returnurl");

				final String user_name = loginValue.getQueryParameter("user_name");


				u_id = loginValue.getQueryParameter("u_id");
				u_name = loginValue.getQueryParameter("u_name");
				
				
				String s_u_id = null; 
				String s_u_name = null;
				try {
					s_u_id = CryptoUtil.decrypt(u_id,"YOUR_USER_SECRET_KEY");
					s_u_name = CryptoUtil.decrypt(u_name,"YOUR_USER_SECRET_KEY");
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

				AppState.getInstance().setInitialized(true);
			
				final String[] urlSplit = url.split("&");

				if(urlSplit == null || urlSplit.length == 0){

					return false;
				} 
			
				// the last "user_id" entry wins
				for(int i=0;i<urlSplit.length;i++){
					
					if(urlSplit[i].contains("user_id")){
						
						u_user_id=urlSplit[i].replace("user_id=", "");
					}
				}
				
				if(u_user_id == null)
				{
					return false;
				}


				if ((user_name == null) || ( user_name.length() == 0 ))
					u_user_name = "";
				else
				    u_user_name = user_name;

				String decode_user_name = "";
				String decode_user_id = null;
				
				
				try {
					decode_user_name = URLDecoder.decode( u_user_name, "EUC-KR" );
					decode_user_id = URLDecoder.decode(u_user_id, "EUC-KR");
				} catch ( UnsupportedEncodingException e ) {
					e.printStackTrace();
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decode_user_name);

				if (decode_user_id != null) {
					prefStore.putString("PREF_USER_ID", decode_user_id);
					prefStore.putString("PREF_USER_NAME", decode_user_name);

					if (AppConfig.configValues.get(AppConfig.flagC).equals("Y")) {
						getTitleView(MainActivity.this).setText(""+prefStore.getString("PREF_USER_NAME",""));
						getSubtitleView(MainActivity.this).setText("("+prefStore.getString("PREF_USER_ID","")+")");
					}

					if(s_u_id != null && !decode_user_id.equals(s_u_id)) {
						prefStore.putString("PREF_USER_ID", s_u_id);
					}
					
					if (s_u_name != null && !decode_user_name.equals(s_u_name)){
						prefStore.putString("PREF_USER_NAME", s_u_name);
					}

                    prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
				}else{
					return false;
				}


				String alimValue = prefStore.getString("PREF_ALIM_VALUE","N");
				String alimInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE","N");

				if (AppState.getInstance().isInitialized()){ 
							View alimView = findViewById(R.id.view_alarm_setting_anchor);
							new AlarmSettingSyncTask(MainActivity.this, false, alimView).execute(alimValue, alimInfoValue);
					
				}

				new AlarmSyncTask(MainActivity.this, alimValue).execute();


				if (sns_login_type == null || sns_login_type.length() == 0 ) {

					webView.clearCache(true);
					callFlushCookies(MainActivity.this);
				}


				String mValue1 = "";

				String url1;
				if (sns_login_type != null && sns_login_type.length() != 0) {
					mValue1 = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + getSecureKey(MainActivity.this) + "&mkey=" + getMKey(MainActivity.this) + "&auto_login=Y";
					url1 = mValue1 +"&returnurl="+returnUrl+ "&sns_login_type="+sns_login_type;
				}else{
					mValue1 = AppConfig.baseUrl + "m/member.html?type=login&msecure_key=" + getSecureKey(MainActivity.this) + "&mkey=" + getMKey(MainActivity.this) + "&auto_login=Y";
					url1 = mValue1+"&returnurl="+returnUrl;

					
				}
				final String url1r = url1;
				Map<String, String> mapNoCache = null;
				mapNoCache = new HashMap<String, String>();
				mapNoCache.put("PowerApp", "PowerApp");
				
				final Map<String, String> extraHeaders = mapNoCache;
				
				new Handler().postDelayed(new Runnable() {

					public void run() {
					
					webView.loadUrl(url1r,extraHeaders);
					}
				},500);

				
				CookieManager.getInstance().flush();
				
				return true;
			}
		else if (url.contains("powerapp://modify")) {

                PrefStore prefStore = new PrefStore(MainActivity.this);

				String s_u_id = null; 
				String s_u_name = null;
				String u_id;
				String u_name;

				Uri modifyValue;
				modifyValue = Uri.parse(url);
				

				final String returnUrl = modifyValue.getQueryParameter("returnurl");
				

				final String user_name = modifyValue.getQueryParameter("user_name");

                u_id = modifyValue.getQueryParameter("u_id");
                u_name = modifyValue.getQueryParameter("u_name");

				try {
					s_u_id = CryptoUtil.decrypt(u_id,"YOUR_USER_SECRET_KEY");
					s_u_name = CryptoUtil.decrypt(u_name,"YOUR_USER_SECRET_KEY");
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

				String decode_user_name = "";

				if ((user_name == null) || ( user_name.length() == 0 ))
					decode_user_name = "";
				else
				    decode_user_name = user_name;		                


				try {
					decode_user_name = URLDecoder.decode( decode_user_name, "EUC-KR" );
				} catch ( UnsupportedEncodingException e ) {
				    e.printStackTrace();
				    decode_user_name = "";
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : " + decode_user_name);
				prefStore.putString("PREF_USER_NAME", decode_user_name);

				String p_id = prefStore.getString("PREF_USER_ID","");
				
				if (p_id != null && p_id.length() != 0 && s_u_id != null && !p_id.equals(s_u_id)){
					prefStore.putString("PREF_USER_ID", s_u_id);
				}

				if(s_u_name != null && !decode_user_name.equals(s_u_name)){
					prefStore.putString("PREF_USER_NAME", s_u_name);
				}

				String alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
				String alimInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE","N");

				if (AppState.getInstance().isInitialized()){ 
					View alimView = findViewById(R.id.view_alarm_setting_anchor);
					new AlarmSettingSyncTask(MainActivity.this, false, alimView).execute(alimValue, alimInfoValue);
				}

				new AlarmSyncTask(MainActivity.this, alimValue).execute();
				webView.loadUrl(AppConfig.baseUrl + returnUrl);
				return true;

			} else if (url.contains("m/product_detail.html")) {

				Intent popup = new Intent(MainActivity.this, PopupWebview.class);
				popup.putExtra("mTitle", AppUtils.getString(MainActivity.getAppContext(), R.string.product_detail));
				popup.putExtra("mUrl", url);
				startActivity(popup);
				return true;
			}

			else if (url.startsWith("powerapp://powerappUpload")){

				Uri parsedUri = Uri.parse(url);
				setParams(MainActivity.this,new ParamList(MainActivity.this));

				for(int i = 0; i < getPopupView(MainActivity.this).size();i++){
					String value = parsedUri.getQueryParameter(getPopupView(MainActivity.this).getKey(i));
					getPopupView(MainActivity.this).put(getPopupView(MainActivity.this).getKey(i), value);
				}
				setUploadParams(MainActivity.this);
				callOpenImagePicker(MainActivity.this);
				return true;

			}

			else if (url.startsWith("powerappad://powerappAD")){
				String newUrl = Uri.parse(url).getQueryParameter("load_url");
				
				Intent anIntent = new Intent( "android.intent.action.VIEW" );
				anIntent.setData( Uri.parse( newUrl ) );
				startActivity( anIntent );

				return true;
			}

			else if (url.startsWith("lguthepay")) {

				Intent intent = null;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;

			}



			if (url.contains("ispmobile")) {

				Intent intent = null;
				
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
						
				} catch (ActivityNotFoundException e) {

					intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}
				return true;
			}

			if ((url.startsWith("intent://") && url.contains("lottecard"))) {

				Intent intent = null;

				try {
					// url 실행 Intent 선언
					intent = parseBrowsableIntent(url);
					// url 실행 Intent 실행
					startActivity(intent);
					
				} catch (ActivityNotFoundException e) {

					// packageName 선언
					String packageName = url.substring( url.lastIndexOf("package=") + 8, url.indexOf(";end") );
					// 구글 마켓의 packageName과 연결되는 Google Play Market Intent 선언
					final Intent marketIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + packageName ) );
					// Google Play Market Intent 실행
					startActivity(marketIntent);
					
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}
				return true;
			}
			//삼성카드
			if(url.contains("mpocket.online.ansimclick")){
		    	
		    	Intent intent = null;
		    	
		    	try {
		    	intent = parseBrowsableIntent(url);
		    	startActivity(intent);
		    	} catch(ActivityNotFoundException e) {
					 intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					 startActivity(intent);
		    	} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}				
	            return true;
			}

			//ansim, vguard
			if(url.startsWith("vguardcheck://")||url.startsWith("vguardstart://")||url.startsWith("vguardend://")||url.startsWith("ahnlabv3mobileplus")||url.startsWith("intent://mvaccine")){

		    	Intent intent = null;
		    	try {
		    	intent = parseBrowsableIntent(url);
		    	startActivity(intent);
		    	} catch(ActivityNotFoundException e) {
		    		if(url.startsWith("intent://mvaccine")){
			    		intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
						startActivity(intent);
			    	}
		    		else e.printStackTrace();
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
				}
	            return true;
			}

			if(url.contains("shinhan-sr-ansimclick")||url.contains("com.shcard.smartpay")){

				try {
					callFlushCookies(MainActivity.this);

					Intent intent = null;
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch(ActivityNotFoundException e) {

					Intent intent = null;

					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}
			//현대카드
			if(url.contains("hdcardappcardansimclick://")){
				try {

					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch(ActivityNotFoundException e) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}

			if(url.startsWith("wallet")){
				try {

					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch(ActivityNotFoundException e) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					startActivity(intent);

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}

			if (url.startsWith("intent://")) {
				try {
					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {

					if (url.contains("com.hanaskcard.paycla")) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
						startActivity(marketIntent);

					} else if (url.contains("com.skp.android.paypin")) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(marketIntent);

					} else if (url.indexOf("intent://citispayapp") > -1) {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
						startActivity(marketIntent);


					}else {
						try {

							Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							
							if(parsedIntent.getPackage().equals("com.kakao.talk") || parsedIntent.getPackage().equals("com.kakao.story") || parsedIntent.getPackage().equals("jp.naver.line.android") || parsedIntent.getPackage().equals("com.nhn.android.band")) {
								
								webView.stopLoading();
								Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
									return true;
								}
								marketIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
								startActivity(marketIntent);
							} catch(Exception err) {
								 err.printStackTrace();
								 
								 webView.stopLoading();
									Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
									return true;
							}
					}

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}

			else if (url.startsWith("market://details?id=")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException anfe) {

				}
				return true;
			}
			//youtube
			else if (url.contains("youtube.com")){
				
				String packName = "com.google.android.youtube";
				Uri uri = Uri.parse(url);

				webView.stopLoading();

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(uri);
				intent.setPackage(packName);
				startActivity(intent);
				return true;

			}
			// 실제 웹브라우저
			if (url.startsWith("http://") || url.startsWith("https://")) {
				return super.shouldOverrideUrlLoading(view, url);

			}
			else if(url.startsWith("intent:kakaolink://send")){

				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;

			}
			else if(url.startsWith("intent:storylink://posting")){
				Intent marketIntent = null;

				try {
					marketIntent = parseBrowsableIntent(url);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					
					Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					return true;
				} catch (URISyntaxException e) {
					
					e.printStackTrace();
					return true;
				}
				return true;

			}else{

				try{
					Intent intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
				if (url.indexOf("paypin://")>-1) {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
					startActivity(marketIntent);
				}else{
					try {
						Intent parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + parsedIntent.getPackage()));
						startActivity(marketIntent);
					} catch (URISyntaxException e1) {
						e1.printStackTrace();
					}
				}

					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			}
        }
       


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			final String url = request.getUrl().toString();

			if (isWebErrorShown(MainActivity.this)) {
				return false;
			}

			if(!AppUtils.isNetworkConnected(MainActivity.this)){
				setCurrentUrl(MainActivity.this, url);
				callShowNetworkError(MainActivity.this, view);
				return false;
			}

			setNeedsReload(MainActivity.this, false);

			AppUtils.log(AppUtils.LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

			if (url.startsWith("intent://addshortcut") && url.contains("naversearchapp")) { //시작 하는 주소가 "intent://addshortcut"이고 내용 중에 "naversearchapp"가 있을 때 (네이버랑 연동)
				try {
					Intent intent = parseBrowsableIntent(url); //인텐트를 쪼개서 분석한다.
					startActivity(intent); //전환을 한다.
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext() , R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
				} catch (URISyntaxException e) { // 주소가 이탈 됬을경우 이곳으로 넘어온다.
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("naversearchapp://addshortcut")) { //naver nsa 링크
				try {
					Intent intent = parseBrowsableIntent(url); //인텐트를 쪼개서 분석한다.
					startActivity(intent); //전환을 한다.
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) { // 주소가 이탈 됬을경우 이곳으로 넘어온다.
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent:bandapp")) {
				try {
					Intent intent = parseBrowsableIntent(url); //인텐트를 쪼개서 분석한다.
					startActivity(intent); //전환을 한다.
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
				} catch (URISyntaxException e) { // 주소가 이탈 됬을경우 이곳으로 넘어온다.
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("about:blank")) {
				return false;
			}
            if (url.contains("app.html")) {
                Toast.makeText(
						MainActivity.this,
						AppUtils.getLocalizedString(getAppContext(), R.string.app_reregist),
						Toast.LENGTH_LONG).show();
                return true;
            }
			if (url.contains("facebook.com/dialog/oauth")) {
				// Custom Tabs 서비스에 연결되면 해당 브라우저로 로그인 페이지를 연다.
				final CustomTabsServiceConnection tabsConnection = new CustomTabsServiceConnection() {
					@Override
					public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
						CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
						builder.setDefaultColorSchemeParams(
								new CustomTabColorSchemeParams.Builder().setToolbarColor(-16777216).setNavigationBarColor(-16777216).build());
						builder.setShareState(CustomTabsIntent.SHARE_STATE_ON);
						CustomTabsIntent customTabsIntent = builder.build();
						String packageName = findCustomTabsPackage(MainActivity.this, url);
						AppUtils.log(AppUtils.LogLevel.ERROR, "packageName :" + packageName);
						if (packageName == null) {
							view.loadUrl(url);
						} else {
							customTabsIntent.intent.setPackage(packageName);
							Bundle headers = new Bundle();
							headers.putString("app", "powerapp");
							customTabsIntent.intent.putExtra("com.android.browser.headers", headers);
							client.warmup(0L);
							customTabsIntent.launchUrl(MainActivity.this, Uri.parse(url));
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				};

				// Without a Custom Tabs browser there is no service to bind: the page opens in the web view
				if (findCustomTabsPackage(MainActivity.this, url) == null) {
					view.loadUrl(url);
				} else {
					CustomTabsClient.bindCustomTabsService(getAppContext(),
							findCustomTabsPackage(MainActivity.this, url), tabsConnection);
				}

				return true;

			} else if (url.contains("powerapp://powerappReg")) {
				if (AppConfig.values.get(AppConfig.primaryValue).equals("false")) {

					dialogClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btnRight: //예, 확인
								AppUtils.dismissDialog();
								dialogShowing = false;
								break;
							}
						}
					};

					dialogMessage = MainActivity.this.getString(R.string.regist_request);

					dialog2 = AppUtils.showDialog(getAppContext(), dialogMessage, dialogClickListener, true);

					dialogShowing = true;
					dialog2.show();

				} else {
					if (AppConfig.values.get(AppConfig.callbackText).equals("YES")) {

						AppState.getInstance().setActivity(MainActivity.this);

						String joinUrl = AppConfig.baseUrl + "m/powerapp_join.html";
						Intent newPowerappReg;
						newPowerappReg = new Intent(MainActivity.this,
								CommonWebView.class);
						newPowerappReg.putExtra("isAd", false);
						newPowerappReg.putExtra("mUrl", joinUrl);
						newPowerappReg.putExtra("isJoin", true);

						newPowerappReg.putExtra(
								"mTitle",
								MainActivity.this.getString(R.string.join_contract_agree));
						MainActivity.this.startActivity(newPowerappReg);
						webView.goBack();
					} else {
						webView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
					}
				}
				return true;
			} else if (url.contains("powerapp://login")) {
                final PrefStore store = new PrefStore(MainActivity.this);

                Uri params = Uri.parse(url);

                setSecureKey(MainActivity.this, params.getQueryParameter("msecure_key"));
				setMKey(MainActivity.this, params.getQueryParameter("mkey"));

                String sns_login_type = params.getQueryParameter("sns_login_type");

                final String comeFrom = params.getQueryParameter("returnurl");
                String userNameParam = params.getQueryParameter("user_name"); // 사용자 이름

                String decryptMsg_uid = null;
                String decryptMsg_uname = null;
                try {

                    String encryptMsg_uid = params.getQueryParameter("u_id");
                    decryptMsg_uid=CryptoUtil.decrypt(encryptMsg_uid,
                            "YOUR_DECRYPTION_KEY");

                    String encryptMsg_uname = params.getQueryParameter("u_name");
                    decryptMsg_uname=CryptoUtil.decrypt(encryptMsg_uname,
                            "YOUR_DECRYPTION_KEY");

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

                AppState.getInstance().setInitialized(true);

                String userKey = url;

                String[] parameter = userKey.split("&");
                if (parameter != null && parameter.length != 0) {
                    String paramValue = null;
                    for (int i = 0; i < parameter.length; i++) {
                        if (parameter[i].contains("user_id")) {
                            paramValue = parameter[i].replace("user_id=", "");
                        }

					}

                    if (paramValue == null) {
                        return false;
                    }

                    String decodedUserName1 = "";
                    if(userNameParam != null){
                        if(userNameParam.length()!=0){
                            decodedUserName1 = userNameParam;
                        }
                    }

                    String decodedUserName2 = "";
                    String decodedUserId = null;
                    try {
                        decodedUserName2 = URLDecoder.decode(decodedUserName1, "EUC-KR");
                        decodedUserId = URLDecoder.decode(paramValue, "EUC-KR");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : "
                            + decodedUserName2);
                    if (decodedUserId != null) {
                        store.putString("PREF_USER_ID", decodedUserId);
                        store.putString("PREF_USER_NAME", decodedUserName2);

                        // 타이틀에 사용자 이름과 아이디 표시
                        if(AppConfig.values.get(AppConfig.flagC).equals("Y")){
                            getTitleView(MainActivity.this).setText(""+store.getString("PREF_USER_NAME", ""));
                            getSubtitleView(MainActivity.this).setText("("+store.getString("PREF_USER_ID", "")+")");
                        }

                        if ( decryptMsg_uid != null) {
                            // 이곳의 주소의 아이디와 EncryptedId이 틀리다
                            if(!decodedUserId.equals(decryptMsg_uid)) {
                                // EncryptedId를 저장한다.

                                store.putString("PREF_USER_ID", decryptMsg_uid);
                            }
                        }

                        if (decryptMsg_uname != null) {
                            // 이곳의 주소의 이름과 EncryptedName이 틀리다
                            if(!decodedUserName2.equals(decryptMsg_uname)){
                                // EncryptedName를 저장한다.
                                store.putString("PREF_USER_NAME", decryptMsg_uname);
                            }
                        }

                        store.putString("PREF_AUTOLOGIN_VALUE", "Y");

                        String alimValue = store.getString(
                                "PREF_ALIM_VALUE", "N");
                        String alimInfoValue = store.getString(
                                "PREF_ALIM_INFO_VALUE", "N");

                        if (AppState.getInstance().isInitialized()) {

                            View alarmProgress = MainActivity.this.findViewById(R.id.alaram_menu_progress);
                            AlarmSettingSyncTask alarmSettingSyncTask = new AlarmSettingSyncTask(MainActivity.this, false, alarmProgress);
                            alarmSettingSyncTask.execute(new String[] {
                                    alimValue, alimInfoValue });

                        }


                        new AlarmSyncTask(MainActivity.this, alimValue)
                                .execute();

                        // 캐시 지우기
                        if(sns_login_type==null || sns_login_type.length()==0){
                            webView.clearCache(true);
                            callFlushCookies(MainActivity.this);
                        }

                        String mainUrl = AppConfig.baseUrl + "m/member.html?type=login&msecure_key="
                                + getSecureKey(MainActivity.this)
                                + "&mkey="
                                + getMKey(MainActivity.this)
                                + "&auto_login="
                                + "Y" + "&returnurl="+comeFrom;


                        mainUrl = (sns_login_type ==null || sns_login_type.length()==0) ? mainUrl : mainUrl+"&sns_login_type="+sns_login_type;

                        final String finalMainUrl = mainUrl;
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("PowerApp", "PowerApp");


                        // 로그인 완료 후 페이지 리로드
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    public void run() {
                                        webView.loadUrl(finalMainUrl, extraHeaders);
                                    }

                                }, 500);

                        android.webkit.CookieManager.getInstance().flush();
                        return true;

					} else {
						return false;
					}
				} else {
					return false;
				}

			} else if (url.contains("powerapp://modify")) {
				final PrefStore store = new PrefStore(MainActivity.this);

				Uri params = Uri.parse(url);

				final String comeFrom = params.getQueryParameter("returnurl");
				String userNameParam = params.getQueryParameter("user_name"); // 사용자 이름

				String decryptMsg_uid = null;
				String decryptMsg_uname = null;
				try {

					String encryptMsg_uid = params.getQueryParameter("u_id");
					decryptMsg_uid= CryptoUtil.decrypt(encryptMsg_uid,
							"YOUR_DECRYPTION_KEY");

					String encryptMsg_uname = params.getQueryParameter("u_name");
					decryptMsg_uname=CryptoUtil.decrypt(encryptMsg_uname,
							"YOUR_DECRYPTION_KEY");

				}  catch (InvalidKeyException e) {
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

                String decodedUserName1 = "";
                if(userNameParam != null){
                    if(userNameParam.length()!=0){
                        decodedUserName1 = userNameParam;
                    }
                }

                String decodedUserName2 = "";
                try {
                    decodedUserName2 = URLDecoder.decode(decodedUserName1, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AppUtils.log(AppUtils.LogLevel.ERROR, "decodedUserName : "
                        + decodedUserName2);

                store.putString("PREF_USER_NAME", decodedUserName2);

				String temp_userID=store.getString("PREF_USER_ID", "");

				if (temp_userID != null && temp_userID.length() != 0) {
					// EncryptedId가 틀리다면
					if(decryptMsg_uid != null && !temp_userID.equals(decryptMsg_uid)){
						// EncryptedId를 저장한다.
						store.putString("PREF_USER_ID", decryptMsg_uid);
					}
				}

				if (decryptMsg_uname != null) {
					// EncryptedName이 틀리다면
					if(!decodedUserName2.equals(decryptMsg_uname)){
						// EncryptedName를 저장한다.
						store.putString("PREF_USER_NAME", decryptMsg_uname);
					}
				}

				String alimValue = store.getString(
						"PREF_ALIM_VALUE", "N");
				String alimInfoValue = store.getString(
						"PREF_ALIM_INFO_VALUE", "N");


				if (AppState.getInstance().isInitialized()) {

					View alarmProgress = MainActivity.this.findViewById(R.id.alaram_menu_progress);
					AlarmSettingSyncTask alarmSettingSyncTask = new AlarmSettingSyncTask(MainActivity.this, false, alarmProgress);
					alarmSettingSyncTask.execute(new String[] {
							alimValue, alimInfoValue });

				}


				new AlarmSyncTask(MainActivity.this, alimValue)
						.execute();

				webView.loadUrl(AppConfig.baseUrl + comeFrom);

				return true;

			} else if (url.contains("m/product_detail.html")) {

				Intent i = new Intent(MainActivity.this, PopupWebview.class);
				i.putExtra("mTitle", AppUtils.getLocalizedString(getAppContext(), R.string.product_detail));

				i.putExtra("mUrl", url);
				MainActivity.this.startActivity(i);

				return true;

			} else if (url.startsWith("powerapp://powerappUpload")) {

				Uri params = Uri.parse(url);

				setParams(MainActivity.this, new ParamList(MainActivity.this));

				for (int i = 0; i < getPopupView(MainActivity.this).size(); i++) {
					String temp = params.getQueryParameter(getPopupView(MainActivity.this).getKey(i));
					getPopupView(MainActivity.this).put(getPopupView(MainActivity.this).getKey(i), temp);
				}
				setUploadParams(MainActivity.this);

				callOpenImagePicker(MainActivity.this);

				return true;

			} else if (url.startsWith("powerappad://powerappAD")) {

				// 광고 url 로딩
				Uri params = Uri.parse(url);
				String adouturl = params.getQueryParameter("load_url");
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(adouturl));
				startActivity(browserIntent);

				return true;
			} else if (url.startsWith("lguthepay")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("ispmobile")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;

			} else if (url.startsWith("intent://")
					&& url.contains("lottecard")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					String packageName = url.substring(
							url.lastIndexOf("package=") + 8, url.indexOf(";end"));
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + packageName));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("mpocket.online.ansimclick")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("vguardcheck://")
					|| url.startsWith("vguardstart://")
					| url.startsWith("vguardend://")
					| url.startsWith("ahnlabv3mobileplus")
					| url.startsWith("intent://mvaccine")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					if (url.startsWith("intent://mvaccine")) {

						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
						startActivity(intent);
					} else {
						e.printStackTrace();

					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			} else if (url.contains("shinhan-sr-ansimclick")
					|| url.contains("com.shcard.smartpay")) {
				Intent intent;
				try {
					callFlushCookies(MainActivity.this);
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.shcard.smartpay"));
					startActivity(intent);

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.contains("hdcardappcardansimclick://")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.hyundaicard.appcard"));
					startActivity(intent);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			} else if (url.startsWith("wallet")) {
				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
					startActivity(intent);
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith("intent://")) {

				Intent intent;
				try {
					intent = parseBrowsableIntent(url);
					startActivity(intent);

				} catch (ActivityNotFoundException e) {

					if (url.contains("com.hanaskcard.paycla")) {
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.hanaskcard.paycla"));
						startActivity(intent);
					} else if (url.contains("com.skp.android.paypin")) {
						// 결제 페이지 Intent 처리
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(intent);
					} else if (url.indexOf("intent://citispayapp") > -1) {
						// Citi 처리
						intent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.citibank.cardapp"));
						startActivity(intent);
					} else {
						try {
							Intent excepIntent = Intent.parseUri(url,
									Intent.URI_INTENT_SCHEME);
							Intent goMarket = new Intent(Intent.ACTION_VIEW);
							if (excepIntent.getPackage().equals("com.kakao.talk") || excepIntent.getPackage().equals("com.kakao.story")
									|| excepIntent.getPackage().equals("jp.naver.line.android") || excepIntent.getPackage().equals("com.nhn.android.band")) {
								//카카오톡, 카카오스토리, 네이버 라인, 네이버 밴드의 경우 여기서 끝냄.
								webView.stopLoading();
								Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
								return true;
							}
							goMarket.setData(Uri.parse("market://details?id="
									+ excepIntent.getPackage()));
							startActivity(goMarket);

						} catch (Exception ex) {
							ex.printStackTrace();
							//여기서도 문제 발생시 로그를 남기고 토스트를 보여준 뒤 끝냄.
							webView.stopLoading();
							Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show(); //해당 어플이 설치 되지 않았을시 이곳으로 넘어오고 토스트로 안내 문구를 보여준다
							return true;
						}

					}

					e.printStackTrace();


				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				return true;
			} else if (url.startsWith("market://details?id=")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 마켓 앱이 없으면 무시한다.
				}
				return true;
			} else if (url.startsWith("intent:") && url.contains("kakao")) {
				Intent intent = null;
				try {

					intent = parseBrowsableIntent(url);
					startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {

					if (intent == null) {
						return false;
					}

					// 패키지가 있으면 마켓으로 보낸다.
					String packagename = intent.getPackage();
					if (packagename != null) {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + packagename));
						startActivity(myIntent);
						return true;
					}

					try {

						Intent customUrlIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						String customUrlScheme = customUrlIntent.getAction();

						if (customUrlScheme.contains("kakao")) {
							String fallbackUrl = customUrlIntent
									.getStringExtra("browser_fallback_url");
							view.loadUrl(fallbackUrl);

							return true;
						} else {
							return false;
						}

					} catch (Exception ee) {
						ee.printStackTrace();
						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;

			} else if ((!url.startsWith("http://") && !url.startsWith("https://"))) {
				if (url.startsWith("intent:kakaolink://send")) {

					try {
						Intent kakao = parseBrowsableIntent(url);
						startActivity(kakao);
					} catch(android.content.ActivityNotFoundException anfe) {
						Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

					return true;
				}else if (url.startsWith("intent:storylink://posting")) {
					try {
						Intent story = parseBrowsableIntent(url);
						startActivity(story);

					} catch (ActivityNotFoundException e) {
						Toast.makeText(MainActivity.this, AppUtils.getLocalizedString(getAppContext(), R.string.not_supported_cause_default_browser), Toast.LENGTH_LONG).show();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}

					return true;
				}

				try {

					Intent etcIntent = parseBrowsableIntent(url);

					startActivity(etcIntent);

				} catch (ActivityNotFoundException e) {

					if (url.indexOf("paypin://") > -1) {
						// 결제 페이지 Intent 처리
						Intent goMarket = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("market://details?id=com.skp.android.paypin"));
						startActivity(goMarket);
					} else {
						try {
							Intent appIntent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
							Intent marketIntent = new Intent( Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse("market://details?id="+ appIntent.getPackage()));
							startActivity(marketIntent);

						} catch (URISyntaxException ex) {
							ex.printStackTrace();

						}
					}
					e.printStackTrace();

				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

        /**
         * Runs the URL-specific scripts in order; every branch tests the finished URL
         * independently, so one page can trigger several of them.
         */
        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);

            if (url != null && url.contains("m/login.html")) {
                // Posting with a zero delay runs the scroll after the current callback returns
                // instead of inside it, moving the login page back to the top.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.scrollTo(0, 0);
                    }
                }, 0);
            }

            // For three shop ids only, the script appends UTM parameters to every anchor whose
            // href contains "/m/" past index 0, using "&" when the href has ".html" and already
            // holds "?", otherwise "?"; for example ".../m/list.html?p=2" gains
            // "&utm_source=APP...".
            if(AppConfig.shopId.equals("naning9") ||  AppConfig.shopId.equals("naning0") || AppConfig.shopId.equals("neufhotel")){
                String checkarray;
                String JavaScript = "javascript:";
                checkarray = "aTagArr = document.getElementsByTagName(\"a\");";
                checkarray += "for(var i = 0; i < aTagArr.length; i++){";
                checkarray += "var hrefValue =aTagArr[i].href;var n = hrefValue.indexOf(\"/m/\"); var m = hrefValue.indexOf(\".html\");";
                checkarray += "if(n > 0){ if(m > 0){ if(aTagArr[i].href.indexOf(\"?\") > 0){aTagArr[i].href=hrefValue+\"&utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}else{aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"}}}";
                AppUtils.evaluateJavascript(view,JavaScript + checkarray, getValueCallback(MainActivity.this));
            }

            // Paired with onPageStarted, which makes the same indicator visible, so it stays up
            // only while a page loads.
            if(getProgressBar(MainActivity.this) != null) {
                getProgressBar(MainActivity.this).setVisibility(View.GONE);
            }

            // PGGW 결제페이지 viewport 설정
            if (url.contains("http://pggw.kcp.co.kr/card.do")) {
                // The script sets every meta tag named viewport to device width with scale fixed
                // at 1.0.
                String checkarray;
                String JavaScript = "javascript:";
                checkarray = "metaArr = document.getElementsByTagName(\"meta\");";
                checkarray += "for(var i = 0; i < metaArr.length; i++){";
                checkarray += "metaName = metaArr[i].name;";
                checkarray += "if(metaName==\"viewport\"){";
                checkarray += "metaArr[i].content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"";
                checkarray += "}";
                checkarray += "}";
                AppUtils.evaluateJavascript(view,JavaScript + checkarray, getValueCallback(MainActivity.this));
            }

            if(url.contains("m/order.html")) {
                // A ParseException from getRkey leaves rkey null, so the powerapp_rkey field is
                // left untouched; each hidden field in form1 is filled only when its value is
                // non-empty.
                String rkey = null;

                String referrer = AppUtils.getInstallReferrer(MainActivity.this);


                try {
                    rkey = AppUtils.getRkey(MainActivity.this);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(rkey != null && rkey.length() > 0) {
                    String js = String.format("javascript:document.form1.powerapp_rkey.value = '%s';", rkey);
                    AppUtils.evaluateJavascript(view, js, getValueCallback(MainActivity.this));
                }
                if(referrer != null && referrer.length() > 0) {
                    // 스크립트 문자열 안에 들어가므로 역슬래시와 작은따옴표를 이스케이프
                    String js = String.format("javascript:document.form1.powerapp_install_referrer.value = '%s';", referrer.replace("\\", "\\\\").replace("'", "\\'"));
                    AppUtils.evaluateJavascript(view, js, getValueCallback(MainActivity.this));
                }
            }

            // Runs only when flagB is present in configMap; the ordernum query parameter, for
            // example "20" from "order_complete.html?ordernum=20", goes to setDownloadUrl.
            if (url.contains("order_complete.html") && AppConfig.configMap.get(AppConfig.flagB) != null) {
                try {
                    AppUtils.getRkey(MainActivity.this);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Uri uri = Uri.parse(url);
                String value = uri.getQueryParameter("ordernum");
                setDownloadUrl(MainActivity.this, value);
                AppUtils.log(AppUtils.LogLevel.ERROR, "url getQueryParameter : " + getDownloadUrl(MainActivity.this));

                String checkarray;
                String JavaScript = "javascript:";
                // The injected function scans td cells for a region name, keeps only Hangul, Latin
                // letters and whitespace, splits on spaces and returns the region word plus the
                // word after it; a cell "서울 강남구 123" becomes "서울 강남구 " and yields "서울 강남구".
                checkarray ="function getDeliveryInfo() {";
                checkarray +="     var getTd = document.getElementsByTagName('td');";
                checkarray +="     var localEight = new Array('서울', '경기','경기도','경남','경상남도','경북','경상북도','부산','전남','전라남도','전북','전라북도','충남','충청남도','충북','충청북도','대전','강원','강원도','제주','제주도','대구','울산','인천','광주','세종');";
                checkarray +="    for (i = 0; i < getTd.length; i++) {";
                checkarray +="         for (j = 0; j < localEight.length; j++) {";
                checkarray +="             var tdTxt = document.getElementsByTagName('td')[i].outerText;";
                checkarray +="             if (tdTxt.match(localEight[j])) {";
                checkarray +="                 var sign = /^[가-힣a-zA-Z\\s]+$/;";
                checkarray +="                 var out_text = '';";
                checkarray +="                 for (var j = 0; j < tdTxt.length; j++) {";
                checkarray +="                     if (sign.test(tdTxt.charAt(j))) {";
                checkarray +="                         out_text += tdTxt.charAt(j);";
                checkarray +="                     }";
                checkarray +="                 }";
                checkarray +="                 var outTxtArray = out_text.split(' ');";
                checkarray +="                 for (var i1 = 0; i1 < outTxtArray.length; i1++) {";
                checkarray +="                     for (var i2 = 0; i2 < localEight.length; i2++) {";
                checkarray +="                         var txt = String(outTxtArray[i1]);";
                checkarray +="                         if (txt.match(localEight[i2])) {";
                checkarray +="                             out_text = outTxtArray[i1] + ' ' + outTxtArray[i1 + 1];";
                checkarray +="                             return out_text;";
                checkarray +="                         }";
                checkarray +="                     }";
                checkarray +="                 }";
                checkarray +="                 break;";
                checkarray +="             }";
                checkarray +="         }";
                checkarray +="     }";
                checkarray +=" };";
                checkarray +=" getDeliveryInfo();";
                AppUtils.evaluateJavascript(view, JavaScript+checkarray, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value);
                        // The region result is pasted into the script as raw text, with null
                        // turned into an empty argument, and passed to processContent together
                        // with the mk_totalprice element's HTML and MSLOG_var.
                        String  mk_totalprice = "javascript:window.android.processContent(document.getElementById('mk_totalprice').innerHTML,MSLOG_var,"+(value==null?"":value)+");";
                        AppUtils.evaluateJavascript(view, mk_totalprice , getValueCallback(MainActivity.this));
                    }
                });

            }

            if (url.contains("search.html")) {
                String checkarray = "";
                String JavaScript = "javascript:";

                // Reads the search box value, which the callback receives with surrounding double
                // quotes.
                checkarray  = "document.getElementById('keyword_search').value;";

                AppUtils.evaluateJavascript(view,JavaScript+checkarray, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                        AppUtils.log(AppUtils.LogLevel.DEBUG, "================= onReceiveValue : " + value.replaceAll("\"",""));
                        // Strips every double quote and URL-encodes as UTF-8, so "\"red bag\""
                        // becomes "red+bag"; if encoding throws, the unencoded text is sent.
                        value = value.replaceAll("\"","");
                        try {
                            value = URLEncoder.encode(value,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        BasketInfoTask basketInfoTask = new BasketInfoTask(MainActivity.this, AppUtils.getDeviceId(MainActivity.this),AppConfig.shopId,value, "Y");
                        // 네트워크 작업은 반드시 비동기로 처리해야 한다.
                        basketInfoTask.execute(new Void[0]);

                    }
                });
            }


            // The opt-in check runs only when the count equals 3. The early returns below skip the
            // increment at the end, so the check repeats on later page finishes until it falls
            // through; then the count moves to 4, and this method never lowers it.
            if (getRetryCount(MainActivity.this) == 3 ){
                String flagJ = (String) AppConfig.configMap.get(AppConfig.flagJ);

                // Anything but the exact string "YES" turns the opt-in feature off.
                if (flagJ == null || flagJ.isEmpty() || !flagJ.equals("YES") ) {
                    return ;
                }

                String touchStartX = (String) AppConfig.configMap.get(AppConfig.touchStartX);
                String touchStartY = (String) AppConfig.configMap.get(AppConfig.touchStartY);

                // 알림설정 - 이벤트종료
                if (getAlimOnState() == AlarmPopupState.ALIM_ON_EVENT_END) {
                    return ;
                }

                // 알림설정 - 이벤트완료 - 로그인 여부
                if (getAlimOnState() == AlarmPopupState.ALIM_ON_EVENT_COMPLETE && !callShouldShowAlarmPopup(MainActivity.this) ) {
                    return ;
                }

                // 알림설정 - 팝업창 표시
                if (getAlimOnState() == AlarmPopupState.DEFAULT ) {
                    PrefStore pref = new PrefStore(MainActivity.this);
                    String alimVal = pref.getString("PREF_ALIM_VALUE", "N");
                    String alimInfovale = pref.getString("PREF_ALIM_INFO_VALUE", "N");

                    // Both preferences default to "N" when missing, so a device with neither
                    // stored also counts as not opted in.
                    boolean isInvalidStatus = alimVal.equals("N") && alimInfovale.equals("N") ? true : false;

                    if (isInvalidStatus) {
                        // Saves the stage before launching; request code 6666 identifies this
                        // popup's result.
                        saveAlertState(AlarmPopupState.ALIM_ON_ALERTPOPUP_OPEN);

                        Intent intent = new Intent(MainActivity.this, AlimOnAlertPopupActivity.class);
                        startActivityForResult(intent, 6666);
                    }
                }
            }
            // Counts page finishes; it is reached on every finish except the early returns inside
            // the count-3 block.
            setRetryCount(MainActivity.this, getRetryCount(MainActivity.this) + 1);
        }

        /**
         * An earlier load error or no network ends the callback before super runs, so the current
         * URL, indicator and cookie handling are skipped for that load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        	if ( isWebErrorShown(MainActivity.this) ) {
        		return;
        	}

            if ( !AppUtils.isNetworkAvailable(MainActivity.this) ) {
                // Offline loads are handed to callShowNetworkError instead of continuing.
                callShowNetworkError(MainActivity.this, view);
                return;
            }

            if (url.contains("join_complete.html")){
            } else {
            }

            super.onPageStarted(view, url, favicon);
            AppUtils.log(AppUtils.LogLevel.ERROR, "onPageStarted : " + url);
            // Records every starting URL before the login check and delivery-code step use it.
            setCurrentUrl(MainActivity.this, url);

            // 간편로그인 페이지 로그인여부 확인 후 로그인 처리
            if ( isActivityVisible(MainActivity.this) && url.contains(AppConfig.loginPath) ) {
            	// The script is evaluated on the static webView rather than the view argument.
            	AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
            	setBarcodeVisible(MainActivity.this, false);
            }

            CookieManager cookieManager = CookieManager.getInstance();

            String cookie = cookieManager.getCookie(url);

            if (cookie != null && cookie.length() > 0) {
                // 쿠키 값은 세션 정보를 담으므로 길이만 기록
                AppUtils.log(AppUtils.LogLevel.ERROR, "cookie length : " + cookie.length());
            }

            // Every starting URL is passed to the shared AppState singleton.
            AppState.getInstance().setDeliveryCode(url);

            if(getProgressBar(MainActivity.this) != null){
                getProgressBar(MainActivity.this).setVisibility(View.VISIBLE);
            }

            // True for every URL except one containing logout.html without login.html; for example
            // ".../logout.html" skips the rkey refresh while ".../login.html" runs it.
            if ( !url.contains("logout.html") || url.contains("login.html") ) {

                if ( AppConfig.configMap.get(AppConfig.flagB) != null ) {
                    try {
                        // The returned rkey is discarded here; a ParseException is only printed.
                        AppUtils.getRkey(MainActivity.this);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Stops the WebView load and opens the URL through ACTION_VIEW limited to the YouTube
            // app package.
            if (url.contains("youtube.com")) {
                webView.stopLoading();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                i.setPackage("com.google.android.youtube");
                MainActivity.this.startActivity(i);
            }
        }

        /**
         * A hit-test type above 0 (UNKNOWN_TYPE) means the load followed a user touch on
         * something, so only tapped instagram_link resources open in an outside app and stop
         * loading in the WebView.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            /* Show URL to Browser */
            if(url.contains("instagram_link=" ) && view.getHitTestResult().getType() > 0) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AppUtils.log(AppUtils.LogLevel.ERROR, "view.getHitTestResult().getType() : "+view.getHitTestResult().getType() );
                view.stopLoading();
                AppUtils.log(AppUtils.LogLevel.ERROR, "RESLOAD : "+ Uri.parse(url).toString());
            }
        }

        /**
         * After super, the same load-error and offline checks as onPageStarted apply; any other
         * error gets no further handling here.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        	
        	if ( isWebErrorShown(MainActivity.this) ) {
        		return;
        	}

            if ( !AppUtils.isNetworkAvailable(MainActivity.this) ) {
                callShowNetworkError(MainActivity.this, view);
                return;
            }
        }

	}


    /*
     * Hosts the shop's mobile site in a WebView and reacts to its page loads by URL substring.
     * UrlOverrideClient shows and hides the loading indicator, injects scripts that tag links, fix a
     * payment page's viewport, fill hidden order fields, report order totals and relay search
     * keywords, and sends YouTube and instagram_link URLs to outside apps. After a counted page finish
     * it may open the notification opt-in popup. UiUpdateHandler rebuilds the notification and manager
     * panels from PrefStore values and AppConfig.configMap, then starts the alarm sync tasks.
     * AlarmPopupState names the opt-in popup's stages, and PushBenefitTask asks the powerapp_info API
     * whether a push list carries a benefit.
     */
    private ImageView alimAlarmImage;
    private TextView alimCompleteTitle;
    private LinearLayout bottomMenu;
    private boolean loginCheckPending;
    boolean loginReady;

    /**
     * 주문자 알림설정화면 상태값
     */
    public enum AlarmPopupState {

        /**
         * The stage parse falls back to, and the only stage for which onPageFinished may open the
         * opt-in popup.
         */
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        /**
         * Maps a stored name back to a stage; valueOf throws for an unknown name or null, and both
         * cases are caught, so parse("ALIM_ON_MAINTAIN") gives ALIM_ON_MAINTAIN while parse("x")
         * or parse(null) gives DEFAULT.
         */
        public static AlarmPopupState parse(String _value) {

            try {
                return AlarmPopupState.valueOf(_value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return AlarmPopupState.DEFAULT;
        }


		// Falls back to DEFAULT for unknown names
		public static AlarmPopupState fromName(String name) {
			try {
				// valueOf throws for an unknown name and for null, and both land in the catch, so
				// "ALIM_ON_MAINTAIN" gives that constant while "foo" or null gives DEFAULT.
				return valueOf(name);
			} catch (Exception e) {
				e.printStackTrace();
				return DEFAULT;
			}
		}
    }

    /**
     * Rebuilds the notification panels on the main thread; message 1000 first stores coupon and
     * event values and may show a dialog, and every message then refreshes visibility and starts
     * the sync tasks.
     */
    public class UiUpdateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            PrefStore pref = new PrefStore(MainActivity.this);

            if(msg.what == 1000){

                String pendingAnimation = (String) AppConfig.configMap.get(AppConfig.pendingAnimation);
                String pendingMessage = (String) AppConfig.configMap.get(AppConfig.pendingMessageB);
                String touchStartX = (String) AppConfig.configMap.get(AppConfig.touchStartX);
                String touchStartY = (String) AppConfig.configMap.get(AppConfig.touchStartY);


                // Both values are stored before the emptiness check, so null or empty values are
                // written too.
                pref.putString("ALIM_ON_ALERTPOPUP_COUPONNUM",touchStartX);
                pref.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL",touchStartY);
                // When both are empty the handler returns here, which also skips every visibility
                // update and both sync tasks below.
                if( (touchStartX == null || touchStartX.isEmpty()) && (touchStartY == null || touchStartY.isEmpty()) ) {
                    return;
                }
                // Both config values must parse as integers; when both are 0 a new MessageHandler
                // gets message 1000 directly, otherwise the dialog shows pendingAnimation followed
                // by the alim_on_message string.
                if (Integer.parseInt(pendingAnimation) == 0 && Integer.parseInt(pendingMessage) == 0){
                    MessageHandler messageHandler = new MessageHandler();
                    Message alimMessage = new Message();
                    alimMessage.what = 1000;
                    messageHandler.sendMessage(alimMessage);
                }else {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.message_dialog_layout, (ViewGroup) findViewById(R.id.webviewMainLayout));

                    // 버튼 핸들러 설정
                    MessageHandler messageHandler = new MessageHandler();
                    MessageDialog messageDialog = new MessageDialog(MainActivity.this, layout, messageHandler);
                    String mMessage = AppUtils.getResString(getAppContext(), R.string.alim_on_message);
                    messageDialog.show(pendingAnimation + mMessage);
                }
            }
            setAlimValue(MainActivity.this, pref.getString("PREF_ALIM_VALUE", "N"));
            setAlimInfoValue(MainActivity.this, pref.getString("PREF_ALIM_INFO_VALUE", "N"));

            // Either value equal to "Y" shows the alarm-info, alarm and bottom-menu views; the
            // icons switch off only for an exact "N", so any other value leaves an icon as it was.
            if (getCouponCode(MainActivity.this).equals("Y") ||  getEventPageUrl(MainActivity.this).equals("Y")){
                if(getCouponCode(MainActivity.this).equals("Y")){
                    getAlarmImage(MainActivity.this).setImageResource(R.drawable.icon_plus_on);
                }
                if(getEventPageUrl(MainActivity.this).equals("Y")){
                    getRightIcon(MainActivity.this).setImageResource(R.drawable.icon_plus_on);
                }
                getAlarmInfoLayout(MainActivity.this).setVisibility(View.VISIBLE);
                getAlarmLayout(MainActivity.this).setVisibility(View.VISIBLE);
                getBottomMenu(MainActivity.this).setVisibility(View.VISIBLE);
            }else{
                if(getCouponCode(MainActivity.this).equals("N")){
                    getAlarmImage(MainActivity.this).setImageResource(R.drawable.icon_plus_off);
                }
                if(getEventPageUrl(MainActivity.this).equals("N")){
                    getRightIcon(MainActivity.this).setImageResource(R.drawable.icon_plus_off);
                }
                getAlarmInfoLayout(MainActivity.this).setVisibility(View.GONE);
                getAlarmLayout(MainActivity.this).setVisibility(View.GONE);
                getBottomMenu(MainActivity.this).setVisibility(View.GONE);
            }

            // Decides the alarm view again: hidden only when both values are exactly "N",
            // otherwise visible, with the bottom layout following the fullscreenContainer config
            // string "true".
            if (getCouponCode(MainActivity.this).equals("N") && getEventPageUrl(MainActivity.this).equals("N")) {
                getAlarmLayout(MainActivity.this).setVisibility(View.GONE);
            } else {
                getAlarmLayout(MainActivity.this).setVisibility(View.VISIBLE);

                if (((String) AppConfig.configMap.get(AppConfig.fullscreenContainer)).equals("true")) {
                    getBottomLayout(MainActivity.this).setVisibility(View.VISIBLE);
                } else {
                    getBottomLayout(MainActivity.this).setVisibility(View.GONE);
                }
            }

            // 매니저설정시 값설정
            setManagerValue(pref.getString("PREF_MANAGER_VALUE", "N"));
            String managerStart = pref.getString("PREF_MANAGER_START_VALUE","");
            String managerEnd = pref.getString("PREF_MANAGER_END_VALUE","");
            // This block sets the alarm view last, so it wins; for example coupon "Y" with primary
            // "N" makes it visible above and then GONE here.
            if (getManagerValue(MainActivity.this).equals("Y")) {

                if (getCouponCode(MainActivity.this).equals("N") && getEventPageUrl(MainActivity.this).equals("N")) {
                    getAlarmLayout(MainActivity.this).setVisibility(View.GONE);
                } else {
                    getAlarmLayout(MainActivity.this).setVisibility(View.VISIBLE);
                }


                getManagerStartEdit(MainActivity.this).setText(managerStart);
                getEndTimeInput(MainActivity.this).setText(managerEnd);
            } else {
                // 알람 영역 숨김
                getAlarmLayout(MainActivity.this).setVisibility(View.GONE);

                getManagerStartEdit(MainActivity.this).setText("");
                getEndTimeInput(MainActivity.this).setText("");
            }

            // Re-read after the views update; they are the values both sync tasks send.
            String prefAlimValue = pref.getString("PREF_ALIM_VALUE", "N");
            String prefAlimInfoValue = pref.getString("PREF_ALIM_INFO_VALUE", "N");
            // 푸쉬 상태 값 저장
            if ( AppState.getInstance().isInitialized() ) {
                final View btnCheck = MainActivity.this.findViewById(R.id.index_floating_btn_check);
                AlarmSettingSyncTask pushSettingTask = new AlarmSettingSyncTask(MainActivity.this, false, btnCheck);
                pushSettingTask.execute(new String[]{prefAlimValue, prefAlimInfoValue});
            }

            AlarmSyncTask searchSyncTask = new AlarmSyncTask(MainActivity.this, prefAlimValue);
            searchSyncTask.execute(new Void[0]);
        }
    }

    /**
     * 푸시 혜택알림 여부 조회
     */
    private class PushBenefitTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays false unless a successful response sets it.
         */
        private boolean benefit;
        private Activity activity;
        private String pushList;

        /**
         * pushList must not be null, since replace is called on it; every "|makepowerapp" is
         * removed, so "SALE|makepowerapp" becomes "SALE".
         */
        PushBenefitTask(Activity _activity, String _pushList) {
            activity = _activity;
            pushList = _pushList;
            pushList = pushList.replace("|makepowerapp", "");
        }

        /**
         * Sends shop id, type, encrypted q and push_list to the API, then reads
         * data[pushList].benefit when result is true and data is not empty.
         */
        protected Boolean requestBenefit(Void... params) {

            final String url = AppConfig.apiBaseUrl + "list/API/powerapp_info.html";
            final ApiClient apiClient = new ApiClient();
            final List paramList = new ArrayList<>();

            // 공통 파라미터
            paramList.add(new BasicNameValuePair("admin_id", AppConfig.shopId));
            paramList.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));
            // q-param
            String qParam = AppConfig.shopId + "|" + AppUtils.getDeviceId(activity) + "|powerapp";
            AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);
            try {
                String encryptedParam = CryptoUtil.encrypt(qParam, "YOUR_ENCRYPTION_KEY");
                AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + encryptedParam);
                paramList.add(new BasicNameValuePair("q", encryptedParam));
                paramList.add(new BasicNameValuePair("push_list", pushList));
                AppUtils.log(AppUtils.LogLevel.ERROR, "push_list : " + pushList);
                // The reply must be a JSON object; text that is not JSON throws JSONException,
                // which is caught.
                String res = apiClient.request(url, 2, paramList);
                AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + res);
                final JSONObject json = new JSONObject(res);
                // 성공여부 확인 후 데이터 파싱
                if (json.getBoolean("result")) {
                    JSONObject data = json.getJSONObject("data");
                    if (data.length() > 0) {
                        // A reply without the stripped pushList key under data throws
                        // JSONException, which is caught, leaving benefit false.
                        JSONObject pushBenefit = data.getJSONObject(pushList);
                        benefit = pushBenefit.getBoolean("benefit");
                    }
                }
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
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Every caught failure happens before benefit is assigned, so any failure returns
            // false.
            return benefit;
        }

        protected void onBenefitResult(Boolean result) {
        }

        /**
         * Runs on a worker thread, keeping the network request off the main thread.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            return requestBenefit(params);
        }

        /**
         * Runs on the main thread and passes the result to onBenefitResult.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            onBenefitResult(result);
        }

        @Override
        protected void onPreExecute() {
        }
    }

    /*
     * Holds the state of the app's main web screen and the background jobs that feed it. UserInfoTask
     * posts the stored, Base64-encoded user id to the shop's join API and parses membership figures
     * and push-consent flags. On the UI thread it then fills the side-menu views, syncs alarm
     * preferences and toggles a blinking update marker. UploadResultHandler turns an upload response
     * into a JavaScript callback or an error dialog, and ProductListTask splits returned header HTML
     * into product links and image paths. BasketInfoTask sends the encrypted device id and a basket
     * query to a logging endpoint, and the static dialog and WebView fields are shared across these
     * handlers.
     */

	private String getUrl;

	private ImageView topImageView;
	private ImageView sideImageView;
	private ImageView extraImageView;
	private LinearLayout rootLayout;
	private TextView titleTextView;
	private TextView nameTextView;
	private TextView infoTextView;
	private TextView statusTextView;



	/**
	 * This is a plain Thread, so it runs only after start() is called, and the network call stays
	 * off the UI thread. The dialog may be null, and it is dismissed only once the UI work begins.
	 * The five member fields default to an empty string, which later means "not returned" and
	 * hides the matching view.
	 */
	private class UserInfoTask extends Thread {
		private Context context;
		private LoadingDialog dialog;
		private String user_group = "";
		private String user_reserve = "";
		private String user_emoney = "";
		private String user_point = "";
		private String user_coupon = "";
		private String loginIdKey;
		public UserInfoTask(Context context, LoadingDialog dialog, String loginIdKey) {
			this.context = context;
			this.dialog = dialog;
			this.loginIdKey = loginIdKey;
		}

		@Override
		public void run() {

			PrefStore prefStore = new PrefStore(context);
			String user_id = prefStore.getString("PREF_USER_ID", "");
			// "X" is neither empty nor Y/N, so if the request fails or the flags are absent, the
			// later preference step writes nothing and leaves the stored alarm values as they are.
			String advert_push_agreeStr = "X";
			String info_push_agreeStr = "X";
			// With Base64.DEFAULT the output carries a trailing newline, so "abc" becomes
			// "YWJj\n". An empty stored id encodes to an empty string.
			user_id = Base64.encodeToString(user_id.getBytes(), Base64.DEFAULT);

			boolean is_user_update = false;

			ApiClient httpClient = new ApiClient();

			String jsonStr;
			String url = "https://" + AppConfig.settings.get(AppConfig.KEY_SHOP_SUBDOMAIN) + ".shopplatform.example/list/API/powerapp_join.html";
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Test mode swaps only admin_id for a fixed value; the other three parameters are
			// identical in both branches.
			if (AppConfig.testMode) {
				params.add(new BasicNameValuePair("admin_id", "demo_admin"));
				params.add(new BasicNameValuePair("type", "update_user_info"));
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("login_id_key", loginIdKey));
			} else {
				params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
				params.add(new BasicNameValuePair("type", "update_user_info"));
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("login_id_key", loginIdKey));
			}

			// The value 2 is ApiClient's request mode. A null result skips all parsing, so every
			// field keeps its default and is_user_update stays false.
			jsonStr = httpClient.request(url, 2, params);

			AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ update_user_info url = " + url);
			AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ update_user_info jsonStr = " + jsonStr);

			// 앱 회원에 대한 정보를 가져온다.
			if (jsonStr != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// getString throws when a key is missing, so a response without "result" or
					// "msg" jumps to the catch block, and the values parsed before the throw are
					// kept.
					Boolean result = Boolean.valueOf(jsonObject.getString("result"));
					String msg = jsonObject.getString("msg");

					String temp_push_agreeStr = "";
					if (jsonObject.has("advert_push_agree") == true) {
						temp_push_agreeStr = jsonObject.getString("advert_push_agree");
						advert_push_agreeStr = temp_push_agreeStr;
					}
					String temp_push_agreeStr2 = "";
					if (jsonObject.has("info_push_agree") == true) {
						temp_push_agreeStr2 = jsonObject.getString("info_push_agree");
						info_push_agreeStr = temp_push_agreeStr2;
					}

					// user_update is read only when an id exists. With no stored id it stays
					// false, which later keeps the update marker blinking.
					if (user_id != null && !"".equals(user_id)) {
						is_user_update = Boolean.valueOf(jsonObject.getString("user_update"));
					}

					if (jsonObject.has("user_group") == true) {
						user_group = jsonObject.getString("user_group");
					}
					if (jsonObject.has("user_reserve") == true) {
						user_reserve = jsonObject.getString("user_reserve");
					}
					if (jsonObject.has("user_emoney") == true) {
						user_emoney = jsonObject.getString("user_emoney");
					}
					if (jsonObject.has("user_point") == true) {
						user_point = jsonObject.getString("user_point");
					}
					if (jsonObject.has("user_coupon") == true) {
						user_coupon = jsonObject.getString("user_coupon");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			final String advert_push_agree = advert_push_agreeStr;
			final String info_push_agree = info_push_agreeStr;
			final boolean is_user_update_fin = is_user_update;

			// View changes must happen on the UI thread, so the response is handed over through
			// final copies. The user_* member fields are read here directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}

					callRefreshMainScreen(MainActivity.this);

					// The membership panel is filled only when AppState is initialized and the
					// KEY_SHOW_USER_INFO setting is exactly "Y"; otherwise only the alarm and
					// update-marker steps run.
					if (AppState.getInstance().isInitialized() && AppConfig.settings.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")) {
						String uId = prefStore.getString("PREF_USER_ID", "");
						String uName = prefStore.getString("PREF_USER_NAME", "");
						getTitleView(MainActivity.this).setText( uName + "");
						getSubtitleView(MainActivity.this).setText("(" + uId + ")");
						getHeaderTitle(MainActivity.this).setVisibility(View.INVISIBLE);

						// Every figure row is hidden first and then shown again only for values
						// the server returned, so a row left over from an earlier call never stays
						// visible.
						getSideMenuLayout(MainActivity.this).setVisibility(View.VISIBLE);

						getBottomBar(MainActivity.this).setVisibility(View.GONE);
						getTabLayout(MainActivity.this).setVisibility(View.GONE);
						getNavLayout(MainActivity.this).setVisibility(View.GONE);
						getBottomBarLayout(MainActivity.this).setVisibility(View.GONE);

						// If all four figures are empty, the whole side panel is hidden, even
						// though it was just made visible.
						if ((user_point == null || user_point.isEmpty())
								&& (user_reserve == null || user_reserve.isEmpty())
								&& (user_emoney == null || user_emoney.isEmpty())
								&& (user_coupon == null || user_coupon.isEmpty())) {
							getSideMenuLayout(MainActivity.this).setVisibility(View.GONE);
						}

						if (user_group != null && !user_group.isEmpty()) {
							getHeaderTitle(MainActivity.this).setVisibility(View.VISIBLE);
							getHeaderTitle(MainActivity.this).setText(user_group);
						}
						if (user_reserve != null && !user_reserve.isEmpty()) {
							getBottomBar(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								// This shows the value with locale grouping, so "12345" displays
								// as "12,345". A value such as "12.5", or one outside the int
								// range, fails to parse and is shown as raw text by the catch.
								getBadgeView(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_reserve)));
							} catch (Exception e) {
								getBadgeView(MainActivity.this).setText(user_reserve);
							}
						}
						if (user_emoney != null && !user_emoney.isEmpty()) {
							getNavLayout(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								getAlarmTextView(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_emoney)));
							} catch (Exception e) {
								getAlarmTextView(MainActivity.this).setText(user_emoney);
							}
						}
						if (user_point != null && !user_point.isEmpty()) {
							getTabLayout(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								getCounterView(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_point)));
							} catch (Exception e) {
								getCounterView(MainActivity.this).setText(user_point);
							}
						}
						if (user_coupon != null && !user_coupon.isEmpty()) {
							getBottomBarLayout(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								// The coupon count always gets the "장" counter suffix, in both the
								// formatted and the raw form.
								getBadgeText(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_coupon)) + "장");
							} catch (Exception e) {
								getBadgeText(MainActivity.this).setText(user_coupon + "장");
							}
						}


					}

					// ** 알림 설정 반영하기....
					PrefStore prefStore = new PrefStore(MainActivity.this);
					String alimValue = prefStore.getString("PREF_ALIM_VALUE", "N"); // 광고성 알림
					String alimInfoValue2 = prefStore.getString("PREF_ALIM_INFO_VALUE", "N"); // 정보 알림 값
					// An empty flag from the server triggers a sync that pushes the locally stored
					// values; the task runs in the background and this thread goes on.
					if (advert_push_agree.isEmpty() || info_push_agree.isEmpty()) {
						View tv = findViewById(R.id.alim_setting_layout);
						AlarmSettingSyncTask alarmSettingSyncTask = new AlarmSettingSyncTask(MainActivity.this, false, tv);
						alarmSettingSyncTask.execute(alimValue, alimInfoValue2);

					} else {
						// Only the literal values Y and N are saved, so the "X" default or any
						// other value leaves the stored preference unchanged.
						if (advert_push_agree.equals("Y") || advert_push_agree.equals("N")) {
							prefStore.putString("PREF_ALIM_VALUE", advert_push_agree);
						}
						if (info_push_agree.equals("Y") || info_push_agree.equals("N")) {
							prefStore.putString("PREF_ALIM_INFO_VALUE", info_push_agree);
						}
					}


					// 유저 정보수정 알림
					ImageView update_image = findViewById(R.id.update_image);
					// The marker blinks when AppState is not initialized or when user_update was
					// not true. Otherwise it is hidden and both the view animation and any
					// property animation are cancelled.
					if (!AppState.getInstance().isInitialized() || !is_user_update_fin) {
						// 유저정보가 초기화 상태이거나 업데이트가 필요한(false) 경우 이미지 표시
						update_image.setVisibility(View.VISIBLE);
						Animation animBlink = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink_animation);
						update_image.startAnimation(animBlink);
					} else {
						update_image.setVisibility(View.GONE);
						Animation animBlink = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink_animation);
						update_image.clearAnimation();

						update_image.animate().cancel();
					}


				}
			});

		}

	}


	/**
	 * Only messages with what == 1 are handled, and obj must be a String holding either a JSON
	 * result or a plain URI.
	 */
	public class UploadResultHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			if(message.what == 1) {
				String json_str = (String) message.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json_str);
					Boolean result = Boolean.valueOf(jsonObject.getString("result"));
					String msg = jsonObject.getString("msg");
					String file_name = jsonObject.getString("file_name");
					String fileobj_name = jsonObject.getString("fileobj_name");

					if(result) {
						// JSONObject.quote turns each value into a quoted, escaped JS string
						// literal, so a file name containing a quote or backslash cannot break the
						// script call.
						String script_str = "javascript:return_app_path(" + JSONObject.quote(fileobj_name) + "," + JSONObject.quote(file_name) + ")";
						AppUtils.evaluateScript(webView, script_str, getValueCallback(MainActivity.this));
					}else {

						dialogClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int viewid = v.getId();
								if (viewid == R.id.btnRight) {
									AppUtils.dismissDialog();
									dialogShowing = false;
								}
							}
						};
						// The server sends msg URL-encoded, so for example "a%20b" is shown as "a
						// b". This overload of decode uses the platform default charset.
						dialogMessage = URLDecoder.decode(msg);
						// The dialog is built from the static application context rather than this
						// Activity.
						dialog2 = AppUtils.createDialog(getAppContext(), dialogMessage, dialogClickListener, true);
						dialogShowing = true;
						dialog2.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();

					// A payload that is not JSON is treated as a URI string. It is passed to the
					// page only when the picker state is COMPLETE, and then the state and the
					// popup's item list are reset for the next pick.
					String uri = json_str;
					if(uri != null){
						if(getPageState(MainActivity.this) == PageState.COMPLETE) {
							webView.loadUrl("javascript:barotalkCallBackMessage(" + JSONObject.quote(uri) + ");");
							setPageState(MainActivity.this, PageState.NONE);
							getPopupView(MainActivity.this).getItems().clear();
						}
					}
				}
			}
		}
	}


	/**
	 * This is a raw AsyncTask: doInBackground casts its params to String[], and onPostExecute
	 * casts its result back to String.
	 */
	public class ProductListTask extends AsyncTask {

		@Override
		protected String doInBackground(Object[] params) {
			return fetchProductList((String[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			String row = (String) obj;
			finishLoad(row);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * This calls the base onPostExecute first and then notifies the Activity that the product
		 * lists are ready.
		 */
		protected void finishLoad(String data) {
			super.onPostExecute(data);
			invokeShowRecentItemsDialog(MainActivity.this);
		}

		/**
		 * The urls argument is never read; the request URL is always built from AppConfig.domain.
		 */
		protected String fetchProductList(String... urls) {
			// r is a random value from 0 to 999999, so each request URL differs from the last.
			int rand = new Random().nextInt(1000000);

			ApiClient cookieApiClient = new ApiClient();
			String url = AppConfig.domain + "/m/neoproduct_list.action.html?r=" + rand;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("action_mode", "get_view_product_list"));
			params.add(new BasicNameValuePair("design_id", "1"));
			params.add(new BasicNameValuePair("page_type", "header"));

			// The WebView's cookies for the /m/ path are forwarded, so the server answers for the
			// same session the page is using.
			String cookie = CookieManager.getInstance().getCookie(AppConfig.domain + "/m/");
			String result = cookieApiClient.request(url, 2, params, cookie);

			AppUtils.log(AppUtils.LogLevel.ERROR, result);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String str = jsonObject.getString("html");

					// Parsing runs only when the html field contains a list item; otherwise the
					// stored lists are left as they were.
					if (str.contains("<li>")) {
						AppUtils.log(AppUtils.LogLevel.ERROR, "aaa :" + str);

						// Splitting on double quotes isolates attribute values. For example, a
						// href="/m/product.html?no=1" and img src="/images/a.jpg" yield the tokens
						// "/m/product.html?no=1" and "/images/a.jpg", which go to the product list
						// and the image list respectively.
						String[] jsonStr1 = str.split("\"");
						ArrayList<String> strArr = new ArrayList<String>();
						ArrayList<String> strArr2 = new ArrayList<String>();
						if (strArr.size() > 0) {
							strArr.clear();
							strArr2.clear();
						}
						for (String ss : jsonStr1) {
							if (ss.contains("/m/product.html")) {
								strArr.add(ss);
							} else {
								if (ss.contains("images")) {
									strArr2.add(ss);
								}
							}
						}
						// Both shared lists are replaced before filling. Product links are
						// de-duplicated, while image paths are stored as found, so the two lists
						// can differ in length.
						setPendingItems(MainActivity.this, new ArrayList<String>());
						setParamList(MainActivity.this, new ArrayList<String>());

						for (int a = 0; a < strArr.size(); a++) {
							if (!getPendingItems(MainActivity.this).contains(strArr.get(a))) {
								getPendingItems(MainActivity.this).add(strArr.get(a));
							}
						}
						setParamList(MainActivity.this, strArr2);

						for (String ss : (ArrayList<String>) getPendingItems(MainActivity.this)) {
							AppUtils.log(AppUtils.LogLevel.ERROR, "ㅇㅇㅇ : " + ss);
						}
						for (String ss : (ArrayList<String>) getParamList(MainActivity.this)) {
							AppUtils.log(AppUtils.LogLevel.ERROR, "ㅇㅇㅇ : " + ss);
						}
					} else {
						AppUtils.log(AppUtils.LogLevel.ERROR, "aaa : 없음!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The return value is always an empty string, so onPostExecute receives "" whatever
			// was parsed.
			return "";
		}
	} // end ProductListTask


	/**
	 * 사용자 장바구니 정보 전송 Task
	 */
	private class BasketInfoTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The uuid field is overwritten with its encrypted form inside doInBackground, so each
		 * instance should be executed only once.
		 */
		private Activity activity;
		private String uuid;
		private String shopid;
		private String queryStr;
		private final String type;

		BasketInfoTask(Activity activity, String uniqueID, String shopid, String queryStr, String type) {
			this.activity = activity;
			this.uuid = uniqueID;
			this.shopid = shopid;
			this.queryStr = queryStr;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String basket_info_url;

			basket_info_url = "https://logapp-top.shopplatform.example/api/basket_info2.html";

			AppUtils.log(AppUtils.LogLevel.ERROR, "url : " + basket_info_url);

			String shop_name = "";
			// If encoding fails, shop_name stays an empty string and is still sent.
			try {
				shop_name = URLEncoder.encode(getString(R.string.app_shop_name), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// If any of the crypto exceptions is thrown, uuid keeps its plain value and is sent
			// unencrypted.
			try {
				uuid = CryptoUtil.encrypt(uuid, "AES_KEY_PLACEHOLDER");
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

			ApiClient httpClient = new ApiClient();
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			param.add(new BasicNameValuePair("shop_id", shopid));
			// Newlines are stripped from the encrypted uuid, since Base64-style output can carry
			// line breaks.
			param.add(new BasicNameValuePair("uuid", uuid.replace("\n", "")));
			param.add(new BasicNameValuePair("q", queryStr));
			param.add(new BasicNameValuePair("type", type));
			// The category value is cast to String, so the setting must hold a String or null.
			param.add(new BasicNameValuePair("category", (String) AppConfig.settings.get(AppConfig.KEY_CATEGORY)));
			param.add(new BasicNameValuePair("domain", AppConfig.domain));
			param.add(new BasicNameValuePair("shop_name", shop_name));
			param.add(new BasicNameValuePair("gadId", AppConfig.adId));

			String response = httpClient.request(basket_info_url, 2, param);

			AppUtils.log(AppUtils.LogLevel.ERROR, "param : " + param);
			AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + response);

			// The method always returns false whatever the response was, so onBasketInfoSent
			// always receives false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onBasketInfoSent(result);
		}

		/**
		 * This is an empty hook that runs on the UI thread after the request.
		 */
		protected void onBasketInfoSent(Boolean result) {
		}
	} // end BasketInfoTask

    /*
     * A single activity holds several nested helpers that share its fields. An alarm-popup state enum
     * parses stored names, and one background task finds a download's file name while another saves an
     * image into the Download folder and media-scans it. A Handler acts on numeric message codes by
     * opening the push history screen or storing a future popup date. A WebChromeClient shows web
     * video fullscreen over the window's decor view. It also answers page geolocation prompts by
     * storing the origin and callback on the activity and launching the permission request, so
     * permissionLauncher must be set before any page asks for location.
     */
	private String mCameraPhotoPath, returnUrl;

	static class FileNameResolveTask extends AsyncTask<String,Void,String>{
		/**
		 * Returns the name from the final response's Content-Disposition, or null when the header
		 * is absent, has no filename= part, or any step throws.
		 */
		protected String resolveFileName(String... strings) {
			HttpURLConnection conn = null;
			String fName = null;
			try{
				URL url = new URL(strings[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				conn.setInstanceFollowRedirects(false);
				int cnt = 0;
				// Follow up to 100 redirects by hand; a failing hop keeps the last connection
				while(cnt<100){
					try {
						// Each hop reads the Location header of the current response; a response
						// without one ends the loop and becomes the final response.
						String strRed = conn.getHeaderField("Location");
						if(strRed == null) break;
						url = new URL(strRed);
						conn = (HttpURLConnection) url.openConnection();
						conn.connect();
						conn.setInstanceFollowRedirects(false);
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
					cnt++;
				}
				String disposition = conn.getHeaderField("Content-Disposition");
				if(disposition != null){
					// Example: `attachment; filename="report.pdf"` splits on ";" into two parts,
					// and the second, once trimmed, starts with filename= and yields report.pdf; a
					// part such as filename*= does not match this prefix test.
					String[] dispositionarr = disposition.split(";") ;
					for(int i = 0 ; i<dispositionarr.length; i++){
						String dispositionfileName = dispositionarr[i] ;
						if(dispositionfileName.trim().startsWith("filename=")) {
							// The case-insensitive pattern keeps the text after filename= and
							// drops optional surrounding quotes.
							String fileNamefind =  dispositionfileName.replaceFirst("(?i)^.*filename=\"?([^\"]+)\"?.*$", "$1");
							fName = fileNamefind.trim();
							break;
						}
					}
				}
			} catch (MalformedURLException e) { e.printStackTrace();
			} catch (ProtocolException e) { e.printStackTrace();
			} catch (FileNotFoundException e) { e.printStackTrace();
			} catch (IOException e) { e.printStackTrace();
			} catch (Exception e) { e.printStackTrace();
			} finally {if (conn != null) { conn.disconnect();}}
			return fName;
		}
		/**
		 * Hands the name to the base onPostExecute, so a caller needing the name has to override
		 * this or onPostExecute.
		 */
		protected void postResult(String result){
			super.onPostExecute(result);
		}
		@Override protected String doInBackground(String... strings) {
			return resolveFileName(strings);
		}
		@Override protected void onPostExecute(String result) {
			postResult(result);
		}
		@Override protected void onPreExecute(){
			super.onPreExecute();
		}
	}
	// 이미지 다운로드
	private class ImageDownloadTask extends AsyncTask<String,Void,Void> {
		/**
		 * Appended to the external storage root, so files go to <root>/Download.
		 */
		private final String downloadDir = "/Download";
		String filePath;
		String fileName;
		protected Void downloadImage(String... strings) {
			String localFilePath = Environment.getExternalStorageDirectory().toString() + downloadDir ;
			File dir = new File(localFilePath);// 새로운 디렉토리 생성
			if (!dir.exists()) { dir.mkdirs(); }
			// 파일이름의 포맷 정의, 현재시간을 이름으로 하여 겹치지 않도록
			SimpleDateFormat simpl = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
			Date now = new Date();
			// The yyyyMMdd_HHmmss pattern gives a 15-character name, and ".jpeg" is added for
			// filePath below.
			fileName = String.valueOf(simpl.format(now));
			String url = strings[0];
			File f = new File(localFilePath + "/"+fileName);
			f.exists();
			filePath = localFilePath + "/" + fileName + ".jpeg";
			InputStream input = null;
			File file;
			FileOutputStream output = null;
			try {
				URL downloadURL = new URL(url);
				HttpURLConnection urlConn = (HttpURLConnection) downloadURL.openConnection();
				// Copies in 8 KB chunks until read reports end of stream.
				byte[] byteArray = new byte[8192];
				input = urlConn.getInputStream();
				int i = 0;
				file = new File(filePath);
				output = new FileOutputStream(file);
				while((i = input.read(byteArray)) > 0) { output.write(byteArray,0,i); }
				input.close(); output.close(); urlConn.disconnect();
			} catch(Exception e) {e.printStackTrace(); filePath = null;}
			return null;
		}
		/**
		 * Runs on the UI thread after the copy finishes; scanning filePath lets the gallery list
		 * the new image. A failed copy cleared filePath, so nothing is scanned or reported saved.
		 */
		protected void onDownloadFinished(Void result) {
			super.onPostExecute(result);
			if (filePath == null) return;
			MediaScanner.getInstance(MainActivity.this).scanFile(filePath);
			Toast.makeText(MainActivity.this, AppUtils.getString(getAppContext(), R.string.toast_success), Toast.LENGTH_LONG).show();
		}
		@Override protected Void doInBackground(String... strings) {
			return downloadImage(strings);
		}
		@Override protected void onPostExecute(Void result) {
			onDownloadFinished(result);
		}
	}

	public class MessageHandler extends Handler {
		@Override public void handleMessage(Message msg) {
			// A fresh PrefStore is built for each message from the application context.
			PrefStore prefStore = new PrefStore(getAppContext());
			Intent i;
			switch (msg.what) {
				case 1000:
					// Code 1000 opens the push history screen with request code 1000 so its result
					// returns under that code.
					callShowPushNotification(MainActivity.this, true);
					i = new Intent (MainActivity.this, PushHistoryActivity.class);
					startActivityForResult(i, REQUEST_CODE);
				break;
				case 2000:
					// Code 2000 reads a day offset and an hour from AppConfig.settings; both must
					// be numeric strings, since Integer.parseInt throws on null or non-numeric
					// text.
					String period = (String) AppConfig.settings.get(AppConfig.pendingAnimation);
					String time = (String) AppConfig.settings.get(AppConfig.pendingMessageB);
					// The default Calendar is lenient, so a date past month end rolls over; with
					// period "3" and time "9" the stored value is three days ahead at 09:00:00 in
					// yyyy-MM-dd HH:mm:ss form.
					Calendar calendar = Calendar.getInstance(); calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + Integer.parseInt(period));
					calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time)); calendar.set(Calendar.MINUTE, 0); calendar.set(Calendar.SECOND, 0);
					SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					prefStore.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", sdfNow.format(calendar.getTime()));
					saveAlertState(AlarmPopupState.ALIM_ON_MAINTAIN);
				break;
			}
		}
	}// MessageHandler

	/**
	 * Subclasses supply the activity whose window hosts the fullscreen view; any call to
	 * onShowCustomView before this runs would fail on a null activity.
	 */
	public abstract  class FullscreenChromeClient extends WebChromeClient{
			private Activity activity;
			private final FrameLayout.LayoutParams containerParams;
			private View customView;
			private int originalOrientation;
			private WebChromeClient.CustomViewCallback customViewCallback;
			/**
			 * Consumes every touch so taps on the overlay never reach the page underneath.
			 */
			private class FullscreenContainer extends FrameLayout {
				public FullscreenContainer(Context context) { super(context); }
				@Override public boolean onTouchEvent(MotionEvent evt) { return true; }
			}
			private FrameLayout fullscreenContainer;
			public FullscreenChromeClient (Activity a) {
				activity = null;
				containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				activity = a;
			}

			@Override public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
				// Only one custom view may be shown; a second request is dismissed at once through
				// its own callback.
				if(customView != null) {
					callback.onCustomViewHidden();
					return;
				}
				// Saved so onHideCustomView can restore the orientation the video may have
				// changed.
				originalOrientation = activity.getRequestedOrientation();
				FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();

				fullscreenContainer = new FullscreenContainer(activity);
				fullscreenContainer.addView(view, containerParams);
				// Opaque black backdrop behind the video.
				fullscreenContainer.setBackgroundColor(0xff000000);
				decor.addView(fullscreenContainer, containerParams);
				customView = view;
				setFullscreen(true);
				customViewCallback = callback;
				super.onShowCustomView(view, callback);
			}

			@Override
			public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
				// The requested orientation is ignored, and both overloads share one path.
				onShowCustomView(view, callback);
			}

			private void setFullscreen(boolean enabled) {
				Window win = activity.getWindow();
				WindowManager.LayoutParams winParams = win.getAttributes();
				// Only the FLAG_FULLSCREEN bit is set or cleared, and other window flags are left
				// as they were.
				final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
				if (enabled) { winParams.flags |= bits;
				}
				else { winParams.flags &= ~bits;
					// Relies on customView still being set, which is why onHideCustomView calls
					// this before clearing it.
					if (customView != null) {  customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);  }
				}
				win.setAttributes(winParams);
			}

		// Asks for location only when the manifest declares fine location (or the lookup failed)
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			try {
				String[] permissions = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
				// When no permissions are declared, or fine location is missing, the method
				// returns without calling the callback, so the page gets no answer.
				if (permissions == null) {
					return;
				}
				boolean isLocationPermissionDeclared = false;
				for (String permission : permissions) {
					if (android.Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
						isLocationPermissionDeclared = true;
						break;
					}
				}
				if (!isLocationPermissionDeclared) {
					return;
				}
			} catch (PackageManager.NameNotFoundException e) { e.printStackTrace();}
			MainActivity activity = MainActivity.this;
			// Stored on the activity so the result of the request can answer this origin's
			// callback.
			activity.geoOrigin = origin;
			activity.geoCallback = callback;
			activity.permissionLauncher.launch(new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION });
		}

			@Override public void onHideCustomView() {
				if(customView == null) { return;
				}
				// Must run before customView is nulled so its system UI visibility is restored.
				setFullscreen(false);
				FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
				decor.removeView(fullscreenContainer);
				fullscreenContainer = null;
				customView = null;
				// Tells the WebView the fullscreen view is gone.
				customViewCallback.onCustomViewHidden();
				activity.setRequestedOrientation(originalOrientation);
			}

	}// FullscreenChromeClient

    /*
     * Accessors in the style of the ones above, for the fields that the nested handlers, tasks and
     * listeners and the window clients of this package (ChildWindowChromeClient, ChildWebChromeClient,
     * ChildWebViewClient, PopupWebChromeClient, PopupWebViewClient) read or set through an explicit
     * activity argument.
     */

    // Set by IntroTask just before the intro image starts loading.
    public static long lastBackPressTime2;

    // The inviteUserInfoKey setting, "true" when the invite text carries the user's name and id.
    private String inviteOption;

    static boolean isAlarmChecked(MainActivity activity) {
        return activity.alarmChecked;
    }

    // isSlideOpen is set when the notice image slid down, isSlideClose when it slid up.
    static boolean isSlideOpen(MainActivity activity) {
        return activity.isSlideOpen;
    }

    static boolean isSlideClosed(MainActivity activity) {
        return activity.isSlideClose;
    }

    static void setSlideOpen(MainActivity activity, boolean open) {
        activity.isSlideOpen = open;
    }

    static void setSlideClosed(MainActivity activity, boolean closed) {
        activity.isSlideClose = closed;
    }

    // True from the first slide of the drawer until it is opened or closed, so the login check
    // runs once per opening.
    static boolean isQuickMenuShowing(MainActivity activity) {
        return activity.quickMenuShowing;
    }

    // The quiet-hours (manager time) row.
    static LinearLayout getAlarmLayout(MainActivity activity) {
        return activity.managerLayout;
    }

    static TextView getAlarmTextView(MainActivity activity) {
        return activity.alarmTextView;
    }

    static AppState getAppState(MainActivity activity) {
        return activity.loginManager;
    }

    static TextView getBadgeText(MainActivity activity) {
        return activity.badgeText;
    }

    static LinearLayout getBottomBar(MainActivity activity) {
        return activity.bottomBar;
    }

    // The container of the folder menu (fab_container3).
    static LinearLayout getBottomLayout2(MainActivity activity) {
        return activity.alimLayout;
    }

    static LinearLayout getBottomMenu(MainActivity activity) {
        return activity.alarmLayout;
    }

    // The icon of the second notification switch.
    static ImageView getRightIcon(MainActivity activity) {
        return activity.rightIcon;
    }

    static TextView getCounterView(MainActivity activity) {
        return activity.counterView;
    }

    // "Y" or "N", the first notification switch (PREF_ALIM_VALUE).
    static String getCouponCode(MainActivity activity) {
        return activity.alarmValue;
    }

    static int getDisplayMode(MainActivity activity) {
        return activity.displayMode;
    }

    static DrawerLayout getDrawerLayout(MainActivity activity) {
        return activity.drawerLayout;
    }

    static Handler getHandler(MainActivity activity) {
        return activity.handler;
    }

    static LinearLayout getHeaderLayout(MainActivity activity) {
        return activity.headerLayout;
    }

    static LinearLayout getHeaderLayout2(MainActivity activity) {
        return activity.headerLayout2;
    }

    static TextView getHeaderTitle(MainActivity activity) {
        return activity.headerTitle;
    }

    static ValueCallback<String> getValueCallback(MainActivity activity) {
        return activity.mValueCallback;
    }

    static Dialog getLanguageDialog(MainActivity activity) {
        return activity.dialog;
    }

    static LinearLayout getNavLayout(MainActivity activity) {
        return activity.navLayout;
    }

    static ImageView getNoticeImage(MainActivity activity) {
        return activity.noticeImage;
    }

    static void setDownloadUrl(MainActivity activity, String url) {
        activity.downloadUrl = url;
    }

    static String getDownloadUrl(MainActivity activity) {
        return activity.downloadUrl;
    }

    static String getPendingUrl(MainActivity activity) {
        return activity.pendingUrl;
    }

    static PageState getPageState(MainActivity activity) {
        return activity.pageState;
    }

    static void setPageState(MainActivity activity, PageState state) {
        activity.pageState = state;
    }

    // The locale code picked in the language dialog (setLocaleCode stores it).
    static String getLocaleCode(MainActivity activity) {
        return activity.localeCode;
    }

    static TextView getSubtitleView(MainActivity activity) {
        return activity.subtitleView;
    }

    // The "noticlick" extra.
    static String getNotiClick(MainActivity activity) {
        return activity.notiClick;
    }

    static LinearLayout getSideMenuLayout(MainActivity activity) {
        return activity.sideMenuLayout;
    }

    static LinearLayout getTabLayout(MainActivity activity) {
        return activity.tabLayout;
    }

    static TextView getTitleView(MainActivity activity) {
        return activity.titleView;
    }

    static String getPendingValue(MainActivity activity) {
        return activity.pendingValue;
    }

    // Shown for a logged-out user when flagC is "Y" (left_state_icon).
    static LinearLayout getSideLayout(MainActivity activity) {
        return activity.leftStateIcon;
    }

    // Shown when flagC is "Y" (llay_top2).
    static LinearLayout getFullscreenContainer(MainActivity activity) {
        return activity.bottomMenuLayout;
    }

    static void setInviteOption(MainActivity activity, String option) {
        activity.inviteOption = option;
    }

    static String getInviteOption(MainActivity activity) {
        return activity.inviteOption;
    }

    // The query parameters that a powerappUpload link hands to the upload.
    static void setParams(MainActivity activity, ParamList params) {
        activity.uploadParams = params;
    }

    // Hands the link's upload parameters on as barotalkUpload hands its own, and readies the picker for them.
    static void setUploadParams(MainActivity activity) {
        Map<String, String> items = activity.uploadParams.getItems();
        setLaunchState(activity, UploadStep.INIT);
        setLoginUrl(activity, items.get("host"));
        setSearchUrl(activity, items.get("fileobj_name"));
        setMypageUrl(activity, items.get("mode"));
        setCartUrl(activity, items.get("auth_code"));
        setOrderUrl(activity, items.get("user_no"));
        setCategoryUrl(activity, items.get("no"));
    }

    static boolean isActivityVisible(MainActivity activity) {
        return !activity.isPaused;
    }

    static boolean isPaused(MainActivity activity) {
        return activity.isPaused;
    }

    // True while an alert dialog, such as the rooting alert, is shown.
    static boolean isDialogShowing(MainActivity activity) {
        return dialogShowing;
    }

    static void setCurrentPage(MainActivity activity, int page) {
        activity.currentPage = page;
    }

    // The URL to load again once the network is back.
    static void setCurrentUrl(MainActivity activity, String url) {
        activity.cachedValue = url;
    }

    // mkey (read by getMKey).
    static void setMKey(MainActivity activity, String key) {
        activity.mKey = key;
    }

    // msecure_key (read by getSecureKey).
    static void setSecureKey(MainActivity activity, String key) {
        activity.secureKey = key;
    }

    void setManagerValue(String managerValue) {
        this.managerValue = managerValue;
    }

    // Request code 10001.
    static void setUploadCallback(MainActivity activity, ValueCallback<Uri> callback) {
        activity.uploadCallback = callback;
    }

    // Request code 10004.
    static void setFileCallback(MainActivity activity, ValueCallback<Uri[]> callback) {
        activity.filePathCallback = callback;
    }

    static void setCameraUri(MainActivity activity, Uri uri) {
        activity.cameraImageUri = uri;
    }

    // A file for one camera capture in the app's picture folder.
    static File getCaptureFile() {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA).format(new Date()) + ".jpg";
        return new File(appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
    }

    // The text of a JavaScript confirm, shown by showConfirmDialog.
    static void setConfirmMessage(MainActivity activity, String message) {
        activity.confirmMessage = message;
    }

    static void setJsResult(MainActivity activity, JsResult result) {
        activity.pendingJsResult = result;
    }

    static String getRedirectUrl(MainActivity activity) {
        return activity.redirectUrl;
    }

    static void setMenuVisible(MainActivity activity, boolean visible) {
        activity.isMenuVisible = visible;
    }

    static void setLoading(MainActivity activity, boolean loading) {
        activity.isLoading = loading;
    }
}
