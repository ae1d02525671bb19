/*
 * List adapter that shows each given download as a row with a download icon, the resource name and
 * a progress bar. Calling notifyDataSetChanged redraws the rows with the current getProgress
 * values.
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

import lu.jalnofen.webdav.JalnofenWebdavRessource;

/**
 * Adapter over the downloads it is given. Each row reads its download's current progress.
 */
public class DownloadingArrayAdapter extends BaseAdapter {

    private List<Download> _downloads = null;
    private Context _context;

    public DownloadingArrayAdapter(Context c, List<Download> downloads) {
        _context = c;
        _downloads = downloads;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated for every call and convertView is not reused, so each redraw
        // reflects the download's state at that moment.
        LayoutInflater inflater = (LayoutInflater) _context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View vRow = inflater.inflate(R.layout.updown_entry,
                parent, false);

        Download download = _downloads.get(position);
        JalnofenWebdavRessource item = download.getRessource();
        ImageView image = (ImageView) vRow
                .findViewById(R.id.imgUpDown);
        image.setImageResource(R.drawable.download);

        TextView title = (TextView) vRow
                .findViewById(R.id.txtTitle);
        title.setText(item.getName());

        ProgressBar progressBar = (ProgressBar) vRow
                .findViewById(R.id.progressBar);
        progressBar.setProgress(download.getProgress());

        return vRow;
    }

    @Override
    public int getCount() {
        // Counts the list as given; the caller decides whether that is a snapshot or the live
        // list.
        return _downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return _downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position doubles as the item id, so ids stay stable only while the list given to the
        // constructor is unchanged.
        return position;
    }
}
