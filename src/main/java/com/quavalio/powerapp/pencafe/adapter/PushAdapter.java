/*
 * Renders a list of push messages as rows, one per item in the list passed to the constructor.
 * getView hands each row to bindView. bindView either inflates a new row or reuses a recycled one
 * through its ViewHolder tag. It then sets which buttons show from the item's fields, stored
 * preferences and AppConfig settings. It also turns the message body into linked text and loads
 * the item's image. Image loading writes the measured size back into the item and calls
 * notifyDataSetChanged, so the row is bound again and shown at its final size. Most navigation
 * paths first click anchorView, so setAnchorView has to be called before rows are clicked.
 */
package com.quavalio.powerapp.pencafe.adapter;

import bottomSheetLayout.LocationStore;
import bottomSheetLayout.MapLocation;
import data.PushItem;

import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.FontProvider;
import util.PrefStore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavalio.powerapp.pencafe.CommonWebView;
import com.quavalio.powerapp.pencafe.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PushAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    /**
     * The constructor stores the caller's list reference, and bindView changes its entries (image
     * URL and size) in place. getCount reads its size on every call, so the caller must call
     * notifyDataSetChanged after adding or removing items.
     */
    private ArrayList<PushItem> items;

    /**
     * Points at the holder of the row bound most recently, because every bind reassigns it. Async
     * callbacks must copy it into a local instead of reading this field later.
     */
    private ViewHolder holder;

    /**
     * Every link, thumbnail, coupon and login click performs a click on this view before loading a
     * URL.
     */
    private TextView anchorView;

    /**
     * Click handlers read this field when clicked, not when bound, so their guards follow
     * setEditMode at once. selectButton visibility changes only on the next bind.
     */
    private boolean editMode;

    private Context context;

    /**
     * Each index passed to these callbacks is the list position captured when the row was bound.
     */
    public interface ItemActionListener {
        public void onDeleteItem(final int index);
        public void onCheckItem(final int index);
        public void onMoreClick(final int pos, final View anchor);
    }

    private ItemActionListener listener;

    /**
     * AppUtils.init runs here, before bindView uses AppUtils.getString and
     * AppUtils.getDisplayOptions.
     */
    public PushAdapter(Context context, ArrayList<PushItem> itemList, ItemActionListener l) {
        inflater = LayoutInflater.from(context);
        this.items = itemList;
        AppUtils.init(context);
        this.context = context;
        listener = l;
    }


    /**
     * Finds http and https URLs by regex and swaps each resulting URLSpan for one whose click
     * loads the URL into the shared WebView. The default URLSpan click would instead fire a view
     * intent.
     */
    private android.text.Spannable linkifyText(String body) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(body);
        String regEx = "(https?)://[-a-zA-Z\u3131-\u314e\uac00-\ud7a30-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regEx);
        // The empty prefix keeps the matched text unchanged as the link URL.
        Linkify.addLinks(spannable, pattern,"");

        int length = spannable.length();
        URLSpan[] urlSpans = spannable.getSpans(0, length, URLSpan.class);

        for (URLSpan span:urlSpans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            if(start < 0 || end < 0) break;

            final String url = span.getURL();

            // The original span is removed so that only the replacement covers the range [start,
            // end) and handles clicks there.
            spannable.removeSpan(span);

            URLSpan simple = new URLSpan(url) {
                @Override
                public void onClick(View tv) {
                    anchorView.performClick();
                    AppState.getInstance().getWebView().loadUrl(url);
                }
            };

            spannable.setSpan(simple, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * Builds or reuses the row view for one position. It fills buttons, text, image and click
     * handlers from the item at that position and returns the view.
     */
    private View bindView(final int position, View convertView, ViewGroup parent)
    {

        // Only newly inflated rows look up their views, set the typeface and set the fixed button
        // labels. Recycled rows keep these from their first bind.
        if (convertView == null){

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.list_item, null);
            convertView.setTag(holder);

            holder.bodyView=(TextView)convertView.findViewById(R.id.bodyTextView);
            holder.titleView=(TextView)convertView.findViewById(R.id.title);
            holder.dateView=(TextView)convertView.findViewById(R.id.dateTextView);
            holder.largeThumbnail=(ImageView)convertView.findViewById(R.id.mainImage);
            holder.smallThumbnail=(ImageView)convertView.findViewById(R.id.couponImage);
            holder.deleteButton=(TextView)convertView.findViewById(R.id.deleteBtn);
            holder.couponButton=(TextView)convertView.findViewById(R.id.couponBtn);
            holder.selectButton=(TextView)convertView.findViewById(R.id.checkBtn);
            holder.progressContainer=(LinearLayout)convertView.findViewById(R.id.progressBar);
            holder.progressBar=(ProgressBar)convertView.findViewById(R.id.image_loading_progress);

            Typeface muliTypeface = FontProvider.getTypeface(context, FontProvider.FontStyle.TITLE_FONT);
            holder.selectButton.setTypeface(muliTypeface);

            holder.locationButton=(TextView)convertView.findViewById(R.id.locationBtn);
            holder.loginButton=(TextView)convertView.findViewById(R.id.loginBtn);
            holder.moreButton=(ImageView)convertView.findViewById(R.id.menuBtn);

            holder.deleteButton.setText(AppUtils.getString(context, R.string.delete));
            holder.couponButton.setText(AppUtils.getString(context, R.string.gotodetail));
            holder.locationButton.setText(AppUtils.getString(context, R.string.showpos));
            // loginButton's label may be replaced per item further down, depending on the item's
            // login state.
            holder.loginButton.setText(AppUtils.getString(context, R.string.login_require));

        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // 생성된 PushItem 사용
        // 버튼 세팅.
        try{
            // A non-numeric coupon number throws here; the catch shows the more button unless
            // the menu is blocked, and the "location" check below still hides delete for that
            // value.
            if(Integer.parseInt(items.get(position).getKey())<=0){
                // For example, key "0" or "-3" hides both buttons. Key "12" shows both unless
                // checkYn is "Y", which hides delete only.
                holder.moreButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }else{
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                if(items.get(position).getCheckYn().equals("Y")){
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
            // A ctp of "Y" hides the more button whatever the key is.
            if(items.get(position).getCtp()!=null&&!items.get(position).getCtp().isEmpty()&&items.get(position).getCtp().equals("Y")){
                holder.moreButton.setVisibility(View.GONE);
            }
        }catch(NumberFormatException e){
            e.printStackTrace();
            holder.moreButton.setVisibility("Y".equals(items.get(position).getCtp()) ? View.GONE : View.VISIBLE);
        }

        // Visibility checks from here on can only hide deleteButton. The login logic further down
        // reads its final state. getKey() must be non-null here.
        if(items.get(position).getKey().equals("location")){
            holder.deleteButton.setVisibility(View.GONE);
        }

        if(!items.get(position).hasBenefit()){
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Only this visibility depends on editMode at bind time, so it refreshes only after a
        // rebind.
        if(editMode){
            holder.selectButton.setVisibility(View.VISIBLE);
        }else{
            holder.selectButton.setVisibility(View.GONE);
        }

        if(items.get(position).isSelected()){
            holder.selectButton.setText(R.string.remove);
        }else{
            holder.selectButton.setText(R.string.select);
        }

        // The click listeners below capture this value at bind time, unlike editMode.
        boolean clickable;

        // With no link URL, the coupon button is hidden and thumbnail and coupon clicks do
        // nothing.
        if (items.get(position).getLinkUrl()==null||items.get(position).getLinkUrl().isEmpty()){
            holder.couponButton.setVisibility(View.GONE);
            clickable = false;
        } else{
            holder.couponButton.setVisibility(View.VISIBLE);
            clickable = true;
        }

        // The coupon button stays hidden for the one item whose key matches the stored
        // ALIM_ON_ALERTPOPUP_COUPONNUM, but only when both alim preferences are "N" (also the
        // default when unset). clickable stays true, so thumbnails still navigate.
        PrefStore prefStore = new PrefStore(context);
        String showCouponInfo = prefStore.getString("ALIM_ON_ALERTPOPUP_COUPONNUM", null);
        String alimOnValue = prefStore.getString("PREF_ALIM_VALUE", "N");
        String alimOnInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE", "N");
        if (alimOnValue.equals("N") && alimOnInfoValue.equals("N") && showCouponInfo != null && items.get(position).getKey() != null && items.get(position).getKey().equals(showCouponInfo)) {
            holder.couponButton.setVisibility(View.GONE);
        }

        // Location rows later replace this HTML-parsed title with the plain title.
        holder.titleView.setText(Html.fromHtml(items.get(position).getTitle(), Html.FROM_HTML_MODE_LEGACY));

        // 본문의 줄바꿈을 <br>로 변환함.
        String body = items.get(position).getMessage();
        // Scanner(null) throws NullPointerException, so getMessage() must be non-null.
        StringBuilder convertResult = new StringBuilder();
        Scanner sc = new Scanner(body);

        while(sc.hasNextLine()){
            // 한줄을 읽음
            String strTemp = sc.nextLine();
            convertResult.append(strTemp);
            convertResult.append("<br>");
        }
        // For example, "a\nb" becomes "a<br>b<br>", and cutting the last four characters gives
        // "a<br>b". An empty body gives "", and Math.max keeps the substring end at 0.
        String convertStr = convertResult.toString();

        Spanned bodytext = Html.fromHtml(convertStr.substring(0, Math.max(0, convertStr.length() - 4)),Html.FROM_HTML_MODE_COMPACT);
        // String.valueOf keeps only the plain text of the parsed HTML and drops its style spans.
        // Links are then found again on that text.
        Spannable linkedBody = linkifyText(String.valueOf(bodytext));
        holder.bodyView.setText(linkedBody);
        // Without LinkMovementMethod, the spans from linkifyText would not receive clicks.
        holder.bodyView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.dateView.setText(items.get(position).getRegDate());

        // Recycled rows may still show a previous item's image, so both image views and the
        // progress bar are reset first.
        holder.largeThumbnail.setVisibility(View.GONE);
        holder.smallThumbnail.setVisibility(View.GONE);
        holder.progressContainer.setVisibility(View.GONE);

        // Both image views become INVISIBLE until a size is known. A width of 0 means the size is
        // unknown, so the image is loaded only to measure it. A width under 640, for example 480,
        // uses the small view. A width of 640 or more uses the large view.
        if(items.get(position).getImageUrl()!=null&&!items.get(position).getImageUrl().isEmpty()){
            holder.largeThumbnail.setVisibility(View.INVISIBLE);
            holder.smallThumbnail.setVisibility(View.INVISIBLE);

            if(items.get(position).getImageWidth()==0) {

                // The callbacks use this row's holder; the holder field is reassigned on every bind.
                final ViewHolder holder = this.holder;
                // The callbacks post their UI changes through progressContainer, so they run on
                // the UI thread. They capture position and the local holder as they were at bind
                // time.
                ImageLoader.getInstance().loadImage(items.get(position).getImageUrl(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Set Visible
                        holder.progressContainer.post(new Runnable(){
                            @Override
                            public void run() {
                                holder.progressContainer.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressContainer.post(new Runnable(){
                            @Override
                            public void run() {
                                holder.largeThumbnail.setVisibility(View.GONE);
                                holder.smallThumbnail.setVisibility(View.GONE);
                                holder.progressContainer.setVisibility(View.GONE);
                                // Clearing the URL makes the next bind skip the image block, so a
                                // failed image is not requested again.
                                items.get(position).setImageUrl("");
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(final String imageUri, final View loadedImage, final Bitmap loadedBitmap) {
                        holder.progressContainer.post(new Runnable(){
                            @Override
                            public void run() {
                                holder.progressContainer.setVisibility(View.GONE);
                                // Storing the size lets the rebind pick the small or large view.
                                // The width check prevents a rebind with width 0, which would only
                                // start another measuring load.
                                items.get(position).setImageWidth(loadedBitmap.getWidth());
                                items.get(position).setImageHeight(loadedBitmap.getHeight());
                                if (loadedBitmap.getWidth() > 0) {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        holder.progressContainer.post(new Runnable(){
                            @Override
                            public void run() {
                                holder.progressContainer.setVisibility(View.GONE);
                            }
                        });
                    }
                });
            }else if(items.get(position).getImageWidth()<640) {

                holder.smallThumbnail.setVisibility(View.VISIBLE);
                holder.largeThumbnail.setVisibility(View.GONE);
                // With a size already known, the image loads straight into the chosen view with
                // the shared display options.
                ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.smallThumbnail, AppUtils.getDisplayOptions());
            }else{
                holder.smallThumbnail.setVisibility(View.GONE);
                holder.largeThumbnail.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), holder.largeThumbnail, AppUtils.getDisplayOptions());
            }
        }

        if(items.get(position).getKey().equals("location")){
            holder.locationButton.setVisibility(View.VISIBLE);
            // The store is opened and closed around a single read of the item's location by
            // database id, on every bind of a location row.
            LocationStore locationStore = new LocationStore(context);
            locationStore.open();
            final MapLocation location = locationStore.getLocation(items.get(position).getDatabaseId());
            locationStore.close();

            holder.titleView.setText(items.get(position).getTitle());

            // The MapLocation read at bind time is captured and sent as latitude, longitude and
            // title extras to CommonWebView in map mode.
            holder.locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CommonWebView.class);
                    intent.putExtra("isAd", false);
                    intent.putExtra("isMap", true);
                    intent.putExtra("mUrl", "http://pushapp2.shopvendor.example/api/map.html");
                    intent.putExtra("latitude", location.latitude);
                    intent.putExtra("longitude", location.longitude);
                    intent.putExtra("mTitle", location.title);
                    context.startActivity(intent);
                }
            });
        }else{
            holder.locationButton.setVisibility(View.GONE);
        }

        // Links containing "youtube.com/watch" open in the YouTube app through setPackage. Any
        // other link loads in the shared WebView as baseUrl + "m/" + link. For example, link
        // "coupon/5" becomes baseUrl + "m/coupon/5".
        holder.smallThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConfig.baseUrl + "m/" + items.get(position).getLinkUrl());
                if(!editMode&&clickable) {
                    anchorView.performClick();
                    if(items.get(position).getLinkUrl().contains("youtube.com/watch")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(items.get(position).getLinkUrl()));
                        intent.setPackage("com.google.android.youtube");
                        context.startActivity(intent);
                    }
                    else{
                        AppState.getInstance().getWebView().loadUrl(AppConfig.baseUrl + "m/" + items.get(position).getLinkUrl());
                    }
                }
            }
        });

        // Handles clicks the same way as the small thumbnail, so a change to one must be copied to
        // the other.
        holder.largeThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConfig.baseUrl + "m/" + items.get(position).getLinkUrl());
                if (!editMode && clickable) {
                    anchorView.performClick();
                    if(items.get(position).getLinkUrl().contains("youtube.com/watch")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(items.get(position).getLinkUrl()));
                        intent.setPackage("com.google.android.youtube");
                        context.startActivity(intent);
                    }
                    else{
                        AppState.getInstance().getWebView().loadUrl(AppConfig.baseUrl + "m/" + items.get(position).getLinkUrl());
                    }
                }
            }
        });

        // Unlike the thumbnails, the coupon button always uses the WebView, even for YouTube
        // links.
        holder.couponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.log(AppUtils.LogLevel.ERROR, "LoadUrl :" + AppConfig.baseUrl + "m/" + items.get(position).getLinkUrl());
                if (!editMode && clickable) {
                    anchorView.performClick();
                    AppState.getInstance().getWebView().loadUrl(AppConfig.baseUrl + "m/" + items.get(position).getLinkUrl());
                }
            }
        });

        // Delete and more do nothing in edit mode. Select always reports the click.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!editMode) listener.onDeleteItem(position);
            }
        });

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCheckItem(position);
            }
        });

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked button itself is passed as the anchor view.
                if(!editMode) listener.onMoreClick(position, v);
            }
        });

        // 모두 꺼져 있으면 메뉴 버튼 숨김
        if(AppConfig.settings.get(AppConfig.menuKakaoLink).equals("false") &&
                AppConfig.settings.get(AppConfig.menuFacebook).equals("false") &&
                AppConfig.settings.get(AppConfig.menuTwitter).equals("false") &&
                AppConfig.settings.get(AppConfig.menuKakaoStory).equals("false")){
            // Each of the four menu keys must be present in AppConfig.settings, since equals is
            // called on each looked-up value.
            holder.moreButton.setVisibility(View.GONE);
        }

        //로그인 버튼 미노출
        holder.loginButton.setVisibility(View.GONE);
        //로그인 필요 표시 및 메뉴 숨김
        if(items.get(position).hasVariable()){
            //로그인 필요 시 메뉴 버튼 숨김
            holder.moreButton.setVisibility(View.GONE);

            //비멤버 사용자 인 경우 로그인 버튼 노출
            if(!items.get(position).isReplaced()){
                // If delete is still visible at this point, it is hidden and the login button
                // takes the future_delete label. Otherwise the login button shows login_require.
                // Reordering the delete checks above changes which label appears.
                holder.loginButton.setVisibility(View.VISIBLE);

                //비멤버 사용자 인 경우 삭제 버튼 수정
                if(holder.deleteButton.getVisibility() == View.VISIBLE){
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.loginButton.setText(AppUtils.getString(context, R.string.future_delete));
                }else{
                    holder.loginButton.setText(AppUtils.getString(context, R.string.login_require));
                }
            }
        }

        holder.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                anchorView.performClick();
                // The login page is loaded from the same base URL with the "m/" prefix as other
                // links.
                AppState.getInstance().getWebView().loadUrl(AppConfig.baseUrl + "m/login.html");
            }
        });


        return convertView;
    }

    public void setAnchorView(TextView view){
        anchorView = view;
    }

    /**
     * Click guards follow the new mode at once. Call notifyDataSetChanged so that selectButton
     * visibility updates as well.
     */
    public void setEditMode(boolean mode){
        editMode = mode;
    }

    @Override
    public int getCount() {
        return items.size();
        }

    @Override
    public Object getItem(int position) {
        // Always returns null, so an item must be looked up in the list passed to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids change when items shift.
        return position;
    }

    /**
     * Caches the views found once per inflated row. It is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    class ViewHolder
    {
        TextView bodyView, titleView, dateView, deleteButton, couponButton, selectButton, locationButton, loginButton;
        ImageView largeThumbnail, smallThumbnail, moreButton;
        LinearLayout progressContainer;
        ProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All binding work happens in bindView. The parent is passed along but not used for
        // inflation.
        return bindView(position, convertView, parent);
    }
}
