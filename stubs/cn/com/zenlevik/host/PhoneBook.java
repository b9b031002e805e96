package cn.com.zenlevik.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts and SIM providers, which Robolectric lacks: answers the
 * ContactsContract phone query and the SIM's adn queries from the rows its caller adds. This
 * phone's SIM answers at content://icc/adn; the older content://sim/adn holds nothing.
 */
public class PhoneBook extends ContentProvider {

	private final List<String[]> phone = new ArrayList<String[]>();
	private final List<String[]> sim = new ArrayList<String[]>();

	public void addPhoneContact(String name, String number) {
		phone.add(new String[] { name, number });
	}

	public void addSimContact(String name, String number) {
		sim.add(new String[] { name, number });
	}

	/**
	 * Unlike Android's providers, this ignores the selection, its arguments and the sort order,
	 * and it fills every projected column except the name with the number.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		boolean fromPhone = ContactsContract.AUTHORITY.equals(uri.getAuthority());
		MatrixCursor cursor = new MatrixCursor(projection);
		for (String[] row : fromPhone ? phone : uri.getAuthority().equals("icc") ? sim : new ArrayList<String[]>()) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				boolean name = projection[i].equals(fromPhone ? ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME : "name");
				values[i] = name ? row[0] : row[1];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes here store nothing and report no row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
