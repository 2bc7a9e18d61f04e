/*
 * Mutable static ranges in whole seconds; SaveActivity reads the two audio fields.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

/**
 * The ranges chosen for saving, in seconds.
 */
public class Utilities {
    public static int MinTime;
    public static int TotalTime;
    public static int AudioStartTime;
    public static int AudioTotalTime;
}
