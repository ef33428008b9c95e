/*
 * Button handler that grants geolocation to the origin stored on the activity, without retaining
 * the permission.
 */
package com.quavalio.powerapp.pencafe;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ConfirmClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.geoCallback.invoke(this.activity.geoOrigin, true, false);
    }
}
