package contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts provider (authority ContactsContract.AUTHORITY), which
 * Robolectric lacks. It keeps the contacts inserted through ContentResolver.insert (a
 * Contacts.DISPLAY_NAME and, optionally, a Phone.NUMBER) and answers the queries the app makes:
 * the contact list, one contact's Uri, a contact's phones ("contact_id = ?") and the phone lookup.
 */
public class ContactsProvider extends ContentProvider {

	/** Each entry is { _ID, DISPLAY_NAME, NUMBER }; NUMBER is null for a contact without one. */
	List<String[]> contacts = new ArrayList<String[]>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = contacts.size() + 1;
		contacts.add(new String[] { String.valueOf(id), values.getAsString(Contacts.DISPLAY_NAME),
				values.getAsString(Phone.NUMBER) });
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	/**
	 * Projection, selection and sortOrder are ignored, and columns are fixed per path; the real
	 * provider applies them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> path = uri.getPathSegments();
		MatrixCursor cursor;
		if (path.get(0).equals("phone_lookup")) {
			cursor = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME });
			for (String[] contact : contacts) {
				if (contact[2] != null && PhoneNumberUtils.compare(contact[2], uri.getLastPathSegment())) {
					cursor.addRow(new Object[] { contact[1] });
				}
			}
		} else if (path.get(0).equals("data")) {
			// Phone.CONTENT_URI, asked with "contact_id = ?"
			cursor = new MatrixCursor(new String[] { Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME });
			for (String[] contact : contacts) {
				if (contact[2] != null && contact[0].equals(selectionArgs[0])) {
					cursor.addRow(new Object[] { contact[0], contact[2], contact[1] });
				}
			}
		} else {
			// Contacts.CONTENT_URI, or one contact's Uri below it
			cursor = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			for (String[] contact : contacts) {
				if (path.size() == 1 || contact[0].equals(path.get(1))) {
					cursor.addRow(new Object[] { contact[0], contact[1], contact[2] == null ? 0 : 1 });
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
