/*
 * Describes one door: its identity, lock keys and coordinates, and tuning values copied in by one
 * of four init methods. Its state and several locations are kept in shared preferences, so they
 * outlive any single instance. An init method must run before anything that touches preferences,
 * because only the init methods set context. initFromRecord and initFromDoorModel restore the
 * saved state, while the two permission initializers set START in memory only. The state and
 * location setters write through to preferences, and the load methods and getEgressLocation read
 * them back.
 */
package com.quavolio.evsato.service.device.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Door state and locations persist in the "prefEvsato" preferences under keys built from doorId.
 * For door 42 these are "DOOR_42", "DOOR_42_LastLocation", "DOOR_42_OpenedLocation" and
 * "DOOR_42_EgressLocation".
 */
public class DoorInfo {
    private String bleMac;
    /**
     * Null until an init method runs. saveLocation, loadLocation, setState and loadState all
     * dereference it.
     */
    private Context context;
    private Location cachedLocation;
    private long doorId;
    private Location egressLocation;
    private Location location;
    private long eKeySrc;
    private String eKey;
    private double lat;
    private double lng;
    private String name;
    private DoorInfo.DoorMode doorMode;
    private Location openedLocation;
    private long lastAccessTime;
    private boolean magicTouch;
    private int rssi;
    private int openMode;
    private int retryCount;
    private int delay;
    private Location lastLocation;
    /**
     * Cached copy of the "DOOR_<id>" preference. setState writes both the preference and this
     * field, and loadState refreshes the field from storage.
     */
    private DoorState state;
    private String status;
    private int timeout;
    private boolean autoOpen;
    private boolean smartOpen;

    public DoorInfo() {
        this.autoOpen = true;
        this.smartOpen = true;
        this.doorMode = DoorMode.NORMAL;
    }

    /**
     * Saves latitude, longitude, accuracy and time as JSON. A null location is stored as an empty
     * string, and loadLocation yields null for it. A JSON error is printed and the editor is still
     * committed.
     */
    private void saveLocation(String key, Location value) {
        SharedPreferences prefs = this.context.getSharedPreferences("prefEvsato", 0);
        SharedPreferences.Editor editor = prefs.edit();

        try {
            if(value != null) {
                JSONObject json = new JSONObject();
                json.put("LocLat", value.getLatitude());
                json.put("LocLong", value.getLongitude());
                json.put("Accuracy", value.getAccuracy());
                json.put("Time", value.getTime());
                editor.putString(key, json.toString());
            } else {
                editor.putString(key, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    /**
     * Any non-null name outside the seven states falls back to NORMAL. For example, "EGRESS" gives
     * EGRESS and "PAUSED" gives NORMAL.
     */
    private DoorState parseState(String value) {
        DoorState result;
        switch(value) {
            case "NORMAL":
                result = DoorState.NORMAL;
                break;
            case "INGRESS":
                result = DoorState.INGRESS;
                break;
            case "AUTO_OPEN_REMOVE":
                result = DoorState.AUTO_OPEN_REMOVE;
                break;
            case "STOP":
                result = DoorState.STOP;
                break;
            case "START":
                result = DoorState.START;
                break;
            case "AUTO_OPEN":
                result = DoorState.AUTO_OPEN;
                break;
            case "EGRESS":
                result = DoorState.EGRESS;
                break;
            default:
                result = DoorState.NORMAL;
        }

        return result;
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. The Location's provider
     * string is the door name, and accuracy is read back as text and parsed to a float.
     */
    private Location loadLocation(String key) {
        Location result = null;
        SharedPreferences prefs = this.context.getSharedPreferences("prefEvsato", 0);
        String stored = prefs.getString(key, "");
        if(stored != "") {
            try {
                JSONObject json = new JSONObject(stored);
                Location loaded = new Location(this.name);
                loaded.setLatitude(json.getDouble("LocLat"));
                loaded.setLongitude(json.getDouble("LocLong"));
                loaded.setAccuracy(Float.parseFloat(json.getString("Accuracy")));
                loaded.setTime(json.getLong("Time"));
                result = loaded;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public boolean isSmartOpen() {
        return this.smartOpen;
    }

    public boolean isAutoOpen() {
        return this.autoOpen;
    }

    /**
     * context and doorId are set before loadState because it builds its key from doorId. bleMac
     * and the keys are left untouched. Tuning fields take the settings values in the pairing
     * shown, for example retryCount from getDelay and rssi from getAdjustedThreshold.
     */
    public void initFromRecord(Context context, LocationRecord record, DeviceSettings settings) {
        this.context = context;
        doorId = settings.getKeyId();
        name = record.getName();
        lat = record.getLat();
        lng = record.getLng();
        retryCount = settings.getDelay();
        openMode = settings.getDistance();
        rssi = settings.getAdjustedThreshold();
        // In MAGIC_TOUCH mode, isAutoOpenActive reads smartOpen instead of autoOpen.
        magicTouch = settings.getOperationMode() == OperationMode.MAGIC_TOUCH;
        timeout = settings.getOpenWaitTime();
        delay = settings.getMaxDistance();
        autoOpen = settings.isAutoLock();
        smartOpen = settings.isKeepAlive();
        doorMode = DoorMode.NORMAL;
        loadState();
        location = new Location(name);
        location.setLatitude(lat);
        location.setLongitude(lng);
    }

    /**
     * Coordinates arrive as strings and go through Double.parseDouble, which throws for null or
     * non-numeric text. The saved state is then restored by loadState.
     */
    public void initFromDoorModel(Context context, DoorModel doorModel, DoorLockModel doorLockModel, int retryCount, int openMode, int timeout, int delay) {
        this.context = context;
        doorId = doorModel.getDoorId();
        name = doorModel.getName();
        bleMac = doorLockModel.getBleMac();
        eKeySrc = doorLockModel.getEKeySrc();
        this.eKey = doorLockModel.getEKey();
        lat = Double.parseDouble(doorModel.getLocLat());
        lng = Double.parseDouble(doorModel.getLocLong());
        this.retryCount = retryCount;
        this.openMode = openMode;
        this.timeout = timeout;
        this.delay = delay;
        doorMode = DoorMode.NORMAL;
        loadState();
        location = new Location(name);
        location.setLatitude(lat);
        location.setLongitude(lng);
    }

    /**
     * Sets state to START in memory without reading or writing preferences. The tuning fields and
     * open flags keep whatever values they already had.
     */
    public void initFromPermission(Context context, PermissionRelatedDataModel model) {
        this.context = context;
        this.doorId = model.getDoorId();
        this.name = model.getDoorName();
        this.bleMac = model.getBleMac();
        this.eKeySrc = model.getEKeySrc();
        this.eKey = model.getEKey();
        this.lat = Double.parseDouble(model.getLocLat());
        this.lng = Double.parseDouble(model.getLocLong());
        this.doorMode = DoorMode.NORMAL;
        this.state = DoorState.START;
        this.location = new Location(this.name);
        this.location.setLatitude(this.lat);
        this.location.setLongitude(this.lng);
    }

    /**
     * Same as initFromPermission, plus the settings fields copied as in initFromRecord. The state
     * is again START without touching preferences.
     */
    public void initFromPermissionWithSettings(Context context, PermissionRelatedDataModel model, DeviceSettings settings) {
        this.context = context;
        this.doorId = model.getDoorId();
        this.name = model.getDoorName();
        this.bleMac = model.getBleMac();
        this.eKeySrc = model.getEKeySrc();
        this.eKey = model.getEKey();
        this.lat = Double.parseDouble(model.getLocLat());
        this.lng = Double.parseDouble(model.getLocLong());
        this.retryCount = settings.getDelay();
        this.openMode = settings.getDistance();
        this.rssi = settings.getAdjustedThreshold();
        this.magicTouch = settings.getOperationMode() == OperationMode.MAGIC_TOUCH;
        this.timeout = settings.getOpenWaitTime();
        this.delay = settings.getMaxDistance();
        this.autoOpen = settings.isAutoLock();
        this.smartOpen = settings.isKeepAlive();
        this.doorMode = DoorMode.NORMAL;
        this.state = DoorState.START;

        this.location = new Location(this.name);
        this.location.setLatitude(this.lat);
        this.location.setLongitude(this.lng);
    }

    public void setEgressLocation(Location egressLocation) {
        this.egressLocation = egressLocation;
        this.saveLocation("DOOR_" + this.doorId + "_EgressLocation", egressLocation);
    }

    /**
     * Saves the enum name under "DOOR_<id>", so a later loadState on any instance for this door
     * returns the same state.
     */
    public void setState(DoorState state) {
        SharedPreferences.Editor editor = this.context.getSharedPreferences("prefEvsato", 0).edit();
        String key = "DOOR_" + this.doorId;
        editor.putString(key, state.toString()).apply();
        editor.commit();
        this.state = state;
    }

    /**
     * Passing null stores an empty value. After that, loadLastLocation returns null and
     * getDistance returns 0.
     */
    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
        String key = "DOOR_" + this.doorId + "_LastLocation";
        this.saveLocation(key, this.lastLocation);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public void setOpenedLocation(Location openedLocation) {
        this.openedLocation = openedLocation;
        this.saveLocation("DOOR_" + this.doorId + "_OpenedLocation", openedLocation);
    }

    public void setDoorMode(DoorInfo.DoorMode doorMode) {
        this.doorMode = doorMode;
    }

    public Long getEKeySrc() {
        return this.eKeySrc;
    }

    public String getEKey() {
        return this.eKey;
    }

    public String getBleMac() {
        return this.bleMac;
    }

    /**
     * Strips colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". bleMac must be set, which only
     * initFromDoorModel and the permission initializers do.
     */
    public String getPlainBleMac() {
        return this.bleMac.replace(":", "");
    }

    public long getDoorId() {
        return this.doorId;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Reads preferences rather than the egressLocation field, so it returns whatever was last
     * saved for this doorId.
     */
    public Location getEgressLocation() {
        return this.loadLocation("DOOR_" + this.doorId + "_EgressLocation");
    }

    /**
     * A door never saved defaults to "START" and so to DoorState.START.
     */
    public DoorState loadState() {
        SharedPreferences prefs = this.context.getSharedPreferences("prefEvsato", 0);
        String key = "DOOR_" + this.doorId;
        this.state = this.parseState(prefs.getString(key, "START"));
        return this.state;
    }

    /**
     * Reloads the last location first, then returns the straight-line distance in meters from the
     * door's coordinates. It returns 0 when either point is missing, so 0 alone does not mean the
     * two points coincide.
     */
    public float getDistance() {
        float distance;
        if(this.location != null && this.loadLastLocation() != null) {
            distance = this.location.distanceTo(this.lastLocation);
        } else {
            distance = 0.0F;
        }

        return distance;
    }

    public Location loadLastLocation() {
        String key = "DOOR_" + this.doorId + "_LastLocation";
        this.lastLocation = this.loadLocation(key);
        return this.lastLocation;
    }

    public double getLat() {
        return this.lat;
    }

    public double getLng() {
        return this.lng;
    }

    public Location getLocation() {
        return this.location;
    }

    public String getStatus() {
        return this.status;
    }

    public long getLastAccessTime() {
        return this.lastAccessTime;
    }

    public boolean isMagicTouch() {
        return this.magicTouch;
    }

    public int getRssi() {
        return this.rssi;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    /**
     * Like getEgressLocation, this reads the saved value for this doorId rather than the
     * openedLocation field.
     */
    public Location loadOpenedLocation() {
        return this.loadLocation("DOOR_" + this.doorId + "_OpenedLocation");
    }

    public int getOpenMode() {
        return this.openMode;
    }

    public int getDelay() {
        return this.delay;
    }

    public DoorInfo.DoorMode getDoorMode() {
        return this.doorMode;
    }

    public int getTimeout() {
        return this.timeout;
    }

    /**
     * Uses smartOpen when magicTouch is set and autoOpen otherwise. The constructor sets both
     * flags to true, so an unconfigured door reports true.
     */
    public boolean isAutoOpenActive() {
        boolean active;
        if(this.magicTouch) {
            active = this.smartOpen;
        } else {
            active = this.autoOpen;
        }

        return active;
    }

    /**
     * Held only in memory through doorMode. Each init method resets it to NORMAL.
     */
    public enum DoorMode {
        NORMAL,
        ACTIVATE,
        DISABLE,
        RESERVATION

    }
}
