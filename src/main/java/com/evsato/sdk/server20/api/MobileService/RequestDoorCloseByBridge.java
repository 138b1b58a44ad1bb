/*
 * Pairs an outgoing payload naming a door with the reply to a close-by-bridge call. The caller
 * fills Request through its setters, and the JSON layer writes it under the annotated keys.
 * Response has no setters, so it is only filled by deserialization.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestDoorCloseByBridge {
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
     * This is a primitive long, so a reply without a data key reads back as 0, not null.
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
