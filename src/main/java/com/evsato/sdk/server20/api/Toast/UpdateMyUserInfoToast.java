package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * 사용자 계정 정보 변경
 */
public class UpdateMyUserInfoToast {
	/**
	 * 사용자 계정 정보 변경 Request Parameter
	 */
	public static class Request {
		/**
		 * Access Token
		 */
		@SerializedName("accessToken")
		private String accessToken;

		/**
		 * 사용자 나이
		 */
		@SerializedName("age")
		private Integer age;

		/**
		 * 사용자 약관동의 비트마스크
		 */
		@SerializedName("agreementMask")
		private Integer agreementMask;

		/**
		 * 사용자 성별
		 */
		@SerializedName("gender")
		private Integer gender;

		/**
		 * 언어 코드
		 */
		@SerializedName("languageCode")
		private String languageCode;

		/**
		 * 사용자 이름
		 */
		@SerializedName("name")
		private String name;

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
		 * 전화번호
		 */
		@SerializedName("phoneNum")
		private String phoneNum;

		/**
		 * Phone Signature
		 */
		@SerializedName("phoneSignature")
		private String phoneSignature;

		/**
		 * 사용자 프로필 이미지 URL
		 */
		@SerializedName("profileUrl")
		private String profileUrl;

		/**
		 * User Token
		 */
		@SerializedName("userToken")
		private String userToken;

		/**
		 * Every numeric field here is Integer, not int, so a field never set stays null and can be
		 * told apart from an explicit 0.
		 */
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		/**
		 * Passing null returns the value to unset; nothing here checks ranges, so a negative age
		 * is accepted.
		 */
		public void setAge(Integer age) {
			this.age = age;
		}

		public void setAgreementMask(Integer agreementMask) {
			this.agreementMask = agreementMask;
		}

		public void setGender(Integer gender) {
			this.gender = gender;
		}

		public void setLanguageCode(String languageCode) {
			this.languageCode = languageCode;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPhoneLocNum(Integer phoneLocNum) {
			this.phoneLocNum = phoneLocNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public void setPhoneSignature(String phoneSignature) {
			this.phoneSignature = phoneSignature;
		}

		/**
		 * profileUrl is kept as a String; it is not parsed or checked as a URL here.
		 */
		public void setProfileUrl(String profileUrl) {
			this.profileUrl = profileUrl;
		}

		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
	}


	/**
	 * 사용자 계정 정보 변경 Response Data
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
			// The raw result int is mapped through ResultType.getType on every call; there is no
			// data field.
			return ResultType.getType(result);
		}
	}
}
