package com.installshield.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A node of a general tree: it holds a user object and an ordered list of
 * child nodes, and knows its parent. A node belongs to at most one parent;
 * adding it elsewhere detaches it from the old one.
 */
public class GenericTreeNode {
    private Object userObject = null;
    private GenericTreeNode parent = null;
    /**
     * Only this node changes the list; children() hands out a copy, so callers may add or remove
     * while enumerating.
     */
    private Vector children = new Vector();

    public GenericTreeNode() {
    }

    /**
     * Appends a child, detaching it from its old parent first.
     */
    public void addChild(GenericTreeNode child) {
        insertChild(child, children.size());
    }

    /**
     * Inserts a child at an index, detaching it from its old parent first.
     * An index past the end appends.
     */
    public void insertChild(GenericTreeNode child, int index) {
        // Detaching first keeps a node in at most one child list; re-adding to the same parent
        // moves it, and the index then counts the list without it.
        if (child.parent != null)
            child.parent.removeChild(child);
        // A negative index is not clamped and makes insertElementAt throw.
        if (index > children.size())
            index = children.size();
        children.insertElementAt(child, index);
        child.parent = this;
    }

    public Enumeration children() {
        return ((Vector)children.clone()).elements();
    }

    public GenericTreeNode getChildAt(int index) {
        return (GenericTreeNode)children.elementAt(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public GenericTreeNode getFirstChild() {
        return children.isEmpty() ? null : (GenericTreeNode)children.firstElement();
    }

    public GenericTreeNode getLastChild() {
        return children.isEmpty() ? null : (GenericTreeNode)children.lastElement();
    }

    public GenericTreeNode getNextSibling() {
        if (parent == null)
            return null;
        // indexOf goes by equals, which this class leaves as identity.
        int i = parent.children.indexOf(this);
        return i + 1 < parent.children.size() ? (GenericTreeNode)parent.children.elementAt(i + 1) : null;
    }

    public GenericTreeNode getPreviousSibling() {
        if (parent == null)
            return null;
        int i = parent.children.indexOf(this);
        return i > 0 ? (GenericTreeNode)parent.children.elementAt(i - 1) : null;
    }

    public GenericTreeNode getParent() {
        return parent;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }

    public void removeChild(GenericTreeNode child) {
        // Only a node that was a child loses its parent link; any other node is left alone.
        if (children.removeElement(child))
            child.parent = null;
    }

    public void removeAllChildren() {
        // Every child's parent link is cleared, so no removed child still points here.
        for (int i = 0; i < children.size(); i++)
            ((GenericTreeNode)children.elementAt(i)).parent = null;
        children.removeAllElements();
    }
}
