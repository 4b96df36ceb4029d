package com.installshield.wizard;

import com.installshield.qjml.PropertyAccessible;
import com.installshield.util.OperationRejectedException;

/**
 * The tree of beans a wizard runs: a root bean, usually a sequence.
 */
public class WizardTree implements PropertyAccessible {
    private WizardBean root = null;

    /**
     * Adds a bean as the last one of a sequence of the tree.
     */
    public void add(WizardSequence parent, WizardBean child) throws OperationRejectedException {
        // A null parent reaches insert and is refused there.
        insert(parent, parent == null ? 0 : parent.getBeans().length, child);
    }

    /**
     * Returns the index of the bean in its sequence, or -1 for the root or a
     * bean outside the tree.
     */
    public int getChildIndex(WizardBean bean) {
        WizardSequence parent = getParent(bean);
        if (parent != null) {
            WizardBean[] beans = parent.getBeans();
            for (int i = 0; i < beans.length; i++) {
                // Compared by identity, not equals.
                if (beans[i] == bean)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Returns the bean of the tree with the given id, or null.
     */
    public WizardBean getBean(String beanId) {
        WizardTreeIterator iter = WizardTreeIteratorFactory.createStandardIterator(this);
        // Walks every bean between the begin and end markers, active or not; the first id match
        // wins.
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

    /**
     * Puts a bean into a sequence of the tree at an index; refused when the
     * sequence is not in the tree or the index is out of range.
     */
    public void insert(WizardSequence parent, int index, WizardBean child) throws OperationRejectedException {
        // A parent counts as in the tree when it is the root or has a parent itself.
        if (parent == null || child == null || !contains(parent))
            throw new OperationRejectedException();
        WizardBean[] beans = parent.getBeans();
        // An index equal to the length is allowed and appends.
        if (index < 0 || index > beans.length)
            throw new OperationRejectedException();
        WizardBean[] newBeans = new WizardBean[beans.length + 1];
        System.arraycopy(beans, 0, newBeans, 0, index);
        newBeans[index] = child;
        // [a,b,c] with index 1 gives [a,x,b,c].
        System.arraycopy(beans, index, newBeans, index + 1, beans.length - index);
        parent.setBeans(newBeans);
    }

    /**
     * Takes a bean, with what it holds, out of its sequence; refused for the
     * root and for a bean outside the tree.
     */
    public void remove(WizardBean bean) throws OperationRejectedException {
        WizardSequence parent = getParent(bean);
        if (parent == null)
            throw new OperationRejectedException();
        WizardBean[] beans = parent.getBeans();
        int index = getChildIndex(bean);
        WizardBean[] newBeans = new WizardBean[beans.length - 1];
        System.arraycopy(beans, 0, newBeans, 0, index);
        // Removing index 1 from [a,b,c] gives [a,c]; the removed bean keeps its own children.
        System.arraycopy(beans, index + 1, newBeans, index, beans.length - index - 1);
        parent.setBeans(newBeans);
    }

    private boolean contains(WizardBean bean) {
        return bean == root || getParent(bean) != null;
    }

    public void setRoot(WizardBean root) {
        this.root = root;
    }
}
