/*
 * Holds an error response body as a numeric faultCode and a message. Both are plain values, with
 * no parsing or mapping here.
 */
package com.evsato.sdk.server20.data;

public class ResponseErrorBodyData {
    private int faultCode;
    private String message;

    public int getFaultCode() {
        return faultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setFaultCode(int faultCode) {
        this.faultCode = faultCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
