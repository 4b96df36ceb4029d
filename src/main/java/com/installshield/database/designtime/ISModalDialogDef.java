package com.installshield.database.designtime;

import com.installshield.boot.CoreFileUtils;
import com.installshield.database.ConnectionDef;
import com.installshield.database.DuplicateKeyException;
import com.installshield.database.IllegalKeyNameException;
import com.installshield.util.UID;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.io.IOException;

/**
 * This entity represents the definition of a single modal dialog.
 *
 */

public class ISModalDialogDef extends ISWindowDef {
	
	public static final String INIT_GUI_EVENT = "initializeUI";
	public static final String CONSOLE_INTERACTION_EVENT = "consoleInteraction";
	public static final String SILENT_EXECUTE_EVENT = "silentExecute";

	
/**
 * Constructor
 *
 * @param container The <code>ConnectionDef</code> of the container that
 * houses  <code>ISModalDialogDef</code>.
 * @param id The identifier of this <code>ISModalDialogDef</code>.
 *
 */
public ISModalDialogDef( ConnectionDef container, int id ) {
	super(container, id);
}


/**
 * Builds the dialog: gives it a unique internal name and requires the file service.
 */
public void build( WizardBuilderSupport support ) {

	// Any exception here, including a DuplicateKeyException or IllegalKeyNameException from
	// setInternalName, is logged and swallowed, so the build goes on.
	try {
		WizardServices helper = support.getWizard().getServices();

		// generate an internal name for this dialog
		String autoGenName = getInternalName() +  "_"
								+UID.createUIDAsString();
		// The UID suffix sets this dialog's name apart from the others, e.g. "Welcome" becomes
		// "Welcome_" plus a UID string.
		setInternalName(autoGenName);
			
		// The file service is registered only if the rename above succeeds, since both are in one
		// try block.
		support.putRequiredService("fileService");

	}
	catch(Exception e) {
		support.logEvent(
					this, "err",
					"Error occured while building "
					+getName());
	}
}


/**
 * Overrides object equality based on ID.
 *
 */
public boolean equals(Object obj) {

	boolean equal = false;
	
	// Only the exact same runtime class can compare equal, so a subclass instance never equals
	// this one. After that, only the ID is compared.
	if (obj != null && (obj.getClass() == getClass())) {
		// same type of object
		
		ISModalDialogDef theObj = (ISModalDialogDef)obj;
		
		if (theObj.getId() == getId()) {
			equal = true;
		}
	}
	
	return equal;
}


/**
 * Gets the internal name of the modal dialog.
 *
 * @return A <code>String</code> that contains the name of the modal dialog.
 *
 */
public String getInternalName() {
	return queryString( SQL.GET_INTERNAL_NAME, pack(getId()) );
}


/**
 * Returns the given file path if it exists; otherwise extracts the resource
 * of that name to an executable temporary file and returns its path.
 */
private String getRuntimeLocation(String fileName, WizardServices helper) {
	// The given name comes back unchanged when the file exists, or when extraction fails and the
	// exception is logged.
	String retVal = fileName;
	try {
		FileService fileService = (FileService)helper.getService("fileService");
		File f = new File(fileName);
		// Only a missing file is extracted. A relative name is checked against the working
		// directory.
		if (f.exists() == false) {
			String absPath = CoreFileUtils.createTempFile(helper.getResource(fileName));
			fileService.setFileExecutable(absPath);
			retVal = absPath;
		}
	}
	catch(IOException ioe) {
		helper.logEvent(this, "err", ioe);
	}
	catch(ServiceException se) {
		helper.logEvent(this, "err", se);
	}

	return retVal;
}


/**
 * Does nothing for modal dialogs.
 */
public void resolveResources(WizardServices helper) {
    
}


/**
 * Sets the internal name of the modal dialog.
 *
 * @param name A <code>String</code> that contains the name of the modal dialog.
 *
 * @exception DuplicateKeyException When the given name already exists.
 * @exception IllegalKeyNameException When the given name is invalid.
 *
 */
public void setInternalName( String name ) throws DuplicateKeyException, IllegalKeyNameException {

	// Validation runs before the duplicate query, so an illegal name throws without touching the
	// database.
	validate(name);

	// first, make sure this name doesn't already exist
	if (queryInt( SQL.COUNT_DIALOGS_BY_INTERNAL_NAME, pack(
		name,
		getId()))> 0 ) {
		// The count leaves out this dialog's own row, so setting its current name again is not a
		// duplicate.
		throw new DuplicateKeyException(name);
	} 

	// The row is written only after both checks pass.
	update( SQL.SET_INTERNAL_NAME, pack(
		name,
		getId()));
}


/**
 * SQL statements
 *
 */
private static class SQL extends ISTableConst {

	private static final String GET_BACKGROUND = "SELECT BackGroundColor FROM Control WHERE ControlId=? ";
	private static final String SET_BACKGROUND = "UPDATE Control SET BackGroundColor=?  WHERE ControlId=? ";
	
	private static final String GET_INTERNAL_NAME = "SELECT InternalName FROM Dialog WHERE DialogId=? ";
	private static final String COUNT_DIALOGS_BY_INTERNAL_NAME = "SELECT COUNT(*) FROM Dialog WHERE InternalName=?  AND DialogId<>? ";
	private static final String SET_INTERNAL_NAME = "UPDATE Dialog SET InternalName=?  WHERE DialogId=? ";
	
	private static final String DELETE_CONSOLE_CLASS_MAPPING = "DELETE  FROM DialogConsoleEventClassMapping WHERE DialogId_=? ";
	private static final String DELETE_SILENT_CLASS_MAPPING = "DELETE  FROM DialogSilentEventClassMapping WHERE DialogId_=? ";
	private static final String DELETE_EVENT_CLASS_MAPPING = "DELETE  FROM DialogSwingEventClassMapping WHERE DialogId_=? ";
	private static final String DELETE_EVENTS = "DELETE  FROM DialogEvent WHERE DialogId_=? ";
	private static final String DELETE_DIALOG = "DELETE  FROM Dialog WHERE DialogId=? ";
	private static final String GET_DIALOG_TYPE = "SELECT Class FROM Dialog WHERE DialogId=? ";
}


} // class ISModalDialogDef
