package com.quavolio.evsato.sdk.doorlock.cmd;

/**
 * 통신 명령
 */
public enum EDoorCommand
{
    /**
     * Values run in order from 0 to 26, and getType depends on exactly this numbering. A new
     * constant needs a matching case there.
     */
    DOOR_MODE(0),                       /* Connect / Service 모드 확인 */
    SEND_DISCONNECT(1),                 /* Door Lock Disconnect */
    EKEY_REGISTER(2),                   /* Ekey 등록 */
    EKEY_VERIFY(3),                     /* Ekey 검증 */
    EKEY_RENEWAL(4),                    /* Ekey 갱신 */
    EKEY_CLEAR(5),                      /* Ekey 삭제 */
    DOOR_STATE(6),                      /* Door 상태 확인　 */
    DOOR_UNLOCK(7),                     /* 도어 열림 */
    DOOR_LOCK(8),                       /* 도어 닫힘 */
    DOOR_ONE_TOUCH(9),                  /* 도어락 원터치 동작 */
    DOOR_ONETIME_PASSWORD_SET(10),      /* 일회용 패스워드 등록 */
    DOOR_ONETIME_PASSWORD_CLEAR(11),    /* 일회용 패스워드 삭제 */
    DOOR_ONETIME_PASSWORD_CONFIRM(12),  /* 일회용 패스워드 확인 */
    DOOR_ENTER_COUNT(13),               /* 비밀번호 누른 횟수 */
    DOOR_PASSWORD_SET(14),              /* 비밀번호 설정/삭제 */
    DOOR_BANKS_INFO_GET(15),            /* 도어락에서 사용하고 있는 master passcode 와 card의 사용 정보 가져오는 데이터 */
    DOOR_BANK_MASTER_PASSCODE_SET(16),  /* master passcode 설정 */
    DOOR_BANK_MASTER_PASSCODE_GET(17),  /* master passcode 값 요청 */
    DOOR_BANK_PASSCODE_SET(18),         /* passcode 등록 */
    DOOR_BANK_PASSCODE_DEL(19),         /* passcode 삭제 */
    DOOR_BANK_PASSCODE_GET(20),         /* passcode 값 요청 */
    DOOR_BANK_CARD_SET(21),             /* card 등록 */
    DOOR_BANK_NFC_SET(22),              /* NFC card 등록 */
    DOOR_BANK_CARD_DEL(23),             /* card 삭제 */
    DOOR_DEVICE_INFO_GET(24),           /* 도어 디바이스 정보 형태 데이터 가져 오기 */
    DOOR_DEVICE_INFO_SET(25),           /* 도어 디바이스 정보 설정 */
    DOOR_DATE_TIME_SET(26),             /* 현재 시각 설정 */
    /**
     * NONE is the fallback for any unknown number. Its own value, 0xFF, also maps back to NONE
     * through the default branch.
     */
    NONE(0xFF),                         /* None. 잘못된 경우 */
    ;

    /**
     * This is the same number getType switches on, and getValue returns it unchanged.
     */
    public int value;

    private EDoorCommand(int iValue)
    {
        this.value = iValue;
    }

    /**
     * Maps a number to its constant. For example, 0x1A (26) gives DOOR_DATE_TIME_SET, while 27 or
     * -1 gives NONE. It is an instance method, so it is called on any existing constant.
     */
    public EDoorCommand getType(int value)
    {
        switch(value)
        {
        case 0x00:
            return DOOR_MODE;
        case 0x01:
            return SEND_DISCONNECT;
        case 0x02:
            return EKEY_REGISTER;
        case 0x03:
            return EKEY_VERIFY;
        case 0x04:
            return EKEY_RENEWAL;
        case 0x05:
            return EKEY_CLEAR;
        case 0x06:
            return DOOR_STATE;
        case 0x07:
            return DOOR_UNLOCK;
        case 0x08:
            return DOOR_LOCK;
        case 0x09:
            return DOOR_ONE_TOUCH;
        case 0x0A:
            return DOOR_ONETIME_PASSWORD_SET;
        case 0x0B:
            return DOOR_ONETIME_PASSWORD_CLEAR;
        case 0x0C:
            return DOOR_ONETIME_PASSWORD_CONFIRM;
        case 0x0D:
            return DOOR_ENTER_COUNT;
        case 0x0E:
            return DOOR_PASSWORD_SET;
        case 0x0F:
            return DOOR_BANKS_INFO_GET;
        case 0x10:
            return DOOR_BANK_MASTER_PASSCODE_SET;
        case 0x11:
            return DOOR_BANK_MASTER_PASSCODE_GET;
        case 0x12:
            return DOOR_BANK_PASSCODE_SET;
        case 0x13:
            return DOOR_BANK_PASSCODE_DEL;
        case 0x14:
            return DOOR_BANK_PASSCODE_GET;
        case 0x15:
            return DOOR_BANK_CARD_SET;
        case 0x16:
            return DOOR_BANK_NFC_SET;
        case 0x17:
            return DOOR_BANK_CARD_DEL;
        case 0x18:
            return DOOR_DEVICE_INFO_GET;
        case 0x19:
            return DOOR_DEVICE_INFO_SET;
        case 0x1A:
            return DOOR_DATE_TIME_SET;
        default:
            return NONE;
        }
    }

    public int getValue()
    {
        return value;
    }

}
