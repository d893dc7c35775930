/*
 * RSA helpers using PKCS#1 padding cover key pairs, keys built from modulus and exponent, and
 * encryption and decryption that split data into blocks the modulus can hold. Every method prints
 * and swallows errors and returns null, so callers must check for null. The charset behind the
 * String overloads is static and shared, and setCharset changes it for all later calls.
 */
package com.baidu.bdgame.sdk.core;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RsaCipher {

    private static String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static String ALGORITHM = "RSA";
    private static String charset = "utf-8";

    /**
     * 随机生成密钥对
     *
     * @return 密钥对，失败时返回 null
     */
    public static KeyPair generateKeyPair() {
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
            // A 2048-bit key has a 256-byte modulus, so encrypt takes at most 245 plain bytes per
            // block and decrypt reads 256 bytes per block.
            keyPairGen.initialize(2048, new SecureRandom());
            KeyPair keyPair = keyPairGen.genKeyPair();
            return keyPair;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RSAPublicKey createPublicKey(byte[] module, byte[] exponent) {
        RSAPublicKey key = null;
        KeyFactory factory;
        try {
            factory = KeyFactory.getInstance(ALGORITHM);
            // BigInteger(byte[]) reads two's complement, so a modulus whose top byte has its high
            // bit set needs a leading zero byte or it turns negative. The String overloads supply
            // that zero byte through toByteArray.
            BigInteger m = new BigInteger(module);
            BigInteger e = new BigInteger(exponent);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
            PublicKey pbkey = factory.generatePublic(keySpec);
            key = (RSAPublicKey) pbkey;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return key;
    }

    public static RSAPublicKey createPublicKey(String module, String exponent) {

        // Hex strings are parsed as positive numbers, and toByteArray adds the sign byte that the
        // byte[] overload needs.
        BigInteger M = new BigInteger(module, 16);
        BigInteger E = new BigInteger(exponent, 16);
        return RsaCipher.createPublicKey(M.toByteArray(), E.toByteArray());
    }

    public static RSAPrivateKey createPrivateKey(byte[] module, byte[] exponent) {
        RSAPrivateKey key = null;
        KeyFactory factory;
        try {
            factory = KeyFactory.getInstance(ALGORITHM);
            BigInteger m = new BigInteger(module);
            BigInteger e = new BigInteger(exponent);
            // The exponent is the private exponent, and the key is built without CRT values.
            RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
            PrivateKey pbkey = factory.generatePrivate(keySpec);
            key = (RSAPrivateKey) pbkey;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return key;
    }

    public static RSAPrivateKey createPrivateKey(String module, String exponent) {
        BigInteger M = new BigInteger(module, 16);
        BigInteger E = new BigInteger(exponent, 16);
        return RsaCipher.createPrivateKey(M.toByteArray(), E.toByteArray());
    }

    /**
     * 分块加密
     *
     * @param key
     * @param plainTextData
     * @return 密文，失败时返回 null
     */
    public static byte[] encrypt(Key key, byte[] plainTextData) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int blockSize = cipher.getBlockSize();
            if (blockSize == 0) {
                // Providers give RSA no block size: a block is the modulus less the PKCS#1 padding.
                blockSize = modulusBytes(key) - 11;
            }
            // Example: 500 bytes with a 2048-bit key gives blockSize 245 and remainder 10, so 3
            // blocks. Block i is written at i * outputSize, so a provider reporting 256 gives a
            // 768-byte result.
            int outputSize = cipher.getOutputSize(plainTextData.length);
            int leavedSize = plainTextData.length % blockSize;
            int blocksSize = leavedSize != 0 ? plainTextData.length / blockSize + 1 :
                    plainTextData.length / blockSize;
            byte[] raw = new byte[outputSize * blocksSize];

            int i = 0;
            // Full blocks go through doFinal one at a time, and the last, possibly shorter block
            // takes what remains. Each doFinal resets the cipher, so one instance serves every
            // block.
            while (plainTextData.length - i * blockSize > 0) {
                if (plainTextData.length - i * blockSize > blockSize) {
                    cipher.doFinal(plainTextData, i * blockSize, blockSize, raw,
                            i * outputSize);
                } else {
                    cipher.doFinal(plainTextData, i * blockSize,
                            plainTextData.length - i * blockSize, raw,
                            i * outputSize);
                }
                i++;
            }
            return raw;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes with the shared charset, and an unknown charset name returns null.
     */
    public static byte[] encrypt(Key key, String plainText) {
        try {
            return encrypt(key, plainText.getBytes(RsaCipher.charset));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 分块解密
     *
     * @param key
     * @param cipherData
     * @return 明文，失败时返回 null
     */
    public static byte[] decrypt(Key key, byte[] cipherData) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key);

            int blockSize = cipher.getBlockSize();
            if (blockSize == 0) {
                // No padding is subtracted, because each ciphertext block is the full modulus
                // length. Input that is not a whole number of blocks makes the last doFinal read
                // past the end, and the method returns null.
                blockSize = modulusBytes(key);
            }
            ByteArrayOutputStream bout = new ByteArrayOutputStream(64);
            int j = 0;

            while (cipherData.length - j * blockSize > 0) {
                bout.write(cipher.doFinal(cipherData, j * blockSize, blockSize));
                j++;
            }
            return bout.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null from decrypt is passed on as null instead of reaching the String constructor.
     */
    public static String decryptToString(Key key, byte[] cipherData) {
        try {
            byte[] data = decrypt(key, cipherData);
            return data == null ? null : new String(data, RsaCipher.charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rounds the bit length up to whole bytes: 2048 bits gives 256 and 1025 bits gives 129. The
     * key must implement RSAKey for the cast.
     */
    private static int modulusBytes(Key key) {
        return (((java.security.interfaces.RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    public static String getCharset() {
        return RsaCipher.charset;
    }

    public static void setCharset(String charset) {
        RsaCipher.charset = charset;
    }

}
