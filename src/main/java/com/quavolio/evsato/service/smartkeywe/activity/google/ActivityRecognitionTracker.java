package com.quavolio.evsato.service.smartkeywe.activity.google;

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

/**
 * Connects GoogleApiClient and requests activity updates once connected. It listens for the local
 * broadcast from ActivityRecognizedService and hands each result to the callback.
 */
public class ActivityRecognitionTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    private final String tag = "SmartEvsaTo";
    /**
     * Must equal broadcastAction in ActivityRecognizedService.
     */
    private String actionName = "ActivityRecognitionActionEvsaTo";

    private ActivityCallback listener;

    private GoogleApiClient apiClient = null;

    // Our PendingIntent to fire when new activity detected
    private PendingIntent pendingIntent;

    private Context context;

    BroadcastReceiver receiver = null;


    public ActivityRecognitionTracker(Context context, ActivityCallback callback) {
        this.context = context;
        this.listener = callback;

        //Build API Client
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(ActivityRecognition.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * The receiver is built once and reused, so stop() unregisters the same instance that start()
     * registered.
     */
    private void registerReceiver(Context context){
        if(receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // getSerializableExtra returns null if the extra is absent, so the
                        // callback can receive null. Any exception here is printed and not
                        // rethrown.
                        ActivityData activityData = (ActivityData) intent.getSerializableExtra("Data");
                        if(listener != null){
                            listener.onActivityDetected(activityData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(actionName);
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Add activity updates here
     */
    private void requestActivityUpdates() {

        //Intent to fire to the service that will receive activities.
        //This service will be called everytime a new activity is received
        Intent intent = new Intent(context, ActivityRecognizedService.class);

        // Create a PendingIntent to start IntentService ActivityRecognizedService
        pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Get ActivityRecognitionClient object and request for activity updates
        ActivityRecognition.getClient(context)
                .requestActivityUpdates(15000, pendingIntent);
    }

    /**
     * Remove activity updates from the system
     */
    private void removeActivityUpdates() {
        // Uses the PendingIntent created in requestActivityUpdates, which runs from onConnected.
        ActivityRecognition.getClient(context).removeActivityUpdates(pendingIntent);
    }

    private void unregisterReceiver(Context context){
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }


    /**
     * ================================================================================
     * Google API Client implements methods.
     * ================================================================================
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Updates are requested only after the client reports a connection, not directly from
        // start().
        requestActivityUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * connect() returns before the connection is made. The receiver is registered straight away,
     * so it is ready before the first update.
     */
    public void start(){
        if(!apiClient.isConnected()) {
            apiClient.connect();
        }

        registerReceiver(context);
    }

    /**
     * Updates are removed only while connected. The client is disconnected (which also drops a
     * connection still pending) and the receiver unregistered in every case.
     */
    public void stop(){
        //Remove activity updates and disconnect api client
        if(apiClient.isConnected()) {
            removeActivityUpdates();
        }
        apiClient.disconnect();

        unregisterReceiver(context);
    }

}
