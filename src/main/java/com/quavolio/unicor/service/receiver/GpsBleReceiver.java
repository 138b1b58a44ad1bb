/*
 * Shows the GPS and BLE warning notification whenever AppUtils.isGpsOff reports the location
 * setting off, and cancels that notification otherwise. Any intent triggers the check, since the
 * action is never read.
 */
package com.quavolio.unicor.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavolio.unicor.R;
import com.quavolio.unicor.service.notification.NotificationMsgStatus;
import com.quavolio.unicor.util.AppUtils;

/**
 * GPS and BLE Receiver
 */
public class GpsBleReceiver extends BroadcastReceiver {

    /**
     * GPS, BLE off 알람
     */
    public static final String ACTION_GPS_AND_BLE_CHECK = "ACTION.gps.and.ble.check";



    @Override
    public void onReceive(Context context, Intent intent) {
        // The message text is loaded from app resources, so it follows the device language.
        if (AppUtils.isGpsOff(context)) {
            // off
            String contents = context.getString(R.string.notification_gps_ble_msg);
            NotificationMsgStatus.getInstance(context).viewMsgGPS(contents);
        } else {
            // on
            NotificationMsgStatus.getInstance(context).cancelGPS();
        }

    } // onReceive()

}
