package lu.jalnofen.lolcloud;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import lu.jalnofen.webdav.JalnofenWebdav;
import lu.jalnofen.webdav.JalnofenWebdavUploadHandler;
import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionOperationFailed;
import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionUnauthorized;

/**
 * Class to encapsulate all functionnalities for uploads. Any upload is defined by a source and a destination.
 * This class follows the listener architecture; use addListener to monitor the upload activity
 */
public class Upload
{
	public static final String UPLOADING_FILE_SUFFIX = ".__LOLCPart";
	
	private JalnofenWebdav _webdav = null;
	private JalnofenWebdavUploadHandler _handler;
	
	// parameter
	private String _source;
	private String _destination;
	private volatile boolean _ended = false;
	private int _progress = 0;
	
	// Listener stuff
	private List<UploadListener> _listeners = new CopyOnWriteArrayList<UploadListener>();
	
	/**
	 * Constructor
	 * Create a new upload with source and destination
	 * No listener is set by default; use addListener to register one
	 * 
	 * @param account The concerned account
	 * @param source Upload source in the local device
	 * @param destination Upload destination in the remote server
	 */
	public Upload(Account account, String source, String destination)
	{
		this._source = source;
		this._destination = destination;
		
		// configure webdav
		this._webdav = new JalnofenWebdav();
		this._webdav.setVerbose(true);
		this._webdav.configure(account.getHost(), account.getPort(), account.getUsername(), account.getPassword());
		
		// Prepare a new upload handler
		this._handler = new JalnofenWebdavUploadHandler()
		{
			@Override
			public boolean stopUpload()
			{
				return _ended;
			}

			@Override
			public void onProgress(String location, long uploaded_size)
			{
				File file = new File(_source);
				_progress = (int) ((double) uploaded_size / file.length() * 100);
				
				// Notify the listeners
				for(UploadListener listener: _listeners)
				{
					listener.onProgress(Upload.this, uploaded_size);
				}
			}

			@Override
			public void onOperationFailed()
			{
				_ended = true;
				
				// Notify the listeners
				for(UploadListener listener: _listeners)
				{
					listener.onOperationFailed(Upload.this);
				}
			}

			@Override
			public void onUploadEnded(String location, long uploaded_size)
			{
				_ended = true;
				
				// Rename the temporary part file to its final name
				try
				{
					String source = _destination + Upload.UPLOADING_FILE_SUFFIX;
					String destination = _destination;
					_webdav.move(source, destination, false);
				}
				catch (JalnofenWebdavExceptionUnauthorized e)
				{
					_handler.onAuthenticationFailed();
					return;
				}
				catch (JalnofenWebdavExceptionOperationFailed e)
				{
					_handler.onOperationFailed();
					return;
				}
				
				// Notify the listeners
				for(UploadListener listener: _listeners)
				{
					listener.onEnded(Upload.this);
				}
			}

			@Override
			public void onAuthenticationFailed()
			{
				_ended = true;
				
				// Notify the listeners
				for(UploadListener listener: _listeners)
				{
					listener.onAuthenticationFailed(Upload.this);
				}
			}

			@Override
			public void onFileCreated()
			{
				// Notify the listeners
				for(UploadListener listener: _listeners)
				{
					listener.onFileCreated(Upload.this);
				}
			}
		};
	}
	
	/**
	 * Start another thread to proceed to the upload
	 */
	public void start()
	{
		if(this._webdav != null)
		{
			this._webdav.putAsync(this._source, this._destination + UPLOADING_FILE_SUFFIX, this._handler);
		}
	}
	
	/**
	 * @return The upload source (local file)
	 */
	public String getSource()
	{
		return this._source;
	}
	
	/**
	 * @return The upload destination (remote location)
	 */
	public String getDestination()
	{
		return this._destination;
	}
	
	/**
	 * @return The current upload progression
	 */
	public int getProgress()
	{
		return this._progress;
	}
	
	/**
	 * Stop the current upload
	 */
	public void stop()
	{
		this._ended = true;
	}
	
	/**
	 * Add a new listener to the upload
	 * 
	 * @param listener The concerned listener
	 */
	public void addListener(UploadListener listener)
	{
		this._listeners.add(listener);
	}

}
