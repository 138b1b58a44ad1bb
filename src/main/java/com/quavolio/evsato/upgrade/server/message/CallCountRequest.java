/*
 * Request body for the call-count POST; Gson writes callName under the key "callName".
 */
package com.quavolio.evsato.upgrade.server.message;

import com.google.gson.annotations.SerializedName;

public class CallCountRequest {

    @SerializedName("callName")
    String callName;

    public void setCallName(String callName) {
        this.callName = callName;
    }
}
