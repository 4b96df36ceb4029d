package com.installshield.wizard;

import com.installshield.boot.CoreMetaInf;

/**
 * The jar manifest of a bootable archive: its version, its maker and the
 * class "java -jar" starts.
 */
public class Manifest extends CoreMetaInf {

    public Manifest(String manifestVersion, String createdBy, String mainClass) {
        // The standard jar manifest attributes; Main-Class is a fully qualified name.
        setValue("Manifest-Version", manifestVersion);
        setValue("Created-By", createdBy);
        setValue("Main-Class", mainClass);
    }
}
