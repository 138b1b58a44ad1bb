package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * Request and response for adding a user to a door. String fields left unset stay null;
 * allowedTime, doorId and userType stay 0.
 */
public class AddUserToast {
	/**
	 * 사용자 추가(권한 부여) Request Parameter
	 */
	public static class Request {
		/**
		 * Access Token
		 */
		@SerializedName("accessToken")
		private String accessToken;

		/**
		 * 접근 가능한 요일 비트마스크, 비트가 1인 경우 접근 가능한 요일이다.
		 */
		@SerializedName("accessWeek")
		private String accessWeek;

		/**
		 * 사용 가능한 시간
		 */
		@SerializedName("allowedTime")
		private int allowedTime;

		/**
		 * Door ID
		 */
		@SerializedName("doorId")
		private long doorId;

		/**
		 * 사용자 이메일
		 */
		@SerializedName("email")
		private String email;

		/**
		 * 시작 시간
		 */
		@SerializedName("periodFr")
		private String periodFr;

		/**
		 * 종료 시간
		 */
		@SerializedName("periodTo")
		private String periodTo;

		/**
		 * User Token
		 */
		@SerializedName("userToken")
		private String userToken;

		/**
		 * 사용자 권한
		 */
		@SerializedName("userType")
		private int userType;

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		/**
		 * The weekday mask is passed as a String, so no bit handling happens in this class.
		 */
		public void setAccessWeek(String accessWeek) {
			this.accessWeek = accessWeek;
		}

		public void setAllowedTime(int allowedTime) {
			this.allowedTime = allowedTime;
		}

		public void setDoorId(long doorId) {
			this.doorId = doorId;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		/**
		 * periodFr and periodTo are plain Strings; nothing here checks their format or that the
		 * start comes before the end.
		 */
		public void setPeriodFr(String periodFr) {
			this.periodFr = periodFr;
		}

		public void setPeriodTo(String periodTo) {
			this.periodTo = periodTo;
		}

		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}

		public void setUserType(int userType) {
			this.userType = userType;
		}
	}


	/**
	 * 사용자 추가(권한 부여) Response Data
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
			return ResultType.getType(result);
		}
	}
}
