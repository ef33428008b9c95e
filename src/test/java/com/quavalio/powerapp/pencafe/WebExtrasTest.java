/*
 * Exercises the main web view's remaining duties by calling the same clients and listeners WebView
 * would call. These cover window.open and window.close, downloads, the file chooser and camera,
 * the drawer's store version, the offline screen and retry, and the su warning. They also cover
 * location permission, fullscreen video, recent items, tracking reports, photo upload and the
 * language restart. Most tests start from Shop.mainBehindChecks and then read Robolectric shadows,
 * the static MainActivity.webView and the requests the stub shop server recorded. windowOpen,
 * link, lastDownload and other static helpers here are shared with other test classes. Because
 * statics outlive a test, FileProvider's cache is cleared before each test, and several tests
 * restore server settings, static flags or the security manager in finally blocks.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.ParcelFileDescriptor;
import android.view.Gravity;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.ShopServer;
import util.AppConfig;

/** The main web view's other jobs, behind the settings checks. */
@RunWith(RobolectricTestRunner.class)
public class WebExtrasTest {

    /** A new process: FileProvider's cache of folders belongs to the process (Robolectric keeps statics). */
    @Before
    public void newProcess() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** What the WebView does for window.open: asks the opener's chrome client for a window and shows the page in it. */
    static WebView windowOpen(WebView opener) {
        // onCreateWindow is expected to put the new WebView into the transport carried as
        // message.obj. windowOpen reads it back from there, so a client that returns true without
        // setting it yields null.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        message.obj = transport;
        // isDialog is false and isUserGesture is true; a true return means the chrome client
        // accepted the window request.
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, message));
        return transport.getWebView();
    }

    /** What the WebView does for window.close in the page of a window. */
    static void windowClose(WebView window) {
        // Only the window's own chrome client is told; the test then checks what it removed and
        // restored.
        shadowOf(window).getWebChromeClient().onCloseWindow(window);
    }

    @Test
    public void windowOpenOpensAChildWindowAndCloseReturnsToThePageBelow() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebView page = MainActivity.webView;

        WebView child = windowOpen(page);
        // The first child is the activity's side-menu web view, shown in the sidemenu_web_view
        // container, while the page below is set to GONE.
        assertSame(MainActivity.getSideMenu(main), child);
        assertSame(main.findViewById(R.id.sidemenu_web_view), child.getParent());
        assertEquals(View.GONE, page.getVisibility());
        // The child gets a JavaScript interface named android.
        assertNotNull(shadowOf(child).getJavascriptInterface("android"));

        // the child's page opens a window of its own, and closes it
        WebView grandchild = windowOpen(child);
        // The second level reuses the right-menu web view inside FrameLayout, so each depth has
        // its own view.
        assertSame(MainActivity.getRightMenu(main), grandchild);
        assertSame(main.findViewById(R.id.FrameLayout), grandchild.getParent());
        windowClose(grandchild);
        assertNull(grandchild.getParent());
        // Closing the grandchild detaches and destroys it but leaves the first child in its
        // container.
        assertTrue(shadowOf(grandchild).wasDestroyCalled());
        assertSame(main.findViewById(R.id.sidemenu_web_view), child.getParent());

        windowClose(child);
        assertNull(child.getParent());
        // Closing the last child makes the main page visible again.
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void childWindowsLoadNoPlainHttpContentIntoAnHttpsPage() throws Exception {
        Shop.mainBehindChecks();
        WebView child = windowOpen(MainActivity.webView);
        // MIXED_CONTENT_NEVER_ALLOW blocks http subresources on an https page, at both window
        // depths.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, child.getSettings().getMixedContentMode());
        WebView grandchild = windowOpen(child);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, grandchild.getSettings().getMixedContentMode());
    }

    @Test
    public void aDownloadGoesToTheDownloadManagerUnderTheNameTheServerGives() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        String url = AppConfig.baseUrl + "m/download.html?file=powerapp_product.png";
        // The content disposition is empty and the length is 100, so the file name has to come
        // from the server's response.
        shadowOf(MainActivity.webView).getDownloadListener().onDownloadStart(url, "UA/1", "", "image/png", 100);

        DownloadManager.Request request = lastDownload(main);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // FileNameResolveTask follows the redirect to the file and reads its Content-Disposition
        assertEquals("powerapp_product.png", shadowOf(request).getTitle());
        // The file goes to the public Download folder under the resolved name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/powerapp_product.png"));
        // The page's user agent is sent again as the download's User-Agent header.
        assertTrue(shadowOf(request).getRequestHeaders().contains(Pair.create("User-Agent", "UA/1")));
        assertEquals(main.getString(R.string.str_112), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadInAChildWindowIsQueuedAndClosesTheWindow() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebView child = windowOpen(MainActivity.webView);
        String url = AppConfig.baseUrl + "shopimages/pencafe/powerapp_popup.png";
        shadowOf(child).getDownloadListener().onDownloadStart(url, "UA/1", "", "image/png", 100);

        // no Content-Disposition: the name is guessed from the URL
        assertEquals("powerapp_popup.png", shadowOf(lastDownload(main)).getTitle());
        // After queuing the download the child window closes itself, and the page below becomes
        // visible again.
        assertNull(child.getParent());
        assertEquals(View.VISIBLE, MainActivity.webView.getVisibility());
    }

    @Test
    public void aLongPressedImageIsSavedToDownloads() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebView page = MainActivity.webView;
        String image = AppConfig.baseUrl + "shopimages/pencafe/powerapp_product.png";
        // The hit test reports an image at this URL; the first item of the dialog the long press
        // opens is the save choice.
        shadowOf(page).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // the long press reaches the page view's long-click listener
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        DownloadManager.Request request = lastDownload(main);
        assertEquals(Uri.parse(image), shadowOf(request).getUri());
        // The title must match eight digits, an underscore, six digits and .jpeg, whatever the
        // URL's own file name is.
        assertEquals("image/*", shadowOf(request).getMimeType());
        assertTrue(shadowOf(request).getTitle().toString().matches("\\d{8}_\\d{6}\\.jpeg"));
    }

    /**
     * Scans ids 0 through the shadow's request count inclusive and keeps the request with the
     * highest id that has one. With three queued requests it checks ids 0 to 3 and returns the
     * newest. The test fails if nothing was queued.
     */
    static DownloadManager.Request lastDownload(Activity activity) {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request last = null;
        for (long id = 0; id <= shadowOf(dm).getRequestCount(); id++) {
            if (shadowOf(dm).getRequest(id) != null) {
                last = shadowOf(dm).getRequest(id);
            }
        }
        assertNotNull("nothing was handed to the DownloadManager", last);
        return last;
    }

    /** The page's file input: the chooser (files, or the camera writing to a prepared URI), and what comes back. */
    static final class Chooser implements ValueCallback<Uri[]> {
        /**
         * Every value the app hands back, in order. A cancel adds a null entry, so size counts
         * callback calls, not files.
         */
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        /**
         * The chooser intent and request code that the activity started, used to feed a result
         * back to it.
         */
        ShadowActivity.IntentForResult started;
        /**
         * The output URI that the camera intent was given; a result with no data is expected to
         * come back as this URI.
         */
        Uri camera;

        Chooser(MainActivity main, WebView page) {
            // The Chooser passes itself as the ValueCallback with null file chooser params.
            assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, this, null));
            started = shadowOf(main).getNextStartedActivityForResult();
            // The later tests also use code 10004 when calling onActivityResult directly.
            assertEquals(10004, started.requestCode);
            Intent[] initial = (Intent[]) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, initial[0].getAction());
            // The first initial intent of the chooser is a camera capture whose EXTRA_OUTPUT is a
            // content: URI, as FileProvider hands out, not a file: path.
            camera = initial[0].getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("content", camera.getScheme());
        }

        @Override
        public void onReceiveValue(Uri[] value) {
            answers.add(value);
        }
    }

    @Test
    public void theFileChooserResultReachesThePagesCallback() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        Chooser chooser = new Chooser(main, MainActivity.webView);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // receiveResult reaches the activity's onActivityResult with the request code of the
        // matching started intent.
        shadowOf(main).receiveResult(chooser.started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, chooser.answers.size());
        // A picked file's data URI is passed to the page's callback as a one-element array.
        assertEquals(picked, chooser.answers.get(0)[0]);
    }

    @Test
    public void aCameraResultWithNoPageWaitingIsDropped() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        // as after the activity was re-created while the camera was open: no file input waits for the photo
        main.onActivityResult(10004, Activity.RESULT_OK, null);
        main.onActivityResult(10004, Activity.RESULT_CANCELED, null);
        // Neither a success with null data nor a cancel may crash or finish the activity when no
        // callback is waiting.
        assertFalse(main.isFinishing());
    }

    @Test
    public void uploadResultWithoutDataIsTheCameraPhotoAndACancelAnswersNothing() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        Chooser photo = new Chooser(main, MainActivity.webView);
        shadowOf(main).receiveResult(photo.started.intent, Activity.RESULT_OK, null);
        // RESULT_OK with no data intent means the camera wrote to the prepared URI, and that URI
        // is what the page gets.
        assertEquals(photo.camera, photo.answers.get(0)[0]);

        Chooser cancelled = new Chooser(main, MainActivity.webView);
        shadowOf(main).receiveResult(cancelled.started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.answers.size());
        // A cancel still answers, exactly once, with a null array rather than no call at all.
        assertNull(cancelled.answers.get(0));
    }

    @Test
    public void aCameraAnswerWithoutADataStringIsTheCameraPhoto() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        Chooser photo = new Chooser(main, MainActivity.webView);
        shadowOf(main).receiveResult(photo.started.intent, Activity.RESULT_OK, new Intent());
        // An empty result Intent, with no data string, is also taken as the camera photo.
        assertEquals(photo.camera, photo.answers.get(0)[0]);
    }

    /** The drawer opens as the menu opens it; each frame of its slide lets it move on (the host draws the frames). */
    static void openDrawer(MainActivity main) throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.RIGHT);
        // The test stands in for the frame loop: 30 steps of 16 ms (480 ms in all) on the main
        // looper, each followed by computeScroll, let the slide reach its end.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        Shop.settle(2);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
    }

    /** The store's listing shows the given version; the app reads it at its start (a new process). */
    static MainActivity startWithStoreVersion(String version) throws Exception {
        // Sets the listing's version in the stub and resets AppConfig.flagG and updateAvailable so
        // the start reads them afresh. store_version goes back to 1.0 even if the start fails, so
        // later tests see the default.
        Shop.server().shop().setProperty("store_version", version);
        AppConfig.flagG = "";
        AppConfig.updateAvailable = false;
        try {
            return Shop.mainBehindChecks();
        } finally {
            Shop.server().shop().setProperty("store_version", "1.0");
        }
    }

    @Test
    public void theDrawerShowsTheStoreVersion() throws Exception {
        MainActivity main = startWithStoreVersion("1.0");
        openDrawer(main);
        assertEquals(main.getString(R.string.version_text) + " 1.0",
                ((TextView) main.findViewById(R.id.versionTitle)).getText().toString());
        // With the same version, the link reads new_updated instead of offering an update.
        assertEquals(main.getString(R.string.new_updated), ((TextView) main.findViewById(R.id.versionLink)).getText().toString());
    }

    @Test
    public void aNewerStoreVersionOffersTheUpdate() throws Exception {
        MainActivity main = startWithStoreVersion("1.1");
        // 1.1 on the store against the installed version sets updateAvailable at start.
        assertTrue(AppConfig.updateAvailable);
        openDrawer(main);
        assertEquals(main.getString(R.string.version_text) + " 1.1",
                ((TextView) main.findViewById(R.id.versionTitle)).getText().toString());
        assertEquals(main.getString(R.string.intro_updateGo), ((TextView) main.findViewById(R.id.versionLink)).getText().toString());
        // the version row leads to the store
        main.findViewById(R.id.footer_layout2).performClick();
        Intent store = null;
        // The click may start more than one activity; the loop drains the queue and keeps the last
        // one, which must be the store listing for this package.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            store = next;
        }
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()), store.getData());
    }

    @Test
    public void offlineALinkShowsTheNetworkErrorScreenAndRetryLoadsIt() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebView page = MainActivity.webView;
        String url = AppConfig.baseUrl + "m/basket.html";
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back; a null active network is the
        // offline state.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(url));
        // Offline, the tapped link starts NetworkErrorActivity for result with request code 400
        // instead of loading.
        ShadowActivity.IntentForResult error = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NetworkErrorActivity.class.getName(), error.intent.getComponent().getClassName());
        assertEquals(400, error.requestCode);

        // still offline: retry shows the screen again
        NetworkErrorActivity screen = Robolectric.buildActivity(NetworkErrorActivity.class, error.intent).setup().get();
        screen.findViewById(R.id.network_error_retry).performClick();
        assertTrue(screen.isFinishing());
        // The screen's own result code and intent are fed back to the main activity; while still
        // offline, it starts the screen again.
        shadowOf(main).receiveResult(error.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        error = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(400, error.requestCode);

        // Back online, a retry makes the main activity load the URL that originally failed.
        shadowOf(cm).setActiveNetworkInfo(online);
        screen = Robolectric.buildActivity(NetworkErrorActivity.class, error.intent).setup().get();
        screen.findViewById(R.id.network_error_retry).performClick();
        shadowOf(main).receiveResult(error.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    /** A tap on a link, as the WebView hands it to its client. */
    static WebResourceRequest link(final String url) {
        // A new HashMap is returned on each getRequestHeaders call, unlike the shared empty map in
        // UrlOverrideTest's helper.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<String, String>(); }
        };
    }

    @Test
    public void theRootWarningShowsWhenASuBinaryIsFound() throws Exception {
        File su = new File(Environment.getExternalStorageDirectory(), "system/xbin/su");
        su.getParentFile().mkdirs();
        // createNewFile must return true, so a file left over from an earlier run fails the test
        // here.
        assertTrue(su.createNewFile());
        try {
            Shop.server();
            Shop.newProcess();
            Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
            // The activity is built directly from an Intent rather than through mainBehindChecks,
            // and the test then expects the warning dialog to be showing.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
            Shop.settle(5);
            assertTrue(MainActivity.dialogShowing);
            Dialog warning = null;
            // Of all the dialogs shown, the warning is the one whose views' gathered text contains
            // alert_message_1.
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (text(shown.getWindow().getDecorView()).contains(main.getString(R.string.alert_message_1))) {
                    warning = shown;
                }
            }
            assertNotNull("no root warning", warning);
            // The right button opens the shop's m/ page in the package the intent names and
            // finishes the activity.
            warning.findViewById(R.id.btnRight).performClick();
            Intent chrome = shadowOf(main).getNextStartedActivity();
            assertEquals(Uri.parse(AppConfig.baseUrl + "m/"), chrome.getData());
            assertEquals("com.android.chrome", chrome.getPackage());
            assertTrue(main.isFinishing());
        } finally {
            // Cleanup runs even on failure: the su file would make later starts warn, and
            // dialogShowing is a static the next test would inherit.
            su.delete();
            MainActivity.dialogShowing = false;
        }
    }

    @Test
    public void aPagesLocationRequestIsAskedForAndAnswered() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebChromeClient chrome = shadowOf(MainActivity.webView).getWebChromeClient();
        final List<String> answers = new ArrayList<String>();
        GeolocationPermissions.Callback page = new GeolocationPermissions.Callback() {
            // Each answer is recorded as origin, allow and retain joined by spaces.
            public void invoke(String origin, boolean allow, boolean retain) {
                answers.add(origin + " " + allow + " " + retain);
            }
        };
        String origin = "http://pencafe.shop-platform.example";

        // the user denies the permissions: the page gets no answer, the app says where to allow it
        chrome.onGeolocationPermissionsShowPrompt(origin, page);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Fine and coarse location are requested together, in this order.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked.requestedPermissions));
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Shop.settle(1);
        assertEquals("설정>위치 권한을 직접 허용해 주세요.", ShadowToast.getTextOfLatestToast());
        // With both permissions denied, only a toast is shown and the page's callback is never
        // invoked.
        assertTrue(answers.isEmpty());

        // granted: the app asks once more and answers the page
        chrome.onGeolocationPermissionsShowPrompt(origin, page);
        asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Shop.settle(1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Once granted, the app asks in a dialog before it answers the page.
        assertEquals("위치사용을 허용 하시겠습니까?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Shop.settle(1);
        // The positive button answers allow true with retain false, so WebView does not remember
        // the choice for that origin.
        assertEquals(Collections.singletonList(origin + " true false"), answers);
    }

    @Test
    public void aVideoGoesFullscreenAndBack() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebChromeClient chrome = shadowOf(MainActivity.webView).getWebChromeClient();
        View video = new View(main);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        // The video is wrapped in a container added straight to the decor view, and the window
        // gets FLAG_FULLSCREEN.
        View container = (View) video.getParent();
        assertSame(main.getWindow().getDecorView(), container.getParent());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        chrome.onHideCustomView();
        // Hiding removes the container, calls the callback and clears the fullscreen flag.
        assertNull(container.getParent());
        assertTrue(hidden[0]);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The shop's page of a product, as a browser shows it (the shop remembers it as viewed). */
    static void viewProduct(String uid) throws Exception {
        // A plain HTTP GET to the stub shop from outside the app; the server records the product
        // as viewed.
        HttpURLConnection page = (HttpURLConnection) new URL(AppConfig.baseUrl + "m/product.html?branduid=" + uid).openConnection();
        assertEquals(200, page.getResponseCode());
        page.disconnect();
    }

    /** What the folder menu's "product" cell starts. */
    static void recentItems(MainActivity main) throws Exception {
        // The task is executed with no arguments, and settle then gives its work time to show a
        // result.
        main.new ProductListTask().execute(new String[0]);
        Shop.settle(10);
    }

    @Test
    public void theRecentItemsDialogListsTheProductsTheShopReturns() throws Exception {
        Shop.server().viewed().clear();
        viewProduct("1003");
        // Viewed order is 1003, then 1001; the dialog below lists 1001 first, so the latest view
        // comes first.
        viewProduct("1001");
        MainActivity main = Shop.mainBehindChecks();
        recentItems(main);

        Dialog recent = ShadowDialog.getLatestDialog();
        assertTrue(recent.isShowing());
        LinearLayout grid = recent.findViewById(R.id.grid_layout);
        assertEquals(1, grid.getChildCount());
        LinearLayout row = (LinearLayout) grid.getChildAt(0);
        // Two products fill one row of three cells, and the third cell is an empty one with no
        // tag.
        assertEquals(3, row.getChildCount());
        // Each cell's tag is the product URL it opens when tapped.
        assertEquals(AppConfig.baseUrl + "/m/product.html?branduid=1001", row.getChildAt(0).getTag());
        assertEquals(AppConfig.baseUrl + "/m/product.html?branduid=1003", row.getChildAt(1).getTag());
        assertNull(row.getChildAt(2).getTag());

        row.getChildAt(1).performClick();
        // Tapping a cell closes the dialog and loads that product in the main web view.
        assertFalse(recent.isShowing());
        assertEquals(AppConfig.baseUrl + "/m/product.html?branduid=1003", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    @Test
    public void withNothingViewedTheRecentItemsOpenTheShopsList() throws Exception {
        Shop.server().viewed().clear();
        MainActivity main = Shop.mainBehindChecks();
        Dialog before = ShadowDialog.getLatestDialog();
        recentItems(main);
        // No new dialog appears (the latest is still the one from before), and the web view opens
        // the recently seen goods list instead.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(AppConfig.baseUrl + "m/mypage.html?mypage_type=myseegoods", shadowOf(MainActivity.webView).getLastLoadedUrl());
    }

    /**
     * Copies the requests from index from onward whose path is the basket_info2 API. The list is
     * locked while the sublist is read, so a request added at the same time cannot break the
     * iteration.
     */
    static List<ShopServer.Request> basketInfo(int from) {
        List<ShopServer.Request> sent = new ArrayList<ShopServer.Request>();
        List<ShopServer.Request> all = Shop.server().requests();
        synchronized (all) {
            for (ShopServer.Request request : all.subList(from, all.size())) {
                if (request.path.equals("/api/basket_info2.html")) {
                    sent.add(request);
                }
            }
        }
        return sent;
    }

    @Test
    public void aBasketAndASearchAreReportedToTheTrackingServer() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        // Requests before this index came from start-up; only later ones are examined.
        int from = Shop.server().requests().size();
        // the basket page hands the app its basket (URL-encoded EUC-KR JSON, Base64 three times)
        byte[] json = URLEncoder.encode("{\"step\":\"B\",\"goods\":\"만년필 M200\"}", "EUC-KR").getBytes("EUC-KR");
        String basket = Base64.encodeToString(Base64.encode(Base64.encode(json, Base64.NO_WRAP), Base64.NO_WRAP), Base64.NO_WRAP);
        // The same encoded string is expected back, unchanged, as q in the report.
        main.new JsInterface().basket_call(basket);
        // a search page finishes loading and its script reads the search box
        WebView page = MainActivity.webView;
        shadowOf(page).getWebViewClient().onPageFinished(page, AppConfig.baseUrl + "m/search.html?keyword=pen");
        // The script's result arrives as a JSON string literal. The app reports it without the
        // quotes and form-encoded: the literal "red pen" becomes red+pen.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"red pen\"");
        Shop.settle(10);

        List<ShopServer.Request> sent = basketInfo(from);
        assertEquals(sent.toString(), 2, sent.size());
        // type N marks the basket report and Y the search report, in the order they were sent.
        assertEquals("N", sent.get(0).params.get("type"));
        assertEquals(basket, sent.get(0).params.get("q"));
        assertEquals("Y", sent.get(1).params.get("type"));
        assertEquals("red+pen", sent.get(1).params.get("q"));
        for (ShopServer.Request request : sent) {
            // Both reports carry the shop's id and domain from AppConfig.
            assertEquals(AppConfig.shopId, request.params.get("shop_id"));
            assertEquals(AppConfig.domain, request.params.get("domain"));
        }
    }

    /** The gallery: one photo, with the columns the app reads. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is created; every query row and every openFile read
         * this one file.
         */
        static File photo;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection the cursor has ORIENTATION and DATA. DATA holds the photo's path
            // and every other column 0, so the orientation reads as 0.
            String[] columns = projection != null ? projection : new String[]{MediaStore.Images.ImageColumns.ORIENTATION, MediaStore.MediaColumns.DATA};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(MediaStore.MediaColumns.DATA) ? photo.getPath() : (Object) 0;
            }
            cursor.addRow(row);
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update change nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPhotoPickedForBaroTalkIsUploadedAndHandedToThePage() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        pickedPhotoIsUploadedWithTheTalksValues(main, () -> {
            try {
                // The host is passed URL-encoded in EUC-KR; the upload is expected to carry it
                // decoded.
                main.new JsInterface().barotalkUpload(URLEncoder.encode("https://talk.example/", "EUC-KR"), "talk_file", "write", "A1B2", "7", "99");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aPowerappUploadLinkHandsItsValuesToTheUpload() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        WebView web = MainActivity.webView;
        pickedPhotoIsUploadedWithTheTalksValues(main, () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                link("powerapp://powerappUpload?host=" + Uri.encode("https://talk.example/")
                        + "&fileobj_name=talk_file&mode=write&auth_code=A1B2&user_no=7&no=99")));
    }

    private void pickedPhotoIsUploadedWithTheTalksValues(MainActivity main, Runnable ask) throws Exception {
        Gallery.photo = new File(main.getCacheDir(), "talk_photo.jpg");
        // A real 40 by 30 JPEG is written, so the app can decode what it reads through Gallery.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", Gallery.photo);
        Robolectric.buildContentProvider(Gallery.class).create("media");

        ask.run();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The photo is picked with ACTION_PICK under request code 10002, not through the file
        // chooser.
        assertEquals(10002, pick.requestCode);
        // Only requests made after the pick are searched for the upload.
        int from = Shop.server().requests().size();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Shop.settle(10);

        ShopServer.Request upload = null;
        for (ShopServer.Request request : Shop.server().requests().subList(from, Shop.server().requests().size())) {
            if (request.path.equals("/list/API/powerapp_upload.html")) {
                upload = request;
            }
        }
        assertNotNull("nothing was uploaded", upload);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("isBaroTalk", "true");
        expected.put("host", "https://talk.example/");
        expected.put("fileobj_name", "talk_file");
        expected.put("mode", "write");
        expected.put("auth_code", "A1B2");
        expected.put("user_no", "7");
        expected.put("no", "99");
        // The parameters are exactly the six values plus isBaroTalk=true, with host decoded.
        assertEquals(expected, upload.params);
        String stored = null;
        // The stub keeps each upload under a path; the one ending in _talk_photo.jpg is this
        // photo, and that path is what the page receives.
        for (String path : Shop.server().uploads().keySet()) {
            if (path.endsWith("_talk_photo.jpg")) {
                stored = path;
            }
        }
        assertNotNull(stored);
        // The page gets return_app_path with the field name and the stored path, both as
        // JSON-quoted strings.
        assertEquals("javascript:return_app_path(" + org.json.JSONObject.quote("talk_file") + "," + org.json.JSONObject.quote(stored) + ")",
                shadowOf(MainActivity.webView).getLastEvaluatedJavascript());
    }

    /** The test JVM stands for the device: System.exit ends the app's process, not the tests. */
    static final class Device extends SecurityManager {
        /**
         * Every permission check is allowed, so only System.exit is stopped.
         */
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing turns System.exit into an exception the test catches, keeping the test JVM
            // running.
            throw new SecurityException("process exit " + status);
        }
    }

    @Test
    public void choosingALanguageRestartsTheAppInIt() throws Exception {
        // a paid shop with its own header design may use other languages (a free shop stays Korean)
        Map<String, Object> settings = Shop.server().settings();
        // put returns the previous values, which finally puts back.
        Object free = settings.put("free_shop", "false");
        Object design = settings.put("header_design_type", "Y");
        try {
            MainActivity main = Shop.mainBehindChecks();
            // Before any choice the app runs with language kr.
            assertEquals("kr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
            // llay_10 opens the language dialog; tapping the English row moves the radio check
            // from kr to en.
            main.findViewById(R.id.llay_10).performClick();
            Dialog languages = ShadowDialog.getLatestDialog();
            assertTrue(((RadioButton) languages.findViewById(R.id.dialog_lang_kr_radio)).isChecked());
            languages.findViewById(R.id.dialog_lang_en).performClick();
            assertTrue(((RadioButton) languages.findViewById(R.id.dialog_lang_en_radio)).isChecked());
            assertFalse(((RadioButton) languages.findViewById(R.id.dialog_lang_kr_radio)).isChecked());

            SecurityManager before = System.getSecurityManager();
            // The Device manager is installed only around the confirm click, and the previous one
            // is restored afterward.
            System.setSecurityManager(new Device());
            try {
                languages.findViewById(R.id.dialog_lang_confirm).performClick();
                // Reached only if confirming did not call System.exit.
                org.junit.Assert.fail("the app did not end its process");
            } catch (SecurityException exit) {
                // Exit status 0 is expected.
                assertEquals("process exit 0", exit.getMessage());
            } finally {
                System.setSecurityManager(before);
            }
            assertTrue(main.isFinishing());
            // Before exiting, the app finished and started IntroActivity in a cleared new task.
            Intent restart = shadowOf(main).getNextStartedActivity();
            assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                    restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));

            // A fresh start reads the stored choice and runs in English.
            MainActivity restarted = Shop.startMain();
            assertEquals("en", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        } finally {
            settings.put("free_shop", free);
            settings.put("header_design_type", design);
        }
    }

    /**
     * Concatenates, depth first, the text of every TextView, each followed by a newline. A
     * TextView's own children are not visited, and views that are neither TextViews nor groups add
     * nothing.
     */
    static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
