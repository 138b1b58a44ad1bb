/*
 * Holds one permission record tying a user to a door and its lock, filled by Gson through the
 * SerializedName keys and read back through getters, some of which convert the stored form.
 * getBleMac inserts colons into the 12-digit hex string, getEKey renders the long key as hex with
 * its bytes reversed, and getLocation builds an Android Location from the two coordinate strings.
 * The period getters strip a "/Date(...)/" wrapper to return a long. Most setters record in
 * changed whether their value differed, and isChanged hands that flag back once and clears it.
 */
package com.evsato.sdk.server20.model;

import android.location.Location;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 *
 * server 관련조회의 기본형 Class
 *
 */
public class PermissionRelatedDataModel implements Serializable {
    @SerializedName("accountStop")
    private int accountStop;
    @SerializedName("userId")
    private long userId;
    @SerializedName("phoneLocalNum")
    private int phoneLocalNum;
    @SerializedName("userType")
    private int userType;
    @SerializedName("permStop")
    private int permStop;
    @SerializedName("doorActLogConfig")
    private int doorActLogConfig;
    @SerializedName("allowedTime")
    private int allowedTime;
    @SerializedName("doorId")
    private long doorId;
    @SerializedName("doorLockId")
    private long doorLockId;
    @SerializedName("eKey")
    private long eKey;
    @SerializedName("moduleDesc")
    private long moduleDesc;

    /**
     * Each tracked setter overwrites this flag rather than adding to it. After setA(new) then
     * setB(same) it is false, so only the last setter call before isChanged decides the result.
     */
    private boolean changed;//setter 에서 값이 바뀌었는지 구분하기 위한 flag
    /**
     * Does not affect changed.
     */
    private boolean deleted;
    /**
     * String fields start as "" so that a setter's this.field.equals(...) has a non-null receiver
     * on an object made with new.
     */
    @SerializedName("bleMac")
    private String bleMac = "";
    @SerializedName("doorLockModel")
    private String doorLockModel = "";
    /**
     * Latitude and longitude start as "0", which getLocation reads as no location.
     */
    @SerializedName("locLat")
    private String locLat = "0";
    @SerializedName("locLong")
    private String locLong = "0";
    @SerializedName("doorName")
    private String doorName = "";
    @SerializedName("doorBgUrl")
    private String doorBgUrl = "";
    @SerializedName("account")
    private String account = "";
    @SerializedName("userName")
    private String userName = "";
    @SerializedName("profileUrl")
    private String profileUrl = "";
    @SerializedName("phoneNum")
    private String phoneNum = "";
    @SerializedName("periodFr")
    private String periodFr = "";
    @SerializedName("periodTo")
    private String periodTo = "";
    @SerializedName("accessWeek")
    private String accessWeek = "";
    /**
     * Unlike most fields, setTempUserAuthCode leaves changed untouched.
     */
    private String tempUserAuthCode = "";//임시사용자용 인증코드

    /**
     * long 값을 byte 역순(LittleEndian)으로 읽어 hex string으로 변환한다.
     * 6byte addr 이므로 앞의 12자리만 사용한다.
     */
    private String toHexMac(long addr) {
        // ByteBuffer is big-endian by default, so index 0 holds the most significant byte of addr.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putLong(addr);
        byte[] addrBits = bb.array();

        String hexVal = "";
        // Walks indices 7 down to 1, skipping the top byte and giving 14 hex digits; substring
        // then keeps the first 12. For addr 0x0000AABBCCDDEEFF the digits are FFEEDDCCBBAA00 and
        // the result is FFEEDDCCBBAA.
        for (int i = 0; i < (addrBits.length - 1); i++) {
            hexVal += String.format("%02X", addrBits[addrBits.length - 1 - i]);
        }
        return hexVal.substring(0, 12);
    }

    /**
     * human readable hex mac 형태를 10:22:BC:13:BA:B1 형태로 변경
     */
    private String formatMac(String hexBleMac) {
        // Needs at least 12 characters, else substring throws. "" and the literal "null" map to
        // "", and a null argument throws on equals. Example: 1022BC13BAB1 becomes
        // 10:22:BC:13:BA:B1.
        return (hexBleMac.equals("") || hexBleMac.equals("null")) ? "" : String.format("%s:%s:%s:%s:%s:%s", hexBleMac.substring(0, 2), hexBleMac.substring(2, 4), hexBleMac.substring(4, 6), hexBleMac.substring(6, 8), hexBleMac.substring(8, 10), hexBleMac.substring(10, 12));
    }

    public String getAccessWeek() {
        return accessWeek;
    }

    public String getAccount() {
        return account;
    }

    public int getAccountStop() {
        return accountStop;
    }

    public int getAllowedTime() {
        return allowedTime;
    }

    public String getBleMac() {
        return formatMac(bleMac);
    }

    public String getBleMacSrc() {
        return bleMac;
    }

    public int getDoorActLogConfig() {
        return doorActLogConfig;
    }

    public String getDoorBgUrl() {
        return doorBgUrl;
    }

    public long getDoorId() {
        return doorId;
    }

    public long getDoorLockId() {
        return doorLockId;
    }

    public String getDoorLockModel() {
        // Maps a null model to "" so callers always get a non-null string.
        return doorLockModel == null ? "" : doorLockModel;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getEKey() {
        return toHexMac(eKey);
    }

    public long getEKeySrc() {
        return eKey;
    }

    public String getLocLat() {
        return locLat;
    }

    public String getLocLong() {
        return locLong;
    }

    public Location getLocation() {
        // Either coordinate being exactly "0" or "" means no location and yields null, so after
        // setLocation(null) this returns null. A string such as "0.0" does not match and is
        // parsed.
        if (locLat.equals("0") || locLong.equals("0") || locLat.equals("") || locLong.equals("")) {
            return null;
        }

        // doorName becomes the Location provider name; a non-numeric coordinate makes
        // Double.valueOf throw NumberFormatException.
        Location loc = new Location(doorName);
        loc.setLatitude(Double.valueOf(locLat));
        loc.setLongitude(Double.valueOf(locLong));
        return loc;
    }

    public long getModuleDesc() {
        return moduleDesc;
    }

    public long getPeriodFr() {
        // Removes the "/Date(" and ")/" markers, so "/Date(1600000000000)/" gives 1600000000000
        // and "" gives -1. Any other text left behind makes Long.valueOf throw.
        String date = periodFr.replace("/Date(", "").replace(")/", "");
        return date.equals("") ? -1 : Long.valueOf(date);
    }

    public long getPeriodTo() {
        // Unlike getPeriodFr, a null periodTo is treated as empty and gives -1.
        String date = periodTo == null ? "" : periodTo.replace("/Date(", "").replace(")/", "");
        return (date == null || date.equals("")) ? -1 : Long.valueOf(date);
    }

    public int getPermStop() {
        return permStop;
    }

    public int getPhoneLocalNum() {
        return phoneLocalNum;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public String getTempUserAuthCode() {
        return tempUserAuthCode;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isChanged() {
        // Read-and-clear: a second call returns false unless a tracked setter ran in between.
        boolean orign = changed;
        changed = false;
        return orign;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setAccessWeek(String accessWeek) {
        // Compares before assigning. Passing null sets changed and stores null, and the next call
        // of this setter then throws NullPointerException on equals.
        changed = !this.accessWeek.equals(accessWeek);
        this.accessWeek = accessWeek;
    }

    public void setAccount(String account) {
        changed = !this.account.equals(account);
        this.account = account;
    }

    public void setAccountStop(int accountStop) {
        changed = this.accountStop != accountStop;
        this.accountStop = accountStop;
    }

    public void setAllowedTime(int allowedTime) {
        changed = this.allowedTime != allowedTime;
        this.allowedTime = allowedTime;
    }

    public void setBleMac(String bleMac) {
        changed = !this.bleMac.equals(bleMac);
        this.bleMac = bleMac;
    }

    /**
     * Does not touch changed, so marking a record deleted is not reported by isChanged.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDoorActLogConfig(int doorActLogConfig) {
        changed = this.doorActLogConfig != doorActLogConfig;
        this.doorActLogConfig = doorActLogConfig;
    }

    public void setDoorBgUrl(String doorBgUrl) {
        changed = !this.doorBgUrl.equals(doorBgUrl);
        this.doorBgUrl = doorBgUrl;
    }

    public void setDoorId(long doorId) {
        changed = this.doorId != doorId;
        this.doorId = doorId;
    }

    public void setDoorLockId(long doorLockId) {
        changed = this.doorLockId != doorLockId;
        this.doorLockId = doorLockId;
    }

    public void setDoorLockModel(String doorLockModel) {
        changed = !this.doorLockModel.equals(doorLockModel);
        this.doorLockModel = doorLockModel;
    }

    public void setDoorName(String doorName) {
        changed = !this.doorName.equals(doorName);
        this.doorName = doorName;
    }

    public void setEKey(long eKey) {
        changed = this.eKey != eKey;
        this.eKey = eKey;
    }

    public void setLocLat(String locLat) {
        changed = !this.locLat.equals(locLat);
        this.locLat = locLat;
    }

    public void setLocLong(String locLong) {
        changed = !this.locLong.equals(locLong);
        this.locLong = locLong;
    }

    /**
     * Calls setLocLat then setLocLong, so changed ends up reflecting only the longitude
     * comparison. A null location stores "" in both, which getLocation treats as absent.
     */
    public void setLocation(Location location) {
        if (location == null) {
            setLocLat("");
            setLocLong("");
        } else {
            setLocLat(String.valueOf(location.getLatitude()));
            setLocLong(String.valueOf(location.getLongitude()));
        }
    }

    public void setModuleDesc(long moduleDesc) {
        changed = this.moduleDesc != moduleDesc;
        this.moduleDesc = moduleDesc;
    }

    public void setPeriodFr(Long date) {
        // Locale.US keeps the digits ASCII, so 1600000000000 becomes "/Date(1600000000000)/", the
        // form getPeriodFr strips back to a long.
        String dateStr = String.format(Locale.US, "/Date(%d)/", date);
        changed = !this.periodFr.equals(dateStr);
        this.periodFr = dateStr;
    }

    public void setPeriodFr(String periodFr) {
        changed = !this.periodFr.equals(periodFr);
        this.periodFr = periodFr;
    }

    public void setPeriodTo(Long date) {
        String dateStr = String.format(Locale.US, "/Date(%d)/", date);
        changed = !this.periodTo.equals(dateStr);
        this.periodTo = dateStr;
    }

    public void setPeriodTo(String periodTo) {
        changed = !this.periodTo.equals(periodTo);
        this.periodTo = periodTo;
    }

    public void setPermStop(int permStop) {
        changed = this.permStop != permStop;
        this.permStop = permStop;
    }

    public void setPhoneLocalNum(int phoneLocalNum) {
        changed = this.phoneLocalNum != phoneLocalNum;
        this.phoneLocalNum = phoneLocalNum;
    }

    public void setPhoneNum(String phoneNum) {
        changed = !this.phoneNum.equals(phoneNum);
        this.phoneNum = phoneNum;
    }

    public void setProfileUrl(String profileUrl) {
        changed = !this.profileUrl.equals(profileUrl);
        this.profileUrl = profileUrl;
    }

    public void setTempUserAuthCode(String tempUserAuthCode) {
        this.tempUserAuthCode = tempUserAuthCode;
    }

    public void setUserId(long userId) {
        changed = this.userId != userId;
        this.userId = userId;
    }

    public void setUserName(String userName) {
        changed = !this.userName.equals(userName);
        this.userName = userName;
    }

    public void setUserType(int userType) {
        changed = this.userType != userType;
        this.userType = userType;
    }
}
