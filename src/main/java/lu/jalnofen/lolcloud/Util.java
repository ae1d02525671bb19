/*
 * Static helpers for the app's file and network handling: splitting URLs and file names into name,
 * path and extension, mapping an extension to an icon or a label, formatting sizes and epoch
 * times, looking up a MIME type, checking connectivity and writing a bitmap to a PNG file. The
 * methods work on their arguments alone and share no state. getMimeType builds on
 * getFileExtension, and the icon and label lookups keep parallel extension lists that are matched
 * exactly and case-sensitively.
 */
package lu.jalnofen.lolcloud;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class Util {
	
	public static String ressourceNameFromUrl(String url)
	{
		if (url.lastIndexOf('/') == url.length() - 1) url = url
				.substring(0, url.length() - 1);
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static String ressourcePathFromUrl(String url)
	{
		if (url.lastIndexOf('/') == url.length() - 1) url = url
				.substring(0, url.length() - 1);
		return url.substring(0, url.lastIndexOf('/'));
	}

	public static boolean checkValidName(String ressource_name)
	{
		// Every name is accepted
		return true;
	}
	
	/**
	 * Cuts at the last dot: "a.tar.gz" gives "a.tar", "readme" is unchanged, and ".profile" gives
	 * an empty string.
	 */
	static String fileRemoveExtension(String s)
	{
		if (s == null)
			return null;

		int index = s.lastIndexOf(".");
		if (index != -1)
			s = s.substring(0, index);
		return s;
	}
	
	public static boolean hasNetwork(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		// False when no network is active or the active one is not connected.
		if (netInfo != null && netInfo.isConnected())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * With no cursor, no row or no DATA column, falls back to the URI's own path. Otherwise it
	 * reads the DATA column of the first row.
	 */
	public static String getRealPathFromURI(Context context, Uri contentURI) {
	    Cursor cursor = context.getContentResolver().query(contentURI, null, null, null, null);
	    String result;
	    
	    if (cursor == null) {
	        result = contentURI.getPath();
	    } else { 
	        int idx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA); 
	        result = cursor.moveToFirst() && idx != -1 ? cursor.getString(idx) : contentURI.getPath();
	        // Closed only after the string has been read, since the cursor's values can't be read
	        // once it is closed.
	        cursor.close();
	    }
	    
	    return result;
	}

	/**
	 * Text after the last dot, or an empty string for null, empty or dot-less names: "a.tar.gz"
	 * gives "gz" and "name." gives "". A dot in a directory name counts too, so "/v1.2/file" gives
	 * "2/file".
	 */
	public static String getFileExtension(String file_name)
	{
		String extension = "";

		if (file_name == null)
			extension = "";
		else if (file_name.length() == 0)
			extension = "";
		else
		{
			int last_dot_index = file_name.lastIndexOf(".");
			if (last_dot_index == -1)
				extension = "";
			else
				extension = file_name.substring(last_dot_index + 1);
		}

		return extension;
	}

	/**
	 * Keeps everything up to and including the last slash: "/a/b/c.txt" gives "/a/b/". A name with
	 * no slash gives "", since -1 + 1 is 0.
	 */
	public static String getFilePath(String file_name) {
		return file_name.substring(0, file_name.lastIndexOf("/") + 1);
	}

	public static Drawable getApropriateFileIcon(Context context, String extension)
	{
		Drawable drawable = null;

		// Documents
		String[] doc_array =
		{"doc", "docx", "docm", "dot", "dotx", "dotm"};
		String[] xls_array =
		{"xls", "xlsm", "xlsb", "xlsx", "xlt", "xltx", "xltm"};
		String[] pptx_array =
		{"pptx", "pptm", "ppt", "potx", "potm"};
		String[] pdf_array =
		{"pdf"};

		// Images
		String[] image_array =
		{"jpg", "png", "gif"};

		// Videos
		String[] video_array =
		{"mp4", "avi", "3gp", "flv", "ts", "mpeg", "wmv", "webm", "vob"};
		// Audio
		String[] audio_array =
		{"mp3", "aac", "wma", "wav", "ogg", "mp2", "flac", "ac3", "3ga"};

		// HTML
		String[] html_array =
		{"html", "xhtml", "php", "js"};

		// Tested in order and the first match wins; contains uses equals, so "JPG" gets the
		// generic icon. A null extension fails every list check and then throws at
		// extension.equals.
		if (Arrays.asList(doc_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.word);
		else if (Arrays.asList(xls_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.excel);
		else if (Arrays.asList(pptx_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.powerpoint);
		else if (Arrays.asList(pdf_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.pdf);
		else if (Arrays.asList(image_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.image);
		else if (Arrays.asList(video_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.video);
		else if (Arrays.asList(audio_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.music);
		else if (Arrays.asList(html_array).contains(extension))
			drawable = context.getResources().getDrawable(R.drawable.html);
		else if (extension.equals("zip"))
			drawable = context.getResources().getDrawable(R.drawable.zip);
		else if (extension.equals("rar"))
			drawable = context.getResources().getDrawable(R.drawable.rar);
		else if (extension.equals("apk"))
			drawable = context.getResources().getDrawable(R.drawable.android);
		else
			// Undefined or binary files
			drawable = context.getResources().getDrawable(R.drawable.file);

		return drawable;
	}

	// Returns a string explaining the
	// type of file depending on the file extension
	public static String getApropriateFileType(String extension)
	{
		String file_type = "";

		// Documents
		String[] doc_array =
		{"doc", "docx", "docm", "dot", "dotx", "dotm"};
		String[] xls_array =
		{"xls", "xlsm", "xlsb", "xlsx", "xlt", "xltx", "xltm"};
		String[] pptx_array =
		{"pptx", "pptm", "ppt", "potx", "potm"};
		String[] pdf_array =
		{"pdf"};

		// Images
		String[] image_array =
		{"jpg", "png", "gif"};

		// Videos
		String[] video_array =
		{"mp4", "avi", "3gp", "flv", "ts", "mpeg", "wmv", "webm", "vob"};

		// Audio
		String[] audio_array =
		{"mp3", "aac", "wma", "wav", "ogg", "mp2", "flac", "ac3", "3ga"};

		// HTML
		String[] html_array =
		{"html", "xhtml", "php", "js"};

		// Same lists and order as the icon lookup, plus labels for txt, exe and sh, which the icon
		// lookup has no entries for.
		if (Arrays.asList(doc_array).contains(extension))
			file_type = "Microsoft Word";
		else if (Arrays.asList(xls_array).contains(extension))
			file_type = "Microsoft Excel";
		else if (Arrays.asList(pptx_array).contains(extension))
			file_type = "Microsoft Powerpoint";
		else if (Arrays.asList(pdf_array).contains(extension))
			file_type = "Adobe PDF";
		else if (Arrays.asList(image_array).contains(extension))
			file_type = "Image";
		else if (Arrays.asList(video_array).contains(extension))
			file_type = "Video";
		else if (Arrays.asList(audio_array).contains(extension))
			file_type = "Music";
		else if (Arrays.asList(html_array).contains(extension))
			file_type = "Web";
		else if (extension.equals("zip"))
			file_type = "Zip";
		else if (extension.equals("txt"))
			file_type = "Text";
		else if (extension.equals("rar"))
			file_type = "Rar";
		else if (extension.equals("exe"))
			file_type = "Windows executable";
		else if (extension.equals("sh"))
			file_type = "Script";
		else if (extension.equals("apk"))
			file_type = "Android installation package";
		else
			// Undefined or binary files
			file_type = "Unidentified";

		return file_type;
	}

	public static String readableFileSize(long size)
	{

		// Zero and negative sizes return before the logarithm, whose log10 would be -Infinity or
		// NaN for them.
		if (size <= 0) return "0";
		final String[] units = new String[]
		{"B", "kB", "MB", "GB", "TB"};
		// Whole powers of 1024 that fit in size, from log base 1024 cut down by the int cast: 1536
		// gives 1.058, so 1, and prints "1.5 kB", while 1023 gives 0 and prints "1,023 B". From
		// 1024^5 upward the index passes the last unit and the lookup throws.
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		// The pattern groups thousands and keeps at most one decimal, with the default locale's
		// separators.
		return new DecimalFormat("#,##0.#").format(size
				/ Math.pow(1024, digitGroups))
				+ " " + units[digitGroups];
	}

	public static String getMimeType(String url)
	{
		String type = "N/A";
		// A query after the name stays in the extension, so "x.png?s=1" is looked up as "png?s=1"
		// rather than "png".
		String extension = getFileExtension(url);
		if (extension != null)
		{
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
			// MimeTypeMap returns null for extensions it does not know, and that case reports
			// "N/A".
			if (type == null) type = "N/A";
		}
		return type;
	}

	public static String epochToString(long epoch)
	{
		// epoch is in milliseconds, as Date expects, and is shown in the default time zone: 0 in
		// UTC prints "01/01/1970 00:00". A new SimpleDateFormat each call avoids sharing that
		// class, which is not thread-safe.
		Date date = new Date(epoch);
		DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		return format.format(date);
	}
	
	public static String getSystemVersion(Context context)
	{
		String version = "N/A";
		try
		{
			// Reads this app's own versionName from its package info, not the OS version; a failed
			// lookup leaves "N/A".
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return version;
	}
	
	public static void bitmapToPNG(Bitmap bitmap, String destination)
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(destination);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (Exception e)
		{
			// Failures are only printed; the caller gets no result or exception.
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
