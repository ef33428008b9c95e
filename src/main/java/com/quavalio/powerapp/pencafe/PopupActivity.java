/*
 * Shows an event popup as a title-less activity whose WebView loads AppConfig.baseUrl plus
 * popupPath. The top confirm button finishes with RESULT_OK and an "end" extra of "Y" for the
 * caller, while cancel just finishes. Page alerts go through the app's own dialog helper, confirms
 * use a platform AlertDialog, and links containing "click.html" are handed to another app through
 * ACTION_VIEW.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;
import util.AppUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

// 팝업 받아 올 Activity (팝업 웹뷰)
@SuppressLint("NewApi")
public class PopupActivity extends Activity implements View.OnClickListener {

	/**
	 * Set true whenever an alert dialog is shown, and false again when its OK button is pressed.
	 */
	private boolean dialogShowing = false;                            //다이얼로그 띄어진 상태인지
    private Dialog dialog = null;
    private String message = null;
    private JsResult pendingResult = null;
    private WebView webView;

	private Button confirmButton;	//확인버튼
	private Button cancelButton;	//취소버튼

	/**
	 * Replaced on every alert, so it only refers to the most recently built dialog's listener.
	 */
	private View.OnClickListener dialogClickListener = null;

	@Override
	public void onClick(View v) {
		Intent intent;

		// The intent passed to setResult serves only as result data; the caller reads its "end"
		// extra.
		switch (v.getId()) {
			case R.id.confirm_top :
				intent = new Intent(this, MainActivity.class);
				intent.putExtra("end", "Y");
				setResult(RESULT_OK, intent);
				finish();
				break;

			case R.id.cancel_top :
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Touches outside the popup window do not close it; only the buttons or back do.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.popup_webview);

		webView = (WebView)findViewById(R.id.pop_wb);
		confirmButton = (Button) findViewById(R.id.confirm_top);
		cancelButton = (Button) findViewById(R.id.cancel_top);

		TextView titleText = (TextView) findViewById(R.id.popup_top_tv);
		titleText.setText(AppUtils.getString(this, R.string.txt_details_event_title));
		// The confirm button is labelled with the share-app text even though it closes the popup
		// with a result.
		confirmButton.setText(AppUtils.getString(this, R.string.txt_menu_shareapp));
		cancelButton.setText(AppUtils.getString(this, R.string.txt_close));

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		webView.getSettings().setJavaScriptEnabled(true); //자바 스크립트 실행
		// The event page is fetched from the network each time instead of from the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Together with overview mode, the page is laid out at its own viewport width and zoomed
		// out to fit the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// With multiple windows off, links that ask for a new window load in this same WebView.
		webView.getSettings().setSupportMultipleWindows(false);

        webView.getSettings().setDomStorageEnabled(true);

			/*
			 *  WebViewClient 주입 - WebView에 클라이언트와 연동할 수 있는 함수들을 옵셔널로 갖고 있는 클래스
			 *  - 페이지 시작, 리디렉션 등 각 특정 상황에서 클라이언트와 연동할 수 있다.
			 */
		webView.getSettings().setTextZoom(100);
		webView.setWebViewClient(new PopupPageClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				dialogClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.btnRight :
                                AppUtils.trackOkClick();
								result.confirm();
								dialogShowing = false;
						}
					}
				};

				PopupActivity.this.message = message;
				dialog = AppUtils.createDialog(PopupActivity.this, PopupActivity.this.message, dialogClickListener, true);
				dialogShowing = true;
				dialog.show();

				dialogClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.btnRight :
                                AppUtils.trackOkClick();
								finish();
								dialogShowing = false;
						}
					}
				};

				PopupActivity.this.message = message;
				dialog = AppUtils.createDialog(PopupActivity.this, PopupActivity.this.message, dialogClickListener, true);
				dialogShowing = true;
				dialog.show();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(PopupActivity.this)
				    .setMessage(message)
				    .setPositiveButton(android.R.string.ok,
				            new DialogInterface.OnClickListener()
				            {
				                 public void onClick(DialogInterface dialog, int which) {
				                	 result.confirm();
				                 }
				            })
				    .setNegativeButton(android.R.string.cancel,
				            new DialogInterface.OnClickListener()
				            {
				                 public void onClick(DialogInterface dialog, int which)
				                 {
				                     result.cancel();
				                 }
				             })
				      .setCancelable(false)
				      .create()
				      .show();

				return true;
			}
		});

		webView.loadUrl(AppConfig.baseUrl + AppConfig.popupPath);	//이벤트 호출
	}

	/*
	 * WebView에서 주요 이벤트를 지원해주는 클래스 (옵션이므로 필요 시 추가)
	 */
	private class PopupPageClient extends WebViewClient {

		/*
		 * Popup WebView가 Start loading a page 가 되었을 때 실행한다.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AppUtils.log(AppUtils.LogLevel.ERROR, "onPageStarted : " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			AppUtils.log(AppUtils.LogLevel.ERROR,"onPageFinished : " + url);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			AppUtils.log(AppUtils.LogLevel.ERROR, "shouldOverrideUrlLoading : " + url);

			// A URL such as ".../event/click.html?id=3" opens outside the popup, and returning
			// true keeps the WebView from loading it; every other URL gets the default handling.
			if (url.contains("click.html")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				PopupActivity.this.startActivity(intent);
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
}
