/*
 * Request and reply for the passcode1Time call on a door through a bridge. Unlike
 * RequestSetPasscodeByBridge it sends no userNo, just the door id and the passcode1Time text, and
 * Response returns a result code and long data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestSet1TimePasscodeByBridge {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    @SerializedName("doorId") private long doorId;
    /**
     * Kept as a String, so the value is sent as JSON text exactly as given; with Gson defaults a
     * null value is left out.
     */
    @SerializedName("passcode1Time") private String passcode1Time;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setDoorId(long doorId) {
      this.doorId = doorId;
    }
    public void setPasscode1Time(String passcode1Time) {
      this.passcode1Time = passcode1Time;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    /**
     * This is a primitive long, so a missing key reads as 0.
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
