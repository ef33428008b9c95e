package com.quavalio.powerapp.pencafe;

import analytics.AnalyticsInterface;
import app.util.AppState;
import util.AppUtils;
import app.util.AppWebView;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

class ChildWindowChromeClient extends MainActivity.FullscreenChromeClient {
    final MainActivity activity;

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        MainActivity.setUploadCallback(this.activity, uploadMsg);
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        this.activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 10001);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }

    ChildWindowChromeClient(MainActivity activity, Activity hostActivity) {
        activity.super(hostActivity);
        this.activity = activity;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow --");
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCreateWindow ++");
        AppUtils.log(AppUtils.LogLevel.ERROR, "onCreateView Url : " + view.getUrl());
        MainActivity.getDrawerLayout(this.activity).setDrawerLockMode(1);
        MainActivity.setMenuVisible(this.activity, true);
        MainActivity.setOverlayWebView(this.activity, new AppWebView(this.activity));
        MainActivity.getSideMenu(this.activity).getSettings().setAllowFileAccess(true);
        MainActivity.getSideMenu(this.activity).getSettings().setDatabaseEnabled(true);
        MainActivity.getSideMenu(this.activity).getSettings().setJavaScriptEnabled(true);
        MainActivity.getSideMenu(this.activity).getSettings().setDomStorageEnabled(true);
        MainActivity.getSideMenu(this.activity).getSettings().setCacheMode(-1);
        MainActivity.getSideMenu(this.activity).getSettings().setSupportMultipleWindows(true);
        MainActivity.getSideMenu(this.activity).getSettings().setUseWideViewPort(true);
        MainActivity.getSideMenu(this.activity).getSettings().setLoadWithOverviewMode(true);
        MainActivity.getSideMenu(this.activity).getSettings().setBuiltInZoomControls(true);
        MainActivity.getSideMenu(this.activity).getSettings().setDisplayZoomControls(false);
        MainActivity.getSideMenu(this.activity).getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        MainActivity.getSideMenu(this.activity).getSettings().setAllowFileAccess(true);
        MainActivity.getSideMenu(this.activity).getSettings().setAllowFileAccessFromFileURLs(false);
        MainActivity.getSideMenu(this.activity).getSettings().setAllowUniversalAccessFromFileURLs(false);
        MainActivity.callAppendUserAgent(this.activity, MainActivity.getSideMenu(this.activity));
        MainActivity.getSideMenu(this.activity).setDownloadListener(new DownloadStartListener(this));
        MainActivity.getSideMenu(this.activity).getSettings().setTextZoom(100);
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ mChildWebView onCloseWindow ++");
        CookieManager.getInstance().setAcceptThirdPartyCookies(MainActivity.getSideMenu(this.activity), true);
        MainActivity.getSideMenu(this.activity).getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        MainActivity.getSideMenu(this.activity).addJavascriptInterface(this.activity.new JsInterface(), "android");
        MainActivity.getSideMenu(this.activity).addJavascriptInterface(new AnalyticsInterface(this.activity), "AnalyticsWebInterface");
        MainActivity.getSideMenu(this.activity).setWebChromeClient(new ChildWebChromeClient(this, this.activity));
        MainActivity.getSideMenu(this.activity).setWebViewClient(new ChildWebViewClient(this));
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        MainActivity.webView.setVisibility(8);
        ((FrameLayout) this.activity.findViewById(R.id.sidemenu_web_view)).addView(MainActivity.getSideMenu(this.activity));
        transport.setWebView(MainActivity.getSideMenu(this.activity));
        resultMsg.sendToTarget();
        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCreateWindow --");
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (message.length() == 1) {
            result.confirm();
            return true;
        }
        MainActivity.dialogMessage = message;
        MainActivity.pendingJsResult2 = result;
        MainActivity.callShowAlertDialog(this.activity);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        if (message.length() != 1) {
            MainActivity.setConfirmMessage(this.activity, message);
            MainActivity.setJsResult(this.activity, result);
            MainActivity.callShowConfirmDialog(this.activity);
            return true;
        } else if (message.equals("N")) {
            AppUtils.log(AppUtils.LogLevel.ERROR, message);
            AppState.getInstance().setInitialized(false);
            result.confirm();
            return true;
        } else {
            AppState.getInstance().setInitialized(true);
            AppUtils.log(AppUtils.LogLevel.ERROR, message);
            result.confirm();
            return true;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (MainActivity.getProgressBar(this.activity) != null) {
            MainActivity.getProgressBar(this.activity).setProgress(newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");
        MainActivity.setFileCallback(this.activity, filePathCallback);
        Intent[] intentArray = {new Intent("android.media.action.IMAGE_CAPTURE")};
        MainActivity mainActivity = this.activity;
        Uri cameraUri = AppUtils.getUriForFile(MainActivity.getCaptureFile());
        MainActivity.setCameraUri(mainActivity, cameraUri);
        intentArray[0].putExtra("output", cameraUri);
        Intent contentSelectionIntent = new Intent("android.intent.action.GET_CONTENT");
        contentSelectionIntent.addCategory("android.intent.category.OPENABLE");
        contentSelectionIntent.setType("*/*");
        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "File Select");
        chooserIntent.putExtra("android.intent.extra.INITIAL_INTENTS", intentArray);
        this.activity.startActivityForResult(chooserIntent, 10004);
        return true;
    }
}
