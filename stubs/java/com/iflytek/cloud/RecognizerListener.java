// Stand-in for the iFlytek speech SDK's recognition callback (com.iflytek.cloud.RecognizerListener),
// in the form with the one-argument onVolumeChanged that ui/Search and ui/SearchOneType implement.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onError(SpeechError error);

	void onEndOfSpeech();

	void onResult(RecognizerResult results, boolean isLast);

	void onVolumeChanged(int volume);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
