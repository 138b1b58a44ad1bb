/*
 * Listens to the platform network location provider and passes each fix to a
 * NetworkLocationCallback. Updates are requested at most once per second and after at least one
 * metre of movement. The running flag makes start and stop idempotent, so the listener is
 * registered at most once until stop removes it. Status and provider-enabled events are received
 * but ignored.
 */
package com.quavolio.evsato.service.device.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class NetworkLocationProvider implements LocationListener {
    private Context context;
    private LocationManager locationManager;
    private NetworkLocationCallback listener;

    private final int minTimeMs = 1000;
    private final int minDistanceM = 1;
    private boolean running = false;

    public NetworkLocationProvider(Context context, NetworkLocationCallback callback) {
        this.context = context;
        listener = callback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("all")
    public boolean start() {
        // Returns false when already running, so the listener is never registered twice.
        if (!running) {
            running = true;
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    minTimeMs,
                    minDistanceM,
                    this);
            return true;
        }
        else return false;
    }

    public void stop() {
        if (running) {
            // The flag is cleared before removal; a stop while not running does nothing.
            running = false;
            locationManager.removeUpdates(this);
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

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
