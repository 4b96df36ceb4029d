/*
 * Checks archive URLs against both a jar and a plain folder, and checks that an index written by
 * ArchiveIndexWriter reads back entry by entry through such a URL. An archive URL's path joins an
 * archive home and an entry name with "+/". The jar helper places each test's jar in a temporary
 * folder whose name holds a space and a '#', so the path must survive URL encoding and decoding.
 * After each test the handler's archives are closed, and then the TemporaryFolder rule removes the
 * files.
 */
package com.installshield.boot.streamhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.installshield.archive.index.ArchiveIndex;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexReader;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.boot.CoreURLUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.MD5;

public class ArchiveURLStreamHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeArchives() {
        // Runs after each test and before the rule clears the temporary folder, so no test starts
        // with an archive left open by an earlier one.
        ArchiveURLStreamHandler.closeAllArchives();
    }

    private static URL archiveURL(File home, String entry) throws IOException {
        // The whole path is encoded as one piece; for home /t/a b#1/setup.jar and entry
        // p/hello.txt it encodes "/t/a b#1/setup.jar+/p/hello.txt".
        return new URL("archive", "", -1, CoreURLUtils.encodeArchiveURLPath(home.getPath() + "+/" + entry));
    }

    /**
     * Reads to the end in 1024-byte chunks and decodes all bytes at once as UTF-8, so a character
     * split across two chunks stays whole.
     */
    private static String read(URL url) throws IOException {
        InputStream in = url.openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1)
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * names and contents are parallel arrays, and entry i gets contents[i]; tmp.newFolder throws
     * if the folder already exists, so each test can call this only once.
     */
    private File jar(String[] names, byte[][] contents) throws IOException {
        File dir = tmp.newFolder("a b#1");
        File jar = new File(dir, "setup.jar");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        for (int i = 0; i < names.length; i++) {
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(contents[i]);
            zip.closeEntry();
        }
        zip.close();
        return jar;
    }

    /**
     * Passes only when opening url throws an IOException; a stream that does open is closed before
     * the failure is reported.
     */
    private static void assertMissing(URL url) {
        try {
            url.openStream().close();
            fail("opened " + url);
        } catch (IOException expected) {
        }
    }

    @Test
    public void readsEntriesOfAJarAndOfADirectoryHome() throws Exception {
        File jar = jar(new String[] {"wizard.inf", "p/hello.txt"}, new byte[][] {"inf".getBytes(), "hello".getBytes()});
        assertEquals("hello", read(archiveURL(jar, "p/hello.txt")));
        // A leading slash on the entry name reaches the same entry as without it.
        assertEquals("inf", read(archiveURL(jar, "/wizard.inf")));
        assertMissing(archiveURL(jar, "p/missing.txt"));

        // A folder works as a home too; both its name and the entry name contain spaces.
        File home = tmp.newFolder("my home");
        new File(home, "p").mkdir();
        FileOutputStream out = new FileOutputStream(new File(home, "p/a b.txt"));
        out.write("dir".getBytes());
        out.close();
        assertEquals("dir", read(archiveURL(home, "p/a b.txt")));
        assertMissing(archiveURL(home, "p/missing.txt"));
    }

    @Test
    public void indexWrittenByTheWriterReadsBackThroughAnArchiveURL() throws Exception {
        byte[] content = "compressed content".getBytes("UTF-8");
        byte[] digest = MD5.digest(new ByteArrayInputStream(content));
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream gzOut = new GZIPOutputStream(gz);
        gzOut.write(content);
        gzOut.close();

        FileAttributes attrs = new FileAttributes();
        attrs.setAttributeState(1, true);
        attrs.setAttributeState(4, true);
        attrs.setAttributeState(512, true);
        ArchiveIndexWriter writer = new ArchiveIndexWriter();
        // Three entries, one each with resource type 0, 1 and 2 as read back below; the third has
        // size 1L << 33, outside the int range, and its duplicate flag set.
        writer.addEntry(new ArchiveIndexEntry(0, null, "docs/readme.txt", 7, 5L, 1, 1, false, null, 1000L, (byte)0, null, null));
        // The digest of content names the md5 entry, whose bytes are the gzip of content.
        writer.addEntry(new ArchiveIndexEntry(1, digest, "lib/x.jar", 8, content.length, 1, 1, false, attrs, 2000L, (byte)1, null, new byte[] {9}));
        writer.addEntry(new ArchiveIndexEntry(2, new byte[16], "big.bin", 9, 1L << 33, 2, 3, true, null, 3000L, (byte)2, "src dir", null));
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        writer.write(index);

        // The index and the gzip data both sit under p/ in the jar; the md5 name is the
        // 32-character hex of the digest.
        String md5Entry = "p/md5/" + MD5.toHex(digest);
        File jar = jar(new String[] {"p/index", md5Entry}, new byte[][] {index.toByteArray(), gz.toByteArray()});
        ArchiveIndexReader reader = ArchiveIndex.getReader(archiveURL(jar, "p/index"));

        assertEquals(0, reader.getResourceType(0));
        assertEquals("docs/readme.txt", reader.getFileName(0));
        assertNull(reader.getAttributes(0));
        assertEquals(1000L, reader.getLastModified(0));

        assertEquals(1, reader.getResourceType(1));
        assertEquals(MD5.toHex(digest), reader.getMD5Name(1));
        assertEquals(32, reader.getMD5Name(1).length());
        assertEquals(8, reader.getType(1));
        // The attribute bits set before writing come back set, and a bit that was never set stays
        // unset.
        assertTrue(reader.getAttributes(1).getAttributeState(1 | 4 | 512));
        assertTrue(!reader.getAttributes(1).getAttributeState(2));
        assertEquals(9, reader.getExtra(1)[0]);
        // The compressed scheme wraps the archive URL of the md5 entry and yields the content
        // gunzipped.
        URL compressed = new URL("compressed", "", -1, archiveURL(jar, md5Entry).toExternalForm());
        assertEquals("compressed content", read(compressed));

        assertEquals(2, reader.getResourceType(2));
        assertEquals("src dir", reader.getSource(2));
        assertEquals(2, reader.getStartMediaNumber(2));
        assertEquals(3, reader.getEndMediaNumber(2));
        assertTrue(reader.isDuplicateResource(2));
        // 1L << 33 is 8589934592; reading it back shows sizes are not cut to 32 bits.
        assertEquals(1L << 33, reader.getSize(2));

        try {
            // Only entries 0 to 2 exist, so asking for entry 3 must throw an IOException.
            reader.getEntryNumber(3);
            fail("read past the end of the index");
        } catch (IOException expected) {
        }
    }
}
