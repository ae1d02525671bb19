/*
 * Calls JalnofenWebdav directly against the test server, the way a caller other than the app
 * would. It checks that move and copy overwrite, that getAsync sends exactly one final callback,
 * and that configure follows a redirect. The webdav helper returns a client configured for the
 * given port, and getAsync gathers everything its handler hears except progress.
 */
package lu.jalnofen.lolcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;

import lu.jalnofen.webdav.JalnofenWebdav;
import lu.jalnofen.webdav.JalnofenWebdavDownloadHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The WebDAV library's calls, as a caller other than the app makes them. */
@RunWith(RobolectricTestRunner.class)
public class WebdavTest extends AppTest {

    private static JalnofenWebdav webdav(int port) {
        JalnofenWebdav webdav = new JalnofenWebdav();
        webdav.configure(HOST, port, USER, PASSWORD);
        return webdav;
    }

    @Test
    public void moveAndCopyOverwriteAnExistingName() throws Exception {
        String folder = "/" + serverFolder() + "/";
        serverPut(folder + "new.txt", "new".getBytes());
        serverPut(folder + "old.txt", "old".getBytes());
        serverPut(folder + "copy.txt", "copy".getBytes());
        JalnofenWebdav webdav = webdav(PORT);
        // Moves new.txt onto old.txt, then copies the result onto copy.txt, so both end up holding
        // "new" and new.txt is gone.
        webdav.move(folder + "new.txt", folder + "old.txt", true);
        webdav.copy(folder + "old.txt", folder + "copy.txt", true);

        assertNull(serverGet(folder + "new.txt"));
        assertArrayEquals("new".getBytes(), serverGet(folder + "old.txt"));
        assertArrayEquals("new".getBytes(), serverGet(folder + "copy.txt"));
    }

    /** Downloads with getAsync; returns what the handler heard but progress, once the transfer has ended. */
    private static String getAsync(String source) throws Exception {
        final StringBuffer events = new StringBuffer();
        // stopDownload answers false, so the transfer goes on, and onProgress is ignored. Every
        // other call is recorded with its second argument, or with no argument at all when it was
        // called with none.
        JalnofenWebdavDownloadHandler handler = (JalnofenWebdavDownloadHandler) Proxy.newProxyInstance(WebdavTest.class.getClassLoader(),
                new Class<?>[] {JalnofenWebdavDownloadHandler.class}, (proxy, method, args) -> method.getName().equals("stopDownload") ? false
                        : method.getName().equals("onProgress") ? null : events.append(method.getName() + (args == null ? "" : " " + args[1]) + "; "));
        webdav(PORT).getAsync(source, new File(STORAGE.toFile(), "async.bin").getPath(), handler);
        // Waits for the first event, then pauses so that any extra event would show up in the
        // result too.
        waitFor(() -> events.length() > 0);
        Thread.sleep(500);
        return events.toString();
    }

    @Test(timeout = 60000)
    public void getAsyncReportsTheBytesReceivedOrOnlyTheFailure() throws Exception {
        String folder = "/" + serverFolder() + "/";
        serverPut(folder + "big.bin", content(250000));
        serverPut(folder + "empty.txt", new byte[0]);

        // The second argument is the number of bytes received: 250000 for the full file and 0 for
        // the empty one.
        assertEquals("onDownloadEnded 250000; ", getAsync(folder + "big.bin"));
        assertEquals("onDownloadEnded 0; ", getAsync(folder + "empty.txt"));
        // A missing file gives only onOperationFailed, called with no arguments.
        assertEquals("onOperationFailed; ", getAsync(folder + "gone.bin"));
    }

    @Test
    public void configureFollowsARedirectToAFullUrl() throws Exception {
        // The server's next port answers every request with a redirect to http://127.0.0.1:PORT/webdav/
        JalnofenWebdav webdav = webdav(PORT + 1);
        // The root listing reached through the redirect contains the LOLCloudUpdate folder that
        // the update check reads.
        assertTrue(webdav.getDirectoryContent("/").stream().anyMatch(ressource -> ressource.getName().equals("LOLCloudUpdate")));
    }
}
