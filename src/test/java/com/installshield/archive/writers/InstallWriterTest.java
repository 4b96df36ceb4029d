/*
 * Builds a small installer with the install writer, then checks two things: the archive holds the
 * wizard, its definitions, a class and one resource of each kind under relative zip names, and a
 * wizard loaded back from that archive finds each resource through its services. writeInstaller is
 * the shared setup. It creates a fresh temporary folder in the field out and stores the index
 * entries the writer returns in normal, indexed and external, which the tests then use to look
 * resources up by entry number. A second test copies one archive into another through a filter. A
 * third checks the errors for a name that is not there and for a resource asked for as the wrong
 * type.
 */
package com.installshield.archive.writers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.installshield.archive.AllArchiveFilter;
import com.installshield.archive.ArchiveEntry;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveReader;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.MediaInf;
import com.installshield.archive.ResourceWriterFactory;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.util.FileUtils;
import com.installshield.util.MD5;
import com.installshield.wizard.PrintAction;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardInf;
import com.installshield.wizard.WizardLoader;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.WizardServices;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

public class InstallWriterTest {

    /**
     * Output folder of the last writeInstaller call; the first test reads disk1 and disk2 under
     * it, so writeInstaller must run before it is used.
     */
    private File out;
    /**
     * Index entries the writer returned, one per resource type; their entryNumber is what the
     * loaded wizard's services look up, and indexed.digest names the md5 entry in the archive.
     */
    private ArchiveIndexEntry normal;
    private ArchiveIndexEntry indexed;
    private ArchiveIndexEntry external;

    /**
     * Writes text as UTF-8 to a file of that name in dir, replacing any earlier content, and
     * returns the file.
     */
    private static File file(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f;
    }

    /**
     * Reads everything behind url as UTF-8 text; the finally closes the stream even when reading
     * throws.
     */
    private static String read(URL url) throws IOException {
        InputStream in = url.openStream();
        try {
            return new String(FileUtils.readFully(in), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Writes an installer holding a wizard and one resource of each type, the
     * external one on media 2; returns the archive.
     */
    private String writeInstaller() throws Exception {
        out = Files.createTempDirectory("installer").toFile();
        File src = new File(out, "src");
        src.mkdir();
        // The type info names the archive setup.jar under out; the first test expects the result
        // at out/disk1/setup.jar.
        InstallWriter writer = ArchiveWriterFactory.createInstallWriter(null, out.getPath(), "product-uuid", "res",
            "Product", "", "1.0", 0, 0, "en", "en", null, null, null, new ArchiveTypeInfo("setup.jar"));
        // The inf is built from the WizardLoader class name and gets the resource id res, the same
        // id given to the writer; the definitions then appear under res/ in the archive.
        WizardInf inf = new WizardInf(WizardLoader.class.getName().getBytes());
        inf.setResId("res");
        inf.setExternalResourceLocation("");
        writer.putClassResource(inf.getInputStream(), "/wizard.inf");
        writer.putDefinition(new ServicesDefinition(), ServicesDefinition.class, "/services.xml");
        writer.putDefinition(new Wizard(), Wizard.class, "/wizard.xml");
        PrintAction print = new PrintAction();
        print.setText("hello");
        // A tree of one bean; the test later reads this PrintAction's text back to show the tree
        // came through the archive intact.
        WizardSequence root = new WizardSequence();
        root.setBeans(new WizardBean[] {print});
        WizardTree tree = new WizardTree();
        tree.setRoot(root);
        writer.putDefinition(tree, WizardTree.class, "/wizardTree.xml");
        // The bean's class goes into the archive so the loaded wizard can create it; the test
        // checks for its .class entry.
        writer.putClass(PrintAction.class.getName());
        normal = writer.putNormalResource(file(src, "readme.txt", "normal").getPath(), "docs/readme.txt");
        // The indexed resource is stored under res/md5/ plus the hex of its digest, not under the
        // name data.txt.
        indexed = writer.putIndexedResource(file(src, "data.txt", "indexed").toURI().toURL(), 0, "data.txt", null, 0, null);
        // The last argument places this resource on media 2; the test checks disk2/media.inf for
        // that id.
        external = writer.putExternalResource(file(src, "ext.txt", "external").toURI().toURL(), 0, "ext.txt", null, 0, "extsrc", null, 2);
        // write comes after every put, and getArchiveFileName is only read after it.
        writer.write();
        return writer.getArchiveFileName();
    }

    @Test
    public void theWizardOfAnInstallerFindsEachResource() throws Exception {
        String archive = writeInstaller();

        assertEquals(new File(out, "disk1/setup.jar").getPath(), archive);
        ZipFile zip = new ZipFile(archive);
        String[] names = {"wizard.inf", "run.inf", "res/index", "res/services.xml", "res/docs/readme.txt",
            "res/md5/" + MD5.toHex(indexed.digest), "com/installshield/wizard/PrintAction.class"};
        for (int i = 0; i < names.length; i++)
            assertNotNull(names[i], zip.getEntry(names[i]));
        // Every entry name must be relative and use single forward slashes, even though
        // definitions were put with a leading slash such as /services.xml.
        for (Enumeration e = zip.entries(); e.hasMoreElements();) {
            String name = ((ZipEntry) e.nextElement()).getName();
            assertFalse(name, name.startsWith("/") || name.indexOf("//") != -1 || name.indexOf('\\') != -1);
        }
        zip.close();
        InputStream in = new FileInputStream(new File(out, "disk2/media.inf"));
        assertEquals(2, new MediaInf(in).getMediaId());
        in.close();

        // Loads the wizard from the archive just written, with no arguments; each resource must
        // come back with the text written for it.
        Wizard wizard = Wizard.loadWizard(archive, new String[0]);
        assertEquals("hello", ((PrintAction) ((WizardSequence) wizard.getWizardTree().getRoot()).getBeans()[0]).getText());
        WizardServices services = wizard.getServices();
        assertEquals("normal", read(services.getNormalResource(normal.entryNumber)));
        assertEquals("indexed", read(services.getIndexedResource(indexed.entryNumber)));
        assertEquals("external", read(services.getExternalResource(external.entryNumber)));
        // A normal resource is also found by the name it was put under.
        assertEquals("normal", read(services.getResource("docs/readme.txt")));
    }

    @Test
    public void aFilteredCopyLeavesOutWhatTheFilterRefuses() throws Exception {
        // plain holds a kept entry, an entry under drop/ and the services definition; copy takes
        // all of plain through a filter that refuses names starting with drop/.
        File dir = Files.createTempDirectory("archives").toFile();
        ArchiveWriterZipOutputStream plainOut = new ArchiveWriterZipOutputStream(dir.getPath(), "disk", "plain.jar", "", null);
        ArchiveWriter plain = ArchiveWriterFactory.createArchiveWriter("", plainOut, "res");
        plain.putClassResource(new ByteArrayInputStream("kept".getBytes()), "keep.txt");
        plain.putClassResource(new ByteArrayInputStream("dropped".getBytes()), "drop/me.txt");
        plain.putDefinition(new ServicesDefinition(), ServicesDefinition.class, "/services.xml");
        plain.write();
        // The stream is closed before its archive is read back as the copy's source.
        plainOut.close();

        ArchiveWriterZipOutputStream copyOut = new ArchiveWriterZipOutputStream(dir.getPath(), "disk", "copy.jar", "", null);
        ArchiveWriter copy = ArchiveWriterFactory.createArchiveWriter("", copyOut, "res");
        copy.putArchive(plainOut.getApplicationArchiveName(), new ArchiveFilter() {
            public boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) {
                return !entry.getName().startsWith("drop/");
            }
        });
        copy.write();
        copyOut.close();

        ArchiveReader reader = new ArchiveReader(copyOut.getApplicationArchiveName());
        Vector names = new Vector();
        for (Enumeration e = reader.entries(new AllArchiveFilter(), null); e.hasMoreElements();)
            names.addElement(((ArchiveEntry) e.nextElement()).getName());
        reader.close();
        // Vector.toString lists names in enumeration order, so this also fixes the order:
        // keep.txt, then res/services.xml, and no drop/me.txt.
        assertEquals("[keep.txt, res/services.xml]", names.toString());
    }

    @Test
    public void aMissingEntryOrAResourceOfAnotherTypeGivesItsError() throws Exception {
        // Builds a new installer in a new temporary folder, so this test does not depend on the
        // first one's files.
        WizardServices services = Wizard.loadWizard(writeInstaller(), new String[0]).getServices();
        try {
            services.getResource("docs/missing.txt");
            fail("no error");
        } catch (IOException e) {
        }
        try {
            // Asking for an indexed entry's number as a normal resource gives a ServiceException
            // with code 315 rather than an IOException.
            services.getNormalResource(indexed.entryNumber);
            fail("no error");
        } catch (ServiceException e) {
            assertEquals(315, e.getErrorCode());
        }
    }
}
