/*
 * Carries one detected activity, a DetectedActivity type constant and its confidence, from
 * ActivityRecognizedService to ActivityRecognitionClass; it is Serializable so it can travel as an
 * intent extra.
 */
package com.quavolio.unicor.service.smartkeywe.activity.google;

import java.io.Serializable;

public class DetectedActivityData implements Serializable {

    private int confidence;
    private int type;

    public DetectedActivityData(int type, int confidence) {
        this.type = type;
        this.confidence = confidence;
    }

    public int getConfidence()                  { return confidence; }
    public int getType()                        { return type; }

    public void setConfidence(int confidence)   { this.confidence = confidence; }
    public void setType(int type)               { this.type = type; }
}
