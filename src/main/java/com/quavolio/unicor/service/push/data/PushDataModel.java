/*
 * Builds one push notification record from a received payload, given either as a string map or as
 * a JSON object. Both setData paths first read msgId, msgString and msgTime; setMsgId derives
 * pushType from msgId, and a switch on that type then copies only the keys that type carries into
 * the matching fields. Every other field keeps its Java default (0, false or null) or whatever an
 * earlier setData call left there. Time values arrive as "/Date(n)" strings and are turned into
 * Date objects by parseDate. The getters then expose the fields, and three of them also format the
 * dates as text.
 */
package com.quavolio.unicor.service.push.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One flat holder for the fields of every push type. For a given message, only the fields that its
 * pushType's branch in setData reads are meaningful. Nothing is cleared between setData calls, so
 * reusing an instance can leave values from an earlier message in fields the new type does not
 * read.
 */
public class PushDataModel implements Serializable {
    /**
     * Only setMsgId assigns this field, from PushType.getType(msgId). There is no setter of its
     * own, so it always follows the last msgId that was set.
     */
    private PushType pushType;     // 푸시 타입

    private int msgId;              // 푸시 메시지 ID
    private String msgString;       // 푸시 메시지
    /**
     * Set through setMsgTime, which parses a "/Date(n)" string. It stays null if setData returned
     * before reading the time.
     */
    private Date msgTime;           // 푸시 메시지 시간

    private String userName;        // 사용자 이름
    private long userId;            // 사용자 ID
    private String adminName;       // 관리자 이름
    private String doorName;        // 도어 이름
    private long doorId;            // 도어 ID
    private int actionCode;         // 도어 제어 Action Code
    private boolean activated;      // 계정, 도어 권한 활성화 여부
    private long msgUid;            // 푸시 메시지 UID
    private String extData;         // 추가 데이터

    private long bridgeCmdUid;      // 브릿지 명령 UID
    private BridgeControlResultType bridgeControlResultType;   // 브릿지 제어 결과
    private boolean locked;         // 잠김 여부
    private boolean opened;         // 열림 여부
    private boolean needBattChange; // 배터리 교체 필요 여부
    /**
     * Read only by the BRIDGE_DOOR_LOCK_OPEN branch; every other type leaves it at 0 or at an
     * older value.
     */
    private int openDuration;       // 열림 시간
    private boolean succeed;        // 브릿지 제어 성공 여부

    /**
     * Filled from the payload key "bank" by the BRIDGE_DOOR_BANK_STATUS branch, stored as the raw
     * string.
     */
    private String bankBase64;      // 뱅킹 정보 (Base64)
    private int bankUserNo;         // 뱅킹 사용자 번호
    /**
     * Filled from the lowercase key "passcode" by the bank set and get passcode branches. The
     * field below uses a different key.
     */
    private String bankPasscode;    // 뱅킹 패스코드
    private String bankCardNo;      // 뱅킹 카드 번호

    /**
     * Filled from the key "passCode", with a capital C, only by BRIDGE_DOOR_SET_1_TIME_PASSCODE.
     */
    private String passcode;        // 패스코드

    private String serialNo;        // 시리얼 번호
    private String version;         // 버전
    private String localIp;         // 로컬 IP
    /**
     * bootTime and currentTime are set only by BRIDGE_DOOR_DEVICE_INFO, so they are null for every
     * other type.
     */
    private Date bootTime;          // 부팅 시간
    private Date currentTime;       // 현재 시간

    /**
     * Delegates to the map version of setData. If msgId is absent or empty, the object comes back
     * with every field at its default and pushType null. Number parse errors from setData are not
     * caught, so they escape this constructor.
     */
    public PushDataModel(Map<String, String> data) {
        setData(data);
    }

    /**
     * Delegates to the JSON version of setData, which catches JSONException itself. Construction
     * therefore succeeds even when required keys are missing, leaving the object partly filled.
     */
    public PushDataModel(JSONObject data) {
        setData(data);
    }

    /**
     * Takes the text between the first "(" and the first ")" and parses it as a long. For
     * "/Date(1515478764)" the substring is "1515478764", which becomes the long 1515478764. If no
     * "(" exists, indexOf gives -1, so the start index becomes 0. If no ")" exists, the end index
     * is -1 and substring throws. A null argument throws NullPointerException, and non-digit text
     * throws NumberFormatException.
     */
    private Date parseDate(String date) {
        // /Date(1515478764)
        // /Date(1515478764737123)
        long milli = Long.valueOf(date.substring(date.indexOf("(") + 1, date.indexOf(")"))) + 0;
        // Date(long) reads its argument as milliseconds since the epoch, and the parsed number is
        // passed through unchanged. So 1515478764 becomes a Date 1515478764 ms after the epoch.
        return new Date(milli);
    }

    public int getActionCode() {
        return actionCode;
    }

    public boolean getActivated() {
        return activated;
    }

    public String getAdminName() {
        return adminName;
    }

    public String getBankBase64() {
        return bankBase64;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getBankPasscode() {
        return bankPasscode;
    }

    public int getBankUserNo() {
        return bankUserNo;
    }

    public Date getBootTime() {
        return bootTime;
    }

    /**
     * DateFormat.getDateTimeInstance() builds a new formatter on each call, using the default
     * locale and time zone. The output text therefore depends on the device settings. bootTime is
     * null unless the type was BRIDGE_DOOR_DEVICE_INFO, and formatting a null date throws.
     */
    public String getBootTimeStr() {
        return SimpleDateFormat.getDateTimeInstance().format(bootTime);
    }

    public long getBridgeCmdUid() {
        return bridgeCmdUid;
    }

    public BridgeControlResultType getBridgeControlResultType() {
        return bridgeControlResultType;
    }

    public Date getCurrentTime() {
        return currentTime;
    }

    /**
     * Formats the same way as getBootTimeStr. currentTime is likewise filled only for
     * BRIDGE_DOOR_DEVICE_INFO.
     */
    public String getCurrentTimeStr() {
        return SimpleDateFormat.getDateTimeInstance().format(currentTime);
    }

    public long getDoorId() {
        return doorId;
    }

    public String getDoorName() {
        return doorName;
    }

    public String getExtData() {
        return extData;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getMsgId() {
        return msgId;
    }

    public String getMsgString() {
        return msgString;
    }

    public Date getMsgTime() {
        return msgTime;
    }

    /**
     * msgTime is set for every payload that got past the msgId check, but it is null on an
     * instance built from a map without msgId.
     */
    public String getMsgTimeStr() {
        return SimpleDateFormat.getDateTimeInstance().format(msgTime);
    }

    public long getMsgUid() {
        return msgUid;
    }

    public int getOpenDuration() {
        return openDuration;
    }

    public String getPasscode() {
        return passcode;
    }

    /**
     * Returns null when setData never reached setMsgId, or when PushType.getType found no match
     * for the id.
     */
    public PushType getPushType() {
        return pushType;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVersion() {
        return version;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isNeedBattChange() {
        return needBattChange;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setActionCode(int actionCode) {
        this.actionCode = actionCode;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public void setBankBase64(String bankBase64) {
        this.bankBase64 = bankBase64;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public void setBankPasscode(String bankPasscode) {
        this.bankPasscode = bankPasscode;
    }

    public void setBankUserNo(int bankUserNo) {
        this.bankUserNo = bankUserNo;
    }

    /**
     * Takes the raw "/Date(n)" string rather than a Date and parses it through parseDate, so any
     * parse failure is thrown from here.
     */
    public void setBootTime(String bootTime) {
        this.bootTime = parseDate(bootTime);
    }

    public void setBridgeCmdUid(long bridgeCmdUid) {
        this.bridgeCmdUid = bridgeCmdUid;
    }

    public void setBridgeControlResultType(BridgeControlResultType bridgeControlResultType) {
        this.bridgeControlResultType = bridgeControlResultType;
    }

    /**
     * Parses like setBootTime; a malformed string throws before the field changes.
     */
    public void setCurrentTime(String currentTime) {
        this.currentTime = parseDate(currentTime);
    }

    /**
     * Fills the fields from string values. Every number and enum code is parsed from text, so a
     * missing or non-numeric value for a key that the chosen type needs throws out of this method.
     * Fields set before the failure keep their new values.
     */
    public void setData(Map<String, String> data) {
        String msgId = data.get("msgId");
        // A missing or empty msgId means no recognisable message. The method returns before
        // touching any field, so pushType stays as it was (null on a fresh object).
        if (msgId == null || msgId.equals("")) {
            return;
        }

        // Must run before the switch, because setMsgId is what sets pushType. Integer.valueOf
        // throws NumberFormatException on text such as "12a".
        setMsgId(Integer.valueOf(msgId));
        setMsgString(data.get("msgString"));
        setMsgTime(data.get("msgTime"));

        // Switching on a null enum throws NullPointerException, so an id that PushType.getType
        // cannot map stops here, after msgId, msgString and msgTime are already set.
        switch (pushType) {
            case LOGIN:
                setUserName(data.get("userName"));
                // Long.valueOf(null) throws NumberFormatException, so a LOGIN payload without
                // userId fails at this line.
                setUserId(Long.valueOf(data.get("userId")));
                break;
            case ADDED_DOOR_PERMISSION:
                setAdminName(data.get("adminName"));
                setUserName(data.get("userName"));
                setUserId(Long.valueOf(data.get("userId")));
                setDoorName(data.get("doorName"));
                setDoorId(Long.valueOf(data.get("doorId")));
                break;
            case UPDATED_DOOR_PERMISSION:
                setAdminName(data.get("adminName"));
                setUserName(data.get("userName"));
                setUserId(Long.valueOf(data.get("userId")));
                setDoorName(data.get("doorName"));
                setDoorId(Long.valueOf(data.get("doorId")));
                break;
            case REMOVED_DOOR_PERMISSION:
                setUserName(data.get("userName"));
                setDoorName(data.get("doorName"));
                setUserId(Long.valueOf(data.get("userId")));
                setDoorId(Long.valueOf(data.get("doorId")));
                break;
            case CONTROL_DOOR:
                setUserName(data.get("userName"));
                setUserId(Long.valueOf(data.get("userId")));
                setDoorName(data.get("doorName"));
                setDoorId(Long.valueOf(data.get("doorId")));
                setActionCode(Integer.valueOf(data.get("actionCode")));
                break;
            case ACCOUNT_ACTIVATION:
                setUserName(data.get("userName"));
                setUserId(Long.valueOf(data.get("userId")));
                // Boolean.valueOf never throws: it gives true only for "true" in any letter case,
                // and false for null or any other text. A missing "activated" key therefore reads
                // as false.
                setActivated(Boolean.valueOf(data.get("activated")));
                break;
            case PUSH_TEST:
                setMsgUid(Long.valueOf(data.get("msgUid")));
                setExtData(data.get("extData"));
                break;
            case DOOR_PERMISSION_ACTIVATION:
                setUserName(data.get("userName"));
                setUserId(Long.valueOf(data.get("userId")));
                setActivated(Boolean.valueOf(data.get("activated")));
                setDoorName(data.get("doorName"));
                setDoorId(Long.valueOf(data.get("doorId")));
                break;
            case BRIDGE_DOOR_LOCK_OPEN:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                // The integer code in "bridgeControlResult" is mapped through
                // BridgeControlResultType.getType. Integer.valueOf throws when the key is missing.
                // The same two-step read repeats in each bridge branch.
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(data.get("locked")));
                setOpened(Boolean.valueOf(data.get("opened")));
                setNeedBattChange(Boolean.valueOf(data.get("needBattChange")));
                setOpenDuration(Integer.valueOf(data.get("openDuration")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_LOCK_CLOSE:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(data.get("locked")));
                setOpened(Boolean.valueOf(data.get("opened")));
                setNeedBattChange(Boolean.valueOf(data.get("needBattChange")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_LOCK_STATUS:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(data.get("locked")));
                setOpened(Boolean.valueOf(data.get("opened")));
                setNeedBattChange(Boolean.valueOf(data.get("needBattChange")));
                break;
            case BRIDGE_DOOR_BANK_STATUS:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setBankBase64(data.get("bank"));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_BANK_SET_PASSCODE:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setBankPasscode(data.get("passcode"));
                setBankUserNo(Integer.valueOf(data.get("userNo")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setBankUserNo(Integer.valueOf(data.get("userNo")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setBankCardNo(data.get("cardNo"));
                setBankUserNo(Integer.valueOf(data.get("userNo")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setBankUserNo(Integer.valueOf(data.get("userNo")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(data.get("locked")));
                setOpened(Boolean.valueOf(data.get("opened")));
                setNeedBattChange(Boolean.valueOf(data.get("needBattChange")));
                // Reads "passCode" with a capital C into passcode, not into bankPasscode.
                setPasscode(data.get("passCode"));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_SET_OTP_TIME:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_SET_PASSCODE_OLD:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setLocked(Boolean.valueOf(data.get("locked")));
                setOpened(Boolean.valueOf(data.get("opened")));
                setNeedBattChange(Boolean.valueOf(data.get("needBattChange")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            case BRIDGE_DOOR_DEVICE_INFO:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setSerialNo(data.get("serialNo"));
                setVersion(data.get("version"));
                setLocalIp(data.get("localIp"));
                // Both times go through parseDate, so each needs the "/Date(n)" form or this
                // branch throws.
                setBootTime(data.get("bootTime"));
                setCurrentTime(data.get("currentTime"));
                break;
            case BRIDGE_DOOR_DEVICE_OTA:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                break;
            // The only bridge branch that does not read bridgeCmdUid, so the field keeps 0 or an
            // earlier message's value.
            case BRIDGE_DOOR_DEVICE_RESET:
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                break;
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
                setBridgeCmdUid(Long.valueOf(data.get("bridgeCmdUid")));
                setBridgeControlResultType(BridgeControlResultType.getType(Integer.valueOf(data.get("bridgeControlResult"))));
                setBankPasscode(data.get("passcode"));
                setBankUserNo(Integer.valueOf(data.get("userNo")));
                setSucceed(Boolean.valueOf(data.get("succeed")));
                break;
            // Types with no branch here keep only msgId, pushType, msgString and msgTime.
            default:
                break;
        }
    }

    /**
     * Same mapping as the map version, but values come from typed JSONObject getters. A missing
     * key or a value of the wrong type raises JSONException, which the catch at the end swallows.
     * Unlike the map version, there is no early return for a missing msgId: getInt throws first,
     * and nothing at all is set.
     */
    public void setData(JSONObject data) {
        try {
            // getInt also accepts a numeric string such as "7", because org.json coerces it.
            setMsgId(data.getInt("msgId"));
            setMsgString(data.getString("msgString"));
            setMsgTime(data.getString("msgTime"));

            // As in the map version, pushType must already be set by setMsgId. A null pushType
            // here throws NullPointerException, which the JSONException catch does not cover.
            switch (pushType) {
                case LOGIN:
                    setUserName(data.getString("userName"));
                    setUserId(data.getLong("userId"));
                    break;
                case ADDED_DOOR_PERMISSION:
                    setAdminName(data.getString("adminName"));
                    setUserName(data.getString("userName"));
                    setUserId(data.getLong("userId"));
                    setDoorName(data.getString("doorName"));
                    setDoorId(data.getLong("doorId"));
                    break;
                case UPDATED_DOOR_PERMISSION:
                    setAdminName(data.getString("adminName"));
                    setUserName(data.getString("userName"));
                    setUserId(data.getLong("userId"));
                    setDoorName(data.getString("doorName"));
                    setDoorId(data.getLong("doorId"));
                    break;
                case REMOVED_DOOR_PERMISSION:
                    setUserName(data.getString("userName"));
                    setDoorName(data.getString("doorName"));
                    setUserId(data.getLong("userId"));
                    setDoorId(data.getLong("doorId"));
                    break;
                case CONTROL_DOOR:
                    setUserName(data.getString("userName"));
                    setUserId(data.getLong("userId"));
                    setDoorName(data.getString("doorName"));
                    setDoorId(data.getLong("doorId"));
                    setActionCode(data.getInt("actionCode"));
                    break;
                case ACCOUNT_ACTIVATION:
                    setUserName(data.getString("userName"));
                    setUserId(data.getLong("userId"));
                    setActivated(data.getBoolean("activated"));
                    break;
                case PUSH_TEST:
                    setMsgUid(data.getLong("msgUid"));
                    setExtData(data.getString("extData"));
                    break;
                case DOOR_PERMISSION_ACTIVATION:
                    setUserName(data.getString("userName"));
                    setUserId(data.getLong("userId"));
                    setActivated(data.getBoolean("activated"));
                    setDoorName(data.getString("doorName"));
                    setDoorId(data.getLong("doorId"));
                    break;
                case BRIDGE_DOOR_LOCK_OPEN:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    // getInt throws JSONException when "bridgeControlResult" is absent. That ends
                    // the branch and leaves bridgeCmdUid set but the later fields unchanged.
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setLocked(data.getBoolean("locked"));
                    setOpened(data.getBoolean("opened"));
                    setNeedBattChange(data.getBoolean("needBattChange"));
                    setOpenDuration(data.getInt("openDuration"));
                    // getBoolean accepts a real boolean or the strings "true" and "false" in any
                    // case; any other value throws JSONException.
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_LOCK_CLOSE:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setLocked(data.getBoolean("locked"));
                    setOpened(data.getBoolean("opened"));
                    setNeedBattChange(data.getBoolean("needBattChange"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_LOCK_STATUS:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setLocked(data.getBoolean("locked"));
                    setOpened(data.getBoolean("opened"));
                    setNeedBattChange(data.getBoolean("needBattChange"));
                    break;
                case BRIDGE_DOOR_BANK_STATUS:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setBankBase64(data.getString("bank"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_BANK_SET_PASSCODE:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setBankPasscode(data.getString("passcode"));
                    setBankUserNo(data.getInt("userNo"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setBankUserNo(data.getInt("userNo"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_BANK_SET_RFID:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setBankCardNo(data.getString("cardNo"));
                    setBankUserNo(data.getInt("userNo"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_BANK_REMOVE_RFID:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setBankUserNo(data.getInt("userNo"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setLocked(data.getBoolean("locked"));
                    setOpened(data.getBoolean("opened"));
                    setNeedBattChange(data.getBoolean("needBattChange"));
                    setPasscode(data.getString("passCode"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_SET_OTP_TIME:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_SET_PASSCODE_OLD:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setLocked(data.getBoolean("locked"));
                    setOpened(data.getBoolean("opened"));
                    setNeedBattChange(data.getBoolean("needBattChange"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                case BRIDGE_DOOR_DEVICE_INFO:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setSerialNo(data.getString("serialNo"));
                    setVersion(data.getString("version"));
                    setLocalIp(data.getString("localIp"));
                    // The JSON value must be a string in "/Date(n)" form. A parse failure here
                    // throws a runtime exception from parseDate, which is not a JSONException and
                    // so escapes the catch.
                    setBootTime(data.getString("bootTime"));
                    setCurrentTime(data.getString("currentTime"));
                    break;
                case BRIDGE_DOOR_DEVICE_OTA:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    break;
                case BRIDGE_DOOR_DEVICE_RESET:
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    break;
                case BRIDGE_DOOR_BANK_GET_PASSCODE:
                    setBridgeCmdUid(data.getLong("bridgeCmdUid"));
                    setBridgeControlResultType(BridgeControlResultType.getType(data.getInt("bridgeControlResult")));
                    setBankPasscode(data.getString("passcode"));
                    setBankUserNo(data.getInt("userNo"));
                    setSucceed(data.getBoolean("succeed"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // The failure is only printed. The caller gets no signal and receives an object filled
            // up to the key that failed.
            e.printStackTrace();
        }
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * The single place where pushType is assigned. Any caller that sets msgId directly also
     * changes how a later switch would branch.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
        // Recomputed on every call, so pushType and msgId always stay in step.
        this.pushType = PushType.getType(msgId);
    }

    public void setMsgString(String msgString) {
        this.msgString = msgString;
    }

    /**
     * Stores the parsed Date. It throws from parseDate on null or malformed input, before msgTime
     * changes.
     */
    public void setMsgTime(String msgTime) {
        this.msgTime = parseDate(msgTime);
    }

    public void setMsgUid(long msgUid) {
        this.msgUid = msgUid;
    }

    public void setNeedBattChange(boolean needBattChange) {
        this.needBattChange = needBattChange;
    }

    /**
     * Stored as given; no unit or range is checked here.
     */
    public void setOpenDuration(int openDuration) {
        this.openDuration = openDuration;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    /**
     * Set only by bridge branches that carry a "succeed" key. LOCK_STATUS, DEVICE_INFO, DEVICE_OTA
     * and DEVICE_RESET leave it false or at an earlier value.
     */
    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
