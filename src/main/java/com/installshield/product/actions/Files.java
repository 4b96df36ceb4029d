/*
 * Packs a component's files into the installer at build time and installs, replaces or removes
 * them later. build resolves the source and lists its files recursively, sorted, with
 * '/'-separated relative names. It writes each file as an indexed resource with its read, write
 * and execute flags, and assigns the three parallel arrays only after every file succeeds. install
 * extracts each resource to a temp file and moves it under the component's install location,
 * reporting progress by file size. replace and uninstall pass target paths to delete, which
 * removes the files and then any empty directories, deepest first.
 */
package com.installshield.product.actions;

import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.boot.CoreFileUtils;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductException;
import com.installshield.product.RequiredBytesTable;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.MutableOperationState;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * Installs the files of a component into the component's install location.
 * At build time the source (a file, or a directory whose files are taken with
 * their paths below it) is packed into the installer as indexed resources;
 * the action keeps each file's name (relative, '/'-separated), resource index
 * and size. At install time each file is read back through the wizard
 * services' indexed resources and written with the file service, executable
 * when its source was. Uninstall deletes the files, then the directories that
 * are left empty, up to and including the component's location.
 */
public class Files extends ProductAction {
    /**
     * Attribute number under which build stores canExecute and which install reads back to decide
     * whether to mark a target executable.
     */
    private static final int FILE_EXECUTABLE = 4;

    private String source = null;
    /**
     * files[i], resourceIndexes[i] and fileSizes[i] describe the same file; build assigns all
     * three together.
     */
    private String[] files = new String[0];
    private int[] resourceIndexes = new int[0];
    private long[] fileSizes = new long[0];

    public Files() {
    }

    /**
     * The file or directory to pack at build time; it may hold macros.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String[] getFiles() {
        return files;
    }

    public void setFiles(String[] files) {
        this.files = files;
    }

    public int[] getResourceIndexes() {
        return resourceIndexes;
    }

    public void setResourceIndexes(int[] resourceIndexes) {
        this.resourceIndexes = resourceIndexes;
    }

    public long[] getFileSizes() {
        return fileSizes;
    }

    public void setFileSizes(long[] fileSizes) {
        this.fileSizes = fileSizes;
    }

    /**
     * The component the files belong to.
     */
    public ProductComponent getParentComponent() {
        return (ProductComponent)getProductTree().getParent(this);
    }

    private String getInstallDirectory() {
        return getProductTree().getInstallLocation(getParentComponent());
    }

    private String getTarget(int i) {
        // Joins the parent component's install location with the stored relative name, such as
        // "bin/run.sh".
        return CoreFileUtils.createFileName(getInstallDirectory(), CoreFileUtils.normalizeFileName(files[i]));
    }

    public void build(ProductBuilderSupport support) {
        // When the source does not resolve, nothing is packed and the three arrays keep their
        // previous contents.
        String path = resolveString(source, "source", support);
        if (path == null)
            return;
        File root = new File(path);
        if (!root.exists()) {
            support.logEvent(this, "err", "Files source not found: " + path);
            return;
        }
        Vector names = new Vector();
        // A directory contributes every file below it with its relative path; a single file is
        // packed under its own name only.
        if (root.isDirectory())
            collect(root, "", names);
        else
            names.addElement(root.getName());

        String[] newFiles = new String[names.size()];
        int[] newIndexes = new int[names.size()];
        long[] newSizes = new long[names.size()];
        try {
            for (int i = 0; i < newFiles.length; i++) {
                String name = (String)names.elementAt(i);
                File f = root.isDirectory() ? new File(root, name) : root;
                FileAttributes attributes = new FileAttributes();
                attributes.setAttributeState(1, f.canRead());
                attributes.setAttributeState(2, f.canWrite());
                attributes.setAttributeState(FILE_EXECUTABLE, f.canExecute());
                URL url = f.toURI().toURL();
                // The entry number returned here is what install later passes to
                // getIndexedResource and getAttributes.
                ArchiveIndexEntry entry = support.getWriter().putIndexedResource(url, 0, name, attributes, f.lastModified(), null);
                newFiles[i] = name;
                newIndexes[i] = entry.entryNumber;
                newSizes[i] = f.length();
            }
        } catch (IOException e) {
            // Returning before the fields are assigned keeps the arrays from mixing results of
            // this build with the previous one.
            support.logEvent(this, "err", e);
            return;
        }
        files = newFiles;
        resourceIndexes = newIndexes;
        fileSizes = newSizes;
    }

    private static void collect(File dir, String prefix, Vector names) {
        // list() returns null when dir cannot be read; that directory then contributes nothing.
        String[] list = dir.list();
        if (list == null)
            return;
        // Sorting fixes the order of names, and so of resource indexes, within each directory.
        Arrays.sort(list);
        for (int i = 0; i < list.length; i++) {
            File f = new File(dir, list[i]);
            if (f.isDirectory())
                collect(f, prefix + list[i] + "/", names);
            else
                names.addElement(prefix + list[i]);
        }
    }

    /**
     * Copies the files; a file that cannot be installed is logged as an error
     * and ends the install with a ProductException (601).
     */
    public void install(ProductActionSupport support) throws ProductException {
        FileService fileService;
        try {
            fileService = (FileService)getService("fileService");
        } catch (ServiceException e) {
            throw new ProductException(601, e);
        }
        MutableOperationState state = support.getOperationState();
        long totalBytes = 0;
        // The total size is the progress denominator; each copied file advances progress by its
        // own size.
        for (int i = 0; i < fileSizes.length; i++)
            totalBytes += fileSizes[i];
        int estimatedTime = getEstimatedTimeToInstall();

        // A cancel is checked before each file; files already copied stay in place and stay
        // recorded as installed.
        for (int i = 0; i < files.length && !state.isCanceled(); i++) {
            String target = getTarget(i);
            state.setStatusDetail(target);
            String temp = null;
            try {
                URL url = getServices().getIndexedResource(resourceIndexes[i]);
                temp = CoreFileUtils.createTempFile(url);
                fileService.moveFile(temp, target, true);
                // Cleared once the move succeeds, so the finally block deletes the temp file only
                // when it was left behind.
                temp = null;
                ArchiveIndexAccessor index = getServices().getArchiveIndexAccessor();
                FileAttributes attributes = index.getAttributes(resourceIndexes[i]);
                if (attributes != null && attributes.getAttributeState(FILE_EXECUTABLE))
                    fileService.setFileExecutable(target);
                support.putInstalledFile(target);
            } catch (Exception e) {
                String message = "cannot install " + target + ": " + e.getMessage();
                support.logEvent(this, "err", message);
                // The first failing file ends the whole install, and later files are not
                // attempted.
                throw new ProductException(601, message);
            } finally {
                if (temp != null)
                    CoreFileUtils.deleteTempFile(temp);
            }
            // When no sizes are recorded the total is 0 and progress is never updated.
            if (totalBytes > 0 && i < fileSizes.length)
                state.updatePercentComplete(estimatedTime, fileSizes[i], totalBytes);
        }
        state.setStatusDetail("");
    }

    /**
     * Installs the files, then deletes those of the installed action that
     * this one no longer has.
     */
    public void replace(ProductAction prior, ProductActionSupport support) throws ProductException {
        // Stale files are found only after the new set is installed; a name in both lists is never
        // deleted, so old {a, b} and new {b, c} deletes only a.
        install(support);
        if (!(prior instanceof Files))
            return;
        Files old = (Files)prior;
        Vector stale = new Vector();
        for (int i = 0; i < old.files.length; i++) {
            if (!Arrays.asList(files).contains(old.files[i]))
                stale.addElement(old.getTarget(i));
        }
        // Stale paths and the top directory come from the prior action's own install location.
        delete(stale, old.getInstallDirectory(), support);
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
        Vector targets = new Vector();
        for (int i = 0; i < files.length; i++)
            targets.addElement(getTarget(i));
        delete(targets, getInstallDirectory(), support);
    }

    /**
     * Deletes files, then their directories that are left empty, deepest
     * first, up to and including the top directory.
     */
    private void delete(Vector targets, String top, ProductActionSupport support) throws ProductException {
        FileService fileService;
        try {
            fileService = (FileService)getService("fileService");
        } catch (ServiceException e) {
            throw new ProductException(601, e);
        }
        Vector directories = new Vector();
        String topPath = new File(top).getAbsolutePath();
        for (int i = 0; i < targets.size(); i++) {
            String target = (String)targets.elementAt(i);
            try {
                // A failed delete is logged, and the loop goes on to the remaining files.
                fileService.deleteFile(target);
            } catch (ServiceException e) {
                support.logEvent(this, "err", e.getMessage());
            }
            // Collects each ancestor from the file's parent up to topPath, stopping there or at
            // the first ancestor outside it; top /opt/app and target /opt/app/bin/x add
            // /opt/app/bin and /opt/app.
            for (File d = new File(target).getAbsoluteFile().getParentFile(); d != null; d = d.getParentFile()) {
                String dir = d.getPath();
                if (!dir.startsWith(topPath))
                    break;
                if (!directories.contains(dir))
                    directories.addElement(dir);
                if (dir.equals(topPath))
                    break;
            }
        }
        String[] dirs = new String[directories.size()];
        directories.copyInto(dirs);
        // longer paths first: a directory comes before its parent
        Arrays.sort(dirs, new Comparator() {
            public int compare(Object a, Object b) {
                return ((String)b).length() - ((String)a).length();
            }
        });
        for (int i = 0; i < dirs.length; i++) {
            try {
                // Only an existing, empty directory is removed. Because children sort first, a
                // parent that becomes empty once its child is removed is removed as well.
                if (fileService.fileExists(dirs[i]) && fileService.getDirectoryList(dirs[i], FileService.FILES | FileService.DIRECTORIES).length == 0)
                    fileService.deleteDirectory(dirs[i]);
            } catch (ServiceException e) {
                // A failure here is logged as a warning, whereas a failed file deletion above is
                // logged as an error.
                support.logEvent(this, "wrn", e.getMessage());
            }
        }
    }

    public RequiredBytesTable getRequiredBytes() throws ProductException {
        RequiredBytesTable table = new RequiredBytesTable();
        long total = 0;
        for (int i = 0; i < fileSizes.length; i++)
            total += fileSizes[i];
        // All bytes are charged to the install directory, including those of files in its
        // subdirectories.
        table.addBytes(getInstallDirectory(), total);
        return table;
    }

    /**
     * One second, and one more per megabyte.
     */
    public int getEstimatedTimeToInstall() {
        long total = 0;
        for (int i = 0; i < fileSizes.length; i++)
            total += fileSizes[i];
        // Integer division: 2,500,000 bytes gives 1 + 2 = 3.
        return 1 + (int)(total / 1000000);
    }

    public int getEstimatedTimeToUninstall() {
        return 1;
    }
}
