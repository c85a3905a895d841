package com.selrefen.baw.bean;

import org.json.JSONObject;

/**
 * The status of a server call: an error code (0 = OK), its message and the returned data.
 */
public class Result extends BaseEntity {

	private int errorCode;
	private String errorMessage;
	private Object resultData;

	public Result() {
	}

	public Result(int errorCode, String errorMessage, Object resultData) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.resultData = resultData;
	}

	/**
	 * Reads a reply of the form {"ErrorCode":n,"ErrorMessage":"..","Data":..}. Data is kept as
	 * text (a string value as it is, anything else as its JSON).
	 */
	public static Result parse(JSONObject json) {
		Object data = json.opt("Data");
		return new Result(json.optInt("ErrorCode", -1), json.optString("ErrorMessage", ""),
				(data == null || data == JSONObject.NULL) ? null : data.toString());
	}

	public boolean OK() {
		return errorCode == 0;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public Object getResultData() {
		return resultData;
	}

	public void setResultData(Object resultData) {
		this.resultData = resultData;
	}
}
