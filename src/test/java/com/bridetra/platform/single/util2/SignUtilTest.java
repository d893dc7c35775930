package com.bridetra.platform.single.util2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bridetra.test.SdkTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The sign helpers: hex text to its eight bytes, and the MD5 of a text in upper-case hex; and the
 * zip helpers beside them.
 */
@RunWith(SdkTestRunner.class) // the zip helpers log through android.util.Log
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNestedFileWithoutItsFolderEntryIsExtracted() throws Exception {
        File zip = tmp.newFile("a.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("dir/a.txt"));
        out.write("abc".getBytes());
        out.close();
        ZipUtil.unzipFile(zip.getPath(), tmp.getRoot().getPath());
        assertEquals("abc", new String(Files.readAllBytes(new File(tmp.getRoot(), "dir/a.txt").toPath())));
    }

    @Test
    public void zippingAFileLeavesItClosed() throws Exception {
        File src = tmp.newFile("a.txt");
        ZipUtil.zipFile(src.getPath(), new File(tmp.getRoot(), "a.zip").getPath());
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(src.getCanonicalFile(), fd.getCanonicalFile());
        }
    }
}
