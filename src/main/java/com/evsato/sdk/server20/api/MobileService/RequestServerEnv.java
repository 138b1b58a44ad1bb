/*
 * Request and reply for fetching server environment data. Request sends just the two tokens, and
 * Response decodes data into a ServerEnvModel.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.ServerEnvModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestServerEnv {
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
     * Null if the reply has no data object.
     */
    @SerializedName("data") private ServerEnvModel data;

    public String getApiName() {
      return apiName;
    }

    /**
     * Each call converts the stored int anew via ResultType.getType.
     */
    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public ServerEnvModel getData() {
      return data;
    }
  }
}
