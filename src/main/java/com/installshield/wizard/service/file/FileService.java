package com.installshield.wizard.service.file;

import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;

/**
 * The "fileService": file operations on the target machine.
 */
public interface FileService extends Service {
    public void setFileExecutable(String fileName) throws ServiceException;
}
