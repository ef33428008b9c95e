/*
 * Processes each incoming push intent on a background worker thread. It decodes the message
 * fields, writes an entry to PushDatabase and then decides from stored preferences whether to post
 * a notification, only refresh the badge, or do neither. Preferences involved include the alert
 * switches, an optional keyword filter, a quiet window set by the user and a fixed daytime window.
 * A message with no sender or type is handled as a command instead: it rewrites, flags or inserts
 * a stored push entry, or, when no retry value is given, may schedule a restart. Most paths end
 * with a badge broadcast that is sent only while the app is running or in the foreground.
 */
package com.quavalio.powerapp.pencafe;

import app.util.AlarmScheduler;
import util.AppConfig;
import util.AppUtils;
import util.PrefStore;
import bottomSheetLayout.PushDatabase;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NotificationJobService extends JobIntentService {
    /**
     * Hour, minute and second of the daytime window's end, used by isDaytime.
     */
    private static final int[] dayEndTime = {21, 0, 0};
    /**
     * Hour, minute and second of the daytime window's start, so the window opens at 08:01:00.
     */
    private static final int[] dayStartTime = {8, 1, 0};
    /**
     * Shared across calls; each log helper replaces it with a new instance and closes that
     * instance before returning.
     */
    private static PushDatabase pushDatabase;
    /**
     * Starts true and changes only when both quiet-window bounds are stored; it then holds
     * isOutsideTimeRange's answer.
     */
    private boolean notifyAllowed = true;

    /**
     * Posts one notification, replacing any earlier one because the id is fixed at 100. Subject
     * and message may be rewritten first, and pushes other than key "00" are dropped outside the
     * daytime window. For example, "15|makepowerapp" at 22:00 is dropped, while "00|makepowerapp"
     * at 22:00 is shown.
     */
    private void showPushNotification(Context context, String message, String imgUrl, String subject, String pushKey,
                                      NotificationJobService.NotificationOptions options)
    {

        // Pushes other than key "00" are only shown during the daytime window
        if (!pushKey.replace("|makepowerapp", "").equals("00"))
        {
            boolean isDaytime = isDaytime();
            if (!isDaytime) return;
        }

        long when = System.currentTimeMillis();

        // With a null or empty subject the placeholder branch is skipped, even when the message
        // contains tokens.
        if (subject == null || subject.isEmpty()) {
            subject = context.getString(R.string.app_name);
        }else if(subject.indexOf("[NAME]") != -1 || message.indexOf("[NAME]") != -1 ||
                message.indexOf("[COUPON]") != -1 || message.indexOf("[RESERVE]") != -1 ||
                message.indexOf("[POINT]") != -1 || message.indexOf("[EMONEY]") != -1){
            // Only [NAME] in the subject is substituted, using the stored user name or a fixed
            // fallback word. The message itself is replaced whole by a fixed prompt.
            PrefStore ps = new PrefStore(context);
            String name = ps.getString("PREF_USER_NAME", "");

            if (name != null && !name.isEmpty())
            {
                subject = subject.replace("[NAME]", name);
            }else{
                subject = subject.replace("[NAME]", "고객");
            }

            message = "알림내용보기에서 내용을 확인하세요!";
        }

        Intent notificationIntent = new Intent(context, NotificationReceiveActivity.class);
        // The action comes either from a shared constant or from the app's own configured value,
        // as AppConfig selects.
        if (AppConfig.useCommonNotiAction) {
            notificationIntent.setAction("com.quavalio.powerapp.noti.RECEIVED");
        } else {
            notificationIntent.setAction(AppConfig.notiReceivedAction);
        }
        // The push key is the only extra passed, so the receiving activity works from the key
        // alone.
        notificationIntent.putExtra("push_key", pushKey);

        // Request code 0 together with FLAG_CANCEL_CURRENT means each new push cancels the
        // previous PendingIntent, so only the latest key stays live.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                                                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // 이미지 다운로드
        Bitmap bitmap = AppUtils.getBitmapFromUrl(imgUrl);
        // Unlike the remote bitmap, which may be null, this bundled icon is always used as the
        // large icon.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.mp_pcafe_icon_push);

        final String channelName = getString(R.string.app_name);
        // The channel id is the app name plus "_1" and is shared by all pushes.
        final String notificationChannelId = getString(R.string.app_name) + "_1";
        final String description = getString(R.string.app_name);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created only once. Android fixes a channel's vibration and sound after
        // creation, so later changes to those preferences do not affect it.
        if (mNotificationManager.getNotificationChannel(notificationChannelId) == null)
        {
            NotificationChannel notificationChannel =
                    new NotificationChannel(notificationChannelId, channelName,
                                            NotificationManager.IMPORTANCE_HIGH);

            // The channel vibrates 100 ms, then 1000 ms, when vibration is enabled.
            if (options.vibrationEnabled)
            {
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 1000});
            }
            else
            {
                notificationChannel.enableVibration(false);
            }

            // A null sound mutes the channel; otherwise the channel keeps the default sound.
            if (!options.soundEnabled)
            {
                notificationChannel.setSound(null, null);
            }

            notificationChannel.setDescription(description);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, notificationChannelId);

        // With lights enabled, the LED stays on for 2000 ms and off for 5000 ms.
        if (options.ledEnabled)
        {
            builder.setLights(0xFFFF4500, 2000, 5000);
        }

        builder.setContentTitle(subject).setSmallIcon(R.drawable.ic_push).setContentText(message).setAutoCancel(true).setContentIntent(pendingIntent)
               .setTicker(message).setVibrate(new long[]{100, 1000});

        builder.setSmallIcon(R.drawable.ic_push);
        builder.setLargeIcon(largeIcon);
        builder.setColor(Color.parseColor("#7A7A7A"));

        // The expanded picture style is used only when the image download returned a bitmap;
        // otherwise the notification is plain text.
        if (bitmap != null)
        {
            NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
            // put title and content
            s.setBigContentTitle(subject);
            s.setSummaryText(message);
            s.bigPicture(bitmap);
            builder.setStyle(s);
        }

        // The fixed id 100 means each push replaces the previous notification instead of stacking.
        mNotificationManager.notify(100, builder.build());
    }

    /**
     * Writes a log row stamped to the second. With SimpleDateFormat, "yyy" still prints the full
     * year, giving the form year/MM/dd HH:mm:ss.
     */
    private static void insertPushLog(Context context, String message, String imgUrl, String subject, String key,
                                   String landingUrl, String ctp, String allowYn, String statusYn)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
        long time = System.currentTimeMillis();
        String date = dateFormat.format(new Date(time));

        // Each call opens a fresh database handle and closes it after one insert, so the shared
        // field never holds an open handle between calls.
        pushDatabase = new PushDatabase(context);
        pushDatabase.open();
        pushDatabase.insertPush(message, subject, imgUrl, date, key, landingUrl, ctp, allowYn, statusYn);
        pushDatabase.close();
    }

    /**
     * Same as insertPushLog, but the stamp keeps only the day, in the form year/MM/dd.
     */
    private static void insertPushLogByDate(Context context, String message, String imgUrl, String subject, String key,
                                   String landingUrl, String ctp, String allowYn, String statusYn)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyy/MM/dd");
        long time = System.currentTimeMillis();
        String date = dateFormat.format(new Date(time));

        pushDatabase = new PushDatabase(context);
        pushDatabase.open();
        pushDatabase.insertPush(message, subject, imgUrl, date, key, landingUrl, ctp, allowYn, statusYn);
        pushDatabase.close();
    }

    /**
     * Sets the allow flag of the stored push with this key to the given "Y" or "N".
     */
    private static void updatePushAllow(Context context, String key, String allowYn)
    {
        pushDatabase = new PushDatabase(context);
        pushDatabase.open();
        pushDatabase.updateAllowYn(key, allowYn);
        pushDatabase.close();
    }

    /**
     * Overwrites the text, image and landing URL of the stored push with this key.
     */
    private static void updatePushRetry(Context context, String message, String subject, String key, String imgUrl,
                                        String landingUrl)
    {
        pushDatabase = new PushDatabase(context);
        pushDatabase.open();
        pushDatabase.updateItemContent(message, subject, key, imgUrl, landingUrl);
        pushDatabase.close();
    }

    /**
     * Both bounds are today's dates at the fixed times, and the comparisons are strict. For
     * example, 07:59 and 21:30 fall outside, and 12:00 falls inside.
     */
    private static boolean isDaytime() {
        Calendar now = Calendar.getInstance();
        Calendar dayStartCal = Calendar.getInstance();
        dayStartCal.set(dayStartCal.get(Calendar.YEAR), dayStartCal.get(Calendar.MONTH), dayStartCal.get(Calendar.DATE),
                        dayStartTime[0], dayStartTime[1], dayStartTime[2]);
        Calendar dayEndCal = Calendar.getInstance();
        dayEndCal.set(dayEndCal.get(Calendar.YEAR), dayEndCal.get(Calendar.MONTH), dayEndCal.get(Calendar.DATE),
                      dayEndTime[0], dayEndTime[1], dayEndTime[2]);
        boolean isDaytime = false;
        if (now.after(dayStartCal) == true && now.before(dayEndCal) == true) {
            isDaytime = true;
        } else {
            isDaytime = false;
        }
        return isDaytime;
    }

    /**
     * Seconds since midnight with no seconds component; for example, 13:30 gives 13*3600 + 30*60 =
     * 48600.
     */
    public int toSecondsOfDay(int hour, int minute)
    {
        int time;

        time = hour * 60 * 60 + minute * 60;

        return time;
    }

    /**
     * Returns true when the current minute falls outside the stored quiet window, which lets the
     * notification through. Both values must be "HH:mm". Without a ':' the minute stays null and
     * parseInt throws.
     */
    private boolean isOutsideTimeRange(String start, String end)
    {
        boolean isOutsideTimeRange = true;
        Calendar now = Calendar.getInstance();

        String[] splitStartValue = start.split(":");
        String[] splitEndValue = end.split(":");

        String startHour = null;
        String startMin = null;
        String endHour = null;
        String endMin = null;

        // Start Time
        for (int i = 0; i < splitStartValue.length; i++)
        {
            // A leading zero is stripped before parsing, for example "08" becomes "8" and "00"
            // becomes "0"; parseInt gives the same number either way.
            if (i == 0)
            {
                startHour = splitStartValue[0];

                if (startHour.startsWith("0"))
                {
                    startHour = startHour.substring(1, 2);
                }
            }
            else
            {
                startMin = splitStartValue[1];

                if (startMin.startsWith("0"))
                {
                    startMin = startMin.substring(1, 2);
                }
            }
        }
        // End Time
        for (int i = 0; i < splitEndValue.length; i++)
        {
            if (i == 0) {
                endHour = splitEndValue[0];

                if (endHour.startsWith("0")) {
                    endHour = endHour.substring(1, 2);
                }
            } else {
                endMin = splitEndValue[1];

                if (endMin.startsWith("0")) {
                    endMin = endMin.substring(1, 2);
                }
            }
        }

        // Comparison is at minute granularity, since seconds are never included.
        int currentTimeInSeconds = toSecondsOfDay(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        int startTimeInSeconds = toSecondsOfDay(Integer.parseInt(startHour), Integer.parseInt(startMin));
        int endTimeInSeconds = toSecondsOfDay(Integer.parseInt(endHour), Integer.parseInt(endMin));

        // When start is after end, the window wraps past midnight. For 22:00–07:00 at 23:15, 83700
        // >= 79200, so the time is inside and the method returns false. Both bounds are inclusive.
        if (startTimeInSeconds <= endTimeInSeconds
                ? startTimeInSeconds <= currentTimeInSeconds && endTimeInSeconds >= currentTimeInSeconds
                : startTimeInSeconds <= currentTimeInSeconds || endTimeInSeconds >= currentTimeInSeconds)
        {
            isOutsideTimeRange = false;
        }

        return isOutsideTimeRange;
    }

    /**
     * The badge broadcast goes out only when the package is in the foreground or isAppRunning
     * reports it running. Foreground detection uses a different helper on Android Q and later.
     */
    private void sendBadgeBroadcast(Context baseContext)
    {
        if (getApplication() != null)
        {
            ActivityManager activityManager = (ActivityManager) baseContext.getSystemService(Context.ACTIVITY_SERVICE);
            String foregroundTaskPackageName;
            if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                foregroundTaskPackageName = AppUtils.getForegroundPackage(activityManager);
            }else {
                foregroundTaskPackageName = AppUtils.getForegroundPackageLegacy(activityManager);
            }
            boolean isRunning = AppUtils.isAppRunning(baseContext);

            if ((foregroundTaskPackageName != null && foregroundTaskPackageName.equals(baseContext.getPackageName())) || isRunning)
            {
                sendBroadcast(new Intent("com.quavalio.powerapp.pencafe.pushbadge"));
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onHandleWork(Intent intent) {
        String mFrom = null;
        String mType = null;
        String mMessage = null;
        String mTitle = null;
        String mUrl = null;
        String mKey = null;
        String mLoadUrl = null;
        String mCTP = null;
        String mRetry = null;
        String mPushKeyWord = null;
        String mAlimKeywordToggle = null;
        String[] notiKeywordSplit = null;
        String mAlimValue = null;
        String mAlimValueInfo = null;
        String mManagerValue = null;
        String mManagerStartValue = null;
        String mManagerEndValue = null;
        Context mContext = null;
        boolean isMatch = false;
        int keywordSize = 0;

        // The base context is what the preference, logging and notification helpers receive below.
        mContext = getBaseContext();
        Bundle extra = intent.getExtras();

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);
        AppUtils.log(AppUtils.LogLevel.ERROR, "GCMIntentService received message type : " + messageType);

        // Only real GCM data messages are handled; other message types, such as deleted or
        // send-error notices, fall through with no action.
        if (!extra.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {

            mFrom = intent.getStringExtra("from");
            mType = intent.getStringExtra("type");
            mMessage = intent.getStringExtra("message");
            mTitle = intent.getStringExtra("title");
            mUrl = intent.getStringExtra("url");
            mKey = intent.getStringExtra("key");
            mLoadUrl = intent.getStringExtra("load_url");
            mCTP = intent.getStringExtra("ctp");
            mRetry = intent.getStringExtra("retry");

            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mKey :" + mKey);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mUrl :" + mUrl);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mLoadUrl :" + mLoadUrl);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mMessage :" + mMessage);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mTitle :" + mTitle);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mCTP :" + mCTP);
            AppUtils.log(AppUtils.LogLevel.DEBUG, "==>mRetry :" + mRetry);

            // URLDecoder throws NullPointerException on a null message, which also leaves the
            // title undecoded; both exceptions are only printed.
            try {
                mMessage = URLDecoder.decode(mMessage, "EUC-KR");
                mTitle = URLDecoder.decode(mTitle, "EUC-KR");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            catch (NullPointerException e) {
                e.printStackTrace();
            }

            PrefStore ps = new PrefStore(this);
            PrefStore ps_notiKeyword = new PrefStore(mContext);
            // Both alert switches default to "Y", so a fresh install shows notifications.
            mAlimValue = ps.getString("PREF_ALIM_VALUE", "Y");
            mAlimValueInfo = ps.getString("PREF_ALIM_INFO_VALUE", "Y");
            // The keyword toggle defaults to null, which counts as off in the keyword path.
            mAlimKeywordToggle = ps_notiKeyword.getString("PREF_ALIM_KEYWORD_TOGGLE", null);

            // These options are filled from preferences that default to enabled, and
            // showPushNotification reads them.
            NotificationOptions options = new NotificationOptions();
            options.ledEnabled = ps.getBoolean("PREF_LED_VALUE", true);
            options.vibrationEnabled = ps.getBoolean("PREF_VIBRATION_VALUE", true);
            options.soundEnabled = ps.getBoolean("PREF_SOUND_VALUE", true);
            options.screenEnabled = ps.getBoolean("PREF_SCREEN_VALUE", true);

            // The keyword list is a comma-separated string, and a missing preference skips the
            // filter entirely.
            mPushKeyWord = ps_notiKeyword.getString("PREF_ALIM_KEYWORD", null);

            if (mPushKeyWord != null) {
                // An empty stored string still splits into one empty element. keywordSize becomes
                // 1, which routes the push into the keyword path even though nothing can match.
                notiKeywordSplit = mPushKeyWord.split(",");

                try {

                    if (notiKeywordSplit != null) {
                        keywordSize = notiKeywordSplit.length;
                    }

                    // A null key throws here, and the catch below simply leaves isMatch false.
                    if (keywordSize > 0) {
                        String replaceKey = mKey.replace("|makepowerapp", "");

                        // Matching is skipped only when the key is "00" and CTP is "Y" at the same
                        // time; every other push is checked against the keywords.
                        if (replaceKey == null || !replaceKey.equals("00") || (mCTP == null || !mCTP.equals("Y"))) {
                            for (int i = 0; i < keywordSize; i++) {
                                String keyword = notiKeywordSplit[i];

                                // Empty entries, as from "a,,b", are skipped so they cannot match
                                // every text.
                                if (keyword == null || keyword.length() == 0) continue;

                                // A push matches only when both title and message exist and either
                                // one contains a keyword.
                                if (mTitle != null &&
                                        mMessage != null &&
                                        (mTitle.contains(keyword) ||
                                                mMessage.contains(keyword))) {
                                    isMatch = true;
                                    break;
                                }
                            }
                        }
                    }
                }
                catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // With any keyword list, a push from the configured sender with type "powerapp" takes
            // this path and returns early. The quiet window and the badge-key preference below are
            // never applied to it.
            if (keywordSize > 0 && mFrom != null && mFrom.equals(AppConfig.gcmSenderId) && "powerapp".equals(mType)) {
                // On a match, the push is shown if either alert switch is "Y"; otherwise only the
                // badge is refreshed, and only if the keyword toggle is "on".
                if (isMatch == true) {
                    if (mAlimValue.equals("Y") || mAlimValueInfo.equals("Y")) {
                        showPushNotification(mContext, mMessage, mUrl, mTitle, mKey, options);
                        sendBadgeBroadcast(mContext);
                    } else if(!(mAlimKeywordToggle == null) && mAlimKeywordToggle.equals("on")){
                        sendBadgeBroadcast(mContext);
                    }
                } else {
                    // Unmatched pushes are logged and refresh the badge but are never shown.
                    sendBadgeBroadcast(mContext);
                }

                AppUtils.onPushReceived(mContext);
                // Keyword-path entries are stamped by day with status "Y", unlike the "N" status
                // used by the normal path.
                insertPushLogByDate(mContext, mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");

                return;
            }

            // Messages with both sender and type set are pushes; messages missing either are
            // treated as commands in the else branch.
            if (mFrom != null && mType != null) {
                if (mFrom.equals(AppConfig.gcmSenderId) && mType.equals("powerapp")) {
                    // The title is filled from the app name before logging, so the stored row
                    // never has an empty title.
                    if (mTitle == null || mTitle.isEmpty()) {
                        mTitle = mContext.getString(R.string.app_name);
                    }

                    AppUtils.onPushReceived(mContext);
                    insertPushLog(mContext, mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "N");

                    // The suffix is stripped so that "123|makepowerapp" is compared as "123".
                    String replaceKey = mKey.replace("|makepowerapp", "");

                    // The key is saved for the badge only when it is not "00" or "location", CTP
                    // is empty, and the key is a number above -2. For example, "123" is saved and
                    // "-5" is not. A non-numeric key that passes the first checks makes parseInt
                    // throw.
                    if(!(replaceKey.equals("00") || replaceKey.equals("location") || (!(mCTP == null) && !mCTP.isEmpty()) || (Integer.parseInt(replaceKey) <= -2))) {
                        ps.putString("PREF_BADGE_PUSH_LOG", replaceKey);
                    }

                    mManagerValue = ps.getString("PREF_MANAGER_VALUE", "Y");
                    mManagerStartValue = ps.getString("PREF_MANAGER_START_VALUE", "");
                    mManagerEndValue = ps.getString("PREF_MANAGER_END_VALUE", "");

                    // The quiet window applies only when both bounds are stored; otherwise
                    // notifyAllowed keeps its previous value.
                    if (!mManagerStartValue.isEmpty() && !mManagerEndValue.isEmpty())
                    {
                        notifyAllowed = isOutsideTimeRange(mManagerStartValue, mManagerEndValue);
                    }

                    // The options are read again from the same preferences, so their values match
                    // those set above.
                    options.ledEnabled = ps.getBoolean("PREF_LED_VALUE", true);
                    options.vibrationEnabled = ps.getBoolean("PREF_VIBRATION_VALUE", true);
                    options.soundEnabled = ps.getBoolean("PREF_SOUND_VALUE", true);
                    options.screenEnabled = ps.getBoolean("PREF_SCREEN_VALUE", true);

                    AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + mAlimValue + ", mAlimValueInfo : " + mAlimValueInfo +
                            ", mManagerValue : " + mManagerValue);

                    // With either alert switch on, the manager switch "Y" enforces the quiet
                    // window, and any other manager value shows the push regardless of the window.
                    // showPushNotification still applies the daytime check.
                    if (mAlimValue.equals("Y") || mAlimValueInfo.equals("Y"))
                    {
                        if (mManagerValue.equals("Y")) {
                            if (notifyAllowed) {
                                showPushNotification(mContext, mMessage, mUrl, mTitle, mKey, options);
                                notifyAllowed = true;
                            }
                        } else {
                            showPushNotification(mContext, mMessage, mUrl, mTitle, mKey, options);
                            notifyAllowed = true;
                        }
                    }

                    // The badge is refreshed even when no notification was posted.
                    sendBadgeBroadcast(mContext);
                }
            } else {

                // Commands act only when type is null; a message with a type but no sender matches
                // none of these cases and is ignored.
                if(!(mRetry == null)) {
                    // "re" rewrites the stored entry and returns without a badge broadcast.
                    if (mType == null && mRetry.equals("re")) {
                        updatePushRetry(this, mMessage, mTitle, mKey, mUrl, mLoadUrl);

                        return;
                    } else if (mType == null && mRetry.equals("del_n")) {
                        updatePushAllow(this, mKey, "N");
                    } else if (mType == null && mRetry.equals("del_y")) {
                        updatePushAllow(this, mKey, "Y");
                    } else if (mType == null && mRetry.equals("ins")) {
                        String replaceKey = mKey.replace("|makepowerapp", "");

                        if(!(replaceKey.equals("00") || replaceKey.equals("location") || (!(mCTP == null) && !mCTP.isEmpty()) || (Integer.parseInt(replaceKey) <= -2))) {
                            ps.putString("PREF_BADGE_PUSH_LOG", replaceKey);
                        }

                        AppUtils.onPushReceived(mContext);
                        insertPushLogByDate(mContext, mMessage, mUrl, mTitle, mKey, mLoadUrl, mCTP, "Y", "Y");
                        sendBadgeBroadcast(mContext);
                    }
                } else {
                    // With no retry value, the restart alarm is scheduled only when the named
                    // system package is installed; otherwise the method returns here.
                    PackageManager packageManager = mContext.getPackageManager();

                    try {
                        packageManager.getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
                    }catch (PackageManager.NameNotFoundException e) {
                        return;
                    }

                    AlarmScheduler.scheduleRestart(this);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Per-message switches filled from preferences in onHandleWork; showPushNotification reads the
     * LED, vibration and sound fields.
     */
    private class NotificationOptions
    {
        public boolean ledEnabled;
        public boolean vibrationEnabled;
        public boolean soundEnabled;
        public boolean screenEnabled;
    }
}
