/*
 * Routes every tap on the main screen's views and its right-hand drawer to one action, chosen by
 * the tapped view's resource id. Most taps load a page under AppConfig.appUrl into the shared
 * static webView, move through its history, or open another activity. Pages that need a signed-in
 * user first record a page type on the NetworkChecker singleton, then either call
 * handleLoginRequired or run a script in the page, depending on isNotLoginUrl. The notice toggles
 * keep "Y"/"N" flags in fields, mirror them into PrefStore, change layout visibility, and start
 * ResourceLoadTask and SyncTask. A language dialog, created once and reused, saves the chosen code
 * and restarts the app.
 */
package com.quavalio.powerapp.pencafe;
import util.AppConfig;
import util.AppUtils;
import util.MenuManager;
import util.NetworkChecker;
import util.PrefStore;
import util.ResourceLoadTask;
import util.SyncTask;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static so the anonymous guide-dialog listeners created in onClick can be stored here and
     * reached outside this instance; it is replaced each time a guide dialog is built.
     */
    public static View.OnClickListener dialogClickListener;
    /**
     * Used for resource strings and as the owner context of the guide and language dialogs, and
     * read back through getAppContext inside the language listener.
     */
    private static Context appContext;
    /**
     * Static and shared: every navigation case in onClick loads into, reloads, or reads the
     * address of this one view.
     */
    public static WebView webView;
    /**
     * Set true just before the guide dialog is shown and reset to false only by that dialog's own
     * click listener.
     */
    public static boolean dialogShowing;
    public static Dialog popupDialog;
    public static String dialogMessage;
    private DrawerLayout drawerLayout;
    private LinearLayout managerLayout;
    private ImageView alarmImage;
    private EditText managerStartEdit;
    private ImageView rightIcon;
    private EditText editText;
    private Bitmap barcodeBitmap;
    private LinearLayout alarmInfoLayout;
    private ImageView centerIcon;
    private LinearLayout leftLayout;
    private LinearLayout noticeLayout;
    private LinearLayout buttonLayout;
    private LinearLayout alarmLayout;
    private TextView headerTitle;
    private TextView subtitleView;
    private ImageView badgeIcon;
    /**
     * Holds "Y" or "N"; onClick turns it from "N" to "Y" and stores it under PREF_ALIM_VALUE, and
     * any other value leads to showAlarmDialog instead.
     */
    private String alarmValue;
    /**
     * Same "Y"/"N" rule as alarmValue, stored under PREF_ALIM_INFO_VALUE; both flags are always
     * sent together to ResourceLoadTask.
     */
    private String alimInfoValue;
    /**
     * "N" hides managerLayout; any other value shows it, both in the manager toggle and whenever a
     * notice flag is switched on.
     */
    private String managerValue;
    private NetworkReceiver networkReceiver;
    /**
     * Built on the first language tap and then reused, so the listener captured at that first
     * build stays in effect for the life of this activity.
     */
    private Dialog dialog = null;
    private String confirmMessage;
    private boolean isPaused;
    private boolean alarmEnabled;
    private String cachedVersion;
    private boolean clickLocked;
    private boolean hasNotice;
    private String dialogTitle;
    private JsResult jsResult;
    private String localeCode;
    private ValueCallback fileUploadCallback;

    /**
     * Runs on the main thread for every registered view; one switch on the view id picks the
     * action, and returning early skips it entirely.
     */
    @Override
    public void onClick(View view) {

        // While clickLocked is set, every tap is ignored, including back, reload and drawer
        // toggles.
        if (clickLocked) return;

        // Computed once per tap; in the login-gated cases a true result goes to
        // handleLoginRequired and a false one to the page script checkPowerappLoginState.
        boolean isCheckURL = isNotLoginUrl();
        // Created per tap and captured by the language listener below; since that dialog is built
        // only once, the listener keeps the PrefStore from the first language tap.
        PrefStore preferences = new PrefStore(this);

        // Pattern "yyyy.MM.dd" with Locale.KOREA gives a four-digit year, two-digit month and
        // two-digit day joined by dots; it fills the second placeholder of the notice toasts and
        // is passed to showAlarmDialog.
        String date = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());

        MenuManager menu = MenuManager.getInstance();
        // A new handler per tap; the cases that send message 1 set the NetworkChecker page type
        // first, so that type is already recorded before the message is sent.
        Handler handler = new SessionEventHandler();

        // The case labels are raw resource ids, so a case only matches if the view's id in the
        // layout resolves to that exact number.
        switch (view.getId()) {
            case 2131230817:
                // Back handling is delegated to handleBackPress, which decides between web history
                // and leaving the screen.
                handleBackPress();
                break;

            case 2131230819:
                webView.loadUrl(AppConfig.appUrl + "m/basket.html");
                break;

            case 2131230850:
                // Shows a fixed resource string for a long toast; no navigation happens.
                Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, 2131623968), Toast.LENGTH_LONG).show();
                break;

            case 2131230853:
                webView.loadUrl(AppConfig.appUrl + "m/category.html");
                break;

            // The three menu-slot cases differ only in the index given to getItem (0, 1, 2); a
            // slot with no item does nothing.
            case 2131230880: {
                MenuManager.Item item = menu.getItem(0);
                if (item != null) {
                    // An exact link match is handed to openBaroTalk and stops there; a partial
                    // match is not enough for this branch.
                    if (item.link != null && item.link.equals("baro.html")) {
                        openBaroTalk(item.link);
                        break;
                    }
                    // Contained rather than exact match, so any link that includes this name gets
                    // the return parameter.
                    if (item.link != null && item.link.contains("barotalk_user_link.html")) {
                        try {
                            // The current address is URL-encoded with UTF-8 so it survives as one
                            // query value; for example ':' becomes %3A and '/' becomes %2F, so
                            // after returning the page can read it back whole.
                            webView.loadUrl(AppConfig.appUrl + "/m/" + item.link + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                            // the link stays unopened when the current address cannot be encoded
                        }
                        break;
                    }
                    // Any other link is loaded as given under the /m/ path, with no return
                    // parameter.
                    webView.loadUrl(AppConfig.appUrl + "/m/" + item.link);
                }
                break;
            }

            case 2131230881: {
                // Same handling as slot 0, for the second menu item.
                MenuManager.Item item = menu.getItem(1);
                if (item != null) {
                    if (item.link != null && item.link.equals("baro.html")) {
                        openBaroTalk(item.link);
                        break;
                    }
                    if (item.link != null && item.link.contains("barotalk_user_link.html")) {
                        try {
                            webView.loadUrl(AppConfig.appUrl + "/m/" + item.link + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                            // the link stays unopened when the current address cannot be encoded
                        }
                        break;
                    }
                    webView.loadUrl(AppConfig.appUrl + "/m/" + item.link);
                }
                break;
            }

            case 2131230882: {
                // Same handling as slot 0, for the third menu item.
                MenuManager.Item item = menu.getItem(2);
                if (item != null) {
                    if (item.link != null && item.link.equals("baro.html")) {
                        openBaroTalk(item.link);
                        break;
                    }
                    if (item.link != null && item.link.contains("barotalk_user_link.html")) {
                        try {
                            webView.loadUrl(AppConfig.appUrl + "/m/" + item.link + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                            // the link stays unopened when the current address cannot be encoded
                        }
                        break;
                    }
                    webView.loadUrl(AppConfig.appUrl + "/m/" + item.link);
                }
                break;
            }

            case 2131230902:
                // Moves forward only if the web history has a forward entry; otherwise a short
                // toast tells the user instead of doing nothing silently.
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    Toast.makeText(MainActivity.this, AppUtils.getResString(appContext, 2131624128), Toast.LENGTH_SHORT).show();
                }
                break;

            case 2131230909:
                webView.loadUrl(AppConfig.appUrl + "m/");
                break;

            case 2131230946:
                // The page type is recorded before the login check, so it is already set whichever
                // path runs next, handleLoginRequired or the page script.
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.INVITE);
                if (isCheckURL) {
                    handleLoginRequired(null, NetworkChecker.PageType.INVITE);
                } else {
                    // The script's result is delivered to fileUploadCallback as passed to
                    // evaluateJavascript.
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131230965:
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.MORE);
                // Message 1 is sent right after the type is stored, so the handler sees MORE as
                // the current page type.
                handler.sendEmptyMessage(1);
                break;

            case 2131230967:
                webView.loadUrl(AppConfig.appUrl + "m/mypage.html");
                break;

            case 2131231001:
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.PUSH);
                handler.sendEmptyMessage(1);
                // Called with both flags false after the push request is queued; the drawer's push
                // case makes the same call, but before setting the type.
                refreshBadge(false, false);
                break;

            case 2131231015:
                webView.reload();
                break;

            case 2131231016:
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.REVIEW);
                if (isCheckURL) {
                    // Unlike most gated cases, a target address is passed, so handleLoginRequired
                    // is given the page to open for REVIEW.
                    handleLoginRequired(AppConfig.appUrl + "m/simple_review.html", NetworkChecker.PageType.REVIEW);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131231021:
                // Copies the web view's current address, with a resource string as the clipboard
                // label.
                AppUtils.copyToClipboard(MainActivity.this, webView.getUrl(), getString(2131624147));
                break;

            case 2131231022:
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.DELIVERY);
                if (isCheckURL) {
                    handleLoginRequired(null, NetworkChecker.PageType.DELIVERY);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131296341: {
                Intent resize = new Intent(MainActivity.this, ResizeBacode.class);
                // The bitmap is attached as an intent extra under "bitmap" for ResizeBacode to
                // read.
                resize.putExtra("bitmap", barcodeBitmap);
                startActivity(resize);
                break;
            }

            // Switches the first notice flag on; when it is already on, showAlarmDialog is shown
            // with true so the dialog can handle it.
            case 2131296376:

                // Android 13 and later need the notification permission first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {

                        // Resource text followed by a new line and "%s (%s)": the shop name from
                        // AppConfig fills the first slot, today's date the second.
                        final String alarmMessage = AppUtils.getResString(appContext, 2131624169) + "\n%s " + "(%s)";

                        if (alarmValue.equals("N")) {

                            // Icon, visibility and the stored flag all change before the tasks
                            // start, so the screen already shows the "on" state while they run.
                            alarmImage.setImageResource(2131231038);
                            updateAlimVisibility(true);

                            alarmValue = "Y";
                            // Saved right away so the flag outlives this activity.
                            preferences.putString("PREF_ALIM_VALUE", alarmValue);

                            // The manager section appears with the notices only if the manager
                            // flag is not "N".
                            if (managerValue.equals("N")) {
                                managerLayout.setVisibility(View.GONE);
                            } else {
                                managerLayout.setVisibility(View.VISIBLE);
                            }

                            alarmLayout.setVisibility(View.VISIBLE);
                            alarmInfoLayout.setVisibility(View.VISIBLE);
                            // The resource task runs only once NetworkChecker reports it is
                            // initialized; otherwise only the local state and SyncTask are
                            // updated.
                            if (NetworkChecker.getInstance().isInitialized()) {
                                View alertView = this.findViewById(2131296521);
                                ResourceLoadTask resourceLoadTask = new ResourceLoadTask(this, false, alertView);
                                try {
                                    // get() waits for the task to finish, so SyncTask below always
                                    // starts after it; an interrupt or task failure is only
                                    // printed and the toggle still completes.
                                    resourceLoadTask.execute(alarmValue, alimInfoValue).get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }

                            }

                            // Started without waiting, given the updated first flag.
                            new SyncTask(this, alarmValue).execute();

                            // Example: for a shop named S the toast reads the resource text, then
                            // "S (" followed by today's formatted date and ")" on a new line.
                            AppUtils.showToast(MainActivity.this, String.format(alarmMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));
                        } else {
                            showAlarmDialog(date, true);
                        }

                    } else {
                        // permission denied: open the app's settings page
                        alarmImage.setImageResource(2131231037);
                        AppUtils.showToast(MainActivity.this, AppUtils.getResString(MainActivity.appContext, 2131624211));

                        // The data URI from Uri.fromParts has the form "package:" plus this app's
                        // package name, so the settings screen opens on this app's own details.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }

                } else {

                    // Same message format as the permission branch above.
                    final String alarmMessage = AppUtils.getResString(appContext, 2131624169) + "\n%s " + "(%s)";
                    if (alarmValue.equals("N")) {
                        alarmImage.setImageResource(2131231038);
                        updateAlimVisibility(true);

                        alarmValue = "Y";
                        preferences.putString("PREF_ALIM_VALUE", alarmValue);

                        if (managerValue.equals("N")) {
                            managerLayout.setVisibility(View.GONE);
                        } else {
                            managerLayout.setVisibility(View.VISIBLE);
                        }

                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmInfoLayout.setVisibility(View.VISIBLE);

                        if (NetworkChecker.getInstance().isInitialized()) {
                            View alertView = this.findViewById(2131296521);
                            ResourceLoadTask resourceLoadTask = new ResourceLoadTask(this, false, alertView);
                            try {
                                resourceLoadTask.execute(alarmValue, alimInfoValue).get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                        }

                        new SyncTask(this, alarmValue).execute();
                        AppUtils.showToast(MainActivity.this, String.format(alarmMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));
                    } else {
                        showAlarmDialog(date, true);
                    }
                }

                break;

            // Mirrors the first notice toggle for the second flag: it uses rightIcon, stores under
            // PREF_ALIM_INFO_VALUE, and calls showAlarmDialog with false when already on.
            case 2131296377:

                // Android 13 and later need the notification permission first
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {

                        // Same two-placeholder format: shop name, then date.
                        final String alimInfoValueMessage = AppUtils.getResString(appContext, 2131624169) + "\n%s " + "(%s)";
                        if (alimInfoValue.equals("N")) {

                            rightIcon.setImageResource(2131231038);
                            updateAlimVisibility(true);

                            alimInfoValue = "Y";
                            // Saved before the tasks start, so a later read of
                            // PREF_ALIM_INFO_VALUE sees "Y".
                            preferences.putString("PREF_ALIM_INFO_VALUE", alimInfoValue);

                            if (managerValue.equals("N")) {
                                managerLayout.setVisibility(View.GONE);
                            } else {
                                managerLayout.setVisibility(View.VISIBLE);
                            }

                            alarmLayout.setVisibility(View.VISIBLE);
                            alarmInfoLayout.setVisibility(View.VISIBLE);
                            if (NetworkChecker.getInstance().isInitialized()) {
                                View alertView = this.findViewById(2131296521);
                                ResourceLoadTask resourceLoadTask = new ResourceLoadTask(this, false, alertView);
                                try {
                                    // Both flags are sent in the same order as in the first
                                    // toggle, first flag then second.
                                    resourceLoadTask.execute(alarmValue, alimInfoValue).get();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } catch (ExecutionException e) {
                                    e.printStackTrace();
                                }

                            }

                            new SyncTask(this, alarmValue).execute();

                            AppUtils.showToast(MainActivity.this, String.format(alimInfoValueMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));

                        } else {

                            // false tells showAlarmDialog that the second flag, not the first, was
                            // tapped while already on.
                            showAlarmDialog(date, false);

                        }

                    } else {
                        // permission denied: open the app's settings page
                        rightIcon.setImageResource(2131231037);
                        AppUtils.showToast(MainActivity.this, AppUtils.getResString(MainActivity.appContext, 2131624211));

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }

                } else {
                    // Pre-33 path for the second flag, identical in order to the branch above.
                    final String alimInfoValueMessage = AppUtils.getResString(appContext, 2131624169) + "\n%s " + "(%s)";

                    if (alimInfoValue.equals("N")) {
                        rightIcon.setImageResource(2131231038);
                        updateAlimVisibility(true);

                        alimInfoValue = "Y";
                        preferences.putString("PREF_ALIM_INFO_VALUE", alimInfoValue);

                        if (managerValue.equals("N")) {
                            managerLayout.setVisibility(View.GONE);
                        } else {
                            managerLayout.setVisibility(View.VISIBLE);
                        }

                        alarmLayout.setVisibility(View.VISIBLE);
                        alarmInfoLayout.setVisibility(View.VISIBLE);

                        if (NetworkChecker.getInstance().isInitialized()) {
                            View alertView = this.findViewById(2131296521);
                            ResourceLoadTask resourceLoadTask = new ResourceLoadTask(this, false, alertView);
                            try {
                                resourceLoadTask.execute(alarmValue, alimInfoValue).get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }

                        }

                        new SyncTask(this, alarmValue).execute();

                        AppUtils.showToast(MainActivity.this, String.format(alimInfoValueMessage, AppConfig.configMap.get(AppConfig.KEY_SHOP_NAME), date));

                    } else {
                        showAlarmDialog(date, false);
                    }
                }

                break;

            case 2131296378:
                // Whether d or J runs for the right edge depends on what C returns for that edge;
                // the same three-call pattern toggles the drawer in every drawer case.
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // The keyword screen opens whatever C returned.
                startActivity(new Intent(MainActivity.this, KeywordActivity.class));
                break;

            case 2131296380:
                // Flips the manager flag; turning it on also restores the saved start and end
                // texts into the two edit fields, each defaulting to an empty string.
                if (managerValue.equals("N")) {
                    if (((String) AppConfig.configMap.get(AppConfig.KEY_DESIGN_TYPE)).equals("DEFAULT")) {
                        centerIcon.setImageResource(2131231038);
                    } else {
                        centerIcon.setImageResource(2131231038);
                    }
                    managerValue = "Y";
                    preferences.putString("PREF_MANAGER_VALUE", managerValue);
                    // Stored values are only read here, when the section is shown; turning it off
                    // hides the layout but leaves both texts saved.
                    String startText = preferences.getString("PREF_MANAGER_START_VALUE", "");
                    String endText = preferences.getString("PREF_MANAGER_END_VALUE", "");
                    managerLayout.setVisibility(View.VISIBLE);
                    managerStartEdit.setText(startText);
                    editText.setText(endText);
                } else {
                    if (((String) AppConfig.configMap.get(AppConfig.KEY_DESIGN_TYPE)).equals("DEFAULT")) {
                        centerIcon.setImageResource(2131231037);
                    } else {
                        centerIcon.setImageResource(2131231037);
                    }
                    managerValue = "N";
                    preferences.putString("PREF_MANAGER_VALUE", managerValue);
                    managerLayout.setVisibility(View.GONE);
                }

                break;

            case 2131296385:
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // When the config says member use is "false", a guide dialog is shown instead of
                // the login page, and return leaves onClick without loading anything.
                if (((String) AppConfig.configMap.get(AppConfig.KEY_MEMBER_USE)).equals("false")) {
                    dialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the view with this id dismisses the dialog and clears
                            // dialogShowing; other taps inside it are ignored.
                            if (v.getId() == 2131296451) {
                                AppUtils.dismissDialog();
                                MainActivity.dialogShowing = false;
                            }
                        }
                    };
                    dialogMessage = getString(2131624083);
                    // Stored in static fields so the open guide dialog and its message can be
                    // reached outside this method.
                    popupDialog = AppUtils.createGuideDialog(appContext, dialogMessage, dialogClickListener, true);
                    dialogShowing = true;
                    popupDialog.show();
                    return;
                }
                // Reached only when member use is not "false".
                webView.loadUrl(AppConfig.appUrl + "m/login.html");
                break;

            case 2131296391:
                // Same gated flow as the other delivery case: page type first, then the login
                // check.
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.DELIVERY);
                if (isCheckURL) {
                    handleLoginRequired(null, NetworkChecker.PageType.DELIVERY);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131296393:
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // Loads a product list filtered by the xcode query value after the drawer toggle.
                webView.loadUrl(AppConfig.appUrl + "/m/product_list.html?xcode=050");
                break;

            case 2131296396:
                // Same gated flow as the other invite case.
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.INVITE);
                if (isCheckURL) {
                    handleLoginRequired(null, NetworkChecker.PageType.INVITE);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131296397:
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // Same member-use gate as the login case, but a permitted tap opens the
                // join-contract page.
                if (((String) AppConfig.configMap.get(AppConfig.KEY_MEMBER_USE)).equals("false")) {
                    dialogClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == 2131296451) {
                                AppUtils.dismissDialog();
                                MainActivity.dialogShowing = false;
                            }
                        }
                    };
                    dialogMessage = getString(2131624083);
                    popupDialog = AppUtils.createGuideDialog(appContext, dialogMessage, dialogClickListener, true);
                    dialogShowing = true;
                    popupDialog.show();
                    return;
                }
                webView.loadUrl(AppConfig.appUrl + "m/join_contract.html");
                break;

            // Opens the language dialog; its listener edits a pending code, read with
            // getPreviousUrl and written with setPreviousUrl, and only the confirm id saves that
            // code and restarts the app.
            case 2131296399: {

                final View.OnClickListener cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // remember the language in use before the first change in this dialog
                        if (getDialogTitle(MainActivity.this) == null) {
                            setDeepLink(MainActivity.this, getPreviousUrl(MainActivity.this));
                        }

                        switch (v.getId()) {
                            case 2131296460: {
                                // save the chosen language and restart the app with it
                                preferences.putString("PREF_SAVED_LOCALE", getPreviousUrl(MainActivity.this));
                                ((MainActivity) MainActivity.getAppContext()).finishAffinity();
                                // CLEAR_TASK together with NEW_TASK starts IntroActivity as the
                                // root of a fresh task, and System.exit(0) then ends the process
                                // after the intent has been sent.
                                Intent restart = new Intent(MainActivity.this, IntroActivity.class);
                                restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainActivity.this.startActivity(restart);
                                System.exit(0);
                                break;
                            }
                            case 2131296461:
                            case 2131296462:
                                // Tapping the language that is already pending returns at once, so
                                // selectLanguage is not called again; the en, jp and kr cases
                                // follow the same rule.
                                if (getPreviousUrl(MainActivity.this).equals("cn")) {
                                    return;
                                }
                                // The pending code changes here but nothing is saved until
                                // confirm; selectLanguage then marks it in the dialog.
                                setPreviousUrl(MainActivity.this, "cn");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getPreviousUrl(MainActivity.this));
                                break;
                            case 2131296463:
                                // cancel: go back to the language in use before the dialog
                                if (getDialogTitle(MainActivity.this) != null) {
                                    setPreviousUrl(MainActivity.this, getDialogTitle(MainActivity.this));
                                    setDeepLink(MainActivity.this, null);
                                }

                                // The dialog is dismissed and the stored reference is cleared
                                // through setPopupDialog.
                                getLoadingDialog(MainActivity.this).dismiss();
                                setPopupDialog(MainActivity.this, null);
                                break;
                            case 2131296464:
                            case 2131296470:
                                if (getPreviousUrl(MainActivity.this).equals("en")) {
                                    return;
                                }
                                setPreviousUrl(MainActivity.this, "en");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getPreviousUrl(MainActivity.this));
                                break;
                            case 2131296465:
                            case 2131296466:
                                if (getPreviousUrl(MainActivity.this).equals("jp")) {
                                    return;
                                }
                                setPreviousUrl(MainActivity.this, "jp");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getPreviousUrl(MainActivity.this));
                                break;
                            case 2131296467:
                            case 2131296468:
                                if (getPreviousUrl(MainActivity.this).equals("kr")) {
                                    return;
                                }
                                setPreviousUrl(MainActivity.this, "kr");
                                AppUtils.selectLanguage(MainActivity.getAppContext(), getPreviousUrl(MainActivity.this));
                                break;
                            default:
                                break;
                        }
                    }
                };

                // Created once; later taps only show the same instance again.
                if (dialog == null) {
                    dialog = AppUtils.createLanguageDialog(appContext, cancelListener);
                }
                dialog.show();

                // After showing, the dialog's selection is set to localeCode so it starts on the
                // current language.
                AppUtils.selectLanguage(appContext, this.localeCode);

                break;
            }

            case 2131296408:
                // Same push request as the toolbar case, but from the drawer: the badge is
                // refreshed first, the drawer is toggled, and then message 1 is sent.
                refreshBadge(false, false);
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.PUSH);
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                handler.sendEmptyMessage(1);
                break;

            case 2131296409:
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.QNA);
                if (isCheckURL) {
                    // Passes the one-to-one question write page as the target for
                    // handleLoginRequired.
                    handleLoginRequired(AppConfig.appUrl + "m/mypage.html?mypage_type=mym2mwrite", NetworkChecker.PageType.QNA);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131296411:
                NetworkChecker.getInstance().setBookmarkDialog(NetworkChecker.PageType.REVIEW);
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // The drawer is toggled before the login check, unlike the toolbar review case.
                if (isCheckURL) {
                    handleLoginRequired(null, NetworkChecker.PageType.REVIEW);
                } else {
                    AppUtils.evaluateJavascript(webView, "javascript:checkPowerappLoginState();", fileUploadCallback);
                }
                break;

            case 2131296413:
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // Loads the join page with no member-use gate, unlike the join-contract case.
                webView.loadUrl(AppConfig.appUrl + "m/join_us.html");
                break;

            case 2131296414: {
                // Skips only when marketReviewEnabled is false and marketReviewUrl is not empty;
                // in every other case it opens the store details page for this package.
                if (!AppConfig.marketReviewEnabled && !AppConfig.marketReviewUrl.isEmpty()) {
                    break;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The market URI carries this app's package name as the id value.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                break;
            }

            case 2131296591:
            case 2131296592:
                // These two ids only toggle the drawer and take no other action.
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                break;

            case 2131296628:
                if (drawerLayout.C(Gravity.RIGHT)) {
                    drawerLayout.d(Gravity.RIGHT);
                } else {
                    drawerLayout.J(Gravity.RIGHT);
                }
                // Posting with a 100 ms delay lets the drawer toggle start before
                // OpenSourceActivity is opened.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent opensource = new Intent(MainActivity.this, OpenSourceActivity.class);
                        MainActivity.this.startActivity(opensource);
                    }
                }, 100L);
                break;

            // The drawer account-shortcut cases load their page and then call d for the right edge
            // directly, without the C check.
            case 2131296824:
                webView.loadUrl(AppConfig.appUrl + "/m/coupon_list.html");
                drawerLayout.d(Gravity.RIGHT);
                break;

            case 2131296826:
                webView.loadUrl(AppConfig.appUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.d(Gravity.RIGHT);
                break;

            case 2131296830:
                webView.loadUrl(AppConfig.appUrl + "m/mypage.html");
                drawerLayout.d(Gravity.RIGHT);
                break;

            case 2131296832:
                webView.loadUrl(AppConfig.appUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.d(Gravity.RIGHT);
                break;

            case 2131296834:
                webView.loadUrl(AppConfig.appUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.d(Gravity.RIGHT);
                break;

            // Any id not listed is ignored.
            default:
                break;
        }
    }

}
