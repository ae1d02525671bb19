/*
 * Process-wide registry of running downloads. It listens to each download it is given and drops it
 * once the download ends, fails or is stopped, so activeDownloads counts only those still in the
 * list.
 */
package lu.jalnofen.lolcloud;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public class DownloadManager implements DownloadListener {

    static DownloadManager _instance = new DownloadManager();
    private List<Download> _downloads;

    private DownloadManager() {
        _downloads = new CopyOnWriteArrayList<Download>();

    }

    public static DownloadManager getInstance() {
        return _instance;
    }

    public void addDownload(Download download) {
        download.addListener(this);
        _downloads.add(download);
    }

    public void stopDownload(Download download) {
        _downloads.remove(download);
        download.stopDownload();
    }

    public Download getDownload(int position) {
        return _downloads.get(position);
    }

    /**
     * Returns the live list, not a copy. Download threads remove from it while the UI reads it,
     * so it is a copy-on-write list.
     */
    public List<Download> getDownloads() {
        return _downloads;
    }

    /**
     * Progress needs no bookkeeping here; views read it from the Download itself.
     */
    @Override
    public void onProgress(Download download, int percentage) {
    }

    @Override
    public void onEnded(Download download) {
        // Runs on the download's callback thread; removing a download that is no longer listed
        // leaves the list unchanged, so a stop followed by a failure has no further effect.
        _downloads.remove(download);
    }

    @Override
    public void onAuthenticationFailed(Download download) {
        _downloads.remove(download);
    }

    @Override
    public void onOperationFailed(Download download) {
        _downloads.remove(download);
    }

    public int activeDownloads() {
        return _downloads.size();
    }
}
