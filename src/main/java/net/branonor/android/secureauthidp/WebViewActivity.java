package net.branonor.android.secureauthidp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;

/**
 * This activity presents the user with a WebView instance for interacting with a web-based
 * application.
 * <p>
 * This WebView instance is also configured with support for a JavaScript interface that
 * allows JavaScript calls into the activity. In turn, the java calls the SecureAuthAPI
 * to perform the requested operation from the website.
 */
public class WebViewActivity extends Activity
{
	// webView instance
	private WebView webView;
	
	// the URL that will be loaded initially
	private String currentUrl = DEFAULT_URL;
	
	// global constants
	private static final String LOGTAG = "WebViewActivity";
	private static final String DEFAULT_URL = "https://idp.example/TestServer/Echo/Start.aspx";
	
	// progress dialog
	protected ProgressDialog progressDialog;
	protected static final int PROGRESS_DIALOG_KEY = 0;
	
	private static CallingActivity callingActivity;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		callingActivity = (CallingActivity) this.getIntent().getSerializableExtra("calling-activity");
		
        initialize();
        
        setContentView(R.layout.web_view);
        setupWebView();	

        // set the orientation
		String prefAsString = PreferenceManager.getDefaultSharedPreferences(
				this).getString("orientation_preference", "0");

		int pref = 0;

		try {
			pref = Integer.parseInt(prefAsString);
		} catch (Exception e) {
			Log.d(LOGTAG, e.getMessage());
		}

		switch (pref) {
		case 0: // auto (do nothing)
			break;
		case 1: // session
			int orient = getResources().getConfiguration().orientation;
			if (orient == Configuration.ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2: // landscape
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 3: // portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_menu, menu);
		
		return true;
	}
	
    /**
     * Called when an item is chosen from the options menu.
     */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		
		switch (item.getItemId()) {
		case R.id.webmenu_back: // return to previous screen
	        intent = new Intent(this, SecureAuthActivity.class);
	        intent.putExtra("calling-activity", CallingActivity.WebViewActivity);
			startActivity(intent);
        	break;
		}
		
		return false;
	}
    
    /**
     * Initialize SecureAuthUtil and resolve the URL that will be loaded.
     */
    private void initialize()
    {
    	Log.d(LOGTAG, "init(): *** STARTING");
    	
    	SecureAuthUtil.initialize();
    	
        // resolve any pending intent data to see where we are going to go
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        
        if (url != null) // app called
        	currentUrl = url;
        else // user called
        {
	    	String data = intent.getDataString();

	    	if (data != null && data.length() > 0)
	    	{
	    		// process the data to generate a resolved URL
	    		Uri currentUri = Uri.parse(currentUrl);
	    		
	    		String scheme = currentUri.getScheme();	    		
	    		String authority = currentUri.getEncodedAuthority();
	    		
	    		Uri uri = Uri.parse(data);
	    		if (uri.getEncodedQuery() != null)
	    		{
	    			String schemeParameter = uri.getQueryParameter("scheme");
	    			if (isWebScheme(schemeParameter))
	    				scheme = schemeParameter;
	    		}
	    		
	    		if (authority == null || authority.length() == 0)
	    			authority = uri.getEncodedAuthority();

	    		Uri.Builder bldr = new Uri.Builder();
	    		bldr.scheme(scheme);
	    		bldr.encodedAuthority(authority);
	    		bldr.path(uri.getPath());
	    		
	    		currentUrl = bldr.toString();
	    	}

	        Log.d(LOGTAG, "init(): *** COMPLETED, " + currentUrl);
        }
    }
    
    /**
     * Returns true if the given scheme is http or https.
     */
    private static boolean isWebScheme(String scheme)
    {
    	return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
    }
    
    /**
     * Setup the WebView instance with a new JavaScriptInterface instance.
     */
    private void setupWebView()
    {
    	
        webView = this.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(this, currentUrl));
        webView.addJavascriptInterface(new JavaScriptInterface(webView), "secureauth");
        
        webView.loadUrl(currentUrl);
        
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
	
	/**
	 * Intercept back button and send user back to SecureAuthActivity instead of
	 * returning to the previous screen.
	 */
	@Override
	public void onBackPressed()
	{
		Log.d(LOGTAG, "onBackPressed Called");
		Intent intent = new Intent(this, SecureAuthActivity.class);
		intent.putExtra("calling-activity", CallingActivity.WebViewActivity);
		startActivity(intent);
	}
	
	/**
	 * Show the indeterminate progress dialog.
	 */
	protected void showIndeterminateProgress()
	{
		this.showDialog(PROGRESS_DIALOG_KEY);
	}
	
	/**
	 * Creates our indeterminate progress dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Log.d(LOGTAG, "onCreateDialog.threadId=" + Thread.currentThread().getId());

		Dialog dialog = null;
		switch (id)
		{
			case PROGRESS_DIALOG_KEY:
	            progressDialog = new ProgressDialog(this);
	            progressDialog.setMessage(getResources().getText(R.string.please_wait));
	            progressDialog.setIndeterminate(true);
	            progressDialog.setCancelable(true);
	            dialog = progressDialog;
	            break;
            default:
            	dialog = null;
        }

		return dialog;
	}
	
	/**
     * Cancels the progress dialog.
     */
    protected void cancelDialog()
    {
    	if (progressDialog != null) {
    		progressDialog.cancel();			
			removeDialog(PROGRESS_DIALOG_KEY);
    	}
    	progressDialog = null;
    }
    
    final class JavaScriptInterface
    {
        private WebView webView;
        private SecureAuthAPI api;

        public JavaScriptInterface(WebView webView)
        {
        	this.webView = webView;
        	this.api = new SecureAuthAPI();
        }
        
        /**
         * Simple call that returns string "foo".
         * 
         * @param s a test parameter
         * @param i a test parameter
         */
        @JavascriptInterface
        public String showArgs(String s, int i)
        {
        	Log.d(LOGTAG, "s=" + s);
        	Log.d(LOGTAG, "i=" + i);
        	
        	return "foo";
        }
        
        /**
         * Always reports the installation as verified.
         */
        @JavascriptInterface
        public String VerifyInstallation()
        {
        	Log.d(LOGTAG, "VerifyInstallation()");
        	
        	return "true";
        }
        
        /**
         * Creates a CSR using the API. The CSR is returned in base64 encoded
    	 * format, or the error message if an error occurs.
    	 * 
    	 * @param userId the user requesting the certificate
    	 * @param companyId the company this certificate request originates from
    	 * @return the CSR in base64 encoded format or the error message if an error occurs
         */
        @JavascriptInterface
        public String CreateCertificateRequest(String userId, String companyId, String cri, String companyUid, String companyName, String thumbprint, String applianceName)
        {
			try {
				return api.createCertificateRequest(userId, companyId, cri, companyUid, companyName, thumbprint, applianceName);
			} catch (Exception e) {
				Log.e(LOGTAG, "CreateCertificateRequest()", e);
				return e.getMessage();
			}
        }
        
        /**
         * Saves the user certificate using the API.
         * 
         * @param certificate the user certificate in base64 encoded format
         */
        @JavascriptInterface
        public String SaveUserCertificate(String certificate)
        {
        	Log.d(LOGTAG, "SaveUserCertificate");
        	Log.d(LOGTAG, "base64Cert=" + certificate);
        	
        	boolean success = api.saveUserCertificate(certificate);
			
        	return success?"1":"0";
        }

        /**
         * Saves the user certificate with the given options using the API.
         * 
         * @param certificate the user certificate in base64 encoded format
         * @param options the save options passed to the API
         */
        @JavascriptInterface
        public String SaveUserCertificateExtended(String certificate, String options)
        {
        	Log.d(LOGTAG, "SaveUserCertificateExtended, " + options);
        	Log.d(LOGTAG, "base64Cert=" + certificate);
        	
        	boolean success = api.saveUserCertificateExtended(certificate, options);
			
        	return success?"1":"0";        	
        }

        /**
         * Retrieves a user certificate by calling the API.
         * 
         * @param userId the user
         * @param companyId the company the user belongs to
         * @return a digital certificate in base64 encoded format, or an empty string if no certificate is found
         */
        @JavascriptInterface
        public String GetUserCertificate(String userId, String companyId, String cri)
        {
        	Log.d(LOGTAG, "getUserCertificate()");

            String url = webView.getUrl();
            Log.d(LOGTAG, "url=" + url);
        	Log.d(LOGTAG, "userId=" + userId);
        	Log.d(LOGTAG, "companyId=" + companyId);
        	Log.d(LOGTAG, "cri=" + cri);

            String cert = SecureAuthAPI.getUserCertificate(url, userId, companyId, cri);
            if (cert == null)
            	cert = "";
            
            return cert;
        }

    }
}
