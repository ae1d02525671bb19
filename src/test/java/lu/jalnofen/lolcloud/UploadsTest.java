/*
 * Covers uploads from every entry point: picking a file through UploadActivity, taking a camera
 * picture, sharing into the app, the UploadService and UploadManager queues, and
 * JalnofenWebdav.putFile on its own. Files are written under STORAGE by localFile. assertOnServer
 * polls the test server and then compares bytes, because uploads run off the test thread. choose
 * drives the "Upload file" button and returns UploadActivity's result to the main screen the way
 * Android would. Listeners are dynamic proxies of UploadListener that record callbacks or block
 * the upload thread, so the order and the timing of the queue can be checked.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest extends AppTest {

    private static File localFile(String path, int size) throws Exception {
        File file = new File(STORAGE.toFile(), path);
        // Parent folders are created first, so nested paths such as docs/report.bin can be
        // written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content(size));
        return file;
    }

    private static void assertOnServer(File local, String path) throws Exception {
        // Waits until the path exists, then compares it byte for byte with the local file.
        waitFor(() -> serverGet(path) != null);
        assertArrayEquals(Files.readAllBytes(local.toPath()), serverGet(path));
    }

    /** Taps "Upload file", lets the user choose in UploadActivity and hands the choice back. */
    private static UploadActivity choose(MainActivity main, java.util.function.Consumer<UploadActivity> user) {
        main.findViewById(R.id.btnAction1).performClick();
        // The same request intent is passed to receiveResult, so the main screen can match the
        // result to its request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        UploadActivity chooser = Robolectric.buildActivity(UploadActivity.class, request).setup().get();
        user.accept(chooser);
        // The choice must have closed the chooser; otherwise it would have no result to hand back.
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return chooser;
    }

    @Test
    public void uploadAChosenFile() throws Exception {
        String folder = serverFolder();
        File report = localFile("docs/report.bin", 250000);
        MainActivity main = browse(folder);

        choose(main, chooser -> {
            // The chooser shows the folder being browsed as the upload destination.
            assertEquals("/" + folder + "/", ((TextView) chooser.findViewById(R.id.txtUploadDestination)).getText().toString());
            // Tapping the folder enters it, and tapping the file picks it.
            tap((ListView) chooser.findViewById(R.id.listExplorer), "docs", false);
            tap((ListView) chooser.findViewById(R.id.listExplorer), "report.bin", false);
        });

        final ListView uploads = (ListView) main.findViewById(R.id.listUploads);
        // The uploads list is shown while the upload runs and hidden when it ends, and its row
        // still reads 100 percent.
        assertEquals(View.VISIBLE, uploads.getVisibility());
        assertEquals("report.bin", ((TextView) uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.txtTitle)).getText().toString());
        waitFor(() -> uploads.getVisibility() == View.GONE);
        assertEquals(100, ((ProgressBar) uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.progressBar)).getProgress());
        // After the upload the browse list shows the new file.
        assertEquals(Arrays.asList("report.bin"), names(BrowseTest.list(main)));
        assertOnServer(report, "/" + folder + "/report.bin");
    }

    @Test
    public void takeAPictureAndUploadIt() throws Exception {
        String folder = serverFolder();
        MainActivity main = browse(folder);
        UploadActivity picker = choose(main, chooser -> {
            chooser.findViewById(R.id.btnPicture).performClick();
            // The picture button starts the camera for a result. The test answers with an 8×8 red
            // bitmap in the "data" extra.
            Intent camera = shadowOf(chooser).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.RED);
            shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        });
        // The chooser reports the saved picture's local path in the "FileToUpload" extra.
        File png = new File(shadowOf(picker).getResultIntent().getStringExtra("FileToUpload"));

        // The file starts with the PNG signature, so the bitmap was saved as PNG.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));
        assertOnServer(png, "/" + folder + "/" + png.getName());
    }

    @Test
    public void cancelAShareThenShareSeveralFilesIntoTheFolderShown() throws Exception {
        String folder = serverFolder();
        File one = localFile("share/one.txt", 3);
        File two = localFile("share/two.bin", 150000);
        storedAccount(launch(), PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        // A content URI whose provider gives no row and no file path
        Uri picked = Uri.parse("content://media/external/files/7");
        // An empty RoboCursor, so queries for this URI return no rows.
        shadowOf(context.getContentResolver()).setCursor(picked, new org.robolectric.fakes.RoboCursor());
        Intent single = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, picked);
        MainActivity cancelled = launch(MainActivity.class, single);
        // A single share turns the second action into "Cancel share", which finishes the screen
        // without queuing any upload.
        assertEquals("Cancel share", ((Button) cancelled.findViewById(R.id.btnAction2)).getText().toString());
        cancelled.findViewById(R.id.btnAction2).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(0, UploadManager.getInstance().activeUploads());

        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<Uri>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two))));
        // The manifest routes a multiple-file share to MainActivity.
        assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        MainActivity main = launch(MainActivity.class, share);
        // In share mode the first action reads "Share here". It uploads every shared file into the
        // folder being shown and then finishes.
        assertEquals("Share here", ((Button) main.findViewById(R.id.btnAction1)).getText().toString());
        tap(BrowseTest.list(main), folder, false);
        main.findViewById(R.id.btnAction1).performClick();

        assertTrue(main.isFinishing());
        assertOnServer(one, "/" + folder + "/one.txt");
        assertOnServer(two, "/" + folder + "/two.bin");
    }

    /**
     * Static, so the serializable handler below can append to it without capturing any local
     * state.
     */
    static final StringBuffer HEARD = new StringBuffer();

    @Test
    public void uploadServiceQueuesItsUploadsAndTellsTheCallersListener() throws Exception {
        String folder = serverFolder();
        // The first upload's source is a pipe: it waits at its start until this test opens it
        File first = new File(STORAGE.toFile(), "service.fifo");
        pipe(first);
        File second = localFile("service/b.bin", 120000);
        Account account = new Account("Local", HOST, PORT, USER, PASSWORD);
        android.app.Application context = RuntimeEnvironment.getApplication();
        // The first request has no listener; the second one does.
        UploadService.startUploadIntent(context, account, first.getPath(), "/" + folder + "/a.txt");
        // The proxy also implements Serializable, and its handler is a serializable lambda, so the
        // listener as a whole can be serialized.
        UploadListener listener = (UploadListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UploadListener.class, java.io.Serializable.class},
                (java.lang.reflect.InvocationHandler & java.io.Serializable) (proxy, method, args) -> HEARD.append(method.getName() + " "));
        UploadService.startUploadIntent(context, account, second.getPath(), "/" + folder + "/b.bin", listener);

        // Builds the service and handles the first started intent, then hands the second intent to
        // the same instance.
        final UploadService service = Robolectric.buildIntentService(UploadService.class, shadowOf(context).getNextStartedService())
                .create().handleIntent().get();
        service.onHandleIntent(shadowOf(context).getNextStartedService());
        // After a pause both uploads are still active, and the second file has not reached the
        // server while the first upload waits on the pipe.
        Thread.sleep(500);
        assertEquals(2, service.activeUploads());
        assertNull(serverGet("/" + folder + "/b.bin"));

        // Opening the pipe for writing and closing it gives the reader an immediate end of file,
        // so the first upload stores an empty file.
        new java.io.FileOutputStream(first).close();
        waitFor(() -> service.activeUploads() == 0);
        assertArrayEquals(new byte[0], serverGet("/" + folder + "/a.txt"));
        assertOnServer(second, "/" + folder + "/b.bin");
        // Only the second upload reports to HEARD: one onFileCreated, one or more onProgress
        // calls, then onEnded.
        assertTrue(HEARD.toString(), HEARD.toString().matches("onFileCreated (onProgress )+onEnded "));
    }

    @Test
    public void theQueueMovesOnAfterAFailureOrARefusal() throws Exception {
        String folder = serverFolder();
        serverPut("/" + folder + "/taken.bin", "old".getBytes());
        // Creates the folder that the third upload writes into.
        server(new MkColMethod(url("/" + folder + "/cut/")));
        File file = localFile("queue/file.bin", 120000);
        final StringBuffer events = new StringBuffer();
        UploadListener record = (UploadListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UploadListener.class}, (proxy, method, args) -> {
                    // As soon as the upload into "cut" has created its file, the folder is
                    // deleted, so the chunks that follow are refused.
                    if (method.getName().equals("onFileCreated") && ((Upload) args[0]).getDestination().contains("/cut/")) {
                        server(new DeleteMethod(url("/" + folder + "/cut/"))); // its chunks are refused
                    }
                    // Records only onEnded and failure callbacks, each with the last name of the
                    // destination.
                    return method.getName().matches("onEnded|on.*Failed")
                            ? events.append(method.getName() + " " + Util.ressourceNameFromUrl(((Upload) args[0]).getDestination()) + "; ") : null;
                });
        Account account = new Account("Local", HOST, PORT, USER, PASSWORD);
        UploadManager.getInstance().startUpload(account, file.getPath(), "/" + folder + "/taken.bin", record);
        // A wrong password, so the server refuses this upload's login.
        UploadManager.getInstance().startUpload(new Account("Wrong", HOST, PORT, USER, "wrong"), file.getPath(), "/" + folder + "/refused.bin", record);
        UploadManager.getInstance().startUpload(account, file.getPath(), "/" + folder + "/cut/cut.bin", record);
        UploadManager.getInstance().startUpload(account, file.getPath(), "/" + folder + "/new.bin", record);

        waitFor(() -> UploadManager.getInstance().activeUploads() == 0);
        // Lets a last callback that arrives after the count reaches 0 still be recorded.
        Thread.sleep(500);
        // The events come in the order the uploads were queued, so each failure lets the next
        // upload run. An existing name is reported as an operation failure, and the old content is
        // kept.
        assertEquals("onOperationFailed taken.bin; onAuthenticationFailed refused.bin; onOperationFailed cut.bin; onEnded new.bin; ", events.toString());
        assertArrayEquals("old".getBytes(), serverGet("/" + folder + "/taken.bin"));
        assertNull(serverGet("/" + folder + "/refused.bin"));
        assertOnServer(file, "/" + folder + "/new.bin");
    }

    @Test(timeout = 60000)
    public void theMainScreenComingBackDoesNotBreakARunningUpload() throws Exception {
        String folder = serverFolder();
        File picture = localFile("Pictures/beach day.jpg", 180000);
        // created tells the test that the upload thread is inside onFileCreated; resumed releases
        // that thread.
        java.util.concurrent.CountDownLatch created = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.CountDownLatch resumed = new java.util.concurrent.CountDownLatch(1);
        // Holds the upload thread among its listeners until the main screen has resumed
        UploadListener holder = (UploadListener) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {UploadListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onFileCreated")) {
                        created.countDown();
                        resumed.await();
                    }
                    return null;
                });
        UploadManager.getInstance().startUpload(new Account("Local", HOST, PORT, USER, PASSWORD), picture.getPath(),
                "/" + folder + "/beach day.jpg", holder);
        // Waits until the upload thread is blocked in the listener, so the main screen resumes
        // while the upload is in progress.
        created.await();
        browse(folder); // its onResume adds it to the running upload
        resumed.countDown();
        // The space is stored as %20 in the server path.
        assertOnServer(picture, "/" + folder + "/beach%20day.jpg");
        waitFor(() -> UploadManager.getInstance().activeUploads() == 0);
    }

    @Test(timeout = 60000)
    public void putFileStoresTheWholeFileOrReportsARefusal() throws Exception {
        String folder = serverFolder();
        File file = localFile("put/put.bin", 70000);
        lu.jalnofen.webdav.JalnofenWebdav webdav = new lu.jalnofen.webdav.JalnofenWebdav();
        webdav.configure(HOST, PORT, USER, PASSWORD);
        // Called directly on the library, outside any queue, with a name that has a space and
        // non-ASCII letters.
        webdav.putFile(file.getPath(), "/" + folder + "/put été.bin");
        // Each "é" is encoded as its UTF-8 bytes C3 A9, and the space as %20.
        assertOnServer(file, "/" + folder + "/put%20%C3%A9t%C3%A9.bin");
        // A destination whose parent folder does not exist throws
        // JalnofenWebdavExceptionOperationFailed.
        org.junit.Assert.assertThrows(lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionOperationFailed.class,
                () -> webdav.putFile(file.getPath(), "/" + folder + "/nowhere/put.bin"));
    }
}
