/*
 * Lets the user set which call directions get the caller screen and whether the caller's name is
 * spoken. On creation, both widgets are loaded from the default SharedPreferences, falling back to
 * 2 and false. Only then are the listeners attached. Each change is committed at once. These
 * default preferences are the ones the call tests write.
 */
package com.alpha.fullscreencallerid;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Writes the two settings CallReceiver reads: caller_id (0 incoming, 1 outgoing, 2 both) and
 * caller_name_announcer.
 */
public class SettingsActivity extends Activity {

	RadioGroup callerId;
	CheckBox callerNameAnnouncer;
	SharedPreferences preferences;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		preferences = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		callerId = (RadioGroup) findViewById(R.id.caller_id);
		callerNameAnnouncer = (CheckBox) findViewById(R.id.caller_name_announcer);

		// The radio buttons stand in caller_id order, so a button's index is the value.
		((RadioButton) callerId.getChildAt(preferences.getInt("caller_id", 2))).setChecked(true);
		// A missing key means the announcer is off.
		callerNameAnnouncer.setChecked(preferences.getBoolean("caller_name_announcer", false));

		// Attached after the stored values are loaded, so setting the checks at startup does not
		// write them back.
		callerId.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferences.Editor editor = preferences.edit();
				// checkedId is a view id, not a position, so it is turned into the child index
				// first; checking the second button stores 1.
				editor.putInt("caller_id", group.indexOfChild(findViewById(checkedId)));
				// commit writes synchronously, so the value is stored by the time this listener
				// returns.
				editor.commit();
			}
		});
		callerNameAnnouncer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("caller_name_announcer", isChecked);
				editor.commit();
			}
		});
	}
}
