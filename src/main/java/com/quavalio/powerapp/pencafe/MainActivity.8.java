/*
 * Main screen activity that hosts the web content and coordinates the notification-consent and
 * alarm-prompt flows. Results from launched screens arrive in onActivityResult. Each request code
 * is dispatched to its own branch: camera and file picks go back to pending WebView callbacks, a
 * picked image is downsampled, compressed and uploaded, and network-error, notification-setting
 * and alarm-prompt screens update preferences or reload the page. The upload step, pending
 * callbacks, camera URI and cached URL are kept in fields between launching a screen and handling
 * its result. Static helpers let other classes read and set this private state on a given
 * instance.
 */
package com.quavalio.powerapp.pencafe;

import util.AlarmDialogTask;
import app.util.AlarmSettingSyncTask;
import app.util.AlarmSyncTask;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import util.FileChooserHelper;
import util.PrefStore;
import util.WebErrorState;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener{

    /**
     * Set through setNeedsReload after a page fails to load, and cleared in the request-code-400
     * branch once the page is reloaded.
     */
    private boolean isLoadingError = false;
    private String lastLoadedUrl;
    private String currentUrl;
    private WebView webView2;
    private DrawerLayout drawerLayout;
    private Animation slideAnimation;
    private boolean isConfirmShowing;
    private static Context appContext;

    private ImageView rightIcon;
    private LinearLayout bottomBar, menuLayout;
    private LinearLayout bottomItemOne;

    private View.OnClickListener clickListener;

    /**
     * URL to load once connectivity returns; when it is null, the 400 branch reloads the current
     * page instead.
     */
    private String cachedValue = null;//네트워크 오류일 때 나중에 로드
    private String alimValue;
    private String alimInfoValue;
    private WebErrorState dailyPopup;

    private String mKey;

    private String hostUrl;
    private String mode;
    private String authCode;
    private String userNo;
    private String itemNo;

    private boolean historyShown;

    private String fileObjName;

    private FileChooserHelper photoUploader;

    private NetworkReceiver networkReceiver;

    /**
     * Target URI for a camera capture; it is deleted when the capture is cancelled or when the
     * result carries its own data string.
     */
    private Uri cameraImageUri;
    /**
     * Receives the URI array for request code 10004 and is nulled after one delivery so it is
     * answered only once.
     */
    private ValueCallback filePathCallback;
    /**
     * Receives a single URI for request code 10001 and is nulled after delivery.
     */
    private ValueCallback uploadCallback;

    /**
     * Static so the daily-popup listener and the 10000 branch can load a URL without an activity
     * reference.
     */
    public static WebView webView;
    public static Dialog dialog2;
    public static JsResult pendingJsResult2;
    public static String dialogMessage;

    /**
     * The view becomes visible only when show is true and the alimOnKey setting equals "true";
     * every other case hides it.
     */
    private void updateAlimVisibility(boolean show) {
        if (show) {// "알림 설정" 버튼 활성화 로직
            if (AppConfig.settings.get(AppConfig.alimOnKey).equals("true")) {
                alimLayout2.setVisibility(View.VISIBLE);
            } else {
                alimLayout2.setVisibility(View.GONE);
            }
        } else {//비활성화 로직
            alimLayout2.setVisibility(View.GONE);
        }
    }

    private LinearLayout alimLayout2;

    /***
     * 하루 한 번 보여주는 팝업 다이얼로그
     * 설정값이 YES이고 저장된 날짜가 오늘 날짜와 다를 때만 보여준다
     */
    private void showDailyPopup() {
        // Builds the current day as a key of the year followed by a two-digit month and day; for
        // example, month 3 and day 7 append "03" and "07".
        PrefStore prefStore = new PrefStore(this);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOp = (calendar.get(Calendar.MONTH) + 1); //0~11 이므로 1을 더해준다.
        int dayOp= calendar.get(Calendar.DAY_OF_MONTH);
        String month;
        String day;
        if (monthOp < 10) {
            month = "0" + String.valueOf(monthOp);
        } else {
            month = String.valueOf(monthOp);
        }
        if (dayOp < 10) {
            day = "0" + String.valueOf(dayOp);
        } else {
            day = String.valueOf(dayOp);
        }
        String sharedValue = String.valueOf(year)+month+day;
        String dailyPopupYN;
        
        // If reading the setting throws NullPointerException, no popup is shown.
        try {
            dailyPopupYN = (String) AppConfig.settings.get(AppConfig.dailyPopupKey);
        } catch (NullPointerException e) {
            return;
        }
        
        String value = prefStore.getString("PREF_CHECKONEDAY_VALUE", ""); //마지막으로 확인한 날짜
        
        // The popup is shown only when the setting is exactly "YES" and the stored day is empty or
        // differs from today's key.
        if (dailyPopupYN.equals("YES")) {
            if (value.isEmpty() || !sharedValue.equals(value)) {
                dailyPopup = new WebErrorState(this, new WebErrorState.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        // Resets the web client first; a result of "Y" then loads the configured
                        // link URL with the PowerApp header.
                        MainActivity.setWebClient(MainActivity.this, null);

                        if(result.equals("Y")) {
                            String webDialogURL = (String) AppConfig.settings.get(AppConfig.linkUrlKey);
                            Map<String, String> headers = new HashMap<>();
                            headers.put("PowerApp", "PowerApp");
                            MainActivity.webView.loadUrl(webDialogURL, headers);
                        }
                    }
                });
                dailyPopup.show();
            }
        }
    }

    /**
     * Returns mKey, not a separately stored home URL.
     */
    public static String getHomeUrl(MainActivity mainActivity) {
        return mainActivity.mKey;
    }

    /**
     * 웹 오류일 경우 다시 로딩처리를 위해 사용
     */
    public static void setNeedsReload(MainActivity mainActivity, boolean b) {
        mainActivity.isLoadingError = b;
    }

    public static LinearLayout getAlimContainer(MainActivity mainActivity) {
        return mainActivity.menuLayout;
    }

    public static void setNotificationsChecked(MainActivity mainActivity, boolean b){
        mainActivity.isConfirmShowing = b;
    }

    public enum UploadStep {
        NONE,
        INIT,
        GALLY,
        SETTING,
        FILE_UPLOAD,
        COMPLETE
    }

    public enum AlarmPopupState {
        DEFAULT,
        ALIM_ON_ALERTPOPUP_OPEN,
        ALIM_ON_NEVER_SHOW,
        ALIM_ON_MAINTAIN,
        ALIM_ON_CHANGE_YES,
        ALIM_ON_EVENT_COMPLETE,
        ALIM_ON_EVENT_END;

        //알 수 없는 이름이면 DEFAULT
        public static AlarmPopupState parse(String name) {
            try {
                return valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
                return DEFAULT;
            }
        }
    }

    /**
     * Upload step shared by the image-result branch and the reset at the end of onActivityResult.
     */
    private UploadStep launchState;

    public UploadStep getScreenMode() {
        return launchState;
    }

    public void setScreenMode(UploadStep launchState) {
        this.launchState = launchState;
    }

    //화면 밀도에 맞춘 크기
    public int getDensityScaledSize(boolean isSearchButton){
        // Uses integer division, so the density factor is truncated: 480 dpi gives 3 (27 or 60
        // pixels), while 240 dpi gives 1 (9 or 20), not 1.5.
        int appDpi = appContext.getResources().getDisplayMetrics().densityDpi;

        if(!isSearchButton){
            return 9 * (appDpi / 160);
        }else{
            return 20 * (appDpi / 160);
        }
    }

    /**
     * Puts the prompt back in DEFAULT and stores null for the event page URL and valid-day
     * preferences.
     */
    public void resetAlimPopupPrefs() {
        saveAlertState(AlarmPopupState.DEFAULT);
        PrefStore store = new PrefStore(this);
        store.putString("ALIM_ON_ALERTPOPUP_EVENTPAGEURL", null);
        store.putString("ALIM_ON_ALERTPOPUP_VALIDDAY", null);
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10000) {
            if (data != null) {
                String loginYn = data.getStringExtra("linkYn");
                // When extras are present, a linkYn of "Y" loads the configured link URL with the
                // PowerApp header.
                if (loginYn.equals("Y")) {
                    String webDialogURL = (String) AppConfig.settings.get(AppConfig.linkUrlKey);
                    Map<String, String> headers = new HashMap<>();
                    headers.put("PowerApp", "PowerApp");
                    webView.loadUrl(webDialogURL, headers);
                }
            }
        } else if (requestCode == 10004) { //카메라촬영
            Uri[] results = null;
            // On success, a data string in the result takes priority and the prepared camera URI
            // is deleted; with no result intent, the camera is taken to have written into
            // cameraImageUri.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                    if (cameraImageUri != null) {
                        AppUtils.deleteUri(appContext, cameraImageUri);
                    }
                } else {
                    if (cameraImageUri != null) {
                        results = new Uri[]{cameraImageUri};
                    }
                }
            } else {
                if (cameraImageUri != null) {
                    AppUtils.deleteUri(appContext, cameraImageUri);
                }
                cameraImageUri = null;
            }
            // Null is also delivered, so the web page always gets an answer; the return skips the
            // upload-step reset at the end of the method.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
            return;
        } else if (requestCode == 10001) { //일반파일
            // Without a pending callback there is nothing to answer, so the result is dropped.
            if (uploadCallback == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 10002) { //이미지파일, 결과 처리
            if (data != null) {
                Uri uri = data.getData();
                try {
                    AssetFileDescriptor fileDescriptor = getContentResolver().openAssetFileDescriptor(uri, "r");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 4 decodes at a quarter of the width and height, which is one
                    // sixteenth of the pixels.
                    options.inSampleSize = 4;
                    Bitmap originalBm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);

                    // 사진의 회전 정보를 확인한다
                    ContentResolver cr = getApplicationContext().getContentResolver();
                    Cursor cursor = cr.query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

                    // Stays -1 unless exactly one orientation row is returned, and -1 also takes
                    // the rotation path below because it is not 0.
                    int degree = -1;
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        degree = cursor.getInt(0);
                        AppUtils.log(AppUtils.LogLevel.ERROR, "orientation :" + degree);
                    }

                    if (degree != 0) {
                        Cursor cur = getContentResolver().query(uri, null, null, null, null);
                        String imgPath;
                        cur.moveToFirst();
                        imgPath = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));

                        // Replaces the downsampled bitmap with one rotated from the file at the
                        // media path.
                        originalBm = AppUtils.rotateBitmap(imgPath, degree);
                    }

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The upload uses JPEG bytes at quality 80.
                    originalBm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                    byte[] byteArray = stream.toByteArray();

                    File file = new File(uri.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                    Cursor cursor2 = getContentResolver().query(uri, null, null, null, null);

                    cursor2.moveToFirst();
                    String imagePath = cursor2.getString(cursor2.getColumnIndex(MediaStore.MediaColumns.DATA));

                    UploadResultHandler resultHandler = new UploadResultHandler();
                    // Only the first image after entering GALLY builds a new uploader with the
                    // stored upload parameters and moves to SETTING; later results reuse the
                    // existing photoUploader.
                    if(launchState == UploadStep.GALLY){
                        photoUploader = new FileChooserHelper(this);
                        launchState = UploadStep.SETTING;

                        photoUploader.setParam("isBaroTalk", "true");
                        photoUploader.setParam("host", hostUrl);
                        photoUploader.setParam("fileobj_name", fileObjName);
                        photoUploader.setParam("mode", mode);
                        photoUploader.setParam("auth_code", authCode);
                        photoUploader.setParam("user_no", userNo);
                        photoUploader.setParam("no", itemNo);
                    }

                    photoUploader.upload(byteArray, imagePath, resultHandler);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 1000) {
            if (data != null) {
                Bundle bundle = data.getExtras();

                if (bundle != null) {
                    boolean isNotiSettingY = bundle.getBoolean("isNotiSettingY");
                    // Waits 500 ms, then calls J with the right edge unless C returns true for it.
                    // After another 500 ms it clicks the push-setting and agreement views in that
                    // order.
                    if (isNotiSettingY) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!getDrawer(MainActivity.this).C(Gravity.RIGHT)) {
                                    getDrawer(MainActivity.this).J(Gravity.RIGHT);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            LinearLayout pushSetting = findViewById(R.id.slidingPushSetting);
                                            pushSetting.performClick();
                                            LinearLayout wrapAgreeTw = findViewById(R.id.wrapAgreeTw);
                                            wrapAgreeTw.performClick();
                                        }
                                    }, 500);

                                }
                            }
                        }, 500);
                    }
                }
            }
        } else if (requestCode == 400) {
            // While still offline, the error screen is relaunched with the same code 400, so this
            // branch repeats until a connection exists.
            if (!AppUtils.isOnline(this)) {
                Intent intent2 = new Intent(this, NetworkErrorActivity.class);
                startActivityForResult(intent2, 400);
            } else {
                if (cachedValue != null) {
                    webView2.loadUrl(cachedValue);
                } else {
                    webView2.reload();
                }
                // Clears both the error flag and the cached URL so a later failure starts fresh.
                isLoadingError = false;
                cachedValue = null;
            }
        } else if (requestCode == 30005) {
            if (data != null) {
                Bundle bundle123 = data.getExtras();

                if (bundle123 != null) {
                    String message123 = bundle123.getString("end");
                    // Finishes this activity when the "end" extra ends with "Y".
                    if (message123.endsWith("Y")) {
                        finish();
                    }
                }
            }
        } else if (requestCode == 6666 && resultCode == RESULT_OK) {
            PrefStore prefStore = new PrefStore(this);
            boolean isCloseAlimOnAlertPopup = data.getBooleanExtra("isCloseAlimOnAlertPopup", false);
            boolean isNeverNonShowAlimOnAlertPopup = data.getBooleanExtra("isNeverNonShowAlimOnAlertPopup", false);

            boolean isShowPushAgreeDialog = data.getBooleanExtra("isShowPushAgreeDialog", false);
            // Each close increments the stored count. On the third close (stored 2 becomes 3), the
            // state is set to ALIM_ON_EVENT_END and returns before the count is saved and before
            // anything is rescheduled.
            if (isCloseAlimOnAlertPopup) {

                int closeCount = prefStore.getInt("ALIM_ON_CLOSE_COUNT", 0);
                closeCount++;
                if (closeCount == 3) {
                    saveAlertState(AlarmPopupState.ALIM_ON_EVENT_END);
                    return;
                }
                saveAlertState(AlarmPopupState.ALIM_ON_NEVER_SHOW);
                scheduleAlarmPopup();
                prefStore.putInt("ALIM_ON_CLOSE_COUNT", closeCount);
                return;
            } else if (isNeverNonShowAlimOnAlertPopup) {
                saveAlertState(AlarmPopupState.ALIM_ON_EVENT_COMPLETE);
                return;
            } else if (isShowPushAgreeDialog) {
                // Clears the agree-dialog flag, which lets initAlimFlow reach the consent dialog.
                prefStore.putBoolean("PREF_AGREE_DIALOG", false);
                initAlimFlow();
            } else {
                // Any other result counts as a plain dismissal: the state is set to
                // ALIM_ON_NEVER_SHOW and the prompt is scheduled again, without changing the close
                // count.
                saveAlertState(AlarmPopupState.ALIM_ON_NEVER_SHOW);
                scheduleAlarmPopup();
            }
        }
        // The reset runs only for branches that fall through; the 10002 branch normally moves
        // GALLY to SETTING before this point.
        if (launchState == UploadStep.GALLY) {
            launchState = UploadStep.NONE;//초기화
        }
    }

    /**
     * Lets other classes reach the private setTimeText on a given activity instance.
     */
    static void invokeSetTimeText(MainActivity mainActivity, String text, int i, int i2) {
        mainActivity.setTimeText(text, i, i2);
    }

    static void invokeShowRecentItemsDialog(MainActivity mainActivity) {
        mainActivity.showRecentItemsDialog();
    }

    static void invokeAddProgressBar(MainActivity mainActivity, FrameLayout layout) {
        mainActivity.addProgressBar(layout);
    }

    /**
     * Decides between showing the consent dialog and syncing stored alarm settings. Both
     * preferences default to "N".
     */
    private void initAlimFlow() {
        PrefStore prefStore = new PrefStore(this);
        // Inflates the dialog layout into alimContainer; it is passed to AlarmDialogTask only when
        // the consent dialog is shown.
        View alimLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.powerapp_alim_dialog, findViewById(R.id.alimContainer));
        View alimPopLayout = findViewById(R.id.alimStatusLayout);
        alimValue = prefStore.getString("PREF_ALIM_VALUE", "N");
        alimInfoValue = prefStore.getString("PREF_ALIM_INFO_VALUE", "N");

        // Below API 33, syncing happens when the agree dialog was flagged or either value is not
        // "N"; otherwise the consent dialog is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (prefStore.getBoolean("PREF_AGREE_DIALOG", false) || !Objects.equals(alimValue, "N") || !Objects.equals(alimInfoValue, "N")) {

                if (AppState.getInstance().isInitialized()) {
                    AlarmSettingSyncTask task = new AlarmSettingSyncTask(this, false, alimPopLayout);
                    try {//비동기 -동기식변경
                        // get() blocks until the settings task finishes, so the sync task below
                        // starts only after it completes.
                        task.execute(alimValue, alimInfoValue).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }

                AlarmSyncTask receiveSeccessTask = new AlarmSyncTask(this, alimValue);
                receiveSeccessTask.execute();

                // The consent button is shown only if either value is "Y" and the alimOnKey
                // setting is "true".
                if (alimValue.equals("Y") || alimInfoValue.equals("Y")) {//알림이 Y면 알림동의버튼 보여짐
                    if (AppConfig.settings.get(AppConfig.alimOnKey).equals("true")) {//앱설정으로 버튼 처리
                        alimLayout2.setVisibility(View.VISIBLE);
                    } else {
                        alimLayout2.setVisibility(View.GONE);
                    }
                } else {
                    alimLayout2.setVisibility(View.GONE);
                }
            } else {
                UiUpdateHandler uiUpdateHandler = new UiUpdateHandler();
                new AlarmDialogTask(this, alimLayout, uiUpdateHandler, alimPopLayout).show();
            }
        } else {
            // On API 33 and above, the dialog appears only when the agree flag is false,
            // notification permission is granted and both values are "N"; every other case takes
            // the sync path.
            if (!prefStore.getBoolean("PREF_AGREE_DIALOG", false) && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED && Objects.equals(alimValue, "N") && Objects.equals(alimInfoValue, "N")) {
                UiUpdateHandler uiUpdateHandler = new UiUpdateHandler();
                new AlarmDialogTask(this, alimLayout, uiUpdateHandler, alimPopLayout).show();
            } else {
                if (AppState.getInstance().isInitialized()) {
                    AlarmSettingSyncTask task = new AlarmSettingSyncTask(this, false, alimPopLayout);
                    try {
                        task.execute(alimValue, alimInfoValue).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                AlarmSyncTask receiveSeccessTask = new AlarmSyncTask(this, alimValue);
                receiveSeccessTask.execute();

                // Same visibility rule as the path below API 33.
                if (alimValue.equals("Y") || alimInfoValue.equals("Y")) {
                    if (AppConfig.settings.get(AppConfig.alimOnKey).equals("true")) {//앱설정으로 버튼 처리
                        alimLayout2.setVisibility(View.VISIBLE);
                    } else {
                        alimLayout2.setVisibility(View.GONE);
                    }
                } else {
                    alimLayout2.setVisibility(View.GONE);
                }
            }
        }
    }

}
