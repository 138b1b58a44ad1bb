package com.quavolio.unicor.service.push.data;

/**
 * Each constant carries the integer code used in push data. getType maps a code back to a
 * constant, and any unknown code falls back to ETC.
 */
public enum PushType {

    ETC(-1),


    /** 추가된 도어권한 정보 */
    ADDED_DOOR_PERMISSION(0),


    /** 변경된 도어권한 정보 */
    UPDATED_DOOR_PERMISSION(1),

    /** 삭제된 도어권한 정보 */
    REMOVED_DOOR_PERMISSION(2),

    /** 도어제어 요청 */
    CONTROL_DOOR(3),

    /**
     * 다른단말로 로그인이 되었습니다. 로그아웃 처리 됨
     * 기존에 접속된 다른 단발에서 로그아웃 처리 해야 함
     * */
    LOGIN(4),

    /**
     * 계정활성화.
     * 가입이 완료되었다는 메시지 표시
     * */
    ACCOUNT_ACTIVATION(5),

    /**
     * 권한 활성화.
     * 도어권한 부여가 왼료되었다는 메시지 표시
     * */
    DOOR_PERMISSION_ACTIVATION(6),

    RESET_PASSWORD(7),

    NOTICE(8),


    ///////////////////////////////////////////////////////
    // Push Test
    ///////////////////////////////////////////////////////
    PUSH_TEST(50),



    ///////////////////////////////////////////////////////
    // Bridge
    ///////////////////////////////////////////////////////

    /** 브릿지 정보 */
    BRIDGE_DOOR_DEVICE_INFO(100),

    /** 브릿지 OTA */
    BRIDGE_DOOR_DEVICE_OTA(101),

    /** 브릿지 Reboot */
    BRIDGE_DOOR_DEVICE_RESET(102),

    /** 브릿지 Door Lock 상태 */
    BRIDGE_DOOR_LOCK_STATUS(111),

    /** 브릿지 Door Lock Open */
    BRIDGE_DOOR_LOCK_OPEN(112),

    /** 브릿지 Door Lock Close */
    BRIDGE_DOOR_LOCK_CLOSE(113),

    /** 브릿지 Door 1회용 Passcode Time 설정 */
    BRIDGE_DOOR_SET_1_TIME_PASSCODE(114),

    /** 브릿지 OTP Time 설정 */
    BRIDGE_SET_OTP_TIME(115),

    /** 브릿지 Door Bank 사용상태 설정 */
    BRIDGE_DOOR_BANK_STATUS(116),

    /** 브릿지 Door Bank Passcode 설정 */
    BRIDGE_DOOR_BANK_SET_PASSCODE(117),

    /** 브릿지 Door Bank Passcode 삭제 */
    BRIDGE_DOOR_BANK_REMOVE_PASSCODE(118),

    /** 브릿지 Door Bank Key 정보 얻기 */
    BRIDGE_DOOR_BANK_GET_PASSCODE(122),

    /** 브릿지 Door Bank RFID 설정 */
    BRIDGE_DOOR_BANK_SET_RFID(119),

    /** 브릿지 Door Bank RFID 정보 전체 삭제 */
    BRIDGE_DOOR_BANK_REMOVE_RFID(120),

    /** 브릿지 Door PassCode 설정 old */
    BRIDGE_DOOR_SET_PASSCODE_OLD(121),

    /**
     * A new constant also needs a matching case in getType, or its code will come back as ETC. The
     * declaration order does not follow the codes (122 sits before 119), so ordinal() cannot stand
     * in for the code.
     */
    ;

    /**
     * getType compares literal case values and does not read this field, so a code changed here
     * must also be changed in the switch.
     */
    private int value;
    PushType(int _value) {
        this.value = _value;
    }



    /**
     * type get
     * @param type push type code
     * @return matching PushType, ETC if unknown
     */
    public static PushType getType(int type) {
        PushType pushType;
        // Codes in the gaps (9–49, 51–99, 103–110) and above 122 reach the default and map to ETC.
        // So does -1, which has no case of its own.
        switch (type) {
            case 50:
                pushType = PushType.PUSH_TEST;
                break;

            case 0:
                pushType = PushType.ADDED_DOOR_PERMISSION;
                break;

            case 1:
                pushType = PushType.UPDATED_DOOR_PERMISSION;
                break;

            case 2:
                pushType = PushType.REMOVED_DOOR_PERMISSION;
                break;

            case 3:
                pushType = PushType.CONTROL_DOOR;
                break;

            case 4:
                pushType = PushType.LOGIN;
                break;

            case 5:
                pushType = PushType.ACCOUNT_ACTIVATION;
                break;

            case 6:
                pushType = PushType.DOOR_PERMISSION_ACTIVATION;
                break;

            case 7:
                pushType = PushType.RESET_PASSWORD;
                break;

            case 8:
                pushType = PushType.NOTICE;
                break;

            case 100:
                pushType = PushType.BRIDGE_DOOR_DEVICE_INFO;
                break;

            case 101:
                pushType = PushType.BRIDGE_DOOR_DEVICE_OTA;
                break;

            case 102:
                pushType = PushType.BRIDGE_DOOR_DEVICE_RESET;
                break;

            case 111:
                pushType = PushType.BRIDGE_DOOR_LOCK_STATUS;
                break;

            case 112:
                pushType = PushType.BRIDGE_DOOR_LOCK_OPEN;
                break;

            case 113:
                pushType = PushType.BRIDGE_DOOR_LOCK_CLOSE;
                break;

            case 114:
                pushType = PushType.BRIDGE_DOOR_SET_1_TIME_PASSCODE;
                break;

            case 115:
                pushType = PushType.BRIDGE_SET_OTP_TIME;
                break;

            case 116:
                pushType = PushType.BRIDGE_DOOR_BANK_STATUS;
                break;

            case 117:
                pushType = PushType.BRIDGE_DOOR_BANK_SET_PASSCODE;
                break;

            case 118:
                pushType = PushType.BRIDGE_DOOR_BANK_REMOVE_PASSCODE;
                break;

            case 119:
                pushType = PushType.BRIDGE_DOOR_BANK_SET_RFID;
                break;

            case 120:
                pushType = PushType.BRIDGE_DOOR_BANK_REMOVE_RFID;
                break;

            case 121:
                pushType = PushType.BRIDGE_DOOR_SET_PASSCODE_OLD;
                break;

            case 122:
                pushType = PushType.BRIDGE_DOOR_BANK_GET_PASSCODE;
                break;

            default:
                pushType = PushType.ETC;
                break;

        } // switch

        return pushType;
    } // getType()


}
