package com.installshield.product;

/**
 * An install condition in Windows Installer syntax, handed to the MSI form of
 * a product.
 */
public class MSIInstallCondition {
    /**
     * Starts empty rather than null; setCondition stores whatever it is given, null included.
     */
    private String condition = "";

    public MSIInstallCondition() {
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
