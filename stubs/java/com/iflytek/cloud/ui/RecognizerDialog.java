// Stand-in for the iFlytek speech SDK's dictation dialog (com.iflytek.cloud.ui.RecognizerDialog).
// There is no speech engine here: init succeeds (onInit 0), and listening ends at once, on the main
// thread, in the listener's onError with a SpeechError saying that no speech engine is available.
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

public class RecognizerDialog {
	/** The SDK's code for a missing speech component. */
	private static final int ERROR_NO_ENGINE = 21001;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, final InitListener initListener) {
		if (initListener != null) {
			handler.post(new Runnable() {
				public void run() {
					initListener.onInit(0);
				}
			});
		}
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		Log.i("RecognizerDialog", "show: no speech engine here");
		final RecognizerDialogListener l = listener;
		if (l == null)
			return;
		handler.post(new Runnable() {
			public void run() {
				l.onError(new SpeechError(ERROR_NO_ENGINE, "本机没有语音识别引擎"));
			}
		});
	}
}
