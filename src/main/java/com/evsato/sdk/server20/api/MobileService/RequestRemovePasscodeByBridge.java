/*
 * Request and reply for removing a passcode through a bridge, picked by door id and int userNo.
 * Response gives back the result code and a long data value.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestRemovePasscodeByBridge {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    @SerializedName("doorId") private long doorId;
    /**
     * Only this number is sent, with no passcode text; if unset it goes out as 0.
     */
    @SerializedName("userNo") private int userNo;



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
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    /**
     * Read through getResultType, which hands the raw int to ResultType.getType.
     */
    @SerializedName("result") private int result;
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
