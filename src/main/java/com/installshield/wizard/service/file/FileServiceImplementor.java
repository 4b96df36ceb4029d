/*
 * Declares the implementation side of the file service: the same eleven operations as FileService,
 * with the same parameters, each able to fail with a ServiceException. PureJavaFileServiceImpl
 * implements it with java.io.
 */
package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.ServiceImplementor;

/**
 * Implementation side of the "fileService"; its members mirror FileService.
 */
public interface FileServiceImplementor extends ServiceImplementor {

    public void copyFile(String source, String destination, boolean overwrite) throws ServiceException;

    public void moveFile(String source, String destination, boolean overwrite) throws ServiceException;

    public void createDirectory(String directory) throws ServiceException;

    public void deleteDirectory(String directory) throws ServiceException;

    public void deleteFile(String fileName) throws ServiceException;

    public boolean fileExists(String fileName) throws ServiceException;

    public String getParent(String fileName) throws ServiceException;

    public boolean isDirectoryWritable(String directory) throws ServiceException;

    /**
     * mode is a bit set of FileService.FILES and FileService.DIRECTORIES, so 3 asks for both files
     * and subdirectories.
     */
    public String[] getDirectoryList(String directory, int mode) throws ServiceException;

    public void setFileExecutable(String fileName) throws ServiceException;

    public void validateFileName(String fileName) throws ServiceException;
}
