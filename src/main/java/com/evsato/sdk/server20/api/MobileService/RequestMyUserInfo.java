/*
 * Request and reply for fetching the calling user's own record. Request sends just the two tokens,
 * and Response decodes data into a UserModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestMyUserInfo {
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
     * Null if the reply carries no data object.
     */
    @SerializedName("data") private UserModel data;

    public String getApiName() {
      return apiName;
    }

    /**
     * Maps the raw int code through ResultType.getType each time it is called.
     */
    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public UserModel getData() {
      return data;
    }
  }
}
