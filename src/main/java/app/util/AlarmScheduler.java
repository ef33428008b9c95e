/*
 * Schedules and cancels a repeating RTC_WAKEUP alarm whose PendingIntent carries a SmartService
 * intent with action ACTION.RESTART.Smart under request code 14. scheduleRestart first cancels a
 * separate BlankActivity alarm under request code 16. scheduleRestart and cancelRestart build
 * their PendingIntent from the same component, action, request code and flags, so AlarmManager
 * matches them and the cancel removes what the schedule set.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavalio.powerapp.pencafe.BlankActivity;
import com.quavalio.powerapp.pencafe.smart.SmartService;

import java.util.Calendar;

public abstract class AlarmScheduler {
    /**
     * Setting an alarm with an equal PendingIntent replaces the earlier one, so repeated calls
     * keep a single repeating alarm.
     */
    public static void scheduleRestart(Context context){
        long delay_start = 2;	//2초 뒤 동작 핸들러
        long interval = 300000L;	//5분간격


        // The first trigger is the current time plus 2 seconds; later ones follow every 300000 ms,
        // which is 5 × 60 × 1000.
        Calendar caltime = Calendar.getInstance();
        caltime.setTimeInMillis(System.currentTimeMillis());

//		시작시간 지연 : 초 단위 -> delay_start(설정)
        caltime.add(Calendar.SECOND, (int)delay_start);

        cancelBlankAlarm(context);

        //Alarm 동작될 intent
        Intent intent = new Intent(context, SmartService.class);

        intent.setAction("ACTION.RESTART.Smart");

        PendingIntent mStartServicePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on one of the mutability flags is required, or getActivity throws.
            mStartServicePendingIntent = PendingIntent.getActivity(context, 14, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            mStartServicePendingIntent = PendingIntent.getActivity(context, 14, intent, 0);
        }

        //Alarm 등록
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock milliseconds and wakes the device when the alarm fires.
        am.setRepeating(AlarmManager.RTC_WAKEUP, caltime.getTimeInMillis(), interval, mStartServicePendingIntent);
    }

    /**
     * Builds a PendingIntent for BlankActivity under request code 16 with these flags, then
     * cancels any alarm registered with a matching one.
     */
    private static void cancelBlankAlarm(Context context) {
        //알람 해지
        PendingIntent pIntent = PendingIntent.getActivity(context, 16,
                new Intent(context, BlankActivity.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.cancel(pIntent);
    }

    /**
     * Must build the PendingIntent exactly as scheduleRestart does; a different request code,
     * action, component or flag choice would not match, and the alarm would stay.
     */
    public static void cancelRestart(Context context) {
        Intent intent = new Intent(context, SmartService.class);
        intent.setAction("ACTION.RESTART.Smart");

        PendingIntent mStartServicePendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on one of the mutability flags is required, or getActivity throws.
            mStartServicePendingIntent = PendingIntent.getActivity(context, 14, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            mStartServicePendingIntent = PendingIntent.getActivity(context, 14, intent, 0);
        }

        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        aManager.cancel(mStartServicePendingIntent);
    }

}
