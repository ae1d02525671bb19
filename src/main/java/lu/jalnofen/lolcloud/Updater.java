package lu.jalnofen.lolcloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Updater
{
	// Const
	private final static String TAG = Updater.class.getSimpleName();
	private final static String UPDATE_LOCAL_LOCATION	= Environment.getExternalStorageDirectory() + "/download/udata";
	
	// Defines
	private Context context;
	
	private String update_info_location = "";
	private String update_package_location = "";
	private boolean updating = false;
	
	public Updater(Context context)
	{
		super();
		
		this.context = context;
	}
	
	public void setUpdateInfoLocation(String update_info_location)
	{
		this.update_info_location = update_info_location;
	}
	
	public void setUpdatePackageLocation(String update_package_location)
	{
		this.update_package_location = update_package_location;
	}
	
	public void update()
	{
		if(!this.updating)
		{
			this.download(update_info_location);
			this.updating = true;
		}
		else
		{
			Log.d(TAG, "already updating");
		}
	}
	
	private void download(String file)
	{
		new Downloader().execute(file);
	}
	
	private boolean isNewVersion()
	{
		boolean newVersion = false;
		
		File file = new File(UPDATE_LOCAL_LOCATION);
		if(!file.exists()) {
			Log.e(TAG, "version info file not found");
		} else {
			Log.d(TAG, "File " + UPDATE_LOCAL_LOCATION + " found");
			
			try{
				// Recover current version name
				String loacalVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				Log.d(TAG, "current version name: " + loacalVersionName);
				
				// read update line
			    DataInputStream myDIS = new DataInputStream(new FileInputStream(UPDATE_LOCAL_LOCATION));
			    String newVersionName = myDIS.readLine();
			    myDIS.close();
			    
			    // compare with the current version
			    if(!newVersionName.equals(loacalVersionName)) {
			    	Log.d(TAG, "Update found: version " + newVersionName);
			    	newVersion = true;
				} else {
					Log.d(TAG, "Already up to date: " + newVersionName);
				}
			}catch(Exception e){
				Log.e(TAG, "Error reading update info: " + e.toString());
			}
		}
		return newVersion;
	}
	
	private boolean installUpdate()
	{
		boolean installed = false;
		
		File file = new File(UPDATE_LOCAL_LOCATION);
		if(file.exists()) {
			Log.d(TAG, "UPDATE READY");
			
			// launch intent to open package
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(UPDATE_LOCAL_LOCATION)), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
			try {
				 Runtime.getRuntime().exec("adb shell input keyevent KEYCODE_DPAD_RIGHT");
				 Runtime.getRuntime().exec("adb shell input keyevent KEYCODE_DPAD_DOWN");
				 Runtime.getRuntime().exec("adb shell input keyevent KEYCODE_DPAD_DOWN");
				 Runtime.getRuntime().exec("adb shell input keyevent KEYCODE_DPAD_DOWN");
				 Runtime.getRuntime().exec("adb shell input keyevent KEYCODE_DPAD_DOWN");
			} 
			catch (IOException e) {}
			
			installed = true;
		}
		
		return installed;
	}
	
	/**
	 * Background Async Task to download file
	 */
	class Downloader extends AsyncTask<String, String, String> {
	 
	    /**
	     * Before starting background thread
	     * */
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	 
	    /**
	     * Downloading file in background thread
	     * */
	    @Override
	    protected String doInBackground(String... download_url) {
	        Log.d(TAG, "downloading " + download_url[0]);
	        try {
	            URL url = new URL(download_url[0]);
	            URLConnection conection = url.openConnection();
	            conection.connect();
	 
	            // download the file
	            InputStream input = new BufferedInputStream(url.openStream(), 8192);
	 
	            // Output stream
	            OutputStream output = new FileOutputStream(UPDATE_LOCAL_LOCATION);
	 
	            byte data[] = new byte[1024];
	 
	            int count;
	            while ((count = input.read(data)) != -1) {
	                output.write(data, 0, count);
	            }
	 
	            // flushing output
	            output.flush();
	 
	            // closing streams
	            output.close();
	            input.close();
	 
	        } catch (Exception e) {
	            Log.e(TAG, "UPDATE ERROR: " + e.toString());
	            // Nothing stale or partial is read or installed after a failed download
	            new File(UPDATE_LOCAL_LOCATION).delete();
	        }
	 
	        return download_url[0];
	    }
	 
	    /**
	     * After completing background task
	     * **/
	    @Override
	    protected void onPostExecute(String file_url) {
	        Log.d(TAG, "onPostExecute: " + file_url);
	        if(file_url.equals(update_info_location)) {
	        	if(isNewVersion())
		    	{
	        		download(update_package_location);
		    	}
	        	else
	        	{
	        		updating = false;
	        	}
	        } else if(file_url.equals(update_package_location)) {
	        	updating = false;
	        	installUpdate();
	        }
	    }
	 
	}

}
