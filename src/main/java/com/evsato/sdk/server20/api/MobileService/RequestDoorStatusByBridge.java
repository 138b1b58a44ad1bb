/*
 * Request and reply for asking a bridge for a door's status. The status comes back as a bare long
 * in data next to the result code, with no decoding beyond the JSON number.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestDoorStatusByBridge {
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
     * Read as 0 when absent, which cannot be told apart here from a real 0.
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
