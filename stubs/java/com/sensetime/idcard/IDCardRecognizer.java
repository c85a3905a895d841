// Stand-in for the SenseTime ID-card recognizer (com.sensetime.idcard.IDCardRecognizer): only the
// scan mode the app passes to IDCardActivity.
package com.sensetime.idcard;

public class IDCardRecognizer {
	public enum Mode {
		FRONT
	}
}
