/*
 * Holds the same token fields as TokenMgt, but persists them through the TokenDatabase instance
 * obtained for the context instead of encrypted preferences. Each setter writes the store first
 * and then mirrors the value in a field. Each getter reloads its field from the store, so the
 * store stays the source of truth and the fields only hold the last value seen. Expiry is turned
 * from seconds into an absolute epoch-millisecond deadline, as in TokenMgt.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;

import com.evsato.sdk.server20.token.storage.TokenDatabase;
import com.evsato.sdk.server20.type.AuthType;

import java.util.Calendar;

public class TokenSession {
    private TokenDatabase tokenStore;
    /**
     * These are mirrors only; until a getter or setter runs they hold their initial values, not
     * what is stored.
     */
    private int authType = 0, expiresIn;
    private long expirationTimeToken;
    private String googleAuthServerClientId, accessToken = "", refreshToken = "", userToken = "";

    public TokenSession(Context context){
        tokenStore = TokenDatabase.getInstance(context);
    }

    private int getAuthTypeValue() {
        authType = tokenStore.getAuthType();
        return authType;
    }

    public String getAccessToken() {
        accessToken = tokenStore.getAccessToken();
        return accessToken;
    }

    public void setExpiresIn(int expiresIn){
        tokenStore.setExpiresIn(expiresIn);

        this.expiresIn = expiresIn;

        // For example, 3600 seconds at clock T stores T + 3,600,000 ms, and -1 stores a deadline
        // one second ago.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, expiresIn);
        setExpirationTimeToken(calendar.getTimeInMillis());
    }
    public void setExpirationTimeToken(long expirationTime){
        tokenStore.setExpirationTime(expirationTime);

        this.expirationTimeToken = expirationTime;
    }

    public void setAccessToken(String accessToken) {
        tokenStore.setAccessToken(accessToken);

        this.accessToken = accessToken;
    }
    public AuthType getAuthType() {
        authType = getAuthTypeValue();

        return AuthType.getType(authType);
    }

    public void setGoogleAuthServerClientId(String value){
        tokenStore.setGoogleAuthServerClientId(value);

        this.googleAuthServerClientId = value;
    }
    public long getExpirationTimeToken() {
        expirationTimeToken = tokenStore.getExpirationTime();
        return expirationTimeToken;
    }

    public void setRefreshToken(String refreshToken) {
        tokenStore.setRefreshToken(refreshToken);

        this.refreshToken = refreshToken;
    }
    public int getExpiresIn(){
        this.expiresIn = tokenStore.getExpiresIn();
        return this.expiresIn;
    }

    /**
     * Token type has no mirror field and no getter in this class.
     */
    public void setTokenType(String tokenType){
        tokenStore.setTokenType(tokenType);
    }

    public String getGoogleAuthServerClientId() {
        this.googleAuthServerClientId = tokenStore.getGoogleAuthServerClientId();
        return this.googleAuthServerClientId;
    }
    public void setUserToken(String userToken){
        tokenStore.setUserToken(userToken);

        this.userToken = userToken;
    }

    public String getRefreshToken(){
        this.refreshToken = tokenStore.getRefreshToken();
        return this.refreshToken;
    }
    public String getUserToken(){
        this.userToken = tokenStore.getUserToken();
        return this.userToken;
    }

    /**
     * Unlike TokenMgt.removeAllToken, this leaves the client id in place; the auth type is kept
     * too. The deadline written by setExpiresIn(-1) is then replaced by -1.
     */
    public void removeAllToken(){
        setTokenType("");
        setAccessToken("");
        setRefreshToken("");
        setExpiresIn(-1);
        setExpirationTimeToken(-1);
        setUserToken("");
    }
}
