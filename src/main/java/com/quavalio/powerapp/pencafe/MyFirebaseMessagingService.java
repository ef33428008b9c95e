/*
 * Receives Firebase data messages and turns them into push history rows, badge updates and system
 * notifications. onMessageReceived reads the payload, URL-decodes the text and loads the user's
 * alert preferences. It then takes one of four routes: keyword mode, a general push from the
 * configured sender, a retry command, or a restart request. showNotification drops most pushes
 * outside a daytime window, then builds one of several layouts depending on push type, whether a
 * picture loaded, and API level. The static PushDatabase helpers store, update or delete rows, and
 * the canNotify field carries the latest do-not-disturb result between messages. onNewToken stores
 * a token that differs from the saved one and registers it.
 */
package com.quavalio.powerapp.pencafe;

import app.util.AlarmScheduler;
import util.AppConfig;
import app.util.AppState;
import util.AppUtils;
import util.PrefStore;
import bottomSheetLayout.PushDatabase;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * The platform creates this service and delivers each data message and each token change as a
 * callback; instance fields such as canNotify live as long as that service instance.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * isWithinDayHours copies these onto today's date and lets through only times strictly between
     * start and end, so a push at 07:59 or at 21:00:30 is dropped.
     */
    private static final int[] dayStartTime      = {8, 1, 0};    // HH:MM:SS
    private static final int[] dayEndTime        = {21, 0, 0};    // HH:MM:SS
    /**
     * Static and reassigned by every database helper; each helper opens, uses and closes its own
     * PushDatabase, so no connection is held between calls.
     */
    private static PushDatabase mHandler;
    /**
     * Holds the latest do-not-disturb result. Only isOutsideManagerTime sets it to false, and
     * because it is a field, the value carries over to later messages on this instance.
     */
    private boolean canNotify = true;

    /**
     * Holds the user's four alert switches, filled from preferences in onMessageReceived;
     * showNotification reads them for channel setup and builder settings, and applyTo copies them
     * onto a builder.
     */
    public static class NotificationOptions {
        public boolean led;
        public boolean vibration;
        public boolean sound;
        public boolean screenWake;

        /**
         * Kept as a field so the lock outlives applyTo; it is acquired with a 500 ms timeout, so
         * it releases itself without an explicit release call.
         */
        private PowerManager.WakeLock wakeLock;

        /**
         * Returns the same builder it was given. Only features whose flag is true are added, so a
         * flag left false changes nothing on the builder.
         */
        public NotificationCompat.Builder applyTo(Context context, NotificationCompat.Builder builder){
            if(led){
                // LED colour is given in ARGB form, lit for 2000 ms and dark for 5000 ms in each
                // blink cycle.
                builder.setLights(0xFFFF4500, 2000 , 5000);
            }
            if(vibration){
                // setDefaults replaces the whole defaults set, so only default vibration is
                // requested by this call.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }
            if(sound){
                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                builder.setSound(defaultSoundUri);
            }
            if(screenWake){
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
                // ON_AFTER_RELEASE keeps it lit briefly after the timeout ends the lock.
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "powerapp:notification");
                wakeLock.acquire(500);
            }
            return builder;
        }
    }

    /**
     * Shows one notification for a push. Most pushes are dropped outside the daytime window. The
     * method then substitutes the user name into the title and picks a layout from pushtype,
     * picture and API level. Every notification is posted under id 100, so a new push replaces the
     * previous one instead of stacking.
     */
    private void showNotification(Context context, String message, String url, String title, String key, NotificationOptions opt, String pushtype) {
        // The key may carry a |makepowerapp suffix. For example, 00|makepowerapp becomes 00 and
        // bypasses the daytime check, while 17|makepowerapp arriving at 22:00 returns here without
        // any notification.
        if (!key.replace("|makepowerapp", "").equals("00")) {
            if (!isWithinDayHours()) {
                return;
            }
        }

        final long when = java.lang.System.currentTimeMillis();
        // A null or empty title falls back to the app name, and then the placeholder handling
        // below is skipped entirely.
        if (title == null || title.isEmpty()) {
            title = context.getString(R.string.app_name);
        } else {
            // Any placeholder in the title or message triggers this block, but only [NAME] in the
            // title is substituted. The message is replaced as a whole, so [COUPON], [RESERVE],
            // [POINT] and [EMONEY] are never shown as text.
            if ((title.indexOf("[NAME]") != -1) || (message.indexOf("[NAME]") != -1) || (message.indexOf("[COUPON]") != -1) || (message.indexOf("[RESERVE]") != -1) || (message.indexOf("[POINT]") != -1) || (message.indexOf("[EMONEY]") != -1)) {
                PrefStore prefStore = new PrefStore(context);
                String name = prefStore.getString("PREF_USER_NAME", "");

                // With no stored user name, a fixed Korean word for customer takes the place of
                // [NAME].
                if (name == null || name.isEmpty()) {
                    title = title.replace("[NAME]", "고객");
                } else {
                    title = title.replace("[NAME]", name);
                }

                // For example, title "Hi [NAME]" with stored name user01 becomes "Hi user01", and
                // the message becomes this fixed Korean prompt pointing the user to the
                // notification view.
                message = "알림내용보기에서 내용을 확인하세요!";
            }
        }

        /* custom notification data */
        Intent intent = new Intent(context, NotificationReceiveActivity.class);
        // The action is chosen from AppConfig, and NotificationReceiveActivity gets the raw key,
        // suffix included, as the push_key extra.
        intent.setAction(AppConfig.useReceivedAction ? "com.quavalio.powerapp.noti.RECEIVED" : AppConfig.notificationAction);
        intent.putExtra("push_key", key);
        // Request code 0 is used for every PendingIntent in this method; FLAG_IMMUTABLE keeps the
        // holder of the PendingIntent from altering the intent.
        PendingIntent pendingReceiveIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

        // A null bitmap from AppUtils is treated as no picture in the checks below.
        Bitmap bmpImage = AppUtils.getBitmapFromUrl(url);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_temp02);
        CharSequence channelName = getString(R.string.app_name);
        // All paths share this one channel id, the app name plus _1, so the first push that
        // creates the channel fixes its settings.
        String channel = getString(R.string.app_name) + "_1";
        String notificationDesc = getString(R.string.app_name);

        // center picture on/off
        boolean isPicture = false;
        // isPicture is true only when url is non-empty and its bitmap loaded; for example, a url
        // whose download yields null leaves it false.
        if (!url.equals("")) {
            if (bmpImage != null) {
                isPicture = true;
            }
        }

        // BASIC pushes and pushes without a usable picture use the standard template here. A BASIC
        // push whose bitmap still loaded also gets that picture as an expanded BigPictureStyle
        // view further down.
        if (pushtype.equals("BASIC") || isPicture == false) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                    // The channel is created only once. Android fixes a channel's vibration and
                    // sound settings at creation, so later changes to opt.vibration or opt.sound
                    // do not affect it; only a new channel id would.
                    if (notificationManager.getNotificationChannel(channel) == null) {
                        NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, importance);
                        // The pattern waits 100 ms, then vibrates for 1000 ms.
                        if(opt.vibration){
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{100, 1000});
                        }else{
                            notificationChannel.enableVibration(false);
                        }
                        // Passing null silences the channel; when sound is on, the channel keeps
                        // the platform's default notification sound.
                        if(!opt.sound){
                            notificationChannel.setSound(null, null);
                        }
                        notificationChannel.setDescription(notificationDesc);
                        notificationManager.createNotificationChannel(notificationChannel);
                    }


                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel);
                    if(opt.led) {
                        notificationBuilder.setLights(0xFFFF4500, 2000 , 5000);
                    }
                    // The screen is woken only when it is off, and the 3-second timeout releases
                    // the dim wake lock with no further code.
                    if(opt.screenWake){
                        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                        if(!pm.isInteractive()){
                            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
                            wakeLock.acquire(3*1000);
                        }
                    }
                    // Title and message are parsed as HTML in legacy mode, so tags such as <b> or
                    // <br> sent in the payload are rendered rather than shown literally.
                    notificationBuilder.setContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                            .setSmallIcon(R.drawable.notify_icon)
                            .setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                            .setAutoCancel(true)
                            .setContentIntent(pendingReceiveIntent)
                            .setTicker(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                            .setVibrate(new long[]{100, 1000});

                    notificationBuilder.setSmallIcon(R.drawable.notify_icon);
                    // On this path the large icon is always the bundled drawable, even when a
                    // picture exists.
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_temp02));
                    notificationBuilder.setColor(Color.parseColor("#7A7A7A"));

                    // Only a BASIC push with a loaded bitmap gets here with a bitmap, because a
                    // non-BASIC push with a picture takes the else branch; its expanded view shows
                    // the picture under the title and message.
                    if (bmpImage != null) {
                        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                        style.setBigContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                        style.setSummaryText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        style.bigPicture(bmpImage);
                        notificationBuilder.setStyle(style);
                    }
                    // The fixed id 100 replaces any notification this service posted earlier.
                    notificationManager.notify(100, notificationBuilder.build());


        } else {
            // This runs for a non-BASIC push with a picture. On API 31 and above it builds the
            // same standard template as the basic path, except that the picture is also used as
            // the large icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                if (notificationManager.getNotificationChannel(channel) == null) {
                    NotificationChannel notificationChannel = new NotificationChannel(channel, channelName, importance);
                    if(opt.vibration){
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 1000});
                    }else{
                        notificationChannel.enableVibration(false);
                    }
                    if(!opt.sound){
                        notificationChannel.setSound(null, null);
                    }
                    notificationChannel.setDescription(notificationDesc);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel);
                if(opt.led) {
                    notificationBuilder.setLights(0xFFFF4500, 2000 , 5000);
                }
                if(opt.screenWake){
                    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    if(!pm.isInteractive()){
                        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
                        wakeLock.acquire(3*1000);
                    }
                }
                notificationBuilder.setContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setAutoCancel(true)
                        .setContentIntent(pendingReceiveIntent)
                        .setTicker(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setVibrate(new long[]{100, 1000});
                notificationBuilder.setSmallIcon(R.drawable.notify_icon);
                if (isPicture) {
                    notificationBuilder.setLargeIcon(bmpImage);
                } else {
                    notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.notification_temp02));
                }
                notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
                if (bmpImage != null) {
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.setBigContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                    style.setSummaryText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                    style.bigPicture(bmpImage);
                    notificationBuilder.setStyle(style);
                }
                notificationManager.notify(100, notificationBuilder.build());
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                RemoteViews notificationSmall = new RemoteViews(getPackageName(), R.layout.custom_notification);
                StringBuilder messageCollection = new StringBuilder();
                // Each input line is re-joined with <br> so that Html.fromHtml keeps the line
                // breaks; two lines "a" and "b" become "a<br>b<br>", ending in a trailing break.
                Scanner scanner = new Scanner(message);
                while (scanner.hasNextLine()) {
                    messageCollection.append(scanner.nextLine()).append("<br>");
                }
                String notiMessage = messageCollection.toString();

                // The collapsed layout's title slot shows the current time of day, while the push
                // title goes into the header view.
                notificationSmall.setTextViewText(R.id.title, DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                notificationSmall.setTextViewText(R.id.message, Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
                notificationSmall.setTextViewText(R.id.header, Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));

                // With a picture, the icon view shows it and message_only is hidden; without one,
                // the icon is hidden and the message moves into message_only.
                if (isPicture) {
                    notificationSmall.setImageViewBitmap(R.id.icon, bmpImage);
                    notificationSmall.setViewVisibility(R.id.icon, View.VISIBLE);
                    notificationSmall.setViewVisibility(R.id.message_only, View.GONE);
                } else {
                    notificationSmall.setViewVisibility(R.id.icon, View.GONE);
                    notificationSmall.setViewVisibility(R.id.message_only, View.VISIBLE);
                    notificationSmall.setTextViewText(R.id.message_only, Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY));
                }

                //Bigview
                intent.setAction(AppConfig.useReceivedAction ? "com.quavalio.powerapp.noti.RECEIVED" : AppConfig.notificationAction);
                intent.putExtra("push_key", key);
                PendingIntent mainIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mainIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

                } else {
                    mainIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                }
                RemoteViews contentViews;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_bigview_v2);
                    contentViews.setTextViewText(R.id.header, Html.fromHtml(title));
                    contentViews.setTextViewText(R.id.message, Html.fromHtml(notiMessage));

                } else {
                    // Below API 31 the expanded layout is custom_notification_bigview, with header
                    // and message parsed as legacy-mode HTML.
                    contentViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_bigview);
                    contentViews.setTextViewText(R.id.header, Html.fromHtml(title,Html.FROM_HTML_MODE_LEGACY));
                    contentViews.setTextViewText(R.id.message, Html.fromHtml(notiMessage,Html.FROM_HTML_MODE_LEGACY));

                }

                // With a picture, icon_part is shown holding it; without one, both icon_part and
                // icon_area are hidden. Either way, the title slot gets the current time.
                if (isPicture) {
                    contentViews.setViewVisibility(R.id.icon_part, View.VISIBLE);
                    contentViews.setImageViewBitmap(R.id.big_icon, bmpImage);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        contentViews.setTextViewText(R.id.title, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    }
                } else {
                    contentViews.setViewVisibility(R.id.icon_part, View.GONE);
                    contentViews.setViewVisibility(R.id.icon_area, View.GONE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        contentViews.setTextViewText(R.id.title, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                    }
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                int importance =  NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationChannel notificationChannel = null;


                // Channel setup mirrors the other branches and runs only when no channel with this
                // id exists yet.
                if (notificationManager.getNotificationChannel(channel) == null) {
                    notificationChannel = new NotificationChannel(channel, channelName, importance);
                    if(opt.vibration){
                        notificationChannel.enableVibration(true);
                        notificationChannel.setVibrationPattern(new long[]{100, 1000});
                    }else{
                        notificationChannel.enableVibration(false);
                    }
                    if(!opt.sound){
                        notificationChannel.setSound(null, null);
                    }
                    notificationChannel.setDescription(notificationDesc);

                    notificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel);
                if(opt.led) {
                    notificationBuilder.setLights(0xFFFF4500, 2000 , 5000);
                }
                if(opt.screenWake){
                    PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
                    if(!pm.isInteractive()){
                        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, "powerapp:notificationLock");
                        wakeLock.acquire(3*1000);
                    }
                }

                // Both custom views are attached, but the plain title and text are still set. The
                // ticker receives the <br>-joined message as an unparsed string.
                notificationBuilder.setContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                        .setSmallIcon(R.drawable.notify_icon)
                        .setContentText(Html.fromHtml(notiMessage, Html.FROM_HTML_MODE_LEGACY))
                        .setAutoCancel(true)
                        .setContentIntent(mainIntent)
                        .setTicker(notiMessage)
                        .setCustomBigContentView(contentViews)
                        .setCustomContentView(notificationSmall)
                        .setVibrate(new long[]{100, 1000});
                notificationBuilder.setSmallIcon(R.drawable.notify_icon);
                // The large icon is the bundled drawable, loaded through the application context's
                // resources.
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.notification_temp02));
                notificationBuilder.setColor(Color.parseColor("#7A7A7A"));
                notificationManager.notify(100, notificationBuilder.build());

            } else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                RemoteViews notificationSmall = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
                notificationSmall.setTextViewText(R.id.title, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                notificationSmall.setTextViewText(R.id.message, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                notificationSmall.setTextViewText(R.id.header, Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                if (isPicture) {
                    notificationSmall.setImageViewBitmap(R.id.icon, bmpImage);
                    notificationSmall.setViewVisibility(R.id.icon, View.VISIBLE);
                    notificationSmall.setViewVisibility(R.id.message_only, View.GONE);
                } else {
                    notificationSmall.setViewVisibility(R.id.icon, View.GONE);
                    notificationSmall.setViewVisibility(R.id.message_only, View.VISIBLE);
                    notificationSmall.setTextViewText(R.id.message_only, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                }

                //Bigview
                RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_bigview);
                if (isPicture) {
                    contentViews.setViewVisibility(R.id.icon_part, View.VISIBLE);
                    contentViews.setTextViewText(R.id.message, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                    contentViews.setTextViewText(R.id.header, Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                    contentViews.setImageViewBitmap(R.id.big_icon, bmpImage);
                    contentViews.setTextViewText(R.id.title, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                } else {
                    contentViews.setViewVisibility(R.id.icon_part, View.GONE);
                    contentViews.setViewVisibility(R.id.icon_area, View.GONE);
                    contentViews.setTextViewText(R.id.message, Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                    contentViews.setTextViewText(R.id.header, Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                    contentViews.setTextViewText(R.id.title, DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
                }
                Intent topIntent = new Intent(context, NotificationReceiveActivity.class);

                topIntent.setAction(AppConfig.useReceivedAction ? "com.quavalio.powerapp.noti.RECEIVED" : AppConfig.notificationAction);
                topIntent.putExtra("push_key", key);
                PendingIntent mainIntent = PendingIntent.getActivity(context, 0, topIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notification_temp02)
                        .setTicker(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setContentTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
                        .setContentText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY))
                        .setCustomBigContentView(contentViews)
                        .setCustomContentView(notificationSmall)
                        .setAutoCancel(true);
                builder.setSmallIcon(R.drawable.notify_icon);
                builder.setColor(Color.parseColor("#7A7A7A"));

                builder = opt.applyTo(context, builder);
                builder.setContentIntent(mainIntent);
                builder.setPriority(NotificationCompat.PRIORITY_MAX);

                notificationManager.notify(100, builder.build());
            }

        }
    }

    // HH:MM:SS -> 시작시간, 끝나는시간
    private static boolean isWithinDayHours() {
        // Start and end take today's date in the default time zone with the configured hours.
        // Calendar.set leaves milliseconds untouched, so each bound keeps the milliseconds of its
        // own getInstance call. For example, 20:59:59 returns true, while 21:00:30 and 07:30
        // return false.
        Calendar cal = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        start.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dayStartTime[0], dayStartTime[1], dayStartTime[2]);
        Calendar end = Calendar.getInstance();
        end.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dayEndTime[0], dayEndTime[1], dayEndTime[2]);
        if (cal.after(start) && cal.before(end)) {
            return true;
        }
        return false;
    }

    /**
     * Carries a name and a foreground flag for the top app; the two getters below fill it by
     * different rules.
     */
    private class TopAppInfo {
        String packageName;
        boolean isForeground;
    }

    /**
     * Looks only at the first entry of the running process list. It returns info only when that
     * process has foreground importance, and null for an empty list or any other importance.
     */
    private TopAppInfo getForegroundProcessInfo(ActivityManager am) {
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessesInfo = am.getRunningAppProcesses();
        if (runningAppProcessesInfo == null || runningAppProcessesInfo.size() == 0) {
            return null;
        }
        ActivityManager.RunningAppProcessInfo processInfo = runningAppProcessesInfo.get(0);
        TopAppInfo topAppInfo = new TopAppInfo();
        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            topAppInfo.packageName = processInfo.processName;
            // isForeground here comes from AppState's invite flag, not from the process state read
            // just above.
            topAppInfo.isForeground = AppState.getInstance().isInviteEnabled();
            return topAppInfo;
        }
        return null;
    }

    /**
     * Asks for a single running task and reports its top activity's package. isForeground is true
     * only when that activity's class is PushHistoryActivity.
     */
    private TopAppInfo getTopActivityInfo(ActivityManager am) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos == null || runningTaskInfos.size() == 0) {
            return null;
        }

        ActivityManager.RunningTaskInfo topRunningTaskInfo = runningTaskInfos.get(0);
        ComponentName componentName = topRunningTaskInfo.topActivity;
        TopAppInfo topAppInfo = new TopAppInfo();
        topAppInfo.packageName = componentName.getPackageName();
        AppUtils.log(AppUtils.LogLevel.ERROR, "topRunningTaskInfo.mPackage :" + topAppInfo.packageName);
        topAppInfo.isForeground = false;
        if (componentName.getClassName().equals("com.quavalio.powerapp.pencafe.PushHistoryActivity")) {
            topAppInfo.isForeground = true;
        }
        return topAppInfo;
    }

    /**
     * Stores one push row stamped with date and time to the second. SimpleDateFormat prints the
     * full numeric year for the three-letter yyy pattern. saveLog differs only in stamping the
     * date alone.
     */
    private static void saveLogWithTime(Context context, String msg, String imgUrl, String title, String key, String loadUrl, String ctp, String displayed, String isRecord) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
        String currentTimeString = sdf.format(new Date(System.currentTimeMillis()));

        // A fresh PushDatabase is opened before the insert and closed after it, so every call is
        // self-contained and leaves nothing open.
        mHandler = new PushDatabase(context);
        mHandler.open();
        mHandler.insertPush(msg, title, imgUrl, currentTimeString, key, loadUrl, ctp, displayed, isRecord);
        mHandler.close();
    }

    /**
     * This deletes records matching a key and a displayed flag ("Y" or "N" from the callers).
     */
    private static void deleteRecord(Context context, String key, String displayed) {
        // Follows the same open, act, close sequence as the other helpers, with the key passed
        // through exactly as it arrived in the payload.
        mHandler = new PushDatabase(context);
        mHandler.open();
        mHandler.deletePush(key, displayed);
        mHandler.close();
    }

    /**
     * Calls updateItemContent for the given key. It is used for retry value re, after which
     * onMessageReceived returns without touching the badge.
     */
    private static void reinsertRecord(Context context, String msg, String title, String key, String imgUrl, String loadUrl) {
        mHandler = new PushDatabase(context);
        mHandler.open();
        mHandler.updateItemContent(msg, title, key, imgUrl, loadUrl);
        mHandler.close();
    }
    /**
     * Same as saveLogWithTime, but the stamp holds only the date. Keyword-mode pushes and ins
     * retries store their rows through this.
     */
    private static void saveLog(Context context, String msg, String imgUrl, String title, String key, String loadUrl, String ctp, String displayed, String isRecord) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd");
        String currentTimeString = sdf.format(new Date(System.currentTimeMillis()));

        mHandler = new PushDatabase(context);
        mHandler.open();
        mHandler.insertPush(msg, title, imgUrl, currentTimeString, key, loadUrl, ctp, displayed, isRecord);
        mHandler.close();
    }





    /**
     * Sends the badge broadcast when this app is the top package or badges are enabled in
     * settings. It returns at once if the service has no Application attached.
     */
    private void sendBadgeBroadcast(Context context) {

        if(getApplication() ==null){
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String currentPkgName = null;
        // API 29 and above use a different top-package lookup in AppUtils than older releases.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
            currentPkgName = AppUtils.getTopPackageName(am);
        }else{
            currentPkgName= AppUtils.getTopPackageNameLegacy(am);
        }
        // 현재 자신의 앱이 실행중이라면 무조건 뱃지 변경.

        // 설정되어 있다면 무조건 뱃지 변경.
        boolean badgeStatus = AppUtils.isBadgeEnabled(context);
        // Either condition is enough; for example, with badges disabled, the broadcast still goes
        // out while this app's own package is on top.
        if ((currentPkgName != null && currentPkgName.equals(context.getPackageName())) || badgeStatus) {
            sendBroadcast(new Intent("com.quavalio.powerapp.pencafe.pushbadge"));
        }

    }

    /**
     * Converts hours and minutes to seconds since midnight, ignoring clock seconds; 22:30 gives
     * 22*3600 + 30*60 = 81000.
     */
    public int toSeconds(int h, int m) {
        return h * 3600 + m * 60;
    }

    /**
     * Expects start and end in H:MM or HH:MM form and returns true when the current minute falls
     * outside the blocked range. Each part loses one leading zero before parsing, so 09 becomes 9
     * and 00 becomes 0.
     */
    private boolean isOutsideManagerTime(String allowManagerStartTimeKey, String allowManagerEndTimeKey) {

        boolean isFree = true;
        int h, m;
        String[] temp = null;
        Calendar cal = Calendar.getInstance();
        String managerStart = allowManagerStartTimeKey;
        String managerEnd = allowManagerEndTimeKey;
        String endHour = null, endMin = null;
        String startHour = null, startMin = null;

        temp = managerStart.split(":");
        for (int i = 0; i < temp.length; i++) {
            if (i == 0) {
                startHour = temp[0];
                if (startHour.startsWith("0")) {
                    startHour = startHour.substring(1, 2);
                }
            } else {
                startMin = temp[1];
                if (startMin.startsWith("0")) {
                    startMin = startMin.substring(1, 2);
                }
            }
        }
        temp = managerEnd.split(":");
        for (int i = 0; i < temp.length; i++) {
            if (i == 0) {
                endHour = temp[0];
                if (endHour.startsWith("0")) {
                    endHour = endHour.substring(1, 2);
                }
            } else {
                endMin = temp[1];
                if (endMin.startsWith("0")) {
                    endMin = endMin.substring(1, 2);
                }
            }
        }

        // Worked case with start 22:00 and end 07:00: startTime 79200 exceeds endTime 25200, so
        // the range wraps past midnight. At 23:00, cur is 82800, start > cur fails and the result
        // is false. At 12:00, cur is 43200, both tests pass and the result is true.
        h = cal.get(Calendar.HOUR_OF_DAY);
        m = cal.get(Calendar.MINUTE);
        int cur = toSeconds(h, m);

        h = Integer.parseInt(startHour);
        m = Integer.parseInt(startMin);
        int startTime = toSeconds(h, m);

        h = Integer.parseInt(endHour);
        m = Integer.parseInt(endMin);
        int endTime = toSeconds(h, m);

        // This returns true (notification allowed) when now is before the start or after the end;
        // both bounds are blocked inclusively. A start later than the end spans midnight.
        if (startTime <= endTime ? (startTime > cur || endTime < cur) : (startTime > cur && endTime < cur)) {
            isFree = true;

        } else {
            isFree = false;
        }

        return isFree;
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The process or task lookup differs by API level; any exception it throws is printed and
        // does not stop the message handling below.
        try {
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            TopAppInfo topAppInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                topAppInfo = getTopActivityInfo(am);
            } else {
                topAppInfo = getForegroundProcessInfo(am);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Only data messages are handled; a message with an empty data map does nothing beyond the
        // lookup above.
        Map<String,String> data =  remoteMessage.getData();

        if (data != null && data.size() > 0) {
                String sender = remoteMessage.getFrom();
                String pushType = data.get("type");
                String message = data.get("message");
                String title = data.get("title");
                String imgUrl = data.get("url");
                String key = data.get("key");
                String loadUrl = data.get("load_url");
                String ctp = data.get("ctp");
                String retry = data.get("retry");
                // type and pushtype are separate payload keys: type must be powerapp for general
                // handling, while pushtype only selects the layout in showNotification.
                String pushtype = data.get("pushtype");
                AppUtils.LogLevel logLevel = AppUtils.LogLevel.DEBUG;
                AppUtils.log(logLevel, "==>mKey :" + key);
                AppUtils.log(logLevel, "==>mUrl :" + imgUrl);
                AppUtils.log(logLevel, "==>mLoadUrl :" + loadUrl);
                AppUtils.log(logLevel, "==>mMessage :" + message);
                AppUtils.log(logLevel, "==>mTitle :" + title);
                AppUtils.log(logLevel, "==>mCTP :" + ctp);
                AppUtils.log(logLevel, "==>mRetry :" + retry);
                AppUtils.log(logLevel, "==>mPushType :" + pushtype);
                // A missing pushtype means BASIC, the standard template in showNotification.
                if (pushtype == null) {
                    pushtype = "BASIC";
                }

                try {
                    // Title and message arrive URL-encoded in EUC-KR. If decoding fails, the
                    // exception is printed and the raw text is used; a failure on message also
                    // leaves title undecoded, since its decode never runs.
                    message = URLDecoder.decode(message, "EUC-KR");
                    title = URLDecoder.decode(title, "EUC-KR");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                /***
                 * SharedPreferences Setting
                 */
                PrefStore prefStore = new PrefStore(this);
                // Both alert prefs default to Y, so a fresh install shows notifications; a
                // notification needs only one of the two to be Y.
                String mAlimValue = prefStore.getString("PREF_ALIM_VALUE", "Y");
                String mAlimValueInfo = prefStore.getString("PREF_ALIM_INFO_VALUE", "Y");

                PrefStore prefStoreHybrid = new PrefStore(getApplicationContext());
                // Both keyword prefs default to null, which keeps keyword mode off and keyCount at
                // 0.
                String mAlimkeyValue = prefStoreHybrid.getString("PREF_ALIM_KEYWORD", null);
                String mAlimkeyToggleValue = prefStoreHybrid.getString("PREF_ALIM_KEYWORD_TOGGLE", null);
                int keyCount = 0;

                NotificationOptions opt = new NotificationOptions();
                // All four alert options default to true when their prefs are missing.
                opt.led = prefStore.getBoolean("PREF_LED_VALUE", true);
                opt.vibration = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
                opt.sound = prefStore.getBoolean("PREF_SOUND_VALUE", true);
                opt.screenWake = prefStore.getBoolean("PREF_SCREEN_VALUE", true);

                boolean keywordMatched = false;
                // Any stored keyword string makes keyCount at least 1, because split() always
                // returns at least one element, even for "". General pushes from the configured
                // sender then take the keyword branch below; retry and restart messages keep their
                // own handling.
                if (mAlimkeyValue != null) {
                    String[] items = mAlimkeyValue.split(",");
                    if (items != null) {
                        try {
                            int size = items.length;
                            keyCount = size;
                            // 제목이나 내용에 알림 키워드가 포함되어 있는지 확인
                            if (size > 0) {
                                // Matching is skipped only when the stripped key is 00 and ctp is
                                // Y together; any other key or ctp runs the loop. For example,
                                // keywords sale,event match the title Big sale, while an empty
                                // item from a trailing comma is ignored.
                                String temp = key.replace("|makepowerapp", "");
                                if (temp == null || !temp.equals("00") || ctp == null || !ctp.equals("Y")) {
                                    for (int i = 0; i < size; i++) {
                                        String item = items[i];
                                        if (item != null && item.length() != 0) {
                                            if (title != null && message != null) {
                                                // contains is case-sensitive, and the first matching
                                                // keyword ends the loop.
                                                if (title.contains(item) || message.contains(item)) {
                                                    keywordMatched = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            keywordMatched = false;
                        }
                    }
                }

                // In keyword mode every general push is counted and logged, but a notification is shown
                // only on a match with an alert pref enabled. With no match, only the badge is
                // refreshed.
                if (keyCount > 0 && sender != null && sender.equals(AppConfig.senderId) && "powerapp".equals(pushType)) {
                    if (keywordMatched) {
                        if (mAlimValue.equals("Y") || mAlimValueInfo.equals("Y")) {
                            showNotification(this.getApplicationContext(), message, imgUrl, title, key, opt, pushtype);
                            sendBadgeBroadcast(getApplicationContext()); // 뱃지 카운트 변경.
                        } else {

                            if (mAlimkeyToggleValue != null && mAlimkeyToggleValue.equals("on")) {
                                sendBadgeBroadcast(getApplicationContext()); // 뱃지 카운트 변경.
                            }
                        }
                    } else {
                        sendBadgeBroadcast(getApplicationContext()); // 뱃지 카운트 변경.
                    }
                    // Counting and storing happen whether or not a notification was shown; the row
                    // gets a date-only stamp, displayed Y and record flag Y.
                    AppUtils.increaseBadgeCount(getApplicationContext()); // 뱃지 카운트 증가.
                    saveLog(this.getApplicationContext(), message, imgUrl, title, key, loadUrl, ctp, "Y", "Y");

                } else { //일반푸시일때

                    // The general path needs both sender and type present, and acts only when they
                    // equal the configured sender and powerapp; any other sender or type ends
                    // handling with no action.
                    if (sender != null && pushType != null) {
                        if (sender.equals(AppConfig.senderId) && pushType.equals("powerapp")) {
                            // A missing title falls back to the app name.
                            if (title == null || title.isEmpty()) {
                                title = getString(R.string.app_name);
                            }


                            AppUtils.increaseBadgeCount(getApplicationContext()); // 뱃지 카운트 증가.
                            // The push is saved before any notification is tried, with a full
                            // timestamp and record flag N, so history keeps it even when prefs or
                            // quiet hours suppress the notification.
                            saveLogWithTime(getApplicationContext(), message, imgUrl, title, key, loadUrl, ctp, "Y","N");
                            String id = key.replace("|makepowerapp", "");
                            // The stripped key must be numeric here unless it is 00 or location,
                            // since parseInt reads it. For example, 17|makepowerapp stores 17 as
                            // the last badge push id, ids of -2 or lower are not stored, and any
                            // non-empty ctp stores nothing.
                            if (!id.equals("00") && !id.equals("location")) {
                                if (ctp == null || ctp.isEmpty()) {
                                    if (Integer.parseInt(id) > -2) {
                                        prefStore.putString("PREF_BADGE_PUSH_LOG", id);

                                    }
                                }
                            }
                            String managerPush = prefStore.getString("PREF_MANAGER_VALUE", "Y");
                            String allowManagerStartTimeKey = prefStore.getString("PREF_MANAGER_START_VALUE", "");
                            String allowManagerEndTimeKey = prefStore.getString("PREF_MANAGER_END_VALUE", "");

                            // When either time is empty the check is skipped, and canNotify keeps
                            // whatever value an earlier message left in it.
                            if (!allowManagerStartTimeKey.isEmpty() && !allowManagerEndTimeKey.isEmpty()) {
                                canNotify = isOutsideManagerTime(allowManagerStartTimeKey, allowManagerEndTimeKey);
                            }

                            opt.led = prefStore.getBoolean("PREF_LED_VALUE", true);
                            opt.vibration = prefStore.getBoolean("PREF_VIBRATION_VALUE", true);
                            opt.sound = prefStore.getBoolean("PREF_SOUND_VALUE", true);
                            opt.screenWake = prefStore.getBoolean("PREF_SCREEN_VALUE", true);
                            AppUtils.log(AppUtils.LogLevel.DEBUG, "mAlimValue : " + mAlimValue + ", mAlimValueInfo : " + mAlimValueInfo + ", mManagerValue : " + managerPush);

                            // With both alert prefs off, nothing is shown but the badge broadcast
                            // below still runs. With manager mode Y, the do-not-disturb result
                            // gates the notification; any other value shows it regardless.
                            // showNotification still applies its own daytime window.
                            if (mAlimValue.equals("Y") || mAlimValueInfo.equals("Y")) {
                                if (managerPush.equals("Y")) {
                                    //Push service 방해금지 설정 통과했을때
                                    if (canNotify) {
                                        showNotification(this.getApplicationContext(), message, imgUrl, title, key, opt, pushtype);
                                        canNotify = true;
                                    }
                                } else {
                                    showNotification(this.getApplicationContext(), message, imgUrl, title, key, opt, pushtype);
                                    canNotify = true;
                                }
                            }
                            sendBadgeBroadcast(getApplicationContext()); // 뱃지 카운트 변경.
                        }
                    } else if (retry != null) {
                        if (pushType == null && retry.equals("re")) {
                            // re updates the stored row and returns before any badge work.
                            reinsertRecord(this, message, title, key, imgUrl, loadUrl);
                            return;
                        } else if (pushType == null && retry.equals("del_n")) {
                            // del_n and del_y delete this key's rows with displayed flag N or Y;
                            // no badge update follows either one.
                            deleteRecord(this, key, "N");
                        } else if (pushType == null && retry.equals("del_y")) {
                            deleteRecord(this, key, "Y");
                        }else if(pushType==null && retry.equals("ins")){
                            // ins records the push the way keyword mode does: badge log id, badge
                            // count, date-only row with flags Y and Y, then the broadcast, all
                            // without showing a notification.
                            String id = key.replace("|makepowerapp", "");
                            if (!id.equals("00") && !id.equals("location")){
                                if (ctp == null || ctp.isEmpty()) {
                                    if (Integer.parseInt(id) > -2) {
                                        prefStore.putString("PREF_BADGE_PUSH_LOG", id);

                                    }
                                }
                            }
                            AppUtils.increaseBadgeCount(getApplicationContext()); // 뱃지 카운트 증가.
                            saveLog(this.getApplicationContext(), message, imgUrl, title, key, loadUrl, ctp, "Y","Y");
                            sendBadgeBroadcast(getApplicationContext());
                        }
                    } else {
                        try {
                            // Messages with no sender or type and no retry land here. The restart
                            // is scheduled only when this specific system package is installed;
                            // otherwise the method returns.
                            getPackageManager().getPackageInfo("com.samsung.android.sm", PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            return;
                        }
                        AlarmScheduler.scheduleRestart(this);
                    }
                }
            }
        }

    @Override
    public void onNewToken(String token) {
        PrefStore prefStore = new PrefStore(this);
        try {
            if (FirebaseInstanceId.getInstance() != null) {
                // Fetches a token for AppConfig.senderId with scope FCM and compares it with the
                // one saved under PREF_TOKEN_VALUE, which defaults to an empty string.
                String serverPushToken = FirebaseInstanceId.getInstance().getToken(AppConfig.senderId, "FCM");
                AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ FirebaseMessagingService prevServerPushToken: " + serverPushToken);
                String saveToken = prefStore.getString("PREF_TOKEN_VALUE", "");
                AppUtils.log(AppUtils.LogLevel.DEBUG, "@@@ FirebaseMessagingService pref saveToken : " + saveToken);
                if (saveToken != null || !saveToken.isEmpty()) {

                    // Only a token that differs from the saved one is stored. It is passed to
                    // AppUtils.registerPushToken only when non-empty, and an equal token causes no
                    // work.
                    if (!serverPushToken.equals(saveToken)) {// 구글 토큰키가 다른경우
                        prefStore.putString("PREF_TOKEN_VALUE", serverPushToken);
                        if (!serverPushToken.isEmpty()) {
                            AppUtils.registerPushToken(getApplicationContext(), serverPushToken, true, true);
                        }
                    }
                }


            }
        }catch (Exception e){
            // Any exception in this block is printed and swallowed; the saved token then stays
            // unchanged unless the put had already run.
            e.printStackTrace();
        }


    }
}
