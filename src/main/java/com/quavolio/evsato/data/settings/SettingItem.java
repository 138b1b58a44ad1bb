package com.quavolio.evsato.data.settings;

/**
 Advanced Settings 변경시 어떤 항목을 변경하는지 구분하기 위한 Enum
 */
public enum SettingItem {
    /**
     * Declaration order fixes each constant's ordinal, so inserting one shifts later ordinals.
     */
    NONE,
    OPERATION_MODE,
    DISTANCE,
    OPEN_OR_WAIT_TIME,
    SENSITIVITY,
}
