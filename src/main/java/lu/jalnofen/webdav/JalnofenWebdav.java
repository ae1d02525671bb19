package lu.jalnofen.webdav;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionNotADirectory;
import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionOperationFailed;
import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionUnauthorized;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.jackrabbit.webdav.DavException;
import org.apache.jackrabbit.webdav.MultiStatus;
import org.apache.jackrabbit.webdav.MultiStatusResponse;
import org.apache.jackrabbit.webdav.client.methods.CopyMethod;
import org.apache.jackrabbit.webdav.client.methods.DavMethod;
import org.apache.jackrabbit.webdav.client.methods.DeleteMethod;
import org.apache.jackrabbit.webdav.client.methods.MkColMethod;
import org.apache.jackrabbit.webdav.client.methods.MoveMethod;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.client.methods.PutMethod;
import org.apache.jackrabbit.webdav.property.DavProperty;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertySet;

/**
 * Jalnofen Webdav
 * Providing a simple java client to manage webdav ressources (get, put, create, delete, move, etc...)
 *
 */
public class JalnofenWebdav
{
	public static final String PROGRAM_NAME = "JalnofenWebdav";
	public static final String VERSION = "1.0";
	private JalnofenWebdavLog _log = new JalnofenWebdavLog(PROGRAM_NAME, VERSION, JalnofenWebdavLog.LOG_LEVEL_LOW);
	private String _host = "";
	private int _port = 80;
	private String _host_port = "";
	private String _username = "";
	private String _password = "";
	private HttpClient _client = null;

	// Amount of retries before giving up when encountering a 503 response
	private static final int JALNOFEN_WEBDAV_503_MAX_RETRY = 5;

	// Waiting interval between 503 retries (ms)
	private static final int JALNOFEN_WEBDAV_503_WAIT_INTERVAL = 500;

	/**
	 * Configure the connection for the 1st time (just after the class init).
	 * The invocation of this function is mandatory.
	 * 
	 * @param host Host of the Webdav server. Ex: webdav.example
	 * @param port Port of the Webdav server. Ex: 80
	 * @param username Username to authenticate to the Webdav server
	 * @param password Password to authenticate to the Webdav server
	 * 
	 */
	public void configure(String host, int port, String username, String password)
	{
		_host = host;
		_port = port;
		_username = username;
		_password = password;
		
		String moved_host;
		int moved_port;
		HttpConnectionManager connection_manager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams connection_params = new HttpConnectionManagerParams();
		
		int max_host_connections = 100;
		
		do
		{
			moved_host = _host;
			moved_port = _port;
			
			HostConfiguration host_config = new HostConfiguration();
			host_config.setHost(_host, _port);
			
			connection_params.setMaxConnectionsPerHost(host_config, max_host_connections);
			connection_manager.setParams(connection_params);
			_client = new HttpClient(connection_manager);
			
			if (username.length() != 0)
			{
				Credentials creds = new UsernamePasswordCredentials(_username, _password);
				_client.getState().setCredentials(AuthScope.ANY, creds);	
			}
			_client.setHostConfiguration(host_config);
			
			// Set default connection timeout
			_client.setConnectionTimeout(10000);
			
			try 
			{
				String moved_response = checkIfHostRedirected(_host + ":" + _port);
				
				if (moved_response.endsWith("/"))
				{
					moved_response = moved_response.substring(0,moved_response.length()-1);
				}
				// The Location is a full URL: its port may be left out, and its path is not kept
				URL moved_url = new URL(moved_response);
				_host = moved_url.getProtocol() + "://" + moved_url.getHost();
				_port = moved_url.getPort() != -1 ? moved_url.getPort() : moved_url.getDefaultPort();
			}
			catch (JalnofenWebdavExceptionOperationFailed e) 
			{
				break;
			}
			catch (MalformedURLException e) 
			{
				break;
			}
		}
		while (!moved_host.equals(_host) || moved_port != _port);
		
		_host_port = _host + ":" + _port;
	}
	
	/**
	 * Reset the HttpClient from the apache commons library.
	 */
	public void resetClient()
	{
		// The previous client's connections are closed, not left open in its pool
		if (_client != null)
		{
			((MultiThreadedHttpConnectionManager) _client.getHttpConnectionManager()).shutdown();
		}

		HttpConnectionManager connection_manager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams connection_params = new HttpConnectionManagerParams();
		
		int max_host_connections = 100;
		
		HostConfiguration host_config = new HostConfiguration();
		host_config.setHost(_host, _port);
		
		connection_params.setMaxConnectionsPerHost(host_config, max_host_connections);
		connection_manager.setParams(connection_params);
		_client = new HttpClient(connection_manager);
		
		if (_username.length() != 0)
		{
			Credentials creds = new UsernamePasswordCredentials(_username, _password);
			_client.getState().setCredentials(AuthScope.ANY, creds);	
		}
		_client.setHostConfiguration(host_config);
		
		// Set default connection timeout
		_client.setConnectionTimeout(10000);
	}
	
	/**
	 * Perform a PROPFIND on the root of the host given in argument.
	 * On a 301 or 302 response, the value of the Location header is returned.
	 * Otherwise the host given in argument is returned.
	 * 
	 * @param host_port Host and port to check if redirected
	 * @return Redirection (if any) or the arg host_port (no redirection)
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	private String checkIfHostRedirected(String host_port) throws JalnofenWebdavExceptionOperationFailed
	{
		try
		{
			String active_host = host_port;
			
			// The path has to be encoded before building the request URL
			String encoded_path = curateUrlForApache("/");
			DavMethod propfind_method = null;
			
			int retries = 0;
			do
			{
				propfind_method = new PropFindMethod(host_port + encoded_path, PropFindMethod.PROPFIND_ALL_PROP, 1);
				_client.executeMethod(propfind_method);
				propfind_method.releaseConnection();

				if (propfind_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}
					
					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (propfind_method.getStatusLine().getStatusCode() == 503);
			
			_log.logInfo("Response status: " + propfind_method.getStatusLine().getStatusCode());
			
			// Only 301 and 302 responses carry a redirection
			if (propfind_method.getStatusLine().getStatusCode() != 301 && propfind_method.getStatusLine().getStatusCode() != 302)
			{
				return active_host;
			}
			
			Header[] headers = propfind_method.getResponseHeaders();
			for (Header header : headers)
			{
				if (header.getName().equals("Location"))
				{
					active_host = header.getValue();
				}
			}
			
			return active_host;
		}
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}
	}
	
	/**
	 * Switch verbose mode on or off.
	 * 
	 * @param state Enable or not verbose mode.
	 * 
	 */
	public void setVerbose(boolean state)
	{
		if (state)
		{
			_log.setLogLevel(JalnofenWebdavLog.LOG_LEVEL_TRACE);
		}
		else
		{
			_log.setLogLevel(JalnofenWebdavLog.LOG_LEVEL_LOW);
		}
	}
	
	/**
	 * Return the list of the resources in a given directory.
	 * Directories come first, then files, each sorted alphabetically.
	 * 
	 * @param path Path to get content from
	 * @return List of ressources in that directory
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public List<JalnofenWebdavRessource> getDirectoryContent(String path) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		List<JalnofenWebdavRessource> ressource_list = new ArrayList<JalnofenWebdavRessource>();
		
		try 
		{
			_log.logInfo("Get content from " + _host_port + path);

			String encoded_path = curateUrlForApache(path);
			DavMethod propfind_method = null;
			
			resetClient();
			
			int retries = 0;
			do
			{
				propfind_method = new PropFindMethod(_host_port+encoded_path, PropFindMethod.PROPFIND_ALL_PROP, 1);
				_client.executeMethod(propfind_method);
				
				if (propfind_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}
					
					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (propfind_method.getStatusLine().getStatusCode() == 503);
			
			_log.logInfo("Response status: " + propfind_method.getStatusLine().getStatusCode());

			if (propfind_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}

			if (propfind_method.getStatusLine().getStatusCode() != 207)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}
			
			MultiStatus multi_status = propfind_method.getResponseBodyAsMultiStatus();
			
			_log.logInfo("Content of " + path + ":");
			ressource_list = getRessourcesFromMultistatus(multi_status,path);
		}
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}
		catch (DavException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}

		_log.logInfo("Content from '" + _host_port + path + "' loaded");
		
		return ressource_list;
	}
	
	/**
	 * Sift into the multistatus of a propfind_method to determine every child content of the directory.
	 * 
	 * @param multistatus Response to the propfind_method.
	 * @param cur_path Path to the parent.
	 * @return List of the parent's child.
	 * @throws UnsupportedEncodingException
	 * 
	 */
	private List<JalnofenWebdavRessource> getRessourcesFromMultistatus(MultiStatus multistatus, String cur_path) throws UnsupportedEncodingException
	{
		MultiStatusResponse responses[] = multistatus.getResponses();
		List<JalnofenWebdavRessource> folders = new ArrayList<JalnofenWebdavRessource>();
		List<JalnofenWebdavRessource> files = new ArrayList<JalnofenWebdavRessource>();

		for (MultiStatusResponse response:responses)
		{
			long ressource_size = 0;
			int ressource_content_type = JalnofenWebdavRessource.RESSOURCE_TYPE_NONE;
			String ressource_creation_date = "";
			String ressource_last_modified = "";
			
			String ressource_path = URLDecoder.decode(response.getHref().replace("+", "%2B"),"UTF-8");

			DavPropertySet property_set = response.getProperties(200);
			
			for (DavProperty property:property_set)
			{
				if (property.getName().equals(DavPropertyName.GETCONTENTLENGTH))
				{
					ressource_size = Long.parseLong((String)property.getValue());
				}				
				else if (property.getName().equals(DavPropertyName.GETCONTENTTYPE))
				{
					if (((String)property.getValue()).equals("httpd/unix-directory"))
					{
						ressource_content_type = JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER;
					}
					else
					{
						ressource_content_type = JalnofenWebdavRessource.RESSOURCE_TYPE_FILE;
					}
				}
				else if (property.getName().equals(DavPropertyName.CREATIONDATE))
				{
					ressource_creation_date = (String)property.getValue();
				}
				else if (property.getName().equals(DavPropertyName.GETLASTMODIFIED))
				{
					ressource_last_modified = (String)property.getValue();
				}
			}
			
			if (!ressource_path.equals(cur_path) && !ressource_path.equals(cur_path+"/"))
			{
				JalnofenWebdavRessource ressource = new JalnofenWebdavRessource(ressource_content_type, _host, ressource_path, ressource_size, ressource_creation_date, ressource_last_modified);
				
				if (ressource_content_type == JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER)
				{
					folders.add(0,ressource);
				}
				else
				{
					files.add(0,ressource);
				}
			}
		}
		
		// Sort directories
		Collections.sort(folders, new Comparator<JalnofenWebdavRessource>() {
			public int compare(JalnofenWebdavRessource res1, JalnofenWebdavRessource res2) 
			{ 
				return (res1.getURL().compareToIgnoreCase(res2.getURL()));
			}
		});

		// Sort files
		Collections.sort(files, new Comparator<JalnofenWebdavRessource>() {
			public int compare(JalnofenWebdavRessource res1, JalnofenWebdavRessource res2) 
			{ 
				return (res1.getURL().compareToIgnoreCase(res2.getURL()));
			}
		});

		if (files.size() != 0)
		{
			folders.addAll(files);
		}

		return folders;
	}
	
	/**
	 * Download the content of a given ressource to a local file (given as the 2nd arg).
	 * 
	 * @param ressource Ressource to download. Must be a file, or it will not work!
	 * @param destination Local destination path.
	 * @return Size downloaded in bytes.
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * @throws JalnofenWebdavExceptionNotADirectory
	 * 
	 */
	public int getRessource(JalnofenWebdavRessource ressource, String destination) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed, JalnofenWebdavExceptionNotADirectory
	{
		if (ressource.getType() != JalnofenWebdavRessource.RESSOURCE_TYPE_FILE)
		{
			throw new JalnofenWebdavExceptionNotADirectory();
		}

		return get(ressource.getURL(),destination);
	}
	
	/**
	 * Download the content of a given file (given as the 1st arg) to a local file (given as the 2nd arg).
	 * 
	 * @param source Path to the wanted file on the webdav server.
	 * @param destination Local destination path.
	 * @return Size downloaded in bytes.
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public int get(String source, String destination) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		int size = 0;
		
		try 
		{
			String encoded_source = curateUrlForApache(source);
			
			HttpMethod get_method = new GetMethod(_host_port+encoded_source);
			_client.executeMethod(get_method);
			_log.logInfo("GET response status " + get_method.getStatusLine().getStatusCode());

			if (get_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}

			if (get_method.getStatusLine().getStatusCode() != 200)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}

			FileOutputStream output_file_stream = new FileOutputStream(new File(destination));
			output_file_stream.write(get_method.getResponseBody());
			output_file_stream.close();

			size = Integer.parseInt(get_method.getResponseHeader("Content-Length").getValue()); 
		} 
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}

		return size;
	}
	
	/**
	 * Asynchronously download the content of a given ressource to a local file (given as the 2nd arg).
	 * 
	 * @param ressource Ressource to download. Must be a file, or it will not work!
	 * @param destination Local destination path.
	 * @param handler Handler to the file downloading being handled.
	 * @return false if the ressource is not a file, true once the download has been started.
	 * 
	 */
	public boolean getRessourceAsync(JalnofenWebdavRessource ressource, String destination, JalnofenWebdavDownloadHandler handler)
	{
		if (ressource.getType() != JalnofenWebdavRessource.RESSOURCE_TYPE_FILE)
		{
			return false;
		}
				
		getAsync(ressource.getURL(), destination, handler);
		
		return true;
	}
	
	/**
	 * Start an asynchronous download in a dedicated thread.
	 * 
	 * @param source The source file to download, on the webdav server
	 * @param destination The destination path to store the downloaded file. The directory must exist
	 * @param handler Handler of the download. Get download statistics and stop the process
	 * 
	 */
	public void getAsync(final String source, final String destination, final JalnofenWebdavDownloadHandler handler)
	{
		Thread download_thread = new Thread(new Runnable() 
		{
		    public void run() 
		    {
		    	getAsyncWorker(source, destination, handler);
		    }
		});  
		
		download_thread.start();
	}
		
	/**
	 * Asynchronous download worker ran by getAsync calls.
	 * 
	 * @param source The source file to download, on the webdav server.
	 * @param destination The destination path to store the downloaded file. The directory must exist.
	 * @param handler Handler of the download. Get download statistics and stop the process
	 * 
	 */
	private void getAsyncWorker(String source, String destination, JalnofenWebdavDownloadHandler handler)
	{
		try 
		{
			int content_length = 0, offset = 0;
			int range = 100000; // Range fetched per request
			FileOutputStream output_file_stream = new FileOutputStream(new File(destination));

			_log.logInfo("Downloading " + source + " to " + destination);
			
			// The path has to be encoded before building the request URL
			String encoded_source = curateUrlForApache(source);

			// Get loop, until we need to stop it. We retrieve the file by chunk, allowing us to stop the process
			while (!handler.stopDownload())
			{
				_log.logInfo("Getting packet chunk " + offset + " to " + (offset+range-1));

				HttpMethod get_partial_method = null;
				
				int retries = 0;
				do
				{
					get_partial_method = new GetMethod(_host_port+encoded_source);
					Header range_header = new Header("Range", "bytes=" + offset + "-" + (offset+range-1));
					get_partial_method.setRequestHeader(range_header);
					_client.executeMethod(get_partial_method);

					if (get_partial_method.getStatusLine().getStatusCode() == 503)
					{
						if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
						{
							break;
						}

						try 
						{
							Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
						}
						catch (InterruptedException e) {}
					}
				}
				while (get_partial_method.getStatusLine().getStatusCode() == 503);
				
				_log.logInfo("Partial GET response status " + get_partial_method.getStatusLine().getStatusCode());

				if (get_partial_method.getStatusLine().getStatusCode() == 401)
				{
					handler.onAuthenticationFailed();
					output_file_stream.close();
					return;
				}
				// Error 416: reached the end of the file
				else if (get_partial_method.getStatusLine().getStatusCode() == 416)
				{
					break;
				}
				// 200: the server sent the whole file, as Apache does for an empty one
				else if (get_partial_method.getStatusLine().getStatusCode() != 206 && get_partial_method.getStatusLine().getStatusCode() != 200)
				{
					handler.onOperationFailed();
					output_file_stream.close();
					return;
				}
				
				content_length = Integer.parseInt(get_partial_method.getResponseHeader("Content-Length").getValue());
				offset += content_length;
				
				output_file_stream.write(get_partial_method.getResponseBody());

				handler.onProgress(destination, offset);

				// When content length expected is not range size, that's because we reached the end
				if (content_length != range || get_partial_method.getStatusLine().getStatusCode() == 200)
				{
					break;
				}
			}
		
			handler.onDownloadEnded(destination, offset);
			_log.logInfo("Done downloading " + offset + " bytes");
			output_file_stream.close();
		}
		catch (IOException e)
		{
			_log.logError(e.toString());
			handler.onOperationFailed();
		}
	}

	/**
	 * Put a file to the Webdav server in a classic HTTP way (as opposed to the asynchronous, chunk-based algorythm).
	 * 
	 * @param filename Path to the local file to be uploaded on the Webdav server.
	 * @param destination Destination path on the Webdav server.
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public void putFile(String filename, String destination) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		File file = new File(filename);
		RequestEntity request_entity;
		
		try 
		{
			request_entity = new InputStreamRequestEntity(new FileInputStream(file));
		}
		catch (FileNotFoundException e) 
		{
			_log.logError("file not found " + filename);
			throw new JalnofenWebdavExceptionOperationFailed();
		}

		try
		{
			// Create the file without content first
			String encoded_destination = curateUrlForApache(destination);
			PutMethod put_method_empty = new PutMethod(_host_port+encoded_destination);
			_client.executeMethod(put_method_empty);
			put_method_empty.releaseConnection();
			_log.logInfo("Empty PUT response status " + put_method_empty.getStatusLine().getStatusCode());

			// Uploading the content of the file
			PutMethod put_method = new PutMethod(_host_port+encoded_destination);
			put_method.setRequestEntity(request_entity);

			_client.executeMethod(put_method);
			put_method.releaseConnection();
					
			_log.logInfo("PUT response status " + put_method.getStatusLine().getStatusCode());
			
			if (put_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}
			else if (put_method.getStatusLine().getStatusCode() != 201 && put_method.getStatusLine().getStatusCode() != 204)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}
		} 
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}
	}
	
	/**
	 * Start an asynchronous upload in a dedicated thread.
	 * 
	 * @param source The source local file to upload
	 * @param destination The destination path for the file on the Webdav server. The directory must exist
	 * @param handler Handler of the upload. Get upload statistics
	 * 
	 */
	public void putAsync(final String source, final String destination, final JalnofenWebdavUploadHandler handler)
	{
		Thread upload_thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				putAsyncWorker(source, destination, handler);
			}
		});  

		upload_thread.start();
	}
	
	/**
	 * Asynchronous upload worker ran by putAsync calls
	 * 
	 * @param source The source local file to upload
	 * @param destination The destination path for the file on the Webdav server. The directory must exist
	 * @param handler Handler of the upload. Get upload statistics
	 * 
	 */
	private void putAsyncWorker(String source, String destination, JalnofenWebdavUploadHandler handler) 
	{
		try 
		{
			long offset = 0;
			int range = 100000; // Range sent per request
			
			File source_file = new File(source);
			FileInputStream input_file_stream = new FileInputStream(source_file);
			
			_log.logInfo("Uploading " + source + " to " + _host_port + destination);
		
			// Create the empty file first
			resetClient();

			String encoded_destination = curateUrlForApache(destination);
			PutMethod put_method = null;
			
			int retries = 0;
			do
			{
				put_method = new PutMethod(_host_port+encoded_destination);
				_client.executeMethod(put_method);

				_log.logInfo("Empty PUT response status " + put_method.getStatusLine().getStatusCode());
				
				if (put_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}
					
					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (put_method.getStatusLine().getStatusCode() == 503);

			if (put_method.getStatusLine().getStatusCode() == 401)
			{
				handler.onAuthenticationFailed();
				input_file_stream.close();
				return;
			}
			else if (put_method.getStatusLine().getStatusCode() !=	401 && put_method.getStatusLine().getStatusCode() != 201)
			{
				handler.onOperationFailed();
				input_file_stream.close();
				return;
			}
			else
			{
				handler.onFileCreated();
			}
	
			// Put to complete the upload
			boolean upload_loop_state = true;
			int chunk_size = 0;
			do
			{
				resetClient();

				if (handler.stopUpload())
				{
					input_file_stream.close();
					return;
				}
	
				chunk_size = (int) (offset+range-1 > (source_file.length()-1) ? source_file.length()-offset : range);
					
				_log.logInfo("Chunk size: "+chunk_size);
				_log.logInfo("Putting packet chunk " + offset + " to " + (offset+chunk_size));
				_log.logInfo("Chunk " + offset + " to " + (offset+chunk_size));
				
				byte[] chunk_bytes = new byte[chunk_size];
				input_file_stream.read(chunk_bytes, 0, chunk_size);
				ByteArrayInputStream chunk_bytearray_inputstream = new ByteArrayInputStream(chunk_bytes);
				RequestEntity reqent = new InputStreamRequestEntity(chunk_bytearray_inputstream);

				retries = 0;
				do
				{
					put_method = new PutMethod(_host_port+encoded_destination);
					put_method.setRequestEntity(reqent);

					// Apply range header: its end is the chunk's last byte (an empty chunk names its offset)
					Header range_header = new Header("Content-Range","bytes " + offset + "-" + (chunk_size != 0 ? offset+chunk_size-1 : offset) + "/*");
					put_method.setRequestHeader(range_header);
					
					_client.executeMethod(put_method);

					if (put_method.getStatusLine().getStatusCode() == 503)
					{
						if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
						{
							break;
						}
						
						try 
						{
							Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
						}
						catch (InterruptedException e) {}
					}
				}
				while (put_method.getStatusLine().getStatusCode() == 503);

				_log.logInfo("Partial PUT response status " + put_method.getStatusLine().getStatusCode());

				if (put_method.getStatusLine().getStatusCode() == 401)
				{
					handler.onAuthenticationFailed();
					input_file_stream.close();
					return;
				}
				// 204 is the expected response for each chunk
				else if (put_method.getStatusLine().getStatusCode() != 204)
				{
					handler.onOperationFailed();
					input_file_stream.close();
					return;
				}
	
				offset += chunk_size;
				
				handler.onProgress(destination, offset);
						
				// Reached the end of the file
				if (chunk_size != range)
				{
					upload_loop_state = false;
				}
			}
			while (upload_loop_state);

			handler.onUploadEnded(destination, offset);
			_log.logInfo("Done uploading");

			input_file_stream.close();
		}
		catch (IOException e) 
		{
			_log.logError("Exception: " + e.toString());
			handler.onOperationFailed();
		}
	}

	/**
	 * Encode the path to avoid issues while sending HTTP requests to Webdav Apache servers.
	 * 
	 * @param destination path to a ressource
	 * @return Encoded path 
	 * 
	 */
	private String curateUrlForApache(String destination)
	{
		String encoded_destination = "";
		
		try
		{
			encoded_destination = URLEncoder.encode(destination,"UTF-8");
			encoded_destination = encoded_destination.replaceAll("%2F", "/").replaceAll("\\+", "%20");
		}
		catch (UnsupportedEncodingException e)
		{
			_log.logWarning("URLENCODE UnsupportedEncodingException " + e.toString());
		}

		_log.logInfo("Curated URL " + encoded_destination);

		return (!encoded_destination.equals("") ? encoded_destination : destination);
	}
	
	/**
	 * Create a directory on the WebDav server.
	 * 
	 * @param location path to the new directory (included the directory's name)
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public void createDirectory(String location) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		try 
		{
			_log.logInfo("Creating directory at " + location);
			
			String encoded_location = curateUrlForApache(location);

			MkColMethod mkcol_method = null;
			
			int retries = 0;
			do
			{
				mkcol_method = new MkColMethod(_host_port+encoded_location);
				_client.executeMethod(mkcol_method);
				mkcol_method.releaseConnection();

				if (mkcol_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}
					
					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (mkcol_method.getStatusLine().getStatusCode() == 503);

			_log.logInfo("Creating folder response status " + mkcol_method.getStatusLine().getStatusCode());

			if (mkcol_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}
			else if (mkcol_method.getStatusLine().getStatusCode() != 201)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}
		}
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}
			
		_log.logInfo("Directory '" + location + "' created");
	}

	/**
	 * Move a ressource to a new location.
	 * 
	 * @param source Path to the ressource to move
	 * @param destination New location for the moved ressource
	 * @param overwrite Enable or not the overwrite of an old ressource at <destination> for the <source> ressource.
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public void move(String source, String destination, boolean overwrite) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		try 
		{
			_log.logInfo("Moving " + source + " to " + destination + "(" + (overwrite ? "overwrite" : "don't overwrite") + ")");
			
			String encoded_source = curateUrlForApache(source);
			String encoded_destination = curateUrlForApache(destination);

			MoveMethod move_method = null;
			
			int retries = 0;
			do
			{
				move_method = new MoveMethod(_host_port+encoded_source,_host_port+encoded_destination,overwrite);
				_client.executeMethod(move_method);
				move_method.releaseConnection();

				if (move_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}

					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (move_method.getStatusLine().getStatusCode() == 503);

			_log.logInfo("Move response status " + move_method.getStatusLine().getStatusCode());

			if (move_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}
			// 204: an existing resource was overwritten
			else if (move_method.getStatusLine().getStatusCode() != 201 && move_method.getStatusLine().getStatusCode() != 204)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}
		}
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}
	}
	
	/**
	 * Copy a ressource to a new location.
	 * 
	 * @param source Path to the ressource to copy
	 * @param destination Location for the copied ressource
	 * @param overwrite Enable or not the overwrite of an old ressource at <destination> for the <source> ressource.
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public void copy(String source, String destination, boolean overwrite) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		try 
		{
			_log.logInfo("Copy " + source + " to " + destination + "(" + (overwrite ? "overwrite" : "don't overwrite") + ")");
			
			String encoded_source = curateUrlForApache(source);
			String encoded_destination = curateUrlForApache(destination);

			CopyMethod copy_method = null;
			
			int retries = 0;
			do
			{
				copy_method = new CopyMethod(_host_port+encoded_source,_host_port+encoded_destination,overwrite);
				_client.executeMethod(copy_method);
				copy_method.releaseConnection();

				if (copy_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}

					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (copy_method.getStatusLine().getStatusCode() == 503);

			_log.logInfo("Copy response status " + copy_method.getStatusLine().getStatusCode());

			if (copy_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}
			// 204: an existing resource was overwritten
			else if (copy_method.getStatusLine().getStatusCode() != 201 && copy_method.getStatusLine().getStatusCode() != 204)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}
		}
		catch (IOException e) 
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}		
	}
	
	/**
	 * Delete a resource from the WebDav server
	 * 
	 * @param source Path to the ressource to delete
	 * @throws JalnofenWebdavExceptionUnauthorized
	 * @throws JalnofenWebdavExceptionOperationFailed
	 * 
	 */
	public void delete(String source) throws JalnofenWebdavExceptionUnauthorized, JalnofenWebdavExceptionOperationFailed
	{
		try
		{
			_log.logInfo("Delete " + source);

			String encoded_source = curateUrlForApache(source);

			DeleteMethod delete_method = null;
			
			int retries = 0;
			do
			{
				delete_method = new DeleteMethod(_host_port+encoded_source);
				_client.executeMethod(delete_method);
				delete_method.releaseConnection();

				if (delete_method.getStatusLine().getStatusCode() == 503)
				{
					if (++retries == JALNOFEN_WEBDAV_503_MAX_RETRY)
					{
						break;
					}
					
					try 
					{
						Thread.sleep(retries * JALNOFEN_WEBDAV_503_WAIT_INTERVAL);
					}
					catch (InterruptedException e) {}
				}
			}
			while (delete_method.getStatusLine().getStatusCode() == 503);

			_log.logInfo("Delete response status " + delete_method.getStatusLine().getStatusCode());

			if (delete_method.getStatusLine().getStatusCode() == 401)
			{
				throw new JalnofenWebdavExceptionUnauthorized();
			}
			else if (delete_method.getStatusLine().getStatusCode() != 204)
			{
				throw new JalnofenWebdavExceptionOperationFailed();
			}
		}
		catch (IOException e)
		{
			throw new JalnofenWebdavExceptionOperationFailed();
		}		

	}
}
