package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import app.util.BannerList;
import app.util.ImageDownloadTask;
import stubs.ShopServer;
import util.AppConfig;

/**
 * For tests (not a test): the app started as the user starts it, against the stand-in shop (stubs.ShopServer), up to
 * MainActivity, and MainActivity behind the settings checks.
 */
final class Shop {

    private Shop() {
    }

    /** The stand-in shop, started once per JVM. */
    static ShopServer server() {
        return ShopServer.start();
    }

    /**
     * In a new process (its content providers created, as StartApp does) the launcher starts IntroActivity with its
     * permissions granted; the MainActivity it starts is created from its intent and its IntroTask has run (the
     * stand-in's end date has passed: the service-restriction dialog shows).
     */
    static MainActivity startMain() throws Exception {
        return startMain(new Intent(Intent.ACTION_MAIN));
    }

    /** The same, started with the given intent (a deep link). */
    static MainActivity startMain(Intent launch) throws Exception {
        server();
        newProcess();
        Application app = RuntimeEnvironment.getApplication();
        StartApp.installProviders(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.POST_NOTIFICATIONS);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        settle(3);
        Intent next = shadowOf(intro).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(5);
        // MainActivity's own tamper check: a host on which "su" can be started looks rooted to the app
        assertFalse("the test JVM can start \"su\": the app takes the host for a rooted device", MainActivity.dialogShowing);
        return main;
    }

    /**
     * MainActivity behind the settings checks: its handler gets what IntroTask hands it once the end-date, update and
     * auth-code checks pass on a first start (message 1, then ImageDownloadTask, which fetches the icons and sends
     * message 0), and the intro has played.
     */
    static MainActivity mainBehindChecks() throws Exception {
        return mainBehindChecks(new Intent(Intent.ACTION_MAIN));
    }

    static MainActivity mainBehindChecks(Intent launch) throws Exception {
        MainActivity main = startMain(launch);
        MainActivity.ActiveHandler handler = main.new ActiveHandler();
        handler.sendEmptyMessage(1);
        new ImageDownloadTask(main, handler).execute();
        settle(40);
        return main;
    }

    /** What a new process of the app starts with (Robolectric keeps the app's statics from one test to the next). */
    static void newProcess() {
        AppConfig.statusCode = "0";
        AppConfig.responseCode = 0;
        AppConfig.domain = AppConfig.baseUrl;
        AppConfig.settings = new HashMap<String, String>();
        AppConfig.flagG = "";
        AppConfig.updateAvailable = false;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        for (int i = 0; i < 10; i++) {
            BannerList.getInstance().setItem(i, null);
        }
        MainActivity.dialogShowing = false;
    }

    /** Lets the main looper and the background tasks run for the given tenths of a second. */
    static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
