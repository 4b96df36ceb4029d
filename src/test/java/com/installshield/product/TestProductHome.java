/*
 * Collects resources first and writes a home last: putResource and files append index entries and
 * their bytes, and write then lays out the wizard home, adds services to its services.xml, stores
 * the product tree and emits the index plus one gzipped file per content. Resources added after
 * write are not in that home. key builds product and component keys, and MemoryRegistry stands in
 * as the registry service, its installed list being static and so shared across wizards until a
 * test clears it.
 */
package com.installshield.product;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.database.runtime.ISVariable;
import com.installshield.product.actions.Files;
import com.installshield.product.service.product.ProductBeansPropertiesMethod;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.qjml.QJML;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.TestWizardHome;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Writes a wizard home holding a product definition (res/product.xml), the
 * file, product and registry services, the $P resolver, and the files that
 * Files actions install as indexed resources (res/index, res/md5/&lt;hex&gt;,
 * gzipped), as a build leaves them.
 */
public class TestProductHome {
    /**
     * Runs in step with contents: entry n holds the digest of contents element n.
     */
    private ArchiveIndexWriter index = new ArchiveIndexWriter();
    private Vector contents = new Vector();

    /**
     * Adds a file to the home's resources and returns its index.
     */
    public int putResource(String name, String content, boolean executable) throws Exception {
        byte[] bytes = content.getBytes("UTF-8");
        // The MD5 of the UTF-8 bytes goes into the entry and is also the name write gives the
        // content file.
        byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
        FileAttributes attributes = new FileAttributes();
        attributes.setAttributeState(1, true);
        attributes.setAttributeState(4, executable);
        // Entries are numbered by the count before the add, so indexes run 0, 1, 2 in call order.
        int n = index.getEntryCount();
        index.addEntry(new ArchiveIndexEntry(n, digest, name, 0, bytes.length, 1, 1, false, attributes, 0, (byte)1, null, null));
        contents.addElement(bytes);
        return n;
    }

    /**
     * A Files action installing the given files (name, content pairs) from
     * this home's resources.
     */
    public Files files(String[][] files, boolean executable) throws Exception {
        // One executable flag covers every file; names, indexes and sizes are parallel arrays
        // matched by position.
        Files action = new Files();
        String[] names = new String[files.length];
        int[] indexes = new int[files.length];
        long[] sizes = new long[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i][0];
            indexes[i] = putResource(files[i][0], files[i][1], executable);
            // Size is counted in UTF-8 bytes, not characters, so a content of "é" has size 2.
            sizes[i] = files[i][1].getBytes("UTF-8").length;
        }
        action.setFiles(names);
        action.setResourceIndexes(indexes);
        action.setFileSizes(sizes);
        return action;
    }

    public File write(ProductTree tree) throws Exception {
        File home = TestWizardHome.write(new Wizard(), new WizardSequence());
        File res = new File(home, "res");
        String servicesXml = new File(res, "services.xml").getPath();
        // The services definition the plain wizard home already has is read, extended and written
        // back to the same file.
        ServicesDefinition services = (ServicesDefinition)QJML.read(new File(servicesXml).toURI().toURL(), ServicesDefinition.class);
        services.putServiceDef(new ServiceDef("fileService", "com.installshield.wizard.service.file.FileService", "com.installshield.wizard.service.file.PureJavaFileServiceImpl"));
        services.putServiceDef(new ServiceDef("productService", "com.installshield.product.service.product.ProductService", "com.installshield.product.service.product.PureJavaProductServiceImpl"));
        // The registry service is the in-memory one below, so installs within one JVM see each
        // other.
        services.putServiceDef(new ServiceDef("registryService", RegistryService.class.getName(), MemoryRegistry.class.getName()));
        services.putStringResolverMethod(new StringResolverMethodDef(ProductBeansPropertiesMethod.class.getName(), 3));
        QJML.write(services, ServicesDefinition.class, servicesXml);
        QJML.write(tree, ProductTree.class, new File(res, "product.xml").getPath());

        // Written from every entry added so far, in the order they were added.
        OutputStream out = new FileOutputStream(new File(res, "index"));
        index.write(out);
        out.close();
        new File(res, "md5").mkdir();
        for (int i = 0; i < contents.size(); i++) {
            byte[] bytes = (byte[])contents.elementAt(i);
            // Recomputes the digest putResource stored, so the file name matches its index entry;
            // two resources with equal content map to one file, written twice with the same bytes.
            String hex = com.installshield.util.MD5.toHex(MessageDigest.getInstance("MD5").digest(bytes));
            GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(res, "md5/" + hex)));
            gz.write(bytes);
            gz.close();
        }
        return home;
    }

    /**
     * Only the UID and the major version are set.
     */
    public static SoftwareObjectKey key(String uid, String major) {
        SoftwareObjectKey key = new SoftwareObjectKey();
        key.setUID(uid);
        SoftwareVersion version = new SoftwareVersion();
        version.setMajor(major);
        key.setVersion(version);
        return key;
    }

    /**
     * A registry service kept in memory, shared by every wizard of the test
     * JVM.
     */
    public static class MemoryRegistry implements RegistryService {
        /**
         * Static, so every instance and every wizard in the JVM share it; a test must clear it
         * before relying on its contents.
         */
        public static Vector installed = new Vector();

        /**
         * The suite, dependency, file, folder and variable methods keep nothing: adds are ignored
         * and lookups give empty arrays or null.
         */
        public void addProductToSuite(SoftwareObjectKey suiteKey, SoftwareObjectKey productKey) {
        }

        public SoftwareObject[] getSuiteProducts(SoftwareObjectKey suiteKey) {
            return new SoftwareObject[0];
        }

        public String getName() {
            return "registryService";
        }

        public SoftwareObject[] getSoftwareObjects(String uid) {
            Vector found = new Vector();
            for (int i = 0; i < installed.size(); i++) {
                SoftwareObject so = (SoftwareObject)installed.elementAt(i);
                // Matches on UID alone, so every version and instance of that UID is returned.
                if (uid.equals(so.getKey().getUID()))
                    found.addElement(so);
            }
            SoftwareObject[] result = new SoftwareObject[found.size()];
            found.copyInto(result);
            return result;
        }

        public void addSoftwareObject(SoftwareObject so) {
            // Drops any object whose key is equal including its instance first, so at most one
            // object per such key remains.
            removeSoftwareObject(so.getKey());
            installed.addElement(so);
        }

        public void removeSoftwareObject(SoftwareObjectKey key) {
            // Walks backward so that removing an element does not shift an unchecked one under the
            // index already passed.
            for (int i = installed.size() - 1; i >= 0; i--) {
                if (((SoftwareObject)installed.elementAt(i)).getKey().equalsWithInstance(key))
                    installed.removeElementAt(i);
            }
        }

        /**
         * Returns the first match, or null when no object has that key.
         */
        public SoftwareObject getSoftwareObject(SoftwareObjectKey key) {
            for (int i = 0; i < installed.size(); i++) {
                if (((SoftwareObject)installed.elementAt(i)).getKey().equalsWithInstance(key))
                    return (SoftwareObject)installed.elementAt(i);
            }
            return null;
        }

        public SoftwareObject[] getDependentSoftwareObjects(SoftwareObjectKey key) {
            return new SoftwareObject[0];
        }

        public void addFiles(SoftwareObjectKey key, String[] fileNames) {
        }

        public String[] getFiles(SoftwareObjectKey key) {
            return new String[0];
        }

        public void addFolders(SoftwareObjectKey key, String[] folders) {
        }

        public String[] getFolders(SoftwareObjectKey key) {
            return new String[0];
        }

        public void addGlobalPersistedVariable(ISVariable variable) {
        }

        public ISVariable[] getGlobalPersistedVariables() {
            return new ISVariable[0];
        }

        public void addLocalPersistedVariable(SoftwareObjectKey key, ISVariable variable) {
        }

        public ISVariable[] getLocalPersistedVariables(SoftwareObjectKey key) {
            return new ISVariable[0];
        }

        public String getUnresolvedVPDLocation() {
            return null;
        }

        public String getVpdFileName() {
            return null;
        }
    }
}
