-- The tables of a dialog database, created by ISDatabaseDef when the
-- database has no Dialog table yet.

-- Panels, question panels, frames and modal dialogs; Class is "Dialog",
-- "QuestionDialog", "Frame" or "ModalDialog"; FrameId_ is a panel's frame.
-- The font columns are the font of a window (frame or modal dialog).
CREATE TABLE Dialog (DialogId INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(255), InternalName VARCHAR(255),
    Class VARCHAR(64), Title VARCHAR(1024), Width INTEGER, Height INTEGER, BackGroundColor VARCHAR(64),
    ForeGroundColor VARCHAR(64), help VARCHAR(4000), HelpSource INTEGER, FrameId_ INTEGER,
    FontName VARCHAR(255), FontStyle INTEGER, FontSize INTEGER);

-- Controls; Type is the class name of the control's definition.
CREATE TABLE Control (ControlId INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(255) NOT NULL, DialogId_ INTEGER,
    Type VARCHAR(255), X INTEGER, Y INTEGER, Width INTEGER, Height INTEGER, TabOrder INTEGER,
    IsDefaultFocus BOOLEAN, Attributes INTEGER, BackGroundColor VARCHAR(64), ForeGroundColor VARCHAR(64));
CREATE TABLE ControlVariableMapping (ControlId_ INTEGER NOT NULL, Variable VARCHAR(255));
CREATE TABLE ControlProperties (ControlId_ INTEGER NOT NULL, Property VARCHAR(255) NOT NULL, Value VARCHAR(4000));
CREATE TABLE ControlEvent (ControlId_ INTEGER NOT NULL, EventType VARCHAR(64), UIMode VARCHAR(16));

-- The run-time class of a control definition class in a user interface
-- ("swing", "console"), where it is not the one named by convention.
CREATE TABLE RTControlClass (DefinitionClass VARCHAR(255) NOT NULL, UIMode VARCHAR(16) NOT NULL,
    ClassName VARCHAR(255));

-- Dialog events (one per dialog, event type and UI mode) and the classes whose
-- methods handle them, per user interface.
CREATE TABLE DialogEvent (DialogId_ INTEGER NOT NULL, EventType VARCHAR(64) NOT NULL, UIMode VARCHAR(16) NOT NULL,
    ActionSequenceId_ INTEGER, PRIMARY KEY (DialogId_, EventType, UIMode));
CREATE TABLE DialogSwingEventClassMapping (DialogId_ INTEGER NOT NULL, ClassName VARCHAR(255), Type INTEGER);
CREATE TABLE DialogConsoleEventClassMapping (DialogId_ INTEGER NOT NULL, ClassName VARCHAR(255), Type INTEGER);
CREATE TABLE DialogSilentEventClassMapping (DialogId_ INTEGER NOT NULL, ClassName VARCHAR(255), Type INTEGER);

-- Events of the wizard (onBegin, onEnd, a user interface's onHelp).
CREATE TABLE Event (EventId INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(255), UUID VARCHAR(255),
    ActionSequenceId_ INTEGER);

-- The actions an event runs, in ActionOrder; ActionType 0 is a Java method,
-- whose Java_Method row has the action's id as ElementKey.
CREATE TABLE Action (ActionId INTEGER NOT NULL PRIMARY KEY, ActionSequenceId_ INTEGER NOT NULL,
    ActionOrder INTEGER, ActionType INTEGER);
CREATE TABLE Java_Method (ElementKey INTEGER NOT NULL PRIMARY KEY, Method VARCHAR(255));

-- The questions of question panels, and the variables that hold the answers.
CREATE TABLE Question (QuestionId INTEGER NOT NULL PRIMARY KEY, DialogId_ INTEGER NOT NULL, QuestionOrder INTEGER,
    Prompt VARCHAR(1024), Variable VARCHAR(255), DefaultValue VARCHAR(1024));
CREATE TABLE Variable (Name VARCHAR(255) NOT NULL PRIMARY KEY, Value VARCHAR(4000), Description VARCHAR(1024),
    Secret BOOLEAN);

-- Installation types and the features each one installs.
CREATE TABLE InstallationType (InstallationTypeId INTEGER NOT NULL PRIMARY KEY, Name VARCHAR(255),
    DisplayName VARCHAR(1024));
CREATE TABLE InstallationTypeFeature (InstallationTypeId_ INTEGER NOT NULL, Feature VARCHAR(255) NOT NULL);

-- Files packed with the installer, and help directories.
CREATE TABLE SetupFile (SetupFileId INTEGER NOT NULL PRIMARY KEY, File VARCHAR(1024), StorageKey VARCHAR(1024),
    IncludeLocalizedFiles BOOLEAN);
CREATE TABLE HelpDirectory (HelpDirectoryId INTEGER NOT NULL PRIMARY KEY, Directory VARCHAR(1024));
