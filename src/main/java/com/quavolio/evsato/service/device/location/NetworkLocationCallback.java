/*
 * Callback that receives each network-provider fix, one call per fix.
 */
package com.quavolio.evsato.service.device.location;

import android.location.Location;

public interface NetworkLocationCallback {
    void onLocation(Location location);
}
