/*
 * Checks that SettingsActivity starts with both directions and the announcer off, stores each tap
 * at once, and shows the stored values on its next launch.
 */
package com.alpha.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Test
	public void showsAndStoresCallerIdAndAnnouncer() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Nothing stored: both call directions, announcer off.
		assertEquals(2, settings.callerId.indexOfChild(settings.findViewById(settings.callerId.getCheckedRadioButtonId())));
		assertFalse(settings.callerNameAnnouncer.isChecked());

		// Clicking the second radio button stores caller_id 1 without any save step.
		settings.callerId.getChildAt(1).performClick();
		settings.callerNameAnnouncer.performClick();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals(1, preferences.getInt("caller_id", 2));
		assertTrue(preferences.getBoolean("caller_name_announcer", false));

		// A fresh activity must read both values back from preferences.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertTrue(((RadioButton) again.callerId.getChildAt(1)).isChecked());
		assertTrue(again.callerNameAnnouncer.isChecked());
	}
}
