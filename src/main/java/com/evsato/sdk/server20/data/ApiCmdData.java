package com.evsato.sdk.server20.data;

import com.evsato.sdk.server20.token.ApiRequestType;

import java.io.Serializable;

/**
 * Pairs a request type with its positional arguments. The objects array is stored and returned as
 * the same instance, not copied.
 */
public class ApiCmdData implements Serializable {
    private com.evsato.sdk.server20.token.ApiRequestType apiCommand;

    private Object[] objects;

    public ApiRequestType getApiCommand() {
        return apiCommand;
    }

    public Object[] getObjects() {
        return objects;
    }

    public void setApiCommand(ApiRequestType apiCommand) {
        this.apiCommand = apiCommand;
    }

    public void setObjects(Object[] objects) {
        this.objects = objects;
    }
}
