/*
 * Request and reply for reading a user's NFC id. Request names the user by numeric userId besides
 * the tokens, and Response returns the id as a string in data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestNfcId {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    /**
     * Names a user by a long id, unlike the door-scoped requests that pair doorId with an int
     * userNo.
     */
    @SerializedName("userId") private long userId;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setUserId(long userId) {
      this.userId = userId;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    /**
     * This is a String, so it is null when the key is missing.
     */
    @SerializedName("data") private String data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public String getData() {
      return data;
    }
  }
}
