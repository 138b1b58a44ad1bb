/*
 * Called by the tracker's broadcast receiver with each delivered ActivityData.
 */
package com.quavolio.evsato.service.smartkeywe.activity.google;

public interface ActivityCallback {
    void onActivityDetected(ActivityData activityData);
}
