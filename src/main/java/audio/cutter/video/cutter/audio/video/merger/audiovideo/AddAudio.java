/*
 * Static fields, set by SelectAudio, hold the chosen audio's path, title and status.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

/**
 * The audio chosen in SelectAudio; status 1 means one is chosen.
 */
public class AddAudio {
    public static int status;
    public static String audio_path = "";
    public static String audio_name;
}
