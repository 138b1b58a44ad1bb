/*
 * Requests high-accuracy location updates from the fused location provider client and passes each
 * fix to a LocationFusedCallback. The constructor builds the request (an update every 5000 ms,
 * none faster than 1000 ms) and a single LocationCallback object. startLocationUpdates registers
 * that object and stopLocationUpdate unregisters the same object, so both calls must be made on
 * the same instance. Each fix delivered is first formatted into one log line, written to the debug
 * log and to the log file, and then handed to the callback.
 */
package com.quavolio.unicor.service.smartkeywe.location;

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
import com.quavolio.unicor.util.DLog;
import com.quavolio.unicor.util.LogFile;

import java.util.Locale;

public class LocationFusedNew {
    private Context context;

    private final long intervalMs = 5000;    // 위치 갱신 요청 (밀리초)
    private final long fastestIntervalMs = 1000; // 가장 빠른 위치 갱신 (밀리초)

    private LocationRequest locationRequest; // 위치 요청 매개변수 설정
    private FusedLocationProviderClient fusedClient; // Providers 클라이언트

    /**
     * Kept in a field because removeLocationUpdates finds the registration by this same callback
     * instance, so a new callback object could not stop the updates.
     */
    private LocationCallback locationCallback;
    private LocationFusedCallback callback;

    public LocationFusedNew(Context context, LocationFusedCallback callback) {
        this.context = context;
        this.callback = callback;

        fusedClient = LocationServices.getFusedLocationProviderClient(this.context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequest.setInterval(intervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                if (locationResult == null) {
                    return;
                }
                // A single result may hold several fixes, and each is logged and forwarded in
                // turn. When no callback is set, the fixes are neither logged nor forwarded.
                for (Location location : locationResult.getLocations()) {
                    if (LocationFusedNew.this.callback != null) {
                        String message = String.format(Locale.getDefault(), "locationResult provider = %s, accuracy = %f latitude = %f longitude = %f",
                                location.getProvider(),
                                location.getAccuracy(),
                                location.getLatitude(),
                                location.getLongitude()
                        );
                        DLog.d(message);
                        LogFile.saveLogAndView(LocationFusedNew.this.context, message);
                        LocationFusedNew.this.callback.onLocation(location);
                    }
                }
            }
        };
    }

    // 위치 정보 갱신 요청
    public void startLocationUpdates() {

        // Before API 23 permissions are granted at install, so the runtime check only runs from
        // API 23 on. Without fine location permission the method returns silently and no updates
        // ever arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // 위치 정보 요청하기
        // 지정한 루퍼 스레드(Looper.myLooper())에서 콜백(LocationCallback)으로 위치 업데이트 요청
        fusedClient.requestLocationUpdates(locationRequest, locationCallback, null /* Looper */);
    }

    // 위치 업데이트 중지
    public void stopLocationUpdate() {
        // Passes the callback object that was registered at start, so only this instance's updates
        // are stopped.
        fusedClient.removeLocationUpdates(locationCallback);
    }
}
