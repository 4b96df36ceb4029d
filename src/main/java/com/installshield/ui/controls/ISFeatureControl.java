package com.installshield.ui.controls;

/**
 * A tree of the product's features to choose from at run time.
 */
public interface ISFeatureControl extends ISControl {
}
