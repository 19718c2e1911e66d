package com.melrolia.lockscreen.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.Telephony;

/**
 * Counts what waits for the user: missed calls, unread messages, unread email and fired calendar
 * alerts. Each count is -1 when its provider is missing or the query fails.
 */
public class LiveCounter {
    public static final Uri EMAIL_MESSAGE_URI =
            Uri.parse("content://com.android.email.provider/message");
    public static final Uri sAllThreadsUri =
            Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();

    private final Context mContext;

    public LiveCounter(Context context) {
        mContext = context;
    }

    public int getMissCallCount() {
        return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + "=? AND " + CallLog.Calls.NEW + "=?",
                String.valueOf(CallLog.Calls.MISSED_TYPE), "1");
    }

    /**
     * Unread SMS plus unread MMS in the inbox.
     */
    public int getMmsCount() {
        int sms = count(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.READ + "=?", "0");
        int mms = count(Telephony.Mms.Inbox.CONTENT_URI, Telephony.Mms.READ + "=?", "0");
        return sms < 0 || mms < 0 ? -1 : sms + mms;
    }

    public int getEmailCount() {
        return count(EMAIL_MESSAGE_URI, "flagRead=?", "0");
    }

    public int getCalendarCount() {
        return count(CalendarContract.CalendarAlerts.CONTENT_URI, CalendarContract.CalendarAlerts.STATE + "=?",
                String.valueOf(CalendarContract.CalendarAlerts.STATE_FIRED));
    }

    private int count(Uri uri, String selection, String... selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, null);
            return cursor == null ? -1 : cursor.getCount();
        } catch (RuntimeException e) {
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
