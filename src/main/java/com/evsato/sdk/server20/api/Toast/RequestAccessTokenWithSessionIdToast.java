package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * Same token request as RequestAccessTokenToast, but sessionId takes the place of account,
 * password and phoneLocNum.
 */
public class RequestAccessTokenWithSessionIdToast {
	/**
	 * 이메일, 전화번호 액세스 토큰 요청 Session ID 사용 Request Parameter
	 */
	public static class Request {
		/**
		 * 디바이스 애플리케이션 종류
		 */
		@SerializedName("appType")
		private int appType;

		/**
		 * 디바이스 애플리케이션 버전
		 */
		@SerializedName("appVer")
		private String appVer;

		/**
		 * Client ID
		 */
		@SerializedName("clientId")
		private String clientId;

		/**
		 * Client Secret
		 */
		@SerializedName("clientSecret")
		private String clientSecret;

		/**
		 * Device Token
		 */
		@SerializedName("deviceToken")
		private String deviceToken;

		/**
		 * 디바이스 OS
		 */
		@SerializedName("os")
		private int os;

		/**
		 * 디바이스 OS 버전
		 */
		@SerializedName("osVer")
		private String osVer;

		/**
		 * Session ID
		 */
		@SerializedName("sessionId")
		private String sessionId;

		/**
		 * 디바이스 제조사 정보
		 */
		@SerializedName("tManuf")
		private String tManuf;

		/**
		 * 디바이스 모델 정보
		 */
		@SerializedName("tModel")
		private String tModel;

		public void setAppType(int appType) {
			this.appType = appType;
		}

		public void setAppVer(String appVer) {
			this.appVer = appVer;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public void setDeviceToken(String deviceToken) {
			this.deviceToken = deviceToken;
		}

		public void setOs(int os) {
			this.os = os;
		}

		public void setOsVer(String osVer) {
			this.osVer = osVer;
		}

		/**
		 * The session ID goes in as a plain String; data2 of the token responses holds a value
		 * described the same way.
		 */
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public void settManuf(String tManuf) {
			this.tManuf = tManuf;
		}

		public void settModel(String tModel) {
			this.tModel = tModel;
		}
	}


	/**
	 * 이메일, 전화번호 액세스 토큰 요청 Session ID 사용 Response Data
	 */
	public static class Response {
		/**
		 * 호출된 API 명
		 */
		@SerializedName("apiName")
		private String apiName;

		/**
		 * 액세스 토큰 내용
		 */
		@SerializedName("data1")
		private RespAccessTokenModel data1;

		/**
		 * Session ID
		 */
		@SerializedName("data2")
		private String data2;

		/**
		 * API Call 결과 코드
		 */
		@SerializedName("result")
		private int result;

		public String getApiName() {
			return apiName;
		}

		/**
		 * Returns the token model as held, or null if the field was never filled.
		 */
		public RespAccessTokenModel getData1() {
			return data1;
		}

		public String getData2() {
			return data2;
		}

		/**
		 * The raw result int is converted through ResultType.getType on each call.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
