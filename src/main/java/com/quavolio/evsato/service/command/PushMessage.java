/*
 * Turns one incoming push notification, given either as a JSON object or as a string-to-string
 * map, into a flat Serializable value object. Each reader first sets msgId, which also derives
 * messageType, then parses msgString and msgTime. It then switches on messageType and copies only
 * the keys that type carries into the matching fields; every other field keeps its Java default or
 * an earlier value. Timestamps arrive as text holding a millisecond count in parentheses and go
 * through parseDate, and bridge replies carry a numeric result that ResultCode.getType turns into
 * an enum.
 */
package com.quavolio.evsato.service.command;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the union of the fields of every message type, but a given message fills only
 * the subset its type's switch case names, so callers should check getMessageType before reading
 * type-specific getters.
 */
public class PushMessage implements Serializable {
    
    /**
     * Has no setter of its own; it is only derived from msgId inside setMsgId, so it stays null
     * until a msgId has been read.
     */
    private MessageType messageType;
    
    // Push Message common
    private long bridgeCmdUid;    
    /**
     * Filled from the "bridgeControlResult" key by the bridge reply types only, and null for the
     * others; unlisted numeric codes become ERR_FAIL.
     */
    private ResultCode bridgeResult;
    private String msgString;
    /**
     * Set through parseDate, so it is the instant given by the parenthesised millisecond count in
     * the "msgTime" text.
     */
    private Date msgTime;
    
    
    private boolean locked;             // 잠금 상태
    private boolean opened;             // 열림 상태
    private boolean needBattChange;     // 베터리 교체 필요 여부
    /**
     * Read only for BRIDGE_DOOR_LOCK_OPEN; for every other type it stays 0.
     */
    private int openDuration;
    /**
     * One-time code read from the "passCode" key by BRIDGE_DOOR_SET_1_TIME_PASSCODE; it is a
     * separate field from passcode below, which uses the lower-case "passcode" key.
     */
    private String passCode;
    /**
     * Filled by the bank passcode and RFID types, including their remove variants, and 0
     * otherwise.
     */
    private int userNo;
    
    
    /**
     * Filled by most bridge reply types but not by BRIDGE_DOOR_LOCK_STATUS, DEVICE_INFO,
     * DEVICE_OTA or DEVICE_RESET, where it stays false.
     */
    private boolean succeed;
    
    // Device 상세 정보
    private String serialNo;
    private String version;
    private String localIp;
    /**
     * Both this and currentTime are filled only for BRIDGE_DOOR_DEVICE_INFO; for any other type
     * they stay null.
     */
    private Date bootTime;    // 부팅된시간    
    private Date currentTime; // 현재 시간
    
    // 디지털 도어락 일반 관련 데이터
    private String bank;
    private String cardNo;
    /**
     * Read from the "passcode" key by BRIDGE_DOOR_BANK_SET_PASSCODE and
     * BRIDGE_DOOR_BANK_GET_PASSCODE.
     */
    private String passcode;    
    
    // 사용자 정보
    private String userName;
    private long userId;
    private String adminName;
    private long doorId;
    private String doorName;
    
    /**
     * Read only for CONTROL_DOOR.
     */
    private int actionCode;
    /**
     * Read for ACCOUNT_ACTIVATION and DOOR_PERMISSION_ACTIVATION.
     */
    private boolean activated;
    
    private int msgId;          // 메시지 id
    
    //MSG_PUSH_TEST    
    private long msgUid;
    /**
     * Read together with msgUid only for PUSH_TEST.
     */
    private String extData;
    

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

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }
    
    // 괄호 안의 밀리초 값을 Date로 변환
    private Date parseDate (String time) {
        // Takes the text between the first "(" and the first ")" and reads it as milliseconds
        // since the epoch, so anything outside the parentheses is ignored.
        int start = time.indexOf("(");
        int end = time.indexOf(")");
        long dateTime = 0L;
        
        // For example "(1000)" gives start 0 and end 5, substring "1000", and a Date one second
        // after the epoch; a negative count such as "(-5)" also parses. With no ")" the end index
        // is -1 and substring throws, non-digits throw NumberFormatException, and a null argument
        // throws NullPointerException.
        dateTime = Long.valueOf(time.substring(start+1, end));
        Date date = new Date(0L+dateTime);
        return date;
    }
    
    /**
     * Expects the same parenthesised millisecond text as msgTime, not a Date.
     */
    public void setBootTime(String bootTime) {
        this.bootTime = parseDate(bootTime);
    }
    
    public void setBridgeCmdUid(long bridgeCmdUid) {
        this.bridgeCmdUid = bridgeCmdUid;
    }

    public void setBridgeResult(ResultCode bridgeResult) {
        this.bridgeResult = bridgeResult;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = parseDate(currentTime);
    }

    
    /**
     * Map form of the reader, where every value is a string and is converted here. Numeric keys go
     * through Long.valueOf or Integer.valueOf, which throw NumberFormatException if the key is
     * missing or blank, and that exception leaves the method. Boolean keys go through
     * Boolean.valueOf, which gives false for a missing key or any text other than "true" ignoring
     * case. Missing string keys simply store null.
     */
    public void readFromMap (Map<String, String> map) {
        String id = map.get("msgId");
        // A missing or empty msgId skips the whole message, leaving messageType null and every
        // field at its default.
        if (id == null || id.equals("")) 
            return;
        
        // Must run before the switch, because setMsgId is what sets messageType; setMsgTime also
        // runs parseDate, so a map without "msgTime" fails here.
        setMsgId(Integer.valueOf(id));
        setMsgString(map.get("msgString"));
        setMsgTime(map.get("msgTime"));
              
        // Each case names exactly the keys its type carries; adding a message type means adding a
        // case here and the same case in readFromJson, or the new type keeps only the common
        // fields.
        switch (messageType) {
        case LOGIN: 
            setUserName(map.get("userName"));
            setUserId(Long.valueOf(map.get("userId")));
            break;        
        case ADDED_DOOR_PERMISSION:
            setAdminName(map.get("adminName"));
            setUserName(map.get("userName"));
            setUserId(Long.valueOf(map.get("userId")));
            setDoorName(map.get("doorName"));
            setDoorId(Long.valueOf(map.get("doorId")));
            break;
        case UPDATED_DOOR_PERMISSION:
            setAdminName(map.get("adminName"));
            setUserName(map.get("userName"));
            setUserId(Long.valueOf(map.get("userId")));
            setDoorName(map.get("doorName"));
            setDoorId(Long.valueOf(map.get("doorId")));
           
            break;
        case REMOVED_DOOR_PERMISSION:
            setUserName(map.get("userName"));
            setDoorName(map.get("doorName"));
            setUserId(Long.valueOf(map.get("userId")));
            setDoorId(Long.valueOf(map.get("doorId")));
            break;
        case CONTROL_DOOR:
            setUserName(map.get("userName"));
            setUserId(Long.valueOf(map.get("userId")));            
            setDoorName(map.get("doorName"));
            setDoorId(Long.valueOf(map.get("doorId")));
            setActionCode(Integer.valueOf(map.get("actionCode")));
            break;
        case ACCOUNT_ACTIVATION:
            setUserName(map.get("userName"));
            setUserId(Long.valueOf(map.get("userId")));
            // If "activated" is absent this stores false rather than failing, unlike the numeric
            // keys beside it.
            setActivated(Boolean.valueOf(map.get("activated")));
            break;
        case PUSH_TEST:
            setMsgUid(Long.valueOf(map.get("msgUid")));
            setExtData(map.get("extData"));
            break;
        case DOOR_PERMISSION_ACTIVATION:
            setUserName(map.get("userName"));
            setUserId(Long.valueOf(map.get("userId")));            
            setActivated(Boolean.valueOf(map.get("activated")));
            setDoorName(map.get("doorName"));
            setDoorId(Long.valueOf(map.get("doorId")));
            break;
        case BRIDGE_DOOR_LOCK_OPEN:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            // The integer from "bridgeControlResult" is mapped through ResultCode.getType, so for
            // example "20" becomes ERR_COMMAND_FAIL while "9" becomes ERR_FAIL.
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setLocked(Boolean.valueOf(map.get("locked")));
            setOpened(Boolean.valueOf(map.get("opened")));
            setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));             
            setOpenDuration(Integer.valueOf(map.get("openDuration")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_LOCK_CLOSE:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setLocked(Boolean.valueOf(map.get("locked")));
            setOpened(Boolean.valueOf(map.get("opened")));
            setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_LOCK_STATUS:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setLocked(Boolean.valueOf(map.get("locked")));
            setOpened(Boolean.valueOf(map.get("opened")));
            setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));            
            break;
        case BRIDGE_DOOR_BANK_STATUS:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setBank(map.get("bank"));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_BANK_SET_PASSCODE:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setPasscode(map.get("passcode"));
            setUserNo(Integer.valueOf(map.get("userNo")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setUserNo(Integer.valueOf(map.get("userNo")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_BANK_SET_RFID:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setCardNo(map.get("cardNo"));            
            setUserNo(Integer.valueOf(map.get("userNo")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_BANK_REMOVE_RFID:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setUserNo(Integer.valueOf(map.get("userNo")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setLocked(Boolean.valueOf(map.get("locked")));
            setOpened(Boolean.valueOf(map.get("opened")));
            setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));            
            // Note the capital C in "passCode", which targets the one-time field and not the bank
            // passcode field.
            setPassCode(map.get("passCode"));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_SET_OTP_TIME:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_SET_PASSCODE_OLD:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setLocked(Boolean.valueOf(map.get("locked")));
            setOpened(Boolean.valueOf(map.get("opened")));
            setNeedBattChange(Boolean.valueOf(map.get("needBattChange")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        case BRIDGE_DOOR_DEVICE_INFO:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setSerialNo(map.get("serialNo"));
            setVersion(map.get("version"));
            setLocalIp(map.get("localIp"));
            // Both device times go through parseDate, so they need the same parenthesised
            // millisecond text as msgTime.
            setBootTime(map.get("bootTime"));
            setCurrentTime(map.get("currentTime"));
            break;
        case BRIDGE_DOOR_DEVICE_OTA:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));            
            break;
        case BRIDGE_DOOR_DEVICE_RESET:
            // Unlike the other bridge types this reads no "bridgeCmdUid", so getBridgeCmdUid and
            // getRequestId return 0 for a reset reply.
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            break;
        case BRIDGE_DOOR_BANK_GET_PASSCODE:
            setBridgeCmdUid(Long.valueOf(map.get("bridgeCmdUid")));
            setBridgeResult(ResultCode.getType(Integer.valueOf(map.get("bridgeControlResult"))));
            setPasscode(map.get("passcode"));            
            setUserNo(Integer.valueOf(map.get("userNo")));
            setSucceed(Boolean.valueOf(map.get("succeed")));
            break;
        // Types without a case keep only msgId, msgString and msgTime.
        default:
            break;
        }
    }
    
    /**
     * JSON form of the reader with the same per-type keys as readFromMap, but typed getters do the
     * conversion and any JSONException, such as a missing key, is caught here instead of leaving
     * the method.
     */
    public void readFromJson(JSONObject json) {
        try {
            // Read first so that messageType is set before the switch; if "msgId" is absent the
            // exception fires before anything is set.
            setMsgId(json.getInt("msgId"));            
            setMsgString(json.getString("msgString"));
            setMsgTime(json.getString("msgTime"));
            
            switch (messageType) {
            case LOGIN: 
                setUserName(json.getString("userName"));
                setUserId(json.getLong("userId"));
                break;            
            case ADDED_DOOR_PERMISSION:
                setAdminName(json.getString("adminName"));
                setUserName(json.getString("userName"));
                setUserId(json.getLong("userId"));
                setDoorName(json.getString("doorName"));
                setDoorId(json.getLong("doorId"));
                break;
            case UPDATED_DOOR_PERMISSION:
                setAdminName(json.getString("adminName"));
                setUserName(json.getString("userName"));
                setUserId(json.getLong("userId"));
                setDoorName(json.getString("doorName"));
                setDoorId(json.getLong("doorId"));
                break;
            case REMOVED_DOOR_PERMISSION:
                setUserName(json.getString("userName"));
                setDoorName(json.getString("doorName"));
                setUserId(json.getLong("userId"));
                setDoorId(json.getLong("doorId"));
                break;
            case CONTROL_DOOR:
                setUserName(json.getString("userName"));
                setUserId(json.getLong("userId"));            
                setDoorName(json.getString("doorName"));
                setDoorId(json.getLong("doorId"));   
                setActionCode(json.getInt("actionCode"));   
                break;
            case ACCOUNT_ACTIVATION:
                setUserName(json.getString("userName"));
                setUserId(json.getLong("userId"));   
                setActivated(json.getBoolean("activated"));                
                break;
            case PUSH_TEST:
                setMsgUid(json.getLong("msgUid"));
                setExtData(json.getString("extData"));
                break;
            case DOOR_PERMISSION_ACTIVATION:
                setUserName(json.getString("userName"));
                setUserId(json.getLong("userId"));         
                setActivated(json.getBoolean("activated"));                
                setDoorName(json.getString("doorName"));
                setDoorId(json.getLong("doorId"));     
                break;
            case BRIDGE_DOOR_LOCK_OPEN:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setLocked(json.getBoolean("locked"));
                setOpened(json.getBoolean("opened"));
                setNeedBattChange(json.getBoolean("needBattChange"));                
                setOpenDuration(json.getInt("openDuration"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_LOCK_CLOSE:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setLocked(json.getBoolean("locked"));
                setOpened(json.getBoolean("opened"));
                setNeedBattChange(json.getBoolean("needBattChange"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_LOCK_STATUS:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));                
                setLocked(json.getBoolean("locked"));
                setOpened(json.getBoolean("opened"));
                setNeedBattChange(json.getBoolean("needBattChange"));
                break;
            case BRIDGE_DOOR_BANK_STATUS:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setBank(json.getString("bank")); 
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_BANK_SET_PASSCODE:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setPasscode(json.getString("passcode"));
                setUserNo(json.getInt("userNo"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_BANK_REMOVE_PASSCODE:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setUserNo(json.getInt("userNo"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_BANK_SET_RFID:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setCardNo(json.getString("cardNo"));
                setUserNo(json.getInt("userNo"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_BANK_REMOVE_RFID:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));                
                setUserNo(json.getInt("userNo"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_SET_1_TIME_PASSCODE:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setLocked(json.getBoolean("locked"));
                setOpened(json.getBoolean("opened"));
                setNeedBattChange(json.getBoolean("needBattChange"));
                setPassCode(json.getString("passCode"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_SET_OTP_TIME:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));       
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));       
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_SET_PASSCODE_OLD:
                setBridgeCmdUid(json.getLong("bridgeCmdUid")); 
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setLocked(json.getBoolean("locked"));
                setOpened(json.getBoolean("opened"));
                setNeedBattChange(json.getBoolean("needBattChange"));
                setSucceed(json.getBoolean("succeed"));
                break;
            case BRIDGE_DOOR_DEVICE_INFO:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setSerialNo(json.getString("serialNo"));
                setVersion(json.getString("version"));
                setLocalIp(json.getString("localIp"));
                setBootTime(json.getString("bootTime"));
                setCurrentTime(json.getString("currentTime"));
                break;
            case BRIDGE_DOOR_DEVICE_OTA: 
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));                
                break;
            case BRIDGE_DOOR_DEVICE_RESET:
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                break;
            case BRIDGE_DOOR_BANK_GET_PASSCODE:
                setBridgeCmdUid(json.getLong("bridgeCmdUid"));
                setBridgeResult(ResultCode.getType(json.getInt("bridgeControlResult")));
                setPasscode(json.getString("passcode"));
                setUserNo(json.getInt("userNo"));
                setSucceed(json.getBoolean("succeed"));
                break;

            default:
                break;
            }
            
        } catch (JSONException e) {
            // Fields assigned before the failing key keep their new values and the rest keep their
            // old ones, so a half-read message is possible and no error reaches the caller.
            e.printStackTrace();
        }
        
    }

    /**
     * Builds the message straight from JSON; the object may be partly filled if a key was missing,
     * since readFromJson swallows the error.
     */
    public PushMessage(JSONObject json){
        readFromJson(json);
    }

    /**
     * Builds the message from a string map; unlike the JSON constructor this can throw
     * NumberFormatException or StringIndexOutOfBoundsException out of the constructor.
     */
    public PushMessage(Map<String, String> msg){
        readFromMap(msg);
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
     * The only place messageType is assigned, so changing the msgId also changes which type the
     * object reports, though the type-specific fields are not cleared.
     */
    public void setMsgId(int msgId) {
        this.msgId = msgId;
        messageType = MessageType.getType(msgId);
    }
    
    /**
     * @return the actionCode
     */
    public int getActionCode() {
        return actionCode;
    }    
    
    public void setMsgString(String msgString) {
        this.msgString = msgString;
    }
    
    /**
     * @return the activated
     */
    public boolean isActivated() {
        return activated;
    }
    
    public void setMsgTime(String time) {
        this.msgTime = parseDate(time);
    }
    
    /**
     * @return the adminName
     */
    public String getAdminName() {
        return adminName;
    }

    public void setMsgUid(long msgUid) {
        this.msgUid = msgUid;
    }
    
    /**
     * @return the bank
     */
    public String getBank() {
        return bank;
    }
    
    public void setNeedBattChange(boolean needBattChange) {
        this.needBattChange = needBattChange;
    }
    
    /**
     * @return the cardNo
     */
    public String getCardNo() {
        return cardNo;
    }
    
    public void setOpenDuration(int openDuration) {
        this.openDuration = openDuration;
    }
    
    /**
     * @return the passcode
     */
    public String getPasscode() {
        return passcode;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
    
    

    /**
     * @return the userNo
     */
    public int getUserNo() {
        return userNo;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }
    
    /**
     * @return the bootTime
     */
    public Date getBootTime() {
        return bootTime;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
    
    /**
     * Formats with DateFormat's default date-time style for the default locale and time zone;
     * bootTime is null unless the message was BRIDGE_DOOR_DEVICE_INFO, and formatting null throws
     * NullPointerException.
     */
    public String getFormattedBootTime() {
        return SimpleDateFormat.getDateTimeInstance().format(bootTime);
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }    
    
    public long getBridgeCmdUid() {
        return bridgeCmdUid;
    }
    
    public void setUserId(long userId) {
        this.userId = userId;
    }

    public ResultCode getBridgeResult() {
        return bridgeResult;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    /**
     * @return the currentTime
     */
    public Date getCurrentTime() {
        return currentTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }
    
    /**
     * Same default-locale formatting as getFormattedBootTime, with the same null case outside
     * BRIDGE_DOOR_DEVICE_INFO.
     */
    public String getFormattedCurrentTime() {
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
     * msgTime is set by both readers before any per-type field, so it is filled whenever msgId was
     * read and msgTime parsed.
     */
    public String getFormattedMsgTime() {
        return SimpleDateFormat.getDateTimeInstance().format(msgTime);
    }

    public long getMsgUid() {
        return msgUid;
    }

    public int getOpenDuration() {
        return openDuration;
    }
    
    public String getPassCode() {
        return passCode;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public String getSerialNo() {
        return serialNo;
    }


    

    /**
     * Alternate names that return the same values as the getters above: both type getters give
     * messageType, both date getters give msgTime, getRequestId gives bridgeCmdUid, and
     * getResultCode gives bridgeResult.
     */
    public MessageType getType() { return getMessageType(); }
    public MessageType getCommandType() { return getMessageType(); }
    public int getAction() { return getActionCode(); }
    public Date getMsgDate() { return getMsgTime(); }
    public Date getCreatedDate() { return getMsgTime(); }
    public long getRequestId() { return getBridgeCmdUid(); }
    public ResultCode getResultCode() { return getBridgeResult(); }
    /**
     * Returns the succeed flag as read from the message; it does not compare locked or opened with
     * any earlier state.
     */
    public boolean isDoorStateChanged() { return isSucceed(); }
}
