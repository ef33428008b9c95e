package android.support.v4.app;

/**
 * Stand-in for the old Android support library's Fragment (not served by Maven Central). Glide 3.7.0 names it in its
 * overloads of Glide.with; the app only calls Glide.with(Context), so nothing here is used beyond the type.
 */
public class Fragment {
}
