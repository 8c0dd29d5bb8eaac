/*
 * Tests WebViewActivity. A tapped site loads in a WebView with JavaScript on and a bridge named
 * secureauth. A page load shows a progress dialog and its end hides it. Links into the app are
 * rewritten onto the default host. The orientation setting fixes the screen's orientation.
 * bridge() is also used by CertificateTest to call the bridge the way a page would.
 */
package net.branonor.android.secureauthidp;

import static net.branonor.android.secureauthidp.SiteListTest.nextStarted;
import static net.branonor.android.secureauthidp.SiteListTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	static WebView webView(WebViewActivity activity)
	{
		return activity.findViewById(R.id.webview);
	}

	static WebViewActivity.JavaScriptInterface bridge(WebViewActivity activity)
	{
		// The shadow returns the object added under the JavaScript name secureauth, the name a
		// page's script uses to reach it.
		return (WebViewActivity.JavaScriptInterface) shadowOf(webView(activity)).getJavascriptInterface("secureauth");
	}

	@Test
	public void tapOnSiteOpensItWithBridgeAndProgressAndBackReturns() throws Exception
	{
		SiteListTest.twoSites();
		SecureAuthActivity list = SiteListTest.startList();
		ListView listView = list.getListView();
		// Tapping the second row opens the second site, not the first.
		listView.performItemClick(listView.getChildAt(1), 1, 1);

		WebViewActivity activity = start(WebViewActivity.class, nextStarted(list, WebViewActivity.class));
		WebView webView = webView(activity);
		assertEquals("https://other.example/b", shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		WebViewActivity.JavaScriptInterface bridge = bridge(activity);
		// Bridge results are strings: VerifyInstallation answers "true", and showArgs gives "foo"
		// for these arguments.
		assertEquals("true", bridge.VerifyInstallation());
		assertEquals("foo", bridge.showArgs("s", 1));
		// Every public method of the bridge must carry @JavascriptInterface, because a WebView
		// lets page scripts call only annotated methods.
		for (Method method : bridge.getClass().getDeclaredMethods())
			if (Modifier.isPublic(method.getModifiers()))
				assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));

		// Drives the WebViewClient by hand: the start of a page shows the progress dialog, and its
		// finish hides it.
		webView.getWebViewClient().onPageStarted(webView, "https://other.example/b", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		webView.getWebViewClient().onPageFinished(webView, "https://other.example/b");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The back menu item and the Back key both return to the list; the menu item passes
		// calling-activity WebViewActivity.
		shadowOf(activity).clickMenuItem(R.id.webmenu_back);
		Intent back = nextStarted(activity, SecureAuthActivity.class);
		assertEquals(CallingActivity.WebViewActivity, back.getSerializableExtra("calling-activity"));
		activity.onBackPressed();
		nextStarted(activity, SecureAuthActivity.class);
	}

	@Test
	public void linkIntoAppTakesPathAndSchemeOnDefaultHost()
	{
		// The link's path is loaded on the default host, and its own host and query are dropped. A
		// scheme query of http is used as given; ftp falls back to https.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://idp.example/Some/Page.aspx?scheme=http"));
		assertEquals("http://idp.example/Some/Page.aspx",
				shadowOf(webView(start(WebViewActivity.class, link))).getLastLoadedUrl());

		link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://other.example/Other.aspx?scheme=ftp"));
		assertEquals("https://idp.example/Other.aspx",
				shadowOf(webView(start(WebViewActivity.class, link))).getLastLoadedUrl());
	}

	@Test
	public void orientationSettingFixesOrientation()
	{
		Intent intent = new Intent().putExtra("url", "https://idp.example/a");
		String[] settings = { "2", "3", "0" };
		int[] expected = { ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED };
		// Each value is committed before a new activity starts, and the test expects "2" to give
		// landscape, "3" portrait and "0" unspecified.
		for (int i = 0; i < settings.length; i++)
		{
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putString("orientation_preference", settings[i]).commit();
			assertEquals(expected[i], start(WebViewActivity.class, intent).getRequestedOrientation());
		}
	}
}
