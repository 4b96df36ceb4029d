package com.installshield.product;

import com.installshield.util.GenericTreeNode;
import com.installshield.util.LogUtils;
import com.installshield.util.UID;
import com.installshield.wizard.service.Service;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.beans.Transient;
import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A bean of a product tree: a product, feature, component, action or
 * reference. Its place in the tree is kept in its tree node, and the beans
 * below it are also its persisted "children" property, so a product
 * definition written as XML carries the whole hierarchy. At run time the
 * product service hands the bean its wizard services.
 */
public class ProductBean {
    /**
     * A zero-length array cannot be changed, so one instance serves every bean without children.
     */
    private static final ProductBean[] NO_CHILDREN = new ProductBean[0];

    /**
     * Null until setChildren is called on this bean, or on a parent that lists it; setChildren
     * makes this bean the node's user object.
     */
    GenericTreeNode node = null;
    protected ProductTree tree = null;

    /**
     * A fresh UID per instance, shown by toString.
     */
    private String beanId = UID.createUIDAsString();
    private String displayName = null;
    private boolean active = true;
    private boolean installable = true;
    private boolean visible = true;
    private boolean enabled = true;
    /**
     * getExtendedProperties hands out this live table; setExtendedProperties replaces it with a
     * copy.
     */
    private Hashtable extendedProperties = new Hashtable();
    private WizardServices services = null;

    public ProductBean() {
    }

    public String getBeanId() {
        return beanId;
    }

    public void setBeanId(String beanId) {
        this.beanId = beanId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Whether the bean is selected: an inactive bean and the beans below it
     * are not installed.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Whether the bean may be installed at all, e.g. false when its
     * requirements are missing.
     */
    public boolean isInstallable() {
        return installable;
    }

    public void setInstallable(boolean installable) {
        this.installable = installable;
    }

    /**
     * Whether a user interface shows the bean.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Whether a user interface lets the user change the bean's selection.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Whether the bean is a software object that is installed: its install
     * status is installed, failed to install or replace.
     */
    public boolean isInstalled() {
        // Only software objects have an install status; any other bean counts as not installed.
        if (!(this instanceof SoftwareObject))
            return false;
        int status = ((SoftwareObject)this).getInstallStatus();
        // A failed install or a replace counts as installed too, not only a completed install.
        return status == SoftwareObject.INSTALLED || status == SoftwareObject.INSTALL_FAILED || status == SoftwareObject.REPLACE;
    }

    /**
     * The beans directly below this one. The tree's own nodes hold the
     * hierarchy; this property only reads and writes it, so that a product
     * definition can be written and read back. Setting it does not check the
     * tree's rules for which beans may hang below which.
     */
    public ProductBean[] getChildren() {
        // A bean that was never given children reports none instead of null.
        if (node == null || node.getChildCount() == 0)
            return NO_CHILDREN;
        ProductBean[] children = new ProductBean[node.getChildCount()];
        // Each user object is taken to be a ProductBean; any other type fails with
        // ClassCastException.
        for (int i = 0; i < children.length; i++)
            children[i] = (ProductBean)node.getChildAt(i).getUserObject();
        return children;
    }

    public void setChildren(ProductBean[] children) {
        // A bean that was never a child gets a node of its own here, holding itself.
        if (node == null) {
            node = new GenericTreeNode();
            node.setUserObject(this);
        }
        // The list is replaced, not extended. The array and each entry in it must not be null.
        node.removeAllChildren();
        for (int i = 0; i < children.length; i++) {
            ProductBean child = children[i];
            // A child read back from a definition has no node yet; it gets one holding itself, as
            // this bean did.
            if (child.node == null) {
                child.node = new GenericTreeNode();
                child.node.setUserObject(child);
            }
            node.addChild(child.node);
            // The tree is passed down only when this bean is in one; then the child and every bean
            // below it take it.
            if (tree != null)
                child.setTree(tree);
        }
    }

    private void setTree(ProductTree tree) {
        // Recurses through the nodes, so the recursion goes as deep as the subtree.
        this.tree = tree;
        if (node != null) {
            for (int i = 0; i < node.getChildCount(); i++)
                ((ProductBean)node.getChildAt(i).getUserObject()).setTree(tree);
        }
    }

    /**
     * The tree holding the bean, or null.
     */
    @Transient
    public ProductTree getProductTree() {
        // @Transient keeps the tree out of a persisted definition; the hierarchy is carried by the
        // children property instead.
        return tree;
    }

    /**
     * Configurable categories of the bean (keys are dot-separated category
     * names); none by default.
     */
    public Dictionary buildCategories() {
        // A new table on each call, so a caller may fill it freely.
        return new Hashtable();
    }

    /**
     * Properties that platform-specific extras of the bean keep by key.
     */
    public Dictionary getExtendedProperties() {
        return extendedProperties;
    }

    public void setExtendedProperties(Dictionary extendedProperties) {
        // The entries are copied, so later changes to the dictionary passed in do not show here.
        this.extendedProperties = new Hashtable();
        for (Enumeration e = extendedProperties.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            this.extendedProperties.put(key, extendedProperties.get(key));
        }
    }

    /**
     * Hands the bean the wizard services it runs with.
     */
    public void initialize(WizardServices services) {
        this.services = services;
    }

    @Transient
    public WizardServices getServices() {
        return services;
    }

    public Service getService(String name) throws ServiceException {
        // Needs initialize to have run first; unlike resolveString and logEvent, there is no
        // fallback without services.
        return services.getService(name);
    }

    public URL getResource(String name) throws IOException {
        // This also needs initialize to have run first.
        return services.getResource(name);
    }

    /**
     * Resolves the $X(...) macros of a value with the wizard services; a
     * bean without services returns the value unchanged.
     */
    public String resolveString(String value) {
        if (services == null)
            return value;
        return services.resolveString(value);
    }

    public void logEvent(Object source, String type, Object message) {
        // Before initialize, events go to the shared log instead.
        if (services != null)
            services.logEvent(source, type, message);
        else
            LogUtils.getLog().logEvent(source, type, message);
    }

    public String toString() {
        String name = getClass().getName();
        // The simple class name plus the bean id, e.g. "ProductFeature[abc]" for id "abc".
        return name.substring(name.lastIndexOf('.') + 1) + "[" + beanId + "]";
    }
}
