/*
 * Static helpers for logging, the app's dialogs, network and SIM checks, dates and versions, the
 * one-time push key, device ids, badges, push-token upload, WebView scripts, images, barcodes and
 * camera file URIs. Shared state lives in static fields: init stores the application context that
 * getUriForFile later reads, and each dialog builder keeps the dialog it made so the matching
 * dismiss method or selectLanguage can reach it afterwards. Preference values (the rkey and its
 * save time, the badge count, the alim flag) are read and written through a new PrefStore on each
 * call. The push-token upload and the URL bitmap download do blocking network I/O; only the token
 * upload moves itself to a background thread.
 */
package util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavalio.powerapp.pencafe.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.util.ApiClient;
import app.util.CryptoUtil;
import bottomSheetLayout.PushDatabase;
import push.PushInfo;

/**
 * Static helpers shared by the whole app: logging, resource
 * strings, the app's message dialogs, network checks, device ids, badge and push-token helpers,
 * image options, barcode and file helpers. Several members are other names for the same job and
 * only delegate.
 */
public class AppUtils {

    /**
     * Tag used by log(level, message) when the caller gives none.
     */
    private static final String TAG = "PowerApp";

    // 푸시 토큰 등록 주소
    private static final String TOKEN_URL = "http://pushapp.shop.example/api/insert_token_new.html";

    // 일회용 rkey 유효 시간 (24시간)
    private static final long RKEY_VALID_TIME = 24L * 60L * 60L * 1000L;

    /**
     * logTagged maps ERROR, WARN and INFO to Log.e, Log.w and Log.i; DEBUG falls through to the
     * default branch and goes to Log.d.
     */
    public enum LogLevel {
        ERROR,
        WARN,
        INFO,
        DEBUG
    }

    /**
     * Set only by init. getUriForFile reads it without a null check, so init must run before that
     * call; createCameraImageUri does this itself when the field is still null.
     */
    private static Context appContext;

    // The message dialog shown last, and the confirm dialog shown last
    private static Dialog dialog;
    /**
     * Each createConfirmDialog call overwrites this field, so dismissConfirmDialog reaches only
     * the most recent confirm dialog.
     */
    private static Dialog confirmDialog;
    /**
     * Set by createLanguageDialog and never cleared, so selectLanguage keeps acting on the last
     * language dialog built, even after it is closed.
     */
    private static Dialog languageDialog;

    // ------------------------------------------------------------------------------------------
    // init

    /**
     * Keeps the application context and sets up the image loader once.
     */
    public static void init(Context context) {
        // Stores the application context rather than the context passed in, so the static field
        // does not hold on to an Activity after that screen is destroyed.
        appContext = context.getApplicationContext();
        // The shared loader is configured only on the first call, so repeated init calls (for
        // example from createCameraImageUri) leave it unchanged.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(appContext));
        }
    }

    /**
     * Another name for init.
     */
    public static void initialize(Context context) {
        init(context);
    }

    // ------------------------------------------------------------------------------------------
    // log

    public static void log(LogLevel level, String message) {
        // Uses the class tag when no tag is given.
        logTagged(level, TAG, message);
    }

    public static void log(LogLevel level, String tag, String message) {
        logTagged(level, tag, message);
    }

    public static void logTagged(LogLevel level, String tag, String message) {
        // A null message is replaced with the text null, so a line is still written instead of
        // passing null on to Log.
        if (message == null) {
            message = "null";
        }
        // Any level not matched above, which here can only be DEBUG, is logged by the default
        // branch.
        switch (level) {
            case ERROR:
                Log.e(tag, message);
                break;
            case WARN:
                Log.w(tag, message);
                break;
            case INFO:
                Log.i(tag, message);
                break;
            default:
                Log.d(tag, message);
                break;
        }
    }

    // ------------------------------------------------------------------------------------------
    // strings

    public static String getString(Context context, int resId) {
        // Resolves the resource in the context's current configuration, so the caller's locale
        // decides which translation comes back.
        return context.getString(resId);
    }

    /**
     * This and the next four methods only forward to getString with the same arguments.
     */
    public static String getResString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getResourceString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getLocalizedString(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getStringRes(Context context, int resId) {
        return getString(context, resId);
    }

    public static String getText(Context context, int resId) {
        return getString(context, resId);
    }

    /**
     * Always uses the short toast duration; showMessage below behaves the same way.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    // ------------------------------------------------------------------------------------------
    // dialogs

    /**
     * Builds the app's message dialog (layout dialog_message). With singleButton only the right
     * button (R.id.btnRight) is shown; otherwise the left one (R.id.btnLeft) too. Both buttons
     * call the given listener, which tells them apart by id. The dialog is not closed by back or
     * an outside touch; the listener closes it with dismissDialog.
     */
    public static Dialog createDialog(Context context, String message, View.OnClickListener listener, boolean singleButton) {
        // The new dialog replaces the stored one, so dismissDialog and its other names close only
        // the dialog built last.
        dialog = buildDialog(context, message, listener, singleButton);
        return dialog;
    }

    public static Dialog createAlertDialog(Context context, String message, View.OnClickListener listener, boolean singleButton) {
        return createDialog(context, message, listener, singleButton);
    }

    public static Dialog createGuideDialog(Context context, String message, View.OnClickListener listener, boolean singleButton) {
        return createDialog(context, message, listener, singleButton);
    }

    public static Dialog showDialog(Context context, String message, View.OnClickListener listener, boolean singleButton) {
        return createDialog(context, message, listener, singleButton);
    }

    public static Dialog createMessageDialog(Context context, String message, View.OnClickListener listener, boolean singleButton) {
        return createDialog(context, message, listener, singleButton);
    }

    /**
     * Confirm dialog: always both buttons, kept apart from the message dialog so that both can be
     * open at once (dismissConfirmDialog closes this one).
     */
    public static Dialog createConfirmDialog(Context context, String message, View.OnClickListener listener, boolean portrait) {
        // Always builds with singleButton false, so both buttons are shown and both call the
        // listener.
        confirmDialog = buildDialog(context, message, listener, false);
        return confirmDialog;
    }

    /**
     * Inflates dialog_message, puts the text into dialog_message_text, attaches the listener, and
     * sizes the window; the caller must call show() on the result.
     */
    private static Dialog buildDialog(Context context, String message, View.OnClickListener listener, boolean singleButton) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_message, null);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message_text);
        Button leftButton = (Button) view.findViewById(R.id.btnLeft);
        Button rightButton = (Button) view.findViewById(R.id.btnRight);

        messageView.setText(message);
        rightButton.setOnClickListener(listener);
        // In single-button mode the left button is hidden and gets no listener, so only the right
        // button can reach the listener.
        if (singleButton) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setOnClickListener(listener);
        }

        Dialog newDialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setCancelable(false);
        newDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the inflated layout's own background show instead
        // of the default dialog frame.
        newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        newDialog.setContentView(view);

        // 다이얼로그 너비는 화면 너비의 80%
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        WindowManager.LayoutParams params = newDialog.getWindow().getAttributes();
        // The width is 80 percent of the display width in pixels, truncated: a display 1080 px
        // wide gives 864.
        params.width = (int) ((double) size.x * 0.8);
        newDialog.getWindow().setAttributes(params);
        return newDialog;
    }

    /**
     * Clears the reference even when the dialog is not showing, so calling this twice, or before
     * any dialog exists, does nothing harmful.
     */
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * This and the next three methods only call dismissDialog.
     */
    public static void dismissAlertDialog() {
        dismissDialog();
    }

    public static void closeDialog() {
        dismissDialog();
    }

    public static void closeAlert() {
        dismissDialog();
    }

    public static void clearAlertState() {
        dismissDialog();
    }

    /**
     * Same pattern as dismissDialog, but for the confirm dialog only; the message dialog stays
     * open.
     */
    public static void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        confirmDialog = null;
    }

    public static void clearConfirmState() {
        dismissConfirmDialog();
    }

    /**
     * Closes the message and confirm dialogs; the language dialog is not touched.
     */
    public static void dismissAll() {
        dismissDialog();
        dismissConfirmDialog();
    }

    /**
     * Language dialog (layout dialog_language): every row, radio and button calls the listener;
     * selectLanguage marks the chosen language.
     */
    public static Dialog createLanguageDialog(Context context, View.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_language, null);
        // Ten views share one listener: confirm, cancel, and a row plus its radio for each of the
        // four languages. The listener tells them apart by view id.
        int[] ids = {R.id.dialog_lang_confirm, R.id.dialog_lang_cancel,
                R.id.dialog_lang_cn, R.id.dialog_lang_cn_radio,
                R.id.dialog_lang_en, R.id.dialog_lang_en_radio,
                R.id.dialog_lang_jp, R.id.dialog_lang_jp_radio,
                R.id.dialog_lang_kr, R.id.dialog_lang_kr_radio};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }

        Dialog newDialog = new Dialog(context);
        newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        newDialog.setCancelable(false);
        // The dialog is made non-cancelable, so the back key does not close it; it has to be
        // closed through the confirm or cancel handling.
        newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        newDialog.setContentView(view);
        // Kept so that selectLanguage can find the radios later.
        languageDialog = newDialog;
        return newDialog;
    }

    /**
     * Marks the radio of the given language code (kr, en, cn, jp) in the language dialog.
     */
    public static void selectLanguage(Context context, String code) {
        // Does nothing until a language dialog has been built. Each radio is set to whether the
        // code equals its own code, so at most one radio ends up checked; an unknown code or null
        // unchecks all four.
        if (languageDialog == null) {
            return;
        }
        ((RadioButton) languageDialog.findViewById(R.id.dialog_lang_kr_radio)).setChecked("kr".equals(code));
        ((RadioButton) languageDialog.findViewById(R.id.dialog_lang_en_radio)).setChecked("en".equals(code));
        ((RadioButton) languageDialog.findViewById(R.id.dialog_lang_cn_radio)).setChecked("cn".equals(code));
        ((RadioButton) languageDialog.findViewById(R.id.dialog_lang_jp_radio)).setChecked("jp".equals(code));
    }

    /**
     * Closes the same message dialog as dismissDialog.
     */
    public static void hideLoading() {
        dismissDialog();
    }

    /**
     * Only writes a debug log line; this method and trackDialogClick record nothing else.
     */
    public static void trackOkClick() {
        log(LogLevel.DEBUG, "dialog ok click");
    }

    public static void trackDialogClick() {
        log(LogLevel.DEBUG, "dialog click");
    }

    // ------------------------------------------------------------------------------------------
    // app / intro

    /**
     * Ends the app process.
     */
    public static void exitApp() {
        // Kills the process at once, so pending activity lifecycle callbacks such as onDestroy do
        // not run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The intro image stays up until MainActivity's handler runs the intro fade (message 0), so
     * this only records that the intro went on with the default image.
     */
    public static void continueIntro(Activity activity) {
        // Only writes an info log line with the calling activity's simple class name.
        log(LogLevel.INFO, "continueIntro : " + activity.getClass().getSimpleName());
    }

    public static void clearSession() {
        // With a null callback the removal runs asynchronously; flush then writes the cookie store
        // to persistent storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    // ------------------------------------------------------------------------------------------
    // network

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no connectivity service, the device counts as offline.
        if (cm == null) {
            return false;
        }
        // getActiveNetworkInfo returns null when there is no default network; a network that
        // exists but is still connecting also counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isUsimAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts. An absent SIM, a PIN-locked SIM or a missing telephony
        // service all return false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    // ------------------------------------------------------------------------------------------
    // dates and versions

    public static String getCurrentTime(String format) {
        // Locale.KOREA fixes the digits and month or day names in the output; the device's default
        // time zone decides the time shown.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
        return sdf.format(new Date());
    }

    public static String currentTime(String format) {
        return getCurrentTime(format);
    }

    /**
     * Days from the first to the second date, both yyyyMMdd; negative when the second is earlier.
     */
    public static long compareDates(String from, String to) {
        // Both strings are parsed as midnight in the device time zone with the yyyyMMdd pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        try {
            Date fromDate = sdf.parse(from);
            Date toDate = sdf.parse(to);
            // The millisecond difference is divided by 86,400,000, for example a ten-day span
            // gives 10. Integer division truncates toward zero, so a span one hour short of whole
            // days, as across a daylight-saving change, counts one day fewer.
            return (toDate.getTime() - fromDate.getTime()) / (24L * 60L * 60L * 1000L);
        } catch (ParseException e) {
            // An unparsable date returns 0, the same value as two equal dates, so callers cannot
            // tell the two cases apart.
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * True when the installed version is lower than the required one ("1.2.3" style, compared
     * part by part as numbers).
     */
    public static boolean needsUpdate(String currentVersion, String requiredVersion) {
        // If either version is missing, no update is requested.
        if (currentVersion == null || requiredVersion == null) {
            return false;
        }
        // The dot is escaped because split takes a regular expression.
        String[] current = currentVersion.split("\\.");
        String[] required = requiredVersion.split("\\.");
        // The shorter version is padded with zeros. For example 1.2 against 1.2.0 is equal and
        // gives false, while 1.2 against 1.2.1 compares 0 with 1 at the third part and gives true.
        int length = Math.max(current.length, required.length);
        for (int i = 0; i < length; i++) {
            int c = i < current.length ? parseVersionPart(current[i]) : 0;
            int r = i < required.length ? parseVersionPart(required[i]) : 0;
            // The first part that differs decides, compared as numbers: 1.10 against 1.9 compares
            // 10 with 9 and gives false, unlike a plain string comparison.
            if (c != r) {
                return c < r;
            }
        }
        return false;
    }

    /**
     * Surrounding spaces are trimmed; a part that is not a whole number, such as 3b, counts as 0.
     */
    private static int parseVersionPart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Year, month and day (strings, month and day two digits) of the date the given number of
     * months before today, e.g. ["2024", "02", "05"].
     */
    public static ArrayList getDateParts(int months) {
        Calendar calendar = Calendar.getInstance();
        // A negative count moves forward. When the target month is shorter, Calendar pins the day
        // to that month's last day, for example the 31st stepping back into a 30-day month gives
        // the 30th.
        calendar.add(Calendar.MONTH, -months);
        ArrayList<String> list = new ArrayList<String>();
        list.add(String.valueOf(calendar.get(Calendar.YEAR)));
        // Calendar.MONTH counts from 0, so 1 is added before padding to two digits.
        list.add(String.format(Locale.KOREA, "%02d", calendar.get(Calendar.MONTH) + 1));
        list.add(String.format(Locale.KOREA, "%02d", calendar.get(Calendar.DAY_OF_MONTH)));
        return list;
    }

    /**
     * The keys of the map ordered by their values, e.g. the settings path keys by where they
     * stand in the server's response.
     */
    public static List keysOf(final Map map) {
        // Sorts a copy of the key set, so the map itself is not changed.
        List keys = new ArrayList(map.keySet());
        Collections.sort(keys, new Comparator() {
            @Override
            public int compare(Object a, Object b) {
                // The values must be mutually Comparable and non-null; otherwise the sort throws.
                // Collections.sort is stable, so keys with equal values keep the map's iteration
                // order.
                return ((Comparable) map.get(a)).compareTo(map.get(b));
            }
        });
        return keys;
    }

    // ------------------------------------------------------------------------------------------
    // one-time push key

    /**
     * The one-time rkey saved when a push was opened, while it is younger than 24 hours;
     * otherwise "".
     */
    public static String getRkey(Context context) throws ParseException {
        // The rkey and its save time are stored as strings under separate keys.
        PrefStore prefStore = new PrefStore(context);
        String rkey = prefStore.getString("PREF_ONETIME_RKEY_VALUE", "");
        String saveTime = prefStore.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
        // If either the key or its time is missing, the result is the empty string.
        if (rkey.isEmpty() || saveTime.isEmpty()) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        // The time is parsed with the yyyy-MM-dd HH:mm:ss pattern in the device time zone; an
        // unparsable value throws ParseException back to the caller.
        Date saved = sdf.parse(saveTime);
        // The comparison is strict. A key saved 25 hours ago (90,000,000 ms, more than 86,400,000)
        // is dropped; one saved exactly 24 hours ago is still returned.
        if (System.currentTimeMillis() - saved.getTime() > RKEY_VALID_TIME) {
            return "";
        }
        return rkey;
    }

    public static String getRKey(Context context) throws ParseException {
        return getRkey(context);
    }

    /**
     * Removes the one-time rkey once it is older than 24 hours.
     */
    public static void flushPrefs(Context context) throws ParseException {
        PrefStore prefStore = new PrefStore(context);
        String saveTime = prefStore.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
        // Without a stored time nothing is removed, even if an rkey is present.
        if (saveTime.isEmpty()) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
        Date saved = sdf.parse(saveTime);
        if (System.currentTimeMillis() - saved.getTime() > RKEY_VALID_TIME) {
            // The key and its time are overwritten together, so the pair stays in step.
            prefStore.putString("PREF_ONETIME_RKEY_VALUE", null);
            prefStore.putString("PREF__ONETIME__RKEY_INPUT_TIME", null);
        }
    }

    /**
     * Another name for flushPrefs.
     */
    public static void checkNotiTime(Context context) throws ParseException {
        flushPrefs(context);
    }

    /**
     * The newest saved push (the one notification 100 shows, which each push replaces): the
     * push a tap opens, and the one that raised the badge when the app starts. MainActivity takes
     * the one-time rkey from it. null when no push is saved.
     */
    public static PushInfo getPushInfo(Context context) {
        // Stays null when the table has no rows or every row's key column is null.
        PushInfo info = null;
        PushDatabase db = new PushDatabase(context);
        // The database is opened before the query, and both the cursor and the database are closed
        // after the loop, whatever the loop found.
        db.open();
        Cursor cursor = db.getAllItems();
        // Takes the first row, in getAllItems order, whose key column is not null; rows with a
        // null key are skipped.
        while (cursor.moveToNext()) {
            String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            if (key != null) {
                info = new PushInfo();
                info.deliveryKey = key;
                info.linkUrl = cursor.getString(cursor.getColumnIndexOrThrow("loadurl"));
                info.pushId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                info.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                info.body = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
                info.checkYn = cursor.getString(cursor.getColumnIndexOrThrow("check_yn"));
                break;
            }
        }
        cursor.close();
        db.close();
        return info;
    }

    // ------------------------------------------------------------------------------------------
    // device

    public static String getDeviceId(Context context) {
        // ANDROID_ID is read from secure settings; null is replaced so nameUUIDFromBytes always
        // gets input.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        // nameUUIDFromBytes builds a name-based UUID from an MD5 hash, so the same ANDROID_ID
        // always yields the same 36-character string.
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    /**
     * This and the next four methods return getDeviceId unchanged.
     */
    public static String getDeviceUuid(Context context) {
        return getDeviceId(context);
    }

    public static String getUuid(Context context) {
        return getDeviceId(context);
    }

    public static String getCommonUuid(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceKey(Context context) {
        return getDeviceId(context);
    }

    public static String getDeviceInfo(Context context) {
        return getDeviceId(context);
    }

    /**
     * Hash of the app's signing certificate (Base64 of SHA-1), or null when it cannot be read.
     */
    public static String getAuthCode(Activity activity) {
        try {
            // Only the first signature is hashed; if the package has no signatures, null is
            // returned.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            // The JCA name SHA means SHA-1. Its 20-byte digest encodes to a 28-character Base64
            // string, without line breaks because of NO_WRAP.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The install referrer ReferrerTask saved, or "".
     */
    public static String getInstallReferrer(Context context) {
        // The empty string means no referrer has been saved.
        return new PrefStore(context).getString(ReferrerTask.PREF_INSTALL_REFERRER, "");
    }

    public static boolean isAlimEnabled(Context context) {
        PrefStore prefStore = new PrefStore(context);
        // Only the exact value Y counts as enabled; a missing value defaults to N.
        return prefStore.getString("PREF_ALIM_VALUE", "N").equals("Y");
    }

    public static void copyToClipboard(Context context, String text, String label) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip; the label describes the clip and is not pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    // ------------------------------------------------------------------------------------------
    // running app

    public static String getTopPackageName(ActivityManager am) {
        // getAppTasks lists only this app's own tasks, so a non-null result is the top activity's
        // package within this app.
        List<ActivityManager.AppTask> tasks = am.getAppTasks();
        if (tasks == null || tasks.isEmpty()) {
            return null;
        }
        ActivityManager.RecentTaskInfo info = tasks.get(0).getTaskInfo();
        if (info.topActivity != null) {
            return info.topActivity.getPackageName();
        }
        return null;
    }

    public static String getTopPackageNameLegacy(ActivityManager am) {
        // Asks for at most one running task. On current Android versions this list is also limited
        // to the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getPackageName();
    }

    public static String getForegroundPackage(ActivityManager am) {
        return getTopPackageName(am);
    }

    public static String getForegroundPackageLegacy(ActivityManager am) {
        return getTopPackageNameLegacy(am);
    }

    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // There is no process list when getRunningAppProcesses returns null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The process name must equal the package name exactly, so a secondary process such as
            // one named package:suffix never matches, and the process must have foreground
            // importance.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBadgeEnabled(Context context) {
        // Forwards to isAppRunning.
        return isAppRunning(context);
    }

    // ------------------------------------------------------------------------------------------
    // badge

    public static void increaseBadgeCount(Context context) {
        PrefStore prefStore = new PrefStore(context);
        // The stored count starts at 0, is incremented, saved, and then broadcast: a stored 4
        // becomes 5 in both places.
        int count = prefStore.getInt("PREF_BADGE_COUNT", 0) + 1;
        prefStore.putInt("PREF_BADGE_COUNT", count);
        setBadgeCount(context, count);
    }

    /**
     * Shows the count on the launcher icon.
     */
    public static void setBadgeCount(Context context, int count) {
        // The broadcast is implicit; only launchers listening for this action show the number, and
        // the others ignore it.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class-name extra names the activity whose launcher icon should carry the count.
        intent.putExtra("badge_count_class_name", "com.quavalio.powerapp.pencafe.IntroActivity");
        context.sendBroadcast(intent);
    }

    public static void updateBadge(Context context, int count) {
        setBadgeCount(context, count);
    }

    /**
     * Each received push raises the stored badge count by one.
     */
    public static void onPushReceived(Context context) {
        increaseBadgeCount(context);
    }

    // ------------------------------------------------------------------------------------------
    // push token

    /**
     * Sends the push token to the push server on a new thread when flag is set.
     */
    public static void sendPushToken(final Context context, final String token, boolean flag, boolean update) {
        // Nothing is sent when flag is false.
        if (!flag) {
            return;
        }
        PrefStore prefStore = new PrefStore(context);
        // The alim value is read now, on the caller's thread, so the request carries the setting
        // as it was when the call was made.
        String alim = prefStore.getString("PREF_ALIM_VALUE", "N");

        // 암호화에 실패하면 빈 값을 보낸다
        String encryptedUuid = "";
        try {
            // If encryption throws, the exception is only printed and uuid is sent as the empty
            // string.
            encryptedUuid = CryptoUtil.encrypt(getDeviceUuid(context), "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Any line breaks in the encrypted text are removed before it is used as the form value.
        params.add(new BasicNameValuePair("uuid", encryptedUuid.replace("\n", "")));
        params.add(new BasicNameValuePair("token", token));
        params.add(new BasicNameValuePair("app_id", "ANDROID"));
        params.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
        params.add(new BasicNameValuePair("alim_yn", alim));
        // common_uuid carries the plain device id, the same value that uuid carries in encrypted
        // form.
        params.add(new BasicNameValuePair("common_uuid", getCommonUuid(context)));

        // The request runs on a new thread because Android does not allow network I/O on the main
        // thread. Each call starts its own thread, there is no retry, and the response (null if
        // the request threw) is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = new ApiClient().request(TOKEN_URL, ApiClient.POST, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                log(LogLevel.DEBUG, "token response : " + response);
            }
        }).start();
    }

    public static void registerPushToken(Context context, String token, boolean flag, boolean update) {
        sendPushToken(context, token, flag, update);
    }

    // ------------------------------------------------------------------------------------------
    // javascript

    public static void evaluateJavascript(WebView webView, String script, ValueCallback<String> callback) {
        // WebView calls must come from the thread that owns the view, normally the UI thread; the
        // callback gets the script's result and may be null.
        webView.evaluateJavascript(script, callback);
    }

    /**
     * This and the next three methods only forward to evaluateJavascript.
     */
    public static void evaluateJs(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    public static void evaluateScript(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    public static void loadJavascript(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    public static void runJavascript(WebView webView, String script, ValueCallback<String> callback) {
        evaluateJavascript(webView, script, callback);
    }

    // ------------------------------------------------------------------------------------------
    // images

    public static DisplayImageOptions getDisplayOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 1000 by 1000 image takes about 2 MB
        // rather than 4 MB, at the cost of alpha.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Returns a new options object equal to getDisplayOptions.
     */
    public static DisplayImageOptions getImageOptions() {
        return getDisplayOptions();
    }

    public static Bitmap getBitmapFromUrl(String url) {
        try {
            // Opens a blocking connection, so this must not be called on the main thread. It
            // returns null on an I/O error, and decodeStream also returns null for data that is
            // not an image.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the file and turns it by the given degrees.
     */
    public static Bitmap rotateBitmap(String path, int degree) {
        // A file that is missing or cannot be decoded gives null, which is returned as-is. A
        // degree of 0 returns the decoded bitmap without copying it.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Positive degrees turn clockwise. At 90 degrees width and height swap, so 400 by 300
        // becomes 300 by 400; filtering smooths the result.
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap encodeBarcode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        BitMatrix matrix;
        try {
            // MultiFormatWriter chooses the encoder for the format. Contents the format rejects
            // give null here, while WriterException goes on to the caller.
            matrix = new MultiFormatWriter().encode(contents, format, width, height);
        } catch (IllegalArgumentException e) {
            // Contents the format cannot carry, such as the empty id of a logged-out user
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // The pixel array is sized from the matrix, which can be larger than the requested width
        // and height when the code needs more modules.
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row at y times width plus x: with a width of 200, the
                // pixel at x 5, y 2 is index 405.
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride equals the width, because the array holds one full row per line with no
        // padding.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    public static Bitmap createBarcode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encodeBarcode(contents, format, width, height);
    }

    // ------------------------------------------------------------------------------------------
    // files

    /**
     * content:// URI of a file, through the app's FileProvider.
     */
    public static Uri getUriForFile(File file) {
        // The authority is the package name plus .fileprovider and must match the provider
        // declared in the manifest; FileProvider throws IllegalArgumentException for a file
        // outside its configured paths.
        return FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", file);
    }

    /**
     * A new empty JPEG file in the app's pictures folder, as a content:// URI for the camera.
     */
    public static Uri createCameraImageUri(Context context) {
        // Sets up appContext if needed, so the following getUriForFile call has a context to use.
        if (appContext == null) {
            init(context);
        }
        // The name is precise to the second, so two calls within the same second give the same
        // file name and URI.
        String timeStamp = getCurrentTime("yyyyMMdd_HHmmss");
        // The app-specific pictures folder needs no storage permission, and getExternalFilesDir
        // returns null when shared storage is unavailable.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Only a path is built; nothing is written to disk here, and the camera app that receives
        // the URI creates the file.
        File file = new File(dir, "JPEG_" + timeStamp + ".jpg");
        return getUriForFile(file);
    }

    public static Uri createCaptureUri(Context context) {
        return createCameraImageUri(context);
    }

    public static void deleteUri(Context context, Uri uri) {
        // Deletes through the content resolver, which removes the file behind a FileProvider URI;
        // the number of deleted rows is ignored.
        context.getContentResolver().delete(uri, null, null);
    }
}
