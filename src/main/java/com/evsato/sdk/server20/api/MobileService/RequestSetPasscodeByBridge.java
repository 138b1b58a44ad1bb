/*
 * Request and reply for setting a passcode for a userNo on a door through a bridge. Request holds
 * the tokens, doorId, the int userNo and the passcode string, and Response returns a result code
 * and long data.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestSetPasscodeByBridge {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    @SerializedName("doorId") private long doorId;
    /**
     * Picks which number the passcode is sent with. RequestSetPasscodeOldByBridge sends no such
     * field at all.
     */
    @SerializedName("userNo") private int userNo;
    /**
     * Sent as text exactly as given; with Gson defaults a null value is dropped.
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
    public void setUserNo(int userNo) {
      this.userNo = userNo;
    }
    public void setPasscode(String passcode) {
      this.passcode = passcode;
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
