package net.branonor.android.secureauthidp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * The application object. It tells each activity which screen started it, and gives the classes that are
 * handed no Context (such as SecureAuthAPI) the application's files.
 */
public class AppManager extends Application
{
	/**
	 * The activity that started another, passed as the "calling-activity" extra.
	 */
	public enum CallingActivity
	{
		SecureAuthActivity, WebViewActivity, EditSiteActivity
	}

	private static AppManager instance;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	public static AppManager getInstance()
	{
		return instance;
	}

	/**
	 * Goes back to the list of websites, which finishes itself whenever it is left.
	 *
	 * @param activity the activity that is left
	 * @param callingActivity what the list is told it comes back from
	 */
	public static void returnToSiteList(Activity activity, CallingActivity callingActivity)
	{
		Intent intent = new Intent(activity, SecureAuthActivity.class);
		intent.putExtra("calling-activity", callingActivity);
		activity.startActivity(intent);
		activity.finish();
	}
}
