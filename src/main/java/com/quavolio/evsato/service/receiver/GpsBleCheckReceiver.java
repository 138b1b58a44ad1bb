/*
 * Shows the location notification while GPS is disabled and cancels it otherwise. The intent's
 * action is not checked, so each broadcast re-reads the current GPS state.
 */
package com.quavolio.evsato.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavolio.evsato.service.notification.StatusNotifier;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.unicor.R;

/**
 * Gps, Blutooth 체크 알람을 위한 BroadcastReceiver
 */
public class GpsBleCheckReceiver extends BroadcastReceiver {
    public static final String gpsBleCheckAction = "ACTION.gps.and.ble.check";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (EvsaToUtils.isGpsDisabled(context)) {
            String notifyMessage = context.getString(R.string.notification_gps_ble_msg);
            StatusNotifier.getInstance(context).notifyLocation(notifyMessage);
        } else {
            StatusNotifier.getInstance(context).cancelLocationNotification();
        }
    }
}
