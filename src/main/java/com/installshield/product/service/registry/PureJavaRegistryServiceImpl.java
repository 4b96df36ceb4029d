package com.installshield.product.service.registry;

import com.installshield.boot.CoreFileUtils;
import com.installshield.database.ConnectionDef;
import com.installshield.database.runtime.ISVariable;
import com.installshield.exception.UnexpectedException;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.wizard.service.AbstractServiceImplementor;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.util.Vector;

/**
 * The registry service done in Java alone, over the HSQLDB file database
 * "software" (VPDDef) in the wizard's VPD location: the services value
 * "wizard.vpdlocation" (the wizard's vpdLocation), macros resolved, or,
 * when it is not set, the folder ".installer/registry" in the user's home.
 * The folder is made when the registry is first used, and an empty database
 * gets its tables then. Each call reads the database afresh, so that the
 * wizards of a process see each other's records. Local persisted variables
 * handed to the service are kept until it shuts down (see
 * addLocalPersistedVariable).
 */
public class PureJavaRegistryServiceImpl extends AbstractServiceImplementor implements RegistryServiceImplementor {
    /** The services value that names the registry's folder. */
    public static final String VPD_LOCATION = "wizard.vpdlocation";
    /**
     * The name of the registry's database in its folder; HSQLDB writes
     * &lt;name&gt;.properties there, so the name is not "vpd", whose
     * properties file is the legacy registry's.
     */
    public static final String DATABASE_NAME = "software";

    /**
     * heldKeys and heldVariables run in parallel. Entry i of one belongs to entry i of the other,
     * so every add or remove must touch both at the same index.
     */
    private Vector heldKeys = new Vector();
    private Vector heldVariables = new Vector();

    public PureJavaRegistryServiceImpl() {
    }

    public synchronized void addFiles(SoftwareObjectKey key, String[] fileNames) throws ServiceException {
        VPDDef vpd = open();
        for (int i = 0; i < fileNames.length; i++) {
            // An existing record is reused, so recording a path again keeps its earlier owners and
            // adds this key.
            LoggedFile file = vpd.getLoggedFile(fileNames[i]);
            if (file == null) {
                file = new LoggedFile();
                file.setFileName(fileNames[i]);
            }
            // The size is read from disk now. A file that does not exist gets length 0.
            file.setSize(new File(fileNames[i]).length());
            file.setParents(withKey(file.getParents(), key));
            vpd.saveInstalledFile(file);
            vpd.saveFileParents(file);
        }
    }

    public synchronized void addFolders(SoftwareObjectKey key, String[] folders) throws ServiceException {
        VPDDef vpd = open();
        for (int i = 0; i < folders.length; i++) {
            LoggedFolder folder = vpd.getLoggedFolder(folders[i]);
            if (folder == null) {
                folder = new LoggedFolder();
                folder.setFolder(folders[i]);
            }
            folder.setParents(withKey(folder.getParents(), key));
            vpd.saveInstalledFolder(folder);
            vpd.saveFolderParents(folder);
        }
    }

    public synchronized void addGlobalPersistedVariable(ISVariable variable) throws ServiceException {
        // Any other ISVariable is copied by name, value, description and secret flag. One already
        // of this type is passed on as it is.
        ISVariable global = variable instanceof ISGlobalVariableDef ? variable
            : new ISGlobalVariableDef(variable.getName(), variable.getValue(), variable.getDescription(), variable.isSecret());
        open().addGlobalPersistedVariable(global);
    }

    public synchronized void addLocalPersistedVariable(SoftwareObjectKey key, ISVariable variable) throws ServiceException {
        // A variable is held only once, as matched by equals. A later call for it keeps the key it
        // was first held with.
        if (!heldVariables.contains(variable)) {
            heldKeys.addElement(key);
            heldVariables.addElement(variable);
        }
        // An unnamed variable is held but not stored yet. storeHeldVariables stores it once it has
        // a name.
        if (variable.getName() != null)
            open().addLocalPersistedVariable(key, local(variable));
    }

    public synchronized void addProductToSuite(SoftwareObjectKey suiteKey, SoftwareObjectKey productKey) throws ServiceException {
        open().addProductToSuiteRegistry(suiteKey, productKey);
    }

    /**
     * Records the object, gives its key the instance recorded, and stores the
     * local persisted variables held for it.
     */
    public synchronized void addSoftwareObject(SoftwareObject so) throws ServiceException {
        VPDDef vpd = open();
        SoftwareObjectKey key = so.getKey();
        String version = key.getVersion().toString();
        // Example: an instance already recorded at this location, say 2, is reused. Otherwise a
        // newest instance of 3 gives 4. With neither, the key keeps its own instance.
        Integer instance = vpd.getInstance(key.getUID(), version, so.getInstallLocation());
        if (instance == null) {
            Integer newest = vpd.getNewestInstance(key.getUID(), version);
            if (newest != null)
                instance = new Integer(newest.intValue() + 1);
        }
        // This changes the caller's key in place, before the record is written, so the object is
        // stored under the chosen instance.
        if (instance != null)
            key.setInstance(instance.intValue());
        vpd.addSoftwareObject(so);
        vpd.saveSoftwareObjectCache();
        // This runs after the object is recorded, because held variables of an unrecorded object
        // are skipped.
        storeHeldVariables(vpd, key);
    }

    /**
     * Stores the local persisted variables held, for the objects recorded by
     * now.
     */
    public synchronized void cleanup() throws ServiceException {
        // With nothing held, the database is not opened at all.
        if (heldVariables.size() > 0)
            storeHeldVariables(open(), null);
    }

    public synchronized SoftwareObject[] getDependentSoftwareObjects(SoftwareObjectKey key) throws ServiceException {
        VPDDef vpd = open();
        Vector found = new Vector();
        // An unrecorded key gives an empty array, never null. Null dependant keys are skipped.
        if (vpd.getSoftwareObjectId(key) != null) {
            SoftwareObjectKey[] keys = vpd.getDependantKeys(key);
            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null)
                    found.addElement(vpd.getSoftwareObject(keys[i]));
            }
        }
        SoftwareObject[] result = new SoftwareObject[found.size()];
        found.copyInto(result);
        return result;
    }

    public synchronized String[] getFiles(SoftwareObjectKey key) throws ServiceException {
        VPDDef vpd = open();
        Integer id = vpd.getSoftwareObjectId(key);
        return id == null ? new String[0] : vpd.getSOFiles(id.intValue());
    }

    public synchronized String[] getFolders(SoftwareObjectKey key) throws ServiceException {
        VPDDef vpd = open();
        Integer id = vpd.getSoftwareObjectId(key);
        return id == null ? new String[0] : vpd.getSOFolders(id.intValue());
    }

    public synchronized ISVariable[] getGlobalPersistedVariables() throws ServiceException {
        Vector[] rows = open().getGlobalPersistedVariables();
        ISVariable[] variables = new ISVariable[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ISGlobalVariableDef variable = new ISGlobalVariableDef();
            variable.setName((String)rows[i].elementAt(0));
            variable.setDescription((String)rows[i].elementAt(2));
            // Column 3 must hold a Boolean, since a null there throws NullPointerException. The
            // flag is set before the value so that a secret is decoded.
            variable.setSecret(((Boolean)rows[i].elementAt(3)).booleanValue());
            variable.setValueInternal((String)rows[i].elementAt(1));
            variables[i] = variable;
        }
        return variables;
    }

    public synchronized ISVariable[] getLocalPersistedVariables(SoftwareObjectKey key) throws ServiceException {
        Vector[] rows = open().getLocalPersistedVariables(key);
        ISVariable[] variables = new ISVariable[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ISLocalPersistedVariableDef variable = new ISLocalPersistedVariableDef();
            variable.setName((String)rows[i].elementAt(0));
            variable.setDescription((String)rows[i].elementAt(2));
            variable.setSecret(((Boolean)rows[i].elementAt(3)).booleanValue());
            variable.setValueInternal((String)rows[i].elementAt(1));
            variables[i] = variable;
        }
        return variables;
    }

    public synchronized SoftwareObject getSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        VPDDef vpd = open();
        Integer id = vpd.getSoftwareObjectId(key);
        // An unrecorded key gives null, not an exception.
        return id == null ? null : vpd.getSoftwareObject(id);
    }

    public synchronized SoftwareObject[] getSoftwareObjects(String uid) throws ServiceException {
        VPDDef vpd = open();
        Integer[] ids = vpd.getIds(uid);
        SoftwareObject[] objects = new SoftwareObject[ids.length];
        for (int i = 0; i < ids.length; i++)
            objects[i] = vpd.getSoftwareObject(ids[i]);
        return objects;
    }

    /**
     * The services value "wizard.vpdlocation", or the default folder in the
     * user's home when it is not set.
     */
    public String getUnresolvedVPDLocation() throws ServiceException {
        Object location = getServices().getValue(VPD_LOCATION);
        // A blank or whitespace-only value counts as unset.
        if (location == null || location.toString().trim().length() == 0)
            return CoreFileUtils.createFileName(CoreFileUtils.createFileName(System.getProperty("user.home"), ".installer"), "registry");
        return location.toString();
    }

    /**
     * The script file of the registry's database, which holds its tables.
     */
    public String getVpdFileName() throws ServiceException {
        // HSQLDB keeps the tables of a file database in <name>.script, so this names
        // "software.script".
        return CoreFileUtils.createFileName(getVPDLocation(), DATABASE_NAME + ".script");
    }

    private String getVPDLocation() throws ServiceException {
        return getServices().resolveString(getUnresolvedVPDLocation());
    }

    public synchronized void removeSoftwareObject(SoftwareObjectKey key) throws ServiceException {
        // The loop walks backwards so that removing an entry does not skip the next one. Held
        // variables are dropped even when the object is not recorded.
        for (int i = heldKeys.size() - 1; i >= 0; i--) {
            if (key.equalsWithInstance((SoftwareObjectKey)heldKeys.elementAt(i))) {
                heldKeys.removeElementAt(i);
                heldVariables.removeElementAt(i);
            }
        }
        VPDDef vpd = open();
        Integer id = vpd.getSoftwareObjectId(key);
        if (id == null)
            return;
        vpd.removeFiles(id.intValue());
        vpd.removeFolders(id.intValue());
        vpd.removeSO(id);
    }

    /**
     * A variable as VPDDef stores it.
     */
    private static ISVariable local(ISVariable variable) {
        if (variable instanceof ISLocalPersistedVariableDef)
            return variable;
        return new ISLocalPersistedVariableDef(variable.getName(), variable.getValue(), variable.getDescription(), variable.isSecret());
    }

    public synchronized SoftwareObject[] getSuiteProducts(SoftwareObjectKey suiteKey) throws ServiceException {
        VPDDef vpd = open();
        if (vpd.getSoftwareObjectId(suiteKey) == null)
            return new SoftwareObject[0];
        return vpd.getProductSoftwareObject(vpd.getSoftwareObject(suiteKey));
    }

    /**
     * Opens the registry's database, making its folder and tables when
     * missing.
     */
    private VPDDef open() throws ServiceException {
        String location = getVPDLocation();
        // This creates missing parent folders too. Its result is not checked, so a folder that
        // cannot be made shows up as a connection failure below.
        new File(location).mkdirs();
        try {
            // A new VPDDef is made on every call, so records written by other wizards are read
            // afresh.
            return new VPDDef(new ConnectionDef("jdbc:hsqldb:file:" + CoreFileUtils.createFileName(location, DATABASE_NAME)));
        } catch (UnexpectedException e) {
            ServiceException se = new ServiceException(305, "cannot open the registry in " + location + ": " + e.getCause());
            se.initCause(e);
            throw se;
        }
    }

    /**
     * Stores the held variables that have a name, of the key's object or, for
     * a null key, of every object; VPDDef skips an object not recorded.
     */
    private void storeHeldVariables(VPDDef vpd, SoftwareObjectKey key) {
        for (int i = 0; i < heldVariables.size(); i++) {
            SoftwareObjectKey heldKey = (SoftwareObjectKey)heldKeys.elementAt(i);
            ISVariable variable = (ISVariable)heldVariables.elementAt(i);
            // Keys are matched with their instance, so another instance of the same UID and
            // version does not match.
            if ((key == null || key.equalsWithInstance(heldKey)) && variable.getName() != null)
                vpd.addLocalPersistedVariable(heldKey, local(variable));
        }
    }

    /**
     * The keys with the key added, unless it is there; unknown (null) keys
     * are left out.
     */
    private static SoftwareObjectKey[] withKey(SoftwareObjectKey[] keys, SoftwareObjectKey key) {
        Vector result = new Vector();
        boolean found = false;
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null)
                continue;
            result.addElement(keys[i]);
            // The comparison includes the instance. Example: [A#1, null] with A#2 gives [A#1,
            // A#2], and with A#1 gives [A#1].
            found = found || keys[i].equalsWithInstance(key);
        }
        if (!found)
            result.addElement(key);
        SoftwareObjectKey[] array = new SoftwareObjectKey[result.size()];
        result.copyInto(array);
        return array;
    }
}
