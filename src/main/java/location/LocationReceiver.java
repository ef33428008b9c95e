package location;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible activity that the location alarm starts (MainActivity cancels that alarm through a
 * PendingIntent.getActivity for this class when location push is switched off). It only makes
 * sure location updates are being received, and closes at once.
 */
public class LocationReceiver extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LocationChecker.getInstance().start(this);
        } catch (Exception e) {
            // 위치 권한이 없으면 SecurityException
            e.printStackTrace();
        }
        finish();
    }
}
