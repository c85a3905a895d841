// Stand-in for the iFlytek speech SDK's error (com.iflytek.cloud.SpeechError): a code and its text.
package com.iflytek.cloud;

public class SpeechError extends Exception {
	private final int errorCode;
	private final String description;

	public SpeechError(int errorCode, String description) {
		super(description);
		this.errorCode = errorCode;
		this.description = description;
	}

	/** The text for the user, with the code appended when withCode is true. */
	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + errorCode + ")" : description;
	}
}
