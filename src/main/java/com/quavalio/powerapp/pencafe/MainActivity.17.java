/*
 * Holds the state of the app's main web screen and the background jobs that feed it. UserInfoTask
 * posts the stored, Base64-encoded user id to the shop's join API and parses membership figures
 * and push-consent flags. On the UI thread it then fills the side-menu views, syncs alarm
 * preferences and toggles a blinking update marker. UploadResultHandler turns an upload response
 * into a JavaScript callback or an error dialog, and ProductListTask splits returned header HTML
 * into product links and image paths. BasketInfoTask sends the encrypted device id and a basket
 * query to a logging endpoint, and the static dialog and WebView fields are shared across these
 * handlers.
 */
package com.quavalio.powerapp.pencafe;

import app.util.ActivityState;
import app.util.AlarmSettingSyncTask;
import app.util.ApiClient;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import app.util.AppWebView;
import app.util.CookieApiClient;
import app.util.CryptoUtil;
import app.util.LoaderState;
import app.util.LoadingDialog;
import app.util.PopupHelper;
import util.PrefStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

	// Page type
	public enum PageState {
		/**
		 * COMPLETE is the only state UploadResultHandler checks before it forwards a non-JSON
		 * payload, after which it resets the state to NONE.
		 */
		NONE, INIT, GALLY, SETTING, FILE_UPLOAD, COMPLETE
	}

	private final int requestCode;
	private static Context appContext;

	private String getUrl;
	private boolean isLoading;
	private String alimValue;
	private String alimInfoValue2;
	private boolean historyShown;
	private boolean autoLogin;

	private LoaderState dailyPopup;
	/**
	 * These four statics are written together in UploadResultHandler's failure branch;
	 * dialogShowing becomes true when dialog2 is shown and false again when its OK button is
	 * pressed.
	 */
	public static Dialog dialog2;
	public static boolean dialogShowing;
	public static String dialogMessage;
	public static View.OnClickListener dialogClickListener;

	private ValueCallback filePathCallback;
	private ActivityState chromeClient;
	private Uri cameraImageUri;

	private TimePickerDialog.OnTimeSetListener timeSetListener;
	private String deepLink;
	private CompoundButton.OnCheckedChangeListener checkChangeListener;
	private AppState loginManager;
	private JsResult pendingJsResult;
	private String lastUrl;
	private View.OnClickListener clickListener;
	private String localeCode;
	private PopupHelper dialogHelper;
	private AppWebView cacheHolder;

	private int iconSizePx;

	/**
	 * This is the static target that UploadResultHandler uses for both evaluateScript and loadUrl,
	 * so it must be assigned before an upload message arrives.
	 */
	public static WebView webView;

	private ImageView topImageView;
	private ImageView sideImageView;
	private ImageView extraImageView;
	private LinearLayout rootLayout;
	private LinearLayout menuLayout;
	private LinearLayout footerLayout;
	private TextView titleTextView;
	private TextView nameTextView;
	private TextView infoTextView;
	private TextView statusTextView;



	/**
	 * This is a plain Thread, so it runs only after start() is called, and the network call stays
	 * off the UI thread. The dialog may be null, and it is dismissed only once the UI work begins.
	 * The five member fields default to an empty string, which later means "not returned" and
	 * hides the matching view.
	 */
	private class UserInfoTask extends Thread {
		private Context context;
		private LoadingDialog dialog;
		private String user_group = "";
		private String user_reserve = "";
		private String user_emoney = "";
		private String user_point = "";
		private String user_coupon = "";
		private String loginIdKey;
		public UserInfoTask(Context context, LoadingDialog dialog, String loginIdKey) {
			this.context = context;
			this.dialog = dialog;
			this.loginIdKey = loginIdKey;
		}

		@Override
		public void run() {

			PrefStore pefStore = new PrefStore(context);
			String user_id = pefStore.getString("PREF_USER_ID", "");
			// "X" is neither empty nor Y/N, so if the request fails or the flags are absent, the
			// later preference step writes nothing and leaves the stored alarm values as they are.
			String advert_push_agreeStr = "X";
			String info_push_agreeStr = "X";
			// With Base64.DEFAULT the output carries a trailing newline, so "abc" becomes
			// "YWJj\n". An empty stored id encodes to an empty string.
			user_id = Base64.encodeToString(user_id.getBytes(), Base64.DEFAULT);

			boolean is_user_update = false;

			ApiClient httpClient = new ApiClient();

			String jsonStr;
			String url = "https://" + AppConfig.settings.get(AppConfig.KEY_SHOP_SUBDOMAIN) + ".shopplatform.example/list/API/powerapp_join.html";
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// Test mode swaps only admin_id for a fixed value; the other three parameters are
			// identical in both branches.
			if (AppConfig.testMode) {
				params.add(new BasicNameValuePair("admin_id", "demo_admin"));
				params.add(new BasicNameValuePair("type", "update_user_info"));
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("login_id_key", loginIdKey));
			} else {
				params.add(new BasicNameValuePair("admin_id", AppConfig.adminId));
				params.add(new BasicNameValuePair("type", "update_user_info"));
				params.add(new BasicNameValuePair("user_id", user_id));
				params.add(new BasicNameValuePair("login_id_key", loginIdKey));
			}

			// The value 2 is ApiClient's request mode. A null result skips all parsing, so every
			// field keeps its default and is_user_update stays false.
			jsonStr = httpClient.request(url, 2, params);

			AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ update_user_info url = " + url);
			AppUtils.log(AppUtils.LogLevel.ERROR, "@@@ update_user_info jsonStr = " + jsonStr);

			// 앱 회원에 대한 정보를 가져온다.
			if (jsonStr != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// getString throws when a key is missing, so a response without "result" or
					// "msg" jumps to the catch block, and the values parsed before the throw are
					// kept.
					Boolean result = Boolean.valueOf(jsonObject.getString("result"));
					String msg = jsonObject.getString("msg");

					String temp_push_agreeStr = "";
					if (jsonObject.has("advert_push_agree") == true) {
						temp_push_agreeStr = jsonObject.getString("advert_push_agree");
						advert_push_agreeStr = temp_push_agreeStr;
					}
					String temp_push_agreeStr2 = "";
					if (jsonObject.has("info_push_agree") == true) {
						temp_push_agreeStr2 = jsonObject.getString("info_push_agree");
						info_push_agreeStr = temp_push_agreeStr2;
					}

					// user_update is read only when an id exists. With no stored id it stays
					// false, which later keeps the update marker blinking.
					if (user_id != null && !"".equals(user_id)) {
						is_user_update = Boolean.valueOf(jsonObject.getString("user_update"));
					}

					if (jsonObject.has("user_group") == true) {
						user_group = jsonObject.getString("user_group");
					}
					if (jsonObject.has("user_reserve") == true) {
						user_reserve = jsonObject.getString("user_reserve");
					}
					if (jsonObject.has("user_emoney") == true) {
						user_emoney = jsonObject.getString("user_emoney");
					}
					if (jsonObject.has("user_point") == true) {
						user_point = jsonObject.getString("user_point");
					}
					if (jsonObject.has("user_coupon") == true) {
						user_coupon = jsonObject.getString("user_coupon");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			final String advert_push_agree = advert_push_agreeStr;
			final String info_push_agree = info_push_agreeStr;
			final boolean is_user_update_fin = is_user_update;

			// View changes must happen on the UI thread, so the response is handed over through
			// final copies. The user_* member fields are read here directly.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}

					reloadState(MainActivity.this);

					// The membership panel is filled only when AppState is initialized and the
					// KEY_SHOW_USER_INFO setting is exactly "Y"; otherwise only the alarm and
					// update-marker steps run.
					if (AppState.getInstance().isInitialized() && AppConfig.settings.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")) {
						String uId = pefStore.getString("PREF_USER_ID", "");
						String uName = pefStore.getString("PREF_USER_NAME", "");
						getTitleView(MainActivity.this).setText( uName + "");
						getSearchView(MainActivity.this).setText("(" + uId + ")");
						getHeaderTitle(MainActivity.this).setVisibility(View.INVISIBLE);

						// Every figure row is hidden first and then shown again only for values
						// the server returned, so a row left over from an earlier call never stays
						// visible.
						getSideMenuLayout(MainActivity.this).setVisibility(View.VISIBLE);

						getBottomBar(MainActivity.this).setVisibility(View.GONE);
						getTabLayout(MainActivity.this).setVisibility(View.GONE);
						getNavLayout(MainActivity.this).setVisibility(View.GONE);
						getMenuItemLayout(MainActivity.this).setVisibility(View.GONE);

						// If all four figures are empty, the whole side panel is hidden, even
						// though it was just made visible.
						if ((user_point == null || user_point.isEmpty())
								&& (user_reserve == null || user_reserve.isEmpty())
								&& (user_emoney == null || user_emoney.isEmpty())
								&& (user_coupon == null || user_coupon.isEmpty())) {
							getSideMenuLayout(MainActivity.this).setVisibility(View.GONE);
						}

						if (user_group != null && !user_group.isEmpty()) {
							getHeaderTitle(MainActivity.this).setVisibility(View.VISIBLE);
							getHeaderTitle(MainActivity.this).setText(user_group);
						}
						if (user_reserve != null && !user_reserve.isEmpty()) {
							getBottomBar(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								// This shows the value with locale grouping, so "12345" displays
								// as "12,345". A value such as "12.5", or one outside the int
								// range, fails to parse and is shown as raw text by the catch.
								getTextView(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_reserve)));
							} catch (Exception e) {
								getTextView(MainActivity.this).setText(user_reserve);
							}
						}
						if (user_emoney != null && !user_emoney.isEmpty()) {
							getNavLayout(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								getAlarmTextView(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_emoney)));
							} catch (Exception e) {
								getAlarmTextView(MainActivity.this).setText(user_emoney);
							}
						}
						if (user_point != null && !user_point.isEmpty()) {
							getTabLayout(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								getCounterView(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_point)));
							} catch (Exception e) {
								getCounterView(MainActivity.this).setText(user_point);
							}
						}
						if (user_coupon != null && !user_coupon.isEmpty()) {
							getMenuItemLayout(MainActivity.this).setVisibility(View.VISIBLE);
							try {
								// The coupon count always gets the "장" counter suffix, in both the
								// formatted and the raw form.
								getBadgeText(MainActivity.this).setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(user_coupon)) + "장");
							} catch (Exception e) {
								getBadgeText(MainActivity.this).setText(user_coupon + "장");
							}
						}


					}

					// ** 알림 설정 반영하기....
					PrefStore pefStore = new PrefStore(MainActivity.this);
					String alimValue = pefStore.getString("PREF_ALIM_VALUE", "N"); // 광고성 알림
					String alimInfoValue2 = pefStore.getString("PREF_ALIM_INFO_VALUE", "N"); // 정보 알림 값
					// An empty flag from the server triggers a sync that pushes the locally stored
					// values. get() waits on this thread for the AsyncTask's result before
					// continuing.
					if (advert_push_agree.isEmpty() || info_push_agree.isEmpty()) {
						View tv = findViewById(R.id.alim_setting_layout);
						AlarmSettingSyncTask alarmSettingSyncTask = new AlarmSettingSyncTask(MainActivity.this, false, tv);
						try {
							alarmSettingSyncTask.execute(alimValue, alimInfoValue2).get();
						} catch (InterruptedException e) {
							e.printStackTrace();
						} catch (ExecutionException e) {
							e.printStackTrace();
						}

					} else {
						// Only the literal values Y and N are saved, so the "X" default or any
						// other value leaves the stored preference unchanged.
						if (advert_push_agree.equals("Y") || advert_push_agree.equals("N")) {
							pefStore.putString("PREF_ALIM_VALUE", advert_push_agree);
						}
						if (info_push_agree.equals("Y") || info_push_agree.equals("N")) {
							pefStore.putString("PREF_ALIM_INFO_VALUE", info_push_agree);
						}
					}


					// 유저 정보수정 알림
					ImageView update_image = findViewById(R.id.update_image);
					// The marker blinks when AppState is not initialized or when user_update was
					// not true. Otherwise it is hidden and both the view animation and any
					// property animation are cancelled.
					if (!AppState.getInstance().isInitialized() || !is_user_update_fin) {
						// 유저정보가 초기화 상태이거나 업데이트가 필요한(false) 경우 이미지 표시
						update_image.setVisibility(View.VISIBLE);
						Animation animBlink = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink_animation);
						update_image.startAnimation(animBlink);
					} else {
						update_image.setVisibility(View.GONE);
						Animation animBlink = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink_animation);
						update_image.clearAnimation();

						update_image.animate().cancel();
					}


				}
			});

		}

	}


	/**
	 * Only messages with what == 1 are handled, and obj must be a String holding either a JSON
	 * result or a plain URI.
	 */
	public class UploadResultHandler extends Handler {

		@Override
		public void handleMessage(Message message) {

			if(message.what == 1) {
				String json_str = (String) message.obj;
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json_str);
					Boolean result = Boolean.valueOf(jsonObject.getString("result"));
					String msg = jsonObject.getString("msg");
					String file_name = jsonObject.getString("file_name");
					String fileobj_name = jsonObject.getString("fileobj_name");

					if(result) {
						// JSONObject.quote turns each value into a quoted, escaped JS string
						// literal, so a file name containing a quote or backslash cannot break the
						// script call.
						String script_str = "javascript:return_app_path(" + JSONObject.quote(fileobj_name) + "," + JSONObject.quote(file_name) + ")";
						AppUtils.evaluateScript(webView, script_str, getValueCallback(MainActivity.this));
					}else {

						dialogClickListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int viewid = v.getId();
								if (viewid == R.id.btn_dialog_positive_ok) {
									AppUtils.dismissDialog();
									dialogShowing = false;
								}
							}
						};
						// The server sends msg URL-encoded, so for example "a%20b" is shown as "a
						// b". This overload of decode uses the platform default charset.
						dialogMessage = URLDecoder.decode(msg);
						// The dialog is built from the static application context rather than this
						// Activity.
						dialog2 = AppUtils.createDialog(getAppContext(), dialogMessage, dialogClickListener, true);
						dialogShowing = true;
						dialog2.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();

					// A payload that is not JSON is treated as a URI string. It is passed to the
					// page only when the picker state is COMPLETE, and then the state and the
					// popup's item list are reset for the next pick.
					String uri = json_str;
					if(uri != null){
						if(getPickerState(MainActivity.this) == PageState.COMPLETE) {
							webView.loadUrl("javascript:barotalkCallBackMessage(" + JSONObject.quote(uri) + ");");
							setPageState(MainActivity.this, PageState.NONE);
							getPopupView(MainActivity.this).getItems().clear();
						}
					}
				}
			}
		}
	}


	/**
	 * This is a raw AsyncTask: doInBackground casts its params to String[], and onPostExecute
	 * casts its result back to String.
	 */
	public class ProductListTask extends AsyncTask {

		@Override
		protected String doInBackground(Object[] params) {
			return fetchProductList((String[]) params);
		}

		@Override
		protected void onPostExecute(Object obj) {
			String row = (String) obj;
			finishLoad(row);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * This calls the base onPostExecute first and then notifies the Activity that the product
		 * lists are ready.
		 */
		protected void finishLoad(String data) {
			super.onPostExecute(data);
			onProductListLoaded(MainActivity.this);
		}

		/**
		 * The urls argument is never read; the request URL is always built from AppConfig.domain.
		 */
		protected String fetchProductList(String... urls) {
			// r is a random value from 0 to 999999, so each request URL differs from the last.
			int rand = new Random().nextInt(1000000);

			CookieApiClient cookieApiClient = new CookieApiClient();
			String url = AppConfig.domain + "/m/neoproduct_list.action.html?r=" + rand;
			List<NameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("action_mode", "get_view_product_list"));
			params.add(new BasicNameValuePair("design_id", "1"));
			params.add(new BasicNameValuePair("page_type", "header"));

			// The WebView's cookies for the /m/ path are forwarded, so the server answers for the
			// same session the page is using.
			String cookie = CookieManager.getInstance().getCookie(AppConfig.domain + "/m/");
			String result = cookieApiClient.request(url, 2, params, cookie);

			AppUtils.log(AppUtils.LogLevel.ERROR, result);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String str = jsonObject.getString("html");

					// Parsing runs only when the html field contains a list item; otherwise the
					// stored lists are left as they were.
					if (str.contains("<li>")) {
						AppUtils.log(AppUtils.LogLevel.ERROR, "aaa :" + str);

						// Splitting on double quotes isolates attribute values. For example, a
						// href="/m/product.html?no=1" and img src="/images/a.jpg" yield the tokens
						// "/m/product.html?no=1" and "/images/a.jpg", which go to the product list
						// and the image list respectively.
						String[] jsonStr1 = str.split("\"");
						ArrayList<String> strArr = new ArrayList<String>();
						ArrayList<String> strArr2 = new ArrayList<String>();
						if (strArr.size() > 0) {
							strArr.clear();
							strArr2.clear();
						}
						for (String ss : jsonStr1) {
							if (ss.contains("/m/product.html")) {
								strArr.add(ss);
							} else {
								if (ss.contains("images")) {
									strArr2.add(ss);
								}
							}
						}
						// Both shared lists are replaced before filling. Product links are
						// de-duplicated, while image paths are stored as found, so the two lists
						// can differ in length.
						setPendingItems(MainActivity.this, new ArrayList<String>());
						setNotifications(MainActivity.this, new ArrayList<String>());

						for (int a = 0; a < strArr.size(); a++) {
							if (!getPendingItems(MainActivity.this).contains(strArr.get(a))) {
								getPendingItems(MainActivity.this).add(strArr.get(a));
							}
						}
						setNotifications(MainActivity.this, strArr2);

						for (String ss : (ArrayList<String>) getPendingItems(MainActivity.this)) {
							AppUtils.log(AppUtils.LogLevel.ERROR, "ㅇㅇㅇ : " + ss);
						}
						for (String ss : (ArrayList<String>) getNotifications(MainActivity.this)) {
							AppUtils.log(AppUtils.LogLevel.ERROR, "ㅇㅇㅇ : " + ss);
						}
					} else {
						AppUtils.log(AppUtils.LogLevel.ERROR, "aaa : 없음!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The return value is always an empty string, so onPostExecute receives "" whatever
			// was parsed.
			return "";
		}
	} // end ProductListTask


	/**
	 * 사용자 장바구니 정보 전송 Task
	 */
	private class BasketInfoTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The uuid field is overwritten with its encrypted form inside doInBackground, so each
		 * instance should be executed only once.
		 */
		private Activity activity;
		private String uuid;
		private String shopid;
		private String queryStr;
		private final String type;

		BasketInfoTask(Activity activity, String uniqueID, String shopid, String queryStr, String type) {
			this.activity = activity;
			this.uuid = uniqueID;
			this.shopid = shopid;
			this.queryStr = queryStr;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			String basket_info_url;

			basket_info_url = "https://logapp-top.shopplatform.example/api/basket_info2.html";

			AppUtils.log(AppUtils.LogLevel.ERROR, "url : " + basket_info_url);

			String shop_name = "";
			// If encoding fails, shop_name stays an empty string and is still sent.
			try {
				shop_name = URLEncoder.encode(getString(R.string.app_shop_name), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// If any of the crypto exceptions is thrown, uuid keeps its plain value and is sent
			// unencrypted.
			try {
				uuid = CryptoUtil.encrypt(uuid, "AES_KEY_PLACEHOLDER");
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

			ApiClient httpClient = new ApiClient();
			List<NameValuePair> param = new ArrayList<NameValuePair>();

			param.add(new BasicNameValuePair("shop_id", shopid));
			// Newlines are stripped from the encrypted uuid, since Base64-style output can carry
			// line breaks.
			param.add(new BasicNameValuePair("uuid", uuid.replace("\n", "")));
			param.add(new BasicNameValuePair("q", queryStr));
			param.add(new BasicNameValuePair("type", type));
			// The category value is cast to String, so the setting must hold a String or null.
			param.add(new BasicNameValuePair("category", (String) AppConfig.settings.get(AppConfig.KEY_CATEGORY)));
			param.add(new BasicNameValuePair("domain", AppConfig.domain));
			param.add(new BasicNameValuePair("shop_name", shop_name));
			param.add(new BasicNameValuePair("gadId", AppConfig.adId));

			String response = httpClient.request(basket_info_url, 2, param);

			AppUtils.log(AppUtils.LogLevel.ERROR, "param : " + param);
			AppUtils.log(AppUtils.LogLevel.ERROR, "response : " + response);

			// The method always returns false whatever the response was, so onBasketInfoSent
			// always receives false.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onBasketInfoSent(result);
		}

		/**
		 * This is an empty hook that runs on the UI thread after the request.
		 */
		protected void onBasketInfoSent(Boolean result) {
		}
	} // end BasketInfoTask

}
