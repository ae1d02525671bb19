package lu.jalnofen.webdav;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads ISO 8601 date-times as WebDAV's creationdate gives them: "2026-12-17T17:51:24Z",
 * with or without fractions of a second, in UTC ("Z") or with an offset ("+01:00").
 */
public class ISO8601DateParser
{
	public static Date parse(String input) throws ParseException
	{
		String date = input.replaceFirst("\\.\\d+", "");

		if (date.endsWith("Z"))
		{
			date = date.substring(0, date.length() - 1) + "+0000";
		}
		else if (date.matches(".*[+-]\\d\\d:\\d\\d$"))
		{
			date = date.substring(0, date.length() - 3) + date.substring(date.length() - 2);
		}

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setLenient(false);
		return format.parse(date);
	}
}
