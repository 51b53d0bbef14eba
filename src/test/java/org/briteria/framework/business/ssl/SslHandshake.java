/*
 * Builds both sockets from the two factories' contexts, so one run exercises their key and trust
 * material together.
 */
package org.briteria.framework.business.ssl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * Test helper: one TLS handshake on loopback between sockets of the two factories' contexts.
 */
final class SslHandshake {

	/** Returns the server's side of the session. */
	static SSLSession run(boolean needClientAuth) throws Exception {
		// The server takes port 0 with a backlog of 1 on loopback, and the client connects at
		// once; the connection waits in the backlog until accept() is called.
		try (SSLServerSocket server = (SSLServerSocket) SecureSslServerContextFactory.getServerContext()
				.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				SSLSocket client = (SSLSocket) SecureSslClientContextFactory.getClientContext()
						.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
			server.setNeedClientAuth(needClientAuth);
			// Each side's handshake blocks until the other one answers, so the client runs on a
			// pool thread while this thread drives the server side.
			CompletableFuture<Void> clientSide = CompletableFuture.runAsync(() -> {
				try {
					client.startHandshake();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			try (SSLSocket accepted = (SSLSocket) server.accept()) {
				accepted.startHandshake();
				// Waits for the client side, passing its failure on as an ExecutionException, or a
				// TimeoutException after 10 seconds.
				clientSide.get(10, TimeUnit.SECONDS);
				return accepted.getSession();
			}
		}
	}
}
