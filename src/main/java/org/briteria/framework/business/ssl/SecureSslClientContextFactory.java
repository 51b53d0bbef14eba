/*
 * Builds one process-wide client TLS SSLContext in a static initializer from JKS stores named in
 * configuration, and hands it out through a getter. The trust store is always loaded, while the
 * client key store is loaded only when ssl_need_client_auth is true, the same flag the server
 * factory reads. Each store password passes through KSPassword first. Any setup failure is
 * rethrown as AppRuntimeException, which surfaces as ExceptionInInitializerError on first use of
 * the class, so no partly built context is ever returned.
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

public class SecureSslClientContextFactory {
	private static final AppLogger LOGGER = AppLogger
			.getInstance(SecureSslClientContextFactory.class);
	private static final String PROTOCOL = "TLS";
	private static final SSLContext CLIENT_CONTEXT;

	static {
		// The key manager algorithm can be overridden by a system property, but the trust manager
		// factory below always uses SunX509.
		String algorithm = SystemPropertyUtil.get("ssl.KeyManagerFactory.algorithm");
		if (algorithm == null) {
			algorithm = "SunX509";
		}

		InputStream jksFileIn = null;
		InputStream jksTrustFileIn = null;
		SSLContext clientContext;
		try {
			
			String jksTrustFilePath = OtherUtil.getFileAbsPath(AppProperties.get("ssl_client_trust_key_store"));
			jksTrustFileIn = new FileInputStream(jksTrustFilePath);
			String trustPasswd = KSPassword.decryptKSPassword(AppProperties.get("ssl_client_trust_key_store_password"));
			// A null result means KSPassword found no decryption key, and an empty one cannot open
			// the store, so both stop setup before the load.
			if(null == trustPasswd || trustPasswd.equals("")){
				LOGGER.error("Failed to Decrypt Client Trust KeyStore Password, please check confituration");
				throw new AppRuntimeException("Failed to Decrypt Client Trust KeyStore Password, please check confituration");
			}
			KeyStore trustKeyStore = KeyStore.getInstance("JKS");
			trustKeyStore.load(jksTrustFileIn, trustPasswd.toCharArray());
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("SunX509");
			trustManagerFactory.init(trustKeyStore);
			
			clientContext = SSLContext.getInstance(PROTOCOL);
			// Only mutual authentication needs the client's own key; otherwise key managers are
			// passed as null and JSSE falls back to its default.
			if(Boolean.parseBoolean(AppProperties.get("ssl_need_client_auth","false"))){
				String jksFilePath = OtherUtil.getFileAbsPath(AppProperties.get("ssl_client_key_store"));
				jksFileIn = new FileInputStream(jksFilePath);
				String passwd = KSPassword.decryptKSPassword(AppProperties.get("ssl_client_key_store_password"));
				if(null == passwd || passwd.equals("")){
					LOGGER.error("Failed to Decrypt Client KeyStore Password, please check confituration");
					throw new AppRuntimeException("Failed to Decrypt Client KeyStore Password, please check confituration");
				}
				KeyStore keyStore = KeyStore.getInstance("JKS");
				keyStore.load(jksFileIn, passwd.toCharArray());
				KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
				// The same password unlocks the store and its private keys, so each key entry must
				// share the store password.
				keyManagerFactory.init(keyStore, passwd.toCharArray());
				
				clientContext.init(keyManagerFactory.getKeyManagers(),
						trustManagerFactory.getTrustManagers(), null);
			}else{
				clientContext.init(null,
					trustManagerFactory.getTrustManagers(), null);
			}
		} catch (Exception e) {
			LOGGER.error("Failed to initialize the client-side SSLContext");
			throw new AppRuntimeException(
					"Failed to initialize the client-side SSLContext");
		} finally {
			// Both streams are closed whether setup succeeded or not; a close failure throws from
			// finally and replaces any exception already in flight.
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

		CLIENT_CONTEXT = clientContext;
	}

	public static SSLContext getClientContext() {
		return CLIENT_CONTEXT;
	}
}
