package com.baidu.bdgame.sdk.core;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a 16-byte session key (ECB, PKCS5 padding): init's fields and the bodies of the
 * session's requests and answers.
 */
public class AesCipher {

    private final byte[] key;

    /** A new random session key. */
    public AesCipher() {
        key = new byte[16];
        new SecureRandom().nextBytes(key);
    }

    public AesCipher(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

    public byte[] encrypt(String text) throws Exception {
        return run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8));
    }

    public String decrypt(byte[] data) throws Exception {
        return new String(run(Cipher.DECRYPT_MODE, data), StandardCharsets.UTF_8);
    }

    private byte[] run(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
