package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.AppWebView;
import app.util.IntroTask;
import util.PrefStore;
import app.util.SecureRequestTask;
import push.PushInfo;
import location.LocationChecker;
import location.LocationReceiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private String cachedValue = null;
    public static Dialog dialog2;
    public static String dialogMessage;
    public static boolean dialogShowing = false;

    // Global Parameter
    private Dialog dialog = null;
    private static Context appContext;
    private int displayMode;
    private final int screenMode;
    private boolean isReady;
    private long lastBackPressTime;
    public static View.OnClickListener dialogClickListener;
    private NetworkReceiver networkReceiver;
    private boolean clickLocked;
    boolean deferredLoaded;
    // Global UI Parameter
    public static WebView webView;
    private AppWebView overlayWebView;
    private AppWebView cacheHolder;

    private String lastUrl;
    private boolean isMenuVisible;
    private boolean isLoading;
    private String homeUrl;
    private String alimInfoValue;
    private String alimInfoValue2;
    private DrawerLayout drawerLayout;
    private LinearLayout leftLayout;
    private String currentUrl2;
    private boolean historyShown;
    private AppState loginManager;
    private String mKey;
    private String autoLoginValue;
    private String keyword;
    private String currentUrl3;
    private String lastLoadedUrl;
    private boolean alertEnabled;
    private boolean alarmEnabled;
    private boolean isConfirmShowing;
    private ImageView iconView;
    private TextView titleText;
    private boolean hasNotice;
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private boolean isNotifying;
    private boolean cacheStale;
    private UploadStep uploadStep;

    private LinearLayout buttonLayout;
    private LinearLayout alarmLayout;
    private View.OnClickListener clickListener;

    private ImageView menuIcon;
    private ImageView badgeIcon;




    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            refreshBadge(true, true);
        }
    }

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
            setFolderVisible(true);
        }
        if (dialogShowing) {
            showGeolocationDialog();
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
        homeUrl = intent.getStringExtra("msecurekey");
        mKey = intent.getStringExtra("mkey");
        autoLoginValue = intent.getStringExtra("direct_link");
        keyword = intent.getStringExtra("keywordParam");
        lastLoadedUrl = intent.getStringExtra("noticlick");
        currentUrl3 = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
        AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + lastLoadedUrl);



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
        if (AppConfig.storeVersionCache.isEmpty()) {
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
                    if (id == R.id.chromeBtn) {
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
                        cacheHolder.resetPage();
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
                        overlayWebView.resetPage();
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
                    setFolderVisible(false);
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
                        if (deferredUrl.startsWith("http")) {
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
                        startActivityForResult(in2, 1000);
                        return;
                    }

                    if (AppConfig.shopId.equals("demostore2")) {
                        Intent in2 = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(in2, 1000);
                    } else if (!isSecond && (AppConfig.shopId.equals("demostore3") || AppConfig.shopId.equals("demostore4") || AppConfig.shopId.equals("demostore5"))) {
                        Intent in2 = new Intent(MainActivity.this, PushHistoryActivity.class);
                        startActivityForResult(in2, 1000);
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
                            PushBenefitTask benefitTask = new PushBenefitTask(MainActivity.this, pushInfo.path);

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
                                    if (pushInfo.link != null && pushInfo.link.length() > 0) {
                                        int databaseId = pushInfo.databaseId;
                                        SecureRequestTask secureRequest = new SecureRequestTask(MainActivity.this, databaseId);
                                        secureRequest.setPath(pushInfo.link);
                                        secureRequest.setWebView(webView);
                                        secureRequest.execute(new String[]{pushInfo.path});
                                    } else {
                                        Handler handler = new Handler();
                                        handler.postDelayed(() -> {
                                            Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                            startActivityForResult(in, 1000);
                                        }, 1000);
                                    }
                                } else {
                                    if (pushInfo.link != null && pushInfo.link.length() > 0) {
                                        if (!pushInfo.link.startsWith("http"))
                                            pushInfo.link = AppConfig.baseUrl + "m/" + pushInfo.link;

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (Build.VERSION.SDK_INT >= 31) Snackbar.make(MainActivity.this.findViewById(R.id.webView), AppUtils.getText(MainActivity.getAppContext(), R.string.push_alarm_move_to_description), Snackbar.LENGTH_LONG).show();
                                                else AppUtils.showToast(MainActivity.this, AppUtils.getText(MainActivity.getAppContext(), R.string.push_alarm_move_to_description));
                                                webView.loadUrl(pushInfo.link);
                                            }
                                        }, 2000);
                                    } else {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                if (AppConfig.settingsMap.get(AppConfig.pushLoginCheckKey).equals("N")) {
                                                    Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(in, 1000);
                                                } else {
                                                    setBarcodeVisible(MainActivity.this, true);
                                                    String context = "javascript:checkPowerappLoginState();";
                                                    AppUtils.evaluateScript(webView, context, getValueCallback(MainActivity.this));
                                                }
                                            }
                                        }, 1000);
                                    }
                                }
                            } else {
                                if (pushInfo.link != null && pushInfo.link.length() > 0) {
                                    if (!pushInfo.link.startsWith("http")) {
                                        pushInfo.link = AppConfig.baseUrl + "m/" + pushInfo.link;
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                webView.loadUrl(pushInfo.link);
                                            }
                                        }, 2000);
                                    }
                                } else {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!pushInfo.isBenefit()) {
                                                if (AppConfig.settingsMap.get(AppConfig.pushLoginCheckKey).equals("N")) {
                                                    Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                    startActivityForResult(in, 1000);
                                                } else {
                                                    setBarcodeVisible(MainActivity.this, true);
                                                    String context = "javascript:checkPowerappLoginState();";
                                                    AppUtils.evaluateScript(webView, context, getValueCallback(MainActivity.this));
                                                }
                                            } else {
                                                Intent in = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                startActivityForResult(in, 1000);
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
                            if (Build.VERSION.SDK_INT >= 31) Snackbar.make(this.findViewById(R.id.webView), text, Snackbar.LENGTH_LONG).show();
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
                    if (Build.VERSION.SDK_INT >= 31) {
                        pI = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    } else {
                        pI = PendingIntent.getActivity(this, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    AlarmManager aM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    aM.cancel(pI);

                    LocationChecker checker = LocationChecker.getInstance();
                    checker.stopUpdates(this);
                    text = String.format(text, AppConfig.settingsMap.get(AppConfig.logoIcon), dTime);
                    if (Build.VERSION.SDK_INT >= 31) Snackbar.make(this.findViewById(R.id.webView), text, Snackbar.LENGTH_LONG).show();
                    else AppUtils.showToast(this, text);
                }

                prefStore.putBoolean("PREF_LOCATION_DIALOG", true);
                break;
            }
        }
    }

}
