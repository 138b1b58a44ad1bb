/*
 * Receives the card-service broadcast. Whenever its data differs from the last value seen, it
 * sends a debug message to the server with the device manufacturer and model and the stored user's
 * id. The data itself is not sent; it only gates repeats.
 */
package com.quavolio.evsato.service.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quavolio.evsato.data.AppTypeProvider;
import com.quavolio.evsato.cache.UserStore;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.PutDebugMessage;
import com.evsato.sdk.server20.model.UserModel;

public class CardServiceReceiver extends BroadcastReceiver {

    public static final String ACTION_CARD_SERVICE = "cardServiceAction";
    /**
     * Static, so the repeat check holds across receiver instances for as long as the process
     * lives.
     */
    private static String lastData = "";

    private static void sendDebugMessage(Context context, long userId, String message) {

        ApiServer20 apiServer = ApiServer20.getInstance(context, AppTypeProvider.getAppType());

        // Both callbacks ignore their results, so the outcome of the request never reaches the
        // caller.
        apiServer.putDebugMessage(100, 0, userId, message, new ApiServer20.ICallbackApiServer20() {

            @Override
            public void onSuccess(Object data) {

                PutDebugMessage.Response response = (PutDebugMessage.Response) data;

            }

            @Override
            public void onFail(String message) {

            }

        });

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null || intent.getAction() == null) {

            return;

        }

        if(intent.getAction().equals(ACTION_CARD_SERVICE)) {

            String data = intent.getStringExtra("data");

            // The same data twice in a row triggers nothing, while alternating values each trigger
            // a message.
            if(data != null && (!lastData.equals(data))) {

                lastData = data;

                UserModel user = UserStore.loadUser(context);
                // -1 is sent when no user is stored.
                long userId = -1;
                String model = Build.MANUFACTURER + " " + Build.MODEL;

                if(user != null) {

                    userId = user.getUserId();

                }

                sendDebugMessage(context, userId, model);

            }

        }

    }

}
