/*
 * Hosts the main WebView screen and a folder-style quick menu that can be laid over it.
 * folderIconMenu(true) locks the WebView against touches, builds a grid of icon cells from the
 * JSON item list in AppConfig.values, and routes each tap by the item's code to a bookmark dialog,
 * the dialer, a share chooser, another activity or a WebView load. folderIconMenu(false) restores
 * a pass-through touch listener that drives the notice-image slide animations from scroll changes.
 * The WebView and the alert-dialog state are static, so listeners and other classes reach them
 * without an instance. Package-level static getters and setters expose private fields to code
 * outside the instance. Login gating is done by redirecting the WebView to the shop's login page
 * with a return_url.
 */
package com.quavalio.powerapp.pencafe;

import app.bookmark.BookMarkDialog;
import util.AppConfig;
import util.AppController;
import app.util.AppState;
import util.AppUtils;
import app.util.AppWebView;
import app.util.LoadingDialog;
import app.util.LoaderState;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses lint's API-level warnings for every member of the class, so calls that need a newer
 * platform level are not flagged here.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * The listener, dialog, message and showing flag are kept together as static fields so the
     * alert built in openCallUrl can be reached and closed from outside this instance.
     */
    public static View.OnClickListener dialogClickListener;
    private static Context appContext;
    /**
     * Static so anonymous listeners and other classes can reach the current page without holding
     * the activity; every menu action reads or loads URLs through it.
     */
    public static WebView webView;
    public static boolean dialogShowing;
    public static Dialog dialog2;
    public static String dialogMessage;
    private String pushKey;
    private DrawerLayout drawerLayout;
    private ImageView alarmIcon;
    private LinearLayout alimLayout;
    private ImageView alarmImage;
    private EditText managerStartEdit;
    private FrameLayout eventFrame;
    private ImageView rightIcon;
    private ImageView centerIcon;
    private TextView noticeText;
    private LinearLayout leftLayout;
    private AppWebView popupWebview;
    private AppWebView overlayWebView;
    private ImageView noticeImage;
    private int eventLength;
    private LinearLayout menuLayout;
    private ValueCallback filePathCallback;
    private FrameLayout mainLayout;
    private Uri cameraImageUri;
    private LinearLayout navLayout;
    private TextView alimTextView;
    private boolean hasError;
    private boolean hasInternetBlank;
    private LoaderState dailyPopup;
    private LinearLayout bottomLayout;
    private String lastUrl;
    private LinearLayout categoryLayout;
    private TextView badgeView;
    private TextView rightText;
    private TextView leftText;
    private AppController appController;
    private LinearLayout noticeLayout;
    private View.OnClickListener clickListener;
    private TextView cancelText;
    private LinearLayout alimNavLayout;
    private AppState loginManager;
    private String pendingUrl;
    private LinearLayout leftLayout2;
    private TextView titleText;
    private TextView headerTitle;
    private String deepLink;
    private boolean isReady;
    private String pushUrl;
    private String versionUpdateUrl;
    private String urlPushTitle;
    private String currentUrl;
    private int retryCount;
    /**
     * True while the folder menu is open, set together with the touch-swallowing WebView listener
     * and cleared when the menu closes.
     */
    private boolean clickLocked;
    /**
     * In portrait this is overwritten with the width of one cell (width / 5); a later landscape
     * opening divides the landscape width by it to get the column count.
     */
    private int badgeCount;
    /**
     * Read only in landscape when badgeCount is still 0, that is, when the menu has not yet been
     * opened in portrait.
     */
    private int displayMode;
    private boolean isTouchLocked;
    private boolean isSlideOpen;
    private boolean isSlideClose;
    private boolean isPopupVisible;
    private Animation slideAnimation;
    private boolean alarmTrigger;
    private boolean hasNotice;
    private Dialog alertDialog;
    private String confirmMessage;
    private JsResult jsResult;
    private View.OnClickListener confirmClickListener;
    private String adminNoticeSubject;
    private String adminNoticeContent;
    String geoOrigin;
    GeolocationPermissions.Callback geoCallback;
    androidx.activity.result.b_2 permissionLauncher;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private boolean hideFlag;

    // Opens the floating folder menu built from the configured item list, or closes it again.
    private void folderIconMenu(boolean show) {
        // Opening first swaps the folder icon to its "close" image and then locks the page before
        // any menu view exists, so taps cannot reach the page while the grid is being built.
        if (show) {
            PrefStore localPrefStore = new PrefStore(this);
            // The icon file name comes from PrefStore under FOLDER_CLOSE_ICON and is looked up as
            // a .png in the app's files directory; the resource id is passed along as the default.
            String iconPath = this.getFilesDir() + "/" + localPrefStore.getString(AppConfig.FOLDER_CLOSE_ICON, "FOLDER_TYPE_URL_CLOSE_PATH") + ".png";
            loadImageOrDefault(alarmIcon, iconPath, 2131230994);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Returning true consumes every touch, so the page underneath neither scrolls
                    // nor receives taps while the menu is open.
                    return true;
                }
            });

            webView.setOnClickListener(null);
            webView.setOnLongClickListener(null);
            clickLocked = true;
            this.getWindowManager().getDefaultDisplay().getSize(new Point());
            // The pixel width from the display metrics sizes every cell and the padding; the Point
            // filled on the line above is not read.
            DisplayMetrics outMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;

            // With no menu JSON the method returns before any menu view is built, and the touch
            // lock set above stays in place.
            String json = (String) AppConfig.values.get(AppConfig.FOLDER_MENU_LIST);
            if (json == null || json.isEmpty()) {
                return;
            }

            try {
                JSONArray array = new JSONArray(json);
                int length = array.length();
                int orientation = getResources().getConfiguration().orientation;
                int h;

                // Portrait always uses 5 columns and records the cell width in badgeCount; for a
                // 1080-pixel width that is 1080 / 5 = 216. In landscape, a 2160-pixel width with
                // badgeCount 216 gives 2160 / 216 = 10 columns.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    badgeCount = width / 5;
                    h = 5;
                } else {
                    if (badgeCount == 0)
                        h = width / (displayMode / 5);
                    else
                        h = width / badgeCount;
                }

                // One row if everything fits; otherwise an exact multiple gives length / h rows
                // and anything else rounds up. Example: 7 items, 5 columns: 7 > 5, 7 % 5 = 2, so 7
                // / 5 + 1 = 2 rows.
                int rowCount = (length <= h) ? 1 : 5 < length && length % h == 0 ? length / h : length / h + 1;
                // Landscape always gets at least two rows, so a one-row landscape grid keeps the
                // same height as a two-row one.
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (rowCount == 1)
                        rowCount = rowCount + 1;
                }

                // Cell width b and a scale f measured against 200 pixels; cell height is f * 300 -
                // 57. Example: width 1080, h 5 gives b = 216, f = 1.08, and a height of
                // (int)(324.0) - 57 = 267.
                int b = width / h;
                float f = (float) b / 200;
                int menuMarginsButton = (int) (f * 300.0F) - 57;
                // Color is stored without a leading '#' and opacity as a float string; a missing
                // or malformed value throws below and lands in the outer catch, so the menu is
                // never made visible.
                String color = (String) AppConfig.values.get(AppConfig.FOLDER_MENU_COLOR);
                String backgroundImageOpacity = (String) AppConfig.values.get(AppConfig.FOLDER_MENU_OPACITY);
                LinearLayout layout = new LinearLayout(appContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                float topLeftRadius = 45f;
                float topRightRadius = 45f;
                float bottomRightRadius = 45f;
                float bottomLeftRadius = 45f;
                float radius2 = 75f;
                // Outer radii come in x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two top corners are rounded by 45 pixels and the bottom
                // corners stay square.
                float[] radii = {
                        topLeftRadius,
                        topRightRadius,
                        bottomRightRadius,
                        bottomLeftRadius,
                        0,
                        0,
                        0,
                        0
                };

                float[] radii2 = {
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2,
                        radius2
                };


                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(params);
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(radii, null, null));

                // Only this layer gets the configured fill color, anti-aliasing and fill style;
                // the first layer keeps its default paint and sits beneath it in the
                // LayerDrawable.
                ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, radii2));
                Paint paint = drawable.getPaint();
                paint.setColor(Color.parseColor("#" + color));
                paint.setStyle(Paint.Style.FILL);
                paint.setAntiAlias(true);

                Drawable[] layers = new Drawable[] {
                        shapeDrawable,
                        drawable
                };

                LayerDrawable layerDrawable = new LayerDrawable(layers);
                // Clearing the frame first keeps repeated openings from stacking backgrounds and
                // grids on top of each other.
                eventFrame.removeAllViews();
                LinearLayout eventFrameLayout = new LinearLayout(appContext);
                eventFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                eventFrameLayout.setBackground(layerDrawable);
                // The alpha applies only to the background layer; the icon grid is added to
                // eventFrame as a separate child and keeps full opacity.
                eventFrameLayout.setAlpha(Float.parseFloat(backgroundImageOpacity));
                eventFrame.addView(eventFrameLayout);

                // i is the running item index across all rows and columns, so cell (row j, column
                // k) shows item j * h + k.
                int i = 0;

                for (int j = 0; j < rowCount; ++j) {
                    LinearLayout linearLayout = new LinearLayout(this);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.setBackgroundColor(Color.parseColor("#00000000"));

                    for (int k = 0; k < h; ++k) {
                        LinearLayout layout4 = new LinearLayout(this);
                        layout4.setLayoutParams(new LinearLayout.LayoutParams(b, menuMarginsButton));
                        layout4.setOrientation(LinearLayout.VERTICAL);
                        layout4.setGravity(Gravity.CENTER);
                        layout4.setBackgroundColor(Color.parseColor("#00000000"));
                        // Padding is 1/25 of the width, halved in landscape or on density 2.0
                        // screens. Example: 1080 / 25 = 43, or 21 at density 2.0.
                        int paddings = width / 25;
                        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                            paddings /= 2;
                        } else if (getResources().getDisplayMetrics().density == 2.0) {
                            paddings /= 2;
                        }

                        layout4.setPadding(paddings, paddings, paddings, paddings);
                        ImageView imageView = new ImageView(this);
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Cells past the last item still get an ImageView with a transparent
                        // background, so the final row keeps the same column widths as full rows.
                        if (length <= i) {
                            imageView.setBackgroundColor(Color.parseColor("#00000000"));
                        } else {
                            // getString throws when MENU_CODE or MENU_URL is missing; that
                            // exception leaves the loop through the outer catch, so the remaining
                            // cells and the visibility change never happen.
                            JSONObject object = findMenuItem(i);
                            String code = object.getString(AppConfig.MENU_CODE);
                            String menuIconPath = getMenuIconPath(code);
                            final String telto = object.getString(AppConfig.MENU_URL);
                            try {
                                loadImageOrDefault(imageView, menuIconPath, R.drawable.sample2);
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }

                            // The item code travels on the view's tag, and the click handler below
                            // branches on that tag.
                            imageView.setTag(code);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View clickedView) {
                                    applyState(MainActivity.this, false);
                                    String tag = (String) clickedView.getTag();
                                    if (tag.equals("bookmark")) {
                                        // Bookmarking chains two scripts: og:title first, then
                                        // og:image inside the first callback, so the title is
                                        // stored before the dialog reads it back.
                                        webView.evaluateJavascript(
                                                "(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:title') { return metas[i].getAttribute('content'); }} })();",
                                                new ValueCallback<String>() {

                                                    @Override
                                                    public void onReceiveValue(String value) {
                                                        // evaluateJavascript hands back a JSON-encoded
                                                        // result, so a string arrives wrapped in quotes and
                                                        // a missing meta gives the text "null"; the
                                                        // substring strips the first and last characters,
                                                        // e.g. "\"Cafe\"" becomes Cafe. Without a title, the
                                                        // WebView's own page title is used.
                                                        if (value != null && !value.isEmpty() && !value.equals("null")) {
                                                            setLastPushKey(MainActivity.this, value);
                                                            setLastPushKey(MainActivity.this, getLastPushKey(MainActivity.this).substring(1, getLastPushKey(MainActivity.this).length() - 1));
                                                        } else {
                                                            setLastPushKey(MainActivity.this, webView.getTitle());
                                                        }

                                                        webView.evaluateJavascript(
                                                                "(function() { const metas = document.getElementsByTagName('meta'); for(i = 0; i < metas.length; i++) { if(metas[i].getAttribute('property') == 'og:image') { return metas[i].getAttribute('content'); }} })();",
                                                                new ValueCallback<String>() {

                                                            @Override
                                                            public void onReceiveValue(String value2) {

                                                                // The URL is read when the image callback runs,
                                                                // after both scripts have returned.
                                                                String locationHref = webView.getUrl(); //*Current URL

                                                                String imageURL = value2;
                                                                if (imageURL != null && !imageURL.isEmpty()) {
                                                                    // Removes every double quote from the JSON-encoded
                                                                    // image result; a null or empty result becomes a
                                                                    // null image URL.
                                                                    imageURL = value2.replace("\"", "");
                                                                } else {
                                                                    imageURL = null;
                                                                }
                                                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                                View bookmarkView = inflater.inflate(R.layout.bookmarkdialogview, null);
                                                                BookMarkDialog bookmark = new BookMarkDialog(MainActivity.this, bookmarkView);
                                                                bookmark.setBookmark(-1, getLastPushKey(MainActivity.this), locationHref, imageURL, true);
                                                                bookmark.show();
                                                            }
                                                        });
                                                    }
                                                });
                                    } else if (tag.equals("tel")) {
                                        // For "tel" items the MENU_URL value holds the number;
                                        // ACTION_DIAL only opens the dialer pre-filled and needs
                                        // no call permission.
                                        String telNumber = telto;
                                        MainActivity.this.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + telNumber)));

                                    } else if (tag.equals("product")) {
                                        new ProductAsyncTask().execute(new String[0]);

                                    } else if (tag.equals("delivery")) {
                                        // Delivery opens DeliveryActivity only when AppState
                                        // reports initialized; otherwise it shows the login-needed
                                        // toast and loads the login page with the current page as
                                        // return_url. In both cases the page type is reset to
                                        // NONE.
                                        if (AppState.getInstance().isInitialized()) {
                                            Intent intent = new Intent(MainActivity.this, DeliveryActivity.class);
                                            MainActivity.this.startActivity(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this, AppUtils.getResString(MainActivity.getAppContext(), R.string.str_need_login_delivery),
                                                    Toast.LENGTH_LONG).show();
                                            String encodedUrl = "";

                                            try {
                                                // If encoding throws, encodedUrl stays empty and the
                                                // login page gets an empty return_url.
                                                encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }

                                            webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
                                        }
                                        getAppState(MainActivity.this).setPageType(AppState.PageType.NONE);

                                    } else if (tag.equals("cartfree")) {
                                        applyState(MainActivity.this, false);
                                        // For "cartfree", MENU_URL is a path relative to the
                                        // shop's m/ directory.
                                        webView.loadUrl(AppConfig.SHOP_URL + "m/" + telto);

                                    } else if (tag.equals("sns")) {
                                        String pageUrl = webView.getUrl();
                                        String shareUrl = pageUrl != null && pageUrl.startsWith("http://") ? pageUrl.replaceFirst("http://", "https://") : pageUrl;
                                        Intent sendIntent = new Intent("android.intent.action.SEND");
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra("android.intent.extra.TEXT", shareUrl);
                                        Intent chooser = Intent.createChooser(sendIntent, "\ud37c\uac00\uae30");
                                        MainActivity.this.startActivity(chooser);
                                    } else if (tag.startsWith("custom")) {
                                        String customPath = telto;
                                        webView.loadUrl(AppConfig.SHOP_URL + "m/" + customPath);
                                    }

                                }
                            });
                        }
                        layout4.addView(imageView);
                        linearLayout.addView(layout4);
                        ++i;
                    }

                    layout.addView(linearLayout);
                }

                // Portrait adds the grid directly. In landscape, more than two rows go into a
                // ScrollView two row-steps tall, e.g. f = 1.08 gives (int)(324.0) * 2 = 648
                // pixels.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    eventFrame.addView(layout);

                } else {
                    if (rowCount > 2) {
                        ScrollView sv2 = new ScrollView(appContext);
                        sv2.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (f * 300.0F) * 2));
                        sv2.addView(layout);
                        eventFrame.addView(sv2);
                    } else {
                        eventFrame.addView(layout);
                    }
                }
                // The menu container becomes visible only after the whole grid has been built
                // without an exception.
                alimLayout.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            PrefStore localPrefStore = new PrefStore(this);
            // Closing mirrors opening: the folder icon swaps back to the "open" image named under
            // FOLDER_OPEN_ICON.
            String iconPath = this.getFilesDir() + "/" + localPrefStore.getString(AppConfig.FOLDER_OPEN_ICON, "FOLDER_TYPE_URL_OPEN_PATH") + ".png";
            loadImageOrDefault(alarmIcon, iconPath, 2131230998);

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View touchedView, MotionEvent event) {
                    // While the alarm state is checked, any touch hides the notice image and
                    // passes through to the page.
                    if (isAlarmChecked(MainActivity.this)) {
                        if (MainActivity.getNoticeImage(MainActivity.this) != null) {
                            MainActivity.getNoticeImage(MainActivity.this).setVisibility(View.GONE);
                        }
                        return false;
                    } else {
                        if (isWebErrorShown(MainActivity.this)) {

                            // Scroll positions are recorded on press and release, stored through
                            // setTouchStartX and setTouchStartY respectively. Example: press at
                            // scrollY 100, release at 340 gives val 240, so the notice slides
                            // down; the reverse gives -240 and it slides up.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                setTouchStartX(MainActivity.this, webView.getScrollY());
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                setTouchStartY(MainActivity.this, webView.getScrollY());
                                float val = getTouchStartY(MainActivity.this) - getTouchStartX(MainActivity.this);
                                if (val > 0.0f) {
                                    // Each direction has its own guard, isTouchEnabled for sliding
                                    // down and isPopupShown for sliding up; setFillAfter keeps the
                                    // image at the animation's end position.
                                    if (!isTouchEnabled(MainActivity.this)) {
                                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.basic_anim_slide_down);
                                        setSlideOpen(MainActivity.this, true);
                                        setSlideClosed(MainActivity.this, false);

                                        anim.setFillAfter(true);
                                        getNoticeImage(MainActivity.this).startAnimation(anim);
                                    }
                                } else if (val < 0.0f) {
                                    if (!isPopupShown(MainActivity.this)) {
                                        Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.basic_anim_slide_up);
                                        setSlideClosed(MainActivity.this, true);
                                        setSlideOpen(MainActivity.this, false);

                                        anim.setFillAfter(true);
                                        getNoticeImage(MainActivity.this).startAnimation(anim);
                                    }
                                }
                            }
                        }
                        // Returning false leaves the event to the WebView, so normal scrolling and
                        // taps keep working while the menu is closed.
                        return false;
                    }
                }
            });
            clickLocked = false;
            alimLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Static accessors such as this one let other classes in the package read or write this
     * activity's private fields through an instance they hold.
     */
    static EditText getManagerStartEdit(MainActivity activity) {
        return activity.managerStartEdit;
    }

    /**
     * Gate read by updateAlarmIcons: while false that method returns without touching the loader
     * or the icons.
     */
    static void setReady(MainActivity activity, boolean ready) {
        activity.isReady = ready;
    }

    /**
     * With alim disabled, a static alert is shown whose listener only reacts to the cancel button,
     * closing it and clearing dialogShowing. With alim enabled, BlankActivity receives the current
     * URL as return_url and the shop path as call_url.
     */
    private void openCallUrl(String callUrl) {
        if (!AppUtils.isAlimEnabled(this)) {
            dialogClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    if (clickedView.getId() == R.id.alertBtnCancel) {
                        AppUtils.closeDialog();
                        dialogShowing = false;
                    }
                }
            };
            dialogMessage = AppUtils.getResString(appContext, R.string.str_alim_default_message);
            dialog2 = AppUtils.createAlertDialog(appContext, dialogMessage, dialogClickListener, true);
            dialogShowing = true;
            dialog2.show();
            return;
        }

        Intent intent2 = new Intent(this, BlankActivity.class);
        intent2.putExtra("return_url", webView.getUrl());
        intent2.putExtra("call_url", AppConfig.SHOP_URL + "/m/" + callUrl);
        startActivity(intent2);
    }

    static LinearLayout getLeftLayout(MainActivity activity) {
        return activity.leftLayout;
    }

    /**
     * Stores the page-error flag for code that reads it later.
     */
    static void setHasError(MainActivity activity, boolean error) {
        activity.hasError = error;
    }

    private boolean checkLoginState(String url) {
        AppState.getInstance().isInitialized();
        return true;
    }

    static LinearLayout getCategoryLayout(MainActivity activity) {
        return activity.categoryLayout;
    }

    static void setInternetBlank(MainActivity activity, boolean blank) {
        activity.hasInternetBlank = blank;
    }

    /**
     * Prefers the WebView's live URL and falls back to the saved currentUrl; when both are null it
     * reports false, so an unknown page counts as the login page.
     */
    private boolean isNotLoginUrl() {
        String url = webView.getUrl();
        if (url != null) {
            return !url.contains(AppConfig.LOGIN_URL);
        }
        String savedUrl = this.currentUrl;
        if (savedUrl != null) {
            return !savedUrl.contains(AppConfig.LOGIN_URL);
        }
        return false;
    }

    static TextView getLeftText(MainActivity activity) {
        return activity.leftText;
    }

    static void setDeepLink(MainActivity activity, String link) {
        activity.deepLink = link;
    }

    static LinearLayout getBottomLayout(MainActivity activity) {
        return activity.bottomLayout;
    }

    static void setLastUrl(MainActivity activity, String url) {
        activity.lastUrl = url;
    }

    /**
     * Nothing happens before setReady(true). Once ready, an initialized AppState starts
     * UrlLoaderThread with a loading dialog, and the three icons are refreshed from preferences
     * regardless.
     */
    private void updateAlarmIcons(String url) {
        if (!isReady) return;
        if (AppState.getInstance().isInitialized()) {
            LoadingDialog loadingDialog = LoadingDialog.show(this, "", "", true, false, null);
            new UrlLoaderThread(this, loadingDialog, url).start();
        }

        PrefStore prefStore = new PrefStore(this);
        // Each preference must be exactly "Y" to show the on image; a missing key defaults to "N"
        // and shows off.
        if (prefStore.getString("PREF_ALIM_VALUE", "N").equals("Y")) {
            alarmImage.setImageResource(R.drawable.on);
        } else {
            alarmImage.setImageResource(R.drawable.off);
        }

        if (prefStore.getString("PREF_ALIM_INFO_VALUE", "N").equals("Y")) {
            rightIcon.setImageResource(R.drawable.on);
        } else {
            rightIcon.setImageResource(R.drawable.off);
        }

        if (prefStore.getString("PREF_MANAGER_VALUE", "N").equals("Y")) {
            centerIcon.setImageResource(R.drawable.on);
        } else {
            centerIcon.setImageResource(R.drawable.off);
        }
    }

    static TextView getBadgeView(MainActivity activity) {
        return activity.badgeView;
    }

    /**
     * Stores a URL for later loading; nothing in this class reads it back.
     */
    static void setPendingUrl(MainActivity activity, String url) {
        activity.pendingUrl = url;
    }

    /**
     * With auto-login set to "Y", the failed URL is reloaded, or when it is null RedirectHandler
     * receives message 1. Otherwise login is forced without a retry.
     */
    private void handleLoginRequired(String errorUrl, AppState.PageType errorType) {
        PrefStore prefStore = new PrefStore(this);
        String encodedUrl = "";
        if (prefStore.getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
            if (errorUrl != null) webView.loadUrl(errorUrl);
            else new RedirectHandler().sendEmptyMessage(1);
        } else {
            String errorMsg;
            // For the four gated page types a type-specific message is chosen and the login page
            // is loaded with the current page as return_url; any other type produces no message.
            if (errorType.equals(AppState.PageType.DELIVERY)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_delivery);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else if (errorType.equals(AppState.PageType.INVITE)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_invite);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else if (errorType.equals(AppState.PageType.REVIEW)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_review);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else if (errorType.equals(AppState.PageType.QNA)) {
                errorMsg = AppUtils.getResString(appContext, R.string.str_need_login_qna);
                try {
                    encodedUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.SHOP_URL + "m/login.html?return_url=" + encodedUrl);
            } else {
                errorMsg = null;
            }
            if (drawerLayout.C(5)) {
                drawerLayout.d(5);
            }

            // The page type is reset only on this non-auto-login path; the auto-login branch
            // leaves it as it was.
            loginManager.setPageType(AppState.PageType.NONE);
            if (errorMsg != null)
                Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();

            // This plain login load is issued after any return_url load started above, for every
            // page type on this path.
            webView.loadUrl(AppConfig.SHOP_URL + "m/login.html");
        }
    }

    /**
     * Returns the hideFlag field as is.
     */
    static boolean isDrawerBusy(MainActivity activity) {
        return activity.hideFlag;
    }

    static TextView getAlimTextView(MainActivity activity) {
        return activity.alimTextView;
    }

    /**
     * Stores the given LoaderState in the dailyPopup field.
     */
    static void setWebClient(MainActivity activity, LoaderState client) {
        activity.dailyPopup = client;
    }
}
