/*
 * Keeps the signed-in user's token state in TokenDBHelper storage and exposes it through getters
 * and setters. Each setter writes to the database first and then copies the value into a field.
 * Each getter reads the database again, so the fields only mirror the last value read or written.
 * apiCommand is the one exception: it lives only in this object and is never persisted.
 * setRespAccessTokenModel stores a whole server token response in one call, and isTokenExpired
 * checks the stored absolute expiry time against the current clock.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;

import com.evsato.sdk.server20.model.AccessTokenModel;
import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.token.sqlite.TokenDBHelper;
import com.evsato.sdk.server20.type.AuthType;

import java.util.Calendar;

/**
 * Tokenmgt 클래스 sqlite 버젼
 */
public class TokenMgtSql {

	private String accessToken = ""; 		// 접근 토큰
	private int authType = 0; 				//인증타입
	private String googleClientId ; 		// 구글 클라이언트 ID
 	/**
 	 * Kept in memory only, so it is lost when this object is discarded; every other field is
 	 * backed by dbHelper.
 	 */
 	private ApiCommand apiCommand; 			// 인증후 처리 할 코멘드
	private long expirationTime; 			// 인증 만료시간
	private int expiresIn; 					// 인증 만료시간(second)
	private String refreshToken = ""; 		// 인증 만료시 새로운 accessToken을 발급받기 위한 토큰
	private String tokenType = ""; 			// Bearer, MAC 등
	private String userToken = ""; 			// 서버에서 내려준 사용자 토큰

	private TokenDBHelper dbHelper;			// DB 헬퍼
	private Context context;				//context

	/**
	 * All instances obtain their storage through TokenDBHelper.getInstance, so each one reads and
	 * writes the same stored values.
	 */
	public TokenMgtSql(Context context) {
        this.context = context;
        dbHelper = TokenDBHelper.getInstance(context);
    }

	private int loadAuthType() {
		authType = dbHelper.getAuthType();
		return authType;
	}

	public void destroy() {
		dbHelper.destroy();
	}

	public String getAccessToken() {
		accessToken = dbHelper.getAccessToken();
		return accessToken;
	}

	public ApiCommand getApiCommand() {
		return apiCommand;
	}

	/**
	 * The stored value is an int; AuthType.getType turns it back into the enum that
	 * setAuthType(AuthType) converted with AuthType.getValue.
	 */
	public AuthType getAuthType() {
		authType = loadAuthType();
		return AuthType.getType(authType);
	}

	public long getExpirationTimeToken() {
		expirationTime = dbHelper.getExpirationTimeToken();
		return expirationTime;
	}

	public int getExpiresIn() {
		expiresIn = dbHelper.getExpiresIn();
		return expiresIn;
	}

	public String getGoogleAuthServerClientId() {
		googleClientId = dbHelper.getGoogleAuthServerClientId();
		return googleClientId;
	}

	public String getRefreshToken() {
		refreshToken = dbHelper.getRefreshToken();
		return refreshToken;
	}

	public String getTokenType() {
		tokenType = dbHelper.getTokenType();
		return tokenType;
	}

	public String getUserToken() {
		userToken = dbHelper.getUserToken();
		return userToken;
	}

	/**
	 * Integer division truncates toward zero, so a token counts as expired only after a full
	 * second has passed. If the expiry is 1,500 ms in the past, -1500/1000 is -1 and the result is
	 * true; if it is 500 ms in the past, -500/1000 is 0 and the result is false.
	 */
	public boolean isTokenExpired() {
		expiresIn = getExpiresIn();
		expirationTime = getExpirationTimeToken();
		long now = System.currentTimeMillis();
		if((expirationTime - now)/1000 < 0)
			return true;
		else
			return false;
	}

	/**
	 * Blanks every token field except the auth type and the Google client ID.
	 */
	public void removeAllToken()
	{
		setTokenType("");
	 	setAccessToken("");
	 	setRefreshToken("");
	 	// setExpiresIn(-1) first stores an expiry one second before now. The next line then
	 	// overwrites it with -1, so isTokenExpired reports true for any real clock.
	 	setExpiresIn(-1);
	 	setExpirationTimeToken(-1);
	 	setUserToken("");
	}

	public void setAccessToken(String accessToken) {
		dbHelper.setAccessToken(accessToken);
		this.accessToken = accessToken;
	}

	public void setApiCommand(ApiCommand apiCommand) {
		this.apiCommand = apiCommand;
	}

	public void setAuthType(AuthType authType) {
		this.authType = AuthType.getValue(authType);
		dbHelper.setAuthType(this.authType);
	}

	public void setExpirationTimeToken(long expirationTime) {
		dbHelper.setExpirationTimeToken(expirationTime);
		this.expirationTime = expirationTime;
	}

	/**
	 * Converts a lifetime in seconds into an absolute expiry in epoch milliseconds, counted from
	 * the moment of the call. For example, expiresIn 3600 stores now plus 3,600,000 ms.
	 */
	public void setExpiresIn(int expiresIn) {
		dbHelper.setExpiresIn(expiresIn);
		this.expiresIn = expiresIn;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, expiresIn);
		setExpirationTimeToken(calendar.getTimeInMillis());
	}

	public void setGoogleAuthServerClientId(String googleAuthServerClientId) {
		dbHelper.setGoogleAuthServerClientId(googleAuthServerClientId);
		this.googleClientId = googleAuthServerClientId;
	}

	public void setRefreshToken(String refreshToken) {
		dbHelper.setRefreshToken(refreshToken);
		this.refreshToken = refreshToken;
	}

	/**
	 * Stores the type and the token strings before setExpiresIn. The expiry is computed at store
	 * time, so time the response spent in transit is not counted.
	 */
	public void setRespAccessTokenModel(RespAccessTokenModel model)
	{
		AccessTokenModel accessToken = model.getAccessToken();
		String userToken = model.getUserToken();

		setTokenType(accessToken.getToken_type());
	 	setAccessToken(accessToken.getAccess_token());
	 	setRefreshToken(accessToken.getRefresh_token());
	 	setExpiresIn(accessToken.getExpires_in());
	 	setUserToken(userToken);
	}

	public void setTokenType(String tokenType) {
		dbHelper.setTokenType(tokenType);
		this.tokenType = tokenType;
	}

	public void setUserToken(String userToken) {
		dbHelper.setUserToken(userToken);
		this.userToken = userToken;
	}

	/**
	 * Takes the raw stored code directly and skips the AuthType conversion done by the enum
	 * overload.
	 */
	public void setAuthType(int authType) {
		dbHelper.setAuthType(authType);
		this.authType = authType;
	}
}
