/*
 * Pairs a request and a response body for an account-existence check, mapped to JSON by Gson
 * through @SerializedName. Request is filled with setters and serialized. Response is filled by
 * Gson and read with getters, its integer result turned into a ResultType.
 */
package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * 계정 존재 여부 확인 요청
 */
public class RequestAccountExistence {
	/**
	 * Fields are set only through setters and have no getters, so they are read only by the
	 * serializer.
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
		 * 전화번호 국가 번호
		 */
		@SerializedName("phoneLocNum")
		private Integer phoneLocNum;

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

		public void setEmailAddr(String emailAddr) {
			this.emailAddr = emailAddr;
		}

		/**
		 * Integer rather than int, so an unset value stays null, and Gson's default settings leave
		 * it out of the JSON instead of sending 0.
		 */
		public void setPhoneLocNum(Integer phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}
	}


	/**
	 * Has no setters or constructor; Gson fills its private fields by reflection.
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
		 * Maps the raw result code through ResultType.getType on each call.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
