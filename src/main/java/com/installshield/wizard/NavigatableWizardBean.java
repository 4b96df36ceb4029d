package com.installshield.wizard;

/**
 * A wizard bean that chooses the navigation its panel offers: a mask of 1
 * back, 2 next, 4 cancel and 8 help; 0 keeps the user interface's choice.
 */
public interface NavigatableWizardBean {
    /**
     * e.g. 1 | 2 = 3 offers back and next only.
     */
    public int getNavigationOptions();
}
