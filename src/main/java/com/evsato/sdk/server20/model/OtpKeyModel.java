package com.evsato.sdk.server20.model;

import f.a.b.z.c_2;

import java.io.Serializable;

//OTP 키 데이터 모델
public class OtpKeyModel implements Serializable {
	//OTP 키 값
    @c_2("otpKey")
	private String otpKey;
	//키 요청 시간
    @c_2("otpKeyTime")
	private String otpKeyTime;

	public String getOtpKey() {
		return otpKey;
	}
	/**
	 * otpKeyTime is returned as the raw string; nothing here parses it.
	 */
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
