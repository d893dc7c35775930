package com.bridetra.platform.single.util2;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The sign helpers: hex text to its eight bytes. */
public class SignUtilTest {

    @Test
    public void hexWithLettersTurnsIntoItsBytes() {
        assertArrayEquals(new byte[] { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF },
                SignUtil.hexToBytes("0123456789ABCDEF"));
    }
}
