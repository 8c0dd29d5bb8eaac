package net.branonor.android.secureauthidp;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;

/**
 * Keeps the pages of a website inside the WebViewActivity and shows its progress dialog while a page loads.
 */
public final class WebViewClient extends android.webkit.WebViewClient
{
	private static final String LOGTAG = "WebViewClient";

	private final WebViewActivity activity;

	public WebViewClient(WebViewActivity activity, String url)
	{
		this.activity = activity;
		Log.d(LOGTAG, "starting at " + url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		Log.d(LOGTAG, "onPageStarted " + url);
		activity.showIndeterminateProgress();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		Log.d(LOGTAG, "onPageFinished " + url);
		activity.cancelDialog();
	}
}
