// Stand-in for the device's media store (a host part): answers MediaStore.Video.Media and
// MediaStore.Audio.Media queries from an in-memory SQLite table per kind, filled from the files of
// the folder named by the system property media.dir, as the device's media scanner would.
package audio.cutter.video.cutter.audio.video.merger.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov"),
            AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"video", "audio"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                    + " _display_name TEXT, title TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, album TEXT)");
        }
        String dir = System.getProperty("media.dir");
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName(), title = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                String ext = name.substring(Math.min(name.length(), title.length() + 1)).toLowerCase(Locale.ROOT);
                String table = VIDEO.contains(ext) ? "video" : AUDIO.contains(ext) ? "audio" : null;
                if (table != null && file.isFile()) {
                    ContentValues row = new ContentValues();
                    row.put("_data", file.getAbsolutePath());
                    row.put("_display_name", name);
                    row.put("title", title);
                    row.put("_size", file.length());
                    // date_added here is the file's modification time in seconds, unlike Android's
                    // media store, which records when the item was added. No duration column is
                    // filled either.
                    row.put("date_added", file.lastModified() / 1000);
                    row.put("album", file.getParentFile().getName());
                    db.insert(table, null, row);
                }
            }
        }
        return true;
    }

    /**
     * content://media/external/video/media and .../audio/media; other kinds have no table.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (!kind.equals("video") && !kind.equals("audio")) {
            return null;
        }
        return db.query(kind, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, unlike Android's media store, which reports a MIME type for its uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
