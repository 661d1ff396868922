/*
 * Starts or stops the caller-display services and the spoken-name service in response to
 * outgoing-call and call-state broadcasts. The "caller_id" preference picks which side is covered:
 * 0 is incoming only, 1 is outgoing only, and 2 (the default) is both. The "caller_name_announcer"
 * preference turns on the spoken name, and contacts whose names are in the excluded list are
 * skipped. Each broadcast gets a fresh receiver, so the static fields carry state from one
 * broadcast to the next. The outgoing number is stored at NEW_OUTGOING_CALL and read at OFFHOOK,
 * and the incoming number is stored at RINGING and read at IDLE.
 */
package com.alpha.fullscreencallerid;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CallReceiver extends BroadcastReceiver {

	private static final String TAG = CallReceiver.class.getSimpleName();
	/**
	 * Set at RINGING and read again at IDLE, when the state broadcast may carry no number.
	 */
	private static String incoming_number = null;
	/**
	 * calltype is "outgoing" after NEW_OUTGOING_CALL and "incoming" after RINGING; OFFHOOK picks
	 * its branch from it.
	 */
	static String calltype, outGoingNumber;
	public static Activity activity;
	/**
	 * Set once the announcement starts at RINGING, so later RINGING broadcasts in the same call
	 * start neither service again; IDLE clears it.
	 */
	static boolean incomingcall = false;
	/**
	 * Each broadcast gets a new receiver, so mobileVolume is static: it keeps the music volume read
	 * at the call's first broadcast, before it was raised, until IDLE writes it back; -1 between calls.
	 */
	static int mobileVolume = -1;
	int width, height;
	TelephonyManager tm;
	AudioManager audioManager;
	Context context;
	WindowManager wm;
	RelativeLayout overlay;
	Display display;
	TextView callerName, callingName;
	RelativeLayout nameLayout, buttonsLayout;
	ImageView callerBG, callButtonsBG;
	ImageButton callAnswer, callEnd;
	/**
	 * Display names of the excluded contacts, refilled from preferences by loadArray on every
	 * broadcast.
	 */
	ArrayList<String> names = new ArrayList<String>();
	boolean silentmode = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate both count as silent, so no volume change and no spoken name happen
		// in those modes.
		switch (audioManager.getRingerMode()) {
		case AudioManager.RINGER_MODE_SILENT:
			silentmode = true;
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			silentmode = true;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			silentmode = false;
			break;
		}
		if (!silentmode) {
			// Only the first broadcast of a call reads the volume; later ones would read the
			// raised value.
			if (mobileVolume < 0) {
				mobileVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			// Music stream goes to maximum so the spoken caller name can be heard; the value kept
			// above is what the IDLE branch writes back.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
			AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
		}
		
		//get caller name/number of prohibited list.
		loadArray(context);

		Intent callServiceIntent = new Intent(context, CallService.class);
		Bundle callServiceIntentBundle = new Bundle();

		Intent outGoingCallServiceIntent = new Intent(context,
				OutGoingCallService.class);
		Bundle outGoingCallServiceBundle = new Bundle();

		Intent textToSpeechServiceIntent = new Intent(context,
				TextToSpeechService.class);
		Bundle textToSpeechServiceBundle = new Bundle();

		// outgoing call
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {

			// Kept in a static field so the OFFHOOK broadcast that follows can look it up.
			outGoingNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			calltype = "outgoing";
		} else { // call state change
			tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The state is read from TelephonyManager rather than from the intent.
			switch (tm.getCallState()) {

			case TelephonyManager.CALL_STATE_IDLE:

				incomingcall = false;
				// Stops CallService when incoming calls are covered and the caller is not
				// excluded. The inner lookup turns the number into a display name, or returns the
				// number itself when no contact matches. The outer call looks up that result again
				// and falls back to it unchanged.
				if ((PreferenceManager.getDefaultSharedPreferences(context)
						.getInt("caller_id", 2) == 0 || PreferenceManager
						.getDefaultSharedPreferences(context).getInt(
								"caller_id", 2) == 2)
						&& !names.contains(getContactName(
								context,
								getContactName(context,
										incoming_number)))) {
					Intent stopService = new Intent(context, CallService.class);
					context.stopService(stopService);
				}

				if ((PreferenceManager.getDefaultSharedPreferences(context)
						.getInt("caller_id", 2) == 1 || PreferenceManager
						.getDefaultSharedPreferences(context).getInt(
								"caller_id", 2) == 2)
						&& !names.contains(getContactName(
								context,
										getContactName(context,
										outGoingNumber)))) {
					Intent stopOutGoingCallService = new Intent(context,
							OutGoingCallService.class);
					context.stopService(stopOutGoingCallService);
				}
				// The announcement is stopped only when it could have been started, that is with
				// the announcer on and the ringer not silent.
				if (PreferenceManager.getDefaultSharedPreferences(
						context).getBoolean( "caller_name_announcer", false)) {
					if (!silentmode) {
						context.stopService(textToSpeechServiceIntent);
					}
				}
				if (!silentmode) {
					// Writes back the volume saved at the call's first broadcast.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mobileVolume, 
																			AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND);
				}
				// Reset so the next call's first broadcast takes a fresh reading.
				mobileVolume = -1;
				break;

			case TelephonyManager.CALL_STATE_RINGING:

				// "incoming_number" is the key of TelephonyManager.EXTRA_INCOMING_NUMBER; it can
				// be absent, which leaves this null.
				incoming_number = intent.getStringExtra("incoming_number");

				calltype = "incoming";

				if ((PreferenceManager.getDefaultSharedPreferences(context)
						.getInt("caller_id", 2) == 0 || PreferenceManager
						.getDefaultSharedPreferences(context).getInt(
								"caller_id", 2) == 2)
						&& !names.contains(getContactName(
								context,
										getContactName(context, incoming_number)))
						&& !incomingcall) {
					// CallService gets both the resolved name and the raw number.
					callServiceIntentBundle.putString("callerName",
							getContactName(context, incoming_number));
					callServiceIntentBundle.putString("number", incoming_number);
					callServiceIntent.putExtras(callServiceIntentBundle);
					context.startService(callServiceIntent);

				}
				if (PreferenceManager.getDefaultSharedPreferences(
						context).getBoolean("caller_name_announcer",false)) {
					// A ringing broadcast without the number announces nothing.
					if (!silentmode && !incomingcall && incoming_number != null) {
					
					// replace("", " ") puts a space between every character, e.g. "123" becomes "1
					// 2 3" after trim, so an unknown number is read out digit by digit; the contacts
					// lookup ignores the spaces, so a known contact's name is spoken.
					textToSpeechServiceBundle.putString(
							"callerName",
							getContactName(
									context,
									(intent.getStringExtra("incoming_number"))
											.replace("", " ").trim()));
					textToSpeechServiceIntent.putExtras(textToSpeechServiceBundle);
					context.startService(textToSpeechServiceIntent);
					incomingcall = true;
					}
				}
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:

				// Going off-hook after NEW_OUTGOING_CALL is an outgoing call; otherwise a ringing
				// call was answered.
				if (calltype != null && calltype.equals("outgoing")) {
					// outgoing

					if (PreferenceManager.getDefaultSharedPreferences(context)
							.getInt("caller_id", 2) == 1
							|| PreferenceManager
									.getDefaultSharedPreferences(context)
									.getInt("caller_id", 2) == 2) {
						if (!names.contains(getContactName(
							context,
											getContactName(context,outGoingNumber)))) {
							outGoingCallServiceBundle.putString("callerName",
									getContactName(context, outGoingNumber));
							outGoingCallServiceBundle.putString("number",
									outGoingNumber);
							outGoingCallServiceIntent
									.putExtras(outGoingCallServiceBundle);
							context.startService(outGoingCallServiceIntent);
						}
					}
				} else {
					// Answering an incoming call cuts the spoken announcement short.
					if (PreferenceManager.getDefaultSharedPreferences(
							context).getBoolean( "caller_name_announcer",false)) {
						context.stopService(textToSpeechServiceIntent);

					}
				}
				break;
			}
		}

	}

	//get contact name
	public String getContactName(Context context, String phoneNumber) {
		// PhoneLookup's filter URI matches a phone number against contacts, so the number is
		// URI-encoded and appended as the path.
		ContentResolver cr = context.getContentResolver();
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		Cursor cursor = cr.query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// A null cursor returns null, not the number.
		if (cursor == null) {
			return null;
		}
		String contactName = null;
		if (cursor.moveToFirst()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// With no matching contact the input comes back as is, e.g. "5551234" returns "5551234".
		if (contactName == null) {
			contactName = phoneNumber;
		}
		return contactName;
	}

	//get restricted number list
	public void loadArray(Context mContext) {
		// Reads the list EditSettings.saveArray writes: the count is under "Status_size" and each
		// Contact is JSON under "Status_0" to "Status_(n-1)". Only the names are kept.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		names.clear();
		int size = sharedPreferences.getInt("Status_size", 0);

		for (int i = 0; i < size; i++) {

			Gson gson = new Gson();
			String json = sharedPreferences.getString("Status_" + i, null);
			Contact obj = gson.fromJson(json, Contact.class);
			names.add(obj.name);
		}

	}
}
