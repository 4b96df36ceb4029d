package com.installshield.product;

import com.installshield.util.StringResolverException;
import com.installshield.wizard.service.WizardServices;

/**
 * A unit of install work hanging from a product component, such as copying
 * files or creating a directory. The product service runs the actions of the
 * selected components in tree order to install, in reverse order to
 * uninstall. Estimated times are in seconds.
 */
public abstract class ProductAction extends ProductBean implements ProductBuilder {

    public ProductAction() {
    }

    /**
     * There is nothing to build by default; subclasses that pack classes or resources override
     * this.
     */
    public void build(ProductBuilderSupport support) {
    }

    public abstract void install(ProductActionSupport support) throws ProductException;

    public abstract void uninstall(ProductActionSupport support) throws ProductException;

    /**
     * Installs in place of the same action of an installed instance; by
     * default a plain install.
     */
    public void replace(ProductAction prior, ProductActionSupport support) throws ProductException {
        // The prior action is ignored here, so a subclass that needs the installed state must
        // override this.
        install(support);
    }

    public RequiredBytesTable getRequiredBytes() throws ProductException {
        // A fresh table on each call; subclasses that write files override this.
        return new RequiredBytesTable();
    }

    public RequiredBytesTable getRequiredBytesForReplace() throws ProductException {
        // Unless overridden, replacing needs as much space as installing.
        return getRequiredBytes();
    }

    public int getEstimatedTimeToInstall() {
        return 0;
    }

    public int getEstimatedTimeToUninstall() {
        return 0;
    }

    public int getEstimatedTimeToReplace() {
        return getEstimatedTimeToInstall();
    }

    /**
     * Resolves a property's value at build time; null, after logging an
     * error, when a macro cannot be resolved. Without services the value is
     * returned unchanged.
     */
    protected String resolveString(String value, String propertyName, ProductBuilderSupport support) {
        WizardServices services = getServices();
        // A null value is passed through without logging, unlike one that cannot be resolved.
        if (value == null || services == null)
            return value;
        try {
            return services.resolveStringWithValidation(value);
        } catch (StringResolverException e) {
            support.logEvent(this, "err", "Cannot resolve " + (propertyName != null ? propertyName + " " : "") + value + ": " + e.getMessage());
            // Null tells the caller the value failed, and the error is already logged. With
            // propertyName "dir" the log reads "Cannot resolve dir " followed by the value and the
            // message.
            return null;
        }
    }

    /**
     * Tells the listeners of the action's tree that it is about to run or has
     * run (a ProductActionEvent type).
     */
    public void fireProductActionEvent(int type) {
        // An action outside any tree fires nothing.
        if (tree != null)
            tree.fireProductActionEvent(new ProductActionEvent(this, type));
    }
}
