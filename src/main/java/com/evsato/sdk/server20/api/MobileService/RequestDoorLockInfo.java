/*
 * Holds the payload and reply for looking up a door lock, which the request can name by numeric
 * id, by serial number, or both. Response exposes the decoded DoorLockModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.DoorLockModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestDoorLockInfo {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    /**
     * This is a boxed Long, unlike the primitive ids in the sibling requests, so it stays null
     * until set. With Gson's default settings a null field is left out of the JSON, which lets a
     * request send only serialNum.
     */
    @SerializedName("doorLockId") private Long doorLockId;
    @SerializedName("serialNum") private String serialNum;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setDoorLockId(Long doorLockId) {
      this.doorLockId = doorLockId;
    }
    public void setSerialNum(String serialNum) {
      this.serialNum = serialNum;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    @SerializedName("data") private DoorLockModel data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public DoorLockModel getData() {
      return data;
    }
  }
}
