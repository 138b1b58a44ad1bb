/*
 * Requests high-accuracy fixes from the fused location client and forwards each one to a
 * LocationUpdateListener. The constructor builds the request, about every 5000 ms and no faster
 * than every 1000 ms, and a single callback object. start registers that callback and stop removes
 * the same instance, so both must use this one object. start does nothing when fine location
 * permission is missing on API 23 and later.
 */
package com.quavolio.evsato.service.device.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Fused Location 모듈
 */
public class FusedLocationUpdates {

    private Context context;
    private FusedLocationProviderClient fusedClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    private LocationUpdateListener listener;

    private final long intervalMs = 5000;
    private final long fastestIntervalMs = 1000;

    public FusedLocationUpdates(Context context, LocationUpdateListener listener) {
        this.context = context;
        this.listener = listener;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(intervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // A null result delivers nothing, while a result holding several locations calls
                // the listener once per location.
                if (locationResult == null) return;

                // The listener field is read on each pass, so a null listener drops every location
                // in the batch.
                for (Location location : locationResult.getLocations()) {
                    if (FusedLocationUpdates.this.listener != null) {
                        FusedLocationUpdates.this.listener.onLocation(location);
                    }
                }
            }
        };
    }

    @SuppressWarnings("all")
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // A null looper makes the client deliver callbacks on the calling thread's looper, so
        // start is expected on a thread that has one.
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    public void stop() {
        // Removes the callback registered in start; it is also called when start returned early
        // for lack of permission.
        fusedClient.removeLocationUpdates(locationCallback);
    }
}
