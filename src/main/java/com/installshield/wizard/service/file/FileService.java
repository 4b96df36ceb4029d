package com.installshield.wizard.service.file;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * The "fileService": file operations on the target machine. Each operation
 * that cannot be done throws a ServiceException saying why.
 */
public interface FileService extends Service {

    /** Modes of getDirectoryList, which may be combined. */
    public static final int FILES = 1;
    /**
     * Bit flags that may be combined: FILES | DIRECTORIES, which is 3, lists both, and 0 lists
     * nothing.
     */
    public static final int DIRECTORIES = 2;

    /**
     * Copies a file, creating the missing directories of the destination. An
     * existing destination is replaced only when overwrite is true.
     */
    public void copyFile(String source, String destination, boolean overwrite) throws ServiceException;

    /**
     * Moves a file, as copyFile does but removing the source.
     */
    public void moveFile(String source, String destination, boolean overwrite) throws ServiceException;

    /**
     * Creates a directory and its missing parents; an existing directory is
     * left as it is.
     */
    public void createDirectory(String directory) throws ServiceException;

    /**
     * Deletes an empty directory; a missing one is ignored.
     */
    public void deleteDirectory(String directory) throws ServiceException;

    /**
     * Deletes a file; a missing one is ignored.
     */
    public void deleteFile(String fileName) throws ServiceException;

    /**
     * Tells whether the path names something that exists; failures to answer are
     * ServiceExceptions, not false.
     */
    public boolean fileExists(String fileName) throws ServiceException;

    /**
     * Returns the parent directory of a path, or null at the top.
     */
    public String getParent(String fileName) throws ServiceException;

    /**
     * Tells whether a path is a directory that files can be written to.
     */
    public boolean isDirectoryWritable(String directory) throws ServiceException;

    /**
     * Returns the names of the files (FILES), subdirectories (DIRECTORIES) or
     * both of a directory; a missing directory has none.
     */
    public String[] getDirectoryList(String directory, int mode) throws ServiceException;

    /**
     * Marks the file as executable; an attempt that fails throws a ServiceException rather than
     * returning quietly.
     */
    public void setFileExecutable(String fileName) throws ServiceException;

    /**
     * Throws a ServiceException if the name cannot name a file here.
     */
    public void validateFileName(String fileName) throws ServiceException;
}
