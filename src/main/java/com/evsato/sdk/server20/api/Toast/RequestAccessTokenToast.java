package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.model.RespAccessTokenModel;
import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * Request and response for getting an access token with account and password. The response gives
 * the token model in data1 and a session ID in data2.
 */
public class RequestAccessTokenToast {
	/**
	 * 이메일, 전화번호 액세스 토큰 요청 Request Parameter
	 */
	public static class Request {
		/**
		 * 이메일주소 또는 전화번호
		 */
		@SerializedName("account")
		private String account;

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
		 * 비밀번호
		 */
		@SerializedName("password")
		private String password;

		/**
		 * 전화번호 국가 번호
		 */
		@SerializedName("phoneLocNum")
		private Integer phoneLocNum;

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

		/**
		 * account takes an email address or a phone number. phoneLocNum is an Integer and may stay
		 * null, while appType and os are int and default to 0.
		 */
		public void setAccount(String account) {
			this.account = account;
		}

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

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPhoneLocNum(Integer phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}

		/**
		 * Method names keep the field's lowercase t prefix, so they read settManuf and settModel.
		 */
		public void settManuf(String tManuf) {
			this.tManuf = tManuf;
		}

		public void settModel(String tModel) {
			this.tModel = tModel;
		}
	}


	/**
	 * 이메일, 전화번호 액세스 토큰 요청 Response Data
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
		 * data1 and data2 stay null if never filled, so read the result type before using them.
		 */
		public RespAccessTokenModel getData1() {
			return data1;
		}

		public String getData2() {
			return data2;
		}

		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
