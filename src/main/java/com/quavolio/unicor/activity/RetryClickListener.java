/*
 * Closes the door-not-empty dialog and finishes the activity as cancelled, reporting the door id
 * held by the callback that created this listener.
 */
package com.quavolio.unicor.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final DoorInfoCallback doorInfoCallback;

    RetryClickListener(DoorInfoCallback doorInfoCallback) {
        this.doorInfoCallback = doorInfoCallback;
    }

    @Override
    public void onClick(View view) {
        final TempUserKeyRegisterActivity activity = doorInfoCallback.activity;

        // The one-second window uses the activity's shared lastClickTime, so a recent tap on any
        // other guarded button also blocks this one.
        if (SystemClock.elapsedRealtime() - activity.lastClickTime < 1000) {
            return;
        }

        activity.lastClickTime = SystemClock.elapsedRealtime();

        activity.closeMessageDialog();
        activity.finishWithResult(Activity.RESULT_CANCELED, doorInfoCallback.doorId);
    }
}
