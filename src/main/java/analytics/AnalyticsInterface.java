/*
 * Forwards page analytics calls to Firebase: each call is logged at debug level, then passed to
 * the one FirebaseAnalytics instance taken in the constructor. Before logEvent sends anything,
 * bundleFromJson turns the JSON text into a Bundle, and it falls back to an empty Bundle on any
 * problem, so the event is still sent.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import util.AppUtils;

/**
 * JavaScript interface registered as window.AnalyticsWebInterface on the shop's web views. Pages
 * call logEvent(name, jsonParams) and setUserProperty(name, value); both are passed on to
 * Firebase Analytics. jsonParams is a JSON object whose string, number and boolean values become
 * the event parameters.
 */
public class AnalyticsInterface {

    private FirebaseAnalytics analytics;

    public AnalyticsInterface(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @JavascriptInterface
    public void logEvent(String name, String jsonParams) {
        AppUtils.log(AppUtils.LogLevel.DEBUG, "AnalyticsWebInterface logEvent : " + name + " " + jsonParams);
        analytics.logEvent(name, bundleFromJson(jsonParams));
    }

    @JavascriptInterface
    public void setUserProperty(String name, String value) {
        AppUtils.log(AppUtils.LogLevel.DEBUG, "AnalyticsWebInterface setUserProperty : " + name + " " + value);
        analytics.setUserProperty(name, value);
    }

    // JSON 파라미터를 Bundle 로 변환 (문자열, 정수, 실수, 불리언만 전달)
    private Bundle bundleFromJson(String json) {
        // TextUtils.isEmpty covers both null and "", so a page that passes no parameters logs a
        // bare event.
        if (TextUtils.isEmpty(json)) {
            return new Bundle();
        }

        Bundle result = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                // org.json yields Integer for a whole number that fits in int, Long when it is
                // larger, and Double for a decimal, so {"qty":2,"big":3000000000,"price":12.5}
                // becomes putInt, putLong and putDouble.
                Object value = jsonObject.get(key);

                if (value instanceof String) {
                    result.putString(key, (String) value);
                } else if (value instanceof Integer) {
                    result.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    result.putLong(key, (Long) value);
                } else if (value instanceof Double) {
                    result.putDouble(key, (Double) value);
                } else if (value instanceof Boolean) {
                    result.putBoolean(key, (Boolean) value);
                } else {
                    // Nested objects, arrays and JSON null end up here and are left out, while the
                    // other keys still go through.
                    AppUtils.log(AppUtils.LogLevel.WARN, "Value for key " + key + " not one of [String, Integer, Long, Double, Boolean]");
                }
            }
        } catch (JSONException e) {
            AppUtils.log(AppUtils.LogLevel.WARN, "Failed to parse JSON, returning empty Bundle.");
            // Parsing fails in the JSONObject constructor, before any key is read, so the event
            // carries no parameters at all.
            return new Bundle();
        }

        return result;
    }
}
