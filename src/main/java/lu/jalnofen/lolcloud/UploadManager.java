package lu.jalnofen.lolcloud;

import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton used to manage the upload queue
 */
public class UploadManager implements UploadListener
{
	// Singleton instance
	private static UploadManager _instance = new UploadManager();
	
	// Every attribute is encapsulated in the manager to manage the queue
	private List<Upload> _uploads = new ArrayList<Upload>();
	private boolean _uploading = false;
	
	// Wake lock assigned to the service concerned by uploads
	private PowerManager.WakeLock _wake_lock = null;
	
	/**
	 * Basic constructor. Advizse: use getInstance method instead
	 */
	private UploadManager()
	{
		super();
	}
	
	/**
	 * @return The current singleton instance
	 */
	public static UploadManager getInstance()
	{
		return _instance;
	}
	
	/**
	 * Set the wake lock instance for the uploading service
	 * 
	 * @param wake_lock The wake lock instance
	 */
	public void setWakeLock(PowerManager.WakeLock wake_lock)
	{
		this._wake_lock = wake_lock;
	}
	
	/**
	 * Prepare the upload fro source to destination on the given account
	 * 
	 * @param account The concerned account
	 * @param file_to_upload The local file to upload
	 * @param destination Where the file will be located on server
	 */
	public void startUpload(Account account, String file_to_upload, String destination)
	{
		this.startUpload(account, file_to_upload, destination, null);
	}
	
	/**
	 * Prepare the upload fro source to destination on the given account
	 * 
	 * @param account The concerned account
	 * @param file_to_upload The local file to upload
	 * @param destination Where the file will be located on server
	 * @param listener Upload specific listener
	 */
	public void startUpload(Account account, String file_to_upload, String destination, UploadListener listener)
	{
		// Prepare the upload
		Upload upload = new Upload(account, file_to_upload, destination);
		if(listener != null)
		{
			upload.addListener(listener);
		}
		upload.addListener(this);
		
		this._uploads.add(upload);
		this.startNext();
	}
	
	/**
	 * Start the next upload
	 */
	synchronized private void startNext()
	{
		if(!this._uploading && this._uploads.size() != 0)
		{
			// Recover the next upload
			Upload upload = this._uploads.get(0);
			
			// record uploading and launch
			this._uploading = true;
			upload.start();
			
			System.out.println("Upload Manager started next upload");
		}
	}
	
	/**
	 * Interrupt an upload.
	 * 
	 * @param upload The upload be stopped.
	 */
	public void stopUpload(Upload upload)
	{
		// Stop the upload if uploading
		this._uploads.remove(upload);
		upload.stop();
	}
	
	/**
	 * @param position The upload position in the uploads list
	 * @return An Upload instance
	 */
	public Upload getUpload(int position)
	{
		return this._uploads.get(position);
	}
	
	/**
	 * @return List of every uploads including those in the queue and the currently running one
	 */
	public List<Upload> getUploads()
	{
		return this._uploads;
	}
	
	@Override
	public void onFileCreated(Upload upload)
	{
		// Nothing to do
	}
	
	@Override
	public void onProgress(Upload upload, long uploaded_size)
	{
		// Nothing to do
	}
	
	@Override
	public void onEnded(Upload upload)
	{
		// Start the next upload
		System.out.println("Upload Manager ready to start next");
		this._uploading = false;
		
		this._uploads.remove(upload);
		this.startNext();
	}
	
	@Override
	public void onAuthenticationFailed(Upload upload)
	{
		// Start the next upload
		System.out.println("Upload Manager ready to start next");
		this._uploading = false;
		
		this._uploads.remove(upload);
		this.startNext();
	}
	
	@Override
	public void onOperationFailed(Upload upload)
	{
		// Start the next upload
		System.out.println("Upload Manager ready to start next");
		this._uploading = false;
		
		this._uploads.remove(upload);
		this.startNext();
	}
	
	/**
	 * @return The number of uploads in progress including the queue
	 */
	public int activeUploads()
	{
		return this._uploads.size();
	}

}
