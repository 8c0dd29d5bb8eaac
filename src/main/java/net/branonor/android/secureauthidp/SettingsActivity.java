/*
 * Shows the preference screen built from the preferences resource and, on back, reopens the site
 * list if that list opened it. onResume stores the "calling-activity" extra in a static field,
 * which onBackPressed reads before finishing.
 */
package net.branonor.android.secureauthidp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;

/**
 * This activity displays the preference settings page.
 * <p>
 * The preferences are defined in the XML file under res/xml/preferences.xml.
 */
public final class SettingsActivity extends PreferenceActivity
{
	private static CallingActivity callingActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override 
	protected void onResume() {
		super.onResume();
		
        callingActivity = (CallingActivity) this.getIntent().getSerializableExtra("calling-activity"); 
	}
	
	@Override
	public void onBackPressed()
	{
		// Any other opener, including none, just finishes without starting the list.
		if (callingActivity == CallingActivity.SecureAuthActivity)
		{
			Intent intent = new Intent(this, SecureAuthActivity.class);
		    // A non-null extra makes the list's initialize clear initialLoad, so it won't
		    // auto-open a single saved site.
		    intent.putExtra("calling-activity", CallingActivity.SecureAuthActivity);
			startActivity(intent);
		}
		
		finish();
	}

}
