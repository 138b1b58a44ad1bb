/*
 * Request and reply for the Otp call on a door. Request carries the tokens and doorId, and
 * Response returns a string in data together with the result code.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestOtp {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    @SerializedName("doorId") private long doorId;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setDoorId(long doorId) {
      this.doorId = doorId;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    /**
     * Kept as a string and returned unchanged; null when the key is absent.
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
