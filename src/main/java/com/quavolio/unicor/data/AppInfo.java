/*
 * Keeps the app's login, token, user and settings values in one process-wide instance and persists
 * each of them to SharedPreferences. Setters update an in-memory field and write the value through
 * PreferencesUtil, and most getters re-read the stored value into the field before returning it,
 * so storage wins over the field. Per-door smart-open settings, the smart door list, and per-door
 * and per-user URLs and file paths are kept as strings or JSON in the "prefEvsato" preferences
 * file under keys built from ids. getInstance must be called with a usable Context before any read
 * or write, since every method goes through the context it stores. allClear returns the session
 * values to logged-out defaults.
 */
package com.quavolio.unicor.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.unicor.data.smart.ESmartOperationMode;
import com.quavolio.unicor.data.smart.SmartEvsaToData;
import com.quavolio.unicor.service.smartkeywe.data.SmartEvsaToDoorInfo;
import com.quavolio.unicor.util.AppUtils;
import com.quavolio.unicor.util.PreferencesUtil;
import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// user 정보 전역 변수 처리
public class AppInfo {

	/**
	 * Created lazily by getInstance and then handed to every caller for the rest of the process.
	 */
	private static AppInfo instance;

	/**
	 * Replaced on every getInstance call, so later reads and writes use the context of the most
	 * recent caller.
	 */
	private Context context;

	/**
	 * These fields mirror stored values; the matching getters overwrite them from preferences on
	 * each call, so a field is only as fresh as the last get or set made through this instance.
	 */
	private String account = "";
	private String authToken = "";

	private String deviceToken = "";

	/**
	 * Stays -1 until setAuthType stores the int that AuthType.getValue gives for the chosen type.
	 */
	private int authType = -1;

	private String tokenType = "";
	private String accessToken = "";
	private String refreshToken = "";
	private String userToken = "";

	/**
	 * Has no initializer, so it is 0 until getUserId or setUserId runs.
	 */
	private long userId;
	private String userName;

	/**
	 * Epoch milliseconds, set only through setExpiresIn.
	 */
	private long expirationTimeToken;
	private boolean autoLogin;

	private String googleAuthServerClientId;

	/**
	 * getAppVersion returns this field as it is and does not read the stored copy back.
	 */
	private String appVersion;

	private int expiresIn;

	private String tempUserAuthCode = "";

	private boolean autoOpenLocationPush = false;

	/**
	 * -1 is the starting value, before any door id is loaded or stored.
	 */
	private long lastViewDoorId = -1;

	/**
	 * setLastVendor checks this field directly instead of reading preferences, so it reflects only
	 * the last setFavoritesDoorId or getFavoritesDoorId call on this instance.
	 */
	private long favoritesDoorId = -1;
	private String lastVendor;

	private String nfcId;

	// 지문 사용 여부
	private boolean fingerprintUse = false;

	// 디바이스 잠금 설정 사용 여부
	private boolean lockSettingsUse = false;

	private boolean mainGuideShowed;

	// NFC 카드 사용 여부
	private boolean nfcCardUse = false;

	// 푸시 사용 여부
	private boolean pushServiceUse = false;

	// 위치 정보 사용 여부
	private boolean locationServiceUse = false;

	// 약관 동의 사용 마스크
	private int agreementMask = 0;


	/**
	 * Set to true in the constructor.
	 */
	private boolean notifyWidgetUse;

	// 알림 위젯 스타일
	private int notifyWidgetStyle = 0;

	// 알림 위젯 색상
	private int notifyWidgetColor = 1;

	private boolean saveLogFile = false;

	// Geofence 사용여부
	private boolean pathsenseGeofenceUse = false;
	private boolean baiduPushUse = false;
	private boolean baiduMapUse = false;

	/**
	 * Private, so getInstance is the only way to get an instance and to give it a context.
	 */
	private AppInfo() {
		notifyWidgetUse = true;
	}

	/**
	 * Private and reached only from setExpiresIn, which computes the absolute time from a lifetime
	 * in seconds.
	 */
	private void setExpirationTimeToken(long expirationTimeToken) {
		this.expirationTimeToken = expirationTimeToken;
		PreferencesUtil.setPreferencesLong(context, "expirationTimeToken", expirationTimeToken);
	}

	public static AppInfo getInstance(Context context) {
		// Lazy creation. Any later call returns the same object.
		if (AppInfo.instance == null)
			AppInfo.instance = new AppInfo();

		instance.context = context;

		return AppInfo.instance;
	}

	/**
	 * Resets login, token and user data to logged-out defaults. The agreement mask, widget, guide,
	 * lock and NFC card flags, and the per-door and per-user entries kept directly in "prefEvsato"
	 * are left untouched.
	 */
	public void allClear() {

		// Auto-login is switched off before the account and token values are blanked.
		setAutoLogin(false);
		setUserId(-1);
		setUserName("");
		setAccount("");
		setAuthToken("");
		setDeviceToken("");

		setTokenType("");
		setAccessToken("");
		setRefreshToken("");
		setUserToken("");
		// setExpiresIn(-1) also stores an expiry one second before now, so isExpriationTimeOver
		// returns false after a clear.
		setExpiresIn(-1);
		setTempUserAuthCode("");

		setTempUserRegisterGuideConfirm(false);
		setTempUserTermsCheck(false);

		// Resets the login type to EVSATO, so getAuthType gives that type instead of the -1 the
		// field starts with.
		setAuthType(AuthType.EVSATO);

		// The fingerprint flag is reset to whether the device supports fingerprints, not simply to
		// false.
		if(AppUtils.checkFingerprintSupport(context)) {
			setFingerprintUse(true);
		} else {
			setFingerprintUse(false);
		}

		// After a clear, push is on and location is off.
		setPushServiceUse(true);
		setLocationServiceUse(false);

		// Must run before setLastVendor. It sets favoritesDoorId to -1, so the check in
		// setLastVendor passes and the vendor is actually blanked.
		this.setFavoritesDoorId(-1);
		this.setLastVendor(-1, "");

		// NFC id is blanked, but the nfcCardUse flag keeps its value.
		this.setNfcId("");
	}

	/***
	 * SmartEvsaTo SmartOpenData 삭제
	 * @param doorId
	 */
	public void clearSmartEvsaToData(long doorId) {
		// The key format matches getSmartEvsaToData and setSmartEvsaToData; doorId 12 removes
		// "DOOR_12_SmartOpenData".
		final String smartOpenKey = "DOOR_" + doorId + "_SmartOpenData";

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();
		// After removal, getSmartEvsaToData for this door returns its no-record defaults.
		editor.remove(smartOpenKey).apply();
		editor.commit();
	}

	/***
	 * SmartEvsaTo DoorInfo List 삭제
	 */
	public void clearSmartEvsaToDoorIdList() {

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();
		// After removal, getSmartEvsaToDoorInfoList returns an empty list.
		editor.remove("SmartKeyWdDoorInfoList").apply();
		editor.commit();
	}

	public String getAccessToken() {
		// The stored value is read on every call, so a write made elsewhere through
		// PreferencesUtil is seen here.
		accessToken = PreferencesUtil.getPreferencesString(context, "accessToken");
		return accessToken;
	}

	public String getAccount() {
		account = PreferencesUtil.getPreferencesString(context, "account");
		return account;
	}

	public int getAgreementMask() {
		agreementMask = PreferencesUtil.getPreferencesInt(context, "agreementMask");
		return agreementMask;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAuthToken() {
		authToken = PreferencesUtil.getPreferencesString(context, "authToken");
		return authToken;
	}

	/**
	 * Goes through the stored int only and does not use the authType field.
	 */
	public AuthType getAuthType() {

		// The stored int is mapped back through AuthType.getType. allClear stores EVSATO's value.
		int typeNum = PreferencesUtil.getPreferencesInt(context, "authType");
		AuthType type = AuthType.getType(typeNum);
		return type;
	}

	public boolean getAutoLogin() {
		autoLogin = PreferencesUtil.getPreferencesBool(context, "autoLogin");
		return autoLogin;
	}

	public boolean getAutoOpenLocationPush() {
		autoOpenLocationPush = PreferencesUtil.getPreferencesBool(context, "autoOpenLocationPush");
		return autoOpenLocationPush;
	}

	/**
	 * Reads versionName from the installed package on each call; it does not use appVersion.
	 */
	public String getCurrentVersion() {
		String curVersion = "";
		try {
			curVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// On any failure to read the package info, "1.0.0" is returned instead.
			curVersion = "1.0.0";
			e.printStackTrace();
		}
		return curVersion;
	}

	public String getDeviceToken() {

		deviceToken = PreferencesUtil.getPreferencesString(context, "deviceToken");

		return deviceToken;
	}

	/***
	 * DoorBackId에 대한 저장 파일 경로 값 반환.
	 * @param doorId
	 * @param doorBackId
	 * @return
	 */
	public String getDoorBackFilePath(long doorId, long doorBackId) {

		// doorId 5 and doorBackId 9 give "DoorBackFilePath_5_9", the same key setDoorBackFilePath
		// writes.
		final String key = "DoorBackFilePath_" + doorId + "_" + doorBackId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		// Returns "" when no path has been saved for this pair.
		final String resp = prefConfig.getString(key, "");

		return resp;
	}

	/***
	 * DoorBackId에 대한 URL값 반환
	 * @param doorId
	 * @param doorBackId
	 * @return
	 */
	public String getDoorBackUrl(long doorId, long doorBackId) {

		// Built the same way as in setDoorBackUrl, e.g. "DoorBackUrl_5_9".
		final String key = "DoorBackUrl_" + doorId + "_" + doorBackId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		final String resp = prefConfig.getString(key, "");

		return resp;
	}

	/**
	 * Returns the value boxed as Long, so callers comparing two results with == compare objects.
	 */
	public Long getExpirationTimeToken() {

		expirationTimeToken = PreferencesUtil.getPreferencesLong(context, "expirationTimeToken");
		return expirationTimeToken;
	}

	/**
	 * This is the lifetime in seconds that was passed to setExpiresIn, not the absolute expiry.
	 */
	public int getExpiresIn() {

		expiresIn = PreferencesUtil.getPreferencesInt(context, "expiresIn");
		return expiresIn;
	}

	public long getFavoritesDoorId() {
		favoritesDoorId = PreferencesUtil.getPreferencesLong(context, "favoritesDoorId");
		return favoritesDoorId;
	}

	public boolean getFingerprintUse() {

		fingerprintUse = PreferencesUtil.getPreferencesBool(context, "fingerprintUse");
		return fingerprintUse;
	}

	public String getLastVendor() {
		lastVendor = PreferencesUtil.getPreferencesString(context, "lastVendor");
		return lastVendor;
	}

	public long getLastViewDoorId() {
		lastViewDoorId = PreferencesUtil.getPreferencesLong(context, "lastViewDoorId");
		return lastViewDoorId;
	}

	/**
	 * The same stored mask that setAgreementMask writes.
	 */
	public boolean getLocationActivate() {
		// True only when the mask is exactly 7, with the three lowest bits all set and no others;
		// 5 or 15 gives false. The stored mask is read through getAgreementMask.
		if(getAgreementMask() == 7) {
			return true;
		} else {
			return false;
		}
	}

	public boolean getLocationServiceUse() {

		locationServiceUse = PreferencesUtil.getPreferencesBool(context, "locationServiceUse");
		return locationServiceUse;
	}

	public String getNfcId() {
		nfcId = PreferencesUtil.getPreferencesString(context, "nfcId");
		return nfcId;
	}

	public int getNotifyWidgetColor() {
		// A result of -1 is turned into 0, so callers see 0 and never -1 as the color value.
		notifyWidgetColor = PreferencesUtil.getPreferencesIntDefMinus(context, "notifyWidgetColor");

		if(notifyWidgetColor == -1)
			notifyWidgetColor = 0;

		return notifyWidgetColor;
	}

	public int getNotifyWidgetStyle() {
		notifyWidgetStyle = PreferencesUtil.getPreferencesInt(context, "notifyWidgetStyle");
		return notifyWidgetStyle;
	}

	public boolean getPushServiceUse() {

		pushServiceUse = PreferencesUtil.getPreferencesBool(context, "pushServiceUse");
		return pushServiceUse;
	}

	public String getRefreshToken() {
		refreshToken = PreferencesUtil.getPreferencesString(context, "refreshToken");
		return refreshToken;
	}


	/***
	 * SmartEvsaTo SmartOpenData 로부터 데이터 로드.
	 *
	 * @param doorId
	 * @return
	 */
	public SmartEvsaToData getSmartEvsaToData(long doorId) {

		// The door id is set first, so it is present even when nothing is stored or parsing fails.
		SmartEvsaToData data = new SmartEvsaToData();
		data.setDoorId(doorId);

		final String smartOpenKey = "DOOR_" + doorId + "_SmartOpenData";

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		final String resp = prefConfig.getString(smartOpenKey, "");

		// An empty string is treated as no record; setSmartEvsaToData writes "" for that key when
		// given null data.
		if(!resp.equals("")) {

			try {
				JSONObject obj = new JSONObject(resp);

				// DoorId, SmartOpen, Radius, DefaultRssi, OperationMode, Sensitivity and
				// SensitivityMagic are required. A missing one throws JSONException, and the
				// fields not yet set then keep whatever SmartEvsaToData starts with, without the
				// defaults below.
				data.setDoorId(obj.getLong("DoorId"));
				data.setSmartOpen(obj.getBoolean("SmartOpen"));
				data.setRadius(obj.getInt("Radius"));

				// org.json's isNull is true for both a missing key and a JSON null, so either one
				// falls back to an OpenTime of 20.
				if(!obj.isNull("OpenTime")) {
					data.setOpenTime(obj.getInt("OpenTime"));
				} else {
					data.setOpenTime(20);
				}

				data.setDefaultRssi(obj.getInt("DefaultRssi"));
				data.setOperationMode(obj.getString("OperationMode"));
				data.setSensitivity(obj.getString("Sensitivity"));
				data.setSensitivityMagic(obj.getString("SensitivityMagic"));

				// A record without RadiusMagic gets 200.
				if(!obj.isNull("RadiusMagic")) {
					data.setRadiusMagic(obj.getInt("RadiusMagic"));
				} else {
					data.setRadiusMagic(200);
				}

				if(!obj.isNull("WaitTime")) {
					data.setWaitTime(obj.getInt("WaitTime"));
				} else {
					data.setWaitTime(20);
				}

				// A stored DefaultRssi of 0 is treated as unset and becomes -81, the same value
				// used when there is no record.
				if(data.getDefaultRssi() == 0) {
					data.setDefaultRssi(-81);
				}

				// Both alarm flags default to false when they are missing.
				if(!obj.isNull("RadiusAlarmSmartOpen")) {
					data.setRadiusAlarmSmartOpen(obj.getBoolean("RadiusAlarmSmartOpen"));
				} else {
					data.setRadiusAlarmSmartOpen(false);
				}

				if(!obj.isNull("RadiusAlarmMagicTouch")) {
					data.setRadiusAlarmMagicTouch(obj.getBoolean("RadiusAlarmMagicTouch"));
				} else {
					data.setRadiusAlarmMagicTouch(false);
				}

			} catch (JSONException e) {
				// Only the stack trace is printed; the partly filled object is still returned.
				e.printStackTrace();
			}
		} else {
			// When no record is stored, mode NONE, radius 200, RSSI -81 and sensitivity NORMAL are
			// applied. Any other field keeps SmartEvsaToData's own initial value.
			data.setOperationMode(ESmartOperationMode.NONE);
			data.setRadius(200);
			data.setDefaultRssi(-81);
			data.setSensitivity("NORMAL");
		}

		return data;
	}

	/***
	 * SmartEvsaTo 사용 가능한 DoorInfo List 리턴
	 * @return
	 */
	public List<SmartEvsaToDoorInfo> getSmartEvsaToDoorInfoList() {
		List<SmartEvsaToDoorInfo> list = new ArrayList<SmartEvsaToDoorInfo>();

		// This key string is used as is by the getter, the setter and clearSmartEvsaToDoorIdList.
		// Changing it in one place leaves stored lists unreachable from the others.
		final String key = "SmartKeyWdDoorInfoList";

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		final String resp = prefConfig.getString(key, "");

		// An empty string and a missing key both give an empty list, not null.
		if(resp.equals("")) {
			list = new ArrayList<SmartEvsaToDoorInfo>();
		} else {
			try {
				// Each element needs doorId, doorName, locLat and locLong. The catch sits outside
				// the loop, so if the third element has no locLat, the list keeps the first two
				// and stops there.
				JSONArray jsonArr = new JSONArray(resp);

				for(int i = 0; i < jsonArr.length(); i++) {
					JSONObject obj = jsonArr.getJSONObject(i);

					SmartEvsaToDoorInfo info = new SmartEvsaToDoorInfo();
					info.setDoorId(obj.getLong("doorId"));
					info.setDoorName(obj.getString("doorName"));
					info.setLocLat(obj.getDouble("locLat"));
					info.setLocLong(obj.getDouble("locLong"));

					list.add(info);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	public String getTempUserAuthCode() {
		tempUserAuthCode = PreferencesUtil.getPreferencesString(context, "tempUserAuthCode");
		return tempUserAuthCode;
	}

	/**
	 * Read straight from preferences with no field behind it; allClear resets it to false.
	 */
	public boolean getTempUserRegisterGuideConfirm() {
		return PreferencesUtil.getPreferencesBool(context, "tempUserRegisterGuideConfirm");
	}

	public boolean getTempUserTermsCheck() {
		return PreferencesUtil.getPreferencesBool(context, "tempUserTermsCheck");
	}

	public String getTokenType() {
		tokenType = PreferencesUtil.getPreferencesString(context, "tokenType");
		return tokenType;
	}

	public long getUserId() {
		userId = PreferencesUtil.getPreferencesLong(context, "userId");
		return userId;
	}

	public String getUserName() {
		userName = PreferencesUtil.getPreferencesString(context, "userName");
		return userName;
	}

	/***
	 * 유저 프로파일 파일 경로 반환
	 * @param userId
	 * @return
	 */
	public String getUserProfileFilePath(long userId) {

		final String key = "UserProfileFilePath_" + userId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		final String resp = prefConfig.getString(key, "");

		return resp;
	}

	/***
	 * UserProfile Url 얻기.
	 * @param userId
	 * @return
	 */
	public String getUserProfileUrl(long userId) {

		final String key = "UserProfileUrl_" + userId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		final String resp = prefConfig.getString(key, "");

		return resp;
	}

	public String getUserToken() {
		userToken = PreferencesUtil.getPreferencesString(context, "userToken");
		return userToken;
	}

	public boolean isBaiduMapUse() {
		baiduMapUse = PreferencesUtil.getPreferencesBool(context, "baiduMapUse");
		return baiduMapUse;
	}

	public boolean isBaiduPushUse() {
		baiduPushUse = PreferencesUtil.getPreferencesBool(context, "baiduPushUse");
		return baiduPushUse;
	}

	public boolean isExpriationTimeOver() {
		expirationTimeToken = PreferencesUtil.getPreferencesLong(context, "expirationTimeToken");
		// Returns true while the stored expiry is still in the future, so a token with time left
		// gives true. After allClear it gives false.
		return expirationTimeToken > System.currentTimeMillis();
	}

	public boolean isFirstNewGuideNotView() {
		return PreferencesUtil.getPreferencesBool(context, "firstNewGuideNotView");
	}

	public boolean isLockSettingsUse() {

		lockSettingsUse = PreferencesUtil.getPreferencesBool(context, "lockSettingsUse");
		return lockSettingsUse;
	}

	/***
	 * 해당 Door의 동작 모드가 MAGIC_TOUCH인지 여부 리턴.
	 * @param doorId
	 * @return
	 */
	public boolean isMagicTouch(long doorId) {

		boolean magicTouch = false;

		// Loads the full record each time. A door with no stored record has mode NONE, so the
		// result is false.
		SmartEvsaToData data = getSmartEvsaToData(doorId);

		if(data.getOperationMode() == ESmartOperationMode.MAGIC_TOUCH) {
			magicTouch = true;
		} else {
			magicTouch = false;
		}

		return magicTouch;
	}

	public boolean isMainGuideShowed() {
		mainGuideShowed = PreferencesUtil.getPreferencesBool(context, "mainGuideShowed");
		return mainGuideShowed;
	}

	public boolean isNfcCardUse() {

		nfcCardUse = PreferencesUtil.getPreferencesBool(context, "nfcCardUse");
		return nfcCardUse;
	}

	public boolean isNotifyWidgetUse() {
		notifyWidgetUse = PreferencesUtil.getPreferencesBoolTrue(context, "notifyWidgetUse");
		return true;
	}

	public boolean isPathsenseGeofenceUse() {
		pathsenseGeofenceUse = PreferencesUtil.getPreferencesBool(context, "pathsenseGeofenceUse");
		return pathsenseGeofenceUse;
	}

	public boolean isSaveLogFile() {
		saveLogFile = PreferencesUtil.getPreferencesBool(context, "saveLogFile");
		return saveLogFile;
	}

	public boolean isSmartOpen(long doorId) {

		boolean smartOpen = false;

		// Uses the same loading path as isMagicTouch, so a door without a record is not smart-open
		// either.
		SmartEvsaToData data = getSmartEvsaToData(doorId);

		if(data.getOperationMode() == ESmartOperationMode.SMART_OPEN) {
			smartOpen = true;
		} else {
			smartOpen = false;
		}

		return smartOpen;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
		// Writes under the same key that getAccessToken reads back.
		PreferencesUtil.setPreferencesString(context, "accessToken", accessToken);
	}

	public void setAccount(String account) {
		this.account = account;
		// The setters that follow store their value under the key their getter reads.
		PreferencesUtil.setPreferencesString(context, "account", this.account);
	}

	public void setAgreementMask(int agreementMask) {
		this.agreementMask = agreementMask;
		PreferencesUtil.setPreferencesInt(context, "agreementMask", this.agreementMask);
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		PreferencesUtil.setPreferencesString(context, "appVersion", this.appVersion);
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
		PreferencesUtil.setPreferencesString(context, "authToken", this.authToken);
	}

	public void setAuthType(AuthType authType) {
		// Stored as the int from AuthType.getValue; getAuthType maps it back through
		// AuthType.getType.
		this.authType = AuthType.getValue(authType);
		PreferencesUtil.setPreferencesInt(context, "authType", this.authType);
	}

	public void setAutoLogin(boolean autoLogin) {

		this.autoLogin = autoLogin;
		PreferencesUtil.setPreferencesBool(context, "autoLogin", autoLogin);
	}

	public void setAutoOpenLocationPush(boolean autoOpenLocationPush) {
		this.autoOpenLocationPush = autoOpenLocationPush;
		PreferencesUtil.setPreferencesBool(context, "autoOpenLocationPush", this.autoOpenLocationPush);
	}

	public void setBaiduMapUse(boolean baiduMapUse) {
		this.baiduMapUse = baiduMapUse;
		PreferencesUtil.setPreferencesBool(context, "baiduMapUse", this.baiduMapUse);
	}

	public void setBaiduPushUse(boolean baiduPushUse) {
		this.baiduPushUse = baiduPushUse;
		PreferencesUtil.setPreferencesBool(context, "baiduPushUse", this.baiduPushUse);
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
		PreferencesUtil.setPreferencesString(context, "deviceToken", this.deviceToken);
	}

	/***
	 * DoorBackId에 대한 저장 파일 경로 저장.
	 * @param doorId
	 * @param doorBackId
	 * @param savePath
	 */
	public void setDoorBackFilePath(long doorId, long doorBackId, String savePath) {

		final String key = "DoorBackFilePath_" + doorId + "_" + doorBackId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		// The key matches getDoorBackFilePath, so doorId 5 and doorBackId 9 are read back from
		// "DoorBackFilePath_5_9".
		editor = prefConfig.edit();
		editor.putString(key, savePath).apply();
		editor.commit();
	}

	/***
	 * DoorbackID에 대한 URL 저장.
	 * @param doorId
	 * @param doorBackId
	 * @param url
	 */
	public void setDoorBackUrl(long doorId, long doorBackId, String url) {

		// Same key form as getDoorBackUrl, one entry for each door and doorBack pair.
		final String key = "DoorBackUrl_" + doorId + "_" + doorBackId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();
		editor.putString(key, url).apply();
		editor.commit();
	}

	public void setExpiresIn(int expiresIn) {
		this.expiresIn = expiresIn;
		PreferencesUtil.setPreferencesInt(context, "expiresIn", this.expiresIn);

		// The expiry is measured from the moment of this call: expiresIn 3600 stored at time T
		// gives T plus 3,600,000 ms.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		cal.add(Calendar.SECOND, expiresIn);
		// Also updates the field and the stored "expirationTimeToken" value that
		// isExpriationTimeOver compares with the current time.
		this.setExpirationTimeToken(cal.getTimeInMillis());
	}

	public void setFavoritesDoorId(long favoritesDoorId) {
		this.favoritesDoorId = favoritesDoorId;
		PreferencesUtil.setPreferencesLong(context, "favoritesDoorId", this.favoritesDoorId);
	}

	public void setFingerprintUse(boolean fingerprintUse) {
		this.fingerprintUse = fingerprintUse;
		PreferencesUtil.setPreferencesBool(context, "fingerprintUse", this.fingerprintUse);
	}

	public void setFirstNewGuideNotView(boolean value) {
		PreferencesUtil.setPreferencesBool(context, "firstNewGuideNotView", value);
	}

	public void setGoogleAuthServerClientId(String googleAuthServerClientId) {

		this.googleAuthServerClientId = googleAuthServerClientId;
		PreferencesUtil.setPreferencesString(context, "googleAuthServerClientId", this.googleAuthServerClientId);
	}

	public void setLastVendor(long doorId, String vendor) {
		// Stored only when no favorite is set or the door is the favorite. With favorite 5, door 7
		// is ignored and door 5 is stored.
		if(favoritesDoorId == -1 || favoritesDoorId == doorId) {
			this.lastVendor = vendor;
			PreferencesUtil.setPreferencesString(context, "lastVendor", this.lastVendor);
		}
	}

	public void setLastViewDoorId(long lastViewDoorId) {
		this.lastViewDoorId = lastViewDoorId;
		PreferencesUtil.setPreferencesLong(context, "lastViewDoorId", this.lastViewDoorId);
	}

	public void setLocationServiceUse(boolean locationServiceUse) {
		this.locationServiceUse = locationServiceUse;
		PreferencesUtil.setPreferencesBool(context, "locationServiceUse", this.locationServiceUse);
	}

	public void setLockSettingsUse(boolean lockSettingsUse) {
		this.lockSettingsUse = lockSettingsUse;
		PreferencesUtil.setPreferencesBool(context, "lockSettingsUse", this.lockSettingsUse);
	}

	public void setMainGuideShowed(boolean setMainGuideShowed) {
		this.mainGuideShowed = setMainGuideShowed;
		PreferencesUtil.setPreferencesBool(context, "mainGuideShowed", this.mainGuideShowed);
	}

	public void setNfcCardUse(boolean nfcCardUse) {
		this.nfcCardUse = nfcCardUse;
		PreferencesUtil.setPreferencesBool(context, "nfcCardUse", this.nfcCardUse);
	}

	public void setNfcId(String nfcId) {
		this.nfcId = nfcId;
		PreferencesUtil.setPreferencesString(context, "nfcId", this.nfcId);
	}

	public void setNotifyWidgetColor(int notifyWidgetColor) {
		this.notifyWidgetColor = notifyWidgetColor;
		PreferencesUtil.setPreferencesInt(context, "notifyWidgetColor", this.notifyWidgetColor);
	}

	public void setNotifyWidgetStyle(int notifyWidgetStyle) {
		this.notifyWidgetStyle = notifyWidgetStyle;
		PreferencesUtil.setPreferencesInt(context, "notifyWidgetStyle", this.notifyWidgetStyle);
	}

	public void setNotifyWidgetUse(boolean notifyWidgetUse) {
		this.notifyWidgetUse = notifyWidgetUse;
		PreferencesUtil.setPreferencesBool(context, "notifyWidgetUse", this.notifyWidgetUse);
	}

	public void setPathsenseGeofenceUse(boolean pathsenseGeofenceUse) {
		this.pathsenseGeofenceUse = pathsenseGeofenceUse;
		PreferencesUtil.setPreferencesBool(context, "pathsenseGeofenceUse", this.pathsenseGeofenceUse);
	}

	public void setPushServiceUse(boolean pushServiceUse) {
		this.pushServiceUse = pushServiceUse;
		PreferencesUtil.setPreferencesBool(context, "pushServiceUse", this.pushServiceUse);
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
		PreferencesUtil.setPreferencesString(context, "refreshToken", this.refreshToken);
	}

	public void setRespAccessTokenModel(RespAccessTokenModel model) {
		// The model must carry a non-null access token object, since its fields are read directly.
		AccessTokenModel accessToken = model.getAccessToken();
		String userToken = model.getUserToken();
		this.setTokenType(accessToken.getToken_type());
		this.setAccessToken(accessToken.getAccess_token());
		this.setRefreshToken(accessToken.getRefresh_token());
		// Runs after the token strings are stored and computes the expiry from the time of this
		// call.
		this.setExpiresIn(accessToken.getExpires_in());
		// The user token comes from the outer model, not from the access token object.
		this.setUserToken(userToken);
	}

	public void setSaveLogFile(boolean saveLogFile) {
		this.saveLogFile = saveLogFile;
		PreferencesUtil.setPreferencesBool(context, "saveLogFile", this.saveLogFile);
	}

	/***
	 * SmartEvsaTo SmartOpenData 세팅.
	 * @param data
	 */
	public void setSmartEvsaToData(SmartEvsaToData data) {

		// The key must match getSmartEvsaToData and clearSmartEvsaToData; doorId 12 gives
		// "DOOR_12_SmartOpenData". The JSON names below must also match the ones the reader looks
		// up.
		final String smartOpenKey = "DOOR_" + data.getDoorId() + "_SmartOpenData";

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();

		if(data == null) {
			editor.putString(smartOpenKey, "").apply();
		} else {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("DoorId", data.getDoorId());
				jsonObj.put("SmartOpen", data.getSmartOpen());
				jsonObj.put("Radius", data.getRadius());
				jsonObj.put("OpenTime",  data.getOpenTime());
				jsonObj.put("DefaultRssi", data.getDefaultRssi());
				jsonObj.put("OpenResi", data.getOpenRssi());
				jsonObj.put("OperationMode", data.getOperationMode());
				jsonObj.put("Sensitivity", data.getSensitivity());
				jsonObj.put("SensitivityMagic", data.getSensitivityMagic());
				jsonObj.put("RadiusMagic", data.getRadiusMagic());
				jsonObj.put("WaitTime", data.getWaitTime());
				jsonObj.put("RadiusAlarmSmartOpen", data.isRadiusAlarmSmartOpen());
				jsonObj.put("RadiusAlarmMagicTouch", data.isRadiusAlarmMagicTouch());

				editor.putString(smartOpenKey, jsonObj.toString()).apply();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		editor.commit();
	}

	/***
	 * SmartEvsaTo DoorInfo List 세팅.
	 * @param list
	 */
	public void setSmartEvsaToDoorInfoList(List<SmartEvsaToDoorInfo> list) {
		JSONArray jsonArr = new JSONArray();

		try {

			// A null list throws inside the try and is caught, so "[]" is stored.
			for(SmartEvsaToDoorInfo info : list) {
				JSONObject infoObj = new JSONObject();

				infoObj.put("doorId", info.getDoorId());
				infoObj.put("doorName", info.getDoorName());
				infoObj.put("locLat", info.getLocLat());
				infoObj.put("locLong", info.getLocLong());

				jsonArr.put(infoObj);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();
		// Whatever the array holds is written, including only the entries built before an
		// exception; getSmartEvsaToDoorInfoList reads it back under the same key.
		editor.putString("SmartKeyWdDoorInfoList", jsonArr.toString()).apply();
		editor.commit();
	}

	public void setTempUserAuthCode(String tempUserAuthCode) {
		this.tempUserAuthCode = tempUserAuthCode;
		PreferencesUtil.setPreferencesString(context, "tempUserAuthCode", this.tempUserAuthCode);
	}

	public void setTempUserRegisterGuideConfirm(boolean confirm) {
		PreferencesUtil.setPreferencesBool(context, "tempUserRegisterGuideConfirm", confirm);
	}

	public void setTempUserTermsCheck(boolean confirm) {
		PreferencesUtil.setPreferencesBool(context, "tempUserTermsCheck", confirm);
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
		PreferencesUtil.setPreferencesString(context, "tokenType", this.tokenType);
	}

	public void setUserId(long userId) {

		this.userId = userId;
		PreferencesUtil.setPreferencesLong(context, "userId", this.userId);
	}

	public void setUserName(String userName) {
		this.userName = userName;
		PreferencesUtil.setPreferencesString(context, "userName", this.userName);
	}

	/***
	 * UserProfile Url 세팅.
	 * @param userId
	 * @param url
	 */
	public void setUserProfileUrl(long userId, String url) {

		// userId 42 gives "UserProfileUrl_42", the key getUserProfileUrl reads.
		final String key = "UserProfileUrl_" + userId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();
		editor.putString(key, url).apply();
		editor.commit();
	}

	/***
	 * 유저 프로파일 파일 경로 저장
	 * @param userId
	 */
	public void setUserProfileUrlPath(long userId, String filePath) {

		// Despite the method name, this writes the file-path key, e.g. "UserProfileFilePath_42",
		// which getUserProfileFilePath reads.
		final String key = "UserProfileFilePath_" + userId;

		SharedPreferences prefConfig = context.
				getSharedPreferences("prefEvsato",
						Context.MODE_PRIVATE);

		SharedPreferences.Editor editor;
		editor = prefConfig.edit();
		editor.putString(key, filePath).apply();
		editor.commit();
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
		// Also written by setRespAccessTokenModel, from the response model's user token.
		PreferencesUtil.setPreferencesString(context, "userToken", this.userToken);
	}
}
