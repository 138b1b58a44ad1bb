/*
 * Holds two server-time values from the JSON keys "serverTime" and "svrTime" as raw strings;
 * nothing here parses them, and the accessors only store and return them.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServerEnvModel implements Serializable {
    @SerializedName(value="serverTime")
    private String serverTime;
    @SerializedName(value="svrTime")
    private String svrTime;

    public String getServerTime() {
        return serverTime;
    }

    public String getSvrTime() {
        return svrTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setSvrTime(String svrTime) {
        this.svrTime = svrTime;
    }
}
