/*
 * Receives Firebase Cloud Messaging callbacks and relays them inside the app through
 * LocalBroadcastManager. Data messages become a PushMessage in a "MessageReceived" broadcast, and
 * new registration tokens go out as "NewToken". Receivers registered for those actions do the
 * handling.
 */
package com.quavolio.evsato.service.push.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavolio.evsato.service.command.PushMessage;
import com.quavolio.evsato.util.AppLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class MyFcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Logs the full data map of every incoming message.
        AppLogger.logVerbose(String.format(Locale.US, "[FCM], RemoteMessage Get Data : %s", remoteMessage.getData().toString()));

        PushMessage pushMessage = new PushMessage(remoteMessage.getData());

        // Messages whose PushMessage has no message type are dropped without a broadcast.
        if(pushMessage.getMessageType() == null) {
            return;
        }

        Intent intent = new Intent("MessageReceived");
        // Compiles only because PushMessage fits one of Intent's putExtra overloads, such as
        // Serializable or Parcelable.
        intent.putExtra("pushDataModel", pushMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Intent intent = new Intent("NewToken");
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
