/*
 * Feeds the main web view's client the navigations a shop page could start, and checks where each
 * one ends up. A false return keeps the URL in the web view. A true return means the client took
 * it and then started another activity, loaded a different URL, stored login data or showed a
 * toast. setUp takes the activity from Shop.mainBehindChecks, and every helper here shares its
 * static MainActivity.webView and the client registered on it. navigate wraps a URL for the newer
 * callback, while some tests call the String form that WebView used before API 24.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import app.util.AppState;
import app.util.CryptoUtil;
import util.AppConfig;
import util.PrefStore;

/**
 * The URLs a shop page navigates to, as the main web view hands them to MainActivity's UrlOverrideClient (behind the
 * settings checks): kept in the app, handed to other apps, or handled by the app.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlOverrideTest {

    /**
     * Set again in setUp for every test: web is the activity's static main web view, and client is
     * whatever WebViewClient the activity installed on it.
     */
    private MainActivity main;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        main = Shop.mainBehindChecks();
        web = MainActivity.webView;
        // The client is read from the shadow, so the tests exercise the client the activity really
        // registered and not a separately built one.
        client = shadowOf(web).getWebViewClient();
        // Start-up may already have started activities. Clearing them means a later
        // getNextStartedActivity returns only what a navigation in the test started, and null when
        // a URL stayed in the web view.
        shadowOf(main).clearNextStartedActivities();
    }

    /** A navigation the page starts (a link, a form, location.href), as WebView hands it to its client. */
    private boolean navigate(String url) {
        // The request is a main-frame GET made with a user gesture, not a redirect, with no
        // headers. The boolean returned is the client's own answer: true when it took the URL
        // instead of letting the web view load it.
        return client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
    }

    @Test
    public void powerappLoginLogsInAndLandsOnTheSecureLoginPage() throws Exception {
        // u_id and u_name are encrypted with the key string the app is expected to decrypt them
        // with, and then URL-encoded. user_name travels separately as EUC-KR URL encoding.
        String uid = URLEncoder.encode(CryptoUtil.encrypt("pen01", "YOUR_DECRYPTION_KEY"), "UTF-8");
        String uname = URLEncoder.encode(CryptoUtil.encrypt("김펜", "YOUR_DECRYPTION_KEY"), "UTF-8");
        // msecure_key, mkey and returnurl are expected to reappear in the login page that the app
        // loads; user_id is sent in plain text next to the encrypted u_id.
        String url = "powerapp://login?msecure_key=SK1&mkey=MK1&returnurl=/m/mypage.html&user_name="
                + URLEncoder.encode("김펜", "EUC-KR") + "&u_id=" + uid + "&u_name=" + uname + "&user_id=pen01";

        // The client takes the powerapp: URL (true) and does not hand it to the web view.
        assertTrue(navigate(url));
        Shop.settle(8);

        PrefStore prefs = new PrefStore(main);
        assertTrue(AppState.getInstance().isLoggedIn());
        assertEquals("pen01", prefs.getString("PREF_USER_ID", ""));
        assertEquals("김펜", prefs.getString("PREF_USER_NAME", ""));
        assertEquals("Y", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));
        // Trace: SK1, MK1 and /m/mypage.html from the custom URL come back under baseUrl's
        // m/member.html, with type=login first and auto_login=Y added before returnurl.
        assertEquals(AppConfig.baseUrl + "m/member.html?type=login&msecure_key=SK1&mkey=MK1&auto_login=Y&returnurl=/m/mypage.html",
                shadowOf(web).getLastLoadedUrl());
        // The load also carries an extra header named PowerApp whose value is PowerApp.
        assertEquals("PowerApp", shadowOf(web).getLastAdditionalHttpHeaders().get("PowerApp"));

        // the member changes the name: the app keeps the new one and goes back to the page
        String newName = URLEncoder.encode(CryptoUtil.encrypt("김만년", "YOUR_DECRYPTION_KEY"), "UTF-8");
        // This returnurl has no leading slash, and the expected load is exactly baseUrl followed
        // by m/mypage.html.
        assertTrue(navigate("powerapp://modify?returnurl=m/mypage.html&user_name=" + URLEncoder.encode("김만년", "EUC-KR")
                + "&u_id=" + uid + "&u_name=" + newName));
        Shop.settle(3);
        assertEquals("김만년", prefs.getString("PREF_USER_NAME", ""));
        // Only the name changes. The id, decrypted from the same u_id as before, stays pen01.
        assertEquals("pen01", prefs.getString("PREF_USER_ID", ""));
        assertEquals(AppConfig.baseUrl + "m/mypage.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aModifyWhoseIdCannotBeReadKeepsTheStoredId() throws Exception {
        PrefStore prefs = new PrefStore(main);
        prefs.putString("PREF_USER_ID", "pen01");
        // an id encrypted with a key the app does not hold
        String uid = URLEncoder.encode(CryptoUtil.encrypt("pen01", "ANOTHER_KEY"), "UTF-8");
        String modify = "powerapp://modify?returnurl=m/mypage.html&user_name=pen&u_id=" + uid + "&u_name=" + uid;
        // The client still takes the URL even though u_id cannot be decrypted, and the stored id
        // is left as it was.
        assertTrue(navigate(modify));
        assertEquals("pen01", prefs.getString("PREF_USER_ID", ""));
        // the older form
        assertTrue(client.shouldOverrideUrlLoading(web, modify));
        assertEquals("pen01", prefs.getString("PREF_USER_ID", ""));
    }

    @Test
    public void theLoginPageIsAskedWhoIsLoggedIn() throws Exception {
        String login = AppConfig.baseUrl + "m/login.html?return_url=%2Fm%2F";
        // Starting the login page makes the client run a script that asks the page for its login
        // state. The test also expects the started URL to be recorded in AppState under
        // getDeliveryCode.
        client.onPageStarted(web, login, null);
        assertEquals("javascript:checkPowerappLoginState();", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(login, AppState.getInstance().getDeliveryCode());
    }

    @Test
    public void intentUrlIsHandedToTheApp() throws Exception {
        assertTrue(navigate("intent://pay?order=17#Intent;scheme=examplepay;package=com.example.pay;end"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals("examplepay://pay?order=17", out.getDataString());
        assertEquals("com.example.pay", out.getPackage());
        // BROWSABLE with no explicit component lets the system pick a matching activity inside the
        // named package.
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(out.getComponent());
    }

    @Test
    public void whichUrlsStayInTheApp() throws Exception {
        // the shop's own pages load in the web view
        assertFalse(navigate(AppConfig.baseUrl + "m/category.html"));
        // about:blank stays too, and neither URL starts an activity.
        assertFalse(navigate("about:blank"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // the invitation link is not for the app's web view
        assertTrue(navigate(AppConfig.baseUrl + "m/app.html?id=pen01"));
        // The invitation link is taken and only a toast is shown.
        assertEquals(main.getString(R.string.app_reregist), ShadowToast.getTextOfLatestToast());

        // a product's detail opens in a pop-up web view
        String detail = AppConfig.baseUrl + "m/product_detail.html?branduid=1001";
        assertTrue(navigate(detail));
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupWebview.class.getName(), popup.getComponent().getClassName());
        // The popup receives the full detail URL in its mUrl extra.
        assertEquals(detail, popup.getStringExtra("mUrl"));

        // an ad opens outside the app
        assertTrue(navigate("powerappad://powerappAD?load_url=" + URLEncoder.encode("https://ad.example/sale", "UTF-8")));
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://ad.example/sale", ad.getDataString());

        // a custom scheme is handed out; market links go to the store
        assertTrue(navigate("market://details?id=com.example.pay"));
        assertEquals("market://details?id=com.example.pay", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutACustomTabsBrowserTheFacebookLoginOpensInTheWebView() throws Exception {
        String login = "https://www.facebook.com/dialog/oauth?client_id=7";
        // The login dialog URL is taken (true), yet the client loads it into the same web view
        // itself. The String form below does the same with its own URL.
        assertTrue(navigate(login));
        assertEquals(login, shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, login + "&older=1"));
        assertEquals(login + "&older=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theOlderFormKeepsShopPagesAndHandsOutTheRest() throws Exception {
        // WebView before API 24 calls shouldOverrideUrlLoading(WebView, String)
        assertFalse(client.shouldOverrideUrlLoading(web, AppConfig.baseUrl + "m/category.html"));
        // In the older form the intent: URL is converted the same way, here without a query.
        assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=examplepay;package=com.example.pay;end"));
        Intent out = shadowOf(main).getNextStartedActivity();
        assertEquals("examplepay://pay", out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void theOlderFormHandlesTheAppsOwnLinksOnce() throws Exception {
        String detail = AppConfig.baseUrl + "m/product_detail.html?branduid=1001";
        // The String form also opens a product detail in PopupWebview.
        assertTrue(client.shouldOverrideUrlLoading(web, detail));
        assertEquals(PopupWebview.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A modify link with empty u_id and u_name is still taken and returns to mypage.
        assertTrue(client.shouldOverrideUrlLoading(web, "powerapp://modify?returnurl=m/mypage.html&user_name=pen&u_id=&u_name="));
        assertEquals(AppConfig.baseUrl + "m/mypage.html", shadowOf(web).getLastLoadedUrl());
        // After the popup was read, no activity is left, so neither URL started a second one.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * A link the page of a child window (window.open), and of that window's own child, follows on a device where no
     * app takes it: each window tells that the app is missing.
     */
    private void childWindowsTellNoAppFor(String url) {
        // A child is opened from the main page, and a grandchild from that child, so both levels
        // of window are checked.
        WebView child = WebExtrasTest.windowOpen(web);
        WebView grandchild = WebExtrasTest.windowOpen(child);
        // With checkActivities(true), Robolectric throws when no installed activity resolves an
        // intent, which makes every started intent below a missing-app case.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (WebView window : new WebView[]{child, grandchild}) {
            // Reset so the toast compared is the one this window produced, not one left by the
            // window before.
            ShadowToast.reset();
            // The URL reaches each window's own client through onPageStarted.
            shadowOf(window).getWebViewClient().onPageStarted(window, url, null);
            assertEquals(main.getString(R.string.no_applicatio_toast), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aChildWindowsMessengerLinkNamingNoAppTellsNoApp() throws Exception {
        // A custom messenger scheme that no app takes.
        childWindowsTellNoAppFor("kakaostory://posting?post=hello");
    }

    @Test
    public void aChildWindowsStoreLinkWithoutAStoreTellsNoApp() throws Exception {
        // A store link on a device with no store.
        childWindowsTellNoAppFor("market://details?id=com.example.pay");
    }

    @Test
    public void aChildWindowsLinkToAMissingAppWithoutAStoreTellsNoApp() throws Exception {
        // An intent: URL naming a package that is not installed, with no store to fall back to.
        childWindowsTellNoAppFor("intent://plusfriend/home#Intent;scheme=kakaoplus;package=com.example.plus;end");
    }
}
