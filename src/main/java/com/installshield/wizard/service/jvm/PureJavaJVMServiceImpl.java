/*
 * Resolves JVM ids to JVM files, each a small NAME=value text naming a JVM home and its java
 * executable, and keeps the mapping in jvmFiles. The running JVM is described by a file from
 * CoreFileUtils.createTempFile, while copyCurrentJVM and installJVM place the JVM in a target
 * folder, write "jvm" there and raise "JVMCount" through countJVM. findJVM and installJVM clear
 * the id and then work on a thread started by start, which records the operation so
 * isOperationEnded can be polled; getJVMFile gives null until that work associates a file.
 * Failures on those threads are logged, not thrown.
 */
package com.installshield.wizard.service.jvm;

import com.installshield.boot.CoreFileUtils;
import com.installshield.util.jvm.JVMFile;
import com.installshield.util.jvm.JVMInstaller;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.OperationKey;
import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The "jvmService" done in Java alone. A JVM file holds lines NAME=value:
 * JVM_HOME, JVM_EXE (relative to the home), CLASSPATH_SWITCH and JVM_CLASSPATH;
 * a search file holds SEARCH_PATHS (homes separated by the path separator, the
 * last part of one may end with '*') and JVM_EXE. The running JVM and JVMs
 * found by a search get a JVM file in the temporary folder; a JVM copied or
 * installed into a folder gets "jvm" there, and its "JVMCount" goes up by one.
 */
public class PureJavaJVMServiceImpl extends AbstractServiceImplementor implements JVMServiceImplementor {
    private static final String JVM_FILE = "jvm";
    private static final String COUNT_FILE = "JVMCount";
    /**
     * A backslash separator means Windows, where the executable carries the .exe suffix; the path
     * is relative to a JVM home.
     */
    private static final String JVM_EXE = File.separatorChar == '\\' ? "bin/java.exe" : "bin/java";

    // JVM id -> its JVM file
    private Hashtable jvmFiles = new Hashtable();
    // JVM id -> search file resources
    private Hashtable searchResources = new Hashtable();
    // OperationKey -> AsynchronousOperation
    private Hashtable operations = new Hashtable();

    public void associateCurrentJVM(String jvmId) throws ServiceException {
        try {
            // Each call writes a new JVM file pointing at java.home with the default executable.
            String file = CoreFileUtils.createTempFile();
            writeJVMFile(file, System.getProperty("java.home"));
            associateJVM(jvmId, file);
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public void associateJVM(String jvmId, String jvmFile) throws ServiceException {
        // Hashtable rejects null keys and values, so a null id or file throws
        // NullPointerException; an earlier file for the id is replaced.
        jvmFiles.put(jvmId, jvmFile);
    }

    public long calculateCurrentJVMSize(String jvmId) throws ServiceException {
        // Sums file lengths under java.home recursively; jvmId plays no part.
        return size(new File(System.getProperty("java.home")));
    }

    public long calculateJVMInstallerSize(String jvmId, String installerResource) throws ServiceException {
        try {
            InputStream in = getServices().getResource(installerResource).openStream();
            try {
                long size = 0;
                byte[] buf = new byte[8192];
                int n;
                // The size is found by reading the whole resource, since the stream gives no
                // length up front; 20000 bytes take at least three reads of up to 8192.
                while ((n = in.read(buf)) != -1)
                    size += n;
                return size;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * Copies the running JVM into the folder, unless a JVM counted there
     * already lies in it.
     */
    public void copyCurrentJVM(String jvmId, String targetDir) throws ServiceException {
        try {
            // An existing JVMCount marks a folder that already received a JVM, so only the count
            // rises: two calls on one folder leave one copy and a count of 2.
            if (!new File(targetDir, COUNT_FILE).isFile()) {
                copy(new File(System.getProperty("java.home")), new File(targetDir));
                writeJVMFile(CoreFileUtils.createFileName(targetDir, JVM_FILE), targetDir);
            }
            // Counting follows the copy, so a copy that throws leaves the count unchanged.
            countJVM(targetDir);
            associateJVM(jvmId, CoreFileUtils.createFileName(targetDir, JVM_FILE));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // Folders are recreated level by level; one whose list returns null is created but
            // left empty.
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; names != null && i < names.length; i++)
                copy(new File(from, names[i]), new File(to, names[i]));
        } else {
            InputStream in = new FileInputStream(from);
            OutputStream out = null;
            try {
                out = new FileOutputStream(to);
                CoreFileUtils.copy(in, out);
            } finally {
                CoreFileUtils.close(in);
                CoreFileUtils.close(out);
            }
            // The one-argument setExecutable sets the owner's bit to match the source, keeping
            // bin/java runnable in the copy.
            to.setExecutable(from.canExecute());
        }
    }

    /**
     * Adds one to the install count of the JVM in a folder.
     */
    private static void countJVM(String dir) throws IOException {
        File countFile = new File(dir, COUNT_FILE);
        // A missing count file starts at 0, so the first install writes 1; the number is read from
        // the first line, and 1 becomes 2.
        int count = 0;
        if (countFile.isFile()) {
            BufferedReader in = new BufferedReader(new FileReader(countFile));
            try {
                count = Integer.parseInt(in.readLine().trim());
            } finally {
                in.close();
            }
        }
        // FileWriter replaces the whole file, so it holds only the new number.
        FileWriter out = new FileWriter(countFile);
        try {
            out.write(String.valueOf(count + 1));
        } finally {
            out.close();
        }
    }

    /**
     * Returns the JVM home below a folder: the folder itself or one of its
     * folders, whichever holds the java executable; null when none does.
     */
    private static String findHome(String dir) {
        // The folder itself is tried first, then its entries in sorted order, so with jdk1 and
        // jdk2 both holding the executable, jdk1 wins; only one level below is searched.
        if (new File(dir, JVM_EXE).isFile())
            return dir;
        String[] names = new File(dir).list();
        if (names != null) {
            Arrays.sort(names);
            for (int i = 0; i < names.length; i++) {
                File home = new File(dir, names[i]);
                if (new File(home, JVM_EXE).isFile())
                    return home.getPath();
            }
        }
        return null;
    }

    public OperationKey findJVM(final String jvmId, String[] searchFileResources) throws ServiceException {
        // With null and no resources set for the id the array is empty, the search finds nothing
        // and the id stays undefined.
        final String[] resources = searchFileResources != null ? searchFileResources : getJVMSearchFileResources(jvmId);
        // a new resolution replaces the id's JVM
        jvmFiles.remove(jvmId);
        // getJVMFile returns null while the search runs and after a search that finds nothing.
        return start(new Runnable() {
            public void run() {
                search(jvmId, resources);
            }
        });
    }

    public String getJVMFile(String jvmId) throws ServiceException {
        return (String)jvmFiles.get(jvmId);
    }

    public String getJVMHome(String jvmId) throws ServiceException {
        String file = getJVMFile(jvmId);
        if (file == null)
            return null;
        try {
            // The home is read from the file on every call; a file without a JVM_HOME line gives
            // null.
            return (String)readJVMFile(new FileInputStream(file)).get("JVM_HOME");
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public String[] getJVMSearchFileResources(String jvmId) throws ServiceException {
        String[] resources = (String[])searchResources.get(jvmId);
        // An id with nothing set gets an empty array, never null.
        return resources != null ? resources : new String[0];
    }

    /**
     * Returns the search file resources of the id; a launcher reads them
     * through the wizard's resources.
     */
    public String[] getJVMSearchFiles(String jvmId) throws ServiceException {
        return getJVMSearchFileResources(jvmId);
    }

    /**
     * Returns "win32" on Windows and "unix" elsewhere.
     */
    public String getPlatformId() throws ServiceException {
        return File.separatorChar == '\\' ? "win32" : "unix";
    }

    /**
     * Runs the installer, unless a JVM counted there already lies in the
     * folder, then counts the JVM and makes it the id's.
     */
    public OperationKey installJVM(final String jvmId, final String installerResource, final String arguments, final String targetDir) throws ServiceException {
        // Clearing first keeps isJVMDefined false while the installer runs, and false for good if
        // it fails.
        jvmFiles.remove(jvmId);
        return start(new Runnable() {
            public void run() {
                try {
                    String jvmFile = CoreFileUtils.createFileName(targetDir, JVM_FILE);
                    // The installer is skipped only when both the count file and the JVM file
                    // exist; a count without a JVM file still runs it.
                    if (!new File(targetDir, COUNT_FILE).isFile() || !new File(jvmFile).isFile()) {
                        String installer = CoreFileUtils.createTempFile(getServices().getResource(installerResource));
                        new JVMInstaller(installer, arguments, targetDir).install();
                        // findHome accepts the target itself or one folder inside it, so a JVM
                        // unpacked into a subfolder such as target/jre still yields a home.
                        String home = findHome(targetDir);
                        if (home == null)
                            throw new IOException("no JVM in " + targetDir + " after running " + installerResource);
                        writeJVMFile(jvmFile, home);
                    }
                    // Every call counts once, including one that skipped the installer.
                    countJVM(targetDir);
                    associateJVM(jvmId, jvmFile);
                } catch (Exception e) {
                    // No caller waits on this thread, so errors become "err" events and the id
                    // stays undefined.
                    getServices().logEvent(PureJavaJVMServiceImpl.this, "err", e);
                }
            }
        });
    }

    public boolean isCurrentJVMDefined() throws ServiceException {
        return new File(System.getProperty("java.home"), JVM_EXE).isFile();
    }

    public boolean isCurrentJVMTemporary() throws ServiceException {
        try {
            String home = new File(System.getProperty("java.home")).getCanonicalPath();
            String temp = new File(CoreFileUtils.getIsjeTempDir()).getCanonicalPath();
            // Both paths are made canonical so links and ".." parts do not hide a match; the home
            // counts as temporary when it starts with the temp folder's path as returned by
            // appendSeparator.
            return home.startsWith(CoreFileUtils.appendSeparator(temp));
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }

    public boolean isJVMDefined(String jvmId) throws ServiceException {
        return jvmFiles.containsKey(jvmId);
    }

    public boolean isOperationEnded(OperationKey key) throws ServiceException {
        AsynchronousOperation operation = (AsynchronousOperation)operations.get(key);
        // A key not in operations counts as ended, so polling with it never waits.
        return operation == null || operation.isEnded();
    }

    /**
     * Returns the folders a list of search paths names, a path ending with
     * '*' standing for the folders beside it whose names start alike.
     */
    private static String[] listCandidates(String searchPaths) {
        Vector homes = new Vector();
        // A search file without SEARCH_PATHS yields no candidates.
        StringTokenizer st = new StringTokenizer(searchPaths != null ? searchPaths : "", File.pathSeparator);
        while (st.hasMoreTokens()) {
            String path = st.nextToken();
            // For "/opt/jdk*" the folder /opt is listed and each entry starting with "jdk", in
            // sorted order, becomes a candidate, such as /opt/jdk1.8 then /opt/jdk11; only the
            // last part may carry the star.
            if (path.endsWith("*")) {
                File parent = new File(path).getParentFile();
                String prefix = new File(path).getName();
                prefix = prefix.substring(0, prefix.length() - 1);
                String[] names = parent != null ? parent.list() : null;
                if (names != null) {
                    Arrays.sort(names);
                    for (int i = 0; i < names.length; i++) {
                        if (names[i].startsWith(prefix))
                            homes.addElement(new File(parent, names[i]).getPath());
                    }
                }
            } else {
                homes.addElement(path);
            }
        }
        String[] list = new String[homes.size()];
        homes.copyInto(list);
        return list;
    }

    /**
     * Reads the NAME=value lines of a JVM file or search file; the stream is
     * closed.
     */
    private static Hashtable readJVMFile(InputStream in) throws IOException {
        Hashtable values = new Hashtable();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                // eq > 0 skips lines without '=' or starting with it; the name is trimmed and the
                // value kept verbatim after the first '=', so "a=b=c" gives name a and value b=c.
                if (eq > 0)
                    values.put(line.substring(0, eq).trim(), line.substring(eq + 1));
            }
        } finally {
            reader.close();
        }
        return values;
    }

    /**
     * Makes the first JVM the search files find the id's.
     */
    private void search(String jvmId, String[] resources) {
        // Resources are tried in order and candidates in list order; the first home holding the
        // executable ends the whole search.
        for (int i = 0; i < resources.length; i++) {
            try {
                Hashtable search = readJVMFile(new JVMFile(resources[i], getServices()).getInputStream());
                // A search file without JVM_EXE falls back to the platform's default executable
                // path.
                String exe = search.get("JVM_EXE") != null ? (String)search.get("JVM_EXE") : JVM_EXE;
                String[] homes = listCandidates((String)search.get("SEARCH_PATHS"));
                for (int j = 0; j < homes.length; j++) {
                    if (new File(homes[j], exe).isFile()) {
                        String file = CoreFileUtils.createTempFile();
                        writeJVMFile(file, homes[j], exe);
                        associateJVM(jvmId, file);
                        return;
                    }
                }
            } catch (Exception e) {
                // A resource that cannot be read or searched is logged as a warning and the next
                // one is tried.
                getServices().logEvent(this, "wrn", "cannot search with " + resources[i] + ": " + e);
            }
        }
    }

    public void setJVMSearchFileResources(String jvmId, String[] resources) throws ServiceException {
        // A null list is stored as an empty array, so getJVMSearchFileResources never returns
        // null.
        searchResources.put(jvmId, resources != null ? resources : new String[0]);
    }

    private static long size(File f) {
        // A plain file counts its length, and a missing path counts 0.
        if (!f.isDirectory())
            return f.length();
        long size = 0;
        String[] names = f.list();
        for (int i = 0; names != null && i < names.length; i++)
            size += size(new File(f, names[i]));
        return size;
    }

    /**
     * Runs an operation in a thread of its own.
     */
    private OperationKey start(final Runnable work) {
        final AsynchronousOperation operation = new AsynchronousOperation();
        // The operation is recorded before its thread starts, so isOperationEnded sees it as
        // running as soon as the key is returned.
        operations.put(operation.getKey(), operation);
        new Thread(new Runnable() {
            public void run() {
                try {
                    work.run();
                } finally {
                    // Marking the end in finally means a task that throws still ends its
                    // operation, and pollers stop waiting.
                    operation.ended();
                }
            }
        }, "jvmService").start();
        return operation.getKey();
    }

    private static void writeJVMFile(String file, String home) throws IOException {
        writeJVMFile(file, home, JVM_EXE);
    }

    private static void writeJVMFile(String file, String home, String exe) throws IOException {
        FileWriter out = new FileWriter(file);
        try {
            out.write("JVM_HOME=" + home + "\n");
            out.write("JVM_EXE=" + exe + "\n");
            // Each JVM file written here names -classpath as the switch and leaves the classpath
            // empty; home and executable are written as given.
            out.write("CLASSPATH_SWITCH=-classpath\n");
            out.write("JVM_CLASSPATH=\n");
        } finally {
            out.close();
        }
    }
}
