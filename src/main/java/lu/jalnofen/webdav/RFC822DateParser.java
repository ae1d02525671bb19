package lu.jalnofen.webdav;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads RFC 822 dates as WebDAV's getlastmodified gives them: "Thu, 17 Dec 2026 17:51:24 GMT".
 */
public class RFC822DateParser
{
	/**
	 * @return The date, or null when the text is not such a date
	 */
	public static Date parse(String input)
	{
		try
		{
			return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(input);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
