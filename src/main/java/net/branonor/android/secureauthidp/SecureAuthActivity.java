package net.branonor.android.secureauthidp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import net.branonor.android.secureauthidp.db.DBHelper;
import net.branonor.android.secureauthidp.db.SiteInfo;

/**
 * This is the first activity you see when the application starts up.
 * <p>
 * This activity presents a list of websites that you can launch into a WebView.
 * <p>
 * You can also launch other activities from here to edit or add websites as well as displaying
 * additional information or configuring the application.
 */
public class SecureAuthActivity extends ListActivity
{
	// tracker for which item has been selected for deletion
	private SiteInfo siteInfoDeleteCandidate;
	
	// listAdapter
	private SiteListAdapter listAdapter;

	// used to keep track of initial launch
	private static boolean initialLoad = false;
	
	// flags
	private final static boolean DEBUG = true;
	
	// global constants
	private static final String LOGTAG = "SecureAuthActivity";
	
	// delete website confirmation
    protected static final int DELETE_WEBSITE_CONFIRMATION_KEY = 0;

    /**
     * Called when the activity is created. Sets up the application.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initialize();

        // lets populate the list
		listAdapter = new SiteListAdapter(this);
		listAdapter.setParent(this);
		setListAdapter(listAdapter);

		registerForContextMenu(getListView());
	}
	
    /*
     * Initializes SecureAuthUtil and marks this as the initial load, unless another of the app's screens started it.
     */
	private void initialize()
	{
        Log.d(LOGTAG, "init(): *** STARTING");
        SecureAuthUtil.initialize();
        
        Log.d(LOGTAG, "init(): *** COMPLETED");
        
		initialLoad = getIntent().getSerializableExtra("calling-activity") == null;
	}

    /**
     * Called when a list item is selected.
     */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.d(LOGTAG, "onListItemClick():");
		Intent intent;

		Adapter adapter = l.getAdapter();
		
		SiteInfo siteInfo = (SiteInfo) adapter.getItem(position);

		if (siteInfo == null)
		{
			 intent = new Intent(this, EditSiteActivity.class);
			 intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
		}
		else
		{
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", siteInfo.getUrl());
			intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
		}
		
		startActivity(intent);
	}
	
    /**
     * Called after stopped and when preparing to be reused.
     */
	@Override
	public void onRestart()
    {
        Log.d(LOGTAG, "onRestart");
        super.onRestart();
    }

	/**
	 * Called when the activity comes to the foreground.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
        listAdapter.notifyDataSetChanged();
        int count = listAdapter.getCount();
        Log.d(LOGTAG, String.valueOf(count));
		
        if (initialLoad)
        {
    		initialLoad = false;

    		// we only want to do this logic on the first load, not on any subsequent loads
		    if (count == 1)
    		{
	    		// if there is only one entry, we will automatically go to that entry OR go into the edit site screen
	    		SiteInfo siteInfo = (SiteInfo) listAdapter.getItem(0);

    			Intent intent = null;
    			
    			AppManager.CallingActivity lastCalledFrom = (AppManager.CallingActivity) this.getIntent().getSerializableExtra("calling-activity");
    			
    			if (siteInfo == null)
    			{
    				// if we didn't come back from the WebView or Edit Site activity, go to that, else do nothing because we just came in from there
    				if (lastCalledFrom != AppManager.CallingActivity.WebViewActivity &&
    					lastCalledFrom != AppManager.CallingActivity.EditSiteActivity)
    				{
        				 intent = new Intent(this, EditSiteActivity.class);
        				 intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
    				}
    			}
    			else
    			{
    				// if we didn't come back from the WebView or Edit Site activity, go to that, else do nothing because we just came in from there
    				if (lastCalledFrom != AppManager.CallingActivity.WebViewActivity &&
    					lastCalledFrom != AppManager.CallingActivity.EditSiteActivity)
    				{
        				intent = new Intent(this, WebViewActivity.class);
    					intent.putExtra("url", siteInfo.getUrl());
    					intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
    				}
    			}
    			
    			if (intent != null)
    				startActivity(intent);
        	}
        }

	}
	
    /**
     * Called on the way to the background, when another activity enters in the foreground.
     */
	@Override
	public void onPause()
    {
        Log.d(LOGTAG, "onPause");
        super.onPause();
    }
	
	/**
	 * Called when closing the activity. Finish up cleanly.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		finish();
	}
	

	// ------ dialog methods ------
	
	/**
	 * Creates the delete site confirmation dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
        switch (id) {
		case DELETE_WEBSITE_CONFIRMATION_KEY:     	
			dialog = new AlertDialog.Builder(SecureAuthActivity.this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(R.string.remove_website)
	        .setMessage(siteInfoDeleteCandidate.getName())
	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		/* User clicked OK so delete the site */
	        		DBHelper dbHelper = new DBHelper(getBaseContext());
        		    dbHelper.delete(siteInfoDeleteCandidate);
        		    dbHelper.close();        
        		    listAdapter.notifyDataSetChanged();  
        		    
        		    notifyWebsiteDeleted(siteInfoDeleteCandidate.getName());
	        	}
	        })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int whichButton) {
	        		/* User clicked Cancel so do nothing */
	        	}
	        })
	        .create();
			
			break;
		}
		
		return dialog;
	}
	
	/**
	 * Before showing the delete site confirmation dialog, update the name of the site to be deleted.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
        switch (id) {
		case DELETE_WEBSITE_CONFIRMATION_KEY:
			((AlertDialog)dialog).setMessage(siteInfoDeleteCandidate.getName());
			break;
		}		
	}
	
	/**
	 * Simple method to notify the user that a site has been deleted.
	 * 
	 * @param siteName the name of the site.
	 */
	private void notifyWebsiteDeleted(String siteName)
	{
		Toast.makeText(this, "Website \"" + siteName + "\" deleted.", Toast.LENGTH_LONG).show();		
	}

	// ------ options menu ------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;

		switch (item.getItemId())
		{
		case R.id.menu_add:
			intent = new Intent(this, EditSiteActivity.class);
		    intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
			startActivity(intent);
			return false;
		case R.id.menu_settings:
			intent = new Intent(this, SettingsActivity.class);
		    intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
			startActivity(intent);
			return false;
		case R.id.menu_help:
			intent = new Intent(this, HelpActivity.class);
		    intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
			startActivity(intent);
			return false;
		case R.id.menu_list_certs:
			intent = new Intent(this, ListCertificatesActivity.class);
		    intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
			startActivity(intent);
			return false;
		}
		
		
		return false;
	}

    /**
     * Called when creating the context menu.
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.site_context_menu, menu);
	}
	
	/**
	 * Called when a context menu is selected. Depending on what the user selected, launch
	 * the appropriate activity or dialog.
	 */
	@Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		Log.d(LOGTAG, "onContextItemSelected.info.id=" + info.id);
		
		Intent intent;
		
		switch (item.getItemId()) {
		
		
		case R.id.menu_delete:
			
			siteInfoDeleteCandidate = (SiteInfo) listAdapter.getItem((int)info.id);
			
			// the placeholder row of an empty list has no site
			if (siteInfoDeleteCandidate == null)
				return false;
			
			Log.d(LOGTAG, "id=" + siteInfoDeleteCandidate.getId());
			
			showDialog(DELETE_WEBSITE_CONFIRMATION_KEY);
		     
			return false;

		case R.id.menu_edit:
			SiteInfo siteInfo = (SiteInfo) listAdapter.getItem((int)info.id);
			if (siteInfo == null)
				return false;
			intent = new Intent(this, EditSiteActivity.class);			
			intent.putExtra("id", siteInfo.getId());
			intent.putExtra("calling-activity", AppManager.CallingActivity.SecureAuthActivity);
			startActivity(intent);
			return false;
		}
		
		return false;
	}
	
}
