package com.bridetra.platform.single.crypto;

import android.util.Base64;

import com.bridetra.platform.single.setting.DKSingleSDKSettings;
import com.bridetra.platform.single.util.Logger;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts what the SDK sends (request bodies, page parameters) and decrypts what it reads back
 * (the packaged channel tables). The text is AES (ECB, PKCS5 padding) under a 128-bit key that is
 * the MD5 of a secret the game hands over at init, and travels as Base64. No key is built into
 * the SDK: init and initRequestKey take the game's app key, initPostKey its app secret (the app
 * key when the game gave none). Without a key, encrypt and decrypt give null.
 */
public class CipherUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private static CipherUtil instance;

	private final Logger logger = Logger.getLogger(CipherUtil.class.getSimpleName());
	private SecretKeySpec key;

	private CipherUtil() {
	}

	public static synchronized CipherUtil getInstance() {
		if (instance == null) {
			instance = new CipherUtil();
		}
		return instance;
	}

	/** The key for page parameters and packaged data: the game's app key. */
	public void init() {
		key = keyOf(DKSingleSDKSettings.SDK_APPKEY);
	}

	/** The key for request bodies: the game's app key. */
	public void initRequestKey() {
		key = keyOf(DKSingleSDKSettings.SDK_APPKEY);
	}

	/** The key for posted bodies: the game's app secret, or its app key when it gave none. */
	public void initPostKey() {
		String secret = DKSingleSDKSettings.SDK_APPSECRET;
		key = keyOf(secret != null && secret.length() > 0 ? secret : DKSingleSDKSettings.SDK_APPKEY);
	}

	public String encrypt(String plain) {
		if (plain == null || key == null) {
			logger.error("encrypt: no text or no key");
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
		} catch (Exception e) {
			logger.error("encrypt: " + e);
			return null;
		}
	}

	public String decrypt(String encoded) {
		if (encoded == null || key == null) {
			logger.error("decrypt: no text or no key");
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.decode(encoded.trim(), Base64.DEFAULT)), UTF8);
		} catch (Exception e) {
			logger.error("decrypt: " + e);
			return null;
		}
	}

	private static SecretKeySpec keyOf(String secret) {
		if (secret == null || secret.length() == 0) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(secret.getBytes(UTF8));
			return new SecretKeySpec(digest, "AES");
		} catch (Exception e) {
			return null;
		}
	}
}
