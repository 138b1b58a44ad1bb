/*
 * Request and reply for opening a door through a bridge, carrying the door id and an open
 * duration. Response returns a raw result code, translated by getResultType, and a numeric data
 * value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestDoorOpenByBridge {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    @SerializedName("doorId") private long doorId;
    /**
     * An int with no unit or range checked here; if left unset it goes out as 0.
     */
    @SerializedName("openDuration") private int openDuration;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setDoorId(long doorId) {
      this.doorId = doorId;
    }
    public void setOpenDuration(int openDuration) {
      this.openDuration = openDuration;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    @SerializedName("data") private long data;

    public String getApiName() {
      return apiName;
    }

    /**
     * Converts the stored int on every call rather than caching it, so the mapping lives entirely
     * in ResultType.getType.
     */
    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public long getData() {
      return data;
    }
  }
}
