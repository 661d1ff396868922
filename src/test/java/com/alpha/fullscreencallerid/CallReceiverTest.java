/*
 * Drives CallReceiver with phone-state and outgoing-call broadcasts, with contacts served by
 * ContactsProvider. Each test checks which services the receiver starts or stops and what extras
 * they carry. Where the screen, speech, volume or buttons matter, it then builds the started
 * service from the recorded intent. RecordingTelecomManager captures what the buttons ask of
 * TelecomManager. setUp resets all state the tests share.
 */
package com.alpha.fullscreencallerid;

import static com.alpha.fullscreencallerid.EditSettingsTest.addContact;
import static com.alpha.fullscreencallerid.ThemesTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallReceiverTest.RecordingTelecomManager.class)
public class CallReceiverTest {

	/** Records the calls the screen's buttons make, which Robolectric's own shadow drops. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecomManager extends ShadowTelecomManager {
		/**
		 * Static, so it outlives each test; setUp clears it.
		 */
		static List<String> calls = new ArrayList<String>();

		@Implementation
		protected void acceptRingingCall() {
			calls.add("accept");
		}

		@Implementation
		public boolean endCall() {
			calls.add("end");
			// Reports success for every end request.
			return true;
		}
	}

	Application application;
	ShadowApplication shadowApplication;
	SharedPreferences preferences;

	@Before
	public void setUp() {
		application = RuntimeEnvironment.getApplication();
		shadowApplication = shadowOf(application);
		preferences = PreferenceManager.getDefaultSharedPreferences(application);
		// Registers the contacts provider under the real authority, so the receiver's number
		// lookup finds the contacts the tests add.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// The receiver keeps this state in static fields, which would otherwise carry over from
		// one test into the next.
		CallReceiver.incomingcall = false;
		CallReceiver.mobileVolume = -1;
		RecordingTelecomManager.calls.clear();
	}

	/**
	 * Sets the shadow's call state before sending the broadcast, then runs the main looper so the
	 * receiver has handled it before the next assertion.
	 */
	void phoneState(int state, String number) {
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		application.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void dial(String number) {
		application.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pops one entry from the queue of started services and checks its class, so calls must follow
	 * the order the receiver starts them in.
	 */
	Intent nextStarted(Class<?> service) {
		Intent intent = shadowApplication.getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void ringingShowsTheCallerOnTheThemedScreenUntilIdle() {
		addContact("Alice", "5551234");
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		Intent intent = nextStarted(CallService.class);
		assertEquals("Alice", intent.getStringExtra("callerName"));

		// Robolectric only records startService, so the service is built from the recorded intent
		// and run to check the window.
		CallService service = Robolectric.buildService(CallService.class, intent).create().startCommand(0, 1).get();
		assertTrue(service.overlay.isAttachedToWindow());
		assertEquals("Alice", service.callerName.getText().toString());
		assertEquals("5551234", service.callingName.getText().toString());
		// No theme selected yet: the first one, fruits.
		assertEquals(R.drawable.fruits_bg, drawn(service.callerBG));
		service.callAnswer.performClick();
		service.callEnd.performClick();
		// Answer is clicked first, so the recorded order proves each button made its own request.
		assertEquals(Arrays.asList("accept", "end"), RecordingTelecomManager.calls);

		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(CallService.class.getName(), shadowApplication.getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void uncheckedContactOrOutgoingOnlyShowsNoIncomingScreen() {
		addContact("Alice", "5551234");
		// Stores one contact as unchecked, in the format EditSettings saves; a ringing call from
		// that number starts no screen.
		preferences.edit().putInt("Status_size", 1).putString("Status_0", "{\"name\":\"Alice\",\"phNumber\":\"5551234\"}").commit();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertNull(shadowApplication.getNextStartedService());

		// With the list emptied and caller_id 1 (outgoing only), an incoming call still starts
		// nothing.
		preferences.edit().putInt("Status_size", 0).putInt("caller_id", 1).commit();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertNull(shadowApplication.getNextStartedService());
	}

	@Test
	public void dialledCallShowsTheCalleeWithEndOnlyUnlessIncomingOnly() {
		// An earlier call from a contact unchecked in Edit must not keep this screen up at IDLE.
		addContact("Alice", "5551234");
		preferences.edit().putInt("Status_size", 1).putString("Status_0", "{\"name\":\"Alice\",\"phNumber\":\"5551234\"}").commit();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		addContact("Bob", "5559876");
		// Dialling alone starts nothing; the outgoing screen starts only at the OFFHOOK that
		// follows.
		dial("5559876");
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		Intent intent = nextStarted(OutGoingCallService.class);
		OutGoingCallService service = Robolectric.buildService(OutGoingCallService.class, intent).create().startCommand(0, 1).get();
		assertEquals("Bob", service.callerName.getText().toString());
		// The outgoing screen hides Answer.
		assertEquals(View.GONE, service.callAnswer.getVisibility());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(OutGoingCallService.class.getName(), shadowApplication.getNextStoppedService().getComponent().getClassName());

		// caller_id 0 is incoming only, so a dialled call gets no screen.
		preferences.edit().putInt("caller_id", 0).commit();
		dial("5559876");
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertNull(shadowApplication.getNextStartedService());
	}

	@Test
	public void announcerSpeaksTheContactOrTheDigitsOneByOne() {
		preferences.edit().putBoolean("caller_name_announcer", true).commit();
		addContact("Alice", "5551234");
		AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
		// Music volume 3 is the level to get back after the call.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		// The first ringing broadcast may come without the number; the next one holds it.
		phoneState(TelephonyManager.CALL_STATE_RINGING, null);
		// Even without a number the first broadcast starts the screen; the second start below only
		// refills its texts.
		nextStarted(CallService.class);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// While it rings, music volume is raised to its maximum.
		assertEquals(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		nextStarted(CallService.class);
		Intent speech = nextStarted(TextToSpeechService.class);
		assertEquals("Alice", speech.getStringExtra("callerName"));
		TextToSpeechService service = Robolectric.buildService(TextToSpeechService.class, speech).create().startCommand(0, 1).get();
		// The engine never gets ready under Robolectric, so onInit is fired by hand.
		shadowOf(service.textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Alice", shadowOf(service.textToSpeech).getLastSpokenText());
		// Answering stops the speech service.
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertEquals(TextToSpeechService.class.getName(), shadowApplication.getNextStoppedService().getComponent().getClassName());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		// IDLE puts music volume back to the 3 saved above.
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		phoneState(TelephonyManager.CALL_STATE_RINGING, "987");
		nextStarted(CallService.class);
		// A number with no contact is spoken as its digits separated by spaces: "987" becomes "9 8
		// 7".
		assertEquals("9 8 7", nextStarted(TextToSpeechService.class).getStringExtra("callerName"));
	}
}
