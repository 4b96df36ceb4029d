package com.installshield.product.actions;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

/**
 * Creates a directory, given absolute or relative to its component's install
 * location (it may hold macros), with its missing parents. Uninstall removes
 * it when it is empty.
 */
public class CreateDirectory extends ProductAction {
    /**
     * Empty means the component's install location itself.
     */
    private String directory = "";

    public CreateDirectory() {
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * The component the directory belongs to.
     */
    public ProductComponent getParentComponent() {
        // Casts the tree parent; a parent that is not a ProductComponent throws
        // ClassCastException.
        return (ProductComponent)getProductTree().getParent(this);
    }

    private String getPath() {
        // through the component's tree: an RPMCreateDirectory runs outside
        // the tree, with the component it is handed
        ProductComponent component = getParentComponent();
        String location = component.getProductTree().getInstallLocation(component);
        // Macros are resolved first; a null or blank result maps to the location itself, "logs" to
        // a child of it.
        String name = directory != null ? resolveString(directory).trim() : "";
        return name.length() == 0 ? location : CoreFileUtils.createFileName(location, CoreFileUtils.normalizeFileName(name));
    }

    private FileService getFileService() throws ProductException {
        try {
            return (FileService)getService("fileService");
        } catch (ServiceException e) {
            throw new ProductException(601, e);
        }
    }

    public void install(ProductActionSupport support) throws ProductException {
        String path = getPath();
        try {
            getFileService().createDirectory(path);
        } catch (ServiceException e) {
            throw new ProductException(601, e);
        }
        // Recorded only after the directory was created.
        support.putInstalledDirectory(path);
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
        String path = getPath();
        FileService fileService = getFileService();
        try {
            // Only an existing, empty directory is removed, so anything put there since install
            // keeps it.
            if (fileService.fileExists(path) && fileService.getDirectoryList(path, FileService.FILES | FileService.DIRECTORIES).length == 0)
                fileService.deleteDirectory(path);
        } catch (ServiceException e) {
            // Failures become warnings and are not thrown from uninstall.
            support.logEvent(this, "wrn", e.getMessage());
        }
    }

    public int getEstimatedTimeToInstall() {
        return 1;
    }
}
