/*
 * Drives IntroActivity under Robolectric with a deep-link VIEW intent and checks three outcomes.
 * With a permission still missing, the permission layout is shown and no activity starts. Granting
 * the requested permissions forwards the link's path and decoded param to MainActivity and
 * finishes the intro. With no active network, only the intro image and a dialog appear, and the
 * dialog's right button finishes the activity. Providers are installed on the application before
 * each test, so every activity is built after that step.
 */
package com.quavalio.powerapp.pencafe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * NO_WRAP keeps the encoded value free of line breaks, so it fits in the query string; the
     * grant test expects it back decoded as "coat".
     */
    private static final String PARAM = Base64.encodeToString("coat".getBytes(), Base64.NO_WRAP);

    @Before
    public void processStart() throws Exception {
        StartApp.installProviders(RuntimeEnvironment.getApplication());
    }

    /**
     * A new intent on each call keeps extras from one test out of another.
     */
    private static Intent deepLink() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("pencafe://open?direct_link=/m/basket.html&param=" + PARAM));
    }

    @Test
    public void permissionScreenIsShownWhileAPermissionIsMissing() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, deepLink()).setup().get();
        // Runs the tasks posted to the main looper, so the assertions see the state after start-up
        // work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, intro.findViewById(R.id.layout_permission).getVisibility());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void grantingStartsMainActivityWithTheDeepLinksExtras() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, deepLink()).setup().get();
        intro.findViewById(R.id.button_allow).performClick();
        // The delayed tasks posted by the click run first; only after that is the permission
        // request read back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.READ_PHONE_NUMBERS));

        // The shadow application grants the permissions before the result arrives, so a recheck
        // inside the activity finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission reports as granted.
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, asked,
                new int[asked.length]);
        // Lets the delayed launch of MainActivity happen before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Intent main = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("/m/basket.html", main.getStringExtra("direct_link"));
        assertEquals("coat", main.getStringExtra("keywordParam"));
        assertTrue(main.getBooleanExtra("status", false));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void offlineShowsOnlyTheIntroImageAndADialogThatEndsTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is cleared before the activity is built, so its start-up connectivity
        // check already sees it offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, deepLink()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, intro.findViewById(R.id.layout_permission).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_image).getVisibility());
        // The dialog's right button must finish the activity without starting anything else.
        dialog.findViewById(R.id.btnRight).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }
}
