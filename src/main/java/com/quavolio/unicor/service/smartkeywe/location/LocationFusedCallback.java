package com.quavolio.unicor.service.smartkeywe.location;

import android.location.Location;

// 위치 정보 수신 콜백
public interface LocationFusedCallback {

    /**
     * Called once for each fix that LocationFused or LocationFusedNew delivers.
     */
    public abstract void onLocation(Location location);

}
