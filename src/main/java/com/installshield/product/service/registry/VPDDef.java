/*
 * Keeps a database-backed registry of installed software objects and their files, folders,
 * registry changes, executed commands, persisted variables and suite links. It reads and writes
 * this registry through the statements in the nested SQL class and the query and update helpers
 * inherited from SQLProcessor. While objects are being worked on they sit in soCache under their
 * integer row id. getSoftwareObject fills that cache lazily from the database, and
 * addSoftwareObject gives new objects ids from an in-memory counter. Cached objects reach the
 * database only through saveSoftwareObjectCache, which writes the objects before their parent and
 * required links, because those links look up ids among stored rows. File and folder rows are kept
 * one per name and linked to owning objects; removeFile and removeFolder delete a row once its
 * last link is gone.
 */
package com.installshield.product.service.registry;

import com.installshield.boot.CoreFileUtils;
import com.installshield.database.ConnectionDef;
import com.installshield.database.ResultProcessor;
import com.installshield.database.SQLProcessor;
import com.installshield.database.runtime.ISVariable;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.SoftwareObjectReference;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class VPDDef extends SQLProcessor implements SoftwareObjectKeyStore {
    
    /**
     * Connection definition passed to every ISLoggedSoftwareObjectDef, ISLoggedFileDef and
     * ISLoggedFolderDef built here to read single rows; close sets it to null.
     */
    private ConnectionDef connDef;
    /**
     * Maps an Integer row id to a SoftwareObject. An entry may hold an object whose row does not
     * exist yet, with an id taken from nextSoId. Objects read through getSoftwareObject also stay
     * here, so saveObjects writes them back as well.
     */
    private Hashtable soCache = new Hashtable();
    /**
     * Id for the next new object. The constructor seeds it from newIntId over
     * Installed_Software_Object_Id, and addSoftwareObject then advances it only in memory. For
     * example, if it is seeded at 12, two new objects get 12 and 13 before either row is written.
     */
    private int nextSoId;
    
    
    /**
     * Holds statement texts only. Each ? is filled by position from the Object[] built by a pack
     * call, so the argument order at the call site must follow the placeholder order written here.
     */
    private static class SQL extends VPDTableConst {
        
        /**
         * Counts every stored object regardless of uid; isEmpty compares the result with zero.
         */
        private static final String COUNT_SOFTWARE_OBJECTS = 
            "SELECT COUNT(*) FROM Installed_Software_Object";

        /**
         * Seventeen placeholders, with the row id first and Engine_Version last. saveObject fills
         * them through the pack overload that takes id first and engineVersion as its final
         * argument.
         */
        private static final String ADD_SOFTWARE_OBJECT = 
            "INSERT INTO Installed_Software_Object (Installed_Software_Object_Id, "
            + "Software_Object_Uid, Install_Location, Instance, Version, "
            + "Install_Status, Active, Publicly_Shared, Vendor_Name, "
            + "Vendor_Website, Name, Display_Name, Description, "
            + "Uninstall_Information, IsProduct, Includes_Uninstaller_Engine, "
            + "Engine_Version) "
            + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        /**
         * Sixteen SET values followed by the id in the WHERE clause. This matches the pack
         * overload whose last two arguments are engineVersion and id.
         */
        private static final String UPDATE_SOFTWARE_OBJECT = 
            "UPDATE Installed_Software_Object SET "
            + "Software_Object_Uid=? , Install_Location=? , Instance=? , "
            + "Version=? , Install_Status=? , Active=? , "
            + "Publicly_Shared=? , Vendor_Name=? , Vendor_Website=? , "
            + "Name=? , Display_Name=? , Description=? , "
            + "Uninstall_Information=? , IsProduct=? , "
            + "Includes_Uninstaller_Engine=? , Engine_Version=?  "
            + "WHERE Installed_Software_Object_Id=? ";

        private static final String GET_SO_UIDS = 
            "SELECT DISTINCT Software_Object_Uid FROM Installed_Software_Object";

        /**
         * DISTINCT lists each version once even when several instances of it are stored.
         */
        private static final String GET_VERSIONS_BY_UID = 
            "SELECT DISTINCT Version FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=? ";

        /**
         * Reads the child side of parent links, meaning rows whose parent is the given id.
         */
        private static final String GET_CHILD_SO_IDS = 
            "SELECT Child_Software_Object_Id FROM Parent_Software_Object_Table "
            + "WHERE Parent_Software_Object_Id=? ";

        /**
         * Reads rows whose Required_Id is the given id, which are the objects that list it as
         * required.
         */
        private static final String GET_DEPENDENT_SO_IDS = 
            "SELECT So_Id FROM Required_Software_Object "
            + "WHERE Required_Id=? ";

        /**
         * Same text as GET_SOFTWARE_OBJECT_ID_W_KEY; getSoftwareObjectId uses this one and getId
         * the other. Both are bound by pack(SoftwareObjectKey) as uid, version string and
         * instance.
         */
        private static final String GET_SOFTWARE_OBJECT_ID_BY_KEY = 
            "SELECT Installed_Software_Object_Id FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=?  AND Version=? "
            + " AND Instance=? ";

        private static final String GET_SOFTWARE_OBJECT_ID_BY_LOCATION = 
            "SELECT Installed_Software_Object_Id FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=? "
            + " AND Install_Location=? ";

        private static final String GET_SOFTWARE_OBJECT_IDS = 
            "SELECT Installed_Software_Object_Id FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=? ";

        private static final String GET_ALL_SOFTWARE_OBJECT_INSTANCES = 
            "SELECT Installed_Software_Object_Id FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=? "
            + " AND Version=? ";

        /**
         * The flag is bound from the literal true in getSharableId, so only rows marked as
         * publicly shared match.
         */
        private static final String GET_SHARABLE_SOFTWARE_OBJECT_ID = 
            "SELECT Installed_Software_Object_Id FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=?  AND Version=? "
            + " AND Publicly_Shared=? ";

        private static final String GET_SOFTWARE_OBJECT_INSTANCE = 
            "SELECT Instance FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=?  AND Version=? "
            + " AND Install_Location=? ";

        /**
         * TOP 1 with descending order picks the highest Instance for the uid and version. This TOP
         * form needs a database that accepts that syntax.
         */
        private static final String GET_NEWEST_SO_INSTANCE = 
            "SELECT TOP 1 Instance FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=? "
            + " AND Version=?  ORDER BY Instance DESC ";

        /**
         * Instance<? limits the result to the highest instance strictly below the current one.
         * With stored instances 1, 2 and 5 and a current instance of 5, it yields 2.
         */
        private static final String GET_NEXT_NEWEST_SO_INSTANCE = 
            "SELECT TOP 1 Instance FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=?  AND Version=? "
            + " AND Instance<?  ORDER BY Instance DESC ";

        /**
         * isExistingObject uses this count to choose between insert and update and to guard
         * key-only loading.
         */
        private static final String CHECK_SOFTWARE_OBJECT_ID = 
            "SELECT COUNT(*) FROM Installed_Software_Object "
            + "WHERE Installed_Software_Object_Id=? ";

        /**
         * Clears every parent link of a child so saveParents can write the full set again;
         * removeSO also uses it.
         */
        private static final String DELETE_SO_PARENTS = 
            "DELETE  FROM Parent_Software_Object_Table "
            + "WHERE Child_Software_Object_Id=? ";

        private static final String ADD_SO_PARENT = 
            "INSERT INTO Parent_Software_Object_Table (Child_Software_Object_Id, "
            + "Parent_Software_Object_Id) VALUES (?,?)";

        /**
         * Deletes what an object requires, which are the rows with So_Id equal to it, and not the
         * rows where other objects require it.
         */
        private static final String DELETE_SO_REQUIRED_OBJECTS = 
            "DELETE  FROM Required_Software_Object WHERE So_Id=? ";
        
        public static final String ADD_SO_REQUIRED_OBJECT =
        	"INSERT INTO Required_Software_Object (So_Id, Required_Id, Resolution_Reference, Display_Name) VALUES (?,?,?,?)";
        	
        /**
         * Same text as GET_SO_FILE_KEY.
         */
        public static final String FIND_FILES_WITH_PARENT = "SELECT File_Key FROM Software_Object_File_Table WHERE Software_Object_Id=? ";
       	/**
       	 * Folder counterpart of the file query; getSOFolders and removeFolders both read folder
       	 * keys through it.
       	 */
       	public static final String FIND_FOLDERS_WITH_PARENT = "SELECT Folder_Key FROM Software_Object_Folder_Table WHERE Software_Object_Id=? ";

        private static final String GET_SOFTWARE_OBJECT_ID_W_KEY = 
            "SELECT Installed_Software_Object_Id FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=?  AND Version=? "
            + " AND Instance=? ";

        /**
         * Count form of the key lookup; isExisting treats any value above zero as a stored row.
         */
        private static final String CHECK_SOFTWARE_OBJECT_ID_W_KEY = 
            "SELECT COUNT(*) FROM Installed_Software_Object "
            + "WHERE Software_Object_Uid=?  AND Version=? "
            + " AND Instance=? ";

        private static final String REMOVE_SO = 
            "DELETE  FROM Installed_Software_Object "
            + "WHERE Installed_Software_Object_Id=? ";

        /**
         * Local variables are stored under Local_Variables_ID, which addLocalPersistedVariable
         * fills with the object's row id. That is why removeSO can delete them by the same id.
         */
        private static final String REMOVE_SO_LOCAL_PERSIST_VARS = 
            "DELETE  FROM Local_Persisted_Variables_Table "
            + "WHERE Local_Variables_ID=? ";

        private static final String REMOVE_FROM_PARENT = 
            "DELETE  FROM Parent_Software_Object_Table "
            + "WHERE Child_Software_Object_Id=? ";

        private static final String REMOVE_REQ_REF = 
            "DELETE  FROM Required_Software_Object "
            + "WHERE So_Id=? ";

        /**
         * Seven placeholders with the key first, bound in saveInstalledFile from newIntId followed
         * by the file's fields.
         */
        private static final String ADD_INSTALLED_FILE = 
            "INSERT INTO Files_Table (File_Key, File_Name, File_Size, "
            + "File_Permission, File_Owner, File_Group, File_Digest) VALUES "
            + "(?,?,?,?,?,?,?)";

        private static final String GET_FILE_NAME = 
            "SELECT File_Name FROM Files_Table WHERE File_Key=? ";

        private static final String GET_FOLDER_PATH = 
            "SELECT Folder_Path FROM Folders_Table "
            + "WHERE Folder_Key=? ";

        /**
         * Files are found by exact name, and that name is what makes saveInstalledFile update
         * rather than insert.
         */
        private static final String GET_FILE_KEY = 
            "SELECT File_Key FROM Files_Table WHERE File_Name=? ";

        private static final String GET_SO_FILE_KEY = 
            "SELECT File_Key FROM Software_Object_File_Table WHERE Software_Object_Id=? ";

        private static final String DELETE_FILE_PARENT_IDS = 
            "DELETE  FROM Software_Object_File_Table WHERE File_Key=? ";

        private static final String ADD_FILE_PARENT_ID = 
            "INSERT INTO Software_Object_File_Table (Software_Object_Id, "
            + "File_Key) VALUES (?,?)";

        private static final String DELETE_FOLDER_PARENT_IDS = 
            "DELETE  FROM Software_Object_Folder_Table WHERE Folder_Key=? ";

        private static final String ADD_FOLDER_PARENT_ID = 
            "INSERT INTO Software_Object_Folder_Table (Software_Object_Id, "
            + "Folder_Key) VALUES (?,?)";

        /**
         * Counts the objects linked to a file key. A count of zero marks the file as orphaned, and
         * removeFile then deletes its row.
         */
        private static final String CHECK_FOR_FILE_PARENTS = 
            "SELECT COUNT(*) FROM Software_Object_File_Table WHERE File_Key=? ";

        /**
         * The key goes last for the WHERE clause, so the update's pack call puts fileKey after the
         * six column values.
         */
        private static final String UPDATE_INSTALLED_FILE = 
            "UPDATE Files_Table SET File_Name=? , File_Size=? , File_Permission=? , "
            + "File_Owner=? , File_Group=? , "
            + "File_Digest=?  WHERE File_Key=? ";
            
        private static final String REMOVE_FILE =
        	"DELETE  FROM Files_Table WHERE File_Key=? ";

		/**
		 * Removes only one object's link to a file and leaves other owners' links in place.
		 */
		private static final String REMOVE_SO_FILE =
        	"DELETE  FROM Software_Object_File_Table WHERE File_Key=? "
            + " AND Software_Object_Id=? ";

        /**
         * Registry rows point to their owner by uid, version string and instance rather than by
         * row id, so removing them needs the owner's key.
         */
        private static final String REMOVE_SO_WIN32_REG = 
            "DELETE  FROM Registry_Table WHERE Parent_Software_Object=? "
            + " AND Parent_Software_Version=?  AND Parent_Software_Instance=? ";

        /**
         * Exec actions are tied to their owner the same way, by uid, version string and instance.
         */
        private static final String REMOVE_EXEC_ACTION = 
            "DELETE  FROM Exec_Action_Table WHERE Parent_Software_Object_UID=? "
            + " AND Software_Object_Version=?  AND "
            + "Software_Object_Instance=? ";

        private static final String GET_FOLDER_KEY = 
            "SELECT Folder_Key FROM Folders_Table WHERE Folder_Path=? ";

        private static final String REMOVE_FOLDER = 
            "DELETE  FROM Folders_Table WHERE Folder_Key=? ";

        private static final String CHECK_FOR_FOLDER_PARENTS = 
            "SELECT COUNT(*) FROM Software_Object_Folder_Table WHERE Folder_Key=? ";

        private static final String REMOVE_SO_FOLDER = 
            "DELETE  FROM Software_Object_Folder_Table WHERE Folder_Key=? "
            + " AND Software_Object_Id=? ";

        /**
         * Five placeholders with the key first, as saveInstalledFolder binds them.
         */
        private static final String ADD_INSTALLED_FOLDER = 
            "INSERT INTO Folders_Table (Folder_Key, Folder_Path, Folder_Attributes, "
            + "Folder_Owner, Folder_Group) VALUES (?,?,?,?,?)";

        private static final String UPDATE_INSTALLED_FOLDER = 
            "UPDATE Folders_Table SET Folder_Path=? , "
            + "Folder_Attributes=? , Folder_Owner=? , Folder_Group=?  "
            + "WHERE Folder_Key=? ";

        /**
         * Ten placeholders. The id comes from newIntId, followed by the owner's uid, version
         * string and instance, then the action's fields.
         */
        private static final String ADD_EXEC_ACTION = 
            "INSERT INTO Exec_Action_Table (Exec_Action_ID, "
            + "Parent_Software_Object_UID, Software_Object_Version, "
            + "Software_Object_Instance, Command, ResultCode, "
            + "Exec_Action_Output, User_Name, Password, "
            + "User_Group) VALUES (?,?,?,?,?,?,?,?,?,?)";

        private static final String ADD_REGISTRY_ENTRY = 
            "INSERT INTO Registry_Table (Registry_ID, "
            + "Parent_Software_Object, Parent_Software_Version, "
            + "Parent_Software_Instance, Operation, Hive, "
            + "Key_Path, Old_Value, New_Value) VALUES (?,?,?,?,?,?,?,?,?)";

        /**
         * Global variables are unique by Persisted_Variables_Name alone.
         * addGlobalPersistedVariable counts by name to choose between this insert and the update
         * below.
         */
        private static final String ADD_GLOBAL_PERSISTED_VARIABLE = 
            "INSERT INTO Persisted_Variables_Table (Persisted_Variables_Name, "
            + "Persisted_Variables_Value, Persisted_Variables_Desc, "
            + "Persisted_Variables_Secret) VALUES (?,?,?,?)";

        private static final String UPDATE_GLOBAL_PERSISTED_VARIABLE = 
            "UPDATE Persisted_Variables_Table SET "
            + "Persisted_Variables_Value=? , "
            + "Persisted_Variables_Desc=? , Persisted_Variables_Secret=?  "
            + "WHERE Persisted_Variables_Name=? ";

		/**
		 * GlobalPersistedVariableResult reads columns 1 to 4 as name, value, description and
		 * secret flag, so the table's column order matters.
		 */
		private static final String GET_ALL_GLOBAL_PERSISTED_VARIABLES =
        	"SELECT * FROM Persisted_Variables_Table";

		private static final String COUNT_GLOBAL_PERSISTED_VARIABLE =
			"SELECT COUNT(*) FROM Persisted_Variables_Table WHERE Persisted_Variables_Name=? ";

		/**
		 * Column 1 holds the owning id, which LocalPersistedVariableResult skips by reading
		 * columns 2 to 5.
		 */
		private static final String GET_ALL_LOCAL_PERSISTED_VARIABLES = 
            "SELECT * FROM Local_Persisted_Variables_Table WHERE "
            + "Local_Variables_ID=? ";

        private static final String ADD_LOCAL_PERSISTED_VARIABLE = 
            "INSERT INTO Local_Persisted_Variables_Table "
            + "(Local_Variables_ID, Local_Variables_Name, "
            + "Local_Variables_Value, Local_Variables_Desc, "
            + "Local_Variables_Secret) VALUES (?,?,?,?,?)";

        /**
         * The value, description and secret flag come first, and the owning id and name come last
         * for the WHERE clause.
         */
        private static final String UPDATE_LOCAL_PERSISTED_VARIABLE = 
            "UPDATE Local_Persisted_Variables_Table SET "
            + "Local_Variables_Value=? , Local_Variables_Desc=? , "
            + "Local_Variables_Secret=?  WHERE Local_Variables_ID=? "
            + " AND Local_Variables_Name=? ";

        private static final String COUNT_LOCAL_PERSISTED_VARIABLE = 
            "SELECT COUNT(*) FROM Local_Persisted_Variables_Table WHERE "
            + "Local_Variables_ID=?  AND Local_Variables_Name=? ";
		
		/**
		 * addProductToSuiteRegistry inserts only when this count is zero, so a suite and product
		 * pair is stored at most once through that path.
		 */
		public static final String COUNT_PRODUCT_ATTACHED_TO_SUITE = 
			"SELECT COUNT(*) FROM Suite_Registry_Table WHERE " +
			"Suite_Id=?  AND Product_Id=? ";
		
		public static final String ADD_PRODUCT_TO_SUITE = 
			"INSERT INTO Suite_Registry_Table (Suite_Id, " +
			"Product_Id) VALUES (?,?)";
			
		private static final String GET_SUITE_PRODUCTS =
			"SELECT Product_Id FROM Suite_Registry_Table WHERE " +
			"Suite_Id=? ";
			
		/**
		 * DISTINCT gives each suite once however many products it holds.
		 */
		private static final String GET_SUITE_REGISTRY_ENTRIES =
			"SELECT DISTINCT Suite_Id FROM Suite_Registry_Table";
			
		/**
		 * Together with the next statement, this lets removeSO clear an id whether it appears as
		 * product or as suite.
		 */
		private static final String REMOVE_PRODUCT_FROM_SUITE_REGISTRY =
			"DELETE  FROM Suite_Registry_Table WHERE Product_Id=? ";
			
		private static final String REMOVE_SUITE_FROM_SUITE_REGISTRY =
			"DELETE  FROM Suite_Registry_Table WHERE Suite_Id=? ";
			
		private static final String REMOVE_ALL_FROM_SUITE_REGISTRY =
			"DELETE  FROM Suite_Registry_Table";
			
		/**
		 * Reads the stored engine version of one row, found by row id.
		 */
		private static final String GET_SO_ENG_VERSION =
			"SELECT DISTINCT Engine_Version FROM Installed_Software_Object "
            + "WHERE Installed_Software_Object_Id=? ";
    }
    
    
    /**
     * Zero-length array that serves both as the typed argument to toArray and as the result
     * returned when nothing is found or a query throws.
     */
    private static final Vector[] VECTOR_ARRAY = new Vector[0];
    
    
    /**
     * Turns one row of the global variable table into a four-element Vector holding name, value,
     * description and a Boolean secret flag.
     */
    private class GlobalPersistedVariableResult implements ResultProcessor {
        
        public Object process( ResultSet rs ) throws SQLException {
            Vector variable = new Vector();
            variable.add( rs.getString( 1 ) );
            variable.add( rs.getString( 2 ) );
            variable.add( rs.getString( 3 ) );
            variable.add( rs.getBoolean( 4 ) ? Boolean.TRUE : Boolean.FALSE );
            
            return variable;
        }
    }
    
    
    /**
     * Builds the same four-element layout as the global form, taken from columns 2 to 5 so the
     * owning id in column 1 is left out.
     */
    private class LocalPersistedVariableResult implements ResultProcessor {
        
        public Object process( ResultSet rs ) throws SQLException {
            Vector variable = new Vector();
            variable.add( rs.getString( 2 ) );
            variable.add( rs.getString( 3 ) );
            variable.add( rs.getString( 4 ) );
            variable.add( rs.getBoolean( 5 ) ? Boolean.TRUE : Boolean.FALSE );
            
            return variable;
        }
    }
    

    /**
     * Creates the schema when the Database_Meta table is missing, and otherwise has VPDTableDef
     * check the stored version. nextSoId is seeded only after that schema step has run.
     */
    public VPDDef( ConnectionDef connDef ) {
        super( connDef );
        
        this.connDef = connDef;
        
        if ( !schemaCreated() )
            createVPDSchema();
        else
            checkVPDVersion();
        
        nextSoId = nextSoftwareObjectId();
    }
    

    /**
     * Upserts a global variable by name: a count of zero inserts it, and any other count updates
     * the value, description and secret flag. A secret variable's value comes from
     * getValueInternal, which requires the variable to be an ISGlobalVariableDef; a non-secret one
     * stores getValue.
     */
    protected void addGlobalPersistedVariable( ISVariable variable ) {
        int rows = queryInt( SQL.COUNT_GLOBAL_PERSISTED_VARIABLE, 
            pack( variable.getName() ));
        String value;
		if ( variable.isSecret() )
			value = (( ISGlobalVariableDef ) variable ).getValueInternal();
		else
			value = variable.getValue();

        if ( rows != 0 )
            update( SQL.UPDATE_GLOBAL_PERSISTED_VARIABLE, 
                pack( value,
                    variable.getDescription(), variable.isSecret(),
                    variable.getName() ));
        else
            update( SQL.ADD_GLOBAL_PERSISTED_VARIABLE, 
                pack( variable.getName(), value,
                    variable.getDescription(), variable.isSecret() ));
    }
    

    /**
     * Logs one registry change under a fresh Registry_ID from newIntId. The row is tied to its
     * owner through the key's uid, version string and instance, which is how removeSO deletes it
     * later.
     */
    protected void addInstalledRegEntry( LoggedWin32Registry registry ) {
        SoftwareObjectKey key = registry.getParents().getKey();
        int newId = newIntId( "Registry_Table", "Registry_ID", 1 );
        
        update( SQL.ADD_REGISTRY_ENTRY, 
            pack( newId, key.getUID(),
                key.getVersion().toString(), key.getInstance(),
                registry.getOperation(), registry.getHive(), 
                registry.getKeyPath(),
                registry.getOldValue(), registry.getValue() ));
    }
    

    /**
     * Upserts a variable scoped to one stored object, keyed by the object's row id and the
     * variable name. A key with no stored row gives getId -1, fails the test below and writes
     * nothing, so the owning object must be saved first.
     */
    protected void addLocalPersistedVariable( SoftwareObjectKey key, 
        ISVariable variable ) {
            
        int softwareObjectId = getId( key );
        
        if ( softwareObjectId > 0 ) {
        	String value;
			// A secret local variable must be an ISLocalPersistedVariableDef for this cast to
			// succeed.
			if ( variable.isSecret() )
				value = (( ISLocalPersistedVariableDef ) variable).getValueInternal();
			else
				value = variable.getValue();
            
            int rows = queryInt( SQL.COUNT_LOCAL_PERSISTED_VARIABLE, 
                pack( softwareObjectId,
                    variable.getName() ));
            
            if ( rows != 0 )
                update( SQL.UPDATE_LOCAL_PERSISTED_VARIABLE, 
                    pack( value,
                        variable.getDescription(), variable.isSecret(),
                        softwareObjectId, variable.getName() ));
            else
                update( SQL.ADD_LOCAL_PERSISTED_VARIABLE, 
                    pack( softwareObjectId, variable.getName(),
                        value, variable.getDescription(), variable.isSecret() ));
        }
    }
    

    /**
     * Records one executed command under a fresh Exec_Action_ID, tied to its owner by uid, version
     * string and instance in the same way as registry entries.
     */
    protected void addLoggedExecAction( LoggedExecAction action ) {
        SoftwareObjectKey key = action.getParents().getKey();
        int newId = newIntId( "Exec_Action_Table", "Exec_Action_ID", 1 );
        
        update( SQL.ADD_EXEC_ACTION, 
            pack( newId, key.getUID(),
                key.getVersion().toString(), key.getInstance(),
                action.getCommand(), 
                action.getResult(), action.getOutput(),
                action.getUserName(), action.getPassword(),
                action.getWorkgroup() ));
    }
    

	/**
	 * Links a product to a suite only when both keys have stored rows. It skips the insert when
	 * the pair is already linked, so repeated calls leave a single row.
	 */
	protected void addProductToSuiteRegistry(SoftwareObjectKey suiteKey, SoftwareObjectKey productKey) {
		//make sure both suite and product exist
		if (isExisting(suiteKey) && isExisting(productKey)) {
			
			int suiteId = getId(suiteKey);
			int productId = getId(productKey);
		
			// they exist, so we can add, if it needs added
			int existing = queryInt(SQL.COUNT_PRODUCT_ATTACHED_TO_SUITE, pack(suiteId, productId));
			if (existing == 0) {
				update(SQL.ADD_PRODUCT_TO_SUITE, pack(suiteId, productId));
			}
		}
	}
    

    /**
     * Caches an object under its existing id when getSoftwareObjectId finds one, looking in the
     * cache and then the database. Otherwise it uses the next value of nextSoId. Hashtable.put
     * replaces any object already cached under that id. Nothing is written until
     * saveSoftwareObjectCache runs.
     */
    Integer addSoftwareObject( SoftwareObject so ) {
        Integer id = getSoftwareObjectId( so.getKey() );
        
        if ( id == null )
            id = new Integer( nextSoId++ );
        
        soCache.put( id, so );
        return id;
    }
    

    private void checkVPDVersion() {
        VPDTableDef.checkVersion( this );
    }
    

	/**
	 * Deletes every suite link; the null argument means the statement has no parameters.
	 */
	protected void clearSuiteRegistry() {
		update(SQL.REMOVE_ALL_FROM_SUITE_REGISTRY, null);
	}
	

    /**
     * Shuts the processor down and drops connDef. Any later method that builds an ISLogged...Def
     * object would receive null.
     */
    void close() {
        shutdown();
        connDef = null;
    }

    
    private void createVPDSchema() {
        VPDTableDef.create( this );
    }
    

    /**
     * Returns the first element, or null for an empty array, turning a multi-row id query into an
     * optional single value.
     */
    private Integer first( Integer[] array ) {
        if ( array.length == 0 )
            return null;
            
        return array[ 0 ];
    }
    

    /**
     * Scans the cache linearly for the first object whose uid equals uid and whose install
     * location matches through CoreFileUtils.comparePaths, returning null if none does. Only
     * cached objects are seen. When several match, the one returned depends on Hashtable
     * enumeration order.
     */
    public SoftwareObject getCachedSoftwareObject( String uid, 
        String installLocation ) {
		SoftwareObject result = null;
        Enumeration ids = soCache.keys();
        SoftwareObject so = null;
        
        while ( ids.hasMoreElements() ) {
            Integer id = ( Integer ) ids.nextElement();
            so = ( SoftwareObject ) soCache.get( id );
            
            if ( so.getKey().getUID().equals( uid )
				&& CoreFileUtils.comparePaths(so.getInstallLocation(), installLocation) ) {
                result = so;
                break;
            }
        }
        
        return result;
    }
    

    /**
     * Cache-only lookup using equalsWithInstance, so uid, version and instance must all agree. It
     * returns null rather than querying the database.
     */
    private Integer getCachedSoftwareObjectId( SoftwareObjectKey key ) {
        Integer result = null;
        Enumeration ids = soCache.keys();
        
        while ( ids.hasMoreElements() ) {
            Integer id = ( Integer ) ids.nextElement();
            SoftwareObject so = ( SoftwareObject ) soCache.get( id );
            
            if ( key.equalsWithInstance( so.getKey() ) ) {
                result = id;
                break;
            }
        }
        
        return result;
    }
    

    /**
     * Enumerates the cached objects in no defined order; saveObjects, saveParents and
     * saveRequiredObjects walk the cache keys the same way.
     */
    Enumeration getCachedSoftwareObjects() {
        return soCache.elements();
    }
    

    /**
     * Resolves the key's stored row id, finds the rows whose parent is that id, and turns each
     * child id back into a key. getSoftwareObjectKey answers those lookups from memory for cached
     * children.
     */
    public SoftwareObjectKey[] getChildKeys( SoftwareObjectKey key ) {
        int id = getId( key );
        Integer[] keyIds = queryIntegers( SQL.GET_CHILD_SO_IDS, 
            pack( id ));
        return getKeys( keyIds );   
    }
    

    /**
     * Returns the keys of objects that list this one as required, found through Required_Id rather
     * than So_Id.
     */
    public SoftwareObjectKey[] getDependantKeys( SoftwareObjectKey key ) {
        int id = getId( key );
        Integer[] keyIds = queryIntegers( SQL.GET_DEPENDENT_SO_IDS, 
            pack( id ));
        return getKeys( keyIds );
    }


    /**
     * Builds the fixed string "1.0.5" from its two parts; nothing in the object's state changes
     * the result.
     */
    private String getEngineVersion() {
        return new StringBuffer( "1.0." ).append( 
            Integer.toString( 5 ) ).toString();
    }
    

    Integer[] getFileIds( int softwareObjectId ) {
        return queryIntegers( SQL.GET_SO_FILE_KEY, 
            pack( softwareObjectId ));
    }
    

    private int getFileKey( LoggedFile file ) {
        return getFileKey( file.getFileName() );
    }
    

    /**
     * Looks a file up by name only. It returns -1 when no row matches, and otherwise the first key
     * the query returns.
     */
    private int getFileKey( String fileName ) {
        Integer[] fileKey = queryIntegers( SQL.GET_FILE_KEY, 
            pack( fileName ));
            
        if ( fileKey.length == 0 )
            return -1;
            
        return fileKey[ 0 ];
    }
    

    private String getFileName( int fileKey ) {
        return queryString( SQL.GET_FILE_NAME, 
            pack( fileKey ));
    }
	

	/**
	 * Counts the objects linked to the named file and returns 0 for an unknown name, so callers
	 * see unknown and orphaned files alike.
	 */
	int getFileParentCount( String fileName ) {
		int fileKey = getFileKey( fileName );
		if ( fileKey < 0 )
			return 0;
			
		return queryInt( SQL.CHECK_FOR_FILE_PARENTS, 
            pack( fileKey ));
	}
    
    
    private int getFolderKey( LoggedFolder folder ) {
        return getFolderKey( folder.getFolder() );
    }
    

    /**
     * Folder lookup by exact path, with the same -1 and first-row rules as getFileKey.
     */
    private int getFolderKey( String folderPath ) {
        Integer[] folderKey = queryIntegers( SQL.GET_FOLDER_KEY, 
            pack( folderPath ));
            
        if ( folderKey.length == 0 )
            return -1;
            
        return folderKey[ 0 ];
    }
	

	/**
	 * Returns 0 for an unknown path, mirroring getFileParentCount.
	 */
	int getFolderParentCount( String folderPath ) {
		int folderKey = getFolderKey( folderPath );
		if ( folderKey < 0 )
			return 0;
			
		return queryInt( SQL.CHECK_FOR_FOLDER_PARENTS, 
            pack( folderKey ));
	}
    
 
    private String getFolderPath( int folderKey ) {
        return queryString( SQL.GET_FOLDER_PATH, 
            pack( folderKey ));
    }
    

    /**
     * Reads every global variable in the four-element Vector layout. Any exception, including a
     * database error, yields an empty array instead of propagating.
     */
    protected Vector[] getGlobalPersistedVariables() {
		try {        
        	return ( Vector[] ) query( SQL.GET_ALL_GLOBAL_PERSISTED_VARIABLES, 
    			null, new GlobalPersistedVariableResult() ).toArray( 
    			VECTOR_ARRAY );
		}
		catch (Exception e) {
			return VECTOR_ARRAY;
		}
    }

    /**
     * Database-only lookup of a key's row id that ignores the cache, returning -1 when no stored
     * row matches uid, version string and instance. Objects added through addSoftwareObject but
     * not yet saved are not found here.
     */
    private int getId( SoftwareObjectKey key ) {
        Integer[] objectIds = queryIntegers( 
            SQL.GET_SOFTWARE_OBJECT_ID_W_KEY, pack( key ));
            
        if ( objectIds.length == 0 )
            return -1;
            
        return objectIds[0];            
    }

    /**
     * Returns the id for a uid at an install location, or null. The location is compared by plain
     * SQL equality, unlike getCachedSoftwareObject, which uses comparePaths.
     */
    public Integer getId( String uid, String location ) {
        return first( queryIntegers( SQL.GET_SOFTWARE_OBJECT_ID_BY_LOCATION, 
            pack( uid, location )));
    }
    

    public Integer[] getIds( String uid ) {
        return queryIntegers( SQL.GET_SOFTWARE_OBJECT_IDS, pack( uid ));
    }
    

    /**
     * Returns the ids of every stored instance of one uid and version.
     */
    public Integer[] getIds( String uid, String version ) {
        return queryIntegers( SQL.GET_ALL_SOFTWARE_OBJECT_INSTANCES, 
            pack( uid, version ));
    }
    

    /**
     * Returns the instance number stored for a uid and version at a location, or null when there
     * is none.
     */
    public Integer getInstance( String uid, String version, 
        String location ) {
        return first( queryIntegers( SQL.GET_SOFTWARE_OBJECT_INSTANCE, 
            pack( uid, version, location )));
    }
    

    /**
     * Maps ids to keys position by position. An id with neither a cached object nor a stored row
     * yields null at that position.
     */
    private SoftwareObjectKey[] getKeys( Integer[] ids ) {
        SoftwareObjectKey[] keys = new SoftwareObjectKey[ ids.length ];
        
        for ( int i = 0; i < ids.length; i++ )
            keys[i] = getSoftwareObjectKey( ids[i] );
        
        return keys;
    }
    

    /**
     * Returns the object's local variables in the four-element Vector layout. An unknown key or
     * any exception gives an empty array.
     */
    public Vector[] getLocalPersistedVariables( SoftwareObjectKey key ) {
		try {
	        if ( isExisting( key ) ) {
	            int id = getId( key );
	            
	            return ( Vector[] ) query( SQL.GET_ALL_LOCAL_PERSISTED_VARIABLES, pack( id ), 
	                new LocalPersistedVariableResult() ).toArray( VECTOR_ARRAY );
	        }
	        else
	            return VECTOR_ARRAY;   
		}
		catch (Exception e) {
			return VECTOR_ARRAY;
		}
    }
    

    /**
     * Builds a LoggedFile from the stored row for the name, or returns null when the name is not
     * stored.
     */
    LoggedFile getLoggedFile( String fileName ) {
        int fileKey = getFileKey( fileName );
        
        if ( fileKey < 0 )
            return null;
            
        return loadLoggedFile( fileKey );
    }
	
	
	/**
	 * Folder counterpart of getLoggedFile, returning null for an unknown path.
	 */
	LoggedFolder getLoggedFolder( String folderName ) {
	    int folderKey = getFolderKey( folderName );
        
        if ( folderKey < 0 )
            return null;
            
        return loadLoggedFolder( folderKey );	
	}
	

    /**
     * Returns the highest stored instance for the uid and version, or null when there is none.
     */
    public Integer getNewestInstance( String uid, String version ) {
        return first( queryIntegers( SQL.GET_NEWEST_SO_INSTANCE, 
            pack( uid, version )));
    }
    

    /**
     * Steps down from currentInstance to the next lower stored instance, returning null below the
     * lowest one.
     */
    public Integer getNextNewestInstance( String uid, String version, 
        int currentInstance ) {
        return first( queryIntegers( SQL.GET_NEXT_NEWEST_SO_INSTANCE, 
            pack( uid, version, currentInstance ) ) );
    }


	/**
	 * Loads each product linked to the suite through getSoftwareObject, which caches it, so a
	 * later saveSoftwareObjectCache writes these products back as well. The suite id comes from
	 * getId, so a suite that is not yet saved gives -1.
	 */
	protected SoftwareObject[] getProductSoftwareObject(SoftwareObject suite) {
		SoftwareObject[] products = null;
		int suiteId = getId(suite.getKey());
		Integer[] productIds = queryIntegers(SQL.GET_SUITE_PRODUCTS, new Object[] {new Integer(suiteId)} );	
		if (productIds != null) { 
			products = new SoftwareObject[productIds.length];
			for (int i = 0; i < productIds.length; i++)
				products[i] = getSoftwareObject(productIds[i]);
		}
		return products;
	}
	

    /**
     * Returns the stored engine version for a key, or null when the key has no row.
     */
    String getSOEngineVersion( SoftwareObjectKey key ) {
        if ( isExisting( key ) ) {
            int id = getId( key );
            return queryString( SQL.GET_SO_ENG_VERSION, 
                pack( id ) );
        }
        else
            return null;        
    }
    
    
    /**
     * Maps each linked file key to its file name, keeping the order of the key query.
     */
    String[] getSOFiles( int softwareObjectId ) {
        Integer[] keys = queryIntegers( SQL.GET_SO_FILE_KEY, 
            pack( softwareObjectId ) );
        String[] fileNames = new String[ keys.length ];
        
        for ( int i = 0; i < keys.length; i++ )
            fileNames[ i ] = getFileName( keys[ i ] );
            
        return fileNames;
    }
    

    /**
     * Maps each linked folder key to its path, in the order of the key query.
     */
    String[] getSOFolders( int softwareObjectId ) {
        Integer[] keys = queryIntegers( SQL.FIND_FOLDERS_WITH_PARENT, 
            pack( softwareObjectId ) );
        String[] folderPaths = new String[ keys.length ];
        
        for ( int i = 0; i < keys.length; i++ )
            folderPaths[ i ] = getFolderPath( keys[ i ] );
            
        return folderPaths;
    }


    /**
     * Returns the first id for the uid and version whose row is marked publicly shared, or null.
     */
    public Integer getSharableId( String uid, String version ) {
        return first( queryIntegers( 
            SQL.GET_SHARABLE_SOFTWARE_OBJECT_ID, 
            pack( uid, version, true ) ));
    }
    

    /**
     * Resolves the key through getSoftwareObjectId, checking the cache and then the database, and
     * then takes the id path below.
     */
    SoftwareObject getSoftwareObject( SoftwareObjectKey key ) {
        return getSoftwareObject( getSoftwareObjectId( key ) );
    }
    

    /**
     * Returns the cached object for id, and on a miss loads it from the database and caches it. A
     * null id, which getSoftwareObject(key) passes for an unknown key, makes Hashtable.get throw
     * NullPointerException.
     */
    SoftwareObject getSoftwareObject( Integer id ) {
        SoftwareObject so = ( SoftwareObject ) soCache.get( id );
        
        if ( so == null ) {
            so = loadSoftwareObject( id );
            soCache.put( id, so );
        }
        
        return so;
    }
    

    /**
     * Checks the cache first so unsaved objects are found by key, then falls back to the stored
     * row. It returns null when neither holds the key.
     */
    Integer getSoftwareObjectId( SoftwareObjectKey key ) {
        Integer result = getCachedSoftwareObjectId( key );
        
        if ( result == null ) {
            result = first( queryIntegers( 
                SQL.GET_SOFTWARE_OBJECT_ID_BY_KEY, 
                pack( key ) ));
        }
        
        return result;
    }
    

    /**
     * Answers from the cache when it can. Otherwise, if a row exists, it reads only the key
     * through an ISLoggedSoftwareObjectDef without building or caching the whole object, and it
     * returns null for an unknown id.
     */
    public SoftwareObjectKey getSoftwareObjectKey(Integer id) {
        SoftwareObject existing = (SoftwareObject) soCache.get(id);
        if (existing != null)
            return existing.getKey();
        
        int intId = id.intValue();
        
        // don't load the so if it's in the db, just load the 
        // key portion
        if ( isExistingObject( intId ) ) {
            ISLoggedSoftwareObjectDef def = new ISLoggedSoftwareObjectDef( 
                connDef, intId );
            return def.getKey();
        }
        else
            return null;
    }
    

	/**
	 * Loads the object for each distinct suite id in the suite links. As with
	 * getProductSoftwareObject, the loaded objects stay cached.
	 */
	protected SoftwareObject[] getSuitesFromSuiteRegistry() {
		SoftwareObject[] suites = null;
		Integer[] suiteIds = queryIntegers(SQL.GET_SUITE_REGISTRY_ENTRIES, new Object[] { } );
		
		if (suiteIds != null) {
			suites = new SoftwareObject[suiteIds.length];
			for (int i = 0; i < suiteIds.length; i++)
				suites[i] = getSoftwareObject(suiteIds[i]);	
		}
		return suites;
	}
    

    public String[] getUids() {
        return queryStrings( SQL.GET_SO_UIDS, 
            null );
    }


    public String[] getVersions( String uid ) {
        return queryStrings( SQL.GET_VERSIONS_BY_UID, pack( uid ));
    }
    

    /**
     * True when the object table has no rows; cached objects that are not yet saved are not
     * counted.
     */
    public boolean isEmpty() {
        return queryInt( SQL.COUNT_SOFTWARE_OBJECTS, 
            null ) == 0;
    }
    

    /**
     * Checks for a stored row only, by uid, version string and instance.
     */
    private boolean isExisting( SoftwareObjectKey key ) {
        return queryInt( SQL.CHECK_SOFTWARE_OBJECT_ID_W_KEY, 
            pack( key ) ) > 0;
    }
    

    private boolean isExistingObject( int id ) {
        return queryInt( SQL.CHECK_SOFTWARE_OBJECT_ID, 
            pack( id ) ) > 0;
    }


	/**
	 * A file with no remaining object links counts as an orphan.
	 */
	private boolean isOrphanFile( int fileKey ) {
		return queryInt( SQL.CHECK_FOR_FILE_PARENTS, 
            pack( fileKey ) ) == 0;
	}
	
	
	private boolean isOrphanFolder( int folderKey ) {
		return queryInt( SQL.CHECK_FOR_FOLDER_PARENTS, 
            pack( folderKey ) ) == 0;
	}
    

    /**
     * Copies each stored column of the file row into a new LoggedFile, and turns the linked object
     * ids into keys with getKeys.
     */
    private LoggedFile loadLoggedFile( int fileKey ) {
        LoggedFile file = new LoggedFile();
        ISLoggedFileDef def = new ISLoggedFileDef( connDef, fileKey );
        
        file.setFileName( def.getFileName() );
        file.setSize( def.getfileSize() );
        file.setPermissions( def.getAttributes() );
        file.setOwner( def.getOwner() );
        file.setGroup( def.getGroup() );
        file.setDigest( def.getDigest() );
        file.setParents( getKeys( def.getFileParentIds() ) );
        
        return file;
    }
    

    /**
     * Folder counterpart of loadLoggedFile, with parent keys resolved the same way.
     */
    private LoggedFolder loadLoggedFolder( int folderKey ) {
        LoggedFolder folder = new LoggedFolder();
        ISLoggedFolderDef def = new ISLoggedFolderDef( connDef, folderKey );
        
        folder.setFolder( def.getFolder() );
        folder.setGroup( def.getGroup() );
        folder.setOwner( def.getOwner() );
        folder.setPermissions( def.getAttributes() );        
        folder.setParents( getKeys( def.getFolderParentIds() ) );
        
        return folder;
    }
    

    /**
     * Builds a LoggedSoftwareObject for id from its stored row. Required and parent references are
     * read by passing this store to the def.
     */
    private SoftwareObject loadSoftwareObject( int id ) {
        LoggedSoftwareObject so = new LoggedSoftwareObject( id );
        ISLoggedSoftwareObjectDef def = new ISLoggedSoftwareObjectDef(
            connDef, id );
            
        so.setName( def.getName() );
        so.setDisplayName( def.getDisplayName() );
        so.setDescription( def.getDescription() );
        so.setVendor( def.getVendor() );
        so.setVendorWebsite( def.getVendorWebsite() );
        so.setInstallLocation( def.getInstallLocation() );
        so.setRequired( def.getRequired( this ) );
        so.setParents( def.getParents( this ) );
        so.setPubliclyShareable( def.isPublicShared() );
        so.setUninstaller( def.getUninstallInformation() );
        so.setActive( def.isActive() );
        so.setInstallStatus( def.getInstallStatus() );
        so.setKey( def.getKey() );
        so.setIsProduct( def.getIsProduct() );
        so.setIncludesUninstallerEngine( def.getIncludesUninstallerEngine() );
        so.setEngineVersion( def.getEngineVersion() );
        
        return so;
    }
    

    private int nextSoftwareObjectId() {
        return newIntId( "Installed_Software_Object", 
            "Installed_Software_Object_Id", 1 );
    }
    

    /**
     * Binds the id first and then the fifteen fields from uid to includesUninstallerEngine, with
     * no engine version.
     */
    private Object[] pack( int id, String uid, String location, int instance, 
        String version, int installStatus, boolean active, 
        boolean publiclyShared, String vendorName, String vendorWebsite, 
        String name, String displayName, String description, 
        String uninstallInformation, boolean isProduct,
        boolean includesUninstallerEngine ) {
            
        return new Object[] { wrap( id ), wrap( uid ), wrap( location ), 
            wrap( instance ),
            wrap( version ), wrap( installStatus ), wrap( active ), 
            wrap( publiclyShared ),
            wrap( vendorName ), wrap( vendorWebsite ), 
            wrap( name ), wrap( displayName ), 
            wrap( description ), wrap( uninstallInformation ), wrap( isProduct ),
            wrap( includesUninstallerEngine ) };
    }
    
    /**
     * Binding order for ADD_SOFTWARE_OBJECT: the id, the fifteen fields from uid to
     * includesUninstallerEngine, then engineVersion. This matches that statement's column list.
     */
    private Object[] pack( int id, String uid, String location, int instance, 
        String version, int installStatus, boolean active, 
        boolean publiclyShared, String vendorName, String vendorWebsite, 
        String name, String displayName, String description, 
        String uninstallInformation, boolean isProduct,
        boolean includesUninstallerEngine, String engineVersion ) {
        
        return new Object[] { wrap( id ), wrap( uid ), wrap( location ), 
            wrap( instance ),
            wrap( version ), wrap( installStatus ), wrap( active ), 
            wrap( publiclyShared ),
            wrap( vendorName ), wrap( vendorWebsite ), 
            wrap( name ), wrap( displayName ), 
            wrap( description ), wrap( uninstallInformation ), wrap( isProduct ),
            wrap( includesUninstallerEngine ),
            wrap( engineVersion ) };
    }    
    

    /**
     * Binds a key as uid, version string and instance, the order that every uid, version and
     * instance WHERE clause here expects.
     */
    private Object[] pack( SoftwareObjectKey key ) {
        return pack( key.getUID(), key.getVersion().toString(), 
            key.getInstance() );
    }
    

    /**
     * Binds the fifteen fields first and the id last, with no engine version.
     */
    private Object[] pack( String uid, String location, int instance, 
        String version, int installStatus, boolean active, 
        boolean publiclyShared, String vendorName, String vendorWebsite, 
        String name, String displayName, String description, 
        String uninstallInformation, boolean isProduct,
        boolean includesUninstallerEngine, int id ) {
            
        return new Object[] { wrap( uid ), wrap( location ), 
            wrap( instance ),
            wrap( version ), wrap( installStatus ), wrap( active ), 
            wrap( publiclyShared ),
            wrap( vendorName ), wrap( vendorWebsite ), wrap( name ), 
            wrap( displayName ), wrap( description ), 
            wrap( uninstallInformation ), wrap( isProduct ),
            wrap( includesUninstallerEngine ),
            wrap( id ) };
    }
    
    /**
     * Binding order for UPDATE_SOFTWARE_OBJECT: the sixteen SET values, then id for the WHERE
     * clause.
     */
    private Object[] pack( String uid, String location, int instance, 
        String version, int installStatus, boolean active, 
        boolean publiclyShared, String vendorName, String vendorWebsite, 
        String name, String displayName, String description, 
        String uninstallInformation, boolean isProduct,
        boolean includesUninstallerEngine, String engineVersion, int id ) {
        
        return new Object[] { wrap( uid ), wrap( location ), 
            wrap( instance ),
            wrap( version ), wrap( installStatus ), wrap( active ), 
            wrap( publiclyShared ),
            wrap( vendorName ), wrap( vendorWebsite ), wrap( name ), 
            wrap( displayName ), wrap( description ), 
            wrap( uninstallInformation ), wrap( isProduct ),
            wrap( includesUninstallerEngine ),
            wrap( engineVersion ), wrap( id ) };
    }
        

    /**
     * Drops one object's link to a file, then deletes the file row if no other link remains. For
     * example, a file linked to objects 3 and 7 keeps its row when 3 is removed and loses it when
     * 7 is removed too.
     */
    private void removeFile( int fileKey, int softwareObjectId ) {
        update( SQL.REMOVE_SO_FILE, 
            pack( fileKey, softwareObjectId ) );
        
        if ( isOrphanFile( fileKey ) )
            update( SQL.REMOVE_FILE, 
                pack( fileKey ) );
    }
    

	/**
	 * Unlinks every file of the object; each file row is deleted together with its last link.
	 */
	public void removeFiles(int softwareObjectId ) {
		Integer[] fileKeys = queryIntegers( SQL.GET_SO_FILE_KEY, 
            pack( softwareObjectId ) );
        
        for ( int i = 0; i < fileKeys.length; i++ )
			removeFile( fileKeys[ i ], softwareObjectId );
	}
	

    /**
     * Drops one object's link to a folder and deletes the folder row once no links remain.
     */
    protected void removeFolder( int folderKey, int softwareObjectId ) {
        update( SQL.REMOVE_SO_FOLDER, 
            pack( folderKey, softwareObjectId) );
        
        if ( isOrphanFolder( folderKey ) )
            update( SQL.REMOVE_FOLDER, 
                pack( folderKey ) );
    }
    

	public void removeFolders( int softwareObjectId ) {
        Integer[] folderKeys = queryIntegers( SQL.FIND_FOLDERS_WITH_PARENT, 
            pack( softwareObjectId ) );
        
        for ( int i = 0; i < folderKeys.length; i++ )
			removeFolder( folderKeys[ i ], softwareObjectId );
	}
	

    /**
     * Deletes an object and its dependent rows in one transaction. The object is fetched before
     * its cache entry is dropped, because registry and exec-action rows are matched by key rather
     * than id. Fetching also puts it back in the cache, so the remove must come afterwards. File
     * and folder links are left to removeFiles and removeFolders.
     */
    protected void removeSO( Integer id ) {
        SoftwareObject so = getSoftwareObject( id );
        soCache.remove( id );
        Object[] params = pack( id );
        
        beginTransaction();

        update( SQL.DELETE_SO_REQUIRED_OBJECTS, 
            params );
        update( SQL.DELETE_SO_PARENTS, 
            params );
        update( SQL.REMOVE_SO_WIN32_REG, 
            pack( so.getKey().getUID(), 
                so.getKey().getVersion().toString(),
                so.getKey().getInstance() ) );
        update( SQL.REMOVE_EXEC_ACTION, 
            pack( so.getKey().getUID(),
                so.getKey().getVersion().toString(),
                so.getKey().getInstance() ) );
		// The id is removed from both columns of the suite links, whether it appears as product or
		// as suite.
		update(SQL.REMOVE_PRODUCT_FROM_SUITE_REGISTRY, params);
		update(SQL.REMOVE_SUITE_FROM_SUITE_REGISTRY, params);
        update( SQL.REMOVE_SO_LOCAL_PERSIST_VARS, 
            params );
        update( SQL.REMOVE_SO, 
            params );
        
        commitTransaction();
    }
    

    /**
     * Replaces all object links of a stored file: it deletes the existing links and then inserts
     * one per parent. Each parent id is resolved cache-first by getSoftwareObjectId. A file with
     * no row is skipped, so saveInstalledFile must run first.
     */
    protected void saveFileParents( LoggedFile file ) { 
        int fileKey = getFileKey( file );
        if ( fileKey < 0 )
            return;
        
        SoftwareObjectKey[] parents = file.getParents();
        
        update( SQL.DELETE_FILE_PARENT_IDS, 
            pack( fileKey ));
            
        for ( int i = 0; i < parents.length; i++ ) {
            Integer parentId = getSoftwareObjectId( parents[i] );
            update( SQL.ADD_FILE_PARENT_ID, 
                pack( parentId, fileKey ));
        }
    }
    

    /**
     * Folder counterpart of saveFileParents, with the same delete-then-insert order and the same
     * need for the folder row to exist first.
     */
    protected void saveFolderParents( LoggedFolder folder ) {
        int folderKey = getFolderKey( folder );
        if ( folderKey < 0 )
            return;
        
        SoftwareObjectKey[] parents = folder.getParents();
        
        update( SQL.DELETE_FOLDER_PARENT_IDS, 
            pack( folderKey ));
            
        for ( int i = 0; i < parents.length; i++ ) {
            Integer parentId = getSoftwareObjectId( parents[i] );
            update( SQL.ADD_FOLDER_PARENT_ID, 
                pack( parentId, folderKey ));
        }
    }
    

    /**
     * Upserts a file by name. An existing key gets every column updated; otherwise a new key from
     * newIntId is inserted. Parent links are saved separately by saveFileParents.
     */
    protected void saveInstalledFile( LoggedFile file ) {
        int fileKey = getFileKey( file );
        if ( fileKey > -1 )
            update( SQL.UPDATE_INSTALLED_FILE, 
                pack( file.getFileName(), 
                    file.getSize(), file.getPermissions(), file.getOwner(),
                    file.getGroup(), file.getDigest(), fileKey ));
        else {
            int newId = newIntId( "Files_Table", "File_Key", 1 );
            
            update( SQL.ADD_INSTALLED_FILE, 
                pack( newId, file.getFileName(), file.getSize(), 
                    file.getPermissions(), file.getOwner(), 
                    file.getGroup(), file.getDigest() ));
        }
    }
    

    /**
     * Upserts a folder by path in the same way as saveInstalledFile.
     */
    protected void saveInstalledFolder( LoggedFolder folder ) {
        int folderKey = getFolderKey( folder );
        if ( folderKey > -1 )
            update( SQL.UPDATE_INSTALLED_FOLDER, 
                pack( folder.getFolder(), folder.getPermissions(), 
                    folder.getOwner(), folder.getGroup(), folderKey ));
        else {
            int newId = newIntId( "Folders_Table", "Folder_Key", 1 );
            
            update( SQL.ADD_INSTALLED_FOLDER, 
                pack( newId, folder.getFolder(), folder.getPermissions(), 
                    folder.getOwner(), folder.getGroup() ));
        }
    }
    

    /**
     * Writes one object by row id, updating when the id has a row and inserting otherwise. The
     * key's version is stored in its string form.
     */
    void saveObject( int id, SoftwareObject object ) {
        SoftwareObjectKey key = object.getKey();
        String version = key.getVersion().toString();
        
        if ( isExistingObject( id ) )
            update( SQL.UPDATE_SOFTWARE_OBJECT, 
                pack( key.getUID(), object.getInstallLocation(), 
                    key.getInstance(), version,
                    object.getInstallStatus(), object.isActive(), 
                    object.isPubliclyShareable(), object.getVendor(), 
                    object.getVendorWebsite(), object.getName(), 
                    object.getDisplayName(), object.getDescription(), 
                    object.getUninstaller(), object.getIsProduct(), 
                    object.getIncludesUninstallerEngine(),
                    object.getEngineVersion(),
                    id ) );
        else
            update( SQL.ADD_SOFTWARE_OBJECT, 
                pack( id, key.getUID(), object.getInstallLocation(), 
                    key.getInstance(), version,
                    object.getInstallStatus(), object.isActive(), 
                    object.isPubliclyShareable(), object.getVendor(), 
                    object.getVendorWebsite(), object.getName(), 
                    object.getDisplayName(), object.getDescription(), 
                    object.getUninstaller(), object.getIsProduct(),
                    object.getIncludesUninstallerEngine(),
                    object.getEngineVersion() ) );
    }
    

    /**
     * Writes every cached object, each under the id it is cached with.
     */
    void saveObjects() {
        Enumeration ids = soCache.keys();
        
        while ( ids.hasMoreElements() ) {
            Integer id = ( Integer ) ids.nextElement();
            SoftwareObject so = ( SoftwareObject ) soCache.get( id );
            saveObject( id, so );
        }
    }
    

    /**
     * Rewrites the parent links of every cached object from its getParents.
     */
    void saveParents() {
        Enumeration ids = soCache.keys();
        
        while ( ids.hasMoreElements() ) {
            Integer id = ( Integer ) ids.nextElement();
            SoftwareObject so = ( SoftwareObject ) soCache.get( id );
            saveParents( id.intValue(), so.getParents() );
        }
    }
    

    /**
     * Replaces the parent links for id. Each parent id comes from getId, which reads stored rows
     * only, so parents that are not yet saved resolve to -1.
     */
    public void saveParents( int id, SoftwareObjectKey[] parentKeys ) {
        update( SQL.DELETE_SO_PARENTS, 
            pack( id ));
            
        for ( int i = 0; i < parentKeys.length; i++ ) {
            int parentId = getId( parentKeys[i] );
            update( SQL.ADD_SO_PARENT, 
                pack( id, parentId ));
        }
    }
    

    /**
     * Rewrites the required links of every cached object from its getRequired.
     */
    void saveRequiredObjects() {
        Enumeration ids = soCache.keys();
        
        while ( ids.hasMoreElements() ) {
            Integer id = ( Integer ) ids.nextElement();
            SoftwareObject so = ( SoftwareObject ) soCache.get( id );
            saveRequiredObjects( id.intValue(), so.getRequired() );
        }
    }
    

	/**
	 * Replaces an object's required links. Each row holds the required object's stored id from
	 * getId, along with the reference's resolution preference and display name.
	 */
	public void saveRequiredObjects( int softwareObjectId, SoftwareObjectReference[] objectReferences) {
		update(SQL.DELETE_SO_REQUIRED_OBJECTS, pack(softwareObjectId));

		for (int i = 0; i < objectReferences.length; i++) {
			SoftwareObjectReference soRef = objectReferences[i];
			update(SQL.ADD_SO_REQUIRED_OBJECT, pack(
					softwareObjectId,
					getId(soRef.getKey()),
					soRef.getResolutionPreference(),
					soRef.getDisplayName(),
					getEngineVersion()));
		}
	}
    
    
    /**
     * The order of the three writes matters. Objects are written first, and then the parent and
     * required links, because those links find ids through getId, which sees only stored rows.
     */
    void saveSoftwareObjectCache() {
        saveObjects();
        saveParents();
        saveRequiredObjects();
    }
    

    /**
     * A missing Database_Meta table is taken to mean that no schema has been created yet.
     */
    private boolean schemaCreated() {
        return tableExists( "Database_Meta" );
    }
}
