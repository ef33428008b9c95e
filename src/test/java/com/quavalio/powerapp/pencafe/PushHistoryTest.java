package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppState;
import app.util.IntroTask;
import com.quavalio.powerapp.pencafe.adapter.PushAdapter;
import data.PushItem;
import stubs.ShopServer;
import util.AppConfig;
import util.PrefStore;

/** The push inbox (PushHistoryActivity, PushAdapter) and sharing a push, against the stand-in shop server. */
@RunWith(RobolectricTestRunner.class)
public class PushHistoryTest {

    private ShopServer server;
    private Context app;
    /** The main screen's web view, which MainActivity hands AppState; the inbox loads links in it. */
    private WebView mainWebView;

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start();
        app = RuntimeEnvironment.getApplication();
        // the settings, loaded from powerapp_info.html by IntroTask before the main screen opens the inbox
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        Method load = IntroTask.class.getDeclaredMethod("loadSettings", String[].class);
        load.setAccessible(true);
        assertEquals(true, load.invoke(new IntroTask(host, null, null, AppConfig.statusCode), (Object) new String[0]));
        mainWebView = new WebView(app);
        AppState.getInstance().setWebView(mainWebView);
        CookieManager.getInstance().removeAllCookies(null);
        // a new process: FileProvider's cache of folders belongs to the process (Robolectric keeps statics)
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowDialog.reset();
        ShadowToast.reset();
    }

    // ---- jobs ----

    @Test
    public void inboxListsTheStoredPushesNewestFirst() throws Exception {
        deliver("봄 신상 입고", "새로 들어온 펜을 만나보세요", AppConfig.baseUrl + "shopimages/pencafe/powerapp_popup.png",
                "product.html?branduid=1001", false);
        deliver("주말 특가", "토요일 단 하루 20% 할인", "product_list.html?xcode=050", false);

        PushHistoryActivity inbox = open();
        settle(10);                                                      // the picture is measured, then shown

        assertEquals(2, list(inbox).getAdapter().getCount());
        assertEquals("주말 특가", text(row(inbox, 0), R.id.title));
        assertEquals("토요일 단 하루 20% 할인", text(row(inbox, 0), R.id.bodyTextView));
        assertEquals("봄 신상 입고", text(row(inbox, 1), R.id.title));
        assertEquals("새로 들어온 펜을 만나보세요", text(row(inbox, 1), R.id.bodyTextView));
        assertEquals(View.GONE, inbox.findViewById(R.id.txt_no_msg).getVisibility());
        // a picture narrower than 640 px is shown small
        assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.couponImage).getVisibility());
        assertEquals(View.GONE, row(inbox, 1).findViewById(R.id.mainImage).getVisibility());
        assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.couponImage).getVisibility());

        // "자세히 보기" closes the inbox and opens the push's page in the main screen
        row(inbox, 1).findViewById(R.id.couponBtn).performClick();
        assertTrue(inbox.isFinishing());
        assertEquals(AppConfig.baseUrl + "m/product.html?branduid=1001", shadowOf(mainWebView).getLastLoadedUrl());
    }

    @Test
    public void syncAppliesTheServersInsertsAndReceivedChanges() throws Exception {
        String first = deliver("첫 번째 혜택", "적립금 500원", "", true);
        deliver("두 번째 혜택", "쿠폰 1장", "", true);
        PushHistoryActivity inbox = open();
        assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.deleteBtn).getVisibility());

        server.setReceived(first, true);                               // chg_type 3
        server.addToHistory("보관함 전용 안내", "앱에서만 보이는 소식", "", "", false);  // chg_type 1
        inbox = open();
        assertEquals(3, list(inbox).getAdapter().getCount());
        assertEquals("보관함 전용 안내", text(row(inbox, 0), R.id.title));
        assertEquals("첫 번째 혜택", text(row(inbox, 2), R.id.title));
        assertEquals(View.GONE, row(inbox, 2).findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.deleteBtn).getVisibility());

        server.setReceived(first, false);                              // chg_type 2
        inbox = open();
        assertEquals(3, list(inbox).getAdapter().getCount());
        assertEquals(View.VISIBLE, row(inbox, 2).findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void editModeDeletesTheSelectedRowAndSaysSo() throws Exception {
        deliver("하나", "첫째", "", false);
        deliver("둘", "둘째", "", false);
        PushHistoryActivity inbox = open();

        inbox.findViewById(R.id.btn_edit).performClick();
        row(inbox, 0).findViewById(R.id.checkBtn).performClick();
        inbox.findViewById(R.id.btn_delete).performClick();

        assertEquals("1 " + app.getString(R.string.save_delete_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(inbox).getAdapter().getCount());
        assertEquals("하나", text(row(inbox, 0), R.id.title));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(1, list(open()).getAdapter().getCount());
    }

    @Test
    public void facebookShareOpensShareActivityWithTheSharerUrlOfThatPush() throws Exception {
        deliver("리뷰 이벤트", "리뷰 쓰고 포인트 받기", "simple_review.html", false);
        deliver("다른 소식", "공유하지 않음", "basket.html", false);
        PushHistoryActivity inbox = open();

        sharePanel(inbox, 1).findViewById(R.id.ll_facebook).performClick();

        Intent share = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String url = "https://www.facebook.com/sharer.php?u="
                + URLEncoder.encode(AppConfig.baseUrl + "m/simple_review.html", "UTF-8");
        assertEquals(url, share.getStringExtra("url"));
        // ShareActivity opens it with window.open, in its pop-up web view
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        String loaded = shadowOf((WebView) activity.findViewById(R.id.webview_share)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("javascript:window.open('https\\u003a\\u002f\\u002fwww\\u002efacebook"));
    }

    @Test
    public void loggedInMemberSeesHisValuesAndClaimsABenefit() throws Exception {
        logIn("pen01", "김펜");
        deliver("[NAME]님께 드리는 혜택", "[NAME]님의 적립금은 [RESERVE]원입니다", "", true);
        PushHistoryActivity inbox = open();

        assertEquals("김펜님께 드리는 혜택", text(row(inbox, 0), R.id.title));
        assertEquals("김펜님의 적립금은 12000원입니다", text(row(inbox, 0), R.id.bodyTextView));
        assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.loginBtn).getVisibility());

        row(inbox, 0).findViewById(R.id.deleteBtn).performClick();      // "혜택받기"
        settle(30);

        assertEquals("혜택이 지급되었습니다.", dialogText());
        assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.GONE, row(open(), 0).findViewById(R.id.deleteBtn).getVisibility());
    }

    @Test
    public void aTappedBenefitPushIsPaidOnceFromTheInbox() throws Exception {
        logIn("pen01", "김펜");
        String key = deliver("오늘의 혜택", "적립금 1000원", "", true);
        Robolectric.buildActivity(NotificationReceiveActivity.class,  // the notification tapped
                new Intent("com.quavalio.powerapp.pencafe.noti.RECEIVED").putExtra("push_key", key)).setup();
        settle(10);
        assertEquals(id(key), last("/api/daily_push_stats2.html").params.get("skey"));

        PushHistoryActivity inbox = open();
        assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.deleteBtn).getVisibility());
        row(inbox, 0).findViewById(R.id.deleteBtn).performClick();      // "혜택받기"
        settle(30);
        assertEquals("혜택이 지급되었습니다.", dialogText());

        server.setReceived(key, false);                                // the shop offers it again (chg_type 2)
        inbox = open();
        row(inbox, 0).findViewById(R.id.deleteBtn).performClick();
        settle(30);
        assertEquals("이미 혜택을 받으셨습니다.", dialogText());
    }

    @Test
    public void locationRowOpensTheMapPage() throws Exception {
        // a location push, stored by the push path under the key "location", and its place (row 1)
        deliverRaw("location|makepowerapp", "강남점 오픈", "지금 방문하세요");
        SQLiteDatabase db = app.openOrCreateDatabase("powerapp.db", 0, null);
        ContentValues location = new ContentValues();
        location.put("_id", 1);
        location.put("latitude", 37.4979);
        location.put("longitude", 127.0276);
        location.put("title", "강남점");
        db.insert("location", null, location);
        db.close();
        PushHistoryActivity inbox = open();

        View row = row(inbox, 0);
        assertEquals("강남점 오픈", text(row, R.id.title));
        assertEquals(View.GONE, row.findViewById(R.id.deleteBtn).getVisibility());
        row.findViewById(R.id.locationBtn).performClick();

        Intent map = shadowOf(inbox).getNextStartedActivity();
        assertEquals(CommonWebView.class.getName(), map.getComponent().getClassName());
        assertEquals("http://pushapp2.shopvendor.example/api/map.html", map.getStringExtra("mUrl"));
        CommonWebView page = Robolectric.buildActivity(CommonWebView.class, map).setup().get();
        WebView web = page.findViewById(R.id.commonWebView);
        shadowOf(web).getWebViewClient().onPageFinished(web, map.getStringExtra("mUrl"));
        assertEquals("javascript:getLocationUpdate('37.4979','127.0276', '" + AppConfig.settings.get(AppConfig.nameKey)
                + " 강남점')", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void topNoticeLeadsToTheNotificationSettings() throws Exception {
        PushHistoryActivity inbox = open();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.topNoti).getVisibility());

        // notifications not allowed: the app's settings page
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        inbox.findViewById(R.id.closeNoti).performClick();
        assertEquals(app.getString(R.string.option_push_request), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(inbox).getNextStartedActivity().getAction());

        // allowed: back to the main screen, which opens its push settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        inbox.findViewById(R.id.closeNoti).performClick();
        assertEquals(1000, shadowOf(inbox).getResultCode());
        assertTrue(shadowOf(inbox).getResultIntent().getBooleanExtra("isNotiSettingY", false));
        assertTrue(inbox.isFinishing());

        new PrefStore(app).putString("PREF_ALIM_VALUE", "Y");
        assertEquals(View.GONE, open().findViewById(R.id.topNoti).getVisibility());
    }

    // ---- rules ----

    @Test
    public void loggedOutRowsWithMemberValuesAskForALogin() throws Exception {
        deliver("[NAME]님 쿠폰 도착", "쿠폰 [COUPON]장이 있어요", "", true);
        deliver("[NAME]님 안녕하세요", "포인트 [POINT]점", "", false);
        deliver("전체 혜택", "모두에게 드려요", "", true);
        PushHistoryActivity inbox = open();

        View benefit = row(inbox, 2), plain = row(inbox, 1);
        assertEquals(app.getString(R.string.name) + "님 쿠폰 도착", text(benefit, R.id.title));
        assertEquals(app.getString(R.string.please_login), text(benefit, R.id.bodyTextView));
        assertEquals(View.GONE, benefit.findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.GONE, benefit.findViewById(R.id.menuBtn).getVisibility());
        assertEquals(app.getString(R.string.future_delete), text(benefit, R.id.loginBtn));
        assertEquals(app.getString(R.string.login_require), text(plain, R.id.loginBtn));

        // a benefit of a row without member values asks for a login before it is claimed
        row(inbox, 0).findViewById(R.id.deleteBtn).performClick();
        assertEquals(app.getString(R.string.benefit_login_request), dialogText());

        row(inbox, 1).findViewById(R.id.loginBtn).performClick();
        assertTrue(inbox.isFinishing());
        assertEquals(AppConfig.baseUrl + "m/login.html", shadowOf(mainWebView).getLastLoadedUrl());
    }

    @Test
    public void selectAllAndDeleteCountTheSelectedRows() throws Exception {
        PushHistoryActivity empty = open();
        empty.findViewById(R.id.btn_edit).performClick();
        assertEquals(app.getString(R.string.save_no_message), ShadowToast.getTextOfLatestToast());

        deliver("하나", "첫째", "", false);
        deliver("둘", "둘째", "", false);
        deliver("셋", "셋째", "", false);
        PushHistoryActivity inbox = open();
        inbox.findViewById(R.id.btn_edit).performClick();
        inbox.findViewById(R.id.btn_select_all).performClick();
        assertEquals(app.getString(R.string.cancel), text(inbox.getWindow().getDecorView(), R.id.btn_select_all));
        row(inbox, 1).findViewById(R.id.checkBtn).performClick();       // one of the three taken out again
        assertEquals(app.getString(R.string.all_select), text(inbox.getWindow().getDecorView(), R.id.btn_select_all));
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.btn_delete).getVisibility());
        inbox.findViewById(R.id.btn_delete).performClick();
        assertEquals("2 " + app.getString(R.string.save_delete_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("둘", text(row(inbox, 0), R.id.title));

        inbox.findViewById(R.id.btn_edit).performClick();
        inbox.findViewById(R.id.btn_select_all).performClick();
        inbox.findViewById(R.id.btn_delete).performClick();
        assertEquals("1 " + app.getString(R.string.save_delete_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.txt_no_msg).getVisibility());
    }

    @Test
    public void benefitButtonFollowsTheServersFlagForEachKey() throws Exception {
        String with = deliver("혜택 있음", "받아 가세요", "", true);
        String without = deliver("혜택 없음", "소식만 전해요", "", false);
        PushHistoryActivity inbox = open();

        assertEquals(View.GONE, row(inbox, 0).findViewById(R.id.deleteBtn).getVisibility());
        assertEquals(View.VISIBLE, row(inbox, 1).findViewById(R.id.deleteBtn).getVisibility());
        ShopServer.Request asked = last("/list/API/powerapp_info.html");
        assertEquals("GET_PUSH_BENEFIT_LIST", asked.params.get("type"));
        assertTrue(asked.params.get("push_list").startsWith(id(without) + "," + id(with)));
    }

    @Test
    public void otherShareChoicesReachKakaoTwitterAndInstagram() throws Exception {
        String image = AppConfig.baseUrl + "shopimages/pencafe/powerapp_product.png";
        deliver("가을 세일", "전 품목 10%", image, "sale.html", false);
        PushHistoryActivity inbox = open();
        WebView sharePage = inbox.findViewById(R.id.webView);
        assertEquals(AppConfig.baseUrl + "m/share.html", shadowOf(sharePage).getLastLoadedUrl());

        sharePanel(inbox, 0).findViewById(R.id.ll_send).performClick();
        String js = shadowOf(sharePage).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:sendToImg('" + AppConfig.settings.get(AppConfig.sendAppKey) + "','"));
        assertTrue(js, js.contains("','" + image + "','sale.html','"));

        sharePanel(inbox, 0).findViewById(R.id.ll_kakaoStory).performClick();
        assertTrue(shadowOf(sharePage).getLastEvaluatedJavascript().startsWith("javascript:send_kakao_story('"));

        sharePanel(inbox, 0).findViewById(R.id.ll_twitter).performClick();
        String text = URLEncoder.encode("가을 세일\n전 품목 10%\n", "UTF-8");
        String link = URLEncoder.encode(AppConfig.baseUrl + "m/sale.html", "UTF-8");
        assertEquals("https://www.twitter.com/share?text=" + text + link,
                shadowOf(inbox).getNextStartedActivity().getStringExtra("url"));

        // Instagram: the picture is saved under powerapp/ and, with no Instagram app here, its store page opens
        sharePanel(inbox, 0).findViewById(R.id.ll_instagram).performClick();
        settle(10);
        assertEquals("market://details?id=com.instagram.android",
                shadowOf(inbox).getNextStartedActivity().getDataString());
        File[] saved = new File(Environment.getExternalStorageDirectory(), "powerapp").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
    }

    @Test
    public void instagramGetsThePictureThroughTheFileProvider() throws Exception {
        android.content.ComponentName instagram = new android.content.ComponentName("com.instagram.android", "Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        deliver("겨울 세일", "사진 공유", AppConfig.baseUrl + "shopimages/pencafe/powerapp_product.png", "sale.html", false);
        PushHistoryActivity inbox = open();

        sharePanel(inbox, 0).findViewById(R.id.ll_instagram).performClick();
        settle(10);
        Intent share = shadowOf(inbox).getNextStartedActivity();
        assertEquals(instagram, share.getComponent());
        android.net.Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aReusedRowShowsTheButtonsAndLabelOfItsOwnPush() throws Exception {
        deliverRaw("location|makepowerapp", "강남점 오픈", "지금 방문하세요");
        deliver("[NAME]님 안녕하세요", "포인트 [POINT]점", "", false);
        deliver("[NAME]님 쿠폰 도착", "쿠폰 [COUPON]장이 있어요", "", true);
        PushHistoryActivity inbox = open();
        ListView list = list(inbox);
        assertEquals(View.VISIBLE, row(inbox, 2).findViewById(R.id.menuBtn).getVisibility());

        // the benefit row (future-delete label, no menu) reused for the plain login row, then for the location row
        View reused = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.future_delete), text(reused, R.id.loginBtn));
        reused = list.getAdapter().getView(1, reused, list);
        assertEquals(app.getString(R.string.login_require), text(reused, R.id.loginBtn));
        reused = list.getAdapter().getView(2, reused, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.menuBtn).getVisibility());
    }

    @Test
    public void aPictureThatFailsToLoadIsHiddenInItsOwnRow() throws Exception {
        ArrayList<PushItem> items = new ArrayList<PushItem>();
        for (String image : new String[]{AppConfig.baseUrl + "shopimages/pencafe/none.png", ""}) {
            PushItem item = new PushItem();
            item.setKey(String.valueOf(items.size() + 1));
            item.setCheckYn("N");
            item.setTitle("제목");
            item.setMessage("내용");
            item.setImageUrl(image);
            items.add(item);
        }
        PushAdapter adapter = new PushAdapter(app, items, null);
        LinearLayout rows = new LinearLayout(app);                     // shown, so that the rows run what they post
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(rows);
        View failing = adapter.getView(0, null, rows);
        rows.addView(failing);
        rows.addView(adapter.getView(1, null, rows));                 // bound while the picture loads
        for (int i = 0; i < 50 && !items.get(0).getImageUrl().isEmpty(); i++) {
            settle(1);
        }
        assertEquals(View.GONE, failing.findViewById(R.id.couponImage).getVisibility());
        assertEquals(View.GONE, failing.findViewById(R.id.mainImage).getVisibility());
    }

    // ---- helpers ----

    /** Sends a push from the stand-in and hands it to the app's FCM service; returns its key. */
    private String deliver(String title, String message, String link, boolean benefit) {
        return deliver(title, message, "", link, benefit);
    }

    private String deliver(String title, String message, String image, String link, boolean benefit) {
        Map<String, String> data = server.sendPush(title, message, image, link, benefit);
        receive(data);
        return data.get("key");
    }

    /** A push message the stand-in did not send (such as a location push), handed to the FCM service. */
    private void deliverRaw(String key, String title, String message) throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", "powerapp");
        data.put("key", key);
        data.put("title", URLEncoder.encode(title, "EUC-KR"));
        data.put("message", URLEncoder.encode(message, "EUC-KR"));
        data.put("url", "");
        data.put("load_url", "");
        receive(data);
    }

    private void receive(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        bundle.putString("from", AppConfig.senderId);
        bundle.putString("google.message_id", String.valueOf(System.nanoTime()));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    /** The member logs in on the shop page: the web view keeps the session cookie, the app the member's id. */
    private void logIn(String id, String name) {
        CookieManager.getInstance().setCookie(AppConfig.baseUrl, "login_id_key=" + server.login(id));
        new PrefStore(app).putString("PREF_USER_ID", id);
        new PrefStore(app).putString("PREF_USER_NAME", name);
    }

    /** Opens the inbox as the main screen does and lets its login check, sync and benefit list finish. */
    private PushHistoryActivity open() throws Exception {
        PushHistoryActivity inbox = Robolectric.buildActivity(PushHistoryActivity.class,
                new Intent(app, PushHistoryActivity.class)).setup().get();
        ListView list = inbox.findViewById(R.id.mainListView);
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            settle(1);
        }
        settle(3);
        return inbox;
    }

    private static ListView list(Activity inbox) {
        ListView list = inbox.findViewById(R.id.mainListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static View row(Activity inbox, int position) {
        return list(inbox).getChildAt(position);
    }

    /** Opens the share panel of a row (its "more" button) and returns the panel. */
    private static View sharePanel(Activity inbox, int position) {
        row(inbox, position).findViewById(R.id.menuBtn).performClick();
        WindowManager wm = (WindowManager) inbox.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        View panel = views.get(views.size() - 1).findViewById(R.id.ll_facebook);
        assertNotNull(panel);
        return (View) panel.getParent();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return text(dialog.getWindow().getDecorView(), R.id.dialog_message_text);
    }

    private ShopServer.Request last(String path) {
        ShopServer.Request found = null;
        for (ShopServer.Request r : server.requests().toArray(new ShopServer.Request[0])) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    private static String id(String key) {
        return key.replaceFirst("\\|.*", "");
    }

    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
