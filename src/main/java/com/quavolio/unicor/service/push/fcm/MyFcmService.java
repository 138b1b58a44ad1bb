/*
 * Receives Firebase Cloud Messaging callbacks and relays them inside the app through
 * LocalBroadcastManager. Incoming data payloads are wrapped in a PushDataModel and sent under the
 * "MessageReceived" action. Refreshed registration tokens are sent under "NewToken" with a "token"
 * extra. Only receivers registered in this process for those action strings get either broadcast.
 */
package com.quavolio.unicor.service.push.fcm;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.unicor.service.push.data.PushDataModel;
import com.quavolio.unicor.util.DLog;

import java.util.Locale;

/** FCM (Firebase Cloud Messaging) Class*/
public class MyFcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A message with no data map is dropped before it is logged or parsed.
        if (remoteMessage.getData() == null) {
            return;
        }

        DLog.d(String.format(Locale.getDefault(), "[FCM], RemoteMessage Get Data : %s"
                , remoteMessage.getData().toString()));
        PushDataModel pushDataModel = new PushDataModel(remoteMessage.getData());

        // A payload whose push type can't be resolved is dropped without a broadcast, so receivers
        // only ever get models with a non-null type.
        if (pushDataModel.getPushType() == null) {
            return;
        }

        Intent intent = new Intent("MessageReceived");
        // Receivers read the parsed model back from the "pushDataModel" extra.
        intent.putExtra("pushDataModel", pushDataModel);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(intent);
    } // onMessageReceived()


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String logMsg = "NewToken token: " + s;

        Intent intent_token = new Intent("NewToken");
        intent_token.putExtra("token", s);

        LocalBroadcastManager.getInstance(MyFcmService.this)
                .sendBroadcast(intent_token);
    } // onNewToken()



}
