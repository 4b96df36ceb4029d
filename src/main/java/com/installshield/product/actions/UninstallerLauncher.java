package com.installshield.product.actions;

import com.installshield.product.Locatable;
import com.installshield.product.ProductTree;

/**
 * The launcher of a product's uninstaller, which the product tree holds
 * beside its beans: an uninstaller launcher (purpose 2) written in the
 * uninstaller's folder, after the uninstaller.
 */
public class UninstallerLauncher extends Launcher implements Locatable {

    public UninstallerLauncher() {
        // Every new instance starts as an uninstaller launcher (purpose 2).
        setLauncherPurpose((byte)2);
    }

    /**
     * Returns the install location of the tree's uninstaller archive.
     */
    public String getInstallLocation() {
        ProductTree tree = getProductTree();
        // Null while the bean is in no tree or the tree has no uninstaller archive.
        if (tree == null || tree.getUninstallerArchive() == null)
            return null;
        return tree.getUninstallerArchive().getInstallLocation();
    }
}
