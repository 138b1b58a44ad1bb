package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * SMS 인증코드 요청
 */
public class RequestAuthCodeSms {
	/**
	 * SMS 인증코드 요청 Request Parameter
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
		 * 언어 코드
		 */
		@SerializedName("languageCode")
		private String languageCode;

		/**
		 * 전화번호 국가 번호
		 */
		@SerializedName("phoneLocNum")
		private int phoneLocNum;

		/**
		 * 전화번호
		 */
		@SerializedName("phoneNum")
		private String phoneNum;

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

		/**
		 * phoneLocNum is a primitive int, so leaving it unset gives 0, not null. The country code
		 * is kept apart from phoneNum.
		 */
		public void setPhoneLocNum(int phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}
	}


	/**
	 * SMS 인증코드 요청 Response Data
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

		public ResultType getResultType() {
			// The raw result int is converted through ResultType.getType on each call; this
			// response has no data field.
			return ResultType.getType(result);
		}
	}
}
