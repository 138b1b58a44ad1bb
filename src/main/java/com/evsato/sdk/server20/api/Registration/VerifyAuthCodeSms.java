package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * SMS 인증코드 유효성 검사
 */
public class VerifyAuthCodeSms {
	/**
	 * SMS 인증코드 유효성검사 Request Parameter
	 */
	public static class Request {
		/**
		 * SMS로 전송 받은 인증 코드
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
		 * 전화번호 국가 번호
		 */
		@SerializedName("phoneLocNum")
		private int phoneLocNum;

		/**
		 * 전화번호
		 */
		@SerializedName("phoneNum")
		private String phoneNum;

		/**
		 * The SMS code is held as a String, so leading zeros are kept, e.g. "0042" stays four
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

		/**
		 * Primitive int: a country code never set stays 0 rather than null.
		 */
		public void setPhoneLocNum(int phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}
	}


	/**
	 * SMS 인증코드 유효성검사 Response Data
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
