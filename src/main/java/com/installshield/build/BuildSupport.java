/*
 * Wraps one build's archive writer, services definition and dialog database behind the builder
 * interfaces. putClass, putPackage and the putResource forms pass straight to the writer.
 * putDefinition only queues a bean with its type and archive path until writeDefinitions hands
 * them over in the order they were put. putRequiredService and putStringResolverMethod add to the
 * shared services definition, skipping a name or class already present. logEvent counts each event
 * whose type starts with "err", and getErrorCount reports that count.
 */
package com.installshield.build;

import com.installshield.archive.ArchiveBuilderSupport;
import com.installshield.archive.ArchiveWriter;
import com.installshield.boot.CoreFileUtils;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.event.EventBuilderSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.AdvancedWizardBuilderSupport;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * What the wizard, its beans and the product beans are handed while an
 * installer is built: it puts classes and resources into the installer's
 * archive writer, collects the services and string resolvers the run time
 * needs, and keeps the definitions, which are written when the build ends
 * since a wizard still changes itself after putting its own.
 */
public class BuildSupport implements AdvancedWizardBuilderSupport, ProductBuilderSupport, ArchiveBuilderSupport, EventBuilderSupport {
    private Wizard wizard;
    private ArchiveWriter writer;
    private ServicesDefinition services;
    private ISDatabaseDef database;
    /**
     * Maps a service name to a line of tokens, loaded from services.properties in this class's
     * package; putRequiredService uses the first two tokens of the line.
     */
    private Properties knownServices = new Properties();
    /**
     * Each element is an Object[] of bean, Class and archive path, held until writeDefinitions.
     */
    private Vector definitions = new Vector();
    private Vector uninstallerExclusions = new Vector();
    private int errors = 0;

    public BuildSupport(Wizard wizard, ArchiveWriter writer, ServicesDefinition services, ISDatabaseDef database) throws IOException {
        this.wizard = wizard;
        this.writer = writer;
        this.services = services;
        this.database = database;
        InputStream in = BuildSupport.class.getResourceAsStream("services.properties");
        knownServices.load(in);
        in.close();
    }

    public void addEvent(String eventName, String eventUUID) {
        // An event already in the database keeps its existing UUID, and the given one is ignored.
        if (database.getEventByName(eventName) == null)
            database.createEvent(eventName, eventUUID);
    }

    public void addEventJavaAction(String eventName, String methodName, int order) {
        // Precondition: the event already exists in the database, for example through addEvent.
        database.getEventByName(eventName).addJavaAction(methodName, order);
    }

    public void excludeUninstallerResource(String resourceName) {
        uninstallerExclusions.addElement(resourceName);
    }

    public int getErrorCount() {
        return errors;
    }

    public ISDatabaseDef getISDatabaseDef() {
        return database;
    }

    /**
     * Only the JVM's default locale is offered as selected.
     */
    public Locale[] getSelectedLocales() {
        return new Locale[] {Locale.getDefault()};
    }

    /**
     * Returns the resources kept out of the uninstaller's copy of the
     * installer's resources.
     */
    public String[] getUninstallerExclusions() {
        String[] list = new String[uninstallerExclusions.size()];
        uninstallerExclusions.copyInto(list);
        return list;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public ArchiveWriter getWriter() {
        return writer;
    }

    /**
     * A build run through this support never reports itself as canceled.
     */
    public boolean isBuildCanceled() {
        return false;
    }

    public void logEvent(Object source, String type, Object details) {
        // Errors are counted before the debug filter, so any type starting with "err" counts even
        // when nothing is printed.
        if (type.startsWith("err"))
            errors++;
        // "dbg" events are printed only when the is.debug system property is set.
        if (type.startsWith("dbg") && System.getProperty("is.debug") == null)
            return;
        String name = source == null ? "" : source.getClass().getName();
        // The source is printed by its simple class name: a class com.x.Foo gives "Foo", and a
        // null source gives "".
        System.err.println(type + ": " + name.substring(name.lastIndexOf('.') + 1) + ": " + details);
        if (details instanceof Throwable && System.getProperty("is.debug") != null)
            ((Throwable)details).printStackTrace();
    }

    public void putClass(String className) throws IOException {
        writer.putClass(className);
    }

    public void putDefinition(Object bean, Class type, String archivePath) throws IOException {
        definitions.addElement(new Object[] {bean, type, archivePath});
    }

    public void putPackage(String packageName) throws IOException {
        writer.putPackage(packageName);
    }

    public void putRequiredService(String serviceName) {
        // A service already in the definition is left unchanged.
        if (services.getServiceDef(serviceName) != null)
            return;
        String known = knownServices.getProperty(serviceName);
        if (known == null) {
            logEvent(this, "err", "Unknown service " + serviceName);
            return;
        }
        StringTokenizer st = new StringTokenizer(known);
        // The entry's first token becomes the ServiceDef's second argument and its second token
        // the third, so an entry needs at least two tokens.
        services.putServiceDef(new ServiceDef(serviceName, st.nextToken(), st.nextToken()));
    }

    public void putResource(InputStream in, String key) throws IOException {
        // The stream is copied to a temporary file because the writer is given a path here; both
        // streams are closed even when the copy fails, so the caller must not reuse in.
        String file = CoreFileUtils.createTempFile();
        OutputStream out = new FileOutputStream(file);
        try {
            CoreFileUtils.copy(in, out);
        } finally {
            out.close();
            in.close();
        }
        writer.putNormalResource(file, key);
    }

    public void putResource(String path, String key) throws IOException {
        writer.putNormalResource(path, key);
    }

    public void putResource(URL url, String key) throws IOException {
        writer.putNormalResource(url, key);
    }

    public void putStringResolverMethod(StringResolverMethodDef method) {
        for (int i = 0; i < services.getStringResolverMethodCount(); i++) {
            // Resolvers are matched by class name only, so a second def for a class already
            // present is dropped whatever its other values.
            if (services.getStringResolverMethod(i).getClassName().equals(method.getClassName()))
                return;
        }
        services.putStringResolverMethod(method);
    }

    /**
     * Writes the definitions put during the build into the archive writer.
     */
    public void writeDefinitions() throws IOException {
        for (int i = 0; i < definitions.size(); i++) {
            Object[] def = (Object[])definitions.elementAt(i);
            writer.putDefinition(def[0], (Class)def[1], (String)def[2]);
        }
        // The queue is emptied so a later call does not write the same definitions again.
        definitions.removeAllElements();
    }
}
