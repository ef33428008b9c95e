package com.quavalio.powerapp.pencafe;

import app.util.AlarmSettingSyncTask;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.PopupHelper;
import util.PrefStore;
import app.util.SecureRequestTask;
import location.LocationChecker;
import location.LocationReceiver;
import push.PushInfo;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.snackbar.Snackbar;
import com.quavalio.powerapp.pencafe.receiver.NotificationReceiver;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener {
    private static final int REQUEST_CODE = 1000;
    public static View.OnClickListener mControlClickListener;
    private static Context mAppContext;
    public static WebView mWebView;
    public static long mLastResumeTime;
    public static boolean mDialogDismissed;
    public static Dialog dialog2;
    public static String message;
    public static JsResult mdialogResult2;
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
    private PopupHelper dialogHelper;
    private View.OnClickListener mListener;
    private ImageView mIcon;
    private String mAlarmValue;
    private AppState appManager;
    private String alimInfoValue;
    private TextView mSubTitle_text;
    private LinearLayout mBottomLayout;
    private ArrayList mItemList;
    private String mSettingsUrl;
    private ValueCallback mValueCallback;
    private LinearLayout mTopLayout;
    private final long mStartTime;
    private ArrayList mHistoryItems;
    private String mLocaleCode;
    boolean deferredLoaded;
    private String mLocationValue;
    private final int menuItemCount;
    private PageState mLaunchState;
    private String mTargetUrl;
    private boolean mIsNotifying;
    private boolean mAlertEnabled;
    private boolean mLocationGranted;
    private int mCount;
    private int mReloadCount;
    private boolean mIsFirstLaunch;
    private String lastUrl;
    private boolean mIsLayoutReady;
    private TimePickerDialog.OnTimeSetListener mTimeSetListener;

    public class ActiveHandler extends Handler {
        private boolean bActive = false;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                if (!isDialogDismissed(MainActivity.this)) {
                    runStateCheck(MainActivity.this);
                }
                boolean isLoginCheckEnabled = AppConfig.configValues.get(AppConfig.keyLoginCheck).equals("true");
                AppState manager = AppState.getInstance();
                Map headers = manager.getParams();
                applyHeaders(MainActivity.this, headers, isLoginCheckEnabled);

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
                                refreshPopup(MainActivity.this);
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
                            getDrawer(MainActivity.this).setDrawerListener(new DrawerLayout.DrawerListener() {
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
                                            reloadState(MainActivity.this);
                                            // 로케이션 기능 가용여부 확인
                                            LocationChecker locationChecker = LocationChecker.getInstance();
                                            try {
                                                // 기능이 작동하지 않을경우 실행
                                                if (!locationChecker.isLocationEnabled(MainActivity.this)) {
                                                    // 알람창 아이콘 OFF 흐림
                                                    getAlarmIcon(MainActivity.this).setImageResource(R.mipmap.main_header_power_off);

                                                    setCurrentPageUrl(MainActivity.this, "N");

                                                    new PrefStore(MainActivity.this).putString("PREF_LOCATION_VALUE", "N");

                                                    Intent intent = new Intent(MainActivity.this, LocationReceiver.class);
                                                    PendingIntent pendingIntent = null;
                                                    // 31버전 이상 플래그 추가
                                                    if (Build.VERSION.SDK_INT >= 31) {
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
                                                boolean popup = checkPopupPending(MainActivity.this);
                                                setFlagI(MainActivity.this, true);
                                                if (!popup) {
                                                    AppUtils.evaluateJavascript(mWebView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
                                                }
                                            }
                                        }
                                        slideOffsets.clear();
                                    }
                                }

                                @Override
                                public void c(View drawerView) {
                                    setFlagI(MainActivity.this, false);
                                }

                                @Override
                                public void d(View drawerView) {
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    setFlagI(MainActivity.this, false);
                                    if (getPrimaryValue(MainActivity.this).equals("Y")) {
                                        if (getSearchEditText(MainActivity.this).getText().toString().isEmpty()) {
                                            prefs.putString("PREF_MANAGER_START_VALUE", "");
                                        } else {
                                            prefs.putString("PREF_MANAGER_START_VALUE", getSearchEditText(MainActivity.this).getText().toString());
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
                                    setShouldRefreshIcons(MainActivity.this, true);
                                    frame.removeView(getMenuIcon(MainActivity.this));
                                    setUploadCallback(MainActivity.this, null);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    if (ActiveHandler.getActive(ActiveHandler.this))
                                        return;
                                    // 드로어 잠금 설정
                                    if (AppConfig.configValues.get(AppConfig.keyDrawerLock) == "true") {
                                        getDrawer(MainActivity.this).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    }
                                    String value113 = AppConfig.configValues.get(AppConfig.keyAlimValue);
                                    String value114 = AppConfig.configValues.get(AppConfig.keyAlimInfoValue);
                                    PrefStore prefs = new PrefStore(MainActivity.this);
                                    if (value113.isEmpty() || value114.isEmpty()) {
                                        View v = (View) findViewById(R.id.layout);
                                        AlarmSettingSyncTask task = new AlarmSettingSyncTask(MainActivity.this, false, v);
                                        try {
                                            task.execute(value113, value114).get();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        if (value113.equals("Y") || value113.equals("N"))
                                            prefs.putString("PREF_ALIM_VALUE", value113);
                                        if (value114.equals("Y") || value114.equals("N"))
                                            prefs.putString("PREF_ALIM_INFO_VALUE", value114);
                                    }
                                    setFrameSpin(MainActivity.this, frame);

                                    // webView가 보이게
                                    mWebView.setVisibility(View.VISIBLE);

                                    runResetState(MainActivity.this);

                                    runUpdateMenu(MainActivity.this);
                                }
                            });
                            mLastResumeTime = System.currentTimeMillis();
                            // 메인페이지와 웹뷰의 애니메이션 호출
                            Animation anim;

                            String valueCMain = AppConfig.configValues.get(AppConfig.keyDelayMs);
                            if (valueCMain != null) {
                                if (!valueCMain.equals("")) {
                                    int i = Integer.parseInt(valueCMain);
                                }
                            }
                            anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.a2_in);
                            final WebView pageView = mWebView;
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
                                                                                task.setWebView(mWebView);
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
                                                                                        if (Build.VERSION.SDK_INT >= 31)
                                                                                            Snackbar.make(findViewById(R.id.layout), "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)", Snackbar.LENGTH_LONG).show();
                                                                                        else
                                                                                            AppUtils.showToast(MainActivity.this, "혜택을 받으려면 로그인이 필요합니다.\n(푸시내용보기에서 버튼 선택)");
                                                                                        mWebView.loadUrl(pinfo.linkUrl);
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
                                                                                                AppUtils.evaluateJavascript(mWebView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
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
                                                                                    mWebView.loadUrl(pinfo.linkUrl);
                                                                                }
                                                                            }, 2000);
                                                                        } else {
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    AppState manager3 = AppState.getInstance();
                                                                                    if (!manager3.isInitialized()) {
                                                                                        String value = AppConfig.configValues.get(AppConfig.keyLoginRedirect);
                                                                                        if (value.equals("N")) {
                                                                                            Intent intent = new Intent(MainActivity.this, PushHistoryActivity.class);
                                                                                            startActivityForResult(intent, REQUEST_CODE);
                                                                                        } else {
                                                                                            setBarcodeVisible(MainActivity.this, true);
                                                                                            AppUtils.evaluateJavascript(mWebView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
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
                                        String value = pinfo2.deliveryKey.replace("|makepowerapp", "");
                                        boolean isLocationValue = value.equals("location");

                                        String pushValue = prefs.getString("PREF_ALIM_VALUE", "N");
                                        String infoValue = prefs.getString("PREF_ALIM_INFO_VALUE", "N");
                                        boolean flaga = true;
                                        if (value.equals("00") || isLocationValue || (!pushValue.equals("Y")) && (!infoValue.equals("Y")))
                                            flaga = false;
                                        else if (Integer.parseInt(value) <= -2)
                                            flaga = false;
                                        if (flaga) {
                                            prefs2.putString("PREF_ONETIME_RKEY_VALUE", pinfo2.deliveryKey.replace("|makepowerapp", ""));
                                            prefs2.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                                            NotificationReceiver.PushStatsTask task = new NotificationReceiver.PushStatsTask();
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
                                                        AppUtils.evaluateJavascript(mWebView, "javascript:checkPowerappLoginState();", getValueCallback(MainActivity.this));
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

                                    if(!GCMIntentService.isWithinQuietHours()){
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
                                                applyFlag(MainActivity.this, false);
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
                }, Integer.parseInt(AppConfig.configValues.get(AppConfig.keyDelayMs)) * 1000);
            } else if (msg.what == 1) {
                AppUtils.log(AppUtils.LogLevel.INFO, "logUrl :" + AppConfig.configValues.get(AppConfig.keyNotiLogUrl));
                if (AppConfig.configValues.get(AppConfig.keyNotiLogUrl) != null) {
                    AppUtils.log(AppUtils.LogLevel.INFO, "mNotiTime :" + getSecondaryValue(MainActivity.this));
                    if (getSecondaryValue(MainActivity.this) != null) {
                        try {
                            AppUtils.checkNotiTime(MainActivity.this);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!isDialogDismissed(MainActivity.this)) {
                    runStateCheck(MainActivity.this);
                }
                String url;
                if (AppConfig.secureDomain) {
                    url = "http://secure.mall-host.example/m/"
                            + "member.html?type=login&msecure_key="
                            + getSecureKey(MainActivity.this) + "&mkey=" + getHomeUrl(MainActivity.this) + "&auto_login=Y";
                } else {
                    url = AppConfig.domainUrl + "m/"
                            + "member.html?type=login&msecure_key="
                            + getSecureKey(MainActivity.this) + "&mkey=" + getHomeUrl(MainActivity.this) + "&auto_login=Y";
                }
                if (getPendingUrl(MainActivity.this) != null) {
                    url += "&" + getPendingUrl(MainActivity.this);
                }

                if (getSecureKey(MainActivity.this) == null || getSecureKey(MainActivity.this).isEmpty()) {
                    url = AppConfig.domainUrl + "m/";
                    if (getPendingUrl(MainActivity.this) != null) {
                        url += "?" + getPendingUrl(MainActivity.this);
                    }
                }
                final Map<String, String> headers = new HashMap<String, String>();
                headers.put("PowerApp", "PowerApp");
                mWebView.loadUrl(url, headers);

                if (getBaseUrl(MainActivity.this) != null) {
                    if (getBaseUrl(MainActivity.this).startsWith("/m/")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.log(AppUtils.LogLevel.ERROR, "AppConfig.DOMAIN+mDirectLink is " + AppConfig.domainUrl + getBaseUrl(MainActivity.this));
                                mWebView.loadUrl(AppConfig.domainUrl + getBaseUrl(MainActivity.this), headers);
                            }
                        }, 2000);
                    }
                }
                if (!deferredLoaded) {
                    if (getPageTitle(MainActivity.this) != null) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getPageTitle(MainActivity.this).startsWith("http")) {
                                    mWebView.loadUrl(getPageTitle(MainActivity.this));
                                    deferredLoaded = true;
                                }
                            }
                        }, 2000);
                    }
                }

                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(url, "refurl=powerapp");
                runFlushCookies(MainActivity.this);

                AppState appManager = getAppState(MainActivity.this);

                appManager.setWebView(mWebView);

                boolean isRooted = isPendingReady(MainActivity.this);
                AppUtils.log(AppUtils.LogLevel.ERROR, "isRooted :" + isRooted);
                if (isRooted) {
                    mControlClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            if (id == R.id.buttonPositive) {
                                AppUtils.clearSession();

                                Intent intent = new Intent(
                                        android.content.Intent.ACTION_VIEW,
                                        Uri.parse(AppConfig.domainUrl + "m/"));

                                intent.setPackage("com.android.chrome");
                                startActivity(intent);

                                finish();
                                mDialogDismissed = false;
                            }
                        }
                    };
                    message = AppUtils.getString(getAppContext(), R.string.dialog_root_message);
                    dialog2 = AppUtils.createDialog(getAppContext(), message, mControlClickListener, true);
                    mDialogDismissed = true;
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

    public static enum AlarmPopupState {
        DEFAULT, ALIM_ON_ALERTPOPUP_OPEN, ALIM_ON_NEVER_SHOW, ALIM_ON_MAINTAIN, ALIM_ON_CHANGE_YES, ALIM_ON_EVENT_COMPLETE, ALIM_ON_EVENT_END;
        public static AlarmPopupState parse(String value){
            try {
                return valueOf(value);
            } catch (Exception e){
                e.printStackTrace();
            }
            return DEFAULT;
        }
    }

}
