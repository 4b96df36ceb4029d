package com.installshield.product;

import com.installshield.util.GenericTreeNode;

/**
 * Walks a product tree, or the part below one bean, in pre-order: the start
 * bean first, then each child before its own children.
 */
public class StandardProductTreeIterator implements ProductTreeIterator {
    /**
     * Sentinels compared by identity; they are never nodes of a tree.
     */
    static final ProductBean BEGIN = new ProductBean();
    static final ProductBean END = new ProductBean();

    private ProductBean start;

    public StandardProductTreeIterator(ProductTree tree) {
        start = tree.getRoot();
    }

    public StandardProductTreeIterator(ProductBean bean) {
        start = bean;
    }

    public ProductBean begin() {
        return BEGIN;
    }

    public ProductBean end() {
        return END;
    }

    public ProductBean getNext(ProductBean bean) {
        if (bean == BEGIN)
            return start != null ? start : END;
        // A bean without a tree node has no children or siblings to visit, so the walk ends.
        if (bean == null || bean == END || bean.node == null)
            return END;
        GenericTreeNode n = bean.node.getFirstChild();
        if (n != null)
            return (ProductBean)n.getUserObject();
        // climb until a node has a next sibling, without leaving the start bean
        for (n = bean.node; n != null && n != start.node; n = n.getParent()) {
            GenericTreeNode sibling = n.getNextSibling();
            if (sibling != null)
                return (ProductBean)sibling.getUserObject();
        }
        return END;
    }
}
