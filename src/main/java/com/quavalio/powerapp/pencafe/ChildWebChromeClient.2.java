package com.quavalio.powerapp.pencafe;

import loadingBar.AnalyticsInterface;

import util.AppConfig;
import util.AppUtils;
import app.util.AppWebView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

class ChildWebChromeClient extends MainActivity.FullscreenChromeClient
{
    final ChildWindowChromeClient windowClient;
    /***
     * file uplode img (1)
     * @param filePathCallback
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback) {
        openFileChooser(filePathCallback, "");
    }
    /***
     * file uplode img (2)
     * @param filePathCallback
     * @param acceptType
     */
    public void openFileChooser( ValueCallback<Uri> filePathCallback,  String acceptType) {
        MainActivity.setUploadCallback(windowClient.mainActivity, filePathCallback);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Intent.createChooser : 각각의 어플리케이션을 나열하는 인텐트로 실행된다.
        windowClient.mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
    }
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        openFileChooser(filePathCallback, "");
    }

    ChildWebChromeClient(ChildWindowChromeClient windowClient, Activity activity){
        windowClient.mainActivity.super(activity);
        this.windowClient = windowClient;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");

        super.onCloseWindow(window);

        //상단 배너 다시 출력
        if(MainActivity.getRedirectUrl(windowClient.mainActivity) != null && MainActivity.getRedirectUrl(windowClient.mainActivity).equals("Y")) {
            if(MainActivity.getNoticeImage(windowClient.mainActivity) != null) {
                MainActivity.getNoticeImage(windowClient.mainActivity).setVisibility(View.VISIBLE);
            }
        }

        //오른쪽 사이드 메뉴 사용시 드로어 잠금 해제 (0 = LOCK_MODE_UNLOCKED)
        if(AppConfig.settings.get(AppConfig.KEY_USE_DRAWER) == "true") {
            MainActivity.getDrawer(windowClient.mainActivity).setDrawerLockMode(0);
        }
        MainActivity.webView.setVisibility(View.VISIBLE);
        FrameLayout rootView = (FrameLayout) windowClient.mainActivity.findViewById(R.id.FrameLayout);
        rootView.removeView(MainActivity.getSideMenu(windowClient.mainActivity));
        MainActivity.setMenuVisible(windowClient.mainActivity, false);
        MainActivity.getSideMenu(windowClient.mainActivity).destroy();

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView2 Url : " + view.getUrl());

        //광고 제거
        if(MainActivity.getNoticeImage(windowClient.mainActivity) != null) {
            //애니메이션 중지
            MainActivity.getNoticeImage(windowClient.mainActivity).clearAnimation();
            Animation animation = MainActivity.getNoticeImage(windowClient.mainActivity).getAnimation();
            if (animation != null) animation.cancel();
            MainActivity.getNoticeImage(windowClient.mainActivity).setVisibility(View.GONE);
        }

        MainActivity.setLoading(windowClient.mainActivity, true);
        // view 생성
        MainActivity.setRightMenu(windowClient.mainActivity, new AppWebView(windowClient.mainActivity));

        // WebView 설정
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setAllowFileAccess(true);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setDatabaseEnabled(true);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setJavaScriptEnabled(true);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setDomStorageEnabled(true);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setSupportMultipleWindows(false);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setLoadWithOverviewMode(true); //사용 가능한 범위에서 확대 또는 최대 크기
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setUseWideViewPort(true); // 사용할 수 있는 모든 뷰 (wide viewport)
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setBuiltInZoomControls(true);/*줌 버튼을 사용할 것인가?*/ 
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setDisplayZoomControls(false); //앱에서 줌 버튼을 사용할 것인가?
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // window.open을 허용한다.
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setAllowFileAccess(true);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setAllowFileAccessFromFileURLs(true);
        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setAllowUniversalAccessFromFileURLs(true);
        MainActivity.initWebView(windowClient.mainActivity, MainActivity.getRightMenu(windowClient.mainActivity));

        // 다운로드 이용 시
        MainActivity.getRightMenu(windowClient.mainActivity).setDownloadListener(new ChildDownloadStartListener(this));

        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setTextZoom(100); //text size

        AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
        CookieManager.getInstance().setAcceptThirdPartyCookies(MainActivity.getRightMenu(windowClient.mainActivity), true);

        MainActivity.getRightMenu(windowClient.mainActivity).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // portal 연동
        MainActivity.getRightMenu(windowClient.mainActivity).addJavascriptInterface(windowClient.mainActivity.new JavascriptBridge(), "android");
        // 프로젝트 애널리틱스 인터페이스
        MainActivity.getRightMenu(windowClient.mainActivity).addJavascriptInterface(new AnalyticsInterface(windowClient.mainActivity), "AnalyticsWebInterface");

        // 크롬 설정
        MainActivity.getRightMenu(windowClient.mainActivity).setWebChromeClient(new PopupWebChromeClient(this, windowClient.mainActivity));
        MainActivity.getRightMenu(windowClient.mainActivity).setWebViewClient(new PopupWebViewClient(this));

        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;

        // 메인 웹뷰 화면 안보이게 (가리기만 함)
        MainActivity.webView.setVisibility(View.GONE);

        FrameLayout rootView = (FrameLayout) windowClient.mainActivity.findViewById(R.id.FrameLayout);
        // 새로만든 웹뷰 화면 보이게
        rootView.addView(MainActivity.getRightMenu(windowClient.mainActivity));
        transport.setWebView(MainActivity.getRightMenu(windowClient.mainActivity));
        // 메뉴에 넘겨주고
        resultMsg.sendToTarget();

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow2 --");

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {

        if(message.length() == 1) {
            jsResult.confirm();
            return true;
        }

        MainActivity.alertMessage = message;
        MainActivity.pendingJsResult = jsResult;
        MainActivity.showAlertDialog(windowClient.mainActivity);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult)	{
        // JavaScript의 confirm창이 호출되면 처리해주는 곳
        MainActivity.setUserAgent(windowClient.mainActivity, message);
        MainActivity.setJsResult(windowClient.mainActivity, jsResult);
        MainActivity.showConfirmDialog(windowClient.mainActivity);
        return true;
    }
    
      //RequestCode : 10004
   @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    	   AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
       MainActivity.setFileCallback(windowClient.mainActivity, filePathCallback);
        Intent[] intentArray = new Intent[1];

        // 카메라 추가
       Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
       intentArray[0] = cameraIntent;
       Uri pp = AppUtils.createCameraImageUri(MainActivity.getAppContext());
       MainActivity.setCameraUri(windowClient.mainActivity, pp);
       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pp);

       Intent fileSelect = new Intent(Intent.ACTION_GET_CONTENT);
       fileSelect.addCategory(Intent.CATEGORY_OPENABLE);
       fileSelect.setType("*/*");

       Intent chooserIntent = Intent.createChooser(fileSelect, "File Select");
       chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

       windowClient.mainActivity.startActivityForResult(chooserIntent, 10004);
       return true;
   }
}
