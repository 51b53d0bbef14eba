/*
 * Builds one process-wide server TLS SSLContext in a static initializer from JKS stores named in
 * configuration, and hands it out through a getter. The server key store is always loaded, while
 * the trust store for verifying clients is loaded only when ssl_need_client_auth is true,
 * mirroring the client factory. Passwords are decrypted through KSPassword. Any failure is
 * rethrown as AppRuntimeException, so first use of the class fails with
 * ExceptionInInitializerError rather than returning a context without keys.
 */
package org.briteria.framework.business.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.jboss.netty.util.internal.SystemPropertyUtil;
import org.briteria.framework.AppProperties;
import org.briteria.framework.AppRuntimeException;
import org.briteria.framework.log.AppLogger;
import org.briteria.framework.util.OtherUtil;

public class SecureSslServerContextFactory {
	private static final AppLogger LOGGER = AppLogger
			.getInstance(SecureSslServerContextFactory.class);
	private static final String PROTOCOL = "TLS";
	private static final SSLContext SERVER_CONTEXT;

	static {
		// A system property may override the key manager algorithm, with SunX509 as the fallback;
		// the trust side below is fixed to SunX509.
		String algorithm = SystemPropertyUtil.get("ssl.KeyManagerFactory.algorithm");
		if (algorithm == null) {
			algorithm = "SunX509";
		}

		InputStream jksFileIn = null;
		InputStream jksTrustFileIn = null;
		SSLContext serverContext;
		try {
			String jksFilePath = OtherUtil.getFileAbsPath(AppProperties.get("ssl_server_key_store"));
			jksFileIn = new FileInputStream(jksFilePath);
			String passwd = KSPassword.decryptKSPassword(AppProperties.get("ssl_server_key_store_password"));
			// KSPassword returns null when no decryption key is configured, so a null or empty
			// password is rejected before any store is loaded.
			if(null == passwd || passwd.equals("")){
				LOGGER.error("Failed to Decrypt Server KeyStore Password, please check confituration");
				throw new AppRuntimeException("Failed to Decrypt Server KeyStore Password, please check confituration");
			}
			KeyStore keyStore = KeyStore.getInstance("JKS");
			keyStore.load(jksFileIn, passwd.toCharArray());
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
			// The store password also unlocks the private key entries, so each key must share the
			// password of its store.
			keyManagerFactory.init(keyStore, passwd.toCharArray());
			
			serverContext = SSLContext.getInstance(PROTOCOL);
			// Only when client certificates are required is a trust store loaded; otherwise null
			// trust managers leave JSSE to use its default.
			if(Boolean.parseBoolean(AppProperties.get("ssl_need_client_auth", "false"))){
				String jksTrustFilePath = OtherUtil.getFileAbsPath(AppProperties.get("ssl_server_trust_key_store"));
				jksTrustFileIn = new FileInputStream(jksTrustFilePath);
				String trustPasswd = KSPassword.decryptKSPassword(AppProperties.get("ssl_server_trust_key_store_password"));
				if(null == trustPasswd || trustPasswd.equals("")){
					LOGGER.error("Failed to Decrypt Server Trust KeyStore Password, please check confituration");
					throw new AppRuntimeException("Failed to Decrypt Server Trust KeyStore Password, please check confituration");
				}
				KeyStore trustKeyStore = KeyStore.getInstance("JKS");
				trustKeyStore.load(jksTrustFileIn, trustPasswd.toCharArray());
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
				trustManagerFactory.init(trustKeyStore);
				
				serverContext.init(keyManagerFactory.getKeyManagers(),
						trustManagerFactory.getTrustManagers(), null);
			}else{
				serverContext.init(keyManagerFactory.getKeyManagers(),
					null, null);
			}
		} catch (Exception e) {
			LOGGER.error("Failed to initialize the server-side SSLContext");
			throw new AppRuntimeException(
					"Failed to initialize the server-side SSLContext");
		} finally {
			// Closing runs on every path, and a close error throws from finally, replacing any
			// earlier exception.
			try {
				if(null != jksFileIn){
					jksFileIn.close();
				}
				if(null != jksTrustFileIn){
					jksTrustFileIn.close();
				}
			} catch (IOException e) {
				LOGGER.error("Failed to Close InputStream");
				throw new AppRuntimeException("Failed to Close InputStream");
			}
		}

		SERVER_CONTEXT = serverContext;
	}

	public static SSLContext getServerContext() {
		return SERVER_CONTEXT;
	}
}
