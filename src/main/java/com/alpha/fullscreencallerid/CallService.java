/*
 * Draws a full-screen window over other apps that shows a caller's name and number, styled from a
 * stored theme, with an answer and an end button. The first start builds the window, themes it,
 * wires the buttons and attaches it. Later starts only replace the two texts, so the window built
 * first stays in place. The buttons go through answer() and end(), which pass the request to
 * TelecomManager. onDestroy takes the window down. Subclasses change behaviour by overriding
 * getThemePreferences, answer and end.
 */
package com.alpha.fullscreencallerid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Full-screen caller screen over every app, drawn with the theme chosen in Themes. CallReceiver
 * starts it with "callerName" and "number" and stops it at IDLE, which takes the screen away.
 */
public class CallService extends Service {

	WindowManager wm;
	WindowManager.LayoutParams params;
	/**
	 * Stays null until the first start has built the window; onStartCommand and onDestroy both use
	 * it to tell whether there is a window.
	 */
	RelativeLayout overlay;
	TextView callerName, callingName;
	RelativeLayout nameLayout, buttonsLayout;
	ImageView callerBG, callButtonsBG;
	ImageButton callAnswer, callEnd;
	SharedPreferences preferences;

	/**
	 * Returning null means clients cannot bind; the service only runs through startService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start for the same call only updates the texts of the screen already shown.
		if (overlay == null) {
			wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			params = new WindowManager.LayoutParams();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.MATCH_PARENT;
			// An overlay window type lets the screen cover other apps, which needs the
			// draw-over-other-apps permission.
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			// The only flag set, so the window keeps the default focus and touch handling and
			// takes the button taps.
			params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			// Translucent so any transparent parts of the theme images blend over what lies
			// beneath.
			params.format = PixelFormat.TRANSLUCENT;
			// Inflating with a null parent drops the root's layout attributes; the window size
			// comes from params instead.
			overlay = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null);

			callerBG = (ImageView) overlay.findViewById(R.id.callerbg);
			nameLayout = (RelativeLayout) overlay.findViewById(R.id.namelayout);
			callerName = (TextView) overlay.findViewById(R.id.callername);
			callingName = (TextView) overlay.findViewById(R.id.callingname);
			buttonsLayout = (RelativeLayout) overlay.findViewById(R.id.buttonslayout);
			callButtonsBG = (ImageView) overlay.findViewById(R.id.callbuttonsbg);
			callAnswer = (ImageButton) overlay.findViewById(R.id.callanswer);
			callEnd = (ImageButton) overlay.findViewById(R.id.callend);

			// Nothing stored yet means the first theme of Themes, fruits.
			preferences = getThemePreferences();
			// Each key holds a drawable resource id saved for the theme, so the stored int goes
			// straight into setImageResource or setBackgroundResource.
			callerBG.setImageResource(preferences.getInt("bg", R.drawable.fruits_bg));
			callButtonsBG.setImageResource(preferences.getInt("callButtonsBG", R.drawable.fruits_flowers_call_buttons_bg));
			callAnswer.setBackgroundResource(preferences.getInt("callAnswer", R.drawable.fruits_answer_button_selector));
			callEnd.setBackgroundResource(preferences.getInt("callEnd", R.drawable.fruits_end_button_selector));
			// One "color" value, an ARGB int, tints both texts.
			callerName.setTextColor(preferences.getInt("color", Color.WHITE));
			callingName.setTextColor(preferences.getInt("color", Color.WHITE));

			callAnswer.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					answer();
				}
			});
			callEnd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					end();
				}
			});
			// Attached last, so the window appears already themed and with working buttons.
			wm.addView(overlay, params);
		}
		// A missing extra gives null, and the TextView then shows empty text.
		callerName.setText(intent.getStringExtra("callerName"));
		callingName.setText(intent.getStringExtra("number"));
		// If the process is killed, the service is not restarted, so no screen comes back for a
		// call that has ended.
		return START_NOT_STICKY;
	}

	/**
	 * A hook that PreviewCallService overrides to read the preview theme's file instead of the
	 * chosen one.
	 */
	SharedPreferences getThemePreferences() {
		return getSharedPreferences("callerID", MODE_PRIVATE);
	}

	/**
	 * PreviewCallService overrides this so a preview never touches a real call.
	 */
	void answer() {
		((TelecomManager) getSystemService(TELECOM_SERVICE)).acceptRingingCall();
	}

	// The call ends, and the IDLE broadcast that follows stops this service.
	void end() {
		((TelecomManager) getSystemService(TELECOM_SERVICE)).endCall();
	}

	/**
	 * removeView runs only if a start attached the window; a service destroyed before any start
	 * has none to remove.
	 */
	@Override
	public void onDestroy() {
		if (overlay != null) {
			wm.removeView(overlay);
		}
		super.onDestroy();
	}
}
