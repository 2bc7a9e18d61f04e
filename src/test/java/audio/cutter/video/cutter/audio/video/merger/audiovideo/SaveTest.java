/*
 * End-to-end save tests that run the host's ffmpeg and ffprobe. Real clips are generated from
 * lavfi sources and registered with ShadowMediaPlayer, then pushed through the merge screen and
 * SaveActivity, and the output file is probed. SaveActivity merges on its own thread and posts the
 * outcome back, so waitForSave alternates real sleeps with main-looper idling until a path appears
 * or the activity finishes.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import audio.cutter.video.cutter.audio.video.merger.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Read fully before waitFor, so the process cannot stall on a full pipe; stderr is merged
        // into the same stream.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // The output is the assertion message, so a failing command shows its own error text.
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** A real media file made by ffmpeg from lavfi sources. */
    File make(String name, int seconds, String... sources) throws Exception {
        File file = new File(folder.getRoot(), name);
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error"));
        for (String source : sources) {
            // Each source becomes one lavfi input of the given length. With no maps, ffmpeg writes
            // one video and one audio stream, choosing the format from the file's extension.
            command.addAll(Arrays.asList("-f", "lavfi", "-i", source + ":duration=" + seconds));
        }
        command.add(file.getPath());
        run(command.toArray(new String[0]));
        // Registered so the shadow player reports this length when the screen prepares.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** Runs the main looper until SaveActivity has saved or given up; the saved path, or null. */
    static String waitForSave(SaveActivity save) throws Exception {
        TextView path = save.findViewById(R.id.saved_path);
        // At most 600 rounds of 100 ms, about a minute. The loop stops early once the label has
        // text or the activity is finishing.
        for (int i = 0; i < 600 && path.length() == 0 && !save.isFinishing(); i++) {
            Thread.sleep(100);
            // Needed because the outcome arrives through runOnUiThread, which runs only when the
            // looper is idled.
            AudioVideoMergerTest.idle();
        }
        return path.length() == 0 ? null : path.getText().toString();
    }

    @Test
    public void saveMergesTheChosenRanges() throws Exception {
        // A 6 s clip with its own 300 Hz tone, which the merge must replace.
        File video = make("clip.mp4", 6, "testsrc=size=160x120:rate=10", "sine=frequency=300");
        // The only audio file, so it is row 0 in SelectAudio.
        make("song.mp3", 5, "sine=frequency=800");
        AudioVideoMergerTest.startMediaStore(folder.getRoot());
        AddAudioInVideo screen = AudioVideoMergerTest.open(video);
        AudioVideoMergerTest.chooseAudio(screen, 0);
        screen.videoSliceSeekBar.setLeftProgress(1000);
        screen.videoSliceSeekBar.setRightProgress(4000);
        // The audio's right thumb stays at its full 5000 ms.
        screen.audioSliceSeekbar.setLeftProgress(2000);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save_icon));
        // In seconds: video start 1 and length 3, audio start 2 and length (5000 - 2000) / 1000 =
        // 3.
        assertArrayEquals(new int[]{1, 3, 2, 3}, new int[]{Utilities.MinTime, Utilities.TotalTime, Utilities.AudioStartTime, Utilities.AudioTotalTime});
        String saved = waitForSave(AudioVideoMergerTest.next(screen, SaveActivity.class));
        // Prints each stream's codec_type, then the format duration; splitting on whitespace gives
        // type, type, duration.
        String[] probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration", "-of", "csv=p=0", saved).split("\\s+");
        // Exactly one video stream and then one audio stream, otherwise probe[2] would not parse
        // as a number.
        assertArrayEquals(new String[]{"video", "audio"}, Arrays.copyOf(probe, 2));
        // Both trimmed inputs last 3 s and -shortest ends at the shorter, so the result is 3 s
        // within 0.3.
        assertEquals(3.0, Double.parseDouble(probe[2]), 0.3);
    }

    @Test
    public void saveWithoutAudioReportsTheFailure() throws Exception {
        File video = make("clip.mp4", 2, "testsrc=size=160x120:rate=10");
        AddAudioInVideo screen = AudioVideoMergerTest.open(video);
        // No audio was chosen, so the merge run must fail.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.save_icon));
        SaveActivity save = AudioVideoMergerTest.next(screen, SaveActivity.class);
        assertNull(waitForSave(save));
        assertTrue(save.isFinishing());
        assertEquals("Could not merge the audio into the video", ShadowToast.getTextOfLatestToast());
        // The failed output was deleted, so the Movies folder is empty.
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).list().length);
    }
}
