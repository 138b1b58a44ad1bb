/*
 * Receives the most confident activity found in each recognition update.
 */
package com.quavolio.unicor.service.smartkeywe.activity.google;

public interface IActivityRecognitionCallback {

    void onDetectedActivity(DetectedActivityData activityData);
}
