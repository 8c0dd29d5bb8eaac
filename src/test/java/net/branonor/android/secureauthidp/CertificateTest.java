/*
 * Checks the certificate round trip through the web view's JavaScript bridge. The bridge makes a
 * request, the test signs a certificate for that request's subject and key, and the bridge saves
 * it and returns it for the same user id, company id and cri. Results cross the bridge as strings:
 * "1" or "0" for saved or refused, and an empty string when there is no certificate. A saved
 * certificate outlives the web view, because a new bridge reads it back.
 */
package net.branonor.android.secureauthidp;

import static net.branonor.android.secureauthidp.SiteListTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.ListAdapter;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateTest
{
	/**
	 * Each call starts a new WebViewActivity on a fixed page and takes the bridge registered on
	 * its WebView.
	 */
	private static WebViewActivity.JavaScriptInterface bridge()
	{
		Intent intent = new Intent().putExtra("url", "https://idp.example/TestServer/Echo/Start.aspx");
		return WebViewTest.bridge(start(WebViewActivity.class, intent));
	}

	/** Plays the issuing server: a certificate for the subject and key, signed by a CA key of its own. */
	private static String certificate(X500Name subject, SubjectPublicKeyInfo key) throws Exception
	{
		// The certificate has serial 1 and a fixed issuer name, and is valid from now for 86400000
		// ms, which is 24 hours.
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.ONE,
				new Date(), new Date(System.currentTimeMillis() + 86400000L), subject, key);
		// A new CA key pair is made for every certificate; the tests compare only the
		// certificate's encoding and subject, never its issuer.
		KeyPair ca = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		byte[] certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())).getEncoded();
		return Base64.encodeToString(certificate, Base64.NO_WRAP);
	}

	private static String issue(PKCS10CertificationRequest request) throws Exception
	{
		return certificate(request.getSubject(), request.getSubjectPublicKeyInfo());
	}

	private static PKCS10CertificationRequest request(WebViewActivity.JavaScriptInterface bridge, String userId, String cri)
			throws Exception
	{
		// Only the user id, company id and company name appear in the request's subject, as
		// checked below. Later lookups use the user id, company id and cri.
		String request = bridge.CreateCertificateRequest(userId, "acme", cri, "42", "Acme Inc", "ab12", "appliance");
		return new PKCS10CertificationRequest(Base64.decode(request, Base64.DEFAULT));
	}

	@Test
	public void requestIsIssuedSavedAndGivenBack() throws Exception
	{
		WebViewActivity.JavaScriptInterface bridge = bridge();
		PKCS10CertificationRequest request = request(bridge, "alice", "cri1");
		// The request must be signed by the key it carries, which shows that the bridge holds the
		// matching private key.
		assertTrue(request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo())));
		// The subject is built in the order O, OU, CN.
		assertEquals(new X500Name("O=Acme Inc,OU=acme,CN=alice"), request.getSubject());
		// Before anything is saved, the lookup gives an empty string rather than null.
		assertEquals("", bridge.GetUserCertificate("alice", "acme", "cri1"));

		String certificate = issue(request);
		assertEquals("1", bridge.SaveUserCertificate(certificate));

		// read back from the saved key store, through a new web view
		assertEquals(certificate, bridge().GetUserCertificate("alice", "acme", "cri1"));
		// Another user id with the same company and cri finds nothing, because the user id is part
		// of the lookup.
		assertEquals("", bridge().GetUserCertificate("bob", "acme", "cri1"));
	}

	@Test
	public void saveRefusesWhatIsNoCertificateOfARequest() throws Exception
	{
		WebViewActivity.JavaScriptInterface bridge = bridge();
		// Neither invalid base64 nor valid base64 that is not a certificate throws across the
		// bridge; both give "0".
		assertEquals("0", bridge.SaveUserCertificate("not base64 !"));
		assertEquals("0", bridge.SaveUserCertificate("AAAA"));

		// a certificate for a key pair that no request made
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String foreign = certificate(new X500Name("CN=alice"), SubjectPublicKeyInfo.getInstance(other.getPublic().getEncoded()));
		// A well-formed certificate whose key no request made is refused.
		assertEquals("0", bridge.SaveUserCertificate(foreign));

		// a certificate is saved once, with the key made for it
		String certificate = issue(request(bridge, "alice", "cri1"));
		assertEquals("1", bridge.SaveUserCertificate(certificate));
		// A second save of the same certificate gives "0", because the first save used up the key
		// made for it.
		assertEquals("0", bridge.SaveUserCertificate(certificate));
	}

	@Test
	public void certificateListShowsSavedCertificatesAndOptions() throws Exception
	{
		// With nothing saved, the list shows one placeholder row instead of staying empty.
		ListAdapter rows = SiteListTest.openFromMenu(R.id.menu_list_certs, ListCertificatesActivity.class).getListAdapter();
		assertEquals(1, rows.getCount());
		assertEquals("No certificates saved.", rows.getItem(0));

		WebViewActivity.JavaScriptInterface bridge = bridge();
		String first = issue(request(bridge, "alice", "cri1"));
		// Two requests are open at the same time, so each save must match its certificate to that
		// certificate's own key.
		String second = issue(request(bridge, "carol", "cri2"));
		assertEquals("1", bridge.SaveUserCertificate(first));
		assertEquals("1", bridge.SaveUserCertificateExtended(second, "remember=1"));
		assertEquals(second, bridge.GetUserCertificate("carol", "acme", "cri2"));

		ListCertificatesActivity list = start(ListCertificatesActivity.class, null);
		rows = list.getListAdapter();
		assertEquals(2, rows.getCount());
		String shown = rows.getItem(0) + "|" + rows.getItem(1);
		// The alias order in the key store is not fixed, so this subject can be either row.
		// getName prints it CN first, the reverse of the build order. The separator check shows
		// that no options line follows it.
		assertTrue(shown, shown.contains("CN=alice,OU=acme,O=Acme Inc|") || shown.endsWith("|CN=alice,OU=acme,O=Acme Inc"));
		// Options kept with a certificate follow its subject after a newline.
		assertTrue(shown, shown.contains("CN=carol,OU=acme,O=Acme Inc\nremember=1"));

		list.onBackPressed();
		SiteListTest.nextStarted(list, SecureAuthActivity.class);
	}
}
