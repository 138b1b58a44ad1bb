/*
 * Gson fills msg from the JSON "msg" field; it stays null if absent.
 */
package com.quavolio.evsato.upgrade.server.message;

import com.google.gson.annotations.SerializedName;

public class CallCountResponse {

    @SerializedName("msg")
    String msg;

    public String getMsg() {
        return msg;
    }
}
