package com.evsato.sdk.server20.api.Toast;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

/**
 * 사용자 추가 취소(권한 회수)
 */
public class RemoveUserAdditionToast {
	/**
	 * 사용자 추가 취소(권한 회수) Request Parameter
	 */
	public static class Request {
		/**
		 * Access Token
		 */
		@SerializedName("accessToken")
		private String accessToken;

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
		 * User Token
		 */
		@SerializedName("userToken")
		private String userToken;

		/**
		 * The grant is named by doorId together with email or userToken; doorId is a primitive
		 * long, so leaving it unset gives 0.
		 */
		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}

		public void setDoorId(long doorId) {
			this.doorId = doorId;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		public void setUserToken(String userToken) {
			this.userToken = userToken;
		}
	}


	/**
	 * 사용자 추가 취소(권한 회수) Response Data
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
		 * Success or failure is known only from the result code; this response has no data field.
		 */
		public ResultType getResultType() {
			return ResultType.getType(result);
		}
	}
}
