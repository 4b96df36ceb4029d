package com.installshield.wizard;

import com.installshield.qjml.PropertyAccessible;

/**
 * The tree of beans a wizard runs: a root bean, usually a sequence.
 */
public class WizardTree implements PropertyAccessible {
    private WizardBean root = null;

    /**
     * Returns the bean of the tree with the given id, or null.
     */
    public WizardBean getBean(String beanId) {
        WizardTreeIterator iter = WizardTreeIteratorFactory.createStandardIterator(this);
        for (WizardBean bean = iter.getNext(iter.begin()); bean != iter.end(); bean = iter.getNext(bean)) {
            if (bean.getBeanId().equals(beanId))
                return bean;
        }
        return null;
    }

    /**
     * Returns the sequence that holds the bean, or null for the root or a bean
     * outside the tree.
     */
    public WizardSequence getParent(WizardBean bean) {
        return StandardWizardTreeIterator.getParent(root, bean);
    }

    public WizardBean getRoot() {
        return root;
    }

    public void setRoot(WizardBean root) {
        this.root = root;
    }
}
