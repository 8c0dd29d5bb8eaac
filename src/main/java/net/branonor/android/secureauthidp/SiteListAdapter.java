package net.branonor.android.secureauthidp;

import android.app.ListActivity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.branonor.android.secureauthidp.db.DBHelper;
import net.branonor.android.secureauthidp.db.SiteInfo;

/**
 * An adapter designed to allow the display of a list of sites added by the user.
 */
public final class SiteListAdapter extends BaseAdapter implements View.OnClickListener 
{
	private List<SiteInfo> list;
	private Context context;
	private LayoutInflater layoutInflater;

	private static final String LOGTAG = "SiteListAdapter";
	
	private ListActivity parent;
	
	public SiteListAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setParent(ListActivity parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Reloads the data from the database.
	 */
	private void loadDataSet()
	{
		Log.d(LOGTAG, "loadDataSet()");
		DBHelper dbHelper = new DBHelper(context);
		list = dbHelper.selectAll();
		dbHelper.close();

		Log.d(LOGTAG, "list.size()=" + ((list != null) ? list.size() : "null"));
	}
	
	private int getListSize()
	{
	    return (list == null) ? 0 : list.size(); 
	}

	/**
	 * Allows notification from the parent list to refresh its data.
	 */
	@Override
	public void notifyDataSetChanged()
	{
		loadDataSet();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Get the count of items in the list. An empty list still shows one placeholder row.
	 */
	@Override
	public int getCount()
	{
		int count = getListSize();
		if (count == 0)
			count = 1;
		
		return count;
	}

	/**
	 * Returns the site at the given position, or null if the list is empty.
	 */
	@Override
	public Object getItem(int position)
	{
		return (getListSize() == 0) ? null : list.get(position);	
	}

	/**
	 * The item id is the position.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	class ViewHolder
	{
		int position;			// used to remember which list item caused onClick to get called
		ImageButton minimizedButton;
		ImageButton maximizedButton;
		LinearLayout textLayout;
		TextView nameView;
		TextView urlView;
	}

	/**
	 * Called to setup a display view for a row of the list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Log.d(LOGTAG, "getView.position=" + position);
		Log.d(LOGTAG, "getView.convertView=" + convertView);
		
		if (getListSize() == 0)
		{
        	convertView = getLayoutInflator().inflate(R.layout.empty, null);
		}
		else
		{
			ViewHolder holder = null;
			if (convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			}			

	    	// a view without a holder (e.g. the empty placeholder) can't be reused
	    	if (holder == null)
	    		convertView = null; 
		    
	    	if (convertView == null)
	        {
	        	// create new View
                convertView = getLayoutInflator().inflate(R.layout.site_row, null);

                // save reference to current element's components
                holder = new ViewHolder();
                holder.minimizedButton = convertView.findViewById(R.id.minimized_button);
                holder.maximizedButton = convertView.findViewById(R.id.maximized_button);
                holder.textLayout = convertView.findViewById(R.id.text_layout);
                holder.nameView = convertView.findViewById(R.id.name_text);
                holder.urlView = convertView.findViewById(R.id.url_text);

                // save convertView reference 
                convertView.setTag(holder);
		    }
	        else 
	        {
                holder = (ViewHolder) convertView.getTag();
	        }
	
			// get current row
			SiteInfo siteInfo = list.get(position);

			holder.position = position;
			
			holder.minimizedButton.setVisibility(View.VISIBLE);
			holder.maximizedButton.setVisibility(View.GONE);
			holder.nameView.setText(siteInfo.getName());
			holder.urlView.setText(siteInfo.getUrl());
			holder.urlView.setVisibility(View.GONE);

			holder.minimizedButton.setOnClickListener(this);
			holder.maximizedButton.setOnClickListener(this);

			holder.minimizedButton.setTag(holder);
			holder.maximizedButton.setTag(holder);
		}
		
		return convertView;
	}

	/**
	 * Setup the layout inflater.
	 */
	private LayoutInflater getLayoutInflator()
	{
		if (layoutInflater == null)
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		return layoutInflater;
	}
	
	/**
	 * Called when the user click one of the list item buttons. A click will cause the item
	 * to expand/collapse. Maximized view always shows the website URL.
	 */
	@Override
	public void onClick(View view)
	{
		ViewHolder holder = null;
		if (view instanceof ImageButton)
		{
			Log.d(LOGTAG, "view=ImageButton");
			
			switch (view.getId())
			{
			case R.id.minimized_button:
				holder = (ViewHolder) view.getTag();
				holder.minimizedButton.setVisibility(View.GONE);
				holder.maximizedButton.setVisibility(View.VISIBLE);
				holder.urlView.setVisibility(View.VISIBLE);
				break;
			case R.id.maximized_button:
				holder = (ViewHolder) view.getTag();
				holder.minimizedButton.setVisibility(View.VISIBLE);
				holder.maximizedButton.setVisibility(View.GONE);
				holder.urlView.setVisibility(View.GONE);
				break;
			}
			
			if (parent != null)
			{
				Log.d(LOGTAG, "Setting selection...");
				parent.setSelection(holder.position);
			}
		}
	}

}
