/*
 * Request and reply for fetching a TmpDoorKeyModel by auth code. Unlike the other requests here,
 * Request carries clientId, clientSecret and authCode instead of accessToken and userToken.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestTmpDoorKeyByAuthCode {
  public static class Request {
    /**
     * Together with clientSecret and authCode, these are the only fields sent; no user token is
     * involved.
     */
    @SerializedName("clientId") private String clientId;
    @SerializedName("clientSecret") private String clientSecret;
    @SerializedName("authCode") private String authCode;



    public void setClientId(String clientId) {
      this.clientId = clientId;
    }
    public void setClientSecret(String clientSecret) {
      this.clientSecret = clientSecret;
    }
    public void setAuthCode(String authCode) {
      this.authCode = authCode;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    /**
     * Null when the reply has no data object.
     */
    @SerializedName("data") private TmpDoorKeyModel data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    public TmpDoorKeyModel getData() {
      return data;
    }
  }
}
