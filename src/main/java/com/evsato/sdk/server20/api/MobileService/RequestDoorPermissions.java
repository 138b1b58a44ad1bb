/*
 * Request and reply for listing permission data for the calling user. Request holds only the two
 * tokens, and Response decodes the data array into a list of PermissionRelatedDataModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class RequestDoorPermissions {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    /**
     * Null if the reply omits data; an empty JSON array yields an empty list instead.
     */
    @SerializedName("data") private List<PermissionRelatedDataModel> data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    /**
     * Returns the decoded list itself, so changes made by a caller show up in later calls on this
     * Response.
     */
    public List<PermissionRelatedDataModel> getData() {
      return data;
    }
  }
}
