/*
 * Drives MainActivity's JavaScript bridge the way the shop's pages do. Each call runs on a
 * separate "JavaBridge" thread and is joined, and then Shop.settle is called so that work handed
 * to the main thread can run. Results are read from preferences, AppState, the WebView shadow's
 * last loaded URL or evaluated script, started intents, toasts, and the requests recorded by the
 * shop server. Beyond the bridge, tests cover the chrome client's window.open handling, deep-link
 * intents, login-gated drawer items, the push tab and the back key.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import app.util.AppState;
import app.util.CryptoUtil;
import stubs.ShopServer;
import util.AppConfig;
import util.PrefStore;

/**
 * The shop's pages talking to the app through window.android (MainActivity.JsInterface), with MainActivity behind
 * the settings checks. A page calls the bridge on the WebView's own thread, not on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private MainActivity main;
    private WebView web;
    private MainActivity.JsInterface bridge;

    @Before
    public void setUp() throws Exception {
        main = Shop.mainBehindChecks();
        web = MainActivity.webView;
        // The object registered under the name "android", which pages reach as window.android.
        bridge = (MainActivity.JsInterface) shadowOf(web).getJavascriptInterface("android");
    }

    /** A page's call of window.android.…: on the JavaBridge thread, then the app runs on. */
    static void page(Runnable call) throws InterruptedException {
        // The join makes sure the bridge call has returned before settling, so the assertions see
        // everything the call started.
        Thread bridgeThread = new Thread(call, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        Shop.settle(5);
    }

    static String encrypt(String plain, String key) throws Exception {
        return CryptoUtil.encrypt(plain, key);
    }

    static List<ShopServer.Request> posts(String path) {
        List<ShopServer.Request> found = new ArrayList<ShopServer.Request>();
        // Copies the matching requests under the list's own lock, so callers get a list they can
        // count and index afterwards.
        synchronized (Shop.server().requests()) {
            for (ShopServer.Request r : Shop.server().requests()) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Test
    public void loginAndLogoutFromThePage() throws Exception {
        PrefStore prefs = new PrefStore(main);
        // The bridge receives the id and name encrypted, and stores them decrypted: the
        // preferences below hold the plain values.
        String id = encrypt("pen01", "DECRYPTION_KEY_PLACEHOLDER");
        String name = encrypt("김펜", "DECRYPTION_KEY_PLACEHOLDER");
        page(() -> bridge.powerappLogin(id, name));

        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals("pen01", prefs.getString("PREF_USER_ID", ""));
        assertEquals("김펜", prefs.getString("PREF_USER_NAME", ""));
        // A plain page login also turns on auto-login.
        assertEquals("Y", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));
        assertEquals("김펜", ((TextView) main.findViewById(R.id.user_name)).getText().toString());

        page(() -> bridge.powerappLogout());
        assertFalse(AppState.getInstance().isLoggedIn());
        // The default "x" shows the key is still present, but holds an empty string after logout.
        assertEquals("", prefs.getString("PREF_USER_ID", "x"));
        assertEquals("", prefs.getString("PREF_AUTOLOGIN_VALUE", "x"));

        // the form with the member's push consent, and the logout that goes on to a page
        page(() -> bridge.powerappLogin(id, name, "N", "N"));
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals("pen01", prefs.getString("PREF_USER_ID", ""));
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals("N", prefs.getString("PREF_ALIM_INFO_VALUE", ""));

        // A logout given a relative path loads that path under baseUrl; the extra settle leaves
        // time for the page load.
        page(() -> bridge.powerappLogout("Y", "m/index.html"));
        Shop.settle(12);
        assertFalse(AppState.getInstance().isLoggedIn());
        assertEquals("", prefs.getString("PREF_USER_ID", "x"));
        assertEquals(AppConfig.baseUrl + "m/index.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void answersThePagesQuestions() throws Exception {
        // With no SIM the app answers 'N' through the page's return_powerapp_check_usim function.
        shadowOf(main.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        page(bridge::powerapp_check_usim);
        assertEquals("javascript:return_powerapp_check_usim('N');", shadowOf(web).getLastEvaluatedJavascript());

        page(bridge::powerappPushRkey);
        // The first argument is empty and the second is the device key.
        assertEquals("javascript:return_powerapp_add_data('' , '" + util.AppUtils.getDeviceKey(main) + "');",
                shadowOf(web).getLastEvaluatedJavascript());

        // Earlier intents are cleared, so the next started activity is the one outbrowser opens.
        shadowOf(main).clearNextStartedActivities();
        // The address is handed to another app as an ACTION_VIEW intent instead of being loaded in
        // the WebView.
        page(() -> bridge.outbrowser("https://blog.example/pencafe"));
        android.content.Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://blog.example/pencafe", out.getDataString());
    }

    @Test
    public void aBasketIsKeptUnderItsNarrowestCategory() throws Exception {
        PrefStore prefs = new PrefStore(main);
        // With an empty small category the middle one, 필기구, is stored; once a small category is
        // present, 만년필 replaces it.
        String middle = basket("{\"cXname\":\"문구\",\"cMname\":\"필기구\",\"cSname\":\"\"}");
        String small = basket("{\"cXname\":\"문구\",\"cMname\":\"필기구\",\"cSname\":\"만년필\"}");
        page(() -> bridge.basket_call(middle));
        assertEquals("필기구", prefs.getString("PREF_MANTOMANPUSH_CNAME", null));
        page(() -> bridge.basket_call(small));
        assertEquals("만년필", prefs.getString("PREF_MANTOMANPUSH_CNAME", null));
    }

    /** A basket as the page hands it over: URL-encoded EUC-KR JSON, Base64 three times. */
    static String basket(String json) throws Exception {
        // URL-encoding in EUC-KR turns the Korean text into %XX sequences, so the bytes are ASCII;
        // Base64 is then applied three times, with NO_WRAP so no line breaks are added.
        byte[] encoded = URLEncoder.encode(json, "EUC-KR").getBytes(Charset.forName("EUC-KR"));
        for (int i = 0; i < 3; i++) {
            encoded = Base64.encode(encoded, Base64.NO_WRAP);
        }
        return new String(encoded, "US-ASCII");
    }

    @Test
    public void basketCallIsSentOnceADay() throws Exception {
        String json = "{\"step\":\"B\",\"pname\":\"만년필 M200\",\"price\":\"89000\"}";
        byte[] encoded = URLEncoder.encode(json, "EUC-KR").getBytes(Charset.forName("EUC-KR"));
        for (int i = 0; i < 3; i++) {
            encoded = Base64.encode(encoded, Base64.NO_WRAP);
        }
        String msg = new String(encoded, "US-ASCII");
        // The server's request log may already hold posts, so the count is taken first; two
        // identical calls must add just one post on the same day.
        int before = posts("/api/basket_info2.html").size();

        page(() -> bridge.basket_call(msg));
        page(() -> bridge.basket_call(msg));
        Shop.settle(10);

        List<ShopServer.Request> sent = posts("/api/basket_info2.html");
        assertEquals(before + 1, sent.size());
        ShopServer.Request last = sent.get(sent.size() - 1);
        // The server receives the encoded message unchanged as q, together with type "N" and the
        // shop id.
        assertEquals(msg, last.params.get("q"));
        assertEquals("N", last.params.get("type"));
        assertEquals("pencafe", last.params.get("shop_id"));
    }

    @Test
    public void aSecurePagesPlainHttpScriptsDoNotRunBesideTheBridge() {
        // plain-http images of a secure page still show; its plain-http scripts are blocked
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    @Test
    public void closeWindowClosesTheChildWindow() throws Exception {
        // the page opens a window (window.open): the chrome client puts a child web view in place
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()));
        created.obj = transport;
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, created);
        Shop.settle(2);
        WebView child = transport.getWebView();
        MainActivity.JsInterface childBridge = (MainActivity.JsInterface) shadowOf(child).getJavascriptInterface("android");

        page(childBridge::closeWindow);
        // closeWindow called from the child's bridge closes the child by running window.close() in
        // the child, not in the main view.
        assertEquals("javascript:window.close();", shadowOf(child).getLastEvaluatedJavascript());
    }

    @Test
    public void deepLinkOpensAShopPageOrTheBasket() throws Exception {
        String page = AppConfig.baseUrl + "m/product.html?branduid=1001";
        // The page address is URL-encoded into the url parameter; a page on the shop's own host is
        // loaded.
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("mk-pencafe://open?url=" + URLEncoder.encode(page, "UTF-8"))));
        Shop.settle(12);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // a page of another host is not loaded
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("mk-pencafe://open?url=" + URLEncoder.encode("http://other.example/m/", "UTF-8"))));
        // The link to another host is ignored, so the last loaded URL stays the shop page.
        Shop.settle(12);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // An approval_key link opens the basket page instead of a url.
        main.onNewIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("mk-pencafe://open?approval_key=Cancel3001")));
        Shop.settle(12);
        assertEquals(AppConfig.baseUrl + "/m/basket.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void loginGatedPageSendsALoggedOutUserToLogin() throws Exception {
        // the drawer's review item: logged out, the login page with a notice, back to this page afterwards
        String here = web.getUrl();
        // llay_8 is the drawer's review item; when logged out it loads the login page with the
        // current address encoded as return_url, and shows a notice.
        main.findViewById(R.id.llay_8).performClick();
        Shop.settle(5);
        assertEquals(AppConfig.baseUrl + "m/login.html?return_url=" + URLEncoder.encode(here, "utf-8"), shadowOf(web).getLastLoadedUrl());
        assertEquals(main.getString(R.string.str_need_login_review), ShadowToast.getTextOfLatestToast());

        // on the login page the app asks the page, which answers: not logged in
        main.findViewById(R.id.llay_8).performClick();
        assertEquals("javascript:checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());
        page(() -> bridge.checkPowerappLoginState("N", ""));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppConfig.baseUrl + "m/login.html?return_url="));

        // the member logs in and the shop goes back to its page: the review page opens
        String id = encrypt("pen01", "DECRYPTION_KEY_PLACEHOLDER");
        // The encrypted id serves as both id and name here; once logged in, the same drawer item
        // opens the review page.
        page(() -> bridge.powerappLogin(id, id));
        web.loadUrl(AppConfig.baseUrl + "m/");
        main.findViewById(R.id.llay_8).performClick();
        Shop.settle(25);
        assertEquals(AppConfig.baseUrl + "m/simple_review.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushTabAsksThePageAndALoggedOutAnswerLeadsToLogin() throws Exception {
        web.loadUrl(AppConfig.baseUrl + "m/");
        // The push tab asks the page for the login state first; a logged-out answer shows a toast
        // and sends the user to login, with m/ as return_url.
        main.findViewById(R.drawable.push).performClick();
        Shop.settle(5);
        assertEquals("javascript:checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());

        page(() -> bridge.checkPowerappLoginState("N", ""));
        assertEquals(main.getString(R.string.fail_load_agreement), ShadowToast.getTextOfLatestToast());
        assertEquals(AppConfig.baseUrl + "m/login.html?return_url=" + URLEncoder.encode(AppConfig.baseUrl + "m/", "utf-8"),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backWalksTheHistoryElseASecondPressWithinTwoSecondsCloses() throws Exception {
        // pages the user went through (WebView keeps them in its history)
        for (String page : new String[]{"m/", "m/category.html", "m/product.html?branduid=1001"}) {
            // Three history entries, so two back presses walk back from the product page to m/.
            shadowOf(web).pushEntryToHistory(AppConfig.baseUrl + page);
        }
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(AppConfig.baseUrl + "m/category.html", web.getUrl());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(AppConfig.baseUrl + "m/", web.getUrl());

        // no history left: a second press within two seconds asks whether to close (the shop uses the exit pop-up)
        shadowOf(main).clearNextStartedActivities();
        // Settling between these two presses lets the two-second window lapse, so the second press
        // counts as a first press again and starts nothing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        Shop.settle(25);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull("a press more than two seconds later is a first press again", shadowOf(main).getNextStartedActivity());
        // This shorter settle keeps the next press inside the window, so it counts as the second
        // press and opens the exit pop-up for a result.
        Shop.settle(10);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(PopupActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // without the exit pop-up, the first press tells how to close and the second closes
        AppConfig.settings.put(AppConfig.exitPopupKey, "N");
        Shop.settle(25);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.intro_finish_notice_text), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
