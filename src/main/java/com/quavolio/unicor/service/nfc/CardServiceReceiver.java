/*
 * Handles the card-data broadcast from CardService. When the data differs from the last value
 * handled, it reports to the server through ApiServer20.putDebugMessage, sending the current
 * user's ID and the device manufacturer and model. The card data itself serves only to detect
 * repeats, and the server's reply is only logged.
 */
package com.quavolio.unicor.service.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.unicor.data.KAppInfo;
import com.quavolio.unicor.data.model.UserData;
import com.quavolio.unicor.util.DLog;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.model.UserModel;

/**
 * nfc service
 */
public class CardServiceReceiver extends BroadcastReceiver {

    public final static String HOME_CARD_SERVICE_ACTION = "cardServiceAction";

    /**
     * Static, so it is shared by every receiver instance in the process and is lost when the
     * process restarts.
     */
    private static String lastSentData = "";

    private static void sendDebugMessage(Context context, long userId, String debugMessage) {
        ApiServer20.getInstance(context, KAppInfo.getAppType()).putDebugMessage(100, 0,
                userId, debugMessage, new ApiServer20.ICallbackApiServer20() {
                    @Override
                    public void onSuccess(Object obj) {
                        PutDebugMessage.Response body = (PutDebugMessage.Response) obj;
                        String logMsg = "putDebugMessage result = " + body.getResultType();
                        DLog.d(logMsg);
                    }

                    @Override
                    public void onFail(String message) {
                        String logMsg = "putDebugMessage fail = " + message;
                        DLog.d(logMsg);
                    }
                });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores intents with no action.
        if(intent == null || intent.getAction() == null ) {
            return;
        }

        if(intent.getAction().equals(HOME_CARD_SERVICE_ACTION)){
            String data = intent.getStringExtra("data");
            // 중복으로 보내지 않게 한다.
            if (data != null) {
                // Repeated selects with the same reply send one message. Replies A, B, A send
                // three, because only the last value is remembered.
                if (!lastSentData.equals(data)) {
                    lastSentData = data;

                    // Stays -1 when no user model is stored.
                    long userId = -1;
                    UserModel userModel = UserData.getUserModel(context);
                    if( userModel != null ) {
                        userId = userModel.getUserId();
                    }
                    // This device name is the whole message text.
                    String deviceName = Build.MANUFACTURER  + " " + Build.MODEL;

                    sendDebugMessage(context, userId, deviceName);
                }
            }
        }
    }

}
