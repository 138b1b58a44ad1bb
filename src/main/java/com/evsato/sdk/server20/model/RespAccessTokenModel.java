/*
 * Carries a token response from Gson: an AccessTokenModel object under "accessToken" and a plain
 * string under "userToken", passed in and out by getters and setters with no conversion or checks.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * access token 정보 응답 class
 */
public class RespAccessTokenModel implements Serializable {
    @SerializedName(value = "accessToken")
    private AccessTokenModel accessToken;
    @SerializedName(value = "userToken")
    private String userToken;

    public AccessTokenModel getAccessToken() {
        return accessToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setAccessToken(AccessTokenModel accessToken) {
        this.accessToken = accessToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
