/*
 * Starts a system download when a page in a web view using this listener offers a file. On API 32
 * and below it first checks the legacy storage write permission. It then resolves a file name
 * synchronously through MainActivity.FileNameResolveTask, falling back to URLUtil.guessFileName.
 * It enqueues a DownloadManager request that carries the page's cookies and user agent and saves
 * into the public Downloads folder. It finishes with a toast and a reset of the view returned by
 * MainActivity.getSideMenu.
 */
package com.quavalio.powerapp.pencafe;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

class DownloadStartListener implements DownloadListener {
    final ChildWindowChromeClient parent;

    DownloadStartListener(ChildWindowChromeClient client) {
        parent = client;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // 권한 허용 작업
        if (Build.VERSION.SDK_INT <= 32) { // Android 12 이하
            Context context = parent.activity.getApplicationContext();
            int mPermissionCheck = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // When the permission is missing on API 32 or lower, code 1 is requested and nothing
            // is enqueued on this call.
            if(mPermissionCheck != PackageManager.PERMISSION_GRANTED){
                parent.activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            }
        }
        // Spaces become %20, so the task, the cookie lookup and Uri.parse all see the same encoded
        // URL.
        url = url.replace(" ", "%20");

        //파일이름을 가져오는 동기방식
        AsyncTask<String, Void, String> task = new MainActivity.FileNameResolveTask();
        task.execute(url);
        String fileName = "";
        try {
            // Blocks until the task returns. Interruption, failure or cancellation is only logged,
            // which leaves the name at its initial value for the fallback check below.
            fileName = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (CancellationException e) {
            e.printStackTrace();
        }
        // A null name, or one whose hashCode is zero, is replaced by the name guessed from the
        // URL, the Content-Disposition header and the MIME type.
        if (fileName == null || fileName.hashCode() == 0) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        //------------------------COOKIE!!------------------------
        String cookies = CookieManager.getInstance().getCookie(url);
        // Cookies are copied because DownloadManager makes its own request outside the WebView's
        // cookie session.
        request.addRequestHeader("Cookie", cookies);
        //------------------------COOKIE!!------------------------
        request.addRequestHeader("User-Agent", userAgent);
        request.setDescription("Downloading File");
        request.setTitle(fileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager dm = (DownloadManager) parent.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        if (dm != null) {
            dm.enqueue(request);
        }
        Toast.makeText(parent.activity.getApplicationContext(), parent.activity.getString(R.string.str_112), Toast.LENGTH_LONG).show();
        // The reset targets the side-menu view and runs whether or not a DownloadManager was
        // available to enqueue the request.
        MainActivity.getSideMenu(parent.activity).reset();
    }
}
