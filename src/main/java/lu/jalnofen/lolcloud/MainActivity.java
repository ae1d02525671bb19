package lu.jalnofen.lolcloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import lu.jalnofen.webdav.JalnofenWebdav;
import lu.jalnofen.webdav.JalnofenWebdavRessource;
import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionOperationFailed;
import lu.jalnofen.webdav.exceptions.JalnofenWebdavExceptionUnauthorized;

public class MainActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks, FragmentMain.MainFragmentListener,
													  DownloadListener, UploadListener {
	
	private static final int WEBDAV_MESSAGE_TYPE_UNAUTHORIZED = 1;
	private static final int WEBDAV_MESSAGE_TYPE_OPERATIONFAILED = 2;
	private static final int WEBDAV_MESSAGE_TYPE_DOWNLOADENDED = 3;
	private static final int WEBDAV_MESSAGE_TYPE_UPLOADENDED = 4;
	
	private static final String WEBDAV_ROOT_PATH = "/";
	private static final String DEFAULT_DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/LOLCloudDownloads/";

	static final int REQUEST_CODE_NEW_ACCOUNT = 11;
	private static final int REQUEST_CODE_FILE_TO_UPLOAD = 15;

	// UI
	private TextView _account_text_view;
	private TextView _navigation_text_view;
	private ListView _ressources_list_view;
	private ListView _uploading_list_view;
	private CharSequence _title; // ActionBar's title
	private NavigationDrawerFragment _navigation_drawer_fragment;
	private UploadingArrayAdapter _upload_adapter;
	
	private JalnofenWebdav _webdav;
	private AccountManager _account_manager;
	private boolean _startup = true;
	private boolean _activity_is_running = false;
	
	private List<String> _navigation_tree = new ArrayList<String>();

	private boolean _no_account_request = false;

	private boolean _share_mode = false;

	private List<String> _files_to_share = new ArrayList<String>();
	
	private Account _selected_account = null;
	private String _current_path = WEBDAV_ROOT_PATH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
		.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		_account_manager = AccountManager.getInstance(this);
		_webdav = new JalnofenWebdav();
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		Updater updater = new Updater(this);
		String update_server = PreferenceManager.getDefaultSharedPreferences(this).getString("UpdateServer", "https://203.0.113.10/LOLCloudUpdate/");
		updater.setUpdateInfoLocation(update_server + "info.txt");
		updater.setUpdatePackageLocation(update_server + "LOLCloud.apk");
		updater.update();
		
		// Storing a reference to the TextViews which will be used to
		// display a message for Account/Navigation
		_account_text_view = (TextView) findViewById(R.id.txtAccount);
		_navigation_text_view = (TextView) findViewById(R.id.txtNavigation);
		
		// Storing a reference to the ListView displaying the folder's and
		// files of the destination
		_ressources_list_view = (ListView) findViewById(R.id.listExplorer);
		// Storing a reference to the ListView which will list the uploads
		// in the current navigation folder
		_uploading_list_view = (ListView) findViewById(R.id.listUploads);

		// Generating default title for the Action Bar's title
		_title = getTitle();

		_navigation_drawer_fragment = (NavigationDrawerFragment)getFragmentManager().findFragmentById(R.id.navigation_drawer);
		// Initialize UI parameters for the navigation drawer
		_navigation_drawer_fragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Create the default download path
		File download_folder = new File(DEFAULT_DOWNLOAD_PATH);
		download_folder.mkdir();

		_navigation_drawer_fragment.updateSections();

		Intent intent = getIntent();
		String action = intent.getAction();

		if(Intent.ACTION_SEND.equals(action)) {
			enableShareMode(intent);
		} else if(Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			enableMultiShareMode(intent);
		}
		
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadManagerWakeLock");

		UploadManager.getInstance().setWakeLock(wakeLock);
	}

	void enableShareMode(Intent intent) {
		Uri file_uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

		if(file_uri != null) {
			_files_to_share.add(Util.getRealPathFromURI(this, file_uri));
			_share_mode = true;
		}
	}

	void enableMultiShareMode(Intent intent) {
		List<Uri> files_uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		if(files_uri == null || files_uri.size() == 0) {
			return;
		}

		for(Uri uri : files_uri) {
			_files_to_share.add(Util.getRealPathFromURI(this, uri));
		}
		
		_share_mode = true;
	}

	@Override
	public void onStart() {
		super.onStart();

		updateActionButtons();

		if(_startup) {
			if(_account_manager.getAccountCount() != 0) {
				loadAccount(AccountManager.getInstance(this).getLastAccount());
			} else {
				if(!_no_account_request) {
					createNewAccount();
					_no_account_request = true;
				}
			}

			_startup = false;
		} // if startup
	}

	private void updateActionButtons() {
		if(_share_mode) {
			((TextView) findViewById(R.id.btnAction1)).setText(getResources().getString(R.string.share_here));
			((TextView) findViewById(R.id.btnAction2)).setText(getResources().getString(R.string.cancel_share));
		} else {
			((TextView) findViewById(R.id.btnAction1)).setText(getResources().getString(R.string.upload_file));
			((TextView) findViewById(R.id.btnAction2)).setText(getResources().getString(R.string.new_folder));
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		_navigation_drawer_fragment.updateSections();
		resetUploadListeners();
		_activity_is_running = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		_activity_is_running = false;
	}
	
	private void resetUploadListeners() {
		List<Upload> uploads = UploadManager.getInstance().getUploads();
		
		synchronized(uploads) {
			for(Upload upload : uploads) {
				upload.addListener(this);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(_navigation_tree.size() != 0) {
			_navigation_tree.remove(_navigation_tree.size()-1);
			
			String location;
			
			if(_navigation_tree.size() != 0) {
				location = _navigation_tree.get(_navigation_tree.size()-1);
			} else {
				location = WEBDAV_ROOT_PATH;
			}
			
			loadContent(location);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
					
		if(_account_manager != null) {
			if(position == 0) {
				createNewAccount();
			} else {
				loadAccount(position - 1);
			}
		} // account_manager_not_null

	} // onNavigationDrawerItemSelected()

	public void createNewAccount() {
		Intent intent = new Intent(this, AccountActivity.class);
		startActivityForResult(intent, REQUEST_CODE_NEW_ACCOUNT);
	}
	
	/**
	 * Loads all the ressources belonging to the specified account
	 * @param position The index of the account in the internal AccountManager list
	 */
	public void loadAccount(int position) {
		Account account = _account_manager.getAccount(position);

		if(account != null) {
			loadAccount(account);
		}
	}
	
	public void loadAccount(Account account) {
		
		if(account == null) {
			return;
		}
		
		_ressources_list_view.setAdapter(null); // resetting the list's content
		_navigation_tree.clear(); // clearing the navigation tree
		_current_path = WEBDAV_ROOT_PATH; // resetting the current location

		// Store a reference to the new selected account
		_selected_account = account;

		// Set the last used account
		AccountManager.getInstance(this).setLastAccount(_selected_account);
		
		// Set the Navigation Drawer's section title which will contain the account's name
		_account_text_view.setText(_selected_account.getName());

		// Set the webdav settings in order to start browsing
		// the account's remote directories.
		_webdav.configure(_selected_account.getHost(), _selected_account.getPort(),
						 _selected_account.getUsername(), _selected_account.getPassword());
		
		// Loading the account's WebDAV service's content
		loadContent(_current_path);
		
	} // loadAccount()
	
	/**
	 * Loads the list of uploads (from the upload manager) for the current
	 * navigation directory
	 */
	private synchronized void loadUploads() {
		
		List<Upload> local_uploads_list = new ArrayList<Upload>();
		List<Upload> uploading_list = UploadManager.getInstance().getUploads();
		
		/* We filter the uploading ressources list to keep only
		 * ones that are uploaded to the current navigation directory
		 */
		synchronized(uploading_list) {
			for(Upload upload : uploading_list) {

				String upload_ressource_path = Util.ressourcePathFromUrl(upload.getDestination());
				upload_ressource_path += "/";

				if(upload_ressource_path.equals(_current_path)) {
					local_uploads_list.add(upload);
				}
			}
		}
		
		if(local_uploads_list.size() > 0) {
			// Loading the list into the ListView
			_upload_adapter = new UploadingArrayAdapter(this, local_uploads_list);
			_uploading_list_view.setAdapter(_upload_adapter);
			// Setting ListView's visibility
			_uploading_list_view.setVisibility(ListView.VISIBLE);
		} else {
			_uploading_list_view.setVisibility(ListView.GONE);
		}
	}
	
	/**
	 * Loads all the WebDAV ressources contained in the specified
	 * location path.
	 * @param path WebDAV location on the remote server.
	 */
	private void loadContent(String path) {
		setNavigation(path); // updating current path UI
		loadUploads(); // Loading uploads in this folder
		
		List<Upload> uploading_list = UploadManager.getInstance().getUploads(); // Loading Uploading list
		
		try {
			List<JalnofenWebdavRessource> ressources = _webdav.getDirectoryContent(path);

			/* We have to synchronize this loop in order to avoid any ConcurrentModificationException thrown
			 * This step consist on cleaning up the WebDAV list from the partially uploaded files
			 * which belong to a running upload.
			 */
			synchronized(uploading_list) {
				int ressource_count = ressources.size();
				for(int i=0; i<ressource_count; i++) {
					JalnofenWebdavRessource ressource = ressources.get(i);

					// checking if the ressource's name is at least as long as the uploading
					// partial file extension.
					if(ressource.getName().length() >= Upload.UPLOADING_FILE_SUFFIX.length()) {
						// if we have a file having the .__LOLCPart extension (which may be uploaded)
						if(ressource.getName().substring(ressource.getName().length()-Upload.UPLOADING_FILE_SUFFIX.length(),
								 						 ressource.getName().length()).equals(Upload.UPLOADING_FILE_SUFFIX)) {
							// checking if there's an upload concerning this file
							// in the uploads list
							for(Upload upload : uploading_list) {
								String partial_destination_file = upload.getDestination() + Upload.UPLOADING_FILE_SUFFIX;
								// in the case of there is... we're removing the ressource from the list
								if(partial_destination_file.equals(ressource.getURL())) {

									ressource_count--;
									i--;
									ressources.remove(ressource);
									break;
								}
							}
						}
					} // if ressource name long enough 
				}
			}

			// adapting the list to an ArrayAdapter in order to simplify
			// data management with UI.
			RessourceArrayAdapter adapter = new RessourceArrayAdapter(this, ressources);
			
			// initializing listview with the adapter
			_ressources_list_view.setAdapter(adapter);
			// Adding a long click listener, which will open the ressource's
			// action dialog.
			_ressources_list_view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					JalnofenWebdavRessource ressource = (JalnofenWebdavRessource) parent.getItemAtPosition(position);
					ressourceActionDialog(ressource);
					return true;
				}
			});
			// Adding click listener to the WebDAV ressource list, which opens directories
			// and shows the details of other ressources
			_ressources_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					JalnofenWebdavRessource ressource = (JalnofenWebdavRessource) parent.getItemAtPosition(position);
					
					if(ressource.getType() == JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER) {
						// adding an entry to the navigation tree
						_navigation_tree.add(ressource.getURL());
						loadContent(ressource.getURL());
					} else {
						ressourceDetailDialog(ressource);
					}
				}
			});
		} catch (JalnofenWebdavExceptionUnauthorized e) {
			showMessageDialog(WEBDAV_MESSAGE_TYPE_UNAUTHORIZED);
		} catch (JalnofenWebdavExceptionOperationFailed e) {
			showMessageDialog(WEBDAV_MESSAGE_TYPE_OPERATIONFAILED);
		}
		
	}
	
	/**
	 * Loads the dialog with the ressource's details
	 * @param ressource The ressource which the details will be displayed
	 */
	private void ressourceDetailDialog(JalnofenWebdavRessource ressource) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_ressource_detail);

		// Setting the ressource's name (or title)
		((TextView) dialog.findViewById(R.id.txtTitle)).setText(ressource.getName());

		// Setting the ressource's last modified datetime
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		String last_modified = formatter.format(ressource.getLastModified());
		((TextView) dialog.findViewById(R.id.txtLastModified)).setText(last_modified);

		// Setting the ressource's size
		((TextView) dialog.findViewById(R.id.txtSize)).setText(Util.readableFileSize(ressource.getSize()));

		// Setting the ressource's type
		((TextView) dialog.findViewById(R.id.txtFileType)).setText(Util.getApropriateFileType(Util.getFileExtension(ressource.getName())));

		Button btn_ok = (Button) dialog.findViewById(R.id.btnOk);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public void ressourceActionDialog(final JalnofenWebdavRessource ressource) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_file_action);

		// if the selected ressource is a directory, we hide the Download button
		if(ressource.getType() == JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER) {
			dialog.findViewById(R.id.btnDownload).setVisibility(Button.GONE);
		}

		((TextView) dialog.findViewById(R.id.txtTitle)).setText(ressource.getName());

		Button btn_cancel = (Button) dialog.findViewById(R.id.btnCancel);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btn_download = (Button) dialog.findViewById(R.id.btnDownload);
		
		btn_download.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				String destination = DEFAULT_DOWNLOAD_PATH + ressource.getName();
				// Create the Download data structure
				Download download = new Download(_selected_account, ressource, destination);
				download.addListener(MainActivity.this);
				// add the Download to the manager
				DownloadManager.getInstance().addDownload(download);
				
				Toast.makeText(MainActivity.this, "Download started", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		
		Button btn_rename = (Button) dialog.findViewById(R.id.btnRename);
		
		btn_rename.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				renameRessourceDialog(ressource);
				dialog.dismiss();
			}
			
		});
		
		Button btn_delete = (Button) dialog.findViewById(R.id.btnDelete);
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDeleteConfirmationDialog(ressource);
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(_title);
	}
	
	/**
	 * Method to update the current navigation based on the specified location.
	 * This will set the path to the specified location and update the navigation
	 * sign on the top of the activity.
	 * @param location destined location (path) in the WebDAV cloud
	 */
	public void setNavigation(String location) {
		_current_path = location;
		_navigation_text_view.setText(_current_path);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!_navigation_drawer_fragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_downloads) {
			Intent intent = new Intent(this, DownloadsActivity.class);
			startActivity(intent);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	// Upload Button pressed
	public void actionMain1() {

		if(_share_mode) {
			uploadShareFiles();
			updateActionButtons();

			Toast.makeText(getApplicationContext(), "Upload started", Toast.LENGTH_LONG).show();

			super.onBackPressed();
		} else {
			// Calling Activity to select the file to upload
			Intent intent = new Intent(this, UploadActivity.class);
			intent.putExtra("UploadDestination", _current_path);
			startActivityForResult(intent, REQUEST_CODE_FILE_TO_UPLOAD);
		}
		
	}
	
	// Create Folder Button pressed
	@Override
	public void actionMain2() {

		if(_share_mode) {
			_files_to_share.clear();
			updateActionButtons();

			Toast.makeText(getApplicationContext(), "Upload cancelled", Toast.LENGTH_LONG).show();

			super.onBackPressed();
		} else {
			// If an account is selected then we launch the New Folder Dialog
			if(_selected_account != null) {
				newFolderDialog();
			}
		}
				
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == REQUEST_CODE_FILE_TO_UPLOAD) {
			
			if(resultCode == RESULT_OK) {
				String file_to_upload = data.getStringExtra("FileToUpload");
				uploadFile(file_to_upload);
				loadUploads(); // Loading the upload list which may have been updated
			}
			
		} else if(requestCode == REQUEST_CODE_NEW_ACCOUNT) {
			
			// Redirecting the call to the AccountActivity result
			if(resultCode == RESULT_OK) {

				// Retrieving account's id
				int account_id = data.getIntExtra("AccountId", -1);

				// Loading account from AccountManager using the id declared above
				Account account = AccountManager.getInstance(this).getAccountById(account_id);
				
				if(account != null) {
					loadAccount(account);
				}
			}
			
		}
		
	}

	private void uploadShareFiles() {
		if(_files_to_share.size() == 0) {
			return;
		}

		for(String file : _files_to_share) {
			uploadFile(file);
		}

		loadUploads();

		_files_to_share.clear();
	}

	/**
	 * Starts the uploading of the file to upload.
	 * @param file_to_upload An absolute local path to the file to be uploaded.
	 */
	private void uploadFile(String file_to_upload) {
		String destination_file = _current_path + Util.ressourceNameFromUrl(file_to_upload);
		UploadManager.getInstance().startUpload(_selected_account, file_to_upload, destination_file, this);
	}
	
	/**
	 * Loads the new folder dialog for the user
	 */
	public void newFolderDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_new_folder);
		
		((TextView) dialog.findViewById(R.id.txtTitle)).setText(getResources().getString(R.string.new_folder));
		
		Button btn_create = (Button) dialog.findViewById(R.id.btnCreate);
		btn_create.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String dirname = ((EditText) dialog.findViewById(R.id.edtDirName)).getText().toString();
				
				try {	
					_webdav.createDirectory(_current_path + dirname);
				} catch(JalnofenWebdavExceptionUnauthorized e) {
					showMessageDialog(WEBDAV_MESSAGE_TYPE_UNAUTHORIZED);
				}  catch(JalnofenWebdavExceptionOperationFailed e) {
					showMessageDialog(WEBDAV_MESSAGE_TYPE_OPERATIONFAILED);
				}
				
				dialog.dismiss();
				
				loadContent(_current_path);
			}
			
		});
		
		Button btn_cancel = (Button) dialog.findViewById(R.id.btnCancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
		
	}
	
	/**
	 * Display a message pop up which contains specific information
	 * @param error_type Message's type (e.g. : WEBDAV_MESSAGE_TYPE_OPERATIONFAILED, WEBDAV_MESSAGE_TYPE_UNAUTHORIZED)
	 */
	public void showMessageDialog(int error_type) {
		String title;
		String message;
		
		switch(error_type) {
			case WEBDAV_MESSAGE_TYPE_UNAUTHORIZED: {
				title = "Unauthorized";
				message = "Unauthorized access, check your credentials";
				break;
			}
			case WEBDAV_MESSAGE_TYPE_OPERATIONFAILED: {
				title = "Operation Failed";
				message = "The operation failed for some reason, check your network and/or retry later";
				break;
			}
			case WEBDAV_MESSAGE_TYPE_DOWNLOADENDED: {
				title = "Download Ended";
				message = "The download has finished";
				break;
			}
			case WEBDAV_MESSAGE_TYPE_UPLOADENDED: {
				title = "Uploaded Ended";
				message = "The upload has finished";
				break;
			}
			default: {
				title = "Unknown";
				message = "An unknown error occured";
				break;
			}
		}

		showMessageDialog(title, message);
	}

	/**
	 * Display a message pop up which contains specific information
	 * @param title The dialog's title.
	 * @param message The dialog's message.
	 */
	public void showMessageDialog(final String title, final String message) {
		if(!_activity_is_running || _share_mode) {
			return;
		}

		runOnUiThread(new Runnable() {
			public void run() {
				final Dialog dialog = new Dialog(MainActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dalog_message);

				((TextView) dialog.findViewById(R.id.txtTitle)).setText(title);
				((TextView) dialog.findViewById(R.id.txtDescription)).setText(message);

				Button btn_ok = (Button) dialog.findViewById(R.id.btnOk);
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});
	}
	
	public void showDeleteConfirmationDialog(final JalnofenWebdavRessource ressource) {
		final Dialog dialog = new Dialog(this);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirmation);
		
		((TextView) dialog.findViewById(R.id.txtTitle)).setText("Delete ressource");
		((TextView) dialog.findViewById(R.id.txtMessage)).setText("Are you sure you want to delete " + ressource.getName() + "?");
		
		Button btn_yes = (Button) dialog.findViewById(R.id.btnYes);
		
		btn_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				

				try {
					_webdav.delete(ressource.getURL());
					loadContent(_current_path);
				} catch (JalnofenWebdavExceptionUnauthorized e) {
					showMessageDialog(WEBDAV_MESSAGE_TYPE_UNAUTHORIZED);
				} catch (JalnofenWebdavExceptionOperationFailed e) {
					showMessageDialog(WEBDAV_MESSAGE_TYPE_OPERATIONFAILED);
				}
					
				dialog.dismiss();
			}
		});
		
		Button btn_no = (Button) dialog.findViewById(R.id.btnNo);
		
		btn_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	public void renameRessourceDialog(final JalnofenWebdavRessource ressource) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_rename);
		
		((TextView) dialog.findViewById(R.id.edtNewName)).setText(ressource.getName());
		
		Button btn_rename = (Button) dialog.findViewById(R.id.btnRename);
		btn_rename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// retrieve the new name
				String new_name = ((TextView) dialog.findViewById(R.id.edtNewName)).getText().toString();
				
				try {
					// rename the ressource
					_webdav.move(ressource.getURL(), Util.ressourcePathFromUrl(ressource.getURL()) + "/" + new_name, false);
					// reload the current directory
					loadContent(_current_path);
				} catch (JalnofenWebdavExceptionUnauthorized e) {
					showMessageDialog(WEBDAV_MESSAGE_TYPE_UNAUTHORIZED);
				} catch (JalnofenWebdavExceptionOperationFailed e) {
					showMessageDialog(WEBDAV_MESSAGE_TYPE_OPERATIONFAILED);
				}
				
				dialog.dismiss();
			}
		});
		
		Button btn_cancel = (Button) dialog.findViewById(R.id.btnCancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onProgress(Download download, int percentage) {
	}

	@Override
	public void onEnded(Download download) {
		showMessageDialog(WEBDAV_MESSAGE_TYPE_DOWNLOADENDED);
	}

	@Override
	public void onAuthenticationFailed(Download download) {
		showMessageDialog(WEBDAV_MESSAGE_TYPE_UNAUTHORIZED);
	}

	@Override
	public void onOperationFailed(Download download) {
		showMessageDialog(WEBDAV_MESSAGE_TYPE_OPERATIONFAILED);
	}

	@Override
	public void onFileCreated(final Upload upload) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(Util.getFilePath(upload.getDestination()).equals(_current_path)) {
					_upload_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onProgress(final Upload upload, long uploaded_size) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(Util.getFilePath(upload.getDestination()).equals(_current_path)) {
					_upload_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onEnded(final Upload upload) {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(Util.getFilePath(upload.getDestination()).equals(_current_path)) {
					loadContent(_current_path);
				}
			}
		});
	}

	@Override
	public void onAuthenticationFailed(final Upload upload) {
		showMessageDialog(WEBDAV_MESSAGE_TYPE_UNAUTHORIZED);
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(Util.getFilePath(upload.getDestination()).equals(_current_path)) {
					loadContent(_current_path);
				}
			}
		});
	}

	@Override
	public void onOperationFailed(final Upload upload) {
		showMessageDialog(WEBDAV_MESSAGE_TYPE_OPERATIONFAILED);
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(Util.getFilePath(upload.getDestination()).equals(_current_path)) {
					loadContent(_current_path);
				}
			}
		});
	}
	
	private void updateProgress(Upload upload) {
		int firstItem = _uploading_list_view.getFirstVisiblePosition();
		int lastItem = _uploading_list_view.getLastVisiblePosition();

		for (int i = firstItem; i <= lastItem; i++) {
			Upload current_upload = (Upload) _uploading_list_view.getItemAtPosition(i);
			
			if(!upload.equals(current_upload)) {
				continue;
			}
			
			View view = _uploading_list_view.getChildAt(i-firstItem);
			_uploading_list_view.getAdapter().getView(i, view, _uploading_list_view);
		}
	}
	
}
