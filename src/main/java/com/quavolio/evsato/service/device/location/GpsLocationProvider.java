/*
 * Listens to the platform GPS provider and passes each fix to a GpsLocationCallback. The running
 * flag makes start and stop idempotent, so the listener is registered at most once until stop
 * removes it. Updates are requested at most once per second, and only after at least one metre of
 * movement.
 */
package com.quavolio.evsato.service.device.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsLocationProvider implements LocationListener {

    private Context context;
    private LocationManager locationManager;
    private GpsLocationCallback listener;

    private final int minTimeMs = 1000;
    private final int minDistanceM = 1;
    /**
     * True between a successful start and the next stop.
     */
    private boolean running = false;

    public GpsLocationProvider(Context context, GpsLocationCallback callback) {
        this.context = context;
        listener = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("all")
    public boolean start() {
        // Returns false when already running, so a repeated start never registers the listener
        // twice.
        if (!running) {
            running = true;
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    minTimeMs,
                    minDistanceM,
                    this);
            return true;
        }
        else return false;
    }

    public void stop() {
        if (running) {
            // Unregisters this listener before the flag is cleared; a stop while not running does
            // nothing.
            locationManager.removeUpdates(this);
            running = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are dropped when no callback was given.
        if (listener != null) {
            listener.onLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
        String str = String.format("onStatusChanged status = %s i = %d bundle = %s", s, i, bundle.toString());
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
