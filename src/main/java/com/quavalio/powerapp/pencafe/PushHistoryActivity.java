/*
 * Shows the push messages stored on the device in a paged list, lets the user select and delete
 * them, and shares a single message to other apps or to web share pages. On start it checks the
 * login state with the shop server, fetches the user's balances when logged in, syncs added or
 * changed messages from the push server into PushDatabase, and asks the shop which messages carry
 * a benefit; only then does it build the list through showPage. These AsyncTasks form a chain in
 * which each one starts the next from onPostExecute. They share the dbHelper and cursor fields,
 * the user value fields and benefitMap with the list loader. A WebView loads a share page that
 * shareItem runs scripts against, and its client sends intent: URLs and foreign URLs to other
 * apps.
 */
package com.quavalio.powerapp.pencafe;

import bottomSheetLayout.PushDatabase;
import data.PushItem;

import text.HtmlDecoder;

import app.util.ApiClient;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.CryptoUtil;
import app.util.FontProvider;
import app.util.LoadingDialog;
import util.PrefStore;
import app.util.SecureRequestTask;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quavalio.powerapp.pencafe.adapter.PushAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to list scrolling for paging and to clicks on the header buttons; row events from the
 * adapter arrive through itemActionListener.
 */
@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class PushHistoryActivity extends AppCompatActivity implements AbsListView.OnScrollListener, View.OnClickListener {
	
	// Set in onCreate and read by the tasks, dialogs and notification banner. Because it is
	// static, it points at the most recently created instance of this activity.
	public static Context	appContext; 
	// Zero-based index of the last page passed to loadPushItems. showPage's callers and the delete
	// path reset it to 0, and onScroll and showPage advance it with a pre-increment.
	private int     page = 0;
    // Row count of all stored messages, set by countPushItems and by PushBenefitTask. onScroll
    // stops paging once pushItems holds this many items.
    private int      totalCount;
    // Latest state from onScrollStateChanged. onScroll only loads while the list is moving, so the
    // first layout callback at rest does not trigger a load.
    private int      scrollState;
    // True while loadPushItems runs, so that onScroll does not start a second load on top of it.
    private boolean loading    = false;
    // Whether every item is selected. loadPushItems also copies it into newly loaded items, so a
    // page that arrives during select-all comes in already selected.
    private boolean allChecked = false;
    // userGroup and the four balances below are filled by UserInfoTask. loadPushItems swaps the
    // balances in for the [RESERVE], [EMONEY], [POINT] and [COUPON] tokens. They stay empty
    // strings when the user is logged out or a field is absent.
    private String  userGroup  = "";
    private String  userReserve = "";
    private String userEmoney = "";
    private String userPoint = "";
    private String userCoupon = "";
	// Maps a message key (the text before '|') to the server's Boolean benefit flag.
	// PushBenefitTask rebuilds it and loadPushItems reads it; it is null until the first benefit
	// response arrives.
	private HashMap benefitMap = null;

    private ArrayList<PushItem> pushItems;
    private PushAdapter adapter;
    private ListView listView;
    private LoadingDialog progressDialog;
    private WebView webView;
    private TextView cancelButton;
    private TextView deleteButton;
    private TextView selectAllButton;
    private TextView editButton;
    private TextView closeButton;
    // Row callbacks for PushAdapter, created in initViews and passed to every new adapter that
    // showPage builds.
    private PushAdapter.ItemActionListener itemActionListener;

    // Used by loadPushItems, countPushItems, the delete path, ItemUpdateHandler and the sync
    // tasks. Each of them opens a new PushDatabase and stores it here, so the field refers to the
    // most recently opened one.
    private PushDatabase dbHelper;
    // Shared in the same way; PushBenefitTask opens it in onPreExecute, then reads and closes it
    // in doInBackground.
    private Cursor cursor;
    // Holds the UserInfoTask started after a successful login check.
    private AsyncTask task;
	private final String powerAppPath = "/powerapp";
    // Cleared when a page query returns no rows, which stops further onScroll loads; showPage sets
    // it back to true.
    private Boolean hasMore         = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_list);
        
        // Must be set before initViews, which passes appContext to AppUtils to look up resource
        // strings.
        appContext = this;
		
		// Resets the stored badge count and the launcher badge, since the user is now looking at
		// the messages.
		updateBadgeCount(this);
		
		// 대기중인 Notification을 제거한다.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(100);
		}

        // initViews finds the buttons and starts the login-check chain that ends in showPage.
        // applyTypeface uses those buttons, so it has to come second.
        initViews();
        applyTypeface();

    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
        // The shared invite flag in AppState is false while this screen is paused and true again
        // in onResume.
        AppState.getInstance().setInviteEnabled(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        AppState.getInstance().setInviteEnabled(true);
        super.onResume();
		// The badge is reset again each time the user returns to the screen.
		updateBadgeCount(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True when the last visible row reaches the end of the adapter. For example, first 10 +
        // visible 5 >= total 15 is true.
        boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

        // Loads more only when no load is running, the user is scrolling, stored rows remain
        // beyond those loaded, and the last page query was not empty.
        if (!loading && loadMore && scrollState != SCROLL_STATE_IDLE && totalCount > pushItems.size() && hasMore) {
            // The pre-increment stores the next index in the field before that page is loaded.
            loadPushItems(++page);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        scrollState = newState;
    }
	
	// Writes a badge count of zero both to preferences and to the launcher badge through AppUtils.
	private void updateBadgeCount(Context context){
		
		PrefStore app = new PrefStore(context);
		int badgeCount = 0;
		app.putInt("PREF_BADGE_COUNT", badgeCount);
		AppUtils.setBadgeCount(context, badgeCount);
		
	}
	
	// Converts dp to pixels using 160 dpi as the baseline. For example, 42dp at 480 dpi gives 42 ×
	// 3 = 126 px.
	private float convertDp(float inputDp) {
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float outputPx = inputDp * (metrics.densityDpi / 160f);
		
		return outputPx;
		
	}

    // Shares the item at position according to type. Type 0 runs sendToImg or sendToText in the
    // share page, 1 runs send_kakao_story, 2 and 3 open a Facebook or Twitter share URL in
    // ShareActivity, and any other value downloads the image for Instagram. Before going into
    // scripts, title and message are decoded from character references and URL-encoded.
    private void shareItem(final int position, int type) {

        // textForText and textForTwitter are built from the raw title and message, before any
        // decoding.
        String textForText = pushItems.get(position).getTitle() + "\n" + pushItems.get(position).getMessage();
        String textForTwitter = pushItems.get(position).getTitle() + "\n" + pushItems.get(position).getMessage() + "\n";
        String msg = pushItems.get(position).getMessage()+ "\n";
        String title = pushItems.get(position).getTitle();
        
		// Decoding is only tried when the text contains a numeric character reference marker.
		if(msg.contains("&#")) {
			msg = HtmlDecoder.decode(msg);
		}
		if(title.contains("&#")) {
			title = HtmlDecoder.decode(title);
		}
		
        String appLoadUrl;
        // The shared link falls back to the mobile home page when the item has none. For example,
        // the link goods/1 gives baseUrl + m/goods/1.
        if (pushItems.get(position).getLinkUrl() == null || pushItems.get(position).getLinkUrl().isEmpty()) {
			appLoadUrl = AppConfig.baseUrl +"m/";
        } else {

			appLoadUrl = AppConfig.baseUrl + "m/" + pushItems.get(position).getLinkUrl();
            
        }

        String js = "";
		
        if (type == 0) {
			
			// Messages with an image use sendToImg, which also receives the image URL, the raw
			// link and ctp. Text-only messages use sendToText.
			if (pushItems.get(position).getImageUrl() != null && !pushItems.get(position).getImageUrl().isEmpty()) {
                String returnMsg ="";
                String returnTitle="";
                String returnWebUrl ="";
                String returnAppLoadUrl ="";
                // Java always supports UTF-8, so this catch only serves as a fallback that passes
                // the text unencoded.
                try {
                	returnMsg = URLEncoder.encode(msg, "UTF-8");
                    returnTitle = URLEncoder.encode(title,"UTF-8");
                    // returnWebUrl points at the mobile path, and returnAppLoadUrl at the same
                    // link without the m/ prefix.
                    returnWebUrl = AppConfig.baseUrl +"m/" + pushItems.get(position).getLinkUrl();
                    returnAppLoadUrl = AppConfig.baseUrl + pushItems.get(position).getLinkUrl();
                } catch (Exception e) {
                    returnMsg = msg;
                    returnTitle = title;
                    returnWebUrl = AppConfig.baseUrl +"m/" + pushItems.get(position).getLinkUrl();
                    returnAppLoadUrl = AppConfig.baseUrl + pushItems.get(position).getLinkUrl();
                }

				AppUtils.log(AppUtils.LogLevel.ERROR, "msg :" + msg);
				AppUtils.log(AppUtils.LogLevel.ERROR, "title :" + title);
				// Every argument goes through escapeJsString, so quotes, backslashes and line
				// breaks cannot close the single-quoted literal early.
				js = "javascript:sendToImg('" + escapeJsString(AppConfig.settings.get(AppConfig.sendAppKey))
						+ "','" + escapeJsString(returnMsg) + "','" + escapeJsString(returnTitle) + "','" + escapeJsString(pushItems.get(position).getImageUrl())
						+ "','" + escapeJsString(pushItems.get(position).getLinkUrl()) + "','"
                        + escapeJsString(pushItems.get(position).getCtp()) + "','" + escapeJsString(returnWebUrl)
                        + "','" + escapeJsString(returnAppLoadUrl)
                        + "')";

            } else {
                String returnMsg="";
                String returnTitle="";
                String returnWebUrl="";
                String returnAppLoadUrl="";

                try {
                	returnMsg = URLEncoder.encode(msg, "UTF-8");
                    returnTitle = URLEncoder.encode(title, "UTF-8");
                    returnWebUrl = AppConfig.baseUrl +"m/" + pushItems.get(position).getLinkUrl();
                    returnAppLoadUrl = AppConfig.baseUrl +pushItems.get(position).getLinkUrl();
                } catch (Exception e) {
                    returnMsg = msg;
                    returnTitle = title;
                    returnWebUrl = AppConfig.baseUrl + "m/"+ pushItems.get(position).getLinkUrl();
                    returnAppLoadUrl = AppConfig.baseUrl + pushItems.get(position).getLinkUrl();
                }
                
                js = "javascript:sendToText('" + escapeJsString(AppConfig.settings.get(AppConfig.sendAppKey)) 
                		+ "','" + escapeJsString(returnMsg) + "','" + escapeJsString(returnTitle) + "','"
                        + escapeJsString(returnWebUrl)
                        + "','"
                        + escapeJsString(returnAppLoadUrl)  + "')";

				AppUtils.log(AppUtils.LogLevel.ERROR, "js :" + js);
				
            }

			// Runs the script in the loaded share page. Its result goes to valueCallback, which
			// ignores it.
			AppUtils.evaluateScript(webView, js, valueCallback);

        } else if (type == 1) {

            String returnTextForText = "";
            String returnTitle = "";
            String returnMsg="";

            try {
                // Kakao Story gets the combined text as well as the title and the undecoded
                // message, each URL-encoded.
                returnTextForText  = URLEncoder.encode(textForText , "UTF-8");
                returnTitle =URLEncoder.encode(title,"UTF-8");
                returnMsg = URLEncoder.encode(pushItems.get(position).getMessage(),"UTF-8");

            }catch (Exception e) {
                returnTextForText = textForText;
                returnTitle = title;
                returnMsg = pushItems.get(position).getMessage();
            }
            // Unlike type 0, the link passed here is appLoadUrl, and the image URL is passed
            // whether or not the item has one.
            js = "javascript:send_kakao_story('" + escapeJsString(appLoadUrl)
                    + "','" + escapeJsString(returnTextForText) + "','" + escapeJsString(returnTitle) + "','" + escapeJsString(returnMsg)
                    + "','" + escapeJsString(pushItems.get(position).getImageUrl()) + "')";

			AppUtils.evaluateScript(webView, js, valueCallback);
		
		} else if (type == 2) {

			
			try {
                // Only the link is shared. URLEncoder turns its colons and slashes into %3A and
                // %2F, so the link fits into a single query value.
                String url = "https://www.facebook.com/sharer.php?u=" + URLEncoder.encode(appLoadUrl, "UTF-8");

                Intent intent = new Intent(this, ShareActivity.class);
                // ShareActivity receives the complete share URL in the url extra.
                intent.putExtra("url", url);
                startActivity(intent);
			} catch (Exception e) {
				
			}
				
		
		} else if (type == 3) {
			
			String twitUrl ="";
			try{
				// The encoded text and the encoded link are joined with no separator. The trailing
				// newline of textForTwitter, which becomes %0A, divides them.
				twitUrl = "https://www.twitter.com/share?text="+ URLEncoder.encode(textForTwitter, "UTF-8")+ URLEncoder.encode(appLoadUrl, "UTF-8");
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("url", twitUrl );
	            startActivity(intent);
			
			}catch (Exception e) {
				
			}
	
		} else {
			// Any type other than 0 to 3 downloads the image and hands it to Instagram.
			new InstagramShareTask().execute(pushItems.get(position).getImageUrl());
		
		}

    }
    private static String escapeJsString(Object value) {
        String text = String.valueOf(value);
        // The sixteen spare characters reduce regrowth when a few characters expand.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // U+2028 and U+2029 end a line inside string literals in older JavaScript, so they
                // are escaped along with the HTML-sensitive characters.
                case '<': case '>': case '&': case '\u2028': case '\u2029':
                    sb.append(String.format(Locale.US, "\\u%04X", (int) c));
                    break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(Locale.US, "\\u%04X", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    // Downloads the URL given to execute into a powerapp folder on external storage, then offers
    // the file to the Instagram app or opens its store page. str_fileName is written in
    // doInBackground and read in onPostExecute, which AsyncTask runs afterwards on the main
    // thread.
    private class InstagramShareTask extends AsyncTask<String, Void, Void> {

        private String str_fileName;

        @Override
        protected Void doInBackground(String... params) {

            String root = Environment.getExternalStorageDirectory().toString();
            String folder_name = "/powerapp";
            File myDir = new File(root + folder_name);

            if (!myDir.exists()) {
                myDir.mkdirs();
            }

			Date currentTime = new Date();
			// The file is named after the current time, to the second. Two shares within the same
			// second therefore write to the same file.
			SimpleDateFormat fileFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.KOREA);
			str_fileName = String.valueOf(fileFormatter.format(currentTime));

            String DownloadUrl = params[0];
            File file = new File(root + folder_name + "/"+str_fileName);

            if (file.exists()) {
            }

            // The file written is the timestamp name plus .jpg; onPostExecute rebuilds the same
            // path.
            String str_path = root + folder_name + "/" + str_fileName + ".jpg";
            try {
                URL url = new URL(DownloadUrl);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                // The content length may be unknown (-1), so a fixed-size buffer is used.
                byte[] buffer = new byte[8192];

                InputStream inputStream = urlConnection.getInputStream();
                File newFile = new File(str_path);

                FileOutputStream fileOutput = new FileOutputStream(newFile);

                int bufferLength = 0;
                // read returns -1 at the end of the stream, and a zero-byte read also ends this
                // loop.
                while ((bufferLength = inputStream.read(buffer)) > 0) {
                    fileOutput.write(buffer, 0, bufferLength);

                }

                inputStream.close();
                fileOutput.close();

                urlConnection.disconnect();

            } catch (Exception e) {

                // A failure is only logged, and onPostExecute still runs with the same path.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            String root = Environment.getExternalStorageDirectory().toString();
            String folder_name = "/powerapp";

            File imageFile = new File(root + folder_name + "/" + str_fileName+".jpg");

            // Asks the media scanner to index the new file so that gallery apps can see it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");

            // The file is shared through AppUtils.getUriForFile with a read grant, so the
            // receiving app can open it.
            share.putExtra(Intent.EXTRA_STREAM, AppUtils.getUriForFile(imageFile));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Restricting the intent to the Instagram package means the query only returns that
            // app's activities; the loop then takes the first match.
            share.setPackage("com.instagram.android");

            List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(share,
                    PackageManager.MATCH_DEFAULT_ONLY);
            ResolveInfo instagramInfo = null;

            for (ResolveInfo info : resInfos) {

                if (info.activityInfo.packageName.startsWith("com.instagram.android")) {

                    instagramInfo = info;
                    break;

                }

            }

            if (instagramInfo != null) {

                // 인스타그램이 있을 때
                share.setClassName(instagramInfo.activityInfo.packageName, instagramInfo.activityInfo.name);
                startActivity(share);

            } else {

                // Without a matching activity, the store page for Instagram is opened instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.instagram.android")));

            }

        }
    }

    // Appends one page of rows from PushDatabase to pushItems and refreshes the adapter. For each
    // row it fills the key, benefit flag, link, image and ctp, and replaces user tokens in the
    // text. An empty page clears hasMore. The loading flag is set for the whole call so that
    // onScroll cannot start another load.
    private void loadPushItems(int page) {

		loading = true;
		
		// Opens its own connection, which is closed at the end of the call.
		dbHelper = new PushDatabase(this);
        dbHelper.open();
        cursor = null;
        
		cursor = dbHelper.getItemsOfPage(String.valueOf(page));
        
		if (cursor.getCount() == 0) {
			hasMore = false;
		} else {
            while (cursor.moveToNext()) {

                String key = cursor.getString(cursor.getColumnIndex("key"));

                // split takes a regex in which a bare | means alternation, so the bracket class
                // matches the literal bar. For example, ab12|x9 gives the key ab12.
                if(key.contains("|")){
                    String [] keyArray=  key.split("[|]");
                    key = keyArray[0];
                }

                PushItem pushItem = new PushItem();
                pushItem.setDatabaseId(cursor.getInt(cursor.getColumnIndex("_id")));
                pushItem.setCheckYn(cursor.getString(cursor.getColumnIndex("check_yn")));
				
				try{
				
					// Keys that benefitMap holds take the server's benefit flag, and other keys
					// are marked unchecked. Any exception here leaves the item's checked flag as
					// it was.
					if(benefitMap.get(key) != null){
						boolean isTrue = (boolean) benefitMap.get(key);
						pushItem.setChecked(isTrue);
					}else{
						pushItem.setChecked(false);	
					}
				
				}catch (Exception e) {
					
				}
				
                // rawKey keeps the full stored key for later database calls, while key holds the
                // trimmed part that the server knows.
                pushItem.setRawKey(cursor.getString(cursor.getColumnIndex("key")));
                pushItem.setLinkUrl(cursor.getString(cursor.getColumnIndex("loadurl")));
                pushItem.setKey(key);
                String regdate = cursor.getString(cursor.getColumnIndex("regdate"));
                pushItem.setRegDate(regdate);
                // New rows take the current select-all state.
                pushItem.setSelected(allChecked);
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String msg = cursor.getString(cursor.getColumnIndex("msg"));


                // A new PrefStore is created for each row; only the saved user name is read from
                // it.
                PrefStore prefStore = new PrefStore(this);

                //변수 사용자인경우
                String userName = prefStore.getString("PREF_USER_NAME", "");

                // The title is only checked for [NAME], while the message is checked for all five
                // tokens.
                if (title.indexOf("[NAME]") != -1 || msg.indexOf("[NAME]") != -1 || msg.indexOf("[COUPON]") != -1|| msg.indexOf("[RESERVE]") != -1|| msg.indexOf("[POINT]") != -1 || msg.indexOf("[EMONEY]") != -1 ) {

                    pushItem.setHasVariable(true);

                    // When logged in, the tokens become the user's values, and the result is
                    // written back under the row's key, so later loads read text without tokens.
                    if (AppState.getInstance().isInitialized()) {

                        title = title.replace("[NAME]", userName);
                        msg = msg.replace("[NAME]", userName);
                        msg = msg.replace("[COUPON]", userCoupon);
                        msg = msg.replace("[RESERVE]", userReserve);
                        msg = msg.replace("[POINT]", userPoint);
                        msg = msg.replace("[EMONEY]", userEmoney);

                        dbHelper.updateItemContent(msg, title, cursor.getString(cursor.getColumnIndex("key")), cursor.getString(cursor.getColumnIndex("imgurl")), cursor.getString(cursor.getColumnIndex("loadurl")));
                        pushItem.setReplaced(true);

                    } else {

                        // When logged out, [NAME] in the title becomes a generic name and the
                        // whole message is replaced by a login prompt. Nothing is stored, so the
                        // tokens are still there after login.
                        title = title.replace("[NAME]", AppUtils.getResourceString(appContext, R.string.name));
                        
						msg = AppUtils.getResourceString(appContext, R.string.please_login);
							
                        pushItem.setReplaced(false);

                    }

                }

                pushItem.setTitle(title);
                pushItem.setMessage(msg);
                pushItem.setImageUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
                pushItem.setCtp(cursor.getString(cursor.getColumnIndex("ctp")));
                pushItems.add(pushItem);
            }

		}
        
		// Each call closes the cursor and connection it opened, so nothing stays open between
		// pages.
		cursor.close();
        dbHelper.close();
        adapter.notifyDataSetChanged();
        loading = false;

    }
	
	// Counts all stored rows into totalCount, using its own short-lived connection.
	private void countPushItems() {
		dbHelper = new PushDatabase(this);
        dbHelper.open();
        cursor = null;
		cursor = dbHelper.getAllItems();
        totalCount = cursor.getCount();
		cursor.close();
        dbHelper.close();
	}

    // Encrypts the device id with CryptoUtil and prefixes the result with PowerApp_. If encryption
    // throws, the result is an empty string with no prefix.
    private String buildUserAgentSuffix() {
        String deviceId = "";
        try {
            deviceId = CryptoUtil.encrypt(AppUtils.getDeviceId(this), "YOUR_ENCRYPTION_KEY");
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
        if (!deviceId.isEmpty()) {
            deviceId = "PowerApp_" + deviceId;
        }
        // Line breaks are removed because a User-Agent value must be a single line.
        deviceId = deviceId.replace("\n", "");
        return deviceId;
    }

    // Rebuilds the list from scratch with a new item list and adapter, a fresh total and the
    // requested page. If rows remain after that page, the next one is loaded at once, so the list
    // is usually long enough to scroll and trigger onScroll paging. Callers set the page field to
    // the argument first, and the pre-increment below relies on that.
    private void showPage(int page) {

        hasMore = true;
		pushItems = new ArrayList();
        // itemActionListener must already have been set by initViews.
        adapter = new PushAdapter(this, pushItems, itemActionListener);
        adapter.setAnchorView(closeButton);
		listView.setAdapter(adapter);
		
		countPushItems();
        loadPushItems(page);

        // When the first page is empty, the no-message text is shown instead of the list.
        if (pushItems.size() == 0) {

            listView.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.txt_no_msg)).setVisibility(View.VISIBLE);

        } else {

            ((TextView)findViewById(R.id.txt_no_msg)).setVisibility(View.GONE);

            listView.setVisibility(View.VISIBLE);
            if (totalCount > pushItems.size()) {
                loadPushItems(++this.page);
            }

        }


    }

    // Finds views, wires click and scroll listeners, sets up the WebView and its URL routing,
    // starts LoginCheckTask, sets up the notification banner and creates the row callbacks. The
    // list stays empty until the task chain reaches showPage.
    private void initViews() {

		((TextView)findViewById(R.id.myTitle)).setText(AppUtils.getResourceString(appContext, R.string.message_save_box));
		((TextView)findViewById(R.id.txt_no_msg)).setText(AppUtils.getResourceString(appContext, R.string.save_notCheck));
		((TextView)findViewById(R.id.okButton)).setText(AppUtils.getResourceString(appContext, R.string.write_OK));
		

		// A single loading dialog, shown by LoginCheckTask and dismissed by the later tasks in the
		// chain.
		progressDialog = LoadingDialog.create(this, "", "", true, false, null);

		listView = (ListView) findViewById(R.id.mainListView);
        listView.setOnScrollListener(this);
        webView = (WebView) findViewById(R.id.webView);
        editButton = (TextView) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.btn_select_cancel);
        cancelButton.setOnClickListener(this);
        closeButton = (TextView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        // Runs before the share page loads, so the page's requests carry the extended User-Agent.
        appendUserAgent();

        // JavaScript is required for the scripts that shareItem runs in the share page.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            // Handles navigation on API 24 and later. An intent: URL is opened as ACTION_VIEW on
            // the part between intent: and #Intent;, falling back to the store page of the named
            // package. URLs that contain neither base URL open in another app, while the shop's
            // own pages load in the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url) {
                if(url.getUrl().toString().startsWith("intent:")) {
                    int i = 0;

                    if((i=url.getUrl().toString().indexOf("#Intent;")) < 0) {
                        return false;
                    }

                    String strIntent = url.getUrl().toString().substring(7, i);

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strIntent)));
                    } catch (ActivityNotFoundException e) {
                        int end = url.getUrl().toString().indexOf(";end;");
                        // i + 8 skips #Intent;, and the package runs to ;end; or to the end of the
                        // URL. The example above gives com.sample.app once package= is removed.
                        String pkgId = url.getUrl().toString().substring(i+8, end < 0 ? url.getUrl().toString().length() : end);
                        pkgId = pkgId.replaceAll("package=","");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgId)));
                    }

                    return true;

                } else {
                    try {
                        if (url.getUrl().toString().indexOf(AppConfig.baseUrl) == -1 && url.getUrl().toString().indexOf(AppConfig.altBaseUrl) == -1) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.getUrl().toString())));
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, url.getUrl().toString());
                        }
                    } catch (Exception e) {
                        // If the external launch throws, KakaoLink and KakaoStory URLs open the
                        // store pages of those apps; any other URL is left to the WebView.
                        if (url.getUrl().toString().startsWith("kakaolink")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                            return true;
                        } else if (url.getUrl().toString().startsWith("kakaostory")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story")));
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {

                if(urlStr.startsWith("intent:")) {
                    int i = 0;

                    if((i=urlStr.indexOf("#Intent;")) < 0) {
                        return false;
                    }

                    String strIntent = urlStr.substring(7, i);

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strIntent)));
                    } catch (ActivityNotFoundException e) {
                        int end = urlStr.indexOf(";end;");
                        String pkgId = urlStr.substring(i+8, end < 0 ? urlStr.length() : end);
                        pkgId = pkgId.replaceAll("package=","");
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgId)));

                    }

                    return true;

                } else {
                    try {
                        if (urlStr.indexOf(AppConfig.baseUrl) == -1 && urlStr.indexOf(AppConfig.altBaseUrl) == -1) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr)));
                            return true;
                        } else {
                            return super.shouldOverrideUrlLoading(view, urlStr);
                        }
                    } catch (Exception e) {
                        if (urlStr.startsWith("kakaolink")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.talk")));
                            return true;
                        } else if (urlStr.startsWith("kakaostory")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.kakao.story")));
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Loads the share page that the scripts in shareItem run against.
        webView.loadUrl(AppConfig.baseUrl + "m/share.html");

        // Starts the chain of LoginCheckTask, then UserInfoTask when logged in, then PushSyncTask
        // and PushBenefitTask, which ends in showPage.
        new LoginCheckTask().execute();

		PrefStore prefStore = new PrefStore(this);

		String pushAutoLoginYn = prefStore.getString("PREF_ALIM_VALUE", "N");
		String infoPushAutoLoginYn = prefStore.getString("PREF_ALIM_INFO_VALUE", "N");

		// The banner shows only when both alert preferences are still N.
		if (!pushAutoLoginYn.equals("N") || !infoPushAutoLoginYn.equals("N")) {

			findViewById(R.id.topNoti).setVisibility(View.GONE);

			((ImageView) findViewById(R.id.closeNoti)).setOnClickListener(null);

		} else {

			findViewById(R.id.topNoti).setVisibility(View.VISIBLE);

			((ImageView) findViewById(R.id.closeNoti)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// From API 33 on, posting notifications needs a runtime permission. Without
					// it, the user sees a toast and is sent to this app's settings page.
					if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

						int grantedInfo = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
						if (grantedInfo != PackageManager.PERMISSION_GRANTED) {

							String message = AppUtils.getResourceString(
									PushHistoryActivity.appContext, R.string.option_push_request);
							AppUtils.showToast(PushHistoryActivity.appContext, message);

							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);

						} else {

							((ImageView) findViewById(R.id.closeNoti)).setBackgroundResource(R.drawable.close_on);
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("isNotiSettingY", true);
							intent.putExtras(bundle);
							// Returns isNotiSettingY true to the caller under result code 1000 and
							// closes this screen.
							setResult(1000, intent);
							finish();

						}

					} else {
						((ImageView) findViewById(R.id.closeNoti)).setBackgroundResource(R.drawable.close_on);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isNotiSettingY", true);
						intent.putExtras(bundle);
						setResult(1000, intent);
						finish();

					}
				}
			});
		}

        // Row callbacks for selection, the share popup and the benefit action. All of them index
        // pushItems by adapter position.
        itemActionListener = new PushAdapter.ItemActionListener() {

            @Override
            public void onCheckItem(int position) {

                // Toggles the row's selection, then recounts the whole list to derive the button
                // state.
                pushItems.get(position).setSelected(!pushItems.get(position).isSelected());
				adapter.notifyDataSetChanged();

                int checkedCount = 0;
                for (int i = 0; i < pushItems.size(); i++) {
                    if (pushItems.get(i).isSelected()) {
                        checkedCount++;
                    }
                }

                // Delete is shown once at least one item is selected; with none selected, cancel
                // is shown instead.
                if (checkedCount == 0) {
                    // 전체 선택되지 않음
                    allChecked = false;

					deleteButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.VISIBLE);

                } else if (checkedCount == pushItems.size()) {
                    // 전체 선택됨
                    allChecked = true;

					deleteButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);

                } else {
                    // 일부 선택됨
                    allChecked = false;

					deleteButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);

                }

				// The select-all button turns into a cancel label only when every item is
				// selected.
				if (allChecked) {
					((TextView)findViewById(R.id.btn_select_all)).setText(R.string.cancel);
				} else {
					((TextView)findViewById(R.id.btn_select_all)).setText(R.string.all_select);
				}

            }

            @Override
            public void onMoreClick(final int position, View anchorView) {

                // The popup is focusable and has a background drawable, so a touch outside it
                // dismisses it.
                View layout = LayoutInflater.from(PushHistoryActivity.this).inflate(R.layout.share_panel, null);
                final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                int[] location = new int[2];
                anchorView.getLocationInWindow(location);

                int xOff = location[0];
                int yOff = location[1];
				// The popup sits 42dp above the top-left of the anchor, which is 126 px at 480
				// dpi.
				yOff -= (int) convertDp(42);
                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOff, yOff);

                LinearLayout sendLayout = (LinearLayout) layout.findViewById(R.id.ll_send);
                LinearLayout kakaoStoryLayout = (LinearLayout) layout.findViewById(R.id.ll_kakaoStory);
                LinearLayout facebookLayout = (LinearLayout) layout.findViewById(R.id.ll_facebook);
                LinearLayout twitterLayout = (LinearLayout) layout.findViewById(R.id.ll_twitter);
                LinearLayout instagramLayout = (LinearLayout) layout.findViewById(R.id.ll_instagram);

                // Each channel is hidden when its setting is false. Instagram also needs an image,
                // and the send option needs a configured app key.
                if (AppConfig.settings.get(AppConfig.sendEnabledKey).equals("false")) {
                    sendLayout.setVisibility(View.GONE);
                }
                if (AppConfig.settings.get(AppConfig.facebookEnabledKey).equals("false")) {
                    facebookLayout.setVisibility(View.GONE);
                }
                if (AppConfig.settings.get(AppConfig.twitterEnabledKey).equals("false")) {
                    twitterLayout.setVisibility(View.GONE);
                }
                if (AppConfig.settings.get(AppConfig.kakaoStoryEnabledKey).equals("false")) {
                    kakaoStoryLayout.setVisibility(View.GONE);
                }
                if (AppConfig.settings.get(AppConfig.instagramEnabledKey).equals("false") ||
                        pushItems.get(position).getImageUrl() == null || pushItems.get(position).getImageUrl().isEmpty()) {
                    instagramLayout.setVisibility(View.GONE);
                }
                if (AppConfig.settings.get(AppConfig.sendAppKey).isEmpty()) {
                    sendLayout.setVisibility(View.GONE);
                }

                sendLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each option passes the captured position and its share type to
                        // shareItem.
                        shareItem(position, 0);
                    }

                });

                kakaoStoryLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareItem(position, 1);
                    }
                });

                facebookLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareItem(position, 2);
                    }

                });

                twitterLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareItem(position, 3);
                    }

                });

                instagramLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareItem(position, 4);
                    }

                });

            }

            // Acts only on items with a benefit and ignores the others. For a logged-in user,
            // SecureRequestTask is sent the message key along with the row id and list position,
            // and ItemUpdateHandler receives the outcome.
            @Override
            public void onDeleteItem(final int position) {

				// Items with a benefit are processed only for logged-in users; otherwise a login prompt is shown.
				if(pushItems.get(position).hasBenefit()){

					if (AppState.getInstance().isInitialized()) {

						int mDatabaseId = pushItems.get(position).getDatabaseId();

						SecureRequestTask task = new SecureRequestTask(PushHistoryActivity.this, mDatabaseId , position);
						task.setHandler(new ItemUpdateHandler());
						task.execute(pushItems.get(position).getKey());

					} else {

						// The right button only closes the dialog. The left one sets the push flag
						// in AppState and closes this screen.
						View.OnClickListener listener = new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								switch (view.getId()) {

									case R.id.btnRight: {
										AppUtils.dismissDialog();
										break;
									}

									case R.id.btnLeft: {
										AppUtils.dismissDialog();
										AppState.getInstance().setPushEnabled(true);
										finish();
										break;
									}

								}

							}

						};

						String message = AppUtils.getResourceString(appContext, R.string.benefit_login_request);
						AppUtils.createDialog(appContext, message, listener, true).show();

					}

				}

            }

        };

    }

    // Asks the shop whether the WebView's cookies belong to a logged-in user. It asks baseUrl
    // first, then altBaseUrl when the first reply is null or not valid JSON. loginIdKey and
    // loginId are only set from fields that are present in the reply.
    public class LoginCheckTask extends AsyncTask<String, Void, String> {

        private String loginId;
        private String loginIdKey;

        @Override
        protected String doInBackground(String... params) {

            ApiClient client = new ApiClient();
            String url = AppConfig.baseUrl + "m/userinfo_check.ajax.html";
            List<BasicNameValuePair> arguments = new ArrayList<BasicNameValuePair>();
            arguments.add(new BasicNameValuePair("action_type", "powerapp_login_chk"));
            CookieManager cookieManager = CookieManager.getInstance();
            // Sends the WebView's cookies for this URL, so the server sees the same session as the
            // share page.
            String cookie = cookieManager.getCookie(url);
            String response = client.request(url, 2, arguments, cookie);

            if (response == null) {

                if (response == null || response.isEmpty()) {

                    client = new ApiClient();
                    url = AppConfig.altBaseUrl + "m/userinfo_check.ajax.html";
                    arguments = new ArrayList<BasicNameValuePair>();
                    arguments.add(new BasicNameValuePair("action_type", "powerapp_login_chk"));
                    cookieManager = CookieManager.getInstance();
                    cookie = cookieManager.getCookie(url);
                    response = client.request(url, 2, arguments, cookie);

                    if(response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("login_id_key")) {
                                loginIdKey = jsonObj.getString("login_id_key");
                            }
                            if (jsonObj.has("login")) {
                                loginId = jsonObj.getString("login");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } else {

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.has("login_id_key")) {
                        loginIdKey = jsonObj.getString("login_id_key");
                    }
                    if (jsonObj.has("login")) {
                        loginId = jsonObj.getString("login");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    client = new ApiClient();
                    url = AppConfig.altBaseUrl + "m/userinfo_check.ajax.html";
                    arguments = new ArrayList<BasicNameValuePair>();
                    arguments.add(new BasicNameValuePair("action_type", "powerapp_login_chk"));
                    cookieManager = CookieManager.getInstance();
                    cookie = cookieManager.getCookie(url);
                    response = client.request(url, 2, arguments, cookie);

                    if(response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            if (jsonObj.has("login_id_key")) {
                                loginIdKey = jsonObj.getString("login_id_key");
                            }
                            if (jsonObj.has("login")) {
                                loginId = jsonObj.getString("login");
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }

			// The return value is not used; the outcome travels through the two fields.
			return "";

        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog stays up across the chain and is dismissed once the list is shown.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(String json) {

            super.onPostExecute(json);

            PrefStore app = new PrefStore(PushHistoryActivity.this);

            // The user counts as logged out when no login_id_key arrived or login is N. The
            // balance lookup is then skipped and the sync starts right away.
            if (loginIdKey == null || "N".equals(loginId)) {

                AppUtils.log(AppUtils.LogLevel.ERROR, loginId+"");

                AppState.getInstance().setInitialized(false);

                app.putString("PREF_AUTOLOGIN_VALUE", "N");

                PushSyncTask task = new PushSyncTask();

                task.execute();

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {

                AppState.getInstance().setInitialized(true);

                app.putString("PREF_AUTOLOGIN_VALUE", "Y");
                
				runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When logged in, the balances are fetched first, and UserInfoTask starts
                        // the sync when it finishes.
                        task = new UserInfoTask(loginIdKey);
                        ((UserInfoTask) task).execute();
                    }
                });

            }

        }

    }

    // Fetches the user's group and balances for token replacement, then starts PushSyncTask.
    // loadPushItems reads these fields only after this chain has finished.
    public class UserInfoTask extends AsyncTask<String, Void, String> {

        private String loginIdKey;

        public UserInfoTask(String loginIdKey) {

            this.loginIdKey = loginIdKey;

        }

        @Override
        protected String doInBackground(String... params) {

            PrefStore app = new PrefStore(appContext);
			String userId = app.getString("PREF_USER_ID", "");

			// Base64 with DEFAULT flags wraps lines and ends with a newline, which becomes part of
			// the value sent.
			String encryptedUserId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT);

            String message = "";

            ApiClient client = new ApiClient();
            String url = "https://" + AppConfig.settings.get(AppConfig.shopDomainKey) + ".commerce.example" +
                    "/list/API/powerapp_join.html";

            List<BasicNameValuePair> arguments = new ArrayList<BasicNameValuePair>();

            // legacyAdmin picks a fixed admin id instead of AppConfig.adminId; the other arguments
            // are the same.
            if (AppConfig.legacyAdmin) {

                arguments.add(new BasicNameValuePair("admin_id", "testadmin"));
                arguments.add(new BasicNameValuePair("type", "update_user_info"));
                arguments.add(new BasicNameValuePair("user_id", encryptedUserId));
                arguments.add(new BasicNameValuePair("login_id_key", loginIdKey));

            } else {

                arguments.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
                arguments.add(new BasicNameValuePair("type", "update_user_info"));
                arguments.add(new BasicNameValuePair("user_id", encryptedUserId));
                arguments.add(new BasicNameValuePair("login_id_key", loginIdKey));

            }

            String response = client.request(url, 2, arguments);

            AppUtils.log(AppUtils.LogLevel.ERROR, response);

            if (response != null) {

                try {

                    JSONObject json = new JSONObject(response);

                    // getString throws when msg is missing, and that also skips the balance fields
                    // below.
                    message = json.getString("msg");

                    if (json.has("user_group")) {
                        userGroup = json.getString("user_group");
                    }
                    if (json.has("user_reserve")) {
                        userReserve = json.getString("user_reserve");
                    }
                    if (json.has("user_emoney")) {
                        userEmoney = json.getString("user_emoney");
                    }
                    if (json.has("user_point")) {
                        userPoint = json.getString("user_point");
                    }
                    if (json.has("user_coupon")) {
                        userCoupon = json.getString("user_coupon");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return message;

        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // The sync starts whether or not the lookup succeeded.
            PushSyncTask task = new PushSyncTask();
			
            task.execute();

            if (progressDialog != null && progressDialog.isShowing()) {

                progressDialog.dismiss();

            }

        }

    }

    // Pulls message changes for this device from the push server and applies them to PushDatabase,
    // then starts PushBenefitTask. onPreExecute opens dbHelper on the main thread before
    // doInBackground uses it.
    private class PushSyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

			// The device is identified by powerapp| plus its device id, encrypted below as
			// keycode.
			String keyString = "powerapp|" +AppUtils.getDeviceId(PushHistoryActivity.appContext);
			
			AppUtils.log(AppUtils.LogLevel.ERROR, "keyCode, before Encode " +keyString);
            String searchDate="";

			try {
				String keyCode = CryptoUtil.encrypt(keyString, "YOUR_ENCRYPTION_KEY");
            	
				AppUtils.log(AppUtils.LogLevel.ERROR, "keyCode, after Encode " +keyCode);

				ApiClient client = new ApiClient();

				List<BasicNameValuePair> arguments = new ArrayList<BasicNameValuePair>();
				arguments.add(new BasicNameValuePair("shop_id", AppConfig.adminId));

                PrefStore app = new PrefStore(appContext);

                // On the first run no time is stored yet. The current time is saved for later
                // runs, but this request still sends an empty search_date.
                searchDate = app.getString("PREF_INIT_PUSHHISTORY_TIME", "");

                if(searchDate.equals("")) {
                    app.putString("PREF_INIT_PUSHHISTORY_TIME", AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
                }

                arguments.add(new BasicNameValuePair("search_date", searchDate));
				arguments.add(new BasicNameValuePair("keycode", keyCode));
				String response = client.request("https://pushapp.commerce.example/api/push_history_edit.html", 2, arguments);
				if (response != null) {
					JSONArray json = new JSONArray(response);

					int length = json.length();
					for (int index = 0; index < length; index++) {
						JSONObject object = (JSONObject) json.get(index);			
						if (object != null) {
							
							// getString throws when a field is absent, and the outer catch then
							// ends the whole loop.
							String chgType = object.getString("chg_type");
							String title = object.getString("title");
							String msg = object.getString("msg");
							String imgurl = object.getString("img_url");
							String loadurl = object.getString("link_url");
							String rkey = object.getString("rkey");
	
							// chg_type 1 adds a message, 2 marks it unread and 3 marks it read;
							// empty or other values are ignored.
							if (chgType == null || chgType.isEmpty()) {
							} else if (chgType.equals("1")) {
								dbHelper.insertItem(msg, title, rkey, imgurl, loadurl);								
							} else if (chgType.equals("2")) {
								// 미확인
								dbHelper.updateCheckYnByKey(rkey, "N");
							} else if (chgType.equals("3")) {
								dbHelper.updateCheckYnByKey(rkey, "Y");
							}

						}						
					}

					dbHelper.close();

				}
						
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
			} catch (JSONException e) {
				e.printStackTrace();
			}


			return null;
			
        }

        @Override
        protected void onPreExecute() {

            dbHelper = new PushDatabase(PushHistoryActivity.this);
            dbHelper.open();

        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Runs whether or not the sync succeeded.
            new PushBenefitTask().execute();
        }

    }
	
	// Collects the keys of all stored messages, asks the shop which of them carry a benefit,
	// rebuilds benefitMap and then shows page 0. The cursor opened in onPreExecute is read and
	// closed in doInBackground.
	private class PushBenefitTask extends AsyncTask<Void, Void, Void> {		
		@Override
		protected Void doInBackground(Void... params) {
			
			ArrayList<String> pushKeyList = new ArrayList<String>();
			String pushKey = "";
			
			String key = "";
		    
			while (cursor.moveToNext()) {
				
				String rawKey = cursor.getString(cursor.getColumnIndex("key"));
				AppUtils.log(AppUtils.LogLevel.ERROR, "key : "+rawKey);
				
				// Only the part before the first | is used, and keys without a bar add an empty
				// entry.
				if(rawKey.contains("|")){
					key = rawKey.substring(0, rawKey.indexOf("|"));
				}else{
					key="";
				}
				
				pushKeyList.add(key);
				// Keys are joined with a leading comma that is cut below. For example, a|1, b and
				// c|2 build ,a,,c and then a,,c.
				pushKey += ","+key;			
			}

			// A length of 1 means a single empty key, and the lone comma is then kept as it is.
			if(pushKey.length()>1){
				pushKey = pushKey.substring(1);

			}
			
			cursor.close();
	        dbHelper.close();
	        
	        String pushBenefitTaskUrl = AppConfig.baseUrl +"/list/API/powerapp_info.html" ;

	        AppUtils.log(AppUtils.LogLevel.INFO, "pushBenefitTask url", pushBenefitTaskUrl);
	        AppUtils.log(AppUtils.LogLevel.INFO,"admin_id", AppConfig.adminId);

	        ApiClient client = new ApiClient();
	        String response = null;
	        List<BasicNameValuePair> arguments = new ArrayList<BasicNameValuePair>();
	        
	        arguments.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
	        arguments.add(new BasicNameValuePair("type", "GET_PUSH_BENEFIT_LIST"));
			
			try {
				
				String qParam = "";
				// The query identifies this shop and device and is encrypted before sending.
				qParam = AppConfig.adminId+"|"+AppUtils.getDeviceId(PushHistoryActivity.this)+"|powerapp";
				
				AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + qParam);
				String encoderQParam = CryptoUtil.encrypt(qParam, "YOUR_ENCRYPTION_KEY");
				
				AppUtils.log(AppUtils.LogLevel.ERROR, "qParam : " + encoderQParam);
				
				arguments.add(new BasicNameValuePair("q", encoderQParam));
				arguments.add(new BasicNameValuePair("push_list", pushKey));

				AppUtils.log(AppUtils.LogLevel.ERROR, "push_list : " + pushKey);

				response = client.request(pushBenefitTaskUrl, 2, arguments);

				if (response == null ) {
					return null;
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + response);

		        JSONObject json = new JSONObject(response);
				boolean isSuccess = json.getBoolean("result");
				JSONObject data;
				
				// The map is reset as soon as a reply arrives, before the result is checked, so a
				// failed or empty reply leaves every item without a benefit.
				benefitMap = new HashMap();
				
				if (!isSuccess) {
					return null;
				}
				
				if (json.isNull("data")) {
					return null;
				}
				
				data = json.getJSONObject("data");
				
				if (!(data.length() > 0)) {
					return null;
				}
				
				for(int i=0; i < pushKeyList.size(); i++){
					
					if(pushKeyList.get(i)==null){
						continue;
					}
				
					if(pushKeyList.get(i).length()>0){
						
						try{
							// Keys missing from data, or lacking a boolean benefit, throw and are
							// skipped one at a time.
							JSONObject rkeyObject = data.getJSONObject(pushKeyList.get(i));
							boolean isTrue = rkeyObject.getBoolean("benefit");
							AppUtils.log(AppUtils.LogLevel.ERROR, "isTrue : " + isTrue);
							
							benefitMap.put(pushKeyList.get(i), isTrue);
						}catch(Exception e){
							
						}
					}
				}
				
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
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			
			dbHelper = new PushDatabase(PushHistoryActivity.this);
	        dbHelper.open();
	        
			cursor = dbHelper.getAllItems();
			totalCount = cursor.getCount();
			
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Resetting page to 0 before showPage keeps the field and the argument in step.
			page = 0;
			showPage(page);
			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
	        
		}
		
	}

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

			case R.id.btn_close : {
				this.finish();
				break;
			}
				
            case R.id.btn_edit: {

                // Edit mode is refused when there are no messages, with a toast instead.
                if (pushItems == null || pushItems.size() == 0) {
                    Toast.makeText(this, AppUtils.getResourceString(appContext, R.string.save_no_message), Toast.LENGTH_SHORT).show();
                    return;
                }

                setSelectionMode(true);

                break;

            }

            case R.id.btn_select_cancel: {

                setSelectionMode(false);
                // Leaving selection mode also clears the select-all state, so new loads are not
                // preselected.
                allChecked = false;

                break;

            }

            case R.id.btn_select_all: {

                // Select-all flips the state and applies it to every loaded item. Items loaded
                // later take it from allChecked.
                allChecked = !allChecked;

                if (allChecked) {

                    ((TextView)findViewById(R.id.btn_select_all)).setText(R.string.cancel);
                    deleteButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);

                } else {

                    ((TextView)findViewById(R.id.btn_select_all)).setText(R.string.all_select);
                    deleteButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);

                }

                for (int i = 0; i < pushItems.size(); i++) {
                    pushItems.get(i).setSelected(allChecked);
                }

                adapter.notifyDataSetChanged();

                break;

            }
			
            case R.id.btn_delete: {

                // Collects database ids rather than positions, because showPage rebuilds the list
                // after deletion.
                ArrayList deletableList = new ArrayList();

                for (int i = 0; i < pushItems.size(); i++) {
					
					if (pushItems.get(i).isSelected()) {
						deletableList.add(pushItems.get(i).getDatabaseId());
					}
                }

                int count = deletableList.size();
                
                if (count == 0) {
					
					Toast.makeText(this, AppUtils.getResourceString(appContext, R.string.save_nonselected), Toast.LENGTH_SHORT).show();
                    return;
				}
					
				dbHelper = new PushDatabase(this);
				dbHelper.open();
				
                for (int i = 0; i < count; i++) {
					
                    // Unboxes the Integer that was stored from getDatabaseId.
                    int dbId = (int) deletableList.get(i);
					AppUtils.log(AppUtils.LogLevel.ERROR, dbId+"");
                    dbHelper.deleteItem(dbId);
					
                }

                dbHelper.close();

                page = 0;
                showPage(page);
				
				Toast.makeText(this, count  + " " + AppUtils.getResourceString(appContext, R.string.save_delete_complete), Toast.LENGTH_SHORT).show();

				// callOnClick runs the cancel handler directly, which leaves selection mode and
				// clears allChecked.
				cancelButton.callOnClick();
                
				break;

            }

        }

    }

    // Applies the title font from FontProvider to the five header buttons found in initViews.
    private void applyTypeface() {

        Typeface fontTitle = FontProvider.getTypeface(this, FontProvider.FontStyle.TITLE_FONT);

        editButton.setTypeface(fontTitle);
        selectAllButton.setTypeface(fontTitle);
        cancelButton.setTypeface(fontTitle);
        deleteButton.setTypeface(fontTitle);
        closeButton.setTypeface(fontTitle);

    }

    // Swaps the edit and close buttons for select-all and cancel. Delete is hidden both on
    // entering and on leaving, and onCheckItem and select-all show it once something is selected.
    private void setSelectionMode(boolean editMode) {
        int normalModeVisibility = editMode ? View.GONE : View.VISIBLE;
        int editModeVisibility = editMode ? View.VISIBLE : View.GONE;

        editButton.setVisibility(normalModeVisibility);
        selectAllButton.setVisibility(editModeVisibility);
        deleteButton.setVisibility(View.GONE);
        cancelButton.setVisibility(editModeVisibility);
        closeButton.setVisibility(normalModeVisibility);

        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }


	// Bound to the looper of the thread that creates it, which is the main thread in onDeleteItem,
	// so list updates run there. For what 0, the row id in arg1 is marked read and the item at
	// position arg2 has its checked flag cleared.
	public class ItemUpdateHandler extends Handler {

		@Override
	    public void handleMessage(Message message) {

	        if (message.what == 0) {
	        	
	    		dbHelper = new PushDatabase(PushHistoryActivity.this);
	            dbHelper.open();

				AppUtils.log(AppUtils.LogLevel.ERROR, "mDatabaseId : " + message.arg1 + " , Position:" + message.arg2);
	            dbHelper.updateCheckYnById(message.arg1, "Y");
	            dbHelper.close();
	            
	            pushItems.get(message.arg2).setChecked(false);
	            adapter.notifyDataSetChanged();
	        	
	        }
	    }
	}
	
    // Appends a semicolon, the encrypted device suffix and the app's build marker to the WebView's
    // User-Agent. It does this only once: if the current string already ends with the marker, it
    // is left unchanged.
    private void appendUserAgent() {

        String ua = webView.getSettings().getUserAgentString();

        AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent before: " + webView.getSettings().getUserAgentString());

        if (!ua.endsWith(";powerapp_build_20160615; commerceapp")) {

            String suffix = buildUserAgentSuffix();

            String additionalUA = ";" + suffix + ";powerapp_build_20160615; commerceapp";

            webView.getSettings().setUserAgentString(ua + additionalUA);

            AppUtils.log(AppUtils.LogLevel.ERROR,"User-Agent after: " + webView.getSettings().getUserAgentString());

        } else {

            AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());

        }

    }
	// Receives the results of evaluateScript calls and ignores them.
	private ValueCallback valueCallback = new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String value) {}
	};
}
