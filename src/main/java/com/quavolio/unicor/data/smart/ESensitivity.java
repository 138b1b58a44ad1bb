package com.quavolio.unicor.data.smart;

/**
 * 신호 감도 타입 선택 Enum
 */
public enum ESensitivity {
    /**
     * Each offset applies to defaultRssi in SmartEvsaToData.getOpenRssi; NORMAL leaves it
     * unchanged.
     */
    VERY_SENSITIVE, //기존 - 2 - 5
    SENSITIVE, //기존 - 2
    NORMAL, //기존 그대로
    INSENSITIVE, //기존 + 2
    VERY_INSENSITIVE; //기존 + 2 + 5
}
