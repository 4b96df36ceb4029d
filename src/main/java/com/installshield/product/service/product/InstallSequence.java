package com.installshield.product.service.product;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.StandardProductTreeIterator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Works out which software objects of a product tree an install takes, in
 * which order. An object is taken when it is active, installable and its
 * conditions are met, and so is every software object above it; with
 * considerAllChildren, the objects below a taken one are taken whether active
 * or not. An object that a taken object requires (resolved by key in the
 * tree) is taken too, with what it holds, even when not selected. Required
 * objects come before the objects that need them; otherwise the tree's order
 * holds.
 */
class InstallSequence {

    /**
     * The software objects to install at or below a bean of a tree.
     */
    static Vector compute(ProductTree tree, ProductBean start, boolean considerAllChildren) {
        Vector taken = new Vector();
        if (tree.getRoot() == null)
            return taken;
        // The root is not forced, so if it is inactive or not installable, nothing below it is
        // taken.
        take(tree, tree.getRoot(), false, considerAllChildren, taken);

        // add what the taken objects require
        for (int i = 0; i < taken.size(); i++) {
            // The loop rereads the size each round, so objects taken here have their own
            // requirements followed too. The contains check stops an object from being taken
            // twice, which ends the loop.
            SoftwareObjectReference[] required = ((SoftwareObject)taken.elementAt(i)).getRequired();
            for (int j = 0; j < required.length; j++) {
                SoftwareObject so = tree.resolveKey(required[j].getKey());
                // Required objects are forced past the active check but must still be installable
                // and meet their conditions.
                if (so != null && !taken.contains(so) && isInstallable((ProductBean)so))
                    take(tree, (ProductBean)so, true, considerAllChildren, taken);
            }
        }

        // tree order, then each object after what it requires
        Vector ordered = new Vector();
        StandardProductTreeIterator it = new StandardProductTreeIterator(tree);
        for (ProductBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            if (taken.contains(b))
                ordered.addElement(b);
        }
        Vector result = new Vector();
        Hashtable placed = new Hashtable();
        for (int i = 0; i < ordered.size(); i++)
            place(tree, (SoftwareObject)ordered.elementAt(i), ordered, placed, result);

        // keep what lies at or below the start bean
        for (int i = result.size() - 1; i >= 0; i--) {
            // Walking backwards keeps the indices still to be visited in place as elements are
            // removed.
            ProductBean b = (ProductBean)result.elementAt(i);
            if (b != start && !tree.isDescendant(start, b))
                result.removeElementAt(i);
        }
        return result;
    }

    /**
     * Whether a bean may be installed when its selection is set aside.
     */
    static boolean isInstallable(ProductBean bean) {
        return bean.isInstallable() && (!(bean instanceof GenericSoftwareObject) || ((GenericSoftwareObject)bean).conditionsMet());
    }

    private static void take(ProductTree tree, ProductBean bean, boolean forced, boolean considerAllChildren, Vector taken) {
        // Actions, and everything below them, are never taken.
        if (bean instanceof ProductAction)
            return;
        if (!forced && !(bean.isActive() && isInstallable(bean)))
            return;
        // Beans that are not software objects are walked through without being added, so taken
        // objects below them still count.
        if (bean instanceof SoftwareObject && !taken.contains(bean))
            taken.addElement(bean);
        Enumeration e = tree.children(bean);
        while (e.hasMoreElements()) {
            ProductBean child = (ProductBean)e.nextElement();
            // A child is forced only with considerAllChildren and when installable. Otherwise it
            // must be active and installable in its own right.
            take(tree, child, considerAllChildren && isInstallable(child), considerAllChildren, taken);
        }
    }

    private static void place(ProductTree tree, SoftwareObject so, Vector ordered, Hashtable placed, Vector result) {
        if (placed.containsKey(so))
            return;
        // Marking before recursing ends requirement cycles. For example, if A needs B and B needs
        // A, placing A adds B and then A.
        placed.put(so, so);
        SoftwareObjectReference[] required = so.getRequired();
        for (int i = 0; i < required.length; i++) {
            SoftwareObject r = tree.resolveKey(required[i].getKey());
            // Only requirements that were taken are placed, so an untaken requirement never enters
            // the result.
            if (r != null && ordered.contains(r))
                place(tree, r, ordered, placed, result);
        }
        result.addElement(so);
    }
}
