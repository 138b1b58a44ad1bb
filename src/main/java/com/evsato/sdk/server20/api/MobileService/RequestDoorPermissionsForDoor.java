/*
 * Same shape as the all-doors permission lookup, but narrowed by a door id. Request sends the
 * tokens plus doorId, and Response decodes the data array into PermissionRelatedDataModel entries.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class RequestDoorPermissionsForDoor {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    /**
     * This is a primitive long, so an unset id is serialized as 0 rather than left out.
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
     * Null when the reply has no data key, and an empty list when it has an empty array.
     */
    @SerializedName("data") private List<PermissionRelatedDataModel> data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public List<PermissionRelatedDataModel> getData() {
      return data;
    }
  }
}
