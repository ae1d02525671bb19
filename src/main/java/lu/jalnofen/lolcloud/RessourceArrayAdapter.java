package lu.jalnofen.lolcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import lu.jalnofen.webdav.JalnofenWebdavRessource;

public class RessourceArrayAdapter extends BaseAdapter
{
	// Define the Context (activity calling the arrayAdapter) and the ressource list
	private Context _context;
	private List<JalnofenWebdavRessource> _ressources = null;
	
	public RessourceArrayAdapter(Context context, List<JalnofenWebdavRessource> ressources)
	{
		super();
		
		this._context = context;
		this._ressources = ressources;
	}

	@Override
	public int getCount()
	{
		return this._ressources.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this._ressources.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Inflates a new view of the ressource entry layout
		LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vRow = inflater.inflate(R.layout.ressource_entry, parent, false);
		
		JalnofenWebdavRessource item = this._ressources.get(position);
		
		// Displays title
		TextView title = (TextView) vRow.findViewById(R.id.txtTitle);
		title.setText(item.getName());
		
		// Displays description
		TextView description = (TextView) vRow.findViewById(R.id.txtDescription);
		if(item.getType() == JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER)
		{
			description.setText(this._context.getResources().getString(R.string.folder));
		}
		else
		{
			description.setText(formatedDescription(item));
		}
		
		// Displays image
		ImageView image = (ImageView) vRow.findViewById(R.id.imgContent);
		if(item.getType() == JalnofenWebdavRessource.RESSOURCE_TYPE_FOLDER)
		{
			image.setImageResource(R.drawable.folder);
		}
		else
		{
			image.setImageDrawable(Util.getApropriateFileIcon(this._context, Util.getFileExtension(item.getName())));
		}

		return vRow;
	}
	
	/**
	 * Formated the description
	 * 
	 * @param ressource The ressource concerned by the description
	 * @return The human readable description
	 */
	private String formatedDescription(JalnofenWebdavRessource ressource)
	{
		String description = "";
		
		description += Util.readableFileSize(ressource.getSize()) + ", modified ";
		
		// Set the format of the date to be displayed
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm"); 
		String last_modified = df.format(ressource.getLastModified());
		description += last_modified;
		
		return description;
	}

}
