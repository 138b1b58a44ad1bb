package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * Email 인증코드 요청
 */
public class RequestAuthCodeEmail {
	/**
	 * Email 인증코드 요청 Request Parameter
	 */
	public static class Request {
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
		 * 언어 코드
		 */
		@SerializedName("languageCode")
		private String languageCode;

		/**
		 * Setters keep values as given without checks, so null or empty strings pass through
		 * unchanged.
		 */
		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public void setEmailAddr(String emailAddr) {
			this.emailAddr = emailAddr;
		}

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}
	}


	/**
	 * Email 인증코드 요청 Response Data
	 */
	public static class Response {
		/**
		 * 호출된 API 명
		 */
		@SerializedName("apiName")
		private String apiName;

		/**
		 * API Call 결과 코드
		 */
		@SerializedName("result")
		private int result;

		public String getApiName() {
			return apiName;
		}

		/**
		 * The outcome is known only from the result code; this response carries no data field.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
