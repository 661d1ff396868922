/*
 * Lists every contact that has a phone number, each with a checkbox, so the user can exclude
 * contacts from the caller-ID screens. Unchecking a row adds that contact to unselectedContacts,
 * and checking it again removes the contact. The list is saved to default preferences as
 * "Status_size" plus one JSON entry per contact, and CallReceiver reads those names back. Saved
 * exclusions are loaded in onCreate, before onStart fills the contact list and attaches the
 * adapter. Contacts are matched by equal name and number, not by object identity. An interstitial
 * ad is requested on create and shown as soon as it loads.
 */
package com.alpha.fullscreencallerid;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.util.ArrayList;

public class EditSettings extends Activity {

	ListView listView;
	ArrayList<Contact> contacts = new ArrayList<Contact>();
	/**
	 * Excluded contacts; a row is drawn checked exactly when its contact is not in this list.
	 */
	ArrayList<Contact> unselectedContacts = new ArrayList<Contact>();
	SharedPreferences sharedPreferences;
	AdRequest adRequest;
	InterstitialAd interstitial;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_settings);

		listView = (ListView) findViewById(R.id.listview);
		// Loaded before onStart attaches the adapter, so the first draw already shows the saved
		// exclusions.
		loadArray(EditSettings.this);

		interstitial = new InterstitialAd(EditSettings.this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.setAdListener(new AdListener() {

			public void onAdLoaded() {
				displayInterstitial();
				super.onAdLoaded();
			}

			// Called when an ad request failed.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				String.format("onAdFailedToLoad (%s)",
						getErrorReason(errorCode));				
				super.onAdFailedToLoad(errorCode);
			}
		});

		// Create ad request.
		adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);

	}

	protected void onStart() {
		// Taps are handled on the whole row because getView disables the checkbox itself. The
		// listener flips the box and keeps unselectedContacts in step.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkbox);
				// A checked box becomes unchecked and its contact is added, but only if it is not
				// already present, so no duplicates are saved.
				if (checkBox.isChecked()) {
					checkBox.setChecked(!checkBox.isChecked());
					if (!contains(unselectedContacts,
							contacts.get(pos))) {
						unselectedContacts.add(contacts.get(pos));
					}
				} else {
					checkBox.setChecked(!checkBox.isChecked());
					if (contains(unselectedContacts,
							contacts.get(pos))) {
						remove(unselectedContacts,
								contacts.get(pos));
					}
				}

				Log.e("", "");

			}
		});

		// contacts is cleared and reloaded on every onStart, and the adapter reads that list
		// directly rather than holding a copy.
		listView.setAdapter(new ListviewAdapter());
		getAllContacts();

		super.onStart();
	}

	public void getAllContacts() {
		contacts.clear();
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr
				.query(ContactsContract.Contacts.CONTENT_URI,
						null,
						null,
						null,
						null);

		// HAS_PHONE_NUMBER is stored as text, so it is parsed before the comparison; contacts
		// without a number are left out.
		if (cursor.moveToFirst()) {

			do {

				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				if (Integer
						.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {

					Cursor pCur = cr
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ " = ?",
									new String[] { contactId }, null);
					// only the first number of each contact is listed
					if (pCur.moveToNext()) {

						String contactNumber = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						String name = pCur
								.getString(pCur
										.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
						Contact contact = new Contact();
						contact.name = name;
						contact.phNumber = contactNumber;
						contacts.add(contact);

					}
					pCur.close();

				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	class ListviewAdapter extends BaseAdapter {
		LayoutInflater inflater;

		HolderView holder;

		@Override
		public int getCount() {

			return contacts.size();
		}

		@Override
		public Object getItem(int pos) {

			return null;
		}

		@Override
		public long getItemId(int pos) {

			return 0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A fresh holder is built on each call, but a recycled row replaces it with the one
			// stored in its tag.
			holder = new HolderView();
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (view == null) {
				view = inflater.inflate(R.layout.edit_item, parent, false);

				holder.contactName = (TextView) view.findViewById(R.id.name);
				holder.contactNumber = (TextView) view
						.findViewById(R.id.phonenumber);
				holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				// Disabled so the tap reaches the list's item click listener instead of toggling
				// the box directly.
				holder.checkBox.setEnabled(false);
				view.setTag(holder);

			} else {
				holder = (HolderView) view.getTag();
			}

			holder.contactName.setText(contacts.get(pos).name);
			holder.contactNumber.setText(contacts.get(pos).phNumber);
			// The checked state is set on every bind, because recycled rows keep the state of the
			// contact they showed before.
			if (contains(unselectedContacts, contacts
					.get(pos))) {
				holder.checkBox.setChecked(false);
			} else {
				holder.checkBox.setChecked(true);
			}

			return view;
		}
	}

	public class HolderView {

		TextView contactName, contactNumber;
		CheckBox checkBox;
	}

	public void loadArray(Context mContext) {
		// The exact inverse of saveArray, using the same keys and the same Gson form of Contact.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		unselectedContacts.clear();
		int size = sharedPreferences.getInt("Status_size", 0);

		for (int i = 0; i < size; i++) {

			Gson gson = new Gson();
			String json = sharedPreferences.getString("Status_" + i, null);
			Contact obj = gson.fromJson(json, Contact.class);
			unselectedContacts.add(obj);
		}

	}

	@Override
	protected void onPause() {
		// Exclusions are saved whenever the screen leaves the foreground; onBackPressed saves too.
		saveArray();
		super.onPause();
	}

	/**
	 * Writes the count first and then overwrites "Status_0" onward. Readers stop at "Status_size",
	 * so entries past a smaller new count are ignored: going from 3 to 1 leaves "Status_1" and
	 * "Status_2" unread. commit writes at once and returns whether it succeeded.
	 */
	public boolean saveArray() {
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt("Status_size", unselectedContacts.size());

		for (int i = 0; i < unselectedContacts.size(); i++) {
			editor.remove("Status_" + i);

			Gson gson = new Gson();
			String json = gson.toJson(unselectedContacts.get(i));

			editor.putString("Status_" + i, json);
		}

		return editor.commit();
	}

	public void onBackPressed() {
		saveArray();
		super.onBackPressed();
	}

	/**
	 * True when any entry has both an equal name and an equal number; an empty list gives false.
	 */
	public boolean contains(ArrayList<Contact> unselected,
			 Contact currentObj) {
		boolean success = false;
		for(Contact obj : unselected) {
			if (obj.name.equals(currentObj.name) && obj.phNumber.equals(currentObj.phNumber)) {
				success = true;
				break;
			} else{
				success = false;
			}
		}
		return success;
	}

	public void remove(ArrayList<Contact> unselected,
			 Contact currentObj) {
		// Removes the first match only. The break ends the loop right after the removal, before
		// the for-each iterator moves on, which would otherwise throw
		// ConcurrentModificationException.
		for(Contact obj : unselected) {
			if (obj.name.equals(currentObj.name) && obj.phNumber.equals(currentObj.phNumber)) {
				unselected.remove(obj);
				break;
			} 
		}		

	}
	
	/**
	 * Called from onAdLoaded, so the ad appears as soon as it arrives.
	 */
	public void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			
			Log.e("", "Interstitial ad was not ready to be shown.");
		}
	}

	/**
	 * Codes outside these four give an empty string.
	 */
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
}
