package com.quavolio.unicor.service.smartkeywe.location;

import android.location.Location;

// 위치 정보 수신 콜백
public interface LocationGPSCallback {

    /**
     * Called for each GPS fix LocationGPS receives, when a callback was given.
     */
    public abstract void onLocationChangGPS(Location location);

}
