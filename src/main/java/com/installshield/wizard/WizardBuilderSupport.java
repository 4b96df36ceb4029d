package com.installshield.wizard;

import com.installshield.wizard.service.StringResolverMethodDef;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * What a wizard, its beans and its user interfaces are handed while an
 * installer archive is built.
 */
public interface WizardBuilderSupport {
    public Locale[] getSelectedLocales();

    public Wizard getWizard();

    /**
     * Long build steps can check this and stop early once it is true.
     */
    public boolean isBuildCanceled();

    /**
     * Logs a build event; the type is "err", "wrn" or "dbg" and the details a
     * String or a Throwable.
     */
    public void logEvent(Object source, String type, Object details);

    public void putClass(String className) throws IOException;

    /**
     * Stores a definition; definitions are written when the build ends.
     */
    public void putDefinition(Object bean, Class type, String archivePath) throws IOException;

    public void putPackage(String packageName) throws IOException;

    public void putRequiredService(String serviceName);

    public void putResource(InputStream in, String key) throws IOException;

    /**
     * The three forms differ only in where the resource is read from; the key is what it is stored
     * under.
     */
    public void putResource(String path, String key) throws IOException;

    public void putResource(URL url, String key) throws IOException;

    public void putStringResolverMethod(StringResolverMethodDef method);
}
