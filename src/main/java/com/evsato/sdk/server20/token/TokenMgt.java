/*
 * Keeps a session's auth type, token type, access, refresh and user tokens, expiry and a client id
 * as separate preference entries through PrefStore, which passes each non-empty value through
 * SecureStorage before writing and after reading. Each getter reads storage fresh, so this object
 * caches none of the stored values. setExpiresIn turns a relative lifetime into an absolute
 * epoch-millisecond deadline, which isTokenExpired later compares with the clock.
 * setRespAccessTokenModel fills the token entries from a server response, and removeAllToken
 * blanks them.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;

import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.AuthType;
import com.evsato.sdk.server20.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TokenMgt {

    private Context context = null;
    private int expiresIn;

    public TokenMgt(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setAuthType(AuthType value){
        setAuthType(AuthType.getValue(value));
    }

    public void setAuthType(int value){
        PrefStore.putInt(context, "authType", value);
    }

    public AuthType getAuthType() {

        // A missing, empty or non-numeric entry comes back from PrefStore.getInt as 0 before it
        // reaches AuthType.getType.
        int v = PrefStore.getInt(context, "authType");

        return AuthType.getType(v);
    }

    private void setTokenType(String tokenType){
        PrefStore.putString(context, "tokenType", tokenType);
    }

    public String getTokenType() {
        return PrefStore.getString(context, "tokenType");
    }

    public void setAccessToken(String accessToken) {
        PrefStore.putString(context, "accessToken", accessToken);
    }

    public String getAccessToken() {
        return PrefStore.getString(context, "accessToken");
    }

    public void setRefreshToken(String refreshToken) {
        PrefStore.putString(context, "refreshToken", refreshToken);
    }

    public String getRefreshToken() {
        return PrefStore.getString(context, "refreshToken");
    }

    public void setExpiresIn(int expiresIn){
        PrefStore.putInt(context, "expiresIn", expiresIn);

        // The deadline is now plus expiresIn seconds, in epoch milliseconds: 3600 at clock T gives
        // T + 3,600,000, and -1 gives a moment one second in the past.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, expiresIn);
        setExpirationTimeToken(calendar.getTimeInMillis());
    }

    public void setExpirationTimeToken(long expirationTime){
        PrefStore.putLong(context, "expirationTimeToken", expirationTime);
    }

    public long getExpirationTimeToken() {
        // A missing or non-numeric entry yields 0, which isTokenExpired then reports as expired.
        return PrefStore.getLong(context, "expirationTimeToken");
    }

    public void setUserToken(String userToken){
        PrefStore.putString(context, "userToken", userToken);
    }

    public String getUserToken() {
        return PrefStore.getString(context, "userToken");
    }

    public void setGoogleAuthServerClientId(String value){
        PrefStore.putString(context, "googleAuthServerClientId", value);
    }

    public String getGoogleAuthServerClientId() {
        return PrefStore.getString(context, "googleAuthServerClientId");
    }



    public boolean isTokenExpired(){

        long expirationTimeToken = getExpirationTimeToken();
        long currentTimeMillis = System.currentTimeMillis();

        // Integer division truncates toward zero, so a deadline up to 999 ms in the past still
        // gives 0 and counts as not expired; the gap turns negative only once a full second has
        // passed.
        int timeGap = (int) ((expirationTimeToken - currentTimeMillis) / 1000);
        DebugLog.logIfDebuggable(context,
                String.format(Locale.getDefault(), "expiresIn = %d expirationTimeToken = %s currentTimeMillis = %s timeGap = %d"
                        , expiresIn
                        , SimpleDateFormat.getDateTimeInstance().format(expirationTimeToken)
                        , SimpleDateFormat.getDateTimeInstance().format(currentTimeMillis)
                        , timeGap));

        if(timeGap < 0){
            return true;
        }
        else{
            return false;
        }

    }

    /**
     * The expiry ends at -1, so isTokenExpired returns true afterwards. Empty strings are
     * stored as empty and are not encrypted. The auth type is kept.
     */
    public void removeAllToken(){
        setTokenType("");
        setAccessToken("");
        setRefreshToken("");
        // setExpiresIn(-1) first stores a deadline one second ago, and the next call replaces it
        // with -1.
        setExpiresIn(-1);
        setExpirationTimeToken(-1);
        setUserToken("");
        setGoogleAuthServerClientId("");
    }

    public void setRespAccessTokenModel(RespAccessTokenModel respToken){
        // respToken and its access token must be non-null; the auth type and client id keep their
        // stored values.
        AccessTokenModel accessToken = respToken.getAccessToken();
        String userToken = respToken.getUserToken();

        setTokenType(accessToken.getToken_type());
        setAccessToken(accessToken.getAccess_token());
        setRefreshToken(accessToken.getRefresh_token());
        // The deadline counts from when this runs, not from when the server issued the token.
        setExpiresIn(accessToken.getExpires_in());

        setUserToken(userToken);
    }
}
