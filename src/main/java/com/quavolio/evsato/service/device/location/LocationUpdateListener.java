/*
 * Callback through which both fused location wrappers hand over each location fix, one call per
 * fix.
 */
package com.quavolio.evsato.service.device.location;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocation(Location location);
}
