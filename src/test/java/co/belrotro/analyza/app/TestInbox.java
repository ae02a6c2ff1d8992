package co.belrotro.analyza.app;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's SMS inbox for tests: content://sms/inbox, as the app queries it (projection,
 * selection and sort order handed to a table in SQLite).
 */
public class TestInbox extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers an empty inbox for this test. */
    public static TestInbox install() {
        return Robolectric.setupContentProvider(TestInbox.class, "sms");
    }

    /** A received SMS; returns its _id. */
    public long add(String sender, String body, long date) {
        ContentValues v = new ContentValues();
        v.put("address", sender);
        v.put("body", body);
        v.put("date", date);
        return db.insert("sms", null, v);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, person TEXT, body TEXT,"
                + " date INTEGER, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0)");
        return true;
    }

    /** Without a sort order, newest first, as Android's SMS provider answers (the app reads the first row as the newest). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("sms", projection, selection, args, null, null, sortOrder == null ? "date DESC" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("sms", null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("sms", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("sms", values, selection, args);
    }
}
