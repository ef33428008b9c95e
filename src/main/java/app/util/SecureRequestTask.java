/*
 * Sends an encrypted key, the stored user id, the admin id and the device UUID in a POST, and
 * hands a non-null reply to the inner ResultTask. ResultTask splits that reply on "|" into three
 * tokens, posts them to the push API on the configured domain, and reads a boolean "result" and a
 * "msg" from the JSON answer. On success it notifies the optional handler with databaseId and
 * extraId. If a WebView was set, it marks the push record checked and, after two seconds, either
 * loads path or opens PushHistoryActivity; otherwise, and on failure, it shows the decoded message
 * in a dialog. path, handler and webView are read only when ResultTask finishes.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.quavalio.powerapp.pencafe.PushHistoryActivity;
import com.quavalio.powerapp.pencafe.R;

import bottomSheetLayout.PushDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import util.AppConfig;
import util.AppUtils;
import util.PrefStore;

public class SecureRequestTask extends AsyncTask {

	private LoadingDialog progressDialog;
	private Context context;
	/**
	 * All three are optional: a null handler skips the message, and a null webView turns a success
	 * into a message dialog.
	 */
	private PushHistoryActivity.ItemUpdateHandler handler = null;
	private WebView webView = null;
	private String path = null;
	/**
	 * databaseId is sent as arg1 and used to mark the record checked; extraId is only sent as
	 * arg2, and the two-argument constructor leaves it 0.
	 */
	private int databaseId = 0, extraId = 0;

	public SecureRequestTask(Context context, int databaseId) {
		this.context = context;
		this.databaseId = databaseId;
	}
	
	public SecureRequestTask(Context context, int databaseId, int extraId) {
		this.context = context;
		this.databaseId = databaseId;
		this.extraId = extraId;
	}

	protected String postSecureRequest(String... params) {

		ApiClient http = new ApiClient();

		String url = null;
		String key = null;
		String storedId = null;
		String encodedId = "";
		List<NameValuePair> post = null;

		try {
			// Each listed crypto exception leaves key as "", so the request is still sent with an
			// empty rkey; any other exception from encrypt propagates.
			key = CryptoUtil.encrypt(params[0], "ENCRYPTION_KEY_PLACEHOLDER");
		} catch (InvalidKeyException e) {
			key = "";
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			key = "";
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			key = "";
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			key = "";
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			key = "";
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			key = "";
			e.printStackTrace();
		} catch (BadPaddingException e) {
			key = "";
			e.printStackTrace();
		} 
		
		// A missing user id gives "". ASCII letters and digits pass through EUC-KR encoding
		// unchanged, so "abc" stays "abc". If the charset is unsupported, encodedId stays "".
		storedId = new PrefStore(context).getString("PREF_USER_ID", "");
		
		try {
			encodedId = URLEncoder.encode(storedId, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		url = "https://ssl.shop-platform.example/ssl/msecure_ssl.html";

		post = new ArrayList<NameValuePair>();
		
		// Both branches currently add the same five fields in the same order, so
		// AppConfig.use_admin_id does not change the request.
		if (AppConfig.use_admin_id) {
			post.add(new BasicNameValuePair("rkey", key));
			post.add(new BasicNameValuePair("ok", "shopplatform"));
			post.add(new BasicNameValuePair("user_id", encodedId));
			post.add(new BasicNameValuePair("admin_id", AppConfig.admin_id));
			post.add(new BasicNameValuePair("uuid",AppUtils.getUuid(context)));
		} else {
			post.add(new BasicNameValuePair("rkey", key));
			post.add(new BasicNameValuePair("ok", "shopplatform"));
			post.add(new BasicNameValuePair("user_id", encodedId));
			post.add(new BasicNameValuePair("admin_id", AppConfig.admin_id));
			post.add(new BasicNameValuePair("uuid",AppUtils.getUuid(context)));
		}

		// Whatever ApiClient returns is passed on; handleResult treats null as nothing to process.
		return http.request(url, ApiClient.POST, post);
	}

	/**
	 * Runs on the UI thread; a null result only closes the dialog, with no handler message and no
	 * dialog shown.
	 */
	protected void handleResult(String result) {
		dismiss();

		if (result != null) {
			new ResultTask(context).execute(new String[]{result});
		}
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setHandler(PushHistoryActivity.ItemUpdateHandler handler) {
		this.handler = handler;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	private class ResultTask extends AsyncTask {

		private LoadingDialog progressDialog;
		private Context context;
		private Boolean succeeded;
		/**
		 * Stays "" if the reply has no "msg" or is not JSON, in which case the dialog shows empty
		 * text.
		 */
		private String message = "";

		public ResultTask(Context context) {
			this.context = context;
		}

		protected Boolean checkResult(String... params) {

			succeeded = false;
			// expected response: success|msecure_key|mkey
			StringTokenizer st = new StringTokenizer(params[0], "|");
			ArrayList<String> tokens = new ArrayList<String>();

			// StringTokenizer skips empty tokens. "ok|k1|k2" yields three tokens, but "ok||k2"
			// yields two and fails the size check.
			while (st.hasMoreTokens()) {
				tokens.add(st.nextToken());
			}

			if (tokens.size() == 3) {
				String success = tokens.get(0);
				String msecureKey = tokens.get(1);
				String mKey = tokens.get(2);

				ApiClient http = new ApiClient();
				String url = "https://"+ AppConfig.settings.get(AppConfig.domainKey) +".shop-platform.example/list/API/powerapp_push.html";

				List<NameValuePair> post = new ArrayList<NameValuePair>();
				post.add(new BasicNameValuePair("success", success));
				post.add(new BasicNameValuePair("msecure_key", msecureKey));
				post.add(new BasicNameValuePair("mkey", mKey));
				
				String jsonStr = http.request(url, ApiClient.POST, post);

				if (jsonStr != null) {
					JSONObject json = null;
					try {
						json = new JSONObject(jsonStr);
						// Boolean.valueOf gives true only for "true", ignoring case, so "Y" or "1"
						// counts as failure. If "result" parses but "msg" is missing, succeeded
						// stays true and message stays "".
						succeeded = Boolean.valueOf(json.getString("result"));
						message = json.getString("msg");
                        
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					succeeded = false;
				}
                
				return succeeded;
			} else {
				return false;
			}
		}

		protected void showResult(Boolean succeeded) {

			dismiss();
			if (succeeded) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 0;
					// Carries the ids to the handler so it can find the item to update.
					msg.arg1 = databaseId;
					msg.arg2 = extraId;
					handler.sendMessage(msg);
				}

				if (webView != null) {
					PushDatabase db = new PushDatabase(context);

					db.open();
					AppUtils.log(AppUtils.LogLevel.ERROR,"mDatabaseId : " + databaseId);
					// The record is marked "Y" before any navigation, inside its own open and
					// close.
					db.updateCheckYnById(databaseId, "Y");
					db.close();

					if (path != null && path.length() > 0) {
						// Relative paths are resolved under AppConfig.baseUrl + "/m/", so "a.html"
						// becomes baseUrl/m/a.html.
						if (!path.startsWith("http")) {
							path = AppConfig.baseUrl + "/m/" + path;
						}

						// After 2000 ms, shows the message decoded with the platform default
						// charset, then loads the page. The catch lets loadUrl run even if the
						// toast fails.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								try {
									Toast.makeText(context,URLDecoder.decode(message), Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									
								}
								webView.loadUrl(path);
							}
						}, 2000);
					} else {
						// With no path, PushHistoryActivity opens after the same 2000 ms delay,
						// and no toast is shown.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								Intent intent = new Intent(context, PushHistoryActivity.class);
								context.startActivity(intent);
							}
						}, 2000);
					}
				} else {
					// Only the btnRight view reacts, by calling AppUtils.dismissAll; other ids
					// fall through the switch.
					View.OnClickListener listener = new View.OnClickListener() {
			            public void onClick(View v) {
			                switch (v.getId()) {
			                    case R.id.btnRight :
			                    	AppUtils.dismissAll();
			                        break;
			                }
			            }
			        };
			        
			        String decodedMessage = URLDecoder.decode(message);
					Dialog dialog = AppUtils.createMessageDialog(context, decodedMessage, listener, true);
			        dialog.show();
				}
			} else {
				// The failure path shows the same dialog; message may be "" if the push API was
				// not reached.
				View.OnClickListener listener = new View.OnClickListener() {
		            public void onClick(View v) {
		                switch (v.getId()) {
		                    case R.id.btnRight :
		                    	AppUtils.dismissAll();
		                        break;
		                }
		            }
		        };

		        String decodedMessage = URLDecoder.decode(message);
		        
				Dialog dialog = AppUtils.createMessageDialog(context, decodedMessage, listener, true);
		        dialog.show();
			}
		}

		protected void onPreExecute() {
			dismiss();
			progressDialog = LoadingDialog.show(context, "", "", true, false, null);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// handleResult passes a String[], so the cast of the whole array succeeds.
			return checkResult((String[])params);
		}

		@Override
		protected void onPostExecute(Object result) {
			// checkResult returns a non-null Boolean on every path, so the unboxing in showResult
			// does not meet null.
			showResult((Boolean)result);
		}

		private void dismiss() {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	@Override
	protected Object doInBackground(Object[] params) {
		// A raw execute(key) passes an Object[], so the key is cast on its own, not the array.
		return postSecureRequest((String)params[0]);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String)result);
	}

	@Override
	protected void onPreExecute() {

		dismiss();
		progressDialog = LoadingDialog.show(context, "", "", true, false, null);
	}
	
	/**
	 * The outer task and ResultTask each hold their own dialog. handleResult closes this one
	 * before ResultTask shows its own.
	 */
	private void dismiss() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
