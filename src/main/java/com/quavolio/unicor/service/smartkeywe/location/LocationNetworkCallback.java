/*
 * Receives each location fix reported by the network provider listener.
 */
package com.quavolio.unicor.service.smartkeywe.location;

import android.location.Location;

// 위치 정보 수신 콜백
public interface LocationNetworkCallback {

    public abstract void onLocationChangNETWORK(Location location);

}
