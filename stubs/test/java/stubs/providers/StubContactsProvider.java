/*
 * Stand-in for the phone's contacts, a host program that Robolectric lacks: a content provider
 * for com.android.contacts that keeps contacts' data rows (names, phones, e-mails, postal
 * addresses, and the phone owner's profile) in an in-memory SQLite table and answers the app's
 * queries from them. Tests and the launcher register it with Robolectric.setupContentProvider
 * and fill it through addContact.
 */
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StubContactsProvider extends ContentProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;
    /** The contact id of the phone owner's profile. */
    public static final long PROFILE_ID = ContactsContract.Profile.MIN_ID;

    /**
     * display_name_alt repeats display_name here, whereas the platform's alternative display name
     * puts the family name first.
     */
    private static final String CONTACTS = "(SELECT contact_id AS _id, display_name, lookup,"
            + " display_name AS display_name_alt FROM data WHERE mimetype = '"
            + StructuredName.CONTENT_ITEM_TYPE + "')";

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " mimetype TEXT, display_name TEXT, lookup TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        return true;
    }

    /**
     * A contact with a name row, then one row a value: kinds and values alternate, each kind a
     * data mimetype and each value "value" or "value/type" (a ContactsContract type number).
     */
    public static long addContact(ContentResolver resolver, long contactId, String given, String family,
            String... kindsAndValues) {
        String name = (given + " " + family).trim();
        insert(resolver, contactId, name, StructuredName.CONTENT_ITEM_TYPE, name, given, family);
        for (int i = 0; i < kindsAndValues.length; i += 2) {
            String[] value = kindsAndValues[i + 1].split("/");
            insert(resolver, contactId, name, kindsAndValues[i], value[0],
                    value.length > 1 ? value[1] : String.valueOf(Phone.TYPE_OTHER), null);
        }
        return contactId;
    }

    private static void insert(ContentResolver resolver, long contactId, String name, String mimetype,
            String data1, String data2, String data3) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("display_name", name);
        values.put("lookup", "lookup-" + contactId);
        values.put("mimetype", mimetype);
        values.put("data1", data1);
        values.put("data2", data2);
        values.put("data3", data3);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, mDb.insert("data", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = "data";
        List<String> where = new ArrayList<String>();
        List<String> args = new ArrayList<String>();
        String kind = path.size() > 1 && path.get(0).equals("data") ? path.get(1) : "";
        if (path.get(0).equals("profile")) {
            where.add("contact_id = ?");
            args.add(String.valueOf(PROFILE_ID));
            if (path.size() == 1) {
                table = CONTACTS;
                where.set(0, "_id = ?");
            }
        } else if (path.get(0).equals("contacts")) {
            table = CONTACTS;
            if (path.size() > 1) {
                where.add("_id = ?");
                args.add(path.get(1));
            }
        } else if (path.get(0).equals("phone_lookup")) {
            where.add("mimetype = ? AND data1 = ?");
            // Matches only a data1 equal to the lookup segment character for character, whereas
            // the platform's PhoneLookup matches numbers after normalizing their formatting.
            args.addAll(Arrays.asList(Phone.CONTENT_ITEM_TYPE, path.get(1)));
        } else if (kind.equals("phones")) {
            where.add("mimetype = ?");
            args.add(Phone.CONTENT_ITEM_TYPE);
        } else if (kind.equals("emails")) {
            where.add("mimetype = ?");
            args.add(Email.CONTENT_ITEM_TYPE);
        } else if (kind.equals("postals")) {
            where.add("mimetype = ?");
            args.add(StructuredPostal.CONTENT_ITEM_TYPE);
        }
        if (selection != null) {
            where.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return mDb.query(table, projection, where.isEmpty() ? null : String.join(" AND ", where),
                args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and always returns 0, unlike the platform's contacts provider, which
        // deletes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Likewise changes nothing and returns 0, whereas the platform applies the update.
        return 0;
    }
}
