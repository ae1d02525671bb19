package lu.jalnofen.webdav;

/**
 * Callbacks for a download; every event names the host it concerns.
 */
public interface JalnofenWebdavDownloadHandler
{	
	void onDownloadEnded(String host, int statusCode);
	void onProgress(String host, int progress);
	
	boolean stopDownload();
	
	void onOperationFailed();
	void onAuthenticationFailed();
}
