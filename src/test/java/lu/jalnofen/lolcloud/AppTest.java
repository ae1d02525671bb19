/*
 * Base of the app tests: each test starts as a fresh install, with the update server pointed at
 * the local WebDAV server and the downloads folder emptied. Tests launch MainActivity through the
 * launcher intent, store accounts on that server and tap rows by their shown names. A separate
 * HttpClient works on the same server to set up and check files. The main looper runs after
 * launching and after each tap, and waitFor lets background work finish within a 20 s limit.
 */
package lu.jalnofen.lolcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Each test: a fresh install, the update check and accounts on the local server (server/webdav.sh). */
public abstract class AppTest {

    static final String HOST = "http://127.0.0.1";
    /**
     * Overridden by the webdav.port system property.
     */
    static final int PORT = Integer.parseInt(System.getProperty("webdav.port", "8089"));
    static final String USER = "lolcloud";
    static final String PASSWORD = "lolcloud";
    /** The server's data folder, as server/webdav.sh makes it */
    static final File DATA = new File(System.getProperty("webdav.dir", "/tmp/lolcloud-webdav"), "data");
    /**
     * Kept under target, as one folder shared by every test.
     */
    static final java.nio.file.Path STORAGE = new File("target/storage").getAbsoluteFile().toPath();

    static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), "LOLCloudDownloads");
    }

    @Before
    public void freshInstall() throws Exception {
        newProcess();
        Context context = RuntimeEnvironment.getApplication();
        // Points update checks at the local server, whose LOLCloudUpdate folder then appears in
        // the listing of its root.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("UpdateServer", HOST + ":" + PORT + "/LOLCloudUpdate/").commit();
        // One device storage for the whole run, as the app's classes keep its paths in statics
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // Makes sure a download folder exists under the storage.
        new File(Environment.getExternalStorageDirectory(), "download").mkdirs();
        // Empties LOLCloudDownloads so that files left by an earlier test can't pass a later
        // check; a missing folder gives null and is skipped.
        File[] downloaded = downloads().listFiles();
        for (int i = 0; downloaded != null && i < downloaded.length; i++) {
            downloaded[i].delete();
        }
    }

    /** A new process: AccountManager reads its accounts from storage again. */
    static void newProcess() throws Exception {
        java.lang.reflect.Field accounts = AccountManager.class.getDeclaredField("_accounts");
        accounts.setAccessible(true);
        // Clears the static list, so the next AccountManager.getInstance loads it again from
        // storage, as a restarted app would.
        accounts.set(null, null);
    }

    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the launcher activity named by the manifest, which must be MainActivity or a
        // subclass of it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(MainActivity.class), intent);
    }

    static MainActivity launch(Class<? extends MainActivity> activity, Intent intent) {
        MainActivity main = Robolectric.buildActivity(activity, intent).setup().get();
        // Runs the work MainActivity posted while starting, before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Account storedAccount(Activity activity, String password) {
        Account account = new Account("Local", HOST, PORT, USER, password);
        AccountManager.getInstance(activity).addAccount(account);
        // Also set as the last account, so the next launch opens it.
        AccountManager.getInstance(activity).setLastAccount(account);
        return account;
    }

    /** MainActivity on a stored account, showing this server folder as a user reaches it. */
    static MainActivity browse(String folder) throws Exception {
        MainActivity main = launch();
        // Discards the activity the launch started, if any, so tests that check started activities
        // only see their own.
        shadowOf(main).getNextStartedActivity();
        main.loadAccount(storedAccount(main, PASSWORD));
        tap((ListView) main.findViewById(R.id.listExplorer), folder, false);
        return main;
    }

    static byte[] content(int size) {
        byte[] content = new byte[size];
        // Seeded with the size, so the same size always gives the same bytes and a test can
        // rebuild the expected content.
        new java.util.Random(size).nextBytes(content);
        return content;
    }

    /** Makes the file a pipe, which holds whoever opens it until the other end is opened. */
    static void pipe(File file) throws Exception {
        file.delete();
        // mkfifo must exit with 0.
        org.junit.Assert.assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the looper's clock forward 50 ms and sleeps 50 ms of real time, so both posted
            // work and background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // One more idle runs whatever the change behind the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows may be local Files, plain names or server resources; each gives the name a user
            // sees.
            names.add(item instanceof File ? ((File) item).getName() : item instanceof String ? (String) item
                    : ((lu.jalnofen.webdav.JalnofenWebdavRessource) item).getName());
        }
        return names;
    }

    static void tap(ListView list, String name, boolean longPress) {
        // Taps the first row with that name; a missing name fails and shows the names that are
        // listed.
        int i = names(list).indexOf(name);
        if (i < 0) {
            throw new AssertionError(name + " not listed in " + names(list));
        }
        if (longPress) {
            // Calls the long-press listener directly, with no row view.
            list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        } else {
            list.performItemClick(null, i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The server, reached as a second client

    static int server(HttpMethod method) throws Exception {
        HttpClient client = new HttpClient();
        client.getState().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(USER, PASSWORD));
        method.setDoAuthentication(true);
        try {
            int status = client.executeMethod(method);
            // Reading the body here keeps it available after the connection is released, where
            // serverGet reads it again.
            method.getResponseBody();
            return status;
        } finally {
            method.releaseConnection();
        }
    }

    static String url(String path) {
        return HOST + ":" + PORT + path;
    }

    static String serverFolder() throws Exception {
        // nanoTime gives each test its own folder on the shared server; the status of MKCOL is not
        // checked.
        String name = "t" + System.nanoTime();
        server(new MkColMethod(url("/" + name + "/")));
        return name;
    }

    static void serverPut(String path, byte[] content) throws Exception {
        PutMethod put = new PutMethod(url(path));
        put.setRequestEntity(new ByteArrayRequestEntity(content));
        server(put);
    }

    static byte[] serverGet(String path) throws Exception {
        GetMethod get = new GetMethod(url(path));
        // Returns null for any status other than 200, such as that of a missing file.
        return server(get) == 200 ? get.getResponseBody() : null;
    }
}
