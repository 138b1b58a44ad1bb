/*
 * Maps the snake_case JSON keys access_token, refresh_token, token_type and expires_in onto
 * camelCase fields through @SerializedName, while the accessors keep the snake_case spelling.
 * Being Serializable, the whole token record can be written with Java serialization.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//액세스 토큰 모델
public class AccessTokenModel implements Serializable {
    //접근 토큰
    @SerializedName("access_token")
    private String accessToken;
    //리프레쉬 토큰
    @SerializedName("refresh_token")
    private String refreshToken;
    //토큰 타입
    @SerializedName("token_type")
    private String tokenType;
    //만료시간
    @SerializedName("expires_in")
    private int expiresIn;

    //Getter methods
    public String getAccess_token(){ return accessToken; }
    /**
     * A reply without expires_in leaves this at 0, since Gson keeps a primitive's default when the
     * key is absent.
     */
    public int getExpires_in(){ return expiresIn; }
    public String getRefresh_token(){ return refreshToken; }
    public String getToken_type(){ return tokenType; }

    //Setter methods
    public void setAccess_token(String accessToken){ this.accessToken = accessToken; }
    public void setExpires_in(int expiresIn){ this.expiresIn = expiresIn; }
    public void setRefresh_token(String refreshToken){ this.refreshToken = refreshToken; }
    public void setToken_type(String tokenType){ this.tokenType = tokenType; }
}
