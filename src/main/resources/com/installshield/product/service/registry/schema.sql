-- The tables of the registry of installed software, created by VPDTableDef
-- when the registry database has no Database_Meta table yet. Ids are given
-- out by SQLProcessor.newIntId (the highest plus one), not by the database.

-- The schema version; one row.
CREATE TABLE Database_Meta (Schema_Version INTEGER NOT NULL);

-- Installed software objects (products, features, components), one row per
-- UID, version and instance.
CREATE TABLE Installed_Software_Object (Installed_Software_Object_Id INTEGER NOT NULL PRIMARY KEY,
    Software_Object_Uid VARCHAR(1024), Install_Location VARCHAR(4096), Instance INTEGER, Version VARCHAR(256),
    Install_Status INTEGER, Active BOOLEAN, Publicly_Shared BOOLEAN, Vendor_Name VARCHAR(1024),
    Vendor_Website VARCHAR(1024), Name VARCHAR(1024), Display_Name VARCHAR(1024), Description VARCHAR(4096),
    Uninstall_Information VARCHAR(4096), IsProduct BOOLEAN, Includes_Uninstaller_Engine BOOLEAN,
    Engine_Version VARCHAR(256));

-- The parents of a software object, and the software objects it requires
-- (Required_Id is -1 when the required object was not recorded).
CREATE TABLE Parent_Software_Object_Table (Child_Software_Object_Id INTEGER NOT NULL,
    Parent_Software_Object_Id INTEGER);
CREATE TABLE Required_Software_Object (So_Id INTEGER NOT NULL, Required_Id INTEGER, Resolution_Reference INTEGER,
    Display_Name VARCHAR(1024));

-- Files and folders written by installs, each recorded once by its path, and
-- the software objects that own them.
CREATE TABLE Files_Table (File_Key INTEGER NOT NULL PRIMARY KEY, File_Name VARCHAR(4096), File_Size BIGINT,
    File_Permission INTEGER, File_Owner VARCHAR(256), File_Group VARCHAR(256), File_Digest VARCHAR(256));
CREATE TABLE Folders_Table (Folder_Key INTEGER NOT NULL PRIMARY KEY, Folder_Path VARCHAR(4096),
    Folder_Attributes INTEGER, Folder_Owner VARCHAR(256), Folder_Group VARCHAR(256));
CREATE TABLE Software_Object_File_Table (Software_Object_Id INTEGER, File_Key INTEGER NOT NULL);
CREATE TABLE Software_Object_Folder_Table (Software_Object_Id INTEGER, Folder_Key INTEGER NOT NULL);

-- Windows registry changes and commands run by installs, linked to their
-- software object by UID, version and instance.
CREATE TABLE Registry_Table (Registry_ID INTEGER NOT NULL PRIMARY KEY, Parent_Software_Object VARCHAR(1024),
    Parent_Software_Version VARCHAR(256), Parent_Software_Instance INTEGER, Operation INTEGER, Hive INTEGER,
    Key_Path VARCHAR(4096), Old_Value VARCHAR(16384), New_Value VARCHAR(16384));
CREATE TABLE Exec_Action_Table (Exec_Action_ID INTEGER NOT NULL PRIMARY KEY,
    Parent_Software_Object_UID VARCHAR(1024), Software_Object_Version VARCHAR(256), Software_Object_Instance INTEGER,
    Command VARCHAR(4096), ResultCode INTEGER, Exec_Action_Output VARCHAR(16384), User_Name VARCHAR(256),
    Password VARCHAR(256), User_Group VARCHAR(256));

-- Persisted variables: global ones, and local ones of a software object
-- (Local_Variables_ID is its Installed_Software_Object_Id). SELECT * reads
-- the columns by position: keep their order.
CREATE TABLE Persisted_Variables_Table (Persisted_Variables_Name VARCHAR(1024) NOT NULL PRIMARY KEY,
    Persisted_Variables_Value VARCHAR(16384), Persisted_Variables_Desc VARCHAR(4096),
    Persisted_Variables_Secret BOOLEAN);
CREATE TABLE Local_Persisted_Variables_Table (Local_Variables_ID INTEGER NOT NULL,
    Local_Variables_Name VARCHAR(1024) NOT NULL, Local_Variables_Value VARCHAR(16384),
    Local_Variables_Desc VARCHAR(4096), Local_Variables_Secret BOOLEAN,
    PRIMARY KEY (Local_Variables_ID, Local_Variables_Name));

-- The products of a suite.
CREATE TABLE Suite_Registry_Table (Suite_Id INTEGER NOT NULL, Product_Id INTEGER NOT NULL);
