package com.quavolio.unicor.service.smartkeywe.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

// GPS 사용 위치정보 수신
public class LocationGPS implements LocationListener {

    private LocationGPSCallback callback;
    private LocationManager locationManager;    // 위치 관리자로 위치 서비스에 액세스
    /**
     * Keeps the listener registered at most once, and lets stop() remove it only after a start().
     */
    private boolean started = false;
    private Context context;

    /**
     * A fix is sent no more often than every 1000 ms, and only after moving at least 1 m.
     */
    private final int minTimeMs = 1000;     // 갱신을 위한 최소 시간 단위 (밀리초)
    private final int minDistanceM = 1; // 갱신을 위한 최소 거리 단위 (미터)

    public LocationGPS(Context context, LocationGPSCallback callback) {
        this.context = context;
        this.callback = callback;

        // 위치 관리자 초기화
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (callback != null) {
            callback.onLocationChangGPS(location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        String result = String.format("onProviderDisabled provider = %s ", provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        String result = String.format("onProviderEnabled provider = %s ", provider);
    }

    @Override
    public void onStatusChanged(String provider, int i, Bundle bundle) {
        String result = String.format("onStatusChanged status = %s i = %d bundle = %s", provider, i, bundle.toString());
    }

    // 위치 정보 요청 시작
    public boolean start()
    {
        // A second start() returns false without registering again. True means the request was
        // made.
        if (started) {
            return false;
        }

        started = true;
        // 위치 업데이트를 요청하려면 위치 서비스를 반환하는 공급자, 위치 업데이트 최소 시간(시간간격밀리초), 최소 거리(미터), LocationListener 설정
        // loctionListener 가 있는 메인 스레드에서 위치 업데이트의 콜백 수신
        // (공급자, 시간간격밀리초, 거리(미터), LocationListener)
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs, minDistanceM,this);

        return true;
    }

    // 위치 갱신 중지
    public void stop() {
        // stop() before start() does nothing. After stop(), start() may be called again.
        if (!started) {
            return;
        }

        locationManager.removeUpdates(this);
        started = false;
    }
}
