/*
 * A plain holder for a file name and a start/stop pair; the duration is computed from them, not
 * stored.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

/**
 * The video being edited and its chosen range in milliseconds.
 */
public class VideoPlayerState {
    private String filename;
    private int start;
    private int stop;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getStop() {
        return stop;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }

    /**
     * There is no order check: start 4000 and stop 1000 give -3000.
     */
    public int getDuration() {
        return stop - start;
    }
}
