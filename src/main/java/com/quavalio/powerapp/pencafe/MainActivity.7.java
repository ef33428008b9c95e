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
package com.quavalio.powerapp.pencafe;

import analytics.AnalyticsInterface;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import org.json.JSONException;
import org.json.JSONObject;
import app.util.ActivityState;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import util.PrefStore;
import app.util.WebViewConfigurator;

/**
 * NewApi lint warnings are suppressed for the whole class, so API-level checks are not enforced at
 * build time; the SDK_INT tests below are the only version guards.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Read through getAppContext() by the listeners below to look up string resources and display
     * metrics.
     */
    private static Context appContext;
    /**
     * Static and reassigned on every setupViews call; the listeners read this field rather than a
     * captured local, so they always act on the most recently assigned WebView.
     */
    public static WebView webView;
    public static boolean dialogShowing;
    private String currentUrl;
    private DrawerLayout drawerLayout;
    /**
     * Looked up lazily in setupViews only when still null, then given a background drawable that
     * depends on the header color setting.
     */
    private LinearLayout bottomItemTwo;
    /**
     * Its height is fixed in setupViews from the menuSize setting: 40, 50 or 60 dp.
     */
    private LinearLayout bottomLayout;
    private LinearLayout tabLayout;
    private ProgressBar progressBar;
    private TextView badgeView;
    private ActivityState chromeClient;
    private LinearLayout bottomMenuLayout;
    private View.OnClickListener clickListener;
    private TextView cancelText;
    private LinearLayout categoryLayout;
    private AppState loginManager;
    private TextView titleText;
    private TextView linkText;
    private String alimInfoValue2;
    private String targetUrl;
    private String redirectUrl;
    private NetworkReceiver networkReceiver;
    private final long delayMillis;
    /**
     * Exposed to other classes only through isPageReady.
     */
    private boolean isReady;
    private String pushUrl;
    private String pushMessage;
    private boolean quickMenuShowing;
    private String pushTitle;
    /**
     * Set to true unconditionally at the end of the layout part of setupViews.
     */
    private boolean appAddQuickMenu;
    private int retryCount;
    private boolean launched;
    /**
     * Written by the global layout listener through setKeyboardOpen on every layout pass, so it
     * tracks whether the soft keyboard currently covers the screen.
     */
    private boolean keyboardOpen;
    androidx.activity.result.b_2 resultLauncher;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Synchronized on the activity, so two calls cannot interleave their inflations and lookups.
     * Steps run in a fixed order: inflate the header, theme and one more layout into their
     * containers; recolor the header when the theme is not DEFAULT; assign webView and configure
     * it; size the bottom menu; lock the drawer; then attach the touch and layout listeners, which
     * depend on the views found earlier.
     */
    private synchronized void setupViews() {
        // Value 2 is SCREEN_ORIENTATION_USER, so rotation follows the user's system setting.
        setRequestedOrientation(2);
        // Chooses among three header layouts: HALF with a non-DEFAULT theme, HALF with the DEFAULT
        // theme, or any other style. appHeaderStyle and appTheme must both be present in
        // AppConfig.values, because equals is called on them directly and a missing value throws
        // NullPointerException.
        if (((String) AppConfig.values.get(AppConfig.appHeaderStyle)).equals("HALF") && !((String) AppConfig.values.get(AppConfig.appTheme)).equals("DEFAULT")) {
            View.inflate(this, 2131492934, (ViewGroup) findViewById(2131296521));
        } else if (((String) AppConfig.values.get(AppConfig.appHeaderStyle)).equals("HALF")) {
            View.inflate(this, 2131492933, (ViewGroup) findViewById(2131296521));
        } else {
            View.inflate(this, 2131492935, (ViewGroup) findViewById(2131296521));
        }
        getWindow().setFlags(4, 4);
        // Any theme value other than WHITE, GRAY or BLACK, including DEFAULT, gets the last
        // layout. The root it returns is used below to find the header views.
        String appTheme = (String) AppConfig.values.get(AppConfig.appTheme);
        View appThemeLayout;
        if (appTheme.equals("WHITE")) {
            appThemeLayout = View.inflate(this, 2131492941, (ViewGroup) findViewById(2131296599));
        } else if (appTheme.equals("GRAY")) {
            appThemeLayout = View.inflate(this, 2131492942, (ViewGroup) findViewById(2131296599));
        } else if (appTheme.equals("BLACK")) {
            appThemeLayout = View.inflate(this, 2131492943, (ViewGroup) findViewById(2131296599));
        } else {
            appThemeLayout = View.inflate(this, 2131492940, (ViewGroup) findViewById(2131296599));
        }
        View.inflate(this, 2131492939, (ViewGroup) findViewById(2131296347));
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
                        RelativeLayout topLayout = (RelativeLayout) appThemeLayout.findViewById(2131296725);
                        LinearLayout topLayout2 = (LinearLayout) appThemeLayout.findViewById(2131296726);
                        ImageView topImage = (ImageView) appThemeLayout.findViewById(2131296727);
                        TextView topTitle = (TextView) appThemeLayout.findViewById(2131296728);
                        View topLine = appThemeLayout.findViewById(2131296724);
                        LinearLayout topLayoutQuick = (LinearLayout) appThemeLayout.findViewById(2131296721);
                        ImageView topImageQuick = (ImageView) appThemeLayout.findViewById(2131296722);
                        TextView topTitleQuick = (TextView) appThemeLayout.findViewById(2131296723);
                        View topLineQuick = appThemeLayout.findViewById(2131296720);
                        LinearLayout bottomLayoutQuick = (LinearLayout) appThemeLayout.findViewById(2131296730);
                        ImageView bottomImageQuick = (ImageView) appThemeLayout.findViewById(2131296731);
                        TextView bottomTitleQuick = (TextView) appThemeLayout.findViewById(2131296732);
                        View bottomLineQuick = appThemeLayout.findViewById(2131296729);
                        // Unlike the views above, this one is searched across the whole activity
                        // and cached in the field for later calls.
                        if (bottomItemTwo == null) {
                            bottomItemTwo = (LinearLayout) findViewById(2131296592);
                        }
                        // Each branch paints the header, the quick-menu top bar and the quick-menu
                        // bottom bar the same way. Colors are ARGB, so "#dd000000" is black with
                        // alpha 0xdd. A color value other than BLACK, WHITE or GRAY leaves all
                        // colors unchanged.
                        if (appFirstColorValue.equals("BLACK")) {
                            topLayout.setBackgroundColor(Color.parseColor("#dd000000"));
                            topImage.setImageResource(2131230938);
                            topTitle.setTextColor(Color.parseColor("#ffffff"));
                            topLine.setBackgroundColor(Color.parseColor("#444444"));
                            bottomItemTwo.setBackgroundResource(2131230923);
                            topLayoutQuick.setBackgroundColor(Color.parseColor("#dd000000"));
                            topImageQuick.setImageResource(2131230936);
                            topTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            topLineQuick.setBackgroundColor(Color.parseColor("#444444"));
                            bottomLayoutQuick.setBackgroundColor(Color.parseColor("#dd000000"));
                            bottomImageQuick.setImageResource(2131230940);
                            bottomTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            bottomLineQuick.setBackgroundColor(Color.parseColor("#444444"));
                        } else if (appFirstColorValue.equals("WHITE")) {
                            topLayout.setBackgroundColor(Color.parseColor("#eeffffff"));
                            topImage.setImageResource(2131230937);
                            topTitle.setTextColor(Color.parseColor("#555555"));
                            topLine.setBackgroundColor(Color.parseColor("#D1D1D1"));
                            bottomItemTwo.setBackgroundResource(2131230921);
                            topLayoutQuick.setBackgroundColor(Color.parseColor("#eeffffff"));
                            topImageQuick.setImageResource(2131230935);
                            topTitleQuick.setTextColor(Color.parseColor("#555555"));
                            topLineQuick.setBackgroundColor(Color.parseColor("#D1D1D1"));
                            bottomLayoutQuick.setBackgroundColor(Color.parseColor("#eeffffff"));
                            bottomImageQuick.setImageResource(2131230939);
                            bottomTitleQuick.setTextColor(Color.parseColor("#555555"));
                            bottomLineQuick.setBackgroundColor(Color.parseColor("#D1D1D1"));
                        } else if (appFirstColorValue.equals("GRAY")) {
                            topLayout.setBackgroundColor(Color.parseColor("#EE737373"));
                            topImage.setImageResource(2131230938);
                            topTitle.setTextColor(Color.parseColor("#ffffff"));
                            topLine.setBackgroundColor(Color.parseColor("#999999"));
                            bottomItemTwo.setBackgroundResource(2131230923);
                            topLayoutQuick.setBackgroundColor(Color.parseColor("#EE737373"));
                            topImageQuick.setImageResource(2131230936);
                            topTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            topLineQuick.setBackgroundColor(Color.parseColor("#999999"));
                            bottomLayoutQuick.setBackgroundColor(Color.parseColor("#EE737373"));
                            bottomImageQuick.setImageResource(2131230940);
                            bottomTitleQuick.setTextColor(Color.parseColor("#ffffff"));
                            bottomLineQuick.setBackgroundColor(Color.parseColor("#999999"));
                        }
                        // Gravity 17 is CENTER. Gravity 19 is CENTER_VERTICAL (16) plus LEFT (3),
                        // and it gets the 16 dp left inset computed above. Any other align value
                        // keeps each layout's own gravity.
                        if (appFirstLineValue.equals("CENTER")) {
                            topLayout2.setGravity(17);
                            topLayoutQuick.setGravity(17);
                            bottomLayoutQuick.setGravity(17);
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
        webView = (WebView) findViewById(2131296848);
        setWebViewSettings();
        setUserAgent();
        bottomLayout = (LinearLayout) findViewById(2131296369);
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
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.height = (int) TypedValue.applyDimension(1, (float) menuHeight, getResources().getDisplayMetrics());
        bottomLayout.setLayoutParams(params);
        drawerLayout = (DrawerLayout) findViewById(2131296494);
        // Mode 1 is LOCK_MODE_LOCKED_CLOSED, so the drawer cannot be opened by a swipe and opens
        // only when code opens it.
        drawerLayout.setDrawerLockMode(1);
        appAddQuickMenu = true;
        // Slides the quick menu according to the scroll direction of each touch gesture
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Every path returns false, so the WebView still handles the touch itself
                // (scrolling, clicks); this listener only watches the gesture. In the touchable
                // state it just hides the notice image.
                if (MainActivity.isAppTouchable(MainActivity.this)) {
                    if (MainActivity.getNoticeImage(MainActivity.this) != null) {
                        MainActivity.getNoticeImage(MainActivity.this).setVisibility(View.GONE);
                    }
                    return false;
                }
                if (MainActivity.isAppFirst(MainActivity.this)) {
                    int action = event.getAction();
                    // Action 0 is ACTION_DOWN and 1 is ACTION_UP. The scroll offset at press time
                    // is compared with the offset at release. For example, down at 100 and up at
                    // 400 gives Y = 300, a downward scroll; Y = 0, as in a plain tap, starts no
                    // animation.
                    if (action == 0) {
                        MainActivity.setFirstScrollY(MainActivity.this, (float) MainActivity.webView.getScrollY());
                    } else if (action == 1) {
                        MainActivity.setSecondScrollY(MainActivity.this, (float) MainActivity.webView.getScrollY());
                        float Y = MainActivity.getSecondScrollY(MainActivity.this) - MainActivity.getFirstScrollY(MainActivity.this);
                        // The scrolledDown and scrolledUp flags are each set when their own
                        // animation runs and cleared by the opposite one. So two downward swipes
                        // in a row animate only once, until an upward swipe resets the state.
                        if (0.0f < Y && !MainActivity.isScrolledDown(MainActivity.this)) {
                            // Picks one of three animation resources using the same menuSize value
                            // that sized the bottom bar.
                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772006);
                            String appMenuSizeValue = (String) AppConfig.values.get(AppConfig.menuSize);
                            if (appMenuSizeValue != null) {
                                if (appMenuSizeValue.equals("middle")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772009);
                                } else if (appMenuSizeValue.equals("high")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772008);
                                }
                            }
                            int density = MainActivity.getAppContext().getResources().getDisplayMetrics().densityDpi;
                            if (appMenuSizeValue != null) {
                                if (appMenuSizeValue.equals("middle")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772009);
                                } else if (appMenuSizeValue.equals("high")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772008);
                                }
                            }
                            MainActivity.setScrolledDown(MainActivity.this, true);
                            MainActivity.setScrolledUp(MainActivity.this, false);
                            // Fill-after keeps the view at the animation's end position instead of
                            // snapping back when the animation finishes.
                            animation.setFillAfter(true);
                            MainActivity.getNoticeImage(MainActivity.this).startAnimation(animation);
                        } else if (Y < 0.0f && !MainActivity.isScrolledUp(MainActivity.this)) {
                            Animation animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772002);
                            int density2 = MainActivity.getAppContext().getResources().getDisplayMetrics().densityDpi;
                            String appMenuSizeValue = (String) AppConfig.values.get(AppConfig.menuSize);
                            if (appMenuSizeValue != null) {
                                if (appMenuSizeValue.equals("middle")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772005);
                                } else if (appMenuSizeValue.equals("high")) {
                                    animation = AnimationUtils.loadAnimation(MainActivity.this, 2130772004);
                                }
                            }
                            MainActivity.setScrolledUp(MainActivity.this, true);
                            MainActivity.setScrolledDown(MainActivity.this, false);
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
        webView.getSettings().setCacheMode(-1);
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
                if (Build.VERSION.SDK_INT <= 32 && MainActivity.this.getApplicationContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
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
                request.setNotificationVisibility(1);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, str);
                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService("download");
                if (dm != null) {
                    dm.enqueue(request);
                }
                // Toast length 1 is LENGTH_LONG.
                Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(2131624041), 1).show();
            }
        });
        // Fixes the text scale at 100% regardless of the system font-size setting.
        webView.getSettings().setTextZoom(100);
        // Runs after the settings above, so any setting it changes on this WebView replaces the
        // value set here.
        new WebViewConfigurator(this).configure(webView);
        CookieManager.getInstance();
        webView.getSettings().setMixedContentMode(0);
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
                if (result.getType() != 5) {
                    if (result.getType() != 8) {
                        return false;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(AppUtils.getStringRes(MainActivity.getAppContext(), 2131624082));
                // The items are added in a fixed order that the click handler relies on by index:
                // 0 saves the image, 1 copies the URL to the clipboard, and any other index opens
                // the URL with an ACTION_VIEW intent.
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(MainActivity.this, android.R.layout.select_dialog_item);
                adapter.add(AppUtils.getStringRes(MainActivity.getAppContext(), 2131624080));
                adapter.add(AppUtils.getStringRes(MainActivity.getAppContext(), 2131624079));
                adapter.add(AppUtils.getStringRes(MainActivity.getAppContext(), 2131624081));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.log(AppUtils.LogLevel.ERROR, "id :" + which + ", name : " + ((String) adapter.getItem(which)));
                        if (which == 0) {
                            // API 29 and below hand the URL to ImageDownloadTask. Newer versions
                            // enqueue a DownloadManager request instead.
                            if (Build.VERSION.SDK_INT <= 29) {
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
                                request.setNotificationVisibility(1);
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, ImgFileName);
                                DownloadManager dm = (DownloadManager) MainActivity.this.getSystemService("download");
                                if (dm != null) {
                                    dm.enqueue(request);
                                    Toast.makeText(MainActivity.this.getApplicationContext(), MainActivity.this.getString(2131624041), 1).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (which == 1) {
                            ((ClipboardManager) MainActivity.this.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("label", result.getExtra()));
                            // Confirms the copy with a short toast (length 0 is LENGTH_SHORT).
                            Toast.makeText(MainActivity.this, AppUtils.getStringRes(MainActivity.getAppContext(), 2131624007), 0).show();
                        } else {
                            // Hands the image URL to whichever app handles ACTION_VIEW for it.
                            Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(result.getExtra()));
                            MainActivity.this.startActivity(intent1);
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
}
