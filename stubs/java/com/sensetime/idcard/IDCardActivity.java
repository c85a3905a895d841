// Stand-in for the SenseTime ID-card scanner screen (com.sensetime.idcard.IDCardActivity). There is
// no camera here, so it finishes at once with the scanner's "no camera" result code (2).
package com.sensetime.idcard;

import android.app.Activity;
import android.os.Bundle;

public class IDCardActivity extends Activity {
	private static final int RESULT_NO_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_NO_CAMERA);
		finish();
	}
}
