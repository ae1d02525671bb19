package lu.jalnofen.webdav;

/**
 * Callbacks for a download; every event names the local file it writes.
 */
public interface JalnofenWebdavDownloadHandler
{	
	void onDownloadEnded(String destination, int downloaded_length);
	void onProgress(String destination, int progress);
	
	boolean stopDownload();
	
	void onOperationFailed();
	void onAuthenticationFailed();
}
