/*
 * Adds whole installer assemblies to the install archive built by the base writer, in one of two
 * modes chosen by getSpanAssemblies(). putAssembly rejects a repeat of the same UUID and version,
 * then either embeds the assembly's resources below its install-data path with a media map
 * (addAssembly) or hands each resource to the inherited put methods with a resource map
 * (spanAssembly). Both modes walk the assembly's index with a rising counter and note the
 * resources they stored. They then copy the assembly's own archive through an inner filtering
 * writer, so the install data stored last leaves those resources out. The assemblyKeys table,
 * shared by putAssembly and storeAssemblyKey, holds each assembly already added.
 */
package com.installshield.archive.writers;

import com.installshield.archive.ArchiveEntry;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterEntry;
import com.installshield.archive.ArchiveWriterOutputStream;
import com.installshield.archive.ArchiveWriterZipOutputStream;
import com.installshield.archive.ResourceReaderFactory;
import com.installshield.archive.ResourceWriterFactory;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.archive.index.ArchiveIndexAccessor;
import com.installshield.archive.index.ArchiveIndexEntry;
import com.installshield.archive.index.ArchiveIndexMap;
import com.installshield.archive.index.ArchiveIndexMapWriter;
import com.installshield.boot.AssemblyInf;
import com.installshield.boot.BootResourceCache;
import com.installshield.boot.CoreFileUtils;
import com.installshield.util.FileAttributes;
import com.installshield.wizard.service.LocalWizardServicesManager;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.WizardServicesImpl;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipException;

public abstract class AbstractInstallWriter extends BaseInstallWriter {
	/**
	 * Used as a set of assemblies already added: keys come from createAssemblyKey, the value is
	 * always the empty string, and only key presence is ever checked.
	 */
	private Hashtable assemblyKeys = new Hashtable();
	
protected AbstractInstallWriter(String log, String diskPath, String ipReference, String resReference, String productName,
	String productDescription, String productVersion, int suggestedSegmentSize, int maxSegmentCount, 
	String languageCodesString, String defaultLanguage, String platform, String os, String osVersion,
	ArchiveTypeInfo archiveTypeInfo) throws IOException {

	super(log, diskPath, ipReference, resReference, productName, productDescription, productVersion, 
		suggestedSegmentSize, maxSegmentCount, languageCodesString, defaultLanguage, 
		platform, os, osVersion, archiveTypeInfo);
}
	/**
	 * Embeds the assembly without spanning: normal and indexed resources become entries under the
	 * assembly's install-data path, the media map gets one entry number per resource read, and the
	 * filtered assembly archive is stored as install data. The services loaded from the assembly
	 * are shut down in the finally block whatever the outcome, and a ServiceException surfaces as
	 * an IOException carrying only its message.
	 */
	private void addAssembly(String installerPath, BootResourceCache cache, AssemblyInf assemblyInf) throws IOException {
		String uuid = assemblyInf.getAssemblyUUID(),
			   version = assemblyInf.getAssemblyVersion();
			   
		WizardServices services = null;
	 
		try {
		   // create a services manager from the assembly 
		   services = LocalWizardServicesManager.loadWizardServices(installerPath, null);
		   
		   // get the reader 
		   ArchiveIndexAccessor reader = services.getArchiveIndexAccessor();
		   
		// determine if there are any resources
   		boolean resourcesExist = false;
        // The loop has no bound of its own: it stops at the first index where any step inside the
        // try throws, and that is how the end of the index is found; resources after that index
        // are not visited.
        boolean done = false;
        int index = 0;
        // Keys are the "/id/name" paths of normal resources embedded here, so
        // AssemblyResourceFilter can leave them out of the install data; the values are unused.
        Hashtable filteredResources = new Hashtable();
        
        // Id reported by the loaded services; it, not the UUID, is the first path segment that
        // AssemblyResourceFilter compares entry names against.
        String origAssemblyId = services.getId();
        		   		
		// get resource names (to store in media map)
		String mediaMapRootName = cache.getRelInstallDataPath(uuid, version);
	   
	    // The media map gets one entry for each readable index, as the resource map of a spanned
	    // assembly does; embedded resources keep their entry numbers.
	    ArchiveIndexMapWriter mapWriter = ArchiveIndexMap.getWriter(cache.getRelMediaMapFilePath(uuid, version));
	   
	    while (!done) {
	    	try {
	    		
			    // Copies every index field, so the embedded entry keeps the assembly's own entry
			    // number, digest, media numbers and attributes.
			    ArchiveIndexEntry entry = new ArchiveIndexEntry(reader.getEntryNumber(index),
														reader.getDigest(index),
														reader.getFileName(index),
														reader.getType(index),
														reader.getSize(index),
														reader.getStartMediaNumber(index),
														reader.getEndMediaNumber(index),
														reader.isDuplicateResource(index),
														reader.getAttributes(index),
														reader.getLastModified(index),
														(byte)reader.getResourceType(index),
														reader.getSource(index),
														reader.getExtra(index));
			    
			   	int type = reader.getResourceType(index);
			   	
			   	String fileName = reader.getFileName(index);
		   	
			   	// Normal resources (type 0) are stored under their file name and recorded in
			   	// filteredResources; indexed resources (type 1) go under the id's md5 folder by
			   	// MD5 name.
			   	if (type == 0) {
		    		
		    		// embed normal resource file      		
		    		URL url = services.getNormalResource(index);
		    		
		    		String entryNamePart = createResourcePath(origAssemblyId, fileName);
		    		
		    		putNormalAssemblyResource(url, entry, mediaMapRootName + "/" + entryNamePart);
		    		
					filteredResources.put(createResourcePath(origAssemblyId, fileName), "");    
					    		
		    	} else if (type == 1) {
		        	
		        	URL url = services.getIndexedResource(index);
		        	
		        	// The id/md5/<md5Name> path lies inside the md5 folder that
		        	// AssemblyResourceFilter drops as a whole, so these need no entry in
		        	// filteredResources.
		        	String md5Name = reader.getMD5Name(index),
					           entryNamePart = origAssemblyId + "/" + "md5" 
									+ "/" + md5Name;
								
		        	
		        	// embed indexed resource file
		        	putIndexedAssemblyResource(url, entry, mediaMapRootName + "/" + entryNamePart);
		        	
		    	} else if (type != 2) {
		    		// external resources (type 2) are not embedded
		    		logEvent("err", "unknown resource type in assembly: " + type);
		    	}
		    	
				// Set for every resource read without an exception, including type 2 and unknown
				// types, so one such entry is enough for the install data to be filtered and the
				// media map stored.
				resourcesExist = true;
				// Reached only when nothing above threw, so map entries follow indexes 0, 1, 2 and
				// so on in order up to where the loop stopped.
				mapWriter.createEntry(entry.entryNumber);
		    } catch (Exception e) {
		    	done = true;
		    }
		    index++;
        }
        // Closed before its temp file is copied into the archive below.
        mapWriter.close();

   	    String installDataEntryFileName = installerPath;
		    
   		// With no resource read, the original assembly file is stored unchanged and no media map
   		// is stored.
   		if (resourcesExist) {
	        
	        String tempFileName = filterAssemblyResources(installerPath, origAssemblyId, filteredResources);
	        
	        // The media map is stored from the temp file written above.
	        String mediaMapFile = mapWriter.getTempIndexName();
	        
	        String mediaMapName = cache.getRelMediaMapFilePath(uuid, version);
	        
	        putInstallerResource(mediaMapFile, mediaMapName);

   			installDataEntryFileName = tempFileName;
   		}
		
   		String installDataName = cache.getRelInstallDataFilePath(uuid, version);
  		// Stored last, from either the filtered temp archive or the untouched assembly file.
  		putInstallerResource(installDataEntryFileName, installDataName);
  			
	  } catch (ServiceException e) {
	  	throw new IOException("error while adding assembly to archive: " + e.getMessage());
	  } 
	  finally {
	  	if (services != null) {
	  		((WizardServicesImpl)services).shutdown();
	  	}
	  }
	}
	/**
	 * Delegates to the base writer's assembly writer; assemblyKeys is not consulted.
	 */
	public void addAssemblyDependency(String assemblyUUID, String assemblyVersion, String dependencyUUID) {
		getAssemblyWriter().addAssemblyDependency(assemblyUUID, assemblyVersion, dependencyUUID);
	}
	private boolean assemblyKeyExists(String uuid, String version) {
		String key = createAssemblyKey(uuid, version);
		return assemblyKeys.containsKey(key);
	}
	/**
	 * For example ("A1", "2.0") gives "A1;2.0".
	 */
	private String createAssemblyKey(String uuid, String version) {
		return uuid + ";" + version;
	}
	/**
	 * Joins two ids into an absolute '/'-separated path: the running platform's separator becomes
	 * '/', a leading '/' is added when missing, and a '/' is inserted only when the parent does
	 * not end with one and the child does not start with one. For example ("abc", "lib\a.jar") on
	 * Windows gives "/abc/lib/a.jar", and ("abc", "md5") gives "/abc/md5".
	 */
	private static String createResourcePath(String parentId, String childId) {
		String parentIdFixed = parentId.replace(File.separatorChar, '/'),
  		   childIdFixed = childId.replace(File.separatorChar, '/');
    	
  		StringBuffer buf = new StringBuffer();

		if (!parentIdFixed.startsWith("/")) {
			buf.append('/');
		}
		
    	buf.append(parentIdFixed);

    	if (!parentIdFixed.endsWith("/") && !childIdFixed.startsWith("/")) {
    		buf.append('/');
    	}
    	
    	buf.append(childIdFixed);
    	
    	return buf.toString();
    } 
	/**
	 * Copies the assembly archive into a new temp file, keeping only the entries for which
	 * AssemblyResourceFilter returns true, and returns the temp file's name so the caller stores
	 * it as install data.
	 */
	private String filterAssemblyResources(String assemblyFileName, String origAssemblyId, Hashtable filteredResources) throws IOException {
		String tempFileName = CoreFileUtils.createTempFile();
		  
		FilteredAssemblyWriter aw = null;
		boolean written = false;
		
		try {
        	AssemblyResourceFilter filter = new AssemblyResourceFilter(origAssemblyId, filteredResources);
            
		    aw = new FilteredAssemblyWriter(tempFileName, origAssemblyId);
		    aw.putArchive(assemblyFileName, filter);
  		    aw.write();  		  
		    written = true;
		  } finally {			
		  	// Close errors are swallowed only after an error from write(), so that it is the one
		  	// that reaches the caller.
		  	if (aw != null) {
		  		try {
		  			aw.close();
		  		} catch (Exception e) {
		  			if (written) {
		  				throw e;
		  			}
		  		}
		  	}
		  }
		
		return tempFileName;
	}
	/**
	 * Add specified assembly to archive.
	 * @param installerPath path to assembly
	 * @exception IOException exception thrown if error adding the assembly
	 */
	public void putAssembly(String installerPath) throws IOException {
		// Fails with a message naming the path before AssemblyInf is asked to read the file.
		File assemblyFile = new File(installerPath);
		if (!assemblyFile.exists()) {
			throw new IOException("invalid assembly: source \"" + installerPath + "\" does not exist");
		}

		AssemblyInf assemblyInf = AssemblyInf.createAssemblyInf(installerPath);
		String assemblyUUID = assemblyInf.getAssemblyUUID();
		String assemblyVersion = assemblyInf.getAssemblyVersion();

		// check to see if assembly has already been added
		if (assemblyKeyExists(assemblyUUID, assemblyVersion)) {
			// Each UUID and version pair may be added once; a second call with the same pair fails
			// here before anything is written.
			throw new IOException("assembly already added to archive: uuid = "
				+ assemblyUUID + "; version = " + assemblyVersion);
		}
		
		BootResourceCache cache = new BootResourceCache("install");

		// Spanning stores each resource as its own archive entry; otherwise the whole assembly
		// goes below its install-data path.
		if (getSpanAssemblies()) {
			spanAssembly(installerPath, cache, assemblyInf);
		}
		else {
			addAssembly(installerPath, cache, assemblyInf);
		}
		
		// Recorded only after the add returns normally, so a call that threw leaves the pair
		// unrecorded.
		storeAssemblyKey(assemblyUUID, assemblyVersion);
		
		// register installer with boot.inf
		getBootInf().addInstallData(assemblyUUID, assemblyVersion);
	}
	public void setPromptForPhaseResolution(boolean prompt) {
		getBootInf().setPromptForPhaseResolution(prompt);
	}
/**
 * Adds the resources of the assembly to this archive one by one and stores
 * a resource map for the assembly.
 */
private void spanAssembly(String installerPath, BootResourceCache cache, AssemblyInf assemblyInf) throws
	IOException {
	String assemblyUUID = assemblyInf.getAssemblyUUID(),
		   assemblyVersion = assemblyInf.getAssemblyVersion();
	
	WizardServices services = null;
 
	try {
	   // create a services manager from the assembly 
	   services = LocalWizardServicesManager.loadWizardServices(installerPath, null);
	   
	   // get the reader 
	   ArchiveIndexAccessor reader = services.getArchiveIndexAccessor();
	   
       // we'll write the map to this file
	   ArchiveIndexMapWriter mapWriter = ArchiveIndexMap.getWriter(assemblyUUID + "/" + assemblyVersion + "/" + "resource.map");
	   
	   // determine if there are any resources
	   boolean resourcesExist = false;
       // As in addAssembly, the loop ends at the first exception thrown by any step inside it.
       boolean done = false;
       int index = 0;
       Hashtable filteredResources = new Hashtable();
       
       String origAssemblyId = services.getId();
       
	   while (!done) {
	    	try {
	    		ArchiveIndexEntry entry = null;

	    		int type = reader.getResourceType(index);

	    		// get file name
	    		String fileName = reader.getFileName(index);

	    		if (type == 0) {
		    		// add directly to archive, below a folder of the assembly's own so that it
		    		// cannot take the place of the installer's resource of the same name
		    		URL url = services.getNormalResource(index);

		    		// Stored under "uuid/version/fileName" and added to filteredResources so the
		    		// filtered install data leaves it out.
		    		entry = super.putNormalResource(url, assemblyUUID + "/" + assemblyVersion + "/" + fileName);

					filteredResources.put(createResourcePath(origAssemblyId, fileName), "");
		    	} 
		    	else if (type == 1) {
		    		// index and add to archive
		    		int entryType = reader.getType(index);
		    		FileAttributes attr = reader.getAttributes(index);
		    		long lastMod = reader.getLastModified(index);
		    		byte[] extra = reader.getExtra(index);
		    		
		    		URL url = services.getIndexedResource(index);
		    		
		        	// The entry returned by the base writer supplies the entry number written to
		        	// the map below.
		        	entry = super.putIndexedResource(url, entryType, fileName, attr, lastMod, extra);
		    	}
		    	else if (type == 2) {
		    		// create an index but add to external archives
		    		int entryType = reader.getType(index);
		    		FileAttributes attr = reader.getAttributes(index);
		    		long lastMod = reader.getLastModified(index);
		    		byte[] extra = reader.getExtra(index);
		    		int startMedia = reader.getStartMediaNumber(index);
		    		String source = reader.getSource(index);
		    		
		    		URL url = services.getExternalResource(index);
		    		
		        	// Source and start media number are copied unchanged from the assembly's
		        	// index.
		        	entry = super.putExternalResource(url, entryType, fileName, attr, lastMod, source, extra, startMedia);
		    	} 
	   			else {
		    		logEvent("err", "unknown resource type in assembly: " + type);
		    	}

		   		// mark all resources found to true
				resourcesExist = true;

				// Map entries are written in index order, one per resource read, so the n-th entry
				// belongs to index n; an unknown type leaves entry null and writes n itself.
				if (entry != null) {
					// resource was indexed, save original entry number -> new entry number mapping
					mapWriter.createEntry(entry.entryNumber);
				}
				else {
					// resource was not indexed (it was put directly to the archive)
					// write 1:1 mapping
					mapWriter.createEntry(index);
				}
		    } catch (Exception e) {
		    	done = true;
		    }
			index++;
	   }
   
	   // close map
		mapWriter.close();
		
		// copy map to resource
		String resourceMapName = cache.getRelResourceMapFilePath(assemblyUUID, assemblyVersion);
		// Unlike addAssembly, the resource map is stored even when no resource was read.
		putInstallerResource(mapWriter.getTempIndexName(), resourceMapName);

		// installerPath is reassigned to the filtered temp file, so the putInstallerResource call
		// below stores that file instead of the original assembly.
		if (resourcesExist) {
			// put install data directly to archive, resources have already been handled above
			// as individual files

	       // filter resources associated with the assembly from the install data
	       installerPath = filterAssemblyResources(installerPath, origAssemblyId, filteredResources);
		}
		
		String installDataName = cache.getRelInstallDataFilePath(assemblyUUID, assemblyVersion);
		  
		putInstallerResource(installerPath, installDataName);
			
  } catch (ServiceException e) {
  	throw new IOException("error while adding assembly to archive: " + e.getMessage());
  } 
  finally {
  	// As in addAssembly, the cast assumes the implementation class.
  	if (services != null) {
  		((WizardServicesImpl)services).shutdown();
  	}
  }
  
}
	/**
	 * Protected so subclasses can mark an assembly as present; a later putAssembly with the same
	 * UUID and version then fails.
	 */
	protected void storeAssemblyKey(String uuid, String version) {
		String key = createAssemblyKey(uuid, version);
		assemblyKeys.put(key, "");
	}
	/**
	 * Decides which entries of the assembly archive reach the filtered copy: false for anything
	 * under "/<id>/md5" and for names held in the filtered table, true otherwise. Names are made
	 * '/'-separated with a leading '/' first, so "abc\lib\a.jar" on Windows is checked as
	 * "/abc/lib/a.jar".
	 */
	private class AssemblyResourceFilter implements ArchiveFilter {
		private Hashtable filtered;
        private String resId, md5FolderName;
        
		AssemblyResourceFilter(String origResId, Hashtable filteredResources) {
			this.filtered = filteredResources;
			resId = origResId;
			md5FolderName = createResourcePath(resId, "md5");
		}
		
		public boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) throws IOException {

			// replace file separators in name with "/" for path comparison to work correctly
			String fileName = entry.getName().replace(File.separatorChar, '/');

			if (!fileName.startsWith("/"))
				fileName = "/" + fileName;

			if (fileName.startsWith(md5FolderName)) {
				return false;
			}
            else if (fileName.startsWith("/" + resId) && filtered.containsKey(fileName)) {
				return false;
			}
            return true;
		}
	}
	/**
	 * Writes a zip of the assembly archive's filtered entries to a given path, reading sources
	 * from the local file system; callers use putArchive, then write, then close.
	 */
	private class FilteredAssemblyWriter extends ArchiveWriter {
		private ArchiveWriterOutputStream archiveOut;
		private ResourceReaderFactory readerFactory;
		private String archiveFileName;
		
		FilteredAssemblyWriter(String outputFile, String resourceId) throws IOException {
			String outputDir = CoreFileUtils.getParent(outputFile);
		
			if (outputDir != null) {
				File f = new File(outputDir);
				CoreFileUtils.createDirs(f);
			}
		
			File myOutputFile = new File(outputFile);
			archiveFileName = outputFile;
		
			// The stream writes the file named by outputFile inside that file's parent folder.
			archiveOut = new FilteredAssemblyWriterOutputStream(AbstractInstallWriter.this, myOutputFile.getParent(), myOutputFile.getName());
			
			// The ArchiveWriter will zip from the local file system.
			readerFactory = new StandardResourceReaderFactory("");

			initialize(readerFactory, new ArchiveResourceWriterFactory(archiveOut, resourceId));
		}
		/**
		 * Finishes and closes the zip. The standard zip stream refuses to finish with no entries,
		 * which happens when the filter dropped every entry; only that ZipException is ignored,
		 * any other is rethrown, and the reader factory is closed in every case.
		 */
		void close() throws IOException {
		   try {
			  archiveOut.finish();
			  archiveOut.close();
		   } catch (ZipException e) {
			  if ( !e.getMessage().startsWith("ZIP file must have at least one entry")) {
					throw e;
			  }
		   } finally {
			  readerFactory.close();
		   }
		}
		String getArchiveFileName() {
			return archiveFileName;
		}
		public void write() {
			// Progress is not calculated for this internal copy.
			setCalculateProgress(false);
			super.write();
		}
	}
	/**
	 * Zip stream for the filtered copy that accepts only entry type 1; types 2 and 3, unknown
	 * types and external entries fail with an IOException.
	 */
	private static class FilteredAssemblyWriterOutputStream
	  extends ArchiveWriterZipOutputStream {
		
		public FilteredAssemblyWriterOutputStream(AbstractInstallWriter writer, String outputDir, String name) {
			super(outputDir, "disk", name, "", null); // writer is calling this...don't pass a SysOut
		}
		protected void closeExternalEntry(ArchiveWriterEntry entry) throws IOException {
			throw new IOException("External entries not supported for UninstallerArchive.");
		}
		protected void closeInternalEntry(ArchiveWriterEntry entry) throws IOException {
			switch (entry.getEntryType()) {
				case 1:
					closeArchiveEntry(entry);
				break;
	
				case 2:
				case 3:
					throw new IOException("Indexed entries not supported for UninstallerArchive.");
	
				default:
					throw new IOException("Unknown archive entry type: " +
							entry.getId());
			}
		}
		/**
		 * Full path of the output archive: root folder joined with archive name.
		 */
		public String getApplicationArchiveName() {
			return CoreFileUtils
				.createFileName(super.getArchiveRootFolder(), super.getArchiveName());
		}
		protected void putNextExternalEntry(ArchiveWriterEntry entry) throws IOException {
			throw new IOException("External entries not supported for UninstallerArchive.");
		}
		protected void putNextInternalEntry(ArchiveWriterEntry entry) throws IOException {
			switch (entry.getEntryType()) {
				case 1:
					putNextArchiveEntry(entry);
				break;
	
				case 2:
				case 3:
					throw new IOException("Indexed entries not supported for UninstallerArchive.");
				default:
					throw new IOException("Unknown archive entry type: " +
						entry.getId());
	
			}
		}
		protected boolean requireMediaInfs() {
			return false;
		}
		protected void writeToExternalArchive(byte[] data, int offset, int length) throws IOException {
			throw new IOException("External entries not supported for UninstallerArchive.");
		}
	}
}
