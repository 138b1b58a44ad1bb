/*
 * Callback that receives each GPS fix, one call per fix.
 */
package com.quavolio.evsato.service.device.location;

import android.location.Location;

public interface GpsLocationCallback {
    void onLocation(Location location);
}
