/*
 * Stand-in for the phone's browser, a host program that Robolectric lacks: a content provider
 * for content://browser/bookmarks that keeps history and bookmark rows in an in-memory SQLite
 * table with the platform's bookmark columns, as the two pickers query them. Tests and the
 * launcher register it with Robolectric.setupContentProvider and fill it through addPage.
 */
package stubs.providers;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class StubBrowserProvider extends ContentProvider {
    public static final String AUTHORITY = "browser";
    public static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT,"
                + " visits INTEGER, date INTEGER, bookmark INTEGER, title TEXT, favicon BLOB,"
                + " thumbnail BLOB, touch_icon BLOB, user_entered INTEGER, created INTEGER)");
        return true;
    }

    /** A page visited visits times; a bookmark when bookmark is true. */
    public static void addPage(ContentResolver resolver, String title, String url, int visits, boolean bookmark) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", url);
        values.put("visits", visits);
        values.put("bookmark", bookmark ? 1 : 0);
        values.put("date", System.currentTimeMillis());
        values.put("created", System.currentTimeMillis());
        resolver.insert(BOOKMARKS, values);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(BOOKMARKS, mDb.insert("bookmarks", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query("bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Gives no MIME type for any URI, unlike the platform's browser provider.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete("bookmarks", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and always reports 0, whereas the platform's browser provider applies the
        // update.
        return 0;
    }
}
