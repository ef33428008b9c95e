/*
 * Shows one web page in a WebView, with the page URL and the header title taken from the launching
 * intent, plus optional ad and map modes. When a page asks for a file, a chooser offers camera
 * apps and an image picker. The pending web callback and the target photo file wait in fields
 * until onActivityResult delivers a single Uri to that callback. JavaScript alert and confirm
 * calls appear as app dialogs. In map mode, each finished page load receives the stored
 * coordinates through a script call. Links with the powerappad scheme leave the WebView for an
 * external viewer.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *  @class CommonWebView
 *  @brief 범용 웹뷰 클래스
 */
@SuppressLint("NewApi")
public class CommonWebView extends Activity implements View.OnClickListener {
	
	private WebView webView;
	private ImageView closeButton;
	private TextView titleView;

	/**
	 * Holds the page's pending file request between chooseFile and onActivityResult; it may be a
	 * plain Uri callback or the wrapper built in onShowFileChooser, so it is kept untyped.
	 */
	private ValueCallback filePathCallback;
	/**
	 * Camera apps are told to write here; onActivityResult checks whether it exists to tell a
	 * capture apart from a picked image.
	 */
	public File photoFile;
	private Dialog dialog = null;
	private boolean pendingConfirm = false;
	private String message = null; // javascript alert 메시지
	private JsResult pendingResult = null;
	private View.OnClickListener dialogClickListener =null;
	private String titleText;
	private boolean isMap;
	private double latitude;
	private double longitude;



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10001 is the request code chooseFile passes to startActivityForResult.
		if (requestCode == 10001) {
			if (this.filePathCallback == null) return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			// data.getData() 값을 null 로 주어도 
			// response Intent 에 photoFile 이 있는지 체크가 필요함.
			if (resultCode == RESULT_OK && this.photoFile.exists()) {
				this.filePathCallback.onReceiveValue(Uri.fromFile(photoFile));
				// Cleared after each delivery so a later result cannot answer a request that has
				// already finished.
				this.filePathCallback = null;
			} else {		
				// A cancelled or failed pick delivers null, so the page's request is still
				// answered, just with no file.
				this.filePathCallback.onReceiveValue(result);
				this.filePathCallback = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.closeImageView){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonwebview);
		Intent intent = getIntent();
		// Every extra is read through getExtras(), so the intent must carry an extras bundle;
		// missing coordinates default to 0.0.
		titleText = intent.getExtras().getString("mTitle");
		String url = intent.getExtras().getString("mUrl");
		boolean isAd = intent.getExtras().getBoolean("isAd",false);
		isMap = intent.getExtras().getBoolean("isMap",false);
		longitude = intent.getExtras().getDouble("longitude");
		latitude = intent.getExtras().getDouble("latitude");


		titleView = (TextView)findViewById(R.id.titleTextView);
		titleView.setText(titleText);
		TextView tv = (TextView)findViewById(R.id.axtext);
		tv.setVisibility(View.GONE);
		// Ad mode shows the extra label and restyles the header, replacing the intent's title with
		// fixed text.
		if(isAd){
			tv.setVisibility(View.VISIBLE);
			tv.setText("Demo");
			tv.setTextSize(25);
			titleView.setTextSize(25);
			titleView.setText("Store");
			titleView.setTextColor(Color.BLACK);
			RelativeLayout topLayout = (RelativeLayout)findViewById(R.id.topLayout);
			topLayout.setBackgroundColor(Color.parseColor("#E8E8E8"));
		}
		webView = (WebView) findViewById(R.id.commonWebView);
		webView.loadUrl(url);
		closeButton = (ImageView)findViewById(R.id.closeImageView);
		closeButton.setOnClickListener(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		// Link handling and the map script injection live in PowerAppWebViewClient.
		webView.setWebViewClient(new PowerAppWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void openFileChooser(ValueCallback<Uri> valueCallback, String accept, String capture) {
				chooseFile(valueCallback);
			}

			public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
				chooseFile(valueCallback);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
				// The array-based callback is wrapped so chooseFile sees every request as a single
				// Uri; null stays null, and anything else becomes a one-element array.
				chooseFile(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						valueCallback.onReceiveValue(value == null ? null : new Uri[]{value});
					}
				});
				// Returning true tells the WebView the request is handled and the callback will be
				// invoked later.
				return true;
			}

			private void chooseFile(ValueCallback valueCallback) {
				CommonWebView.this.filePathCallback = valueCallback;
				// mkdir creates only the last directory level, directly under the external storage
				// root.
				File photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "test");
				if (!photoDirectory.exists()) {
					photoDirectory.mkdir();
				}

				// The name is photo_ plus the current epoch milliseconds, so each chooser opening
				// gets a new target file.
				photoFile = new File(photoDirectory, "photo_" + (new Date().getTime()) + ".jpg");

				List ics = new ArrayList();

				Intent iCap = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				List resInfo = getPackageManager().queryIntentActivities(iCap, 0);
				// Each activity that can capture an image gets its own explicit intent pointing at
				// photoFile; with no camera app the list stays empty and only the picker is
				// offered.
				for (int i = 0; i < resInfo.size(); i++) {
					ResolveInfo res = (ResolveInfo) resInfo.get(i);
					String packageName = res.activityInfo.packageName;
					Intent iC = new Intent(iCap);
					iC.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
					iC.setPackage(packageName);
					iC.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					ics.add(iC);
				}

				Intent iContent = new Intent(Intent.ACTION_GET_CONTENT);
				iContent.addCategory(Intent.CATEGORY_OPENABLE);
				iContent.setType("image/*");
				Intent fChooser = Intent.createChooser(iContent, "File Chooser");
				// The camera intents become extra chooser entries beside the image picker.
				fChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) ics.toArray(new Parcelable[]{}));

				startActivityForResult(fChooser, 10001);
			}


			/**
			 * 웹사이트에서 event form 자바스크립트 alert()을 띄워지면 호출..
			 */
			@Override
			public boolean onJsAlert(WebView webView, String url, String message, final JsResult result) {
				
				//다이얼로그 버튼을 눌렀을때 이벤트를 받아서 처리하기 위한 리스너
				dialogClickListener = new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						// Only the right button releases the alert; the result is captured from
						// this call, so each dialog answers its own alert.
						if(v.getId() ==R.id.btnRight){
							AppUtils.clearAlertState();
							result.confirm();
							pendingConfirm = false;
						}		
					}
				};
				
				CommonWebView.this.message = message;
				dialog = AppUtils.createAlertDialog(CommonWebView.this, CommonWebView.this.message,dialogClickListener,true);
				
				pendingConfirm = true;
				dialog.show();
				// Returning true keeps the WebView from showing its own dialog; the page stays
				// blocked until result.confirm runs.
				return true;
			};

			/**
			 * confirm alert
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				//다이얼로그 버튼을 눌렀을때 이벤트를 받아서 처리하기 위한 리스너
				
				View.OnClickListener clickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Right confirms and left cancels, so the page's confirm() returns true or
						// false; clicks on any other view leave it waiting.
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
				
				Dialog dialog2 = AppUtils.createConfirmDialog(CommonWebView.this, message,clickListener,true);
				dialog2.show();
				return true;
			};

		});
	}

	private class PowerAppWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Each finished load calls the page's getLocationUpdate with latitude, longitude and a
			// vendor name made of the configured name and the title. For example, 37.5, 127.0,
			// "Cafe" and "Main" give getLocationUpdate('37.5','127.0', 'Cafe Main').
			if(isMap) {
				String vendorName = AppConfig.settings.get(AppConfig.nameKey) + " " + titleText;
				final String jsCode = "javascript:getLocationUpdate('" + latitude + "','" +
						longitude + "', '" + vendorName + "')";
				AppUtils.log(AppUtils.LogLevel.ERROR,jsCode);
				AppUtils.evaluateJs(view, jsCode, receiveCallback);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// powerappad links are not loaded here; their load_url query value, decoded by
			// getQueryParameter, is opened with ACTION_VIEW in whichever app handles it.
			if(url.startsWith("powerappad://powerappAD")){
				Uri uri = Uri.parse(url);
				String urlString = uri.getQueryParameter("load_url");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(urlString));
				startActivity(intent);
				return true;
			}

			// Every other URL loads in this same WebView, and returning true stops the default
			// handling from loading it a second time.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Receives whatever the getLocationUpdate script returns; handleValue takes no action on it.
	 */
	private ValueCallback receiveCallback = new ValueCallback<String>() {
		@Override
		public void onReceiveValue(String s) {
			handleValue(s);
		}
		private void handleValue(String s){
		}
	};
}
