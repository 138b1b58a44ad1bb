/*
 * Request and reply for fetching a TmpDoorKeyModel by its numeric tmpDoorKeyId, using the usual
 * access and user tokens. It decodes to the same model as RequestTmpDoorKeyByAuthCode.
 */
package com.evsato.sdk.server20.api.MobileService;

import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class RequestTmpDoorKeyDoorId {
  public static class Request {
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("userToken") private String userToken;
    /**
     * This is a primitive long, so a request whose setter was never called asks for id 0.
     */
    @SerializedName("tmpDoorKeyId") private long tmpDoorKeyId;



    public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
    }
    public void setUserToken(String userToken) {
      this.userToken = userToken;
    }
    public void setTmpDoorKeyId(long tmpDoorKeyId) {
      this.tmpDoorKeyId = tmpDoorKeyId;
    }
  }

  public static class Response {
    @SerializedName("apiName") private String apiName;
    @SerializedName("result") private int result;
    @SerializedName("data") private TmpDoorKeyModel data;

    public String getApiName() {
      return apiName;
    }

    public ResultType getResultType() {
      return ResultType.getType(result);
    }



    /**
     * Returns the decoded model, or null if the reply had none.
     */
    public TmpDoorKeyModel getData() {
      return data;
    }
  }
}
