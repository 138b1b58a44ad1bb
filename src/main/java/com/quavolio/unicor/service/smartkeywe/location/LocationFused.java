package com.quavolio.unicor.service.smartkeywe.location;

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

// Google Fused Location Provider 사용 최근 위치정보 수신
public class LocationFused implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    // 위치 정보 요청의 매개변수를 저장
    private LocationRequest locationRequest;
    // 위치 클라이언트
    private GoogleApiClient apiClient;
    private Context context;
    private LocationFusedCallback callback;

    private final int intervalMs = 5000;    // 위치 갱신 요청 (밀리초)
    private final int fastestIntervalMs = 1000; // 가장 빠른 위치 갱신 (밀리초)

    /**
     * Only builds the client and the request here; start() connects, and onConnected() then
     * subscribes to updates.
     */
    public LocationFused(Context context, LocationFusedCallback callback)
    {
        this.context = context;
        this.callback = callback;

        // 위치 클라이언트
        apiClient = new GoogleApiClient.Builder(this.context, this, this)
                .addApi(LocationServices.API)
                .build();

        // 위치 정보 요청의 매개변수를 저장
        locationRequest = new LocationRequest();
        // 선호하는 위치 요청 우선순위 설정 - PRIORITY_HIGH_ACCURACY 정확한 위치 추정치를 가져오는 우선순위
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are asked for about every 5000 ms but may arrive as often as every 1000 ms when
        // other clients already receive fixes.
        locationRequest.setInterval(intervalMs);
        locationRequest.setFastestInterval(fastestIntervalMs);
    }

    // 새로운 위치 요청 전송
    // 새로운 위치 정보가 있는 경우 onLocationChanged() 콜백 수신
    private void requestLocationUpdates()
    {
        // 위치 업데이트 요청
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    // 이전 위치 요청 제거
    private void removeLocationUpdates()
    {
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
    }

    // 장치에서 사용 가능한 가장 최근위치 정보 반환
    // 위치 정보를 아직 사용할 수 없는 경우 null 반환
    public Location getLastLocation()
    {
        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        return location;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // 연결되면 위치 갱신 요청
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    
    /**
     * When no callback was given, fixes are dropped, not queued.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (callback == null)
            return;

        callback.onLocation(location);
    }

    /**
     * Returns false without reconnecting when already connected. True only means a connect was
     * begun, since updates start later in onConnected().
     */
    public boolean start()
    {
        if (apiClient.isConnected()) {
            return false;
        }

        apiClient.connect();

        return true;
    }

    /**
     * Only cancels a pending connect unless connected. Updates are removed before disconnecting because removal uses
     * the connected client.
     */
    public void stop()
    {
        if (!apiClient.isConnected()) {
            if (apiClient.isConnecting()) {
                apiClient.disconnect();
            }
            return;
        }

        removeLocationUpdates();
        apiClient.disconnect();
    }
}
