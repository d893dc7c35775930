package com.bridetra.platform.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the saved-account file of LoginCache (AES, Base64 text). The key is this build's own;
 * text that does not decrypt gives "".
 */
public class StringCipher {
	private static final String SEED = "com.bridetra.platform.util.LoginCache";

	private SecretKeySpec key() throws Exception {
		return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(SEED.getBytes("UTF-8")), "AES");
	}

	public String encrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key());
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	public String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key());
			return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
