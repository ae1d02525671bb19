/*
 * List adapter that shows local files as rows. Folders get a folder icon and label; other files
 * get an icon chosen from their extension plus a readable size and last-modified time.
 */
package lu.jalnofen.lolcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class LocalFilesArrayAdapter extends BaseAdapter {
	private List<File> _list = null;
	private Context _context;
	
	public LocalFilesArrayAdapter(Context c, List<File> list) {
		_context = c;
		_list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new row for every call, ignoring convertView.
		View vRow = inflater.inflate(R.layout.ressource_entry, parent, false);
		
		File file = _list.get(position);
		String file_name = file.getName();
        // The extension is taken from the name only and is used only in the file branch.
        String file_extension = Util.getFileExtension(file_name);
		
		ImageView image = (ImageView)vRow.findViewById(R.id.imgContent);
        TextView description = (TextView)vRow.findViewById(R.id.txtDescription);
        TextView title = (TextView)vRow.findViewById(R.id.txtTitle);
        title.setText(file_name);

        if (file.isDirectory()) {
        	image.setImageResource(R.drawable.folder);
        	description.setText(_context.getResources().getString(R.string.folder));
        } else {
        	image.setImageDrawable(Util.getApropriateFileIcon(_context, file_extension));
        	// Size and time go through Util helpers; length is in bytes and lastModified in
        	// milliseconds since the epoch.
        	description.setText(Util.readableFileSize(file.length())+", modified "+Util.epochToString(file.lastModified()));
        }
		
        return vRow;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position serves as the id, matching the order of the list given to the constructor.
		return position;
	}
}
