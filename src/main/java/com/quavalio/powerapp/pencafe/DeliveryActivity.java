/*
 * Shows the delivery lookup page and fills it with the user's delivery records. onCreate loads the
 * page with a country parameter, and every finished page load starts a DeliveryListTask. That task
 * posts the user id and a date range to the server in the background. Back on the UI thread, it
 * passes the returned data array to the page's insertData function, or shows a no-data alert.
 * JavaScript alert and confirm calls from the page appear as app dialogs. The dialog fields and
 * insertJson are shared between the chrome client and the task.
 */
package com.quavalio.powerapp.pencafe;

import app.util.ApiClient;
import util.AppConfig;
import util.AppUtils;
import app.util.CryptoUtil;
import app.util.LoadingDialog;
import util.PrefStore;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  @class DeliveryActivity
 *  @brief 배송정보 조회 웹뷰 클래스
 */
public class DeliveryActivity extends Activity {

	private String deliveryUrl = "https://pushapp2.shop.example/api/delivery/delivery.html";
	private WebView webView;
	private boolean pendingConfirm = false;
	private Dialog dialog = null;
	private String message = null; // javascript alert 메시지
	private JsResult pendingResult = null;
	private View.OnClickListener dialogClickListener =null;
	/**
	 * Last data array sent to the page, as JSON text; it outlives each task and stays null until a
	 * request returns an array.
	 */
	private String insertJson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delivery);
		webView = (WebView) this.findViewById(R.id.deliveryWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView, String url) {
				super.onPageFinished(webView , url);
				// A task starts after every finished load, so navigating inside the WebView
				// fetches the data again.
				new DeliveryListTask(DeliveryActivity.this, webView).execute();
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			
			/**
			 * 웹사이트에서 event form 자바스크립트 alert()을 띄워지면 호출..
			 */
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {

				//다이얼로그 버튼을 눌렀을때 이벤트를 받아서 처리하기 위한 리스너
			    dialogClickListener = new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Only the right button releases the page's alert; the captured result
						// belongs to this call, while dialog and message hold the latest alert.
						if(v.getId() ==R.id.btnRight){
							AppUtils.clearAlertState();
							result.confirm();
							pendingConfirm = false;
						}		
					}
				};
				
				DeliveryActivity.this.message = message;
				dialog = AppUtils.createAlertDialog(DeliveryActivity.this, DeliveryActivity.this.message ,dialogClickListener,true);
				pendingConfirm = true;
				dialog.show();
				return true;
			};
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String msg , final JsResult result) {
				
				View.OnClickListener clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Right confirms and left cancels the page's confirm(); any other click
						// leaves it waiting.
						switch (v.getId()) {
						case R.id.btnRight:
							AppUtils.clearConfirmState();
							result.confirm();
							
							break;
							
						case R.id.btnLeft:
							AppUtils.clearConfirmState();
							result.cancel();
							break;

						default:
							break;
						}
					}
				};
				
				Dialog dialog2 = AppUtils.createConfirmDialog(DeliveryActivity.this, msg ,clickListener,true);
				dialog2.show();
				
				return true;
			}
		});
		
		PrefStore memory = new PrefStore(DeliveryActivity.this);
		String languageCode = memory.getString("PREF_SAVED_LOCALE", null);
		// With no saved locale the page is asked for country=kr.
		if (languageCode == null){
			languageCode = "kr";
		}
		
		// The code is appended to the field, so the loaded URL ends with ?country= followed by the
		// language code.
		deliveryUrl +="?country="+languageCode;
		webView.loadUrl(deliveryUrl);
	}
	

	
	/**
	 *  @class DeliveryListTask
	 *  @brief 배송정보 AsyncTask
	 */
	private class DeliveryListTask extends AsyncTask<Void, Void, ArrayList>{
		private String responseData;
		private WebView webView;
		private Boolean success;
        private String resultMessage;
        private org.json.JSONArray dataArray;
        /**
         * owner and activity are set to the same activity in the constructor.
         */
        private DeliveryActivity owner;
        private DeliveryActivity activity;
        private LoadingDialog progressDialog;
		
		private ArrayList results = new ArrayList();
		
		public DeliveryListTask(DeliveryActivity activity, WebView webView){
			this.activity = this.owner = activity;
			this.webView = webView;
		}

        /**
         * 배송 정보 조회 요청
         */
		@Override
		protected ArrayList doInBackground(Void... params) {
			
			// Reset first so a failed request leaves success false and an empty message.
			this.success = false;
            this.resultMessage = "";
            
            ApiClient HTTPclient = new ApiClient();
            
            PrefStore memory = new PrefStore(activity);
            String userId = memory.getString("PREF_USER_ID", "");
            // Base64.DEFAULT ends its output with a line break, which the shop branch strips
            // below.
            userId = Base64.encodeToString(userId.getBytes(), Base64.DEFAULT); // base64 userId
            
            // getDateParts receives 3, and its first three list items are read as the start year,
            // month and day strings.
            int startIndex = 3;
            ArrayList list = AppUtils.getDateParts(startIndex);
            Calendar calendar = Calendar.getInstance();
            int todayYear = calendar.get(Calendar.YEAR);
            int todayMonth = calendar.get(Calendar.MONTH);
            int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
            
            String todayMonthString = new String();
            String todayDateString = new String();
            
            // Calendar.MONTH counts from 0, hence the +1; single digits get a leading zero, so
            // March gives 03 and the 5th gives 05.
            if(String.valueOf(todayMonth+1).length() == 1){
            	todayMonthString = "0"+String.valueOf(todayMonth+1);
            }else{
            	todayMonthString = String.valueOf(todayMonth+1);
            }
            
            if (String.valueOf(todayDay).length() == 1) {
            	todayDateString = "0"+String.valueOf(todayDay);
            }else{
            	todayDateString = String.valueOf(todayDay);
            }
            
            // m_key 값 만들기
            String uuid = AppUtils.getDeviceUuid(owner) + "|make_delivery";
            // If encryption throws, uuid keeps the unencrypted device id with its suffix, and that
            // text is what m_key carries.
            try {
            	uuid = CryptoUtil.encrypt(uuid, "ENCRYPTION_KEY_PLACEHOLDER");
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
            
            String year = String.valueOf(todayYear);
            String month = todayMonthString;
            String day = todayDateString;
            // endDate is the four-digit year followed by month and day, so the 5th of March gives
            // the year then 0305; startDate joins the three list items the same way.
            String endDate = year+month+day;
            String startYear = (String) list.get(0);
            String startMonth = (String) list.get(1);
            String startDay = (String) list.get(2);
            String startDate = startYear+startMonth+startDay;
            String url = AppConfig.serverUrl + "/list/API/powerapp_info.html";
            List nameValuePairs = new ArrayList();
            // Admin builds send a fixed admin_id and no m_key; shop builds send the configured
            // shopId and remove line breaks from user_id and m_key.
            if(AppConfig.isAdmin){
				nameValuePairs.add(new BasicNameValuePair("admin_id","demo_admin"));
				nameValuePairs.add(new BasicNameValuePair("type",  "find_delivery"));
				nameValuePairs.add(new BasicNameValuePair("user_id" , userId));
				nameValuePairs.add(new BasicNameValuePair("start_date" ,   startDate));
				nameValuePairs.add(new BasicNameValuePair("end_date"  ,    endDate));
			}else{
				nameValuePairs.add(new BasicNameValuePair("admin_id",AppConfig.shopId));
				nameValuePairs.add(new BasicNameValuePair("type",  "find_delivery"));
				nameValuePairs.add(new BasicNameValuePair("user_id" , userId.replace("\n","")));
				nameValuePairs.add(new BasicNameValuePair("start_date" ,   startDate));
				nameValuePairs.add(new BasicNameValuePair("end_date"  ,    endDate));
				nameValuePairs.add(new BasicNameValuePair("m_key", uuid.replace("\n", "")));
			}

			String contentString = HTTPclient.request(url, ApiClient.POST, nameValuePairs);
			// A null response leaves dataArray null, which onPostExecute treats as no data.
			if(contentString != null){
				try {
					JSONObject jsonResults = new JSONObject(contentString);
					// Boolean.valueOf yields true only for the text true, in any letter case.
					this.success = Boolean.valueOf(jsonResults.getString("result"));
					this.resultMessage = jsonResults.getString("msg");
					
					this.responseData = jsonResults.getString("data");
					
					 dataArray = (JSONArray) jsonResults.get("data");
					 
				} catch (JSONException e) {
					// Any parse error, including a missing result, msg or data key, leaves
					// dataArray null.
					e.printStackTrace();
				}
			}else{
				this.success = false;
			}	
			// The returned list is always the empty results list; the page data travels through
			// dataArray instead.
			return results;
		}

		
        /**
         * 배송 정보를 웹 페이지에 전달
         */
		@Override
		protected void onPostExecute(ArrayList results) {
			// insertData still runs with whatever insertJson holds: null on a first failure, which
			// gives insertData(null), or the array from an earlier successful task.
			if(dataArray == null){
				AppUtils.evaluateJs(this.webView, "javascript:insertData("+insertJson+")", receiveCallback);
				
				dialogClickListener = new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						if(v.getId() ==R.id.btnRight){
							AppUtils.clearAlertState();
							pendingConfirm = false;
						}		
					}
				};
				
				
				// The alert tells the user there is no delivery information.
				dialog = AppUtils.createAlertDialog(activity, "배송 정보가 없습니다." ,dialogClickListener ,true);
				pendingConfirm = true;
				dialog.show();
			}else{
				// Kept in the activity field so a later failed request can resend it.
				insertJson = dataArray.toString();
				AppUtils.evaluateJs(this.webView, "javascript:insertData("+insertJson+")", receiveCallback);
			}
			// The loading dialog from onPreExecute is closed in both branches.
			if(progressDialog != null){
				progressDialog.dismiss();
			}
		}

        /**
         * 진행 화면 보여주기
         */
		@Override
		protected void onPreExecute() {
			if(progressDialog != null){
				progressDialog.dismiss();
			}
			// Shown before doInBackground starts and dismissed in onPostExecute.
			progressDialog = LoadingDialog.show(owner, "", "", true,false,null);
		}
		
	}
	
/**
 * Logs each insertData script result at DEBUG level.
 */
private ValueCallback receiveCallback = new ValueCallback<String>() {
		
		@Override
		public void onReceiveValue(String s) {
			handleValue(s);
		}
		
		private void handleValue(String s){
			AppUtils.log(AppUtils.LogLevel.DEBUG , "mValueCallback onReceiveValue : " + s);
		}
	};
}
