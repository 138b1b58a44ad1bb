/*
 * Holds a door update: the target door id and optional new latitude, longitude and name. The three
 * text fields start as null, so a field left unset reads null, while doorId reads 0 until set.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

public class UpdateDoorData implements Serializable {
    private String locLat = null;

    private String locLong = null;

    private String name = null;
    private long doorId;

    public long getDoorId() {
        return doorId;
    }

    public String getLocLat() {
        return locLat;
    }

    public String getLocLong() {
        return locLong;
    }

    public String getName() {
        return name;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setLocLat(String locLat) {
        this.locLat = locLat;
    }

    public void setLocLong(String locLong) {
        this.locLong = locLong;
    }

    public void setName(String name) {
        this.name = name;
    }
}
