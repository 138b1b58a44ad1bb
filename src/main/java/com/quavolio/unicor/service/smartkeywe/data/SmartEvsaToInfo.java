/*
 * Builds the runtime record for one door through one of four setData overloads, fed by server
 * door, lock or permission models or by stored smart-open settings. Each overload copies identity,
 * coordinates and, where given, timing, radius, RSSI and alarm settings into plain fields. It also
 * resets the in-memory SmartOpenState and rebuilds the door Location from latitude and longitude.
 * Geofence state and the egress, last and opened locations go through SharedPreferences, and their
 * getters read storage on every call rather than the cached fields. getLastDistance compares the
 * door Location with the stored last location.
 */
package com.quavolio.unicor.service.smartkeywe.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runtime data for one door. Geofence state and saved locations are kept in the "prefEvsato"
 * preferences under keys starting with "DOOR_" plus doorId, so a setData overload must set context
 * and doorId before any of them is read or written.
 */
public class SmartEvsaToInfo {

	/**
	 * Held only in memory and reset to NORMAL by every setData overload; nothing here persists it.
	 */
	public enum SmartOpenState {
		NORMAL,
		/** 스마트오픈에 의해서 블루투스 요청 상태*/
		ACTIVATE,
		/** 다른 매니저에 의해서 블루투스 요청*/
		DISABLE,
		/** 스마트오픈 재사용 준비 */
		RESERVATION
	}

	/**
	 * Null until a setData call, so any preference-backed getter or setter used earlier throws
	 * NullPointerException.
	 */
	private Context context;
	private long doorId;
	/** 도어명 */
	private String doorName;
	/** 잠금장치 MAC */
	private String bleMac;
	/**
	 * Filled from getEKeySrc of the source model, while bleKeyStr comes from getEKey.
	 */
	private long bleKey;
	private String bleKeyStr;
	/** 도어 위치 위도 */
	private double locLat;
	/** 도어 위치 경도 */
	private double locLong;
	/** 열림 유지 시간 */
	private int openTime;
	/** HELLO 감지 반경 */
	private int radius;
	/** 소프트웨어 열림 RSSI 기준값 */
	private int openRssi;
	/** 마법의 손 사용 여부 */
	private boolean oneTouchOpen;
	/** 마법의 손 동작 반경 */
	private int radiusMagic;
	/** 마법의 손 열림 대기 시간 */
	private int waitTime;
	/** 서버에서 수신한 메세지 */
	private String message;
	/** 서버에서 수신한 시간 */
	private long messageTime;
	/** 지오펜스 상태 */
	private GeofenceState geofenceState;
	/** 도어의 위치 */
	private Location location;
	private Location savedLocation;
	/** 마지막으로 저장한 위치 */
	private Location lastLocation;
	/** 자동열림을 한 위치를 저장 */
	private Location openedLocation;
	/**
	 * Only a cache; getEgressLocation reads preferences, not this field.
	 */
	private Location egressLocation;
	/** 반경 이탈 체크(스마트 오픈) */
	private boolean radiusAlarmSmartOpen = true;
	/** 반경 이탈 체크(마법의 손) */
	private boolean radiusAlarmMagicTouch = true;
	/** 스마트오픈 상태 */
	private SmartOpenState state = SmartOpenState.NORMAL;

	/**
	 * Autoboxes the primitive field into a Long.
	 */
	public Long getBleKey() {
		return bleKey;
	}

	public String getBleKeyStr() {
		return bleKeyStr;
	}

	public String getBleMac() {
		return bleMac;
	}

	/**
	 * Strips the colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
	 */
	public String getBleMacStr() {
		return bleMac.replace(":", "");
	}

	public long getDoorId() {
		return doorId;
	}

	public String getDoorName() {
		return doorName;
	}

	/**
	 * Returns null when nothing was saved or null was saved, since saveLocation stores "" for
	 * null.
	 */
	public Location getEgressLocation() {
		return loadLocation("DOOR_" + doorId + "_EgressLocation");
	}

	/**
	 * The getLastLocation call also refreshes lastLocation from storage before distanceTo reads
	 * the field. The result is in meters, and 0 when either location is missing, which looks the
	 * same as standing at the door.
	 */
	public float getLastDistance() {
		if (location != null && getLastLocation() != null) {
			return location.distanceTo(lastLocation);
		}
		return 0;
	}

	/**
	 * Overwrites the cached field with the stored value, so an in-memory value that was never
	 * saved is lost here.
	 */
	public Location getLastLocation() {
		this.lastLocation = loadLocation("DOOR_" + doorId + "_LastLocation");
		return this.lastLocation;
	}

	public double getLocLat() {
		return locLat;
	}

	public double getLocLong() {
		return locLong;
	}

	public Location getLocation() {
		return location;
	}

	public String getMessage() {
		return message;
	}

	public long getMessageTime() {
		return messageTime;
	}

	public boolean getOneTouchOpen() {
		return oneTouchOpen;
	}

	public int getOpenRssi() {
		return openRssi;
	}

	public int getOpenTime() {
		return openTime;
	}

	public Location getOpenedLocation() {
		return loadLocation("DOOR_" + doorId + "_OpenedLocation");
	}

	public int getRadius() {
		return radius;
	}

	public int getRadiusMagic() {
		return radiusMagic;
	}

	public SmartOpenState getState() {
		return state;
	}

	public int getWaitTime() {
		return waitTime;
	}

	/**
	 * Chooses the alarm flag of the active mode: the magic touch flag when oneTouchOpen is set,
	 * otherwise the smart open flag.
	 */
	public boolean isRadiusAlarm() {
		return (oneTouchOpen ? radiusAlarmMagicTouch : radiusAlarmSmartOpen);
	}

	public boolean isRadiusAlarmMagicTouch() {
		return radiusAlarmMagicTouch;
	}

	public boolean isRadiusAlarmSmartOpen() {
		return radiusAlarmSmartOpen;
	}

	/**
	 * Leaves openRssi, oneTouchOpen and both alarm flags untouched, so on a fresh object they stay
	 * 0, false and true.
	 */
	public void setData(Context context, DoorModel doorModel, DoorLockModel doorLockModel, int openTime, int radius, int waitTime, int radiusMagic) {
		this.context = context;
		this.doorId = doorModel.getDoorId();
		this.doorName = doorModel.getName();
		this.bleMac = doorLockModel.getBleMac();
		this.bleKey = doorLockModel.getEKeySrc();
		this.bleKeyStr = doorLockModel.getEKey();
		this.locLat = Double.valueOf(doorModel.getLocLat());
		this.locLong = Double.valueOf(doorModel.getLocLong());
		this.openTime = openTime;
		this.radius = radius;
		this.waitTime = waitTime;
		this.radiusMagic = radiusMagic;
		this.state = SmartOpenState.NORMAL;
		// Reads the stored state under the new doorId, so context and doorId must be assigned
		// above first.
		this.geofenceState = getGeofenceState();
		// Uses doorName as the provider and sets only latitude and longitude; getLastDistance
		// measures from this point.
		this.location = new Location(doorName);
		this.location.setLatitude(this.locLat);
		this.location.setLongitude(this.locLong);
	}

	/**
	 * Copies the full settings, but START is set only in memory and is not written to preferences.
	 * A later getGeofenceState may therefore return a different stored value.
	 */
	public void setData(Context context, PermissionRelatedDataModel permission, SmartEvsaToData smartEvsaToData) {
		this.context = context;
		this.doorId = permission.getDoorId();
		this.doorName = permission.getDoorName();
		this.bleMac = permission.getBleMac();
		this.bleKey = permission.getEKeySrc();
		this.bleKeyStr = permission.getEKey();
		this.locLat = Double.valueOf(permission.getLocLat());
		this.locLong = Double.valueOf(permission.getLocLong());
		this.openTime = smartEvsaToData.getOpenTime();
		this.radius = smartEvsaToData.getRadius();
		this.openRssi = smartEvsaToData.getOpenRssi();
		this.oneTouchOpen = (smartEvsaToData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH);
		this.waitTime = smartEvsaToData.getWaitTime();
		this.radiusMagic = smartEvsaToData.getRadiusMagic();
		this.radiusAlarmSmartOpen = smartEvsaToData.isRadiusAlarmSmartOpen();
		this.radiusAlarmMagicTouch = smartEvsaToData.isRadiusAlarmMagicTouch();

		this.state = SmartOpenState.NORMAL;
		this.geofenceState = GeofenceState.START;
		this.location = new Location(doorName);
		this.location.setLatitude(this.locLat);
		this.location.setLongitude(this.locLong);
	}

	/**
	 * Sets only identity, BLE data and coordinates; openTime, radius, openRssi, waitTime,
	 * radiusMagic and the alarm flags keep earlier values.
	 */
	public void setData(Context context, PermissionRelatedDataModel permission) {
		this.context = context;
		this.doorId = permission.getDoorId();
		this.doorName = permission.getDoorName();
		this.bleMac = permission.getBleMac();
		this.bleKey = permission.getEKeySrc();
		this.bleKeyStr = permission.getEKey();
		this.locLat = Double.valueOf(permission.getLocLat());
		this.locLong = Double.valueOf(permission.getLocLong());

		this.state = SmartOpenState.NORMAL;
		this.geofenceState = GeofenceState.START;
		this.location = new Location(doorName);
		this.location.setLatitude(this.locLat);
		this.location.setLongitude(this.locLong);
	}

	/**
	 * doorId comes from smartEvsaToData, not from door; BLE MAC and keys are left unchanged.
	 */
	public void setData(Context context, SmartEvsaToDoorInfo door, SmartEvsaToData smartEvsaToData) {
		this.context = context;
		this.doorId = smartEvsaToData.getDoorId();
		this.doorName = door.getDoorName();
		// Copied as doubles without parsing, unlike the model overloads.
		this.locLat = door.getLocLat();
		this.locLong = door.getLocLong();
		this.openTime = smartEvsaToData.getOpenTime();
		this.radius = smartEvsaToData.getRadius();
		this.openRssi = smartEvsaToData.getOpenRssi();
		this.oneTouchOpen = (smartEvsaToData.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH);
		this.waitTime = smartEvsaToData.getWaitTime();
		this.radiusMagic = smartEvsaToData.getRadiusMagic();
		this.radiusAlarmSmartOpen = smartEvsaToData.isRadiusAlarmSmartOpen();
		this.radiusAlarmMagicTouch = smartEvsaToData.isRadiusAlarmMagicTouch();

		this.state = SmartOpenState.NORMAL;
		// Loads the stored state for the doorId taken from smartEvsaToData, after context and
		// doorId are set.
		this.geofenceState = getGeofenceState();
		this.location = new Location(doorName);
		this.location.setLatitude(this.locLat);
		this.location.setLongitude(this.locLong);

	}

	/**
	 * A missing key defaults to "START"; a stored string that is not a constant name maps to
	 * NORMAL through parseGeofenceState.
	 */
	public GeofenceState getGeofenceState() {
		this.geofenceState = parseGeofenceState(
				context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE)
						.getString("DOOR_" + doorId, "START"));
		return this.geofenceState;
	}

	/**
	 * A null location is stored as "", which loadLocation treats as absent.
	 */
	public void setEgressLocation(Location location) {
		this.egressLocation = location;
		saveLocation("DOOR_" + doorId + "_EgressLocation", this.egressLocation);
	}

	/**
	 * Stores the constant name, which parseGeofenceState maps back to the same constant for every
	 * value. The field is updated only after the write.
	 */
	public void setGeofenceState(GeofenceState geofenceState) {
		final SharedPreferences.Editor editor = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).edit();
		editor.putString("DOOR_" + doorId, geofenceState.toString()).apply();
		editor.commit();
		this.geofenceState = geofenceState;
	}

	public void setLastLocation(Location location) {
		this.lastLocation = location;
		saveLocation("DOOR_" + doorId + "_LastLocation", this.lastLocation);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessageTime(long messageTime) {
		this.messageTime = messageTime;
	}

	public void setOpenedLocation(Location location) {
		this.openedLocation = location;
		saveLocation("DOOR_" + doorId + "_OpenedLocation", this.openedLocation);
	}

	public void setState(SmartOpenState state) {
		this.state = state;
	}

	/**
	 * Serializes only latitude, longitude, accuracy and time as JSON, so other Location data such
	 * as provider or altitude is not kept. If a put throws, the error is printed and commit still
	 * runs, leaving the previous value under the key.
	 */
	private void saveLocation(String key, Location l) {
		final SharedPreferences.Editor editor = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE).edit();
		try {
			if (l != null) {
				JSONObject obj = new JSONObject();
				obj.put("LocLat", l.getLatitude());
				obj.put("LocLong", l.getLongitude());
				obj.put("Accuracy", l.getAccuracy());
				obj.put("Time", l.getTime());
				editor.putString(key, obj.toString());
			} else {
				editor.putString(key, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		editor.commit();
	}

	/**
	 * Rebuilds a Location with doorName as its provider. A malformed JSON string prints the error
	 * and yields null, as an absent key does.
	 */
	private Location loadLocation(String key) {
		Location location = null;
		String locationStr = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE)
				.getString(key, "");
		if (locationStr != "") {
			try {
				JSONObject obj = new JSONObject(locationStr);
				Location loaded = new Location(doorName);
				loaded.setLatitude(obj.getDouble("LocLat"));
				loaded.setLongitude(obj.getDouble("LocLong"));
				// Accuracy is read as text and parsed, which accepts the number that saveLocation
				// wrote.
				loaded.setAccuracy(Float.valueOf(obj.getString("Accuracy")));
				loaded.setTime(obj.getLong("Time"));
				location = loaded;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return location;
	}

	/**
	 * Names are matched exactly; any other text, such as "start" or "", falls to NORMAL.
	 */
	private GeofenceState parseGeofenceState(String geofenceState) {
		switch (geofenceState) {
			case "START":
				return GeofenceState.START;
			case "INGRESS":
				return GeofenceState.INGRESS;
			case "EGRESS":
				return GeofenceState.EGRESS;
			case "STOP":
				return GeofenceState.STOP;
			case "AUTO_OPEN":
				return GeofenceState.AUTO_OPEN;
			case "AUTO_OPEN_REMOVE":
				return GeofenceState.AUTO_OPEN_REMOVE;
			case "NORMAL":
				return GeofenceState.NORMAL;
			default:
				return GeofenceState.NORMAL;
		}
	}
}
