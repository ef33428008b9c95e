package com.quavalio.powerapp.pencafe;

import analytics.AnalyticsInterface;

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
    final ChildWindowChromeClient parent;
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
        MainActivity.setUploadCallback(parent.activity, filePathCallback);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        // Intent.createChooser : 각각의 어플리케이션을 나열하는 인텐트로 실행된다.
        parent.activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
    }
    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        openFileChooser(filePathCallback, "");
    }

    ChildWebChromeClient(ChildWindowChromeClient parent, Activity activity){
        parent.activity.super(activity);
        this.parent = parent;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow ++");

        super.onCloseWindow(window);

        //상단 배너 다시 출력
        if(MainActivity.getRedirectUrl(parent.activity) != null && MainActivity.getRedirectUrl(parent.activity).equals("Y")) {
            if(MainActivity.getNoticeImage(parent.activity) != null) {
                MainActivity.getNoticeImage(parent.activity).setVisibility(View.VISIBLE);
            }
        }

        //오른쪽 사이드 메뉴 사용시 드로어 잠금 해제 (0 = LOCK_MODE_UNLOCKED)
        if("true".equals(AppConfig.settings.get(AppConfig.KEY_USE_DRAWER))) {
            MainActivity.getDrawerLayout(parent.activity).setDrawerLockMode(0);
        }
        MainActivity.webView.setVisibility(View.VISIBLE);
        FrameLayout rootView = (FrameLayout) parent.activity.findViewById(R.id.sidemenu_web_view);
        rootView.removeView(MainActivity.getSideMenu(parent.activity));
        MainActivity.setMenuVisible(parent.activity, false);
        MainActivity.getSideMenu(parent.activity).destroy();

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
    }


    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
    {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow2 ++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView2 Url : " + view.getUrl());

        //광고 제거
        if(MainActivity.getNoticeImage(parent.activity) != null) {
            //애니메이션 중지
            MainActivity.getNoticeImage(parent.activity).clearAnimation();
            Animation animation = MainActivity.getNoticeImage(parent.activity).getAnimation();
            if (animation != null) animation.cancel();
            MainActivity.getNoticeImage(parent.activity).setVisibility(View.GONE);
        }

        MainActivity.setLoading(parent.activity, true);
        // view 생성
        MainActivity.setCacheHolder(parent.activity, new AppWebView(parent.activity));

        // WebView 설정
        MainActivity.getRightMenu(parent.activity).getSettings().setAllowFileAccess(true);
        MainActivity.getRightMenu(parent.activity).getSettings().setDatabaseEnabled(true);
        MainActivity.getRightMenu(parent.activity).getSettings().setJavaScriptEnabled(true);
        MainActivity.getRightMenu(parent.activity).getSettings().setDomStorageEnabled(true);
        MainActivity.getRightMenu(parent.activity).getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        MainActivity.getRightMenu(parent.activity).getSettings().setSupportMultipleWindows(false);
        MainActivity.getRightMenu(parent.activity).getSettings().setLoadWithOverviewMode(true); //사용 가능한 범위에서 확대 또는 최대 크기
        MainActivity.getRightMenu(parent.activity).getSettings().setUseWideViewPort(true); // 사용할 수 있는 모든 뷰 (wide viewport)
        MainActivity.getRightMenu(parent.activity).getSettings().setBuiltInZoomControls(true);/*줌 버튼을 사용할 것인가?*/ 
        MainActivity.getRightMenu(parent.activity).getSettings().setDisplayZoomControls(false); //앱에서 줌 버튼을 사용할 것인가?
        MainActivity.getRightMenu(parent.activity).getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // window.open을 허용한다.
        MainActivity.getRightMenu(parent.activity).getSettings().setAllowFileAccess(true);
        MainActivity.getRightMenu(parent.activity).getSettings().setAllowFileAccessFromFileURLs(true);
        MainActivity.getRightMenu(parent.activity).getSettings().setAllowUniversalAccessFromFileURLs(true);
        MainActivity.callAppendUserAgent(parent.activity, MainActivity.getRightMenu(parent.activity));

        // 다운로드 이용 시
        MainActivity.getRightMenu(parent.activity).setDownloadListener(new ChildDownloadStartListener(this));

        MainActivity.getRightMenu(parent.activity).getSettings().setTextZoom(100); //text size

        AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView2 onCloseWindow ++");
        CookieManager.getInstance().setAcceptThirdPartyCookies(MainActivity.getRightMenu(parent.activity), true);

        MainActivity.getRightMenu(parent.activity).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // portal 연동
        MainActivity.getRightMenu(parent.activity).addJavascriptInterface(parent.activity.new JsInterface(), "android");
        // 프로젝트 애널리틱스 인터페이스
        MainActivity.getRightMenu(parent.activity).addJavascriptInterface(new AnalyticsInterface(parent.activity), "AnalyticsWebInterface");

        // 크롬 설정
        MainActivity.getRightMenu(parent.activity).setWebChromeClient(new PopupWebChromeClient(this, parent.activity));
        MainActivity.getRightMenu(parent.activity).setWebViewClient(new PopupWebViewClient(this));

        WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;

        // 메인 웹뷰 화면 안보이게 (가리기만 함)
        MainActivity.webView.setVisibility(View.GONE);

        FrameLayout rootView = (FrameLayout) parent.activity.findViewById(R.id.FrameLayout);
        // 새로만든 웹뷰 화면 보이게
        rootView.addView(MainActivity.getRightMenu(parent.activity));
        transport.setWebView(MainActivity.getRightMenu(parent.activity));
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

        MainActivity.dialogMessage = message;
        MainActivity.pendingJsResult2 = jsResult;
        MainActivity.callShowAlertDialog(parent.activity);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult)	{
        // JavaScript의 confirm창이 호출되면 처리해주는 곳
        MainActivity.setConfirmMessage(parent.activity, message);
        MainActivity.setJsResult(parent.activity, jsResult);
        MainActivity.callShowConfirmDialog(parent.activity);
        return true;
    }
    
      //RequestCode : 10004
   @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    	   AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
       MainActivity.setFileCallback(parent.activity, filePathCallback);
        Intent[] intentArray = new Intent[1];

        // 카메라 추가
       Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
       intentArray[0] = cameraIntent;
       Uri pp = AppUtils.createCameraImageUri(MainActivity.getAppContext());
       MainActivity.setCameraUri(parent.activity, pp);
       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pp);

       Intent fileSelect = new Intent(Intent.ACTION_GET_CONTENT);
       fileSelect.addCategory(Intent.CATEGORY_OPENABLE);
       fileSelect.setType("*/*");

       Intent chooserIntent = Intent.createChooser(fileSelect, "File Select");
       chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

       parent.activity.startActivityForResult(chooserIntent, 10004);
       return true;
   }
}
