/*
 * Defines the request and reply shapes for fetching one door's details. Request carries the two
 * tokens and a door id under the annotated JSON keys. Response hands back the decoded DoorModel
 * alongside the raw result code.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestDoorInfo {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    /**
     * This is a primitive, so a caller who never calls setDoorId sends 0 rather than leaving the
     * key out.
     */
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
     * Stays null when the reply carries no data object.
     */
    @SerializedName("data") private DoorModel data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public DoorModel getData() {
      return data;
    }
  }
}
