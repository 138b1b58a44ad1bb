/*
 * Request and reply for linking a bridge to a door, with Request naming both by numeric id.
 * Response carries only apiName and the result code, so success is judged by getResultType alone.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestLinkBridgeToDoor {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    /**
     * This is a primitive long like doorId, so both go out as 0 if their setters are skipped.
     */
    @SerializedName("bridgeUid") private long bridgeUid;
    @SerializedName("doorId") private long doorId;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setBridgeUid(long bridgeUid) {
      this.bridgeUid = bridgeUid;
    }
    public void setDoorId(long doorId) {
      this.doorId = doorId;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;

    public String getApiName() {
      return apiName;
    }

    /**
     * The only outcome this reply carries.
     */
    public ResultType getResultType() {
      return ResultType.getType(result);
    }


  }
}
