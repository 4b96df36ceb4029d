/*
 * Filters any ProductTreeIterator. getNext asks the wrapped iterator for the next bean. While that
 * bean is a GenericSoftwareObject whose conditions fail, getNext moves past it and past each
 * following bean of the same tree that lies below it. begin and end pass through, so callers
 * compare against the wrapped iterator's markers.
 */
package com.installshield.product.iterators;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.ProductTreeIterator;

/**
 * Wraps another iterator and leaves out the software objects whose
 * conditions are not met, together with the beans below them.
 */
public class ConditionalProductTreeIterator implements ProductTreeIterator {
    private ProductTreeIterator iterator;

    public ConditionalProductTreeIterator(ProductTreeIterator iterator) {
        this.iterator = iterator;
    }

    public ProductBean begin() {
        return iterator.begin();
    }

    public ProductBean end() {
        return iterator.end();
    }

    public ProductBean getNext(ProductBean bean) {
        ProductBean next = iterator.getNext(bean);
        while (next != null && next != iterator.end() && !conditionsMet(next)) {
            ProductBean skipped = next;
            next = iterator.getNext(next);
            // Skipping stops at the first bean not below the skipped one, which assumes
            // descendants follow their ancestor contiguously, as in pre-order. The outer loop then
            // checks that bean's conditions too.
            while (next != null && next != iterator.end() && isBelow(skipped, next))
                next = iterator.getNext(next);
        }
        return next;
    }

    private static boolean conditionsMet(ProductBean bean) {
        return !(bean instanceof GenericSoftwareObject) || ((GenericSoftwareObject)bean).conditionsMet();
    }

    private static boolean isBelow(ProductBean ancestor, ProductBean bean) {
        ProductTree tree = ancestor.getProductTree();
        return tree != null && bean.getProductTree() == tree && tree.isDescendant(ancestor, bean);
    }
}
