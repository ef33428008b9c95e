package com.quavalio.powerapp.pencafe;

import util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Chrome client for the child window; file pickers, alerts and confirms are routed to the main
 * activity's state.
 */
class PopupWebChromeClient extends MainActivity.FullscreenChromeClient {
    final ChildWebChromeClient parent;

    /**
     * The one-argument and three-argument forms all funnel into the two-argument chooser, ignoring
     * the accept type and capture hint.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMessage) {
        openFileChooser(uploadMessage, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The callback is stored on the activity so its activity result for request code 10001 can
        // deliver the picked file.
        MainActivity.setUploadCallback(parent.parent.activity, uploadMsg);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        parent.parent.activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 10001);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, "");
    }

    PopupWebChromeClient(ChildWebChromeClient parent, Activity activity) {
        // Qualified superclass call: FullscreenChromeClient is an inner class of MainActivity, so
        // it needs an enclosing MainActivity instance.
        parent.parent.activity.super(activity);
        this.parent = parent;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++ onCloseWindow2 ++");
        super.onCloseWindow(window);

        // Restores the side menu and then removes and destroys the right menu view, in that order,
        // so the destroyed view is already detached.
        MainActivity.getSideMenu(parent.parent.activity).setVisibility(View.VISIBLE);
        FrameLayout fl = (FrameLayout) parent.parent.activity.findViewById(R.id.FrameLayout);
        fl.removeView(MainActivity.getRightMenu(parent.parent.activity));

        MainActivity.getRightMenu(parent.parent.activity).destroy();

        MainActivity.setLoading(parent.parent.activity, false);

        AppUtils.log(AppUtils.LogLevel.ERROR, "-- onCloseWindow2 --");
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        AppUtils.log(AppUtils.LogLevel.ERROR, "++onShowFileChooser++");

        // The callback and camera URI are stored before launching, so the result for request code
        // 10004 can answer either a picked file or a captured photo.
        MainActivity.setFileCallback(parent.parent.activity, filePathCallback);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri cameraUri = AppUtils.createCaptureUri(MainActivity.getAppContext());
        MainActivity.setCameraUri(parent.parent.activity, cameraUri);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("*/*");

        Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "File Select");
        // Adds the camera capture as an extra choice beside the generic content picker.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePictureIntent});
        parent.parent.activity.startActivityForResult(chooserIntent, 10004);

        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // 메시지 길이가 1이면 바로 확인 처리
        String defaultMessage = "1";
        // A message of exactly one character is confirmed at once with no dialog; any other
        // length, including empty, shows the alert.
        if ( message.length() == Integer.parseInt(defaultMessage)){
            result.confirm();
            return true;
        }else{
            MainActivity.dialogMessage = message;
            MainActivity.pendingJsResult2 = result;
            MainActivity.callShowAlertDialog(parent.parent.activity);
            return true;
        }
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // The confirm message text is stored through setConfirmMessage before the dialog is shown.
        MainActivity.setConfirmMessage(parent.parent.activity, message);
        MainActivity.setJsResult(parent.parent.activity, result);
        MainActivity.callShowConfirmDialog(parent.parent.activity);

        return true;
    }
}
