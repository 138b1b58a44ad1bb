package com.quavolio.unicor.data.smart;

/**
 * 자동열림 설정 타입 선택 Enum
 */
public enum ESmartEvsaToDataChoice {
    /**
     * These constants carry no numeric code, unlike ESmartOperationMode; ordinal() follows
     * declaration order.
     */
    NONE, OPERATION_MODE, DISTANCE, OPEN_OR_WAIT_TIME, SENSITIVITY;
}
