package com.evsato.sdk.server20.api.Registration;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * 사용자 가입요청
 */
public class RegisterUser {
	/**
	 * 사용자 가입요청 Request Parameter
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
		 * 인증 방식
         */
		@SerializedName("authType")
		private int authType;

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
		 * Email Signature
		 */
		@SerializedName("emailSignature")
		private String emailSignature;

		/**
		 * 외부 서비스 액세스 토큰
		 */
		@SerializedName("extServiceAccessToken")
		private String extServiceAccessToken;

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
		 * 가입 요청자, 비밀번호
		 */
		@SerializedName("password")
		private String password;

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
		 * Setters store the value as given with no checks, so a null or empty string stays as it
		 * is.
		 */
		public void setAccount(String account) {
			this.account = account;
		}

		/**
		 * age, authType, gender and phoneLocNum are primitive int, so any one never set stays 0
		 * rather than null.
		 */
		public void setAge(int age) {
			this.age = age;
		}

		/**
		 * Agreements are combined as bits in one int, e.g. bits 1 and 4 together give 5.
		 */
		public void setAgreementMask(int agreementMask) {
			this.agreementMask = agreementMask;
		}

		public void setAuthType(int authType) {
			this.authType = authType;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public void setClientSecret(String clientSecret) {
			this.clientSecret = clientSecret;
		}

		public void setEmailSignature(String emailSignature) {
			this.emailSignature = emailSignature;
		}

		public void setExtServiceAccessToken(String extServiceAccessToken) {
			this.extServiceAccessToken = extServiceAccessToken;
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

		/**
		 * The password is stored exactly as passed; nothing in this class transforms it.
		 */
		public void setPassword(String password) {
			this.password = password;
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
	}

	/**
	 * 사용자 가입요청 Response Data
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
		 * data is returned as a raw String; any structure inside it is left to the caller.
		 */
		public String getData() {
			return data;
		}

		/**
		 * The raw result int is kept and mapped through ResultType.getType on every call; there is
		 * no getter for the number itself.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
