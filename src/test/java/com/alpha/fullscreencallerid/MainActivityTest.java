/*
 * Tests the launcher screen: its four menu tiles, and the voice-data check it starts at launch.
 * The check's result turns the announcer on only when nothing is stored yet. Each screen that sets
 * up ads must still be running after setup, because every ad load is answered with no fill.
 */
package com.alpha.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void menuTilesOpenThemesSettingsEditAndTheStoreSearch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// Launch first starts the voice-data check; taking it off the queue leaves only the tiles'
		// launches for the loop.
		shadow.getNextStartedActivity(); // the voice data check
		String[] names = { "Themes", "Settings", "Edit", "More" };
		Class<?>[] screens = { Themes.class, SettingsActivity.class, EditSettings.class };
		for (int pos = 0; pos < 4; pos++) {
			View tile = activity.gridView.getChildAt(pos);
			assertEquals(names[pos], ((TextView) tile.findViewById(R.id.menu_item_name)).getText().toString());
			activity.gridView.performItemClick(tile, pos, 0);
			Intent started = shadow.getNextStartedActivity();
			// The first three tiles open app screens; the fourth sends a view intent to an
			// app-store search.
			if (pos < 3) {
				assertEquals(screens[pos].getName(), started.getComponent().getClassName());
			} else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals("market://search?q=pub:ExampleDev", started.getDataString());
			}
		}
	}

	@Test
	public void voiceDataPassTurnsTheAnnouncerOnTheFirstTimeOnly() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent check = shadowOf(activity).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// A failed check leaves the announcer off; a passed one turns it on.
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertFalse(preferences.getBoolean("caller_name_announcer", false));
		shadowOf(activity).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertTrue(preferences.getBoolean("caller_name_announcer", false));

		// The user turns it off; the check on the next launch leaves that choice alone.
		preferences.edit().putBoolean("caller_name_announcer", false).commit();
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new activity gets a passed check too, but the choice stored above wins.
		shadowOf(again).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		assertFalse(preferences.getBoolean("caller_name_announcer", false));
	}

	@Test
	public void adRequestsAnsweredNoFillLeaveEachScreenRunning() {
		// EditSettings reads contacts when it is set up, so the provider must be registered first.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		for (Class<? extends Activity> screen : new Class[] { MainActivity.class, Themes.class, EditSettings.class }) {
			// Ads answered with no fill must not close the screen that asked for them.
			assertFalse(Robolectric.buildActivity(screen).setup().get().isFinishing());
		}
	}
}
