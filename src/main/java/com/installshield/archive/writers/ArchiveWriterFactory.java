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
 * Reads resources from resourceRootFolder and writes them to outputStream, passing extractorString
 * to the resource writer factory.
 */
public static ArchiveWriter createArchiveWriter(
   String resourceRootFolder,
   ArchiveWriterOutputStream outputStream, 
   String extractorString) throws IOException {
   return new ArchiveWriter (
	new StandardResourceReaderFactory(resourceRootFolder),
	new ArchiveResourceWriterFactory(outputStream, extractorString));
}
public static AssemblyWriter createAssemblyWriter(String logFile,
												 String diskPath,
												 String productName,
												 int suggestedSegmentSize,
												 int maxSegmentCount,
												 boolean cleanOutput,
												 String defaultOutputName,
												 String productDescription,
												 String productVersion,
												 ArchiveIndexWriter indexWriter,
												 String languageCodesString,
												 String defaultLanguage) throws IOException {

 // This overload always passes true for copyOutputToMedia and null for bootInfWriter.
 return new AssemblyWriter(logFile,
 						   diskPath,
						   productName,
						   suggestedSegmentSize,
						   maxSegmentCount,
						   cleanOutput,
						   defaultOutputName,
						   productDescription,
						   productVersion,
						    indexWriter,
						   true,
						   languageCodesString,
						   defaultLanguage,
						   null);
}
/**
 * This overload passes empty strings for languageCodesString and defaultLanguage and takes an
 * ipReference in the third position where the other overloads take productName.
 */
public static AssemblyWriter createAssemblyWriter(String logFile,
												  String diskPath,
												  String ipReference,
												  int suggestedSegmentSize,
												  int maxSegmentCount,
												  boolean cleanOutput,
												  String defaultOutputName,
												  String productDescription,
												  String productVersion,
												  ArchiveIndexWriter indexWriter,
												  boolean copyOutputToMedia,
												  BaseInstallWriter bootInfWriter) throws IOException {

 // Unlike the other overloads, the caller chooses both copyOutputToMedia and bootInfWriter here.
 return new AssemblyWriter(logFile,
 						   diskPath,
						   ipReference,
						   suggestedSegmentSize,
						   maxSegmentCount,
						   cleanOutput,
						   defaultOutputName,
						   productDescription,
						   productVersion,
						   indexWriter,
						   copyOutputToMedia,
						   "",
						   "",
						   bootInfWriter);
}
/**
 * Same as the first overload except that the caller chooses copyOutputToMedia; bootInfWriter is
 * still null.
 */
public static AssemblyWriter createAssemblyWriter(String logFile,
												 String diskPath,
												 String productName,
												 int suggestedSegmentSize,
												 int maxSegmentCount,
												 boolean cleanOutput,
												 String defaultOutputName,
												 String productDescription,
												 String productVersion,
												 ArchiveIndexWriter indexWriter,
												 boolean copyOutputToMedia,
												 String languageCodesString,
												 String defaultLanguage) throws IOException {

 return new AssemblyWriter(logFile,
 						   diskPath,
						   productName,
						   suggestedSegmentSize,
						   maxSegmentCount,
						   cleanOutput,
						   defaultOutputName,
						   productDescription,
						   productVersion,
						   indexWriter,
						   copyOutputToMedia,
						   languageCodesString,
						   defaultLanguage,
						   null);
}
/**
 * Passes every argument unchanged, in the same order, to the InstallWriter constructor.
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
 * Passes every argument unchanged, in the same order, to the SuiteInstallWriter constructor.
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
