/*
 * Lists the push and bridge message types, each with its numeric code, and getType maps a received
 * integer code back to its constant. Codes 0 to 8 and 50 are push types and 100 to 122 are bridge
 * door requests; any other code maps to ETC.
 */
package com.quavolio.evsato.service.command;

public enum MessageType {
    /**
     * Fallback of getType: -1 has no case of its own and reaches ETC through the default branch
     * like any unknown code.
     */
    ETC(-1),
    /* PUSH 타입 */
    ADDED_DOOR_PERMISSION(0),                    // 추가된 권한
    UPDATED_DOOR_PERMISSION(1),                  // 변경된 권한
    REMOVED_DOOR_PERMISSION(2),                  // 삭제된 권한
    CONTROL_DOOR(3),                             // 제어 상태
    LOGIN(4),                                    // 로그인
    ACCOUNT_ACTIVATION(5),                       // 계정 인증
    DOOR_PERMISSION_ACTIVATION(6),
    RESET_PASSWORD(7),
    NOTICE(8),                                   // 공지사항
    /**
     * Code 50 stands apart from the 0 to 8 range; getType has its own case for it.
     */
    PUSH_TEST(50),                               // 테스트용 PUSH

    BRIDGE_DOOR_DEVICE_INFO(100),                               //도어 도어 정보 요청
    BRIDGE_DOOR_DEVICE_OTA(101),                                //도어 도어 OTA 요청
    BRIDGE_DOOR_DEVICE_RESET(102),                              //도어 도어 RESET 요청
    BRIDGE_DOOR_LOCK_STATUS(111),                               //도어 도어 상태 요청
    BRIDGE_DOOR_LOCK_OPEN(112),                              //도어 열림 요청
    BRIDGE_DOOR_LOCK_CLOSE(113),                              //도어 닫힘 요청
    BRIDGE_DOOR_SET_1_TIME_PASSCODE(114),                               //도어 OTP 요청
    BRIDGE_SET_OTP_TIME(115),
    BRIDGE_DOOR_BANK_STATUS(116),
    BRIDGE_DOOR_BANK_SET_PASSCODE(117),
    BRIDGE_DOOR_BANK_REMOVE_PASSCODE(118),
    /**
     * Code 122 is declared between 118 and 119, so declaration order and ordinal() do not follow
     * the codes; for example, ordinal() gives 21 here while the code is 122.
     */
    BRIDGE_DOOR_BANK_GET_PASSCODE(122),
    BRIDGE_DOOR_BANK_SET_RFID(119),
    BRIDGE_DOOR_BANK_REMOVE_RFID(120),
    BRIDGE_DOOR_SET_PASSCODE_OLD(121);

    private int value;

    MessageType(int value) {
        this.value = value;
    }

    /**
     * Maps by an explicit case per code rather than by reading value, so a constant added above
     * also needs a case here, or getType returns ETC for its code.
     */
    public static MessageType getType(int type) {
        MessageType messageType;
        switch (type) {
            case 0:
                messageType = ADDED_DOOR_PERMISSION;
                break;
            case 1:
                messageType = UPDATED_DOOR_PERMISSION;
                break;
            case 2:
                messageType = REMOVED_DOOR_PERMISSION;
                break;
            case 3:
                messageType = CONTROL_DOOR;
                break;
            case 4:
                messageType = LOGIN;
                break;
            case 5:
                messageType = ACCOUNT_ACTIVATION;
                break;
            case 6:
                messageType = DOOR_PERMISSION_ACTIVATION;
                break;
            case 7:
                messageType = RESET_PASSWORD;
                break;
            case 8:
                messageType = NOTICE;
                break;
            case 50:
                messageType = PUSH_TEST;
                break;
            case 100:
                messageType = BRIDGE_DOOR_DEVICE_INFO;
                break;
            case 101:
                messageType = BRIDGE_DOOR_DEVICE_OTA;
                break;
            case 102:
                messageType = BRIDGE_DOOR_DEVICE_RESET;
                break;
            case 111:
                messageType = BRIDGE_DOOR_LOCK_STATUS;
                break;
            case 112:
                messageType = BRIDGE_DOOR_LOCK_OPEN;
                break;
            case 113:
                messageType = BRIDGE_DOOR_LOCK_CLOSE;
                break;
            case 114:
                messageType = BRIDGE_DOOR_SET_1_TIME_PASSCODE;
                break;
            case 115:
                messageType = BRIDGE_SET_OTP_TIME;
                break;
            case 116:
                messageType = BRIDGE_DOOR_BANK_STATUS;
                break;
            case 117:
                messageType = BRIDGE_DOOR_BANK_SET_PASSCODE;
                break;
            case 118:
                messageType = BRIDGE_DOOR_BANK_REMOVE_PASSCODE;
                break;
            case 119:
                messageType = BRIDGE_DOOR_BANK_SET_RFID;
                break;
            case 120:
                messageType = BRIDGE_DOOR_BANK_REMOVE_RFID;
                break;
            case 121:
                messageType = BRIDGE_DOOR_SET_PASSCODE_OLD;
                break;
            case 122:
                messageType = BRIDGE_DOOR_BANK_GET_PASSCODE;
                break;
            // Unknown codes such as 9 or 200 give ETC, so the result is never null.
            default:
                messageType = ETC;
                break;
        }
        return messageType;
    }
}
