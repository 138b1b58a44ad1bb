/*
 * Turns Google Play services activity recognition into calls on an IActivityRecognitionCallback.
 * start connects a GoogleApiClient and registers a local broadcast receiver. Once the connection
 * succeeds, onConnected requests updates every 15000 ms, delivered by PendingIntent to
 * ActivityRecognizedService. That service broadcasts its most confident DetectedActivityData under
 * actionName, and the receiver here passes it to the callback. stop removes the updates,
 * disconnects and unregisters the receiver. A failed connection is ignored, so no updates are
 * requested.
 */
package com.quavolio.unicor.service.smartkeywe.activity.google;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.quavolio.unicor.util.DLog;

public class ActivityRecognitionClass implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Must equal the action that ActivityRecognizedService broadcasts, or detected activities
     * never reach the receiver.
     */
    private String actionName = "ActivityRecognitionActionEvsaTo";
    private final String tag = "SmartEvsaTo";

    private Context context;
    private IActivityRecognitionCallback callback;

    /**
     * Its connection only decides when updates are requested; the request itself goes through
     * ActivityRecognition.getClient.
     */
    private GoogleApiClient apiClient;
    /**
     * Set in requestActivityUpdates2 and passed again to removeActivityUpdates so the same
     * registration is removed.
     */
    private PendingIntent pendingIntent;

    public ActivityRecognitionClass(Context context, IActivityRecognitionCallback callback) {
        this.context = context;
        this.callback = callback;
        this.apiClient = new GoogleApiClient.Builder(this.context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Removes activity recognition updates.
     */
    private void stopActivityUpdates() {
        ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent);
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestActivityUpdates2();
    }

    public void start() {
        if (!apiClient.isConnected()) apiClient.connect();
        registerReceiver2(context);
        DLog.d("ActivityRecognitionClass.start()");
    }

    /**
     * Activity updates are removed only while the client is connected. The client is disconnected
     * (which also drops a connection still pending) and the receiver unregistered either way.
     */
    public void stop() {
        if (apiClient.isConnected()) {
            stopActivityUpdates();
        }
        apiClient.disconnect();
        unregisterReceiver2(context);
        DLog.d("ActivityRecognitionClass.stop()");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {}

    @Override
    public void onConnectionSuspended(int i) {
    }


    /**
     * 15초 간격으로 Activity Service를 시작함
     */
    private void requestActivityUpdates2(){
        Intent intent;

        intent = new Intent(context, ActivityRecognizedService.class);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // later request with it replaces the earlier one.
        pendingIntent = PendingIntent.getService(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        ActivityRecognition.getClient(context).requestActivityUpdates(15000, pendingIntent);
    }
    /**
     * broadcast Receiver를 제거
     */
    private void unregisterReceiver2(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    /**
     * Broadcast Receiver를 생성
     */
    BroadcastReceiver receiver = null;
    private void registerReceiver2(Context context){

        // The receiver is built once and reused, so unregisterReceiver2 removes the same object
        // that start registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The extra is the DetectedActivityData put by ActivityRecognizedService;
                        // a failed cast is caught and that event is dropped.
                        DetectedActivityData data = (DetectedActivityData) intent.getSerializableExtra("Data");
                        if (callback != null) {
                            callback.onDetectedActivity(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(actionName);

        try{
            LocalBroadcastManager.getInstance(context).registerReceiver( receiver, intentFilter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
