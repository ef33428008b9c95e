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
package com.quavalio.powerapp.pencafe;

import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import app.util.ApiClient;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.CryptoUtil;
import app.util.MessageDialog;
import app.util.PopupHelper;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static, so every instance of the activity shares one context reference.
     */
    private static Context appContext;
    /**
     * Public and static; the client callbacks use this field rather than their view parameter for
     * scrollTo, stopLoading and the login-state script.
     */
    public static WebView webView;
    private ImageView centerIcon;
    private LinearLayout codeContainer;
    private LinearLayout alarmInfoLayout;
    private FrameLayout eventFrame;
    private ImageView barcodeImage;
    private LinearLayout managerLayout;
    private ImageView alimAlarmImage;
    private LinearLayout alimLayout;
    private TextView alarmTextView;
    // 스크롤 이벤트
    private float touchStartX;
    private TextView alimTitle;
    /**
     * The touchStartX and touchStartY locals in onPageFinished and handleMessage shadow these
     * fields and read AppConfig.configMap instead.
     */
    private float touchStartY;
    private String baseUrl;
    private LinearLayout alimLayout2;
    private TextView badgeText;
    private TextView subtitleView;
    private TextView counterView;
    private PopupHelper dialogHelper;
    private TextView alimCompleteTitle;
    private View.OnClickListener clickListener;
    private String currentUrl2;
    private String managerValue;
    private LinearLayout bottomMenu;
    private ArrayList paramList;
    private String lastUrl;
    private String alimValue;
    private String alimInfoValue;
    private boolean loginCheckPending;
    private String currentUrl;
    private boolean isTouchLocked;
    private Animation slideAnimation;
    private String alimInfoValue2;
    // 팝업메시지창
    private Dialog alertDialog;
    String geoOrigin;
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
    }

    /**
     * UrlOverrideClient Url 연동 관리자
     */
    private class UrlOverrideClient extends WebViewClient {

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
            if(getLoadingIndicator(MainActivity.this) != null) {
                getLoadingIndicator(MainActivity.this).setVisibility(View.GONE);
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
                AppUtils.log(AppUtils.LogLevel.ERROR, "url getQueryParameter : " + getOrderNumber(MainActivity.this));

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
                if (getAlimOnState() == AlarmPopupState.ALIM_ON_EVENT_COMPLETE && !isLoginReady(MainActivity.this) ) {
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
            setScrollY(MainActivity.this, getRetryCount(MainActivity.this) + 1);
        }

        /**
         * An earlier load error or no network ends the callback before super runs, so the current
         * URL, indicator and cookie handling are skipped for that load.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        	if ( isLoadingError(MainActivity.this) ) {
        		return;
        	}

            if ( !AppUtils.isNetworkAvailable(MainActivity.this) ) {
                // Offline loads are handed to configureWebView instead of continuing.
                configureWebView(MainActivity.this, view);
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
            	setAnimating(MainActivity.this, false);
            }

            CookieManager cookieManager = CookieManager.getInstance();

            String cookie = cookieManager.getCookie(url);

            if (cookie != null && cookie.length() > 0) {
                // 쿠키 값은 세션 정보를 담으므로 길이만 기록
                AppUtils.log(AppUtils.LogLevel.ERROR, "cookie length : " + cookie.length());
            }

            // Every starting URL is passed to the shared AppState singleton.
            AppState.getInstance().setDeliveryCode(url);

            if(getLoadingIndicator(MainActivity.this) != null){
                getLoadingIndicator(MainActivity.this).setVisibility(View.VISIBLE);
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
        	
        	if ( isLoadingError(MainActivity.this) ) {
        		return;
        	}

            if ( !AppUtils.isNetworkAvailable(MainActivity.this) ) {
                configureWebView(MainActivity.this, view);
                return;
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
            setAlimValue(pref.getString("PREF_ALIM_VALUE", "N"));
            setAlimInfoValue(pref.getString("PREF_ALIM_INFO_VALUE", "N"));

            // Either value equal to "Y" shows the alarm-info, alarm and bottom-menu views; the
            // icons switch off only for an exact "N", so any other value leaves an icon as it was.
            if (getCouponCode(MainActivity.this).equals("Y") ||  getEventPageUrl(MainActivity.this).equals("Y")){
                if(getCouponCode(MainActivity.this).equals("Y")){
                    getImageView(MainActivity.this).setImageResource(R.drawable.icon_plus_on);
                }
                if(getEventPageUrl(MainActivity.this).equals("Y")){
                    getCloseButton(MainActivity.this).setImageResource(R.drawable.icon_plus_on);
                }
                getAlarmInfoLayout(MainActivity.this).setVisibility(View.VISIBLE);
                getAlarmLayout(MainActivity.this).setVisibility(View.VISIBLE);
                getBottomMenu(MainActivity.this).setVisibility(View.VISIBLE);
            }else{
                if(getCouponCode(MainActivity.this).equals("N")){
                    getImageView(MainActivity.this).setImageResource(R.drawable.icon_plus_off);
                }
                if(getEventPageUrl(MainActivity.this).equals("N")){
                    getCloseButton(MainActivity.this).setImageResource(R.drawable.icon_plus_off);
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
            if (getPrimaryValue(MainActivity.this).equals("Y")) {

                if (getCouponCode(MainActivity.this).equals("N") && getEventPageUrl(MainActivity.this).equals("N")) {
                    getAlarmLayout(MainActivity.this).setVisibility(View.GONE);
                } else {
                    getAlarmLayout(MainActivity.this).setVisibility(View.VISIBLE);
                }


                getSearchEditText(MainActivity.this).setText(managerStart);
                getEndTimeInput(MainActivity.this).setText(managerEnd);
            } else {
                // 알람 영역 숨김
                getAlarmLayout(MainActivity.this).setVisibility(View.GONE);

                getSearchEditText(MainActivity.this).setText("");
                getEndTimeInput(MainActivity.this).setText("");
            }

            // Re-read after the views update; they are the values both sync tasks send.
            String prefAlimValue = pref.getString("PREF_ALIM_VALUE", "N");
            String prefAlimInfoValue = pref.getString("PREF_ALIM_INFO_VALUE", "N");
            // 푸쉬 상태 값 저장
            if ( AppState.getInstance().isInitialized() ) {
                final View btnCheck = MainActivity.this.findViewById(R.id.index_floating_btn_check);
                AlarmSettingSyncTask pushSettingTask = new AlarmSettingSyncTask(MainActivity.this, false, btnCheck);
                try {
                    AsyncTask task = pushSettingTask.execute(new String[]{prefAlimValue, prefAlimInfoValue});
                    task.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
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

}
