package com.installshield.wizard;

/**
 * Creates iterators over wizard trees: standard ones visit every bean, the
 * ones a wizard runs with visit only the active beans whose conditions hold.
 */
public class WizardTreeIteratorFactory {

    /**
     * Returns an iterator over the beans of a tree that are instances of a
     * class, active or not.
     */
    public static WizardTreeIterator createClassTypeIterator(WizardTree tree, Class type) {
        // Filters a standard iterator, so inactive beans and beans whose conditions are false are
        // included.
        return new ClassTypeIterator(createStandardIterator(tree), type);
    }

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

    /**
     * Passes over the beans of a standard iterator that are not of a class.
     */
    private static class ClassTypeIterator implements WizardTreeIterator {
        private WizardTreeIterator iterator;
        private Class type;

        ClassTypeIterator(WizardTreeIterator iterator, Class type) {
            this.iterator = iterator;
            this.type = type;
        }

        public WizardBean begin() {
            return iterator.begin();
        }

        public WizardBean end() {
            return iterator.end();
        }

        public WizardBean getNext(WizardBean bean) {
            WizardBean next = iterator.getNext(bean);
            // Skips beans not of the type; end() always stops the walk, even though it is not
            // checked against the type.
            while (next != end() && !type.isInstance(next))
                next = iterator.getNext(next);
            return next;
        }

        public WizardBean getPrevious(WizardBean bean) {
            WizardBean previous = iterator.getPrevious(bean);
            // Also stops at null or begin(), so a walk back never runs past the start.
            while (previous != null && previous != begin() && !type.isInstance(previous))
                previous = iterator.getPrevious(previous);
            return previous;
        }
    }
}
