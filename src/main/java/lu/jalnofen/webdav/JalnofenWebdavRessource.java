/*
 * Holds the metadata of one remote resource, whose type is none, folder or file. The constructor
 * sets every field once, and only getters follow, so the object never changes afterwards. It
 * derives the display name from the URL and parses the two date strings. A date that cannot be
 * parsed becomes the epoch, Date(0), so neither date getter returns null.
 */
package lu.jalnofen.webdav;

import java.text.ParseException;
import java.util.Date;

public class JalnofenWebdavRessource {

	private JalnofenWebdavLog _logger = new JalnofenWebdavLog("JalnofenWebdavRessource", "1.0", JalnofenWebdavLog.LOG_LEVEL_TRACE);
	
	// ressource types
	public static final int RESSOURCE_TYPE_NONE = 0x0;
	public static final int RESSOURCE_TYPE_FOLDER = 0x1;
	public static final int RESSOURCE_TYPE_FILE = 0x2;
	
	private int _type = RESSOURCE_TYPE_NONE;
	private String _host = "";
	private String _url = "";
	private String _name = "";
	private long _size = 0;
	private Date _creation_date;
	private Date _last_modified;

	public JalnofenWebdavRessource(int type, 
								String host, 
								String url, 
								long size, 
								String creation_date, 
								String last_modified)
	{
		_type = type;
		_host = host;
		_url = url;
		_name = ressourceNameFromUrl(_url);
		_size = size;
		
		try {
			// A ParseException here is logged as a warning before falling back to the epoch.
			_creation_date = ISO8601DateParser.parse(creation_date);
		} catch (ParseException e) {
			_logger.logWarning("Could not parse creation date " + creation_date);
			_creation_date = new Date(0);
		}
		
		// This parser signals failure by returning null rather than throwing, hence the null
		// check.
		_last_modified = RFC822DateParser.parse(last_modified);
		if(_last_modified == null)
		{
			_last_modified = new Date(0);
		}
	}
	
	public String getHost() 
	{
		return _host;
	}
	
	
	public int getType() 
	{
		return _type;
	}

	
	public String getName() 
	{
		return _name;
	}

	
	public String getURL() 
	{
		return _url;
	}

	
	public long getSize() 
	{
		return _size;
	}

	
	public Date getCreationDate() 
	{
		return _creation_date;
	}

	
	public Date getLastModified() 
	{
		return _last_modified;
	}
	
	/**
	 * Returns the last path segment, ignoring one trailing slash: "/dav/docs/" becomes
	 * "/dav/docs", giving "docs", and "/dav/a.txt" gives "a.txt".
	 */
	private static String ressourceNameFromUrl(String url)
	{
		// remove trailing / from url
		if(url.lastIndexOf('/') == url.length() - 1)
		{
			url = url.substring(0, url.length() - 1);
		}
		
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
