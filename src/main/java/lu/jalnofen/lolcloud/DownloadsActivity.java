/*
 * Screen with two lists: downloads in progress, taken from DownloadManager, and finished files in
 * the local download folder. onResume builds both lists. The activity registers itself as a
 * listener on each running download, and its callbacks move to the UI thread to redraw progress
 * or, once a download ends or fails, rebuild both lists so the renamed file moves from one to the
 * other. Long-pressing a finished file opens a dialog to open it with another app or delete it
 * after confirmation.
 */
package lu.jalnofen.lolcloud;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DownloadsActivity extends Activity implements DownloadListener {
    /**
     * Fixed folder on external storage, ending in a slash so file names can be appended directly,
     * as the delete handler does.
     */
    private static final String DEFAULT_DOWNLOAD_PATH = Environment
            .getExternalStorageDirectory().toString()
            + "/LOLCloudDownloads/";

    private CharSequence _title;
    private ListView _downloading_listview;
    private DownloadingArrayAdapter _downloading_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        _title = getTitle();

        _downloading_listview = (ListView) findViewById(R.id.listDownloading);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both lists are rebuilt on every resume, so downloads that finished while the screen was
        // hidden show up in the right list.
        loadDownloading();
        loadDownloads();
    }

    public void restoreActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sub_activities, menu);
        restoreActionBar();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action-bar back item just closes the screen; there is no result to return.
        if (id == R.id.action_back) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadDownloading() {

        // With no running download, the list is hidden and no adapter is created. Listeners are
        // registered only in this branch, so the callbacks that use _downloading_adapter come
        // after it has been set.
        if (DownloadManager.getInstance().activeDownloads() > 0) {
            List<Download> downloads = DownloadManager.getInstance()
                    .getDownloads();
            for (Download download : downloads) {
                download.addListener(this);
            }
            // A copy, as DownloadManager removes ended downloads on their own thread; the list
            // view would otherwise ask for gone rows. updateDownloadingList() takes a new copy.
            _downloading_adapter = new DownloadingArrayAdapter(this,
                    new ArrayList<Download>(downloads));
            // Set again on every rebuild, replacing the previous adapter and its snapshot.
            _downloading_listview.setAdapter(_downloading_adapter);
            _downloading_listview.setVisibility(View.VISIBLE);
            _downloading_listview
                    .setOnItemLongClickListener(new OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            // Long-pressing a running download only logs it and consumes the
                            // press; it does not stop the download.
                            Download download = (Download) parent
                                    .getItemAtPosition(position);
                            Log.d("Downoad",
                                    "Stop download "
                                            + download.getRessource()
                                                    .getName());
                            return true;
                        }
                    });
        } else {
            findViewById(R.id.listDownloading).setVisibility(View.GONE);
        }
    }

    private void loadDownloads() {
        // Local dir
        ListView listview = (ListView) findViewById(R.id.listExplorer);
        File download_location = new File(DEFAULT_DOWNLOAD_PATH);
        File[] files = download_location.listFiles();
        // listFiles() returns null while the download folder does not exist
        if (files == null) {
            // Treated as an empty folder so the rest of the method needs no null checks.
            files = new File[0];
        }

        // Sort files by date desc
        if (files.length > 1) {
            // The comparator orders by last-modified time, newest first: a file changed later
            // returns -1 and sorts ahead.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File f1, File f2) {
                    if (f1.lastModified() < f2.lastModified()) {
                        return 1;
                    }
                    if (f1.lastModified() > f2.lastModified()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }

        // Remove currently downloading files
        List<File> list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            String file_name = files[i].getName();
            Log.d("Downloads", "file: " + file_name);
            // A name no longer than the suffix cannot end with it, and is kept without taking a
            // substring.
            if (file_name.length() <= Download.DOWNLOADING_FILE_SUFFIX
                    .length()) {
                list.add(files[i]);
                continue;
            }
            // Compares the name's last suffix-length characters with the suffix through
            // String.matches, which reads the suffix as a regular expression. For example,
            // movie.mkv.__LOLCPart is left out until its download renames it.
            if (!file_name
                    .substring(
                            file_name.length()
                                    - Download.DOWNLOADING_FILE_SUFFIX
                                            .length(), file_name.length())
                    .matches(Download.DOWNLOADING_FILE_SUFFIX)) {
                list.add(files[i]);
            }
        }

        // Create items display
        LocalFilesArrayAdapter downloads_adapter = new LocalFilesArrayAdapter(
                this, list);
        listview.setAdapter(downloads_adapter);

        listview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The long-pressed row's File comes from LocalFilesArrayAdapter.getItem.
                fileActionDialog((File) parent.getItemAtPosition(position));
                return true;
            }
        });
    }

    /**
     * Dialog offering open, delete or cancel for one finished file; each button dismisses it after
     * acting.
     */
    public void fileActionDialog(final File file) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_downloaded_action);

        TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
        title.setText(file.getName());

        Button btn_open = (Button) dialog.findViewById(R.id.btnOpen);
        btn_open.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Only the name is passed on; openFile and the delete confirmation rebuild the
                // path under DEFAULT_DOWNLOAD_PATH.
                openFile(file.getName());
                dialog.dismiss();
            }
        });

        Button btn_cancel = (Button) dialog.findViewById(R.id.btnCancel);
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_delete = (Button) dialog.findViewById(R.id.btnDelete);
        btn_delete.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showDeleteConfirmationDialog(file.getName());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void openFile(String file_name) {
        File file = new File(DEFAULT_DOWNLOAD_PATH, file_name);

        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Intent.createChooser(intent, "Open in...");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Get URI and MIME type of file
        String extension = file_name.substring(file_name.lastIndexOf(".") + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);
        if (mime == null) {
            mime = "*/*";
        }
        intent.setDataAndType(path, mime);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessageDialog(
                    "No Activity found",
                    "No activity found that would be able to open this type of file. You can download one from the play store.");
        }
    }

    /**
     * Plain one-button message dialog, used here when no app can open a file.
     */
    public void showMessageDialog(String title, String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dalog_message);

        TextView title_text_view = (TextView) dialog.findViewById(R.id.txtTitle);
        title_text_view.setText(title);

        TextView message_text_view = (TextView) dialog
                .findViewById(R.id.txtDescription);
        message_text_view.setText(message);

        Button btn_cancel = (Button) dialog.findViewById(R.id.btnOk);
        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Deletion happens only on the yes button; no closes the dialog and keeps the file.
     */
    public void showDeleteConfirmationDialog(final String file_name) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirmation);

        TextView title_text_view = (TextView) dialog.findViewById(R.id.txtTitle);
        title_text_view.setText("Delete file");

        TextView message_text_view = (TextView) dialog.findViewById(R.id.txtMessage);
        message_text_view.setText("Are you sure you want to delete this file?");

        Button btn_yes = (Button) dialog.findViewById(R.id.btnYes);
        btn_yes.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                File file = new File(DEFAULT_DOWNLOAD_PATH + file_name);
                file.delete();
                // Rebuilds the finished-files list so the deleted file's row disappears.
                loadDownloads();
                dialog.dismiss();
            }
        });

        Button btn_no = (Button) dialog.findViewById(R.id.btnNo);
        btn_no.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    @Override
    public void onProgress(Download download, final int percentage) {
        // Progress arrives on the download's thread, while adapters must be touched on the UI
        // thread. The adapter rereads each download's getProgress when redrawing.
        runOnUiThread(new Runnable() {
            public void run() {
                _downloading_adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onEnded(Download download) {
        updateDownloadingList();
    }

    @Override
    public void onAuthenticationFailed(Download download) {
        updateDownloadingList();
    }

    @Override
    public void onOperationFailed(Download download) {
        updateDownloadingList();
    }

    /**
     * DownloadManager registered as a listener before this activity did, so it has already dropped
     * the ended or failed download. Rebuilding therefore gives a fresh snapshot without it, and
     * the local list picks up the completed file.
     */
    public void updateDownloadingList() {
        runOnUiThread(new Runnable() {
            public void run() {
                _downloading_adapter.notifyDataSetChanged();
                loadDownloading();
                loadDownloads();
                if (DownloadManager.getInstance().activeDownloads() == 0) {
                    findViewById(R.id.listDownloading).setVisibility(View.GONE);
                }
            }
        });
    }
}
