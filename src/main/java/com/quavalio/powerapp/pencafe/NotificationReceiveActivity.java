/*
 * Handles a tapped push notification and reopens the app. When the launching intent carries the
 * expected notification action, it lowers the stored badge count, saves a numeric push key with a
 * timestamp, and starts PushStatsTask to report it. It then looks up what is in the foreground:
 * running tasks on Android Q and later, running processes before that. Every outcome starts
 * IntroActivity with the same flags and extras. PushStatsTask only posts when PREF_BADGE_PUSH_LOG
 * holds a non-empty value, and it clears that value after the server returns a non-null response.
 */
package com.quavalio.powerapp.pencafe;

import app.util.ApiClient;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import util.PrefStore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationReceiveActivity extends Activity {

    /**
     * Holds the push_key extra with its "|makepowerapp" suffix removed, so "123|makepowerapp"
     * becomes "123"; "00" and "location" are special values that skip the stats report.
     */
    private String pushKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notiplaceholder);

        Intent reqIntent = getIntent();
        boolean isLocation = false;

        // The expected action depends on a config flag. An intent with any other action only shows
        // the placeholder layout, and the activity is not finished.
        String noti = AppConfig.useCommonNotiAction ? "com.quavalio.powerapp.noti.RECEIVED" : "com.quavalio.powerapp.pencafe.noti.RECEIVED";

        AppUtils.log(AppUtils.LogLevel.ERROR, "intent action : " + reqIntent.getAction());
        if (reqIntent.getAction().equals(noti)) {

            // Runs before the key is checked, so "00" and location pushes also count the badge
            // down.
            decrementBadgeCount(this);

            AppUtils.log(AppUtils.LogLevel.ERROR, "push : " + reqIntent.getDataString());
            pushKey = reqIntent.getStringExtra("push_key");
            pushKey = pushKey.replace("|makepowerapp", "");

            isLocation = pushKey.equals("location");

            // "00" and "location" are tested first so that parseInt is never reached for
            // "location"; any other key must parse as a decimal integer. Keys from -1 upward are
            // recorded: "5" passes, "-2" does not.
            if (!pushKey.equals("00") && !isLocation && Integer.parseInt(pushKey) > -2) {
                PrefStore prefs = new PrefStore(this);
                prefs.putString("PREF_ONETIME_RKEY_VALUE", pushKey);
                prefs.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtils.currentTime("yyyy-MM-dd HH:mm:ss"));
                PushStatsTask pushTask = new PushStatsTask();
                // setParams must come before execute, because onPreExecute builds its PrefStore
                // from the context given here.
                pushTask.setParams(pushKey, this);
                pushTask.execute("http://pushapp.shop-platform.example/api/daily_push_stats2.html");
                // Set as soon as the task is queued, before its background request has finished.
                prefs.putBoolean("PREF_STATICINIT", true);
            }

            Intent newIntent = null;

            //Get top task string;
            ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
            TopAppInfo topAppInfo;

            // Both lookups return null when they find nothing usable, and that sends control to
            // the first branch below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                topAppInfo = findTopTask(activityManager);
            } else {
                topAppInfo = findTopProcess(activityManager);
            }

            if (topAppInfo == null) {
                AppUtils.log(AppUtils.LogLevel.ERROR, "topActivity : null");
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing IntroActivity in
                // its task. The noticlick extra holds the tap time as yyyyMMddHHmmss, for example
                // 20240101093000.
                newIntent = new Intent();
                newIntent.setClass(this, IntroActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("direct_link", "Y");
                newIntent.putExtra("noticlick", AppUtils.currentTime("yyyyMMddHHmmss"));
                startActivity(newIntent);
                finish();
            } else {
                AppUtils.log(AppUtils.LogLevel.ERROR, "topActivity : " + topAppInfo.packageName);

                // Both branches build the same intent, so the package name and pushHistoryOpen
                // only affect the log.
                if (!topAppInfo.packageName.equals("com.quavalio.powerapp.pencafe")) {
                    AppUtils.log(AppUtils.LogLevel.ERROR, "ELSE!!");
                    newIntent = new Intent();
                    newIntent.setClass(this, IntroActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("direct_link", "Y");
                    newIntent.putExtra("noticlick", AppUtils.currentTime("yyyyMMddHHmmss"));
                    startActivity(newIntent);
                    finish();
                } else {
                    newIntent = new Intent();
                    newIntent.setClass(this, IntroActivity.class);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtra("direct_link", "Y");
                    newIntent.putExtra("noticlick", AppUtils.currentTime("yyyyMMddHHmmss"));
                    startActivity(newIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Looks only at the first entry of the running-process list and returns info only when that
     * process has foreground importance; its process name is used as the package name.
     */
    private TopAppInfo findTopProcess(ActivityManager activityManager) {
        List<ActivityManager.RunningAppProcessInfo> recentProcesses;
        recentProcesses = activityManager.getRunningAppProcesses();
        if (recentProcesses == null || recentProcesses.size() == 0) {
            return null;
        }

        ActivityManager.RunningAppProcessInfo topAppProcess = recentProcesses.get(0);
        TopAppInfo appInfo = new TopAppInfo();

        // 포그라운드 상태일 때만 푸시 동작
        if (topAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            appInfo.packageName = topAppProcess.processName;
            // Here the flag comes from the app-wide AppState invite setting, not from the visible
            // screen.
            appInfo.pushHistoryOpen = AppState.getInstance().isInviteEnabled();
            return appInfo;
        }
        return null;
    }

    /**
     * Asks for a single running task and reads the package of its top activity; pushHistoryOpen is
     * true only when that activity is PushHistoryActivity.
     */
    private TopAppInfo findTopTask(ActivityManager activityManager) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
            return null;
        }
        ComponentName cn = runningTaskInfos.get(0).topActivity;

        TopAppInfo appInfo = new TopAppInfo();
        appInfo.packageName = cn.getPackageName();
        AppUtils.log(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + appInfo.packageName);
        appInfo.pushHistoryOpen = false;
        if (cn.getClassName().equals("com.quavalio.powerapp.pencafe.PushHistoryActivity")) {
            appInfo.pushHistoryOpen = true;
        }

        return appInfo;
    }


    /**
     * Lowers the stored count by one and never below zero: 3 becomes 2, 0 stays 0, and a stored -4
     * is reset to 0. The launcher badge is then updated to the new value.
     */
    private void decrementBadgeCount(Context context) {
        // 정상적인 push 수신시에만 badge count down
        PrefStore prefStore = new PrefStore(context);
        int counter = prefStore.getInt("PREF_BADGE_COUNT", 0);
        if (counter > 0) counter--;
        if (counter < 0) counter = 0;
        prefStore.putInt("PREF_BADGE_COUNT", counter);
        AppUtils.updateBadge(context, counter);
    }

    /**
     * Result of the foreground lookup: the package or process name, and whether the push-history
     * screen is considered open.
     */
    private class TopAppInfo {
        String packageName;
        boolean pushHistoryOpen;
    }

    /**
     * Takes the stats URL as its only execute argument and returns whether the server answered.
     * Its context and key come from setParams.
     */
    public static class PushStatsTask extends AsyncTask<String, Void, Boolean> {

        private String pushKey;
        private PrefStore prefs;
        private Context context;
        private boolean shouldSend;

        @Override
        protected void onPreExecute() {
            // Created on the UI thread and kept, so that handleResult can reuse it.
            prefs = new PrefStore(context);
            String log = prefs.getString("PREF_BADGE_PUSH_LOG", "");
            // When the stored log is empty, doInBackground sends nothing and returns false.
            shouldSend = !log.equals("");
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            if (shouldSend) {
                ApiClient api = new ApiClient();
                String apiUrl = strings[0];
                AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> url <<<<<<" + apiUrl);

                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("shop_id", AppConfig.shopId));
                params.add(new BasicNameValuePair("skey", pushKey));
                params.add(new BasicNameValuePair("os", "ANDROID"));

                PrefStore prefStore = new PrefStore(context);
                String user_id = prefStore.getString("PREF_USER_ID", "");
                if (user_id == null || user_id.length() == 0) user_id = "";
                // The user id is sent twice: raw as userId, and URL-encoded as user_id, so "a b"
                // is sent as "a+b".
                params.add(new BasicNameValuePair("userId", user_id));
                user_id = URLEncoder.encode(user_id);

                params.add(new BasicNameValuePair("user_id", user_id));


                AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> params <<<<<<" + params);
                String jsonStr = api.request(apiUrl, 2, params);

                AppUtils.log(AppUtils.LogLevel.ERROR, ">>>> jsonStr <<<<<<" + jsonStr);
                // A non-null response counts as success; a null response, or no request at all,
                // gives false.
                if (jsonStr != null) {
                    shouldSend = true;
                } else {
                    shouldSend = false;
                }
            }
            return shouldSend;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            AppUtils.log(AppUtils.LogLevel.ERROR, "result :" + result);
            // A successful send empties the log, so later tasks skip the request while it stays
            // empty.
            if (result) {
                prefs.putString("PREF_BADGE_PUSH_LOG", "");
            }
        }

        /**
         * Must be called before execute; supplies the push key for the skey parameter and the
         * context used to read preferences.
         */
        public void setParams(String pushKey, Context context) {
            this.pushKey = pushKey;
            this.context = context;
        }
    }
}
