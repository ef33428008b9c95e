package app.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets, each file read once and then kept for the whole
 * process.
 */
public class FontProvider {

    public enum FontStyle {
        // 타이틀/버튼용 Muli 폰트
        TITLE_FONT("fonts/Muli.ttf");

        private final String path;

        FontStyle(String path) {
            this.path = path;
        }
    }

    private static final Map<FontStyle, Typeface> cache = new HashMap<FontStyle, Typeface>();

    public static synchronized Typeface getTypeface(Context context, FontStyle style) {
        Typeface typeface = cache.get(style);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), style.path);
            cache.put(style, typeface);
        }
        return typeface;
    }
}
