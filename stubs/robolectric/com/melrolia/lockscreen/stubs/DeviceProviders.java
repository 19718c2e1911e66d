/*
 * Stand-in for the device's content providers that the lock screen counts from: the call log,
 * sms, mms, mms-sms, the email app's and the calendar's. One small SQLite database holds a table
 * per path (content://sms/inbox is table sms_inbox), made on the first insert with the columns
 * that insert names, INTEGER for numbers and TEXT else; a table nothing was inserted into reads
 * as empty. Each insert and update notifies its URI; those of sms and mms also notify the
 * mms-sms conversations, as the telephony provider does.
 */
package com.melrolia.lockscreen.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony;

import org.robolectric.Robolectric;

public class DeviceProviders extends ContentProvider {
    public static final String[] AUTHORITIES = {"call_log", "sms", "mms", "mms-sms",
            "com.android.email.provider", "com.android.calendar"};

    private SQLiteOpenHelper mHelper;

    /**
     * Registers the stand-in under every authority above, as the device has them.
     */
    public static void register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = String.join(";", AUTHORITIES);
        Robolectric.buildContentProvider(DeviceProviders.class).create(info);
    }

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return (uri.getAuthority() + "_" + String.join("_", uri.getPathSegments()))
                .replaceAll("[^A-Za-z0-9_]", "_");
    }

    private boolean exists(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {table})) {
            return c.moveToFirst();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        if (!exists(db, table(uri))) {
            // A table nothing was inserted into reads as an empty cursor with only the asked-for
            // columns, or only _id when none are asked for, where the device's providers give all
            // their columns.
            return new MatrixCursor(projection == null ? new String[] {"_id"} : projection);
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        StringBuilder columns = new StringBuilder("_id INTEGER PRIMARY KEY");
        for (String key : values.keySet()) {
            Object value = values.get(key);
            columns.append(", \"").append(key).append(value instanceof Number ? "\" INTEGER" : "\" TEXT");
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table(uri) + " (" + columns + ")");
        long id = db.insert(table(uri), null, values);
        notifyChange(uri);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = exists(db, table(uri)) ? db.update(table(uri), values, selection, selectionArgs) : 0;
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = exists(db, table(uri)) ? db.delete(table(uri), selection, selectionArgs) : 0;
        notifyChange(uri);
        return count;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        if ("sms".equals(uri.getAuthority()) || "mms".equals(uri.getAuthority())) {
            getContext().getContentResolver().notifyChange(Telephony.MmsSms.CONTENT_URI, null);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the device's providers give a MIME type for the URIs they serve.
        return null;
    }
}
