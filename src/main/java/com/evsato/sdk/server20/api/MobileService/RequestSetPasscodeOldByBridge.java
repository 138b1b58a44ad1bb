/*
 * Request and reply for the SetPasscodeOld call, which names only the door and the passcode, with
 * no userNo. Response returns a result code and long data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestSetPasscodeOldByBridge {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    @SerializedName("doorId") private long doorId;
    /**
     * Sent as given; since there is no userNo alongside it, this request cannot name one.
     */
    @SerializedName("passcode") private String passcode;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setDoorId(long doorId) {
      this.doorId = doorId;
    }
    public void setPasscode(String passcode) {
      this.passcode = passcode;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    /**
     * Read as 0 when missing.
     */
    @SerializedName("data") private long data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public long getData() {
      return data;
    }
  }
}
