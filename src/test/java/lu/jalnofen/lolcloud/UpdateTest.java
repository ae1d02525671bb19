/*
 * Tests the update check that runs when the app starts: it reads a version from
 * LOLCloudUpdate/info.txt on the test server and copies it to LOCAL. When that version is newer,
 * the check downloads LOLCloud.apk to the same path and starts an install intent for it.
 * startAndCheck launches the app, waits for either "Already up to date" or "UPDATE READY" in the
 * Updater log, and collects every activity the app started.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

    /**
     * The file the update check writes, in the emulated storage.
     */
    private static final File LOCAL = new File(STORAGE.toFile(), "download/udata");

    /** The app's start, until the update check has ended; returns the screens it started. */
    private static List<Intent> startAndCheck(String version) throws Exception {
        serverPut("/LOLCloudUpdate/info.txt", (version + "\n").getBytes());
        // Removed first, so the assertions read only what this run wrote.
        LOCAL.delete();
        MainActivity main = launch();
        waitFor(() -> ShadowLog.getLogsForTag("Updater").stream().anyMatch(item -> item.msg.matches("Already up to date.*|UPDATE READY")));
        List<Intent> started = new ArrayList<Intent>();
        // Drains the started intents until none are left; the account screen is among them because
        // no account exists.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; started.add(intent)) {
        }
        return started;
    }

    @After
    public void sameVersionAgain() throws Exception {
        serverPut("/LOLCloudUpdate/info.txt", "1.0\n".getBytes());
    }

    @Test
    public void aNewerVersionIsDownloadedAndOffered() throws Exception {
        byte[] apk = "a newer package".getBytes();
        serverPut("/LOLCloudUpdate/LOLCloud.apk", apk);

        // The install intent is the one with no component, unlike the intent for the account
        // screen.
        Intent install = startAndCheck("9.9").stream().filter(intent -> intent.getComponent() == null).findFirst().get();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(LOCAL), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(LOCAL.toPath()));
    }

    @Test
    public void theSameVersionInstallsNothing() throws Exception {
        serverPut("/LOLCloudUpdate/LOLCloud.apk", "a package".getBytes());

        assertEquals(1, startAndCheck("1.0").size()); // the account screen only
        // When there is no update, LOCAL keeps the info.txt contents and the package is never
        // fetched.
        assertArrayEquals("1.0\n".getBytes(), Files.readAllBytes(LOCAL.toPath()));
        assertFalse(ShadowLog.getLogsForTag("Updater").stream().anyMatch(item -> item.msg.contains("LOLCloud.apk")));
    }
}
