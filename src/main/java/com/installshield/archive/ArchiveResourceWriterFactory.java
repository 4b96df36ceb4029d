/*
 * Builds resource writers that all append to one shared ArchiveWriterOutputStream. Each writer is
 * paired with an ArchiveWriterEntry that carries an archive name and, for the indexed kinds, a
 * reference string from getIndexRef. Some creators first register a new entry in the stream's
 * archive index and derive the archive name from it. Others take an existing ArchiveIndexEntry
 * from the caller. Either way, the writer is wrapped in an IndexedResourceWriter together with
 * that index entry, while listener calls, finishing fixed resources and the index offset are
 * passed straight to the stream, which also serves as the build info.
 */
package com.installshield.archive;

import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.CoreURLUtils;
import com.installshield.util.FileAttributes;
import com.installshield.util.MD5;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ArchiveResourceWriterFactory extends DefaultResourceWriterFactory {

    /**
     * The single stream every writer made here writes to; getArchiveBuildInfo returns this same
     * object, so the stream type must also be an ArchiveBuildInfo.
     */
    private ArchiveWriterOutputStream out;
    
    public ArchiveResourceWriterFactory( ArchiveWriterOutputStream out, String resourceRoot ) throws IOException {
		super( resourceRoot );
        this.out = out;
	}

    public void addApplicationArchiveListener(ApplicationArchiveListener l) {
        out.addApplicationArchiveListener(l);
    }

    public ResourceWriter createApplicationResourceWriter(String name) {
        // Application resources get writer kind 1 and no index reference, so they are not tied to
        // any archive index entry.
        return new ArchiveResourceWriter( out, new ArchiveWriterEntry(1, name) );
    }

    public IndexedResourceWriter createExternalResourceWriter(URL url, int type, String fileName, FileAttributes attributes, long lastModified, String source, byte[] extra, int mediaNumber) throws IOException {
        // The index entry is added first so that its entry number and reference exist for the
        // writer entry below; if a later step throws, the index entry has already been added.
        ArchiveIndexEntry indexEntry = out.addExternalFileToArchiveIndex(url, type, fileName, attributes, lastModified, source, extra, mediaNumber);

        String archiveName = fileName;
        String protocol = url.getProtocol();
        // Only plain file and ismpfile URLs are checked on disk; for any other protocol the name
        // is kept as given, even if it names a directory.
        if ((protocol.equals("file")) || (protocol.equals("ismpfile"))) {
            String fileLoc = url.getFile();

            // decode file location as it may contain unsafe url characters
            if(protocol.equals("ismpfile"))  fileLoc = CoreURLUtils.decode(fileLoc);
            
            // if its a directory append the separator char
            File fileEntryFile = new File(fileLoc);
            // A directory gets a trailing separator on its archive name; a path that does not
            // exist counts as a file, since isDirectory returns false for it.
            if (fileEntryFile.isDirectory())
                archiveName = CoreFileUtils.appendSeparator(archiveName);
        }

        // add the source just as a prefix to the archiveName.
        if((source != null) && (source.length() > 0))
            archiveName = CoreFileUtils.createFileName(source,archiveName);

        // A kind 0 writer entry whose reference follows the index entry's resource type; the index
        // entry number and media number link the written data back to the index.
        ArchiveWriterEntry entry = new ArchiveWriterEntry(0, archiveName, getIndexRef(indexEntry) );
        entry.setArchiveIndex(indexEntry.entryNumber);
        entry.setMediaNumber(mediaNumber);

        return new IndexedResourceWriter( new ArchiveResourceWriter( out, entry ), indexEntry );
    }

    public IndexedResourceWriter createIndexedResourceWriter(ArchiveIndexEntry indexEntry, String name) throws IOException {
        // create the writer entry
        ArchiveWriterEntry writerEntry = new ArchiveWriterEntry(3, name, getIndexRef(indexEntry) );
        writerEntry.setArchiveIndex(indexEntry.entryNumber);
        return new IndexedResourceWriter( new ArchiveResourceWriter( out, writerEntry ), indexEntry );
    }

    public IndexedResourceWriter createIndexedResourceWriter(URL url, int type, String fileName, FileAttributes attributes, long lastModified, byte[] extra) throws IOException {
        // create the index entry
        ArchiveIndexEntry indexEntry = out.addIndexedFileToArchiveIndex( url, type, fileName, attributes, lastModified, extra );
        String md5Name = MD5.toHex(indexEntry.digest);
        
        // The name comes from the content digest, not from fileName; for example, a resource root
        // of res gives res/md5/ followed by the hex digest on a system whose separator is /,
        // because createFileName adds a separator after md5.
        String archiveName = createFileName( (getResourceRoot() + File.separatorChar + "md5"), md5Name );
        
        // create the writer entry
        ArchiveWriterEntry writerEntry = new ArchiveWriterEntry(3, archiveName, getIndexRef(indexEntry) );
        writerEntry.setArchiveIndex(indexEntry.entryNumber);
        
        return new IndexedResourceWriter( new ArchiveResourceWriter( out, writerEntry ), indexEntry );
    }

    public IndexedResourceWriter createNormalResourceWriter(ArchiveIndexEntry indexEntry, String name) throws IOException {
        // create the writer entry
        ArchiveWriterEntry writerEntry = new ArchiveWriterEntry(2, name, getIndexRef(indexEntry) );
        writerEntry.setArchiveIndex(indexEntry.entryNumber);
        
        return new IndexedResourceWriter( new ArchiveResourceWriter( out, writerEntry ), indexEntry );
    }

    public IndexedResourceWriter createNormalResourceWriter(String name) throws IOException {
        // create the index entry
        ArchiveIndexEntry indexEntry = out.addNormalFileToArchiveIndex(name);
        // The caller's name goes directly under the resource root; for example, root res and name
        // a.txt give res/a.txt where the separator is /.
        String archiveName = createFileName(getResourceRoot(), name);
        
        // create the writer entry
        ArchiveWriterEntry writerEntry = new ArchiveWriterEntry(2, archiveName, getIndexRef(indexEntry) );
        writerEntry.setArchiveIndex(indexEntry.entryNumber);
        return new IndexedResourceWriter( new ArchiveResourceWriter( out, writerEntry ), indexEntry );
    }

	public void finishFixedResources() 
        throws IOException {
        out.finishFixedResources();
    }

    /**
     * Exposes the underlying output stream as build info.
     */
    public ArchiveBuildInfo getArchiveBuildInfo() {
        return out;
    }

    public int getCurrentArchiveIndexOffset() 
        throws IOException {
        return out.getCurrentArchiveIndexOffset();
    }

    /**
     * Get the index ref string.
     */
    public static String getIndexRef(ArchiveIndexEntry index) throws IOException {
        // The prefix is the resource type; type 2 joins start media number, source and file name
        // with bars, so 1, disk and a.txt give 2:1|disk|a.txt.
        String ref;
        switch (index.resourceType) {
            case 0:
                ref = "0:" + index.fileName;
                break;
                
            case 1:
                ref = "1:" + MD5.toHex(index.digest);
                break;
                
            case 2:
                ref = new StringBuffer("2:")
                        .append(index.startMediaNumber)
                        .append("|")
                        .append(index.source)
                        .append("|")
                        .append(index.fileName).toString();
                break;

            default:
                // Any other resource type gives a null reference, which the callers pass into the
                // writer entry unchanged.
                ref = null;
        }
        return ref;
    }

    public void removeApplicationArchiveListener(ApplicationArchiveListener l) {
        out.removeApplicationArchiveListener(l);
    }

}
