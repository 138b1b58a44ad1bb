package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * Email 인증코드 유효성 검사
 */
public class VerifyAuthCodeEmail {
	/**
	 * Email 인증코드 유효성검사 Request Parameter
	 */
	public static class Request {
		/**
		 * 이메일로 전송 받은 인증 코드
		 */
		@SerializedName("authCode")
		private String authCode;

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
		 * 이메일 주소
		 */
		@SerializedName("emailAddr")
		private String emailAddr;

		/**
		 * The emailed code is held as a String, so leading zeros are kept, e.g. "0042" stays four
		 * characters.
		 */
		public void setAuthCode(String authCode) {
			this.authCode = authCode;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public void setEmailAddr(String emailAddr) {
			this.emailAddr = emailAddr;
		}
	}


	/**
	 * Email 인증코드 유효성검사 Response Data
	 */
	public static class Response {
		/**
		 * 호출된 API 명
		 */
		@SerializedName("apiName")
		private String apiName;

		/**
		 * 응답 데이터
		 */
		@SerializedName("data")
		private String data;

		/**
		 * API Call 결과 코드
		 */
		@SerializedName("result")
		private int result;

		public String getApiName() {
			return apiName;
		}

		/**
		 * Unlike the code-request responses, this one carries data, returned as the raw String.
		 */
		public String getData() {
			return data;
		}

		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
