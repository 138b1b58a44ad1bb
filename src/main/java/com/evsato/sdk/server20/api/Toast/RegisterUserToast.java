package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.type.ResultType;

import f.a.b.z.c_2;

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
		@c_2("account")
		private String account;

		/**
		 * 가입 요청자, 나이
		 */
		@c_2("age")
		private int age;

		/**
		 * 가입 요청자, 약관동의 비트마스크
		 */
		@c_2("agreementMask")
		private int agreementMask;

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
		 * 가입 요청자, 성별
		 */
		@c_2("gender")
		private int gender;

		/**
		 * 언어 코드
		 */
		@c_2("languageCode")
		private String languageCode;

		/**
		 * 가입 요청자, 이름
		 */
		@c_2("name")
		private String name;

		/**
		 * 가입 요청자, 전화번호 국가 번호
		 */
		@c_2("phoneLocNum")
		private int phoneLocNum;

		/**
		 * 가입 요청자, 전화번호
		 */
		@c_2("phoneNum")
		private String phoneNum;

		/**
		 * Phone Signature
		 */
		@c_2("phoneSignature")
		private String phoneSignature;

		/**
		 * Session ID
		 */
		@c_2("sessionId")
		private String sessionId;

		/**
		 * User UUID
		 */
		@c_2("userUUID")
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
		@c_2("apiName")
		private String apiName;

		/**
		 * 응답 데이터
		 */
		@c_2("data")
		private String data;

		/**
		 * API Call 결과 코드
		 */
		@c_2("result")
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
