/*
 * Receives the upload server's JSON reply through Gson, keeping the result as a raw int that
 * getResultType maps to ResultType on each read. The setters let ImageUpload build a failure reply
 * itself when no usable JSON arrives.
 */
package com.evsato.sdk.server20.image;

import com.evsato.sdk.server20.type.ResultType;

import com.google.gson.annotations.SerializedName;

public class ImageUploadResponse {
	@SerializedName("apiName")
	private String apiName;
	@SerializedName("result")
	private int result;
	@SerializedName("data")
	private String data;

	public String getApiName() {
		return apiName;
	}

	public String getData() {
		return data;
	}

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
