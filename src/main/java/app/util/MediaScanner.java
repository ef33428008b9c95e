package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about a file the app saved, so that it shows in the gallery.
 */
public class MediaScanner {

    private static MediaScanner instance;

    private Context context;

    private MediaScanner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MediaScanner getInstance(Context context) {
        if (instance == null) {
            instance = new MediaScanner(context);
        }
        return instance;
    }

    public void scanFile(String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
