/*
 * Turns an encrypted keystore password from configuration into plain text, choosing between
 * key-based decryption and a keyless method by a configuration flag; both SSL context factories
 * call it before loading their stores.
 */
package org.briteria.framework.business.ssl;

import org.briteria.framework.AppProperties;
import org.briteria.framework.util.encrypt.EncryptHelper;
import org.briteria.framework.util.encrypt.PasswordUtil;

public class KSPassword {
	private static final String KEY_PREFIX = "key";
	
	private static final String PROP_KEY_FILE_PATH = "key_file_path";
	private static final String PROP_KSPASSWD_DECRYPT_KEY = "ssl_kspasswd_decrypt_key";
	private static final String PROP_NEED_KSPASSWD_DECRYPT_KEY = "ssl_need_kspasswd_decrypt_key";
	
	private static final String DEFAULT_NEED_KSPASSWD_DECRYPT_KEY = "false";
	
	public static String decryptKSPassword(String encryptedPasswd) {
		String result = null;
		// Boolean.parseBoolean returns true only for "true" in any letter case, so any other
		// value, including a typo, selects the keyless branch below.
		boolean needKey = Boolean.parseBoolean(AppProperties.get(PROP_NEED_KSPASSWD_DECRYPT_KEY, DEFAULT_NEED_KSPASSWD_DECRYPT_KEY));
		if(needKey){
			String encryptKey = null;
			String keyFilePath = AppProperties.get(PROP_KEY_FILE_PATH);
			// A configured key file path takes precedence over the inline key property, and a null
			// key from either source makes the method return null, which the factories reject as a
			// failed decryption.
			if(null != keyFilePath){
				encryptKey = EncryptHelper.getValueFromKeyfile(keyFilePath, KEY_PREFIX);
			}else{
				encryptKey = AppProperties.get(PROP_KSPASSWD_DECRYPT_KEY);
			}
			if(null == encryptKey){
				return null;
			}
			result = PasswordUtil.decryptByEcyptKey(encryptedPasswd, encryptKey);
		}else{
			result = PasswordUtil.decryptByAes256(encryptedPasswd);
		}
		return result;
	}
}
