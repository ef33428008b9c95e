/*
 * Runs the shop settings job that MainActivity starts against a ShopServer, and checks its
 * effects: request counts, values copied into AppConfig, downloaded icon files, the bottom tabs,
 * the domain lookup and retry, banner handling and the auth-code check. Requests are counted in
 * the server's log, which spans tests, so each test compares against a count taken first. Tests
 * that change the server's settings map or shop properties undo the change in a finally block, so
 * later tests see the original data. Dialog text is gathered from the latest shown dialog's view
 * tree.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.util.BannerList;
import app.util.ImageDownloadTask;
import stubs.ShopServer;
import util.AppConfig;

/** The shop settings job (app.util.IntroTask) that MainActivity runs when it starts, against the stand-in shop. */
@RunWith(RobolectricTestRunner.class)
public class IntroTaskTest {

    /**
     * These are the two request paths counted in the server's log: the settings request and the
     * domain lookup.
     */
    private static final String INFO = "/list/API/powerapp_info.html", LOOKUP = "/list/API/powerapp_domain.html";

    /**
     * The count covers the whole log, including earlier tests' requests, so callers compare
     * differences rather than absolute numbers.
     */
    private static int requests(String path) {
        int n = 0;
        for (ShopServer.Request r : Shop.server().requests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when there is no dialog or it is no longer showing, so a
        // contains() check is simply false instead of throwing.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /**
     * Walks the tree depth first and adds each TextView's text plus a newline; a title and two
     * buttons give "title\nleft\nright\n". TextView is tested first, so Buttons and EditTexts
     * count as leaves.
     */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    @Test
    public void keepsTheSettingsAndTheServiceEndDateHolds() throws Exception {
        int before = requests(INFO);
        MainActivity main = Shop.startMain();

        // Exactly one settings request per start.
        assertEquals(before + 1, requests(INFO));
        assertEquals(Shop.server().settings().get("shopname"), AppConfig.settings.get(AppConfig.SHOP_NAME));
        assertEquals(Shop.server().settings().get("enddate"), AppConfig.settings.get(AppConfig.END_DATE));
        // The dialog text is also the assertion message, so a failure shows what the dialog
        // actually said.
        assertTrue(dialogText(), dialogText().contains("어플 서비스 이용에 제한이 있습니다."));
        // nothing behind the check ran: no tabs, no icons
        assertEquals(0, MainActivityTest.tabs(main).size());
        assertFalse(new File(main.getFilesDir(), "powerapp_home.png").exists());
    }

    @Test
    public void behindTheChecksTheIconsAreDownloadedAndATabLoadsItsPage() throws Exception {
        MainActivity main = Shop.mainBehindChecks();

        File home = new File(main.getFilesDir(), "powerapp_home.png");
        // The downloaded home icon must match the resource image byte for byte, not merely exist.
        assertArrayEquals(Files.readAllBytes(new File(Shop.class.getResource("/stubs/shopimages/pencafe/powerapp_home.png")
                .toURI()).toPath()), Files.readAllBytes(home.toPath()));
        assertTrue(new File(main.getFilesDir(), "powerapp_banner_0.png").exists());

        // Tabs use drawable ids as their view ids, so the basket tab is found by
        // R.drawable.basket.
        main.findViewById(R.drawable.basket).performClick();
        assertEquals(AppConfig.domainUrl + "m/basket.html", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    /** ImageDownloadTask's downloads, run on this thread after the settings are loaded; its files dir is returned. */
    private static File downloadImages() throws Exception {
        // The settings are loaded first because the download step runs after them.
        ScreensTest.loadSettings();
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // The private method is called by reflection on the test thread. Casting the empty array
        // to Object passes it as the single varargs argument instead of spreading it as the
        // argument list.
        Method download = ImageDownloadTask.class.getDeclaredMethod("downloadImages", String[].class);
        download.setAccessible(true);
        download.invoke(new ImageDownloadTask(host, null), (Object) new String[0]);
        return host.getFilesDir();
    }

    @Test
    public void everyDownloadedImageFileIsClosed() throws Exception {
        File dir = downloadImages();
        assertTrue(new File(dir, "powerapp_home.png").exists());
        // On Linux, /proc/self/fd holds one link per open descriptor of this process. Resolving
        // each link shows whether any still points into the files dir.
        File[] open = new File("/proc/self/fd").listFiles();
        for (File fd : open) {
            assertFalse(fd.getCanonicalPath(), fd.getCanonicalPath().startsWith(dir.getCanonicalPath()));
        }
    }

    @Test
    public void aShopWithoutOneImageStillGetsTheOthers() throws Exception {
        // remove() returns the old value, which the finally block puts back.
        Object scrap = Shop.server().settings().remove("scrap_path");
        try {
            File dir = downloadImages();
            assertTrue(new File(dir, "powerapp_intro_android.png").exists());
            assertTrue(new File(dir, "powerapp_banner_1.png").exists());
        } finally {
            Shop.server().settings().put("scrap_path", scrap);
        }
    }

    @Test
    public void aSettingChangedInTheShopChangesTheTabsOnTheNextStart() throws Exception {
        Map<String, Object> settings = Shop.server().settings();
        Object category = settings.put("use_category_btn", "false");
        Object review = settings.put("use_review_btn", "true");
        try {
            MainActivity main = Shop.mainBehindChecks();
            // Disabling category drops that tab, and enabling review appends it last.
            assertEquals(Arrays.asList("home", "basket", "my", "push", "more", "review"), MainActivityTest.tabs(main));
        } finally {
            settings.put("use_category_btn", category);
            settings.put("use_review_btn", review);
        }
    }

    @Test
    public void aMissingRequiredKeyLooksTheDomainUpAndRetriesOnce() throws Exception {
        Map<String, Object> settings = Shop.server().settings();
        // Without the required shopname key, the first settings response triggers the lookup.
        Object shopname = settings.remove("shopname");
        int info = requests(INFO), lookup = requests(LOOKUP);
        try {
            MainActivity main = Shop.startMain();
            Shop.settle(10);

            // Two settings requests (the first and the single retry) and one lookup; the retry
            // happens once, not in a loop.
            assertEquals(info + 2, requests(INFO));
            assertEquals(lookup + 1, requests(LOOKUP));
            // message 9999: the shop's site in the browser; there is none, so the app closes
            assertTrue(main.isFinishing());
        } finally {
            settings.put("shopname", shopname);
        }
    }

    @Test
    public void aLookedUpDomainWithItsSchemeIsTakenAsItIs() throws Exception {
        Map<String, Object> settings = Shop.server().settings();
        Object shopname = settings.remove("shopname");
        String domain = Shop.server().shop().getProperty("domain");
        // The property is given a scheme so the test can check that a domain which already has one
        // is not prefixed again.
        Shop.server().shop().setProperty("domain", "http://" + domain);
        try {
            ScreensTest.loadSettings();
            assertEquals("http://" + domain + "/", AppConfig.domain);
        } finally {
            settings.put("shopname", shopname);
            Shop.server().shop().setProperty("domain", domain);
            // loadSettings changed the static AppConfig.domain, so it is reset for the tests that
            // follow.
            AppConfig.domain = AppConfig.baseUrl;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aBannerWithoutItsImageTakesNoneFromTheBannerBeforeAndTheOthersStillDownload() throws Exception {
        // Banner images sit in a nested map under banner_data.
        Map<String, Object> banners = (Map<String, Object>) Shop.server().settings().get("banner_data");
        Object image = banners.remove("banner_image_1");
        try {
            File dir = downloadImages();
            // Banner 1 gets a null url instead of reusing banner 0's.
            assertNull(BannerList.getInstance().getItem(1).url);
            assertTrue(new File(dir, "powerapp_banner_0.png").exists());
        } finally {
            banners.put("banner_image_1", image);
        }
    }

    @Test
    public void anAuthCodeOtherThanTheAppsSends8888() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package gets a single replacement signature, and the shop sends a different auth
        // code, so the app's check cannot match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f003082010a")};
        Map<String, Object> settings = Shop.server().settings();
        Object code = settings.put("check_auth_code", "c29tZSBvdGhlciBhcHA=");
        int lookup = requests(LOOKUP);
        try {
            MainActivity main = Shop.startMain();

            // A mismatch sets status "403", makes no lookup request, shows no restriction message
            // and finishes the activity.
            assertEquals("403", AppConfig.statusCode);
            assertEquals(lookup, requests(LOOKUP));
            assertFalse(dialogText().contains("어플 서비스 이용에 제한이 있습니다."));
            assertTrue(main.isFinishing());
        } finally {
            settings.put("check_auth_code", code);
        }
    }
}
