/*
 * Robolectric tests that drive the app through its screens. Each test fills a media store from a
 * temporary folder of empty files whose lengths are registered with ShadowMediaPlayer. It then
 * opens the merge screen or the launcher, taps, drags and clicks menu items, and checks the views,
 * the players and the static fields. Helpers chain the flow: open builds the screen and fires its
 * prepared callback, chooseAudio runs SelectAudio and hands its result back, and drag sends a
 * down/move/up gesture.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import audio.cutter.video.cutter.audio.video.merger.R;
import audio.cutter.video.cutter.audio.video.merger.stubs.MediaStoreProvider;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoMergerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File clip, song1, song2;

    @Before
    public void fillMediaStore() throws Exception {
        clip = media("clip.mp4", 6000);
        song1 = media("first.mp3", 5000);
        song2 = media("second.mp3", 7000);
        // The provider takes date_added from lastModified and the list shows newest first, so
        // first.mp3 is row 0 and second.mp3 is row 1. The 10 s gap survives the division to
        // seconds.
        song2.setLastModified(song1.lastModified() - 10_000);
        // Must come after the files and their times are set, because the provider reads the folder
        // when it is created.
        startMediaStore(folder.getRoot());
    }

    /** A media file of the given length, as the device's players know it. */
    File media(String name, int millis) throws Exception {
        File file = folder.newFile(name);
        // The files stay empty. Only this registry gives them a length: millis, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return file;
    }

    /** Registers the media-store stand-in, filled from dir. */
    static void startMediaStore(File dir) {
        // The provider reads this property in onCreate, so it must be set before registering to
        // choose the folder.
        System.setProperty("media.dir", dir.getPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Starts the activity that the manifest marks as the launcher. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the test follows whichever activity the app declares as
        // its launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the next started intent and fails unless it targets type. That activity is then
        // built from the intent, because Robolectric does not start it by itself.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void idle() {
        // Runs main-thread tasks that are due now; delayed ones need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the merge screen on the video, which then reports prepared. */
    static AddAudioInVideo open(File video) throws Exception {
        AddAudioInVideo screen = Robolectric.buildActivity(AddAudioInVideo.class,
                new Intent().putExtra("song", video.getPath())).setup().get();
        // A player prepared on the same file reports the length registered in media. It is passed
        // to the screen's own prepared listener, which is fired by hand.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf(screen.videoView).getOnPreparedListener().onPrepared(player);
        return screen;
    }

    /** Picks row index of SelectAudio, opened by the screen's add button. */
    static void chooseAudio(AddAudioInVideo screen, int row) {
        screen.imgbtn_add.performClick();
        // The for-result record is read because receiveResult matches the result to this request
        // intent.
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        SelectAudio select = next(screen, SelectAudio.class);
        ListView list = select.getListView();
        // Rows follow the newest-first order of the fixture dates: 0 is first.mp3 (5000 ms) and 1
        // is second.mp3 (7000 ms).
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        assertTrue(select.isFinishing());
        // The picker's result code is delivered by hand with null data, since SelectAudio returns
        // no intent.
        shadowOf(screen).receiveResult(request, shadowOf(select).getResultCode(), null);
        // Lets any work the screen posted in response to the result run.
        idle();
    }

    static void drag(View bar, float fromX, float toX) {
        // Touches land at mid-height; only x matters to the slider, and all event times are 0.
        float y = bar.getHeight() / 2f;
        // The DOWN must land within 2 * radius of a thumb, or the slider ignores the whole
        // gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, y, 0));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startListsVideosAndOpensTheTappedOne() throws Exception {
        // An older second video is added, so it lists at row 1 below clip.mp4.
        File other = media("other.mp4", 3000);
        other.setLastModified(clip.lastModified() - 10_000);
        // Registering again builds a provider that rereads the folder, now including other.mp4.
        startMediaStore(folder.getRoot());
        SelectVideo start = (SelectVideo) launch();
        ListView list = start.getListView();
        // Only the two videos count; the mp3 files go to the audio table.
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AddAudioInVideo screen = next(start, AddAudioInVideo.class);
        // The screen shows the name with its extension, taken from the path extra.
        assertEquals("other.mp4", text(screen, R.id.textfilename));
        assertEquals(other.getPath(), shadowOf(screen.videoView).getVideoPath());
    }

    @Test
    public void mergeScreenOpensOnTheVideo() throws Exception {
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Every thumbnail request returns this bitmap, so the image view must hold this same
        // instance.
        ShadowMediaStore.setStubBitmapForThumbnails(thumbnail);
        AddAudioInVideo screen = open(clip);
        assertEquals("clip.mp4", text(screen, R.id.textfilename));
        assertEquals(clip.getPath(), shadowOf(screen.videoView).getVideoPath());
        assertEquals(screen.getColor(R.color.status_color), screen.getWindow().getStatusBarColor());
        ActionBar bar = screen.getSupportActionBar();
        // The up arrow is shown and the title is hidden.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));
        assertEquals(thumbnail, ((BitmapDrawable) screen.imgScreen.getDrawable()).getBitmap());
        AdView banner = (AdView) screen.layout.getChildAt(0);
        // With no preference saved, the banner request carries no network extras.
        assertTrue(banner.request.networkExtras.isEmpty());
        assertTrue(screen.mInterstitialAd.isLoaded());
        assertEquals("Start :00:00", text(screen, R.id.left_pointer));
        // Labels read mm:ss, so the 6000 ms clip ends at 00:06.
        assertEquals("End :00:06", text(screen, R.id.right_pointer));
    }

    @Test
    public void adsAreNonPersonalizedWhenThePreferenceSaysSo() throws Exception {
        // commit writes synchronously, so the value is in place before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_ads", Context.MODE_PRIVATE)
                .edit().putInt("ads_const", 1).commit();
        AddAudioInVideo screen = open(clip);
        AdView banner = (AdView) screen.layout.getChildAt(0);
        // "npa" set to "1" in the AdMob extras marks a non-personalized request, and both the
        // banner and the interstitial must carry it.
        assertEquals("1", banner.request.networkExtras.get(AdMobAdapter.class).getString("npa"));
        assertEquals("1", screen.mInterstitialAd.request.networkExtras.get(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void draggingTheVideoThumbsSetsTheRange() throws Exception {
        AddAudioInVideo screen = open(clip);
        VideoSliceSeekBar bar = screen.videoSliceSeekBar;
        float width = bar.getWidth();
        // x 10 hits the left thumb at the inset. Mid-width maps to (w/2 - r) * 6000 / (w - 2r) =
        // 3000, and the tolerance of 100 allows for float truncation.
        drag(bar, 10, width / 2);
        assertEquals(3000, bar.getLeftProgress(), 100);
        assertEquals("Start :" + AddAudioInVideo.formatTimeUnit(bar.getLeftProgress(), true), text(screen, R.id.left_pointer));
        // Moving the left thumb seeks the video to it.
        assertEquals(bar.getLeftProgress(), screen.videoView.getCurrentPosition());
        // width - 10 hits the right thumb. Three quarters maps to just over 4500, because (3w/4 -
        // r) exceeds 3/4 of (w - 2r) by r/2.
        drag(bar, width - 10, width * 3 / 4);
        assertEquals("End :" + AddAudioInVideo.formatTimeUnit(bar.getRightProgress(), true), text(screen, R.id.right_pointer));
        // Moving the right thumb leaves the video at the left thumb.
        assertEquals(screen.videoView.getCurrentPosition(), bar.getLeftProgress());
        // The UP ended the drag, so SELECT_THUMB_NONE is back.
        assertEquals(0, bar.getSelectedThumb());
        shadowOf(screen).clickMenuItem(R.id.save_icon);
        // Save stores truncated whole seconds: left 3000 and right 4575 give MinTime 3 and
        // TotalTime 1.
        assertEquals(bar.getLeftProgress() / 1000, Utilities.MinTime);
        assertEquals((bar.getRightProgress() - bar.getLeftProgress()) / 1000, Utilities.TotalTime);
    }

    @Test
    public void sliderKeepsItsThumbsInOrderAndIgnoresTouchesWhileBlocked() throws Exception {
        VideoSliceSeekBar bar = open(clip).videoSliceSeekBar;
        bar.setProgressMinDiff(1000);
        bar.setLeftProgress(5500);
        // After opening, the right thumb is at 6000, so 5500 is cut to 6000 - 1000.
        assertEquals(5000, bar.getLeftProgress());
        bar.setRightProgress(5500);
        // 5500 is raised to left 5000 plus the gap of 1000.
        assertEquals(6000, bar.getRightProgress());
        bar.setLeftProgress(-10);
        bar.setRightProgress(9000);
        assertEquals(0, bar.getLeftProgress());
        assertEquals(6000, bar.getRightProgress());
        // Mid-width is more than 2 * radius from both thumbs, which sit at the two ends, so the
        // DOWN is declined and nothing moves.
        drag(bar, bar.getWidth() / 2f, 20);
        assertEquals(0, bar.getLeftProgress());
        bar.setSliceBlocked(true);
        drag(bar, 10, bar.getWidth() / 2f);
        // Once blocked, even a touch right on the left thumb changes nothing.
        assertEquals(0, bar.getLeftProgress());
    }

    @Test
    public void playStopsByItselfAtTheRightThumbWithTheAudio() throws Exception {
        AddAudioInVideo screen = open(clip);
        chooseAudio(screen, 0);
        screen.videoSliceSeekBar.setLeftProgress(1000);
        screen.videoSliceSeekBar.setRightProgress(4000);
        // Play must start the video at the left thumb together with the chosen audio and switch
        // the icon to pause.
        screen.videoControlBtn.performClick();
        VideoView video = screen.videoView;
        assertTrue(video.isPlaying());
        assertEquals(1000, video.getCurrentPosition());
        assertTrue(screen.mPlayer.isPlaying());
        assertEquals(R.drawable.pause_icon2, shadowOf(screen.videoControlBtn.getDrawable()).getCreatedFromResId());
        // 200 ms of looper time pass without reaching the right thumb, so playback continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(video.isPlaying());
        video.seekTo(4000);
        // After a seek to the right thumb, 100 ms of looper time must be enough to stop both
        // players and restore the play icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(video.isPlaying());
        assertFalse(screen.mPlayer.isPlaying());
        assertEquals(R.drawable.play_icon2, shadowOf(screen.videoControlBtn.getBackground()).getCreatedFromResId());
    }

    @Test
    public void chosenAudioShowsItsPanelAndLength() throws Exception {
        AddAudioInVideo screen = open(clip);
        // Row 1 is second.mp3, the older file, at 7000 ms.
        chooseAudio(screen, 1);
        assertEquals(1, AddAudio.status);
        assertEquals(song2.getPath(), AddAudio.audio_path);
        // Picking swaps the add-button panel for the audio panel.
        assertEquals(View.GONE, screen.lnr_imgbtnadd.getVisibility());
        assertEquals(View.VISIBLE, screen.lnr_audio_select.getVisibility());
        // The name shown is the store's title, without extension.
        assertEquals("second", text(screen, R.id.audio_name));
        // The right thumb starts at the full 7000 ms, which reads as 00:07.
        assertEquals(7000, screen.audioSliceSeekbar.getRightProgress());
        assertEquals("00:07", text(screen, R.id.tvEndAudio));
    }

    @Test
    public void draggingTheAudioThumbsSetsItsRange() throws Exception {
        AddAudioInVideo screen = open(clip);
        // Row 0 is first.mp3, at 5000 ms.
        chooseAudio(screen, 0);
        AudioSliceSeekBar bar = screen.audioSliceSeekbar;
        drag(bar, 10, bar.getWidth() / 2f);
        // Mid-width gives 2500 ms, shown truncated as 00:02.
        assertEquals("00:02", text(screen, R.id.tvStartAudio));
        // The audio player's position is compared only after the looper runs.
        idle();
        assertEquals(bar.getLeftProgress(), screen.mPlayer.getCurrentPosition());
        drag(bar, bar.getWidth() - 10, bar.getWidth() * 3 / 4f);
        // Three quarters gives just over 3750 ms, shown as 00:03.
        assertEquals("00:03", text(screen, R.id.tvEndAudio));
    }

    @Test
    public void removedAudioDoesNotPlay() throws Exception {
        AddAudioInVideo screen = open(clip);
        chooseAudio(screen, 0);
        // Close must clear AddAudio's path to "" and bring back the add panel.
        screen.imgbtn_close.performClick();
        assertEquals(View.VISIBLE, screen.lnr_imgbtnadd.getVisibility());
        assertEquals(View.GONE, screen.lnr_audio_select.getVisibility());
        assertEquals("", AddAudio.audio_path);
        screen.videoControlBtn.performClick();
        assertTrue(screen.videoView.isPlaying());
        // With no audio, play runs the video alone and leaves no audio player.
        assertNull(screen.mPlayer);
    }

    @Test
    public void emptyMediaStoreListsNoAudioAndBackChangesNothing() throws Exception {
        // A new empty folder leaves both provider tables empty.
        startMediaStore(folder.newFolder("empty"));
        AddAudioInVideo screen = open(clip);
        // The second add button also opens SelectAudio.
        screen.imgbtn_otheradd.performClick();
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        SelectAudio select = next(screen, SelectAudio.class);
        assertEquals(0, select.getListView().getCount());
        // With no tap, the result stays Activity's default RESULT_CANCELED, because SelectAudio
        // sets a result only in onPicked.
        select.onBackPressed();
        shadowOf(screen).receiveResult(request, shadowOf(select).getResultCode(), null);
        // Status stays 0 and the panels are unchanged.
        assertEquals(0, AddAudio.status);
        assertEquals(View.VISIBLE, screen.lnr_imgbtnadd.getVisibility());
        assertEquals(View.GONE, screen.lnr_audio_select.getVisibility());
    }

    @Test
    public void backKeyAndUpArrowLeaveThroughTheInterstitial() throws Exception {
        AddAudioInVideo screen = open(clip);
        // Only finishing is checked; whether the interstitial appears is not asserted.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // A new screen is opened because the first one is already finishing.
        screen = open(clip);
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }
}
