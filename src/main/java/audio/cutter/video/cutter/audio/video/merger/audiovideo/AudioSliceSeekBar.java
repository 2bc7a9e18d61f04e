/*
 * Adds no behaviour to VideoSliceSeekBar; it only gives the audio slider a type of its own.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The range slider for the audio: the same as the video's.
 */
public class AudioSliceSeekBar extends VideoSliceSeekBar {
    public AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
