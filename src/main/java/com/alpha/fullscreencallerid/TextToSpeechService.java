package com.alpha.fullscreencallerid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

/**
 * Speaks the "callerName" extra once the speech engine is ready; CallReceiver stops it when the
 * call is answered or ends.
 */
public class TextToSpeechService extends Service implements TextToSpeech.OnInitListener {

	TextToSpeech textToSpeech;
	String callerName;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		callerName = intent.getStringExtra("callerName");
		// The engine starts asynchronously. Speaking waits for onInit.
		textToSpeech = new TextToSpeech(TextToSpeechService.this, this);
		return START_NOT_STICKY;
	}

	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// If the engine fails to start, nothing is spoken. QUEUE_FLUSH drops anything still
			// queued.
			textToSpeech.speak(callerName, TextToSpeech.QUEUE_FLUSH, null, null);
		}
	}

	@Override
	public void onDestroy() {
		// This is null if the service is destroyed before any start.
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}
}
