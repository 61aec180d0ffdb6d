/*
 * Reads a single string column from the first row that a content provider query returns.
 */
package com.ixronix.coffee.video;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorHelper {
    public static String GetColumn(final Context context, final Uri srcUri,
                                   final String colName, String selection, String[] args) {
        String retVal = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(srcUri,
                    new String[]{colName}, selection, args, null);
            // Gives null when the query returns no cursor or no rows, and closes the cursor either
            // way.
            if (cursor != null && cursor.moveToFirst()) {
                retVal = cursor.getString(cursor.getColumnIndexOrThrow(colName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retVal;
    }
}
