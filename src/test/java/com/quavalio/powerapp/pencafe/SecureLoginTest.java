/*
 * Tests the secure login that a benefit push starts, with no member logged in and with one. setUp
 * records one push under the same key both in the shop server's history and in the device's
 * PushDatabase. tapPush follows the notification tap through NotificationReceiveActivity and
 * IntroActivity, then hands the resulting intent to the already running MainActivity. The member
 * test logs in through the page bridge before tapping, then checks both server posts, the toast,
 * the loaded page and the stored row; the other test checks that no claim is posted and a dialog
 * shows.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.util.CryptoUtil;
import bottomSheetLayout.PushDatabase;
import stubs.ShopServer;
import util.AppConfig;

/**
 * Secure login (app.util.SecureRequestTask) as MainActivity runs it when the user opens a push that carries a
 * benefit: msecure_ssl.html gives "success|msecure_key|mkey" for a member, powerapp_push.html pays the benefit.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureLoginTest {

    private MainActivity main;
    private WebView web;
    private String key;

    @Before
    public void setUp() throws Exception {
        main = Shop.mainBehindChecks();
        // The web view is read from a static field, so it must be read after mainBehindChecks has
        // built the activity.
        web = MainActivity.webView;
        // a benefit push in the device's push history (as the history sync stores it)
        key = Shop.server().addToHistory("적립금 이벤트", "오늘만 적립금 1,000원", "", "event.html", true);
        PushDatabase db = new PushDatabase(main);
        db.open();
        // The row gets the key the server returned, so the tapped push_key matches both this row
        // and the server's history entry.
        db.insertItem("오늘만 적립금 1,000원", "적립금 이벤트", key, "", "event.html");
        db.close();
    }

    /** The user taps the push's notification: NotificationReceiveActivity, IntroActivity, then the running MainActivity. */
    private void tapPush() throws Exception {
        Intent tap = new Intent("com.quavalio.powerapp.pencafe.noti.RECEIVED").putExtra("push_key", key);
        Activity receiver = Robolectric.buildActivity(NotificationReceiveActivity.class, tap).setup().get();
        Shop.settle(3);
        Activity intro = Robolectric.buildActivity(IntroActivity.class, shadowOf(receiver).getNextStartedActivity()).setup().get();
        Shop.settle(5);
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // The intent goes to the existing instance rather than a new activity, so the login state
        // set through the bridge is kept.
        main.onNewIntent(toMain);
        Shop.settle(40);
    }

    @Test
    public void aMembersBenefitPushRunsTheSecureLogin() throws Exception {
        String id = CryptoUtil.encrypt("pen01", "DECRYPTION_KEY_PLACEHOLDER");
        // The encrypted id is passed as both arguments, as a page would call
        // window.android.powerappLogin.
        BridgeTest.page(() -> ((MainActivity.JsInterface) shadowOf(web).getJavascriptInterface("android")).powerappLogin(id, id));
        tapPush();

        List<ShopServer.Request> ssl = BridgeTest.posts("/ssl/msecure_ssl.html");
        // The server runs once per JVM and keeps earlier tests' requests, so only the newest one
        // belongs to this tap.
        ShopServer.Request asked = ssl.get(ssl.size() - 1);
        assertEquals("ssl.shop-platform.example", asked.host);
        assertEquals("pen01", asked.params.get("user_id"));
        assertEquals(CryptoUtil.encrypt(key, "ENCRYPTION_KEY_PLACEHOLDER"), asked.params.get("rkey"));
        List<ShopServer.Request> push = BridgeTest.posts("/list/API/powerapp_push.html");
        ShopServer.Request claimed = push.get(push.size() - 1);
        assertEquals("pencafe.shop-platform.example", claimed.host);
        assertEquals("success", claimed.params.get("success"));

        assertEquals("혜택이 지급되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(AppConfig.baseUrl + "/m/event.html", shadowOf(web).getLastLoadedUrl());
        PushDatabase db = new PushDatabase(main);
        db.open();
        Cursor c = db.getAllItems();
        // The row inserted in setUp is the newest, so the last row is the one the claim marks "Y".
        assertTrue(c.moveToLast());
        assertEquals("Y", c.getString(c.getColumnIndexOrThrow("check_yn")));
        c.close();
        db.close();
    }

    @Test
    public void anAnswerWithoutThreePartsEndsTheSecureLogin() throws Exception {
        // no member logged in on this device: the secure server answers "fail"
        int claims = BridgeTest.posts("/list/API/powerapp_push.html").size();
        tapPush();
        List<ShopServer.Request> ssl = BridgeTest.posts("/ssl/msecure_ssl.html");
        assertEquals("", ssl.get(ssl.size() - 1).params.get("user_id"));
        assertEquals(claims, BridgeTest.posts("/list/API/powerapp_push.html").size());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
