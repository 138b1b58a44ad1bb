package com.quavolio.evsato.service.smartkeywe.activity.google;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.quavolio.evsato.util.AppLogger;

import java.util.List;

/**
 *
 * This service will be called each time new activity data is received.
 * ActivityRecognitionResult is extracted from the intent received, from
 * which most probable or probable activity can be obtained.
 */

public class ActivityRecognizedService extends IntentService {

    /**
     * Must equal actionName in ActivityRecognitionTracker, or the tracker's receiver never gets
     * these broadcasts.
     */
    private String broadcastAction = "ActivityRecognitionActionEvsaTo";

    /**
     * IntentService needs a public no-argument constructor so the system can create it from the
     * PendingIntent. The name labels its worker thread.
     */
    public ActivityRecognizedService() {
        super("ActivityRecognizedService");
    }

    public ActivityRecognizedService(String name) {
        super(name);
    }

    /**
     * This is the method that receives the activity detection updates. The intent contains
     * the most probable activity, activities list and confidence.
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        //If the intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {
            //Get the update
            ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
            //Report the strongest activity
            reportStrongestActivity(result.getProbableActivities());
        }
    }

    /**
     * This method decides which activity has the highest confidence and broadcasts it.
     * @param probableActivities
     */
    private void reportStrongestActivity(List<DetectedActivity> probableActivities) {
        // Keeps the entry with the highest confidence. The comparison is strict, so on a tie the
        // earlier entry wins. An empty list leaves this null.
        ActivityData activityData = null;
        for(DetectedActivity activity : probableActivities){

            if(activityData == null){
                activityData = new ActivityData(activity.getType(), activity.getConfidence());
                continue;
            }

            if (activity.getConfidence() > activityData.getConfidence() ) {
                activityData.setType(activity.getType());
                activityData.setConfidence(activity.getConfidence());
            }
        }

        // Nothing is broadcast when there was no activity to choose from.
        if (activityData == null) return;

        AppLogger.logDebug(describeActivity(activityData.getType()) + " : " + activityData.getConfidence());

        Intent intent = new Intent(broadcastAction);
        // The key "Data" must match the one the tracker's receiver reads. ActivityData is
        // Serializable so it can travel as an extra.
        intent.putExtra("Data", activityData);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Used only for the log line. Types not listed here map to "none".
     */
    private String describeActivity(int activity){
        String description;
        switch (activity){
            case DetectedActivity.IN_VEHICLE:{
                description = "In Vehicle";
                break;
            }
            case DetectedActivity.ON_BICYCLE:{
                description = "On Bicycle";
                break;
            }
            case DetectedActivity.ON_FOOT:{
                description = "On Foot";
                break;
            }
            case DetectedActivity.RUNNING:{
                description = "Running";
                break;
            }
            case DetectedActivity.STILL:{
                description = "Still";
                break;
            }
            case DetectedActivity.TILTING:{
                description = "Tilting";
                break;
            }
            case DetectedActivity.WALKING:{
                description = "Are you walking";
                break;
            }
            case DetectedActivity.UNKNOWN:{
                description = "Unknown";
                break;
            }
            default:{
                description = "none";
            }
        }
        return description;
    }
}
