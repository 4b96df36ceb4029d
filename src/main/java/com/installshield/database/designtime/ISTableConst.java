package com.installshield.database.designtime;

/**
 * Base of the classes that hold the SQL text of the dialog database's
 * definitions; the statements name their tables and columns themselves.
 */
public class ISTableConst {
}
