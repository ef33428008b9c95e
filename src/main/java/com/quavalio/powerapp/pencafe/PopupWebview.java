/*
 * Generic in-app browser screen. It reads the mTitle and mUrl extras, shows the title, and loads
 * the URL in a WebView that keeps every link navigation in the same view. When the page asks for
 * fullscreen content such as video, the view is wrapped in a black, touch-absorbing container that
 * is added over the window's decor view. A back press or onHideCustomView removes that container
 * and tells the WebView through the saved callback. JavaScript alerts and confirms use the app's
 * dialog helpers, and the close area finishes the activity.
 */
package com.quavalio.powerapp.pencafe;

import util.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PopupWebview extends Activity implements View.OnClickListener {
	private boolean dialogShowing = false;                            //다이얼로그 띄어진 상태인지
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View videoProgressView;
    private Dialog dialog = null;
    private String message = null;
    private JsResult pendingResult = null;
    private WebView webView;
	private TextView titleView;
	private LinearLayout closeButtonLayout;
	private View.OnClickListener dialogClickListener = null;

	@Override
    public void onBackPressed() {
        // A saved callback means fullscreen content is showing, so back closes that content
        // instead of leaving the screen.
        if (customViewCallback != null) {
            hideCustomView();
        }else {
            super.onBackPressed();
        }
    }

	//풀스크린 뷰
    private void hideCustomView() {
        // Removes the container from the decor first, then clears the fields, and only then tells
        // the WebView the view is hidden. The callback is cleared last so that onBackPressed
        // returns to normal behaviour.
        if (customView == null) {
            return;
        }
        FrameLayout decor = (FrameLayout)getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_layout :
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String mTitle = bundle.getString("mTitle");
		final String mUrl = bundle.getString("mUrl");

		//팝업 웹뷰 설정
		webView = (WebView) findViewById(R.id.webview);
		// This first load starts before JavaScript and the clients are configured; the load at the
		// end of onCreate repeats it once they are in place.
		webView.loadUrl(mUrl);

		TextView iv_top = (TextView)findViewById(R.id.iv_top);
		iv_top.setVisibility(View.GONE);

		titleView = (TextView)findViewById(R.id.top_tv); //title
		titleView.setText(mTitle);

		closeButtonLayout = (LinearLayout)findViewById(R.id.close_layout);        //닫기 버튼
		closeButtonLayout.setOnClickListener(this);

		WebSettings settings = webView.getSettings();
		webView.setVerticalScrollbarOverlay(true);
		settings.setJavaScriptEnabled(true);
		// Lets the user pinch-zoom pages in this browser view, unlike the fixed popup screen.
		settings.setBuiltInZoomControls(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportMultipleWindows(true);

		//클릭 이벤트
		webView.setWebViewClient(new PopupUrlClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);

				// Only one fullscreen view is allowed at a time; a second request is refused at
				// once through its own callback.
				if (customView != null) {
					callback.onCustomViewHidden();
					return;
				}

				customView = view;
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				// The container goes on the decor view at full size, so it covers the whole
				// activity layout, including the title bar.
				FrameLayout decor = (FrameLayout)getWindow().getDecorView();
				fullscreenContainer = new BlockingFrameLayout(PopupWebview.this);
				fullscreenContainer.addView(customView, layoutParams);
				decor.addView(fullscreenContainer, layoutParams);
				customViewCallback = callback;
			}
            
            @Override
            public View getVideoLoadingProgressView() {
                // The loading view is inflated once and reused for later videos.
                if (videoProgressView == null) {
                    LayoutInflater inflater = LayoutInflater.from(PopupWebview.this);
                    videoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
                }
                return videoProgressView;
            }
            
			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
				// OK confirms the script's alert and clears dialogShowing; returning true
				// suppresses the WebView's own dialog.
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

				PopupWebview.this.message = message;
				dialog = AppUtils.createDialog(PopupWebview.this, PopupWebview.this.message, dialogClickListener, true);
				dialogShowing = true;
				dialog.show();
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

				// Right confirms and left cancels, so the script's confirm() gets true or false;
				// both clicks are tracked first.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()) {
							case R.id.btnRight:
								AppUtils.trackDialogClick();
								result.confirm();
								break;

							case R.id.btnLeft:
								AppUtils.trackDialogClick();
								result.cancel();
								break;
						}
					}
				};

				Dialog dialog = AppUtils.createConfirmDialog(PopupWebview.this, message, clickListener, true);
				dialog.show();
				return true;
			}
		});

		webView.loadUrl(mUrl);
	}

	/*
	 * WebView에서 주요 이벤트를 지원해주는 클래스 (옵션이므로 필요 시 추가)
	 */
	private class PopupUrlClient extends WebViewClient {
		
		/*
		 * Popup WebView가 Finish loading a page 가 되었을 때 실행한다. 필요 시 구현
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		/*
		 * Popup WebView의 URL을 로딩할 때 실행된다. 필요 시 구현
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every requested URL in this same WebView and returns true, so no navigation is
			// handed to another app.
			view.loadUrl(url);
			return true;
		}
	}

    /**
     * Black full-screen holder for the fullscreen view. Its onTouchEvent consumes every touch the
     * child leaves unhandled, so those touches never reach the activity views underneath.
     */
    private static class BlockingFrameLayout extends FrameLayout {
        public BlockingFrameLayout(Context context) {
            super(context);
            setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
