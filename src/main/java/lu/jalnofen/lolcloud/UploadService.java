/*
 * Queues file uploads requested through intents and runs them one at a time. startUploadIntent
 * packs the account, source path, destination and an optional listener into an intent.
 * onHandleIntent passes that intent to startUpload, which builds an Upload, registers the caller's
 * listener and the service itself on it, appends it to _uploads and calls startNext. startNext
 * starts the head of the list only while _uploading is false. onEnded and the two failure
 * callbacks clear that flag, drop the finished upload and call startNext again, so the next queued
 * upload follows.
 */
package lu.jalnofen.lolcloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadService extends IntentService implements UploadListener{

	public static final String UPLOAD_SERVICE_EXTRA_NAME_ACTION = "UPLOAD_ACTION";
	public static final String UPLOAD_SERVICE_EXTRA_NAME_ACCOUNT = "UPLOAD_ACCOUNT";
	public static final String UPLOAD_SERVICE_EXTRA_NAME_FILE_TO_UPLOAD = "FILE_TO_UPLOAD";
	public static final String UPLOAD_SERVICE_EXTRA_NAME_LISTENER = "UPLOAD_LISTENER";
	public static final String UPLOAD_SERVICE_EXTRA_NAME_UPLOAD_DESTINATION = "UPLOAD_DESTINATION";
	
	public static final int UPLOAD_SERVICE_ACTION_UPLOAD_FILE = 1;
	
	/**
	 * Intents without an action extra get this value and are ignored.
	 */
	private static final int UPLOAD_SERVICE_ACTION_DEFAULT_VALUE = -1;
	
	/**
	 * Uploads in request order; index 0 is the one startNext launches, and it stays in the list
	 * until a callback removes it.
	 */
	private List<Upload> _uploads = new ArrayList<Upload>();
	/**
	 * Set when startNext launches an upload and cleared by the terminal callbacks; it keeps a
	 * second upload from starting alongside the first.
	 */
	private boolean _uploading = false;
	
	public UploadService()
	{
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		int action = intent.getIntExtra(UPLOAD_SERVICE_EXTRA_NAME_ACTION,
				UPLOAD_SERVICE_ACTION_DEFAULT_VALUE);

		if (action != UPLOAD_SERVICE_ACTION_DEFAULT_VALUE) {
			// Only action 1 is handled; any other value falls through and the intent is dropped.
			switch (action) {
			case UPLOAD_SERVICE_ACTION_UPLOAD_FILE:
				startUpload(intent);
				break;
			}
		}
	}

	public static void startUploadIntent(Context context, Account account,
			String file_to_upload, String destination) {
		UploadService.startUploadIntent(context, account, file_to_upload,
				destination, null);
	}

	/**
	 * A null listener passes through the cast as null, and startUpload then skips addListener for
	 * it.
	 */
	public static void startUploadIntent(Context context, Account account,
			String file_to_upload, String destination, UploadListener listener) {
		Intent intent = new Intent(context, UploadService.class);
		intent.putExtra(UPLOAD_SERVICE_EXTRA_NAME_ACTION,
				UPLOAD_SERVICE_ACTION_UPLOAD_FILE);
		intent.putExtra(UPLOAD_SERVICE_EXTRA_NAME_ACCOUNT, account);
		intent.putExtra(UPLOAD_SERVICE_EXTRA_NAME_FILE_TO_UPLOAD,
				file_to_upload);
		intent.putExtra(UPLOAD_SERVICE_EXTRA_NAME_UPLOAD_DESTINATION,
				destination);
		// The service reads the listener back as Serializable, so the caller's listener is one
		intent.putExtra(UPLOAD_SERVICE_EXTRA_NAME_LISTENER, (Serializable) listener);
		context.startService(intent);
	}
	
	private void startUpload(Intent intent)
	{
		Account account = (Account) intent.getSerializableExtra(UPLOAD_SERVICE_EXTRA_NAME_ACCOUNT);
		String file_to_upload = intent.getStringExtra(UPLOAD_SERVICE_EXTRA_NAME_FILE_TO_UPLOAD);
		String destination = intent.getStringExtra(UPLOAD_SERVICE_EXTRA_NAME_UPLOAD_DESTINATION);
		UploadListener listener = (UploadListener) intent.getSerializableExtra(UPLOAD_SERVICE_EXTRA_NAME_LISTENER);
		Upload upload = new Upload(account, file_to_upload, destination);
		
		if(listener != null) upload.addListener(listener);
		upload.addListener(this); // to remove the upload from the list
		
		_uploads.add(upload);
		startNext();
	}
	
	/**
	 * Synchronized on the service, so two callers can't both see _uploading as false and start two
	 * uploads.
	 */
	private synchronized void startNext()
	{
		if(!_uploading)
		{
			if (_uploads.size() != 0)
			{
				Upload upload = _uploads.get(0);
				_uploading = true;
				upload.start();
				System.out.println("Upload Manager started next upload");
			}
		}
	}
	
	public void stopUpload(Upload upload)
	{
		_uploads.remove(upload);
		upload.stop();
	}
	
	public synchronized Upload getUpload(int position)
	{
		return this._uploads.get(position);
	}
	
	/**
	 * Returns the live list rather than a copy, so holders such as a list adapter see queue
	 * changes as they happen.
	 */
	public synchronized List<Upload> getUploads()
	{
		return this._uploads;
	}
	
	@Override
	public void onProgress(Upload upload, long uploaded_size)
	{
	}

	@Override
	public void onEnded(Upload upload)
	{
		System.out.println("Upload Manager ready to start next");
		// Cleared before startNext runs; otherwise startNext would still see a running upload and
		// the queue would stall.
		_uploading = false;
		_uploads.remove(upload); // removing obsolete upload from the list
		startNext();
	}

	@Override
	public void onAuthenticationFailed(Upload upload)
	{
		System.out.println("Upload Manager ready to start next");
		_uploading = false;
		_uploads.remove(upload); // removing obsolete upload from the list
		startNext();
	}

	@Override
	public void onOperationFailed(Upload upload)
	{
		System.out.println("Upload Manager ready to start next");
		_uploading = false;
		_uploads.remove(upload); // removing obsolete upload from the list
		startNext();
	}

	@Override
	public void onFileCreated(Upload upload) {}
	
	/**
	 * Counts the running upload as well as the waiting ones, since the running one stays in the
	 * list until its callback removes it.
	 */
	public int activeUploads()
	{
		return _uploads.size();
	}

}
