/*
 * Serializable pair of activity type code and confidence, so one detection can ride in an intent
 * extra; the setters let the strongest-activity search update it in place.
 */
package com.quavolio.evsato.service.smartkeywe.activity.google;

import java.io.Serializable;

public class ActivityData implements Serializable{
    private int confidence = 0;
    private int type = 0;

    public ActivityData(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getConfidence() {
        return confidence;
    }

    public int getType() {
        return type;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setType(int type) {
        this.type = type;
    }
}
