package com.installshield.product;

import java.util.EventListener;

/**
 * Listens to the actions of a product tree as they run.
 */
public interface ProductActionListener extends EventListener {
    /**
     * Use getType to tell the four ProductActionEvent types apart.
     */
    public void productActionPerformed(ProductActionEvent event);
}
