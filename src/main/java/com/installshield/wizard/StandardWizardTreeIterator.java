/*
 * Walks a bean tree in depth-first pre-order. It uses two private marker beans, begin() and end(),
 * as the positions before the first bean and after the last. There are no parent links: each step
 * finds a parent by searching down from the root, and beans are matched by identity. Moving
 * forward tests only each candidate's own conditions. Moving back also tests every ancestor of the
 * candidate.
 */
package com.installshield.wizard;

/**
 * Visits the beans below a root in tree order (a sequence before its
 * beans). A conditional iterator passes over inactive beans, beans whose
 * conditions do not all hold, and everything inside such a sequence.
 */
class StandardWizardTreeIterator implements WizardTreeIterator {
    private WizardBean root;
    private boolean conditional;
    /**
     * Fresh beans that are never in the tree, so they can serve as unique markers.
     */
    private WizardBean begin = new WizardBean();
    private WizardBean end = new WizardBean();

    StandardWizardTreeIterator(WizardBean root, boolean conditional) {
        this.root = root;
        this.conditional = conditional;
    }

    public WizardBean begin() {
        return begin;
    }

    public WizardBean end() {
        return end;
    }

    public WizardBean getNext(WizardBean bean) {
        // Only the first step may go down into the bean's children. After a candidate is rejected,
        // successor is called with descend false, so a rejected sequence is passed over together
        // with its contents.
        WizardBean next = successor(bean, true);
        while (conditional && next != end && !accepts(next))
            next = successor(next, false);
        return next;
    }

    /**
     * Returns the bean before the given one, begin() before the first bean, or
     * null when the bean is not in the tree.
     */
    public WizardBean getPrevious(WizardBean bean) {
        WizardBean previous = predecessor(bean);
        // Going backwards lands inside a sequence without visiting the sequence first, so its
        // ancestors must also hold. A bean whose sequence is rejected is skipped.
        while (conditional && previous != null && previous != begin && !acceptsWithParents(previous))
            previous = predecessor(previous);
        return previous;
    }

    /**
     * Searches depth-first from the given bean for the sequence that holds the target directly.
     * Returns null when the target is that bean itself or is not below it.
     */
    static WizardSequence getParent(WizardBean from, WizardBean bean) {
        if (from instanceof WizardSequence) {
            WizardBean[] beans = ((WizardSequence) from).getBeans();
            for (int i = 0; i < beans.length; i++) {
                if (beans[i] == bean)
                    return (WizardSequence) from;
                WizardSequence parent = getParent(beans[i], bean);
                if (parent != null)
                    return parent;
            }
        }
        return null;
    }

    private boolean accepts(WizardBean bean) {
        if (!bean.isActive())
            return false;
        WizardBeanCondition[] conditions = bean.getConditions();
        for (int i = 0; i < conditions.length; i++) {
            if (!conditions[i].evaluateTrueCondition())
                return false;
        }
        return true;
    }

    private boolean acceptsWithParents(WizardBean bean) {
        // The root has no parent, so the climb ends after the root is checked.
        for (WizardBean b = bean; b != null; b = getParent(root, b)) {
            if (!accepts(b))
                return false;
        }
        return true;
    }

    private static int indexOf(WizardBean[] beans, WizardBean bean) {
        for (int i = 0; i < beans.length; i++) {
            if (beans[i] == bean)
                return i;
        }
        return -1;
    }

    private WizardBean lastDescendant(WizardBean bean) {
        // Follows the last child down to a leaf or an empty sequence, which is the last bean of
        // that subtree in pre-order.
        while (bean instanceof WizardSequence && ((WizardSequence) bean).getBeans().length > 0) {
            WizardBean[] beans = ((WizardSequence) bean).getBeans();
            bean = beans[beans.length - 1];
        }
        return bean;
    }

    private WizardBean predecessor(WizardBean bean) {
        // With no root the tree is empty, so begin comes right before end.
        if (bean == end)
            return root != null ? lastDescendant(root) : begin;
        if (bean == root)
            return begin;
        WizardSequence parent = getParent(root, bean);
        if (parent == null)
            return null;
        int index = indexOf(parent.getBeans(), bean);
        // A first child is preceded by its parent; any other bean by the last bean under its
        // previous sibling. E.g. in root[A, S[B, C]], S is preceded by A, C by B, and end by C.
        return index == 0 ? parent : lastDescendant(parent.getBeans()[index - 1]);
    }

    private WizardBean successor(WizardBean bean, boolean descend) {
        if (bean == begin)
            return root != null ? root : end;
        if (descend && bean instanceof WizardSequence && ((WizardSequence) bean).getBeans().length > 0)
            return ((WizardSequence) bean).getBeans()[0];
        // Climbs until an ancestor has a next sibling; reaching the root means the bean was the
        // last one in the tree. E.g. in root[A, S[B, C]], A is followed by S, C by end, and S
        // without descending by end.
        for (WizardBean current = bean; current != root; ) {
            WizardSequence parent = getParent(root, current);
            if (parent == null)
                return end;
            WizardBean[] beans = parent.getBeans();
            int index = indexOf(beans, current);
            if (index + 1 < beans.length)
                return beans[index + 1];
            current = parent;
        }
        return end;
    }
}
