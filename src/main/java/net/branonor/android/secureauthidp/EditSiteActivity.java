package net.branonor.android.secureauthidp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;
import net.branonor.android.secureauthidp.db.DBHelper;
import net.branonor.android.secureauthidp.db.SiteInfo;

/**
 * This activity adds a website, or edits the one whose id is passed as the "id" extra.
 */
public class EditSiteActivity extends Activity implements View.OnClickListener
{
	private EditText nameEdit;
	private EditText urlEdit;

	// id of the edited website, or -1 when adding one
	private long siteId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_site);

		nameEdit = findViewById(R.id.name_edit);
		urlEdit = findViewById(R.id.url_edit);
		findViewById(R.id.save_button).setOnClickListener(this);

		siteId = getIntent().getLongExtra("id", -1);
		if (siteId != -1)
		{
			DBHelper dbHelper = new DBHelper(this);
			SiteInfo siteInfo = dbHelper.select(siteId);
			dbHelper.close();

			if (siteInfo != null)
			{
				nameEdit.setText(siteInfo.getName());
				urlEdit.setText(siteInfo.getUrl());
			}
		}
	}

	/**
	 * Called when the save button is clicked. Saves the website and returns to the list.
	 */
	@Override
	public void onClick(View view)
	{
		String name = nameEdit.getText().toString().trim();
		String url = urlEdit.getText().toString().trim();

		if (name.length() == 0 || url.length() == 0)
		{
			Toast.makeText(this, R.string.site_required, Toast.LENGTH_LONG).show();
			return;
		}

		DBHelper dbHelper = new DBHelper(this);
		if (siteId == -1)
			dbHelper.insert(name, url);
		else
			dbHelper.update(new SiteInfo(siteId, name, url));
		dbHelper.close();

		AppManager.returnToSiteList(this, CallingActivity.EditSiteActivity);
	}

	@Override
	public void onBackPressed()
	{
		AppManager.returnToSiteList(this, CallingActivity.EditSiteActivity);
	}
}
