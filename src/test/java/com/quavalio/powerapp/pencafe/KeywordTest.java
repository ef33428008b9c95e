/*
 * Exercises keyword alerts through KeywordActivity's toggle, input field, add button and list. The
 * helpers open a fresh activity, type and tap to add, and read the words back from the list
 * adapter. A second activity opened later shows whether the words and the toggle were stored
 * across restarts. The push test builds an FCM RemoteMessage from the data a ShopServer sends and
 * counts the notifications that result, after shifting the default time zone to the shop's midday.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.ShopServer;
import util.AppConfig;
import util.PrefStore;

/** Keyword alerts (KeywordActivity, KeywordAdapter, the match in the push path). */
@RunWith(RobolectricTestRunner.class)
public class KeywordTest {

    /**
     * setup() runs the full lifecycle, and each call makes a new instance, so reopening reads
     * whatever was stored.
     */
    private static KeywordActivity open() {
        return Robolectric.buildActivity(KeywordActivity.class).setup().get();
    }

    /** Types the word and taps "추가". */
    private static void add(KeywordActivity activity, String word) {
        ((EditText) activity.findViewById(R.id.keyword_input)).setText(word);
        // Typing alone adds nothing; the word is added only by the tap.
        activity.findViewById(R.id.keyword_add_button).performClick();
    }

    private static List<String> listed(KeywordActivity activity) {
        // Items are read from the adapter rather than from child views, so no layout pass is
        // needed.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.keyword_list_view)).getAdapter();
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            words.add((String) adapter.getItem(i));
        }
        return words;
    }

    /**
     * Expected toasts come from the string resources, so the test follows any change to the
     * wording.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void addedKeywordsAreListedAndKeptAfterARestart() {
        KeywordActivity activity = open();
        // The toggle starts off, and adding while it is off only shows the guide toast.
        activity.findViewById(R.id.keyword_toggle_button).performClick();
        add(activity, "coat");
        EditText input = activity.findViewById(R.id.keyword_input);
        input.setText("shoes");
        // The IME done action adds a word just as the button does, and it also clears the input.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(List.of("coat", "shoes"), listed(activity));
        assertEquals("", input.getText().toString());
        // The counter shows the stored count against the maximum of 10.
        assertEquals("(2 / 10)", ((TextView) activity.findViewById(R.id.keyword_input_count)).getText().toString());
        assertEquals(List.of("coat", "shoes"), listed(open()));
    }

    @Test
    public void keywordsAreRefusedWhenOffEmptyOddDoubledOrOverTen() {
        KeywordActivity activity = open();
        add(activity, "coat");
        // Adding while the toggle is off shows the guide toast and leaves the list empty.
        assertEquals(text(R.string.alim_keyword_toggle_guide), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.keyword_toggle_button).performClick();
        add(activity, "coat");

        // Each row is an input and its expected toast: an empty word, a space, punctuation and a
        // duplicate. The input doubles as the assertion message.
        String[][] cases = {
                {"", text(R.string.keyword_toast_input)},
                {"a b", text(R.string.voice_toast_no_special_char)},
                {"sale!", text(R.string.voice_toast_no_special_char)},
                {"coat", text(R.string.voice_toast_input_dup)},
        };
        for (String[] c : cases) {
            add(activity, c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(List.of("coat"), listed(activity));

        // A Hangul word passes the special-character check. These nine words plus "coat" fill the
        // list to 10.
        for (String word : new String[]{"모자", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8"}) {
            add(activity, word);
        }
        // An eleventh word is refused with the max toast.
        add(activity, "k9");
        assertEquals(text(R.string.keyword_toast_max), ShadowToast.getTextOfLatestToast());
        assertEquals(10, listed(open()).size());
    }

    @Test
    public void tappingAKeywordWhileOnDeletesIt() {
        KeywordActivity activity = open();
        activity.findViewById(R.id.keyword_toggle_button).performClick();
        add(activity, "coat");
        add(activity, "shoes");
        ListView list = activity.findViewById(R.id.keyword_list_view);
        // The ListView creates its row views only on layout; without this call getChildAt(0) would
        // be null.
        list.layout(0, 0, 480, 800);

        // Tapping the first row deletes "coat" while the toggle is on.
        list.getChildAt(0).findViewById(R.id.keywordlayout).performClick();

        assertEquals(List.of("shoes"), listed(activity));
        assertEquals(List.of("shoes"), listed(open()));
    }

    @Test
    public void toggleSavedOnTurnsOffWithOneTapAfterARestart() {
        KeywordActivity first = open();
        first.findViewById(R.id.keyword_toggle_button).performClick();
        // The toggle is stored as the string "on" or "off" under this key.
        assertEquals("on", new PrefStore(first).getString("PREF_ALIM_KEYWORD_TOGGLE", null));

        // The new instance reads the stored "on", so a single tap turns it off rather than on.
        KeywordActivity again = open();
        again.findViewById(R.id.keyword_toggle_button).performClick();
        assertEquals("off", new PrefStore(again).getString("PREF_ALIM_KEYWORD_TOGGLE", null));
        add(again, "coat");
        assertEquals(text(R.string.alim_keyword_toggle_guide), ShadowToast.getTextOfLatestToast());
    }

    /** Delivers a push the shop sends, as FCM hands it to the app's service (from the project's sender). */
    private static void deliver(Map<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        // The sender id is set as "from", and a nanoTime message id keeps each message distinct.
        bundle.putString("from", AppConfig.senderId);
        bundle.putString("google.message_id", String.valueOf(System.nanoTime()));
        // The service is only created, and onMessageReceived is called directly on this thread.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void withKeywordsOnlyAPushHoldingOneIsShown() {
        TimeZone zone = TimeZone.getDefault();
        // the service shows pushes only by day (08:01-21:00): run at the shop's noon
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The zone offset is chosen so local time is 12:00. At 03 UTC "%+03d" gives "GMT+09:00";
        // at 15 UTC it gives "GMT-03:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        try {
            KeywordActivity activity = open();
            activity.findViewById(R.id.keyword_toggle_button).performClick();
            add(activity, "coat");
            add(activity, "shoes");
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            ShopServer server = ShopServer.start();

            // This title contains "coat", so one notification appears.
            deliver(server.sendPush("겨울 coat 20% 할인", "오늘만", "", "m/product_list.html?xcode=050", false));
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
            // Neither keyword occurs in this push, so the count stays at 1.
            deliver(server.sendPush("모자 신상품", "새로 들어왔습니다", "", "m/product_list.html?xcode=050", false));
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
