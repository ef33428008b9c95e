/*
 * Shows a shared web page inside a popup window created by its own WebView. The intent's "url" is
 * opened through a JavaScript window.open call in the main WebView. The chrome client's
 * onCreateWindow answers by building a second WebView, placing it in the popup frame and hiding
 * the main one. From then on the popup drives the progress bar, a window.close in it finishes the
 * activity, and the back key walks its history. In either view, links whose scheme is not http or
 * https are handed to other apps.
 */
package com.quavalio.powerapp.pencafe;

import util.AppConfig;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

public class ShareActivity extends Activity {

	private WebView webView, popupWebView;
	private ProgressBar progressBar;
	/**
	 * Both fields come from the launching intent and are null when those extras are absent.
	 */
	private String url = "";
	private String type = "";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		type = intent.getStringExtra("type");

		webView = (WebView) findViewById(R.id.webview_share);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_mobill));

		webView.getSettings().setJavaScriptEnabled(true);
		// Multiple windows and automatic window opening must both be on for window.open to reach
		// onCreateWindow.
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		String userAgent = webView.getSettings().getUserAgentString();
		// The configured suffix is appended, after a space, to the WebView's default user agent.
		webView.getSettings().setUserAgentString(userAgent + " " + AppConfig.userAgentSuffix);
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// http and https links load inside the WebView. Any other scheme is handed to
				// another app via ACTION_VIEW; if no app handles it, a message says so.
				if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
					// Returning the superclass result lets the WebView load the page itself.
					return super.shouldOverrideUrlLoading(view, url);

				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(ShareActivity.this, getString(R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
					}
					// Returning true stops the WebView from loading the URL, whether or not an app
					// took it.
					return true;
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

				// Each new window replaces this field, so it holds only the latest popup, which
				// the back key uses.
				popupWebView = new WebView(ShareActivity.this);
				popupWebView.getSettings().setAllowFileAccess(true);
				popupWebView.getSettings().setDatabaseEnabled(true);
				popupWebView.getSettings().setJavaScriptEnabled(true);
				popupWebView.getSettings().setDomStorageEnabled(true);
				popupWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				popupWebView.getSettings().setSupportMultipleWindows(true);
				popupWebView.getSettings().setUseWideViewPort(true);
				popupWebView.getSettings().setBuiltInZoomControls(true);
				popupWebView.getSettings().setDisplayZoomControls(false);
				popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

				popupWebView.setWebChromeClient(new WebChromeClient() {
					// window.close
					@Override
					public void onCloseWindow(WebView window) {
						super.onCloseWindow(window);
						// A script closing the popup ends the whole activity, not just the popup.
						ShareActivity.this.finish();
					}

					@Override
					public void onProgressChanged(WebView view, int progress) {
						progressBar.setProgress(progress);
					}
				});

				popupWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						// The bar is visible only while a popup page is loading.
						progressBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
						progressBar.setVisibility(View.VISIBLE);

					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {

						// Same routing rule as the main view, applied to links inside the popup.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
							return super.shouldOverrideUrlLoading(view, url);

						} else {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(ShareActivity.this, getString(R.string.no_applicatio_toast), Toast.LENGTH_LONG).show();
							}
							return true;
						}
					}
				});

				// The WebViewTransport in resultMsg.obj must receive the new WebView before
				// sendToTarget, so the opened page loads into popupWebView. Returning true
				// confirms that the window was created.
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;

				// Hiding the main view leaves the popup as the only visible page.
				webView.setVisibility(View.GONE);
				FrameLayout frameLayout = (FrameLayout) findViewById(R.id.mobill_popup);
				frameLayout.addView(popupWebView);
				transport.setWebView(popupWebView);
				resultMsg.sendToTarget();

				return true;
			}
		});

		// only web pages are opened; the url is escaped so it cannot break out of the JavaScript string literal
		String scheme = url == null ? null : Uri.parse(url).getScheme();
		// The scheme is compared ignoring case, so "HTTPS" passes. A missing url or one with
		// another scheme leaves both views empty.
		if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
			String loadUrl = "javascript:window.open(" + toJsStringLiteral(url) + ")";
			webView.loadUrl(loadUrl);
		}
		

	}

	private static String toJsStringLiteral(String value) {
		// The capacity is only a starting size, and each escaped character adds six characters.
		StringBuilder sb = new StringBuilder(value.length() + 2);
		sb.append('\'');
		for (char c : value.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// For type "delivery" any key finishes the activity, and the event still goes on to
			// the superclass.
			if (type != null && type.equals("delivery")) {
				ShareActivity.this.finish();
			} else if ((keyCode == KeyEvent.KEYCODE_BACK) && popupWebView.canGoBack()) {
				popupWebView.goBack();
				return true;
			}
		} catch (NullPointerException ne) {
			ShareActivity.this.finish();
		} catch (Exception e) {
			ShareActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPostResume() {
		super.onPostResume();

	}
}
