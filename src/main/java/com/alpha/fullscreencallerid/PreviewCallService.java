package com.alpha.fullscreencallerid;

import android.content.SharedPreferences;

/**
 * Shows the caller screen with the theme that Themes' Preview wrote, leaving the chosen one alone.
 * Either button closes the preview and lets Back work on Themes again.
 */
public class PreviewCallService extends CallService {

	@Override
	SharedPreferences getThemePreferences() {
		return getSharedPreferences("previewcallerID", MODE_PRIVATE);
	}

	@Override
	void answer() {
		end();
	}

	@Override
	void end() {
		// Cleared before stopping, so Back finishes Themes again. onDestroy then removes the
		// screen.
		Themes.previewclicked = false;
		stopSelf();
	}
}
