/*
 * Runs the main screen: a shared WebView surrounded by native header, side, barcode,
 * notification-switch and version views. refreshMainScreen first applies the saved locale. Once
 * isReady is true, it picks which panels show from AppState's login state and the flags in
 * AppConfig.values, draws a CODE_128 barcode of the saved user id, and fills the switch,
 * time-range and version rows from PrefStore. The many static helpers that take a MainActivity
 * give same-package code access to this activity's private fields and private methods. The static
 * webView is the single page target used here and by the recent-items popup.
 */
package com.quavalio.powerapp.pencafe;

import barcode.BarcodeEncodeException;
import barcode.BarcodeType;
import imageloader.ImageLoader;
import target.ImageTarget;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.AppWebView;
import app.util.FontProvider;
import app.util.ParamList;
import app.util.PopupHelper;
import util.PrefStore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

/**
 * NewApi lint warnings are suppressed for the whole class, so version guards such as the SDK_INT
 * test around POST_NOTIFICATIONS have to be kept by hand.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnTouchListener {

    /**
     * Static, so it is shared by all instances; refreshMainScreen resolves its button and version
     * strings through it with AppUtils.getString.
     */
    private static Context appContext;
    /**
     * Public and static: popup clicks and the mypage fallback call loadUrl on it, and setUserAgent
     * edits its settings, so it must be assigned before any of these run.
     */
    public static WebView webView;
    public static long lastPauseTime;
    public static long lastResumeTime;
    private LinearLayout codeLayout;
    private ImageView barcodeImage;
    private LinearLayout managerLayout;
    private ImageView alarmImage;
    private EditText managerStartEdit;
    private ImageView rightIcon;
    private EditText editText;
    /**
     * Holds the bitmap last encoded from the user id; it is replaced on each refresh that has
     * barcodes enabled.
     */
    private Bitmap barcodeBitmap;
    private LinearLayout alarmInfoLayout;
    private LinearLayout bottomItemTwo;
    private LinearLayout menuLayout;
    private TextView mainButtonText;
    private LinearLayout leftLayout;
    private AppWebView overlayWebView;
    private AppWebView cacheHolder;
    private ImageView menuIcon;
    private ProgressBar progressBar;
    private ParamList photoUploader;
    private LinearLayout alarmLayout;
    private LinearLayout bottomBarLayout;
    private ImageView iconView;
    private PopupHelper dialogHelper;
    private View.OnClickListener clickListener;
    private LinearLayout headerLayout;
    /**
     * "Y" or "N" as read from PREF_ALIM_VALUE; together with alimInfoValue it decides whether the
     * switch and manager rows are shown.
     */
    private String alarmValue;
    private AppState loginManager;
    private String alimInfoValue;
    /**
     * Rewritten on every refresh to "Y" or "N", and forced to "N" when both saved times are empty.
     */
    private String managerValue;
    private LinearLayout footerLayout2;
    private LinearLayout codeContainer;
    private TextView titleText;
    private TextView linkText;
    private String homeUrl;
    private LinearLayout alimContainer;
    private String orderUrl;
    private ArrayList itemList;
    private ArrayList historyItems;
    private String mypageUrl;
    private ValueCallback uploadCallback;
    private TextView barcodeText;
    private LinearLayout barcodeLayout;
    private String autoLoginValue;
    private String pageUrl;
    /**
     * Null until setPopupDialog stores a dialog.
     */
    private Dialog dialog = null;
    private long lastBackPressTime;
    private final Handler handler;
    private ArrayList paramList;
    private String currentUrl3;
    /**
     * While this is false, refreshMainScreen returns right after applying the locale, so none of
     * the view fields are touched.
     */
    private boolean isReady;
    private final int requestCode;
    /**
     * Holds one UploadStep value, written through setLaunchState.
     */
    private UploadStep launchState;
    private String alimValue;
    private String fileObjName;
    private String mode;
    private String authCode;
    private String alimInfoValue2;
    private String categoryUrl;
    private boolean hasNotice;
    private boolean pageLoaded;
    private boolean firstLoad;
    private boolean fromBackground;
    private View.OnClickListener menuClickListener;
    private String localeCode;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean hideFlag;
    private ValueCallback fileUploadCallback;
    boolean eventChecked;

    /**
     * Ordered steps of an upload flow, from NONE through COMPLETE.
     */
    public enum UploadStep {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    /**
     * 화면 설정 갱신(refresh)
     */
    private void refreshMainScreen() {

        // 다국어설정
        applyLocale();

        // The locale is applied even when not ready, so strings resolved later come out in the
        // saved language.
        if (!isReady) return;

        // 로그인 여부 확인
        PrefStore pref = new PrefStore(this);
        // Logged-out layout: the barcode parts and the left panel are hidden and the menu is
        // shown.
        if (!AppState.getInstance().isInitialized()) {
            codeContainer.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
            barcodeText.setVisibility(View.GONE);
            leftLayout.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
            menuLayout.setVisibility(View.VISIBLE);

            // Deferred by 20 ms through a new Handler on the calling thread's looper, so these
            // visibility changes run after the rest of this method has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    getHeaderLayout(MainActivity.this).setVisibility(View.GONE);

                    // flagC "Y" shows the side layout and the fullscreen container; any other
                    // value hides both and shows the notice layout if it exists.
                    if (AppConfig.values.get(AppConfig.flagC).equals("Y")) {
                        getSideLayout(MainActivity.this).setVisibility(View.VISIBLE);
                        getFullscreenContainer(MainActivity.this).setVisibility(View.VISIBLE);
                    } else {
                        getFullscreenContainer(MainActivity.this).setVisibility(View.GONE);
                        getSideLayout(MainActivity.this).setVisibility(View.GONE);

                        if (getNoticeLayout(MainActivity.this) != null)
                            getNoticeLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    }
                }
            }, 20);
        } else {

            // Read once and reused below for the barcode text and the encoded bitmap; it is an
            // empty string when no id was saved.
            String userId = pref.getString("PREF_USER_ID", "");

            // Logged-in layout, also deferred by 20 ms; the runnable captures pref, which is never
            // reassigned.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    getAlimContainer(MainActivity.this).setVisibility(View.GONE);
                    getSideLayout(MainActivity.this).setVisibility(View.GONE);

                    //set main header layout visibility
                    if (AppConfig.values.get(AppConfig.flagC).equals("Y")) {
                        getFullscreenContainer(MainActivity.this).setVisibility(View.VISIBLE);
                        getHeaderLayout(MainActivity.this).setVisibility(View.VISIBLE);
                        // The header shows the saved name, with the id in parentheses below it: id
                        // "abc" is shown as "(abc)".
                        getTitleView(MainActivity.this).setText("" + pref.getString("PREF_USER_NAME", ""));
                        getSearchView(MainActivity.this).setText("(" + pref.getString("PREF_USER_ID", "") + ")");
                    } else {
                        getFullscreenContainer(MainActivity.this).setVisibility(View.GONE);
                        getHeaderLayout(MainActivity.this).setVisibility(View.GONE);

                        if (getNoticeLayout(MainActivity.this) != null)
                            getNoticeLayout(MainActivity.this).setVisibility(View.VISIBLE);
                    }

                    getLeftLayout(MainActivity.this).setVisibility(View.VISIBLE);
                }
            }, 20);


            // The scan writes "NO" into the shared AppConfig.values map, so once an id with such a
            // letter is seen, the barcode stays off on later refreshes as well.
            if (AppConfig.values.get(AppConfig.codeEnabled).equals("YES")) {

                // Hide the barcode when the user ID contains letters such as Hangul (Character.OTHER_LETTER)
                for (int i = 0; i < userId.length(); i++) {
                    int chatType = Character.getType(userId.charAt(i));
                    // Example: for "ab가" the third character has type 5, so the panels are hidden
                    // and the loop stops; "ab12" has no such character and keeps the barcode.
                    if (chatType == 5) {
                        codeContainer.setVisibility(View.GONE);
                        barcodeText.setVisibility(View.GONE);
                        codeLayout.setVisibility(View.GONE);
                        AppConfig.values.put(AppConfig.codeEnabled, "NO");
                        break;
                    }
                }
            }

            // Reads the flag again, so a "NO" just written by the scan takes effect in this same
            // pass.
            if (!AppConfig.values.get(AppConfig.codeEnabled).equals("YES")) {
                codeContainer.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);

            } else {
                codeContainer.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                barcodeText.setVisibility(View.VISIBLE);
                barcodeText.setText(userId);
                barcodeImage.setVisibility(View.VISIBLE          );

                //loading barcode image
                try {
                    // Encoded at 400x100 and stretched by FIT_XY to fill the view whatever its
                    // aspect ratio; if encoding fails, the trace is printed and the view keeps its
                    // earlier image.
                    barcodeBitmap = AppUtils.createBarcode(userId, BarcodeType.CODE_128, 400, 100);
                    barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    barcodeImage.setImageBitmap(barcodeBitmap);

                } catch (BarcodeEncodeException barcodeException) {
                    barcodeException.printStackTrace();
                }
            }
            // Hide the barcode when configured
            if(AppConfig.hideCode == true)
                codeLayout.setVisibility(View.GONE);
        }

        // Both default to "N", so with nothing saved the switch rows start hidden.
        alarmValue = pref.getString("PREF_ALIM_VALUE", "N");
        alimInfoValue = pref.getString("PREF_ALIM_INFO_VALUE", "N");
        // If either switch is on, all three rows are shown and each switch that is "Y" gets the on
        // image.
        if(alarmValue.equals("Y") || alimInfoValue.equals("Y")) {
            if(alarmValue.equals("Y")) {
                alarmImage.setImageResource(R.drawable.btn_on);
            }
            if(alimInfoValue.equals("Y")) {
                rightIcon.setImageResource(R.drawable.btn_on);
            }

            managerLayout.setVisibility(View.VISIBLE);
            alarmInfoLayout.setVisibility(View.VISIBLE);
            alarmLayout.setVisibility(View.VISIBLE);
        } else {
            if(alarmValue.equals("Y")) {
                alarmImage.setImageResource(R.drawable.btn_off);
            }
            if(alimInfoValue.equals("Y")) {
                rightIcon.setImageResource(R.drawable.btn_off);
            }
            managerLayout.setVisibility(View.GONE);
            alarmInfoLayout.setVisibility(View.GONE);
            alarmLayout.setVisibility(View.GONE);
        }

        managerValue = pref.getString("PREF_MANAGER_VALUE", "N");
        String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
        String managerEnd = pref.getString("PREF_MANAGER_END_VALUE","");
        // Any stored value other than "Y" counts as off. Even when on, the manager row shows only
        // if at least one switch is on.
        if(managerValue.equals("Y")) {
            managerValue = "Y";
            if (alarmValue.equals("N") && alimInfoValue.equals("N")) {
                managerLayout.setVisibility(View.GONE);
            } else {
                managerLayout.setVisibility(View.VISIBLE);
            }
            managerStartEdit.setText(managerStart);
            editText.setText(managerEnd);
        } else {
            managerValue = "N";
            managerLayout.setVisibility(View.GONE);
            managerStartEdit.setText("");
            editText.setText("");
        }

        // When both saved times are empty, manager mode is switched off and "N" is saved,
        // overriding the branch above.
        if((managerStart == null || managerStart.length() == 0)
                && (managerEnd == null || managerEnd.length() == 0)) {
            managerValue = "N";
            managerLayout.setVisibility(View.GONE);
            pref.putString("PREF_MANAGER_VALUE", "N");
        }

            // localeDefaultFlag "false" always gives first_after_setting; otherwise noticeEnabled
            // "YES" picks intro_notice and any other value first_after_setting.
            if (AppConfig.values.get(AppConfig.localeDefaultFlag).equals("false")) {
                mainButtonText.setText(AppUtils.getString(appContext, R.string.first_after_setting));
            } else {
                if (AppConfig.values.get(AppConfig.noticeEnabled).equals("YES")) {
                    mainButtonText.setText(AppUtils.getString(appContext, R.string.intro_notice));
                } else {
                    mainButtonText.setText(AppUtils.getString(appContext, R.string.first_after_setting));
                }
            }

        /** 버전정보 추가 **/
        footerLayout2 = (LinearLayout) findViewById(R.id.footer_layout2);
        // The footer is looked up again on every refresh, and this activity is registered as its
        // click listener each time, replacing any earlier listener.
        AppUtils.log(AppUtils.LogLevel.ERROR, "mVersionInfo_btn :" + footerLayout2);

        footerLayout2.setOnClickListener(this);
        titleText = (TextView)findViewById(R.id.versionTitle);
        linkText = (TextView)findViewById(R.id.versionLink);

        // On Android 13 and above without notification permission, both switches are saved as "N".
        // alarmValue and alimInfoValue were read earlier, so the rows reflect this only on the
        // next refresh.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                pref.putString("PREF_ALIM_VALUE", "N");
                pref.putString("PREF_ALIM_INFO_VALUE", "N");
            }
        }

        String storeText = AppUtils.getString(appContext, R.string.version_text);
        // The title is the version_text string, a space, then flagG.
        titleText.setText(storeText + " "+ AppConfig.flagG);
        AppUtils.log(AppUtils.LogLevel.ERROR, "==>STOREVERSION :" + AppConfig.flagG);

        // Three cases: empty flagG shows lastest; a non-empty flagG with updateNeeded shows
        // intro_updateGo in bold red (249,118,118); otherwise new_updated.
        if(AppConfig.flagG.isEmpty()) {
            linkText.setText(AppUtils.getString(appContext, R.string.lastest));
        } else if(AppConfig.updateNeeded && !AppConfig.flagG.isEmpty()) {
            linkText.setText(AppUtils.getString(appContext, R.string.intro_updateGo));
            linkText.setTextColor(Color.rgb(249, 118, 118));
            linkText.setPaintFlags(linkText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
        } else {
            linkText.setText(AppUtils.getString(appContext, R.string.new_updated));
        }
        /** 버전정보 추가 **/
    }

    static AppWebView getSideMenu(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.overlayWebView;
    }

    /**
     * Stores the flag in hideFlag; the barcode hiding in refreshMainScreen reads
     * AppConfig.hideCode instead.
     */
    static void setBarcodeVisible(com.quavalio.powerapp.pencafe.MainActivity mainActivity, boolean hideFlag) {
        mainActivity.hideFlag=hideFlag;
    }

    /**
     * Delegates to openImagePicker.
     */
    static void reloadContent(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        mainActivity.openImagePicker();
    }

    /**
     * Pads both parts to two digits: (9,5) gives "09:05" and (14,30) gives "14:30". Type "1"
     * writes the start field; any other type writes the end field.
     */
    private void setTimeText(String type, int hourOfDay, int minute) {
        String hour = "", min = "";
        if(String.valueOf(hourOfDay).length() == 1){
            hour = "0"+String.valueOf(hourOfDay);
        }else{
            hour = String.valueOf(hourOfDay);
        }

        if(String.valueOf(minute).length() == 1){
            min = "0"+String.valueOf(minute);
        }else{
            min = String.valueOf(minute);
        }
        if(type.equals("1"))
            managerStartEdit.setText(hour+ ":" + min);
        else
            editText.setText(hour+ ":" + min);
    }

    static AppWebView getRightMenu(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.cacheHolder;
    }

    /**
     * Package-level setter for launchState.
     */
    static void setLaunchState(com.quavalio.powerapp.pencafe.MainActivity mainActivity, UploadStep uploadStep) {
        mainActivity.launchState = uploadStep;
    }

    /**
     * Passes the map and the useRaw flag unchanged to buildMenu.
     */
    static void applyHeaders(com.quavalio.powerapp.pencafe.MainActivity mainActivity, Map map, boolean useRaw) {

        mainActivity.buildMenu(map, useRaw);
    }

    /**
     * Uses the saved locale code, or "kr" if none is saved. secondarySetting "true" or
     * localeOverrideKey "N" also forces "kr", but those checks run only when AppConfig.values
     * exists and holds secondarySetting.
     */
    private void applyLocale() {

        PrefStore pref = new PrefStore(this);
        localeCode = pref.getString("PREF_SAVED_LOCALE", null);
        if (localeCode == null) {
            localeCode = "kr";
        }
        if (AppConfig.values != null && AppConfig.values.get(AppConfig.secondarySetting) != null) {
            if (AppConfig.values.get(AppConfig.secondarySetting).equals("true")) {
                localeCode = "kr";
            }
            String localeFlag = (String) AppConfig.values.get(AppConfig.localeOverrideKey);
            if (localeFlag != null && localeFlag.equals("N")) {
                localeCode = "kr";
            }
        }

        // The new Configuration carries only the locale and is applied to this activity's
        // Resources with null display metrics.
        Locale locale = new Locale(localeCode);
        Configuration config = new Configuration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, null);
    }

    /**
     * Returns bottomItemTwo, which refreshMainScreen null-checks before showing it.
     */
    static LinearLayout getNoticeLayout(MainActivity activity) {
        return activity.bottomItemTwo;
    }

    /**
     * Stores the string in authCode.
     */
    static void setCartUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.authCode = s;
    }

    /**
     * Returns the result of shouldShowAlarmPopup.
     */
    static boolean isLoginReady(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.shouldShowAlarmPopup();
    }

    /**
     * Shows drawableRes when the file is missing or when BitmapFactory returns null because it
     * cannot decode it.
     */
    private void loadImageOrDefault(ImageView imageView, String filePath, int drawableRes) {
        File file = new File(filePath);

        if (!file.exists()) {
            imageView.setImageResource(drawableRes);
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            imageView.setImageResource(drawableRes);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    static PopupHelper getSettingsStore(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.dialogHelper;
    }

    /**
     * Stores the string in fileObjName.
     */
    static void setSearchUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.fileObjName = s;
    }

    /**
     * Returns the result of isDeviceRooted.
     */
    static boolean isPendingReady(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.isDeviceRooted();
    }

    /**
     * Shows up to six items in a grid popup, or opens the mypage list when there are none.
     */
    private void showRecentItemsDialog() {
        // Posted to a new Handler, so the popup is built on a later turn of the calling thread's
        // message loop.
        new Handler().post(new Runnable() {
            @SuppressLint("CutPasteId")
            @Override
            public void run() {
                // A null or empty pending list skips the popup and opens the mypage list in
                // webView instead.
                if (MainActivity.this.getPendingItems(com.quavalio.powerapp.pencafe.MainActivity.this) != null && !MainActivity.this.getPendingItems(com.quavalio.powerapp.pencafe.MainActivity.this).isEmpty()) {
                    Typeface tf=FontProvider.getTypeface(MainActivity.this.getAppContext(), FontProvider.FontStyle.TITLE_FONT);

                    final Dialog popup = new Dialog(MainActivity.this.getAppContext());
                    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // No title and a transparent window background, so only the inflated layout is
                    // drawn.
                    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final LayoutInflater inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    @SuppressLint("InflateParams") final View layoutView = inflater.inflate(R.layout.recently_dialog, null);
                    final LinearLayout gridLayout = (LinearLayout) layoutView.findViewById(R.id.grid_layout);
                    TextView r = (TextView) layoutView.findViewById(R.id.title);
                    r.setTypeface(tf);

                    TextView cancel = (TextView) layoutView.findViewById(R.id.close_text);

                    // Tapping either the title or the close text dismisses the popup.
                    r.setOnClickListener(new android.view.View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 popup.dismiss();
                                             }
                                         }
                    );
                    cancel.setOnClickListener(new android.view.View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {

                                                      popup.dismiss();
                                                  }
                                              }
                    );
                    popup.setContentView(layoutView);
                    WindowManager wm = (WindowManager) MainActivity.this.getApplicationContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                    WindowManager.LayoutParams layoutParams = popup.getWindow().getAttributes();
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    // Width is 95% of getDisplayMode's value, truncated: 1080 gives 1026.
                    int width = (int) (MainActivity.this.getDisplayMode(com.quavalio.powerapp.pencafe.MainActivity.this) * 0.95);  //Display 사이즈의 95%
                    layoutParams.width = width;
                    popup.getWindow().setAttributes(layoutParams);
                    // Three or fewer items use one row and four or more use two, so at most six
                    // cells are shown whatever the list length.
                    int page_size = 1;
                    if (MainActivity.this.getPendingItems(com.quavalio.powerapp.pencafe.MainActivity.this).size() > 3) {
                        // 아이템이 4개 이상일 때는 레이아웃을 2줄로 만듦
                        page_size = 2;
                    }
                    // The shared page counter is reset before the rows are queued. Every cell
                    // advances it, so row one reads entries 0 to 2 and row two reads entries 3 to
                    // 5.
                    MainActivity.this.setCurrentPage(com.quavalio.powerapp.pencafe.MainActivity.this, 0);

                    for(int i = 0; i < page_size; i++) {
                        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        LinearLayout linearroot = new LinearLayout(MainActivity.this.getAppContext());
                        linearroot.setOrientation(LinearLayout.HORIZONTAL);
                        if (i != 0) {
                            layoutParams2.topMargin = 10;
                        }
                        linearroot.setLayoutParams(layoutParams2);

                        // Cells are built in gridLayout.post so the grid has been measured and
                        // getWidth is no longer zero; the row runnables run in the order they were
                        // posted.
                        gridLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                int gridWidth = gridLayout.getWidth();
                                // Square cells a third of the grid wide: a 900 px grid gives 300
                                // px squares, and any remainder pixels are left empty.
                                int itemWidth = gridWidth / 3;

                                for(int i = 0; i < 3; i++) {
                                    ImageView imageView = new ImageView(MainActivity.this.getAppContext());
                                    imageView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                                    try {
                                        // A null image entry leaves a transparent cell with no
                                        // click handler; the counter still advances, so later
                                        // cells stay matched to their entries.
                                        if (MainActivity.this.getNotifications(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this)) == null) {
                                            imageView.setBackgroundColor(Color.TRANSPARENT);
                                        } else {
                                            String itemUrl = (String) MainActivity.this.getPendingItems(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this));
                                            // Image and link are relative paths prefixed with
                                            // baseUrl, taken from the notifications list and the
                                            // pending list at the same index.
                                            String imageUrl = AppConfig.baseUrl + (String) MainActivity.this.getNotifications(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this));
                                            ImageTarget imageTarget = new ImageTarget(imageView);
                                            ImageLoader.with(MainActivity.this.getAppContext()).load(imageUrl).into(imageTarget);
                                            // The full link is kept in the tag because the counter
                                            // has moved on by the time the cell is tapped.
                                            imageView.setTag(AppConfig.baseUrl + (String) MainActivity.this.getPendingItems(MainActivity.this).get(MainActivity.this.getCurrentPage(MainActivity.this)));
                                            imageView.setOnClickListener(new android.view.View.OnClickListener() {

                                                @Override
                                                public void onClick(View arg0) {
                                                    popup.dismiss();

                                                    MainActivity.webView.loadUrl(arg0.getTag().toString());
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // Any exception while reading an entry, such as an index
                                        // past the end when there are fewer than six items, leaves
                                        // that cell transparent.
                                        imageView.setBackgroundColor(Color.TRANSPARENT);
                                        e.printStackTrace();
                                    }

                                    linearroot.addView(imageView);
                                    // Runs even after an exception, so every cell in the grid
                                    // consumes exactly one index.
                                    MainActivity.this.setCurrentPage(com.quavalio.powerapp.pencafe.MainActivity.this, MainActivity.this.getCurrentPage(MainActivity.this) + 1);
                                }
                                gridLayout.addView(linearroot);
                            }
                        });
                    }
                    popup.show();
                } else {
                    // Relative path appended to baseUrl.
                    String mypageUrl = AppConfig.baseUrl + "m/mypage.html?mypage_type=myseegoods";
                    MainActivity.webView.loadUrl(mypageUrl);
                }
            }
        });
    }

    /**
     * Returns autoLoginValue.
     */
    static String getBaseUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.autoLoginValue;
    }
    /**
     * Stores the string in alimValue.
     */
    static void setLoginUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.alimValue = s;
    }

    /**
     * Hands the given WebView to showNetworkError.
     */
    static void configureWebView(com.quavalio.powerapp.pencafe.MainActivity mainActivity, WebView webView) {

        mainActivity.showNetworkError(webView);
    }
    /**
     * FrameLayout 최상단에 progresssBar 추가
     */

    private void addProgressBar(FrameLayout layout) {
        // Height in raw pixels, since LayoutParams sizes are pixels rather than dp.
        int progressBarHeight = 5;
        AppUtils.log(AppUtils.LogLevel.ERROR, "progressBarHeight : " + progressBarHeight);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // creazione del layout
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressBarHeight);
        layoutParams.gravity = Gravity.TOP;
        // setto un drawable al progressbar

        Resources res = getResources();
        // Max is 100, so progress values act as percentages; being added last, the bar draws over
        // the children added to the FrameLayout before it.
        Drawable progressDrawable = res.getDrawable(R.drawable.progress);
        progressBar.setProgressDrawable(progressDrawable);
        progressBar.setLayoutParams(layoutParams);
        // fissare il livello massimo
        progressBar.setMax(100);
        // aggiunta della progress bar nel layout
        layout.addView(progressBar);
    }

    /**
     * Returns the end-time field, which setTimeText writes for any type other than "1".
     */
    static EditText getEndTimeInput(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.editText;
    }

    /**
     * Stores the string in mode.
     */
    static void setMypageUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.mode = s;
    }

    /**
     * Passes the flag to showPushNotification.
     */
    static void applyFlag(com.quavalio.powerapp.pencafe.MainActivity mainActivity, boolean b) {
        mainActivity.showPushNotification(b);
    }


    /**
     * Returns currentUrl3.
     */
    static String getPageTitle(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.currentUrl3;
    }


    /**
     * Stores the string in categoryUrl.
     */
    static void setCategoryUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.categoryUrl = s;
    }

    static void callShowGeolocationDialog(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {

        mainActivity.showGeolocationDialog();
    }

    /**
     * Saves the moment seven days from now as "yyyy-MM-dd HH:mm:ss" under
     * ALIM_ON_ALERTPOPUP_VALIDDAY; Calendar.add rolls over months and years, so the 28th of a
     * month lands in the following month.
     */
    private void scheduleAlarmPopup() {

        Calendar newCal = Calendar.getInstance();
        newCal.add(Calendar.DAY_OF_MONTH, 7);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String validDay = dateFormat.format(newCal.getTime());
        PrefStore prefs = new PrefStore(this);
        prefs.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", validDay);
    }


    /**
     * Returns photoUploader.
     */
    static ParamList getPopupView(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.photoUploader;
    }

    /**
     * Stores the string in alimInfoValue2.
     */
    static void setOrderUrl(com.quavalio.powerapp.pencafe.MainActivity mainActivity, String s) {
        mainActivity.alimInfoValue2 = s;
    }

    static void callShowConfirmDialog(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {

        mainActivity.showConfirmDialog();
    }

    private void setUserAgent() {

        String existingUserAgent = webView.getSettings().getUserAgentString();
        // The agent gains the pixel id, the app key and a fixed suffix, joined by semicolons.
        String pixelId = "FBPixel_" + AppConfig.pixelId;


        AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + webView.getSettings().getUserAgentString());

        // The suffix check means a second call finds the suffix already present and only logs, so
        // the agent string does not grow with each call.
        if (existingUserAgent.endsWith(";powerapp_build_20160615; makeshopapp")) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());
        } else {
            webView.getSettings().setUserAgentString(existingUserAgent + ";" + pixelId + ";" + getAppKey() + ";powerapp_build_20160615; makeshopapp");
            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
        }
    }

    static ImageView getMenuIcon(com.quavalio.powerapp.pencafe.MainActivity mainActivity) {
        return mainActivity.menuIcon;
    }

    /**
     * Replaces the stored dialog; the earlier one is not dismissed here.
     */
    static void setPopupDialog(com.quavalio.powerapp.pencafe.MainActivity mainActivity, Dialog dialog) {
        mainActivity.dialog=dialog;
    }

    /**
     * Delegates to appendUserAgent with the given AppWebView.
     */
    static void callAppendUserAgent(com.quavalio.powerapp.pencafe.MainActivity mainActivity, AppWebView webView) {

        mainActivity.appendUserAgent(webView);
    }


}
