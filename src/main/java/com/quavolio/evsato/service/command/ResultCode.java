/*
 * Result codes of a bridge command, each tied to a fixed integer. getType turns a received integer
 * into a constant and getValue turns a constant back into its integer, each through its own
 * switch.
 */
package com.quavolio.evsato.service.command;

public enum ResultCode {
    SUCCESS(0),
    ERR_SCAN_FAIL(1),
    ERR_BLE_IS_BUSY(2),
    ERR_CONN_TIMEOUT(3),
    ERR_HANDSHAKE_FAIL(4),
    ERR_NOT_OPERATION_MODE(5),
    ERR_EKEY_VERIFICATION_FAIL(6),
    ERR_INVALID_LEN(7),
    ERR_SAME_STATE(8),
    
    ERR_COMMAND_FAIL(20),

    
    ERR_UNKNOWN(255),
    
    /**
     * Also the fallback for any integer getType does not list.
     */
    ERR_FAIL(-1);
    
    /**
     * Stored by the constructor but read by neither getType nor getValue; changing a code means
     * editing the constructor argument and both switches to match.
     */
    private int value;
    
    private ResultCode(int _value) { value = _value; }
    
    /**
     * For example 3 maps to ERR_CONN_TIMEOUT. Any unlisted value, such as 9, falls to ERR_FAIL, so
     * getValue(getType(9)) gives -1, not 9.
     */
    public static ResultCode getType (final int _value) {
        switch (_value) {
        case 0:
            return SUCCESS;
        case 1:
            return ERR_SCAN_FAIL;
        case 2:
            return ERR_BLE_IS_BUSY;
        case 3:
            return ERR_CONN_TIMEOUT;
        case 4:
            return ERR_HANDSHAKE_FAIL;
        case 5:
            return ERR_NOT_OPERATION_MODE;
        case 6:
            return ERR_EKEY_VERIFICATION_FAIL;
        case 7: 
            return ERR_INVALID_LEN;
        case 8: 
            return ERR_SAME_STATE;
           
        case 20:
            return ERR_COMMAND_FAIL;
        
        case 255:
            return ERR_UNKNOWN;
        default:
            return ERR_FAIL;            
        }

    }
    
    public static int getValue (ResultCode mType) {
        // Every constant has a case below, so this 0 is never what is returned; a null argument
        // throws NullPointerException at the switch.
        int result = 0;
        
        switch (mType) {
        case SUCCESS:
            result = 0;
            break;
        case ERR_SCAN_FAIL:
            result = 1;
            break;
        case ERR_BLE_IS_BUSY:
            result = 2;
            break;
        case ERR_CONN_TIMEOUT:
            result = 3;
            break;
        case ERR_HANDSHAKE_FAIL:
            result = 4;
            break;
        case ERR_NOT_OPERATION_MODE:
            result = 5;
            break;        
        case ERR_EKEY_VERIFICATION_FAIL:
            result = 6;
            break;
        case ERR_INVALID_LEN:
            result = 7;
            break;
        case ERR_SAME_STATE:
            result = 8;
            break;
            
        case ERR_COMMAND_FAIL:
            result = 20;
            break;
            
        case ERR_UNKNOWN:
            result = 255;
            break;
        case ERR_FAIL:
            result = -1;
            break;            
        }
        return result;

    }    

}
