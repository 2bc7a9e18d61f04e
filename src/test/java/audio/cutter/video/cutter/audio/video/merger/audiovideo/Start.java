/*
 * Makes no assertions: it reuses AudioVideoMergerTest's helpers to show the store, launch the app
 * and print the launcher list.
 */
package audio.cutter.video.cutter.audio.video.merger.audiovideo;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start in Robolectric, its host here: the media store is filled from the folder of
 * -Dmedia.dir, the launcher activity starts, and the rows its list shows are printed.
 * Run: mvn -q test -Dtest=Start -Dmedia.dir=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Without -Dmedia.dir, the working folder is read.
        AudioVideoMergerTest.startMediaStore(new File(System.getProperty("media.dir", ".")));
        ListView list = ((MediaListActivity) AudioVideoMergerTest.launch()).getListView();
        // getChildCount counts only the rows laid out, so a long list may print fewer rows than it
        // holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(((TextView) list.getChildAt(i)).getText());
        }
    }
}
