/*
 * Shows each Upload of the given list as a row with the upload icon, the last path segment of its
 * source as the title, and a progress bar set from getProgress. The adapter keeps the list it was
 * given rather than a copy, so getCount and getView read its current state each time the list view
 * asks.
 */
package lu.jalnofen.lolcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class UploadingArrayAdapter extends BaseAdapter
{
	private Context _context = null;
	private List<Upload> _uploads = null;

	public UploadingArrayAdapter(Context context, List<Upload> uploads)
	{
		_context = context;
		_uploads = uploads;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is not reused.
		View vRow = inflater.inflate(R.layout.updown_entry, parent, false);

		Upload upload = this._uploads.get(position);
		
		String filename = Util.ressourceNameFromUrl(upload.getSource());

		ImageView thumb = (ImageView) vRow.findViewById(R.id.imgUpDown);
		thumb.setImageResource(R.drawable.upload);

		TextView title = (TextView) vRow.findViewById(R.id.txtTitle);
		title.setText(filename);
		
		ProgressBar progressBar = (ProgressBar) vRow.findViewById(R.id.progressBar);
		progressBar.setProgress(upload.getProgress());

		return vRow;
	}

	@Override
	public int getCount()
	{
		return this._uploads.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this._uploads.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an item's id changes when an earlier upload leaves the list.
		return position;
	}

}
