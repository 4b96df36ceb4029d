/*
 * Keeps beans in a typed array and finds each one by reflectively reading its key property. Every
 * lookup is a linear scan calling the getter, and put and remove replace the array with a new one
 * of the exact needed length.
 */
package com.installshield.beans;

import java.beans.ConstructorProperties;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A dictionary over an array of beans of one type, each keyed by the value of
 * one of its properties. It is persisted as its element type, key property
 * and array of objects.
 */
public class ObjectArrayDictionary extends Dictionary {
    private Class elementType;
    private String keyProperty;
    private Method keyGetter;
    private Object[] objects;

    /**
     * The names given to ConstructorProperties match getElementType and getKeyProperty, which lets
     * the two values be restored through this constructor.
     */
    @ConstructorProperties({"elementType", "keyProperty"})
    public ObjectArrayDictionary(Class elementType, String keyProperty) throws IntrospectionException {
        this.elementType = elementType;
        this.keyProperty = keyProperty;
        // The getter name is built from the property, so "name" becomes "getName";
        // PropertyDescriptor throws IntrospectionException when elementType has no such method.
        String getter = "get" + Character.toUpperCase(keyProperty.charAt(0)) + keyProperty.substring(1);
        keyGetter = new PropertyDescriptor(keyProperty, elementType, getter, null).getReadMethod();
        // The array is made with the element type so that getObjects can return an array of that
        // type; an empty keyProperty would make charAt throw before this point.
        objects = (Object[])Array.newInstance(elementType, 0);
    }

    public Enumeration elements() {
        Vector v = new Vector();
        for (int i = 0; i < objects.length; i++)
            v.addElement(objects[i]);
        return v.elements();
    }

    /**
     * Returns null for an absent key; a null key throws NullPointerException inside indexOf.
     */
    public Object get(Object key) {
        int i = indexOf(key);
        return i == -1 ? null : objects[i];
    }

    public Class getElementType() {
        return elementType;
    }

    private Object getKey(Object object) {
        try {
            return keyGetter.invoke(object, new Object[0]);
        } catch (Exception e) {
            // Dictionary methods cannot throw checked exceptions, so reflection failures are
            // rethrown unchecked.
            throw new IllegalStateException("cannot read property " + keyProperty + " of " + object + ": " + e);
        }
    }

    public String getKeyProperty() {
        return keyProperty;
    }

    /**
     * Returns the objects, in an array of the element type.
     */
    public Object[] getObjects() {
        // The caller gets a copy, so changing it does not change the dictionary.
        Object[] copy = (Object[])Array.newInstance(elementType, objects.length);
        System.arraycopy(objects, 0, copy, 0, objects.length);
        return copy;
    }

    private int indexOf(Object key) {
        for (int i = 0; i < objects.length; i++) {
            // The first object whose getter result equals the key wins, so duplicate keys hide
            // every later object.
            if (key.equals(getKey(objects[i])))
                return i;
        }
        return -1;
    }

    public boolean isEmpty() {
        return objects.length == 0;
    }

    public Enumeration keys() {
        Vector v = new Vector();
        for (int i = 0; i < objects.length; i++)
            v.addElement(getKey(objects[i]));
        return v.elements();
    }

    /**
     * Replaces the object of the key, or adds the value when the key has
     * none.
     */
    public Object put(Object key, Object value) {
        // Only the key argument is used to find a slot; later lookups see the stored object's own
        // key property.
        if (key == null || value == null)
            throw new NullPointerException();
        int i = indexOf(key);
        if (i != -1) {
            Object old = objects[i];
            objects[i] = value;
            return old;
        }
        // Storing a value that is not of the element type throws ArrayStoreException.
        Object[] newObjects = (Object[])Array.newInstance(elementType, objects.length + 1);
        System.arraycopy(objects, 0, newObjects, 0, objects.length);
        newObjects[objects.length] = value;
        objects = newObjects;
        return null;
    }

    public Object remove(Object key) {
        int i = indexOf(key);
        if (i == -1)
            return null;
        Object old = objects[i];
        // Removal closes the gap: with length 3 and i = 1, element 0 is copied, then element 2
        // moves to index 1.
        Object[] newObjects = (Object[])Array.newInstance(elementType, objects.length - 1);
        System.arraycopy(objects, 0, newObjects, 0, i);
        System.arraycopy(objects, i + 1, newObjects, i, objects.length - i - 1);
        objects = newObjects;
        return old;
    }

    public void setObjects(Object[] objects) {
        // The argument is copied into an array of the element type, so later changes to it have no
        // effect here.
        Object[] copy = (Object[])Array.newInstance(elementType, objects.length);
        System.arraycopy(objects, 0, copy, 0, objects.length);
        this.objects = copy;
    }

    public int size() {
        return objects.length;
    }
}
