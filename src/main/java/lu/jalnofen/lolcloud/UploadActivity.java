/*
 * Lets the user walk the external storage from its root or take a picture, and finishes with the
 * chosen file's absolute path as the result. loadFolder keeps _current_folder up to date, and back
 * navigation climbs it until the root, where back closes the screen without a result. A picture
 * comes back from the camera as a bitmap, is written as a PNG at the storage root and is returned
 * like a picked file.
 */
package lu.jalnofen.lolcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

/**
 * Chooses the local file to upload to "UploadDestination": a file of the device's external
 * storage, or a new picture saved as PNG. The file's absolute path is returned as "FileToUpload".
 */
public class UploadActivity extends Activity {

    private static final int REQUEST_CODE_TAKE_PICTURE = 21;

    private File _current_folder = Environment.getExternalStorageDirectory();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);

        ((TextView) findViewById(R.id.txtUploadDestination)).setText(getIntent().getStringExtra("UploadDestination"));

        findViewById(R.id.btnPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output location is given, so the camera returns only the bitmap in the data
                // extra that onActivityResult reads.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_TAKE_PICTURE);
            }
        });

        ((ListView) findViewById(R.id.listExplorer)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = (File) parent.getItemAtPosition(position);
                // A folder opens in place; any other entry ends the screen with that file.
                if (file.isDirectory()) {
                    loadFolder(file);
                } else {
                    returnFile(file.getAbsolutePath());
                }
            }
        });

        loadFolder(_current_folder);
    }

    private void loadFolder(File folder) {
        _current_folder = folder;
        File[] files = folder.listFiles();
        // listFiles gives null for a folder that can't be read, which is shown as an empty list.
        if (files == null) {
            files = new File[0];
        }
        // Sorts by File's natural order, which compares whole paths.
        Arrays.sort(files);
        ((ListView) findViewById(R.id.listExplorer)).setAdapter(new LocalFilesArrayAdapter(this, Arrays.asList(files)));
    }

    @Override
    public void onBackPressed() {
        // Back climbs one folder per press and only leaves the screen at the storage root.
        if (!_current_folder.equals(Environment.getExternalStorageDirectory())) {
            loadFolder(_current_folder.getParentFile());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            String destination = new File(Environment.getExternalStorageDirectory(),
                    "LOLCloud_" + System.currentTimeMillis() + ".png").getAbsolutePath();
            Util.bitmapToPNG((Bitmap) data.getExtras().get("data"), destination);
            returnFile(destination);
        }
    }

    private void returnFile(String file_to_upload) {
        Intent data = new Intent();
        data.putExtra("FileToUpload", file_to_upload);
        setResult(RESULT_OK, data);
        finish();
    }
}
