package net.branonor.android.secureauthidp;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Makes ready what SecureAuthAPI uses.
 */
public final class SecureAuthUtil
{
	private SecureAuthUtil()
	{
	}

	/**
	 * Registers the BouncyCastle provider, once; calling it again does nothing.
	 */
	public static void initialize()
	{
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null)
			Security.addProvider(new BouncyCastleProvider());
	}
}
