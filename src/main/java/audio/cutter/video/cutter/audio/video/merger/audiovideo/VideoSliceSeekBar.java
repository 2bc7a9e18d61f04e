/*
 * Progress values map linearly onto the width between two thumb-radius insets, and toX and
 * toProgress are inverses of each other. A touch picks a thumb on DOWN, moves it on MOVE through
 * the clamping setters, and releases it on any other action. Every setter call redraws and
 * notifies the listener, including calls made from code. The max value must be set before touches
 * count, and the minimum gap is applied only the next time a thumb moves.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range slider in milliseconds: two thumbs dragged by touch, and a marker for the playing
 * position. The listener hears every change of either thumb.
 */
public class VideoSliceSeekBar extends View {
    private static final int SELECT_THUMB_NONE = 0, SELECT_THUMB_LEFT = 1, SELECT_THUMB_RIGHT = 2;

    /**
     * 10dp in pixels; it is also the inset at each end of the track and the base of the stroke
     * width.
     */
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All in the same unit as maxValue; progressMinDiff is the smallest gap kept between the
     * thumbs.
     */
    private int maxValue, leftProgress, rightProgress, progressMinDiff;
    private int selectedThumb = SELECT_THUMB_NONE;
    private int videoStatusProgress;
    /**
     * blocked stops all touch handling; videoStatusShown toggles the red position marker.
     */
    private boolean videoStatusShown, blocked;
    private SeekBarChangeListener listener;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public int getSelectedThumb() {
        return selectedThumb;
    }

    /**
     * Kept within 0 and the right thumb less the minimum difference.
     */
    public void setLeftProgress(int progress) {
        // The upper bound is applied first, then 0. With right 6000 and gap 1000, 5500 becomes
        // 5000. If the right thumb is below the gap, the result is 0 and the gap is not kept.
        // rightProgress starts at 0, so the right thumb must be set before the left can move off
        // 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        changed();
    }

    /**
     * Kept within the left thumb plus the minimum difference and the max value.
     */
    public void setRightProgress(int progress) {
        // maxValue wins over the gap. With left 5000, gap 1000 and max 6000, an input of 5500 is
        // raised to 6000, and 9000 is cut to 6000.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        changed();
    }

    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void videoPlayingProgress(int progress) {
        // Shows the marker until removeVideoStatusThumb hides it.
        videoStatusProgress = progress;
        videoStatusShown = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoStatusShown = false;
        invalidate();
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            // Fires even when the value is unchanged, for example on a move that clamps to the
            // same spot.
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float toX(int progress) {
        // With maxValue 0, every value sits at the left inset and no division by zero happens. For
        // width 220, radius 10 and max 6000, progress 3000 gives 10 + 200 * 3000 / 6000 = 110.
        return maxValue == 0 ? radius : radius + (getWidth() - 2 * radius) * progress / maxValue;
    }

    private int toProgress(float x) {
        // Truncates toward zero. An x left of the inset gives a negative value, which the setters
        // clamp. With width 220 and radius 10, x 110 gives 100 * 6000 / 200 = 3000.
        return (int) ((x - radius) * maxValue / (getWidth() - 2 * radius));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on DOWN means this view receives no further events of that gesture.
        if (blocked || maxValue == 0) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken when the touch is within twice its radius.
                float left = Math.abs(x - toX(leftProgress)), right = Math.abs(x - toX(rightProgress));
                // When both thumbs are more than 2 * radius away, the touch is declined, so no
                // drag starts.
                if (Math.min(left, right) > 2 * radius) {
                    return false;
                }
                // On a tie, as with stacked thumbs, a touch left of them takes the left thumb and
                // any other takes the right. This lets stacked thumbs be pulled apart in both
                // directions.
                selectedThumb = left < right || (left == right && x < toX(leftProgress)) ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    setLeftProgress(toProgress(x));
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    setRightProgress(toProgress(x));
                }
                return true;
            // UP, CANCEL and all other actions end the drag and redraw, so the thumb loses its
            // highlight.
            default:
                selectedThumb = SELECT_THUMB_NONE;
                invalidate();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn in layers: the grey track, then the chosen range, then the marker, and the thumbs
        // last on top.
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(48, 63, 159));
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        if (videoStatusShown) {
            paint.setColor(Color.RED);
            canvas.drawLine(toX(videoStatusProgress), 0, toX(videoStatusProgress), getHeight(), paint);
        }
        // The dragged thumb is orange; otherwise a thumb takes the range colour.
        paint.setColor(selectedThumb == SELECT_THUMB_LEFT ? Color.rgb(255, 152, 0) : Color.rgb(48, 63, 159));
        canvas.drawCircle(toX(leftProgress), y, radius, paint);
        paint.setColor(selectedThumb == SELECT_THUMB_RIGHT ? Color.rgb(255, 152, 0) : Color.rgb(48, 63, 159));
        canvas.drawCircle(toX(rightProgress), y, radius, paint);
    }
}
