/*
 * Collects a name and an email, posts them as a "find_id_password" request to a configured server
 * in the background, and reports the server's answer. A tap on the submit button first runs the
 * empty-field check, and only when both fields are filled does it start a FindAccountTask. The
 * task shows a loading dialog, builds and sends the form off the UI thread and parses the JSON
 * reply. Back on the UI thread it either opens an alert whose right button closes the activity or
 * writes the message into the text view under the form.
 */
package com.quavalio.powerapp.pencafe;

import app.util.ApiClient;
import util.AppConfig;
import util.AppUtils;
import app.util.LoadingDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SearchActivity extends Activity implements OnClickListener {

	private EditText emailInput, nameInput;
	private TextView messageView;
	private Button submitButton;
	/**
	 * Holds the outcome of the latest field check made by onClick.
	 */
	private boolean hasInputError = false;
	/**
	 * Set when the success alert is shown and cleared when its right button closes the activity.
	 */
	private boolean dialogShown = false;
	private Dialog resultDialog = null;
	private String resultMessage = null;
	private JsResult jsResult = null;
	private OnClickListener resultClickListener = null;

	/**
	 * Returns true when a field is missing.
	 * The name is checked before the email, so only the first empty field gets the toast and the
	 * focus.
	 */
	private Boolean hasMissingInput() {
		// Only a truly empty string counts as missing, so a field holding only spaces passes this
		// check, and the same holds for the email below.
		if (nameInput.getText().toString().isEmpty()) {
			Toast.makeText(this, getString(R.string.mobill_name_hint),
					Toast.LENGTH_SHORT).show();
			nameInput.requestFocus();
			return true;
		}

		if (emailInput.getText().toString().isEmpty()) {
			Toast.makeText(this, getString(R.string.mobill_email_hint),
					Toast.LENGTH_SHORT).show();
			emailInput.requestFocus();
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.bt_submit) {
			// Each accepted tap creates and executes its own task instance.
			hasInputError = hasMissingInput();
			if (!hasInputError) {
				new FindAccountTask(this).execute();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		nameInput = (EditText) findViewById(R.id.et_name);
		emailInput = (EditText) findViewById(R.id.et_email);
		submitButton = (Button) findViewById(R.id.bt_submit);
		messageView = (TextView) findViewById(R.id.tv_result_message);

		submitButton.setOnClickListener(this);

	}

	/**
	 * Follows AsyncTask's order: onPreExecute and onPostExecute run on the UI thread around
	 * doInBackground on a worker thread. The Boolean handed to onPostExecute is never null,
	 * because sendRequest starts it at false.
	 */
	private class FindAccountTask extends AsyncTask<Void, Void, Boolean> {

		private Boolean resultFlag;
		private String resultMsg;
		private SearchActivity activity;
		private LoadingDialog progressDialog;
		private SearchActivity owner;

		public FindAccountTask(SearchActivity activity) {
			this.activity = activity;
			this.owner = activity;
		}

		@Override
		protected Boolean doInBackground(Void... optional) {
			return sendRequest(optional);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}

		@Override
		protected void onPreExecute() {
			// A new task has no dialog yet, so this only dismisses one that this same instance is
			// already showing.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = LoadingDialog.show(owner, "", "", true, false, null);
		}

		protected Boolean sendRequest(Void... optional) {
			// Reset first, so a failed or unparsable reply yields false with an empty message.
			resultFlag = false;
			resultMsg = "";
			String user_name = nameInput.getText().toString();
			String base64user_name = "";

			try {
				// The name goes out as EUC-KR bytes in Base64, where a two-character Hangul name
				// gives four bytes and eight Base64 characters, plus the line break that
				// Base64.DEFAULT appends. If the charset is unsupported, the value stays empty and
				// is still sent.
				byte[] data = user_name.getBytes("EUC-KR");
				base64user_name = Base64.encodeToString(data, Base64.DEFAULT);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			ApiClient client = new ApiClient();
			String mobill_url = "https://"
					+ AppConfig.settings.get(AppConfig.hostKey)
					+ ".shophost.example/list/API/powerapp_join.html";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Both branches send the same five fields and differ only in admin_id, which is a
			// fixed test value in test mode and AppConfig.adminId otherwise.
			if (AppConfig.testMode) {
				nameValuePairs.add(new BasicNameValuePair("admin_id", "testadmin"));
				nameValuePairs.add(new BasicNameValuePair("type",
						"find_id_password"));
				nameValuePairs.add(new BasicNameValuePair("email", emailInput.getText()
						.toString()));
				nameValuePairs
						.add(new BasicNameValuePair("user_name", base64user_name));
				nameValuePairs.add(new BasicNameValuePair("url", AppConfig.shopUrl));
			} else {
				nameValuePairs.add(new BasicNameValuePair("admin_id",
						AppConfig.adminId));
				nameValuePairs.add(new BasicNameValuePair("type",
						"find_id_password"));
				nameValuePairs.add(new BasicNameValuePair("email", emailInput.getText()
						.toString()));
				nameValuePairs
						.add(new BasicNameValuePair("user_name", base64user_name));
				nameValuePairs.add(new BasicNameValuePair("url", AppConfig.shopUrl));
			}

			// A null response counts as failure.
			String response = client.request(mobill_url, ApiClient.POST, nameValuePairs);
			if (response != null) {
				try {
					JSONObject jo = new JSONObject(response);
					// Boolean.valueOf gives true only for "true" in any letter case, so
					// "result":"true" is success and "1" is failure. A missing "msg" throws after
					// resultFlag is already set.
					resultFlag = Boolean.valueOf(jo.getString("result"));
					resultMsg = jo.getString("msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				resultFlag = false;
			}
			return resultFlag;
		}

		protected void showResult(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (result) {
				resultClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only the right button acts: it closes the alert, finishes the activity
						// and clears dialogShown.
						if (v.getId() == R.id.btnRight) {
							AppUtils.closeAlert();
							SearchActivity.this.finish();
							dialogShown = false;
						}
					}
				};
				// The message arrives URL-encoded, so "%20" or "+" becomes a space before display.
				resultMessage = URLDecoder.decode(resultMsg);
				resultDialog = AppUtils.createAlertDialog(owner, resultMessage, resultClickListener, true);
				
				dialogShown = true;
				resultDialog.show();
			} else {
				// On failure the message is shown inline and the form stays open for another try.
				messageView.setText(URLDecoder.decode(resultMsg));
			}

		}

	}
}
