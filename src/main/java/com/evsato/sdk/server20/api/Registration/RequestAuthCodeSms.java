package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import f.a.b.z.c_2;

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
		@c_2("clientId")
		private String clientId;

		/**
		 * Client Secret
		 */
		@c_2("clientSecret")
		private String clientSecret;

		/**
		 * 언어 코드
		 */
		@c_2("languageCode")
		private String languageCode;

		/**
		 * 전화번호 국가 번호
		 */
		@c_2("phoneLocNum")
		private int phoneLocNum;

		/**
		 * 전화번호
		 */
		@c_2("phoneNum")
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
		@c_2("apiName")
		private String apiName;

		/**
		 * API Call 결과 코드
		 */
		@c_2("result")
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
