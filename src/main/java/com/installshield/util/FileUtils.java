package com.installshield.util;

import com.installshield.boot.CoreFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility methods for file work.
 */
public class FileUtils extends CoreFileUtils {
    private static Vector tempFileOwners = new Vector();
    private static LockedFilesHandler lockedFilesHandler = null;
    
    /**
     * Adds a reference to an object that owns temporary files.  During
     * the <a href = "com.installshield.util.FileUtils#deleteTempFiles">
     * deleteTempFiles</a> call, the closeTempFile method for each owner
     * is called.
     */
    public static void addTempFileOwner(TempFileOwner owner) {
        tempFileOwners.addElement(owner);
    }
    
    /**
     * Clears the list of temporary file owners. 
     */
    public static void clearTempFileOwners() {
        tempFileOwners.removeAllElements();
    }
    
    public static boolean compareBytes(byte[] bytes1, byte[] bytes2) {
        if (bytes1.length != bytes2.length)
            return false;
        
        for (int i=0; i<bytes1.length; ++i) {
            if (bytes1[i] != bytes2[i])
                return false;
        }
        
        return true;
    }
    
    /**
     * Gives the result of comparing two file paths, relative or absolute.  On
     * operating systems with case sensitive file systems, the comparison is
     * done in a case sensitive manner.
     */
    public static boolean compareFileNames(String filename1, String filename2) {
        // A null name never matches, not even another null.
        if (filename1 == null || filename2 == null) {
            return false;
        } else if (CoreFileUtils.isFileSystemCaseSensitive() == true) {
            return filename1.equals(filename2);
        } else {
            return(filename1.equalsIgnoreCase(filename2));
        }
    }
    
    public static synchronized byte[] decodeBytes(String s) throws IOException {
        // Each char is narrowed to its low eight bits, so only characters below 256 survive
        // intact.
        byte[] bs = new byte[s.length()];
        for (int i=0; i<bs.length; ++i)
            bs[i] = (byte)s.charAt(i);
        return decodeBytes(bs);
    }
    
    public static synchronized byte[] decodeBytes(byte[] in) throws IOException {
        if (in == null)
            throw new IllegalArgumentException("in cannot be null");
        
        // get uncompressed length
        if (in.length < 8)
            throw new IOException("bytes cannot be decoded");
        byte[] byte_4 = new byte[6];
        // The first six characters carry the uncompressed length as printable 6-bit groups offset
        // by 32; four 6-bit groups rebuild three bytes, so chars 0-3 give bytes 0-2 and chars 4-5
        // give byte 3. Characters 6 and 7 are skipped.
        byte_4[0] = (byte)((((in[0] - 32) & 0x3f) << 2) | (((in[1] - 32) & 0x3f) >> 4));
        byte_4[1] = (byte)((((in[1] - 32) & 0x3f) << 4) | (((in[2] - 32) & 0x3f) >> 2));
        byte_4[2] = (byte)((((in[2] - 32) & 0x3f) << 6) | ((in[3] - 32) & 0x3f));
        byte_4[3] = (byte)((((in[4] - 32) & 0x3f) << 2) | (((in[5] - 32) & 0x3f) >> 4));
        // Big-endian assembly; a top byte of 0x80 or more makes the int negative, which the check
        // below rejects.
        int uncompressedLength = ((0xFF & byte_4[0]) << 24) |
            ((0xFF & byte_4[1]) << 16) |
            ((0xFF & byte_4[2]) << 8) |
            (0xFF & byte_4[3]);
        
        // sanity check
        if (uncompressedLength < 0)
            throw new IOException("bytes cannot be decoded");
        
        // decode
        byte[] out = new byte[uncompressedLength];
        int inIdx = 8;
        int outIdx = 0;
        // Each group of four input characters yields up to three output bytes; for example a
        // length of 5 consumes two groups and stops after the second byte of the second group.
        while (outIdx < out.length) {
            byte_4 = new byte[4];
            for (int j=0; j<byte_4.length; ++j)
                byte_4[j] = (inIdx < in.length ? in[inIdx++] : 0);
            
            out[outIdx++] = (byte)((((byte_4[0] - 32) & 0x3f) << 2) | (((byte_4[1] - 32) & 0x3f) >> 4));
            // Stop mid-group once the declared length is reached so trailing padding characters
            // are never written past the array.
            if (outIdx >= out.length)
                break;
            
            out[outIdx++] = (byte)((((byte_4[1] - 32) & 0x3f) << 4) | (((byte_4[2] - 32) & 0x3f) >> 2));
            if (outIdx >= out.length)
                break;
            
            out[outIdx++] = (byte)((((byte_4[2] - 32) & 0x3f) << 6) | ((byte_4[3] - 32) & 0x3f));
        }
        return out;
    }
    
    /**
     * Deletes an entire directory recursively.
     */
    public static boolean deleteDirectory(String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            String[] contents = file.list();
            for (int ii=0;ii<contents.length;ii++) {
                String newdir = createFileName(dir,contents[ii]);
                File subFile = new File(newdir);
                if (subFile.isFile()) {
                    subFile.delete();
                } else if (subFile.isDirectory()) {
                    deleteDirectory(newdir);
                }
            }
        }
        return(file.delete());
    }

    /**
     * Deletes temporary directories and files created during an installation.
     * If there are many temporary files, this could take a long time.
     * 
     * @return an array of String objects representing the temporary files that
     * could not be deleted.  This return value is empty in cases where this method
     * was able on delete all the files.  In cases where there were failures and a
     * LockedFilesHandler is set, the results are passed to it instead.
     * 
     * @see com.installshield.util.FileUtils#setLockedFilesHandler
     */
    public static String[] deleteTempFiles() {
        // dispose of stuff first
        Enumeration e = tempFileOwners();
        // Owners close their temp files first so the files are not held open when deletion is
        // attempted below.
        while (e.hasMoreElements()) {
            TempFileOwner tempOwner = (TempFileOwner)e.nextElement();
            tempOwner.closeTempFile();
        }
        
        // delete files and add directories to a new list
        Vector dirs = new Vector();
        Vector fails = new Vector();
        e = tempFiles();
        while (e.hasMoreElements()) {
            String fileStr = (String)e.nextElement();
            File file = new File(fileStr);
            if (file.isFile()) {
                if (!file.delete())
                    fails.addElement(file.getAbsolutePath());
            } else if (file.isDirectory()) {
                dirs.addElement(fileStr);
            }
        }
        
        // delete dirs "bottom up"
        boolean deletedOne = false;
        // Each pass deletes at most one directory and then rescans from the start, so a parent
        // that failed while a child still existed is retried after the child goes; the loop ends
        // on the first pass that deletes nothing.
        do {
            int delCount = 0;
            for (int ii=0; delCount==0 && ii<dirs.size(); ii++) {
                String curDir = (String)dirs.elementAt(ii);
                if (deleteDirectory(curDir)) {
                    // Removing here shifts later entries down, which is harmless only because the
                    // inner loop exits as soon as delCount becomes 1.
                    dirs.removeElementAt(ii);
                    delCount++;
                }
            }
            deletedOne = (delCount>0);
        } while(deletedOne);
        
        // how many leftover dirs?
        for (int ii=0; ii<dirs.size(); ii++)
            fails.addElement(dirs.elementAt(ii));
        
        // use locked files handler, if any, to attempt to delete
        // any files that could not be deleted above
        Vector lockedFiles = new Vector();
        // Failures go back to the caller only when no handler is set; with a handler the returned
        // array is always empty.
        if (lockedFilesHandler == null) {
            for (int ii=0; ii<fails.size(); ++ii)
                lockedFiles.addElement(fails.elementAt(ii));
        } else {
            String[] list = new String[fails.size()];
            fails.copyInto(list);
            lockedFilesHandler.deleteLockedFiles(list);
        }
        
        // reset dir since it, and all the temp files, are deleted
        CoreFileUtils.resetCurrentTempDir();

        String[] list = new String[lockedFiles.size()];
        lockedFiles.copyInto(list);
        return list;
    }
    
    /**
     * Format a file size to a string representation of kilobyte to MB, dynamically choosing the unit that shows at least 1.
     * @return a <code>java.lang.String</code> with the size followed by its unit.
     */
    public static String formatSizeAsBytes(long nBytes) {
        String mbString = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "MB");
        String kbString = LocalizedStringResolver.resolve("com.installshield.wizard.i18n.WizardResources", "KB");

        double sizeInUnit = 0;
        String sUnit = null;

        // Exactly 1 MB (1048576) still reports in KB as 1024; values above switch to MB, e.g.
        // 1572864 gives 1.5 MB.
        if (nBytes > 1024*1024) {
            sizeInUnit = nBytes / (1024.0 * 1024.0);
            sUnit = mbString;
        } else {
            sizeInUnit = nBytes / (1024.0);
            // Sizes between 0 and 1 KB round up to 1 KB so a non-empty size never shows as 0; zero
            // stays 0.
            if ((sizeInUnit < 1) && (sizeInUnit > 0)) {
                sizeInUnit = 1;
            }
            sUnit = kbString;
        }

        // The pattern keeps at most one decimal, so 1536 bytes reads 1.5 KB.
        return MessageFormat.format("{0, number, #0.#} {1}", new Object[] { new Double(sizeInUnit), sUnit });
    }

    /**
     * Returns the location of the file handler as set by the [{@link
     * com.installshield.util.FileUtils#setLockedFilesHandler}] method, or null
     * if there is no locked files handler.
     */
    public static LockedFilesHandler getLockedFilesHandler() {
        return lockedFilesHandler;
    }
    
    /**
     * Returns the base name of a String as delineated by the last occurence of
     * the path separator. If the String is not qualified with a path
     * separator, the entire String is returned unchanged.
     */
    public static String getName(String filename) {
        filename = CoreFileUtils.normalizeFileName(filename);
        File f = new File(filename);
        return f.getName();
    }
    
    private static void getPartitionMatches(String filename, String[] partitions, Vector v) {
        boolean caseSensitive = CoreFileUtils.isFileSystemCaseSensitive();
        
        for (int ii=0; ii<partitions.length; ii++) {
            // Without case sensitivity both sides are uppercased before the prefix test.
            if ((caseSensitive && filename.startsWith(partitions[ii])) || (!caseSensitive && filename.toUpperCase().startsWith(partitions[ii].toUpperCase())))
                v.addElement(new Integer(ii));
        }
    }
    
    /**
     * Returns a String representing the parent directory of a file, based on
     * the roots listed in a String []. If there is no valid parent to be found
     * among the supplied roots, the canonical filename String is returned.  The
     * path separator is normalized to the version of the system the JVM runs
     * on by this method.  The algorithm will match "C:/" with "C:\", for
     * example.
     */
    public static String getPartitionName(String filename, String[] partitions) {
        return getPartitionName(filename, partitions, "");
    }
    
    public static String getPartitionName(String filename, String[] partitions, String defaultPartition) {
        // get canonical filename
        String normalizedFilename = null;
        try {
            File f = new File(filename);
            normalizedFilename = f.getCanonicalPath();
        } catch (Exception e) {
            if (System.getProperty("is.debug") != null) {
                System.out.println("FileUtils.getPartitionName(): Problem converting path to canonical form: " + filename);
                e.printStackTrace();
            }
            // On failure the raw filename is used in place of the canonical form.
            normalizedFilename = filename;
        }
        
        // normalized the canidates
        String[] normalizedPartitions = partitions.clone();
        for (int ii=0; ii<normalizedPartitions.length; ii++) {
            // Every candidate gets a trailing separator and forward slashes, so "C:\" and "C:/"
            // compare equal and "C:/a" cannot match a file under "C:/ab".
            normalizedPartitions[ii] = CoreFileUtils.appendSeparator(normalizedPartitions[ii]).replace(File.separatorChar, '/');
        }
        String slashedFilename = normalizedFilename.replace(File.separatorChar, '/');
        
        // gather list of possible matches with and without a terminal path separator
        Vector v = new Vector();
        getPartitionMatches(slashedFilename, normalizedPartitions, v);
        // A second pass with a terminal separator lets a path equal to a partition root match that
        // root; duplicate indices are harmless for the longest-match pick.
        getPartitionMatches(CoreFileUtils.appendSeparator(slashedFilename).replace(File.separatorChar, '/'), normalizedPartitions, v);
        
        // use default partition if nothing matches
        if (v.size()==0 && !defaultPartition.equals("")) {
            return defaultPartition;
        }
        
        // Use the match with the most characters, or the canonical filename if nothing matches
        String partitionMatch = normalizedFilename;
        int maxLen = 0;
        for (int ii=0; ii<v.size(); ii++) {
            // The original, unnormalized partition string is returned, chosen by its own length.
            String thisPart = partitions[((Integer)v.elementAt(ii)).intValue()];
            if (thisPart.length()>maxLen) {
                partitionMatch = thisPart;
                maxLen = thisPart.length();
            }
        }
        return partitionMatch;
    }
    
    /**
     * Returns the temporary directory that can be expected to be used by all
     * JVMs during an installation.
     */
    public static String getUniversalTempDir() {
        return CoreFileUtils.getIsjeTempDir();
    }
    
    /**
     * Command-line entry point; the -temp option prints the temporary
     * directory for the current JVM.
     */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.err.println("use: FileUtils [options]");
            System.err.println("\noptions:\n");
            System.err.println("   -temp : prints the temporary directory for the current JVM");
            return;
        }
        
        for (int i=0; i<args.length; i++) {
            if (args[i].equals("-temp")) {
                System.out.println(CoreFileUtils.getTempDir());
            } else {
                System.err.println("Unknown option: " + args[i]);
                // Any unknown option ends the JVM with -1 even after earlier options printed.
                System.exit(-1);
            }
        }
    }
    
    /**
     * Returns a byte [] representing a stream of bytes.  Note that this method
     * should only be used on small streams since it passes all
     * the data to a byte [].
     */
    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CoreFileUtils.copy(in, out);
        out.flush();
        return out.toByteArray();
    }

    /**
     * Returns a String representing the text contained in the passed file name. If this method
     * is unable to read from the passed file name, for example, if the file name represents a file
     * that does not exist, null is returned. The String is encoded using the given character encoding.
     * @param fileName <code>java.lang.String</code> The name of the file to open and convert.
     * @param characterSet <code>java.lang.String</code> The character set to be used to decode the byte stream.
     */
    public static String readTextFromFile(String fileName, String characterSet) {
    	String returnString = null;
    	
    	FileInputStream fis = null;
    	ByteArrayOutputStream bos = null;
    	try {
    		if (new File(fileName).exists() == true) {
    			// read in file
    			fis = new FileInputStream(fileName);
    			bos = new ByteArrayOutputStream();
    			CoreFileUtils.copy(fis, bos);
    			
    			// convert to string, using given encoding
    			if ((characterSet == null) || (characterSet.trim().length() == 0)) {
    				returnString = new String(bos.toByteArray());
    			} else {
    				returnString = new String(bos.toByteArray(), characterSet);
    			}
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		// Both streams are closed whether or not reading failed; a missing file or an
    		// IOException yields null.
    		CoreFileUtils.close(fis);
    		CoreFileUtils.close(bos);
    	}
    	
    	return returnString;
    }
    
    /**
     * Removes a reference to an object owning temporary files.  
     */
    public static void removeTempFileOwner(TempFileOwner owner) {
        tempFileOwners.removeElement(owner);
    }
    
    /**
     * Returns a String representing the supplied String, with the terminal
     * path separator removed (if any).  It can be used on file system
     * references or URL strings.
     */
    public static String removeTerminalSeparator(String str) {
        String s = str;
        // Repeated separators are all stripped, so "a//" becomes "a" and "/" becomes an empty
        // string.
        while (s.length()>0 && (s.endsWith("/") || s.endsWith(File.separator)))
            s = s.substring(0, s.length()-1);
        return s;
    }
    
    /**
     * Sets a pointer to a handler that implements the LockedFilesHandler
     * interface.  This handler is used to handle temporary files that failed
     * to delete during the [{@link 
     * com.installshield.util.FileUtils#deleteTempFiles}]
     * method.  Obviuosly, that method must be called after the locked files
     * handler is instantiated and set with this method.
     * 
     * <p>Once set, methods on the handler are available to be called from
     * within the deleteTempFiles method.
     * 
     * <p>Note that this is a one-time set operation only.
     */
    public static void setLockedFilesHandler(LockedFilesHandler lfh) {
        // Once a handler is set, later calls do not replace it.
        if (lockedFilesHandler == null) {
            lockedFilesHandler = lfh;
        } else if (System.getProperty("is.debug")!=null) {
            System.out.println("locked file handler already set");
        }
    }
    
    /**
     * Returns a pointer to an object that owns temporary files.  This
     * Enumeration is used internally by [{@link 
     * com.installshield.util.FileUtils#deleteTempFiles}]
     * method.
     */
    public static Enumeration tempFileOwners() {
        return tempFileOwners.elements();
    }
    
    /*
     * Returns an Enumeration of Strings representing temporary files that were
     * created during an installation.
     */
    public static Enumeration tempFiles() {
        return CoreFileUtils.getTempFiles().elements();
    }
    
}
