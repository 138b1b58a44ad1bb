package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.token.ApiRequestType;

import java.io.Serializable;

/**
 * Pairs a request type with its positional arguments. The args array is stored and returned as
 * the same instance, not copied.
 */
public class ApiCmdData implements Serializable {
    private ApiRequestType requestType;

    private Object[] args;

    public ApiRequestType getRequestType() {
        return requestType;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setRequestType(ApiRequestType requestType) {
        this.requestType = requestType;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }
}
