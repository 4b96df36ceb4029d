package com.installshield.product;

/**
 * Walks beans of a product tree. begin() and end() are markers, not beans of
 * the tree: getNext(begin()) gives the first bean and getNext of the last
 * bean gives end().
 */
public interface ProductTreeIterator {
    public ProductBean begin();

    public ProductBean end();

    /**
     * Loops run from getNext(begin()) until the result is end(), compared by identity.
     */
    public ProductBean getNext(ProductBean bean);
}
