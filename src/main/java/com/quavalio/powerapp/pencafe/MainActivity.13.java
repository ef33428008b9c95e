package com.quavalio.powerapp.pencafe;
import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import app.util.AppConfig;
import app.util.AppState;
import app.util.AppUtils;
import app.util.CryptoUtil;
import app.util.PrefStore;
import app.html.HtmlLoader;
import app.store.StoreListItem;
import app.payload.ParsedPayload;
import app.payload.PayloadNode;
import app.payload.PayloadParser;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    private static Context appContext;
    public static WebView webView;
    public static boolean dialogShowing;
    private ImageView badgeIcon;
    private ImageView alarmImage;
    private ImageView barcodeImage;
    private int mIconSizePx;
    private LinearLayout buttonLayout;
    private FrameLayout titleFrame;
    private LinearLayout sideMenuLayout;
    private LinearLayout alarmLayout;
    private LinearLayout headerLayout;
    private String mLastUrl;
    private ImageView iconView;
    private View.OnClickListener mClickListener;
    private ImageView centerIcon;
    private TextView barcodeText;
    private long mBackPressTime;
    private final Handler mHandler;
    private UploadStep mLaunchState;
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

    public enum UploadStep { NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE }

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
                        MainActivity.getSearchView(MainActivity.this).setText("(" + prefStore.getString("PREF_USER_ID", "") + ")");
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
                        MainActivity.flushCookies(MainActivity.this);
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
                            MainActivity.flushCookies(MainActivity.this);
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
                        AppUtils.evaluateJavascript(webView, script, MainActivity.getJsCallback(MainActivity.this));
                    }
                });
            }
        }

        @JavascriptInterface
        public void powerapp_check_usim() {
            runOnUiThread(new Runnable() {
                public void run() {

                    if (!AppUtils.isUsimAvailable(MainActivity.this)) {
                        AppUtils.evaluateJavascript(webView, "javascript:return_powerapp_check_usim('N');", MainActivity.getJsCallback(MainActivity.this));
                    } else {
                        AppUtils.evaluateJavascript(webView, "javascript:return_powerapp_check_usim('Y');", MainActivity.getJsCallback(MainActivity.this));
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
                    AppUtils.log(AppUtils.LogLevel.ERROR, "get value :" + MainActivity.getCenterText(MainActivity.this));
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
                                    if(cMname != null && cMname.isEmpty()) {
                                        if(cSname == null || !cSname.isEmpty()) {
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
                    if (Build.VERSION.SDK_INT >= 31) {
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

            MainActivity.startFileUpload(MainActivity.this);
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
                    startActivityForResult(intent, 1000);
                } else {
                    Toast.makeText(MainActivity.this, AppUtils.getStringRes(MainActivity.getAppContext(), R.string.fail_load_agreement), Toast.LENGTH_SHORT).show();
                    String currentUrl = "";
                    try {
                        currentUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                    } catch(UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl(AppConfig.baseUrl + "m/login.html?return_url=" + currentUrl);
                }
                MainActivity.getAppState(MainActivity.this).setBookmarkDialog(AppState.PageType.NONE);
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        SessionEventHandler sessionEventHandler = new SessionEventHandler();
                        sessionEventHandler.sendEmptyMessage(1);

                        MainActivity.reloadContent(MainActivity.this);

                        MainActivity.showMessage(MainActivity.this, key);
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWindow() {
            runOnUiThread(new Runnable() {
                public void run() {
                    AppUtils.evaluateJavascript(MainActivity.getSideMenu(MainActivity.this), "javascript:window.close();", MainActivity.getJsCallback(MainActivity.this));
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
                AbstractList version = HtmlLoader.load(mPackageUrl).get().select(".htlgb");
                mAppVersion = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
                String ver = ((StoreListItem)version.get(6)).getValue();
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
                return ((StoreListItem)version.get(6)).getValue();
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

}
