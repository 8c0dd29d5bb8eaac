/*
 * Shows the help string in a padded TextView built in code, with no layout file. Back goes to the
 * site list, and returnToSiteList finishes this screen.
 */
package net.branonor.android.secureauthidp;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;

/**
 * This activity displays the application's help text.
 */
public final class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView helpView = new TextView(this);
		helpView.setPadding(32, 32, 32, 32);
		helpView.setText(R.string.help_text);
		setContentView(helpView);
	}

	@Override
	public void onBackPressed()
	{
		AppManager.returnToSiteList(this, CallingActivity.SecureAuthActivity);
	}
}
