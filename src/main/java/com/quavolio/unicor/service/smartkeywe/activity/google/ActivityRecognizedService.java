/*
 * Receives the activity recognition results requested by ActivityRecognitionClass, picks the most
 * confident detected activity and rebroadcasts it locally as DetectedActivityData. IntentService
 * runs onHandleIntent on a worker thread, one intent at a time. Intents that carry no recognition
 * result are ignored.
 */
package com.quavolio.unicor.service.smartkeywe.activity.google;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.quavolio.unicor.util.DLog;

import java.util.List;

public class ActivityRecognizedService extends IntentService {

    private String actionName = "ActivityRecognitionActionEvsaTo";

    /**
     * Android creates the service through this no-argument constructor.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    public ActivityRecognizedService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            broadcastDetectedActivity(result.getProbableActivities());
        }
    }

    /**
     * Keeps the first activity and replaces it only on a strictly higher confidence: for STILL 60,
     * ON_FOOT 30, TILTING 60 the result is STILL 60. An empty list sends nothing.
     */
    private void broadcastDetectedActivity(List<DetectedActivity> activities) {
        DetectedActivityData inOutVehicle = null;
        for (DetectedActivity activity : activities) {
            if (inOutVehicle == null) {
                inOutVehicle = new DetectedActivityData(activity.getType(), activity.getConfidence());
            } else if (activity.getConfidence() > inOutVehicle.getConfidence()) {
                inOutVehicle.setType(activity.getType());
                inOutVehicle.setConfidence(activity.getConfidence());
            }
        }
        if (inOutVehicle == null) return;

        DLog.e(getActivityName(inOutVehicle.getType()) + " : " + inOutVehicle.getConfidence());
        // The action must match actionName in ActivityRecognitionClass, whose receiver reads the
        // "Data" extra.
        Intent intent = new Intent(actionName);
        intent.putExtra("Data", inOutVehicle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Used only for the log line; types not listed map to "none".
     */
    private String getActivityName(int type) {
        switch (type) {
            case DetectedActivity.IN_VEHICLE:
                return ("In Vehicle");
            case DetectedActivity.ON_BICYCLE:
                return ("On Bicycle");
            case DetectedActivity.ON_FOOT:
                return ("On Foot");
            case DetectedActivity.STILL:
                return ("Still");
            case DetectedActivity.UNKNOWN:
                return ("Unknown");
            case DetectedActivity.TILTING:
                return ("Tilting");
            case DetectedActivity.WALKING:
                return ("Are you walking");
            case DetectedActivity.RUNNING:
                return ("Running");
            default:
                return ("none");
        }
    }
}
