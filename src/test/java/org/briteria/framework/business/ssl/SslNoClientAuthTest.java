/*
 * Expects a handshake with client authentication off to succeed without a client certificate, so
 * asking the session for the peer's certificates throws SSLPeerUnverifiedException.
 */
package org.briteria.framework.business.ssl;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.briteria.framework.AppProperties;
import org.junit.Test;

public class SslNoClientAuthTest {

	@Test(expected = SSLPeerUnverifiedException.class)
	public void handshakeCompletesWithoutAClientCertificate() throws Exception {
		AppProperties.getProperties().setProperty("ssl_need_client_auth", "false");
		SslHandshake.run(false).getPeerCertificates();
	}
}
