/*
 * Shows the saved bookmarks in pages read from the local database, lets the user select and delete
 * them, and offers share options for each entry. loadBookmarks fills the shared bookmarks list
 * that the adapter draws, and onScroll asks for the next page when the end of the list is visible.
 * The edit, select-all, delete and done buttons switch the adapter between browsing and selection.
 * A hidden WebView loads the site's share page so that share can run page scripts, and its user
 * agent carries an encrypted device tag. Every load ends by clicking done, which leaves the list
 * in browsing mode with nothing selected.
 */
package com.quavalio.powerapp.pencafe.powerfolder;

import bottomSheetLayout.BookmarkItem;
import bottomSheetLayout.PushDatabase;

import app.util.CryptoUtil;
import util.AppConfig;
import util.AppUtils;
import app.util.FontProvider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalio.powerapp.pencafe.MainActivity;
import com.quavalio.powerapp.pencafe.R;
import com.quavalio.powerapp.pencafe.ShareActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class BookMarkActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {

	private Context context;
	private ListView listView;
	private TextView editButton;
	private TextView selectAllButton;
	private TextView deleteButton;
	private TextView doneButton;
	private TextView cancelButton;

	/**
	 * Replaced by a new helper on each load; the delete branch reuses the last one, so a load must
	 * have run first, which onCreate ensures.
	 */
	private PushDatabase dbHelper;
	private Cursor cursor;
	/**
	 * Flipped by the select-all button before it is applied, so the done case sets it to true and
	 * clicks to force it back to false.
	 */
	private boolean allSelected = false;
	/**
	 * Same list object that the adapter holds; loads append to it or clear it in place, and delete
	 * and select-all read it.
	 */
	private ArrayList bookmarks;
	private BookmarkAdapter adapter;
	private BookmarkAdapter.ShareListener shareListener;
	private WebView webView;
	/**
	 * True while a page is loading, so onScroll does not start another load from the scroll events
	 * the load itself causes.
	 */
	private boolean loading;
	/**
	 * Running total of rows read across all loads; it is not reset when the list is reloaded from
	 * the start.
	 */
	private int loadedCount = 0;
	/**
	 * Offset for the next page; reset to 0 on a first load and advanced by 10 after each non-empty
	 * load, which assumes pages of at most 10 rows.
	 */
	private int nextOffset = 0;
	/**
	 * Row count of the last non-empty load; onScroll zeroes it before asking for another page, and
	 * a load that returns rows sets it again, so no second request starts for the same page.
	 */
	private int lastCount = 0;

	/**
	 * Passed with every script that share runs; the returned value is cast to String for
	 * handleResult.
	 */
	private ValueCallback jsCallback = new ValueCallback()
	{
		@Override
		public void onReceiveValue(Object value) {
			handleResult((String)value);
		}

		void handleResult(String value)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark);

		context = this;

		// Views and the share listener must exist before the first load, which builds the adapter
		// with that listener and clicks the done button.
		initViews();
		applyFonts();
		// First page at offset 0, with first true so any earlier list content is cleared.
		loadBookmarks(0, true);
	}

	private void applyFonts() {
		Typeface typeface = FontProvider.getTypeface(context, FontProvider.FontStyle.TITLE_FONT);
		editButton.setTypeface(typeface);
		selectAllButton.setTypeface(typeface);
		doneButton.setTypeface(typeface);
		deleteButton.setTypeface(typeface);
		cancelButton.setTypeface(typeface);
	}

	private void initViews() {
		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(AppUtils.getString(context, R.string.bookmark));

		TextView noDataView = (TextView) findViewById(R.id.noDataView);
		noDataView.setText(AppUtils.getString(context, R.string.no_bookmark));

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(this);

		editButton = (TextView) findViewById(R.id.editButton);
		editButton.setOnClickListener(this);

		selectAllButton = (TextView) findViewById(R.id.selectAllButton);
		selectAllButton.setOnClickListener(this);

		deleteButton = (TextView) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);

		doneButton = (TextView) findViewById(R.id.doneButton);
		doneButton.setOnClickListener(this);

		cancelButton = (TextView) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView);
		// Set before any page loads, so the first request already carries the tagged agent string.
		updateUserAgent();
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("intent:")) {
					String naviProtocol = "intent:";
					String startProtocol = "#Intent;";
					String endProtocol = ";end;";
					String packageProtocol = "package=";

					int n = url.indexOf(startProtocol);

					// Without the #Intent; part the link is left for the WebView to load itself.
					if (n < 0) {
						return false;
					} else {
						try {
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url.substring(naviProtocol.length(), n))));
						} catch (ActivityNotFoundException e) {
							// no app for the intent: open its package in the store
							int s = n + startProtocol.length();
							n = url.indexOf(endProtocol);
							// With no ;end; marker the package part runs to the end of the URL.
							if (n < 0) {
								n = url.length();
							}
							String pack = url.substring(s, n).replaceAll(packageProtocol, "");
							startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + pack)));
						}
						return true;
					}
				}

				// Any URL that does not contain the base URL goes to another app; either way true
				// is returned, so the WebView never navigates itself for non-intent links.
				try {
					if (url.indexOf(AppConfig.baseUrl) == -1) {
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(url)));
					}
					return true;
				}
				catch (Exception e) {
					if (url.startsWith("kakaolink")) {
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.kakao.talk")));
						return true;
					} else if (url.startsWith("kakaostory")) {
						startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.kakao.story")));
						return true;
					}
					return false;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(AppConfig.baseUrl + "m/share.html");

		// Builds a new popup for each tap on a row's share label; it is focusable, so a tap
		// outside closes it.
		shareListener = new BookmarkAdapter.ShareListener() {
			@Override
			public void onShareClick(final BookmarkItem item, View view) {
				View contentView = LayoutInflater.from(context).inflate(R.layout.slayout_share_menu, null);
				PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				// position of the anchor view in its window
				int mCoords[] = new int[2];
				view.getLocationInWindow(mCoords);

				int xPos = mCoords[0];
				int yPos = mCoords[1];

				// The popup's top-left corner is placed 42 dp above the anchor's top-left corner,
				// in window coordinates.
				popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, xPos, yPos - (int) dp(42.0F));
				final LinearLayout mShareSns = (LinearLayout) contentView.findViewById(R.id.mShareSns);
				final LinearLayout kakao = (LinearLayout) contentView.findViewById(R.id.kakao);
				final LinearLayout facebook = (LinearLayout) contentView.findViewById(R.id.facebook);
				final LinearLayout twitter = (LinearLayout) contentView.findViewById(R.id.twitter);
				final LinearLayout mShareRegist = (LinearLayout) contentView.findViewById(R.id.mShareRegist);

				// Settings flags: an option is hidden only when its value is exactly the text
				// false.
				String menuKakaolink = AppConfig.settings.get(AppConfig.menuKakaoLink);
				String menuFacebook = AppConfig.settings.get(AppConfig.menuFacebook);
				String menuTwitter = AppConfig.settings.get(AppConfig.menuTwitter);
				String menuKakaoStory = AppConfig.settings.get(AppConfig.menuKakaoStory);
				String menuWishlist = AppConfig.settings.get(AppConfig.menuWishlist);

				if(menuKakaolink.equals("false")){
					mShareSns.setVisibility(View.GONE);
				}
				if(menuFacebook.equals("false")){
					facebook.setVisibility(View.GONE);
				}
				if(menuTwitter.equals("false")){
					twitter.setVisibility(View.GONE);
				}
				if(menuKakaoStory.equals("false")){
					kakao.setVisibility(View.GONE);
				}
				if(menuWishlist.equals("false")){
					mShareRegist.setVisibility(View.GONE);
				}
				// The first option also needs a non-empty link key, since share passes that key to
				// the page script.
				if(AppConfig.settings.get(AppConfig.kakaoLinkKey).isEmpty()){
					mShareSns.setVisibility(View.GONE);
				}

				// Each option passes its menu code to share, which picks the share channel from
				// it.
				mShareSns.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(item, 0);
					}
				});

				kakao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(item, 1);
					}
				});

				facebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(item, 2);
					}
				});

				twitter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(item, 3);
					}
				});

				mShareRegist.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						share(item, 4);
					}
				});
			}
		};
	}

	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again; a null value becomes the text null. Example: it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Codes 0 and 1 run a function of the share page through the WebView, codes 2 and 3 open a
	 * share URL in ShareActivity, and any other code does nothing.
	 */
	private void share(BookmarkItem item, int menu) {
		String title = item.getTitle();
		String tweetText = item.getTitle() + "\n";
		String content =  item.getTitle() + "\n";
		String imgUrl = item.getImageUrl();
		String linkUrl = item.getUrl();

		AppUtils.log(AppUtils.LogLevel.ERROR, "mShareURL :" + linkUrl);
		AppUtils.log(AppUtils.LogLevel.ERROR, "mShareImg :" + imgUrl);

		if (menu == 0) {
			try {
				// Title and content are URL-encoded before JS escaping. Example: title A B gives
				// content A+B%0A, since URLEncoder writes a space as + and a newline as %0A. If
				// encoding fails, both keep the raw text.
				String encodedContent = URLEncoder.encode(content, "UTF-8");
				title = URLEncoder.encode(item.getTitle(), "UTF-8");
				content = encodedContent;
			} catch (Exception e) {
				e.printStackTrace();
				title = item.getTitle();
			}

			// The image size is passed as a fixed 200 by 200, and the bookmark link is given
			// twice.
			String param = "javascript:sendToImg('"+ AppConfig.settings.get(AppConfig.kakaoLinkKey) +"'," +
					"'"+ escapeJs(content) + "'," +
					"'"+ escapeJs(title) +"'," +
					"'"+ escapeJs(imgUrl) +"',"+
					"'200','200'," +
					"'"+ escapeJs(linkUrl) +"'," +
					"'"+ escapeJs(linkUrl) +"'"+
					")";

			// Without an image, the text-only function is called with the same key, content, title
			// and link twice.
			if(imgUrl == null || imgUrl.isEmpty()){
				param = "javascript:sendToText('"+ AppConfig.settings.get(AppConfig.kakaoLinkKey) +"'," +
						"'"+ escapeJs(content) + "'," +
						"'"+ escapeJs(title) +"'," +
						"'"+ escapeJs(linkUrl) +"'," +
						"'"+ escapeJs(linkUrl) +"'"+
						")";
			}
			AppUtils.evaluateJs(webView, param, jsCallback);
		} else if (menu == 1) {
			String storyTitle;
			String storyDesc;
			try {
				// If any encoding fails, title stays raw and both story fields fall back to the
				// raw title.
				String encodedTitle = URLEncoder.encode(title, "UTF-8");
				storyTitle = URLEncoder.encode(item.getTitle(), "UTF-8");
				storyDesc = URLEncoder.encode(item.getTitle(), "UTF-8");
				title = encodedTitle;
			} catch (Exception e) {
				e.printStackTrace();
				storyTitle = item.getTitle();
				storyDesc = item.getTitle();
			}
			String param = "javascript:send_kakao_story('"+ escapeJs(linkUrl) +"'," +
					"'"+ escapeJs(title) +"'," +
					"'"+ escapeJs(storyTitle) +"'," +
					"'"+ escapeJs(storyDesc) +"'," +
					"'"+ escapeJs(imgUrl) +"'" +
					")";
			AppUtils.evaluateJs(webView, param, jsCallback);
		} else if (menu == 2){
			try {
				// The bookmark link is URL-encoded once as the u parameter of the share URL.
				String link = "https://www.facebook.com/sharer.php?u="+ URLEncoder.encode(linkUrl, "UTF-8");
				Intent intent = new Intent(context, ShareActivity.class);
				intent.putExtra("url", link);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (menu == 3){
			try {
				// Text and link are each URL-encoded once, as the text and url parameters.
				String link = "https://www.twitter.com/share?text="+ URLEncoder.encode(tweetText, "UTF-8")
						+ "&url=" + URLEncoder.encode(linkUrl, "UTF-8");
				Intent intent = new Intent(context, ShareActivity.class);
				intent.putExtra("url", link);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts dp to pixels by densityDpi over 160 (DisplayMetrics.DENSITY_DEFAULT). Example: 42
	 * dp at 480 dpi gives 126 px.
	 */
	private float dp(float dp) {
		return dp * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	}

	/**
	 * Encrypts the device id for the user agent; any of the caught exceptions leaves the tag
	 * empty, and an empty tag gets no prefix.
	 */
	private String getAgentTag() {
		String agentTag = "";

		try {
			String key = "YOUR_32_CHARACTER_ENCRYPTION_KEY";
			agentTag = CryptoUtil.encrypt(AppUtils.getDeviceId(this), key);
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

		if (!agentTag.isEmpty()) {
			agentTag = "PowerApp_" + agentTag;
		}

		// Line breaks are removed so the tag stays on one line of the agent string.
		return agentTag.replace("\n", "");
	}

	private void updateUserAgent() {
		String defaultUserAgent = webView.getSettings().getUserAgentString();
		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent before: " + webView.getSettings().getUserAgentString());
		String version = "powerapp_build_20160615";

		// The agent already ends with the build marker, so appending again would repeat the tag.
		if (defaultUserAgent.endsWith(";" + version + "; vendorclient")) {
			AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());
			return;
		}

		// Example: a default agent D with tag T becomes D;PowerApp_T; followed by the version and
		// vendorclient; with an empty tag the two semicolons sit side by side.
		String agent = defaultUserAgent + ";" + getAgentTag() + ";" + version + "; vendorclient";

		webView.getSettings().setUserAgentString(agent);
		AppUtils.log(AppUtils.LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
	}

	/**
	 * Loads the URL in MainActivity's static WebView and closes this screen, so that WebView must
	 * already exist; the adapter's row tap calls this.
	 */
	public void openInMain(String url) {
		MainActivity.webView.loadUrl(url);
		finish();
	}

	/**
	 * Reads one page at the given offset and appends its rows. Example: pages of 10 and then 4
	 * rows give a list of 14 and nextOffset 20, and onScroll then stops because 20 exceeds 14.
	 */
	public void loadBookmarks(int offset, boolean first) {
		loading = true;

		// Adapter and list are created once; later loads reuse the same list object.
		if (adapter == null) {
			bookmarks = new ArrayList();

			adapter = new BookmarkAdapter(context, bookmarks, shareListener);
			listView.setAdapter(adapter);
		}

		dbHelper = new PushDatabase(BookMarkActivity.this);
		dbHelper.open();

		cursor = null;

		int count = 0;

		cursor = dbHelper.query(offset);
		count = cursor.getCount();

		if (count != 0) {
			// On a first load the list is cleared only here, after the query has returned rows; an
			// empty first load hides the list and shows the empty view instead.
			if (first) {
				nextOffset = 0;
				if (bookmarks != null && bookmarks.size() > 0) {
					bookmarks.clear();
				}
			}

			TextView noDataView = (TextView) findViewById(R.id.noDataView);
			noDataView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String title = cursor.getString(cursor.getColumnIndex("bookmark_title"));
				String url = cursor.getString(cursor.getColumnIndex("bookmark_url"));
				String imgUrl = cursor.getString(cursor.getColumnIndex("bookmark_imgurl"));

				BookmarkItem item = new BookmarkItem();
				item.setId(id);
				item.setTitle(title);
				item.setUrl(url);
				item.setImageUrl(imgUrl);
				bookmarks.add(item);
			}

			loadedCount += count;
			dbHelper.close();
			adapter.setItems(bookmarks);
			lastCount = count;
			// Advances by a fixed page of 10 whatever the count; onScroll compares it with the
			// list size to tell whether the last page was full.
			nextOffset += 10;
		} else if (first) {
			listView.setVisibility(View.GONE);
			TextView noDataView = (TextView) findViewById(R.id.noDataView);
			noDataView.setVisibility(View.VISIBLE);
		}

		// Leaves selection mode and clears every selection after each load, through the done case.
		doneButton.performClick();
		loading = false;
	}

	/**
	 * True shows select-all, delete and done and hides edit and cancel; false does the reverse.
	 */
	private void setSelectMode(boolean b) {
		int normalMode = b ? View.GONE : View.VISIBLE;
		int editMode = b ? View.VISIBLE : View.GONE;

		editButton.setVisibility(normalMode);
		cancelButton.setVisibility(normalMode);

		selectAllButton.setVisibility(editMode);
		deleteButton.setVisibility(editMode);
		doneButton.setVisibility(editMode);

		// The adapter does not redraw when its mode changes, so notify follows.
		adapter.setSelectMode(b);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.editButton:
				// Selection mode is not entered while no bookmark is loaded.
				if (bookmarks == null || bookmarks.size() == 0) {
					Toast.makeText(context, AppUtils.getString(context, R.string.no_bookmark), Toast.LENGTH_SHORT).show();
					return;
				}

				setSelectMode(true);
				break;
			case R.id.selectAllButton:
				// Toggles, relabels the button, then applies the new state to every loaded item.
				allSelected = !allSelected;
				if (allSelected) {
					((TextView) findViewById(R.id.selectAllButton)).setText(R.string.unselect);
				} else {
					((TextView) findViewById(R.id.selectAllButton)).setText(R.string.select);
				}
				for (int i = 0; i < bookmarks.size(); i++) {
					((BookmarkItem) bookmarks.get(i)).setSelected(allSelected);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.deleteButton:
				// Collects ids of selected items, deletes them in one open session, then reloads
				// from the first page.
				ArrayList<Integer> deletes = new ArrayList();
				for (int i = 0, len = bookmarks.size(); i < len; ++i) {
					BookmarkItem item = (BookmarkItem) bookmarks.get(i);
					if (item.isSelected()) {
						deletes.add(item.getId());
					}
				}
				int len = deletes.size();
				if (len == 0) {
					Toast.makeText(context, AppUtils.getString(context, R.string.no_selected_bookma), Toast.LENGTH_SHORT).show();
					return;
				}

				dbHelper.open();
				for (int i = 0; i < len; ++i) {
					dbHelper.delete(deletes.get(i).intValue());
				}
				dbHelper.close();
				// The deleted count is put in front of the message.
				Toast.makeText(context, len + AppUtils.getString(context, R.string.has_been_deleted), Toast.LENGTH_SHORT).show();

				// The reload resets paging, so only the first page comes back until scrolling asks
				// for more.
				loadBookmarks(0, true);
				break;
			case R.id.doneButton:
				setSelectMode(false);
				// Set to true so the click below flips it to false, labels the button select and
				// deselects every item.
				allSelected = true;
				selectAllButton.performClick();
				break;
			case R.id.cancelButton:
				finish();
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Acts only when not loading, the list is non-empty and the last row is visible. Example:
		// 10 rows with 6 visible pass when the first visible index is 4, but not at 3.
		if (loading || totalItemCount == 0 || (totalItemCount - visibleItemCount) > firstVisibleItem) {
			return;
		}
		// A list shorter than nextOffset means the last page had fewer than 10 rows, so there is
		// nothing more to read.
		if (bookmarks == null || nextOffset > bookmarks.size()) {
			return;
		}
		// Stops when no load has returned rows yet, or when a request for this page is already
		// under way.
		if (nextOffset <= 0 || lastCount <= 0) {
			return;
		}
		lastCount = 0;
		loadBookmarks(nextOffset, false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
