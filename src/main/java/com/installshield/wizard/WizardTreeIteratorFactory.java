package com.installshield.wizard;

/**
 * Creates iterators over wizard trees: standard ones visit every bean, the
 * ones a wizard runs with visit only the active beans whose conditions hold.
 */
public class WizardTreeIteratorFactory {

    public static WizardTreeIterator createMultiWizardIterator(WizardBean root, Wizard wizard) {
        return new StandardWizardTreeIterator(root, true);
    }

    public static WizardTreeIterator createMultiWizardIterator(WizardTree tree, Wizard wizard) {
        return createMultiWizardIterator(tree.getRoot(), wizard);
    }

    public static WizardTreeIterator createStandardIterator(WizardBean root) {
        return new StandardWizardTreeIterator(root, false);
    }

    public static WizardTreeIterator createStandardIterator(WizardTree tree) {
        return createStandardIterator(tree.getRoot());
    }
}
