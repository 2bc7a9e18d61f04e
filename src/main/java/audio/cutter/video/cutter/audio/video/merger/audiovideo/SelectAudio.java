/*
 * Audio picker: a tap writes the file's path, title and status 1 into AddAudio and then returns
 * RESULT_OK. Backing out leaves AddAudio untouched.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The device's audio files; the one tapped becomes AddAudio's chosen audio.
 */
public class SelectAudio extends MediaListActivity {
    @Override
    Uri getMediaUri() {
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    void onPicked(String path, String title) {
        AddAudio.audio_path = path;
        AddAudio.audio_name = title;
        AddAudio.status = 1;
        setResult(Activity.RESULT_OK);
        finish();
    }
}
