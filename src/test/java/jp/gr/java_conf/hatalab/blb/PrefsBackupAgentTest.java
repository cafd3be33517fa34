/*
 * Checks that a favourite saved through BookMark is covered by Android backup. The manifest must
 * name PrefsBackupAgent, adding a bookmark must mark backup data as changed, and the agent's
 * shared-preferences helper must list the three stores BookMark writes. The helper list is read by
 * reflection from the agent's dispatcher.
 */
package jp.gr.java_conf.hatalab.blb;

import android.app.backup.BackupHelper;
import android.app.backup.BackupManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrefsBackupAgentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        standin.StandIn.start();
    }

    @Test
    public void theManifestsAgentBacksUpTheFavouritesThatBookMarkWrites() throws Exception {
        assertEquals(PrefsBackupAgent.class.getName(), context.getApplicationInfo().backupAgentName);
        // The shadow's isDataChanged flag in the next assertion is expected to be set by this
        // single add.
        BookMark.addBookMark(context, "https://web.example/a.html", "停留所", 1);
        assertTrue(shadowOf(new BackupManager(context)).isDataChanged());
        // The helper's store list, as the backup service would read it (its file copying is native code).
        PrefsBackupAgent agent = Robolectric.buildBackupAgent(PrefsBackupAgent.class).create().get();
        // mHelpers is keyed by the name each helper was registered under, and the test expects the
        // preferences helper under "prefs". Any other key makes helpers.get return null, and
        // reading its field then throws.
        Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        List<String> stores = Arrays.asList((String[]) ReflectionHelpers.getField(helpers.get("prefs"), "mPrefGroups"));
        // containsAll lets the agent back up other stores too; only the three bookmark stores are
        // required.
        assertTrue(stores.containsAll(Arrays.asList(BookMark.PREF_BOOKMARK_NAME, BookMark.PREF_BOOKMARK_URL,
                BookMark.PREF_BOOKMARK_TYPE)));
    }
}
