/*
 * Holds the details used to register a door: latitude and longitude as strings, a name and a door
 * lock id. The coordinates stay text, so no numeric range is checked.
 */
package com.evsato.sdk.server20.data;

import java.io.Serializable;

@SuppressWarnings("unused")
public class RegisterDoorData implements Serializable {
    private String locLat;

    private String locLong;

    private String name;

    /**
     * Defaults to 0 until setDoorLockId runs.
     */
    private long doorLockId;

    public long getDoorLockId() {
        return doorLockId;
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

    public void setDoorLockId(long doorLockId) {
        this.doorLockId = doorLockId;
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
