/*
 * Performs the file service's operations on the local disk through java.io.File and stream copies,
 * turning each failure the checks find into a ServiceException built by failure. copyFile is the
 * one place bytes are moved. moveFile first tries a rename and falls back to copyFile plus
 * deleting the source, and both create a missing destination parent through createDirectory.
 * Deletes and listings treat a missing path as nothing to do, and no state is kept between calls.
 */
package com.installshield.wizard.service.file;

import com.installshield.boot.CoreFileUtils;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * The file service done with java.io only. Failures are ServiceExceptions
 * with code 305 and a message naming the file.
 */
public class PureJavaFileServiceImpl extends AbstractServiceImplementor implements FileServiceImplementor {

    public PureJavaFileServiceImpl() {
    }

    /**
     * Every exception this class raises itself uses code 305, so callers tell failures apart only
     * by the message.
     */
    private static ServiceException failure(String message) {
        return new ServiceException(305, message);
    }

    public void copyFile(String source, String destination, boolean overwrite) throws ServiceException {
        File from = new File(source);
        File to = new File(destination);
        // isFile is false both for a missing path and for a directory, so both are refused before
        // the destination is touched.
        if (!from.isFile())
            throw failure("cannot copy " + source + ": no such file");
        if (to.exists() && !overwrite)
            throw failure("cannot copy " + source + " to " + destination + ": destination exists");
        // The absolute form gives a parent even for a bare name such as "a.txt", which alone has
        // none; that parent is the current folder, which already exists, so nothing is created.
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory())
            createDirectory(parent.getPath());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            CoreFileUtils.copy(in, out);
        } catch (IOException e) {
            throw failure("cannot copy " + source + " to " + destination + ": " + e.getMessage());
        } finally {
            // Both streams are closed whether or not the copy fails; either may still be null when
            // opening it failed.
            CoreFileUtils.close(in);
            CoreFileUtils.close(out);
        }
        // Only an executable source makes the copy executable, and then for every user, since
        // ownerOnly is false.
        if (from.canExecute())
            to.setExecutable(true, false);
    }

    public void moveFile(String source, String destination, boolean overwrite) throws ServiceException {
        File from = new File(source);
        File to = new File(destination);
        if (!from.isFile())
            throw failure("cannot move " + source + ": no such file");
        // Unlike copyFile, an allowed overwrite deletes the destination first, because renameTo
        // onto an existing file is platform dependent.
        if (to.exists()) {
            if (!overwrite)
                throw failure("cannot move " + source + " to " + destination + ": destination exists");
            if (!to.delete())
                throw failure("cannot move " + source + " to " + destination + ": destination cannot be replaced");
        }
        File parent = to.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory())
            createDirectory(parent.getPath());
        // a rename fails across file systems; copy and delete then
        if (!from.renameTo(to)) {
            // overwrite is true because the destination was removed above or never existed; if the
            // copy throws, the source is left in place.
            copyFile(source, destination, true);
            if (!from.delete())
                throw failure("cannot delete " + source + " after copying it to " + destination);
        }
    }

    public void createDirectory(String directory) throws ServiceException {
        File dir = new File(directory);
        if (dir.isDirectory())
            return;
        // mkdirs also returns false when the folder appeared meanwhile, so isDirectory is asked
        // again before failing.
        if (!dir.mkdirs() && !dir.isDirectory())
            throw failure("cannot create directory " + directory);
    }

    public void deleteDirectory(String directory) throws ServiceException {
        File dir = new File(directory);
        if (!dir.exists())
            return;
        if (!dir.isDirectory())
            throw failure("cannot delete directory " + directory + ": not a directory");
        // File.delete refuses a folder that still has entries, so a non-empty folder ends in this
        // failure.
        if (!dir.delete())
            throw failure("cannot delete directory " + directory);
    }

    public void deleteFile(String fileName) throws ServiceException {
        File f = new File(fileName);
        if (!f.exists())
            return;
        // A directory is refused even though delete could remove an empty one, keeping this method
        // to files.
        if (f.isDirectory() || !f.delete())
            throw failure("cannot delete file " + fileName);
    }

    public boolean fileExists(String fileName) throws ServiceException {
        return new File(fileName).exists();
    }

    public String getParent(String fileName) throws ServiceException {
        // Resolving against the current folder first makes "a.txt" yield the working folder rather
        // than null; null comes only at a root.
        return new File(fileName).getAbsoluteFile().getParent();
    }

    public boolean isDirectoryWritable(String directory) throws ServiceException {
        File dir = new File(directory);
        return dir.isDirectory() && dir.canWrite();
    }

    public String[] getDirectoryList(String directory, int mode) throws ServiceException {
        File dir = new File(directory);
        // A missing folder lists as empty; an existing path that cannot be listed, such as a plain
        // file, makes list return null and fails below.
        if (!dir.exists())
            return new String[0];
        String[] names = dir.list();
        if (names == null)
            throw failure("cannot list directory " + directory);
        Vector list = new Vector();
        for (int i = 0; i < names.length; i++) {
            boolean isDirectory = new File(dir, names[i]).isDirectory();
            // With mode 1 only files are kept, with 2 only folders, with 3 both; mode 0 returns an
            // empty array.
            if ((isDirectory && (mode & FileService.DIRECTORIES) != 0) || (!isDirectory && (mode & FileService.FILES) != 0))
                list.addElement(names[i]);
        }
        String[] result = new String[list.size()];
        list.copyInto(result);
        return result;
    }

    public void setFileExecutable(String fileName) throws ServiceException {
        if (!new File(fileName).setExecutable(true, false))
            throw failure("cannot make " + fileName + " executable");
    }

    public void validateFileName(String fileName) throws ServiceException {
        // trim makes a name of only spaces count as empty.
        if (fileName == null || fileName.trim().length() == 0)
            throw failure("empty file name");
        try {
            // Only the syntax is checked: Paths.get rejects names the default file system cannot
            // parse, and whether the file exists does not matter.
            Paths.get(fileName);
        } catch (InvalidPathException e) {
            throw failure("invalid file name " + fileName + ": " + e.getReason());
        }
    }
}
