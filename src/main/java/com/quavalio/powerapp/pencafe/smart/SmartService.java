package com.quavalio.powerapp.pencafe.smart;

import android.app.Activity;
import android.os.Bundle;

/**
 * Target of the restart alarm (action ACTION.RESTART.Smart) that AlarmScheduler repeats every
 * five minutes on devices with Samsung's smart manager. The alarm wraps it with
 * PendingIntent.getActivity, so it is an activity: starting it brings the app's process back up
 * so push delivery keeps running, and it closes at once without showing anything.
 */
public class SmartService extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
