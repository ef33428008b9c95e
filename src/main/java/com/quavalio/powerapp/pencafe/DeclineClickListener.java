/*
 * Button handler that refuses geolocation to the origin stored on the activity, without retaining
 * the refusal.
 */
package com.quavalio.powerapp.pencafe;

import android.content.DialogInterface;

class DeclineClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    DeclineClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.geoCallback.invoke(this.activity.geoOrigin, false, false);
    }
}
