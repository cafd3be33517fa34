/*
 * Checks that after one start of Main has let its tasks finish, a later start shows the notice
 * from stubs/data/info.txt as the destination text of its last row.
 */
package jp.gr.java_conf.hatalab.blb;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainNoticeTest {
    @Test
    public void theNextStartShowsTheInfoPagesNoticeAsTheLastRow() throws Exception {
        standin.StandIn.start();
        Robolectric.buildActivity(Main.class).setup();
        TestSupport.idle();
        ListView list = Robolectric.buildActivity(Main.class).setup().get().getListView();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        String notice = "";
        for (String line : Files.readAllLines(Paths.get("stubs/data/info.txt"), StandardCharsets.UTF_8)) {
            // The last line starting with "mybody" and a tab wins, and substring(7) drops that
            // prefix; with no such line the expected text is "".
            if (line.startsWith("mybody\t")) notice = line.substring(7);
        }
        assertEquals(notice, ((TextView) row.findViewById(R.id.item_dest)).getText().toString());
    }
}
