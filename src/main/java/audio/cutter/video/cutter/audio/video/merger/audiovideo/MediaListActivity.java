/*
 * A subclass supplies the content uri to list and handles the pick. This class queries id, path
 * and title, binds the titles into a one-line list, and on a tap moves the cursor to the tapped
 * position to read that row back.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.app.ListActivity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists one kind of the device's media by title, newest first. A tap hands the row's path and
 * title to onPicked.
 */
public abstract class MediaListActivity extends ListActivity {
    /**
     * Owned here: opened in onCreate, read on every tap, closed in onDestroy.
     */
    Cursor cursor;

    abstract Uri getMediaUri();

    abstract void onPicked(String path, String title);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.TITLE};
        // Newest added first, so row 0 is the latest file; the tap handler relies on list
        // positions matching this order.
        cursor = getContentResolver().query(getMediaUri(), projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{MediaStore.MediaColumns.TITLE}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        cursor.moveToPosition(position);
        // Indexes 1 and 2 follow the projection order, DATA then TITLE, so reordering the
        // projection changes what onPicked receives.
        onPicked(cursor.getString(1), cursor.getString(2));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }
}
