/*
 * Tests the screen that lists contacts with checkboxes. The saved list holds only the unchecked
 * contacts, as Status_size plus one JSON string per entry, Status_0 onward. The list is written on
 * pause and on Back, and read back into the boxes on the next launch. addContact, box and tap are
 * shared with the other tests.
 */
package com.alpha.fullscreencallerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import contacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class EditSettingsTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	/**
	 * A null number makes a contact without a phone, which the list leaves out.
	 */
	static void addContact(String name, String number) {
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
	}

	static CheckBox box(ListView list, int pos) {
		return (CheckBox) list.getChildAt(pos).findViewById(R.id.checkbox);
	}

	/**
	 * getChildAt(pos) equals the row at pos only while every row is on screen, as with these short
	 * lists.
	 */
	static void tap(ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos), pos, 0);
	}

	@Test
	public void uncheckedContactsAreSavedAndShownUncheckedNextTime() {
		addContact("Alice", "5551234");
		addContact("Nobody", null);
		addContact("Bob", "5559876");
		ActivityController<EditSettings> controller = Robolectric.buildActivity(EditSettings.class).setup();
		ListView list = controller.get().listView;
		// Three contacts were added, but the one without a number is not listed.
		assertEquals(2, list.getCount());
		assertTrue(box(list, 0).isChecked() && box(list, 1).isChecked());

		tap(list, 1);
		assertFalse(box(list, 1).isChecked());
		// Pausing saves the list; only the unchecked second row is stored.
		controller.pause();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(controller.get());
		assertEquals(1, preferences.getInt("Status_size", 0));
		assertEquals("{\"name\":\"Bob\",\"phNumber\":\"5559876\"}", preferences.getString("Status_0", null));

		EditSettings again = Robolectric.buildActivity(EditSettings.class).setup().get();
		assertTrue(box(again.listView, 0).isChecked());
		assertFalse(box(again.listView, 1).isChecked());
		tap(again.listView, 1);
		assertTrue(box(again.listView, 1).isChecked());
		// Re-checking the only unchecked contact and pressing Back saves an empty list.
		again.onBackPressed();
		assertEquals(0, preferences.getInt("Status_size", 1));
	}
}
