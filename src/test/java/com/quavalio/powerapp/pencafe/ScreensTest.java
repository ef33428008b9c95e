/*
 * Robolectric tests that open the app's secondary screens against a stub shop server and check
 * what each screen sends, shows and returns. Before each test, setUp starts the server and has
 * IntroTask load the shop's settings, so the screens can read values such as the shop name. Tests
 * seed the server's deliveries or settings and note the size of its request log. They then drive a
 * screen and poll with Shop.settle until an answer appears. The helpers filter the request log
 * from the noted index, read the latest dialog, and fire page-finished, drawer and back-key
 * events.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.util.IntroTask;
import stubs.ShopServer;
import util.AppConfig;
import util.PrefStore;

/** Delivery, the ID/password finder, the pop-up web views, the barcode, the open-source notice. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Stub shop whose deliveries, settings and request log the tests both seed and inspect.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the settings load because loading reads the shop's
        // settings.
        server = ShopServer.start();
        // Later assertions that use server.settings(), such as the shop name on the map page,
        // depend on this load.
        loadSettings();
    }

    /** The shop's settings as IntroTask loads them from powerapp_info.html before any of these screens opens. */
    static void loadSettings() throws Exception {
        // Starts the server itself, so this static helper does not rely on setUp's field.
        ShopServer.start();
        // IntroTask needs a host Activity, and a bare created one is enough for loading settings.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        // loadSettings is not public, so it is reached by reflection and opened with
        // setAccessible.
        Method load = IntroTask.class.getDeclaredMethod("loadSettings", String[].class);
        load.setAccessible(true);
        // The empty String[] is cast to Object so invoke passes it as the single varargs parameter
        // instead of spreading it into zero arguments; a true result means the settings loaded.
        assertEquals(true, load.invoke(new IntroTask(host, null, null, AppConfig.statusCode), (Object) new String[0]));
    }

    /**
     * Eight digits, year then month then day, the same form as the start_date and end_date the
     * delivery screen posts.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private Map<String, Object> delivery(String userId, String date, String ordernum) {
        // Insertion order is kept, so the row's fields reach the page in the order they are put.
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("user_id", userId);
        d.put("order_date", date);
        d.put("ordernum", ordernum);
        d.put("status", "배송중");
        // The row becomes visible to the server's delivery search as soon as it is added.
        server.deliveries().add(d);
        return d;
    }

    /**
     * Collects the logged requests whose type parameter matches, looking only at entries from
     * index from onward; with from 3 and five entries, entries 3 and 4 are checked.
     */
    private List<ShopServer.Request> posted(String type, int from) {
        List<ShopServer.Request> list = new ArrayList<ShopServer.Request>();
        List<ShopServer.Request> all = server.requests();
        // The log is locked while its sublist view is walked, so an append cannot change it
        // mid-iteration.
        synchronized (all) {
            for (ShopServer.Request r : all.subList(from, all.size())) {
                if (type.equals(r.params.get("type"))) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    /** The message of the app's message dialog on screen, or null. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null when no dialog was made or the latest one is no longer showing, so callers
        // can poll on it.
        TextView text = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dialog_message_text);
        return text == null ? null : text.getText().toString();
    }

    /** What the WebView tells its client when the page it was given has loaded. */
    private static void finishLoading(WebView web) {
        // The shadow WebView does not call its client on load, so the page-finished callback is
        // fired by hand with the URL last loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void deliveryPageGetsTheUsersDeliveriesOfTheLastThreeMonths() throws Exception {
        Calendar c = Calendar.getInstance();
        String today = day(c);
        delivery("pen01", today, "T-TODAY");
        // The window starts exactly three calendar months before today, and a row dated on that
        // day must be returned.
        c.add(Calendar.MONTH, -3);
        String from = day(c);
        delivery("pen01", from, "T-FIRST-DAY");
        // One day before the window's start falls outside it.
        c.add(Calendar.DAY_OF_MONTH, -1);
        delivery("pen01", day(c), "T-TOO-OLD");
        // Same day but a different member, so the member filter is tested apart from the date
        // filter.
        delivery("ink22", today, "T-OTHER-USER");
        // The screen reads the member id from preferences, so it is stored before the activity is
        // built.
        new PrefStore(RuntimeEnvironment.getApplication()).putString("PREF_USER_ID", "pen01");
        // Only requests logged after this index are counted, so traffic from setup is ignored.
        int before = server.requests().size();

        DeliveryActivity activity = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.deliveryWebView);
        assertEquals("https://pushapp2.shop.example/api/delivery/delivery.html?country=kr",
                shadowOf(web).getLastLoadedUrl());
        finishLoading(web);
        // Waits up to 50 settle rounds for the screen to push the server's answer into the page as
        // JavaScript.
        for (int i = 0; i < 50 && shadowOf(web).getLastEvaluatedJavascript() == null; i++) {
            Shop.settle(1);
        }

        ShopServer.Request sent = posted("find_delivery", before).get(0);
        // The member id travels Base64-encoded, so it is decoded before comparing.
        assertEquals("pen01", new String(Base64.decode(sent.params.get("user_id"), Base64.DEFAULT)));
        assertEquals(from, sent.params.get("start_date"));
        assertEquals(today, sent.params.get("end_date"));
        assertFalse(sent.params.get("m_key").isEmpty());
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:insertData([") && js.endsWith("])"));
        // Cutting off the "javascript:insertData(" prefix and the last ")" leaves only the JSON
        // array of delivery rows.
        JSONArray data = new JSONArray(js.substring("javascript:insertData(".length(), js.length() - 1));
        List<String> orders = new ArrayList<String>();
        for (int i = 0; i < data.length(); i++) {
            orders.add(data.getJSONObject(i).getString("ordernum"));
        }
        assertTrue(orders.toString(), orders.contains("T-TODAY") && orders.contains("T-FIRST-DAY"));
        assertFalse(orders.toString(), orders.contains("T-TOO-OLD") || orders.contains("T-OTHER-USER"));
    }

    private SearchActivity fillFinder(String name, String email) {
        // Each call builds a fresh finder screen, so one test can try several inputs without
        // leftover text.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        // Submitting either shows a toast for a missing field or sends a find_id_password request.
        activity.findViewById(R.id.bt_submit).performClick();
        return activity;
    }

    @Test
    public void finderShowsTheShopsAnswerAndClosesOnOk() throws Exception {
        int before = server.requests().size();
        SearchActivity activity = fillFinder("김펜", "pen01@pencafe.example");
        // Polls until the message dialog appears with the shop's answer.
        for (int i = 0; i < 50 && dialogText() == null; i++) {
            Shop.settle(1);
        }

        assertEquals("회원님의 아이디는 pen01 입니다.", dialogText());
        // A single submit must produce exactly one request.
        assertEquals(1, posted("find_id_password", before).size());
        // The dialog's right button is its confirm, and it closes the finder.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void finderTellsAMissInlineAndStaysOpen() throws Exception {
        SearchActivity activity = fillFinder("김펜", "nobody@pencafe.example");
        TextView result = activity.findViewById(R.id.tv_result_message);
        // On a miss the answer goes to an inline text view instead of a dialog, so the poll
        // watches that view.
        for (int i = 0; i < 50 && result.getText().length() == 0; i++) {
            Shop.settle(1);
        }

        assertEquals("일치하는 회원 정보가 없습니다.", result.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finderRefusesAnEmptyNameOrEmailWithoutAsking() throws Exception {
        int before = server.requests().size();
        // An empty name is refused first, with the name hint shown as a toast.
        fillFinder("", "pen01@pencafe.example");
        assertEquals(activityString(R.string.mobill_name_hint), ShadowToast.getTextOfLatestToast());
        // With the name filled and the email empty, the email hint is shown and focus moves to the
        // email field.
        SearchActivity noEmail = fillFinder("김펜", "");
        assertEquals(activityString(R.string.mobill_email_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(noEmail.findViewById(R.id.et_email).isFocused());
        // Gives any stray request time to arrive before asserting that none were sent.
        Shop.settle(5);
        assertTrue(posted("find_id_password", before).isEmpty());
    }

    private static String activityString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void mapPageIsToldTheStoresLocation() throws Exception {
        // as the push inbox opens a location push's map
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebView.class)
                .putExtra("isAd", false).putExtra("isMap", true)
                .putExtra("mUrl", "http://pushapp2.shopvendor.example/api/map.html")
                .putExtra("latitude", 37.5665).putExtra("longitude", 126.978).putExtra("mTitle", "강남점");
        // The extras mirror a location push: not an ad, a map, coordinates and a branch title.
        CommonWebView activity = Robolectric.buildActivity(CommonWebView.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.commonWebView);

        assertEquals("강남점", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("http://pushapp2.shopvendor.example/api/map.html", shadowOf(web).getLastLoadedUrl());
        finishLoading(web);
        // The coordinates go to the page as quoted strings, and the label joins the shop name and
        // the title with a space, e.g. '37.5665','126.978'.
        assertEquals("javascript:getLocationUpdate('37.5665','126.978', '" + server.settings().get("shopname")
                + " 강남점')", shadowOf(web).getLastEvaluatedJavascript());
        activity.findViewById(R.id.closeImageView).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commonPagesFileInputGetsThePickedFileAndACancelAnswersNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebView.class)
                .putExtra("mUrl", AppConfig.baseUrl + "m/board.html").putExtra("mTitle", "게시판");
        CommonWebView activity = Robolectric.buildActivity(CommonWebView.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.commonWebView);
        List<Uri[]> answers = new ArrayList<Uri[]>();
        // Each delivery to the page's file input is recorded, including null ones.
        ValueCallback<Uri[]> page = answers::add;

        // A true return means the screen handles the chooser and will answer the callback later.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A successful pick comes back as the result intent's data and reaches the page as the
        // first URI of the array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(0)[0]);

        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled pick still has to answer the page, so the second call must deliver null
        // rather than skip the callback.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }

    @Test
    public void productPopupShowsThePageAndAnswersItsAlert() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupWebview.class)
                .putExtra("mTitle", "상품 상세")
                .putExtra("mUrl", AppConfig.baseUrl + "m/product_detail.html?branduid=1001");
        PopupWebview activity = Robolectric.buildActivity(PopupWebview.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.webview);

        assertEquals("상품 상세", ((TextView) activity.findViewById(R.id.top_tv)).getText().toString());
        assertEquals(AppConfig.baseUrl + "m/product_detail.html?branduid=1001", shadowOf(web).getLastLoadedUrl());
        // Stands in for the page's side of the alert so the OK click can be observed.
        RecordingResult result = new RecordingResult();
        // A true return means the screen shows its own dialog instead of the WebView's default
        // alert.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "", "품절입니다.", result));
        assertEquals("품절입니다.", dialogText());
        // Pressing the dialog's confirm button must confirm the JsResult, releasing the waiting
        // page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
        assertTrue(result.confirmed);
        activity.findViewById(R.id.close_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    /** The WebView's side of a JS dialog: records whether the page was answered "OK". */
    private static class RecordingResult extends JsResult {
        /**
         * Set from getResult once the dialog is answered; it stays false if the dialog is
         * cancelled or never answered.
         */
        boolean confirmed;

        RecordingResult() {
            // The receiver runs when the result is confirmed or cancelled, and copies the outcome
            // into the recording field.
            super(new JsResult.ResultReceiver() {
                @Override
                public void onJsResultComplete(JsResult r) {
                    ((RecordingResult) r).confirmed = r.getResult();
                }
            });
        }
    }

    @Test
    public void openSourceNoticeShowsTheSixLicencesInItsOrder() {
        OpenSourceActivity activity = Robolectric.buildActivity(OpenSourceActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.licenses)).getText().toString();
        // Starting at -1 means the first licence only needs to be present; each later one must
        // appear after the one before it.
        int at = -1;
        // The expected display order is lic1, lic4, lic5, lic6, lic3, lic2, not numeric order.
        for (int id : new int[]{R.string.lic1, R.string.lic4, R.string.lic5, R.string.lic6, R.string.lic3, R.string.lic2}) {
            int next = text.indexOf(activityString(id));
            // A missing licence gives -1 and fails here, with the missing text as the message.
            assertTrue(activityString(id), next > at);
            at = next;
        }
    }

    /**
     * Reads the drawn bitmap's pixels back through ZXing; decode throws if no barcode is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void drawersBarcodeOfTheMemberDecodesToItsIdAndOpensLarge() throws Exception {
        MainActivity main = mainLoggedIn("pen01");
        openDrawer(main);

        ImageView drawn = main.findViewById(R.id.barcode_image);
        assertTrue(drawn.isShown());
        // The drawer's barcode must encode the member id itself.
        assertEquals("pen01", decode(((BitmapDrawable) drawn.getDrawable()).getBitmap()));
        main.findViewById(R.id.barcode_box).performClick();
        // Clicking the barcode starts the large barcode screen, which is built here from the
        // intent that was started.
        ResizeBacode large = Robolectric.buildActivity(ResizeBacode.class, started(main, null, ResizeBacode.class))
                .setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) large.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        assertEquals("pen01", decode(shown));
        assertEquals("pen01", ((TextView) large.findViewById(R.id.tv_barcode)).getText().toString());
    }

    /** MainActivity behind the checks, after the shop's login page told it that the member logged in. */
    private static MainActivity mainLoggedIn(String memberId) throws Exception {
        // Builds MainActivity past its startup checks before the login message arrives.
        MainActivity main = Shop.mainBehindChecks();
        // The login page reaches the app through the JavaScript interface registered as "android".
        MainActivity.JsInterface bridge = (MainActivity.JsInterface) shadowOf(MainActivity.webView).getJavascriptInterface("android");
        // Id and name are encrypted as the shop's page would send them, and the bridge decrypts
        // them.
        String id = BridgeTest.encrypt(memberId, "DECRYPTION_KEY_PLACEHOLDER");
        String name = BridgeTest.encrypt("김펜", "DECRYPTION_KEY_PLACEHOLDER");
        // Runs the call the way the page's script would.
        BridgeTest.page(() -> bridge.powerappLogin(id, name));
        return main;
    }

    private static Intent started(Activity from, String action, Class<?> cls) {
        // Started intents are consumed while searching, so intents skipped here are gone for later
        // calls.
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            // A class, when given, decides the match; otherwise the intent's action must equal
            // action.
            if (cls != null ? next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())
                    : action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void inviteSharesTheAppPageWithTheMember() throws Exception {
        MainActivity main = mainLoggedIn("pen01");
        main.findViewById(R.id.llay_listItems).performClick();
        // Lets the screen build and send its share intent before the started intents are read.
        Shop.settle(5);

        Intent share = started(main, Intent.ACTION_SEND, null);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("text/plain", share.getType());
        // The share text begins with the shop name and a space and ends with the app page link on
        // its own line.
        assertTrue(text, text.startsWith(server.settings().get("shopname") + " "));
        assertTrue(text, text.endsWith("\n" + AppConfig.baseUrl + "m/app.html"));
    }

    private static ShadowActivity.IntentForResult backTwice(MainActivity main) {
        // The same down event is sent twice, and the second press is expected to start the exit
        // popup for a result.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    @Test
    public void exitPopupsCloseKeepsTheShopAndItsConfirmEndsIt() throws Exception {
        MainActivity main = Shop.mainBehindChecks();
        ShadowActivity.IntentForResult asked = backTwice(main);
        // The exit popup is started with request code 30005, and the result handler matches on it.
        assertEquals(30005, asked.requestCode);
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, asked.intent).setup().get();
        assertEquals(AppConfig.baseUrl + AppConfig.popupPath,
                shadowOf((WebView) popup.findViewById(R.id.pop_wb)).getLastLoadedUrl());
        // The close button finishes the popup without the confirm result.
        popup.findViewById(R.id.cancel_top).performClick();
        assertTrue(popup.isFinishing());
        // The popup's result is handed back to MainActivity as if the system returned it.
        shadowOf(main).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertFalse(main.isFinishing());

        asked = backTwice(main);
        popup = Robolectric.buildActivity(PopupActivity.class, asked.intent).setup().get();
        // Confirm returns RESULT_OK, and MainActivity then finishes.
        popup.findViewById(R.id.confirm_top).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        shadowOf(main).receiveResult(asked.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void sharePopupsLinkThatNoAppTakesShowsTheMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("url", AppConfig.baseUrl + "m/product.html?branduid=1001");
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        WebView popup = WebExtrasTest.windowOpen(activity.findViewById(R.id.webview_share));
        // Makes starting an activity throw when nothing resolves the intent, so the unhandled link
        // scheme takes the no-app path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // Returning true means the popup keeps the link from loading in the page.
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "fbconnect://success"));
        assertEquals(activityString(R.string.no_applicatio_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void folderMenusSnsSharesTheCurrentPageOverHttps() throws Exception {
        // Adds the folder menu entries to the shop's settings and returns their keys for removal.
        java.util.Set<String> folder = BookmarkTest.useFolderMenu("sns");
        try {
            MainActivity main = Shop.mainBehindChecks();
            MainActivity.webView.loadUrl(AppConfig.baseUrl + "m/product.html?branduid=1001");
            BookmarkTest.folderCell(main, "sns").performClick();

            // The share arrives wrapped in a chooser, and the real send intent is its
            // EXTRA_INTENT.
            Intent send = started(main, Intent.ACTION_CHOOSER, null).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The shared link is the current page with http swapped for https.
            assertEquals(AppConfig.baseUrl.replace("http://", "https://") + "m/product.html?branduid=1001",
                    send.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // Removes the added keys so later tests see settings without the folder menu.
            server.settings().keySet().removeAll(folder);
        }
    }

    /** The user slides the drawer open: the frames of its slide are drawn. */
    private static void openDrawer(MainActivity main) throws InterruptedException {
        androidx.drawerlayout.widget.DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens from the right edge.
        drawer.openDrawer(android.view.Gravity.RIGHT);
        // Forty frames of 16 ms, about 640 ms of slide, step the drawer's scroll until it is open.
        for (int frame = 0; frame < 40; frame++) {
            drawer.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
        // Lets the drawer's content, including the barcode, finish drawing.
        Shop.settle(3);
    }

    @Test
    public void drawerShowsNoBarcodeForAnIdWithHangul() throws Exception {
        // An id containing Hangul gets no barcode, so both the box and the image stay hidden.
        MainActivity main = mainLoggedIn("김펜01");
        openDrawer(main);
        assertFalse(main.findViewById(R.id.barcode_box).isShown());
        assertFalse(main.findViewById(R.id.barcode_image).isShown());
    }
}
