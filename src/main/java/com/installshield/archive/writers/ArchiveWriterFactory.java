/*
 * Static factory methods that construct archive writers: a plain ArchiveWriter that reads from a
 * search path into a given output stream, AssemblyWriter through three overloads that fill in
 * different defaults, and InstallWriter or SuiteInstallWriter from the same product, media and
 * platform settings. Each method only forwards its arguments to a constructor and returns the new
 * object, so nothing is cached or shared between calls.
 */
package com.installshield.archive.writers;

import com.installshield.archive.ArchiveResourceWriterFactory;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ArchiveWriterOutputStream;
import com.installshield.archive.StandardResourceReaderFactory;
import com.installshield.archive.index.ArchiveIndexWriter;

import java.io.IOException;

/**
 * This class provides a factory for the various ArchiveWriters that
 * may be created.
 */
public class ArchiveWriterFactory {
/**
 * Reads resources from searchPath and writes them to outputStream, with resourceRoot as the
 * resource root of the resource writer factory.
 */
public static ArchiveWriter createArchiveWriter(
   String searchPath,
   ArchiveWriterOutputStream outputStream, 
   String resourceRoot) throws IOException {
   // Sources are read through a StandardResourceReaderFactory over searchPath and written through
   // an ArchiveResourceWriterFactory over outputStream.
   return new ArchiveWriter (
	new StandardResourceReaderFactory(searchPath),
	new ArchiveResourceWriterFactory(outputStream, resourceRoot));
}
/**
 * Arguments reach the AssemblyWriter constructor in the order given, with includeIndex inserted
 * after indexWriter and parentWriter appended last; of the three overloads only the second lets a
 * parent BaseInstallWriter be linked.
 */
public static AssemblyWriter createAssemblyWriter(String assemblyUUID,
												 String assemblyVersion,
												 String assemblyName,
												 int installPrecedence,
												 int uninstallPrecedence,
												 boolean includeProductInf,
												 String rootFolder,
												 String resourceFolder,
												 String readerRoot,
												 ArchiveIndexWriter indexWriter,
												 String assemblyLocale,
												 String assemblyPlatforms) throws IOException {

 // This overload always passes true for includeIndex and null for parentWriter.
 return new AssemblyWriter(assemblyUUID,
 						   assemblyVersion,
						   assemblyName,
						   installPrecedence,
						   uninstallPrecedence,
						   includeProductInf,
						   rootFolder,
						   resourceFolder,
						   readerRoot,
						    indexWriter,
						   true,
						   assemblyLocale,
						   assemblyPlatforms,
						   null);
}
/**
 * This overload passes empty strings for assemblyLocale and assemblyPlatforms.
 */
public static AssemblyWriter createAssemblyWriter(String assemblyUUID,
												  String assemblyVersion,
												  String assemblyName,
												  int installPrecedence,
												  int uninstallPrecedence,
												  boolean includeProductInf,
												  String rootFolder,
												  String resourceFolder,
												  String readerRoot,
												  ArchiveIndexWriter indexWriter,
												  boolean includeIndex,
												  BaseInstallWriter parentWriter) throws IOException {

 // Unlike the other overloads, the caller chooses both includeIndex and parentWriter here.
 return new AssemblyWriter(assemblyUUID,
 						   assemblyVersion,
						   assemblyName,
						   installPrecedence,
						   uninstallPrecedence,
						   includeProductInf,
						   rootFolder,
						   resourceFolder,
						   readerRoot,
						   indexWriter,
						   includeIndex,
						   "",
						   "",
						   parentWriter);
}
/**
 * Same as the first overload except that the caller chooses includeIndex; parentWriter is
 * still null.
 */
public static AssemblyWriter createAssemblyWriter(String assemblyUUID,
												 String assemblyVersion,
												 String assemblyName,
												 int installPrecedence,
												 int uninstallPrecedence,
												 boolean includeProductInf,
												 String rootFolder,
												 String resourceFolder,
												 String readerRoot,
												 ArchiveIndexWriter indexWriter,
												 boolean includeIndex,
												 String assemblyLocale,
												 String assemblyPlatforms) throws IOException {

 return new AssemblyWriter(assemblyUUID,
 						   assemblyVersion,
						   assemblyName,
						   installPrecedence,
						   uninstallPrecedence,
						   includeProductInf,
						   rootFolder,
						   resourceFolder,
						   readerRoot,
						   indexWriter,
						   includeIndex,
						   assemblyLocale,
						   assemblyPlatforms,
						   null);
}
/**
 * Passes its fifteen arguments to the InstallWriter constructor in the same order; several
 * neighbouring ones share a type (Strings, the two ints), so a change of order here would compile
 * and swap values.
 */
public static InstallWriter createInstallWriter(String log,
												String diskPath,
												String ipReference,
												String resReference,
												String productName,
												String productDescription,
												String productVersion,
												int suggestedSegmentSize,
												int maxSegmentCount,
												String languageCodesString,
												String defaultLanguage,
												String platform,
												String os,
												String osVersion,
												ArchiveTypeInfo archiveTypeInfo) throws IOException {

 return new InstallWriter(	log,
 							diskPath,
						    ipReference,
						    resReference,
						    productName,
							productDescription,
							productVersion,
							suggestedSegmentSize,
							maxSegmentCount,
							languageCodesString,
							defaultLanguage,
							platform,
							os, 
							osVersion,
							archiveTypeInfo);
}
/**
 * Same parameters and order as createInstallWriter, with the OS name called osName, but builds a
 * SuiteInstallWriter.
 */
public static SuiteInstallWriter createSuiteInstallWriter(String log,
														 String diskPath,
														 String ipReference,
														 String resReference,
														 String productName,
														 String productDescription,
														 String productVersion,
														 int suggestedSegmentSize,
														 int maxSegmentCount,
														 String languageCodesString,
														 String defaultLanguage,
														 String platform,
														 String osName,
														 String osVersion,
														 ArchiveTypeInfo archiveTypeInfo) throws IOException {

 return new SuiteInstallWriter(	log,
 								diskPath,
							    ipReference,
							    resReference,
							    productName,
								productDescription,
								productVersion,
							    suggestedSegmentSize,
								maxSegmentCount,
								languageCodesString,
								defaultLanguage,
								platform,
								osName,
								osVersion,
								archiveTypeInfo);
}
}
