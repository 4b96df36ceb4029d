package com.installshield.product;

import com.installshield.product.service.product.ProductTreeSource;
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

/**
 * Creates the iterators over product trees that callers need: the features
 * below a bean, the required assemblies of a tree, and the products of a
 * dynamic suite.
 */
public class ProductTreeIteratorFactory {

    /**
     * Iterates over the features below a bean, the bean included if it is one.
     */
    public static ProductTreeIterator createFeatureIterator(ProductBean bean) {
        return new TypeIterator(new StandardProductTreeIterator(bean), ProductFeature.class);
    }

    public static ProductTreeIterator createStandardAssemblyIterator(ProductTree tree) {
        return new TypeIterator(new StandardProductTreeIterator(tree), RequiredAssembly.class);
    }

    /**
     * Iterates over the root beans of the installers that the active dynamic
     * product references of a suite name, each in its own tree. A reference
     * whose installer cannot be read is logged and left out.
     */
    public static ProductTreeIterator createDynamicSuiteProductIterator(ProductTree tree, ProductTreeSource source, Log log) {
        Vector roots = new Vector();
        ProductTreeIterator i = new TypeIterator(new StandardProductTreeIterator(tree), DynamicProductReference.class);
        // The markers are compared by identity, as every loop over these iterators must do.
        for (ProductBean b = i.getNext(i.begin()); b != i.end(); b = i.getNext(b)) {
            DynamicProductReference ref = (DynamicProductReference)b;
            // Inactive references are skipped, so their installers are never read.
            if (!ref.isActive())
                continue;
            try {
                // The reference's installer names the home whose /product.xml is read.
                ProductTree refTree = source.getProductTree(ref.getInstaller(), "/product.xml");
                // An installer without a root adds nothing and is not logged.
                if (refTree.getRoot() != null)
                    roots.addElement(refTree.getRoot());
            } catch (ServiceException e) {
                // With a null log the error is dropped; the remaining references are still read.
                if (log != null)
                    log.logEvent(ref, "err", e);
            }
        }
        // The roots follow the tree order of their references; the iterator returned does not walk
        // below them.
        return new ListIterator(roots);
    }

    /**
     * Yields only the beans of one type.
     */
    static class TypeIterator implements ProductTreeIterator {
        private ProductTreeIterator iterator;
        private Class type;

        TypeIterator(ProductTreeIterator iterator, Class type) {
            this.iterator = iterator;
            this.type = type;
        }

        public ProductBean begin() {
            return iterator.begin();
        }

        public ProductBean end() {
            return iterator.end();
        }

        public ProductBean getNext(ProductBean bean) {
            ProductBean next = iterator.getNext(bean);
            // Skips every bean of another type and stops at end() when none is left; the bean
            // passed in need not be of the type.
            while (next != iterator.end() && !type.isInstance(next))
                next = iterator.getNext(next);
            return next;
        }
    }

    /**
     * Yields the beans of a list, in order.
     */
    static class ListIterator implements ProductTreeIterator {
        private Vector beans;

        ListIterator(Vector beans) {
            this.beans = beans;
        }

        public ProductBean begin() {
            // Uses the standard iterator's markers, so callers compare against the same objects as
            // for other iterators.
            return StandardProductTreeIterator.BEGIN;
        }

        public ProductBean end() {
            return StandardProductTreeIterator.END;
        }

        public ProductBean getNext(ProductBean bean) {
            int i = 0;
            if (bean != begin()) {
                // Found by equals, taking the first match; a bean that is not in the list yields
                // end() rather than an error.
                i = beans.indexOf(bean);
                if (i < 0)
                    return end();
                i++;
            }
            // E.g. with two roots, begin() gives index 0, the first root gives index 1, and the
            // second root gives end().
            return i < beans.size() ? (ProductBean)beans.elementAt(i) : end();
        }
    }
}
