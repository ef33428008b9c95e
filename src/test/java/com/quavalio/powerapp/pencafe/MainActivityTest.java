/*
 * Starts MainActivity past the settings checks and checks what the main screen loads and shows:
 * the WebView's first URL and user agent, the order of the bottom tabs, the drawer's lock mode,
 * and how deep links and deferred links choose the page. tabs() turns the bottom bar's children
 * into the resource names of their ids, so other tests can compare tab lists as strings.
 * mainWithSetting changes one server setting only while the activity starts, then restores it.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import util.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The bottom tabs, by the names of the drawables that are their view ids. */
    static List<String> tabs(MainActivity main) {
        // Each tab view's id is a drawable id, and its entry name (for example "basket") names the
        // tab; the list follows the bar's child order.
        ViewGroup bar = main.findViewById(R.id.llay_Bottom);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            names.add(main.getResources().getResourceEntryName(bar.getChildAt(i).getId()));
        }
        return names;
    }

    @Test
    public void reachesItsMainScreenBehindTheSettingsChecks() throws Exception {
        MainActivity main = Shop.mainBehindChecks();

        WebView web = main.findViewById(R.id.webView);
        assertEquals(AppConfig.domainUrl + "m/", shadowOf(web).getLastLoadedUrl());
        // The user agent is used as the assertion message, so a failure shows the full string.
        assertTrue(web.getSettings().getUserAgentString(),
                web.getSettings().getUserAgentString().endsWith(";powerapp_build_20160615; makeshopapp"));
        // The default order has no review tab.
        assertEquals(Arrays.asList("home", "category", "basket", "my", "push", "more"), tabs(main));
    }

    @Test
    public void theShopsDrawerSettingUnlocksTheDrawer() throws Exception {
        MainActivity main = mainWithSetting("use_drawer", "true");
        // The drawer checked is the one at the right edge.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, MainActivity.getDrawerLayout(main).getDrawerLockMode(Gravity.RIGHT));
    }

    @Test
    public void withoutAnIntroTimeTheMainScreenStillShows() throws Exception {
        // An empty intro_time must still leave the WebView visible.
        MainActivity main = mainWithSetting("intro_time", "");
        assertEquals(View.VISIBLE, main.findViewById(R.id.webView).getVisibility());
    }

    /** MainActivity behind the settings checks, started while the stand-in shop sends one setting changed. */
    private static MainActivity mainWithSetting(String key, String value) throws Exception {
        Map<String, Object> settings = Shop.server().settings();
        // put() returns the previous value, which is restored once the activity has started.
        Object old = settings.put(key, value);
        try {
            return Shop.mainBehindChecks();
        } finally {
            settings.put(key, old);
        }
    }

    @Test
    public void aDeepLinksKeywordReachesTheLanding() throws Exception {
        // The decoded param "search=pen" is appended as the landing query: domainUrl +
        // "m/?search=pen".
        String param = Base64.encodeToString("search=pen".getBytes(), Base64.NO_WRAP);
        MainActivity main = Shop.mainBehindChecks(new Intent(Intent.ACTION_VIEW, Uri.parse("pencafe://open?param=" + param)));

        assertEquals(AppConfig.domainUrl + "m/?search=pen", shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aDeferredLinkOpensOnlyAShopPage() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebView web = main.findViewById(R.id.webView);
        String landing = shadowOf(web).getLastLoadedUrl();

        // A deferred URL outside the shop's domain is ignored, so the landing URL stays the last
        // one loaded.
        main.onNewIntent(new Intent().putExtra("PERF_FACEBOOK_DEFERREDURL", "https://elsewhere.example/m/"));
        Shop.settle(25);
        assertEquals(landing, shadowOf(web).getLastLoadedUrl());

        // A page under the shop's own base URL is loaded exactly as given.
        String page = AppConfig.baseUrl + "m/product_detail.html?branduid=1001";
        main.onNewIntent(new Intent().putExtra("PERF_FACEBOOK_DEFERREDURL", page));
        Shop.settle(25);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }
}
