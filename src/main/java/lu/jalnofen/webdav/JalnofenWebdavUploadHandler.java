/*
 * Abstract set of upload callbacks that a subclass must fully implement; progress and end events
 * carry the remote URL and long counts.
 */
package lu.jalnofen.webdav;

public abstract class JalnofenWebdavUploadHandler 
{
		
	public abstract void onUploadEnded(String remote_url, long file_size);
	public abstract void onProgress(String remote_url, long progress);
	public abstract void onFileCreated();
	
	public abstract boolean stopUpload();
	
	public abstract void onOperationFailed();
	public abstract void onAuthenticationFailed();
}
