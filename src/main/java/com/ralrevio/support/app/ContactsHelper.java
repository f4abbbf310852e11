/*
 * Looks up the display name saved in the phone's contacts for a phone number, using the contacts
 * provider's phone-lookup filter URI and reading the first matching row; a missing cursor or any
 * exception is logged and yields null.
 */
package com.ralrevio.support.app;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.ralrevio.common.log.Log;

public class ContactsHelper {

    private static final String TAG = "ContactsHelper";

    // If there’s no contact found, this method returns null.
    public static String getContactName(Context context, String phoneNumber) {
        String rv = null;

        try {
            ContentResolver cr = context.getContentResolver();
            // The number is URI-encoded before being appended, so characters such as '+' or '#'
            // stay part of the path segment instead of breaking the URI.
            Uri uri=Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = cr.query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

            if (cursor == null) {
                Log.e(TAG, "getContactName cursor null", uri);
                return null;
            }

            // Only the first row is read, so when several contacts share the number the provider's
            // row order decides which name comes back.
            if (cursor.moveToFirst()) {
                rv = cursor
                        .getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                Log.d(TAG, "getContactName OK", uri);
            } else {
                Log.d(TAG, "getContactName NOT FOUND", uri);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "getContactName Exception", phoneNumber, e);
            e.printStackTrace();
        }
        return rv;
    }

}
