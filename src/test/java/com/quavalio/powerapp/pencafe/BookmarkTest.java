/*
 * Exercises the bookmark screens under Robolectric against the real bookmark table. Helpers write
 * rows through PushDatabase, open BookMarkActivity, and read the laid-out list rows after draining
 * the main looper. Tests press the list's edit, select, delete and action buttons, then check
 * toasts, the latest dialog or popup, the started intent and the table contents. The folder-menu
 * helpers add keys to the shop server's settings, and the test here that adds them removes them
 * again in a finally block.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.bookmark.BookMarkDialog;
import bottomSheetLayout.PushDatabase;
import com.quavalio.powerapp.pencafe.powerfolder.BookMarkActivity;
import util.AppConfig;

/** Bookmarks (BookMarkDialog, BookMarkActivity, BookmarkAdapter, the folder menu). */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    /**
     * Bookmark address used throughout; appending "2" gives a second, distinct address when a test
     * needs two rows.
     */
    private static final String URL = AppConfig.baseUrl + "m/product.html?branduid=1001";

    @Before
    public void setUp() throws Exception {
        // Reuses ScreensTest's settings loading so that every test starts from the same shop
        // settings.
        ScreensTest.loadSettings();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Titles and URLs in the bookmark table, newest first. */
    private static List<String> stored() {
        // Opens and closes its own connection and cursor on each call, so it can be called between
        // UI steps without holding the table open.
        PushDatabase db = new PushDatabase(RuntimeEnvironment.getApplication()).open();
        Cursor c = db.query(0);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            // Title and address are joined by one space, so expected rows are written as title + "
            // " + address, e.g. "잉크 " + URL + "2".
            rows.add(c.getString(c.getColumnIndex("bookmark_title")) + " " + c.getString(c.getColumnIndex("bookmark_url")));
        }
        c.close();
        db.close();
        return rows;
    }

    private static void save(String title, String url) {
        PushDatabase db = new PushDatabase(RuntimeEnvironment.getApplication()).open();
        // No image is stored here; a row with a picture is written directly with updateBookmark,
        // as in the reuse test below.
        db.updateBookmark(title, url, null);
        db.close();
    }

    private static BookMarkActivity openList() {
        // setup() runs the activity through create, start and resume, so the list is already
        // filled when it is returned.
        return Robolectric.buildActivity(BookMarkActivity.class).setup().get();
    }

    /** The list's i-th row as laid out now. */
    private static View row(BookMarkActivity activity, int i) {
        // Draining the main looper lets pending layout finish first; getChildAt only counts
        // laid-out children, so without this the row may be missing or stale.
        shadowOf(Looper.getMainLooper()).idle();
        return ((ListView) activity.findViewById(R.id.listView)).getChildAt(i);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachBookmarksTitleAndAddress() {
        save("만년필 M200", URL);
        BookMarkActivity activity = openList();

        // With one saved row the empty-list view is hidden; the empty case further down expects it
        // to be visible.
        assertEquals(View.GONE, activity.findViewById(R.id.noDataView).getVisibility());
        assertEquals("만년필 M200", rowText(row(activity, 0), R.id.bookmarkTitle));
        assertEquals(URL, rowText(row(activity, 0), R.id.urlView));
    }

    @Test
    public void renamingFromTheListKeepsTheAddress() {
        save("만년필 M200", URL);
        BookMarkActivity activity = openList();
        // In edit mode the row's action view opens the rename dialog; outside edit mode the same
        // view opens the share popup, as the sharing tests show.
        activity.findViewById(R.id.editButton).performClick();
        row(activity, 0).findViewById(R.id.actionView).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rename dialog uses folder_add_title2, while adding from the folder menu uses
        // folder_add_title1.
        assertEquals(text(R.string.folder_add_title2), ((TextView) dialog.findViewById(R.id.tv_folder_title_style)).getText().toString());
        EditText name = dialog.findViewById(R.id.bookmark_input_style);
        assertEquals("만년필 M200", name.getText().toString());
        assertEquals(URL, ((EditText) dialog.findViewById(R.id.folder_input_style)).getText().toString());
        name.setText("내 만년필");
        dialog.findViewById(R.id.bookmark_btn_save).performClick();

        // Only the title changes; the stored address is the same as before the rename.
        assertEquals(List.of("내 만년필 " + URL), stored());
        assertEquals("내 만년필", rowText(row(activity, 0), R.id.bookmarkTitle));
    }

    @Test
    public void theRenameDialogOpensAgainAfterItWasCancelled() {
        BookMarkActivity activity = openList();
        // The dialog is built directly, so the test can show the same instance, cancel it and show
        // it again, and then find the title still filled in.
        BookMarkDialog rename = new BookMarkDialog(activity, LayoutInflater.from(activity).inflate(R.layout.slayout_dialog_add, null));
        rename.setBookmark(1, "만년필 M200", URL, null, false);
        rename.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_btn_cancel).performClick();
        rename.show();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals("만년필 M200", ((EditText) again.findViewById(R.id.bookmark_input_style)).getText().toString());
    }

    @Test
    public void aRowReusedForABookmarkWithoutAPictureKeepsNoneOfTheOldOne() {
        // Saved first, so with newest-first order this row ends up at position 1, below the row
        // with a picture.
        save("잉크", URL + "2");
        PushDatabase db = new PushDatabase(RuntimeEnvironment.getApplication()).open();
        db.updateBookmark("만년필 M200", URL, AppConfig.baseUrl + "shopimages/pencafe/powerapp_product.png");
        db.close();
        BookMarkActivity activity = openList();
        ListView list = activity.findViewById(R.id.listView);
        View row = row(activity, 0);
        ImageView image = row.findViewById(R.id.imageView);
        assertNotNull(image.getDrawable());

        // Binding position 1 into the view that showed position 0 is what the adapter does when it
        // recycles a row; the picture from row 0 must be cleared, not left behind.
        list.getAdapter().getView(1, row, list);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("잉크", rowText(row, R.id.bookmarkTitle));
        assertNull(image.getDrawable());
    }

    @Test
    public void selectedBookmarksAreDeleted() {
        // Saved in this order so that "만년필 M200" is row 0 and is the row that gets selected and
        // deleted.
        save("잉크", URL + "2");
        save("만년필 M200", URL);
        BookMarkActivity activity = openList();
        activity.findViewById(R.id.editButton).performClick();
        row(activity, 0).findViewById(R.id.selectView).performClick();
        activity.findViewById(R.id.deleteButton).performClick();

        // The toast is the number of deleted rows followed by the has_been_deleted text, here "1"
        // for the single selected row.
        assertEquals("1" + text(R.string.has_been_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("잉크 " + URL + "2"), stored());
        assertEquals(1, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void deletingNothingOrEditingAnEmptyListIsRefused() {
        BookMarkActivity empty = openList();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.noDataView).getVisibility());
        // Edit mode is refused on an empty list with the no_bookmark toast.
        empty.findViewById(R.id.editButton).performClick();
        assertEquals(text(R.string.no_bookmark), ShadowToast.getTextOfLatestToast());

        save("만년필 M200", URL);
        BookMarkActivity activity = openList();
        activity.findViewById(R.id.editButton).performClick();
        // Deleting in edit mode with nothing selected only shows a toast, and the single row stays
        // in the table.
        activity.findViewById(R.id.deleteButton).performClick();
        assertEquals(text(R.string.no_selected_bookma), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored().size());
    }

    @Test
    public void sharingABookmarkOffersTheShopsSnsAndOpensFacebooksSharer() {
        save("만년필 M200", URL);
        BookMarkActivity activity = openList();
        // Outside edit mode the action view opens a popup window, which is then read through the
        // application's shadow.
        row(activity, 0).findViewById(R.id.actionView).performClick();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View menu = popup.getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.mShareRegist).getVisibility()); // use_wishlist "false"
        menu.findViewById(R.id.facebook).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The address is percent-encoded once, with the one-argument URLEncoder.encode, and
        // appended to the share link as its u parameter.
        assertEquals("https://www.facebook.com/sharer.php?u=" + java.net.URLEncoder.encode(URL), share.getStringExtra("url"));
    }

    @Test
    public void sharingABookmarkToTwitterSendsItsTitleAndAddressEncodedOnce() {
        save("만년필 M200", URL);
        BookMarkActivity activity = openList();
        row(activity, 0).findViewById(R.id.actionView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.twitter).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The title plus a newline and the address are each UTF-8 encoded once; encoding twice
        // would turn every % into %25, and the comparison would fail.
        assertEquals("https://www.twitter.com/share?text=" + URLEncoder.encode("만년필 M200\n", StandardCharsets.UTF_8)
                + "&url=" + URLEncoder.encode(URL, StandardCharsets.UTF_8), share.getStringExtra("url"));
    }

    @Test
    public void nameStopsAtThirtyCharactersWithAWarningAndTheAddressCantBeEdited() {
        save("만년필 M200", URL);
        BookMarkActivity activity = openList();
        activity.findViewById(R.id.editButton).performClick();
        row(activity, 0).findViewById(R.id.actionView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.bookmark_input_style);
        // Fourteen syllables twice plus two more, 30 characters in all, which is exactly the
        // limit.
        String thirty = "가나다라마바사아자차카타파하가나다라마바사아자차카타파하가나";

        // At exactly 30 characters the text is accepted and no warning toast appears.
        name.setText(thirty);
        assertFalse(text(R.string.text_maxlength_warning).equals(ShadowToast.getTextOfLatestToast()));
        // A 31st character is refused: the text stays at 30 and the max-length warning is shown.
        name.setText(thirty + "다");
        assertEquals(thirty, name.getText().toString());
        assertEquals(text(R.string.text_maxlength_warning), ShadowToast.getTextOfLatestToast());

        EditText address = dialog.findViewById(R.id.folder_input_style);
        // The address field takes no focus; tapping it only shows folder_update_info, and the
        // stored address is unchanged.
        assertFalse(address.isFocusable());
        address.performClick();
        assertEquals(text(R.string.folder_update_info), ShadowToast.getTextOfLatestToast());
        assertTrue(stored().get(0).endsWith(URL));
    }

    /** The folder quick menu's cell for the given menu code, after the folder button was tapped. */
    static View folderCell(MainActivity main, String code) {
        // Tapping place_lytItem_2 opens the folder quick menu; cells are then matched by their
        // tag, which holds the menu code. If no cell matches, get(0) throws and the test fails.
        main.findViewById(R.id.place_lytItem_2).performClick();
        List<View> found = new ArrayList<View>();
        collect(main.findViewById(R.id.fab_container2), code, found);
        return found.get(0);
    }

    /**
     * Walks the tree depth first, checking the parent before its children; calling equals on the
     * given tag means views without a tag are simply skipped.
     */
    private static void collect(View view, String tag, List<View> found) {
        if (tag.equals(view.getTag())) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), tag, found);
            }
        }
    }

    /**
     * A shop whose settings turn the power folder on with the given menu codes, in that order (the stand-in's own
     * settings have none); the keys are returned for taking them away again.
     */
    static java.util.Set<String> useFolderMenu(String... codes) {
        String images = AppConfig.baseUrl + "shopimages/pencafe/";
        // Builds a JSON array with one entry per code, positions counted from 1 in argument order;
        // e.g. "bookmark" gives one entry with custom_img ending "powerapp_bookmark.png" and
        // custom_position "1". A comma goes only before entries after the first.
        StringBuilder menu = new StringBuilder("[");
        for (int i = 0; i < codes.length; i++) {
            menu.append(i == 0 ? "" : ",").append("{\"custom_name\":\"").append(codes[i]).append("\",\"custom_img\":\"")
                    .append(images).append("powerapp_").append(codes[i]).append(".png\",\"custom_url\":\"\",\"custom_position\":\"")
                    .append(i + 1).append("\"}");
        }
        // The insertion-ordered map's key set is returned, so the caller can remove exactly these
        // keys from the server settings afterwards.
        Map<String, Object> folder = new java.util.LinkedHashMap<String, Object>();
        folder.put("use_power_folder", "Y");
        folder.put("power_folder", "{\"url_open\":\"" + images + "powerapp_folder_open.png\",\"url_close\":\""
                + images + "powerapp_folder_close.png\"}");
        folder.put("custom_menu", menu.append("]").toString());
        folder.put("folder_menu_color", "333333");
        folder.put("folder_menu_opacity", "0.9");
        Shop.server().settings().putAll(folder);
        return folder.keySet();
    }

    @Test
    public void folderMenusBookmarkKeepsTheCurrentPageAndTheListOpensIt() throws Exception {
        java.util.Set<String> folder = useFolderMenu("bookmark");
        try {
            MainActivity main = Shop.mainBehindChecks();
            WebView web = MainActivity.webView;
            web.loadUrl(URL);
            // Tapping the bookmark cell makes the app evaluate scripts on the page; the answers
            // come back JSON-quoted, as evaluateJavascript returns them, and the dialog below
            // shows the title without its quotes.
            folderCell(main, "bookmark").performClick();
            // the page answers the two og: lookups
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"만년필 M200\"");
            shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + AppConfig.baseUrl + "shopimages/pencafe/powerapp_product.png\"");

            Dialog add = ShadowDialog.getLatestDialog();
            assertEquals(text(R.string.folder_add_title1), ((TextView) add.findViewById(R.id.tv_folder_title_style)).getText().toString());
            assertEquals("만년필 M200", ((EditText) add.findViewById(R.id.bookmark_input_style)).getText().toString());
            add.findViewById(R.id.bookmark_btn_save).performClick();
            assertEquals(List.of("만년필 M200 " + URL), stored());

            // Main may have started other activities earlier, so intents are skipped until the
            // list's own intent turns up.
            ShadowDialog.getLatestDialog().findViewById(R.id.bookmark_btn).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            while (!list.getComponent().getClassName().equals(BookMarkActivity.class.getName())) {
                list = shadowOf(main).getNextStartedActivity();
            }
            BookMarkActivity activity = Robolectric.buildActivity(BookMarkActivity.class, list).setup().get();
            // Loading a different page first makes the later comparison show that tapping the row
            // loaded the bookmark into main's WebView, and that the list then finishes.
            web.loadUrl(AppConfig.baseUrl + "m/");
            row(activity, 0).performClick();
            assertEquals(URL, shadowOf(web).getLastLoadedUrl());
            assertTrue(activity.isFinishing());
        } finally {
            Shop.server().settings().keySet().removeAll(folder);
        }
    }
}
