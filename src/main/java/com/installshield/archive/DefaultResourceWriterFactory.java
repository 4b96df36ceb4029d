package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.util.ClassUtils;
import com.installshield.util.FileAttributes;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Base ResourceWriterFactory that resolves names against a resource root.
 */
public abstract class DefaultResourceWriterFactory implements ResourceWriterFactory {

	// the resource root
	private String resourceRoot;

	/**
	 * Constructor for this factory.
	 */
	public DefaultResourceWriterFactory( String resourceRoot )
		throws IOException
	{
		// The root is stored unchecked. A null root makes every createFileName call on it throw
		// NullPointerException.
		this.resourceRoot = resourceRoot;
	}

    /**
     * Add a listener to receive archive events.
     */
    public abstract void addApplicationArchiveListener(ApplicationArchiveListener l);
    
    /**
     * Create a resource writer for a data resource.
     */
    public abstract ResourceWriter createApplicationResourceWriter(String name);
    
    /*
     * @see ResourceWriterFactory.createClassResourceWriter().
     */
    public ResourceWriter createClassResourceWriter(String name) {
		// Class resources go through the data-resource path under the unchanged name. They are not
		// placed under the resource root.
		return createApplicationResourceWriter(name);
	}
    /*
     * @see ResourceWriterFactory.createClassWriter().
     */
    public ResourceWriter createClassWriter(String name) {
		// The class name is converted to a class file name first. Like class resources, it is not
		// prefixed with the resource root.
		String classFileName = ClassUtils.getClassFileName(name);
        return createApplicationResourceWriter(classFileName);
	}
    
    /*
     * @see ResourceWriterFactory.createDefinitionWriter().
     */
    public ResourceWriter createDefinitionWriter(String name) {
		return createApplicationResourceWriter(createFileName(getResourceRoot(), name));
	}

    /**
     * Create a resource writer for a file-system resource.
     */
    public abstract IndexedResourceWriter createExternalResourceWriter(URL url, int type, String fileName, FileAttributes attributes, long lastModified, String source, byte[] extra, int mediaNumber) throws IOException;
    
    /**
     * create a filename.
     */
    protected String createFileName(String parent, String file) {
        // A separator is added only when the parent lacks one, and "/" counts on every platform.
        // So "res/" and "a.txt" give "res/a.txt", while "res" gives "res", then File.separator,
        // then "a.txt".
        if(parent.endsWith("/") || parent.endsWith(File.separator))
            return parent + file;
        else
            return parent + File.separator + file;
    }

    /*
     * @see ResourceWriterFactory.createFileResourceWriter().
     */
    public ResourceWriter createFileResourceWriter(String name) {
        return createApplicationResourceWriter(createFileName(getResourceRoot(), name));
    }
    /**
     * Create a resource writer for an existing index entry.
     */
    public abstract IndexedResourceWriter createIndexedResourceWriter(ArchiveIndexEntry entry, String name) 
                throws IOException;

    /**
     * Create a resource writer for an indexed resource.
     */
    public abstract IndexedResourceWriter createIndexedResourceWriter(URL url, int type, String fileName, FileAttributes attributes, long lastModified, byte[] extra) throws IOException;

    /**
     * Create a resource writer for a internal resource.
     */
    public abstract IndexedResourceWriter createNormalResourceWriter(ArchiveIndexEntry entry, String name) 
                throws IOException;

    /**
     * Create a resource writer for a internal resource.
     */
    public abstract IndexedResourceWriter createNormalResourceWriter(String file) throws IOException;

    /**
     * Creates a resource write.
     * If the writer can handle resources of this type, it will.
     *
     * @throws UnknownResourceTypeException if the writer cannot handle
     * the resource type.
     */
    public ResourceWriter createOtherWriter(String name, Object resource) throws UnknownResourceTypeException {
        // By default every other resource is rejected. A subclass overrides this to accept the
        // kinds it can write.
        throw new UnknownResourceTypeException(name);
    }

    /**
     * Flush the fixed resources
     */
	public abstract void finishFixedResources() throws IOException;

    /**
     * Returns the archive build info.
     */
    public abstract ArchiveBuildInfo getArchiveBuildInfo();
    
	public abstract int getCurrentArchiveIndexOffset() 
        throws IOException;
    
    public String getResourceRoot() {
        return resourceRoot;
    }

    /**
     * Remove this listener.
     */
    public abstract void removeApplicationArchiveListener(ApplicationArchiveListener l);

}
