/*
 * Runs one handshake with client authentication required and expects the server to see the
 * client's own certificate at element 0, whose subject in RFC 2253 form is CN=client.
 */
package org.briteria.framework.business.ssl;

import static org.junit.Assert.assertEquals;

import java.security.cert.X509Certificate;

import org.briteria.framework.AppProperties;
import org.junit.Test;

public class SslClientAuthTest {

	@Test
	public void serverSeesTheClientCertificate() throws Exception {
		AppProperties.getProperties().setProperty("ssl_need_client_auth", "true");
		X509Certificate peer = (X509Certificate) SslHandshake.run(true).getPeerCertificates()[0];
		assertEquals("CN=client", peer.getSubjectX500Principal().getName());
	}
}
