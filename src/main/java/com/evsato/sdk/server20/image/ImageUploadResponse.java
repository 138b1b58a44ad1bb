package com.evsato.sdk.server20.image;

import com.evsato.sdk.server20.type.ResultType;

import f.a.b.z.c_2;

public class ImageUploadResponse {
	@c_2("apiName")
	private String apiName;
	@c_2("result")
	private int result;
	@c_2("data")
	private String data;

	public String getApiName() {
		return apiName;
	}

	public String getData() {
		return data;
	}

	/**
	 * result is kept as the raw int and mapped through ResultType.getType on every call.
	 */
	public ResultType getResultType() {
		return ResultType.getType(result);
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
