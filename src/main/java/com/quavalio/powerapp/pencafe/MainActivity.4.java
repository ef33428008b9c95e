/*
 * Builds the main screen's bottom menu bar and binds the other panels of the layout. buildMenu
 * walks the keys of the given path map and keeps only those whose flags in AppConfig.settings are
 * on; custom slots are kept only when BannerList has an entry. The kept tokens go into itemList,
 * with an optional folder placeholder inserted at the middle. Each token then becomes a weighted
 * cell holding an icon, and a badge goes on the push cell, or on the more cell when there is no
 * push cell. The same loop binds the side views, restores alarm and manager preferences, and draws
 * the user id as a CODE_128 barcode. Afterwards a floating folder button may be sized and
 * anchored, and its clicks toggle a state through applyState.
 */
package com.quavalio.powerapp.pencafe;

import barcode.BarcodeFormat;
import barcode.WriterException;
import app.util.ActivityState;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.BannerList;
import app.util.LoaderState;
import app.util.PopupHelper;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lint warnings about API levels are suppressed for the whole class; the activity itself is the
 * click and touch listener for almost every view bound in buildMenu.
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private LinearLayout footerLayout;
    private LinearLayout codeLayout;
    private ImageView folderIcon;
    private ImageView barcodeImage;
    private LinearLayout managerLayout;
    private LinearLayout alimLayout;
    private ImageView alarmImage;
    private EditText managerStartEdit;
    private FrameLayout eventFrame;
    private ImageView rightIcon;
    private EditText editText;
    /**
     * Holds the last CODE_128 bitmap made from the stored user id; it is left null when encoding
     * throws.
     */
    private Bitmap barcodeBitmap;
    private LinearLayout alarmInfoLayout;
    private LinearLayout bottomItemOne;
    private ImageView centerIcon;
    private LinearLayout bottomItemTwo;
    private LinearLayout alimLayout2;
    private LinearLayout bottomItemThree;
    private LinearLayout menuLayout;
    /**
     * Kept as a field because the folder icon lives in a CoordinatorLayout and needs an anchor id,
     * which plain LinearLayout params cannot carry.
     */
    private CoordinatorLayout.LayoutParams folderLayoutParams;
    private LinearLayout hiddenRowK;
    private TextView mainButtonText;
    /**
     * Filled from the window's display metrics in pixels, and only when the folder button is set
     * up.
     */
    private int screenWidth;
    private LinearLayout leftLayout;
    private LinearLayout contentLayout;
    private LinearLayout noticeLayout;
    // 아이콘 사이즈
    private int iconSizePx;
    private LinearLayout buttonLayout;
    private LinearLayout bottomLayout;
    private FrameLayout contentFrame;
    private LinearLayout searchItem;
    private TextView statusText;
    private TextView alimTitle;
    private LinearLayout alarmLayout;
    private TextView headerTitle;
    private LinearLayout headerLayout;
    private LinearLayout bottomBar;
    private ActivityState activityState;
    private LinearLayout navLayout;
    private LinearLayout headerLayout2;
    private String lastUrl;
    private LinearLayout leftStateIcon;
    private LinearLayout scanLayout;
    private TextView counterView;
    private ImageView iconView;
    private TextView alarmTextView;
    private TextView status2;
    private LoaderState loaderState;
    private TextView badgeView;
    private PopupHelper popupHelper;
    private LinearLayout bottomMenuLayout;
    private View.OnClickListener menuClickListener;
    private TextView badgeText;
    private TextView cancelText;
    private LinearLayout categoryLayout;
    private ImageView alarmIcon;
    private LinearLayout bottomBarLayout;
    private AppState appState;
    private LinearLayout codeContainer;
    private TextView alarmInfoTextView;
    private TextView barcodeText;
    private LinearLayout barcodeLayout;
    private Dialog dialog = null;
    /**
     * Raw list of String tokens such as "home", "push" or "custom_3". It must be created before
     * buildMenu runs, because buildMenu only appends to it and never clears it, so a second call
     * would add duplicate tokens and duplicate cells.
     */
    private ArrayList itemList;
    private String cachedVersion;
    private boolean hideFlag;
    /**
     * Set to true only when the folder size setting is "SS"; it is never reset here.
     */
    private boolean bottomMarginMode;
    private int currentPage;
    private boolean isPaused;
    private boolean isFullscreen;
    private boolean fromJoin;
    private View.OnClickListener folderClickListener;
    /**
     * One listener shared by the four alarm check boxes. It must be assigned before buildMenu, or
     * the boxes receive a null listener.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener;
    private boolean isRefreshing;
    /**
     * Becomes true when itemList holds a "push" token and decides whether the badge goes on push
     * or on more; buildMenu never sets it back to false.
     */
    boolean eventChecked;

    /**
     * managerValue is always rewritten to exactly "Y" or "N" by buildMenu; the alarm values keep
     * whatever string the preferences hold, defaulting to "N".
     */
    private String alarmValue, alarmHourKey, alimInfoValue, alimInfoValue2, managerValue;

    /**
     * Appends tokens in the order the keys come back from AppUtils.keysOf, so map order is the
     * left-to-right order of the cells. isBarotalk forces a light grey background on every cell
     * and drops custom slots whose banner target is "barotalk". Every setting read with a cast and
     * equals must be present: a missing one throws NullPointerException.
     */
    private void buildMenu(Map pathMap, boolean isBarotalk) {
        // Read once and reused for both the placeholder insertion and the folder button setup, so
        // the empty slot and the floating icon appear together.
        alarmHourKey = (String) AppConfig.settings.get(AppConfig.alarmHourSetting);
        PrefStore prefs = new PrefStore(this);
        List keys = AppUtils.keysOf(pathMap);
        for (int i=0;i<keys.size();i++) {
            // Each key must be a String; any other key type throws ClassCastException on this
            // cast.
            String key=(String) keys.get(i);
            // 디버깅용 로그
            AppUtils.log(AppUtils.LogLevel.ERROR,key+"///"+pathMap.get(key));
            // 설정에 따라 하단 메뉴 항목을 리스트에 추가
            if ( key.equals( "\"back_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.backPathFlag)).equals("true")) {
                    itemList.add("back");
                }
            }else if( key.equals( "\"forward_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.forwardPathFlag)).equals("true")) {
                    // The token is spelled "forword" here. The icon check below and the drawable
                    // name lookup both use this exact text, so all three spellings must stay
                    // identical.
                    itemList.add("forword");
                }
            }else if( key.equals( "\"delivery_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.deliveryPathFlag)).equals("true")) {
                    // The delivery key produces the token "search", which later loads the delivery
                    // icon rather than a search icon.
                    itemList.add("search");
                }
            }else if( key.equals( "\"invite_path\"" ) ) {
                // Invite needs two separate flags to both read "true" before a cell is added.
                if( ((String) AppConfig.settings.get(AppConfig.invitePathFlag)).equals("true")
                 && ((String) AppConfig.settings.get(AppConfig.inviteEnabledFlag)).equals("true")) {
                    itemList.add("invite");
                }
            }else if( key.equals( "\"review_path\"" ) ) {
                // Review is gated on reviewMode equal to "YES", not "true", plus a separate
                // reviewFlag equal to "true"; the same reviewMode also controls contentLayout
                // further down.
                if( ((String) AppConfig.settings.get(AppConfig.reviewMode)).equals("YES")
                 && ((String) AppConfig.settings.get(AppConfig.reviewFlag)).equals("true")) {
                    itemList.add("review");
                }
            }else if( key.equals( "\"push_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.pushFlag)).equals("true")) {
                    itemList.add("push");
                }
            }else if( key.equals( "\"menu_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.menuFlag)).equals("true")) {
                     itemList.add("more");
                }
            }else if( key.equals( "\"home_path\"" ) ) {
                if(((String) AppConfig.settings.get(AppConfig.homeFlag)).equals("true")) {
                    itemList.add("home");
                }
            }else if( key.equals( "\"mypage_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.mypageFlag)).equals("true")) {
                    itemList.add("my");
                }
            }else if( key.equals( "\"basket_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.basketFlag)).equals("true")) {
                    itemList.add( "basket" );
                }
            }else if( key.equals( "\"refresh_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.refreshFlag)).equals("true")) {
                    itemList.add( "refresh" );
                }
            }else if( key.equals( "\"custom_menu_1_path\"" ) ) {
                // Custom slot n reads banner index n-1, so custom_menu_1_path uses index 0. A null
                // banner means no cell. With isBarotalk set, a banner targeting "barotalk" is
                // skipped by continue, which just moves on to the next key.
                BannerList.BannerItem custom = BannerList.getInstance().getItem(0);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_1" );
                }
            }else if( key.equals( "\"custom_menu_2_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(1);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_2" );
                }
            }else if( key.equals( "\"custom_menu_3_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(2);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_3" );
                }
            }else if( key.equals( "\"custom_menu_4_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(3);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_4" );
                }
            }else if( key.equals( "\"custom_menu_5_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(4);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_5" );
                }
            }else if( key.equals( "\"custom_menu_6_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(5);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_6" );
                }
            }else if( key.equals( "\"custom_menu_7_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(6);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_7" );
                }
            }else if( key.equals( "\"custom_menu_8_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(7);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_8" );
                }
            }else if( key.equals( "\"custom_menu_9_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(8);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_9" );
                }
            }else if( key.equals( "\"custom_menu_10_path\"" ) ) {
                BannerList.BannerItem custom = BannerList.getInstance().getItem(9);
                if(custom!=null){
                    if (isBarotalk) {
                        if (custom.target != null && custom.target.equals("barotalk")) {
                            continue;
                        }
                    }
                    itemList.add( "custom_10" );
                }
            }else if( key.equals( "\"category_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.categoryFlag)).equals("true")) {
                    itemList.add( "category" );
                }
            }else if( key.equals( "\"scrap_path\"" ) ) {
                if( ((String) AppConfig.settings.get(AppConfig.scrapFlag)).equals("true")) {
                    itemList.add( "scrap" );
                }
            }
        }
        String powerFolder = alarmHourKey;
        // The placeholder takes the middle index by integer division. With four tokens it goes in
        // at index 2, giving two cells on each side. With five tokens it also goes in at index 2,
        // leaving two cells on the left and three on the right. The floating folder icon is meant
        // to sit over this slot.
        if( powerFolder != null && powerFolder.equals("Y")) {
            int listIndex = itemList.size();
            // 중간 위치에 빈 폴더 아이템 삽입
            itemList.add( listIndex / 2, "powerFolder_empty" );

        }
        // 하단바에 푸시 추가될때
        int len = itemList.size();
        // The scan stops at the first "push" token. Because eventChecked is only ever set here and
        // not cleared, a true value from an earlier call survives even if push is no longer in the
        // list.
        for( int j = 0; j < len; j++ ) {
           String listItem = (String) itemList.get(j);
            if (listItem.equals("push")) {
                eventChecked = true;
                break;
            }
        }
        // 배경색 컨트롤
        bottomLayout = (LinearLayout) findViewById(R.id.llay_Bottom);
        // One params object is shared by all cells and their inner wrappers. Weight 1 with
        // MATCH_PARENT width makes N cells split the bar width equally; for example, five cells
        // get a fifth each.
        LinearLayout.LayoutParams lp_bottomItem = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        LinearLayout.LayoutParams lp_bottombtn = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        lp_bottomItem.weight = 1.0f;
        String iconSize = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
        if (iconSize != null && iconSize.equals("basic")) {
        } else if (iconSize != null && iconSize.equals("middle")) {
        } else if (iconSize != null && iconSize.equals("high")) {
        }
        // The icon box is a fixed 40dp square whatever the icon size setting holds; at density 3.0
        // that is 120 pixels.
        lp_bottombtn.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        lp_bottombtn.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        // Saves the pixel size of the square icon box for later use.
        iconSizePx = lp_bottombtn.height; // width/height 동일 가정
        // One pass per token builds a cell. Every view lookup, listener binding and preference
        // restore that follows sits inside this loop, so it repeats once per cell with the same
        // result. If itemList is empty, none of those side views are bound or configured.
        for( int i = 0; i < itemList.size(); i++ ) {
            ImageView imageview = new ImageView(this);
            LinearLayout itemOne = new LinearLayout(this);
            LinearLayout lytTemp = new LinearLayout(this);
            itemOne.setLayoutParams( lp_bottomItem );
            lytTemp.setLayoutParams( lp_bottomItem );
            // The backgroundColor setting must be non-null, and when it is non-empty it must be a
            // valid hex colour without the leading '#'; otherwise Color.parseColor throws
            // IllegalArgumentException. An empty value falls back to white, and isBarotalk
            // overrides both cases with light grey.
            if (!((String) AppConfig.settings.get(AppConfig.backgroundColor)).isEmpty()) {
                // 배경색 설정 되었을때
                if (isBarotalk) {
                    itemOne.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    itemOne.setBackgroundColor(Color.parseColor("#" + (String) AppConfig.settings.get(AppConfig.backgroundColor)));
                }
            } else {
                if (isBarotalk) {
                    itemOne.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    itemOne.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            lytTemp.setGravity(Gravity.CENTER);
            // The cell's view id is the drawable resource id whose name equals the token.
            // getIdentifier returns 0 when no drawable with that name exists.
            itemOne.setId(getResources().getIdentifier( (String)itemList.get(i), "drawable", getPackageName() ));
            itemOne.setOnClickListener( this );
            // 아이콘 쓰기
            if( ((String)itemList.get(i)).equals("back") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_back.png",R.drawable.powerapp_back);
            }
            if( ((String)itemList.get(i)).equals("forword") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_forward.png",R.drawable.powerapp_forward);
            }
            if( ((String)itemList.get(i)).equals("home") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_home.png",R.drawable.powerapp_home);
            }
            if( ((String)itemList.get(i)).equals("category") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_category.png",R.drawable.powerapp_category);
            }
            if( ((String)itemList.get(i)).equals("basket") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_basket.png",R.drawable.powerapp_basket);
            }
            if( ((String)itemList.get(i)).equals("search") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_delivery.png",R.drawable.powerapp_delivery);
            }
            if( ((String)itemList.get(i)).equals("my") ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_mypage.png",R.drawable.powerapp_mypage);
            }
            if( ((String)itemList.get(i)).equals("invite" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_invite.png",R.drawable.powerapp_invite);
            }
            if( ((String)itemList.get(i)).equals( "review" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_review.png",R.drawable.powerapp_review);
            }
            if( ((String)itemList.get(i)).equals( "push" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_push.png",R.drawable.powerapp_push);
            }
            if( ((String)itemList.get(i)).equals( "more" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_menu.png",R.drawable.powerapp_menu);
            }
            if( ((String)itemList.get(i)).equals( "custom_1" ) ) {
                // Custom icons take their file name from PrefStore under the slot's name key,
                // falling back to a fixed default; the file read is that name followed by ".png".
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName1,"powerapp_custom_menu_1")+".png",R.drawable.powerapp_custom_menu_1);
            }
            if( ((String)itemList.get(i)).equals( "custom_2" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName2,"powerapp_custom_menu_2")+".png",R.drawable.powerapp_custom_menu_2);
            }
            if( ((String)itemList.get(i)).equals( "custom_3" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName3,"powerapp_custom_menu_3")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_4" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName4,"powerapp_custom_menu_4")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_5" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName5,"powerapp_custom_menu_5")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_6" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName6,"powerapp_custom_menu_6")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_7" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName7,"powerapp_custom_menu_7")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_8" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName8,"powerapp_custom_menu_8")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_9" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName9,"powerapp_custom_menu_9")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "custom_10" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/"+prefs.getString(AppConfig.customMenuName10,"powerapp_custom_menu_10")+".png",R.drawable.powerapp_custom_menu_3);
            }
            if( ((String)itemList.get(i)).equals( "refresh" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_refresh.png",R.drawable.powerapp_refresh);
            }
            if( ((String)itemList.get(i)).equals( "scrap" ) ) {
                loadImageOrDefault(imageview,getFilesDir() + "/powerapp_scrap.png",R.drawable.powerapp_scrap);
            }
            if( ((String)itemList.get(i)).equals( "powerFolder_empty" ) ) {
                // The placeholder passes resource 0 as its fallback, unlike every other token.
                loadImageOrDefault(imageview,getFilesDir() + "/" + "test" + ".png",0);
            }
            // 사이즈 조절은 위에서 일괄 처리
            imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageview.setLayoutParams( lp_bottombtn );
            // Example: for [home, push, more], eventChecked is true, so push gets the badge
            // wrapper and more is plain. For [home, more], eventChecked is false, so more gets the
            // badge. All other tokens always get the plain wrapper.
            if( ((String)itemList.get(i)).equals( "push" ) || ((String)itemList.get(i)).equals( "more" ) ) {
                // 뱃지는 푸시가 있으면 푸시, 없으면 더보기 아이콘에 붙인다
                if ((eventChecked && ((String) itemList.get(i)).equals("push"))
                        || (!eventChecked && ((String) itemList.get(i)).equals("more"))) {
                    itemOne.addView(wrapWithBadge(lytTemp, imageview));
                } else {
                    lytTemp.addView(imageview);
                    itemOne.addView(lytTemp);
                }
            } else {
                lytTemp.addView(imageview);
                itemOne.addView(lytTemp);
            }
            // The finished cell is appended to the bar, so cells appear in list order.
            bottomLayout.addView(itemOne);
            bottomItemOne = (LinearLayout) findViewById(R.id.llay_1);
            bottomItemTwo= (LinearLayout) findViewById(R.id.llay_2);
            bottomItemThree = (LinearLayout) findViewById(R.id.llay_3);
            hiddenRowK = (LinearLayout) findViewById(R.id.llay_4);

            // The constant is compared from the left, so a missing hiddenRowFlag reads as not
            // "true" and shows the row instead of throwing.
            if ("true".equals(AppConfig.settings.get(AppConfig.hiddenRowFlag))) {
                hiddenRowK.setVisibility(View.GONE);
            } else {
                hiddenRowK.setVisibility(View.VISIBLE);
            }

            managerLayout = (LinearLayout) findViewById(R.id.llay_5);
            managerStartEdit = (EditText) findViewById( R.id.edit_otheropen );
            editText = (EditText) findViewById( R.id.edit_managercode );
            leftLayout = (LinearLayout) findViewById(R.id.llay_6);
            buttonLayout = (LinearLayout) findViewById(R.id.llay_7);
            contentLayout = (LinearLayout) findViewById(R.id.llay_8);
            noticeLayout = (LinearLayout) findViewById(R.id.llay_9);
            categoryLayout = (LinearLayout) findViewById(R.id.llay_10);
            alarmImage = (ImageView) findViewById(R.id.v_alarmImage);
            rightIcon = (ImageView) findViewById(R.id.right_icon);
            centerIcon = (ImageView) findViewById(R.id.center_icon);
            barcodeLayout = (LinearLayout) findViewById(R.id.llay_listItems);
            iconView = (ImageView) findViewById(R.id.right_icon2);
            scanLayout = (LinearLayout) findViewById(R.id.llay_Scan);
            searchItem = (LinearLayout) findViewById(R.id.search_item);
            // These header, footer and navigation views all route their clicks to this activity's
            // onClick.
            searchItem.setOnClickListener(this);
            contentFrame = (FrameLayout) findViewById(R.id.content_frame);
            bottomBarLayout = (LinearLayout) findViewById(R.id.bottom_bar);
            bottomBarLayout.setOnClickListener(this);
            statusText = (TextView) findViewById(R.id.status_text);
            alimTitle = (TextView) findViewById(R.id.alim_title);
            headerTitle = (TextView) findViewById(R.id.header_title);
            headerLayout = (LinearLayout) findViewById(R.id.llay_Header);
            bottomBar = (LinearLayout) findViewById(R.id.llay_Bottom2);
            bottomBar.setOnClickListener(this);
            navLayout = (LinearLayout) findViewById(R.id.nav_layout);
            navLayout.setOnClickListener( this );
            headerLayout2 = (LinearLayout) findViewById(R.id.header_layout);
            headerLayout2.setOnClickListener( this );
            leftStateIcon = (LinearLayout) findViewById(R.id.left_state_icon);
            leftStateIcon.setOnClickListener(this);
            counterView = (TextView) findViewById(R.id.counter_view);
            alarmTextView = (TextView) findViewById(R.id.alarm_text);
            badgeView = (TextView) findViewById(R.id.badge_view);
            badgeText = (TextView) findViewById(R.id.badge_text);
            bottomMenuLayout = (LinearLayout) findViewById(R.id.llay_top2);
            cancelText= (TextView) findViewById(R.id.x_btn);
            cancelText.setOnClickListener(this);
            // A footerHidden value of "NOT" hides barcodeLayout; any other value leaves the
            // layout's default visibility unchanged.
            if(((String) AppConfig.settings.get(AppConfig.footerHidden)).equals("NOT")) {
                barcodeLayout.setVisibility(View.GONE);
            }
            mainButtonText = (TextView) findViewById(R.id.status_code);
            alarmInfoLayout = (LinearLayout) findViewById(R.id.llay_alimInfo);
            menuLayout = (LinearLayout) findViewById(R.id.llay_listItems_1);
            alimLayout2 = (LinearLayout) findViewById(R.id.llay_33);
            if(((String) AppConfig.settings.get(AppConfig.reviewMode)).equals("YES")) {
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
            }
            // This icon is always hidden here, whatever the settings hold.
            alarmIcon = (ImageView) findViewById(R.id.bottom_lytItem_2);
            alarmIcon.setVisibility( View.GONE );
            alarmLayout = (LinearLayout) findViewById(R.id.llay_alarmSetting);
            // All four alarm preferences default to true when never stored.
            boolean ledValue = prefs.getBoolean("PREF_LED_VALUE", true);
            boolean vibrationValue = prefs.getBoolean("PREF_VIBRATION_VALUE", true);
            boolean soundValue = prefs.getBoolean("PREF_SOUND_VALUE", true);
            boolean infoValue = prefs.getBoolean("PREF_SCREEN_VALUE", true);

            CheckBox switch1 = (CheckBox) findViewById(R.id.alarm_switch);
            CheckBox switch2 = (CheckBox) findViewById(R.id.alarm_switch2);
            CheckBox switch3 = (CheckBox) findViewById(R.id.alarm_switch3);
            CheckBox switch4 = (CheckBox) findViewById(R.id.alarm_switch4);
            // The saved states are applied before the shared listener is attached, so the first
            // restore fires no callback. On later loop passes setChecked is given the same value
            // again, and CompoundButton only notifies on an actual change.
            switch4.setChecked(infoValue);
            switch1.setChecked((ledValue));
            switch2.setChecked(vibrationValue);
            switch3.setChecked(soundValue);
            switch1.setOnCheckedChangeListener( checkChangeListener );
            switch2.setOnCheckedChangeListener( checkChangeListener );
            switch3.setOnCheckedChangeListener( checkChangeListener );
            switch4.setOnCheckedChangeListener( checkChangeListener );
            menuLayout.setOnClickListener(this);
            bottomItemOne.setOnClickListener(this);
            if(bottomItemTwo !=null) {
                bottomItemTwo.setOnClickListener(this);
            }
            bottomItemThree.setOnClickListener(this);
            hiddenRowK.setOnClickListener(this);
            managerLayout.setOnClickListener(this);
            alarmInfoLayout.setOnClickListener(this);
            leftLayout.setOnClickListener(this);
            buttonLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            noticeLayout.setOnClickListener( this );
            categoryLayout.setOnClickListener(this);
            barcodeLayout.setOnClickListener(this);
            alimLayout2.setOnClickListener(this);
            managerStartEdit.setOnTouchListener(this);
            editText.setOnTouchListener( this );
            scanLayout.setOnClickListener( this );
            barcodeImage = (ImageView) findViewById(R.id.barcode_image);
            codeContainer = (LinearLayout) findViewById(R.id.barcode_box);
            codeLayout = (LinearLayout) findViewById(R.id.code_layout);
            barcodeText = (TextView) findViewById(R.id.code_text);
            footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
            status2 = (TextView) findViewById(R.id.footer_text);
            // The footer credit line is rendered from HTML so the product name shows in bold.
            status2.setText(Html.fromHtml("Serviced by <b>PowerApp.</b> opensource license."));
            status2.setOnClickListener(this);
            String loginVisibleDisplay = (String) AppConfig.settings.get(AppConfig.loginVisible);
            footerLayout.setOnClickListener(this);
            // loginVisible must be present or this throws NullPointerException. Only "YES" shows
            // the barcode area with the stored user id as text; any other value hides it.
            if( !(loginVisibleDisplay).equals("YES") ) {
                codeContainer.setVisibility( View.GONE );
                barcodeText.setVisibility( View.GONE );
                codeLayout.setVisibility(View.GONE);
            } else {
                codeContainer.setVisibility( View.VISIBLE );
                codeLayout.setVisibility(View.VISIBLE);
                barcodeText.setVisibility( View.VISIBLE );
                String loadedKey = prefs.getString("PREF_USER_ID", "");
                barcodeText.setText(loadedKey);
            }
            View footerHiddenLayout = (LinearLayout) findViewById(R.id.footer_button_set);
            // This runs after the login check and overrides codeLayout. Tablet mode always hides
            // it and shows the footer. Phone mode makes it visible even when login display is off,
            // and the check for non-Latin letters below can hide it again.
            if (AppConfig.tabletMode) {
                codeLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                footerHiddenLayout.setVisibility(View.GONE);
                footerHiddenLayout.setOnClickListener(this);
            } else {
                codeLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                footerHiddenLayout.setVisibility(View.GONE);
            }
            alarmValue = prefs.getString("PREF_ALIM_VALUE", "N");
            alimInfoValue = prefs.getString("PREF_ALIM_INFO_VALUE", "N");
            // The alarm panels show when either alarm preference is exactly "Y"; they hide when
            // both are anything else.
            if (!alarmValue.equals("Y")&&!alimInfoValue.equals("Y")) {
                alarmLayout.setVisibility(View.GONE);
                managerLayout.setVisibility(View.GONE);
                alarmInfoLayout.setVisibility(View.GONE);
            } else {
                alarmLayout.setVisibility(View.VISIBLE);
                managerLayout.setVisibility(View.VISIBLE);
                alarmInfoLayout.setVisibility(View.VISIBLE);
            }
            managerValue = prefs.getString("PREF_MANAGER_VALUE", "N");
            String alimStart = prefs.getString("PREF_MANAGER_START_VALUE", "");
            String alimEnd = prefs.getString("PREF_MANAGER_END_VALUE", "");
            // When the manager preference is "Y", its start and end texts are restored, but the
            // manager panel still hides if both alarm values are "N". Any other value resets the
            // preference value to "N", hides the panel and clears both fields.
            if (managerValue.equals("Y")) {
                managerValue = "Y";
                if (alarmValue.equals("N")&& alimInfoValue.equals("N")) {
                    managerLayout.setVisibility(View.GONE);
                } else {
                    managerLayout.setVisibility(View.VISIBLE);
                }

                managerStartEdit.setText(alimStart);
                editText.setText(alimEnd);
            } else {
                managerValue = "N";
                managerLayout.setVisibility(View.GONE);
                managerStartEdit.setText("");
                editText.setText("");
            }
            codeContainer.setOnClickListener(this);
            PrefStore prefs2 = new PrefStore(this);
            String loadedKey = prefs2.getString("PREF_USER_ID", "");
            // 아이디에 한글 등 기타 문자가 있으면 바코드를 숨긴다
            boolean containsOtherLetters = false;
            // Character.getType reports OTHER_LETTER for scripts without case, such as Hangul
            // syllables, while Latin letters and digits fall in other categories. For example,
            // "abc123" passes and any id containing Hangul is flagged. An empty id never enters
            // the loop and is not flagged.
            for (int k = 0; k < loadedKey.length(); k++) {
                char c = loadedKey.charAt(k);
                int type = Character.getType(c);
                if (type == Character.OTHER_LETTER) {
                    containsOtherLetters = true;
                    break;
                }
            }

            if (containsOtherLetters) {
                codeContainer.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                codeLayout.setVisibility(View.GONE);
                // Writing "NO" into the shared settings makes later readers, including the login
                // check on this loop's next pass, treat the barcode as hidden.
                AppConfig.settings.put(AppConfig.loginVisible, "NO");
            }
            barcodeBitmap = null;
            try {
                // The id is drawn as a 400 by 100 CODE_128 bitmap and stretched with FIT_XY to
                // fill the image view. If encoding throws WriterException, barcodeBitmap stays
                // null and the image view keeps its earlier content.
                barcodeBitmap = AppUtils.encodeBarcode( loadedKey, BarcodeFormat.CODE_128, 400, 100 );
                barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                barcodeImage.setImageBitmap(barcodeBitmap);
            } catch ( WriterException e ) {
                e.printStackTrace();
            }
            String buttonLayoutDisplay = (String) AppConfig.settings.get(AppConfig.buttonVisible);

            // Only "Y" makes the button row visible; any other value leaves the layout's own
            // default in place.
            if( buttonLayoutDisplay != null && buttonLayoutDisplay.equals("Y") ) {
                buttonLayout.setVisibility(View.VISIBLE);
            }
        }
        boolean isBottomRequired = true; // 기본적으로 true로 설정
        // The bottom display preference defaults to "Y", so only an explicit "N" suppresses the
        // folder button.
        String noBottom = new PrefStore(this).getString("PREF_BOTTOM_DISPLAY","Y");
        if (noBottom.equals("N")) {
            isBottomRequired = false;
        }
        // The folder button is set up only when the bottom display is allowed and the same key
        // that inserted the placeholder slot is "Y".
        if( isBottomRequired && alarmHourKey != null && alarmHourKey.equals("Y") ) {
            alimLayout = (LinearLayout) findViewById(R.id.fab_container3);
            eventFrame = (FrameLayout) findViewById(R.id.fab_container2);
            folderIcon = (ImageView) findViewById(R.id.place_lytItem_2);
            final String powerFolderUrl = (String) AppConfig.settings.get(AppConfig.folderEnabled);
            // A null or empty folderEnabled setting skips the whole folder setup, leaving
            // folderIcon without an image, params or listener.
            if( powerFolderUrl != null && !powerFolderUrl.isEmpty() ) {
                // The folder image file name comes from PrefStore under the folder name key, with
                // a fixed default, followed by ".png".
                String powerFolderImagePath = getFilesDir() + "/" + prefs.getString(AppConfig.folderNameKey,"FOLDER_TYPE_URL_OPEN_PATH") + ".png";
                loadImageOrDefault(folderIcon, powerFolderImagePath, R.drawable.powerapp_power_folder);
                //folderIcon은 CoordinatorLayout.LayoutParams라 다른 레이아웃과 다르니 주의할것
                folderLayoutParams = new CoordinatorLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                Display display = getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                // screenWidth takes the width in pixels from the display metrics.
                screenWidth = metrics.widthPixels;
                //최소 마진 , 아이콘 기본 사이즈
                String powerFolderImageSize = (String) AppConfig.settings.get(AppConfig.folderSizeSetting);
                float density = getResources().getDisplayMetrics().density;
                // The base folder size is 68.5dp, truncated to pixels; at density 2.0 that is 137
                // pixels square.
                folderLayoutParams.width = folderLayoutParams.height = (int) (68.5 * density);
                // folderSizeSetting must be present or equals throws NullPointerException. For "B"
                // and "SS" the bottom margin comes from getDensityScaledSize, which is passed
                // false for "middle" and true for "high"; the "basic" or missing icon size keeps
                // the default margin of 0.
                if( powerFolderImageSize.equals("B") ) {
                    final String iconSize2 = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
                    if( iconSize2 != null ) {
                        if( iconSize2.equals("middle") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(false);
                        }else if( iconSize2.equals("high") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(true);
                        }
                    }
                } else if( powerFolderImageSize.equals("S") ) {
                    final String iconSize2 = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
                    if( iconSize2 != null ) {
                        if( iconSize2.equals("middle") ) {
                            // For "S" the margins 12 and 25 are raw pixels with no density
                            // scaling.
                            folderLayoutParams.bottomMargin = 12;
                        }else if( iconSize2.equals("high") ) {
                            folderLayoutParams.bottomMargin = 25;
                        }
                    }
                    //Small
                    folderLayoutParams.width = (int) (folderLayoutParams.width / 1.5);
                    folderLayoutParams.height =  (int) (folderLayoutParams.height / 1.5);
                } else if( powerFolderImageSize.equals("SS") ) {
                    final String iconSize2 = (String) AppConfig.settings.get(AppConfig.iconSizeSetting);
                    if( iconSize2 != null ) {
                        if( iconSize2.equals("middle") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(false);
                        }else if( iconSize2.equals("high") ) {
                            folderLayoutParams.bottomMargin = getDensityScaledSize(true);
                        }
                    }
                    // "SS" keeps the full 68.5dp size and only raises bottomMarginMode.
                    bottomMarginMode = true;
                }
                // Anchoring to fab_anchor places the icon relative to that view inside the
                // CoordinatorLayout rather than by a fixed position.
                folderLayoutParams.setAnchorId(R.id.fab_anchor);
                folderLayoutParams.d = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                folderIcon.setLayoutParams(folderLayoutParams);
                folderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * 파워 폴더 처리
                         */
                        if (getBottomLayout2(MainActivity.this).getVisibility() == View.VISIBLE) {
                            applyState(MainActivity.this, false);
                        } else {
                            applyState(MainActivity.this, true);
                        }
                    }
                });
            }
        }
    }
}
