package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * Toast 사용자 가입요청
 */
public class RegisterUserToast {
	/**
	 * Toast 사용자 가입요청 Request Parameter
	 */

	public static class Request {
		/**
		 * 가입 요청 ID, 이메일주소 또는 전화번호
		 */
		@SerializedName("account")
		private String account;

		/**
		 * 가입 요청자, 나이
		 */
		@SerializedName("age")
		private int age;

		/**
		 * 가입 요청자, 약관동의 비트마스크
		 */
		@SerializedName("agreementMask")
		private int agreementMask;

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
		 * 가입 요청자, 성별
		 */
		@SerializedName("gender")
		private int gender;

		/**
		 * 언어 코드
		 */
		@SerializedName("languageCode")
		private String languageCode;

		/**
		 * 가입 요청자, 이름
		 */
		@SerializedName("name")
		private String name;

		/**
		 * 가입 요청자, 전화번호 국가 번호
		 */
		@SerializedName("phoneLocNum")
		private int phoneLocNum;

		/**
		 * 가입 요청자, 전화번호
		 */
		@SerializedName("phoneNum")
		private String phoneNum;

		/**
		 * Phone Signature
		 */
		@SerializedName("phoneSignature")
		private String phoneSignature;

		/**
		 * Session ID
		 */
		@SerializedName("sessionId")
		private String sessionId;

		/**
		 * User UUID
		 */
		@SerializedName("userUUID")
		private String userUUID;

		/**
		 * Unlike RegisterUser, this request has no password, authType, email signature or external
		 * token; it carries sessionId and userUUID instead.
		 */
		public void setAccount(String account) {
			this.account = account;
		}

		/**
		 * age, agreementMask, gender and phoneLocNum are int, so any one left unset stays 0, not
		 * null.
		 */
		public void setAge(int age) {
			this.age = age;
		}

		public void setAgreementMask(int agreementMask) {
			this.agreementMask = agreementMask;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public void setGender(int gender) {
			this.gender = gender;
		}

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhoneLocNum(int phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public void setPhoneSignature(String phoneSignature) {
			this.phoneSignature = phoneSignature;
		}

		/**
		 * sessionId is stored as a plain String; the Toast access token responses also return a
		 * value described as Session ID in data2.
		 */
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public void setUserUUID(String userUUID) {
			this.userUUID = userUUID;
		}
	}


	/**
	 * Toast 사용자 가입요청 Response Data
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

		public String getData() {
			return data;
		}

		/**
		 * The raw result int is mapped through ResultType.getType on every call; there is no
		 * getter for the number itself.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
