/*
 * Represents one WebDAV download, started immediately by the constructor. The file is written
 * under the destination name plus DOWNLOADING_FILE_SUFFIX and renamed to the final name when the
 * handler reports the end. Progress, failure and end are passed on to every registered
 * DownloadListener. The _ended flag is shared between the handler callbacks and stopDownload, and
 * the handler reports it back to the WebDAV client as its stop request.
 */
package lu.jalnofen.lolcloud;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import lu.jalnofen.webdav.JalnofenWebdav;
import lu.jalnofen.webdav.JalnofenWebdavDownloadHandler;
import lu.jalnofen.webdav.JalnofenWebdavRessource;

public class Download {

    public static final String DOWNLOADING_FILE_SUFFIX = ".__LOLCPart";
    private List<DownloadListener> _listeners;
    private JalnofenWebdavRessource _ressource;
    private int _progress = 0;
    private JalnofenWebdav _webdav;
    /**
     * Volatile because it is set by stopDownload and the handler callbacks and read through the
     * handler, possibly on different threads.
     */
    private volatile boolean _ended = false;
    private JalnofenWebdavDownloadHandler _handler;
    private String _destination;

    public Download(Account account, JalnofenWebdavRessource ressource,
            String destination) {
        _ressource = ressource;
        // Copy-on-write so listeners can be added while callbacks iterate over the list.
        _listeners = new CopyOnWriteArrayList<DownloadListener>();
        // Chosen before the download starts, so the name does not clash with a file that exists at
        // construction time.
        _destination = curateDestination(destination);

        _webdav = new JalnofenWebdav();
        _webdav.configure(account.getHost(), account.getPort(),
                account.getUsername(), account.getPassword());
        _handler = new JalnofenWebdavDownloadHandler() {
            @Override
            public boolean stopDownload() {
                return _ended;
            }

            @Override
            public void onProgress(final String destination,
                    final int progress) {
                // Converts the handler's progress value to a percentage of the resource size, e.g.
                // 512 against a size of 2048 gives 25.
                _progress = (int) (((double) progress / _ressource
                        .getSize()) * 100);

                for (DownloadListener listener : _listeners) {
                    listener.onProgress(Download.this, _progress);
                }
            }

            @Override
            public void onOperationFailed() {
                _ended = true;

                for (DownloadListener listener : _listeners) {
                    listener.onOperationFailed(Download.this);
                }
            }

            @Override
            public void onDownloadEnded(String destination,
                    int downloadedLength) {
                _ended = true;

                // Rename file
                File dldFile = new File(_destination + DOWNLOADING_FILE_SUFFIX);
                File finalFile = new File(_destination);
                // Listeners are told only after the rename attempt, so onEnded handlers look for
                // the file under its final name.
                dldFile.renameTo(finalFile);

                for (DownloadListener listener : _listeners) {
                    listener.onEnded(Download.this);
                }
            }

            @Override
            public void onAuthenticationFailed() {
                _ended = true;

                for (DownloadListener listener : _listeners) {
                    listener.onAuthenticationFailed(Download.this);
                }
            }
        };
        _webdav.getAsync(ressource.getURL(), _destination
                + DOWNLOADING_FILE_SUFFIX, _handler);
    }

    private String curateDestination(String destination) {
        String ext = Util.getFileExtension(destination);
        String dest_wo_ext = Util.fileRemoveExtension(destination);

        String curated_destination = destination;

        int num = 0;
        // Appends an increasing counter until a free name is found: if the destination and its (1)
        // variant both exist, the result is dest_wo_ext + "(2)" followed by a dot and the
        // extension, when there is one.
        while (destinationAlreadyExists(curated_destination)) {
            num++;
            curated_destination = dest_wo_ext + "(" + num + ")";
            if (!ext.equals("")) {
                curated_destination += "." + ext;
            }
        }

        return curated_destination;
    }

    private boolean destinationAlreadyExists(String destination) {
        File file = new File(destination);
        return file.exists();
    }

    public JalnofenWebdavRessource getRessource() {
        return _ressource;
    }

    public int getProgress() {
        return _progress;
    }

    public void stopDownload() {
        _ended = true;
    }

    public void addListener(DownloadListener listener) {
        _listeners.add(listener);
    }
}
