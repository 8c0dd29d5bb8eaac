/*
 * Tests the site list and the screens it opens, under Robolectric, with sites written straight to
 * the database. What the list does on start depends on the site count. With no sites it opens the
 * add-site screen. With one site it opens that site. With two sites, or when another screen
 * returns to it, it stays in front. The helpers start, nextStarted, openFromMenu and twoSites are
 * also used by the other test classes.
 */
package net.branonor.android.secureauthidp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;
import net.branonor.android.secureauthidp.db.DBHelper;
import net.branonor.android.secureauthidp.db.SiteInfo;

@RunWith(RobolectricTestRunner.class)
public class SiteListTest
{
	/**
	 * Writes through DBHelper with the application context, not through the screens. The tests
	 * expect the database to be empty when each test starts.
	 */
	static void addSite(String name, String url)
	{
		DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
		dbHelper.insert(name, url);
		dbHelper.close();
	}

	static List<SiteInfo> sites()
	{
		DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
		List<SiteInfo> sites = dbHelper.selectAll();
		dbHelper.close();
		return sites;
	}

	static <T extends Activity> T start(Class<T> activityClass, Intent intent)
	{
		// setup() takes the activity through create, start and resume, so the list rows exist.
		// idle() then runs work posted to the main looper before the test looks.
		T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	static SecureAuthActivity startList()
	{
		return start(SecureAuthActivity.class, null);
	}

	static Intent nextStarted(Activity activity, Class<?> expected)
	{
		// Each call takes one intent off the shadow's queue of started activities, so a second
		// call sees the next start, not the same one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void twoSites()
	{
		addSite("Example", "https://idp.example/a");
		addSite("Other", "https://other.example/b");
	}

	/** Opens a screen from the list's menu (with two sites, so that the list stays in front). */
	static <T extends Activity> T openFromMenu(int itemId, Class<T> activityClass)
	{
		twoSites();
		SecureAuthActivity list = startList();
		// The start requested by the menu item is taken off the queue and run as a real activity.
		shadowOf(list).clickMenuItem(itemId);
		return start(activityClass, nextStarted(list, activityClass));
	}

	private static String rowText(ListView listView, int row, int viewId)
	{
		// getChildAt counts the views on screen, so the row index is a position among the visible
		// rows.
		return ((TextView) listView.getChildAt(row).findViewById(viewId)).getText().toString();
	}

	@Test
	public void firstStartWithoutSitesShowsPlaceholderAndGoesToAddSite()
	{
		SecureAuthActivity activity = startList();
		// With no sites, the list opens the add-site screen as soon as it starts.
		nextStarted(activity, EditSiteActivity.class);

		ListView listView = activity.getListView();
		// The list still shows one row with the no-sites text, and tapping that row also opens the
		// add-site screen.
		assertEquals(1, listView.getChildCount());
		assertEquals(activity.getString(R.string.no_sites), ((TextView) listView.getChildAt(0)).getText().toString());
		listView.performItemClick(listView.getChildAt(0), 0, 0);
		nextStarted(activity, EditSiteActivity.class);
	}

	@Test
	public void startWithOneSiteOpensIt()
	{
		addSite("Example", "https://idp.example/a");
		// With exactly one site, the list opens it at once and passes its url as the url extra.
		Intent intent = nextStarted(startList(), WebViewActivity.class);
		assertEquals("https://idp.example/a", intent.getStringExtra("url"));

		// coming back from the web view stays on the list
		Intent back = new Intent().putExtra("calling-activity", CallingActivity.WebViewActivity);
		// Started with calling-activity set to WebViewActivity, the list starts nothing, so coming
		// back from a site does not open that site again.
		assertNull(shadowOf(start(SecureAuthActivity.class, back)).getNextStartedActivity());
	}

	@Test
	public void addSiteFromMenuSavesItAndListShowsIt()
	{
		SecureAuthActivity list = startList();
		// The empty list's own start of the add-site screen is taken off the queue, so the next
		// one taken is the menu's.
		shadowOf(list).getNextStartedActivity(); // the first start's own way to the add-site screen
		shadowOf(list).clickMenuItem(R.id.menu_add);
		EditSiteActivity edit = start(EditSiteActivity.class, nextStarted(list, EditSiteActivity.class));

		((EditText) edit.findViewById(R.id.url_edit)).setText("https://idp.example/a");
		// A url without a name is refused with a toast and nothing is stored. Both fields are
		// trimmed and must not be empty.
		edit.findViewById(R.id.save_button).performClick();
		assertEquals(edit.getString(R.string.site_required), ShadowToast.getTextOfLatestToast());
		assertTrue(sites().isEmpty());

		((EditText) edit.findViewById(R.id.name_edit)).setText("Example");
		edit.findViewById(R.id.save_button).performClick();
		assertEquals("Example", sites().get(0).getName());
		Intent back = nextStarted(edit, SecureAuthActivity.class);
		// Saving goes back to the list with calling-activity set to EditSiteActivity.
		assertEquals(CallingActivity.EditSiteActivity, back.getSerializableExtra("calling-activity"));

		// Started with that intent, the list stays in front and shows the new site's name in its
		// first row.
		ListView listView = start(SecureAuthActivity.class, back).getListView();
		assertEquals("Example", rowText(listView, 0, R.id.name_text));
	}

	@Test
	public void editFromContextMenuUpdatesTheSite()
	{
		twoSites();
		SecureAuthActivity list = startList();
		ListView listView = list.getListView();
		listView.showContextMenuForChild(listView.getChildAt(1));
		// Long-pressing the second row opens a dialog; item 0 is edit and item 1 is delete, as the
		// tests below use them.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);

		EditSiteActivity edit = start(EditSiteActivity.class, nextStarted(list, EditSiteActivity.class));
		EditText name = edit.findViewById(R.id.name_edit);
		// The edit screen is filled from the row's id. Saving updates that row in place, so there
		// are still two sites and the url is kept.
		assertEquals("Other", name.getText().toString());
		name.setText("Renamed");
		edit.findViewById(R.id.save_button).performClick();

		assertEquals(2, sites().size());
		assertEquals("Renamed", sites().get(1).getName());
		assertEquals("https://other.example/b", sites().get(1).getUrl());
	}

	@Test
	public void deleteFromContextMenuAsksFirst()
	{
		twoSites();
		ListView listView = startList().getListView();

		listView.showContextMenuForChild(listView.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// The confirm dialog's message is the site's name, and the negative button leaves both
		// sites in place.
		assertEquals("Example", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, sites().size());

		// the same row again: Robolectric, unlike Android, prepares a dialog that is shown again no more
		listView.showContextMenuForChild(listView.getChildAt(0));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the positive click posted to the main looper before the database and the
		// list are checked.
		shadowOf(getMainLooper()).idle();

		assertEquals(1, sites().size());
		assertEquals("Other", sites().get(0).getName());
		assertEquals("Website \"Example\" deleted.", ShadowToast.getTextOfLatestToast());
		// The deleted site's row leaves the list, and the toast names that site.
		assertEquals(1, listView.getChildCount());
	}

	@Test
	public void rowButtonExpandsAndCollapses()
	{
		twoSites();
		ListView listView = startList().getListView();
		View row = listView.getChildAt(1);
		View url = row.findViewById(R.id.url_text);
		// A row starts collapsed with its url hidden. The minimized button shows the url and the
		// maximized button. The maximized button hides the url again.
		assertEquals(View.GONE, url.getVisibility());

		row.findViewById(R.id.minimized_button).performClick();
		assertEquals(View.VISIBLE, url.getVisibility());
		assertEquals("https://other.example/b", rowText(listView, 1, R.id.url_text));
		assertEquals(View.VISIBLE, row.findViewById(R.id.maximized_button).getVisibility());

		row.findViewById(R.id.maximized_button).performClick();
		assertEquals(View.GONE, url.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.minimized_button).getVisibility());
	}

	@Test
	public void settingsSavesOrientationAndBackReturnsToList()
	{
		SettingsActivity settings = openFromMenu(R.id.menu_settings, SettingsActivity.class);

		ListPreference orientation = (ListPreference) settings.findPreference("orientation_preference");
		// The default stored value is "0". Choosing "2" shows as Landscape and is written to the
		// default shared preferences under orientation_preference.
		assertEquals("0", orientation.getValue());
		orientation.setValue("2");
		assertEquals("Landscape", orientation.getEntry().toString());
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(settings).getString("orientation_preference", null));

		// with one site left, the list that comes back stays in front
		DBHelper dbHelper = new DBHelper(settings);
		// sites() is ordered by id, so index 1 is the second site added.
		dbHelper.delete(sites().get(1));
		dbHelper.close();
		settings.onBackPressed();
		assertNull(shadowOf(start(SecureAuthActivity.class, nextStarted(settings, SecureAuthActivity.class))).getNextStartedActivity());
	}

	@Test
	public void helpShowsTextAndBackReturnsToList()
	{
		HelpActivity help = openFromMenu(R.id.menu_help, HelpActivity.class);

		// HelpActivity builds its TextView in code, so the test finds it as the first child of the
		// content frame, not by id.
		TextView text = (TextView) ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(help.getString(R.string.help_text), text.getText().toString());

		help.onBackPressed();
		nextStarted(help, SecureAuthActivity.class);
		// Back also finishes the help screen, because returnToSiteList calls finish.
		assertTrue(help.isFinishing());
	}
}
