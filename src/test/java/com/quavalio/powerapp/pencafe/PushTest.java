package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import bottomSheetLayout.PushDatabase;
import stubs.ShopServer;
import util.PrefStore;

/**
 * Push messages as the host delivers them: FCM (message, new token), GCM (registration, message run by
 * NotificationJobService), the tap on a notification, and the rules that decide whether one is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class PushTest {

    /**
     * The picture attached to the first FCM push; the test expects this URL stored unchanged in
     * the imgurl column and a big picture in the notification.
     */
    private static final String IMAGE = "http://pencafe.shop-platform.example/shopimages/pencafe/powerapp_push.png";
    /**
     * The action on the tap intent of every notification shown here;
     * onlyTheActionOfThisBuildOpensTheApp shows that the same intent under an action without
     * ".pencafe" opens nothing.
     */
    private static final String APP_ACTION = "com.quavalio.powerapp.pencafe.noti.RECEIVED";

    /**
     * Captured when JUnit creates the instance for a test, before atLocalTime replaces the
     * default, so tearDown can restore the zone that was in force.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ShopServer server;
    private Application app;
    private PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        server = ShopServer.start();
        app = RuntimeEnvironment.getApplication();
        StartApp.installProviders(app);
        prefs = new PrefStore(app);
        // Every test starts at 12:30 local time, inside the day hours and outside any quiet window
        // it sets, unless it moves the clock itself.
        atLocalTime(12, 30);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    // ---- jobs ----

    @Test
    public void fcmMessageIsShownStoredAndCounted() throws Exception {
        // The returned map is the push payload; its "key" has the numeric id followed by
        // "|makepowerapp", which later assertions strip.
        Map<String, String> data = server.sendPush("펜 할인", "오늘만 20% 할인", IMAGE, "basket.html", false);
        deliverFcm(data);

        Notification n = shown();
        assertEquals("펜 할인", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("오늘만 20% 할인", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The channel id is the app name plus "_1", so with app name "X" the expected channel is
        // "X_1".
        assertEquals(app.getString(R.string.app_name) + "_1", n.getChannelId());
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationReceiveActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(APP_ACTION, tap.getAction());
        assertEquals(data.get("key"), tap.getStringExtra("push_key"));

        String[] row = newestPush();
        assertEquals(data.get("key"), row[0]);
        assertEquals("펜 할인", row[1]);
        assertEquals("오늘만 20% 할인", row[2]);
        assertEquals(IMAGE, row[3]);
        assertEquals("basket.html", row[4]);
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
        // The badge log keeps only the numeric id, so a key "7|makepowerapp" is logged as "7".
        assertEquals(data.get("key").replace("|makepowerapp", ""), prefs.getString("PREF_BADGE_PUSH_LOG", ""));
        assertTrue(badgeBroadcastSent());
    }

    @Test
    public void newFcmTokenIsRegisteredWithThePushServer() throws Exception {
        // The nanoTime suffix makes this token differ from any token already recorded by the
        // server, so a match in tokenReachesServer can only come from this test.
        String token = "fcm-" + System.nanoTime();
        StartApp.saveFirebaseToken(app, token);
        StartApp.deliverFcm(app, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));

        assertTrue(tokenReachesServer(token));
        assertEquals(token, prefs.getString("PREF_TOKEN_VALUE", ""));
    }

    @Test
    public void introSendsTheFcmTokenItGets() throws Exception {
        String token = "intro-" + System.nanoTime();
        StartApp.saveFirebaseToken(app, token);
        Robolectric.buildActivity(IntroActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        assertTrue(tokenReachesServer(token));
    }

    @Test
    public void gcmRegistrationIsRegisteredWithThePushServer() throws Exception {
        String id = "gcm-" + System.nanoTime();
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id);
        // handleIntent runs the registration on the test thread instead of the service's worker
        // thread.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();

        assertTrue(tokenReachesServer(id));
        assertEquals(id, prefs.getString("PREF_TOKEN_VALUE", ""));
    }

    @Test
    public void aGcmRegistrationTheServerDidNotGetIsSentAgain() throws Exception {
        String id = "gcm-" + System.nanoTime();
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", id);
        // With the server stopped, the first registration post cannot reach it.
        server.stop();
        try {
            Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
            // Waits up to 30 settles for PREF_TOKEN_VALUE to become empty, so the failed attempt
            // has finished before the server starts again.
            for (int i = 0; i < 30 && !prefs.getString("PREF_TOKEN_VALUE", "").isEmpty(); i++) {
                StartApp.settle(1);
            }
        } finally {
            // Restarted in finally so that the rest of the test, and its later assertions, run
            // against a live server even if the first attempt throws.
            server = ShopServer.start();
        }
        // The same registration id is handled again, and this time it must reach the server.
        Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
        assertTrue(tokenReachesServer(id));
    }

    @Test
    public void gcmMessageIsHandedToTheJobServiceAndShownLikeFcm() throws Exception {
        Map<String, String> data = server.sendPush("GCM 알림", "GCM 내용", "", "mypage.html", false);
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId));
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();

        // The GCM path schedules job id 1000 instead of posting the notification itself.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1000);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // Exactly one job runs, and it is named ".NotificationJobService"; the notification is
        // checked only after this.
        assertEquals(Collections.singletonList(".NotificationJobService"), JobWork.runAll());

        Notification n = shown();
        assertEquals("GCM 알림", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("GCM 내용", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(data.get("key"), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("push_key"));
        assertEquals("mypage.html", newestPush()[4]);
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void tapPostsTheStatsAndOpensTheAppAtThePush() throws Exception {
        Map<String, String> data = server.sendPush("탭", "눌러 보세요", "", "basket.html", false);
        deliverFcm(data);
        // The request count before the tap, so that find looks only at requests made after it.
        int requests = server.requests().size();

        NotificationReceiveActivity receiver = Robolectric.buildActivity(NotificationReceiveActivity.class,
                shadowOf(shown().contentIntent).getSavedIntent()).setup().get();
        StartApp.settle(10);

        // The server's pushes list is zero-based, so id "1" is read at index 0 in the assertion
        // below.
        String id = data.get("key").replace("|makepowerapp", "");
        ShopServer.Request stats = find(server.requests().subList(requests, server.requests().size()),
                "/api/daily_push_stats2.html");
        assertEquals(id, stats.params.get("skey"));
        // The stats go to the push host, not to the shop host.
        assertEquals("pushapp.shop-platform.example", stats.host);
        assertTrue((Boolean) server.pushes().get(Integer.parseInt(id) - 1).get("read"));
        // A tap empties the badge log, resets the count to 0, and records the id as
        // PREF_ONETIME_RKEY_VALUE.
        assertEquals("", prefs.getString("PREF_BADGE_PUSH_LOG", null));
        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
        assertEquals(id, prefs.getString("PREF_ONETIME_RKEY_VALUE", ""));

        Intent intro = shadowOf(receiver).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("Y", intro.getStringExtra("direct_link"));
        assertNotNull(intro.getStringExtra("noticlick"));
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void tapOpensThePushsLinkInTheRunningApp() throws Exception {
        tapInTheRunningApp("basket.html");
        // A relative link is opened under baseUrl followed by "m/".
        assertEquals(util.AppConfig.baseUrl + "m/basket.html", MainActivity.webView.getUrl());
    }

    @Test
    public void tapOpensThePushsFullLinkInTheRunningApp() throws Exception {
        String link = util.AppConfig.baseUrl + "m/product.html?branduid=1001";
        tapInTheRunningApp(link);
        // A link that is already a full URL is loaded unchanged.
        assertEquals(link, MainActivity.webView.getUrl());
    }

    /**
     * Runs the whole tap chain while a MainActivity already exists: receiver, then IntroActivity,
     * then the intent for MainActivity, each given time to settle.
     */
    private void tapInTheRunningApp(String link) throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        deliverFcm(server.sendPush("링크", "장바구니로", "", link, false));

        NotificationReceiveActivity receiver = Robolectric.buildActivity(NotificationReceiveActivity.class,
                shadowOf(shown().contentIntent).getSavedIntent()).setup().get();
        StartApp.settle(5);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class,
                shadowOf(receiver).getNextStartedActivity()).setup().get();
        StartApp.settle(5);
        Intent toMain = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // MainActivity is singleTask: the running one gets the intent
        Method onNewIntent = Activity.class.getDeclaredMethod("onNewIntent", Intent.class);
        // onNewIntent is protected, so it is called through reflection to hand the intent to the
        // MainActivity built earlier; the 30 settles after it give the page time to load.
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(main, toMain);
        StartApp.settle(30);
    }

    @Test
    public void appStartedAfterAnUntappedPushPostsTheStatsOfTheNewestPush() throws Exception {
        prefs.putString("PREF_ALIM_VALUE", "Y");
        // Two pushes arrive without a tap; when the app starts, the stats name only the second,
        // newest one.
        deliverFcm(server.sendPush("먼저", "앱을 열기 전", "", "", false));
        Map<String, String> newest = server.sendPush("나중", "앱을 열기 전 두 번째", "", "", false);
        deliverFcm(newest);
        int requests = server.requests().size();

        Shop.mainBehindChecks();

        String id = newest.get("key").replace("|makepowerapp", "");
        ShopServer.Request stats = find(server.requests().subList(requests, server.requests().size()),
                "/api/daily_push_stats2.html");
        assertEquals(id, stats.params.get("skey"));
        assertEquals(id, prefs.getString("PREF_ONETIME_RKEY_VALUE", ""));
    }

    @Test
    public void appStartedWithACountButNoStoredPushGoesOnToTheInbox() throws Exception {
        // A count of 1 with no stored push row.
        prefs.putInt("PREF_BADGE_COUNT", 1);

        Shop.mainBehindChecks();
        Shop.settle(12);

        // logged out, the page is asked who is logged in before the inbox opens
        assertEquals("javascript:checkPowerappLoginState();", shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
    }

    // ---- rules ----

    @Test
    public void nothingIsShownInsideTheQuietHoursButThePushIsKept() throws Exception {
        // A quiet window of 12:00 to 13:00 includes the 12:30 set in setUp.
        prefs.putString("PREF_MANAGER_START_VALUE", "12:00");
        prefs.putString("PREF_MANAGER_END_VALUE", "13:00");
        Map<String, String> data = server.sendPush("방해 금지", "조용히", "", "", false);
        deliverFcm(data);

        assertNull(shown());
        assertEquals(data.get("key"), newestPush()[0]);
        // Inside quiet hours the push is still stored and still counted in the badge.
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));

        // the same quiet hours do not hold at 14:30
        atLocalTime(14, 30);
        deliverFcm(server.sendPush("방해 금지 끝", "이제 보임", "", "", false));
        assertNotNull(shown());
    }

    @Test
    public void quietHoursAcrossMidnightHoldInTheEveningAndTheMorningForFcmAndGcm() throws Exception {
        prefs.putString("PREF_MANAGER_START_VALUE", "20:00");
        prefs.putString("PREF_MANAGER_END_VALUE", "09:00");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a window from 20:00 to 09:00, 20:30 and 08:30 fall inside it because it wraps past
        // midnight, and 12:00 falls outside; only the 12 o'clock pushes are expected to show.
        int[][] times = {{20, 30}, {8, 30}, {12, 0}};
        for (int[] time : times) {
            atLocalTime(time[0], time[1]);
            for (boolean gcm : new boolean[]{false, true}) {
                // Cleared before each delivery, so shown() reports only this push.
                nm.cancelAll();
                Map<String, String> data = server.sendPush("밤사이", time[0] + "시", "", "", false);
                if (gcm) {
                    AlarmSettingsTest.gcm(app, data);
                } else {
                    deliverFcm(data);
                }
                // The message names the hour and the path, such as "8 GCM", so a failure tells
                // which case broke.
                assertEquals(time[0] + (gcm ? " GCM" : " FCM"), time[0] == 12, shown() != null);
            }
        }
    }

    @Test
    public void onlyKey00IsShownOutsideTheDayHours() throws Exception {
        // 22:30 is outside the day hours, so an ordinary push is stored and counted but not shown.
        atLocalTime(22, 30);
        deliverFcm(server.sendPush("밤", "늦은 알림", "", "", false));
        assertNull(shown());
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));

        Map<String, String> system = server.sendPush("시스템", "항상 보임", "", "", false);
        // The same payload under key "00|makepowerapp" is shown even at 22:30.
        system.put("key", "00|makepowerapp");
        deliverFcm(system);
        assertEquals("시스템", String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void withKeywordsOnlyAMatchingPushIsShownButEachIsKept() throws Exception {
        // Keywords are separated by commas; a push is shown when its text contains one of them, as
        // "잉크 입고" does.
        prefs.putString("PREF_ALIM_KEYWORD", "만년필,잉크");
        deliverFcm(server.sendPush("신상품", "노트 입고", "", "", false));
        assertNull(shown());

        deliverFcm(server.sendPush("신상품", "잉크 입고", "", "", false));
        assertEquals("잉크 입고", String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(2, prefs.getInt("PREF_BADGE_COUNT", 0));
        // kept with the date only
        assertTrue(newestPush()[5].matches("\\d{4}/\\d{2}/\\d{2}"));
        // Both pushes are stored, the one that matched no keyword included.
        assertEquals(2, countPushes());
    }

    @Test
    public void withKeywordsARetryMessageStillOnlyUpdatesItsPush() throws Exception {
        prefs.putString("PREF_ALIM_KEYWORD", "잉크");
        for (boolean gcm : new boolean[]{false, true}) {
            Map<String, String> data = server.sendPush("신상품", "노트 입고", "", "", false);
            send(data, gcm);
            // Badge count and row count before the retry, to compare with after it.
            int badge = prefs.getInt("PREF_BADGE_COUNT", 0), rows = countPushes();
            // A retry has no type, carries retry "re" and a new title; it must change the stored
            // title without adding a row or raising the badge.
            data.remove("type");
            data.put("retry", "re");
            data.put("title", "%BC%F6%C1%A4");  // "수정" in EUC-KR
            send(data, gcm);
            assertEquals(rows, countPushes());
            assertEquals(badge, prefs.getInt("PREF_BADGE_COUNT", 0));
            assertEquals("수정", newestPush()[1]);
        }
    }

    @Test
    public void aPushWithoutATitleIsShownUnderTheAppName() throws Exception {
        for (boolean gcm : new boolean[]{false, true}) {
            Map<String, String> data = server.sendPush("", "제목 없는 알림", "", "", false);
            // The title key is removed entirely, not sent empty.
            data.remove("title");
            send(data, gcm);
            assertEquals(app.getString(R.string.app_name),
                    String.valueOf(shown().extras.getCharSequence(Notification.EXTRA_TITLE)));
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    @Test
    public void withTheSoundOffTheFcmChannelIsSilent() throws Exception {
        assertNull(channelWithTheSoundOff(false).getSound());
    }

    @Test
    public void withTheSoundOffTheGcmChannelIsSilent() throws Exception {
        assertNull(channelWithTheSoundOff(true).getSound());
    }

    @Test
    public void badgeRefreshIsBroadcastOnlyWhileTheAppIsInFront() throws Exception {
        running(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        deliverFcm(server.sendPush("뒤에서", "앱이 뒤에 있을 때", "", "", false));
        assertNotNull(shown());
        assertFalse(badgeBroadcastSent());

        running(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        deliverFcm(server.sendPush("앞에서", "앱이 앞에 있을 때", "", "", false));
        assertTrue(badgeBroadcastSent());
        assertEquals(2, prefs.getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void onlyTheActionOfThisBuildOpensTheApp() throws Exception {
        Map<String, String> data = server.sendPush("동작", "두 가지", "", "", false);
        deliverFcm(data);
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();

        Intent common = new Intent(tap).setAction("com.quavalio.powerapp.noti.RECEIVED");
        NotificationReceiveActivity other = Robolectric.buildActivity(NotificationReceiveActivity.class, common)
                .setup().get();
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));

        NotificationReceiveActivity own = Robolectric.buildActivity(NotificationReceiveActivity.class, tap)
                .setup().get();
        assertEquals(IntroActivity.class.getName(),
                shadowOf(own).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
    }

    // ---- helpers ----

    /** Sets the local time zone so that the clock reads about the given time now. */
    private static void atLocalTime(int hour, int minute) {
        // now % 86,400,000 is the UTC time of day in ms, and want is the target local time of day.
        long now = System.currentTimeMillis();
        long want = (hour * 60L + minute) * 60_000L;
        // floorMod gives an offset in [0, 24h). For example, at 03:00 UTC with 12:30 wanted, the
        // offset is 9.5h; at 23:00 UTC, -10.5h becomes 13.5h.
        long offset = Math.floorMod(want - now % 86_400_000L, 86_400_000L);
        // Offsets over 14h are moved back a day, so the result lies between -10h and +14h. For
        // example, at 05:00 UTC with 22:30 wanted, 17.5h becomes -6.5h.
        if (offset > 14 * 3_600_000L) {
            offset -= 86_400_000L;
        }
        // SimpleTimeZone with no daylight rule keeps the offset fixed; the clock reads "about" the
        // time because real time moves on after the call.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "push-test"));
    }

    /** FCM hands the app's messaging service a data message from the project's sender. */
    private void deliverFcm(Map<String, String> data) throws Exception {
        // Broadcasts from earlier deliveries are cleared, so badgeBroadcastSent reflects only this
        // one.
        shadowOf(app).clearBroadcastIntents();
        // A fresh google.message_id for each delivery, so no two messages share an id.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId))
                .putExtra("google.message_id", "m-" + System.nanoTime());
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        StartApp.deliverFcm(app, message);
    }

    private void send(Map<String, String> data, boolean gcm) throws Exception {
        if (gcm) {
            AlarmSettingsTest.gcm(app, data);
        } else {
            deliverFcm(data);
        }
    }

    /** The channel of a push shown with the sound switched off, the first push that makes it. */
    private android.app.NotificationChannel channelWithTheSoundOff(boolean gcm) throws Exception {
        // The sound is switched off before the first push, so the channel created for that push is
        // the one checked.
        prefs.putBoolean("PREF_SOUND_VALUE", false);
        send(server.sendPush("조용히", "소리 없이", "", "", false), gcm);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.getNotificationChannel(shown().getChannelId());
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The most recently posted notification, or null when nothing has been posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    private boolean badgeBroadcastSent() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.quavalio.powerapp.pencafe.pushbadge".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void running(int importance) {
        // The only process reported is the app's own, with the given importance; the badge
        // broadcast test switches it between cached and foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** key, title, msg, imgurl, loadurl, regdate of the newest stored push. */
    private String[] newestPush() {
        PushDatabase db = new PushDatabase(app).open();
        try (Cursor c = db.getAllItems()) {
            // Fails when no push is stored; otherwise the first row of getAllItems is read, which
            // callers treat as the latest push.
            assertTrue(c.moveToFirst());
            String[] row = new String[6];
            String[] columns = {"key", "title", "msg", "imgurl", "loadurl", "regdate"};
            for (int i = 0; i < columns.length; i++) {
                row[i] = c.getString(c.getColumnIndexOrThrow(columns[i]));
            }
            return row;
        } finally {
            // The database is closed in finally, after the cursor from the try-with-resources is
            // closed.
            db.close();
        }
    }

    private int countPushes() {
        PushDatabase db = new PushDatabase(app).open();
        try (Cursor c = db.getAllItems()) {
            return c.getCount();
        } finally {
            db.close();
        }
    }

    private boolean tokenReachesServer(String token) throws InterruptedException {
        // Polls up to 50 times, settling once between tries, because the token is posted off the
        // test thread.
        for (int i = 0; i < 50; i++) {
            // Iterates over a toArray copy of the recorded tokens and needs both the token and
            // shop_id "pencafe" to match.
            for (Map<String, String> posted : server.tokens().values().toArray(new Map[0])) {
                if (token.equals(posted.get("token")) && "pencafe".equals(posted.get("shop_id"))) {
                    return true;
                }
            }
            StartApp.settle(1);
        }
        return false;
    }

    private static ShopServer.Request find(List<ShopServer.Request> requests, String path) {
        for (ShopServer.Request r : requests) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        // No matching request fails the test and names the path that was never posted.
        throw new AssertionError("not posted: " + path);
    }
}
