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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest extends AppTest {

    private static File localFile(String path, int size) throws Exception {
        File file = new File(STORAGE.toFile(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content(size));
        return file;
    }

    private static void assertOnServer(File local, String path) throws Exception {
        waitFor(() -> serverGet(path) != null);
        assertArrayEquals(Files.readAllBytes(local.toPath()), serverGet(path));
    }

    /** Taps "Upload file" and returns the chooser that MainActivity started. */
    private static UploadActivity openChooser(MainActivity main, ShadowActivity.IntentForResult[] request) {
        main.findViewById(R.id.btnAction1).performClick();
        request[0] = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(UploadActivity.class, request[0].intent).setup().get();
    }

    private static void returnChoice(MainActivity main, ShadowActivity.IntentForResult request, Activity chooser) {
        assertTrue(chooser.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void uploadAChosenFile() throws Exception {
        String folder = serverFolder();
        File report = localFile("docs/report.bin", 250000);
        MainActivity main = browse(folder);

        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        UploadActivity chooser = openChooser(main, request);
        assertEquals("/" + folder + "/", ((TextView) chooser.findViewById(R.id.txtUploadDestination)).getText().toString());
        ListView local = (ListView) chooser.findViewById(R.id.listExplorer);
        tap(local, "docs", false);
        tap(local, "report.bin", false);
        returnChoice(main, request[0], chooser);

        final ListView uploads = (ListView) main.findViewById(R.id.listUploads);
        assertEquals(View.VISIBLE, uploads.getVisibility());
        assertEquals("report.bin", ((TextView) uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.txtTitle)).getText().toString());
        waitFor(() -> uploads.getVisibility() == View.GONE);
        assertEquals(100, ((ProgressBar) uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.progressBar)).getProgress());
        assertEquals(Arrays.asList("report.bin"), names(BrowseTest.list(main)));
        assertOnServer(report, "/" + folder + "/report.bin");
    }

    @Test
    public void takeAPictureAndUploadIt() throws Exception {
        String folder = serverFolder();
        MainActivity main = browse(folder);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        UploadActivity chooser = openChooser(main, request);

        chooser.findViewById(R.id.btnPicture).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(chooser).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        File png = new File(shadowOf(chooser).getResultIntent().getStringExtra("FileToUpload"));
        returnChoice(main, request[0], chooser);

        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(Files.readAllBytes(png.toPath()), 4));
        assertOnServer(png, "/" + folder + "/" + png.getName());
    }

    @Test
    public void shareSeveralFilesIntoTheFolderShown() throws Exception {
        String folder = serverFolder();
        File one = localFile("share/one.txt", 3);
        File two = localFile("share/two.bin", 150000);
        storedAccount(launch(), PASSWORD);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                new ArrayList<Uri>(Arrays.asList(Uri.fromFile(one), Uri.fromFile(two))));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(share, 0).activityInfo.name);

        MainActivity main = launch(MainActivity.class, share);
        assertEquals("Share here", ((Button) main.findViewById(R.id.btnAction1)).getText().toString());
        tap(BrowseTest.list(main), folder, false);
        main.findViewById(R.id.btnAction1).performClick();

        assertTrue(main.isFinishing());
        assertOnServer(one, "/" + folder + "/one.txt");
        assertOnServer(two, "/" + folder + "/two.bin");
    }

    @Test
    public void cancelAShare() throws Exception {
        String folder = serverFolder();
        File one = localFile("share/one.txt", 3);
        storedAccount(launch(), PASSWORD);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(one));

        MainActivity main = launch(MainActivity.class, share);
        assertEquals("Cancel share", ((Button) main.findViewById(R.id.btnAction2)).getText().toString());
        tap(BrowseTest.list(main), folder, false);
        main.findViewById(R.id.btnAction2).performClick();

        assertTrue(main.isFinishing());
        assertEquals(0, UploadManager.getInstance().activeUploads());
        assertNull(serverGet("/" + folder + "/one.txt"));
    }

    @Test
    public void uploadServiceQueuesItsUploads() throws Exception {
        String folder = serverFolder();
        // The first upload's source is a pipe: it waits at its start until this test opens it
        File first = new File(STORAGE.toFile(), "service.fifo");
        pipe(first);
        File second = localFile("service/b.bin", 120000);
        Account account = new Account("Local", HOST, PORT, USER, PASSWORD);
        Context context = RuntimeEnvironment.getApplication();
        UploadService.startUploadIntent(context, account, first.getPath(), "/" + folder + "/a.txt");
        UploadService.startUploadIntent(context, account, second.getPath(), "/" + folder + "/b.bin");

        final IntentServiceController<UploadService> service = Robolectric.buildIntentService(UploadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().handleIntent();
        service.get().onHandleIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        Thread.sleep(500);
        assertEquals(2, service.get().activeUploads());
        assertNull(serverGet("/" + folder + "/b.bin"));

        new java.io.FileOutputStream(first).close();
        waitFor(() -> service.get().activeUploads() == 0);
        assertArrayEquals(new byte[0], serverGet("/" + folder + "/a.txt"));
        assertOnServer(second, "/" + folder + "/b.bin");
    }

    @Test
    public void theQueueMovesOnAfterAFailureOrARefusal() throws Exception {
        String folder = serverFolder();
        serverPut("/" + folder + "/taken.bin", "old".getBytes());
        File file = localFile("queue/file.bin", 120000);
        final StringBuffer events = new StringBuffer();
        UploadListener record = new UploadListener() {
            public void onFileCreated(Upload upload) {
            }

            public void onProgress(Upload upload, long uploaded_size) {
            }

            public void onEnded(Upload upload) {
                events.append("ended " + Util.ressourceNameFromUrl(upload.getDestination()) + "; ");
            }

            public void onAuthenticationFailed(Upload upload) {
                events.append("unauthorized " + Util.ressourceNameFromUrl(upload.getDestination()) + "; ");
            }

            public void onOperationFailed(Upload upload) {
                events.append("failed " + Util.ressourceNameFromUrl(upload.getDestination()) + "; ");
            }
        };
        Account account = new Account("Local", HOST, PORT, USER, PASSWORD);
        UploadManager.getInstance().startUpload(account, file.getPath(), "/" + folder + "/taken.bin", record);
        UploadManager.getInstance().startUpload(new Account("Wrong", HOST, PORT, USER, "wrong"), file.getPath(), "/" + folder + "/refused.bin", record);
        UploadManager.getInstance().startUpload(account, file.getPath(), "/" + folder + "/new.bin", record);

        waitFor(() -> UploadManager.getInstance().activeUploads() == 0);
        Thread.sleep(500);
        assertEquals("failed taken.bin; unauthorized refused.bin; ended new.bin; ", events.toString());
        assertArrayEquals("old".getBytes(), serverGet("/" + folder + "/taken.bin"));
        assertNull(serverGet("/" + folder + "/refused.bin"));
        assertOnServer(file, "/" + folder + "/new.bin");
    }
}
