// Stand-in for the iFlytek speech SDK's result holder (com.iflytek.cloud.RecognizerResult): the
// result JSON text.
package com.iflytek.cloud;

public class RecognizerResult {
	private final String resultString;

	public RecognizerResult(String resultString) {
		this.resultString = resultString;
	}

	public String getResultString() {
		return resultString;
	}
}
