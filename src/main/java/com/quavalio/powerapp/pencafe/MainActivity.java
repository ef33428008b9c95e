/*
 * Hosts the app's main screen around a shared WebView and keeps the state of its menus,
 * notification settings and back navigation. Back presses walk the WebView history to the nearest
 * entry that checkLogin accepts, or else need a second press inside a two-second window to close
 * the activity. The notification controls write switch states and picked times to PrefStore.
 * Turning a setting off goes through a confirmation dialog, which updates preferences, visible
 * layouts and the server in a fixed order. Many static helpers take the activity as an argument
 * and read or write its private fields, so nested and anonymous listeners share one set of
 * activity state.
 */
package com.quavalio.powerapp.pencafe;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import app.util.ActivityState;
import util.AlarmOffDialog;
import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.AppWebView;
import app.util.LoaderState;
import app.util.PopupHelper;
import util.PrefStore;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

/**
 * Suppresses lint warnings about calls to APIs newer than the minimum SDK for the whole class, so
 * such calls are not flagged here.
 */
@SuppressLint({"NewApi"})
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
    public static View.OnClickListener dialogClickListener;
    private static Context appContext;
    // Being static, this reference keeps the WebView reachable until it is reassigned, and
    // navigateBack works on whatever view it holds.
    public static WebView webView;
    public static long lastResumeTime;
    public static long lastToastTime;
    public static boolean dialogShowing;
    public static Dialog sharedDialog;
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
    private Bitmap barcodeBitmap;
    private LinearLayout alimSettingLayout;
    private LinearLayout leftLayout;
    private ImageView alarmIcon;
    private LinearLayout centerLayout;
    private LinearLayout settingLayout;
    private LinearLayout rightLayout;
    private LinearLayout noticeLayout;
    private CoordinatorLayout.e_2 folderLayoutParams;
    private LinearLayout homeMenuLayout;
    private TextView counterView;
    private int iconSizePx;
    private LinearLayout categoryLayout;
    private AppWebView cacheHolder;
    private LinearLayout searchLayout;
    private AppWebView overlayWebView;
    private LinearLayout cartLayout;
    private ImageView barcodeImage;
    private int screenWidth;
    private LinearLayout myPageLayout;
    private LinearLayout codeLayout;
    private ValueCallback filePathCallback;
    private FrameLayout webContainer;
    private Uri cameraImageUri;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TextView titleView;
    private LoaderState dailyPopup;
    private float touchStartX;
    private TextView subtitleView;
    private LinearLayout alimTimeLayout;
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
    private ArrayList itemList;
    private String category;
    private ValueCallback uploadCallback;
    private TextView timeText;
    private LinearLayout emptyLayout;
    private String mainUrl;
    private String homeUrl;
    private String keyword;
    private NetworkReceiver networkReceiver;
    private WebView contentWebView;
    private String cachedValue = null;
    private boolean loadingError = false;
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
    private String managerValue = null;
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
    private String lastLoadedUrl = null;
    private int loadCount = 0;
    private boolean loadingPage = false;
    private boolean alimInitialized = false;
    private boolean cacheCleared = false;
    private boolean eventShown = false;
    private Dialog alimDialog = null;
    private String confirmMessage = null;
    private JsResult pendingJsResult = null;
    private View.OnClickListener confirmClickListener = null;
    private String geoOrigin = null;
    private String localeCode = null;
    String cameraFilePath = null;
    GeolocationPermissions.Callback geoCallback = null;

    // Registered while the activity is being constructed, as the activity result API requires
    // registration before the activity is started; the permission-to-grant map is handed to
    // onResultMap together with this activity.
    ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {

        onResultMap(MainActivity.this, result);

    });

    // Maps each known switch id to its own boolean preference key and stores the new checked
    // state. Ids not listed are ignored, and each change opens a fresh PrefStore.
    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            PrefStore pref = new PrefStore(MainActivity.this);

            if (id == R.id.led_switch) {
                pref.putBoolean("PREF_LED_VALUE", isChecked);
            } else if (id == R.id.vibration_switch) {
                pref.putBoolean("PREF_VIBRATION_VALUE", isChecked);
            } else if (id == R.id.sound_switch) {
                pref.putBoolean("PREF_SOUND_VALUE", isChecked);
            } else if (id == R.id.screen_switch) {
                pref.putBoolean("PREF_SCREEN_VALUE", isChecked);
            }
        }
    };

    private boolean alimOverrideChecked = false;

    private boolean alimInfoOverrideChecked = false;

    // Passes the picked hour and minute to applyAlarmTime under slot "1"; the second listener uses
    // slot "2", so one method serves both pickers.
    private TimePickerDialog.OnTimeSetListener firstTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            MainActivity.applyAlarmTime(MainActivity.this, "1", hourOfDay, minute);
        }
    };

    private TimePickerDialog.OnTimeSetListener secondTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            MainActivity.applyAlarmTime(MainActivity.this, "2", hourOfDay, minute);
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
    static String getHomeUrl(MainActivity activity) {
        return activity.homeUrl;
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

    // Goes back to the nearest earlier history entry accepted by checkLogin;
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
            // from the nearest older entry down to index 0 and stops at the first URL checkLogin
            // accepts.
            if (currentIndex > 1) {
                for (int i = currentIndex - 1; i > -1; i--) {
                    if (checkLogin(webBackForwardList.getItemAtIndex(i).getUrl())) {
                        findBackNum = i;
                        break;
                    }
                }
            }

            // With exactly one older entry, that entry decides alone: a normal goBack if it is
            // accepted, otherwise the double-press exit logic.
            if (currentIndex == 1) {
                webBackForwardList.getItemAtIndex(1).getUrl();
                    if (checkLogin(webBackForwardList.getItemAtIndex(0).getUrl())) {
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

    static void setAlimValue(MainActivity activity, String alimValue) {
        activity.alimValue = alimValue;
    }

    static void callInitAlimFlow(MainActivity activity) {
        activity.initAlimFlow();
    }

    static LinearLayout getAlimSettingLayout(MainActivity activity) {
        return activity.alimSettingLayout;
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
        return activity.alimTimeLayout;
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
                String messageFormat = AppUtils.getString(MainActivity.getAppContext(), 2131624168) + "\n%s (%s)";
                // Only the chosen setting is forced to N in both the field and the preference. The
                // other field is reloaded from preferences, defaulting to N, so both fields match
                // stored state before the checks below.
                if (forAlim) {
                    MainActivity.getImageView(MainActivity.this).setImageResource(2131231037);
                    MainActivity.setAlimValue(MainActivity.this, "N");
                    pref.putString("PREF_ALIM_VALUE", "N");
                    MainActivity.setAlimInfoValue(MainActivity.this, pref.getString("PREF_ALIM_INFO_VALUE", "N"));
                } else {
                    MainActivity.getCloseButton(MainActivity.this).setImageResource(2131231037);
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
                // The server-side setting sync runs only for a logged-in user. get() blocks until
                // the task finishes, so the steps below run after it completes. Interrupted or
                // failed runs are only printed and do not stop the flow.
                if (AppState.getInstance().isLoggedIn()) {
                    View view = MainActivity.this.findViewById(2131296521);
                    AsyncTask task = new AlarmSettingSyncTask(MainActivity.this, false, view);
                    try {
                        task.execute(new String[]{MainActivity.getCouponCode(MainActivity.this),
                                MainActivity.getEventPageUrl(MainActivity.this)}).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                MainActivity activity = MainActivity.this;
                // Runs whether or not the user is logged in. It is started without waiting, unlike
                // the task above.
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
    // getSettingsStore, and the helper's action calls J(5) on the object returned by getDrawer.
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
                MainActivity.getDrawer(MainActivity.this).J(5);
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
}
