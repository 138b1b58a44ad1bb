/*
 * Wraps the older Google Play services client API so that high-accuracy location fixes reach a
 * LocationUpdateListener. A caller calls connect, and the client later reports onConnected. Only
 * then are updates requested, using the request built in the constructor, and each fix is
 * forwarded from onLocationChanged. disconnect removes the updates and tears the client down.
 * Connection suspension and failure are received but not acted on, so updates resume only through
 * a later connect.
 */
package com.quavolio.evsato.service.device.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class FusedLocationProvider implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private Context context;
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private LocationUpdateListener listener;

    private final int intervalMs = 5000;
    private final int fastestIntervalMs = 1000;

    public FusedLocationProvider(Context context, LocationUpdateListener callback) {
        this.context = context;
        listener = callback;
        apiClient = new GoogleApiClient.Builder(context, this, this)
                .addApi(LocationServices.API)
                .build();

        // The request asks for a fix about every 5000 ms, but accepts fixes as often as every 1000
        // ms when they are already available sooner.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(intervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);
    }

    @SuppressWarnings("all")
    private void requestLocationUpdates() {
        // Needs a connected client, which is why onConnected is its only caller here.
        LocationServices.FusedLocationApi
                .requestLocationUpdates(apiClient, locationRequest, this);
    }

    private void removeLocationUpdates() {
        LocationServices.FusedLocationApi
                .removeLocationUpdates(apiClient, this);
    }

    @SuppressWarnings("all")
    public Location getLastLocation() {
        // Reads through the same client, so it depends on connect having completed first.
        return LocationServices.FusedLocationApi.getLastLocation(apiClient);
    }

    public boolean connect() {
        // Returns true only when a connection attempt was started; a call while already connected
        // starts nothing and returns false.
        if (!apiClient.isConnected()) {
            apiClient.connect();
            return true;
        }
        else return false;
    }

    /**
     * Updates are removed only while connected. The client is disconnected in every case, which
     * also drops a connection still pending.
     */
    public void disconnect() {
        if (apiClient.isConnected()) {
            removeLocationUpdates();
        }
        apiClient.disconnect();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes are dropped when no listener was given to the constructor.
        if (listener == null) return;
        listener.onLocation(location);
    }
}
