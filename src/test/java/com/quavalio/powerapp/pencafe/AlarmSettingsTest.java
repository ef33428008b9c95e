/*
 * Runs MainActivity and its helpers under Robolectric against the ShopServer returned by
 * Shop.server(), then checks the outcome in three places: the shared preference file read through
 * PrefStore, the requests and member records the server keeps, and the dialogs, toasts, alarms and
 * notifications the shadows capture. The covered behaviour is the drawer's alert switches and
 * quiet hours, the consent dialog and daily popup, the alim-on popup campaign, the push-tab badge,
 * the restart alarm and the day window for pushes. Any test that changes a server setting goes
 * through shop(), which saves the first value of each key in changedSettings. The @After method
 * writes those values back. Most tests open MainActivity with Shop.mainBehindChecks and then use
 * Shop.settle so that background requests can finish before the asserts.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.AppState;
import app.util.CryptoUtil;
import app.util.MessageDialog;
import stubs.ShopServer;
import util.AlarmOffDialog;
import util.AppConfig;
import util.PrefStore;

/**
 * The drawer's notification settings, the push-consent prompts and the "alim-on" popup campaign, the daily popup,
 * the push badge on the tab, the restart alarm and the day window, as the app runs them behind the settings checks
 * against the stand-in shop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.class)
public class AlarmSettingsTest {

    /**
     * One server instance serves every test in the class, so any setting a test changes stays in
     * place until restoreTheShop puts it back.
     */
    private final ShopServer server = Shop.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so it reads and writes the same preference file the
     * activities use.
     */
    private final PrefStore prefs = new PrefStore(app);
    /**
     * For each key changed in the current test, the value the server had before the first change,
     * or null when the key was absent.
     */
    private final Map<String, Object> changedSettings = new HashMap<String, Object>();

    @After
    public void restoreTheShop() {
        // Absent keys are written back as null entries here, and the next line removes them. For
        // example, if newDevice removed "use_alim" when it had no value, this puts use_alim=null
        // and the removeIf takes the key out again.
        server.settings().putAll(changedSettings);
        server.settings().values().removeIf(java.util.Objects::isNull);
    }

    // ---- the drawer ----

    @Test
    public void switchingAnAlertOffIsConfirmedFirstThenStoredAndSentToTheShop() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        login(main, "pen01", "김펜");
        Map<String, Object> member = member("pen01");
        openDrawer(main);
        // Opening the drawer with consent already given shows the advertising alert as on.
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));

        // cancelled: nothing changes
        int sent = server.requests().size();
        // Tapping an alert that is on opens the AlarmOffDialog instead of switching it straight
        // away.
        main.findViewById(R.id.llay_1).performClick();
        offDialog().findViewById(R.id.alarm_off_cancel).performClick();
        Shop.settle(5);
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals(sent, server.requests().size());

        main.findViewById(R.id.llay_1).performClick();
        offDialog().findViewById(R.id.alarm_off_confirm).performClick();
        // Settling gives the token request time to reach the server before the member record and
        // the last post are read.
        Shop.settle(10);
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals("N", member.get("advert_push_agree"));
        assertEquals("N", lastPost("/api/insert_token_new.html").get("alim_yn"));
        // The toast must begin with the off message, a newline and the shop name followed by an
        // opening bracket; the rest of the text is not checked.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
                main.getString(R.string.str_alim_off_message) + "\n펜카페 ("));

        // with the information alerts off too, the rows of alert options go
        main.findViewById(R.id.llay_3).performClick();
        offDialog().findViewById(R.id.alarm_off_confirm).performClick();
        Shop.settle(10);
        assertEquals("N", member.get("info_push_agree"));
        // The option rows are hidden only once both advertising and information alerts are off.
        assertEquals(View.GONE, main.findViewById(R.id.llay_alarmSetting).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.llay_alimInfo).getVisibility());

        // switching it on again needs no confirmation
        ShadowDialog.reset();
        main.findViewById(R.id.llay_1).performClick();
        Shop.settle(10);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals("Y", member.get("advert_push_agree"));
        assertEquals("Y", lastPost("/api/insert_token_new.html").get("alim_yn"));

        // without the notification permission a tap leads to the app's settings and changes nothing
        shadowOf(app).denyPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        main.findViewById(R.id.llay_1).performClick();
        assertEquals(main.getString(R.string.str_noti_permission_required), ShadowToast.getTextOfLatestToast());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(main).getNextStartedActivity().getAction());
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
    }

    @Test
    public void confirmingAnAlertOffDoesNotWaitForTheShopsAnswer() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        login(main, "pen01", "김펜");
        openDrawer(main);
        // the shop is slow: the app's requests wait behind this one for up to 5 s
        CountDownLatch shopAnswers = new CountDownLatch(1);
        AtomicBoolean waitedItOut = new AtomicBoolean();
        // If the confirm click blocked on a request queued behind this task, it would return only
        // after the 5 s await timed out, which sets waitedItOut to true and fails the assert
        // below.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                waitedItOut.set(!shopAnswers.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        main.findViewById(R.id.llay_1).performClick();
        offDialog().findViewById(R.id.alarm_off_confirm).performClick();
        assertFalse("the screen waited for the shop", waitedItOut.get());
        // Releases the executor so the queued request runs, and the settle lets the member record
        // change.
        shopAnswers.countDown();
        Shop.settle(10);
        assertEquals("N", member("pen01").get("advert_push_agree"));
    }

    @Test
    public void alertOptionsAndQuietHoursPickedInTheDrawerAreStoredAndShown() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        openDrawer(main);
        CheckBox vibration = main.findViewById(R.id.alarm_switch2);
        assertTrue(vibration.isChecked());
        // The vibration switch starts checked, and a single click stores false at once, without
        // closing the drawer.
        vibration.performClick();
        assertFalse(prefs.getBoolean("PREF_VIBRATION_VALUE", true));

        main.findViewById(R.id.llay_alimInfo).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llay_5).getVisibility());
        // pickTime opens each field's TimePickerDialog and confirms it, so the fields show
        // zero-padded 24-hour text such as "22:05".
        pickTime(main.findViewById(R.id.edit_otheropen), 22, 5);
        pickTime(main.findViewById(R.id.edit_managercode), 7, 30);
        assertEquals("22:05", ((EditText) main.findViewById(R.id.edit_otheropen)).getText().toString());

        // closing the drawer keeps them; the next opening shows them again
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The quiet-hour preferences are asserted only after the close animation has run, which
        // shows they are stored when the drawer closes.
        drawer.closeDrawer(Gravity.RIGHT);
        frames(drawer);
        assertEquals("Y", prefs.getString("PREF_MANAGER_VALUE", ""));
        assertEquals("22:05", prefs.getString("PREF_MANAGER_START_VALUE", ""));
        assertEquals("07:30", prefs.getString("PREF_MANAGER_END_VALUE", ""));
        ((EditText) main.findViewById(R.id.edit_managercode)).setText("");
        openDrawer(main);
        assertEquals("07:30", ((EditText) main.findViewById(R.id.edit_managercode)).getText().toString());

        // quiet hours go off without a confirmation
        ShadowDialog.reset();
        main.findViewById(R.id.llay_alimInfo).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("N", prefs.getString("PREF_MANAGER_VALUE", ""));
        assertEquals(View.GONE, main.findViewById(R.id.llay_5).getVisibility());
    }

    @Test
    public void openingTheDrawerWithLocationOffTurnsLocationPushOff() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // Location services are switched off before the activity starts, while the stored location
        // push flag says "Y".
        shadowOf(location).setLocationEnabled(false);
        prefs.putString("PREF_LOCATION_VALUE", "Y");
        MainActivity main = Shop.mainBehindChecks();
        openDrawer(main);
        assertEquals("N", prefs.getString("PREF_LOCATION_VALUE", ""));
        // it listens, so that location push comes back once location is switched on
        assertEquals(1, shadowOf(location).getLocationUpdateListeners().size());
    }

    @Test
    public void theLocationIconAsksForLocationAndTheAnswerTurnsLocationPushOnOrOff() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        String[] asked = null;
        // Each row is one answer for both requested permissions: 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED. Granting is expected to store "Y" and denying "N".
        int[][] answers = {{0, 0}, {-1, -1}};
        for (int[] answer : answers) {
            main.findViewById(R.id.right_icon2).performClick();
            asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
            assertEquals(128, shadowOf(main).getLastRequestedPermission().requestCode);
            // The result is handed back with the same request code and permissions the activity
            // asked with, as the system would do.
            main.onRequestPermissionsResult(128, asked, answer);
            Shop.settle(2);
            assertEquals(answer[0] == 0 ? "Y" : "N", prefs.getString("PREF_LOCATION_VALUE", ""));
            String told = main.getString(answer[0] == 0 ? R.string.push_alert_location : R.string.push_alert_location_disable);
            // The message must appear as text somewhere in the window's view tree, not only as a
            // toast.
            assertTrue(told, IntroTaskTest.texts(main.getWindow().getDecorView()).contains(told));
        }
        // After the loop, asked holds the permissions of the last request, which must include fine
        // location.
        assertTrue(java.util.Arrays.asList(asked).contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }

    // ---- consent ----

    @Test
    public void consentIsAskedOnTheFirstStartOnlyAndTheDailyPopupOnceADay() throws Exception {
        // With no consent on the server, the first start shows both the daily popup and the
        // consent dialog.
        newDevice();
        MainActivity main = Shop.mainBehindChecks();
        // The daily popup is dismissed for today first; the consent dialog is found among all
        // shown dialogs, whichever is on top.
        dialogWith(R.id.daily_popup_today).findViewById(R.id.daily_popup_today).performClick();
        dialogWith(R.id.alim_dialog_agree).findViewById(R.id.alim_dialog_agree).performClick();
        Shop.settle(10);
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals("Y", prefs.getString("PREF_ALIM_INFO_VALUE", ""));
        assertEquals("Y", lastPost("/api/insert_token_new.html").get("alim_yn"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.llay_alarmSetting).getVisibility());
        // The daily popup's "today" answer stores the date as yyyyMMdd, for example 20240315 style
        // digits, in PREF_CHECKONEDAY_VALUE.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()),
                prefs.getString("PREF_CHECKONEDAY_VALUE", ""));

        // A second start on the same day must show neither dialog: consent is already stored, and
        // so is today's date.
        ShadowDialog.reset();
        Shop.mainBehindChecks();
        assertNull(dialogWith(R.id.alim_dialog_agree));
        assertNull(dialogWith(R.id.daily_popup_today));
    }

    @Test
    public void dailyPopupOpensItsPageInTheShop() throws Exception {
        Shop.mainBehindChecks();
        dialogWith(R.id.daily_popup_detail).findViewById(R.id.daily_popup_detail).performClick();
        Shop.settle(3);
        // Opening the detail closes the popup and loads the server's popup_link in the main
        // WebView, but does not store today's date.
        assertFalse(dialogWith(R.id.daily_popup_detail).isShowing());
        assertEquals(server.settings().get("popup_link"), shadowOf(MainActivity.webView).getLastLoadedUrl());
        assertEquals("", prefs.getString("PREF_CHECKONEDAY_VALUE", ""));
    }

    @Test
    public void aClosedAlimOnPopupMayShowAgainOnceItsDayHasPassed() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        MainActivity.saveAlertState(MainActivity.AlarmPopupState.ALIM_ON_NEVER_SHOW);
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        // A valid day at 09:00 yesterday has already passed, so a popup marked never-show becomes
        // eligible again and its state goes back to DEFAULT.
        prefs.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", new SimpleDateFormat("yyyy-MM-dd 09:00:00").format(dayBefore.getTime()));
        // callShouldShowAlarmPopup hands back MainActivity.shouldShowAlarmPopup()
        assertTrue(MainActivity.callShouldShowAlarmPopup(main));
        assertEquals(MainActivity.AlarmPopupState.DEFAULT, MainActivity.getAlimOnState());
    }

    @Test
    public void alimOnPopupShowsForAShopThatRunsItAndEachAnswerLeadsOn() throws Exception {
        newDevice();
        // Turns the campaign on with a period of 3 days, an hour of 9 and coupon C100. These feed
        // the valid-day and coupon asserts further down.
        shop("alim_use_yn", "YES");
        shop("alim_on_period", "3");
        shop("alim_on_time", "9");
        shop("alim_on_coupon_num", "C100");
        MainActivity main = Shop.mainBehindChecks();
        // Consent is refused first, so the campaign has a device with alerts off to work on.
        dialogWith(R.id.alim_dialog_disagree).findViewById(R.id.alim_dialog_disagree).performClick();
        Shop.settle(5);
        assertEquals("N", prefs.getString("PREF_ALIM_VALUE", ""));

        // the fourth page the shop finishes loading opens it
        WebView web = MainActivity.webView;
        // Three finished pages start no popup; only the fourth opens AlimOnAlertPopupActivity and
        // moves the state to ALIM_ON_ALERTPOPUP_OPEN.
        for (int i = 0; i < 3; i++) {
            shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.baseUrl + "m/");
            Shop.settle(2);
        }
        assertNull(startedPopup(main));
        shadowOf(web).getWebViewClient().onPageFinished(web, AppConfig.baseUrl + "m/");
        Shop.settle(2);
        Intent popup = startedPopup(main);
        assertNotNull(popup);
        assertEquals(MainActivity.AlarmPopupState.ALIM_ON_ALERTPOPUP_OPEN, MainActivity.getAlimOnState());

        // "알림 받기": consent is asked again; the shop's reward is shown, and OK keeps the agreement for the shop's
        // days, until its hour
        ShadowDialog.reset();
        answer(main, popup, R.id.alim_on_popup_agree);
        dialogWith(R.id.alim_dialog_agree).findViewById(R.id.alim_dialog_agree).performClick();
        Shop.settle(10);
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        assertEquals("Y", lastPost("/api/insert_token_new.html").get("alim_yn"));
        Dialog reward = dialogWith(R.id.ok_layout);
        // The reward text is the server's period ("3") followed by the alim_on_message string.
        assertEquals("3" + app.getString(R.string.alim_on_message),
                ((android.widget.TextView) reward.findViewById(R.id.message)).getText().toString());
        reward.findViewById(R.id.ok_layout).performClick();
        Shop.settle(2);
        assertEquals(MainActivity.AlarmPopupState.ALIM_ON_MAINTAIN, MainActivity.getAlimOnState());
        // Worked value: with a period of 3 and an hour of 9, the stored valid day is today plus 3
        // days at "09:00:00".
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(due.getTime()) + " 09:00:00",
                prefs.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", ""));
        assertEquals("C100", prefs.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", ""));

        // "닫기": again in seven days; the third close ends the campaign
        answer(main, popup, R.id.alim_on_popup_close);
        assertEquals(MainActivity.AlarmPopupState.ALIM_ON_NEVER_SHOW, MainActivity.getAlimOnState());
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_MONTH, 7);
        assertTrue(prefs.getString("ALIM_ON_ALERTPOPUP_VALIDDAY", "").startsWith(
                new SimpleDateFormat("yyyy-MM-dd").format(week.getTime())));
        answer(main, popup, R.id.alim_on_popup_close);
        // After three closes in all, the state is ALIM_ON_EVENT_END.
        answer(main, popup, R.id.alim_on_popup_close);
        assertEquals(MainActivity.AlarmPopupState.ALIM_ON_EVENT_END, MainActivity.getAlimOnState());

        // "다시 보지 않기"
        answer(main, popup, R.id.alim_on_popup_never);
        assertEquals(MainActivity.AlarmPopupState.ALIM_ON_EVENT_COMPLETE, MainActivity.getAlimOnState());
    }

    @Test
    public void theRewardMessageCanBeShownAgainFromTheSameDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog message = new MessageDialog(activity,
                android.view.LayoutInflater.from(activity).inflate(R.layout.message_dialog_layout, null), null);
        // Showing twice on one MessageDialog must leave only the newest dialog showing, with the
        // newest text.
        message.show("3");
        Dialog first = ShadowDialog.getLatestDialog();
        message.show("5");
        Dialog second = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertEquals("5", ((android.widget.TextView) second.findViewById(R.id.message)).getText().toString());
    }

    // ---- badge ----

    @Test
    public void pushBadgeBroadcastShowsTheDotOnThePushTab() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        // The push tab is looked up by the R.drawable.push id. The red dot is the second child of
        // the tab's first child and starts hidden.
        ViewGroup pushTab = main.findViewById(R.drawable.push);
        View dot = ((ViewGroup) pushTab.getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, dot.getVisibility());

        // The badge broadcast alone makes the dot visible; no push payload is needed.
        app.sendBroadcast(new Intent("com.quavalio.powerapp.pencafe.pushbadge"));
        Shop.settle(2);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    // ---- alarms and the day window ----

    @Test
    public void aSmartManagerDeviceGetsTheRestartAlarm() throws Exception {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        // An FCM message with key "restart". Without the package installed below, it schedules no
        // alarm.
        Intent trigger = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId))
                .putExtra("google.message_id", "restart-1").putExtra("key", "restart");
        StartApp.deliverFcm(app, trigger);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        shadowOf(app.getPackageManager()).installPackage(packageInfo("com.samsung.android.sm"));
        // A new message id makes the second delivery a separate message, this time with the
        // package present.
        StartApp.deliverFcm(app, trigger.putExtra("google.message_id", "restart-2"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats every 300000 ms (5 minutes), and its first trigger falls within 2
        // seconds.
        assertEquals(300000L, alarm.getIntervalMs());
        long inTwoSeconds = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(String.valueOf(inTwoSeconds), inTwoSeconds > 0 && inTwoSeconds <= 2000);
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("ACTION.RESTART.Smart", restart.getAction());

        // The restart intent opens SmartService, which finishes at once.
        Activity smart = Robolectric.buildActivity(com.quavalio.powerapp.pencafe.smart.SmartService.class, restart)
                .setup().get();
        assertTrue(smart.isFinishing());
    }

    @Test
    public void theDayWindowRunsFrom0801To2100AndKey00IsAlwaysShown() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            // Each check moves the default time zone so that local time is the given time. At :30
            // seconds the short run time cannot cross a minute boundary. 08:00 and 21:00 fall
            // outside the window; 08:01 and 20:59 fall inside.
            assertFalse(atLocalTime(8, 0, 30, GCMIntentService::isWithinDayHours));
            assertTrue(atLocalTime(8, 1, 30, GCMIntentService::isWithinDayHours));
            assertTrue(atLocalTime(20, 59, 30, GCMIntentService::isWithinDayHours));
            assertFalse(atLocalTime(21, 0, 30, GCMIntentService::isWithinDayHours));

            // past 21:00 a push is kept but shown only with key "00"
            NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
            // The default zone is still set from the last call, 21:00:30, so an ordinary push
            // posts no notification.
            gcm(app, server.sendPush("밤 할인", "내일 오전까지", "", "", false));
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
            Map<String, String> system = server.sendPush("안내", "항상 보임", "", "", false);
            // A key starting "00|" is posted even outside the day window.
            system.put("key", "00|makepowerapp");
            gcm(app, system);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        } finally {
            // The default time zone is process-wide, so it is restored for the tests that follow.
            java.util.TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    /** A GCM message handed to the app's GCM service, and the work it queues run. */
    static void gcm(Application app, Map<String, String> data) throws Exception {
        // Every entry of data becomes an intent extra next to the sender id. Then the service
        // handles the intent directly and JobWork runs the work it queued.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", app.getString(R.string.gcm_defaultSenderId));
        for (Map.Entry<String, String> e : data.entrySet()) {
            message.putExtra(e.getKey(), e.getValue());
        }
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        JobWork.runAll();
    }

    /** A device the shop knows nothing about: no consent stored; the shop answers no member values. */
    private void newDevice() {
        // Removing these settings means the server returns no stored consent and no campaign flag
        // for the device.
        shop("use_alim", null);
        shop("alim_on_use_yn", null);
    }

    private void shop(String key, Object value) {
        // Only the first change of a key records the old value, so restoreTheShop returns the
        // value from before the test even when a test sets the key twice.
        if (!changedSettings.containsKey(key)) {
            changedSettings.put(key, server.settings().get(key));
        }
        if (value == null) {
            server.settings().remove(key);
        } else {
            server.settings().put(key, value);
        }
    }

    private void login(MainActivity main, String id, String name) throws Exception {
        MainActivity.JsInterface bridge =
                (MainActivity.JsInterface) shadowOf(MainActivity.webView).getJavascriptInterface("android");
        // The id and name go to the page bridge encrypted with CryptoUtil under the key the app
        // decrypts with.
        String eid = CryptoUtil.encrypt(id, "DECRYPTION_KEY_PLACEHOLDER");
        String ename = CryptoUtil.encrypt(name, "DECRYPTION_KEY_PLACEHOLDER");
        // The bridge is called off the main thread and joined, as a page's JavaScript call would
        // be, before the login state is checked.
        Thread page = new Thread(() -> bridge.powerappLogin(eid, ename), "JavaBridge");
        page.start();
        page.join();
        Shop.settle(5);
        assertTrue(AppState.getInstance().isLoggedIn());
    }

    private Map<String, Object> member(String id) {
        for (Map<String, Object> m : server.members()) {
            if (id.equals(m.get("id"))) {
                return m;
            }
        }
        // Fails the test with the id when the server holds no member with that id.
        throw new AssertionError(id);
    }

    /** The menu tab opens the drawer; the screen draws its frames. */
    private static void openDrawer(MainActivity main) throws Exception {
        // The "more" tab is found by the R.drawable.more id; tapping it opens the drawer from the
        // right.
        main.findViewById(R.drawable.more).performClick();
        Shop.settle(2);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    private static void frames(DrawerLayout drawer) throws Exception {
        // 60 steps of 16 ms move main-looper time forward about 960 ms. computeScroll after each
        // step lets the drawer's slide animation advance.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        Shop.settle(2);
    }

    private static void pickTime(View field, int hour, int minute) {
        // A tap (down then up) on the field opens its TimePickerDialog; the looper idle lets the
        // dialog show.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button hands the chosen hour and minute to the field's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlarmOffDialog offDialog() {
        // Idles first, so a dialog posted by the click is showing before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof AlarmOffDialog && dialog.isShowing());
        return (AlarmOffDialog) dialog;
    }

    /** The newest dialog shown that holds the given view. */
    private static Dialog dialogWith(int viewId) {
        List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
        // Searches from the newest shown dialog backwards, so a dialog reopened later wins over an
        // older copy. Returns null when none holds the view.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Intent startedPopup(MainActivity main) {
        // Drains the started-activity queue up to the popup intent. Any other started intents are
        // consumed on the way.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(AlimOnAlertPopupActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The popup activity started from its intent, the answer tapped, and its result handed back. */
    private static void answer(MainActivity main, Intent popup, int button) throws Exception {
        // Builds the popup activity from the intent MainActivity started, and requires the tapped
        // button to finish it.
        Activity activity = Robolectric.buildActivity(AlimOnAlertPopupActivity.class, popup).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // The popup's result code and data are handed back to MainActivity as the result for that
        // intent.
        shadowOf(main).receiveResult(popup, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        Shop.settle(3);
    }

    private Map<String, String> lastPost(String path) {
        Map<String, String> last = null;
        // Holds the lock on the request list while reading it, so the scan sees a consistent list.
        synchronized (server.requests()) {
            // Keeps the params of the last matching request, so the newest post to the path wins.
            // Fails when no request went to the path.
            for (ShopServer.Request r : server.requests()) {
                if (r.path.equals(path)) {
                    last = r.params;
                }
            }
        }
        assertNotNull(path, last);
        return last;
    }

    private static android.content.pm.PackageInfo packageInfo(String name) {
        // Enough of a PackageInfo for the package manager shadow to report the package as
        // installed.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** The rule asked at the given local wall-clock time (the default time zone moved to it). */
    private static boolean atLocalTime(int hour, int minute, int second, java.util.function.BooleanSupplier rule) {
        long now = System.currentTimeMillis();
        // Wanted local time as milliseconds since midnight. For example, 08:00:30 gives
        // 28,830,000.
        long want = ((hour * 60L + minute) * 60L + second) * 1000L;
        // now % 86,400,000 is the UTC time of day, and floorMod puts the difference in [0, one
        // day). Example: at 23:00 UTC (82,800,000) with 08:00:30 wanted, the difference is
        // -53,970,000 and the result is 32,430,000, which is +9:00:30.
        long offset = Math.floorMod(want - now % 86_400_000L, 86_400_000L);
        // Offsets above 14 hours are moved back a day, so the offset lies between -10 and +14
        // hours and fits the int cast. A +20 h result becomes -4 h.
        if (offset > 14 * 3_600_000L) {
            offset -= 86_400_000L;
        }
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "alarm-test"));
        return rule.getAsBoolean();
    }
}
