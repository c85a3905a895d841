// Stand-in for the SenseTime liveness-check screen (com.sensetime.stlivenesslibrary.ui.LivenessActivity).
// There is no camera here, so it writes nothing into the EXTRA_RESULT_PATH folder and finishes at once
// with the "no camera" result code (2).
package com.sensetime.stlivenesslibrary.ui;

import android.app.Activity;
import android.os.Bundle;

public class LivenessActivity extends Activity {
	public static final String EXTRA_RESULT_PATH = "com.sensetime.liveness.resultPath";
	private static final int RESULT_NO_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_NO_CAMERA);
		finish();
	}
}
