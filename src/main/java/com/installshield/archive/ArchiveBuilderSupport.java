package com.installshield.archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * What the beans of a build are handed to add what they need to the archive
 * being built: classes, packages, resources, the services they require, and
 * a log.
 */
public interface ArchiveBuilderSupport {

    /**
     * Logs a build event; the type is "err", "wrn" or "dbg" and the details a
     * String or a Throwable.
     */
    public void logEvent(Object source, String type, Object details);

    public void putClass(String className) throws IOException;

    public void putPackage(String packageName) throws IOException;

    public void putRequiredService(String serviceName);

    public void putResource(InputStream in, String key) throws IOException;

    public void putResource(String path, String key) throws IOException;
}
