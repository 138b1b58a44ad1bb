/*
 * Mutable coordinate holder: the constructor takes latitude then longitude, accuracy stays 0.0
 * until setAccuracy, and toString leaves accuracy out.
 */
package com.quavolio.evsato.util;

public class GeoPoint {
    private double longitude;
    private double latitude;
    private double accuracy;

    public GeoPoint(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // Latitude 37.5 and longitude 127.0 give "37.5,127.0"; Double.toString switches to
        // exponent form for small magnitudes such as 1.0E-4.
        return Double.toString(latitude) + "," + Double.toString(longitude);
    }
}
