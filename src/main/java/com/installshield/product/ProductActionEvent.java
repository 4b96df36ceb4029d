package com.installshield.product;

import java.util.EventObject;

/**
 * Tells the listeners of a product tree that one of its actions is about to
 * run or has run.
 */
public class ProductActionEvent extends EventObject {
    public static final int INSTALLING = 1;
    public static final int INSTALLED = 2;
    public static final int UNINSTALLING = 3;
    public static final int UNINSTALLED = 4;

    private int type;

    /**
     * The type is not checked against the four constants.
     */
    public ProductActionEvent(ProductAction action, int type) {
        super(action);
        this.type = type;
    }

    public ProductAction getAction() {
        // The cast holds because the only constructor takes a ProductAction as the source.
        return (ProductAction)getSource();
    }

    public int getType() {
        return type;
    }
}
