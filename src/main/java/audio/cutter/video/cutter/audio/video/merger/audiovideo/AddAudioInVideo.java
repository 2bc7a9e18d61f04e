/*
 * Lets the user trim a video between the two thumbs of a slice seek bar, pick an audio track
 * through SelectAudio, trim that audio on a second slice bar, preview both together, and pass the
 * chosen ranges to SaveActivity. onCreate reads the video path from the "song" extra, wires the
 * VideoView and shows a MediaStore thumbnail; onActivityResult with request 102 builds a
 * MediaPlayer for the chosen audio. Play presses go through performVideoViewClick, after which
 * StateObserver polls every 50 ms to move both progress markers and pause playback at the video
 * bar's right thumb. The chosen audio is carried by the static fields AddAudio.status, audio_path
 * and audio_name, which this screen resets whenever the track is dropped. Leaving or saving may
 * first show an interstitial ad, whose close callback finishes or opens SaveActivity depending on
 * ad_code.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import audio.cutter.video.cutter.audio.video.merger.AlphaApps_const;
import audio.cutter.video.cutter.audio.video.merger.R;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AddAudioInVideo extends AppCompatActivity {
    SharedPreferences spref;
    /**
     * Read from the "pref_ads" preferences with default 0; 0 sends plain ad requests, any other
     * value adds the non-personalized-ads extras.
     */
    int ads_const;
    LinearLayout imgbtn_add, imgbtn_close, imgbtn_otheradd;
    RelativeLayout layout;
    InterstitialAd mInterstitialAd;
    LinearLayout lnr_audio_select, lnr_imgbtnadd;

    /**
     * Start of the video slice in whole seconds, set by the save action and sent as "leftpos" both
     * directly and from the ad close callback.
     */
    int start;

    Context context;
    /**
     * Video slice length in whole seconds from videoPlayerState, sent as both "endpos" and
     * "duration".
     */
    int duration;
    /**
     * Set just before an interstitial may show: 1 means open SaveActivity once the ad closes, 2
     * means finish; only the close listener reads it.
     */
    int ad_code;
    TextView textfilename, tvAudTitle, tvEndAudio, tvStartAudio;

    Toolbar toolbar;

    Handler handler = new Handler();
    /**
     * Player for the chosen audio; null until onActivityResult builds one, and set back to null
     * when the close button or back drops the track.
     */
    MediaPlayer mPlayer;
    Context mContext;
    ProgressDialog pd = null;
    Boolean playPushed = false;
    /**
     * Static, so the left video position saved by the add buttons is still there when
     * onActivityResult moves the slice bar back to it.
     */
    private static int startPos;
    /**
     * Holds the video file name and the start and stop the slice bar last reported; replaced by
     * the retained object when the activity is recreated.
     */
    private VideoPlayerState videoPlayerState = new VideoPlayerState();
    private StateObserver videoStateObserver = new StateObserver();
    private TextView textViewLeft, textViewRight;
    AudioSliceSeekBar audioSliceSeekbar;
    VideoSliceSeekBar videoSliceSeekBar;
    VideoView videoView;
    ImageView imgScreen, videoControlBtn;
    /**
     * Path from the "song" extra, assigned only when onCreate finds no retained state.
     */
    private String videoPath;

    /**
     * Loads the next interstitial; with a non-zero ads_const the request also carries the extras
     * bundle from getNonPersonalizedAdsBundle.
     */
    private void requestNewInterstitial() {
        if (ads_const == 0) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .build();
            mInterstitialAd.loadAd(adRequest);
        } else {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        // The "npa" key set to "1" is the AdMob network extra that asks for non-personalized ads;
        // both banner and interstitial requests use this bundle.
        extras.putString("npa", "1");
        return extras;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_video_merger_edit);

        imgbtn_otheradd = findViewById(R.id.imgbtn_otheradd);

        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.status_color));
        }
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        context = this;

        spref = getSharedPreferences("pref_ads", Context.MODE_PRIVATE);
        ads_const = spref.getInt("ads_const", 0);

        //Adds Source
        layout = findViewById(R.id.adView);
        // The interstitial is always created, but its ad unit, listener and loading are set up
        // only when AdMob is active; otherwise it never loads, isLoaded stays false, and back,
        // home and save take their direct branches.
        mInterstitialAd = new InterstitialAd(context);
        if (AlphaApps_const.isActive_adMob) {
            mInterstitialAd.setAdUnitId(AlphaApps_const.INTERSTITIAL_AD_PUB_ID);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    if (ad_code == 1) {
                        // Same extras as the direct save path: start and duration in whole
                        // seconds, with duration sent under two keys.
                        Intent intent = new Intent(AddAudioInVideo.this, SaveActivity.class);
                        intent.putExtra("videopath", videoPath);
                        intent.putExtra("leftpos", start);
                        intent.putExtra("endpos", duration);
                        intent.putExtra("audio", AddAudio.audio_path);
                        intent.putExtra("duration", duration);
                        // Request code 10 has no case in onActivityResult, so the save screen's
                        // result changes nothing on this screen.
                        startActivityForResult(intent, 10);
                    }
                    if (ad_code == 2) {
                        finish();
                    }
                }
            });
            requestNewInterstitial();

            // The banner follows the same rule as the interstitial: a plain request when ads_const
            // is 0, non-personalized extras otherwise.
            if (ads_const == 0) {
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(AlphaApps_const.BANNER_AD_PUB_ID);
                layout.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                mAdView.loadAd(adRequest);
            } else {
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.SMART_BANNER);
                mAdView.setAdUnitId(AlphaApps_const.BANNER_AD_PUB_ID);
                layout.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                        .build();
                mAdView.loadAd(adRequest);
            }
        }

        // Clears any track left in the shared static state by an earlier visit, so the screen
        // opens with no audio.
        AddAudio.status = 0;
        AddAudio.audio_path = "";
        playPushed = false;
        mContext = this;

        lnr_imgbtnadd = findViewById(R.id.lnr_imgbtnadd);
        lnr_audio_select = findViewById(R.id.lnr_audio_select);
        imgbtn_add = findViewById(R.id.imgbtn_add);

        textfilename = findViewById(R.id.textfilename);

        // Must run before initVideoView and the listeners below, which use the views it looks up.
        FindByID();

        Object data = getLastNonConfigurationInstance();
        if (data != null) {
            videoPlayerState = (VideoPlayerState) data;
        } else {
            Bundle extras = getIntent().getExtras();

            videoPlayerState.setFilename(extras.getString("song"));
            // The title shows only the last path segment, e.g. "/sdcard/Movies/clip.mp4" gives
            // "clip.mp4".
            String[] str = extras.getString("song").split("/");
            textfilename.setText(str[str.length - 1]);
            videoPath = getIntent().getStringExtra("song");
        }
        // Runs after the state is settled, because it loads videoPlayerState's filename into the
        // VideoView.
        initVideoView();

        imgbtn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both add buttons save the left video position before leaving; the result comes
                // back as request 102, where AddAudio.status == 1 is read as a chosen track.
                startPos = videoSliceSeekBar.getLeftProgress();
                Intent i = new Intent(AddAudioInVideo.this, SelectAudio.class);
                startActivityForResult(i, 102);
            }
        });

        imgbtn_otheradd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPos = videoSliceSeekBar.getLeftProgress();
                Intent i = new Intent(AddAudioInVideo.this, SelectAudio.class);
                startActivityForResult(i, 102);
            }
        });

        imgbtn_close = findViewById(R.id.imgbtn_close);

        // Drops the chosen track: brings back the add button, clears the shared audio state,
        // pauses a playing video and releases the player. onActivityResult also triggers it
        // through performClick when the audio cannot be opened.
        imgbtn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lnr_imgbtnadd.setVisibility(View.VISIBLE);
                lnr_audio_select.setVisibility(View.GONE);
                AddAudio.status = 0;
                if (videoView != null && videoView.isPlaying()) {
                    videoView.pause();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                    }
                    playPushed = false;
                }
                AddAudio.audio_path = "";
                if (mPlayer != null) {
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                    }
                }

            }
        });

        // A failed thumbnail lookup is swallowed, so the screen still opens with whatever
        // imgScreen shows by default.
        try {
            GetVideo(getApplicationContext(), videoPlayerState.getFilename());
        } catch (Exception e) {


        }
    }

    /**
     * Looks up the views shared by the player, both slice bars and the audio labels.
     */
    private void FindByID() {
        textViewLeft = findViewById(R.id.left_pointer);
        textViewRight = findViewById(R.id.right_pointer);

        audioSliceSeekbar = findViewById(R.id.audioSeekBar);
        videoSliceSeekBar = findViewById(R.id.seekBar1);
        videoView = findViewById(R.id.videoView1);
        imgScreen = findViewById(R.id.ivScreen);
        videoControlBtn = findViewById(R.id.btnPlayVideo);

        tvStartAudio = findViewById(R.id.tvStartAudio);
        tvEndAudio = findViewById(R.id.tvEndAudio);
        tvAudTitle = findViewById(R.id.audio_name);
    }

    private void initVideoView() {
        Log.i("jj", "initVideoView: ");
        videoView = findViewById(R.id.videoView1);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                imgScreen.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                }

            }
        });


        // Runs once the video is ready, since the slice bar range needs the duration: for a 90,000
        // ms clip the bar gets max 90,000, thumbs at 0 and 90,000, and no minimum gap.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                videoSliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {

                        // Only while thumb 1 is selected does the video seek, so the picture
                        // follows the left edge of the slice.
                        if (videoSliceSeekBar.getSelectedThumb() == 1) {

                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());

                        }
                        textViewLeft.setText("Start :" + formatTimeUnit(leftThumb, true));
                        textViewRight.setText("End :" + formatTimeUnit(rightThumb, true));
                        // The save action later reads these millisecond values back from
                        // videoPlayerState and divides by 1000.
                        videoPlayerState.setStart(leftThumb);
                        videoPlayerState.setStop(rightThumb);
                        // A playing audio track restarts from its own left thumb, so the two
                        // slices start together again.
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                            audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                            mPlayer.start();
                        }
                    }

                });

                videoSliceSeekBar.setMaxValue(mp.getDuration());
                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(mp.getDuration());
                videoSliceSeekBar.setProgressMinDiff(0);
                if (AddAudio.status != 1) {
                    Log.i("jj", "onPrepared: ");
                    videoSliceSeekBar.setMaxValue(mp.getDuration());
                    videoSliceSeekBar.setLeftProgress(0);
                    videoSliceSeekBar.setRightProgress(mp.getDuration());
                    videoSliceSeekBar.setProgressMinDiff(0);
                }
            }
        });

        // Setting the path starts preparation; the prepared listener above then sets up the slice
        // bar.
        videoView.setVideoPath(videoPlayerState.getFilename());


        // Starting mPlayer before performVideoViewClick matters: in the play branch the audio then
        // counts as playing and is re-seeked to its left thumb, while in the pause branch it is
        // paused again at once.
        videoControlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {

                    mPlayer.start();
                }
                // The still thumbnail covers the video after onPause; the next play press hides
                // it.
                if (imgScreen.getVisibility() == View.VISIBLE) {
                    videoControlBtn.setVisibility(View.VISIBLE);
                    imgScreen.setVisibility(View.GONE);
                }

                // playPushed only tracks the icon state; the actual play or pause decision is made by
                // videoView.isPlaying() in performVideoViewClick.
                if (playPushed) {

                    videoControlBtn.setImageResource(R.drawable.play_icon2);
                    playPushed = false;

                } else {

                    videoControlBtn.setImageResource(R.drawable.pause_icon2);
                    playPushed = true;
                }
                performVideoViewClick();
            }
        });

        // Set last, this is the completion listener the VideoView keeps, replacing the one set at
        // the top of this method; it only resets the play icon.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                }

            }
        });
    }

    /**
     * Chooses by the VideoView's actual state. Pausing blocks the slice bar, drops the progress
     * marker and pauses the audio; playing always restarts from the left thumb and starts the 50
     * ms observer, which later stops at the right thumb.
     */
    private void performVideoViewClick() {
        if (videoView.isPlaying()) {
            videoView.pause();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
            }
            videoSliceSeekBar.setSliceBlocked(true);
            videoSliceSeekBar.removeVideoStatusThumb();

            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } else {
            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
            videoView.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
                audioSliceSeekbar.videoPlayingProgress(audioSliceSeekbar.getLeftProgress());
                mPlayer.start();
            }
            videoControlBtn.setImageResource(R.drawable.pause_icon2);
        }
    }

    /**
     * Returning to the screen never resumes playback: a playing video is paused and the icon
     * reset.
     */
    protected void onResume() {
        super.onResume();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
            videoControlBtn.setImageResource(R.drawable.play_icon2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Shows the still image over the VideoView while the screen is away; the next play press
        // hides it.
        imgScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Formats milliseconds as zero-padded minutes:seconds, with minutes not wrapped into hours:
     * 125,000 ms gives "02:05" and 3,725,000 ms gives "62:05".
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    public static String formatTimeUnit1(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Gives the same text as formatTimeUnit1 for the same millis; both slice bar listeners use it
     * for their labels.
     */
    @SuppressLint({"NewApi", "DefaultLocale"})
    public static String formatTimeUnit(long millis, boolean flag) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Resets the shared audio state and releases the player only if it is playing, leaving a
     * paused one to onDestroy. It then leaves directly or through the interstitial, whose close
     * callback finishes because ad_code is 2.
     */
    public void onBackPressed() {
        AddAudio.status = 0;
        AddAudio.audio_path = "";
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        ad_code = 2;
        if (mInterstitialAd == null) {
            finish();
        } else if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Finds the MediaStore video whose DATA column contains pathV, takes the row with the highest
     * _ID because of the descending sort, and shows its mini thumbnail in imgScreen; with no
     * matching row nothing changes. managedQuery leaves the cursor to the activity to manage.
     */
    public void GetVideo(Context context, String pathV) {

        String[] PROJECTION = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.ALBUM,
        };
        String SELECTION = MediaStore.Video.Media.DATA + "  like ?";
        // pathV is used inside a LIKE pattern, so any % or _ in the path also acts as a wildcard.
        String[] SELECTION_ARGS = {"%" + pathV + "%"};
        String SORT = " " + MediaStore.Video.Media._ID + " DESC";
        Cursor cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, SELECTION, SELECTION_ARGS, SORT);
        if (cursor.moveToFirst()) {

            int COLUMN_INDEX_PATH = 1;

            String id = ContentUtill.getLong(cursor);

            Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            String path = cursor.getString(cursor.getColumnIndex(PROJECTION[COLUMN_INDEX_PATH]));
            long Vid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            // The thumbnail is looked up by the row's _ID; MINI_KIND asks the media store for its
            // small thumbnail.
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), Vid, MediaStore.Images.Thumbnails.MINI_KIND, null);
            imgScreen.setImageBitmap(bitmap);
        }
    }

    /**
     * Only RESULT_OK results act: 101 passes OK up to the caller and closes this screen, 102 comes
     * back from SelectAudio.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 101:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case 102:
                    // Status 1 means a track was chosen, so its player is built and the audio
                    // panel replaces the add button; any other status clears the shared state and
                    // restores the add button.
                    if (AddAudio.status == 1) {
                        audioSliceSeekbar.removeVideoStatusThumb();
                        // A new player is made for each chosen audio, after the previous one is
                        // released; prepare() runs synchronously before the listeners below are attached.
                        if (mPlayer != null) {
                            mPlayer.release();
                        }
                        mPlayer = new MediaPlayer();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                        }
                        playPushed = false;
                        lnr_imgbtnadd.setVisibility(View.GONE);
                        lnr_audio_select.setVisibility(View.VISIBLE);

                        // If opening or preparing the file fails, the close button drops the track
                        // and the break leaves the switch, so no listeners are attached to that
                        // player.
                        try {
                            tvAudTitle.setText(AddAudio.audio_name);
                            mPlayer.setDataSource(AddAudio.audio_path);
                            mPlayer.prepare();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            imgbtn_close.performClick();
                            break;
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            imgbtn_close.performClick();
                            break;
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            imgbtn_close.performClick();
                            break;
                        } catch (IOException e) {
                            e.printStackTrace();
                            imgbtn_close.performClick();
                            break;
                        }
                        // When the player reports prepared, this sets up the audio slice bar from
                        // the track length: max at the duration, thumbs at 0 and the end, and the
                        // end label from formatTimeUnit1.
                        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                audioSliceSeekbar.setSeekBarChangeListener(new AudioSeekBarListener());
                                audioSliceSeekbar.setMaxValue(mp.getDuration());
                                audioSliceSeekbar.setLeftProgress(0);
                                audioSliceSeekbar.setRightProgress(mp.getDuration());
                                audioSliceSeekbar.setProgressMinDiff(0);
                                tvStartAudio.setText("00:00");
                                try {
                                    tvEndAudio.setText(formatTimeUnit1(mp.getDuration()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // From now on the video's prepared listener mutes the VideoView's own
                        // sound, so only the chosen track is heard; it also replaces the listener
                        // that set up the video slice bar.
                        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.setVolume(0, 0);

                            }
                        });
                        // Returning true marks every error as handled, so MediaPlayer does not go
                        // on to call a completion listener.
                        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                return true;
                            }
                        });
                        // With the video stopped, the slice bar returns to startPos and the
                        // observer runs a single pass; finding the video not playing, that pass
                        // unblocks the bar and removes the progress marker.
                        if (videoView != null && !videoView.isPlaying()) {
                            videoSliceSeekBar.setLeftProgress(startPos);
                            videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                            videoSliceSeekBar.videoPlayingProgress(startPos);
                            videoStateObserver.startVideoProgressObserving();
                        }
                    } else {
                        // Cancelled selection: the panel is made INVISIBLE rather than GONE, so it
                        // still takes its layout space.
                        videoControlBtn.setImageResource(R.drawable.play_icon2);
                        playPushed = false;
                        AddAudio.status = 0;
                        AddAudio.audio_path = "";
                        lnr_imgbtnadd.setVisibility(View.VISIBLE);
                        lnr_audio_select.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors the video bar listener for the audio slice: while thumb 1 is selected the audio
     * seeks, both labels update, and a playing video jumps back to its left thumb with the
     * observer restarted, so the two stay in step.
     */
    class AudioSeekBarListener implements AudioSliceSeekBar.SeekBarChangeListener {

        @Override
        public void SeekBarValueChanged(int leftThumb, int rightThumb) {

            if (audioSliceSeekbar.getSelectedThumb() == 1) {
                mPlayer.seekTo(audioSliceSeekbar.getLeftProgress());
            }

            tvStartAudio.setText(formatTimeUnit(leftThumb, true));
            tvEndAudio.setText(formatTimeUnit(rightThumb, true));
            if (videoView != null && videoView.isPlaying()) {
                videoView.seekTo(videoSliceSeekBar.getLeftProgress());
                Log.i("jj", "onActivityResult: " + startPos + " " + videoSliceSeekBar.getLeftProgress());
                videoSliceSeekBar.videoPlayingProgress(startPos);
                videoStateObserver.startVideoProgressObserving();
            }
        }

    }

    /**
     * Created in an activity field, so it runs on the main thread's looper and may touch views.
     * alreadyStarted drops start calls while a message is queued but not yet handled.
     */
    private class StateObserver extends Handler {
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        private void startVideoProgressObserving() {
            if (!alreadyStarted) {
                alreadyStarted = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared first so the runnable posted below can queue the next pass
            // through startVideoProgressObserving.
            alreadyStarted = false;
            videoSliceSeekBar.videoPlayingProgress(videoView.getCurrentPosition());
            if (mPlayer != null && mPlayer.isPlaying()) {
                audioSliceSeekbar.videoPlayingProgress(mPlayer.getCurrentPosition());
            }

            // Polls every 50 ms while the video plays short of the right thumb. With the right
            // thumb at 30,000 ms, position 29,980 posts another pass; 30,010 stops, pausing video
            // and audio and unblocking both bars.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                postDelayed(observerWork, 50);
            } else {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                    }
                    playPushed = false;
                }
                videoSliceSeekBar.setSliceBlocked(false);
                videoSliceSeekBar.removeVideoStatusThumb();

                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    audioSliceSeekbar.setSliceBlocked(false);
                    audioSliceSeekbar.removeVideoStatusThumb();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_video_cutter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow leaves like back but keeps AddAudio's shared state and the player as they
        // are.
        if (id == android.R.id.home) {
            ad_code = 2;
            if (mInterstitialAd == null) {
                finish();
            } else if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        } else if (id == R.id.save_icon) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    videoControlBtn.setBackground(getResources().getDrawable(R.drawable.play_icon2));
                }
            }
            if (mPlayer != null) {
                mPlayer.pause();
            }
            // Slice bounds go from milliseconds to whole seconds by integer division, e.g. a start
            // of 12,750 ms becomes 12.
            start = videoPlayerState.getStart() / 1000;
            duration = videoPlayerState.getDuration() / 1000;
            // The audio start is the audio bar's left thumb in seconds, or 0 when that bar is
            // null.
            int AudioStartTime = (audioSliceSeekbar != null? audioSliceSeekbar.getLeftProgress(): 0) / 1000;

            // These static Utilities fields carry the same numbers onward; the audio total is set
            // to the video slice length.
            Utilities.MinTime = start;
            Utilities.TotalTime = duration;
            Utilities.AudioStartTime = AudioStartTime;
            Utilities.AudioTotalTime = duration;
            if (AddAudio.audio_path != null) {
                // ad_code 1 makes the ad's close callback open SaveActivity; without a loaded ad
                // it opens at once with the same extras.
                ad_code = 1;
                if (mInterstitialAd == null) {
                    Intent intent = new Intent(AddAudioInVideo.this, SaveActivity.class);
                    intent.putExtra("videopath", videoPath);
                    intent.putExtra("leftpos", start);
                    intent.putExtra("endpos", duration);
                    intent.putExtra("audio", AddAudio.audio_path);
                    intent.putExtra("duration", duration);
                    startActivityForResult(intent, 10);
                } else if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Intent intent = new Intent(AddAudioInVideo.this, SaveActivity.class);
                    intent.putExtra("videopath", videoPath);
                    intent.putExtra("leftpos", start);
                    intent.putExtra("endpos", duration);
                    intent.putExtra("audio", AddAudio.audio_path);
                    intent.putExtra("duration", duration);
                    startActivityForResult(intent, 10);
                }
            }
        }
        // Every menu item is reported as handled.
        return true;
    }

}
