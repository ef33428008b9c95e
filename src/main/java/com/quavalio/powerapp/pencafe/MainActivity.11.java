/*
 * Hosts the shop's main web screen and reacts to app-wide state changes delivered as handler
 * messages. onResume registers a receiver for push-badge broadcasts, installs a UiUpdateHandler as
 * the AppState listener, and resumes the web views. SessionEventHandler turns a pending page type
 * stored in AppState into drawer actions, delayed page loads, a share intent, or other activities,
 * and then clears it. refreshBadge shows or hides the badge views and, when hiding, may report the
 * stored push log key through NotificationReceiver.PushStatsTask. The shared AppState singleton
 * and preferences carry state between these paths.
 */
package com.quavalio.powerapp.pencafe;

import app.util.AppConfig;
import app.util.AppState;
import app.util.AppUtils;
import app.util.AppWebView;
import app.util.PrefStore;
import app.util.UserNameTask;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.quavalio.powerapp.pencafe.receiver.NotificationReceiver;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

/**
 *
 * @brief 메인 페이지
 * @file MainActivity.java
 * The type Main activity.
 *
 */
@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {
	private static Context appContext;
	/**
	 * Static so the handlers and delayed runnables below can load pages into the same view the
	 * activity shows.
	 */
	public static WebView webView;

	private DrawerLayout drawerLayout;
	private ImageView barcodeImage;
	private CoordinatorLayout.e_2 folderLayoutParams;
	private AppWebView overlayWebView;
	private AppWebView cacheHolder;
	private LinearLayout menuLayout;
	private String autoLoginValue;
	private View.OnClickListener menuClickListener;
	private ImageView badgeIcon;
	private LinearLayout badgeContainer;
	/**
	 * Preference flags read in refreshBadge are compared to "Y"; this field holds a related value
	 * for the activity.
	 */
	private String alimInfoValue2;
	private String cookieValue;
	/**
	 * Registered in onResume for the push-badge action; a broadcast shows both badge views.
	 */
	private NetworkReceiver networkReceiver;
	private UploadStep uploadStep;
	private String pageUrl;
	private boolean alertEnabled;
	/**
	 * Set when a notification should clear the badge; onResume resets it and hides the badge once.
	 */
	private boolean isNotifying;
	private TimePickerDialog.OnTimeSetListener timeSetListener;
	private TimePickerDialog.OnTimeSetListener endTimeListener;

	public class ActiveHandler extends Handler {
		private boolean active = false;

		/**
		 * Returns the handler's active flag, which starts false and has no setter here.
		 */
		static boolean isActive(ActiveHandler handler) {
			return handler.active;
		}
	}

	@Override
	public void onResume() {
		// Applies the locale before the receiver and listener are set up, so any UI refreshed
		// afterward uses it.
		applyLocale();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.quavalio.powerapp.pencafe.pushbadge");
		registerReceiver(networkReceiver, filter, Context.RECEIVER_EXPORTED);

		AppUtils.log(AppUtils.LogLevel.ERROR, "onResume ++ ");
		UiUpdateHandler handler = new UiUpdateHandler();
		// A new UiUpdateHandler replaces the previous AppState listener on every resume.
		AppState.getInstance().setListener(handler);
		super.onResume();
		if (webView != null) {
			webView.onResume();
			boolean state = AppState.getInstance().isPushEnabled();
			if (webView != null && webView.getUrl() != null) {
				// When the push flag is set, the current URL is stored as the coupon code and the
				// login page opens. A later message with what == 3 reloads that stored URL, so the
				// user comes back to the same page. The flag is then cleared so this happens only
				// once.
				if (state) {
					AppState.getInstance().setCouponCode(webView.getUrl());
					webView.loadUrl(AppConfig.baseUrl + "m/login.html");
					AppState.getInstance().setPushEnabled(false);
				}
			}
		}
		if (overlayWebView != null) {
			overlayWebView.onResume();
		}
		if (cacheHolder != null) {
			cacheHolder.onResume();
		}

		// Calls refreshBadge(false, false), which hides both badge views and cancels notification
		// 100.
		if (isNotifying) {
			isNotifying = false;
			refreshBadge(false, false);
		}

		AppUtils.log(AppUtils.LogLevel.ERROR, "onResume -- ");
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		AppUtils.log(AppUtils.LogLevel.ERROR, "++onSaveInstanceState++");
		super.onSaveInstanceState(bundle);
		AppUtils.log(AppUtils.LogLevel.ERROR, "--onSaveInstanceState--");
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {

			case R.id.startTime:
				// Acts only on ACTION_UP, so one tap opens a single picker instead of one per
				// touch event.
				if(event.getAction() == MotionEvent.ACTION_UP) {
					final Calendar c = Calendar.getInstance();
					// Starts at the current hour and minute in 24-hour format; the chosen time
					// goes to timeSetListener.
					TimePickerDialog mTimePicker1 = new TimePickerDialog(this, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
					mTimePicker1.show();
				}
				break;
			case R.id.endTime:
				if(event.getAction() == MotionEvent.ACTION_UP) {
					final Calendar c = Calendar.getInstance();
					TimePickerDialog mTimePicker2 = new TimePickerDialog(this, endTimeListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
					mTimePicker2.show();
				}
				break;

		}
		// Returning false leaves the touch unconsumed, so the view's normal handling still runs.
		return false;
	}

	/**
	 *
	 * @brief 푸시 배지 브로드캐스트를 받으면 배지를 표시한다
	 * NetworkReceiver
	 */

	private class NetworkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			refreshBadge(true, true);
		}
	}


	/**
	 *
	 * @brief 세션상태관리
	 */

	public class SessionEventHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// what == 1 handles a pending page type. If arg1 == 1, the session is marked
			// initialized first, so the login checks below already see it.
			if(msg.what == 1){
				if (msg.arg1 == 1)
					AppState.getInstance().setInitialized(true);
				AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler ++ ");
				AppState appState = AppState.getInstance();

				AppState.PageType pageType = appState.getBookmarkDialog();
				// A null page type is treated as NONE, and NONE matches no case. Every other case
				// resets the type to NONE so the request runs only once.
				pageType = (pageType == null) ?  AppState.PageType.NONE : pageType;
				String returnUrl = "";
				switch (pageType) {
					case REVIEW:
						if (MainActivity.getDrawerLayout(MainActivity.this).C(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).d(Gravity.RIGHT);

						if (AppState.getInstance().isInitialized()) {
							Handler handler =  new Handler();
							// Waits 2000 ms before loading the review page.
							handler.postDelayed(new Runnable() {
								public void run() {
									webView.loadUrl(AppConfig.baseUrl +  "m/simple_review.html");
								}
							}, 2000);

						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), 2131624179), Toast.LENGTH_LONG).show();
							try {
								// Encodes the current URL as return_url. If encoding fails,
								// returnUrl stays "" and login opens with an empty return_url.
								returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							webView.loadUrl(AppConfig.baseUrl +  "m/login.html?return_url=" + returnUrl);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case PUSH:
						if (MainActivity.getDrawerLayout(MainActivity.this).C(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).d(Gravity.RIGHT);
						// Any configured value other than "N" asks the page for its login state
						// through JavaScript; the result arrives at the value callback while the
						// pending flag is set. "N" opens the push history screen directly with
						// request code 1000.
						if (!((String)AppConfig.values.get(AppConfig.pushLoginCheckKey)).equals("N")) {
							MainActivity.setLoginCheckPending(MainActivity.this, true);
							AppUtils.runJavascript(webView, "javascript:checkPowerappLoginState();", MainActivity.getValueCallback(MainActivity.this));
						}else {
							Intent pushHistoryIntent = new Intent(MainActivity.this, PushHistoryActivity.class);
							startActivityForResult(pushHistoryIntent, 1000);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case QNA:
						if (MainActivity.getDrawerLayout(MainActivity.this).C(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).d(Gravity.RIGHT);
						if (AppState.getInstance().isInitialized()) {
							Handler handler =  new Handler();
							handler.postDelayed(new Runnable() {
								public void run() {
									webView.loadUrl(AppConfig.baseUrl +  "m/mypage.html?mypage_type=mym2mwrite");
								}
							}, 2000);
						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), 2131624171), Toast.LENGTH_LONG).show();
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);

						break;

					case MORE:
						if (MainActivity.getDrawerLayout(MainActivity.this).C(Gravity.RIGHT)){
							MainActivity.getDrawerLayout(MainActivity.this).d(Gravity.RIGHT);
						}else {
							// Closes the right drawer if it is open; otherwise opens it only after
							// the page has finished loading.
							if (MainActivity.isPageFinished(MainActivity.this))
								MainActivity.getDrawerLayout(MainActivity.this).J(Gravity.RIGHT);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case INVITE:
						if (MainActivity.getDrawerLayout(MainActivity.this).C(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).d(Gravity.RIGHT);
						if (AppState.getInstance().isInitialized()) {

							Intent inviteShare;
							PrefStore pref = new PrefStore(MainActivity.this);
							String user_id = pref.getString("PREF_USER_ID", "");
							String user_name = pref.getString("PREF_USER_NAME", "");
							String shareBody;
							// When no name is stored, a UserNameTask fetches it by user ID. get()
							// waits for its result before the share text is built; on interruption
							// or failure the name keeps its prior value.
							if (user_name == null || user_name.length() == 0) {

								UserNameTask login = new UserNameTask(MainActivity.this, user_id);
								try {
									user_name = login.execute().get();
								} catch (InterruptedException e) {
									e.printStackTrace();
								} catch (ExecutionException e) {
									e.printStackTrace();
								}

							}

							MainActivity.setInviteOption(MainActivity.this, (String) AppConfig.values.get(AppConfig.inviteUserInfoKey));
							String userInfo = "";
							// Boolean.parseBoolean is true only for "true" in any case; null or
							// other values leave userInfo empty. When true, userInfo holds the
							// name and ID if a name exists, otherwise only the ID.
							if (Boolean.parseBoolean(MainActivity.getInviteOption(MainActivity.this))) {
								if (user_name != null && user_name.length() != 0) {
									userInfo = String.format(AppUtils.getString(MainActivity.getAppContext(), 2131624046) + " %s"
											+ AppUtils.getString(MainActivity.getAppContext(), 2131624047) + ":%s\n", user_name, user_id);

								} else {
									userInfo = String.format(AppUtils.getString(MainActivity.getAppContext(), 2131624045) + ":%s\n", user_id);

								}
							}

							String titleStr = (String) AppConfig.values.get(AppConfig.appNameKey);
							String title =  titleStr + " " + AppUtils.getString(MainActivity.getAppContext(), 2131624203) +"\n";
							String content = AppConfig.baseUrl  +               "m/app.html";
							// The share text is the title line, then the optional user line, then
							// the app page URL under AppConfig.baseUrl.
							shareBody = title + userInfo + content;
							inviteShare = new Intent();
							inviteShare.setAction(Intent.ACTION_SEND);
							inviteShare.putExtra(Intent.EXTRA_TEXT, shareBody);
							inviteShare.setType("text/plain");
							inviteShare.putExtra(Intent.EXTRA_TITLE, getResources().getText(2131624191));
							startActivity(inviteShare);
						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), 2131624095), Toast.LENGTH_LONG).show();
							try {
								returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							webView.loadUrl(AppConfig.baseUrl +  "m/login.html?return_url=" + returnUrl);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;

					case DELIVERY:
						if (MainActivity.getDrawerLayout(MainActivity.this).C(Gravity.RIGHT))
							MainActivity.getDrawerLayout(MainActivity.this).d(Gravity.RIGHT);
						if (AppState.getInstance().isInitialized()) {
							Intent deliveryIntent = new Intent(MainActivity.this, DeliveryActivity.class);
							startActivity(deliveryIntent);
						} else {
							Toast.makeText(MainActivity.this, AppUtils.getString(MainActivity.getAppContext(), 2131624035), Toast.LENGTH_LONG).show();
							try {
								returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							webView.loadUrl(AppConfig.baseUrl +  "m/login.html?return_url=" + returnUrl);
						}
						appState.setBookmarkDialog(AppState.PageType.NONE);
						break;
				}

				AppUtils.log(AppUtils.LogLevel.ERROR, "SessionEventHandler -- ");
			}else if(msg.what == 2){
				//backbutton
				Handler handler =  new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						String backUrl = AppState.getInstance().getDeliveryCode();
						if(backUrl == null || backUrl.length() == 0 ){
							if (webView.canGoBack())
								MainActivity.navigateBack(MainActivity.this);
						}else{
							AppUtils.log(AppUtils.LogLevel.ERROR, "backurl : " + backUrl);
							webView.loadUrl(backUrl);
						}
					}
				}, 2000);
			}else if(msg.what == 3){
				if (msg.arg1 == 1)
					AppState.getInstance().setInitialized(true);
				Handler handler =  new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						String couponCode = AppState.getInstance().getCouponCode();
						if(couponCode == null || couponCode.length() == 0)
							couponCode = AppConfig.baseUrl +  "m/main.html";
						webView.loadUrl(couponCode);
					}
				}, 2000);
			}
		}
	}

	public enum UploadStep {
		NONE,
		INIT,
		GALLY,
		SETTING,
		FILE_UPLOAD,
		COMPLETE
	}


	/**
	 * show controls the badge container and alimOn controls the badge icon. If either is false,
	 * notification 100 is cancelled. Stats are then sent only when the stored badge count is above
	 * 0, a push log key exists, and either alim preference is "Y". For example, refreshBadge(true,
	 * false) hides only the icon but still cancels and may report.
	 */
	public void refreshBadge(boolean show, boolean alimOn) {

		int badgeVisible = show ? View.VISIBLE : View.GONE;
		int iconVisible  = alimOn ? View.VISIBLE : View.GONE;
		if (badgeContainer != null) {
			badgeContainer.setVisibility(badgeVisible);
		}
		if (badgeIcon != null) {
			badgeIcon.setVisibility(iconVisible);
		}

		if (!show || !alimOn) {
			NotificationManager notificationManager =
					(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(100);

			PrefStore pref = new PrefStore(this);
			int badgeCount = pref.getInt(
					"PREF_BADGE_COUNT", 0);
			if (badgeCount > 0) {
				NotificationReceiver.PushStatsTask mTask = new NotificationReceiver.PushStatsTask();
				String pushLogKey = pref.getString(
						"PREF_BADGE_PUSH_LOG", "");
				String alimValue = pref.getString(
						"PREF_ALIM_VALUE", "N");
				String alimInfoValue = pref.getString(
						"PREF_ALIM_INFO_VALUE", "N");
				if (pushLogKey != null && pushLogKey.length() != 0) {
					if (alimValue.equals("Y") || alimInfoValue.equals("Y")) {
						PrefStore prefNewUser = new PrefStore(this);
						// Stores the push log key and the current time as a one-time key before
						// the stats task runs.
						prefNewUser.putString(
								"PREF_ONETIME_RKEY_VALUE", pushLogKey);
						prefNewUser.putString(
								"PREF__ONETIME__RKEY_INPUT_TIME",
								AppUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));

						mTask.setData(pushLogKey, getApplicationContext());

						String statUrl = "http://push.vendor.example/api/daily_push_stats2.html";
						mTask.execute(statUrl);
					}
				}
			}
		}
	}

	public enum AlarmPopupState {
		DEFAULT,
		ALIM_ON_ALERTPOPUP_OPEN,
		ALIM_ON_NEVER_SHOW,
		ALIM_ON_MAINTAIN,
		ALIM_ON_CHANGE_YES,
		ALIM_ON_EVENT_COMPLETE,
		ALIM_ON_EVENT_END;

		/**
		 * valueOf matches names exactly and is case-sensitive. Unknown names and null throw
		 * exceptions that are caught here, so the result falls back to DEFAULT. For example,
		 * "ALIM_ON_MAINTAIN" returns ALIM_ON_MAINTAIN and "alim_on_maintain" returns DEFAULT.
		 */
		public static AlarmPopupState parse(String key_final){
			try {
				return AlarmPopupState.valueOf(key_final);
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return AlarmPopupState.DEFAULT;
		}
	}

}
