package net.branonor.android.secureauthidp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * The operations that a website calls through the WebView's JavaScript interface: a certificate request for a
 * new key pair, and the saving and fetching of the user certificate issued for it.
 * <p>
 * Saved certificates are kept with their private keys in a PKCS#12 key store in the application's private files,
 * under the user, company and cri they were requested for.
 */
public class SecureAuthAPI
{
	private static final String LOGTAG = "SecureAuthAPI";
	private static final String KEYSTORE_FILE = "secureauth.p12";
	private static final char[] KEYSTORE_PASSWORD = "secureauth".toCharArray();
	private static final String OPTIONS_PREFERENCES = "certificate_options";

	// private keys waiting for their certificate, by their base64 encoded public key
	private static final Map<String, PendingKey> pendingKeys = new ConcurrentHashMap<String, PendingKey>();

	private static final class PendingKey
	{
		final String alias;
		final PrivateKey privateKey;

		PendingKey(String alias, PrivateKey privateKey)
		{
			this.alias = alias;
			this.privateKey = privateKey;
		}
	}

	/**
	 * Creates a new RSA key pair and a PKCS#10 request for it, signed by it. The private key is kept until its
	 * certificate is saved.
	 *
	 * @return the request in base64 encoded DER format
	 */
	public String createCertificateRequest(String userId, String companyId, String cri, String companyUid,
			String companyName, String thumbprint, String applianceName) throws Exception
	{
		Log.d(LOGTAG, "createCertificateRequest: " + companyUid + ", " + thumbprint + ", " + applianceName);

		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keyPair = generator.generateKeyPair();

		X500NameBuilder subject = new X500NameBuilder(BCStyle.INSTANCE)
				.addRDN(BCStyle.O, companyName)
				.addRDN(BCStyle.OU, companyId)
				.addRDN(BCStyle.CN, userId);
		byte[] request = new JcaPKCS10CertificationRequestBuilder(subject.build(), keyPair.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keyPair.getPrivate()))
				.getEncoded();

		pendingKeys.put(encode(keyPair.getPublic().getEncoded()),
				new PendingKey(alias(userId, companyId, cri), keyPair.getPrivate()));
		return encode(request);
	}

	/**
	 * Saves a certificate with the private key of the request it was issued for.
	 *
	 * @param certificate the certificate in base64 encoded DER format
	 * @return true if it was saved, false if it is no certificate or no key pair was made for it
	 */
	public boolean saveUserCertificate(String certificate)
	{
		return saveUserCertificateExtended(certificate, null);
	}

	/**
	 * Saves a certificate as saveUserCertificate does, and keeps the given options with it.
	 */
	public boolean saveUserCertificateExtended(String certificate, String options)
	{
		try {
			X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(Base64.decode(certificate, Base64.DEFAULT)));

			String publicKey = encode(x509.getPublicKey().getEncoded());
			PendingKey pendingKey = pendingKeys.get(publicKey);
			if (pendingKey == null)
			{
				Log.d(LOGTAG, "no key pair was made for " + x509.getSubjectX500Principal());
				return false;
			}

			KeyStore keyStore = loadKeyStore();
			keyStore.setKeyEntry(pendingKey.alias, pendingKey.privateKey, KEYSTORE_PASSWORD, new Certificate[] { x509 });
			try (OutputStream out = new FileOutputStream(keyStoreFile())) {
				keyStore.store(out, KEYSTORE_PASSWORD);
			}
			optionsPreferences().edit().putString(pendingKey.alias, options).commit();

			pendingKeys.remove(publicKey);
			return true;
		} catch (Exception e) {
			Log.e(LOGTAG, "saveUserCertificate()", e);
			return false;
		}
	}

	/**
	 * Returns the saved certificate of the user in base64 encoded DER format, or null if there is none.
	 *
	 * @param url the page asking for it
	 */
	public static String getUserCertificate(String url, String userId, String companyId, String cri)
	{
		try {
			Certificate certificate = loadKeyStore().getCertificate(alias(userId, companyId, cri));
			return (certificate == null) ? null : encode(certificate.getEncoded());
		} catch (Exception e) {
			Log.e(LOGTAG, "getUserCertificate(" + url + ")", e);
			return null;
		}
	}

	/**
	 * Describes each saved certificate by its subject, and the options kept with it, if any.
	 */
	static List<String> listUserCertificates()
	{
		List<String> list = new ArrayList<String>();
		try {
			KeyStore keyStore = loadKeyStore();
			SharedPreferences optionsPreferences = optionsPreferences();
			for (String alias : Collections.list(keyStore.aliases()))
			{
				X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
				String options = optionsPreferences.getString(alias, null);
				list.add(certificate.getSubjectX500Principal().getName() + ((options == null) ? "" : "\n" + options));
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "listUserCertificates()", e);
		}
		return list;
	}

	private static String alias(String userId, String companyId, String cri)
	{
		return userId + "/" + companyId + "/" + cri;
	}

	private static String encode(byte[] data)
	{
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private static File keyStoreFile()
	{
		return new File(AppManager.getInstance().getFilesDir(), KEYSTORE_FILE);
	}

	private static SharedPreferences optionsPreferences()
	{
		return AppManager.getInstance().getSharedPreferences(OPTIONS_PREFERENCES, Context.MODE_PRIVATE);
	}

	private static KeyStore loadKeyStore() throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		File file = keyStoreFile();
		if (!file.exists())
		{
			keyStore.load(null, null);
			return keyStore;
		}

		try (InputStream in = new FileInputStream(file)) {
			keyStore.load(in, KEYSTORE_PASSWORD);
		}
		return keyStore;
	}
}
