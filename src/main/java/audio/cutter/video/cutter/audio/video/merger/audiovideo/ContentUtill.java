/*
 * One static helper that reads the _id column of a cursor's current row.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.database.Cursor;
import android.provider.BaseColumns;

public class ContentUtill {
    /**
     * The _id of the cursor's current row, as a String.
     */
    public static String getLong(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query's projection has no
        // _id column.
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
    }
}
