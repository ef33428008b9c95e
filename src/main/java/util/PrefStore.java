package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper. Every instance works on the same
 * preference file, so values written through one are read by all. Each put is saved at once.
 */
public class PrefStore {

    private static final String PREF_NAME = "powerapp_pref";

    private final Context context;

    /**
     * The preferences are opened on first use: activities build their PrefStore in a field
     * initializer, before they have a base context.
     */
    public PrefStore(Context context) {
        this.context = context;
    }

    private SharedPreferences pref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return pref().getString(key, defValue);
    }

    /**
     * Same as getString.
     */
    public String getValue(String key, String defValue) {
        return getString(key, defValue);
    }

    /**
     * A null value removes the key, so the next getString returns the default.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public int getInt(String key, int defValue) {
        return pref().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = pref().edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
