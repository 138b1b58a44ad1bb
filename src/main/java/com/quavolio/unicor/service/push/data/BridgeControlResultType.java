/*
 * Maps a bridge control result code to a named result and back again.
 */
package com.quavolio.unicor.service.push.data;

public enum BridgeControlResultType {
    SUCCESS(0x00),
    ERR_SCAN_FAIL(0x01),
    ERR_BLE_IS_BUSY(0x02),
    ERR_CONN_TIMEOUT(0x03),                     //BLE 연결 시도 Time Out
    ERR_HANDSHAKE_FAIL(0x04),                   //Handshack 응답 없음(BLE 연결 및 컨트롤 실패)
    ERR_NOT_OPERATION_MODE(0X05),               //Operation Mode가 아닌 상태
    ERR_EKEY_VERIFICATION_FAIL(0x06),           //레이블 인증 실패
    ERR_INVALID_LEN(0x07),                      //넘어온 파라미터 길이가 잘못된 경우
    ERR_SAME_STATE(0x08),                       //Open/Close 명령인데 현재 상태가 요청된 상태임.
    /**
     * Codes jump from 0x08 to 0x14, so getType maps 0x09 through 0x13 to null.
     */
    ERR_COMMAND_FAIL(0x14),
    ERR_UNKNOWN(0xFF);

    private int value;

    BridgeControlResultType(int value){
        this.value = value;
    }

    /**
     * Decodes a raw code. Codes outside the listed set return null rather than ERR_UNKNOWN, so
     * 0x09 gives null while 0xFF gives ERR_UNKNOWN, and callers must handle null.
     */
    public static BridgeControlResultType getType(int val){
        switch(val){
            case 0x00:
                return SUCCESS;
            case 0x01:
                return ERR_SCAN_FAIL;
            case 0x02:
                return ERR_BLE_IS_BUSY;
            case 0x03:
                return ERR_CONN_TIMEOUT;
            case 0x04:
                return ERR_HANDSHAKE_FAIL;
            case 0x05:
                return ERR_NOT_OPERATION_MODE;
            case 0x06:
                return ERR_EKEY_VERIFICATION_FAIL;
            case 0x07:
                return ERR_INVALID_LEN;
            case 0x08:
                return ERR_SAME_STATE;
            case 0x14:
                return ERR_COMMAND_FAIL;
            case 0xFF:
                return ERR_UNKNOWN;
            default:
                return null;
        }
    }

    /**
     * Encodes a type as the same numbers written in decimal, for example ERR_COMMAND_FAIL 0x14
     * gives 20 and ERR_UNKNOWN 0xFF gives 255.
     */
    public static int getValue(BridgeControlResultType type){
        // A null type throws NullPointerException here, since switching on an enum dereferences
        // it.
        switch (type) {
            case SUCCESS:
                return 0;
            case ERR_SCAN_FAIL:
                return 1;
            case ERR_BLE_IS_BUSY:
                return 2;
            case ERR_CONN_TIMEOUT:
                return 3;
            case ERR_HANDSHAKE_FAIL:
                return 4;
            case ERR_NOT_OPERATION_MODE:
                return 5;
            case ERR_EKEY_VERIFICATION_FAIL:
                return 6;
            case ERR_INVALID_LEN:
                return 7;
            case ERR_SAME_STATE:
                return 8;
            case ERR_COMMAND_FAIL:
                return 20;
            case ERR_UNKNOWN:
                return 255;
        }
        // Every constant returns inside the switch; this line is there because the compiler does
        // not treat a switch without a default as covering all cases.
        return 0;
    }
};
