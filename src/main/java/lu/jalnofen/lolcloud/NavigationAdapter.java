package lu.jalnofen.lolcloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class NavigationAdapter extends BaseAdapter
{
	
	// Define the context (activity calling the adapter) and the ressoures (string array concerned)
	private Context _context;
	private String[] _ressources = null;
	
	// NavigationAdapter default constructor: record the passed arguments
	public NavigationAdapter(Context context, String[] ressources)
	{
		super();
		
		// Record passed arguments
		this._context = context;
		this._ressources = ressources;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recover the layout inflater
		LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflate the custom entry layout
		View vRow = inflater.inflate(R.layout.navigation_entry, parent, false);
		// Displays the entry text
		TextView title = (TextView) vRow.findViewById(R.id.txtAccountName);
		title.setText(_ressources[position]);
		
		// Return the complete row view
		return vRow;
	}

	@Override
	public int getCount()
	{
		// Get the number of ressources
		return this._ressources.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Return the string ressource
		return this._ressources[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

}
