/*
 * Holds an OTP key and the time it was requested, both kept as raw strings from the JSON keys
 * otpKey and otpKeyTime, with no parsing.
 */
package com.evsato.sdk.server20.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

//OTP 키 데이터 모델
public class OtpKeyModel implements Serializable {
	//OTP 키 값
    @SerializedName("otpKey")
	private String otpKey;
	//키 요청 시간
    @SerializedName("otpKeyTime")
	private String otpKeyTime;

	public String getOtpKey() {
		return otpKey;
	}
	public String getOtpKeyTime() {
		return otpKeyTime;
	}

	public void setOtpKey(String otpKey) {
		this.otpKey = otpKey;
	}
	public void setOtpKeyTime(String otpKeyTime) {
		this.otpKeyTime = otpKeyTime;
	}
}
