/*
 * Registered under ContactsContract.AUTHORITY by install, it answers every query with the same
 * three-column cursor and ignores the uri, projection and selection; writes do nothing.
 */
package com.galnotor.flashalerts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for a test: each name with its number, answered for any query.
 */
public class FakeContacts extends ContentProvider {
    /**
     * Alternates name and number; the length must be even, or query reads past the end at i + 1.
     */
    private static String[] namesAndNumbers = {};
    /**
     * Kept so a test can check that the code under test closed it.
     */
    static Cursor lastCursor;

    static void install(String... namesAndNumbers) {
        FakeContacts.namesAndNumbers = namesAndNumbers;
        // The array is set first so the registered provider's queries see it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            // Ids are 1-based pair positions: Ann at i = 0 gets "1", and Bob at i = 2 gets 2 / 2 +
            // 1 = "2".
            cursor.addRow(new Object[]{String.valueOf(i / 2 + 1), namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        lastCursor = cursor;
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
