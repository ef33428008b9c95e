package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the old Android support library's FragmentActivity (not served by Maven Central). Glide 3.7.0 checks
 * `context instanceof FragmentActivity`; no activity of the app is one, so Glide takes its android.app path.
 */
public class FragmentActivity extends Activity {
}
