package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.util.FileAttributes;

import java.io.IOException;
import java.net.URL;

/**
 * ResourceWriterFactory.
 */
public interface ResourceWriterFactory {

    /**
     * Add a listener to receive archive events.
     */
    void addApplicationArchiveListener(ApplicationArchiveListener l);
    
    /**
     * Creates a resource writer for a data resource.
     */
    ResourceWriter createApplicationResourceWriter(String name);
    
    /**
     * Creates a resource writer for a class resource.
     */
    ResourceWriter createClassResourceWriter(String name);
    
    /**
     * Creates a resource writer for a class definition.
     */
    ResourceWriter createClassWriter(String name);
    
    /**
     * Creates a resource writer for a definition.
     */
    ResourceWriter createDefinitionWriter(String name);

    /**
     * Create a resource writer.
     */
    IndexedResourceWriter createExternalResourceWriter(URL url, int type, String fileName, FileAttributes attributes, long lastModified, String source, byte[] extra, int mediaNumber) throws IOException;
    
    /**
     * Creates a resource writer for a file-system resource.
     * 
     * Prepend the file name with resource root.
     */
    ResourceWriter createFileResourceWriter(String filename);
    
    /**
     * Create a resource writer of a indexed resource.
     */
    IndexedResourceWriter createIndexedResourceWriter(ArchiveIndexEntry entry, String name) throws IOException;

    /**
     * Create a resource writer for a stream resource.
     */
    IndexedResourceWriter createIndexedResourceWriter(URL url, int type, String fileName, FileAttributes attributes, long lastModified, byte[] extra) throws IOException;
    
    /**
     * Create a resource writer for a internal resource.
     */
    IndexedResourceWriter createNormalResourceWriter(ArchiveIndexEntry entry, String name) throws IOException;

    /**
     * Create a resource writer for a internal resource.
     */
    IndexedResourceWriter createNormalResourceWriter(String file) throws IOException;

    /**
     * Creates a resource write.
     * If the writer can handle resources of this type, it will.
     *
     * @throws UnknownResourceTypeException if the writer cannot handle
     * the resource type.
     */
    ResourceWriter createOtherWriter(String name, Object resource) throws UnknownResourceTypeException;
    
    /**
     * Notification that we are done with the fixed resources.
     */
	void finishFixedResources() throws IOException;
        
    /**
     * Returns the archive build info.
     */
    ArchiveBuildInfo getArchiveBuildInfo();

	/**
	 * Declared without documentation. The archive implementation returns the value its
	 * ArchiveWriterOutputStream reports and passes that stream's IOException through.
	 */
	int getCurrentArchiveIndexOffset() 
        throws IOException;

    // the root under which resources are placed
    public String getResourceRoot();
    
    /**
     * Remove this listener.
     */
    void removeApplicationArchiveListener(ApplicationArchiveListener l);

}
