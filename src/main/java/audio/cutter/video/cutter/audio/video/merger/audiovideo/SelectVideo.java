/*
 * Video picker: the tapped file's path goes to AddAudioInVideo as the "song" extra. This activity
 * does not finish, so it stays beneath.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The start: the device's videos; the one tapped opens in AddAudioInVideo.
 */
public class SelectVideo extends MediaListActivity {
    @Override
    Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    void onPicked(String path, String title) {
        startActivity(new Intent(this, AddAudioInVideo.class).putExtra("song", path));
    }
}
