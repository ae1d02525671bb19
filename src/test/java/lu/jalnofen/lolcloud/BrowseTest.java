/*
 * Checks browsing a server folder: the order and rows of the listing, file details, new folders,
 * renames, deletes, hidden part files of running uploads and errors when connecting. Each test
 * makes its own server folder through openFolder and fills it with the server client, then opens
 * it in MainActivity as a user would. Results are checked in the list, in the latest dialog and
 * again on the server. Back followed by a tap on the folder reloads a listing after the server
 * changed behind the app.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

    /**
     * The running test's server folder, set by openFolder.
     */
    private String _folder;

    /** MainActivity on the stored account, inside a new server folder holding the given files. */
    private MainActivity openFolder(String... files) throws Exception {
        _folder = serverFolder();
        for (String file : files) {
            // Names ending with a slash become folders; the others become files of 1536 zero
            // bytes, shown as 1.5 kB.
            if (file.endsWith("/")) {
                server(new MkColMethod(url("/" + _folder + "/" + file)));
            } else {
                serverPut("/" + _folder + "/" + file, new byte[1536]);
            }
        }
        return browse(_folder);
    }

    static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.listExplorer);
    }

    static String navigation(MainActivity main) {
        return ((TextView) main.findViewById(R.id.txtNavigation)).getText().toString();
    }

    static String messageTitle() {
        // The latest dialog is the one opened by the last step, such as an error message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void browseFoldersFirstThenFilesAndGoBack() throws Exception {
        MainActivity main = openFolder("b/", "A/", "z.txt", "a.pdf", "M.doc");

        assertEquals("/" + _folder + "/", navigation(main));
        // Folders come before files, and each group is sorted without regard to case: A, b, then
        // a.pdf, M.doc, z.txt.
        assertEquals(Arrays.asList("A", "b", "a.pdf", "M.doc", "z.txt"), names(list(main)));
        View folder_row = list(main).getAdapter().getView(0, null, list(main));
        assertEquals("Folder", ((TextView) folder_row.findViewById(R.id.txtDescription)).getText().toString());
        View pdf_row = list(main).getAdapter().getView(2, null, list(main));
        assertTrue(((TextView) pdf_row.findViewById(R.id.txtDescription)).getText().toString().startsWith("1.5 kB, modified "));
        assertEquals(R.drawable.pdf, shadowOf(((ImageView) pdf_row.findViewById(R.id.imgContent)).getDrawable()).getCreatedFromResId());

        tap(list(main), "A", false);
        assertEquals("/" + _folder + "/A/", navigation(main));
        assertEquals(0, list(main).getCount());
        // Back climbs one folder per press, and at the root it finishes the activity.
        main.onBackPressed();
        assertEquals("/" + _folder + "/", navigation(main));
        main.onBackPressed();
        assertEquals("/", navigation(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void fileDetailsEvenOverTwoGigabytes() throws Exception {
        MainActivity main = openFolder("report.pdf");
        // 3L << 30 is 3221225472 bytes, beyond the int range, and the file is written straight
        // into the server's data folder.
        try (java.io.RandomAccessFile movie = new java.io.RandomAccessFile(new java.io.File(DATA, _folder + "/movie.mkv"), "rw")) {
            movie.setLength(3L << 30); // a sparse file on the server's disk
        }
        // Leaving and reopening the folder reloads the listing, which now holds movie.mkv.
        main.onBackPressed();
        tap(list(main), _folder, false);
        tap(list(main), "movie.mkv", false);
        assertEquals("3 GB", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtSize)).getText().toString());
        // Tapping a file opens its details dialog.
        tap(list(main), "report.pdf", false);

        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("report.pdf", ((TextView) details.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("1.5 kB", ((TextView) details.findViewById(R.id.txtSize)).getText().toString());
        assertEquals("Adobe PDF", ((TextView) details.findViewById(R.id.txtFileType)).getText().toString());
        // Modified today, with the date shown as day, month, year.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(((TextView) details.findViewById(R.id.txtLastModified)).getText().toString().startsWith(today));
    }

    private static void newFolder(MainActivity main, String name) {
        // The second action button opens the new-folder dialog.
        main.findViewById(R.id.btnAction2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtDirName)).setText(name);
        dialog.findViewById(R.id.btnCreate).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void newFolderAppearsAndAnEmptyOrTakenNameFails() throws Exception {
        MainActivity main = openFolder("old/");
        newFolder(main, "New stuff");
        assertEquals(Arrays.asList("New stuff", "old"), names(list(main)));
        // A depth-0 PROPFIND answering 207 shows that the folder exists on the server under its
        // encoded name.
        assertEquals(207, server(new PropFindMethod(url("/" + _folder + "/New%20stuff/"), PropFindMethod.PROPFIND_ALL_PROP, 0)));

        newFolder(main, "old");
        assertEquals("Operation Failed", messageTitle());
        // Clears the dialogs, so the next title can only come from the empty-name attempt.
        ShadowDialog.reset();
        newFolder(main, "");
        assertEquals("Operation Failed", messageTitle());
    }

    private static void rename(MainActivity main, String name, String new_name) {
        tap(list(main), name, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRename).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals(name, ((EditText) rename.findViewById(R.id.edtNewName)).getText().toString());
        ((EditText) rename.findViewById(R.id.edtNewName)).setText(new_name);
        rename.findViewById(R.id.btnRename).performClick();
    }

    /**
     * Three refused renames in a row must each report failure; the 60 s limit fails the test if
     * one of them hangs.
     */
    @Test(timeout = 60000)
    public void renameAFileAndAFolderAfterRefusedRenames() throws Exception {
        MainActivity main = openFolder("draft.txt", "dir/", "taken.txt");
        for (int i = 0; i < 3; i++) {
            rename(main, "draft.txt", "taken.txt");
            assertEquals("Operation Failed", messageTitle());
        }
        rename(main, "draft.txt", "C++ final.txt");

        tap(list(main), "dir", true);
        // Folders offer no download.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnDownload).getVisibility());
        rename(main, "dir", "Été");

        // The folder, renamed with accented letters, is still listed before the files.
        assertEquals(Arrays.asList("Été", "C++ final.txt", "taken.txt"), names(list(main)));
        // The renamed file keeps its 1536 zero bytes.
        assertArrayEquals(new byte[1536], serverGet("/" + _folder + "/C++%20final.txt"));
    }

    @Test
    public void deleteAFileAfterConfirmation() throws Exception {
        // The name is sent encoded, so the server stores C++ notes.txt.
        MainActivity main = openFolder("keep.txt", "C++%20notes.txt");

        tap(list(main), "C++ notes.txt", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertEquals(2, list(main).getCount());
        tap(list(main), "C++ notes.txt", true);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();

        assertEquals(Arrays.asList("keep.txt"), names(list(main)));
        // Returns null because the server no longer answers 200.
        assertNull(serverGet("/" + _folder + "/C++%20notes.txt"));
    }

    @Test
    public void partFilesOfRunningUploadsStayHidden() throws Exception {
        MainActivity main = openFolder("big.bin.__LOLCPart", "other.__LOLCPart");
        // A registered upload to big.bin, whose part file is that name plus .__LOLCPart.
        Upload running = new Upload(AccountManager.getInstance(main).getAccount(0), "/nowhere/big.bin", "/" + _folder + "/big.bin");
        UploadManager.getInstance().getUploads().add(running);
        main.onBackPressed();
        tap(list(main), _folder, false);
        // Removed once listed, so UploadManager holds no upload in later tests.
        UploadManager.getInstance().getUploads().remove(running);
        // Only the part file of a running upload is hidden.
        assertEquals(Arrays.asList("other.__LOLCPart"), names(list(main)));
    }

    @Test
    public void wrongPasswordAndNoServerAreReported() throws Exception {
        MainActivity main = launch();
        main.loadAccount(new Account("Wrong", HOST, PORT, USER, "wrong"));
        // A wrong password reports Unauthorized and lists nothing.
        assertEquals("Unauthorized", messageTitle());
        assertEquals(0, list(main).getCount());

        // A server that can't be reached on port 1 reports Operation Failed and leaves the
        // activity open.
        main.loadAccount(new Account("Nobody", HOST, 1, USER, PASSWORD));
        assertEquals("Operation Failed", messageTitle());
        assertFalse(main.isFinishing());
    }
}
