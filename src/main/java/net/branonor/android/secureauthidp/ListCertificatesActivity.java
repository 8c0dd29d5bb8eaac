/*
 * Lists the saved certificates, one row each, as SecureAuthAPI describes them: the subject, then
 * any kept options on a new line.
 */
package net.branonor.android.secureauthidp;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.List;

import net.branonor.android.secureauthidp.AppManager.CallingActivity;

/**
 * This activity lists the user certificates that websites have saved through SecureAuthAPI.
 */
public final class ListCertificatesActivity extends ListActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registers the BouncyCastle provider before the key store is read; a repeated call does
		// nothing.
		SecureAuthUtil.initialize();

		List<String> certificates = SecureAuthAPI.listUserCertificates();
		// listUserCertificates returns a new ArrayList, so a placeholder row can be added when
		// nothing is saved, and the screen is never blank.
		if (certificates.isEmpty())
			certificates.add(getString(R.string.no_certificates));

		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, certificates));
	}

	@Override
	public void onBackPressed()
	{
		AppManager.returnToSiteList(this, CallingActivity.SecureAuthActivity);
	}
}
