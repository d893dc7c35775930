package com.bridetra.platform.single.util2;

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

/** The zip helpers: extracting an archive and zipping a file. */
@RunWith(SdkTestRunner.class) // they log through android.util.Log
public class ZipUtilTest {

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
