/*
 * Exercises downloads end to end under Robolectric: a file is put on the test server, the app
 * browses to it, and the download is started from the dialog its list entry opens. The two helpers
 * are the shared steps: download taps an entry and clicks the dialog's download button, and
 * openDownloads clicks the menu item and builds DownloadsActivity from the intent that click
 * started. The first test makes the partial file a pipe, so the transfer can only move as fast as
 * the test reads it, which lets progress be checked at a known point. The second test fills the
 * downloads folder by hand and checks order, opening, deletion and the back item.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTest {

    /**
     * 250000 bytes, so reading the first 100000 of them stops the transfer at 40 percent.
     */
    private static final byte[] BIG = content(250000);

    private static void download(MainActivity main, String name) {
        // Clears the latest dialog, so the dialog fetched after the tap is the one this tap opened
        // and not one left over from an earlier step.
        ShadowDialog.reset();
        tap(BrowseTest.list(main), name, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDownload).performClick();
    }

    private static DownloadsActivity openDownloads(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_downloads);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs the activity through create, start and resume, so its lists are filled before
        // the test reads them.
        return Robolectric.buildActivity(DownloadsActivity.class, intent).setup().get();
    }

    @Test
    public void downloadWithProgressOnTheDownloadsScreenThenTheSameNameAgain() throws Exception {
        String folder = serverFolder();
        serverPut("/" + folder + "/big.bin", BIG);
        MainActivity main = browse(folder);
        // The partial file is a pipe, so the transfer goes at the pace this test reads it
        File part = new File(downloads(), "big.bin.__LOLCPart");
        pipe(part);

        final DownloadsActivity screen = openDownloads(main);
        final ListView running = (ListView) screen.findViewById(R.id.listDownloading);
        // With no download running, the list of running downloads is hidden.
        assertEquals(View.GONE, running.getVisibility());
        download(main, "big.bin");
        final Download download = DownloadManager.getInstance().getDownload(0);
        screen.onResume(); // the screen comes back with a running download
        assertEquals(View.VISIBLE, running.getVisibility());
        assertEquals(1, running.getCount());
        // Opening the pipe for reading is what lets the download's writer proceed.
        DataInputStream pipe = new DataInputStream(new FileInputStream(part));
        byte[] received = new byte[BIG.length];
        pipe.readFully(received, 0, 100000);
        // 100000 of 250000 bytes is 40 percent, and the writer cannot get further until the test
        // reads more.
        waitFor(() -> download.getProgress() == 40);
        View row = running.getAdapter().getView(0, null, running);
        assertEquals("big.bin", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(40, ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress());
        assertEquals(0, ((ListView) screen.findViewById(R.id.listExplorer)).getCount());

        // Reading the remaining 150000 bytes lets the transfer finish, after which the running
        // list hides again.
        pipe.readFully(received, 100000, BIG.length - 100000);
        pipe.close();
        waitFor(() -> running.getVisibility() == View.GONE);
        assertEquals(100, download.getProgress());
        assertArrayEquals(BIG, received);
        // The finished file is listed under its plain name, without the partial suffix.
        assertEquals(Arrays.asList("big.bin"), names((ListView) screen.findViewById(R.id.listExplorer)));

        // The same name is downloaded again, this time with no pipe, so the test waits for the
        // "Download Ended" message instead.
        download(main, "big.bin");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && BrowseTest.messageTitle().equals("Download Ended"));
        assertArrayEquals(BIG, Files.readAllBytes(new File(downloads(), "big(1).bin").toPath()));
        // The second copy is stored as "big(1).bin", with the number placed before the extension,
        // and the first file is kept.
        assertEquals(Arrays.asList("big(1).bin", "big.bin"), Arrays.asList(downloads().list()).stream().sorted().toList());
    }

    @Test
    public void downloadsScreenListsNewestFirstOpensAndDeletes() throws Exception {
        MainActivity main = launch();
        downloads().mkdirs();
        File older = new File(downloads(), "notes.txt");
        Files.write(older.toPath(), "notes".getBytes());
        // Set one minute into the past, so photo.png, which is written later, is newer and is
        // listed first.
        older.setLastModified(System.currentTimeMillis() - 60000);
        Files.write(new File(downloads(), "photo.png").toPath(), new byte[10]);
        // A partial file, which the list must leave out, as the assertion below shows.
        Files.write(new File(downloads(), "movie.mp4.__LOLCPart").toPath(), new byte[10]);

        DownloadsActivity screen = openDownloads(main);
        ListView files = (ListView) screen.findViewById(R.id.listExplorer);
        assertEquals(Arrays.asList("photo.png", "notes.txt"), names(files));
        assertEquals(View.GONE, screen.findViewById(R.id.listDownloading).getVisibility());

        tap(files, "notes.txt", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Open sends ACTION_VIEW with the file URI and a MIME type taken from the ".txt"
        // extension.
        assertEquals(Uri.fromFile(older), view.getData());
        assertEquals("text/plain", view.getType());

        tap(files, "photo.png", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        // Delete asks for confirmation first; answering yes removes the file and refreshes the
        // list.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertFalse(new File(downloads(), "photo.png").exists());
        assertEquals(Arrays.asList("notes.txt"), names(files));

        // The back menu item finishes the screen.
        shadowOf(screen).clickMenuItem(R.id.action_back);
        assertTrue(screen.isFinishing());
    }
}
