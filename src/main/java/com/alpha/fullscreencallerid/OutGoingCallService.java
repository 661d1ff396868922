package com.alpha.fullscreencallerid;

import android.content.Intent;
import android.view.View;

/**
 * The caller screen for a dialled call: the same themed screen as CallService, with End only.
 */
public class OutGoingCallService extends CallService {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = super.onStartCommand(intent, flags, startId);
		// This runs after every start, including repeats that only update the texts of the screen
		// already shown.
		callAnswer.setVisibility(View.GONE);
		return result;
	}
}
