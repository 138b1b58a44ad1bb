package com.quavolio.unicor.service.smartkeywe.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

// 네트워크 위치 공급자를 사용한 위치 서비스 제공
public class LocationNetwork implements LocationListener {

    private LocationNetworkCallback callback;
    private LocationManager locationManager;
    /**
     * Pairs start() and stop() so the listener is registered at most once.
     */
    private boolean started = false;
    private Context context;

    // 갱신을 위한 최소 시간, 거리 단위
    private final int minTimeMs = 1000;     // (밀리초)
    /**
     * At most one update per 1000 ms, and only after 1 m of movement.
     */
    private final int minDistanceM = 1;     // (미터)

    public LocationNetwork(Context context, LocationNetworkCallback callback) {

        this.context = context;
        this.callback = callback;

        // 위치 관리자 초기화
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }


    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.onLocationChangNETWORK(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    // 위치 정보 요청 시작
    public boolean start()
    {
        // A repeat start() returns false without registering a second time.
        if (started) {
            return false;
        }

        started = true;
        // 위치 업데이트를 요청하려면 위치 서비스를 반환하는 공급자, 위치 업데이트 최소 시간(시간간격밀리초), 최소 거리(미터), LocationListener 설정
        // 네트워크로 검색한 위치 업데이트
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs, minDistanceM, this);

        return true;
    }

    // 위치 갱신 중지
    public void stop()
    {
        if (!started) {
            return;
        }

        started = false;

        // 위치 정보 수신 중지
        locationManager.removeUpdates(this);
    }
}
