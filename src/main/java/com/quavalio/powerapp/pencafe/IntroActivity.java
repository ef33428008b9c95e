/*
 * Shows an intro screen that fetches and sends a push token on a background thread, then either
 * checks the runtime permissions needed for the device's Android version or, without network,
 * shows an intro image and a blocking dialog. When the required permissions are already held, or
 * are granted through the Allow button and onRequestPermissionsResult, buildUserAgent,
 * saveLaunchTime and handleIntentData run in that order. handleIntentData gathers
 * install-referrer, deep-link and notification-click data into fields, and startMainActivity
 * copies those fields into an intent for MainActivity and finishes this activity.
 * onConfigurationChanged rebuilds the offline dialog from the message and listener kept in fields.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import util.AppUtils;
import util.AppUtils.LogLevel;
import util.PermissionHelper;
import util.PrefStore;
import util.ReferrerTask;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * 접근 권한 확인 후 MainActivity로 이동하는 인트로 액티비티
 */
public class IntroActivity extends Activity {
    /**
     * Request code passed to every requestPermissions call here; onRequestPermissionsResult
     * ignores results that carry any other code.
     */
    private final int requestCode                                     = 128;                              // 권한 콜백 요청 코드

    /**
     * Set true in onRequestPermissionsResult only when every requested permission other than
     * POST_NOTIFICATIONS was granted, so startMainActivity then waits 200 ms; on the path where
     * permissions were already held it stays false and the launch is immediate.
     */
    private boolean    delayLaunch                                    = false;                               // 메인 실행 딜레이

    /**
     * Comes from the direct_link query parameter of the data URI or from the direct_link extra;
     * when dplink is also present it is extended with later raw query segments, and it is
     * forwarded to MainActivity as the direct_link extra.
     */
    private String     directLink                                     = null;                             // intent direct_link 수신
    /**
     * Only checked for non-null to decide whether directLink is extended; it is not forwarded to
     * MainActivity.
     */
    private String     deeplink;                                                                          // deeplink 의 dplink 파라미터
    /**
     * Holds the param query value after Base64 and URL decoding and is forwarded as the
     * keywordParam extra; if a decoding step throws, it keeps the value reached before that step.
     */
    private String     keywordParam                                   = null;                             // 키워드 파라미터
    /**
     * Value of the noticlick extra; forwarded to MainActivity and also written over
     * PREF_LAUNCH_TIME.
     */
    private String     noticeClick                                    = null;                             // 알림 클릭 데이터

    /**
     * Loaded from PREF_IS_INSTALLREFERRERSETUP_FINISH; set true and persisted only after a
     * successful referrer read, so any other response code leaves it false and the lookup repeats
     * on the next launch.
     */
    private boolean    installReferrerDone;

    /**
     * True when the launch intent carries a data URI or a direct_link extra; sent to MainActivity
     * as the status extra.
     */
    private boolean    hasDeepLinkStatus                              = false;

    /**
     * Permission-screen views bound in onCreate; checkPermissions makes the permission layout and
     * the rows for the current SDK branch visible.
     */
    private LinearLayout layoutPermission;
    private LinearLayout layoutNotification;
    private LinearLayout layoutStorage;
    private LinearLayout layoutPhoneState;
    private TextView     buttonAllow;
    private TextView     textDescription;
    private TextView     textRequiredAccess;
    private TextView     buttonSettings;
    private TextView     textNote;
    private LinearLayout layoutExtra;
    private View         viewSection1;
    private View         viewSection2;
    private View         viewSection3;

    /**
     * Store that the install-referrer callback writes its done flag to; the other methods create
     * their own local PrefStore instances.
     */
    private PrefStore  prefs                                          = new PrefStore(this);

    // 다이얼로그
    private boolean    dialogShowing                                  = false;
    /**
     * The dialog plus its message and listener are kept in fields so onConfigurationChanged can
     * build an identical dialog while dialogShowing is true.
     */
    private Dialog     dialog                                         = null;
    private String     dialogMessage                                  = null;
    private View.OnClickListener dialogClickListener                      = null;

    private PermissionHelper.Callback permissionCallback              = new PermissionHelper.Callback() {

                                                                          @Override
                                                                          public void onAllowed() {
                                                                              startMainActivity();
                                                                          }

                                                                      };
    /**
     * Cleared on the first Allow tap so repeated taps cannot queue more permission requests;
     * nothing here sets it back, so each activity instance requests at most once.
     */
    private boolean    permissionRequestEnabled                       = true;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (dialogShowing) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            dialog = AppUtils.createDialog(this, dialogMessage, dialogClickListener, false);
            dialogShowing = true;
            dialog.show();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        layoutPermission = findViewById(R.id.layout_permission);
        layoutNotification = findViewById(R.id.layout_notification);
        layoutStorage = findViewById(R.id.layout_storage);
        layoutExtra = findViewById(R.id.layout_extra);
        layoutPhoneState = findViewById(R.id.layout_phone_state);
        buttonAllow = findViewById(R.id.button_allow);
        textDescription = findViewById(R.id.textDescription);
        textRequiredAccess = findViewById(R.id.textRequiredAccess);
        buttonSettings = findViewById(R.id.buttonSettings);
        textNote = findViewById(R.id.textNote);
        viewSection1 = findViewById(R.id.viewSection1);
        viewSection2 = findViewById(R.id.viewSection2);
        viewSection3 = findViewById(R.id.viewSection3);

        // Both texts embed the app name from resources, so they follow whatever R.string.app_name
        // holds.
        textDescription.setText(getResources().getString(R.string.app_name) + " 앱을 실행하기 위해서는 다음의 권한을 허용해 주셔야 합니다.");
        textRequiredAccess.setText("‘필수 접근권한’은 " + getResources().getString(R.string.app_name) + " 앱 실행을 위해 반드시 필요합니다.\n권한을 허용하지 않은 경우 앱 실행이 종료됩니다.");
        // Opens this package's app-details settings page, where a user who denied a permission can
        // grant it by hand.
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        AppUtils.log(LogLevel.INFO, "onCreate++");
        AppUtils.initialize(getApplicationContext());

        final PrefStore prefStore = new PrefStore(this);
        // The cached token is read only for the log line below; the background thread replaces it
        // with a freshly fetched one.
        String pushToken = prefStore.getString("PREF_TOKEN_VALUE", "");

        AppUtils.log(LogLevel.DEBUG, "@@@ Intro pref pushToken : " + pushToken);

        // Getting an FCM token with a sender ID blocks, so it runs off the main thread; on success
        // the token is stored and sent, and on IOException it is only logged and the stored token
        // is left unchanged.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String token = FirebaseInstanceId.getInstance().getToken(AppConfig.senderId, "FCM");
                    prefStore.putString("PREF_TOKEN_VALUE", token);
                    AppUtils.sendPushToken(getApplicationContext(), token, true, true);
                    AppUtils.log(LogLevel.DEBUG, "@@@ Intro getPushToken send: " + token);
                } catch (IOException e) {
                    AppUtils.log(LogLevel.DEBUG, "@@@ Intro getPushToken Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        PrefStore prefs = new PrefStore(this);
        // With network the permission flow starts; without it the app never reaches
        // checkPermissions and waits on the dialog.
        if (AppUtils.isNetworkConnected(this)) {
            checkPermissions();
        } else {
            ImageView imageView = findViewById(R.id.intro_image);
            // Prefers an intro image URL saved in preferences and otherwise builds a fallback URL
            // from AppConfig.baseUrl and AppConfig.shopId.
            String imgUrl = prefs.getString("PREF_INTRO_RANDOM_IMG", null);
            if (imgUrl != null) {
                ImageLoader.getInstance().displayImage(imgUrl, imageView, AppUtils.getImageOptions());
            } else {
                ImageLoader.getInstance().displayImage(AppConfig.baseUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png", imageView, AppUtils.getImageOptions());
            }
            dialogMessage = AppUtils.getString(this, R.string.dialog_message_no_network);
            // Reacts only to the btnRight view: it exits the app, finishes the activity and clears
            // dialogShowing; clicks on any other view do nothing here.
            dialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.btnRight) {
                        AppUtils.exitApp();
                        finish();

                        dialogShowing = false;
                    }
                }
            };

            dialog = AppUtils.createDialog(this, dialogMessage, dialogClickListener, false);
            dialogShowing = true;
            dialog.show();
        }
    }

    // 접근 권한 처리 기기별 권한 처리 구분
    private void checkPermissions() {
        final PrefStore prefStore = new PrefStore(this);
        // Written by onRequestPermissionsResult once POST_NOTIFICATIONS appears in a result; for
        // example, on API 33 with phone numbers granted and notifications denied, a true flag
        // makes the condition below false and startup proceeds.
        final Boolean isNotificationPermissionSaved = prefStore.getBoolean("PREF_IS_CHECK_PERMISSION", false);

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                layoutPermission.setVisibility(View.VISIBLE);
                layoutPhoneState.setVisibility(View.VISIBLE);
                buttonAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (permissionRequestEnabled) {
                            permissionRequestEnabled = false;
                            // The request is posted 100 ms later on a Handler bound to the main
                            // thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
                                }
                            }, 100);
                        }
                    }
                });
            } else {
                buildUserAgent();
                saveLaunchTime();
                handleIntentData();
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                layoutPermission.setVisibility(View.VISIBLE);
                buttonAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (permissionRequestEnabled) {
                            permissionRequestEnabled = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestPermissions(new String[] { Manifest.permission.READ_PHONE_NUMBERS }, requestCode);
                                }
                            }, 100);
                        }
                    }
                });
            } else {
                buildUserAgent();
                saveLaunchTime();
                handleIntentData();
            }
        } else {
            // Build.VERSION.SDK_INT > 32
            if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED || (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED && !isNotificationPermissionSaved)) {
                layoutPermission.setVisibility(View.VISIBLE);
                layoutNotification.setVisibility(View.VISIBLE);
                layoutStorage.setVisibility(View.VISIBLE);
                buttonAllow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (permissionRequestEnabled) {
                            permissionRequestEnabled = false;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // After notifications have been asked for once, only
                                    // READ_PHONE_NUMBERS is requested again.
                                    if (isNotificationPermissionSaved) {
                                        requestPermissions(new String[] { Manifest.permission.READ_PHONE_NUMBERS }, requestCode);
                                    } else {
                                        requestPermissions(new String[] { Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS }, requestCode);
                                    }
                                }
                            }, 100);
                        }
                    }
                });
            } else {
                buildUserAgent();
                saveLaunchTime();
                handleIntentData();
            }
        }
    }

    // intent 데이터 분석: direct_link, deeplink, install referrer 처리 후 MainActivity 실행
    private void handleIntentData() {
        final PrefStore prefStore = new PrefStore(this);
        prefStore.getString("PREF_LAUNCH_TIME", "");
        AppUtils.log(LogLevel.ERROR, "AppConfig.INITVALUE  : " + AppConfig.initValue);
        if (!AppConfig.initValue) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Snackbar.make(findViewById(R.id.layout_permission), AppUtils.getString(getApplicationContext(), R.string.snackbar_message_permission_denied), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.snackbar_message_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            } else {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED) {
                    // Snackbar is used from API S upward, a Toast below it; both show the same
                    // denial string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Snackbar.make(findViewById(R.id.layout_permission), AppUtils.getString(getApplicationContext(), R.string.snackbar_message_permission_denied), Snackbar.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.snackbar_message_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            }

            try {
                AppConfig.initValue = true;
            } catch (SecurityException e) {
                e.printStackTrace();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Snackbar.make(findViewById(R.id.layout_permission), AppUtils.getString(getApplicationContext(), R.string.snackbar_message_permission_denied), Snackbar.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.snackbar_message_permission_denied), Toast.LENGTH_SHORT).show();
                }
                finish();
            }

        }

        Intent intent = getIntent();

        installReferrerDone = prefStore.getBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", false);
        // On an OK response the referrer string is read; only values containing "powerapp_" are
        // passed, with that prefix removed, to a ReferrerTask started with true, and the done flag
        // is then persisted and the connection closed.
        if (!installReferrerDone) {
            InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            // Connection established
                            try {
                                ReferrerDetails response = referrerClient.getInstallReferrer();
                                String referrerUrl = response.getInstallReferrer();
                                if (referrerUrl != null) {
                                    if (referrerUrl.contains("powerapp_")) {
                                        referrerUrl = referrerUrl.replace("powerapp_", "");
                                        AppUtils.log(LogLevel.ERROR, referrerUrl);
                                        ReferrerTask referrerTask = new ReferrerTask(IntroActivity.this, referrerUrl, true);
                                        referrerTask.start();
                                    }
                                }
                                installReferrerDone = true;
                                prefs.putBoolean("PREF_IS_INSTALLREFERRERSETUP_FINISH", installReferrerDone);
                                referrerClient.endConnection();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            // API not available on the current Play Store app
                            break;
                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            // Connection couldn't be established
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }

        if (intent != null) {
            Uri deepLink = getIntent().getData();
            if (deepLink != null) {
                hasDeepLinkStatus = true;
                this.directLink = deepLink.getQueryParameter("direct_link");
                this.deeplink = deepLink.getQueryParameter("dplink");
                // getQueryParameter stops direct_link at the first "&", so the raw URI is split on
                // "&" and segments after the first, up to the exact "dplink=deeplink" segment, are
                // appended. Example: "x?direct_link=a&b=1&c=2&dplink=deeplink" gives a + "&b=1" +
                // "&c=2" = "a&b=1&c=2"; if no segment equals "dplink=deeplink", every later
                // segment is appended.
                if (directLink != null && deeplink != null) {
                    String[] params = deepLink.toString().split("&");
                    for (int i = 0; i < params.length; i++) {
                        if (params[i].equals("dplink=deeplink")) {
                            break;
                        }

                        if (i > 0) {
                            this.directLink += "&" + params[i];
                        }
                    }

                }
                // keyword param 처리
                keywordParam = deepLink.getQueryParameter("param");
                // The param value is Base64-decoded, read as UTF-8, then URL-decoded as EUC-KR; a
                // missing param makes the first step throw, which is caught and logged, leaving
                // keywordParam null.
                try {
                    byte[] data = Base64.decode(keywordParam, Base64.DEFAULT);
                    keywordParam = new String(data, "UTF-8");
                    keywordParam = URLDecoder.decode(keywordParam, "EUC-KR");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A direct_link containing "referrer_" is also reported through a ReferrerTask,
                // with the marker removed and the flag false.
                if (directLink != null && directLink.contains("referrer_")) {
                    String referrer = directLink.replace("referrer_", "");
                    ReferrerTask referrerTask = new ReferrerTask(this, referrer, false);
                    referrerTask.start();
                }

            } else {
                // With no data URI, only a direct_link extra counts as a deep link; keywordParam
                // stays unset on this path.
                if (intent.getStringExtra("direct_link") != null) {
                    hasDeepLinkStatus = true;
                    this.directLink = intent.getStringExtra("direct_link");

                } else {
                    hasDeepLinkStatus = false;
                }
            }
        }

        // 알림 클릭 데이터
        if (intent.getStringExtra("noticlick") != null) {
            noticeClick = intent.getStringExtra("noticlick");
            // This overwrites the timestamp saveLaunchTime wrote just before, so MainActivity-side
            // readers of PREF_LAUNCH_TIME see the notification value instead.
            prefStore.putString("PREF_LAUNCH_TIME", noticeClick);
        }
        startMainActivity();
    }

    // MainActivity 실행
    private void startMainActivity() {
        AppUtils.log(LogLevel.ERROR, "intro onIntent()");
        // Every field is put as an extra even when null; NEW_TASK with CLEAR_TOP plus finish()
        // keeps the intro screen off the back stack.
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("direct_link", directLink);
        intent.putExtra("keywordParam", keywordParam);
        intent.putExtra("status", hasDeepLinkStatus);
        intent.putExtra("noticlick", noticeClick);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (delayLaunch) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(intent);
                    finish();
                }
            }, 200);
        } else {
            startActivity(intent);
            finish();
        }
    }

    // User-Agent에 디바이스 정보 설정
    private void buildUserAgent() {
        String versionName = "";
        String versionCode = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String packageName = getPackageName();
        AppConfig.userAgent = AppConfig.shopId + "/" + versionName + " (" + packageName + "; Android " + Build.VERSION.RELEASE + "; " + versionCode + "; " + Build.MODEL + ")";

    }

    // 실행 시간 pref 저장
    private void saveLaunchTime() {
        PrefStore prefStore = new PrefStore(this);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        Date date = new Date();

        String launchTime = dateFormat.format(date);
        AppUtils.log(LogLevel.ERROR, "launch Time  : " + launchTime);
        prefStore.putString("PREF_LAUNCH_TIME", launchTime);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            final int length = grantResults.length;
            delayLaunch = true;
            for (int i = 0; i < length; i++) {
                if (Objects.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
                    // 알림 권한을 요청한 적이 있음을 프리퍼런스에 저장
                    final PrefStore prefStore = new PrefStore(this);
                    prefStore.putBoolean("PREF_IS_CHECK_PERMISSION", true);
                }
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 알림 권한은 거부해도 실행을 막지 않음
                    if (!Objects.equals(permissions[i], Manifest.permission.POST_NOTIFICATIONS)) {
                        delayLaunch = false;
                        break;
                    }
                }
            }

            if (delayLaunch) {
                buildUserAgent();
                saveLaunchTime();
                // handleIntentData ends in startMainActivity, which with delayLaunch true waits
                // 200 ms, so the granted toast below is shown before MainActivity starts.
                handleIntentData();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.snackbar_message_permission_granted), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.snackbar_message_permission_denied), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }
}
