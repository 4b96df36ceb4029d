package com.installshield.product.service.product;

import com.installshield.product.DynamicProductReference;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.StandardProductTreeIterator;
import com.installshield.product.UninstallProductAction;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks the software objects an install takes (see InstallSequence) and asks
 * a result of each active action of their components: for a plain install,
 * for replacing the same action of the installed component that the tree's
 * uninstall tree describes, for an action that component lacks (append), or
 * for an UninstallProductAction (remove). Subclasses say what a result is and
 * fold the results with processNewResult; shouldContinue can end the walk.
 */
public abstract class InstallableObjectVisitor {
    /**
     * Off by default. When set, the children of a taken object are taken whether active or not.
     */
    boolean considerAllChildren = false;

    abstract Object getDefaultResult();

    /**
     * Whether the installers named by dynamic product references are walked
     * too.
     */
    abstract boolean getResolveProductReferences();

    abstract Object getResultForProductAction(ProductAction productAction, ProductActionSupport actionSupport) throws ServiceException;

    abstract Object getResultForAppendProductAction(ProductAction productAction, SoftwareObject currentObject, ProductTree tree, ProductActionSupport actionSupport) throws ServiceException;

    abstract Object getResultForReplaceProductAction(ProductAction productAction, ProductAction replacementAction, SoftwareObject currentObject, ProductTree tree, ProductActionSupport actionSupport) throws ServiceException;

    abstract Object getResultForRemoveProductAction(SoftwareObject currentObject, UninstallProductAction uninstallAction, ProductTree tree, ProductActionSupport actionSupport) throws ServiceException;

    abstract Object processNewResult(Object previousResult, Object newResult);

    boolean shouldContinue(Object result) {
        return true;
    }

    /**
     * Visits the software objects to install at or below a bean, then, if
     * asked, the installers of the active dynamic product references below
     * it. The action support may be null.
     */
    Object visitProductBeans(ProductBean bean, ProductTreeSource treeSource, ProductActionSupport actionSupport, RegistryService registryService, Log log) throws ServiceException {
        Object result = getDefaultResult();
        ProductTree tree = bean.getProductTree();
        if (tree == null)
            return result;
        Vector sequence = InstallSequence.compute(tree, bean, considerAllChildren);
        // shouldContinue is checked before each object, so the walk stops right after the result
        // that ends it.
        for (int i = 0; i < sequence.size() && shouldContinue(result); i++)
            result = processNewResult(result, visitSoftwareObject((ProductBean)sequence.elementAt(i), treeSource, actionSupport, registryService, log));

        // Without a tree source, references are skipped even when a subclass asks to resolve them.
        if (getResolveProductReferences() && treeSource != null) {
            StandardProductTreeIterator it = new StandardProductTreeIterator(bean);
            for (ProductBean b = it.getNext(it.begin()); b != it.end() && shouldContinue(result); b = it.getNext(b)) {
                // Every bean below the start is scanned, but only active references are followed.
                if (b instanceof DynamicProductReference && b.isActive()) {
                    ProductTree refTree = treeSource.getProductTree(((DynamicProductReference)b).getInstaller(), "/product.xml");
                    if (refTree.getRoot() != null)
                        result = processNewResult(result, visitProductBeans(refTree.getRoot(), treeSource, actionSupport, registryService, log));
                }
            }
        }
        return result;
    }

    /**
     * Visits the active actions of a component in order; other software
     * objects have no actions and give the default result.
     */
    Object visitSoftwareObject(ProductBean bean, ProductTreeSource treeSource, ProductActionSupport actionSupport, RegistryService registryService, Log log) throws ServiceException {
        // Non-components yield the default result unchanged, so processNewResult must accept it.
        Object result = getDefaultResult();
        if (!(bean instanceof ProductComponent))
            return result;
        ProductComponent component = (ProductComponent)bean;
        ProductTree tree = component.getProductTree();
        // The installed counterpart is found once per component and serves all of its actions.
        ProductComponent prior = getPriorComponent(component);
        Enumeration e = tree.children(component);
        while (e.hasMoreElements() && shouldContinue(result)) {
            Object child = e.nextElement();
            // Inactive actions and children that are not actions leave the result untouched.
            if (!(child instanceof ProductAction) || !((ProductAction)child).isActive())
                continue;
            ProductAction action = (ProductAction)child;
            Object r;
            // An uninstall action always gets the remove result, even when an installed
            // counterpart exists.
            if (action instanceof UninstallProductAction) {
                r = getResultForRemoveProductAction(component, (UninstallProductAction)action, tree, actionSupport);
            } else if (prior != null) {
                // Actions are matched by bean id. The installed action goes in as productAction
                // and the new one as replacementAction.
                ProductAction old = findAction(prior, action.getBeanId());
                if (old != null)
                    r = getResultForReplaceProductAction(old, action, component, tree, actionSupport);
                else
                    r = getResultForAppendProductAction(action, component, tree, actionSupport);
            } else {
                r = getResultForProductAction(action, actionSupport);
            }
            result = processNewResult(result, r);
        }
        return result;
    }

    /**
     * The component of the tree's uninstall tree (the installed product that
     * this install replaces) with the same UID and install location, or null.
     */
    ProductComponent getPriorComponent(ProductComponent component) {
        ProductTree tree = component.getProductTree();
        ProductTree installed = tree.getUninstallTree();
        if (installed == null || installed.getRoot() == null)
            return null;
        // A match needs the same UID and the same install location. A component installed
        // elsewhere, or a non-component, gives null, so its actions count as plain installs.
        SoftwareObject so = installed.findSoftwareObject(component.getKey().getUID(), tree.getInstallLocation(component));
        return so instanceof ProductComponent ? (ProductComponent)so : null;
    }

    /**
     * The action of a component with a bean id, or null.
     */
    ProductAction findAction(ProductComponent component, String beanId) {
        Enumeration e = component.getProductTree().children(component);
        while (e.hasMoreElements()) {
            Object child = e.nextElement();
            // A null bean id never matches, so such an action is appended rather than replacing.
            if (child instanceof ProductAction && beanId != null && beanId.equals(((ProductAction)child).getBeanId()))
                return (ProductAction)child;
        }
        return null;
    }
}
