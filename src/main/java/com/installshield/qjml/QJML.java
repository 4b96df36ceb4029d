package com.installshield.qjml;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.Expression;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PersistenceDelegate;
import java.beans.PropertyDescriptor;
import java.beans.Statement;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads and writes bean definitions as XML through java.beans.XMLEncoder and
 * XMLDecoder: a bean is written by its properties (those its BeanInfo names,
 * if it has one) that differ from a new instance's. A problem the encoder or
 * decoder reports is an IOException.
 */
public class QJML {

    /**
     * Collects what an encoder or decoder reports instead of printing it.
     */
    private static class Problems implements ExceptionListener {
        /**
         * Every problem reported, in order. Only the first becomes the cause.
         */
        Vector exceptions = new Vector();

        public void exceptionThrown(Exception e) {
            exceptions.addElement(e);
        }

        /**
         * Throws nothing when nothing was reported. With 3 problems the message ends "(and 2 more
         * problems)".
         */
        void check(String what) throws IOException {
            if (exceptions.size() > 0) {
                Exception e = (Exception)exceptions.elementAt(0);
                IOException ioe = new IOException("cannot " + what + ": " + e
                    + (exceptions.size() > 1 ? " (and " + (exceptions.size() - 1) + " more problems)" : ""));
                ioe.initCause(e);
                throw ioe;
            }
        }
    }

    /**
     * A copy made by writing and reading back. Properties marked transient are not written, so the
     * copy has a new instance's values for them.
     */
    public static Object clone(Object bean, Class type) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(bean, type, out);
        return read(new ByteArrayInputStream(out.toByteArray()), type);
    }

    /**
     * Writes a bean whose BeanInfo names only the properties of its own
     * class: the properties of its superclasses are written too, as a bean's
     * properties are its whole class chain's.
     */
    private static final PersistenceDelegate INHERITED_PROPERTIES = new DefaultPersistenceDelegate() {
        protected void initialize(Class type, Object oldInstance, Object newInstance, Encoder out) {
            super.initialize(type, oldInstance, newInstance, out);
            // The encoder calls initialize again for each superclass. The inherited properties are
            // written only on the call for the bean's own class.
            if (oldInstance.getClass() != type)
                return;
            try {
                // Starts with the names the own BeanInfo gives, which super.initialize has already
                // written. put returns non-null for a name already seen, so a nearer class wins.
                Hashtable known = propertyNames(type);
                for (Class c = type.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
                    PropertyDescriptor[] pds = Introspector.getBeanInfo(c).getPropertyDescriptors();
                    for (int i = 0; i < pds.length; i++) {
                        PropertyDescriptor pd = pds[i];
                        // Skips known names, properties lacking a getter or setter, and those
                        // marked transient by getPersistedProperties.
                        if (known.put(pd.getName(), pd) != null || pd.getReadMethod() == null || pd.getWriteMethod() == null
                            || Boolean.TRUE.equals(pd.getValue("transient")))
                            continue;
                        Expression oldGet = new Expression(oldInstance, pd.getReadMethod().getName(), new Object[0]);
                        Object oldValue = oldGet.getValue();
                        Object newValue = new Expression(newInstance, pd.getReadMethod().getName(), new Object[0]).getValue();
                        // The getter is written so the encoder can map the old value to its copy.
                        // out.get then returns that copy for the comparison.
                        out.writeExpression(oldGet);
                        Object writtenValue = out.get(oldValue);
                        // As in the default delegate, the setter is written only when the value
                        // differs from a new instance's.
                        if (newValue == null ? writtenValue != null : !newValue.equals(writtenValue))
                            out.writeStatement(new Statement(oldInstance, pd.getWriteMethod().getName(), new Object[] {oldValue}));
                    }
                }
            } catch (Exception e) {
                // Reported to the listener, not thrown, so write ends with one IOException after
                // close.
                out.getExceptionListener().exceptionThrown(e);
            }
        }
    };

    /**
     * The answer cached per class. Entries are never removed. It is guarded by the synchronized
     * method that uses it.
     */
    private static Hashtable hiding = new Hashtable();

    /**
     * Tells whether the BeanInfo of a class leaves out properties its
     * superclass has.
     */
    private static synchronized boolean hidesInheritedProperties(Class type) {
        // Arrays, interfaces, primitives, Object and java/javax classes keep the encoder's own
        // delegates.
        if (type == null || type.isArray() || type.getSuperclass() == null || type.getName().startsWith("java"))
            return false;
        Boolean hides = (Boolean)hiding.get(type);
        if (hides == null) {
            try {
                Hashtable own = propertyNames(type);
                PropertyDescriptor[] inherited = Introspector.getBeanInfo(type.getSuperclass()).getPropertyDescriptors();
                hides = Boolean.FALSE;
                // Stops at the first superclass property the own BeanInfo leaves out.
                for (int i = 0; i < inherited.length && !hides.booleanValue(); i++)
                    hides = Boolean.valueOf(!own.containsKey(inherited[i].getName()));
            } catch (IntrospectionException e) {
                // A class that cannot be introspected gets the default delegate.
                hides = Boolean.FALSE;
            }
            hiding.put(type, hides);
        }
        return hides.booleanValue();
    }

    private static Hashtable propertyNames(Class type) throws IntrospectionException {
        Hashtable names = new Hashtable();
        PropertyDescriptor[] pds = Introspector.getBeanInfo(type).getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++)
            names.put(pds[i].getName(), pds[i]);
        return names;
    }

    /**
     * Returns the properties of a bean class as introspected without its own
     * BeanInfo, with the named ones marked transient: they hold run-time state
     * and are not written. For the BeanInfo of such a class.
     */
    public static PropertyDescriptor[] getPersistedProperties(Class beanClass, String[] runtimeProperties) {
        try {
            // IGNORE_IMMEDIATE_BEANINFO keeps a BeanInfo that calls this from finding itself, and
            // gives every property of the class chain.
            PropertyDescriptor[] pds = Introspector.getBeanInfo(beanClass, Introspector.IGNORE_IMMEDIATE_BEANINFO).getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++) {
                for (int j = 0; j < runtimeProperties.length; j++) {
                    if (pds[i].getName().equals(runtimeProperties[j]))
                        pds[i].setValue("transient", Boolean.TRUE);
                }
            }
            return pds;
        } catch (IntrospectionException e) {
            // Unchecked, since a BeanInfo's getPropertyDescriptors cannot throw a checked
            // exception.
            throw new Error(e.getMessage());
        }
    }

    /**
     * Returns the MD5 digest of the key followed by the definition read from
     * a URL.
     */
    public static byte[] createDigest(URL definition, Class type, byte[] key) throws IOException {
        MessageDigest md = createMD5();
        // The key goes first. The digest equals the bean overload's only when the URL holds
        // exactly the bytes write produces.
        md.update(key);
        InputStream in = definition.openStream();
        try {
            byte[] buf = new byte[8192];
            int n;
            // Only the n bytes of each read are digested.
            while ((n = in.read(buf)) != -1)
                md.update(buf, 0, n);
        } finally {
            in.close();
        }
        return md.digest();
    }

    /**
     * Returns the MD5 digest of the key followed by the bean's definition.
     */
    public static byte[] createDigest(Object bean, Class type, byte[] key) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(bean, type, out);
        MessageDigest md = createMD5();
        md.update(key);
        md.update(out.toByteArray());
        return md.digest();
    }

    private static MessageDigest createMD5() throws IOException {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Made an IOException so callers handle a single exception type.
            throw new IOException(e.toString());
        }
    }

    public static Object read(URL url, Class type) throws IOException {
        InputStream in = url.openStream();
        try {
            return read(in, type);
        } finally {
            in.close();
        }
    }

    /**
     * Reads one bean, of the given type, with the thread's context class
     * loader. The stream is left open.
     */
    public static Object read(InputStream in, Class type) throws IOException {
        Problems problems = new Problems();
        // Classes are found through the context class loader, so the caller's classes resolve.
        XMLDecoder decoder = new XMLDecoder(in, null, problems, Thread.currentThread().getContextClassLoader());
        Object bean;
        try {
            // Reads only the first object of the document.
            bean = decoder.readObject();
        } catch (RuntimeException e) {
            // no object at all (ArrayIndexOutOfBoundsException) or a broken document
            problems.exceptionThrown(e);
            bean = null;
        }
        // Decoder problems are reported before the type check, so a broken document gives its own
        // message.
        problems.check("read " + type.getName());
        // isInstance is false for null, so an empty definition is an error too.
        if (!type.isInstance(bean))
            throw new IOException("cannot read " + type.getName() + ": definition holds " + (bean == null ? "null" : bean.getClass().getName()));
        return bean;
    }

    public static void write(Object bean, Class type, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            write(bean, type, out);
        } finally {
            out.close();
        }
    }

    /**
     * Writes a bean. The stream is flushed but left open.
     */
    public static void write(Object bean, Class type, OutputStream out) throws IOException {
        Problems problems = new Problems();
        // XMLEncoder.close writes the end of the document and closes its stream
        XMLEncoder encoder = new XMLEncoder(new FilterOutputStream(out) {
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            public void close() throws IOException {
                flush();
            }
        }) {
            public PersistenceDelegate getPersistenceDelegate(Class type) {
                return hidesInheritedProperties(type) ? INHERITED_PROPERTIES : super.getPersistenceDelegate(type);
            }
        };
        encoder.setExceptionListener(problems);
        try {
            encoder.writeObject(bean);
        } finally {
            // close ends the document and flushes it. It runs even when writing failed.
            encoder.close();
        }
        // Checked after close, since problems can be reported while close writes out.
        problems.check("write " + type.getName());
    }
}
