/*
 * FFmpeg runs on a plain thread so the UI thread is not blocked, and only the outcome comes back
 * through runOnUiThread. The progress dialog covers the screen until then. Inputs come partly from
 * intent extras and partly from the static Utilities fields, so those fields must be set before
 * this activity starts.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import audio.cutter.video.cutter.audio.video.merger.R;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;

/**
 * Cuts the video from "leftpos" for "duration" seconds, puts the audio from
 * Utilities.AudioStartTime for Utilities.AudioTotalTime seconds under it in place of its own sound,
 * and writes a new .mp4 in the Movies folder, then shows and plays it.
 */
public class SaveActivity extends AppCompatActivity {
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // Indeterminate and not cancelable, so it stays up until the merge ends either way.
        pd = ProgressDialog.show(this, null, "Saving...", true, false);

        final String video = getIntent().getStringExtra("videopath");
        final String audio = getIntent().getStringExtra("audio");
        final int start = getIntent().getIntExtra("leftpos", 0);
        // Both values are whole seconds; a missing extra gives 0.
        final int duration = getIntent().getIntExtra("duration", 0);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // The millisecond timestamp keeps the names of successive saves distinct.
        final File out = new File(dir, "AudioVideo_" + System.currentTimeMillis() + ".mp4");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each -ss/-t pair comes before its -i, so it trims that input. For example,
                // leftpos 1, duration 3, AudioStartTime 2 and AudioTotalTime 3 take video from 1
                // to 4 s and audio from 2 to 5 s. The maps keep only the first video stream of
                // input 0 and the first audio stream of input 1, so the clip's own sound is
                // dropped. -shortest stops at the shorter of the two, and -y overwrites any
                // existing file.
                final int code = FFmpeg.execute(new String[]{"-y",
                        "-ss", String.valueOf(start), "-t", String.valueOf(duration), "-i", video,
                        "-ss", String.valueOf(Utilities.AudioStartTime), "-t", String.valueOf(Utilities.AudioTotalTime), "-i", audio,
                        "-map", "0:v:0", "-map", "1:a:0", "-shortest", out.getAbsolutePath()});
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        // 0 is FFmpeg's success code; any other value is treated as failure.
                        if (code == 0) {
                            ((TextView) findViewById(R.id.saved_path)).setText(out.getAbsolutePath());
                            VideoView videoView = findViewById(R.id.saved_video);
                            videoView.setVideoPath(out.getAbsolutePath());
                            videoView.start();
                        } else {
                            // Any partial output file is removed before the activity closes.
                            out.delete();
                            Toast.makeText(SaveActivity.this, "Could not merge the audio into the video", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        }).start();
    }
}
