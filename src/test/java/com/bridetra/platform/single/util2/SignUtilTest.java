package com.bridetra.platform.single.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The sign helpers: hex text to its eight bytes, and the MD5 of a text in upper-case hex. */
public class SignUtilTest {

    @Test
    public void hexWithLettersTurnsIntoItsBytes() {
        assertArrayEquals(new byte[] { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF },
                SignUtil.hexToBytes("0123456789ABCDEF"));
    }

    @Test
    public void md5OfATextIsItsUpperCaseHexDigest() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SignUtil.md5("abc"));
    }
}
