package com.installshield.product.service.legacyregistry;

import com.installshield.boot.CoreFileUtils;
import com.installshield.product.LegacySoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareVersion;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The legacy registry service done in Java alone. An earlier engine
 * generation recorded the software it installed in "vpd.properties", a plain
 * properties file, which is read from the wizard's VPD location (the folder
 * of the registry service's database): the services value
 * "wizard.vpdlocation" (the wizard's vpdLocation), macros resolved, or, when
 * it is not set, the folder ".installer/registry" in the user's home. Each
 * software object is one entry, its keys sharing a prefix:
 * <pre>
 * 1.uid=MYAPP
 * 1.version=1.0
 * 1.instance=0
 * 1.location=/opt/myapp
 * 1.uninstaller=_uninst|uninstall.jar
 * </pre>
 * "instance" may be left out (0); "uninstaller" is the uninstaller's
 * directory (absolute, or relative to the location) and archive name, as
 * UninstallerInfo encodes them. A missing file records nothing. The file is
 * only read.
 */
public class PureJavaLegacyRegistryServiceImpl extends AbstractServiceImplementor {
    /** The name of the legacy registry's file in the VPD location. */
    public static final String FILE_NAME = "vpd.properties";

    /**
     * Empty until initializeRegistry runs; every method that reads or replaces it is synchronized.
     */
    private Vector objects = new Vector();

    public PureJavaLegacyRegistryServiceImpl() {
    }

    /**
     * Reads the software objects recorded in the file.
     */
    public synchronized void initializeRegistry() throws ServiceException {
        File file = new File(CoreFileUtils.createFileName(getVPDLocation(), FILE_NAME));
        Properties entries = new Properties();
        // A missing file, or a path that is a folder, leaves the entries empty. The call then
        // records nothing and clears what an earlier call read.
        if (file.isFile()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                entries.load(in);
            } catch (IOException e) {
                ServiceException se = new ServiceException(305, "cannot read the legacy registry " + file + ": " + e);
                se.initCause(e);
                throw se;
            } finally {
                CoreFileUtils.close(in);
            }
        }
        // The list is cleared only after the file was read, so a read that fails with a
        // ServiceException leaves the objects of the previous call in place.
        objects.removeAllElements();
        // Properties enumerates in hash order, not file order. The list order, and so which of two
        // equal keys a lookup returns, does not follow the file.
        for (Enumeration e = entries.propertyNames(); e.hasMoreElements(); ) {
            String name = (String)e.nextElement();
            if (!name.endsWith(".uid"))
                continue;
            // The prefix keeps its trailing dot: "1.uid" gives "1.", so the other keys are read as
            // "1.version", "1.instance" and so on.
            String prefix = name.substring(0, name.length() - "uid".length());
            SoftwareObjectKey key = new SoftwareObjectKey();
            key.setUID(entries.getProperty(name).trim());
            key.setVersion(parseVersion(entries.getProperty(prefix + "version", "")));
            // A missing instance reads as 0. A value that is not a decimal integer throws
            // NumberFormatException out of this call, not a ServiceException.
            key.setInstance(Integer.parseInt(entries.getProperty(prefix + "instance", "0").trim()));
            // Location and uninstaller are null when their keys are absent.
            objects.addElement(new LegacySoftwareObject(key, entries.getProperty(prefix + "location"), entries.getProperty(prefix + "uninstaller")));
        }
    }

    public synchronized LegacySoftwareObject getNewestSoftwareObject(String uid) throws ServiceException {
        LegacySoftwareObject newest = null;
        for (int i = 0; i < objects.size(); i++) {
            LegacySoftwareObject so = (LegacySoftwareObject)objects.elementAt(i);
            SoftwareObjectKey key = so.getKey();
            // Recorded UIDs are never null, since each comes from a present ".uid" value. A null
            // uid therefore matches nothing and null is returned.
            if (!key.getUID().equals(uid))
                continue;
            if (newest == null) {
                newest = so;
            } else {
                // Only a strictly greater version, or the same version with a greater instance,
                // replaces the one found. Of two equal keys, the first in list order is kept.
                int c = key.getVersion().compareTo(newest.getKey().getVersion());
                if (c > 0 || (c == 0 && key.getInstance() > newest.getKey().getInstance()))
                    newest = so;
            }
        }
        return newest;
    }

    public synchronized LegacySoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        for (int i = 0; i < objects.size(); i++) {
            LegacySoftwareObject so = (LegacySoftwareObject)objects.elementAt(i);
            if (so.getKey().equalsWithInstance(key))
                return so;
        }
        return null;
    }

    /**
     * Always null: the file keeps no archive location of its own, so the
     * archive is the one the uninstaller value names.
     */
    public String getUninstallArchiveLocation(LegacySoftwareObject so) throws ServiceException {
        return null;
    }

    /**
     * The services value "wizard.vpdlocation", macros resolved, or the
     * default folder in the user's home when it is not set.
     */
    private String getVPDLocation() {
        Object location = getServices().getValue("wizard.vpdlocation");
        // A value of only spaces counts as unset, as does no value.
        if (location == null || location.toString().trim().length() == 0)
            return CoreFileUtils.createFileName(CoreFileUtils.createFileName(System.getProperty("user.home"), ".installer"), "registry");
        return getServices().resolveString(location.toString());
    }

    /**
     * A dotted version: major, minor, maintenance, update.
     */
    private static SoftwareVersion parseVersion(String text) {
        SoftwareVersion version = new SoftwareVersion();
        // StringTokenizer skips empty tokens, and tokens past the fourth are ignored. "1..2" gives
        // major 1 and minor 2, and "1.2.3.4.5" drops the 5. An empty text leaves every part unset.
        StringTokenizer st = new StringTokenizer(text.trim(), ".");
        if (st.hasMoreTokens())
            version.setMajor(st.nextToken());
        if (st.hasMoreTokens())
            version.setMinor(st.nextToken());
        if (st.hasMoreTokens())
            version.setMaintenance(st.nextToken());
        if (st.hasMoreTokens())
            version.setUpdate(st.nextToken());
        return version;
    }
}
