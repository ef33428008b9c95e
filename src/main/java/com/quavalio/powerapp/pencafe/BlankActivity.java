package com.quavalio.powerapp.pencafe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Blank screen that opens a shop page for MainActivity: it loads call_url in its own web view,
 * which shares the app's cookies, and closes as soon as that page sends the browser back to
 * return_url, the page MainActivity was showing. Back closes it as well.
 */
public class BlankActivity extends Activity {

	private WebView webView;
	private String returnUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		returnUrl = intent.getStringExtra("return_url");
		String callUrl = intent.getStringExtra("call_url");

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 원래 페이지로 돌아가면 MainActivity가 그 페이지를 이미 보여주고 있으므로 닫는다.
				if (returnUrl != null && url.equals(returnUrl)) {
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(webView);

		webView.loadUrl(callUrl);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
