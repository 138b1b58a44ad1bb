package com.quavolio.evsato.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.quavolio.evsato.data.settings.DeviceSettings;
import com.quavolio.evsato.data.settings.OperationMode;
import com.quavolio.evsato.service.device.model.LocationRecord;
import com.quavolio.evsato.util.EvsaToUtils;
import com.quavolio.evsato.util.PrefHelper;
import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief Application 에서 사용되는 환경설정 정보
 */
public class UserPrefs {

	/**
	 * One shared instance for the process. Most getters re-read the stored value into the matching
	 * field before returning it, so the fields are caches and storage holds the value.
	 */
	private static UserPrefs instance = null;
	private Context context;

	private UserPrefs() {
	}

	public static UserPrefs getInstance(Context context)
	{
		if(instance == null)
			instance = new UserPrefs();

		// The context is replaced on every call, so all later storage access uses the context
		// passed most recently.
		instance.context = context;

		return instance;
	}

	/**
	 * @return		사용자 약관 동의 모두 했는지 여부
	 */
	public boolean isAgreementComplete()	{return getAgreementMask() == 7;}

	/**
	 * @brief		마지막으로 접근했던 Door Id 저장
	 * @param doorId  마지막으로 접근했던 Door Id
	 */
	public void setLastViewDoorId(long doorId)
	{
		this.lastViewDoorId = doorId;
		PrefHelper.putLong(this.context, "lastViewDoorId", this.lastViewDoorId);
	}

	/**
	 * @brief		마지막으로 접근한 Door Id 반환
	 * @return		마지막 접근 Door Id
	 */
	public long getLastDoorId()	{return this.lastViewDoorId = PrefHelper.getLong(this.context, "lastViewDoorId");}

	/**
	 * @return		위치 정보 사용 유무
	 */
	public boolean isLocationServiceUse()
	{
		this.locationServiceUse = PrefHelper.getBoolean(this.context, "locationServiceUse");
		return this.locationServiceUse;
	}

	/**
	 * @brief		위치 정보 사용 유무 저장
	 * @param val	사용 유무(true : 사용, false : 미사용)
	 */
	public void setLocationServiceUse(boolean val)
	{
		this.locationServiceUse = val;
		PrefHelper.putBoolean(this.context, "locationServiceUse", locationServiceUse);
	}

	/**
	 * @brief		NFC Id 저장
	 * @param nfcId Nfc Id값
	 */
	public void setNfcId(String nfcId)
	{
		this.nfcId = nfcId;
		PrefHelper.putString(this.context, "nfcId", this.nfcId);
	}

	/**
	 * @brief		NFC Id 반환
	 * @return		String returnVal NFC ID 값
	 */
	public String getNfcId()	 {
		this.nfcId = PrefHelper.getString(this.context, "nfcId");
		return this.nfcId;
	}

	/**
	 * @brief		게스트 권한 설정값 저장
	 * @param val	추가 유무
	 */
	public void setUseLock(boolean val)
	{
		this.lockSettingsUse = val;
		PrefHelper.putBoolean(this.context, "lockSettingsUse", lockSettingsUse);
	}

	/**
	 * @brief		위젯창 색상 반환
	 * @return		위젯창 색상
	 */
	public int getWidgetColorType()
	{
		// A -1 from storage is reported as 0, so this getter never returns -1.
		this.notifyWidgetColor = PrefHelper.getIntDefaultMinusOne(this.context, "notifyWidgetColor");
		if(notifyWidgetColor == -1)
			notifyWidgetColor = 0;
		return this.notifyWidgetColor;
	}

	/**
	 * @brief		메인 가이드 표시 값 저장
	 * @param val	저장값
	 */
	public void setMainGuideShowed(boolean val)
	{
		this.mainGuideShowed = val;
		PrefHelper.putBoolean(this.context, "mainGuideShowed", mainGuideShowed);
	}

	/**
	 * @brief		위젯창 스타일 값 반환
	 * @return		위젯창 스타일
	 */
	public int getWidgetType()
	{
		this.notifyWidgetStyle = PrefHelper.getInt(this.context, "notifyWidgetStyle");
		return this.notifyWidgetStyle;
	}

	/**
	 * @brief		NFC 카드 사용 유무 저장
	 * @param val	사용 유무(true : 사용, false : 미사용)
	 */
	public void setNfcCardUse(boolean val)
	{
		this.nfcCardUse = val;
		PrefHelper.putBoolean(this.context, "nfcCardUse", nfcCardUse);
	}

	/**
	 * @brief		프로모션 뷰 카운트 값 반환 （ 표시한 횟수 ）
	 * @return		프로모션 뷰 카운트
	 */
	public int getPromotionViewCnt() {
		// After resetPromotionViewCnt the stored count is -1. One increment then gives 0, and
		// three give 2. setPromotionViewCntToThree jumps straight to 3.
		promotionViewCnt = PrefHelper.getInt(context, "promotionViewCnt");
		return promotionViewCnt;
	}

	/**
	 * @return		푸시 알람 사용 유무
	 */
	public boolean isNotificationEnabled()
	{
		this.pushServiceUse = PrefHelper.getBoolean(this.context, "pushServiceUse");
		return this.pushServiceUse;
	}

	/**
	 * @brief		위젯창 색상 저장
	 * @param color	위젯 색상
	 */
	public void setNotifyWidgetColor(int color)
	{
		this.notifyWidgetColor = color;
		PrefHelper.putInt(this.context, "notifyWidgetColor", notifyWidgetColor);
	}

	/**
	 * @brief		토큰 관련 정보 반환
	 * @return		Refresh Token 값
	 */
	public String getRefreshToken()	{return this.refreshToken = PrefHelper.getString(this.context, "refreshToken");}

	/**
	 * @brief		위젯창 스타일 값 저장
	 * @param val	위젯 스타일 식별자
	 */
	public void setNotifyWidgetStyle(int val)
	{
		this.notifyWidgetStyle = val;
		PrefHelper.putInt(this.context, "notifyWidgetStyle", notifyWidgetStyle);
	}

	/**
	 * @brief		개별 도어 설정 값 반환
	 * @param keyId 	도어 Id
	 * @return		저장된 도어 설정값
	 */
	public DeviceSettings getDoorSmartOpenConfig(long keyId)
	{
		// The key is built per door. For example, keyId 12 reads "DOOR_12_SmartOpenData".
		DeviceSettings settings = new DeviceSettings();
		settings.setKeyId(keyId);

		String key = "DOOR_" + keyId + "_SmartOpenData";

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		String savedData = prefs.getString(key, "");

		// An empty string means nothing is stored for this door, and the defaults in the else
		// branch apply.
		if(!savedData.equals(""))
		{
			// If a required key is missing or has the wrong type, getX throws. Fields parsed
			// before that point keep their values, later ones keep their defaults, and the partly
			// filled object is still returned.
			try {
				JSONObject savedJSON = new JSONObject(savedData);

				// The stored DoorId replaces the keyId passed in.
				settings.setKeyId(savedJSON.getLong("DoorId"));
				settings.setEnabled(savedJSON.getBoolean("SmartOpen"));
				settings.setDistance(savedJSON.getInt("Radius"));

				// isNull is true both for an absent key and for JSON null, so older saved data
				// without this key gets 20.
				if(savedJSON.isNull("OpenTime"))
					settings.setDelay(20); //기본값
				else
					settings.setDelay(savedJSON.getInt("OpenTime"));

				settings.setThreshold(savedJSON.getInt("DefaultRssi"));
				// The writer stores whatever getOperationMode, getSensitivity and
				// getMagicSensitivity return. Their string forms must stay readable by these
				// FromName setters.
				settings.setOperationModeFromName(savedJSON.getString("OperationMode"));
				settings.setSensitivityFromName(savedJSON.getString("Sensitivity"));
				settings.setMagicSensitivityFromName(savedJSON.getString("SensitivityMagic"));

				if(savedJSON.isNull("RadiusMagic")) //매직터치 관련 정보가 없는 경우 기본값 사용
					settings.setMaxDistance(200);
				else
					settings.setMaxDistance(savedJSON.getInt("RadiusMagic"));

				if(savedJSON.isNull("WaitTime"))
					settings.setOpenWaitTime(20);
				else
					settings.setOpenWaitTime(savedJSON.getInt("WaitTime"));

				//0 이면 적용된 값이 없는 것
				if(settings.getThreshold() == 0)
					settings.setThreshold(-81); //default

				// Stored key RadiusAlarmSmartOpen maps to autoLock, and RadiusAlarmMagicTouch maps
				// to keepAlive. saveDoorSmartOpenConfig writes the same pairs, so both sides must
				// change together.
				if(savedJSON.isNull("RadiusAlarmSmartOpen"))
					settings.setAutoLock(false); //알람은 default off
				else
					settings.setAutoLock(savedJSON.getBoolean("RadiusAlarmSmartOpen"));

				if(savedJSON.isNull("RadiusAlarmMagicTouch"))
					settings.setKeepAlive(false); //알람은 default off
				else
					settings.setKeepAlive(savedJSON.getBoolean("RadiusAlarmMagicTouch"));

			}catch(JSONException e)	{ e.printStackTrace();}

		}
		else //preference에 정보가 비었을 경우 (스마트 오픈 기본 설정값)
		{
			// With mode NONE, isMagicTouchDoor and isSmartOpenDoor both return false for a door
			// with no stored config. Delay, maxDistance and openWaitTime are not set here and keep
			// DeviceSettings' own defaults.
			settings.setOperationMode(OperationMode.NONE);
			settings.setDistance(200); //기본값
			settings.setThreshold(-81); //기본값
			settings.setSensitivityFromName("NORMAL");
		}

		return settings;
	}

	/**
	 * @brief		위젯창 사용 유무 저장
	 * @param val	사용 유무 ( true : 사용, false : 사용 안함 )
	 */
	public void setNotifyWidgetUse(boolean val)
	{
		this.notifyWidgetUse =  val;
		PrefHelper.putBoolean(this.context, "notifyWidgetUse", notifyWidgetUse);
	}

	/**
	 * @brief		도어 정보 리스트 반환
	 * @return		도어 정보 리스트
	 */
	public List<LocationRecord> getDoorInfoList()
	{
		// A missing or empty stored list returns an empty list. A parse error returns only the
		// records read before the failing element.
		List<LocationRecord> locationRecords = new ArrayList<>();

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		String savedData = prefs.getString("SmartKeyWdDoorInfoList", "");

		if(savedData.equals(""))
			return new ArrayList<>();
		else
		{
			try {
				JSONArray savedJSONArray = new JSONArray(savedData);
				for (int i = 0; i < savedJSONArray.length(); i++) {
					JSONObject jsonObject = savedJSONArray.getJSONObject(i);
					LocationRecord item = new LocationRecord();
					// These key names must match the ones written by saveDoorInfoList.
					item.setId(jsonObject.getLong("doorId"));
					item.setName(jsonObject.getString("doorName"));
					item.setLat(jsonObject.getDouble("locLat"));
					item.setLng(jsonObject.getDouble("locLong"));

					locationRecords.add(item);
				}
			}catch (Exception e){e.printStackTrace();}

			return locationRecords;
		}
	}

	/**
	 * @brief		Pathsense Geofence 사용 유무 저장
	 * @param val	Pathsense Geofence 사용 유무 ( true : 사용, false : 미사용 )
	 */
	public void setUsePathsenseGeofence(boolean val)
	{
		this.pathsenseGeofenceUse = val;
		PrefHelper.putBoolean(this.context, "pathsenseGeofenceUse", pathsenseGeofenceUse);
	}

	/**
	 * @brief		임시 사용자 Auth Code 반환
	 * @return		임시 사용자 Auth Code
	 */
	public String getTempUserAuthCode()	{
		this.tempUserAuthCode = PrefHelper.getString(this.context, "tempUserAuthCode");
		return this.tempUserAuthCode;
	}

	/**
	 * @brief		Promotion 뷰 카운트 초기화
	 */
	public void resetPromotionViewCnt() {
		this.promotionViewCnt = -1;
		PrefHelper.putInt(this.context, "promotionViewCnt", this.promotionViewCnt);
	}

	/**
	 * @brief		임시 사용자의 가입 가이드 확인값 반환
	 * @return		임시 사용자의 가입 가이드 확인 값
	 */
	public boolean isTempUserRegisterGuideConfirm()
	{
		return PrefHelper.getBoolean(this.context, "tempUserRegisterGuideConfirm");
	}

	/**
	 * @brief		Push 서비스 사용 유무 저장
	 * @param val	사용 유무 ( true : 사용, false : 미사용 )
	 */
	public void setPushServiceUse(boolean val) {
		this.pushServiceUse = val;
		PrefHelper.putBoolean(this.context, "pushServiceUse", pushServiceUse);
	}

	/**
	 * @brief		임시 사용자의 약관 확인 여부 반환
	 * @return		임시 사용자의 약관 확인 여부
	 */
	public boolean isTempUserTermsCheck()
	{
		return PrefHelper.getBoolean(this.context, "tempUserTermsCheck");
	}

	/**
	 * @brief		Refresh Token 저장
	 * @param val	refresh Token 값
	 */
	public void setRefreshToken(String val) {
		this.refreshToken = val;
		PrefHelper.putString(context, "refreshToken", this.refreshToken);
	}

	/**
	 * @brief		토큰 타입 반환
	 * @return		토큰 타입
	 */
	public String getTokenType() {
		this.tokenType = PrefHelper.getString(this.context, "tokenType");
		return this.tokenType;
	}

	/**
	 * @brief		액세스 토큰 정보 저장
	 * @param respAcToken 액세스 토큰 정보
	 */
	public void saveAccessToken(RespAccessTokenModel respAcToken)
	{
		// setExpiresIn also stores an absolute expiry counted from now. For example, expires_in
		// 3600 saved at time T gives T + 3,600,000 ms.
		AccessTokenModel accessTokenModel = respAcToken.getAccessToken();
		String userToken = respAcToken.getUserToken();

		setTokenType(accessTokenModel.getToken_type());
		setAccessToken(accessTokenModel.getAccess_token());
		setRefreshToken(accessTokenModel.getRefresh_token());
		setExpiresIn(accessTokenModel.getExpires_in());
		setUserToken(userToken);
	}

	/**
	 * @brief		업그레이드 뷰 카운트 값 반환 （ 표시한 횟수 ）
	 * @return		업그레이드 뷰 카운트
	 */
	public int getUpgradeViewCnt()	{
		// Same -1 reset and increment rules as the promotion count.
		upgradeViewCnt = PrefHelper.getInt(context, "upgradeViewCnt");
		return upgradeViewCnt;
	}

	/**
	 * @return		로그 파일 저장 유무
	 */
	public boolean isSaveLogFile() {
		saveLogFile = PrefHelper.getBoolean(context, "saveLogFile");
		return saveLogFile;
	}

	/**
	 * @brief		로그 파일 유무 저장
	 * @param val	저장 유무 ( true : 저장함, false : 저장 안함 )
	 */
	public void setSaveToLogFile(boolean val) {
		saveLogFile = val;
		PrefHelper.putBoolean(context, "saveLogFile", this.saveLogFile);
	}

	/**
	 * @brief 		사용자 ID 반환
	 * @return		사용자 ID
	 */
	public long getUserId() {
		this.userId = PrefHelper.getLong(this.context, "userId");
		return this.userId;
	}

	/**
	 * @brief		사용자의 도어 설정 값 저장
	 * @param config 도어 설정 값
	 */
	public void saveDoorSmartOpenConfig(DeviceSettings config)
	{
		String key = "DOOR_" + config.getKeyId() + "_SmartOpenData";

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if(config == null)
			editor.putString(key, "").apply();
		else
		{
			try {
				// Key names must match what getDoorSmartOpenConfig reads.
				JSONObject json = new JSONObject();
				json.put("DoorId", config.getKeyId());
				json.put("SmartOpen", config.isEnabled());
				json.put("Radius", config.getDistance());
				json.put("OpenTime", config.getDelay());
				json.put("DefaultRssi", config.getThreshold());
				// Written, but not read back by getDoorSmartOpenConfig.
				json.put("OpenResi", config.getAdjustedThreshold());
				json.put("OperationMode", config.getOperationMode());
				json.put("Sensitivity", config.getSensitivity());
				json.put("SensitivityMagic", config.getMagicSensitivity());
				json.put("RadiusMagic", config.getMaxDistance());
				json.put("WaitTime", config.getOpenWaitTime());
				json.put("RadiusAlarmSmartOpen", config.isAutoLock());
				json.put("RadiusAlarmMagicTouch", config.isKeepAlive());

				editor.putString(key, json.toString()).apply();

			}catch (Exception e){e.printStackTrace();}
		}
		editor.commit();
	}

	/**
	 * @brief		마지막으로 로그인한 사용자 이름 반환
	 * @return		사용자 이름
	 */
	public String getUserName() {
		this.userName = PrefHelper.getString(this.context, "userName");
		return this.userName;
	}

	/**
	 * @brief		도어 정보 리스트 저장
	 * @param list  도어 정보 리스트
	 */
	public void saveDoorInfoList(List<LocationRecord> list)
	{
		JSONArray jsonArray = new JSONArray();
		try {
			// A null list throws inside the try and is caught, so "[]" is stored. A NaN or
			// infinite coordinate makes put throw, and only the records before it are stored.
			for(LocationRecord record : list)
			{
				JSONObject json = new JSONObject();
				json.put("doorId", record.getId());
				json.put("doorName", record.getName());
				json.put("locLat", record.getLat());
				json.put("locLong", record.getLng());

				jsonArray.put(json);
			}
		}catch (Exception e){e.printStackTrace();}

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Same key that getDoorInfoList reads and removeDoorInfoList removes.
		editor.putString("SmartKeyWdDoorInfoList", jsonArray.toString()).apply();
		editor.commit();
	}

	/**
	 * @brief		사용자 프로필 파일 Path 반환
	 * @param doorId 도어 Id
	 * @return		사용자 프로필 파일 Path
	 */
	public String getUserProfileFilePath(long doorId) {

		// Per-door key. A missing entry returns an empty string, never null.
		String key = "UserProfileFilePath_" + doorId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);;
		String val = prefs.getString(key, "");

		return val;
	}

	/**
	 * @brief		임시 사용자 Auth Code 저장
	 * @param val	임시 사용자 Auth Code
	 */
	public void setTempUserAuthCode(String val) {
		this.tempUserAuthCode = val;
		PrefHelper.putString(this.context, "tempUserAuthCode", this.tempUserAuthCode);
	}

	/**
	 * @brief		사용자 profile Url 반환
	 * @param doorId 도어 Id
	 * @return		사용자 profile Url
	 */
	public String getUserProfileUrl(long doorId) {

		String key = "UserProfileUrl_" + doorId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);;
		String val = prefs.getString(key, "");

		return val;
	}

	/**
	 * @brief		임시 사용자의 가입 가이드 확인 값 저장
	 * @param val   가입 가이드 확인 값
	 */
	public void setTempUserRegisterGuideConfirm(boolean val) {
		PrefHelper.putBoolean(this.context, "tempUserRegisterGuideConfirm", val);
	}

	/**
	 * @brief		사용자 토큰 반환
	 * @return		사용자 토큰
	 */
	public String getUserToken()
	{
		this.userToken = PrefHelper.getString(this.context, "userToken");
		return this.userToken;
	}

	/**
	 * @brief		임시 사용자의 약관 확인 여부 저장
	 * @param val	약관 확인 여부
	 */
	public void setTempUserTermsCheck(boolean val) {
		PrefHelper.putBoolean(this.context, "tempUserTermsCheck", val);
	}

	/**
	 * @return		Baidu Map API가 사용가능 한 상태인지 여부
	 */
	public boolean isBaiduMapUse() {
		this.baiduMapUse = PrefHelper.getBoolean(this.context, "baiduMapUse");
		return this.baiduMapUse;
	}

	/**
	 * @brief		토큰 타입 저장
	 * @param val	토큰 타입
	 */
	public void setTokenType(String val) {
		this.tokenType = val;
		PrefHelper.putString(this.context, "tokenType", this.tokenType);
	}

	/**
	 * @return		Baidu Push 서비스 가능한 상태인지 여부
	 */
	public boolean isBaiduPushUse() {
		this.baiduPushUse = PrefHelper.getBoolean(this.context, "baiduPushUse");
		return this.baiduPushUse;
	}

	/**
	 * @brief 업그레이드 뷰 카운트 초기화
	 */
	public void resetUpgradeViewCnt() {
		this.upgradeViewCnt = -1;
		PrefHelper.putInt(this.context, "upgradeViewCnt", this.upgradeViewCnt);
	}

	/**
	 * @return		토큰의 유효 여부
	 */
	public boolean isTokenValid()
	{
		// The expiry is an absolute time in epoch ms. After clearUserData it is one second in the
		// past, so this returns false.
		this.expirationTimeToken = PrefHelper.getLong(this.context, "expirationTimeToken");

		if(this.expirationTimeToken > System.currentTimeMillis())
			return true;
		else
			return false;
	}

	/**
	* @brief 사용자 ID 저장
	* @param val 사용자 ID
	*/
	public void setUserId(long val) {
		this.userId = val;
		PrefHelper.putLong(this.context, "userId", this.userId);
	}

	/**
	 * @return		첫 신여유 가이드 표시 유무
	 */
	public boolean isFirstNewGuideNotView() {
		return PrefHelper.getBoolean(this.context, "firstNewGuideNotView");
	}

	/**
	 * @brief		마지막 사용자 이름 저장
	 * @param val	사용자 이름
	 */
	public void setUserName(String val) {
		this.userName = val;
		PrefHelper.putString(this.context, "userName", this.userName);
	}

	/**
	 * @return		권한 추가 설정값 반환
	 */
	public boolean isLockSettingsUse() {
		this.lockSettingsUse = PrefHelper.getBoolean(this.context, "lockSettingsUse");
		return this.lockSettingsUse;
	}

	/**
	 * @brief		사용자 Profile Url 저장
	 * @param keyId 도어 Id
	 * @param val   사용자 Profile Url
	 */
	public void saveUserProfileUrl(long keyId, String val) {

		String key = "UserProfileUrl_" + keyId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val)
				.apply();
		editor.commit();
	}

	/**
	 * @brief		매직터치로 설정된 도어인지 여부
	 * @param keyId 도어 Id
	 * @return		매직터치 도어 여부
	 */
	public boolean isMagicTouchDoor(long keyId)
	{
		return getDoorSmartOpenConfig(keyId).getOperationMode() == OperationMode.MAGIC_TOUCH;
	}

	/**
	 * @brief		사용자 프로파일 파일 path 저장
	 * @param keyId  도어 Id
	 * @param filePath  사용자 프로파일 파일 Path
	 */
	public void saveUserProfileFilePath(long keyId, String filePath) {

		String key = "UserProfileFilePath_" + keyId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, filePath)
				.apply();
		editor.commit();
	}

	/**
	 * @brief		프로모션 뷰 카운트 증가
	 */
	public void incrementPromotionViewCnt() {
		// Reads the stored count first, so the increment is based on storage rather than a stale
		// field.
		this.promotionViewCnt = this.getPromotionViewCnt();
		this.promotionViewCnt++;
		PrefHelper.putInt(this.context, "promotionViewCnt", this.promotionViewCnt);
	}

	/**
	 * @return		메인 가이드 표시 유무
	 */
	public boolean isMainGuideShowed() {
		this.mainGuideShowed = PrefHelper.getBoolean(this.context, "mainGuideShowed");
		return this.mainGuideShowed;
	}

	/**
	 * @brief		사용자 토큰 저장
	 * @param val	사용자 토큰
	 */
	public void setUserToken(String val)
	{
		this.userToken = val;
		PrefHelper.putString(this.context, "userToken", userToken);
	}

	/**
	 * @brief		프로모션 뷰 카운트 값 3으로 설정
	 */
	public void setPromotionViewCntToThree() {
		this.promotionViewCnt = 3;
		PrefHelper.putInt(this.context, "promotionViewCnt", this.promotionViewCnt);
	}

	/**
	 * @return		NFC 카드 사용 유무
	 */
	public boolean isUseSmartNfc(){
		this.nfcCardUse = PrefHelper.getBoolean(this.context, "nfcCardUse");
		return this.nfcCardUse;
	}

	/**
	 * @brief		업그레이드 뷰 카운트 증가
	 */
	public void incrementUpgradeViewCnt() {
		this.upgradeViewCnt = this.getUpgradeViewCnt();
		this.upgradeViewCnt++;

		PrefHelper.putInt(this.context, "upgradeViewCnt",this.upgradeViewCnt);
	}

	/**
	 * @brief		위젯창 사용 유무를 불러옴
	 * @return		항상 true
	 */
	public boolean isNotiBarWidgetEnabled()
	{
		this.notifyWidgetUse = PrefHelper.getBooleanDefaultTrue(this.context, "notifyWidgetUse");
		return true;
	}

	/**
	 * @brief 업그레이드 뷰 카운트 값 3으로 설정
	 */
	public void setUpgradeViewCntToThree() {
		this.upgradeViewCnt = 3;
		PrefHelper.putInt(this.context, "upgradeViewCnt", this.upgradeViewCnt);
	}

	/**
	 * @return		Pathsense Geofence 사용 유무
	 */
	public boolean isUsePathsenseGeofence() {
		this.pathsenseGeofenceUse = PrefHelper.getBoolean(this.context, "pathsenseGeofenceUse");
		return this.pathsenseGeofenceUse;
	}

	/**
	 * @brief		사용자 정보 삭제
	 */
	public void clear()
	{
		/*********************
		 * 일반 정보
		 ********************/
		setAutoLogin(false);
		// -1 stands for no user. The other resets below also store empty strings rather than
		// removing keys.
		setUserId(-1);
		setUserName("");
		setAccount("");
		setAuthToken("");
		setDeviceToken("");
		setTokenType("");
		setAccessToken("");
		setRefreshToken("");
		setUserToken("");
		// setExpiresIn(-1) stores an expiry one second before now, which makes isTokenValid false
		// right away.
		setExpiresIn(-1);
		setTempUserAuthCode("");
		setTempUserRegisterGuideConfirm(false);
		setTempUserTermsCheck(false);
		setAuthType(AuthType.EVSATO);

		/*********************
		 * 환경설정
		 ********************/
		if (EvsaToUtils.hasFingerprintSupport(context))
			setFingerprintUse(true);
		else
			setFingerprintUse(false);
		setPushServiceUse(true);
		setLocationServiceUse(false);
		// This must run before setLastVendor. setLastVendor only writes when favoritesDoorId is -1
		// or equals the device id, so clearing the favorite first lets the vendor be cleared.
		setFavoritesDoorId(-1);
		setLastVendor(-1, "");
		setNfcId("");

		/*********************
		 * 진입점
		 ********************/
		resetPromotionViewCnt();
		resetUpgradeViewCnt();
	}

	/**
	 * @brief		Smart Open 관련 도어 설정값 삭제
	 * @param doorId 도어 Id
	 */
	public void removeLocationRecord(long doorId)
	{
		String key = "DOOR_" + doorId + "_SmartOpenData";

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key).apply();
		editor.commit();
	}

	/**
	 * @brief 스마트 오픈으로 설정된 도어인지 여부
	 * @param keyId 도어 Id
	 * @return 스마트 오픈 도어 여부
	 */
	public boolean isSmartOpenDoor(long keyId)
	{
		return getDoorSmartOpenConfig(keyId).getOperationMode() == OperationMode.SMART_OPEN;
	}

	/**
	 * @brief 도어 정보 리스트 삭제
	 */
	public void clearLocationRecords()
	{
		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);;
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("SmartKeyWdDoorInfoList").apply();
		editor.commit();
	}

	/**
	 * @brief		Access 토큰 저장
	 * @param val	Access 토큰
	 */
	public void setAccessToken(String val)
	{
		this.accessToken = val;
		PrefHelper.putString(this.context, "accessToken", this.accessToken);
	}

	/**
	 * @return		Access 토큰
	 */
	public String getAccessToken()
	{
		this.accessToken = PrefHelper.getString(this.context, "accessToken");
		return this.accessToken;
	}

	/**
	 * @brief		사용자 계정 저장
	 * @param val	사용자 계정
	 */
	public void setAccount(String val) {
		this.account = val;
		PrefHelper.putString(this.context, "account", this.account);
	}

	/**
	 * @return		사용자 계정
	 */
	public String getAccount()
	{
		this.account = PrefHelper.getString(this.context, "account");
		return this.account;
	}

	/**
	 * @brief		사용자 동의 정보 저장
	 * @param val	사용자 동의 정보
	 */
	public void setAgreementMask(int val)
	{
		this.agreementMask = val;
		PrefHelper.putInt(this.context, "agreementMask", this.agreementMask);
	}

	/**
	 * @return		사용자 동의 정보
	 */
	public int getAgreementMask()
	{
		this.agreementMask = PrefHelper.getInt(this.context, "agreementMask");
		return this.agreementMask;
	}

	/**
	 * @brief		어플리케이션 버전 저장
	 * @param val	어플리에키션 버전
	 */
	public void setAppVersion(String val) {
		this.appVersion = val;
		PrefHelper.putString(context, "appVersion", this.appVersion);
	}

	/**
	 * @return		어플리케이션 버전
	 */
	public String getAppVersion() {
		// Returns the in-memory field only; it is not re-read from storage.
		return this.appVersion;
	}

	/**
	 * @brief		AuthToken 저장
	 * @param val	AuthToken
	 */
	public void setAuthToken(String val)
	{
		this.authToken = val;
		PrefHelper.putString(this.context, "authToken", this.authToken);
	}

	/**
	 * @return		AuthToken
	 */
	public String getAuthToken()
	{
		this.authToken = PrefHelper.getString(this.context, "authToken");
		return this.authToken;
	}

	/**
	 * @brief 		인증 Type 저장
	 * @param val	인증 Type
	 */
	public void setAuthType(AuthType val)
	{
		// Stored as an int through AuthType.getValue. getAuthType maps it back with
		// AuthType.getType.
		this.authType = AuthType.getValue(val);
		PrefHelper.putInt(this.context, "authType", this.authType);
	}

	/**
	 * @return		인증 Type
	 */
	public AuthType getAuthType()
	{
		return AuthType.getType(PrefHelper.getInt(this.context, "authType"));
	}

	/**
	 * @brief		자동 로그인 유무 저장
	 * @param val	자동로그인 유무
	 */
	public void setAutoLogin(boolean val) {
		this.autoLogin = val;
		PrefHelper.putBoolean(this.context, "autoLogin", this.autoLogin);
	}

	/**
	 * @return		자동로그인 유무
	 */
	public boolean isAutoLogin() {
		this.autoLogin = PrefHelper.getBoolean(context, "autoLogin");
		return this.autoLogin;
	}

	/**
	 * @brief		위치 Push 수신시 화면 표시 유무 저장
	 * @param val	저장값
	 */
	public void setAutoOpenLocationPush(boolean val) {
		this.autoOpenLocationPush = val;
		PrefHelper.putBoolean(this.context, "autoOpenLocationPush", this.autoOpenLocationPush);
	}

	/**
	 * @return		위치 Push 수신시 화면 표시 유무
	 */
	public boolean isAutoOpenLocationPush() {
		this.autoOpenLocationPush = PrefHelper.getBoolean(this.context, "autoOpenLocationPush");
		return this.autoOpenLocationPush;
	}

	/**
	 * @brief		BaiduMap API 사용 유무 저장
	 * @param val	사용 유무값
	 */
	public void setBaiduMapUse(boolean val) {
		this.baiduMapUse = val;
		PrefHelper.putBoolean(this.context, "baiduMapUse", this.baiduMapUse);
	}

	/**
	 * @return		버전 명칭값
	 */
	public String getVersionName()
	{
		// If the package lookup throws, "1.0.0" is returned. Otherwise the result is whatever
		// PackageInfo.versionName holds.
		String versionName = "1.0.0";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pInfo.versionName;

		}catch(Exception e) {e.printStackTrace();}

		return versionName;
	}

	/**
	 * @brief		BaiduPush 사용유무 저장
	 * @param val   BaiduPush 사용유무값
	 */
	public void setBaiduPushUse(boolean val) {
		this.baiduPushUse = val;
		PrefHelper.putBoolean(this.context, "baiduPushUse", this.baiduPushUse);
	}

	/**
	 * @brief		기기 토큰 반환
	 * @return		기기 토큰값
	 */
	public String getDeviceToken()
	{
		this.deviceToken = PrefHelper.getString(this.context, "deviceToken");
		return this.deviceToken;
	}

	/**
	 * @brief		기기 토큰 저장
	 * @param val   기기 토큰
	 */
	public void setDeviceToken(String val) {
		this.deviceToken = val;
		PrefHelper.putString(context, "deviceToken", this.deviceToken);
	}

	/**
	 * @brief		기기 백 파일 path 반환
	 * @param keyId 도어 Id
	 * @param backId 기기 백 Id
	 * @return		기기 백 파일 path
	 */
	public String getDoorBackFilePath(long keyId, long backId) {

		String key = "DoorBackFilePath_" + keyId + "_" + backId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);;
		String val = prefs.getString(key, "");

		return val;
	}

	/**
	 * @brief		기기 백 파일 path 저장
	 * @param keyId 도어 Id
	 * @param backId 기기 백 Id
	 * @param val 기기 백 파일 path
	 */
	public void saveDoorBackFilePath(long keyId, long backId, String val) {

		String key = "DoorBackFilePath_" + keyId + "_" + backId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val)
				.apply();
		editor.commit();
	}

	/**
	 * @brief		기기 백 이미지 Url 반환
	 * @param keyId 도어 Id
	 * @param backId 기기 백 Id
	 * @return		기기 백 이미지 Url
	 */
	public String getDoorBackUrl(long keyId, long backId) {

		String key = "DoorBackUrl_" + keyId + "_" + backId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);;
		String val = prefs.getString(key, "");

		return val;
	}

	/**
	 * @brief		기기백 이미지 Url 저장
	 * @param keyId 도어 Id
	 * @param backId 기기 백 Id
	 * @param val 기기 백 이미지 Url
	 */
	public void saveDoorBackUrl(long keyId, long backId, String val)
	{
		String key = "DoorBackUrl_" + keyId + "_" + backId;

		SharedPreferences prefs = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val).apply();
		editor.commit();
	}

	/**
	 * @return		토큰 만료 기간
	 */
	public Long getExpirationTimeToken()
	{
		this.expirationTimeToken = PrefHelper.getLong(this.context, "expirationTimeToken");
		return this.expirationTimeToken;
	}

	/**
	 * @return		만료기한
	 */
	public int getExpiresIn()
	{
		this.expiresIn = PrefHelper.getInt(this.context, "expiresIn");
		return this.expiresIn;
	}

	/**
	 * @brief		토큰 만료기한 저장
	 * @param val   토큰 만료기한
	 */
	public void setExpiresIn(int val)
	{
		this.expiresIn = val;
		PrefHelper.putInt(this.context, "expiresIn", this.expiresIn);

		// The expiry is now plus val seconds. For example, val 3600 gives now + 3,600,000 ms. Zero
		// or negative values give an expiry that has already passed.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( System.currentTimeMillis() );
		cal.add(Calendar.SECOND, val);
		saveExpirationTime(cal.getTimeInMillis());
	}

	/**
	 * @brief		기본 설정 키 Id 반환
	 * @return		기본 설정 키 Id
	 */
	public long getFavoritesDoorId()
	{
		this.favoritesDoorId = PrefHelper.getLong(this.context, "favoritesDoorId");
		return this.favoritesDoorId;
	}

	/**
	 * @brief		기본 설정 키 Id 저장
	 * @param val   기본 설정 키 Id
	 */
	public void setFavoritesDoorId(long val)
	{
		this.favoritesDoorId = val;
		PrefHelper.putLong(this.context, "favoritesDoorId", this.favoritesDoorId);
	}

	/**
	 * @return		지문인식 사용 유무
	 */
	public boolean isFingerprintUse()
	{
		this.fingerprintUse = PrefHelper.getBoolean(this.context, "fingerprintUse");
		return this.fingerprintUse;
	}

	/**
	 * @brief		지문인식 사용 유무 저장
	 * @param val   지문인식 사용 유무
	 */
	public void setFingerprintUse(boolean val)
	{
		this.fingerprintUse = val;
		PrefHelper.putBoolean(this.context, "fingerprintUse", this.fingerprintUse);
	}

	/**
	 * @brief 		첫 신여유 가이드 표시 유무 저장
	 * @param val   표시 유무값
	 */
	public void setFirstNewGuideNotView(boolean val) {
		PrefHelper.putBoolean(this.context, "firstNewGuideNotView", val);
	}

	/**
	 * @return 		마지막에 사용한 기기 Vendor
	 */
	public String getLastVendor()
	{
		this.lastVendor = PrefHelper.getString(this.context, "lastVendor");
		return this.lastVendor;
	}

	/**
	 * @brief		GoogleAuth Server 클라이언트 Id 저장
	 * @param val   GoogleAuth Server 클라이언트 Id
	 */
	public void setGoogleAuthServerClientId(String val)
	{
		this.googleAuthServerClientId = val;
		PrefHelper.putString(this.context, "googleAuthServerClientId", this.googleAuthServerClientId);
	}

	/**
	 * @brief		마지막에 사용한 기기 저장
	 * @param deviceId  기기 Id
	 * @param vendor 기기 Vendor
	 */
	public void setLastVendor(long deviceId, String vendor)
	{
		//기본 설정 장치가 아니면 무시
		if(this.favoritesDoorId == -1 || this.favoritesDoorId == deviceId)
		{
			// The check uses the in-memory favoritesDoorId, which only getFavoritesDoorId and
			// setFavoritesDoorId refresh. While that field is -1, every device id passes.
			this.lastVendor = vendor;
			PrefHelper.putString(this.context, "lastVendor", this.lastVendor);
		}
	}

	/**
	 * @brief		토큰 만료기간 저장
	 * @param expirationTime 만료기간
	 */
	private void saveExpirationTime(long expirationTime)
	{
		// Only setExpiresIn calls this, so the expiry always changes together with expiresIn.
		this.expirationTimeToken = expirationTime;
		PrefHelper.putLong(this.context, "expirationTimeToken", this.expirationTimeToken);
	}


	/*********************
	* 전체 설정 정보
	********************/

	//사용자 정보
	private String account = "";			//!< 사용자 계정
	private String authToken = "";			//!< 사용자 Auth토큰
	private String deviceToken = ""; 		//!< 기기 토큰
	//!< 인증 방법
	private int authType = -1;
	private long userId;		   			//!< 사용자 고유번호
	private String userName; 				//!< 사용자 이름(닉네임 등의 이름)

	private String tokenType = ""; 			//!< 토큰 타입
	private String accessToken = "";    	//!< Access 토큰
	/**
	 * getRefreshToken re-reads this field from storage before returning it.
	 */
	private String refreshToken = "";		//!< Access토큰 만료 시, 갱신을 위해 발급받는 토큰
	private int expiresIn; 					//!< 유효시간(second 값)
	private long expirationTimeToken;		//!< 토큰 만료 기간
	private String userToken = ""; 			//!< 사용자 토큰

	private String tempUserAuthCode = "";	//!< 임시적으로 사용하는 인증 코드

	//위치 정보
	private boolean autoOpenLocationPush = false;

	//최근에 선택한 도어 정보
	private long lastViewDoorId = -1;

	private long favoritesDoorId = -1;
	private String lastVendor;
	private String nfcId;

	//사용자의 권한 정보
	private boolean fingerprintUse = false;					//!< 지문인식 사용 유무
	private boolean lockSettingsUse = false;				//!< 권한추가설정에 대한 메뉴 사용 유무
	private boolean nfcCardUse = false;						//!< NFC 카드 사용 유무
	private boolean pushServiceUse = false;					//!< Push 사용 유무
	private boolean locationServiceUse = false;				//!< 위치정보 수집 동의 유무
	/**
	 * isAgreementComplete needs exactly 7. Any extra bit makes it false. This field is refreshed
	 * only by getAgreementMask and setAgreementMask.
	 */
	private int agreementMask = 0;							//!< 약관 동의 정보 (모두 동의 시 7)

	//위젯 관련 정보
	private boolean notifyWidgetUse = true;			//!< 위젯 사용 유무
	private int notifyWidgetStyle = 0;				//!< 위젯 모양
	/**
	 * getNotifyWidgetColor never returns this initial value. It always overwrites the field from
	 * storage, and -1 becomes 0.
	 */
	private int notifyWidgetColor = 1;				//!< 위젯 색상

	//자동로그인 관련
	private String appVersion;						//!< 최근 사용한 앱버전
	private String googleAuthServerClientId;		//!< 구글 서버용 Client Id
	private boolean autoLogin;

	//진입점 관련 정보
	private int promotionViewCnt;				//!< 프로모션 알람창을 보여준 횟수
	private int upgradeViewCnt;					//!< 업그레이드 알람창을 보여준 횟수

	//가이드 화면 정보
	private boolean mainGuideShowed;

	//디버깅용 정보
	private boolean saveLogFile = false;		//!< 로그 저장 유무

	private boolean pathsenseGeofenceUse = false;//!< Pathsense Geofence
	private boolean baiduPushUse = false;		//!< Baidu Push 서비스 사용가능 상태인지 여부
	private boolean baiduMapUse = false;		//!< Baidu Map API 사용 가능 상태인지 여부

	public int getNotiBarWidgetBackColorType() { return getWidgetColorType(); }
	public void setNotiBarWidgetBackColorType(int color) { setNotifyWidgetColor(color); }
	public int getNotiBarWidgetType() { return getWidgetType(); }
	public void setNotiBarWidgetType(int val) { setNotifyWidgetStyle(val); }
	public boolean isUseNotiBarWidget() { return isNotiBarWidgetEnabled(); }
	public void setUseNotiBarWidget(boolean val) { setNotifyWidgetUse(val); }
	public boolean getLogSaveFile() { return isSaveLogFile(); }
	public boolean isSaveToLogFile() { return isSaveLogFile(); }
	public boolean isUseLock() { return isLockSettingsUse(); }
	public boolean isUseNotification() { return isNotificationEnabled(); }
	public boolean isNotiEnabled() { return isNotificationEnabled(); }
	public void setUseNotification(boolean val) { setPushServiceUse(val); }
	public void setUseNoti(boolean val) { setPushServiceUse(val); }
	public boolean isCardServiceEnabled() { return isUseSmartNfc(); }
	public void setUseSmartNfc(boolean val) { setNfcCardUse(val); }
	public boolean isUseFingerprint() { return isFingerprintUse(); }
	public void setUseFingerprint(boolean val) { setFingerprintUse(val); }
	public String getTempUserAuthToken() { return getTempUserAuthCode(); }
	public void setTempUserAuthToken(String val) { setTempUserAuthCode(val); }
	public long getFavDoorId() { return getFavoritesDoorId(); }
	public long getFavoriteDoorId() { return getFavoritesDoorId(); }
	public void setFavDoorId(long val) { setFavoritesDoorId(val); }
	public void setFavoriteDoorId(long val) { setFavoritesDoorId(val); }
	public boolean isLoggedIn() { return isAutoLogin(); }
	public DeviceSettings getDoorSettings(long keyId) { return getDoorSmartOpenConfig(keyId); }
	public void saveDeviceSettings(DeviceSettings config) { saveDoorSmartOpenConfig(config); }
	public List<LocationRecord> getLocationRecords() { return getDoorInfoList(); }
}
